/*
 * Generates test chat data in the local database: optionally a batch of numbered contacts, then a
 * set number of messages with random type and direction for every contact in the list. Everything
 * happens in onAdded inside one Realm transaction; onRun only logs. The transaction first fills
 * contactJidList, either with newly created contacts or with the entries
 * ConversationApi.getContactTestName returns. insertMessages then loops over that list and
 * dispatches each message through funSetTmpMessage to one of four insert helpers. Each helper also
 * sets a contact's final message as the conversation's latest message.
 */
package go.socialchains.app.chat.jobs;

import android.os.Build;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.ChatUtils;

import io.realm.Realm;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class CreateTestMessageJob extends Job {


    /**
     * Realm instance id, created once per job object and passed to both getInstance and
     * closeInstance so that the two calls match.
     */
    private String uuid = UUID.randomUUID().toString();
    /**
     * Rebuilt inside the transaction in onAdded and read by insertMessages within that same
     * transaction.
     */
    private List<String> contactJidList;

    private int noOfContacts;
    private int noOfMessages;
    private boolean isCreateContacts;
    /**
     * Assigned in onAdded before the transaction starts; insertMessages needs it to be non-null.
     */
    private Random rand = null;

    public CreateTestMessageJob(boolean isCreateContacts, int noOfContacts, int noOfMessages) {
        super(new Params(1000).singleInstanceBy("CreateTestMessageJob : " + AppUtils.getNewMsgID()).persist());
        this.isCreateContacts = isCreateContacts;
        this.noOfContacts = noOfContacts;
        this.noOfMessages = noOfMessages;
    }

    @Override
    public void onAdded() {
        Realm myRealm = null;
        try {
            myRealm = RealmUtils.getInstance(uuid, this.getClass().getName());

            // SecureRandom.getInstanceStrong is available from API 26, and older devices fall back
            // to java.util.Random. If getInstanceStrong throws, the catch below skips every
            // insert.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                rand = SecureRandom.getInstanceStrong();
            } else {
                rand = new Random();
            }

            myRealm.executeTransaction(realm -> {

                contactJidList = new ArrayList<>();

                if (isCreateContacts) {

                    for (int i = 1; i <= noOfContacts; i++) {
                        // Example: i = 1 gives "919999999991" and i = 12 gives "9199999999912", so
                        // ids get one digit longer after the ninth contact.
                        String contactJid = "91" + "999999999" + i;
                        ConversationApi.insertOrUpdate(realm, ChatUtils.createContactDetails(contactJid, i));
                        contactJidList.add(contactJid);
                    }

                } else {

                    // When no contacts are created, the messages go to the existing entries
                    // returned here.
                    List<String> contactTestName = ConversationApi.getContactTestName(realm);
                    contactJidList.addAll(contactTestName);

                }

                // Runs in the same transaction, so the contacts written above are visible to the
                // conversation lookups in the helpers.
                insertMessages(realm);

            });

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (myRealm != null) {
                RealmUtils.closeInstance(myRealm, uuid, this.getClass().getName());
            }
        }
    }

    @Override
    public void onRun() {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    /**
     * Writes noOfMessages messages per contact; with 0, nothing is written and no conversation
     * gets a latest message.
     */
    private void insertMessages(Realm myRealm) {

        for (String contactJid : contactJidList) {
            for (int j = 0; j < noOfMessages; j++) {

                // nextInt(2) yields 0 or 1, and nextInt(6) yields 0 to 5. The direction is flipped
                // before the call (0 becomes 1), so it stays random.
                int messageDirection = rand.nextInt(2);
                int messageType = rand.nextInt(6);

                funSetTmpMessage(myRealm, messageType, messageDirection == 0 ? 1 : 0, contactJid, j);

            }
        }
    }

    /**
     * set tmp message
     */
    private void funSetTmpMessage(Realm myRealm, int messageType, int messageDirection, String toJid, int j) {

        // Types 2, 3 and 5 pick image, video and document messages, while 0, 1 and 4 all fall to
        // the generic helper. Example: a draw of 4 goes to funTmpMsgForOthers.
        switch (messageType) {
            case 2: {
                funTmpMsgForImage(myRealm, toJid, messageDirection, j);
                break;
            }
            case 3: {
                funTmpMsgForVideo(myRealm, toJid, messageDirection, j);
                break;
            }
            case 5: {
                funTmpMsgForDocument(myRealm, toJid, messageDirection, j);
                break;
            }
            default: {
                funTmpMsgForOthers(myRealm, toJid, messageDirection, j);
                break;
            }
        }
    }

    /**
     * tmp msg for image type
     */
    private void funTmpMsgForImage(Realm myRealm, String toJid, int messageDirection, int j) {
        // Each helper catches its own exceptions, so one failed message does not abort the
        // surrounding transaction or the other inserts.
        try {
            RealmMessage realmMessage = ChatUtils.generateImageTestMessage(messageDirection, toJid);
            MessageApi.insertOrUpdate(myRealm, realmMessage);

            // Only a contact's last message, j = noOfMessages - 1, is attached to its
            // conversation. It is re-read by stanza id first, and both the conversation and the
            // stored message must be valid.
            if (j == noOfMessages - 1) {
                RealmMessage savedMessage = MessageApi.getMessage(myRealm, realmMessage.getStanzaId());
                RealmConversation conversation = ConversationApi.getConversation(myRealm, toJid);

                if (DBUtils.checkRealmObjectValid(conversation) && DBUtils.checkRealmObjectValid(savedMessage)) {
                    conversation.setRealmMessage(savedMessage);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * tmp msg for Video type
     */
    private void funTmpMsgForVideo(Realm myRealm, String toJid, int messageDirection, int j) {
        try {
            RealmMessage realmMessage = ChatUtils.generateVideoTestMessage(messageDirection, toJid);
            MessageApi.insertOrUpdate(myRealm, realmMessage);

            // Same last-message step as the image helper, applied to the video message.
            if (j == noOfMessages - 1) {
                RealmMessage savedMessage = MessageApi.getMessage(myRealm, realmMessage.getStanzaId());
                RealmConversation conversation = ConversationApi.getConversation(myRealm, toJid);

                if (DBUtils.checkRealmObjectValid(conversation) && DBUtils.checkRealmObjectValid(savedMessage)) {
                    conversation.setRealmMessage(savedMessage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * tmp msg for Document type
     */
    private void funTmpMsgForDocument(Realm myRealm, String toJid, int messageDirection, int j) {

        try {
            RealmMessage realmMessage = ChatUtils.generateDocumentTestMessage(messageDirection, toJid);
            MessageApi.insertOrUpdate(myRealm, realmMessage);

            // Same last-message step, applied to the document message.
            if (j == noOfMessages - 1) {
                RealmMessage savedMessage = MessageApi.getMessage(myRealm, realmMessage.getStanzaId());
                RealmConversation conversation = ConversationApi.getConversation(myRealm, toJid);

                if (DBUtils.checkRealmObjectValid(conversation) && DBUtils.checkRealmObjectValid(savedMessage)) {
                    conversation.setRealmMessage(savedMessage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * tmp msg for other than above
     */
    private void funTmpMsgForOthers(Realm myRealm, String toJid, int messageDirection, int j) {

        try {

            RealmMessage realmMessage = ChatUtils.generateTestMessageSend(messageDirection, toJid);
            MessageApi.insertOrUpdate(myRealm, realmMessage);

            // Same last-message step, applied to the generic message.
            if (j == noOfMessages - 1) {
                RealmMessage savedMessage = MessageApi.getMessage(myRealm, realmMessage.getStanzaId());
                RealmConversation conversation = ConversationApi.getConversation(myRealm, toJid);

                if (DBUtils.checkRealmObjectValid(conversation) && DBUtils.checkRealmObjectValid(savedMessage)) {
                    conversation.setRealmMessage(savedMessage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }

}

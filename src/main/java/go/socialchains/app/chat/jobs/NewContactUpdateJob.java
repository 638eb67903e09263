/*
 * Links a chat conversation to an entry in the device address book. onRun opens a Realm instance,
 * and copyContactIntoDbNEW reads every contact with all fields. Inside one write transaction it
 * turns each phone number into a JID and checks it against receiverJid and the user's own number
 * from the "phoneNo" preference. For each match, the conversation for receiverJid gets that
 * contact's ID and an adjusted contact type. Errors are only printed, and the Realm instance is
 * closed in finally.
 */
package go.socialchains.app.chat.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.tomash.androidcontacts.contactgetter.entity.ContactData;
import com.tomash.androidcontacts.contactgetter.entity.PhoneNumber;
import com.tomash.androidcontacts.contactgetter.main.contactsGetter.ContactsGetterBuilder;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.manager.PreferenceManager;

import io.realm.Realm;

import java.util.List;
import java.util.UUID;

public class NewContactUpdateJob extends Job {

    private String receiverJid="";

    public NewContactUpdateJob(String receiverJid) {
        // Priority is 1000, and the job is persisted so it survives restarts. The single-instance
        // key embeds a value from AppUtils.getNewMsgID(), so two jobs are merged only if that
        // generated value repeats.
        super(new Params(1000).singleInstanceBy("NewContactUpdateJob :  RandomeId : " + AppUtils.getNewMsgID()).persist());
        this.receiverJid=receiverJid;
    }

    @Override
    public void onAdded() {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    @Override
    public void onRun() {
        String transationId = UUID.randomUUID().toString();
        Realm myRealm = null;
        try {
            myRealm = RealmUtils.getInstance(transationId, getClass().getName());

            copyContactIntoDbNEW(myRealm);

        } catch (final Exception e) {
            e.printStackTrace();

        } finally {
            if (myRealm != null) {
                RealmUtils.closeInstance(myRealm, transationId, getClass().getName());
            }
        }
    }

    private boolean funCheckSelfJidAndOther(String userJid,String senderJid,String number){
         // A number matches when its JID differs from the user's own number, the user's number
         // differs from the raw number, and the JID and receiverJid contain one another in either
         // direction. For example, receiverJid "abc" and JID "abc@x" pass the last test. An empty
         // receiverJid makes the last test true for every JID.
         return !userJid.equals(senderJid) && !senderJid.equals(number) && (userJid.contains(receiverJid)||receiverJid.contains(userJid));
    }

    private void copyContactIntoDbNEW(Realm myRealm) {
        List<ContactData> allContacts = new ContactsGetterBuilder(SocialChainApp.getInstance())
                .allFields()
                .buildList();

        String senderJid=PreferenceManager.getString("phoneNo");

        // All writes happen in this one transaction. When several numbers match, the conversation
        // is rewritten each time, so the ID of the last matching contact in the list is the one
        // kept.
        myRealm.executeTransaction(realm -> {
            for (ContactData contact : allContacts) {
                List<PhoneNumber> phoneList = contact.getPhoneList();
                for (PhoneNumber number : phoneList) {
                    String numberJid = ChatUtils.getJidFromNumber(number.getMainData());
                    boolean isContained=funCheckSelfJidAndOther(numberJid,senderJid,number.getMainData());
                    if (isContained) {
                        RealmConversation conversation = ConversationApi.getConversation(realm, receiverJid);
                        funUpdateContactIDAndType(realm, conversation, ""+contact.getContactId());
                    }
                }
            }
        });
    }

    private void funUpdateContactIDAndType(Realm myRealm,RealmConversation conversationDetail,String contactId){
        if(conversationDetail != null){
            // A type of 0 stays 0; any other value, such as 2, becomes 1.
            if(conversationDetail.getContactType()!= 0) {
                conversationDetail.setContactType(1);
            }
            conversationDetail.setContactId(contactId);
            ConversationApi.insertOrUpdate(myRealm,conversationDetail);
        }
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }
}

package go.socialchains.app.chat.activity;

import android.app.Dialog;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.chatarea.MessageActionApiCallInterface;
import go.socialchains.app.chat.chatarea.adapters.ConversationAdapter;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.enums.MessageAction;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.server.ConnectionEventListener;
import go.socialchains.app.chat.server.InternetConnection;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.BubbleType;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.PreferenceManager;
import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.blocking.BlockingCommandManager;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.impl.LocalAndDomainpartJid;
import org.jxmpp.stringprep.XmppStringprepException;

public class ConversationActivity extends AppCompatActivity implements ConnectionEventListener, InternetConnection, MessageActionApiCallInterface, View.OnClickListener, TextWatcher, ConversationAdapter.OnContactButtonClick {
    Realm realm = null;
    private ConversationAdapter conversationAdapter;
    private RealmConversation conversation;
    boolean isBlocked, dmClear;


    List<Jid> blockedList;

    private void funPutPinUnpinMessageItem(RealmMessage realmMessage, HashMap<String, String> listOption) {
        if (funIsAbleToPinUnpin()) {
            // The current pin is offered as Pin again when an older pin id is recorded. It becomes
            // Unpin only when no older pin exists.
            if (conversation.getPinMessageId().equals(realmMessage.getStanzaId())) {
                if (!conversation.getOldPinmessageId().isEmpty())
                    listOption.put(getResources().getString(R.string.txt_pin_msg), "");
                else
                    listOption.put(getResources().getString(R.string.txt_unpin_msg), "");
            } else
                listOption.put(getResources().getString(R.string.txt_pin_msg), "");
        }
    }

    private void funMenuPinUnpinMsg(RealmMessage realmMessage, HashMap<String, String> listOption) {
        // Pin options apply only to conversation type 2 and to bubble types listed in
        // PinMsgBubble. The Pin entry is removed first so a stale entry never survives when
        // funPutPinUnpinMessageItem adds nothing.
        if (DBUtils.checkRealmObjectValid(conversation) && conversation.getConversationType() == 2 && Arrays.asList(BubbleType.PinMsgBubble).contains(realmMessage.getBubbleType())) {
            listOption.remove(getResources().getString(R.string.txt_pin_msg));
            funPutPinUnpinMessageItem(realmMessage, listOption);
        } else
            listOption.remove(getResources().getString(R.string.txt_pin_msg));
    }

    private void funMenuRemoveIfBrd(HashMap<String, String> listOption) {
        // Conversation type 3 loses reply, like, dislike and info regardless of what earlier steps
        // put in the map.
        if (DBUtils.checkRealmObjectValid(conversation) && conversation.getConversationType() == 3) {
            listOption.remove(getResources().getString(R.string.txt_reply));
            listOption.remove(getResources().getString(R.string.txt_like));
            listOption.remove(getResources().getString(R.string.txt_dislike));
            listOption.remove(getResources().getString(R.string.txt_msg_info));
        }
    }

    /**
     * Bubble type 7 always loses reply, like and dislike. Conversation type 1 keeps reply but
     * loses like and dislike. All other cases add all three back, undoing earlier removals.
     */
    private void funMenuCheckMsgDelete(int bubbleType, HashMap<String, String> listOption) {
        if (bubbleType == 7) {
            listOption.remove(getResources().getString(R.string.txt_reply));
            listOption.remove(getResources().getString(R.string.txt_like));
            listOption.remove(getResources().getString(R.string.txt_dislike));
        } else if (conversation.getConversationType() == 1) {
            listOption.remove(getResources().getString(R.string.txt_like));
            listOption.remove(getResources().getString(R.string.txt_dislike));
        } else {
            listOption.put(getResources().getString(R.string.txt_reply), "");
            listOption.put(getResources().getString(R.string.txt_like), "");
            listOption.put(getResources().getString(R.string.txt_dislike), "");
        }
    }

    private void funMenuLikeUnlikeReply(RealmMessage realmMessage, HashMap<String, String> listOption) {
        // For direction 1, status 0 strips reply, like and dislike before any type-based rule
        // applies. Any other status falls through to the bubble and conversation checks.
        if (realmMessage.getMessageDirection() == 1) {
            if (realmMessage.getMessageStatus() != 0) {
                funMenuCheckMsgDelete(realmMessage.getBubbleType(), listOption);
            } else {
                listOption.remove(getResources().getString(R.string.txt_reply));
                listOption.remove(getResources().getString(R.string.txt_like));
                listOption.remove(getResources().getString(R.string.txt_dislike));
            }
        } else {
            funMenuCheckMsgDelete(realmMessage.getBubbleType(), listOption);
        }
    }

    private void funMenuDeleteForwardReply(RealmMessage realmMessage, HashMap<String, String> listOption) {
        // Bubble type 7 cannot be forwarded, replied to or inspected.
        if (realmMessage.getBubbleType() == 7) {
            listOption.remove(getResources().getString(R.string.txt_msg_info));
            listOption.remove(getResources().getString(R.string.txt_forward));
            listOption.remove(getResources().getString(R.string.txt_reply));
        } else {
            if (Arrays.asList(BubbleType.MediaBubble).contains(realmMessage.getBubbleType())) {
                // A media message is forwardable only if its local file path is non-empty and the
                // file still exists on disk. The empty check comes first so an empty path never
                // reaches File.
                if (realmMessage.getLocalFilePath().isEmpty() || !new File(realmMessage.getLocalFilePath()).exists())
                    listOption.remove(getResources().getString(R.string.txt_forward));
            }
        }
    }

    private void funMenuInfo(RealmMessage realmMessage, HashMap<String, String> listOption) {
        // Info is offered only for direction 1 messages, and never in conversation type 2.
        if (realmMessage.getMessageDirection() == 1) {
            if (DBUtils.checkRealmObjectValid(conversation) && conversation.getConversationType() == 2)
                listOption.remove(getResources().getString(R.string.txt_msg_info));
            else
                listOption.put(getResources().getString(R.string.txt_msg_info), "");
        } else
            listOption.remove(getResources().getString(R.string.txt_msg_info));
    }

    private void funReport(RealmMessage realmMessage, HashMap<String, String> listOption) {
        // Only direction 0 messages can be reported.
        if (realmMessage.getMessageDirection() == 0) {
            listOption.put(getResources().getString(R.string.report), "");
        } else
            listOption.remove(getResources().getString(R.string.report));
    }

    @Override
    public void onReplyMessageClickEvent(View view, RealmMessage realmMessage, int adapterPosition) {
        // copyFromRealm detaches the adapter's data into unmanaged objects. The task can then read
        // it without touching the thread-confined live results.
        new HighLightMessageTask(realmMessage.getOldMessageId(), realm.copyFromRealm(conversationAdapter.getData())).execute();
    }

    /**
     * Actions other than these six do nothing here.
     */
    private void toggleMessageAction(MessageAction messageAction, RealmMessage clickedMessage) {
        switch (messageAction) {
            case FORWARD:
                funClickOnForward(clickedMessage,messageAction.name());
                break;
            case REPLY:
                funClickOnReply(clickedMessage,messageAction);
                break;
            case DELETE:
                openDeleteActionDialog(clickedMessage);
                break;
            case INFO:
                funClickOnInfo(clickedMessage);
                break;
            case EDIT:
                funClickOnEdit(clickedMessage,messageAction);
                break;
            case REPORT:
                reportActionDialog(clickedMessage);
                break;

        }
    }

    private void reportActionDialog(RealmMessage message) {

        // A blocked user gets the unblock flow instead of the report dialog, so reporting requires
        // the contact to be unblocked first.
        if (isUserBlocked()) {
            funUnblockUser();
        } else {
            final Dialog dialogE = new Dialog(ConversationActivity.this, R.style.Theme_Dialog);
            dialogE.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogE.getWindow().setWindowAnimations(R.style.DialogAnimation);
            // The dialog is not cancelable, so only the two buttons close it.
            dialogE.setCancelable(false);
            dialogE.setContentView(R.layout.layout_alert_report_checkbox);
            CheckBox checkboxAlert = (CheckBox) dialogE.findViewById(R.id.checkboxAlert);
            TextView tvRptH = (TextView) dialogE.findViewById(R.id.tv_report_heading);
            TextView okbutton = (TextView) dialogE.findViewById(R.id.tv_report);
            TextView cancelbutton = (TextView) dialogE.findViewById(R.id.tv_report_cancel);
            tvRptH.setText("Report " + message.getSenderName() + "?");
            checkboxAlert.setVisibility(View.VISIBLE);
            List<String> stanzaList = new ArrayList<>();
            stanzaList.add(message.getStanzaId());

            // The optional block runs before the report is posted. The report always carries just
            // this message's stanza id.
            okbutton.setOnClickListener(view -> {
                dialogE.dismiss();
                if (checkboxAlert.isChecked()) {
                    funBlockContact(message);
                }
                reportPostAction(stanzaList);
            });


            cancelbutton.setOnClickListener(v -> {

                // Cancelling also clears the current message selection, so the action menu state
                // does not linger.
                clearSelection();
                dialogE.dismiss();

            });
            dialogE.show();
        }
    }

    /**
     * Unblocks the conversation's contact only if it is currently on the server block list. On
     * success it appends a type 12 info message locally. Every failure is caught and printed, so
     * callers get no signal.
     */
    private void funUnblock() {

        try {

            AbstractXMPPConnection connection = SocialChainApp.getInstance().getConnection();
            if (connection != null) {
                BlockingCommandManager blockingCommandManager = BlockingCommandManager.getInstanceFor(connection);
                blockedList = blockingCommandManager.getBlockList();
                ChatUtils.printLog("<>>>", "" + blockedList.size());

                if (blockedList != null) {
                    isBlocked = false;
                    for (int i = 0; i < blockedList.size(); i++) {
                        // Membership is decided by the localpart of each block-list entry matching
                        // conversation.getJid(). If blockedList is null, isBlocked keeps whatever
                        // value it had before.
                        if (((LocalAndDomainpartJid) blockedList.get(i)).getLocalpart().equals(conversation.getJid())) {
                            isBlocked = true;
                        }
                    }
                }

                if (isBlocked) {
                    List<Jid> unblockjid = new ArrayList<>();

                    unblockjid.add(JidCreate.from(AppUtils.getBareJid(conversation.getJid())));

                    blockingCommandManager.unblockContacts(unblockjid);

                    ChatUtils.printLog("<>>>", "" + blockedList.size());

                    if (blockedList != null) {
                        isBlocked = false;
                        for (int i = 0; i < blockedList.size(); i++) {
                            // isBlocked is recomputed from the blockedList reference fetched
                            // before unblockContacts. The unblock info message is added only when
                            // this pass finds no match.
                            if (((LocalAndDomainpartJid) blockedList.get(i)).getLocalpart().equals(conversation.getJid())) {
                                isBlocked = true;
                            }
                        }
                    }

                    if (!isBlocked) {
                        String m = getResources().getString(R.string.unblock_contact_msg);
                        RealmMessage messageObj = MessageApi.buildInfoMessageBlock(conversation.getJid(), 12, m, SocialChainApp.getMyOriginalJid(), PreferenceManager.getString("username"));

                        MessageApi.addChatMessage(realm, messageObj);
                    }

                }

            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks the sender of the given message unless the conversation JID is already on the block
     * list, in which case an "Already Blocked" dialog is shown instead. Exceptions are swallowed.
     */
    private void funBlockContact(RealmMessage message) {
        try {

            AbstractXMPPConnection connection = SocialChainApp.getInstance().getConnection();
            if (connection != null) {
                BlockingCommandManager blockingCommandManager = BlockingCommandManager.getInstanceFor(connection);
                blockedList = blockingCommandManager.getBlockList();
                ChatUtils.printLog("<>>>", "" + blockedList.size());


                if (blockedList != null) {
                    isBlocked = false;
                    for (int i = 0; i < blockedList.size(); i++) {
                        if (((LocalAndDomainpartJid) blockedList.get(i)).getLocalpart().equals(conversation.getJid())) {
                            isBlocked = true;
                        }
                    }
                }

                if (isBlocked) {
                    Utilities.customDialog("Info", "Already Blocked", this);
                } else {
                    List<Jid> jids = new ArrayList<>();

                    jids.add(JidCreate.from(AppUtils.getBareJid(message.getSenderJid())));

                    blockingCommandManager.blockContacts(jids);

                    ChatUtils.printLog("<>>>", "" + blockedList.size());

                    if (blockedList != null) {
                        isBlocked = false;
                        for (int i = 0; i < blockedList.size(); i++) {
                            // The block is applied to the message sender's bare JID, but
                            // confirmation is judged against the conversation JID, the same test
                            // used before blocking.
                            if (((LocalAndDomainpartJid) blockedList.get(i)).getLocalpart().equals(conversation.getJid())) {
                                isBlocked = true;
                            }
                        }
                    }
                    if (isBlocked) {
                        String m = getResources().getString(R.string.block_contact_msg);
                        RealmMessage messageObj = MessageApi.buildInfoMessageBlock(message.getSenderJid(), 12, m, SocialChainApp.getMyOriginalJid(), PreferenceManager.getString("username"));

                        MessageApi.addChatMessage(realm, messageObj);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as funBlockContact, but the blocked JID and the info message's JID both come from
     * the conversation rather than from a message.
     */
    private void funBlockContactWMS() {
        try {

            AbstractXMPPConnection connection = SocialChainApp.getInstance().getConnection();
            if (connection != null) {
                BlockingCommandManager blockingCommandManager = BlockingCommandManager.getInstanceFor(connection);
                blockedList = blockingCommandManager.getBlockList();
                ChatUtils.printLog("<>>>", "" + blockedList.size());


                if (blockedList != null) {
                    isBlocked = false;
                    for (int i = 0; i < blockedList.size(); i++) {
                        if (((LocalAndDomainpartJid) blockedList.get(i)).getLocalpart().equals(conversation.getJid())) {
                            isBlocked = true;
                        }
                    }
                }

                if (isBlocked) {
                    Utilities.customDialog("Info", "Already Blocked", this);
                } else {
                    List<Jid> jids = new ArrayList<>();
                    jids.add(JidCreate.from(AppUtils.getBareJid(conversation.getJid())));

                    blockingCommandManager.blockContacts(jids);

                    ChatUtils.printLog("<>>>", "" + blockedList.size());

                    if (blockedList != null) {
                        isBlocked = false;
                        for (int i = 0; i < blockedList.size(); i++) {
                            if (((LocalAndDomainpartJid) blockedList.get(i)).getLocalpart().equals(conversation.getJid())) {
                                isBlocked = true;
                            }
                        }
                    }

                    if (isBlocked) {
                        String m = getResources().getString(R.string.block_contact_msg);
                        RealmMessage messageObj = MessageApi.buildInfoMessageBlock(conversation.getJid(), 12, m, SocialChainApp.getMyOriginalJid(), PreferenceManager.getString("username"));

                        MessageApi.addChatMessage(realm, messageObj);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * OK always blocks the conversation contact. The checkbox only adds a report of the last five
     * messages' stanza ids. When there are no messages, nothing is reported.
     */
    private void blockUserActionDialog() {

        final Dialog dialogE = new Dialog(ConversationActivity.this, R.style.Theme_Dialog);
        dialogE.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogE.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialogE.setCancelable(false);
        dialogE.setContentView(R.layout.layout_alert_block_checkbox);
        CheckBox checkboxAlert = (CheckBox) dialogE.findViewById(R.id.checkboxAlert);
        TextView tvRptH = (TextView) dialogE.findViewById(R.id.tv_report_heading);
        TextView okbutton = (TextView) dialogE.findViewById(R.id.tv_report);
        TextView cancelbutton = (TextView) dialogE.findViewById(R.id.tv_report_cancel);
        tvRptH.setText("Block " + conversation.getName() + "?");
        checkboxAlert.setVisibility(View.VISIBLE);


        okbutton.setOnClickListener(view -> {
            dialogE.dismiss();
            funBlockContactWMS();

            if (checkboxAlert.isChecked()) {
                List<RealmMessage> lastFiveMessageListOfConversation = MessageApi.getLastFiveMessageListOfConversation(realm, conversation.getJid());

                if (lastFiveMessageListOfConversation != null && lastFiveMessageListOfConversation.size() > 0) {
                    List<String> stanzaList = new ArrayList<>();
                    for (int k = 0; k < lastFiveMessageListOfConversation.size(); k++) {

                        stanzaList.add(lastFiveMessageListOfConversation.get(k).getStanzaId());
                    }

                    reportPostAction(stanzaList);
                }
            }
        });


        cancelbutton.setOnClickListener(v -> {

            clearSelection();
            dialogE.dismiss();

        });


        dialogE.show();
    }

    /**
     * Refreshes the shared blockedList and isBlocked fields as a side effect. The report and block
     * flows read isBlocked afterwards.
     */
    private boolean isUserBlocked() {
        AbstractXMPPConnection connection = SocialChainApp.getInstance().getConnection();
        if (connection != null) {
            try {
                BlockingCommandManager blockingCommandManager = BlockingCommandManager.getInstanceFor(connection);
                blockedList = blockingCommandManager.getBlockList();
                ChatUtils.printLog("<>>>", "" + blockedList.size());
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            } catch (XMPPException.XMPPErrorException e) {
                e.printStackTrace();
            } catch (SmackException.NoResponseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This also runs when there is no connection or the fetch threw. In that case the answer
        // comes from the list cached by an earlier call. With no list ever fetched, isBlocked
        // keeps its prior value, false by default.
        if (blockedList != null) {
            isBlocked = false;
            for (int i = 0; i < blockedList.size(); i++) {
                if (((LocalAndDomainpartJid) blockedList.get(i)).getLocalpart().equals(conversation.getJid())) {
                    isBlocked = true;
                }
            }
        }
        return isBlocked;

    }

    /**
     * When blocked, this routes to unblocking as reportActionDialog does. Otherwise it reports the
     * conversation's last five messages.
     */
    private void reportUserActionDialog() {
        if (isUserBlocked()) {
            funUnblockUser();
        } else {

            final Dialog dialogE = new Dialog(ConversationActivity.this, R.style.Theme_Dialog);
            dialogE.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogE.getWindow().setWindowAnimations(R.style.DialogAnimation);
            dialogE.setCancelable(false);
            dialogE.setContentView(R.layout.layout_alert_report_checkbox);
            CheckBox checkboxAlert = (CheckBox) dialogE.findViewById(R.id.checkboxAlert);
            TextView tvRptH = (TextView) dialogE.findViewById(R.id.tv_report_heading);
            TextView tvSubInfo = (TextView) dialogE.findViewById(R.id.tv_sub_info);
            TextView okbutton = (TextView) dialogE.findViewById(R.id.tv_report);
            TextView cancelbutton = (TextView) dialogE.findViewById(R.id.tv_report_cancel);

            List<RealmMessage> lastFiveMessageListOfConversation = MessageApi.getLastFiveMessageListOfConversation(realm, conversation.getJid());


            // With no recent messages there is nothing to report, so a toast replaces the dialog.
            if (lastFiveMessageListOfConversation != null && lastFiveMessageListOfConversation.size() > 0) {
                // The heading uses the sender of the first returned message, not the conversation
                // name.
                tvRptH.setText("Report " + lastFiveMessageListOfConversation.get(0).getSenderName() + "?");
                tvSubInfo.setText(getResources().getString(R.string.reportsubinfo));
                checkboxAlert.setVisibility(View.VISIBLE);
                // Blocking is preselected, so confirming without touching the checkbox blocks the
                // contact.
                checkboxAlert.setChecked(true);
                checkboxAlert.setText(getResources().getString(R.string.block_contact_clear));

                okbutton.setOnClickListener(view -> {
                    dialogE.dismiss();
                    if (checkboxAlert.isChecked()) {
                        funBlockContactWMS();
                        // dmClear records whether the user chose block-and-clear along with the
                        // report.
                        dmClear = true;
                    } else {
                        dmClear = false;
                    }

                    // The stanza ids come from the list captured when the dialog opened, not from
                    // a fresh query at click time.
                    List<String> stanzaList = new ArrayList<>();
                    for (int k = 0; k < lastFiveMessageListOfConversation.size(); k++) {

                        stanzaList.add(lastFiveMessageListOfConversation.get(k).getStanzaId());
                    }

                    reportPostAction(stanzaList);
                });


                cancelbutton.setOnClickListener(v -> {

                    clearSelection();
                    dialogE.dismiss();

                });

                dialogE.show();

            } else {

                Toast.makeText(this, getResources().getString(R.string.noreport), Toast.LENGTH_LONG).show();
            }


        }
    }
}

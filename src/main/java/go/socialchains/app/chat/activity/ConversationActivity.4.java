package go.socialchains.app.chat.activity;
import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.chatarea.MessageActionApiCallInterface;
import go.socialchains.app.chat.chatarea.adapters.ConversationAdapter;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.db.rolePermission.RealmRolePermission;
import go.socialchains.app.chat.dialogs.ConfirmBox;
import go.socialchains.app.chat.dialogs.MsgActionsPopup;
import go.socialchains.app.chat.enums.MessageAction;
import go.socialchains.app.chat.jobs.FileDownloadJob;
import go.socialchains.app.chat.jobs.UpdateCircleJob;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.chat.server.ConnectionEventListener;
import go.socialchains.app.chat.server.InternetConnection;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.PermissionUtils;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.views.ApplicationNavigation;
import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ConversationActivity extends AppCompatActivity implements ConnectionEventListener
        , InternetConnection, MessageActionApiCallInterface, View.OnClickListener, TextWatcher,
        ConversationAdapter.OnContactButtonClick {

    private TextView chatTo;
    private RealmConversation conversation;
    private boolean isImageSelection;
    private String receiverJid;
    private RelativeLayout rlPinLayout;
    private RealmRolePermission rolePermission;
    private TextView tvPinSenderMsg;
    Realm realm = null;
    private boolean isUserIsExistInCircle;

    private void funCheckPermissionDocs(int[] grantResults, String[] permissions) {
        // Only the first permission result is checked. An empty result array, which a cancelled
        // request can produce, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            chooseDoc();
        } else {
            ChatUtils.checkPermissionDeny(this, permissions, grantResults);
        }
    }

    private void funCheckPermissionPicker(int[] grantResults, String[] permissions) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // isImageSelection decides which picker opens once permission is granted.
            if (isImageSelection) {
                openImageSelection();
            } else {
                openVideoSelection();
            }
        } else {
            ChatUtils.checkPermissionDeny(this, permissions, grantResults);
        }
    }

    private void funCheckPermissionCamera(int[] grantResults, String[] permissions) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkForPermissionAndOpenCamera();
        } else {
            ChatUtils.checkPermissionDeny(this, permissions, grantResults);
        }
    }

    private void funCheckPermissionVideo(int[] grantResults, String[] permissions) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkForPermissionAndRecordVideo();
        } else {
            ChatUtils.checkPermissionDeny(this, permissions, grantResults);
        }
    }


    @Override
    public void onConnectionCallback(boolean isSuccessful) {
        ChatUtils.printLog("FileCreateDeleteLog", "" + isSuccessful);
    }

    @Override
    public void internetConnection(int status) {
        // Status 0 adds the no-internet suffix to the title. The title falls back to receiverJid
        // when the conversation is no longer valid.
        if (status == 0) {
            if (DBUtils.checkRealmObjectValid(conversation)) {
                String s = conversation.getName() + " (" + getString(R.string.msg_NoInternet) + ")";
                chatTo.setText(s);
            } else {
                String s = receiverJid + " (" + getString(R.string.msg_NoInternet) + ")";
                chatTo.setText(s);
            }
        } else {
            chatTo.setText(DBUtils.checkRealmObjectValid(conversation) ? conversation.getName() : receiverJid);
        }
    }


    @Override
    public void onLike(RealmMessage message) {
        if (isUserIsExistInCircle) {
            // Only messages with direction 0 can be liked or disliked.
            if (DBUtils.checkRealmObjectValid(message) && message.getMessageDirection() == 0)
                postAction("like", message);
        }
    }

    @Override
    public void onDisLike(RealmMessage message) {
        // In conversation type 1 with a blocked user, the dislike action unblocks the user
        // instead.
        if (isUserBlocked() && conversation.getConversationType() == 1) {
            funUnblockUser();
        } else if (isUserIsExistInCircle) {
            if (DBUtils.checkRealmObjectValid(message) && message.getMessageDirection() == 0)
                postAction("dislike", message);
        }
    }


    @Override
    public void onMsgInfo(RealmMessage message, int position) {
        if (isUserIsExistInCircle) {
            toggleMessageAction(MessageAction.INFO, message);
        }
    }


    @Override
    public void onReport(RealmMessage message, int position) {
        if (isUserIsExistInCircle) {
            toggleMessageAction(MessageAction.REPORT, message);
        }
    }


    @Override
    public void onDelete(RealmMessage message, int position) {
        if (isUserIsExistInCircle) {
            toggleMessageAction(MessageAction.DELETE, message);
        }
    }


    @Override
    public void onForward(RealmMessage message) {
        if (isUserIsExistInCircle) {
            toggleMessageAction(MessageAction.FORWARD, message);
        }
    }

    @Override
    public void onReply(RealmMessage message) {
        if (isUserIsExistInCircle) {
            toggleMessageAction(MessageAction.REPLY, message);
        }
    }

    @Override
    public void onMsgPin(RealmMessage message, int position) {
        try {
            if (!isUserIsExistInCircle) return;
            if (conversation == null || !conversation.isValid()) return;

            // This branch pins a message that is not the current pin. It is skipped when the
            // conversation is moderated, the role is 40, and the message is a moderated one with
            // direction 1.
            if (!conversation.getPinMessageId().equals(message.getStanzaId())) {
                if (!(conversation.getIsModeration() == 1 && conversation.getRole() == 40 && message.getIsModeratedMessage() == 1 && message.getMessageDirection() == 1)) {
                    setPinMessageLayout(message.getStanzaId());
                    SocialChainApp.getRosterJobManager().addJobInBackground(new UpdateCircleJob(receiverJid, receiverJid, message.getStanzaId(), -8, SocialChainApp.getMyOriginalJid(), message.getMessage()));
                }
            } else if (conversation.getOldPinmessageId().equals(message.getStanzaId())) {
                if (realm != null)
                    ConversationApi.setPinMessageOption(realm, conversation.getJid(), "");
                setPinMessageLayout(message.getStanzaId());
            } else {
                unPinMessage();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDocClick(RealmMessage message, int position) {
        try {
            // An empty local path means the document is not on the device yet, so the tap does
            // nothing.
            if (!message.getLocalFilePath().isEmpty()) {
                File file = new File(message.getLocalFilePath());
                if (file.exists()) {
                    String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
                    String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    if (!extension.equalsIgnoreCase("") && mimetype != null) {
                        intent.setDataAndType(Uri.fromFile(file), mimetype);
                    } else {
                        intent.setDataAndType(Uri.fromFile(file), "text/*");
                    }
                    startActivity(Intent.createChooser(intent, "Choose an Application:"));
                } else {
                    Toast.makeText(this, getResources().getString(R.string.document_not_exist), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcceptButtonClick(RealmMessage message, int position) {
        // 0 marks accept and 1 marks delete for funAcceptDeleteClick.
        funAcceptDeleteClick(0, message);
    }


    @Override
    public void onDeleteButtonClick(RealmMessage message, int position) {
        funAcceptDeleteClick(1, message);
    }

    @Override
    public void onTapUnblockClick(RealmMessage message) {
        // Unblocking is only offered from the message containing the block notice text.
        if (isUserBlocked() && message.getMessage().contains(getResources().getString(R.string.block_contact_msg))) {
            funUnblockUser();
        }
    }


    @Override
    public void onEditMsg(RealmMessage message, int position) {
        if (isUserIsExistInCircle) {
            toggleMessageAction(MessageAction.EDIT, message);
        }
    }

    @Override
    public void onCopyMsg(RealmMessage message, int position) {
        try {
            runOnUiThread(() -> {
                // Null, invalidated or empty-text messages are not copied.
                if (message == null || !message.isValid() || message.getMessage().isEmpty()) return;
                ClipboardManager clipboard = (ClipboardManager) SocialChainApp.getInstance().getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", message.getMessage());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(ConversationActivity.this, getResources().getString(R.string.msgCopied), Toast.LENGTH_SHORT).show();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDownloadClick(RealmMessage message, int position) {
        String s = DBUtils.checkRealmObjectValid(message) ? message.getStanzaId() : "";
        if (!s.isEmpty()) {
            // Realm objects are confined to their thread, so the worker opens its own instance
            // under a fresh uuid and fetches the message again by stanza id.
            Thread t = new Thread(() -> {
                String uuid = UUID.randomUUID().toString();
                Realm realm = null;
                try {
                    realm = RealmUtils.getInstance(uuid, getClass().getName());
                    RealmMessage message1 = MessageApi.getMessage(realm, s);
                    // The downloadStart flag stops repeated taps from queueing the same download
                    // twice. A null flag counts as not started.
                    if (DBUtils.checkRealmObjectValid(message1) && !Boolean.TRUE.equals(message1.getDownloadStart())) {
                        realm.executeTransaction(realmm -> message1.setDownloadStart(true));
                        funDownloadFiles(realm, message1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes the instance with the same uuid and class name it was opened with.
                    if (realm != null) RealmUtils.closeInstance(realm, uuid, getClass().getName());
                }
            });
            // Downloads are queued from a low-priority thread so the UI thread is not blocked.
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
        }
    }

    /**
     * Runs on the download worker thread. Both failure paths reset downloadStart to false so a
     * later tap can try again.
     */
    private void funDownloadFiles(Realm realmm, RealmMessage message1) {
        // 2023 is the request code for the storage permission prompt. If permission is missing,
        // nothing is queued on this tap.
        if (PermissionUtils.checkPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2023)) {
            if (Utilities.isConnectedToInternet()) {
                SocialChainApp.getMediaUploadJobManager().addJobInBackground(new FileDownloadJob(message1.getMessageDirection() == 1, message1.getStanzaId(), message1.getMediaFile(), message1.getBubbleType()));
            } else {
                realmm.executeTransaction(realm -> message1.setDownloadStart(false));
                // Toasts must be shown from the UI thread, not the worker.
                runOnUiThread(() -> Toast.makeText(this, getResources().getString(R.string.msgNoInternetConnection), Toast.LENGTH_SHORT).show());
            }
        } else {
            realmm.executeTransaction(realm -> message1.setDownloadStart(false));
        }
    }

    @Override
    public void onAddContactClick(String finalJidContact, String finalavatar, String name, String isInAapoon) {
        // From API 23 on, contacts permission is granted at runtime. Without it, this tap only
        // requests the permission under code 2027 and adds nothing.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                addContactIntoBookFromContactBubble(finalJidContact, finalavatar, name, isInAapoon);
            } else
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 2027);
        } else {
            addContactIntoBookFromContactBubble(finalJidContact, finalavatar, name, isInAapoon);
        }
    }

    @Override
    public void onWebPreviewClick(String urlWeb) {
        Uri uri = Uri.parse(urlWeb);
        if (!(urlWeb.startsWith("http://") || urlWeb.startsWith("https://"))) {
            uri = Uri.parse("https://" + urlWeb);
        }
        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The link is only started if some app can handle it, which avoids
            // ActivityNotFoundException.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }

    private void funFullVideoImagePageIntent(RealmMessage message) {
        if (new File(message.getLocalFilePath()).exists()) {
            Intent intent = new Intent(this, FullScreenPagerActivity.class);
            // Bubble type 3 opens the video pager. Every other type opens the image pager.
            intent.putExtra("ARGS_INTENT", message.getBubbleType() == 3 ? "CONVERSATION_VIDEO" : "CONVERSATION_IMAGE");
            intent.putExtra("ARGS_STANZA_ID", message.getStanzaId());
            // An empty circle jid is passed when the conversation is no longer a valid Realm
            // object.
            intent.putExtra("ARGS_CIRCLE_JID", DBUtils.checkRealmObjectValid(conversation) ? conversation.getJid() : "");
            startActivity(intent);
        } else {
            Toast.makeText(this, message.getBubbleType() == 3 ? getResources().getString(R.string.video_not_exist) : getResources().getString(R.string.image_not_exist), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFullScreenImageVideoClick(RealmMessage message) {
        // An empty local path means the media has not finished loading, so the user is asked to
        // wait.
        if (!message.getLocalFilePath().isEmpty()) {
            funFullVideoImagePageIntent(message);
        } else {
            Toast.makeText(this, message.getBubbleType() == 3 ? getResources().getString(R.string.alert_wait_for_video_load) : getResources().getString(R.string.alert_wait_for_image_load)
                    , Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSenderNameClick(RealmMessage message, RealmConversation messageSender) {
        // Only direction 0 messages open a profile. The bare jid gets the chat domain suffix
        // added.
        if (message.getMessageDirection() == 0) {
            String jid = messageSender != null ? messageSender.getJid() : message.getSenderJid();
            ApplicationNavigation.getInstance().showProfileByJId(this, jid + "@msg.chat.example");
        }
    }

    @Override
    public void onMsgActionPlusClick(View view, RealmMessage message) {
        ConfirmBox.newInstance(view, message, this).show(Utilities.getSupportFm(), null);
    }

    private void setPinMessageLayout(String oldPinstanzaId) {
        try {
            // With no activity Realm, the pin bar is left unchanged. If the message is not found
            // locally, the bar shows the stored pin text instead.
            if (realm != null) {
                RealmMessage realmMessage = MessageApi.getMessage(realm, oldPinstanzaId);
                if (DBUtils.checkRealmObjectValid(realmMessage)) {
                    rlPinLayout.setVisibility(View.VISIBLE);
                    tvPinSenderMsg.setText(funGetPinMsgText(realmMessage));
                } else {
                    rlPinLayout.setVisibility(View.VISIBLE);
                    tvPinSenderMsg.setText(DBUtils.checkRealmObjectValid(conversation) ? conversation.getPinMessageText() : "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Bubble type 2 is an image, 3 a video; anything else shows the message text.
    private String funGetPinMsgText(RealmMessage realmMessage) {
        switch (realmMessage.getBubbleType()) {
            case 2:
                // A remote path containing ".gif" gets the GIF label instead of Image.
                return "\uD83D\uDCF8 " + (realmMessage.getRemoteFilePath().toLowerCase(Locale.ROOT).contains(".gif") ? "GIF" : "Image");
            case 3:
                return "\uD83C\uDFA5 Video";
            default:
                return realmMessage.getMessage();
        }
    }


    @Override
    public void openOptionsMenu(View view, RealmConversation messageSender, RealmMessage realmMessage, int pos) {
        if (!isUserIsExistInCircle) return;
        if (DBUtils.checkRealmObjectValid(realmMessage))
            openBottomDialogOptionMenu(view, realmMessage);
    }

    private void openBottomDialogOptionMenu(View view, RealmMessage realmMessage) {
        // Starts from the full set of actions. Each fun* call below removes the ones that do not
        // apply to this message.
        HashMap<String, String> hmOptionMenu = new HashMap<>();
        hmOptionMenu.put(getResources().getString(R.string.txt_like), "");
        hmOptionMenu.put(getResources().getString(R.string.txt_dislike), "");
        hmOptionMenu.put(getResources().getString(R.string.txt_forward), "");
        hmOptionMenu.put(getResources().getString(R.string.txt_reply), "");
        hmOptionMenu.put(getResources().getString(R.string.txt_delete), "");
        hmOptionMenu.put(getResources().getString(R.string.txt_msg_info), "");
        hmOptionMenu.put(getResources().getString(R.string.txt_share), "");
        hmOptionMenu.put(getResources().getString(R.string.txt_pin_msg), "");

        funMenuInfo(realmMessage, hmOptionMenu);
        funReport(realmMessage, hmOptionMenu);
        funMenuDeleteForwardReply(realmMessage, hmOptionMenu);
        funMenuLikeUnlikeReply(realmMessage, hmOptionMenu);
        funMenuRemoveIfBrd(hmOptionMenu);
        funMenuPinUnpinMsg(realmMessage, hmOptionMenu);
        funMenuShareOption(realmMessage, hmOptionMenu);

        List<String> arrayList = new ArrayList<>(hmOptionMenu.keySet());
        funSwapOptionMenu(arrayList, realmMessage);

        // The popup is not shown once the activity is finishing.
        if (!isFinishing()) {
            MsgActionsPopup.newInstance(view, this, realmMessage, (ArrayList<String>) arrayList, this).show(Utilities.getSupportFm(), null);
        }
    }

    // Puts the menu entries into a fixed display order and appends edit/copy where applicable.
    private void funSwapOptionMenu(List<String> array, RealmMessage realmMessage) {
        int x = 0;
        if (array.contains(getResources().getString(R.string.txt_like))) {
            Collections.swap(array, array.indexOf(getResources().getString(R.string.txt_like)), x);
        }
        if (array.contains(getResources().getString(R.string.txt_dislike))) {
            x++;
            Collections.swap(array, array.indexOf(getResources().getString(R.string.txt_dislike)), x);
        }
        if (array.contains(getResources().getString(R.string.report))) {
            x++;
            Collections.swap(array, array.indexOf(getResources().getString(R.string.report)), x);
        }
        if (array.contains(getResources().getString(R.string.txt_forward))) {
            // Forward takes slot 0 when like, dislike and report are all absent. Otherwise it goes
            // after the last placed entry.
            if (x != 0) x++;
            Collections.swap(array, array.indexOf(getResources().getString(R.string.txt_forward)), x);
        }
        if (array.contains(getResources().getString(R.string.txt_reply))) {
            x++;
            Collections.swap(array, array.indexOf(getResources().getString(R.string.txt_reply)), x);
        }
        if (array.contains(getResources().getString(R.string.txt_delete))) {
            // Without like, delete is pushed back to slot 0. For example, with only forward, reply
            // and delete present: forward goes to 0, reply to 1, then delete to 0, and forward
            // moves to delete's old slot.
            if (!array.contains(getResources().getString(R.string.txt_like))) x = 0;
            if (x != 0) x++;
            Collections.swap(array, array.indexOf(getResources().getString(R.string.txt_delete)), x);
        }
        if (array.contains(getResources().getString(R.string.txt_msg_info))) {
            x++;
            Collections.swap(array, array.indexOf(getResources().getString(R.string.txt_msg_info)), x);
        }
        if (array.contains(getResources().getString(R.string.txt_share))) {
            x++;
            Collections.swap(array, array.indexOf(getResources().getString(R.string.txt_share)), x);
        }

        if (array.contains(getResources().getString(R.string.txt_pin_msg)) || array.contains(getResources().getString(R.string.txt_unpin_msg))) {
            // Pin or unpin goes right after the last slot x reached, without advancing x.
            Collections.swap(array, array.indexOf(array.contains(getResources().getString(R.string.txt_pin_msg)) ? getResources().getString(R.string.txt_pin_msg) : getResources().getString(R.string.txt_unpin_msg)), x + 1);
        }

        // Edit and copy are appended after all swaps, so they always end up last. Edit is only
        // offered for direction 1 text bubbles (types 1 and 6) outside conversation type 3.
        if (realmMessage.getMessageDirection() == 1 && (realmMessage.getBubbleType() == 1 || realmMessage.getBubbleType() == 6) && DBUtils.checkRealmObjectValid(conversation) && conversation.getConversationType() != 3) {
            array.add(getResources().getString(R.string.txt_edit_msg));
        }

        if (realmMessage.getBubbleType() == 1 || realmMessage.getBubbleType() == 6) {
            array.add(getResources().getString(R.string.txtCopy));
        }
    }

    private void funMenuShareOption(RealmMessage realmMessage, HashMap<String, String> hmOptionMenu) {
        // Media bubbles (types 2, 3 and 5) can be shared only when the local file exists. Text
        // (type 1) can be shared only when it carries a web URL or a link. All other types are
        // never shared.
        if ((realmMessage.getBubbleType() == 2 || realmMessage.getBubbleType() == 3
                || realmMessage.getBubbleType() == 5)) {
            if (realmMessage.getLocalFilePath().isEmpty() || !new File(realmMessage.getLocalFilePath()).exists())
                hmOptionMenu.remove(getResources().getString(R.string.txt_share));
        } else if (realmMessage.getBubbleType() == 1) {
            if (!(!realmMessage.getUrlWeb().isEmpty() || ChatUtils.containsLink(realmMessage.getMessage())))
                hmOptionMenu.remove(getResources().getString(R.string.txt_share));
        } else {
            hmOptionMenu.remove(getResources().getString(R.string.txt_share));
        }

    }

    private boolean funIsAbleToPinUnpin() {
        // Only rolePermission is checked for validity, so conversation must be non-null here.
        // Pinning is allowed when the permission value is at least the user's role.
        return DBUtils.checkRealmObjectValid(rolePermission) && rolePermission.getPinMessages() >= conversation.getRole();
    }
}

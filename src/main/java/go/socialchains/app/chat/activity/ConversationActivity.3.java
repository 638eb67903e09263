package go.socialchains.app.chat.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.birbit.android.jobqueue.JobManager;
import com.devlomi.record_view.OnRecordListener;
import com.devlomi.record_view.RecordView;
import com.google.gson.JsonElement;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.base.RxFunction;
import go.socialchains.app.chat.chatarea.DeleteActionDialog;
import go.socialchains.app.chat.chatarea.MessageActionApiCallInterface;
import go.socialchains.app.chat.chatarea.adapters.ConversationAdapter;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.jobs.ChatMessageJob;
import go.socialchains.app.chat.jobs.DeleteSystemMessageJob;
import go.socialchains.app.chat.jobs.MediaJob;
import go.socialchains.app.chat.jobs.SendMessageToHierarchyCircleJob;
import go.socialchains.app.chat.model.ChatData;
import go.socialchains.app.chat.model.MediaFile;
import go.socialchains.app.chat.model.OldMessage;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.chat.server.ConnectionEventListener;
import go.socialchains.app.chat.server.InternetConnection;
import go.socialchains.app.chat.server.XmppConnectionListener;
import go.socialchains.app.chat.utilschat.AudioRecorder;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.Utilities;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Chat screen for one conversation. It sends text, replies, edits, media and contacts by queuing
 * background jobs, and it handles message deletion with single or multiple selection.
 */
public class ConversationActivity extends AppCompatActivity implements ConnectionEventListener, InternetConnection, MessageActionApiCallInterface, View.OnClickListener, TextWatcher, ConversationAdapter.OnContactButtonClick{

    /**
     * Random per-instance key that is passed to RealmUtils when this screen's Realm instance is
     * closed in onDestroy.
     */
    String uuid = UUID.randomUUID().toString();
    Realm realm = null;

    private CompositeDisposable compositeDisposable;
    private OldMessage oldMessage;
    private RealmConversation conversation;
    private int conversationType;
    private RealmMessage editMessage;
    private String receiverJid;
    private RecordView recordView;
    private LinearLayout linearEditMessage;
    private TextView tvWebdescription, tvWebsubText, tvWebtitle;
    private String findLinkUrl = "";
    private Call<JsonElement> callExecute;
    boolean isBlocked;

    private ConversationAdapter conversationAdapter;
    private ImageView imgCloseEditLayout, imgCopyMsg;
    private String selectedLevel = "";
    private LinearLayout llWebPreview, llInputHideForAudio;
    private AudioRecorder audioRecorder;
    /* Multiple Selection for Messages */
    private final ArrayList<RealmMessage> selectedMessageList;
    private final List<String> selectedMessageIdList;
    private final ArrayList<String> selectedMessageTextIdList;
    private boolean multiSelection, isDeleteForAllAllow, onlyDeleteNoCopy;
    private LinearLayout llSelectedCountDelete;
    private TextView tvDeleteCount;


    private void funChooseDocFile(Uri FilePath, Intent intent) {
        if (FilePath != null) {
            // Application packages are refused as documents
            String format = intent.getDataString().substring(intent.getDataString().lastIndexOf(".") + 1);
            // The extension is the text after the last '.' in the data string, or the whole string
            // if there is no dot. The test is case-insensitive and uses contains, so "report.APK"
            // gives "apk" and is refused, and "xapk" is refused too.
            if (format.toLowerCase().contains("apk") || format.toLowerCase().contains("ipa")) {
                Utilities.customDialogErrorInfo(ConversationActivity.this, getResources().getString(R.string.alert_title_note), getResources().getString(R.string.alert_document_file));
            } else {
                new DocumentPathTask(FilePath, false).execute();
            }
        }
    }

    private void funMovePageToCaption(String MediaType, File MediaFile, String FilePath) {
        // "Video".toLowerCase() is just "video", so the match is case-sensitive on lowercase text.
        // "video/mp4" matches but "Video" does not. The video branch is tested first, so a type
        // containing both words goes to video.
        if (MediaType.contains("Video".toLowerCase())) {
            funMoveToVideoCaption(MediaFile, FilePath);
        } else if (MediaType.contains("Image".toLowerCase())) {
            Intent intent = new Intent(this, ImageCaptionActivity.class);
            intent.setAction("ACTION_CAPTION");
            intent.putExtra("ARGS_JID", receiverJid);
            intent.putExtra("ARGS_MEDIA_FILE", FilePath);
            // The image caption result comes back under 2009, which is kept apart from the video
            // caption's 2010.
            startActivityForResult(intent, 2009);
        }
    }

    private void funMoveToVideoCaption(File MediaFile, String FilePath) {
        // The limit is 100,000,000 bytes, about 95.4 MiB, and the test is strictly greater, so a
        // file of exactly that size passes. Only videos are size-checked here.
        if (MediaFile.length() > 100000000) {
            Toast.makeText(ConversationActivity.this, getString(R.string.msg_maxAttachmentSize), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, VideoCaptionActivity.class);
            intent.setAction("ACTION_CAPTION");
            intent.putExtra("ARGS_JID", receiverJid);
            intent.putExtra("ARGS_MEDIA_FILE", FilePath);
            startActivityForResult(intent, 2010);
        }
    }

    /*MESSAGE SEND*/



    private void sendAudio(String filePath, int time) {
        try {
            ChatData chatData = new ChatData(ChatUtils.getCurrentTime(),
                    AppUtils.getNewMsgID(),
                    "",
                    1,
                    SocialChainApp.getMyOriginalJid(),
                    SocialChainApp.getMyOriginalJid(),
                    receiverJid,
                    4,
                    conversationType);
            chatData.setOldMessage(oldMessage);
            MediaFile mediaFile = new MediaFile(filePath);
            // The file name is the text after the last '/', or the whole path when there is no
            // slash.
            mediaFile.setFileName(filePath.substring(filePath.lastIndexOf("/") + 1));
            mediaFile.setFileSize(new File(filePath).length());
            mediaFile.setFileDuration(time);
            chatData.setMediaFile(mediaFile);
            // This overwrites the time set by the constructor, using AppUtils instead of
            // ChatUtils.
            chatData.setTime(AppUtils.getCurrentTime());
            // Sending is asynchronous. A failure inside the job is not caught by the try here.
            SocialChainApp.getMediaJobManager().addJobInBackground(new MediaJob(chatData));
            funShowToast();
            // The reply context is cleared only after the job is queued, because chatData was
            // given this reference above.
            if (oldMessage != null) {
                oldMessage = null;
            }
            if (linearEditMessage.getVisibility() == View.VISIBLE) {
                // performClick runs the close icon's own handler, so the edit bar resets the same
                // way as a user tap.
                imgCloseEditLayout.performClick();
            }



        } catch (Exception e) {
            // Any failure is only logged. The user gets no feedback and the message may not have
            // been queued.
            e.printStackTrace();
        }
    }


    private void addMemberApi(ArrayList<String> list) {
        Utilities.showProgress(ConversationActivity.this);
         compositeDisposable = new CompositeDisposable();



        compositeDisposable.add(
                RxFunction.
                        addMemberRX(realm, conversation.getJid(), list)
                        .subscribeWith(new DisposableObserver<JSONObject>() {
                            @Override
                            public void onNext(JSONObject jsonObject) {
                                Utilities.dismissProgress();
                                if (jsonObject != null) {
                                    // Success is judged only by the presence of "room_id". On
                                    // failure the text comes from "message" when "status_code"
                                    // exists, otherwise from "data". A missing key gives an empty
                                    // dialog body.
                                    if (!jsonObject.has("room_id")) {
                                        String error;
                                        if (jsonObject.has("status_code")) {
                                            error = jsonObject.optString("message");
                                        } else {
                                            error = jsonObject.optString("data");
                                        }
                                        Utilities.customDialogErrorInfo(ConversationActivity.this, getResources().getString(R.string.alert_title_note), "" + error);
                                    } else {
                                        // A list of size 0 or 1 gets the singular wording.
                                        Toast.makeText(ConversationActivity.this, (list.size() > 1) ? "Members Added Successfully" : "Member Added Successfully", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Utilities.dismissProgress();
                                Utilities.showInternetConnectionErrorDialog(ConversationActivity.this, e);
                            }

                            @Override
                            public void onComplete() {
                                Utilities.dismissProgress();

                            }
                        }));
    }

    private void sendVideo(String capPath, String thumb) {
        try {
            ChatData chatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(),
                    thumb,
                    1, SocialChainApp.getMyOriginalJid(),
                    SocialChainApp.getMyOriginalJid(), receiverJid,
                    3,
                    conversationType);
            chatData.setOldMessage(oldMessage);

            chatData.setMediaFile(new MediaFile(capPath));
            chatData.setTime(AppUtils.getCurrentTime());
            SocialChainApp.getMediaJobManager().addJobInBackground(new MediaJob(chatData));
            funShowToast();

            // The level applies only to conversation type 2 and to a single send, because it is
            // reset to "" right after queuing.
            if (conversationType == 2 && !selectedLevel.trim().isEmpty()) {
                JobManager jobManager = SocialChainApp.getMiscJobManager();
                SendMessageToHierarchyCircleJob groupMsgJob;
                // This job must be built before oldMessage is cleared below, or it would lose the
                // reply context.
                groupMsgJob = new SendMessageToHierarchyCircleJob(
                        conversation.getJid(),
                        3,
                        selectedLevel,
                        oldMessage,
                        llWebPreview.getVisibility() == View.VISIBLE,
                        findLinkUrl,
                        thumb,
                        capPath,
                        "", "", "");
                jobManager.addJobInBackground(groupMsgJob);
                selectedLevel = "";
            }



            if (oldMessage != null) {
                oldMessage = null;
            }
            if (linearEditMessage.getVisibility() == View.VISIBLE) {
                imgCloseEditLayout.performClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendImage(String capPath, String caption) {
        try {
            ChatData chatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(), caption,
                    1, SocialChainApp.getMyOriginalJid(),
                    SocialChainApp.getMyOriginalJid(), receiverJid,
                    2,
                    conversationType);
            chatData.setOldMessage(oldMessage);

            chatData.setMediaFile(new MediaFile(capPath));
            chatData.setTime(AppUtils.getCurrentTime());
            SocialChainApp.getMediaJobManager().addJobInBackground(new MediaJob(chatData));
            funShowToast();

            // Same rule as in sendVideo, with type code 2 and the caption in place of the
            // thumbnail.
            if (conversationType == 2 && !selectedLevel.trim().isEmpty()) {
                JobManager jobManager = SocialChainApp.getMiscJobManager();
                SendMessageToHierarchyCircleJob groupMsgJob;
                groupMsgJob = new SendMessageToHierarchyCircleJob(
                        conversation.getJid(),
                        2,
                        selectedLevel,
                        oldMessage,
                        llWebPreview.getVisibility() == View.VISIBLE,
                        findLinkUrl,
                        caption,
                        capPath,
                        "", "", "");
                jobManager.addJobInBackground(groupMsgJob);
                selectedLevel = "";
            }


            if (oldMessage != null) {
                oldMessage = null;
            }
            if (linearEditMessage.getVisibility() == View.VISIBLE) {
                imgCloseEditLayout.performClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void funSetRecordListner() {
        recordView.setCancelBounds(8);

        recordView.setSmallMicColor(ContextCompat.getColor(this, R.color.colorBlack));

        // Recordings shorter than a second go to onLessThanSecond, never to onFinish.
        recordView.setLessThanSecondAllowed(false);

        recordView.setSlideToCancelText(getResources().getString(R.string.txtSlideToCancel));

        recordView.setCustomSounds(R.raw.record_start, R.raw.record_finished, 0);

        recordView.setOnRecordListener(new OnRecordListener() {
            @Override
            public void onStart() {
                // For a blocked user, pressing the mic starts the unblock flow instead of
                // recording.
                if (isUserBlocked()) {
                    try {
                        funUnblockUser();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    checkForPermissionForRecordAudio(false);
                }
            }

            @Override
            public void onCancel() {
                // Both cancel paths pass true, while onStart passes false.
                checkForPermissionForRecordAudio(true);
            }

            @Override
            public void onFinish(long recordTime) {
                // Restores the input row that is hidden during recording.
                llInputHideForAudio.setVisibility(View.VISIBLE);
                String audiopath = audioRecorder.stopRecording(false);
                // A null or empty path from the recorder sends nothing.
                if (!ChatUtils.checkStringIsNullOrEmpty(audiopath)) {
                    sendAudio(audiopath, (int) recordTime);
                }
            }

            @Override
            public void onLessThanSecond() {
                if (!isBlocked) {
                    Toast.makeText(ConversationActivity.this, getResources().getString(R.string.txtHoldRelease), Toast.LENGTH_SHORT).show();
                    checkForPermissionForRecordAudio(true);
                }
            }
        });
        // After a slide-to-cancel, the input row is restored only once the basket animation ends.
        recordView.setOnBasketAnimationEndListener(() -> llInputHideForAudio.setVisibility(View.VISIBLE));
    }

    private void sendContacts(String contacts) {
        try {
            // If this is called off the main thread, the block is posted. The edit-bar close below
            // can then run before the message is built and before oldMessage is read.
            runOnUiThread(() -> {
                ChatData chatData = new ChatData(ChatUtils.getCurrentTime(),
                        AppUtils.getNewMsgID(),
                        contacts, 1, SocialChainApp.getMyOriginalJid(),
                        SocialChainApp.getMyOriginalJid(), receiverJid,
                        11,
                        conversationType);
                chatData.setOldMessage(oldMessage);
                SocialChainApp.getMainJobManager().addJobInBackground(new ChatMessageJob(chatData));
                funShowToast();

                if (oldMessage != null) {
                    oldMessage = null;
                }
            });

            if (linearEditMessage.getVisibility() == View.VISIBLE) {
                imgCloseEditLayout.performClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendMessage(String msg, boolean isFromPostLevel) {
        try {

            // Blank or whitespace-only input queues nothing, but reply, edit and preview state is
            // still cleared below.
            if (!msg.trim().isEmpty()) {
                String title = tvWebtitle.getText().toString();
                String description = tvWebdescription.getText().toString();
                String urlImage = tvWebsubText.getText().toString();
                // An edit reuses the edited message's stanza id instead of a new id, so it refers
                // to the existing message.
                if (editMessage != null) {
                    ChatData chatData = new ChatData(ChatUtils.getCurrentTime(),
                            editMessage.getStanzaId(),
                            msg.trim(),
                            1,
                            SocialChainApp.getMyOriginalJid(),
                            SocialChainApp.getMyOriginalJid(),
                            receiverJid,
                            9,
                            conversationType);
                    chatData.setOldMessage(oldMessage);
                    // The preview fields are read whatever the visibility, but they are attached
                    // only while the preview is shown.
                    if (llWebPreview.getVisibility() == View.VISIBLE) {
                        chatData.setUrlTitle(title);
                        chatData.setUrlDesc(description);
                        chatData.setUrlImage(urlImage);
                        chatData.setUrlWeb(findLinkUrl);
                    }

                    SocialChainApp.getMainJobManager().addJobInBackground(new ChatMessageJob(chatData));
                } else {
                    funSendMessageTextReply(isFromPostLevel, msg, title, description, urlImage);
                }
                funShowToast();
                // This must run before funHandleOldEditweb, which clears oldMessage and hides the
                // preview that this job reads.
                funCallHierarchyMessageJob(msg, title, description, urlImage, isFromPostLevel);

            }

            funHandleOldEditweb();



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void funSendMessageTextReply(boolean isFromPostLevel, String msg, String title, String description, String urlImage) {
        ChatData chatDataMain;
        // The type code is 1 without a quoted message and 6 with one.
        chatDataMain = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(), msg.trim(),
                1,
                SocialChainApp.getMyOriginalJid(),
                SocialChainApp.getMyOriginalJid(), receiverJid,
                (oldMessage == null) ? 1 : 6,
                conversationType);

        chatDataMain.setOldMessage(oldMessage);
        if (llWebPreview.getVisibility() == View.VISIBLE) {
            chatDataMain.setUrlTitle(title);
            chatDataMain.setUrlDesc(description);
            chatDataMain.setUrlImage(urlImage);
            chatDataMain.setUrlWeb(findLinkUrl);

        }
        // On the post-level path nothing is queued here. The prepared message goes to the map
        // screen under 2029, and funCallHierarchyMessageJob also skips this path.
        if (isFromPostLevel) {
            ArrayList<ChatData> chatDataList = new ArrayList<>();
            chatDataList.add(chatDataMain);
            Intent mapIntent = new Intent(this, NewCircleMapActivity.class);
            mapIntent.putExtra("ARGS_SERVER_CIRCLE_ID", "" + conversation.getServerCircleId());
            // The list is passed as a Serializable extra, so ChatData must be serializable when
            // the intent is parcelled.
            mapIntent.putExtra("ARGS_POST_MESSAGE", chatDataList);
            startActivityForResult(mapIntent, 2029);
        } else {
            funCheckSmartMsgAndSendMsg(chatDataMain, msg);
        }
    }

    private void funCheckSmartMsgAndSendMsg(ChatData chatDataMain, String msg)  {
        SocialChainApp.getMainJobManager().addJobInBackground(new ChatMessageJob(chatDataMain));
    }

    private void funShowToast() {
        // Needs a non-null conversation. Any call before it is set fails and is swallowed by the
        // callers' catch blocks.
        ChatUtils.funShowToastForModeration(ConversationActivity.this, conversationType,conversation.getIsModeration(),conversation.getRole());
    }

    private void funCallHierarchyMessageJob(String msg, String title, String description, String
            urlImage, boolean isFromPostLevel) {
        if (conversationType == 2 && !selectedLevel.trim().isEmpty() && !isFromPostLevel) {
            JobManager jobManager = SocialChainApp.getMiscJobManager();
            SendMessageToHierarchyCircleJob groupMsgJob;
            groupMsgJob = new SendMessageToHierarchyCircleJob(conversation.getJid(),
                    1,
                    selectedLevel,
                    oldMessage,
                    llWebPreview.getVisibility() == View.VISIBLE,
                    findLinkUrl,
                    msg, "", title, description, urlImage);
            jobManager.addJobInBackground(groupMsgJob);
            selectedLevel = "";
        }
    }

    private void funHandleOldEditweb() {
        if (oldMessage != null) {
            oldMessage = null;
        }
        // editMessage is cleared only while the edit bar is showing.
        if (linearEditMessage.getVisibility() == View.VISIBLE) {
            editMessage = null;
            imgCloseEditLayout.performClick();
        }
        if (llWebPreview.getVisibility() == View.VISIBLE) {
            llWebPreview.setVisibility(View.GONE);
        }
    }









    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Cancels any in-flight Retrofit call so that its callback does not reach a destroyed
            // screen.
            if (callExecute != null)
                callExecute.cancel();
            if (compositeDisposable!=null && !compositeDisposable.isDisposed())
                compositeDisposable.dispose();

            if (realm != null)
                RealmUtils.closeInstance(realm, uuid, getClass().getName());

            // Checks the conversation object's validity before reading its fields.
            if (DBUtils.checkRealmObjectValid(conversation)&&(conversation.getConversationType() == 2 ||
                    conversation.getConversationType() == 1)) {
                SocialChainApp.getMiscJobManager().addJobInBackground(new DeleteSystemMessageJob(conversation.getJid()));
            }
            SocialChainApp.getInstance().setReceiverId("");
            XmppConnectionListener.removeListeners(this);
            SocialChainApp.removeInternetConnection(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Delete Action*/


    private void openDeleteActionDialog(RealmMessage message) {
        // Computes isDeleteForAllAllow from the selection list as it stands when the dialog opens.
        funCheckDeleteForAll();
        // A null message, as in multi-selection, is passed as an empty stanza id.
        DeleteActionDialog messageActionDialog = DeleteActionDialog.newInstance(realm, (message == null) ? "" : message.getStanzaId(), conversationType,multiSelection,isDeleteForAllAllow);

        messageActionDialog.setOnButtonClickedListener(new DeleteActionDialog.OnButtonClickedListener() {
            @Override
            public void onDeleteForMe() {
                // In single mode this fills the selection lists with the one message before the
                // delete runs.
                funClickDeleteForMeAndAll(message);
                DeleteMessageForMe();
            }

            @Override
            public void onDeleteForEveryOne() {
                funClickDeleteForMeAndAll(message);
                DeleteMessageForAll();
            }
        });
        funToShowDialog(message, messageActionDialog);
    }

    private void funToShowDialog(RealmMessage message, DeleteActionDialog messageActionDialog) {
        // In multi-selection without delete-for-all, no dialog is shown. A local delete runs
        // directly only when message is null or one of the listed conditions holds, and otherwise
        // nothing happens.
        if(multiSelection) {
            if(isDeleteForAllAllow) {
                messageActionDialog.show(Utilities.getSupportFm(), "choose");
            }else {
                if(message==null)
                    DeleteMessageForMe();
                else if (message.getMessageDirection() == 0 ||
                        message.getBubbleType() == 7 ||
                        message.getMessageStatus() == 0 ||
                        conversationType == 3) {
                    DeleteMessageForMe();
                }
            }
        }else {
            messageActionDialog.show(Utilities.getSupportFm(), "choose");
        }
    }

    private void funClickDeleteForMeAndAll(RealmMessage message) {
        // In single mode, message must be non-null. The selection is reset so that deletion works
        // on the same lists as multi-select.
        if(!multiSelection) {
            clearSelection();
            selectedMessageList.add(message);
            selectedMessageIdList.add(message.getStanzaId());
            // Codes 2 and 3 are the ones sendImage and sendVideo use. They are tagged "MEDIA" only
            // when a local file path exists, and getLocalFilePath must be non-null.
            if(message.getBubbleType() == 2 ||
                    message.getBubbleType() == 3 ) {
                if(!message.getLocalFilePath().isEmpty())
                    selectedMessageTextIdList.add("MEDIA");
                else
                    selectedMessageTextIdList.add("OTHER");
            }else {
                selectedMessageTextIdList.add("OTHER");
            }
        }
    }

    private void funCheckDeleteForAll() {
        // The first disqualifying message sets false and stops. An empty list leaves the previous
        // value unchanged, and clearSelection does not reset it.
        for (RealmMessage realmMessage : selectedMessageList) {
            if (realmMessage.getBubbleType() == 7 ||
                    realmMessage.getMessageDirection() == 0 ||
                    realmMessage.getMessageStatus() == 0 ||
                    realmMessage.getMessageStatus() == 6 ||
                    !realmMessage.getBroadcastGroupId().isEmpty() ||
                    conversationType == 3) {
                isDeleteForAllAllow = false;
                break;
            } else {
                isDeleteForAllAllow = true;
            }
        }

    }

    private void clearSelection(){
        multiSelection = false;
        onlyDeleteNoCopy = false;
        selectedMessageList.clear();
        selectedMessageIdList.clear();
        selectedMessageTextIdList.clear();
        tvDeleteCount.setText("0");
        llSelectedCountDelete.setVisibility(View.GONE);
        imgCopyMsg.setVisibility(View.GONE);
        if(conversationAdapter!=null)
            conversationAdapter.updateMultiSelection(multiSelection);
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2005) {
            funCheckPermissionCamera(grantResults, permissions);
        } else if (requestCode == 2014) {
            funCheckPermissionVideo(grantResults, permissions);
        } else if (requestCode == 2015) {
            funCheckPermissionPicker(grantResults, permissions);
        } else if (requestCode == 2016) {
            funCheckPermissionDocs(grantResults, permissions);
        }
       else if (requestCode == 2030) {
            funCheckPermissionAudio(grantResults, permissions, false);
        }
       else if (requestCode == 2031) {
            funCheckPermissionAudio(grantResults, permissions,true);
        }
    }

    private void funCheckPermissionAudio(int[] grantResults, String[] permissions, boolean record) {

        // Only the first result is checked. An empty array, as with a cancelled request, takes the
        // denial path.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // A grant with record false does nothing more here.
            if(record)
                openAudioPicker();
        }
        else {
            ChatUtils.checkPermissionDeny(ConversationActivity.this, permissions, grantResults);
        }
    }

}

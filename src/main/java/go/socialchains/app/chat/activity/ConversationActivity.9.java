package go.socialchains.app.chat.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.chatarea.MessageActionApiCallInterface;
import go.socialchains.app.chat.chatarea.adapters.ConversationAdapter;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.event.AsyncTaskThread;
import go.socialchains.app.chat.jobs.ChatMessageJob;
import go.socialchains.app.chat.jobs.GetMessageApiJob;
import go.socialchains.app.chat.jobs.MediaJob;
import go.socialchains.app.chat.model.ChatData;
import go.socialchains.app.chat.model.MediaFile;
import go.socialchains.app.chat.model.OldMessage;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.server.ConnectionEventListener;
import go.socialchains.app.chat.server.InternetConnection;
import go.socialchains.app.chat.utilschat.AudioRecorder;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.FileUtils;
import go.socialchains.app.helper.Utilities;
import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ConversationActivity extends AppCompatActivity implements ConnectionEventListener,
        InternetConnection, MessageActionApiCallInterface, View.OnClickListener, TextWatcher,
        ConversationAdapter.OnContactButtonClick
{

    Realm realm = null;

    private boolean isHighLight;
    private boolean onlyDeleteNoCopy, isOnlyView, isImageSelection;
    private RecyclerView recyclerView;
    private ConversationAdapter conversationAdapter;
    private final ArrayList<RealmMessage> selectedMessageList = new ArrayList<>();
    private final List<String> selectedMessageIdList = new ArrayList<>();
    private final ArrayList<String> selectedMessageTextIdList = new ArrayList<>();
    private String receiverJid;
    private int conversationType;
    private TextView tvDeleteCount;
    private ImageView imgDownArrow, imgCopyMsg;
    private ImageView imgCloseEditLayout;
    private LinearLayout linearEditMessage;
    private RealmConversation conversation;
    private LinearLayout llInputHideForAudio;
    private AudioRecorder audioRecorder;
    private OldMessage oldMessage;
    private String stanzaId = "";

    private void funMultiSelectionMsg(int posMsg, RealmMessage realmMessage) {
        try {
            if (DBUtils.checkRealmObjectValid(realmMessage)) {
                // Bubble type 8 can never be selected.
                if (realmMessage.getBubbleType() != 8) {
                    funSelectedMessageAddRemove(realmMessage);
                    funAvoidCopyIcon();
                    // The count shown is the number of selected ids, read after the add or remove
                    // above.
                    String noOfCount = "" + selectedMessageIdList.size();
                    tvDeleteCount.setText(noOfCount);
                    conversationAdapter.notifyItemChanged(posMsg);
                    toggleMessageOptions();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void funAvoidCopyIcon() {
        // When onlyDeleteNoCopy is set, the copy icon's visibility is left as it is. Otherwise it
        // is hidden whenever any selected message is media or other.
        if (!onlyDeleteNoCopy) {
            if (selectedMessageTextIdList.contains("OTHER") || selectedMessageTextIdList.contains("MEDIA")) {
                imgCopyMsg.setVisibility(View.GONE);
            } else {
                imgCopyMsg.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Keeps three selection lists in step: selectedMessageIdList and selectedMessageList hold the
     * same messages, and selectedMessageTextIdList holds each message's kind at the same index as
     * its id. The kind list can be shorter than the id list because HighLightMessageTask adds ids
     * without kinds.
     */
    private void funSelectedMessageAddRemove(RealmMessage realmMessage) {
        if (selectedMessageIdList.contains(realmMessage.getStanzaId())) {
            // The index must be read before the id is removed, or the matching kind entry can no
            // longer be found.
            int index = selectedMessageIdList.indexOf(realmMessage.getStanzaId());
            // Guards against a kind list that is shorter than the id list, as happens after the
            // highlight task has added an id.
            if (index < selectedMessageTextIdList.size()) {
                selectedMessageTextIdList.remove(index);
            }
            selectedMessageIdList.remove(realmMessage.getStanzaId());
            selectedMessageList.remove(realmMessage);
        } else {
            selectedMessageIdList.add(realmMessage.getStanzaId());
            selectedMessageList.add(realmMessage);
            // Bubble types 1 and 6 count as copyable text. Types 2 and 3 count as media only when
            // they have a local file. Every other type is marked as other.
            if (realmMessage.getBubbleType() == 1 || realmMessage.getBubbleType() == 6) {
                selectedMessageTextIdList.add("TEXT");
            } else if ((realmMessage.getBubbleType() == 2 || realmMessage.getBubbleType() == 3) && !realmMessage.getLocalFilePath().isEmpty()) {
                selectedMessageTextIdList.add("MEDIA");
            } else {
                selectedMessageTextIdList.add("OTHER");
            }
        }
    }

    private void funDeleteMessage(int deleteType, boolean isDeleteMedia) {
        try {
            if (deleteType == 0) {
                String tempMsgId = "";
                for (int i = 0; i < selectedMessageList.size(); i++) {
                    // A deleteType of 0 deletes locally in one call with the ids joined by commas.
                    // For example, ids a, b and c become "a,b,c". Any other deleteType queues one
                    // ChatMessageJob per message.
                    RealmMessage realmMessage = selectedMessageList.get(i);
                    if (i == 0) {
                        tempMsgId += realmMessage.getStanzaId();
                    } else {
                        tempMsgId += "," + realmMessage.getStanzaId();
                    }
                    funDeleteFilesFromStorage(isDeleteMedia, realmMessage.getBubbleType(), realmMessage.getLocalFilePath());
                }
                funDeleteMultiMsgAndUpdateLastMsg(tempMsgId);
            } else {
                for (int i = 0; i < selectedMessageList.size(); i++) {
                    RealmMessage realmMessage = selectedMessageList.get(i);
                    String currentStanzaId = realmMessage.getStanzaId();
                    funDeleteFilesFromStorage(isDeleteMedia, realmMessage.getBubbleType(), realmMessage.getLocalFilePath());

                    ChatData chatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(), currentStanzaId, 1,
                            SocialChainApp.getMyOriginalJid(),
                            SocialChainApp.getMyOriginalJid(),
                            receiverJid, -2, conversation.getConversationType());

                    SocialChainApp.getMainJobManager().addJobInBackground(new ChatMessageJob(chatData));
                }
            }
            // Runs after either branch, so the selection is always emptied after a delete request
            // unless an exception is thrown first.
            clearSelection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean funCheckIfMediaAlso(boolean isCheckMedia, int bubbleType, String localFilePath) {
        // Files are touched only when asked to, only for bubble types 2 or 3, and only when the
        // stored path is not empty.
        return (isCheckMedia && (bubbleType == 2 || bubbleType == 3) && !localFilePath.isEmpty());
    }

    private void funDeleteFilesFromStorage(boolean isCheckMedia, int bubbleType, String localFilePath) {
        if (funCheckIfMediaAlso(isCheckMedia, bubbleType, localFilePath)) {
            try {
                File f = new File(localFilePath);
                if (f.exists()) {
                    // From API 26, Files.deleteIfExists throws on failure, so the broadcast only
                    // runs after a successful delete. Older APIs check the boolean result instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Files.deleteIfExists(f.toPath());
                        callBroadCast(f);
                    } else {
                        boolean isDeleted = f.delete();
                        if (isDeleted) {
                            callBroadCast(f);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void funDeleteMultiMsgAndUpdateLastMsg(String tempMsgId) {
        // Nothing is deleted while realm is null. After a delete, the last message id is
        // refreshed.
        if (realm != null) {
            MessageApi.deleteMessageLocally(realm, tempMsgId);
            UpdateLastMessageId();
        }
    }

    private void copyMultipleMessage() {
        try {
            List<String> listCopiedMsg = new ArrayList<>();
            for (RealmMessage realmMessage : selectedMessageList) {
                if (DBUtils.checkRealmObjectValid(realmMessage)) {
                    listCopiedMsg.add(realmMessage.getMessage());
                }
            }
            if (!listCopiedMsg.isEmpty()) {
                // List.toString gives "[hi, ok]". Stripping the brackets and turning ", " into a
                // newline yields "hi\nok" on the clipboard.
                String strMsg = listCopiedMsg.toString();
                strMsg = strMsg.replace("[", "");
                strMsg = strMsg.replace("]", "");
                strMsg = strMsg.replace(", ", "\n");
                ClipboardManager clipboard = (ClipboardManager) SocialChainApp.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip;
                clip = ClipData.newPlainText("label", strMsg);
                clipboard.setPrimaryClip(clip);
                // The toast uses the plural string only when more than one message text was
                // collected.
                Toast.makeText(this, listCopiedMsg.size() > 1 ? getResources().getString(R.string.msgsCopied) :
                        getResources().getString(R.string.msgCopied), Toast.LENGTH_SHORT).show();
            }
            clearSelection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so two scroll callbacks cannot both queue a fetch for the same page.
     */
    private synchronized void funCallGetMsgApi() {
        try {
            if (getMeesageIsLoadingFinish()) {
                String oriRoomId = funGetOriRoomId();
                long timeMessageId = funGetFirstMsgTime();
                if (conversation.getConversationType() == 1) {
                    SocialChainApp.getMiscJobManager().addJobInBackground(new GetMessageApiJob(conversation.getJid(), conversation.getConversationType(), oriRoomId, timeMessageId));
                } else {
                    funCallMessageApiIfExist(oriRoomId, timeMessageId);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void funCallMessageApiIfExist(String roomID, long time) {
        // Boolean.TRUE.equals treats a null membership flag as false. View-only conversations
        // still fetch history without membership.
        if (Boolean.TRUE.equals(conversation.getExistInCircle())) {
            SocialChainApp.getMiscJobManager().addJobInBackground(new GetMessageApiJob
                    (conversation.getJid(), conversation.getConversationType(), roomID, time));
        } else if (isOnlyView) {
            SocialChainApp.getMiscJobManager().addJobInBackground(new GetMessageApiJob
                    (conversation.getJid(), conversation.getConversationType(), roomID, time));
        }
    }

    private boolean getMeesageIsLoadingFinish() {
        // A fetch runs only when the last item is visible, the conversation object is still valid,
        // its type is 1 or 2, and older history has not been fully loaded.
        return (isLastVisible() && DBUtils.checkRealmObjectValid(conversation) && (conversation.getConversationType() == 2 ||
                conversation.getConversationType() == 1) && !conversation.isOldMessageLoadingFinished());
    }

    private long funGetFirstMsgTime() {
        // Position 0 holds the oldest loaded message, so its time is where the next older page
        // starts. An empty list starts from the current time.
        return (conversationAdapter.getItemCount() == 0) ? ChatUtils.getCurrentTime() : conversationAdapter.getItem(0).getMessageTime();
    }

    private String funGetOriRoomId() {
        String domainName = "@";
        if (conversation.getConversationType() == 2)
            domainName = "@conference.";

        return conversation.getJid() + domainName + "msg.chatservice.example";
    }

    private void checkForPermissionForRecordAudio(boolean isStop) {
        String[] permissions = {
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        List<String> notGivenPermission = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                notGivenPermission.add(permission);
            }
        }
        // When any permission is missing, only the missing ones are requested with code 2030. The
        // start or stop action is not performed on this call.
        if (!notGivenPermission.isEmpty()) {
            ActivityCompat.requestPermissions(this, notGivenPermission.toArray(new String[notGivenPermission.size()]), 2030);
        } else {
            if (isStop) {
                llInputHideForAudio.setVisibility(View.VISIBLE);
                // The input row is shown again when recording stops and hidden while recording
                // runs.
                audioRecorder.stopRecording(true);
            } else {
                llInputHideForAudio.setVisibility(View.INVISIBLE);
                audioRecorder.startRecording();
            }
        }
    }

    private int funGetTitleVisi(String title) {
        // Only null hides the title. An empty string stays visible.
        return (title != null) ? View.VISIBLE : View.GONE;
    }

    private Uri actualFileUri;

    private class ImageCapturePathTask extends AsyncTaskThread<Void, List<String>> {
        private final Uri uri;
        private final int type;


        private ImageCapturePathTask(Uri uri, int type) {
            this.uri = uri;
            this.type = type;
        }

        @Override
        public void onPreExecute() {
            Utilities.showProgress(ConversationActivity.this);
        }

        /**
         * For type 1 the result is [path, "true" or "false"]. For other types it is [path]. Any
         * exception yields an empty list, which onPostExecute ignores.
         */
        @Override
        public List<String> doInBackground(Void... params) {
            try {
                List<String> listOfData = new ArrayList<>();
                if (type == 1) {
                    String realPath = FileUtils.getRealPathFromURI(ConversationActivity.this, uri);
                    listOfData.add("" + realPath);

                    // files above the attachment size limit are rejected
                    if (realPath != null && !realPath.isEmpty() && new File(realPath).exists()) {
                        // The limit is 100,000,000 bytes. A file of 100,000,001 bytes is rejected.
                        if (new File(realPath).length() > 100000000L) {
                            listOfData.add("false");
                        } else {
                            listOfData.add("true");
                        }
                    } else {
                        listOfData.add("false");
                    }
                } else {
                    // A null path from getRealPathFromURI makes new File throw. The exception is
                    // caught and an empty list is returned.
                    String realPath = "" + new File(FileUtils.getRealPathFromURI(ConversationActivity.this, uri)).getAbsolutePath();
                    listOfData.add(realPath);
                    actualFileUri = null;
                }
                return listOfData;
            } catch (Exception e) {
                e.printStackTrace();
                return new ArrayList<>();
            }
        }

        @Override
        public void onPostExecute(List<String> listOfData) {
            Utilities.dismissProgress();
            if (listOfData.isEmpty()) return;
            String realPath = listOfData.get(0);
            if (type == 1) {
                if (listOfData.get(1).equalsIgnoreCase("false")) {
                    Toast.makeText(ConversationActivity.this, getString(R.string.msg_maxAttachmentSize), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(ConversationActivity.this, VideoCaptionActivity.class);
                    intent.setAction("ACTION_CAPTION");
                    intent.putExtra("ARGS_JID", receiverJid);
                    intent.putExtra("ARGS_MEDIA_FILE", realPath);
                    // Request code 2010 is used for video captions and 2009 for image captions.
                    startActivityForResult(intent, 2010);
                }
            } else {
                if (realPath == null || realPath.isEmpty() || !new File(realPath).exists()) return;
                Intent intent = new Intent(ConversationActivity.this, ImageCaptionActivity.class);
                intent.setAction("ACTION_CAPTION");
                intent.putExtra("ARGS_JID", receiverJid);
                intent.putExtra("ARGS_MEDIA_FILE", realPath);
                startActivityForResult(intent, 2009);
            }
        }
    }

    private class GetOriginalPathTask extends AsyncTaskThread<Void, List<Object>> {
        private Intent data;

        private GetOriginalPathTask(Intent data) {
            this.data = data;
        }

        @Override
        public void onPreExecute() {
            Utilities.showProgress(ConversationActivity.this);
        }

        @Override
        public List<Object> doInBackground(Void... params) {
            List<Object> listOfData = new ArrayList<>();
            ArrayList<Uri> mediaUriList = new ArrayList<>();
            ArrayList<String> mediaPathList = new ArrayList<>();

            mediaUriList.addAll(data.getParcelableArrayListExtra("SELECTED_PHOTOS"));

            //get path of all media
            for (Uri uri : mediaUriList) {
                mediaPathList.add(FileUtils.convertUriToRealPath(ConversationActivity.this, uri));
            }
            // Index 0 holds the URIs and index 1 holds their paths, in the same order.
            // onPostExecute reads them back by these positions.
            listOfData.add(mediaUriList);
            listOfData.add(mediaPathList);
            return listOfData;
        }

        @Override
        public void onPostExecute(List<Object> listOfData) {
            Utilities.dismissProgress();
            ArrayList<Uri> myUri = (ArrayList<Uri>) listOfData.get(0);
            ArrayList<String> myList = (ArrayList<String>) listOfData.get(1);

            if (!myUri.isEmpty()) {
                Intent intent = new Intent(ConversationActivity.this, MediaCaptionActivity.class);
                intent.putExtra("ARGS_IMAGE_PATH_LIST", myUri);
                intent.putExtra("ARGS_IMAGE_STRING_LIST", myList);
                intent.putExtra("ARGS_IS_IMAGE_SELECTION", isImageSelection);
                intent.putExtra("ARGS_JID", receiverJid);
                startActivity(intent);
            }
        }
    }

    private class DocumentPathTask extends AsyncTaskThread<Void, List<String>> {
        private final Uri uri;
        private final boolean isAudio;

        private DocumentPathTask(Uri uri, boolean isAudio) {
            this.uri = uri;
            this.isAudio = isAudio;
        }

        @Override
        public void onPreExecute() {
            Utilities.showProgress(ConversationActivity.this);
        }

        @Override
        public List<String> doInBackground(Void... params) {
            try {
                List<String> listOfData = new ArrayList<>();
                String fileRealPath = AppUtils.getFilePathFromInputStreamUri(ConversationActivity.this, uri);
                listOfData.add("" + fileRealPath);

                File file = new File(fileRealPath);

                // files above the attachment size limit are rejected
                if (file.length() > 100000000L) {
                    listOfData.add("false");
                } else {
                    listOfData.add("true");
                }

                if (isAudio) {
                    listOfData.add(ChatUtils.funGetAudioDuration(ConversationActivity.this, "" + fileRealPath));
                }

                return listOfData;
            } catch (Exception e) {
                e.printStackTrace();
                return new ArrayList<>();
            }
        }

        @Override
        public void onPostExecute(List<String> listOfData) {
            Utilities.dismissProgress();
            if (!listOfData.isEmpty()) {
                if (listOfData.get(1).equalsIgnoreCase("false")) {
                    Toast.makeText(ConversationActivity.this, getString(R.string.msg_maxAttachmentSize), Toast.LENGTH_SHORT).show();
                } else if (isAudio) {
                    // The duration string is parsed as an int, with notNullString supplying "0" as
                    // the fallback.
                    sendAudio(listOfData.get(0), Integer.parseInt(ChatUtils.notNullString(listOfData.get(2), "0")));
                } else {
                    sendDocument(listOfData.get(0));
                }
            }
        }

        private void sendDocument(String fileRealPath) {
            try {
                ChatData chatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(), "", 1,
                        SocialChainApp.getMyOriginalJid(),
                        SocialChainApp.getMyOriginalJid(),
                        receiverJid, 5, conversationType);
                chatData.setOldMessage(oldMessage);

                MediaFile mediaFile = new MediaFile(fileRealPath);
                // The file name is the text after the last '/'. For example, "/a/b/doc.pdf" gives
                // "doc.pdf". A path with no slash is used whole, since -1 + 1 is 0.
                mediaFile.setFileName(fileRealPath.substring(fileRealPath.lastIndexOf("/")+1));
                mediaFile.setFileSize(new File(fileRealPath).length());

                chatData.setMediaFile(mediaFile);
                chatData.setTime(AppUtils.getCurrentTime());
                SocialChainApp.getMediaJobManager().addJobInBackground(new MediaJob(chatData));
                funShowToast();
                // The quoted message is cleared after queuing so the next send does not carry it
                // again.
                if (oldMessage != null) {
                    oldMessage = null;
                }

                if (linearEditMessage.getVisibility() == View.VISIBLE) {
                    // Closes the edit bar through its click handler so that handler's own cleanup
                    // runs.
                    imgCloseEditLayout.performClick();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class HighLightMessageTask extends AsyncTaskThread<Void, Map<String, String>> {

        private String stanzaIdTmp;
        private List<RealmMessage> messageListTmp;

        private HighLightMessageTask(String stanzaId, List<RealmMessage> messageList) {
            this.stanzaIdTmp = stanzaId;
            this.messageListTmp = messageList;
        }

        @Override
        public Map<String, String> doInBackground(Void... params) {
            Map<String, String> resultsList = new HashMap<>();
            if (stanzaIdTmp != null) {
                int pos = funGetHighlightPosition(stanzaIdTmp, messageListTmp);
                if (pos != -1) {
                    resultsList.put("scrollToPosition", "" + pos);
                    // On the first run this only scrolls and sets the flag. Only later runs also
                    // highlight the message.
                    if (isHighLight) {
                        String msgStanzaId = funGetStanzaIdFromPos(pos, messageListTmp);
                        // Reuses the selection list to mark the target message. The delayed
                        // runnable in onPostExecute removes it again.
                        selectedMessageIdList.add(msgStanzaId);
                        resultsList.put("stanzaId", msgStanzaId);
                    } else {
                        isHighLight = true;
                    }
                }
            } else {
                resultsList.put("scrollToZero", "0");
            }
            return resultsList;
        }

        @Override
        public void onPostExecute(Map<String, String> resultList) {
            if (resultList.containsKey("scrollToPosition")) {
                recyclerView.scrollToPosition(Integer.parseInt(resultList.get("scrollToPosition")));
            } else if (resultList.containsKey("scrollToZero")) {
                recyclerView.scrollToPosition(0);
            }

            if (resultList.containsKey("stanzaId")) {
                conversationAdapter.notifyItemChanged(Integer.parseInt(resultList.get("scrollToPosition")));
                // The highlight is cleared after 1000 ms, and the same item is refreshed so it
                // draws unselected again.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    String msgStanzaId = resultList.get("stanzaId");
                    selectedMessageIdList.remove(msgStanzaId);
                    conversationAdapter.notifyItemChanged(Integer.parseInt(resultList.get("scrollToPosition")));
                }, 1000);
            }
        }

        private int funGetHighlightPosition(String stanzaId, List<RealmMessage> messageList) {
            for (int i = 0; i < messageList.size(); i++) {
                // Stanza ids are compared case-insensitively, so "AbC" matches "abc". The first
                // match wins.
                if (stanzaId.toLowerCase(Locale.getDefault()).equals((messageList.get(i).getStanzaId().toLowerCase(Locale.getDefault())))) {
                    return i;
                }
            }
            return -1;
        }

        private String funGetStanzaIdFromPos(int pos, List<RealmMessage> messageList) {
            // Returns "" when pos is past the end of the list.
            return (pos < messageList.size()) ? messageList.get(pos).getStanzaId() : "";
        }
    }

    private class HandleDownArrowTask extends AsyncTaskThread<Void, Integer> {
        private int visiblePos;
        private int listCount;

        private HandleDownArrowTask(int visiblePos, int count) {
            this.visiblePos = visiblePos;
            this.listCount = count;
        }

        @Override
        public Integer doInBackground(Void... params) {
            // The arrow is hidden only when the visible position is the last index. For example,
            // with 20 items, position 19 hides it and 18 shows it.
            return (visiblePos == listCount - 1) ? View.GONE : View.VISIBLE;
        }

        @Override
        public void onPostExecute(Integer resultList) {
            imgDownArrow.setVisibility(resultList);
        }
    }

}

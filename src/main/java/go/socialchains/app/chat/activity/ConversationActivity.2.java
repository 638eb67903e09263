package go.socialchains.app.chat.activity;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import droidninja.filepicker.FilePickerBuilder;
import go.socialchains.app.R;
import go.socialchains.app.chat.chatarea.MessageActionApiCallInterface;
import go.socialchains.app.chat.chatarea.adapters.ConversationAdapter;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.db.rolePermission.RealmRolePermission;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.server.ConnectionEventListener;
import go.socialchains.app.chat.server.InternetConnection;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.PermissionUtils;
import go.socialchains.app.helper.Utilities;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import java.util.ArrayList;
import java.util.List;

public class ConversationActivity extends AppCompatActivity implements ConnectionEventListener,
        InternetConnection, MessageActionApiCallInterface, View.OnClickListener, TextWatcher,
        ConversationAdapter.OnContactButtonClick {
    Realm realm = null;

    private ConversationAdapter conversationAdapter;
    private LinearLayoutManager layoutManager;
    private int offset = -1;

    private RealmConversation conversation;
    private RealmRolePermission rolePermission;
    private RealmResults<RealmMessage> tempMessageList;

    private final RealmChangeListener<RealmConversation> conversationChangeListener;
    private final RealmChangeListener<RealmRolePermission> permissionChangeListener;
    private final RealmChangeListener<RealmResults<RealmMessage>> messageChangeListener;
    private String receiverJid;
    private String lastMessageId = "";

    private EmojiconEditText emojiconEditText;
    private LinearLayout sendLL;
    private boolean shouldUpdateTyping;
    private TextView txtNoMember, chatTo;
    private Button btnJoin;
    private boolean isUserIsExistInCircle;
    private boolean isOnlyView;
    private boolean isFromDiscover;
    private String selectedLevel = "";
    private String stanzaId = "";
    private String jidFromBubble = "";
    private String avtarFromBubble = "";
    private String nameFromBubble = "";
    private String isInAapoonFromBubble = "";
    private RecyclerView recyclerView;
    private int conversationType;
    private CircleImageView imgDM;
    private boolean isShowCircleMap;
    private RelativeLayout rlPinLayout;
    private Uri actualFileUri;

    //get Image/Video details
    private boolean isImageSelection;

    /**
     * Does nothing when the conversation object is no longer valid, and keeps the previous title
     * and avatar.
     */
    private void setConvProfile() {
        if (DBUtils.checkRealmObjectValid(conversation)) {
            chatTo.setText(conversation.getName());
            conversationType = conversation.getConversationType();
            ChatUtils.setProfileInConversation(imgDM, conversation.getAvatar(), conversationType);
        }
    }

    /**
     * Any failure while wiring the listeners is printed and swallowed, so the screen stays open
     * without live updates.
     */
    private void setObserver() {
        try {
            if (realm != null) {
                setObserversMessage();
                if (DBUtils.checkRealmObjectValid(conversation)) {
                    conversation.addChangeListener(conversationChangeListener);
                    funCheckShowCircleMapOrNot();
                    funConversationUpdate();
                    // Role permissions are observed only for type 2 conversations, and only when
                    // the permission object is still valid.
                    if (conversation.getConversationType() == 2 && DBUtils.checkRealmObjectValid(rolePermission)) {
                        rolePermission.addChangeListener(permissionChangeListener);
                        checkIsSendMessage();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void funCheckShowCircleMapOrNot() {
        if (conversation.getConversationType() == 2 && !conversation.getParentID().isEmpty()) {
            RealmConversation realmConv = ConversationApi.getConversationFromServerCircleId(realm,
                    conversation.getParentID());
            if (DBUtils.checkRealmObjectValid(realmConv)) {
                // This can only turn the map off; nothing here sets isShowCircleMap back to true.
                if (realmConv.getRole() <= 10)
                    isShowCircleMap = false;
            }
        }
    }

    /**
     * Messages are fetched from the server only when the local live list is valid and empty.
     * Otherwise the UI is just refreshed from what is stored.
     */
    private void liveMessageListner() {
        if (conversationAdapter != null) {
            messageRefreshListner();
            if (DBUtils.checkRealmResultValid(tempMessageList)) {
                if (tempMessageList.isEmpty()) {
                    funCallGetMsgApi();
                }
            }
        }
    }

    /**
     * The same as liveMessageListner but it never calls the message API. setObserversMessage uses
     * it for the first render.
     */
    private void liveMessageListnerForNotCallMessageApi() {
        if (conversationAdapter != null) {
            messageRefreshListner();
        }
    }

    private void messageRefreshListner() {
        try {
            if (DBUtils.checkRealmResultValid(tempMessageList)) {
                funSetOffset();
                // Highlight, pin and scroll are all skipped on an empty list. Only the offset is
                // touched.
                if (!tempMessageList.isEmpty()) {
                    funSetHandlerHighlight();
                    funSetPinUi();
                    funUpdateScrollAndLastMsgId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void funUpdateScrollAndLastMsgId() {
        // The caller has already checked that the list is not empty, so size() - 1 is a valid
        // index.
        RealmMessage realmMessage = tempMessageList.get(tempMessageList.size() - 1);
        if (realmMessage != null) {
            // This is the adapter position just before the last item. With 10 items it is 8: an
            // incoming message scrolls to position 9 only if the user was already looking at item
            // 8, so someone reading older messages is not pulled down.
            int itemCount = conversationAdapter.getItemCount() - 2;
            if (realmMessage.getMessageDirection() == 0) {
                funScrollIn(itemCount);

            } else {
                funScrollOut(realmMessage.getStanzaId());
            }
            // This runs after funScrollOut has compared against the old value. Moving it earlier
            // would make every outgoing message look already seen and stop the scroll.
            lastMessageId = realmMessage.getStanzaId();
        }
    }

    private void funScrollOut(String stanzaId) {
        // An outgoing message scrolls to the bottom only when the last stanza id has changed. A
        // change listener firing again for the same last message does not scroll again.
        if (!lastMessageId.equals(stanzaId)) {
            recyclerView.smoothScrollToPosition(conversationAdapter.getItemCount() - 1);
        }
    }

    private void funScrollIn(int itemCount) {
        int positioneEnd = layoutManager.findLastVisibleItemPosition();
        if (positioneEnd == itemCount) {
            recyclerView.smoothScrollToPosition(conversationAdapter.getItemCount() - 1);
        }
    }

    private void funSetPinUi() {
        if (DBUtils.checkRealmObjectValid(conversation) && !conversation.getPinMessageId().isEmpty()) {
            setPinMessageLayout(conversation.getPinMessageId());
        } else {
            rlPinLayout.setVisibility(View.GONE);
        }
    }

    private void funSetHandlerHighlight() {
        Handler handler = new Handler();
        // Delayed by 500 ms. The check is repeated inside the callback because the conversation
        // may become invalid or the adapter may change in the meantime.
        handler.postDelayed(() -> {
            if (DBUtils.checkRealmObjectValid(conversation) && !stanzaId.isEmpty() && conversationAdapter != null) {
                // copyFromRealm hands the task detached copies that are not tied to this Realm
                // instance. stanzaId is then cleared, so the highlight runs only once per target
                // message.
                new HighLightMessageTask(stanzaId, realm.copyFromRealm(conversationAdapter.getData())).execute();
                stanzaId = "";
            }
        }, 500);
    }

    /**
     * Sets offset from the live message list; -1 means not set yet.
     */
    private void funSetOffset() {
        // The offset is fixed once, from the first non-empty snapshot of the list. While the list
        // is empty it stays at -1, so a later refresh can still set it.
        if (offset == -1)
            offset = !tempMessageList.isEmpty() ? tempMessageList.size() : -1;
    }

    private void setObserversMessage() {
        try {
            List<String> listCollection = funGetListOfFilter();
            tempMessageList = MessageApi.getLiveMessageList(realm, receiverJid, listCollection);
            // The listener is attached before the first refresh, so later changes to the live
            // results keep the list, pin and scroll in step.
            tempMessageList.addChangeListener(messageChangeListener);
            liveMessageListnerForNotCallMessageApi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkIsSendMessage() {
        try {
            if (isOnlyView) {
                sendLL.setVisibility(View.GONE);
                txtNoMember.setVisibility(View.GONE);
                // A view-only user cannot send. The join button is shown unless the screen was
                // opened from discover.
                btnJoin.setVisibility(!isFromDiscover ? View.VISIBLE : View.GONE);
            } else
                funCheckAllowToSendMsg();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void funCheckAllowToSendMsg() {
        if (DBUtils.checkRealmObjectValid(conversation) && conversation.getConversationType() == 2) {
            // Posting is allowed when the permission level is at least the user's role. A
            // postMessage of -1 fails this for any role of 0 or more and reaches the else branch,
            // where it is shown as a deleted circle.
            if (DBUtils.checkRealmObjectValid(rolePermission) && rolePermission.getPostMessage() >= conversation.getRole()) {
                sendLL.setVisibility(isUserIsExistInCircle ? View.VISIBLE : View.GONE);
                txtNoMember.setVisibility(isUserIsExistInCircle ? View.GONE : View.VISIBLE);
                txtNoMember.setText(isUserIsExistInCircle ? ChatUtils.getHtmlAdminCanPost() :
                        getResources().getString(R.string.txt_no_longer_participate));
            } else {
                sendLL.setVisibility(View.GONE);
                txtNoMember.setVisibility(View.VISIBLE);
                txtNoMember.setText(funCheckIsCircleDeletedOrNot() ?
                        getResources().getString(R.string.deletedCircleMsg) :
                        ChatUtils.getHtmlAdminCanPost());
            }
        }
    }

    private boolean funCheckIsCircleDeletedOrNot() {
        // A postMessage of -1 on a valid permission object is read as a deleted circle.
        return DBUtils.checkRealmObjectValid(rolePermission) && rolePermission.getPostMessage() == -1;
    }

    private void openAudioPicker() {
        String[] blogPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (PermissionUtils.checkPermissions(this, blogPermissions, 2031)) {
            Intent intent = new Intent();
            intent.setType("audio/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 2032);
        }
    }

    private void openAttachDialog() {
        // While the user is blocked, tapping attach tries to unblock instead of opening the
        // options. Any failure is only printed.
        if (isUserBlocked()) {
            try {
                funUnblockUser();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.CustomBottomSheetDialogTheme);
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.dialog_choose_option, null, false);
            dialog.setContentView(view);
            LinearLayout llCamera = view.findViewById(R.id.llCamera);
            LinearLayout llGallery = view.findViewById(R.id.llGallery);
            LinearLayout llVideo = view.findViewById(R.id.llVideo);
            LinearLayout llDocument = view.findViewById(R.id.llDocument);
            LinearLayout llContact = view.findViewById(R.id.llContact);
            LinearLayout llAudio = view.findViewById(R.id.llAudio);

            llVideo.setOnClickListener(v -> {
                dialog.dismiss();
                openVideoSelection();
            });
            llCamera.setOnClickListener(v -> {
                dialog.dismiss();
                chooseDialogImageVideo();
            });
            llAudio.setOnClickListener(v -> {
                dialog.dismiss();
                openAudioPicker();
            });
            llGallery.setOnClickListener(v -> {
                dialog.dismiss();
                openImageSelection();
            });
            llDocument.setOnClickListener(v -> {
                dialog.dismiss();
                chooseDoc();
            });
            llContact.setOnClickListener(v -> {
                dialog.dismiss();
                Intent intent = new Intent(ConversationActivity.this, ContactSelectionActivity.class);
                startActivityForResult(intent, 2022);
            });
            dialog.show();
        }
    }

    private void openImageSelection() {
        // Images and videos share picker request 101 and permission code 2015. This flag is set
        // before the permission check, so it already tells the two apart when the result comes
        // back.
        isImageSelection = true;
        String[] blogPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (PermissionUtils.checkPermissions(this, blogPermissions, 2015)) {
            galleryPicker();
        }
    }

    private void galleryPicker() {
        FilePickerBuilder.getInstance()
                .setMaxCount(30) //optional
                .setActivityTitle(getResources().getString(R.string.select_images))
                .enableVideoPicker(false)
                .enableCameraSupport(false)
                .showGifs(true)
                .showFolderView(true)
                .enableSelectAll(false)
                .enableImagePicker(true)
                .pickPhoto(this, 101);
    }

    private void openVideoSelection() {
        isImageSelection = false;
        String[] blogPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (PermissionUtils.checkPermissions(this, blogPermissions, 2015)) {
            FilePickerBuilder.getInstance()
                    .setMaxCount(30) //optional
                    .setActivityTitle(getResources().getString(R.string.select_videos))
                    .enableVideoPicker(true)
                    .enableCameraSupport(false)
                    .showGifs(false)
                    .showFolderView(true)
                    .enableSelectAll(false)
                    .enableImagePicker(false)
                    .pickPhoto(this, 101);
        }
    }

    private void chooseDialogImageVideo() {
        // The same blocked-user rule as openAttachDialog, applied to the capture choice.
        if (isUserBlocked()) {
            try {
                funUnblockUser();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.CustomBottomSheetDialogTheme);
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.dialog_choose_image_video, null, false);
            dialog.setContentView(view);
            LinearLayout llImage = view.findViewById(R.id.llImage);
            LinearLayout llVideo = view.findViewById(R.id.llVideo);
            ImageView imgClose = view.findViewById(R.id.imgClose);
            imgClose.setOnClickListener(view1 -> dialog.dismiss());
            llImage.setOnClickListener(view1 -> {
                dialog.dismiss();
                checkForPermissionAndOpenCamera();
            });
            llVideo.setOnClickListener(view1 -> {
                dialog.dismiss();
                checkForPermissionAndRecordVideo();
            });
            dialog.show();
        }
    }

    private void checkForPermissionAndOpenCamera() {
        String[] wellComePermissions = new String[]{
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : wellComePermissions) {
            int result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        // Only permissions not yet granted are requested, under 2005 for photos. When all are
        // granted, the camera opens at once.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 2005);
        } else {
            openCamera();
        }
    }

    private void checkForPermissionAndRecordVideo() {
        String[] wellComePermissions = new String[]{
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : wellComePermissions) {
            int result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        // The same as for photos, with RECORD_AUDIO added and request code 2014.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 2014);
        } else {
            openCameraForVideo();
        }
    }

    private void openCameraForVideo() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // With no app able to record video, nothing starts and nothing is shown, so no
            // ActivityNotFoundException is raised.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 2012);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no output file can be made, the camera is not opened and the tap does nothing.
        if (Utilities.getOutputMediaFile(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) != null) {
            // The file Uri is stored here because the camera result does not carry it;
            // funCaptureImageActualFileUti reads it back.
            actualFileUri = Uri.fromFile(Utilities.getOutputMediaFile(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName() + ".helper.AppFileProvider",
                    Utilities.getOutputMediaFile(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, 2011);
        }
    }

    private void chooseDoc() {
        try {
            String[] blogPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (PermissionUtils.checkPermissions(this, blogPermissions, 2016)) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                startActivityForResult(intent, 102);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2011 is kept out of the switch because the camera writes to the EXTRA_OUTPUT
        // file set in openCamera and may return a null data Intent. That result is only checked
        // for RESULT_OK and is read from actualFileUri. Every other request needs both RESULT_OK
        // and non-null data.
        if (requestCode != 2011 && resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 2022:
                    funContactSend(data);
                    break;
                case 101:
                    new GetOriginalPathTask(data).execute();
                    break;

                case 2029:
                    shouldUpdateTyping = false;
                    emojiconEditText.setText("");
                    funHandleOldEditweb();
                    break;

                // 2021 has no body and falls through to 2024, so both reload the circle details.
                case 2021:

                case 2024:
                    getCircleInfoDetails();
                    break;
                case 2019:
                    funUpdateCircleMembers(data);
                    break;
                case 102:
                    funChooseDocFile(data.getData(), data);
                    break;
                case 2008:
                    funAddMemeberApiCall(data);
                    break;

                case 2012:
                    Uri videoUri = data.getData();
                    new ImageCapturePathTask(videoUri, 1).execute();
                    break;

                case 2025:
                    ConversationApi.addContactIntoContactBook(receiverJid);
                    Toast.makeText(this, getResources().getString(R.string.contactAddedIntoBook), Toast.LENGTH_SHORT).show();
                    break;

                case 2026:
                    funAddContactIntoBook();
                    break;

                case 2032:
                    Uri audioUri = data.getData();
                    new DocumentPathTask(audioUri, true).execute();
                    break;

                case 2009:
                    // A missing level becomes "", so selectedLevel is never null when the image is
                    // sent.
                    selectedLevel = data.getStringExtra("ARGS_SELECTED_LEVEL") != null ? data.getStringExtra("ARGS_SELECTED_LEVEL") : "";
                    sendImage(data.getStringExtra("ARGS_MEDIA_FILE"), data.getStringExtra("ARGS_MESSAGE"));
                    break;

                case 2010:
                    selectedLevel = data.getStringExtra("ARGS_SELECTED_LEVEL") != null ? data.getStringExtra("ARGS_SELECTED_LEVEL") : "";
                    sendVideo(data.getStringExtra("ARGS_MEDIA_FILE"), data.getStringExtra("ARGS_MESSAGE"));
                    break;
            }
        } else if (resultCode == RESULT_OK && requestCode == 2011) {
            funCaptureImageActualFileUti();
        }
    }

    private void funCaptureImageActualFileUti() {
        if (actualFileUri != null) {
            Uri uri = Uri.parse(actualFileUri.getEncodedPath());
            new ImageCapturePathTask(uri, 0).execute();
        }
    }

    private void funAddContactIntoBook() {
        // Saves the contact built from the bubble fields (jid, avatar, name and the in-app flag).
        // Nothing happens without an open Realm.
        if (realm != null) {
            ConversationApi.addContactIntoContactBookFromBubble(realm, jidFromBubble, avtarFromBubble, nameFromBubble, isInAapoonFromBubble);
            Toast.makeText(this, getResources().getString(R.string.contactAddedIntoBook), Toast.LENGTH_SHORT).show();
        }
    }

    private void funContactSend(Intent data) {
        if (data.hasExtra("ARGS_SELECTED_CONTACT_JSON_ARRAY")) {
            String shareContactList = data.getStringExtra("ARGS_SELECTED_CONTACT_JSON_ARRAY");
            sendContacts(shareContactList);
        }
    }

    private void funUpdateCircleMembers(Intent data) {
        if (conversation.getConversationType() == 2 && data.hasExtra("ARGS_INTENT")) {
            String INTENT = data.getStringExtra("ARGS_INTENT");
            if (INTENT.equals("UPDATE_CIRCLE_MEMBERS"))
                getCircleInfoDetails();
        }
    }

    private void funAddMemeberApiCall(Intent data) {
        if (conversation.getConversationType() == 2 &&
                data.hasExtra("ARGS_SELECTED_CONTACT_JIDS")) {
            ArrayList<String> userJidList = (ArrayList<String>) data.getSerializableExtra("ARGS_SELECTED_CONTACT_JIDS");
            // A missing, null or empty jid list, or a null realm, skips the API call.
            if (realm != null && userJidList != null && !userJidList.isEmpty()) {
                addMemberApi(userJidList);
            }
        }
    }

}

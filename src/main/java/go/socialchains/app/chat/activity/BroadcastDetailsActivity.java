/*
 * Shows and edits one broadcast conversation, looked up by the "ARGS_JID" extra. A Realm handle
 * opened in onCreate under a per-instance uuid is used for every read and write here, and it is
 * closed in onDestroy with the same key. A change listener on the loaded conversation keeps the
 * name and avatar views in step with the database. The option menu leads to editing or deleting
 * the broadcast, and the profile controls lead to viewing, removing or replacing the avatar. A
 * gallery pick stores the chosen file path as the avatar directly, while a camera shot is captured
 * to a file, compressed by BroadcastProfileUpdateTask, and only then stored.
 */
package go.socialchains.app.chat.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import go.socialchains.app.R;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.event.AsyncTaskThread;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.chat.utilschat.RequestTypeCode;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.FileUtils;
import go.socialchains.app.helper.Utilities;

import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class BroadcastDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView imgOptionMenu, imgProfile, imgEditName;
    private LinearLayout llMediaInfo, llMembers;
    private TextView tvBroadcastName, tvChangeProfilePicture;
    private Toolbar toolbar;
    private String broadcastJid = "";
    private Uri actualFileUri;
    private RealmConversation conversation;


    /**
     * Random per-instance key passed to both RealmUtils.getInstance and RealmUtils.closeInstance,
     * so the close call matches this activity's own handle.
     */
    String uuid = UUID.randomUUID().toString();
    Realm realm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.broadcast_details_activity);
        // Realm must be open before setData, which queries the conversation through it.
        realm = RealmUtils.getInstance(uuid, this.getClass().getName());
        setToolbar();
        getIntentData();
        // Views are looked up before listeners are attached and before setData writes the name and
        // avatar into them.
        initView();
        setOnClickListner();
        setData();
    }

    private void setToolbar() {
        toolbar = findViewById(R.id.toolbarComman);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

    private void getIntentData() {
        broadcastJid = getIntent().getStringExtra("ARGS_JID");
    }

    private void setData() {
        setObserver();
    }

    private void setObserver() {
        if (realm != null) {
            conversation = ConversationApi.getConversation(realm, broadcastJid);
            // A null or invalid result leaves the listener unregistered and the views untouched.
            if (DBUtils.checkRealmObjectValid(conversation)) {
                conversation.addChangeListener(conversationChangeListener);
                tvBroadcastName.setText(conversation.getName());
                ChatUtils.setProfileImageBroadcastNewUI(imgProfile, conversation.getAvatar());
            }
        }
    }

    /**
     * Reads the activity's conversation field instead of the lambda argument; both refer to the
     * object the listener was registered on, so the views show the latest name and avatar after
     * each committed change.
     */
    private RealmChangeListener<RealmConversation> conversationChangeListener = conversation -> {
        if (conversation != null && conversation.isValid()) {
            tvBroadcastName.setText(BroadcastDetailsActivity.this.conversation.getName());
            ChatUtils.setProfileImageBroadcastNewUI(imgProfile, BroadcastDetailsActivity.this.conversation.getAvatar());
        }

    };

    private void setAlertForDeleteBroadcast() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.alert_title_note));
        builder.setMessage(getResources().getString(R.string.alert_delete_broadcast));
        builder.setPositiveButton("Yes", (dialog, which) -> {
            dialog.dismiss();
            // Deletes the broadcast by JID, then closes any open ConversationActivity screens
            // registered with Utilities before leaving this one.
            ConversationApi.deleteCircle(conversation.getJid());
            Utilities.closeAllScreens("ConversationActivity");
            Toast.makeText(BroadcastDetailsActivity.this, getResources().getString(R.string.msg_delete_broadcst), Toast.LENGTH_SHORT).show();
            BroadcastDetailsActivity.this.onBackPressed();
        });
        builder.setNegativeButton("No", null);
        AlertDialog dialog = builder.create();
        dialog.show();
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(ContextCompat.getColor(this, R.color.black));
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(ContextCompat.getColor(this, R.color.black));
    }

    private void openPopupMenu() {
        MenuBuilder menuBuilder = new MenuBuilder(this);
        menuBuilder.add(getResources().getString(R.string.txt_edit_broadcast)).setIcon(R.drawable.ic_edit_brd_circle);
        menuBuilder.add(getResources().getString(R.string.txt_delete_broadcast)).setIcon(R.drawable.ic_delele_brd_circle);
        MenuPopupHelper popupHelper = new MenuPopupHelper(this, menuBuilder, imgOptionMenu);
        popupHelper.setForceShowIcon(true);
        popupHelper.show();
        // Index 1 is the delete item, the second one added; its title is replaced with a red span
        // of the same text.
        MenuItem deleteSpeiceMenuItem = menuBuilder.getItem(1);
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.txt_delete_broadcast));
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, spannableString.length(), 0);
        deleteSpeiceMenuItem.setTitle(spannableString);
        menuBuilder.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(@NonNull MenuBuilder menu, @NonNull MenuItem item) {
                // Items are matched by their title text, so the edit and delete strings must read
                // exactly "Edit Broadcast" and "Delete Broadcast" for a tap to act; the red span
                // does not change the text that toString returns. Any other title returns false.
                switch (item.getTitle().toString()) {
                    case "Edit Broadcast":
                        Intent intentEdit = new Intent(BroadcastDetailsActivity.this, CreateBroadcastActivity.class);
                        intentEdit.putExtra("ARGS_JID", conversation.getJid());
                        startActivity(intentEdit);
                        return true;

                    case "Delete Broadcast":
                       setAlertForDeleteBroadcast();
                        return true;
                }
                return false;
            }

            @Override
            public void onMenuModeChange(@NonNull MenuBuilder menu) {

            }
        });
    }

    private void setOnClickListner() {
        imgOptionMenu.setOnClickListener(this);
        imgProfile.setOnClickListener(this);
        llMediaInfo.setOnClickListener(this);
        llMembers.setOnClickListener(this);
        tvChangeProfilePicture.setOnClickListener(this);
    }

    private void initView() {
        imgOptionMenu = findViewById(R.id.imgOptionMenu);
        imgProfile = findViewById(R.id.imgProfile);
        llMediaInfo = findViewById(R.id.llMediaInfo);
        llMembers = findViewById(R.id.llMembers);
        tvBroadcastName = findViewById(R.id.tvBroadcastName);
        imgEditName = findViewById(R.id.imgEditName);
        tvChangeProfilePicture = findViewById(R.id.tvChangeProfilePicture);
        llMediaInfo.setBackground(ChatUtils.setBackgoundBorder(0, 10, ContextCompat.getColor(this, R.color.bgGrayColor), ContextCompat.getColor(this, R.color.bgGrayColor)));
        llMembers.setBackground(ChatUtils.setBackgoundBorder(0, 10, ContextCompat.getColor(this, R.color.bgGrayColor), ContextCompat.getColor(this, R.color.bgGrayColor)));
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are ignored for both the gallery and the camera paths.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RequestTypeCode.CODE_IMAGE_PICKER:
                    funImagePicker(data);
                    break;
                // Request code 1 is the one startCamera passes to startActivityForResult; the
                // captured image is then compressed by the task before it is saved.
                case 1:
                    if (actualFileUri != null) {
                        new BroadcastProfileUpdateTask().execute();
                    }
                    break;
            }
        }
    }

    private void funImagePicker(Intent data) {
        if (data != null) {
            // The picked URI is resolved to a file path, and the avatar is set only when that path
            // names an existing regular file; this path is stored without compression.
            String imagePath = FileUtils.convertUriToRealPath(BroadcastDetailsActivity.this, data.getData());
            if (!ChatUtils.checkStringIsNullOrEmpty(imagePath)) {
                File file = new File(imagePath);
                if (file.isFile()) {
                    ChatUtils.setProfileImageBannerNewUI(imgProfile, new File(imagePath).getAbsolutePath(), conversation.getConversationType());
                    realm.executeTransaction(realm -> conversation.setAvatar(new File(imagePath).getAbsolutePath()));
                    Toast.makeText(this, getResources().getString(R.string.msgBroadcatProfileUpdate), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RequestTypeCode.PICK_CAMERA) {
            // Only the first grant result is checked, so the camera retry depends on whichever
            // permission came first among those requested.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                ChatUtils.checkPermissionDeny(BroadcastDetailsActivity.this, permissions, grantResults);
            }
        } else if (requestCode == RequestTypeCode.PICK_IMAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                FileUtils.checkForPermissionAndOpenGallery(this );
            } else {
                ChatUtils.checkPermissionDeny(BroadcastDetailsActivity.this, permissions, grantResults);
            }
        }
    }

    private void chooseDialogViewOrEdit() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        String[] itemsName = null;
        // With an avatar stored, the dialog offers view, edit and remove; without one it offers
        // only edit, so an avatar of "" gives a one-item list.
        if (!conversation.getAvatar().isEmpty()) {
            itemsName = new String[]{getResources().getString(R.string.txt_view_profile), getResources().getString(R.string.txt_edit_profile), getResources().getString(R.string.txt_remove_profile)};
        } else {
            itemsName = new String[]{getResources().getString(R.string.txt_edit_profile)};
        }
        String[] finalItemsName = itemsName;
        builder.setItems(itemsName, (dialog, item) -> {

            // As in the popup menu, choices are matched by literal text, so the resource strings
            // must equal "View Profile", "Edit Profile" and "Remove Profile".
            switch (finalItemsName[item]) {
                case "View Profile":
                    if (!conversation.getAvatar().isEmpty()) {
                        Intent viewProfile = new Intent(BroadcastDetailsActivity.this, FullScreenActivity.class);
                        viewProfile.putExtra("ARGS_JID", conversation.getJid());
                        viewProfile.putExtra("ARGS_INTENT", "CIRCLE_PROFILE");
                        viewProfile.putExtra("ARGS_CONVERSATION_TYPE", conversation.getConversationType());
                        viewProfile.putExtra("ARGS_STANZA_ID", "");
                        viewProfile.putExtra("ARGS_MEDIA_FILE", conversation.getAvatar());
                        viewProfile.putExtra("ARGS_NAME", conversation.getName());
                        startActivity(viewProfile);
                    }
                    break;
                case "Edit Profile":
                    openBottomSheetDialog();
                    break;
                case "Remove Profile":
                    // Removing the picture clears the stored avatar to an empty string inside a
                    // transaction, then resets the image view to the empty-avatar state.
                    realm.executeTransaction(realm -> conversation.setAvatar(""));
                    ChatUtils.setProfileImageBroadcastNewUI(imgProfile, "");
                    break;

            }
        });
        builder.create().show();
    }

    private void openBottomSheetDialog() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(BroadcastDetailsActivity.this, R.style.CustomBottomSheetDialogTheme);
        LayoutInflater layoutInflater = (LayoutInflater) BroadcastDetailsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View bottomSheetView = layoutInflater.inflate(R.layout.dialog_choose_image, null, false);
        bottomSheetDialog.setContentView(bottomSheetView);
        LinearLayout llCamera = bottomSheetView.findViewById(R.id.llCamera);
        LinearLayout llImage = bottomSheetView.findViewById(R.id.llImage);
        llCamera.setOnClickListener(v1 -> {
            // Each choice dismisses the sheet before it starts its permission check or picker.
            bottomSheetDialog.dismiss();
            checkForPermissionAndOpenCamera();
        });
        llImage.setOnClickListener(v12 -> {
            bottomSheetDialog.dismiss();
            FileUtils.checkForPermissionAndOpenGallery(this );
        });
        bottomSheetDialog.show();
    }

    private void startCamera() {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // No camera intent is launched when no output file can be obtained.
        if (Utilities.getOutputMediaFile(1) != null) {
            // actualFileUri keeps a file URI for BroadcastProfileUpdateTask to resolve later. The
            // camera app instead receives a FileProvider content URI built from
            // Utilities.getOutputMediaFile(1), because file URIs cannot be handed to other apps on
            // newer Android versions.
            actualFileUri = Uri.fromFile(Utilities.getOutputMediaFile(1));
            i.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(BroadcastDetailsActivity.this, getApplicationContext().getPackageName() + ".helper.AppFileProvider", Utilities.getOutputMediaFile(1)));

            // Grants the receiving camera app read access to the content URI.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(i, 1);
        }

    }

    private void checkForPermissionAndOpenCamera() {
        // Only the permissions not yet granted are requested. For example, with the camera granted
        // but both storage permissions missing, the request lists just the two storage entries;
        // when none are missing, the camera starts at once.
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(BroadcastDetailsActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(permission);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(BroadcastDetailsActivity.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), RequestTypeCode.PICK_CAMERA);
        } else {
            startCamera();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed before the Realm is closed, and only while the object is still
        // valid.
        if (DBUtils.checkRealmObjectValid(conversation)) {
            conversation.removeChangeListener(conversationChangeListener);
        }
        if (realm != null) {
            RealmUtils.closeInstance(realm, uuid, this.getClass().getName());
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id; setOnClickListner registers the option menu, profile
        // image, media row, members row and change-picture text.
        switch (v.getId()) {
            case R.id.imgBack:
                imgEditName.setVisibility(View.GONE);
                break;
            case R.id.imgOptionMenu:
                openPopupMenu();
                break;
            case R.id.imgProfile:
                // Full-screen viewing opens only when an avatar path is stored; the extras mark
                // the request as a circle profile with an empty stanza id.
                if (!conversation.getAvatar().isEmpty()) {
                    Intent intent = new Intent(this, FullScreenActivity.class);
                    intent.putExtra("ARGS_JID", conversation.getJid());
                    intent.putExtra("ARGS_INTENT", "CIRCLE_PROFILE");
                    intent.putExtra("ARGS_CONVERSATION_TYPE", conversation.getConversationType());
                    intent.putExtra("ARGS_STANZA_ID", "");
                    intent.putExtra("ARGS_MEDIA_FILE", conversation.getAvatar());
                    intent.putExtra("ARGS_NAME", conversation.getName());
                    startActivity(intent);
                }
                break;
            case R.id.llMediaInfo:
                Intent intent = new Intent(this, MediaActivity.class);
                // The media and member screens both receive the broadcast JID, but under different
                // extra names.
                intent.putExtra("ARGS_CIRCLE_JID", conversation.getJid());
                startActivity(intent);
                break;
            case R.id.llMembers:
                Intent i = new Intent(this, BroadcastMemberActivity.class);
                i.putExtra("ARGS_JID", conversation.getJid());
                startActivity(i);
                break;
            case R.id.tvChangeProfilePicture:
                chooseDialogViewOrEdit();
                break;
        }
    }


    /**
     * Turns the camera's output file URI into a compressed file path and saves that path as the
     * avatar.
     */
    private class BroadcastProfileUpdateTask extends AsyncTaskThread<Void, String> {

        public BroadcastProfileUpdateTask() {
        }

        @Override
        public String doInBackground(Void... params) {

            String filePath = "";
            try {
                // The encoded path of the stored file URI is parsed again as a URI and resolved to
                // a real path before compression; the compressed copy is named with the current
                // time in milliseconds.
                Uri uri = Uri.parse(actualFileUri.getEncodedPath());
                File file = new File(FileUtils.getRealPathFromURI(BroadcastDetailsActivity.this, uri));
                filePath = FileUtils.getCompressFilePath(file.getAbsolutePath(), "" + System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return filePath;
        }

        @Override
        public void onPostExecute(String filePath) {
            // An empty path, or a Realm that is missing or already closed (as after onDestroy),
            // skips the update, so no transaction runs on a closed instance.
            if (ChatUtils.checkStringIsNullOrEmpty(filePath) || realm == null || realm.isClosed()) return;
            ChatUtils.setProfileImageBannerNewUI(imgProfile, filePath, conversation.getConversationType());
            realm.executeTransaction(realm -> conversation.setAvatar(filePath));
            Toast.makeText(BroadcastDetailsActivity.this, getResources().getString(R.string.msgBroadcatProfileUpdate), Toast.LENGTH_SHORT).show();
        }
    }
}

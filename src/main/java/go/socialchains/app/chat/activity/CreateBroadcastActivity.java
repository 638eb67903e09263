/*
 * Screen that either creates a broadcast conversation or edits the name and avatar of an existing
 * one. It runs in edit mode when an "ARGS_JID" extra names a stored conversation, and in create
 * mode otherwise. In create mode, members come back from AddMemberActivity through Utilities'
 * shared selection array, are deduplicated by jid and are shown by the inner adapter. The avatar
 * comes from the camera, compressed on a background task, or from the gallery. A Realm instance
 * opened in onCreate under a per-activity uuid is used for every read and write and is closed in
 * onDestroy.
 */
package go.socialchains.app.chat.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.GroupMemberApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.event.AsyncTaskThread;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.chat.utilschat.RequestTypeCode;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.FileUtils;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.SecurePrefsManager;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class CreateBroadcastActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView imgProfile;
    private Button btnCreateOrAdd;
    private TextView tvAddMemberScreen, tvMemberCount, tvClickText;
    private EditText etBroadCastName;
    private Toolbar toolbar;
    private RecyclerView rvList;
    private LinearLayout llMemberListView;
    /**
     * Avatar file path that is saved; an empty string means no avatar, and a finished camera
     * capture writes its compressed path here.
     */
    private String broadcastAvtar = "";
    private List<RealmConversation> memberList = new ArrayList<>();
    private RealmConversation conversation;
    private Uri actualFileUri, setURI;
    /**
     * An empty value means create mode; otherwise it is the jid of the broadcast being edited.
     */
    private String brdId = "";
    /**
     * Random key that pairs the Realm open in onCreate with the close in onDestroy.
     */
    String uuid = UUID.randomUUID().toString();
    Realm realm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_broadcast_activity);
        // The Realm must be open before setData reads the conversation.
        realm = RealmUtils.getInstance(uuid, getClass().getName());
        setToolbar();
        // Must run before setData and before any click, because brdId chooses between create mode
        // and edit mode.
        getIntentData();
        initView();
        setOnClickListner();
        setData();
    }

    private void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Switches the screen to edit mode only when the jid resolves to a valid conversation;
     * otherwise the create layout stays, although brdId is no longer empty.
     */
    private void setData() {
        if (!brdId.isEmpty()) {
            conversation = ConversationApi.getConversation(realm, brdId);
            if (DBUtils.checkRealmObjectValid(conversation)) {
                broadcastAvtar = conversation.getAvatar();
                if (!broadcastAvtar.isEmpty()) {
                    ChatUtils.setProfileImageBroadcastNewUI(imgProfile, broadcastAvtar);
                }

                toolbar.setTitle(getResources().getString(R.string.txt_edit_broadcast));
                btnCreateOrAdd.setText(getResources().getString(R.string.txt_update_broadcast));

                etBroadCastName.setText(conversation.getName());
                // Members are fixed once a broadcast exists, so the picker section is hidden while
                // editing.
                llMemberListView.setVisibility(View.GONE);
            }
        }
    }

    private void getIntentData() {
        if (getIntent().hasExtra("ARGS_JID")) {
            brdId = getIntent().getStringExtra("ARGS_JID");
        } else {
            brdId = "";
        }
    }

    private void setOnClickListner() {
        imgProfile.setOnClickListener(this);
        btnCreateOrAdd.setOnClickListener(this);
        tvAddMemberScreen.setOnClickListener(this);
        tvClickText.setOnClickListener(this);
    }

    private void initView() {
        rvList = findViewById(R.id.rvList);
        imgProfile = findViewById(R.id.imgProfile);
        tvAddMemberScreen = findViewById(R.id.tvAddMemberScreen);
        btnCreateOrAdd = findViewById(R.id.btnCreateOrAdd);
        etBroadCastName = findViewById(R.id.etBroadCastName);
        tvMemberCount = findViewById(R.id.tvMemberCount);
        tvClickText = findViewById(R.id.tvClickText);
        llMemberListView = findViewById(R.id.llMemberListView);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        // Gives the name field a transparent fill with a gray border, using the two numeric
        // arguments that ChatUtils takes.
        etBroadCastName.setBackground(ChatUtils.setBackgoundBorder(2, 7,
                ContextCompat.getColor(this, android.R.color.transparent),
                ContextCompat.getColor(this, R.color.cornerGrayColor)));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgProfile:
            case R.id.tvClickText:
                // In create mode there is no stored avatar to remove, so the image chooser opens
                // directly.
                if (brdId.isEmpty()) {
                    chooseDialogImageVideo();
                } else {
                    chooseDialogViewOrEdit();
                }
                break;
            case R.id.btnCreateOrAdd:
                funCreateButtonClick();
                break;
            case R.id.tvAddMemberScreen:
                // Clears the shared selection before the picker opens, because onActivityResult
                // reads that same array back.
                Utilities.clearSelectedMemberArray();

                Intent intent = new Intent(CreateBroadcastActivity.this, AddMemberActivity.class);
                intent.putExtra("ARGS_INTENT", "BROADCAST");
                startActivityForResult(intent, RequestTypeCode.ADD_MEMBER);

                break;
        }
    }

    private void checkForPermissionAndOpenCamera() {
        // Each permission still missing is requested in one batch under PICK_CAMERA; the camera
        // starts at once only when all three are already granted.
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        List<String> reqPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                reqPermissions.add(permission);
            }
        }
        if (!reqPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, reqPermissions.toArray(new String[reqPermissions.size()]), RequestTypeCode.PICK_CAMERA);
        } else {
            startCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case RequestTypeCode.PICK_CAMERA:
                // Only the first grant result decides whether the camera or gallery opens; any
                // other outcome is handed to ChatUtils to handle the denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCamera();
                } else {
                    ChatUtils.checkPermissionDeny(this, permissions, grantResults);
                }
                break;
            case RequestTypeCode.PICK_IMAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FileUtils.checkForPermissionAndOpenGallery(this);
                } else {
                    ChatUtils.checkPermissionDeny(this, permissions, grantResults);
                }
                break;
        }
    }

    /**
     * True only for a non-empty path that points to an existing regular file.
     */
    private boolean funCheckPhotoPath(String photoPath) {
        return !ChatUtils.checkStringIsNullOrEmpty(photoPath) && new File(photoPath).isFile();
    }

    /**
     * Resolves a content URI to a file path and shows it. An unresolved or missing file leaves
     * setURI and the preview unchanged.
     */
    private void funSetUriProfile(Uri uri) {
        String path = FileUtils.convertUriToRealPath(this, uri);
        if (funCheckPhotoPath(path)) {
            setURI = Uri.fromFile(new File(path));
            imgProfile.setImageURI(setURI);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled results of every kind are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RequestTypeCode.ADD_MEMBER:
                    // New picks are merged into memberList, skipping any jid already present. For
                    // example, with 2 members held and 3 picked, of which 1 is a repeat, the count
                    // becomes 4 and the label reads "4 Members Added".
                    List<RealmConversation> memberArray = Utilities.getSelectedMemberArray();
                    for (int i = 0; i < memberArray.size(); i++) {
                        if (!funCheckMemberIsExist(memberArray.get(i).getJid())) {
                            memberList.add(memberArray.get(i));
                        }
                    }
                    tvMemberCount.setText(memberList.size() + " Members Added");
                    // A new adapter is attached on every merge, so the whole list is redrawn from
                    // memberList.
                    BroadcastMemberAdapter adapter = new BroadcastMemberAdapter(CreateBroadcastActivity.this, memberList);
                    rvList.setAdapter(adapter);
                    break;
                case RequestTypeCode.CODE_IMAGE_PICKER:
                    if (intent != null) {
                        funSetUriProfile(intent.getData());
                    }
                    break;
                case RequestTypeCode.REQUEST_CODE_CAPTURE:
                    // The photo was written to the file named in startCamera, so no data comes
                    // back in the intent.
                    funCallBroadcasrProAynk();
                    break;
            }
        }
    }

    /**
     * Linear scan by jid. It returns on the first match and returns false for an empty list.
     */
    private boolean funCheckMemberIsExist(String jid) {
        boolean isExist = false;
        for (int i = 0; i < memberList.size(); i++) {
            if (memberList.get(i).getJid().equals(jid)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    private void funCallBroadcasrProAynk() {
        // Runs only when startCamera prepared an output file.
        if (actualFileUri != null) {
            new BroadcastProfileCaptureTask().execute();
        }
    }

    private class BroadcastProfileCaptureTask extends AsyncTaskThread<Void, String> {
        @Override
        public String doInBackground(Void... voids) {
            try {
                String compressPath = "";

                Uri returnUri = Uri.parse(actualFileUri.getEncodedPath());
                runOnUiThread(() -> imgProfile.setImageURI(returnUri));
                String path = FileUtils.getRealPathFromURI(CreateBroadcastActivity.this, returnUri);
                File file = new File(path);
                compressPath = file.getAbsolutePath();
                // The current time in milliseconds is passed as the name for the compressed copy,
                // so repeated captures get distinct names.
                return FileUtils.getCompressFilePath(compressPath, System.currentTimeMillis() + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any failure yields an empty string, which onPostExecute treats as no change.
            return "";
        }

        @Override
        public void onPostExecute(String newFilePath) {
            if (!ChatUtils.checkStringIsNullOrEmpty(newFilePath)) {
                // Clearing setURI makes the camera result win over an earlier gallery pick when
                // saving.
                broadcastAvtar = newFilePath;
                setURI = null;
            }
        }
    }

    private void startCamera() {
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes through a FileProvider URI whose authority is the package name plus
        // ".helper.AppFileProvider", while actualFileUri keeps the plain file URI for the capture
        // task. Nothing is launched when no output file can be obtained.
        if (Utilities.getOutputMediaFile(1) != null) {
            actualFileUri = Uri.fromFile(Utilities.getOutputMediaFile(1));
            pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getApplicationContext().getPackageName()
                    + ".helper.AppFileProvider", Utilities.getOutputMediaFile(1)));
            pictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(pictureIntent, RequestTypeCode.REQUEST_CODE_CAPTURE);
        }
    }

    /**
     * Bottom sheet with camera and gallery choices. Each choice dismisses the sheet and then goes
     * through its own permission check.
     */
    private void chooseDialogImageVideo() {
        BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this, R.style.CustomBottomSheetDialogTheme);
        View layoutView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_choose_image, null, false);
        mBottomSheetDialog.setContentView(layoutView);

        LinearLayout llCamera = layoutView.findViewById(R.id.llCamera);
        LinearLayout llImage = layoutView.findViewById(R.id.llImage);

        llCamera.setOnClickListener(view -> {
            mBottomSheetDialog.dismiss();
            checkForPermissionAndOpenCamera();
        });
        llImage.setOnClickListener(view -> {
            mBottomSheetDialog.dismiss();
            FileUtils.checkForPermissionAndOpenGallery(this);
        });

        mBottomSheetDialog.show();
    }

    private void chooseDialogViewOrEdit() {
        final String[] values;
        AlertDialog.Builder builder = new AlertDialog.Builder(CreateBroadcastActivity.this);

        // "Remove Profile" is offered only when the stored conversation already has an avatar.
        if (!conversation.getAvatar().isEmpty()) {
            values = new String[]{getResources().getString(R.string.txt_edit_profile), getResources().getString(R.string.txt_remove_profile)};
        } else {
            values = new String[]{getResources().getString(R.string.txt_edit_profile)};
        }

        builder.setItems(values, (dialog, which) -> {
            // The chosen item is matched by its displayed text against these literals, so a branch
            // runs only when the resource string reads exactly that label.
            switch (values[which]) {
                case "Edit Profile":
                    chooseDialogImageVideo();
                    break;
                case "Remove Profile":
                    // Clears all three avatar sources so that saving stores an empty avatar. Only
                    // the preview changes until the update button is pressed.
                    setURI = null;
                    actualFileUri = null;
                    broadcastAvtar = "";
                    imgProfile.setImageResource(R.drawable.ic_empty_circle_brd);
                    break;
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void funCreateButtonClick() {
        if (brdId.isEmpty()) {
            funCreateBrdValidation();
        } else {
            funUpdateBrdValidation();
        }
    }

    private void funCreateBrdValidation() {
        // A name made of spaces only counts as empty because of trim.
        if (etBroadCastName.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.alrtEmptyBroadcastName), Toast.LENGTH_SHORT).show();
        } else {
            if (!memberList.isEmpty()) {
                // The new jid is one more than the value Utilities.getContactUid returns, saved
                // under "CONTACT_UID" and then read back. For example, 41 becomes 42 and the jid
                // is "42".
                int uniqueID = Utilities.getContactUid(this) + 1;
                SecurePrefsManager sessionManager = SecurePrefsManager.Companion.getInstance(this);
                sessionManager.setInt("CONTACT_UID", uniqueID);
                String jid = String.valueOf(sessionManager.getInt("CONTACT_UID"));
                // The database records are written before navigation, because
                // goToConversationScreen finishes this activity.
                createBroadcast(jid, memberList);
                goToConversationScreen(jid);
            } else {
                Utilities.customDialogErrorInfo(this, getResources().getString(R.string.alert_title_note), getResources().getString(R.string.msgOneSelectBroadCast));
            }
        }
    }

    // Update Broadcast
    private void funUpdateBrdValidation() {
        if (etBroadCastName.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.alrtEmptyBroadcastName), Toast.LENGTH_SHORT).show();
        } else {
            // Joins a transaction that is already open on this Realm, because Realm does not allow
            // nested transactions; otherwise one is opened around the update.
            if (realm.isInTransaction()) {
                funUpdateRealmBrd(realm);
            } else {
                // executeTransaction passes the same Realm instance into funUpdateRealmBrd.
                realm.executeTransaction(this::funUpdateRealmBrd);
            }
        }
    }

    private void funUpdateRealmBrd(Realm instance) {
        // setURI is only set when a gallery pick resolved to an existing file. A camera capture
        // leaves its compressed path in broadcastAvtar instead and clears setURI, so the latest
        // choice is stored.
        if (setURI != null) {
            broadcastAvtar = FileUtils.getRealPathFromURI(this, setURI);
        }
        conversation.setName(etBroadCastName.getText().toString().trim());
        // A null avatar is stored as an empty string, which setData and chooseDialogViewOrEdit
        // read as no avatar.
        conversation.setAvatar(ChatUtils.notNullString(broadcastAvtar, ""));
        ConversationApi.insertOrUpdate(instance, conversation);

        Toast.makeText(this, getResources().getString(R.string.msgBroadcatDetailsUpdate), Toast.LENGTH_SHORT).show();
        // Closes the screen only after the write, so the toast and the finish come after the data
        // is saved.
        finish();
    }

    /**
     * A gallery pick overrides broadcastAvtar with its resolved path. The broadcast is stored with
     * the trimmed name and its member count, and the members are stored under the same jid from a
     * copy of the list.
     */
    private void createBroadcast(String jid, List<RealmConversation> memberList) {
        if (setURI != null) {
            broadcastAvtar = FileUtils.getRealPathFromURI(this, setURI);
        }
        ConversationApi.createBroadcast(realm, jid, etBroadCastName.getText().toString().trim(), broadcastAvtar, memberList.size());
        GroupMemberApi.createGroupMembersDetails(realm, jid, new ArrayList<>(memberList));
    }

    private void goToConversationScreen(String jid) {
        Intent intent = new Intent(this, ConversationActivity.class);
        // The conversation screen is opened with AppUtils.getUserName of the jid, flagged as newly
        // created. This activity then finishes, so going back does not return to the form.
        intent.putExtra("ARGS_JID", AppUtils.getUserName(jid));
        intent.putExtra("ARGS_CREATE_CIRCLE", true);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // Returning true marks the up navigation as handled after the back behaviour runs.
        return true;
    }

    @Override
    protected void onDestroy() {
        // Closes the Realm with the same uuid and class name used to open it, before the activity
        // is torn down.
        RealmUtils.closeInstance(realm, uuid, getClass().getName());
        super.onDestroy();
    }

    /**
     * Shows the chosen members by name and avatar. It holds the activity's memberList by
     * reference, so the list must not change without a new adapter or a notify call.
     */
    public class BroadcastMemberAdapter extends RecyclerView.Adapter<BroadcastMemberAdapter.ViewHolder> {

        private final List<RealmConversation> list;
        private final Context context;

        public BroadcastMemberAdapter(Context context1, List<RealmConversation> list1) {
            list = list1;
            context = context1;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_broadcast_member, parent, false);
            return new BroadcastMemberAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            RealmConversation item = list.get(position);
            holder.tvName.setText(item.getName());
            String displayImage = item.getAvatar();
            // A non-empty avatar is loaded circle-cropped with a placeholder; a null or empty
            // avatar shows the default drawable. Glide is bound to the application instance rather
            // than to this activity.
            if (displayImage != null && !displayImage.isEmpty()) {
                Glide.with(SocialChainApp.getInstance()).load(displayImage).placeholder(R.drawable.ic_error_new_dm).apply(RequestOptions.circleCropTransform()).into(holder.imgImage);
            } else {
                Glide.with(SocialChainApp.getInstance()).load(R.drawable.ic_error_new_dm).into(holder.imgImage);
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imgImage;

            TextView tvName;

            ViewHolder(View itemView) {
                super(itemView);
                imgImage = itemView.findViewById(R.id.imgImage);
                tvName = itemView.findViewById(R.id.tvName);
            }
        }
    }

}

/*
 * Drives one screen that creates a circle, creates a sub circle under a parent circle, or edits an
 * existing circle; the two intent extras read at start decide which. Input is split into four
 * collapsible sections: profile, category, privacy with the invite link, and websites. Collapsing
 * a section checks its fields and colors its header as filled or unfilled. On submit, validation
 * runs first. A picked or captured image, if any, is uploaded next, and the returned image string
 * goes either to the create call or to a local Realm update followed by the server update. Rx
 * subscriptions share one CompositeDisposable, and the Realm instance opened in onCreate is closed
 * in onDestroy.
 */
package go.socialchains.app.chat.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.base.RxFunction;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.RolePermissionApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.db.rolePermission.RealmRolePermission;
import go.socialchains.app.chat.event.AsyncTaskThread;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.chat.utilschat.RequestTypeCode;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.ConversationType;
import go.socialchains.app.helper.FileUtils;
import go.socialchains.app.helper.Utilities;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * One onClick handles every view registered in setOnClickListner and dispatches on the view id, so
 * a newly registered view also needs its own case there.
 */
public class NewCircleInOneActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvNameCount, spCircleCategory, tvInviteLinkMsg, tvClickText, tvAddMore, tvDescriptionCount;
    private EditText etWebSite1, etWebSite2, etWebSite3, etLinkName, etCircleName, etAboutCircle;
    private RadioButton rbPublic, rbFully, rbBasic, rbFullyPrivate, rbBasicPrivate, rbPrivate;
    private ImageView imgCopyLink, imgProfile;
    private LinearLayout llVarified, llVarifiedPrivate, llCirclePrivacy, llCircleWebsite, llCircleProfile, llAccessLink, llAccessPrivacy;
    private LinearLayout llCircleCategory, llCircleCategoryView, llCircleProfileView, llCirclePrivacyView, llCircleWebsiteView, llHideLinkView;
    private ImageView imgCirclePrivacyUpDown, imgCirclePrivacy, imgCircleProfile, imgCircleProfileUpDown, imgCircleWebsiteUpDown, imgCircleWebsite;
    private ImageView imgCircleCategoryUpDown, imgCircleCategory;
    private CardView cvHint;
    private RelativeLayout rlCircleCategoryBg;
    private NestedScrollView nsScrollView;
    /**
     * File Uri of the camera output, set just before the camera intent is launched;
     * onActivityResult only starts the capture task when it is non-null.
     */
    private Uri actualFileUri;
    private CompositeDisposable compositeDisposable;
    /**
     * avatar holds the local file path to upload on submit, and an empty value means no upload.
     * oldImageUrl keeps the edited circle's stored avatar so a save without a new image writes it
     * back unchanged.
     */
    private String avatar = "", parentID = "", editCircleJid = "", topicID = "", oldImageUrl = "";
    /**
     * Only used to judge whether the profile section counts as filled, and to record that an image
     * is present.
     */
    private boolean isAvatarExist = false;
    /**
     * True only in edit mode (editCircleJid given). It gates the invite link view, the live
     * link-name check and the link rules in checkValidation.
     */
    private boolean isNoCreate = false;
    private RealmConversation conversation;
    private RealmRolePermission rolePermission;
    /**
     * Rebuilt from the non-empty website fields on each submit, in field order, so a blank middle
     * field leaves no gap.
     */
    private ArrayList<String> websiteArray = new ArrayList<>();
    private Button btnCreate;
    /**
     * Full topic list from the last successful topic request; filter always searches this list and
     * never the filtered one shown.
     */
    private List<Map<String, String>> listTopics = new ArrayList<>();
    private TopicsAdapter topicAdb;
    /**
     * Each character here is rejected when typed into the link name field.
     */
    private String blockCharacterSet = "~#^|$%&*!./";
    /**
     * Uri of a gallery pick, resolved to a file path only at submit by funSetAvatarIfExist; the
     * camera task clears it so that a stale pick cannot replace the captured image.
     */
    private Uri setURI;
    private Toolbar toolbar;
    /**
     * Random key that pairs the RealmUtils.getInstance call in onCreate with closeInstance in
     * onDestroy.
     */
    String uuid = UUID.randomUUID().toString();
    Realm realm = null;

    /**
     * Drops an inserted chunk only when the whole chunk occurs inside blockCharacterSet. Typing
     * "#" gives "" and the character is refused, and typing "a" gives null and it is kept. A
     * pasted "ab" passes because the set does not contain "ab". An empty chunk, as on deletion,
     * returns "", which changes nothing.
     */
    private InputFilter filter = (source, start, end, dest, dstart, dend) -> {
        if (source != null && blockCharacterSet.contains("" + source)) {
            return "";
        }
        return null;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_circle_in_one_activity);
        // Realm is opened before the intent is read and setData runs, because the parent and edit
        // lookups query it.
        realm = RealmUtils.getInstance(uuid, getClass().getName());
        setToolbar();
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

    private void getIntentData() {
        // A missing extra becomes "" rather than null, so every mode check in this class can use
        // isEmpty(). A parent id alone means a new sub circle, ARGS_JID means edit, and neither
        // means a new top-level circle.
        parentID = getIntent().hasExtra("ARGS_CIRCLE_JID") ? getIntent().getStringExtra("ARGS_CIRCLE_JID") : "";
        editCircleJid = getIntent().hasExtra("ARGS_JID") ? getIntent().getStringExtra("ARGS_JID") : "";
    }

    private void initView() {
        tvNameCount = findViewById(R.id.tvNameCount);
        etWebSite1 = findViewById(R.id.etWebSite1);
        etWebSite2 = findViewById(R.id.etWebSite2);
        etWebSite3 = findViewById(R.id.etWebSite3);
        rbPublic = findViewById(R.id.rbPublic);
        rbPrivate = findViewById(R.id.rbPrivate);
        imgCopyLink = findViewById(R.id.imgCopyLink);
        spCircleCategory = findViewById(R.id.spCircleCategory);
        nsScrollView = findViewById(R.id.nsScrollView);
        tvInviteLinkMsg = findViewById(R.id.tvInviteLinkMsg);
        tvClickText = findViewById(R.id.tvClickText);
        etLinkName = findViewById(R.id.etLinkName);
        rbFully = findViewById(R.id.rbFully);
        rbBasic = findViewById(R.id.rbBasic);
        llVarified = findViewById(R.id.llVarified);
        llCircleProfileView = findViewById(R.id.llCircleProfileView);
        llCircleCategoryView = findViewById(R.id.llCircleCategoryView);
        llCirclePrivacyView = findViewById(R.id.llCirclePrivacyView);
        llCircleWebsiteView = findViewById(R.id.llCircleWebsiteView);
        rbBasicPrivate = findViewById(R.id.rbBasicPrivate);
        tvAddMore = findViewById(R.id.tvAddMore);
        rbFullyPrivate = findViewById(R.id.rbFullyPrivate);
        btnCreate = findViewById(R.id.btnCreate);
        llVarifiedPrivate = findViewById(R.id.llVarifiedPrivate);
        rlCircleCategoryBg = findViewById(R.id.rlCircleCategoryBg);
        etCircleName = findViewById(R.id.etCircleName);
        imgProfile = findViewById(R.id.imgProfile);
        etAboutCircle = findViewById(R.id.etAboutCircle);
        tvDescriptionCount = findViewById(R.id.tvDescriptionCount);
        llCirclePrivacy = findViewById(R.id.llCirclePrivacy);
        imgCirclePrivacyUpDown = findViewById(R.id.imgCirclePrivacyUpDown);
        llCircleWebsite = findViewById(R.id.llCircleWebsite);
        llCircleProfile = findViewById(R.id.llCircleProfile);
        imgCircleWebsite = findViewById(R.id.imgCircleWebsite);
        imgCirclePrivacy = findViewById(R.id.imgCirclePrivacy);
        llCircleCategory = findViewById(R.id.llCircleCategory);
        llAccessLink = findViewById(R.id.llAccessLink);
        llAccessPrivacy = findViewById(R.id.llAccessPrivacy);
        imgCircleProfile = findViewById(R.id.imgCircleProfile);
        imgCircleCategory = findViewById(R.id.imgCircleCategory);
        imgCircleCategoryUpDown = findViewById(R.id.imgCircleCategoryUpDown);
        imgCircleWebsiteUpDown = findViewById(R.id.imgCircleWebsiteUpDown);
        imgCircleProfileUpDown = findViewById(R.id.imgCircleProfileUpDown);
        cvHint = findViewById(R.id.cvHint);
        llHideLinkView = findViewById(R.id.llHideLinkView);
        // Only the link name field gets the character filter; the name and description fields
        // accept any text.
        etLinkName.setFilters(new InputFilter[]{filter});

        // All four section headers start in the unfilled color; funSetFillupBgView changes them
        // later.
        llCircleProfile.setBackground(ChatUtils.setBackgoundBorder(0, 5,
                ContextCompat.getColor(this, R.color.circleTypeBackGray),
                ContextCompat.getColor(this, R.color.circleTypeBackGray)));
        llCircleCategory.setBackground(ChatUtils.setBackgoundBorder(0, 5,
                ContextCompat.getColor(this, R.color.circleTypeBackGray),
                ContextCompat.getColor(this, R.color.circleTypeBackGray)));
        llCirclePrivacy.setBackground(ChatUtils.setBackgoundBorder(0, 5,
                ContextCompat.getColor(this, R.color.circleTypeBackGray),
                ContextCompat.getColor(this, R.color.circleTypeBackGray)));
        llCircleWebsite.setBackground(ChatUtils.setBackgoundBorder(0, 5,
                ContextCompat.getColor(this, R.color.circleTypeBackGray),
                ContextCompat.getColor(this, R.color.circleTypeBackGray)));

        // The input boxes get a white fill with a visible border, unlike the borderless section
        // headers above.
        rlCircleCategoryBg.setBackground(ChatUtils.setBackgoundBorder(2, 10,
                ContextCompat.getColor(this, R.color.colorWhite),
                ContextCompat.getColor(this, R.color.editTextBorderColor)));
        etCircleName.setBackground(ChatUtils.setBackgoundBorder(2, 10,
                ContextCompat.getColor(this, R.color.colorWhite),
                ContextCompat.getColor(this, R.color.editTextBorderColor)));
        etAboutCircle.setBackground(ChatUtils.setBackgoundBorder(2, 10,
                ContextCompat.getColor(this, R.color.colorWhite),
                ContextCompat.getColor(this, R.color.editTextBorderColor)));

    }

    private void setOnClickListner() {
        imgProfile.setOnClickListener(this);
        rlCircleCategoryBg.setOnClickListener(this);
        tvAddMore.setOnClickListener(this);
        llCircleProfile.setOnClickListener(this);
        llCircleCategory.setOnClickListener(this);
        llCirclePrivacy.setOnClickListener(this);
        llCircleWebsite.setOnClickListener(this);
        btnCreate.setOnClickListener(this);
        imgCopyLink.setOnClickListener(this);
        tvClickText.setOnClickListener(this);
    }

    private void setData() {
        // Private is checked before the listener is attached, so this default does not fire
        // onCheckedChangeListener. Because of that, funSetPrivacy must set the two option-row
        // visibilities by hand.
        rbPrivate.setChecked(true);
        funCheckParentCircleOrNot();
        // Runs after the parent check, so when both extras are present the edited circle replaces
        // the parent in conversation.
        funCheckEditCircleOrNot();
        isNoCreate = !editCircleJid.isEmpty();
        // The watchers are attached after the edit-mode fields are filled in, so the prefilled
        // text neither updates the counters nor rewrites the link name.
        etAboutCircle.addTextChangedListener(textWatcherDescription);
        etCircleName.addTextChangedListener(textWatcherName);
        rbPrivate.setOnCheckedChangeListener(onCheckedChangeListener);
        rbPublic.setOnCheckedChangeListener(onCheckedChangeListener);
        rbFully.setOnCheckedChangeListener(onCheckedChangeListener);
        rbBasic.setOnCheckedChangeListener(onCheckedChangeListener);
        rbFullyPrivate.setOnCheckedChangeListener(onCheckedChangeListener);
        rbBasicPrivate.setOnCheckedChangeListener(onCheckedChangeListener);
        funVisibilityForInviteLink();
        setRxTextViewSearching();
    }

    private void funVisibilityForInviteLink() {
        // The invite link row is shown only while editing; a new circle gets its link derived from
        // the name instead.
        llHideLinkView.setVisibility(isNoCreate ? View.VISIBLE : View.GONE);
    }

    private void funCheckParentCircleOrNot() {
        // Sub circle mode: conversation becomes the parent circle. The parent's websites and topic
        // prefill the form, and the same object later gets its sub circle count raised after a
        // successful create.
        if (!parentID.isEmpty()) {
            cvHint.setVisibility(View.GONE);
            if (realm != null) {
                conversation = ConversationApi.getConversationFromServerCircleId(realm, parentID);
            }
            funDisplayWebsites();
            funDisplayTopicName();
            toolbar.setTitle("New Sub Circle");
            btnCreate.setText("Create Sub Circle");
        }
    }

    private void funCheckEditCircleOrNot() {
        if (!editCircleJid.isEmpty()) {
            // Edit mode: loads the circle by jid, then its role permissions by server circle id.
            // All the prefill and permission gating below runs only if that Realm object is valid.
            conversation = ConversationApi.getConversation(realm, editCircleJid);
            cvHint.setVisibility(View.GONE);
            if (DBUtils.checkRealmObjectValid(conversation)) {
                rolePermission = RolePermissionApi.getRolePermission(realm, conversation.getServerCircleId());
                toolbar.setTitle("Edit Circle");
                btnCreate.setText("Save Changes");
                etCircleName.setText(conversation.getName());
                etAboutCircle.setText(conversation.getStatus());
                etLinkName.setText(conversation.getCircleInviteLink());
                oldImageUrl = conversation.getAvatar();
                // isAvatarExist is set only for a non-empty stored avatar, so a circle without one
                // still shows its profile section as unfilled.
                if (!oldImageUrl.isEmpty()) {
                    isAvatarExist = true;
                    ChatUtils.setProfileImageBannerNewUI(imgProfile, oldImageUrl, ConversationType.GROUP);
                }
                funDisplayWebsites();
                funDisplayTopicName();
                funSetPrivacy();

                if (DBUtils.checkRealmObjectValid(rolePermission)) {
                    // Each right is granted when the permission's stored level is at least the
                    // user's role value. For example, inviteUserViaLink 2 with role 1 gives 2 >=
                    // 1, so the link is editable and the no-access notice stays hidden.
                    boolean isInviteLinkAllow = rolePermission.getInviteUserViaLink() >= conversation.getRole();
                    etLinkName.setEnabled(isInviteLinkAllow);
                    llAccessLink.setVisibility(isInviteLinkAllow ? View.GONE : View.VISIBLE);
                    boolean isAllowChangeInfo = rolePermission.getChangeCircleInfo() >= conversation.getRole();
                    funPermissionAllowOrNot(isAllowChangeInfo);
                    boolean isChangePrivacyAllow = rolePermission.getCirclePrivacyChange() >= conversation.getRole();
                    funCheckPermissionForPrivacy(isChangePrivacyAllow);

                }

            }
        }
    }

    private void funCheckPermissionForPrivacy(boolean isAllowChangePrivacy) {
        // All six privacy radios are enabled or disabled together, and llAccessPrivacy is shown
        // exactly when the change is not allowed.
        rbPrivate.setEnabled(isAllowChangePrivacy);
        rbPublic.setEnabled(isAllowChangePrivacy);
        rbFullyPrivate.setEnabled(isAllowChangePrivacy);
        rbBasicPrivate.setEnabled(isAllowChangePrivacy);
        rbFully.setEnabled(isAllowChangePrivacy);
        rbBasic.setEnabled(isAllowChangePrivacy);
        llAccessPrivacy.setVisibility(isAllowChangePrivacy ? View.GONE : View.VISIBLE);
    }

    /**
     * Locks or unlocks every circle-info control, both the profile picture triggers and the text
     * and website fields.
     */
    private void funPermissionAllowOrNot(boolean isAllowed) {
        tvClickText.setEnabled(isAllowed);
        imgProfile.setEnabled(isAllowed);
        etCircleName.setEnabled(isAllowed);
        etAboutCircle.setEnabled(isAllowed);
        spCircleCategory.setEnabled(isAllowed);
        etWebSite1.setEnabled(isAllowed);
        etWebSite2.setEnabled(isAllowed);
        etWebSite3.setEnabled(isAllowed);
    }

    private void funSetPrivacy() {
        // Privacy "1" means public and any other value means private; circle type "3" selects the
        // Fully option of that privacy group and anything else selects Basic. This pairs with
        // funGetPrivacy and getTmpCircleType.
        if (conversation.getPrivacy().equals("1")) {
            rbPublic.setChecked(true);
            rbPrivate.setChecked(false);
            if (conversation.getCircleType().equals("3")) {
                rbFully.setChecked(true);
                rbBasic.setChecked(false);
            } else {
                rbFully.setChecked(false);
                rbBasic.setChecked(true);
            }
            llVarifiedPrivate.setVisibility(View.GONE);
            llVarified.setVisibility(View.VISIBLE);
        } else {
            rbPublic.setChecked(false);
            rbPrivate.setChecked(true);
            if (conversation.getCircleType().equals("3")) {
                rbFullyPrivate.setChecked(true);
                rbBasicPrivate.setChecked(false);
            } else {
                rbFullyPrivate.setChecked(false);
                rbBasicPrivate.setChecked(true);
            }
            llVarifiedPrivate.setVisibility(View.VISIBLE);
            llVarified.setVisibility(View.GONE);
        }
        // In edit mode the privacy section always starts marked as filled.
        funSetFillupBgView(llCirclePrivacy, imgCirclePrivacy, true);
    }

    private void funDisplayTopicName() {
        if (DBUtils.checkRealmObjectValid(conversation)) {
            spCircleCategory.setText(conversation.getTopicsName());
            // topicID is what gets sent on create and stored on update, so it must follow whatever
            // category text is shown.
            topicID = conversation.getToicID();
        }
        // Marks the category section filled whether or not a conversation was found.
        funSetFillupBgView(llCircleCategory, imgCircleCategory, true);
    }

    private void funDisplayWebsites() {
        // The stored links are one comma-joined string. "a.com,b.com,c.com" fills all three fields
        // and hides "add more", while "a.com,b.com" fills two and leaves the third field hidden.
        if (DBUtils.checkRealmObjectValid(conversation) && conversation.getWebsiteLink().contains(",")) {
            String[] array = conversation.getWebsiteLink().split(",");
            if (array.length == 3) {
                etWebSite1.setText(array[0]);
                etWebSite2.setText(array[1]);
                etWebSite3.setText(array[2]);
                etWebSite2.setVisibility(View.VISIBLE);
                etWebSite3.setVisibility(View.VISIBLE);
                tvAddMore.setVisibility(View.GONE);
            } else {
                etWebSite1.setText(array[0]);
                etWebSite2.setText(array[1]);
                etWebSite2.setVisibility(View.VISIBLE);
            }
        } else {
            // A value without a comma is a single link, or "" when there is no valid conversation.
            etWebSite1.setText(DBUtils.checkRealmObjectValid(conversation) ? conversation.getWebsiteLink() : "");
        }
        // The website section is marked filled only when a stored link string exists.
        if (DBUtils.checkRealmObjectValid(conversation)
                && !conversation.getWebsiteLink().isEmpty()) {
            funSetFillupBgView(llCircleWebsite, imgCircleWebsite, true);
        }
    }

    // Start Camera Intent
    private void startCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera opens only when an output file can be obtained; otherwise the tap does
        // nothing, and actualFileUri keeps its previous value.
        if (Utilities.getOutputMediaFile(1) != null) {
            actualFileUri = Uri.fromFile(Utilities.getOutputMediaFile(1));

            // The camera writes through a content Uri from FileProvider, while actualFileUri keeps
            // the plain file Uri for reading the result back. The authority string must match the
            // provider declared for this package.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this,
                            getApplicationContext().getPackageName() + ".helper.AppFileProvider",
                            Utilities.getOutputMediaFile(1)));

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, RequestTypeCode.REQUEST_CODE_CAPTURE);
        }
    }

    // Check For Permissions And Open Camera
    private void checkForPermissionAndOpenCamera() {
        // Storage permissions are requested together with the camera because the captured image is
        // written to and read from a file.
        String[] appPermissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        List<String> permissionsToRequest = new ArrayList<>();
        for (String perm : appPermissions) {
            if (ContextCompat.checkSelfPermission(this, perm)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(perm);
            }
        }
        if (!permissionsToRequest.isEmpty()) {
            // Only the missing permissions are requested, and the camera is not opened by this
            // call when any is missing. With all three already granted, it opens at once.
            ActivityCompat.requestPermissions(this, permissionsToRequest.toArray
                    (new String[permissionsToRequest.size()]), RequestTypeCode.PICK_CAMERA);
        } else {
            startCamera();
        }
    }

    /*To display single Profile*/
    private void funProfileClick() {
        // Opens the full-screen viewer for the stored avatar only; a freshly picked but unsaved
        // image cannot be viewed from here.
        if (DBUtils.checkRealmObjectValid(conversation)
                && !conversation.getAvatar().isEmpty()) {
            Intent intent = new Intent(this, FullScreenActivity.class);
            intent.putExtra("ARGS_JID", conversation.getJid());
            intent.putExtra("ARGS_INTENT", "CIRCLE_PROFILE");
            intent.putExtra("ARGS_CONVERSATION_TYPE", conversation.getConversationType());
            intent.putExtra("ARGS_STANZA_ID", "");
            intent.putExtra("ARGS_MEDIA_FILE", conversation.getAvatar());
            intent.putExtra("ARGS_NAME", conversation.getName());
            startActivity(intent);
        }
    }

    /*To manage Edit Profile Photo*/
    private void chooseDialogViewOrEdit() {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        final String[] itemNames;
        // The menu depends on two facts. With an avatar, everyone gets View, and users allowed to
        // change circle info also get Edit and Remove. Without an avatar, only allowed users get
        // Edit. Anyone else gets an empty menu.
        if (DBUtils.checkRealmObjectValid(conversation) && !conversation.getAvatar().isEmpty()) {
            if (DBUtils.checkRealmObjectValid(rolePermission) && DBUtils.checkRealmObjectValid(conversation)
                    && rolePermission.getChangeCircleInfo() >= conversation.getRole())
                itemNames = new String[]{getResources().getString(R.string.txt_view_profile),
                        getResources().getString(R.string.txt_edit_profile), getResources().getString(R.string.txt_remove_profile)};
            else
                itemNames = new String[]{getResources().getString(R.string.txt_view_profile)};
        } else {
            if (DBUtils.checkRealmObjectValid(rolePermission) && DBUtils.checkRealmObjectValid(conversation)
                    && rolePermission.getChangeCircleInfo() >= conversation.getRole())
                itemNames = new String[]{getResources().getString(R.string.txt_edit_profile)};
            else
                itemNames = new String[]{};
        }
        ab.setItems(itemNames, (dialog, which) -> {
            String selectedItem = itemNames[which];
            // Matching uses the displayed text, so the txt_view_profile, txt_remove_profile and
            // txt_edit_profile strings must read exactly as these literals, or the tap does
            // nothing.
            switch (selectedItem) {
                case "View Profile":
                    funProfileClick();
                    break;
                case "Remove Profile":
                    // Remove clears every image source: the upload path, the pending pick, the
                    // camera file and oldImageUrl. The save then skips the upload and
                    // updateConversationTransaction writes "" as the avatar.
                    avatar = "";
                    isAvatarExist = false;
                    oldImageUrl = "";
                    setURI = null;
                    actualFileUri = null;
                    imgProfile.setImageResource(R.drawable.ic_empty_circle_brd);
                    break;
                case "Edit Profile":
                    chooseDialogImageVideo();
                    break;
                default:
                    break;
            }
        });
        AlertDialog AD = ab.create();
        // An empty menu would open a blank dialog, so it is only shown when there is at least one
        // option.
        if (itemNames.length > 0) {
            AD.show();
        }
    }

    // Choose Dialog For Edit Profile
    private void chooseDialogImageVideo() {
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.CustomBottomSheetDialogTheme);
        @SuppressLint("InflateParams") View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_choose_image, null, false);
        dialog.setContentView(view);

        LinearLayout llCamera = view.findViewById(R.id.llCamera);
        LinearLayout llImage = view.findViewById(R.id.llImage);

        llCamera.setOnClickListener(view1 -> {
            // The sheet is dismissed before the permission or picker flow starts, so it does not
            // stay on top of the camera or gallery.
            dialog.dismiss();
            checkForPermissionAndOpenCamera();
        });

        llImage.setOnClickListener(view12 -> {
            dialog.dismiss();
            FileUtils.checkForPermissionAndOpenGallery(this);
        });

        dialog.show();
    }

    // Get Image Picker Data
    private void funGetImagePickerData(Intent data) {
        if (data != null) {
            // The returned Uri is turned into a file path, and the preview is shown only if that
            // path names an existing regular file; otherwise the pick is silently ignored.
            String actualPath = FileUtils.convertUriToRealPath(this, data.getData());
            //Check File Exists Or Not
            if (!ChatUtils.checkStringIsNullOrEmpty(actualPath)) {
                File actualFile = new File(actualPath);

                if (actualFile.isFile()) {
                    isAvatarExist = true;
                    // Only setURI is set here. The path that gets uploaded is resolved from it at
                    // submit time by funSetAvatarIfExist.
                    setURI = Uri.fromFile(new File(actualPath));
                    imgProfile.setImageURI(setURI);
                }
            }

        }
    }

    private void setRxTextViewSearching() {
        Runnable runnable = () -> {
            String name = etLinkName.getText().toString();
            // The availability check runs only in edit mode; when creating, the name watcher
            // writes this field but no server check is made.
            if (isNoCreate) {
                this.getGroupByName(name);
            }
        };
        ChatUtils.setRxTextViewSearching(etLinkName, 500L, runnable);
    }

    /**
     * Case-insensitive substring match on each topic's "name"; searching "spo" keeps "Sports".
     * Empty text restores the full list. An exception, for example before any topic list has
     * loaded and topicAdb is still null, is caught and printed, and the list shown stays as it
     * was.
     */
    private void filter(String text) {
        try {
            List<Map<String, String>> temp = new ArrayList<>();
            for (Map<String, String> l : listTopics) {
                if (l.get("name").toLowerCase().contains(text.toLowerCase())) {
                    temp.add(l);
                }
            }
            //update recyclerview
            topicAdb.updateData(text.isEmpty() ? listTopics : temp);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getGroupByName(String name) {
        // Submit stays disabled until the check answers, whether with success or an error, so
        // validation never reads a stale message.
        btnCreate.setEnabled(false);
        tvInviteLinkMsg.setText(name.isEmpty() ? "" : getResources().getString(R.string.msg_checking_name));
        tvInviteLinkMsg.setTextColor(ContextCompat.getColor(this, R.color.grey));
        if (compositeDisposable == null) compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(RxFunction.circleLinkChangeRX(name.trim())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Map<Integer, JSONObject>>() {
                    @Override
                    public void onNext(@NonNull Map<Integer, JSONObject> map) {
                        // The response map carries one entry: the HTTP-like status as its key and
                        // the JSON body as its value.
                        Integer status = new ArrayList<>(map.keySet()).get(0);
                        JSONObject jsonData = new ArrayList<>(map.values()).get(0);
                        if (status == 200) {
                            tvInviteLinkMsg.setText("");
                        } else {
                            // The server's "data" text is shown in red as the reason the name
                            // cannot be used, but only for a non-blank name.
                            tvInviteLinkMsg.setText(name.trim().isEmpty() ? "" : jsonData.optString("data"));
                            tvInviteLinkMsg.setTextColor(ContextCompat.getColor(NewCircleInOneActivity.this, android.R.color.holo_red_light));
                            // A name equal to the circle's current invite link is not an error, so
                            // the message is cleared again. An empty message is what
                            // checkValidation and funCheckCirclePrivacyData treat as a valid link.
                            if (DBUtils.checkRealmObjectValid(conversation) && name.trim().equals(conversation.getCircleInviteLink())) {
                                tvInviteLinkMsg.setText("");
                            }

                            // When a real error remains, the privacy section is expanded and
                            // marked unfilled so the message is visible.
                            if (!tvInviteLinkMsg.getText().toString().isEmpty()) {
                                llCirclePrivacy.setBackground(ChatUtils.setBackgoundBorder(0, 5,
                                        ContextCompat.getColor(NewCircleInOneActivity.this, R.color.circleTypeBackGray),
                                        ContextCompat.getColor(NewCircleInOneActivity.this, R.color.circleTypeBackGray)));
                                llCirclePrivacyView.setVisibility(View.VISIBLE);
                                imgCirclePrivacy.setImageResource(R.drawable.ic_empty_circle_data);
                                imgCirclePrivacyUpDown.setImageResource(R.drawable.ic_circle_down);
                            }
                        }
                        btnCreate.setEnabled(true);

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ChatUtils.printLog("FileCreateDeleteLog", "");
                        tvInviteLinkMsg.setText("");
                        // On failure the message is cleared and submit re-enabled, so a failed
                        // check does not block saving.
                        btnCreate.setEnabled(true);
                        Utilities.showInternetConnectionErrorDialog(NewCircleInOneActivity.this, e);
                    }

                    @Override
                    public void onComplete() {

                        ChatUtils.printLog("FileCreateDeleteLog", "");
                    }
                }));
    }

    // Custom TextWatcher For Name
    private TextWatcher textWatcherName = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            ChatUtils.printLog("FileCreateDeleteLog", "");
            // This shows the length before the edit; afterTextChanged overwrites it with the new
            // length, so the counter ends up current.
            tvNameCount.setText(s.toString().length() + "/300");

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            ChatUtils.printLog("FileCreateDeleteLog", "");
        }

        public void afterTextChanged(Editable s) {
            //For Link Name
            if (editCircleJid.isEmpty()) {
                // When creating, the link name follows the circle name with outer spaces trimmed
                // and inner spaces turned into dashes, so "My Circle " becomes "My-Circle". In
                // edit mode the link is left alone.
                etLinkName.setText(s.toString().trim().replace(" ", "-"));
            }

            // A leading space wipes the whole field, and setText triggers this watcher again with
            // empty text, which then resets the counter to 0/300.
            if (etCircleName.getText().toString().startsWith(" ")) {
                etCircleName.setText("");
            } else {
                tvNameCount.setText(s.toString().length() + "/300");
            }

        }
    };

    // Custom TextWatcher For Description
    private TextWatcher textWatcherDescription = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            ChatUtils.printLog("FileCreateDeleteLog", "");
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            ChatUtils.printLog("FileCreateDeleteLog", "");
        }

        public void afterTextChanged(Editable s) {

            // Same rule as the name field: text starting with a space is cleared, and the counter
            // is updated only otherwise.
            if (etAboutCircle.getText().toString().startsWith(" ")) {
                etAboutCircle.setText("");
            } else {
                tvDescriptionCount.setText(s.toString().length() + "/300");
            }

        }
    };

    /**
     * The radio buttons are kept exclusive by hand: checking one unchecks its partner in the same
     * pair. Public and private also swap which pair of options is shown.
     */
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (buttonView, isChecked) -> {
        switch (buttonView.getId()) {
            case R.id.rbPublic:
                if (rbPublic.isChecked()) rbPrivate.setChecked(false);
                // Visibility follows isChecked, so the option rows switch on the button being
                // checked and again on the partner being unchecked.
                llVarified.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                llVarifiedPrivate.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                break;
            case R.id.rbPrivate:
                if (rbPrivate.isChecked()) rbPublic.setChecked(false);
                llVarifiedPrivate.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                llVarified.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                break;
            case R.id.rbFully:
                if (rbFully.isChecked()) rbBasic.setChecked(false);
                break;
            case R.id.rbFullyPrivate:
                if (rbFullyPrivate.isChecked()) rbBasicPrivate.setChecked(false);
                break;
            case R.id.rbBasic:
                if (rbBasic.isChecked()) rbFully.setChecked(false);
                break;
            case R.id.rbBasicPrivate:
                if (rbBasicPrivate.isChecked()) rbFullyPrivate.setChecked(false);
                break;
            default:
                break;
        }
    };


    // Show category dialog and load the topics from the server
    private void showCategoryDialog() {
        // Topics are fetched again each time the dialog opens; the progress bar stays visible
        // until the request answers.
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawable(ChatUtils.setBackgoundBorder(0, 20, Color.WHITE, Color.WHITE));
        dialog.setContentView(R.layout.layout_display_category);
        final ProgressBar pbBar = dialog.findViewById(R.id.pbBar);
        EditText etSearch = dialog.findViewById(R.id.etSearch);
        RecyclerView rvList = dialog.findViewById(R.id.rvList);
        // use a linear layout manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        rvList.setLayoutManager(layoutManager);
        getTopicApi(pbBar, rvList, dialog);

        // Each change in the search box re-filters the full topic list with the trimmed text.
        ChatUtils.funSetEditTextWatcher(etSearch, () -> {
            //filter your list from your input
            filter(etSearch.getText().toString().trim());
        });
        dialog.show();
    }

    //Topic Adapter
    public class TopicsAdapter extends RecyclerView.Adapter<TopicsAdapter.ViewHolder> {
        private List<Map<String, String>> list;
        private Context context;
        private Dialog dialog;

        public TopicsAdapter(Context context, Dialog dialog, List<Map<String, String>> myDataset) {
            list = myDataset;
            this.context = context;
            this.dialog = dialog;
        }

        @Override
        public TopicsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.layout_category_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(TopicsAdapter.ViewHolder holder, int position) {
            holder.tvCatName.setText(list.get(position).get("name"));
            // The listener reads the list by the position bound at this time, which matches the
            // list in use until updateData replaces it.
            holder.tvCatName.setOnClickListener(v -> {
                topicID = list.get(position).get("id");
                spCircleCategory.setText(list.get(position).get("name"));
                dialog.dismiss();
            });
            // The currently selected topic is drawn in the theme color, and the rest in black.
            if (topicID.equals(list.get(position).get("id"))) {
                holder.tvCatName.setTextColor(ContextCompat.getColor(context, R.color.newThemeColor));
            } else {
                holder.tvCatName.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
            }
        }


        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Swaps the list reference and redraws everything; filter passes either the full list or a
         * new filtered list.
         */
        public void updateData(List<Map<String, String>> viewModels) {
            list = viewModels;
            notifyDataSetChanged();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvCatName;

            ViewHolder(View v) {
                super(v);
                tvCatName = v.findViewById(R.id.tvCatName);
            }
        }
    }

    // get topic API
    private void getTopicApi(final ProgressBar pbBar, RecyclerView rvList, final Dialog dialog) {
        if (compositeDisposable == null) compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(RxFunction.getTopicRx()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Map<Integer, Object>>() {
                    @Override
                    public void onNext(Map<Integer, Object> map) {
                        pbBar.setVisibility(View.GONE);
                        Set<Integer> reponceCode = map.keySet();
                        // Like the link check, the map has one entry keyed by status. On 200 its
                        // value is the topic list, and otherwise it is a JSON error body.
                        Integer statusCode = new ArrayList<>(reponceCode).get(0);

                        if (statusCode == 200) {
                            Collection<Object> reponceVal = map.values();
                            // Unchecked cast: on success the value must be a List of maps with
                            // "id" and "name" keys, which the adapter and filter both read.
                            listTopics = (List<Map<String, String>>) new ArrayList<>(reponceVal).get(0);
                            topicAdb = new TopicsAdapter(NewCircleInOneActivity.this, dialog, listTopics);
                            rvList.setAdapter(topicAdb);
                        } else {
                            Collection<Object> reponceVal = map.values();
                            JSONObject jsonData = (JSONObject) new ArrayList<>(reponceVal).get(0);
                            // The server's "data" text is shown when present, and a generic
                            // message otherwise.
                            Utilities.customDialogErrorInfo(NewCircleInOneActivity.this,
                                    getResources().getString(R.string.alert_title_note), jsonData.has("data") ? jsonData.optString("data") : getResources().getString(R.string.alert_something_want_wrong));
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ChatUtils.printLog("FileCreateDeleteLog", "");
                        pbBar.setVisibility(View.GONE);
                        Utilities.showInternetConnectionErrorDialog(NewCircleInOneActivity.this, e);
                    }

                    @Override
                    public void onComplete() {
                        ChatUtils.printLog("FileCreateDeleteLog", "");
                    }
                }));
    }

    // Store All url In One Arraylist
    private void funAddIntoArray() {
        // Example: fields "a.com", blank, " c.com " give [a.com, c.com].
        websiteArray = new ArrayList<>();
        if (!etWebSite1.getText().toString().trim().isEmpty())
            websiteArray.add(etWebSite1.getText().toString().trim());
        if (!etWebSite2.getText().toString().trim().isEmpty())
            websiteArray.add(etWebSite2.getText().toString().trim());
        if (!etWebSite3.getText().toString().trim().isEmpty())
            websiteArray.add(etWebSite3.getText().toString().trim());
    }


    /**
     * Only a gallery pick is resolved here. After a camera capture setURI is null and avatar
     * already holds the compressed path.
     */
    private void funSetAvatarIfExist() {
        if (setURI != null) {
            avatar = FileUtils.getRealPathFromURI(this, setURI);
        }
    }

    /**
     * With no image, the create or update runs directly with "". With an image, the upload runs
     * first and its result is passed on; editCircleJid picks create versus update.
     */
    private void funCreateCircleAndUploadProfile() {
        if (avatar.isEmpty()) {
            if (editCircleJid.isEmpty()) createNewCircle(avatar);
            else updateCircleDetails(avatar);
        } else {
            uploadProfile(avatar);
        }
    }

    private void uploadProfile(String avatar) {
        // The progress dialog shown here stays up into the create or update step;
        // funShowProgressOnCreate checks for it so a second one is not opened.
        Utilities.showProgress(this);
        if (compositeDisposable == null) compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(RxFunction.uploadImage(avatar)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(@NonNull String profile_image) {
                        // The string the upload emits becomes the avatar value sent to create or
                        // stored by update.
                        if (editCircleJid.isEmpty()) createNewCircle(profile_image);
                        else updateCircleDetails(profile_image);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Utilities.dismissProgress();
                        Utilities.showInternetConnectionErrorDialog(NewCircleInOneActivity.this, e);
                    }

                    @Override
                    public void onComplete() {
                        ChatUtils.printLog("FileCreateDeleteLog", "");
                    }
                }));
    }

    /**
     * Shows progress only if none is already on screen, for example when coming straight from
     * uploadProfile.
     */
    private void funShowProgressOnCreate() {
        if (Utilities.custDailog != null) {
            if (!Utilities.custDailog.isShowing())
                Utilities.showProgress(this);
        } else {
            Utilities.showProgress(this);
        }
    }

    /**
     * Returns 3 when the Fully option of the active privacy group is checked, and 2 otherwise.
     * Public with Fully gives 3, and private with Basic gives 2.
     */
    private int getTmpCircleType() {
        if (rbPublic.isChecked()) {
            return rbFully.isChecked() ? 3 : 2;
        } else {
            return rbFullyPrivate.isChecked() ? 3 : 2;
        }
    }


    // Create New Circle
    private void createNewCircle(String avatar) {
        // Nothing happens, not even a progress dialog, when the Realm instance could not be
        // opened.
        if (realm != null) {
            funShowProgressOnCreate();
            String name = etCircleName.getText().toString().trim();
            String coverImage = "";
            String description = etAboutCircle.getText().toString().trim();
            int tmpCircleType = getTmpCircleType();
            if (compositeDisposable == null) compositeDisposable = new CompositeDisposable();
            // parentID is "" for a top-level circle, so one call serves both kinds. The link name
            // is not passed here, so the server side is given "" for that position.
            compositeDisposable.add(RxFunction.createNewCircleRX(realm, name, avatar, funGetPrivacy(), "", topicID, "", coverImage, description, parentID, websiteArray, tmpCircleType)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<JSONObject>() {
                        @Override
                        public void onNext(@NonNull JSONObject jsonObject) {
                            // handle success
                            Utilities.dismissProgress();
                            // A "room_id" in the reply marks success; anything else is treated as
                            // an error body.
                            if (jsonObject.has("room_id")) {
                                // Raises the parent circle's sub circle count before the screen
                                // closes. For a top-level circle conversation is null and nothing
                                // changes.
                                funUpdateSubCircleCount();
                                Intent intent = new Intent(NewCircleInOneActivity.this, ConversationActivity.class);
                                intent.putExtra("ARGS_JID", AppUtils.getUserName(jsonObject.optString("room_id")));
                                intent.putExtra("ARGS_CREATE_CIRCLE", true);
                                startActivity(intent);
                                // The earlier screens of the create flow are closed by name, so
                                // back from the new conversation does not return into them.
                                Utilities.closeAllScreens("CircleTopicsActivity");
                                Utilities.closeAllScreens("CreateCircleNameAndDesActivity");
                                Utilities.closeAllScreens("CircleDetailsActivity");
                                finish();
                            } else {
                                String msg = funGetResponseMsg(jsonObject);
                                Utilities.customDialogErrorInfo(NewCircleInOneActivity.this, "Note", "" + msg);
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // handle error
                            Utilities.dismissProgress();
                            Utilities.showInternetConnectionErrorDialog(NewCircleInOneActivity.this, e);
                        }

                        @Override
                        public void onComplete() {
                            ChatUtils.printLog("FileCreateDeleteLog", "");
                        }
                    }));
        }
    }


    /**
     * Public maps to "1", and anything else to "2", matching the values read by funSetPrivacy.
     */
    private String funGetPrivacy() {
        return rbPublic.isChecked() ? "1" : "2";
    }

    // Update Circle Details API
    private void updateCircleDetails(String avatar) {
        // The local Realm row is rewritten before the server call, so the stored conversation
        // already shows the new values while the request is in flight and stays so if it fails.
        funUpdateCircleConversationLocal(avatar);
        funShowProgressOnCreate();
        if (compositeDisposable == null) compositeDisposable = new CompositeDisposable();
        // Only the jid is passed, with "" when there is no valid conversation.
        compositeDisposable.add(RxFunction.updateCircleDetailsRX(realm, DBUtils.checkRealmObjectValid(conversation) ? conversation.getJid() : "", "")
                .subscribeWith(new DisposableObserver<JSONObject>() {
                    @Override
                    public void onNext(@NonNull JSONObject jsonObject) {
                        Utilities.dismissProgress();
                        funUpdateDetailsResponse(jsonObject);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Utilities.dismissProgress();
                        Utilities.showInternetConnectionErrorDialog(NewCircleInOneActivity.this, e);
                    }

                    @Override
                    public void onComplete() {
                        Utilities.dismissProgress();

                    }
                }));
    }

    private void checkValidation() {
        // Checks stop at the first failure and show one toast. The order is name, then the link
        // (edit mode only), then category, then websites.
        if (etCircleName.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, R.string.msg_empty_circle_name, Toast.LENGTH_SHORT).show();
        } else if (isNoCreate && (etLinkName.getText().toString().trim().isEmpty() || !tvInviteLinkMsg.getText().toString().trim().isEmpty())) {
            Toast.makeText(this, getResources().getString(R.string.msg_empty_link_name), Toast.LENGTH_SHORT).show();
        } else if (spCircleCategory.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Please Select Category", Toast.LENGTH_SHORT).show();
        } else if (ChatUtils.funCheckWebSiteValidation(this, etWebSite1, etWebSite2, etWebSite3)) {
            funAddIntoArray();
            funSetAvatarIfExist();
            // Clearing focus and hiding the keyboard happen before the network work starts.
            etLinkName.clearFocus();
            ChatUtils.hideSoftKeyboard(this);
            funCreateCircleAndUploadProfile();
        }
    }

    /**
     * New circles go straight to the camera/gallery sheet, while edit mode first offers view, edit
     * or remove according to permissions.
     */
    private void openProfileChooseDialog() {
        ChatUtils.hideSoftKeyboard(this);
        if (editCircleJid.isEmpty()) {
            chooseDialogImageVideo();
        } else {
            chooseDialogViewOrEdit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the previous image choice stays in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RequestTypeCode.REQUEST_CODE_CAPTURE:
                    if (actualFileUri != null) new CircleProfileCaptureTask().execute();
                    break;
                case RequestTypeCode.CODE_IMAGE_PICKER:
                    funGetImagePickerData(data);
                    break;
            }
        }

    }

    /**
     * Bodies with "status_code" carry their text in "message", and all others in "data".
     * {"status_code":400,"message":"x"} gives "x".
     */
    private String funGetResponseMsg(JSONObject jsonData) {
        return jsonData.optString(jsonData.has("status_code") ? "message" : "data");
    }

    /**
     * Reads the captured photo back, previews it on the UI thread, then compresses it off the UI
     * thread. The compressed path becomes the avatar to upload.
     */
    @SuppressLint("StaticFieldLeak")
    private class CircleProfileCaptureTask extends AsyncTaskThread<Void, String> {

        @Override
        public String doInBackground(Void... params) {
            try {
                // Only the path part of the file Uri is kept and re-parsed into a Uri for the
                // preview and for path resolution.
                Uri setURI = Uri.parse(actualFileUri.getEncodedPath());
                runOnUiThread(() -> {
                    isAvatarExist = true;
                    imgProfile.setImageURI(setURI);
                });
                String actualPath = FileUtils.getRealPathFromURI(NewCircleInOneActivity.this, setURI);
                File actualFile = new File(actualPath);
                // The current time in milliseconds is passed as the name for the compressed copy.
                return FileUtils.getCompressFilePath(actualFile.getAbsolutePath(), System.currentTimeMillis() + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any failure yields "", which later means no upload, although the preview may already
            // show the image.
            return "";
        }

        @Override
        public void onPostExecute(String compressPath) {
            // Clearing setURI stops an earlier gallery pick from replacing this capture when
            // funSetAvatarIfExist runs at submit.
            avatar = compressPath;
            setURI = null;
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing drops every pending request, so no callback touches this screen's views after
        // it is destroyed.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        if (realm != null) {
            // Closed with the same uuid and class name used to open it in onCreate.
            RealmUtils.closeInstance(realm, uuid, getClass().getName());
        }
    }

    private void funUpdateSubCircleCount() {
        // Posted to the UI thread, the thread this Realm instance belongs to. The increment joins
        // a running transaction if one is open, and otherwise starts its own.
        runOnUiThread(() -> {
            if (realm != null) {
                if (realm.isInTransaction())
                    funUpdateConversationCircleCount(realm);
                else
                    realm.executeTransaction(this::funUpdateConversationCircleCount);
            }
        });
    }

    private void funUpdateConversationCircleCount(Realm realm) {
        if (DBUtils.checkRealmObjectValid(conversation)) {
            // Adds one to the parent's direct sub circle count.
            conversation.setSubCircleCount(conversation.getSubCircleCount() + 1);
            // The root circle is found through the parent's genesis id and its total count is
            // raised, but only when that row exists and getExistInCircle is TRUE; a null value
            // counts as false.
            RealmConversation realmConversation = ConversationApi.getConversationFromServerCircleId(realm, "" + conversation.getGenesisId());
            if (DBUtils.checkRealmObjectValid(realmConversation) && Boolean.TRUE.equals(realmConversation.getExistInCircle())) {
                realmConversation.setTotalSubCircleCount(realmConversation.getTotalSubCircleCount() + 1);
            }
        }
    }

    /**
     * A null reply does nothing. "room_id" means saved, so a toast is shown and the screen closes;
     * otherwise the error text is shown and the user stays on the form.
     */
    private void funUpdateDetailsResponse(JSONObject jsonObject) {
        if (jsonObject != null) {
            if (jsonObject.has("room_id")) {
                Toast.makeText(this, getResources().getString(R.string.txtCircleUpdateMsg), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                String msg = funGetResponseMsg(jsonObject);
                Utilities.customDialogErrorInfo(this, getResources().getString(R.string.alert_title_note), "" + msg);
            }
        }
    }

    /**
     * The same pattern as funUpdateSubCircleCount: it joins an open transaction or wraps the write
     * in its own.
     */
    private void funUpdateCircleConversationLocal(String avatar) {
        if (realm.isInTransaction())
            updateConversationTransaction(avatar);
        else realm.executeTransaction(r -> updateConversationTransaction(avatar));
    }

    private void updateConversationTransaction(String image) {
        // An empty image keeps oldImageUrl, so a save without a new picture keeps the old avatar
        // unless Remove Profile cleared it.
        conversation.setAvatar(image.isEmpty() ? oldImageUrl : image);
        conversation.setName(etCircleName.getText().toString());
        conversation.setStatus(etAboutCircle.getText().toString());
        conversation.setTopicsName(spCircleCategory.getText().toString());
        conversation.setToicID(topicID);
        conversation.setCircleInviteLink(etLinkName.getText().toString().trim());
        // ArrayList.toString gives "[a.com, b.com]", and the replacements turn it into
        // "a.com,b.com", the form funDisplayWebsites splits on commas.
        conversation.setWebsiteLink(websiteArray.toString().replace("[", "").replace("]", "").replace(", ", ","));
        conversation.setPrivacy(funGetPrivacy());
        conversation.setCircleType(getTmpCircleType() + "");
    }

    //Check And Fillup view
    private void funCheckCircleWebsiteData() {
        // Any one non-empty field marks the section filled; collapsing always hides the fields and
        // points the arrow right.
        if (etWebSite1.getText().toString().trim().isEmpty() && etWebSite2.getText().toString().trim().isEmpty()
                && etWebSite3.getText().toString().trim().isEmpty()) {
            funSetFillupBgView(llCircleWebsite, imgCircleWebsite, false);
        } else {
            funSetFillupBgView(llCircleWebsite, imgCircleWebsite, true);
        }
        llCircleWebsiteView.setVisibility(View.GONE);
        imgCircleWebsiteUpDown.setImageResource(R.drawable.ic_circle_right);
    }

    private void funCheckCirclePrivacyData() {

        // Filled needs a non-empty link and no error text from the availability check.
        if (etLinkName.getText().toString().trim().isEmpty() || !tvInviteLinkMsg.getText().toString().trim().isEmpty()) {
            funSetFillupBgView(llCirclePrivacy, imgCirclePrivacy, false);
        } else {
            funSetFillupBgView(llCirclePrivacy, imgCirclePrivacy, true);
        }


        llCirclePrivacyView.setVisibility(View.GONE);
        imgCirclePrivacyUpDown.setImageResource(R.drawable.ic_circle_right);
    }

    private void funCheckCircleCategoryData() {
        if (!spCircleCategory.getText().toString().trim().isEmpty()) {
            funSetFillupBgView(llCircleCategory, imgCircleCategory, true);
        } else {
            funSetFillupBgView(llCircleCategory, imgCircleCategory, false);
        }

        llCircleCategoryView.setVisibility(View.GONE);
        imgCircleCategoryUpDown.setImageResource(R.drawable.ic_circle_right);
    }

    private void funCheckCircleProfileData() {
        // The profile section counts as filled only with an image, a name and a description all
        // present.
        if (!isAvatarExist || etCircleName.getText().toString().trim().isEmpty() || etAboutCircle.getText().toString().trim().isEmpty()) {
            funSetFillupBgView(llCircleProfile, imgCircleProfile, false);
        } else {
            funSetFillupBgView(llCircleProfile, imgCircleProfile, true);
        }

        llCircleProfileView.setVisibility(View.GONE);
        imgCircleProfileUpDown.setImageResource(R.drawable.ic_circle_right);
    }

    /**
     * Filled sections get the fill color and a filled marker, and others revert to gray with an
     * empty marker.
     */
    private void funSetFillupBgView(LinearLayout llSection, ImageView imgCheck, boolean isFill) {
        if (isFill) {
            llSection.setBackground(ChatUtils.setBackgoundBorder(0, 5,
                    ContextCompat.getColor(this, R.color.circleFillGreenColor),
                    ContextCompat.getColor(this, R.color.circleFillGreenColor)));
            imgCheck.setImageResource(R.drawable.ic_fill_circle_data);
        } else {
            llSection.setBackground(ChatUtils.setBackgoundBorder(0, 5,
                    ContextCompat.getColor(this, R.color.circleTypeBackGray),
                    ContextCompat.getColor(this, R.color.circleTypeBackGray)));
            imgCheck.setImageResource(R.drawable.ic_empty_circle_data);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlCircleCategoryBg:
                showCategoryDialog();
                break;
            case R.id.tvAddMore:
                // The first tap reveals the second field and the next tap reveals the third and
                // hides the button, so at most three websites can be entered.
                if (etWebSite2.getVisibility() == View.GONE) {
                    etWebSite2.setVisibility(View.VISIBLE);
                } else {
                    etWebSite3.setVisibility(View.VISIBLE);
                    tvAddMore.setVisibility(View.GONE);
                }
                break;
            case R.id.btnCreate:
                checkValidation();
                break;
            case R.id.imgProfile:
            case R.id.tvClickText:
                openProfileChooseDialog();
                break;
            case R.id.imgCopyLink:
                // The copied text is the deep link prefix followed by the trimmed link name
                // currently typed, even if it has not been saved yet.
                String strText = getResources().getString(R.string.circle_deep_link) + etLinkName.getText().toString().trim();
                ClipboardManager clipboard = (ClipboardManager) SocialChainApp.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", strText);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(this, getResources().getString(R.string.circle_link_copied), Toast.LENGTH_SHORT).show();
                break;
            case R.id.llCircleCategory:
                // Each section header toggles its panel. Collapsing reruns that section's
                // completeness check. Expanding always resets the header to unfilled until it is
                // collapsed again.
                if (llCircleCategoryView.getVisibility() == View.VISIBLE) {
                    funCheckCircleCategoryData();
                } else {
                    llCircleCategory.setBackground(ChatUtils.setBackgoundBorder(0, 5,
                            ContextCompat.getColor(this, R.color.circleTypeBackGray),
                            ContextCompat.getColor(this, R.color.circleTypeBackGray)));
                    llCircleCategoryView.setVisibility(View.VISIBLE);
                    imgCircleCategory.setImageResource(R.drawable.ic_empty_circle_data);
                    imgCircleCategoryUpDown.setImageResource(R.drawable.ic_circle_down);
                }
                break;
            case R.id.llCircleProfile:
                if (llCircleProfileView.getVisibility() == View.VISIBLE) {
                    funCheckCircleProfileData();
                } else {
                    llCircleProfile.setBackground(ChatUtils.setBackgoundBorder(0, 5,
                            ContextCompat.getColor(this, R.color.circleTypeBackGray),
                            ContextCompat.getColor(this, R.color.circleTypeBackGray)));
                    imgCircleProfile.setImageResource(R.drawable.ic_empty_circle_data);
                    llCircleProfileView.setVisibility(View.VISIBLE);
                    imgCircleProfileUpDown.setImageResource(R.drawable.ic_circle_down);
                }

                break;
            case R.id.llCirclePrivacy:
                if (llCirclePrivacyView.getVisibility() == View.VISIBLE) {
                    funCheckCirclePrivacyData();
                } else {
                    llCirclePrivacy.setBackground(ChatUtils.setBackgoundBorder(0, 5,
                            ContextCompat.getColor(this, R.color.circleTypeBackGray),
                            ContextCompat.getColor(this, R.color.circleTypeBackGray)));

                    llCirclePrivacyView.setVisibility(View.VISIBLE);
                    imgCirclePrivacy.setImageResource(R.drawable.ic_empty_circle_data);
                    imgCirclePrivacyUpDown.setImageResource(R.drawable.ic_circle_down);
                }

                break;
            case R.id.llCircleWebsite:
                if (llCircleWebsiteView.getVisibility() == View.VISIBLE) {
                    funCheckCircleWebsiteData();
                } else {
                    llCircleWebsite.setBackground(ChatUtils.setBackgoundBorder(0, 5,
                            ContextCompat.getColor(this, R.color.circleTypeBackGray),
                            ContextCompat.getColor(this, R.color.circleTypeBackGray)));
                    llCircleWebsiteView.setVisibility(View.VISIBLE);
                    imgCircleWebsite.setImageResource(R.drawable.ic_empty_circle_data);
                    imgCircleWebsiteUpDown.setImageResource(R.drawable.ic_circle_down);

                    // scroll to bottom
                    nsScrollView.post(() -> {
                        nsScrollView.fullScroll(View.FOCUS_DOWN);
                    });

                }
                break;
            default:
                break;
        }
    }
}

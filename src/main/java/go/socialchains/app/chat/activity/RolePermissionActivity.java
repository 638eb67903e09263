/*
 * Lets the user view and edit the role permissions stored for one chat circle. onCreate opens a
 * Realm instance, binds the views, reads the circle JID from the intent and loads the conversation
 * and its RealmRolePermission. setData turns each stored numeric code into a radio-button index or
 * spinner position, and the value getters turn the controls back into codes. Save and Reset both
 * build a new permission object from the controls and send it through
 * RxFunction.updateCirclePermissionRx. A change listener on the conversation closes the screen
 * once it becomes invalid, and onDestroy disposes the request and closes the Realm instance.
 */
package go.socialchains.app.chat.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import go.socialchains.app.R;
import go.socialchains.app.chat.base.RxFunction;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.RolePermissionApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.db.rolePermission.RealmRolePermission;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.SecurePrefsManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class RolePermissionActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    /**
     * Replaced in getIntentData by the ARGS_JID extra, which is null when the intent does not
     * carry it.
     */
    private String circleJid = "";
    private RadioGroup rgChangeCircleInfo, rgCirclePrivacy, rgAddRemoveAdmin, rgAddRemoveModerator, rgAddRemoveMember, rgSubCircle;
    private Button btnReset, btnSave;
    private Context context = this;
    private RealmRolePermission rolePermission;
    private RealmConversation conversation;
    private CompositeDisposable compositeDisposable;
    private RelativeLayout rlCircleInviteLink, rlPinNewMsg, rlPostMessage;

    /**
     * Key used both to open the Realm instance in onCreate and to close it in onDestroy, so the
     * two calls refer to the same instance.
     */
    String uuid = UUID.randomUUID().toString();
    Realm realm = null;
    private Spinner spCircleInviteLink, spPinNewMsg, spPostMessage;

    /**
     * Spinner positions 0 to 3 map to the codes 10, 20, 30 and 40 in both the progress and value
     * methods, so the order of these labels must match that mapping.
     */
    String[] spItemList = new String[]{"None", "Admin", "Moderator", "All Members"};

    /**
     * The call order matters: the Realm instance, views and circleJid must all exist before
     * setData reads the database and fills the controls.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.role_permission_activity);
        realm = RealmUtils.getInstance(uuid, getClass().getName());
        setToolbar();
        initView();
        getIntentData();
        setOnClickListner();
        setData();
    }

    private void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void setOnClickListner() {
        btnReset.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    private void getIntentData() {
        circleJid = getIntent().getStringExtra("ARGS_JID");
    }

    private void setData() {

        // rolePermission stays null when the conversation is not a valid Realm object, which
        // triggers the exit below.
        conversation = ConversationApi.getConversation(realm, circleJid);
        if (DBUtils.checkRealmObjectValid(conversation)) {
            conversation.addChangeListener(conversationChangeListener);
            rolePermission = RolePermissionApi.getRolePermission(realm, conversation.getServerCircleId());
        }
        // Without the circle or its stored permissions there is nothing to show or edit.
        if (rolePermission == null) {
            ChatUtils.exitActivity(this);
            return;
        }

        // Basic profiles get the verification prompt instead of the first sub-circle option
        if (SecurePrefsManager.Companion.getInstance(this).getString("user_profile").equals("basic")) {
            ((RadioButton) rgSubCircle.getChildAt(0)).setOnClickListener(view -> {
                ((RadioButton) rgSubCircle.getChildAt(0)).setChecked(false);
                ((RadioButton) rgSubCircle.getChildAt(1)).setChecked(true);
                Utilities.setAlertForVerifyMe(RolePermissionActivity.this);
            });
        }

        // One adapter is shared by all three spinners because they offer the same four choices.
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, spItemList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spCircleInviteLink.setAdapter(arrayAdapter);
        spPinNewMsg.setAdapter(arrayAdapter);
        spPostMessage.setAdapter(arrayAdapter);

        // Each spinner starts at the position derived from its stored code, for example a
        // pin-messages code of 30 selects position 2, "Moderator".
        spCircleInviteLink.setSelection(getCircleInviteLinkProgress());
        spPinNewMsg.setSelection(getPinNewMsgProgress());
        spPostMessage.setSelection(getPostMsgProgress());

        ((RadioButton) rgChangeCircleInfo.getChildAt(rolePermission.getChangeCircleInfo() == 20 ? 1 : 0)).setChecked(true);
        ((RadioButton) rgCirclePrivacy.getChildAt(rolePermission.getCirclePrivacyChange() == 20 ? 1 : 0)).setChecked(true);

        ((RadioButton) rgAddRemoveAdmin.getChildAt(rolePermission.getAddDeleteAdmins() == 20 ? 1 : 0)).setChecked(true);
        ((RadioButton) rgAddRemoveModerator.getChildAt(rolePermission.getAddDeleteModerators() == 20 ? 1 : 0)).setChecked(true);
        ((RadioButton) rgAddRemoveMember.getChildAt(getAddRemoveMemProgress())).setChecked(true);
        ((RadioButton) rgSubCircle.getChildAt(rolePermission.getCreateSubCircle() == 20 ? 1 : 0)).setChecked(true);
    }

    /**
     * Maps 40 to 3, 30 to 2 and 20 to 1, and any other code, including 10, to 0.
     */
    private int getPostMsgProgress() {
        if (rolePermission.getPostMessage() == 40) {
            return 3;
        } else if (rolePermission.getPostMessage() == 30) {
            return 2;
        } else if (rolePermission.getPostMessage() == 20) {
            return 1;
        } else {
            return 0;
        }
    }

    private int getPinNewMsgProgress() {
        if (rolePermission.getPinMessages() == 40) {
            return 3;
        } else if (rolePermission.getPinMessages() == 30) {
            return 2;
        } else if (rolePermission.getPinMessages() == 20) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * The member group has three options: 20 selects index 1, 30 selects index 2, and any other
     * code selects index 0.
     */
    private int getAddRemoveMemProgress() {
        if (rolePermission.getAddDeleteMember() == 20) {
            return 1;
        } else if (rolePermission.getAddDeleteMember() == 30) {
            return 2;
        } else {
            return 0;
        }
    }

    private int getCircleInviteLinkProgress() {
        if (rolePermission.getInviteUserViaLink() == 40) {
            return 3;
        } else if (rolePermission.getInviteUserViaLink() == 30) {
            return 2;
        } else if (rolePermission.getInviteUserViaLink() == 20) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Must run before setOnClickListner and setData, which use the views bound here.
     */
    private void initView() {
        rgAddRemoveModerator = findViewById(R.id.rgAddRemoveModerator);
        rgChangeCircleInfo = findViewById(R.id.rgChangeCircleInfo);
        rgCirclePrivacy = findViewById(R.id.rgCirclePrivacy);
        rgAddRemoveAdmin = findViewById(R.id.rgAddRemoveAdmin);
        btnReset = findViewById(R.id.btnReset);
        btnSave = findViewById(R.id.btnSave);
        rgAddRemoveMember = findViewById(R.id.rgAddRemoveMember);
        rgSubCircle = findViewById(R.id.rgSubCircle);
        rlCircleInviteLink = findViewById(R.id.rlCircleInviteLink);
        rlPinNewMsg = findViewById(R.id.rlPinNewMsg);
        rlPostMessage = findViewById(R.id.rlPostMessage);
        spCircleInviteLink = findViewById(R.id.spCircleInviteLink);
        spPinNewMsg = findViewById(R.id.spPinNewMsg);
        spPostMessage = findViewById(R.id.spPostMessage);

        // The buttons pass the same color for both color arguments, while the three spinner panels
        // pass transparent with colorE.
        btnReset.setBackground(ChatUtils.setBackgoundBorder(0, 15, ContextCompat.getColor(RolePermissionActivity.this, R.color.resetBtnBgColor),
                ContextCompat.getColor(this, R.color.resetBtnBgColor)));
        btnSave.setBackground(ChatUtils.setBackgoundBorder(0, 15, ContextCompat.getColor(RolePermissionActivity.this, R.color.newThemeColor),
                ContextCompat.getColor(this, R.color.newThemeColor)));
        rlCircleInviteLink.setBackground(ChatUtils.setBackgoundBorder(3, 10, ContextCompat.getColor(RolePermissionActivity.this, android.R.color.transparent),
                ContextCompat.getColor(this, R.color.colorE)));
        rlPinNewMsg.setBackground(ChatUtils.setBackgoundBorder(3, 10, ContextCompat.getColor(RolePermissionActivity.this, android.R.color.transparent),
                ContextCompat.getColor(this, R.color.colorE)));
        rlPostMessage.setBackground(ChatUtils.setBackgoundBorder(3, 10, ContextCompat.getColor(RolePermissionActivity.this, android.R.color.transparent),
                ContextCompat.getColor(this, R.color.colorE)));

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Holds only the subscription from the most recent save or reset, because
        // updateCirclePermission creates a new container on each call.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        // Closed with the same uuid and class name that were passed to RealmUtils.getInstance in
        // onCreate.
        if (null != realm) {
            RealmUtils.closeInstance(realm, uuid, getClass().getName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnReset:
                resetPermissions();
                break;
            case R.id.btnSave:
                // Type 1 marks a save, which closes the screen on success; reset passes type 0.
                updateCirclePermission(1);
                break;
        }
    }

    /**
     * Sets fixed defaults and sends them at once: change info 20, invite link 10, privacy 10,
     * admins 10, members 20, moderators 10, sub-circle 10, pin 30 and post 40.
     */
    private void resetPermissions() {
        ((RadioButton) rgChangeCircleInfo.getChildAt(1)).setChecked(true);
        spCircleInviteLink.setSelection(0);
        ((RadioButton) rgCirclePrivacy.getChildAt(0)).setChecked(true);

        ((RadioButton) rgAddRemoveAdmin.getChildAt(0)).setChecked(true);
        ((RadioButton) rgAddRemoveMember.getChildAt(1)).setChecked(true);
        ((RadioButton) rgAddRemoveModerator.getChildAt(0)).setChecked(true);
        ((RadioButton) rgSubCircle.getChildAt(0)).setChecked(true);

        spPinNewMsg.setSelection(2);
        spPostMessage.setSelection(3);
        updateCirclePermission(0);

    }

    /**
     * Inverse of getCircleInviteLinkProgress: position 3 gives 40, 2 gives 30, 1 gives 20, and 0
     * gives 10. A stored code outside 20 to 40 is shown at position 0 and is therefore saved back
     * as 10.
     */
    private int getCircleInviteLinkValue() {
        int valuePos = spCircleInviteLink.getSelectedItemPosition();
        if (valuePos == 3) {
            return 40;
        } else if (valuePos == 2) {
            return 30;
        } else if (valuePos == 1) {
            return 20;
        } else {
            return 10;
        }
    }

    /**
     * The checked child's index decides the code: 0 gives 10, 1 gives 20, and any other index
     * gives 30.
     */
    private int getAddRemoveMemberValue() {
        if (rgAddRemoveMember.indexOfChild(findViewById(rgAddRemoveMember.getCheckedRadioButtonId())) == 0) {
            return 10;
        } else if (rgAddRemoveMember.indexOfChild(findViewById(rgAddRemoveMember.getCheckedRadioButtonId())) == 1) {
            return 20;
        } else {
            return 30;
        }
    }

    /**
     * Same position-to-code mapping as the invite-link spinner.
     */
    private int getPinNewMsgValue() {
        int valuePos = spPinNewMsg.getSelectedItemPosition();
        if (valuePos == 3) {
            return 40;
        } else if (valuePos == 2) {
            return 30;
        } else if (valuePos == 1) {
            return 20;
        } else {
            return 10;
        }
    }

    /**
     * Same mapping again; the reset default of position 3 produces 40.
     */
    private int getPostMsgValue() {
        int valuePos = spPostMessage.getSelectedItemPosition();
        if (valuePos == 3) {
            return 40;
        } else if (valuePos == 2) {
            return 30;
        } else if (valuePos == 1) {
            return 20;
        } else {
            return 10;
        }
    }

    /**
     * Reads every control into a fresh RealmRolePermission that is not yet managed by Realm, then
     * sends it. Type 0 (reset) keeps the screen open on success, and any other type closes it.
     */
    private void updateCirclePermission(int type) {
        Utilities.showProgress(RolePermissionActivity.this);
        RealmRolePermission rolePermission = new RealmRolePermission();
        // Index 0 of each two-option group is sent as 10, and any other index as 20, which mirrors
        // the == 20 test in setData.
        rolePermission.setChangeCircleInfo(rgChangeCircleInfo.indexOfChild(findViewById(rgChangeCircleInfo.getCheckedRadioButtonId())) == 0 ? 10 : 20);
        rolePermission.setInviteUserViaLink(getCircleInviteLinkValue());
        rolePermission.setCirclePrivacyChange(rgCirclePrivacy.indexOfChild(findViewById(rgCirclePrivacy.getCheckedRadioButtonId())) == 0 ? 10 : 20);
        rolePermission.setAddDeleteMember(getAddRemoveMemberValue());
        rolePermission.setAddDeleteAdmins(rgAddRemoveAdmin.indexOfChild(findViewById(rgAddRemoveAdmin.getCheckedRadioButtonId())) == 0 ? 10 : 20);
        rolePermission.setAddDeleteModerators(rgAddRemoveModerator.indexOfChild(findViewById(rgAddRemoveModerator.getCheckedRadioButtonId())) == 0 ? 10 : 20);
        rolePermission.setCreateSubCircle(rgSubCircle.indexOfChild(findViewById(rgSubCircle.getCheckedRadioButtonId())) == 0 ? 10 : 20);
        rolePermission.setPinMessages(getPinNewMsgValue());
        rolePermission.setPostMessage(getPostMsgValue());

        // Overwrites the field, so onDestroy can dispose only this latest request.
        compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(RxFunction.updateCirclePermissionRx(realm, conversation, rolePermission)
                .subscribeWith(new DisposableObserver<Map<Integer, Object>>() {
                    @Override
                    public void onNext(Map<Integer, Object> response) {
                        Utilities.dismissProgress();
                        // The status code is the first key of the response map, and only 200 is
                        // treated as success. Any other status just hides the progress dialog,
                        // with no message shown.
                        int status = new ArrayList<>(response.keySet()).get(0);
                        if (status == 200) {
                            if (type == 0) {
                                Toast.makeText(context, "Permissions are Reset Successfully", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "Permissions are Updated Successfully", Toast.LENGTH_SHORT).show();
                                // After a successful save the screen closes, which also closes its
                                // Realm instance through onDestroy.
                                onBackPressed();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures only hide the progress dialog; the controls keep the user's
                        // choices so they can try again.
                        Utilities.dismissProgress();
                    }

                    @Override
                    public void onComplete() {
                        ChatUtils.printLog("FileCreateDeleteLog", "");
                    }
                }));

    }

    /**
     * Registered in setData; closes the screen once the conversation is deleted or its Realm
     * object becomes invalid, so nothing is saved against a missing circle.
     */
    private final RealmChangeListener<RealmConversation> conversationChangeListener = conversation -> {
        if (conversation == null || !conversation.isValid()) {
            ChatUtils.exitActivity(RolePermissionActivity.this);
        }
    };
}

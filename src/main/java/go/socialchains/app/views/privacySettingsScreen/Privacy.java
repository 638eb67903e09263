/*
 * Shows and edits the user's privacy visibility choices and the contact-sync toggle. Cached
 * settings are read from PreferenceManager under "Privacy_Settings" and replayed onto groups of
 * SwitchButtons. Each user tap edits that same PrivacySettingsResponse in place and hands it to
 * PrivacySettingsPresenter, which answers through onSuccess, onFailure and the progress callbacks.
 * Sibling switches are changed with their listener detached, so the shared onCheckedChanged
 * handler is not re-entered for them. The Id field carries which switch to turn back on when a
 * group would be left empty. Contact sync ties the READ_CONTACTS permission, both preference
 * stores and the sync adapter together.
 */
package go.socialchains.app.views.privacySettingsScreen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.gdacciaro.iOSDialog.iOSDialogBuilder;
import com.suke.widget.SwitchButton;

import go.socialchains.app.R;
import go.socialchains.app.account.SocialChainsAccount;
import go.socialchains.app.account.SyncAdapter;
import go.socialchains.app.chat.activity.GetAlertActivity;
import go.socialchains.app.chat.server.NetworkManager;
import go.socialchains.app.contacts.ContactsObserver;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.privacySettings.PrivacySettingsResponse;
import go.socialchains.app.presenter.PrivacySettingsPresenter;
import go.socialchains.app.views.closeAccountScreen.CloseAccount;
import go.socialchains.app.views.dialogue.bottomSheet.DialogUtils;
import go.socialchains.app.views.inviteFriendsScreen.InviteFriends;

/**
 * The activity is its own click listener, switch listener and presenter view, so every button,
 * every switch and every presenter callback on this screen lands in the methods below.
 */
public class Privacy extends AppCompatActivity implements View.OnClickListener, SwitchButton.OnCheckedChangeListener,PrivacySettingsView {

    /**
     * Feed visibility has only three options and no noShare or socialChains switch; its codes are
     * 0 for public, 1 for myConnection and 2 for friendsOfMyConnection.
     */
    private SwitchButton myConnection_feeds_btn,friendsOfMyConnection_feeds_btn,public_feeds_btn;
    /**
     * Each row below is one setting's option group; updateUI and onCheckedChanged use the codes
     * public 0, myConnection 1, noShare 2, friendsOfMyConnection 3 and socialChains 4 for these
     * groups.
     */
    private SwitchButton myConnection_email_btn,friendsOfMyConnection_email_btn,public_email_btn,socialChains_email_btn, noShare_email_btn;
    private SwitchButton myConnection_phone_btn,friendsOfMyConnection_phone_btn,public_phone_btn,socialChains_phone_btn,noShare_phone_btn;
    private SwitchButton myConnection_interests_btn,friendsOfMyConnection_intersts_btn,noShare_interests_btn,public_interests_btn,socialChains_interests_btn;
    private SwitchButton myConnection_lastName_btn,friendsOfMyConnection_lastname_btn,noShare_lastName_btn,public_lastName_btn,socialChains_lastName_btn;
    private SwitchButton myConnection_profession_btn,friendsOfMyConnection_profession_btn,noShare_profession_btn,public_profession_btn,socialChains_profession_btn;
    private SwitchButton myConnection_profile_btn, friendsOfMyConnection_profile_btn, noShare_profile_btn, public_profile_btn,socialChains_profile_btn;
    /**
     * Reflects contact sync; it shares the same listener as the privacy switches, but its case in
     * onCheckedChanged skips the cached-settings check.
     */
    private SwitchButton contactSyncOnOff;
    /**
     * Tapping this text requests READ_CONTACTS; showPermissionRequest either wires its click or
     * hides it together with its layout.
     */
    private TextView contactSyncPermission;
    private RelativeLayout contactSyncPermissionLayout;
    /**
     * Cached settings; onCheckedChanged edits this object in place and sends the whole of it, so
     * every send also carries all other fields as they stand. It may be null when nothing is
     * cached, and onSuccess does not replace it.
     */
    private PrivacySettingsResponse response;
    private PrivacySettingsPresenter presenter;
    private Typeface typeface;
    /**
     * Code 1 to 33 of the switch customDialog should turn back on; it is written just before
     * customDialog is shown and read only when OK is pressed, so the dialog acts on the latest
     * value written.
     */
    private int Id;
    private RelativeLayout rlGetAlert;
    /**
     * Links requestPermission to onRequestPermissionsResult; results carrying any other code are
     * ignored there.
     */
    private static final int PERMISSION_REQUEST_CODE = 1000;
    SecurePrefsManager securePrefsManager;
    long timeStamp=0;
    /**
     * True only while initUI replays the cached settings; it lets onCheckedChanged run its cases
     * without the network check, which would otherwise show a toast and revert switches when the
     * screen opens offline.
     */
    private boolean loadingSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_settings);
        // The secure preferences must exist before initUI, whose showPermissionRequest and
        // setContactSyncButton read them.
        securePrefsManager = SecurePrefsManager.Companion.getInstance(this);
        // The presenter is created before initUI; this activity is passed for both constructor
        // arguments, and its view callbacks are the onSuccess, onFailure, showProgress and
        // closeProgress methods below.
        presenter = new PrivacySettingsPresenter(this, this);
        initUI();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Permission is rechecked on every return to the screen, for example from the system
        // settings page opened by showAlertDialog, so a grant made there turns the switch on
        // unless the user switched sync off here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            if (!securePrefsManager.isContactSyncDisabledByUser()) {
                contactSyncOnOff.setChecked(true);
            }
            // Recording the grant makes the showPermissionRequest call below hide the permission
            // prompt.
            securePrefsManager.setContactsReadPermissionGranted(true);
        }
        showPermissionRequest();
    }
    private void initUI(){
        // The code below treats a null result as no cached settings: updateUI returns early and
        // onCheckedChanged refuses privacy taps.
        response= PreferenceManager.getPrivacySettings("Privacy_Settings");
        // Font shared by customDialog, customDialogError and customDialogSuccess, so those dialogs
        // rely on initUI having run first.
        typeface = ResourcesCompat.getFont(this, R.font.noir_pro_light);
        // The title view id comes from the com.hbb20 library's R class rather than the app's own
        // R.
        TextView title=  findViewById(com.hbb20.R.id.title);
        title.setText(getString(R.string.privacySettingsTitle));
        findViewById(R.id.backButton).setOnClickListener(this);
        rlGetAlert=findViewById(R.id.rlGetAlert);
        rlGetAlert.setOnClickListener(this);

        // Each switch is looked up and then given this activity as listener; a switch left without
        // a listener would still move on screen but never reach onCheckedChanged or the presenter.
        myConnection_feeds_btn = findViewById(R.id.myConnection_feeds_btn);
        friendsOfMyConnection_feeds_btn = findViewById(R.id.friendsOfMyConnection_feeds_btn);
        public_feeds_btn = findViewById(R.id.public_feeds_btn);
        myConnection_feeds_btn.setOnCheckedChangeListener(this);
        friendsOfMyConnection_feeds_btn.setOnCheckedChangeListener(this);
        public_feeds_btn.setOnCheckedChangeListener(this);

        myConnection_email_btn = findViewById(R.id.myConnection_email_btn);
        friendsOfMyConnection_email_btn = findViewById(R.id.friendsOfMyConnection_email_btn);
        public_email_btn = findViewById(R.id.public_email_btn);
        socialChains_email_btn = findViewById(R.id.socialChains_email_btn);
        noShare_email_btn = findViewById(R.id.noShare_email_btn);

        myConnection_email_btn.setOnCheckedChangeListener(this);
        friendsOfMyConnection_email_btn.setOnCheckedChangeListener(this);
        public_email_btn.setOnCheckedChangeListener(this);
        socialChains_email_btn.setOnCheckedChangeListener(this);
        noShare_email_btn.setOnCheckedChangeListener(this);

        myConnection_phone_btn = findViewById(R.id.myConnection_phone_btn);
        friendsOfMyConnection_phone_btn = findViewById(R.id.friendsOfMyConnection_phone_btn);
        public_phone_btn = findViewById(R.id.public_phone_btn);
        socialChains_phone_btn = findViewById(R.id.socialChains_phone_btn);
        noShare_phone_btn = findViewById(R.id.noShare_phone_btn);
        myConnection_phone_btn.setOnCheckedChangeListener(this);
        friendsOfMyConnection_phone_btn.setOnCheckedChangeListener(this);
        public_phone_btn.setOnCheckedChangeListener(this);
        socialChains_phone_btn.setOnCheckedChangeListener(this);
        noShare_phone_btn.setOnCheckedChangeListener(this);


        myConnection_interests_btn = findViewById(R.id.myConnection_interests_btn);
        friendsOfMyConnection_intersts_btn = findViewById(R.id.friendsOfMyConnection_intersts_btn);
        public_interests_btn = findViewById(R.id.public_interests_btn);
        socialChains_interests_btn = findViewById(R.id.socialChains_interests_btn);
        noShare_interests_btn = findViewById(R.id.noShare_interests_btn);
        myConnection_interests_btn.setOnCheckedChangeListener(this);
        friendsOfMyConnection_intersts_btn.setOnCheckedChangeListener(this);
        public_interests_btn.setOnCheckedChangeListener(this);
        socialChains_interests_btn.setOnCheckedChangeListener(this);
        noShare_interests_btn.setOnCheckedChangeListener(this);

        myConnection_lastName_btn = findViewById(R.id.myConnection_lastName_btn);
        friendsOfMyConnection_lastname_btn = findViewById(R.id.friendsOfMyConnection_lastname_btn);
        public_lastName_btn = findViewById(R.id.public_lastName_btn);
        socialChains_lastName_btn = findViewById(R.id.socialChains_lastName_btn);
        noShare_lastName_btn = findViewById(R.id.noShare_lastName_btn);
        myConnection_lastName_btn.setOnCheckedChangeListener(this);
        friendsOfMyConnection_lastname_btn.setOnCheckedChangeListener(this);
        public_lastName_btn.setOnCheckedChangeListener(this);
        socialChains_lastName_btn.setOnCheckedChangeListener(this);
        noShare_lastName_btn.setOnCheckedChangeListener(this);

        myConnection_profession_btn = findViewById(R.id.myConnection_profession_btn);
        friendsOfMyConnection_profession_btn = findViewById(R.id.friendsOfMyConnection_profession_btn);
        public_profession_btn = findViewById(R.id.public_profession_btn);
        socialChains_profession_btn = findViewById(R.id.socialChains_profession_btn);
        noShare_profession_btn = findViewById(R.id.noShare_profession_btn);
        myConnection_profession_btn.setOnCheckedChangeListener(this);
        friendsOfMyConnection_profession_btn.setOnCheckedChangeListener(this);
        public_profession_btn.setOnCheckedChangeListener(this);
        socialChains_profession_btn.setOnCheckedChangeListener(this);
        noShare_profession_btn.setOnCheckedChangeListener(this);

        myConnection_profile_btn = findViewById(R.id.myConnection_profile_btn);
        friendsOfMyConnection_profile_btn = findViewById(R.id.friendsOfMyConnection_profile_btn);
        public_profile_btn = findViewById(R.id.public_profile_btn);
        socialChains_profile_btn = findViewById(R.id.socialChains_profile_btn);
        noShare_profile_btn = findViewById(R.id.noShare_profile_btn);
        myConnection_profile_btn.setOnCheckedChangeListener(this);
        friendsOfMyConnection_profile_btn.setOnCheckedChangeListener(this);
        public_profile_btn.setOnCheckedChangeListener(this);
        socialChains_profile_btn.setOnCheckedChangeListener(this);
        noShare_profile_btn.setOnCheckedChangeListener(this);

        // These views are needed by showPermissionRequest and setContactSyncButton, so they must
        // be found before those two calls below.
        contactSyncPermission = findViewById(R.id.contactsyncpermission);
        contactSyncPermissionLayout = findViewById(R.id.contactsyncpermissionlayout);
        contactSyncOnOff = findViewById(R.id.syncContacts_btn);
        contactSyncOnOff.setOnCheckedChangeListener(this);
        // Close account and invite friends are plain buttons handled in onClick, not switches.
        findViewById(R.id.close_account_btn).setOnClickListener(this);

        findViewById(R.id.inviteFriends).setOnClickListener(this);

        // Contact-sync state is settled first; the loadingSettings flag below covers only the
        // replay of privacy settings.
        showPermissionRequest();
        setContactSyncButton();
        // Raised around updateUI so that any switch callbacks fired by the replay skip the network
        // check; each case sends only when the cached code differs, so the replay itself sends
        // nothing. Example: a cached email code 3 checks friendsOfMyConnection_email_btn, its case
        // clears the other four email switches, finds the code already 3 and makes no presenter
        // call.
        loadingSettings = true;
        updateUI(response);
        loadingSettings = false;

    }

    @SuppressLint({"NonConstantResourceId", "SwitchIntDef"})
    @Override
    public void onClick(View view) {
        // View ids come from the layout; the contactsyncpermission case is only reachable after
        // showPermissionRequest has given that view this listener.
        switch (view.getId()) {
            case R.id.rlGetAlert:
                startActivity(new Intent(this, GetAlertActivity.class));
                break;
            case R.id.backButton:
                finish();
                break;
            case R.id.close_account_btn:
                startActivity(new Intent(this, CloseAccount.class));
                break;
            case R.id.inviteFriends:
                // Invite friends opens only when Utilities.isUserHasFullAcess allows it; otherwise
                // the tap does nothing here.
                if (Utilities.isUserHasFullAcess(this)) {
                    startActivity(new Intent(Privacy.this,InviteFriends.class));
                }
                break;
            case R.id.contactsyncpermission:
                 // The outcome arrives later in onRequestPermissionsResult.
                 requestPermission();
                 break;
        }
    }


    /**
     * Each visibility setting is a group of switches that acts as a radio group. Checking one
     * option clears its siblings and sends the matching code once. Unchecking the only checked
     * option is refused through customDialog. When offline, or with no settings cached, the
     * tapped switch is reverted. Any
     * exception is logged and dropped, so a failing case leaves the switches as they are at that
     * point.
     */
    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        timeStamp= System.currentTimeMillis();


        try {
            // The contact-sync switch is excluded from this check, so it still works when no
            // privacy settings are cached.
            if (response == null && view.getId() != R.id.syncContacts_btn) {
                // No settings are cached yet, so there is nothing to change and send: the tap is
                // undone and the failure shown.
                resetSwitchToPreviousState(view, isChecked);
                customDialogError(getString(R.string.alert_something_want_wrong));
            } else if (loadingSettings || isNetworkAvailable()) {
                switch (view.getId()) {
                    // Contact sync does not touch the privacy settings object and sends nothing to
                    // the presenter.
                    case R.id.syncContacts_btn:
                        contactSynCheckChanged(isChecked);
                        break;
                    // Every remaining case follows one pattern: on check, clear the group's other
                    // switches and send the new code only if it differs from the cached one; on
                    // uncheck, if no sibling is checked, store this switch's Id so customDialog
                    // can turn it back on.
                    case R.id.public_interests_btn:
                        if (isChecked) {

                            // Siblings are cleared through setSwitchToState, so they change 300 ms
                            // later with their listener detached and never call back into this
                            // method.
                            setSwitchToState(friendsOfMyConnection_intersts_btn, false);
                            setSwitchToState(myConnection_interests_btn,false);
                            setSwitchToState(noShare_interests_btn,false);
                            setSwitchToState(socialChains_interests_btn,false);

                            // This guard keeps the initUI replay and repeated taps from sending a
                            // setting that has not changed; public interests is code 0.
                            if (response.getVisibleInterestToOthers() != 0) {
                                response.setVisibleInterestToOthers(0);
                                presenter.UpdatePrivacySettings(response);
                            }
                        } else {

                            if(!myConnection_interests_btn.isChecked() && !friendsOfMyConnection_intersts_btn.isChecked()&& !noShare_interests_btn.isChecked()&& !socialChains_interests_btn.isChecked()){
                                // Id 14 maps to public_interests_btn in customDialog.
                                Id=14;
                                customDialog();
                            }

                        }
                        break;
                    // Feeds group: only myConnection, friendsOfMyConnection and public exist, so
                    // only two siblings are cleared and checked.
                    case R.id.public_feeds_btn:
                        if (isChecked) {

                            setSwitchToState(friendsOfMyConnection_feeds_btn, false);
                            setSwitchToState(myConnection_feeds_btn,false);

                            // Example: a cached feeds code of 2 becomes 0 here and the presenter
                            // is called once; a cached 0 sends nothing.
                            if (response.getFeedsTypeDisplay() != 0) {
                                response.setFeedsTypeDisplay(0);
                                presenter.UpdatePrivacySettings(response);
                            }

                        } else {

                            if(!friendsOfMyConnection_feeds_btn.isChecked() && !myConnection_feeds_btn.isChecked()){
                               // Id 3 maps to public_feeds_btn in customDialog.
                               Id=3;
                               customDialog();
                            }
                        }
                        break;
                    case R.id.public_email_btn:
                        if (isChecked) {

                            setSwitchToState(myConnection_email_btn, false);
                            setSwitchToState(friendsOfMyConnection_email_btn,false);
                            setSwitchToState(noShare_email_btn,false);
                            setSwitchToState(socialChains_email_btn,false);

                            // Public email is code 0, the same as public in every other group.
                            if (response.getVisibleEmailToOthers() != 0) {
                                response.setVisibleEmailToOthers(0);
                                presenter.UpdatePrivacySettings(response);
                            }

                        } else {

                            if(!myConnection_email_btn.isChecked() && !friendsOfMyConnection_email_btn.isChecked()&& !noShare_email_btn.isChecked()&& !socialChains_email_btn.isChecked()){
                               // Id 6 re-checks public_email_btn.
                               Id=6;
                               customDialog();
                            }
                        }
                        break;
                    case R.id.public_phone_btn:
                        if (isChecked) {

                            setSwitchToState(friendsOfMyConnection_phone_btn, false);
                            setSwitchToState(myConnection_phone_btn,false);
                            setSwitchToState(noShare_phone_btn,false);
                            setSwitchToState(socialChains_phone_btn,false);

                            // Phone uses the same five codes as email; public is 0.
                            if (response.getVisiblePhoneToOthers() != 0) {
                                response.setVisiblePhoneToOthers(0);
                                presenter.UpdatePrivacySettings(response);
                            }

                        } else {

                            if(!myConnection_phone_btn.isChecked() && !friendsOfMyConnection_phone_btn.isChecked()&& !noShare_phone_btn.isChecked()&& !socialChains_phone_btn.isChecked()){
                                Id=10;
                                customDialog();
                            }
                        }
                        break;
                    case R.id.public_lastName_btn:
                        if (isChecked) {

                            setSwitchToState(myConnection_lastName_btn, false);
                            setSwitchToState(friendsOfMyConnection_lastname_btn,false);
                            setSwitchToState(noShare_lastName_btn,false);
                            setSwitchToState(socialChains_lastName_btn,false);

                            // Last name visibility uses the five-code set; public is 0.
                            if (response.getVisibleLastnameToOthers() != 0) {
                                response.setVisibleLastnameToOthers(0);
                                presenter.UpdatePrivacySettings(response);
                            }

                        } else {

                            if(!myConnection_lastName_btn.isChecked() && !friendsOfMyConnection_lastname_btn.isChecked()&& !noShare_lastName_btn.isChecked()&& !socialChains_lastName_btn.isChecked()){
                                Id=18;
                                customDialog();
                            }
                        }
                        break;
                    case R.id.public_profession_btn:
                        if (isChecked) {

                            setSwitchToState(myConnection_profession_btn, false);
                            setSwitchToState(friendsOfMyConnection_profession_btn,false);
                            setSwitchToState(noShare_profession_btn,false);
                            setSwitchToState(socialChains_profession_btn,false);

                            // Profession visibility uses the five-code set; public is 0.
                            if (response.getVisibleProfessionToOthers() != 0) {
                                response.setVisibleProfessionToOthers(0);
                                presenter.UpdatePrivacySettings(response);
                            }

                        } else {

                            if(!myConnection_profession_btn.isChecked() && !friendsOfMyConnection_profession_btn.isChecked()&& !noShare_profession_btn.isChecked()&& !socialChains_profession_btn.isChecked()){
                               Id=22;
                               customDialog();
                            }
                        }
                        break;
                    case R.id.public_profile_btn:
                        if (isChecked) {

                            setSwitchToState(friendsOfMyConnection_profile_btn, false);
                            setSwitchToState(myConnection_profile_btn,false);
                            setSwitchToState(noShare_profile_btn,false);
                            setSwitchToState(socialChains_profile_btn,false);

                            // Profile visibility uses the five-code set; public is 0.
                            if (response.getVisibleProfileToOthers() != 0) {
                                response.setVisibleProfileToOthers(0);
                                presenter.UpdatePrivacySettings(response);
                            }

                        } else {
                            if(!myConnection_profile_btn.isChecked() && !friendsOfMyConnection_profile_btn.isChecked()&& !noShare_profile_btn.isChecked() && !socialChains_profile_btn.isChecked()){
                                Id=26;
                                customDialog();
                            }
                        }
                        break;
                    // myConnection options send code 1 in every group, including feeds.
                    case R.id.myConnection_interests_btn:
                        if (isChecked) {
                            setSwitchToState(friendsOfMyConnection_intersts_btn, false);
                            setSwitchToState(public_interests_btn,false);
                            setSwitchToState(noShare_interests_btn,false);
                            setSwitchToState(socialChains_interests_btn,false);
                            // Example: a cached interests code of 4 becomes 1 and is sent; the
                            // socialChains interests switch is cleared 300 ms later without a
                            // second send.
                            if (response.getVisibleInterestToOthers() != 1) {
                                response.setVisibleInterestToOthers(1);
                                presenter.UpdatePrivacySettings(response);
                            }

                        } else {

                            if(!friendsOfMyConnection_intersts_btn.isChecked() && !public_interests_btn.isChecked() && !noShare_interests_btn.isChecked()&& !socialChains_interests_btn.isChecked()){
                                // Id 12 re-checks myConnection_interests_btn.
                                Id=12;
                                customDialog();
                            }
                        }
                        break;
                    // Feeds and the five-option groups share code 0 for public and 1 for
                    // myConnection; they differ from code 2 onward.
                    case R.id.myConnection_feeds_btn:
                        if (isChecked) {

                            setSwitchToState(friendsOfMyConnection_feeds_btn, false);
                            setSwitchToState(public_feeds_btn,false);

                            if (response.getFeedsTypeDisplay() != 1) {
                                response.setFeedsTypeDisplay(1);
                                presenter.UpdatePrivacySettings(response);
                            }

                        } else {

                            // Only two siblings exist in the feeds group; Id 1 re-checks
                            // myConnection_feeds_btn.
                            if(!friendsOfMyConnection_feeds_btn.isChecked() && !public_feeds_btn.isChecked()){
                               Id=1;
                               customDialog();
                            }
                        }
                        break;
                    case R.id.myConnection_email_btn:
                        if (isChecked) {

                            // Email siblings are cleared in a different order than in other cases;
                            // order does not matter, since each change is posted with the same
                            // delay.
                            setSwitchToState(socialChains_email_btn, false);
                            setSwitchToState(noShare_email_btn,false);
                            setSwitchToState(public_email_btn,false);
                            setSwitchToState(friendsOfMyConnection_email_btn,false);

                            if (response.getVisibleEmailToOthers() != 1) {
                                response.setVisibleEmailToOthers(1);
                                presenter.UpdatePrivacySettings(response);
                            }

                        } else {

                            if(!friendsOfMyConnection_email_btn.isChecked() && !public_email_btn.isChecked()&& !noShare_email_btn.isChecked()&& !socialChains_email_btn.isChecked()){
                                // Id 4 re-checks myConnection_email_btn.
                                Id=4;
                                customDialog();
                            }
                        }
                        break;
                    case R.id.myConnection_phone_btn:
                        if (isChecked) {

                            setSwitchToState(friendsOfMyConnection_phone_btn, false);
                            setSwitchToState(public_phone_btn,false);
                            setSwitchToState(noShare_phone_btn,false);
                            setSwitchToState(socialChains_phone_btn,false);


                            // Example: a cached phone code of 0 becomes 1 and one update is sent.
                            if (response.getVisiblePhoneToOthers() != 1) {
                                response.setVisiblePhoneToOthers(1);
                                presenter.UpdatePrivacySettings(response);
                            }

                        } else {

                            if(!friendsOfMyConnection_phone_btn.isChecked() && !public_phone_btn.isChecked()&& !noShare_phone_btn.isChecked()&& !socialChains_phone_btn.isChecked()){
                               Id=8;
                               customDialog();
                            }
                        }
                        break;
                    case R.id.myConnection_lastName_btn:
                        if (isChecked) {
                            setSwitchToState(friendsOfMyConnection_lastname_btn, false);
                            setSwitchToState(public_lastName_btn,false);
                            setSwitchToState(noShare_lastName_btn,false);
                            setSwitchToState(socialChains_lastName_btn,false);

                            if (response.getVisibleLastnameToOthers() != 1) {
                                response.setVisibleLastnameToOthers(1);
                                presenter.UpdatePrivacySettings(response);
                            }
                        } else {

                            if(!friendsOfMyConnection_lastname_btn.isChecked() && !public_lastName_btn.isChecked()&& !noShare_lastName_btn.isChecked()&& !socialChains_lastName_btn.isChecked()){
                              // Id 16 re-checks myConnection_lastName_btn.
                              Id=16;
                              customDialog();
                            }
                        }
                        break;
                    case R.id.myConnection_profile_btn:
                        if (isChecked) {

                            setSwitchToState(friendsOfMyConnection_profile_btn, false);
                            setSwitchToState(public_profile_btn,false);
                            setSwitchToState(noShare_profile_btn,false);
                            setSwitchToState(socialChains_profile_btn,false);

                            if (response.getVisibleProfileToOthers() != 1) {
                                response.setVisibleProfileToOthers(1);
                                presenter.UpdatePrivacySettings(response);
                            }

                        } else {

                            if(!friendsOfMyConnection_profile_btn.isChecked() && !public_profile_btn.isChecked()&& !noShare_profile_btn.isChecked()&& !socialChains_profile_btn.isChecked()){
                                // Id 24 re-checks myConnection_profile_btn.
                                Id=24;
                                customDialog();
                            }
                        }
                        break;
                    case R.id.myConnection_profession_btn:
                        if (isChecked) {
                            setSwitchToState(friendsOfMyConnection_profession_btn, false);
                            setSwitchToState(public_profession_btn,false);
                            setSwitchToState(noShare_profession_btn,false);
                            setSwitchToState(socialChains_profession_btn,false);
                            if (response.getVisibleProfessionToOthers() != 1) {
                                response.setVisibleProfessionToOthers(1);
                                presenter.UpdatePrivacySettings(response);
                            }

                        } else {

                            if(!friendsOfMyConnection_profession_btn.isChecked() && !public_profession_btn.isChecked()&& !noShare_profession_btn.isChecked()&& !socialChains_profession_btn.isChecked()){
                               Id=20;
                               customDialog();
                            }
                        }
                        break;
                    // friendsOfMyConnection is code 2 for feeds but 3 in the five-option groups,
                    // where 2 belongs to noShare.
                    case R.id.friendsOfMyConnection_feeds_btn:
                        if (isChecked) {

                            setSwitchToState(myConnection_feeds_btn, false);
                            setSwitchToState(public_feeds_btn,false);

                            // Example: a cached feeds code of 1 becomes 2 here and is sent once;
                            // the myConnection and public feeds switches go off 300 ms later.
                            if (response.getFeedsTypeDisplay() != 2) {
                                response.setFeedsTypeDisplay(2);
                                presenter.UpdatePrivacySettings(response);
                            }


                        } else {

                            if(!myConnection_feeds_btn.isChecked() && !public_feeds_btn.isChecked()){
                               // Id 2 re-checks friendsOfMyConnection_feeds_btn.
                               Id=2;
                               customDialog();
                            }
                        }
                        break;
                    case R.id.friendsOfMyConnection_email_btn:
                        if (isChecked) {

                            setSwitchToState(myConnection_email_btn, false);
                            setSwitchToState(public_email_btn,false);
                            setSwitchToState(noShare_email_btn,false);
                            setSwitchToState(socialChains_email_btn,false);

                            // Email friendsOfMyConnection is code 3, not 2.
                            if (response.getVisibleEmailToOthers() != 3) {
                                response.setVisibleEmailToOthers(3);
                                presenter.UpdatePrivacySettings(response);
                            }

                        } else {
                            if(!myConnection_email_btn.isChecked() && !public_email_btn.isChecked()&& !noShare_email_btn.isChecked()&& !socialChains_email_btn.isChecked()){
                                Id=5;
                                customDialog();
                            }

                        }
                        break;
                    case R.id.friendsOfMyConnection_phone_btn:
                        if (isChecked) {

                            setSwitchToState(myConnection_phone_btn, false);
                            setSwitchToState(public_phone_btn,false);
                            setSwitchToState(noShare_phone_btn,false);
                            setSwitchToState(socialChains_phone_btn,false);

                            // Phone friendsOfMyConnection is also code 3.
                            if (response.getVisiblePhoneToOthers() != 3) {
                                response.setVisiblePhoneToOthers(3);
                                presenter.UpdatePrivacySettings(response);
                            }

                        } else {

                            if(!myConnection_phone_btn.isChecked() && !public_phone_btn.isChecked()&& !noShare_phone_btn.isChecked()&& !socialChains_phone_btn.isChecked()){
                                Id=9;
                                customDialog();
                            }
                        }
                        break;
                    case R.id.friendsOfMyConnection_lastname_btn:
                        if (isChecked) {

                            setSwitchToState(myConnection_lastName_btn, false);
                            setSwitchToState(public_lastName_btn,false);
                            setSwitchToState(noShare_lastName_btn,false);
                            setSwitchToState(socialChains_lastName_btn,false);

                            // Last name friendsOfMyConnection is code 3.
                            if (response.getVisibleLastnameToOthers() != 3) {
                                response.setVisibleLastnameToOthers(3);
                                presenter.UpdatePrivacySettings(response);
                            }

                        } else {

                            if(!myConnection_lastName_btn.isChecked() && !public_lastName_btn.isChecked()&& !noShare_lastName_btn.isChecked()&& !socialChains_lastName_btn.isChecked()){
                                Id=17;
                                customDialog();
                            }
                        }
                        break;
                    case R.id.friendsOfMyConnection_profession_btn:
                        if (isChecked) {

                            setSwitchToState(myConnection_profession_btn, false);
                            setSwitchToState(public_profession_btn,false);
                            setSwitchToState(noShare_profession_btn,false);
                            setSwitchToState(socialChains_profession_btn,false);


                            // Profession friendsOfMyConnection is code 3.
                            if (response.getVisibleProfessionToOthers() != 3) {
                                response.setVisibleProfessionToOthers(3);
                                presenter.UpdatePrivacySettings(response);
                            }

                        } else {

                            if(!myConnection_profession_btn.isChecked() && !public_profession_btn.isChecked()&& !noShare_profession_btn.isChecked()&& !socialChains_profession_btn.isChecked()){
                              Id=21;
                              customDialog();
                            }
                        }
                        break;
                    case R.id.friendsOfMyConnection_profile_btn:
                        if (isChecked) {

                            setSwitchToState(myConnection_profile_btn, false);
                            setSwitchToState(public_profile_btn,false);
                            setSwitchToState(noShare_profile_btn,false);
                            setSwitchToState(socialChains_profile_btn,false);

                            // Profile friendsOfMyConnection is code 3.
                            if (response.getVisibleProfileToOthers() != 3) {
                                response.setVisibleProfileToOthers(3);
                                presenter.UpdatePrivacySettings(response);
                            }

                        } else {
                            if(!myConnection_profile_btn.isChecked() && !public_profile_btn.isChecked()&& !noShare_profile_btn.isChecked()&& !socialChains_profile_btn.isChecked()){
                                Id=25;
                                customDialog();
                            }
                        }
                        break;
                    case R.id.friendsOfMyConnection_intersts_btn:
                        if (isChecked) {

                            setSwitchToState(myConnection_interests_btn, false);
                            setSwitchToState(public_interests_btn,false);
                            setSwitchToState(noShare_interests_btn,false);
                            setSwitchToState(socialChains_interests_btn,false);

                            // Interests friendsOfMyConnection is code 3.
                            if (response.getVisibleInterestToOthers() != 3) {
                                response.setVisibleInterestToOthers(3);
                                presenter.UpdatePrivacySettings(response);
                            }
                        } else {

                            if(!myConnection_interests_btn.isChecked() && !public_interests_btn.isChecked() && !noShare_interests_btn.isChecked()&& !socialChains_interests_btn.isChecked()){
                                Id=13;
                                customDialog();
                            }
                        }
                        break;
                    // socialChains options send code 4; their Ids 28 to 33 follow the profile Ids
                    // in customDialog rather than sitting inside each group's Id range.
                    case R.id.socialChains_email_btn:
                        if (isChecked) {

                            setSwitchToState(myConnection_email_btn, false);
                            setSwitchToState(friendsOfMyConnection_email_btn, false);
                            setSwitchToState(public_email_btn,false);
                            setSwitchToState(noShare_email_btn,false);

                            // Example: a cached email code of 1 becomes 4 and is sent once.
                            if (response.getVisibleEmailToOthers() != 4) {
                                response.setVisibleEmailToOthers(4);
                                presenter.UpdatePrivacySettings(response);
                            }

                        } else {

                            if(!myConnection_email_btn.isChecked() && !friendsOfMyConnection_email_btn.isChecked()&& !noShare_email_btn.isChecked()&& !public_email_btn.isChecked()){
                                // Id 28 re-checks socialChains_email_btn.
                                Id=28;
                                customDialog();
                            }
                        }
                        break;
                    case R.id.socialChains_phone_btn:
                        if (isChecked) {

                            setSwitchToState(friendsOfMyConnection_phone_btn, false);
                            setSwitchToState(myConnection_phone_btn,false);
                            setSwitchToState(noShare_phone_btn,false);
                            setSwitchToState(public_phone_btn,false);

                            if (response.getVisiblePhoneToOthers() != 4) {
                                response.setVisiblePhoneToOthers(4);
                                presenter.UpdatePrivacySettings(response);
                            }

                        } else {

                            if(!myConnection_phone_btn.isChecked() && !friendsOfMyConnection_phone_btn.isChecked()&& !noShare_phone_btn.isChecked()&& !public_phone_btn.isChecked()){
                                // Id 29 re-checks socialChains_phone_btn.
                                Id=29;
                                customDialog();
                            }
                        }
                        break;
                    case R.id.socialChains_lastName_btn:
                        if (isChecked) {

                            setSwitchToState(friendsOfMyConnection_lastname_btn, false);
                            setSwitchToState(myConnection_lastName_btn,false);
                            setSwitchToState(noShare_lastName_btn,false);
                            setSwitchToState(public_lastName_btn,false);

                            if (response.getVisibleLastnameToOthers() != 4) {
                                response.setVisibleLastnameToOthers(4);
                                presenter.UpdatePrivacySettings(response);
                            }

                        } else {

                            if(!myConnection_lastName_btn.isChecked() && !friendsOfMyConnection_lastname_btn.isChecked()&& !noShare_lastName_btn.isChecked()&& !public_lastName_btn.isChecked()){
                                // Id 31 re-checks socialChains_lastName_btn.
                                Id=31;
                                customDialog();
                            }
                        }
                        break;
                    case R.id.socialChains_profession_btn:
                        if (isChecked) {

                            setSwitchToState(myConnection_profession_btn, false);
                            setSwitchToState(friendsOfMyConnection_profession_btn,false);
                            setSwitchToState(noShare_profession_btn,false);
                            setSwitchToState(public_profession_btn,false);

                            if (response.getVisibleProfessionToOthers() != 4) {
                                response.setVisibleProfessionToOthers(4);
                                presenter.UpdatePrivacySettings(response);
                            }

                        } else {

                            if(!myConnection_profession_btn.isChecked() && !friendsOfMyConnection_profession_btn.isChecked()&& !noShare_profession_btn.isChecked()&& !public_profession_btn.isChecked()){
                               // Id 32 re-checks socialChains_profession_btn.
                               Id=32;
                               customDialog();
                            }
                        }
                        break;
                    case R.id.socialChains_interests_btn:
                        if (isChecked) {

                            setSwitchToState(friendsOfMyConnection_intersts_btn, false);
                            setSwitchToState(myConnection_interests_btn,false);
                            setSwitchToState(noShare_interests_btn,false);
                            setSwitchToState(public_interests_btn,false);

                            if (response.getVisibleInterestToOthers() != 4) {
                                response.setVisibleInterestToOthers(4);
                                presenter.UpdatePrivacySettings(response);
                            }
                        } else {

                            if(!myConnection_interests_btn.isChecked() && !friendsOfMyConnection_intersts_btn.isChecked()&& !noShare_interests_btn.isChecked()&& !public_interests_btn.isChecked()){
                               // Id 30 re-checks socialChains_interests_btn.
                               Id=30;
                               customDialog();
                            }
                        }
                        break;
                    case R.id.socialChains_profile_btn:
                        if (isChecked) {

                            setSwitchToState(myConnection_profile_btn, false);
                            setSwitchToState(friendsOfMyConnection_profile_btn, false);
                            setSwitchToState(public_profile_btn,false);
                            setSwitchToState(noShare_profile_btn,false);

                            if (response.getVisibleProfileToOthers() != 4) {
                                response.setVisibleProfileToOthers(4);
                                presenter.UpdatePrivacySettings(response);
                            }

                        } else {

                            if(!myConnection_profile_btn.isChecked() && !friendsOfMyConnection_profile_btn.isChecked()&& !noShare_profile_btn.isChecked()&& !public_profile_btn.isChecked()){
                                // Id 33 re-checks socialChains_profile_btn.
                                Id=33;
                                customDialog();
                            }
                        }
                        break;
                    // noShare options send code 2 in each of the five-option groups; feeds has no
                    // noShare switch.
                    case R.id.noShare_email_btn:
                        if (isChecked) {

                            setSwitchToState(myConnection_email_btn, false);
                            setSwitchToState(public_email_btn, false);
                            setSwitchToState(friendsOfMyConnection_email_btn,false);
                            setSwitchToState(socialChains_email_btn,false);

                            // Example: a cached email code of 3 becomes 2 and is sent; a cached 2
                            // sends nothing.
                            if (response.getVisibleEmailToOthers() != 2) {
                                response.setVisibleEmailToOthers(2);
                                presenter.UpdatePrivacySettings(response);
                            }

                        } else {


                            if(!myConnection_email_btn.isChecked() && !friendsOfMyConnection_email_btn.isChecked()&& !public_email_btn.isChecked()&& !socialChains_email_btn.isChecked()){
                               // Id 7 re-checks noShare_email_btn.
                               Id=7;
                               customDialog();
                            }
                        }
                        break;
                    case R.id.noShare_lastName_btn:
                        if (isChecked) {
                            setSwitchToState(friendsOfMyConnection_lastname_btn, false);
                            setSwitchToState(myConnection_lastName_btn, false);
                            setSwitchToState(socialChains_lastName_btn,false);
                            setSwitchToState(public_lastName_btn,false);

                            if (response.getVisibleLastnameToOthers() != 2) {
                                response.setVisibleLastnameToOthers(2);
                                presenter.UpdatePrivacySettings(response);
                            }
                        } else {

                            if(!myConnection_lastName_btn.isChecked() && !friendsOfMyConnection_lastname_btn.isChecked()&& !public_lastName_btn.isChecked()&& !socialChains_lastName_btn.isChecked()){
                              // Id 19 re-checks noShare_lastName_btn.
                              Id=19;
                              customDialog();
                            }

                        }
                        break;
                    case R.id.noShare_profile_btn:
                        if (isChecked) {
                            setSwitchToState(friendsOfMyConnection_profile_btn, false);
                            setSwitchToState(public_profile_btn,false);
                            setSwitchToState(myConnection_profile_btn,false);
                            setSwitchToState(socialChains_profile_btn,false);



                            if (response.getVisibleProfileToOthers() != 2) {
                                response.setVisibleProfileToOthers(2);
                                presenter.UpdatePrivacySettings(response);
                            }
                        } else {
                            if(!myConnection_profile_btn.isChecked() && !friendsOfMyConnection_profile_btn.isChecked()&& !public_profile_btn.isChecked() && !socialChains_profile_btn.isChecked()){
                                // Id 27 re-checks noShare_profile_btn.
                                Id=27;
                                customDialog();
                            }
                        }
                        break;
                    case R.id.noShare_profession_btn:
                        if (isChecked) {

                            setSwitchToState(myConnection_profession_btn, false);
                            setSwitchToState(friendsOfMyConnection_profession_btn, false);
                            setSwitchToState(socialChains_profession_btn,false);
                            setSwitchToState(public_profession_btn,false);

                            if (response.getVisibleProfessionToOthers() != 2) {
                                response.setVisibleProfessionToOthers(2);
                                presenter.UpdatePrivacySettings(response);
                            }


                        } else {

                            if(!myConnection_profession_btn.isChecked() && !friendsOfMyConnection_profession_btn.isChecked()&& !public_profession_btn.isChecked()&& !socialChains_profession_btn.isChecked()){
                               // Id 23 re-checks noShare_profession_btn.
                               Id=23;
                               customDialog();
                            }
                        }
                        break;
                    case R.id.noShare_interests_btn:
                        if (isChecked) {

                            setSwitchToState(friendsOfMyConnection_intersts_btn, false);
                            setSwitchToState(public_interests_btn,false);
                            setSwitchToState(myConnection_interests_btn,false);
                            setSwitchToState(socialChains_interests_btn,false);

                            if (response.getVisibleInterestToOthers() != 2) {
                                response.setVisibleInterestToOthers(2);
                                presenter.UpdatePrivacySettings(response);
                            }
                        } else {

                            if(!myConnection_interests_btn.isChecked() && !friendsOfMyConnection_intersts_btn.isChecked()&& !public_interests_btn.isChecked() && !socialChains_interests_btn.isChecked()){
                               // Id 15 re-checks noShare_interests_btn.
                               Id=15;
                               customDialog();
                            }
                        }
                        break;
                    case R.id.noShare_phone_btn:
                        if (isChecked) {

                            setSwitchToState(friendsOfMyConnection_phone_btn, false);
                            setSwitchToState(public_phone_btn,false);
                            setSwitchToState(myConnection_phone_btn,false);
                            setSwitchToState(socialChains_phone_btn,false);

                            if (response.getVisiblePhoneToOthers() != 2) {
                                response.setVisiblePhoneToOthers(2);
                                presenter.UpdatePrivacySettings(response);
                            }

                        } else {

                            if(!myConnection_phone_btn.isChecked() && !friendsOfMyConnection_phone_btn.isChecked()&& !public_phone_btn.isChecked()&& !socialChains_phone_btn.isChecked()){
                              // Id 11 re-checks noShare_phone_btn.
                              Id=11;
                              customDialog();
                            }
                        }
                        break;

                }
            }else {

                // Offline branch: isNetworkAvailable has already shown its toast, so only the
                // switch is turned back.
                resetSwitchToPreviousState(view,isChecked);
            }
        } catch (Exception e) {
            // An exception stops the current case part-way; sibling changes already posted through
            // setSwitchToState still run.
            e.printStackTrace();
        }
    }


    /**
     * Shown only from contactSynCheckChanged while READ_CONTACTS is not granted; the dialog cannot
     * be cancelled, so one of the two buttons must be chosen, and both leave the switch off.
     */
    private void showAlertDialog(String title,String message ) {
        Typeface font = ResourcesCompat.getFont(this, R.font.noir_pro_light);
        new iOSDialogBuilder(this)
                .setTitle(title)
                .setSubtitle(message)
                .setFont(font)
                .setCancelable(false)

                .setNegativeListener("Cancel", dialog -> {
                    // Unchecking with the listener attached may route through onCheckedChanged to
                    // contactSynCheckChanged with false.
                    contactSyncOnOff.setChecked(false);
                    dialog.dismiss();
                })
                .setPositiveListener("Go To Settings", dialog -> {

                    dialog.dismiss();
                    contactSyncOnOff.setChecked(false);
                    // Runs after the switch change; clearing this flag lets onResume turn sync
                    // back on once the permission is granted on the settings page.
                    securePrefsManager.setContactSyncDisabledByUser(false);

                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // Opens this app's details page in system settings, where the user can allow
                    // contacts access.
                    Uri uri = Uri.parse("package:" + "go.socialchains.app");
                    intent.setData(uri);
                    startActivity(intent);

                }).build().show();
    }

    /**
     * Without the permission, turning sync on either asks the system again or points the user to
     * settings; turning it off needs no permission and goes straight to storing the status.
     */
    private void contactSynCheckChanged(boolean isChecked) {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

            if (isChecked) {
                // True when the system will still show its prompt after an earlier denial; when
                // false, the settings dialog is shown instead of a request.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                    requestPermission();
                } else {
                    showAlertDialog("Note","You have denied Linkora to sync your contacts. Tap Settings > Permissions, and turn Contacts on." );
                }
            }

        }


        // The switch state is saved to both stores even while the permission is still missing; a
        // later permission result overwrites it with the real outcome.
        securePrefsManager.setContactSyncStatus(isChecked);
        PreferenceManager.setContactSyncStatus(isChecked);
        // The disabled flag is the opposite of the switch; onResume and setContactSyncButton leave
        // the switch off while it is true.
        securePrefsManager.setContactSyncDisabledByUser(!isChecked);
        if (isChecked) {

            // A sync starts only when sync is turned on; turning it off only records the status.
            SyncAdapter.performSync();
        }
    }


    /**
     * Puts a refused switch back: the listener is detached first so the reverse change does not
     * re-enter onCheckedChanged, and is reattached 800 ms later, after the 300 ms delayed change
     * has run. Example: a tap to on while offline shows on, flips back to off at 300 ms, and the
     * switch reports taps again from 800 ms.
     */
    private void resetSwitchToPreviousState(SwitchButton view, boolean isChecked) {
        try {
             view.setOnCheckedChangeListener(null);
             view.postDelayed(() -> view.setChecked(!isChecked), 300);
             view.postDelayed(() -> view.setOnCheckedChangeListener(Privacy.this), 800);

         } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same detach, delayed set, reattach sequence as resetSwitchToPreviousState, but to a given
     * state; used to clear siblings and, from customDialog, to turn a switch back on. With the
     * listener off, neither the switch nor the presenter hears these changes, so one tap sends at
     * most one update.
     */
    private void setSwitchToState(SwitchButton view, boolean isChecked) {
        try {
            view.setOnCheckedChangeListener(null);
            view.postDelayed(() -> view.setChecked(isChecked), 300);
            // The 800 ms reattach must stay later than the 300 ms change above; reattaching first
            // would let the change reach onCheckedChanged and clear or send again.
            view.postDelayed(() -> view.setOnCheckedChangeListener(Privacy.this), 800);

          } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Not cancelable, so OK is the only way out; pressing it re-checks the switch named by Id,
     * leaving every group with one option on.
     */
    void customDialog() {
        new iOSDialogBuilder(this)
                .setTitle(getString(R.string.alert_title_note))
                .setFont(typeface)
                .setSubtitle(getString(R.string.msgSettingsAlreadyTurnedOn))
                .setCancelable(false)
                .setPositiveListener("OK", dialog -> {

                    // Ids group by setting: 1 to 3 feeds, 4 to 7 email, 8 to 11 phone, 12 to 15
                    // interests, 16 to 19 last name, 20 to 23 profession, 24 to 27 profile, then
                    // 28 to 33 the socialChains switch of email, phone, interests, last name,
                    // profession and profile.
                    switch (Id){
                        // Re-checking goes through setSwitchToState, so nothing is sent: the
                        // cached code was never changed by the refused uncheck.
                        case 1: setSwitchToState(myConnection_feeds_btn,true);
                            break;
                        case 2: setSwitchToState(friendsOfMyConnection_feeds_btn,true);
                            break;
                        case 3:setSwitchToState(public_feeds_btn,true);
                            break;
                        case 4: setSwitchToState(myConnection_email_btn,true);
                            break;
                        case 5:setSwitchToState(friendsOfMyConnection_email_btn,true);
                            break;
                        case 6: setSwitchToState(public_email_btn,true);
                            break;
                        case 7: setSwitchToState(noShare_email_btn,true);
                            break;
                        case 8: setSwitchToState(myConnection_phone_btn,true);
                            break;
                        case 9:  setSwitchToState(friendsOfMyConnection_phone_btn,true);
                            break;
                        case 10:setSwitchToState(public_phone_btn,true);
                            break;
                        case 11: setSwitchToState(noShare_phone_btn,true);
                            break;
                        case 12:setSwitchToState(myConnection_interests_btn,true);
                            break;
                        case 13:setSwitchToState(friendsOfMyConnection_intersts_btn,true);
                            break;
                        case 14:setSwitchToState(public_interests_btn,true);
                            break;
                        case 15:setSwitchToState(noShare_interests_btn,true);
                            break;
                        case 16:setSwitchToState(myConnection_lastName_btn,true);
                            break;
                        case 17:setSwitchToState(friendsOfMyConnection_lastname_btn,true);
                            break;
                        case 18:setSwitchToState(public_lastName_btn,true);
                            break;
                        case 19:setSwitchToState(noShare_lastName_btn,true);
                            break;
                        case 20:setSwitchToState(myConnection_profession_btn,true);
                            break;
                        case 21:setSwitchToState(friendsOfMyConnection_profession_btn,true);
                            break;
                        case 22: setSwitchToState(public_profession_btn,true);
                            break;
                        case 23:setSwitchToState(noShare_profession_btn,true);
                            break;
                        case 24:setSwitchToState(myConnection_profile_btn,true);
                            break;
                        case 25:setSwitchToState(friendsOfMyConnection_profile_btn,true);
                            break;
                        case 26: setSwitchToState(public_profile_btn,true);
                            break;
                        case 27:setSwitchToState(noShare_profile_btn,true);
                            break;
                        case 28:setSwitchToState(socialChains_email_btn,true);
                            break;
                        case 29: setSwitchToState(socialChains_phone_btn,true);
                            break;
                        case 30:setSwitchToState(socialChains_interests_btn,true);
                            break;
                        case 31:setSwitchToState(socialChains_lastName_btn,true);
                            break;
                        case 32:setSwitchToState(socialChains_profession_btn,true);
                            break;
                        case 33:setSwitchToState(socialChains_profile_btn,true);
                            break;
                    }

                    // Dismissed after the re-check is posted; the switch actually turns on 300 ms
                    // later.
                    dialog.dismiss();

                })
                .build().
                show();
    }

    /*
     * This method is used to update Info
     *
     * @return void
     * */
    private void updateUI(PrivacySettingsResponse response) {

        // With nothing cached the switches stay as the layout sets them.
        if(response==null){
            return;
        }
        // Each setting checks at most one switch, and only for a known code; an unknown code
        // leaves the whole group as laid out. Only true is ever set here, so clearing the siblings
        // depends on onCheckedChanged running during the replay.
        if (response.getFeedsTypeDisplay() == 0) {
            public_feeds_btn.setChecked(true);
        }else if(response.getFeedsTypeDisplay() == 1) {
            myConnection_feeds_btn.setChecked(true);
        }else if(response.getFeedsTypeDisplay() == 2) {
            friendsOfMyConnection_feeds_btn.setChecked(true);
        }

        // The code order here must match the values written in onCheckedChanged; changing one
        // without the other would show a different option from the one sent.
        if (response.getVisibleEmailToOthers() == 0) {
            public_email_btn.setChecked(true);
        }else if(response.getVisibleEmailToOthers() == 1) {
            myConnection_email_btn.setChecked(true);
        }else if(response.getVisibleEmailToOthers() == 2) {
            noShare_email_btn.setChecked(true);
        }else if(response.getVisibleEmailToOthers() == 3) {
            friendsOfMyConnection_email_btn.setChecked(true);
        }else if(response.getVisibleEmailToOthers() == 4) {
            socialChains_email_btn.setChecked(true);
        }

        if (response.getVisiblePhoneToOthers() == 0) {
            public_phone_btn.setChecked(true);
        }else if(response.getVisiblePhoneToOthers() == 1) {
            myConnection_phone_btn.setChecked(true);
        }else if(response.getVisiblePhoneToOthers() == 2) {
            noShare_phone_btn.setChecked(true);
        }else if(response.getVisiblePhoneToOthers() == 3) {
            friendsOfMyConnection_phone_btn.setChecked(true);
        }else if(response.getVisiblePhoneToOthers() == 4) {
            socialChains_phone_btn.setChecked(true);
        }

        if (response.getVisibleInterestToOthers() == 0) {
            public_interests_btn.setChecked(true);
        }else if(response.getVisibleInterestToOthers() == 1) {
            myConnection_interests_btn.setChecked(true);
        }else if(response.getVisibleInterestToOthers() == 2) {
            noShare_interests_btn.setChecked(true);
        }else if(response.getVisibleInterestToOthers() == 3) {
            friendsOfMyConnection_intersts_btn.setChecked(true);
        }else if(response.getVisibleInterestToOthers() == 4) {
            socialChains_interests_btn.setChecked(true);
        }

        if (response.getVisibleLastnameToOthers() == 0) {
            public_lastName_btn.setChecked(true);
        }else if(response.getVisibleLastnameToOthers() == 1) {
            myConnection_lastName_btn.setChecked(true);
        }else if(response.getVisibleLastnameToOthers() == 2) {
            noShare_lastName_btn.setChecked(true);
        }else if(response.getVisibleLastnameToOthers() == 3) {
            friendsOfMyConnection_lastname_btn.setChecked(true);
        }else if(response.getVisibleLastnameToOthers() == 4) {
            socialChains_lastName_btn.setChecked(true);
        }

        if (response.getVisibleProfessionToOthers() == 0) {
            public_profession_btn.setChecked(true);
        }else if(response.getVisibleProfessionToOthers() == 1) {
            myConnection_profession_btn.setChecked(true);
        }else if(response.getVisibleProfessionToOthers() == 2) {
            noShare_profession_btn.setChecked(true);
        }else if(response.getVisibleProfessionToOthers() == 3) {
            friendsOfMyConnection_profession_btn.setChecked(true);
        }else if(response.getVisibleProfessionToOthers() == 4) {
            socialChains_profession_btn.setChecked(true);
        }

        if (response.getVisibleProfileToOthers() == 0) {
            public_profile_btn.setChecked(true);
        }else if(response.getVisibleProfileToOthers() == 1) {
            myConnection_profile_btn.setChecked(true);
        }else if(response.getVisibleProfileToOthers() == 2) {
            noShare_profile_btn.setChecked(true);
        }else if(response.getVisibleProfileToOthers() == 3) {
            friendsOfMyConnection_profile_btn.setChecked(true);
        }else if(response.getVisibleProfileToOthers() == 4) {
            socialChains_profile_btn.setChecked(true);
        }

    }

    /*This is presenters callback method when call success this method will execute
     *
     * @param response this response contains the server response
     *
     * @return void
     * */
    @Override
    public void onSuccess(PrivacySettingsResponse response) {
        try {
            // Stores the presenter's response under the key initUI reads, so the next opening of
            // this screen shows it; the field used for further edits stays the locally edited
            // object.
            PreferenceManager.storePrivacySettings(response, "Privacy_Settings");
            // Each successful update shows a dialog, so every accepted tap produces one success
            // popup.
            customDialogSuccess();



         } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*This is presenters callback method when call failed this method will execute
     *
     * @param msg this contains error msg
     *
     * @return void
     * */
    @Override
    public void onFailure(String msg) {
        // Utilities.internetConnectionAvailable decides between showing the presenter's message in
        // a dialog and showing the offline toast.
        if (Utilities.internetConnectionAvailable(2000)) {
            try {
                customDialogError(msg);
            } catch (Exception e) {
                // A failure while showing the dialog is only logged, so the user sees nothing in
                // that case.
                Log.e("error", e.toString());
            }


        } else {
            Toast.makeText(this, getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();

        }

    }

    /*This is presenters callback method when call start
     * this method will execute
     *
     * @param message this message contain the text
     *
     * @return void
     * */
    @Override
    public void showProgress(String message) {
        try {
            // The message argument is not used; DialogUtils shows the progress view, and
            // closeProgress dismisses it.
            DialogUtils.showProgress(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*This is presenters callback method when call complete
     * this method will execute
     *
     * @return void
     * */
    @Override
    public void closeProgress() {
        try {
            // Paired with showProgress; an exception here is only printed, so the screen carries
            // on either way.
            DialogUtils.dismissProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Shown for missing cached settings and presenter failures; OK only dismisses, so no switch is
     * changed by it.
     */
    private void customDialogError(String error) {
        new iOSDialogBuilder(this)
                .setTitle(getString(R.string.msgPopupHeadingFailure))
                .setFont(typeface)
                .setSubtitle(error)
                .setCancelable(false)
                .setPositiveListener("OK", dialog -> dialog.dismiss())
                .build()
                .show();
    }

    /**
     * Shown after onSuccess has stored the response; OK only dismisses.
     */
    private void customDialogSuccess() {
        new iOSDialogBuilder(this)
                .setTitle(getString(R.string.msgPopupHeadingSuccess))
                .setFont(typeface)
                .setSubtitle(getString(R.string.msgUpdatedSuccessfully))
                .setCancelable(false)
                .setPositiveListener("OK", dialog -> dialog.dismiss())
                .build()
                .show();
    }

    void showPermissionRequest(){

        // The prompt stays visible only while the permission has not been recorded as granted and
        // asking again is still allowed; otherwise the text and its layout are hidden. onResume
        // calls this again, so a grant made elsewhere hides it.
        if( !securePrefsManager.getContactsReadPermission() && securePrefsManager.shouldAskPermissionRationally() ){
            // Only this branch gives the prompt a click listener, which makes the
            // contactsyncpermission case in onClick reachable.
            contactSyncPermission.setOnClickListener(this);

        }else {
            contactSyncPermission.setVisibility(View.GONE);
            contactSyncPermissionLayout.setVisibility(View.GONE);
        }

    }


    private void requestPermission() {
        String[] permissions = {Manifest.permission.READ_CONTACTS};
        // Only READ_CONTACTS is requested, so grantResults[0] in onRequestPermissionsResult is its
        // result.
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result array, which Android delivers when the request is interrupted,
            // changes nothing.
            if (grantResults.length > 0) {
                boolean permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                securePrefsManager.setContactsReadPermissionGranted(permissionGranted);
                if (permissionGranted) {
                    // The switch is turned on with its listener attached, so onCheckedChanged may
                    // handle it too; the status is then stored in both stores here regardless.
                    contactSyncOnOff.setChecked(true);
                    securePrefsManager.setContactSyncStatus(true);
                    PreferenceManager.setContactSyncStatus(true);
                    // Creating the sync account and registering the observer happen only on this
                    // grant path; the observer covers raw contacts and every URI below them, as
                    // notifyForDescendants is true.
                    SocialChainsAccount.createSyncAccount(this);
                    getContentResolver().
                            registerContentObserver(ContactsContract.RawContacts.CONTENT_URI, true,
                                    new ContactsObserver(new Handler()));

                } else {
                    // A denial turns the switch off and stores sync as off in both stores.
                    contactSyncOnOff.setChecked(false);
                    // Below API 23 there is no rationale check, so asking again stays allowed
                    boolean canAskAgain = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS);
                    // This flag feeds showPermissionRequest; false hides the permission prompt
                    // from then on.
                    securePrefsManager.setAskPermissionRationally(canAskAgain);
                    securePrefsManager.setContactSyncStatus(false);
                    PreferenceManager.setContactSyncStatus(false);
                }
            }
        }
    }

    /**
     * Called once from initUI; a granted permission turns sync on and stores it unless the user
     * turned it off here, while a missing permission only unchecks the switch and leaves the
     * stored status unchanged.
     */
    void setContactSyncButton(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED){

            if(securePrefsManager.isContactSyncDisabledByUser()){
                // Respects a user's earlier choice to turn sync off, even though the permission is
                // granted.
                return;
            }
            contactSyncOnOff.setChecked(true);
            securePrefsManager.setContactSyncStatus(true);
            PreferenceManager.setContactSyncStatus(true);
        }else {
            contactSyncOnOff.setChecked(false);

        }
    }

    /**
     * Shows the offline toast itself, so callers only need the boolean; onCheckedChanged relies on
     * this for its offline branch.
     */
    public boolean isNetworkAvailable() {
//check if we are connected to internet, otherwise show a toast
        boolean interNetAvailable = NetworkManager.getInstance().isInternetAvailable(this);
        if (interNetAvailable) {
            return true;
        } else {
            Toast.makeText(this, getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}

/*
 * Settings screen that shows the signed-in user's stored name, email and photo, opens the settings
 * sub-screens, and controls the contact-monetize switch. Simple entries start their screen
 * directly. Email and calendar entries first fetch the saved configuration through
 * SettingsPresenter, and its callback decides which screen opens. The monetize switch sends the
 * cached user record through the same presenter. The new state is saved to PreferenceManager only
 * in onSuccess; onFailure puts the switch back to the last saved state. The presenter reports back
 * through the settingsView methods this class implements.
 */
package go.socialchains.app.views.settingsScreen;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.suke.widget.SwitchButton;
import com.wang.avi.AVLoadingIndicatorView;

import go.socialchains.app.R;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.modal.CalendarSettings.GetCaldavSettingsResponse;
import go.socialchains.app.modal.EmailSettings.GetEmailSettingsResponse;
import go.socialchains.app.modal.loggedInUserData.LoggedInUserResponse;
import go.socialchains.app.presenter.SettingsPresenter;
import go.socialchains.app.views.calendarSettingsInitialScreen.CalendarSettingsInitialScreen;
import go.socialchains.app.views.calenderSettingsScreen.CalendarSettings;
import go.socialchains.app.views.closeAccountScreen.CloseAccount;
import go.socialchains.app.views.contactSyncSettingsScreen.ContactsSyncSettingsScreen;
import go.socialchains.app.views.dialogue.NetworkFailureDialogue;
import go.socialchains.app.views.emailSettingsInitialScreen.EmailSettingsInitialScreen;
import go.socialchains.app.views.emailSettingsScreen.EmailSettings;
import go.socialchains.app.views.emailSignatureScreen.EmailSignature;
import go.socialchains.app.views.inviteFriendsScreen.InviteFriends;
import go.socialchains.app.views.privacySettingsScreen.Privacy;

public class Settings extends AppCompatActivity implements View.OnClickListener, SwitchButton.OnCheckedChangeListener, settingsView {

    private TextView inviteFirendsTV, contactSyncSettings;
    private LoggedInUserResponse response;
    /**
     * State last requested through the switch. onSuccess reads it to persist the confirmed value,
     * so it must be set before the presenter call.
     */
    private boolean monetizeContactON = false;
    private SettingsPresenter settingsPresenter;
    private SwitchButton monetizeContacts_btn;
    private AVLoadingIndicatorView indicatorView;
    /**
     * True only when Utilities reports full access. initUi uses it to decide whether the monetize
     * switch can be toggled.
     */
    private boolean isFacialRecognitionComplete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Created before initUi so the listeners registered there already have a presenter to
        // call.
        settingsPresenter = new SettingsPresenter(this, this);
        initUi();
    }

    private void initUi() {
        if (Utilities.isUserHasFullAcess(this)) {
            isFacialRecognitionComplete = true;
        }
        TextView heading = findViewById(R.id.title);
        heading.setText(getString(R.string.settingsTitle));
        ImageView back = findViewById(R.id.backButton);
        back.setOnClickListener(this);
        ImageView profilePic = findViewById(R.id.pro_pic);
        indicatorView = findViewById(R.id.indicator1);
        TextView username = findViewById(R.id.username);
        TextView email = findViewById(R.id.email);
        TextView privacyBtn = findViewById(R.id.privacyBtn);
        TextView emailSettingsBtn = findViewById(R.id.emailSettings_btn);
        TextView emailSignatureBtn = findViewById(R.id.email_signature_btn);
        contactSyncSettings = findViewById(R.id.contactsyncsettings);
        inviteFirendsTV = findViewById(R.id.inviteFriends);
        TextView calendarSettingsBtn = findViewById(R.id.calendar_settings_btn);
        TextView changePasswordBtn = findViewById(R.id.change_password_btn);
        TextView closeAccountBtn = findViewById(R.id.close_account_btn);
        monetizeContacts_btn = findViewById(R.id.monetizeContacts_btn);
        ImageView contactPool_info_btn = findViewById(R.id.contactPool_info_btn);

        Glide.with(this).asGif().load(R.drawable.instruction).into(contactPool_info_btn);

        contactPool_info_btn.setOnClickListener(this);

        // Without full access the switch still shows the stored state but cannot be toggled.
        if (isFacialRecognitionComplete) {
            monetizeContacts_btn.setEnabled(true);
        } else {
            monetizeContacts_btn.setEnabled(false);
        }

        privacyBtn.setOnClickListener(this);
        emailSettingsBtn.setOnClickListener(this);
        emailSignatureBtn.setOnClickListener(this);
        calendarSettingsBtn.setOnClickListener(this);
        changePasswordBtn.setOnClickListener(this);
        closeAccountBtn.setOnClickListener(this);
        contactSyncSettings.setOnClickListener(this);
        inviteFirendsTV.setOnClickListener(this);
        monetizeContacts_btn.setOnCheckedChangeListener(this);
        // Cached user record. It may be null, and then onCheckedChanged sends nothing.
        response = PreferenceManager.getMyDataPojo("MyData");
        if (response != null) {
            Log.d("ProfileData", response.toString());
        }
        // Each profile field is filled only when its stored string is non-empty; otherwise the
        // layout's default stays.
        if (!PreferenceManager.getString("profilePic").isEmpty())
            Glide.with(Settings.this).load(PreferenceManager.getString("profilePic")).apply(RequestOptions.circleCropTransform()).into(profilePic);

        if (!PreferenceManager.getString("username").isEmpty())
            username.setText(PreferenceManager.getString("username"));

        if (!PreferenceManager.getString("emailId").isEmpty())
            email.setText(PreferenceManager.getString("emailId"));

        // Starts from the locally saved monetize state, not from a server value.
        if (PreferenceManager.isMonetizeContactON()) {
            monetizeContacts_btn.setChecked(true);
        } else {
            monetizeContacts_btn.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Views with a listener but no case here, such as the
        // password and info buttons, produce no action.
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;

            case R.id.privacyBtn:
                Intent privacyIntent = new Intent(this, Privacy.class);
                startActivity(privacyIntent);
                break;

            // Email and calendar settings do not open a screen directly. The spinner is shown and
            // the presenter's callback chooses the target screen.
            case R.id.emailSettings_btn:
                indicatorView.show();
                settingsPresenter.getEmailSettings();
                break;

            case R.id.email_signature_btn:
                Intent emailSignatureIntent = new Intent(this, EmailSignature.class);
                startActivity(emailSignatureIntent);
                break;

            case R.id.calendar_settings_btn:
                indicatorView.show();
                settingsPresenter.getCalDavSettings();
                break;

            case R.id.close_account_btn:
                Intent closeAccountIntent = new Intent(this, CloseAccount.class);
                startActivity(closeAccountIntent);
                break;

            case R.id.contactsyncsettings:
                Intent intent = new Intent(this, ContactsSyncSettingsScreen.class);
                startActivity(intent);
                break;


            case R.id.inviteFriends:
                Intent intent1 = new Intent(this, InviteFriends.class);
                startActivity(intent1);
                break;

        }
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        switch (view.getId()) {
            case R.id.monetizeContacts_btn:
                // With no cached user record, the change is not sent and the switch stays where
                // the user moved it.
                if (response == null) {
                    break;
                }
                // Both branches set the flag and the record's monetize field to the new state,
                // then send the whole record. onSuccess later persists the flag.
                if (isChecked) {
                    response.setMonetize(true);
                    monetizeContactON = true;
                    settingsPresenter.changeMonetizeContactStatusApi(response);
                } else {
                    monetizeContactON = false;
                    response.setMonetize(false);
                    settingsPresenter.changeMonetizeContactStatusApi(response);
                }
                break;
        }

    }

    @Override
    public void onSuccess(JsonObject response) {
        if (monetizeContactON) {
            PreferenceManager.setIsMonetizeContactON(true);
        } else {
            PreferenceManager.setIsMonetizeContactON(false);
        }
    }

    @Override
    public void onFailure(String msg) {
        // Rolls the switch back to the last persisted value, because the requested change was not
        // confirmed.
        if (PreferenceManager.isMonetizeContactON()) {
            monetizeContacts_btn.setChecked(true);
        } else {
            monetizeContacts_btn.setChecked(false);
        }
        // The server message is shown only when Utilities reports a connection; otherwise the
        // network-failure dialogue is shown instead.
        if (Utilities.internetConnectionAvailable(2000)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } else {
            NetworkFailureDialogue.getInstance().show(this);
        }
    }

    @Override
    public void onSuccessGetEmailSettings(GetEmailSettingsResponse response) {
        indicatorView.hide();
        // A non-empty result list counts as configured IMAP: the settings are stored, the flag is
        // set to the string "true", and EmailSettings opens. An empty list sets "false" and opens
        // the initial setup screen.
        if (!response.getResults().isEmpty()) {
            //store this email settings
            PreferenceManager.storeEmailSettings(response, "email_setiings");
            //set Imap configured true
            PreferenceManager.setString("isImapConfigured", "true");
            Log.d("EmailSettings", "" + PreferenceManager.getEmailSettings("email_setiings"));
            Intent intent = new Intent(this, EmailSettings.class);
            startActivity(intent);
        } else {
            PreferenceManager.setString("isImapConfigured", "false");
            Intent intent = new Intent(this, EmailSettingsInitialScreen.class);
            startActivity(intent);
        }
    }

    @Override
    public void onFailureGetEmailSettings(String msg) {
        // Only the spinner is hidden; no screen opens and no message appears.
        indicatorView.hide();
    }

    @Override
    public void onSuccessGetCalDavSettings(GetCaldavSettingsResponse response) {
        indicatorView.hide();
        if (!response.getResults().isEmpty()) {
            // Only the first result is checked. A non-empty selected calendar URL opens
            // CalendarSettings and sets the flag to "true". An empty URL stores the response but
            // leaves isCalendarConfigured unchanged and opens the initial screen. No results at
            // all sets the flag to "false".
            if (!response.getResults().get(0).getSelectedCalendarUrl().isEmpty()) {
                PreferenceManager.storeCalDavSettings(response, "calendar_setiings");
                PreferenceManager.setString("isCalendarConfigured", "true");
                Log.d("EmailSettings", "" + PreferenceManager.getCalDavSettings("calendar_setiings"));
                Intent intent = new Intent(this, CalendarSettings.class);
                startActivity(intent);
            } else {
                //it have response. response is not empty but server calendar not found.
                PreferenceManager.storeCalDavSettings(response, "calendar_setiings");
                Intent intent = new Intent(this, CalendarSettingsInitialScreen.class);
                startActivity(intent);
            }
        } else {
            PreferenceManager.setString("isCalendarConfigured", "false");
            Intent intent = new Intent(this, CalendarSettingsInitialScreen.class);
            startActivity(intent);
        }
    }

    @Override
    public void onFailureGetCalDavSettings(String msg) {
        // As with email, a failure only stops the spinner.
        indicatorView.hide();
    }
}

/*
 * Verifies a phone number with a six-digit SMS code, either after signing in (From "login") or
 * when changing the number (From "updatePhone"). The number comes from preferences or, for an
 * update, from intent extras. The SMS User Consent API hands an incoming message back through
 * onActivityResult, and a regex pulls the code, fills the field and submits it. Presenters answer
 * through the view callbacks: a login result is stored in two preference stores before the home
 * screen opens, while an update result is recorded locally and in the Realm self-conversation. A
 * one-minute countdown hides the resend link after each request.
 */
package go.socialchains.app.views.verifyPhoneScreen;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.gson.JsonElement;
import com.poovam.pinedittextfield.SquarePinField;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.cache.UserProfileManager;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.jobs.GetAllDmJob;
import go.socialchains.app.chat.jobs.GetAllGroupsJob;
import go.socialchains.app.chat.jobs.LoginJob;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.chat.server.NetworkManager;
import go.socialchains.app.helper.AppUpdaterHelper;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.NetwotkUtil;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.PrefManager;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.presenter.signinWithMobilePresenter;
import go.socialchains.app.presenter.verifyPhonePresenter;
import go.socialchains.app.views.ApplicationNavigation;
import go.socialchains.app.views.dialogue.ViewDialog;
import go.socialchains.app.views.signInScreen.SignInWithPhoneNumber;
import go.socialchains.app.views.signInScreen.mobileSignView;
import go.socialchains.app.views.signInScreen.smsreader.AppSignatureHashHelper;
import go.socialchains.app.views.signInScreen.smsreader.SMSReceiver;

import io.realm.Realm;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Response;

public class verifyPhoneScreen extends AppCompatActivity implements verifyPhoneView, View.OnClickListener, mobileSignView, SMSReceiver.OTPReceiveListener {
    private static final String TAG = verifyPhoneScreen.class.getSimpleName();
    String countryCode;
    private SMSReceiver smsReceiver;
    String mobileNumber;
    String from;
    SecurePrefsManager securePrefsManager;
    /**
     * Fresh for each activity instance; paired with the class name as the key when opening and
     * closing the Realm instance.
     */
    String uuid = UUID.randomUUID().toString();
    Realm realm = null;
    /**
     * JSON key of the domains array in the login response; countryCodeLable below is likewise a
     * response key.
     */
    String domains = "domains";
    String countryCodeLable = "country_code";
    PrefManager prefManager;
    /**
     * Non-null only while registered, which lets stopAutoOtpDetection skip unregistering when
     * nothing is registered.
     */
    SmsBroadcastReceiver smsBroadcastReceiver;
    ViewDialog viewDialog;
    private SquarePinField verificationCode;
    private MaterialButton btnSubmit;
    private verifyPhonePresenter verifyPhonePresenter;
    private signinWithMobilePresenter signinWithMobilePresenter;
    private TextView resendButton, tvResend, tvErrorMsg, tv_mobile_no, tv_otp_change_mobile_no;
    private String hashCode;
    private int previousLength;
    /**
     * Links the consent intent launched by the receiver to the matching branch in
     * onActivityResult.
     */
    private static final int REQ_USER_CONSENT = 200;
    /**
     * Static, so it outlives this activity; set to "Yes" just before the home screen opens after a
     * login verification.
     */
    public static String isVerifyLogin = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utilities.updateStatusBarColor(this);
        setContentView(R.layout.verify_otp);
        securePrefsManager = SecurePrefsManager.Companion.getInstance(verifyPhoneScreen.this);
        prefManager = new PrefManager(this);
        // These are defaults from preferences; for "updatePhone" they are replaced below by intent
        // extras.
        mobileNumber = prefManager.getString("phoneNo");
        countryCode = prefManager.getString("countryCode");

        // Opened here and closed in onDestroy with the same uuid and class name;
        // onSuccessVerification(String) writes through it.
        realm = RealmUtils.getInstance(uuid, verifyPhoneScreen.class.getName());
        from = getIntent().getStringExtra("From");

        AppSignatureHashHelper appSignatureHashHelper = new AppSignatureHashHelper(this);
        // Taken from the first signature entry; it is only sent when a login resend calls signIn.
        hashCode = appSignatureHashHelper.getAppSignatures().get(0);

        if (from != null) {
            if (from.equalsIgnoreCase("updatePhone")) {
                mobileNumber = getIntent().getStringExtra("phoneNo");
                countryCode = getIntent().getStringExtra("countryCode");
            }
        }

        initViews();
        // Starts the consent request at creation so a message arriving from now on can be offered;
        // the receiver that catches it is registered in onStart.
        startSmartSmsUserConsent();

    }

    private void startSMSListener() {
        try {
            smsReceiver = new SMSReceiver();
            smsReceiver.setOTPListener(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
            registerReceiver(smsReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null);

            SmsRetrieverClient client = SmsRetriever.getClient(verifyPhoneScreen.this);
            Task<Void> task = client.startSmsRetriever();
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.d(TAG, "startSmsRetriever >>>>>>>>>>>> ");

                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        try {

            viewDialog = new ViewDialog(this);
            verificationCode = findViewById(R.id.verificationCode);

            btnSubmit = findViewById(R.id.btnSubmit);
            btnSubmit.setOnClickListener(this);

            resendButton = findViewById(R.id.resendButton);
            tvResend = findViewById(R.id.tvResend);
            tvErrorMsg = findViewById(R.id.tvErrorMsg);
            tv_mobile_no = findViewById(R.id.tv_otp_mobile_no);
            tv_otp_change_mobile_no = findViewById(R.id.tv_otp_change_mobile_no);
            tvResend.setOnClickListener(this);
            tv_otp_change_mobile_no.setOnClickListener(this);


            verifyPhonePresenter = new verifyPhonePresenter(this, this);
            signinWithMobilePresenter = new signinWithMobilePresenter(this, this);

            // Displayed with a leading plus, e.g. "91" and "9876543210" give "+919876543210".
            String phoneNo = "+" + countryCode + mobileNumber;
            tv_mobile_no.setText(phoneNo);

            // Started before any send so the resend link stays hidden for the first minute.
            startTimer();


            // Only the number-update flow requests a code when the screen opens; other flows send
            // nothing from here at start.
            if (from.equalsIgnoreCase("updatePhone")) {
                String nameCode = getIntent().getStringExtra("name_code");

                // The intent's name_code is preferred; the saved one is used when the extra is
                // missing or empty.
                if (nameCode == null || nameCode.equalsIgnoreCase(""))
                    nameCode = prefManager.getString("name_code");

                verifyPhonePresenter.sendOTP(mobileNumber, countryCode, 2, nameCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startTimer() {
        // Counts down 60 seconds, ticking once a second.
        new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                NumberFormat f = new DecimalFormat("00");
                // E.g. 45000 ms left gives min 0 and sec 45, shown as "00:45"; the DecimalFormat
                // pads to two digits.
                long min = (millisUntilFinished / 60000) % 60;
                long sec = (millisUntilFinished / 1000) % 60;
                String result = f.format(min) + ":" + f.format(sec);
                String remaining = "<font color='#000000'><b>" + result + "</b></font>";
                // While ticking, the countdown text shows and tvResend is hidden; onFinish swaps
                // them so the user can tap resend.
                resendButton.setText(Html.fromHtml("Remaining " + remaining));
                tvResend.setVisibility(View.INVISIBLE);
                resendButton.setVisibility(View.VISIBLE);
            }

            public void onFinish() {

                tvResend.setVisibility(View.VISIBLE);
                resendButton.setVisibility(View.INVISIBLE);
            }
        }.start();
    }

    private void closeProgress() {
        try {
            viewDialog.hideDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showProgress() {
        try {
            viewDialog.showDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;

            case R.id.tvResend:

                // Hidden at once so it can't be tapped again before the new countdown ends.
                tvResend.setVisibility(View.INVISIBLE);

                startTimer();
                // The match on "login" is case-sensitive; that flow resends through the sign-in
                // presenter with the signature hash, and any other flow uses sendOTP as initViews
                // does.
                if (from != null && from.equals("login")) {
                    signinWithMobilePresenter.signIn(mobileNumber, countryCode, hashCode);
                } else {
                    String nameCode = prefManager.getString("name_code");

                    // The intent's name_code overrides the saved one only in the update flow, and
                    // only when it is non-empty.
                    if ("updatePhone".equalsIgnoreCase(this.from) && getIntent().getStringExtra("name_code") != null && !getIntent().getStringExtra("name_code").equalsIgnoreCase(""))
                        nameCode = getIntent().getStringExtra("name_code");


                    verifyPhonePresenter.sendOTP(mobileNumber, countryCode, 2, nameCode);
                }
                break;

            case R.id.btnSubmit:
                onSubmitClicked();
                break;

            case R.id.tv_otp_change_mobile_no:
                // Returns to phone-number entry and finishes this screen so back does not lead
                // here.
                Intent intent = new Intent(verifyPhoneScreen.this, SignInWithPhoneNumber.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Shared by the submit button and the auto-filled code from the SMS.
     */
    private void onSubmitClicked() {
        ChatUtils.printLog("LOginTIME", "" + ChatUtils.getCurrentTime());
        // Checks run in order: connectivity, phone validity, then code length; each failure shows
        // a toast and stops before any progress dialog.
        if (NetworkManager.getInstance().isInternetAvailable(this)) {
            if (!Utilities.isMobileNumberValid(countryCode, mobileNumber)) {
                Toast.makeText(verifyPhoneScreen.this, "Invalid phone number", Toast.LENGTH_SHORT).show();
            } else {
                String code = verificationCode.getText().toString();
                // The trimmed code must be exactly six characters, e.g. " 12345 " trims to five
                // and only shows the toast.
                if ((code.trim().length() > 0) && (code.trim().length() == 6)) {
                    // The progress dialog opened here is closed by the success and failure
                    // callbacks.
                    showProgress();
                    // A case-sensitive "login" selects the login verification call; any other or
                    // null flow uses plain verifyOTP.
                    if (from != null && from.equals("login"))
                        verifyPhonePresenter.verifyOTPLogin(code);
                    else
                        verifyPhonePresenter.verifyOTP(code);
                } else {
                    Toast.makeText(verifyPhoneScreen.this, getString(R.string.msgEnterVerificationCode), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(verifyPhoneScreen.this, getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSuccess(String message, int type) {
        // Makes the resend link visible again once the send result arrives.
        tvResend.setVisibility(View.VISIBLE);
        closeProgress();
        try {
            Utilities.customDialog(getString(R.string.msgPopupHeadingSuccess), message, this);
        } catch (Exception e) {
            Log.d("Error", e.toString());
        }
    }

    @Override
    public void onSuccess(Response<JsonElement> json, int type) {
        try {
            closeProgress();
            String message = "OTP sent";
            // Falls back to "OTP sent" when the body is null or has no "message" field.
            if (json.body() != null && json.body().getAsJsonObject().has("message"))
                message = json.body().getAsJsonObject().get("message").getAsString();

            Utilities.customDialog(getString(R.string.msgPopupHeadingSuccess), message, this);
            // Starts a fresh countdown after a successful send.
            startTimer();
        } catch (Exception e) {
            Log.d("Error", e.toString());
        }
    }

    @Override
    public void onFailure(String error) {
        try {
            closeProgress();
            resendButton.setVisibility(View.VISIBLE);
            // When connected, the server's error goes into a dialog; otherwise a generic
            // no-connection toast is shown instead.
            if (NetwotkUtil.getInstnace().isNetworkConnected()) {
                Utilities.customDialog(getString(R.string.msgPopupHeadingFailed), error, this);
            } else {
                Toast.makeText(this, getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewAppUpdate() {
        AppUpdaterHelper.getInstance().checkAppUpdate(verifyPhoneScreen.this);
    }

    @Override
    public void onSuccessVerification(String message) {
        closeProgress();
        btnSubmit.setVisibility(View.VISIBLE);
        // Runs before the user name changes below, so it updates the conversation stored under the
        // old name, setting types 1 and 0.
        realm.executeTransaction(realm -> {
            RealmConversation realmConversation = ConversationApi.getConversation(realm, SocialChainApp.getUserName());
            if (realmConversation != null) {
                realmConversation.setConversationType(1);
                realmConversation.setContactType(0);
            }

        });
        Log.d(TAG, "countryCode " + countryCode);
        Log.d(TAG, "mobileNumber " + mobileNumber);
        prefManager.saveString("countryCode", countryCode);
        prefManager.saveString("phoneNo", mobileNumber);
        // No plus sign here, e.g. "91" and "9876543210" give "919876543210"; the self-conversation
        // is then inserted under that name.
        SocialChainApp.setUserName(countryCode + mobileNumber);
        ConversationApi.insertSelfConversation(realm, SocialChainApp.getUserName());
        Toast.makeText(verifyPhoneScreen.this, getString(R.string.msgPhoneNoVerified), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onSuccessVerification(Response<JsonElement> json, int type) {
        // Any exception, such as a null body, a missing key or a wrong JSON type, is printed and
        // the screen stays open with progress closed.
        try {
            closeProgress();
            btnSubmit.setVisibility(View.VISIBLE);
            Toast.makeText(verifyPhoneScreen.this, getString(R.string.msgPhoneNoVerified), Toast.LENGTH_SHORT).show();
            String domain = "";
            // Only the first domain entry is read; its domain and its user's username and email
            // are saved. An empty array saves nothing here.
            if (json.body().getAsJsonObject().get(domains).getAsJsonArray().size() > 0) {
                domain = json.body().getAsJsonObject().get(domains).getAsJsonArray().get(0).getAsJsonObject().get("domain").getAsString();
                prefManager.saveString("domain", domain);
                String userName = json.body().getAsJsonObject().get(domains).getAsJsonArray().get(0).getAsJsonObject().get("user").getAsJsonObject().get("username").getAsString();
                prefManager.saveString("username", userName);
                String emailId = json.body().getAsJsonObject().get(domains).getAsJsonArray().get(0).getAsJsonObject().get("user").getAsJsonObject().get("email").getAsString();
                prefManager.saveString("emailId", emailId);
            }

            // Each value is mirrored into both prefManager and PreferenceManager; user_id is
            // stored as a string.
            if (json.body().getAsJsonObject().has("user_id")) {
                int id = json.body().getAsJsonObject().get("user_id").getAsInt();
                prefManager.saveString("userId", "" + id);
                PreferenceManager.setString("userId", "" + id);
            }

            // Skipped when the key is absent or JSON null, so the country code saved earlier is
            // kept.
            if (json.body().getAsJsonObject().has(countryCodeLable) && !json.body().getAsJsonObject().get(countryCodeLable).isJsonNull()) {
                String country_code = json.body().getAsJsonObject().get(countryCodeLable).getAsString();
                prefManager.saveString("countryCode", country_code);
                PreferenceManager.setString("countryCode", country_code);
            }

            if (json.body().getAsJsonObject().has("token")) {
                String token = json.body().getAsJsonObject().get("token").getAsString();
                // Stored with a prefix, e.g. token "abc" is saved as "JWT abc".
                prefManager.saveString("token", "JWT " + token);
                PreferenceManager.setString("token", "JWT " + token);
            }
            if (json.body().getAsJsonObject().has("user_profile")) {
                String profile = json.body().getAsJsonObject().get("user_profile").getAsString();
                prefManager.saveString("user_profile", profile);
                PreferenceManager.setString("user_profile", profile);
            }
            if (json.body().getAsJsonObject().has("jid")) {
                String loginId = json.body().getAsJsonObject().get("jid").getAsString();
                // The raw jid passes through AppUtils.getValidJid before it is stored.
                String jid = "" + AppUtils.getValidJid("" + loginId);
                prefManager.saveString("XMPP_LOGIN_JID", jid);
                PreferenceManager.setString("XMPP_LOGIN_JID", jid);

            }


            // Built from this screen's own number, not from the response's country code.
            SocialChainApp.setUserName(countryCode + mobileNumber);
            prefManager.saveString("isUserLoggedIn", "true");
            PreferenceManager.setString("isUserLoggedIn", "true");
            securePrefsManager.setIsUserLogin(true);

            ChatUtils.printLog("API_SECOND_LAST_LOGIN", "has: " + json.body().getAsJsonObject().has("second_last_login"));
            if (json.body().getAsJsonObject().has("second_last_login")) {
                long secondLogin = json.body().getAsJsonObject().get("second_last_login").getAsLong();
                ChatUtils.printLog("API_SECOND_LAST_LOGIN", "secondLogin: " + secondLogin);
                securePrefsManager.saveLong("SECOND_LAST_LOGIN", secondLogin);
                PreferenceManager.setLong("SECOND_LAST_LOGIN", secondLogin);
            }

            // Home opens only if some domain is stored, from this response or an earlier one;
            // otherwise the user stays on this screen.
            if (!TextUtils.isEmpty(prefManager.getString("domain"))) {
                UserProfileManager.Companion.getInstance().getUserProfile();
                securePrefsManager.saveBoolean("FROM_LOGIN_NEW", true);
                // Queues the login, direct-message and group jobs in the background, then sets the
                // database version to 12 before binding data.
                SocialChainApp.getLoginJobManager().addJobInBackground(new LoginJob(ChatUtils.getJobOrFileId(), "Create Account"));
                SocialChainApp.getMiscJobManager().addJobInBackground(new GetAllDmJob());
                SocialChainApp.getMiscJobManager().addJobInBackground(new GetAllGroupsJob());
                securePrefsManager.setDatabaseVersion(12);
                SocialChainApp.bindRequiredData();
                isVerifyLogin = "Yes";
                ApplicationNavigation.getInstance().startHomeScreen(verifyPhoneScreen.this);
                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailureVerification(String error) {
        closeProgress();
        btnSubmit.setVisibility(View.VISIBLE);
        Toast.makeText(verifyPhoneScreen.this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onOTPReceived(String otp) {
        // The empty alternative lets a match start anywhere, so find returns the first six
        // consecutive digits, e.g. "Code 482913 is valid" gives "482913" and "12345678" gives
        // "123456".
        Pattern pb = Pattern.compile("(|^)\\d{6}");
        Matcher m = pb.matcher(otp);

        if (m.find()) {
            verificationCode.setText(m.group(0));
            // Submits at once, going through the same checks as a button press.
            onSubmitClicked();
        }

    }

    @Override
    public void onOTPTimeOut() {

    }

    @Override
    public void onOTPReceivedError(String error) {

    }

    @Override
    protected void onDestroy() {

        RealmUtils.closeInstance(realm, uuid, verifyPhoneScreen.class.getName());
        // Unregisters the consent receiver so no broadcast reaches a destroyed activity.
        stopAutoOtpDetection();
        super.onDestroy();
    }


    void stopAutoOtpDetection() {
        try {
            // The null check and reset make repeated calls harmless; errors thrown by
            // unregistering are caught and printed.
            if (smsBroadcastReceiver != null) {
                unregisterReceiver(smsBroadcastReceiver);
                smsBroadcastReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerBroadcastReceiver() {

        // Clears any earlier receiver first so repeated onStart calls leave only one registered.
        stopAutoOtpDetection();
        smsBroadcastReceiver = new SmsBroadcastReceiver();
        smsBroadcastReceiver.smsBroadcastReceiverListener = new SmsBroadcastReceiver.SmsBroadcastReceiverListener() {
            @Override
            public void onSuccess(Intent intent) {
                // Launching the consent intent shows the system prompt; its result comes back to
                // onActivityResult under REQ_USER_CONSENT.
                startActivityForResult(intent, REQ_USER_CONSENT);
            }

            @Override
            public void onFailure() {

            }
        };
        IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // SEND_PERMISSION limits delivery to broadcasters that hold that permission.
        registerReceiver(smsBroadcastReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerBroadcastReceiver();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_USER_CONSENT:
                // Acts only when the user allowed access and data came back; a denial is ignored.
                if ((resultCode == RESULT_OK) && (data != null)) {
                    //That gives all message to us. We need to get the code from inside with regex
                    String message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
                    onOTPReceived(message);
                }
                break;
        }
    }

    private void startSmartSmsUserConsent() {
        SmsRetrieverClient client = SmsRetriever.getClient(this);

        // A null sender lets a message from any number be offered for consent.
        client.startSmsUserConsent(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Also finishes the activities below this one in the task that share its affinity, so back
        // leaves the flow.
        finishAffinity();

    }
}

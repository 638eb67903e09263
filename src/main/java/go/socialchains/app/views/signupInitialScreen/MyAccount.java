/*
 * Shows the signed-in user's identity and address details, loaded from secure preferences, and
 * lets the user edit the fields that are not locked before sending them to a profile presenter.
 * initViews fills every input from SecurePrefsManager keys. handleViewForManualEntry, setPageInfo,
 * hidePhoneInputs and, under some conditions, disablePopulatedFields then decide which fields
 * show, which are marked required and which are locked, based on scan and verification flags
 * stored as the strings "true" and "false". Submitting runs validateManualData, copies the fields
 * into the LoggedInUserResponse read from PreferenceManager and calls
 * MyInfoPresenter.updateProfile. onSuccess writes the same values back to secure preferences and
 * shows a dialog that closes the screen. The country, state and city pickers report back through
 * listener callbacks, and each callback clears the fields that depend on the one chosen.
 */
package go.socialchains.app.views.signupInitialScreen;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.gdacciaro.iOSDialog.iOSDialog;
import com.gdacciaro.iOSDialog.iOSDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hbb20.CountryCodePicker;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.helper.AssetJsonParser;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.loggedInUserData.LoggedInUserResponse;
import go.socialchains.app.presenter.MyInfoPresenter;
import go.socialchains.app.presenter.emailVerificationPresenter;
import go.socialchains.app.views.ApplicationNavigation;
import go.socialchains.app.views.Fragments.Profile.MyInfo.myInfoView;
import go.socialchains.app.views.barcodescanner.DocumentChooserActivity;
import go.socialchains.app.views.dialogue.NetworkFailureDialogue;
import go.socialchains.app.views.dialogue.bottomSheet.DialogUtils;
import go.socialchains.app.views.dialogue.bottomSheet.citySelector.CitySelectionAdapter;
import go.socialchains.app.views.dialogue.bottomSheet.countrySelector.CountryModel;
import go.socialchains.app.views.dialogue.bottomSheet.countrySelector.CountrySelectionAdapter;
import go.socialchains.app.views.dialogue.bottomSheet.stateSelector.StateSelectionAdapter;
import go.socialchains.app.views.dialogue.bottomSheet.stateSelector.StateSelectionFragment;
import go.socialchains.app.views.emailVerificationScreen.emailVerificationView;
import go.socialchains.app.views.verifyPhoneScreen.verifyPhoneScreen;
import go.socialchains.app.views.verifyPhotoIDScreen.verifyPhotoIdScreen;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Response;

/**
 * Receives results from two presenters, through myInfoView for profile updates and
 * emailVerificationView for email responses, and from three bottom-sheet selection adapters. Both
 * presenters call back into the shared onSuccess and failure handlers below.
 */
public class MyAccount extends AppCompatActivity implements View.OnClickListener, myInfoView, emailVerificationView, CountrySelectionAdapter.CountrySelectionListner, StateSelectionAdapter.StateSelectionListner, CitySelectionAdapter.CitySelectionListner {
    private TextInputEditText NameInput;
    private TextInputLayout NameLayout;
    private TextInputEditText firstNameInput;
    private TextInputLayout firstNameLayout;
    private TextInputEditText lastNameInput;
    private TextInputLayout lastNameLayout;
    private CountryCodePicker ccp;
    private TextInputEditText mobileInput;
    private TextInputEditText dobInput;
    private TextInputEditText gopidInput;
    private TextInputEditText aadharReferenceNmberInput;
    private TextInputLayout aadharReferenceNmberLayout;
    private TextInputEditText addres1Input;
    private TextInputEditText cityInput;
    private TextInputEditText countryInput;
    private TextInputEditText stateInput;
    private TextInputEditText zipCodeInput;
    private TextInputEditText emailInput;
    private TextInputEditText ethereumWalletInput;
    /**
     * Banner that tells the user which document to copy their details from. setPageInfo hides it
     * once a barcode has been read.
     */
    TextView _tvPageInfo;
    TextInputLayout ethereumwallet;
    FrameLayout phone_layout;
    MyInfoPresenter myInfoPresenter;
    ImageView scanYourDocument;
    TextView scanYourDocumentTV;
    ImageView scanYourDocumentTickMark;
    LoggedInUserResponse loggedInUserResponse;
    SecurePrefsManager securePrefsManager;
    ImageView verifyPhotoId;
    TextView verifyPhotoIdTV;
    FrameLayout greyoutFrame;
    FrameLayout scannerGreyoutframe;
    ImageView verifyPhotoIdTickMark;
    TextView horizontalSeperatorTV;
    TextView vertcalSeperatorTV;
    LinearLayout to_do_list;
    private Button submitButton;
    /**
     * Set only by setGovermentId when the ID field shows a masked value. getGovermentId reads it
     * to decide whether the text on screen must be swapped back for the stored number.
     */
    boolean GOVERMENT_CODE_HASED = false;
    emailVerificationPresenter emailVerificationPresenter;

    /**
     * These layouts are the hint holders that updatePlaceHoldersAsMandatory and
     * govtIdValidationHint relabel. They must be found before handleViewForManualEntry runs.
     */
    private TextInputLayout dataofbirthHolder, govissuesphotoIdHolder, address1Holder, cityHolder, stateHolder, countryHolder, zipcodeHolder;
    /**
     * Shown by the proof dialog of every address-related field in onClick: address, country,
     * state, city and postal code.
     */
    String docMessage = "To update your address, please send a proof of address (e.g. utility bill) to support@nimbly.example for verification.";

    /**
     * Shown by the proof dialog of the name, first name and last name fields.
     */
    String docNameMessage = "To update your name, please send a proof of name change(e.g. a recent photo id) to support@nimbly.example for verification.";
    String invalidPostalCode = "Invalid postal code";
    /**
     * Read from the "aadharreferncenumber" key. The reference number row is shown only when this
     * value is non-empty.
     */
    private String aadharRefernceNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myaccount);
        // Must be assigned before initViews, because nearly every step there reads a preference
        // key through this manager.
        securePrefsManager = SecurePrefsManager.Companion.getInstance(SocialChainApp.getContext());
        // Passes this activity as the view, so email responses arrive at the onSuccess(Response)
        // and onVerifcationFailure overloads.
        emailVerificationPresenter = new emailVerificationPresenter(this, this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i("email", " on finish popup");
    }

    private void initViews() {

        findViewById(R.id.backButton).setOnClickListener(this);
        // The toolbar "done" button is relabelled and becomes the real submit action. The separate
        // btnSubmit button found further down is hidden.
        Button doneButton = findViewById(R.id.done);
        doneButton.setText("Submit");
        doneButton.setTextSize(18);
        doneButton.setOnClickListener(this);

        _tvPageInfo = findViewById(R.id._tvPageInfo);

        to_do_list = findViewById(R.id.to_do_list);
        scanYourDocument = findViewById(R.id.scan_document_image);
        scanYourDocument.setClickable(true);
        scanYourDocument.setOnClickListener(this);
        scanYourDocumentTV = findViewById(R.id.scan_document_text);
        scanYourDocumentTickMark = findViewById(R.id.scannig_tick_mark);
        scanYourDocumentTickMark = findViewById(R.id.scannig_tick_mark);
        horizontalSeperatorTV = findViewById(R.id.horizontal_cardview_seperator);
        vertcalSeperatorTV = findViewById(R.id.vertical_seperator);

        // Without document scanning, the scan tile and its separator are removed. With scanning, a
        // completed read (isBarcodeRead "true" and the temporary flag "false") locks the tile and
        // shows its tick.
        if (!Utilities.isDocumentScanningAvailable(MyAccount.this)) {
            scanYourDocument.setVisibility(View.GONE);
            scanYourDocumentTV.setVisibility(View.GONE);
            findViewById(R.id.scan_document).setVisibility(View.GONE);
            vertcalSeperatorTV.setVisibility(View.GONE);
        } else if (securePrefsManager.getString("isBarcodeRead").equals("true") && securePrefsManager.getString("isBarcodeRead_TEMP").equals("false")) {
            scanYourDocument.setClickable(false);
            scanYourDocumentTickMark.setVisibility(View.VISIBLE);
        }


        greyoutFrame = findViewById(R.id.greyoutframe);
        scannerGreyoutframe = findViewById(R.id.scannerGreyoutframe);

        verifyPhotoId = findViewById(R.id.photo_id_verification_image);
        verifyPhotoId.setOnClickListener(this);
        verifyPhotoId.setClickable(false);
        // The photo ID tile starts greyed out and unclickable. The checks below remove the overlay
        // only when their preconditions hold.
        greyoutFrame.setForeground(new ColorDrawable(getResources().getColor(R.color.trans_light_grey)));

        verifyPhotoIdTV = findViewById(R.id.photo_id_verification_text);
        verifyPhotoIdTickMark = findViewById(R.id.photoid_tickmark);

        //grey overlay keeps photo id verification disabled until scanning and account details are done
        if (Utilities.isDocumentScanningAvailable(MyAccount.this) && securePrefsManager.getString("isBarcodeRead").equals("true") && securePrefsManager.getString("isAccountDetailsUpdated").equals("true")) {
            verifyPhotoId.setClickable(true);
            greyoutFrame.setForeground(null);
        }

        //if document scanning is not available, only the account details are required to remove the grey foreground.

        else if (!Utilities.isDocumentScanningAvailable(MyAccount.this) && securePrefsManager.getString("isAccountDetailsUpdated").equals("true")) {
            verifyPhotoId.setClickable(true);
            greyoutFrame.setForeground(null);
        }
        // A verified photo ID overrides the earlier branches: the tile shows its tick, stops
        // accepting taps and loses the overlay, whatever the scan state.
        if (securePrefsManager.getString("photoIdVerified").equals("true")) {
            verifyPhotoId.setClickable(false);
            verifyPhotoIdTickMark.setVisibility(View.VISIBLE);
            greyoutFrame.setForeground(null);
        }
        NameLayout = findViewById(R.id.NameTxtInputLayout);
        NameInput = findViewById(R.id.NameInput);
        NameInput.setText(securePrefsManager.getString("name"));

        NameInput.setOnClickListener(this);
        firstNameLayout = findViewById(R.id.first_name);
        firstNameInput = findViewById(R.id.firstNameInput);
        firstNameInput.setText(securePrefsManager.getString("first_name"));
        // Focus goes to the first name only when no stored first name exists, which steers a new
        // user to the first empty field.
        if (TextUtils.isEmpty(firstNameInput.getText().toString())) {
            firstNameInput.requestFocus();
        }
        firstNameInput.setOnClickListener(this);
        lastNameLayout = findViewById(R.id.last_name);
        lastNameInput = findViewById(R.id.lastNameInput);
        lastNameInput.setText(securePrefsManager.getString("last_name"));
        lastNameInput.setOnClickListener(this);

        // A user who is in India and has scanned gets a single full-name field. Everyone else gets
        // separate first and last name fields. validateManualData picks its name checks from
        // NameLayout's visibility, so the two must stay in step.
        if (Utilities.isIndiaAndScanned(this)) {
            NameLayout.setVisibility(View.VISIBLE);
            firstNameLayout.setVisibility(View.GONE);
            lastNameLayout.setVisibility(View.GONE);
        } else {
            NameLayout.setVisibility(View.GONE);
            firstNameLayout.setVisibility(View.VISIBLE);
            lastNameLayout.setVisibility(View.VISIBLE);
        }
        emailInput = findViewById(R.id.emaiAddress);
        emailInput.setText(securePrefsManager.getString("emailId").trim());

        phone_layout = findViewById(R.id.phone_layout);
        ccp = findViewById(R.id.ccp);
        mobileInput = findViewById(R.id.mobileInput);
        mobileInput.setText(securePrefsManager.getString("phoneNo"));
        final ImageView phone_verification_check_tickmark = findViewById(R.id.phone_verification_check);
        // The tick shows only when the stored phoneVerified flag is exactly "true".
        if (securePrefsManager.getString("phoneVerified").equals("true"))
            phone_verification_check_tickmark.setVisibility(View.VISIBLE);
        mobileInput.setOnClickListener(this);
        // The number cannot be typed here. A tap opens the phone verification screen through
        // onClick instead.
        mobileInput.setFocusable(false);
        dobInput = findViewById(R.id.dobInput);
        dobInput.setText(securePrefsManager.getString("dateOfBirth"));
        dobInput.setOnClickListener(this);
        // Not focusable, so the keyboard never opens; a tap opens showDatePicker, which is the
        // only way to change the date.
        dobInput.setFocusable(false);
        TextInputLayout governmentPhotoIdhintLayout = findViewById(R.id.govissuesphotoId);
        // The end icon of the ID field opens an explanatory dialog about why a government ID is
        // requested.
        governmentPhotoIdhintLayout.setEndIconOnClickListener(view -> Utilities.customDialog("Why We Ask For Your Government-Issued ID", "Nimbly is a global social media community where all users are real and not fake! The only way we can be sure of that is by asking new users to provide their government-issued photo ID when they join Nimbly. We don’t ask you to upload or store your ID.\n" +
                "\n" +
                "\tOnly verified users are allowed to start circles and earn and spend SONA coins.  Without going through this verification process, a user has limited access to Nimbly and can only view content and post in private circles they are invited to.", MyAccount.this));
        gopidInput = findViewById(R.id.govissuesphotoIdInput);
        aadharRefernceNumber = securePrefsManager.getString("aadharreferncenumber");
        // Depending on the verification flags, this may show the ID masked rather than in full.
        setGovermentId();
        gopidInput.setOnClickListener(this);
        // For India the field takes digits only and at most 12 characters, which matches the exact
        // 12-digit check in validateManualData. Other countries get a 1000-character cap.
        if (Utilities.isIndia(this)) {
            gopidInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(12);

            gopidInput.setFilters(FilterArray);
        } else {
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(1000);
            gopidInput.setFilters(FilterArray);
        }
        aadharReferenceNmberInput = findViewById(R.id.aadharreferencenumberInput);
        aadharReferenceNmberLayout = findViewById(R.id.aadharreferencenumber);
        aadharRefernceNumber = securePrefsManager.getString("aadharreferncenumber");
        // The reference number row appears only when the user is in India and scanned, the secure
        // QR flag is set and a stored value exists. In every other case both the input and its
        // layout are removed.
        if (Utilities.isIndiaAndScanned(MyAccount.this) && Utilities.isSecureQRCode(this) && !TextUtils.isEmpty(aadharRefernceNumber)) {
            aadharReferenceNmberInput.setText(securePrefsManager.getString("aadharreferncenumber"));
        } else {
            aadharReferenceNmberInput.setVisibility(View.GONE);
            aadharReferenceNmberLayout.setVisibility(View.GONE);

        }

        Log.i("myaccount", "governemt id proof loaded");
        addres1Input = findViewById(R.id.address1Input);
        addres1Input.setText(securePrefsManager.getString("addressline1"));
        addres1Input.setOnClickListener(this);
        cityInput = findViewById(R.id.cityInput);
        cityInput.setText(securePrefsManager.getString("city"));
        cityInput.setOnClickListener(this);
        stateInput = findViewById(R.id.stateInput);
        stateInput.setText(securePrefsManager.getString("state"));
        stateInput.setFocusable(false);
        stateInput.setOnClickListener(this);
        countryInput = findViewById(R.id.countryInput);
        // The country is stored as a code and shown as a name. validateAndSubmitForm converts the
        // name back to a code before sending.
        countryInput.setText(AssetJsonParser.getInstance().getCountryNameByCode(this, securePrefsManager.getString("country")));
        countryInput.setFocusable(false);
        countryInput.setOnClickListener(this);
        zipCodeInput = findViewById(R.id.zipcodeInput);
        zipCodeInput.setText(securePrefsManager.getString("zipcode"));
        zipCodeInput.setOnClickListener(this);
        ethereumwallet = findViewById(R.id.ethereumwallet);
        // The wallet row is always hidden, but its stored value is still loaded so that submit
        // sends it back unchanged.
        ethereumwallet.setVisibility(View.GONE);
        ethereumWalletInput = findViewById(R.id.ethereumwalletInput);
        ethereumWalletInput.setText(securePrefsManager.getString("ethereum_wallet"));
        submitButton = findViewById(R.id.btnSubmit);
        submitButton.setText(R.string.save_message);
        submitButton.setVisibility(View.GONE);
        submitButton.setOnClickListener(this);

        myInfoPresenter = new MyInfoPresenter(this, this);
        // This stored object is the one validateAndSubmitForm mutates and sends, so fields this
        // screen does not edit keep their stored values.
        loggedInUserResponse = PreferenceManager.getMyDataPojo("MyData");

        // The toolbar title view is looked up by an id from the country code picker library's
        // resource class.
        TextView toolBarTitle = findViewById(com.hbb20.R.id.title);
        toolBarTitle.setText(getString(R.string.myaccount_title));


        dataofbirthHolder = findViewById(R.id.dataofbirth);
        govissuesphotoIdHolder = findViewById(R.id.govissuesphotoId);
        address1Holder = findViewById(R.id.address1);
        cityHolder = findViewById(R.id.city);
        stateHolder = findViewById(R.id.state);
        countryHolder = findViewById(R.id.country);
        zipcodeHolder = findViewById(R.id.zipcode);
        // Layout adjustments run after all inputs are filled, so the locking step can compare
        // against values already on screen.
        handleViewForManualEntry();
        setPageInfo();
        hidePhoneInputs();
        // Fields that already hold values are locked when the user is fully verified, when a
        // barcode has been read, or when the photo ID is verified and the account details have
        // been updated.
        if (Utilities.isUserFullyVerified(this) || securePrefsManager.getString("isBarcodeRead").equals("true") || (securePrefsManager.getString("photoIdVerified").equals("true") && securePrefsManager.getString("isAccountDetailsUpdated").equals("true"))) {
            disablePopulatedFields();
        }
    }

    private void setPageInfo() {
        try {
            // Once a barcode is read the banner is hidden. Otherwise its text names the document
            // that fits the user's country: Aadhaar for India, a driver's licence for the USA or
            // Canada, and a licence or passport elsewhere.
            if (securePrefsManager.getString("isBarcodeRead").equals("true")) {
                _tvPageInfo.setVisibility(View.GONE);
            } else {
                _tvPageInfo.setVisibility(View.VISIBLE);
                if (Utilities.isIndia(this)) {
                    _tvPageInfo.setText("Please submit your info as in the Aadhaar card.");
                } else if (Utilities.isUsaOrCanada(this)) {
                    _tvPageInfo.setText("Please submit your info as in the Driver’s License.");
                } else {
                    _tvPageInfo.setText("Please submit your info as in the Driver’s License /Passport.");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The ID is masked only when both the account details and the photo ID are verified. The tag
     * keeps the full number, and the flag records that masking took place. If masking yields
     * nothing, the full number is shown instead.
     */
    private void setGovermentId() {
        try {
            if (securePrefsManager.getString("isAccountDetailsUpdated").equals("true") && securePrefsManager.getString("photoIdVerified").equals("true")
            ) {
                String hashedCode = hashGovernmentId(securePrefsManager.getString("governemtidnumber"));
                if (hashedCode != null && hashedCode.length() > 0) {
                    gopidInput.setText(hashedCode);
                    gopidInput.setTag(securePrefsManager.getString("governemtidnumber"));
                    GOVERMENT_CODE_HASED = true;
                } else {
                    gopidInput.setText(securePrefsManager.getString("governemtidnumber"));
                }

            } else
                gopidInput.setText(securePrefsManager.getString("governemtidnumber"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses setGovermentId's masking. If the field still equals the mask of the stored number,
     * the user has not edited it and the stored full number is returned. Any other text is treated
     * as a newly entered ID and returned as typed. On an exception it returns null, and the caller
     * then falls back to the raw field text.
     */
    private String getGovermentId() {
        try {
            if (securePrefsManager.getString("isAccountDetailsUpdated").equals("true") && securePrefsManager.getString("photoIdVerified").equals("true")
            ) {

                String hashedCode = gopidInput.getText().toString();
                if (GOVERMENT_CODE_HASED) {
                    String authorizedCode = hashGovernmentId(securePrefsManager.getString("governemtidnumber"));
                    if (authorizedCode != null && authorizedCode.equals(hashedCode)) {
                        return securePrefsManager.getString("governemtidnumber");
                    } else {
                        return hashedCode;
                    }

                }


                return gopidInput.getText().toString();
            } else
                return gopidInput.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces all but the last four characters with asterisks; for example "AB1234567" (9
     * characters) becomes "*****4567". An empty string returns null. A value of 1 to 3 characters
     * makes substring throw; the exception is caught and null is returned.
     */
    private String hashGovernmentId(String plainCode) {

        try {
            if (plainCode.length() > 0) {
                String lastDigits = plainCode.substring(plainCode.length() - 4, plainCode.length());
                String hashedCode = "";
                for (int i = 0; i < plainCode.length() - 4; i++) {
                    hashedCode += "*";
                }
                hashedCode += lastDigits;
                return hashedCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public void onClick(View v) {
        // Most field cases follow one pattern. If Utilities.isProofsRequired holds for the stored
        // value, the field is made non-focusable and a dialog explains that a proof is needed.
        // Otherwise the field is made focusable so it can be edited.
        switch (v.getId()) {

            case R.id.backButton:
                finish();
                break;
            case R.id.done:
                validateAndSubmitForm();
                break;
            case R.id.dobInput:
                showDatePicker();
                break;
            case R.id.govissuesphotoIdInput:
                // The check uses the stored ID, not the text currently shown, which may be masked.
                if (Utilities.isProofsRequired(securePrefsManager.getString("governemtidnumber"), this)) {
                    gopidInput.setFocusable(false);
                    gopidInput.setClickable(true);
                    Utilities.customDialog(getString(R.string.alert_title_note), "To update your government photo id, please send a government-issued photo id proof to support@nimbly.example for verification.", this);
                } else {
                    gopidInput.setFocusable(true);
                    gopidInput.setClickable(true);
                }
                break;
            case R.id.address1Input:
                if (Utilities.isProofsRequired(securePrefsManager.getString("addressline1"), this)) {
                    addres1Input.setFocusable(false);
                    addres1Input.setClickable(true);
                    Utilities.customDialog(getResources().getString(R.string.alert_title_note), docMessage, this);
                } else {
                    addres1Input.setFocusable(true);
                    addres1Input.setClickable(true);
                }
                break;
            case R.id.countryInput:
                if (Utilities.isProofsRequired(securePrefsManager.getString("country"), this)) {
                    countryInput.setFocusable(false);
                    countryInput.setClickable(true);
                    Utilities.customDialog(getResources().getString(R.string.alert_title_note), docMessage, this);
                } else {
                    countryInput.setFocusable(true);
                    countryInput.setClickable(true);
                }
                break;
            // State is never typed. When no proof is required, a picker opens for the country name
            // currently shown, and the chosen state comes back through onStateSelected.
            case R.id.stateInput:
                if (Utilities.isProofsRequired(securePrefsManager.getString("state"), this)) {
                    stateInput.setFocusable(false);
                    stateInput.setClickable(true);
                    Utilities.customDialog(getResources().getString(R.string.alert_title_note), docMessage, this);
                } else {
                    stateInput.setFocusable(false);
                    stateInput.setClickable(true);
                    StateSelectionFragment fragment = new StateSelectionFragment(countryInput.getText().toString());
                    fragment.show(getSupportFragmentManager(), "State");
                }
                break;
            case R.id.cityInput:
                if (Utilities.isProofsRequired(securePrefsManager.getString("city"), this)) {
                    cityInput.setFocusable(false);
                    cityInput.setClickable(true);
                    Utilities.customDialog(getString(R.string.alert_title_note), docMessage, this);

                } else {
                    // A city can only be chosen after a state, because onStateSelected and
                    // onCountrySelected clear the city whenever its parent changes.
                    if (stateInput.getText().toString().length() == 0) {
                        Utilities.customDialog(getString(R.string.alert_title_note), "Please select state to continue", this);
                    } else {
                        cityInput.setClickable(true);
                    }
                }
                break;
            case R.id.zipcodeInput:
                if (Utilities.isProofsRequired(securePrefsManager.getString("zipcode"), this)) {
                    zipCodeInput.setFocusable(false);
                    zipCodeInput.setClickable(true);
                    Utilities.customDialog(getString(R.string.alert_title_note), docMessage, this);
                } else {
                    zipCodeInput.setFocusable(true);
                    zipCodeInput.setClickable(true);
                }
                break;

            case R.id.scan_document_image:
                // Hands off to the document chooser with a caller identifier and finishes this
                // screen, so it does not stay on the back stack.
                Intent fillByScanDocumentEvent = new Intent(MyAccount.this, DocumentChooserActivity.class);
                fillByScanDocumentEvent.putExtra("callerIdentifier", "callerMyaccount");
                startActivity(fillByScanDocumentEvent);
                finish();
                break;

            case R.id.photo_id_verification_image:
                // Also finishes this screen after starting photo ID verification.
                Intent i = new Intent(MyAccount.this, verifyPhotoIdScreen.class);
                startActivity(i);
                finish();
                break;

            case R.id.NameInput:
                if (Utilities.isProofsRequired(securePrefsManager.getString("name"), this)) {
                    NameInput.setFocusable(false);
                    NameInput.setClickable(true);
                    Utilities.customDialog(getString(R.string.alert_title_note), docNameMessage, this);
                } else {
                    NameInput.setFocusable(true);
                    NameInput.setClickable(true);
                }
                break;
            case R.id.firstNameInput:
                if (Utilities.isProofsRequired(securePrefsManager.getString("first_name"), this)) {
                    firstNameInput.setFocusable(false);
                    firstNameInput.setClickable(true);
                    Utilities.customDialog(getString(R.string.alert_title_note), docNameMessage, this);
                } else {
                    firstNameInput.setFocusable(true);
                    firstNameInput.setClickable(true);
                }
                break;
            case R.id.lastNameInput:
                if (Utilities.isProofsRequired(securePrefsManager.getString("last_name"), this)) {
                    lastNameInput.setFocusable(false);
                    lastNameInput.setClickable(true);
                    Utilities.customDialog(getString(R.string.alert_title_note), docNameMessage, this);
                } else {
                    lastNameInput.setFocusable(true);
                    lastNameInput.setClickable(true);
                }
                break;

            case R.id.aadharreferencenumberInput:
                if (Utilities.isProofsRequired(securePrefsManager.getString("name"), this)) {
                    aadharReferenceNmberInput.setFocusable(false);
                    aadharReferenceNmberInput.setClickable(true);
                    Utilities.customDialog(getString(R.string.alert_title_note), "To update your Secure QR code, please send a latest aadhaar id proof to support@nimbly.example for verification.", this);
                } else {
                    aadharReferenceNmberInput.setFocusable(true);
                    aadharReferenceNmberInput.setClickable(true);
                }
                break;
            //click for change mobile no
            case R.id.mobileInput:
                // Unlike the scan and photo ID cases, this one does not finish, so the user
                // returns to this screen after changing the number.
                Intent mobileVerificationIntent = new Intent(MyAccount.this, verifyPhoneScreen.class);
                mobileVerificationIntent.putExtra("myAccountIntent", true);
                startActivity(mobileVerificationIntent);
                break;
        }
    }

    private void validateAndSubmitForm() {
        try {
            if (isValidData()) {
                // When the photo ID can be scanned or scanning is not allowed, first and last name
                // are sent. Otherwise, a user in India who has scanned sends only the full name,
                // with first and last name cleared to empty strings, and everyone else sends first
                // and last name.
                if (securePrefsManager.canScanPhotoId() || !Utilities.isAllowedToScanGovernamentId(this)) {
                    loggedInUserResponse.setFirstName(firstNameInput.getText().toString());
                    loggedInUserResponse.setLastName(lastNameInput.getText().toString());


                } else {
                    if (Utilities.isIndiaAndScanned(MyAccount.this)) {
                        loggedInUserResponse.setName(NameInput.getText().toString());
                        loggedInUserResponse.setFirstName("");
                        loggedInUserResponse.setLastName("");
                    } else {
                        loggedInUserResponse.setFirstName(firstNameInput.getText().toString());
                        loggedInUserResponse.setLastName(lastNameInput.getText().toString());
                    }

                }
                loggedInUserResponse.setEmail(emailInput.getText().toString().trim());
                loggedInUserResponse.setDateOfBirth(dobInput.getText().toString());
                loggedInUserResponse.setAddress(addres1Input.getText().toString());
                loggedInUserResponse.setCity(cityInput.getText().toString());
                loggedInUserResponse.setState(stateInput.getText().toString());
                // Converts the displayed country name back to the code that initViews decoded, so
                // the stored format is kept.
                String countryCode = AssetJsonParser.getInstance().getCountryCodeByName(MyAccount.this, countryInput.getText().toString());
                loggedInUserResponse.setCountryIso3(countryCode);
                loggedInUserResponse.setPostcode(zipCodeInput.getText().toString());
                loggedInUserResponse.setAadhar("account");
                // Sends the full ID whenever the masked text was left untouched. An empty result
                // falls back to whatever the field holds.
                String govermentId = getGovermentId();

                if (govermentId != null && govermentId.length() > 0) {
                    loggedInUserResponse.setPhoto_id(govermentId);
                } else {
                    loggedInUserResponse.setPhoto_id(gopidInput.getText().toString());
                }
                loggedInUserResponse.setEthereumWallet(ethereumWalletInput.getText().toString());
                loggedInUserResponse.setIsSubscribed(true);
                // The scanned flag sent to the server mirrors the local barcode-read preference.
                if (securePrefsManager.getString("isBarcodeRead").equals("true")) {
                    loggedInUserResponse.setScanned(true);
                } else {
                    loggedInUserResponse.setScanned(false);
                }

                // The request is started before the spinner is shown. Each response path closes
                // the spinner again through closeProgress.
                myInfoPresenter.updateProfile(loggedInUserResponse);
                showProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(JsonObject response) {
        try {
            // The submitted values are written to secure preferences before the dialog opens. The
            // finally block closes the spinner even when the response lacks a "user" string and
            // getAsString throws.
            updateProfile();
            customDialog(response.get("user").getAsString(), this);
        } catch (Exception ex) {
            Log.e("error", ex.toString());
        } finally {
            closeProgress();
        }
    }


    @Override
    public void onSuccess(Response<JsonElement> response) {
        // Handles the email verification presenter's response. A "data" string in the body
        // replaces the default message.
        closeProgress();
        String msg = "Email sent";
        if (response.body() != null && response.body().getAsJsonObject().has("data")) {
            msg = response.body().getAsJsonObject().get("data").getAsString();
        }

        try {

            Utilities.customDialog(getString(R.string.msgPopupHeadingInformation), msg, this);
        } catch (Exception exception) {
            Log.d("Error", exception.toString());
        }
    }

    @Override
    public void onFailure(String msg) {
        closeProgress();
        // After any profile failure the separate submit button stays hidden. With a connection the
        // server message is shown as a toast; without one, a network failure dialog is shown
        // instead.
        submitButton.setVisibility(View.GONE);
        if (Utilities.internetConnectionAvailable(2000)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } else {
            NetworkFailureDialogue.getInstance().show(this);
        }
    }

    @Override
    public void onVerifcationFailure(String msg) {
        closeProgress();
        // Same connectivity split as onFailure, but it leaves the submit button alone.
        if (Utilities.internetConnectionAvailable(2000)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } else {
            NetworkFailureDialogue.getInstance().show(this);
        }
    }

    private void customDialog(String msg, Context context) {
        Typeface mFont = ResourcesCompat.getFont(this, R.font.noir_pro_light);
        // Cannot be cancelled, so OK is the only way out. It sends a user who is not fully
        // verified on to the next profile step through ApplicationNavigation, then closes this
        // screen in every case.
        iOSDialogBuilder iOSDialogBuilder = new iOSDialogBuilder(context)
                .setTitle(getString(R.string.msgPopupHeadingInformation))
                .setFont(mFont)
                .setSubtitle(msg)
                .setCancelable(false)
                .setPositiveListener("OK", dialog -> {
                    dialog.dismiss();
                    if (!Utilities.isUserFullyVerified(MyAccount.this)) {
                        ApplicationNavigation.getInstance().updateProfile(MyAccount.this);
                    }
                    finish();

                });
        iOSDialog iOSDialog = iOSDialogBuilder.build();
        iOSDialog.show();
    }

    public boolean isValidData() {
        return validateManualData();
    }

    /*
    Disables the fields that already hold saved values.
     */
    public void disablePopulatedFields() {
        // A stored value counts as populated when it is non-empty and not a single space. Each
        // locked field goes through addGrayForground, which disables and greys it.
        if (!TextUtils.isEmpty(securePrefsManager.getString("name")) && !securePrefsManager.getString("name").equals(" ")) {
            NameInput.setFocusable(false);
            NameInput.setClickable(true);
            addGrayForground(NameInput);
        }
        if (!TextUtils.isEmpty(securePrefsManager.getString("first_name")) && !securePrefsManager.getString("first_name").equals(" ")) {
            firstNameInput.setFocusable(false);
            firstNameInput.setClickable(true);
            addGrayForground(firstNameInput);
        }
        if (!TextUtils.isEmpty(securePrefsManager.getString("last_name")) && !securePrefsManager.getString("last_name").equals(" ")) {
            lastNameInput.setFocusable(false);
            lastNameInput.setClickable(true);
            addGrayForground(lastNameInput);
        }
        // The date of birth is locked only when it is longer than six characters. A bare
        // four-digit year therefore stays editable, and showDatePicker then limits the choice to
        // that year.
        if (!TextUtils.isEmpty(securePrefsManager.getString("dateOfBirth"))
                && !securePrefsManager.getString("dateOfBirth").equals(" ") && securePrefsManager.getString("dateOfBirth").length() > 6) {
            dobInput.setFocusable(false);
            dobInput.setClickable(true);
            addGrayForground(dobInput);
        }
        if (!TextUtils.isEmpty(securePrefsManager.getString("governemtidnumber")) && !securePrefsManager.getString("governemtidnumber").equals(" ")) {
            gopidInput.setFocusable(false);
            gopidInput.setClickable(true);
            addGrayForground(gopidInput);
        }
        if (!TextUtils.isEmpty(securePrefsManager.getString("aadharreferncenumber")) && !securePrefsManager.getString("aadharreferncenumber").equals(" ")) {
            aadharReferenceNmberInput.setFocusable(false);
            aadharReferenceNmberInput.setClickable(true);
            addGrayForground(aadharReferenceNmberInput);
        }
        if (!TextUtils.isEmpty(securePrefsManager.getString("addressline1")) && !securePrefsManager.getString("addressline1").equals(" ")) {
            addres1Input.setFocusable(false);
            addres1Input.setClickable(true);
            addGrayForground(addres1Input);
        }
        if (!TextUtils.isEmpty(securePrefsManager.getString("city")) && !securePrefsManager.getString("city").equals(" ")) {
            cityInput.setFocusable(false);
            cityInput.setClickable(true);
            addGrayForground(cityInput);
        }
        if (!TextUtils.isEmpty(securePrefsManager.getString("state")) && !securePrefsManager.getString("state").equals(" ")) {
            stateInput.setFocusable(false);
            stateInput.setClickable(true);
            addGrayForground(stateInput);
        }
        if (!TextUtils.isEmpty(securePrefsManager.getString("country")) && !securePrefsManager.getString("country").equals(" ")) {
            countryInput.setFocusable(false);
            countryInput.setClickable(true);
            addGrayForground(countryInput);
        }
        if (!TextUtils.isEmpty(securePrefsManager.getString("zipcode")) && !securePrefsManager.getString("zipcode").equals(" ")) {
            zipCodeInput.setFocusable(false);
            zipCodeInput.setClickable(true);
            addGrayForground(zipCodeInput);
        }
    }

    void handleViewForManualEntry() {
        try {
            // When ID scanning is allowed and the photo ID can still be scanned, the scan tile is
            // disabled and greyed and the address fields are marked required. When the photo ID is
            // already verified, the scan tile only stops responding. In either allowed case the ID
            // hint is refreshed.
            if (Utilities.isAllowedToScanGovernamentId(this)) {
                if (securePrefsManager.canScanPhotoId()) {
                    ethereumwallet.setVisibility(View.GONE);
                    scanYourDocument.setClickable(false);
                    scanYourDocument.setOnClickListener(null);
                    scannerGreyoutframe.setForeground(new ColorDrawable(getResources().getColor(R.color.trans_light_grey)));

                    updatePlaceHoldersAsMandatory();
                } else if (securePrefsManager.getString("photoIdVerified").equals("true")) {

                    scanYourDocument.setClickable(false);
                    scanYourDocument.setOnClickListener(null);


                }

                govtIdValidationHint();
            } else {
                // Without ID scanning the scanner frame is removed, and the weight sum drops to 1
                // so the remaining tile fills the row.
                scannerGreyoutframe.setVisibility(View.GONE);
                to_do_list.setWeightSum(1);
                ethereumwallet.setVisibility(View.GONE);
                updatePlaceHoldersAsMandatory();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Hides the wallet row on every path, including after an exception.
            ethereumwallet.setVisibility(View.GONE);
        }
    }

    private void updatePlaceHoldersAsMandatory() {
        try {
            // A trailing asterisk marks a field as required. The ID hint is chosen separately,
            // because it may be optional.
            dataofbirthHolder.setHint("Date of Birth*");
            govtIdValidationHint();
            address1Holder.setHint("Address1*");
            cityHolder.setHint("City*");
            stateHolder.setHint("State*");
            countryHolder.setHint("Country*");
            zipcodeHolder.setHint("Postal code*");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean validateManualData() {
        try {
            // The checks run in a fixed order, and the first failure shows a toast and returns
            // false. A user with several errors sees them one at a time, from top to bottom.
            if (NameLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(NameInput.getText().toString().trim())) {
                Toast.makeText(this, "Name is required", Toast.LENGTH_SHORT).show();
                NameInput.requestFocus();
                return false;
            } else if (NameLayout.getVisibility() == View.GONE && TextUtils.isEmpty(firstNameInput.getText().toString().trim())) {
                Toast.makeText(this, "First name is required", Toast.LENGTH_SHORT).show();
                firstNameInput.requestFocus();
                return false;
            } else if (NameLayout.getVisibility() == View.GONE && TextUtils.isEmpty(lastNameInput.getText().toString().trim())) {
                Toast.makeText(this, "Last name is required", Toast.LENGTH_SHORT).show();
                lastNameInput.requestFocus();
                return false;
            } else if (Objects.requireNonNull(emailInput.getText().toString().trim()).length() > 0 && !Utilities.isValidEmail(emailInput.getText().toString().trim())) {
                emailInput.setFocusable(true);
                Toast.makeText(this, "Enter valid email", Toast.LENGTH_SHORT).show();
                return false;
            } else if (mobileInput.getText().toString().trim().length() < 7 || mobileInput.getText().toString().trim().length() > 13) {
                mobileInput.setFocusable(true);
                Toast.makeText(this, "Enter valid mobile number", Toast.LENGTH_SHORT).show();
                return false;
            } else if (TextUtils.isEmpty(dobInput.getText().toString()) || dobInput.getText().toString().length() < 6) {
                Toast.makeText(this, "Please select date of birth", Toast.LENGTH_SHORT).show();
                return false;
            } else if (TextUtils.isEmpty(gopidInput.getText().toString().trim())) {
                gopidInput.requestFocus();
                govtIdValidationError();

                return false;
            } else if (Utilities.isIndia(this) && (gopidInput.getText().toString().length() < 12 || gopidInput.getText().toString().length() > 12)) {
                gopidInput.requestFocus();
                Toast.makeText(this, "Aadhar number should be 12 digits", Toast.LENGTH_SHORT).show();
                return false;
            } else if (TextUtils.isEmpty(countryInput.getText().toString())) {
                Toast.makeText(this, "Please select country name", Toast.LENGTH_SHORT).show();
                countryInput.requestFocus();
                return false;
            } else if (TextUtils.isEmpty(stateInput.getText().toString())) {
                Toast.makeText(this, "Please enter state name", Toast.LENGTH_SHORT).show();
                stateInput.requestFocus();
                return false;
            } else if (TextUtils.isEmpty(zipCodeInput.getText().toString().trim())) {
                Toast.makeText(this, "Please enter postal code", Toast.LENGTH_SHORT).show();
                zipCodeInput.requestFocus();
                return false;
            } else if (!validatePostalcode(zipCodeInput.getText().toString())) {
                zipCodeInput.requestFocus();
                return false;
            } else if (TextUtils.isEmpty(cityInput.getText().toString())) {
                Toast.makeText(this, "Please enter city name", Toast.LENGTH_SHORT).show();
                cityInput.requestFocus();
                return false;
            } else if (TextUtils.isEmpty(addres1Input.getText().toString())) {
                Toast.makeText(this, "Please enter address", Toast.LENGTH_SHORT).show();
                addres1Input.requestFocus();
                return false;
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Any exception during validation counts as invalid, so a failure here never submits the
        // form.
        return false;
    }

    public void updateProfile() {
        try {
            // Saves back exactly what validateAndSubmitForm put into the response object. The
            // photo ID goes under both "governemtidnumber" and "photo_id". The country is saved as
            // the ISO3 code that initViews turns back into a name. Phone number, reference number
            // and verification flags are not written here.
            securePrefsManager.saveString("name", loggedInUserResponse.getName());
            securePrefsManager.saveString("first_name", loggedInUserResponse.getFirstName());
            securePrefsManager.saveString("last_name", loggedInUserResponse.getLastName());
            securePrefsManager.saveString("emailId", loggedInUserResponse.getEmail());
            securePrefsManager.saveString("dateOfBirth", loggedInUserResponse.getDateOfBirth());
            securePrefsManager.saveString("addressline1", loggedInUserResponse.getAddress());
            securePrefsManager.saveString("governemtidnumber", loggedInUserResponse.getPhoto_id());
            securePrefsManager.saveString("photo_id", loggedInUserResponse.getPhoto_id());

            securePrefsManager.saveString("city", loggedInUserResponse.getCity());
            securePrefsManager.saveString("state", loggedInUserResponse.getState());
            securePrefsManager.saveString("zipcode", loggedInUserResponse.getPostcode());
            securePrefsManager.saveString("country", loggedInUserResponse.getCountryIso3());
            securePrefsManager.saveString("ethereum_wallet", loggedInUserResponse.getEthereumWallet());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void govtIdValidationError() {
        // Chooses the missing-ID message by country, using the same three-way split as
        // setPageInfo.
        if (Utilities.isIndia(this)) {
            Toast.makeText(this, "Please provide your Aadhaar Number", Toast.LENGTH_SHORT).show();
        } else if (Utilities.isUsaOrCanada(this)) {
            Toast.makeText(this, "Please provide your driving license number", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Please provide your passport number", Toast.LENGTH_SHORT).show();
        }

    }

    public void govtIdValidationHint() {
        // The ID hint loses its asterisk only when the barcode read was skipped, no barcode has
        // been read and isIdLaminatedORScanAttemptsReached is false. In every other case the hint
        // marks the ID as required.
        if (securePrefsManager.getString("isBarcodeReadSkipped").equals("true") && securePrefsManager.getString("isBarcodeRead").equals("false") && !securePrefsManager.isIdLaminatedORScanAttemptsReached()) {
            if (Utilities.isIndia(this)) {
                govissuesphotoIdHolder.setHint("Please provide your Aadhaar Number");
            } else if (Utilities.isUsaOrCanada(this)) {
                govissuesphotoIdHolder.setHint("Please provide your driving license number");
            } else {
                govissuesphotoIdHolder.setHint("Please provide your passport number");
            }
        } else {
            if (Utilities.isIndia(this)) {
                govissuesphotoIdHolder.setHint("Please provide your Aadhaar Number*");
            } else if (Utilities.isUsaOrCanada(this)) {
                govissuesphotoIdHolder.setHint("Please provide your driving license number*");
            } else {
                govissuesphotoIdHolder.setHint("Please provide your passport number*");
            }
        }
    }

    /**
     * The input is trimmed first, then checked against the rules of the first matching country.
     * USA: 5 digits or ZIP+4, such as "12345" or "12345-6789", skipped entirely after a barcode or
     * secure QR read. Canada: 5 or 6 letters or digits, with a space between the two halves
     * ignored, so "K1A 0B1" passes.
     * Australia: exactly 4 digits. India: exactly 6 digits. Any other country: 1 to 10 characters
     * of any kind. Every failure shows its own message.
     */
    public boolean validatePostalcode(String postalcode) {
        try {
            // Trimming comes first, so surrounding spaces never count toward the length limits
            // below.
            postalcode = postalcode.trim();
            if (Utilities.isUsa(MyAccount.this)) {
                // For the USA, a barcode read or a secure QR read accepts any value without
                // checking it.
                if (securePrefsManager.getString("isBarcodeRead").equals("true")) {
                    return true;
                } else if (securePrefsManager.getString("isSecureQRCode").equals("true")) {
                    return true;
                } else
                    // US ZIP code: 5 digits or 5 digits - 4 digits
                    if (postalcode.length() >= 5) {
                        // matches() needs the whole string to fit. For example, "12345-678" fails
                        // because only three digits follow the hyphen.
                        Matcher objUsa = Pattern.compile("^[0-9]{5}(?:-[0-9]{4})?$").matcher(postalcode);
                        if (objUsa.matches()) {
                            return true;
                        } else {
                            Toast.makeText(MyAccount.this, invalidPostalCode, Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    } else {
                        Toast.makeText(MyAccount.this, invalidPostalCode, Toast.LENGTH_SHORT).show();
                        return false;
                    }


            } else if (Utilities.isCanada(MyAccount.this)) {
                // Canadian postal code: 5 or 6 alphanumeric characters, optional middle space
                postalcode = postalcode.replaceFirst("^(\\w{3}) (\\w{3})$", "$1$2");
                if (postalcode.length() == 5 || postalcode.length() == 6) {
                    Matcher objCanda = Pattern.compile("^[a-zA-Z0-9]+$").matcher(postalcode);
                    if (objCanda.matches()) {
                        return true;
                    } else {
                        Toast.makeText(MyAccount.this, "Postal code should be alpha numeric only", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } else {
                    Toast.makeText(MyAccount.this, invalidPostalCode, Toast.LENGTH_SHORT).show();
                    return false;
                }

            } else if (Utilities.isAustralia(MyAccount.this)) {
                if (postalcode.length() == 4) {
                    // The length is checked before the digits, so "12a4" gets the numeric-only
                    // message and "123" gets the generic invalid message.
                    Matcher objAustralia = Pattern.compile("[0-9]+").matcher(postalcode);
                    if (objAustralia.matches()) {
                        return true;
                    } else {
                        Toast.makeText(MyAccount.this, "Postal code should be numeric only", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } else {
                    Toast.makeText(MyAccount.this, invalidPostalCode, Toast.LENGTH_SHORT).show();
                    return false;
                }

            } else if (Utilities.isIndia(MyAccount.this)) {
                if (postalcode.length() == 6) {
                    Matcher objIndia = Pattern.compile("[0-9]+").matcher(postalcode);
                    if (objIndia.matches()) {
                        return true;
                    } else {
                        Toast.makeText(MyAccount.this, "Postal code should be numeric only", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } else {
                    Toast.makeText(MyAccount.this, invalidPostalCode, Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                // For any other country, a code of 1 to 10 characters passes, with no check on its
                // content.
                if (postalcode.length() > 0 && postalcode.length() <= 10) {
                    return true;
                } else {
                    Toast.makeText(MyAccount.this, invalidPostalCode, Toast.LENGTH_SHORT).show();
                    return false;

                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public void onCountrySelected(CountryModel country) {
        // A new country makes the old state and city meaningless, so both are cleared and must be
        // chosen again.
        countryInput.setText(country.getName());
        stateInput.setText("");
        cityInput.setText("");
    }

    @Override
    public void onStateSelected(String state) {
        // Picking a state clears the city, which onClick only lets the user fill once a state
        // exists.
        stateInput.setText(state);
        cityInput.setText("");
    }

    /**
     * Disables the input and keeps its direct parent view visible, so a locked field stays on
     * the form showing greyed out.
     */
    public void addGrayForground(TextInputEditText view) {
        try {
            // Disabling the view, not just making it unfocusable, is what keeps a locked field
            // from being edited.
            view.setEnabled(false);
            view.setFocusable(false);
            view.setActivated(false);
            view.setTextColor(Color.GRAY);
            ((View) (view.getParent())).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeProgress() {
        try {
            // Both spinner helpers swallow exceptions, so a spinner that fails to show or close
            // never interrupts a response handler.
            DialogUtils.dismissProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgress() {
        try {
            DialogUtils.showProgress(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    Date getDateMinDate() {
        try {
            // Expects the stored date of birth to be a bare year. For example, "1990" gives
            // January 1, 1990, with the time of day left at the current time because set() changes
            // only the date fields. A value that is not a number is caught and returns null.
            int year = Integer.parseInt(securePrefsManager.getString("dateOfBirth"));
            final Calendar calendar = Calendar.getInstance();
            calendar.set(year, Calendar.JANUARY, 1);
            return new Date(calendar.getTimeInMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    Date getDateMaxDate() {
        try {
            // The counterpart of getDateMinDate; for "1990" it gives December 31, 1990.
            int year = Integer.parseInt(securePrefsManager.getString("dateOfBirth"));
            final Calendar calendar = Calendar.getInstance();
            calendar.set(year, Calendar.DECEMBER, 31);
            return new Date(calendar.getTimeInMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    void hidePhoneInputs() {
        try {
            // The phone row is hidden only when ID scanning is allowed and a barcode has already
            // been read.
            if (Utilities.isAllowedToScanGovernamentId(this))
                if (securePrefsManager.getString("isBarcodeRead").equals("true"))
                    phone_layout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showDatePicker() {
        try {
            // Get the current year, month, and day from the calendar
            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // Create a new DatePickerDialog with the current year, month, and day set as default
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, selectedYear, monthOfYear, dayOfMonth) -> {
                try {
                    // Set the selected year, month, and day in a new calendar
                    Calendar selectedDate = Calendar.getInstance();
                    // The picker's month is zero-based, which matches Calendar, so it is passed
                    // through unchanged.
                    selectedDate.set(selectedYear, monthOfYear, dayOfMonth);

                    // Show the selected date in the date of birth field
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                    String dateString = dateFormat.format(selectedDate.getTimeInMillis());
                    dobInput.setText(dateString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, year, month, day);

            // When only the birth year is saved, limit the picker to that year
            if (securePrefsManager.getString("dateOfBirth").length() == 4) {
                // If the stored four characters are not a number, getDateMinDate returns null and
                // getTime() throws. The outer catch then handles it and no picker is shown.
                Date maxDate = getDateMaxDate();
                Date minDate = getDateMinDate();
                datePickerDialog.getDatePicker().setMinDate(minDate.getTime());
                datePickerDialog.getDatePicker().setMaxDate(maxDate.getTime());
            }

            // Shows the spinner form of the picker instead of the calendar grid.
            datePickerDialog.getDatePicker().setCalendarViewShown(false);
            datePickerDialog.show();
            // The button colours are set after show(), because the dialog's buttons are only
            // available once the dialog has been shown.
            datePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(Color.LTGRAY); // Set cancel button text color to light gray
            datePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(Color.DKGRAY); // Set OK button text color to dark gray


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCitySelected(String city) {
        // City is the last level of the country, state and city chain, so nothing else is cleared.
        cityInput.setText(city);
    }

}

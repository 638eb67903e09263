/*
 * Runs the identity-document step: it launches a barcode or QR scanner, writes the captured
 * Aadhaar QR or driver's license fields into the preferences store, validates them and uploads
 * them to the profile API, or sends the user to manual entry in MyAccount. FAILURE_COUNTER is the
 * shared state. It starts at -1, getProfile loads it from the server, and startScanning opens the
 * scanner only at counts 0 and 1. Each failed scan passes through onBarcodeScanerFails, which may
 * first ask whether the ID is laminated, and then updateScanAttemptsCount, whose server reply
 * leads to another attempt or to manual entry. A good parse runs validateScannedData, autoSaveData
 * and updateProfile in turn.
 */
package go.socialchains.app.views.barcodescanner;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.gdacciaro.iOSDialog.iOSDialog;
import com.gdacciaro.iOSDialog.iOSDialogBuilder;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.notbytes.barcode_reader.BarcodeReaderActivity;
import com.notbytes.barcode_reader.LogUtil;
import com.notbytes.barcode_reader.lanscape.BarcodeReaderLandscapeActivity;

import go.socialchains.app.R;
import go.socialchains.app.helper.DeviceUtil;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.ScanAttemptsResult;
import go.socialchains.app.modal.barcode.BarcodeData;
import go.socialchains.app.modal.loggedInUserData.LoggedInUserResponse;
import go.socialchains.app.parser.AadhaarXmlParserXml;
import go.socialchains.app.services.ApiClient;
import go.socialchains.app.views.ApplicationNavigation;
import go.socialchains.app.views.signupInitialScreen.MyAccount;

import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own click listener, so onClick dispatches the back button, scan button and
 * skip link by view id.
 */
public class DocumentChooserActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set by parseAadharData. It is true when the QR text lacks the PrintLetterBarcodeData marker
     * and is parsed in the secure format, and it decides which preference key receives the uid.
     */
    boolean isSecueQRCode = false;
    /**
     * Reset to false before each scanner result and set by parseAadharData on a null parse or any
     * exception. onActivityResult reads it only for India, to count a failed attempt.
     */
    boolean isUnableToParseData = false;
    Button chooseDocument;
    TextView skipLink;
    /**
     * Failed scans as known to the server. -1 means the profile has not loaded yet, and while it
     * stays -1 the scan button does nothing. updateScanAttemptsCount increments it and then
     * replaces it with the server's count.
     */
    int FAILURE_COUNTER = -1;
    /**
     * startScanning opens the scanner only while the counter is below this. With 2, the user gets
     * attempts at counts 0 and 1; at or above it, the remaining-attempts dialog sends the user to
     * manual entry.
     */
    int MAXIMUM_ATTEMPTS = 2;
    // Secure preferences store
    SecurePrefsManager securePrefsManager;

    /**
     * Built once by customDialog and then reused, so its listeners keep the intent and context
     * from that first call. onStop dismisses only this dialog.
     */
    iOSDialog dialog;
    /**
     * Lamination question, built on first use. Later calls only change its subtitle.
     */
    iOSDialog laminationConfirmationDialog;
    /**
     * Remaining-attempts dialog, built on first use. Later calls only swap the message, and its
     * buttons read FAILURE_COUNTER at the moment they are tapped.
     */
    iOSDialog remainAttemptsDialog;
    /**
     * Full-screen overlay spinner created in initProgressBar. It is shown before each request and
     * hidden in that request's callbacks.
     */
    private ProgressBar progressBar;
    /**
     * Created lazily by whichever request method runs first, then shared by getProfile,
     * updateScanAttemptsCount and updateProfile.
     */
    private ApiClient apiClient;

    //Camera Permissions
    private static final int CAMERA_PERMISSIONS = 21;

    /**
     * Request code that ties onActivityResult to the scanner launched in startScanning.
     */
    private static final int SCANNER_REQUEST_CODE = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_document);

        //get the secure preferences instance
        securePrefsManager = SecurePrefsManager.Companion.getInstance(this);
        // Must run before getProfile below, which makes the spinner visible. The spinner sits in
        // an extra content view added on top of choose_document.
        initProgressBar();
        // The title view is looked up through the com.hbb20 R class; it is filled and then hidden.
        TextView title = findViewById(com.hbb20.R.id.title);
        title.setText(getString(R.string.scan_your_document));
        title.setVisibility(View.GONE);
        final ImageView backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        chooseDocument = findViewById(R.id.scan_document);
        chooseDocument.setOnClickListener(this);
        skipLink = findViewById(R.id.skipLink);
        skipLink.setOnClickListener(this);
        // Kept invisible here, and nothing in this class makes it visible again.
        skipLink.setVisibility(View.INVISIBLE);
        ImageView userImageInfo = findViewById(R.id.user_image_info);

        // Loads the server-side attempt count asynchronously. Until it answers, FAILURE_COUNTER
        // stays -1 and tapping scan does nothing.
        getProfile();

        // Two- and three-letter codes are both matched, e.g. IN and IND both pick the Aadhaar
        // button text and sample image. A null code leaves the layout's default text.
        String countryISO3 = securePrefsManager.getString("name_code");

        if (countryISO3 != null) {

            if (countryISO3.equals("IN") || countryISO3.equals("IND")) {
                chooseDocument.setText(R.string.scan_aadhar_card);
                userImageInfo.setImageDrawable(getDrawable(R.drawable.aadhar_sample_scanner));
            } else if (countryISO3.equals("US") || countryISO3.equals("USA") || countryISO3.equals("CA") || countryISO3.equals("CAN")) {
                chooseDocument.setText(R.string.scan_drivers_license);
                userImageInfo.setImageDrawable(getDrawable(R.drawable.drivers_license_scanner));
            }else {
                // Any other country gets the generic verification text and keeps the layout's
                // default sample image.
                chooseDocument.setText(R.string.complete_id_vverification);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backButton) {
            finish();
        } else if (id == R.id.scan_document) {
            // Clears a skip recorded by an earlier Ok on the skip dialog before a new scan.
            securePrefsManager.saveString("isBarcodeReadSkipped","false");
            // The permission check runs first, so the permission prompt can appear even while the
            // counter is still -1. When permissions are requested the check returns false, and the
            // scanner is not started by this tap.
            if(isPermessionsGranted() && this.FAILURE_COUNTER>=0) {
                startScanning();
            }
        } else if (id == R.id.skipLink) {
            showDialogueForSkipConformation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are parsed. Any other result for the scanner request is counted
        // as a failed attempt further down.
        if (resultCode == RESULT_OK) {
            LogUtil.getInstance().captureLog("Scanner result : Processing....", this);
            if (requestCode == SCANNER_REQUEST_CODE) {
                Barcode barcode = null;
                // Reset so that a parse failure from an earlier result does not count against this
                // one.
                isUnableToParseData = false;
                if (data != null) {
                    barcode = data.getParcelableExtra(BarcodeReaderActivity.KEY_CAPTURED_BARCODE);
                    if (barcode != null) {
                        // A barcode carrying license fields is treated as a license. Otherwise its
                        // raw text goes to the Aadhaar parser, which also runs for non-Indian
                        // users whenever the raw value is set.
                        if (barcode.driverLicense != null) {
                            parseDriversLicense(barcode);
                        } else if (barcode.rawValue != null) {
                            parseAadharData(barcode);
                        }
                    } else {
                        LogUtil.getInstance().captureLog("Scanner result : fail", this);
                    }
                }
                // Failure rule: for USA or Canada, a captured barcode without license fields
                // counts, but a null barcode does not. For India, only a parse failure counts.
                // This runs before the validation below, not instead of it.
                if ((Utilities.isUsaOrCanada(this) && barcode != null && barcode.driverLicense == null) || (Utilities.isIndia(this) && isUnableToParseData)) {
                    onBarcodeScanerFails();
                }

                // Validation reads the preferences the parsers just wrote, plus any left from
                // earlier. A valid set is uploaded; if validation fails but a parser set
                // isBarcodeRead, the user goes to MyAccount to complete the fields.
                if (validateScannedData()) {
                    autoSaveData();
                } else if (securePrefsManager.getString("isBarcodeRead").equals("true")) {
                    startActivity(getAccountIntent());
                    finish();
                }
            }
        } else {
            if (requestCode == SCANNER_REQUEST_CODE) {
                onBarcodeScanerFails();
            }
        }
    }

    private void onBarcodeScanerFails() {
        try {
            LogUtil.getInstance().captureLog("Status : Attempt fail", this);
            // The lamination question is asked only when the counter is 0 and isIndia holds. Every
            // other case goes straight to counting the attempt as not laminated.
            if (FAILURE_COUNTER == 0 && Utilities.isIndia(this)) {
                if (Utilities.isUsaOrCanada(this))
                    showIdCardLaminationConfirmation("Is your Driver’s License Laminated?");
                else if (Utilities.isIndia(this))
                    showIdCardLaminationConfirmation("Is your Aadhaar Laminated?");
            } else {
                updateScanAttemptsCount(false);
            }
        } catch (Exception e) {
            // An exception here is printed and the failed attempt is not counted.
            e.printStackTrace();
        }
    }

    /**
     * Parses an Aadhaar QR payload and writes name, birth field, id and address into the
     * preferences store. A null result and any exception are both folded into isUnableToParseData
     * rather than thrown.
     */
    public void parseAadharData(Barcode result) {
        try {
            AadhaarXmlParserXml aadhaarXmlParserXml = new AadhaarXmlParserXml();

            BarcodeData barcodeData;
            // Text containing PrintLetterBarcodeData goes to the plain XML parse; anything else is
            // parsed in the secure format. The choice is also saved as isSecureQRCode, which
            // validatePostalcode reads later.
            if (result.rawValue.contains("PrintLetterBarcodeData")) {
                isSecueQRCode = false;
                securePrefsManager.saveString("isSecureQRCode", "false");
                barcodeData = aadhaarXmlParserXml.parse(result.rawValue);
            } else {
                isSecueQRCode = true;
                securePrefsManager.saveString("isSecureQRCode", "true");
                barcodeData = aadhaarXmlParserXml.parse(result.rawValue, true);
            }

            if (barcodeData != null) {
                // capitalizeWords leaves a trailing space, which split drops. Example: AAA BBB CCC
                // becomes Aaa Bbb Ccc plus a space. The first name is Aaa, and the last name is
                // Bbb Ccc plus a trailing space, because each later word is followed by a space.
                String name = capitalizeWords(barcodeData.name);
                String firstName = "";
                String lastName = "";

                if (name != null) {
                    String nameArr[] = name.split(" ");
                    if (nameArr != null && nameArr.length > 0)
                        firstName = nameArr[0];

                    for (int i = 1; i < nameArr.length; i++) {
                        lastName = lastName + nameArr[i];
                        lastName = lastName + " ";
                    }
                }

                // The full capitalized name is stored as well, and validateScannedData checks it
                // for India. The license path never writes this key.
                securePrefsManager.saveString("name", name);
                securePrefsManager.saveString("first_name", firstName);
                securePrefsManager.saveString("last_name", lastName);
                // barcodeData.yob is stored under dateOfBirth, and validation later rejects values
                // shorter than 5 characters.
                securePrefsManager.saveString("dateOfBirth", barcodeData.yob);
                // The uid goes to a different key for each format. Only governemtidnumber is
                // checked by validateScannedData, so a secure QR passes that check only if that
                // key already holds a value.
                if(isSecueQRCode){
                    securePrefsManager.saveString("aadharreferncenumber", barcodeData.uid);
                }else{
                    securePrefsManager.saveString("governemtidnumber", barcodeData.uid);
                }
                // Null address parts become empty strings so the joined line never contains the
                // text null. For example, houseno null, street S and vtc V give " S V" with a
                // leading space.
                if (barcodeData.houseno == null) {
                    barcodeData.houseno = "";
                }

                if (barcodeData.street == null) {
                    barcodeData.street = "";
                }

                if (barcodeData.vtc == null) {
                    barcodeData.vtc = "";
                }

                securePrefsManager.saveString("addressline1", barcodeData.houseno + " " + barcodeData.street + " " + barcodeData.vtc);
                securePrefsManager.saveString("addressline2", barcodeData.subdist);
                securePrefsManager.saveString("city", barcodeData.district);
                securePrefsManager.saveString("zipcode", barcodeData.pincode);
                securePrefsManager.saveString("state", barcodeData.state);
                // Both flags mark a successful read. isBarcodeRead drives the MyAccount fallback
                // in onActivityResult and the USA postcode shortcut.
                securePrefsManager.saveString("isBarcodeRead", "true");
                securePrefsManager.saveString("isBarcodeRead_TEMP", "true");
            } else {
                // A null parse result counts as a failure, just like an exception.
                isUnableToParseData = true;
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            isUnableToParseData = true;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            isUnableToParseData = true;
        } catch (Exception e) {
            e.printStackTrace();
            isUnableToParseData = true;
        }
    }

    /**
     * Copies license fields straight from the barcode, capitalizing only the names. Unlike the
     * Aadhaar path, it writes no name key and has no catch, so an exception here propagates to
     * onActivityResult.
     */
    public void parseDriversLicense(Barcode result) {
        securePrefsManager.saveString("first_name", capitalizeWords(result.driverLicense.firstName));
        securePrefsManager.saveString("last_name", capitalizeWords(result.driverLicense.lastName));
        securePrefsManager.saveString("dateOfBirth", result.driverLicense.birthDate);
        securePrefsManager.saveString("addressline1", result.driverLicense.addressStreet);
        securePrefsManager.saveString("governemtidnumber", result.driverLicense.licenseNumber);
        securePrefsManager.saveString("city", result.driverLicense.addressCity);
        securePrefsManager.saveString("state", result.driverLicense.addressState);
        securePrefsManager.saveString("zipcode", result.driverLicense.addressZip);
        securePrefsManager.saveString("isBarcodeRead", "true");
        securePrefsManager.saveString("isBarcodeRead_TEMP", "true");
    }

    /**
     * Title-cases each whitespace-separated word and appends a space after every word, so NEW YORK
     * becomes New York followed by a space. Null or empty input is returned unchanged. If an
     * exception occurs before the rebuilt string is assigned, the original input is returned.
     */
    String capitalizeWords(String str) {
        Scanner s = null;
        try {
            if (TextUtils.isEmpty(str)) {
                return str;
            }
            StringBuilder sb = new StringBuilder();
            s = new Scanner(str);
            while (s.hasNext()) {
                String next = s.next();
                sb.append(Character.toUpperCase(next.charAt(0))).append(next.substring(1).toLowerCase()).append(" ");
            }
            str = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the Scanner on the exception path too.
            if (s != null) {
                s.close();
            }
        }
        return str;
    }

    public void startScanning() {
        // With MAXIMUM_ATTEMPTS at 2, only counts 0 and 1 open the scanner. At -1, or at or past
        // the limit, the user gets a generic toast and the profile is fetched again so the counter
        // can be refreshed.
        if (this.FAILURE_COUNTER >= 0 && this.FAILURE_COUNTER < MAXIMUM_ATTEMPTS) {
            if (Utilities.isDocumentScanningAvailable(this)) {
                LogUtil.getInstance().captureLog("Device name : " + DeviceUtil.getInstance().getDeviceName(), this);
                LogUtil.getInstance().captureLog("Device OS version : " + DeviceUtil.getInstance().getDeviceVersion(), this);
                LogUtil.getInstance().captureLog("Device Memory free size : " + DeviceUtil.getInstance().getAvailableMemorySize(), this);

                Intent intent;
                // USA and Canada use the landscape reader and every other country the portrait
                // one; both get the same flags.
                if (Utilities.isUsaOrCanada(this)) {
                    intent = BarcodeReaderLandscapeActivity.getLaunchIntent(this, true, false, Utilities.isIndia(this), Utilities.isUsaOrCanada(this));
                } else {
                    intent = BarcodeReaderActivity.getLaunchIntent(this, true, false, Utilities.isIndia(this), Utilities.isUsaOrCanada(this));
                }

                // The current attempt count is handed to the scanner screen.
                intent.putExtra("FAILURE_COUNTER", this.FAILURE_COUNTER);
                startActivityForResult(intent, SCANNER_REQUEST_CODE);
            } else {
                Toast.makeText(this, "scanner not available", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "Something went wrong please try again!", Toast.LENGTH_LONG).show();
            getProfile();
        }
    }

    /**
     * Intent for the MyAccount screen tagged From=scanner. It is used after a read that fails
     * validation and after a 400 from updateProfile.
     */
    private Intent getAccountIntent() {
        Intent intent = new Intent(this, MyAccount.class);
        intent.putExtra("From", "scanner");
        return intent;
    }

    /**
     * Generic retry dialog. It is built on the first call only, and later calls reshow it,
     * ignoring the new title, message, intent and context. Scan Again restarts scanning. Cancel
     * casts context to Activity, finishes it and then starts the intent, so a non-Activity context
     * would throw ClassCastException.
     */
    public void customDialog(String alert, String msg, final Intent intent, final Context context) {
        Typeface typeface = ResourcesCompat.getFont(context, R.font.noir_pro_light);
        if (dialog == null) {
            dialog = new iOSDialogBuilder(context)
                    .setTitle(alert)
                    .setFont(typeface)
                    .setSubtitle(msg)
                    .setCancelable(false)
                    .setPositiveListener("Scan Again", dialog1 -> {
                        dialog1.dismiss();
                        startScanning();
                    })
                    .setNegativeListener("Cancel", dialog2 -> {
                        dialog2.dismiss();
                        ((Activity) context).finish();
                        context.startActivity(intent);
                    })
                    .build();

            dialog.show();
        } else {
            dialog.show();
        }

    }

    /**
     * Asks whether the ID is laminated and records the answer along with the attempt: Yes sends
     * id_laminated, and No sends only the count. The dialog is not cancelable, so one of the two
     * buttons decides.
     */
    public void showIdCardLaminationConfirmation(String msg) {
        try {
            Typeface typeface = ResourcesCompat.getFont(this, R.font.noir_pro_light);
            if (laminationConfirmationDialog == null) {
                laminationConfirmationDialog = new iOSDialogBuilder(this)
                        .setTitle(getResources().getString(R.string.alert_title_note))
                        .setFont(typeface)
                        .setSubtitle(msg)
                        .setCancelable(false)
                        .setPositiveListener("Yes", dialog -> {
                            dialog.dismiss();
                            updateScanAttemptsCount(true);
                        })
                        .setNegativeListener("No", dialog2 -> {
                            dialog2.dismiss();
                            updateScanAttemptsCount(false);
                        })
                        .build();

                laminationConfirmationDialog.show();
            } else {
                // Reuse keeps the original listeners and only replaces the message.
                laminationConfirmationDialog.setSubtitle(msg);
                laminationConfirmationDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ok stores isBarcodeReadSkipped as true, opens MyAccount with From=scanner and ends this
     * screen. A fresh dialog is built on every call.
     */
    public void showDialogueForSkipConformation() {
        try {
            Typeface typeface = ResourcesCompat.getFont(this, R.font.noir_pro_light);
            new iOSDialogBuilder(this)
                    .setTitle("Note")
                    .setFont(typeface)
                    .setSubtitle("Please enter your first and last name in My account and save and proceed to provide your selfie to become a basic verified user to access some of the greatest features of Sampleapp.")
                    .setCancelable(false)
                    .setPositiveListener("Ok", dialog -> {
                        dialog.dismiss();
                        securePrefsManager.saveString("isBarcodeReadSkipped","true");
                        Intent intent = new Intent(  DocumentChooserActivity.this, MyAccount.class);
                        intent.putExtra("From","scanner");
                        startActivity(intent);
                        finish();
                    })
                    .build()
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the next step after an attempt is counted. At or above MAXIMUM_ATTEMPTS it goes
     * straight to manual entry. Below the limit, counter 1 shows the last-try text and any other
     * count shows the max-attempts text. A country that is neither USA/Canada nor India gets an
     * empty message.
     */
    public void showIdCardLaminationConfirmation() {
        try {
            if (this.FAILURE_COUNTER >= MAXIMUM_ATTEMPTS) {
                startMyAccountForManualEntry();
            } else {
                String msg = "";
                if (Utilities.isUsaOrCanada(this)) {
                    if (this.FAILURE_COUNTER == 1) {
                        msg = "The scanning of a barcode is tricky sometimes! Let us give one last try! Otherwise, we do it manually.";
                    } else {
                        msg = "You have reached max. attempts to Scan Bar Code, Please provide the details as in the Driver’s License manually";
                    }
                } else if (Utilities.isIndia(this)) {
                    if (this.FAILURE_COUNTER == 1) {
                        msg = "The scanning of a QR code is tricky sometimes! Let us give one last try! Otherwise, we do it manually.";
                    } else {
                        msg = "You have reached max. attempts to Scan QR Code, Please provide the details as in the Aadhaar card manually.";
                    }
                }
                Typeface typeface = ResourcesCompat.getFont(this, R.font.noir_pro_light);
                if (remainAttemptsDialog == null) {
                    remainAttemptsDialog = new iOSDialogBuilder(this)
                            .setTitle(getResources().getString(R.string.alert_title_note))
                            .setFont(typeface)
                            .setSubtitle(msg)
                            .setCancelable(false)
                            .setPositiveListener("Ok", dialog -> {
                                // Ok scans again while below the limit, e.g. at 1 since 1 < 2;
                                // otherwise it opens manual entry.
                                dialog.dismiss();
                                if (FAILURE_COUNTER >= MAXIMUM_ATTEMPTS) {
                                    startMyAccountForManualEntry();
                                } else {
                                    startScanning();
                                }
                            })
                            .setNegativeListener("Cancel", dialog2 -> {
                                // Cancel leaves for manual entry only when the limit is reached;
                                // below it, the dialog just closes.
                                dialog2.dismiss();
                                if (FAILURE_COUNTER >= MAXIMUM_ATTEMPTS) {
                                    startMyAccountForManualEntry();
                                }
                            })
                            .build();

                    remainAttemptsDialog.show();
                } else {
                    remainAttemptsDialog.setSubtitle(msg);
                    remainAttemptsDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the retry dialog is dismissed here; the lamination and attempts dialogs are left as
        // they are.
        if (dialog != null)
            dialog.dismiss();
    }


    /**
     * Fetches the logged-in user with the stored token and userId. A successful response with a
     * body sets FAILURE_COUNTER from kyc scan attempts and mirrors it and the laminated flag into
     * the preferences store. A failed call or an error response leaves the counter unchanged, so
     * at startup scanning stays blocked.
     */
    public void getProfile() {
        try {
            if (apiClient == null) {
                apiClient = new ApiClient();
            }
            // Needs initProgressBar to have run, or progressBar is null here and the catch below
            // also throws.
            progressBar.setVisibility(View.VISIBLE);
            Call<LoggedInUserResponse> call = apiClient.getApi().getLoggedInUserDetail(securePrefsManager.getString("token"),
                    securePrefsManager.getString("userId"));
            call.enqueue(new Callback<LoggedInUserResponse>() {
                @Override
                public void onResponse(@NonNull Call<LoggedInUserResponse> call, @NonNull Response<LoggedInUserResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        FAILURE_COUNTER = response.body().getKyc().getScanAttempts();
                        securePrefsManager.setInt("photoIdAttemptsCount", FAILURE_COUNTER);
                        securePrefsManager.saveBoolean("photoIdLaminated",response.body().getKyc().getIdLaminated());
                    }
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(@NonNull Call<LoggedInUserResponse> call, @NonNull Throwable t) {
                    progressBar.setVisibility(View.GONE);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Counts one more failed attempt and reports it. The counter is incremented locally before the
     * request. Once it passes 3, the request is skipped and the attempts dialog is shown, which
     * then goes straight to manual entry because the count exceeds MAXIMUM_ATTEMPTS.
     */
    public void updateScanAttemptsCount(boolean isIdLaminated) {
        try {
            if (apiClient == null) {
                apiClient = new ApiClient();
            }
            progressBar.setVisibility(View.VISIBLE);
            if (++this.FAILURE_COUNTER > 3) {
                showIdCardLaminationConfirmation();
                return;
            }
            JsonObject paramObject = new JsonObject();
            // The body is scan_attempts set to the new count, plus id_laminated true only when the
            // user answered Yes. A No answer omits the key rather than sending false.
            paramObject.addProperty("scan_attempts", this.FAILURE_COUNTER);
            if (isIdLaminated) {
                paramObject.addProperty("id_laminated", true);
            }
            Call<ScanAttemptsResult> resultCall = apiClient.getApi().updateScanAttemptsCount(
                    securePrefsManager.getString("token"),
                    securePrefsManager.getString("userId"), paramObject);
            resultCall.enqueue(new Callback<ScanAttemptsResult>() {
                @Override
                public void onResponse(@NonNull Call<ScanAttemptsResult> call, @NonNull Response<ScanAttemptsResult> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        // Only a positive server count is taken; a null or zero count keeps the
                        // local increment and shows nothing. Example: local 0 becomes 1, the
                        // server replies 1, not laminated, so the dialog offers one last scan. On
                        // the next failure 1 becomes 2, and the dialog routes to manual entry.
                        if (response.body().getScanAttempts() != null && response.body().getScanAttempts() > 0) {
                            FAILURE_COUNTER = response.body().getScanAttempts();
                            securePrefsManager.setInt("photoIdAttemptsCount", FAILURE_COUNTER);
                            // A Yes to lamination skips any further scans and opens manual entry
                            // directly.
                            if (isIdLaminated) {
                                securePrefsManager.saveBoolean("photoIdLaminated", true);
                                startMyAccountForManualEntry();
                            } else {
                                showIdCardLaminationConfirmation();
                            }
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(@NonNull Call<ScanAttemptsResult> call, @NonNull Throwable t) {
                    progressBar.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the spinner in a full-screen centered RelativeLayout added on top of the existing
     * content, tinted white and invisible until a request starts.
     */
    private void initProgressBar() {
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        progressBar.setIndeterminate(true);
        RelativeLayout rl = new RelativeLayout(this);
        rl.setGravity(Gravity.CENTER);
        rl.addView(progressBar);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressBar.setVisibility(View.INVISIBLE);
        this.addContentView(rl, params);
    }

    /**
     * Opens MyAccount flagged USER_MANUAL_ENTRY and finishes, so going back from there does not
     * return to this screen.
     */
    public void startMyAccountForManualEntry() {
        Intent intent = new Intent(this, MyAccount.class);
        intent.putExtra("USER_MANUAL_ENTRY", true);
        startActivity(intent);
        finish();
    }

    /**
     * Returns true only when camera, read storage and write storage are all granted. If any is
     * missing, it requests all three under CAMERA_PERMISSIONS and returns false at once, without
     * waiting for the answer. An exception also yields false.
     */
    public boolean isPermessionsGranted() {
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_PERMISSIONS);
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks the stored fields. For India the full name must be non-blank; for USA/Canada, the
     * first and last names must be. Everyone needs a birth value of at least 5 characters, an id
     * number, country, state, city, address and a postcode accepted by validatePostalcode. A null
     * value for a trimmed field makes trim throw, which the catch turns into false.
     */
    boolean validateScannedData() {
        try {

            String name = securePrefsManager.getString("name");
            String firstName = securePrefsManager.getString("first_name");
            String lastName = securePrefsManager.getString("last_name");
            String idNumber = securePrefsManager.getString("governemtidnumber");
            String dob = securePrefsManager.getString("dateOfBirth");
            String zipcode = securePrefsManager.getString("zipcode");
            String state = securePrefsManager.getString("state");
            String city = securePrefsManager.getString("city");
            String address = securePrefsManager.getString("addressline1");
            // Neither parser writes country, so it must already be stored for validation to pass.
            String country = securePrefsManager.getString("country");

            if (Utilities.isIndia(this) && name.trim().isEmpty()) {
                return false;
            }

            if (Utilities.isUsaOrCanada(this) && TextUtils.isEmpty(firstName.trim())) {
                return false;
            }

            if (Utilities.isUsaOrCanada(this) && TextUtils.isEmpty(lastName.trim())) {
                return false;
            }

            // A 4-character value fails this length rule and a 10-character one passes.
            if (TextUtils.isEmpty(dob.trim()) || dob.length() < 5) {
                return false;
            }

            if (idNumber.trim().isEmpty()) {
                return false;
            }

            if (TextUtils.isEmpty(country))
                return false;
            if (TextUtils.isEmpty(state))
                return false;
            if (!validatePostalcode(zipcode))
                return false;
            if (TextUtils.isEmpty(city))
                return false;
            if (TextUtils.isEmpty(address))
                return false;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Copies the stored fields into the cached MyData profile object and uploads it. If the cached
     * object is null, the first setter throws and the catch skips the upload.
     */
    void autoSaveData() {
        try {
            String name = securePrefsManager.getString("name");
            String firstName = securePrefsManager.getString("first_name");
            String lastName = securePrefsManager.getString("last_name");
            String idNumber = securePrefsManager.getString("governemtidnumber");
            String dob = securePrefsManager.getString("dateOfBirth");
            String zipcode = securePrefsManager.getString("zipcode");
            String state = securePrefsManager.getString("state");
            String city = securePrefsManager.getString("city");
            String address = securePrefsManager.getString("addressline1");
            String country = securePrefsManager.getString("country");

            LoggedInUserResponse result = PreferenceManager.getMyDataPojo("MyData");
            // When photo-id scanning is allowed, or government-id scanning is not, the first name,
            // last name and a combined first-space-last name are set. Otherwise a scanned Indian
            // user gets the full name with empty parts, and everyone else keeps just the first and
            // last names.
            if (securePrefsManager.canScanPhotoId() || !Utilities.isAllowedToScanGovernamentId(this)) {
                result.setFirstName(firstName);
                result.setLastName(lastName);
                result.setName(firstName + " " + lastName);
            } else {
                if (Utilities.isIndiaAndScanned(this)) {
                    result.setName(name);
                    result.setFirstName("");
                    result.setLastName("");
                } else {
                    result.setFirstName(firstName);
                    result.setLastName(lastName);
                }
            }

            result.setDateOfBirth(dob);
            result.setAddress(address);
            result.setCity(city);
            result.setState(state);
            result.setCountryIso3(country);
            result.setPostcode(zipcode);
            // Fixed values mark the profile as scanned: aadhar is set to account, the id number
            // goes into photo_id, and the subscribed and scanned flags are set true.
            result.setAadhar("account");
            result.setPhoto_id(idNumber);
            result.setIsSubscribed(true);
            result.setScanned(true);
            updateProfile(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the profile. Success with a body moves on to ID verification and finishes. A 400
     * shows the server's data message, or a generic toast when there is no error body, then opens
     * MyAccount. A 404 shows only the data message and a 500 a generic toast, and both stay here.
     * Other codes only hide the spinner.
     */
    public void updateProfile(LoggedInUserResponse myDataPojo) {
        try {
            if (apiClient == null) {
                apiClient = new ApiClient();
            }
            progressBar.setVisibility(View.VISIBLE);
            Call<JsonElement> call = apiClient.getApi().UpdateProfile(securePrefsManager.getString("token"), securePrefsManager.getString("userId"), myDataPojo);
            call.enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                    progressBar.setVisibility(View.GONE);
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            ApplicationNavigation.getInstance().startIdVerification(DocumentChooserActivity.this);
                            finish();
                        }
                    } else if (response.code() == 400) {
                        if (response.errorBody() != null) {
                            try {
                                // The error body is read as JSON with a data field. Anything else
                                // is printed, and no toast appears.
                                JSONObject errorJsonObject = new JSONObject(response.errorBody().string());

                                if (errorJsonObject.has("data")) {
                                    String data = errorJsonObject.get("data").toString();
                                    Toast.makeText(DocumentChooserActivity.this, data, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(DocumentChooserActivity.this, "Temporary error Try after some time", Toast.LENGTH_LONG).show();
                        }
                        // Runs whether or not a message was shown, so any 400 ends on the
                        // MyAccount screen.
                        startActivity(getAccountIntent());
                        finish();

                    } else if (response.code() == 404) {
                        if (response.errorBody() != null) {
                            try {
                                JSONObject errorJsonObject = new JSONObject(response.errorBody().string());
                                String data;

                                if (errorJsonObject.has("data")) {
                                    data = errorJsonObject.get("data").toString();
                                    Toast.makeText(DocumentChooserActivity.this, data, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (response.code() == 500) {
                        Toast.makeText(DocumentChooserActivity.this, "Temporary error Try after some time", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    // Transport failures show the raw throwable text and keep the user on this
                    // screen.
                    Toast.makeText(DocumentChooserActivity.this, t.toString(), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Null or empty input fails. For USA, any non-empty value passes once a barcode was read or a
     * secure QR was flagged. Otherwise it needs 5 digits with an optional dash and 4 more, so
     * 12345 and 12345-6789 pass and 1234 fails. For India it must be exactly 6 digits, e.g.
     * 123456. Where neither country check holds, the result is false.
     */
    public boolean validatePostalcode(String string) {
        try {
            if (string != null && string.length() > 0) {
                string = string.trim();
                if (Utilities.isUsa(this)) {
                    // These flags are stored strings. If either lookup returns null, equals throws
                    // and the catch returns false.
                    if (securePrefsManager.getString("isBarcodeRead").equals("true") || securePrefsManager.getString("isSecureQRCode").equals("true")) {
                        return true;
                    } else {
                        if (string.length() < 5) {
                            return false;
                        } else {
                            Pattern pattern = Pattern.compile("^[0-9]{5}(?:-[0-9]{4})?$");
                            Matcher matcher = pattern.matcher(string);
                            if (matcher.matches()) {
                                return true;
                            }
                        }
                    }
                } else if (Utilities.isIndia(this)) {
                    if (string.length() == 6) {
                        if (Pattern.matches("[0-9]+", string)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}

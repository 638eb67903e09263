/*
 * Shows the linked calendar accounts as four collapsible provider sections and lets the user
 * delete the Google link. initUI takes the account id and username from the extras set by
 * CalendarSettingsInitialScreen, then overwrites them with any Google entry in the cached CalDAV
 * settings. Each provider button toggles its section and swaps its right-hand icon between plus
 * and minus, tracked by a per-provider flag. The Google delete button sends the id, type and
 * username through ConfigureCalendarSettingsPresenter. Success shows a dialog that closes the
 * screen, and the failure callbacks report by toast.
 */
package go.socialchains.app.views.calenderSettingsScreen;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.gdacciaro.iOSDialog.iOSDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonObject;

import go.socialchains.app.R;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.modal.CalendarSettings.GetCaldavSettingsResponse;
import go.socialchains.app.modal.CalendarSettings.GetSelectedCalendarResponse;
import go.socialchains.app.modal.CalendarSettings.ResultsItem;
import go.socialchains.app.presenter.ConfigureCalendarSettingsPresenter;
import go.socialchains.app.views.calendarSettingsInitialScreen.CalendarSettingsInitialView;

import java.util.ArrayList;
import java.util.List;

public class CalendarSettings extends AppCompatActivity implements View.OnClickListener, CalendarSettingsInitialView {

    private TextView Google_btn;
    private TextView Outlook_btn;
    private TextView Yahoo_btn;
    private TextView iCloud_btn;
    /**
     * Each flag records whether its section was last expanded. When a flag is true, the next tap
     * hides the section and shows the plus icon. initUI starts Google as true and the other three
     * as false.
     */
    private boolean google_btn_clicked;
    private boolean outlook_btn_clicked;
    private boolean yahoo_btn_clicked;
    private boolean iCloud_btn_clicked;
    private LinearLayout gmail_settings;
    private LinearLayout outlook_settings;
    private LinearLayout yahoo_settings;
    private LinearLayout iCloud_settings;
    private Button gmail_delete_btn;
    private Button outlook_delete_btn;
    private Button yahoo_delete_btn;
    private Button iCloud_delete_btn;
    private TextInputEditText gmail_email;
    private TextInputEditText outlook_email;
    private TextInputEditText yahoo_email;
    private TextInputEditText iCloud_email;
    private ConfigureCalendarSettingsPresenter presenter;
    private GetCaldavSettingsResponse response;
    private List<ResultsItem> resultsItems = new ArrayList<>();
    /**
     * Id sent with the delete request: from the extra, then from a cached Google entry. It stays 0
     * when neither is present.
     */
    private int calendar_Id;
    /**
     * Username sent with the delete request; it stays null when neither the extra nor a cached
     * Google entry supplies one.
     */
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_settings);
        initUI();
    }

    private void initUI() {

        // The presenter is built before the cached settings are read; both are needed before any
        // click can reach the delete call.
        presenter = new ConfigureCalendarSettingsPresenter(this, this);
        response = PreferenceManager.getCalDavSettings("calendar_setiings");

        if (getIntent().hasExtra("calendar_Id")) {
            // getIntExtra falls back to 0, but the hasExtra check leaves the field untouched when
            // the extra is missing.
            calendar_Id = getIntent().getIntExtra("calendar_Id", 0);
        }

        TextView headerTxt = findViewById(R.id.title);
        headerTxt.setText(getString(R.string.calenderSettingsTitle));
        ImageView backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        Google_btn = findViewById(R.id.Google_btn);
        Outlook_btn = findViewById(R.id.Outlook_btn);
        Yahoo_btn = findViewById(R.id.Yahoo_btn);
        iCloud_btn = findViewById(R.id.iCloud_btn);

        Google_btn.setOnClickListener(this);
        Outlook_btn.setOnClickListener(this);
        Yahoo_btn.setOnClickListener(this);
        iCloud_btn.setOnClickListener(this);

        google_btn_clicked = true;
        outlook_btn_clicked = false;
        yahoo_btn_clicked = false;
        iCloud_btn_clicked = false;

        gmail_settings = findViewById(R.id.gmail_settings);
        outlook_settings = findViewById(R.id.outlook_settings);
        yahoo_settings = findViewById(R.id.yahoo_settings);
        iCloud_settings = findViewById(R.id.iCloud_settings);

        gmail_delete_btn = findViewById(R.id.gmail_delete_btn);
        outlook_delete_btn = findViewById(R.id.outlook_delete_btn);
        yahoo_delete_btn = findViewById(R.id.yahoo_delete_btn);
        iCloud_delete_btn = findViewById(R.id.iCloud_delete_btn);

        gmail_delete_btn.setOnClickListener(this);
        outlook_delete_btn.setOnClickListener(this);
        yahoo_delete_btn.setOnClickListener(this);
        iCloud_delete_btn.setOnClickListener(this);

        gmail_email = findViewById(R.id.gmail_email);
        outlook_email = findViewById(R.id.outlook_email);
        yahoo_email = findViewById(R.id.yahoo_email);
        iCloud_email = findViewById(R.id.iCloud_email);


        if (getIntent().hasExtra("userName")) {
            userName = getIntent().getStringExtra("userName");
            // Prefills the Google section from the previous screen; the loop below may replace
            // this text.
            gmail_email.setText(userName);
        }

            // Stored Google settings take precedence over the intent extras
            resultsItems = response.getResults();
            int size = resultsItems.size();
            // Each Google entry overwrites the email, id and username, so the last Google entry in
            // the list decides what gets deleted.
            for (int i = 0; i < size; i++) {

                if (resultsItems.get(i).getCaldavType().equals("Google")) {
                    gmail_email.setText(resultsItems.get(i).getUsername());
                    calendar_Id = resultsItems.get(i).getId();
                    userName = resultsItems.get(i).getUsername();
                }
            }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.Google_btn:
                if (google_btn_clicked) {
                    gmail_settings.setVisibility(View.GONE);
                    // The drawables are placed left, top, right and bottom, with 0 meaning none.
                    // The provider logo stays on the left, and the right-hand icon flips between
                    // plus when collapsed and minus when expanded.
                    Google_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.google, 0, R.drawable.add_button_grey, 0);
                } else {
                    gmail_settings.setVisibility(View.VISIBLE);
                    Google_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.google, 0, R.drawable.minus, 0);
                }
                // The flag flips only after the visibility change, so the check above always
                // reflects the state before this tap.
                google_btn_clicked = !google_btn_clicked;
                break;

            case R.id.Outlook_btn:
                if (outlook_btn_clicked) {
                    outlook_settings.setVisibility(View.GONE);
                    Outlook_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.outlook, 0, R.drawable.add_button_grey, 0);
                } else {
                    outlook_settings.setVisibility(View.VISIBLE);
                    Outlook_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.outlook, 0, R.drawable.minus, 0);
                }
                // Same toggle as Google, for the Outlook section and icon.
                outlook_btn_clicked = !outlook_btn_clicked;
                break;

            case R.id.Yahoo_btn:
                if (yahoo_btn_clicked) {
                    yahoo_settings.setVisibility(View.GONE);
                    Yahoo_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.yahoo, 0, R.drawable.add_button_grey, 0);
                } else {
                    yahoo_settings.setVisibility(View.VISIBLE);
                    Yahoo_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.yahoo, 0, R.drawable.minus, 0);
                }
                // Same toggle, for the Yahoo section and icon.
                yahoo_btn_clicked = !yahoo_btn_clicked;
                break;

            case R.id.iCloud_btn:
                if (iCloud_btn_clicked) {
                    iCloud_settings.setVisibility(View.GONE);
                    iCloud_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icloud, 0, R.drawable.add_button_grey, 0);
                } else {
                    iCloud_settings.setVisibility(View.VISIBLE);
                    iCloud_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icloud, 0, R.drawable.minus, 0);
                }
                // Same toggle, for the iCloud section and icon.
                iCloud_btn_clicked = !iCloud_btn_clicked;
                break;

            case R.id.backButton:
                finish();
                break;

            case R.id.gmail_delete_btn:
                // Only the Google section's delete button sends a request; its result arrives in
                // onCalendarDeleteSuccess or onCalendarDeleteFailure.
                presenter.deleteCalendarSettings(calendar_Id,"Google",userName);
                break;

            default:
                break;

        }

    }

    @Override
    public void onSuccess(JsonObject response) {
    }

    @Override
    public void onFailure(String msg) {
        // The server message is not shown here; a toast appears only when the connectivity check
        // finds no connection.
        if (!Utilities.internetConnectionAvailable(2000)) {
            Toast.makeText(this, getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSelectedCalendarUrlFetched(GetSelectedCalendarResponse response) {

    }

    @Override
    public void onSelectedCalendarUrlFailure(String msg) {
        // As in onFailure, only a missing connection produces a toast.
        if (!Utilities.internetConnectionAvailable(2000)) {
            Toast.makeText(this, getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onSelectedCalendarUrlUpdated(GetSelectedCalendarResponse response) {

    }

    @Override
    public void onSelectedCalendarUrlUpdateFailure(String msg) {
        // Same offline-only toast as the other failure callbacks.
        if (!Utilities.internetConnectionAvailable(2000)) {
            Toast.makeText(this, getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCalendarDeleteSuccess() {
        // Uses the string resource as the dialog subtitle; the screen closes when OK is tapped.
        customDialog(getString(R.string.msgCalenderSettingsDeleted));
    }

    @Override
    public void onCalendarDeleteFailure(String msg) {
        // The error text is shown in a toast and the screen stays open. Offline, a toast is
        // shown instead.
        if (Utilities.internetConnectionAvailable(2000)) {
            try {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                Log.e("error", e.toString());
            }
        } else {
            Toast.makeText(this, getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The dialog is titled "Success" and is used for the delete success message. It cannot be
     * cancelled, and OK dismisses it and finishes the
     * activity.
     */
    private void customDialog(String msg) {
        // The dialog text uses the app's light font, loaded from resources on each call.
        Typeface appFont = ResourcesCompat.getFont(this, R.font.noir_pro_light);
        new iOSDialogBuilder(this)
                .setTitle("Success")
                .setFont(appFont)
                .setSubtitle(msg)
                .setCancelable(false)
                .setPositiveListener(
                        "OK",
                        dialog -> {
                            // The dialog is dismissed before the activity finishes, so it is not
                            // left attached to a closing window.
                            dialog.dismiss();
                            finish();
                        })
                .build()
                .show();
    }
}

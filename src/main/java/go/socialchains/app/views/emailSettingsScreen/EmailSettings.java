/*
 * Shows the saved mail-account settings as four collapsible provider sections and lets the Gmail
 * entry be removed. initUI loads the GetEmailSettingsResponse stored under "email_setiings", fills
 * the Gmail fields from entries whose server type is "Google", and remembers that entry's Id.
 * Header taps flip a per-provider flag that tracks whether its section is shown and swap the
 * trailing icon. The Gmail save button sends a delete for the remembered Id through
 * VerifyEmailAccountPresenter. Success shows a dialog whose OK closes the screen, and failure
 * shows a toast.
 */
package go.socialchains.app.views.emailSettingsScreen;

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

import com.gdacciaro.iOSDialog.iOSDialog;
import com.gdacciaro.iOSDialog.iOSDialogBuilder;
import com.gdacciaro.iOSDialog.iOSDialogClickListener;
import com.google.gson.JsonObject;

import go.socialchains.app.R;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.modal.EmailSettings.GetEmailSettingsResponse;
import go.socialchains.app.modal.EmailSettings.ResultsItem;
import go.socialchains.app.presenter.VerifyEmailAccountPresenter;
import go.socialchains.app.views.emailSettingsInitialScreen.EmailSettingsInitialView;

import java.util.ArrayList;
import java.util.List;

public class EmailSettings extends AppCompatActivity implements View.OnClickListener, EmailSettingsInitialView {

    private TextView Google_btn, Outlook_btn, Yahoo_btn, iCloud_btn;
    private boolean google_btn_clicked, outlook_btn_clicked,yahoo_btn_clicked, iCloud_btn_clicked;
    private LinearLayout gmail_settings, outlook_settings, yahoo_settings, iCloud_settings;
    private TextView gmail_email, gmail_imap_host, gmail_imap_port, gmail_smtp_host, gmail_smtp_port;
    private TextView outlook_email, outlook_imap_host, outlook_imap_port;
    private TextView yahoo_email, yahoo_imap_host, yahoo_imap_port, yahoo_smtp_host, yahoo_smtp_port;
    private TextView iCloud_email, iCloud_imap_host, iCloud_imap_port, iCloud_smtp_host,iCloud_smtp_port;
    private VerifyEmailAccountPresenter presenter;
    private GetEmailSettingsResponse response;
    private List<ResultsItem> resultsItemList = new ArrayList<>();
    /**
     * Server id of the last "Google" entry seen in initUI; it stays 0 when no entry matches.
     */
    private int Id;
    private Button gmail_btnSave, outlook_btnSave, yahoo_btnSave, iCloud_btnSave;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_settings);
        initUI();
    }

    private void initUI() {

        // Both arguments are this activity, which implements the initial screen's
        // EmailSettingsInitialView rather than EmailSettingsView, so the delete callbacks below
        // share one interface with that screen.
        presenter = new VerifyEmailAccountPresenter(this,this);
         // This is the key under which EmailSettingsInitialScreen stores fetched settings, and a
         // response must already be stored there, since getResults is called on it below.
         response = PreferenceManager.getEmailSettings("email_setiings");

        TextView title = findViewById(R.id.title);
        title.setText(getResources().getString(R.string.emailSettingsTitle));
        ImageView back_btn = findViewById(R.id.backButton);
        back_btn.setOnClickListener(this);

        Google_btn = findViewById(R.id.Google_btn);
        Outlook_btn = findViewById(R.id.Outlook_btn);
        Yahoo_btn = findViewById(R.id.Yahoo_btn);
        iCloud_btn = findViewById(R.id.iCloud_btn);

        Google_btn.setOnClickListener(this);
        Outlook_btn.setOnClickListener(this);
        Yahoo_btn.setOnClickListener(this);
        iCloud_btn.setOnClickListener(this);

        // Each flag is true while its section is expanded, so the first tap collapses Gmail but
        // expands any other provider. The flags must agree with the layout's starting visibility,
        // or the icon shows the opposite state.
        google_btn_clicked = true;
        outlook_btn_clicked = false;
        yahoo_btn_clicked = false;
        iCloud_btn_clicked = false;


        gmail_settings = findViewById(R.id.gmail_settings);
        outlook_settings = findViewById(R.id.outlook_settings);
        yahoo_settings = findViewById(R.id.yahoo_settings);
        iCloud_settings = findViewById(R.id.iCloud_settings);

        gmail_email = findViewById(R.id.gmail_email);
        gmail_imap_host = findViewById(R.id.gmail_imap_host);
        gmail_imap_port = findViewById(R.id.gmail_imap_port);
        gmail_smtp_host = findViewById(R.id.gmail_smtp_host);
        gmail_smtp_port = findViewById(R.id.gmail_smtp_port);

        outlook_email = findViewById(R.id.outlook_email);
        outlook_imap_host = findViewById(R.id.outlook_imap_host);
        outlook_imap_port = findViewById(R.id.outlook_imap_port);

        yahoo_email = findViewById(R.id.yahoo_email);
        yahoo_imap_host = findViewById(R.id.yahoo_imap_host);
        yahoo_imap_port = findViewById(R.id.yahoo_imap_port);
        yahoo_smtp_host = findViewById(R.id.yahoo_smtp_host);
        yahoo_smtp_port = findViewById(R.id.yahoo_smtp_port);

        iCloud_email = findViewById(R.id.iCloud_email);
        iCloud_imap_host = findViewById(R.id.iCloud_imap_host);
        iCloud_imap_port = findViewById(R.id.iCloud_imap_port);
        iCloud_smtp_host = findViewById(R.id.iCloud_smtp_host);
        iCloud_smtp_port = findViewById(R.id.iCloud_smtp_port);

        resultsItemList = response.getResults();

        // Only entries labelled "Google", the label the initial screen sends, fill the Gmail
        // section. If several match, each overwrites the last: with Google ids 5 and then 9, the
        // fields and Id end up from id 9. Outlook, Yahoo and iCloud fields are not filled here.
        for(int i=0; i<resultsItemList.size(); i++) {
            if (resultsItemList.get(i).getServerType().equals("Google")) {
                gmail_email.setText(resultsItemList.get(i).getUsername());
                gmail_imap_host.setText(resultsItemList.get(i).getImapHost());
                // The ports are ints, so they go through String.valueOf; passing an int straight
                // to setText would be read as a string resource id.
                gmail_imap_port.setText(String.valueOf(resultsItemList.get(i).getImapPort()));
                gmail_smtp_host.setText(resultsItemList.get(i).getSmtpHost());
                gmail_smtp_port.setText(String.valueOf(resultsItemList.get(i).getSmtpPort()));
                Id = resultsItemList.get(i).getId();
            }
        }
        gmail_btnSave = findViewById(R.id.gmail_btnSave);
        gmail_btnSave.setOnClickListener(this);

        outlook_btnSave = findViewById(R.id.outlook_btnSave);
        outlook_btnSave.setOnClickListener(this);

        yahoo_btnSave = findViewById(R.id.yahoo_btnSave);
        yahoo_btnSave.setOnClickListener(this);

        iCloud_btnSave = findViewById(R.id.iCloud_btnSave);
        iCloud_btnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.Google_btn:
                // A true flag means the section is showing, so it is hidden with GONE, which frees
                // its space, and gets the add icon; otherwise it is shown with the minus icon. The
                // flag flips afterwards so the next tap reverses this.
                if (google_btn_clicked) {
                    gmail_settings.setVisibility(View.GONE);
                    Google_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.google,0,R.drawable.add_button_grey,0);
                } else {
                    gmail_settings.setVisibility(View.VISIBLE);
                    Google_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.google,0,R.drawable.minus,0);
                }
                google_btn_clicked = !google_btn_clicked;
                break;

            case R.id.Outlook_btn:
                // Outlook, Yahoo and iCloud repeat the Google toggle, each with its own flag,
                // section and left icon.
                if (outlook_btn_clicked) {
                    outlook_settings.setVisibility(View.GONE);
                    Outlook_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.outlook,0,R.drawable.add_button_grey,0);
                } else {
                    outlook_settings.setVisibility(View.VISIBLE);
                    Outlook_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.outlook,0,R.drawable.minus,0);
                }
                outlook_btn_clicked = !outlook_btn_clicked;
                break;

            case R.id.Yahoo_btn:
                if (yahoo_btn_clicked) {
                    yahoo_settings.setVisibility(View.GONE);
                    Yahoo_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.yahoo,0,R.drawable.add_button_grey,0);
                } else {
                    yahoo_settings.setVisibility(View.VISIBLE);
                    Yahoo_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.yahoo,0,R.drawable.minus,0);
                }
                yahoo_btn_clicked = !yahoo_btn_clicked;
                break;

            case R.id.iCloud_btn:
                if (iCloud_btn_clicked) {
                    iCloud_settings.setVisibility(View.GONE);
                    iCloud_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icloud,0,R.drawable.add_button_grey,0);
                } else {
                    iCloud_settings.setVisibility(View.VISIBLE);
                    iCloud_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icloud,0,R.drawable.minus,0);
                }
                iCloud_btn_clicked = !iCloud_btn_clicked;
                break;

            case R.id.backButton:
                finish();
                break;

            case R.id.gmail_btnSave:
                // Despite the button's name this deletes: the Id captured in initUI goes to the
                // presenter, and the delete callbacks below handle the outcome.
                presenter.deleteEmailSettings(Id);
                break;

            default:
                break;

        }
    }

    @Override
    public void onSuccess(JsonObject jsonObject) {

    }

    @Override
    public void onFailure(String message) {

    }

    @Override
    public void onDeleteEmailSettingsSuccess() {
        try {
            // On success the dialog's OK finishes the screen, and the stored preference copy and
            // isImapConfigured are left as they were. If building the dialog throws, the error is
            // logged and the screen stays open.
            customDialog(getResources().getString(R.string.msgEmailSettingsDeleted));
        } catch (Exception e) {
            Log.e("error", e.toString());
        }
    }

    @Override
    public void onDeleteEmailSettingsFailure(String message) {
        // With a connection the server message is shown in a toast and the screen stays open.
        // Offline, only a toast appears and the screen stays open.
        if (Utilities.internetConnectionAvailable(2000)) {
            try {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Log.e("error", e.toString());
            }

        } else {
            Toast.makeText(this, getResources().getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();

        }

    }

    @Override
    public void onSuccessGetEmailSettings(GetEmailSettingsResponse response) {

    }

    @Override
    public void onFailureGetEmailSettings(String msg) {

    }


    private void customDialog(String msg) {
        final Typeface font = ResourcesCompat.getFont(this, R.font.noir_pro_light);
        // Not cancelable, so back or an outside tap cannot dismiss it; only OK closes it, and OK
        // also finishes the activity.
        new iOSDialogBuilder(this)
                .setTitle("Success")
                .setFont(font)
                .setSubtitle(msg)
                .setCancelable(false)
                .setPositiveListener("OK", new iOSDialogClickListener() {
                    @Override
                    public void onClick(iOSDialog dialog) {
                        dialog.dismiss();
                        // The outer this is named because a plain this inside the anonymous
                        // listener means the listener.
                        EmailSettings.this.finish();
                    }
                })
                .build().show();
    }
}

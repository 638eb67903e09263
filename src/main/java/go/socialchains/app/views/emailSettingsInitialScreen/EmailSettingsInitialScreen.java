/*
 * Lets the user enter a Gmail address and start connecting it as a mail account. A tap on the
 * Google button or its container reveals the email field and add button. A tap on add checks the
 * address and hands it to VerifyEmailAccountPresenter with the label "Google" and two fixed ports.
 * Results come back through EmailSettingsInitialView: success opens the returned redirect_uri in
 * another app and closes this screen, while failure shows a dialog or an offline toast. A
 * successful settings fetch is saved to preferences under "email_setiings", the key EmailSettings
 * reads back.
 */
package go.socialchains.app.views.emailSettingsInitialScreen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.wang.avi.AVLoadingIndicatorView;

import go.socialchains.app.R;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.modal.EmailSettings.GetEmailSettingsResponse;
import go.socialchains.app.presenter.VerifyEmailAccountPresenter;

public class EmailSettingsInitialScreen extends AppCompatActivity implements View.OnClickListener, EmailSettingsInitialView {

    private ImageButton google_btn;
    private LinearLayout google_btn_layout;
    private TextInputLayout email_input;
    private TextInputEditText gmail_email;
    private Button add_account_btn;
    /**
     * Created in initUI with this activity for both arguments, before any listener is attached, so
     * onClick can always reach it.
     */
    private VerifyEmailAccountPresenter verifyEmailAccountPresenter;
    /**
     * Only the two settings-fetch callbacks touch it, and they only hide it.
     */
    private AVLoadingIndicatorView indicatorView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_settings_initialscreen);
        initUI();
    }

    private void initUI() {
        verifyEmailAccountPresenter = new VerifyEmailAccountPresenter(this,this);
        TextView title = findViewById(R.id.title);
        title.setText(getResources().getString(R.string.emailSettingsTitle));
        ImageView back_btn = findViewById(R.id.backButton);
        back_btn.setOnClickListener(this);

        google_btn = findViewById(R.id.showEmailInput_btn);
        google_btn.setOnClickListener(this);

        google_btn_layout = findViewById(R.id.btn_layout);
        google_btn_layout.setOnClickListener(this);

        email_input = findViewById(R.id.email_input);
        gmail_email = findViewById(R.id.gmail_email);

        add_account_btn = findViewById(R.id.add_account_btn);
        add_account_btn.setOnClickListener(this);
        indicatorView = findViewById(R.id.indicator);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.add_account_btn:
                String email = gmail_email.getText().toString().trim();
                if (!email.isEmpty() && email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9.-]+\\.+[a-zA-Z]+"))
                {
                    // The presenter takes the provider label, sslPort, port and then the address,
                    // in that order.
                    int sslPort=993, port=465;
                    // The screen stays open until onSuccess, so a failure can still be shown.
                    verifyEmailAccountPresenter.VerifyEmailAccount("Google",sslPort,port,email);
                }
                else
                {
                    // setError marks the field itself, and nothing reaches the presenter until the
                    // address passes.
                    gmail_email.setError(getResources().getString(R.string.msgEnterValidEmail));
                }
                break;

            case R.id.btn_layout:
            case R.id.showEmailInput_btn:
                // INVISIBLE rather than GONE keeps the button's space reserved; the button and its
                // container open the same form, and nothing here hides it again.
                google_btn_layout.setVisibility(View.INVISIBLE);
                email_input.setVisibility(View.VISIBLE);
                add_account_btn.setVisibility(View.VISIBLE);
                break;

            case R.id.backButton:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onSuccess(JsonObject response) {
        // The success payload must carry a string redirect_uri; finish runs after startActivity,
        // so going back from the opened page skips this form.
        String url = response.get("redirect_uri").getAsString();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
        finish();
    }

    @Override
    public void onFailure(String msg) {
        // With a connection the server's message appears in a "Failure" dialog, and an exception
        // while building it is logged rather than thrown. Without one, a generic offline toast
        // replaces the message.
        if (Utilities.internetConnectionAvailable(2000)) {
            try {
                Utilities.customDialog("Failure", msg, this);
            } catch (Exception e) {
                Log.e("error", e.toString());
            }

        } else {
            Toast.makeText(this, getResources().getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onDeleteEmailSettingsSuccess() {

    }

    @Override
    public void onDeleteEmailSettingsFailure(String msg) {
        // Only the offline case is reported; with a connection the message is dropped, and onClick
        // here never asks for a delete.
        if (!Utilities.internetConnectionAvailable(2000)) {
            Toast.makeText(this, getResources().getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onSuccessGetEmailSettings(GetEmailSettingsResponse response) {
        indicatorView.setVisibility(View.INVISIBLE);
        indicatorView.hide();
        // Empty results leave both preferences untouched, so this method only ever sets
        // isImapConfigured to "true" and never clears it.
        if(!response.getResults().isEmpty()) {
            // The key keeps the spelling "email_setiings"; EmailSettings reads the same string, so
            // changing one side alone breaks loading there.
            PreferenceManager.storeEmailSettings(response, "email_setiings");
            PreferenceManager.setString("isImapConfigured","true");
        }
    }

    @Override
    public void onFailureGetEmailSettings(String msg) {
        indicatorView.setVisibility(View.INVISIBLE);
        indicatorView.hide();
        if (!Utilities.internetConnectionAvailable(2000)) {
            Toast.makeText(this, getResources().getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();

        }
    }



    @Override
    protected void onResume() {
        super.onResume();
    }
}

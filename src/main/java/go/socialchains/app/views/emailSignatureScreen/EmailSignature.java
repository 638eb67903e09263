/*
 * Activity for editing and saving the email signature kept inside the cached privacy settings. It
 * loads the settings object from PreferenceManager and fills the input with the current signature.
 * On save it writes the stored user id and the new text into that object, swaps the save button
 * for a loading indicator, and hands the object to EmailSignaturePresenter. The outcome comes back
 * through the EmailSignatureView callbacks. Success caches the returned settings and shows a
 * dialog, while failure shows an error dialog or, when offline, a toast. The indicator and button
 * are swapped back by either dialog's OK or by the offline branch.
 */
package go.socialchains.app.views.emailSignatureScreen;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.gdacciaro.iOSDialog.iOSDialog;
import com.gdacciaro.iOSDialog.iOSDialogBuilder;
import com.gdacciaro.iOSDialog.iOSDialogClickListener;
import com.wang.avi.AVLoadingIndicatorView;

import go.socialchains.app.R;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.privacySettings.PrivacySettingsResponse;
import go.socialchains.app.presenter.EmailSignaturePresenter;

public class EmailSignature extends AppCompatActivity implements View.OnClickListener, EmailSignatureView {

    private EditText signature_input;
    private Button signature_save_btn;
    private EmailSignaturePresenter signaturePresenter;
    /**
     * Cached settings object that is edited in place and sent on every save, so repeated saves
     * reuse the same instance.
     */
    private PrivacySettingsResponse response;
    private AVLoadingIndicatorView indicatorView;

    SecurePrefsManager securePrefsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_signature);
         // Needed only in onClick, where it supplies the userId attached to the request.
         securePrefsManager = SecurePrefsManager.Companion.getInstance(this);
        initUI();
    }

    private void initUI() {
         // Same key that onSuccess writes to, so reopening the screen after a successful save
         // shows the saved signature.
         response = PreferenceManager.getPrivacySettings("Privacy_Settings");
        signaturePresenter = new EmailSignaturePresenter(this, this);
        indicatorView =findViewById(R.id.indicator1);

        ((TextView) findViewById(R.id.title)).setText(getString(R.string.emailSignatureTitle));
        findViewById(R.id.backButton).setOnClickListener(this);

        signature_input = findViewById(R.id.signature_input);

        // An empty stored signature leaves the input as the layout defines it rather than setting
        // empty text.
        if(!response.getEmailSignature().isEmpty()){
            signature_input.setText(response.getEmailSignature());
        }

        signature_save_btn = findViewById(R.id.signature_save_btn);
        signature_save_btn.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backButton:
                finish();
                break;
            case R.id.signature_save_btn:
                // The id comes from secure storage on each save, not from the cached settings.
                response.setId(securePrefsManager.getString("userId"));
                response.setEmailSignature(signature_input.getText().toString());
                // Hiding the button while the indicator spins stops a second save until a dialog's
                // OK or the offline branch brings the button back.
                indicatorView.show();
                signature_save_btn.setVisibility(View.INVISIBLE);
                signaturePresenter.CreateEmailSignature(response);
                break;
        }
    }

    @Override
    public void onSuccess(PrivacySettingsResponse response) {
        try{
            customDialogSuccess();
        }catch (Exception e){
            Log.e("error",e.toString());

        }

        // The parameter shadows the field, so the cache receives the settings the presenter
        // returned, while the field keeps the locally edited copy.
        PreferenceManager.storePrivacySettings(response, "Privacy_Settings");
        Log.d("response", response.toString());
    }

    @Override
    public void onFailure(String msg) {
        // The connectivity check is passed 2000. With no connection a toast is shown, no dialog
        // appears, and the save button is restored.
        if (Utilities.internetConnectionAvailable(2000)) {
            // Online failures leave the loading state on until the dialog's OK restores it.
            try{
                customDialogError(msg);
            }catch (Exception e){
                Log.e("error",e.toString());
            }
        } else {
            Toast.makeText(this, getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();
            indicatorView.hide();
            signature_save_btn.setVisibility(View.VISIBLE);
        }
    }

    private void customDialogError(String error) {
        Typeface typeface = ResourcesCompat.getFont(this, R.font.noir_pro_light);
        new iOSDialogBuilder(this)
                .setTitle("Failure")
                .setFont(typeface)
                .setSubtitle( error)
                .setCancelable(false)
                .setPositiveListener("OK", new iOSDialogClickListener() {
                    @Override
                    public void onClick(iOSDialog dialog) {
                        // The restore runs only while the indicator is showing, so a dismissal
                        // after the loading state has ended leaves the button untouched.
                        if(indicatorView.isShown()){
                            indicatorView.hide();
                            signature_save_btn.setVisibility(View.VISIBLE);

                        }
                        dialog.dismiss();
                    }
                })
                .build().show();
    }
    /**
     * Same dialog as the error case, but with a fixed title and message.
     */
    private void customDialogSuccess() {
        Typeface typeface = ResourcesCompat.getFont(this, R.font.noir_pro_light);
        new iOSDialogBuilder(this)
                .setTitle("Success")
                .setFont(typeface)
                .setSubtitle( "Successfully Saved")
                .setCancelable(false)
                .setPositiveListener("OK", new iOSDialogClickListener() {
                    @Override
                    public void onClick(iOSDialog dialog) {
                        if(indicatorView.isShown()){
                            indicatorView.hide();
                            signature_save_btn.setVisibility(View.VISIBLE);

                        }
                        dialog.dismiss();
                    }
                })
                .build().show();
    }
}

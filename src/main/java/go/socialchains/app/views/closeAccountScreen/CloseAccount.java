/*
 * Screen where a user asks to close their account by giving an email and feedback. The email field
 * is prefilled from the secure preferences. The close button checks both fields and then hands
 * them to CloseAccountPresenter, which reports back through the CloseAccountView callbacks. While
 * a request is in flight, the button is hidden and a progress dialog is shown. onSuccess and
 * onFailure both dismiss the dialog and show the button again, so the button returns only when one
 * of them runs.
 */
package go.socialchains.app.views.closeAccountScreen;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;

import go.socialchains.app.R;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.presenter.CloseAccountPresenter;
import go.socialchains.app.views.dialogue.bottomSheet.DialogUtils;

public class CloseAccount extends AppCompatActivity implements View.OnClickListener,CloseAccountView {

    private EditText useremail,user_feedback;
    private Button close_account_btn;
    /**
     * Must be set in onCreate before initUI, because initUI reads the saved email from it.
     */
    SecurePrefsManager securePrefsManager;
    private CloseAccountPresenter presenter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_account);
        securePrefsManager = SecurePrefsManager.Companion.getInstance(this);
        initUI();

    }

    private void initUI()
    {
        // The presenter receives this activity twice: once as the context and once as the view
        // that gets its results.
        presenter = new CloseAccountPresenter(this,this);
        TextView screenTitle = findViewById(R.id.title);
        screenTitle.setText(getString(R.string.closeAccountTitle));

        ImageView backBtn =  findViewById(R.id.backButton);
        backBtn.setOnClickListener(this);

        useremail = findViewById(R.id.useremail);
        String emailId = securePrefsManager.getString("emailId");
        // The field is filled only when a non-blank email is stored; otherwise the user types it
        // in.
        if(emailId.trim().length()>0)
        {
            useremail.setText(securePrefsManager.getString("emailId"));
        }

         user_feedback = findViewById(R.id.feedback);
         close_account_btn = findViewById(R.id.close_account_btn);
         close_account_btn.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.backButton:
               finish();
                break;

            case R.id.close_account_btn:

                String emailid = useremail.getText().toString().trim();
                String feedback= user_feedback.getText().toString().trim();

                // The checks run in order and stop at the first failure: empty email, then an
                // email that Utilities.isValidEmail rejects, then blank feedback. Only one toast
                // is shown per tap.
                if(emailid.isEmpty())
                {
                    Toast.makeText(CloseAccount.this, "Enter email id", Toast.LENGTH_SHORT).show();

                }else if(!Utilities.isValidEmail(emailid))
                {
                    Toast.makeText(CloseAccount.this, "Invalid email id", Toast.LENGTH_SHORT).show();

                }
                else if(feedback.trim().isEmpty())
                {
                    Toast.makeText(CloseAccount.this, getString(R.string.msgEnterFeedback), Toast.LENGTH_SHORT).show();

                }

                else{

                    // Hiding the button stops a second tap from resending the request until a
                    // callback makes the button visible again.
                    close_account_btn.setVisibility(View.INVISIBLE);
                    showProgress();
                    presenter.CloseAccount(emailid,feedback);

                }
                break;
        }

    }

    @Override
    public void onSuccess(JsonObject jsonObject) {

        closeProgress();
        close_account_btn.setVisibility(View.VISIBLE);
        try{
            // The message comes from the reply's "detail" field. If that field is missing or is
            // not a string, the error is logged and no dialog appears, but the feedback field is
            // still cleared below.
            Utilities.customDialog(getString(R.string.msgPopupHeadingSuccess),jsonObject.get("detail").getAsString(),this);
        }catch (Exception e)
        {
            Log.e("error",e.toString());


        }
        user_feedback.setText("");


    }

    @Override
    public void onFailure(String msg) {

        closeProgress();
        close_account_btn.setVisibility(View.VISIBLE);
        // Reachability is checked with a 2000 ms limit. The result chooses between showing the
        // server's message in a dialog and showing a generic offline toast.
        final int CONNECTION_TIME_OUT = 2000;
        if (Utilities.internetConnectionAvailable(CONNECTION_TIME_OUT)) {

            try {
                Utilities.customDialog(getString(R.string.msgPopupHeadingFailed), msg, this);
            } catch (Exception e) {
                Log.e("error", e.toString());

            }
        }
        else
        {
            Toast.makeText(CloseAccount.this, getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();
        }

    }



    /**
     * Dialog errors are caught here and in showProgress, so a missing or already dismissed dialog
     * does not end the screen.
     */
    private void closeProgress() {
        try {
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

}

/*
 * Activity opened with a verification link as its intent data. It takes the last path segment of
 * that link as the verification id and passes it to emailVerificationPresenter. The outcome
 * replaces the text in the message view, or shows a toast when offline. The close button leaves
 * this screen for phone number sign-in.
 */
package go.socialchains.app.views.emailVerificationScreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonElement;

import go.socialchains.app.R;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.presenter.emailVerificationPresenter;
import go.socialchains.app.views.signInScreen.SignInWithPhoneNumber;

import retrofit2.Response;

public class emailVerificationScreen extends AppCompatActivity implements emailVerificationView, View.OnClickListener {

    private TextView verifyingMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_verification);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.closeButton).setOnClickListener(this);
        verifyingMsg = findViewById(R.id.msg);
        emailVerificationPresenter presenter = new emailVerificationPresenter(this, this);
        Intent intent = getIntent();
        // With no data URI no request is made and the message view keeps its layout text.
        if (intent.getData() != null) {
            String link = intent.getData().toString();
            // For a link like a/b/verify/abc123 the last element is abc123. String.split drops
            // trailing empty strings, so a trailing slash still yields abc123.
            String[] verificationId = link.split("/");
            presenter.verifyEmail(verificationId[verificationId.length - 1]);
        }
    }

    @Override
    public void onSuccess(Response<JsonElement> response) {
        verifyingMsg.setText(R.string.verification_email_msg_success);
    }

    @Override
    public void onVerifcationFailure(String msg) {

    }

    @Override
    public void onFailure(String msg) {
        // The failed-verification text appears only if a connection check with argument 2000
        // passes, otherwise only a toast is shown.
        if (Utilities.internetConnectionAvailable(2000))
            verifyingMsg.setText(R.string.verification_email_msg_failed);
        else
            Toast.makeText(this, getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.closeButton){
            // The sign-in screen is started after this activity is finished, so back navigation
            // does not return here.
            finish();
            startActivity(new Intent(this, SignInWithPhoneNumber.class));
        }

    }
}

/*
 * Asks webOtpPresenter for a web OTP when the device is online and displays the returned message.
 * The presenter reports back through onSuccess or onFailure, and both close the progress dialog
 * opened right after the request; a failure is shown as a long toast instead of in the text view.
 */
package go.socialchains.app.views.webotp;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import go.socialchains.app.R;
import go.socialchains.app.chat.server.NetworkManager;
import go.socialchains.app.presenter.webOtpPresenter;
import go.socialchains.app.views.dialogue.NetworkFailureDialogue;
import go.socialchains.app.views.dialogue.bottomSheet.DialogUtils;

public class webOtpScreen extends AppCompatActivity implements webOtpView, View.OnClickListener {
    TextView otpMessage;
    private webOtpPresenter webOtpPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_otp_layout);
         otpMessage = findViewById(R.id.web_otp_text);
        // The header title id comes from the com.hbb20 library's R class, so the inflated layout
        // has to contain that view for setText to work.
        TextView tv_headerText = findViewById(com.hbb20.R.id.title);
        tv_headerText.setText(getString(R.string.web_otp));
        webOtpPresenter = new webOtpPresenter(this, this);
        // When offline, isNetworkAvailable has already shown the network-failure dialog, so no
        // request or progress dialog is started and the text view stays empty.
        if (isNetworkAvailable()) {
            webOtpPresenter.requestwebOTP();
            showProgress();
        }

    }


    /**
     * Not a pure check: a false result also shows the network-failure dialog.
     */
    public boolean isNetworkAvailable() {
        //check if there's internet or not
        if (NetworkManager.getInstance().isInternetAvailable(this)) {
            return true;
        } else {
            NetworkFailureDialogue.getInstance().show(this);
            return false;
        }

    }
    /***************************************************
     * Displaying the OTP message
     ***************************************************/
    @Override
    public void onSuccess(String msg) {
        closeProgress();
        otpMessage.setText(msg);
    }

    @Override
    public void onFailure(String msg) {
        closeProgress();
        Toast.makeText( this,msg, Toast.LENGTH_LONG).show();
    }

    /***************************************************
     * ON CLICK
     ***************************************************/
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backButton) {
            onBackPressed();
        }
    }
    /**
     * Exceptions from dismissing or showing the progress dialog are only printed, so a dialog
     * problem never crashes the screen.
     */
    private  void closeProgress(){
        try {
            DialogUtils.dismissProgress();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private  void showProgress() {
        try {
            DialogUtils.showProgress(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    }

/*
 * Handles the SMS Retriever broadcast and reports its outcome to the listener given to
 * setOTPListener. It checks the action, the extras and a Status extra, then switches on the status
 * code. On success, the first six consecutive digits in the message body go to onOTPReceived, and
 * a missing body or no match becomes onOTPReceivedError. A timeout goes to onOTPTimeOut, and three
 * error codes go to onOTPReceivedError with fixed texts. Broadcasts that arrive while no listener
 * is set are dropped, and other status codes reach no callback.
 */
package go.socialchains.app.views.signInScreen.smsreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives SmsRetriever.SMS_RETRIEVED_ACTION and passes the 6-digit code of the retrieved SMS,
 * a timeout or an error to the OTPReceiveListener set with setOTPListener.
 */
public class SMSReceiver extends BroadcastReceiver {

    /**
     * Unanchored, so find() returns the first six digits in a row anywhere in the text, even
     * inside a longer number: in "code 12345678" it yields 123456.
     */
    private static final Pattern OTP_PATTERN = Pattern.compile("(\\d{6})");

    /**
     * Null until setOTPListener runs. Every branch checks it, so results that arrive earlier are
     * lost, not queued.
     */
    private OTPReceiveListener otpListener;

    public void setOTPListener(OTPReceiveListener otpListener) {
        this.otpListener = otpListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()))
            return;
        Bundle extras = intent.getExtras();
        if (extras == null)
            return;
        // Reading with get() and testing with instanceof means a missing or differently typed
        // status extra ends handling instead of throwing a ClassCastException.
        Object statusExtra = extras.get(SmsRetriever.EXTRA_STATUS);
        if (!(statusExtra instanceof Status))
            return;
        Status status = (Status) statusExtra;

        switch (status.getStatusCode()) {
            case CommonStatusCodes.SUCCESS:
                // Full message text, including the app hash at its end.
                String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
                // Checked before parsing, so without a listener a successful message is neither
                // matched nor reported.
                if (otpListener == null)
                    break;
                if (message != null) {
                    Matcher matcher = OTP_PATTERN.matcher(message);
                    if (matcher.find()) {
                        otpListener.onOTPReceived(matcher.group(1));
                        break;
                    }
                }
                // Reached both when the body is null and when it holds no six-digit run.
                otpListener.onOTPReceivedError("No OTP found in the message");
                break;

            case CommonStatusCodes.TIMEOUT:
                // The retriever waits up to 5 minutes for the message.
                if (otpListener != null)
                    otpListener.onOTPTimeOut();
                break;

            case CommonStatusCodes.API_NOT_CONNECTED:
                if (otpListener != null)
                    otpListener.onOTPReceivedError("API NOT CONNECTED");
                break;

            case CommonStatusCodes.NETWORK_ERROR:
                if (otpListener != null)
                    otpListener.onOTPReceivedError("NETWORK ERROR");
                break;

            case CommonStatusCodes.ERROR:
                if (otpListener != null)
                    otpListener.onOTPReceivedError("SOME THING WENT WRONG");
                break;

            default:
                break;
        }
    }

    public interface OTPReceiveListener {

        void onOTPReceived(String otp);

        void onOTPTimeOut();

        void onOTPReceivedError(String error);
    }
}

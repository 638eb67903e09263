/*
 * Callbacks through which a web OTP presenter reports the OTP message or an error text.
 */
package go.socialchains.app.views.webotp;

public interface webOtpView {

    void onSuccess(String msg);
    void onFailure(String msg);
}

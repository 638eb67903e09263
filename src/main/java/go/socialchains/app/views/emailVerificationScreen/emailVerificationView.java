/*
 * Callbacks for email verification: the raw response on success, plus verification and general
 * failures.
 */
package go.socialchains.app.views.emailVerificationScreen;

import com.google.gson.JsonElement;

import retrofit2.Response;

public interface emailVerificationView {
    void onSuccess(Response<JsonElement> response);
    void onVerifcationFailure(String msg);
    void onFailure(String msg);
}

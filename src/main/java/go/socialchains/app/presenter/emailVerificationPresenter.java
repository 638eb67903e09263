/*
 * Sends email-verification requests to the backend through Retrofit and reports the results to the
 * supplied view. verifyEmail posts the token as a JSON body under "key". resendEmail passes the
 * token straight to its API method. Both run asynchronously and answer through view callbacks.
 */
package go.socialchains.app.presenter;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import go.socialchains.app.services.ApiClient;
import go.socialchains.app.views.emailVerificationScreen.emailVerificationView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class emailVerificationPresenter {

    private ApiClient apiClient;
    private emailVerificationView emailVerificationView;


    public emailVerificationPresenter(Context context, emailVerificationView emailVerificationView) {

        this.emailVerificationView = emailVerificationView;
        // The field is always null here, so each presenter builds its own ApiClient.
        if (apiClient==null)
            apiClient=new ApiClient();


    }
    public void verifyEmail(String token) {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("key", token);
        apiClient.getApi().emailVerification(jsonObject).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // Only a 2xx response with a parsed body reaches the view; an error status or
                // empty body produces no callback at all.
                if (response.isSuccessful() && response.body() != null)
                    emailVerificationView.onSuccess(response);

            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                emailVerificationView.onFailure(t.toString());
            }
        });
    }


    public void resendEmail(String token) {

        JsonObject jsonObject = new JsonObject();

        apiClient.getApi().resendEmail(token).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful() && response.body() != null)
                    emailVerificationView.onSuccess(response);

            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // Transport failures here go to onVerifcationFailure, not to the onFailure that
                // verifyEmail uses.
                emailVerificationView.onVerifcationFailure(t.toString());
            }
        });
    }

}

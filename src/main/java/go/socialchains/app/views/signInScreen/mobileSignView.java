/*
 * Callbacks a sign-in view receives: the server response with its status code, an error message,
 * or a new-app-update signal.
 */
package go.socialchains.app.views.signInScreen;

import com.google.gson.JsonElement;

import retrofit2.Response;

public interface mobileSignView {

    public void onSuccess(Response<JsonElement> response , int StatusCode);

    public void onFailure(String error);

    public void onNewAppUpdate();

}

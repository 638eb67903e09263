/*
 * Callbacks that a verification presenter makes on its screen: results of sending a code and of
 * verifying one, as text or raw Retrofit responses.
 */
package go.socialchains.app.views.verifyPhoneScreen;

import com.google.gson.JsonElement;

import retrofit2.Response;

public interface verifyPhoneView {
	void onSuccess(String message,int type);
	void onFailure(String error);
	void onSuccessVerification(String message);
	void onSuccessVerification(Response<JsonElement> data,int type);
	void onFailureVerification(String error);




}

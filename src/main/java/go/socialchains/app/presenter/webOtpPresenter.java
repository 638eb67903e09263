/*
 * Asks the backend for a web OTP using the token and userId kept in SecurePrefsManager, and
 * reports the outcome to webOtpView. The otp string from a 2xx reply goes to onSuccess. A 400
 * reply's JSON error body supplies the first non_field_errors message, and other failures use a
 * generic message.
 */
package go.socialchains.app.presenter;

import android.content.Context;

import com.google.gson.JsonElement;

import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.services.ApiClient;
import go.socialchains.app.views.webotp.webOtpView;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class webOtpPresenter {
    private webOtpPresenter webotppresenter;
    private webOtpView view;
    SecurePrefsManager securePrefsManager;
    private ApiClient apiClient;
    String unknown_error = "Something went Wrong, Please try after sometime.";

    /**
     * apiClient is always null when the constructor runs, so each presenter builds its own
     * ApiClient.
     */
    public webOtpPresenter(Context context,webOtpView view){
        this.view=view;
        if (apiClient == null) {
            apiClient = new ApiClient();

        }
        securePrefsManager=SecurePrefsManager.Companion.getInstance(context);
    }
    public void requestwebOTP(){
        apiClient.getApi().requestWebOtp(securePrefsManager.getString("token"),securePrefsManager.getString("userId")).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // A 2xx reply without an otp field, and any error code other than 400, show the
                // generic message.
                if (response.isSuccessful()) {
                    if(response.body()!=null) {
                        if (response.body().getAsJsonObject().has("otp")) {
                            String mOtp= response.body().getAsJsonObject().get("otp").getAsString();
                            view.onSuccess(mOtp);
                            return;
                        }
                    }
                    view.onFailure(unknown_error);
                }else if(response.code()==400){

                    if(response.errorBody()!=null){

                        JSONObject jObjError = null;

                        try {

                            // string() consumes the error body; unparsable text or a read error
                            // leaves jObjError null, which falls through to the generic message
                            // below.
                            jObjError = new JSONObject(response.errorBody().string());

                        } catch (JSONException | IOException e) {

                            e.printStackTrace();

                        }
                        try {

                            if(jObjError!=null&& jObjError.has("non_field_errors")) {
                                JSONArray nonFieldErrors=jObjError.getJSONArray("non_field_errors");

                                // Only the first entry is shown, so non_field_errors holding [A,
                                // B] shows A, while an empty array makes getString(0) throw and
                                // lands in the catch with the generic message.
                                String userError=nonFieldErrors.getString(0);
                                view.onFailure(userError);
                            }else {
                                view.onFailure(unknown_error);
                            }
                        } catch(JSONException e){
                            e.printStackTrace();
                            view.onFailure(unknown_error);
                        }
                    }
                }else{
                    view.onFailure(unknown_error);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
            // Network or conversion failures also show the generic message, not the throwable's
            // text.
            view.onFailure(unknown_error);
            }
        });

    }


}

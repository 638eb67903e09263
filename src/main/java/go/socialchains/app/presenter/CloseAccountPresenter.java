/*
 * Sends an account-closing request holding the user's email and feedback text, and reports the
 * result to a CloseAccountView. The constructor builds an ApiClient and gets the shared
 * SecurePrefsManager. CloseAccount reads the stored "token" and "userId" from that manager on
 * every call, so both must be saved first. The Retrofit enqueue callback delivers the reply
 * asynchronously and routes success, 400, 403 and transport failures to onSuccess or onFailure.
 */
package go.socialchains.app.presenter;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.services.ApiClient;
import go.socialchains.app.views.closeAccountScreen.CloseAccountView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CloseAccountPresenter {

    private ApiClient apiClient;
    private CloseAccountView closeAccountView;
    private Context context;
    SecurePrefsManager securePrefsManager;

    public CloseAccountPresenter(Context context, CloseAccountView closeAccountView) {
        this.context = context;
        this.closeAccountView = closeAccountView;
        // On a new instance apiClient is still null, so each presenter always builds its own
        // ApiClient here.
        if (apiClient == null) {
            apiClient = new ApiClient();
        }
        securePrefsManager = SecurePrefsManager.Companion.getInstance(context);
    }

    public void CloseAccount(String email, String feedback) {
        // The body has two keys: "email", and "cancelText", which carries the feedback text.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("email", email);
        jsonObject.addProperty("cancelText", feedback);
        apiClient.getApi().CloseAccount(securePrefsManager.getString("token"), securePrefsManager.getString("userId"), jsonObject).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful()) {
                    // A successful reply with no body calls nothing on the view. A body that is
                    // not a JSON object makes Gson's getAsJsonObject throw.
                    if (response.body() != null) {
                        closeAccountView.onSuccess(response.body().getAsJsonObject());
                    }
                } else if (response.code() == 400) {
                    if (response.errorBody() != null) {
                        JSONObject jObjError = null;
                        try {
                            jObjError = new JSONObject(response.errorBody().string());
                            // "message" is checked first and its first array entry is used;
                            // "detail" is checked next and taken whole as a string. For example,
                            // {"message":["Wrong email"]} gives "Wrong email". If neither key is
                            // present, the view is not told.
                            if (jObjError.has("message")) {
                                String msg = jObjError.getJSONArray("message").getString(0);
                                closeAccountView.onFailure(msg);
                            } else if (jObjError.has("detail")) {
                                String msg = jObjError.get("detail").toString();
                                closeAccountView.onFailure(msg);
                            }
                        } catch (JSONException e) {
                            // Error bodies that cannot be parsed end here, and the view gets the
                            // parse error.
                            e.printStackTrace();
                            closeAccountView.onFailure(e.toString());
                        } catch (IOException e) {
                            // An error while reading the error body is only logged, and the view
                            // gets no callback.
                            e.printStackTrace();
                        }
                    }
                } else if (response.code() == 403) {
                    // A 403 gives a fixed re-login message. Other error codes, such as 500,
                    // produce no callback at all.
                    closeAccountView.onFailure("Token is expired.Please login again.");
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // Network and conversion failures pass the throwable's toString, which includes
                // the exception class name.
                closeAccountView.onFailure(t.toString());
            }
        });
    }
}

/*
 * Sends email-account settings calls to the backend and reports each outcome to an
 * EmailSettingsInitialView: it verifies an account from a server type, two ports and a username,
 * deletes a settings record by id, and fetches the saved settings. Every call reads the "token"
 * and "userId" strings from SecurePrefsManager when it is made and is enqueued through Retrofit,
 * so results arrive later in the callbacks. A success goes to the view's matching success method.
 * A 400 with an error body is parsed as JSON, and the first entry of its "message" array is
 * forwarded. A transport failure forwards the throwable's text, and any other status produces no
 * view callback.
 */
package go.socialchains.app.presenter;

import android.content.Context;

import com.google.gson.JsonElement;

import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.EmailSettings.EmailSettingsRequest;
import go.socialchains.app.modal.EmailSettings.GetEmailSettingsResponse;
import go.socialchains.app.services.ApiClient;
import go.socialchains.app.views.emailSettingsInitialScreen.EmailSettingsInitialView;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyEmailAccountPresenter {
    private ApiClient apiClient;
    private EmailSettingsInitialView emailSettingsInitialView;
    SecurePrefsManager securePrefsManager;


    public VerifyEmailAccountPresenter(Context context, EmailSettingsInitialView emailSettingsInitialView) {
      this.emailSettingsInitialView = emailSettingsInitialView;
        // A new instance starts with this field null, so each presenter builds its own ApiClient
        // here.
        if (apiClient == null) {
            apiClient = new ApiClient();
        }
        // Token and user id are read from this store on every request rather than kept in fields,
        // so values saved after construction are used by later calls.
        securePrefsManager = SecurePrefsManager.Companion.getInstance(context);
    }

    /**
     * Wraps the four arguments in an EmailSettingsRequest. A successful body is handed over as a
     * JsonObject; Gson's getAsJsonObject throws IllegalStateException if the body is not a JSON
     * object, and a successful response with a null body reaches the view not at all.
     */
    public void VerifyEmailAccount(String modeType , int imapPort,int smtpPort,String username ) {
        EmailSettingsRequest request=new EmailSettingsRequest();
        request.setServerType(modeType);
        request.setImapPort(imapPort);
        request.setSmtpPort(smtpPort);
        request.setUsername(username);

        // enqueue returns at once; on Android, Retrofit delivers these callbacks on the main
        // thread by default, so the view methods may touch UI.
        apiClient.getApi().VerifyEmailAccount(securePrefsManager.getString("token"),securePrefsManager.getString("userId"),request)
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                emailSettingsInitialView.onSuccess(response.body().getAsJsonObject());
                            }
                        }
                        else if (response.code() == 400 && response.errorBody()!=null){
                            // Only a 400 carrying an error body is inspected here; a 401, 500 or
                            // similar falls through with no callback.
                            try {
                                JSONObject errorJson=null;
                                try {
                                    // string() consumes the error stream, so it can be read only
                                    // once. A read or parse failure leaves errorJson null, and the
                                    // view is then not notified.
                                    errorJson = new JSONObject(response.errorBody().string());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                if(errorJson!=null && errorJson.has("message"))
                                {
                                    // Expects a body such as {"message": ["text"]}. If "message"
                                    // is not an array or the array is empty, getJSONArray or
                                    // getString(0) throws a JSONException that the outer catch
                                    // swallows, and nothing is reported.
                                    JSONArray jsonArray=errorJson.getJSONArray("message");
                                    String message=jsonArray.getString(0);
                                    emailSettingsInitialView.onFailure(message);
                                }
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {

                        // Throwable.toString() gives the exception class name followed by its
                        // message, and that string goes to the view unchanged.
                        emailSettingsInitialView.onFailure(t.toString());
                    }
                });
    }

    /**
     * Success is reported whether or not a body came back, because the view's delete callback
     * takes no data. Errors follow the same 400 parsing as verification but go to
     * onDeleteEmailSettingsFailure.
     */
    public void deleteEmailSettings ( int Id) {

        apiClient.getApi().deleteEmailSettings(securePrefsManager.getString("token"),securePrefsManager.getString("userId"),Id)
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                        if (response.isSuccessful()) {
                                emailSettingsInitialView.onDeleteEmailSettingsSuccess();
                            }
                            else if (response.code() == 400 && response.errorBody()!=null){
                                try {
                                    JSONObject errorJson=null;
                                    try {
                                        errorJson = new JSONObject(response.errorBody().string());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    if(errorJson!=null && errorJson.has("message"))
                                    {
                                        JSONArray jsonArray=errorJson.getJSONArray("message");
                                        String message=jsonArray.getString(0);
                                        emailSettingsInitialView.onDeleteEmailSettingsFailure(message);
                                    }
                             }
                                catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {

                        emailSettingsInitialView.onDeleteEmailSettingsFailure(t.toString());
                    }
                });
    }


    /**
     * The body is deserialized straight into GetEmailSettingsResponse by Retrofit's converter, and
     * the object is passed to the view as is. A successful response with a null body produces no
     * callback.
     */
    public void getEmailSettings() {

        apiClient.getApi().GetEmailSettings(securePrefsManager.getString("token"),securePrefsManager.getString("userId"))
                .enqueue(new Callback<GetEmailSettingsResponse>() {
                    @Override
                    public void onResponse(Call<GetEmailSettingsResponse> call, Response<GetEmailSettingsResponse> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                emailSettingsInitialView.onSuccessGetEmailSettings(response.body());
                            }
                        }
                        else if (response.code() == 400 && response.errorBody()!=null){
                            try {
                                JSONObject errorJson=null;
                                try {
                                    errorJson = new JSONObject(response.errorBody().string());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                if(errorJson!=null && errorJson.has("message"))
                                {
                                    JSONArray jsonArray=errorJson.getJSONArray("message");
                                    String message=jsonArray.getString(0);
                                    emailSettingsInitialView.onFailureGetEmailSettings(message);
                                }
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<GetEmailSettingsResponse> call, Throwable t) {

                        emailSettingsInitialView.onFailureGetEmailSettings(t.toString());
                    }
                });
    }
}

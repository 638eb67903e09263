package go.socialchains.app.presenter;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.services.ApiClient;
import go.socialchains.app.views.transferTokensScreen.TransferTokensView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presenter for the token transfer screen. The server answers a transfer with the sender's new
 * balance ("coins") and a message ("detail"); a refused transfer carries its reason in "detail"
 * of the error body, which is what the screen shows in its failure dialog.
 */
public class transferTokenPresenter {

    private TransferTokensView transferTokensView;
    SecurePrefsManager securePrefsManager;
    private ApiClient apiClient;

    public transferTokenPresenter(Context context, TransferTokensView transferTokensView) {
        this.transferTokensView = transferTokensView;
        securePrefsManager = SecurePrefsManager.Companion.getInstance(context);
        if (apiClient == null) {
            apiClient = new ApiClient();
        }
    }

    /**
     * receiver is the other user's id, or their e-mail address when the screen was opened without
     * an id; coins is the amount as typed, for example "2.5".
     */
    public void transferTokenApi(String receiver, String coins) {
        final JsonObject jsonObject = new JsonObject();
        if (receiver != null && receiver.contains("@")) {
            jsonObject.addProperty("email", receiver);
        } else {
            jsonObject.addProperty("to_user", receiver);
        }
        jsonObject.addProperty("coins", coins);
        Log.d("transferTokens", jsonObject + "");

        apiClient.getApi().transferTokens(securePrefsManager.getString("token"), securePrefsManager.getString("userId"), jsonObject).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful() && response.body() != null && response.body().isJsonObject()) {
                    transferTokensView.onSuccess(response);
                } else {
                    transferTokensView.onFailure(errorMessage(response));
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                transferTokensView.onFailure(t.toString());
            }
        });
    }

    /**
     * The "detail" text of a JSON error body, or the HTTP status message when there is none.
     */
    private String errorMessage(Response<JsonElement> response) {
        try {
            if (response.errorBody() != null) {
                JsonElement error = JsonParser.parseString(response.errorBody().string());
                if (error.isJsonObject() && error.getAsJsonObject().has("detail")) {
                    return error.getAsJsonObject().get("detail").getAsString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response.message();
    }
}

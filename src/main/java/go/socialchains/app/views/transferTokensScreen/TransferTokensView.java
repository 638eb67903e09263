/*
 * Callbacks for the token transfer screen: the server response on success, or an error message.
 */
package go.socialchains.app.views.transferTokensScreen;

import com.google.gson.JsonElement;

import retrofit2.Response;

public interface TransferTokensView {
    public void onSuccess(Response<JsonElement> response);

    public void onFailure(String error);

}

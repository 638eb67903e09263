/*
 * Callbacks the search presenter reports to. Each network action (search, connect, block,
 * disconnect, request operation) has a success method receiving the Retrofit response and a
 * failure method receiving a message string.
 */
package go.socialchains.app.views.searchUsersScreen;

import com.google.gson.JsonElement;

import go.socialchains.app.modal.searchUsers.SearchUsersResponse;

import retrofit2.Response;

public interface searchUsersView {
    void onSearchSuccess(Response<SearchUsersResponse> response);

    void onSearchFailure(String msg);

    void onConnectSuccess(Response<JsonElement> response);

    void onConnectFailure(String msg);

    void onBlockUserSuccess(Response<JsonElement> response);

    void onBlockUserFailure(String msg);

    void onDisconnectSuccess(Response<JsonElement> response);

    void onDisconnectFailure(String msg);

    void onConnectedRequestOperationSuccess(Response<JsonElement> response, int position);

    void onConnectedRequestOperationFailure(String msg);
}

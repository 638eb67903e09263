/*
 * Callbacks through which the outcomes of search, connect, block, disconnect and request
 * operations reach the screen, as one success and one failure method per operation. Successes
 * carry the Retrofit response, and failures carry a message string.
 */
package go.socialchains.app.views.addNewConnections;

import com.google.gson.JsonElement;

import go.socialchains.app.modal.searchUsers.SearchUsersResponse;

import retrofit2.Response;

public interface addNewConnectionsView {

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

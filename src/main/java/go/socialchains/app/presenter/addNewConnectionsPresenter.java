/*
 * Searches for users and changes connection state with them, reporting each outcome to an
 * addNewConnectionsView. Search keeps its request URL in SecurePrefsManager under
 * "searchPaginationUrl" and resets it for a new query only when the stored
 * "isSearchPaginationProcessing" flag is not "true"; this class reads that flag but never writes
 * it. The connection methods each build a small JSON body with status, is_connected, actor and
 * connected fields: connect sends status 1, disconnect 0 with an id, block 4, and the general
 * operation takes every value from the caller. All requests carry the stored token and user id and
 * run asynchronously. A non-success status is reported as "HTTP <code>", and a transport failure
 * as the throwable's text.
 */
package go.socialchains.app.presenter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import go.socialchains.app.helper.Constant;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.searchUsers.ResultsItem;
import go.socialchains.app.modal.searchUsers.SearchUsersResponse;
import go.socialchains.app.services.ApiClient;
import go.socialchains.app.views.addNewConnections.addNewConnectionsView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class addNewConnectionsPresenter {

    private addNewConnectionsView addNewConnectionsView;
    SecurePrefsManager securePrefsManager;
    private ApiClient apiClient;


    public addNewConnectionsPresenter(Context context, addNewConnectionsView addNewConnectionsView) {

        this.addNewConnectionsView = addNewConnectionsView;
        securePrefsManager = SecurePrefsManager.Companion.getInstance(context);
        if (apiClient == null) {
            apiClient = new ApiClient();
        }

    }

    /*SearchNewConnection*/
    public void searchNewConnection(String query)
    {
        // While the flag reads "true", the stored URL is sent unchanged and the query argument is
        // not used.
        if(!securePrefsManager.getString("isSearchPaginationProcessing").equals("true"))
        {
            // The first-page URL is the constant prefix, the user id, then
            // "/api/v1/search_connections/?q=" and the query. Uri.encode percent-encodes it, so "a
            // b&c" becomes "a%20b%26c" and cannot break the query string.
            securePrefsManager.saveString("searchPaginationUrl", Constant.SEARCH_CONNECTIONS_INITIAL_URL_1+
                    securePrefsManager.getString("userId")+"/api/v1/search_connections/?q="+Uri.encode(query));
        }

        // The full stored URL is passed to the call, so the same request serves the first page and
        // any later page written to that key.
        apiClient.getApi().searchUsers(securePrefsManager.getString("token"), securePrefsManager.getString("searchPaginationUrl")).enqueue(new Callback<SearchUsersResponse>() {

            @Override
            public void onResponse(Call<SearchUsersResponse> call, Response<SearchUsersResponse> response) {

                // A failed HTTP status calls onSearchFailure.
                if (response.isSuccessful()) {
                    // A successful response with a null body produces no callback at all, neither
                    // success nor failure.
                    if (response.body() != null) {

                        // The whole Response is passed, so the view reads the body and any headers
                        // or status itself.
                        addNewConnectionsView.onSearchSuccess(response);

                    }

                } else {
                    addNewConnectionsView.onSearchFailure("HTTP " + response.code());
                }
            }

            @Override
            public void onFailure(Call<SearchUsersResponse> call, Throwable t) {
                addNewConnectionsView.onSearchFailure(t.toString());

            }
        });

    }

    public void connectUserApi(int actor,int connected) {
        // A fresh request carries no id and sends is_connected as false.
        final JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("status",1);
        jsonObject.addProperty("is_connected",false);
        jsonObject.addProperty("actor",actor);
        jsonObject.addProperty("connected",connected);
        Log.d("connRequest", jsonObject + "");

        apiClient.getApi().connectWithUser(securePrefsManager.getString("token"),securePrefsManager.getString("userId"),jsonObject).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        addNewConnectionsView.onConnectSuccess(response);
                    }
                } else {
                    addNewConnectionsView.onConnectFailure("HTTP " + response.code());
                }

            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                addNewConnectionsView.onConnectFailure(t.toString());

            }
        });

    }

    /**
     * The ResultsItem itself is serialized as the request body. Results go to the same
     * onConnectSuccess and onConnectFailure callbacks as connectUserApi, so the view receives them
     * the same way.
     */
    public void resendRequestApi(ResultsItem connectedObject) {
        Log.d("connectObject", connectedObject + "");

        apiClient.getApi().resendRequest(securePrefsManager.getString("token"),securePrefsManager.getString("userId"),connectedObject).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        addNewConnectionsView.onConnectSuccess(response);
                    }
                } else {
                    addNewConnectionsView.onConnectFailure("HTTP " + response.code());
                }

            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                addNewConnectionsView.onConnectFailure(t.toString());

            }
        });

    }
/**
 * Unlike connect, this body includes the id as a string alongside status 0. Success still requires
 * a non-null body before onDisconnectSuccess is called.
 */
public void disconnectUserApi(int actor,int connected, String id) {
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id",id);
        jsonObject.addProperty("status",0);
        jsonObject.addProperty("is_connected",false);
        jsonObject.addProperty("actor",actor);
        jsonObject.addProperty("connected",connected);
        Log.d("request", jsonObject + "");

        apiClient.getApi().disconnectWithUser(securePrefsManager.getString("token"),securePrefsManager.getString("userId"),jsonObject).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        addNewConnectionsView.onDisconnectSuccess(response);
                    }
                } else {
                    addNewConnectionsView.onDisconnectFailure("HTTP " + response.code());
                }

            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                addNewConnectionsView.onDisconnectFailure(t.toString());

            }
        });

    }


    /**
     * Success is reported on any 2xx status even with a null body, unlike connect and disconnect,
     * which check the body first.
     */
    public void blockUserApi(int actor,int connected) {
        final JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("status",4);
        jsonObject.addProperty("is_connected",false);
        jsonObject.addProperty("actor",actor);
        jsonObject.addProperty("connected",connected);

        apiClient.getApi().blockUser(securePrefsManager.getString("token"),securePrefsManager.getString("userId"),jsonObject).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                if (response.isSuccessful()) {
                    addNewConnectionsView.onBlockUserSuccess(response);


                } else {
                    addNewConnectionsView.onBlockUserFailure("HTTP " + response.code());
                }

            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                addNewConnectionsView.onBlockUserFailure(t.toString());

            }
        });

    }

    /**
     * position is not sent to the server. It is captured by the callback and handed back to the
     * view with a successful response, so the result can be matched to the item the caller named.
     * A failure does not carry the position.
     */
    public void connectionRequestOperation(final int position, int id, int status, boolean isConnected, int actor, int connected) {
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id",id);
        jsonObject.addProperty("status",status);
        jsonObject.addProperty("is_connected",isConnected);
        jsonObject.addProperty("actor",actor);
        jsonObject.addProperty("connected",connected);


        apiClient.getApi().connectionRequestOperation(securePrefsManager.getString("token"),securePrefsManager.getString("userId"),jsonObject).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                if (response.isSuccessful()) {
                    addNewConnectionsView.onConnectedRequestOperationSuccess(response,position);


                } else {
                    addNewConnectionsView.onConnectedRequestOperationFailure("HTTP " + response.code());
                }

            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {

                addNewConnectionsView.onConnectedRequestOperationFailure(t.toString());

            }
        });

    }

}

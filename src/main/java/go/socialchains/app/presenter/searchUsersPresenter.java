/*
 * Runs the people search and the connection actions of a search result row, reporting each outcome
 * to searchUsersView. Every request sends the stored "token" and, apart from the search itself,
 * the stored "userId", then forwards success or failure to a matching pair of view callbacks.
 * Search paging is shared state in SecurePrefsManager. "searchPaginationUrl" holds the URL to
 * request next, and "isSearchPaginationProcessing" decides whether that stored URL is reused. This
 * class writes only the first-page URL and only ever sets the flag to "false", which it does after
 * a failed search.
 */
package go.socialchains.app.presenter;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import go.socialchains.app.helper.Constant;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.searchUsers.ResultsItem;
import go.socialchains.app.modal.searchUsers.SearchUsersResponse;
import go.socialchains.app.services.ApiClient;
import go.socialchains.app.views.searchUsersScreen.searchUsersView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presenter for the people search screen: the paged search itself and the connection actions of
 * a result row (connect, accept, resend, disconnect, block). The status numbers in the bodies
 * (1 request, 2 accept, 0 disconnect, 4 block) are the server's codes.
 */
public class searchUsersPresenter {

    private searchUsersView searchUsersView;
    SecurePrefsManager securePrefsManager;
    private ApiClient apiClient;

    /**
     * The screen is both the Context for the stored session and the view that gets the results.
     */
    public <V extends Context & searchUsersView> searchUsersPresenter(V screen) {
        this.searchUsersView = screen;
        // The screen doubles as the Context, so the preferences come from the same object that
        // receives the callbacks.
        securePrefsManager = SecurePrefsManager.Companion.getInstance(screen);
        if (apiClient == null) {
            apiClient = new ApiClient();
        }
    }

    /**
     * While "isSearchPaginationProcessing" is "true" the stored "searchPaginationUrl" (the server's
     * next link) is requested as it is and query is ignored; otherwise the first-page URL is built
     * from query and stored.
     */
    public void searchUsers(String query) {
        // Any value other than exactly "true", an empty one included, starts a new search from
        // query.
        if (!securePrefsManager.getString("isSearchPaginationProcessing").equals("true")) {
            String encodedQuery;
            try {
                // Form encoding, so "ann lee" becomes "ann+lee" and "a&b" becomes "a%26b", which
                // keeps the query from adding its own URL parameters.
                encodedQuery = URLEncoder.encode(query, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this raw fallback is not expected to
                // run.
                encodedQuery = query;
            }
            // For userId "42" and query "ann lee", the stored URL is the constant followed by
            // "42/api/v1/search_connections/?q=ann+lee".
            securePrefsManager.saveString("searchPaginationUrl", Constant.SEARCH_CONNECTIONS_INITIAL_URL_1 +
                    securePrefsManager.getString("userId") + "/api/v1/search_connections/?q=" + encodedQuery);
        }

        // The URL is read back from the preferences rather than from a local variable, so a new
        // search and a next-page request go down the same path.
        apiClient.getApi().searchUsers(securePrefsManager.getString("token"), securePrefsManager.getString("searchPaginationUrl")).enqueue(new Callback<SearchUsersResponse>() {
            @Override
            public void onResponse(Call<SearchUsersResponse> call, Response<SearchUsersResponse> response) {
                // A successful status with an empty body is treated as a failure and resets the
                // paging flag.
                if (response.isSuccessful() && response.body() != null) {
                    searchUsersView.onSearchSuccess(response);
                } else {
                    // The paging flag is dropped so the next submit starts a fresh search.
                    securePrefsManager.saveString("isSearchPaginationProcessing", "false");
                    // response.message() is the HTTP reason phrase and can be empty, so the view
                    // may receive an empty string.
                    searchUsersView.onSearchFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<SearchUsersResponse> call, Throwable t) {
                // Network and parsing failures also clear the flag, so a failed next-page request
                // is not retried on the following submit.
                securePrefsManager.saveString("isSearchPaginationProcessing", "false");
                searchUsersView.onSearchFailure(t.toString());
            }
        });
    }

    /**
     * Sends a new connection request from actor to connected (status 1).
     */
    public void connectUserApi(int actor, int connected) {
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("status", 1);
        // A new request is never marked connected; actor is the sender and connected is the
        // recipient.
        jsonObject.addProperty("is_connected", false);
        jsonObject.addProperty("actor", actor);
        jsonObject.addProperty("connected", connected);
        // Logs the whole request body at debug level.
        Log.d("connRequest", jsonObject + "");

        apiClient.getApi().connectWithUser(securePrefsManager.getString("token"), securePrefsManager.getString("userId"), jsonObject).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful()) {
                    // Connect and resend share these callbacks, so the view cannot tell which of
                    // the two actions succeeded.
                    searchUsersView.onConnectSuccess(response);
                } else {
                    searchUsersView.onConnectFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                searchUsersView.onConnectFailure(t.toString());
            }
        });
    }

    /**
     * Sends the row's item again as the request body; the result uses the connect callbacks.
     */
    public void resendRequestApi(ResultsItem user) {
        // The whole ResultsItem is sent as the body, serialized by the API's converter, so every
        // field of that row goes to the server.
        apiClient.getApi().resendRequest(securePrefsManager.getString("token"), securePrefsManager.getString("userId"), user).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful()) {
                    searchUsersView.onConnectSuccess(response);
                } else {
                    searchUsersView.onConnectFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                searchUsersView.onConnectFailure(t.toString());
            }
        });
    }

    /**
     * Ends the connection with id connId (status 0).
     */
    public void disconnectUserApi(int connId, int actor, int connected) {
        final JsonObject jsonObject = new JsonObject();
        // Unlike connect and block, disconnect names an existing connection by its id.
        jsonObject.addProperty("id", connId);
        jsonObject.addProperty("status", 0);
        jsonObject.addProperty("is_connected", false);
        jsonObject.addProperty("actor", actor);
        jsonObject.addProperty("connected", connected);

        apiClient.getApi().disconnectWithUser(securePrefsManager.getString("token"), securePrefsManager.getString("userId"), jsonObject).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful()) {
                    searchUsersView.onDisconnectSuccess(response);
                } else {
                    searchUsersView.onDisconnectFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                searchUsersView.onDisconnectFailure(t.toString());
            }
        });
    }

    /**
     * Blocks the other user (status 4).
     */
    public void blockUserApi(int actor, int connected) {
        final JsonObject jsonObject = new JsonObject();
        // Blocking needs no existing connection, so no id is sent, only the two user ids.
        jsonObject.addProperty("status", 4);
        jsonObject.addProperty("is_connected", false);
        jsonObject.addProperty("actor", actor);
        jsonObject.addProperty("connected", connected);

        apiClient.getApi().blockUser(securePrefsManager.getString("token"), securePrefsManager.getString("userId"), jsonObject).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful()) {
                    searchUsersView.onBlockUserSuccess(response);
                } else {
                    searchUsersView.onBlockUserFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                searchUsersView.onBlockUserFailure(t.toString());
            }
        });
    }

    /**
     * Accepts (status 2) or rejects (status 3) a received request. position is handed back
     * unchanged so the view can update that row.
     */
    public void connectionRequestOperation(final int position, int id, int status, boolean isConnected, int actor, int connected) {
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", id);
        jsonObject.addProperty("status", status);
        // Only this action lets the caller choose is_connected; the other actions always send
        // false.
        jsonObject.addProperty("is_connected", isConnected);
        jsonObject.addProperty("actor", actor);
        jsonObject.addProperty("connected", connected);

        apiClient.getApi().connectionRequestOperation(securePrefsManager.getString("token"), securePrefsManager.getString("userId"), jsonObject).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful()) {
                    // position is captured by the callback, which is why the parameter is final,
                    // and is passed back unchanged for the row the view updates.
                    searchUsersView.onConnectedRequestOperationSuccess(response, position);
                } else {
                    searchUsersView.onConnectedRequestOperationFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                searchUsersView.onConnectedRequestOperationFailure(t.toString());
            }
        });
    }
}

/*
 * Loads the user's connections, disconnects one connection, and filters an already loaded list on
 * the device. Remote calls send the "token" and "userId" saved in secure preferences. Results go
 * to myConnectionsView, except disconnect results, which go to the ConnectionDisConnectListner
 * given to the three-argument constructor. disconnectUserApi therefore needs that constructor; the
 * two-argument one leaves the listener field null.
 */
package go.socialchains.app.presenter;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.connections.ConnectionsItem;
import go.socialchains.app.services.ApiClient;
import go.socialchains.app.views.Fragments.MyConnections.ConnectionDisConnectListner;
import go.socialchains.app.views.Fragments.MyConnections.myConnectionsView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class myConnectionsPresenter {

    private ApiClient apiClient;
    private myConnectionsView myConnectionsView;
    SecurePrefsManager securePrefsManager;
    ConnectionDisConnectListner connectionDisConnectListner;

    /**
     * constructor
     * @param context
     * @param myConnectionsView
     */
    public myConnectionsPresenter(Context context, myConnectionsView myConnectionsView) {

        this.myConnectionsView = myConnectionsView;
        if (apiClient == null)
            apiClient = new ApiClient();
        securePrefsManager = SecurePrefsManager.Companion.getInstance(context);

    }

    /**
     * constructor
     * @param context
     * @param myConnectionsView
     */
    public myConnectionsPresenter(Context context, myConnectionsView myConnectionsView, ConnectionDisConnectListner connectionDisConnectListner) {
        this.myConnectionsView = myConnectionsView;
        this.connectionDisConnectListner = connectionDisConnectListner;
        if (apiClient == null)
            apiClient = new ApiClient();
        securePrefsManager = SecurePrefsManager.Companion.getInstance(context);

    }


    /**
     * Get all my connections Api
     */
    public void getConnectionsList() {

        apiClient.getApi().getConnections(securePrefsManager.getString("token"),
                securePrefsManager.getString("userId")).enqueue(new Callback<List<ConnectionsItem>>() {
            @Override
            public void onResponse(Call<List<ConnectionsItem>> call, Response<List<ConnectionsItem>> response) {
                // A 2xx with a null body is still forwarded here, unlike the disconnect call;
                // error statuses produce no callback.
                if (response.isSuccessful()) {
                    myConnectionsView.onSuccess(response);
                }

            }

            @Override
            public void onFailure(Call<List<ConnectionsItem>> call, Throwable t) {
                myConnectionsView.onFailure(t.toString());
            }
        });
    }


    /**
     * Disconnect from a user
     */
    public void disconnectUserApi(int id, int user_who_sent_request, int receiverId) {
        // The try covers only building and enqueuing the request; exceptions thrown later inside
        // the callbacks are not caught here.
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("id", id);
            // The body sets status 0 and is_connected false for the connection id, with actor and
            // connected holding the two user ids, e.g. id 12, actor 5, connected 9.
            jsonObject.addProperty("status", 0);
            jsonObject.addProperty("is_connected", false);
            jsonObject.addProperty("actor", user_who_sent_request);
            jsonObject.addProperty("connected", receiverId);
            apiClient.getApi().disconnectWithUser(securePrefsManager.getString("token"),
                    securePrefsManager.getString("userId"), jsonObject).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    if (response.isSuccessful() && response.body() != null)
                        connectionDisConnectListner.onDisconnectSuccess(response);
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    connectionDisConnectListner.onDisconnectFailure(t.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Filters case-insensitively on first name, last name or "first last", using the query
     * lowercased and trimmed. For example, "jo sm" matches first name Jo and last name Smith only
     * through the combined form. The else-if chain adds each item at most once, results keep the
     * input order, and an empty query matches every item.
     */
    public void searchConnection(String searchString, List<ConnectionsItem> connectionsItems) {
        List<ConnectionsItem> searchList = new ArrayList<>();
        for (ConnectionsItem connectionsItem : connectionsItems) {
            if (connectionsItem.getFirstName().toLowerCase().contains(searchString.toLowerCase().trim())) {
                searchList.add(connectionsItem);
            } else if (connectionsItem.getLastName().toLowerCase().contains(searchString.toLowerCase().trim())) {
                searchList.add(connectionsItem);
            } else if ((connectionsItem.getFirstName().toLowerCase() + " " + connectionsItem.getLastName().toLowerCase()).contains(searchString.toLowerCase().trim())) {
                searchList.add(connectionsItem);
            }
        }
        // The filtered list is delivered on the calling thread; no network request is involved.
        myConnectionsView.onSearchComplete(searchList);

    }

}

/*
 * Adds disconnect-result callbacks to the connection-list contract, so one implementer handles
 * listing, searching and disconnecting.
 */
package go.socialchains.app.views.Fragments.MyConnections;

import com.google.gson.JsonElement;

import retrofit2.Response;

public interface ConnectionDisConnectListner extends myConnectionsView{
    void onDisconnectSuccess(Response<JsonElement> response);

    void onDisconnectFailure(String msg);
}

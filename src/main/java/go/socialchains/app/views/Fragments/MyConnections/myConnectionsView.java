/*
 * Callbacks a connections screen receives: the fetched list, a filtered search result, or a
 * failure message.
 */
package go.socialchains.app.views.Fragments.MyConnections;

import go.socialchains.app.modal.connections.ConnectionsItem;

import java.util.List;

import retrofit2.Response;

public interface myConnectionsView {

    void onSuccess(Response<List<ConnectionsItem>> response);

    void onSearchComplete(List<ConnectionsItem> response);

    void onFailure(String msg);
}

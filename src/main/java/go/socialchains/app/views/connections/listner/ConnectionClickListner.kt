/*
 * Callbacks a host implements to act on a connection or request. ConnectionMenuFragment calls
 * showProfile, startConveration and disconnectConnection.
 */
package go.socialchains.app.views.connections.listner

import go.socialchains.app.modal.connections.ConnectionsItem
import go.socialchains.app.views.connections.repository.pojo.RequestObject

interface ConnectionClickListner {

    fun showProfile(item: ConnectionsItem)

    fun startConveration(item: ConnectionsItem)

    fun disconnectConnection(item: ConnectionsItem)

    fun acceptRequest(item: RequestObject)

    fun rejectRequest(item: RequestObject)

    fun onConnectionClicked(item:ConnectionsItem)

}

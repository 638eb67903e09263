/*
 * Contract for a connections data source: LiveData streams for connections, received and sent
 * requests, and accept or reject outcomes as a Pair with a String and an optional RequestObject.
 * It also has connect, disconnect and block commands.
 */
package go.socialchains.app.views.connections.listner

import androidx.lifecycle.LiveData

import go.socialchains.app.modal.connections.ConnectionsItem
import go.socialchains.app.views.connections.repository.pojo.RequestObject

interface ConectionRepoCommonActions {

    fun getConnections(): LiveData<List<ConnectionsItem>>

    fun getInboxData(): LiveData<List<RequestObject>>

    fun getSentboxData(): LiveData<List<RequestObject>>

    fun requestAccepted(): LiveData<Pair<String, RequestObject?>>

    fun requestRejected(): LiveData<Pair<String, RequestObject?>>

    fun connect()

    fun disconnect(connection: ConnectionsItem)

    fun block()
}

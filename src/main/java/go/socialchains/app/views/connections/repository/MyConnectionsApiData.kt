/*
 * Fulfils the connections contract by forwarding each call to the shared
 * MyConnectionsDataSource.instance. Calls that start loading or disconnecting receive this
 * object's CompositeDisposable. The accept and reject methods return the singleton's observer
 * fields directly, so every holder of this class observes the same two streams.
 */
package go.socialchains.app.views.connections.repository

import androidx.lifecycle.LiveData

import go.socialchains.app.modal.connections.ConnectionsItem
import go.socialchains.app.views.connections.listner.ConectionRepoCommonActions
import go.socialchains.app.views.connections.repository.pojo.RequestObject

import io.reactivex.disposables.CompositeDisposable

/**
 * The caller supplies the disposable, and this class passes it to each data source call that takes
 * one.
 */
class MyConnectionsApiData(val compositeDisposable: CompositeDisposable) : ConectionRepoCommonActions {

    override fun getConnections(): LiveData<List<ConnectionsItem>> {

        return MyConnectionsDataSource.instance.getConnections(compositeDisposable)
    }

    override fun getInboxData(): LiveData<List<RequestObject>> {
        return MyConnectionsDataSource.instance.getInboxData(compositeDisposable)
    }

    override fun getSentboxData(): LiveData<List<RequestObject>> {
        return MyConnectionsDataSource.instance.getSentboxData(compositeDisposable)
    }

    /**
     * Returns the singleton's field itself, so repeated calls give the same LiveData and do not
     * start any request.
     */
    override fun requestAccepted(): LiveData<Pair<String, RequestObject?>> {
        return MyConnectionsDataSource.instance.connectionAcceptObserver
    }

    override fun requestRejected(): LiveData<Pair<String, RequestObject?>> {
        return MyConnectionsDataSource.instance.connectionRejectObserver
    }

    override fun connect() {

    }

    /**
     * Forwards the item and the disposable. This method returns nothing, so callers learn the
     * outcome only through the data source's LiveData.
     */
    override fun disconnect(connection: ConnectionsItem) {
        MyConnectionsDataSource.instance.disconnectConnection(connection, compositeDisposable)
    }

    override fun block() {

    }
}

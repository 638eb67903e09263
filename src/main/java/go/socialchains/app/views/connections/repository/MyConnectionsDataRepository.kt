/*
 * Repository for the connections screens. It builds one MyConnectionsApiData from the given
 * CompositeDisposable and routes every contract method through it, using private get_ helpers for
 * the read methods. Two extra streams, the API status Triple and the deleted connection, are read
 * straight from MyConnectionsDataSource.instance and skip apiDataSource. Both paths end at the
 * same singleton, so repositories built with different disposables still share the accept, reject,
 * status and deleted streams.
 */
package go.socialchains.app.views.connections.repository

import androidx.lifecycle.LiveData

import go.socialchains.app.modal.connections.ConnectionsItem
import go.socialchains.app.views.connections.listner.ConectionRepoCommonActions
import go.socialchains.app.views.connections.repository.pojo.RequestObject

import io.reactivex.disposables.CompositeDisposable

class MyConnectionsDataRepository(compositeDisposable: CompositeDisposable) : ConectionRepoCommonActions {



    /**
     * Created once per repository, so every call on this repository passes the constructor's
     * CompositeDisposable down to the data source.
     */
    val apiDataSource = MyConnectionsApiData(compositeDisposable)

    private fun get_userConnections(): LiveData<List<ConnectionsItem>> {

        return apiDataSource.getConnections()
    }

    private fun get_userSentbox(): LiveData<List<RequestObject>> {

        return apiDataSource.getSentboxData()
    }

    private fun get_userInbox(): LiveData<List<RequestObject>> {

        return apiDataSource.getInboxData()
    }

    private fun get_rejectObserver(): LiveData<Pair<String, RequestObject?>> {

        return apiDataSource.requestRejected()
    }

    private fun get_acceptObserver(): LiveData<Pair<String, RequestObject?>> {
        return apiDataSource.requestAccepted()
    }

    /**
     * Returns the singleton's _API_LISTNER field directly, without going through apiDataSource.
     */
    fun get_API_LISTNER(): LiveData<Triple<Boolean, Boolean, String>> {
        return MyConnectionsDataSource.instance._API_LISTNER
    }

    /**
     * Like get_API_LISTNER, this bypasses apiDataSource and reads from the singleton.
     */
    fun getDeletedConnection(): LiveData<ConnectionsItem?> {
        return MyConnectionsDataSource.instance.getDeletedConnection()
    }

    /**
     * Each call runs MyConnectionsApiData.getConnections again, which asks the data source with
     * this repository's disposable.
     */
    override fun getConnections(): LiveData<List<ConnectionsItem>> {
        return get_userConnections()
    }

    override fun getInboxData(): LiveData<List<RequestObject>> {
        return get_userInbox()
    }

    override fun getSentboxData(): LiveData<List<RequestObject>> {
        return get_userSentbox()
    }

    override fun requestAccepted(): LiveData<Pair<String, RequestObject?>> {
        return get_acceptObserver()
    }

    override fun requestRejected(): LiveData<Pair<String, RequestObject?>> {
        return get_rejectObserver()
    }

    /**
     * Only forwards to apiDataSource, where connect and block have empty bodies.
     */
    override fun connect() {
        apiDataSource.connect()
    }

    override fun disconnect(connection: ConnectionsItem) {
        apiDataSource.disconnect(connection)

    }

    override fun block() {
        apiDataSource.block()

    }
}

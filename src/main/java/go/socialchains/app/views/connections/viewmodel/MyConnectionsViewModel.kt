/*
 * Exposes connection lists, request inboxes and accept or reject results as LiveData taken from
 * the repository and the shared singleton data source, and forwards user actions to them. Each
 * property getter calls its repository method again on every read rather than caching the result.
 * A single CompositeDisposable is handed to the repository and to the accept and reject calls, and
 * onCleared resets the shared results and then disposes it.
 */
package go.socialchains.app.views.connections.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import go.socialchains.app.modal.connections.ConnectionsItem
import go.socialchains.app.views.connections.repository.MyConnectionsDataRepository
import go.socialchains.app.views.connections.repository.MyConnectionsDataSource
import go.socialchains.app.views.connections.repository.pojo.RequestObject

import io.reactivex.disposables.CompositeDisposable

import kotlin.Pair

class MyConnectionsViewModel : ViewModel() {
    val compositeDisposable = CompositeDisposable()
    val repository: MyConnectionsDataRepository =
        MyConnectionsDataRepository(compositeDisposable)

    val connections get() = repository.getConnections()
    val inbox get() = repository.getInboxData()
    val sentbox get() = repository.getSentboxData()
    val deletedConnections get() = repository.getDeletedConnection()
    val rejectedObserver get() = repository.requestRejected()
    val acceptedObserver get() = repository.requestAccepted()
    /**
     * Read straight from the singleton, so every holder of the singleton observes the same update
     * flag.
     */
    val connectionsUpdateListner: LiveData<Boolean>
        get() = MyConnectionsDataSource.instance._connectionUpdateListner

    override fun onCleared() {
        // Reset the shared accept/reject results so a new screen does not see stale ones
        MyConnectionsDataSource.instance._requestRejected.postValue(Pair("",null))
        MyConnectionsDataSource.instance._requestAccepted.postValue(Pair("",null))
        // Disposing the container shared with the repository and the accept and reject calls stops
        // any work they registered in it along with this ViewModel.
        compositeDisposable.dispose()
        super.onCleared()
    }

    fun getAllConnections() {
        // Calls the API source directly, bypassing the repository's own getConnections.
        repository.apiDataSource.getConnections()
    }

    fun disconnectConnection(connection: ConnectionsItem) {
        repository.disconnect(connection)
    }

    fun acceptRequest(item: RequestObject) {
        MyConnectionsDataSource.instance.acceptConnectionRequest(compositeDisposable, item)
    }

    fun rejectRequest(item: RequestObject) {
        MyConnectionsDataSource.instance.rejectConnectionRequest(compositeDisposable, item)
    }

    fun refreshData(){
        // The returned values are discarded, so any refresh comes only from the side effects of
        // these calls.
        repository.getConnections()
        repository.getInboxData()
        repository.getSentboxData()
    }
}

/*
 * Keeps one shared store of the signed-in user's connections, received requests and sent requests,
 * and runs the calls that disconnect a connection or accept or reject a request. Each method reads
 * "token" and "userId" from SecurePrefsManager, calls the API through RxJava on the io scheduler,
 * and publishes the results through LiveData fields that observers hold onto across calls. Callers
 * pass their own CompositeDisposable, so disposing it cancels any request still running. The three
 * fetches also share _API_LISTNER, so its latest value reflects whichever call posted last.
 */
package go.socialchains.app.views.connections.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import go.socialchains.app.SocialChainApp
import go.socialchains.app.manager.SecurePrefsManager
import go.socialchains.app.modal.connections.ConnectionsItem
import go.socialchains.app.services.ApiClient
import go.socialchains.app.views.connections.repository.pojo.RequestObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The constructor is private, so the single instance is reached through the companion's instance
 * property.
 */
class MyConnectionsDataSource private constructor() {
    var apiClient = ApiClient()
    val _connections = MutableLiveData<List<ConnectionsItem>>()
    val _inbox = MutableLiveData<List<RequestObject>>()
    val _sentbox = MutableLiveData<List<RequestObject>>()
    val _requestAccepted = MutableLiveData<Pair<String, RequestObject?>>()
    val _requestRejected = MutableLiveData<Pair<String, RequestObject?>>()
    val _deletedConnections = MutableLiveData<ConnectionsItem?>()
    val _connectionUpdateListner = MutableLiveData<Boolean>()

    // (loading, finished, message) state of the running API call
    val _API_LISTNER = MutableLiveData<Triple<Boolean, Boolean, String>>()
    /**
     * Resolved once, when the singleton is built, using the application context.
     */
    val securePrefsManager = SecurePrefsManager.getInstance(SocialChainApp.getContext())
    /**
     * The first part is a status text and the second is the request; the request is set only after
     * the server call succeeds, and it is null while in progress or on failure.
     */
    val connectionRejectObserver: LiveData<Pair<String, RequestObject?>>
        get() {
            return _requestRejected
        }
    val connectionAcceptObserver: LiveData<Pair<String, RequestObject?>>
        get() {
            return _requestAccepted
        }
    /**
     * The mutable LiveData itself is handed out, so callers can also post to it.
     */
    fun getDeletedConnection(): MutableLiveData<ConnectionsItem?> {
        return _deletedConnections
    }

    /**
     * Observers of getDeletedConnection receive this null as well, so they must handle a null
     * item.
     */
    fun resetDeletedConnection() {
        _deletedConnections.postValue(null)
    }
    /**
     * This only posts the flag for observers and makes no network call.
     */
    fun updateConnections(isRefreshNeeded: Boolean) {
        _connectionUpdateListner.postValue(isRefreshNeeded)
    }
    /**
     * Posts an empty list and (true, false, "") first, then (false, true, "") and the list on
     * success; on error only the finished triple is posted, so the list stays empty.
     */
    fun getConnections(compositeDisposable: CompositeDisposable): LiveData<List<ConnectionsItem>> {
        _connections.postValue(arrayListOf())
        _API_LISTNER.postValue(Triple(true, false, ""))
        compositeDisposable.add(
            apiClient.api.getConnectionsNew(
                securePrefsManager.getString(
                    "token"
                )!!, securePrefsManager.getString("userId")!!
            )!!
                .subscribeOn(Schedulers.io())
                .subscribe({ data: ArrayList<ConnectionsItem>? ->
                    _API_LISTNER.postValue(Triple(false, true, ""))
                    // There is no observeOn here; postValue hands the value to the main thread
                    // from the io thread.
                    _connections.postValue(data)
                }) { t: Throwable? -> _API_LISTNER.postValue(Triple(false, true, "")) }
        )
        // Returned at once, before the response arrives; later results arrive through this same
        // LiveData.
        return _connections
    }

    /**
     * Same flow as getConnections, except that the list is posted before the finished triple.
     */
    fun getSentboxData(compositeDisposable: CompositeDisposable): LiveData<List<RequestObject>> {
        _sentbox.postValue(ArrayList())
        _API_LISTNER.postValue(Triple(true, false, ""))
        compositeDisposable.add(
            apiClient.api.getConnectionsRequests(
                securePrefsManager.getString(
                    "token"
                )!!, securePrefsManager.getString("userId")!!
            )!!
                .subscribeOn(Schedulers.io())
                .subscribe({ resultsItem ->
                    println("sentBox===>$resultsItem")
                    _sentbox.postValue(resultsItem)
                    _API_LISTNER.postValue(Triple(false, true, ""))
                }) { t: Throwable? -> _API_LISTNER.postValue(Triple(false, true, "")) }
        )
        return _sentbox
    }

    /**
     * Same flow as getSentboxData, but it calls the inbox endpoint and fills _inbox.
     */
    fun getInboxData(compositeDisposable: CompositeDisposable): LiveData<List<RequestObject>> {
        _inbox.postValue(arrayListOf())
        _API_LISTNER.postValue(Triple(true, false, ""))
        compositeDisposable.add(
            apiClient.api.getConnectionsInbox(
                securePrefsManager.getString(
                    "token"
                )!!, securePrefsManager.getString("userId")!!
            )!!
                .subscribeOn(Schedulers.io())
                .subscribe({ resultsItem ->
                    _inbox.postValue(resultsItem)
                    _API_LISTNER.postValue(Triple(false, true, ""))
                }) { t: Throwable? -> _API_LISTNER.postValue(Triple(false, true, "")) }
        )
        return _inbox
    }

    /**
     * Sends status 0 with is_connected false. Success posts the removed item and a triple carrying
     * the response's "data" string. Failure posts finished = false with "Fail to disconnect",
     * which tells observers apart from a success, where finished is true.
     */
    fun disconnectConnection(connection: ConnectionsItem, compositeDisposable: CompositeDisposable) {
        try {
            _API_LISTNER.postValue(Triple(true, false, "Started"))
            val body = JsonObject()
            body.addProperty("id", connection.id)
            body.addProperty("status", 0)
            body.addProperty("is_connected", false)
            body.addProperty("actor", connection.actor)
            body.addProperty("connected", connection.connected)
            // The outer !! throws if the API returns a null Single; the catch below turns that
            // into the same failure triple.
            compositeDisposable.add((apiClient.api.disconnectWithUser_New(
                securePrefsManager.getString("token")!!,
                securePrefsManager.getString("userId")!!, body
            )
                ?.subscribeOn(Schedulers.io())
                ?.subscribe({ jsonObject: JsonObject ->
                    _deletedConnections.postValue(connection)
                    _API_LISTNER.postValue(Triple(false, true, jsonObject["data"].asString))
                }) { error: Throwable? ->
                    _API_LISTNER.postValue(
                        Triple(
                            false, false,
                            "Fail to disconnect"
                        )
                    )
                })!!)
        } catch (e: Exception) {
            e.printStackTrace()
            _API_LISTNER.postValue(Triple(false, false, "Fail to disconnect"))
        }
    }
    /**
     * Status 2 marks acceptance, and is_connected is copied from the request unchanged. Progress
     * and the result go to _requestAccepted, not to _API_LISTNER.
     */
    fun acceptConnectionRequest(
        compositeDisposable: CompositeDisposable,
        resultsItem: RequestObject
    ) {
        try {
            _requestAccepted.postValue(Pair("Accepting", null))
            val body = JsonObject()
            body.addProperty("id", resultsItem.id)
            body.addProperty("status", 2)
            body.addProperty("is_connected", resultsItem.isConnected)
            body.addProperty("actor", resultsItem.actor)
            body.addProperty("connected", resultsItem.connected)
            compositeDisposable.add(
                apiClient.api.acceptOrRejectConnectionRequest(
                    securePrefsManager.getString(
                        "token"
                    )!!, securePrefsManager.getString("userId")!!, body
                )
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe({ responseBody: JsonElement? ->
                        _requestAccepted.postValue(Pair("Request accepted", resultsItem))
                    }) { throwable: Throwable? ->
                        _requestAccepted.postValue(Pair("Fail to accept", null))
                    }!!
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Mirrors acceptConnectionRequest with status 3, and reports through _requestRejected.
     */
    fun rejectConnectionRequest(
        compositeDisposable: CompositeDisposable,
        resultsItem: RequestObject
    ) {
        try {
            _requestRejected.postValue(Pair("Rejecting", null))
            val body = JsonObject()
            body.addProperty("id", resultsItem.id)
            body.addProperty("status", 3)
            body.addProperty("is_connected", resultsItem.isConnected)
            body.addProperty("actor", resultsItem.actor)
            body.addProperty("connected", resultsItem.connected)
            compositeDisposable.add(
                apiClient.api.acceptOrRejectConnectionRequest(
                    securePrefsManager.getString(
                        "token"
                    )!!, securePrefsManager.getString("userId")!!, body
                )
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe({ responseBody: JsonElement? ->
                        _requestRejected.postValue(
                            Pair(
                                "Request rejected",
                                resultsItem
                            )
                        )
                    }) { throwable: Throwable? ->
                        _requestRejected.postValue(
                            Pair(
                                "Fail to reject",
                                null
                            )
                        )
                    }!!
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * INSTANCE is created when HOLDER is first accessed.
     */
    object HOLDER {
        val INSTANCE = MyConnectionsDataSource()
    }

    companion object {
        /**
         * The lazy delegate delays that until instance is first read, and its default mode
         * synchronizes the first read across threads.
         */
        val instance: MyConnectionsDataSource by lazy {
            HOLDER.INSTANCE
        }
    }
}

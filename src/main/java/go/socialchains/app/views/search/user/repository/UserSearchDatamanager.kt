/*
 * Keeps one process-wide instance that searches users and runs connection actions against the
 * backend through ApiClient, using the token and user id from SecurePrefsManager. Each call first
 * posts LOADING to a MediatorLiveData that the caller passes in. It then adds its Rx request to
 * the caller's CompositeDisposable, runs it on the io scheduler, observes on the main thread and
 * posts a success or ERROR status. Search results go into one shared list exposed as searchResult.
 * Action statuses carry the ResultsItem they concern, and exceptions thrown while building a
 * request are caught and posted as ERROR.
 */
package go.socialchains.app.views.search.user.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import com.google.gson.JsonObject

import go.socialchains.app.SocialChainApp
import go.socialchains.app.helper.Constant
import go.socialchains.app.manager.SecurePrefsManager
import go.socialchains.app.modal.searchUsers.ResultsItem
import go.socialchains.app.services.ApiClient

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.net.URLEncoder

import kotlin.Pair

/**
 * The private constructor means the only instance is HOLDER.INSTANCE, reached through instance.
 */
class UserSearchDatamanager  private constructor(){

    object HOLDER {
        val INSTANCE = UserSearchDatamanager()
    }
    companion object {
        /**
         * Kotlin's lazy delegate is synchronized by default, so every caller gets the same
         * HOLDER.INSTANCE.
         */
        val instance: UserSearchDatamanager by lazy { HOLDER.INSTANCE }
    }

    /**
     * Every write uses postValue, so writes may come from any thread; values posted close together
     * can merge, and observers then see only the last one.
     */
    internal val _SEARCH_RESULT = MediatorLiveData<List<ResultsItem>>()
    val searchResult : LiveData<List<ResultsItem>>
    get() {
      return  _SEARCH_RESULT
    }



    /**
     * Built when the instance is constructed, so SocialChainApp.getContext() must be usable before
     * instance is first read.
     */
    var securePrefsManager : SecurePrefsManager = SecurePrefsManager.getInstance(SocialChainApp.getContext())
    var apiClient : ApiClient = ApiClient()

    // The query of the most recent search call; only its response updates the list.
    @Volatile
    private var latestQuery: String? = null


    /**
     * Posts a new empty list instead of null, so observers always receive a list.
     */
    fun clearSearchResult(){
        _SEARCH_RESULT.postValue(ArrayList<ResultsItem>())
    }

     /**
      * Stores the search URL, requests it, and updates the shared list only if no later search
      * call has started in the meantime.
      */
     fun search(compositeDisposable: CompositeDisposable , query:String ,
               _networkStatus : MediatorLiveData<Pair<UserSearchApiStatus , String?>>) {
        try {
            // Set before the empty check so that clearing the query also makes late responses
            // stale: after "ab" then "", the "ab" response finds latestQuery is "" and leaves the
            // empty list alone.
            latestQuery = query
            if (query.isNotEmpty()) {


                _networkStatus.postValue(Pair(UserSearchApiStatus.LOADING, query))

                // The request on the next line reads the URL back from the "searchPaginationUrl"
                // key, so this save must happen first. The query is URL-encoded, so "a b" becomes
                // "a+b".
                securePrefsManager.saveString("searchPaginationUrl" , Constant.SEARCH_CONNECTIONS_INITIAL_URL_1+securePrefsManager.getString("userId")+"/api/v1/search_connections/?q=${URLEncoder.encode(query, "UTF-8")}")
                compositeDisposable.add(apiClient.api.searchUsersNew(securePrefsManager.getString("token"),securePrefsManager.getString("searchPaginationUrl"))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({

                        // Drops stale responses: if "jo" and then "john" are searched and the "jo"
                        // reply arrives last, it no longer matches latestQuery and is ignored.
                        if (query == latestQuery) {
                            _SEARCH_RESULT.postValue(it.results)
                        }
                        // The status is posted even for a stale response. It is tagged with its
                        // own query, so observers can match it to a search.
                        _networkStatus.postValue(Pair(UserSearchApiStatus.COMPLETED, query))


                    }, {
                        if (query == latestQuery) {
                            // A failure for the current query clears the list, so results from an
                            // older query do not stay on screen.
                            _SEARCH_RESULT.postValue(mutableListOf<ResultsItem>())
                        }
                        _networkStatus.postValue(Pair(UserSearchApiStatus.ERROR,query))
                    })
                )
            } else {
                // An empty query makes no request and posts no network status; it only empties the
                // list.
                _SEARCH_RESULT.postValue(mutableListOf<ResultsItem>())
            }
        }catch (e:Exception){
            e.printStackTrace()
            // Here the second value is a message and not the query, so observers that match
            // statuses by query will not match this one.
            _networkStatus.postValue(Pair(UserSearchApiStatus.ERROR, "Unexpected error!"))
        }
    }

    /**
     * Posts a new request with status 1 and is_connected false, copying actor and connected from
     * the item. On success it reports REQUEST_SENT_SUCUSSES.
     */
    fun sendConnectionRequest(compositeDisposable: CompositeDisposable,resultsItem : ResultsItem,
       _userActionsStatus : MediatorLiveData<Pair<UserActionApiStatus , ResultsItem?>> ){
        try {

            _userActionsStatus.postValue(Pair(UserActionApiStatus.LOADING,resultsItem))
            val jsonObject = JsonObject()

            jsonObject.addProperty("status",1)
            jsonObject.addProperty("is_connected",false)
            jsonObject.addProperty("actor",resultsItem.actor)
            jsonObject.addProperty("connected",resultsItem.connected)

            compositeDisposable.add(apiClient.api.connectWithUserNew(securePrefsManager.getString("token"),securePrefsManager.getString("userId"),jsonObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    _userActionsStatus.postValue(Pair(UserActionApiStatus.REQUEST_SENT_SUCUSSES,resultsItem))
                },{
                    _userActionsStatus.postValue(Pair(UserActionApiStatus.ERROR,resultsItem))
                }))
        }catch (e:Exception){
            e.printStackTrace()
            _userActionsStatus.postValue(Pair(UserActionApiStatus.ERROR,resultsItem))
        }

    }

    /**
     * Differs from sendConnectionRequest in two ways: it also sends the item's id, and it uses
     * status 0. On success it reports DISCONNECTED_SUCUSSES.
     */
    fun disconnect(compositeDisposable: CompositeDisposable,resultsItem : ResultsItem,
           _userActionsStatus : MediatorLiveData<Pair<UserActionApiStatus , ResultsItem?>> ){
        try {
            _userActionsStatus.postValue(Pair(UserActionApiStatus.LOADING,resultsItem))

            val json = JsonObject()
            json.addProperty("id",resultsItem.id)
            json.addProperty("status",0)
            json.addProperty("is_connected",false)
            json.addProperty("actor",resultsItem.actor)
            json.addProperty("connected",resultsItem.connected)
            compositeDisposable.add(apiClient.api.disconnectWithUserNew(securePrefsManager.getString("token"),securePrefsManager.getString("userId"),json)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    _userActionsStatus.postValue(Pair(UserActionApiStatus.DISCONNECTED_SUCUSSES,resultsItem))
                },{
                    _userActionsStatus.postValue(Pair(UserActionApiStatus.ERROR,resultsItem))
                }))
        }catch (e:Exception){
            // The status is posted before the stack trace is printed, the reverse of the other
            // handlers; because both calls are independent, the order has no effect on observers.
            _userActionsStatus.postValue(Pair(UserActionApiStatus.ERROR,resultsItem))
            e.printStackTrace()
        }
    }

    fun blockUser(compositeDisposable: CompositeDisposable,resultsItem: ResultsItem,
                     _userActionsStatus : MediatorLiveData<Pair<UserActionApiStatus , ResultsItem?>> ) {

        try {
            _userActionsStatus.postValue(Pair(UserActionApiStatus.LOADING,resultsItem))

            val json = JsonObject()
            // conn_id is added only when it is positive; for 0 or a negative value the key is left
            // out of the body.
            if(resultsItem.connId>0){
                json.addProperty("conn_id",resultsItem.connId)
            }
            // The body uses status 4 and the same actor and connected fields as the other actions,
            // and is sent through blockUserNew.
            json.addProperty("status",4)
            json.addProperty("is_connected",false)
            json.addProperty("actor",resultsItem.actor)
            json.addProperty("connected",resultsItem.connected)

            compositeDisposable.add(apiClient.api.blockUserNew(securePrefsManager.getString("token"),securePrefsManager.getString("userId"),json)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    _userActionsStatus.postValue(Pair(UserActionApiStatus.BLOCKED_SUCUSSES,resultsItem))
                },{
                    _userActionsStatus.postValue(Pair(UserActionApiStatus.ERROR,resultsItem))
                }))

        }catch (e:Exception){
            e.printStackTrace()
            _userActionsStatus.postValue(Pair(UserActionApiStatus.ERROR,resultsItem))
        }
    }

    /**
     * Unlike the other actions, the item's id is passed as a separate argument to unblock, and the
     * body holds only status 0.
     */
    fun unblockUser(compositeDisposable: CompositeDisposable,resultsItem: ResultsItem,
                     _userActionsStatus : MediatorLiveData<Pair<UserActionApiStatus , ResultsItem?>> )
    {

        try {
            _userActionsStatus.postValue(Pair(UserActionApiStatus.LOADING,resultsItem))
            val json = JsonObject()
            json.addProperty("status",0)
            compositeDisposable.add(apiClient.api.unblock(securePrefsManager.getString("token"),securePrefsManager.getString(
                "userId"),resultsItem.id,json)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    _userActionsStatus.postValue(Pair(UserActionApiStatus.UNBLOCKED_SUCUSSES,resultsItem))
                },{
                    _userActionsStatus.postValue(Pair(UserActionApiStatus.ERROR,resultsItem))
                }))
        }catch (e:Exception){
            e.printStackTrace()
            _userActionsStatus.postValue(Pair(UserActionApiStatus.ERROR,resultsItem))
        }
    }

    fun resendConnectionRequest( compositeDisposable: CompositeDisposable, resultsItem: ResultsItem ,
                                    _userActionsStatus : MediatorLiveData<Pair<UserActionApiStatus , ResultsItem?>>){
        try {

            _userActionsStatus.postValue(Pair(UserActionApiStatus.LOADING,resultsItem))
            // Sends the ResultsItem itself as the request body instead of building a JsonObject.
            // Success reports the same REQUEST_SENT_SUCUSSES as sendConnectionRequest, so
            // observers cannot tell a resend from a first request.
            compositeDisposable.add(apiClient.api.resendRequestNew(securePrefsManager.getString("token"),securePrefsManager.getString("userId"),resultsItem)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    _userActionsStatus.postValue(Pair(UserActionApiStatus.REQUEST_SENT_SUCUSSES,resultsItem))
                },{
                    _userActionsStatus.postValue(Pair(UserActionApiStatus.ERROR,resultsItem))
                }))
        }catch (e:Exception){
            e.printStackTrace()
            _userActionsStatus.postValue(Pair(UserActionApiStatus.ERROR,resultsItem))
        }

    }

    /**
     * Sends status 2 with the item's id. Unlike the other actions, is_connected is copied from the
     * item's isConnected instead of being fixed at false.
     */
    fun acceptConnectionRequest(compositeDisposable: CompositeDisposable,resultsItem : ResultsItem,
                            _userActionsStatus : MediatorLiveData<Pair<UserActionApiStatus , ResultsItem?>> ){
        try {
            _userActionsStatus.postValue(Pair(UserActionApiStatus.LOADING,resultsItem))
            val json = JsonObject()
            json.addProperty("id",resultsItem.id)
            json.addProperty("status",2)
            json.addProperty("is_connected",resultsItem.isConnected)
            json.addProperty("actor",resultsItem.actor)
            json.addProperty("connected",resultsItem.connected)
            // The endpoint is named for both accept and reject, but this method only ever sends
            // status 2 and reports ACCEPTED_SUCUSSES.
            compositeDisposable.add(apiClient.api.acceptOrRejectConnectionRequest(securePrefsManager.getString("token"),securePrefsManager.getString("userId"),json)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    _userActionsStatus.postValue(Pair(UserActionApiStatus.ACCEPTED_SUCUSSES,resultsItem))
                },{
                    _userActionsStatus.postValue(Pair(UserActionApiStatus.ERROR,resultsItem))
                }))}catch (e:Exception){
            e.printStackTrace()
            _userActionsStatus.postValue(Pair(UserActionApiStatus.ERROR,resultsItem))
        }
    }





}

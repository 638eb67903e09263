/*
 * Bridges SearchUserViewModel to UserSearchDatamanager: each call is forwarded to that data
 * manager along with this repository's CompositeDisposable and one of two status holders. Search
 * progress goes to _networkStatus, while every connection action shares _userActionsStatus, so
 * observers tell actions apart by the enum value and the paired item. Search results are not
 * stored here but read from the data manager.
 */
package go.socialchains.app.views.search.user.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import go.socialchains.app.modal.searchUsers.ResultsItem

import io.reactivex.disposables.CompositeDisposable

import kotlin.Pair

class UserSearchApiRepository(val compositeDisposable: CompositeDisposable) {

    val _networkStatus: MediatorLiveData<Pair<UserSearchApiStatus, String?>> =
        MediatorLiveData<Pair<UserSearchApiStatus, String?>>()

    val networkStatus: LiveData<Pair<UserSearchApiStatus, String?>>
        get() = _networkStatus


    /**
     * One holder for all connection actions, so a result that has not been observed yet is
     * replaced by the next action's result.
     */
    val _userActionsStatus: MediatorLiveData<Pair<UserActionApiStatus, ResultsItem?>> =
        MediatorLiveData<Pair<UserActionApiStatus, ResultsItem?>>()

    fun getSearchResult(): LiveData<List<ResultsItem>> {
        return UserSearchDatamanager.instance.searchResult
    }

    val userActionResult: MediatorLiveData<Pair<UserActionApiStatus, ResultsItem?>>
        get() = _userActionsStatus

    /**
     * Posts null rather than a status, so observers of userActionResult must accept a null Pair.
     * Clearing it keeps LiveData from handing the last action result to an observer that attaches
     * later. postValue takes effect on the main thread, not at once.
     */
    fun setUserActionResult() {
        _userActionsStatus.postValue(null)
    }


    fun search(query: String) {
        UserSearchDatamanager.instance.search(compositeDisposable, query, _networkStatus)
    }

    fun sendConnectionRequest(item: ResultsItem) {
        UserSearchDatamanager.instance.sendConnectionRequest(compositeDisposable, item,_userActionsStatus)
    }

    fun disconnectRequest(item: ResultsItem) {
        UserSearchDatamanager.instance.disconnect(compositeDisposable, item,_userActionsStatus)
    }

    fun resendConnectionRequest(item: ResultsItem) {
        UserSearchDatamanager.instance.resendConnectionRequest(compositeDisposable, item,_userActionsStatus)
    }

    fun blockConnectionRequest(item: ResultsItem) {
        UserSearchDatamanager.instance.blockUser(compositeDisposable, item,_userActionsStatus)
    }

    fun unblockConnectionRequest(item: ResultsItem) {
        UserSearchDatamanager.instance.unblockUser(compositeDisposable, item,_userActionsStatus)
    }
    fun acceptConnectionRequest(item: ResultsItem) {
        UserSearchDatamanager.instance.acceptConnectionRequest(compositeDisposable, item,_userActionsStatus)
    }
}

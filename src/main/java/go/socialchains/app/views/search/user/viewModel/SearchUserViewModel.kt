/*
 * Holds search and connection-action state for a search screen and forwards every request
 * unchanged to one UserSearchApiRepository built around its own CompositeDisposable. searchResult
 * and userActionResult are read from the repository on each access. When the view model is
 * cleared, it empties the search results and drops pending subscriptions.
 */
package go.socialchains.app.views.search.user.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel

import go.socialchains.app.modal.searchUsers.ResultsItem
import go.socialchains.app.views.search.user.repository.UserActionApiStatus
import go.socialchains.app.views.search.user.repository.UserSearchApiRepository
import go.socialchains.app.views.search.user.repository.UserSearchDatamanager

import io.reactivex.disposables.CompositeDisposable

import kotlin.Pair

class SearchUserViewModel : ViewModel() {
    /**
     * Shared with the repository so the subscriptions it starts are cleared in onCleared.
     */
    val compositeDisposable = CompositeDisposable()
    val searchApiRepository = UserSearchApiRepository(compositeDisposable)

    val searchResult: LiveData<List<ResultsItem>>
        get() = searchApiRepository.getSearchResult()

    val userActionResult: MediatorLiveData<Pair<UserActionApiStatus, ResultsItem?>>
        get() = searchApiRepository.userActionResult

    fun search(query: String) {
        searchApiRepository.search(query)
    }

    fun sendConnectionRequest(item: ResultsItem) {
       searchApiRepository.sendConnectionRequest(item)
    }
    fun disconnectRequest(item: ResultsItem) {
        searchApiRepository.disconnectRequest(item)
    }

    fun resendConnectionRequest(item: ResultsItem) {
        searchApiRepository.resendConnectionRequest(item)
    }

    fun blockConnectionRequest(item: ResultsItem) {
        searchApiRepository.blockConnectionRequest(item)
    }

    fun unblockConnectionRequest(item: ResultsItem) {
        searchApiRepository.unblockConnectionRequest(item)
    }
    fun acceptConnectionRequest(item: ResultsItem) {
        searchApiRepository.acceptConnectionRequest(item)
    }

    /**
     * Call after handling an action result so the same result is not delivered again; observers
     * then receive null.
     */
    fun resetActionsResult() {
        searchApiRepository.setUserActionResult()
    }

    override fun onCleared() {
        // Results live in the data manager instance, not here, so they are emptied explicitly.
        // clear() then disposes subscriptions while leaving the container reusable.
        UserSearchDatamanager.instance.clearSearchResult()
        compositeDisposable.clear()
        super.onCleared()
    }
}

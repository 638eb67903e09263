/*
 * Passes feed edits from the screen to a BuzzRepository and returns the repository's LiveData, so
 * callers observe each network result.
 */
package go.socialchains.app.views.buzz

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.google.gson.JsonObject

import go.socialchains.app.modal.viewFeeds.FeedsItem
import go.socialchains.app.services.NetworkResponse
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.BuzzRepository

class NewBuzzCreationViewModel : ViewModel() {

	/**
	 * Made once for each view model instance and shared by both calls.
	 */
	val repository= BuzzRepository()

	fun updateFeed(feedsItem: FeedsItem): LiveData<NetworkResponse<FeedsItem>> = repository.updateFeedWithNewData(feedsItem)

	fun shareEditFeed(feedsItem: JsonObject): LiveData<NetworkResponse<FeedsItem>> =repository.shareFeedEdit(feedsItem)

}

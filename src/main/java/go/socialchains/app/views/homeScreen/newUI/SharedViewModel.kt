/*
 * Passes an invite-click flag and a search query to observers through LiveData; postValue lets
 * callers set them from any thread.
 */
package go.socialchains.app.views.homeScreen.newUI

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SharedViewModel : ViewModel() {
    val inviteClickObserver = MutableLiveData<Boolean>()
    val searchQuery = MutableLiveData<String>()
    public fun selectedMenuItem(trigger: Boolean) {
        inviteClickObserver.postValue(trigger)
    }
    public fun search(query: String) {
        searchQuery.postValue(query)
    }

}

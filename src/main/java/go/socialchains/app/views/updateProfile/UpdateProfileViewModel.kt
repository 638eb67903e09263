/*
 * Turns a submitted name into an UpdatedProfile and returns the repository's LiveData; each call
 * starts a separate request.
 */
package go.socialchains.app.views.updateProfile

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import go.socialchains.app.services.NetworkResponse

class UpdateProfileViewModel: ViewModel() {
    val repository = UpdateProfileRepository()

    fun updateForm(name: String): LiveData<NetworkResponse<String>> {
        return repository.updateProfile(UpdatedProfile(name = name))
    }
}

/*
 * Sends a name change to the server and copies it into local storage. updateProfile returns a
 * LiveData that already holds Loading. A coroutine on the IO dispatcher then reads the token and
 * userId, calls the API, saves the new name and posts Success or Error.
 */
package go.socialchains.app.views.updateProfile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import go.socialchains.app.SocialChainApp
import go.socialchains.app.manager.PreferenceManager
import go.socialchains.app.manager.SecurePrefsManager
import go.socialchains.app.services.ApiClient
import go.socialchains.app.services.NetworkResponse
import go.socialchains.app.services.UserApi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UpdateProfileRepository {
    val userApi by lazy {
        ApiClient().getRetrofitCient().create(UserApi::class.java)
    }
    fun updateProfile(
        profile: UpdatedProfile
    ): LiveData<NetworkResponse<String>> {
        val data: MutableLiveData<NetworkResponse<String>> = MutableLiveData<NetworkResponse<String>>(NetworkResponse.Loading())
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val instance = SecurePrefsManager.getInstance(SocialChainApp.getContext())
                val token = instance.getString("token")
                val userId = instance.getString("userId")
                val res = userApi.updateUserProfile(token,userId,profile)
                // Saved to both stores only after the call returns without throwing; the activity
                // then treats this name as unchanged on the next attempt.
                instance.saveString("username",profile.name)
                PreferenceManager.setString("username",profile.name)
                data.postValue(NetworkResponse.Success(profile.name))
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception, whether from the prefs, the call or saving, ends in Error;
                // postValue is needed because this runs off the main thread.
                data.postValue(NetworkResponse.Error(e))
            }
        }
        return data
    }
}

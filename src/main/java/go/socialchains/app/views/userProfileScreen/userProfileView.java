/*
 * Callback contract through which the profile presenter reports the fetched profile list or an
 * error message.
 */
package go.socialchains.app.views.userProfileScreen;

import go.socialchains.app.modal.searchUsers.UserProfile;

import java.util.List;

import retrofit2.Response;

public interface userProfileView {

    void onSuccess(Response<List<UserProfile>> userProfileResponse);

    void onFailure(String msg);

}

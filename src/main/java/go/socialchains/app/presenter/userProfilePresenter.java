package go.socialchains.app.presenter;

import android.content.Context;

import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.searchUsers.UserProfile;
import go.socialchains.app.services.ApiClient;
import go.socialchains.app.views.userProfileScreen.userProfileView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presenter for the legacy user profile screen: loads the profile of one user.
 */
public class userProfilePresenter {

    private userProfileView userProfileView;
    SecurePrefsManager securePrefsManager;
    private ApiClient apiClient;

    public userProfilePresenter(Context context, userProfileView userProfileView) {
        this.userProfileView = userProfileView;
        securePrefsManager = SecurePrefsManager.Companion.getInstance(context);
        if (apiClient == null) {
            apiClient = new ApiClient();
        }
    }

    /**
     * GET profile/?user=userName. The screen shows the first profile of the list and treats a
     * null or empty body as "no data", so every successful reply is handed on as it is.
     */
    public void getUserProfile(String userName) {
        apiClient.getApi().getUserProfile(securePrefsManager.getString("token"),
                securePrefsManager.getString("userId"), userName).enqueue(new Callback<List<UserProfile>>() {
            @Override
            public void onResponse(Call<List<UserProfile>> call, Response<List<UserProfile>> response) {
                if (response.isSuccessful()) {
                    userProfileView.onSuccess(response);
                } else {
                    userProfileView.onFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<List<UserProfile>> call, Throwable t) {
                userProfileView.onFailure(t.toString());
            }
        });
    }
}

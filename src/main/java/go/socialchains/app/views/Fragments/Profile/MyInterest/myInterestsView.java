package go.socialchains.app.views.Fragments.Profile.MyInterest;

import com.google.gson.JsonObject;

/**
 * Callback contract through which interest-update results are delivered.
 */
public interface myInterestsView {
    void onSuccess(JsonObject responce);
    void onFailure(String msg);
}

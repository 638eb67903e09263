/*
 * Callback contract through which profile-info results are delivered.
 */
package go.socialchains.app.views.Fragments.Profile.MyInfo;

import com.google.gson.JsonObject;

public interface myInfoView {
    void onSuccess(JsonObject responce);
    void onFailure(String msg);
}

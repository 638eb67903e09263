/*
 * Callback pair for a JSON success result or a failure message.
 */
package go.socialchains.app.views.emailSettingsScreen;

import com.google.gson.JsonObject;

public interface EmailSettingsView {
    void onSuccess(JsonObject jsonObject);
    void onFailure(String message);
}

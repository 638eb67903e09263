/*
 * Callbacks a screen implements for verifying an account, deleting saved settings and fetching
 * settings, each with a success method and a failure method carrying a message.
 */
package go.socialchains.app.views.emailSettingsInitialScreen;

import com.google.gson.JsonObject;

import go.socialchains.app.modal.EmailSettings.GetEmailSettingsResponse;

public interface EmailSettingsInitialView {
    void onSuccess(JsonObject jsonObject);
    void onFailure(String message);
    void onDeleteEmailSettingsSuccess();
    void onDeleteEmailSettingsFailure(String message);
    void onSuccessGetEmailSettings(GetEmailSettingsResponse response);
    void onFailureGetEmailSettings(String message);
}

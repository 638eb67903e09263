/*
 * Callbacks through which SettingsPresenter reports to the settings screen: onSuccess and
 * onFailure for the monetize-status change, and one success/failure pair each for the email and
 * CalDAV settings lookups.
 */
package go.socialchains.app.views.settingsScreen;

import com.google.gson.JsonObject;

import go.socialchains.app.modal.CalendarSettings.GetCaldavSettingsResponse;
import go.socialchains.app.modal.EmailSettings.GetEmailSettingsResponse;

public interface settingsView {

    void onSuccess(JsonObject response);

    void onFailure(String msg);

    void onSuccessGetEmailSettings(GetEmailSettingsResponse response);

    void onFailureGetEmailSettings(String msg);

    void onSuccessGetCalDavSettings(GetCaldavSettingsResponse response);

    void onFailureGetCalDavSettings(String msg);
}

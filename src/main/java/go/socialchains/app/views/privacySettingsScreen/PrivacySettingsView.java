/*
 * View callbacks for showing and closing progress, and for receiving privacy settings or an error
 * message.
 */
package go.socialchains.app.views.privacySettingsScreen;

import go.socialchains.app.modal.privacySettings.PrivacySettingsResponse;

public interface PrivacySettingsView {
    void showProgress(String s);
    void closeProgress();
    void onSuccess(PrivacySettingsResponse response);
    void onFailure(String msg);
}

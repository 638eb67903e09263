/*
 * Callbacks through which the email signature screen receives a save's outcome.
 */
package go.socialchains.app.views.emailSignatureScreen;

import go.socialchains.app.modal.privacySettings.PrivacySettingsResponse;

public interface EmailSignatureView {
        void onSuccess(PrivacySettingsResponse response);
        void onFailure(String msg);
}

/*
 * Callbacks through which the close-account request reports its result to the screen.
 */
package go.socialchains.app.views.closeAccountScreen;

import com.google.gson.JsonObject;

public interface CloseAccountView {
    void onSuccess(JsonObject jsonObject);
    void onFailure(String msg);
}

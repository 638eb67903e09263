/*
 * Two-callback contract: plain success, or failure with a message.
 */
package go.socialchains.app.views.calenderSettingsScreen;

public interface CalendarSettingsView {
    void onSuccess();
    void onFailure(String msg);
}

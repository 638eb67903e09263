/*
 * Callbacks a calendar settings screen implements, in success and failure pairs, for a redirect
 * response, fetching a selected calendar URL, updating it, and deleting a calendar.
 */
package go.socialchains.app.views.calendarSettingsInitialScreen;

import com.google.gson.JsonObject;

import go.socialchains.app.modal.CalendarSettings.GetSelectedCalendarResponse;

public interface CalendarSettingsInitialView {
    void onSuccess(JsonObject response);
    void onFailure(String msg);

    void onSelectedCalendarUrlFetched(GetSelectedCalendarResponse response);
    void onSelectedCalendarUrlFailure(String msg);

    void onSelectedCalendarUrlUpdated(GetSelectedCalendarResponse response);
    void onSelectedCalendarUrlUpdateFailure(String msg);

    void onCalendarDeleteSuccess();
    void onCalendarDeleteFailure(String msg);

}

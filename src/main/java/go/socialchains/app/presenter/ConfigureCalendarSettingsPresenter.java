/*
 * Fetches, updates and deletes the CalDAV settings stored under a calendar id, and reports each
 * result to a CalendarSettingsInitialView. All three requests read "token" and "userId" from
 * SecurePrefsManager at call time and run asynchronously through enqueue. Update and delete build
 * a CalendarSettingsRequest; delete sends the server URL, password and selected URL as empty
 * strings. Only error bodies with status 400 are parsed, and only their "message" array is read,
 * so other non-success codes get no callback.
 */
package go.socialchains.app.presenter;

import android.content.Context;

import com.google.gson.JsonElement;

import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.CalendarSettings.CalendarSettingsRequest;
import go.socialchains.app.modal.CalendarSettings.GetSelectedCalendarResponse;
import go.socialchains.app.services.ApiClient;
import go.socialchains.app.views.calendarSettingsInitialScreen.CalendarSettingsInitialView;
import go.socialchains.app.views.calenderSettingsScreen.CalendarSettingsView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfigureCalendarSettingsPresenter {

    private CalendarSettingsInitialView calendarSettingsInitialView;
    private CalendarSettingsView calendarSettingsView;
    private ApiClient apiClient;
    SecurePrefsManager securePrefsManager;

    /**
     * Only the initial-screen view is stored, so every callback in this class goes to
     * calendarSettingsInitialView.
     */
    public ConfigureCalendarSettingsPresenter(Context context, CalendarSettingsInitialView calendarSettingsInitialView) {
        this.calendarSettingsInitialView = calendarSettingsInitialView;
        if (apiClient == null) {
            apiClient = new ApiClient();
        }
        securePrefsManager = SecurePrefsManager.Companion.getInstance(context);
    }

    public void getSelectedCalendarUrl(int calID) {
        // calID picks which calendar's settings the server returns. On success, the parsed
        // GetSelectedCalendarResponse goes straight to the view.
        apiClient.getApi().GetSelectedCalendarUrl(securePrefsManager.getString("token"), securePrefsManager.getString("userId"), calID).enqueue(new Callback<GetSelectedCalendarResponse>() {
            @Override
            public void onResponse(Call<GetSelectedCalendarResponse> call, Response<GetSelectedCalendarResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        calendarSettingsInitialView.onSelectedCalendarUrlFetched(response.body());

                    }

                } else if (response.code() == 400) {
                    if (response.errorBody() != null) {

                        JSONObject jObjError = null;
                        try {
                            jObjError = new JSONObject(response.errorBody().string());
                            // For a 400, the first entry of the "message" array becomes the
                            // failure text. A body without "message", or a parse or read error, is
                            // only logged, so the view may never hear back.
                            if (jObjError.has("message")) {
                                String msg = jObjError.getJSONArray("message").getString(0);
                                calendarSettingsInitialView.onSelectedCalendarUrlFailure(msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetSelectedCalendarResponse> call, Throwable t) {
                calendarSettingsInitialView.onSelectedCalendarUrlFailure(t.toString());
            }
        });
    }


    /**
     * The four strings fill the request's CalDAV type, server URL, username and selected calendar
     * URL. No password is set on this request.
     */
    public void updateSelectedCalendarUrl(int calID, String caldav_type, String calendar_url, String username, String selected_calendar_url) {
        CalendarSettingsRequest request = new CalendarSettingsRequest();
        request.setCaldavType(caldav_type);
        request.setCaldavServerUrl(calendar_url);
        request.setUsername(username);
        request.setSelectedCalendarUrl(selected_calendar_url);
        apiClient.getApi().UpdateSelectedCalendarUrl(securePrefsManager.getString("token"), securePrefsManager.getString("userId"), calID, request).enqueue(new Callback<GetSelectedCalendarResponse>() {
            @Override
            public void onResponse(Call<GetSelectedCalendarResponse> call, Response<GetSelectedCalendarResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // A successful update returns the same response type as the fetch and goes
                        // to onSelectedCalendarUrlUpdated.
                        calendarSettingsInitialView.onSelectedCalendarUrlUpdated(response.body());

                    }

                } else if (response.code() == 400) {
                    if (response.errorBody() != null) {

                        JSONObject jObjError = null;
                        try {
                            jObjError = new JSONObject(response.errorBody().string());
                            if (jObjError.has("message")) {
                                String msg = jObjError.getJSONArray("message").getString(0);
                                // A 400 during an update is reported through
                                // onSelectedCalendarUrlFailure, the same callback the fetch uses.
                                // A transport failure below uses
                                // onSelectedCalendarUrlUpdateFailure instead, so the view has to
                                // handle both for one update.
                                calendarSettingsInitialView.onSelectedCalendarUrlFailure(msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetSelectedCalendarResponse> call, Throwable t) {
                calendarSettingsInitialView.onSelectedCalendarUrlUpdateFailure(t.toString());
            }
        });
    }

    public void deleteCalendarSettings(int calID, String caldav_type, String username) {
        CalendarSettingsRequest request = new CalendarSettingsRequest();
        request.setCaldavType(caldav_type);
        // The server URL, password and selected URL are sent as empty strings, so only the type
        // and username carry values in a delete.
        request.setCaldavServerUrl("");
        request.setPassword("");
        request.setSelectedCalendarUrl("");
        request.setUsername(username);
        apiClient.getApi().DeleteCalendarSettings(securePrefsManager.getString("token"), securePrefsManager.getString("userId"), calID, request).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful()) {
                    // Any 2xx status counts as deleted, and the response body is not read.
                    calendarSettingsInitialView.onCalendarDeleteSuccess();
                } else if (response.code() == 400) {
                    if (response.errorBody() != null) {

                        JSONObject jObjError = null;
                        try {
                            jObjError = new JSONObject(response.errorBody().string());
                            if (jObjError.has("message")) {
                                String msg = jObjError.getJSONArray("message").getString(0);
                                calendarSettingsInitialView.onCalendarDeleteFailure(msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Unlike the fetch and update paths, a JSON parse error here reaches
                            // the view, through onCalendarDeleteFailure with the exception text.
                            calendarSettingsInitialView.onCalendarDeleteFailure(e.toString());
                        } catch (IOException e) {
                            // A read error on the error body is only logged, and the view is not
                            // told.
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                calendarSettingsInitialView.onCalendarDeleteFailure(t.toString());
            }
        });

    }

}

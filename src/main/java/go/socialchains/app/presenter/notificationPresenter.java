package go.socialchains.app.presenter;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.notifications.NotificationItem;
import go.socialchains.app.modal.notifications.ViewNotificationResponse;
import go.socialchains.app.services.ApiClient;
import go.socialchains.app.views.notificationScreen.notificationView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presenter for the notification screens (notificationScreen, NotificationsFragment) and for the
 * chat screen, which only marks a sender's notifications read. It loads the pending connection
 * requests, pages through the notification list by absolute URL, answers requests and marks
 * notifications read. Results go back through notificationView.
 */
public class notificationPresenter {

    private notificationView notificationView;
    SecurePrefsManager securePrefsManager;
    private ApiClient apiClient;

    public notificationPresenter(Context context, notificationView notificationView) {
        this.notificationView = notificationView;
        securePrefsManager = SecurePrefsManager.Companion.getInstance(context);
        if (apiClient == null) {
            apiClient = new ApiClient();
        }
    }

    /**
     * Loads one page of notifications. url is the first-page URL or the server's "next" link, as
     * stored by the screens under "notificationsPaginationUrl". An empty url means the last page
     * was already read, so nothing is requested.
     */
    public void getNotifications(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        Log.i("notification", "page url " + url);

        apiClient.getApi().viewNotifications(securePrefsManager.getString("token"), url).enqueue(new Callback<ViewNotificationResponse>() {
            @Override
            public void onResponse(Call<ViewNotificationResponse> call, Response<ViewNotificationResponse> response) {

                // A failed HTTP status, or an empty body, reaches neither view callback.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        notificationView.onGetNotificationsSuccessPagination(response);
                    }
                }
            }

            @Override
            public void onFailure(Call<ViewNotificationResponse> call, Throwable t) {
                notificationView.onGetNotificationsFailure(t.toString());
            }
        });
    }

    /**
     * Loads the connection requests shown above the notifications. A null list is handed on as
     * an empty one.
     */
    public void getConnectionsRequestNotifications() {
        apiClient.getApi().getConnectionRequestNotifications(securePrefsManager.getString("token"),
                        securePrefsManager.getString("userId"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(notificationItems -> {
                    List<NotificationItem> list = notificationItems != null ? notificationItems : new ArrayList<>();
                    notificationView.onGetConnectionRequestNotificationsSuccess(list);
                }, throwable -> notificationView.onGetConnectionRequestNotificationsFailure(throwable.toString()));
    }

    /**
     * Accepts (status 2) or ignores (status 3) a connection request. position is not sent to the
     * server; it is handed back so the view can remove that row.
     */
    public void connectionRequestOperation(final int position, int id, int status, boolean isConnected, int actor, int connected) {
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", id);
        jsonObject.addProperty("status", status);
        jsonObject.addProperty("is_connected", isConnected);
        jsonObject.addProperty("actor", actor);
        jsonObject.addProperty("connected", connected);

        apiClient.getApi().connectionRequestOperation(securePrefsManager.getString("token"), securePrefsManager.getString("userId"), jsonObject).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful()) {
                    notificationView.onConnectedRequestOperationSuccess(response, position);
                } else {
                    notificationView.onConnectedRequestOperationFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                notificationView.onConnectedRequestOperationFailure(t.toString());
            }
        });
    }

    /**
     * Marks all of the user's notifications read (GET read_notifications).
     */
    public void readNotifications() {
        apiClient.getApi().readNotifications(securePrefsManager.getString("token"), securePrefsManager.getString("userId")).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful()) {
                    notificationView.onReadNotificationSuccess(response);
                } else {
                    notificationView.onReadNotificationFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                notificationView.onReadNotificationFailure(t.toString());
            }
        });
    }

    /**
     * Marks the notifications from one user read (POST read_notifications with {"sender": id}).
     * The chat screen calls this with the other party's user id once the messages are shown.
     */
    public void readNotification(String senderId) {
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sender", senderId);

        apiClient.getApi().readNotifications(securePrefsManager.getString("token"), securePrefsManager.getString("userId"), jsonObject).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful()) {
                    notificationView.onReadNotificationSuccess(response);
                } else {
                    notificationView.onReadNotificationFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                notificationView.onReadNotificationFailure(t.toString());
            }
        });
    }
}

/*
 * Callbacks a notificationPresenter calls to hand results to a notification screen, each request
 * having a success and a failure method; NotificationsFragment and notificationScreen both
 * implement it.
 */
package go.socialchains.app.views.notificationScreen;

import com.google.gson.JsonElement;

import go.socialchains.app.modal.notifications.NotificationItem;
import go.socialchains.app.modal.notifications.ViewNotificationResponse;

import java.util.List;

import retrofit2.Response;

public interface notificationView {
    public void onGetNotificationsSuccess(Response<List<NotificationItem>> response);

    public void onGetNotificationsSuccessPagination(Response<ViewNotificationResponse> response);

    public void onGetNotificationsFailure(String msg);

    public void onGetConnectionRequestNotificationsSuccess(List<NotificationItem> response);

    public void onGetConnectionRequestNotificationsFailure(String msg);

    /**
     * The position is the row index passed with the operation request, so the view can remove that
     * row.
     */
    public void onConnectedRequestOperationSuccess(Response<JsonElement> response,int position);

    public void onConnectedRequestOperationFailure(String msg);

    public void onReadNotificationSuccess(Response<JsonElement> response);

    public void onReadNotificationFailure(String msg);
}

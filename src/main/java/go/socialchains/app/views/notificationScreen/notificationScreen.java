/*
 * Shows the notification list as a full activity with a title bar and a back button, receiving
 * results from a notificationPresenter through notificationView. Loading runs in a fixed order:
 * connection requests are fetched first, and their success or failure callback requests the first
 * notification page. That page's URL is kept in SecurePrefsManager under
 * "notificationsPaginationUrl" and replaced after each page by the next link or an empty string.
 * The adapter shares notificationList and asks for further pages through
 * callNotificationPaginationApi.
 */
package go.socialchains.app.views.notificationScreen;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.wang.avi.AVLoadingIndicatorView;

import go.socialchains.app.R;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.notifications.NotificationItem;
import go.socialchains.app.modal.notifications.ViewNotificationResponse;
import go.socialchains.app.presenter.notificationPresenter;
import go.socialchains.app.views.adapter.notificationsAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class notificationScreen extends AppCompatActivity implements notificationView, View.OnClickListener, notificationsAdapter.ApiCallInterface {
    /**
     * Created in initViews before the adapter is built with it; the adapter keeps this object, so
     * rows change only through mutation plus a notify call.
     */
    private List<NotificationItem> notificationList;
    private RecyclerView notificationRecyclerview;
    private notificationPresenter notificationPresenter;
    private AVLoadingIndicatorView indicator;
    private notificationsAdapter adapter;
    private TextView emptyNotifications;
    SecurePrefsManager securePrefsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications);
        securePrefsManager = SecurePrefsManager.Companion.getInstance(this);
        notificationPresenter = new notificationPresenter(this, this);
        // First page URL; later pages come from the "next" link of each response
        String url = "https://app.example/a/" + securePrefsManager.getString("userId") + "/api/v1/notify/";
        Log.i("notification", "intial url " + url);
        // Overwrites any stored next link or end-of-pages marker so each launch starts from the
        // first page.
        securePrefsManager.saveString("notificationsPaginationUrl", url);
        initViews();
    }


    private void initViews() {
        try {
            notificationList = new ArrayList<>();
            emptyNotifications = findViewById(R.id.emptyNotifications);
            // The title view is looked up with an id from the com.hbb20 library's R class, not the
            // app's own.
            TextView title = findViewById(com.hbb20.R.id.title);
            title.setText(getString(R.string.notificationTitle));
            ImageView backButton = findViewById(R.id.backButton);
            backButton.setOnClickListener(this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            notificationRecyclerview = findViewById(R.id.notificationRecyclerview);
            notificationRecyclerview.setLayoutManager(layoutManager);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(notificationRecyclerview.getContext(),
                    layoutManager.getOrientation());
            notificationRecyclerview.addItemDecoration(dividerItemDecoration);
            indicator = findViewById(R.id.indicator);
            indicator.show();
            adapter = new notificationsAdapter(this, notificationList, this);
            notificationRecyclerview.setAdapter(adapter);
            // Only the connection-request call starts here; its callbacks request the notification
            // pages.
            notificationPresenter.getConnectionsRequestNotifications();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onGetNotificationsSuccess(Response<List<NotificationItem>> response) {
        // Requires a response with a non-null body.
        if (response.body().size() > 0) {
            notificationList.addAll(response.body());
            adapter.notifyDataSetChanged();
        }
        checkForEmptyMessage();
    }

    @Override
    public void onGetNotificationsSuccessPagination(Response<ViewNotificationResponse> response) {
        Log.i("Notification", " response results " + response.body().getResults().size());
        // A null next link is stored as an empty string, which makes callNotificationPaginationApi
        // send nothing more.
        if (response.body().getNext() != null) {
            securePrefsManager.saveString("notificationsPaginationUrl", response.body().getNext());
        } else {
            securePrefsManager.saveString("notificationsPaginationUrl", "");
        }
        if (response.body().getResults().size() > 0) {
            // Page items go after any connection requests already in the list.
            notificationList.addAll(response.body().getResults());
        }
        if (notificationList.size() > 0) {
            notificationRecyclerview.setVisibility(View.VISIBLE);
            emptyNotifications.setVisibility(View.GONE);
        } else {
            notificationRecyclerview.setVisibility(View.GONE);
            emptyNotifications.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        indicator.hide();
        // Marks notifications read after every successful page.
        notificationPresenter.readNotifications();
        checkForEmptyMessage();
    }

    @Override
    public void onGetNotificationsFailure(String msg) {
        // Hides the indicator and shows a toast only if the connectivity check fails; the list is
        // left as it is.
        indicator.hide();
        if (!Utilities.internetConnectionAvailable(2000)) {
            Toast.makeText(this, getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();
        }
        checkForEmptyMessage();
    }

    @Override
    public void onGetConnectionRequestNotificationsSuccess(List<NotificationItem> response) {
        // An empty result keeps the current rows; a non-empty one replaces them.
        if (response.size() > 0) {
            notificationList.clear();
            notificationList.addAll(response);
        }
        adapter.notifyDataSetChanged();
        // The first notification page is requested only after the connection requests are in
        // place.
        notificationPresenter.getNotifications(securePrefsManager.getString("notificationsPaginationUrl"));
        checkForEmptyMessage();
    }

    @Override
    public void onGetConnectionRequestNotificationsFailure(String msg) {
        // Notification pages are still requested without the connection requests.
        indicator.hide();
        if (!Utilities.internetConnectionAvailable(2000)) {
            Toast.makeText(this, getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();
        }
        notificationPresenter.getNotifications(securePrefsManager.getString("notificationsPaginationUrl"));
        checkForEmptyMessage();
    }

    @Override
    public void onConnectedRequestOperationSuccess(Response<JsonElement> response, int position) {
        // Removes the row at the position carried from callConnectionRequestOperationApi; only an
        // empty list is guarded against.
        if (notificationList.size() > 0) {
            notificationList.remove(position);
            adapter.notifyItemRemoved(position);
        }
        checkForEmptyMessage();
    }

    @Override
    public void onConnectedRequestOperationFailure(String msg) {
        // A failed operation is reported only when the connectivity check fails.
        if (!Utilities.internetConnectionAvailable(2000)) {
            Toast.makeText(this, getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onReadNotificationSuccess(Response<JsonElement> response) {
        // Saves the string "true" once a read call succeeds; a failure below changes nothing.
        securePrefsManager.saveString("isNotificationReadCalled", "true");
    }

    @Override
    public void onReadNotificationFailure(String msg) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backButton) {
            // The back button closes this activity.
            finish();
        }
    }

    @Override
    public void callConnectionRequestOperationApi(int position, int conectRequestId, int status, boolean isFollowed, int id, int followingId) {
        // Passes the row position through so the success callback knows which row to drop.
        notificationPresenter.connectionRequestOperation(position, conectRequestId, status, isFollowed, id, followingId);
    }

    @Override
    public void callNotificationPaginationApi(String url) {
        // The url argument is ignored; the stored URL is used, and an empty one means no further
        // page exists.
        if (!securePrefsManager.getString("notificationsPaginationUrl").isEmpty()) {
            notificationPresenter.getNotifications(securePrefsManager.getString("notificationsPaginationUrl"));
        }
    }

    private void checkForEmptyMessage() {
        // Only switches to the empty message; it never makes the list visible again or saves a
        // count, so showing the list again is left to the pagination callback.
        if (notificationList.size() == 0) {
            notificationRecyclerview.setVisibility(View.GONE);
            emptyNotifications.setVisibility(View.VISIBLE);
        }
    }
}

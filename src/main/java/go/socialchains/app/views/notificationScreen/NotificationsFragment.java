/*
 * Shows a user's notifications in a list inside a fragment, acting as the view that a
 * notificationPresenter reports back to. Loading runs in a fixed order: pending connection
 * requests are fetched first, and only their success or failure callback starts the request for
 * the first notification page. Page URLs travel through SecurePrefsManager under
 * "notificationsPaginationUrl": the first one is built here, and each page response replaces it
 * with its next link or an empty string. The adapter asks for more pages through
 * callNotificationPaginationApi, and since it shares the one list, every change to that list is
 * followed by a notify call.
 */
package go.socialchains.app.views.notificationScreen;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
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

public class NotificationsFragment extends Fragment implements notificationView, notificationsAdapter.ApiCallInterface {


    /**
     * Same list object the adapter is built with, so rows change only by mutating it here and then
     * calling one of the adapter's notify methods; assigning a new list would leave the adapter
     * showing the old one.
     */
    private List<NotificationItem> notificationList = new ArrayList<>();
    private RecyclerView notificationRecyclerview;
    private notificationPresenter notificationPresenter;
    private AVLoadingIndicatorView indicator;
    private notificationsAdapter adapter;
    private TextView emptyNotifications;
    SecurePrefsManager securePrefsManager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched in onCreate because onCreateView reads it to build the first page URL.
        securePrefsManager = SecurePrefsManager.Companion.getInstance(requireContext());
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notifications,
                container, false);
        notificationPresenter = new notificationPresenter(requireContext(), this);
        // First page URL; later pages come from the "next" link of each response
        String url = "https://app.example/a/" + securePrefsManager.getString("userId") + "/api/v1/notify/";
        // Overwrites whatever an earlier view left, including an empty end-of-pages marker, so
        // every new view starts again from the first page.
        securePrefsManager.saveString("notificationsPaginationUrl", url);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        try {
            emptyNotifications = view.findViewById(R.id.emptyNotifications);
            LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
            notificationRecyclerview = view.findViewById(R.id.notificationRecyclerview);
            notificationRecyclerview.setLayoutManager(layoutManager);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(notificationRecyclerview.getContext(),
                    layoutManager.getOrientation());
            notificationRecyclerview.addItemDecoration(dividerItemDecoration);
            indicator = view.findViewById(R.id.indicator);
            indicator.show();
            adapter = new notificationsAdapter(requireContext(), notificationList, this);
            notificationRecyclerview.setAdapter(adapter);
            // Only the connection-request call is made here; notification pages wait for its
            // callback.
            notificationPresenter.getConnectionsRequestNotifications();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void callConnectionRequestOperationApi(int position, int conectRequestId, int status, boolean isFollowed, int id, int followingId) {
        // The row position rides along with the request so onConnectedRequestOperationSuccess can
        // remove that row.
        notificationPresenter.connectionRequestOperation(position, conectRequestId, status, isFollowed, id, followingId);
    }

    @Override
    public void callNotificationPaginationApi(String url) {
        // The url argument is not used; the stored URL is. An empty stored value means the last
        // page had no next link, so scrolling further sends no request.
        if (!securePrefsManager.getString("notificationsPaginationUrl").isEmpty()) {
            notificationPresenter.getNotifications(securePrefsManager.getString("notificationsPaginationUrl"));
        }
    }

    private void checkForEmptyMessage() {
        if (notificationList.size() == 0) {
            notificationRecyclerview.setVisibility(View.GONE);
            emptyNotifications.setVisibility(View.VISIBLE);
        } else {
            notificationRecyclerview.setVisibility(View.VISIBLE);
            emptyNotifications.setVisibility(View.GONE);
        }
        // Stores the count as a decimal string, for example three rows give "3" and an empty list
        // gives "0".
        securePrefsManager.saveString("Notifications_count", "" + notificationList.size());
    }

    @Override
    public void onGetNotificationsSuccess(Response<List<NotificationItem>> response) {
        // Each level is checked for null; an empty or missing body adds nothing, and the loading
        // indicator is left as it is.
        if (response != null) {
            if (response.body() != null) {
                if (response.body().size() > 0) {
                    notificationList.addAll(response.body());
                    adapter.notifyDataSetChanged();
                }
            }
        }
        checkForEmptyMessage();

    }

    @Override
    public void onGetNotificationsSuccessPagination(Response<ViewNotificationResponse> response) {
        if (response != null) {
            if (response.body() != null) {
                if (response.body().getResults() != null) {
                    Log.i("Notification", " response results " + response.body().getResults().size());
                }
                // The next link becomes the URL for the following page; a null next is stored as
                // an empty string, which callNotificationPaginationApi treats as the end.
                if (response.body().getNext() != null) {
                    securePrefsManager.saveString("notificationsPaginationUrl", response.body().getNext());
                } else {
                    securePrefsManager.saveString("notificationsPaginationUrl", "");
                }
                if (response.body().getResults() != null && response.body().getResults().size() > 0) {
                    // Appended after the connection requests already in the list, so those stay at
                    // the top.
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
                // Runs after every successful page, not only the first.
                notificationPresenter.readNotifications();
            }
        }
        // Runs even when the body is null, and also saves the row count.
        checkForEmptyMessage();
    }

    @Override
    public void onGetNotificationsFailure(String msg) {
        indicator.hide();
        if (!Utilities.internetConnectionAvailable(2000)) {
            Toast.makeText(requireContext(), getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();
        }
        checkForEmptyMessage();
    }

    @Override
    public void onGetConnectionRequestNotificationsSuccess(List<NotificationItem> response) {
        if (response != null) {
            // The list is cleared only when new connection requests arrived; an empty or null
            // result keeps what was there.
            if (response.size() > 0) {
                notificationList.clear();
                notificationList.addAll(response);
            }
        }
        adapter.notifyDataSetChanged();
        // Starts the first notification page only now, so page items land after the connection
        // requests.
        notificationPresenter.getNotifications(securePrefsManager.getString("notificationsPaginationUrl"));
        checkForEmptyMessage();
    }

    @Override
    public void onGetConnectionRequestNotificationsFailure(String msg) {
        try {
            indicator.hide();
            if (!Utilities.internetConnectionAvailable(2000)) {
                Toast.makeText(requireContext(), getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();
            }
            // Notification pages are still requested without the connection requests.
            notificationPresenter.getNotifications(securePrefsManager.getString("notificationsPaginationUrl"));
            checkForEmptyMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectedRequestOperationSuccess(Response<JsonElement> response, int position) {
        if (notificationList.size() > 0) {
            // Removes the row at the position passed with the request; the guard only checks that
            // the list is not empty.
            notificationList.remove(position);
            adapter.notifyItemRemoved(position);
        }
        checkForEmptyMessage();
    }

    @Override
    public void onConnectedRequestOperationFailure(String msg) {
        // A toast appears only when the connectivity check fails; otherwise nothing is shown and
        // the row stays.
        if (!Utilities.internetConnectionAvailable(2000)) {
            Toast.makeText(requireContext(), getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onReadNotificationSuccess(Response<JsonElement> response) {
        // Records in preferences, as the string "true", that the read call succeeded.
        securePrefsManager.saveString("isNotificationReadCalled", "true");
    }

    /**
     * Failure is ignored, leaving the stored read flag unchanged.
     */
    @Override
    public void onReadNotificationFailure(String msg) {

    }
}

/*
 * Searches for users, lists the results, and lets the viewer act on each row through a popup menu:
 * connect, accept, disconnect, block, resend a request or open token transfer. Typed or submitted
 * text goes to the presenter, and the result comes back through onSearchSuccess or
 * onSearchFailure, which fill connectionsList for the adapter. Paging state is kept in
 * SecurePrefsManager under "searchPaginationUrl" and "isSearchPaginationProcessing".
 * callFeedPaginationApi sets the flag, and onSearchSuccess reads it to decide whether to append or
 * replace. Each menu action changes the row's status locally first and then calls the presenter,
 * which reports back through the matching success or failure callback.
 */
package go.socialchains.app.views.addNewConnections;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;

import go.socialchains.app.R;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.searchUsers.ResultsItem;
import go.socialchains.app.modal.searchUsers.SearchUsersResponse;
import go.socialchains.app.presenter.addNewConnectionsPresenter;
import go.socialchains.app.views.adapter.addNewConnectionsAdapter;
import go.socialchains.app.views.dialogue.AccessDeniedDialogue;
import go.socialchains.app.views.dialogue.NetworkFailureDialogue;
import go.socialchains.app.views.transferTokensScreen.TransferTokenScreen;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Acts as the view for the presenter, the callback target for the adapter (openOptionMenu,
 * callFeedPaginationApi), the back-button click handler and the search listener.
 */
public class addNewConnections extends AppCompatActivity implements addNewConnectionsView, addNewConnectionsAdapter.ApiCallInterface, View.OnClickListener, SearchView.OnQueryTextListener {

    /**
     * Holds the two pagination keys that are shared between callFeedPaginationApi, onSearchSuccess
     * and onSearchFailure.
     */
    SecurePrefsManager securePrefsManager;
    private RecyclerView connectionRecyclerView;
    /**
     * This one list is handed to every adapter that is built, and it is cleared and refilled in
     * place, so the adapter sees changes after notifyDataSetChanged.
     */
    private List<ResultsItem> connectionsList;
    private addNewConnectionsAdapter adapter;
    private addNewConnectionsPresenter addNewConnectionsPresenter;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addnewconnections);
        // Must be set before any presenter callback can run, because every search callback reads
        // or writes pagination keys through it.
        securePrefsManager = SecurePrefsManager.Companion.getInstance(this);
        initViews();
    }

    private void initViews() {
        // Created before any adapter so that resetList and onSearchSuccess never touch a null
        // list.
        connectionsList = new ArrayList<>();
        ((TextView) findViewById(com.hbb20.R.id.title)).setText(getString(R.string.addNewConnectionTitle));
        findViewById(R.id.backButton).setOnClickListener(this);
        addNewConnectionsPresenter = new addNewConnectionsPresenter(this, this);
        connectionRecyclerView = findViewById(R.id.myConnectionRecyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        connectionRecyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(connectionRecyclerView.getContext(), linearLayoutManager.getOrientation());
        connectionRecyclerView.addItemDecoration(dividerItemDecoration);
        searchView = findViewById(R.id.searchView);
        // Expands the SearchView at once, so the field shows open instead of as a collapsed icon.
        searchView.onActionViewExpanded();
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint(getString(R.string.searchPeopleQueryHint));
        searchView.setOnQueryTextListener(this);
    }

    /**
     * Empties the results and installs a fresh adapter over the same list; after this the adapter
     * is non-null, so the next onSearchSuccess takes the adapter branch.
     */
    private void resetList() {
        connectionsList.clear();
        adapter = new addNewConnectionsAdapter(this, connectionsList, this);
        connectionRecyclerView.setAdapter(adapter);
    }


    @Override
    public void onSearchSuccess(Response<SearchUsersResponse> response) {
        // A null next link is stored as an empty string, which callFeedPaginationApi reads as "no
        // further pages".
        if(response.body().getNext() != null){
            securePrefsManager.saveString("searchPaginationUrl",response.body().getNext());

        }else{
            securePrefsManager.saveString("searchPaginationUrl","");
        }
        // With no adapter yet, an empty result only clears the list and leaves the adapter null,
        // so a later search still goes through the branch that creates one.
        if (adapter != null) {
            // A flag of "true" means this response is a further page, so it is appended and the
            // flag is reset; otherwise it is a new query and replaces the rows. Example: page one
            // gives 10 rows, scrolling sets the flag, and page two adds 10 more for 20 rows.
            if (securePrefsManager.getString("isSearchPaginationProcessing").equals("true")) {
                securePrefsManager.saveString("isSearchPaginationProcessing","false");
                connectionsList.addAll(response.body().getResults());
                adapter.notifyDataSetChanged();
            } else {
                connectionsList.clear();
                connectionsList.addAll(response.body().getResults());
                adapter.notifyDataSetChanged();
            }
        } else {
            if (response.body().getResults().size() != 0) {
                connectionsList.clear();
                connectionsList.addAll(response.body().getResults());
                adapter = new addNewConnectionsAdapter(this, connectionsList, this);
                connectionRecyclerView.setAdapter(adapter);
            } else {
                connectionsList.clear();
            }
        }
    }

    @Override
    public void onSearchFailure(String msg) {
        // Clears the flag so that the next successful search replaces the list instead of
        // appending to it.
        securePrefsManager.saveString("isSearchPaginationProcessing","false");
    }

    @Override
    public void onConnectSuccess(Response<JsonElement> response) {
        Log.d("conn", "" + response.body());
        Toast.makeText(this, getString(R.string.msgConnectionRequestSent), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConnectFailure(String msg) {
        // When a connectivity check (given 2000) still passes, the failure is shown as a generic
        // error toast; otherwise the network-failure dialog is shown.
        if (Utilities.internetConnectionAvailable(2000)) {
            Toast.makeText(this, getString(R.string.msgErrorOccured), Toast.LENGTH_SHORT).show();
        } else {
            NetworkFailureDialogue.getInstance().show(this);

        }
    }

    @Override
    public void onBlockUserSuccess(Response<JsonElement> response) {
        Toast.makeText(this, getString(R.string.msgUserBlocked), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBlockUserFailure(String msg) {
        if (Utilities.internetConnectionAvailable(2000)) {
            Toast.makeText(this, getString(R.string.msgErrorOccured), Toast.LENGTH_SHORT).show();
        } else {
            NetworkFailureDialogue.getInstance().show(this);

        }

    }

    @Override
    public void onDisconnectSuccess(Response<JsonElement> response) {
        Toast.makeText(this, getString(R.string.msgUserDisconnected), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDisconnectFailure(String msg) {
        if (Utilities.internetConnectionAvailable(2000)) {
            // Unlike connect and block failures, the message from the presenter is shown as is.
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } else {
            NetworkFailureDialogue.getInstance().show(this);
        }
    }

    /**
     * Intentionally empty: the accept path has already set the row's status before the request was
     * sent.
     */
    @Override
    public void onConnectedRequestOperationSuccess(Response<JsonElement> response, int position) {

    }

    @Override
    public void onConnectedRequestOperationFailure(String msg) {
        if (Utilities.internetConnectionAvailable(2000)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } else {
            NetworkFailureDialogue.getInstance().show(this);
        }
    }


    @Override
    public void openOptionMenu(View view, int actor, int connected, String recieverUserName, String recieverProfilePic, String recieverEmail, String status, String id, int position, String connectedStatus) {


        // status picks the menu. "1" chooses between the request-sent and accept-request menus by
        // connectedStatus, "2" the connected menu, "3" resend, "4" blocked, and anything else the
        // default. A non-empty email selects the _with_tt variant. For status "1", a
        // connectedStatus other than "0" or "1" inflates no menu.
        PopupMenu popup = new PopupMenu(view.getContext(), view);               //Creating the instance of PopupMenu
        switch (status) {
            case "1":
                if (recieverEmail.isEmpty()) {
                    if (connectedStatus.equals("0")) {
                        getMenuInflater().inflate(R.menu.search_users_option_menu_for_request_sent, popup.getMenu());
                    } else if (connectedStatus.equals("1")) {
                        getMenuInflater().inflate(R.menu.search_users_option_menu_for_accept_request, popup.getMenu());
                    }
                } else {
                    if (connectedStatus.equals("0")) {
                        getMenuInflater().inflate(R.menu.search_users_option_menu_for_request_sent_with_tt, popup.getMenu());
                    } else if (connectedStatus.equals("1")) {
                        getMenuInflater().inflate(R.menu.search_users_option_menu_for_accept_request_with_tt, popup.getMenu());
                    }
                }
                break;
            case "2":
                if (recieverEmail.isEmpty()) {
                    getMenuInflater().inflate(R.menu.search_users_option_menu_for_connected_user, popup.getMenu());
                } else {
                    getMenuInflater().inflate(R.menu.search_users_option_menu_for_connected_user_with_tt, popup.getMenu());
                }
                break;
            case "3":
                if (recieverEmail.isEmpty()) {
                    getMenuInflater().inflate(R.menu.search_users_option_menu_resend_request, popup.getMenu());
                } else {
                    getMenuInflater().inflate(R.menu.search_users_option_menu_resend_request_with_tt, popup.getMenu());
                }
                break;
            case "4":
                getMenuInflater().inflate(R.menu.search_users_option_menu_for_blocked_user, popup.getMenu());
                break;
            default:
                if (recieverEmail.isEmpty()) {
                    getMenuInflater().inflate(R.menu.search_users_option_menu, popup.getMenu());
                } else {
                    getMenuInflater().inflate(R.menu.search_users_option_menu_with_tt, popup.getMenu());
                }
                break;
        }

        // Dismisses, then checks for full access before handling any item. Each action writes the
        // status that the switch above maps to a menu (connect "1", accept "2", disconnect "0"
        // falling to default, block "4"), so reopening the menu shows the options for the new
        // state.
        popup.setOnMenuItemClickListener(item -> {     //registering popup with OnMenuItemClickListener

            popup.dismiss();
            if (Utilities.isUserHasFullAcess(addNewConnections.this)) {

                switch (item.getItemId()) {
                    case R.id.connectUser:
                        // position was captured when the menu opened, so it assumes the list has
                        // not been replaced between opening and clicking.
                        ResultsItem resultsItem = connectionsList.get(position);
                        resultsItem.setStatus("1");
                        connectionsList.set(position, resultsItem);
                        adapter.notifyDataSetChanged();
                        // Returning here or breaking to the final return yields true either way.
                        addNewConnectionsPresenter.connectUserApi(actor, connected);
                        return true;

                    case R.id.acceptButton:
                        ResultsItem resultsItem1 = connectionsList.get(position);
                        resultsItem1.setStatus("2");
                        connectionsList.set(position, resultsItem1);
                        adapter.notifyDataSetChanged();
                        // Accept takes the id, connection flag, actor and connected values from
                        // the row itself, not from the menu arguments.
                        addNewConnectionsPresenter.connectionRequestOperation(position, resultsItem1.getId(), 2, resultsItem1.isIsConnected(), resultsItem1.getActor(), resultsItem1.getConnected());
                        return true;

                    case R.id.disconnectUser:
                        ResultsItem resultsItem2 = connectionsList.get(position);
                        resultsItem2.setStatus("0");
                        connectionsList.set(position, resultsItem2);
                        adapter.notifyDataSetChanged();
                        addNewConnectionsPresenter.disconnectUserApi(actor, connected, id);
                        break;

                    case R.id.blockUser:
                        ResultsItem resultsItem3 = connectionsList.get(position);
                        resultsItem3.setStatus("4");
                        connectionsList.set(position, resultsItem3);
                        adapter.notifyDataSetChanged();
                        addNewConnectionsPresenter.blockUserApi(actor, connected);
                        break;

                    case R.id.resendRequest:
                        ResultsItem resultsItem4 = connectionsList.get(position);
                        // Resend leaves the status unchanged; the row is only redrawn before the
                        // request is sent.
                        connectionsList.set(position, resultsItem4);
                        adapter.notifyDataSetChanged();
                        addNewConnectionsPresenter.resendRequestApi(resultsItem4);
                        break;

                    case R.id.transferTokens:

                        // Token transfer also requires a fully verified user, and the connected id
                        // is passed as "to_user".
                        if (Utilities.isUserFullyVerified(this)) {
                            Intent callTokenTransferSreen = new Intent(this, TransferTokenScreen.class);
                            callTokenTransferSreen.putExtra("recieverUserName", recieverUserName);
                            callTokenTransferSreen.putExtra("recieverProfilePic", recieverProfilePic);
                            callTokenTransferSreen.putExtra("recieverEmail", recieverEmail);
                            callTokenTransferSreen.putExtra("to_user", connected);
                            startActivity(callTokenTransferSreen);
                        } else {
                            AccessDeniedDialogue.getInstance().showAccessDeniedDialogue(this, getString(R.string.limitedUserAccessMsg));
                        }
                        break;
                }

            } else {
                AccessDeniedDialogue.getInstance().showAccessDeniedDialogue(this, getString(R.string.limitedUserAccessMsg));
            }


            return true;
        });
        // Icons must be forced before show, because the popup's helper is configured at display
        // time.
        setForceShowIcon(popup);
        popup.show();

    }


    @Override
    public void callFeedPaginationApi() {


        // An empty stored URL means no more pages. The URL itself is not passed; the presenter
        // receives only the current query text.
        if(!securePrefsManager.getString("searchPaginationUrl").isEmpty()){

            securePrefsManager.saveString("isSearchPaginationProcessing","true");
            addNewConnectionsPresenter.searchNewConnection(searchView.getQuery().toString());

        }


    }

    //Method which Forced menu item to show their icon using reflection
    public void setForceShowIcon(PopupMenu popupMenu) {
        // Looks up the private field named "mPopup" by reflection and calls setForceShowIcon(true)
        // on its value. Any failure is only printed, and the popup then shows without icons.
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.backButton) {
            finish();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        addNewConnectionsPresenter.searchNewConnection(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Checks the SearchView's own query rather than newText; clearing the box empties the list
        // and installs a new adapter, while other edits do not search.
        if(searchView.getQuery().length()==0){
            resetList();
        }
        return true;
    }
}

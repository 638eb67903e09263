/*
 * Runs a people search and shows the results in a list, with a per-row popup menu for connection
 * actions. A submitted query goes to the presenter, which answers through the searchUsersView
 * callbacks. The adapter calls back through ApiCallInterface to load the next page or to open a
 * row's menu. Pagination state is kept under two SecurePrefsManager keys: "searchPaginationUrl",
 * where an empty value means no further page, and "isSearchPaginationProcessing", which makes the
 * next search response append rather than replace. Clearing the query text resets the list and
 * placeholders.
 */
package go.socialchains.app.views.searchUsersScreen;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.wang.avi.AVLoadingIndicatorView;

import go.socialchains.app.R;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.searchUsers.ResultsItem;
import go.socialchains.app.modal.searchUsers.SearchUsersResponse;
import go.socialchains.app.presenter.searchUsersPresenter;
import go.socialchains.app.views.adapter.searchUsersAdapter;
import go.socialchains.app.views.dialogue.AccessDeniedDialogue;
import go.socialchains.app.views.dialogue.CommonInfoDialogue;
import go.socialchains.app.views.dialogue.NetworkFailureDialogue;
import go.socialchains.app.views.transferTokensScreen.TransferTokenScreen;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Acts as the back-button click listener, the presenter's view, the adapter's callback target and
 * the SearchView query listener, so every interaction on this screen is routed through this one
 * instance.
 */
public class searchUsersScreen extends AppCompatActivity implements View.OnClickListener, searchUsersView, searchUsersAdapter.ApiCallInterface, SearchView.OnQueryTextListener {
    private SearchView searchView;
    private RecyclerView usersRecyclerview;
    /**
     * A single list instance shared with every adapter created here. It is cleared and refilled in
     * place, and notifyDataSetChanged redraws it.
     */
    private List<ResultsItem> usersItems;
    /**
     * Stays null until resetList runs or the first non-empty result arrives. onSearchSuccess
     * chooses between refreshing and creating the adapter based on this.
     */
    private searchUsersAdapter adapter;
    private AVLoadingIndicatorView indicatorView;
    private TextView noDataHolder;
    SecurePrefsManager securePrefsManager;
    private searchUsersPresenter searchUsersPresenter;
    private TextView resultTag;
    private TextView resultCount;
    private ImageView searchIcon;
    private TextView searchDefaultText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_users);

        // The prefs manager and presenter must exist before initView registers the query listener,
        // because that listener's callbacks use both.
        securePrefsManager = SecurePrefsManager.Companion.getInstance(this);
        searchUsersPresenter = new searchUsersPresenter(this);
        initView();
    }

    private void initView() {
        usersItems = new ArrayList<>();
        usersRecyclerview = findViewById(R.id.usersRecyclerview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        usersRecyclerview.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(usersRecyclerview.getContext(),
                linearLayoutManager.getOrientation());
        usersRecyclerview.addItemDecoration(dividerItemDecoration);
        ImageView backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        resultTag = findViewById(R.id.resultTag);
        resultCount = findViewById(R.id.resultCount);
        indicatorView = findViewById(R.id.indicator);
        noDataHolder = findViewById(R.id.noDataHolder);

        searchView = findViewById(R.id.searchView);
        searchView.setSubmitButtonEnabled(true);
        // Expands the SearchView immediately so the user can type without tapping it first.
        searchView.onActionViewExpanded();
        searchView.setQueryHint(getString(R.string.searchUsersQueryHint));
        searchView.setOnQueryTextListener(this);
        searchIcon = findViewById(R.id.defaultIcon);
        Glide.with(this).load(R.drawable.search_people).into(searchIcon);
        searchDefaultText = findViewById(R.id.defaultText);
    }

    /**
     * Called when the query becomes empty. It empties the shared list and installs a fresh adapter
     * on it, so later responses take the adapter != null path in onSearchSuccess.
     */
    private void resetList(){
        usersItems.clear();
        adapter = new searchUsersAdapter(this, usersItems,this);
        usersRecyclerview.setAdapter(adapter);
        resultTag.setVisibility(View.INVISIBLE);
        resultCount.setVisibility(View.INVISIBLE);
        searchIcon.setVisibility(View.VISIBLE);
        searchDefaultText.setText("Search People to connect");
        searchDefaultText.setVisibility(View.VISIBLE);
        noDataHolder.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backButton: {
                finish();
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSearchSuccess(Response<SearchUsersResponse> response) {
        indicatorView.hide();
        if (response.body().getNext() != null) {
            securePrefsManager.saveString("searchPaginationUrl", response.body().getNext());
        } else {
            securePrefsManager.saveString("searchPaginationUrl", "");
        }

        if (adapter != null) {
            // The flag is set only by callFeedPaginationApi. It is reset before appending so that
            // a later fresh search replaces the list instead of extending it.
            if (securePrefsManager.getString("isSearchPaginationProcessing").equals("true")) {
                securePrefsManager.saveString("isSearchPaginationProcessing", "false");

                usersItems.addAll(response.body().getResults());
                adapter.notifyDataSetChanged();
                resultCount.setText(usersItems.size()+"");
            }else{

                // An empty non-paginated response clears the rows and shows the no-result message
                // instead of the result count.
                if(response.body().getResults().size() != 0){
                    usersItems.clear();
                    usersItems.addAll(response.body().getResults());
                    adapter.notifyDataSetChanged();
                    resultTag.setVisibility(View.VISIBLE);
                    resultCount.setVisibility(View.VISIBLE);
                    noDataHolder.setVisibility(View.GONE);
                    resultCount.setText(usersItems.size()+"");
                }else{
                    searchIcon.setVisibility(View.VISIBLE);
                    searchDefaultText.setVisibility(View.VISIBLE);
                    searchDefaultText.setText(getString(R.string.msgNoResult));
                    usersItems.clear();
                    adapter.notifyDataSetChanged();
                    resultTag.setVisibility(View.INVISIBLE);
                    resultCount.setVisibility(View.INVISIBLE);
                    noDataHolder.setVisibility(View.VISIBLE);
                }
            }
        }else{
            // Reached only before any adapter exists. The empty case clears the list without a
            // notify, because nothing is attached to the RecyclerView yet.
            if(response.body().getResults().size() != 0){
                usersItems.clear();
                usersItems.addAll(response.body().getResults());
                adapter = new searchUsersAdapter(this, usersItems,this);
                usersRecyclerview.setAdapter(adapter);
                resultTag.setVisibility(View.VISIBLE);
                resultCount.setVisibility(View.VISIBLE);
                noDataHolder.setVisibility(View.GONE);
                resultCount.setText(usersItems.size()+"");
            }else{
                searchIcon.setVisibility(View.VISIBLE);
                searchDefaultText.setVisibility(View.VISIBLE);
                searchDefaultText.setText(getString(R.string.msgNoResult));
                usersItems.clear();
                resultTag.setVisibility(View.INVISIBLE);
                resultCount.setVisibility(View.INVISIBLE);
                noDataHolder.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onSearchFailure(String msg) {
        indicatorView.hide();
        // Separates server errors from lost connectivity. If a connection is reachable, the
        // empty-state holder is shown; otherwise the network-failure dialogue appears.
        if (Utilities.internetConnectionAvailable(2000)) {
            noDataHolder.setVisibility(View.VISIBLE);
        } else {
            NetworkFailureDialogue.getInstance().show(this);
        }
    }

    @Override
    public void onConnectSuccess(Response<JsonElement> response) {
        Toast.makeText(this, getString(R.string.msgConnectionRequestSent), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConnectFailure(String msg) {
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
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } else {
            NetworkFailureDialogue.getInstance().show(this);
        }
    }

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
    public void openOptionMenu(View view, String recieverUserName, String recieverProfilePic, String recieverEmail, String status, int position, String connectedStatus) {

        try {
            // A snapshot of the row when the menu opens, used later by the transfer action.
            // usersItems.get throws for an out-of-range position, and the catch below absorbs it
            // so no menu is shown.
            ResultsItem resultsItem = usersItems.get(position);
            PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
            int menuType = -1;
            // A null status makes this switch throw a NullPointerException, which is also caught
            // below.
            switch (status) {
                case "1":
                    menuType = 1;
                    break;
                case "2":
                    menuType = 0;
                    break;
                case "3":
                    menuType = 2;
                    break;
                case "4":
                    menuType = 3;
                    break;

            }
            switch (menuType) {
                case 0: {
                    // Connected
                    getMenuInflater().inflate(R.menu.search_users_option_menu_for_connected_user_with_tt, popupMenu.getMenu());
                    break;
                }
                case 1: {
                    // Connect request pending
                    if (connectedStatus.equals("0")) {
                        getMenuInflater().inflate(R.menu.search_users_option_menu_for_request_sent_with_tt, popupMenu.getMenu());
                    } else if (connectedStatus.equals("1")) {
                        getMenuInflater().inflate(R.menu.search_users_option_menu_for_accept_request_with_tt, popupMenu.getMenu());
                    }
                    break;
                }
                case 2: {
                    // Resend
                    getMenuInflater().inflate(R.menu.search_users_option_menu_resend_request_with_tt, popupMenu.getMenu());
                    break;
                }
                case 3: {
                    // User Blocked
                    getMenuInflater().inflate(R.menu.search_users_option_menu_for_blocked_user, popupMenu.getMenu());
                    break;
                }
                default: {
                    // No connection
                    getMenuInflater().inflate(R.menu.search_users_option_menu_with_tt, popupMenu.getMenu());
                    break;
                }
            }

            popupMenu.setOnMenuItemClickListener(item -> {
                popupMenu.dismiss();
                // Only fully or basically verified users can run menu actions. Others get an
                // access-denied dialogue, whose text depends on whether they chose a token
                // transfer.
                if(Utilities.isUserFullyVerified(this) || Utilities.isUserBasicyVerified(this)){
                    // The list may have shrunk, for example after a new search, since the menu
                    // opened. Row-based actions stop in that case; the transfer can still run
                    // because it uses the snapshot taken when the menu opened.
                    if (item.getItemId() != R.id.transferTokens && position >= usersItems.size())
                        return true;

                    switch (item.getItemId()) {
                        case R.id.connectUser: {
                            // Optimistic update: the row is marked "1" and redrawn before the
                            // connect request is sent.
                            ResultsItem user = usersItems.get(position);
                            user.setStatus("1");
                            usersItems.set(position, user);
                            adapter.notifyDataSetChanged();

                            searchUsersPresenter.connectUserApi(user.getActor(), user.getConnected());
                            break;
                        }
                        case R.id.acceptButton: {
                            ResultsItem user = usersItems.get(position);
                            user.setStatus("2");
                            usersItems.set(position, user);
                            adapter.notifyDataSetChanged();

                            // Passes the row position so the presenter can report it back through
                            // onConnectedRequestOperationSuccess.
                            searchUsersPresenter.connectionRequestOperation(position, user.getId(), 2, user.isIsConnected(), user.getActor(), user.getConnected());
                            break;
                        }
                        case R.id.resendRequest: {
                            // The resend action leaves the status unchanged and only redraws
                            // before calling the presenter.
                            ResultsItem user = usersItems.get(position);
                            usersItems.set(position, user);
                            adapter.notifyDataSetChanged();

                            searchUsersPresenter.resendRequestApi(user);
                            break;
                        }
                        case R.id.disconnectUser: {
                            ResultsItem user = usersItems.get(position);
                            // Marks the row "0" before sending the disconnect with the row's
                            // connection id.
                            user.setStatus("0");
                            usersItems.set(position, user);
                            adapter.notifyDataSetChanged();

                            searchUsersPresenter.disconnectUserApi(user.getConnId(), user.getActor(), user.getConnected());
                            break;
                        }
                        case R.id.blockUser: {
                            ResultsItem user = usersItems.get(position);
                            user.setStatus("4");
                            usersItems.set(position, user);
                            adapter.notifyDataSetChanged();

                            searchUsersPresenter.blockUserApi(user.getActor(), user.getConnected());
                            break;
                        }
                        case R.id.transferTokens: {

                            // A transfer needs the current user fully verified and the other
                            // user's profile equal to "completed". Each failing check shows its
                            // own dialogue.
                            if(Utilities.isUserFullyVerified(this)){
                                if(resultsItem.getUserProfile().equals("completed")){
                                    Intent intent = new Intent(this, TransferTokenScreen.class);
                                    intent.putExtra("recieverUserName", recieverUserName);
                                    intent.putExtra("recieverProfilePic", recieverProfilePic);
                                    intent.putExtra("recieverEmail", recieverEmail);

                                    String receiverUid;
                                    // A row holds an actor and a connected id. If the stored own
                                    // profile id contains the actor id, the receiver is the other
                                    // side. Example: meProfileId "17", actor 17, connected 42
                                    // gives to_user "42"; with actor 42 it gives "42" directly.
                                    if(securePrefsManager.getString("meProfileId").contains(String.valueOf(resultsItem.getActor()))){
                                        Log.i("connections", "me profile check passed");
                                        receiverUid = String.valueOf(resultsItem.getConnected());
                                    } else {
                                        receiverUid = String.valueOf(resultsItem.getActor());
                                    }
                                    Log.i("connections", "receiver uid" + receiverUid);

                                    intent.putExtra("to_user", receiverUid);
                                    Log.i("request", " connected" + receiverUid);
                                    startActivity(intent);
                                }else{
                                    CommonInfoDialogue.getInstance().show(this, "SONA coins are transferable between fully verified users only. Please ask the other user to become a fully verified user.");
                                }

                            } else {
                                AccessDeniedDialogue.getInstance().showAccessDeniedDialogue(this, "Sorry! SONA coins are transferable between fully verified users only.");
                            }

                        }
                    }

                }else{
                    if(item.getItemId() == R.id.transferTokens){
                        AccessDeniedDialogue.getInstance().showAccessDeniedDialogue(this,"Sorry! SONA coins are transferable between fully verified users only.");
                    }else{
                        AccessDeniedDialogue.getInstance().showAccessDeniedDialogue(this,getString(R.string.limitedUserAccessMsg));
                    }

                }

                    // Returning true marks the click as handled for every item, including those
                    // the guard skipped.
                    return true;
                }

            );
            // Must run before show() so the icons are enabled when the popup is built.
            setForceShowIcon(popupMenu);
            popupMenu.show();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    @Override
    public void callFeedPaginationApi() {
        if (!securePrefsManager.getString("searchPaginationUrl").isEmpty()) {
            securePrefsManager.saveString("isSearchPaginationProcessing", "true");
            searchUsersPresenter.searchUsers(searchView.getQuery().toString());
        }
    }

    // Uses reflection to make the popup menu show its item icons
    public void setForceShowIcon(PopupMenu popupMenu) {
        // Looks only at fields declared on PopupMenu's own runtime class. If there is no "mPopup"
        // field, nothing changes. Reflection failures, including a missing public
        // setForceShowIcon(boolean), are printed and the popup shows without icons.
        try {
            for (Field field : popupMenu.getClass().getDeclaredFields()) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        indicatorView.show();
        noDataHolder.setVisibility(View.GONE);

        searchIcon.setVisibility(View.INVISIBLE);
        searchDefaultText.setVisibility(View.INVISIBLE);

        searchUsersPresenter.searchUsers(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing does not search. Only a fully cleared query triggers a reset of the list and
        // placeholders.
        if(searchView.getQuery().length()==0){
            resetList();
        }
        return true;
    }
}

/*
 * Fragment that shows the signed-in user's connections and lets them filter the list, disconnect
 * someone, transfer tokens or start a chat. onCreateView opens a Realm instance keyed by a
 * per-instance uuid, and initViews sets up the activity toolbar, creates the presenter and
 * requests the list. The presenter answers through onSuccess, which builds the adapter, and
 * through onSearchComplete. Both callbacks rewrite connectionsList, which the adapter displays,
 * while allConnectionList keeps the unfiltered set. Row menus raised by the adapter call
 * openOptionMenu. onDestroy disposes pending Rx work and closes the Realm instance opened for this
 * uuid.
 */
package go.socialchains.app.views.Fragments.MyConnections;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonElement;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.base.RxFunction;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.fragment.NewChatHomeFragment;
import go.socialchains.app.chat.jobs.AddAllConnectionsContactsJob;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.connections.ConnectionsItem;
import go.socialchains.app.presenter.myConnectionsPresenter;
import go.socialchains.app.views.ApplicationNavigation;
import go.socialchains.app.views.Fragments.listener.FragmentListener;
import go.socialchains.app.views.adapter.myConnectionsAdapter;
import go.socialchains.app.views.addNewConnections.addNewConnections;
import go.socialchains.app.views.dialogue.AccessDeniedDialogue;
import go.socialchains.app.views.dialogue.NetworkFailureDialogue;
import go.socialchains.app.views.transferTokensScreen.TransferTokenScreen;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.realm.Realm;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import retrofit2.Response;

public class MyConnections extends Fragment implements myConnectionsView, myConnectionsAdapter.ApiCallInterface,
        View.OnClickListener, ConnectionDisConnectListner {
    
    /**
     * connectionsList is the list object the adapter displays and is filtered in place, while
     * allConnectionList is a separate copy of every fetched connection that searches run against.
     */
    private List<ConnectionsItem> connectionsList, allConnectionList;
    private myConnectionsPresenter myConnectionsPresenter;
    private RecyclerView connectionRecyclerView;
    private myConnectionsAdapter adapter;
    private AppCompatActivity context;
    private SearchView searchView;
    private FloatingActionButton addConnectionButton;
    private FragmentListener fragmentListener;
    private TextView emptyConnections;
    private TextView title;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Key passed to RealmUtils both when opening and when closing, so the instance closed in
     * onDestroy is the one this fragment opened.
     */
    String uuid = UUID.randomUUID().toString();
    Realm realm = null;
    SecurePrefsManager securePrefsManager;
    
    public void onAttach(Context context) {
        super.onAttach(context);
        
        // The cast throws if the host activity is not an AppCompatActivity, and every later
        // toolbar lookup goes through this activity reference.
        this.context = (AppCompatActivity) context;
        
        if (context instanceof FragmentListener) {
            
            // Set only when the activity implements FragmentListener, which is why every badge
            // call below checks for null first.
            fragmentListener = (FragmentListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set here because onCreate runs before onCreateView, and both initViews and onResume read
        // notification counts from these preferences.
        securePrefsManager = SecurePrefsManager.Companion.getInstance(requireContext());

        setHasOptionsMenu(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Clones the inflater with a themed context so the views in this layout use
        // nonWhiteAccentTheme instead of the activity theme.
        inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.nonWhiteAccentTheme));

        View view = inflater.inflate(R.layout.myconnections, container, false);

        realm = RealmUtils.getInstance(uuid, getClass().getName());

        initViews(view);
        
        return view;
    }
    
    private void initViews(View view) {

        // The toolbar belongs to the activity, so this fragment shows its title and hides the
        // icons the toolbar may carry for other screens.
        context.findViewById(R.id.toolbar_with_menu_buttons).findViewById(com.hbb20.R.id.title).setVisibility(View.VISIBLE);
        title = context.findViewById(R.id.toolbar_with_menu_buttons).findViewById(com.hbb20.R.id.title);
        title.setText(getString(R.string.myConnectionTitle));
        context.findViewById(R.id.toolbar_with_menu_buttons).findViewById(R.id.saveProfileIcon).setVisibility(View.GONE);
        context.findViewById(R.id.toolbar_with_menu_buttons).findViewById(R.id.showProfileView).setVisibility(View.GONE);
        context.findViewById(R.id.toolbar_with_menu_buttons).findViewById(R.id.searchIcon).setVisibility(View.GONE);
        context.findViewById(R.id.toolbar_with_menu_buttons).findViewById(R.id.tvMessageOption).setVisibility(View.GONE);
        context.findViewById(R.id.toolbar_with_menu_buttons).findViewById(R.id.imgMessageOption).setVisibility(View.GONE);
        context.findViewById(R.id.toolbar_with_menu_buttons).findViewById(R.id.filterContactsIcon).setVisibility(View.GONE);

        // The badge is shown when the stored count is neither empty nor "0", unless the fragment
        // in candidate_fragment is the chat home. For example, "3" with another fragment there
        // shows it, and "0" hides it.
        if (!securePrefsManager.getString("Notifications_count").isEmpty() &&
                !securePrefsManager.getString("Notifications_count").equals("0")) {


            Fragment currentFragment = ((MyConnections.this).getFragmentManager()).findFragmentById(R.id.candidate_fragment);

            if(currentFragment instanceof NewChatHomeFragment){

                if (fragmentListener != null) {
                    fragmentListener.hideNotificationCountView();
                }
            }else {

                if (fragmentListener != null) {
                    fragmentListener.showNotificationCountView();
                }
            }
        } else {

            if (fragmentListener != null) {
                fragmentListener.hideNotificationCountView();
            }
        }

        context.findViewById(R.id.toolbar_with_menu_buttons).findViewById(R.id.Contact_notificationsCount).setVisibility(View.GONE);

        connectionsList = new ArrayList<>();
        allConnectionList = new ArrayList<>();
        
        addConnectionButton = view.findViewById(R.id.addConnectionButton);
        addConnectionButton.setOnClickListener(this);
        
        // The fragment is passed twice because it implements both the list callbacks and the
        // disconnect callbacks.
        myConnectionsPresenter = new myConnectionsPresenter(context, this, this);
        // The adapter does not exist yet; onSuccess creates it when the list arrives.
        myConnectionsPresenter.getConnectionsList();
        
        connectionRecyclerView = view.findViewById(R.id.myConnectionRecyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        connectionRecyclerView.setLayoutManager(layoutManager);
        connectionRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                
                // Checking current visibility means hide and show run only when the scroll
                // direction changes: scrolling down (dy > 0) hides the button and scrolling up
                // shows it.
                if (dy > 0 && addConnectionButton.getVisibility() == View.VISIBLE) {
                    addConnectionButton.hide();
                } else if (dy < 0 && addConnectionButton.getVisibility() != View.VISIBLE) {
                    addConnectionButton.show();
                }
            }
        });

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(connectionRecyclerView.getContext(),
                layoutManager.getOrientation());
        connectionRecyclerView.addItemDecoration(dividerItemDecoration);
        
        emptyConnections = view.findViewById(R.id.emptyConnections);
        
        searchView = view.findViewById(R.id.searchView);
        // Expands the search field instead of leaving it as an icon.
        searchView.setIconified(false);
        searchView.setQueryHint(getString(R.string.searchUsersQueryHint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                
                // Searches run on allConnectionList rather than the displayed list, so widening a
                // query can bring back rows that an earlier, narrower query removed.
                myConnectionsPresenter.searchConnection(s, allConnectionList);
                return true;
            }
            
            @Override
            public boolean onQueryTextChange(String s) {

                // A non-empty query filters the list again, and clearing the query restores the
                // full list without calling the presenter.
                if(searchView.getQuery().length()>0){

                    myConnectionsPresenter.searchConnection(s, allConnectionList);
                }
                else{

                    resetList();
                }
                return true;
            }
        });
        
        // Removes focus so the field does not start out focused after setIconified(false).
        searchView.clearFocus();
    }
    
    @Override
    public void onSuccess(Response<List<ConnectionsItem>> response) {
        
        // The body list itself becomes connectionsList and is handed to the adapter, while
        // allConnectionList gets a copy of its items, so clearing connectionsList during a search
        // leaves the full set intact.
        connectionsList = response.body();
        allConnectionList.addAll(response.body());
        
        if (connectionsList.size() == 0) {
            
            emptyConnections.setVisibility(View.VISIBLE);
            connectionRecyclerView.setVisibility(View.GONE);
        } else {
            
            emptyConnections.setVisibility(View.GONE);
            connectionRecyclerView.setVisibility(View.VISIBLE);
        }
        
        adapter = new myConnectionsAdapter(context, connectionsList, this);
        connectionRecyclerView.setAdapter(adapter);

        // Queues the background contacts job only once a body has been received.
        if (response != null && response.body() != null) {

            SocialChainApp.getRosterJobManager().addJobInBackground(new AddAllConnectionsContactsJob());
        }
    }
    
    @Override
    public void onFailure(String msg) {}

    @Override
    public void onSearchComplete(List<ConnectionsItem> response) {

        // Edits the adapter's list object in place; giving connectionsList a new reference would
        // leave the adapter showing the old rows.
        connectionsList.clear();
        connectionsList.addAll(response);

        // Null when a search finishes before the first list has arrived.
        if (adapter != null) {

            adapter.notifyDataSetChanged();
        }

        if (connectionsList.size() == 0) {

            emptyConnections.setVisibility(View.VISIBLE);
            connectionRecyclerView.setVisibility(View.GONE);
        } else {

            emptyConnections.setVisibility(View.GONE);
            connectionRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refills the displayed list from the full copy, again in place so the adapter sees the
     * change.
     */
    private void resetList() {

        connectionsList.clear();
        connectionsList.addAll(allConnectionList);

        if (adapter != null) {

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void openOptionMenu(View view, int actor, String jid, String recieverUserName,
                               String recieverProfilePic, String recieverEmail, int postion) {
        
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        context.getMenuInflater().inflate(R.menu.connection_option_menu, popup.getMenu());
        
        popup.setOnMenuItemClickListener(item -> {

            // Every choice first dismisses the popup, and users without full access get the
            // access-denied dialogue instead of any action.
            popup.dismiss();

            if (Utilities.isUserHasFullAcess(requireContext())) {

                int itemId = item.getItemId();
                if (itemId == R.id.disconnect) {
                    // Disconnect Connection
                    disconnectConnection(postion);
                } else if (itemId == R.id.transferTokens) {
                    //TransferTokens
                    Intent intent = new Intent(getActivity(), TransferTokenScreen.class);
                    intent.putExtra("recieverUserName", recieverUserName);
                    intent.putExtra("recieverProfilePic", recieverProfilePic);
                    intent.putExtra("recieverEmail", recieverEmail);
                    startActivity(intent);
                } else if (itemId == R.id.sendMessages) {
                    // send message to this user
                    if (ConversationApi.getConversation(realm, jid) != null) {

                        //Already connected user start conversation
                        openConversation(jid);
                    } else {

                        insertConversation(jid, recieverUserName.isEmpty() ?
                                jid : recieverUserName, recieverProfilePic != null ?
                                recieverProfilePic.trim() : "");
                    }
                }
            } else {

                AccessDeniedDialogue.getInstance().showAccessDeniedDialogue(getContext(), context.getString(R.string.limitedUserAccessMsg));
            }

            // Returning true marks the click as handled.
            return true;
        });
        // Must run before show() so the menu icons are forced visible when it opens.
        setForceShowIcon(popup);

        popup.show();
    }
    
    /**
     * position indexes connectionsList. The same item is then removed from allConnectionList, so
     * the right entry goes whether or not a search filter is applied.
     * The row is removed as soon as the request is issued, without waiting for the result, and a
     * failed disconnect does not restore it. Any exception, such as an out-of-range position, is
     * only logged.
     */
    private void disconnectConnection(int position) {
        
        try {
            
            ConnectionsItem connectionsItem = connectionsList.get(position);
            
            myConnectionsPresenter.disconnectUserApi(connectionsItem.getId(), connectionsItem.getActor(), connectionsItem.getConnected());
            
            connectionsList.remove(position);
            // Removes by object, which is List.remove(Object) matching with equals, because the
            // index in the filtered list can differ from the item's index in the full list.
            allConnectionList.remove(connectionsItem);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            
            e.printStackTrace();
        }
    }
    
    public void setForceShowIcon(PopupMenu popupMenu) {
        try {
            // Looks for a field named "mPopup" among the fields declared on the runtime class,
            // reads that helper object and calls its public setForceShowIcon(true). If no such
            // field exists, the loop simply ends, and any reflection failure is only logged, so
            // the popup opens without forced icons.
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    // Class.forName on the helper's own class name resolves the same class that
                    // getClass() returns.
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
    public void onClick(View v) {
        
        // Only the add-connection button registers this listener, so any click opens the
        // add-connection screen.
        Intent intent = new Intent(context, addNewConnections.class);
        startActivity(intent);
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // Repeats the badge rule from initViews and also writes the count text, so the badge is
        // refreshed whenever the fragment returns to the foreground.
        if (!securePrefsManager.getString("Notifications_count").isEmpty() &&
                !securePrefsManager.getString("Notifications_count").equals("0")) {

            Fragment currentFragment = ((MyConnections.this).getFragmentManager()).findFragmentById(R.id.candidate_fragment);

            if(currentFragment instanceof NewChatHomeFragment){

                if (fragmentListener != null) {
                    fragmentListener.hideNotificationCountView();
                }
            }else {

                if (fragmentListener != null) {
                    fragmentListener.showNotificationCountView();
                }
            }

            if (fragmentListener != null) {
                fragmentListener.setNotificationCount(securePrefsManager.getString("Notifications_count"));
            }
        } else {

            if (fragmentListener != null) {
                fragmentListener.hideNotificationCountView();
            }
        }

        title.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    public void onDestroy() {

        // Disposes pending conversation inserts before the Realm instance they were given is
        // closed, so their callbacks do not run against a closed instance or a destroyed fragment.
        compositeDisposable.clear();

        // Closes with the same uuid and class name that were used to open the instance in
        // onCreateView.
        RealmUtils.closeInstance(realm, uuid, getClass().getName());

        super.onDestroy();
    }

    private void openConversation(String jid) {

        ApplicationNavigation.getInstance().openConverstions(context, jid);
    }

    private void insertConversation(String jid, String name, String avatar) {
        
        // The subscription is added to compositeDisposable so onDestroy can cancel it.
        compositeDisposable.add(RxFunction.addConversation(realm, jid, name,
                avatar, 1).subscribeWith(new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean isExists) {
                
                openConversation(jid);
            }

            @Override
            public void onError(Throwable e) {
                
                Toast.makeText(context,
                        "Please try again..!"
                        , Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                
                ChatUtils.printLog("FileCreateDeleteLog", "");
            }
        }));
    }
    
    @Override
    public void onDisconnectSuccess(Response<JsonElement> response) {

        // The row was already removed when the request was sent, so success only confirms it with
        // a toast.
        Toast.makeText(context, getString(R.string.msgUserDisconnected), Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public void onDisconnectFailure(String msg) {

        // When the connectivity check passes, the server's message is shown; otherwise the
        // network-failure dialogue appears.
        if (Utilities.internetConnectionAvailable(2000)) {

            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {

            NetworkFailureDialogue.getInstance().show(context);
        }
    }
}

/*
 * Shows a searchable, selectable list of conversations from GroupMemberApi.getNonMemberListNormal
 * for the chat or circle id passed in the activity intent, and returns or applies the chosen
 * members. onCreate opens a per-instance Realm. onCreateView reads the intent, binds the views and
 * loads the count and the list once contacts permission is granted. Each search edit, and each
 * sync that finishes, rebuilds the adapter from a fresh query. Selection lives in the shared
 * Utilities member lists. The add button then acts according to creationType: it returns jids,
 * inserts broadcast members through Rx, or just finishes.
 */
package go.socialchains.app.chat.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.activity.ConversationActivity;
import go.socialchains.app.chat.base.RxFunction;
import go.socialchains.app.chat.chatarea.adapters.TotalMemberAdapter;
import go.socialchains.app.chat.db.apis.GroupMemberApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.jobs.FetchContactsJob;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.chat.utilschat.RequestTypeCode;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.manager.SecurePrefsManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Besides handling view clicks, it receives two adapter callbacks: one opens a tapped conversation
 * and one reports the select-all state.
 */
public class AapoonContactConnectionFragment extends Fragment implements View.OnClickListener, TotalMemberAdapter.OnMemberClick, TotalMemberAdapter.OnAllSelection {

    private RecyclerView rvContactList;
    private LinearLayout llSearchEmptyView, llEmptyView, llAllSelection;
    private EditText etSearch;
    private ProgressBar pbBar;
    private Button btnAddMember;
    /**
     * Replaced by the ARGS_INTENT extra when present. setData and funClickOfAddMember switch on
     * it, with cases "NEW_MESSAGE", "BROADCAST", "FROM_ADD_GROUP_MEMBER" and
     * "FROM_ADD_BROADCAST_MEMBER".
     */
    private String creationType= "GROUP";
    /**
     * From the ARGS_JID extra, or empty when absent; passed to both the count query and the list
     * query.
     */
    private String jidOrServerCircleId="";
    private FloatingActionButton fbSync;
    /**
     * Replaced by each getNonMemberList call and handed straight to a new adapter.
     */
    private RealmResults<RealmConversation> conversationList;
    /**
     * Read by selectAll and deSelectAll, and its size is compared with totalNonMember in the
     * scroll listener.
     */
    private List<RealmConversation> conversationArrayList = new ArrayList<>();
    private TotalMemberAdapter totalMemberAdp;
    private SwipeRefreshLayout srlRefresh;
    /**
     * A new Timer is created for each sync start; it is cancelled once either sync flag reads
     * false, or in onDestroy.
     */
    private Timer timer;
    /**
     * Size of the list emitted by getTotalNonMemberCountRX, or 0 when that list is null.
     */
    private int totalNonMember = 0;
    /**
     * Passed as the last argument of the list query; the scroll listener switches it to true.
     */
    private boolean memberVisible = false;
    /**
     * Holds the subscription of the most recent Rx call, because each call assigns a new
     * container; onDestroy disposes it.
     */
    private CompositeDisposable compositeDisposable;
    private ImageView imgClearEdit, imgSelectAll;
    /**
     * Toggled by a tap on the select-all row and overwritten by the adapter's onSelectionAll
     * callback.
     */
    private boolean isSelectAll = false;

    public static AapoonContactConnectionFragment newInstance() {
        return new AapoonContactConnectionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Cloning the inflater with a ContextThemeWrapper applies nonWhiteAccentTheme to this
        // layout only, without changing the activity's theme.
        LayoutInflater localInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.nonWhiteAccentTheme));
        View mainView = localInflater.inflate(R.layout.aapoon_contact_conn_fragment, container, false);
        // Assigned before any click, refresh or timer can call the sync code that reads it.
        securePrefsManager = SecurePrefsManager.Companion.getInstance(getActivity());
        // The dialog only informs the user; view setup continues, and setData then shows the empty
        // view instead of the list.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            contactPermissionDialog();
        }
        // getIntentData must run before setData, which switches on creationType, and initView must
        // run before the listeners and setData touch the views.
        getIntentData();
        initView(mainView);
        setClickLisnter();
        setData();
        return mainView;
    }

    /**
     * This function is written for detect recyclerView scroll reach to last position
     */
    boolean isLastVisible()
    {
        // Compares the last fully visible position plus one with the item count. With 20 items and
        // position 19 visible, 19 + 1 == 20 gives true. With no rows the position is NO_POSITION
        // (-1), so -1 + 1 == 0 also gives true.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) rvContactList.getLayoutManager();
        int pos = layoutManager.findLastCompletelyVisibleItemPosition();
        int numItems = rvContactList.getAdapter().getItemCount();
        if ((pos + 1) == numItems) {
            return true;
        }
        return false;
    }


    private void setData() {
        // NEW_MESSAGE hides both the add button and the select-all row. BROADCAST keeps them but
        // relabels the button with txtNext. Any other type leaves the layout as inflated.
        switch (creationType){
            case "NEW_MESSAGE":
                btnAddMember.setVisibility(View.GONE);
                llAllSelection.setVisibility(View.GONE);
                break;
            case "BROADCAST":
                btnAddMember.setText(getActivity().getResources().getString(R.string.txtNext));
                break;
                default:
                    break;
        }
        // Without permission no text watcher is attached, so search has no effect; the refresh
        // listener below is still set.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            llEmptyView.setVisibility(View.VISIBLE);
            pbBar.setVisibility(View.GONE);
        } else {
            // The count is requested before the first list load; both use the Realm opened in
            // onCreate.
            getTotalNonMember();
            getNonMemberList(etSearch.getText().toString().trim());

            /**
             * Filters the contact list as the search text changes
             */
            etSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Logs an empty message; the before and on-change hooks do nothing else.
                    ChatUtils.printLog("FileCreateDeleteLog","");
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    ChatUtils.printLog("FileCreateDeleteLog","");
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Reads the trimmed field text rather than s, so input of only spaces counts
                    // as empty: it hides the clear icon and reloads the unfiltered list.
                    final String searchString = etSearch.getText().toString().trim();
                    if(searchString.isEmpty()){
                        imgClearEdit.setVisibility(View.GONE);
                    }else {
                        imgClearEdit.setVisibility(View.VISIBLE);
                    }
                    // Every edit runs a new query and replaces the adapter.
                    getNonMemberList(searchString);
                }
            });
        }
        // Pull-to-refresh starts a sync only when the search box is empty. The spinner stops at
        // once, because the reload comes later from the timer.
        srlRefresh.setOnRefreshListener(() -> {
            if(etSearch.getText().toString().trim().isEmpty()) {
                fbSync.performClick();
            }
            srlRefresh.setRefreshing(false);
        });
    }

    /**
     * All four views are routed through the single onClick switch.
     */
    private void setClickLisnter() {
        fbSync.setOnClickListener(this);
        btnAddMember.setOnClickListener(this);
        imgClearEdit.setOnClickListener(this);
        llAllSelection.setOnClickListener(this);
    }

    /**
     * The dialog cannot be cancelled by tapping outside it. Open settings launches this package's
     * app-details screen, and Cancel has no listener, so it only dismisses.
     */
    private void contactPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.alert_title_note));
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.alert_mesg_for_contact_deny));
        builder.setPositiveButton(getActivity().getResources().getString(R.string.txt_open_setting), (dialogInterface, which) -> {
            dialogInterface.dismiss();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
            startActivity(intent);
        });
        builder.setNegativeButton(getActivity().getResources().getString(R.string.txt_cancel),null);
        AlertDialog dialog = builder.create();
        dialog.show();
        // Dialog buttons exist only after show(), so they are recoloured afterwards.
        Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setTextColor(ContextCompat.getColor(getActivity(),R.color.black));
        Button pbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setTextColor(ContextCompat.getColor(getActivity(),R.color.black));
    }

    private void initView(View mainView) {
        rvContactList = mainView.findViewById(R.id.rvContactList);
        llSearchEmptyView = mainView.findViewById(R.id.llSearchEmptyView);
        etSearch = mainView.findViewById(R.id.etSearch);
        pbBar = mainView.findViewById(R.id.pbBar);
        llEmptyView = mainView.findViewById(R.id.llEmptyView);
        fbSync = mainView.findViewById(R.id.fbSync);
        btnAddMember = mainView.findViewById(R.id.btnAddMember);
        srlRefresh = mainView.findViewById(R.id.srlRefresh);
        imgClearEdit = mainView.findViewById(R.id.imgClearEdit);
        llAllSelection = mainView.findViewById(R.id.llAllSelection);
        imgSelectAll = mainView.findViewById(R.id.imgSelectAll);
        // isLastVisible casts this manager to LinearLayoutManager, so another manager type would
        // fail there.
        rvContactList.setLayoutManager(new LinearLayoutManager(getActivity()));
        srlRefresh.setColorSchemeColors(ContextCompat.getColor(SocialChainApp.getInstance(), R.color.newThemeColor));
    }

    private void getIntentData() {
        // Any exception leaves the defaults "GROUP" and "". ARGS_JID is read only when ARGS_INTENT
        // is also present.
        try {
            if (getActivity().getIntent().hasExtra("ARGS_INTENT")) {
                creationType = getActivity().getIntent().getStringExtra("ARGS_INTENT");
                jidOrServerCircleId = getActivity().getIntent().hasExtra("ARGS_JID")
                        ? getActivity().getIntent().getStringExtra("ARGS_JID") : "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the search-empty view from isEmpty and hides the progress bar. getNonMemberList then
     * overrides that view for the empty-search case.
     */
    private void updateAdapterData(boolean isEmpty) {
        if (isEmpty) {
            llSearchEmptyView.setVisibility(View.VISIBLE);
        } else {
            llSearchEmptyView.setVisibility(View.GONE);
        }
        pbBar.setVisibility(View.GONE);

    }

    private void startFetchContact() {
        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msg_sync_started), Toast.LENGTH_SHORT).show();
        // Both stores are set to true. funClickOfSync treats a sync as running only while both are
        // true, and the timer treats it as finished once either is false.
        securePrefsManager.saveBoolean("IS_MANUAL_SYNC_ON", true);
        PreferenceManager.setBoolean("IS_MANUAL_SYNC_ON", true);
        startTimer();
        // This class only sets the flags; the polling timer reloads the list when it sees either
        // flag false.
        SocialChainApp.getRosterJobManager().addJobInBackground(new FetchContactsJob(true));
    }

    private void startTimer() {
        timer = new Timer();
        // new Handler() binds to the calling thread's Looper, which is the UI thread here, so the
        // reload posted from the Timer's background thread touches views on the UI thread.
        final Handler updateHandler = new Handler();

        // Checks first after 1000 ms and then every 1000 ms until cancelled.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!securePrefsManager.getBoolean("IS_MANUAL_SYNC_ON")
                        || !PreferenceManager.getBoolean("IS_MANUAL_SYNC_ON")) {
                    updateHandler.post(() -> {
                        // Cancels the timer, then reloads the count and the list using the current
                        // search text.
                        timer.cancel();
                        getTotalNonMember();
                        getNonMemberList(etSearch.getText().toString().trim());
                    });
                }
            }
        }, 1000, 1000);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id to the four handlers registered in setClickLisnter.
        switch (v.getId()) {
            case R.id.fbSync:
                funClickOfSync();
                break;
            case R.id.btnAddMember:
                funClickOfAddMember();
                break;
            case R.id.imgClearEdit:
                // Clearing the text fires afterTextChanged, which hides this icon and reloads the
                // unfiltered list.
                etSearch.setText("");
                break;
            case R.id.llAllSelection:
                funSelectionAll();
                break;
        }
    }

    private void funSelectionAll() {
        // Selecting all shows the add button and deselecting hides it; the flag and the icon flip
        // together.
        if(isSelectAll){
            isSelectAll = false;
            deSelectAll();
            imgSelectAll.setImageResource(R.drawable.ic_new_unchecked);
            btnAddMember.setVisibility(View.GONE);
        }else {
            isSelectAll = true;
            selectAll();
            imgSelectAll.setImageResource(R.drawable.ic_red_checked);
            btnAddMember.setVisibility(View.VISIBLE);
        }
    }

    private void selectAll(){
            // Runs on a minimum-priority worker thread and writes to the shared Utilities
            // selection lists. The contains check on the normalised jid keeps already selected
            // entries from being added twice, and the adapter is then refreshed on the UI thread.
            Thread thread = new Thread(() -> {
                for(RealmConversation realmConversation : conversationArrayList){
                    if(!Utilities.getSelectedMemberJidArray().contains(AppUtils.getValidJid(realmConversation.getJid()))){
                        Utilities.addSelectedMemberArray(realmConversation);
                        Utilities.addSelectedMemberJidArray(AppUtils.getValidJid(realmConversation.getJid()));
                    }
                }
                getActivity().runOnUiThread(() -> totalMemberAdp.notifyDataSetChanged());
            });
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
    }

    private void deSelectAll(){
        Thread thread = new Thread(() -> {
            for(RealmConversation realmConversation : conversationArrayList){
                // Removes an entry only when its normalised jid is currently selected, so entries
                // that are not selected are left alone.
                if(Utilities.getSelectedMemberJidArray().contains(AppUtils.getValidJid(realmConversation.getJid()))){
                    Utilities.removeSelectedMemberArray(realmConversation);
                    Utilities.removeSelectedMemberJidArray(AppUtils.getValidJid(realmConversation.getJid()));
                }
            }
            getActivity().runOnUiThread(() -> totalMemberAdp.notifyDataSetChanged());
        });
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    private void funClickOfAddMember() {
        String addedSuccessMessage;
        // An empty selection shows the minimum-member toast. Otherwise the action depends on
        // creationType, and for any other type nothing happens.
        if (!Utilities.getSelectedMemberArray().isEmpty()) {
            switch (creationType) {
                case "FROM_ADD_GROUP_MEMBER":
                    Bundle mBundle = new Bundle();
                    // The jid set is copied into an ArrayList so it can travel as a Serializable
                    // extra with RESULT_OK.
                    mBundle.putSerializable("ARGS_SELECTED_CONTACT_JIDS", new ArrayList<>(Utilities.getSelectedMemberJidArray()));
                    Intent intent = new Intent();
                    intent.putExtras(mBundle);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                    break;
                case "FROM_ADD_BROADCAST_MEMBER":
                    // A size of 1 or less gives "Member Added Successfully", and 3 gives "Members
                    // ...". The toast appears before the Rx insert completes.
                    addedSuccessMessage = Utilities.getSelectedMemberArray().size() <= 1 ? "Member Added Successfully" : "Members Added Successfully";
                    Toast.makeText(getActivity(), addedSuccessMessage, Toast.LENGTH_SHORT).show();
                    addBroadcastMemberRx();
                    break;
                case "BROADCAST":
                    addedSuccessMessage = Utilities.getSelectedMemberArray().size() <= 1 ? "Member Added Successfully" : "Members Added Successfully";
                    Toast.makeText(getActivity(), addedSuccessMessage, Toast.LENGTH_SHORT).show();
                    Intent intentBroadcast = new Intent();
                    // Returns RESULT_OK with no extras; the selection stays in the Utilities
                    // lists.
                    getActivity().setResult(Activity.RESULT_OK, intentBroadcast);
                    getActivity().finish();
                    break;
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.alert_minimnum_select_member), Toast.LENGTH_SHORT).show();
        }
    }

    private void funClickOfSync() {
        // When both flags are already true the sync is treated as running and only a toast is
        // shown.
        if (securePrefsManager.getBoolean("IS_MANUAL_SYNC_ON")
                && PreferenceManager.getBoolean("IS_MANUAL_SYNC_ON")) {
            Toast.makeText(getActivity(), getActivity().getResources()
                    .getString(R.string.msg_contact_is_in_sync), Toast.LENGTH_SHORT).show();
        } else {
            fetchContacts();
        }
    }

    private void fetchContacts() {
        // Below Android M, permissions are granted at install, so the job starts without a runtime
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                startFetchContact();
            } else {
                contactPermissionDialog();
            }
        } else {
            startFetchContact();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Reacts only to the CONTACT_PERMISSION request code; a grant starts the sync directly.
        if (requestCode == RequestTypeCode.CONTACT_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startFetchContact();
            } else {
                ChatUtils.checkPermissionDeny(getActivity(), permissions, grantResults);
            }
        }
    }

    @Override
    public void onMemberConvClick(RealmConversation realmConversation) {
        // Opens ConversationActivity for the tapped row's jid.
        Intent intent = new Intent(getActivity(), ConversationActivity.class);
        intent.putExtra("ARGS_JID", realmConversation.getJid());
        startActivity(intent);
    }
    /**
     * Opened in onCreate or onResume under uuid and the class name, and closed in onDestroy with
     * the same pair. The queries skip their work while it is unavailable.
     */
    Realm realm = null;
    /**
     * This is used for add broadcast member
     */
    private void addBroadcastMemberRx() {
        // Only null is checked here, unlike the other queries, which also test isClosed.
        if (realm != null) {
            compositeDisposable = new CompositeDisposable();
            // Takes ARGS_JID straight from the intent rather than from jidOrServerCircleId.
            compositeDisposable.add(RxFunction.addMemberintoBroadcast(realm, getActivity().getIntent().getStringExtra("ARGS_JID"))
                    .subscribeWith(new DisposableObserver<Boolean>() {
                        @Override
                        public void onNext(Boolean isAdd) {
                            // Finishes on the first emitted value, whether it is true or false.
                            getActivity().finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors are only logged, and the activity stays open.
                            ChatUtils.printLog("FileCreateDeleteLog","");
                        }

                        @Override
                        public void onComplete() {
                            ChatUtils.printLog("FileCreateDeleteLog","");
                        }
                    }));

        }
    }

    private void getTotalNonMember() {
        try {
            if (realm != null && !realm.isClosed()) {
                compositeDisposable = new CompositeDisposable();
                // The count comes from the size of the emitted list, not from a separate number.
                compositeDisposable.add(RxFunction.getTotalNonMemberCountRX(realm, jidOrServerCircleId)
                        .subscribeWith(new DisposableObserver<List<RealmConversation>>() {
                            @Override
                            public void onNext(List<RealmConversation> conversationList) {
                                totalNonMember = conversationList != null ? conversationList.size() : 0;
                            }

                            @Override
                            public void onError(Throwable e) {
                                ChatUtils.printLog("FileCreateDeleteLog","");
                            }

                            @Override
                            public void onComplete() {
                                ChatUtils.printLog("FileCreateDeleteLog","");
                            }
                        }));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     *
     * @param searchString It is search string which searched near member list
     */
    private void getNonMemberList(final String searchString) {

        // Does nothing while the Realm is null or closed, so the views keep their previous state.
        if (realm != null && !realm.isClosed()) {
            pbBar.setVisibility(View.VISIBLE);
            conversationList = GroupMemberApi.getNonMemberListNormal(realm, jidOrServerCircleId, searchString, memberVisible);
            // A new adapter is built on each call and given btnAddMember, so the adapter can
            // change the button itself; setAdapter also resets the scroll position.
            totalMemberAdp = new TotalMemberAdapter(getActivity(), conversationList, this,
                    "FROM_CONNECTION_CONTACT", creationType, btnAddMember);
            rvContactList.setAdapter(totalMemberAdp);
            totalMemberAdp.setAllSectionListener(this);

            /*
            For search list
             */
            if (searchString.isEmpty()) {
                // With an empty query and no rows, the general empty view is shown instead of the
                // search-empty one. With a non-empty query and no rows, only the search-empty view
                // appears.
                updateAdapterData(conversationList.isEmpty());
                if (conversationList.isEmpty()) {
                    rvContactList.setVisibility(View.GONE);
                    llSearchEmptyView.setVisibility(View.GONE);
                    llEmptyView.setVisibility(View.VISIBLE);
                } else {
                    rvContactList.setVisibility(View.VISIBLE);
                    llSearchEmptyView.setVisibility(View.GONE);
                    llEmptyView.setVisibility(View.GONE);
                }
            } else {
                llEmptyView.setVisibility(View.GONE);
                if (conversationList.isEmpty()) {
                    rvContactList.setVisibility(View.GONE);
                    llSearchEmptyView.setVisibility(View.VISIBLE);
                } else {
                    rvContactList.setVisibility(View.VISIBLE);
                    llSearchEmptyView.setVisibility(View.GONE);
                }
            }
            pbBar.setVisibility(View.GONE);
        }
    }

    SecurePrefsManager securePrefsManager;
    /**
     * Generated once per fragment instance, so that opening and closing in RealmUtils refer to the
     * same registration.
     */
    String uuid = UUID.randomUUID().toString();
    @Override
    public void onResume() {
        super.onResume();
        // Reopens the Realm when returning after it was closed; onCreate has already opened it
        // before onCreateView runs its queries.
        if (realm == null || realm.isClosed()) {
            realm  = RealmUtils.getInstance(uuid, getClass().getName());
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (realm == null || realm.isClosed()) {
            realm  = RealmUtils.getInstance(uuid, getClass().getName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops polling first, then disposes the latest subscription, and closes the Realm last.
        if (timer != null) {
            timer.cancel();
        }
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        if (realm != null) {
            RealmUtils.closeInstance(realm, uuid, getClass().getName());
        }
    }

    /**
     * When the list is scrolled to its end with an empty search and the tracked size differs from
     * totalNonMember, it sets memberVisible and reloads the unfiltered list.
     */
    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if(isLastVisible()
                    && etSearch.getText().toString().trim().isEmpty()
                    && (conversationArrayList.size()!=totalNonMember)){
                    memberVisible =true;
                    getNonMemberList("");
            }
        }
    };

    @Override
    public void onSelectionAll(boolean isSelectionAll) {
        // Mirrors the adapter's all-selected state into the flag and the icon; unlike
        // funSelectionAll, it leaves the add button's visibility to the adapter.
        if (isSelectionAll) {
            isSelectAll = true;
            imgSelectAll.setImageResource(R.drawable.ic_red_checked);
        } else {
            isSelectAll = false;
            imgSelectAll.setImageResource(R.drawable.ic_new_unchecked);
        }
    }
}

/*
 * Shows locally stored contacts who can be invited, lets the user search, pull to re-sync them,
 * select up to 40 and send one SMS invite that carries a referral link. The list is queried from a
 * Realm instance that onCreate opens, onResume reopens if closed and onDestroy closes, so every
 * query runs between those calls. Paging works by comparing the loaded list size with a separately
 * counted total: scrolling to the end with an empty search, or tapping select-all early, sets
 * inviteVisible and requeries. The selected numbers, names and contact ids sit in three parallel
 * lists that the adapter also receives, and they are cleared after each send.
 */
package go.socialchains.app.chat.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.base.RxFunction;
import go.socialchains.app.chat.base.ServerApi;
import go.socialchains.app.chat.chatarea.adapters.InvitePeopleAdapter;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.jobs.FetchContactsJob;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.inviteFriends.GetInviteFriendsLinkResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Implements the adapter's member-click callback, and handles clicks for the select-all box, the
 * invite button and the clear-search icon through one onClick switch.
 */
public class InviteContactFragment extends Fragment implements InvitePeopleAdapter.OnMemberClick, View.OnClickListener {
    SecurePrefsManager securePrefsManager;
    private InvitePeopleAdapter invitePeopleAdapter;
    private List<RealmConversation> inviteMemberArray = new ArrayList<>();
    /**
     * Kept parallel with the next two lists: index i of each holds the number, name and contact id
     * of the same contact, as funAddSelectedContactInArray fills them. The field is final, so the
     * adapter, which gets these same list objects in its constructor, never holds a list that was
     * swapped out.
     */
    private final List<String> selectedInviteArray = new ArrayList<>();
    private final List<String> selectedInviteArrayName = new ArrayList<>();
    private final List<String> selectedInviteContactId = new ArrayList<>();

    private RecyclerView rvList;
    private ProgressBar pbBar;
    private TextView emptyData;
    private LinearLayout llEmptyView, llSearchEmptyView;
    private EditText etSearch;
    private ImageView imgClearEdit;
    private SwipeRefreshLayout srlRefresh;


    private Button btnInvite;
    private CheckBox cbAllSelect;
    /**
     * Set when select-all had to load more rows first; getAllInviteUsers clears it and repeats the
     * select-all once the empty-search reload finishes.
     */
    private boolean fromSelectAll = false;
    /**
     * Passed to every list query; load-more sets it to true and nothing here resets it, so all
     * later queries, searches included, keep it.
     */
    private boolean inviteVisible = false;
    /**
     * Count from getTotalInviteMember. While the loaded list size differs from it, scrolling to
     * the end loads more rows and select-all defers the selection.
     */
    private int totalInviteMember = 0;
    /**
     * Per-instance key passed, together with the class name, to both RealmUtils.getInstance and
     * RealmUtils.closeInstance, so the close matches the instance this fragment opened.
     */
    String uuid = UUID.randomUUID().toString();
    Realm realm = null;
    private CompositeDisposable compositeDisposable;
    private Timer timer;

    public static InviteContactFragment newInstance() {
        return new InviteContactFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.invite_contact_fragment, container, false);
        // Assigned before the listeners below are attached, because the refresh listener,
        // startFetchContact and sendMessage all read or write through it.
        securePrefsManager = SecurePrefsManager.Companion.getInstance(requireContext());
        // Order matters: initView binds the views that setOnClickLisnter and setData use, and
        // setData passes cbAllSelect and btnInvite into the adapter, so they must already be
        // found.
        initView(view);
        setOnClickLisnter();
        setData();
        return view;
    }

    /**
     * Shown when a refresh is requested without contact permission. The positive button opens this
     * app's system details screen, where the permission can be granted; the negative button only
     * closes the dialog. It is not cancelable, so a tap outside does not close it.
     */
    private void contactPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.alert_title_note));
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.alert_mesg_for_contact_deny));
        builder.setPositiveButton(getActivity().getResources().getString(R.string.txt_open_setting), (dialog, which) -> {
            dialog.dismiss();
            Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
            startActivity(i);
        });
        builder.setNegativeButton(getActivity().getResources().getString(R.string.txt_cancel), null);

        AlertDialog alert11 = builder.create();
        alert11.show();

        // The buttons are recolored only after show(), because AlertDialog creates them when it is
        // shown and getButton returns null before that.
        alert11.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        alert11.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(ContextCompat.getColor(getActivity(), R.color.black));

    }

    private void setOnClickLisnter() {
        cbAllSelect.setOnClickListener(this);
        btnInvite.setOnClickListener(this);
        imgClearEdit.setOnClickListener(this);

        // Re-sync runs only with an empty search box, and not while IS_MANUAL_SYNC_ON is true. The
        // spinner is stopped at once either way, since sync progress is followed by the timer and
        // a toast, not by this indicator.
        srlRefresh.setOnRefreshListener(() -> {
            if (etSearch.getText().toString().trim().isEmpty()) {
                if (!securePrefsManager.getBoolean("IS_MANUAL_SYNC_ON"))
                    fetchContacts();
                else
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msg_contact_is_in_sync), Toast.LENGTH_SHORT).show();
            }
            srlRefresh.setRefreshing(false);
        });
    }

    private void fetchContacts() {
        // From API 23 on, contact access is a runtime permission and must be checked; on older
        // releases it is granted at install, so sync starts directly.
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

    private void startFetchContact() {
        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msg_sync_started), Toast.LENGTH_SHORT).show();
        // The flag is set before the job is queued and before the timer starts, so polls read true
        // until it is cleared; nothing in this class clears it.
        securePrefsManager.saveBoolean("IS_MANUAL_SYNC_ON", true);
        startTimer();
        SocialChainApp.getRosterJobManager().addJobInBackground(new FetchContactsJob(false));
    }

    // Polls every second until the background contact sync clears the flag, then reloads the list
    private void startTimer() {
        // A new Timer is made on each sync; the field keeps only the latest one, and that is the
        // one onDestroy cancels.
        timer = new Timer();
        // Created on the calling main thread (the refresh listener), so the reload posted below
        // runs on the UI thread, not on the Timer's background thread.
        final Handler updateHandler = new Handler();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!securePrefsManager.getBoolean("IS_MANUAL_SYNC_ON")) {
                    updateHandler.post(() -> {
                        timer.cancel();
                        getTotalInviteMember();
                        // Reloads with the search text current at that moment, so a search typed
                        // during the sync stays applied.
                        getAllInviteUsers(etSearch.getText().toString().trim());
                    });
                }
            }
        }, 1000, 1000);

    }

    private void setData() {
        // The adapter receives the Realm, the list, the three selection lists, the select-all box
        // and the invite button; realm is already open here because onCreate runs before
        // onCreateView.
        invitePeopleAdapter = new InvitePeopleAdapter(getActivity(), realm, inviteMemberArray, this, selectedInviteArray, selectedInviteArrayName, selectedInviteContactId, cbAllSelect, btnInvite);
        rvList.setAdapter(invitePeopleAdapter);
        rvList.addOnScrollListener(onScrollListener);
        // Without contact permission, no search listener is attached and no query runs; only the
        // empty view is shown, and a pull to refresh then leads to the permission dialog.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            getTotalInviteMember();
            getAllInviteUsers(etSearch.getText().toString().trim());
            etSearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                    ChatUtils.printLog("FileCreateDeleteLog", "");
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    ChatUtils.printLog("FileCreateDeleteLog", "");
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every text change requeries. Clearing the box goes through the empty-search
                    // branch of getAllInviteUsers, which also restores the empty-state and
                    // permission views.
                    String searchText = etSearch.getText().toString().trim();
                    imgClearEdit.setVisibility(searchText.isEmpty() ? View.GONE : View.VISIBLE);
                    getAllInviteUsers(searchText);
                }
            });
        } else {
            llEmptyView.setVisibility(View.VISIBLE);
            pbBar.setVisibility(View.GONE);
        }

    }


    /**
     * Loads more only when the last row is fully shown, no search is active and the loaded size
     * has not reached totalInviteMember; e.g. 50 loaded of 120 loads more, while 120 of 120 does
     * not.
     */
    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if (isLastVisible() && etSearch.getText().toString().trim().isEmpty() && inviteMemberArray.size() != totalInviteMember) {
                funCallLoadMore();
            }
        }
    };


    private void funCallLoadMore() {
        inviteVisible = true;
        getAllInviteUsers("");
    }


    /**
     * True when the last completely visible position is the final adapter index, e.g. position 19
     * with 20 items. With no items the layout manager reports -1 (RecyclerView.NO_POSITION), so -1
     * + 1 == 0 also yields true.
     */
    boolean isLastVisible() {
        LinearLayoutManager layoutManager = ((LinearLayoutManager) rvList.getLayoutManager());
        int pos = layoutManager.findLastCompletelyVisibleItemPosition();
        int numItems = rvList.getAdapter().getItemCount();
        return (pos + 1 == numItems);
    }

    private void initView(View view) {
        rvList = view.findViewById(R.id.rvContactList);
        emptyData = view.findViewById(R.id.emptyData);
        pbBar = view.findViewById(R.id.pbBar);
        llEmptyView = view.findViewById(R.id.llEmptyView);
        llSearchEmptyView = view.findViewById(R.id.llSearchEmptyView);

        etSearch = view.findViewById(R.id.etSearch);
        btnInvite = view.findViewById(R.id.btnInvite);
        cbAllSelect = view.findViewById(R.id.cbAllSelect);
        srlRefresh = view.findViewById(R.id.srlRefresh);
        imgClearEdit = view.findViewById(R.id.imgClearEdit);

        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        srlRefresh.setColorSchemeColors(ContextCompat.getColor(SocialChainApp.getInstance(), R.color.newThemeColor));
    }

    /**
     * Runs only when realm is not null. The Realm-backed observable sets totalInviteMember to the
     * result size, or to 0 when the results are null or no longer valid; errors are only logged,
     * and the previous total is kept.
     */
    private void getTotalInviteMember() {
        try {
            if (realm != null) {
                if (compositeDisposable == null)
                    compositeDisposable = new CompositeDisposable();
                compositeDisposable.add(RxFunction.getTotalInviteCountRX(realm).subscribeWith(new DisposableObserver<RealmResults<RealmConversation>>() {
                    @Override
                    public void onNext(RealmResults<RealmConversation> conversationsList) {
                        totalInviteMember = (conversationsList != null && conversationsList.isValid()) ? conversationsList.size() : 0;
                    }

                    @Override
                    public void onError(Throwable e) {
                        ChatUtils.printLog("FileCreateDeleteLog", "");
                    }

                    @Override
                    public void onComplete() {
                        ChatUtils.printLog("FileCreateDeleteLog", "");
                    }
                }));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void funSelectAllPerformClick() {
        if (fromSelectAll) {
            fromSelectAll = false;
            funSelectAllClick();
        }
    }

    /**
     * An empty search replaces inviteMemberArray, the list that paging and select-all work on. A
     * non-empty search only shows a temporary list, so inviteMemberArray keeps the last unfiltered
     * rows and selection ignores search results.
     */
    private void getAllInviteUsers(String strSearch) {
        try {
            pbBar.setVisibility(View.VISIBLE);

            if (strSearch.isEmpty()) {
                inviteMemberArray = ConversationApi.getAllInviteUsersNormal(realm, "", inviteVisible);
                invitePeopleAdapter.updateList(inviteMemberArray);
                // Called only after an unfiltered reload, so a pending select-all retries against
                // the new list size.
                funSelectAllPerformClick();
                funSetUiAndCheckPermision();

                // Select-all is hidden whenever the shown list is empty, in both branches.
                cbAllSelect.setVisibility(funCheckEmptyNoData(inviteMemberArray.isEmpty()));
            } else {
                List<RealmConversation> TempArray = ConversationApi.getAllInviteUsersNormal(realm, strSearch, inviteVisible);
                invitePeopleAdapter.updateList(TempArray);
                // For searches, the search-empty view shows and the list hides exactly when no row
                // matches; the general empty view is always hidden.
                llSearchEmptyView.setVisibility(funCheckEmptyOther(TempArray.isEmpty()));
                rvList.setVisibility(funCheckEmptyNoData(TempArray.isEmpty()));
                cbAllSelect.setVisibility(funCheckEmptyNoData(TempArray.isEmpty()));
                llEmptyView.setVisibility(View.GONE);
            }

            pbBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Picks which empty state explains an empty list. Without permission, the emptyData text says
     * access was denied; with it, llEmptyView shows. In both cases the list is visible only when
     * it has rows.
     */
    private void funSetUiAndCheckPermision() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

            emptyData.setText(getActivity().getResources().getString(R.string.txt_contact_permission_deny));
            emptyData.setVisibility(funCheckEmptyOther(inviteMemberArray.isEmpty()));
            rvList.setVisibility(funCheckEmptyNoData(inviteMemberArray.isEmpty()));
            llEmptyView.setVisibility(View.GONE);
            llSearchEmptyView.setVisibility(View.GONE);
        } else {

            emptyData.setText(getActivity().getResources().getString(R.string.txt_no_contact_found));
            emptyData.setVisibility(View.GONE);
            llSearchEmptyView.setVisibility(View.GONE);
            llEmptyView.setVisibility(funCheckEmptyOther(inviteMemberArray.isEmpty()));
            rvList.setVisibility(funCheckEmptyNoData(inviteMemberArray.isEmpty()));

        }
    }

    /**
     * Uses the stored referral link when one exists. Otherwise it fetches the link off the main
     * thread, stores it and sends from the main thread; if the fetch fails, the error is only
     * logged and no SMS screen opens.
     */
    private void getLinkAndInvite() {
        if (Utilities.getReferalLink().isEmpty()) {
            if (compositeDisposable == null)
                compositeDisposable = new CompositeDisposable();
            compositeDisposable.add(
                    ServerApi.getInviteLinkinBg()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new DisposableObserver<GetInviteFriendsLinkResponse>() {
                                @Override
                                public void onNext(GetInviteFriendsLinkResponse response) {
                                    Utilities.setReferalLink(response.getReferralLink());
                                    sendMessage();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    ChatUtils.printLog("FileCreateDeleteLog", "");
                                }

                                @Override
                                public void onComplete() {
                                    ChatUtils.printLog("FileCreateDeleteLog", "");
                                }
                            }));
        } else {
            sendMessage();
        }
    }

    /**
     * Builds the message from a greeting, fixed text, the referral link and a signature with the
     * saved username, then opens an SMS composer addressed to all selected numbers.
     */
    public void sendMessage() {
        String firstPart = "Dear Friend,";
        // Only a single recipient gets a personal greeting with the name; any other count keeps
        // "Dear Friend,".
        if (selectedInviteArrayName.size() == 1) {
            String name = selectedInviteArrayName.get(0);
            firstPart = "Hi " + name + ",";
        }

        String bodyText = firstPart + "\n Join my network on a new social media app called aapoon \u2013 where all users are Real, and you earn part of the revenues.\n";

        String sharedUrl = Utilities.getReferalLink();
        bodyText += sharedUrl;
        String sigtext = "\n\n Regards,\n " + securePrefsManager.getString("username");
        bodyText += sigtext;
        // Samsung messaging apps expect comma-separated recipients
        String tempbetweensemicolon = "; ";
        if (Build.MANUFACTURER.toLowerCase().contains("samsung"))
            tempbetweensemicolon = ", ";

        // List.toString gives "[111, 222]". Stripping the brackets gives "111, 222", and replacing
        // ", " gives "111; 222", or keeps ", " on the manufacturer branch above. Any bracket
        // inside a number is removed as well.
        String recipients = selectedInviteArray.toString().replace("[", "").replace("]", "").replace(", ", tempbetweensemicolon);
        Intent localIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", recipients, null));
        localIntent.putExtra("sms_body", bodyText);

        // The intent is started only if some activity handles sms: URIs; otherwise nothing opens,
        // but the selection below is still cleared.
        if (getActivity() != null && getActivity().getPackageManager() != null) {
            if (localIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(localIntent);
            }
        }

        // The selection resets after every send attempt, along with the checkbox and a full
        // adapter redraw, so the row checks disappear.
        selectedInviteArray.clear();
        selectedInviteArrayName.clear();
        selectedInviteContactId.clear();
        if (getActivity() != null)
            cbAllSelect.setChecked(false);
        invitePeopleAdapter.notifyDataSetChanged();
    }


    /**
     * Called by the adapter with the current selection count; the box is checked only at exactly
     * 40, the same cap that select-all uses.
     */
    @Override
    public void onMemberClick(int size) {
        cbAllSelect.setChecked((size == 40));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgClearEdit:
                etSearch.setText("");
                break;
            case R.id.btnInvite:
                funInviteBtnClick();
                break;
            case R.id.cbAllSelect:
                funSelectAllClick();
                break;
        }
    }

    /**
     * If not all rows are loaded yet, the selection waits: fromSelectAll is set and a load-more
     * runs, and that reload calls back here through funSelectAllPerformClick. If the sizes still
     * differ, the same step repeats.
     */
    private void funSelectAllClick() {
        if (inviteMemberArray.size() != totalInviteMember) {
            fromSelectAll = true;
            funCallLoadMore();
        } else {
            funSelectAllClickAndChecked();
        }
    }

    /**
     * Reads the box state after the click has toggled it. Checked rebuilds the selection from the
     * loaded list; unchecked empties it. Both cases hand the three lists to the adapter.
     */
    private void funSelectAllClickAndChecked() {
        if (cbAllSelect.isChecked()) {
            selectedInviteArray.clear();
            selectedInviteArrayName.clear();
            selectedInviteContactId.clear();

            funAddSelectedContactInArray();

            invitePeopleAdapter.updateSelectedList(selectedInviteArrayName, selectedInviteArray, selectedInviteContactId);
            Toast.makeText(getActivity(), selectedInviteArray.size() + " contacts are selected", Toast.LENGTH_SHORT).show();
        } else {
            selectedInviteArray.clear();
            selectedInviteArrayName.clear();
            selectedInviteContactId.clear();
            invitePeopleAdapter.updateSelectedList(selectedInviteArrayName, selectedInviteArray, selectedInviteContactId);
        }
    }

    // Selects at most the first 40 contacts
    private void funAddSelectedContactInArray() {
        // E.g. 57 loaded rows select rows 0 to 39, and 12 rows select all 12. The three lists get
        // the number, name and contact id in the same order.
        if (inviteMemberArray.size() >= 40) {
            for (int i = 0; i < 40; i++) {
                RealmConversation modelInviteLocal = inviteMemberArray.get(i);
                selectedInviteArray.add(modelInviteLocal.getMobileNumber());
                selectedInviteArrayName.add(modelInviteLocal.getName());
                selectedInviteContactId.add(modelInviteLocal.getContactId());
            }
        } else {
            for (int i = 0; i < inviteMemberArray.size(); i++) {
                RealmConversation modelInviteLocal = inviteMemberArray.get(i);
                selectedInviteArray.add(modelInviteLocal.getMobileNumber());
                selectedInviteArrayName.add(modelInviteLocal.getName());
                selectedInviteContactId.add(modelInviteLocal.getContactId());
            }
        }
    }


    /**
     * Sends only when at least one number is selected; otherwise a toast asks for a selection.
     */
    private void funInviteBtnClick() {
        if (!selectedInviteArray.isEmpty()) {
            getLinkAndInvite();
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.alrtSelectContact), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Reopens Realm under the same uuid if the instance was closed, so queries after returning to
     * the fragment have an open Realm.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (realm == null || realm.isClosed()) {
            realm = RealmUtils.getInstance(uuid, this.getClass().getName());
        }
    }

    /**
     * Opens Realm before onCreateView, which builds the adapter and runs the first queries with
     * it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (realm == null || realm.isClosed()) {
            realm = RealmUtils.getInstance(uuid, this.getClass().getName());
        }
    }

    /**
     * Tears down in this order: pending subscriptions, then the Realm opened under this uuid, then
     * the sync poll timer, so that timer posts no further reloads.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        if (realm != null) {
            RealmUtils.closeInstance(realm, uuid, this.getClass().getName());
        }
        if (timer != null)
            timer.cancel();
    }


    /**
     * Visibility for views that show content: GONE when empty, VISIBLE otherwise.
     */
    private int funCheckEmptyNoData(boolean isEmpty) {
        return isEmpty ? View.GONE : View.VISIBLE;
    }

    /**
     * The inverse, for empty-state views: VISIBLE when empty, GONE otherwise.
     */
    private int funCheckEmptyOther(boolean isEmpty) {
        return isEmpty ? View.VISIBLE : View.GONE;
    }
}

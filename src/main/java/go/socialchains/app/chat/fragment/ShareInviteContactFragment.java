/*
 * Shows the contacts returned by RxFunction.getAllUnknownBuddyUsersRx as a list the user can pick
 * from, with a search box that filters that list by name. A Realm instance is opened in onCreate,
 * used by the Rx query and by each ShareContactAdapter, and closed in onDestroy. onCreateView
 * looks up the views, attaches the search watcher and then subscribes. Every emission refills
 * listContacts and builds a new adapter, and every text change runs filter over the latest
 * listContacts. Selection state lives in the five lists handed to newInstance, which are passed
 * straight through to the adapter.
 */
package go.socialchains.app.chat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import go.socialchains.app.R;
import go.socialchains.app.chat.base.RxFunction;
import go.socialchains.app.chat.chatarea.adapters.ShareContactAdapter;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ShareInviteContactFragment extends Fragment {

    private RecyclerView rvContactList;
    /**
     * Holds the latest query result. onNext fills it in place and filter reads it, and this same
     * list object is given to every new adapter.
     */
    private List<RealmConversation> listContacts = new ArrayList<RealmConversation>();
    private ShareContactAdapter adb;
    private LinearLayout llEmptyView, llSearchEmptyView;
    private ProgressBar pbBar;

    /**
     * These are the lists passed to newInstance, handed unchanged to each ShareContactAdapter;
     * this class only forwards them.
     */
    private List<String> selectedInviteArray,selectedContactIDArray,selectedInviteArrayName;
    private List<String> selectedTypeArray,selectedImageArray;

    private CompositeDisposable compositeDisposable;
    /**
     * The same uuid and class name are passed to RealmUtils.getInstance and
     * RealmUtils.closeInstance, so each open is paired with its close.
     */
    String uuid = UUID.randomUUID().toString();
    /**
     * Opened in onCreate, which runs before onCreateView, so getAllInviteUsers receives an
     * instance that is already open.
     */
    Realm realm = null;

    public ShareInviteContactFragment() {

    }

    /**
     * The lists are kept only in fields, not in the arguments Bundle, so an instance built just
     * through the no-argument constructor has all five null.
     */
    public static ShareInviteContactFragment newInstance(List<String> selectedInviteArray,
                                                         List<String> selectedContactIDArray,
                                                         List<String> selectedInviteArrayName,
                                                         List<String> selectedTypeArray,
                                                         List<String> selectedImageArray) {
        ShareInviteContactFragment fragment = new ShareInviteContactFragment();
        fragment.selectedInviteArray=selectedInviteArray;
        fragment.selectedContactIDArray=selectedContactIDArray;
        fragment.selectedInviteArrayName=selectedInviteArrayName;
        fragment.selectedTypeArray=selectedTypeArray;
        fragment.selectedImageArray=selectedImageArray;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.share_invite_contact_fragment, container, false);
        // initView must run first, because getAllInviteUsers uses pbBar, rvContactList and
        // llEmptyView, which stay null until they are looked up.
        initView(v);
        setData();
        return v;
    }

    private void setData() {
        getAllInviteUsers();
    }

    /**
     * Matches by case-insensitive substring on each name. For example, text "an" keeps "Daniel"
     * and "ANNA" but drops "Bob". Empty text matches every contact, because every string contains
     * the empty string.
     */
    private void filter(String text) {
        List<RealmConversation> filteredList = new ArrayList<RealmConversation>();
        for (RealmConversation item : listContacts) {
            if (item.getName().toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(item);
            }
        }
        // llSearchEmptyView shows only when the search matched nothing. It is separate from
        // llEmptyView, which marks an empty query result.
        llSearchEmptyView.setVisibility(!filteredList.isEmpty() ? View.GONE : View.VISIBLE);
        rvContactList.setVisibility(!filteredList.isEmpty() ? View.VISIBLE : View.GONE);
        // adb stays null until an emission with at least one contact arrives. Until then the views
        // are still toggled, but no adapter is updated.
        if (adb != null) {
            adb.updateData(filteredList);
        }
    }

    private void getAllInviteUsers() {
        pbBar.setVisibility(View.VISIBLE);
        // Disposing the previous subscription first means only one query feeds listContacts if the
        // view is created again.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(RxFunction.getAllUnknownBuddyUsersRx(realm)
                .subscribeWith(new DisposableObserver<List<RealmConversation>>() {
                    @Override
                    public void onNext(List<RealmConversation> getListDatum) {
                        // Each emission replaces the contents of listContacts, and a new adapter is
                        // built on that list. The progress bar is hidden after a result or an
                        // error; onComplete only logs.
                        listContacts.clear();
                        listContacts.addAll(getListDatum);
                        if (!listContacts.isEmpty()) {
                            // A fresh adapter is given the shared Realm, the list and the caller's
                            // selection lists, so search updates go to whichever adapter was built
                            // last.
                            adb = new ShareContactAdapter(getActivity(), realm,listContacts,
                                    selectedInviteArray,selectedContactIDArray,selectedInviteArrayName,
                                    selectedTypeArray,selectedImageArray);
                            rvContactList.setAdapter(adb);
                            rvContactList.setVisibility(View.VISIBLE);
                            llEmptyView.setVisibility(View.GONE);
                        } else {
                            rvContactList.setVisibility(View.GONE);
                            llEmptyView.setVisibility(View.VISIBLE);
                        }
                        pbBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        pbBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {
                        ChatUtils.printLog("FileCreateDeleteLog", "");
                    }
                }));
    }

    private void initView(View v) {
        rvContactList = v.findViewById(R.id.rvContactList);
        llSearchEmptyView = v.findViewById(R.id.llSearchEmptyView);
        EditText etSearch = v.findViewById(R.id.etSearch);
        pbBar = v.findViewById(R.id.pbBar);
        llEmptyView = v.findViewById(R.id.llEmptyView);

        rvContactList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The callback trims the text before filtering, so leading or trailing spaces in the
        // search box do not affect matching.
        ChatUtils.funSetEditTextWatcher(etSearch, () -> filter(etSearch.getText().toString().trim()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new instance is fetched only when none is open, for example after onDestroy closed the
        // previous one on a reused fragment object.
        if (realm == null || realm.isClosed()) {
            realm = RealmUtils.getInstance(uuid, getClass().getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (realm == null || realm.isClosed()) {
            realm = RealmUtils.getInstance(uuid, getClass().getName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further emissions from reaching views that are being torn down.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        // Closed with the same uuid and class name used to open it.
        if (realm != null) {
            RealmUtils.closeInstance(realm, uuid, getClass().getName());
        }
    }
}

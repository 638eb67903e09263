/*
 * Shows the contacts returned by RxFunction.getAllBuddyContactRx as a list the user can pick from,
 * with a search box that narrows the list by name. A Realm instance opened in onCreate serves both
 * the Rx query and each ShareContactAdapter, and it is closed in onDestroy. onCreateView looks up
 * the views and attaches the search watcher, then subscribes. Each emission refills listContacts
 * and, when it is non-empty, installs a new adapter. Text changes run filter over listContacts and
 * push the matches to that adapter, while selections go into the five caller-supplied lists.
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

public class ShareMyNetworkFragment extends Fragment {

    private RecyclerView rvContactList;
    /**
     * Latest query result, refilled in place by onNext. filter reads it and each new adapter
     * receives this same list object.
     */
    private List<RealmConversation> listContacts = new ArrayList<RealmConversation>();
    private ShareContactAdapter adb;
    private LinearLayout llEmptyView, llSearchEmptyView;
    private ProgressBar pbBar;
    /**
     * The caller's selection lists, stored by newInstance and only forwarded to
     * ShareContactAdapter here.
     */
    private List<String> selectedInviteArray,selectedContactIDArray,selectedInviteArrayName;
    private List<String> selectedTypeArray, selectedImageArray;

    private CompositeDisposable compositeDisposable;
    /**
     * Passed to both RealmUtils.getInstance and RealmUtils.closeInstance together with the class
     * name, pairing the open with its close.
     */
    String uuid = UUID.randomUUID().toString();
    /**
     * onCreate opens it before onCreateView runs, so the query started from setData gets an open
     * instance.
     */
    Realm realm = null;

    public ShareMyNetworkFragment() {

    }

    /**
     * The lists are stored in fields rather than the arguments Bundle, so a fragment created only
     * through the no-argument constructor has them null.
     */
    public static ShareMyNetworkFragment newInstance(List<String> selectedInviteArray,
                                                     List<String> selectedContactIDArray,
                                                     List<String> selectedInviteArrayName,
                                                     List<String> selectedTypeArray,
                                                     List<String> selectedImageArray) {
        ShareMyNetworkFragment fragment = new ShareMyNetworkFragment();
        fragment.selectedInviteArray=selectedInviteArray;
        fragment.selectedContactIDArray=selectedContactIDArray;
        fragment.selectedInviteArrayName=selectedInviteArrayName;
        fragment.selectedTypeArray=selectedTypeArray;
        fragment.selectedImageArray=selectedImageArray;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.share_my_network_fragment, container, false);
        initView(v);
        // setData runs after initView because the subscription touches pbBar, rvContactList and
        // llEmptyView.
        setData();
        return v;
    }

    private void setData() {
        getAllBuddyUsers();
    }

    private void initView(View v) {
        rvContactList = v.findViewById(R.id.rvContactList);
        llSearchEmptyView = v.findViewById(R.id.llSearchEmptyView);
        EditText etSearch = v.findViewById(R.id.etSearch);
        pbBar = v.findViewById(R.id.pbBar);
        llEmptyView = v.findViewById(R.id.llEmptyView);

        rvContactList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The text is trimmed, so surrounding spaces in the search box never change which contacts
        // match.
        ChatUtils.funSetEditTextWatcher(etSearch, () -> filter(etSearch.getText().toString().trim()));
    }

    private void filter(String text) {
        // Before any non-empty result has built an adapter, a search changes nothing at all,
        // including the two empty-state views.
        if (adb == null) {
            return;
        }
        List<RealmConversation> filteredList = new ArrayList<RealmConversation>();
        for (RealmConversation item : listContacts) {
            // Case-insensitive substring test. For example, "li" keeps "Alice" and "LINDA", and an
            // empty search keeps every contact.
            if (item.getName().toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(item);
            }
        }
        // llSearchEmptyView marks no search match. llEmptyView, set in onNext, marks an empty
        // query result.
        llSearchEmptyView.setVisibility(!filteredList.isEmpty() ? View.GONE : View.VISIBLE);
        rvContactList.setVisibility(!filteredList.isEmpty() ? View.VISIBLE : View.GONE);
        adb.updateData(filteredList);
    }

    private void getAllBuddyUsers() {
        pbBar.setVisibility(View.VISIBLE);
        // Any earlier subscription is disposed before a new one starts, so a recreated view has
        // one query feeding listContacts.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        compositeDisposable = new CompositeDisposable();
        // The fragment's Realm is handed to the query, so it must already be open.
        compositeDisposable.add(RxFunction.getAllBuddyContactRx(realm)
                .subscribeWith(new DisposableObserver<List<RealmConversation>>() {
                    @Override
                    public void onNext(List<RealmConversation> getListDatum) {
                        // The progress bar is hidden as soon as any emission arrives, before the
                        // list is checked. Each emission replaces the contents of listContacts,
                        // and each non-empty one gets a fresh adapter.
                        pbBar.setVisibility(View.GONE);
                        listContacts.clear();
                        listContacts.addAll(getListDatum);
                        if (!listContacts.isEmpty()) {
                            // When an emission comes back empty, no adapter is built and adb keeps
                            // whatever it held before.
                            adb = new ShareContactAdapter(getActivity(), realm,listContacts,
                                    selectedInviteArray,selectedContactIDArray,
                                    selectedInviteArrayName,selectedTypeArray,selectedImageArray);
                            rvContactList.setAdapter(adb);
                            rvContactList.setVisibility(View.VISIBLE);
                            llEmptyView.setVisibility(View.GONE);
                        } else {
                            rvContactList.setVisibility(View.GONE);
                            llEmptyView.setVisibility(View.VISIBLE);
                        }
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

    @Override
    public void onResume() {
        super.onResume();
        // A new instance is fetched only when there is none or the previous one has been closed.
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
        // Disposing here keeps emissions from reaching views after the fragment is destroyed.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        if (realm != null) {
            // Closed with the uuid and class name used when it was opened.
            RealmUtils.closeInstance(realm, uuid, getClass().getName());
        }
    }
}

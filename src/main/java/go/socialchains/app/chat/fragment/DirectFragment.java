/*
 * Shows the user's direct conversations from a Realm database in a list. Around that list it adds
 * an empty state, search filtering fed by a shared view model, a long-press menu for pinning or
 * deleting, and a bottom sheet for starting a chat with a contact. The Realm instance is obtained
 * in onCreate and onResume and released in onDestroy; setObserver builds the first conversation
 * query and adapter once the view exists, and a change listener on that query re-applies
 * visibility through directDataRefresh when the data changes. Search swaps directList for a new
 * filtered query and rebuilds the adapter. Multi-delete state lives in selectedJidList and
 * multiDeleteType, the adapter is told after each change, and deletion runs on an IO thread before
 * the selection is reset on the main thread.
 */
package go.socialchains.app.chat.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.jetbrains.annotations.NotNull;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.activity.ConversationActivity;
import go.socialchains.app.chat.base.RxFunction;
import go.socialchains.app.chat.chatarea.ChatHomeItemClickListener;
import go.socialchains.app.chat.chatarea.ChatHomeLongPressInterface;
import go.socialchains.app.chat.chatarea.adapters.ChatHomeAdapter;
import go.socialchains.app.chat.chatarea.adapters.FriendsListAdapter;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.GroupMemberApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.jobs.FetchContactsJob;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.databinding.DirectFragmentBinding;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.views.homeScreen.newUI.SharedViewModel;
import go.socialchains.app.views.homeScreen.newUI.ui.refer.ReferContactsScreen;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class DirectFragment extends Fragment implements ChatHomeLongPressInterface, ChatHomeItemClickListener,
        View.OnClickListener, FriendsListAdapter.OnFriendClick {

    /**
     * These texts are compared with the popup item titles in onMenuItemSelected, so an action runs
     * only when an item's title equals one of them; any other title returns false.
     */
    private static final String TMP_DELETE_CONV = "Delete Conversation";
    private static final String TMP_DELETE_MSG = "Delete Messages";
    private static final String TMP_PIN_CONV = "Pin Conversation";
    private static final String TMP_UNPIN_CONV = "Unpin Conversation";
    DirectFragmentBinding binding;
    /**
     * Random key passed together with the class name to RealmUtils both when getting and when
     * closing the Realm instance.
     */
    String uuid = UUID.randomUUID().toString();
    SecurePrefsManager securePrefsManager;
    SharedViewModel sharedViewmodel;

    /**
     * Obtained in onCreate or onResume when null or closed; every query here uses it, and
     * setObserver and search do nothing while it is null.
     */
    Realm realm = null;
    private ChatHomeAdapter chatHomeAdp;
    private LinearLayout llEmptyView;
    private ImageView imgEmptyIcon;
    private TextView tvEmptyTitle, tvEmptyMsg;
    private Button llStartChat;
    private LinearLayoutManager layoutManager;
    private BottomSheetDialog btmDialog;
    private TextView tvEmptyFriendsList;
    private RealmResults<RealmConversation> directList;
    private CompositeDisposable compositeDisposable;
    private Timer timer;
    /**
     * JIDs selected for multi-delete; this same list object is handed to each ChatHomeAdapter, and
     * updateSelectedList is called after each change so rows redraw.
     */
    private final List<String> selectedJidList = new ArrayList<>();

    /**
     * Trimmed current query; empty means no filter, and it also decides whether the empty view or
     * the empty-search view is shown.
     */
    private String searchedText = "";
    /**
     * Set when a non-empty query arrives while the page is hidden; search clears it when it runs.
     */
    private boolean isSearchPending;
    /**
     * Contact query behind the new-message sheet, kept so its listener can be removed before the
     * next query replaces it.
     */
    private RealmResults friendsList;
    /**
     * Keeps the sheet's empty text in step with the contact query as contacts change.
     */
    private final RealmChangeListener<RealmResults> friendsListListener = realmFriends
            -> tvEmptyFriendsList.setVisibility(realmFriends.isEmpty() ? View.VISIBLE : View.GONE);
    /**
     * Holds "Message", "Conversation" or empty; non-empty means selection mode, where taps toggle
     * selection instead of opening a chat, and the value is forwarded to the delete call.
     */
    private String multiDeleteType = "";

    /**
     * When the first row (position 0) is fully visible, the list scrolls to the top so a
     * conversation arriving at the top stays in view; if the first fully visible row is, say, 3,
     * scrolling is left alone. Visibility is then recomputed.
     */
    private final RealmChangeListener<RealmResults<RealmConversation>> directListListener = conversationRealmResults -> {
        if (DBUtils.checkRealmResultValid(conversationRealmResults)) {
            int visibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (visibleItem == 0) {
                binding.rvList.smoothScrollToPosition(0);
            }
            directDataRefresh(false);
        }
    };

    /**
     * Last value given to setUserVisibleHint; while false, non-empty queries are deferred.
     */
    boolean isVisibleToUser;

    public static DirectFragment newInstance() {
        return new DirectFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = DataBindingUtil.inflate(inflater, R.layout.direct_fragment, container, false);
        // Kept for the login flag read in setObserver and the sync flag written in
        // startFetchContact.
        securePrefsManager = SecurePrefsManager.Companion.getInstance(requireContext());
        return binding.getRoot();
    }

    private void setOnClickListner() {
        llStartChat.setOnClickListener(this);
        binding.llDelete.setOnClickListener(this);
        binding.llAllSelection.setOnClickListener(this);
        binding.fabDirectOption.setOnClickListener(this);
    }

    /**
     * Views are bound before listeners are attached, and the search observer is registered before
     * setData builds the first query; realm is already set because onCreate runs before this.
     */
    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        setOnClickListner();
        observerSearchQuery();
        setData();
    }

    /**
     * Runs a search deferred while hidden, but only once the view exists, since search touches
     * view bindings.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser && isSearchPending && getView() != null) {
            search();
        }
    }

    private void setData() {
        setObserver();
    }

    /**
     * Builds the conversation query for the current search text and the adapter over it;
     * exceptions are caught and printed, leaving the list without an adapter.
     */
    private void setObserver() {
        try {
            if (realm != null) {
                // Clearing the flag right away means the first-login spinner and its polling timer
                // start only once per login.
                if (securePrefsManager.getBoolean("FROM_LOGIN_NEW")) {
                    securePrefsManager.saveBoolean("FROM_LOGIN_NEW", false);
                    binding.pbBar.setVisibility(View.VISIBLE);
                    startTimerForProgress();
                }
                directList = ConversationApi.getDirectListWithSearch(realm, searchedText);
                if (DBUtils.checkRealmResultValid(directList)) {
                    chatHomeAdp = new ChatHomeAdapter(getActivity(), directList, selectedJidList, binding.pbBar, this, this);
                    binding.rvList.setAdapter(chatHomeAdp);
                    // The listener keeps scroll position and empty state in step with database
                    // changes to this query.
                    directList.addChangeListener(directListListener);
                    directDataRefresh(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls every second, starting after one second, on the Timer thread. It stops once the
     * DM_LIST_API_FINISH preference is true or the bar was hidden elsewhere. View work is posted
     * to a Handler built here on the calling thread, which is the main thread when reached from
     * setObserver.
     */
    private void startTimerForProgress() {
        timer = new Timer();
        final Handler updateHandler = new Handler();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                boolean isDataLoaded = PreferenceManager.getBoolean("DM_LIST_API_FINISH");
                if (isDataLoaded || binding.pbBar.getVisibility() == View.GONE) {
                    updateHandler.post(() -> {
                        // Cancelling inside the posted block stops further ticks from this timer.
                        timer.cancel();
                        binding.pbBar.setVisibility(View.GONE);
                        directDataRefresh(false);
                    });
                }
            }
        }, 1000, 1000);
    }

    /**
     * Chooses between list, empty view and empty-search view. With results, list and button show.
     * With no results and no search text, the empty view shows unless the progress bar is visible;
     * with no results and search text, only the empty-search view shows. Example: empty query,
     * spinner visible gives empty view GONE, button VISIBLE, list GONE.
     */
    private void directDataRefresh(boolean isFromSearch) {

        if (DBUtils.checkRealmResultValid(directList) && !directList.isEmpty()) {
            llEmptyView.setVisibility(View.GONE);
            binding.fabDirectOption.setVisibility(View.VISIBLE);
            binding.llEmptySearchView.setVisibility(View.GONE);
            binding.rvList.setVisibility(View.VISIBLE);
        } else {
            llEmptyView.setVisibility(searchedText.isEmpty() ? funGetVisibility() : View.GONE);
            // Reads the visibility set just above, so the button shows exactly when the empty view
            // is hidden.
            binding.fabDirectOption.setVisibility(llEmptyView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            binding.llEmptySearchView.setVisibility(searchedText.isEmpty() ? View.GONE : View.VISIBLE);
            binding.rvList.setVisibility(View.GONE);
        }
        funSetAdapterForSearch(isFromSearch);
    }

    /**
     * While the progress bar is up, the empty view stays hidden so no-chats text does not appear
     * before data has loaded.
     */
    private int funGetVisibility() {
        return binding.pbBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
    }

    /**
     * Runs only after a search, which replaced directList, so a new adapter is needed. The bar is
     * hidden when results exist; with none it copies the list's visibility, which
     * directDataRefresh has just set to GONE, so it ends hidden either way.
     */
    private void funSetAdapterForSearch(boolean isFromSearch) {
        if (isFromSearch && chatHomeAdp != null && DBUtils.checkRealmResultValid(directList)) {
            binding.pbBar
                    .setVisibility(directList.isEmpty() ? binding.rvList
                            .getVisibility() : View.GONE);
            chatHomeAdp = new ChatHomeAdapter(getActivity(), directList, selectedJidList, binding.pbBar, this, this);
            binding.rvList.setAdapter(chatHomeAdp);
        }
    }

    /**
     * Fills the empty-state views with direct-chat texts; the empty view starts visible until
     * directDataRefresh decides. Change animations are turned off so rows redrawn in place, such
     * as on selection, are not cross-faded.
     */
    private void initView(View view) {
        llEmptyView = binding.getRoot().findViewById(R.id.llEmptyView);
        imgEmptyIcon = binding.getRoot().findViewById(R.id.imgEmptyIcon);
        tvEmptyTitle = binding.getRoot().findViewById(R.id.tvEmptyTitle);
        tvEmptyMsg = binding.getRoot().findViewById(R.id.tvEmptyMsg);
        llStartChat = binding.getRoot().findViewById(R.id.llStartChat);

        imgEmptyIcon.setImageResource(R.drawable.ic_chat_empty);
        tvEmptyTitle.setText(R.string.txtNoDirectChat);
        tvEmptyMsg.setText(R.string.direct_empty_msg);
        llStartChat.setText(R.string.btn_empty_chat);

        if (llEmptyView != null)
            llEmptyView.setVisibility(View.VISIBLE);

        layoutManager = new LinearLayoutManager(getActivity());
        binding.rvList.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator animator = binding.rvList.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Leaves selection mode by resetting the type, the select-all icon and the selection bar, then
     * clearing the list. It needs chatHomeAdp, which exists only after setObserver found a valid
     * query.
     */
    private void clearSelectedConversation() {
        multiDeleteType = "";
        binding.imgSelectAll.setImageResource(R.drawable.ic_new_unchecked);
        binding.llSelectionView.setVisibility(View.GONE);
        selectedJidList.clear();
        chatHomeAdp.updateSelectedList(selectedJidList);
    }

    /**
     * The popup is offered only when nothing is selected, so a long press during selection mode
     * does nothing.
     */
    @Override
    public void onLongPress(final RealmConversation conversation, View view) {
        if (selectedJidList.isEmpty()) {
            openLongPopupMenu(conversation, view);
        }
    }

    /**
     * Adds three items in a fixed order, pin or unpin, delete messages, delete conversation, so
     * index 2 below is the delete-conversation item. Its icon is tinted red and the
     * delete-messages icon black.
     */
    private void openLongPopupMenu(RealmConversation conversation, View view) {
        MenuBuilder menuBuilder = new MenuBuilder(getActivity());
        Drawable clearMsg = DrawableCompat.wrap(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_delele_brd_circle, null));
        DrawableCompat.setTint(clearMsg, Color.BLACK);
        Drawable deleteConv = DrawableCompat.wrap(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_delele_brd_circle, null));
        DrawableCompat.setTint(deleteConv, Color.RED);

        // The title follows the current state, so a pinned chat offers unpin; Boolean.TRUE.equals
        // treats a null pin flag as not pinned.
        int pinConvTitle = Boolean.TRUE.equals(conversation.isPinConversation()) ? R.string.txt_unpin_conversation
                : R.string.txt_pin_conversation;

        menuBuilder
                .add(SocialChainApp.getInstance().getResources().getString(pinConvTitle))
                .setIcon(R.drawable.ic_pin_conv_new);
        menuBuilder.add(SocialChainApp
                .getInstance().getResources().getString(R.string.txt_delete_messages)).setIcon(clearMsg);
        menuBuilder.add(SocialChainApp.getInstance().getResources().getString(R.string.txt_delete_conversation)).setIcon(deleteConv);

        MenuPopupHelper popup1 = new MenuPopupHelper(getActivity(), menuBuilder, view);
        popup1.setForceShowIcon(true);
        popup1.show();

        // The title is replaced with a red span of the same text, so its toString still equals
        // TMP_DELETE_CONV in the callback.
        MenuItem delete = menuBuilder.getItem(2);
        SpannableString spanString = new SpannableString(SocialChainApp.getInstance().getResources().getString(R.string.txt_delete_conversation));
        spanString.setSpan(new ForegroundColorSpan(Color.RED), 0, spanString.length(), 0);
        delete.setTitle(spanString);

        // Menu actions are matched by their displayed title
        menuBuilder.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                switch (item.getTitle().toString()) {
                    case TMP_PIN_CONV:
                    // One call serves both pin and unpin; no target state is passed, only the JID.
                    case TMP_UNPIN_CONV:
                        if (realm != null) {
                            ConversationApi.setPinConversation(realm, conversation.getJid());
                        }
                        return true;
                    case TMP_DELETE_MSG:
                        // The delete items do not delete here; they enter selection mode with this
                        // conversation already selected, and deletion waits for llDelete.
                        clickPopupMenuForDelete(conversation.getJid(), "Message");
                        return true;
                    case TMP_DELETE_CONV:
                        clickPopupMenuForDelete(conversation.getJid(), "Conversation");
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {
            }
        });
    }

    /**
     * Enters selection mode for the given type and adds the JID only if it is not already
     * selected.
     */
    private void clickPopupMenuForDelete(String jid, String callForType) {
        multiDeleteType = callForType;
        binding.llSelectionView.setVisibility(View.VISIBLE);
        if (!selectedJidList.contains(jid)) {
            selectedJidList.add(jid);
        }
        updateSelectAllImage();
        chatHomeAdp.updateSelectedList(selectedJidList);
    }

    /**
     * Compares counts: 4 selected of 4 rows shows the checked icon, 3 of 4 unchecked. onClick and
     * deleteChat later read this icon back as the select-all state.
     */
    private void updateSelectAllImage() {
        if (selectedJidList.size() == chatHomeAdp.getItemCount()) {
            binding.imgSelectAll.setImageResource(R.drawable.ic_red_checked);
        } else {
            binding.imgSelectAll.setImageResource(R.drawable.ic_new_unchecked);
        }
    }

    /**
     * In selection mode a tap toggles the JID, and removing the last one leaves selection mode
     * entirely. Otherwise the host's search is cleared and the chat opens with its JID as
     * ARGS_JID.
     */
    @Override
    public void onItemClick(RealmConversation conversation) {
        if (multiDeleteType.equals("Message") || multiDeleteType.equals("Conversation")) {
            if (selectedJidList.contains(conversation.getJid())) {
                selectedJidList.remove(conversation.getJid());
            } else {
                selectedJidList.add(conversation.getJid());
            }
            updateSelectAllImage();
            if (selectedJidList.isEmpty()) {
                clearSelectedConversation();
            } else {
                chatHomeAdp.updateSelectedList(selectedJidList);
            }
        } else {
            funHideSearchViewIfVisible();
            Intent intent = new Intent(getActivity(), ConversationActivity.class);
            intent.putExtra("ARGS_JID", conversation.getJid());
            startActivity(intent);
        }
    }

    /**
     * Reaches into the hosting activity's layout, so that activity must contain search_view and
     * llSearchView.
     */
    private void funHideSearchViewIfVisible() {
        EditText etSearchView = getActivity().findViewById(R.id.search_view);
        if (!etSearchView.getText().toString().trim().isEmpty()) {
            etSearchView.setText("");
        }
        getActivity().findViewById(R.id.llSearchView).setVisibility(View.GONE);
    }

    /**
     * Only writes a log line; the join action does nothing in this list.
     */
    @Override
    public void onJoinDiscoverCircleClick(RealmConversation conversation, int position) {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    /**
     * true deselects all and leaves selection mode; false replaces the selection with every
     * conversation the adapter currently holds.
     */
    private void funSelectAllData(boolean isClear) {
        if (isClear) {
            binding.imgSelectAll.setImageResource(R.drawable.ic_new_unchecked);
            multiDeleteType = "";
            binding.llSelectionView.setVisibility(View.GONE);
            selectedJidList.clear();
            chatHomeAdp.updateSelectedList(selectedJidList);
        } else {
            binding.imgSelectAll.setImageResource(R.drawable.ic_red_checked);
            selectedJidList.clear();
            List<RealmConversation> list = chatHomeAdp.getData();
            for (int i = 0; i < list.size(); i++) {
                selectedJidList.add(list.get(i).getJid());
            }
            chatHomeAdp.updateSelectedList(selectedJidList);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabDirectOption:
            case R.id.llStartChat:
                openBottomSheetNewMessage();
                break;
            case R.id.llAllSelection:
                // The icon decides direction: if it already shows the checked drawable (same
                // ConstantState), the tap clears the selection, otherwise it selects all.
                funSelectAllData(binding.imgSelectAll.getDrawable().getConstantState() == getResources()
                        .getDrawable(
                                R.drawable.ic_red_checked).getConstantState());
                break;
            case R.id.llDelete:
                // Delete with nothing selected only closes selection mode.
                if (selectedJidList.isEmpty()) {
                    clearSelectedConversation();
                } else {
                    deleteChat();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Type and select-all state are copied before the async call because clearSelectedConversation
     * resets both in onNext before they are read. A new CompositeDisposable is made when none
     * exists or the old one was disposed.
     */
    private void deleteChat() {
        binding.pbBar.setVisibility(View.VISIBLE);
        String deleteType = multiDeleteType;
        boolean isSelectAll = binding.imgSelectAll.getDrawable().getConstantState() == getResources()
                .getDrawable(
                        R.drawable.ic_red_checked).getConstantState();

        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
        // Deletion runs on an IO thread and its result is observed on the main thread; the type
        // chosen from the popup is forwarded unchanged.
        compositeDisposable.add(RxFunction.deleteChatRX(selectedJidList, multiDeleteType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(@NotNull Boolean isDeleted) {
                        binding.pbBar.setVisibility(View.GONE);
                        clearSelectedConversation();
                        // After all conversations are deleted, the empty view appears at once
                        // instead of waiting for the Realm listener.
                        if (isSelectAll && deleteType.equals("Conversation")) {
                            llEmptyView.setVisibility(View.VISIBLE);
                            binding.fabDirectOption.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ChatUtils.printLog("FileCreateDeleteLog", "");
                        binding.pbBar.setVisibility(View.GONE);
                        clearSelectedConversation();
                        Toast.makeText(getActivity(), R.string.alert_something_want_wrong, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        ChatUtils.printLog("FileCreateDeleteLog", "");
                    }
                }));
    }

    /**
     * Gets a Realm instance again if it is null or was closed, so queries after resuming have an
     * open one.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (realm == null || realm.isClosed()) {
            realm = RealmUtils.getInstance(uuid, getClass().getName());
        }
    }

    /**
     * The view model is scoped to the host activity, so search queries posted there reach this
     * fragment.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        sharedViewmodel = new ViewModelProvider(getActivity()).get(SharedViewModel.class);
        super.onCreate(savedInstanceState);
        if (realm == null || realm.isClosed()) {
            realm = RealmUtils.getInstance(uuid, getClass().getName());
        }
    }

    /**
     * Bound to the view lifecycle owner, so the observer is removed when the view is destroyed.
     */
    void observerSearchQuery() {
        try {
            sharedViewmodel.getSearchQuery().observe(getViewLifecycleOwner(),
                    s -> {

                        // Queries differing only in surrounding whitespace are ignored. A cleared
                        // query always re-runs the search. A non-empty one runs only while this
                        // page is visible to the user; otherwise it is applied once the page
                        // becomes visible.
                        if (!searchedText.trim().equals(s.trim())) {
                            // Stored trimmed, so "  bob " becomes "bob".
                            searchedText = s.trim();
                            if (s.trim().isEmpty() || isVisibleToUser) {
                                search();
                            } else {
                                isSearchPending = true;
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps directList for a filtered query and rebuilds the adapter via directDataRefresh(true);
     * while realm is null nothing runs and the pending flag stays set.
     */
    void search() {
        if (realm != null) {
            isSearchPending = false;
            directList = ConversationApi.getDirectListWithSearch(realm, searchedText);
            directDataRefresh(true);
        }
    }

    /**
     * Disposes outstanding deletes and stops the progress timer before releasing the Realm
     * instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }

        if (timer != null) {
            timer.cancel();
        }

        if (realm != null) {
            RealmUtils.closeInstance(realm, uuid, getClass().getName());
        }

    }

    /**
     * Each call builds a new dialog and repoints btmDialog and tvEmptyFriendsList at it. The
     * friends list gets a minimum height of half the screen, e.g. 1920 px tall gives 960 px. On
     * show the sheet is expanded with a peek height of the full display, and each edit of the
     * search box re-queries contacts.
     */
    private void openBottomSheetNewMessage() {
        btmDialog = new BottomSheetDialog(getActivity(), R.style.CustomBottomSheetDialogTheme);

        btmDialog.setContentView(R.layout.layout_new_message);

        TextView tvClose = btmDialog.findViewById(R.id.tvClose);
        EditText etSearch = btmDialog.findViewById(R.id.etSearch);
        tvEmptyFriendsList = btmDialog.findViewById(R.id.tvEmptyFriendsList);
        RecyclerView rvFriendsList = btmDialog.findViewById(R.id.rvFriendsList);
        rvFriendsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        LinearLayout llNewContact = btmDialog.findViewById(R.id.llNewContact);
        LinearLayout llInviteAapoon = btmDialog.findViewById(R.id.llInviteAapoon);
        LinearLayout llSyncContact = btmDialog.findViewById(R.id.llSyncContact);

        llNewContact.setOnClickListener(v -> ChatUtils.addContactIntoBook(getActivity(), ""));
        llInviteAapoon.setOnClickListener(v -> startActivity(new Intent(getActivity(), ReferContactsScreen.class)));
        tvClose.setOnClickListener(v -> btmDialog.dismiss());
        llSyncContact.setOnClickListener(v -> funClickOfSync());

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int minHeight = height / 2;
        rvFriendsList.setMinimumHeight(minHeight);

        setFriendsListAdapter(rvFriendsList, tvEmptyFriendsList, etSearch.getText().toString().trim());
        ChatUtils.funSetEditTextWatcher(etSearch,
                () -> setFriendsListAdapter(rvFriendsList, tvEmptyFriendsList,
                        etSearch.getText().toString().trim()));

        btmDialog.setOnShowListener(dialog -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog;
            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior behaviour = BottomSheetBehavior.from(bottomSheet);
            behaviour.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
            behaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
        });

        btmDialog.show();
        // On API 23 and above, without READ_CONTACTS the empty text is hidden right after showing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                tvEmptyFriendsList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Queries non-member contacts matching searchQuery and moves the empty-text listener from the
     * previous query to the new one before setting a fresh adapter. Removing the old listener
     * first stops a replaced query from toggling the text.
     */
    private void setFriendsListAdapter(RecyclerView rvFriendsList, TextView tvEmptyView, String searchQuery) {
        RealmResults list = GroupMemberApi.getNonMemberListNormal(realm, "", searchQuery, true);

        tvEmptyFriendsList.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        if (friendsList != null && friendsList.isValid()) {
            friendsList.removeChangeListener(friendsListListener);
        }
        friendsList = list;
        list.addChangeListener(friendsListListener);

        rvFriendsList.setAdapter(new FriendsListAdapter(getActivity(), list,
                this));
        rvFriendsList.invalidate();
    }

    /**
     * Closes the sheet and opens the chosen contact's chat with the same ARGS_JID extra that
     * onItemClick uses.
     */
    @Override
    public void onFrdConvClick(String frdJid) {
        btmDialog.dismiss();
        Intent intent = new Intent(getActivity(), ConversationActivity.class);
        intent.putExtra("ARGS_JID", frdJid);
        getActivity().startActivity(intent);
    }

    /**
     * While the IS_MANUAL_SYNC_ON preference is set, only a toast is shown; otherwise contacts are
     * fetched.
     */
    private void funClickOfSync() {
        if (!PreferenceManager.getBoolean("IS_MANUAL_SYNC_ON")) {
            fetchContacts();
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msg_contact_is_in_sync), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Below API 23 permissions are granted at install, so the fetch starts directly; on newer
     * versions a missing grant leads to the settings dialog, not a runtime request.
     */
    private void fetchContacts() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startFetchContact();
        } else {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                startFetchContact();
            } else {
                tvEmptyFriendsList.setVisibility(View.GONE);
                contactPermissionDialog();
            }
        }
    }

    /**
     * Dialog that cannot be dismissed by back or outside taps; its positive button opens this
     * app's system settings page. Button colors are set after show because getButton returns null
     * before the dialog is shown.
     */
    private void contactPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.alert_title_note));
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.alert_mesg_for_contact_deny));
        builder.setPositiveButton(getActivity().getResources().getString(R.string.txt_open_setting), (dialogInterface, i) -> {
            dialogInterface.dismiss();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
            startActivity(intent);
        });
        builder.setNegativeButton(getActivity().getResources().getString(R.string.txt_cancel), null);
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
    }

    /**
     * Marks sync as running in both preference stores before queuing the job, so funClickOfSync
     * refuses a second start; FetchContactsJob runs in the background on the roster job manager.
     */
    private void startFetchContact() {
        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msg_sync_started), Toast.LENGTH_SHORT).show();
        securePrefsManager.saveBoolean("IS_MANUAL_SYNC_ON", true);
        PreferenceManager.setBoolean("IS_MANUAL_SYNC_ON", true);
        SocialChainApp.getRosterJobManager().addJobInBackground(new FetchContactsJob(true));
    }
}

/*
 * Shows the user's circles and broadcasts from a local Realm database as a list filtered by a row
 * of category chips, and handles the long-press menu for pinning, inviting, exiting and deleting.
 * onCreate and onResume open the Realm. onCreateView binds the views, subscribes to the shared
 * search query and calls setData, which restores the saved category, loads its query results into
 * the list and builds the chips. Realm change listeners keep the empty-state views, the list and
 * the chip set in step with the database; a chip whose query becomes empty is removed, and if it
 * was selected the view falls back to All Circle. Exit and delete actions pass through
 * confirmation dialogs and then Rx calls collected in one CompositeDisposable, which onDestroy
 * disposes before closing the Realm.
 */
package go.socialchains.app.chat.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.activity.ChooseCheifAdminActivity;
import go.socialchains.app.chat.activity.CircleInviteQrCodeActivity;
import go.socialchains.app.chat.activity.ConversationActivity;
import go.socialchains.app.chat.activity.CreateBroadcastActivity;
import go.socialchains.app.chat.activity.NewCircleInOneActivity;
import go.socialchains.app.chat.base.RxFunction;
import go.socialchains.app.chat.chatarea.adapters.CircleAndBrdAdapter;
import go.socialchains.app.chat.chatarea.adapters.HierarchyCircleAdapter;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.jobs.GetAllGroupsJob;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.databinding.LayoutCircleListNewBinding;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.ConversationType;
import go.socialchains.app.helper.RoleType;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.views.homeScreen.newUI.SharedViewModel;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class CircleFragment extends Fragment implements View.OnClickListener, CircleAndBrdAdapter.OnItemLongClick, HierarchyCircleAdapter.OnItemLongClick {
    /**
     * The category labels below are both the chip text in categoryList and the value saved under
     * the SELECTED_CIRCLE_FILTER preference, which setData matches against its literal cases.
     */
    private static final String TMP_MY_ORG = "My Org";
    private static final String TMP_MY_CIRCLES = "My Circle";
    private static final String TMP_ADMIN_OF = "Admin";
    private static final String TMP_MODERATOR_OF = "Moderator";
    private static final String TMP_MEMBER_OF = "Member";
    private static final String TMP_MY_BROADCAST = "My Broadcast";
    private static final String TMP_ALL_CIRCLE = "All Circle";
    /**
     * These labels are popup item titles; the menu callback and funGetIconByName pick the action
     * and icon by comparing the title text with them.
     */
    private static final String TMP_INVITE = "Invite";
    private static final String TMP_EXIT_CIRCLE = "Exit Circle";
    private static final String TMP_PIN_CIRCLE = "Pin Circle";
    private static final String TMP_UNPIN_CIRCLE = "Unpin Circle";
    private static final String TMP_UNPIN_BRD = "Unpin Broadcast";
    private static final String TMP_PIN_BRD = "Pin Broadcast";
    private static final String TMP_DELETE_CIRCLE = "Delete Circle";
    private static final String TMP_DELETE_HIERARCHY_CIRCLE = "Delete Hierarchy Circle";
    private static final String TMP_DELETE_BRD = "Delete Broadcast";

    LayoutCircleListNewBinding binding;
    private TextView tvEmptyTitle, tvEmptyMsg;
    private LinearLayout llEmptyView;
    private ImageView imgEmptyIcon;
    /**
     * Created lazily by the first exit or delete request and disposed in onDestroy, which stops
     * any pending callbacks.
     */
    private CompositeDisposable compositeDisposable;
    private Button llStartChat;
    /**
     * Results of the any-circle-or-broadcast query; whether they are empty alone decides if the
     * whole empty-state screen shows.
     */
    private RealmResults<RealmConversation> listCheck;

    SecurePrefsManager securePrefsManager;
    /**
     * A random key per fragment instance; onCreate, onResume and onDestroy pass it with the class
     * name to RealmUtils to open and close this fragment's Realm.
     */
    String uuid = UUID.randomUUID().toString();
    Realm realm = null;
    /**
     * Live results for the category lists, replaced each time that category is selected or
     * searched.
     */
    private RealmResults<RealmConversation> listAllCircles;
    private RealmResults<RealmConversation> listMyCircle;
    private RealmResults<RealmConversation> listAdmin;
    private RealmResults<RealmConversation> listModerator;
    private RealmResults<RealmConversation> listMember;
    private RealmResults<RealmConversation> listBroadcast;
    /**
     * Raw hierarchy results, filtered in memory into filteredMyOrgArray rather than shown
     * directly.
     */
    private RealmResults<RealmConversation> listMyHierarchyCircle;
    private HierarchyCircleAdapter hierarchyAdb;
    /**
     * Trimmed text from the shared search query; an empty string means no search is applied to the
     * queries.
     */
    private String searchedText = "";
    /**
     * The My Org rows that pass the parent-role and sub-circle checks; rebuilt as a new list on
     * every filter pass and handed to hierarchyAdb.
     */
    private List<RealmConversation> filteredMyOrgArray = new ArrayList<>();
    /**
     * Label of the selected chip; it must equal one of the category constants for search and
     * updateCircleListAdb to pick the matching query.
     */
    private String selectedCategory = TMP_ALL_CIRCLE;
    /**
     * Chip labels. All Circle is added first and never removed, so index 0 is the fallback used by
     * addRemoveCategory. The chip adapter holds and reorders this same list object.
     */
    private List<String> categoryList = new ArrayList<>();
    private CategoryFilterAdapter adapterCategory;
    /**
     * Unfiltered versions of the category queries, run with an empty search, used only to decide
     * which chips exist.
     */
    private RealmResults<RealmConversation> listMyCircleCount;
    private RealmResults<RealmConversation> listAdminCount;
    private RealmResults<RealmConversation> listModeratorCount;
    private RealmResults<RealmConversation> listMemberCount;
    private RealmResults<RealmConversation> listBroadcastCount;
    private RealmResults<RealmConversation> listMyHierarchyCircleCount;
    private SharedViewModel sharedViewmodel;
    /**
     * Set through setUserVisibleHint; a non-empty search reruns the query only while this is true.
     */
    private boolean isVisibleToUser;


    public static CircleFragment newInstance() {
        return new CircleFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Order matters here: initView must find the empty-state views before setData's
        // updateEmptyUi touches them, and setOnClickListner needs llStartChat from initView.
        binding = DataBindingUtil.inflate(inflater, R.layout.layout_circle_list_new, container, false);
        securePrefsManager = SecurePrefsManager.Companion.getInstance(requireContext());
        initView();
        setOnClickListner();
        observerSearchQuery();
        setData();
        return binding.getRoot();
    }

    private void setOnClickListner() {
        llStartChat.setOnClickListener(this);
        binding.fabCircleOption.setOnClickListener(this);
        binding.sRefreshLayout.setColorSchemeColors(ContextCompat.getColor(SocialChainApp.getInstance(), R.color.newThemeColor));
        binding.sRefreshLayout.setOnRefreshListener(refreshListener);
    }

    /**
     * Queues GetAllGroupsJob unless the selected category equals the broadcast title string, then
     * hides the spinner at once instead of waiting for the job; new data reaches the list through
     * the Realm listeners.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = () -> {
        if (!selectedCategory.equals(SocialChainApp.getInstance().getResources().getString(R.string.titleMyBroadcast))) {
            SocialChainApp.getMiscJobManager().addJobInBackground(new GetAllGroupsJob());
        }
        binding.sRefreshLayout.setRefreshing(false);
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    /**
     * Attaches the shared myCircleListener, which only updates the empty-search view and leaves
     * the adapter as it is.
     */
    private void funCircleListAddListner(RealmResults<RealmConversation> listOfCircle) {
        if (DBUtils.checkRealmResultValid(listOfCircle)) {
            listOfCircle.addChangeListener(myCircleListener);
        }
    }

    /**
     * Hierarchy results use myHierarchyListener instead, because each change has to be filtered
     * again into filteredMyOrgArray.
     */
    private void funMyHierarchyCircleAddListner() {
        if (DBUtils.checkRealmResultValid(listMyHierarchyCircle)) {
            listMyHierarchyCircle.addChangeListener(myHierarchyListener);
        }
    }

    /**
     * Runs the presence query, sets the empty state once now, then listens so the state follows
     * later database changes.
     */
    private void checkAnyCircleOrBrdExist() {
        listCheck = ConversationApi.checkAnyCircleOrBrdExist(realm);
        updateEmptyUi();
        listCheck.addChangeListener(chatAllCircleBrd);
    }

    /**
     * Called with the changed results of whichever circle or broadcast list is attached; it passes
     * on only whether they are empty.
     */
    private final RealmChangeListener<RealmResults<RealmConversation>> myCircleListener = chatList -> {
        if (chatList != null && chatList.isValid()) {
            checkIsAllEmptyCircleWithList(chatList.isEmpty());
        }
    };

    private final RealmChangeListener<RealmResults<RealmConversation>> myHierarchyListener = chatList -> {
        if (chatList != null && chatList.isValid()) {
            myHierarchyCircleFilter(chatList);
        }
    };

    private final RealmChangeListener<RealmResults<RealmConversation>> chatAllCircleBrd = chatList -> updateEmptyUi();

    /**
     * Invalid and empty presence results both show the empty-state screen with its create button
     * and hide the chips and the floating button; any row at all reverses that.
     */
    private void updateEmptyUi() {
        if (DBUtils.checkRealmResultValid(listCheck)) {
            if (listCheck.isEmpty()) {
                binding.llCategoryView.setVisibility(View.GONE);
                binding.fabCircleOption.setVisibility(View.GONE);
                llEmptyView.setVisibility(View.VISIBLE);
            } else {
                binding.llCategoryView.setVisibility(View.VISIBLE);
                binding.fabCircleOption.setVisibility(View.VISIBLE);
                llEmptyView.setVisibility(View.GONE);
            }
        } else {
            binding.llCategoryView.setVisibility(View.GONE);
            binding.fabCircleOption.setVisibility(View.GONE);
            llEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private void setData() {
        try {
            // realm is normally opened in onCreate; if it is null nothing is loaded here, but the
            // chip adapter is still created below.
            if (realm != null) {
                checkAnyCircleOrBrdExist();
                // If the stored value is null, String.valueOf turns it into the text null, which
                // matches no case, so the default branch selects All Circle; any unknown saved
                // value falls back the same way.
                this.selectedCategory = PreferenceManager.getString("SELECTED_CIRCLE_FILTER");
                switch (String.valueOf(this.selectedCategory)) {
                    case "My Org":
                        funMyOrg();
                        break;
                    case "My Circle":
                        funMyCircle();
                        break;
                    case "Admin":
                        funAdminOf();
                        break;
                    case "Moderator":
                        funModeratorOf();
                        break;
                    case "Member":
                        funMemberOf();
                        break;
                    case "My Broadcast":
                        funMyBroadcast();
                        break;
                    default:
                        this.selectedCategory = TMP_ALL_CIRCLE;
                        funAllCircle();
                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter has to exist before circleCategoryCheck runs, because every
        // addRemoveCategory call pushes the list into adapterCategory.
        adapterCategory = new CategoryFilterAdapter(categoryList);
        binding.rvCategoryList.setAdapter(adapterCategory);
        circleCategoryCheck();
    }

    /**
     * Builds the chip list from scratch: All Circle first, then one chip per category whose
     * unfiltered query has rows. Each count query also gets a listener, so chips appear and
     * disappear as data changes. My Org goes through myHierarchyCircleCount because its rule needs
     * a per-row parent lookup rather than plain emptiness.
     */
    private void circleCategoryCheck() {
        categoryList.clear();
        categoryList.add(TMP_ALL_CIRCLE);
        listMyHierarchyCircleCount = ConversationApi.getMyHierarchyCircleList(realm, "");
        if (listMyHierarchyCircleCount != null)
            listMyHierarchyCircleCount.addChangeListener(myOrgCount);
        myHierarchyCircleCount(listMyHierarchyCircleCount);
        listMyCircleCount = ConversationApi.getCircleListLimit(realm, "");
        if (listMyCircleCount != null)
            listMyCircleCount.addChangeListener(myCircleCount);
        addRemoveCategory(listMyCircleCount.isEmpty(), TMP_MY_CIRCLES);
        listAdminCount = ConversationApi.getModeratorCircleList(realm, RoleType.ROLE_ADMIN, "");
        listAdminCount.addChangeListener(adminCount);
        addRemoveCategory(listAdminCount.isEmpty(), TMP_ADMIN_OF);
        listModeratorCount = ConversationApi.getModeratorCircleList(realm, RoleType.ROLE_MODERATOR, "");
        listModeratorCount.addChangeListener(moderatorCount);
        addRemoveCategory(listModeratorCount.isEmpty(), TMP_MODERATOR_OF);
        listMemberCount = ConversationApi.getCircleAsMemberListWithSearch(realm, "");
        listMemberCount.addChangeListener(memberCount);
        addRemoveCategory(listMemberCount.isEmpty(), TMP_MEMBER_OF);
        listBroadcastCount = ConversationApi.getBroadcastListWithSearch(realm, "");
        listBroadcastCount.addChangeListener(broadcastCount);
        addRemoveCategory(listBroadcastCount.isEmpty(), TMP_MY_BROADCAST);
    }

    /**
     * Each count listener re-evaluates only its own chip whenever its unfiltered query changes.
     */
    private final RealmChangeListener<RealmResults<RealmConversation>> broadcastCount = chatList -> addRemoveCategory(chatList.isEmpty(), TMP_MY_BROADCAST);

    private final RealmChangeListener<RealmResults<RealmConversation>> memberCount = chatList -> addRemoveCategory(chatList.isEmpty(), TMP_MEMBER_OF);

    private final RealmChangeListener<RealmResults<RealmConversation>> moderatorCount = chatList -> addRemoveCategory(chatList.isEmpty(), TMP_MODERATOR_OF);

    private final RealmChangeListener<RealmResults<RealmConversation>> adminCount = chatList -> addRemoveCategory(chatList.isEmpty(), TMP_ADMIN_OF);

    private final RealmChangeListener<RealmResults<RealmConversation>> myCircleCount = chatList -> addRemoveCategory(chatList.isEmpty(), TMP_MY_CIRCLES);

    private final RealmChangeListener<RealmResults<RealmConversation>> myOrgCount = this::myHierarchyCircleCount;

    /**
     * Removing a chip that is currently selected moves the selection to the first chip and reloads
     * the list; adding skips labels already present, so repeated listener calls never duplicate a
     * chip. Either way the list is re-sorted and redrawn. Example: Admin is selected and its count
     * query turns empty, so Admin is removed, selectedCategory becomes All Circle and funAllCircle
     * runs.
     */
    private void addRemoveCategory(boolean empty, String cateName) {
        if (empty) {
            categoryList.remove(cateName);
            if (selectedCategory.equals(cateName)) {
                selectedCategory = categoryList.get(0);
                updateCircleListAdb();
            }
        } else {
            if (!categoryList.contains(cateName)) {
                categoryList.add(cateName);
            }
        }
        adapterCategory.updateList(categoryList);
    }

    /**
     * The argument is true when the shown list is empty. An empty list with no search hides the
     * no-result view; with a search it shows a message chosen by whether the broadcast title is
     * the selected category. A non-empty list defers to the attached adapter's own item count.
     */
    private void checkIsAllEmptyCircleWithList(boolean circleListLimit) {
        if (circleListLimit) {
            if (searchedText.isEmpty()) {
                binding.llEmptySearchView.setVisibility(View.GONE);
            } else {
                binding.tvEmptySearchMsg.setText(selectedCategory.equals(
                        SocialChainApp.getInstance().getResources().getString(R.string.titleMyBroadcast))
                        ? SocialChainApp.getInstance().getResources().getString(R.string.noSearchBrd)
                        : SocialChainApp.getInstance().getResources().getString(R.string.noSearchCircle));
                binding.llEmptySearchView.setVisibility(View.VISIBLE);
            }

        } else {
            funCheckEmptyRecyclerView();
        }
    }

    /**
     * Reads the item count of whatever adapter is on rvListFilter, so one must already be attached
     * when this runs.
     */
    private void funCheckEmptyRecyclerView() {
        if (binding.rvListFilter.getAdapter().getItemCount() == 0) {
            binding.llEmptySearchView.setVisibility(View.VISIBLE);
        } else {
            binding.llEmptySearchView.setVisibility(View.GONE);
        }
    }

    /**
     * A fresh adapter replaces the old one on each call. Type 3 is passed only for broadcasts and
     * switches the header to Broadcast; type 2 is used for every circle category. Invalid results
     * leave the previous adapter and header in place.
     */
    private void circleListAdpUpdate(RealmResults<RealmConversation> result, int type, String title) {
        if (DBUtils.checkRealmResultValid(result)) {
            CircleAndBrdAdapter adb = new CircleAndBrdAdapter(getActivity(), type, title, result, this);
            binding.rvListFilter.setAdapter(adb);
            binding.tvHeaderTitle.setText(type == 3 ? "Broadcast" : "Active Circles");
            checkIsAllEmptyCircleWithList(result.isEmpty());
        }
    }

    /**
     * The adapter is created with the current filtered list and then refilled by
     * myHierarchyCircleFilter; hierarchyAdb must be set here first because both the filter and
     * myHierarchyListener call its updateList.
     */
    private void myHierarchyCircleSearchUpdate() {
        hierarchyAdb = new HierarchyCircleAdapter(getActivity(), 2, filteredMyOrgArray, this);
        binding.rvListFilter.setAdapter(hierarchyAdb);
        binding.tvHeaderTitle.setText("Active Circles");
        myHierarchyCircleFilter(listMyHierarchyCircle);
    }

    /**
     * The empty-state widgets are looked up by id from the root view rather than through binding
     * fields.
     */
    private void initView() {
        llEmptyView = binding.getRoot().findViewById(R.id.llEmptyView);
        imgEmptyIcon = binding.getRoot().findViewById(R.id.imgEmptyIcon);
        tvEmptyTitle = binding.getRoot().findViewById(R.id.tvEmptyTitle);
        tvEmptyMsg = binding.getRoot().findViewById(R.id.tvEmptyMsg);
        llStartChat = binding.getRoot().findViewById(R.id.llStartChat);
        imgEmptyIcon.setImageResource(R.drawable.ic_circle_empty);
        tvEmptyTitle.setText(R.string.txt_empty_msg_circle);
        tvEmptyMsg.setText(R.string.circle_empty_msg);
        llStartChat.setText(R.string.btn_create_circle);

        binding.rvListFilter.setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.rvCategoryList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        // Turning off change animations makes item updates coming from Realm redraw in place
        // instead of cross-fading.
        RecyclerView.ItemAnimator itemAnimator = binding.rvListFilter.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Invite is offered for privacy value 1, or otherwise for a role value at or below ROLE_ADMIN.
     * Exit is left out only when the role value is at or below ROLE_SUPER_ADMIN and the member
     * count is exactly 1.
     */
    private void funAddInviteExitItem(List<String> list, RealmConversation cConversation) {
        if (cConversation.getPrivacy().equals("1"))
            list.add(TMP_INVITE);
        else if (cConversation.getRole() <= RoleType.ROLE_ADMIN) {
            list.add(TMP_INVITE);
        }

        if (cConversation.getRole() > RoleType.ROLE_SUPER_ADMIN || cConversation.getGroupMemberCount() != 1)
            list.add(TMP_EXIT_CIRCLE);
    }

    /**
     * Users still in the circle get pin or unpin first, then invite and exit; others get Delete
     * Circle. Users with a role value at or below ROLE_SUPER_ADMIN also get a delete entry, the
     * hierarchy variant when the circle is a hierarchy with sub-circles, so any delete entry comes
     * after pin, invite and exit.
     */
    private void funAddInviteExitDeleteMenu(List<String> list, RealmConversation cConversation) {
        if (Boolean.TRUE.equals(cConversation.getExistInCircle())) {
            list.add(Boolean.TRUE.equals(cConversation.isPinConversation())
                    ? SocialChainApp.getInstance().getResources().getString(R.string.txt_unpin_circle) :
                    SocialChainApp.getInstance().getResources().getString(R.string.txt_pin_circle));
            funAddInviteExitItem(list, cConversation);
        } else {
            list.add(TMP_DELETE_CIRCLE);
        }
        if (cConversation.getRole() <= RoleType.ROLE_SUPER_ADMIN) {
            if (Boolean.TRUE.equals(cConversation.isHierarchy()) && cConversation.getSubCircleCount() > 0) {
                list.add(TMP_DELETE_HIERARCHY_CIRCLE);
            } else {
                list.add(TMP_DELETE_CIRCLE);
            }
        }
    }

    /**
     * Only group and broadcast conversations produce entries; any other type returns an empty
     * list, and openLongPopupMenu then shows nothing. Broadcast labels come from string resources.
     */
    private List<String> funGetDialogOptionMenu(RealmConversation cConversation) {
        List<String> list = new ArrayList<>();
        switch (cConversation.getConversationType()) {
            case ConversationType.GROUP:
                funAddInviteExitDeleteMenu(list, cConversation);
                break;
            case ConversationType.BROADCAST:
                list.add(Boolean.TRUE.equals(cConversation.isPinConversation()) ? SocialChainApp.getInstance().getResources().getString(R.string.txt_unpin_broadcast) :
                        SocialChainApp.getInstance().getResources().getString(R.string.txt_pin_broadcast));
                list.add(SocialChainApp.getInstance().getResources().getString(R.string.txt_delete_broadcast));
                break;
        }
        return list;
    }

    /**
     * A circle with sub-circles can be deleted only as a hierarchy; a non-hierarchy circle with
     * sub-circles gets a toast and no dialog. A null conversation, or one without sub-circles,
     * gets the plain delete confirmation.
     */
    private void funDialogDeleteCircleClick(RealmConversation cConversation) {
        try {
            if (cConversation != null && cConversation.getSubCircleCount() > 0) {
                if (Boolean.TRUE.equals(cConversation.isHierarchy())) {
                    alertDeleteAndExit(SocialChainApp.getInstance().getResources().getString(R.string.alert_delete_hierarchy_circle), "Delete hierarchy Circle?", cConversation);
                } else
                    Toast.makeText(getActivity(), getResources().getString(R.string.cantDeleteTopCircle), Toast.LENGTH_LONG).show();
            } else
                alertDeleteAndExit(SocialChainApp.getInstance().getResources().getString(R.string.alert_delete_circle), "Delete Circle?", cConversation);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * A user with a role value at or below ROLE_SUPER_ADMIN who is still in a circle with more
     * than one member gets the choose-admin alert instead of the exit confirmation. Example: such
     * a user in a circle of 3 members reaches setAlertForOwnerExit, while a user with a higher
     * role value gets the plain exit dialog.
     */
    private void funDialogExitCircleClick(RealmConversation cConversation) {
        if (cConversation.getRole() <= RoleType.ROLE_SUPER_ADMIN && cConversation.getGroupMemberCount() > 1 && Boolean.TRUE.equals(cConversation.getExistInCircle()))
            setAlertForOwnerExit(cConversation);
        else
            alertDeleteAndExit(SocialChainApp.getInstance().getResources().getString(R.string.alert_exit_circle), "Exit Circle?", cConversation);
    }

    /**
     * One confirm dialog serves exit, circle delete and broadcast delete. The action is chosen
     * afterwards by comparing msg with the string resources, so callers must pass one of those
     * resource strings unchanged. With cancelable off, only Cancel, the close icon or the action
     * button dismiss it.
     */
    private void alertDeleteAndExit(String msg, String title, RealmConversation cConversation) {
        Dialog dialog_success = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialog_success.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_success.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog_success.getWindow().setBackgroundDrawable(ChatUtils.setBackgoundBorder(0, 20, Color.WHITE, Color.WHITE));
        dialog_success.setCancelable(false);
        dialog_success.setContentView(R.layout.new_theme_alert);


        ImageView imgClose = dialog_success.findViewById(R.id.imgClose);
        TextView tvAlertTitle = dialog_success.findViewById(R.id.tvAlertTitle);
        TextView tvAlertMessage = dialog_success.findViewById(R.id.tvAlertMessage);
        TextView tvCancel = dialog_success.findViewById(R.id.tvCancel);
        TextView tvExitOrDelete = dialog_success.findViewById(R.id.tvExitOrDelete);


        tvAlertTitle.setText(title);
        // Only the exit message labels the button Exit; every other message, broadcast delete
        // included, shows Delete.
        tvExitOrDelete.setText(msg.equals(getResources().getString(R.string.alert_exit_circle)) ? "Exit" : "Delete");
        tvAlertMessage.setText(msg);
        tvCancel.setOnClickListener(v -> dialog_success.dismiss());
        imgClose.setOnClickListener(v -> dialog_success.dismiss());
        tvExitOrDelete.setOnClickListener(v -> {
            dialog_success.dismiss();
            // For a circle the user is still in, sub-circles route to deleteHierarchyGroup, which
            // runs only when the circle is marked hierarchy, and no sub-circles route to
            // deleteGroup. If the user is no longer in it, or realm is null,
            // ConversationApi.deleteCircle is called with the jid instead of the RxFunction calls.
            if (msg.equals(SocialChainApp.getInstance().getResources().getString(R.string.alert_delete_circle)) || msg.equals(SocialChainApp.getInstance().getResources().getString(R.string.alert_delete_hierarchy_circle))) {
                if (realm != null && Boolean.TRUE.equals(cConversation.getExistInCircle())) {
                    if (cConversation.getSubCircleCount() > 0) {
                        if (cConversation.isHierarchy()) {
                            deleteHierarchyGroup(cConversation);
                        }
                    } else
                        deleteGroup(cConversation);
                } else
                    ConversationApi.deleteCircle(cConversation.getJid());
            } else if (msg.equals(SocialChainApp.getInstance().getResources().getString(R.string.alert_exit_circle))) {
                if (realm != null)
                    exitFromCircle(cConversation);
            } else
                ConversationApi.deleteCircle(cConversation.getJid());
        });
        dialog_success.show();
    }


    /**
     * Removes the current user, by stored profile id and user name, from the circle. A response
     * without room_id is treated as a failure and its text is shown: message when status_code is
     * present, otherwise data. A response with room_id shows nothing further here.
     */
    private void exitFromCircle(RealmConversation cConversation) {
        Utilities.showProgress(getActivity());
        if (compositeDisposable == null)
            compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(RxFunction.removeGroupMember(realm, cConversation.getJid(), securePrefsManager.getString("meProfileId"), SocialChainApp.getUserName()).subscribeWith(new DisposableObserver<JSONObject>() {
            @Override
            public void onNext(@NonNull JSONObject response) {
                Utilities.dismissProgress();
                if (response != null) {
                    if (!response.has("room_id")) {
                        String error = response.optString(response.has("status_code") ? "message" : "data");
                        Utilities.customDialogErrorInfo(getActivity(), SocialChainApp.getInstance().getResources().getString(R.string.alert_title_note), "" + error);
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                Utilities.dismissProgress();
                Utilities.customDialogErrorInfo(getActivity(), SocialChainApp.getInstance().getResources().getString(R.string.alert_title_note), "" + e.getMessage());
            }

            @Override
            public void onComplete() {
                ChatUtils.printLog("FileCreateDeleteLog", "");
            }
        }));
    }


    /**
     * Only the progress indicator reacts to the outcome; neither success nor failure shows a
     * message.
     */
    private void deleteGroup(RealmConversation cConversation) {
        Utilities.showProgress(getActivity());
        if (compositeDisposable == null)
            compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(RxFunction.deleteGroupRX(realm, cConversation.getServerCircleId(), cConversation.getJid(), cConversation.getGenesisId()).subscribeWith(new DisposableObserver<Boolean>() {
            @Override
            public void onNext(@NonNull Boolean response) {
                Utilities.dismissProgress();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                Utilities.dismissProgress();
            }

            @Override
            public void onComplete() {
                ChatUtils.printLog("FileCreateDeleteLog", "");
            }
        }));
    }

    /**
     * The JSON response is interpreted by funHierarchyCircleDeleteResponse; an error only
     * dismisses the progress indicator.
     */
    private void deleteHierarchyGroup(RealmConversation cConversation) {
        Utilities.showProgress(getActivity());
        if (compositeDisposable == null)
            compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(RxFunction.deleteHierarchyGroupRX(realm, cConversation.getServerCircleId(), cConversation.getJid()).subscribeWith(new DisposableObserver<JSONObject>() {
            @Override
            public void onNext(@NonNull JSONObject response) {
                Utilities.dismissProgress();
                funHierarchyCircleDeleteResponse(response);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                Utilities.dismissProgress();
            }

            @Override
            public void onComplete() {
                ChatUtils.printLog("FileCreateDeleteLog", "");
            }
        }));
    }

    /**
     * The Ok button opens the chief-admin chooser for this circle. There is no negative button, so
     * dismissing the alert any other way does nothing further.
     */
    private void setAlertForOwnerExit(RealmConversation cConversation) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(SocialChainApp.getInstance().getResources().getString(R.string.alert_title_note));
        builder.setMessage(SocialChainApp.getInstance().getResources().getString(R.string.alert_make_other_superadmin));
        builder.setPositiveButton("Ok", (dialog, which) -> {
            dialog.dismiss();
            Intent intent = new Intent(getActivity(), ChooseCheifAdminActivity.class);
            intent.putExtra("ARGS_JID", cConversation.getJid());
            startActivity(intent);

        });
        AlertDialog alert = builder.create();
        alert.show();
        // AlertDialog creates its buttons only when shown, so getButton is called after show to
        // set the color.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
    }

    /**
     * Starts from a new list each time, so rows from an earlier pass never remain. When the
     * results are invalid or realm is null, the adapter keeps whatever it showed before.
     */
    private void myHierarchyCircleFilter(RealmResults<RealmConversation> result) {
        filteredMyOrgArray = new ArrayList<>();
        if (DBUtils.checkRealmResultValid(result) && realm != null) {
            funMyOrgQueryForLoopFilter(result);
            hierarchyAdb.updateList(filteredMyOrgArray);

            checkIsAllEmptyCircleWithList(filteredMyOrgArray.isEmpty());
        }
    }

    /**
     * This count list drives only the My Org chip. The count result is true when nothing
     * qualifies, and in that case the chip is removed.
     */
    private void myHierarchyCircleCount(RealmResults<RealmConversation> result) {
        if (DBUtils.checkRealmResultValid(result) && realm != null) {
            addRemoveCategory(funMyOrgQueryForLoopCount(result), TMP_MY_ORG);
        }
    }

    /**
     * A null response does nothing. Without room_id the text comes from message or data; only a
     * case-insensitive match of Hierarchy Deleted counts as success, and anything else is shown as
     * an error. A response carrying room_id produces the Not Exists toast.
     */
    private void funHierarchyCircleDeleteResponse(JSONObject response) {
        if (response != null) {
            if (!response.has("room_id")) {
                String data = response.optString(response.has("status_code") ? "message" : "data");
                if (!data.equalsIgnoreCase("Hierarchy Deleted"))
                    Utilities.customDialogErrorInfo(requireActivity(), getResources().getString(R.string.alert_title_note), "" + data);
                else {
                    Toast.makeText(requireActivity(), "Hierarchy Deleted Successfully", Toast.LENGTH_SHORT).show();
                }
            } else
                Toast.makeText(requireActivity(), "Not Exists", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both row helpers on this path return false, so the loop never breaks: every row is checked
     * and each qualifying one is added to filteredMyOrgArray.
     */
    private void funMyOrgQueryForLoopFilter(RealmResults<RealmConversation> result) {
        for (RealmConversation cConversation : result) {
            boolean ret = funAddOrdCircleInArray(cConversation);
            if (ret)
                break;
        }
    }

    /**
     * Stops at the first qualifying row and returns false, which keeps the chip. Example: row A
     * has no parent and 0 sub-circles, and row B has a parent whose role is neither
     * ROLE_SUPER_ADMIN nor ROLE_DEFAULT_ADMIN; A fails, B qualifies, the loop breaks and false is
     * returned. No rows, or none qualifying, return true.
     */
    private boolean funMyOrgQueryForLoopCount(RealmResults<RealmConversation> result) {
        boolean noneQualifies = true;
        for (RealmConversation cConversation : result) {
            boolean ret = funAddOrdCircleInArrayCount(cConversation);
            if (ret) {
                noneQualifies = false;
                break;
            }
        }
        return noneQualifies;
    }

    /**
     * A child circle is listed only when its parent row exists, is valid and has a role that is
     * neither ROLE_SUPER_ADMIN nor ROLE_DEFAULT_ADMIN.
     */
    private boolean funAddArrayItemMyOrg(RealmConversation cConversation, RealmConversation cParentConversation) {
        if (DBUtils.checkRealmObjectValid(cParentConversation) && cParentConversation.getRole() != RoleType.ROLE_SUPER_ADMIN
                && cParentConversation.getRole() != RoleType.ROLE_DEFAULT_ADMIN) {
            filteredMyOrgArray.add(cConversation);
        }
        return false;
    }

    /**
     * A top-level circle, one without a parent id, is listed only when it has sub-circles.
     */
    private boolean funAddIdParentEmptyMyOrg(RealmConversation cConversation) {
        if (cConversation.getSubCircleCount() > 0) {
            filteredMyOrgArray.add(cConversation);
        }
        return false;
    }

    /**
     * Applies the same parent rule as funAddArrayItemMyOrg but returns the decision instead of
     * adding to the list; the two pairs must stay in step, or the chip and the list disagree.
     */
    private boolean funAddArrayItemMyOrgCount(RealmConversation cConversation, RealmConversation cParentConversation) {
        return DBUtils.checkRealmObjectValid(cParentConversation) && cParentConversation.getRole() != RoleType.ROLE_SUPER_ADMIN
                && cParentConversation.getRole() != RoleType.ROLE_DEFAULT_ADMIN;
    }

    private boolean funAddIdParentEmptyMyOrgCount(RealmConversation cConversation) {
        return cConversation.getSubCircleCount() > 0;
    }

    /**
     * Invalid Realm rows are skipped. The parent is found by looking up the parent id as a server
     * circle id.
     */
    private boolean funAddOrdCircleInArray(RealmConversation cConversation) {
        if (DBUtils.checkRealmObjectValid(cConversation)) {
            if (!ChatUtils.checkStringIsNullOrEmpty(cConversation.getParentID())) {
                RealmConversation cParentConversation = ConversationApi.getConversationFromServerCircleId(realm, cConversation.getParentID());
                return funAddArrayItemMyOrg(cConversation, cParentConversation);
            } else
                return funAddIdParentEmptyMyOrg(cConversation);
        } else
            return false;
    }

    private boolean funAddOrdCircleInArrayCount(RealmConversation cConversation) {
        if (DBUtils.checkRealmObjectValid(cConversation)) {
            if (!ChatUtils.checkStringIsNullOrEmpty(cConversation.getParentID())) {
                RealmConversation cParentConversation = ConversationApi.getConversationFromServerCircleId(realm, cConversation.getParentID());
                return funAddArrayItemMyOrgCount(cConversation, cParentConversation);
            } else
                return funAddIdParentEmptyMyOrgCount(cConversation);
        } else
            return false;
    }

    /**
     * Each category loader follows the same steps: save the choice, run its query with the current
     * search text, install a fresh adapter and attach the change listener.
     */
    private void funAllCircle() {
        PreferenceManager.setString("SELECTED_CIRCLE_FILTER", TMP_ALL_CIRCLE);
        listAllCircles = ConversationApi.getAllCirclesList(realm, searchedText);
        circleListAdpUpdate(listAllCircles, 2, SocialChainApp.getInstance().getResources().getString(R.string.txtAllCircles));
        funCircleListAddListner(listAllCircles);
    }

    /**
     * My Org uses the hierarchy adapter and the in-memory filter instead of circleListAdpUpdate.
     */
    private void funMyOrg() {
        PreferenceManager.setString("SELECTED_CIRCLE_FILTER", TMP_MY_ORG);
        listMyHierarchyCircle = ConversationApi.getMyHierarchyCircleList(realm, searchedText);
        myHierarchyCircleSearchUpdate();
        funMyHierarchyCircleAddListner();
    }

    private void funMyCircle() {
        PreferenceManager.setString("SELECTED_CIRCLE_FILTER", TMP_MY_CIRCLES);
        listMyCircle = ConversationApi.getCircleListLimit(realm, searchedText);
        circleListAdpUpdate(listMyCircle, 2, SocialChainApp.getInstance().getResources().getString(R.string.titleMyCircle));
        funCircleListAddListner(listMyCircle);
    }

    private void funAdminOf() {
        PreferenceManager.setString("SELECTED_CIRCLE_FILTER", TMP_ADMIN_OF);
        listAdmin = ConversationApi.getModeratorCircleList(realm, RoleType.ROLE_ADMIN, searchedText);
        circleListAdpUpdate(listAdmin, 2, SocialChainApp.getInstance().getResources().getString(R.string.txtYouAdmin));
        funCircleListAddListner(listAdmin);
    }

    private void funModeratorOf() {
        PreferenceManager.setString("SELECTED_CIRCLE_FILTER", TMP_MODERATOR_OF);
        listModerator = ConversationApi.getModeratorCircleList(realm, RoleType.ROLE_MODERATOR, searchedText);
        circleListAdpUpdate(listModerator, 2, SocialChainApp.getInstance().getResources().getString(R.string.txtYouModerator));
        funCircleListAddListner(listModerator);
    }

    private void funMemberOf() {
        PreferenceManager.setString("SELECTED_CIRCLE_FILTER", TMP_MEMBER_OF);
        listMember = ConversationApi.getCircleAsMemberListWithSearch(realm, searchedText);
        circleListAdpUpdate(listMember, 2, SocialChainApp.getInstance().getResources().getString(R.string.txtYouMember));
        funCircleListAddListner(listMember);
    }

    /**
     * Broadcasts pass type 3, so the header reads Broadcast.
     */
    private void funMyBroadcast() {
        PreferenceManager.setString("SELECTED_CIRCLE_FILTER", TMP_MY_BROADCAST);
        listBroadcast = ConversationApi.getBroadcastListWithSearch(realm, searchedText);
        circleListAdpUpdate(listBroadcast, 3, SocialChainApp.getInstance().getResources().getString(R.string.titleMyBroadcast));
        funCircleListAddListner(listBroadcast);
    }

    /**
     * The floating button offers circle or broadcast creation; the empty-state button goes
     * straight to circle creation.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.fabCircleOption) {
            openNewConversationDialog();
        } else if (id == R.id.llStartChat) {
            startActivity(new Intent(getActivity(), NewCircleInOneActivity.class).putExtra("ARGS_INTENT", "GROUP"));
        }
    }

    @Override
    public void onItemClick(RealmConversation conversationModel) {
        if (DBUtils.checkRealmObjectValid(conversationModel)) {
            Intent in = new Intent(getActivity(), ConversationActivity.class);
            in.putExtra("ARGS_JID", conversationModel.getJid());
            startActivity(in);
        }
    }


    @Override
    public void onItemLongClick(RealmConversation conversationModel, View v) {
        if (DBUtils.checkRealmObjectValid(conversationModel))
            openLongPopupMenu(conversationModel, v);
    }

    /**
     * Each option dismisses the sheet before starting its activity, passing GROUP or BROADCAST as
     * ARGS_INTENT.
     */
    private void openNewConversationDialog() {
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.CustomBottomSheetDialogTheme);
        mBottomSheetDialog.setContentView(R.layout.layout_fab_items);
        TextView tvCreateCircle = mBottomSheetDialog.findViewById(R.id.tvCreateCircle);
        TextView tvCreateBroadcast = mBottomSheetDialog.findViewById(R.id.tvCreateBroadcast);
        tvCreateCircle.setOnClickListener(v -> {
            mBottomSheetDialog.dismiss();
            startActivity(new Intent(getActivity(), NewCircleInOneActivity.class).putExtra("ARGS_INTENT", "GROUP"));
        });
        tvCreateBroadcast.setOnClickListener(v -> {
            mBottomSheetDialog.dismiss();
            startActivity(new Intent(getActivity(), CreateBroadcastActivity.class).putExtra("ARGS_INTENT", "BROADCAST"));
        });
        mBottomSheetDialog.show();
    }

    /**
     * Pin, invite and delete-type names map to their drawables, and exit shares the delete
     * drawable; any other name returns 0.
     */
    private int funGetIconByName(String menuName) {
        int resourcePath = 0;
        switch (menuName) {
            case TMP_PIN_CIRCLE:
            case TMP_UNPIN_CIRCLE:
            case TMP_UNPIN_BRD:
            case TMP_PIN_BRD:
                resourcePath = R.drawable.ic_pin_conv_new;
                break;
            case TMP_INVITE:
                resourcePath = R.drawable.ic_invite_link_circle;
                break;
            case TMP_DELETE_HIERARCHY_CIRCLE:
            case TMP_EXIT_CIRCLE:
            case TMP_DELETE_CIRCLE:
            case TMP_DELETE_BRD:
                resourcePath = R.drawable.ic_delele_brd_circle;
                break;
        }
        return resourcePath;
    }

    /**
     * Labels come from funGetDialogOptionMenu; with none, no popup is shown. Exit uses a
     * black-tinted delete icon and the other delete-type entries a red one, so two separately
     * tinted drawables are prepared.
     */
    private void openLongPopupMenu(RealmConversation cConversation, View v) {

        List<String> tempList = funGetDialogOptionMenu(cConversation);
        if (tempList.size() < 1) {
            return;
        }
        MenuBuilder menuBuilder = new MenuBuilder(getActivity());
        Drawable blackDeleteIcon = DrawableCompat.wrap(ResourcesCompat.getDrawable(getActivity().getResources(),
                R.drawable.ic_delele_brd_circle, null));
        DrawableCompat.setTint(blackDeleteIcon, Color.BLACK);
        Drawable redDeleteIcon = DrawableCompat.wrap(ResourcesCompat.getDrawable(getActivity().getResources(),
                R.drawable.ic_delele_brd_circle, null));
        DrawableCompat.setTint(redDeleteIcon, Color.RED);
        for (int i = 0; i < tempList.size(); i++) {
            String itemName = tempList.get(i);
            if (itemName.equalsIgnoreCase(TMP_EXIT_CIRCLE)) {
                menuBuilder.add(itemName).setIcon(blackDeleteIcon);
            } else if (funGetIconByName(itemName) == R.drawable.ic_delele_brd_circle) {
                menuBuilder.add(itemName).setIcon(redDeleteIcon);
            } else
                menuBuilder.add(itemName).setIcon(funGetIconByName(itemName));
        }

        MenuPopupHelper menuPopupHelper = new MenuPopupHelper(getActivity(), menuBuilder, v);
        menuPopupHelper.setForceShowIcon(true);
        // setForceShowIcon makes the popup draw the icons set above, which menu popups otherwise
        // leave out.
        menuPopupHelper.show();

        // The delete entry is always the last one; show its title in red
        if (tempList.contains(TMP_DELETE_BRD) || tempList.contains(TMP_DELETE_CIRCLE) || tempList.contains(TMP_DELETE_HIERARCHY_CIRCLE)) {
            // The last item's title is replaced by a red span; the callback below still matches it
            // because toString on the span returns the plain text.
            MenuItem item = menuBuilder.getItem((tempList.size()) - 1);
            SpannableString s = new SpannableString(item.getTitle());
            s.setSpan(new ForegroundColorSpan(Color.RED), 0, s.length(), 0);
            item.setTitle(s);
        }

        menuBuilder.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(@NonNull MenuBuilder menu, @NonNull MenuItem item) {
                // Selection is matched on title text, so a title loaded from resources triggers an
                // action only if it equals one of the constants. Pin and unpin both call
                // setPinConversation, which receives only the jid.
                switch (item.getTitle().toString()) {
                    case TMP_PIN_CIRCLE:
                    case TMP_UNPIN_CIRCLE:
                    case TMP_UNPIN_BRD:
                    case TMP_PIN_BRD:
                        ConversationApi.setPinConversation(realm, cConversation.getJid());
                        return true;
                    case TMP_INVITE:
                        Intent intent = new Intent(getActivity(), CircleInviteQrCodeActivity.class);
                        intent.putExtra("ARGS_JID", cConversation.getJid());
                        startActivity(intent);
                        return true;
                    case TMP_DELETE_HIERARCHY_CIRCLE:
                    case TMP_DELETE_CIRCLE:
                        funDialogDeleteCircleClick(cConversation);
                        return true;
                    case TMP_DELETE_BRD:
                        // Broadcast delete goes straight to the confirm dialog, whose message
                        // falls through to ConversationApi.deleteCircle.
                        alertDeleteAndExit(SocialChainApp.getInstance().getResources().getString(R.string.alert_delete_broadcast), "Delete Broadcast?", cConversation);
                        return true;
                    case TMP_EXIT_CIRCLE:
                        funDialogExitCircleClick(cConversation);
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public void onMenuModeChange(@NonNull MenuBuilder menu) {

            }
        });

    }

    /**
     * The Realm is reopened if it is null or closed, using the same uuid and class name that
     * onDestroy uses to close it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (realm == null || realm.isClosed())
            realm = RealmUtils.getInstance(uuid, getClass().getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view model is scoped to the activity, so the search query is shared with the host
        // screen; getActivity must be non-null at this point.
        sharedViewmodel = new ViewModelProvider(getActivity()).get(SharedViewModel.class);
        super.onCreate(savedInstanceState);
        if (realm == null || realm.isClosed())
            realm = RealmUtils.getInstance(uuid, getClass().getName());
    }

    /**
     * Acts only when the trimmed query differs from searchedText, so "abc " after "abc" does
     * nothing. Clearing the search always reruns the query; a non-empty query reruns it only while
     * isVisibleToUser is true, and otherwise it is just stored for the next load.
     */
    void observerSearchQuery() {
        try {
            sharedViewmodel.getSearchQuery().observe(getViewLifecycleOwner(), query -> {
                if (!searchedText.trim().equals(query.trim())) {
                    searchedText = query.trim();
                    if (query.trim().isEmpty() || isVisibleToUser) {
                        search();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the list for the selected category using searchedText. Only the My Org branch moves
     * its change listener to the new results; the other branches replace the list and adapter
     * without attaching one.
     */
    void search() {
        if (this.realm != null) {
            switch (this.selectedCategory) {
                case TMP_MY_ORG:
                    if (DBUtils.checkRealmResultValid(listMyHierarchyCircle))
                        listMyHierarchyCircle.removeChangeListener(myHierarchyListener);
                    listMyHierarchyCircle = ConversationApi.getMyHierarchyCircleList(realm, searchedText);
                    myHierarchyCircleSearchUpdate();
                    funMyHierarchyCircleAddListner();
                    break;
                case TMP_MY_CIRCLES:
                    listMyCircle = ConversationApi.getCircleListLimit(realm, searchedText);
                    circleListAdpUpdate(listMyCircle, 2, SocialChainApp.getInstance().getResources().getString(R.string.titleMyCircle));
                    break;
                case TMP_ADMIN_OF:
                    listAdmin = ConversationApi.getModeratorCircleList(realm, RoleType.ROLE_ADMIN, searchedText);
                    circleListAdpUpdate(listAdmin, 2, SocialChainApp.getInstance().getResources().getString(R.string.txtYouAdmin));
                    break;
                case TMP_MODERATOR_OF:
                    listModerator = ConversationApi.getModeratorCircleList(realm, RoleType.ROLE_MODERATOR, searchedText);
                    circleListAdpUpdate(listModerator, 2, SocialChainApp.getInstance().getResources().getString(R.string.txtYouModerator));
                    break;
                case TMP_MEMBER_OF:
                    listMember = ConversationApi.getCircleAsMemberListWithSearch(realm, searchedText);
                    circleListAdpUpdate(listMember, 2, SocialChainApp.getInstance().getResources().getString(R.string.txtYouMember));
                    break;
                case TMP_MY_BROADCAST:
                    listBroadcast = ConversationApi.getBroadcastListWithSearch(realm, searchedText);
                    circleListAdpUpdate(listBroadcast, 3, SocialChainApp.getInstance().getResources().getString(R.string.titleMyBroadcast));
                    break;
                case TMP_ALL_CIRCLE:
                    listAllCircles = ConversationApi.getAllCirclesList(realm, searchedText);
                    circleListAdpUpdate(listAllCircles, 2, SocialChainApp.getInstance().getResources().getString(R.string.txtAllCircles));
                    break;
            }
        }
    }

    /**
     * Pending Rx work is disposed, and the Realm is closed under the same uuid and class name it
     * was opened with.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        if (realm != null)
            RealmUtils.closeInstance(realm, uuid, getClass().getName());
    }

    /**
     * Called on a chip tap, or when the selected chip is removed; any label outside the constants
     * loads All Circle.
     */
    private void updateCircleListAdb() {
        switch (selectedCategory) {
            case TMP_MY_ORG:
                funMyOrg();
                break;
            case TMP_MY_CIRCLES:
                funMyCircle();
                break;
            case TMP_ADMIN_OF:
                funAdminOf();
                break;
            case TMP_MODERATOR_OF:
                funModeratorOf();
                break;
            case TMP_MEMBER_OF:
                funMemberOf();
                break;
            case TMP_MY_BROADCAST:
                funMyBroadcast();
                break;
            case TMP_ALL_CIRCLE:
            default:
                funAllCircle();
                break;
        }
    }

    /**
     * Chip adapter for the category labels. It holds the same list object as the fragment's
     * categoryList, and it reads and writes the fragment's selectedCategory.
     */
    public class CategoryFilterAdapter extends RecyclerView.Adapter<CategoryFilterAdapter.MyViewHolder> {
        private List<String> cateList;

        private CategoryFilterAdapter(List<String> cateList) {
            this.cateList = cateList;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_category_circle_type, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            holder.tvCategoryName.setText(cateList.get(position));
            // The chip is marked selected when its label equals selectedCategory. A tap sets that
            // field, redraws all chips so the old selection clears, and reloads the list.
            holder.tvCategoryName.setSelected(selectedCategory.equals(cateList.get(position)));
            holder.tvCategoryName.setOnClickListener(v -> {
                selectedCategory = cateList.get(position);
                notifyDataSetChanged();
                updateCircleListAdb();
            });
        }

        @Override
        public int getItemCount() {
            return cateList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tvCategoryName;

            public MyViewHolder(View itemView) {
                super(itemView);
                tvCategoryName = itemView.findViewById(R.id.tvCategoryName);
            }
        }

        /**
         * Sorts the given list in place, so the fragment's categoryList is reordered as well.
         */
        public void updateList(List<String> categoryList) {
            sortedCateList(categoryList);
            this.cateList = categoryList;
            notifyDataSetChanged();
        }

        // Keeps the present categories in a fixed order after "All Circle"
        private void sortedCateList(List<String> categoryList) {
            // index counts the present categories already placed, so each next one swaps into
            // position index + 1. Example: [All Circle, Member, My Circle] moves My Circle to
            // position 1 and leaves Member at 2. Broadcast is placed last, so index is not
            // advanced after it. All Circle at position 0 is never moved, since every other label
            // sits at position 1 or beyond.
            int index = 0;

            if (categoryList.contains(TMP_MY_ORG)) {
                Collections.swap(categoryList, categoryList.indexOf(TMP_MY_ORG), 1);
                index += 1;
            }

            if (categoryList.contains(TMP_MY_CIRCLES)) {
                Collections.swap(categoryList, categoryList.indexOf(TMP_MY_CIRCLES), index + 1);
                index += 1;
            }

            if (categoryList.contains(TMP_ADMIN_OF)) {
                Collections.swap(categoryList, categoryList.indexOf(TMP_ADMIN_OF), index + 1);
                index += 1;
            }

            if (categoryList.contains(TMP_MODERATOR_OF)) {
                Collections.swap(categoryList, categoryList.indexOf(TMP_MODERATOR_OF), index + 1);
                index += 1;
            }

            if (categoryList.contains(TMP_MEMBER_OF)) {
                Collections.swap(categoryList, categoryList.indexOf(TMP_MEMBER_OF), index + 1);
                index += 1;
            }

            if (categoryList.contains(TMP_MY_BROADCAST)) {
                Collections.swap(categoryList, categoryList.indexOf(TMP_MY_BROADCAST), index + 1);
            }
        }
    }
}

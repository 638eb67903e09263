/*
 * Shows the members of one circle conversation in a searchable, paged list and lets the current
 * user act on a member according to role permissions read from Realm. Each search query is
 * debounced by 500 ms and restarts a first-page request. That request's map of HTTP code to JSON
 * body is parsed into a fresh list, and scrolling to the bottom follows the server's "next" link
 * to append later pages to that same list. Tapping a member opens an option dialog whose labels
 * are matched as strings to start admin, moderator or removal requests; a successful action
 * returns RESULT_OK to the host activity and finishes it. The Realm instance opened in onCreate
 * must exist before onCreateView reads the conversation, and onDestroy closes it together with the
 * disposables and the pending call.
 */
package go.socialchains.app.chat.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.activity.AddMemberActivity;
import go.socialchains.app.chat.base.RxFunction;
import go.socialchains.app.chat.chatarea.adapters.GroupMembersAdapter;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.RolePermissionApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.db.groupMember.RealmGroupMember;
import go.socialchains.app.chat.db.rolePermission.RealmRolePermission;
import go.socialchains.app.chat.event.AsyncTaskThread;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.chat.utilschat.RequestTypeCode;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.ConversationType;
import go.socialchains.app.helper.RoleType;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.PrefManager;
import go.socialchains.app.services.ApiClient;
import go.socialchains.app.views.ApplicationNavigation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Receives member taps from GroupMembersAdapter through OnMemberClick, and clicks on the add
 * button and the clear-search icon through onClick.
 */
public class MembersFragment extends Fragment implements GroupMembersAdapter.OnMemberClick, View.OnClickListener {

    /**
     * These labels are both the text shown in the option dialog and the keys that its click switch
     * and MemOptionAdapter match on, so changing one string changes which branch a tap reaches.
     */
    private static final String TMP_VIEW_PROFILE = "View Profile";
    private static final String TMP_MAKE_ADMIN = "Make Admin";
    private static final String TMP_REMOVE_MEMBER = "Remove Member";
    /**
     * Holds the subscription of the latest request; getCircleMembers, the pagination call and each
     * member action replace it with a new container, and onDestroy disposes whichever one is
     * current.
     */
    private CompositeDisposable compositeDisposable;
    private GroupMembersAdapter groupMembersAdapter;
    private RecyclerView rvList;
    private Button btnAddMember;
    private RealmRolePermission rolePermission;
    private ProgressBar pbBar;
    private LinearLayout llEmptyView;
    private LinearLayout llSearchEmptyView;
    /**
     * Backs the adapter; a new search replaces it with a fresh list, while pages after the first
     * are appended to the current one before updateData is called again.
     */
    private List<RealmGroupMember> groupMemberAndConversations = new ArrayList<>();
    private EditText etSearch;
    private ImageView imgClearEdit;
    private AlertDialog dialogMember;
    /**
     * URL of the next page, taken from the server's "next" field; an empty value means there is no
     * further page, which stops the scroll listener from loading more.
     */
    private String paginationUrl = "";

    PrefManager prefManager;
    private String serverCircleId = "";

    /**
     * Per-instance tag, paired with the class name when opening and closing the Realm instance, so
     * the close in onDestroy matches this fragment's own open.
     */
    String uuid = UUID.randomUUID().toString();

    /**
     * Stays null until onCreate opens it; getIntentData and every member action check it before
     * use.
     */
    Realm realm = null;


    public static MembersFragment newInstance() {
        return new MembersFragment();
    }

    private RealmConversation conversation;
    /**
     * Latest first-page Retrofit call, kept so onDestroy can cancel it.
     */
    private Call<JsonElement> call = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getIntentData must run before initView because the adapter is built with the
        // conversation it loads, and initView must run before setData, which touches the views.
        View view = inflater.inflate(R.layout.members_fragment, container, false);
        prefManager = new PrefManager(requireContext());
        this.getIntentData();
        this.initView(view);
        this.setOnclickListner();
        this.setData();
        return view;
    }

    /**
     * Returns true when the last item is fully on screen: with 40 items and the last fully visible
     * index 39, 39 + 1 equals 40. With an empty list findLastCompletelyVisibleItemPosition gives
     * -1 (NO_POSITION), so -1 + 1 equals 0 and the result is also true.
     */
    boolean isLastVisible() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) rvList.getLayoutManager();
        int pos = layoutManager.findLastCompletelyVisibleItemPosition();
        int numItems = rvList.getAdapter().getItemCount();
        return (pos + 1 == numItems);
    }


    private void setOnclickListner() {
        btnAddMember.setOnClickListener(this);
        imgClearEdit.setOnClickListener(this);
    }

    private void initView(View view) {
        llSearchEmptyView = view.findViewById(R.id.llSearchEmptyView);
        rvList = view.findViewById(R.id.rvList);
        pbBar = view.findViewById(R.id.pbBar);
        llEmptyView = view.findViewById(R.id.llEmptyView);
        etSearch = view.findViewById(R.id.etSearch);
        btnAddMember = view.findViewById(R.id.btnAddMember);
        imgClearEdit = view.findViewById(R.id.imgClearEdit);
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        groupMembersAdapter = new GroupMembersAdapter(getActivity(), groupMemberAndConversations, conversation, this);
        rvList.setAdapter(groupMembersAdapter);
    }


    /**
     * Looks up the conversation by the host activity's ARGS_JID extra and, when it is a valid
     * Realm object, reads its server circle id and that circle's role permissions. With no open
     * Realm, or on any exception, the fields keep their defaults, so serverCircleId stays empty
     * and rolePermission stays null.
     */
    private void getIntentData() {
        try {
            if (realm != null)
                if (DBUtils.checkRealmObjectValid(conversation = ConversationApi.getConversation(realm, getActivity().getIntent().getStringExtra("ARGS_JID")))) {
                    serverCircleId = conversation.getServerCircleId();
                    rolePermission = RolePermissionApi.getRolePermission(realm, serverCircleId);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setData() {
        // The add button shows only when the permission's add/delete-member value is at least the
        // user's role value and the user is still in a group circle; for example, a threshold of 2
        // allows roles 1 and 2 but hides the button for role 3.
        if (conversation != null && conversation.isValid()
                && rolePermission != null && rolePermission.isValid()
                && rolePermission.getAddDeleteMember() >= conversation.getRole() && checkIsInCircle()) {
            btnAddMember.setVisibility(View.VISIBLE);
        } else {
            btnAddMember.setVisibility(View.GONE);
        }
        rvList.addOnScrollListener(onScrollListener);
        setRxTextViewSearching();
    }

    /**
     * The runnable reruns the first-page search with the trimmed text and shows the clear icon
     * only when that text is non-empty; it is handed to ChatUtils together with the field and a
     * 500 ms value.
     */
    private void setRxTextViewSearching() {
        Runnable runnable = () -> {
            String query = etSearch.getText().toString().trim();
            imgClearEdit.setVisibility(query.isEmpty() ? View.GONE : View.VISIBLE);
            getCircleMembers(query);
        };
        ChatUtils.setRxTextViewSearching(etSearch, 500L, runnable);
    }

    /**
     * Starts a search from scratch: the next link is cleared and the adapter is emptied at once,
     * so the scroll listener cannot load more pages of the old query while this request runs.
     */
    private void getCircleMembers(String query) {
        paginationUrl = "";
        groupMemberAndConversations = new ArrayList<>();
        groupMembersAdapter.updateData(groupMemberAndConversations);
        pbBar.setVisibility(View.VISIBLE);
        ApiClient apiClient = new ApiClient();
        // Sends the stored token and user id, the circle id, a page size of 40 and the query; the
        // call is kept in the field so it can be cancelled.
        call = apiClient.getApi().getCircleMembers(prefManager.getString("token"), prefManager.getString("userId"), serverCircleId, "40", query);
        // The previous query's search or page request is dropped, so its late answer can't
        // replace these results or their next link.
        if (compositeDisposable != null && !compositeDisposable.isDisposed())
            compositeDisposable.dispose();
        compositeDisposable = new CompositeDisposable();
        // The request runs on the IO scheduler and its result is delivered on the main thread,
        // where the parsing task is started.
        compositeDisposable.add(RxFunction.getCircleMembersRx(call)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Map<Integer, Object>>() {
                    @Override
                    public void onNext(Map<Integer, Object> integerObjectMap) {
                        // The response is a map from HTTP status to JSON body;
                        // MemberDataParsingTask parses it and also hides the spinner.
                        new MemberDataParsingTask(integerObjectMap).execute();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only hides the spinner; the list stays empty and no
                        // message is shown.
                        pbBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {
                        ChatUtils.printLog("FileCreateDeleteLog", "");
                    }
                }));
    }


    /**
     * Loads the next page when the bottom is reached, no progress dialog is showing and a next
     * link exists; the progress check keeps repeated scroll events from starting a second page
     * request while getMembersPagination's dialog is up.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if (isLastVisible() && !Utilities.isProgressShowing() && !ChatUtils.checkStringIsNullOrEmpty(paginationUrl))
                getMembersPagination();
        }
    };

    /**
     * Error text for a failed member request: the body's "data" field when present, otherwise the
     * generic something-went-wrong string.
     */
    private String funGetErrorMsg(JSONObject jsonObject) {
        return jsonObject.has("data") ? jsonObject.optString("data") : getActivity().getResources().getString(R.string.alert_something_want_wrong);
    }

    /**
     * With an empty search, the general empty view reflects whether the list is empty; with a
     * search term, the search-specific empty view does. The other view is hidden in both cases.
     */
    private void funEmptyViewShowHide() {
        if (etSearch.getText().toString().trim().isEmpty()) {
            llEmptyView.setVisibility(groupMemberAndConversations.isEmpty() ? LinearLayout.VISIBLE : LinearLayout.GONE);
            llSearchEmptyView.setVisibility(LinearLayout.GONE);
        } else {
            llSearchEmptyView.setVisibility(groupMemberAndConversations.isEmpty() ? LinearLayout.VISIBLE : LinearLayout.GONE);
            llEmptyView.setVisibility(LinearLayout.GONE);
        }
    }

    /**
     * Parses a first-page response into a new member list. doInBackground returns an empty string
     * on success or an error message otherwise, and onPostExecute uses that emptiness to choose
     * between updating the list and showing a dialog.
     */
    private class MemberDataParsingTask extends AsyncTaskThread<Void, String> {
        private Map<Integer, Object> response;

        private MemberDataParsingTask(Map<Integer, Object> response) {
            this.response = response;
        }

        @Override
        public String doInBackground(Void... voids) {
            String errorMsg = "";
            try {
                // Only the first map entry is read, with its key taken as the status and its value
                // cast to JSONObject; an empty map or a different value type throws and lands in
                // the catch below.
                Integer responseCode = new ArrayList<>(response.keySet()).get(0);
                JSONObject jsonObject = (JSONObject) new ArrayList<>(response.values()).get(0);
                if (responseCode == 200) {
                    // optString yields an empty string when "next" is absent, which ends
                    // pagination.
                    paginationUrl = jsonObject.optString("next");
                    JSONArray jsonArray = jsonObject.optJSONArray("results");
                    // A fresh list is built so the parsed page replaces, rather than extends,
                    // whatever the adapter showed.
                    groupMemberAndConversations = new ArrayList<>();
                    funAddMembersInArray(jsonArray);
                } else {
                    // Any status other than 200 takes the body's error text and leaves the list
                    // untouched.
                    errorMsg = funGetErrorMsg(jsonObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A parsing failure replaces any message with the generic string.
                errorMsg = getActivity().getResources().getString(R.string.alert_something_want_wrong);
            }

            return errorMsg;
        }

        @Override
        public void onPostExecute(String errorMsg) {
            pbBar.setVisibility(View.GONE);
            // On success the adapter gets the new list and the matching empty view is chosen; on
            // error only a dialog is shown.
            if (errorMsg.isEmpty()) {
                groupMembersAdapter.updateData(groupMemberAndConversations);
                funEmptyViewShowHide();
            } else {
                Utilities.customDialogErrorInfo(getActivity(),
                        getActivity().getResources().getString(R.string.alert_title_note),
                        errorMsg);
            }
        }
    }


    /**
     * True only for a non-null array with at least one element.
     */
    private boolean funCheckJsonArrayNotNull(JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Appends one member per result whose role equals RoleType.ROLE_USER and skips other roles. An
     * array element that is not an object makes optJSONObject return null and the role read
     * throws; the parsing tasks' catch reports this as the generic error.
     */
    private void funAddMembersInArray(JSONArray jsonArray) {
        if (funCheckJsonArrayNotNull(jsonArray)) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject userJsonObject = jsonArray.optJSONObject(i);
                if (userJsonObject.optInt("role") == RoleType.ROLE_USER) {
                    RealmGroupMember groupMember = new RealmGroupMember(serverCircleId,
                            userJsonObject.optString("mobile_number"),
                            false,
                            false,
                            userJsonObject.optString("user_id"),
                            userJsonObject.optInt("role"),
                            userJsonObject.optBoolean("is_default_admin"));
                    groupMember.setUserProfile(userJsonObject.optString("user_profile"));
                    groupMember.setModerator(userJsonObject.optBoolean("is_moderator"));
                    // The member's display name and picture are carried on a RealmConversation
                    // keyed by the mobile number, which is attached to the group member for the
                    // adapter to show.
                    RealmConversation mainConversation = new RealmConversation(userJsonObject.optString("mobile_number"));
                    mainConversation.setName(userJsonObject.optString("name"));
                    mainConversation.setAvatar(userJsonObject.optString("user_pic"));
                    groupMember.setRealmConversation(mainConversation);
                    groupMemberAndConversations.add(groupMember);
                }
            }
        }
    }

    /**
     * Follows paginationUrl to fetch the next page; the blocking progress dialog stays up until
     * the parsing task or an error dismisses it.
     */
    private void getMembersPagination() {
        Utilities.showProgress(getActivity());
        compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(RxFunction.getPlatFormUserPagination(paginationUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<JSONObject>() {
                    @Override
                    public void onNext(JSONObject jsonObject) {
                        new MemberDataParsingPaginationTask(jsonObject).execute();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utilities.dismissProgress();
                    }

                    @Override
                    public void onComplete() {
                        ChatUtils.printLog("FileCreateDeleteLog", "");
                    }
                }));
    }

    /**
     * Parses a later page and appends its members to the current list instead of replacing it.
     */
    private class MemberDataParsingPaginationTask extends AsyncTaskThread<Void, String> {
        private JSONObject jsonObject;

        private MemberDataParsingPaginationTask(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        @Override
        public String doInBackground(Void... voids) {
            String errorMsg = "";
            try {
                // A null body leaves the message empty, so onPostExecute refreshes the adapter
                // with the unchanged list.
                if (jsonObject != null) {
                    // A "data" key marks an error body here, since this response carries no status
                    // code.
                    if (jsonObject.has("data")) {
                        errorMsg = funGetErrorMsg(jsonObject);
                    } else {
                        // The next link is updated before appending; an absent "next" gives an
                        // empty string and stops further loads.
                        paginationUrl = jsonObject.optString("next");
                        JSONArray jsonArray = jsonObject.optJSONArray("results");
                        funAddMembersInArray(jsonArray);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                errorMsg = getActivity().getResources().getString(R.string.alert_something_want_wrong);
            }

            return errorMsg;
        }

        @Override
        public void onPostExecute(String errorMsg) {
            Utilities.dismissProgress();
            if (errorMsg.isEmpty()) {
                groupMembersAdapter.updateData(groupMemberAndConversations);
            } else {
                // The dialog text is computed again from the same body, so after a parse exception
                // it shows the "data" field when there is one and the generic string otherwise.
                Utilities.customDialogErrorInfo(getActivity(),
                        getActivity().getResources().getString(R.string.alert_title_note),
                        funGetErrorMsg(jsonObject));
            }
        }
    }

    // Group conversations (type 2) only allow actions while the user is still in the circle
    private boolean checkIsInCircle() {
        // With no conversation loaded, the check passes.
        if (conversation != null)
            return !(conversation.getConversationType() == ConversationType.GROUP && !conversation.getExistInCircle());
        else
            return true;
    }


    /**
     * Member tap from the adapter; the option dialog opens only while the user is in the circle.
     */
    @Override
    public void addAdmin(String name, String jid, String serverUserId, Boolean isAdmin, Boolean isOwner, Boolean isModerator, Boolean isExecutiveAdmin) {
        if (checkIsInCircle())
            chooseDialogAddRemoveAdmin(name, jid, serverUserId, isAdmin, isOwner, isModerator, isExecutiveAdmin);
    }

    /**
     * Taps on the chief admin open nothing; they only write an empty log entry.
     */
    @Override
    public void clickOnChiefAdmin(String name, String jid, String serverUserId, Boolean isAdmin, Boolean isOwner) {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    /**
     * Builds the options for one member in this order: the admin toggle, then Make Moderator, then
     * View Profile, then Remove Member. Each option except View Profile appears only when the
     * conversation and permissions are valid Realm objects and the matching permission value is at
     * least the user's role value. View Profile is added unconditionally, so the list always has
     * at least one item.
     */
    private List<String> funGetDialogItems(Boolean isAdmin) {

        List<String> items = new ArrayList<>();

        if (DBUtils.checkRealmObjectValid(conversation) && DBUtils.checkRealmObjectValid(rolePermission)) {
            if (rolePermission.getAddDeleteAdmins() >= conversation.getRole()) {

                // isAdmin chooses between the Remove Admin resource text and the Make Admin label;
                // a null isAdmin counts as not admin.
                if (Boolean.TRUE.equals(isAdmin)) {
                    items.add(getActivity().getResources().getString(R.string.txt_remove_admin));
                } else {
                    items.add(TMP_MAKE_ADMIN);
                }

            }
        }


        if (DBUtils.checkRealmObjectValid(conversation) && DBUtils.checkRealmObjectValid(rolePermission)) {
            if (rolePermission.getAddDeleteModerators() >= conversation.getRole()) {
                items.add(getActivity().getResources().getString(R.string.txt_make_moderator));
            }
        }

        items.add(TMP_VIEW_PROFILE);
        if (DBUtils.checkRealmObjectValid(conversation) && DBUtils.checkRealmObjectValid(rolePermission)) {
            if (rolePermission.getAddDeleteMember() >= conversation.getRole()) {
                items.add(getActivity().getResources().getString(R.string.txt_remove_member));
            }
        }

        return items;
    }


    /**
     * Builds and shows the option dialog for one member, with the member's name at the top and the
     * options from funGetDialogItems.
     */
    private void chooseDialogAddRemoveAdmin(String name, String jid, String serverUserId, Boolean isAdmin, Boolean isOwner, Boolean isModerator, Boolean isExecutiveAdmin) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_Dialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_member_option, null);

        ListView listView = view.findViewById(R.id.listViewList);
        TextView tvUserName = view.findViewById(R.id.tvUserName);
        tvUserName.setText(name);
        List<String> items = funGetDialogItems(isAdmin);
        MemOptionAdapter memOptionAdapter = new MemOptionAdapter(items);
        listView.setAdapter(memOptionAdapter);
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            // dialogMember is assigned below, before the dialog is shown, so it is set by the time
            // any item can be clicked.
            dialogMember.dismiss();
            // Items are matched by their text, so the Remove Admin, Make Moderator and Remove
            // Member resource strings must read exactly like these case labels for a tap to reach
            // its branch; text that matches no case does nothing.
            switch (items.get(position)) {
                case TMP_VIEW_PROFILE:
                    ApplicationNavigation.getInstance().showProfileByUserId(getActivity(), serverUserId);
                    break;
                case TMP_MAKE_ADMIN: {
                    addRemoveAdmin(jid, isAdmin,isOwner);
                    break;
                }


                // Make Admin and Remove Admin both call addRemoveAdmin; the member's current
                // isAdmin flag decides the direction.
                case "Remove Admin": {
                    addRemoveAdmin(jid, isAdmin,isOwner);
                    break;
                }


                case TMP_REMOVE_MEMBER:
                    removeGroupMember(jid, serverUserId);
                    break;

                case "Make Moderator": {
                    addRemoveModerator(jid, isModerator);

                }
                break;
                case "Make Executive Admin": {
                    addRemoveExecutiveAdmin(jid, isExecutiveAdmin);

                }
            }
        });
        dialogMember = builder.create();
        dialogMember.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialogMember.getWindow().setBackgroundDrawable(ChatUtils.setBackgoundBorder(0, 20, Color.WHITE, Color.WHITE));
        dialogMember.setView(view);
        if (!items.isEmpty())
            dialogMember.show();

    }

    /**
     * Lists the option labels with an icon chosen by label text; Remove Member is the only option
     * drawn in red, in both icon tint and text.
     */
    public class MemOptionAdapter extends BaseAdapter {
        List<String> typeList;

        public MemOptionAdapter(List<String> items) {
            typeList = items;
        }

        @Override
        public int getCount() {
            return typeList.size();
        }

        @Override
        public Object getItem(int i) {
            // getItem returns null; rows are built from the position and typeList only.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            View view = getLayoutInflater().inflate(R.layout.alert_list_item, parent, false);
            TextView txtselView = view.findViewById(R.id.tvItemName);
            ImageView imageIcon = view.findViewById(R.id.imageIcon);
            txtselView.setText(typeList.get(position));

            switch (typeList.get(position)) {
                case TMP_MAKE_ADMIN:
                case "Make Moderator":
                case "Make Executive Admin":
                    imageIcon.setImageResource(R.drawable.ic_add_role);
                    imageIcon.setColorFilter(null);
                    break;

                case "Remove Admin":
                    imageIcon.setImageResource(R.drawable.ic_remove_role);
                    imageIcon.setColorFilter(null);
                    break;

                case TMP_VIEW_PROFILE:
                    imageIcon.setImageResource(R.drawable.ic_new_tmp_user);
                    imageIcon.setColorFilter(null);
                    break;

                case TMP_REMOVE_MEMBER:
                    imageIcon.setImageResource(R.drawable.ic_new_delete);
                    imageIcon.setColorFilter(ContextCompat.getColor(getActivity(), android.R.color.holo_red_dark), PorterDuff.Mode.SRC_IN);
                    break;
            }


            if (typeList.get(position).equals(TMP_REMOVE_MEMBER)) {
                txtselView.setTextColor(ContextCompat.getColor(SocialChainApp.getInstance(), android.R.color.holo_red_dark));
            } else {
                txtselView.setTextColor(ContextCompat.getColor(SocialChainApp.getInstance(), android.R.color.black));
            }

            return view;
        }
    }

    /**
     * Error text for a member action response: "message" when the body has "status_code",
     * otherwise "data"; optString gives an empty string when the chosen key is missing.
     */
    private String funGetErrorMsgData(JSONObject jsonObject) {
        return jsonObject.optString(jsonObject.has("status_code") ? "message" : "data");
    }

    /**
     * Reports success to the host activity with ARGS_INTENT set to UPDATE_CIRCLE_MEMBERS and
     * closes it, so the list here is not refreshed in place.
     */
    private void funSetIntentResultOk() {
        Intent intent = new Intent();
        intent.putExtra("ARGS_INTENT", "UPDATE_CIRCLE_MEMBERS");
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * A true isAdmin means the member was an admin, so the removal message is chosen; false or
     * null gives the added message.
     */
    private String funGetIsAdminMsg(Boolean isAdmin) {
        return Boolean.TRUE.equals(isAdmin) ? getActivity().getResources().getString(R.string.msgRemoveAdmin) :
                getActivity().getResources().getString(R.string.msgAddAdmin);
    }

    /**
     * Runs only with an open Realm and a valid conversation; otherwise the tap does nothing and no
     * progress is shown. The progress dialog shown here is dismissed by onNext or onError.
     */
    private void addRemoveAdmin(String memberJid, Boolean isAdmin, Boolean isOwner) {
        if (realm != null && DBUtils.checkRealmObjectValid(conversation)) {
            Utilities.showProgress(getActivity());
            compositeDisposable = new CompositeDisposable();
            compositeDisposable.add(RxFunction.addRemoveAdminRX(realm,
                    conversation, memberJid,
                    isAdmin, isOwner)
                    .subscribeWith(new DisposableObserver<JSONObject>() {
                        @Override
                        public void onNext(JSONObject jsonObject) {
                            Utilities.dismissProgress();
                            if (jsonObject != null) {
                                // A null body only dismisses the progress dialog and shows no
                                // message.
                                funAddRemoveAdminResponse(jsonObject, isAdmin);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Utilities.dismissProgress();
                            Utilities.showInternetConnectionErrorDialog(getActivity(), e);
                        }

                        @Override
                        public void onComplete() {
                            ChatUtils.printLog("FileCreateDeleteLog", "");
                        }
                    }));

        }
    }


    /**
     * A response containing "room_id" counts as success; any other response shows its message from
     * funGetErrorMsgData.
     */
    private void funAddRemoveAdminResponse(JSONObject jsonObject, Boolean isAdmin) {
        if (!jsonObject.has("room_id")) {
            String errorMsg = funGetErrorMsgData(jsonObject);
            Utilities.customDialogErrorInfo(getActivity(),
                    getActivity().getResources().getString(R.string.alert_title_note),
                    "" + errorMsg);
        } else {
            Toast.makeText(getActivity(), funGetIsAdminMsg(isAdmin), Toast.LENGTH_SHORT).show();
            funSetIntentResultOk();
        }
    }

    /**
     * Makes the same choice as funGetIsAdminMsg, for the moderator messages.
     */
    private String funIsModeratorMsg(Boolean isModerator) {
        return Boolean.TRUE.equals(isModerator) ? getActivity().getResources().getString(R.string.msgRemoveModerator) :
                getActivity().getResources().getString(R.string.msgAddModerator);
    }

    /**
     * Same flow as addRemoveAdmin, for the moderator flag; isModerator is the member's current
     * state, passed on to RxFunction.
     */
    private void addRemoveModerator(String memberJid, Boolean isModerator) {
        if (realm != null && DBUtils.checkRealmObjectValid(conversation)) {
            Utilities.showProgress(getActivity());
            compositeDisposable = new CompositeDisposable();
            compositeDisposable.add(RxFunction.addRemoveModeratorRX(realm,
                    conversation, memberJid,
                    isModerator)
                    .subscribeWith(new DisposableObserver<JSONObject>() {
                        @Override
                        public void onNext(JSONObject jsonObject) {
                            Utilities.dismissProgress();
                            if (jsonObject != null) {
                                funAddRemoveModeratorReposnse(jsonObject, isModerator);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Utilities.dismissProgress();
                            Utilities.showInternetConnectionErrorDialog(getActivity(), e);
                        }

                        @Override
                        public void onComplete() {
                            ChatUtils.printLog("FileCreateDeleteLog", "");
                        }
                    }));

        }
    }

    /**
     * Uses the same success test on "room_id" as funAddRemoveAdminResponse.
     */
    private void funAddRemoveModeratorReposnse(JSONObject jsonObject, Boolean isModerator) {
        if (!jsonObject.has("room_id")) {
            String errorMsg = funGetErrorMsgData(jsonObject);
            Utilities.customDialogErrorInfo(getActivity(),
                    getActivity().getResources().getString(R.string.alert_title_note),
                    "" + errorMsg);
        } else {
            Toast.makeText(getActivity(), funIsModeratorMsg(isModerator), Toast.LENGTH_SHORT).show();
            funSetIntentResultOk();
        }
    }

    private String funAddRemoveExecutiveAdminMsg(Boolean isExecutiveAdmin) {
        return Boolean.TRUE.equals(isExecutiveAdmin) ? getActivity().getResources().getString(R.string.msgRemoveExecutiveAdmin) :
                getActivity().getResources().getString(R.string.msgAddExecutiveAdmin);
    }

    /**
     * Same flow as addRemoveAdmin, for the executive admin flag.
     */
    private void addRemoveExecutiveAdmin(String memberJid, Boolean isExecutiveAdmin) {
        if (realm != null && DBUtils.checkRealmObjectValid(conversation)) {
            Utilities.showProgress(getActivity());
            compositeDisposable = new CompositeDisposable();
            compositeDisposable.add(RxFunction.addRemoveExecutiveAdminRX(realm,
                    conversation, memberJid,
                    isExecutiveAdmin)
                    .subscribeWith(new DisposableObserver<JSONObject>() {
                        @Override
                        public void onNext(JSONObject jsonObject) {
                            Utilities.dismissProgress();
                            if (jsonObject != null) {
                                funAddRemoveExecAdminResponse(jsonObject, isExecutiveAdmin);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Utilities.dismissProgress();
                            Utilities.showInternetConnectionErrorDialog(getActivity(), e);
                        }

                        @Override
                        public void onComplete() {
                            ChatUtils.printLog("FileCreateDeleteLog", "");
                        }
                    }));

        }
    }

    private void funAddRemoveExecAdminResponse(JSONObject jsonObject, Boolean isExecutiveAdmin) {
        if (!jsonObject.has("room_id")) {
            String errorMsg = funGetErrorMsgData(jsonObject);
            Utilities.customDialogErrorInfo(getActivity(),
                    getActivity().getResources().getString(R.string.alert_title_note),
                    "" + errorMsg);
        } else {
            Toast.makeText(getActivity(), funAddRemoveExecutiveAdminMsg(isExecutiveAdmin), Toast.LENGTH_SHORT).show();
            funSetIntentResultOk();
        }
    }

    /**
     * Removes the member by the conversation's JID and the member's server user id and JID, with
     * the same guard and progress handling as addRemoveAdmin.
     */
    private void removeGroupMember(String removedMemberJid, String serverUserId) {
        if (realm != null && DBUtils.checkRealmObjectValid(conversation)) {
            Utilities.showProgress(getActivity());
            compositeDisposable = new CompositeDisposable();
            compositeDisposable.add(RxFunction.removeGroupMember(realm, conversation.getJid(), serverUserId, removedMemberJid)
                    .subscribeWith(new DisposableObserver<JSONObject>() {
                        @Override
                        public void onNext(JSONObject jsonObject) {
                            Utilities.dismissProgress();
                            if (jsonObject != null) {
                                funRemoveMemberResponse(jsonObject);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Utilities.dismissProgress();
                            Utilities.showInternetConnectionErrorDialog(getActivity(), e);
                        }

                        @Override
                        public void onComplete() {
                            ChatUtils.printLog("FileCreateDeleteLog", "");
                        }
                    }));

        }
    }

    /**
     * Success is again the presence of "room_id"; it shows the fixed removal message and finishes
     * the host activity.
     */
    private void funRemoveMemberResponse(JSONObject jsonObject) {
        if (!jsonObject.has("room_id")) {
            String errorMsg = funGetErrorMsgData(jsonObject);
            Utilities.customDialogErrorInfo(getActivity(),
                    getActivity().getResources().getString(R.string.alert_title_note),
                    "" + errorMsg);
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msgRemoveMember), Toast.LENGTH_SHORT).show();
            funSetIntentResultOk();
        }
    }


    /**
     * Handles the AddMemberActivity result: for a valid group conversation, a non-empty list of
     * selected JIDs is passed up unchanged as the host activity's OK result and the activity
     * finishes. Any other result code, a non-group conversation, or an empty or missing list is
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == RequestTypeCode.ADD_MEMBER) {
            if (DBUtils.checkRealmObjectValid(conversation))
                if (conversation.getConversationType() == ConversationType.GROUP)
                    if (data != null)
                        if (data.hasExtra("ARGS_SELECTED_CONTACT_JIDS")) {
                            // The extra is read as a serializable and cast unchecked to
                            // ArrayList<String>.
                            ArrayList<String> jids = (ArrayList<String>) data.getSerializableExtra("ARGS_SELECTED_CONTACT_JIDS");
                            if (jids != null && !jids.isEmpty()) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("ARGS_SELECTED_CONTACT_JIDS", jids);
                                Intent intent = new Intent();
                                intent.putExtras(bundle);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            }
                        }
        }
    }

    /**
     * Dispatches the two views registered in setOnclickListner.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAddMember:
                funAddMemberClick();
                break;
            case R.id.imgClearEdit:
                // Only the text is cleared; refreshing the list is left to the search handling
                // installed in setRxTextViewSearching.
                etSearch.setText("");
                break;
        }
    }

    /**
     * Resets the shared selection in Utilities, then opens the member picker for a result under
     * RequestTypeCode.ADD_MEMBER, which onActivityResult handles.
     */
    private void funAddMemberClick() {
        Utilities.clearSelectedMemberArray();
        Intent intent = new Intent(getActivity(), AddMemberActivity.class);
        // ARGS_JID carries the server circle id here, not the conversation JID read in
        // getIntentData.
        intent.putExtra("ARGS_JID", serverCircleId);
        intent.putExtra("ARGS_INTENT", "FROM_ADD_GROUP_MEMBER");
        startActivityForResult(intent, RequestTypeCode.ADD_MEMBER);
    }

    /**
     * Reopens the Realm instance with the same per-instance tag if it has been closed since
     * onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (realm == null || realm.isClosed())
            realm = RealmUtils.getInstance(uuid, getClass().getName());
    }

    /**
     * Opening Realm here, before onCreateView, is what lets getIntentData find a non-null
     * instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (realm == null || realm.isClosed())
            realm = RealmUtils.getInstance(uuid, getClass().getName());
    }

    /**
     * Disposes the current request subscriptions, closes the Realm with the same tag used to open
     * it, and cancels the first-page call if one was made.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (compositeDisposable != null && !compositeDisposable.isDisposed())
            compositeDisposable.dispose();
        if (realm != null)
            RealmUtils.closeInstance(realm, uuid, getClass().getName());
        if (call != null)
            call.cancel();
    }
}

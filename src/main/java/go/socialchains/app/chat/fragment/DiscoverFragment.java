/*
 * Shows a searchable, paged list of group circles fetched from a server, with a join or leave
 * action on each row. Search queries come from an activity-scoped SharedViewModel, and each change
 * goes through search(). That method either fetches fresh results or, for an empty query, shows
 * the cached raw response first and then refreshes it in the background. Server JSON is turned
 * into name-sorted ConversationAndLastMessage rows by funAddPublicCircleInArray, held in
 * discoverList and handed to the inner adapter, while paginationUrl carries the next-page link
 * that scrolling to the bottom follows. All requests share one CompositeDisposable, which is
 * cleared when the view is destroyed, and one Realm instance lives from onCreate to onDestroy.
 */
package go.socialchains.app.chat.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.activity.ConversationActivity;
import go.socialchains.app.chat.base.RxFunction;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.event.AsyncTaskThread;
import go.socialchains.app.chat.model.ConversationAndLastMessage;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.databinding.DiscoverFragmentBinding;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.ConversationType;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.views.homeScreen.newUI.SharedViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoverFragment extends Fragment {

    /**
     * Key passed with the class name to RealmUtils both when the Realm is opened in onCreate and
     * when it is closed in onDestroy, so both calls name the same instance.
     */
    String uuid = UUID.randomUUID().toString();

    /**
     * Opened in onCreate only when null or closed, and closed in onDestroy; the adapter passes it
     * to ConversationApi and RxFunction for lookups, joins and exits.
     */
    Realm realm = null;

    DiscoverFragmentBinding binding;
    private DiscoverAdapter discoverAdapter;
    private CompositeDisposable compositeDisposable;
    /**
     * Trimmed current query; the empty string means no search is active, which selects the
     * cached-first path in search() and the general empty view.
     */
    private String searchedText = "";
    /**
     * Link to the next result page, taken from the response's "next" field; while it is empty,
     * scrolling to the end requests nothing, and getGroupByName clears it before each new search
     * so an old link is not followed.
     */
    private String paginationUrl = "";
    /**
     * Mostly replaced rather than changed in place; after updateData the adapter holds this same
     * list object, so a later reassignment here only reaches the screen once updateData is called
     * again.
     */
    private List<ConversationAndLastMessage> discoverList = new ArrayList<>();

    /**
     * Scoped to the host activity in onCreate, so search queries posted there by other screens
     * reach this fragment.
     */
    private SharedViewModel sharedViewmodel;

    /**
     * Only written by setUserVisibleHint and false until then; while false, non-empty queries are
     * recorded and held until it turns true.
     */
    private boolean isVisibleToUser;

    /**
     * Set when a non-empty query arrives while the page is hidden; cleared when that search runs,
     * either from setUserVisibleHint or from the next differing query.
     */
    private boolean isSearchPending;

    SecurePrefsManager securePrefsManager;


    public static DiscoverFragment newInstance() {
        return new DiscoverFragment();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.discover_fragment, container, false);

        // The layout manager must exist before setData attaches the adapter and scroll listener,
        // because isLastVisible casts it to LinearLayoutManager.
        initView();

        securePrefsManager = SecurePrefsManager.Companion.getInstance(requireContext());

        // Fields outlive a destroyed view, so after recreation setData runs with the last
        // searchedText, and a query the LiveData delivers again compares equal and is ignored.
        observerSearchQuery();

        setData();

        return binding.getRoot();
    }

    final void setData() {
        discoverAdapter = new DiscoverAdapter(getActivity(), discoverList);
        binding.rvList.setAdapter(discoverAdapter);

        // After the 300 ms delay this reloads with isPullToRefresh true, which keeps the inline
        // progress bar hidden while the swipe spinner shows; the spinner is stopped by the task or
        // by the error handler.
        binding.srlRefresh.setOnRefreshListener(() -> new Handler(Looper.getMainLooper()).postDelayed(() -> getGroupByName(searchedText, true), 300));

        binding.rvList.addOnScrollListener(onScrollListener);
        // Same three-way choice as search(): with no query and nothing cached it fetches, with no
        // query and a cache it shows the cache first, and with any query it fetches results for
        // that query.
        if (searchedText.isEmpty() && PreferenceManager.getString("discover_response").trim().isEmpty())
            getGroupByName(searchedText, false); // Call api as we have no data
        else if (searchedText.isEmpty()) {
            new DiscoverCacheTask().execute(); // show cached data, then refresh in background
        } else
            getGroupByName(searchedText, false);
    }

    /**
     * Loads the next page when the last row is fully visible, a next link exists and no progress
     * dialog is up; the pagination request shows that dialog itself, so further scroll events are
     * ignored until it is dismissed.
     */
    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if (isLastVisible() && !ChatUtils.checkStringIsNullOrEmpty(paginationUrl) && !Utilities.isProgressShowing())
                getGroupByNamePagination();
        }
    };

    /**
     * True when the last fully visible position is the final item, e.g. 20 items with position 19
     * visible gives 19 + 1 == 20. On an empty list the layout manager reports -1, so -1 + 1 == 0
     * also returns true.
     */
    boolean isLastVisible() {
        LinearLayoutManager layoutManager = ((LinearLayoutManager) binding.rvList.getLayoutManager());
        int pos = layoutManager.findLastCompletelyVisibleItemPosition();
        int numItems = binding.rvList.getAdapter().getItemCount();
        return (pos + 1 == numItems);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // getView() must be non-null because search() updates the binding's views; a held-back
        // search runs here once the page becomes visible.
        if (isVisibleToUser && isSearchPending && getView() != null) {
            isSearchPending = false;
            search();
        }
    }

    private void initView() {
        binding.srlRefresh.setColorSchemeColors(ContextCompat.getColor(SocialChainApp.getInstance(), R.color.newThemeColor));
        binding.rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    // Add share circle and public circle in a array list
    private void funAddPublicCircleInArray(JSONObject jsonObject, List<ConversationAndLastMessage> arrayTempList) {
        // Builds one row from a circle JSON object; absent keys fall back to the opt* defaults of
        // empty string, 0 or false.
        ConversationAndLastMessage conversationAndLastMessage = new ConversationAndLastMessage();
        // The circle's room_id becomes the conversation key, while its own "id" is kept as the
        // server circle id, which view-only checks and joins use.
        conversationAndLastMessage.conversation = new RealmConversation(jsonObject.optString("room_id"));
        conversationAndLastMessage.conversation.setName(jsonObject.optString("name"));
        conversationAndLastMessage.conversation.setStatus(jsonObject.optString("description"));
        conversationAndLastMessage.conversation.setGroupMemberCount(jsonObject.optInt("groupusers_count"));
        conversationAndLastMessage.conversation.setAvatar(jsonObject.optString("image"));
        conversationAndLastMessage.conversation.setServerCircleId(jsonObject.optString("id"));
        conversationAndLastMessage.conversation.setPrivacy(jsonObject.optString("privacy"));
        conversationAndLastMessage.conversation.setPermission(jsonObject.optBoolean("permission"));
        conversationAndLastMessage.conversation.setConversationType(ConversationType.GROUP);
        // Every row gets the current time, not a value taken from the JSON.
        conversationAndLastMessage.conversation.setLastMessageTime(new Date().getTime());
        conversationAndLastMessage.conversation.setCreatedBy(jsonObject.optString("created_by"));
        conversationAndLastMessage.conversation.setCircleType(jsonObject.optString("circle_type"));
        // The flag is inverted: a "user_exit" of true stores false, which the adapter shows as
        // LEAVE, and an absent key reads as false and stores true, shown as JOIN.
        conversationAndLastMessage.conversation.setExistInCircle(!jsonObject.optBoolean("user_exit"));
        conversationAndLastMessage.conversation.setMemberRole(jsonObject.optString("role"));

        JSONArray topicArray = jsonObject.optJSONArray("topic");
        List<String> topicList = new ArrayList<>();
        if (topicArray != null) {
            for (int i = 0; i < topicArray.length(); i++) {
                // If a topic element is not an object, optJSONObject returns null and this call
                // throws; the calling task's catch then ends parsing at this circle.
                topicList.add(topicArray.optJSONObject(i).optString("name"));
            }
        }
        // Topic names are joined through List.toString with the brackets removed, e.g. [Art,
        // Music] becomes "Art, Music", and no topics gives an empty string.
        conversationAndLastMessage.conversation.setTopicsName(topicList.toString().replace("[", "").replace("]", ""));

        arrayTempList.add(conversationAndLastMessage);
        // Sorting after every insert keeps the list ordered by name, ignoring case, so rows from a
        // later page interleave with earlier rows instead of landing at the end.
        Collections.sort(arrayTempList, (cml1, cml2) -> cml1.conversation.getName().compareToIgnoreCase(cml2.conversation.getName()));
    }


    /**
     * Binds circle rows and runs the join, leave and view-only flows; it reads and writes the
     * enclosing fragment's realm, compositeDisposable and discoverAdapter, so it needs a live
     * fragment around it.
     */
    public class DiscoverAdapter extends RecyclerView.Adapter<DiscoverAdapter.ViewHolder> {
        private List<ConversationAndLastMessage> list;
        private final Context context;

        // which circle has no possibility to join
        private final String[] viewOnlyCircle = {"772", "787", "902"};

        public DiscoverAdapter(Context context, List<ConversationAndLastMessage> list) {
            this.list = list;
            this.context = context;
        }

        @NonNull
        @Override
        public DiscoverAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View vItem = LayoutInflater.from(SocialChainApp.getInstance()).inflate(R.layout.layout_discover, parent, false);
            return new DiscoverAdapter.ViewHolder(vItem);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull DiscoverAdapter.ViewHolder holder, int position) {
            // The position is captured here and used by the click handlers later, so it is the
            // row's index at bind time.
            RealmConversation conversation = list.get(position).conversation;
            if (conversation.getMemberRole() != String.valueOf(10)) {
                // The button starts hidden and is shown again at the end of this block unless the
                // circle is view-only.
                holder.tvJoinLeaveButton.setVisibility(View.GONE);
                ChatUtils.setProfileImageBannerNewUI(holder.imgProfile, conversation.getAvatar(), ConversationType.GROUP);
                holder.tvCircleName.setText(conversation.getName());
                holder.tvCircleDescription.setText(conversation.getTopicsName());
                holder.tvTotalMemberCount.setText(getTotalMemberCount(conversation.getGroupMemberCount()));
                String totalPlusCount = getTotalPlusMemberCount(conversation.getGroupMemberCount());
                // Strings longer than three characters lose the left padding, e.g. 1000 members
                // gives "+999" with no padding, while 25 members gives "+24" with 2 px.
                if (totalPlusCount.length() > 3)
                    holder.tvTotalPlus.setPadding(0, 0, 0, 0);
                else
                    holder.tvTotalPlus.setPadding(2, 0, 0, 0);

                holder.tvTotalPlus.setText(totalPlusCount);
                // The flag is read when the button is clicked, not at bind time: true runs the
                // verification-gated join, false asks for confirmation before leaving.
                holder.tvJoinLeaveButton.setOnClickListener(v -> {
                    if (conversation.getExistInCircle()) {
                        funJoinButtonClick(conversation, position);
                    } else funLeaveButtonClick(conversation, position);
                });

                // Circle type "2" is labelled basic verified; any other value, including an empty
                // one, is labelled fully verified.
                if (conversation.getCircleType().equalsIgnoreCase("2")) {
                    holder.tvCircleType.setTextColor(ContextCompat.getColor(context, R.color.basicVerifyText));
                    holder.tvCircleType.setText(context.getResources().getString(R.string.txtBasicVerified));
                } else {
                    holder.tvCircleType.setTextColor(ContextCompat.getColor(context, R.color.fullyVerifyText));
                    holder.tvCircleType.setText(context.getResources().getString(R.string.txtFullyVerified));
                }

                // existInCircle true shows JOIN and false shows LEAVE, matching the choice the
                // click handler makes.
                if (conversation.getExistInCircle()) {
                    holder.tvJoinLeaveButton.setText("JOIN");
                    holder.tvJoinLeaveButton.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.tvJoinLeaveButton.setBackgroundResource(R.drawable.dis_join_bg);
                } else {
                    holder.tvJoinLeaveButton.setText("LEAVE");
                    holder.tvJoinLeaveButton.setTextColor(ContextCompat.getColor(context, R.color.newThemeColor));
                    holder.tvJoinLeaveButton.setBackgroundResource(R.drawable.dis_leave_bg);
                }

                holder.tvJoinLeaveButton.setVisibility(Arrays.asList(viewOnlyCircle).contains(conversation.getServerCircleId()) ? View.GONE : View.VISIBLE);
            }

            // A row tap only acts for view-only circles; for all other rows the tap does nothing.
            holder.itemView.setOnClickListener(view -> {
                if (Arrays.asList(viewOnlyCircle).contains(conversation.getServerCircleId())) {
                    getCircleOnlyView(conversation.getServerCircleId());
                }
            });
        }

        // Get circle where we will not join
        private void getCircleOnlyView(String serverCircleId) {
            // Opens the conversation at once when it is already in the Realm; otherwise fetches
            // its details and then checks again.
            RealmConversation conversation = ConversationApi.getConversationFromServerCircleId(realm, serverCircleId);
            if (DBUtils.checkRealmObjectValid(conversation)) {
                Intent intGotoPost = new Intent(getActivity(), ConversationActivity.class);
                intGotoPost.putExtra("ARGS_JID", conversation.getJid());
                intGotoPost.putExtra("ARGS_DISCOVER", true);
                intGotoPost.putExtra("ARGS_VIEW_ONLY", true);
                startActivity(intGotoPost);
            } else {
                // The progress dialog shown here is dismissed in both onNext and onError.
                Utilities.showProgress(getActivity());
                if (compositeDisposable == null) compositeDisposable = new CompositeDisposable();
                compositeDisposable.add(RxFunction.getOnlyGroupDetailsByDiscoverRX(realm, serverCircleId).subscribeWith(new DisposableObserver<JSONObject>() {
                    @Override
                    public void onNext(JSONObject jsonMain) {
                        Utilities.dismissProgress();
                        // The Realm is read again after the fetch, and the conversation opens only
                        // if it is now found; otherwise the reply's "data" text or a generic
                        // message is shown, and nothing is shown for a null reply.
                        RealmConversation tempConversation = ConversationApi.getConversationFromServerCircleId(realm, serverCircleId);
                        if (DBUtils.checkRealmObjectValid(tempConversation)) {
                            Intent intGotoPost = new Intent(getActivity(), ConversationActivity.class);
                            intGotoPost.putExtra("ARGS_JID", tempConversation.getJid());
                            intGotoPost.putExtra("ARGS_DISCOVER", true);
                            intGotoPost.putExtra("ARGS_VIEW_ONLY", true);
                            startActivity(intGotoPost);
                        } else if (jsonMain != null)
                            Utilities.customDialogErrorInfo(getActivity(), getResources().getString(R.string.alert_title_note), jsonMain.has("data") ? jsonMain.optString("data") : getResources().getString(R.string.alert_something_want_wrong));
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
        }

        /**
         * Pads single-digit counts with a zero: 7 gives "07 Members" and 25 gives "25 Members".
         */
        private String getTotalMemberCount(int memberCount) {
            String memberCountStr = memberCount + "";
            return (memberCountStr.length() == 1 ? "0" : "") + memberCountStr + " Members";
        }

        /**
         * Shows one less than the count with a plus sign, padded to two digits: 1 gives "01"
         * without a plus, 5 gives "+04" and 25 gives "+24".
         */
        private String getTotalPlusMemberCount(int memberCount) {
            if (memberCount == 1)
                return "01";
            else {
                String memberCountStr = (memberCount - 1) + "";
                return (memberCountStr.length() == 1 ? "+0" + memberCountStr : "+" + memberCountStr + "");
            }
        }

        /**
         * Positions outside the current list are ignored, which covers a position captured before
         * the list was replaced by a shorter one; the value stored is the new existInCircle flag,
         * so false shows LEAVE and true shows JOIN.
         */
        public void changeItemStatus(int pos, boolean isExitFromCircle) {
            if (list.isEmpty() || pos < 0 || pos >= list.size() || list.get(pos) == null)
                return;
            list.get(pos).conversation.setExistInCircle(isExitFromCircle);
            notifyDataSetChanged();
        }

        /**
         * True only when the stored user_profile is exactly "basic" or "completed".
         */
        private boolean funCheckBasicAndCompleted() {
            return PreferenceManager.getString("user_profile").equals("basic") || PreferenceManager.getString("user_profile").equals("completed");
        }

        /**
         * With a non-basic profile and KYC_DONE the user may join any circle. Otherwise circle
         * type "2" is open to all, type "3" needs a "completed" profile, and every other case
         * shows the verify alert. For example, profile "basic" with type "3" ends in the alert.
         */
        private void funJoinForBasicOrFully(RealmConversation conversation, int position) {
            if (!PreferenceManager.getString("user_profile").equals("basic") && PreferenceManager.getBoolean("KYC_DONE")) {
                int isOwner = funGetCreatedById(conversation.getCreatedBy());
                joinDiscoverCircle(conversation.getServerCircleId(), conversation.getName(), isOwner, position);
            } else if (conversation.getCircleType().equals("2")) {
                // Basic
                int isOwner = funGetCreatedById(conversation.getCreatedBy());
                joinDiscoverCircle(conversation.getServerCircleId(), conversation.getName(), isOwner, position);
            } else if (conversation.getCircleType().equals("3") && PreferenceManager.getString("user_profile").equals("completed")) {
                int isOwner = funGetCreatedById(conversation.getCreatedBy());
                joinDiscoverCircle(conversation.getServerCircleId(), conversation.getName(), isOwner, position);
            } else {
                Utilities.setAlertForVerifyMe(getActivity());
            }
        }

        private void joinDiscoverCircle(String roomId, String roomName, int isOwner, int position) {
            // While realm is null nothing happens, not even the progress dialog.
            if (realm != null) {
                Utilities.showProgress(getActivity());
                // The request adds the current user as a single plain member, with every role flag
                // false except is_user and the discovery label as origin.
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("connected", SocialChainApp.getUserName());
                jsonObject.addProperty("origin", SocialChainApp.getInstance().getResources().getString(R.string.txtDiscovery));
                jsonObject.addProperty("is_admin", false);
                jsonObject.addProperty("is_moderator", false);
                jsonObject.addProperty("is_owner", false);
                jsonObject.addProperty("is_user", true);

                JsonArray jsonArray = new JsonArray();
                jsonArray.add(jsonObject);
                if (compositeDisposable == null) compositeDisposable = new CompositeDisposable();
                // isOwner is the circle creator's numeric id from funGetCreatedById, passed on
                // unchanged.
                compositeDisposable.add(RxFunction.updateCircleDetailsAndJoin(realm, roomId, roomName, isOwner, jsonArray)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<JSONObject>() {
                            @Override
                            public void onNext(JSONObject jsonObject) {
                                Utilities.dismissProgress();
                                // A "room_id" in the reply means success: the row flips to LEAVE,
                                // a toast confirms the join, and the conversation opens by that
                                // room id.
                                if (jsonObject.has("room_id")) {
                                    discoverAdapter.changeItemStatus(position, false);
                                    discoverAdapter.notifyDataSetChanged();
                                    Toast.makeText(getActivity(), SocialChainApp.getInstance().getResources().getString(R.string.msg_joined_circle), Toast.LENGTH_SHORT).show();

                                    Intent intGotoPost = new Intent(getActivity(), ConversationActivity.class);
                                    intGotoPost.putExtra("ARGS_JID", "" + jsonObject.optString("room_id"));
                                    startActivity(intGotoPost);
                                } else {
                                    // The error text comes from "message" when the reply has
                                    // "status_code", and from "data" otherwise; an absent key
                                    // gives an empty message.
                                    String errorMsg = jsonObject.optString(jsonObject.has("status_code") ? "message" : "data");
                                    Utilities.customDialogErrorInfo(getActivity(), SocialChainApp.getInstance().getResources().getString(R.string.alert_title_note), "" + errorMsg);
                                }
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
        }

        /**
         * An empty creator id maps to 0; any other text goes to Integer.parseInt, which throws
         * NumberFormatException if it is not a whole number.
         */
        private int funGetCreatedById(String createdId) {
            return createdId.isEmpty() ? 0 : Integer.parseInt(createdId);
        }

        /**
         * Confirmation dialog that back presses and outside taps cannot cancel; only the close
         * icon or the cancel and exit buttons close it, and exit goes on to remove the user by the
         * conversation's jid.
         */
        private void funLeaveButtonClick(RealmConversation conversation, int position) {
            final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
            dialog.getWindow().setBackgroundDrawable(ChatUtils.setBackgoundBorder(0, 20, Color.WHITE, Color.WHITE));
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.new_theme_alert);

            ImageView imgClose = dialog.findViewById(R.id.imgClose);

            TextView tvAlertTitle = dialog.findViewById(R.id.tvAlertTitle);
            TextView tvAlertMessage = dialog.findViewById(R.id.tvAlertMessage);
            TextView tvCancel = dialog.findViewById(R.id.tvCancel);
            TextView tvExitOrDelete = dialog.findViewById(R.id.tvExitOrDelete);


            tvAlertTitle.setText(getString(R.string.txtExitCircle));
            tvAlertMessage.setText(getString(R.string.txtExitAlertMsg) + " \"" + conversation.getName() + "\"?");

            imgClose.setOnClickListener(view -> dialog.dismiss());

            tvCancel.setOnClickListener(view -> dialog.dismiss());

            tvExitOrDelete.setOnClickListener(view -> {
                dialog.dismiss();
                exitFromCircle(conversation.getJid(), position);
            });
            dialog.show();
        }

        /**
         * Removes the current user from the group, identified by the profile id from secure prefs
         * and the user name from SocialChainApp.
         */
        private void exitFromCircle(String jid, int position) {
            Utilities.showProgress(getActivity());
            if (compositeDisposable == null) compositeDisposable = new CompositeDisposable();
            compositeDisposable.add(RxFunction.removeGroupMember(realm, jid, securePrefsManager.getString("meProfileId"), SocialChainApp.getUserName())
                    .subscribeWith(new DisposableObserver<JSONObject>() {

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            Utilities.dismissProgress();
                            // A null reply counts as success just like one carrying "room_id".
                            // After the row is marked JOIN, setData replaces the adapter and
                            // reloads from the first page.
                            if (jsonObject == null || jsonObject.has("room_id")) {
                                discoverAdapter.changeItemStatus(position, true);
                                discoverAdapter.notifyDataSetChanged();
                                setData();  // reload the list from the start
                            } else {
                                String errorMsg = jsonObject.optString(jsonObject.has("status_code") ? "message" : "data");
                                Utilities.customDialogErrorInfo(getActivity(), SocialChainApp.getInstance().getResources().getString(R.string.alert_title_note), "" + errorMsg);
                            }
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
         * Only a profile that is neither "basic" nor "completed", with KYC_DONE set, gets the
         * verify alert here. Every other case goes to funJoinForBasicOrFully, e.g. an empty
         * profile without KYC_DONE.
         */
        private void funJoinButtonClick(RealmConversation conversation, int position) {
            if (!funCheckBasicAndCompleted()) {
                if (PreferenceManager.getBoolean("KYC_DONE")) {
                    Utilities.setAlertForVerifyMe(getActivity());
                } else funJoinForBasicOrFully(conversation, position);
            } else funJoinForBasicOrFully(conversation, position);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Holds the row's views, looked up once when the holder is created.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imgProfile;
            TextView tvCircleName, tvCircleDescription, tvCircleType, tvTotalPlus, tvTotalMemberCount, tvJoinLeaveButton;

            ViewHolder(View v) {
                super(v);
                imgProfile = v.findViewById(R.id.imgProfile);
                tvCircleName = v.findViewById(R.id.tvCircleName);
                tvCircleDescription = v.findViewById(R.id.tvCircleDescription);
                tvCircleType = v.findViewById(R.id.tvCircleType);
                tvTotalPlus = v.findViewById(R.id.tvTotalPlus);
                tvTotalMemberCount = v.findViewById(R.id.tvTotalMemberCount);
                tvJoinLeaveButton = v.findViewById(R.id.tvJoinLeaveButton);
            }
        }

        /**
         * Keeps the passed list object itself, so the adapter and discoverList then share it until
         * one side is reassigned.
         */
        public void updateData(List<ConversationAndLastMessage> newList) {
            list = newList;
            notifyDataSetChanged();
        }
    }

    /**
     * Shows the inline progress bar only for a non-swipe load and only when the custom dialog is
     * absent or hidden; otherwise the bar's visibility stays as it was.
     */
    private void funShowPbBar(boolean isPullToRefresh) {
        if (Utilities.custDailog == null)
            binding.pbBar.setVisibility(isPullToRefresh ? View.GONE : View.VISIBLE);
        else if (!Utilities.custDailog.isShowing())
            binding.pbBar.setVisibility(isPullToRefresh ? View.GONE : View.VISIBLE);
    }

    /**
     * Starts a fresh search from the first page; DiscoverSearchTask parses the reply and stops the
     * progress bar, dialog and swipe spinner.
     */
    private void getGroupByName(String search, boolean isPullToRefresh) {
        paginationUrl = "";
        funShowPbBar(isPullToRefresh);
        // Until the task posts its result, the adapter keeps showing the previous rows, because it
        // still holds the old list object.
        discoverList = new ArrayList<>();

        if (compositeDisposable == null) compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(RxFunction.getGroupByName(search).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<JSONObject>() {

            @Override
            public void onNext(JSONObject jsonMain) {
                // A null response still runs the task, which then shows the empty list set above.
                new DiscoverSearchTask(jsonMain, search).execute();
            }

            @Override
            public void onError(Throwable e) {
                // On failure the progress bar, dialog and swipe spinner are all cleared, and the
                // previous rows stay on screen.
                binding.pbBar.setVisibility(View.GONE);
                Utilities.dismissProgress();
                binding.srlRefresh.setRefreshing(false);
            }

            @Override
            public void onComplete() {
                ChatUtils.printLog("FileCreateDeleteLog", "");
            }
        }));
    }

    /**
     * Parses a first-page response into discoverList and shows it; the raw JSON is cached only for
     * the unfiltered query, so the cache always holds the no-search list.
     */
    private class DiscoverSearchTask extends AsyncTaskThread<Void, String> {
        private JSONObject jsonMain;
        private String search;

        private DiscoverSearchTask(JSONObject jsonMain, String search) {
            this.jsonMain = jsonMain;
            this.search = search;
        }

        @Override
        public String doInBackground(Void... params) {
            try {
                if (jsonMain != null) {
                    if (search.isEmpty())
                        PreferenceManager.setString("discover_response", jsonMain.toString());
                    // optString returns an empty string when "next" is absent, which ends
                    // pagination.
                    paginationUrl = jsonMain.optString("next");
                    JSONArray resultArray = jsonMain.optJSONArray("results");
                    // An exception, such as a missing "results" array, ends parsing; rows added
                    // before it are still shown by onPostExecute.
                    discoverList = new ArrayList<>();
                    for (int i = 0; i < resultArray.length(); i++) {
                        JSONObject jsonObject = resultArray.optJSONObject(i);
                        funAddPublicCircleInArray(jsonObject, discoverList);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        public void onPostExecute(String errorMsg) {
            // discoverList here is the freshly parsed list, or the empty one from getGroupByName
            // when the response was null.
            funHideShowEmptyView(discoverList.isEmpty());
            discoverAdapter.updateData(discoverList);
            binding.pbBar.setVisibility(View.GONE);
            Utilities.dismissProgress();
            binding.srlRefresh.setRefreshing(false);
        }
    }

    /**
     * Picks the empty view by whether a search is active: the general one with no query and the
     * search one otherwise; both are hidden when rows exist.
     */
    private void funHideShowEmptyView(boolean isEmpty) {
        if (searchedText.isEmpty()) {
            binding.llEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            binding.llSearchEmptyView.setVisibility(View.GONE);
        } else {
            binding.llEmptyView.setVisibility(View.GONE);
            binding.llSearchEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Refreshes the unfiltered first page silently, with no spinner and no error message;
     * DiscoverBgDataTask then updates the cache and the shown rows.
     */
    private void getDiscoversInBackground() {
        if (compositeDisposable == null) compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(RxFunction.getGroupByName("").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<JSONObject>() {

            @Override
            public void onNext(JSONObject jsonMain) {
                new DiscoverBgDataTask(jsonMain).execute();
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

    // Recall api on Pagination basis
    private void getGroupByNamePagination() {
        // This dialog also blocks further pagination from the scroll listener until it is
        // dismissed in onPostExecute or onError.
        Utilities.showProgress(getActivity());
        if (compositeDisposable == null) compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(RxFunction.getGroupByNamePagination(paginationUrl).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<JSONObject>() {

            @Override
            public void onNext(JSONObject jsonMain) {
                new DiscoverPaginationTask(jsonMain).execute();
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
     * Appends one more page: rows go into a copy of discoverList made when the task is created, so
     * the shown list is untouched until onPostExecute swaps the copy in on success.
     */
    private class DiscoverPaginationTask extends AsyncTaskThread<Void, String> {
        private JSONObject jsonMain;

        private final List<ConversationAndLastMessage> pageList;

        private DiscoverPaginationTask(JSONObject jsonMain) {
            this.jsonMain = jsonMain;
            this.pageList = new ArrayList<>(discoverList);
        }

        @Override
        public String doInBackground(Void... params) {
            String errorMsg = "";
            try {
                // The next link is read before the error check, so an error reply without "next"
                // also stops further paging.
                paginationUrl = jsonMain.optString("next");
                // "status_code" marks an error reply; its message becomes the return value, and a
                // non-empty return shows a dialog instead of updating the list.
                if (jsonMain.has("status_code")) {
                    errorMsg += jsonMain.optString("message");
                } else {
                    JSONArray resultArray = jsonMain.optJSONArray("results");
                    for (int i = 0; i < resultArray.length(); i++) {
                        JSONObject jsonObject = resultArray.optJSONObject(i);
                        // Appends to a copy of the shown list; onPostExecute swaps it in.
                        funAddPublicCircleInArray(jsonObject, pageList);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any parsing exception reports the generic message, and the rows already added to
                // the copy are dropped.
                errorMsg = SocialChainApp.getInstance().getResources().getString(R.string.alert_something_want_wrong);
            }
            return errorMsg;
        }

        @Override
        public void onPostExecute(String errorMsg) {
            Utilities.dismissProgress();
            if (errorMsg.isEmpty()) {
                discoverList = pageList;
                discoverAdapter.updateData(discoverList);
            } else Utilities.customDialogErrorInfo(getActivity(), SocialChainApp.getInstance().getResources().getString(R.string.alert_title_note), errorMsg);
        }
    }

    /**
     * Parses a background refresh of the unfiltered list into a separate list, always caches the
     * raw response, and swaps the rows in only in onPostExecute.
     */
    private class DiscoverBgDataTask extends AsyncTaskThread<Void, List<ConversationAndLastMessage>> {
        private JSONObject jsonMain;

        private DiscoverBgDataTask(JSONObject jsonMain) {
            this.jsonMain = jsonMain;
        }

        @Override
        public List<ConversationAndLastMessage> doInBackground(Void... params) {
            List<ConversationAndLastMessage> tempList = new ArrayList<>();
            try {
                if (jsonMain != null) {
                    PreferenceManager.setString("discover_response", jsonMain.toString());
                    paginationUrl = jsonMain.optString("next");
                    JSONArray resultArray = jsonMain.optJSONArray("results");
                    for (int i = 0; i < resultArray.length(); i++) {
                        JSONObject jsonObject = resultArray.optJSONObject(i);
                        funAddPublicCircleInArray(jsonObject, tempList);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return tempList;
        }

        @Override
        public void onPostExecute(List<ConversationAndLastMessage> tempList) {
            // A null response yields an empty list, which replaces whatever was shown and brings
            // up the empty view.
            funHideShowEmptyView(tempList.isEmpty());
            discoverList = new ArrayList<>();
            discoverList.addAll(tempList);
            discoverAdapter.updateData(discoverList);
        }
    }

    /**
     * Shows the cached unfiltered response at once, then asks for a fresh copy through
     * getDiscoversInBackground, which runs even when the cache could not be parsed.
     */
    private class DiscoverCacheTask extends AsyncTaskThread<Void, String> {
        @Override
        public String doInBackground(Void... params) {
            String errorMsg = "";
            try {
                // If the cached text is not valid JSON, this throws before discoverList is
                // reassigned, so the current list is shown again.
                JSONObject jsonMain = new JSONObject(PreferenceManager.getString("discover_response"));
                paginationUrl = jsonMain.optString("next");
                JSONArray resultArray = jsonMain.optJSONArray("results");
                discoverList = new ArrayList<>();
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject jsonObject = resultArray.optJSONObject(i);
                    funAddPublicCircleInArray(jsonObject, discoverList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return errorMsg;
        }

        @Override
        public void onPostExecute(String errorMsg) {
            binding.pbBar.setVisibility(View.GONE);
            discoverAdapter.updateData(discoverList);
            funHideShowEmptyView(discoverList.isEmpty());
            getDiscoversInBackground();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        sharedViewmodel = new ViewModelProvider(getActivity()).get(SharedViewModel.class);

        super.onCreate(savedInstanceState);

        // Opens the Realm only when none is open, so a repeated onCreate on the same instance
        // reuses the open one.
        if (realm == null || realm.isClosed())
            realm = RealmUtils.getInstance(uuid, getClass().getName());
    }

    void observerSearchQuery() {
        try {
            // Observing with the view's lifecycle owner drops the observer when the view is
            // destroyed and adds it again on the next onCreateView.
            sharedViewmodel.getSearchQuery().observe(getViewLifecycleOwner(), query -> {
                // Only a change in the trimmed text acts, e.g. "cat" followed by " cat " does
                // nothing. Clearing the query always searches at once, even while hidden, which
                // shows the cached list.
                if (!searchedText.trim().equals(query.trim())) {
                    // searchedText is updated even when the search is held back, so the same query
                    // arriving later compares equal; the held search runs once visible.
                    searchedText = query.trim();
                    // search only while visible, unless the query was cleared
                    if (!query.trim().isEmpty() && !isVisibleToUser) {
                        isSearchPending = true;
                        return;
                    }
                    isSearchPending = false;
                    search();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses what to load for the current searchedText; every branch updates the binding, so a
     * view must exist.
     */
    void search() {
        if (searchedText.isEmpty() && PreferenceManager.getString("discover_response").trim().isEmpty())
            getGroupByName(searchedText, false); // Call api as we have no data
        else if (searchedText.isEmpty()) {
            new DiscoverCacheTask().execute(); // show cached data, then refresh in background
        } else
            getGroupByName(searchedText, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (compositeDisposable != null) {
            // clear() cancels pending requests but keeps the container usable, so requests made
            // after the view is recreated can be added to it again.
            compositeDisposable.clear();
            // A progress dialog shown by a cancelled request would otherwise stay up, because its
            // handlers will no longer run.
            Utilities.dismissProgress();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closed with the same uuid and class name that were used to open it.
        if (realm != null)
            RealmUtils.closeInstance(realm, uuid, this.getClass().getName());
    }
}

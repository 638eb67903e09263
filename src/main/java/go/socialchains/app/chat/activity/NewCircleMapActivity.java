/*
 * Shows the sub-circles of one server circle, one level at a time: a horizontal level strip picks
 * the level, and a vertical list shows that level's circles fetched from the server. Each load
 * (first page, parent filter, search text, next page) builds a Retrofit call, runs it through an
 * RxFunction observable on the IO scheduler, and hands the result map to funSubCircleResponse,
 * which fills listData and refreshes the views through funCheckHideShow. Without the
 * ARGS_POST_MESSAGE extra, tapping a circle opens its conversation. With that extra, taps toggle
 * selections, and the post button queues a SendPostLevelJob for the chosen circles. The lists and
 * maps handed to the adapters are shared by reference and changed in place. onDestroy disposes
 * subscriptions, cancels the stored calls and closes the Realm opened in onCreate.
 */
package go.socialchains.app.chat.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.base.RxFunction;
import go.socialchains.app.chat.chatarea.adapters.CircleMapLevelAdapter;
import go.socialchains.app.chat.chatarea.adapters.NewCircleMapAdapter;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.event.AsyncTaskThread;
import go.socialchains.app.chat.jobs.SendPostLevelJob;
import go.socialchains.app.chat.model.ChatData;
import go.socialchains.app.chat.model.SubConversation;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.services.Api;
import go.socialchains.app.services.ApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * The activity is its own click listener for the header views and the item callback for
 * NewCircleMapAdapter, so onClick and onCircleClick are where all user input enters.
 */
public class NewCircleMapActivity extends AppCompatActivity implements View.OnClickListener, NewCircleMapAdapter.OnCircleItemClick {

    private Toolbar toolbar;
    private RecyclerView rvList, rvPostList;
    /**
     * Levels are numeric strings such as "3". selectedLevel is the level being listed and
     * firstLevel is the lowest level offered. An empty selectedParentId means no parent filter.
     * paginationUrl holds the server's "next" link, and an empty value stops paging.
     */
    private String firstLevel = "", selectedLevel = "", selectedParentId = "", serverCircleId = "", paginationUrl = "";
    private ImageView imgBack, imgClear, imgSearch, imgSelectAll;
    private RelativeLayout rlSearchView;
    private EditText etSearch;
    /**
     * While showNewProgress is true, the full-screen progress dialog marks the load, so
     * funShowProgress keeps the inline bar hidden. After the first main response it is false, and
     * later loads use the inline bar.
     */
    private boolean showNewProgress = true, isPostMessage = false;
    private ProgressBar pbBar;
    private TextView tvErrorMsg, tvTotalCircles, tvFilterText, tvTotalCirclesPost;
    private LinearLayout llEmptyView, llFilterClick, llAllSelection, llFilter, llFilterPost;
    private NewCircleMapAdapter adp;
    private CircleMapLevelAdapter postLevelAdp;
    private Button btnPostMessage;
    /**
     * Count of local conversations per level. The same map object is given to postLevelAdp, so it
     * must be refilled in place and never reassigned.
     */
    private Map<String, Integer> mapUnreadLevel = new HashMap<>();
    /**
     * listData is the list object given to NewCircleMapAdapter. parentCirclesList caches the
     * parent-level circles for the filter dialog until the level changes.
     */
    private List<SubConversation> listData = new ArrayList<>(), parentCirclesList = new ArrayList<>();
    /**
     * Selected circle jids and the levels that have at least one selected circle. Both are shared
     * with the adapters, which read them to draw check states.
     */
    private List<String> selectedJidPostList = new ArrayList<>(), selectedLevelList = new ArrayList<>();
    private RealmConversation conversationMain;
    private ArrayList<ChatData> chatDataList;
    private ChatData chatDataMessage;
    /**
     * The latest call of each kind is kept so that funCancelApiCall can cancel it on a level
     * change or in onDestroy.
     */
    private Call<JsonElement> call = null, callParent = null, callSearch = null;
    private CompositeDisposable compositeDisposable;
    SecurePrefsManager securePrefsManager;

    /**
     * The Realm instance is registered under this uuid and the class name, and onDestroy closes it
     * with the same pair.
     */
    String uuid = UUID.randomUUID().toString();
    Realm realm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_circle_map_activity);
        securePrefsManager = SecurePrefsManager.Companion.getInstance(this);
        realm = RealmUtils.getInstance(uuid, getClass().getName());
        // Views must be looked up before getIntentData, which changes their visibility.
        // serverCircleId must be read before setData, which uses it for the local lookup.
        setToolbar();
        initView();
        getIntentData();
        setData();
        setOnClickListner();
    }

    private void getIntentData() {
        // The server id of the circle whose sub-circles are browsed. It is used in every request
        // and in the local conversation lookup.
        serverCircleId = getIntent().getStringExtra("ARGS_SERVER_CIRCLE_ID");
        // The presence of this extra alone switches the screen into post mode. Its value is the
        // list of messages to send.
        if (getIntent().hasExtra("ARGS_POST_MESSAGE")) {
            isPostMessage = true;
            toolbar.setTitle(getResources().getString(R.string.postSettingOpt));
            llFilter.setVisibility(View.GONE);
            llFilterPost.setVisibility(View.VISIBLE);
            btnPostMessage.setVisibility(View.VISIBLE);
            // The messages later handed to SendPostLevelJob by funClickShareNow.
            chatDataList = (ArrayList<ChatData>) getIntent().getSerializableExtra("ARGS_POST_MESSAGE");
        }
        else {
            // Browse mode shows the parent filter row and hides the post controls.
            llFilter.setVisibility(View.VISIBLE);
            llFilterPost.setVisibility(View.GONE);
            btnPostMessage.setVisibility(View.GONE);
        }
    }

    private void setOnClickListner() {
        imgClear.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        imgSearch.setOnClickListener(this);
        llFilterClick.setOnClickListener(this);
        btnPostMessage.setOnClickListener(this);
        llAllSelection.setOnClickListener(this);
    }

    private void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar was just called, so the action bar exists. Enabling the home button
        // makes onSupportNavigateUp fire.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void initView() {
        rvPostList = findViewById(R.id.rvPostList);
        rvList = findViewById(R.id.rvList);
        imgBack = findViewById(R.id.imgBack);
        etSearch = findViewById(R.id.etSearch);
        btnPostMessage = findViewById(R.id.btnPostMessage);
        imgSearch = findViewById(R.id.imgSearch);
        llFilter = findViewById(R.id.llFilter);
        tvErrorMsg = findViewById(R.id.tvErrorMsg);
        imgClear = findViewById(R.id.imgClear);
        rlSearchView = findViewById(R.id.rlSearchView);
        llEmptyView = findViewById(R.id.llEmptyView);
        tvTotalCircles = findViewById(R.id.tvTotalCircles);
        tvFilterText = findViewById(R.id.tvFilterText);
        llFilterClick = findViewById(R.id.llFilterClick);
        imgSelectAll = findViewById(R.id.imgSelectAll);
        llAllSelection = findViewById(R.id.llAllSelection);
        tvTotalCirclesPost = findViewById(R.id.tvTotalCirclesPost);
        pbBar = findViewById(R.id.pbBar);
        llFilterPost = findViewById(R.id.llFilterPost);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        // The level strip scrolls sideways, and the circle list scrolls vertically.
        rvPostList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    private void setData() {
        // Finds the local conversation for the browsed circle. Its level decides which levels are
        // offered, and its jid is added to every post.
        if (realm != null)
            conversationMain = ConversationApi.getConversationFromServerCircleId(realm, serverCircleId);
        rvList.addOnScrollListener(onScrollListener);
        // If no valid local conversation exists, level 0 is used, so all levels 1 to 5 are
        // offered.
        new SetDataTask(DBUtils.checkRealmObjectValid(conversationMain) ? conversationMain.getMyLevel() : 0).execute();
    }

    private void setRxTextViewSearching() {
        // The callback runs after 500 ms of typing. Clearing the text reloads the unfiltered level
        // list instead of searching.
        ChatUtils.setRxTextViewSearching(etSearch, 500L, () -> {
            String txt = etSearch.getText().toString();
            if (realm != null) {
                if (txt.trim().isEmpty()) {//no need to call search api call because text is empty
                    getSubCircle();
                } else {
                    getSubCircleSearch(txt);
                }
            }
        });
    }

    /**
     * Returns true when the last adapter item is fully visible. For example, with 10 items and
     * index 9 fully shown, 9 + 1 == 10.
     */
    boolean isLastVisible() {
        LinearLayoutManager layoutManager = ((LinearLayoutManager) rvList.getLayoutManager());
        int pos = layoutManager.findLastCompletelyVisibleItemPosition();
        int numItems = rvList.getAdapter().getItemCount();
        return (pos + 1 == numItems);
    }

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // A next page is requested only if the server gave a "next" link and the inline bar is
            // hidden. This keeps repeated scroll events from starting a second request while one
            // is loading.
            if (isLastVisible() && !ChatUtils.checkStringIsNullOrEmpty(paginationUrl) && pbBar.getVisibility() == View.GONE) {
                //Load next page
                getSubCirclePagination();
            }
        }
    };

    /**
     * Cancels whichever of the three stored calls exist. Calls that are finished or already
     * cancelled are still non-null and are cancelled again.
     */
    private void funCancelApiCall() {
        if (call != null) {
            call.cancel();
        }
        if (callSearch != null) {
            callSearch.cancel();
        }
        if (callParent != null) {
            callParent.cancel();
        }
    }

    /**
     * The inline bar is shown only when the full-screen dialog is not already covering the load.
     */
    private void funShowProgress() {
        if (showNewProgress) {
            pbBar.setVisibility(View.GONE);
        }
        else {
            pbBar.setVisibility(View.VISIBLE);
        }
    }

    private void funMakeApiUrl() {
        Api api = new ApiClient().getApi();
        // With no parent filter chosen, the request lists every circle at selectedLevel. Otherwise
        // it is narrowed to children of selectedParentId. The result goes into the call field so
        // it can be cancelled.
        if (selectedParentId.isEmpty()) {
            call = api.getSubCircleNoParent(securePrefsManager.getString("token"), securePrefsManager.getString("userId"), serverCircleId, selectedLevel);
        } else {
            call = api.getSubCircle(securePrefsManager.getString("token"), securePrefsManager.getString("userId"), serverCircleId, selectedLevel, selectedParentId);
        }
    }

    /**
     * Loads the first page for selectedLevel and the current parent filter and replaces listData.
     * Search stays disabled until the response or error arrives.
     */
    private void getSubCircle() {
        funShowProgress();
        imgSearch.setEnabled(false);
        funMakeApiUrl();
        if (compositeDisposable == null)
            compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(RxFunction.getSubCircleRx(realm, call, true, isPostMessage).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Map<Integer, Object>>() {
                    @Override
                    public void onNext(Map<Integer, Object> map) {
                        try {
                            // After this, later loads use the inline bar instead of the dialog,
                            // unless funShowMainProgress sets the flag again.
                            showNewProgress = false;
                            Utilities.dismissProgress();
                            pbBar.setVisibility(View.GONE);
                            imgSearch.setEnabled(true);
                            // The result map carries the status code as its first key, so the code
                            // depends on the map's iteration order.
                            List<Integer> statusList = new ArrayList<>(map.keySet());
                            Integer getStatusCode = statusList.get(0);
                            // true makes funSubCircleResponse replace the list rather than append
                            // to it.
                            funSubCircleResponse(getStatusCode, map, true);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error only restores the controls, and the current list stays on
                        // screen.
                        showNewProgress = false;
                        Utilities.dismissProgress();
                        pbBar.setVisibility(View.GONE);
                        imgSearch.setEnabled(true);
                    }

                    @Override
                    public void onComplete() {
                        ChatUtils.printLog("FileCreateDeleteLog", "");
                    }
                }));
    }

    /**
     * Searches circles at selectedLevel by name and replaces listData with the matches. No request
     * is made if the token, user id or circle id is empty.
     */
    private void getSubCircleSearch(String searchVal) {
        pbBar.setVisibility(View.VISIBLE);
        Api api = new ApiClient().getApi();
        try {
            if (!securePrefsManager.getString("token").isEmpty() && !securePrefsManager.getString("userId").isEmpty() && !serverCircleId.isEmpty()) {
                callSearch = api.getSubCircleSearch(securePrefsManager.getString("token"), securePrefsManager.getString("userId"), serverCircleId, selectedLevel, searchVal);
                if (compositeDisposable == null)
                    compositeDisposable = new CompositeDisposable();
                compositeDisposable.add(RxFunction.getSubCircleSearchRx(realm, callSearch, isPostMessage).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<Map<Integer, Object>>() {
                            @Override
                            public void onNext(Map<Integer, Object> map) {
                                try {
                                    pbBar.setVisibility(View.GONE);
                                    List<Integer> statusList = new ArrayList<>(map.keySet());
                                    Integer getStatusCode = statusList.get(0);
                                    // Search results always replace the list. Later scroll paging
                                    // appends to them through the "next" link this response
                                    // returns.
                                    funSubCircleResponse(getStatusCode, map, true);
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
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
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the stored "next" link and appends the page to listData.
     */
    private void getSubCirclePagination() {
        funShowProgress();
        imgSearch.setEnabled(false);
        if (compositeDisposable == null)
            compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(RxFunction.getSubCirclePaginationRx(realm, paginationUrl, isPostMessage).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Map<Integer, Object>>() {
                    @Override
                    public void onNext(Map<Integer, Object> map) {
                        try {
                            pbBar.setVisibility(View.GONE);
                            imgSearch.setEnabled(true);
                            List<Integer> statusList = new ArrayList<>(map.keySet());
                            Integer getStatusCode = statusList.get(0);
                            // false makes a successful page append to listData, and a failed page
                            // leaves the list untouched.
                            funSubCircleResponse(getStatusCode, map, false);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        pbBar.setVisibility(View.GONE);
                        imgSearch.setEnabled(true);
                    }

                    @Override
                    public void onComplete() {
                        ChatUtils.printLog("FileCreateDeleteLog", "");
                    }
                }));
    }

    /**
     * The map's first value is the JSON body, and on success its second value is the parsed circle
     * list. Status 200 or 1 counts as success.
     */
    private void funSubCircleResponse(Integer getStatusCode, Map<Integer, Object> map, boolean isClearList) {
        JSONObject getJson = (JSONObject) new ArrayList<>(map.values()).get(0);
        if (getStatusCode == 200 || getStatusCode == 1) {
            List<SubConversation> getList = (List<SubConversation>) new ArrayList<>(map.values()).get(1);
            // optString returns an empty string when "next" is absent, and that stops the scroll
            // listener from paging further.
            paginationUrl = getJson.optString("next");
            if (isClearList) {
                listData.clear();
            }
            listData.addAll(getList);
            // In post mode the "select all" icon and level marks must reflect the newly loaded
            // circles.
            if (isPostMessage) {
                funCheckLevelSelectedList();
            }
        }
        else if (isClearList) {
            tvErrorMsg.setText(funDisplayEmptyMsgByLevel());
            listData.clear();
        }
        funCheckHideShow();
    }

    private String funDisplayEmptyMsgByLevel() {
        // The text resource is followed directly by the level number, for example "...3" for level
        // 3.
        return getResources().getString(R.string.noCircleInLevel) + selectedLevel;
    }

    /**
     * Fills the parent filter dialog on success. On failure it shows the body's "data" text, or a
     * generic alert if that key is missing.
     */
    private void funParentCircleResponse(Integer getStatusCode, Map<Integer, Object> map, RecyclerView rvListDialog, TextView tvNoData, Dialog dialog) {
        if (getStatusCode == 200 || getStatusCode == 1) {
            List<SubConversation> getList = (List<SubConversation>) new ArrayList<>(map.values()).get(1);
            parentCirclesList.clear();
            parentCirclesList.addAll(getList);
            funSetDataInParentList(rvListDialog, dialog);
        }
        else {
            JSONObject getJson = (JSONObject) new ArrayList<>(map.values()).get(0);
            tvNoData.setText(getJson.has("data") ? getJson.optString("data") : getResources().getString(R.string.alert_something_want_wrong));
        }
    }

    /**
     * Switches between the empty view and the list and updates the count text. It is called after
     * every main, search or page response.
     */
    private void funCheckHideShow() {
        if (listData.isEmpty()) {
            // With no results the filter stays tappable only if a parent is chosen, so the user
            // can pick another parent.
            llFilterClick.setClickable(!selectedParentId.isEmpty());
            llEmptyView.setVisibility(View.VISIBLE);
            rvList.setVisibility(View.GONE);
            llAllSelection.setVisibility(isPostMessage ? View.INVISIBLE : View.VISIBLE);
            tvErrorMsg.setText(funDisplayEmptyMsgByLevel());
        }
        else {
            // The first offered level has no lower level to filter by, so its parent filter is
            // disabled.
            llFilterClick.setClickable(!selectedLevel.equals(firstLevel));
            llEmptyView.setVisibility(View.GONE);
            adp.updateData(listData);
            rvList.setVisibility(View.VISIBLE);
            llAllSelection.setVisibility(View.VISIBLE);
        }
        // For example, 7 circles render as "Circles available <b>7</b>", with the number shown in
        // bold.
        String strCircle = "Circles available <b>" + listData.size() + "</b> ";
        tvTotalCircles.setText(Html.fromHtml(strCircle));
        if (isPostMessage)
            tvTotalCirclesPost.setText(Html.fromHtml(strCircle));
    }

    /**
     * Opens a circle only if its conversation exists locally. Otherwise it tells the user they are
     * not in that circle.
     */
    private void funHeaderConvClick(String jid, int pos) {
        if (realm != null) {
            RealmConversation conversation = ConversationApi.getConversation(realm, jid);
            if (DBUtils.checkRealmObjectValid(conversation)) {
                ChatUtils.hideSoftKeyboard(this);
                // The adapter's unread state is updated before leaving, so the list is already
                // current on return.
                funUpdateUnreadCircle(jid, pos);
                Intent intent = new Intent(this, ConversationActivity.class);
                intent.putExtra("ARGS_JID", jid);
                startActivity(intent);
            } else {
                Toast.makeText(this, getResources().getString(R.string.msgNotInCircle), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Skips the update if pos is past the adapter's current item count.
     */
    private void funUpdateUnreadCircle(String jid, int pos) {
        if (funCheckAdpNotEmpty(pos)) {
            adp.updateUnreadCount(jid, pos);
        }
    }

    /**
     * Builds the parent filter dialog. Parents are fetched once per level and reused from
     * parentCirclesList on later openings.
     */
    private void showParentListDialog() {
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawable(ChatUtils.setBackgoundBorder(Color.TRANSPARENT, 20, Color.WHITE, Color.WHITE));
        dialog.setContentView(R.layout.layout_display_category);
        ProgressBar pbBarDialog = dialog.findViewById(R.id.pbBar);
        RelativeLayout rlSearchViewDialog = dialog.findViewById(R.id.rlSearchViewDialog);
        TextView tvNoData = dialog.findViewById(R.id.tvNoData);
        TextView tvDialogHeader = dialog.findViewById(R.id.tvDialogHeader);
        RecyclerView rvListDialog = dialog.findViewById(R.id.rvList);
        rvListDialog.setLayoutManager(new LinearLayoutManager(this));
        rlSearchViewDialog.setVisibility(View.GONE);
        tvDialogHeader.setText(getResources().getString(R.string.txtFilterBy));
        // The cache is empty after a level change, which forces a fetch for the new parent level.
        if (parentCirclesList.isEmpty()) {
            getParentCircleList(pbBarDialog, rvListDialog, tvNoData, dialog);
        }
        else {
            pbBarDialog.setVisibility(View.GONE);
            funSetDataInParentList(rvListDialog, dialog);
        }
        dialog.show();
    }

    /**
     * Choosing a parent closes the dialog, stores its server id as the filter and reloads the
     * first page under the full-screen progress.
     */
    private void funSetDataInParentList(RecyclerView rvListDialog, Dialog dialog) {
        FilterByListAdapter adp = new FilterByListAdapter(this, parentCirclesList, (textSend, circleIdSend) -> {
            dialog.dismiss();
            tvFilterText.setText(textSend);
            selectedParentId = circleIdSend;
            funShowMainProgress();
            getSubCircle();
        });
        rvListDialog.setAdapter(adp);
    }

    /**
     * Sets showNewProgress first, so funShowProgress keeps the inline bar hidden while the dialog
     * shows.
     */
    private void funShowMainProgress() {
        showNewProgress = true;
        Utilities.showProgress(this);
    }

    /**
     * Fetches every circle one level below selectedLevel to offer as parents. The result is stored
     * in callParent so it can be cancelled.
     */
    private void getParentCircleList(ProgressBar pbBarDialog, RecyclerView rvListDialog, TextView tvNoData, Dialog dialog) {
        Api api = new ApiClient().getApi();
        // selectedLevel must be numeric here. For example, "3" gives parent level 2, sent as "2".
        int getParentLevel = Integer.parseInt(selectedLevel) - 1;
        callParent = api.getSubCircleNoParent(securePrefsManager.getString("token"), securePrefsManager.getString("userId"), serverCircleId, getParentLevel + "");
        if (compositeDisposable == null)
            compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(RxFunction.getSubCircleRx(realm, callParent, false, false).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Map<Integer, Object>>() {
                    @Override
                    public void onNext(Map<Integer, Object> map) {
                        try {
                            pbBarDialog.setVisibility(View.GONE);
                            List<Integer> statusList = new ArrayList<>(map.keySet());
                            Integer getStatusCode = statusList.get(0);
                            funParentCircleResponse(getStatusCode, map, rvListDialog, tvNoData, dialog);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        pbBarDialog.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {
                        ChatUtils.printLog("FileCreateDeleteLog", "");
                    }
                }));
    }

    /**
     * In post mode, tapping a circle toggles its jid in the selection. The row is redrawn and the
     * level and select-all marks are recomputed.
     */
    private void funAddRemoveItem(String jid, int pos) {
        if (selectedJidPostList.contains(jid))
            selectedJidPostList.remove(jid);
        else
            selectedJidPostList.add(jid);
        if (funCheckAdpNotEmpty(pos))
            adp.notifyItemChanged(pos);
        funCheckLevelSelectedList();
    }

    /**
     * Only a position inside the adapter's current range is redrawn.
     */
    private boolean funCheckAdpNotEmpty(int pos) {
        return adp != null && adp.getItemCount() > 0 && pos < adp.getItemCount();
    }

    /**
     * Works out whether any or all listed circles are selected, and marks the current level in
     * selectedLevelList only if at least one is.
     */
    private void funCheckLevelSelectedList() {
        Thread t = new Thread(() -> {
            boolean isAnySelected = false;
            boolean isAllSelected = true;
            for (int i = 0; i < listData.size(); i++) {
                if (selectedJidPostList.contains(listData.get(i).getJid())) {
                    isAnySelected = true;
                }
                else {
                    isAllSelected = false;
                }
            }
            // Removing first and then re-adding keeps at most one entry per level. For example,
            // "3" is added again only if some level-3 circle is selected.
            selectedLevelList.remove(selectedLevel);
            if (isAnySelected) {//at least one circle of this level is selected
                selectedLevelList.add(selectedLevel);
            }
            boolean finalIsAllSelected = isAllSelected;
            runOnUiThread(() -> {
                postLevelAdp.notifyDataSetChanged();
                imgSelectAll.setImageResource(finalIsAllSelected ? R.drawable.ic_red_checked : R.drawable.ic_new_unchecked);
            });
        });
        t.setPriority(Thread.MIN_PRIORITY);
        t.run();
    }

    /**
     * Selects or clears every circle shown at the current level and marks or unmarks the level to
     * match.
     */
    private void funClickCheckBox(boolean isSelected) {
        Thread t = new Thread(() -> {
            // Remove-then-add keeps each level, and below each jid, in the lists at most once.
            selectedLevelList.remove(selectedLevel);
            if (isSelected) {//meaning item is selected
                selectedLevelList.add(selectedLevel);
            }
            runOnUiThread(() -> postLevelAdp.notifyDataSetChanged());
            // Only circles loaded into listData are affected. Selections made on other levels stay
            // as they are.
            for (int i = 0; i < listData.size(); i++) {
                String getJid = listData.get(i).getJid();
                selectedJidPostList.remove(getJid);
                if (isSelected) {//meaning item is selected
                    selectedJidPostList.add(getJid);
                }
            }
            runOnUiThread(() -> {
                imgSelectAll.setImageResource(isSelected ? R.drawable.ic_red_checked : R.drawable.ic_new_unchecked);
                if (adp != null)
                    adp.notifyDataSetChanged();
            });
        });
        t.setPriority(Thread.MIN_PRIORITY);
        t.run();
    }

    /**
     * Sends the messages to every selected circle plus the browsed main circle. It does nothing
     * but warn if nothing is selected.
     */
    private void funClickShareNow() {
        if (!selectedJidPostList.isEmpty()) {
            // The main circle's jid is added once, if its local conversation is valid and it is
            // not already selected.
            if (DBUtils.checkRealmObjectValid(conversationMain) && !selectedJidPostList.contains(conversationMain.getJid())) {
                selectedJidPostList.add(conversationMain.getJid());
            }
            // The job runs through the app's job manager, so the activity can finish at once with
            // RESULT_OK.
            SocialChainApp.getMainJobManager().addJobInBackground(new SendPostLevelJob(selectedJidPostList, chatDataList));
            Toast.makeText(this, "Posting message to selected circles", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK, new Intent());
            finish();
        }
        else {
            Toast.makeText(this, "No selected circles", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.compositeDisposable != null && !this.compositeDisposable.isDisposed()) {
            this.compositeDisposable.dispose();
        }
        // Subscriptions are disposed first, so cancelled calls no longer reach observers that
        // update views.
        funCancelApiCall();
        if (realm != null)
            RealmUtils.closeInstance(realm, uuid, getClass().getName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgClear:
                // Setting the text only when it is non-empty avoids firing the search watcher for
                // no change.
                if (!etSearch.getText().toString().trim().isEmpty()) {
                    etSearch.setText("");
                }
                break;
            case R.id.llFilterClick:
                showParentListDialog();
                break;
            case R.id.imgSearch:
                rlSearchView.setVisibility(View.VISIBLE);
                etSearch.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Opens the keyboard for the search field that has just become visible.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                break;
            case R.id.imgBack:
                // Closing search clears the text, which, through the search watcher, reloads the
                // unfiltered list.
                if (!etSearch.getText().toString().trim().isEmpty()) {
                    etSearch.setText("");
                }
                rlSearchView.setVisibility(View.GONE);
                ChatUtils.hideSoftKeyboard(this);
                break;
            case R.id.btnPostMessage:
                funClickShareNow();
                break;
            case R.id.llAllSelection:
                // The current icon is compared by constant state. If it shows unchecked, the tap
                // selects all. Otherwise it clears all.
                boolean isSelected = imgSelectAll.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.ic_new_unchecked).getConstantState();
                funClickCheckBox(isSelected);
                break;
        }
    }

    @Override
    public void onCircleClick(String jid, int pos) {
        if (isPostMessage)
            funAddRemoveItem(jid, pos);
        else
            funHeaderConvClick(jid, pos);
    }

    //=============================================================<AsyncTask>

    private class SetDataTask extends AsyncTaskThread<Void, List<String>> {
        /**
         * The user's own level in the main circle. Only levels above it are offered.
         */
        private final int myLevel;

        private SetDataTask(int myLevel) {
            this.myLevel = myLevel;
        }

        /**
         * Lists the levels from myLevel + 1 up to 5 and picks the lowest one as the starting
         * level.
         */
        @Override
        public List<String> doInBackground(Void... voids) {
            //<<no need to handle realm jobs here bcoz conversationMain(realm obj) is already saved in local variable>>
            List<String> list = new ArrayList<>();
            // For example, myLevel 2 gives ["3", "4", "5"]. Levels 5 and above, or any other
            // value, give an empty list.
            switch (myLevel) {
                case 0:
                    list.add("1");
                    list.add("2");
                    list.add("3");
                    list.add("4");
                    list.add("5");
                    break;
                case 1:
                    list.add("2");
                    list.add("3");
                    list.add("4");
                    list.add("5");
                    break;
                case 2:
                    list.add("3");
                    list.add("4");
                    list.add("5");
                    break;
                case 3:
                    list.add("4");
                    list.add("5");
                    break;
                case 4:
                    list.add("5");
                    break;
            }
            // An empty list leaves selectedLevel empty, so the requests then carry no level value.
            selectedLevel = list.isEmpty() ? "" : list.get(0);
            firstLevel = selectedLevel;
            return list;
        }

        @Override
        public void onPostExecute(List<String> resultList) {
            // The level strip gets the shared selection list and count map. Its callback resets
            // the parent filter and cache, cancels pending work and reloads under the full-screen
            // progress.
            postLevelAdp = new CircleMapLevelAdapter(NewCircleMapActivity.this, resultList, selectedLevelList, isPostMessage, selectedLevel, mapUnreadLevel, levelSelected -> {
                selectedLevel = levelSelected;
                selectedParentId = "";
                parentCirclesList.clear();
                tvFilterText.setText(getResources().getString(R.string.txtFilterBy));
                llFilterClick.setClickable(false);
                // Stale responses for the previous level must not overwrite the new list. clear()
                // disposes them but keeps the composite usable.
                funCancelApiCall();
                if (compositeDisposable != null)
                    compositeDisposable.clear();
                funShowMainProgress();
                getSubCircle();
            });
            rvPostList.setAdapter(postLevelAdp);
            // The circle adapter shares listData and the selection list with the activity and is
            // also given the level adapter.
            adp = new NewCircleMapAdapter(NewCircleMapActivity.this, listData, selectedJidPostList, isPostMessage, postLevelAdp, NewCircleMapActivity.this);
            rvList.setAdapter(adp);
            // This task only runs when the main conversation is valid, because it needs that
            // conversation's genesis id.
            if (DBUtils.checkRealmObjectValid(conversationMain))
                new CheckUnreadCountForLevelTask(conversationMain.getGenesisId()).execute();//counts circles per level for the level list
            // The dialog shown here is dismissed when a getSubCircle response or error arrives.
            Utilities.showProgress(NewCircleMapActivity.this);
            setRxTextViewSearching();
        }
    }

    /**
     * Counts the locally stored conversations of one genesis id per level, on a background thread.
     */
    private class CheckUnreadCountForLevelTask extends AsyncTaskThread<Void, Map<String, Integer>> {
        private int genesisId;

        private CheckUnreadCountForLevelTask(int genesisId) {
            this.genesisId = genesisId;
        }

        @Override
        public Map<String, Integer> doInBackground(Void... voids) {
            // Keys are level strings so they can be looked up the same way as the level adapter's
            // values.
            Map<String, Integer> map = new HashMap<>();
            String uuidTemp = UUID.randomUUID().toString();
            Realm realmUnread = null;
            try {
                // Uses its own Realm instance because Realm instances are tied to the thread that
                // opened them. The finally block closes it.
                realmUnread = RealmUtils.getInstance(uuidTemp, getClass().getName());
                List<RealmConversation> listConversation = ConversationApi.getCircleListByGenesisId(realmUnread, genesisId);
                // Copies out of Realm so the loop reads plain objects and does not depend on the
                // live query.
                List<RealmConversation> conversationList = realmUnread.copyFromRealm(listConversation);
                for (RealmConversation conv : conversationList) {
                    String level = "" + conv.getMyLevel();
                    // For example, conversations at levels 2, 2 and 3 give {"2": 2, "3": 1}.
                    int unreadCount = map.containsKey(level) ? (map.get(level) + 1) : 1;
                    map.put(level, unreadCount);
                }
            }
            catch (Exception e) {
                ChatUtils.printLog("FileCreateDeleteLog", "");
            }
            finally {
                if (realmUnread != null)
                    RealmUtils.closeInstance(realmUnread, uuidTemp, getClass().getName());
            }
            return map;
        }

        @Override
        public void onPostExecute(Map<String, Integer> resultList) {
            // The map is refilled in place because postLevelAdp holds the same object.
            mapUnreadLevel.clear();
            mapUnreadLevel.putAll(resultList);
            postLevelAdp.notifyDataSetChanged();
        }
    }

    //=============================================================<Adapters>

    public static class FilterByListAdapter extends RecyclerView.Adapter<FilterByListAdapter.ViewHolder> {
        /**
         * The list passed in is the activity's parentCirclesList, so it reflects what that list
         * holds at bind time.
         */
        private List<SubConversation> list;
        private Context context;
        private ParentCircleClick parentCircleClick;

        public FilterByListAdapter(Context context, List<SubConversation> list, ParentCircleClick parentCircleClick) {
            this.list = list;
            this.context = context;
            this.parentCircleClick = parentCircleClick;
        }

        @Override
        public FilterByListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_category_item, parent, false);
            return new ViewHolder(view);    //return layout of individual row
        }

        @Override
        public void onBindViewHolder(FilterByListAdapter.ViewHolder holder, int i) {
            SubConversation data = list.get(i);
            holder.tvCatName.setText(data.getName());
            // The tapped row reports the circle's display name for the filter label and its server
            // circle id for the request.
            holder.tvCatName.setOnClickListener(view -> parentCircleClick.onParentClick(data.getName(), data.getServerCircleID()));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvCatName;

            ViewHolder(View view) {
                super(view);
                tvCatName = view.findViewById(R.id.tvCatName);
            }
        }

        /**
         * Receives the chosen parent's display text and server circle id.
         */
        public interface ParentCircleClick {
            void onParentClick(String text, String circleIdSend);
        }
    }
}

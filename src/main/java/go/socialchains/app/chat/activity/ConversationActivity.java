package go.socialchains.app.chat.activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import com.devlomi.record_view.RecordButton;
import com.devlomi.record_view.RecordView;
import com.google.gson.JsonElement;

import de.hdodenhof.circleimageview.CircleImageView;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.chatarea.MessageActionApiCallInterface;
import go.socialchains.app.chat.chatarea.SwipeController;
import go.socialchains.app.chat.chatarea.adapters.ConversationAdapter;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.apis.RolePermissionApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.db.rolePermission.RealmRolePermission;
import go.socialchains.app.chat.enums.MessageAction;
import go.socialchains.app.chat.jobs.UpdateCircleJob;
import go.socialchains.app.chat.model.OldMessage;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.chat.server.ConnectionEventListener;
import go.socialchains.app.chat.server.InternetConnection;
import go.socialchains.app.chat.server.XmppConnectionListener;
import go.socialchains.app.chat.utilschat.AudioRecorder;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.RecyclerItemClickListener;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.SecurePrefsManager;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;
import io.reactivex.disposables.CompositeDisposable;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.blocking.BlockingCommandManager;
import org.jxmpp.jid.Jid;

import retrofit2.Call;

/*
 * Chat screen activity for direct messages and circles.
 */
public class ConversationActivity extends AppCompatActivity
        implements ConnectionEventListener, InternetConnection,
        MessageActionApiCallInterface, View.OnClickListener, TextWatcher
        , ConversationAdapter.OnContactButtonClick {

    List<Jid> blockedList = null;
    boolean circleExit = false, dmClear = false;
    boolean isBlocked = false;
    boolean isFromRole = false;

    private static final int SCROLL_LIMIT = 25;
    SecurePrefsManager securePrefsManager;
    /**
     * Created during activity construction, so it posts to the main thread's looper.
     */
    private Handler handlerTyping = new Handler();
    Realm realm = null;
    /**
     * Per-instance key for the Realm instance opened in onCreate.
     */
    String uuid = UUID.randomUUID().toString();

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Final because the adapter holds this same list.
     */
    private final List<String> selectedMessageIdList = new ArrayList<>();
    private final ArrayList<String> selectedMessageTextIdList = new ArrayList<>();

    private Button btnJoin;
    private ImageView imgCopyMsg, imgCamera, imgPinClose, imgReplyStatus, imgCloseEditLayout;
    private ImageView ivEmoji;
    private EmojiconEditText emojiconEditText;
    private ImageView ivSend, ivAttach;
    private ImageView imgMainMenu;

    private LinearLayout llInputHideForAudio, sendLL, llHeaderClick, linearEditMessage;
    private RecordView recordView;
    private RelativeLayout rlPinLayout, rlRecordView;

    private RecordButton recordButton;
    private String receiverJid;
    private TextView tvLastSeen, tvPinSenderMsg, tvReplyOldMsg, txtNoMember, txtReplyEditTitle;
    private RealmResults<RealmMessage> tempMessageList;
    private RealmConversation conversation;
    private RealmRolePermission rolePermission;
    private int offset = -1;
    private ConversationAdapter conversationAdapter;
    private String lastMessageId = "";
    private RealmMessage editMessage;

    private int conversationType;
    private String selectedLevel = "", stanzaId = "";
    private boolean isUserIsExistInCircle = true;
    private boolean multiSelection = false;
    private Uri actualFileUri;
    private final ArrayList<RealmMessage> selectedMessageList = new ArrayList<>();
    private boolean isDeleteForAllAllow = true;
    private boolean isPostSetting = false;
    private boolean onlyDeleteNoCopy = false;
    private boolean isOnlyView = false;
    private boolean isFromDiscover = false;
    private boolean isFromCreateCircle = false;
    private String findLinkUrl = "";
    private boolean isImageSelection;
    private OldMessage oldMessage;
    private boolean isHighLight = true, isShowCircleMap = true;

    private ImageView imgCircleMap, imgDownArrow;

    private TextView tvWebtitle, tvWebdescription, tvWebsubText;
    private ImageView imgWebImage;
    private LinearLayout llWebPreview;
    private ImageView tvWebClose;
    private String senderID = "";
    private CircleImageView imgDM;
    private TextView chatTo;
    private ImageView imgClose, imgDeleteMulti;
    private LinearLayout llSelectedCountDelete;
    private TextView tvDeleteCount;
    private String shareTextMessage = "";

    private String jidFromBubble = "", avtarFromBubble = "", nameFromBubble = "", isInAapoonFromBubble = "";
    private boolean currentTypingState = false;
    private boolean shouldUpdateTyping = true;

    private CompositeDisposable compositeDisposable;
    private Call<JsonElement> callExecute = null;

    private AudioRecorder audioRecorder = new AudioRecorder();


    /* Functional Highlight */
    private final String hlScrollToPosition = "scrollToPosition";
    private final String hlStanzaId = "stanzaId";
    private final String hlScrollToZero = "scrollToZero";

    // Closes the screen once the conversation is no longer valid
    private final RealmChangeListener<RealmConversation> conversationChangeListener = updatedConversation -> {
        // Any change to a conversation that is no longer valid closes the screen instead of
        // refreshing it.
        if (DBUtils.checkRealmObjectValid(updatedConversation)) {
            funConversationUpdate();
        } else {
            ChatUtils.exitActivity(this);
        }
    };

    private final RealmChangeListener<RealmRolePermission> permissionChangeListener = permission -> {
        // The permission is rechecked only while both the permission and the conversation objects
        // are still valid.
        if (DBUtils.checkRealmObjectValid(permission) && DBUtils.checkRealmObjectValid(conversation)) {
            checkIsSendMessage();
        }
    };

    private final RealmChangeListener<RealmResults<RealmMessage>> messageChangeListener = results -> {
        // Live message changes are applied only while both the results and the conversation are
        // valid.
        if (DBUtils.checkRealmResultValid(results) && DBUtils.checkRealmObjectValid(conversation)) {
            liveMessageListner();
        }
    };

    /**
     * Sends the stopped-typing state and clears the flag, so the next keystroke sends typing
     * again.
     */
    private Runnable stoppedTypingNotifier = () -> {
        sendTypingChatState(false);
        currentTypingState = false;
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_activity);
        // The Realm must exist before getIntentData, which loads nothing when realm is null.
        realm = RealmUtils.getInstance(uuid, getClass().getName());
        setToolbar();
        initViews();
        // Must run before setData, which builds the adapter from the conversation and the live
        // message list loaded here.
        getIntentData();
        securePrefsManager = SecurePrefsManager.Companion.getInstance(ConversationActivity.this);
        setData();
        setClickListner();
        itemClickAndSwipeListner();
        setObserver();
        setScrollListener();
        // Circle details are fetched only for circles (type 2) the user still belongs to.
        if (DBUtils.checkRealmObjectValid(conversation) && conversationType == 2) {
            if (Boolean.TRUE.equals(conversation.getExistInCircle())) {
                getCircleInfoDetails();
            }
        }
        emojiconEditText.addTextChangedListener(this);
        setRxTextViewSearching();
        // The text watcher is already attached, so prefilling the shared text fires it just as
        // typing would.
        if (!shareTextMessage.isEmpty()) {
            emojiconEditText.setText(shareTextMessage);
        }
        // Registers this screen for XMPP connection and internet state callbacks.
        XmppConnectionListener.addListeners(this);
        SocialChainApp.addInternetConnection(this);
        setBlockManagerInfo();

    }

    /**
     * blockedList stays null when there is no connection or the block list request fails; every
     * failure is only logged.
     */
    private void setBlockManagerInfo() {
        try {
            AbstractXMPPConnection connection = SocialChainApp.getInstance().getConnection();
            if (connection != null) {
                BlockingCommandManager bm = BlockingCommandManager.getInstanceFor(connection);
                blockedList = bm.getBlockList();
                ChatUtils.printLog("<>>>", blockedList.size() + "");
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void funSwipeController() {
        SwipeController swipeController = new SwipeController(ConversationActivity.this, (view, position) -> {
            try {
                // A negative position means the row is no longer bound to an adapter item, so
                // there is nothing to act on.
                if (position < 0) return;
                // Swipe-to-reply is blocked only in a circle the user is no longer a member of.
                if (!(DBUtils.checkRealmObjectValid(conversation) && conversation.getConversationType() == 2
                        && !isUserIsExistInCircle))
                    funOldEditMsgPerform(conversationAdapter.getItem(position));
            } catch (Exception e) {
                e.printStackTrace();
            }


        });
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(recyclerView);
    }

    private void itemClickAndSwipeListner() {
        funSwipeController();
        new EmojIconActions(ConversationActivity.this, emojiconEditText, emojiconEditText, ivEmoji).ShowEmojIcon();
        RecyclerItemClickListener recyclerItemClickListener = new RecyclerItemClickListener(this,
                recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position < 0) return;
                // Taps select messages only in multi-selection mode, and only while the user is
                // still in the circle.
                if (isUserIsExistInCircle && multiSelection) {

                    RealmMessage message = conversationAdapter.getItem(position);
                    funMultiSelectionMsg(position, message);

                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                if (position < 0) return;
                RealmMessage message = conversationAdapter.getItem(position);
                if (DBUtils.checkRealmObjectValid(message)) {
                    // Bubble type 8 gets no long-press menu.
                    if (message.getBubbleType() == 8) {
                        return;
                    } else {
                        openBottomDialogOptionMenu(view, message);
                    }
                }
            }
        });
        recyclerView.addOnItemTouchListener(recyclerItemClickListener);
    }


    private void funOldEditMsgPerform(RealmMessage message) {

        // Bubble types 7 and 8 cannot be replied to; swiping one drops any pending reply and
        // closes an open edit bar through its close button's handler.
        if (message.getBubbleType() == 7 || message.getBubbleType() == 8) {
            if (oldMessage != null)
                oldMessage = null;
            if (linearEditMessage.getVisibility() == View.VISIBLE) {
                imgCloseEditLayout.performClick();
            }
        } else {
            // Outgoing messages (direction 1) can be replied to only once their status is
            // non-zero; incoming ones always can.
            if (message.getMessageDirection() == 1) {
                if (message.getMessageStatus() != 0)
                    toggleMessageAction(MessageAction.REPLY, message);
            } else {
                toggleMessageAction(MessageAction.REPLY, message);
            }
        }
    }

    private void setToolbar() {
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        // Throws if no action bar was set; setSupportActionBar above must run first.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void initViews() {
        Utilities.addActivities("ConversationActivity", this);
        tvWebtitle = findViewById(R.id.tvWebtitle);
        llWebPreview = findViewById(R.id.llWebPreview);
        tvWebdescription = findViewById(R.id.tvWebdescription);
        tvWebsubText = findViewById(R.id.tvWebsubText);
        imgWebImage = findViewById(R.id.imgWebImage);
        tvWebClose = findViewById(R.id.tvWebClose);
        imgDownArrow = findViewById(R.id.imgDownArrow);
        chatTo = findViewById(com.hbb20.R.id.title);
        imgDM = findViewById(R.id.imgDM);
        imgClose = findViewById(R.id.imgClose);
        imgDeleteMulti = findViewById(R.id.imgDeleteMulti);
        imgCopyMsg = findViewById(R.id.imgCopyMsg);
        imgCircleMap = findViewById(R.id.imgCircleMap);
        llSelectedCountDelete = findViewById(R.id.llSelectedCountDelete);
        tvDeleteCount = findViewById(R.id.tvDeleteCount);


        tvLastSeen = findViewById(R.id.tvLastSeen);


        rlPinLayout = findViewById(R.id.rlPinLayout);
        imgPinClose = findViewById(R.id.imgPinClose);
        tvPinSenderMsg = findViewById(R.id.tvPinSenderMsg);
        imgReplyStatus = findViewById(R.id.imgReplyStatus);
        tvReplyOldMsg = findViewById(R.id.tvReplyOldMsg);

        imgCloseEditLayout = findViewById(R.id.imgCloseEditLayout);
        linearEditMessage = findViewById(R.id.linearEditMessage);
        txtReplyEditTitle = findViewById(R.id.txtReplyEditTitle);

        recyclerView = findViewById(R.id.chat_recycler);

        btnJoin = findViewById(R.id.btnJoin);
        ivEmoji = findViewById(R.id.ivEmoji);
        emojiconEditText = findViewById(R.id.emojicon_edit_text);
        ivSend = findViewById(R.id.ivSend);
        ivAttach = findViewById(R.id.ivAttach);
        imgCamera = findViewById(R.id.imgCamera);
        imgMainMenu = findViewById(R.id.imgMainMenu);
        txtNoMember = findViewById(R.id.txtNoMember);

        sendLL = findViewById(R.id.sendLL);
        llInputHideForAudio = findViewById(R.id.llInputHideForAudio);


        llHeaderClick = findViewById(R.id.llHeaderClick);
        rlRecordView = findViewById(R.id.rlRecordView);
        recordView = findViewById(R.id.recordView);
        recordButton = findViewById(R.id.recordButton);
        // Links the button to the view that shows recording progress.
        recordButton.setRecordView(recordView);

        layoutManager = new LinearLayoutManager(this);
        // Messages fill from the bottom, so a short conversation sits above the input bar.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Changed rows are redrawn in place without a cross-fade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }


    private void setData() {

        setConvProfile();
        chatTo.setText(ChatUtils.notNullString(receiverJid, ""));
        // The adapter gets the same selectedMessageIdList instance, so later selection changes are
        // visible to it; multiSelection is copied as a value and is false at this point.
        conversationAdapter = new ConversationAdapter(this, tempMessageList,
                conversation, selectedMessageIdList, multiSelection,
                this, this);
        recyclerView.setAdapter(conversationAdapter);
        recyclerView.setItemAnimator(null);
        funSetRecordListner();
    }


    private void getIntentData() {
        try {
            if (getIntent() != null && realm != null) {
                receiverJid = getIntent().getStringExtra("ARGS_JID");
                // Both flags are false when the extra is absent.
                isFromDiscover = getIntent().hasExtra("ARGS_DISCOVER") && getIntent().getBooleanExtra("ARGS_DISCOVER", false);
                isOnlyView = getIntent().hasExtra("ARGS_VIEW_ONLY") && getIntent().getBooleanExtra("ARGS_VIEW_ONLY", false);
                // Absent string extras become "" rather than null.
                shareTextMessage = getIntent().hasExtra("ARGS_MESSAGE") ? getIntent().getStringExtra("ARGS_MESSAGE") : "";
                senderID = getIntent().hasExtra("ARGS_SENDER_ID") ? getIntent().getStringExtra("ARGS_SENDER_ID") : "";
                stanzaId = getIntent().hasExtra("ARGS_STANZA_ID") ? getIntent().getStringExtra("ARGS_STANZA_ID") : "";
                // Only the presence of this extra matters; its value is ignored.
                isFromCreateCircle = getIntent().hasExtra("ARGS_CREATE_CIRCLE");
                conversation = ConversationApi.getConversation(realm, receiverJid);
                // This does not return early, so the steps below still run and must each check the
                // conversation's validity themselves.
                exitPageIfNullConversation();
                openSuccessCreateCircleDialog();
                // Runs before the unread lookup below because it sets conversationType, which that
                // lookup passes to the query.
                funGetRolePermission();
                funUpdateStanzaIdIfUnreadMessage();
                List<String> memberList = funGetListOfFilter();
                // Live results, so later database changes reach messageChangeListener.
                tempMessageList = MessageApi.getLiveMessageList(realm, receiverJid, memberList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void funUpdateStanzaIdIfUnreadMessage() {
        // A stanza id passed in the intent takes precedence over the unread lookup.
        if (stanzaId.isEmpty()) {
            stanzaId = MessageApi.getFirstMsgIdOfUnreadMessages(realm, receiverJid, conversationType);
            // When the intent brings no stanza id, the first unread message id is used instead,
            // and highlighting stays on only when there is no unread message.
            isHighLight = stanzaId.isEmpty();
        }
    }

    private void exitPageIfNullConversation() {
        if (!DBUtils.checkRealmObjectValid(conversation))
            ChatUtils.exitActivity(ConversationActivity.this);
    }


    private List<String> funGetListOfFilter() {
        List<String> memberIdList = new ArrayList<>();
        if (DBUtils.checkRealmObjectValid(conversation)) {
            // The filter applies only to circles (type 2) with the filter switched on; otherwise
            // the returned list is empty.
            if (conversation.getConversationType() == 2 && conversation.getFilterApply()) {
                if (!conversation.getFilterMember().isEmpty()) {
                    // Comma-separated ids are split without trimming, so "a,b" gives ["a","b"] and
                    // "a, b" gives ["a"," b"]; lowercasing affects only the comma check.
                    if (conversation.getFilterMember().toLowerCase().contains(",")) {
                        memberIdList.addAll(Arrays.asList(conversation.getFilterMember().split(",")));
                    } else {
                        memberIdList.add(conversation.getFilterMember());
                    }
                }
            }
        }
        return memberIdList;
    }

    private void funGetRolePermission() {
        if (DBUtils.checkRealmObjectValid(conversation)) {
            conversationType = conversation.getConversationType();
            // Permissions are looked up by the conversation's server circle id, not its jid.
            rolePermission = RolePermissionApi.getRolePermission(realm, conversation.getServerCircleId());
            checkIsSendMessage();
        }
    }

    private void setClickListner() {
        ivSend.setOnClickListener(this);
        ivAttach.setOnClickListener(this);
        btnJoin.setOnClickListener(this);
        imgCopyMsg.setOnClickListener(this);
        imgCamera.setOnClickListener(this);
        imgCloseEditLayout.setOnClickListener(this);
        tvWebClose.setOnClickListener(this);
        imgPinClose.setOnClickListener(this);
        rlPinLayout.setOnClickListener(this);
        llHeaderClick.setOnClickListener(this);
        imgClose.setOnClickListener(this);
        imgDeleteMulti.setOnClickListener(this);
        imgMainMenu.setOnClickListener(this);
        imgCircleMap.setOnClickListener(this);
        imgDownArrow.setOnClickListener(this);
    }

    private void unPinMessage() {
        try {
            if (realm != null && DBUtils.checkRealmObjectValid(conversation)) {
                // The pin bar is hidden and the local pin cleared before the server update is
                // queued to run in the background.
                rlPinLayout.setVisibility(View.GONE);
                ConversationApi.setPinMessageOption(realm, conversation.getJid(), "");
                SocialChainApp.getRosterJobManager().addJobInBackground(new UpdateCircleJob(receiverJid, receiverJid, "",
                        -14, SocialChainApp.getMyOriginalJid(), ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

/*
 * Runs a single conversation screen over a live, Realm-backed message list for the JID in the
 * ARGS_JID extra. onCreate opens a Realm instance and loads the conversation, its role permission
 * and the message results. It then builds the adapter and attaches, in an order each step depends
 * on, the Realm change listeners, the swipe, click and scroll listeners, the text watcher, and the
 * XMPP and connectivity listeners. Every kind of send becomes a ChatData queued on the app's job
 * managers, while likes, reports, joins, member changes and link previews go through RxJava calls
 * collected in one CompositeDisposable. Fields such as oldMessage, editMessage, selectedLevel,
 * offset and the three selection lists carry state between the UI callbacks, the send methods and
 * the helper tasks, and onDestroy cancels, disposes and closes these in turn.
 */
package go.socialchains.app.chat.activity;
import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.birbit.android.jobqueue.JobManager;
import com.bumptech.glide.Glide;
import com.devlomi.record_view.OnRecordListener;
import com.devlomi.record_view.RecordButton;
import com.devlomi.record_view.RecordView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.hdodenhof.circleimageview.CircleImageView;

import droidninja.filepicker.FilePickerBuilder;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.base.RxFunction;
import go.socialchains.app.chat.base.ServerApi;
import go.socialchains.app.chat.chatarea.DeleteActionDialog;
import go.socialchains.app.chat.chatarea.MessageActionApiCallInterface;
import go.socialchains.app.chat.chatarea.SwipeController;
import go.socialchains.app.chat.chatarea.adapters.ConversationAdapter;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.apis.RolePermissionApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.db.rolePermission.RealmRolePermission;
import go.socialchains.app.chat.dialogs.ConfirmBox;
import go.socialchains.app.chat.dialogs.MsgActionsPopup;
import go.socialchains.app.chat.enums.MessageAction;
import go.socialchains.app.chat.enums.TypingComposing;
import go.socialchains.app.chat.event.AsyncTaskThread;
import go.socialchains.app.chat.jobs.ChatMessageJob;
import go.socialchains.app.chat.jobs.DeleteSystemMessageJob;
import go.socialchains.app.chat.jobs.FileDownloadJob;
import go.socialchains.app.chat.jobs.GetMessageApiJob;
import go.socialchains.app.chat.jobs.GetMessageCountJob;
import go.socialchains.app.chat.jobs.MediaJob;
import go.socialchains.app.chat.jobs.SendMessageToHierarchyCircleJob;
import go.socialchains.app.chat.jobs.UpdateCircleJob;
import go.socialchains.app.chat.jobs.UpdateContactListReadJob;
import go.socialchains.app.chat.model.ChatData;
import go.socialchains.app.chat.model.MediaFile;
import go.socialchains.app.chat.model.OldMessage;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.chat.server.ConnectionEventListener;
import go.socialchains.app.chat.server.InternetConnection;
import go.socialchains.app.chat.server.XmppConnectionListener;
import go.socialchains.app.chat.server.XmppUtils;
import go.socialchains.app.chat.utilschat.AudioRecorder;
import go.socialchains.app.chat.utilschat.NotificationUtils;
import go.socialchains.app.chat.utilschat.RequestTypeCode;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.BubbleType;
import go.socialchains.app.helper.ChatMessageStatus;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.Constant;
import go.socialchains.app.helper.ConversationType;
import go.socialchains.app.helper.FileUtils;
import go.socialchains.app.helper.MessageDirection;
import go.socialchains.app.helper.PermissionUtils;
import go.socialchains.app.helper.RecyclerItemClickListener;
import go.socialchains.app.helper.RoleType;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.inviteFriends.GetInviteFriendsLinkResponse;
import go.socialchains.app.services.ApiClient;
import go.socialchains.app.views.ApplicationNavigation;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import io.github.ponnamkarthik.richlinkpreview.MetaData;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.blocking.BlockingCommandManager;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.impl.LocalAndDomainpartJid;
import org.jxmpp.stringprep.XmppStringprepException;

import retrofit2.Call;

/*
 * Chat screen activity for direct messages and circles.
 *
 * Chat screen for one conversation. It sends text, replies, edits, media and contacts by queuing
 * background jobs, and it handles message deletion with single or multiple selection.
 *
 * Chat screen for one conversation. Its behaviour depends on conversationType: 1 opens
 * DmInfoActivity, 2 uses the circle menu and role checks, and 3 opens BroadcastDetailsActivity and
 * is keyed by JID.
 *
 * Chat screen for one conversation. It handles typing state, link previews, message
 * multi-selection and deletion, contact bubbles and invites, and acts as its own listener for
 * connection, text and adapter events.
 */
public class ConversationActivity extends AppCompatActivity
        implements ConnectionEventListener, InternetConnection,
        MessageActionApiCallInterface, View.OnClickListener, TextWatcher
        , ConversationAdapter.OnContactButtonClick {

    /**
     * Last block list read from Smack's BlockingCommandManager. setBlockManagerInfo, isUserBlocked
     * and the block and unblock methods overwrite it whenever a connection exists. It stays null
     * until one of them succeeds, and isUserBlocked falls back to whatever list was stored last.
     */
    List<Jid> blockedList = null;
    /**
     * Flags set by the report dialogs just before reportPostAction, whose success handler reads
     * them. circleExit leads to clearing messages or leaving the circle, and dmClear to deleting
     * every local message of the DM. Both keep their last value between reports.
     */
    boolean circleExit = false, dmClear = false;
    /**
     * Result of the most recent block scan: true when some blocked JID's local part equals
     * conversation.getJid(). Each scan first resets it to false, but only when blockedList is
     * non-null.
     */
    boolean isBlocked = false;
    /**
     * Set by reportCircleActionDialog from the member role. True means owner, default admin or
     * super admin, and the report success handler then only deletes local messages instead of
     * calling exitFromCircle.
     */
    boolean isFromRole = false;

    /**
     * Page size for fetching like and dislike counts while scrolling up. offset moves down by this
     * much per page, and loadMessagesActionCount also caps each job at this many stanza ids.
     */
    private static final int SCROLL_LIMIT = 25;
    SecurePrefsManager securePrefsManager;
    /**
     * Built with no looper argument, so it posts to the looper of the thread that constructs the
     * activity, the main thread. It schedules stoppedTypingNotifier.
     */
    private Handler handlerTyping = new Handler();
    /**
     * Realm instance owned by this screen. It is opened in onCreate before getIntentData, which
     * does nothing while it is null, and closed in onDestroy. Main-thread queries, live results
     * and listeners all belong to it; onDownloadClick's thread opens its own instance instead.
     */
    Realm realm = null;
    /**
     * Per-instance key for the Realm instance opened in onCreate.
     * Random per-instance key that is passed to RealmUtils when this screen's Realm instance is
     * closed in onDestroy.
     */
    String uuid = UUID.randomUUID().toString();

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Stanza ids currently selected. The same list object is handed to ConversationAdapter, so
     * changes here reach the adapter without building a new one. HighLightMessageTask also adds an
     * id for a moment to flash a message.
     */
    private final List<String> selectedMessageIdList = new ArrayList<>();
    /**
     * Tags "TEXT", "MEDIA" or "OTHER", kept at the same index as the matching id in
     * selectedMessageIdList. deleteAlertDialog shows the delete-media box when any tag is "MEDIA",
     * and funAvoidCopyIcon shows copy only when no tag is "OTHER" or "MEDIA".
     */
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
    /**
     * Live RealmResults of this conversation's messages, filtered by circle members when a filter
     * is on. Realm refreshes it in place. messageChangeListener is attached to it, and
     * setObserversMessage swaps it for a new query.
     */
    private RealmResults<RealmMessage> tempMessageList;
    private RealmConversation conversation;
    private RealmRolePermission rolePermission;
    /**
     * Adapter position from which action counts are still to be loaded while scrolling up. -1
     * means not set yet. funSetOffset sets it once to the message count, and the scroll listener
     * lowers it by SCROLL_LIMIT per page until it goes negative.
     */
    private int offset = -1;
    private ConversationAdapter conversationAdapter;
    /**
     * Stanza id of the newest message at the previous refresh. funScrollOut compares against it,
     * so an own message scrolls the list to the bottom only once, when it first appears.
     */
    private String lastMessageId = "";
    /**
     * Message being edited. While it is non-null, sendMessage sends MSG_EDIT with this message's
     * stanza id instead of a new id. Closing the panel, starting a reply or calling
     * funHandleOldEditweb sets it back to null.
     */
    private RealmMessage editMessage;

    /**
     * Copied from the conversation in funGetRolePermission and setConvProfile. It is passed into
     * every ChatData, typing state and job that needs the conversation type.
     */
    private int conversationType;
    /**
     * selectedLevel is the hierarchy level chosen on the caption or map screens; when it is
     * non-empty in a circle, a send also queues SendMessageToHierarchyCircleJob and then resets it
     * to "". stanzaId is the message to scroll to once the list fills, taken from the intent or
     * the first unread message; funSetHandlerHighlight clears it after one use.
     */
    private String selectedLevel = "", stanzaId = "";
    /**
     * Whether the user is still a circle member. It starts true, so DMs and broadcasts never lose
     * it, and funCheckSendMsgAndMsgObs copies it from the conversation for circles. Most message
     * actions, swipe-to-reply and several menu items depend on it.
     */
    private boolean isUserIsExistInCircle = true;
    /**
     * True while the list is in multi-selection mode. Taps then toggle selection, and back clears
     * the selection instead of leaving the screen.
     */
    private boolean multiSelection = false;
    private Uri actualFileUri;
    /**
     * Realm messages that match selectedMessageIdList; the delete and copy steps work on these.
     */
    private final ArrayList<RealmMessage> selectedMessageList = new ArrayList<>();
    /**
     * Recomputed by funCheckDeleteForAll before each delete dialog. It is false when any selected
     * message cannot be deleted for everyone.
     */
    private boolean isDeleteForAllAllow = true;
    /**
     * True while the attach icon shows post settings. funAttachClick then sends the typed text
     * through the circle map instead of opening the attach sheet.
     */
    private boolean isPostSetting = false;
    /**
     * Set when multi-selection starts from the menu's delete item, so funAvoidCopyIcon leaves the
     * copy icon hidden for that selection.
     */
    private boolean onlyDeleteNoCopy = false;
    /**
     * Intent flag for viewing a circle without posting. checkIsSendMessage hides the input, and
     * funMainMenuClick ignores the menu icon.
     */
    private boolean isOnlyView = false;
    private boolean isFromDiscover = false;
    private boolean isFromCreateCircle = false;
    private String findLinkUrl = "";
    //get Image/Video details
    private boolean isImageSelection;
    /**
     * Reply target. When non-null, a text send uses MSG_REPLY. Every send copies it into its
     * ChatData and hierarchy job before setting it back to null.
     */
    private OldMessage oldMessage;
    /**
     * isHighLight is false when the start stanza came from unread messages. The first
     * HighLightMessageTask then only scrolls and sets it back to true, and onResume cancels all
     * notifications only while it is false. isShowCircleMap becomes false in
     * funCheckShowCircleMapOrNot and keeps the circle map icon hidden.
     */
    private boolean isHighLight = true, isShowCircleMap = true;

    private ImageView imgCircleMap, imgDownArrow;

    private TextView tvWebtitle, tvWebdescription, tvWebsubText;
    private ImageView imgWebImage;
    private LinearLayout llWebPreview;
    private ImageView tvWebClose;
    /**
     * ARGS_SENDER_ID extra. joinCircle parses it as an int only when it is all digits and
     * otherwise sends 0.
     */
    private String senderID = "";
    private CircleImageView imgDM;
    private TextView chatTo;
    private ImageView imgClose, imgDeleteMulti;
    private LinearLayout llSelectedCountDelete;
    private TextView tvDeleteCount;
    /**
     * ARGS_MESSAGE extra. It is put into the input at the end of onCreate, after the text watcher
     * is attached, so the watcher treats it like typed text.
     */
    private String shareTextMessage = "";

    /**
     * Contact values saved before the contacts insert screen is opened from a contact bubble. The
     * ADD_CONTACT_INTO_BOOK_FROM_BUBBLE result stores them through funAddContactIntoBook.
     */
    private String jidFromBubble = "", avtarFromBubble = "", nameFromBubble = "", isInAapoonFromBubble = "";
    /**
     * Whether "typing" was the last chat state sent.
     */
    private boolean currentTypingState = false;
    /**
     * Set false just before the input is cleared in code, so the next afterTextChanged skips the
     * typing update once and then sets it back to true.
     */
    private boolean shouldUpdateTyping = true;

    /**
     * Created lazily by each request method and disposed in onDestroy. Every Rx subscription on
     * this screen is added here.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Retrofit call for circle details, kept so onDestroy can cancel it.
     */
    private Call<JsonElement> callExecute = null;

    private AudioRecorder audioRecorder = new AudioRecorder();


    /* Functional Highlight */
    private final String hlScrollToPosition = "scrollToPosition";
    /**
     * These three strings match the literal keys that HighLightMessageTask writes into and reads
     * from its result map.
     */
    private final String hlStanzaId = "stanzaId";
    private final String hlScrollToZero = "scrollToZero";

    // Closes the screen once the conversation is no longer valid
    private final RealmChangeListener<RealmConversation> conversationChangeListener = updatedConversation -> {
        // Runs on every Realm change of the conversation. A deleted or invalid object closes the
        // screen, because the rest of the code reads conversation freely.
        if (DBUtils.checkRealmObjectValid(updatedConversation)) {
            funConversationUpdate();
        } else {
            ChatUtils.exitActivity(this);
        }
    };

    private final RealmChangeListener<RealmRolePermission> permissionChangeListener = permission -> {
        // A permission change can change who may post, so the input bar is checked again; both
        // objects must still be valid.
        if (DBUtils.checkRealmObjectValid(permission) && DBUtils.checkRealmObjectValid(conversation)) {
            checkIsSendMessage();
        }
    };

    private final RealmChangeListener<RealmResults<RealmMessage>> messageChangeListener = results -> {
        // Each change refreshes scrolling, the pin bar and the highlight, and asks the server for
        // history when the list is empty.
        if (DBUtils.checkRealmResultValid(results) && DBUtils.checkRealmObjectValid(conversation)) {
            liveMessageListner();
        }
    };

    /**
     * Posted 800 ms after the last keystroke by typingStatusAfterTextChange. It sends "stopped
     * typing" and resets the state, so the next keystroke sends "typing" again.
     */
    private Runnable stoppedTypingNotifier = () -> {
        sendTypingChatState(false);
        currentTypingState = false;
    };


    /**
     * The order of steps matters. The Realm instance must exist before getIntentData, which loads
     * the conversation, permission and live list. setData needs those to build the adapter, and
     * setObserver needs the adapter. The text watcher is attached before any shared text is set,
     * so that text also switches the input buttons. Circle details are fetched only while the user
     * is still in the circle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_activity);
        realm = RealmUtils.getInstance(uuid, getClass().getName());
        setToolbar();
        initViews();
        getIntentData();
        securePrefsManager = SecurePrefsManager.Companion.getInstance(ConversationActivity.this);
        setData();
        setClickListner();
        itemClickAndSwipeListner();
        setObserver();
        setScrollListener();
        if (DBUtils.checkRealmObjectValid(conversation) && conversationType == ConversationType.GROUP) {
            if (Boolean.TRUE.equals(conversation.getExistInCircle())) {
                getCircleInfoDetails();
            }
        }
        emojiconEditText.addTextChangedListener(this);
        setRxTextViewSearching();
        if (!shareTextMessage.isEmpty()) {
            emojiconEditText.setText(shareTextMessage);
        }
        // Both registrations are removed again in onDestroy.
        XmppConnectionListener.addListeners(this);
        SocialChainApp.addInternetConnection(this);
        setBlockManagerInfo();

    }

    /**
     * Reads the block list once at start, so blockedList is ready before the first isUserBlocked
     * call. With no connection or on any Smack error, the exception is printed and blockedList
     * keeps its previous value.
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
        // Swiping an item starts a reply to it unless the user has left this circle. A negative
        // position means the holder is not bound to an adapter item, so it is ignored.
        SwipeController swipeController = new SwipeController(ConversationActivity.this, (view, position) -> {
            try {
                if (position < 0) return;
                if (!(DBUtils.checkRealmObjectValid(conversation) && conversation.getConversationType() == ConversationType.GROUP
                        && !isUserIsExistInCircle))
                    funOldEditMsgPerform(conversationAdapter.getItem(position));
            } catch (Exception e) {
                e.printStackTrace();
            }


        });
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        // The swipe controller only takes effect once it is attached to the list.
        itemTouchhelper.attachToRecyclerView(recyclerView);
    }

    private void itemClickAndSwipeListner() {
        funSwipeController();
        // Wires the emoji button to switch the input field to an emoji keyboard.
        new EmojIconActions(ConversationActivity.this, emojiconEditText, emojiconEditText, ivEmoji).ShowEmojIcon();
        RecyclerItemClickListener recyclerItemClickListener = new RecyclerItemClickListener(this,
                recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A negative position means the touch did not land on a bound item. This listener
                // acts on plain taps only in multi-selection mode, and only for circle members.
                if (position < 0) return;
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
                    // MSG_INFO bubbles get no action popup on long press.
                    if (message.getBubbleType() == BubbleType.MSG_INFO) {
                        return;
                    } else {
                        openBottomDialogOptionMenu(view, message);
                    }
                }
            }
        });
        recyclerView.addOnItemTouchListener(recyclerItemClickListener);
    }


    /**
     * Swipe handler. Deleted and info bubbles cannot be quoted, so any pending reply is dropped
     * and an open edit or reply panel is closed by simulating its close click. Own messages still
     * in STATUS_WAIT cannot be quoted either. Any other message opens the reply panel.
     */
    private void funOldEditMsgPerform(RealmMessage message) {

        if (message.getBubbleType() == BubbleType.MSG_DELETE || message.getBubbleType() == BubbleType.MSG_INFO) {
            if (oldMessage != null)
                oldMessage = null;
            if (linearEditMessage.getVisibility() == View.VISIBLE) {
                imgCloseEditLayout.performClick();
            }
        } else {
            if (message.getMessageDirection() == MessageDirection.OUT) {
                if (message.getMessageStatus() != ChatMessageStatus.STATUS_WAIT)
                    toggleMessageAction(MessageAction.REPLY, message);
            } else {
                toggleMessageAction(MessageAction.REPLY, message);
            }
        }
    }

    /**
     * Enables the up arrow, which onSupportNavigateUp sends to onBackPressed. getSupportActionBar
     * is non-null here because setSupportActionBar was just called.
     */
    private void setToolbar() {
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Registers this activity with Utilities under its name, then binds the views. The layout
     * manager stacks from the end, so the newest messages sit at the bottom. Turning off change
     * animations lets notifyItemChanged rebind an item without a cross-fade.
     */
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
        // The record button drives the record view's hold and slide gestures; funSetRecordListner
        // sets what happens on each.
        recordButton.setRecordView(recordView);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }


    /**
     * Runs after getIntentData. The adapter gets tempMessageList, the conversation, the shared
     * selection id list and the current multiSelection value. With no item animator, live Realm
     * updates rebind without animation.
     */
    private void setData() {

        setConvProfile();
        // Sets the JID as the title. funConversationUpdate, run from setObserver, puts the
        // conversation name back when the conversation is valid.
        chatTo.setText(ChatUtils.notNullString(receiverJid, ""));
        conversationAdapter = new ConversationAdapter(this, tempMessageList,
                conversation, selectedMessageIdList, multiSelection,
                this, this);
        recyclerView.setAdapter(conversationAdapter);
        recyclerView.setItemAnimator(null);
        funSetRecordListner();
    }


    /**
     * Does nothing without a Realm instance. The role-permission step also sets conversationType,
     * which the unread lookup after it needs. The member filter is read just before the live
     * message list is queried with it. Any exception is printed and leaves the later fields unset.
     */
    private void getIntentData() {
        try {
            if (getIntent() != null && realm != null) {
                receiverJid = getIntent().getStringExtra("ARGS_JID");
                // These flags are false unless the extra is present and true; the string extras
                // default to "".
                isFromDiscover = getIntent().hasExtra("ARGS_DISCOVER") && getIntent().getBooleanExtra("ARGS_DISCOVER", false);
                isOnlyView = getIntent().hasExtra("ARGS_VIEW_ONLY") && getIntent().getBooleanExtra("ARGS_VIEW_ONLY", false);
                shareTextMessage = getIntent().hasExtra("ARGS_MESSAGE") ? getIntent().getStringExtra("ARGS_MESSAGE") : "";
                senderID = getIntent().hasExtra("ARGS_SENDER_ID") ? getIntent().getStringExtra("ARGS_SENDER_ID") : "";
                stanzaId = getIntent().hasExtra("ARGS_STANZA_ID") ? getIntent().getStringExtra("ARGS_STANZA_ID") : "";
                isFromCreateCircle = getIntent().hasExtra("ARGS_CREATE_CIRCLE");
                conversation = ConversationApi.getConversation(realm, receiverJid);
                // exitPageIfNullConversation asks ChatUtils to exit but does not return, so the
                // remaining steps still run.
                exitPageIfNullConversation();
                openSuccessCreateCircleDialog();
                funGetRolePermission();
                funUpdateStanzaIdIfUnreadMessage();
                List<String> memberList = funGetListOfFilter();
                tempMessageList = MessageApi.getLiveMessageList(realm, receiverJid, memberList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no stanza from the intent, the first unread message becomes the scroll target. For
     * example, with three unread messages stanzaId becomes the first one's id and isHighLight
     * becomes false, so the list scrolls there without flashing it. With none, stanzaId stays ""
     * and isHighLight stays true.
     */
    private void funUpdateStanzaIdIfUnreadMessage() {
        if (stanzaId.isEmpty()) {
            stanzaId = MessageApi.getFirstMsgIdOfUnreadMessages(realm, receiverJid, conversationType);
            isHighLight = stanzaId.isEmpty();
        }
    }

    private void exitPageIfNullConversation() {
        if (!DBUtils.checkRealmObjectValid(conversation))
            ChatUtils.exitActivity(ConversationActivity.this);
    }


    /**
     * Member ids to filter by, only for circles with a filter on. "a,b" gives ["a", "b"], "a"
     * gives ["a"], and an empty member string or no filter gives an empty list. Parts are not
     * trimmed, so "a, b" gives "a" and " b".
     */
    private List<String> funGetListOfFilter() {
        List<String> memberIdList = new ArrayList<>();
        if (DBUtils.checkRealmObjectValid(conversation)) {
            if (conversation.getConversationType() == ConversationType.GROUP && conversation.getFilterApply()) {
                if (!conversation.getFilterMember().isEmpty()) {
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

    /**
     * Also sets conversationType. Circle permissions are looked up by the server circle id.
     */
    private void funGetRolePermission() {
        if (DBUtils.checkRealmObjectValid(conversation)) {
            conversationType = conversation.getConversationType();
            rolePermission = RolePermissionApi.getRolePermission(realm, conversation.getServerCircleId());
            checkIsSendMessage();
        }
    }

    /**
     * All these views share onClick, which dispatches on the view id.
     */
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

    /**
     * Hides the pin bar and clears the pin stored in Realm. It then queues an UpdateCircleJob with
     * MSG_ACTION_UNPIN_MESSAGE on the roster job manager, so the change is sent to the circle.
     */
    private void unPinMessage() {
        try {
            if (realm != null && DBUtils.checkRealmObjectValid(conversation)) {
                rlPinLayout.setVisibility(View.GONE);
                ConversationApi.setPinMessageOption(realm, conversation.getJid(), "");
                SocialChainApp.getRosterJobManager().addJobInBackground(new UpdateCircleJob(receiverJid, receiverJid, "",
                        BubbleType.MSG_ACTION_UNPIN_MESSAGE, SocialChainApp.getMyOriginalJid(), ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the name and avatar and keeps conversationType in step with the stored conversation.
     */
    private void setConvProfile() {
        if (DBUtils.checkRealmObjectValid(conversation)) {
            chatTo.setText(conversation.getName());
            conversationType = conversation.getConversationType();
            ChatUtils.setProfileInConversation(imgDM, conversation.getAvatar(), conversationType);
        }
    }

    /**
     * Attaches the message listener first, then the conversation listener.
     * funCheckShowCircleMapOrNot runs before funConversationUpdate because funCircleMapVisi reads
     * isShowCircleMap. The permission listener is attached only for circles whose permission row
     * exists.
     */
    private void setObserver() {
        try {
            if (realm != null) {
                setObserversMessage();
                if (DBUtils.checkRealmObjectValid(conversation)) {
                    conversation.addChangeListener(conversationChangeListener);
                    funCheckShowCircleMapOrNot();
                    funConversationUpdate();
                    if (conversation.getConversationType() == ConversationType.GROUP && DBUtils.checkRealmObjectValid(rolePermission)) {
                        rolePermission.addChangeListener(permissionChangeListener);
                        checkIsSendMessage();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the circle map when this circle has a parent whose local conversation has a role value
     * of at most ROLE_SUPER_ADMIN. Roles are compared as plain numbers.
     */
    private void funCheckShowCircleMapOrNot() {
        if (conversation.getConversationType() == ConversationType.GROUP && !conversation.getParentID().isEmpty()) {
            RealmConversation realmConv = ConversationApi.getConversationFromServerCircleId(realm,
                    conversation.getParentID());
            if (DBUtils.checkRealmObjectValid(realmConv)) {
                if (realmConv.getRole() <= RoleType.ROLE_SUPER_ADMIN)
                    isShowCircleMap = false;
            }
        }
    }

    /**
     * Realm listener path. It refreshes the view and, if the list is still empty, asks the server
     * for history.
     */
    private void liveMessageListner() {
        if (conversationAdapter != null) {
            messageRefreshListner();
            if (DBUtils.checkRealmResultValid(tempMessageList)) {
                if (tempMessageList.isEmpty()) {
                    funCallGetMsgApi();
                }
            }
        }
    }

    /**
     * Same refresh without the history request; used right after the list is queried again.
     */
    private void liveMessageListnerForNotCallMessageApi() {
        if (conversationAdapter != null) {
            messageRefreshListner();
        }
    }

    /**
     * funSetOffset runs even for an empty list, which leaves offset at -1 so it is set once
     * messages arrive. The highlight, pin bar and scroll steps run only when there is at least one
     * message.
     */
    private void messageRefreshListner() {
        try {
            if (DBUtils.checkRealmResultValid(tempMessageList)) {
                funSetOffset();
                if (!tempMessageList.isEmpty()) {
                    funSetHandlerHighlight();
                    funSetPinUi();
                    funUpdateScrollAndLastMsgId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks at the newest message. For an incoming one, itemCount is the index of the item before
     * the last. The list follows only if that item was the last one visible, so a user reading
     * older messages is not pulled down. Example: an adapter count of 50 gives itemCount 48, and
     * if position 48 is last visible the list scrolls to 49. Own messages go to funScrollOut, and
     * lastMessageId then records the newest id.
     */
    private void funUpdateScrollAndLastMsgId() {
        RealmMessage realmMessage = tempMessageList.get(tempMessageList.size() - 1);
        if (realmMessage != null) {
            int itemCount = conversationAdapter.getItemCount() - 2;
            if (realmMessage.getMessageDirection() == MessageDirection.IN) {
                funScrollIn(itemCount);

            } else {
                funScrollOut(realmMessage.getStanzaId());
            }
            lastMessageId = realmMessage.getStanzaId();
        }
    }

    /**
     * Scrolls to the bottom only when the newest stanza differs from the one seen last time. Later
     * changes to the same message therefore do not scroll again.
     */
    private void funScrollOut(String stanzaId) {
        if (!lastMessageId.equals(stanzaId)) {
            recyclerView.smoothScrollToPosition(conversationAdapter.getItemCount() - 1);
        }
    }

    /**
     * positioneEnd is -1 when nothing is laid out, which never matches an index.
     */
    private void funScrollIn(int itemCount) {
        int positioneEnd = layoutManager.findLastVisibleItemPosition();
        if (positioneEnd == itemCount) {
            recyclerView.smoothScrollToPosition(conversationAdapter.getItemCount() - 1);
        }
    }

    /**
     * Shows the pin bar whenever a pin id is stored and hides it otherwise.
     */
    private void funSetPinUi() {
        if (DBUtils.checkRealmObjectValid(conversation) && !conversation.getPinMessageId().isEmpty()) {
            setPinMessageLayout(conversation.getPinMessageId());
        } else {
            rlPinLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Waits 500 ms so the adapter has bound the new data, then runs HighLightMessageTask on a
     * detached copy of the adapter data, because managed Realm objects cannot be read on another
     * thread. stanzaId is cleared, so the jump happens once.
     */
    private void funSetHandlerHighlight() {
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (DBUtils.checkRealmObjectValid(conversation) && !stanzaId.isEmpty() && conversationAdapter != null) {
                new HighLightMessageTask(stanzaId, realm.copyFromRealm(conversationAdapter.getData())).execute();
                stanzaId = "";
            }
        }, 500);
    }

    /**
     * Example: with 60 messages the first refresh sets offset to 60; later refreshes leave it
     * alone.
     */
    private void funSetOffset() {
        if (offset == -1)
            offset = !tempMessageList.isEmpty() ? tempMessageList.size() : -1;
    }

    /**
     * Queries the messages again with the current member filter. The listener is removed from the
     * old results first, so it stops firing for a query no longer shown. If an adapter exists, it
     * is rebuilt on the new results. The listener is then attached to the new results, and the
     * view is refreshed without a history request.
     */
    private void setObserversMessage() {
        try {
            List<String> listCollection = funGetListOfFilter();
            if (tempMessageList != null)
                tempMessageList.removeChangeListener(messageChangeListener);
            tempMessageList = MessageApi.getLiveMessageList(realm, receiverJid, listCollection);
            if (conversationAdapter != null) {
                conversationAdapter = new ConversationAdapter(this, tempMessageList,
                        conversation, selectedMessageIdList, multiSelection,
                        this, this);
                recyclerView.setAdapter(conversationAdapter);
            }
            tempMessageList.addChangeListener(messageChangeListener);
            liveMessageListnerForNotCallMessageApi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * View-only mode hides the input and the no-member text, and shows Join unless the circle was
     * opened from discover. Otherwise posting rights are checked.
     */
    private void checkIsSendMessage() {
        try {
            if (isOnlyView) {
                sendLL.setVisibility(View.GONE);
                txtNoMember.setVisibility(View.GONE);
                btnJoin.setVisibility(!isFromDiscover ? View.VISIBLE : View.GONE);
            } else
                funCheckAllowToSendMsg();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only circles are checked; DMs and broadcasts keep their input. Posting is allowed when the
     * permission's postMessage value is at least the user's role value: postMessage 3 allows role
     * 2 and refuses role 4. An allowed user still loses the input after leaving the circle.
     * Everyone else sees either the deleted-circle text or the admins-only note.
     */
    private void funCheckAllowToSendMsg() {
        if (DBUtils.checkRealmObjectValid(conversation) && conversation.getConversationType() == ConversationType.GROUP) {
            if (DBUtils.checkRealmObjectValid(rolePermission) && rolePermission.getPostMessage() >= conversation.getRole()) {
                sendLL.setVisibility(isUserIsExistInCircle ? View.VISIBLE : View.GONE);
                txtNoMember.setVisibility(isUserIsExistInCircle ? View.GONE : View.VISIBLE);
                txtNoMember.setText(isUserIsExistInCircle ? ChatUtils.getHtmlAdminCanPost() :
                        getResources().getString(R.string.txt_no_longer_participate));
            } else {
                sendLL.setVisibility(View.GONE);
                txtNoMember.setVisibility(View.VISIBLE);
                txtNoMember.setText(funCheckIsCircleDeletedOrNot() ?
                        getResources().getString(R.string.deletedCircleMsg) :
                        ChatUtils.getHtmlAdminCanPost());
            }
        }
    }

    /**
     * A postMessage value of -1 is what selects the deleted-circle text.
     */
    private boolean funCheckIsCircleDeletedOrNot() {
        return DBUtils.checkRealmObjectValid(rolePermission) && rolePermission.getPostMessage() == -1;
    }

    /**
     * PermissionUtils.checkPermissions returns false when storage access is missing. The answer
     * then arrives as REQUEST_AUDIO_PERMISSION, and funCheckPermissionAudio calls this method
     * again. The picked file comes back as CHOOSE_AUDIO_FILE.
     */
    private void openAudioPicker() {
        String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (PermissionUtils.checkPermissions(this, storagePermissions, RequestTypeCode.REQUEST_AUDIO_PERMISSION)) {
            Intent intent = new Intent();
            intent.setType("audio/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, RequestTypeCode.CHOOSE_AUDIO_FILE);
        }
    }

    /**
     * A blocked contact gets the unblock prompt instead of the sheet. Each option closes the sheet
     * before starting its picker or permission flow. Contacts are chosen in
     * ContactSelectionActivity and return as SELECT_CONTACT_TO_SEND.
     */
    private void openAttachDialog() {
        if (isUserBlocked()) {
            try {
                funUnblockUser();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.CustomBottomSheetDialogTheme);
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.dialog_choose_option, null, false);
            dialog.setContentView(view);
            LinearLayout llCamera = view.findViewById(R.id.llCamera);
            LinearLayout llGallery = view.findViewById(R.id.llGallery);
            LinearLayout llVideo = view.findViewById(R.id.llVideo);
            LinearLayout llDocument = view.findViewById(R.id.llDocument);
            LinearLayout llContact = view.findViewById(R.id.llContact);
            LinearLayout llAudio = view.findViewById(R.id.llAudio);

            llVideo.setOnClickListener(v -> {
                dialog.dismiss();
                openVideoSelection();
            });
            llCamera.setOnClickListener(v -> {
                dialog.dismiss();
                chooseDialogImageVideo();
            });
            llAudio.setOnClickListener(v -> {
                dialog.dismiss();
                openAudioPicker();
            });
            llGallery.setOnClickListener(v -> {
                dialog.dismiss();
                openImageSelection();
            });
            llDocument.setOnClickListener(v -> {
                dialog.dismiss();
                chooseDoc();
            });
            llContact.setOnClickListener(v -> {
                dialog.dismiss();
                Intent intent = new Intent(ConversationActivity.this, ContactSelectionActivity.class);
                startActivityForResult(intent, RequestTypeCode.SELECT_CONTACT_TO_SEND);
            });
            dialog.show();
        }
    }

    /**
     * isImageSelection is set before the permission check, so after a grant
     * funCheckPermissionPicker reopens the image picker rather than the video one. The same flag
     * is later passed to MediaCaptionActivity.
     */
    private void openImageSelection() {
        isImageSelection = true;
        String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (PermissionUtils.checkPermissions(this, storagePermissions, RequestTypeCode.ONLY_STORAGE_PERMISSION)) {
            galleryPicker();
        }
    }

    /**
     * Picks up to 30 images, GIFs included. They return as REQUEST_CHOOSE_GALLERY and are resolved
     * by GetOriginalPathTask.
     */
    private void galleryPicker() {
        FilePickerBuilder.getInstance()
                .setMaxCount(30) //optional
                .setActivityTitle(getResources().getString(R.string.select_images))
                .enableVideoPicker(false)
                .enableCameraSupport(false)
                .showGifs(true)
                .showFolderView(true)
                .enableSelectAll(false)
                .enableImagePicker(true)
                .pickPhoto(this, RequestTypeCode.REQUEST_CHOOSE_GALLERY);
    }

    /**
     * The same picker in video mode with the same request code. isImageSelection false tells the
     * later steps which kind was picked.
     */
    private void openVideoSelection() {
        isImageSelection = false;
        String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (PermissionUtils.checkPermissions(this, storagePermissions, RequestTypeCode.ONLY_STORAGE_PERMISSION)) {
            FilePickerBuilder.getInstance()
                    .setMaxCount(30) //optional
                    .setActivityTitle(getResources().getString(R.string.select_videos))
                    .enableVideoPicker(true)
                    .enableCameraSupport(false)
                    .showGifs(false)
                    .showFolderView(true)
                    .enableSelectAll(false)
                    .enableImagePicker(false)
                    .pickPhoto(this, RequestTypeCode.REQUEST_CHOOSE_GALLERY);
        }
    }

    /**
     * Camera sheet offering photo or video capture, each behind its own permission check. Blocked
     * contacts get the unblock prompt instead.
     */
    private void chooseDialogImageVideo() {
        if (isUserBlocked()) {
            try {
                funUnblockUser();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.CustomBottomSheetDialogTheme);
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.dialog_choose_image_video, null, false);
            dialog.setContentView(view);
            LinearLayout llImage = view.findViewById(R.id.llImage);
            LinearLayout llVideo = view.findViewById(R.id.llVideo);
            ImageView imgClose = view.findViewById(R.id.imgClose);
            imgClose.setOnClickListener(view1 -> dialog.dismiss());
            llImage.setOnClickListener(view1 -> {
                dialog.dismiss();
                checkForPermissionAndOpenCamera();
            });
            llVideo.setOnClickListener(view1 -> {
                dialog.dismiss();
                checkForPermissionAndRecordVideo();
            });
            dialog.show();
        }
    }

    /**
     * Requests only the permissions not yet granted. After the user answers,
     * funCheckPermissionCamera calls this method again. It opens the camera once all three are
     * granted, or asks again for any still missing.
     */
    private void checkForPermissionAndOpenCamera() {
        String[] cameraPermissions = new String[]{
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : cameraPermissions) {
            int result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), RequestTypeCode.REQUEST_CAMERA_PERMISSIONS);
        } else {
            openCamera();
        }
    }

    /**
     * Same flow for video capture, with RECORD_AUDIO added; the answer returns as
     * CAMERA_VIDEO_PERMISSION.
     */
    private void checkForPermissionAndRecordVideo() {
        String[] cameraPermissions = new String[]{
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : cameraPermissions) {
            int result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), RequestTypeCode.CAMERA_VIDEO_PERMISSION);
        } else {
            openCameraForVideo();
        }
    }

    /**
     * The resolveActivity check keeps startActivityForResult from throwing when no app handles
     * video capture.
     */
    private void openCameraForVideo() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, RequestTypeCode.REQUEST_CODE_CAPTURE_VIDEO);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The camera writes into a file exposed through this app's FileProvider, with read access
     * granted. actualFileUri keeps the plain file Uri of that target, because the result is
     * handled without the returned Intent.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Utilities.getOutputMediaFile(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) != null) {
            actualFileUri = Uri.fromFile(Utilities.getOutputMediaFile(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName() + ".helper.AppFileProvider",
                    Utilities.getOutputMediaFile(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, RequestTypeCode.REQUEST_CODE_CAPTURE_IMAGE);
        }
    }

    /**
     * Any MIME type may be picked; the result arrives as REQUEST_CHOOSE_FILE.
     */
    private void chooseDoc() {
        try {
            String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (PermissionUtils.checkPermissions(this, storagePermissions, RequestTypeCode.STORAGE_PERMISSION_FOR_DOC)) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                startActivityForResult(intent, RequestTypeCode.REQUEST_CHOOSE_FILE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Image capture is handled separately because, with EXTRA_OUTPUT set, the camera result often
     * carries no data Intent. Every other request needs RESULT_OK and non-null data. Cancelled or
     * failed results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RequestTypeCode.REQUEST_CODE_CAPTURE_IMAGE && resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case RequestTypeCode.SELECT_CONTACT_TO_SEND:
                    funContactSend(data);
                    break;
                case RequestTypeCode.REQUEST_CHOOSE_GALLERY:
                    new GetOriginalPathTask(data).execute();
                    break;

                case RequestTypeCode.SENT_POST_LEVEL:
                    // shouldUpdateTyping false makes the setText("") below skip the typing update.
                    // The post was already sent from the map screen, so only the local reply, edit
                    // and preview state is reset.
                    shouldUpdateTyping = false;
                    emojiconEditText.setText("");
                    funHandleOldEditweb();
                    break;

                // No break here, so an admin result falls through and refreshes circle details
                // just as a moderator result does.
                case RequestTypeCode.ADD_MULTIPLE_ADMIN:

                case RequestTypeCode.ADD_MULTIPLE_MODERATOR:
                    getCircleInfoDetails();
                    break;
                case RequestTypeCode.UPDATE_CIRCLE_MEMBERS:
                    funUpdateCircleMembers(data);
                    break;
                case RequestTypeCode.REQUEST_CHOOSE_FILE:
                    funChooseDocFile(data.getData(), data);
                    break;
                case RequestTypeCode.ADD_MEMBER:
                    funAddMemeberApiCall(data);
                    break;

                // Video capture returns a content Uri. Type 1 makes ImageCapturePathTask check the
                // size and open the video caption screen.
                case RequestTypeCode.REQUEST_CODE_CAPTURE_VIDEO:
                    Uri videoUri = data.getData();
                    new ImageCapturePathTask(videoUri, 1).execute();
                    break;

                case RequestTypeCode.ADD_CONTACT_INTO_BOOK:
                    ConversationApi.addContactIntoContactBook(receiverJid);
                    Toast.makeText(this, getResources().getString(R.string.contactAddedIntoBook), Toast.LENGTH_SHORT).show();
                    break;

                case RequestTypeCode.ADD_CONTACT_INTO_BOOK_FROM_BUBBLE:
                    funAddContactIntoBook();
                    break;

                case RequestTypeCode.CHOOSE_AUDIO_FILE:
                    Uri audioUri = data.getData();
                    new DocumentPathTask(audioUri, true).execute();
                    break;

                case RequestTypeCode.IMAGE_CAPTION:
                    // selectedLevel must be set before sendImage, which uses it to decide on the
                    // hierarchy job; the video case below works the same way.
                    selectedLevel = data.getStringExtra("ARGS_SELECTED_LEVEL") != null ? data.getStringExtra("ARGS_SELECTED_LEVEL") : "";
                    sendImage(data.getStringExtra("ARGS_MEDIA_FILE"), data.getStringExtra("ARGS_MESSAGE"));
                    break;

                case RequestTypeCode.VIDEO_CAPTION:
                    selectedLevel = data.getStringExtra("ARGS_SELECTED_LEVEL") != null ? data.getStringExtra("ARGS_SELECTED_LEVEL") : "";
                    sendVideo(data.getStringExtra("ARGS_MEDIA_FILE"), data.getStringExtra("ARGS_MESSAGE"));
                    break;
            }
        } else if (resultCode == RESULT_OK && requestCode == RequestTypeCode.REQUEST_CODE_CAPTURE_IMAGE) {
            funCaptureImageActualFileUti();
        }
    }

    /**
     * The encoded path of the file Uri is parsed back into a Uri without a scheme. Type 0 makes
     * ImageCapturePathTask resolve it and open the image caption screen. Nothing happens if
     * actualFileUri is null.
     */
    private void funCaptureImageActualFileUti() {
        if (actualFileUri != null) {
            Uri uri = Uri.parse(actualFileUri.getEncodedPath());
            new ImageCapturePathTask(uri, 0).execute();
        }
    }

    /**
     * Uses the bubble values saved by addContactIntoBookFromContactBubble.
     */
    private void funAddContactIntoBook() {
        if (realm != null) {
            ConversationApi.addContactIntoContactBookFromBubble(realm, jidFromBubble, avtarFromBubble, nameFromBubble, isInAapoonFromBubble);
            Toast.makeText(this, getResources().getString(R.string.contactAddedIntoBook), Toast.LENGTH_SHORT).show();
        }
    }

    private void funContactSend(Intent data) {
        if (data.hasExtra("ARGS_SELECTED_CONTACT_JSON_ARRAY")) {
            String shareContactList = data.getStringExtra("ARGS_SELECTED_CONTACT_JSON_ARRAY");
            sendContacts(shareContactList);
        }
    }

    /**
     * Only the "UPDATE_CIRCLE_MEMBERS" marker from the member list screen triggers a details
     * refresh.
     */
    private void funUpdateCircleMembers(Intent data) {
        if (conversation.getConversationType() == ConversationType.GROUP && data.hasExtra("ARGS_INTENT")) {
            String INTENT = data.getStringExtra("ARGS_INTENT");
            if (INTENT.equals("UPDATE_CIRCLE_MEMBERS"))
                getCircleInfoDetails();
        }
    }

    /**
     * The selected JIDs come back as a serializable ArrayList. A missing or empty list sends no
     * request.
     */
    private void funAddMemeberApiCall(Intent data) {
        if (conversation.getConversationType() == ConversationType.GROUP &&
                data.hasExtra("ARGS_SELECTED_CONTACT_JIDS")) {
            ArrayList<String> userJidList = (ArrayList<String>) data.getSerializableExtra("ARGS_SELECTED_CONTACT_JIDS");
            if (realm != null && userJidList != null && !userJidList.isEmpty()) {
                addMemberApi(userJidList);
            }
        }
    }

    /**
     * The extension is the text after the last '.' of the data string: ".../report.apk" gives
     * "apk". The check uses contains, so "apks" is refused as well.
     */
    private void funChooseDocFile(Uri FilePath, Intent intent) {
        if (FilePath != null) {
            // Application packages are refused as documents
            String format = intent.getDataString().substring(intent.getDataString().lastIndexOf(".") + 1);
            if (format.toLowerCase().contains("apk") || format.toLowerCase().contains("ipa")) {
                Utilities.customDialogErrorInfo(ConversationActivity.this, getResources().getString(R.string.alert_title_note), getResources().getString(R.string.alert_document_file));
            } else {
                new DocumentPathTask(FilePath, false).execute();
            }
        }
    }

    /**
     * Matches lower-case "video" or "image" inside MediaType, so a type such as "video/mp4" goes
     * to the video caption screen. The match is case-sensitive on MediaType.
     */
    private void funMovePageToCaption(String MediaType, File MediaFile, String FilePath) {
        if (MediaType.contains("Video".toLowerCase())) {
            funMoveToVideoCaption(MediaFile, FilePath);
        } else if (MediaType.contains("Image".toLowerCase())) {
            Intent intent = new Intent(this, ImageCaptionActivity.class);
            intent.setAction("ACTION_CAPTION");
            intent.putExtra("ARGS_JID", receiverJid);
            intent.putExtra("ARGS_MEDIA_FILE", FilePath);
            startActivityForResult(intent, RequestTypeCode.IMAGE_CAPTION);
        }
    }

    private void funMoveToVideoCaption(File MediaFile, String FilePath) {
        // 100,000,000 bytes is the same size limit that ImageCapturePathTask and DocumentPathTask
        // apply.
        if (MediaFile.length() > 100000000) {
            Toast.makeText(ConversationActivity.this, getString(R.string.msg_maxAttachmentSize), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, VideoCaptionActivity.class);
            intent.setAction("ACTION_CAPTION");
            intent.putExtra("ARGS_JID", receiverJid);
            intent.putExtra("ARGS_MEDIA_FILE", FilePath);
            startActivityForResult(intent, RequestTypeCode.VIDEO_CAPTION);
        }
    }

    /*MESSAGE SEND*/



    private void sendAudio(String filePath, int time) {
        // Builds an outgoing MSG_AUDIO ChatData with a new message id and the current reply
        // target. It attaches the file's name, size and duration and queues a MediaJob on the
        // media job manager. Example: "/x/rec/a1.m4a" gets the file name "a1.m4a". The reply
        // target is then cleared and an open reply panel is closed.
        try {
            ChatData chatData = new ChatData(ChatUtils.getCurrentTime(),
                    AppUtils.getNewMsgID(),
                    "",
                    MessageDirection.OUT,
                    SocialChainApp.getMyOriginalJid(),
                    SocialChainApp.getMyOriginalJid(),
                    receiverJid,
                    BubbleType.MSG_AUDIO,
                    conversationType);
            chatData.setOldMessage(oldMessage);
            MediaFile mediaFile = new MediaFile(filePath);
            mediaFile.setFileName(filePath.substring(filePath.lastIndexOf("/") + 1));
            mediaFile.setFileSize(new File(filePath).length());
            mediaFile.setFileDuration(time);
            chatData.setMediaFile(mediaFile);
            chatData.setTime(AppUtils.getCurrentTime());
            SocialChainApp.getMediaJobManager().addJobInBackground(new MediaJob(chatData));
            funShowToast();
            if (oldMessage != null) {
                oldMessage = null;
            }
            if (linearEditMessage.getVisibility() == View.VISIBLE) {
                imgCloseEditLayout.performClick();
            }



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addMemberApi(ArrayList<String> list) {
        // Shows progress and adds the members through RxFunction. A reply holding "room_id" counts
        // as success. Otherwise the error text is "message" when "status_code" is present, else
        // "data". Progress is dismissed in all three callbacks.
        Utilities.showProgress(ConversationActivity.this);
         if (compositeDisposable == null) compositeDisposable = new CompositeDisposable();



        compositeDisposable.add(
                RxFunction.
                        addMemberRX(realm, conversation.getJid(), list)
                        .subscribeWith(new DisposableObserver<JSONObject>() {
                            @Override
                            public void onNext(JSONObject jsonObject) {
                                Utilities.dismissProgress();
                                if (jsonObject != null) {
                                    if (!jsonObject.has("room_id")) {
                                        String error;
                                        if (jsonObject.has("status_code")) {
                                            error = jsonObject.optString("message");
                                        } else {
                                            error = jsonObject.optString("data");
                                        }
                                        Utilities.customDialogErrorInfo(ConversationActivity.this, getResources().getString(R.string.alert_title_note), "" + error);
                                    } else {
                                        Toast.makeText(ConversationActivity.this, (list.size() > 1) ? "Members Added Successfully" : "Member Added Successfully", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Utilities.dismissProgress();
                                Utilities.showInternetConnectionErrorDialog(ConversationActivity.this, e);
                            }

                            @Override
                            public void onComplete() {
                                Utilities.dismissProgress();

                            }
                        }));
    }

    private void sendVideo(String capPath, String caption) {
        // Queues the video MediaJob. In a circle with a level chosen on the caption screen, it
        // also queues a hierarchy job for the same file and caption. Both read oldMessage before
        // it is cleared, so the clearing must stay after them.
        try {
            ChatData chatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(),
                    caption,
                    MessageDirection.OUT, SocialChainApp.getMyOriginalJid(),
                    SocialChainApp.getMyOriginalJid(), receiverJid,
                    BubbleType.MSG_VIDEO,
                    conversationType);
            chatData.setOldMessage(oldMessage);

            chatData.setMediaFile(new MediaFile(capPath));
            chatData.setTime(AppUtils.getCurrentTime());
            SocialChainApp.getMediaJobManager().addJobInBackground(new MediaJob(chatData));
            funShowToast();

            if (conversationType == ConversationType.GROUP && !selectedLevel.trim().isEmpty()) {
                JobManager jobManager = SocialChainApp.getMiscJobManager();
                SendMessageToHierarchyCircleJob groupMsgJob;
                groupMsgJob = new SendMessageToHierarchyCircleJob(
                        conversation.getJid(),
                        BubbleType.MSG_VIDEO,
                        selectedLevel,
                        oldMessage,
                        llWebPreview.getVisibility() == View.VISIBLE,
                        findLinkUrl,
                        caption,
                        capPath,
                        "", "", "");
                jobManager.addJobInBackground(groupMsgJob);
                selectedLevel = "";
            }



            if (oldMessage != null) {
                oldMessage = null;
            }
            if (linearEditMessage.getVisibility() == View.VISIBLE) {
                imgCloseEditLayout.performClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendImage(String capPath, String caption) {
        // Queues an MSG_IMAGE MediaJob with the caption and reply target. selectedLevel is reset
        // after the hierarchy job, so a later send does not reuse it.
        try {
            ChatData chatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(), caption,
                    MessageDirection.OUT, SocialChainApp.getMyOriginalJid(),
                    SocialChainApp.getMyOriginalJid(), receiverJid,
                    BubbleType.MSG_IMAGE,
                    conversationType);
            chatData.setOldMessage(oldMessage);

            chatData.setMediaFile(new MediaFile(capPath));
            chatData.setTime(AppUtils.getCurrentTime());
            SocialChainApp.getMediaJobManager().addJobInBackground(new MediaJob(chatData));
            funShowToast();

            // Same rule as in sendVideo, with type code 2.
            if (conversationType == ConversationType.GROUP && !selectedLevel.trim().isEmpty()) {
                JobManager jobManager = SocialChainApp.getMiscJobManager();
                SendMessageToHierarchyCircleJob groupMsgJob;
                groupMsgJob = new SendMessageToHierarchyCircleJob(
                        conversation.getJid(),
                        BubbleType.MSG_IMAGE,
                        selectedLevel,
                        oldMessage,
                        llWebPreview.getVisibility() == View.VISIBLE,
                        findLinkUrl,
                        caption,
                        capPath,
                        "", "", "");
                jobManager.addJobInBackground(groupMsgJob);
                selectedLevel = "";
            }


            if (oldMessage != null) {
                oldMessage = null;
            }
            if (linearEditMessage.getVisibility() == View.VISIBLE) {
                imgCloseEditLayout.performClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Configures the hold-to-record view. Recordings under a second are not allowed and go to
     * onLessThanSecond. onStart starts the recorder or asks for permissions. onCancel and
     * onLessThanSecond stop and discard. onFinish stops, keeps the file and sends it with the
     * reported record time.
     */
    private void funSetRecordListner() {
        recordView.setCancelBounds(8);

        recordView.setSmallMicColor(ContextCompat.getColor(this, R.color.colorBlack));

        recordView.setLessThanSecondAllowed(false);

        recordView.setSlideToCancelText(getResources().getString(R.string.txtSlideToCancel));

        recordView.setCustomSounds(R.raw.record_start, R.raw.record_finished, 0);

        recordView.setOnRecordListener(new OnRecordListener() {
            @Override
            public void onStart() {
                // A blocked contact gets the unblock prompt, and nothing is recorded.
                if (isUserBlocked()) {
                    try {
                        funUnblockUser();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    checkForPermissionForRecordAudio(false);
                }
            }

            @Override
            public void onCancel() {
                checkForPermissionForRecordAudio(true);
            }

            @Override
            public void onFinish(long recordTime) {
                // The input row was hidden when recording started, so it is shown again before
                // sending.
                llInputHideForAudio.setVisibility(View.VISIBLE);
                String audiopath = audioRecorder.stopRecording(false);
                // A null or empty path means nothing was recorded, so nothing is sent.
                if (!ChatUtils.checkStringIsNullOrEmpty(audiopath)) {
                    sendAudio(audiopath, (int) recordTime);
                }
            }

            @Override
            public void onLessThanSecond() {
                if (!isBlocked) {
                    Toast.makeText(ConversationActivity.this, getResources().getString(R.string.txtHoldRelease), Toast.LENGTH_SHORT).show();
                    checkForPermissionForRecordAudio(true);
                }
            }
        });
        // The input row comes back once the discard animation ends.
        recordView.setOnBasketAnimationEndListener(() -> llInputHideForAudio.setVisibility(View.VISIBLE));
    }

    /**
     * The selected contacts' JSON array string becomes the body of an MSG_CONTACT message, queued
     * as a ChatMessageJob on the main job manager.
     */
    private void sendContacts(String contacts) {
        try {
            runOnUiThread(() -> {
                ChatData chatData = new ChatData(ChatUtils.getCurrentTime(),
                        AppUtils.getNewMsgID(),
                        contacts, MessageDirection.OUT, SocialChainApp.getMyOriginalJid(),
                        SocialChainApp.getMyOriginalJid(), receiverJid,
                        BubbleType.MSG_CONTACT,
                        conversationType);
                chatData.setOldMessage(oldMessage);
                SocialChainApp.getMainJobManager().addJobInBackground(new ChatMessageJob(chatData));
                funShowToast();

                if (oldMessage != null) {
                    oldMessage = null;
                }
            });

            if (linearEditMessage.getVisibility() == View.VISIBLE) {
                imgCloseEditLayout.performClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blank text sends nothing. Link preview fields are read from the preview views and attached
     * only while the preview panel is visible. An edit reuses the edited message's stanza id with
     * MSG_EDIT; otherwise funSendMessageTextReply builds a text or reply message. The hierarchy
     * job follows. Reply, edit and preview state are reset in every case, even for blank input.
     */
    private void sendMessage(String msg, boolean isFromPostLevel) {
        try {

            if (!msg.trim().isEmpty()) {
                String title = tvWebtitle.getText().toString();
                String description = tvWebdescription.getText().toString();
                String urlImage = tvWebsubText.getText().toString();
                if (editMessage != null) {
                    ChatData chatData = new ChatData(ChatUtils.getCurrentTime(),
                            editMessage.getStanzaId(),
                            msg.trim(),
                            MessageDirection.OUT,
                            SocialChainApp.getMyOriginalJid(),
                            SocialChainApp.getMyOriginalJid(),
                            receiverJid,
                            BubbleType.MSG_EDIT,
                            conversationType);
                    chatData.setOldMessage(oldMessage);
                    if (llWebPreview.getVisibility() == View.VISIBLE) {
                        chatData.setUrlTitle(title);
                        chatData.setUrlDesc(description);
                        chatData.setUrlImage(urlImage);
                        chatData.setUrlWeb(findLinkUrl);
                    }

                    SocialChainApp.getMainJobManager().addJobInBackground(new ChatMessageJob(chatData));
                } else {
                    funSendMessageTextReply(isFromPostLevel, msg, title, description, urlImage);
                }
                funShowToast();
                funCallHierarchyMessageJob(msg, title, description, urlImage, isFromPostLevel);

            }

            funHandleOldEditweb();



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a reply when oldMessage is set and plain text otherwise. With isFromPostLevel the
     * message is not sent here: a one-item list goes to NewCircleMapActivity, and its
     * SENT_POST_LEVEL result clears the input.
     */
    private void funSendMessageTextReply(boolean isFromPostLevel, String msg, String title, String description, String urlImage) {
        ChatData chatDataMain;
        chatDataMain = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(), msg.trim(),
                MessageDirection.OUT,
                SocialChainApp.getMyOriginalJid(),
                SocialChainApp.getMyOriginalJid(), receiverJid,
                (oldMessage == null) ? BubbleType.MSG_TEXT : BubbleType.MSG_REPLY,
                conversationType);

        chatDataMain.setOldMessage(oldMessage);
        if (llWebPreview.getVisibility() == View.VISIBLE) {
            chatDataMain.setUrlTitle(title);
            chatDataMain.setUrlDesc(description);
            chatDataMain.setUrlImage(urlImage);
            chatDataMain.setUrlWeb(findLinkUrl);

        }
        if (isFromPostLevel) {
            ArrayList<ChatData> chatDataList = new ArrayList<>();
            chatDataList.add(chatDataMain);
            Intent mapIntent = new Intent(this, NewCircleMapActivity.class);
            mapIntent.putExtra("ARGS_SERVER_CIRCLE_ID", "" + conversation.getServerCircleId());
            mapIntent.putExtra("ARGS_POST_MESSAGE", chatDataList);
            startActivityForResult(mapIntent, RequestTypeCode.SENT_POST_LEVEL);
        } else {
            funCheckSmartMsgAndSendMsg(chatDataMain, msg);
        }
    }

    private void funCheckSmartMsgAndSendMsg(ChatData chatDataMain, String msg)  {
        // Queues the ChatMessageJob on the main job manager.
        SocialChainApp.getMainJobManager().addJobInBackground(new ChatMessageJob(chatDataMain));
    }

    private void funShowToast() {
        // ChatUtils uses the conversation type, moderation flag and role to decide whether a
        // moderation notice is shown. conversation must be loaded.
        ChatUtils.funShowToastForModeration(ConversationActivity.this, conversationType,conversation.getIsModeration(),conversation.getRole());
    }

    private void funCallHierarchyMessageJob(String msg, String title, String description, String
            urlImage, boolean isFromPostLevel) {
        // Plain sends in a circle with a chosen level also go to the hierarchy; post-level sends
        // are left to the map screen. selectedLevel is reset so the next send does not go there
        // again.
        if (conversationType == ConversationType.GROUP && !selectedLevel.trim().isEmpty() && !isFromPostLevel) {
            JobManager jobManager = SocialChainApp.getMiscJobManager();
            SendMessageToHierarchyCircleJob groupMsgJob;
            groupMsgJob = new SendMessageToHierarchyCircleJob(conversation.getJid(),
                    BubbleType.MSG_TEXT,
                    selectedLevel,
                    oldMessage,
                    llWebPreview.getVisibility() == View.VISIBLE,
                    findLinkUrl,
                    msg, "", title, description, urlImage);
            jobManager.addJobInBackground(groupMsgJob);
            selectedLevel = "";
        }
    }

    /**
     * Clears the reply target. If the panel is open, it drops the edit and closes the panel
     * through its click handler. It also hides the link preview.
     */
    private void funHandleOldEditweb() {
        if (oldMessage != null) {
            oldMessage = null;
        }
        if (linearEditMessage.getVisibility() == View.VISIBLE) {
            editMessage = null;
            imgCloseEditLayout.performClick();
        }
        if (llWebPreview.getVisibility() == View.VISIBLE) {
            llWebPreview.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending details call and disposes the subscriptions before closing the Realm
        // instance. It then queues DeleteSystemMessageJob for DMs and circles, clears the
        // open-receiver id set in onResume and unregisters both listeners. Errors are printed so
        // teardown continues.
        super.onDestroy();
        try {
            if (callExecute != null)
                callExecute.cancel();
            if (compositeDisposable!=null && !compositeDisposable.isDisposed())
                compositeDisposable.dispose();

            if (realm != null)
                RealmUtils.closeInstance(realm, uuid, getClass().getName());

            if (DBUtils.checkRealmObjectValid(conversation)&&(conversation.getConversationType() == ConversationType.GROUP ||
                    conversation.getConversationType() == ConversationType.NORMAL)) {
                SocialChainApp.getMiscJobManager().addJobInBackground(new DeleteSystemMessageJob(conversation.getJid()));
            }
            SocialChainApp.getInstance().setReceiverId("");
            XmppConnectionListener.removeListeners(this);
            SocialChainApp.removeInternetConnection(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Delete Action*/


    private void openDeleteActionDialog(RealmMessage message) {
        // A null message means the multi-selection delete. funCheckDeleteForAll runs first, so the
        // dialog knows whether "delete for everyone" may be offered. Both buttons first make sure
        // the selection holds the single message, then open the confirm dialog with type 0 for me
        // or 1 for everyone.
        funCheckDeleteForAll();
        DeleteActionDialog messageActionDialog = DeleteActionDialog.newInstance(realm, (message == null) ? "" : message.getStanzaId(), conversationType,multiSelection,isDeleteForAllAllow);

        messageActionDialog.setOnButtonClickedListener(new DeleteActionDialog.OnButtonClickedListener() {
            @Override
            public void onDeleteForMe() {
                funClickDeleteForMeAndAll(message);
                DeleteMessageForMe();
            }

            @Override
            public void onDeleteForEveryOne() {
                funClickDeleteForMeAndAll(message);
                DeleteMessageForAll();
            }
        });
        funToShowDialog(message, messageActionDialog);
    }

    /**
     * Without multi-selection the choice dialog always appears. In multi-selection it appears only
     * when deleting for everyone is allowed. Otherwise the "delete for me" confirmation opens at
     * once for a null message, or for a message that is incoming, deleted, waiting or in a
     * broadcast.
     */
    private void funToShowDialog(RealmMessage message, DeleteActionDialog messageActionDialog) {
        if(multiSelection) {
            if(isDeleteForAllAllow) {
                messageActionDialog.show(Utilities.getSupportFm(), "choose");
            }else {
                if(message==null)
                    DeleteMessageForMe();
                else if (message.getMessageDirection() == MessageDirection.IN ||
                        message.getBubbleType() == BubbleType.MSG_DELETE ||
                        message.getMessageStatus() == ChatMessageStatus.STATUS_WAIT ||
                        conversationType == ConversationType.BROADCAST) {
                    DeleteMessageForMe();
                }
            }
        }else {
            messageActionDialog.show(Utilities.getSupportFm(), "choose");
        }
    }

    /**
     * For a single message, replaces any selection with just this message and its tag.
     * funDeleteMessage can then work on the same lists as the multi-selection path. Images and
     * videos with a local file get "MEDIA", which enables the delete-media box.
     */
    private void funClickDeleteForMeAndAll(RealmMessage message) {
        if(!multiSelection) {
            clearSelection();
            selectedMessageList.add(message);
            selectedMessageIdList.add(message.getStanzaId());
            if(message.getBubbleType() == BubbleType.MSG_IMAGE ||
                    message.getBubbleType() == BubbleType.MSG_VIDEO ) {
                if(!message.getLocalFilePath().isEmpty())
                    selectedMessageTextIdList.add("MEDIA");
                else
                    selectedMessageTextIdList.add("OTHER");
            }else {
                selectedMessageTextIdList.add("OTHER");
            }
        }
    }

    /**
     * Stops at the first message that is deleted, incoming, waiting, hidden, part of a broadcast
     * group, or in a broadcast conversation. Example: an own sent text plus one incoming message
     * gives false. With an empty selection the loop does not run, and the previous value stays.
     */
    private void funCheckDeleteForAll() {
        for (RealmMessage realmMessage : selectedMessageList) {
            if (realmMessage.getBubbleType() == BubbleType.MSG_DELETE ||
                    realmMessage.getMessageDirection() == MessageDirection.IN ||
                    realmMessage.getMessageStatus() == ChatMessageStatus.STATUS_WAIT ||
                    realmMessage.getMessageStatus() == ChatMessageStatus.HIDDEN ||
                    !realmMessage.getBroadcastGroupId().isEmpty() ||
                    conversationType == ConversationType.BROADCAST) {
                isDeleteForAllAllow = false;
                break;
            } else {
                isDeleteForAllAllow = true;
            }
        }

    }

    /**
     * Leaves multi-selection mode, empties all three selection lists, resets the counter, hides
     * the count bar and copy icon, and tells the adapter.
     */
    private void clearSelection(){
        multiSelection = false;
        onlyDeleteNoCopy = false;
        selectedMessageList.clear();
        selectedMessageIdList.clear();
        selectedMessageTextIdList.clear();
        tvDeleteCount.setText("0");
        llSelectedCountDelete.setVisibility(View.GONE);
        imgCopyMsg.setVisibility(View.GONE);
        if(conversationAdapter!=null)
            conversationAdapter.updateMultiSelection(multiSelection);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        // Each request code leads back to the action that asked for permission. Codes not listed,
        // such as JUST_FOR_ALLOW_NO_ACTION, are ignored, so the user must repeat the action.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RequestTypeCode.REQUEST_CAMERA_PERMISSIONS) {
            funCheckPermissionCamera(grantResults, permissions);
        } else if (requestCode == RequestTypeCode.CAMERA_VIDEO_PERMISSION) {
            funCheckPermissionVideo(grantResults, permissions);
        } else if (requestCode == RequestTypeCode.ONLY_STORAGE_PERMISSION) {
            funCheckPermissionPicker(grantResults, permissions);
        } else if (requestCode == RequestTypeCode.STORAGE_PERMISSION_FOR_DOC) {
            funCheckPermissionDocs(grantResults, permissions);
        }
       else if (requestCode == RequestTypeCode.REQUEST_RECORD_AUDIO) {
            funCheckPermissionAudio(grantResults, permissions, false);
        }
       else if (requestCode == RequestTypeCode.REQUEST_AUDIO_PERMISSION) {
            funCheckPermissionAudio(grantResults, permissions,true);
        }
    }

    private void funCheckPermissionAudio(int[] grantResults, String[] permissions, boolean record) {

        // Only the first result is checked. With record true, from the audio picker, a grant
        // reopens the picker. With false, from hold-to-record, a grant does nothing and the user
        // holds again. A denial goes to ChatUtils.checkPermissionDeny.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if(record)
                openAudioPicker();
        }
        else {
            ChatUtils.checkPermissionDeny(ConversationActivity.this, permissions, grantResults);
        }
    }

    private void funCheckPermissionDocs(int[] grantResults, String[] permissions) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            chooseDoc();
        } else {
            ChatUtils.checkPermissionDeny(this, permissions, grantResults);
        }
    }

    private void funCheckPermissionPicker(int[] grantResults, String[] permissions) {
        // Reopens whichever picker isImageSelection points at.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (isImageSelection) {
                openImageSelection();
            } else {
                openVideoSelection();
            }
        } else {
            ChatUtils.checkPermissionDeny(this, permissions, grantResults);
        }
    }

    private void funCheckPermissionCamera(int[] grantResults, String[] permissions) {
        // Calls the check again rather than openCamera, so any permission still missing is asked
        // for again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkForPermissionAndOpenCamera();
        } else {
            ChatUtils.checkPermissionDeny(this, permissions, grantResults);
        }
    }

    private void funCheckPermissionVideo(int[] grantResults, String[] permissions) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkForPermissionAndRecordVideo();
        } else {
            ChatUtils.checkPermissionDeny(this, permissions, grantResults);
        }
    }

    @Override
    public void onConnectionCallback(boolean isSuccessful) {
        // Only logs the connection result.
        ChatUtils.printLog("FileCreateDeleteLog", "" + isSuccessful);
    }

    @Override
    public void internetConnection(int status) {
        // Status 0 appends the no-internet text to the title. Any other value restores the name,
        // or the JID when there is no valid conversation.
        if (status == 0) {
            if (DBUtils.checkRealmObjectValid(conversation)) {
                String s = conversation.getName() + " (" + getString(R.string.msg_NoInternet) + ")";
                chatTo.setText(s);
            } else {
                String s = receiverJid + " (" + getString(R.string.msg_NoInternet) + ")";
                chatTo.setText(s);
            }
        } else {
            chatTo.setText(DBUtils.checkRealmObjectValid(conversation) ? conversation.getName() : receiverJid);
        }
    }

    @Override
    public void onLike(RealmMessage message) {
        // Only incoming messages can be liked, and only while the user is in the circle.
        if (isUserIsExistInCircle) {
            if (DBUtils.checkRealmObjectValid(message) && message.getMessageDirection() == MessageDirection.IN)
                postAction("like", message);
        }
    }

    @Override
    public void onDisLike(RealmMessage message) {
        // In a DM with a blocked contact, dislike opens the unblock prompt instead.
        if (isUserBlocked() && conversation.getConversationType() == ConversationType.NORMAL) {
            funUnblockUser();
        } else if (isUserIsExistInCircle) {
            if (DBUtils.checkRealmObjectValid(message) && message.getMessageDirection() == MessageDirection.IN)
                postAction("dislike", message);
        }
    }

    @Override
    public void onMsgInfo(RealmMessage message, int position) {
        // These adapter callbacks all forward to toggleMessageAction, and only while the user is
        // still in the circle.
        if (isUserIsExistInCircle) {
            toggleMessageAction(MessageAction.INFO, message);
        }
    }

    @Override
    public void onReport(RealmMessage message, int position) {
        if (isUserIsExistInCircle) {
            toggleMessageAction(MessageAction.REPORT, message);
        }
    }

    @Override
    public void onDelete(RealmMessage message, int position) {
        if (isUserIsExistInCircle) {
            toggleMessageAction(MessageAction.DELETE, message);
        }
    }

    @Override
    public void onForward(RealmMessage message) {
        if (isUserIsExistInCircle) {
            toggleMessageAction(MessageAction.FORWARD, message);
        }
    }

    @Override
    public void onReply(RealmMessage message) {
        if (isUserIsExistInCircle) {
            toggleMessageAction(MessageAction.REPLY, message);
        }
    }

    @Override
    public void onMsgPin(RealmMessage message, int position) {
        try {
            // There are three cases. A message that is not the current pin gets pinned, except a
            // plain user's own moderated message in a moderated circle. A current pin that equals
            // the old pin id has the stored pin cleared and the bar shown again. Any other current
            // pin is unpinned.
            if (!isUserIsExistInCircle) return;
            if (conversation == null || !conversation.isValid()) return;

            if (!conversation.getPinMessageId().equals(message.getStanzaId())) {
                if (!(conversation.getIsModeration() == 1 && conversation.getRole() == RoleType.ROLE_USER && message.getIsModeratedMessage() == 1 && message.getMessageDirection() == MessageDirection.OUT)) {
                    setPinMessageLayout(message.getStanzaId());
                    // The pin shows locally at once and is sent through an UpdateCircleJob with
                    // the message text.
                    SocialChainApp.getRosterJobManager().addJobInBackground(new UpdateCircleJob(receiverJid, receiverJid, message.getStanzaId(), BubbleType.MSG_ACTION_PIN_MESSAGE, SocialChainApp.getMyOriginalJid(), message.getMessage()));
                }
            } else if (conversation.getOldPinmessageId().equals(message.getStanzaId())) {
                if (realm != null)
                    ConversationApi.setPinMessageOption(realm, conversation.getJid(), "");
                setPinMessageLayout(message.getStanzaId());
            } else {
                unPinMessage();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDocClick(RealmMessage message, int position) {
        try {
            if (!message.getLocalFilePath().isEmpty()) {
                File file = new File(message.getLocalFilePath());
                if (file.exists()) {
                    String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
                    String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    Uri fileUri = FileProvider.getUriForFile(this,
                            getApplicationContext().getPackageName() + ".helper.AppFileProvider", file);
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (!extension.equalsIgnoreCase("") && mimetype != null) {
                        intent.setDataAndType(fileUri, mimetype);
                    } else {
                        intent.setDataAndType(fileUri, "text/*");
                    }
                    startActivity(Intent.createChooser(intent, "Choose an Application:"));
                } else {
                    Toast.makeText(this, getResources().getString(R.string.document_not_exist), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAcceptButtonClick(RealmMessage message, int position) {
        // 0 accepts a moderated message and 1 deletes it; funAcceptDeleteClick builds the matching
        // action.
        funAcceptDeleteClick(0, message);
    }

    @Override
    public void onDeleteButtonClick(RealmMessage message, int position) {
        funAcceptDeleteClick(1, message);
    }

    @Override
    public void onTapUnblockClick(RealmMessage message) {
        // Acts only on the block info bubble, recognised by its text containing the block message
        // string.
        if (isUserBlocked() && message.getMessage().contains(getResources().getString(R.string.block_contact_msg))) {
            funUnblockUser();
        }
    }

    @Override
    public void onEditMsg(RealmMessage message, int position) {
        if (isUserIsExistInCircle) {
            toggleMessageAction(MessageAction.EDIT, message);
        }
    }

    @Override
    public void onCopyMsg(RealmMessage message, int position) {
        try {
            runOnUiThread(() -> {
                // The check runs on the UI thread too. Null, invalid or empty messages copy
                // nothing.
                if (message == null || !message.isValid() || message.getMessage().isEmpty()) return;
                ClipboardManager clipboard = (ClipboardManager) SocialChainApp.getInstance().getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", message.getMessage());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(ConversationActivity.this, getResources().getString(R.string.msgCopied), Toast.LENGTH_SHORT).show();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDownloadClick(RealmMessage message, int position) {
        // Runs on a low-priority thread with its own Realm instance, since Realm objects belong to
        // the thread that opened them; only the stanza id crosses threads. downloadStart is set in
        // a transaction before the download, so a second tap finds it true and does nothing. The
        // instance is closed in finally.
        String s = DBUtils.checkRealmObjectValid(message) ? message.getStanzaId() : "";
        if (!s.isEmpty()) {
            Thread t = new Thread(() -> {
                String uuid = UUID.randomUUID().toString();
                Realm realm = null;
                try {
                    realm = RealmUtils.getInstance(uuid, getClass().getName());
                    RealmMessage message1 = MessageApi.getMessage(realm, s);
                    if (DBUtils.checkRealmObjectValid(message1) && !Boolean.TRUE.equals(message1.getDownloadStart())) {
                        realm.executeTransaction(realmm -> message1.setDownloadStart(true));
                        funDownloadFiles(realm, message1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (realm != null) RealmUtils.closeInstance(realm, uuid, getClass().getName());
                }
            });
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
        }
    }

    private void funDownloadFiles(Realm realmm, RealmMessage message1) {
        // Called from the download thread. With storage permission and a connection, a
        // FileDownloadJob is queued. Otherwise downloadStart is reset so the user can tap again,
        // and the no-internet toast is posted to the UI thread.
        if (PermissionUtils.checkPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, RequestTypeCode.CHECK_PERMISSION_FOR_DOWNLOAD_FILE)) {
            if (Utilities.isConnectedToInternet()) {
                SocialChainApp.getMediaUploadJobManager().addJobInBackground(new FileDownloadJob(message1.getMessageDirection() == MessageDirection.OUT, message1.getStanzaId(), message1.getMediaFile(), message1.getBubbleType()));
            } else {
                realmm.executeTransaction(realm -> message1.setDownloadStart(false));
                runOnUiThread(() -> Toast.makeText(this, getResources().getString(R.string.msgNoInternetConnection), Toast.LENGTH_SHORT).show());
            }
        } else {
            realmm.executeTransaction(realm -> message1.setDownloadStart(false));
        }
    }

    @Override
    public void onAddContactClick(String finalJidContact, String finalavatar, String name, String isInAapoon) {
        // On Android 6.0 and later, READ_CONTACTS must be granted first. If it is not, the request
        // uses a code the result handler ignores, so the user taps again after granting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                addContactIntoBookFromContactBubble(finalJidContact, finalavatar, name, isInAapoon);
            } else
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, RequestTypeCode.JUST_FOR_ALLOW_NO_ACTION);
        } else {
            addContactIntoBookFromContactBubble(finalJidContact, finalavatar, name, isInAapoon);
        }
    }

    @Override
    public void onWebPreviewClick(String urlWeb) {
        Uri uri = Uri.parse(urlWeb);
        if (!(urlWeb.startsWith("http://") || urlWeb.startsWith("https://"))) {
            uri = Uri.parse("https://" + urlWeb);
        }
        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }

    private void funFullVideoImagePageIntent(RealmMessage message) {
        // Opens the image and video viewer by stanza id and circle JID; the local file must still
        // exist.
        if (new File(message.getLocalFilePath()).exists()) {
            Intent intent = new Intent(this, FullScreenPagerActivity.class);
            intent.putExtra("ARGS_INTENT", message.getBubbleType() == BubbleType.MSG_VIDEO ? "CONVERSATION_VIDEO" : "CONVERSATION_IMAGE");
            intent.putExtra("ARGS_STANZA_ID", message.getStanzaId());
            intent.putExtra("ARGS_CIRCLE_JID", DBUtils.checkRealmObjectValid(conversation) ? conversation.getJid() : "");
            startActivity(intent);
        } else {
            Toast.makeText(this, message.getBubbleType() == BubbleType.MSG_VIDEO ? getResources().getString(R.string.video_not_exist) : getResources().getString(R.string.image_not_exist), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFullScreenImageVideoClick(RealmMessage message) {
        // An empty local path means the media has not been downloaded yet.
        if (!message.getLocalFilePath().isEmpty()) {
            funFullVideoImagePageIntent(message);
        } else {
            Toast.makeText(this, message.getBubbleType() == BubbleType.MSG_VIDEO ? getResources().getString(R.string.alert_wait_for_video_load) : getResources().getString(R.string.alert_wait_for_image_load)
                    , Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSenderNameClick(RealmMessage message, RealmConversation messageSender) {
        // Only incoming messages open a profile. The sender's conversation JID is preferred, and
        // the full JID is built by adding "@" and the chat service name.
        if (message.getMessageDirection() == MessageDirection.IN) {
            String jid = messageSender != null ? messageSender.getJid() : message.getSenderJid();
            ApplicationNavigation.getInstance().showProfileByJId(this, jid + "@" + Constant.CHAT_SERVER_SERVICE_NAME);
        }
    }

    @Override
    public void onMsgActionPlusClick(View view, RealmMessage message) {
        // Shows the ConfirmBox dialog anchored to the tapped view.
        ConfirmBox.newInstance(view, message, this).show(Utilities.getSupportFm(), null);
    }

    private void setPinMessageLayout(String oldPinstanzaId) {
        try {
            // Shows the pin bar with a summary of the pinned message. When that message is not in
            // the local database, the pin text stored on the conversation is shown instead.
            if (realm != null) {
                RealmMessage realmMessage = MessageApi.getMessage(realm, oldPinstanzaId);
                if (DBUtils.checkRealmObjectValid(realmMessage)) {
                    rlPinLayout.setVisibility(View.VISIBLE);
                    tvPinSenderMsg.setText(funGetPinMsgText(realmMessage));
                } else {
                    rlPinLayout.setVisibility(View.VISIBLE);
                    tvPinSenderMsg.setText(DBUtils.checkRealmObjectValid(conversation) ? conversation.getPinMessageText() : "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Bubble type 2 is an image, 3 a video; anything else shows the message text.
    private String funGetPinMsgText(RealmMessage realmMessage) {
        // An image pin reads "GIF" when its remote path contains ".gif" and "Image" otherwise,
        // each after an icon character. A video pin shows a fixed label.
        switch (realmMessage.getBubbleType()) {
            case BubbleType.MSG_IMAGE:
                return "\uD83D\uDCF8 " + (realmMessage.getRemoteFilePath().toLowerCase(Locale.ROOT).contains(".gif") ? "GIF" : "Image");
            case BubbleType.MSG_VIDEO:
                return "\uD83C\uDFA5 Video";
            default:
                return realmMessage.getMessage();
        }
    }

    @Override
    public void openOptionsMenu(View view, RealmConversation messageSender, RealmMessage realmMessage, int pos) {
        if (!isUserIsExistInCircle) return;
        if (DBUtils.checkRealmObjectValid(realmMessage))
            openBottomDialogOptionMenu(view, realmMessage);
    }

    private void openBottomDialogOptionMenu(View view, RealmMessage realmMessage) {
        // Starts from every option and lets each fun method remove or add entries for this
        // message. HashMap keys have no order, so funSwapOptionMenu sorts the list before the
        // popup opens. No popup is shown once the activity is finishing.
        HashMap<String, String> hmOptionMenu = new HashMap<>();
        hmOptionMenu.put(getResources().getString(R.string.txt_like), "");
        hmOptionMenu.put(getResources().getString(R.string.txt_dislike), "");
        hmOptionMenu.put(getResources().getString(R.string.txt_forward), "");
        hmOptionMenu.put(getResources().getString(R.string.txt_reply), "");
        hmOptionMenu.put(getResources().getString(R.string.txt_delete), "");
        hmOptionMenu.put(getResources().getString(R.string.txt_msg_info), "");
        hmOptionMenu.put(getResources().getString(R.string.txt_share), "");
        hmOptionMenu.put(getResources().getString(R.string.txt_pin_msg), "");

        funMenuInfo(realmMessage, hmOptionMenu);
        funReport(realmMessage, hmOptionMenu);
        funMenuDeleteForwardReply(realmMessage, hmOptionMenu);
        funMenuLikeUnlikeReply(realmMessage, hmOptionMenu);
        // This must run after funMenuLikeUnlikeReply, which can put reply, like and dislike back
        // for a broadcast message.
        funMenuRemoveIfBrd(hmOptionMenu);
        funMenuPinUnpinMsg(realmMessage, hmOptionMenu);
        funMenuShareOption(realmMessage, hmOptionMenu);

        List<String> arrayList = new ArrayList<>(hmOptionMenu.keySet());
        funSwapOptionMenu(arrayList, realmMessage);

        if (!isFinishing()) {
            MsgActionsPopup.newInstance(view, this, realmMessage, (ArrayList<String>) arrayList, this).show(Utilities.getSupportFm(), null);
        }
    }

    // Puts the menu entries into a fixed display order and appends edit/copy where applicable.
    private void funSwapOptionMenu(List<String> array, RealmMessage realmMessage) {
        // x is the next slot. Trace for an incoming circle text with no link, where pinning is
        // allowed: like 0, dislike 1, report 2, forward 3, reply 4, delete 5, pin 6, and copy
        // appended last. Forward and delete only advance x when it is non-zero, and delete
        // restarts at 0 when like is absent. Edit is appended for own text or reply messages
        // outside broadcasts.
        int x = 0;
        if (array.contains(getResources().getString(R.string.txt_like))) {
            Collections.swap(array, array.indexOf(getResources().getString(R.string.txt_like)), x);
        }
        if (array.contains(getResources().getString(R.string.txt_dislike))) {
            x++;
            Collections.swap(array, array.indexOf(getResources().getString(R.string.txt_dislike)), x);
        }
        if (array.contains(getResources().getString(R.string.report))) {
            x++;
            Collections.swap(array, array.indexOf(getResources().getString(R.string.report)), x);
        }
        if (array.contains(getResources().getString(R.string.txt_forward))) {
            if (x != 0) x++;
            Collections.swap(array, array.indexOf(getResources().getString(R.string.txt_forward)), x);
        }
        if (array.contains(getResources().getString(R.string.txt_reply))) {
            x++;
            Collections.swap(array, array.indexOf(getResources().getString(R.string.txt_reply)), x);
        }
        if (array.contains(getResources().getString(R.string.txt_delete))) {
            if (!array.contains(getResources().getString(R.string.txt_like))) x = 0;
            if (x != 0) x++;
            Collections.swap(array, array.indexOf(getResources().getString(R.string.txt_delete)), x);
        }
        if (array.contains(getResources().getString(R.string.txt_msg_info))) {
            x++;
            Collections.swap(array, array.indexOf(getResources().getString(R.string.txt_msg_info)), x);
        }
        if (array.contains(getResources().getString(R.string.txt_share))) {
            x++;
            Collections.swap(array, array.indexOf(getResources().getString(R.string.txt_share)), x);
        }

        if (array.contains(getResources().getString(R.string.txt_pin_msg)) || array.contains(getResources().getString(R.string.txt_unpin_msg))) {
            Collections.swap(array, array.indexOf(array.contains(getResources().getString(R.string.txt_pin_msg)) ? getResources().getString(R.string.txt_pin_msg) : getResources().getString(R.string.txt_unpin_msg)), x + 1);
        }

        if (realmMessage.getMessageDirection() == MessageDirection.OUT && (realmMessage.getBubbleType() == BubbleType.MSG_TEXT || realmMessage.getBubbleType() == BubbleType.MSG_REPLY) && DBUtils.checkRealmObjectValid(conversation) && conversation.getConversationType() != ConversationType.BROADCAST) {
            array.add(getResources().getString(R.string.txt_edit_msg));
        }

        if (realmMessage.getBubbleType() == BubbleType.MSG_TEXT || realmMessage.getBubbleType() == BubbleType.MSG_REPLY) {
            array.add(getResources().getString(R.string.txtCopy));
        }
    }

    private void funMenuShareOption(RealmMessage realmMessage, HashMap<String, String> hmOptionMenu) {
        // Images, videos and documents can be shared only when the local file exists. Text can be
        // shared only when it has a preview URL or contains a link. Every other bubble type loses
        // the share entry.
        if ((realmMessage.getBubbleType() == BubbleType.MSG_IMAGE || realmMessage.getBubbleType() == BubbleType.MSG_VIDEO
                || realmMessage.getBubbleType() == BubbleType.MSG_DOCUMENT)) {
            if (realmMessage.getLocalFilePath().isEmpty() || !new File(realmMessage.getLocalFilePath()).exists())
                hmOptionMenu.remove(getResources().getString(R.string.txt_share));
        } else if (realmMessage.getBubbleType() == BubbleType.MSG_TEXT) {
            if (!(!realmMessage.getUrlWeb().isEmpty() || ChatUtils.containsLink(realmMessage.getMessage())))
                hmOptionMenu.remove(getResources().getString(R.string.txt_share));
        } else {
            hmOptionMenu.remove(getResources().getString(R.string.txt_share));
        }

    }

    private boolean funIsAbleToPinUnpin() {
        // Pinning needs a pinMessages permission value at least as large as the user's role value.
        return DBUtils.checkRealmObjectValid(rolePermission) && rolePermission.getPinMessages() >= conversation.getRole();
    }

    private void funPutPinUnpinMessageItem(RealmMessage realmMessage, HashMap<String, String> listOption) {
        // For the current pin, "pin" is offered when an old pin id is set and "unpin" otherwise.
        // Any other message is offered "pin". Without permission, neither is added.
        if (funIsAbleToPinUnpin()) {
            if (conversation.getPinMessageId().equals(realmMessage.getStanzaId())) {
                if (!conversation.getOldPinmessageId().isEmpty())
                    listOption.put(getResources().getString(R.string.txt_pin_msg), "");
                else
                    listOption.put(getResources().getString(R.string.txt_unpin_msg), "");
            } else
                listOption.put(getResources().getString(R.string.txt_pin_msg), "");
        }
    }

    private void funMenuPinUnpinMsg(RealmMessage realmMessage, HashMap<String, String> listOption) {
        // Pin options exist only in circles and only for bubble types listed in
        // BubbleType.PinMsgBubble.
        if (DBUtils.checkRealmObjectValid(conversation) && conversation.getConversationType() == ConversationType.GROUP && Arrays.asList(BubbleType.PinMsgBubble).contains(realmMessage.getBubbleType())) {
            listOption.remove(getResources().getString(R.string.txt_pin_msg));
            funPutPinUnpinMessageItem(realmMessage, listOption);
        } else
            listOption.remove(getResources().getString(R.string.txt_pin_msg));
    }

    private void funMenuRemoveIfBrd(HashMap<String, String> listOption) {
        if (DBUtils.checkRealmObjectValid(conversation) && conversation.getConversationType() == ConversationType.BROADCAST) {
            listOption.remove(getResources().getString(R.string.txt_reply));
            listOption.remove(getResources().getString(R.string.txt_like));
            listOption.remove(getResources().getString(R.string.txt_dislike));
            listOption.remove(getResources().getString(R.string.txt_msg_info));
        }
    }

    private void funMenuCheckMsgDelete(int bubbleType, HashMap<String, String> listOption) {
        // Deleted bubbles lose reply, like and dislike, and DMs lose like and dislike. Everything
        // else gets reply, like and dislike put back, even if earlier filters removed them.
        if (bubbleType == BubbleType.MSG_DELETE) {
            listOption.remove(getResources().getString(R.string.txt_reply));
            listOption.remove(getResources().getString(R.string.txt_like));
            listOption.remove(getResources().getString(R.string.txt_dislike));
        } else if (conversation.getConversationType() == ConversationType.NORMAL) {
            listOption.remove(getResources().getString(R.string.txt_like));
            listOption.remove(getResources().getString(R.string.txt_dislike));
        } else {
            listOption.put(getResources().getString(R.string.txt_reply), "");
            listOption.put(getResources().getString(R.string.txt_like), "");
            listOption.put(getResources().getString(R.string.txt_dislike), "");
        }
    }

    private void funMenuLikeUnlikeReply(RealmMessage realmMessage, HashMap<String, String> listOption) {
        if (realmMessage.getMessageDirection() == MessageDirection.OUT) {
            // Own messages still waiting to be sent cannot be replied to or rated.
            if (realmMessage.getMessageStatus() != ChatMessageStatus.STATUS_WAIT) {
                funMenuCheckMsgDelete(realmMessage.getBubbleType(), listOption);
            } else {
                listOption.remove(getResources().getString(R.string.txt_reply));
                listOption.remove(getResources().getString(R.string.txt_like));
                listOption.remove(getResources().getString(R.string.txt_dislike));
            }
        } else {
            funMenuCheckMsgDelete(realmMessage.getBubbleType(), listOption);
        }
    }

    private void funMenuDeleteForwardReply(RealmMessage realmMessage, HashMap<String, String> listOption) {
        // Deleted messages lose info, forward and reply. Media bubbles can be forwarded only when
        // their local file exists.
        if (realmMessage.getBubbleType() == BubbleType.MSG_DELETE) {
            listOption.remove(getResources().getString(R.string.txt_msg_info));
            listOption.remove(getResources().getString(R.string.txt_forward));
            listOption.remove(getResources().getString(R.string.txt_reply));
        } else {
            if (Arrays.asList(BubbleType.MediaBubble).contains(realmMessage.getBubbleType())) {
                if (realmMessage.getLocalFilePath().isEmpty() || !new File(realmMessage.getLocalFilePath()).exists())
                    listOption.remove(getResources().getString(R.string.txt_forward));
            }
        }
    }

    private void funMenuInfo(RealmMessage realmMessage, HashMap<String, String> listOption) {
        // Message info is offered only for own messages outside circles.
        if (realmMessage.getMessageDirection() == MessageDirection.OUT) {
            if (DBUtils.checkRealmObjectValid(conversation) && conversation.getConversationType() == ConversationType.GROUP)
                listOption.remove(getResources().getString(R.string.txt_msg_info));
            else
                listOption.put(getResources().getString(R.string.txt_msg_info), "");
        } else
            listOption.remove(getResources().getString(R.string.txt_msg_info));
    }

    private void funReport(RealmMessage realmMessage, HashMap<String, String> listOption) {
        // Report is offered only for incoming messages.
        if (realmMessage.getMessageDirection() == MessageDirection.IN) {
            listOption.put(getResources().getString(R.string.report), "");
        } else
            listOption.remove(getResources().getString(R.string.report));
    }

    @Override
    public void onReplyMessageClickEvent(View view, RealmMessage realmMessage, int adapterPosition) {
        // Jumps to the quoted message, which the task looks up in a detached copy of the adapter
        // data.
        new HighLightMessageTask(realmMessage.getOldMessageId(), realm.copyFromRealm(conversationAdapter.getData())).execute();
    }

    private void toggleMessageAction(MessageAction messageAction, RealmMessage clickedMessage) {
        // Central dispatch for adapter and popup actions; any action not listed is ignored.
        switch (messageAction) {
            case FORWARD:
                funClickOnForward(clickedMessage,messageAction.name());
                break;
            case REPLY:
                funClickOnReply(clickedMessage,messageAction);
                break;
            case DELETE:
                openDeleteActionDialog(clickedMessage);
                break;
            case INFO:
                funClickOnInfo(clickedMessage);
                break;
            case EDIT:
                funClickOnEdit(clickedMessage,messageAction);
                break;
            case REPORT:
                reportActionDialog(clickedMessage);
                break;

        }
    }

    private void reportActionDialog(RealmMessage message) {

        // Reports one message. When the box is ticked, the sender is blocked first; the report
        // request is sent either way. Cancel also clears any selection.
        if (isUserBlocked()) {
            funUnblockUser();
        } else {
            final Dialog dialogE = new Dialog(ConversationActivity.this, R.style.Theme_Dialog);
            dialogE.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogE.getWindow().setWindowAnimations(R.style.DialogAnimation);
            dialogE.setCancelable(false);
            dialogE.setContentView(R.layout.layout_alert_report_checkbox);
            CheckBox checkboxAlert = dialogE.findViewById(R.id.checkboxAlert);
            TextView tvRptH = dialogE.findViewById(R.id.tv_report_heading);
            TextView okbutton = dialogE.findViewById(R.id.tv_report);
            TextView cancelbutton = dialogE.findViewById(R.id.tv_report_cancel);
            tvRptH.setText("Report " + message.getSenderName() + "?");
            checkboxAlert.setVisibility(View.VISIBLE);
            List<String> stanzaList = new ArrayList<>();
            stanzaList.add(message.getStanzaId());

            okbutton.setOnClickListener(view -> {
                dialogE.dismiss();
                if (checkboxAlert.isChecked()) {
                    funBlockContact(message);
                }
                reportPostAction(stanzaList);
            });


            cancelbutton.setOnClickListener(v -> {

                clearSelection();
                dialogE.dismiss();

            });
            dialogE.show();
        }
    }

    private void funUnblock() {

        // Refreshes the block list and looks for an entry whose local part equals the conversation
        // JID. If one is found, the bare JID is unblocked and the list is scanned again. A block
        // info message with the unblock text is stored when the entry is gone. Any Smack or JID
        // error is printed and ends the method.
        try {

            AbstractXMPPConnection connection = SocialChainApp.getInstance().getConnection();
            if (connection != null) {
                BlockingCommandManager blockingCommandManager = BlockingCommandManager.getInstanceFor(connection);
                blockedList = blockingCommandManager.getBlockList();
                ChatUtils.printLog("<>>>", "" + blockedList.size());

                if (blockedList != null) {
                    isBlocked = false;
                    for (int i = 0; i < blockedList.size(); i++) {
                        if (((LocalAndDomainpartJid) blockedList.get(i)).getLocalpart().equals(conversation.getJid())) {
                            isBlocked = true;
                        }
                    }
                }

                if (isBlocked) {
                    List<Jid> unblockjid = new ArrayList<>();

                    // AppUtils.getBareJid turns the stored conversation JID into the bare JID that
                    // the blocking command takes.
                    unblockjid.add(JidCreate.from(AppUtils.getBareJid(conversation.getJid())));

                    blockingCommandManager.unblockContacts(unblockjid);

                    ChatUtils.printLog("<>>>", "" + blockedList.size());

                    if (blockedList != null) {
                        isBlocked = false;
                        for (int i = 0; i < blockedList.size(); i++) {
                            if (((LocalAndDomainpartJid) blockedList.get(i)).getLocalpart().equals(conversation.getJid())) {
                                isBlocked = true;
                            }
                        }
                    }

                    if (!isBlocked) {
                        String m = getResources().getString(R.string.unblock_contact_msg);
                        RealmMessage messageObj = MessageApi.buildInfoMessageBlock(conversation.getJid(), BubbleType.MSG_BLOCK_CONTACT, m, SocialChainApp.getMyOriginalJid(), PreferenceManager.getString("username"));

                        MessageApi.addChatMessage(realm, messageObj);
                    }

                }

            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void funBlockContact(RealmMessage message) {
        // Blocks the sender of a reported message, unless the conversation's own contact is
        // already blocked, which shows an info dialog instead. After blockContacts, a local copy
        // of the list with the new JIDs is scanned for the sender. On a match, a block info
        // message is stored under the sender's JID.
        try {

            AbstractXMPPConnection connection = SocialChainApp.getInstance().getConnection();
            if (connection != null) {
                BlockingCommandManager blockingCommandManager = BlockingCommandManager.getInstanceFor(connection);
                blockedList = blockingCommandManager.getBlockList();
                ChatUtils.printLog("<>>>", "" + blockedList.size());


                if (blockedList != null) {
                    isBlocked = false;
                    for (int i = 0; i < blockedList.size(); i++) {
                        if (((LocalAndDomainpartJid) blockedList.get(i)).getLocalpart().equals(conversation.getJid())) {
                            isBlocked = true;
                        }
                    }
                }

                if (isBlocked) {
                    Utilities.customDialog("Info", "Already Blocked", this);
                } else {
                    List<Jid> jids = new ArrayList<>();

                    jids.add(JidCreate.from(AppUtils.getBareJid(message.getSenderJid())));

                    blockingCommandManager.blockContacts(jids);
                    // Smack adds the JIDs to its cached list when the server's block push is
                    // handled on another thread, which may come after blockContacts() returns.
                    blockedList = new ArrayList<>(blockedList);
                    blockedList.addAll(jids);

                    ChatUtils.printLog("<>>>", "" + blockedList.size());

                    if (blockedList != null) {
                        isBlocked = false;
                        for (int i = 0; i < blockedList.size(); i++) {
                            // The block is applied to the message sender's bare JID, and
                            // confirmation is judged against that sender's JID.
                            if (((LocalAndDomainpartJid) blockedList.get(i)).getLocalpart().equals(message.getSenderJid())) {
                                isBlocked = true;
                            }
                        }
                    }
                    if (isBlocked) {
                        String m = getResources().getString(R.string.block_contact_msg);
                        RealmMessage messageObj = MessageApi.buildInfoMessageBlock(message.getSenderJid(), BubbleType.MSG_BLOCK_CONTACT, m, SocialChainApp.getMyOriginalJid(), PreferenceManager.getString("username"));

                        MessageApi.addChatMessage(realm, messageObj);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void funBlockContactWMS() {
        // Blocks the contact of this conversation itself. It follows funBlockContact's steps,
        // using the conversation JID for the check, the block and the info message.
        try {

            AbstractXMPPConnection connection = SocialChainApp.getInstance().getConnection();
            if (connection != null) {
                BlockingCommandManager blockingCommandManager = BlockingCommandManager.getInstanceFor(connection);
                blockedList = blockingCommandManager.getBlockList();
                ChatUtils.printLog("<>>>", "" + blockedList.size());


                if (blockedList != null) {
                    isBlocked = false;
                    for (int i = 0; i < blockedList.size(); i++) {
                        if (((LocalAndDomainpartJid) blockedList.get(i)).getLocalpart().equals(conversation.getJid())) {
                            isBlocked = true;
                        }
                    }
                }

                if (isBlocked) {
                    Utilities.customDialog("Info", "Already Blocked", this);
                } else {
                    List<Jid> jids = new ArrayList<>();
                    jids.add(JidCreate.from(AppUtils.getBareJid(conversation.getJid())));

                    blockingCommandManager.blockContacts(jids);
                    // Smack adds the JIDs to its cached list when the server's block push is
                    // handled on another thread, which may come after blockContacts() returns.
                    blockedList = new ArrayList<>(blockedList);
                    blockedList.addAll(jids);

                    ChatUtils.printLog("<>>>", "" + blockedList.size());

                    if (blockedList != null) {
                        isBlocked = false;
                        for (int i = 0; i < blockedList.size(); i++) {
                            if (((LocalAndDomainpartJid) blockedList.get(i)).getLocalpart().equals(conversation.getJid())) {
                                isBlocked = true;
                            }
                        }
                    }

                    if (isBlocked) {
                        String m = getResources().getString(R.string.block_contact_msg);
                        RealmMessage messageObj = MessageApi.buildInfoMessageBlock(conversation.getJid(), BubbleType.MSG_BLOCK_CONTACT, m, SocialChainApp.getMyOriginalJid(), PreferenceManager.getString("username"));

                        MessageApi.addChatMessage(realm, messageObj);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void blockUserActionDialog() {

        // Blocks first, then, with the box ticked, reports the conversation's last five messages
        // if there are any. Cancel clears any selection.
        final Dialog dialogE = new Dialog(ConversationActivity.this, R.style.Theme_Dialog);
        dialogE.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogE.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialogE.setCancelable(false);
        dialogE.setContentView(R.layout.layout_alert_block_checkbox);
        CheckBox checkboxAlert = dialogE.findViewById(R.id.checkboxAlert);
        TextView tvRptH = dialogE.findViewById(R.id.tv_report_heading);
        TextView okbutton = dialogE.findViewById(R.id.tv_report);
        TextView cancelbutton = dialogE.findViewById(R.id.tv_report_cancel);
        tvRptH.setText("Block " + conversation.getName() + "?");
        checkboxAlert.setVisibility(View.VISIBLE);


        okbutton.setOnClickListener(view -> {
            dialogE.dismiss();
            funBlockContactWMS();

            if (checkboxAlert.isChecked()) {
                List<RealmMessage> lastFiveMessageListOfConversation = MessageApi.getLastFiveMessageListOfConversation(realm, conversation.getJid());

                if (lastFiveMessageListOfConversation != null && lastFiveMessageListOfConversation.size() > 0) {
                    List<String> stanzaList = new ArrayList<>();
                    for (int k = 0; k < lastFiveMessageListOfConversation.size(); k++) {

                        stanzaList.add(lastFiveMessageListOfConversation.get(k).getStanzaId());
                    }

                    reportPostAction(stanzaList);
                }
            }
        });


        cancelbutton.setOnClickListener(v -> {

            clearSelection();
            dialogE.dismiss();

        });


        dialogE.show();
    }

    private boolean isUserBlocked() {
        // Refreshes the list when connected; with no connection or on an error, it uses the last
        // stored list. With no list at all it returns the previous isBlocked value. Many actions
        // call this first and show the unblock prompt when it returns true.
        AbstractXMPPConnection connection = SocialChainApp.getInstance().getConnection();
        if (connection != null) {
            try {
                BlockingCommandManager blockingCommandManager = BlockingCommandManager.getInstanceFor(connection);
                blockedList = blockingCommandManager.getBlockList();
                ChatUtils.printLog("<>>>", "" + blockedList.size());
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

        if (blockedList != null) {
            isBlocked = false;
            for (int i = 0; i < blockedList.size(); i++) {
                if (((LocalAndDomainpartJid) blockedList.get(i)).getLocalpart().equals(conversation.getJid())) {
                    isBlocked = true;
                }
            }
        }
        return isBlocked;

    }

    private void reportUserActionDialog() {
        // Reports the last five messages of this DM, titled with the first one's sender. The box
        // starts ticked. When ticked, the contact is blocked and dmClear is set, so a successful
        // report deletes the chat locally. With no messages, only a toast is shown.
        if (isUserBlocked()) {
            funUnblockUser();
        } else {

            final Dialog dialogE = new Dialog(ConversationActivity.this, R.style.Theme_Dialog);
            dialogE.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogE.getWindow().setWindowAnimations(R.style.DialogAnimation);
            dialogE.setCancelable(false);
            dialogE.setContentView(R.layout.layout_alert_report_checkbox);
            CheckBox checkboxAlert = dialogE.findViewById(R.id.checkboxAlert);
            TextView tvRptH = dialogE.findViewById(R.id.tv_report_heading);
            TextView tvSubInfo = dialogE.findViewById(R.id.tv_sub_info);
            TextView okbutton = dialogE.findViewById(R.id.tv_report);
            TextView cancelbutton = dialogE.findViewById(R.id.tv_report_cancel);

            List<RealmMessage> lastFiveMessageListOfConversation = MessageApi.getLastFiveMessageListOfConversation(realm, conversation.getJid());


            if (lastFiveMessageListOfConversation != null && lastFiveMessageListOfConversation.size() > 0) {
                tvRptH.setText("Report " + lastFiveMessageListOfConversation.get(0).getSenderName() + "?");
                tvSubInfo.setText(getResources().getString(R.string.reportsubinfo));
                checkboxAlert.setVisibility(View.VISIBLE);
                checkboxAlert.setChecked(true);
                checkboxAlert.setText(getResources().getString(R.string.block_contact_clear));

                okbutton.setOnClickListener(view -> {
                    dialogE.dismiss();
                    if (checkboxAlert.isChecked()) {
                        funBlockContactWMS();
                        dmClear = true;
                    } else {
                        dmClear = false;
                    }

                    List<String> stanzaList = new ArrayList<>();
                    for (int k = 0; k < lastFiveMessageListOfConversation.size(); k++) {

                        stanzaList.add(lastFiveMessageListOfConversation.get(k).getStanzaId());
                    }

                    reportPostAction(stanzaList);
                });


                cancelbutton.setOnClickListener(v -> {

                    clearSelection();
                    dialogE.dismiss();

                });

                dialogE.show();

            } else {

                Toast.makeText(this, getResources().getString(R.string.noreport), Toast.LENGTH_LONG).show();
            }


        }
    }

    private void reportCircleActionDialog() {
        // Reports the last five circle messages. The box starts ticked, and its label depends on
        // the member role. Accepting copies the tick into circleExit, and isFromRole then decides
        // in reportPostAction whether success clears messages or leaves the circle.
        if (isUserBlocked()) {
            funUnblockUser();
        } else {
            final Dialog dialog = new Dialog(ConversationActivity.this, R.style.Theme_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.layout_alert_report_checkbox);
            CheckBox checkBox = dialog.findViewById(R.id.checkboxAlert);
            TextView tvTitle = dialog.findViewById(R.id.tv_report_heading);
            TextView tvSubInfo = dialog.findViewById(R.id.tv_sub_info);
            final TextView tvAccept = dialog.findViewById(R.id.tv_report);
            final TextView tvCancel = dialog.findViewById(R.id.tv_report_cancel);

            final List<RealmMessage> lastFiveMessageList=MessageApi.getLastFiveMessageListOfCircleConversation(realm,conversation.getJid());

            if (lastFiveMessageList!=null && lastFiveMessageList.size()>0) {

                tvTitle.setText(getResources().getString(R.string.reportcircle));
                tvSubInfo.setText(getResources().getString(R.string.reportcirclesubinfo));

                // Admins only clear the messages; other members also leave the circle
                if(conversation.getMemberRole().equals("ROLE_OWNER") || conversation.getMemberRole().equals("ROLE_DEFAULT_ADMIN") || conversation.getMemberRole().equals("ROLE_SUPER_ADMIN"))
                {
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setText(getResources().getString(R.string.circle_clear));
                    checkBox.setChecked(true);
                    isFromRole=true;
                }
                else{
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setText(getResources().getString(R.string.block_circle_clear));
                    checkBox.setChecked(true);
                    isFromRole=false;
                };

                tvAccept.setOnClickListener(v -> {
                    dialog.dismiss();
                    if(checkBox.isChecked()) circleExit=true; else circleExit=false;
                    final List<String> messageStanzaIdList = new ArrayList<>();
                    for (int i = 0; i < lastFiveMessageList.size(); i++) {
                        messageStanzaIdList.add(lastFiveMessageList.get(i).getStanzaId());
                    }
                    reportPostAction(messageStanzaIdList);
                });

                tvCancel.setOnClickListener(v -> {
                    clearSelection();
                    dialog.dismiss();
                });

                dialog.show();
            } else {
                Toast.makeText(ConversationActivity.this,getResources().getString(R.string.noreport),Toast.LENGTH_LONG).show();
            }
        }
    }

    private void funUnblockUser() {
        // Only DMs get the prompt; other conversation types do nothing. Button colours are set
        // after show() because AlertDialog creates its buttons only then, and getButton returns
        // null before.
        try {
            if (conversation.getConversationType() == ConversationType.NORMAL) {
                String msg = "Unblock " + conversation.getName() + " to send a message";
                AlertDialog.Builder builder = new AlertDialog.Builder(ConversationActivity.this);
                builder.setTitle(getResources().getString(R.string.alert_title_note));
                builder.setMessage(msg);
                builder.setPositiveButton("UNBLOCK", (dialogInterface, which) -> {
                    dialogInterface.dismiss();
                    try {
                        funUnblock();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                builder.setNegativeButton("CANCEL", null);
                final AlertDialog alert = builder.create();
                alert.show();
                alert.getButton(Dialog.BUTTON_POSITIVE)
                        .setTextColor(ContextCompat.getColor(this, R.color.appColorAccent));
                alert.getButton(Dialog.BUTTON_NEGATIVE)
                        .setTextColor(ContextCompat.getColor(this, R.color.appColorAccent));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void funClickOnEdit(RealmMessage realmMessage, MessageAction messageAction) {
        // Starting an edit drops any reply target and loads the message text into the input with
        // the cursor at the end. It then opens the panel titled as an edit. The text change also
        // fires afterTextChanged.
        if (DBUtils.checkRealmObjectValid(realmMessage)) {
            oldMessage = null;
            editMessage = realmMessage;
            emojiconEditText.setText(realmMessage.getMessage());
            emojiconEditText.setSelection(emojiconEditText.getText().length());
            showPreviewArea(messageAction, realmMessage);
        }
    }

    private void funClickOnInfo(RealmMessage realmMessage) {
        if (DBUtils.checkRealmObjectValid(realmMessage)) {
            startActivity(new Intent(ConversationActivity.this, MessageInfoActivity.class)
                    .putExtra("ARGS_STANZA_ID", realmMessage.getStanzaId()));
        }
    }

    private void funClickOnReply(RealmMessage realmMessage, MessageAction messageAction) {
        // Starting a reply drops any edit and records the quoted message's id, text from
        // AppUtils.getMessage, sender and bubble type.
        if (DBUtils.checkRealmObjectValid(realmMessage)) {
            editMessage = null;
            oldMessage = new OldMessage(realmMessage.getStanzaId(), AppUtils.getMessage(realmMessage),
                    realmMessage.getSenderJid(), realmMessage.getSenderName(), realmMessage.getBubbleType(),
                    MessageAction.REPLY.name());

            // Image and video replies carry a thumbnail
            if (realmMessage.getBubbleType() == BubbleType.MSG_IMAGE || realmMessage.getBubbleType() == BubbleType.MSG_VIDEO) {
                oldMessage.setOldMessageThumb(realmMessage.getFileThumb());
            }
        }
        if (DBUtils.checkRealmObjectValid(realmMessage)) {
            showPreviewArea(messageAction, realmMessage);
        }
    }

    private void funClickOnForward(RealmMessage realmMessage, String action) {
        try {
            // Forwarding takes place in ShareImageVideoActivity, which receives the action name,
            // source JID, stanza id and conversation type.
            if (DBUtils.checkRealmObjectValid(realmMessage)) {
                Intent intent1 = new Intent(ConversationActivity.this, ShareImageVideoActivity.class);
                intent1.setAction(action);
                intent1.putExtra("ARGS_JID", "" + receiverJid);
                intent1.putExtra("ARGS_MSG_FORWARD", true);
                intent1.putExtra("ARGS_SELECTED_MESSAGE", realmMessage.getStanzaId());
                intent1.putExtra("ARGS_CONVERSATION_TYPE", conversationType);
                startActivity(intent1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPreviewArea(MessageAction messageAction, RealmMessage realmMessage) {
        // The title is the edit label, "You" for own messages, or the sender's name. Bubble types
        // other than text, reply, image, video, contact and document all get the audio label.
        linearEditMessage.setVisibility(View.VISIBLE);
        if (messageAction.equals(MessageAction.EDIT)) {
            txtReplyEditTitle.setText(getResources().getString(R.string.txt_edit_msg));
        } else
            txtReplyEditTitle.setText(realmMessage.getMessageDirection() == MessageDirection.OUT ? "You" : realmMessage.getSenderName());

        // Text and emoji bubbles show the message itself; media bubbles show a type label and icon
        if (realmMessage.getBubbleType() == BubbleType.MSG_TEXT || realmMessage.getBubbleType() == BubbleType.MSG_REPLY) {
            imgReplyStatus.setVisibility(View.GONE);
            tvReplyOldMsg.setText(realmMessage.getMessage());
        } else {
            imgReplyStatus.setVisibility(View.VISIBLE);
            if (realmMessage.getBubbleType() == BubbleType.MSG_IMAGE) {
                tvReplyOldMsg.setText(realmMessage.getRemoteFilePath().toLowerCase(Locale.ROOT).contains(".gif") ?
                        "GIF" : getResources().getString(R.string.image));
                imgReplyStatus.setImageResource(R.drawable.ic_image);
            } else if (realmMessage.getBubbleType() == BubbleType.MSG_VIDEO) {
                tvReplyOldMsg.setText(getResources().getString(R.string.video));
                imgReplyStatus.setImageResource(R.drawable.ic_video);

            } else if (realmMessage.getBubbleType() == BubbleType.MSG_CONTACT) {
                tvReplyOldMsg.setText(getResources().getString(R.string.contact));
                imgReplyStatus.setImageResource(R.drawable.ic_reply_contact);
            } else if (realmMessage.getBubbleType() == BubbleType.MSG_DOCUMENT) {
                tvReplyOldMsg.setText(getResources().getString(R.string.document));
                imgReplyStatus.setImageResource(R.drawable.ic_reply_doc);
            } else {
                tvReplyOldMsg.setText(getResources().getString(R.string.audio));
                imgReplyStatus.setImageResource(R.drawable.ic_reply_audio);
            }
        }
    }

    private void setScrollListener() {
        // Trace with offset 60: first visible 40 moves offset to 35 and loads 35 to 59. First
        // visible 10 moves it to 10 and loads 10 to 34. First visible 0 loads 0 to 9 and leaves
        // offset at -15, after which nothing more loads. Every scroll also updates the down arrow
        // and may request history.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                try {
                    final int firstVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                            .findFirstVisibleItemPosition();
                    // Load action counts page by page (25 at a time) while scrolling up past the offset
                    if (offset > firstVisiblePosition) {
                        if (offset < SCROLL_LIMIT) {
                            int last = offset;
                            ConversationActivity.this.loadMessagesActionCount(0, last);
                            offset -= SCROLL_LIMIT;
                        } else {
                            offset -= SCROLL_LIMIT;
                            ConversationActivity.this.loadMessagesActionCount(offset, SCROLL_LIMIT);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                new HandleDownArrowTask(layoutManager.findLastVisibleItemPosition(),
                        conversationAdapter.getItemCount()).execute();
                // funCallGetMsgApi only sends a request once the top of the list is showing.
                funCallGetMsgApi();

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Single click handler for every view registered in setClickListner.
        switch (view.getId()) {
            case R.id.btnJoin:
                funJoinCircleClick();
                break;
            case R.id.rlPinLayout:
                funPinLayoutClick();
                break;
            case R.id.imgCircleMap:
                funCircleMapClick();
                break;
            case R.id.imgPinClose:
                funPinCloseClick();
                break;
            case R.id.imgClose:
                onBackPressed();
                break;
            case R.id.imgDeleteMulti:
                funDeleteMultiClick();
                break;
            case R.id.imgCopyMsg:
                copyMultipleMessage();
                break;
            case R.id.llHeaderClick:
                funTitleClick();
                break;
            case R.id.imgMainMenu:
                funMainMenuClick();
                break;
            case R.id.imgCamera:
                chooseDialogImageVideo();
                break;
            case R.id.ivSend:
                funSendMsgClick();
                break;
            case R.id.ivAttach:
                funAttachClick();
                break;
            case R.id.imgDownArrow:
                // Posted so the jump runs after any pending layout pass.
                recyclerView.post(() -> recyclerView.scrollToPosition(conversationAdapter.getItemCount() - 1));
                break;
            case R.id.imgCloseEditLayout:
                // Closing the panel cancels both reply and edit, and the Utilities flag allows
                // swiping again.
                linearEditMessage.setVisibility(View.GONE);
                oldMessage = null;
                editMessage = null;
                Utilities.setIsSwipeItem(true);
                break;
            case R.id.tvWebClose:
                llWebPreview.setVisibility(View.GONE);
                break;
        }
    }

    boolean isLastVisible() {
        // True when the first fully visible item is position 0 or no item is fully visible, so
        // when the list shows its top, provided an adapter exists. funCallGetMsgApi uses it to
        // decide when to load older history.
        int lastFirstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (lastFirstVisiblePosition == 0 || lastFirstVisiblePosition == -1) {
            return (conversationAdapter != null);
        } else {
            return false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
        // Takes any EventBus event on the main thread and only logs.
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    private synchronized void loadMessagesActionCount(int index, int paginationCount) {
        // Collects up to min(paginationCount, 25) stanza ids from index upward, skipping info
        // bubbles and positions past the data, and queues one GetMessageCountJob. Example: index
        // 35 with count 25 covers positions 35 to 59. synchronized keeps overlapping calls from
        // interleaving.
        try {
            List<String> list = new ArrayList<>();
            int maxCount = Math.min(paginationCount, SCROLL_LIMIT);
            for (int i = 0; i < maxCount; i++) {
                if (checkInRange(index)) {
                    RealmMessage realmMessage = conversationAdapter.getItem(index);
                    if (DBUtils.checkRealmObjectValid(realmMessage) && realmMessage.getBubbleType() != BubbleType.MSG_INFO)
                        list.add(realmMessage.getStanzaId());
                }
                index++;
            }
            if (!list.isEmpty())
                SocialChainApp.getMiscJobManager().addJobInBackground(new GetMessageCountJob(list));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean checkInRange(int pos) {
        // Only the upper bound is checked; callers pass indexes of 0 or above.
        return pos < conversationAdapter.getData().size();
    }

    private synchronized void postAction(String action, RealmMessage realmMessage) {
        // Sets likeAction to -1 on the message before the request. On a true reply it queues an
        // MSG_ACTION_LIKE or MSG_ACTION_DISLIKE message carrying the target stanza id. A false
        // reply or an error sets likeAction back to 0.
        funUpdateLikeAction(realmMessage, -1);
        if (compositeDisposable == null) compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(RxFunction.postingMessageActions(realmMessage.getStanzaId(), action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean response) {
                        try {
                            runOnUiThread(() -> {
                                if (response) {
                                    switch (action) {
                                        case "like":
                                            ChatData like = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(),
                                                    realmMessage.getStanzaId(), MessageDirection.OUT, SocialChainApp.getMyOriginalJid(),
                                                    SocialChainApp.getMyOriginalJid(), realmMessage.getConversationJid(),
                                                    BubbleType.MSG_ACTION_LIKE, conversationType);
                                            SocialChainApp.getMainJobManager().addJobInBackground(new ChatMessageJob(like));
                                            break;
                                        case "dislike":
                                            ChatData dislike = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(),
                                                    realmMessage.getStanzaId(), MessageDirection.OUT, SocialChainApp.getMyOriginalJid(),
                                                    SocialChainApp.getMyOriginalJid(), realmMessage.getConversationJid(),
                                                    BubbleType.MSG_ACTION_DISLIKE, conversationType);
                                            SocialChainApp.getMainJobManager().addJobInBackground(new ChatMessageJob(dislike));
                                            break;
                                    }
                                } else {
                                    funUpdateLikeAction(realmMessage, 0);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ChatUtils.printLog("FileCreateDeleteLog", "");
                        funUpdateLikeAction(realmMessage, 0);
                    }

                    @Override
                    public void onComplete() {
                        ChatUtils.printLog("FileCreateDeleteLog", "");
                    }
                }));
    }

    private synchronized void reportPostAction(List<String> stanzaId) {
        // A response whose "data" text contains "Mail" counts as a successful report. Only then
        // are circleExit with isFromRole, and dmClear, acted on. Errors are only logged.
        if (compositeDisposable == null) compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(RxFunction.reportMessageActions(stanzaId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<JSONObject>() {
                    @Override
                    public void onNext(JSONObject jsonObject) {
                        try {
                            runOnUiThread(() -> {
                                if (jsonObject!=null && jsonObject.has("data")) {
                                    try {
                                        if (jsonObject.getString("data").toString().contains("Mail")) {
                                            Toast.makeText(ConversationActivity.this,"Reported Successfully",Toast.LENGTH_LONG).show();
                                            if (circleExit) {
                                                if(isFromRole)
                                                    MessageApi.deleteAllMessageWithJid(conversation.getJid());
                                                else
                                                    exitFromCircle(conversation);
                                            }
                                            if (dmClear) {
                                                MessageApi.deleteAllMessageWithJid(conversation.getJid());
                                            }
                                        }
                                    } catch (JSONException  e) {
                                       e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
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

    private void exitFromCircle(RealmConversation conversation) {
        // Removes the user from the circle by profile id and user name. When the reply has
        // "user_exit" true, every local message of the circle is deleted. A reply without that key
        // throws JSONException, which is printed.
        if (compositeDisposable == null) compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(RxFunction.removeGroupMember(realm, conversation.getJid(),
                securePrefsManager.getString("meProfileId"), SocialChainApp.getUserName())
                .subscribeWith(new DisposableObserver<JSONObject>() {
                    @Override
                    public void onNext(JSONObject jsonObject) {
                        Utilities.dismissProgress();
                        if (jsonObject != null) {
                            if (!jsonObject.has("room_id")) {
                                jsonObject.optString(jsonObject.has("status_code") ? "message" : "data");
                            }
                        }
                        try {
                            if (jsonObject!=null &&  jsonObject.get("user_exit").equals(true))   {
                                MessageApi.deleteAllMessageWithJid(conversation.getJid());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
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

    private void funUpdateLikeAction(RealmMessage realmMessage, int status) {
        // Writes likeAction inside the current transaction when one is open, since
        // executeTransaction cannot be nested, and in a new one otherwise. Nothing happens once
        // the Realm instance is closed.
        if (realm != null && !realm.isClosed()) {
            if (realm.isInTransaction()) {
                if (realmMessage != null && realmMessage.isValid()) {
                    realmMessage.setLikeAction(status);
                }
            } else {
                realm.executeTransaction(realm1 -> {
                    if (realmMessage != null && realmMessage.isValid()) {
                        realmMessage.setLikeAction(status);
                    }
                });
            }
        }
    }

    // Hides the down arrow when the last item is visible
    private class HandleDownArrowTask extends AsyncTaskThread<Void, Integer> {
        /**
         * The arrow is hidden only when the last visible position is the last item. With 30 items,
         * position 29 hides it and 28 shows it.
         */
        private int visiblePos, listCount;

        private HandleDownArrowTask(int visiblePos, int listCount) {
            this.visiblePos = visiblePos;
            this.listCount = listCount;
        }

        @Override
        public Integer doInBackground(Void... voids) {
            return visiblePos == listCount - 1 ? View.GONE : View.VISIBLE;
        }

        @Override
        public void onPostExecute(Integer resultList) {
            imgDownArrow.setVisibility(resultList);
        }
    }

    private void  funPinLayoutClick()
    {
        // Tapping the pin bar jumps to the pinned message and flashes it.
        if (DBUtils.checkRealmObjectValid(conversation))
            new ConversationActivity.HighLightMessageTask(conversation.getPinMessageId(), realm.copyFromRealm(conversationAdapter.getData())).execute();
    }

    // Opens the info screen that matches the conversation type (DM, circle or broadcast).
    private void funTitleClick() {
        // Each info screen receives the JID.
        if (conversationType == ConversationType.NORMAL) {
            Intent intent = new Intent(this, DmInfoActivity.class);
            intent.putExtra("ARGS_JID", receiverJid);
            startActivity(intent);
        } else if (conversationType == ConversationType.GROUP) {
            Intent intent = new Intent(this, NewCircleDetailActivity.class);
            intent.putExtra("ARGS_JID", receiverJid);
            startActivity(intent);
        } else if (conversationType == ConversationType.BROADCAST) {
            Intent intent = new Intent(this, BroadcastDetailsActivity.class);
            intent.putExtra("ARGS_JID", receiverJid);
            startActivity(intent);
        }
    }

    // Unpins the message only when the user's role allows pinning.
    private void funPinCloseClick() {
        // Unpinning needs the same permission check as pinning; otherwise a toast explains why it
        // did not happen.
        if (DBUtils.checkRealmObjectValid(rolePermission) && DBUtils.checkRealmObjectValid(conversation)
                && rolePermission.getPinMessages() >= conversation.getRole()) {
            unPinMessage();
        } else {
            Toast.makeText(this, getResources().getString(R.string.msgUnpinMessage), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Example: profile "basic" sends the flow into the else branch whatever KYC says. There,
     * circle type "2" joins, while type "3" needs profile "completed", which "basic" is not, so
     * the verify prompt appears. Every join path also needs view-only mode.
     */
    private void funJoinCircleClick() {
        // A verified user joins in view-only mode. Otherwise circle type "2" joins only in
        // view-only mode. Type "3" also requires a "completed" profile. Any other case shows the
        // verify prompt.
        if (!(PreferenceManager.getString("user_profile").equals("basic") || !PreferenceManager.getBoolean("KYC_DONE"))) {
            if (isOnlyView) {
                joinInvitedCircle();
            }
        } else {
            if (conversation.getCircleType().equals("2")) {
                if (isOnlyView) {
                    joinInvitedCircle();
                }
            } else if (conversation.getCircleType().equals("3")
                    && PreferenceManager.getString("user_profile").equals("completed")) {
                if (isOnlyView) {
                    joinInvitedCircle();
                }
            } else {
                Utilities.setAlertForVerifyMe(this);
            }
        }
    }

    private void funCircleMapClick() {
        // Opens the circle map by server circle id.
        if (DBUtils.checkRealmObjectValid(conversation)) {
            Intent intent = new Intent(this, NewCircleMapActivity.class);
            intent.putExtra("ARGS_SERVER_CIRCLE_ID", "" + conversation.getServerCircleId());
            startActivity(intent);
        }
    }

    // Circles need a valid role permission before the menu can be built; DMs and broadcasts do not.
    private void funMainMenuClick() {
        // View-only screens ignore the menu icon.
        if (!isOnlyView && DBUtils.checkRealmObjectValid(conversation)) {
            if (conversation.getConversationType() == ConversationType.NORMAL || conversation.getConversationType() == ConversationType.BROADCAST) {
                openMainOptionMenu();
            } else if (DBUtils.checkRealmObjectValid(rolePermission)) {
                openMainOptionMenu();
            }
        }
    }

    private void funDeleteMultiClick() {
        // With nothing selected, the delete icon only leaves multi-selection.
        if (!selectedMessageIdList.isEmpty()) {
            openDeleteActionDialog(null);
        } else {
            clearSelection();
        }
    }

    private void funSendMsgClick() {
        // A blocked contact gets the unblock prompt. Otherwise the trimmed text is sent and the
        // input is cleared, and shouldUpdateTyping false keeps that clear from sending a typing
        // state.
        if (isUserBlocked()) {
            try {
                funUnblockUser();
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else {
            String text = emojiconEditText.getText().toString().trim();
            if (text.length() == 0)
                return;

            sendMessage(text.trim(), false);
            shouldUpdateTyping = false;

            emojiconEditText.setText("");

        }
    }

    private void funAttachClick() {
        // With post settings on, the attach icon sends the typed text through the post-level flow
        // to NewCircleMapActivity; otherwise it opens the attach sheet.
        if (isPostSetting) {
            sendMessage(emojiconEditText.getText().toString().trim(), true);
        } else {
            openAttachDialog();
        }
    }

    private void openSuccessCreateCircleDialog() {
        // Shown only when the ARGS_CREATE_CIRCLE extra is present; broadcasts get their own title.
        if(!isFromCreateCircle)
            return;
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawable(ChatUtils.setBackgoundBorder(0, 20, Color.WHITE, Color.WHITE));
        dialog.setContentView(R.layout.layout_circle_create_success);

        final ImageView imgClose = dialog.findViewById(R.id.imgClose);
        ImageView imgGifView = dialog.findViewById(R.id.imgGifView);
        TextView tvMsgTitle = dialog.findViewById(R.id.tvMsgTittleOfVoila);
        tvMsgTitle.setText("Circle Created Sucessfully");
           if(DBUtils.checkRealmObjectValid(conversation)) {
               if (conversation.getConversationType() == ConversationType.BROADCAST) {
                   tvMsgTitle.setText("Broadcast Created Sucessfully");
               }
           }
        Glide.with(ConversationActivity.this)
                .load(R.drawable.ic_circle_creation_success)
                .into(imgGifView);
        imgClose.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    private void joinCircle() {
        // Second step of joining, after joinInvitedCircle. On success the screen restarts itself
        // for the same JID, so views and permissions are built again for a member, and finish
        // removes this instance.
        int mSenderId = 0;
        if (senderID.matches("[0-9]+")) {
            mSenderId = Integer.parseInt(senderID);
        }
        if (DBUtils.checkRealmObjectValid(conversation)) {
            if (compositeDisposable == null) compositeDisposable = new CompositeDisposable();
            // parseInt throws if the server circle id or the stored "meProfileId" is not a plain
            // integer. Each call adds to the same compositeDisposable.
            compositeDisposable.add(RxFunction.circleInviteJoinApiRx(
                    Integer.parseInt(conversation.getServerCircleId()), mSenderId, Integer.parseInt(securePrefsManager.getString("meProfileId")))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<Map<Integer, Object>>() {
                        @Override
                        public void onNext(Map<Integer, Object> value) {
                            Utilities.dismissProgress();
                            ConversationActivity.this.runOnUiThread(() -> {
                                Toast.makeText(ConversationActivity.this, getResources().getString(R.string.msg_joined_circle), Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(ConversationActivity.this, ConversationActivity.class).putExtra("ARGS_JID", conversation.getJid()));
                                finish();
                            });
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
     * Adds the current user to the circle's member list and, once the server returns a room,
     * joins the circle.
     */
    private void joinInvitedCircle() {
        // Sends one member entry flagged only as a user. The progress shown here is dismissed by
        // joinCircle's callbacks or by onError.
        Utilities.showProgress(this);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("connected", SocialChainApp.getUserName());
        jsonObject.addProperty("origin", getResources().getString(R.string.txtInviteForJoin));
        jsonObject.addProperty("is_admin", false);
        jsonObject.addProperty("is_moderator", false);
        jsonObject.addProperty("is_owner", false);
        jsonObject.addProperty("is_user", true);
        JsonArray jsonArray = new JsonArray();
        jsonArray.add(jsonObject);
        if (realm != null && DBUtils.checkRealmObjectValid(conversation)) {
            if (compositeDisposable == null) compositeDisposable = new CompositeDisposable();
            compositeDisposable.add(RxFunction.updateCircleDetailsAndJoin(realm,
                    conversation.getServerCircleId(),
                    conversation.getName(),
                    Integer.parseInt(conversation.getCreatedBy()),
                    jsonArray)
                    .subscribeWith(new DisposableObserver<JSONObject>() {
                        @Override
                        public void onNext(@NonNull JSONObject jsonObject) {
                            if (jsonObject.has("room_id")) {
                                joinCircle();
                            } else {
                                String msgText;
                                if (jsonObject.has("status_code")) {
                                    msgText = jsonObject.optString("message");
                                } else {
                                    msgText = jsonObject.optString("data");
                                }
                                Utilities.customDialogErrorInfo(ConversationActivity.this,
                                        getResources().getString(R.string.alert_title_note), "" + msgText);
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable throwable) {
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

     * Opens a popup menu when the user clicks on the main menu icon
     */
    private void openMainOptionMenu() {
        // Circles inflate circle_menu and other types conversation_menu. The popup is shown first.
        // The three funPopup methods then set item visibility on the same MenuBuilder by
        // conversation type, block state, role permission and membership.
        MenuBuilder menuBuilder = new MenuBuilder(this);
        MenuInflater inflater = new MenuInflater(this);

        inflater.inflate(conversation.getConversationType() == ConversationType.GROUP ?
                R.menu.circle_menu : R.menu.conversation_menu, menuBuilder);

        MenuPopupHelper optionsMenu = new MenuPopupHelper(this, menuBuilder, imgMainMenu);
        optionsMenu.setForceShowIcon(true);
        optionsMenu.show();

        funPopupMenuOptions(menuBuilder);
        funPopupDeletMsgMenu(menuBuilder);
        funPopupMenuAvoinExitUser(menuBuilder);

        // Set Item Click Listener
        menuBuilder.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.itemInfo:
                        // Reuses the title click routing to the info screen.
                        llHeaderClick.performClick();
                        return true;

                    case R.id.itemHeadReport:
                        reportUserActionDialog();
                        return true;

                    case R.id.itemAddMember:
                        funAddMemberPopupMenuClick();
                        return true;

                    case R.id.itemAddContactBook:
                        funAddContactPopupMenuClick();
                        return true;

                    case R.id.itemMedia:
                        Intent intentMedia = new Intent(ConversationActivity.this, MediaActivity.class);
                        intentMedia.putExtra("ARGS_CIRCLE_JID", conversation.getJid());
                        startActivity(intentMedia);
                        return true;

                    case R.id.itemDeleteMessage:
                        // Delete-only selection: the copy icon stays hidden, and the adapter
                        // switches to selection mode.
                        onlyDeleteNoCopy = true;
                        visibleMultiSelectionView(true);
                        return true;
                    case R.id.itemHeadUnBlock:
                        funUnblockUser();
                        return true;

                    case R.id.itemHeadBlock:
                        blockUserActionDialog();
                        return true;

                    case R.id.itemCircleHeadReport:
                        reportCircleActionDialog();
                        return true;

                    case R.id.itemRemoveMember:
                        funClickPopupMenuRemoveMember();
                        return true;

                    case R.id.itemFilterMessage:
                        Intent filterMessageIntent = new Intent(ConversationActivity.this, FilterMembersActivity.class);
                        filterMessageIntent.putExtra("ARGS_JID", conversation.getJid());
                        startActivity(filterMessageIntent);
                        return true;

                    case R.id.itemInvitedMember:
                        Intent intentInvitedMember = new Intent(ConversationActivity.this, InvitedMembersActivity.class);
                        intentInvitedMember.putExtra("ARGS_CIRCLE_JID", conversation.getJid());
                        startActivity(intentInvitedMember);
                        return true;

                    case R.id.itemAddAdmin:
                        Intent intentAddAdmin = new Intent(ConversationActivity.this, AddMultipleAdminActivity.class);
                        intentAddAdmin.putExtra("ARGS_JID", conversation.getJid());
                        intentAddAdmin.putExtra("ARGS_FROM", RoleType.ROLE_ADMIN);
                        startActivityForResult(intentAddAdmin, RequestTypeCode.ADD_MULTIPLE_ADMIN);
                        return true;

                    case R.id.itemAddModerator:
                        Intent intentAddModerator = new Intent(ConversationActivity.this, AddMultipleAdminActivity.class);
                        intentAddModerator.putExtra("ARGS_JID", conversation.getJid());
                        intentAddModerator.putExtra("ARGS_FROM", RoleType.ROLE_MODERATOR);
                        startActivityForResult(intentAddModerator, RequestTypeCode.ADD_MULTIPLE_MODERATOR);
                        return true;

                    case R.id.itemCreateSubCircle:
                        Intent intentSubCircle = new Intent(ConversationActivity.this, NewCircleInOneActivity.class);
                        intentSubCircle.putExtra("ARGS_INTENT", "GROUP");
                        intentSubCircle.putExtra("ARGS_CIRCLE_JID", conversation.getServerCircleId());
                        startActivity(intentSubCircle);
                        return true;

                    case R.id.itemDeleteCircle:
                        // Deletes the circle locally and leaves the screen; the item is shown only
                        // after the user has left the circle.
                        ConversationApi.deleteCircle(receiverJid);
                        onBackPressed();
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

    private String funGetConversationID() {
        // Broadcasts are addressed by JID and circles by server circle id.
        if (conversation.getConversationType() == ConversationType.BROADCAST) {
            return conversation.getJid();
        } else {
            return conversation.getServerCircleId();
        }
    }

    private String funGetMemberIntent() {
        // Tells AddMemberActivity which kind of conversation it adds members to.
        if (conversation.getConversationType() == ConversationType.BROADCAST) {
            return "FROM_ADD_BROADCAST_MEMBER";
        } else {
            return "FROM_ADD_GROUP_MEMBER";
        }
    }

    // It opens the Add Member activity.
    private void funAddMemberPopupMenuClick() {
        // The selection held in Utilities is cleared before the picker opens; the chosen JIDs
        // return as ADD_MEMBER.
        Utilities.clearSelectedMemberArray();
        Intent intent = new Intent(this, AddMemberActivity.class);
        intent.putExtra("ARGS_JID", funGetConversationID());
        intent.putExtra("ARGS_INTENT", funGetMemberIntent());
        startActivityForResult(intent, RequestTypeCode.ADD_MEMBER);

    }

    // It opens the BroadcastMemberActivity for broadcast conversation and
    // CircleMemberListActivity for circle conversation
    private void funClickPopupMenuRemoveMember() {
        // Circles open the member list for a result, so UPDATE_CIRCLE_MEMBERS can refresh circle
        // details.
        if (conversation.getConversationType() == ConversationType.BROADCAST) {
            Intent intent = new Intent(this, BroadcastMemberActivity.class);
            intent.putExtra("ARGS_JID", conversation.getJid());
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, CircleMemberListActivity.class);
            intent.putExtra("ARGS_JID", conversation.getJid());
            intent.putExtra("ARGS_MEMBER_COUNT", conversation.getGroupMemberCount() + "");
            startActivityForResult(intent, RequestTypeCode.UPDATE_CIRCLE_MEMBERS);
        }


    }

    // Adds the contact to the address book, asking for the contacts permission first when needed.
    private void funAddContactPopupMenuClick() {

        // When READ_CONTACTS is missing, the request uses a code the result handler ignores, so
        // the user picks the item again after granting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                addContactIntoBook();
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, RequestTypeCode.JUST_FOR_ALLOW_NO_ACTION);
            }
        } else {
            addContactIntoBook();
        }

    }

    // For a circle the user is no longer in, hides the member options and shows "delete circle";
    // otherwise hides "delete circle".
    private void funPopupMenuAvoinExitUser(Menu menuAddMember) {
        // Applies only to circles the user has left; every other conversation hides the
        // delete-circle item.
        if (conversation.getConversationType() == ConversationType.GROUP && !conversation.getExistInCircle()) {
            menuAddMember.findItem(R.id.itemAddMember).setVisible(false);
            menuAddMember.findItem(R.id.itemRemoveMember).setVisible(false);
            menuAddMember.findItem(R.id.itemFilterMessage).setVisible(false);
            menuAddMember.findItem(R.id.itemInfo).setVisible(false);
            menuAddMember.findItem(R.id.itemCircleHeadReport).setVisible(false);
            menuAddMember.findItem(R.id.itemMedia).setVisible(false);
            menuAddMember.findItem(R.id.itemDeleteMessage).setVisible(false);
            menuAddMember.findItem(R.id.itemDeleteCircle).setVisible(true);
        } else {
            menuAddMember.findItem(R.id.itemDeleteCircle).setVisible(false);
        }
    }

    // Shows the delete messages option only when there are messages and the user is a member
    // of the circle
    private void funPopupDeletMsgMenu(Menu menuAddMember) {
        // With an empty list there is nothing to delete, so the item is hidden whatever the
        // membership.
        if (conversationAdapter != null && conversationAdapter.getItemCount() > 0) {
            menuAddMember.findItem(R.id.itemDeleteMessage).setVisible(isUserIsExistInCircle);
        } else {
            menuAddMember.findItem(R.id.itemDeleteMessage).setVisible(false);
        }
    }

        private void funPopupMenuOptions(Menu menuAddMember) {
        // DMs hide the member items and show block or unblock by the current block state.
        // Broadcasts show both member items. Circles show each management item only to members
        // whose role value is at most the matching permission value; for example, addDeleteMember
        // 2 with role 3 hides add and remove member.
        if (conversation.getConversationType() == ConversationType.NORMAL) {
            menuAddMember.findItem(R.id.itemAddMember).setVisible(false);
            menuAddMember.findItem(R.id.itemRemoveMember).setVisible(false);
            if (isUserBlocked()) {
                menuAddMember.findItem(R.id.itemHeadBlock).setVisible(false);
                menuAddMember.findItem(R.id.itemHeadUnBlock).setVisible(true);

            } else {
                menuAddMember.findItem(R.id.itemHeadBlock).setVisible(true);
                menuAddMember.findItem(R.id.itemHeadUnBlock).setVisible(false);
            }

        } else if (conversation.getConversationType() == ConversationType.BROADCAST) {
            menuAddMember.findItem(R.id.itemAddMember).setVisible(true);
            menuAddMember.findItem(R.id.itemRemoveMember).setVisible(true);

        } else {
            menuAddMember.findItem(R.id.itemMore).setVisible(isUserIsExistInCircle);

            if (DBUtils.checkRealmObjectValid(rolePermission) && rolePermission.getAddDeleteMember() >= conversation.getRole()) {
                menuAddMember.findItem(R.id.itemAddMember).setVisible(isUserIsExistInCircle);
                menuAddMember.findItem(R.id.itemRemoveMember).setVisible(isUserIsExistInCircle);
            } else {
                menuAddMember.findItem(R.id.itemAddMember).setVisible(false);
                menuAddMember.findItem(R.id.itemRemoveMember).setVisible(false);

            }

            if (DBUtils.checkRealmObjectValid(rolePermission) && rolePermission.getAddDeleteAdmins() >= conversation.getRole()) {
                menuAddMember.findItem(R.id.itemAddAdmin).setVisible(isUserIsExistInCircle);

            } else {
                menuAddMember.findItem(R.id.itemAddAdmin).setVisible(false);

            }

            if (DBUtils.checkRealmObjectValid(rolePermission) && rolePermission.getAddDeleteModerators() >= conversation.getRole()) {
                menuAddMember.findItem(R.id.itemAddModerator).setVisible(isUserIsExistInCircle);

            } else {
                menuAddMember.findItem(R.id.itemAddModerator).setVisible(false);
            }

            if (DBUtils.checkRealmObjectValid(rolePermission) && rolePermission.getCreateSubCircle() >= conversation.getRole()) {
                menuAddMember.findItem(R.id.itemCreateSubCircle).setVisible(isUserIsExistInCircle);

            } else {
                menuAddMember.findItem(R.id.itemCreateSubCircle).setVisible(false);
            }

            menuAddMember.findItem(R.id.itemFilterMessage).setVisible(isUserIsExistInCircle);
            menuAddMember.findItem(R.id.itemInvitedMember).setVisible(isUserIsExistInCircle);
        }
    }

    private void toggleMessageOptions() {
        // Deselecting the last message leaves multi-selection; otherwise the count bar stays
        // shown.
        if (llSelectedCountDelete.getVisibility() == View.VISIBLE && selectedMessageIdList.isEmpty()) {
            clearSelection();
        } else {
            visibleMultiSelectionView(false);
        }
    }

    private void visibleMultiSelectionView(boolean isNotifiRefresh) {
        // The adapter is refreshed only when asked. The tap path has already rebound the tapped
        // item.
        multiSelection = true;
        llSelectedCountDelete.setVisibility(View.VISIBLE);
        if (conversationAdapter != null && isNotifiRefresh) {
            conversationAdapter.updateMultiSelection(multiSelection);
        }
    }

    private void DeleteMessageForAll() {
        // Type 1 means delete for everyone in funDeleteMessage.
        deleteAlertDialog(1);
    }

    private void DeleteMessageForMe() {
        // Type 0 means delete for me, local only.
        deleteAlertDialog(0);
    }

    private void UpdateLastMessageId() {
        // Posted to the UI thread so the main-thread Realm instance is used.
        runOnUiThread(() -> ConversationApi.updateLastMessage(realm, receiverJid));
    }

    private void getCircleInfoDetails() {
        // Builds the Retrofit call with the stored token and user id, keeps it for cancellation,
        // and hands it to RxFunction.getGroupDetailsRX. The callbacks here only log.
        callExecute = new ApiClient().getApi().getGroupDetails(PreferenceManager.getString("token"), PreferenceManager.getString("userId"), conversation.getServerCircleId());
        if (compositeDisposable == null) compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(RxFunction.getGroupDetailsRX(callExecute, conversation.getServerCircleId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean isAdd) {
                ChatUtils.printLog("FileCreateDeleteLog", "");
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

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Sends typing state unless the change came from clearing the input in code. With text
        // present, circle users with a role value of at most ROLE_ADMIN whose circle has
        // sub-circles, and who are not editing, get the post-settings icon; everyone else loses
        // the attach icon. The send button replaces the recorder. Empty text restores attach and
        // recorder and, for admin roles, clears the post level.
        if (shouldUpdateTyping) {
            typingStatusAfterTextChange();
        } else {
            shouldUpdateTyping = true;
        }
        if (!emojiconEditText.getText().toString().trim().isEmpty()) {
            if (DBUtils.checkRealmObjectValid(conversation) && conversationType == ConversationType.GROUP && conversation.getRole() <= RoleType.ROLE_ADMIN && conversation.getSubCircleCount() != 0 && editMessage == null) {
                isPostSetting = true;
                ivAttach.setImageResource(R.drawable.ic_post_settings);
            } else {
                ivAttach.setVisibility(View.GONE);
            }
            rlRecordView.setVisibility(View.GONE);
            ivSend.setVisibility(View.VISIBLE);
        } else {
            if (DBUtils.checkRealmObjectValid(conversation) && conversation.getRole() <= RoleType.ROLE_ADMIN) {
                isPostSetting = false;
                selectedLevel = "";
                ivAttach.setImageResource(R.drawable.ic_new_attach);
            }
            ivAttach.setVisibility(View.VISIBLE);
            rlRecordView.setVisibility(View.VISIBLE);
            ivSend.setVisibility(View.INVISIBLE);
        }
    }

    private void typingStatusAfterTextChange() {
        // Example: keystrokes at 0, 300 and 600 ms send "typing" once at 0 and "stopped" at 1400
        // ms, because each keystroke pushes the stop back to 800 ms after it.
        if (!currentTypingState) {
            sendTypingChatState(true);
            currentTypingState = true;
        }
        handlerTyping.removeCallbacks(stoppedTypingNotifier);
        handlerTyping.postDelayed(stoppedTypingNotifier, 800);
    }

    private void sendTypingChatState(boolean isTyping) {
        // Sends the chat state over XMPP for this conversation's type and JID.
        XmppUtils.sendIsTypingState(isTyping, isTyping ? TypingComposing.isTyping : TypingComposing.stoppedTyping, conversationType, receiverJid);
    }

    private void deleteAlertDialog(int type) {
        // Confirmation step for both kinds of delete. type is passed through to funDeleteMessage
        // together with the media box state, and "No" clears the selection.
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_alert_checkbox);
        CheckBox box = dialog.findViewById(R.id.checkboxAlert);
        TextView tvYes = dialog.findViewById(R.id.tvYes);
        TextView tvNo = dialog.findViewById(R.id.tvNo);

        // the "delete media too" option only makes sense when media messages are selected
        if (!selectedMessageTextIdList.isEmpty() && selectedMessageTextIdList.contains("MEDIA")) {
            box.setVisibility(View.VISIBLE);
        } else {
            box.setVisibility(View.GONE);
        }

        tvYes.setOnClickListener(v -> {
            dialog.dismiss();
            funDeleteMessage(type, box.isChecked());
        });
        tvNo.setOnClickListener(v -> {
            clearSelection();
            dialog.dismiss();
        });

        dialog.show();
    }

    private void getLinkAndInvite(String inviteName, String finalJidContact) {
        // The referral link is fetched once and cached in Utilities; later invites reuse it
        // without a request.
        if (Utilities.getReferalLink().isEmpty()) {
            Utilities.showProgress(this);
            if (compositeDisposable == null) compositeDisposable = new CompositeDisposable();
            compositeDisposable.add(ServerApi.getInviteLinkinBg().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<GetInviteFriendsLinkResponse>() {
                @Override
                public void onNext(GetInviteFriendsLinkResponse getInviteFriendsLinkResponse) {
                    Utilities.dismissProgress();
                    Utilities.setReferalLink(getInviteFriendsLinkResponse.getReferralLink());
                    sendInviteMessage(inviteName, finalJidContact);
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
        } else {
            sendInviteMessage(inviteName, finalJidContact);
        }
    }

    public void sendInviteMessage(String inviteName, String finalJidContact) {
        // Opens an SMS app addressed to the contact's number with the invite text. Nothing happens
        // when no app handles "sms".
        runOnUiThread(() -> {
            String txt = "Hi " + inviteName + ",";
            txt = txt + "\n Join my network on a new social media app called aapoon \u2013 where all users are Real, and you earn part of the revenues.\n";
            txt = txt + Utilities.getReferalLink();
            txt = txt + "\n\n Regards,\n " + PreferenceManager.getString("username");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", finalJidContact, null));
            intent.putExtra("sms_body", txt);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        });

    }

    private void gotoConversation(String jid, String name, String picture) {
        // Creates the conversation locally through RxFunction, then restarts this screen on it.
        if (compositeDisposable == null) compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(RxFunction.addConversation(realm, jid, name, picture, 2).subscribeWith(new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                runOnUiThread(() -> {
                    Intent intent = new Intent(ConversationActivity.this, ConversationActivity.class);
                    intent.putExtra("ARGS_JID", jid);
                    startActivity(intent);
                    finish();
                });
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

    @Override
    public void onContactButtonClick(RealmMessage realmMessage, String type, String finalJidContact, String inviteName, String finalavatar) {
        // type is the bubble button's label. "Message" opens the contact's existing conversation
        // or creates it first. The invite label sends an SMS invite, and "View All" lists every
        // contact in the bubble.
        switch (type) {
            case "Message":
                runOnUiThread(() -> {
                    if (realm != null) {
                        RealmConversation realmConversation = ConversationApi.getConversation(realm, finalJidContact);
                        if (DBUtils.checkRealmObjectValid(realmConversation)) {
                            Intent intent = new Intent(ConversationActivity.this, ConversationActivity.class);
                            intent.putExtra("ARGS_JID", realmConversation.getJid());
                            startActivity(intent);
                            finish();
                        } else {
                            gotoConversation(finalJidContact, inviteName, finalavatar);
                        }
                    }
                });

                break;
            case "+ Invite To Aapoon":
                getLinkAndInvite(inviteName, finalJidContact);
                break;
            case "View All":
                runOnUiThread(() -> {
                    if (DBUtils.checkRealmObjectValid(realmMessage)) {
                        Intent viewAllActivity = new Intent(ConversationActivity.this, ViewAllContactsActivity.class);
                        viewAllActivity.putExtra("ARGS_MESSAGE", realmMessage.getMessage());
                        startActivity(viewAllActivity);
                    }
                });
                break;
        }

    }

    private void addContactIntoBookFromContactBubble(String memberjid, String finalavatar, String name, String isInAapoon) {
        // Saves the bubble values for the result handler, then opens the system contact insert
        // screen. The number gets a "+" when it has none, so "441234" becomes "+441234".
        // "finishActivityOnSaveCompleted" returns to this screen after saving.
        jidFromBubble = memberjid;
        avtarFromBubble = finalavatar;
        nameFromBubble = name;
        isInAapoonFromBubble = isInAapoon;
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        // Build.VERSION.SDK holds the API level as a string, so it is parsed before the
        // comparison.
        if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            intent.putExtra("finishActivityOnSaveCompleted", true);
        }
        if (!memberjid.contains("+")) memberjid = "+" + memberjid;
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, memberjid);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        startActivityForResult(intent, RequestTypeCode.ADD_CONTACT_INTO_BOOK_FROM_BUBBLE);
    }

    private void addContactIntoBook() {
        // Adds this DM's JID as the phone number, with the conversation name.
        if (DBUtils.checkRealmObjectValid(conversation)) {
            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                intent.putExtra("finishActivityOnSaveCompleted", true);
            }
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, receiverJid);
            intent.putExtra(ContactsContract.Intents.Insert.NAME, conversation.getName());
            startActivityForResult(intent, RequestTypeCode.ADD_CONTACT_INTO_BOOK);
        }
    }

    @Override
    public void onResume() {
        // Tells the app which conversation is open (cleared in onDestroy), queues a job marking it
        // read, and clears its notification. While isHighLight is still false from an unread
        // start, all notifications are cancelled.
        try {
            SocialChainApp.getInstance().setReceiverId(receiverJid);
            SocialChainApp.getMiscJobManager().addJobInBackground(new UpdateContactListReadJob(receiverJid, conversationType));
            if (DBUtils.checkRealmObjectValid(conversation)) {
                NotificationUtils.clearNotify(conversation.getUid());
                NotificationManager notificationManager = (NotificationManager) SocialChainApp.getInstance().getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    if (!isHighLight) {
                        notificationManager.cancelAll();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Utilities keeps this screen's fragment manager for dialogs shown through getSupportFm,
        // so it is refreshed each time the screen starts.
        Utilities.setSupportFm(getSupportFragmentManager());
    }

    @Override
    protected void onPause() {
        try {
            // Hides the keyboard and stops any playing audio message when the screen is left.
            ChatUtils.hideSoftKeyboard(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (conversationAdapter != null) {
            conversationAdapter.stopAudioPlayer();
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // A selection left over from before another screen opened is dropped.
        if (multiSelection) {
            clearSelection();
        }
        super.onRestart();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first leaves multi-selection. Otherwise it returns normally when HomeActivity is in
        // the activity list, or opens the home screen and finishes.
        if (multiSelection) {
            clearSelection();
        } else if (Utilities.checkExistActivity("HomeActivity")) {
            super.onBackPressed();
        } else {
            ApplicationNavigation.getInstance().startHomeScreen(this);
            finish();
        }
    }

    public void callBroadCast(File file) {
        // Asks the media scanner to rescan the path, so galleries drop a deleted file.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        sendBroadcast(intent);
    }

    private void setRxTextViewSearching() {
        // Passes an 800 ms value and the preview loader to ChatUtils.setRxTextViewSearching.
        Runnable doInput = () -> loadURLPreview(emojiconEditText.getText().toString().trim());
        ChatUtils.setRxTextViewSearching(emojiconEditText, 800L, doInput);
    }

    private void loadURLPreview(String emojiconEditTextText) {
        runOnUiThread(() -> {
            findLinkUrl = "";
            findLinkUrl = ChatUtils.extractLinkFromText(emojiconEditTextText);
            if (!(findLinkUrl == null || findLinkUrl.isEmpty())) {

                if (!findLinkUrl.toLowerCase().startsWith("http://") && !findLinkUrl.toLowerCase().startsWith("https://")) {
                    findLinkUrl = "https://" + findLinkUrl;
                }
                if (compositeDisposable == null) compositeDisposable = new CompositeDisposable();
                compositeDisposable.add(RxFunction.getMetaData(findLinkUrl).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<MetaData>() {
                    @Override
                    public void onNext(MetaData metaData) {
                        onPostExecuteWeb(metaData);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ChatUtils.printLog("FileCreateDeleteLog", "");
                    }

                    @Override
                    public void onComplete() {
                        llWebPreview.setVisibility(View.GONE);
                    }
                }));
            } else {
                llWebPreview.setVisibility(View.GONE);
            }
        });
    }

    private int funGetTitle(String title) {
        // Hides a view for empty text, while funGetTitleVisi hides one only for null.
        return title.isEmpty() ? View.GONE : View.VISIBLE;
    }

    private void funWebImage(String metadata) {
        // A null or empty image URL hides the image, and so does an exception when the Glide
        // request is made.
        if (metadata == null || metadata.isEmpty()) {
            imgWebImage.setVisibility(View.GONE);
        } else {
            try {
                imgWebImage.setVisibility(View.VISIBLE);
                Glide.with(this).load(metadata).centerCrop().into(imgWebImage);
            } catch (Exception e) {
                imgWebImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Results are dropped once the container is disposed. Every request method adds to the same
     * compositeDisposable, so this checks that one.
     */
    private void onPostExecuteWeb(MetaData success) {
        // The panel is shown only while the input still has text, so a preview that arrives after
        // the message was sent stays hidden.
        if (!compositeDisposable.isDisposed()) {
            if (success != null) {
                tvWebtitle.setVisibility(funGetTitleVisi(success.getTitle()));
                tvWebsubText.setVisibility(funGetTitleVisi(success.getImageurl()));

                // "" + null gives the text "null", so the visibility calls that follow read the
                // original values.
                String title = "" + success.getTitle();
                String subtext = "" + success.getImageurl();
                String description = "" + success.getDescription();
                tvWebtitle.setText(title);
                tvWebsubText.setText(subtext);
                tvWebdescription.setText(description);
                imgWebImage.setVisibility(View.GONE);

                tvWebtitle.setVisibility(funGetTitle(success.getTitle()));
                tvWebsubText.setVisibility(funGetTitle(success.getImageurl()));
                tvWebdescription.setVisibility(funGetTitle(success.getDescription()));

                funWebImage(success.getImageurl());

                if (!emojiconEditText.getText().toString().trim().isEmpty()) {
                    llWebPreview.setVisibility(View.VISIBLE);
                }

            } else {
                llWebPreview.setVisibility(View.GONE);
            }
        }

    }

    private void funConversationUpdate() {
        // Runs on each conversation change and once from setObserver. It refreshes the typing
        // line, header, pin bar, the adapter's conversation, the map icon and posting rights.
        try {
            if (DBUtils.checkRealmObjectValid(conversation)) {
                funDisplayTypingMessage();
                setConvProfile();
                funSetPinLayout();
                conversationAdapter.setConversation(conversation);
                funCircleMapVisi();
                funCheckSendMsgAndMsgObs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void funDisplayTypingMessage() {
        // Shows only the last part separated by ", ": "A is typing, B is typing" shows "B is
        // typing". An empty string hides the line.
        String typingMessage = conversation.getTypingMessage();
        tvLastSeen.setVisibility(typingMessage.isEmpty() ? View.GONE : View.VISIBLE);
        List<String> displayChat = new ArrayList<>(Arrays.asList(typingMessage.split(", ")));
        tvLastSeen.setText(displayChat.get(displayChat.size() - 1));
    }

    private void funCheckSendMsgAndMsgObs() {
        // For circles, membership is read again and posting is rechecked. When the Utilities flag
        // says the member filter changed, the list is queried again once.
        if (conversation.getConversationType() == ConversationType.GROUP) {
            isUserIsExistInCircle = conversation.getExistInCircle();
            checkIsSendMessage();
            if (isUserIsExistInCircle && Utilities.getIsFilterUpdate()) {
                Utilities.setIsFilterUpdate(false);
                setObserversMessage();
            }
        }
    }

    private void funSetPinLayout() {
        // A pin equal to the old pin id is kept hidden.
        if (!conversation.getPinMessageId().isEmpty()) {
            if (conversation.getOldPinmessageId().equals(conversation.getPinMessageId())) {
                rlPinLayout.setVisibility(View.GONE);
            } else {
                setPinMessageLayout(conversation.getPinMessageId());
            }
        } else {
            rlPinLayout.setVisibility(View.GONE);
        }
    }

    private void funCircleMapVisi() {
        // The map icon needs a circle with sub-circles, a role value of at most ROLE_SUPER_ADMIN,
        // and a parent check that left isShowCircleMap true.
        if (conversation.getConversationType() == ConversationType.GROUP && conversation.getRole() <= RoleType.ROLE_SUPER_ADMIN && conversation.getSubCircleCount() > 0 && isShowCircleMap) {
            imgCircleMap.setVisibility(View.VISIBLE);
        } else {
            imgCircleMap.setVisibility(View.GONE);
        }
    }

    private void funAcceptDeleteClick(int type, RealmMessage message) {
        // Moderator decision on a moderated message. Type 0 sends
        // MSG_ACTION_ACCEPT_MODERATED_MESSAGE and any other value
        // MSG_ACTION_DELETE_MODERATED_MESSAGE, both with the target stanza id as body and the
        // server circle id as room name.
        try {
            if (DBUtils.checkRealmObjectValid(conversation) && DBUtils.checkRealmObjectValid(message)) {
                ChatData deleteChatData;
                if (type == 0) {
                    deleteChatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(), message.getStanzaId(), MessageDirection.OUT, SocialChainApp.getMyOriginalJid(), SocialChainApp.getMyOriginalJid(), conversation.getJid(), BubbleType.MSG_ACTION_ACCEPT_MODERATED_MESSAGE, ConversationType.GROUP);
                } else {
                    deleteChatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(), message.getStanzaId(), MessageDirection.OUT, SocialChainApp.getMyOriginalJid(), SocialChainApp.getMyOriginalJid(), conversation.getJid(), BubbleType.MSG_ACTION_DELETE_MODERATED_MESSAGE, ConversationType.GROUP);
                }
                deleteChatData.setRoomName(conversation.getServerCircleId());
                SocialChainApp.getMainJobManager().addJobInBackground(new ChatMessageJob(deleteChatData));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void funMultiSelectionMsg(int posMsg, RealmMessage realmMessage) {
        // Info bubbles cannot be selected. Otherwise the message is toggled, the copy icon and
        // counter are updated, only that item is rebound, and multi-selection ends when nothing
        // remains.
        try {
            if (DBUtils.checkRealmObjectValid(realmMessage)) {
                if (realmMessage.getBubbleType() != BubbleType.MSG_INFO) {
                    funSelectedMessageAddRemove(realmMessage);
                    funAvoidCopyIcon();
                    String noOfCount = "" + selectedMessageIdList.size();
                    tvDeleteCount.setText(noOfCount);
                    conversationAdapter.notifyItemChanged(posMsg);
                    toggleMessageOptions();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void funAvoidCopyIcon() {
        // Copy is offered only while every selected message is text; in delete-only mode the icon
        // is left alone.
        if (!onlyDeleteNoCopy) {
            if (selectedMessageTextIdList.contains("OTHER") || selectedMessageTextIdList.contains("MEDIA")) {
                imgCopyMsg.setVisibility(View.GONE);
            } else {
                imgCopyMsg.setVisibility(View.VISIBLE);
            }
        }
    }

    private void funSelectedMessageAddRemove(RealmMessage realmMessage) {
        // Keeps the tag list aligned with the id list by removing the tag at the id's index before
        // the id itself. Example: ids [a, b, c] with tags [TEXT, MEDIA, OTHER]; deselecting b
        // removes MEDIA at index 1. Images and videos without a local file count as "OTHER".
        if (selectedMessageIdList.contains(realmMessage.getStanzaId())) {
            int index = selectedMessageIdList.indexOf(realmMessage.getStanzaId());
            if (index < selectedMessageTextIdList.size()) {
                selectedMessageTextIdList.remove(index);
            }
            selectedMessageIdList.remove(realmMessage.getStanzaId());
            selectedMessageList.remove(realmMessage);
        } else {
            selectedMessageIdList.add(realmMessage.getStanzaId());
            selectedMessageList.add(realmMessage);
            if (realmMessage.getBubbleType() == BubbleType.MSG_TEXT || realmMessage.getBubbleType() == BubbleType.MSG_REPLY) {
                selectedMessageTextIdList.add("TEXT");
            } else if ((realmMessage.getBubbleType() == BubbleType.MSG_IMAGE || realmMessage.getBubbleType() == BubbleType.MSG_VIDEO) && !realmMessage.getLocalFilePath().isEmpty()) {
                selectedMessageTextIdList.add("MEDIA");
            } else {
                selectedMessageTextIdList.add("OTHER");
            }
        }
    }

    private void funDeleteMessage(int deleteType, boolean isDeleteMedia) {
        // For me, the ids are joined with commas ("a,b,c"), deleted locally in one call, and the
        // last message is updated. For everyone, one MSG_DELETED message per selected message is
        // queued, its body being that stanza id. Both can delete local media and both end by
        // clearing the selection.
        try {
            if (deleteType == 0) {
                String tempMsgId = "";
                for (int i = 0; i < selectedMessageList.size(); i++) {
                    RealmMessage realmMessage = selectedMessageList.get(i);
                    if (i == 0) {
                        tempMsgId += realmMessage.getStanzaId();
                    } else {
                        tempMsgId += "," + realmMessage.getStanzaId();
                    }
                    funDeleteFilesFromStorage(isDeleteMedia, realmMessage.getBubbleType(), realmMessage.getLocalFilePath());
                }
                funDeleteMultiMsgAndUpdateLastMsg(tempMsgId);
            } else {
                for (int i = 0; i < selectedMessageList.size(); i++) {
                    RealmMessage realmMessage = selectedMessageList.get(i);
                    String currentStanzaId = realmMessage.getStanzaId();
                    funDeleteFilesFromStorage(isDeleteMedia, realmMessage.getBubbleType(), realmMessage.getLocalFilePath());

                    ChatData chatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(), currentStanzaId, MessageDirection.OUT,
                            SocialChainApp.getMyOriginalJid(),
                            SocialChainApp.getMyOriginalJid(),
                            receiverJid, BubbleType.MSG_DELETED, conversation.getConversationType());

                    SocialChainApp.getMainJobManager().addJobInBackground(new ChatMessageJob(chatData));
                }
            }
            clearSelection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean funCheckIfMediaAlso(boolean isCheckMedia, int bubbleType, String localFilePath) {
        // Files are deleted only when the box was ticked and the message is an image or video with
        // a local path.
        return (isCheckMedia && (bubbleType == BubbleType.MSG_IMAGE || bubbleType == BubbleType.MSG_VIDEO) && !localFilePath.isEmpty());
    }

    private void funDeleteFilesFromStorage(boolean isCheckMedia, int bubbleType, String localFilePath) {
        // On Android 8.0 and later Files.deleteIfExists is used, which throws on failure instead
        // of returning false. Older versions use File.delete and rescan only when it worked.
        if (funCheckIfMediaAlso(isCheckMedia, bubbleType, localFilePath)) {
            try {
                File f = new File(localFilePath);
                if (f.exists()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Files.deleteIfExists(f.toPath());
                        callBroadCast(f);
                    } else {
                        boolean isDeleted = f.delete();
                        if (isDeleted) {
                            callBroadCast(f);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void funDeleteMultiMsgAndUpdateLastMsg(String tempMsgId) {
        // Deletes all the comma-joined ids in one local call, then updates the conversation's last
        // message.
        if (realm != null) {
            MessageApi.deleteMessageLocally(realm, tempMsgId);
            UpdateLastMessageId();
        }
    }

    private void copyMultipleMessage() {
        // Joins the messages one per line by turning List.toString's "[a, b]" into a and b on
        // separate lines. Any "[", "]" or ", " inside a message is changed too: ["hi", "ok, go"]
        // copies as hi, ok and go on three lines. The selection is cleared afterwards.
        try {
            List<String> listCopiedMsg = new ArrayList<>();
            for (RealmMessage realmMessage : selectedMessageList) {
                if (DBUtils.checkRealmObjectValid(realmMessage)) {
                    listCopiedMsg.add(realmMessage.getMessage());
                }
            }
            if (!listCopiedMsg.isEmpty()) {
                String strMsg = listCopiedMsg.toString();
                strMsg = strMsg.replace("[", "");
                strMsg = strMsg.replace("]", "");
                strMsg = strMsg.replace(", ", "\n");
                ClipboardManager clipboard = (ClipboardManager) SocialChainApp.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip;
                clip = ClipData.newPlainText("label", strMsg);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(this, listCopiedMsg.size() > 1 ? getResources().getString(R.string.msgsCopied) :
                        getResources().getString(R.string.msgCopied), Toast.LENGTH_SHORT).show();
            }
            clearSelection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void funCallGetMsgApi() {
        // Requests history only when the list shows its top, the conversation is a DM or circle,
        // and the old-message flag is not yet set. The request starts from the oldest shown
        // message's time, or from now when the list is empty. It is also called on every scroll,
        // and synchronized keeps calls from overlapping.
        try {
            if (getMeesageIsLoadingFinish()) {
                String oriRoomId = funGetOriRoomId();
                long timeMessageId = funGetFirstMsgTime();
                if (conversation.getConversationType() == ConversationType.NORMAL) {
                    SocialChainApp.getMiscJobManager().addJobInBackground(new GetMessageApiJob(conversation.getJid(), conversation.getConversationType(), oriRoomId, timeMessageId));
                } else {
                    funCallMessageApiIfExist(oriRoomId, timeMessageId);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void funCallMessageApiIfExist(String roomID, long time) {
        // Circle history is fetched only for members or view-only previews.
        if (Boolean.TRUE.equals(conversation.getExistInCircle())) {
            SocialChainApp.getMiscJobManager().addJobInBackground(new GetMessageApiJob
                    (conversation.getJid(), conversation.getConversationType(), roomID, time));
        } else if (isOnlyView) {
            SocialChainApp.getMiscJobManager().addJobInBackground(new GetMessageApiJob
                    (conversation.getJid(), conversation.getConversationType(), roomID, time));
        }
    }

    private boolean getMeesageIsLoadingFinish() {
        // All four conditions must hold: list at its top, valid conversation, DM or circle type,
        // and older history not yet finished.
        return (isLastVisible() && DBUtils.checkRealmObjectValid(conversation) && (conversation.getConversationType() == ConversationType.GROUP ||
                conversation.getConversationType() == ConversationType.NORMAL) && !conversation.isOldMessageLoadingFinished());
    }

    private long funGetFirstMsgTime() {
        return (conversationAdapter.getItemCount() == 0) ? ChatUtils.getCurrentTime() : conversationAdapter.getItem(0).getMessageTime();
    }

    private String funGetOriRoomId() {
        // Example: circle JID "abc" becomes "abc@conference." plus the chat service name, and a DM
        // "abc" becomes "abc@" plus the name.
        String domainName = "@";
        if (conversation.getConversationType() == ConversationType.GROUP)
            domainName = "@conference.";

        return conversation.getJid() + domainName + Constant.CHAT_SERVER_SERVICE_NAME;
    }

    private void checkForPermissionForRecordAudio(boolean isStop) {
        // Asks for missing permissions with REQUEST_RECORD_AUDIO, and a later grant does not start
        // recording. With all permissions granted, isStop true stops and discards, while false
        // hides the input row and starts recording.
        String[] permissions = {
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        List<String> notGivenPermission = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                notGivenPermission.add(permission);
            }
        }
        if (!notGivenPermission.isEmpty()) {
            ActivityCompat.requestPermissions(this, notGivenPermission.toArray(new String[notGivenPermission.size()]), RequestTypeCode.REQUEST_RECORD_AUDIO);
        } else {
            if (isStop) {
                llInputHideForAudio.setVisibility(View.VISIBLE);
                audioRecorder.stopRecording(true);
            } else {
                llInputHideForAudio.setVisibility(View.INVISIBLE);
                audioRecorder.startRecording();
            }
        }
    }

    private int funGetTitleVisi(String title) {
        // Hides a view only for null text.
        return (title != null) ? View.VISIBLE : View.GONE;
    }

    private class ImageCapturePathTask extends AsyncTaskThread<Void, List<String>> {
        /**
         * Resolves a captured file's path in doInBackground. Type 1, video, gives [path, "true"],
         * or [path, "false"] when the file is missing or over 100,000,000 bytes. Type 0, image,
         * gives [path] and clears actualFileUri. An exception gives an empty list, and nothing
         * happens after.
         */
        private final Uri uri;
        private final int type;


        private ImageCapturePathTask(Uri uri, int type) {
            this.uri = uri;
            this.type = type;
        }

        @Override
        public void onPreExecute() {
            Utilities.showProgress(ConversationActivity.this);
        }

        @Override
        public List<String> doInBackground(Void... params) {
            try {
                List<String> listOfData = new ArrayList<>();
                if (type == 1) {
                    String realPath = FileUtils.getRealPathFromURI(ConversationActivity.this, uri);
                    // "" + realPath turns a null path into the text "null".
                    listOfData.add("" + realPath);

                    // files above the attachment size limit are rejected
                    if (realPath != null && !realPath.isEmpty() && new File(realPath).exists()) {
                        if (new File(realPath).length() > 100000000L) {
                            listOfData.add("false");
                        } else {
                            listOfData.add("true");
                        }
                    } else {
                        listOfData.add("false");
                    }
                } else {
                    String realPath = "" + new File(FileUtils.getRealPathFromURI(ConversationActivity.this, uri)).getAbsolutePath();
                    listOfData.add(realPath);
                    actualFileUri = null;
                }
                return listOfData;
            } catch (Exception e) {
                e.printStackTrace();
                return new ArrayList<>();
            }
        }

        @Override
        public void onPostExecute(List<String> listOfData) {
            // Dismisses the progress shown in onPreExecute, then opens the matching caption
            // screen, whose result sends the media.
            Utilities.dismissProgress();
            if (listOfData.isEmpty()) return;
            String realPath = listOfData.get(0);
            if (type == 1) {
                if (listOfData.get(1).equalsIgnoreCase("false")) {
                    Toast.makeText(ConversationActivity.this, getString(R.string.msg_maxAttachmentSize), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(ConversationActivity.this, VideoCaptionActivity.class);
                    intent.setAction("ACTION_CAPTION");
                    intent.putExtra("ARGS_JID", receiverJid);
                    intent.putExtra("ARGS_MEDIA_FILE", realPath);
                    startActivityForResult(intent, RequestTypeCode.VIDEO_CAPTION);
                }
            } else {
                if (realPath == null || realPath.isEmpty() || !new File(realPath).exists()) return;
                Intent intent = new Intent(ConversationActivity.this, ImageCaptionActivity.class);
                intent.setAction("ACTION_CAPTION");
                intent.putExtra("ARGS_JID", receiverJid);
                intent.putExtra("ARGS_MEDIA_FILE", realPath);
                startActivityForResult(intent, RequestTypeCode.IMAGE_CAPTION);
            }
        }
    }

    private class GetOriginalPathTask extends AsyncTaskThread<Void, List<Object>> {
        /**
         * Reads the picked Uris from the picker's "SELECTED_PHOTOS" extra and converts each to a
         * file path. Both lists go to MediaCaptionActivity with the image or video flag; an empty
         * pick opens nothing.
         */
        private Intent data;

        private GetOriginalPathTask(Intent data) {
            this.data = data;
        }

        @Override
        public void onPreExecute() {
            Utilities.showProgress(ConversationActivity.this);
        }

        @Override
        public List<Object> doInBackground(Void... params) {
            List<Object> listOfData = new ArrayList<>();
            ArrayList<Uri> mediaUriList = new ArrayList<>();
            ArrayList<String> mediaPathList = new ArrayList<>();

            mediaUriList.addAll(data.getParcelableArrayListExtra("SELECTED_PHOTOS"));

            //get path of all media
            for (Uri uri : mediaUriList) {
                mediaPathList.add(FileUtils.convertUriToRealPath(ConversationActivity.this, uri));
            }
            listOfData.add(mediaUriList);
            listOfData.add(mediaPathList);
            return listOfData;
        }

        @Override
        public void onPostExecute(List<Object> listOfData) {
            Utilities.dismissProgress();
            ArrayList<Uri> myUri = (ArrayList<Uri>) listOfData.get(0);
            ArrayList<String> myList = (ArrayList<String>) listOfData.get(1);

            if (!myUri.isEmpty()) {
                Intent intent = new Intent(ConversationActivity.this, MediaCaptionActivity.class);
                intent.putExtra("ARGS_IMAGE_PATH_LIST", myUri);
                intent.putExtra("ARGS_IMAGE_STRING_LIST", myList);
                intent.putExtra("ARGS_IS_IMAGE_SELECTION", isImageSelection);
                intent.putExtra("ARGS_JID", receiverJid);
                startActivity(intent);
            }
        }
    }

    private class DocumentPathTask extends AsyncTaskThread<Void, List<String>> {
        /**
         * Resolves a picked document or audio file to a path and checks its size; audio also gets
         * its duration. The result list is [path, size-ok flag], with the duration added for
         * audio.
         */
        private final Uri uri;
        private final boolean isAudio;

        private DocumentPathTask(Uri uri, boolean isAudio) {
            this.uri = uri;
            this.isAudio = isAudio;
        }

        @Override
        public void onPreExecute() {
            Utilities.showProgress(ConversationActivity.this);
        }

        @Override
        public List<String> doInBackground(Void... params) {
            try {
                List<String> listOfData = new ArrayList<>();
                String fileRealPath = AppUtils.getFilePathFromInputStreamUri(ConversationActivity.this, uri);
                listOfData.add("" + fileRealPath);

                File file = new File(fileRealPath);

                // files above the attachment size limit are rejected
                if (file.length() > 100000000L) {
                    listOfData.add("false");
                } else {
                    listOfData.add("true");
                }

                if (isAudio) {
                    listOfData.add(ChatUtils.funGetAudioDuration(ConversationActivity.this, "" + fileRealPath));
                }

                return listOfData;
            } catch (Exception e) {
                e.printStackTrace();
                return new ArrayList<>();
            }
        }

        @Override
        public void onPostExecute(List<String> listOfData) {
            // A file over the limit shows a toast. A null audio duration is sent as 0.
            Utilities.dismissProgress();
            if (!listOfData.isEmpty()) {
                if (listOfData.get(1).equalsIgnoreCase("false")) {
                    Toast.makeText(ConversationActivity.this, getString(R.string.msg_maxAttachmentSize), Toast.LENGTH_SHORT).show();
                } else if (isAudio) {
                    sendAudio(listOfData.get(0), Integer.parseInt(ChatUtils.notNullString(listOfData.get(2), "0")));
                } else {
                    sendDocument(listOfData.get(0));
                }
            }
        }

        private void sendDocument(String fileRealPath) {
            // Queues an MSG_DOCUMENT MediaJob with the file name, size and reply target, then
            // resets the reply state as the other sends do.
            try {
                ChatData chatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(), "", MessageDirection.OUT,
                        SocialChainApp.getMyOriginalJid(),
                        SocialChainApp.getMyOriginalJid(),
                        receiverJid, BubbleType.MSG_DOCUMENT, conversationType);
                chatData.setOldMessage(oldMessage);

                MediaFile mediaFile = new MediaFile(fileRealPath);
                mediaFile.setFileName(fileRealPath.substring(fileRealPath.lastIndexOf("/")+1));
                mediaFile.setFileSize(new File(fileRealPath).length());

                chatData.setMediaFile(mediaFile);
                chatData.setTime(AppUtils.getCurrentTime());
                SocialChainApp.getMediaJobManager().addJobInBackground(new MediaJob(chatData));
                funShowToast();
                if (oldMessage != null) {
                    oldMessage = null;
                }

                if (linearEditMessage.getVisibility() == View.VISIBLE) {
                    imgCloseEditLayout.performClick();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class HighLightMessageTask extends AsyncTaskThread<Void, Map<String, String>> {

        private String stanzaIdTmp;
        private List<RealmMessage> messageListTmp;

        private HighLightMessageTask(String stanzaId, List<RealmMessage> messageList) {
            this.stanzaIdTmp = stanzaId;
            this.messageListTmp = messageList;
        }

        @Override
        public Map<String, String> doInBackground(Void... params) {
            Map<String, String> resultsList = new HashMap<>();
            if (stanzaIdTmp != null) {
                int pos = funGetHighlightPosition(stanzaIdTmp, messageListTmp);
                if (pos != -1) {
                    resultsList.put("scrollToPosition", "" + pos);
                    // With isHighLight false after an unread start, it only scrolls and sets the
                    // flag back to true.
                    if (isHighLight) {
                        String msgStanzaId = funGetStanzaIdFromPos(pos, messageListTmp);
                        // onPostExecute reuses the selection list to mark the target message.
                        // Its delayed runnable removes it again.
                        resultsList.put("stanzaId", msgStanzaId);
                    } else {
                        isHighLight = true;
                    }
                }
            } else {
                resultsList.put("scrollToZero", "0");
            }
            return resultsList;
        }

        @Override
        public void onPostExecute(Map<String, String> resultList) {
            if (resultList.containsKey("scrollToPosition")) {
                recyclerView.scrollToPosition(Integer.parseInt(resultList.get("scrollToPosition")));
            } else if (resultList.containsKey("scrollToZero")) {
                recyclerView.scrollToPosition(0);
            }

            if (resultList.containsKey("stanzaId")) {
                selectedMessageIdList.add(resultList.get("stanzaId"));
                conversationAdapter.notifyItemChanged(Integer.parseInt(resultList.get("scrollToPosition")));
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    String msgStanzaId = resultList.get("stanzaId");
                    selectedMessageIdList.remove(msgStanzaId);
                    conversationAdapter.notifyItemChanged(Integer.parseInt(resultList.get("scrollToPosition")));
                }, 1000);
            }
        }

        private int funGetHighlightPosition(String stanzaId, List<RealmMessage> messageList) {
            // Returns the first matching index, or -1.
            for (int i = 0; i < messageList.size(); i++) {
                if (stanzaId.toLowerCase(Locale.getDefault()).equals((messageList.get(i).getStanzaId().toLowerCase(Locale.getDefault())))) {
                    return i;
                }
            }
            return -1;
        }

        private String funGetStanzaIdFromPos(int pos, List<RealmMessage> messageList) {
            // Returns "" when pos is past the end of the list.
            return (pos < messageList.size()) ? messageList.get(pos).getStanzaId() : "";
        }
    }

}

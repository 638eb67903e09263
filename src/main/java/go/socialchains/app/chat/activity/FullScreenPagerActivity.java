/*
 * Shows a conversation's image or video messages in a swipeable full-screen pager. From there the
 * user can share, forward or delete the current item, set it as the group or broadcast avatar, and
 * rotate a stored image. onCreate opens a Realm instance keyed by a random uuid, reads the launch
 * extras and binds the views. setData then loads detached copies of the conversation's media
 * messages, picks the starting page and attaches either a fragment adapter for videos or the inner
 * ImageAdapter for images. The current page index posi and its message are shared state: the page
 * listener keeps them current, and the menu actions, deletion and rotation all act on them.
 * Rotation writes a new JPEG on a background task and stores the new path in Realm and in the
 * list, and onDestroy disposes Rx work and closes the Realm instance.
 */
package go.socialchains.app.chat.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.tabs.TabLayout;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.base.RxFunction;
import go.socialchains.app.chat.chatarea.DeleteActionDialog;
import go.socialchains.app.chat.chatarea.adapters.FullScreenImageAndVideoAdapter;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.enums.MessageAction;
import go.socialchains.app.chat.event.AsyncTaskThread;
import go.socialchains.app.chat.jobs.ChatMessageJob;
import go.socialchains.app.chat.model.ChatData;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.BubbleType;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.ConversationType;
import go.socialchains.app.helper.DateTimeUtils;
import go.socialchains.app.helper.FileUtils;
import go.socialchains.app.helper.MessageDirection;
import go.socialchains.app.helper.PermissionUtils;
import go.socialchains.app.helper.RoleType;
import go.socialchains.app.helper.Utilities;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class FullScreenPagerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Keys of the result map that RotateImageTask.doInBackground fills and onPostExecute reads.
     */
    private static final String TMP_FILE_PATH = "filePath";
    private static final String TMP_FILE_THUMB = "fileThumb";
    /**
     * Menu titles that are both added as items and matched in the menu callback's switch, so the
     * added text and the matched text must stay identical.
     */
    private static final String TMP_SET_PROFILE = "Set as profile";
    private static final String TMP_DELETE = "Delete";
    /**
     * Identifies this activity's Realm instance to RealmUtils, which receives the same uuid on
     * open in onCreate and on close in onDestroy.
     */
    String uuid = UUID.randomUUID().toString();
    Realm realm = null;
    private ViewPager vpPager;
    private TextView tvSenderName, tvMessageTime;
    private ProgressBar pbBar;
    private TabLayout tbLayout;
    private ImageView imgRotateLeft, imgRotateRight, imgOptMenu, imgClose;
    private PhotoView imgImagePager;
    private RelativeLayout rlHeaderView;
    /**
     * Index of the page on screen. It starts from the intent extra, may be replaced by the stanza
     * ID lookup, and then follows page selection.
     */
    private int posi = 0;
    private String jid = "";
    private String whereFrom = "";
    private String stanzaID = "";
    /**
     * Holds detached copies made with copyFromRealm, so edits to these objects reach the database
     * only through an explicit write such as the one in RotateImageTask.
     */
    private List<RealmMessage> messageList = new ArrayList<>();
    /**
     * Message of the current page, read by the menu, delete and rotate actions.
     */
    private RealmMessage message;
    private CompositeDisposable compositeDisposable;
    private FullScreenImageAndVideoAdapter fullscreenPagerADB;
    private RealmConversation conversation;
    private ImageAdapter imageAdapter;
    /**
     * Keeps posi, message and the header texts in step with the page the user swipes to.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
            ChatUtils.printLog("FileCreateDeleteLog", "");
        }

        @Override
        public void onPageSelected(int position) {
            posi = position;
            message = messageList.get(posi);
            // The pattern gives day-month-year with a 12-hour clock and AM/PM, which
            // formatDateTimeValue then reshapes for display.
            String mediaTime = DateTimeUtils.getDateFromLong(messageList.get(position).getMessageTime(), "dd-MM-yyyy hh:mm a");

            mediaTime = DateTimeUtils.formatDateTimeValue(mediaTime);

            tvSenderName.setText(messageList.get(position).getSenderName());
            tvMessageTime.setText(mediaTime);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
            ChatUtils.printLog("FileCreateDeleteLog", "");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_pager_activity);

        // An empty builder yields a policy with no checks, so these two lines replace any VM
        // policy in force with one that detects nothing.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // The Realm instance must be open before setData, which queries it for the conversation
        // and the messages.
        realm = RealmUtils.getInstance(uuid, this.getClass().getName());
        // Order matters: extras supply jid and whereFrom for setData, and initView must bind the
        // views before listeners are set and setData writes to them.
        getIntentData();
        initView();
        setOnClickListner();
        setData();
    }

    private void setOnClickListner() {
        imgOptMenu.setOnClickListener(this);
        imgRotateRight.setOnClickListener(this);
        imgRotateLeft.setOnClickListener(this);
        imgClose.setOnClickListener(this);
    }

    private void getIntentData() {
        /*  Set intent data   */
        whereFrom = getIntent().hasExtra("ARGS_INTENT") ? getIntent().getStringExtra("ARGS_INTENT") : "";
        stanzaID = getIntent().hasExtra("ARGS_STANZA_ID") ? getIntent().getStringExtra("ARGS_STANZA_ID") : "";
        posi = getIntent().hasExtra("ARGS_POSITION") ? getIntent().getIntExtra("ARGS_POSITION", 0) : 0;
        // No default is given here, so jid is null when the extra is absent.
        jid = getIntent().getStringExtra("ARGS_CIRCLE_JID");
    }

    /**
     * Loads the list, fills the header for the start page and picks the adapter;
     * messageList.get(posi) below needs a non-empty list and posi within its bounds.
     */
    private void setData() {
        conversation = ConversationApi.getConversation(realm, jid);

        // MEDIA_ modes hide the menu and rotate buttons, video modes hide the tab indicator, and
        // only CONVERSATION_ modes move the start page to the message with the given stanza ID.
        switch (whereFrom) {
            case "MEDIA_IMAGE":
                imgOptMenu.setVisibility(View.GONE);
                imgRotateLeft.setVisibility(View.GONE);
                imgRotateRight.setVisibility(View.GONE);
                // runOnUiThread runs the action at once when called on the UI thread, as it is
                // from onCreate, so messageList is filled before it is read below.
                runOnUiThread(() -> {
                    RealmResults<RealmMessage> imageMsgList = MessageApi.getMediaMessageList(realm, jid, BubbleType.MSG_IMAGE);
                    messageList = realm.copyFromRealm(imageMsgList);
                });
                break;

            case "MEDIA_VIDEO":
                tbLayout.setVisibility(View.GONE);
                imgOptMenu.setVisibility(View.GONE);
                imgRotateLeft.setVisibility(View.GONE);
                imgRotateRight.setVisibility(View.GONE);

                runOnUiThread(() -> {
                    RealmResults<RealmMessage> videoMessageList = MessageApi.getMediaMessageList(realm, jid, BubbleType.MSG_VIDEO);
                    messageList = realm.copyFromRealm(videoMessageList);
                });
                break;

            case "CONVERSATION_IMAGE":
                runOnUiThread(() -> {
                    RealmResults<RealmMessage> imageMsgList = MessageApi.getMediaMessageList(realm, jid, BubbleType.MSG_IMAGE);
                    messageList = realm.copyFromRealm(imageMsgList);
                    funGetPosFromList();
                });
                break;

            case "CONVERSATION_VIDEO":
                tbLayout.setVisibility(View.GONE);
                imgRotateLeft.setVisibility(View.GONE);
                imgRotateRight.setVisibility(View.GONE);
                runOnUiThread(() -> {
                    RealmResults<RealmMessage> videoMessageList = MessageApi.getMediaMessageList(realm, jid, BubbleType.MSG_VIDEO);
                    messageList = realm.copyFromRealm(videoMessageList);
                    funGetPosFromList();
                });
                break;
        }

        message = messageList.get(posi);
        String mediaTime = DateTimeUtils.getDateFromLong(message.getMessageTime(), "dd-MM-yyyy hh:mm a");

        mediaTime = DateTimeUtils.formatDateTimeValue(mediaTime);

        tvSenderName.setText(message.getSenderName());
        tvMessageTime.setText(mediaTime);

        // Video pages come from the fragment-based adapter; every other mode uses the view-based
        // ImageAdapter.
        if (whereFrom.equalsIgnoreCase("MEDIA_VIDEO") || whereFrom.equalsIgnoreCase("CONVERSATION_VIDEO")) {
            fullscreenPagerADB = new FullScreenImageAndVideoAdapter(getSupportFragmentManager(), messageList);
            vpPager.setAdapter(fullscreenPagerADB);
            fullscreenPagerADB.notifyDataSetChanged();
        } else {
            imageAdapter = new ImageAdapter(this);
            vpPager.setAdapter(imageAdapter);
        }

        // The listener is added after setCurrentItem, so it does not fire for the start page; the
        // header for that page is filled above instead.
        vpPager.setCurrentItem(posi);
        vpPager.addOnPageChangeListener(onPageChangeListener);

        // Tabs serve as a page indicator when shown
        if (tbLayout.getVisibility() == View.VISIBLE) {
            tbLayout.setupWithViewPager(vpPager, true);
            ChatUtils.enableTabs(tbLayout, false);
        }
    }

    /**
     * Searches linearly for the first message whose stanza ID equals stanzaID, ignoring case. For
     * example, a list of five with the match at index 3 sets posi to 3. With no match or an empty
     * stanzaID, posi keeps the intent value.
     */
    private void funGetPosFromList() {
        if (!stanzaID.isEmpty()) {
            for (int i = 0; i < messageList.size(); i++) {
                if (messageList.get(i).getStanzaId().equalsIgnoreCase(stanzaID)) {
                    posi = i;
                    break;
                }
            }
        }
    }

    /**
     * Share, Forward and Delete are always offered. Set as profile is added only for images, in
     * broadcasts and in groups where the user's role value is at most ROLE_ADMIN, so lower values
     * count as higher rights.
     */
    private void openPopupMenu() {
        MenuBuilder menuBuilder = new MenuBuilder(this);

        MenuItem shareItem = menuBuilder.add("Share");
        shareItem.setIcon(R.drawable.ic_new_share);

        MenuItem forwardItem = menuBuilder.add("Forward");
        forwardItem.setIcon(R.drawable.ic_menu_forward_media);

        if (conversation.getConversationType() == ConversationType.GROUP) {
            if (conversation.getRole() <= RoleType.ROLE_ADMIN) {
                if (!(whereFrom.equalsIgnoreCase("CONVERSATION_VIDEO") || whereFrom.equalsIgnoreCase("MEDIA_VIDEO"))) {
                    menuBuilder.add(TMP_SET_PROFILE);
                }
            }
        } else if (conversation.getConversationType() == ConversationType.BROADCAST) {
            if (!(whereFrom.equalsIgnoreCase("CONVERSATION_VIDEO") || whereFrom.equalsIgnoreCase("MEDIA_VIDEO"))) {
                menuBuilder.add(TMP_SET_PROFILE);
            }
        }
        MenuItem deleteItem = menuBuilder.add(TMP_DELETE);
        deleteItem.setIcon(R.drawable.ic_menu_delete);

        MenuPopupHelper menuPopupHelper = new MenuPopupHelper(this, menuBuilder, imgOptMenu);
        menuPopupHelper.setForceShowIcon(true);
        menuPopupHelper.show();

        // The callback is attached after show, which is enough because it is only needed once the
        // user taps an item; items are told apart by their title text.
        menuBuilder.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(@NonNull MenuBuilder menu, @NonNull MenuItem item) {
                String cKey = item.getTitle().toString();
                switch (cKey) {
                    case TMP_SET_PROFILE:
                        // Prefers the local file path and falls back to the thumbnail when no
                        // local file is recorded.
                        updateProfile(message.getLocalFilePath().isEmpty() ? message.getFileThumb() : message.getLocalFilePath());
                        return true;
                    case "Share":
                        shareImageIntant();
                        return true;
                    case "Forward":
                        forwardImage();
                        return true;
                    case "Delete":
                        openDeleteActionDialog();
                        return true;
                    default:
                        break;
                }
                return false;
            }

            @Override
            public void onMenuModeChange(@NonNull MenuBuilder menu) {

            }
        });
    }

    /**
     * Sets the avatar locally first. A group then uploads the image and updates the server, while
     * other conversation types only show the confirmation toast.
     */
    private void updateProfile(String fileThumb) {
        if (conversation != null && conversation.isValid()) {
            realm.executeTransaction(realm -> conversation.setAvatar(fileThumb));
            if (conversation.getConversationType() == ConversationType.GROUP)
                uploadProfile(fileThumb);
            else
                Toast.makeText(FullScreenPagerActivity.this, R.string.msg_set_as_profile, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uploads on the io scheduler and handles results on the main thread. A non-empty URL replaces
     * the local avatar path with the remote URL and continues to updateCircleProfile. An empty URL
     * or an error closes the progress and shows an alert.
     */
    private void uploadProfile(String fileThumb) {
        Utilities.showProgress(this);
        // A new CompositeDisposable is assigned on each call, and onDestroy disposes whichever one
        // is current.
        compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(RxFunction.uploadImage(fileThumb)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String imageUrl) {
                        if (!imageUrl.isEmpty()) {
                            realm.executeTransaction(realm -> conversation.setAvatar(imageUrl));
                            updateCircleProfile();
                        } else {
                            Utilities.dismissProgress();
                            Utilities.customDialogErrorInfo(FullScreenPagerActivity.this, "Alert", getResources().getString(R.string.alert_something_want_wrong));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utilities.dismissProgress();
                        Utilities.customDialogErrorInfo(FullScreenPagerActivity.this, "Alert", getResources().getString(R.string.alert_something_want_wrong));
                    }

                    @Override
                    public void onComplete() {
                        ChatUtils.printLog("FileCreateDeleteLog", "");
                    }
                }));
    }

    /**
     * Success is judged by a room_id key in the reply. Otherwise the error text is taken from
     * message when status_code is present, else from data; for example
     * {"status_code":400,"message":"x"} shows x. A null reply only closes the progress.
     */
    private void updateCircleProfile() {
        Utilities.showProgress(this);
        compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(RxFunction.updateCircleDetailsRX(realm, conversation.getJid(), "CIRCLE_UPDATE_ACTION_IMAGE").subscribeWith(new DisposableObserver<JSONObject>() {
            @Override
            public void onNext(JSONObject jsonObject) {
                Utilities.dismissProgress();
                if (jsonObject != null) {
                    boolean isSuccess = jsonObject.has("room_id");
                    if (!isSuccess) {
                        String errorMsg = jsonObject.optString(jsonObject.has("status_code") ? "message" : "data");
                        Utilities.customDialogErrorInfo(FullScreenPagerActivity.this, getResources().getString(R.string.alert_title_note), "" + errorMsg);
                    } else {
                        Toast.makeText(FullScreenPagerActivity.this, R.string.msg_set_as_profile, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                Utilities.dismissProgress();
            }

            @Override
            public void onComplete() {
                Utilities.dismissProgress();
            }
        }));
    }

    /**
     * Opens ShareImageVideoActivity in forward mode with the current message's stanza ID and the
     * conversation type.
     */
    private void forwardImage() {
        Intent intent = new Intent(FullScreenPagerActivity.this, ShareImageVideoActivity.class);
        intent.setAction(MessageAction.FORWARD.name());
        intent.putExtra("ARGS_JID", jid);
        intent.putExtra("ARGS_MSG_FORWARD", true);
        intent.putExtra("ARGS_SELECTED_MESSAGE", message.getStanzaId());
        intent.putExtra("ARGS_CONVERSATION_TYPE", conversation.getConversationType());
        startActivity(intent);
    }

    /**
     * Both delete choices lead to the same confirmation dialog and differ only in the
     * isForEveryOne flag.
     */
    private void openDeleteActionDialog() {
        DeleteActionDialog dialog = DeleteActionDialog.newInstance(realm, message.getStanzaId(), conversation.getConversationType(), false, false);
        dialog.setOnButtonClickedListener(new DeleteActionDialog.OnButtonClickedListener() {
            @Override
            public void onDeleteForMe() {
                deleteAlertDialog(jid, false, conversation.getConversationType());
            }

            @Override
            public void onDeleteForEveryOne() {
                deleteAlertDialog(jid, true, conversation.getConversationType());
            }
        });
        dialog.show(getSupportFragmentManager(), "choose");
    }

    /**
     * From Android O on, the file goes through Files.deleteIfExists and the scan broadcast is sent
     * whatever the result; before O the broadcast is sent only when delete reports success.
     * Exceptions are printed and swallowed.
     */
    private void funDeleteFileFromStorage() {
        try {
            File imageFile = new File(message.getLocalFilePath());
            if (imageFile.exists()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Files.deleteIfExists(imageFile.toPath());
                    callBroadCast(imageFile);
                } else {
                    boolean isDeleted = imageFile.delete();
                    if (isDeleted) {
                        callBroadCast(imageFile);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the checkbox is ticked and the message records a local path; a ticked box
     * with an empty path gives false.
     */
    private boolean funCheckFileNotEmpty(boolean checked) {
        return checked && !message.getLocalFilePath().isEmpty();
    }

    /**
     * Only the video adapter is notified; in image mode it is null and nothing happens.
     */
    private void funFullVideoPagerNotify() {
        if (fullscreenPagerADB != null)
            fullscreenPagerADB.notifyDataSetChanged();
    }

    /**
     * Runs on confirmation: optionally deletes the local file, then either queues a
     * delete-for-everyone message or removes the message locally, then closes the activity. The
     * jid parameter shadows the field.
     */
    private void deleteAlertDialog(String jid, boolean isForEveryOne, int conversationType) {
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        // Not cancelable, so the dialog closes only through the yes or no buttons.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_alert_checkbox);

        CheckBox cbDelete = dialog.findViewById(R.id.checkboxAlert);
        TextView text_yes = dialog.findViewById(R.id.tvYes);
        TextView text_no = dialog.findViewById(R.id.tvNo);

        cbDelete.setVisibility(View.VISIBLE);
        text_yes.setOnClickListener(v -> {
            dialog.dismiss();
            // Also remove the local file when the checkbox is ticked
            if (funCheckFileNotEmpty(cbDelete.isChecked())) {
                funDeleteFileFromStorage();
            }

            if (isForEveryOne) {
                // Builds an outgoing MSG_DELETED ChatData that carries the target message's stanza
                // ID and the conversation jid, and queues it as a background ChatMessageJob. The
                // local-delete branch below is not run on this path.
                ChatData chatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(), message.getStanzaId(), MessageDirection.OUT, SocialChainApp.getMyOriginalJid(), SocialChainApp.getMyOriginalJid(), jid, BubbleType.MSG_DELETED, conversationType);
                SocialChainApp.getMainJobManager().addJobInBackground(new ChatMessageJob(chatData));
            } else {
                // Removes the message locally, then recomputes the conversation's last message,
                // which may have been the one just removed.
                MessageApi.deleteMessageLocally(realm, message.getStanzaId());
                ConversationApi.updateLastMessage(realm, jid);
            }

            funFullVideoPagerNotify();
            finish();
        });

        text_no.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    public void callBroadCast(File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri fileContentUri = Uri.fromFile(file);
        intent.setData(fileContentUri);
        sendBroadcast(intent);
    }

    /**
     * The FileProvider authority is the package name plus .provider, which must match the provider
     * the app declares. The read grant lets the receiving app open the content URI. Any failure is
     * printed and nothing is shown to the user.
     */
    private void shareImageIntant() {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Uri screenshotUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(messageList.get(posi).getLocalFilePath()));

            if (whereFrom.equals("CONVERSATION_VIDEO") || whereFrom.equals("MEDIA_VIDEO")) {
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, message.getMessage());
                startActivity(Intent.createChooser(shareIntent, "Share Video"));
            } else {
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, message.getMessage());
                startActivity(Intent.createChooser(shareIntent, "Share Image"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * imgImagePager is not bound here; ImageAdapter.setPrimaryItem sets it to the PhotoView of the
     * page on screen.
     */
    private void initView() {
        vpPager = findViewById(R.id.vpPager);
        tvSenderName = findViewById(R.id.tvSenderName);
        pbBar = findViewById(R.id.pbBar);
        tbLayout = findViewById(R.id.tbLayout);
        imgRotateLeft = findViewById(R.id.imgRotateLeft);
        imgRotateRight = findViewById(R.id.imgRotateRight);
        imgOptMenu = findViewById(R.id.imgOptMenu);
        tvMessageTime = findViewById(R.id.tvMessageTime);
        rlHeaderView = findViewById(R.id.rlHeaderView);
        imgClose = findViewById(R.id.imgClose);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgClose:
                finish();
                break;
            case R.id.imgOptMenu:
                openPopupMenu();
                break;
            case R.id.imgRotateLeft:
                // Rotation requires the storage permissions (request code 2007), a current image
                // view and an existing local file. The hidden progress bar check keeps a second
                // rotation from starting while one runs.
                if (PermissionUtils.checkPermissions(FullScreenPagerActivity.this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 2007)) {
                    if (imgImagePager != null && message != null && message.isValid() && !message.getLocalFilePath().isEmpty()) {
                        File file = new File(message.getLocalFilePath());
                        if (file.exists() && pbBar.getVisibility() == View.GONE)
                            new RotateImageTask(-90f, message.getLocalFilePath()).execute();
                    }
                }
                break;
            case R.id.imgRotateRight:
                if (PermissionUtils.checkPermissions(FullScreenPagerActivity.this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 2007)) {
                    if (imgImagePager != null && message != null && message.isValid() && !message.getLocalFilePath().isEmpty()) {
                        File file = new File(message.getLocalFilePath());
                        if (file.exists() && pbBar.getVisibility() == View.GONE)
                            new RotateImageTask(90f, message.getLocalFilePath()).execute();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds one view page per message in messageList. Because getItemPosition returns
     * POSITION_NONE, every notifyDataSetChanged discards and rebuilds all pages, which is how a
     * rotated file gets reloaded.
     */
    public class ImageAdapter extends PagerAdapter {

        Context context;
        LayoutInflater mLayoutInflater;

        ImageAdapter(Context context) {
            this.context = context;
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return messageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page root inflated from layout_media_pager_item must be a RelativeLayout, or
            // this cast and the one in destroyItem fail.
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View itemView = mLayoutInflater.inflate(R.layout.layout_media_pager_item, container, false);
            RealmMessage message = messageList.get(position);

            PhotoView imgImagePager = itemView.findViewById(R.id.imgImage);
            LinearLayout llCaptionBg = itemView.findViewById(R.id.llCaptionBg);
            TextView tvCaptionMessage = itemView.findViewById(R.id.tvCaptionMessage);
            TextView txtReadMore = itemView.findViewById(R.id.txtReadMore);

            String imageUrl;
            // Loads the local file when it exists on disk, otherwise the thumbnail value; Glide is
            // given the application context instead of the activity.
            File file = new File(message.getLocalFilePath());
            if (file.exists()) {
                imageUrl = message.getLocalFilePath();
            } else {
                imageUrl = message.getFileThumb();
            }
            Glide.with(SocialChainApp.getInstance()).load(imageUrl).into(imgImagePager);

            //check for add caption or not
            if (message.getMessage().isEmpty()) {
                llCaptionBg.setVisibility(View.GONE);
            } else {
                llCaptionBg.setVisibility(View.VISIBLE);
                // The length filter caps the shown caption at 160 characters, and the read-more
                // helper gets the same limit.
                tvCaptionMessage.setFilters(new InputFilter[]{new InputFilter.LengthFilter(160)});
                tvCaptionMessage.setText(message.getMessage());
                ChatUtils.funReadMoreTextChat(txtReadMore, tvCaptionMessage, message.getMessage(), 160);
            }

            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((RelativeLayout) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Records the PhotoView of the primary page in the activity field that the rotate
            // buttons and RotateImageTask use.
            imgImagePager = ((View) object).findViewById(R.id.imgImage);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 85 to the Send folder under the external file path,
     * named IMG_ followed by the current time value. Returns the absolute path, or an empty string
     * if any step throws.
     */
    public String saveBitmapToSendFolder(Bitmap inImage) {
        String pictureImagePath = "";
        try {
            FileUtils.checkDirectoryExist("chatapp/chatapp Images");
            String path = FileUtils.getExternalFilePath().getPath() + File.separator;
            File nomedia = new File(path + ".nomedia");
            // Creates a .nomedia marker in the external base path; createNewFile returns false
            // when the file already exists, which is the normal case after the first save.
            boolean isMedia = nomedia.createNewFile();
            if (isMedia) {
                ChatUtils.printLog("FileCreateDeleteLog", "" + isMedia);
            }
            File file = new File(FileUtils.getExternalFilePath(), "chatapp/chatapp Images/Send");

            if (!file.exists()) {
                file.mkdirs();
            }
            pictureImagePath = file.getAbsolutePath() + File.separator + "IMG_" + AppUtils.getCurrentTime() + ".jpg";
            try (OutputStream outStream = new FileOutputStream(pictureImagePath)) {
                inImage.compress(Bitmap.CompressFormat.JPEG, 85, outStream);

                outStream.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            pictureImagePath = "";
        }
        return pictureImagePath;
    }

    /**
     * Landscape hides the header and switches the window to fullscreen; portrait shows the header
     * and forces the non-fullscreen window flag. Other orientation values leave everything
     * unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration _newConfig) {
        super.onConfigurationChanged(_newConfig);
        try {
            switch (_newConfig.orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    rlHeaderView.setVisibility(View.GONE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    rlHeaderView.setVisibility(View.VISIBLE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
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
        // Disposes pending upload or update work so that its callbacks do not touch views or Realm
        // after the activity has gone.
        if (compositeDisposable != null && !compositeDisposable.isDisposed())
            compositeDisposable.dispose();

        if (realm != null)
            RealmUtils.closeInstance(realm, uuid, this.getClass().getName());
    }

    /**
     * Rotates the current image file by the given angle on a background thread. The message and
     * posi are captured at construction, so swiping to another page during the work does not
     * change which message is updated.
     */
    private class RotateImageTask extends AsyncTaskThread<Void, Map<String, String>> {

        private float angle;
        private String localFilePath;
        private RealmMessage targetMessage;
        private int targetPosi;

        private RotateImageTask(float angle, String localFilePath) {
            this.angle = angle;
            this.localFilePath = localFilePath;
            this.targetMessage = message;
            this.targetPosi = posi;
        }

        @Override
        public void onPreExecute() {
            // The visible progress bar also blocks further rotate clicks until onPostExecute hides
            // it.
            pbBar.setVisibility(View.VISIBLE);

            // Turns the view by 90 degrees in the angle's direction at once as a preview, before
            // the file is rewritten.
            if (angle > 0) {
                imgImagePager.setRotation(imgImagePager.getRotation() + 90);
            } else {
                imgImagePager.setRotation(imgImagePager.getRotation() - 90);
            }
        }

        @Override
        public Map<String, String> doInBackground(Void... voids) {
            Map<String, String> fileMap = new HashMap<>();
            try {
                // If the file cannot be decoded, b is null and the map stays empty, so
                // onPostExecute makes no database change.
                Bitmap b = BitmapFactory.decodeFile(localFilePath);
                if (b != null) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(angle);
                    // createBitmap with the rotation matrix swaps the dimensions for quarter
                    // turns, so a 400x300 image becomes 300x400, and the true flag applies
                    // filtering.
                    Bitmap bitmap1 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
                    String path = "";
                    if (bitmap1 != null)
                        path = saveBitmapToSendFolder(bitmap1);

                    fileMap.put(TMP_FILE_PATH, path);
                    // The original file is deleted only after a new one was written. saveBitmapToSendFolder
                    // returns an empty string when any step fails, which leaves the original in
                    // place.
                    if (path != null && !path.isEmpty()) {
                        fileMap.put(TMP_FILE_THUMB, FileUtils.getFileThumb(path));
                        FileUtils.deleteMediaFromStorage(localFilePath);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return fileMap;
        }

        @Override
        public void onPostExecute(Map<String, String> fileMap) {
            pbBar.setVisibility(View.GONE);
            String filePath = fileMap.containsKey(TMP_FILE_PATH) ? fileMap.get(TMP_FILE_PATH) : "";
            String fileThumb = fileMap.containsKey(TMP_FILE_THUMB) ? fileMap.get(TMP_FILE_THUMB) : "";

            // message is written back with insertOrUpdate because it is a detached copy. The list
            // entry at the task's position is updated too, since the adapter builds its pages from messageList.
            if (!filePath.isEmpty())
                realm.executeTransaction(realm -> {
                    targetMessage.setLocalFilePath(filePath);
                    targetMessage.setFileThumb(fileThumb);
                    MessageApi.insertOrUpdate(realm, targetMessage);

                    messageList.get(targetPosi).setLocalFilePath(filePath);
                    messageList.get(targetPosi).setFileThumb(fileThumb);
                });
            if (imageAdapter != null)
                imageAdapter.notifyDataSetChanged();
        }
    }
}

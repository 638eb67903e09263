/*
 * Shows one chat image or circle profile picture full screen and offers rotate, forward, share,
 * delete and set-as-avatar actions on it. onCreate opens a Realm instance keyed by a random uuid,
 * reads the intent extras into fields, then loads the image with Glide; onDestroy disposes pending
 * uploads and closes that same Realm. The ARGS_INTENT extra picks the mode: "Image" shows the
 * rotate buttons and the message time, while "CIRCLE_PROFILE" hides them and most menu items.
 * Rotation rewrites the local image file and the stored message, and setting a group avatar chains
 * an image upload with a circle update request.
 */
package go.socialchains.app.chat.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.base.RxFunction;
import go.socialchains.app.chat.chatarea.DeleteActionDialog;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.enums.MessageAction;
import go.socialchains.app.chat.jobs.DeleteChatMessageJob;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.ConversationType;
import go.socialchains.app.helper.DateTimeUtils;
import go.socialchains.app.helper.FileUtils;
import go.socialchains.app.helper.PermissionUtils;
import go.socialchains.app.helper.RoleType;
import go.socialchains.app.helper.Utilities;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Implements OnClickListener so that onClick handles the overflow icon and both rotate buttons;
 * the popup menu items are dispatched separately by a lambda in showOptionMenu.
 */
public class FullScreenActivity extends AppCompatActivity implements View.OnClickListener {

    private PhotoView imageFullScreen;
    private TextView tvTitle, tvMessageTime;
    private ImageView imgOptMenu, imgRotateLeft, imgRotateRight;
    /**
     * Non-cancelable progress dialog shared by uploadProfile and updateCircleProfile; it stays up
     * across both steps of a group avatar change and is dismissed on an error or when the circle
     * update ends.
     */
    private ProgressDialog dialog;
    /**
     * Each upload step assigns a fresh container here, and onDestroy disposes whichever one the
     * field holds at that moment.
     */
    private CompositeDisposable compositeDisposable;


    private String jid = "";
    /**
     * Treated as a local file path by rotation; after a successful rotation it points to the newly
     * written file.
     */
    private String mediaUrl = "";
    private ProgressBar pbBar;
    private RealmConversation conversation;
    private RealmMessage message;
    /**
     * Defaults to 0 when the extra is absent; compared against ConversationType.GROUP and
     * BROADCAST when building the menu.
     */
    private int conversationType = 0;



    /**
     * Unique per activity instance and used as the key both to obtain and to close the Realm, so
     * the two calls always refer to the same instance.
     */
    String uuid = UUID.randomUUID().toString();
    Realm realm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_activity);
        // Builds a VmPolicy with no detections enabled and installs it, replacing any process-wide
        // VM policy set earlier.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // The Realm has to be open before getIntentData, because the message and conversation
        // lookups there run against it.
        realm = RealmUtils.getInstance(uuid, getClass().getName());
        initView();
        getIntentData();
        setClickListner();

        // Both listener callbacks return true, which tells Glide the event is handled so it does
        // not apply the result to the target itself; that is why onResourceReady sets the drawable
        // by hand, while a failure only hides the spinner.
        Glide.with(FullScreenActivity.this).load((mediaUrl)).addListener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                pbBar.setVisibility(View.GONE);
                return true;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                pbBar.setVisibility(View.GONE);
                imageFullScreen.setImageDrawable(resource);
                return true;
            }
        }).into(imageFullScreen);


    }

    private void initView() {
        tvTitle = findViewById(R.id.tvTitle);
        pbBar = findViewById(R.id.pbBar);
        imgRotateRight = findViewById(R.id.imgRotateRight);
        imgRotateLeft = findViewById(R.id.imgRotateLeft);
        imgOptMenu = findViewById(R.id.imgOptMenu);
        Toolbar toolbar = findViewById(R.id.toolbar);
        tvMessageTime = findViewById(R.id.tvMessageTime);
        imageFullScreen = findViewById(R.id.imageFullScreen);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Created once here and reused by every upload, so the later show and dismiss calls always
        // act on this one instance.
        dialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        dialog.setMessage(getResources().getString(R.string.prograc_update_profile));
        dialog.setCancelable(false);

    }

    private void getIntentData() {
        jid = getIntent().getStringExtra("ARGS_JID");
        conversationType = getIntent().getIntExtra("ARGS_CONVERSATION_TYPE", 0);
        // Resolves the message by its stanza id through MessageApi on this activity's Realm; the
        // rotate, delete, forward and set-as-profile paths all read this object later.
        message = MessageApi.getMessage(realm, getIntent().getStringExtra("ARGS_STANZA_ID"));
        mediaUrl = getIntent().getStringExtra("ARGS_MEDIA_FILE");

        conversation = ConversationApi.getConversation(realm, jid);

        if (getIntent().hasExtra("ARGS_NAME")) {
            tvTitle.setText(getIntent().getStringExtra("ARGS_NAME"));
        }
        // ARGS_INTENT is required, since its value is dereferenced directly; "Image" is matched
        // ignoring case, while "CIRCLE_PROFILE" must match exactly. Any other value leaves the
        // views as the layout defines them.
        if (getIntent().getStringExtra("ARGS_INTENT").equalsIgnoreCase("Image")) {
            imgRotateLeft.setVisibility(View.VISIBLE);
            imgRotateRight.setVisibility(View.VISIBLE);
            // The message timestamp is turned into a date with the pattern dd-MM-yyyy hh:mm a and
            // then passed through formatDateTimeValue for display.
            String messageTime = DateTimeUtils.formatDateTimeValue(DateTimeUtils.getDateFromLong(message.getMessageTime(), "dd-MM-yyyy hh:mm a"));
            tvMessageTime.setText(messageTime);

        } else if (getIntent().getStringExtra("ARGS_INTENT").equals("CIRCLE_PROFILE")) {
            imgRotateLeft.setVisibility(View.GONE);
            imgRotateRight.setVisibility(View.GONE);
            tvMessageTime.setVisibility(View.GONE);
        }

    }

    private void setClickListner() {
        imgOptMenu.setOnClickListener(this);
        imgRotateLeft.setOnClickListener(this);
        imgRotateRight.setOnClickListener(this);
    }

    private void showOptionMenu() {
        // The popup is rebuilt on every tap, so item visibility always reflects the current
        // conversation role and mode.
        PopupMenu popup = new PopupMenu(this, imgOptMenu);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.media_menu, popup.getMenu());
        MenuItem actionSetAsProfile, actionForward, actionDelete;
        actionSetAsProfile = popup.getMenu().findItem(R.id.action_set_as_profile);
        actionForward = popup.getMenu().findItem(R.id.action_forward);
        actionDelete = popup.getMenu().findItem(R.id.action_delete);
        // In Image mode, set-as-profile is shown for a group only when the role check passes,
        // always for a broadcast, and never otherwise; forward is always shown. In CIRCLE_PROFILE
        // mode three items are hidden, leaving the rest of the menu resource, such as share.
        if (getIntent().getStringExtra("ARGS_INTENT").equalsIgnoreCase("Image")) {
            // group chats: only members with role 20 or lower may change the avatar
            if (conversationType == ConversationType.GROUP && conversation.getRole() <= RoleType.ROLE_ADMIN) {
                actionSetAsProfile.setVisible(true);
            } else if (conversationType == ConversationType.BROADCAST) {
                actionSetAsProfile.setVisible(true);
            } else {
                actionSetAsProfile.setVisible(false);
            }
            actionForward.setVisible(true);
        } else if (getIntent().getStringExtra("ARGS_INTENT").equals("CIRCLE_PROFILE")) {
            actionSetAsProfile.setVisible(false);
            actionForward.setVisible(false);
            actionDelete.setVisible(false);
        }
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_set_as_profile:
                    // Prefers the full local file and falls back to the thumbnail path when no
                    // local file has been recorded.
                    updateProfile(message.getLocalFilePath().isEmpty() ? message.getFileThumb() : message.getLocalFilePath());
                    break;
                case R.id.action_forward:
                    forwardImage();
                    break;
                case R.id.action_delete:
                    openDeleteActionDialog();
                    break;
                case R.id.action_share:
                    funShareMediaIntent();
                    break;
            }
            return true;
        });

        popup.show();
    }

    private void funShareMediaIntent() {
        shareImageIntant();
    }

    /**
     * Writes the new avatar path locally first inside a Realm transaction; only a group, judged by
     * the stored conversation type rather than the intent extra, then goes on to the server
     * upload. With no conversation found nothing happens.
     */
    private void updateProfile(String filePath) {
        if (conversation != null) {
            realm.executeTransaction(realm -> conversation.setAvatar(filePath));
            if (conversation.getConversationType() == ConversationType.GROUP) {
                uploadProfile(filePath);
            } else {
                Toast.makeText(this, R.string.msg_set_as_profile, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Uploads on the io scheduler and delivers the result on the main thread. A non-empty response
     * is taken as the uploaded image reference, replaces the local avatar path and triggers
     * updateCircleProfile; an empty response dismisses the dialog and shows an error.
     */
    private void uploadProfile(String filePath) {
        dialog.show();

        compositeDisposable = new CompositeDisposable();
        Disposable subscribe = RxFunction.uploadImage(filePath).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(@NonNull String response) {
                        // On success the dialog is left showing on purpose, since
                        // updateCircleProfile shows it again and dismisses it when the circle
                        // update finishes.
                        if (!response.isEmpty()) {
                            realm.executeTransaction(realm -> conversation.setAvatar(response));
                            updateCircleProfile();
                        } else {
                            dialog.dismiss();
                            Utilities.customDialogErrorInfo(FullScreenActivity.this, "Alert", getResources().getString(R.string.alert_something_want_wrong));
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        dialog.dismiss();
                        Utilities.customDialogErrorInfo(FullScreenActivity.this, "Alert", getResources().getString(R.string.alert_something_want_wrong));
                    }

                    @Override
                    public void onComplete() {
                        ChatUtils.printLog("FileCreateDeleteLog", "");
                    }
                });
        compositeDisposable.add(subscribe);

    }


    /**
     * Sends the circle update with the action "CIRCLE_UPDATE_ACTION_IMAGE" for this conversation's
     * jid, relying on the avatar already written to Realm by uploadProfile. A response containing
     * room_id counts as success.
     */
    private void updateCircleProfile() {

        dialog.show();
        compositeDisposable = new CompositeDisposable();
        Disposable subscribe = RxFunction.updateCircleDetailsRX(realm, conversation.getJid(), "CIRCLE_UPDATE_ACTION_IMAGE").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<JSONObject>() {
                    @Override
                    public void onNext(@NonNull JSONObject response) {
                        dialog.dismiss();
                        if (response != null) {
                            if (response.has("room_id")) {
                                Toast.makeText(FullScreenActivity.this, R.string.msg_set_as_profile, Toast.LENGTH_SHORT).show();
                            } else {
                                // The error text comes from "message" when status_code is present,
                                // otherwise from "data"; for example {"status_code":...,
                                // "message":"x"} shows x. optString yields an empty string when
                                // the key is absent.
                                String keyToGet = "";
                                if (response.has("status_code")) {
                                    keyToGet = "message";
                                } else {
                                    keyToGet = "data";
                                }
                                String msg = response.optString(keyToGet);
                                Utilities.customDialogErrorInfo(FullScreenActivity.this, getResources().getString(R.string.alert_title_note), "" + msg);
                            }
                        }
                    }

                    // Errors here only close the dialog and show no message to the user.
                    @Override
                    public void onError(@NonNull Throwable e) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onComplete() {
                        dialog.dismiss();
                    }
                });
        compositeDisposable.add(subscribe);
    }

    private void openDeleteActionDialog() {
        // This local dialog shadows the progress dialog field. Both choices queue the same
        // DeleteChatMessageJob in the background, differing only in the boolean (true means delete
        // for everyone), and then leave the screen.
        DeleteActionDialog dialog = DeleteActionDialog.newInstance(realm, message.getStanzaId(), conversationType, false, false);
        dialog.setOnButtonClickedListener(new DeleteActionDialog.OnButtonClickedListener() {
            @Override
            public void onDeleteForMe() {
                SocialChainApp.getMiscJobManager().addJobInBackground(new DeleteChatMessageJob(jid, message.getStanzaId(), false, conversationType));
                onBackPressed();
            }

            @Override
            public void onDeleteForEveryOne() {
                SocialChainApp.getMiscJobManager().addJobInBackground(new DeleteChatMessageJob(jid, message.getStanzaId(), true, conversationType));
                onBackPressed();
            }
        });

        dialog.show(getSupportFragmentManager(), "choose");
    }

    /**
     * Forwards by passing the stanza id and conversation details to ShareImageVideoActivity rather
     * than a file path.
     */
    private void forwardImage() {
        Intent intent = new Intent(this, ShareImageVideoActivity.class);
        intent.setAction(MessageAction.FORWARD.name());
        intent.putExtra("ARGS_JID", jid);
        intent.putExtra("ARGS_MSG_FORWARD", true);
        intent.putExtra("ARGS_SELECTED_MESSAGE", message.getStanzaId());
        intent.putExtra("ARGS_CONVERSATION_TYPE", conversationType);
        startActivity(intent);
    }

    /**
     * Acts only when mediaUrl names an existing local file. The view is first turned 90 degrees in
     * the direction of rotateValue; the file is then decoded, rotated by rotateValue, written as a
     * new JPEG, recorded on the message, and the old file is removed. Synchronized so overlapping
     * taps run one at a time.
     */
    private synchronized void rotateImageWithFileStorage(float rotateValue) {
        try {
            if (imageFullScreen != null && !mediaUrl.isEmpty() && new File(mediaUrl).exists()) {
                if (rotateValue > 0)
                    imageFullScreen.setRotation(imageFullScreen.getRotation() + 90);
                else imageFullScreen.setRotation(imageFullScreen.getRotation() - 90);

                // decodeFile returns null for an unreadable image, in which case the view stays
                // turned but the file and message are left unchanged.
                Bitmap bitmap = BitmapFactory.decodeFile(mediaUrl);
                if (bitmap != null) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotateValue);
                    //Rotating Bitmap
                    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    String localFilePath;
                    if (rotatedBitmap != null) {
                        localFilePath = saveBitmapToSendFolder(rotatedBitmap);
                    } else localFilePath = "";

                    // saveBitmapToSendFolder returns an empty string on failure, so an empty path
                    // skips the Realm update and keeps the old file.
                    if (localFilePath != null && !localFilePath.isEmpty()) {
                        String thumb = FileUtils.getFileThumb(localFilePath);
                        realm.executeTransaction(realm -> {
                            message.setLocalFilePath(localFilePath);
                            message.setFileThumb(thumb);
                        });
                        // The old file is deleted only after the new path and thumbnail are
                        // committed, and mediaUrl is then moved to the new file so the next
                        // rotation starts from it.
                        FileUtils.deleteMediaFromStorage(mediaUrl);
                        mediaUrl = localFilePath;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the absolute path of a new JPEG written at quality 85 into the Send folder under
     * external storage, named IMG_ plus AppUtils.getCurrentTime(). A .nomedia marker is created in
     * the FileUtils external path root; createNewFile returns false when it already exists, so the
     * log line runs only on first creation. Any exception or a failed compress yields an empty
     * string.
     */
    public String saveBitmapToSendFolder(Bitmap inImage) {
        String fullPath = "";
        try {
            FileUtils.checkDirectoryExist("aapoon/aapoon Images");
            String nomedia = FileUtils.getExternalFilePath().getPath();

            boolean newFolder = new File(nomedia, ".nomedia").createNewFile();
            if (newFolder)
                ChatUtils.printLog("FileCreateDeleteLog", "" + newFolder);

            File file, directory = new File(Environment.getExternalStorageDirectory().getPath(), "aapoon/aapoon Images/Send");
            if (!directory.exists())
                directory.mkdirs();
            String fileName = "IMG_" + AppUtils.getCurrentTime() + ".jpg";
            fullPath = directory.getAbsolutePath() + File.separator + fileName;
            file = new File(fullPath);
            try (OutputStream fOut = new FileOutputStream(file)) {
                // A false result from compress empties the returned path, while try-with-resources
                // still flushes and closes the stream.
                if (!inImage.compress(Bitmap.CompressFormat.JPEG, 85, fOut))
                    fullPath = "";
                fOut.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            fullPath = "";
        }
        return fullPath;
    }


    /**
     * Captures what the PhotoView currently draws through its drawing cache, writes it at JPEG
     * quality 100 to a tmp file named by the current milliseconds, rescans it into the media
     * store, and offers it through a share chooser.
     */
    private void shareImageIntant() {
        imageFullScreen.setDrawingCacheEnabled(true);
        Bitmap bitmap = imageFullScreen.getDrawingCache();
        File file = null;
        File root = FileUtils.getExternalFilePath();
        file = new File(root, "aapoon/aapoon Images/tmp" + File.separator + new Date().getTime() + ".jpg");
        try {

            ChatUtils.createImageTempFolder();
            // If createNewFile returns false, nothing is written, but sharing still proceeds with
            // that file path.
            if (file.createNewFile()) {
                try (FileOutputStream fOut = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                }
            }
        } catch (Exception e) {
            // Any I/O failure shows a toast and stops before an Intent is built.
            e.printStackTrace();
            Toast.makeText(this, R.string.alert_something_want_wrong, Toast.LENGTH_SHORT).show();
            return;
        }


        FileUtils.reScanMediaDirectory(this, file.getPath());

        // The authority must equal the package name plus ".provider" to match the FileProvider
        // declared for the app; the read-grant flag below lets the receiving app open the content
        // URI.
        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        sharingIntent.setType("image/*");
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(sharingIntent, "Share"));

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgOptMenu:
                showOptionMenu();
                break;
            case R.id.imgRotateRight:
                // Rotation runs only when checkPermissions reports that both storage permissions
                // are held; 2007 is the request code passed with the check.
                if (PermissionUtils.checkPermissions(FullScreenActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2007))
                    rotateImageWithFileStorage(90.0F);
                break;
            case R.id.imgRotateLeft:
                if (PermissionUtils.checkPermissions(FullScreenActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2007))
                    rotateImageWithFileStorage(-90.0F);
                break;
        }

    }

    /**
     * Disposing the subscriptions stops pending upload callbacks from touching the dialog or Realm
     * after destruction; the Realm is closed with the same uuid and class name used to open it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (compositeDisposable != null && !compositeDisposable.isDisposed())
            compositeDisposable.dispose();
        RealmUtils.closeInstance(realm, uuid, getClass().getName());
    }
}

/*
 * Shows a picked image full-screen with a caption box, then either posts it into a conversation or
 * hands the caption back to the caller. onCreate opens a Realm instance keyed by a random uuid and
 * this class name, reads the image path and conversation jid from the intent and binds the views.
 * It loads the conversation and image only when that Realm instance is non-null. Both setData and
 * the conversation change listener apply one rule for the post-settings button: shown only for
 * GROUP conversations whose role value is not above RoleType.ROLE_ADMIN and whose sub-circle count
 * is nonzero. onDestroy removes the listener and closes Realm with the same uuid and name.
 */
package go.socialchains.app.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.jobs.MediaJob;
import go.socialchains.app.chat.jobs.SendMessageToHierarchyCircleJob;
import go.socialchains.app.chat.model.ChatData;
import go.socialchains.app.chat.model.MediaFile;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.BubbleType;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.ConversationType;
import go.socialchains.app.helper.MessageDirection;
import go.socialchains.app.helper.RoleType;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ImageCaptionActivity extends Activity implements View.OnClickListener {

    private PhotoView imageView;
    private ProgressBar pbBar;
    private ImageView ivSend, imgClose;
    private ImageView imgPostSettings;

    private RealmConversation conversation;

    private EmojiconEditText emojiconEditText;

    /**
     * An empty level means sendImage queues no hierarchy-circle job; the value is also returned to
     * the caller as ARGS_SELECTED_LEVEL.
     */
    private String selectedLevel = "";

    private String imagePath = "";
    private String conversationJid = "";
    /**
     * Runs when the managed conversation changes and recomputes the button visibility from the
     * activity's conversation field; the isValid check skips updates once the object is no longer
     * valid.
     */
    private final RealmChangeListener<RealmConversation> conversationChangeListener = conversation -> {
        if (conversation != null && conversation.isValid()) {
            if (this.conversation.getConversationType() == ConversationType.GROUP && this.conversation.getRole() <= RoleType.ROLE_ADMIN && this.conversation.getSubCircleCount() != 0) {
                imgPostSettings.setVisibility(View.VISIBLE);
            } else {
                imgPostSettings.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Paired with the class name so the Realm instance opened in onCreate is the one closed in
     * onDestroy.
     */
    String uuid = UUID.randomUUID().toString();
    Realm realm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_caption);
        // Opened before the view setup; if it comes back null, setData is skipped, so conversation
        // stays null and no image is loaded.
        realm = RealmUtils.getInstance(uuid, getClass().getName());
        getIntentData();
        initView();
        if (realm != null) {
            setData();
        }
        // Must run after initView, since the button fields are null until findViewById fills them.
        setOnClickListner();
    }

    private void setOnClickListner() {
        ivSend.setOnClickListener(this);
        imgPostSettings.setOnClickListener(this);
        imgClose.setOnClickListener(this);
    }

    private void setData() {
        // The listener is registered so that role or sub-circle changes update the button while
        // this screen is open.
        conversation = ConversationApi.getConversation(realm, conversationJid);
        if (conversation != null && conversation.isValid()) {
            conversation.addChangeListener(conversationChangeListener);
            // Example: a GROUP conversation with role ROLE_ADMIN and sub-circle count 3 shows the
            // button; the same group with count 0 hides it.
            if (this.conversation.getConversationType() == ConversationType.GROUP && this.conversation.getRole() <= RoleType.ROLE_ADMIN && this.conversation.getSubCircleCount() != 0) {
                imgPostSettings.setVisibility(View.VISIBLE);
            } else {
                imgPostSettings.setVisibility(View.GONE);
            }
        }
        // Both callbacks only hide the progress bar; returning false lets Glide go on to set the
        // image or its failure drawable itself.
        Glide.with(ImageCaptionActivity.this)
                .load(imagePath)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        pbBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        pbBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageView);

    }

    private void getIntentData() {
        // getStringExtra returns null for a missing extra, replacing the empty defaults.
        imagePath = getIntent().getStringExtra("ARGS_MEDIA_FILE");
        conversationJid = getIntent().getStringExtra("ARGS_JID");
    }

    private void initView() {
        imageView = findViewById(R.id.imageView);
        imgPostSettings = findViewById(R.id.imgPostSettings);
        emojiconEditText = findViewById(R.id.emojicon_edit_text);
        ivSend = findViewById(R.id.ivSend);
        pbBar = findViewById(R.id.pbBar);
        imgClose = findViewById(R.id.imgClose);
    }

    /**
     * Builds an outgoing MSG_IMAGE ChatData from the current user to the conversation jid. With
     * sendToAllCircle it passes a one-element list and the server circle id to
     * ChatUtils.funOpenCircleMapPostLevel and stays on this screen. Otherwise it queues a MediaJob
     * and then opens ConversationActivity. Needs a non-null conversation.
     */
    private void sendImage(String path, String caption, boolean sendToAllCircle) {
        ChatData chatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(), caption, MessageDirection.OUT, SocialChainApp.getMyOriginalJid(), SocialChainApp.getMyOriginalJid(), conversation.getJid(), BubbleType.MSG_IMAGE, conversation.getConversationType());
        chatData.setMediaFile(new MediaFile(path));
        // Overwrites the time set by the constructor, which came from ChatUtils.getCurrentTime,
        // with AppUtils.getCurrentTime.
        chatData.setTime(AppUtils.getCurrentTime());
        if (sendToAllCircle) {
            List<ChatData> list = new ArrayList<>();
            list.add(chatData);
            ChatUtils.funOpenCircleMapPostLevel(this, "" + conversation.getServerCircleId(), list);
        } else {
            SocialChainApp.getMediaJobManager().addJobInBackground(new MediaJob(chatData));
        }
        // The moderation toast is shown on both send paths.
        ChatUtils.funShowToastForModeration(this, conversation.getConversationType(), conversation.getIsModeration(), conversation.getRole());
        // The hierarchy job is queued only for a direct group send with a non-blank level; the
        // level is then cleared so a later send does not repeat it.
        if (conversation.getConversationType() == ConversationType.GROUP && !selectedLevel.trim().isEmpty() && !sendToAllCircle) {
            SocialChainApp.getMiscJobManager().addJobInBackground(new SendMessageToHierarchyCircleJob(conversation.getJid(), BubbleType.MSG_IMAGE, selectedLevel, null, false, "", caption, path, "", "", ""));
            selectedLevel = "";
        }
        if (!sendToAllCircle) {
            Intent cvtRoom = new Intent(ImageCaptionActivity.this, ConversationActivity.class);
            cvtRoom.putExtra("ARGS_JID", conversation.getJid());
            startActivity(cvtRoom);
        }
    }

    @Override
    protected void onDestroy() {
        // Removed before Realm is closed, because the conversation is a managed object of that
        // instance.
        if (conversation != null) conversation.removeChangeListener(conversationChangeListener);
        if (realm != null) RealmUtils.closeInstance(realm, uuid, getClass().getName());
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgClose:
                finish();
                break;
            case R.id.ivSend:
                // For ACTION_SEND the activity posts the message itself; otherwise it acts as a
                // picker and returns RESULT_OK with the trimmed caption, path and level. Either
                // way it then finishes.
                if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
                    if (conversation != null) sendImage(imagePath, emojiconEditText.getText().toString().trim(), false);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("ARGS_MESSAGE", emojiconEditText.getText().toString().trim());
                    intent.putExtra("ARGS_MEDIA_FILE", imagePath);
                    intent.putExtra("ARGS_SELECTED_LEVEL", selectedLevel);
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
                break;
            case R.id.imgPostSettings:
                // Sends to all circles without calling finish, so the screen stays open.
                sendImage(imagePath, emojiconEditText.getText().toString().trim(), true);
                break;
        }


    }


}

/*
 * Shows a detail screen for one chat message: a read-only copy of its bubble plus rows with the
 * delivered and read times. onCreate opens a Realm instance keyed by this screen's uuid and loads
 * the message named by the "ARGS_STANZA_ID" extra. If found, it attaches a change listener and
 * calls setMessageDetail. setMessageDetail clears layMessage, calls one builder by bubble type
 * (each inflates a send-style layout into contentView and fills the shared view fields), then
 * fills the views that all layouts share and the status tick. Later changes to the message refresh
 * only the delivered and read rows, and onDestroy closes the Realm instance with the same uuid and
 * class name used to open it.
 */
package go.socialchains.app.chat.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.chat.utilschat.MaxWidthLinearLayout;
import go.socialchains.app.helper.BubbleType;
import go.socialchains.app.helper.ChatMessageStatus;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.ConversationType;
import go.socialchains.app.helper.DateTimeUtils;
import go.socialchains.app.helper.MessageDirection;
import go.socialchains.app.helper.Utilities;

import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.io.File;
import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageInfoActivity extends AppCompatActivity {

    /**
     * Activity itself, kept as a field so inflation and resource lookups in the bubble builders
     * can use it as the Context.
     */
    Context context = this;
    private Toolbar toolbar;
    LinearLayout layMessage, llRead, llDeleverd;
    View viewRead, viewMiddle, viewDelivered;
    ImageView imgChatBg;
    RealmMessage message;

    /**
     * Random per-instance key passed to both RealmUtils.getInstance and RealmUtils.closeInstance,
     * so the open and close calls of this screen are matched to each other.
     */
    String uuid = UUID.randomUUID().toString();
    /**
     * Opened in onCreate and closed in onDestroy; the null check there covers a destroy that
     * happens before it is assigned.
     */
    Realm realm = null;

    TextView tvNoOfForward, tvNoOfReply, tvDeliveredTime, tvReadTime;
    View contentView;

    LinearLayout llReplyLayout;
    TextView tvReplyUserMsg, tvReplyUserName;
    TextView tvLike, tvDisLike;
    ImageView imgLike, imgDislike, imgReply, imgForward;

    //chatBubble_text_and_delete

    ImageView ivMessageStatus;
    TextView time;
    TextView tvMessage, txtReadMore;
    MaxWidthLinearLayout llWebPreview;
    TextView tvWebtitle, tvWebdescription;
    ImageView imgWebImage;
    ImageView icEditMsg;


    //sendBubbleImage
    ImageView imgPhoto, imgReplyStatus, imgReplyThumb;

    //Document
    TextView tvDocName, tvFileSize, tvExtensionName;

    //multiContact
    LinearLayout llSingleContactView, llMultiContactView;
    TextView tvFirstLatter, tvContactName, tvMultiContactName;
    Button btnViewAllOrInviteMsg;
    CircleImageView imgContactSingleProfile, imgProfileOne, imgProfileTwo, imgProfileThree, imgProfileFour;

    SeekBar audioSeekBar;
    TextView tvTimeDuration;
    ImageView imgPlayPause, imgDownloadAudio;
    ProgressBar pbBar;

    /**
     * Runs on each change to the loaded message and refreshes only the delivered and read rows
     * through showMessageInfo; the bubble itself is not rebuilt, so its counts and status tick
     * stay as first drawn.
     */
    private final RealmChangeListener<RealmMessage> messageChangeListener = realmMessageDetail -> {
        // A Realm object becomes invalid when it is deleted, and reading its fields then would
        // throw, so such notifications are ignored.
        if (!realmMessageDetail.isValid()) {
            //invalid messages
            return;
        }

        showMessageInfo(realmMessageDetail);

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messsage_info_activity);
        // Must come before getLiveMessage below, which reads through this instance.
        realm = RealmUtils.getInstance(uuid, getClass().getName());
        setToolbar();

        initView();
        // When no message matches the id, no listener is added and no bubble is built; only the
        // background resize posted below still runs.
        message = MessageApi.getLiveMessage(realm, getIntent().getStringExtra("ARGS_STANZA_ID"));
        if (message != null) {

            // message listener
            message.addChangeListener(messageChangeListener);

            // A view can have only one parent, so the shared info view is detached from any
            // earlier parent before it is added here.
            View msgTimeView = Utilities.getViewInfoMsg();
            if (msgTimeView.getParent() != null)
                ((ViewGroup) msgTimeView.getParent()).removeView(msgTimeView);
            layMessage.addView(msgTimeView);

            //update
            setMessageDetail();
        }

        // Posted to layMessage so it runs after the views above have been laid out.
        /*
         * Runs after the layout pass, so the height
         * of layMessage is known here
         */

        layMessage.post(() -> {
            // Stretches the background image to the measured message area plus 30 pixels; for
            // example, a layMessage 400 px tall gives an image 430 px tall.
            imgChatBg.getLayoutParams().height = layMessage.getHeight() + 30;
            imgChatBg.requestLayout();
            imgChatBg.setImageResource(R.drawable.ic_chat_bg);
        });


    }

    private void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar above installs the toolbar as the action bar, so getSupportActionBar
        // returns it here; the back arrow it enables is handled in onSupportNavigateUp.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Looks up only the views that belong to the activity layout; the bubble views are looked up
     * by each builder after it inflates its own layout.
     */
    private void initView() {
        layMessage = findViewById(R.id.layMessage);
        imgChatBg = findViewById(R.id.imgChatBg);
        llRead = findViewById(R.id.llRead);
        tvDeliveredTime = findViewById(R.id.tvDeliveredTime);
        tvReadTime = findViewById(R.id.tvReadTime);
        llDeleverd = findViewById(R.id.llDeleverd);
        viewRead = findViewById(R.id.viewRead);
        viewMiddle = findViewById(R.id.viewMiddle);
        viewDelivered = findViewById(R.id.viewDelivered);
    }

    private void funBubbleTextAndDelete() {
        // Inflated against layMessage without attaching it, so the layout params fit that parent;
        // funAddLayoutMessage adds it later, after the shared views are set.
        contentView = getLayoutInflater().inflate(R.layout.chat_bubble_send_txt, layMessage, false);

        ivMessageStatus = contentView.findViewById(R.id.iv_message_status);
        time = contentView.findViewById(R.id.time);
        tvMessage = contentView.findViewById(R.id.tvMessage);
        txtReadMore = contentView.findViewById(R.id.txtReadMore);

        llWebPreview = contentView.findViewById(R.id.llWebPreview);
        tvWebtitle = contentView.findViewById(R.id.tvWebtitle);
        tvWebdescription = contentView.findViewById(R.id.tvWebdescription);
        imgWebImage = contentView.findViewById(R.id.imgWebImage);

        icEditMsg = contentView.findViewById(R.id.icEditMsg);

        // A TextView runs its filters on setText, so text set below is capped at 500 characters;
        // the same 500 is passed to the read-more helper.
        tvMessage.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
        tvMessage.setTextColor(ContextCompat.getColor(context, R.color.black));

        tvMessage.setText(message.getMessage());
        ChatUtils.funReadMoreTextChat(txtReadMore, tvMessage, message.getMessage(), 500);
        // The preview box is hidden only when title, description and image URL are all empty; if
        // any one is present the box shows and each empty part is hidden on its own.
        if (message.getUrlTitle().isEmpty() && message.getUrlDesc().isEmpty() && message.getUrlImage().isEmpty()) {
            llWebPreview.setVisibility(View.GONE);
        } else {

            llWebPreview.setVisibility(View.VISIBLE);
            tvWebtitle.setText(message.getUrlTitle());
            tvWebdescription.setText(message.getUrlDesc());
            tvWebtitle.setVisibility(message.getUrlTitle().isEmpty() ? View.GONE : View.VISIBLE);
            tvWebdescription.setVisibility(message.getUrlDesc().isEmpty() ? View.GONE : View.VISIBLE);
            imgWebImage.setVisibility(message.getUrlImage().isEmpty() ? View.GONE : View.VISIBLE);
            Glide.with(SocialChainApp.getInstance())
                    .load(message.getUrlImage())
                    .centerCrop()
                    .into(imgWebImage);
        }

        // Runs last because it needs icEditMsg, which is looked up above from this layout.
        funCheckMsgEdited();
    }

    /**
     * Used by the image and video bubbles; an empty or whitespace-only caption hides the text view
     * instead of showing a blank line.
     */
    private void funSetCaptionMsg() {
        // Skips the caption when the inflated layout gave no tvMessage view.
        if (tvMessage != null) {
            String captionMsg = message.getMessage().trim();
            if (!captionMsg.isEmpty()) {
                tvMessage.setText(captionMsg);
                tvMessage.setVisibility(View.VISIBLE);
            } else {
                tvMessage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the message quotes an earlier one with non-null, non-empty text; this decides
     * whether the reply box is shown at all.
     */
    private boolean funCheckOldMsg() {
        return message.getOldMessage() != null && !message.getOldMessage().isEmpty();
    }

    /**
     * Image and video quotes show a thumbnail in imgReplyStatus plus the camera badge.
     */
    private boolean funCheckOldMsgType() {
        return message.getOldMessageType() == BubbleType.MSG_IMAGE
                || message.getOldMessageType() == BubbleType.MSG_VIDEO;
    }

    /**
     * Document and contact quotes show only a type badge and no thumbnail.
     */
    private boolean funCheckOldMsgIsDoc() {
        return message.getOldMessageType() == BubbleType.MSG_DOCUMENT
                || message.getOldMessageType() == BubbleType.MSG_CONTACT;
    }

    /**
     * Fills the quoted-message box for the media, document, contact and audio bubbles; it needs
     * llReplyLayout and the other reply fields looked up first from the current layout.
     */
    private void funSetOldMessage() {
        if (funCheckOldMsg()) {
            llReplyLayout.setVisibility(View.VISIBLE);
            // The quoted sender shows as "You" when its JID equals the current user name;
            // otherwise the stored sender name is used.
            tvReplyUserName.setText(message.getOldMessageSenderJid()
                    .equals(SocialChainApp.getUserName()) ? "You"
                    : message.getOldMessageSenderName());
            tvReplyUserMsg.setText(getOldMessageText(message));
            if (funCheckOldMsgType()) {
                imgReplyStatus.setVisibility(View.VISIBLE);
                imgReplyThumb.setVisibility(View.VISIBLE);
                imgReplyThumb.setImageResource(R.drawable.ic_reply_camera);
                String filePath = message.getOldMessageThumb();
                // A thumbnail that fails to load falls back to the generic image icon.
                Glide.with(SocialChainApp.getInstance()).asBitmap().load(filePath).dontAnimate().error(R.drawable.ic_image_msg).into(imgReplyStatus);
            } else {
                if (funCheckOldMsgIsDoc()) {
                    imgReplyStatus.setVisibility(View.GONE);
                    imgReplyThumb.setVisibility(View.VISIBLE);
                    // The badge is the document icon for MSG_DOCUMENT and the contact icon for
                    // MSG_CONTACT, since funCheckOldMsgIsDoc admits only those two types.
                    imgReplyThumb.setImageResource(message.getOldMessageType() == BubbleType.MSG_DOCUMENT ? R.drawable.ic_reply_doc : R.drawable.ic_reply_contact);

                } else {
                    // Text, reply and audio quotes get no badge or thumbnail, only the sender and
                    // the text from getOldMessageText.
                    imgReplyStatus.setVisibility(View.GONE);
                    imgReplyThumb.setVisibility(View.GONE);
                }
            }
        } else {
            llReplyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The image and video builders look up the same view ids and run the same steps; only the
     * inflated layout differs.
     */
    private void funBubbleImage() {
        contentView = getLayoutInflater().inflate(R.layout.chat_bubble_send_image, layMessage, false);

        tvMessage = contentView.findViewById(R.id.tvMessage);
        imgPhoto = contentView.findViewById(R.id.imgPhoto);
        time = contentView.findViewById(R.id.time);

        llReplyLayout = contentView.findViewById(R.id.llReplyLayout);
        tvReplyUserMsg = contentView.findViewById(R.id.tvReplyUserMsg);
        ivMessageStatus = contentView.findViewById(R.id.iv_message_status);
        imgReplyStatus = contentView.findViewById(R.id.imgReplyStatus);
        tvReplyUserName = contentView.findViewById(R.id.tvReplyUserName);
        imgReplyThumb = contentView.findViewById(R.id.imgReplyThumb);

        funSetCaptionMsg();
        funSetOldMessage();

        // Shows the full local file when it exists on disk and falls back to the stored thumbnail
        // otherwise.
        String filePath = new File(message.getLocalFilePath()).exists() ? message.getLocalFilePath() : message.getFileThumb();
        Glide.with(SocialChainApp.getInstance()).asBitmap().load(filePath).dontAnimate().into(imgPhoto);
    }

    /**
     * Unlike the other builders, this one never toggles llReplyLayout and fills the quoted sender
     * and text without checking funCheckOldMsg, so the quote area is shown as the layout defines
     * it.
     */
    private void funBubbleReply() {
        contentView = getLayoutInflater().inflate(R.layout.chat_bubble_send_reply, layMessage, false);

        ivMessageStatus = contentView.findViewById(R.id.iv_message_status);
        time = contentView.findViewById(R.id.time);
        tvMessage = contentView.findViewById(R.id.tvMessage);
        txtReadMore = contentView.findViewById(R.id.txtReadMore);

        tvReplyUserName = contentView.findViewById(R.id.tvReplyUserName);
        imgReplyStatus = contentView.findViewById(R.id.imgReplyStatus);
        tvReplyUserMsg = contentView.findViewById(R.id.tvReplyUserMsg);

        llWebPreview = contentView.findViewById(R.id.llWebPreview);
        tvWebtitle = contentView.findViewById(R.id.tvWebtitle);
        tvWebdescription = contentView.findViewById(R.id.tvWebdescription);
        imgWebImage = contentView.findViewById(R.id.imgWebImage);

        imgReplyThumb = contentView.findViewById(R.id.imgReplyThumb);
        icEditMsg = contentView.findViewById(R.id.icEditMsg);

        tvMessage.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
        tvMessage.setTextColor(ContextCompat.getColor(context, R.color.black));

        tvMessage.setText(message.getMessage());

        // Same "You" rule as in funSetOldMessage: the quoted sender JID is compared with the
        // current user name.
        tvReplyUserName.setText(message.getOldMessageSenderJid()
                .equals(SocialChainApp.getUserName()) ? "You"
                : message.getOldMessageSenderName());
        tvReplyUserMsg.setText(getOldMessageText(message));
        if (funCheckOldMsgType()) {
            imgReplyStatus.setVisibility(View.VISIBLE);
            imgReplyThumb.setVisibility(View.VISIBLE);
            imgReplyThumb.setImageResource(R.drawable.ic_reply_camera);
            String filePath = message.getOldMessageThumb();
            Glide.with(SocialChainApp.getInstance()).asBitmap().load(filePath).dontAnimate().into(imgReplyStatus);
        } else {
            if (funCheckOldMsgIsDoc()) {
                imgReplyStatus.setVisibility(View.GONE);
                imgReplyThumb.setVisibility(View.VISIBLE);
                imgReplyThumb.setImageResource(message.getOldMessageType() == BubbleType.MSG_DOCUMENT ? R.drawable.ic_reply_doc : R.drawable.ic_reply_contact);

            } else {
                imgReplyStatus.setVisibility(View.GONE);
                imgReplyThumb.setVisibility(View.GONE);
            }
        }

        // Runs after the text is set, since the read-more helper is given the same TextView
        // together with the full message and the 500 limit.
        ChatUtils.funReadMoreTextChat(txtReadMore, tvMessage, message.getMessage(), 500);
        funDisplayWebPreview();
        funCheckMsgEdited();
    }

    /**
     * True when any one of the three URL preview fields is non-empty.
     */
    private boolean hasWebPreview() {
        return !message.getUrlTitle().isEmpty() || !message.getUrlDesc().isEmpty() || !message.getUrlImage().isEmpty();
    }

    /**
     * Same rules as the preview block in funBubbleTextAndDelete: the box shows if any field is
     * present, and each empty part is hidden on its own.
     */
    private void funDisplayWebPreview() {
        if (hasWebPreview()) {
            llWebPreview.setVisibility(View.VISIBLE);
            tvWebtitle.setText(message.getUrlTitle());
            tvWebdescription.setText(message.getUrlDesc());
            tvWebtitle.setVisibility(message.getUrlTitle().isEmpty() ? View.GONE : View.VISIBLE);
            tvWebdescription.setVisibility(message.getUrlDesc().isEmpty() ? View.GONE : View.VISIBLE);
            imgWebImage.setVisibility(!message.getUrlImage().isEmpty() ? View.VISIBLE : View.GONE);
            Glide.with(SocialChainApp.getInstance())
                    .load(message.getUrlImage())
                    .centerCrop()
                    .into(imgWebImage);
        } else {
            llWebPreview.setVisibility(View.GONE);
        }


    }

    private void funBubbleVideo() {
        contentView = getLayoutInflater().inflate(R.layout.chat_bubble_send_video, layMessage, false);
        tvMessage = contentView.findViewById(R.id.tvMessage);
        imgPhoto = contentView.findViewById(R.id.imgPhoto);
        time = contentView.findViewById(R.id.time);

        llReplyLayout = contentView.findViewById(R.id.llReplyLayout);
        tvReplyUserMsg = contentView.findViewById(R.id.tvReplyUserMsg);
        ivMessageStatus = contentView.findViewById(R.id.iv_message_status);
        imgReplyStatus = contentView.findViewById(R.id.imgReplyStatus);
        tvReplyUserName = contentView.findViewById(R.id.tvReplyUserName);
        imgReplyThumb = contentView.findViewById(R.id.imgReplyThumb);

        funSetCaptionMsg();
        funSetOldMessage();

        String filePath = new File(message.getLocalFilePath()).exists() ? message.getLocalFilePath() : message.getFileThumb();
        Glide.with(SocialChainApp.getInstance()).asBitmap().load(filePath).dontAnimate().into(imgPhoto);
    }

    /**
     * Shows the document name, its extension taken from the name and a readable size; the bubble
     * has no caption view.
     */
    private void funBubbleDocument() {
        contentView = getLayoutInflater().inflate(R.layout.chat_bubble_send_doc, layMessage, false);
        time = contentView.findViewById(R.id.time);
        llReplyLayout = contentView.findViewById(R.id.llReplyLayout);
        tvReplyUserMsg = contentView.findViewById(R.id.tvReplyUserMsg);
        ivMessageStatus = contentView.findViewById(R.id.iv_message_status);
        imgReplyStatus = contentView.findViewById(R.id.imgReplyStatus);
        tvReplyUserName = contentView.findViewById(R.id.tvReplyUserName);
        tvDocName = contentView.findViewById(R.id.tvDocName);
        tvFileSize = contentView.findViewById(R.id.tvFileSize);
        tvExtensionName = contentView.findViewById(R.id.tvExtensionName);
        imgReplyThumb = contentView.findViewById(R.id.imgReplyThumb);

        funSetOldMessage();

        String mFileName = message.getMediaFile().getFileName();
        tvDocName.setText(mFileName);
        // The extension is everything after the last dot; for example "report.final.pdf" gives
        // "pdf", and a name with no dot shows "-".
        if (!mFileName.isEmpty() && mFileName.contains(".")) {
            String strFileName = mFileName.substring(mFileName.lastIndexOf("."));
            tvExtensionName.setText(strFileName.replace(".", ""));
        } else {
            tvExtensionName.setText("-");
        }
        long mFileSize = message.getMediaFile().getFileSize();
        // The raw byte count is turned into display text by ChatUtils.getStringSizeLengthFile.
        String finalSize = ChatUtils.getStringSizeLengthFile(mFileSize);
        tvFileSize.setText(finalSize);

    }

    /**
     * Any exception while building the contact bubble is logged and swallowed, which also catches
     * the failures that setContactView does not catch itself.
     */
    private void funBubbleContact() {
        //contact_item message bubble
        try {
            contentView = getLayoutInflater().inflate(R.layout.chat_bubble_send_contact, layMessage, false);
            time = contentView.findViewById(R.id.time);
            llReplyLayout = contentView.findViewById(R.id.llReplyLayout);
            tvReplyUserMsg = contentView.findViewById(R.id.tvReplyUserMsg);
            ivMessageStatus = contentView.findViewById(R.id.iv_message_status);
            imgReplyStatus = contentView.findViewById(R.id.imgReplyStatus);
            tvReplyUserName = contentView.findViewById(R.id.tvReplyUserName);

            tvContactName = contentView.findViewById(R.id.tvContactName);
            tvFirstLatter = contentView.findViewById(R.id.tvFirstLatter);
            llMultiContactView = contentView.findViewById(R.id.llMultiContactView);
            llSingleContactView = contentView.findViewById(R.id.llSingleContactView);
            btnViewAllOrInviteMsg = contentView.findViewById(R.id.btnViewAllOrInviteMsg);
            tvMultiContactName = contentView.findViewById(R.id.tvMultiContactName);

            imgContactSingleProfile = contentView.findViewById(R.id.imgContactSingleProfile);
            imgProfileOne = contentView.findViewById(R.id.imgProfileOne);
            imgProfileTwo = contentView.findViewById(R.id.imgProfileTwo);
            imgProfileThree = contentView.findViewById(R.id.imgProfileThree);
            imgProfileFour = contentView.findViewById(R.id.imgProfileFour);
            imgReplyThumb = contentView.findViewById(R.id.imgReplyThumb);

            funSetOldMessage();

            //populate the view with the contact details
            setContactView();
        } catch (Exception e) {
            ChatUtils.printLog("FileCreateDeleteLog", "" + e.getLocalizedMessage());
        }
    }

    /**
     * Expects the message text to be JSON with a "names" string and an "array" of contacts, each
     * holding "name", "avatar" and "contact_type"; blank text leaves the bubble unfilled.
     */
    private void setContactView() {

        try {
            if (!message.getMessage().trim().isEmpty()) {
                JSONObject jsonData = new JSONObject(message.getMessage());
                String contactName = jsonData.optString("names");
                tvContactName.setText(contactName);

                JSONArray mArray = jsonData.optJSONArray("array");
                if (mArray != null) {
                    // More than one contact switches to the stacked avatar layout with a "view
                    // all" button; exactly one uses the single-contact layout.
                    if (mArray.length() > 1) {

                        llMultiContactView.setVisibility(View.VISIBLE);
                        llSingleContactView.setVisibility(View.GONE);

                        btnViewAllOrInviteMsg.setText(context.getResources().getString(R.string.txt_view_all));
                        String mContactName = mArray.optJSONObject(0).optString("name");
                        // For three contacts this reads "<first name> & 2 other Contacts", since
                        // the count excludes the contact already named.
                        tvMultiContactName.setText(mContactName + " & " + (mArray.length() - 1) + " other Contacts");
                        // All four avatar slots are filled without a length check;
                        // funGetContactAvtar returns "" for positions past the end of the array,
                        // and the extra slots are hidden below.
                        ChatUtils.setProfileImage(imgProfileOne, funGetContactAvtar(mArray, 0), ConversationType.NORMAL);
                        ChatUtils.setProfileImage(imgProfileTwo, funGetContactAvtar(mArray, 1), ConversationType.NORMAL);
                        ChatUtils.setProfileImage(imgProfileThree, funGetContactAvtar(mArray, 2), ConversationType.NORMAL);
                        ChatUtils.setProfileImage(imgProfileFour, funGetContactAvtar(mArray, 3), ConversationType.NORMAL);

                        // Decides how many of the four avatars are shown from the contact count.
                        funManageContactAvtarVisibilty(mArray.length());

                    } else {
                        // This branch also runs for an empty array, and there optJSONObject(0) is
                        // null.
                        JSONObject mContactObj = mArray.optJSONObject(0);
                        String contactImage = mContactObj.optString("avatar");
                        String contactType = mContactObj.optString("contact_type");
                        ChatUtils.setProfileImage(imgContactSingleProfile, contactImage, ConversationType.NORMAL);
                        llMultiContactView.setVisibility(View.GONE);
                        llSingleContactView.setVisibility(View.VISIBLE);
                        // Contact types 1 and 2 get a "Message" button and any other value gets an
                        // invite button; a non-numeric type makes Integer.parseInt throw
                        // NumberFormatException, which this method's JSONException catch does not
                        // handle, so it reaches the catch in funBubbleContact.
                        btnViewAllOrInviteMsg.setText(Integer.parseInt(contactType) == 1 || Integer.parseInt(contactType) == 2 ? "Message" : "+ Invite To Talkwave");

                    }
                }

            }
        } catch (JSONException e) {
            // Malformed JSON is only printed, leaving the contact views as they were inflated.
            e.printStackTrace();
        }

    }

    /**
     * Shows one avatar per contact up to four: for example, a count of 3 shows three and hides the
     * fourth, and a count of 2 shows two; counts of 1 or less leave visibility unchanged.
     */
    private void funManageContactAvtarVisibilty(int contactCount) {
        if (contactCount > 3) {
            imgProfileOne.setVisibility(View.VISIBLE);
            imgProfileTwo.setVisibility(View.VISIBLE);
            imgProfileThree.setVisibility(View.VISIBLE);
            imgProfileFour.setVisibility(View.VISIBLE);
        } else if (contactCount > 2) {
            imgProfileOne.setVisibility(View.VISIBLE);
            imgProfileTwo.setVisibility(View.VISIBLE);
            imgProfileThree.setVisibility(View.VISIBLE);
            imgProfileFour.setVisibility(View.GONE);
        } else if (contactCount > 1) {
            imgProfileOne.setVisibility(View.VISIBLE);
            imgProfileTwo.setVisibility(View.VISIBLE);
            imgProfileThree.setVisibility(View.GONE);
            imgProfileFour.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the "avatar" string of the contact at mPosition, or "" when no object exists there.
     */
    private String funGetContactAvtar(JSONArray mArray, int mPosition) {

        // optJSONObject returns null for an index past the end or a non-object entry instead of
        // throwing.
        JSONObject mContacArrayObj = mArray.optJSONObject(mPosition);
        if (mContacArrayObj != null) {
            return mContacArrayObj.optString("avatar");
        }
        return "";
    }

    /**
     * Rebuilds the bubble from scratch; the shared views below come from whichever layout the
     * builder just inflated.
     */
    private void setMessageDetail() {
        // Clears any earlier content so a rebuild does not stack a second bubble in layMessage.
        if (layMessage != null) layMessage.removeAllViews();

        // The builder must assign contentView and time, because both are used right after this
        // switch.
        switch (message.getBubbleType()) {
            case BubbleType.MSG_TEXT:
                funBubbleTextAndDelete();
                break;
            case BubbleType.MSG_IMAGE:
                funBubbleImage();
                break;
            case BubbleType.MSG_VIDEO:
                funBubbleVideo();
                break;
            case BubbleType.MSG_AUDIO:
                funBubbleAudio();
                break;
            case BubbleType.MSG_DOCUMENT:
                funBubbleDocument();
                break;
            case BubbleType.MSG_REPLY:
                funBubbleReply();
                break;

            // Deleted messages reuse the text bubble, so they show whatever text the stored
            // message carries.
            case BubbleType.MSG_DELETE:
                funBubbleTextAndDelete();
                break;
            case BubbleType.MSG_CONTACT:
                //send contact bubble
                funBubbleContact();
                break;
        }

        // These ids are looked up in every bubble type's layout, so each layout passed to the
        // builders needs to contain them.
        tvLike = contentView.findViewById(R.id.tvLike);
        tvDisLike = contentView.findViewById(R.id.tvDisLike);
        tvNoOfForward = contentView.findViewById(R.id.tvNoOfForward);
        tvNoOfReply = contentView.findViewById(R.id.tvNoOfReply);

        imgLike = contentView.findViewById(R.id.imgLike);
        imgDislike = contentView.findViewById(R.id.imgDislike);
        imgReply = contentView.findViewById(R.id.imgReply);
        imgForward = contentView.findViewById(R.id.imgForward);

        // The date header, pin icon and moderation buttons belong to the chat list and are hidden
        // on this screen.
        View vHeaderDate = contentView.findViewById(R.id.headerDate);
        vHeaderDate.setVisibility(View.GONE);

        View iconPinView = contentView.findViewById(R.id.icPin);
        iconPinView.setVisibility(View.GONE);

        contentView.findViewById(R.id.llModerationButtons).setVisibility(View.GONE);
        // The broadcast icon shows only when the message has a broadcast group id, and the
        // forwarded label only when it has a forwarded message id.
        contentView.findViewById(R.id.icBroadcast).setVisibility(message.getBroadcastGroupId().isEmpty() ? View.GONE : View.VISIBLE);
        contentView.findViewById(R.id.tvForwarded).setVisibility(message.getForwardedMessageId().isEmpty() ? View.GONE : View.VISIBLE);


        // Runs before the counts are written and decides whether the count row is visible at all.
        funLikeUnlikeView();

        tvLike.setText(String.valueOf(message.getNoOfLike()));
        tvDisLike.setText(String.valueOf(message.getNoOfDislike()));
        tvNoOfForward.setText(String.valueOf(message.getNoOfForward()));
        tvNoOfReply.setText(String.valueOf(message.getNoOfReply()));

        // Adds the built bubble to layMessage only after all of its views are set up.
        funAddLayoutMessage();

        // Fills the delivered and read rows once at build time; later changes arrive through
        // messageChangeListener.
        showMessageInfo(message);

        // The millisecond message time is formatted by ChatUtils, and the "" prefix turns the
        // result into a String.
        String timeString = "" + ChatUtils.getMessageTimeFromMiliSecs(message.getMessageTime());
        time.setText(timeString);

        // Runs last because it reads ivMessageStatus from the layout inflated above.
        setMessageStatus();


    }

    /**
     * Shows the audio length and picks the download, progress and play controls from the file and
     * send state; playback is not wired up here.
     */
    private void funBubbleAudio() {

        try {
            contentView = getLayoutInflater().inflate(R.layout.chat_bubble_send_audio, layMessage, false);
            time = contentView.findViewById(R.id.time);
            llReplyLayout = contentView.findViewById(R.id.llReplyLayout);
            tvReplyUserMsg = contentView.findViewById(R.id.tvReplyUserMsg);
            ivMessageStatus = contentView.findViewById(R.id.iv_message_status);
            imgReplyStatus = contentView.findViewById(R.id.imgReplyStatus);
            tvReplyUserName = contentView.findViewById(R.id.tvReplyUserName);

            imgPlayPause = contentView.findViewById(R.id.imgPlayPause);
            audioSeekBar = contentView.findViewById(R.id.audioSeekBar);
            tvTimeDuration = contentView.findViewById(R.id.tvTimeDuration);
            imgDownloadAudio = contentView.findViewById(R.id.imgDownloadAudio);
            pbBar = contentView.findViewById(R.id.pbBar);
            // The seek bar is display-only on this screen.
            audioSeekBar.setEnabled(false);

            funSetOldMessage();

            //Audio setup
            tvTimeDuration.setText(ChatUtils.funGetAudioDuration(message.getFileDuration()));

            // An audio file counts as missing only when both the message path and the media file
            // path are blank after trimming.
            if (message.getLocalFilePath().trim().isEmpty() && message.getMediaFile().getLocalFilePath().trim().isEmpty()) {
                funAudioForNoLocalFilePath();
            } else {
                imgPlayPause.setVisibility(View.VISIBLE);
                // With a local file present, play is visible and the download and progress
                // controls follow the send state.
                funAudioShowDownloadPb();
            }
        } catch (Exception e) {
            ChatUtils.printLog("FileCreateDeleteLog", "" + e.getLocalizedMessage());
        }
    }

    private void funAudioForNoLocalFilePath() {
        // Boolean.TRUE.equals treats a null download flag as false; while a download is running,
        // the progress bar shows and the download icon turns INVISIBLE, so its space is kept.
        imgDownloadAudio.setVisibility(Boolean.TRUE.equals(message.getDownloadStart()) ? View.INVISIBLE : View.VISIBLE);
        pbBar.setVisibility(!Boolean.TRUE.equals(message.getDownloadStart()) ? View.GONE : View.VISIBLE);
        imgPlayPause.setVisibility(View.GONE);
    }

    private void funAudioShowDownloadPb() {
        // Outgoing audio hides both controls while its status is one of
        // ChatMessageStatus.MsgSendStatus; otherwise the progress bar shows. Incoming audio with a
        // local file hides both.
        if (message.getMessageDirection() == MessageDirection.OUT) {
            boolean isAudioSending = Arrays.asList(ChatMessageStatus.MsgSendStatus).contains(message.getMessageStatus());
            pbBar.setVisibility(isAudioSending ? View.GONE : View.VISIBLE);
            imgDownloadAudio.setVisibility(isAudioSending ? View.GONE : View.INVISIBLE);
        } else {
            imgDownloadAudio.setVisibility(View.GONE);
            pbBar.setVisibility(View.GONE);
        }

    }

    private void funAddLayoutMessage() {
        // Guards against a builder that left contentView unset.
        if (layMessage != null && contentView != null) {
            layMessage.addView(contentView);
        }

    }

    /**
     * True when any of likes, dislikes, forwards or replies is above zero.
     */
    private boolean funCheckCountMoreThen() {
        return message.getNoOfLike() > 0 || message.getNoOfDislike() > 0 || message.getNoOfForward() > 0 || message.getNoOfReply() > 0;
    }

    /**
     * The count row is hidden only when all four counts are zero; for example, one forward and
     * nothing else still shows it.
     */
    private void funLikeUnlikeView() {
        if (funCheckCountMoreThen()) {
            contentView.findViewById(R.id.llLikUnlikeMenu).setVisibility(View.VISIBLE);
        } else {
            contentView.findViewById(R.id.llLikUnlikeMenu).setVisibility(View.GONE);
        }
    }

    private void funCheckMsgEdited() {
        if (message != null) {
            // The edit icon shows only for a message marked as edited.
            icEditMsg.setVisibility(message.isMessageEdited() ? View.VISIBLE : View.GONE);
        } else {
            icEditMsg.setVisibility(View.GONE);
        }
    }


    /**
     * Takes the message object from the caller, so the listener can pass the updated record it
     * receives.
     */
    private void showMessageInfo(RealmMessage mstMessageDetail) {

        long deliverTimeLong = mstMessageDetail.getDeliveredTime();
        long readTimeLong = mstMessageDetail.getReadTime();

        // A delivered time of 0 counts as unknown and falls back to the read time, so a read
        // message always shows a delivered row; for example, delivered 0 and read 5000 fill both
        // rows with the same formatted time.
        String deliverTime = deliverTimeLong != 0 ? DateTimeUtils.getMessageDateWithTimeFromMiliSecs(deliverTimeLong) : (readTimeLong != 0 ? DateTimeUtils.getMessageDateWithTimeFromMiliSecs(readTimeLong) : "");
        String readTime = readTimeLong != 0 ? DateTimeUtils.getMessageDateWithTimeFromMiliSecs(readTimeLong) : "";

        // With no usable time, the delivered row and its divider are hidden.
        if (deliverTime.isEmpty()) {
            llDeleverd.setVisibility(View.GONE);
            viewDelivered.setVisibility(View.GONE);
        } else {tvDeliveredTime.setText(deliverTime);
            llDeleverd.setVisibility(View.VISIBLE);
            viewDelivered.setVisibility(View.VISIBLE);

        }

        // A read time of 0 hides the read row together with both dividers around it.
        if (readTime.isEmpty()){
            llRead.setVisibility(View.GONE);
            viewRead.setVisibility(View.GONE);
            viewMiddle.setVisibility(View.GONE);
        } else {
            tvReadTime.setText(readTime);
            llRead.setVisibility(View.VISIBLE);
            viewRead.setVisibility(View.VISIBLE);
            viewMiddle.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Text for the quoted message: text and reply quotes show their own text, media and contact
     * quotes a fixed label, and any other type "".
     */
    private String getOldMessageText(RealmMessage message) {
        String text = "";
        switch (message.getOldMessageType()) {
            case BubbleType.MSG_TEXT:
            case BubbleType.MSG_REPLY:
                text = message.getOldMessage();
                break;
            case BubbleType.MSG_IMAGE:
                text = "Image";
                break;

            case BubbleType.MSG_VIDEO:
                text = "Video";
                break;
            case BubbleType.MSG_AUDIO:
                text = "Audio";
                break;
            case BubbleType.MSG_CONTACT:
                text = "Contact";
                break;

            case BubbleType.MSG_DOCUMENT:
                text = "Document";
                break;
        }
        return text;
    }

    protected void setMessageStatus() {
        // Returns early when the layout has no status icon or no message is loaded.
        if (ivMessageStatus == null || message == null)
            return;
        ivMessageStatus.setVisibility(View.VISIBLE);
        // Sent shows a single tick, delivered the delivered tick, read the read tick, and hidden a
        // transparent image.
        switch (message.getMessageStatus()) {
            //sendWithSingleTick
            case ChatMessageStatus.SENT:
                ivMessageStatus.setImageResource(R.drawable.ic_single_tick);
                break;
            //DeliveredWithDoubleTick
            case ChatMessageStatus.DELIVERED:
                ivMessageStatus.setImageResource(R.drawable.ic_deliver_tick);
                break;
            //readWithBlueTick
            case ChatMessageStatus.READ:
                ivMessageStatus.setImageResource(R.drawable.ic_read_tick);
                break;
            case ChatMessageStatus.HIDDEN:
                ivMessageStatus.setImageResource(android.R.color.transparent);
                break;
            // Any other status, including ones not listed here, shows the pending tick.
            default:
                ivMessageStatus.setImageResource(R.drawable.ic_pending_tick);
                break;
        }

    }

    /**
     * Any nonzero action picks negativeIcon and zero picks positiveIcon; for example, action 1
     * returns negativeIcon.
     */
    private int funGetImageByMessageAction(int messageAction, int positiveIcon, int negativeIcon) {
      return   messageAction != 0 ? negativeIcon : positiveIcon;
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar back arrow act like the back button; returning true marks the
        // navigation as handled.
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes with the same uuid and class name used to open the instance in onCreate.
        if (realm != null) {
            RealmUtils.closeInstance(realm, uuid, getClass().getName());
        }
        // Drops the reference to the inflated bubble once the screen is destroyed.
        contentView = null;
    }


}

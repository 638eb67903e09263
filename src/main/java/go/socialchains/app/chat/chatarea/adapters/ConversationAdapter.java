/*
 * Turns a live Realm list of chat messages into RecyclerView rows. getItemViewType picks a layout
 * resource from each message's direction and bubble type, onCreateViewHolder inflates that id, and
 * onBindViewHolder fills the bubble-specific views, then the shared time, status, counter,
 * moderation and selection views, then the day header. One MediaPlayer field serves every audio
 * row; playingPosition and playingHolder name the row that owns it, and a main-thread Handler
 * refreshes that row's seek bar every 100 ms through handleMessage. Most taps go to
 * MessageActionApiCallInterface or OnContactButtonClick, and multi-selection mode disables most of
 * them. setConversation and updateMultiSelection change shared state and rebind all rows.
 */
package go.socialchains.app.chat.chatarea.adapters;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.chatarea.MessageActionApiCallInterface;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.helper.ChatMessageStatus;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.ConversationType;
import go.socialchains.app.helper.DateTimeUtils;
import go.socialchains.app.helper.MessageDirection;
import go.socialchains.app.helper.RoleType;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

//````````````````````````````````Adapter class for displaying Conversation data`````````````````````````````````````
public class ConversationAdapter extends RealmRecyclerViewAdapter<RealmMessage, ConversationAdapter.MyViewHolder> implements Handler.Callback {

    /**
     * Conversation shown by this list. Pin, broadcast, moderation, sender-name and status
     * decisions read its type, role and pin ids on every bind. setConversation replaces it and
     * rebinds; helpers check it with DBUtils.checkRealmObjectValid before use, except
     * setMessageStatus and the incoming-message branch of the bind.
     */
    public RealmConversation conversation = null;
    /**
     * Activity used for colors, strings, toasts, MediaPlayer creation and the contact-check task.
     */
    private final AppCompatActivity context;
    /**
     * One listener instance is attached to every audio bubble's seek bar, so it always acts on the
     * single shared mediaPlayer rather than on the row it was attached to.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags move playback; the handler's own setProgress calls arrive with
            // fromUser false, so the seek bar and player do not feed back into each other.
            if (fromUser) {
                mediaPlayer.seekTo(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            ChatUtils.printLog("FileCreateDeleteLog", "");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            ChatUtils.printLog("FileCreateDeleteLog", "");
        }
    };
    /**
     * Null while no audio is loaded; created in startMediaPlayer and released and nulled in both
     * releaseMediaPlayer overloads.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Holder currently showing the playing audio; handleMessage and updatePlayingView write into
     * it. onViewRecycled clears it, and a rebind of playingPosition sets it again.
     */
    private MyViewHolder playingHolder;
    /**
     * Adapter position of the audio row that owns mediaPlayer, or -1 when none does; set to -1 in
     * the constructor and on every release.
     */
    private int playingPosition;
    /**
     * Handler message code; handleMessage only reacts to this value and updateNonPlayingView
     * removes pending messages by it.
     */
    private static final int MSG_UPDATE_SEEK_BAR = 1845;
    /**
     * Scratch value passed between two calls of the same bind: funDisplaySenderProfile writes it
     * for incoming messages, and funCheckSenderNameDisplayOrNot reads it a few steps later, so
     * that order must be kept.
     */
    private int senderNameVisibility;
    /**
     * Bound to the main looper with this adapter as callback, so seek bar ticks run on the UI
     * thread where views may be touched.
     */
    private Handler uiUpdateHandler;
    /**
     * Loaded once in the constructor and reused for both the normal text style and the italic
     * deleted-message style.
     */
    private Typeface typefaceMsg;
    /**
     * When true, bind turns off clickability of per-bubble controls and action chips; changed
     * through updateMultiSelection.
     */
    private boolean multiSelection;
    private final MessageActionApiCallInterface messageActionApiCallInterface;
    private final OnContactButtonClick contactButtonClick;  // button click for contact bubble
    /**
     * Stanza ids of the messages currently selected. The reference is stored as given, so changes
     * the caller makes show on the next bind; checkForSelection treats null as nothing selected.
     */
    private final List<String> selectedMessageIdList;


    /**
     * The data collection drives the rows, while conversation, the selection list and the
     * multi-selection flag are shared by every bind.
     */
    public ConversationAdapter(AppCompatActivity context, OrderedRealmCollection<RealmMessage> data,
                               RealmConversation conversation, List<String> selectedMessageIdList, boolean mutliSelection, MessageActionApiCallInterface messageActionApiCallInterface,
                               OnContactButtonClick contactButtonClick) {
        // autoUpdate true makes the Realm adapter listen to the collection and notify the
        // RecyclerView on changes, so no manual notify is needed when messages are written.
        super(data, true);
        this.context = context;
        this.conversation = conversation;
        this.selectedMessageIdList = selectedMessageIdList;
        this.messageActionApiCallInterface = messageActionApiCallInterface;
        this.contactButtonClick = contactButtonClick;
        this.multiSelection = mutliSelection;
        // No audio row is playing at start.
        playingPosition = -1;
        // Callbacks land in handleMessage on this adapter.
        uiUpdateHandler = new Handler(Looper.getMainLooper(), this);
        // Font lookup happens once here instead of on every bind.
        typefaceMsg = ResourcesCompat.getFont(context, R.font.gilroy_regular_400);
    }

    /**
     * viewType is already a layout resource id from getItemViewType and is inflated as is. One
     * MyViewHolder class serves every layout, so the holder's fields are null for ids that layout
     * lacks.
     */
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewItem;
        viewItem = (LayoutInflater.from(parent.getContext())).inflate(viewType, parent, false);
        return new MyViewHolder(viewItem);
    }

    /**
     * True when at least one of title, description or image URL is non-empty; an all-empty preview
     * keeps the block hidden.
     */
    private boolean funCheckWebDataNotEmpty(RealmMessage item) {
        return !item.getUrlTitle().isEmpty() || !item.getUrlDesc().isEmpty() || !item.getUrlImage().isEmpty();
    }

    /**
     * Fills the link preview block and the edited icon. Each preview part is hidden on its own
     * when its field is empty, so a title-only preview shows just the title, and tapping the block
     * passes the stored URL to onWebPreviewClick.
     */
    private void funDisplayWebPreview(RealmMessage item, MyViewHolder vh, int likLIkUnLikeVisi) {
        // The whole block is set VISIBLE or GONE on each call because recycled holders keep the
        // previous row's state.
        if (funCheckWebDataNotEmpty(item)) {
            vh.llWebPreview.setVisibility(View.VISIBLE);
            vh.tvWebtitle.setText(item.getUrlTitle());
            vh.tvWebdescription.setText(item.getUrlDesc());
            vh.tvWebtitle.setVisibility(funGetWebVisibility(item.getUrlTitle().isEmpty()));
            vh.tvWebdescription.setVisibility(funGetWebVisibility(item.getUrlDesc().isEmpty()));
            vh.imgWebImage.setVisibility(funGetWebVisibility(item.getUrlImage().isEmpty()));
            Glide.with(SocialChainApp.getInstance().getApplicationContext()).load(item.getUrlImage()).centerCrop().into(vh.imgWebImage);
            vh.llWebPreview.setOnClickListener(
                    view ->
                            messageActionApiCallInterface.onWebPreviewClick(item.getUrlWeb())
            );

        } else {
            vh.llWebPreview.setVisibility(View.GONE);
        }
        // Reuses the empty-to-GONE helper with an inverted flag: an edited message gives false and
        // so VISIBLE, an unedited one gives GONE.
        vh.icEditMsg.setVisibility(funGetWebVisibility(!item.isMessageEdited()));
    }

    /**
     * Shows the quoted message of a reply. The quote block appears only when the old message text
     * is non-null and non-empty, and tapping it reports the view, message and position to
     * onReplyMessageClickEvent.
     */
    private void funDisplayOldMessage(RealmMessage item, int pos, MyViewHolder vh) {
        if (item.getOldMessage() != null && !item.getOldMessage().isEmpty()) {
            vh.llReplyLayout.setVisibility(View.VISIBLE);
            // The quoted author reads "You" when the old sender id equals the current user's name;
            // otherwise the stored sender name is shown.
            vh.tvReplyUserName.setText(item.getOldMessageSenderJid().equals(SocialChainApp.getUserName()) ? "You" : item.getOldMessageSenderName());
            vh.tvReplyUserMsg.setText(getOldMessageText(item));
            // Old types 2 and 3 show a camera icon plus a thumbnail loaded from
            // getOldMessageThumb; 4, 5 and 11 show only an icon from funGetReplyIcon; any other
            // type hides both. Every branch sets both views, which recycled holders need.
            switch (item.getOldMessageType()) {
                case 2:
                case 3:
                    vh.imgReplyStatus.setVisibility(View.VISIBLE);
                    vh.imgReplyThumb.setVisibility(View.VISIBLE);
                    vh.imgReplyThumb.setImageResource(R.drawable.ic_reply_camera);
                    String url = item.getOldMessageThumb();
                    Glide.with(SocialChainApp.getInstance().getApplicationContext()).asBitmap().load(url).dontAnimate().into(vh.imgReplyStatus);
                    break;
                case 4:
                case 5:
                case 11:
                    vh.imgReplyStatus.setVisibility(View.GONE);
                    vh.imgReplyThumb.setVisibility(View.VISIBLE);
                    vh.imgReplyThumb.setImageResource(funGetReplyIcon(item.getOldMessageType()));
                    break;
                default:
                    vh.imgReplyStatus.setVisibility(View.GONE);
                    vh.imgReplyThumb.setVisibility(View.GONE);
                    break;

            }
            vh.llReplyLayout.setOnClickListener(view -> messageActionApiCallInterface.onReplyMessageClickEvent(view, item, pos));
        } else {
            vh.llReplyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Binds one row in three stages: a bubble-type switch fills the type's own views, a shared
     * block for every type except 8 and 12 fills time, status, sender, counters, moderation,
     * selection and clickability, and a last stage decides the day header.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder vh, @SuppressLint("RecyclerView") final int pos) {

        // The position is used again inside click lambdas, so those lambdas report the position
        // held at bind time.
        final RealmMessage item = getItem(pos);
        // Sender conversation linked to the message; used for the displayed sender name and passed
        // to onSenderNameClick.
        RealmConversation messageSender = item.getRealmConversation();

        // Computed once and reused for the counter menu, the web preview call and
        // funHideShowMsgAction.
        int likLIkUnLikeVisi = funCheckLikeUnlikeViewVisi(item);

        // Bubble types 1 and 7 share the text layout, so case 1 resets color, deleted icon and
        // typeface that a recycled deleted bubble may have left behind.
        switch (item.getBubbleType()) {
            case 1:
                //````````````````````For Simple Txt Chat Message`````````````````````````
                vh.tvMessage.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
                // Black text and the NORMAL style undo case 7's grey italic when a recycled text
                // holder comes back as a normal message.
                vh.tvMessage.setTextColor(ContextCompat.getColor(context, R.color.black));
                vh.tvMessage.setText(item.getMessage());
                vh.imgDeletedIcon.setVisibility(View.GONE);
                vh.tvMessage.setTypeface(typefaceMsg, Typeface.NORMAL);
                // The read-more helper receives the full message and the same 500 limit that the
                // length filter above puts on the view.
                ChatUtils.funReadMoreTextChat(vh.txtReadMore, vh.tvMessage, item.getMessage(), 500);

                //Display web
                funDisplayWebPreview(item, vh, likLIkUnLikeVisi);
                break;
            // Image (2) and video (3) bubbles: optional caption, reply quote, picture or GIF,
            // download state and tap handling.
            case 2:
            case 3:

                //````````````````Image/Video Data show for Image and Video bubble`````````````````````````````````````
                String message = item.getMessage().trim();
                // The caption is shown only when the trimmed message is non-empty; when empty,
                // read-more is hidden too so no stale link remains.
                if (!message.isEmpty()) {
                    vh.tvMessage.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
                    vh.tvMessage.setTextColor(ContextCompat.getColor(context, R.color.black));
                    vh.tvMessage.setText(message);
                    vh.tvMessage.setVisibility(View.VISIBLE);
                    ChatUtils.funReadMoreTextChat(vh.txtReadMore, vh.tvMessage, item.getMessage(), 500);
                } else {
                    vh.tvMessage.setVisibility(View.GONE);
                    vh.txtReadMore.setVisibility(View.GONE);
                }

                // The reply quote is drawn before the media so both appear in the same bubble.
                funDisplayOldMessage(item, pos, vh);

                // For images the downloaded local file is used if it exists on disk, otherwise the
                // thumbnail; videos always use the thumbnail. Example: an image whose local path
                // points to a deleted file falls back to getFileThumb.
                String filePath = ((item.getBubbleType() == 2) ? ((new File(item.getLocalFilePath()).exists()) ? item.getLocalFilePath() : item.getFileThumb()) : item.getFileThumb());
                // GIF detection is a case-insensitive substring test on the path, so "IMG.GIF"
                // matches and is shown with the GIF view instead of Glide.
                if (filePath.toLowerCase(Locale.ROOT).contains(".gif")) {
                    vh.gifView.setVisibility(View.VISIBLE);
                    vh.imgPlayGif.setVisibility(View.VISIBLE);
                    vh.clImage.setVisibility(View.GONE);
                    try {
                        // The drawable is limited to one loop and stopped right away, so the first
                        // frame shows until the play overlay is tapped; the listener shows the
                        // overlay again when a loop ends.
                        final GifDrawable gifFromPath = new GifDrawable(filePath);
                        gifFromPath.setLoopCount(1);
                        gifFromPath.stop();
                        gifFromPath.addAnimationListener(
                                loopNumber -> vh.imgPlayGif.setVisibility(View.VISIBLE)
                        );
                        vh.gifView.setImageDrawable(gifFromPath);
                        vh.gifView.setOnClickListener(view ->
                                messageActionApiCallInterface.onFullScreenImageVideoClick(item)
                        );
                        // Starting only when not playing keeps repeated taps from restarting a
                        // running loop; reset rewinds to the first frame before start.
                        vh.imgPlayGif.setOnClickListener(view -> {
                            if (!gifFromPath.isPlaying()) {
                                gifFromPath.reset();
                                gifFromPath.start();
                                vh.imgPlayGif.setVisibility(View.GONE);
                            }
                        });
                    } catch (IOException e) {
                        // If the file cannot be decoded as a GIF, the GIF views are cleared and
                        // hidden and the path is loaded as a normal picture through Glide.
                        e.printStackTrace();
                        vh.gifView.setImageDrawable(null);
                        vh.gifView.setVisibility(View.GONE);
                        vh.imgPlayGif.setVisibility(View.GONE);
                        vh.clImage.setVisibility(View.VISIBLE);
                        Glide.with(SocialChainApp.getInstance().getApplicationContext()).load(filePath)
                                .dontAnimate().fitCenter().into(vh.imgPhoto);
                    }
                } else {                //else other image format
                    // Only image bubbles hide the GIF views here; video bubbles leave them as the
                    // layout sets them.
                    if (item.getBubbleType() == 2) {
                        vh.gifView.setVisibility(View.GONE);
                        vh.imgPlayGif.setVisibility(View.GONE);
                    }
                    vh.clImage.setVisibility(View.VISIBLE);
                    // A 10 percent thumbnail of the same file is shown while the full image loads,
                    // and DiskCacheStrategy.DATA caches the source data rather than the
                    // transformed result.
                    RequestBuilder<Drawable> thumbnailRequest = Glide.with(SocialChainApp.getInstance().getApplicationContext()).load(new File(filePath)).thumbnail(0.1f);
                    Glide.with(SocialChainApp.getInstance().getApplicationContext()).load(new File(filePath))
                            .dontAnimate().fitCenter().diskCacheStrategy(DiskCacheStrategy.DATA)
                            .thumbnail(thumbnailRequest)
                            .into(vh.imgPhoto);
                }
                // The media counts as not downloaded only when both the message's and the media
                // file's local paths are blank after trimming.
                if (item.getLocalFilePath().trim().isEmpty() && item.getMediaFile().getLocalFilePath().trim().isEmpty()) {
                    vh.imgDownload.setVisibility(View.VISIBLE);
                    // Anything other than Boolean.TRUE counts as no download started, so the
                    // progress bar stays hidden until a download begins.
                    vh.pbBar.setVisibility(Boolean.TRUE.equals(item.getDownloadStart()) ? View.VISIBLE : View.GONE);
                    vh.pbBar.setProgress(item.getFileUploadDownloadProgress());
                } else {
                    vh.imgDownload.setVisibility(View.GONE);
                    // For outgoing media the progress bar stays up until the status is one of
                    // ChatMessageStatus.MsgSendStatus; incoming media that is already local never
                    // shows it.
                    if (item.getMessageDirection() == MessageDirection.OUT) {
                        // Holds a visibility value, not a boolean: GONE when the status is in
                        // MsgSendStatus, otherwise VISIBLE.
                        int isMessageSentStatus = Arrays.asList(ChatMessageStatus.MsgSendStatus).contains(item.getMessageStatus()) ? View.GONE : View.VISIBLE;
                        vh.pbBar.setVisibility(isMessageSentStatus);
                    } else {
                        vh.pbBar.setVisibility(View.GONE);
                    }
                }

                // Both the download icon and, below, the photo itself can start the download.
                vh.imgDownload.setOnClickListener(v ->
                        messageActionApiCallInterface.onDownloadClick(item, pos));

                // The choice is made at tap time from the download icon's visibility: visible
                // means fetch the file, hidden means open it full screen.
                vh.imgPhoto.setOnClickListener(view -> {
                    if (vh.imgDownload.getVisibility() == View.VISIBLE) {
                        messageActionApiCallInterface.onDownloadClick(item, pos);
                    } else {
                        messageActionApiCallInterface.onFullScreenImageVideoClick(item);
                    }
                });
                break;
            // Audio bubble: quote, duration, play state, download state and the play/pause toggle
            // on the shared player.
            case 4:
                //````````````````````Audio Data show for Audio bubble`````````````````````````````````````

                funDisplayOldMessage(item, pos, vh);
                // Total duration text comes from the stored file duration, not from the player, so
                // it shows before any playback.
                String durationFormatted = ChatUtils.funGetAudioDuration(item.getFileDuration());
                // When the playing row is rebound, this holder becomes playingHolder so seek bar
                // ticks go to the view now on screen; any other row is reset to the idle look.
                if (pos == playingPosition) {
                    playingHolder = vh;
                    updatePlayingView();
                } else {
                    updateNonPlayingView(vh);
                }
                vh.tvTotalTimeDuration.setText(durationFormatted);

                // Same download test as for images; the audio download icon turns INVISIBLE rather
                // than GONE while downloading, keeping its space for the progress bar.
                if (item.getLocalFilePath().trim().isEmpty() && item.getMediaFile().getLocalFilePath().trim().isEmpty()) {
                    vh.imgDownloadAudio.setVisibility(Boolean.TRUE.equals(item.getDownloadStart()) ? View.INVISIBLE : View.VISIBLE);
                    vh.pbBar.setVisibility(Boolean.TRUE.equals(item.getDownloadStart()) ? View.VISIBLE : View.GONE);
                    vh.pbBar.setProgress(item.getFileUploadDownloadProgress());
                    // Play is offered only once a local path exists.
                    vh.imgPlayPause.setVisibility(View.GONE);
                } else {
                    vh.imgPlayPause.setVisibility(View.VISIBLE);
                    // An outgoing clip still sending shows the progress bar with the download icon
                    // INVISIBLE; once the status is in MsgSendStatus both are GONE.
                    if (item.getMessageDirection() == MessageDirection.OUT) {
                        boolean isMessageSentStatus = Arrays.asList(ChatMessageStatus.MsgSendStatus).contains(item.getMessageStatus());
                        vh.pbBar.setVisibility(isMessageSentStatus ? View.GONE : View.VISIBLE);
                        vh.imgDownloadAudio.setVisibility(isMessageSentStatus ? View.GONE : View.INVISIBLE);
                    } else {
                        vh.imgDownloadAudio.setVisibility(View.GONE);
                        vh.pbBar.setVisibility(View.GONE);
                    }
                }


                vh.imgDownloadAudio.setOnClickListener(v ->
                        messageActionApiCallInterface.onDownloadClick(item, pos));


                // Toggles playback for this row. Tapping the playing row pauses or resumes;
                // tapping another row resets the old holder, releases the old player and starts a
                // new one on this file.
                vh.imgPlayPause.setOnClickListener(view -> {
                    // The file must exist on disk at tap time; otherwise a toast is shown and
                    // player state is left untouched.
                    if (!item.getLocalFilePath().isEmpty() && (new File(item.getLocalFilePath())).exists()) {
                        // Same row: only pause or resume, keeping the current playback position.
                        if (pos == playingPosition) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                            } else {
                                mediaPlayer.start();
                            }
                        } else {
                            // playingPosition is set before the old holder is reset;
                            // updateNonPlayingView compares holders, not positions, so this order
                            // does not change which ticks get removed.
                            playingPosition = pos;
                            // A null player means nothing was loaded, so there is nothing to reset
                            // or release.
                            if (mediaPlayer != null) {
                                if (playingHolder != null) {
                                    updateNonPlayingView(playingHolder);
                                }
                                mediaPlayer.release();
                            }
                            playingHolder = vh;
                            // The stored duration is passed so the completion path can use it.
                            startMediaPlayer(Uri.fromFile(new File(item.getLocalFilePath())), item.getFileDuration());
                        }
                        // Runs after both branches so the icon and the tick loop follow the
                        // player's new playing state.
                        updatePlayingView();
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.audio_not_exist), Toast.LENGTH_SHORT).show();
                    }
                });

                // The shared listener is attached on every bind, so a recycled holder keeps a
                // working listener.
                vh.audioSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
                break;
            // Document bubble: name, extension label, size text, download state and open/download
            // taps.
            case 5:

                //````````````````````Documents Data show for Docs bubble`````````````````````````````````````
                funDisplayOldMessage(item, pos, vh);
                // Size and name come from the attached media file record, not from the message
                // text.
                long sizeFile = item.getMediaFile().getFileSize();
                String fileName = item.getMediaFile().getFileName();
                // The extension is the text after the last dot. Example: "report.final.pdf" gives
                // ".pdf", shown as "pdf", with size text like "<size> pdf file".
                if (!fileName.isEmpty() && fileName.contains(".")) {
                    // lastIndexOf takes only the final dot, so multi-dot names keep just their
                    // last suffix.
                    String extNmae = fileName.substring(fileName.lastIndexOf("."));
                    vh.tvExtensionName.setText(extNmae.replace(".", ""));
                    vh.tvFileSize.setText(ChatUtils.getStringSizeLengthFile(sizeFile) + " " + vh.tvExtensionName.getText().toString() + " file");
                } else {
                    // Names without a dot show "-" and the bare size text.
                    vh.tvExtensionName.setText("-");
                    vh.tvFileSize.setText(ChatUtils.getStringSizeLengthFile(sizeFile));
                }
                vh.tvDocName.setText(fileName);

                // Same two-path test as the other media bubbles decides whether the file still
                // needs downloading.
                if (item.getLocalFilePath().trim().isEmpty() && item.getMediaFile().getLocalFilePath().trim().isEmpty()) {

                    // Here the download icon is GONE during download, unlike audio's INVISIBLE.
                    vh.imgDownloadFile.setVisibility(Boolean.TRUE.equals(item.getDownloadStart()) ? View.GONE : View.VISIBLE);
                    vh.pbBar.setVisibility(Boolean.TRUE.equals(item.getDownloadStart()) ? View.VISIBLE : View.GONE);
                    vh.pbBar.setProgress(item.getFileUploadDownloadProgress());
                } else {
                    vh.imgDownloadFile.setVisibility(View.GONE);
                    if (item.getMessageDirection() == MessageDirection.OUT) {
                        int isMessageSentStatus;
                        isMessageSentStatus = Arrays.asList(ChatMessageStatus.MsgSendStatus).contains(item.getMessageStatus()) ? View.GONE : View.VISIBLE;
                        vh.pbBar.setVisibility(isMessageSentStatus);
                    } else {
                        vh.pbBar.setVisibility(View.GONE);
                    }
                }

                // Tapping the extension icon opens the document through onDocClick whatever its
                // download state.
                vh.llDocExtIcon.setOnClickListener(v -> messageActionApiCallInterface.onDocClick(item, pos));

                vh.imgDownloadFile.setOnClickListener(v ->
                        messageActionApiCallInterface.onDownloadClick(item, pos));

                break;
            // Reply to a text message: the body text plus the quoted message, with a link preview
            // when present.
            case 6:

                //```````````````````Reply chat with simple text chat message`````````````````````````````````````
                vh.tvMessage.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
                vh.tvMessage.setTextColor(ContextCompat.getColor(context, R.color.black));
                vh.tvMessage.setText(item.getMessage());
                // Name and quoted text are set here and again inside funDisplayOldMessage, which
                // also decides whether the quote block is visible.
                vh.tvReplyUserName.setText(item.getOldMessageSenderJid().equals(SocialChainApp.getUserName()) ? "You" : item.getOldMessageSenderName());

                vh.tvReplyUserMsg.setText(getOldMessageText(item));

                // The quote block is hidden when the old message is empty, even for this reply
                // bubble type.
                funDisplayOldMessage(item, pos, vh);
                ChatUtils.funReadMoreTextChat(vh.txtReadMore, vh.tvMessage, item.getMessage(), 500);

                //for display web data in case of reply bubble
                funDisplayWebPreview(item, vh, likLIkUnLikeVisi);

                break;
            // Deleted message: direction picks the wording shown in place of the content.
            case 7:

                //````````````````````````````Deleted Message Bubble code here``````````````````````````````
                vh.tvMessage.setText(item.getMessageDirection() == MessageDirection.IN ? context.getString(R.string.this_message_was_deleted) : context.getString(R.string.you_deleted_this_msg));
                // Grey italic text and the deleted icon mark the bubble; read-more, web preview
                // and edit icon are hidden because this type shares the text layout.
                vh.tvMessage.setTextColor(ContextCompat.getColor(context, android.R.color.tab_indicator_text));
                vh.imgDeletedIcon.setVisibility(View.VISIBLE);
                vh.tvMessage.setTypeface(typefaceMsg, Typeface.ITALIC);
                vh.txtReadMore.setVisibility(View.GONE);
                vh.llWebPreview.setVisibility(View.GONE);
                vh.icEditMsg.setVisibility(View.GONE);
                break;
            // System message: only the header text is set, and the shared block below skips this
            // type.
            case 8:

                //````````````````````````````System Message Bubble code here``````````````````````````````
                vh.headerSystemMessage.setText(item.getMessage());
                break;
            // Contact card: parses the message JSON and shows either one contact with an action
            // button or a group of up to four avatars.
            case 11:

                //````````````````Contact Message Bubble code here`````````````````````````````````````
                funDisplayOldMessage(item, pos, vh);

                // Both stay empty for multi-contact cards and when parsing fails; the final copies
                // below capture them for the click lambdas.
                String contact = "";
                String avatar = "";
                try {
                    // Expected shape: an object with "names" and an "array" of contact objects
                    // carrying "name", "mobile", "avatar" and "contact_type".
                    if (!item.getMessage().trim().isEmpty()) {
                        JSONObject jsonObject = new JSONObject(item.getMessage());
                        // optString gives an empty string for a missing key rather than throwing.
                        String name = jsonObject.optString("names");
                        vh.tvContactName.setText(name);
                        // A missing or non-array "array" key gives null and leaves both contact
                        // views as they were.
                        JSONArray jsonArray = jsonObject.optJSONArray("array");
                        if (jsonArray != null) {
                            // More than one contact switches to the grouped view with a "view all"
                            // button.
                            if (jsonArray.length() > 1) {
                                vh.llMultiContactView.setVisibility(View.VISIBLE);
                                vh.llSingleContactView.setVisibility(View.GONE);
                                vh.btnViewAllOrInviteMsg.setText(context.getResources().getString(R.string.txt_view_all));
                                // Example: three contacts whose first is "Ann" give "Ann & 2 other
                                // Contacts".
                                vh.tvMultiContactName.setText(jsonArray.optJSONObject(0).optString("name") + " & " + (jsonArray.length() - 1) + " other Contacts");
                                // Indexes past the end give an empty avatar string through
                                // funGetContactAvtar; the visibility call below hides those slots.
                                ChatUtils.setProfileImage(vh.imgProfileOne, funGetContactAvtar(jsonArray, 0), 1);
                                ChatUtils.setProfileImage(vh.imgProfileTwo, funGetContactAvtar(jsonArray, 1), 1);
                                ChatUtils.setProfileImage(vh.imgProfileThree, funGetContactAvtar(jsonArray, 2), 1);
                                ChatUtils.setProfileImage(vh.imgProfileFour, funGetContactAvtar(jsonArray, 3), 1);
                                // Shows two, three or four avatar slots to match the contact
                                // count.
                                funManageContactAvtarVisibilty(jsonArray.length(), vh.imgProfileOne, vh.imgProfileTwo, vh.imgProfileThree, vh.imgProfileFour);
                                // Incoming grouped cards hide the save button.
                                if (item.getMessageDirection() == MessageDirection.IN) {
                                    vh.btnSaveContact.setVisibility(View.GONE);
                                }
                            } else {
                                // Single-contact branch: mobile and avatar feed the button actions
                                // through the final copies below.
                                JSONObject object = jsonArray.optJSONObject(0);
                                contact = object.optString("mobile");
                                avatar = object.optString("avatar");
                                String contactType = object.optString("contact_type");
                                ChatUtils.setProfileImage(vh.imgContactSingleProfile, avatar, 1);
                                vh.llMultiContactView.setVisibility(View.GONE);
                                vh.llSingleContactView.setVisibility(View.VISIBLE);
                                // contact_type 1 or 2 gives a "Message" button; any other value,
                                // including a missing key read as 0, gives the invite label.
                                boolean isChatButton = (object.optInt("contact_type") == 1 || object.optInt("contact_type") == 2);
                                // The button text set here is passed to the listener later, so it
                                // also tells the listener which action the tap means.
                                vh.btnViewAllOrInviteMsg.setText((isChatButton) ? "Message" : "+ Invite To Examplechat");
                                if (item.getMessageDirection() == MessageDirection.IN) {
                                    vh.btnSaveContact.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Lambdas need effectively final values, so the results of the try block are
                // copied here.
                String finalContact = contact;
                String finalAvatar = avatar;
                // The name is read from tvContactName at tap time, so it is whatever the "names"
                // field set during this bind.
                vh.btnViewAllOrInviteMsg.setOnClickListener(view ->
                        contactButtonClick.onContactButtonClick(item, vh.btnViewAllOrInviteMsg.getText().toString(), finalContact, vh.tvContactName.getText().toString(), finalAvatar)
                );

                // Save contact is wired only for incoming cards; it runs a task with the parsed
                // mobile number.
                if (item.getMessageDirection() == MessageDirection.IN) {
                    vh.btnSaveContact.setOnClickListener(
                            view -> new ChatUtils.CheckContactExistRefreshTask(context, finalContact).execute()
                    );
                }
                break;
            // Block notice: only its header text is set here; its tap handler is attached after
            // the date header.
            case 12:
                //````````````````````````````Blocked Message Bubble code here``````````````````````````````
                vh.headerSystemBlockMessage.setText(item.getMessage());
                break;
        }

        // The shared block below is skipped for types 8 and 12, whose layouts are the two
        // system-message layouts.
        if ((8 != item.getBubbleType()) && (12 != item.getBubbleType())) {
            //````````````````````````````Common views: time, message status, sender name, like/dislike``````````````````````````````
            vh.time.setText(ChatUtils.getMessageTimeFromMiliSecs(item.getMessageTime()));
            // Outgoing rows get the status tick and broadcast icon; incoming rows hide both and
            // compute the sender-name visibility.
            if (item.getMessageDirection() == MessageDirection.OUT) {
                setMessageStatus(item, vh.imgMessageStatus);
                vh.icBroadcast.setVisibility(funCheckBrdIconVisi(item.getBroadcastGroupId()));
            } else {
                // Incoming messages never show the broadcast marker or a delivery tick.
                vh.icBroadcast.setVisibility(View.GONE);
                vh.imgMessageStatus.setVisibility(View.GONE);
                // Must run before funCheckSenderNameDisplayOrNot below, which reads the
                // senderNameVisibility this call writes.
                funDisplaySenderProfile(item, conversation.getConversationType(), pos);
            }

            // Counters are written even when the menu is GONE, so a later count change only needs
            // visibility to flip.
            vh.llLikUnlikeMenu.setVisibility(likLIkUnLikeVisi);
            vh.tvLike.setText(String.valueOf(item.getNoOfLike()));
            vh.tvDisLike.setText(String.valueOf(item.getNoOfDislike()));
            vh.tvNoOfReply.setText(String.valueOf(item.getNoOfReply()));
            vh.tvNoOfForward.setText(String.valueOf(item.getNoOfForward()));
            // Shows one counter chip plus a "more" chip when the menu is visible; when it is
            // hidden the chips keep their previous visibility under a GONE parent.
            funHideShowMsgAction(likLIkUnLikeVisi, vh, item);

            // Like and dislike are sent only while getLikeAction is 0; any other value makes these
            // taps do nothing.
            vh.cvDisLike.setOnClickListener(view -> {

                if (item.getLikeAction() == 0) {
                    messageActionApiCallInterface.onDisLike(item);
                }
            });

            vh.cvLike.setOnClickListener(view -> {
                if (item.getLikeAction() == 0) {
                    messageActionApiCallInterface.onLike(item);
                }
            });

            vh.cvForward.setOnClickListener(view ->
                    messageActionApiCallInterface.onForward(item)
            );

            vh.cvReply.setOnClickListener(view ->
                    messageActionApiCallInterface.onReply(item)
            );

            vh.cvPlusCount.setOnClickListener(view ->
                    messageActionApiCallInterface.onMsgActionPlusClick(view, item)
            );

            // The pin icon appears only on the conversation's current pinned message.
            vh.icPin.setVisibility(funCheckPinVisi(item.getStanzaId()));  // display the pin option
            // Rows with a non-empty forwarded id show the forwarded label.
            vh.llForward.setVisibility(funForwardLabelVisible(item.getForwardedMessageId()));
            // In normal and broadcast conversations this is the conversation's name; in other
            // conversations, the sender's.
            String senderName = funGetSenderName(messageSender, item.getSenderName());
            // Outgoing rows hide the name; incoming rows use the visibility computed by
            // funDisplaySenderProfile.
            funCheckSenderNameDisplayOrNot(vh.tvName, senderName, item.getMessageDirection());
            vh.tvName.setOnClickListener(view ->
                    messageActionApiCallInterface.onSenderNameClick(item, messageSender));

            // Accept and delete buttons appear only for moderated group messages when the user's
            // role allows it.
            vh.llModerationButtons.setVisibility(funModerationButtonVisi(item));

            vh.btnAccept.setOnClickListener(view ->
                    messageActionApiCallInterface.onAcceptButtonClick(item, pos)
            );
            vh.btnDelete.setOnClickListener(view ->
                    messageActionApiCallInterface.onDeleteButtonClick(item, pos)
            );

            // Highlight follows selectedMessageIdList on every bind, so recycled rows lose stale
            // highlights.
            checkForSelection(vh.rlSelectionBg, item.getStanzaId());

            // Runs after all setOnClickListener calls above because setting a listener makes a
            // view clickable again; disabling afterwards keeps the per-bubble controls and action
            // chips from taking taps during selection.
            if (multiSelection) {
                switch (item.getBubbleType()) {
                    case 2:
                    case 3:
                        vh.txtReadMore.setClickable(false);
                        vh.imgPhoto.setClickable(false);
                        vh.llReplyLayout.setClickable(false);
                        vh.imgDownload.setClickable(false);
                        // gifView is null in layouts without the GIF view, so it is checked before
                        // use.
                        if (vh.gifView != null) {
                            vh.gifView.setClickable(false);
                            vh.imgPlayGif.setClickable(false);
                        }
                        break;
                    case 4:
                        vh.imgPlayPause.setClickable(false);
                        vh.imgDownloadAudio.setClickable(false);
                        break;
                    case 5:
                        vh.imgDownloadFile.setClickable(false);
                        vh.llDocExtIcon.setClickable(false);
                        vh.llReplyLayout.setClickable(false);
                        break;
                    case 6:
                        vh.llWebPreview.setClickable(false);
                        vh.txtReadMore.setClickable(false);
                        vh.llReplyLayout.setClickable(false);
                        break;
                    case 11:
                        vh.llReplyLayout.setClickable(false);
                        vh.btnViewAllOrInviteMsg.setClickable(false);
                        break;
                    case 1:
                    case 7:
                        vh.txtReadMore.setClickable(false);
                        vh.llWebPreview.setClickable(false);
                        break;
                }
                // Controls shared by every non-system bubble are turned off whatever the bubble
                // type.
                vh.tvName.setClickable(false);
                vh.btnAccept.setClickable(false);
                vh.btnDelete.setClickable(false);
                vh.cvLike.setClickable(false);
                vh.cvDisLike.setClickable(false);
                vh.cvReply.setClickable(false);
                vh.cvForward.setClickable(false);
                vh.cvPlusCount.setClickable(false);
            } else {

                // Re-enables the same controls, since a holder recycled out of selection mode may
                // still have them turned off.
                switch (item.getBubbleType()) {
                    case 2:
                    case 3:
                        vh.txtReadMore.setClickable(true);
                        vh.imgPhoto.setClickable(true);
                        vh.llReplyLayout.setClickable(true);
                        vh.imgDownload.setClickable(true);
                        break;
                    case 4:
                        vh.imgPlayPause.setClickable(true);
                        vh.imgDownloadAudio.setClickable(true);
                        break;
                    case 5:
                        vh.imgDownloadFile.setClickable(true);
                        vh.llReplyLayout.setClickable(true);
                        break;
                    case 6:
                        vh.llWebPreview.setClickable(true);
                        vh.txtReadMore.setClickable(true);
                        vh.llReplyLayout.setClickable(true);
                        break;
                    case 11:
                        vh.llReplyLayout.setClickable(true);
                        vh.btnViewAllOrInviteMsg.setClickable(true);
                        break;
                    case 1:
                    case 7:
                        vh.llWebPreview.setClickable(true);
                        vh.txtReadMore.setClickable(true);
                        break;
                }
                vh.tvName.setClickable(true);
                vh.btnAccept.setClickable(true);
                vh.btnDelete.setClickable(true);
                vh.cvLike.setClickable(true);
                vh.cvDisLike.setClickable(true);
                vh.cvReply.setClickable(true);
                vh.cvForward.setClickable(true);
                vh.cvPlusCount.setClickable(true);
            }

        }

        //````````````````````Dates header show for messages``````````````````````````
        boolean displayDate;
        // Date header: shown for the first row, when the previous row is missing or invalid, when
        // lookup throws, or when the previous message falls on another local day.
        try {
            // For position 0 this asks for index -1, which getNextRealmMessage answers with null.
            RealmMessage previousItem = getNextRealmMessage(pos - 1);
            // An invalid Realm object, for example one deleted meanwhile, is treated like no
            // previous row.
            if (previousItem == null || !previousItem.isValid()) {
                displayDate = true;
            } else {
                // Compares this message's time with the message just above it.
                displayDate = shouldShowDate(item.getMessageTime(), previousItem.getMessageTime());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            displayDate = true;
        }
        // The header text is formatted from this message's time, so it names the day the row
        // starts.
        if (displayDate) {
            vh.headerDate.setText(DateTimeUtils.getFormatedDate(item.getMessageTime()));
            vh.headerDate.setVisibility(View.VISIBLE);
        } else {
            vh.headerDate.setVisibility(View.GONE);
        }
        // Only block-message layouts have this view; the null check skips every other row.
        try {
            if (vh.headerSystemBlockMessage != null) {
                vh.headerSystemBlockMessage.setOnClickListener(view ->
                        messageActionApiCallInterface.onTapUnblockClick(item)
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Syncs playingHolder's seek bar with mediaPlayer and starts or stops the 100 ms tick loop;
     * both fields must be non-null when called.
     */
    private void updatePlayingView() {
        // Max is the player's duration in milliseconds, matching the positions that handleMessage
        // writes.
        playingHolder.audioSeekBar.setMax(mediaPlayer.getDuration());
        playingHolder.audioSeekBar.setProgress(mediaPlayer.getCurrentPosition());
        playingHolder.audioSeekBar.setEnabled(true);
        // While playing, one delayed tick is posted and handleMessage keeps posting the next; when
        // paused, pending ticks are removed so the bar freezes.
        if (mediaPlayer.isPlaying()) {
            uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 100);
            playingHolder.imgPlayPause.setImageResource(R.drawable.ic_audio_stop);
        } else {
            uiUpdateHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
            playingHolder.imgPlayPause.setImageResource(R.drawable.ic_audio_play);
        }
    }

    /**
     * Resets a holder to the idle look: disabled bar at zero and play icon.
     */
    private void updateNonPlayingView(MyViewHolder holder) {
        // Ticks are stopped only when this holder is the playing one, so resetting some other row
        // leaves the active loop running.
        if (holder == playingHolder) {
            uiUpdateHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
        }
        holder.audioSeekBar.setEnabled(false);
        holder.audioSeekBar.setProgress(0);
        holder.imgPlayPause.setImageResource(R.drawable.ic_audio_play);
    }


    /**
     * Completion-path reset, which also sets the playing row's elapsed time back to "00:00".
     */
    private void updateNonPlayingView(MyViewHolder holder, int totalTime) {
        if (holder == playingHolder) {
            // Only the playing holder's elapsed text is reset.
            holder.tvTimeDuration.setText("00:00");
            uiUpdateHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
        }
        holder.audioSeekBar.setEnabled(false);
        holder.audioSeekBar.setProgress(0);
        holder.imgPlayPause.setImageResource(R.drawable.ic_audio_play);
    }

    /**
     * Creates and starts the shared player for a local file URI.
     */
    private void startMediaPlayer(Uri uri, int totalTime) {
        // MediaPlayer.create prepares synchronously, so start can be called right after.
        mediaPlayer = MediaPlayer.create(context, uri);
        // On completion the player is released, the row reset and playingPosition cleared.
        mediaPlayer.setOnCompletionListener(mp -> releaseMediaPlayer(totalTime));
        mediaPlayer.start();
    }

    /**
     * Completion path: resets the playing row, including its elapsed label, then frees the player
     * so the next tap creates a new one.
     */
    private void releaseMediaPlayer(int totalTime) {
        if (playingHolder != null) {
            updateNonPlayingView(playingHolder, totalTime);
        }
        mediaPlayer.release();
        mediaPlayer = null;
        playingPosition = -1;
    }

    /**
     * Release without the elapsed-label reset; used by stopAudioPlayer.
     */
    private void releaseMediaPlayer() {
        if (playingHolder != null) {
            updateNonPlayingView(playingHolder);
        }
        mediaPlayer.release();
        mediaPlayer = null;
        playingPosition = -1;
    }

    /**
     * Does nothing when no player exists; otherwise stops playback, resets the row and clears
     * playingPosition.
     */
    public void stopAudioPlayer() {
        if (mediaPlayer != null) {
            releaseMediaPlayer();
        }
    }

    /**
     * 5 gives the document icon and 11 the contact icon; any other value, which from
     * funDisplayOldMessage can only be 4, gives the audio icon.
     */
    private int funGetReplyIcon(int oldMsgType) {
        if (oldMsgType == 5) {
            return R.drawable.ic_reply_doc;
        } else if (oldMsgType == 11) {
            return R.drawable.ic_reply_contact;
        } else {
            return R.drawable.ic_reply_audio;
        }
    }

    /**
     * Picks the bubble background from the direction of the message above: an incoming message
     * above gives the styled background, and an outgoing or missing one gives the plain one.
     */
    private void funChangeSenderBubbleBg(LinearLayout bubbleView, int pos) {
        // Index -1 for the first row gives null and so the plain background.
        RealmMessage previousItem = getNextRealmMessage(pos - 1);
        if (DBUtils.checkRealmObjectValid(previousItem)) {
            if (previousItem.getMessageDirection() == MessageDirection.IN) {
                bubbleView.setBackgroundResource(R.drawable.sent_bg_style);
            } else {
                bubbleView.setBackgroundResource(R.drawable.sent_bg_no_style);
            }
        } else {
            bubbleView.setBackgroundResource(R.drawable.sent_bg_no_style);
        }
    }

    /**
     * Shows only the first non-zero counter in the order like, dislike, reply, forward, plus a
     * "more" chip when more than one is non-zero. Example: like 0, dislike 2, reply 1, forward 0
     * shows dislike only, and the count of 2 shows the chip.
     */
    private void funHideShowMsgAction(int likLIkUnLikeVisi, MyViewHolder vh, RealmMessage realmMessage) {
        if (likLIkUnLikeVisi == View.VISIBLE) {
            int visiLike = funCheckActionMoreThanZero(realmMessage.getNoOfLike());
            int visiDisLike = funCheckActionMoreThanZero(realmMessage.getNoOfDislike());
            int visiReply = funCheckActionMoreThanZero(realmMessage.getNoOfReply());
            int visiForward = funCheckActionMoreThanZero(realmMessage.getNoOfForward());
            vh.cvLike.setVisibility(visiLike);
            // Dislike is hidden when like already shows.
            vh.cvDisLike.setVisibility(visiLike == View.VISIBLE ? View.GONE : visiDisLike);
            // Reply shows only when neither like nor dislike does.
            vh.cvReply.setVisibility((visiLike == View.VISIBLE || visiDisLike == View.VISIBLE) ? View.GONE : visiReply);
            // Forward shows only when none of the three earlier counters does.
            vh.cvForward.setVisibility((visiLike == View.VISIBLE || visiDisLike == View.VISIBLE || visiReply == View.VISIBLE) ? View.GONE : visiForward);
            int totalActionType = funGetTotalMsgActionType(visiLike, visiDisLike, visiReply, visiForward);
            // The chip counts non-zero counter types, not total reactions.
            vh.cvPlusCount.setVisibility((totalActionType > 1) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets senderNameVisibility for incoming rows: in group conversations the name appears only
     * when the previous row's sender differs, so consecutive messages from one sender show it
     * once; other conversation types never show it.
     */
    private void funDisplaySenderProfile(RealmMessage item, int conversationType, int pos) {
        RealmMessage previousItem = getNextRealmMessage(pos - 1);
        if (conversationType == ConversationType.GROUP) {
            if (DBUtils.checkRealmObjectValid(previousItem)) {
                // Example: messages from A, A, B show the name on the first and third rows only.
                if (previousItem.getSenderJid().equals(item.getSenderJid())) {
                    senderNameVisibility = View.GONE;
                } else {
                    senderNameVisibility = View.VISIBLE;
                }
            } else {
                senderNameVisibility = View.VISIBLE;
            }
        } else {
            senderNameVisibility = View.GONE;
        }
    }

    /**
     * Called only with more than one contact; lengths of 1 or less leave the slots untouched.
     */
    private void funManageContactAvtarVisibilty(int length, CircleImageView imgProfileOne, CircleImageView imgProfileTwo, CircleImageView imgProfileThree, CircleImageView imgProfileFour) {
        if (length > 3) {
            //set all
            imgProfileOne.setVisibility(View.VISIBLE);
            imgProfileTwo.setVisibility(View.VISIBLE);
            imgProfileThree.setVisibility(View.VISIBLE);
            imgProfileFour.setVisibility(View.VISIBLE);
        } else if (length > 2) {
            imgProfileOne.setVisibility(View.VISIBLE);
            imgProfileTwo.setVisibility(View.VISIBLE);
            imgProfileThree.setVisibility(View.VISIBLE);
            imgProfileFour.setVisibility(View.GONE);
        } else if (length > 1) {
            imgProfileOne.setVisibility(View.VISIBLE);
            imgProfileTwo.setVisibility(View.VISIBLE);
            imgProfileThree.setVisibility(View.GONE);
            imgProfileFour.setVisibility(View.GONE);
        }

    }

    /**
     * The name view is hidden for outgoing messages and otherwise follows senderNameVisibility.
     */
    private void funCheckSenderNameDisplayOrNot(TextView tvName, String userName, int messageDirection) {
        if (messageDirection == MessageDirection.OUT) {
            tvName.setVisibility(View.GONE);
        } else {
            tvName.setVisibility(senderNameVisibility);
            tvName.setText(userName);
        }

    }

    /**
     * Visible only when the conversation is valid, is not a broadcast conversation, and the
     * message carries a non-empty broadcast group id.
     */
    private int funCheckBrdIconVisi(String groupBrdId) {
        return DBUtils.checkRealmObjectValid(conversation) && conversation.getConversationType() != ConversationType.BROADCAST && !groupBrdId.isEmpty() ? View.VISIBLE : View.GONE;
    }

    /**
     * Deleted messages and any message in a broadcast conversation never show counters; others
     * show them once any of the four counts is above zero.
     */
    private int funCheckLikeUnlikeViewVisi(RealmMessage item) {
        if (item.getBubbleType() == 7
                || (DBUtils.checkRealmObjectValid(conversation) && conversation.getConversationType() == ConversationType.BROADCAST)) {
            return View.GONE;
        } else if (item.getNoOfLike() > 0 || item.getNoOfDislike() > 0 || item.getNoOfForward() > 0 || item.getNoOfReply() > 0) {
            return View.VISIBLE;
        } else {
            return View.GONE;
        }
    }

    /**
     * Pin shows only when the stanza id matches the conversation's pin id and the old pin id is
     * empty.
     */
    private int funCheckPinVisi(String stanzaId) {
        if (DBUtils.checkRealmObjectValid(conversation) && conversation.getPinMessageId().equals(stanzaId)) {
            // A non-empty old pin id hides the icon even on the matching message.
            return conversation.getOldPinmessageId().isEmpty() ? View.VISIBLE : View.GONE;
        }
        return View.GONE;
    }

    /**
     * Returns the avatar of the contact at the index, or an empty string when no object is there.
     */
    private String funGetContactAvtar(JSONArray jsonArray, int pos) {
        String avatar = "";
        // optJSONObject gives null for an out-of-range index, which leads to the empty default.
        JSONObject object = jsonArray.optJSONObject(pos);
        if (object != null) {
            avatar = object.optString("avatar");
        }
        return avatar;
    }

    /**
     * VISIBLE only when the conversation is a valid group, the message's moderated flag is 1, the
     * user's role number is at most ROLE_MODERATOR and the message is not deleted.
     */
    private int funModerationButtonVisi(RealmMessage item) {
        return conversation != null && conversation.isValid() && conversation.getConversationType() == ConversationType.GROUP && item.getIsModeratedMessage() == 1
                && conversation.getRole() <= RoleType.ROLE_MODERATOR && item.getBubbleType() != 7 ? View.VISIBLE : View.GONE;

    }

    /**
     * Normal and broadcast conversations use the conversation's own name; otherwise the linked
     * sender conversation's name, falling back to the stored sender name when there is no link.
     */
    private String funGetSenderName(RealmConversation messageSender, String messagePref) {
        if (DBUtils.checkRealmObjectValid(conversation) && (conversation.getConversationType() == ConversationType.NORMAL || conversation.getConversationType() == ConversationType.BROADCAST)) {
            return conversation.getName();
        } else {
            if (messageSender != null)
                return messageSender.getName();
            else
                return messagePref;
        }
    }

    /**
     * Returns the linked sender's avatar, or the passed fallback when there is no linked sender.
     */
    private String funGetSenderAvatar(RealmConversation messageSender, String messagePref) {
        if (messageSender != null) {
            return messageSender.getAvatar();
        } else {
            return messagePref;
        }
    }

    /**
     * A non-empty forwarded id means the message was forwarded and gets the label.
     */
    private int funForwardLabelVisible(String forwardMsgId) {
        return forwardMsgId.isEmpty() ? View.GONE : View.VISIBLE;
    }

    /**
     * Receives contact-card button taps: the button's label, the parsed mobile number, the display
     * name and avatar.
     */
    public interface OnContactButtonClick {
        void onContactButtonClick(RealmMessage item, String buttonText, String number, String name, String avatar);
    }

    //````````````````Returns the message at the given index, or null for index -1```````````````````````````
    public RealmMessage getNextRealmMessage(int index) {
        // Only -1 maps to null; callers pass pos - 1, so the first row gets null and is treated as
        // having no predecessor.
        if (index != -1) {
            return getItem(index);
        } else {
            return null;
        }
    }

    /**
     * When the holder showing the playing audio is recycled, its ticks stop and playingHolder is
     * dropped while playback goes on; rebinding that position adopts the new holder again.
     */
    @Override
    public void onViewRecycled(@NonNull MyViewHolder holder) {
        super.onViewRecycled(holder);
        // getAdapterPosition returns -1 for an unattached holder, and the check below keeps that
        // from matching an idle playingPosition of -1.
        int position = holder.getAdapterPosition();
        // Both conditions are needed: a valid position that equals the playing one.
        if (playingPosition == position && position >= 0) {
            RealmMessage item = getItem(position);
            if (item.getBubbleType() == 4) {
                updateNonPlayingView(playingHolder);
                playingHolder = null;
            }
        }
    }

    /**
     * Tick handler: copies the player's position into the seek bar and elapsed label, then posts
     * the next tick 100 ms later; the loop ends only through removeMessages.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if (msg.what == MSG_UPDATE_SEEK_BAR) {
            // Position is in milliseconds, the same unit as the seek bar max set in
            // updatePlayingView.
            int currentPosition = mediaPlayer.getCurrentPosition();
            playingHolder.audioSeekBar.setProgress(currentPosition);
            playingHolder.tvTimeDuration.setText(getTimeString(currentPosition));
            // Each tick posts the next one, giving about ten updates per second while playing.
            uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 100);
            return true;
        }
        return false;
    }

    /**
     * Formats milliseconds as mm:ss, dropping whole hours. Example: 3,725,000 ms leaves 125,000
     * after the hour, giving 2 minutes and 5 seconds, "02:05".
     */
    private String getTimeString(long millis) {
        long timeRemainderMillis = millis % 3600000L;
        int minutes = (int) (timeRemainderMillis / 60000L);
        timeRemainderMillis = (timeRemainderMillis % 60000L);
        int seconds = (int) (timeRemainderMillis / 1000);

        // Both fields are zero-padded to two digits.
        return "" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
    }

    /**
     * Text types 1, 2 and 6 quote the old message itself; 3, 4, 5 and 11 use a localized label;
     * any other type gives an empty string.
     */
    private String getOldMessageText(RealmMessage msgItem) {
        String message;
        switch (msgItem.getOldMessageType()) {
            case 1:
            case 2:
            case 6:
                message = msgItem.getOldMessage();
                break;
            case 3:
                message = context.getResources().getString(R.string.video);
                break;
            case 4:
                message = context.getResources().getString(R.string.audio);
                break;
            case 11:
                message = context.getResources().getString(R.string.contact);
                break;
            case 5:
                message = context.getResources().getString(R.string.document);
                break;
            default:
                message = "";
                break;
        }
        return message;
    }

    /**
     * Sets the outgoing tick from the status: single for sent, delivery tick for delivered, read
     * tick for read, and pending for any status not listed; null view or message leaves it
     * untouched.
     */
    private void setMessageStatus(RealmMessage mMessageDetail, ImageView mMessageStatusView) {
        if (mMessageStatusView != null && mMessageDetail != null) {
            int messageStatus = mMessageDetail.getMessageStatus();
            switch (messageStatus) {
                case ChatMessageStatus.SENT: {
                    mMessageStatusView.setVisibility(View.VISIBLE);
                    mMessageStatusView.setImageResource(R.drawable.ic_single_tick);
                    break;
                }
                case ChatMessageStatus.DELIVERED: {
                    mMessageStatusView.setVisibility(View.VISIBLE);
                    mMessageStatusView.setImageResource(R.drawable.ic_deliver_tick);
                    break;
                }
                case ChatMessageStatus.READ: {
                    mMessageStatusView.setVisibility(View.VISIBLE);
                    mMessageStatusView.setImageResource(R.drawable.ic_read_tick);
                    break;
                }
                // Hidden status shows the read tick in normal conversations and hides the icon in
                // others.
                case ChatMessageStatus.HIDDEN: {
                    if (conversation.getConversationType() == ConversationType.NORMAL) {
                        mMessageStatusView.setVisibility(View.VISIBLE);
                        mMessageStatusView.setImageResource(R.drawable.ic_read_tick);
                    } else {
                        mMessageStatusView.setVisibility(View.GONE);
                    }
                    break;
                }

                // Unknown or not-yet-sent statuses fall through to the pending tick.
                default: {
                    mMessageStatusView.setVisibility(View.VISIBLE);
                    mMessageStatusView.setImageResource(R.drawable.ic_pending_tick);
                    break;
                }
            }
        }
    }

    //````````````````````Method For Refreshing Conversation Adapter````````````````````
    public void setConversation(RealmConversation conversation) {
        // A full rebind follows because pin, status, sender name and moderation decisions in every
        // row read the conversation.
        this.conversation = conversation;
        notifyDataSetChanged();
    }

    //````````````````````Check prev and next item messages times and decide weather to show date or not````````````````````
    private boolean shouldShowDate(long xMsgTime, long yMsgTime) {
        // Both times are shifted by the zone offset taken at the earlier message's time. Example
        // with offset 0: 86,400,000 gives day 1 and 86,399,999 gives day 0, so a header is shown.
        TimeZone curTimeZone = TimeZone.getDefault();
        long offset = curTimeZone.getOffset(yMsgTime);
        // compare local calendar days of both timestamps (milliseconds per day)
        return (int) ((xMsgTime + offset) / 86400000) != (int) ((yMsgTime + offset) / 86400000);
    }

    //````````````````Getting bubble view type````````````````````````
    @Override
    public int getItemViewType(int pos) {
        // The returned layout id is the view type, so rows with the same layout share recycled
        // holders; text and deleted bubbles share one layout per direction.
        RealmMessage item = getItem(pos);
        if (item != null && item.isValid()) {
            // Incoming and outgoing bubbles use separate layouts, except types 8 and 12, which use
            // the same layout either way.
            if (item.getMessageDirection() == MessageDirection.IN) {
                switch (item.getBubbleType()) {
                    case 7:
                        return R.layout.chat_bubble_receive_txt;
                    case 1: {
                        return R.layout.chat_bubble_receive_txt;
                    }
                    case 2: {
                        return R.layout.chat_bubble_receive_image;
                    }
                    case 3: {
                        return R.layout.chat_bubble_receive_video;
                    }
                    case 4: {
                        return R.layout.chat_bubble_receive_audio;
                    }
                    case 6: {
                        return R.layout.chat_bubble_receive_reply;
                    }
                    case 8: {
                        return R.layout.layout_system_message;
                    }
                    case 5: {
                        return R.layout.chat_bubble_receive_doc;
                    }
                    case 11: {
                        return R.layout.chat_bubble_receive_contact;
                    }
                    case 12:
                        return R.layout.layout_system_block_message;
                }
            } else {
                switch (item.getBubbleType()) {
                    case 7:
                        return R.layout.chat_bubble_send_txt;
                    case 1: {
                        return R.layout.chat_bubble_send_txt;
                    }
                    case 2: {
                        return R.layout.chat_bubble_send_image;
                    }
                    case 3: {
                        return R.layout.chat_bubble_send_video;
                    }
                    case 4: {
                        return R.layout.chat_bubble_send_audio;
                    }
                    case 6: {
                        return R.layout.chat_bubble_send_reply;
                    }
                    case 8: {
                        return R.layout.layout_system_message;
                    }
                    case 5: {
                        return R.layout.chat_bubble_send_doc;
                    }
                    case 11: {
                        return R.layout.chat_bubble_send_contact;
                    }
                    case 12:
                        return R.layout.layout_system_block_message;
                }
            }
        }
        // Invalid items and bubble types not listed fall through to 1.
        return 1;
    }


    //````````````````````Holder class for references Views````````````````````
    static
    class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Superset of views across all bubble layouts; findViewById returns null for ids the
         * inflated layout lacks, so which fields are non-null depends on the layout.
         */
        TextView txtReadMore, tvName, tvMessage, headerDate, receive, name, time, headerSystemMessage, headerSystemBlockMessage, tvTimeDuration, tvTotalTimeDuration,
                tvNoOfForward, tvNoOfReply, tvDisLike, tvLike, tvContactName, tvMultiContactName, tvWebtitle, tvWebdescription, tvWebsubText, tvReplyUserName, tvReplyUserMsg,
                tvDocName, tvExtensionName, tvFileSize;

        ImageView imgMessageStatus, imgReply, imgForward, imgDislike, imgLike, imgPhoto, imgDownload, imgDeletedIcon, imgPlayPause, icPin,
                imgReplyThumb, imgWebImage, icBroadcast, imgReplyStatus, icEditMsg, imgDownloadAudio, imgDownloadFile,
                imgPlayGif;

        CircleImageView imgContactSingleProfile, imgProfileOne, imgProfileTwo, imgProfileThree, imgProfileFour;

        GifImageView gifView;
        LinearLayout llForward, llMultiContactView, llSingleContactView, llDocExtIcon, llWebPreview, llReplyLayout, llBubbleBackground, llLikUnlikeMenu, llModerationButtons;
        Button btnAccept, btnDelete, btnViewAllOrInviteMsg, btnSaveContact;

        RelativeLayout rlAccept, rlDelete, rlSelectionBg;
        SeekBar audioSeekBar;

        CardView cvLike, cvDisLike, cvForward, cvReply, cvPlusCount;

        ProgressBar pbBar;

        ConstraintLayout clImage;

        /**
         * Looks up every view once per holder so binds reuse the references.
         */
        @SuppressLint("CutPasteId")
        MyViewHolder(View itemView) {
            super(itemView);
            txtReadMore = itemView.findViewById(R.id.txtReadMore);
            tvName = itemView.findViewById(R.id.tvName);
            tvMessage = itemView.findViewById(R.id.tvMessage);
            headerDate = itemView.findViewById(R.id.headerDate);
            receive = itemView.findViewById(R.id.txt_msg_receive);
            name = itemView.findViewById(R.id.name);
            time = itemView.findViewById(R.id.time);
            headerSystemMessage = itemView.findViewById(R.id.headerSystemMessage);
            headerSystemBlockMessage = itemView.findViewById(R.id.headerSystemBlockMessage);
            imgMessageStatus = itemView.findViewById(R.id.iv_message_status);
            tvNoOfForward = itemView.findViewById(R.id.tvNoOfForward);
            tvNoOfReply = itemView.findViewById(R.id.tvNoOfReply);
            tvDisLike = itemView.findViewById(R.id.tvDisLike);
            tvLike = itemView.findViewById(R.id.tvLike);
            imgLike = itemView.findViewById(R.id.imgLike);
            imgDislike = itemView.findViewById(R.id.imgDislike);
            imgReply = itemView.findViewById(R.id.imgReply);
            imgForward = itemView.findViewById(R.id.imgForward);
            llForward = itemView.findViewById(R.id.llForward);
            imgPhoto = itemView.findViewById(R.id.imgPhoto);
            imgDownload = itemView.findViewById(R.id.imgDownload);
            imgDeletedIcon = itemView.findViewById(R.id.imgDeletedIcon);
            imgPlayPause = itemView.findViewById(R.id.imgPlayPause);
            audioSeekBar = itemView.findViewById(R.id.audioSeekBar);
            tvTimeDuration = itemView.findViewById(R.id.tvTimeDuration);
            tvTotalTimeDuration = itemView.findViewById(R.id.tvTotalTimeDuration);
            pbBar = itemView.findViewById(R.id.pbBar);
            llMultiContactView = itemView.findViewById(R.id.llMultiContactView);
            llSingleContactView = itemView.findViewById(R.id.llSingleContactView);
            btnViewAllOrInviteMsg = itemView.findViewById(R.id.btnViewAllOrInviteMsg);
            btnSaveContact = itemView.findViewById(R.id.btnSaveContact);
            tvMultiContactName = itemView.findViewById(R.id.tvMultiContactName);
            imgProfileOne = itemView.findViewById(R.id.imgProfileOne);
            imgProfileTwo = itemView.findViewById(R.id.imgProfileTwo);
            imgProfileThree = itemView.findViewById(R.id.imgProfileThree);
            imgProfileFour = itemView.findViewById(R.id.imgProfileFour);
            imgContactSingleProfile = itemView.findViewById(R.id.imgContactSingleProfile);
            tvContactName = itemView.findViewById(R.id.tvContactName);
            icPin = itemView.findViewById(R.id.icPin);
            llWebPreview = itemView.findViewById(R.id.llWebPreview);
            tvWebtitle = itemView.findViewById(R.id.tvWebtitle);
            tvWebdescription = itemView.findViewById(R.id.tvWebdescription);
            tvWebsubText = itemView.findViewById(R.id.tvWebsubText);
            imgWebImage = itemView.findViewById(R.id.imgWebImage);
            btnAccept = itemView.findViewById(R.id.btnAccept);
            btnDelete = itemView.findViewById(R.id.btnDelete);
            rlAccept = itemView.findViewById(R.id.rlAccept);
            rlDelete = itemView.findViewById(R.id.rlDelete);
            llModerationButtons = itemView.findViewById(R.id.llModerationButtons);
            tvDocName = itemView.findViewById(R.id.tvDocName);
            tvExtensionName = itemView.findViewById(R.id.tvExtensionName);
            tvFileSize = itemView.findViewById(R.id.tvFileSize);
            tvReplyUserName = itemView.findViewById(R.id.tvReplyUserName);
            tvReplyUserMsg = itemView.findViewById(R.id.tvReplyUserMsg);
            llDocExtIcon = itemView.findViewById(R.id.llDocExtIcon);
            rlSelectionBg = itemView.findViewById(R.id.rlSelectionBg);
            icBroadcast = itemView.findViewById(R.id.icBroadcast);
            llReplyLayout = itemView.findViewById(R.id.llReplyLayout);
            imgReplyThumb = itemView.findViewById(R.id.imgReplyThumb);
            llBubbleBackground = itemView.findViewById(R.id.llBubbleBackground);
            imgReplyStatus = itemView.findViewById(R.id.imgReplyStatus);
            llLikUnlikeMenu = itemView.findViewById(R.id.llLikUnlikeMenu);
            icEditMsg = itemView.findViewById(R.id.icEditMsg);
            imgDownloadAudio = itemView.findViewById(R.id.imgDownloadAudio);
            imgDownloadFile = itemView.findViewById(R.id.imgDownloadFile);
            cvLike = itemView.findViewById(R.id.cvLike);
            cvDisLike = itemView.findViewById(R.id.cvDisLike);
            cvReply = itemView.findViewById(R.id.cvReply);
            cvForward = itemView.findViewById(R.id.cvForward);
            cvPlusCount = itemView.findViewById(R.id.cvPlusCount);
            gifView = itemView.findViewById(R.id.gifView);
            imgPlayGif = itemView.findViewById(R.id.imgPlayGif);
            clImage = itemView.findViewById(R.id.clImage);
        }
    }


    //````````````Set Highlight color for selected message for forward broadcast etc``````````````````````````
    private void checkForSelection(RelativeLayout itemView, String mStanzaId) {
        // The highlight is drawn as the foreground so the bubble underneath stays unchanged;
        // unselected rows get a transparent foreground, which clears a recycled highlight.
        if (selectedMessageIdList != null && selectedMessageIdList.contains(mStanzaId)) {
            itemView.setForeground(new ColorDrawable(ContextCompat.getColor(context, R.color.multiMsgSelectionColor)));
        } else {
            itemView.setForeground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
        }
    }

    /**
     * Stores the flag and rebinds every row so clickability matches the new mode.
     */
    public void updateMultiSelection(boolean flag) {

        this.multiSelection = flag;
        notifyDataSetChanged();
    }


    /**
     * Counts above zero give VISIBLE; zero and negative counts give GONE.
     */
    private int funCheckActionMoreThanZero(int actionLikeCount) {
        return actionLikeCount > 0 ? View.VISIBLE : View.GONE;
    }

    /**
     * Counts how many of the four counter visibilities are VISIBLE, from 0 to 4.
     */
    private int funGetTotalMsgActionType(int visiLike, int visiDisLike, int visiReply, int visiForward) {
        int count = 0;
        if (visiLike == View.VISIBLE) {
            count += 1;
        }
        if (visiDisLike == View.VISIBLE) {
            count += 1;
        }
        if (visiReply == View.VISIBLE) {
            count += 1;
        }
        if (visiForward == View.VISIBLE) {
            count += 1;
        }
        return count;
    }

    /**
     * Empty content gives GONE, otherwise VISIBLE.
     */
    private int funGetWebVisibility(boolean isEmpty) {
        return isEmpty ? View.GONE : View.VISIBLE;
    }
}

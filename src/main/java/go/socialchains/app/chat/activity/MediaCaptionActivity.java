/*
 * Lets the user caption a batch of chosen images or videos before sending them into a
 * conversation. It keeps three parallel lists (picker URIs, file paths and captions) aligned by
 * index, and each delete or picker result changes all three together. onCreate reads the intent,
 * binds views, builds the pager and thumbnail strip, then attaches listeners, and the caption
 * field writes into the slot of the page on screen. Send queues one media job per item from a
 * background task, while the post-settings button hands the same per-item messages to a circle-map
 * screen.
 */
package go.socialchains.app.chat.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import droidninja.filepicker.FilePickerBuilder;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.chatarea.OnImageItemClickListener;
import go.socialchains.app.chat.chatarea.adapters.MediaListAdapter;
import go.socialchains.app.chat.chatarea.adapters.MediaListPager;
import go.socialchains.app.chat.chatarea.adapters.VideoCaptionPagerAdapter;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.event.AsyncTaskThread;
import go.socialchains.app.chat.jobs.MediaJob;
import go.socialchains.app.chat.model.ChatData;
import go.socialchains.app.chat.model.MediaFile;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.chat.utilschat.RequestTypeCode;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.BubbleType;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.ConversationType;
import go.socialchains.app.helper.FileUtils;
import go.socialchains.app.helper.MessageDirection;
import go.socialchains.app.helper.RoleType;
import go.socialchains.app.helper.Utilities;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MediaCaptionActivity extends AppCompatActivity implements OnImageItemClickListener, View.OnClickListener{
        /**
         * Replaced by the intent's list in getIntentData; passed to the picker as the current
         * selection and compared against its result to decide which items survive.
         */
        private ArrayList<Uri> mediaPathList = new ArrayList<>() ;
    private ArrayList<String> mediaPathStringList = new ArrayList<>() ;
    private ImageView ivSend,imgPostSettings,imgAdd,imgBack,imgMediaDelete ;
    private RecyclerView rvHoriList ;
    private EmojiconEditText etCaptionText ;
    private ViewPager viewPager ;
    private VideoCaptionPagerAdapter videoListPager ;
    private MediaListPager imageListPager ;
    private MediaListAdapter mediaListAdapter ;
    /**
     * One caption per item at the same index as the path list; filled with empty strings in init
     * and edited by CaptionTextWatcher.
     */
    private final ArrayList<String> captionList = new ArrayList<>();
    /**
     * Picks the pager adapter and picker mode and is stamped on every outgoing ChatData; it is set
     * once in getIntentData and not changed afterwards.
     */
    private int bubbleType = BubbleType.MSG_VIDEO ;
    private RealmConversation conversation;


    private Realm myRealm = null;
    /**
     * Key used to open this screen's Realm in onCreate; the same Realm is closed in onDestroy.
     */
    private final String uuid = UUID.randomUUID().toString();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_caption_activity);
        // The Realm has to exist before getIntentData, which uses it to look up the conversation.
        myRealm = RealmUtils.getInstance(uuid,getClass().getName());
        // The order matters: getIntentData fills the path lists that init sizes the captions from,
        // and init binds the views that setData and setEvents use.
        getIntentData() ;
        init() ;
        setOnClickListner() ;
        setData() ;
        setEvents() ;




    }

    @Override
    protected void onDestroy() {
        // Guards against closing a Realm that was never opened or is already closed.
        if (myRealm != null && !myRealm.isClosed()) {
            myRealm.close();
        }
        super.onDestroy();
    }

    private void setOnClickListner() {
        ivSend.setOnClickListener(this);
        imgPostSettings.setOnClickListener(this);
        imgAdd.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        imgMediaDelete.setOnClickListener(this);
    }

    private void getIntentData() {

        mediaPathList = getIntent().getParcelableArrayListExtra("ARGS_IMAGE_PATH_LIST");
        mediaPathStringList = getIntent().getStringArrayListExtra("ARGS_IMAGE_STRING_LIST");
        // A missing flag reads as false, so the screen falls back to video mode.
        bubbleType = (getIntent().getBooleanExtra("ARGS_IS_IMAGE_SELECTION", false))? BubbleType.MSG_IMAGE : BubbleType.MSG_VIDEO;
        // The result is checked for null in init and onClick; clickOnPostLevel relies on its
        // button being hidden when there is no conversation.
        conversation = ConversationApi.getConversation(myRealm,getIntent().getStringExtra("ARGS_JID"));
;
    }




    /**
     * Initialize Layout
     */
    private void init() {
        ivSend = findViewById(R.id.iv_send);
        imgPostSettings = findViewById(R.id.img_post_settings);
        imgAdd = findViewById(R.id.img_add);
        imgBack = findViewById(R.id.img_back);
        imgMediaDelete = findViewById(R.id.img_media_delete);
        etCaptionText = findViewById(R.id.et_caption_text);
        viewPager = findViewById(R.id.view_pager);
        rvHoriList = findViewById(R.id.rv_hori_list);

        rvHoriList.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));

        try {
            // Post settings appear only for a group conversation whose role value is at most
            // ROLE_ADMIN and that has at least one sub circle; a null conversation, a one-to-one
            // chat or zero sub circles hides it. An exception from these getters leaves the
            // layout's visibility.
            if (conversation == null || conversation.getConversationType() != ConversationType.GROUP
                    || conversation.getRole() > RoleType.ROLE_ADMIN || conversation.getSubCircleCount() == 0) {
                imgPostSettings.setVisibility(View.GONE);
            } else {
                imgPostSettings.setVisibility(View.VISIBLE);
            }
        }catch(Exception e){
            e.printStackTrace();
        }


         // One empty caption per path, so captionList.get and set by page index stay in range.
         for (int i = 0; i<mediaPathStringList.size(); i++){
             captionList.add("");

         }




    }

    // Set data in ViewPager
    private void setData() {
        // Both adapters are null only on the first call from onCreate; calls after a picker result
        // take the update branch.
        if (imageListPager == null && videoListPager == null) {
            // First call: no pager adapter has been created yet.
            if (bubbleType == BubbleType.MSG_IMAGE) {
                imageListPager = new MediaListPager(this, mediaPathStringList);
                viewPager.setAdapter(imageListPager);
            } else {
                videoListPager = new VideoCaptionPagerAdapter(getSupportFragmentManager(), mediaPathStringList);
                viewPager.setAdapter(videoListPager);
                videoListPager.notifyDataSetChanged();

            }
        } else {
            // Adapter already exists: refresh it with the current media list.
            funUpdateAdb();
        }
        // The thumbnail strip is created on the first call and refreshed with the current paths on
        // later ones.
        setLayoutAndAdapter();
    }

    private void funUpdateAdb() {
        if (bubbleType == BubbleType.MSG_IMAGE) {
            if (imageListPager != null) {
                imageListPager.updateData(mediaPathStringList);
            }
        } else {
            // No null check is needed here because bubbleType never changes, so setData already
            // built the video pager on its first call.
            videoListPager.updateData(mediaPathStringList);
        }
    }


    private void setLayoutAndAdapter() {
        if (mediaListAdapter != null) {
            mediaListAdapter.updateData(mediaPathStringList);
        } else {
            mediaListAdapter = new MediaListAdapter(this, mediaPathStringList, this);
            rvHoriList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            rvHoriList.setAdapter(mediaListAdapter);
        }
    }

    private void setEvents() {
        etCaptionText.addTextChangedListener(new CaptionTextWatcher());
        viewPager.addOnPageChangeListener(new PagerSelectionChange());
    }

    private void galleryPicker() {
        // Limited to 30 picks, in image or video mode per bubbleType; the current URIs are
        // preselected, and GetOriginalPathTask treats the returned list as the whole new
        // selection.
        FilePickerBuilder.getInstance().setMaxCount(30)
                .setActivityTitle(((bubbleType == BubbleType.MSG_IMAGE)?getResources().getString(R.string.select_images):getResources().getString(R.string.select_videos) ))
                .enableVideoPicker((bubbleType == BubbleType.MSG_VIDEO))
                .enableCameraSupport(false)
                .showGifs(false)
                .showFolderView(true)
                .enableSelectAll(false)
                .enableImagePicker((bubbleType == BubbleType.MSG_IMAGE))
                .setSelectedFiles(mediaPathList)
                .pickPhoto(this, RequestTypeCode.CODE_IMAGE_PICKER);
    }

    private void deleteIMedia(final int pos) {
        // Removing the last item would leave empty lists and no page to show, so the screen closes
        // instead.
        if (mediaPathList.size() == 1) {
            finish();
        } else {
            mediaPathList.remove(pos);
            mediaPathStringList.remove(pos);
            captionList.remove(pos);
            mediaListAdapter.notifyDataSetChanged();
            if (bubbleType == BubbleType.MSG_IMAGE) {
                imageListPager.notifyDataSetChanged();
            } else {
                videoListPager.notifyDataSetChanged();
            }
            // Stays on the same index, or the new last one if the removed item was last: deleting
            // index 2 of 3 leaves two items and current = min(2, 1) = 1. setText then fires
            // CaptionTextWatcher, which writes the same caption back to that slot.
            int current = Math.min(pos, captionList.size() - 1);
            viewPager.setCurrentItem(current);
            etCaptionText.setText(captionList.get(current));
            etCaptionText.setSelection(etCaptionText.getText().length());
        }
    }

    @Override
    public void imageClickListener(int position) {
        // Moving the pager raises onPageSelected, which loads the caption; the strip is scrolled
        // and highlighted here as well.
        viewPager.setCurrentItem(position);
        rvHoriList.scrollToPosition(position);
        mediaListAdapter.refrshAdapter(position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without data are ignored; only the picker request code is
        // handled.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case RequestTypeCode.CODE_IMAGE_PICKER:
                    new GetOriginalPathTask(data).execute();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_send:
                // The task gets the activity's own path and caption lists, not copies. Without a
                // conversation nothing is queued, yet the screen still closes.
                if (conversation != null) {
                    new SendMessageTask(mediaPathStringList,captionList, conversation.getJid(),conversation.getConversationType()).execute() ;
                }
                finish();
                break;

            case R.id.img_post_settings:
                clickOnPostLevel();
                break;

            case R.id.img_add:
                // Adding is offered only while fewer than five items are held, even though the
                // picker itself allows up to 30.
                if (mediaPathList.size() < 5) {
                    galleryPicker();
                } else {
                    AppUtils.toast(getString(R.string.msg_maxImageSelected));

                }
                break;

            case R.id.img_back:
                finish();
                break;

            case R.id.img_media_delete:
                deleteIMedia(viewPager.getCurrentItem());
                break;
        }
    }

    private void clickOnPostLevel() {
        // Builds one ChatData per item with its caption, as SendMessageTask does, but hands the
        // list to the circle-map screen instead of queuing jobs.
        List<ChatData> combineMsgArray = new ArrayList<>();

        for( int i = 0; i < mediaPathStringList.size(); i++ ){

            ChatData chatData = new ChatData( ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(), captionList.get(i), MessageDirection.OUT , SocialChainApp.getMyOriginalJid(), SocialChainApp.getMyOriginalJid(), conversation.getJid(), bubbleType, conversation.getConversationType());
            MediaFile mediaFile = new MediaFile(mediaPathStringList.get(i));
            chatData.setMediaFile(mediaFile);
            chatData.setTime(AppUtils.getCurrentTime());
            combineMsgArray.add(chatData);
        }

        ChatUtils.funOpenCircleMapPostLevel(this, conversation.getServerCircleId(), combineMsgArray);
    }

    /*===============================================================================
     *  Other Classes
     * ==============================================================================*/

    private class GetOriginalPathTask extends AsyncTaskThread<Void, Boolean> {
        /**
         * Resolves picker URIs to file paths off the UI thread, then merges the result into the
         * three lists on the UI thread and rebuilds the views.
         */
        private Intent data;
        private ArrayList<Uri> dataList;
        private final ArrayList<String> pathList = new ArrayList<>();

        private GetOriginalPathTask(Intent data) {
            this.data = data;
        }

        @Override
        public void onPreExecute() {
            Utilities.showProgress(MediaCaptionActivity.this);
        }

        @Override
        public Boolean doInBackground(Void... param) {
            // The URIs come back under the "SELECTED_PHOTOS" key; pathList is filled in the same
            // order, so pathList.get(i) matches dataList.get(i).
            dataList = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
            // Only the paths are resolved here; the shared lists are changed on the UI thread.
            for (Uri uri : dataList) {
                pathList.add(FileUtils.convertUriToRealPath(MediaCaptionActivity.this, uri));
            }


            return true;
        }

        @Override
        public void onPostExecute(Boolean isTrue) {
            // The progress shown in onPreExecute is dismissed before the lists are touched.
            Utilities.dismissProgress();
            // If the picker returned no more items than are held, the lists are rebuilt from the
            // result and every caption resets to empty. Otherwise held URIs missing from the result
            // are removed and only URIs not already held are appended, which keeps the remaining
            // captions with their items.
            if (dataList.size() <= mediaPathList.size()) {
                mediaPathList.clear();
                mediaPathStringList.clear();
                captionList.clear();

                for (int i = 0; i < dataList.size(); i++) {
                    mediaPathList.add(dataList.get(i));
                    mediaPathStringList.add(pathList.get(i));
                    captionList.add("") ;
                }
            } else {
                // Walks backwards so each removal does not shift the indices still to be checked.
                // Example: held [A, B, C], picked [A, C, D, E] leaves [A, C] with their captions,
                // then appends D and E with empty captions.
                for (int i = mediaPathList.size() - 1; i >= 0; i--) {
                    if (!dataList.contains(mediaPathList.get(i))) {
                        mediaPathList.remove(i);
                        mediaPathStringList.remove(i);
                        captionList.remove(i);
                    }
                }
                for (int i = 0; i < dataList.size(); i++) {
                    Uri uri = dataList.get(i);
                    // The path for an appended URI is taken from pathList at the URI's position in
                    // dataList, not its new position in the held lists.
                    if (!mediaPathList.contains(uri)) {
                        mediaPathList.add(uri);
                        mediaPathStringList.add(pathList.get(i));
                        captionList.add("") ;
                    }
                }
            }
            // This runs back on the UI thread after the lists are rebuilt, so the pagers and
            // thumbnail strip pick up the new data.
            setData();

        }
    }


    private class PagerSelectionChange implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Scroll callbacks here only write an empty log line and change no state.
            ChatUtils.printLog("FileCreateDeleteLog", "");
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the thumbnail strip and caption field in step with the page the user swiped
            // to, loading the caption saved for that index.
            rvHoriList.scrollToPosition(position);
            etCaptionText.setText(captionList.get(position));
            // Places the cursor at the end of the loaded caption.
            etCaptionText.setSelection(etCaptionText.getText().length());
            mediaListAdapter.refrshAdapter(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            ChatUtils.printLog("FileCreateDeleteLog", "");
        }
    }

    private class CaptionTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            ChatUtils.printLog("FileCreateDeleteLog", "");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Stores the full text under the page currently shown, so switching pages and
            // returning restores it; this needs a captionList entry for every page.
            captionList.set(viewPager.getCurrentItem(),s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            ChatUtils.printLog("FileCreateDeleteLog", "");
        }
    }

    private class SendMessageTask extends AsyncTaskThread<Void, Boolean> {
        /**
         * Replaced in the constructor by the activity's own lists, so they reflect whatever the
         * lists hold when the task runs.
         */
        private ArrayList<String> pathList = new ArrayList<>();
        private ArrayList<String> msgList = new ArrayList<>();
        private String jid = "";
        /**
         * Taken from the conversation at send time and passed into every ChatData along with the
         * jid.
         */
        private int conversationType ;
        private SendMessageTask(ArrayList<String> pathList,ArrayList<String> msgList, String jid,int conversationType ) {

            this.pathList = pathList;
            this.msgList = msgList;
            this.jid = jid;
            this.conversationType = conversationType ;

        }

        @Override
        public Boolean doInBackground(Void... param) {

            // One ChatData per path, with the caption at the same index, a fresh message ID and
            // current time, the user's own jid as both sender fields, and the activity's
            // bubbleType; each is queued as a MediaJob on the app's media job manager.
            for (int i = 0; i<pathList.size(); i++){
                ChatData chatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(), msgList.get(i), MessageDirection.OUT, SocialChainApp.getMyOriginalJid(), SocialChainApp.getMyOriginalJid(), jid, bubbleType, conversationType);
                String mediaPath = pathList.get(i);
                MediaFile mediaFile = new MediaFile(mediaPath);
                chatData.setMediaFile(mediaFile);
                chatData.setTime(AppUtils.getCurrentTime());
                SocialChainApp.getMediaJobManager().addJobInBackground(new MediaJob(chatData));
            }
            // The result is always true; the task defines no post-execute step.
            return true;
        }

    }


}

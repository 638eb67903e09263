/*
 * Shows a three-column grid of video messages for the conversation whose JID the host activity
 * passes as ARGS_CIRCLE_JID, loaded once from Realm when the view is created. onCreate opens the
 * Realm instance that initView queries, onResume reopens it if closed, and onDestroy closes it.
 * Each cell shows the local file when it exists, else the stored thumbnail. Tapping a cell opens
 * the full-screen pager at that position, or shows a toast when the file is missing.
 */
package go.socialchains.app.chat.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import go.socialchains.app.R;
import go.socialchains.app.chat.activity.FullScreenPagerActivity;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.BubbleType;
import go.socialchains.app.helper.ChatUtils;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class VideoFragment extends Fragment {

    private String jid = "";
    /**
     * Starts empty so initView's empty check still works when no query runs.
     */
    private List<RealmMessage> messageList = new ArrayList<>();

    String uuid = UUID.randomUUID().toString();
    Realm realm = null;

    public static VideoFragment newInstance() {
        return new VideoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wraps the activity context in nonWhiteAccentTheme so the views inflated here take that
        // theme.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.nonWhiteAccentTheme);
        LayoutInflater modifiedInflater = inflater.cloneInContext(contextThemeWrapper);
        View view = modifiedInflater.inflate(R.layout.video_fragment, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // If getActivity() is null the exception is caught and jid keeps its empty default; a
        // missing extra sets jid to null.
        try {
            this.jid = getActivity().getIntent().getStringExtra("ARGS_CIRCLE_JID");
        } catch (Exception e) {
            e.printStackTrace();
        }

        RecyclerView rvList = view.findViewById(R.id.rvList);
        TextView tvEmpty = view.findViewById(R.id.emptyData);
        rvList.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        // onCreate runs before onCreateView and opens realm, so this query normally runs; with a
        // null realm the list stays empty and the empty text shows.
        if(realm != null)
            messageList = MessageApi.getMediaMessageList(realm, jid, BubbleType.MSG_VIDEO);
        if (messageList != null && !messageList.isEmpty()) {
            rvList.setAdapter(new VideoAdapter(getActivity(), messageList));
        } else {
            tvEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the message list by reference, so clear() also empties the fragment's messageList.
     */
    public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.MyViewHolder> {
        private Context context;
        private List<RealmMessage> arrayList;

        private VideoAdapter(Context context, List<RealmMessage> arrayList) {
            this.context = context;
            this.arrayList = arrayList;
        }

        @Override
        public VideoAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_media_image, parent, false);
            return new VideoAdapter.MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(VideoAdapter.MyViewHolder holder, int position) {
            RealmMessage message = arrayList.get(position);
            // imgVideo is made visible on every cell.
            holder.imgVideo.setVisibility(View.VISIBLE);

            String thumbUrl = message.getFileThumb();
            // Uses the downloaded file as the image source when it exists on disk, else the stored
            // thumbnail.
            if (new File(message.getLocalFilePath()).exists()) {
                thumbUrl = message.getLocalFilePath();
            }
            ChatUtils.setMediaImage(holder.img, thumbUrl);

            holder.img.setOnClickListener(view -> {
                if (new File(message.getLocalFilePath()).exists()) {
                    Intent intent = new Intent(context, FullScreenPagerActivity.class);
                    intent.putExtra("ARGS_INTENT", "MEDIA_VIDEO");
                    // Passes the position captured at bind time together with the same
                    // ARGS_CIRCLE_JID the fragment read.
                    intent.putExtra("ARGS_POSITION", position);
                    intent.putExtra("ARGS_CIRCLE_JID", getActivity().getIntent().getStringExtra("ARGS_CIRCLE_JID"));
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.video_not_exist), Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        /**
         * Empties the shared list and redraws the grid.
         */
        public void clear() {
            arrayList.clear();
            notifyDataSetChanged();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView img, imgVideo;

            public MyViewHolder(View v) {
                super(v);
                img = v.findViewById(R.id.img);
                imgVideo = v.findViewById(R.id.imgVideo);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens realm when it is null or closed.
        if(realm == null || realm.isClosed()) {
            realm = RealmUtils.getInstance(uuid, getClass().getName());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(realm == null || realm.isClosed()) {
            realm = RealmUtils.getInstance(uuid, getClass().getName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(realm != null) {
            RealmUtils.closeInstance(realm, uuid, getClass().getName());
        }
    }
}

/*
 * Shows the audio messages of the chat named by the host intent's ARGS_CIRCLE_JID in a
 * three-column grid, with each cell showing the clip's duration. The Realm is opened in onCreate
 * so the query in onCreateView can run, and it is closed in onDestroy under the same uuid key.
 * Tapping a cell hands the local file to another app through an ACTION_VIEW intent, or shows a
 * toast when the file is not on the device.
 */
package go.socialchains.app.chat.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import go.socialchains.app.R;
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

public class AudioFragment extends Fragment {

    /**
     * Starts empty, so a skipped or failed query still leads to the empty view; the adapter keeps
     * this same list object.
     */
    private List<RealmMessage> messageList =new ArrayList<>();
    /**
     * Key passed to both RealmUtils.getInstance and RealmUtils.closeInstance so open and close
     * match.
     */
    String uuid = UUID.randomUUID().toString();
    Realm realm = null;

    public static AudioFragment newInstance() {
        return new AudioFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.audio_fragment, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        TextView emptyView = view.findViewById(R.id.emptyData);
        RecyclerView rvList = view.findViewById(R.id.rvList);
        rvList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        try {
            // If realm is null or the query throws, messageList keeps its previous empty value.
            if (realm != null) {
                // media type 4: audio messages
                messageList = MessageApi.getMediaMessageList(realm, getActivity().getIntent().getStringExtra("ARGS_CIRCLE_JID"),
                        BubbleType.MSG_AUDIO);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null or empty result shows the empty view and sets no adapter.
        if (messageList == null || messageList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            rvList.setAdapter(new AudioAdapter(getActivity(), messageList));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(realm == null || realm.isClosed())
            realm = RealmUtils.getInstance(uuid,this.getClass().getName());
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(realm == null || realm.isClosed())
            realm = RealmUtils.getInstance(uuid,this.getClass().getName());
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(realm!=null)
            RealmUtils.closeInstance(realm,uuid,getClass().getName());
    }

    public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.MyViewHolder> {

        private Context context;
        private List<RealmMessage> arrayList;

        private AudioAdapter(Context context, List<RealmMessage> arrayList) {
            this.context = context;
            this.arrayList = arrayList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_media_audio, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            RealmMessage message =arrayList.get(position);
            String filePath="";
            // Uses the local path only if the file still exists; otherwise the empty path makes a
            // tap show the not-found toast.
            if(new File(message.getLocalFilePath()).exists()) filePath= message.getLocalFilePath();
            holder.tvDuration.setText(ChatUtils.funGetAudioDuration(message.getFileDuration()));
            // Copied to an effectively final local because the click lambda captures it.
            String finalFilePath = filePath;
            holder.itemView.setOnClickListener(view -> {
                funPlayAudio(finalFilePath);
            });

        }

        private void funPlayAudio(String path) {
            try {
                if(!ChatUtils.checkStringIsNullOrEmpty(path)) {
                    Uri fileUri = Uri.fromFile(new File(path));
                    Intent playAudioIntent = new Intent(Intent.ACTION_VIEW, fileUri);
                    playAudioIntent.setDataAndType(fileUri, "audio/*");
                    playAudioIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(playAudioIntent);
                }else{
                    Toast.makeText(context, "Audio file not exist in storage", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, context.getResources().getString(R.string.alert_something_want_wrong), Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        /**
         * Empties the list it was given, which is the fragment's messageList itself, then redraws.
         */
        public void clear() {
            arrayList.clear();
            notifyDataSetChanged();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView tvDuration;

            public MyViewHolder(View v) {
                super(v);
                tvDuration = v.findViewById(R.id.tvDuration);

            }

        }
    }
}

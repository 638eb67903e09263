/*
 * Lists the image messages of one circle in a three-column grid. The circle jid comes from the
 * hosting activity's "ARGS_CIRCLE_JID" extra, and a Realm instance opened in onCreate supplies the
 * message list when the view is created. The inner adapter shows each image from its local file or
 * from its thumbnail. Tapping an image whose local file exists opens FullScreenPagerActivity at
 * that position; otherwise a toast reports it missing.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import go.socialchains.app.R;
import go.socialchains.app.chat.activity.FullScreenPagerActivity;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.databinding.ImageFragmentBinding;
import go.socialchains.app.helper.BubbleType;
import go.socialchains.app.helper.ChatUtils;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ImageFragment extends Fragment {

    ImageFragmentBinding binding;
    /**
     * Starts empty, so the empty view shows if the query throws or no realm is open.
     */
    private List<RealmMessage> messageList = new ArrayList<>();
    String uuid = UUID.randomUUID().toString();
    Realm realm = null;

    public static ImageFragment newInstance() {
        return new ImageFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating through a ContextThemeWrapper makes the layout's views use nonWhiteAccentTheme
        // instead of the activity's theme.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this.getActivity(), R.style.nonWhiteAccentTheme);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        binding = DataBindingUtil.inflate(localInflater, R.layout.image_fragment, container, false);
        initView();
        return binding.getRoot();
    }

    private void initView() {
        binding.rvList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        try {
            // realm is opened in onCreate, which runs before onCreateView; an exception from the
            // query is printed and the list stays as it was.
            if (realm != null) {
                messageList = MessageApi.getMediaMessageList(realm, getActivity().getIntent().getStringExtra("ARGS_CIRCLE_JID"), BubbleType.MSG_IMAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter is attached only when there are messages; otherwise the grid has no adapter
        // and emptyData is shown.
        if (messageList != null && !messageList.isEmpty()) {
            ImageAdapter imageAdapter = new ImageAdapter(getActivity(), messageList);
            binding.rvList.setAdapter(imageAdapter);
        } else {
            binding.emptyData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens under the same uuid key when no instance is held or the held one is closed.
        if (realm == null || realm.isClosed()) {
            realm = RealmUtils.getInstance(uuid, getClass().getName());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opening here, before onCreateView, lets initView find an open realm on first display.
        if (realm == null || realm.isClosed()) {
            realm = RealmUtils.getInstance(uuid, getClass().getName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes with the same uuid and class name that were used to open the instance.
        if (realm != null)
            RealmUtils.closeInstance(realm, uuid, getClass().getName());
    }

    /**
     * Binds the message list to image tiles; it holds the fragment's list by reference, so clear()
     * also empties messageList.
     */
    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MyViewHolder> {

        private Context context;
        private List<RealmMessage> arrayList;

        private ImageAdapter(Context context, List<RealmMessage> arrayList) {
            this.context = context;
            this.arrayList = arrayList;
        }


        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView img;

            public MyViewHolder(View v) {
                super(v);
                img = v.findViewById(R.id.img);
            }
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_media_image, parent, false);
            return new MyViewHolder(rowView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            RealmMessage realmMessage = arrayList.get(position);
            final String attachmentUrl;
            // Prefers the local file when it exists on disk and falls back to the thumbnail
            // otherwise.
            if (new File(realmMessage.getLocalFilePath()).exists()) {
                attachmentUrl = realmMessage.getLocalFilePath();
            } else {
                attachmentUrl = realmMessage.getFileThumb();
            }
            ChatUtils.setMediaImage(holder.img, attachmentUrl);
            holder.img.setOnClickListener(v -> {
                // Rechecked at tap time instead of reusing attachmentUrl, so the viewer opens only
                // for a file present at that moment.
                if (new File(realmMessage.getLocalFilePath()).exists()) {
                    Intent mIntent = new Intent(context, FullScreenPagerActivity.class);
                    mIntent.putExtra("ARGS_INTENT", "MEDIA_IMAGE");
                    // Sends the tapped adapter position and the same circle jid the grid was built
                    // from.
                    mIntent.putExtra("ARGS_POSITION", position);
                    mIntent.putExtra("ARGS_CIRCLE_JID", getActivity().getIntent().getStringExtra("ARGS_CIRCLE_JID"));
                    context.startActivity(mIntent);
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.image_not_exist), Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        /**
         * Empties the shared list and redraws every tile.
         */
        public void clear() {
            arrayList.clear();
            notifyDataSetChanged();
        }
    }
}

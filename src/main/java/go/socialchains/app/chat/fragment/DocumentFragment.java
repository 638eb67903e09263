/*
 * Shows the document messages of one conversation in a list and opens a tapped document in an
 * outside app. The conversation id comes from the host activity's intent extra, not from fragment
 * arguments. A Realm instance is opened in onCreate or onResume and closed in onDestroy, keyed by
 * a random per-fragment id. Because onCreate runs before onCreateView, initView normally finds the
 * realm already open. Each row shows the file's extension, a type label, the file name and the
 * message time; a tap builds an ACTION_VIEW intent whose MIME type comes from the extension.
 */
package go.socialchains.app.chat.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.BubbleType;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.DateTimeUtils;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DocumentFragment extends Fragment {
    /**
     * Starts as an empty list, so if realm is null or the query throws, initView shows the empty
     * view instead of failing on a null list.
     */
    private List<RealmMessage> messageList = new ArrayList<>();
    /**
     * Random key passed with the class name to both RealmUtils.getInstance and
     * RealmUtils.closeInstance, so each close matches the open made by this fragment instance.
     */
    String uuid = UUID.randomUUID().toString();
    Realm realm = null;

    public DocumentFragment() {

    }

    public static DocumentFragment newInstance() {
        return new DocumentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.document_fragment, container, false);
        initView(v);
        return v;
    }

    private void initView(View v) {
        TextView emptyData = v.findViewById(R.id.emptyData);
        RecyclerView rvList = v.findViewById(R.id.rvList);

        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));

        try {
            // When realm is null the query is skipped and messageList keeps its empty value; any
            // exception from the query is printed and leaves the list unchanged.
            if (realm != null)
                messageList = MessageApi.getMediaMessageList(realm, getActivity().getIntent().getStringExtra("ARGS_CIRCLE_JID"), BubbleType.MSG_DOCUMENT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter is only attached when there are rows; with no rows the RecyclerView has no
        // adapter and only emptyData is shown.
        if (messageList == null || messageList.isEmpty()) {
            emptyData.setVisibility(View.VISIBLE);
        } else {
            rvList.setAdapter(new DocumentAdapter(getActivity(), messageList));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens only when the instance is missing or closed, so the onResume that follows
        // onCreate does not open a second instance.
        if (realm == null || realm.isClosed())
            realm = RealmUtils.getInstance(uuid, getClass().getName());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (realm == null || realm.isClosed())
            realm = RealmUtils.getInstance(uuid, getClass().getName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes with the same uuid and class name used to open it.
        if (realm != null)
            RealmUtils.closeInstance(realm, uuid, getClass().getName());
    }

    /**
     * Inner, non-static class, so its click handler can call the fragment's startActivity.
     */
    public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.MyViewHolder> {
        private Context context;
        private List<RealmMessage> arrayList;

        private DocumentAdapter(Context context, List<RealmMessage> arrayList) {
            this.context = context;
            // Keeps the caller's list reference, so clear() empties the fragment's messageList
            // too.
            this.arrayList = arrayList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // infalte the item Layout
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_new_doc_item, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            final RealmMessage bean = arrayList.get(position);
            // Example: "report.v2.pdf" gives lastIndexOf at ".pdf", the dot is stripped, and the
            // label becomes "pdf"; a name ending in "." gives an empty label, and a name with no
            // dot gives "-".
            String fileName = bean.getMediaFile().getFileName();

            //Extract for File formate and set it
            if (!fileName.isEmpty() && fileName.contains(".")) {
                String strFormate = fileName.substring(fileName.lastIndexOf("."));
                strFormate = strFormate.replace(".", "");
                holder.tvFormateName.setText(strFormate);
            } else {
                holder.tvFormateName.setText("-");
            }

            // Built from the label just set, so "pdf" shows "PDF file" and a missing extension
            // shows "- file".
            holder.tvFormateFile.setText(holder.tvFormateName.getText().toString().toUpperCase() + " file");
            holder.tvFIleName.setText(fileName);

            //Create Date format set it
            String strDate = DateTimeUtils.formatDateTimeValue(DateTimeUtils.getDateFromLong(bean.getMessageTime(), "dd-MM-yyyy hh:mm a"));
            holder.tvDate.setText(ChatUtils.notNullString(strDate, ""));

            // The lambda captures this row's bean, so each click opens the path of the message it
            // was bound to.
            holder.llMainClick.setOnClickListener(view -> funClickOnDoc(bean.getLocalFilePath()));
        }

        private void funSetDataType(Intent newIntent, String strExtension, String strMimeType, File file) {
            if (strExtension.equalsIgnoreCase("") || strMimeType == null) {
                newIntent.setDataAndType(Uri.fromFile(file), "text/*");
            } else {
                newIntent.setDataAndType(Uri.fromFile(file), strMimeType);
            }
        }

        private void funCreateIntentForOpenDoc(File file) {
            if (file.exists()) {
                // The extension is read from the file URI string and then mapped to a MIME type
                // through the shared MimeTypeMap.
                String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                String mimetype = mimeTypeMap.getMimeTypeFromExtension(extension);
                Intent newIntent = new Intent(Intent.ACTION_VIEW);
                funSetDataType(newIntent, extension, mimetype, file);
                // The chooser is shown every time, even when only one app can handle the type.
                startActivity(Intent.createChooser(newIntent, "Choose an Application:"));
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.document_not_exist), Toast.LENGTH_SHORT).show();
            }
        }

        private void funClickOnDoc(String localFilePath) {
            try {
                // An empty path shows the same "document not exist" toast as a path whose file is
                // missing.
                if (!ChatUtils.notNullString(localFilePath, "").isEmpty()) {
                    funCreateIntentForOpenDoc(new File(localFilePath));
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.document_not_exist), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(context, SocialChainApp.getInstance().getResources().getString(R.string.alert_something_want_wrong), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        // Return the size arrayList
        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        public void clear() {
            // Empties the shared list and redraws every row.
            arrayList.clear();
            notifyDataSetChanged();
        }

        /**
         * View Holder class which extends RecyclerView.ViewHolder
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            // init the item view's
            TextView tvFormateName, tvFIleName, tvFormateFile, tvDate;
            LinearLayout llMainClick;

            /**
             * Looks up each row's views once so binding only sets their text and listener.
             */
            public MyViewHolder(View v) {
                super(v);

                tvFormateName = v.findViewById(R.id.tvFormateName);
                tvFIleName = v.findViewById(R.id.tvFIleName);
                tvFormateFile = v.findViewById(R.id.tvFormateFile);
                tvDate = v.findViewById(R.id.tvDate);
                llMainClick = v.findViewById(R.id.llMainClick);
            }
        }
    }


}

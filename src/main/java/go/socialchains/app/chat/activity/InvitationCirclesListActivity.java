/*
 * Shows the list of circle invitations. onCreate sets the layout and toolbar, binds a vertical
 * RecyclerView and the join button, and then subscribes to RxFunction.getInvitationCircleRx. The
 * subscription does its work on the io scheduler and delivers results on the main thread. It is
 * held in compositeDisposable, which onDestroy disposes so no callback reaches a destroyed
 * activity. The inner adapter renders ConversationAndLastMessage rows; each row's preview button
 * opens ConversationActivity in view-only mode, and its deny button asks for confirmation.
 */
package go.socialchains.app.chat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import go.socialchains.app.R;
import go.socialchains.app.chat.base.RxFunction;
import go.socialchains.app.chat.model.ConversationAndLastMessage;
import go.socialchains.app.helper.ChatUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

public class InvitationCirclesListActivity extends Activity implements View.OnClickListener {

    /**
     * Holds every subscription made by this screen; once it is disposed in onDestroy, any
     * disposable added to it later is disposed at once.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private TextView tvJoin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invitation_circles_list_activity);
        ChatUtils.setToolbarGlobal(this);
        initView();
        // Listeners are attached after initView has filled tvJoin, and before the request starts.
        setOnClickListner();
        setData();
    }

    private void setData() {
        getInvitationCircleList();
    }

    private void setOnClickListner() {
        tvJoin.setOnClickListener(this);
    }

    private void initView() {
        RecyclerView rvList = findViewById(R.id.rvList);
        tvJoin = findViewById(R.id.tvJoin);
        // LinearLayoutManager defaults to a vertical list.
        rvList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onDestroy() {
        compositeDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public boolean onNavigateUp() {
        // Runs the normal back handling first, then returns the framework's own result.
        onBackPressed();
        return super.onNavigateUp();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvJoin:
                // Tapping join writes an entry under the FileCreateDeleteLog tag.
                ChatUtils.printLog("FileCreateDeleteLog", "");
                break;
        }
    }

    //********************************************  API CALL FUNCTIONS *************************************************//
    /*
     * getInvitationCircleList subscribes to the invitation circle list observable.
     * */
    private void getInvitationCircleList() {
        // The response map is keyed by Integer; each of the three callbacks below writes a log
        // entry under the same tag.
        compositeDisposable.add(RxFunction.getInvitationCircleRx()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Map<Integer, Object>>() {
                    @Override
                    public void onNext(Map<Integer, Object> responseMap) {
                        ChatUtils.printLog("FileCreateDeleteLog", "");
                    }

                    @Override
                    public void onError(Throwable e) {
                        ChatUtils.printLog("FileCreateDeleteLog", "");
                    }

                    @Override
                    public void onComplete() {
                        ChatUtils.printLog("FileCreateDeleteLog", "");
                    }
                }));
    }

    /**
     * Keeps a reference to the given list; getItemCount reads list.size(), so the list must be
     * non-null.
     */
    public class InvitationCirclesAdapter extends RecyclerView.Adapter<InvitationCirclesAdapter.ViewHolder> {
        private List<ConversationAndLastMessage> list;
        private Context context;

        public InvitationCirclesAdapter(Context context, List<ConversationAndLastMessage> list) {
            this.list = list;
            this.context = context;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            View view = LayoutInflater.from(context).inflate(R.layout.layout_invitation_circle_item, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            // Listeners are set again on every bind; the preview intent carries only
            // ARGS_VIEW_ONLY set to true.
            viewHolder.tvPreview.setOnClickListener(v -> {
                Intent intent = new Intent(InvitationCirclesListActivity.this, ConversationActivity.class);
                intent.putExtra("ARGS_VIEW_ONLY", true);
                startActivity(intent);
            });

            viewHolder.tvDeny.setOnClickListener(v -> denyClickAlert());

        }

        private void denyClickAlert() {
            // Both buttons close the dialog: Yes dismisses it explicitly, and No relies on the
            // default close behaviour of a null listener.
            new AlertDialog.Builder(InvitationCirclesListActivity.this)
                    .setTitle(getResources().getString(R.string.alert_title_note))
                    .setMessage("Are you sure you want to deny Circle")
                    .setPositiveButton("Yes", (dialog, which) -> dialog.dismiss())
                    .setNegativeButton("No", null)
                    .show();
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Swaps in the new list reference; notifyDataSetChanged then rebinds every visible row.
         */
        public void updateData(List<ConversationAndLastMessage> discoverList) {
            this.list = discoverList;
            notifyDataSetChanged();
        }

        /**
         * Looks up the row's views once per inflated row, so binding does not search the layout
         * again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imgChecked;
            ImageView imgImage;
            TextView tvName;
            TextView tvUserStatus;
            TextView tvDeny;
            TextView tvPreview;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                imgChecked = itemView.findViewById(R.id.imgChecked);
                imgImage = itemView.findViewById(R.id.imgImage);
                tvName = itemView.findViewById(R.id.tvName);
                tvUserStatus = itemView.findViewById(R.id.tvUserStatus);
                tvDeny = itemView.findViewById(R.id.tvDeny);
                tvPreview = itemView.findViewById(R.id.tvPreview);
            }
        }
    }


}

/*
 * Shows a live Realm list of conversations as member rows, each with name, verification status,
 * avatar and a selection tick. The tick state is read from, and written to, selection lists kept
 * outside the adapter in Utilities, so other screens see the same selection. Tapping the tick or
 * the row toggles the member in those lists, redraws the tick, shows or hides the add button, and
 * may call an OnAllSelection listener. In NEW_MESSAGE mode the tick is hidden and a row tap goes
 * to OnMemberClick instead. Broadcast modes started from FROM_AAPOON_USER refuse selection with an
 * error dialog.
 */
package go.socialchains.app.chat.chatarea.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.Utilities;

import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;

public class TotalMemberAdapter extends RealmRecyclerViewAdapter<RealmConversation, TotalMemberAdapter.ViewHolder> {

    private OnMemberClick onMemberClick;
    private Activity activity;
    /**
     * creationType must be non-null because equals is called on it at every bind; fromWhere is
     * read only when creationType is a broadcast mode, thanks to the short-circuit in
     * funCheckBrdLimit.
     */
    private String fromWhere, creationType;
    /**
     * Shown only while the shared JID selection list is non-empty, and updated after every toggle.
     */
    private Button btnAddMember;

    /**
     * Optional; while null, no select-all callbacks are made.
     */
    private OnAllSelection onAllSelection = null;

    public interface OnMemberClick {
        void onMemberConvClick(RealmConversation realmConversation);
    }

    public TotalMemberAdapter(Activity activity, RealmResults<RealmConversation> realmResults,
                              OnMemberClick onMemberClick, String fromWhere, String creationType, Button btnAddMember) {
        // The true flag turns on auto-update, so the list redraws itself when the Realm results
        // change.
        super(realmResults, true);
        this.activity = activity;
        this.onMemberClick = onMemberClick;
        this.fromWhere = fromWhere;
        this.creationType = creationType;
        this.btnAddMember = btnAddMember;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_total_member, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        final RealmConversation realmConversation = getItem(position);

        holder.tvMemberName.setText(realmConversation.getName());


        // The tick is drawn from the shared selection list on every bind, so a recycled row never
        // keeps the tick of the row it showed before.
        holder.imgSelection.setVisibility(funGetImageVisi());
        if (funGetImageDraw(realmConversation.getJid())) {
            holder.imgSelection.setImageResource(R.drawable.ic_red_checked);
        } else
            holder.imgSelection.setImageResource(R.drawable.ic_new_unchecked);

        holder.tvUserStatus.setVisibility(View.VISIBLE);
        // getMemberProfile must be non-null here; "completed" in any letter case gives fully
        // verified, and any other value gives basic verified.
        holder.tvUserStatus.setText(funGetStatusName(realmConversation.getMemberProfile()));
        holder.tvUserStatus.setTextColor(funGetStatusColor(realmConversation.getMemberProfile()));

        // Listeners are set again on each bind so that they capture this row's conversation and
        // not a recycled one.
        holder.imgSelection.setOnClickListener(view -> funImageCheckedClick(realmConversation, holder.imgSelection));

        holder.rlMain.setOnClickListener(view -> funRlMainClick(realmConversation, holder.imgSelection));

        funSetImage(realmConversation.getAvatar(), holder.img);
    }

    private int funGetImageVisi() {
        return creationType.equals("NEW_MESSAGE") ? View.GONE : View.VISIBLE;
    }

    /**
     * Lookups use the JID normalised by AppUtils.getValidJid, the same form used when adding and
     * removing, so raw and normalised forms of one JID match.
     */
    private boolean funGetImageDraw(String jid) {
        return Utilities.getSelectedMemberJidArray().contains(AppUtils.getValidJid(jid));
    }

    private String funGetStatusName(String userProfile) {
        return userProfile.equalsIgnoreCase("completed") ?
                activity.getResources().getString(R.string.statusFullyVerified) :
                activity.getResources().getString(R.string.statusBasicVerified);
    }

    private int funGetStatusColor(String userProfile) {
        return userProfile.equalsIgnoreCase("completed") ?
                ContextCompat.getColor(activity, R.color.fullyVerifyText) :
                ContextCompat.getColor(activity, R.color.basicVerifyText);
    }

    // Selecting these users is not allowed when building a broadcast
    private boolean funCheckBrdLimit() {
        return (creationType.equals("FROM_ADD_BROADCAST_MEMBER") ||
                creationType.equals("BROADCAST"))
                && fromWhere.equals("FROM_AAPOON_USER");
    }

    /**
     * Toggles one member: if the member is not selected, its conversation object and normalised
     * JID are added; otherwise both are removed. In each case the tick is redrawn and the
     * select-all listener is checked.
     */
    private void funImageCheckedClick(@NonNull RealmConversation realmConversation, ImageView imgSelection) {
        if (funCheckBrdLimit()) {
            Utilities.customDialogErrorInfo(activity, activity.getResources()
                    .getString(R.string.alert_title_note), "" + activity.getResources().getString(R.string.txt_no_select_broadcast));
        } else {
            if (!Utilities.getSelectedMemberJidArray().contains(AppUtils.getValidJid(realmConversation.getJid()))) {

                Utilities.addSelectedMemberArray(realmConversation);
                Utilities.addSelectedMemberJidArray(AppUtils.getValidJid(realmConversation.getJid()));

                imgSelection.setImageResource(R.drawable.ic_red_checked);

                // Passing true notifies the listener only when every row is now selected.
                removeSelection(true);

            } else {
                // removeMember compares the raw JID with each stored conversation's raw JID, while
                // the JID list below is keyed by the normalised JID.
                removeMember(realmConversation.getJid());
                Utilities.removeSelectedMemberJidArray(AppUtils.getValidJid(realmConversation.getJid()));

                imgSelection.setImageResource(R.drawable.ic_new_unchecked);

                removeSelection(false);
            }
            btnAddMember.setVisibility(Utilities.getSelectedMemberJidArray().isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * With a listener set, false always calls back, while true calls back only when the selection
     * size equals getItemCount; for example, with 4 rows, selecting the 4th calls back but
     * selecting the 3rd does not.
     */
    private void removeSelection(boolean all) {
        if ((onAllSelection != null && Utilities.getSelectedMemberJidArray().size() == getItemCount()) || (onAllSelection != null && !all)) {
            onAllSelection.onSelectionAll(all);
        }
    }

    /**
     * Outside NEW_MESSAGE, a row tap calls performClick on the tick, so it goes through the same
     * toggle and broadcast checks as tapping the tick itself.
     */
    private void funRlMainClick(RealmConversation realmConversation, ImageView imgSelection) {
        if (creationType.equals("NEW_MESSAGE"))
            onMemberClick.onMemberConvClick(realmConversation);
        else
            imgSelection.performClick();
    }

    /**
     * A non-empty avatar URL is loaded circle-cropped, with the default drawable as placeholder; a
     * null or empty avatar loads that drawable directly. Glide is bound to the application
     * instance, not to the activity.
     */
    private void funSetImage(String avatar, ImageView img) {
        if (avatar != null && !avatar.isEmpty()) {
            Glide.with(SocialChainApp.getInstance())
                    .load(avatar)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.ic_error_new_dm)
                    .apply(RequestOptions.circleCropTransform())
                    .into(img);
        } else {
            Glide.with(SocialChainApp.getInstance())
                    .load(R.drawable.ic_error_new_dm)
                    .into(img);
        }
    }

    /**
     * Removes only the first stored conversation whose JID matches; the break stops the loop right
     * after the list is changed.
     */
    private void removeMember(String jid) {
        for (int i = 0; i < Utilities.getSelectedMemberArray().size(); i++) {
            if (Utilities.getSelectedMemberArray().get(i).getJid().equals(jid)) {
                Utilities.removeSelectedMemberArray(Utilities.getSelectedMemberArray().get(i));
                break;
            }
        }
    }

    public void setAllSectionListener(OnAllSelection onAllSelection) {
        this.onAllSelection = onAllSelection;
    }

    public interface OnAllSelection {
        void onSelectionAll(boolean all);
    }

    /**
     * Looks up the row's views once so that each bind can reuse them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvMemberName, tvUserStatus;
        RelativeLayout rlMain;
        ImageView img, imgSelection;

        ViewHolder(View itemView) {
            super(itemView);
            tvMemberName = itemView.findViewById(R.id.tvMemberName);
            tvUserStatus = itemView.findViewById(R.id.tvUserStatus);
            rlMain = itemView.findViewById(R.id.rlMain);
            img = itemView.findViewById(R.id.img);
            imgSelection = itemView.findViewById(R.id.imgSelection);
        }
    }
}

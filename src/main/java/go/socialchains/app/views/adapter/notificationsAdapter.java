/*
 * Shows a mixed list of notifications and connection requests in a RecyclerView, grouping
 * consecutive items of the same kind under one header. getItemViewType picks one of four row types
 * from whether an item and the item before it carry requests. onCreateViewHolder inflates the
 * matching layout and onBindViewHolder fills it. Plain notifications open a conversation screen on
 * tap and show a shortened relative time; request rows offer accept and ignore buttons whose taps
 * go back to the ApiCallInterface owner with the item's ids. Binding the last notification row
 * asks the owner for the next page, using a URL read from SecurePrefsManager.
 */
package go.socialchains.app.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import go.socialchains.app.R;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.notifications.NotificationItem;
import go.socialchains.app.views.ApplicationNavigation;
import go.socialchains.app.views.conversationDetailScreen.conversationDetailScreen;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.ocpsoft.prettytime.PrettyTime;

public class notificationsAdapter extends RecyclerView.Adapter<notificationsAdapter.viewHolder> {
    /**
     * Held by reference, and every lookup reads it by adapter position, so the owner must notify
     * the adapter after changing it.
     */
    private List<NotificationItem> notificationLists;
    private Context context;
    /**
     * Callback through which the hosting screen does the network work: accepting or ignoring
     * requests and loading further pages.
     */
    private ApiCallInterface apiCallInterface;
    /**
     * Supplies the signed-in user's id under meProfileId and the next-page URL under
     * notificationsPaginationUrl.
     */
    SecurePrefsManager securePrefsManager;

    public notificationsAdapter(Context context, List<NotificationItem> notificationLists, ApiCallInterface apiCallInterface) {
        this.notificationLists = notificationLists;
        this.context = context;
        this.apiCallInterface = apiCallInterface;
        securePrefsManager= SecurePrefsManager.Companion.getInstance(context);
    }

    /**
     * Shows the basic badge for "basic" and the fully verified badge for "completed", and hides
     * the view for any other value. A null profile value throws inside the try, and the catch
     * hides the badge. A null view is skipped, because request layouts may lack the badge.
     */
    void setProfileTickMark(ImageView _ivAvatartickmark, String userProfile) {
        try {
            if (_ivAvatartickmark != null) {
                if (userProfile.equals("basic")) {
                    _ivAvatartickmark.setImageResource(R.drawable.ic_basic_user_badge_new_latest);
                    _ivAvatartickmark.setVisibility(View.VISIBLE);
                } else if (userProfile.equals("completed")) {
                    _ivAvatartickmark.setImageResource(R.drawable.ic_fully_verified_user_badge_new_latest);
                    _ivAvatartickmark.setVisibility(View.VISIBLE);
                } else {
                    _ivAvatartickmark.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            _ivAvatartickmark.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }
    /**
     * Maps view types 0 to 3 from getItemViewType to their layouts; the bare View created first is
     * kept only for a type outside that range.
     */
    @Override
    public viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = new View(context);
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(context).inflate(R.layout.notification_with_header_list_item, parent, false);
                break;
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.connection_request_with_header_notification_list_item, parent, false);
                break;
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.notification_list_item, parent, false);
                break;
            case 3:
                view = LayoutInflater.from(context).inflate(R.layout.connection_request_notification_list_item, parent, false);
                break;
        }
        return new viewHolder(view);
    }

    /**
     * Types 0 and 2 are plain notifications and types 1 and 3 are connection requests; each pair
     * differs only in whether its layout carries a section header.
     */
    @Override
    public void onBindViewHolder(final viewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
            case 2:
                // The listener reads the item through getAdapterPosition when tapped rather than
                // the captured position, so it follows the row if items move.
                holder.itemView.setOnClickListener(v -> {
                    String message = notificationLists.get(holder.getAdapterPosition()).getNotificationMessage();
                    // A message containing either excluded phrase does nothing on tap; any other
                    // non-null message opens the conversation.
                    if (message != null && !message.contains("SONA Coin") && !message.contains("SONA Coins")) {
                        Intent mIntent;
                        mIntent = new Intent(context, conversationDetailScreen.class);
                        String localUserId = String.valueOf(notificationLists.get(holder.getAdapterPosition()).getRecipient().getUserId());
                        String remoteUserId = String.valueOf(notificationLists.get(holder.getAdapterPosition()).getSender().getUserId());
                        String notificationFromId;
                        // The chat partner is whichever side is not the signed-in user. Example:
                        // recipient 12, sender 40 and meProfileId 12 give 40, while meProfileId 99
                        // gives 12.
                        if (!localUserId.isEmpty() && localUserId.equals(securePrefsManager.getString("meProfileId"))) {
                            notificationFromId = remoteUserId;
                        } else {
                            notificationFromId = localUserId;
                        }
                        mIntent.putExtra("notificationFromId", notificationFromId);
                        // Unlike notificationFromId, chatId, name and picture always come from the
                        // sender; the empty-string prefix turns a null value into the text "null"
                        // rather than a null extra.
                        mIntent.putExtra("chatId", "" + notificationLists.get(holder.getAdapterPosition()).getSender().getUserId());
                        mIntent.putExtra("chatName", "" + notificationLists.get(holder.getAdapterPosition()).getSender().getName());
                        mIntent.putExtra("chatUserPic", "" + notificationLists.get(holder.getAdapterPosition()).getSender().getLogo());
                        context.startActivity(mIntent);
                    }
                });
                holder.description.setText(notificationLists.get(position).getNotificationMessage());
                String notificationTimeFromApi = notificationLists.get(holder.getAdapterPosition()).getNotificationCreated();
                // Drops everything from the first dot on, such as fractional seconds and a zone
                // suffix, so the rest matches the pattern below and is read as UTC.
                String removeSlashUTCTimeSubString = notificationTimeFromApi.split("\\.")[0];
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                SimpleDateFormat outputFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm a");
                Date value = null;
                try {
                    value = formatter.parse(removeSlashUTCTimeSubString);
                    formatter.setTimeZone(TimeZone.getDefault());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // outputFormat uses the device's default zone, so this converts the UTC instant to
                // local wall time; parsing it back yields a Date without seconds for PrettyTime.
                String dt = outputFormat.format(value);
                SimpleDateFormat outdateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm a");
                Date date = null;
                try {
                    date = outdateFormat.parse(dt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String timeAgo = new PrettyTime().format(date);
                SimpleDateFormat formatterTime = new SimpleDateFormat("hh:mm aa");
                SimpleDateFormat fomatter = new SimpleDateFormat("MM-dd-yyyy");
                String msgPostedDateAndTime = formatterTime.format(date);
                // Shortens the PrettyTime text: "5 minutes ago" becomes "5 mins ago", "2 hours
                // ago" becomes "2 hrs ago", and "1 day ago" becomes "Yesterday at" plus the hh:mm
                // aa time. Any other text, such as "3 days ago", becomes the MM-dd-yyyy date "at"
                // that time, and text containing "moments ago" is kept as is.
                if (!timeAgo.contains("moments ago")) {
                    if (timeAgo.contains("minutes")) {
                        timeAgo = timeAgo.replace("minutes", "mins");
                    } else if (timeAgo.contains("hour")) {
                        timeAgo = timeAgo.replace("hour", "hr");
                    } else if (timeAgo.contains("1 day ago")) {
                        timeAgo = timeAgo.replace("1 day ago", "Yesterday" + " at " + msgPostedDateAndTime);
                    } else {
                        String dtLower = fomatter.format(date);
                        timeAgo = dtLower + " at " + msgPostedDateAndTime;
                    }
                }
                holder.time.setText(timeAgo);
                // Binding the last position requests the next page. Only notification rows do
                // this, so a list ending in a request row never asks for more here, and the call
                // repeats each time the last row is bound again.
                if (!notificationLists.isEmpty() && position >= notificationLists.size() - 1) {
                    apiCallInterface.callNotificationPaginationApi(securePrefsManager.getString("notificationsPaginationUrl"));
                }
                break;
            case 1:
            case 3:
                // Request rows show the badge, name and profession and wire the accept and ignore
                // buttons.
                setProfileTickMark(holder._ivAvatartickmark,notificationLists.get(position).getUserProfile());

                holder.name.setText(notificationLists.get(position).getName());
                holder.profession.setText(notificationLists.get(position).getProfession());
                // Accept sends state 2 with the row position, notification id, isIsConnected,
                // actor and connected values, all read when the button is tapped.
                holder.accept.setOnClickListener(v -> apiCallInterface.callConnectionRequestOperationApi(holder.getAdapterPosition(), notificationLists.get(holder.getAdapterPosition()).getNotificationId(), 2, notificationLists.get(holder.getAdapterPosition()).isIsConnected(), notificationLists.get(holder.getAdapterPosition()).getActor(), notificationLists.get(holder.getAdapterPosition()).getConnected()));
                if (notificationLists.get(position).getActorPic() != null) {
                    // The actor picture is trimmed and cropped to a circle, with the default
                    // avatar shown while it loads. When there is no picture, the default avatar is shown.
                    Glide.with(context).load(notificationLists.get(position).getActorPic().trim())
                            .placeholder(R.drawable.ic_user_pic_new).apply(RequestOptions.circleCropTransform()).into(holder.icon);
                } else {
                    // Clearing any pending Glide load stops an earlier picture from landing in
                    // this recycled view after the default avatar is set.
                    Glide.with(context).clear(holder.icon);
                    holder.icon.setImageResource(R.drawable.ic_user_pic_new);
                }

                // Ignore sends the same arguments as accept but with state 3.
                holder.ignore.setOnClickListener(v -> apiCallInterface.callConnectionRequestOperationApi(holder.getAdapterPosition(), notificationLists.get(holder.getAdapterPosition()).getNotificationId(), 3, notificationLists.get(holder.getAdapterPosition()).isIsConnected(), notificationLists.get(holder.getAdapterPosition()).getActor(), notificationLists.get(holder.getAdapterPosition()).getConnected()));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return notificationLists.size();
    }

    // 0 and 1 start a new section with a header, 2 and 3 continue the previous one
    @Override
    public int getItemViewType(int position) {
        // A row counts as a request when getRequests is non-null and non-empty, and the previous
        // row decides header or no header. Example: notice, notice, request, request, notice gives
        // 0, 2, 1, 3, 0.
        if (notificationLists.get(position).getRequests() != null && notificationLists.get(position).getRequests().size() > 0) {
            return position > 0 && notificationLists.get(position - 1).getRequests() != null && notificationLists.get(position - 1).getRequests().size() > 0 ? 3 : 1;

        } else {
            return position > 0 && (notificationLists.get(position - 1).getRequests() == null || notificationLists.get(position - 1).getRequests().size() == 0) ? 2 : 0;
        }
    }

    /**
     * Looks up every widget that any of the four layouts might hold, so fields missing from the
     * inflated layout stay null; taps on the avatar or the name go to onClick.
     */
    public class viewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon,_ivAvatartickmark;
        TextView name;
        TextView profession;
        TextView description;
        Button accept;
        Button ignore;
        TextView time;

        public viewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            name = view.findViewById(R.id.name);
            _ivAvatartickmark = view.findViewById(R.id._ivAvatartickmark);
            profession = view.findViewById(R.id.profession);
            description = view.findViewById(R.id.description);
            accept = view.findViewById(R.id.acceptButton);
            ignore = view.findViewById(R.id.ignoreButton);
            time = view.findViewById(R.id.time);
            icon.setOnClickListener(this);
            name.setOnClickListener(this);
        }

        /**
         * Opens the profile of the item's actor for a tap on either the icon or the name; any
         * exception is printed and not rethrown.
         */
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.icon:
                    case R.id.name:
                        ApplicationNavigation.getInstance().showProfileByUserId(context, String.valueOf(notificationLists.get(getAdapterPosition()).getActor()));
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface ApiCallInterface {
        /**
         * In this adapter, state is 2 for accept and 3 for ignore, and ProfileID receives the
         * item's getConnected value.
         */
        void callConnectionRequestOperationApi(int position, int notificationId, int state, boolean isConnected, int Actor, int ProfileID);

        void callNotificationPaginationApi(String nextUrl);
    }
}

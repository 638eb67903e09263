package go.socialchains.app.chat.chatarea.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * People invited to a circle, either those who joined or those still pending. Each row is the
 * "recipient" object of one group_invite result, flattened by ServerApi into string values, e.g.
 * name, user_pic, mobile_number and user_profile. The list is read only.
 */
public class JoinedAndPendingMemberAdapter extends RecyclerView.Adapter<JoinedAndPendingMemberAdapter.ViewHolder> {

    private static final String KEY_NAME = "name";
    private static final String KEY_FIRST_NAME = "first_name";
    private static final String KEY_LAST_NAME = "last_name";
    private static final String KEY_USER_PIC = "user_pic";
    private static final String KEY_LOGO = "logo";
    private static final String KEY_MOBILE_NUMBER = "mobile_number";
    private static final String KEY_USER_PROFILE = "user_profile";

    private final Context context;
    private final List<Map<String, String>> list;

    public JoinedAndPendingMemberAdapter(Context context, List<Map<String, String>> list) {
        this.context = context;
        this.list = list != null ? list : new ArrayList<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_joined_pending_member, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Map<String, String> member = list.get(position);

        String mobileNumber = funGetValue(member, KEY_MOBILE_NUMBER);
        String name = funGetName(member);
        holder.tvMemberName.setText(name.isEmpty() ? mobileNumber : name);
        // The number is shown under the name only when the name is the title.
        holder.tvMobileNumber.setText(mobileNumber);
        holder.tvMobileNumber.setVisibility(!name.isEmpty() && !mobileNumber.isEmpty() ? View.VISIBLE : View.GONE);

        String avatar = funGetValue(member, KEY_USER_PIC);
        funDisplayAvatar(avatar.isEmpty() ? funGetValue(member, KEY_LOGO) : avatar, holder.img);
        funSetUserStatus(holder.tvUserStatus, funGetValue(member, KEY_USER_PROFILE));
    }

    /**
     * Prefers "name"; otherwise first and last name joined with a space. Empty when neither is
     * there.
     */
    private String funGetName(Map<String, String> member) {
        String name = funGetValue(member, KEY_NAME);
        if (!name.isEmpty()) {
            return name;
        }
        return (funGetValue(member, KEY_FIRST_NAME) + " " + funGetValue(member, KEY_LAST_NAME)).trim();
    }

    /**
     * JSON nulls arrive as the text "null" after optString, so they count as empty too.
     */
    private String funGetValue(Map<String, String> member, String key) {
        String value = member != null ? member.get(key) : null;
        return value == null || value.equalsIgnoreCase("null") ? "" : value.trim();
    }

    private void funDisplayAvatar(String avatar, ImageView img) {
        if (avatar.isEmpty()) {
            Glide.with(SocialChainApp.getInstance()).load(R.drawable.ic_error_new_dm).into(img);
        } else {
            Glide.with(SocialChainApp.getInstance()).load(avatar).placeholder(R.drawable.ic_error_new_dm)
                    .apply(RequestOptions.circleCropTransform()).into(img);
        }
    }

    /**
     * "completed" and "basic" (any case) get their verification label; any other value hides it.
     */
    private void funSetUserStatus(TextView tvUserStatus, String userProfile) {
        if (userProfile.equalsIgnoreCase("completed")) {
            tvUserStatus.setVisibility(View.VISIBLE);
            tvUserStatus.setText(context.getResources().getString(R.string.statusFullyVerified));
            tvUserStatus.setTextColor(ContextCompat.getColor(context, R.color.fullyVerifyText));
        } else if (userProfile.equalsIgnoreCase("basic")) {
            tvUserStatus.setVisibility(View.VISIBLE);
            tvUserStatus.setText(context.getResources().getString(R.string.statusBasicVerified));
            tvUserStatus.setTextColor(ContextCompat.getColor(context, R.color.basicVerifyText));
        } else {
            tvUserStatus.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView tvMemberName, tvMobileNumber, tvUserStatus;

        ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            tvMemberName = itemView.findViewById(R.id.tvMemberName);
            tvMobileNumber = itemView.findViewById(R.id.tvMobileNumber);
            tvUserStatus = itemView.findViewById(R.id.tvUserStatus);
        }
    }
}

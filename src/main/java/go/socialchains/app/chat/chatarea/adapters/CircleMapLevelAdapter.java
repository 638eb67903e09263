package go.socialchains.app.chat.chatarea.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import go.socialchains.app.R;
import go.socialchains.app.helper.ChatUtils;

import java.util.List;
import java.util.Map;

/**
 * Horizontal strip of hierarchy levels in NewCircleMapActivity ("Level 3", "Level 4", ...). The
 * level being browsed is highlighted; tapping another level highlights it and reports it, and the
 * activity reloads the sub-circles of that level. Each level shows how many of the user's local
 * circles sit on it. In post mode a tick marks the levels with at least one selected circle.
 * The selected-level list and the count map are the activity's own and are read on every bind.
 */
public class CircleMapLevelAdapter extends RecyclerView.Adapter<CircleMapLevelAdapter.ViewHolder> {

    private final Context context;
    private final List<String> levelList;
    private final List<String> selectedLevelList;
    private final boolean isPostMessage;
    private final Map<String, Integer> mapUnreadLevel;
    private final OnLevelClick onLevelClick;
    private String selectedLevel;

    public CircleMapLevelAdapter(Context context, List<String> levelList, List<String> selectedLevelList,
                                 boolean isPostMessage, String selectedLevel, Map<String, Integer> mapUnreadLevel,
                                 OnLevelClick onLevelClick) {
        this.context = context;
        this.levelList = levelList;
        this.selectedLevelList = selectedLevelList;
        this.isPostMessage = isPostMessage;
        this.selectedLevel = selectedLevel == null ? "" : selectedLevel;
        this.mapUnreadLevel = mapUnreadLevel;
        this.onLevelClick = onLevelClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_circle_map_level_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String level = levelList.get(position);
        boolean isCurrent = level.equals(selectedLevel);
        int themeColor = ContextCompat.getColor(context, R.color.newThemeColor);

        holder.tvLevel.setText("Level " + level);
        holder.tvLevel.setTypeface(null, isCurrent ? Typeface.BOLD : Typeface.NORMAL);
        // The current level is a filled theme-coloured chip, the others an outlined one.
        holder.llLevel.setBackground(ChatUtils.setBackgoundBorder(2, 40, isCurrent ? themeColor : Color.WHITE, themeColor));
        holder.tvLevel.setTextColor(isCurrent ? Color.WHITE : themeColor);

        Integer count = mapUnreadLevel == null ? null : mapUnreadLevel.get(level);
        if (count != null && count > 0) {
            holder.tvLevelCount.setVisibility(View.VISIBLE);
            holder.tvLevelCount.setText(count > 99 ? "(99+)" : "(" + count + ")");
            holder.tvLevelCount.setTextColor(isCurrent ? Color.WHITE : themeColor);
        } else {
            holder.tvLevelCount.setVisibility(View.GONE);
        }

        holder.imgLevelSelected.setVisibility(isPostMessage && selectedLevelList != null && selectedLevelList.contains(level)
                ? View.VISIBLE : View.GONE);

        holder.llLevel.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            String clickedLevel = levelList.get(pos);
            // A tap on the level already shown does not reload it.
            if (clickedLevel.equals(selectedLevel)) {
                return;
            }
            selectedLevel = clickedLevel;
            notifyDataSetChanged();
            if (onLevelClick != null) {
                onLevelClick.onLevelClick(clickedLevel);
            }
        });
    }

    @Override
    public int getItemCount() {
        return levelList == null ? 0 : levelList.size();
    }

    /**
     * The level now browsed, as its number string ("3").
     */
    public String getSelectedLevel() {
        return selectedLevel;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llLevel;
        TextView tvLevel, tvLevelCount;
        ImageView imgLevelSelected;

        ViewHolder(View itemView) {
            super(itemView);
            llLevel = itemView.findViewById(R.id.llLevel);
            tvLevel = itemView.findViewById(R.id.tvLevel);
            tvLevelCount = itemView.findViewById(R.id.tvLevelCount);
            imgLevelSelected = itemView.findViewById(R.id.imgLevelSelected);
        }
    }

    public interface OnLevelClick {
        void onLevelClick(String levelSelected);
    }
}

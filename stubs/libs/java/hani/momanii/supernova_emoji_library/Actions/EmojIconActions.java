// Stand-in for the SuperNova-Emoji library (hani.momanii.supernova_emoji_library). A small
// replacement written for this project from the app's calls; it is not the published library.
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

/**
 * Wires an emoji button to a small popup row of emoji. {@link #ShowEmojIcon()} makes the button
 * toggle the popup; tapping an emoji replaces the edit text's selection with it (inserts at the
 * cursor).
 */
public class EmojIconActions {
    /**
     * A fixed set of 18 emoji shown in one scrolling row; the library's popup instead offers a
     * full emoji keyboard split into category tabs.
     */
    private static final String[] EMOJI = {
            "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0A", "\uD83D\uDE0D", "\uD83D\uDE18",
            "\uD83D\uDE09", "\uD83D\uDE0E", "\uD83D\uDE22", "\uD83D\uDE2E", "\uD83D\uDE21",
            "\uD83D\uDC4D", "\uD83D\uDC4E", "\uD83D\uDC4F", "\uD83D\uDE4F", "\u2764\uFE0F",
            "\uD83D\uDD25", "\uD83C\uDF89", "\u2705"
    };

    private final Context context;
    private final View rootView;
    private final EmojiconEditText editText;
    private final ImageView emojiButton;
    private PopupWindow popup;

    public EmojIconActions(Context context, View rootView, EmojiconEditText editText, ImageView emojiButton) {
        this.context = context;
        this.rootView = rootView;
        this.editText = editText;
        this.emojiButton = emojiButton;
    }

    /** Makes the emoji button open and close the emoji popup. */
    public void ShowEmojIcon() {
        if (emojiButton != null) {
            // The button's image never changes in this stub, unlike the library, which swaps it
            // between a keyboard icon and a smiley icon as the popup opens and closes.
            emojiButton.setOnClickListener(v -> toggle());
        }
    }

    private void toggle() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            return;
        }
        if (popup == null) {
            popup = createPopup();
        }
        View anchor = rootView != null ? rootView : emojiButton;
        popup.showAtLocation(anchor, Gravity.BOTTOM | Gravity.START, 0, 0);
    }

    private PopupWindow createPopup() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int pad = Math.round(8 * context.getResources().getDisplayMetrics().density);
        for (final String emoji : EMOJI) {
            TextView item = new TextView(context);
            item.setText(emoji);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            item.setPadding(pad, pad, pad, pad);
            item.setOnClickListener(v -> insert(emoji));
            row.addView(item);
        }
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.addView(row);
        PopupWindow window = new PopupWindow(scroll, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
        return window;
    }

    private void insert(String emoji) {
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        if (text == null) {
            editText.setText(emoji);
            return;
        }
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        text.replace(Math.min(start, end), Math.max(start, end), emoji);
    }
}

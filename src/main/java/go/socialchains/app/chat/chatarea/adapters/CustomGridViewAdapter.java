/*
 * Fills a grid of message actions for one chat message: each entry in optionNameArray is a display
 * label, and that label alone picks the row's icon, its tint and text colour, and what a tap does.
 * getView binds each row and styles it through funGetMenuIcons and
 * funSetImageTintAndOptionNameColor. A tap dismisses the hosting dialog and then runs
 * funOptionMenuClick, which passes the message to the matching MessageActionApiCallInterface
 * callback, or builds a system share intent for the share option. Labels are compared with string
 * resources on every call, so the list must hold exactly those resource texts as they are in the
 * current locale.
 */
package go.socialchains.app.chat.chatarea.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import go.socialchains.app.R;
import go.socialchains.app.chat.chatarea.MessageActionApiCallInterface;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.Utilities;

import java.io.File;
import java.util.List;

public class CustomGridViewAdapter extends BaseAdapter {

    /**
     * View given by the caller; it is used only when the message-info option is tapped, where it
     * is passed to Utilities.setViewInfoMsg.
     */
    private View source;
    private Context context;
    /**
     * Dialog that hosts this grid; it may be null, and it is dismissed before any action runs.
     */
    private Dialog dialog;
    /**
     * The single message that every option acts on.
     */
    private RealmMessage message;
    /**
     * Labels in display order; the same position indexes this list for drawing, styling and click
     * handling.
     */
    private List<String> optionNameArray;
    private MessageActionApiCallInterface messageActionApiCallInterface;

    public CustomGridViewAdapter(Context c, View view, RealmMessage message, List<String> optionNameArray
            , Dialog dialog, MessageActionApiCallInterface messageActionApiCallInterface) {
        this.context = c;
        this.source = view;
        this.message = message;
        this.optionNameArray = optionNameArray;
        this.messageActionApiCallInterface = messageActionApiCallInterface;
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        return optionNameArray.size();
    }

    @Override
    public Object getItem(int position) {
        return optionNameArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Holds a row's child views in the convertView tag so that recycled rows skip the findViewById
     * lookups.
     */
    class ViewHolderItem {
        TextView tvOptionName;
        AppCompatImageView imgActionThumbs;
        LinearLayout llMainClick;
        ImageView imgIcon;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolder;
        if (convertView == null) {
            // The cast assumes the context is an Activity; any other Context throws
            // ClassCastException here.
            LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
            convertView = layoutInflater.inflate(R.layout.layout_chat_option_menu, parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.tvOptionName = convertView.findViewById(R.id.tvOptionName);
            viewHolder.imgActionThumbs = convertView.findViewById(R.id.imgActionThumbs);
            viewHolder.llMainClick = convertView.findViewById(R.id.llMainClick);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }
        // Text, icon and colours are set on every bind, recycled or not, because a recycled row
        // still carries the previous label's look.
        viewHolder.tvOptionName.setText(optionNameArray.get(position));
        viewHolder.imgActionThumbs.setImageResource(funGetMenuIcons(optionNameArray.get(position)));
        funSetImageTintAndOptionNameColor(position, viewHolder.imgActionThumbs, viewHolder.tvOptionName);
        // A new listener is set on each bind and captures this call's position, so a recycled row
        // never acts on an older position.
        viewHolder.llMainClick.setOnClickListener(v -> {
            // The dialog is dismissed only when it exists and is still showing, and always before
            // the action runs.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            funOptionMenuClick(position);
        });

        return convertView;
    }

    /**
     * Delete is the only label drawn without a tint and in the delete text colour; every other
     * label gets the blue multiply tint. Setting the filter to null matters because a recycled row
     * may have been tinted for an earlier label.
     */
    private void funSetImageTintAndOptionNameColor(int position, ImageView imgIcon, TextView tvOptionName) {
        if (optionNameArray.get(position).equals(context.getResources().getString(R.string.txt_delete))) {
            imgIcon.setColorFilter(null);
            tvOptionName.setTextColor(ContextCompat.getColor(context, R.color.modDeleteButtonTxtColor));
        } else {
            imgIcon.setColorFilter(ContextCompat.getColor(context, R.color.new_blue_ui), PorterDuff.Mode.MULTIPLY);
            tvOptionName.setTextColor(ContextCompat.getColor(context, R.color.msgReceiverTimeColor));
        }
    }

    /**
     * Compares the label with each resource string in turn; the first match wins and an unknown
     * label does nothing. Example: a label equal to R.string.txt_reply calls onReply(message),
     * while delete, info, pin, edit, copy and report also pass the position.
     */
    private void funOptionMenuClick(int position) {
        if (optionNameArray.get(position).equals(context.getResources().getString(R.string.txt_like))) {
            // Like and dislike fire only while getLikeAction() is 0; for any other value the tap
            // just closes the dialog.
            if (message.getLikeAction() == 0) {
                messageActionApiCallInterface.onLike(message);
            }
        } else if (optionNameArray.get(position).equals(context.getResources().getString(R.string.txt_dislike))) {
            if (message.getLikeAction() == 0) {
                messageActionApiCallInterface.onDisLike(message);
            }
        } else if (optionNameArray.get(position).equals(context.getResources().getString(R.string.txt_reply))) {
            messageActionApiCallInterface.onReply(message);
        } else if (optionNameArray.get(position).equals(context.getResources().getString(R.string.txt_forward))) {
            messageActionApiCallInterface.onForward(message);
        } else if (optionNameArray.get(position).equals(context.getResources().getString(R.string.txt_delete))) {
            messageActionApiCallInterface.onDelete(message, position);
        } else if (optionNameArray.get(position).equals(context.getResources().getString(R.string.txt_msg_info))) {
            // The source view reaches Utilities.setViewInfoMsg before onMsgInfo is called.
            Utilities.setViewInfoMsg(source);
            messageActionApiCallInterface.onMsgInfo(message, position);
        } else if (optionNameArray.get(position).equals(context.getResources().getString(R.string.txt_pin_msg)) || optionNameArray.get(position).equals(context.getResources().getString(R.string.txt_unpin_msg))) {
            messageActionApiCallInterface.onMsgPin(message, position);
        } else if (optionNameArray.get(position).equals(context.getResources().getString(R.string.txt_share))) {
            funClickOnShare();
        } else if (optionNameArray.get(position).equals(context.getResources().getString(R.string.txt_edit_msg))) {
            messageActionApiCallInterface.onEditMsg(message, position);
        } else if (optionNameArray.get(position).equals(context.getResources().getString(R.string.txtCopy))) {
            messageActionApiCallInterface.onCopyMsg(message, position);
        } else if (optionNameArray.get(position).equals(context.getResources().getString(R.string.report))) {
            messageActionApiCallInterface.onReport(message, position);
        }
    }

    /**
     * Uses the same label matching as funOptionMenuClick; a label that matches nothing falls back
     * to the like icon.
     */
    private int funGetMenuIcons(String msgOptionName) {
        if (msgOptionName.equals(context.getResources().getString(R.string.txt_like))) {
            return R.drawable.ic_new_like_thumb;
        } else if (msgOptionName.equals(context.getResources().getString(R.string.txt_dislike))) {
            return R.drawable.ic_new_dislike_thumb;
        } else if (msgOptionName.equals(context.getResources().getString(R.string.txt_reply))) {
            return R.drawable.ic_new_reply_thumb;
        } else if (msgOptionName.equals(context.getResources().getString(R.string.txt_forward))) {
            return R.drawable.ic_new_forward_thumb;
        } else if (msgOptionName.equals(context.getResources().getString(R.string.txt_delete))) {
            return R.drawable.ic_new_delete_thumb;
        } else if (msgOptionName.equals(context.getResources().getString(R.string.txt_msg_info))) {
            return R.drawable.ic_new_info_thumb;
        } else if (msgOptionName.equals(context.getResources().getString(R.string.txt_pin_msg)) || msgOptionName.equals(context.getResources().getString(R.string.txt_unpin_msg))) {
            return R.drawable.ic_new_blue_pin;
        } else if (msgOptionName.equals(context.getResources().getString(R.string.txt_share))) {
            return R.drawable.ic_blue_share;
        } else if (msgOptionName.equals(context.getResources().getString(R.string.txt_edit_msg))) {
            return R.drawable.ic_new_edit_thumb;
        } else if (msgOptionName.equals(context.getResources().getString(R.string.txtCopy))) {
            return R.drawable.ic_new_copy_thumb;
        } else if (msgOptionName.equals(context.getResources().getString(R.string.report))) {
            return R.drawable.ic_report;
        } else {
            return R.drawable.ic_new_like_thumb;
        }
    }

    /**
     * Tries three things in order: the local file as an image stream together with the message
     * text, then a non-empty web URL as plain text, then the message text if
     * ChatUtils.containsLink finds a link in it. If none of these applies, a toast reports that
     * the file does not exist.
     */
    private void funClickOnShare() {
        // getLocalFilePath must not return null, because new File(null) throws
        // NullPointerException.
        File file = new File(message.getLocalFilePath());
        if (file.exists()) {
            String filePath = message.getLocalFilePath();
            File imgFile = new File(filePath);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // The read grant lets the receiving app open the content URI that FileProvider
            // returns.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority is the package name plus .provider, so the manifest must declare a
            // FileProvider with that authority and a path covering the file; otherwise
            // getUriForFile throws IllegalArgumentException.
            Uri photoURI = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".provider", imgFile);
            // addFlags combines these flags with the earlier read grant instead of replacing it.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
            shareIntent.putExtra(Intent.EXTRA_TEXT, message.getMessage());
            context.startActivity(Intent.createChooser(shareIntent, "Share"));
        } else if (!message.getUrlWeb().isEmpty()) {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            // setFlags replaces all flags; no URI grant is needed because only text is shared.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message.getUrlWeb());
            context.startActivity(Intent.createChooser(shareIntent, "Share"));
        } else if (ChatUtils.containsLink(message.getMessage())) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message.getMessage());
            context.startActivity(Intent.createChooser(shareIntent, "Share"));
        } else if (!message.getFileName().isEmpty() && file.exists()) {
            String filePath = message.getLocalFilePath();
            File imgFile = new File(filePath);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String type = mime.getMimeTypeFromExtension(
                    imgFile.getName().substring(imgFile.getName().lastIndexOf('.') + 1).toLowerCase());
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri photoURI = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".provider", new File(message.getLocalFilePath()));
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            shareIntent.setType(type);
            shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
            shareIntent.putExtra(Intent.EXTRA_TEXT, message.getMessage());
            context.startActivity(Intent.createChooser(shareIntent, "Share"));
        } else {
            // Reached when there is no local file, no web URL and no link in the message text.
            Toast.makeText(context, context.getResources().getString(R.string.alert_file_no_exist), Toast.LENGTH_SHORT).show();
        }
    }
}

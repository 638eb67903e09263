/*
 * Callback reporting a tap on an image item by its position.
 */
package go.socialchains.app.chat.chatarea;

public interface OnImageItemClickListener {
    void imageClickListener(int position);
}

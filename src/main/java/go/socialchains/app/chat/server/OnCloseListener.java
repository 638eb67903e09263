package go.socialchains.app.chat.server;

/**
 * Single callback a component runs when it is closed.
 */
public interface OnCloseListener {

    void onClose();
}

package go.socialchains.app.chat.server;

/**
 * Callbacks for an occupant joining or leaving a group, both given as JIDs.
 */
public interface OnlineUserStatusListener {
    void onMemberJoined(String groupJID, String occupantJID);

    void onMemberLeave(String groupJID, String occupantJID);
}

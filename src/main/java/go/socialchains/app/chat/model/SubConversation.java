/*
 * Describes one circle entry that holds a list of child SubSubConversation entries, along with its
 * jid, server id, name, image, level, unread count and an edit flag. The name, image and
 * child-list getters never return null and give empty values instead.
 */
package go.socialchains.app.chat.model;

import java.util.ArrayList;
import java.util.List;

public class SubConversation {
    private String jid = "";
    private String serverCircleID = "";
    private String name = "";
    private String image = "";
    /**
     * Set separately from subCircleList; nothing here keeps this count equal to the list size.
     */
    private int subCircleCount = 0;
    private List<SubSubConversation> subCircleList;
    private boolean editCircle = false;
    private int level = 0;
    private int unreadCount = 0;

    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image == null ? "" : image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<SubSubConversation> getSubCircleList() {
        // When no list has been set, each call returns a new empty list that is not stored, so
        // items added to it are lost; use setSubCircleList to attach a list.
        return subCircleList == null ? new ArrayList<>() : subCircleList;
    }

    public void setSubCircleList(List<SubSubConversation> subCircleList) {
        this.subCircleList = subCircleList;
    }

    public String getServerCircleID() {
        return serverCircleID;
    }

    public void setServerCircleID(String serverCircleID) {
        this.serverCircleID = serverCircleID;
    }

    public int getSubCircleCount() {
        return subCircleCount;
    }

    public void setSubCircleCount(int subCircleCount) {
        this.subCircleCount = subCircleCount;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public boolean isEditCircle() {
        return editCircle;
    }

    public void setEditCircle(boolean editCircle) {
        this.editCircle = editCircle;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}

/*
 * Holds one child entry of a SubConversation: jid, server circle id, name, image and an edit flag,
 * with no children of its own. The name and image getters return an empty string in place of null;
 * the other getters return fields as stored.
 */
package go.socialchains.app.chat.model;

public class SubSubConversation {
    private String jid = "";
    private String serverCircleID = "";
    private String name = "";
    private String image = "";
    private boolean editCircle = false;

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

    public String getServerCircleID() {
        return serverCircleID;
    }

    public void setServerCircleID(String serverCircleID) {
        this.serverCircleID = serverCircleID;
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
}

package go.socialchains.app.modal.connections;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One accepted connection from GET a/{uid}/api/v1/connections/ (a JSON array of these), also used
 * for the "connections" list of LoggedInUserResponse. The keys match the connection objects of
 * notifications.ConnectionRequest and AppNotification.
 */
public class ConnectionsItem {

    /**
     * Connection id, sent back as "id" when disconnecting. id, actor and connected are
     * primitive ints, so missing keys read as 0.
     */
    @SerializedName("id")
    @Expose
    private int id;

    /**
     * User id of the side that sent the request.
     */
    @SerializedName("actor")
    @Expose
    private int actor;

    /**
     * User id of the side that received the request.
     */
    @SerializedName("connected")
    @Expose
    private int connected;

    /**
     * First and last name of the other user. Callers call String methods on them without a null
     * check, so the server should send "" rather than null.
     */
    @SerializedName("first_name")
    @Expose
    private String firstName;

    @SerializedName("last_name")
    @Expose
    private String lastName;

    /**
     * Full XMPP JID of the other user ("local@domain"); the part before "@" names the chat.
     */
    @SerializedName("connected_jid")
    @Expose
    private String connected_jid;

    @SerializedName("user_pic")
    @Expose
    private String userPic;

    @SerializedName("connector_profession")
    @Expose
    private String connectorProfession;

    /**
     * Verification level: "basic" or "completed" show a badge, anything else none.
     */
    @SerializedName("user_profile")
    @Expose
    private String user_profile;

    /**
     * Whether the other user's account is active. A missing key reads as false.
     */
    @SerializedName("is_active")
    @Expose
    private boolean is_active;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getActor() {
        return actor;
    }

    public void setActor(int actor) {
        this.actor = actor;
    }

    public int getConnected() {
        return connected;
    }

    public void setConnected(int connected) {
        this.connected = connected;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getConnected_jid() {
        return connected_jid;
    }

    public void setConnected_jid(String connected_jid) {
        this.connected_jid = connected_jid;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public String getConnectorProfession() {
        return connectorProfession;
    }

    public void setConnectorProfession(String connectorProfession) {
        this.connectorProfession = connectorProfession;
    }

    public String getUser_profile() {
        return user_profile;
    }

    public void setUser_profile(String user_profile) {
        this.user_profile = user_profile;
    }

    public boolean isIs_active() {
        return is_active;
    }

    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
    }

    @Override
    public String toString() {
        return "ConnectionsItem{" +
                "id=" + id +
                ", actor=" + actor +
                ", connected=" + connected +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", connected_jid='" + connected_jid + '\'' +
                ", userPic='" + userPic + '\'' +
                ", connectorProfession='" + connectorProfession + '\'' +
                ", user_profile='" + user_profile + '\'' +
                ", is_active=" + is_active +
                '}';
    }
}

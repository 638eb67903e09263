package go.socialchains.app.views.connections.repository.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One pending connection request, from GET a/{uid}/api/v1/get_connections/ (received, "inbox")
 * or GET a/{uid}/api/v1/connections/sent/requests/ (sent, "sentbox"); both return a JSON array.
 * The keys are those of notifications.ConnectionRequest and AppNotification. Received requests
 * show name, profession and actor_pic (the sender); sent ones show connected_name (or first_name
 * and last_name), connector_profession and user_pic (the recipient).
 *
 * Kotlin callers call String methods (isNotEmpty, contains) directly on name, connectedName,
 * firstName and lastName, so the server should send "" rather than null for them.
 */
public class RequestObject {

    /**
     * Connection id, echoed back with actor, connected and is_connected when accepting (status 2)
     * or rejecting (status 3). Missing ints read as 0.
     */
    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("actor")
    @Expose
    private int actor;

    @SerializedName("connected")
    @Expose
    private int connected;

    @SerializedName("is_connected")
    @Expose
    private boolean isConnected;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("profession")
    @Expose
    private String profession;

    @SerializedName("actor_pic")
    @Expose
    private String actorPic;

    @SerializedName("connected_name")
    @Expose
    private String connectedName;

    @SerializedName("first_name")
    @Expose
    private String firstName;

    @SerializedName("last_name")
    @Expose
    private String lastName;

    @SerializedName("connector_profession")
    @Expose
    private String connectorProfession;

    @SerializedName("user_pic")
    @Expose
    private String userPic;

    /**
     * "basic" or "completed" show a badge, anything else none.
     */
    @SerializedName("user_profile")
    @Expose
    private String userProfile;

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

    /**
     * Named so that Kotlin sees the property as isConnected.
     */
    public boolean isConnected() {
        return isConnected;
    }

    public void setIsConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getActorPic() {
        return actorPic;
    }

    public void setActorPic(String actorPic) {
        this.actorPic = actorPic;
    }

    public String getConnectedName() {
        return connectedName;
    }

    public void setConnectedName(String connectedName) {
        this.connectedName = connectedName;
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

    public String getConnectorProfession() {
        return connectorProfession;
    }

    public void setConnectorProfession(String connectorProfession) {
        this.connectorProfession = connectorProfession;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public String getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(String userProfile) {
        this.userProfile = userProfile;
    }

    @Override
    public String toString() {
        return "RequestObject{" +
                "id=" + id +
                ", actor=" + actor +
                ", connected=" + connected +
                ", isConnected=" + isConnected +
                ", name='" + name + '\'' +
                ", profession='" + profession + '\'' +
                ", actorPic='" + actorPic + '\'' +
                ", connectedName='" + connectedName + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", connectorProfession='" + connectorProfession + '\'' +
                ", userPic='" + userPic + '\'' +
                ", userProfile='" + userProfile + '\'' +
                '}';
    }
}

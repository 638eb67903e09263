/*
 * Carries the JSON record for a connection request: names, profession, phone, email, picture
 * strings, a status string, the int keys actor and connected, a boolean is_connected and a nested
 * list of string lists under requests. Gson fills the fields from their @SerializedName keys.
 * NotificationItem and NotificationList extend this class, so for those types Gson also reads
 * these keys from the same JSON object. The accessors only copy values in and out.
 */
package go.socialchains.app.modal.notifications;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class ConnectionRequest {
    @SerializedName("profession")
    private String profession;

    /**
     * A separate key from connected below: this one is a JSON boolean that defaults to false when
     * absent, while connected is an int that defaults to 0.
     */
    @SerializedName("is_connected")
    private boolean isConnected;

    @SerializedName("connector_profession")
    private String connectorProfession;

    @SerializedName("last_name")
    private String lastName;

    /**
     * Expects a JSON array of arrays of strings, such as [["a","b"],["c"]]; Gson builds it as a
     * list of lists and leaves it null when the key is missing.
     */
    @SerializedName("requests")
    private List<List<String>> requests;

    /**
     * Gson leaves actor at 0 when the key is missing or null.
     */
    @SerializedName("actor")
    private int actor;

    @SerializedName("connected")
    private int connected;

    @SerializedName("actor_pic")
    private String actorPic;

    @SerializedName("user_pic")
    private String userPic;

    @SerializedName("phone")
    private String phone;

    @SerializedName("name")
    private String name;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("email")
    private String email;

    @SerializedName("status")
    private String status;

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getProfession() {
        return profession;
    }

    public void setIsConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    /**
     * Returns the is_connected flag, which is false when the key was absent.
     */
    public boolean isIsConnected() {
        return isConnected;
    }

    public void setConnectorProfession(String connectorProfession) {
        this.connectorProfession = connectorProfession;
    }

    public String getConnectorProfession() {
        return connectorProfession;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setRequests(List<List<String>> requests) {
        this.requests = requests;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it show in this
     * object.
     */
    public List<List<String>> getRequests() {
        return requests;
    }

    public void setActor(int actor) {
        this.actor = actor;
    }

    public int getActor() {
        return actor;
    }

    public void setConnected(int connected) {
        this.connected = connected;
    }

    public int getConnected() {
        return connected;
    }

    public void setActorPic(String actorPic) {
        this.actorPic = actorPic;
    }

    public String getActorPic() {
        return actorPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // Prints every field, with requests shown through List.toString, such as [[a, b], [c]].
        return
                "ConnectionRequest{" +
                        "profession = '" + profession + '\'' +
                        ",is_connected = '" + isConnected + '\'' +
                        ",connector_profession = '" + connectorProfession + '\'' +
                        ",last_name = '" + lastName + '\'' +
                        ",requests = '" + requests + '\'' +
                        ",actor = '" + actor + '\'' +
                        ",connected = '" + connected + '\'' +
                        ",actor_pic = '" + actorPic + '\'' +
                        ",user_pic = '" + userPic + '\'' +
                        ",phone = '" + phone + '\'' +
                        ",name = '" + name + '\'' +
                        ",first_name = '" + firstName + '\'' +
                        ",email = '" + email + '\'' +
                        ",status = '" + status + '\'' +
                        "}";
    }
}

/*
 * Carries the short form of one user as parsed by Gson from JSON, with fields bound to snake_case
 * keys through @SerializedName. It holds identity values (id, conn_id, site_id), display fields
 * such as name, firstname and profilepic, and connection state spread over the is_connected flag,
 * the int connected and the connected_status string. Accessors only read and write their own
 * field, and toString prints all fields but profession.
 */
package go.socialchains.app.modal.searchUsers;

import com.google.gson.annotations.SerializedName;

public class UsersItem {

    /**
     * Missing keys leave booleans false, ints 0 and strings null, since Gson sets fields directly
     * and never calls the setters below.
     */
    @SerializedName("is_connected")
    private boolean isConnected;

    @SerializedName("firstname")
    private String firstname;

    @SerializedName("profilepic")
    private String profilepic;

    @SerializedName("profession")
    private String profession;

    @SerializedName("is_verified")
    private boolean isVerified;

    @SerializedName("connected_status")
    private String connectedStatus;

    @SerializedName("actor")
    private int actor;

    /**
     * connected is an int kept apart from isConnected, and nothing here keeps the two in step; a
     * non-numeric JSON value for it, actor or site_id makes Gson fail the whole parse.
     */
    @SerializedName("connected")
    private int connected;

    @SerializedName("phone")
    private String phone;

    @SerializedName("name")
    private String name;

    @SerializedName("site_id")
    private int siteId;

    /**
     * conn_id and id are Strings, so numeric JSON values arrive as text, e.g. 15 becomes "15".
     */
    @SerializedName("conn_id")
    private String connId;

    @SerializedName("id")
    private String id;

    @SerializedName("email")
    private String email;

    @SerializedName("status")
    private String status;

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    /**
     * The is-prefixed field gives the accessor names setIsConnected and isIsConnected; isVerified
     * follows the same pattern.
     */
    public void setIsConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public boolean isIsConnected() {
        return isConnected;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setProfilepic(String profilepic) {
        this.profilepic = profilepic;
    }

    public String getProfilepic() {
        return profilepic;
    }

    public void setIsVerified(boolean isVerified) {
        this.isVerified = isVerified;
    }

    public boolean isIsVerified() {
        return isVerified;
    }

    public void setConnectedStatus(String connectedStatus) {
        this.connectedStatus = connectedStatus;
    }

    public String getConnectedStatus() {
        return connectedStatus;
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

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public int getSiteId() {
        return siteId;
    }

    public void setConnId(String connId) {
        this.connId = connId;
    }

    public String getConnId() {
        return connId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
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

    /**
     * Every value is single-quoted, so a null name prints as name = 'null', and profession is the
     * one field left out.
     */
    @Override
    public String toString() {
        return
                "UsersItem{" +
                        "is_connected = '" + isConnected + '\'' +
                        ",firstname = '" + firstname + '\'' +
                        ",profilepic = '" + profilepic + '\'' +
                        ",is_verified = '" + isVerified + '\'' +
                        ",connected_status = '" + connectedStatus + '\'' +
                        ",actor = '" + actor + '\'' +
                        ",connected = '" + connected + '\'' +
                        ",phone = '" + phone + '\'' +
                        ",name = '" + name + '\'' +
                        ",site_id = '" + siteId + '\'' +
                        ",conn_id = '" + connId + '\'' +
                        ",id = '" + id + '\'' +
                        ",email = '" + email + '\'' +
                        ",status = '" + status + '\'' +
                        "}";
    }
}

/*
 * Holds the full profile of one user as read from JSON through Gson, with each field bound to a
 * key by @SerializedName. Several field names differ from their JSON keys, so the annotations, not
 * the names, decide which key fills which field. The getters and setters only read and write their
 * field, and the list setters keep the caller's list as given. toString prints a subset of the
 * fields.
 */
package go.socialchains.app.modal.searchUsers;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserProfile {

    @SerializedName("is_connected")
    private boolean isConnected;

    @SerializedName("firstname")
    private String firstname;

    @SerializedName("profilepic")
    private String profilepic;

    /**
     * The key's underscore carries over into the field and its accessors, getAbout_me and
     * setAbout_me.
     */
    @SerializedName("about_me")
    private String about_me;

    /**
     * Gson builds these List<String> fields as ArrayList instances; a missing key or a JSON null
     * leaves the list null.
     */
    @SerializedName("education")
    private List<String> education;

    @SerializedName("profession")
    private String profession;

    /**
     * The JSON key skill fills this field, which the accessors expose as getSkillset and
     * setSkillset.
     */
    @SerializedName("skill")
    private String skillset;

    @SerializedName("sports")
    private List<String> sports;

    @SerializedName("interests")
    private List<String> interests;

    @SerializedName("income")
    private String income;

    @SerializedName("relationship_status")
    private String relationshipStatus;

    @SerializedName("political_interests")
    private String politicalInterests;

    @SerializedName("experience")
    private String experience;

    /**
     * The JSON key iam_looking_for fills this field, read through getLookingFor.
     */
    @SerializedName("iam_looking_for")
    private String lookingFor;

    @SerializedName("jid")
    private String jid;

    /**
     * The JSON key email lands in publiEmail, while private_email lands in the field named email,
     * so getEmail returns the private_email value and getPubliEmail the email value.
     */
    @SerializedName("email")
    private String publiEmail;

    @SerializedName("private_email")
    private String email;

    @SerializedName("country_code")
    private String countryCode;

    @SerializedName("is_verified")
    private boolean isVerified;

    @SerializedName("connected_status")
    private String connectedStatus;

    /**
     * actor and connected are ints that default to 0 when absent; a non-numeric JSON value for
     * either makes Gson fail the whole parse.
     */
    @SerializedName("actor")
    private int actor;

    @SerializedName("connected")
    private int connected;

    @SerializedName("phone")
    private String phone;
    @SerializedName("name")
    private String name;

    @SerializedName("site_id")
    private int siteId;

    /**
     * conn_id and id are Strings here, so a numeric JSON value arrives as its text, e.g. 7 becomes
     * "7"; ResultsItem holds both as int.
     */
    @SerializedName("conn_id")
    private String connId;

    @SerializedName("id")
    private String id;

    @SerializedName("status")
    private String status;

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getRelationshipStatus() {
        return relationshipStatus;
    }

    public void setRelationshipStatus(String relationshipStatus) {
        this.relationshipStatus = relationshipStatus;
    }

    public String getPoliticalInterests() {
        return politicalInterests;
    }

    public void setPoliticalInterests(String politicalInterests) {
        this.politicalInterests = politicalInterests;
    }

    public String getAbout_me() {
        return about_me;
    }

    public void setAbout_me(String about_me) {
        this.about_me = about_me;
    }

    public List<String> getEducation() {
        return education;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getEducation; setSports and setInterests do the same.
     */
    public void setEducation(List<String> education) {
        this.education = education;
    }

    public String getSkillset() {
        return skillset;
    }

    public void setSkillset(String skillset) {
        this.skillset = skillset;
    }

    public List<String> getSports() {
        return sports;
    }

    public void setSports(List<String> sports) {
        this.sports = sports;
    }

    public List<String> getInterests() {
        return interests;
    }

    public void setInterests(List<String> interests) {
        this.interests = interests;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public String getLookingFor() {
        return lookingFor;
    }

    public void setLookingFor(String lookingFor) {
        this.lookingFor = lookingFor;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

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

    public String getPubliEmail() {
        return publiEmail;
    }

    public void setPubliEmail(String publiEmail) {
        this.publiEmail = publiEmail;
    }


    /**
     * Writes the field bound to private_email, not the one bound to the email key.
     */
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
     * The label reads UsersItem, the same one UsersItem.toString prints; the text leaves out
     * profession, skillset, income, experience, the relationship and political fields, the three
     * lists and publiEmail, and its email entry shows the private_email value.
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
                        ",about_me = '" + about_me + '\'' +
                        ",countryCode = '" + countryCode + '\'' +
                        ",name = '" + name + '\'' +
                        ",site_id = '" + siteId + '\'' +
                        ",conn_id = '" + connId + '\'' +
                        ",id = '" + id + '\'' +
                        ",jid = '" + jid + '\'' +
                        ",lookingFor = '" + lookingFor + '\'' +
                        ",email = '" + email + '\'' +
                        ",status = '" + status + '\'' +
                        "}";
    }
}

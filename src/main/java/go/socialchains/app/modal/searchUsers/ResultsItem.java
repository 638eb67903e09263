/*
 * Represents one entry of a user search result, filled by Gson from JSON whose snake_case keys are
 * bound to fields through @SerializedName. Apart from plain getters and setters, the three
 * string-array setters turn null into an empty array and store a copy of anything else. equals and
 * hashCode identify an item by its jid and status together, so List.contains and hash-based
 * collections treat two entries with the same pair as one. compareTo ranks every pair as equal, so
 * a sort by natural order leaves items where they were, and because Gson fills fields by
 * reflection a parsed item can still hold null arrays.
 */
package go.socialchains.app.modal.searchUsers;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Objects;

/**
 * Implementing Comparable lets Collections.sort and sorted collections use compareTo below without
 * a separate Comparator.
 */
public class ResultsItem implements Comparable<ResultsItem> {

    /**
     * Connection state arrives under three keys: is_connected here, the int connected and the
     * connected_status string further down; nothing in this class derives one from another.
     */
    @SerializedName("is_connected")
    private boolean isConnected;

    @SerializedName("is_verified")
    private boolean isVerified;

    @SerializedName("income")
    private String income;

    @SerializedName("country")
    private String country;

    @SerializedName("firstname")
    private String firstname;

    /**
     * Gson assigns the parsed array straight to this field, so a missing or null education key
     * leaves it null even though setEducation never stores null; sports and interests behave the
     * same.
     */
    @SerializedName("education")
    private String[] education;

    @SerializedName("city")
    private String city;

    @SerializedName("date_of_birth")
    private String dateOfBirth;

    @SerializedName("profilepic")
    private String profilepic;

    /**
     * Typed Object, so Gson builds whatever the JSON holds: a String, a Double for any number (5
     * becomes 5.0), a Map for an object or a List for an array; position and company_size work the
     * same way.
     */
    @SerializedName("industry")
    private Object industry;

    @SerializedName("experience")
    private String experience;

    @SerializedName("connected_status")
    private String connectedStatus;

    @SerializedName("relationship_status")
    private String relationshipStatus;

    @SerializedName("iam_looking_for")
    private String iamLookingFor;

    @SerializedName("skill")
    private String skill;

    /**
     * An int, so a non-numeric JSON value for company or any other int field here makes Gson fail
     * the parse of the entire response.
     */
    @SerializedName("company")
    private int company;

    /**
     * The numeric id takes no part in equals or hashCode; two entries with the same id but a
     * different jid or status count as different.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("state")
    private String state;

    @SerializedName("political_interests")
    private String politicalInterests;

    /**
     * jid is one half of the identity used by equals and hashCode, so changing it on an item
     * already held in a HashSet or as a HashMap key leaves the item filed under its old hash.
     */
    @SerializedName("jid")
    private String jid;

    @SerializedName("email")
    private String email;

    @SerializedName("profession")
    private String profession;

    @SerializedName("address")
    private String address;

    @SerializedName("sports")
    private String[] sports;

    @SerializedName("address2")
    private String address2;

    @SerializedName("address1")
    private String address1;

    @SerializedName("postcode")
    private String postcode;

    @SerializedName("lastname")
    private String lastname;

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

    @SerializedName("conn_id")
    private int connId;

    @SerializedName("position")
    private Object position;

    @SerializedName("interests")
    private String[] interests;

    /**
     * status is the other half of that identity, so the same jid listed under two different
     * statuses gives two unequal items.
     */
    @SerializedName("status")
    private String status;

    @SerializedName("company_size")
    private Object companySize;

    @SerializedName("user_profile")
    private String userProfile;

    /**
     * isConnected() and isIsConnected() read the same field, and setConnected(boolean) and
     * setIsConnected both write it; setConnected(int) is a separate overload that writes the int
     * connected field, so the argument type picks which field changes, e.g. setConnected(1) leaves
     * isConnected untouched.
     */
    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    /**
     * isVerified() and isIsVerified() read the same field, and setVerified and setIsVerified both
     * write it.
     */
    public boolean isVerified() {
        return isVerified;
    }

    public void setVerified(boolean verified) {
        isVerified = verified;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getIncome() {
        return income;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getFirstname() {
        return firstname;
    }

    /**
     * A null argument becomes an empty array, so later reads see length 0 rather than null; any
     * other array is copied at full length, so later writes into the caller's array do not reach
     * this item.
     */
    public void setEducation(String[] education) {
        if (education == null) {
            this.education = new String[0];
        } else {
            this.education = Arrays.copyOf(education, education.length);
        }    }

    /**
     * Returns the stored array itself, so a caller writing into it changes this item, and it is
     * null when Gson parsed no education value.
     */
    public String[] getEducation() {
        return education;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setProfilepic(String profilepic) {
        this.profilepic = profilepic;
    }

    public String getProfilepic() {
        return profilepic;
    }

    public void setIndustry(Object industry) {
        this.industry = industry;
    }

    public Object getIndustry() {
        return industry;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public String getExperience() {
        return experience;
    }

    public void setConnectedStatus(String connectedStatus) {
        this.connectedStatus = connectedStatus;
    }

    public String getConnectedStatus() {
        return connectedStatus;
    }

    public void setRelationshipStatus(String relationshipStatus) {
        this.relationshipStatus = relationshipStatus;
    }

    public String getRelationshipStatus() {
        return relationshipStatus;
    }

    public void setIamLookingFor(String iamLookingFor) {
        this.iamLookingFor = iamLookingFor;
    }

    public String getIamLookingFor() {
        return iamLookingFor;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }

    public String getSkill() {
        return skill;
    }

    public void setCompany(int company) {
        this.company = company;
    }

    public int getCompany() {
        return company;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public void setPoliticalInterests(String politicalInterests) {
        this.politicalInterests = politicalInterests;
    }

    public String getPoliticalInterests() {
        return politicalInterests;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getProfession() {
        return profession;
    }

    public void setIsConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public boolean isIsConnected() {
        return isConnected;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Same rule as setEducation: null becomes an empty array and anything else is copied at its
     * full length.
     */
    public void setSports(String[] sports) {
        if (sports == null) {
            this.sports = new String[0];
        } else {
            this.sports = Arrays.copyOf(sports, sports.length);
        }     }

    public String[] getSports() {
        return sports;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress1() {
        return address1;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setIsVerified(boolean isVerified) {
        this.isVerified = isVerified;
    }

    public boolean isIsVerified() {
        return isVerified;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getLastname() {
        return lastname;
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

    public void setConnId(int connId) {
        this.connId = connId;
    }

    public int getConnId() {
        return connId;
    }

    public void setPosition(Object position) {
        this.position = position;
    }

    public Object getPosition() {
        return position;
    }

    /**
     * Same null-to-empty and copy rule as the other two array setters.
     */
    public void setInterests(String[] interests) {
        if (interests == null) {
            this.interests = new String[0];
        } else {
            this.interests = Arrays.copyOf(interests, interests.length);
        }    }

    public String[] getInterests() {
        return interests;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setCompanySize(Object companySize) {
        this.companySize = companySize;
    }

    public Object getCompanySize() {
        return companySize;
    }

    public String getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(String userProfile) {
        this.userProfile = userProfile;
    }

    /**
     * Arrays.toString turns a null array into 'null' and {"a", "b"} into '[a, b]'; user_profile is
     * the one field not printed.
     */
    @Override
    public String toString() {
        // The three array fields print their elements.
        return
                "ResultsItem{" +
                        "income = '" + income + '\'' +
                        ",country = '" + country + '\'' +
                        ",firstname = '" + firstname + '\'' +
                        ",education = '" + Arrays.toString(education) + '\'' +
                        ",city = '" + city + '\'' +
                        ",date_of_birth = '" + dateOfBirth + '\'' +
                        ",profilepic = '" + profilepic + '\'' +
                        ",industry = '" + industry + '\'' +
                        ",experience = '" + experience + '\'' +
                        ",connected_status = '" + connectedStatus + '\'' +
                        ",relationship_status = '" + relationshipStatus + '\'' +
                        ",iam_looking_for = '" + iamLookingFor + '\'' +
                        ",skill = '" + skill + '\'' +
                        ",company = '" + company + '\'' +
                        ",id = '" + id + '\'' +
                        ",state = '" + state + '\'' +
                        ",political_interests = '" + politicalInterests + '\'' +
                        ",jid = '" + jid + '\'' +
                        ",email = '" + email + '\'' +
                        ",profession = '" + profession + '\'' +
                        ",is_connected = '" + isConnected + '\'' +
                        ",address = '" + address + '\'' +
                        ",sports = '" + Arrays.toString(sports) + '\'' +
                        ",address2 = '" + address2 + '\'' +
                        ",address1 = '" + address1 + '\'' +
                        ",postcode = '" + postcode + '\'' +
                        ",is_verified = '" + isVerified + '\'' +
                        ",lastname = '" + lastname + '\'' +
                        ",actor = '" + actor + '\'' +
                        ",connected = '" + connected + '\'' +
                        ",phone = '" + phone + '\'' +
                        ",name = '" + name + '\'' +
                        ",site_id = '" + siteId + '\'' +
                        ",conn_id = '" + connId + '\'' +
                        ",position = '" + position + '\'' +
                        ",interests = '" + Arrays.toString(interests) + '\'' +
                        ",status = '" + status + '\'' +
                        ",company_size = '" + companySize + '\'' +
                        "}";
    }

    // Items are equal when both jid and status match; any failure counts as not equal.
    @Override
    public boolean equals(Object obj) {
        // A null or non-ResultsItem argument falls through to the else branch. A null jid or
        // status matches only another null.
        boolean status = false;
        try {
            ResultsItem item = obj instanceof ResultsItem ? (ResultsItem) obj : null;
            if (item != null) {
                // Objects.equals falls back to String.equals, so an item with jid "u1" and status
                // "s" equals any other item with jid "u1" and status "s", whatever its other
                // fields hold.
                if (Objects.equals(item.jid, this.getJid()) && Objects.equals(item.getStatus(), this.getStatus())) {
                    status = true;
                } else {
                    status = false;
                }
            } else {
                status = false;
            }

        } catch (Exception e) {
            // status was set to false before the try, so if anything throws, the stack trace is
            // printed and the call reports not equal.
            e.printStackTrace();
        }
        return status;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal items always hash alike; with
        // both fields null, Objects.hash gives 961, that is 31 * (31 * 1 + 0) + 0.
        return Objects.hash(jid, status);
    }

    @Override
    public int compareTo(ResultsItem newItem) {


        // Every pair compares as 0, so Collections.sort, being stable, keeps the incoming order,
        // and a TreeSet or TreeMap keyed on these items would keep only the first one added.
        return 0;
    }
}

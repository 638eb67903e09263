package go.socialchains.app.modal.contacts;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of ContactItem's "websites" array sent to POST a/{uid}/api/v1/contactsync/, e.g.
 * {"website": "https://example.com"}.
 */
public class WebsiteField {

    @SerializedName("website")
    private String website;

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    @Override
    public String toString() {
        return "WebsiteField{" +
                "website='" + website + '\'' +
                '}';
    }
}

package go.socialchains.app.modal.PostFeeds;

import com.google.gson.annotations.SerializedName;

/**
 * No accessors exist, so these fields are reached only through Gson reflection.
 */
public class postFeeds {

    @SerializedName("id")
    private int id;

    @SerializedName("text")
    private String text;

    @SerializedName("url")
    private String url;

    @SerializedName("profilepic")
    private String profilePic;

    @SerializedName("created_by")
    private String createdById;

    /**
     * "createdby" and "created_by" are separate keys and fill separate fields.
     */
    @SerializedName("createdby")
    private String createdBy;

    @SerializedName("group")
    private String group;
}

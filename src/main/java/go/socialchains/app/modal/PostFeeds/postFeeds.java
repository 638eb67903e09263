package go.socialchains.app.modal.PostFeeds;

import com.google.gson.annotations.SerializedName;

import go.socialchains.app.modal.viewFeeds.FeedsItem;

/**
 * A created post: a FeedsItem (which holds id, text, url and profilepic) with the keys only this
 * response carries. These fields are reached only through Gson reflection.
 */
public class postFeeds extends FeedsItem {

    /**
     * "createdby" (in FeedsItem) and "created_by" are separate keys and fill separate fields.
     */
    @SerializedName("created_by")
    private String createdById;

    @SerializedName("group")
    private String group;
}

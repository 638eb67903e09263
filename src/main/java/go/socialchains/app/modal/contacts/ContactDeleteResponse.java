/*
 * Gson reads the "detail" array into a list of strings; a reply without that key leaves the list
 * null, so callers must check before iterating.
 */
package go.socialchains.app.modal.contacts;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ContactDeleteResponse {
    @SerializedName("detail")
    ArrayList<String> deletedIds;

    public ArrayList<String> getDeletedIds() {
        return deletedIds;
    }

    public void setDeletedIds(ArrayList<String> deletedIds) {
        this.deletedIds = deletedIds;
    }
}

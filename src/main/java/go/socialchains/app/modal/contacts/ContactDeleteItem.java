/*
 * Wraps a list of Long ids under the JSON key "delete", which Gson writes as an array of numbers;
 * with Gson's defaults a null list is left out.
 */
package go.socialchains.app.modal.contacts;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ContactDeleteItem {
    @SerializedName("delete")
    ArrayList<Long> serverIds;

    public ArrayList<Long> getServerIds() {
        return serverIds;
    }

    public void setServerIds(ArrayList<Long> serverIds) {
        this.serverIds = serverIds;
    }
}

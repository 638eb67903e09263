package go.socialchains.app.modal.searchUsers;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of GET a/{uid}/api/v1/search_connections/?q=... (reached through an absolute @Url).
 * Callers store "next" as the URL of the following page ("" when null) and show "results".
 */
public class SearchUsersResponse {

    /**
     * Absolute URL of the next page, or null on the last page.
     */
    @SerializedName("next")
    private String next;

    /**
     * Null, not an empty list, when the key is missing. Callers call size() and addAll() on it
     * without a check, so the server should always send the key.
     */
    @SerializedName("results")
    private List<ResultsItem> results;

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public List<ResultsItem> getResults() {
        return results;
    }

    public void setResults(List<ResultsItem> results) {
        this.results = results;
    }

    @Override
    public String toString() {
        return "SearchUsersResponse{" +
                "next='" + next + '\'' +
                ", results=" + results +
                '}';
    }
}

package go.socialchains.app.modal.viewFeeds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a feed list: GET a/{uid}/api/v2/feed (page, page_size), ?feed_type=Self, the
 * per-user posts route, and the DELTA check (?after&type=DELTA) whose count tells whether new
 * posts exist. Feed lists page by number until results is empty; the self feed stops when next is
 * null.
 */
public class ViewFeedsResponse {

    /**
     * Total number of matching posts. A missing key reads as 0 ("no new posts").
     */
    @SerializedName("count")
    @Expose
    private int count;

    /**
     * URL of the next page, or null on the last page.
     */
    @SerializedName("next")
    @Expose
    private String next;

    /**
     * Null, not an empty list, when the key is missing.
     */
    @SerializedName("results")
    @Expose
    private List<FeedsItem> results;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public List<FeedsItem> getResults() {
        return results;
    }

    public void setResults(List<FeedsItem> results) {
        this.results = results;
    }

    @Override
    public String toString() {
        return "ViewFeedsResponse{" +
                "count=" + count +
                ", next='" + next + '\'' +
                ", results=" + results +
                '}';
    }
}

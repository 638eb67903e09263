package go.socialchains.app.modal.commentFeeds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of GET a/{uid}/api/v2/comments/?feed&page&page_size. CommentScreenActivity reads
 * count (total number of comments on the post, used to stop paging) and results.
 */
public class FeedCommentsResponse {

    /**
     * Total comment count over all pages. A missing key reads as 0, which the screen treats as
     * "no comments".
     */
    @SerializedName("count")
    @Expose
    private int count;

    /**
     * Null when the key is missing; callers check for null.
     */
    @SerializedName("results")
    @Expose
    private List<Comment> results;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Comment> getResults() {
        return results;
    }

    public void setResults(List<Comment> results) {
        this.results = results;
    }

    @Override
    public String toString() {
        return "FeedCommentsResponse{" +
                "count=" + count +
                ", results=" + results +
                '}';
    }
}

package go.socialchains.app.helper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Endless-scroll listener for a list with a LinearLayoutManager. When the user scrolls down to the
 * last loaded row, loadMoreItems runs, unless the screen reports a request in flight (isLoading)
 * or no further page (isLastPage). The screen keeps both flags itself and clears isLoading when
 * the page arrives.
 */
public abstract class RecyclerViewPaginationListener extends RecyclerView.OnScrollListener {

    /**
     * Rows per page requested by the comment screen (page_size=10). A list shorter than one page
     * has nothing more to load, so no request is made for it.
     */
    public static final int PAGE_SIZE = 10;

    @NonNull
    private final LinearLayoutManager layoutManager;

    public RecyclerViewPaginationListener(@NonNull LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only downward scrolls can reach a new page; layout passes report dy == 0.
        if (dy <= 0) {
            return;
        }
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

        if (!isLoading() && !isLastPage()) {
            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                    && firstVisibleItemPosition >= 0
                    && totalItemCount >= PAGE_SIZE) {
                loadMoreItems();
            }
        }
    }

    /**
     * Requests the next page. Implementations set their loading flag before the request.
     */
    protected abstract void loadMoreItems();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();
}

/*
 * Loads a list page by page. The caller's PageLoader fetches a page and answers through
 * PageCallback, and the helper hands the rows to a PagingView, replacing them for page 0 and
 * appending them for later pages. The scroll listener and the callback share the fields nextPage,
 * loading and hasMore. setLoader and setPagingView must be called before refresh or any load from
 * scrolling.
 */
package com.altarel.im.chat.helper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Loads a list page by page: {@link #refresh()} loads page 0 into the view, and scrolling the
 * attached RecyclerView to its end loads the next page, until a page comes back short.
 */
public class PagingHelper<T> {
    /**
     * Also the end test: a page of 10 rows means more may follow, while a page of 7 ends the list.
     */
    private static final int PAGE_SIZE = 10;

    private PageLoader<T> loader;
    private PagingView<T> pagingView;
    private int nextPage;
    private boolean loading;
    /**
     * False until a page arrives, so scrolling before refresh loads nothing.
     */
    private boolean hasMore;

    public void setLoader(PageLoader<T> loader) {
        this.loader = loader;
    }

    public void setPagingView(PagingView<T> pagingView) {
        this.pagingView = pagingView;
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // canScrollVertically(1) is false at the bottom, and loading stops repeated scroll
                // events from asking for the same page twice.
                if (!view.canScrollVertically(1) && hasMore && !loading) {
                    load(nextPage);
                }
            }
        });
    }

    public void refresh() {
        load(0);
    }

    private void load(int page) {
        loading = true;
        // If the loader never calls back, loading stays true and no later page is requested.
        loader.loadPage(page, PAGE_SIZE, data -> {
            loading = false;
            if (page == 0) {
                pagingView.setData(data);
            } else {
                pagingView.addBlocks(data);
            }
            // After page 2 returns 10 rows, nextPage is 3 and hasMore stays true.
            nextPage = page + 1;
            hasMore = data.size() >= PAGE_SIZE;
            pagingView.setNoMore(!hasMore);
        });
    }

    public interface PageLoader<T> {
        void loadPage(int pageIndex, int pageSize, PageCallback<T> callback);
    }

    public interface PagingView<T> {
        /** The first page. */
        void setData(List<T> data);

        /** A later page, appended. */
        void addBlocks(List<T> data);

        int getItemCount();

        void notifyItemChanged(int position, Object payload);

        /** Whether the last page has come. */
        default void setNoMore(boolean noMore) {
        }
    }

    public interface PageCallback<T> {
        void onPageLoaded(List<T> data);
    }
}

/*
 * Footer view for SwipeRecyclerView's load-more that puts one set of visibilities and text on
 * itself, its progress bar and its message for each library callback. It starts hidden and appears
 * once loading starts, loading finishes, a manual load is awaited, or loading fails. When data is
 * empty on finish it becomes INVISIBLE, keeping its space. A tap anywhere on the footer calls the
 * LoadMoreListener saved by the latest onWaitToLoadMore call.
 */
package com.altarel.im.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.altarel.im.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public class MallLoadMoreView extends LinearLayout implements View.OnClickListener, SwipeRecyclerView.LoadMoreView {
    private ProgressBar progressBar;
    private TextView messageView;
    /**
     * Set only in onWaitToLoadMore; until then it is null and taps on the footer do nothing.
     */
    private SwipeRecyclerView.LoadMoreListener loadMoreListener;

    public MallLoadMoreView(Context context) {
        this(context, null);
    }

    public MallLoadMoreView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Full width, wrap height, and GONE so the footer takes no space before the first
        // callback.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        setVisibility(GONE);

        // Inflates into this layout, so the findViewById lookups below resolve inside the footer.
        inflate(getContext(), R.layout.mall_footer_load_more, this);
        this.progressBar = findViewById(R.id.progress_bar);
        this.messageView = findViewById(R.id.tv_load_more_message);
        setOnClickListener(this);
    }

    @Override
    public void onLoading() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        messageView.setVisibility(VISIBLE);
        // Shows the spinner together with the loading message.
        messageView.setText(R.string.support_recycler_load_more_message);
    }

    @Override
    public void onLoadFinish(boolean isEmpty, boolean dataEmpty) {
        // dataEmpty hides the footer but keeps its space. Otherwise isEmpty picks the empty-data
        // message over the no-more message, and the spinner is hidden in both cases.
        if (!dataEmpty) {
            setVisibility(VISIBLE);
            if (isEmpty) {
                progressBar.setVisibility(GONE);
                messageView.setVisibility(VISIBLE);
                messageView.setText(R.string.support_recycler_data_empty);
            } else {
                progressBar.setVisibility(GONE);
                messageView.setVisibility(VISIBLE);
                messageView.setText(R.string.mall_footer_no_more);
            }
        } else {
            setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onWaitToLoadMore(SwipeRecyclerView.LoadMoreListener loadMoreListener) {
        // Keeps the listener so a later tap on the footer can start the load.
        this.loadMoreListener = loadMoreListener;
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        messageView.setVisibility(VISIBLE);
        messageView.setText(R.string.support_recycler_click_load_more);
    }

    @Override
    public void onLoadError(int errorCode, String errorMessage) {
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        messageView.setVisibility(VISIBLE);
        // A null or empty errorMessage falls back to the default load-error string.
        messageView.setText(TextUtils.isEmpty(errorMessage) ? getContext().getString(R.string.support_recycler_load_error) :
                errorMessage);
    }

    @Override
    public void onClick(View v) {
        // Forwards the tap only after a listener has been stored.
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }
}

/*
 * A FrameLayout that pins the current section's header over its list child. It registers itself as
 * the list's scroll listener. On each scroll it maps the first visible list position to an adapter
 * position and asks the indexer for that item's header. It then builds or reuses the header view
 * through the adapter and slides it up when the next section's header row reaches it. Data changes
 * clear the cached header position, layout reports height changes, and drawing adds a separator
 * line under the header.
 */
package cn.dradaria.calendar.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Holds a list (its child in the layout) and keeps the header of the top visible section pinned
 * above it. The indexer tells which header row an item belongs to; the header view is built by the
 * same adapter as the list's rows. The next header pushes the pinned one up as it reaches it.
 */
public class StickyHeaderListView extends FrameLayout implements AbsListView.OnScrollListener {

    /**
     * An item that is its own header is how the push-up check recognises a section's header row.
     */
    public interface HeaderIndexer {
        /** The adapter position of the header above the item at this adapter position, or -1. */
        int getHeaderPositionFromItemPosition(int position);
    }

    /**
     * Called after a layout in which the header height changed, with 0 when no header exists.
     */
    public interface HeaderHeightListener {
        void onHeaderHeightChanged(int height);
    }

    private Adapter mAdapter;
    private HeaderIndexer mIndexer;
    private HeaderHeightListener mHeaderHeightListener;
    /**
     * The list's own scroll-listener slot is taken by this view, so outside listeners are kept
     * here and forwarded.
     */
    private AbsListView.OnScrollListener mOnScrollListener;
    private AbsListView mListView;
    /**
     * The pinned view, a child of this layout, which is also handed back to the adapter as
     * convertView for the next header.
     */
    private View mStickyHeader;
    /**
     * Adapter position of the header now bound: -1 when there is none, and reset to -1 after data
     * changes to force a rebind.
     */
    private int mCurrentHeaderPosition = -1;
    /**
     * Starts at -1 so the first layout always reports, even a height of 0.
     */
    private int mHeaderHeight = -1;
    private final Paint mSeparatorPaint = new Paint();
    private int mSeparatorHeight;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The same position may now hold different data, so the header is bound again on the
            // next scroll.
            mCurrentHeaderPosition = -1;
        }

        @Override
        public void onInvalidated() {
            mCurrentHeaderPosition = -1;
        }
    };

    public StickyHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the XML children exist; with several list children, the last one wins.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AbsListView) {
                mListView = (AbsListView) getChildAt(i);
                mListView.setOnScrollListener(this);
            }
        }
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        if (adapter != null) {
            // getView below is called with list positions (adapter position plus list header
            // count), so this adapter must count the list's header rows the same way the list
            // does.
            adapter.registerDataSetObserver(mDataObserver);
        }
    }

    public void setIndexer(HeaderIndexer indexer) {
        mIndexer = indexer;
    }

    public void setHeaderHeightListener(HeaderHeightListener listener) {
        mHeaderHeightListener = listener;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setHeaderSeparator(int color, int height) {
        mSeparatorPaint.setColor(color);
        mSeparatorHeight = height;
        // Triggers a redraw so dispatchDraw paints the new separator.
        invalidate();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Runs after the forwarded callback, on every scroll frame.
        updateStickyHeader(firstVisibleItem);
    }

    /** List positions count the list's own header rows; the indexer works on adapter positions. */
    private void updateStickyHeader(int firstVisibleItem) {
        if (mAdapter == null || mIndexer == null || mListView == null) {
            return;
        }
        // Only a ListView carries header views; other lists count none.
        int listHeaders = mListView instanceof ListView ? ((ListView) mListView).getHeaderViewsCount() : 0;
        // Example: with one list header and firstVisibleItem 5, the indexer is asked about adapter
        // position 4; if it answers 2, the view comes from getView(3). The list header row itself
        // clamps to adapter position 0, and an adapter holding only header rows gives no section
        // header.
        int headerPosition = mAdapter.getCount() > listHeaders
                ? mIndexer.getHeaderPositionFromItemPosition(Math.max(0, firstVisibleItem - listHeaders)) : -1;
        // With no section above, the header is hidden rather than removed, so its view can be
        // reused later.
        if (headerPosition < 0) {
            if (mStickyHeader != null) {
                mStickyHeader.setVisibility(View.GONE);
            }
            mCurrentHeaderPosition = -1;
            return;
        }
        if (headerPosition != mCurrentHeaderPosition) {
            // Passing the current header as convertView lets the adapter rebind it in place; only
            // a different returned view is swapped into the layout.
            View header = mAdapter.getView(headerPosition + listHeaders, mStickyHeader, this);
            if (header != mStickyHeader) {
                if (mStickyHeader != null) {
                    removeView(mStickyHeader);
                }
                mStickyHeader = header;
                // Added after the list, so it draws over it.
                addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            mCurrentHeaderPosition = headerPosition;
        }
        mStickyHeader.setVisibility(View.VISIBLE);
        // The next day's header pushes the pinned one up.
        float offset = 0;
        // Child 1 is the second visible row, the only row that can push the header.
        View next = mListView.getChildAt(1);
        int nextPosition = firstVisibleItem + 1 - listHeaders;
        // The row starts a section when the indexer maps it to itself. Example: a header 40 high
        // with that row's top at 25 gives offset -15, so the pinned header's bottom meets the
        // incoming header.
        if (next != null && nextPosition >= 0
                && mIndexer.getHeaderPositionFromItemPosition(nextPosition) == nextPosition
                && next.getTop() < mStickyHeader.getHeight()) {
            offset = next.getTop() - mStickyHeader.getHeight();
        }
        // Any scroll without a push sets 0, so a pushed header returns to its place.
        mStickyHeader.setTranslationY(offset);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Read after the children are laid out, so the reported value is the header's current
        // height.
        int height = mStickyHeader != null ? mStickyHeader.getHeight() : 0;
        if (height != mHeaderHeight) {
            mHeaderHeight = height;
            if (mHeaderHeightListener != null) {
                mHeaderHeightListener.onHeaderHeightChanged(height);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mStickyHeader != null && mStickyHeader.getVisibility() == View.VISIBLE && mSeparatorHeight > 0) {
            // Follows the header's translation, so the line moves up with the header while it is
            // being pushed.
            float y = mStickyHeader.getBottom() + mStickyHeader.getTranslationY();
            canvas.drawRect(0, y, getWidth(), y + mSeparatorHeight, mSeparatorPaint);
        }
    }
}

/*
 * Stand-in for the maker's UI library (not served anywhere): a search field that hands on to the
 * framework's SearchView, with the library's listener types and a hint that shows the match count.
 */
package cn.dradaria.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

public class NubiaSearchView extends SearchView {
    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface OnCloseListener {
        boolean onClose();
    }

    private TextView mTotalText;

    public NubiaSearchView(Context context) {
        this(context, null);
    }

    public NubiaSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnQueryTextListener(final OnQueryTextListener listener) {
        super.setOnQueryTextListener(listener == null ? null : new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return listener.onQueryTextSubmit(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return listener.onQueryTextChange(newText);
            }
        });
    }

    public void setOnCloseListener(final OnCloseListener listener) {
        super.setOnCloseListener(listener == null ? null : new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return listener.onClose();
            }
        });
    }

    /** Shows the number of matches beside the field. */
    public void setTotalTextHint(int total) {
        if (mTotalText == null) {
            mTotalText = new TextView(getContext());
            // Inside the framework's search bar (the view's only child), which otherwise takes the
            // whole width.
            mTotalText.setGravity(Gravity.CENTER_VERTICAL);
            ((ViewGroup) getChildAt(0)).addView(mTotalText, new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        mTotalText.setText(String.valueOf(total));
    }

}

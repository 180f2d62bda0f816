/*
 * Counts pages as the size of the view list it is given; pages are identified by the views
 * themselves.
 */
package cn.dradaria.secondtabtest;

import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.List;

/** A pager adapter over a fixed list of views, one page each; MonthScroll keeps it unattached. */
public class MyPagerAdapter extends PagerAdapter {
    private List<View> mViews;

    public MyPagerAdapter(List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page objects are the views themselves, so object identity decides the match.
        return view == object;
    }
}

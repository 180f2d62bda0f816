/*
 * Supplies pages to the month pager. getItem builds a MonthViewFragment for each page and records
 * it in the shared map. destroyItem removes the entry before the base class drops the fragment, so
 * the map holds only pages that are made and not yet dropped.
 */
package cn.dradaria.secondtabtest;

import android.app.Activity;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * The month pages: 1000 pages with MIDDLE_POSITION, this month, in the centre. Each fragment made
 * is kept in the static map by its page until the pager drops it; a new adapter starts it empty.
 */
public class MonthViewAdapter extends FragmentStatePagerAdapter {
    /**
     * Page 500 of pages 0 to 999, so about 500 months can be reached in each direction.
     */
    public static final int MIDDLE_POSITION = 500;
    public static HashMap<Integer, MonthViewFragment> mMonthViewFragmentMaps = new HashMap<Integer, MonthViewFragment>();

    private Activity mActivity;
    private ParentRelativeLayout mParentLayout;
    private ExPandViewPager mViewPager;

    public MonthViewAdapter(FragmentManager fm, Activity activity, MyListView listView,
            ParentRelativeLayout parentLayout) {
        super(fm);
        mActivity = activity;
        mParentLayout = parentLayout;
        // The map is static, so clearing it here drops any pages a previous adapter left behind.
        mMonthViewFragmentMaps.clear();
    }

    public void setmViewPager(ExPandViewPager viewPager) {
        mViewPager = viewPager;
    }

    @Override
    public MonthViewFragment getItem(int position) {
        // setmViewPager must have been called before the first page is made; the fragment compares
        // the pager's current item with its own position.
        MonthViewFragment mf = MonthViewFragment.create(position, mViewPager, mActivity, mParentLayout);
        mMonthViewFragmentMaps.put(position, mf);
        return mf;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed before the base class destroys the fragment, so the map never
        // points at a dropped page.
        mMonthViewFragmentMaps.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return 1000;
    }
}

/*
 * Feeds the month pager: getItem builds each page with the pager set by setmViewPager and records
 * it in a static map that destroyItem clears again. setmViewPager must be called before the pager
 * first asks for a page.
 */
package cn.dradaria.demo3;

import android.app.Activity;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * Test's month pages, 1000 with this month on page 500, each kept in the static map until the pager
 * drops it; a new adapter starts it empty.
 */
public class MonthViewAdapter extends FragmentStatePagerAdapter {
    /**
     * Static and keyed by page position, shared across adapter instances.
     */
    public static HashMap<Integer, MonthViewFragment> mMonthViewFragmentMaps = new HashMap<Integer, MonthViewFragment>();

    private Activity mActivity;
    private ViewPager mViewPager;

    public MonthViewAdapter(FragmentManager fm, Activity activity, MyListView listView) {
        super(fm);
        mActivity = activity;
        mMonthViewFragmentMaps.clear();
    }

    public void setmViewPager(ViewPager viewPager) {
        // Each page created later receives this pager; pages built before this call get null.
        mViewPager = viewPager;
    }

    @Override
    public MonthViewFragment getItem(int position) {
        // Every call builds a new page, replacing any map entry for the same position.
        MonthViewFragment mf = MonthViewFragment.create(position, mViewPager, mActivity);
        mMonthViewFragmentMaps.put(position, mf);
        return mf;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Dropped first, so the map never holds a page the pager has destroyed.
        mMonthViewFragmentMaps.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return 1000;
    }
}

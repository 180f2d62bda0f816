/*
 * Feeds the week-page pager: getItem builds a page from its position and records it in a static
 * map, and destroyItem drops it again. Other code can thus reach the live pages by position
 * through that map.
 */
package cn.dradaria.demo3;

import android.app.Activity;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * Test's week pages, 4000 with this week on page 2000, each kept in the static map until the pager
 * drops it; a new adapter starts it empty.
 */
public class MiniMonthViewAdapter extends FragmentStatePagerAdapter {
    /**
     * Static, so it is shared by every adapter instance and its page objects are reachable without
     * an adapter.
     */
    public static HashMap<Integer, MiniMonthViewFragment> mMonthViewFragmentMaps = new HashMap<Integer, MiniMonthViewFragment>();

    private Activity mActivity;

    public MiniMonthViewAdapter(FragmentManager fm, Activity activity, MyListView listView) {
        super(fm);
        mActivity = activity;
        // Clearing here keeps pages of an earlier adapter from staying in the map.
        mMonthViewFragmentMaps.clear();
    }

    public void setmViewPager(ViewPager viewPager) {
    }

    @Override
    public MiniMonthViewFragment getItem(int position) {
        MiniMonthViewFragment mf = MiniMonthViewFragment.create(position, mActivity);
        mMonthViewFragmentMaps.put(position, mf);
        return mf;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the pager destroys the page, so the map holds only pages the pager still
        // keeps.
        mMonthViewFragmentMaps.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return 4000;
    }
}

/*
 * Serves month fragments to a ViewPager across a fixed 4000 pages, with MIDDLE_POSITION at the
 * centre so the user can page about 2000 steps either way. Each fragment created is stored in a
 * static map keyed by its position and leaves it in destroyItem, so the map holds only pages the
 * pager currently keeps. mListView and mViewPager pass through to MiniMonthViewFragment.create, so
 * setmViewPager must run before pages are built or fragments get null.
 */
package cn.dradaria.secondtabtest;

import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.util.Log;
import android.view.ViewGroup;

import java.util.HashMap;

public class MiniMonthViewAdapter extends FragmentStatePagerAdapter {
    /**
     * Centre page of the 4000 returned by getCount.
     */
    public static final int MIDDLE_POSITION = 2000;
    private Context mContext;
    private MyListView mListView;
    private ViewPager mViewPager;

    private MonthViewFragment mv;

    public MyListView getmListView() {
        return mListView;
    }

    public void setmListView(MyListView mListView) {
        this.mListView = mListView;
    }

    public ViewPager getmViewPager() {
        return mViewPager;
    }

    public void setmViewPager(ViewPager mViewPager) {
        this.mViewPager = mViewPager;
    }

    /**
     * Static maps are shared by every adapter instance. A new adapter empties the fragment map, and
     * a fragment leaves it when the pager drops its page.
     */
    public static HashMap<Integer, MiniMonthViewFragment> mMonthViewFragmentMaps = new HashMap<Integer, MiniMonthViewFragment>();
    public static HashMap<Integer, Time> mMonthViewNowDateMaps = new HashMap<Integer, Time>();

    public MiniMonthViewAdapter(FragmentManager fm, Context context, MyListView mListView) {
        super(fm);
        mContext = context;
        this.mListView = mListView;
        mMonthViewFragmentMaps.clear();
    }

    @Override
    public MiniMonthViewFragment getItem(int position) {

        Log.d("abcd", "MiniMonthViewFragment getItem,position:" + String.valueOf(position));
        MiniMonthViewFragment mf;
        // Only a fragment created while the map is empty, or the one at MIDDLE_POSITION, receives
        // mListView; the others get null.
        if (mMonthViewFragmentMaps.size() == 0) {
            mf = MiniMonthViewFragment.create(position, null, mViewPager, mContext, mListView);
        } else {
            if (position == MIDDLE_POSITION) {
                mf = MiniMonthViewFragment.create(position, null, mViewPager, mContext, mListView);
            } else {
                mf = MiniMonthViewFragment.create(position, null, mViewPager, mContext, null);
            }
        }
        // An existing entry at the same position is replaced by the new fragment.
        mMonthViewFragmentMaps.put(position, mf);
        return mf;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the superclass tears the page down, so the map never points at a dropped
        // fragment.
        mMonthViewFragmentMaps.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // Fixed page count; positions run from 0 to 3999.
        return 4000;
    }
}

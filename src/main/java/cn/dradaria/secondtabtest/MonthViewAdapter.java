package cn.dradaria.secondtabtest;

import android.app.Activity;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import java.util.HashMap;

/**
 * The month pages: 1000 pages with MIDDLE_POSITION, this month, in the centre. Each fragment made
 * is kept in the static map by its page.
 */
public class MonthViewAdapter extends FragmentStatePagerAdapter {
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
    }

    public void setmViewPager(ExPandViewPager viewPager) {
        mViewPager = viewPager;
    }

    @Override
    public MonthViewFragment getItem(int position) {
        MonthViewFragment mf = MonthViewFragment.create(position, mViewPager, mActivity, mParentLayout);
        mMonthViewFragmentMaps.put(position, mf);
        return mf;
    }

    @Override
    public int getCount() {
        return 1000;
    }
}

package cn.dradaria.secondtabtest;

import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.util.Log;

import java.util.HashMap;

/**
 * 4000 pages with MIDDLE_POSITION 2000 in the centre leave 2000 pages to scroll on either side.
 */
public class MiniMonthViewAdapter extends FragmentStatePagerAdapter {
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
     * Static maps are shared by every adapter instance.
     */
    public static HashMap<Integer, MiniMonthViewFragment> mMonthViewFragmentMaps = new HashMap<Integer, MiniMonthViewFragment>();
    public static HashMap<Integer, Time> mMonthViewNowDateMaps = new HashMap<Integer, Time>();

    public MiniMonthViewAdapter(FragmentManager fm, Context context, MyListView mListView) {
        super(fm);
        mContext = context;
        this.mListView = mListView;
    }

    @Override
    public MiniMonthViewFragment getItem(int position) {

        Log.d("abcd", "MiniMonthViewFragment getItem,position:" + String.valueOf(position));
        MiniMonthViewFragment mf;
        // Only the first fragment created, or the one at MIDDLE_POSITION, receives mListView; the
        // others get null.
        if (mMonthViewFragmentMaps.size() == 0) {
            mf = MiniMonthViewFragment.create(position, null, mViewPager, mContext, mListView);
        } else {
            if (position == MIDDLE_POSITION) {
                mf = MiniMonthViewFragment.create(position, null, mViewPager, mContext, mListView);
            } else {
                mf = MiniMonthViewFragment.create(position, null, mViewPager, mContext, null);
            }
        }
        // A later fragment for the same position replaces the earlier entry.
        mMonthViewFragmentMaps.put(new Integer(position), mf);
        return mf;

    }

    @Override
    public int getCount() {
        return 4000;
    }
}

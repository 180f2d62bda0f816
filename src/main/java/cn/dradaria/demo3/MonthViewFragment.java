/*
 * Adapts the secondtabtest month page to demo3: the selected day, mini-view flag and holiday label
 * come from Test's static fields, and the layout is month_week_rows. setListViewLayout passes the
 * page's layout to demo3's list view.
 */
package cn.dradaria.demo3;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.widget.TextView;

import cn.dradaria.calendar.preset.R;

/** Test's month page: the secondtabtest page on Test's selected day, with demo3's list view. */
public class MonthViewFragment extends cn.dradaria.secondtabtest.MonthViewFragment {

    public static MonthViewFragment create(int position, ViewPager viewPager, Context context) {
        MonthViewFragment fragment = new MonthViewFragment();
        // init, from the parent class, takes the page position and pager.
        fragment.init(position, viewPager, context);
        return fragment;
    }

    @Override
    protected Time getSelectedDay() {
        return Test.mSelectedDay;
    }

    @Override
    protected boolean isMiniView() {
        // Read on each call, so a change to Test.mIsMiniView shows on the next call.
        return Test.mIsMiniView;
    }

    @Override
    protected TextView getChineseHoliday() {
        return Test.mChineseHoliday;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.month_week_rows;
    }

    /** The page needs nothing of the list but to hand it its rows (setListViewLayout). */
    public void setmListView(MyListView listView) {
    }

    public void setListViewLayout(MyListView listView) {
        // mLayout is the parent's field and is only set once the page has its view, so calling
        // this earlier hands over whatever it held.
        listView.setLayout(mLayout);
    }
}

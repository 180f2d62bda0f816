/*
 * A ListView that holds a main month pager, a mini-month pager, a holiday label and a layout, all
 * set through setters, and steers mini versus normal month display through the shared
 * MonthScroll.mIsMiniView flag. switchMiniAndNormalView reads the main pager's requested height,
 * clamps it to a floor, flips the shared flag and notifies the calendar controller.
 * isDisableScroll uses the same flag plus the visible item range to decide whether list scrolling
 * is blocked, and updateHeight pushes one height to every view in otherList.
 */
package cn.dradaria.secondtabtest;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.calendar.CalendarController;
import cn.dradaria.demo3.MyLinearLayout;

import java.util.List;

public class MyListView extends ListView {
    private static final boolean DEBUG = false;
    private static final String TAG = "MyListView";

    /**
     * Public and static, so every instance and any other class reads and writes one shared value.
     */
    public static int ViewPagerHEIGHT = 765;
    /**
     * Both the floor that switchMiniAndNormalView clamps the pager to and the boundary at which
     * mini mode turns back to normal.
     */
    private static final int HEIGHT = 153;
    private static final int THRESHOLD_CLICK_Y = 5;
    private static final int LOWER_LIMIT_MINI_HEIGHT = 150;
    private int mState = 0;
    private TextView mChineseHoliday;
    private ViewPager mViewPager;
    private ViewPager mMiniMonthViewPager;
    private MyLinearLayout mLayout;
    private float lastY;
    private int mActDownPosition;
    private List<View> otherList;

    public ViewPager getmMiniMonthViewPager() {
        return mMiniMonthViewPager;
    }

    public void setmMiniMonthViewPager(ViewPager mMiniMonthViewPager) {
        this.mMiniMonthViewPager = mMiniMonthViewPager;
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The controller comes from getInstance for this context, and the mode-switch events are
        // sent through it.
        mController = CalendarController.getInstance(context);
    }

    public TextView getmChineseHoliday() {
        return mChineseHoliday;
    }

    public void setmChineseHoliday(TextView mChineseHoliday) {
        this.mChineseHoliday = mChineseHoliday;
    }

    public ViewPager getmViewPager() {
        return mViewPager;
    }

    public void setmViewPager(ViewPager mViewPager) {
        this.mViewPager = mViewPager;
    }

    int mRowIndex = 0;
    private int viewPagerHeight = 0;
    private CalendarController mController;

    public void setLayout(MyLinearLayout mLayout) {
        this.mLayout = mLayout;
    }

    /**
     * Picks the mode from the pager's current layout height. In normal mode, a height below HEIGHT
     * is clamped to HEIGHT and switches to mini. In mini mode, a low height is only clamped again,
     * and HEIGHT or more returns to normal. Each switch sends the same
     * controller event that ParentRelativeLayout sends on a mode change.
     */
    private void switchMiniAndNormalView() {
        // This is the requested layout-params height, not the measured one, so a height set just
        // before the call counts even if no layout pass has run yet.
        int layoutHeight = mViewPager.getLayoutParams().height;
        if (!MonthScroll.mIsMiniView) {
            if (layoutHeight < HEIGHT) {
                mViewPager.getLayoutParams().height = HEIGHT;
                mViewPager.requestLayout();
                MonthScroll.mIsMiniView = true;
                // After the clamp this records HEIGHT, not the smaller height the pager had a
                // moment before.
                viewPagerHeight = mViewPager.getLayoutParams().height;
                Log.d(TAG, "mIsMiniView = true");
                mController.sendEvent(this, 16384L, MonthScroll.mSelectedDay,
                        MonthScroll.mSelectedDay, null, -1L, 4, 0L, null, null);
            }
        } else {
            // Example: in mini mode a height of 100 is raised to 153 and the flag stays true, so
            // no event is sent.
            if (layoutHeight < HEIGHT) {
                mViewPager.getLayoutParams().height = HEIGHT;
                mViewPager.requestLayout();
            } else if (layoutHeight >= HEIGHT) {
                Log.d(TAG, "mIsMiniView = false");
                MonthScroll.mIsMiniView = false;
                mController.sendEvent(this, 16384L, MonthScroll.mSelectedDay,
                        MonthScroll.mSelectedDay, null, -1L, 4, 0L, null, null);
            }

        }
    }

    // Scrolling is only allowed in mini view while not all items are visible.
    private boolean isDisableScroll() {
        if (MonthScroll.mIsMiniView) {
            // Positions are inclusive, so first 0 and last 4 give 5 visible rows.
            int visibleItemCount = getLastVisiblePosition() - getFirstVisiblePosition() + 1;
            int totalCount = getAdapter().getCount();
            // Example: with 5 adapter items and all 5 visible this returns true; with 8 items it
            // returns false. The adapter must already be set, because getAdapter() is dereferenced
            // here.
            return visibleItemCount == totalCount;
        } else {
            return true;
        }

    }

    private void updateHeight(int height) {
        // Each view gets the same height and its own requestLayout, so the new size takes effect
        // on the next layout pass.
        for(int i = 0; i < otherList.size(); i++ ) {
          otherList.get(i).getLayoutParams().height = height;
          otherList.get(i).requestLayout();
      }
        
    }


}

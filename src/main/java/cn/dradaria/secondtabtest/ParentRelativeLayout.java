/*
 * A RelativeLayout that stacks two top pagers over a bottom panel and hands every touch to a
 * ViewPagerDragHelper, which moves that panel. All offsets are dp values scaled by screen density.
 * The top pagers sit 24dp down, and the panel rests 87dp down plus a distance chosen from how many
 * week rows the selected month has. The drag listener moves the expanded pager in step with the
 * drag. When a drag settles or starts, it swaps which pager is visible, sets
 * MonthScroll.mIsMiniView and sends a controller event. The scroller callback lets the expanded
 * pager ask how far the panel shifts between months and lets it reset the helper's drag range.
 */
package cn.dradaria.secondtabtest;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.dradaria.calendar.CalendarController;
import cn.dradaria.calendar.preset.R;
import cn.dradaria.calendar.util.Utils;

public class ParentRelativeLayout extends RelativeLayout {

    private RelativeLayout mBottomPanel;
    private ExPandViewPager mExpanTopViewPager;
    private OtherViewPager mOtherViewPager;
    /**
     * Week-row count of the selected month. It is recomputed on every scroll-state change, so a
     * month change after inflation is picked up.
     */
    public int lineNum = 0;

    private ViewPagerDragHelper mPagerDragHelper;

    private float mTopViewPagerTranslationY;
    private float mBottomTranslationY;
    private Context mContext;
    private float mDensity;
    /**
     * Stays 0 until setTanHeight is called, and until then dragging leaves the expanded pager at
     * its base offset.
     */
    private float mTopPagerTransDistance;

    /**
     * Stays 0 if the row count is not 4, 5 or 6 at inflation. Later it keeps its last value when
     * the count is none of those.
     */
    private float mBottomTranslationDis;

    private CalendarController mController;

    public ParentRelativeLayout(Context context) {
        this(context, null);
    }

    public ParentRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParentRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mDensity = mContext.getResources().getDisplayMetrics().density;
        // The base is 24dp in pixels; for example, density 2 gives 48px.
        mTopViewPagerTranslationY = mDensity * 24;
        mBottomTranslationY = mDensity * 87;
        mController = CalendarController.getInstance(context);
    }

    @Override
    protected void onFinishInflate() {
        // This runs only after the children are inflated, which is why the lookups can succeed.
        // The casts need these ids to resolve to exactly these view types.
        mBottomPanel = (RelativeLayout) findViewById(R.id.view_bottom_panel);
        mExpanTopViewPager = (ExPandViewPager) findViewById(R.id.expan_top_view_pager);
        mOtherViewPager = (OtherViewPager) findViewById(R.id.other_top_view_pager);
        mExpanTopViewPager.setTranslationY(mTopViewPagerTranslationY);
        mOtherViewPager.setTranslationY(mTopViewPagerTranslationY);
        // The helper is created before any of its setters below are called, since each of them
        // dereferences it.
        mPagerDragHelper = new ViewPagerDragHelper(mContext, this, mBottomPanel);
        MyListView listView = (MyListView) mBottomPanel.findViewById(R.id.list_view);
        mPagerDragHelper.setBottomListView(listView);
        mPagerDragHelper.setOnDragChangeListener(new DragHelperChangerListener());
        addExpanPagerListener();
        mExpanTopViewPager.setOnScrollerCallBack(new ExPanScrollerCallBack());
        addOtherPagerListener();
        lineNum = Utils.getWeekNumsOfMonth(MonthScroll.selTime, Utils.getFirstDayOfWeek(mContext));
        if (lineNum == 6) {
            // Each extra row adds 51dp, giving 169dp, 220dp and 271dp. Example: at density 3 a
            // five-row month gives 660px, added to the 261px base.
            mBottomTranslationDis = mDensity * 271;
        } else if (lineNum == 5) {
            mBottomTranslationDis = mDensity * 220;
        } else if (lineNum == 4) {
            mBottomTranslationDis = mDensity * 169;
        }
        Log.d("lineTrace", "linenum 69 lines,lineNum:" + lineNum);
        mPagerDragHelper.setBottomTranslation(mBottomTranslationY, mBottomTranslationDis);
        // The panel starts fully lowered, and the helper got the same base and distance, so its
        // drag range matches this starting position.
        mBottomPanel.setTranslationY(mBottomTranslationY + mBottomTranslationDis);
        super.onFinishInflate();
    }

    public RelativeLayout getmBottomPanel() {
        return mBottomPanel;
    }

    private void addExpanPagerListener() {
    }

    private void addOtherPagerListener() {
    }

    public void setDragHelperBottomTransation(float translationHeight) {
        // The 87dp base stays fixed, and only the drag distance is replaced by the argument.
        mPagerDragHelper.setBottomTranslation(mBottomTranslationY, translationHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper alone decides whether a gesture is taken from the children.
        return mPagerDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mPagerDragHelper.processTouchEvent(event);
        // Returning true means the layout keeps receiving the rest of any gesture it began to
        // handle.
        return true;
    }

    public void setTanHeight(float height) {
        // The value is stored negated so that dragging moves the expanded pager upward. Example:
        // with height 100, position 0.5 gives base minus 50.
        mTopPagerTransDistance = -height;
        // 设置压缩和放大的值
    }

    private class DragHelperChangerListener implements ViewPagerDragHelper.OnDragHelperChangeListener {
        @Override
        public void onDragHelperScrolled(float position) {
            
            // Position 0 leaves the pager at its 24dp base, and position 1 shifts it by the full
            // stored distance.
            mExpanTopViewPager
                    .setTranslationY(mTopViewPagerTranslationY + mTopPagerTransDistance * position);
        }
        
        @Override
        public void onScrollStateChanged(int state) {
            lineNum = Utils.getWeekNumsOfMonth(MonthScroll.selTime, Utils.getFirstDayOfWeek(mContext));
            Log.d("lineTrace", "line num:" + lineNum);
            switch (state) {
//            状态为2时在展开式与放缩式之间切换
            case ViewPagerDragHelper.STATE_SETTLED:
                // A helper at rest in the week layout shows the mini pager; otherwise the
                // expanded one shows.
                if (mPagerDragHelper.getState() == ViewPagerDragHelper.STATE_WEEK) {
                    mExpanTopViewPager.setVisibility(View.INVISIBLE);
                    mOtherViewPager.setVisibility(View.VISIBLE);
                    MonthScroll.mIsMiniView = true;
                } else {
                    mExpanTopViewPager.setVisibility(View.VISIBLE);
                    mOtherViewPager.setVisibility(View.INVISIBLE);
                    MonthScroll.mIsMiniView = false;
                }
                // This event is sent on every settle, whichever pager was made visible.
                mController.sendEvent(this, 16384L, MonthScroll.mSelectedDay,
                        MonthScroll.mSelectedDay, null, -1L, 4, 0L, null, null);
                break;
            case ViewPagerDragHelper.STATE_DRAG_STARTED:
                // Only when the helper is in STATE_WEEK is the expanded view restored and the
                // panel offset recalculated for the current month.
                if (mPagerDragHelper.getState() == ViewPagerDragHelper.STATE_WEEK) {
                	
                    mExpanTopViewPager.setVisibility(View.VISIBLE);
                    mOtherViewPager.setVisibility(View.INVISIBLE);
                    MonthScroll.mIsMiniView = false;
                    Log.e("pagerTrace","oneTEEE");
                    // This uses the same row-to-distance table as inflation, so the panel range
                    // fits the month now selected.
                    if (lineNum == 6) {
                        mBottomTranslationDis = mDensity * 271;
                    } else if (lineNum == 5) {
                        mBottomTranslationDis = mDensity * 220;
                    } else if (lineNum == 4) {
                        mBottomTranslationDis = mDensity * 169;
                    }
                    mPagerDragHelper.setBottomTranslation(mBottomTranslationY, mBottomTranslationDis);
                    mController.sendEvent(this, 16384L, MonthScroll.mSelectedDay,
                            MonthScroll.mSelectedDay, null, -1L, 4, 0L, null, null);
                }
                break;
            }
        }
    }

    private class ExPanScrollerCallBack implements ExPandViewPager.OnScrollerCallBack {

        @Override
        public float getNextBottomPanelTranslationY(int currentMonthLineNums, int nextMonthLineNums) {
            Log.d("lineTrace", "curr:"+ currentMonthLineNums + ",nextPosition:" + nextMonthLineNums);
            // Only the direction of the row change matters. Example: 5 to 6 rows returns +51dp, 6
            // to 4 returns -51dp, and equal counts return 0.
            return nextMonthLineNums > currentMonthLineNums ? mDensity * 51
                    : nextMonthLineNums < currentMonthLineNums ? -mDensity * 51 : 0;
        }
        
        @Override
        public void setDragHelperTranslation(float maxTranslationY) {
            // The base is the panel's week-layout offset; the rest of maxTranslationY becomes the
            // drag distance.
            mPagerDragHelper
                    .setBottomTranslation(mBottomTranslationY, maxTranslationY - mBottomTranslationY);
        }
    }
}

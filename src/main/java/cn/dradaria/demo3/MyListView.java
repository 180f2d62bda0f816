/*
 * Lets a vertical drag on this list fold or unfold the month ViewPager row by row. It does this by
 * changing the layout-param heights of the ViewPager and of the rows that
 * MyLinearLayout.getOtherList supplies. setLayout and setmViewPager must be called before any
 * touch event arrives, because onTouchEvent reads both on every event. ACTION_DOWN records the
 * start of the gesture, and each ACTION_MOVE shrinks or grows one pair of rows and the pager by
 * the finger's travel. ACTION_UP then snaps everything fully open or fully closed. When the pager
 * crosses HEIGHT, switchMiniAndNormalView flips the static Test.mIsMiniView flag and sends an
 * event through the CalendarController.
 */
package cn.dradaria.demo3;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.calendar.CalendarController;

import java.util.List;

public class MyListView extends ListView {

    private static final String TAG = "MyListView";
    private static final boolean DEBUG = false;

    private CalendarController mController;

    /**
     * HEIGHT is both the full height of one row and the pager's height in mini view.
     * LOWER_LIMIT_MINI_HEIGHT lies just below HEIGHT, so the collapse animation always ends under
     * the mini threshold.
     */
    private static final int HEIGHT = 153;
    private static final int THRESHOLD_CLICK_Y = 5;
    private static final int LOWER_LIMIT_MINI_HEIGHT = 150;

    /**
     * The pager's height when fully expanded. Every drag step clamps the pager to this value, and
     * an expand on release restores it.
     */
    public static int ViewPagerHEIGHT = 765;

    /**
     * 1 means the other rows were fully collapsed at the last release, so moves scroll the list
     * normally. 0 means moves resize the rows.
     */
    private int mState = 0;
    private int mActDownPosition;

    private float lastY;
    private MyLinearLayout mLayout;

    private ViewPager mViewPager;
    private ViewPager mMiniMonthViewPager;

    private TextView mChineseHoliday;
    private List<View> otherList;

    public ViewPager getmMiniMonthViewPager() {
        return mMiniMonthViewPager;
    }

    public void setmMiniMonthViewPager(ViewPager mMiniMonthViewPager) {
        this.mMiniMonthViewPager = mMiniMonthViewPager;
    }

    /**
     * Pager height at the start of the gesture, or at the moment mini view was entered. ACTION_UP
     * compares the current height with it to spot a large shrink or growth.
     */
    private int viewPagerHeight = 0;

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

    public void setLayout(MyLinearLayout layout) {
        mLayout = layout;
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mController = CalendarController.getInstance(context);
    }

    /**
     * Index into otherList of the row pair being resized. It persists across gestures so a drag
     * continues where the last one stopped.
     */
    int mRowIndex = 0;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        // The row list is fetched on every event, so the target set follows whatever
        // MyLinearLayout.initLists last chose.
        otherList = mLayout.getOtherList();

        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                // The row under the finger at press time. ACTION_UP compares it with the row at
                // release to suppress clicks on a drag.
                mActDownPosition = pointToPosition((int) ev.getX(), (int) lastY);
                viewPagerHeight = mViewPager.getLayoutParams().height;

                break;

            case MotionEvent.ACTION_UP:
                // Sets mState to 1 when the other rows add up to zero height, meaning they are
                // fully folded.
                setSelection(0);
                if (mLayout.getListHeigth(otherList) == 0) {
                    mState = 1;
                }
                // A shrink of more than 50 px since the gesture began collapses every other row
                // and animates the pager down. For example, 765 down to 700 is 65, so it
                // collapses.
                if ((viewPagerHeight - mViewPager.getLayoutParams().height) > 50) {
                    for (int i = 0; i < otherList.size(); i++) {
                        View v = otherList.get(i);
                        v.getLayoutParams().height = 0;
                        v.requestLayout();
                    }

                    // The pager animates to 150 over 100 ms. Frames below HEIGHT call
                    // switchMiniAndNormalView, which enters mini view and pins the pager back at
                    // HEIGHT each time. The list stays disabled until onAnimationEnd.
                    ValueAnimator anim = ValueAnimator.ofInt(mViewPager.getLayoutParams().height,
                            LOWER_LIMIT_MINI_HEIGHT);
                    anim.setDuration(100);
                    anim.setInterpolator(new AccelerateDecelerateInterpolator());
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            setEnabled(false);
                            int currentValue = (Integer) animation.getAnimatedValue();
                            mViewPager.getLayoutParams().height = currentValue;
                            mViewPager.requestLayout();
                            if (currentValue < HEIGHT) {
                                switchMiniAndNormalView();
                            }
                        }
                    });

                    anim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            setEnabled(true);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
                    anim.start();

                } else if ((mViewPager.getLayoutParams().height - viewPagerHeight) > 50) {
                    for (int i = 0; i < otherList.size(); i++) {
                        View v = otherList.get(i);
                        v.getLayoutParams().height = HEIGHT;
                        v.requestLayout();
                    }
                    mViewPager.getLayoutParams().height = MyListView.ViewPagerHEIGHT;
                    mViewPager.requestLayout();

                    // reset items's state
                    setPressed(false);
                    invalidate();
                    return true;
                }
                // Snaps all rows by looking at one middle row. With an odd count, rows up to
                // HEIGHT/2 (76 by integer division) collapse and taller ones expand. With an even
                // count, the row before the middle collapses everything only when it is exactly
                // zero.
                if (otherList.size() % 2 == 1) {
                    View v = otherList.get(otherList.size() / 2);
                    int rowHeight = v.getLayoutParams().height;

                    if (rowHeight <= HEIGHT / 2) {
                        updateHeight(0);
                    } else if (rowHeight > HEIGHT / 2) {
                        updateHeight(HEIGHT);
                        mState = 0;
                    }
                } else {
                    View v = otherList.get(otherList.size() / 2 - 1);
                    int rowHeight = v.getLayoutParams().height;
                    if (rowHeight == 0) {
                        updateHeight(0);
                    } else if (rowHeight > 0) {
                        updateHeight(HEIGHT);
                        mState = 0;
                    }
                }

                // Lifting over a different row than the one pressed, say pressed on 2 and lifted
                // on 3, clears the pressed state. Consuming the event keeps ListView from treating
                // it as a click.
                if (mActDownPosition != pointToPosition((int) ev.getX(), (int) ev.getY())) {
                    setPressed(false);
                    invalidate();
                    return true;
                }
                if (Test.mIsMiniView) {
                    setEnabled(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging downward while the list is scrolled to its top resets mState, so a
                // fully folded view can be pulled open again.
                if (getFirstVisiblePosition() == 0 && (y - lastY) > 0) {
                    mState = 0;
                }
                if (mState == 1) {
                    setEnabled(true);
                } else {
                    setSelection(0);
                    setEnabled(true);

                    // At least two rows from mRowIndex on are needed. Otherwise the event goes
                    // straight to ListView, and lastY is left unchanged.
                    if (otherList.size() <= mRowIndex) {
                        break;
                    }
                    View view = otherList.get(mRowIndex);
                    if (otherList.size() <= (mRowIndex + 1)) {
                        break;
                    }
                    View nextView = otherList.get(mRowIndex + 1);

                    // While the pager sits at the mini height, every row's param is forced to
                    // zero. Only params change here, and no layout is requested.
                    if (mViewPager.getLayoutParams().height == HEIGHT) {
                        for (int index = 0; index < otherList.size(); index++) {
                            otherList.get(index).getLayoutParams().height = 0;

                        }
                    }
                    // Resizes the current row by the finger travel and moves the pager by the same
                    // amount, each clamped to its maximum. Dragging up 20 px turns a row of 153
                    // into 133 and a pager of 765 into 745.
                    if (nextView.getHeight() == HEIGHT) {
                        view.getLayoutParams().height = Math.min(view.getLayoutParams().height
                                + (int) (y - lastY), HEIGHT);
                        mViewPager.getLayoutParams().height = Math.min(mViewPager
                                .getLayoutParams().height + (int) (y - lastY), ViewPagerHEIGHT);

                        mViewPager.requestLayout();

                        if (view.getLayoutParams().height <= 0) {
                            view.getLayoutParams().height = 0;
                        }
                        // Once the current row is full again, the pair steps back one row so that
                        // further downward drags open the previous row.
                        if (view.getLayoutParams().height >= HEIGHT) {
                            if ((mRowIndex - 1) >= 0) {
                                mRowIndex--;
                            }
                        }
                        view.requestLayout();
                    }

                    // Once the current row is fully folded, the next row takes the travel. When
                    // that row reaches zero, the pair advances, but only while a row after it
                    // exists.
                    if (view.getLayoutParams().height == 0) {
                        nextView.getLayoutParams().height = Math.min(nextView.getLayoutParams().height
                                + (int) (y - lastY), HEIGHT);
                        mViewPager.getLayoutParams().height = Math.min(mViewPager
                                .getLayoutParams().height + (int) (y - lastY), ViewPagerHEIGHT);
                        mViewPager.requestLayout();

                        if (nextView.getLayoutParams().height <= 0) {
                            nextView.getLayoutParams().height = 0;

                            if ((mRowIndex + 2) < otherList.size()) {
                                mRowIndex++;
                            }
                        }
                        nextView.requestLayout();
                        // In normal view the list is disabled during a resize drag so it does not
                        // scroll at the same time.
                        if (!Test.mIsMiniView) {
                            setEnabled(false);
                        }
                    }
                    switchMiniAndNormalView();
                }
                // lastY is updated only after the resize, so the next move measures its travel
                // from this event.
                lastY = y;
                if (isDisableScroll()) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * In normal view, move events are always consumed so the list never scrolls. In mini view they
     * are consumed only when every item is visible: for example, first 0, last 4 and an adapter
     * count of 5.
     */
    private boolean isDisableScroll() {
        boolean disableOnScroll = true;
        if (Test.mIsMiniView) {
            int firstVisibleItem = this.getFirstVisiblePosition();
            int lastVisibleItemPosition = this.getLastVisiblePosition();
            int visibleItemCount = lastVisibleItemPosition - firstVisibleItem + 1;
            int totalItemCount = this.getAdapter().getCount();
            disableOnScroll = visibleItemCount == totalItemCount;
        }
        return disableOnScroll;
    }

    private void updateHeight(int height) {
        for (int j = 0; j < otherList.size(); j++) {
            otherList.get(j).getLayoutParams().height = height;
            otherList.get(j).requestLayout();
        }
    }

    /**
     * Called on every resize step and animation frame. It enters mini view when the pager falls
     * below HEIGHT and leaves it once the pager is back at HEIGHT or above. Both changes notify
     * the controller with the selected day as start and end.
     */
    private void switchMiniAndNormalView() {
        int layoutHeight = mViewPager.getLayoutParams().height;
        if (!Test.mIsMiniView) {
            if (layoutHeight < HEIGHT) {
                mViewPager.getLayoutParams().height = HEIGHT;
                mViewPager.requestLayout();
                Test.mIsMiniView = true;
                // Resets the gesture baseline to the mini height, so the release check measures
                // later growth from this point rather than from the press.
                viewPagerHeight = mViewPager.getLayoutParams().height;
                Log.d(TAG, "mIsMiniView = true");
                mController.sendEvent(this, 16384L, Test.mSelectedDay, Test.mSelectedDay,
                        null, -1,
                        4,
                        0, null,
                        null);

            }
        } else {
            // Already in mini view, a pager below HEIGHT is pinned to HEIGHT, so mini view never
            // goes below one row.
            if (layoutHeight < HEIGHT) {
                mViewPager.getLayoutParams().height = HEIGHT;
                mViewPager.requestLayout();
            } else if (layoutHeight >= HEIGHT) {
                Log.d(TAG, "mIsMiniView = false");
                Test.mIsMiniView = false;
                mController.sendEvent(this, 16384L, Test.mSelectedDay, Test.mSelectedDay,
                        null, -1,
                        4,
                        0, null,
                        null);
            }
        }
    }
}

/*
 * Lets the user drag month pages sideways while a bottom panel moves vertically in step with the
 * drag, easing from its resting offset toward the offset for the neighbouring month.
 * setOnScrollerCallBack must come before setBottomPanel, because setBottomPanel calls
 * setBottomTranslationY, which uses the callback without a null check. The touch handlers record
 * start and last positions for each pointer in arrays indexed by pointer id. They make one pointer
 * active once it passes the touch slop and pass its x deltas to processMove. The bounceTo methods
 * animate the panel to a target offset, then recompute the baselines through
 * setBottomTranslationY.
 */
package cn.dradaria.secondtabtest;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.PathInterpolator;
import android.widget.RelativeLayout;

import cn.dradaria.calendar.util.Utils;

import java.util.Arrays;

public class ExPandViewPager extends ViewPager {
    public static final int INVALID_POINTER = -1;
    /**
     * Absolute translationY targets for the panel when the neighbouring month spans 4, 5 or 6 week
     * rows.
     */
    public static final int SCROLLER_4LINE_HEIGHT = 732;
    public static final int SCROLLER_5LINE_HEIGHT = 885;
    public static final int SCROLLER_6LINE_HEIGHT = 1038;

    private Context mContext;
    /**
     * Sum of horizontal drag deltas, clamped to plus or minus the view width; only cancelAnim
     * resets it to 0.
     */
    private float mTranslationX = 0;
    private float mTranslationY = 0;
    /**
     * Panel offset at rest, read from the panel in setBottomTranslationY; drag offsets are added
     * to it.
     */
    private float mCurrentTranslationY = 0;
    private float mNextTranslationY = 0;
    private float mPreTranslationY = 0;
    /**
     * Offset changes from the callback, scaled by the drag fraction in processMove: next for
     * leftward drags, previous for rightward ones.
     */
    private float mNextTansHeight = 0;
    private float mPreTansHeight = 0;
    private RelativeLayout mBottomPanel;
    private RelativeLayout mBottomPanelSon;

    /**
     * Per-pointer history indexed by pointer id; null until the first down event, then grown by
     * ensureMotionHistorySizeForId.
     */
    private float[] mInitialMotionX;
    private float[] mInitialMotionY;
    private float[] mLastMotionX;
    private float[] mLastMotionY;
    private OnScrollerCallBack mOnScrollerCallBack;
    private int mTouchSlop;
    private int mActivePointerId = INVALID_POINTER;
    private ObjectAnimator bounceToTranslationAnim;
    private ObjectAnimator bounceBackTranslationAnim;

    /**
     * This constructor leaves mTouchSlop at 0, so any horizontal move larger than the vertical one
     * counts as past slop.
     */
    public ExPandViewPager(Context context) {
        super(context);
        mContext = context;
    }

    public ExPandViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        final ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mContext = context;
    }

    public void setBottomPanel(RelativeLayout bottomPanel, RelativeLayout bottomPanelSon) {
        this.mBottomPanel = bottomPanel;
        this.mBottomPanelSon = bottomPanelSon;
        setBottomTranslationY();
    }

    public RelativeLayout getmBottomPanel() {
        return this.mBottomPanel;
    }

    /**
     * Rebuilds the baseline and targets from the panel's current offset and the week-row counts of
     * the selected month and the months on either side. The callback turns each pair of row counts
     * into an offset change.
     */
    public void setBottomTranslationY() {
        int nextPosition = getCurrentItem() + 1;
        int prePosition = getCurrentItem() - 1;
        // Keeps the next page index within the adapter's last page.
        if (nextPosition > (getAdapter().getCount() - 1)) {
            nextPosition = getAdapter().getCount() - 1;
        }
        mTranslationY = mBottomPanel.getTranslationY();
        mCurrentTranslationY = mTranslationY;
        mNextTansHeight = mOnScrollerCallBack.getNextBottomPanelTranslationY(getCurrentItem(), nextPosition);
        int firstDayOfWeek = Utils.getFirstDayOfWeek(mContext);

        Time timeForCurrent = new Time();
        timeForCurrent.set(MonthScroll.selTime);
        timeForCurrent.normalize(true);
        Log.d("pagerdebug1", "currentTime:" + timeForCurrent.year + ",month:" + (timeForCurrent.month + 1));
        int currentline = Utils.getWeekNumsOfMonth(timeForCurrent, firstDayOfWeek);

        // Time.month is zero-based, and normalize rolls it over. December (11) plus one becomes
        // January of the next year, and January (0) minus one becomes December of the previous
        // year.
        Time timeForNext = new Time();
        timeForNext.set(MonthScroll.selTime);
        timeForNext.month = timeForNext.month + 1;
        timeForNext.normalize(true);
        Log.d("pagerdebug1", "nextTime:" + timeForNext.year + ",month:" + (timeForNext.month + 1));

        int nextline = Utils.getWeekNumsOfMonth(timeForNext, firstDayOfWeek);

        Time timeForPre = new Time();
        timeForPre.set(MonthScroll.selTime);
        timeForPre.month = timeForPre.month - 1;
        timeForPre.normalize(true);
        Log.d("pagerdebug1", "preTime:" + timeForPre.year + ",month:" + (timeForPre.month + 1));

        int preline = Utils.getWeekNumsOfMonth(timeForPre, firstDayOfWeek);

        // These row-count based values replace the one computed above from page positions.
        mNextTansHeight = mOnScrollerCallBack.getNextBottomPanelTranslationY(currentline, nextline);
        mPreTansHeight = mOnScrollerCallBack.getNextBottomPanelTranslationY(currentline, preline);
        Log.d("pagerdebug1", "mCurrentTranslationY:" + mCurrentTranslationY);
        Log.d("pagerdebug1", "currentline:" + currentline + ",preline:" + preline + ",nextline:" + nextline
                + ",currentTime:" + timeForCurrent.year + "-" + (timeForCurrent.month + 1) + ",nextTime:" + timeForNext.year
                + "-" + (timeForNext.month + 1) + ",preTime:" + timeForPre.year + "-" + (timeForPre.month + 1));
        // A row count outside 4–6 leaves the target at its earlier value, which starts at 0.
        if (nextline == 4) {
            mNextTranslationY = SCROLLER_4LINE_HEIGHT;
        } else if (nextline == 5) {
            mNextTranslationY = SCROLLER_5LINE_HEIGHT;
        } else if (nextline == 6) {
            mNextTranslationY = SCROLLER_6LINE_HEIGHT;
        }

        if (preline == 4) {
            mPreTranslationY = SCROLLER_4LINE_HEIGHT;
        } else if (preline == 5) {
            mPreTranslationY = SCROLLER_5LINE_HEIGHT;
        } else if (preline == 6) {
            mPreTranslationY = SCROLLER_6LINE_HEIGHT;
        }

        Log.d("pagerdebug1", "mNextTansHeight:" + mNextTansHeight + ",mPreTansHeight:" + mPreTansHeight);
    }

    /**
     * Ends the gesture: no active pointer and all history zeroed, but the arrays keep their size.
     */
    public void cancel() {
        mActivePointerId = INVALID_POINTER;
        clearMotionHistory();
    }

    private void clearMotionHistory() {
        if (mInitialMotionX == null) {
            return;
        }
        Arrays.fill(mInitialMotionX, 0);
        Arrays.fill(mInitialMotionY, 0);
        Arrays.fill(mLastMotionX, 0);
        Arrays.fill(mLastMotionY, 0);
    }

    private void clearMotionHistory(int pointerId) {
        if (mInitialMotionX == null) {
            return;
        }
        mInitialMotionX[pointerId] = mInitialMotionY[pointerId] = 0;
        mLastMotionX[pointerId] = mLastMotionY[pointerId] = 0;
    }

    /**
     * Grows all four arrays to pointerId + 1 and copies the old entries. For example, length 2 and
     * pointer id 3 give length 4, with entries 0 and 1 kept and entries 2 and 3 set to 0.
     */
    private void ensureMotionHistorySizeForId(int pointerId) {
        if (mInitialMotionX == null || mInitialMotionX.length <= pointerId) {
            float[] imx = new float[pointerId + 1];
            float[] imy = new float[pointerId + 1];
            float[] lmx = new float[pointerId + 1];
            float[] lmy = new float[pointerId + 1];

            if (mInitialMotionX != null) {
                System.arraycopy(mInitialMotionX, 0, imx, 0, mInitialMotionX.length);
                System.arraycopy(mInitialMotionY, 0, imy, 0, mInitialMotionY.length);
                System.arraycopy(mLastMotionX, 0, lmx, 0, mLastMotionX.length);
                System.arraycopy(mLastMotionY, 0, lmy, 0, mLastMotionY.length);
            }

            mInitialMotionX = imx;
            mInitialMotionY = imy;
            mLastMotionX = lmx;
            mLastMotionY = lmy;
        }
    }

    private void saveInitialMotion(float x, float y, int pointerId) {
        ensureMotionHistorySizeForId(pointerId);
        mInitialMotionX[pointerId] = mLastMotionX[pointerId] = x;
        mInitialMotionY[pointerId] = mLastMotionY[pointerId] = y;
    }

    /**
     * Relies on every pointer id in the event already being sized by saveInitialMotion on its down
     * or pointer-down event.
     */
    private void saveLastMotion(MotionEvent ev) {
        final int pointerCount = MotionEventCompat.getPointerCount(ev);
        for (int i = 0; i < pointerCount; i++) {
            final int pointerId = MotionEventCompat.getPointerId(ev, i);
            final float x = MotionEventCompat.getX(ev, i);
            final float y = MotionEventCompat.getY(ev, i);
            mLastMotionX[pointerId] = x;
            mLastMotionY[pointerId] = y;
        }
    }

    /**
     * Only tracks pointers; whether to intercept is left to ViewPager. A fresh ACTION_DOWN first
     * clears the previous gesture's state.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);

        if (action == MotionEvent.ACTION_DOWN) {
            // Release the drag.
            cancel();
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();
                final int pointerId = MotionEventCompat.getPointerId(ev, 0);
                saveInitialMotion(x, y, pointerId);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mInitialMotionX == null || mInitialMotionY == null) {
                    break;
                }
                final int pointerCount = MotionEventCompat.getPointerCount(ev);
                // The first pointer whose distance from its start passes the slop becomes active,
                // and the loop stops there.
                for (int i = 0; i < pointerCount; i++) {
                    final int pointerId = MotionEventCompat.getPointerId(ev, i);
                    final float x = MotionEventCompat.getX(ev, i);
                    final float y = MotionEventCompat.getY(ev, i);
                    final float dx = x - mInitialMotionX[pointerId];
                    final float dy = y - mInitialMotionY[pointerId];
                    final boolean pastSlop = checkTouchSlop(dx, dy);
                    if (pastSlop) {
                        mActivePointerId = pointerId;
                        break;
                    }
                }
                saveLastMotion(ev);
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                final float x = MotionEventCompat.getX(ev, pointerIndex);
                final float y = MotionEventCompat.getY(ev, pointerIndex);
                saveInitialMotion(x, y, pointerId);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                clearMotionHistory(pointerId);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancel();
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Same bookkeeping as onInterceptTouchEvent, but moves of the active pointer drive the panel.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        final int action = MotionEventCompat.getActionMasked(ev);
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);

        if (action == MotionEvent.ACTION_DOWN) {
            // Release the drag.
            cancel();
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();
                final int pointerId = MotionEventCompat.getPointerId(ev, 0);
                saveInitialMotion(x, y, pointerId);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // With no active pointer, or one missing from this event, the index is negative
                // and the move is ignored.
                final int activePointerIndex = MotionEventCompat.findPointerIndex(ev, mActivePointerId);
                if (activePointerIndex >= 0) {
                    final float x = MotionEventCompat.getX(ev, activePointerIndex);
                    // The delta is taken from the last position, not the start, because
                    // processMove adds each delta to its running total.
                    final float dx = x - mLastMotionX[mActivePointerId];
                    processMove(dx);
                    saveLastMotion(ev);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                final float x = MotionEventCompat.getX(ev, pointerIndex);
                final float y = MotionEventCompat.getY(ev, pointerIndex);
                saveInitialMotion(x, y, pointerId);
                // A newly placed finger takes over as the active pointer at once.
                mActivePointerId = pointerId;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                // The lifting pointer is still in this event, so the loop picks the first other id
                // as the new active pointer.
                if (pointerId == mActivePointerId) {
                    final int count = ev.getPointerCount();
                    for (int i = 0; i < count; i++) {
                        final int otherPointerId = ev.getPointerId(i);
                        if (otherPointerId != mActivePointerId) {
                            mActivePointerId = otherPointerId;
                            break;
                        }
                    }
                }
                clearMotionHistory(pointerId);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancel();
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * For example, with width 1080 and a running total of −540 the fraction is 0.5. With
     * mNextTansHeight 153 the panel goes to mCurrentTranslationY + 76.5. Rightward drags use
     * mPreTansHeight instead.
     */
    void processMove(float x) {
        mTranslationX += x;
        if (mTranslationX >= getWidth()) {
            mTranslationX = getWidth();
        }
        if (mTranslationX <= -getWidth()) {
            mTranslationX = -getWidth();
        }

        // On the first page a rightward drag, and on the last page a leftward one, is clamped to
        // 0. The panel then keeps its last computed offset, because neither branch below runs at
        // exactly 0.
        if (getCurrentItem() == 0 && mTranslationX > 0) {
            mTranslationX = 0;
        }
        if (getCurrentItem() == getAdapter().getCount() - 1 && mTranslationX < 0) {
            mTranslationX = 0;
        }
        if (mTranslationX > 0) {
            mTranslationY = Math.abs(mTranslationX) / getWidth() * mPreTansHeight + mCurrentTranslationY;
        }
        if (mTranslationX < 0) {
            mTranslationY = Math.abs(mTranslationX) / getWidth() * mNextTansHeight + mCurrentTranslationY;
        }
        mBottomPanel.setTranslationY(mTranslationY);
    }

    /**
     * True only if the horizontal distance exceeds the slop and is larger than the vertical
     * distance. With slop 8, dx 10 and dy 6 passes, while dx 10 and dy 12 fails.
     */
    private boolean checkTouchSlop(float dx, float dy) {
        return Math.abs(dx) > mTouchSlop && dx * dx > dy * dy;
    }

    public void cancelAnim() {
        cancelTranslationAnim();
        mTranslationX = 0;
    }

    private void cancelTranslationAnim() {
        if (bounceToTranslationAnim != null) {
            bounceToTranslationAnim.cancel();
            bounceToTranslationAnim = null;
        }
        if (bounceBackTranslationAnim != null) {
            bounceBackTranslationAnim.cancel();
            bounceBackTranslationAnim = null;
        }
    }

    /**
     * Animates the panel from its current offset to the target over 200 ms. At the end it sets the
     * exact value and recomputes the baselines, so the next drag starts from the new offset.
     * Cancelling an Animator also delivers onAnimationEnd, so a cancelled run still snaps to its
     * own target and recomputes.
     */
    private void bounceTranslationTo(final float translationY) {

        cancelTranslationAnim();
        bounceToTranslationAnim = ObjectAnimator.ofFloat(mBottomPanel, "translationY", translationY);
        bounceToTranslationAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mBottomPanel.setTranslationY(translationY);
                setBottomTranslationY();
                Log.e("PAGERANIM", "bounceTranslationTo" + translationY);
            }
        });
        bounceToTranslationAnim.setDuration(200);
        bounceToTranslationAnim.setInterpolator(new PathInterpolator(0.3f, 0.1f, 0.3f, 1.0f));
        bounceToTranslationAnim.start();
    }

    /**
     * Same as bounceTranslationTo but kept in its own field, so the cancel step stops whichever
     * animation is running.
     */
    private void bounceTranslationBack(final float translationY) {

        cancelTranslationAnim();
        bounceBackTranslationAnim = ObjectAnimator.ofFloat(mBottomPanel, "translationY", translationY);
        bounceBackTranslationAnim.setDuration(200);
        bounceBackTranslationAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mBottomPanel.setTranslationY(translationY);
                setBottomTranslationY();
                Log.e("PAGERANIM", "bounceTranslationBack" + translationY);
            }
        });
        bounceBackTranslationAnim.setInterpolator(new PathInterpolator(0.3f, 0.1f, 0.3f, 1.0f));
        bounceBackTranslationAnim.start();
    }

    /**
     * Also passes the target to the callback, if one is set, so the other component ends at the
     * same offset.
     */
    public void bounceToNext() {
        bounceTranslationTo(mNextTranslationY);
        if (mOnScrollerCallBack != null) {
            mOnScrollerCallBack.setDragHelperTranslation(mNextTranslationY);
        }
    }

    public void bounceToPre() {
        bounceTranslationTo(mPreTranslationY);
        if (mOnScrollerCallBack != null) {
            mOnScrollerCallBack.setDragHelperTranslation(mPreTranslationY);
        }
    }

    public void bounceToCurr() {
        bounceTranslationBack(mCurrentTranslationY);
        if (mOnScrollerCallBack != null) {
            mOnScrollerCallBack.setDragHelperTranslation(mCurrentTranslationY);
        }
    }

    /**
     * getNextBottomPanelTranslationY maps a pair of week-row counts to an offset change.
     * setDragHelperTranslation receives the final target of each bounce.
     */
    public interface OnScrollerCallBack {
        public float getNextBottomPanelTranslationY(int currentMonthLineNums, int nextMonthLineNums);

        public void setDragHelperTranslation(float translation);
    }

    public void setOnScrollerCallBack(OnScrollerCallBack scrollerCallBack) {
        mOnScrollerCallBack = scrollerCallBack;
    }
}

/*
 * Decides when a vertical gesture belongs to the panel, moves the panel with the finger, then
 * animates it to one of two rest points. The host passes events to shouldInterceptTouchEvent while
 * deciding and to processTouchEvent once it has taken the gesture. setBottomTranslation must
 * supply the two points, and setOnDragChangeListener a listener, before any drag starts. mState
 * changes only when a settle animation ends without being cancelled.
 */
package cn.dradaria.secondtabtest;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Drags the bottom panel up and down between the month layout (panel at base + distance, below
 * the month grid) and the week layout (panel at base, below the week row); on release it settles
 * at the nearer one. A vertical drag that starts on the panel is taken: upwards from the month
 * layout, downwards from the week layout while the list is at its top. The listener hears the
 * progress (0 month layout, 1 week layout), STATE_DRAG_STARTED when a drag begins and
 * STATE_SETTLED when the panel has come to rest; getState() tells where it rests, STATE_WEEK or
 * STATE_MONTH, and during a drag where it started.
 */
public class ViewPagerDragHelper {
    public static final int STATE_WEEK = 0;
    public static final int STATE_MONTH = 1;
    public static final int STATE_SETTLED = 2;
    public static final int STATE_DRAG_STARTED = 3;

    public interface OnDragHelperChangeListener {
        void onDragHelperScrolled(float position);

        void onScrollStateChanged(int state);
    }

    private final RelativeLayout mBottomPanel;
    private final int mTouchSlop;
    private MyListView mListView;
    private OnDragHelperChangeListener mListener;
    /**
     * The panel's translation in the week layout; the month layout is mDistance further down.
     */
    private float mBaseTranslation;
    private float mDistance;
    /**
     * The helper starts in the month layout.
     */
    private int mState = STATE_MONTH;
    private boolean mDragging;
    /**
     * Where the gesture went down; the touch-slop test measures from this point.
     */
    private float mDownX, mDownY;
    /**
     * The finger position and panel translation when the drag was taken. The panel follows the
     * finger's travel since that moment, not since the down event.
     */
    private float mDragStartY, mDragStartTranslation;
    private ValueAnimator mSettleAnim;

    public ViewPagerDragHelper(Context context, ViewGroup parent, RelativeLayout bottomPanel) {
        mBottomPanel = bottomPanel;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setBottomListView(MyListView listView) {
        mListView = listView;
    }

    public void setOnDragChangeListener(OnDragHelperChangeListener listener) {
        mListener = listener;
    }

    public void setBottomTranslation(float base, float distance) {
        mBaseTranslation = base;
        mDistance = distance;
    }

    public int getState() {
        return mState;
    }

    public boolean shouldInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Each new gesture clears mDragging, so a drag must be taken again.
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // The down point must lie at or below the panel's current top, which is its layout
                // top plus its translation.
                boolean onPanel = mDownY >= mBottomPanel.getTop() + mBottomPanel.getTranslationY();
                // In the month layout only an upward move counts. In the week layout only a
                // downward move counts, and only while the list can't scroll further up; mListView
                // is read only in this case, so setBottomListView must have been called first.
                boolean towardsOtherLayout = mState == STATE_MONTH ? dy < 0
                        : dy > 0 && !mListView.canScrollVertically(-1);
                // The drag is taken once dy passes the touch slop and the move is more vertical
                // than horizontal.
                if (!mDragging && onPanel && towardsOtherLayout && Math.abs(dy) > mTouchSlop
                        && Math.abs(dy) > Math.abs(dx)) {
                    startDrag(ev.getY());
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    public void processTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                shouldInterceptTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // A move that arrives before the drag is taken is checked again here, and ignored
                // until it qualifies.
                if (!mDragging && !shouldInterceptTouchEvent(ev)) {
                    break;
                }
                // The panel follows the finger, clamped to the range base to base + distance. With
                // base 0, distance 400 and a start translation of 400, a finger 500 px higher
                // gives -100, which is clamped to 0.
                float translation = Math.max(mBaseTranslation, Math.min(mBaseTranslation
                        + mDistance, mDragStartTranslation + ev.getY() - mDragStartY));
                moveTo(translation);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // The panel settles at the nearer rest point. With base 0 and distance 400, a
                    // panel at 300 has position 0.25 and goes to the month layout; at 150 it is
                    // 0.625 and goes to the week layout.
                    settle(position(mBottomPanel.getTranslationY()) > 0.5f ? STATE_WEEK
                            : STATE_MONTH);
                }
                break;
            default:
                break;
        }
    }

    private void startDrag(float y) {
        // A drag during a settle stops the animation; the animation's listener sees the cancel and
        // leaves mState unchanged.
        if (mSettleAnim != null) {
            mSettleAnim.cancel();
        }
        mDragging = true;
        mDragStartY = y;
        mDragStartTranslation = mBottomPanel.getTranslationY();
        mListener.onScrollStateChanged(STATE_DRAG_STARTED);
    }

    private void settle(final int state) {
        float end = state == STATE_WEEK ? mBaseTranslation : mBaseTranslation + mDistance;
        mSettleAnim = ValueAnimator.ofFloat(mBottomPanel.getTranslationY(), end);
        mSettleAnim.setDuration(200);
        mSettleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Float) animation.getAnimatedValue());
            }
        });
        mSettleAnim.addListener(new AnimatorListenerAdapter() {
            // Each animation has its own flag, so cancelling one settle can't block a later
            // settle's end.
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also follows a cancel; the flag stops a cut-off settle from
                // setting mState or reporting STATE_SETTLED.
                if (!mCanceled) {
                    mState = state;
                    mListener.onScrollStateChanged(STATE_SETTLED);
                }
            }
        });
        mSettleAnim.start();
    }

    private void moveTo(float translation) {
        mBottomPanel.setTranslationY(translation);
        mListener.onDragHelperScrolled(position(translation));
    }

    private float position(float translation) {
        // Gives 0 at base + distance and 1 at base. A zero distance returns 0 instead of dividing
        // by zero.
        return mDistance == 0 ? 0 : (mBaseTranslation + mDistance - translation) / mDistance;
    }
}

package cn.dradaria.secondtabtest;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The week-row pager of the mini view. Every week has one row, so the bottom panel keeps its
 * height; a page move only brings the panel back to its resting place.
 */
public class OtherViewPager extends ViewPager {
    private RelativeLayout mBottomPanel;
    private ObjectAnimator mBounceAnim;

    public OtherViewPager(Context context) {
        super(context);
    }

    public OtherViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBottomPanel(RelativeLayout bottomPanel) {
        mBottomPanel = bottomPanel;
    }

    /** After a move to another week. */
    public void bounceTo() {
        bounce();
    }

    /** After a drag that settled on the week it started from. */
    public void bounceBack() {
        bounce();
    }

    /** At the start of a drag: stops a bounce and puts the panel at its resting place. */
    public void resetTranslationX() {
        if (mBounceAnim != null) {
            mBounceAnim.cancel();
            mBounceAnim = null;
        }
        mBottomPanel.setTranslationX(0);
    }

    private void bounce() {
        if (mBounceAnim != null) {
            mBounceAnim.cancel();
        }
        mBounceAnim = ObjectAnimator.ofFloat(mBottomPanel, "translationX", 0);
        mBounceAnim.setDuration(200);
        mBounceAnim.start();
    }
}

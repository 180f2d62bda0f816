/*
 * A ViewPager that accepts the bottom-panel and bounce calls its host makes, and does nothing for
 * each of them.
 */
package cn.dradaria.secondtabtest;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The week-row pager of the mini view. Every week has one row, so the bottom panel keeps its
 * height and place: the bounce calls that follow a page move have nothing to move.
 */
public class OtherViewPager extends ViewPager {
    public OtherViewPager(Context context) {
        super(context);
    }

    public OtherViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The panel is not stored, because this pager never moves it.
     */
    public void setBottomPanel(RelativeLayout bottomPanel) {
    }

    /** After a move to another week. */
    public void bounceTo() {
    }

    /** After a drag that settled on the week it started from. */
    public void bounceBack() {
    }

    /** At the start of a drag. */
    public void resetTranslationX() {
    }
}

/*
 * Stand-in for the maker's UI library (not served anywhere): the action bar wrapper the app calls,
 * handing on to the framework's android.app.ActionBar of the activity.
 */
package cn.dradaria.commonui.actionbar.app;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ActionBar {
    public static final int DISPLAY_SHOW_HOME = android.app.ActionBar.DISPLAY_SHOW_HOME;
    public static final int DISPLAY_HOME_AS_UP = android.app.ActionBar.DISPLAY_HOME_AS_UP;
    public static final int DISPLAY_SHOW_TITLE = android.app.ActionBar.DISPLAY_SHOW_TITLE;

    private final android.app.ActionBar mBar;

    public ActionBar(android.app.ActionBar bar) {
        mBar = bar;
    }

    public static class LayoutParams extends android.app.ActionBar.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    public View getCustomView() {
        return mBar.getCustomView();
    }

    public void setCustomView(View view) {
        mBar.setCustomView(view);
    }

    public void setCustomView(View view, LayoutParams params) {
        mBar.setCustomView(view, params);
    }

    public void setBackgroundDrawable(Drawable drawable) {
        mBar.setBackgroundDrawable(drawable);
    }

    public void setDisplayOptions(int options) {
        mBar.setDisplayOptions(options);
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        mBar.setDisplayHomeAsUpEnabled(enabled);
    }

    public void setDisplayShowCustomEnabled(boolean enabled) {
        mBar.setDisplayShowCustomEnabled(enabled);
    }

    public void setDisplayShowHomeEnabled(boolean enabled) {
        mBar.setDisplayShowHomeEnabled(enabled);
    }

    public void setDisplayShowTitleEnabled(boolean enabled) {
        mBar.setDisplayShowTitleEnabled(enabled);
    }

    public void setIcon(Drawable icon) {
        mBar.setIcon(icon);
    }

    public void setTitle(CharSequence title) {
        mBar.setTitle(title);
    }

    public void show() {
        mBar.show();
    }
}

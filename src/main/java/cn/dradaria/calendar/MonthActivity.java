/*
 * Builds the launcher layout in code, picks the month fragment from the intent, registers it with
 * this activity's CalendarController and adds it to the content frame below the title view.
 */
package cn.dradaria.calendar;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.demo3.Test;
import cn.dradaria.secondtabtest.MonthScroll;

/**
 * The launcher: a title over the month view (secondtabtest.MonthScroll, or demo3.Test when the
 * intent has the extra EXTRA_DEMO3, whatever its value), registered with the CalendarController
 * so the view events reach it.
 */
public class MonthActivity extends Activity {
    public static final String EXTRA_DEMO3 = "demo3";

    /** The month view is built afresh each time, so no saved fragment state is restored. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        root.addView(title);
        FrameLayout content = new FrameLayout(this);
        // A generated id gives the fragment transaction a container to add into.
        content.setId(View.generateViewId());
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        Fragment month = getIntent().hasExtra(EXTRA_DEMO3)
                ? new Test(this, title, null) : new MonthScroll(this, title, null, false);
        // The cast needs both fragment classes to implement EventHandler, or it throws
        // ClassCastException here; every create registers the newly built fragment.
        CalendarController.getInstance(this).registerEventHandler(
                (CalendarController.EventHandler) month);
        // commit only schedules the add, so the fragment attaches after onCreate has returned.
        getFragmentManager().beginTransaction().add(content.getId(), month).commit();
    }
}

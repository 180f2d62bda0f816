/*
 * Exercises the demo3 variant of MonthActivity, selected by EXTRA_DEMO3, reusing MonthViewTest's
 * stored events and view helpers. It checks the month title and day list, tapping a day, dragging
 * the list between the full month and the mini row, and opening an event as a task stack. It also
 * covers paging to the next month and creating the demo fragment through its no-argument
 * constructor. State lives in static fields of demo3's Test fragment and MonthViewAdapter, which
 * the assertions read directly.
 */
package cn.dradaria.calendar;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.calendar.preset.R;
import cn.dradaria.demo3.MonthViewAdapter;
import cn.dradaria.demo3.Test;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;

import static cn.dradaria.calendar.MonthViewTest.cell;
import static cn.dradaria.calendar.MonthViewTest.drag;
import static cn.dradaria.calendar.MonthViewTest.idle;
import static cn.dradaria.calendar.MonthViewTest.listed;
import static cn.dradaria.calendar.MonthViewTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A fixed screen size and density keep the pixel drag distances below meaningful; the
 * stack-recording shadow captures the event launch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = AlertTest.ShadowStackInstrumentation.class)
public class Demo3ViewTest {

    /**
     * Fully qualified because the demo3 class named Test is imported.
     */
    @org.junit.Test
    public void demo3MonthViewListsDaysKeepsTheDayInTheWeekRowAndOpensEvents() {
        MonthViewTest.storeEvents();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MonthActivity.class)
                .putExtra(MonthActivity.EXTRA_DEMO3, true);
        Activity activity = Robolectric.buildActivity(MonthActivity.class, intent).setup().get();
        idle();
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("2026年10月", ((TextView) root.getChildAt(0)).getText().toString());
        assertEquals("八月廿一 国庆节", text(activity, R.id.date_title));
        ListView list = (ListView) activity.findViewById(R.id.lv);
        assertEquals("Parade;", listed(list));

        // Page 500 is the month containing today; 501 is the next month. cell finds the grid cell
        // showing day 2, and clicking it switches the list to Dinner.
        cell(MonthViewAdapter.mMonthViewFragmentMaps.get(500).getView(), "2").performClick();
        idle();
        assertEquals("Dinner;", listed(list));

        // A short drag moves the month by its length and leaves it open.
        drag(list, 100, 60);
        assertEquals(false, Test.mIsMiniView);
        // A 700 px upward drag collapses to the mini view, which keeps day 2 selected along with
        // its Dinner list.
        drag(list, 100, -700);
        assertEquals(true, Test.mIsMiniView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vPagerMini).getVisibility());
        assertEquals(2, Test.mSelectedDay.monthDay);
        assertEquals("八月廿二", text(activity, R.id.date_title));
        assertEquals("Dinner;", listed(list));

        // The event opens as a task stack: EventInfoActivity over its declared parent.
        list.performItemClick(null, 1, 0);
        assertEquals(EventInfoActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());

        // A long downward drag expands back to the full month pager.
        drag(list, 10, 900);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vPager).getVisibility());
        ((ViewPager) activity.findViewById(R.id.vPager)).setCurrentItem(501);
        idle();
        assertEquals("2026年11月", ((TextView) root.getChildAt(0)).getText().toString());
        assertEquals(new HashSet<>(Arrays.asList(500, 501, 502)),
                MonthViewAdapter.mMonthViewFragmentMaps.keySet());

        // The framework recreates the fragment through its no-argument constructor.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.getFragmentManager().beginTransaction()
                .add(android.R.id.content, Fragment.instantiate(host, Test.class.getName())).commitNow();
        idle();
        // Hosted alone, the fragment still shows the title for today, the pinned date.
        assertEquals("八月廿一 国庆节", text(host, R.id.date_title));
    }
}

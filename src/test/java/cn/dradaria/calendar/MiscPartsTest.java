/*
 * Robolectric tests of assorted helpers: recurrence rules rendered as English text, the spinner
 * adapter's item view, a round colour view, emergency short-number checks, and reflective calls to
 * hidden framework methods. Graphics run natively so drawn pixels can be read back. Each test
 * builds its object directly against the application context, and no activity is started.
 */
package cn.dradaria.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.format.Time;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import cn.dradaria.calendar.preset.R;
import cn.dradaria.calendar.settings.CalendarRoundView;
import cn.dradaria.calendar.util.CalendarReflectUtils;
import cn.dradaria.calendar.util.EventRecurrenceFormatter;
import cn.dradaria.calendarcommon2.EventRecurrence;
import cn.dradaria.ex.chips.ChipsUtil;
import cn.dradaria.i18n.phonenumbers.ShortNumberUtil;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The small public parts: recurrence text, spinner adapter, round view, emergency numbers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiscPartsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Parses the rule, then gives it a start date built from year, 0-based month and day,
     * normalized so the weekday is filled in. The formatter needs startDate for rules that take
     * their day from the start, and the result is its text.
     */
    private String repeat(String rrule, int year, int month, int monthDay) {
        EventRecurrence recur = new EventRecurrence();
        recur.parse(rrule);
        Time start = new Time();
        start.set(monthDay, month, year);
        start.normalize(true);
        recur.startDate = start;
        return EventRecurrenceFormatter.getRepeatString(context.getResources(), recur, context);
    }

    @Test
    public void recurrenceText() {
        assertEquals("Weekly on Monday,Wednesday", repeat("FREQ=WEEKLY;BYDAY=MO,WE", 2024, 0, 1));
        assertEquals("Every weekday (Mon–Fri)",
                repeat("FREQ=WEEKLY;WKST=SU;BYDAY=MO,TU,WE,TH,FR", 2024, 0, 1));
        // 2024-01-03 is a Wednesday: a weekly rule without BYDAY takes the start's day.
        assertEquals("Weekly on Wednesday", repeat("FREQ=WEEKLY", 2024, 0, 3));
        // Month 4 is May in Time's 0-based months.
        assertEquals("Monthly on day 15", repeat("FREQ=MONTHLY;BYMONTHDAY=15", 2024, 4, 15));
        // A lunar monthly rule is named only by kind, without its day.
        assertEquals("Lunar Monthly", repeat("FREQ=MONTHLY;BYLUNARMONTHDAY=5", 2024, 4, 15));
        // The rule the contact-birthday service saves for a lunar birthday.
        assertEquals("Lunar Yearly", repeat("FREQ=MONTHLY;WKST=SU;BYLUNARYEARDAY=805", 2024, 8, 7));
        // Month 2 is March, and the yearly text spells out the start date.
        assertEquals("Yearly (on March 9, 2024)", repeat("FREQ=YEARLY;WKST=SU", 2024, 2, 9));
        // An unsupported frequency gives null rather than text.
        assertNull(repeat("FREQ=HOURLY", 2024, 0, 1));
    }

    @Test
    public void spinnerAdapterAndRoundView() {
        SpinnerArrayAdapter adapter = new SpinnerArrayAdapter(context, R.layout.calendar_select_dialog_item_holo,
                Arrays.asList("Email", "Alert"));
        TextView item = (TextView) adapter.getView(1, null, new FrameLayout(context))
                .findViewById(R.id.text1);
        assertEquals("Alert", item.getText().toString());

        CalendarRoundView round = new CalendarRoundView(context);
        round.setPaintColor(Color.RED);
        // On a 40 by 40 view, the centre and a point at x = 2, mid-height, fall inside the circle,
        // while the corner at (1, 1) lies outside and stays transparent. So the view paints a
        // filled circle, not a square.
        round.layout(0, 0, 40, 40);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        round.draw(new Canvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(20, 20));
        assertEquals(Color.RED, bitmap.getPixel(2, 20));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(1, 1));
    }

    @Test
    public void emergencyNumbers() {
        ShortNumberUtil util = new ShortNumberUtil();
        assertTrue(util.isEmergencyNumber("112", "DE"));
        assertTrue(util.isEmergencyNumber("911", "US"));
        // isEmergencyNumber needs an exact match, so 1121 fails in DE. connectsToEmergencyNumber
        // accepts numbers that start with an emergency number there, so the same digits pass in DE
        // but not in BR. A leading plus never matches.
        assertFalse(util.isEmergencyNumber("1121", "DE"));
        assertTrue(util.connectsToEmergencyNumber("1121", "DE"));
        assertFalse(util.connectsToEmergencyNumber("1121", "BR"));
        assertFalse(util.isEmergencyNumber("+112", "DE"));
    }

    @Test
    public void missingHiddenMethodsGiveNull() {
        // These helpers call hidden framework methods by reflection and return null when the
        // method is absent, as under Robolectric; ChipsUtil still reports chip support.
        assertNull(CalendarReflectUtils.listPopupWindow_UseOriginStyle(new ListPopupWindow(context), true));
        assertNull(CalendarReflectUtils.autoCompleteTextView_UseDropDownOriginStyle(
                new AutoCompleteTextView(context), true));
        assertTrue(ChipsUtil.supportsChipsUi());
    }
}

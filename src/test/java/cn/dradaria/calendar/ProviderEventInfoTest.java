package cn.dradaria.calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.CalendarContract.Calendars;
import android.widget.TextView;

import cn.dradaria.calendar.alerts.AlertUtils;
import cn.dradaria.calendar.event.EditEventHelper;
import cn.dradaria.calendar.model.CalendarEventModel;
import cn.dradaria.calendar.preset.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProviderEventInfoTest {
    private Context mContext;

    @Before
    public void setUp() {
        StandIns.register();
        mContext = RuntimeEnvironment.getApplication();
    }

    static long addCalendar(ContentResolver resolver, String name, String accountType) {
        ContentValues v = new ContentValues();
        v.put(Calendars.ACCOUNT_NAME, "me@example.com");
        v.put(Calendars.ACCOUNT_TYPE, accountType);
        v.put(Calendars.NAME, name);
        v.put(Calendars.CALENDAR_DISPLAY_NAME, name);
        return ContentUris.parseId(resolver.insert(Calendars.CONTENT_URI, v));
    }

    @Test
    public void viewIntentShowsTheSavedEvent() {
        CalendarEventModel model = new CalendarEventModel(mContext);
        model.mCalendarId = addCalendar(mContext.getContentResolver(), "Home", "LOCAL");
        model.mTitle = "Dentist";
        model.mLocation = "Main Street 5";
        model.mTimezone = "UTC";
        model.mStart = 1700000000000L;
        model.mEnd = model.mStart + 3600000L;
        new EditEventHelper(mContext, null).saveEvent(model, null, 3);

        EventInfoActivity activity = Robolectric.buildActivity(EventInfoActivity.class,
                AlertUtils.buildEventViewIntent(mContext, 1, model.mStart, model.mEnd)).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("Dentist", ((TextView) activity.findViewById(R.id.event_info_title)).getText().toString());
        assertEquals("Main Street 5", ((TextView) activity.findViewById(R.id.event_info_where)).getText().toString());
        String when = ((TextView) activity.findViewById(R.id.event_info_when)).getText().toString();
        assertEquals(true, when.contains("2023"));
    }
}

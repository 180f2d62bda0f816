/*
 * Runs vCalendar 1.0 parts of net.fortuna.vcal4j against fixed inputs under the Robolectric
 * runner. The recurrence and alarm parsers both return how many characters of the value they
 * consumed. The alarm parser hands each ';'-separated field, in order, to a visitor. The property
 * factories and property classes build ical4j Property objects, and VCal10VEvent is then asked to
 * give them back from a PropertyList; no test shares state with another.
 */
package net.fortuna.vcal4j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fortuna.ical4j.model.ParameterList;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.model.WeekDay;
import net.fortuna.ical4j.model.parameter.CharSet;
import net.fortuna.vcal4j.data.FrequenceBuilder;
import net.fortuna.vcal4j.data.IAlarmPropertyValuesVisiter;
import net.fortuna.vcal4j.data.VCal10AlarmParser;
import net.fortuna.vcal4j.data.VCal10RecurrenceParser;
import net.fortuna.vcal4j.model.VCal10Description;
import net.fortuna.vcal4j.model.VCal10DtEnd;
import net.fortuna.vcal4j.model.VCal10DtStart;
import net.fortuna.vcal4j.model.VCal10Location;
import net.fortuna.vcal4j.model.VCal10Rrule;
import net.fortuna.vcal4j.model.VCal10SummaryFactory;
import net.fortuna.vcal4j.model.VCal10TZFactory;
import net.fortuna.vcal4j.model.VCal10UidFactory;
import net.fortuna.vcal4j.model.VCal10VEvent;
import net.fortuna.vcal4j.model.frequence.Frequence;
import net.fortuna.vcal4j.model.frequence.Weekly;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** vCalendar 1.0 parsing: recurrence rules, alarm values, the property factories and VEVENT. */
@RunWith(RobolectricTestRunner.class)
public class MiscVcalTest {

    @Test
    public void weeklyRuleGivesIntervalDaysAndDuration() {
        VCal10RecurrenceParser parser = new VCal10RecurrenceParser();
        // In "W2 MO TU #4", W picks the weekly frequency, 2 the interval, MO and TU the days and
        // #4 the duration, as the asserts below read them back.
        Frequence f = FrequenceBuilder.build(parser, "W2 MO TU #4");
        Weekly weekly = (Weekly) f;
        assertEquals(2, weekly.getInterval());
        assertEquals(Arrays.asList(WeekDay.MO, WeekDay.TU), weekly.getOccurList());
        assertEquals(4, weekly.getDuration());
        // The whole rule is taken, though it ends with the duration.
        assertEquals(11, parser.parse("W2 MO TU #4"));
    }

    @Test
    public void alarmValueIsHandedOverFieldByField() throws Exception {
        final List<String> seen = new ArrayList<String>();
        IAlarmPropertyValuesVisiter visitor = new IAlarmPropertyValuesVisiter() {
            // Each visit returns true, since ArrayList.add always does, and records which field
            // method received which text.
            public boolean visitRunTime(String v) { return seen.add("run:" + v); }
            public boolean visitSnoozeTime(String v) { return seen.add("snooze:" + v); }
            public boolean visitRepeatedCount(String v) { return seen.add("count:" + v); }
            public boolean visitAudioContentOrDisplayString(String v) { return seen.add("text:" + v); }
        };
        String value = "19960415T235000;PT5M;2;Wake up";
        // The value is 30 characters long, so the returned count shows it was read to the end; its
        // four fields arrive, split at the semicolons, as run time, snooze time, repeat count and
        // display text.
        assertEquals(value.length(), new VCal10AlarmParser().parse(value, visitor));
        assertEquals(Arrays.asList("run:19960415T235000", "snooze:PT5M", "count:2", "text:Wake up"),
                seen);
    }

    @Test
    public void factoriesBuildPropertiesThatTheEventReturns() throws Exception {
        ParameterList params = new ParameterList();
        // The charset is passed with its double quotes around it; the CHARSET check below shows it
        // reads back without them.
        params.add(new CharSet("\"UTF-8\""));
        // Each factory takes a property name, a parameter list and a value, and the property it
        // builds keeps the value as given, "+08:00" and "42@x" included.
        Property summary = new VCal10SummaryFactory().createProperty("SUMMARY", params, "Lunch");
        Property uid = new VCal10UidFactory().createProperty("UID", new ParameterList(), "42@x");
        Property tz = new VCal10TZFactory().createProperty("TZ", new ParameterList(), "+08:00");
        assertEquals("Lunch", summary.getValue());
        assertEquals("UTF-8", summary.getParameters().getParameter("CHARSET").getValue());
        assertEquals("42@x", uid.getValue());
        assertEquals("+08:00", tz.getValue());

        VCal10SummaryFactory f = new VCal10SummaryFactory();
        // The remaining properties are built from a name and a VCal10SummaryFactory; DTSTART,
        // DTEND and LOCATION are given no value, and the event still finds them.
        Property description = new VCal10Description("DESCRIPTION", f);
        description.setValue("Bring notes");
        Property start = new VCal10DtStart("DTSTART", f);
        Property end = new VCal10DtEnd("DTEND", f);
        Property location = new VCal10Location("LOCATION", f);
        Property rrule = new VCal10Rrule("RRULE", f);
        rrule.setValue("D1 #5");
        PropertyList list = new PropertyList();
        for (Property p : new Property[] {summary, uid, description, start, end, location, rrule}) {
            list.add(p);
        }
        VCal10VEvent event = new VCal10VEvent(list);
        // assertSame shows that the event hands back the very objects placed in the list; the
        // description and the rule are checked by value only.
        assertSame(summary, event.getSummary());
        assertSame(uid, event.getUid());
        assertEquals("Bring notes", event.getDescription().getValue());
        assertSame(start, event.getDtStart());
        assertSame(end, event.getDtEnd());
        assertSame(location, event.getLocation());
        assertEquals("D1 #5", event.getRrule().getValue());
        // The list holds no ATTENDEE property, so the attendee list is empty rather than null.
        assertTrue(event.getAttendees().isEmpty());
    }
}

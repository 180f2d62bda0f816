/*
 * vCalendar 1.0 recurrence-rule property: a Property10 whose constructors forward everything to
 * the base, leaving the rule text unparsed.
 */
package net.fortuna.vcal4j.model;

import net.fortuna.ical4j.model.ParameterList;
import net.fortuna.ical4j.model.PropertyFactory;

/**
 * The vCalendar 1.0 recurrence rule, kept as raw text.
 */
public class VCal10Rrule extends Property10 {

	public VCal10Rrule(String aName, ParameterList aList, PropertyFactory factory) {
		super(aName, aList, factory);
	}

	public VCal10Rrule(String aName, PropertyFactory factory) {
		super(aName, factory);
	}
}

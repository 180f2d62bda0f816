/*
 * vCalendar 1.0 end-time property: a Property10 whose constructors forward the name, optional
 * parameters and factory, so the text is never parsed.
 */
package net.fortuna.vcal4j.model;

import net.fortuna.ical4j.model.ParameterList;
import net.fortuna.ical4j.model.PropertyFactory;

/**
 * The end date and time, kept as raw text.
 */
public class VCal10DtEnd extends Property10 {

	public VCal10DtEnd(String aName, ParameterList aList, PropertyFactory factory) {
		super(aName, aList, factory);
	}

	public VCal10DtEnd(String aName, PropertyFactory factory) {
		super(aName, factory);
	}
}

/*
 * vCalendar 1.0 location property: a Property10 whose constructors hand the name, optional
 * parameter list and factory straight to the base.
 */
package net.fortuna.vcal4j.model;

import net.fortuna.ical4j.model.ParameterList;
import net.fortuna.ical4j.model.PropertyFactory;

/**
 * The location, kept as raw text.
 */
public class VCal10Location extends Property10 {

	public VCal10Location(String aName, ParameterList aList, PropertyFactory factory) {
		super(aName, aList, factory);
	}

	public VCal10Location(String aName, PropertyFactory factory) {
		super(aName, factory);
	}
}

/*
 * vCalendar 1.0 description property: a Property10 whose constructors hand the name, optional
 * parameter list and factory straight to the base.
 */
package net.fortuna.vcal4j.model;

import net.fortuna.ical4j.model.ParameterList;
import net.fortuna.ical4j.model.PropertyFactory;

/**
 * The description, kept as raw text.
 */
public class VCal10Description extends Property10 {

	public VCal10Description(String aName, ParameterList aList, PropertyFactory factory) {
		super(aName, aList, factory);
	}

	public VCal10Description(String aName, PropertyFactory factory) {
		super(aName, factory);
	}
}

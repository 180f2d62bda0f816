package net.fortuna.vcal4j.model;

import net.fortuna.ical4j.model.ParameterList;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyFactory;

/**
 * Base of the vCalendar 1.0 properties: an ical4j Property whose subclasses keep their value as
 * raw text.
 */
public abstract class Property10 extends Property {

	private static final long serialVersionUID = 1L;

	public Property10(String aName, ParameterList aList, PropertyFactory factory) {
		super(aName, aList, factory);
	}

	public Property10(String aName, PropertyFactory factory) {
		super(aName, factory);
	}
}

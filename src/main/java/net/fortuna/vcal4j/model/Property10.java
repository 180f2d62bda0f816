/*
 * Base for vCalendar 1.0 properties built on ical4j's Property. Subclasses inherit unparsed string
 * storage and a validation step that accepts every value, so they need only pass their name,
 * parameters and factory through.
 */
package net.fortuna.vcal4j.model;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;

import net.fortuna.ical4j.model.ParameterList;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyFactory;
import net.fortuna.ical4j.model.ValidationException;

/**
 * Base of the vCalendar 1.0 properties: an ical4j Property that keeps its value as raw text with
 * no parsing, so any string, null included, is kept and returned unchanged.
 */
public abstract class Property10 extends Property {

	private static final long serialVersionUID = 1L;

	public Property10(String aName, ParameterList aList, PropertyFactory factory) {
		super(aName, aList, factory);
	}

	public Property10(String aName, PropertyFactory factory) {
		super(aName, factory);
	}

	/**
	 * Holds the text exactly as given. It stays null until setValue is called, so getValue can
	 * return null.
	 */
	private String mValue;

	/**
	 * The throws clause lists parse and URI errors, but the body only assigns, so none is ever
	 * raised and no escaping happens.
	 */
	public void setValue(String aValue) throws IOException, URISyntaxException, ParseException {
		mValue = aValue;
	}

	/**
	 * Empty, so validation never fails for any value, null included.
	 */
	public void validate() throws ValidationException {
	}

	public String getValue() {
		return mValue;
	}
}

package net.fortuna.vcal4j.model;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;

import net.fortuna.ical4j.model.ParameterList;
import net.fortuna.ical4j.model.PropertyFactory;
import net.fortuna.ical4j.model.ValidationException;

/**
 * Holds the location as raw text with no parsing, so any string, null
 * included, is kept and returned unchanged.
 */
public class VCal10Location extends Property10 {

	private String mValue;

	public VCal10Location(String aName, ParameterList aList, PropertyFactory factory) {
		super(aName, aList, factory);
	}

	public VCal10Location(String aName, PropertyFactory factory) {
		super(aName, factory);
	}

	public void setValue(String aValue) throws IOException, URISyntaxException, ParseException {
		mValue = aValue;
	}

	public void validate() throws ValidationException {
	}

	public String getValue() {
		return mValue;
	}
}

/*
 * Holds a property value as a raw string on top of Property10, with no parsing or checking.
 * setValue stores the text as given, getValue returns it, and validate accepts every state.
 */
package net.fortuna.vcal4j.model;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;

import net.fortuna.ical4j.model.ParameterList;
import net.fortuna.ical4j.model.PropertyFactory;
import net.fortuna.ical4j.model.ValidationException;

public class VCal10TZ extends Property10 {
	private String mValue;

	public VCal10TZ(String aName, ParameterList aList, PropertyFactory factory) {
		super(aName, aList, factory);
	}

	public VCal10TZ(String aName, PropertyFactory factory) {
		super(aName, factory);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.fortuna.ical4j.model.Property#setValue(java.lang.String)
	 */

	public void setValue(String aValue) throws IOException, URISyntaxException, ParseException {
		// The value is not parsed, so the declared exceptions do not arise here; before this call
		// getValue returns null.
		mValue = aValue;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.fortuna.ical4j.model.Property#validate()
	 */
	public void validate() throws ValidationException {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.fortuna.ical4j.model.Property#getValue()
	 */
	public String getValue() {
		return mValue;
	}

}

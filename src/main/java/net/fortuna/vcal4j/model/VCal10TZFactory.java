/*
 * Creates VCal10TZ properties for the ical4j PropertyFactory interface and hands itself to each
 * one as its creating factory.
 */
package net.fortuna.vcal4j.model;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;

import net.fortuna.ical4j.model.ParameterList;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyFactory;

public class VCal10TZFactory implements PropertyFactory {

	public Property createProperty(String name) {
		return new VCal10TZ(name, this);
	}
	
	public Property createProperty(String name, ParameterList parameters, String value)
			throws IOException, URISyntaxException, ParseException
			{
		Property property = new VCal10TZ(name, parameters, this);
		// The value is set only on this path, while the single-argument form returns a property
		// whose value is still null.
		property.setValue(value);
		return property;
	}
}

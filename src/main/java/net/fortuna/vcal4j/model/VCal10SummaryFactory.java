/*
 * Builds VCal10Summary properties through the ical4j PropertyFactory interface and passes itself
 * to each one as its creating factory.
 */
package net.fortuna.vcal4j.model;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;

import net.fortuna.ical4j.model.ParameterList;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyFactory;

public class VCal10SummaryFactory implements PropertyFactory {

	public Property createProperty(String name) {
		return new VCal10Summary(name, this);
	}
	
	public Property createProperty(String name, ParameterList parameters, String value)
			throws IOException, URISyntaxException, ParseException
			{
		Property property = new VCal10Summary(name, parameters, this);
		// The three-argument form sets the value right after construction, while the name-only
		// form leaves it null.
		property.setValue(value);
		return property;
	}
}

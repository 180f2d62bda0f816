/*
 * Stores a property's text as a plain string on top of Property10: setValue keeps the string
 * exactly as given, getValue returns it, and validate accepts any state. The value stays null
 * until setValue runs, so a property built with the name-only constructor reports null.
 */
package net.fortuna.vcal4j.model;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;

import net.fortuna.ical4j.model.ParameterList;
import net.fortuna.ical4j.model.PropertyFactory;
import net.fortuna.ical4j.model.ValidationException;

public class VCal10Summary extends Property10 {
  String value;

  public VCal10Summary(String aName, ParameterList aList,
      PropertyFactory factory) {
    super(aName, aList, factory);
  }

  public VCal10Summary(String aName, PropertyFactory factory) 
    {
    super(aName, factory);
  }

  /* (non-Javadoc)
   * @see net.fortuna.ical4j.model.Property#setValue(java.lang.String)
   */
 
  public void setValue(String aValue) throws IOException,
      URISyntaxException, ParseException 
      {
      // Nothing is parsed, so the declared checked exceptions are not thrown here, and null or
      // empty strings are stored as given.
      value = aValue;
  }

  /* (non-Javadoc)
   * @see net.fortuna.ical4j.model.Property#validate()
   */
  public void validate() throws ValidationException 
  {
  }

  /* (non-Javadoc)
   * @see net.fortuna.ical4j.model.Property#getValue()
   */
  public String getValue() 
    {
    return value;
  }

  }

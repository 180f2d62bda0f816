/*
 * Stores a property's text on top of Property10 as an unchecked string: setValue keeps it
 * unchanged, getValue returns it, and validate accepts any state. A property made by the name-only
 * constructor reports null until setValue is called.
 */
package net.fortuna.vcal4j.model;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;

import net.fortuna.ical4j.model.ParameterList;
import net.fortuna.ical4j.model.PropertyFactory;
import net.fortuna.ical4j.model.ValidationException;

public class VCal10Uid extends Property10 {
 String value;

  public VCal10Uid(String aName, ParameterList aList,
      PropertyFactory factory) {
    super(aName, aList, factory);
  }

  public VCal10Uid(String aName, PropertyFactory factory) 
    {
    super(aName, factory);
  }

  /* (non-Javadoc)
   * @see net.fortuna.ical4j.model.Property#setValue(java.lang.String)
   */
 
  public void setValue(String aValue) throws IOException,
      URISyntaxException, ParseException 
      {
      // No format is enforced, so null or empty input is stored as is and the checked exceptions
      // are never thrown here.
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

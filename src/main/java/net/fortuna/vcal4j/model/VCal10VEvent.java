package net.fortuna.vcal4j.model;

import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.model.ValidationException;

/**
 * Each typed getter casts the looked-up property, so parsing must build each name with its
 * matching VCal10 property class.
 */
public class VCal10VEvent extends Component {

	private static final long serialVersionUID = 1L;

	/**
	 * @param p -
	 *          a PropertyList object
	 */

	public VCal10VEvent(PropertyList p) {
		// VEVENT is the component name constant inherited from Component.
		this(VEVENT, p);
	}

	/**
	 * @param s -
	 *          a String for the component name
	 * @param p -
	 *          a PropertyList object
	 */
	public VCal10VEvent(String s, PropertyList p) {
		super(s, p);
	}

	/**
	 * Performs no validation.
	 * 
	 * @param recurse
	 * @throws ValidationException
	 *           if the state of this component is invalid
	 */
	public void validate(boolean recurse) throws ValidationException {
	}

	public VCal10Description getDescription(){
		// Null when absent, and a ClassCastException if DESCRIPTION is another Property type; the
		// other single-property getters behave alike.
		return (VCal10Description)getProperty("DESCRIPTION");
	}
	
	public PropertyList getAttendees(){
		// Returns every ATTENDEE property, or an empty list when there are none.
		return getProperties("ATTENDEE");
	}
	
	public VCal10DtEnd getDtEnd(){
		return (VCal10DtEnd)getProperty("DTEND");
	}

	public VCal10DtStart getDtStart(){
		return (VCal10DtStart)getProperty("DTSTART");
	}

	public VCal10Location getLocation(){
		return (VCal10Location)getProperty("LOCATION");
	}
	
	public VCal10Rrule getRrule(){
		return (VCal10Rrule)getProperty("RRULE");
	}

	public VCal10Summary getSummary(){
		return (VCal10Summary)getProperty("SUMMARY");
	}

	public VCal10Uid getUid(){
		return (VCal10Uid)getProperty("UID");
	}

	public PropertyList getDalarms(){
		return getProperties("DALARM");
	}

	public PropertyList getAalarms(){
		return getProperties("AALARM");
	}
}

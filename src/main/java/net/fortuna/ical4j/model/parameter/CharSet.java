package net.fortuna.ical4j.model.parameter;

import net.fortuna.ical4j.model.Parameter;
import net.fortuna.ical4j.model.ParameterFactoryImpl;
import net.fortuna.ical4j.util.Strings;

/**
 * A parameter holding a character set identifier. Surrounding quotes are
 * removed from the given value.
 */
public class CharSet extends Parameter {

	private static final long serialVersionUID = 4864176270266226608L;

	private String value;

	/**
	 * @param aValue
	 *            a character set identifier.
	 */
	public CharSet(final String aValue) {
		super("CHARSET", ParameterFactoryImpl.getInstance());
		// The stored value has surrounding quotes removed, so getValue returns it without them.
		this.value = Strings.unquote(aValue);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getValue() {
		return value;
	}
}

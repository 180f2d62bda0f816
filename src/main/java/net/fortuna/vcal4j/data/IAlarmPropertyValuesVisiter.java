/*
 * Callbacks for the four alarm fields; returning true makes the alarm parser consume that field.
 */
package net.fortuna.vcal4j.data;

public interface IAlarmPropertyValuesVisiter {

	 boolean visitAudioContentOrDisplayString(String strValue);

	 boolean visitRepeatedCount(String strValue);

	 boolean visitRunTime(String strValue);

	 boolean visitSnoozeTime(String strValue);
	
}

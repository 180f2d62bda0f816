/*
 * Parses a rule string with a fresh visitor attached and returns the Frequence it built, or null
 * when no frequency code matched.
 */
package net.fortuna.vcal4j.data;

import net.fortuna.vcal4j.model.frequence.Frequence;

public class FrequenceBuilder
{
	public static Frequence build(VCal10RecurrenceParser parser,String strRrule10)
	{
		FrequenceVisister visiter = new FrequenceVisister();
		parser.accept(visiter);
		parser.parse(strRrule10);
		return visiter.getFrequence();
	}
}

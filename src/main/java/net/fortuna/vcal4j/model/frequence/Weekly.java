/*
 * Weekly rule type with flag "W"; each modifier becomes an ical4j WeekDay appended to the list
 * that getOccurList returns.
 */
package net.fortuna.vcal4j.model.frequence;

import java.util.ArrayList;
import java.util.List;

import net.fortuna.ical4j.model.WeekDay;

public class Weekly extends Frequence {
    List<WeekDay> mArrayListOccurDay = new ArrayList<WeekDay>();

    static String getFrequenceFlag(){
	 return "W";
	}

	@Override
	public void addModifier(String strModifier){
          // No filtering or de-duplication is done, so repeated days are all kept.
          mArrayListOccurDay.add(new WeekDay(strModifier));
	}
	
	public List<WeekDay> getOccurList(){
		return mArrayListOccurDay;
	}
}

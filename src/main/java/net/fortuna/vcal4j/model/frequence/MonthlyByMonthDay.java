/*
 * Collects the day-of-month numbers for a rule with flag "MD", in the order the modifiers arrive.
 */
package net.fortuna.vcal4j.model.frequence;

import java.util.ArrayList;
import java.util.List;

public class MonthlyByMonthDay extends Frequence {
    List<Integer> mArrayListOccurDay = new ArrayList<Integer>();

    public List<Integer> getOccurDays(){
	return mArrayListOccurDay;
    }

    static String getFrequenceFlag(){
	 return "MD";
	}

	@Override
	public void addModifier(String strModifier){
	   // Keeps 1..31 and -1..-31 and silently drops 0 or anything beyond ±31. Non-numeric text
	   // makes Integer.valueOf throw NumberFormatException.
	   Integer occurDay = Integer.valueOf(strModifier);

		 if((occurDay>0&&occurDay<32)||(occurDay<0&&occurDay>-32))
		  mArrayListOccurDay.add(occurDay);
	}
}

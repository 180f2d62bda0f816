/*
 * Collects day-of-year numbers for a rule with flag "YD", in the order they arrive.
 */
package net.fortuna.vcal4j.model.frequence;

import java.util.ArrayList;
import java.util.List;

public class YearlyByDay extends Frequence {
    List<Integer> mArrayListOccurDay = new ArrayList<Integer>();
    public List<Integer> getArrayListOccurDay(){
	return mArrayListOccurDay;
    }
    static String getFrequenceFlag(){
	 return "YD";
	}

	@Override
	public void addModifier(String strModifier){
	    // Keeps only 1..366 and drops 0, negatives and larger values; non-numeric text throws
	    // NumberFormatException.
	    Integer occurDay = Integer.valueOf(strModifier);
		 if(occurDay>0&&occurDay<367)
		  mArrayListOccurDay.add(occurDay);
	}
}

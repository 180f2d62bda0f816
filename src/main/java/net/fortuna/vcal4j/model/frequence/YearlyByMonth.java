/*
 * Collects month numbers for a rule with flag "YM", in the order they arrive.
 */
package net.fortuna.vcal4j.model.frequence;

import java.util.ArrayList;
import java.util.List;

public class YearlyByMonth extends Frequence {
    List<Integer> mArrayListOccurMonth = new ArrayList<Integer>();

    static String getFrequenceFlag(){
	 return "YM";
	}

	@Override
	public void addModifier(String strModifier){
	    // Keeps only 1..12 and drops any other number silently, while non-numeric text throws
	    // NumberFormatException.
	    Integer occurMonth = Integer.valueOf(strModifier);
		 if(occurMonth>0&&occurMonth<13)
		  mArrayListOccurMonth.add(occurMonth);
	}
}

/*
 * Reads the modifiers of a rule with flag "MP" as pairs, where a number followed by a weekday name
 * makes one WeedayOfMonth entry. Successive addModifier calls share currentItem, so the modifiers
 * must arrive as a number first and then its weekday.
 */
package net.fortuna.vcal4j.model.frequence;

import java.util.ArrayList;
import java.util.List;

import net.fortuna.ical4j.model.WeekDay;

public class MonthlyByWeekday extends Frequence {
	boolean bIsCreatingWeedayOfMonth = false;
	/**
	 * Holds a number that is still waiting for its weekday; it is null when no pair is open.
	 */
	WeedayOfMonth currentItem = null;
    List<WeedayOfMonth> mArrayListOccurDay = new ArrayList<WeedayOfMonth>();
    public static class WeedayOfMonth{
	int number;
	WeekDay week;
	public int getNumber() {
	    return number;
	}
	public void setNumber(int number) {
	    this.number = number;
	}
	public WeekDay getWeek() {
	    return week;
	}
	public void setWeek(WeekDay week) {
	    this.week = week;
	}
	
    }

    public List<WeedayOfMonth> getArrayListOccurDay(){
	return mArrayListOccurDay;
    }

    static String getFrequenceFlag(){
	 return "MP";
	}

	@Override
	public void addModifier(String strModifier){
	    if(isNumeric(strModifier)){
		Integer occurDay = Integer.valueOf(strModifier);
		// While a pair is open, further numbers are ignored, so "1", "2", "MO" gives one entry
		// with number 1. A number outside ±1..31 opens no pair, so the weekday after it is
		// dropped.
		if(currentItem==null)
		 if((occurDay>0&&occurDay<32)||(occurDay<0&&occurDay>-32)){
		     currentItem = new WeedayOfMonth();
		     currentItem.number = occurDay;
		 }
	    }else{//It is weekday string
		 // A weekday with no open pair is dropped; once an entry is added, the pair is closed.
		 if(currentItem!=null){
		     currentItem.week = new WeekDay(strModifier);
		     mArrayListOccurDay.add(currentItem);
		     currentItem = null;
		 }
	    }
	}
	
	/**
	 * Looks only at the first character, so an empty string throws
	 * StringIndexOutOfBoundsException.
	 */
	boolean isNumeric(String strValue){
	    char ch = strValue.charAt(0);
	    return (ch>='0'&&ch<='9')||ch=='-';
	}
}

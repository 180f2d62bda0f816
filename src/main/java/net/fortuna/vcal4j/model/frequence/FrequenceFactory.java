/*
 * Maps a recurrence frequency flag to a new instance of the matching Frequence subclass.
 */
package net.fortuna.vcal4j.model.frequence;

public class FrequenceFactory {

	/**
	 * Create Frequence object from rule string.
	 * @param strFrequence
	 * @return
	 */
	public static Frequence createFrequence(String strFrequence){
		// Tests the flags in the order D, W, MD, YD, YM, MP using exact, case-sensitive equals.
		// Any other flag, such as "M", yields null, and a null argument throws
		// NullPointerException.
		return strFrequence.equals(Daily.getFrequenceFlag())?new Daily():strFrequence.equals(Weekly.getFrequenceFlag())?new Weekly():strFrequence.equals(MonthlyByMonthDay.getFrequenceFlag())?new MonthlyByMonthDay():strFrequence.equals(YearlyByDay.getFrequenceFlag())?new YearlyByDay():
			strFrequence.equals(YearlyByMonth.getFrequenceFlag())?new YearlyByMonth():strFrequence.equals(MonthlyByWeekday.getFrequenceFlag())?new MonthlyByWeekday():null;
	}
}

/*
 * Builds a Frequence from the pieces the recurrence parser reports. The frequency code creates the
 * Frequence, and the interval, modifiers and duration are then applied to that same object.
 */
package net.fortuna.vcal4j.data;

import net.fortuna.vcal4j.model.frequence.Frequence;
import net.fortuna.vcal4j.model.frequence.FrequenceFactory;

class FrequenceVisister implements IFrequenceVisister{
	Frequence mFrequence;
	
	public Frequence getFrequence() {
		return mFrequence;
	}
	public void visitFrequencies(String strFreq) {
		// This must run first, because the other visit methods dereference mFrequence.
		mFrequence = FrequenceFactory.createFrequence(strFreq);
	}
	/**
	 * When no digits follow the frequency code, the parser passes an empty string here, and
	 * Integer.parseInt throws NumberFormatException on it.
	 */
	public void visitInterval(String strInterval) {
		mFrequence.setInterval(Integer.parseInt(strInterval));
		
	}
	public void visitFrequencyModifier(String strModifier) {
		mFrequence.addModifier(strModifier);
		
	}
	public void visitDuration(String strDuration) {
		// skip the leading '#'
		String duration = strDuration.substring(1);
		mFrequence.setDuration(Integer.parseInt(duration));
		
	}

}

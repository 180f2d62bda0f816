package net.fortuna.vcal4j.data;

import net.fortuna.vcal4j.model.frequence.Frequence;
import net.fortuna.vcal4j.model.frequence.FrequenceFactory;

class FrequenceVisister implements IFrequenceVisister{
	Frequence feq;
	
	public Frequence getFeq() {
		return feq;
	}
	public void visitFrequencies(String strFreq) {
		// This must run first, because the other visit methods dereference feq.
		feq = FrequenceFactory.CreateFrequence(strFreq);
	}
	public void visitInterval(String strInterval) {
		// It receives only digits from parseNumbers, and parseInt throws NumberFormatException for
		// an empty string or a value beyond int range.
		feq.setInterval(Integer.parseInt(strInterval));
		
	}
	public void visitFrequencyModifier(String strModifier) {
		feq.addModifier(strModifier);
		
	}
	public void visitDuration(String strDuration) {
		// skip the leading '#'
		String duration = strDuration.substring(1);
		// For example, "#10" gives 10.
		feq.setDuration(Integer.parseInt(duration));
		
	}

}

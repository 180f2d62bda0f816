/*
 * Daily rule type, matched by the flag "D"; addModifier discards every modifier.
 */
package net.fortuna.vcal4j.model.frequence;

public class Daily extends Frequence {

	static String getFrequenceFlag(){
	 return "D";
	}

	@Override
	public void addModifier(String strModifier){

	}
}

/*
 * Callbacks the recurrence parser makes, in rule order, with each matched substring.
 */
package net.fortuna.vcal4j.data;

interface IFrequenceVisister {
	public void visitFrequencies(String strFreq);
	public void visitInterval(String strInterval);
	public void visitFrequencyModifier(String strModifier);
	public void visitDuration(String strDuration);
}

/*
 * Abstract base for a parsed vCalendar 1.0 recurrence rule. Subclasses fill the two int fields
 * through the setters and take each modifier string through addModifier.
 */
package net.fortuna.vcal4j.model.frequence;

/**
 * A vCalendar 1.0 recurrence rule: its interval, its modifiers (kept by each subclass in its own
 * form) and its duration, the "#n" count.
 */
public abstract class Frequence {
	/**
	 * Package-private, so classes in this package can read them directly; both are 0 until set.
	 */
	int mInterval;
	int mDuration;

	public int getInterval() {
		return mInterval;
	}

	public void setInterval(int interval) {
		mInterval = interval;
	}

	public int getDuration() {
		return mDuration;
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

	public abstract void addModifier(String strModifier);
}

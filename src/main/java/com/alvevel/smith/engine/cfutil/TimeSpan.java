package com.alvevel.smith.engine.cfutil;

import com.alvevel.smith.engine.util.SmCast;

/**
 * CreateTimeSpan value: a number of days with the hours, minutes and seconds as its fraction, so
 * it adds to dates and compares as a number.
 */
public class TimeSpan extends Number {

	static final long serialVersionUID = -3169447261742260147L;

	private final double days;

	public TimeSpan(int days, int hours, int minutes, int seconds) {
		this.days = days + hours / 24d + minutes / 1440d + seconds / 86400d;
	}

	public double doubleValue() {
		return days;
	}

	public float floatValue() {
		return (float) days;
	}

	public int intValue() {
		return (int) days;
	}

	public long longValue() {
		return (long) days;
	}

	public String toString() {
		return SmCast._stringValue(new Double(days));
	}
}

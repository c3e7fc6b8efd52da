package com.alvevel.smith.engine.cfutil;

/**
 * CreateODBCTime value: the time of a SmithDateTime, printed as {t 'hh:mm:ss'}.
 */
public class SmithTime extends SmithDateTime {

	public SmithTime(SmithDateTime date) {
		super(date);
	}

	public String toString() {
		return new StringBuffer("{t '").append(getDateTimeString("hh:mm:ss")).append("'}").toString();
	}
}

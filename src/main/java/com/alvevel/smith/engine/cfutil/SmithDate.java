package com.alvevel.smith.engine.cfutil;

/**
 * CreateODBCDate value: the date of a SmithDateTime, printed as {d 'YYYY-MM-DD'}.
 */
public class SmithDate extends SmithDateTime {

	public SmithDate(SmithDateTime date) {
		super(date);
	}

	public String toString() {
		return new StringBuffer("{d '").append(getDateTimeString("YYYY-MM-DD")).append("'}").toString();
	}
}

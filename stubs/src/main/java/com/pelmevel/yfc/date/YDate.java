/** Stand-in for the platform's YDate: a YFCDate whose text form is the date alone. */
package com.pelmevel.yfc.date;

import java.util.Date;

import com.pelmevel.yfc.util.YFCDate;

public class YDate extends YFCDate {

	/** Now. */
	public YDate() {
		super();
	}

	public YDate(long time) {
		super(time);
	}

	public YDate(Date date) {
		super(date);
	}

	public YDate(String text) {
		super(text);
	}

	/** yyyy-MM-dd. */
	@Override
	public String getString() {
		return getString(DATE_FORMAT);
	}
}

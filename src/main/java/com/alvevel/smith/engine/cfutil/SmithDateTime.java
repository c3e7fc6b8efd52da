/*
 * Wraps one mutable JDateTime to provide script-level date functions: parsing strings in several
 * masks or in an escaped {ts '...'} or {d '...'} form, building values from parts, adding,
 * comparing, differencing, extracting fields and formatting. Instances come from the constructors;
 * the static functions read their arguments' _datetime directly, and dateAdd copies its input
 * before changing it. Part names such as "yyyy", "q", "m", "y", "d", "w", "ww", "h", "n", "s" and
 * "l" select the unit in dateAdd, dateCompare, dateDiff and DatePart, and each of these throws
 * ExpressionException for a name it does not handle. Formatting goes through DateTimeFormatter
 * with either the US locale or the context's locale, except the HTTP string, which uses
 * SimpleDateFormat in GMT.
 */
package com.alvevel.smith.engine.cfutil;

import com.alvevel.smith.engine.cfutil.format.DateTimeFormatter;
import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.exception.ExpressionException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jodd.datetime.JDateTime;
import jodd.datetime.TimeUtil;

public class SmithDateTime
{

	/**
	 * The wrapped value; the static functions read it straight from their arguments, and dateAdd
	 * is the only static method that mutates one, always on a fresh copy.
	 */
	private JDateTime _datetime;

	/**
	 * The string constructor and isDate try these masks in this order, and the first one JDateTime
	 * accepts wins. So when day and month are both 12 or less, as in 03/04 followed by a year,
	 * DD/MM/YYYY matches first and 03 is read as the day. Year-first forms likewise try YYYY.MM.DD
	 * before YYYY.DD.MM.
	 */
	private static String[] validDateMasks;

	static
	{
		// Sets a library-wide JDateTime default once, when this class loads, so it applies to
		// every JDateTime in the process, including the default parse used when no mask matches;
		// toString below writes the same pattern.
		jodd.datetime.JDateTimeDefault.format = "YYYY-MM-DD hh:mm:ss";

		validDateMasks = new String[]
				{
						"DD.MM.YYYY",
						"DD/MM/YYYY",
						"DD-MM-YYYY",
						"MM.DD.YYYY",
						"MM/DD/YYYY",
						"MM-DD-YYYY",
						"YYYY.MM.DD",
						"YYYY/MM/DD",
						"YYYY-MM-DD",
						"YYYY.DD.MM",
						"YYYY/DD/MM",
						"YYYY-DD-MM"
				};

	}

	/**
	 * Uses a JDateTime template, not the DateTimeFormatter masks that the public format functions
	 * use.
	 */
	protected String getDateTimeString(String template)
	{
		return _datetime.toString(template);
	}

	public SmithDateTime()
	{
		// Holds the current moment.
		_datetime = new JDateTime();
	}

	public SmithDateTime(long timeFrame)
	{
		// Treats the argument as JDateTime's millisecond time value.
		_datetime = new JDateTime(timeFrame);
	}

	public SmithDateTime(String date)
	{

		// Starts at the current moment, so a null argument yields now instead of failing.
		_datetime = new JDateTime();

		if (date == null)
		{
			return;
		}

		// strip leading and trailing
		// whitespace
		date = date.trim();

		// strip leading/trailing curlies
		if (date.startsWith("{ts '") && date.endsWith("'}"))
		{
			// Drops the five-character prefix {ts ' and the two-character suffix '}; the {d '
			// branch below drops four and two.
			date = date.substring(5, date.length() - 2);
		}
		else if (date.startsWith("{d '") && date.endsWith("'}"))
		{
			date = date.substring(4, date.length() - 2);
		}

		// Attempt to match the expression to a known date mask
		String dateMask = null;

		for (int i = 0; i < SmithDateTime.validDateMasks.length; i++)
		{
			// A throwaway instance only tests the mask, so _datetime is untouched until a match is
			// known.
			if (new JDateTime().isValid(date, SmithDateTime.validDateMasks[i]))
			{
				dateMask = SmithDateTime.validDateMasks[i];
				break;
			}
		}

		// Without a matching mask, fall back to JDateTime's default parsing
		if (dateMask != null)
		{
			_datetime.parse(date, dateMask);
		}
		else
		{
			_datetime.parse(date);
		}

		// Two-digit years: below 30 become 20xx, below 100 become 19xx
		int year = _datetime.getYear();
		// A parsed year of 5 adds 2000 and gives 2005; 85 adds 1900 and gives 1985; 1985 adds 0.
		_datetime.addYear(year < 30 ? 2000 : year < 100 ? 1900 : 0);
	}

	public SmithDateTime(Object date)
	{
		// The argument must be a java.util.Date at run time; any other type fails the cast with
		// ClassCastException.
		_datetime = new JDateTime((Date) date);
	}

	public SmithDateTime(SmithDateTime date)
	{
		// Copies field by field through the static accessors below and passes 0 for milliseconds,
		// so a copy drops any millisecond part of the source.
		_datetime = new JDateTime(Year(date), Month(date), day(date), hour(date), Minute(date), Second(date), 0);
	}

	public SmithDateTime(int Year, int Month, int Day, int Hour, int Minute, double Second)
	{
		// Splits fractional seconds: 12.5 gives 12 seconds and 0.5 * 1000 = 500 milliseconds. The
		// casts truncate, so 12.9999 gives 999 milliseconds rather than rounding up.
		_datetime = new JDateTime(Year, Month, Day, Hour, Minute, (int) Second, (int) ((Second % 1) * 1000));

	}

	public SmithDateTime(int Year, int Month, int Day)
	{
		_datetime = new JDateTime(Year, Month, Day);
	}

	public static boolean isValid(String date)
	{
		// Checks only JDateTime's default format, not validDateMasks, unlike isDate, which tries
		// the masks first.
		return new JDateTime().isValid(date);
	}

	public String toString()
	{
		// Writes the {ts '...'} wrapper that the string constructor strips; milliseconds are not
		// written.
		return new StringBuffer("{ts '").append(_datetime.toString("YYYY-MM-DD hh:mm:ss")).append("'}").toString();
	}

	/**
	 * Each compare helper returns -1, 0 or 1 and first defers to the next coarser field, looking
	 * at its own field only when all coarser ones are equal.
	 */
	private static int dateCompareYear(SmithDateTime date1, SmithDateTime date2)
	{
		int year1 = date1._datetime.getYear();
		int year2 = date2._datetime.getYear();

		if (year1 < year2)
		{
			return -1;
		}
		else if (year1 > year2)
		{
			return 1;
		}
		return 0;
	}

	/**
	 * Within the same year, March against May gives -1; a later year gives 1 whatever the months
	 * are.
	 */
	private static int dateCompareMonth(SmithDateTime date1, SmithDateTime date2)
	{
		int c = dateCompareYear(date1, date2);

		if (c == 0)
		{
			int month1 = date1._datetime.getMonth();
			int month2 = date2._datetime.getMonth();

			if (month1 < month2)
			{
				return -1;
			}
			else if (month1 > month2)
			{
				return 1;
			}
			return 0;
		}
		else if (c == -1)
		{
			return -1;
		}

		return 1;
	}

	private static int dateCompareDay(SmithDateTime date1, SmithDateTime date2)
	{
		int c = dateCompareMonth(date1, date2);

		if (c == 0)
		{
			int day1 = date1._datetime.getDay();
			int day2 = date2._datetime.getDay();

			if (day1 < day2)
			{
				return -1;
			}
			else if (day1 > day2)
			{
				return 1;
			}

			return 0;
		}
		else if (c == -1)
		{
			return -1;
		}

		return 1;
	}

	private static int dateCompareHour(SmithDateTime date1, SmithDateTime date2)
	{
		int c = dateCompareDay(date1, date2);

		if (c == 0)
		{
			int hour1 = date1._datetime.getHour();
			int hour2 = date2._datetime.getHour();

			if (hour1 < hour2)
			{
				return -1;
			}
			else if (hour1 > hour2)
			{
				return 1;
			}

			return 0;
		}
		else if (c == -1)
		{
			return -1;
		}

		return 1;
	}

	/**
	 * Seconds and milliseconds are never examined, so two times within the same minute compare as
	 * 0.
	 */
	private static int dateCompareMinute(SmithDateTime date1, SmithDateTime date2)
	{
		int c = dateCompareHour(date1, date2);

		if (c == 0)
		{
			int minute1 = date1._datetime.getMinute();
			int minute2 = date2._datetime.getMinute();

			if (minute1 < minute2)
			{
				return -1;
			}
			else if (minute1 > minute2)
			{
				return 1;
			}

			return 0;
		}
		else if (c == -1)
		{
			return -1;
		}

		return 1;
	}

	private static long dateDiffYear(SmithDateTime date1, SmithDateTime date2)
	{
		// Ignores month and day: the 31st of December against the 1st of January of the next year
		// gives 1.
		long diff = (date2._datetime.getYear() - date1._datetime.getYear());
		return diff;
	}

	private static long dateDiffMonth(SmithDateTime date1, SmithDateTime date2)
	{
		// Counts month boundaries: 12 per year of difference plus the month delta, so January of
		// one year to March of the next gives 12 + 2 = 14, whatever the days are.
		long diff = 12 * dateDiffYear(date1, date2);
		diff += date2._datetime.getMonth() - date1._datetime.getMonth();
		return diff;
	}

	private static long dateDiffQuarter(SmithDateTime date1, SmithDateTime date2)
	{
		// Integer division truncates toward zero: 5 months gives 1 and -5 gives -1.
		return dateDiffMonth(date1, date2) / 3;
	}

	private static long dateDiffDayOfYear(SmithDateTime date1, SmithDateTime date2)
	{
		// Fractional Julian days are cast down toward zero: 1.9 days gives 1 and -1.9 gives -1.
		// The hour, minute and second variants truncate the same way, after rounding the scaled
		// difference to whole milliseconds, which the double Julian date holds only approximately.
		return (long) (date2._datetime.getJulianDate().doubleValue() - date1._datetime.getJulianDate().doubleValue());
	}

	private static long dateDiffDay(SmithDateTime date1, SmithDateTime date2)
	{
		return dateDiffDayOfYear(date1, date2);
	}

	private static long dateDiffWeekday(SmithDateTime date1, SmithDateTime date2)
	{
		// Whole days come from dateDiffDayOfYear, so 13 days gives 1 week and 14 gives 2.
		return dateDiffDay(date1, date2) / 7;
	}

	private static long dateDiffWeek(SmithDateTime date1, SmithDateTime date2)
	{
		return dateDiffWeekday(date1, date2);
	}

	private static long dateDiffHour(SmithDateTime date1, SmithDateTime date2)
	{
		double dayDiff = date2._datetime.getJulianDate().doubleValue() - date1._datetime.getJulianDate().doubleValue();
		// Scales the fractional Julian-day difference to milliseconds before dividing: 1.5 days
		// becomes 129,600,000 ms, and dividing by 3,600,000 gives 36 hours.
		return Math.round(dayDiff * 24 * 60 * 60 * 1000) / (60 * 60 * 1000);
	}

	private static long dateDiffMinute(SmithDateTime date1, SmithDateTime date2)
	{
		double dayDiff = date2._datetime.getJulianDate().doubleValue() - date1._datetime.getJulianDate().doubleValue();
		return Math.round(dayDiff * 24 * 60 * 60 * 1000) / (60 * 1000);
	}

	private static long dateDiffSecond(SmithDateTime date1, SmithDateTime date2)
	{
		double dayDiff = date2._datetime.getJulianDate().doubleValue() - date1._datetime.getJulianDate().doubleValue();
		return Math.round(dayDiff * 24 * 60 * 60 * 1000) / 1000;
	}

	/**
	 * @param month
	 *          1 to 12
	 */
	public static SmithDateTime createDate(int year, int month, int day)
	{
		SmithDateTime date = new SmithDateTime(year, month, day);
		return date;
	}

	public static SmithDateTime createDateTime(int year, int month, int day, int hour, int minute, double second)
	{

		SmithDateTime date = new SmithDateTime(year, month, day, hour, minute, second);
		return date;
	}

	public static SmithDate createODBCDate(SmithDateTime date)
	{
		return new SmithDate(date);
	}

	public static SmithTime createODBCTime(SmithDateTime date)
	{
		return new SmithTime(date);
	}

	/*
	 * This function returns a date-time object populated with hour, minute, and
	 * second. The date part of the object is set to January 1, 1970.
	 */
	public static SmithDateTime createTime(int hour, int minute, double second)
	{
		SmithDateTime date = new SmithDateTime(1970, 1, 1, hour, minute, second);
		return date;
	}

	public static TimeSpan createTimeSpan(int days, int hours, int minutes, int seconds)
	{
		return new TimeSpan(days, hours, minutes, seconds);
	}

	public static SmithDateTime dateAdd(String datePart, int number, SmithDateTime date)
	{
		// Works on a copy so the caller's value is unchanged; the copy constructor also zeroes
		// milliseconds before the amount is added.
		date = new SmithDateTime(date);
		if ("yyyy".equalsIgnoreCase(datePart))
		{
			date._datetime.addYear(number);
		}
		else if ("q".equalsIgnoreCase(datePart))
		{
			date._datetime.addMonth(number * 3);
		}
		else if ("m".equalsIgnoreCase(datePart))
		{
			date._datetime.addMonth(number);
		}
		else if ("y".equalsIgnoreCase(datePart))
		{
			// Day-of-year adds plain days, exactly as d does.
			date._datetime.addDay(number);
		}
		else if ("d".equalsIgnoreCase(datePart))
		{
			date._datetime.addDay(number);
		}
		else if ("w".equalsIgnoreCase(datePart))
		{
			// w and ww both add whole weeks of 7 days.
			date._datetime.addDay(number * 7);
		}
		else if ("ww".equalsIgnoreCase(datePart))
		{
			date._datetime.addDay(number * 7);
		}
		else if ("h".equalsIgnoreCase(datePart))
		{
			date._datetime.addHour(number);
		}
		else if ("n".equalsIgnoreCase(datePart))
		{
			date._datetime.addMinute(number);
		}
		else if ("s".equalsIgnoreCase(datePart))
		{
			date._datetime.addSecond(number);
		}
		else if ("l".equalsIgnoreCase(datePart))
		{
			date._datetime.addMillisecond(number);
		}
		else
		{
			// Any other part name reaches here and throws, including null, since
			// equalsIgnoreCase(null) is false.
			throw new ExpressionException(new ErrMsg("error.func.dateadd.wrong_datepart", datePart));
		}

		return date;
	}

	public static int dateCompare(SmithDateTime date1, SmithDateTime date2)
	{
		// Compares at JDateTime's full precision, whereas the part-based overload stops at
		// minutes.
		return date1._datetime.compareTo(date2._datetime);
	}

	public static int dateCompare(SmithDateTime date1, SmithDateTime date2, String datePart)
	{
		// Only yyyy, m, d, h and n are accepted here; q, y, w, ww, s and l fall through to the
		// exception.
		if ("yyyy".equalsIgnoreCase(datePart))
		{
			return dateCompareYear(date1, date2);
		}
		else if ("m".equalsIgnoreCase(datePart))
		{
			return dateCompareMonth(date1, date2);
		}
		else if ("d".equalsIgnoreCase(datePart))
		{
			return dateCompareDay(date1, date2);
		}
		else if ("h".equalsIgnoreCase(datePart))
		{
			return dateCompareHour(date1, date2);
		}
		else if ("n".equalsIgnoreCase(datePart))
		{
			return dateCompareMinute(date1, date2);
		}

		throw new ExpressionException(new ErrMsg("error.func.datecompare.wrong_datepart", datePart));
	}

	/**
	 * Not implemented; returns the current date-time.
	 */
	public static SmithDateTime dateConvert(String conversionType, SmithDateTime date)
	{
		return new SmithDateTime();
	}

	public static long dateDiff(String datePart, SmithDateTime date1, SmithDateTime date2)
	{
		// The result is date2 minus date1, so a later date2 gives a positive count.
		if ("yyyy".equalsIgnoreCase(datePart))
		{
			return dateDiffYear(date1, date2);
		}
		else if ("q".equalsIgnoreCase(datePart))
		{
			return dateDiffQuarter(date1, date2);
		}
		else if ("m".equalsIgnoreCase(datePart))
		{
			return dateDiffMonth(date1, date2);
		}
		else if ("y".equalsIgnoreCase(datePart))
		{
			return dateDiffDayOfYear(date1, date2);
		}
		else if ("d".equalsIgnoreCase(datePart))
		{
			return dateDiffDay(date1, date2);
		}
		else if ("w".equalsIgnoreCase(datePart))
		{
			// w and ww both count whole 7-day weeks.
			return dateDiffWeekday(date1, date2);
		}
		else if ("ww".equalsIgnoreCase(datePart))
		{
			return dateDiffWeek(date1, date2);
		}
		else if ("h".equalsIgnoreCase(datePart))
		{
			return dateDiffHour(date1, date2);
		}
		else if ("n".equalsIgnoreCase(datePart))
		{
			return dateDiffMinute(date1, date2);
		}
		else if ("s".equalsIgnoreCase(datePart))
		{
			return dateDiffSecond(date1, date2);
		}

		throw new ExpressionException(new ErrMsg("error.func.datediff.wrong_datepart", datePart));
	}

	public static String DateFormat(SmithDateTime date, String mask)
	{
		// A null date gives an empty string; otherwise DateTimeFormatter applies the mask in the
		// US locale.
		return (date == null ? "" : DateTimeFormatter.formatDate(date._datetime.convertToDate(), mask, Locale.US));
	}

	public static String DateFormat(SmithDateTime date)
	{
		return (date == null ? "" : DateFormat(date, "dd-mmm-yy"));
	}

	public static int DatePart(String datePart, SmithDateTime date)
	{
		if ("yyyy".equalsIgnoreCase(datePart))
		{
			return date._datetime.getYear();
		}
		else if ("q".equalsIgnoreCase(datePart))
		{
			return Quarter(date);
		}
		else if ("m".equalsIgnoreCase(datePart))
		{
			return date._datetime.getMonth();
		}
		else if ("y".equalsIgnoreCase(datePart))
		{
			return date._datetime.getDayOfYear();
		}
		else if ("d".equalsIgnoreCase(datePart))
		{
			return date._datetime.getDay();
		}
		else if ("w".equalsIgnoreCase(datePart))
		{
			// Calendar numbering, from 1 for Sunday through 7 for Saturday.
			return dayOfWeek(date);
		}
		else if ("ww".equalsIgnoreCase(datePart))
		{
			return date._datetime.getWeekOfYear();
		}
		else if ("h".equalsIgnoreCase(datePart))
		{
			return date._datetime.getHour();
		}
		else if ("n".equalsIgnoreCase(datePart))
		{
			return date._datetime.getMinute();
		}
		else if ("s".equalsIgnoreCase(datePart))
		{
			// Truncates fractional seconds.
			return (int) date._datetime.getSecond();
		}
		else if ("l".equalsIgnoreCase(datePart))
		{
			return date._datetime.getMillisecond();
		}

		throw new ExpressionException(new ErrMsg("error.func.datepart.wrong_datepart", datePart));
	}

	public static int day(SmithDateTime date)
	{
		return date._datetime.getDayOfMonth();
	}

	public static int dayOfWeek(SmithDateTime date)
	{
		Calendar cal = date._datetime.convertToCalendar();

		// Sunday is 1 not zero
		return cal.get(Calendar.DAY_OF_WEEK);
	}

	public static String dayOfWeekAsString(int day)
	{
		// Maps 1 to 6 to Sunday through Friday; any other value, including 0, 8 or a negative
		// number, falls out as Saturday.
		switch (day)
		{
		case 1:
			return "Sunday";
		case 2:
			return "Monday";
		case 3:
			return "Tuesday";
		case 4:
			return "Wednesday";
		case 5:
			return "Thursday";
		case 6:
			return "Friday";
		}
		return "Saturday";
	}

	public static int dayOfYear(SmithDateTime date)
	{
		return date._datetime.getDayOfYear();
	}

	public static int daysInMonth(SmithDateTime date)
	{
		// Months run 1 to 12; February consults daysInYear, so a leap year gives 29.
		int month = date._datetime.getMonth();
		if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12)
		{
			return 31;
		}
		else if (month == 4 || month == 6 || month == 9 || month == 11)
		{
			return 30;
		}

		return (daysInYear(date) == 366 ? 29 : 28);
	}

	public static int daysInYear(SmithDateTime date)
	{
		int year = date._datetime.getYear();

		if (isLeapYear(year))
		{
			return 366;
		}
		return 365;
	}

	/**
	 * returns the day of the year of the first day of the date's month
	 */
	public static int firstDayOfMonth(SmithDateTime date)
	{
		// Builds the first of the same month and reads its day of year: March in a leap year gives
		// 31 + 29 + 1 = 61.
		SmithDateTime fDate = SmithDateTime.createDate(date._datetime.getYear(), date._datetime.getMonth(), 1);
		return fDate._datetime.getDayOfYear();
	}

	public static String GetHttpTimeString(SmithDateTime date, SmithContext context)
	{
		// Gives an abbreviated weekday, two-digit day, abbreviated month, four-digit year, 24-hour
		// time and zone name, with US names and the zone forced to GMT; the context argument is
		// not read.
		SimpleDateFormat formatter = new SimpleDateFormat("EE, dd MMM yyyy HH:mm:ss zz", Locale.US);
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		return formatter.format(date._datetime.convertToDate());
	}

	public static String getTickCount()
	{
		// Milliseconds since the Unix epoch, as a decimal string.
		return String.valueOf(System.currentTimeMillis());
	}

	public static SmithStruct GetTimeZoneInfo()
	{
		TimeZone timezone = TimeZone.getDefault();
		Calendar calendar = Calendar.getInstance(timezone);
		calendar.setTime(new Date());
		int dstOffset = calendar.get(Calendar.DST_OFFSET);
		// Seconds to add to local time to reach UTC, so the sign is the reverse of the zone's
		// offset: a zone 5:30 ahead of UTC with no daylight saving gives -19800.
		int total = -calendar.get(Calendar.ZONE_OFFSET) / 1000 - dstOffset / 1000;
		int minTemp = total / 60;
		// Continuing with -19800: minTemp is -330, hourTemp is -5 and minFinal is -330 % 60 = -30,
		// so both parts keep the sign of the total.
		int hourTemp = total / 3600;
		int minFinal = minTemp % 60;
		SmithStruct struct = new SmithStruct();
		struct.put("utcTotalOffset", new Integer(total));
		struct.put("utcHourOffset", new Integer(hourTemp));
		struct.put("utcMinuteOffset", new Integer(minFinal));
		// DST counts as on only when the current daylight offset is positive.
		struct.put("isDSTon", dstOffset <= 0 ? Boolean.FALSE : Boolean.TRUE);
		return struct;
	}

	public static int hour(SmithDateTime date)
	{
		return date._datetime.getHour();
	}

	public static boolean isDate(String date)
	{

		// nothing passed in is not a date
		if (date == null)
		{
			return false;
		}
		// Trims and strips the {ts '...'} and {d '...'} wrappers exactly as the string constructor
		// does, so both apply the same checks.
		date = date.trim();

		// strip leading/trailing curlies
		if (date.startsWith("{ts '") && date.endsWith("'}"))
		{
			date = date.substring(5, date.length() - 2);
		}
		else if (date.startsWith("{d '") && date.endsWith("'}"))
		{
			date = date.substring(4, date.length() - 2);
		}

		// Validates against the masks and then the default format, but never builds a value.
		for (int i = 0; i < SmithDateTime.validDateMasks.length; i++)
		{
			if (new JDateTime().isValid(date, SmithDateTime.validDateMasks[i]))
			{
				return true;
			}
		}

		return new JDateTime().isValid(date);
	}

	public static boolean isDateTime(Object o)
	{
		// Only an instance counts; a string that would parse as a date still returns false.
		if (o instanceof SmithDateTime)
		{
			return true;
		}
		return false;
	}

	public static boolean isLeapYear(int year)
	{
		return TimeUtil.isLeapYear(year);
	}

	public static String LSDateFormat(SmithDateTime date, String mask, SmithContext context)
	{
		// The locale comes from the context through SmithSystem.GetLocale, whereas DateFormat
		// fixes the US locale; there is no null check here, so a null date fails when _datetime is
		// read.
		return DateTimeFormatter.formatDate(date._datetime.convertToDate(), mask, SmithSystem.GetLocale(context));
	}

	public static String LSDateFormat(SmithDateTime date, SmithContext context)
	{
		// Defaults to the mask name medium.
		return LSDateFormat(date, "medium", context);
	}

	public static boolean LSIsDate(String isD)
	{
		return isDate(isD);
	}

	public static SmithDateTime LSParseDateTime(String date)
	{
		// Parses exactly as the string constructor does, including the two-digit year rule.
		return new SmithDateTime(date);

	}

	public static String LSTimeFormat(SmithDateTime time, String mask, SmithContext context)
	{
		return DateTimeFormatter.formatTime(time._datetime.convertToDate(), mask, SmithSystem.GetLocale(context));
	}

	public static String LSTimeFormat(SmithDateTime time, SmithContext context)
	{
		// Defaults to the mask name short.
		return LSTimeFormat(time, "short", context);
	}

	public static int Minute(SmithDateTime date)
	{
		return date._datetime.getMinute();
	}

	public static int Month(SmithDateTime date)
	{
		return date._datetime.getMonth();
	}

	public static String MonthAsString(SmithDateTime date, SmithContext context)
	{
		return DateTimeFormatter.formatDate(date._datetime.convertToDate(), "mmmm", SmithSystem.GetLocale(context));
	}

	public static SmithDateTime Now()
	{
		SmithDateTime date = new SmithDateTime();
		return date;
	}

	/**
	 * Parses as the string constructor does; popConversion is not applied.
	 */
	public static SmithDateTime ParseDateTime(String date, String popConversion)
	{
		return new SmithDateTime(date);
	}

	public static int Quarter(SmithDateTime date)
	{
		int month = date._datetime.getMonth();

		// Months 10 to 12, and any other value, reach the final branch and give 4.
		if (month == 1 || month == 2 || month == 3)
		{
			return 1;
		}
		else if (month == 4 || month == 5 || month == 6)
		{
			return 2;
		}
		else if (month == 7 || month == 8 || month == 9)
		{
			return 3;
		}
		else
		{
			return 4;
		}
	}

	public static int Second(SmithDateTime date)
	{
		// Truncates, so 59.9 seconds reads as 59.
		return (int) date._datetime.getSecond();
	}

	/**
	 * Formats the time part of a date-time with the given mask in the US locale.
	 * 
	 * @return the formatted time, or an empty string if time is null
	 */
	public static String TimeFormat(SmithDateTime time, String mask)
	{
		return (time == null ? "" : DateTimeFormatter.formatTime(time._datetime.convertToDate(), mask, Locale.US));
	}

	/**
	 * Formats the time part of a date-time with the default mask "hh:mm tt".
	 */
	public static String TimeFormat(SmithDateTime time)
	{
		return (time == null ? "" : TimeFormat(time, "hh:mm tt"));
	}

	/**
	 * The week of the given date
	 * 
	 * @return int value of the week
	 */
	public static int Week(SmithDateTime date)
	{
		// Uses JDateTime's week-of-year numbering, the same value DatePart returns for ww.
		return date._datetime.getWeekOfYear();
	}

	public static int Year(SmithDateTime date)
	{
		return date._datetime.getYear();
	}

	/*
	 * Days elapsed since December 30, 1899.
	 */
	public static double GetTimeInDays(SmithDateTime date)
	{
		double coef = 86400000.0D; // milliseconds per day
		SmithDateTime firstDate = createDate(1899, 12, 30);
		// Both instants are converted to epoch milliseconds and scaled to days, so the result
		// keeps fractions: noon on the day after the reference date gives about 1.5.
		double firstDays = firstDate._datetime.convertToDate().getTime() / coef;
		double days = date._datetime.convertToDate().getTime() / coef;
		return days - firstDays;
	}

}

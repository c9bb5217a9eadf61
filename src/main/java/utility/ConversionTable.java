package utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Conversions of dates between the pages' MM/dd/yyyy, SQL's yyyy-MM-dd and Date, and of strings. */
public class ConversionTable {

	/** a date given as MM/dd/yyyy or yyyy-MM-dd, or null */
	static Date parseDate(String strDate) {
		if (strDate == null)
			return null;
		strDate = strDate.trim();
		String strPattern;
		if (strDate.matches("\\d{1,2}/\\d{1,2}/\\d{4}"))
			strPattern = "MM/dd/yyyy";
		else if (strDate.matches("\\d{4}-\\d{1,2}-\\d{1,2}"))
			strPattern = "yyyy-MM-dd";
		else
			return null;
		SimpleDateFormat sdf = new SimpleDateFormat(strPattern);
		sdf.setLenient(false);
		try {
			return sdf.parse(strDate);
		} catch (ParseException e) {
			return null;
		}
	}

	/** the MM/dd/yyyy date moved by the days, months and years given */
	public static String addMMDDYYYY(String strDate, int iDays, int iMonths, int iYears) {
		Date date = parseDate(strDate);
		if (date == null)
			return null;
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DATE, iDays);
		cal.add(Calendar.MONTH, iMonths);
		cal.add(Calendar.YEAR, iYears);
		return convertMMDDYYYY(cal.getTime());
	}

	/** 1 when the first date is later, -1 when it is earlier, 0 when the same (or unreadable) */
	public static int compareDate(String strDate1, String strDate2) {
		Date date1 = parseDate(strDate1), date2 = parseDate(strDate2);
		if (date1 == null || date2 == null)
			return 0;
		return Integer.signum(date1.compareTo(date2));
	}

	/** the date as month/day/year without leading zeros (2/5/2026), the form getHolidayCalendar matches */
	public static String convertMMDDYYYY(Date date) {
		return date == null ? null : new SimpleDateFormat("M/d/yyyy").format(date);
	}

	/** as convertMMDDYYYY(date), with "" for no date when bolEmptyForNull */
	public static String convertMMDDYYYY(Date date, boolean bolEmptyForNull) {
		if (date == null)
			return bolEmptyForNull ? "" : null;
		return convertMMDDYYYY(date);
	}

	/** a yyyy-MM-dd (or MM/dd/yyyy) date as M/d/yyyy */
	public static String convertMMDDYYYY(String strDate) {
		return convertMMDDYYYY(parseDate(strDate));
	}

	/** the time in milliseconds of a MM/dd/yyyy date at hour (1-12), minute, second, AM (0) or PM (1) */
	public static long convertMMDDYYYYHHMMSSToLong(String strDate, int iHour, int iMinute, int iSecond, int iAMPM) {
		Date date = parseDate(strDate);
		if (date == null)
			return 0;
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, iHour % 12 + (iAMPM == 1 ? 12 : 0));
		cal.set(Calendar.MINUTE, iMinute);
		cal.set(Calendar.SECOND, iSecond);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	public static String convertTOSQLDateFormat(Date date) {
		return date == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/** a MM/dd/yyyy date as yyyy-MM-dd, or null when it is not a valid date */
	public static String convertTOSQLDateFormat(String strDate) {
		return convertTOSQLDateFormat(parseDate(strDate));
	}

	/** every strFrom in strValue replaced by strTo */
	public static String replaceString(String strValue, String strFrom, String strTo) {
		if (strValue == null || strFrom == null || strFrom.length() == 0)
			return strValue;
		return strValue.replace(strFrom, strTo == null ? "" : strTo);
	}
}

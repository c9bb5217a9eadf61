package utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads a page's request and formats values for pages and SQL.
 * Date codes: 1 MM/dd/yyyy, 4 MM/dd/yyyy hh:mm AM, 5 hh:mm AM, 10 MMM dd, yyyy, 12 yyyy,
 * 27 the time of day in hours (13.5 for 1:30 PM), 28 the time in milliseconds.
 */
public class WebInterface {

	private HttpServletRequest req = null;

	public WebInterface() {}

	public WebInterface(HttpServletRequest req) {
		this.req = req;
	}

	/** the request parameter, or "" when it is not sent */
	public String fillTextValue(String strParamName) {
		if (req == null)
			return "";
		String strValue = req.getParameter(strParamName);
		return strValue == null ? "" : strValue;
	}

	/** today as yyyy-MM-dd, the form SQL takes */
	public String getTodaysDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	public String getTodaysDate(int iFormat) {
		return formatDate(new Date(), iFormat);
	}

	public String formatDate(Date date, int iFormat) {
		if (date == null)
			return null;
		switch (iFormat) {
		case 4: return new SimpleDateFormat("MM/dd/yyyy hh:mm a").format(date);
		case 5: return new SimpleDateFormat("hh:mm a").format(date);
		case 10: return new SimpleDateFormat("MMM dd, yyyy").format(date);
		case 12: return new SimpleDateFormat("yyyy").format(date);
		case 27:
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			return Double.toString(cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) / 60d
					+ cal.get(Calendar.SECOND) / 3600d);
		case 28: return Long.toString(date.getTime());
		default: return new SimpleDateFormat("MM/dd/yyyy").format(date);
		}
	}

	/** a date given as MM/dd/yyyy (or yyyy-MM-dd) in another format */
	public String formatDate(String strDate, int iFormat) {
		return formatDate(ConversionTable.parseDate(strDate), iFormat);
	}

	public String formatDateTime(long lTime, int iFormat) {
		return formatDate(new Date(lTime), iFormat);
	}

	/** 4: Lname, Fname M.  7: Fname M. Lname  other: Fname Mname Lname */
	public static String formatName(String strFName, String strMName, String strLName, int iFormat) {
		strFName = strFName == null ? "" : strFName.trim();
		strLName = strLName == null ? "" : strLName.trim();
		String strMI = (strMName == null || strMName.trim().length() == 0) ? "" : strMName.trim().substring(0, 1) + ".";
		switch (iFormat) {
		case 4: return (strLName + ", " + strFName + " " + strMI).trim();
		case 7: return (strFName + " " + strMI).trim() + " " + strLName;
		default: return (strFName + " " + (strMName == null ? "" : strMName.trim())).trim() + " " + strLName;
		}
	}

	/**
	 * the value as SQL: quoted (quotes doubled) when bolIsString, strDefault when empty; null (which
	 * SQL text built with + writes as null) when both are empty
	 */
	public String getInsertValueForDB(String strValue, boolean bolIsString, String strDefault) {
		if (strValue == null || strValue.length() == 0)
			strValue = strDefault;
		if (strValue == null)
			return null;
		if (bolIsString)
			return "'" + ConversionTable.replaceString(strValue, "'", "''") + "'";
		return strValue;
	}

	public String getStrValue(Object objValue) {
		return objValue == null ? "" : objValue.toString();
	}

	public String getStrValue(Object objValue, String strDefault) {
		return (objValue == null || objValue.toString().length() == 0) ? strDefault : objValue.toString();
	}

	public String getStrValue(String strValue) {
		return strValue == null ? "" : strValue;
	}

	public String getStrValue(String strValue, String strDefault) {
		return (strValue == null || strValue.length() == 0) ? strDefault : strValue;
	}

	/** strPrefix + value + strSuffix, or strDefault when the value is empty */
	public String getStrValue(String strValue, String strPrefix, String strSuffix, String strDefault) {
		if (strValue == null || strValue.length() == 0)
			return strDefault;
		return strPrefix + strValue + strSuffix;
	}
}

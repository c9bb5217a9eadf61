package utility;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Vector;

/** Formatting and checks shared by the pages and the business layer. */
public class CommonUtil {

	/** a time of day in hours (13.5) as 1:30 PM; "" for no time (0, as a null column reads) */
	public static String convert24HRTo12Hr(double dHour) {
		if (dHour == 0d)
			return "";
		int iMinutes = (int) Math.round(dHour * 60) % (24 * 60);
		int iHour = iMinutes / 60;
		int iHour12 = iHour % 12 == 0 ? 12 : iHour % 12;
		return iHour12 + ":" + formatInt(iMinutes % 60, 2) + (iHour < 12 ? " AM" : " PM");
	}

	/** whole hours as HH:00 */
	public static String convertFloatToHHFormat(int iHour) {
		return formatInt(iHour, 2) + ":00";
	}

	/** the parts of strValue between the separators, trimmed when bolTrim */
	public static Vector convertCSVToVector(String strValue, String strSeparator, boolean bolTrim) {
		Vector vRetResult = new Vector();
		if (strValue == null)
			return vRetResult;
		int iFrom = 0, iIndex;
		while (true) {
			iIndex = strValue.indexOf(strSeparator, iFrom);
			String strPart = iIndex == -1 ? strValue.substring(iFrom) : strValue.substring(iFrom, iIndex);
			vRetResult.addElement(bolTrim ? strPart.trim() : strPart);
			if (iIndex == -1)
				return vRetResult;
			iFrom = iIndex + strSeparator.length();
		}
	}

	public static String convertVectorToCSV(Vector vValues) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; vValues != null && i < vValues.size(); ++i) {
			if (i > 0)
				sb.append(",");
			sb.append(vValues.elementAt(i));
		}
		return sb.toString();
	}

	/**
	 * SQL condition that a row's range strColFr - strColTo of strTable overlaps the range fFrom - fTo
	 * (ends that only touch do not overlap); with " and " before it when bolAddAnd.
	 */
	public static String createHourToHourFrom24Comparison(String strTable, float fFrom, String strColFr, float fTo,
			String strColTo, boolean bolAddAnd) {
		return (bolAddAnd ? " and " : "") + "(" + strTable + "." + strColFr + " < " + fTo + " and " + strTable + "."
				+ strColTo + " > " + fFrom + ")";
	}

	public static String formatFloat(String strValue, boolean bolGroupThousands) {
		if (strValue == null || strValue.trim().length() == 0)
			return "";
		return formatFloat(Double.parseDouble(strValue.trim()), bolGroupThousands);
	}

	/** two decimals, with thousands separated by commas when bolGroupThousands */
	public static String formatFloat(double dValue, boolean bolGroupThousands) {
		return new DecimalFormat(bolGroupThousands ? "#,##0.00" : "0.00").format(dValue);
	}

	/** the number with leading zeros to iDigits digits */
	public static String formatInt(int iValue, int iDigits) {
		return String.format("%0" + iDigits + "d", iValue);
	}

	/** "" when the school year is valid (the second year follows the first), else the message */
	public static String isValidSchoolYear(String strSYFrom, String strSYTo) {
		try {
			if (Integer.parseInt(strSYTo.trim()) - Integer.parseInt(strSYFrom.trim()) == 1)
				return "";
		} catch (Exception e) {
			return "School year must be a number.";
		}
		return "Invalid school year. School year to must be school year from + 1.";
	}

	/** the value without blanks */
	public static String truncateBlankSpace(String strValue) {
		return strValue == null ? null : strValue.replaceAll("\\s", "");
	}

	/**
	 * The user's access level to a module (and sub-module) from USER_AUTH_LIST: 0 when none is set.
	 */
	public int isUserAuthorizedForURL(DBOperation dbOP, String strUserID, String strModule, String strSubModule,
			String strIPAddr, String strURL) {
		if (strUserID == null)
			return 0;
		String strSQLQuery = "select max(ACCESS_LEVEL) from USER_AUTH_LIST join USER_TABLE on "
				+ "(USER_TABLE.USER_INDEX = USER_AUTH_LIST.USER_INDEX) where ID_NUMBER = ? and MODULE_NAME = ? "
				+ "and (SUB_MODULE_NAME is null or SUB_MODULE_NAME = ?)";
		try (PreparedStatement pstmt = dbOP.getPreparedStatement(strSQLQuery)) {
			pstmt.setString(1, strUserID);
			pstmt.setString(2, strModule);
			pstmt.setString(3, strSubModule);
			try (ResultSet rs = pstmt.executeQuery()) {
				return rs.next() ? rs.getInt(1) : 0;
			}
		} catch (SQLException e) {
			ErrorLog.logError("Error in query", e.toString(), "utility.CommonUtil", "isUserAuthorizedForURL(..)");
			return 0;
		}
	}
}

package utility;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Base of the search pages' classes: builds the WHERE and ORDER BY parts from the fields a page
 * sends, and runs a search one page at a time, keeping the count of all rows found.
 */
public class ConstructSearch {

	protected HttpServletRequest req = null;
	protected int iSearchResult = 0;

	public ConstructSearch() {}

	public ConstructSearch(HttpServletRequest req) {
		this.req = req;
	}

	/** the count of all rows the last search found */
	public int getSearchCount() { return iSearchResult; }

	public String constructCondition(String[] astrFieldName, String[] astrFieldValue, String[] astrCon,
			boolean[] abolIsString) {
		return constructCondition(astrFieldName, astrFieldValue, astrCon, abolIsString, null);
	}

	/**
	 * " and (..)" with one test for each field that has a value, joined by the field's boolean
	 * (and, or) or by and. String tests: equals, starts, ends, contains (the default); number
	 * tests: =, <, >, <=, >=, <>. Null when a number field has no number.
	 */
	public String constructCondition(String[] astrFieldName, String[] astrFieldValue, String[] astrCon,
			boolean[] abolIsString, String[] astrBooleanCon) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < astrFieldName.length; ++i) {
			String strValue = astrFieldValue[i];
			if (strValue == null || strValue.trim().length() == 0 || astrFieldName[i] == null
					|| astrFieldName[i].trim().length() == 0)
				continue;
			String strCon = astrCon[i] == null ? "" : astrCon[i].trim().toLowerCase();
			String strTest;
			if (abolIsString[i]) {
				if (strCon.equals("equals") || strCon.equals("="))
					strTest = " = '" + strValue + "'";
				else if (strCon.startsWith("start"))
					strTest = " like '" + strValue + "%'";
				else if (strCon.startsWith("end"))
					strTest = " like '%" + strValue + "'";
				else
					strTest = " like '%" + strValue + "%'";
			} else {
				if (!strValue.trim().matches("-?[0-9]+(\\.[0-9]+)?"))
					return null;
				if (!strCon.matches("=|<|>|<=|>=|<>"))
					strCon = "=";
				strTest = " " + strCon + " " + strValue.trim();
			}
			if (sb.length() > 0) {
				String strBoolean = astrBooleanCon == null || astrBooleanCon[i] == null ? "" : astrBooleanCon[i].trim();
				sb.append(strBoolean.equalsIgnoreCase("or") ? " or " : " and ");
			}
			sb.append(astrFieldName[i].trim()).append(strTest);
		}
		return sb.length() == 0 ? "" : " and (" + sb + ")";
	}

	/** " order by f1 asc, f2 desc" for the fields given (desc when the order is desc or 2), or "" */
	public String constructSortByCondition(String[] astrSortByFieldName, String[] astrAscDesc) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < astrSortByFieldName.length; ++i) {
			if (astrSortByFieldName[i] == null || astrSortByFieldName[i].trim().length() == 0)
				continue;
			String strOrder = astrAscDesc == null || i >= astrAscDesc.length || astrAscDesc[i] == null ? "" : astrAscDesc[i].trim();
			sb.append(sb.length() == 0 ? " order by " : ", ").append(astrSortByFieldName[i].trim())
					.append(strOrder.equalsIgnoreCase("desc") || strOrder.equals("2") ? " desc" : " asc");
		}
		return sb.toString();
	}

	/**
	 * The rows of page strJumpTo (from 1) of the query, iPageSize rows a page (0: all), each row as
	 * its first iElemCount columns one after another. The count of all rows is kept.
	 */
	public Vector executeQuery(String strSQLQuery, int iElemCount, DBOperation dbOP, String strJumpTo, int iPageSize)
			throws SQLException {
		return executeQuery(strSQLQuery, iElemCount, dbOP, strJumpTo, iPageSize, new Vector());
	}

	/** as executeQuery(..) above, the query's ? set to the values of vParam in turn */
	public Vector executeQuery(String strSQLQuery, int iElemCount, DBOperation dbOP, String strJumpTo, int iPageSize,
			Vector vParam) throws SQLException {
		Vector vRetResult = new Vector();
		int iPage = 1;
		try {
			iPage = Math.max(1, Integer.parseInt(strJumpTo));
		} catch (Exception e) {
			iPage = 1;
		}
		int iStart = iPageSize == 0 ? 0 : (iPage - 1) * iPageSize;
		int iRow = 0;
		try (PreparedStatement pstmt = dbOP.getPreparedStatement(strSQLQuery, vParam.toArray())) {
			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				if (iRow >= iStart && (iPageSize == 0 || iRow < iStart + iPageSize)) {
					for (int i = 1; i <= iElemCount; ++i)
						vRetResult.addElement(rs.getString(i));
				}
				++iRow;
			}
		}
		iSearchResult = iRow;
		return vRetResult;
	}
}

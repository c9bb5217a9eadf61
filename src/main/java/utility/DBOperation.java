package utility;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * One database connection for a page. The connection comes from the settings file
 * database.properties on the class path (db.driver, db.url, db.user, db.password).
 */
public class DBOperation {

	private Connection conn = null;

	public DBOperation() throws SQLException {
		Properties prop = new Properties();
		try (InputStream in = DBOperation.class.getResourceAsStream("/database.properties")) {
			prop.load(in);
			if (prop.getProperty("db.driver", "").length() > 0)
				Class.forName(prop.getProperty("db.driver"));
		} catch (Exception e) {
			throw new SQLException("Can't read the database settings: " + e);
		}
		conn = DriverManager.getConnection(prop.getProperty("db.url"), prop.getProperty("db.user", ""),
				prop.getProperty("db.password", ""));
	}

	public Connection getConnection() { return conn; }

	public void cleanUP() {
		try {
			if (conn != null && !conn.isClosed())
				conn.close();
		} catch (SQLException e) {
			ErrorLog.logError("Error closing connection", e.toString(), "utility.DBOperation", "cleanUP()");
		}
	}

	public void commitOP() {
		try {
			if (!conn.getAutoCommit())
				conn.commit();
		} catch (SQLException e) {
			ErrorLog.logError("Error in commit", e.toString(), "utility.DBOperation", "commitOP()");
		}
	}

	public void rollbackOP() {
		try {
			if (!conn.getAutoCommit())
				conn.rollback();
		} catch (SQLException e) {
			ErrorLog.logError("Error in rollback", e.toString(), "utility.DBOperation", "rollbackOP()");
		}
	}

	public void forceAutoCommitToFalse() {
		try {
			conn.setAutoCommit(false);
		} catch (SQLException e) {
			ErrorLog.logError("Error setting auto commit", e.toString(), "utility.DBOperation", "forceAutoCommitToFalse()");
		}
	}

	public void forceAutoCommitToTrue() {
		try {
			conn.setAutoCommit(true);
		} catch (SQLException e) {
			ErrorLog.logError("Error setting auto commit", e.toString(), "utility.DBOperation", "forceAutoCommitToTrue()");
		}
	}

	public ResultSet executeQuery(String strSQLQuery) throws SQLException {
		return conn.createStatement().executeQuery(strSQLQuery);
	}

	/** the statement, its ? marks set in order to the values given (each a String or null) */
	public PreparedStatement getPreparedStatement(String strSQLQuery, Object... aParam) throws SQLException {
		PreparedStatement pstmt = conn.prepareStatement(strSQLQuery);
		for (int i = 0; i < aParam.length; ++i)
			pstmt.setString(i + 1, (String) aParam[i]);
		return pstmt;
	}

	/**
	 * Runs a change and returns the rows changed, or -1 on failure. When bolRecord is true
	 * the change is kept in DB_CHANGE_LOG with the login that made it and the name given.
	 */
	public int executeUpdateWithTrans(String strSQLQuery, String strLoginLogIndex, String strName, boolean bolRecord) {
		try (Statement stmt = conn.createStatement()) {
			int iRowUpdated = stmt.executeUpdate(strSQLQuery);
			if (bolRecord)
				recordChange(strSQLQuery, strLoginLogIndex, strName);
			return iRowUpdated;
		} catch (SQLException e) {
			ErrorLog.logError("Error in update", e.toString() + " : " + strSQLQuery, "utility.DBOperation",
					"executeUpdateWithTrans(..)");
			return -1;
		}
	}

	/**
	 * The same for a statement with ? marks, set in order to the values of astrParam (a null sets NULL).
	 * The change log keeps the statement followed by its values.
	 */
	public int executeUpdateWithTrans(String strSQLQuery, String[] astrParam, String strLoginLogIndex, String strName, boolean bolRecord) {
		try (PreparedStatement pstmt = getPreparedStatement(strSQLQuery, (Object[]) astrParam)) {
			int iRowUpdated = pstmt.executeUpdate();
			if (bolRecord)
				recordChange(strSQLQuery + " " + java.util.Arrays.toString(astrParam), strLoginLogIndex, strName);
			return iRowUpdated;
		} catch (SQLException e) {
			ErrorLog.logError("Error in update", e.toString() + " : " + strSQLQuery, "utility.DBOperation",
					"executeUpdateWithTrans(..)");
			return -1;
		}
	}

	private void recordChange(String strSQLText, String strLoginLogIndex, String strName) throws SQLException {
		try (PreparedStatement pstmt = conn.prepareStatement(
				"insert into DB_CHANGE_LOG (LOGIN_LOG_INDEX,CHANGE_NAME,SQL_TEXT,CHANGE_TIME) values (?,?,?,CURRENT_TIMESTAMP)")) {
			pstmt.setString(1, strLoginLogIndex);
			pstmt.setString(2, strName);
			pstmt.setString(3, strSQLText);
			pstmt.executeUpdate();
		}
	}

	/** the value of column iColumn (0 based) of the first row, or null */
	public String getResultOfAQuery(String strSQLQuery, int iColumn) {
		try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(strSQLQuery)) {
			if (rs.next())
				return rs.getString(iColumn + 1);
		} catch (SQLException e) {
			ErrorLog.logError("Error in query", e.toString() + " : " + strSQLQuery, "utility.DBOperation",
					"getResultOfAQuery(..)");
		}
		return null;
	}

	/** the count of rows of the query, the part from strCutAt on (an order by) left out */
	public int getResultSetCount(String strSQLQuery, String strCutAt) {
		int iIndex = strSQLQuery.toLowerCase().lastIndexOf(strCutAt.toLowerCase());
		if (iIndex > -1)
			strSQLQuery = strSQLQuery.substring(0, iIndex);
		String strCount = getResultOfAQuery("select count(*) from (" + strSQLQuery + ") as COUNT_TABLE", 0);
		return strCount == null ? 0 : Integer.parseInt(strCount);
	}

	/** the school code, kept as SCHOOL_CODE in READ_PROPERTY_FILE */
	public String getSchoolIndex() {
		return getValue("select PROP_VAL from READ_PROPERTY_FILE where PROP_NAME = ?", "SCHOOL_CODE");
	}

	/** the name of a basic-education level (grade) */
	public String getBasicEducationLevelNew(int iLevel) {
		return getValue("select LEVEL_NAME from BED_LEVEL_INFO where G_LEVEL = ?", Integer.valueOf(iLevel));
	}

	public String mapUIDToUIndex(String strIDNumber) {
		return getValue("select USER_INDEX from USER_TABLE where ID_NUMBER = ?", strIDNumber);
	}

	/** the book of an accession number, or else of a barcode number (a valid book before an invalidated one) */
	public String mapBookIDToBookIndex(String strAccessionNo) {
		String strBookIndex = getValue("select BOOK_INDEX from LMS_LC_MAIN where ACCESSION_NO = ? order by IS_VALID desc", strAccessionNo);
		return strBookIndex != null ? strBookIndex
				: getValue("select BOOK_INDEX from LMS_LC_MAIN where BARCODE_NO = ? order by IS_VALID desc", strAccessionNo);
	}

	/** strWantedCol of the row of strTable whose strCol is strValue (as SQL), with an extra condition */
	public String mapOneToOther(String strTable, String strCol, String strValue, String strWantedCol, String strExtraCon) {
		if (strValue == null || strValue.length() == 0)
			return null;
		return getResultOfAQuery("select " + strWantedCol + " from " + strTable + " where " + strCol + " = " + strValue
				+ (strExtraCon == null ? "" : " " + strExtraCon), 0);
	}

	/** the first column of the first row of the query, its one ? set to objParam; null when there is none */
	public String getValue(String strSQLQuery, Object objParam) {
		if (objParam == null)
			return null;
		try (PreparedStatement pstmt = conn.prepareStatement(strSQLQuery)) {
			pstmt.setObject(1, objParam);
			try (ResultSet rs = pstmt.executeQuery()) {
				if (rs.next())
					return rs.getString(1);
			}
		} catch (SQLException e) {
			ErrorLog.logError("Error in query", e.toString() + " : " + strSQLQuery, "utility.DBOperation", "getValue(..)");
		}
		return null;
	}
}

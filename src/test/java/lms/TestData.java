package lms;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.function.Function;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import utility.DBOperation;

/** The tests' shared helper: a fresh database, a page's request, and the rows many jobs need. */
public class TestData {

	/** a fresh database from the settings, with the schema and no rows */
	public static DBOperation freshDb() throws SQLException {
		DBOperation dbOP = new DBOperation();
		try (Statement stmt = dbOP.getConnection().createStatement()) {
			stmt.execute("DROP ALL OBJECTS");
		}
		dbOP.cleanUP();
		return new DBOperation();
	}

	/** a page's request from name, value pairs, with a session for user 1 */
	public static MockHttpServletRequest request(String... astrNameValue) {
		MockHttpServletRequest req = new MockHttpServletRequest();
		MockHttpSession session = new MockHttpSession();
		session.setAttribute("userIndex", "1");
		session.setAttribute("userId", "admin");
		session.setAttribute("login_log_index", "1");
		req.setSession(session);
		for (int i = 0; i + 1 < astrNameValue.length; i += 2)
			req.addParameter(astrNameValue[i], astrNameValue[i + 1]);
		return req;
	}

	/** a student patron (patron type Student) with the ID number given; returns its USER_INDEX */
	public static String patron(DBOperation dbOP, String strIDNumber) throws SQLException {
		exec(dbOP, "insert into USER_TABLE (ID_NUMBER, FNAME, MNAME, LNAME, AUTH_TYPE_INDEX) values ('" + strIDNumber
				+ "', 'Ana', 'Cruz', 'Reyes', 4)");
		String strUserIndex = value(dbOP, "select USER_INDEX from USER_TABLE where ID_NUMBER = '" + strIDNumber + "'");
		exec(dbOP, "insert into LMS_USER_PATRON_TYPE (USER_INDEX, PATRON_TYPE_INDEX) select " + strUserIndex
				+ ", PATRON_TYPE_INDEX from LMS_PATRON_TYPE where PATRON_TYPE = 'Student'");
		return strUserIndex;
	}

	/** an available book for check-out (material type Book in print, circulation type GC, one location); returns its BOOK_INDEX */
	public static String book(DBOperation dbOP, String strAccessionNo, String strTitle) throws SQLException {
		if (value(dbOP, "select CTYPE_INDEX from LMS_CLOG_CTYPE where CTYPE_CODE = 'GC'") == null)
			exec(dbOP, "insert into LMS_MAT_TYPE (MATERIAL_TYPE) values ('Book')",
					"insert into LMS_CLOG_CTYPE (CTYPE_CODE, DESCRIPTION, CHECK_OUT) values ('GC', 'General circulation', 1)",
					"insert into LMS_LIBRARY_LOC (LOC_NAME) values ('Main library')",
					"insert into LMS_BOOK_LOC (LOCATION) values ('Shelf A')",
					"insert into LMS_MAT_TYPE_PD (MATERIAL_TYPE_PD) values ('Print')");
		exec(dbOP, "insert into LMS_LC_MAIN (ACCESSION_NO, BARCODE_NO, BOOK_TITLE, AUTHOR_NAME, CALL_NUMBER, MATERIAL_TYPE_INDEX, "
				+ "MATERIAL_TYPE_PD_INDEX, CTYPE_INDEX, LOC_INDEX, BOOK_LOC_INDEX, CREATE_DATE) select '" + strAccessionNo + "', '" + strAccessionNo + "', '"
				+ strTitle + "', 'Rizal, Jose', 'FIC R1', (select max(MATERIAL_TYPE_INDEX) from LMS_MAT_TYPE), "
				+ "(select max(MATERIAL_TYPE_PD_INDEX) from LMS_MAT_TYPE_PD), (select CTYPE_INDEX from LMS_CLOG_CTYPE where CTYPE_CODE = 'GC'), (select max(LOC_INDEX) from LMS_LIBRARY_LOC), "
				+ "(select max(BOOK_LOC_INDEX) from LMS_BOOK_LOC), CURRENT_DATE");
		String strBookIndex = value(dbOP, "select BOOK_INDEX from LMS_LC_MAIN where ACCESSION_NO = '" + strAccessionNo + "'");
		exec(dbOP, "insert into LMS_BOOK_STAT (BOOK_INDEX, BS_REF_INDEX) values (" + strBookIndex + ", 1)");
		return strBookIndex;
	}

	/** one call as a page makes it: on a DBOperation of its own, closed after the call */
	public static <T> T page(Function<DBOperation, T> call) throws SQLException {
		DBOperation dbOP = new DBOperation();
		try {
			return call.apply(dbOP);
		}
		finally {
			dbOP.cleanUP();
		}
	}

	public static void exec(DBOperation dbOP, String... astrSQL) throws SQLException {
		try (Statement stmt = dbOP.getConnection().createStatement()) {
			for (String strSQL : astrSQL)
				stmt.execute(strSQL);
		}
	}

	public static String value(DBOperation dbOP, String strSQL) {
		return dbOP.getResultOfAQuery(strSQL, 0);
	}
}

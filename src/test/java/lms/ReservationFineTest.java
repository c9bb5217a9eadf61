package lms;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import utility.ConversionTable;
import utility.DBOperation;

/** Reservations, fines and the patron's own pages. User 1 is the librarian, 2 and 3 are students. */
class ReservationFineTest {

	/** books A-1 (with its copy A-1c, index 4) and; at most 2 reservations; one fine type; a reservation setting */
	private static DBOperation db() throws SQLException {
		DBOperation dbOP = TestData.freshDb();
		TestData.patron(dbOP, "admin");
		TestData.patron(dbOP, "S-1");
		TestData.patron(dbOP, "S-2");
		TestData.book(dbOP, "A-1", "Noli");
		TestData.book(dbOP, "A-2", "Fili");
		TestData.book(dbOP, "A-3", "Ibong Adarna");
		TestData.book(dbOP, "A-1c", "Noli");
		TestData.exec(dbOP, "update LMS_LC_MAIN set PARENT_BOOK_INDEX = 1 where ACCESSION_NO = 'A-1c'",
				"insert into LMS_CL_BP (MAX_RES, MAX_BORROW, MAX_OVER_DUE, MAX_FINE, RES_PRIORITY) values (2, 3, 1, 100, 1)",
				"insert into LMS_FINE_TYPE (FINE_CODE, DESCRIPTION) values ('OD', 'Overdue')",
				"insert into LMS_CL_RES (RES_STAT, STAT_EXPIRED, AUTO_DEL) values (0, 1, 0)");
		return dbOP;
	}

	/** a page's request with the librarian's rights (svhAuth) */
	private static MockHttpServletRequest req(String... astrNameValue) {
		MockHttpServletRequest req = TestData.request(astrNameValue);
		Hashtable htAuth = new Hashtable();
		htAuth.put("ALL", "1");
		req.getSession().setAttribute("svhAuth", htAuth);
		return req;
	}

	/** today moved by iDays, as MM/dd/yyyy (bolSQL false) or yyyy-MM-dd */
	private static String day(int iDays, boolean bolSQL) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, iDays);
		return bolSQL ? ConversionTable.convertTOSQLDateFormat(cal.getTime()) : ConversionTable.convertMMDDYYYY(cal.getTime());
	}

	/** the rows of a query as "a,b;c,d;" */
	private static String rows(DBOperation dbOP, String strSQL) throws SQLException {
		StringBuilder sb = new StringBuilder();
		try (ResultSet rs = dbOP.executeQuery(strSQL)) {
			while (rs.next()) {
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); ++i)
					sb.append(i > 1 ? "," : "").append(rs.getString(i));
				sb.append(";");
			}
		}
		return sb.toString();
	}

	/** reserveABook from iFrom to iTo days from today; null when reserved, else the message */
	private static String reserve(DBOperation dbOP, String strUserIndex, String strAccessionNo, int iFrom, int iTo, String... astrMore) {
		Vector<String> v = new Vector<>(java.util.List.of("accession_no", strAccessionNo, "res_date", day(iFrom, false), "expire_date", day(iTo, false)));
		v.addAll(java.util.List.of(astrMore));
		BookReservation br = new BookReservation();
		return br.reserveABook(dbOP, req(v.toArray(new String[0])), strUserIndex) ? null : br.getErrMsg();
	}

	/** a loan of the book to the patron, due in iDueIn days at 5 PM, fined 5 a day */
	private static void loan(DBOperation dbOP, String strBookIndex, String strUserIndex, int iDueIn) throws SQLException {
		TestData.exec(dbOP, "insert into LMS_BOOK_ISSUE (BOOK_INDEX, USER_INDEX, DATE_ISSUED, TIME_ISSUED, TO_RETURN_DATE, TO_RETURN_TIME, "
				+ "FS_AMT, FS_UNIT, MAX_RENEW) values (" + strBookIndex + ", " + strUserIndex + ", CURRENT_DATE, 9, DATEADD(DAY, " + iDueIn
				+ ", CURRENT_DATE), 17, 5, 0, 1)", "update LMS_BOOK_STAT set BS_REF_INDEX = 2 where BOOK_INDEX = " + strBookIndex);
	}

	/** postFine of type OD for the patron; null when posted, else the message */
	private static String fine(DBOperation dbOP, String strUserIndex, String... astrMore) {
		Vector<String> v = new Vector<>(java.util.List.of("fine_type", "1", "user_i", strUserIndex));
		v.addAll(java.util.List.of(astrMore));
		FineManagement fm = new FineManagement();
		return fm.postFine(dbOP, strUserIndex, req(v.toArray(new String[0]))) ? null : fm.getErrMsg();
	}

	@Test
	void reservesBooks() throws Exception {
		DBOperation dbOP = db();
		assertNull(reserve(dbOP, "2", "A-1", 0, 3, "my_note", "for thesis"));
		assertTrue(new BookReservation().reserveABook(dbOP, req("id_number", "S-1", "accession_no", "A-2", "res_date", day(1, false),
				"expire_date", day(5, false), "res_priority", "1"), null));
		assertEquals("2,1,1,for thesis," + day(0, true) + "," + day(3, true) + ",10,1;2,2,3,null," + day(1, true) + "," + day(5, true) + ",1,1;",
				rows(dbOP, "select USER_INDEX, BOOK_INDEX, RESERVATION_STAT, RESERVATION_NOTE, RESERVATION_START_DATE, EXPIRE_DATE, "
						+ "RES_PRIORITY, ENCODED_BY from LMS_GEN_RESERVE order by RESERVE_INDEX"));
		// a book reserved by another is pending, or reserved on a free copy
		assertNull(reserve(dbOP, "3", "A-1", 0, 3, "res_type", "1"));
		assertNull(reserve(dbOP, "1", "A-1", 0, 3));
		assertEquals("3,1,2;1,4,1;", rows(dbOP, "select USER_INDEX, BOOK_INDEX, RESERVATION_STAT from LMS_GEN_RESERVE where RESERVE_INDEX > 2"));
		dbOP.cleanUP();
	}

	@Test
	void refusesReservations() throws Exception {
		DBOperation dbOP = db();
		BookReservation br = new BookReservation();
		assertFalse(br.reserveABook(dbOP, req("accession_no", "A-1"), "2"));
		assertEquals("Reservation Expire date and reservation date can't be empty.", br.getErrMsg());
		assertEquals("Invalid reservation expire date. Must be greater than today date", reserve(dbOP, "2", "A-1", 0, 0));
		assertEquals("Invalid reservation date. Must be greater than or equals today date", reserve(dbOP, "2", "A-1", -1, 3));
		assertEquals("Invalid Accession number :A-9", reserve(dbOP, "2", "A-9", 0, 3));
		// a book reserved (also through its copy) or on loan to the patron, then the quota of 2
		assertNull(reserve(dbOP, "2", "A-1", 0, 3));
		assertEquals("This book already reserved.", reserve(dbOP, "2", "A-1c", 0, 3));
		loan(dbOP, "2", "2", 7);
		assertEquals("This book already issued. Filed to reserve.", reserve(dbOP, "2", "A-2", 0, 3));
		assertNull(reserve(dbOP, "2", "A-3", 1, 3));
		assertEquals("Can't reserve anymore book. Your reservation quota is full. Please contact circulation", reserve(dbOP, "2", "A-2", 0, 3));
		assertEquals("2", TestData.value(dbOP, "select count(*) from LMS_GEN_RESERVE"));
		dbOP.cleanUP();
	}

	@Test
	void listsAPatronsReservations() throws Exception {
		DBOperation dbOP = db();
		assertNull(reserve(dbOP, "2", "A-1", 0, 3));
		assertNull(reserve(dbOP, "2", "A-2", 1, 4, "my_note", "later"));
		assertNull(reserve(dbOP, "3", "A-3", 0, 3));
		TestData.exec(dbOP, "update LMS_GEN_RESERVE set RESERVATION_STAT = 0 where USER_INDEX = 3");
		Vector vInfo = new BookReservation().getReservationInfo(dbOP, "2", null, true);
		assertEquals(java.util.List.of(2, 2, "0"), vInfo.subList(0, 3));
		assertEquals(java.util.Arrays.asList("1", "1", "0", "Ready", null, day(0, false), day(3, false), "A-1", "Noli", null, "FIC R1", null, "A-1",
				"2", "2", "0", "Reserved", "later", day(1, false), day(4, false), "A-2", "Fili", null, "FIC R1", null, "A-2"), vInfo.elementAt(3));
		assertEquals(java.util.List.of(2, 0, "1"), new BookReservation().getReservationInfo(dbOP, "3", null, false));
		dbOP.cleanUP();
	}

	@Test
	void showsABooksReservationsAtTheDesk() throws Exception {
		DBOperation dbOP = db();
		assertNull(reserve(dbOP, "2", "A-1", 0, 3));
		assertNull(reserve(dbOP, "3", "A-1", 0, 4, "res_type", "1"));
		loan(dbOP, "4", "2", 7);
		String strCopies = "1, A-1, null, 2, ID : S-1 Exp. Date : " + day(3, false) + "<br>ID : S-2 Exp. Date : " + day(4, false)
				+ ", null, 4, A-1c, Issued to : S-1<br>Ret. date : " + day(7, false) + " at 5:00 PM, 0, null, null]";
		BookReservation br = new BookReservation();
		assertEquals("[1, null, " + strCopies, String.valueOf(br.getReservationInfo(dbOP, "1", true, "1")));
		assertEquals("[0, This book already reserved., " + strCopies, String.valueOf(br.getReservationInfo(dbOP, "A-1c", false, "3")));
		// reserved by the patron, and another copy on loan to the patron
		assertEquals("[0, This book already issued. Filed to reserve., 0, This book already reserved., " + strCopies,
				String.valueOf(br.getReservationInfo(dbOP, "A-1", false, "2")));
		assertNull(br.getReservationInfo(dbOP, "A-9", false, "2"));
		assertEquals("Accession Number : A-9 not found.", br.getErrMsg());
		dbOP.cleanUP();
	}

	@Test
	void cancelsReservations() throws Exception {
		DBOperation dbOP = db();
		BookReservation br = new BookReservation();
		assertFalse(br.deleteReservation(dbOP, req("info_book_index", "1")));
		assertEquals("Reference index is missing.", br.getErrMsg());
		assertNull(reserve(dbOP, "2", "A-1", 0, 3));
		assertNull(reserve(dbOP, "3", "A-1", 0, 3, "res_type", "1"));
		assertNull(reserve(dbOP, "1", "A-1", 0, 3, "res_type", "1"));
		assertTrue(br.deleteReservation(dbOP, req("info_index", "1", "info_book_index", "1")));
		assertEquals("2,2;3,2;", rows(dbOP, "select RESERVE_INDEX, RESERVATION_STAT from LMS_GEN_RESERVE order by 1"));
		assertTrue(br.deleteReservation(dbOP, req("info_index", "2", "info_book_index", "1")));
		assertEquals("3,1;", rows(dbOP, "select RESERVE_INDEX, RESERVATION_STAT from LMS_GEN_RESERVE"));
		dbOP.cleanUP();
	}

	@Test
	void expiresReservationsOnceADay() throws Exception {
		DBOperation dbOP = db();
		assertNull(reserve(dbOP, "2", "A-1", 0, 3));
		assertNull(reserve(dbOP, "2", "A-2", 0, 3));
		assertNull(reserve(dbOP, "3", "A-2", 1, 3, "res_priority", "1"));
		assertNull(reserve(dbOP, "3", "A-3", 1, 3));
		// A-1's reservation ended yesterday, A-2's ends today; S-2's on start today, the one on A-2 first in line
		TestData.exec(dbOP, "update LMS_GEN_RESERVE set EXPIRE_DATE = DATEADD(DAY, -1, CURRENT_DATE) where RESERVE_INDEX = 1",
				"update LMS_GEN_RESERVE set EXPIRE_DATE = CURRENT_DATE where RESERVE_INDEX = 2",
				"update LMS_GEN_RESERVE set RESERVATION_START_DATE = CURRENT_DATE where USER_INDEX = 3");
		new BookReservation().InvalidateLMSReservation(dbOP);
		assertEquals("1,0;2,1;3,1;4,2;", rows(dbOP, "select RESERVE_INDEX, RESERVATION_STAT from LMS_GEN_RESERVE order by 1"));
		assertEquals(day(0, true) + ",SB_LMS_BOOKRESERVATION;", rows(dbOP, "select LAST_RUN_DATE, AUTO_RUN_MODULE from AUTO_RUN_INFO"));
		// the same day it does not run again; the next day it does
		TestData.exec(dbOP, "update LMS_GEN_RESERVE set EXPIRE_DATE = DATEADD(DAY, -1, CURRENT_DATE) where RESERVE_INDEX = 2");
		new BookReservation().InvalidateLMSReservation(dbOP);
		assertEquals("1", TestData.value(dbOP, "select RESERVATION_STAT from LMS_GEN_RESERVE where RESERVE_INDEX = 2"));
		TestData.exec(dbOP, "update AUTO_RUN_INFO set LAST_RUN_DATE = DATEADD(DAY, -1, CURRENT_DATE)");
		new BookReservation().InvalidateLMSReservation(dbOP);
		assertEquals("0", TestData.value(dbOP, "select RESERVATION_STAT from LMS_GEN_RESERVE where RESERVE_INDEX = 2"));
		assertEquals(day(0, true) + ";", rows(dbOP, "select LAST_RUN_DATE from AUTO_RUN_INFO"));
		dbOP.cleanUP();
	}
}

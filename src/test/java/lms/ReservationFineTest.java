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
		// the patron type's quota, not the general one listed after it
		TestData.exec(dbOP, "delete from LMS_CL_BP", "insert into LMS_CL_BP (PATRON_TYPE_INDEX, MAX_RES) select PATRON_TYPE_INDEX, 1 from LMS_PATRON_TYPE "
				+ "where PATRON_TYPE = 'Student'", "insert into LMS_CL_BP (MAX_RES) values (2)");
		assertEquals(1, new BookReservation().getReservationInfo(dbOP, "3", null, false).elementAt(0));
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

	@Test
	void autoDeletesOnlyReservationsExpiredTheSetDaysBefore() throws Exception {
		DBOperation dbOP = db();
		// ready reservations go 2 days after they expire: S-1's on A-1, ending tomorrow, stays
		TestData.exec(dbOP, "update LMS_CL_RES set RES_STAT = 2, AUTO_DEL = 1, AUTO_DEL_DAY = 2");
		assertNull(reserve(dbOP, "2", "A-1", 0, 1));
		new BookReservation().InvalidateLMSReservation(dbOP);
		assertEquals("1,1;", rows(dbOP, "select RESERVE_INDEX, RESERVATION_STAT from LMS_GEN_RESERVE"));
		dbOP.cleanUP();
	}

	@Test
	void saysLoggedOutWithoutASession() throws Exception {
		DBOperation dbOP = db();
		MockHttpServletRequest req = new MockHttpServletRequest();
		BookReservation br = new BookReservation();
		assertFalse(br.reserveABook(dbOP, req, "2"));
		assertEquals("You are already logged out. Please Login again.", br.getErrMsg());
		LmsMyHome myHome = new LmsMyHome();
		assertNull(myHome.operateOnMyCollection(dbOP, req, 4));
		assertEquals("You are not logged in. Please login again.", myHome.getErrMsg());
		PatronInformation pi = new PatronInformation();
		assertNull(pi.operateOnCirculationMsg(dbOP, req, 4, "2"));
		assertEquals("You are already logged out. Please login again.", pi.getErrMsg());
		FineManagement fm = new FineManagement();
		assertNull(fm.payBalance(dbOP, "2", req));
		assertEquals("You are logged out. Please login again.", fm.getErrMsg());
		// a session that expired: no attributes left
		req.setSession(new org.springframework.mock.web.MockHttpSession());
		assertFalse(br.reserveABook(dbOP, req, "2"));
		assertEquals("You are already logged out. Please Login again.", br.getErrMsg());
		dbOP.cleanUP();
	}

	@Test
	void postsFinesAndListsThoseUnpaid() throws Exception {
		DBOperation dbOP = db();
		assertNull(fine(dbOP, "2", "accession_no", "A-1", "fine_amt", "30"));
		assertNull(fine(dbOP, "2", "fine_amt", "50", "amt_paid", "20", "amt_waived", "5"));
		assertNull(fine(dbOP, "2", "fine_amt", "10", "amt_paid", "10"));
		assertEquals("2,1,30.0000,0.0000,0.0000,30.0000,1;2,null,50.0000,20.0000,5.0000,25.0000,1;2,null,10.0000,10.0000,0.0000,0.0000,1;", rows(dbOP,
				"select USER_INDEX, BOOK_INDEX, FINE_AMOUNT, FINE_PAID, WAVED_AMT, FINE_BALANCE, ENCODED_BY from LMS_BOOK_FINE order by FINE_INDEX"));
		assertEquals("[A-1, Noli, OD, Overdue, 30.0000, 1, null, null, OD, Overdue, 25.0000, 2]", String.valueOf(new FineManagement().getOutstandingFine(dbOP, "2")));
		FineManagement fm = new FineManagement();
		assertNull(fm.getOutstandingFine(dbOP, "3"));
		assertEquals(" No fine found.", fm.getErrMsg());
		assertEquals("Balance can't be -ve amount.", fine(dbOP, "3", "fine_amt", "10", "amt_paid", "8", "amt_waived", "3"));
		assertEquals("Please enter a correct fine amount.", fine(dbOP, "3", "fine_amt", "0"));
		assertEquals("Book Accession # A-9does not exist.", fine(dbOP, "3", "accession_no", "A-9", "fine_amt", "5"));
		dbOP.cleanUP();
	}

	@Test
	void paysOneFine() throws Exception {
		DBOperation dbOP = db();
		assertNull(fine(dbOP, "2", "accession_no", "A-1", "fine_amt", "30"));
		assertNull(fine(dbOP, "2", "fine_amt", "50"));
		String strYear = day(0, true).substring(0, 4);
		assertEquals(strYear + "200001", new FineManagement().payFineSingle(dbOP, "2", req("index_", "3", "fine_index_3", "2", "pmt_3", "20", "waive_3", "5")));
		assertEquals(strYear + "200002", new FineManagement().payFineSingle(dbOP, "2", req("index_", "0", "fine_index_0", "2", "pmt_0", "25", "waive_0", "0")));
		assertEquals("30.0000,0.0000,0.0000;0.0000,45.0000,5.0000;", rows(dbOP, "select FINE_BALANCE, FINE_PAID, WAVED_AMT from LMS_BOOK_FINE order by FINE_INDEX"));
		assertEquals(strYear + "200001,2,20.0000,50.0000,25.0000,5.0000," + day(0, true) + ",1;" + strYear + "200002,2,25.0000,25.0000,0.0000,0.0000," + day(0, true) + ",1;",
				rows(dbOP, "select PMT_RECEIPT_NO, FINE_INDEX, AMT_PAID, FINE_AMT_IN_RECEIPT, FINE_BAL_IN_RECEIPT, WAIVE_IN_RECEIPT, DATE_PAID, "
						+ "ENCODED_BY from LMS_BOOK_FINE_PMT order by FINE_PMT_INDEX"));
		dbOP.cleanUP();
	}

	@Test
	void refusesPaymentsAndWaivers() throws Exception {
		DBOperation dbOP = db();
		FineManagement fm = new FineManagement();
		assertNull(fm.payBalance(dbOP, "2", req("amt_paid", "5")));
		assertEquals("Total Payable balance is zero. Payment failed.", fm.getErrMsg());
		assertNull(fine(dbOP, "2", "fine_amt", "30"));
		assertNull(fine(dbOP, "2", "fine_amt", "20", "amt_paid", "20"));
		String[][] aastrSingle = {{"2", "-1", "0"}, {"1", "0", "-1"}, {"1", "0", "0"}, {"1", "20", "11"}, {"1", "5", ""}, {"x", "5", "0"}, {"2", "5", "0"}};
		String[] astrMsg = {"Amount paid can't be -ve.", "Waive paid can't be -ve.", "Amount paid and waive amount are both zero.",
				"Payment + Waive amt must not be more than required payment.", "Please check amount ented. Invalid amount found.",
				"Fine reference is missing. Please try again.", "Fine balance is already zero. can't receive anymore payment."};
		for (int i = 0; i < astrMsg.length; ++i) {
			assertNull(fm.payFineSingle(dbOP, "2", req("index_", "1", "fine_index_1", aastrSingle[i][0], "pmt_1", aastrSingle[i][1], "waive_1", aastrSingle[i][2])));
			assertEquals(astrMsg[i], fm.getErrMsg());
		}
		String[][] aastrBalance = {{"0", "0"}, {"-5", "0"}, {"5", "-1"}, {"25", "6"}};
		astrMsg = new String[] {"Payment and waived amount both set to zero. Payment failed.", "Payment and waived amount can't be -ve amount . Payment failed.",
				"Payment and waived amount can't be -ve amount . Payment failed.", "Payment can't be more than payment balance."};
		for (int i = 0; i < astrMsg.length; ++i) {
			assertNull(fm.payBalance(dbOP, "2", req("amt_paid", aastrBalance[i][0], "amt_waived", aastrBalance[i][1])));
			assertEquals(astrMsg[i], fm.getErrMsg());
		}
		assertEquals("30.0000;0.0000;", rows(dbOP, "select FINE_BALANCE from LMS_BOOK_FINE order by FINE_INDEX"));
		assertEquals("0", TestData.value(dbOP, "select count(*) from LMS_BOOK_FINE_PMT"));
		dbOP.cleanUP();
	}

	@Test
	void paysTheBalanceAcrossFines() throws Exception {
		DBOperation dbOP = db();
		assertNull(fine(dbOP, "2", "fine_amt", "30"));
		assertNull(fine(dbOP, "2", "fine_amt", "50"));
		assertNull(fine(dbOP, "2", "fine_amt", "15"));
		assertNull(fine(dbOP, "3", "fine_amt", "40"));
		String strReceiptNo = new FineManagement().payBalance(dbOP, "2", req("amt_paid", "40", "amt_waived", "20", "post_ledger", "1",
				"sy_from", "2025", "sy_to", "2026", "semester", "1"));
		assertEquals(day(0, true).substring(0, 4) + "200001", strReceiptNo);
		assertEquals("0.0000,30.0000,0.0000;20.0000,10.0000,20.0000;15.0000,0.0000,0.0000;40.0000,0.0000,0.0000;", rows(dbOP, "select FINE_BALANCE, FINE_PAID, WAVED_AMT from LMS_BOOK_FINE order by FINE_INDEX"));
		assertEquals("1,0,40.0,2,2025,2026,1,1,Library Fines;", rows(dbOP, "select PAYABLE_INDEX, PAYABLE_TYPE, FA_STUD_PAYABLE.AMOUNT, USER_INDEX, SY_FROM, "
				+ "SY_TO, SEMESTER, CREATED_BY, FEE_NAME from FA_STUD_PAYABLE join FA_OTH_SCH_FEE on (OTHSCH_FEE_INDEX = REFERENCE_INDEX)"));
		assertEquals(strReceiptNo + ",1,30.0000,30.0000,0.0000,0.0000,1;" + strReceiptNo + ",2,10.0000,50.0000,20.0000,20.0000,1;", rows(dbOP, "select PMT_RECEIPT_NO, FINE_INDEX, "
				+ "AMT_PAID, FINE_AMT_IN_RECEIPT, FINE_BAL_IN_RECEIPT, WAIVE_IN_RECEIPT, FA_STUD_PMT_INDEX from LMS_BOOK_FINE_PMT order by FINE_PMT_INDEX"));
		dbOP.cleanUP();
	}

	@Test
	void changesNoFineWhenABalancePaymentFails() throws Exception {
		DBOperation dbOP = db();
		// the receipt row of the second fine cannot be written
		TestData.exec(dbOP, "alter table LMS_BOOK_FINE_PMT add check (FINE_INDEX <> 2)");
		dbOP.cleanUP();
		assertNull(TestData.page(db -> fine(db, "2", "fine_amt", "30")));
		assertNull(TestData.page(db -> fine(db, "2", "fine_amt", "50")));
		assertNull(TestData.page(db -> new FineManagement().payBalance(db, "2", req("amt_paid", "40"))));
		assertEquals("30.0000,50.0000 0", TestData.page(db -> TestData.value(db, "select listagg(FINE_BALANCE, ',') within group (order by FINE_INDEX) "
				+ "|| ' ' || (select count(*) from LMS_BOOK_FINE_PMT) from LMS_BOOK_FINE")));
	}

	@Test
	void paysOffACentavoBalanceOfOneFine() throws Exception {
		db().cleanUP();
		assertNull(TestData.page(db -> fine(db, "2", "fine_amt", "10.00", "amt_paid", "8.40")));
		assertNotNull(TestData.page(db -> new FineManagement().payFineSingle(db, "2", req("index_", "1", "fine_index_1", "1", "pmt_1", "1.60", "waive_1", "0"))));
		assertEquals("0.0000 10.0000", TestData.page(db -> TestData.value(db, "select FINE_BALANCE || ' ' || FINE_PAID from LMS_BOOK_FINE")));
	}

	@Test
	void paysOffACentavoBalanceWithPayBalance() throws Exception {
		db().cleanUP();
		assertNull(TestData.page(db -> fine(db, "2", "fine_amt", "5.00", "amt_paid", "3.20")));
		assertNotNull(TestData.page(db -> new FineManagement().payBalance(db, "2", req("amt_paid", "1.80"))));
		assertEquals("0.0000 5.0000", TestData.page(db -> TestData.value(db, "select FINE_BALANCE || ' ' || FINE_PAID from LMS_BOOK_FINE")));
	}

	@Test
	void makesTheLibraryFineFeeOnce() throws Exception {
		DBOperation dbOP = db();
		TestData.exec(dbOP, "insert into FA_OTH_SCH_FEE (FEE_NAME, SY_INDEX, AMOUNT) values ('Tuition', 0, 100)");
		assertEquals("2", new FineManagement().getLibraryFineRef(dbOP));
		assertEquals("2", new FineManagement().getLibraryFineRef(dbOP));
		assertEquals("2,Library Fines,0,0.0;", rows(dbOP, "select OTHSCH_FEE_INDEX, FEE_NAME, SY_INDEX, AMOUNT from FA_OTH_SCH_FEE where OTHSCH_FEE_INDEX > 1"));
		dbOP.cleanUP();
	}

	@Test
	void printsAPaymentReceipt() throws Exception {
		DBOperation dbOP = db();
		TestData.exec(dbOP, "update USER_TABLE set FNAME = 'Lina', LNAME = 'Santos', MNAME = null where USER_INDEX = 1");
		assertNull(fine(dbOP, "2", "accession_no", "A-1", "fine_amt", "30"));
		assertNull(fine(dbOP, "2", "fine_amt", "50"));
		String strReceiptNo = new FineManagement().payBalance(dbOP, "2", req("amt_paid", "40", "amt_waived", "20"));
		Vector vReceipt = new FineManagement().printPmtReceipt(dbOP, strReceiptNo, req());
		assertTrue(((String) vReceipt.remove(3)).startsWith(day(0, false) + " @ "));
		assertEquals("[S-1, Reyes, Ana C., Santos, Lina, 30.0, 30.0, 0.0, 0.0, A-1, Noli, OD, 10.0, 50.0, 20.0, 20.0, null, null, OD]", vReceipt.toString());
		FineManagement fm = new FineManagement();
		assertNull(fm.printPmtReceipt(dbOP, "1", req()));
		assertEquals("Fine payment detail not found.", fm.getErrMsg());
		dbOP.cleanUP();
	}

	@Test
	void keepsACollectionList() throws Exception {
		DBOperation dbOP = db();
		LmsMyHome myHome = new LmsMyHome();
		assertArrayEquals(new int[] {20, 20}, myHome.maxBookListAllowed(dbOP, "admin", true));
		assertEquals(0, myHome.operateOnMyCollection(dbOP, req("accession_no", "A-1", "my_note", "to read"), 1).size());
		assertEquals(0, myHome.operateOnMyCollection(dbOP, req("accession_no", "A-2"), 1).size());
		assertNull(myHome.operateOnMyCollection(dbOP, req("accession_no", "A-2"), 1));
		assertEquals("Book is already present in your collection.", myHome.getErrMsg());
		String strBook2 = "2, null, A-2, A-2, Fili, null, Available, Book, null, Rizal, Jose, General circulation, 1, Main library, null, null]";
		assertEquals("[1, to read, A-1, A-1, Noli, null, Available, Book, null, Rizal, Jose, General circulation, 1, Main library, null, null, " + strBook2,
				myHome.operateOnMyCollection(dbOP, req(), 4).toString());
		assertEquals(0, myHome.operateOnMyCollection(dbOP, req("info_index", "1"), 0).size());
		assertEquals("[" + strBook2, myHome.operateOnMyCollection(dbOP, req(), 4).toString());
		assertArrayEquals(new int[] {20, 19}, myHome.maxBookListAllowed(dbOP, "1", false));
		assertArrayEquals(new int[] {20, 20}, myHome.maxBookListAllowed(dbOP, "2", false));
		dbOP.cleanUP();
	}

	@Test
	void refusesABookPastTheCollectionList() throws Exception {
		DBOperation dbOP = db();
		LmsMyHome myHome = new LmsMyHome();
		assertNull(myHome.maxBookListAllowed(dbOP, "S-9", true));
		assertEquals("Logged in user's information is not found.", myHome.getErrMsg());
		TestData.exec(dbOP, "insert into LMS_GEN_MAXCOL (MAX_COL) values (1)");
		assertNull(myHome.operateOnMyCollection(dbOP, req("accession_no", "A-1", "my_note", "x".repeat(4001)), 1));
		assertEquals("Error in connection. Please try again.", myHome.getErrMsg());
		assertNotNull(myHome.operateOnMyCollection(dbOP, req("accession_no", "A-1"), 1));
		assertNull(myHome.operateOnMyCollection(dbOP, req("accession_no", "A-2"), 1));
		assertEquals("Your My Collection cart is full. Maximum books allowed in My Collection is 1", myHome.getErrMsg());
		assertArrayEquals(new int[] {1, 0}, myHome.maxBookListAllowed(dbOP, "1", false));
		dbOP.cleanUP();
	}

	@Test
	void keepsCirculationMessages() throws Exception {
		DBOperation dbOP = db();
		PatronInformation pi = new PatronInformation();
		assertNotNull(pi.operateOnCirculationMsg(dbOP, req("message", "Return Noli", "target_0", "1"), 1, "2"));
		assertNotNull(pi.operateOnCirculationMsg(dbOP, req("message", "Pay fines", "target_1", "1"), 1, "2"));
		assertNotNull(pi.operateOnCirculationMsg(dbOP, req("message", "Pay fines now", "info_index", "2", "target_1", "1", "target_3", "1"), 2, "2"));
		String strToday = day(0, false);
		assertEquals("[1, Return Noli, 1, 0, 0, 0, " + strToday + ", 2, Pay fines now, 0, 1, 0, 1, " + strToday + "]", pi.operateOnCirculationMsg(dbOP, req(), 4, "2").toString());
		MockHttpServletRequest req = req();
		req.setAttribute("target_1", "1");
		assertEquals("[2, Pay fines now, 0, 1, 0, 1, " + strToday + "]", pi.operateOnCirculationMsg(dbOP, req, 4, "2").toString());
		assertEquals("[1, Return Noli, 1, 0, 0, 0, " + strToday + "]", pi.operateOnCirculationMsg(dbOP, req("info_index", "1"), 3, "2").toString());
		assertEquals(1, TestData.value(dbOP, "select ENCODED_BY from LMS_PI_CIR_MSG where MSG_INDEX = 2").length());
		assertNotNull(pi.operateOnCirculationMsg(dbOP, req("info_index", "1"), 0, null));
		assertEquals("[2, Pay fines now, 0, 1, 0, 1, " + strToday + "]", pi.operateOnCirculationMsg(dbOP, req(), 4, "2").toString());
		assertNull(pi.operateOnCirculationMsg(dbOP, req("message", ""), 1, "2"));
		assertEquals("Message can't be empty.", pi.getErrMsg());
		assertNull(pi.operateOnCirculationMsg(dbOP, req("message", "Hi"), 2, "2"));
		assertEquals("Reference index is missing.", pi.getErrMsg());
		assertEquals("1", TestData.value(dbOP, "select count(*) from LMS_PI_CIR_MSG"));
		dbOP.cleanUP();
	}

	@Test
	void summarisesAPatronsCirculation() throws Exception {
		DBOperation dbOP = db();
		TestData.book(dbOP, "A-4", "Florante");
		loan(dbOP, "2", "2", -2);
		loan(dbOP, "3", "2", 7);
		assertNull(fine(dbOP, "2", "fine_amt", "30"));
		assertNull(fine(dbOP, "2", "fine_amt", "20", "amt_paid", "5"));
		assertNull(reserve(dbOP, "2", "A-1", 0, 3));
		assertNull(reserve(dbOP, "2", "A-4", 0, 3));
		assertNotNull(new PatronInformation().operateOnCirculationMsg(dbOP, req("message", "Return Fili"), 1, "2"));
		TestData.exec(dbOP, "insert into LMS_ANNOUNCEMENT (SUBJECT, DESCRIPTION, PATRON_TYPE_INDEX, START_DATE) values ('Closed Monday', 'Holiday', 1, CURRENT_DATE)",
				"insert into LMS_ANNOUNCEMENT (SUBJECT, DESCRIPTION, PATRON_TYPE_INDEX, START_DATE, IS_VALID) values ('Old', 'Withdrawn', 1, CURRENT_DATE, 0)");
		assertEquals("[[2(0), 1, 45.00, 10.00, 2(2)], [3, 1, 100.0, 2, 1], [2(2), 50.00 (50.00), 45.00], "
				+ "[Return Fili, Book issue not allowed. Reason : You have reached max allowed overdue book limit (1)], [Closed Monday, Holiday]]",
				String.valueOf(new PatronInformation().getSummary(dbOP, "2")));
		assertEquals("[[0, 0, 0.00, 0.00, 0], [3, 1, 100.0, 2, 1], [0(0), 0.00 (0.00), 0.00], [], [Closed Monday, Holiday]]",
				String.valueOf(new PatronInformation().getSummary(dbOP, "3")));
		dbOP.cleanUP();
	}

	@Test
	void clearsOnlyAPatronWithNoLoanNorFine() throws Exception {
		DBOperation dbOP = db();
		loan(dbOP, "2", "2", 7);
		assertNull(fine(dbOP, "3", "fine_amt", "30"));
		assertNull(fine(dbOP, "1", "fine_amt", "30", "amt_paid", "30"));
		PatronInformation pi = new PatronInformation();
		assertEquals("[1(0), 0, 0.00]", String.valueOf(pi.queryForClearance(dbOP, "2")));
		assertEquals("[0, 0, 30.00]", String.valueOf(pi.queryForClearance(dbOP, "3")));
		assertEquals("[]", String.valueOf(pi.queryForClearance(dbOP, "1")));
		loan(dbOP, "3", "3", -1);
		assertEquals("[1(0), 1, 30.00]", String.valueOf(pi.queryForClearance(dbOP, "3")));
		dbOP.cleanUP();
	}

	@Test
	void givesMorePersonalInfo() throws Exception {
		DBOperation dbOP = db();
		TestData.exec(dbOP, "insert into INFO_CONTACT (USER_INDEX, RES_HOUSE_NO, RES_CITY, RES_PROVIENCE, RES_TEL, EMGN_PER_NAME, EMGN_HOUSE_NO, EMGN_CITY, EMGN_TEL) "
				+ "values (2, '12 Rizal St', 'Manila', 'NCR', '555', 'Juan Reyes', '3 Luna St', 'Cebu', '777')",
				"insert into INFO_PARENT (USER_INDEX, F_NAME, F_COMP_NAME, F_TEL, M_NAME, M_EMAIL) values (2, 'Pedro', 'PNB', '888', 'Maria', 'm@mail.ph')");
		PatronInformation pi = new PatronInformation();
		assertEquals("[12 Rizal St, Manila, NCR<br>Tel#. 555, Juan Reyes<br>3 Luna St, Cebu<br>Tel#. 777, Pedro<br>PNB<br>Tel#. 888<br>, Maria<br>Email : m@mail.ph]",
				String.valueOf(pi.getMorePersonalInfo(dbOP, "2")));
		assertEquals("[null, null, , ]", String.valueOf(pi.getMorePersonalInfo(dbOP, "3")));
		assertNull(pi.getMorePersonalInfo(dbOP, "S-1"));
		assertEquals("Invalid user index.", pi.getErrMsg());
		dbOP.cleanUP();
	}
}

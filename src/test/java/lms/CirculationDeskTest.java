package lms;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import utility.ConversionTable;
import utility.DBOperation;
import utility.WebInterface;

class CirculationDeskTest {

	private static final String TODAY = new WebInterface().getTodaysDate(1);
	private static final String YEAR = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));

	/**
	 * librarian admin (user 1, the session's), student S-1 with a borrowing parameter (3 books, 2 overdue), a loan
	 * rule (3 days, 5.00 a day up to 100, each book once, 2 renewals), the overdue fine type and books
	 */
	private static String desk(DBOperation dbOP) throws Exception {
		TestData.exec(dbOP, "insert into USER_TABLE (ID_NUMBER, FNAME, LNAME, AUTH_TYPE_INDEX) values ('admin', 'Rosa', 'Santos', 1)",
				"insert into LMS_MAT_TYPE_PD (MATERIAL_TYPE_PD) values ('Print')");
		String strUser = TestData.patron(dbOP, "S-1");
		book(dbOP, "A-1", "Noli Me Tangere");
		book(dbOP, "A-2", "El Filibusterismo");
		TestData.exec(dbOP, "insert into LMS_CL_BP (PATRON_TYPE_INDEX, MAX_BORROW, MAX_OVER_DUE, MAX_RES, MAX_FINE) "
				+ "select PATRON_TYPE_INDEX, 3, 2, 2, 100 from LMS_PATRON_TYPE where PATRON_TYPE = 'Student'",
				"insert into LMS_CL_BP_CONFIG (LOAN_PERIOD, LOAN_PERIOD_UNIT, MAX_LOAN, MAX_RENEW, FINE_INCR, MAX_FINE, GRACE_PERIOD) "
						+ "values (3, 0, 1, 2, 5, 100, 0)");
		assertNotNull(new MgmtCirculation().operateOnFineType(dbOP, TestData.request("FINE_CODE", "od", "DESCRIPTION", "Overdue"), 1));
		return strUser;
	}

	/** a catalogued book (with its physical description); returns its BOOK_INDEX */
	private static String book(DBOperation dbOP, String strAccessionNo, String strTitle) throws Exception {
		String strBookIndex = TestData.book(dbOP, strAccessionNo, strTitle);
		TestData.exec(dbOP, "update LMS_LC_MAIN set MATERIAL_TYPE_PD_INDEX = 1 where BOOK_INDEX = " + strBookIndex);
		return strBookIndex;
	}

	/** a desk page's request for patron S-1 in the term 2026-2027, 1st semester */
	private static MockHttpServletRequest desk(String... astrNameValue) {
		MockHttpServletRequest req = TestData.request("user_id", "S-1", "sy_from", "2026", "sy_to", "2027", "offering_sem", "1");
		for (int i = 0; i + 1 < astrNameValue.length; i += 2)
			req.addParameter(astrNameValue[i], astrNameValue[i + 1]);
		return req;
	}

	private static String in(int iDays) {
		return ConversionTable.addMMDDYYYY(TODAY, iDays, 0, 0);
	}

	@Test
	void issuesRenewsAndReturnsTwoBooksWithTheirFinesAndReceipts() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		String strUser = desk(dbOP);
		String strA1 = dbOP.mapBookIDToBookIndex("A-1"), strA2 = dbOP.mapBookIDToBookIndex("A-2");
		BookIssue bookIssue = new BookIssue();
		LmsUtil lUtil = new LmsUtil();

		Vector vInfo = bookIssue.getBookToIssueInfo(dbOP, "A-2", strUser);
		assertEquals(List.of(strA2, "A-2", "El Filibusterismo", "Book", "1"), List.of(vInfo.elementAt(0), vInfo.elementAt(1),
				vInfo.elementAt(3), vInfo.elementAt(6), vInfo.elementAt(11)));
		assertEquals(List.of(in(3), "24", in(3), "2", "1", "Available", "5.0", "0", "100.0", "0"), vInfo.subList(15, 25));

		String strIssueCode = bookIssue.issueBookNew(dbOP, desk("max_to_issue", "2", "ACCESSION_NO0", "A-1", "BORROWING_DUE0", in(3),
				"FINE_INCR0", "5", "FINE_MAX0", "100", "MAX_RENEW0", "2", "ACCESSION_NO1", "A-2", "BORROWING_DUE1", in(3),
				"FINE_INCR1", "5", "FINE_MAX1", "10", "MAX_RENEW1", "2"));
		assertEquals(YEAR + "000001", strIssueCode);
		assertEquals("Book issued successfully.", bookIssue.getErrMsg());
		assertEquals("Checked out", lUtil.getOrUpdateBookStatus(dbOP, strA1, null)[1]);
		assertEquals("2", lUtil.getOrUpdateBookStatus(dbOP, strA2, null)[0]);
		Vector vLoan = lUtil.getBookIssueInfo(dbOP, strA1);
		assertEquals(List.of("A-1", "S-1", ConversionTable.convertMMDDYYYY(new Date()), in(3)), List.of(vLoan.elementAt(1), vLoan.elementAt(5),
				vLoan.elementAt(9), vLoan.elementAt(11)));

		Vector vReceipt = bookIssue.printIssueReturnRecept(dbOP, strIssueCode, true);
		Vector vPatron = (Vector) vReceipt.remove(0);
		assertEquals(List.of("2026", "2027", "1", "admin (Rosa Santos)", "S-1", "Reyes, Ana C.", "Student"),
				List.of(vPatron.elementAt(0), vPatron.elementAt(1), vPatron.elementAt(2), vPatron.elementAt(4), vPatron.elementAt(5),
						vPatron.elementAt(6), vPatron.elementAt(7)));
		assertEquals(18, vReceipt.size());
		assertEquals(ConversionTable.convertTOSQLDateFormat(in(3)), vReceipt.elementAt(6));
		assertTrue(vReceipt.contains("5.00 per day  upto max fine : 10.00"));

		Vector vRenew = bookIssue.getBookToRenewInfo(dbOP, strA1, strUser);
		assertEquals(List.of(in(3), "24", in(3), "5.0", "0", "100.0", "0", "2"), vRenew);
		String strIssueA1 = TestData.value(dbOP, "select BOOK_ISSUE_INDEX from LMS_BOOK_ISSUE where BOOK_INDEX = " + strA1);
		assertEquals(1, bookIssue.renewBook(dbOP, desk("max_renew_list", "1", "issue_index0", strIssueA1, "book_i0", strA1,
				"renew_i0", "0", "BORROWING_DUE_R0", in(6), "FINE_INCR_R0", "5", "MAX_RENEW_R0", "2"), strIssueCode));
		assertEquals(ConversionTable.convertTOSQLDateFormat(in(6)) + " 1", TestData.value(dbOP, "select TO_RETURN_DATE || ' ' || "
				+ "NO_OF_RENUAL from LMS_BOOK_ISSUE where DATE_RETURNED is null and BOOK_INDEX = " + strA1));

		// both loans fall three days overdue: 15.00 for A-1, 10.00 (its maximum) for A-2
		TestData.exec(dbOP, "update LMS_BOOK_ISSUE set TO_RETURN_DATE = DATEADD(DAY, -3, CURRENT_DATE) where DATE_RETURNED is null");
		Vector vLoans = lUtil.getUserBookIssueInfo(dbOP, strUser);
		assertEquals(43, vLoans.size());
		assertEquals("2", vLoans.elementAt(0));
		MockHttpServletRequest req = desk("max_to_return", "2");
		double dFines = 0;
		for (int i = 0; i < 2; ++i) {
			Vector vOne = new Vector(vLoans.subList(1 + 21 * i, 22 + 21 * i));
			assertEquals("1", vOne.elementAt(1));
			assertEquals(vOne.elementAt(0).equals(strA1) ? 15d : 10d, vOne.elementAt(15));
			dFines += (Double) vOne.elementAt(15);
			req.addParameter("issue_index" + i, (String) vOne.elementAt(13));
			req.addParameter("book_i" + i, (String) vOne.elementAt(0));
			req.addParameter("fine_a" + i, vOne.elementAt(15).toString());
		}
		assertEquals(25d, dFines);
		String strReturnCode = bookIssue.returnBookNew(dbOP, req);
		assertEquals(YEAR + "100001", strReturnCode);
		assertEquals("2 25", TestData.value(dbOP, "select count(*) || ' ' || sum(FINE_BALANCE) from LMS_BOOK_FINE where USER_INDEX = "
				+ strUser + " and BOOK_ISSUE_INDEX in (select BOOK_ISSUE_INDEX from LMS_BOOK_ISSUE where RETURN_CODE = " + strReturnCode + ")"));
		assertEquals("Available", lUtil.getOrUpdateBookStatus(dbOP, strA2, null)[1]);
		assertNull(lUtil.getBookIssueInfo(dbOP, strA1));
		assertEquals("Issued book information not found.", lUtil.getErrMsg());

		vReceipt = bookIssue.printIssueReturnRecept(dbOP, strReturnCode, false);
		assertEquals(19, vReceipt.size());
		assertTrue(vReceipt.containsAll(List.of("A-1", "A-2", "15.0", "10.0", "Overdue")));
		dbOP.cleanUP();
	}

	@Test
	void refusesBooksNotForCheckOutAlreadyIssuedOrPastTheirLoansAndDueDatesBeforeToday() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		String strUser = desk(dbOP);
		TestData.exec(dbOP, "insert into LMS_CLOG_CTYPE (CTYPE_CODE, DESCRIPTION, CHECK_OUT) values ('RS', 'Reserve section', 0)");
		String strRef = book(dbOP, "R-1", "Atlas");
		TestData.exec(dbOP, "update LMS_LC_MAIN set CTYPE_INDEX = (select CTYPE_INDEX from LMS_CLOG_CTYPE where CTYPE_CODE = 'RS') "
				+ "where BOOK_INDEX = " + strRef);
		BookIssue bookIssue = new BookIssue();
		assertNull(bookIssue.getBookToIssueInfo(dbOP, "", strUser));
		assertEquals("Please enter accession/ barcode number.", bookIssue.getErrMsg());
		assertNull(bookIssue.getBookToIssueInfo(dbOP, "R-1", strUser));
		assertEquals("Book :R-1 is not for check out.", bookIssue.getErrMsg());
		assertNull(bookIssue.getBookToRenewInfo(dbOP, strRef, strUser));
		assertEquals("Book :R-1 is not for check out.", bookIssue.getErrMsg());

		assertNull(bookIssue.issueBookNew(dbOP, desk("max_to_issue", "1", "ACCESSION_NO0", "A-1", "BORROWING_DUE0", in(-1))));
		assertEquals("Due date is less than today's date. Please try again.", bookIssue.getErrMsg());
		assertNotNull(bookIssue.issueBookNew(dbOP, desk("max_to_issue", "1", "ACCESSION_NO0", "A-1", "BORROWING_DUE0", in(3))));
		assertNull(bookIssue.getBookToIssueInfo(dbOP, "A-1", strUser));
		assertEquals("Book Accession Number : A-1 (or any copy) already issued.", bookIssue.getErrMsg());
		assertNull(bookIssue.issueBookNew(dbOP, desk("max_to_issue", "1", "ACCESSION_NO0", "A-1", "BORROWING_DUE0", in(3))));
		assertEquals("Book Accession Number : A-1 (or any copy) already issued.", bookIssue.getErrMsg());

		// the loan rule lends each book once: returned, A-1 is refused, A-2 is not
		TestData.exec(dbOP, "update LMS_BOOK_ISSUE set DATE_RETURNED = CURRENT_DATE");
		assertNull(bookIssue.getBookToIssueInfo(dbOP, "A-1", strUser));
		assertEquals("You have already loaned this book for 1 times. Max loan setting for this book is 1", bookIssue.getErrMsg());
		assertNotNull(bookIssue.getBookToIssueInfo(dbOP, "A-2", strUser));
		dbOP.cleanUP();
	}

	/** overDue of a loan due at 10:00: in days and in hours, each with closed days counted and not */
	private static List<Integer> overDue(DBOperation dbOP, Date dDue, Date dRet, double dRetTime) {
		LmsUtil lUtil = new LmsUtil();
		return List.of(lUtil.overDue(dbOP, dDue, 10, dRet, dRetTime, 0, true), lUtil.overDue(dbOP, dDue, 10, dRet, dRetTime, 0, false),
				lUtil.overDue(dbOP, dDue, 10, dRet, dRetTime, 1, true), lUtil.overDue(dbOP, dDue, 10, dRet, dRetTime, 1, false));
	}

	@Test
	void movesDueDatesPastClosedDaysAndCountsOverdueInDaysAndHoursWithAndWithoutThem() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		MgmtCirculation mgmtCir = new MgmtCirculation();
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 2);
		// the weekday after tomorrow and the day in 4 days are closed: a loan due in 3 days falls due in 5
		assertNotNull(mgmtCir.operateOnWHCalendar(dbOP, TestData.request("page_action", "1", cal.get(Calendar.DAY_OF_WEEK) + "_", "1")));
		assertNotNull(mgmtCir.operateOnWHCalendar(dbOP, TestData.request("date_", in(4))));
		assertEquals(in(5), new BookIssue().getReturnDateAfterRemovingClosedDays(dbOP, in(3)));
		assertEquals(in(1), new BookIssue().getReturnDateAfterRemovingClosedDays(dbOP, in(1)));

		// due Monday 3/2/2026, back Thursday at 12:00: 3 days or 74 hours; with Wednesday closed, 2 days or 50 hours without it
		TestData.exec(dbOP, "delete from LMS_CL_CALENDAR");
		Date dDue = java.sql.Date.valueOf("2026-03-02");
		Date dRet = new GregorianCalendar(2026, Calendar.MARCH, 5, 12, 0).getTime();
		assertEquals(List.of(3, 3, 74, 74), overDue(dbOP, dDue, dRet, 12));
		assertNotNull(mgmtCir.operateOnWHCalendar(dbOP, TestData.request("page_action", "1", "4_", "1")));
		assertEquals(List.of(3, 2, 74, 50), overDue(dbOP, dDue, dRet, 12));
		// back the same Monday at 23:30: not overdue in days, 13 hours
		Date dLate = new GregorianCalendar(2026, Calendar.MARCH, 2, 23, 30).getTime();
		assertEquals(List.of(0, 0, 13, 0), assertTimeoutPreemptively(Duration.ofSeconds(10), () -> overDue(dbOP, dDue, dLate, 23.5)));
		dbOP.cleanUP();
	}
}

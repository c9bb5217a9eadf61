package lms;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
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
		TestData.exec(dbOP, "insert into USER_TABLE (ID_NUMBER, FNAME, LNAME, AUTH_TYPE_INDEX) values ('admin', 'Rosa', 'Santos', 1)");
		String strUser = TestData.patron(dbOP, "S-1");
		TestData.book(dbOP, "A-1", "Noli Me Tangere");
		TestData.book(dbOP, "A-2", "El Filibusterismo");
		TestData.exec(dbOP, "insert into LMS_CL_BP (PATRON_TYPE_INDEX, MAX_BORROW, MAX_OVER_DUE, MAX_RES, MAX_FINE) "
				+ "select PATRON_TYPE_INDEX, 3, 2, 2, 100 from LMS_PATRON_TYPE where PATRON_TYPE = 'Student'",
				"insert into LMS_CL_BP_CONFIG (LOAN_PERIOD, LOAN_PERIOD_UNIT, MAX_LOAN, MAX_RENEW, FINE_INCR, MAX_FINE, GRACE_PERIOD) "
						+ "values (3, 0, 1, 2, 5, 100, 0)");
		assertNotNull(new MgmtCirculation().operateOnFineType(dbOP, TestData.request("FINE_CODE", "od", "DESCRIPTION", "Overdue"), 1));
		return strUser;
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
		assertEquals("2 25.0000", TestData.value(dbOP, "select count(*) || ' ' || sum(FINE_BALANCE) from LMS_BOOK_FINE where USER_INDEX = "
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
		String strRef = TestData.book(dbOP, "R-1", "Atlas");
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

	@Test
	void undoesALendingRefusedForOneOfItsBooks() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		desk(dbOP);
		String strA1 = dbOP.mapBookIDToBookIndex("A-1");
		dbOP.cleanUP();
		BookIssue bookIssue = new BookIssue();
		assertNull(TestData.page(db -> bookIssue.issueBookNew(db, desk("max_to_issue", "2", "ACCESSION_NO0", "A-1", "BORROWING_DUE0", in(3),
				"ACCESSION_NO1", "Z-9", "BORROWING_DUE1", in(3)))));
		assertEquals("Book Accession Number :Z-9 is invalid.", bookIssue.getErrMsg());
		assertEquals("Available", TestData.page(db -> new LmsUtil().getOrUpdateBookStatus(db, strA1, null)[1]));
	}

	@Test
	void keepsARenewalMadeOnItsOwnButNotOneOfARefusedLending() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		desk(dbOP);
		String strA1 = dbOP.mapBookIDToBookIndex("A-1");
		dbOP.cleanUP();
		BookIssue bookIssue = new BookIssue();
		assertNotNull(TestData.page(db -> bookIssue.issueBookNew(db, desk("max_to_issue", "1", "ACCESSION_NO0", "A-1", "BORROWING_DUE0", in(3)))));
		String strLoan = "select BOOK_ISSUE_INDEX from LMS_BOOK_ISSUE where DATE_RETURNED is null and BOOK_INDEX = " + strA1;
		String strRenewal = "select NO_OF_RENUAL || ' ' || ISSUE_CODE from LMS_BOOK_ISSUE where DATE_RETURNED is null and BOOK_INDEX = " + strA1;
		assertEquals((Integer) 1, TestData.page(db -> bookIssue.renewBook(db, desk("max_renew_list", "1", "issue_index0", TestData.value(db, strLoan),
				"book_i0", strA1, "renew_i0", "0", "BORROWING_DUE_R0", in(6)), YEAR + "000002")));
		assertEquals("1 " + YEAR + "000002", TestData.page(db -> TestData.value(db, strRenewal)));
		// renewed again within a lending refused for Z-9: the renewal is undone with it
		assertNull(TestData.page(db -> bookIssue.issueBookNew(db, desk("max_to_issue", "1", "ACCESSION_NO0", "Z-9", "BORROWING_DUE0", in(3),
				"max_renew_list", "1", "issue_index0", TestData.value(db, strLoan), "book_i0", strA1, "renew_i0", "1", "BORROWING_DUE_R0", in(9)))));
		assertEquals("1 " + YEAR + "000002", TestData.page(db -> TestData.value(db, strRenewal)));
	}

	@Test
	void refusesToLendABookOnLoanToAnotherPatron() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		desk(dbOP);
		TestData.patron(dbOP, "B-1");
		String strA1 = dbOP.mapBookIDToBookIndex("A-1");
		dbOP.cleanUP();
		BookIssue bookIssue = new BookIssue();
		assertNotNull(TestData.page(db -> bookIssue.issueBookNew(db, desk("max_to_issue", "1", "ACCESSION_NO0", "A-1", "BORROWING_DUE0", in(3)))));
		MockHttpServletRequest req = TestData.request("user_id", "B-1", "sy_from", "2026", "sy_to", "2027", "offering_sem", "1",
				"max_to_issue", "1", "ACCESSION_NO0", "A-1", "BORROWING_DUE0", in(3));
		assertNull(TestData.page(db -> bookIssue.issueBookNew(db, req)));
		assertEquals("Error in changing book status.", bookIssue.getErrMsg());
		assertEquals("1", TestData.page(db -> TestData.value(db, "select count(*) from LMS_BOOK_ISSUE where BOOK_INDEX = " + strA1)));
		LmsUtil lUtil = new LmsUtil();
		assertNull(TestData.page(db -> lUtil.getOrUpdateBookStatus(db, strA1, "2")));
		assertEquals("Can't issue the book. Current book status is :Checked out", lUtil.getErrMsg());
	}

	@Test
	void undoesALendingThatFailsInTheDatabaseAndSaysLoggedOutWithoutASession() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		desk(dbOP);
		String strA1 = dbOP.mapBookIDToBookIndex("A-1");
		BookIssue bookIssue = new BookIssue();
		// a maximum fine typed as 1,000 fails the insert after A-1 was marked checked out
		assertNull(bookIssue.issueBookNew(dbOP, desk("max_to_issue", "1", "ACCESSION_NO0", "A-1", "BORROWING_DUE0", in(3), "FINE_MAX0", "1,000")));
		assertEquals("Error in issuing book . Please contact system admin.", bookIssue.getErrMsg());
		assertEquals("Available", new LmsUtil().getOrUpdateBookStatus(dbOP, strA1, null)[1]);
		assertNull(bookIssue.issueBookNew(dbOP, new MockHttpServletRequest()));
		assertEquals("You are logged out. Please login again.", bookIssue.getErrMsg());
		dbOP.cleanUP();
	}

	@Test
	void takesThePatronTypesBorrowingParameterBeforeTheGeneralOne() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		// the general parameter comes first: 1 book, and a fixed return date already past
		TestData.exec(dbOP, "insert into LMS_CL_BP (MAX_BORROW, MAX_OVER_DUE, MAX_RES, MAX_FINE, BORROWING_DUE) values (1, 1, 1, 10, DATEADD(DAY, -1, CURRENT_DATE))");
		String strUser = desk(dbOP);
		assertEquals("3", new LmsUtil().getUserBorrowInfo(dbOP, strUser).elementAt(3));
		assertNotNull(new BookIssue().getBookToIssueInfo(dbOP, "A-1", strUser));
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

	@Test
	void profilesCollegeAndBasicEducationStudentsAndStaffWithTheirBorrowing() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		String strStud = desk(dbOP), strPupil = TestData.patron(dbOP, "B-1");
		TestData.exec(dbOP, "insert into USER_TABLE (ID_NUMBER, FNAME, MNAME, LNAME, AUTH_TYPE_INDEX) values ('T-1', 'Jose', 'Cruz', 'Luna', 2), "
				+ "('X-1', 'Juan', null, 'Tamad', 2)", "insert into LMS_PATRON_TYPE (PATRON_TYPE) values ('Faculty')",
				"insert into LMS_USER_PATRON_TYPE select USER_INDEX, PATRON_TYPE_INDEX from USER_TABLE, LMS_PATRON_TYPE "
						+ "where ID_NUMBER = 'T-1' and PATRON_TYPE = 'Faculty'",
				"insert into COLLEGE (C_NAME) values ('College of Science')", "insert into DEPARTMENT (D_NAME) values ('Mathematics')",
				"insert into INFO_FACULTY_BASIC (USER_INDEX, C_INDEX, D_INDEX, GENDER, DOB, TEL_NO, CON_ADDRESS) select USER_INDEX, 1, 1, 1, "
						+ "'1980-01-31', '555-0009', 'Quezon City' from USER_TABLE where ID_NUMBER = 'T-1'",
				"insert into COURSE_OFFERED (COURSE_CODE, COURSE_NAME, DEGREE_TYPE) values ('BSM', 'BS Mathematics', 0)",
				"insert into MAJOR (MAJOR_NAME) values ('Statistics')", "insert into SEMESTER_SEQUENCE values (1, 1)",
				"insert into BED_LEVEL_INFO (LEVEL_NAME, G_LEVEL, EDU_LEVEL_NAME, EDU_LEVEL) values ('Grade 1', 1, 'Elementary', 1)",
				"insert into STUD_CURRICULUM_HIST (USER_INDEX, COURSE_INDEX, MAJOR_INDEX, YEAR_LEVEL, SY_FROM, SY_TO, SEMESTER) values ("
						+ strStud + ", 1, 1, 2, 2026, 2027, 1), (" + strPupil + ", 0, null, 1, 2026, 2027, 1)",
				"insert into INFO_PERSONAL (USER_INDEX, GENDER, DOB) values (" + strStud + ", 'F', '2005-05-01')",
				"insert into INFO_CONTACT (USER_INDEX, CON_TEL, CON_EMAIL, CON_HOUSE_NO, CON_CITY) values (" + strStud
						+ ", '555-0001', 'ana@school.ph', '12 Rizal St.', 'Manila')");
		String strTeacher = dbOP.mapUIDToUIndex("T-1");
		String strStudType = TestData.value(dbOP, "select PATRON_TYPE_INDEX from LMS_PATRON_TYPE where PATRON_TYPE = 'Student'");
		String strFacType = TestData.value(dbOP, "select PATRON_TYPE_INDEX from LMS_PATRON_TYPE where PATRON_TYPE = 'Faculty'");
		LmsUtil lUtil = new LmsUtil();
		assertEquals(Arrays.asList("1", "S-1", "Ana", "Cruz", "Reyes", "STUDENT", "BS Mathematics", "Statistics", "2", strStudType,
				ConversionTable.convertMMDDYYYY("2005-05-01"), "F", "12 Rizal St.,Manila", "555-0001", "ana@school.ph", null),
				lUtil.getLibraryUserInfo(dbOP, strStud, "2026", "2027", "1"));
		assertEquals(Arrays.asList("STUDENT", "Grade 1", null, null), lUtil.getLibraryUserInfo(dbOP, strPupil, "2026", "2027", "1").subList(5, 9));
		assertEquals(Arrays.asList("0", "T-1", "Jose", "Cruz", "Luna", "FACULTY", "College of Science", "Mathematics", null, strFacType,
				ConversionTable.convertMMDDYYYY("1980-01-31"), "F", "Quezon City", "555-0009", null, null),
				lUtil.getLibraryUserInfo(dbOP, strTeacher, "2026", "2027", "1"));
		assertNull(lUtil.getLibraryUserInfo(dbOP, strStud, "2025", "2026", "2"));
		assertEquals("Student is not enrolled in the current school year 2025 - 2026 (2nd Sem)", lUtil.getErrMsg());

		// S-1 borrows A-2 and reserves A-1 until 3 days from now
		assertNotNull(new BookIssue().issueBookNew(dbOP, desk("max_to_issue", "1", "ACCESSION_NO0", "A-2", "BORROWING_DUE0", in(3))));
		MockHttpServletRequest req = TestData.request("accession_no", "A-1", "res_date", TODAY, "expire_date", in(3));
		req.getSession().setAttribute("svhAuth", new Hashtable());
		assertTrue(new BookReservation().reserveABook(dbOP, req, strStud));
		assertEquals(Arrays.asList("BSM:::Statistics", "2", "FS, 2026-2027", strStudType, "12 Rizal St.,Manila<br>Tel#: 555-0001<br>Email: "
				+ "ana@school.ph", null, "1", "0", "1", "1", "0.0"), lUtil.getLibraryUserInfoBasic(dbOP, strStud).subList(6, 17));
		assertEquals(Arrays.asList("Elementary:::Grade 1", "Grade 1", "FS, 2026-2027", strStudType, null, null, "0", "0", "0", "0", "0.0"),
				lUtil.getLibraryUserInfoBasic(dbOP, strPupil).subList(6, 17));
		assertTrue(lUtil.bolIsBasic());
		assertEquals(Arrays.asList("0", "T-1", "Jose", "Cruz", "Luna", "FACULTY", "College of Science", "Mathematics", null, strFacType,
				"Quezon City<br>Tel#: 555-0009", null, "0"), lUtil.getLibraryUserInfoBasic(dbOP, strTeacher).subList(0, 13));

		assertEquals(Arrays.asList("1", strStudType, "STUDENT", "3", "2", "2", "100.0", null, null, null, "1", "0", "1", null),
				lUtil.getUserBorrowInfo(dbOP, strStud));
		assertEquals(List.of("0", strFacType, "FACULTY"), List.of(lUtil.getPatronTypeInfo(dbOP, strTeacher)));
		assertNull(lUtil.getPatronTypeInfo(dbOP, dbOP.mapUIDToUIndex("X-1")));
		assertEquals("Patron type is not set. Please set patron type in link Administration -> PATRON MANAGEMENT", lUtil.getErrMsg());
		dbOP.cleanUP();
	}

	@Test
	void givesABooksBriefAndDetailedInformationWithItsCopies() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		desk(dbOP);
		String strA1 = dbOP.mapBookIDToBookIndex("A-1"), strCopy = TestData.book(dbOP, "A-1c", "Noli Me Tangere");
		TestData.exec(dbOP, "update LMS_LC_MAIN set PARENT_BOOK_INDEX = " + strA1 + " where BOOK_INDEX = " + strCopy,
				"insert into LMS_LC_BI_OTHENTRY (BOOK_INDEX, BOOK_AMOUNT) values (" + strA1 + ", 350)",
				"insert into LMS_SUB_HEADING (HEAD_NAME) values ('Philippine fiction')",
				"insert into LMS_LC_SH (BOOK_INDEX, SUB_HEADING_INDEX, TERM_TYPE) select " + strA1 + ", SUB_HEADING_INDEX, 'Topical' "
						+ "from LMS_SUB_HEADING where HEAD_NAME = 'Philippine fiction'",
				"insert into LMS_LC_BI_AE (BOOK_INDEX, NAME) values (" + strA1 + ", 'Guerrero, Leon Ma.')");
		LmsUtil lUtil = new LmsUtil();
		assertEquals(List.of(strA1, strCopy), lUtil.getNoOfCopy(dbOP, strA1));
		assertEquals(List.of(strCopy, strA1), lUtil.getNoOfCopy(dbOP, strCopy));

		Vector vBasic = lUtil.getBookBasicInfo(dbOP, "A-1", TestData.request());
		assertEquals(Arrays.asList(strA1, "Noli Me Tangere", "FIC R1", "Book", "Main library", " (For checkout)", "A-1"), Arrays.asList(vBasic.elementAt(0),
				vBasic.elementAt(1), vBasic.elementAt(30), vBasic.elementAt(38), vBasic.elementAt(41), vBasic.elementAt(44), vBasic.elementAt(48)));
		assertNull(lUtil.getBookBasicInfo(dbOP, "Z-9", TestData.request()));
		assertEquals("Book Accession number : Z-9 does not exist.", lUtil.getErrMsg());

		assertNotNull(new BookIssue().issueBookNew(dbOP, desk("max_to_issue", "1", "ACCESSION_NO0", "A-1", "BORROWING_DUE0", in(3))));
		Vector vDetail = lUtil.getDetailedBookInfo(dbOP, "A-1", TestData.request());
		assertEquals(List.of("2", "Checked out", "A-1", "Ana"), vDetail.elementAt(0));
		assertEquals(vBasic, vDetail.elementAt(1));
		assertEquals("Philippine fiction", ((Vector) vDetail.elementAt(3)).elementAt(2));
		assertEquals("Guerrero, Leon Ma.", ((Vector) vDetail.elementAt(4)).elementAt(2));

		Vector vBrief = lUtil.getBriefAndDetailedBookInfo(dbOP, "A-1", true);
		assertEquals(List.of("A-1", "A-1", "Checked out", "Main library", "Shelf A", "A-1c", "A-1c", "Available", "Main library", "Shelf A"),
				vBrief.elementAt(0));
		assertEquals(List.of("Philippine fiction", "Topical"), vBrief.elementAt(1));
		assertEquals(List.of("Guerrero, Leon Ma."), vBrief.elementAt(2));
		assertEquals(List.of("Shelf A", "Noli Me Tangere", "Rizal, Jose", "350.00"), List.of(vBrief.elementAt(3), vBrief.elementAt(7),
				vBrief.elementAt(9), vBrief.elementAt(15)));
		dbOP.cleanUP();
	}

	@Test
	void keepsABooksStatusHistory() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		desk(dbOP);
		String strA1 = dbOP.mapBookIDToBookIndex("A-1");
		LmsUtil lUtil = new LmsUtil();
		String[] astrTerm = {"sy_from", "2026", "sy_to", "2027", "semester", "1"};
		for (String[] astrStat : new String[][] {{"1", "01/05/2026"}, {"2", "02/10/2026"}}) {
			MockHttpServletRequest req = TestData.request(astrTerm);
			req.addParameter("book_status", astrStat[0]);
			req.addParameter("stat_updated_date", astrStat[1]);
			assertEquals(List.of(), lUtil.operateOnCollectionStatus(dbOP, req, strA1, 1));
		}
		assertEquals("Checked out", lUtil.getOrUpdateBookStatus(dbOP, strA1, null)[1]);
		Vector vHistory = lUtil.operateOnCollectionStatus(dbOP, TestData.request(), strA1, 4);
		assertEquals(18, vHistory.size());
		assertEquals(Arrays.asList("Checked out", ConversionTable.convertMMDDYYYY("2026-02-10"), "admin"), vHistory.subList(1, 4));
		assertEquals(Arrays.asList("Available", ConversionTable.convertMMDDYYYY("2026-01-05"), "admin"), vHistory.subList(10, 13));
		assertNull(lUtil.operateOnCollectionStatus(dbOP, TestData.request(astrTerm), strA1, 1));
		assertEquals("Please enter status change date.", lUtil.getErrMsg());
		MockHttpServletRequest req = TestData.request(astrTerm);
		req.addParameter("book_status", "1");
		req.addParameter("stat_updated_date", "03/01/2026");
		assertNull(lUtil.operateOnCollectionStatus(dbOP, req, strA1, 1));
		assertEquals("Can't change status of issued book. Please return book", lUtil.getErrMsg());

		String strFirst = (String) vHistory.elementAt(9);
		assertEquals(vHistory.subList(9, 18), lUtil.operateOnCollectionStatus(dbOP, TestData.request("info_index", strFirst), strA1, 3));
		assertNotNull(lUtil.operateOnCollectionStatus(dbOP, TestData.request("info_index", strFirst), strA1, 0));
		assertEquals(vHistory.subList(0, 9), lUtil.operateOnCollectionStatus(dbOP, TestData.request(), strA1, 4));
		dbOP.cleanUP();
	}

	@Test
	void issuesTheOldWayWithinTheBorrowingLimitThenIssuesAndRenewsUnderTheNextCode() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		desk(dbOP);
		TestData.book(dbOP, "A-3", "Florante at Laura");
		TestData.book(dbOP, "A-4", "Ibong Adarna");
		BookIssue bookIssue = new BookIssue();
		assertEquals(YEAR + "000001", bookIssue.isseBookOLD(dbOP, desk("max_to_issue", "2", "ACCESSION_NO0", "A-1", "BORROWING_DUE0",
				in(3), "ACCESSION_NO1", "A-2", "BORROWING_DUE1", in(4)), 1));
		assertEquals(ConversionTable.convertTOSQLDateFormat(TODAY) + " " + ConversionTable.convertTOSQLDateFormat(in(4)) + " " + YEAR
				+ "000001", TestData.value(dbOP, "select DATE_ISSUED || ' ' || TO_RETURN_DATE || ' ' || ISSUE_CODE from LMS_BOOK_ISSUE "
						+ "where BOOK_INDEX = " + dbOP.mapBookIDToBookIndex("A-2")));
		assertEquals("Checked out", new LmsUtil().getOrUpdateBookStatus(dbOP, dbOP.mapBookIDToBookIndex("A-1"), null)[1]);

		assertNull(bookIssue.isseBookOLD(dbOP, desk("max_to_issue", "1", "ACCESSION_NO0", "A-3"), 1));
		assertEquals("Please enter due date. for book A-3", bookIssue.getErrMsg());
		assertNull(bookIssue.isseBookOLD(dbOP, desk("max_to_issue", "2", "ACCESSION_NO0", "A-3", "BORROWING_DUE0", in(3),
				"ACCESSION_NO1", "A-4", "BORROWING_DUE1", in(3)), 1));
		assertEquals("Can't issue more than 1 book(s). Patron is set to issue max 3 book(s). Patron has already issued 2 book(s).",
				bookIssue.getErrMsg());
		// the new way lends A-3 and renews A-1 under one code
		String strA1 = dbOP.mapBookIDToBookIndex("A-1");
		assertEquals(YEAR + "000002", bookIssue.issueBookNew(dbOP, desk("max_to_issue", "1", "ACCESSION_NO0", "A-3", "BORROWING_DUE0", in(3),
				"max_renew_list", "1", "issue_index0", TestData.value(dbOP, "select BOOK_ISSUE_INDEX from LMS_BOOK_ISSUE where BOOK_INDEX = "
						+ strA1), "book_i0", strA1, "renew_i0", "0", "BORROWING_DUE_R0", in(5))));
		assertEquals("Book issued and renewed successfully.", bookIssue.getErrMsg());
		assertEquals("A-1 1,A-3 0", TestData.value(dbOP, "select listagg(ACCESSION_NO || ' ' || NO_OF_RENUAL, ',') within group (order by "
				+ "ACCESSION_NO) from LMS_BOOK_ISSUE join LMS_LC_MAIN on LMS_LC_MAIN.BOOK_INDEX = LMS_BOOK_ISSUE.BOOK_INDEX where DATE_RETURNED "
				+ "is null and ISSUE_CODE = " + YEAR + "000002"));

		LmsUtil lUtil = new LmsUtil();
		assertEquals(List.of(YEAR + "000003", YEAR + "100001", YEAR + "200001"), List.of(lUtil.createIssueReturnCode(dbOP, true),
				lUtil.createIssueReturnCode(dbOP, false), lUtil.createIssueReturnPmtCode(dbOP, "PMT_RECEIPT_NO", "LMS_BOOK_FINE_PMT", "2")));
		dbOP.cleanUP();
	}
}

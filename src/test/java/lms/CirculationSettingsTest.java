/*
 * Exercises MgmtCirculation, MgmtPatron and MgmtSysInfo against a fresh database from
 * TestData.freshDb. Each call is driven by a mock request whose parameters stand in for a form
 * post, plus an integer action. Each test builds rows with add calls and reads them back through
 * list or single-row calls. It then checks both the flat Vector results, where every row fills a
 * fixed run of elements, and the message left in getErrMsg. Two tests wrap several calls in
 * TestData.page to see which effects survive when they share one page, and every test ends by
 * releasing its connection with cleanUP.
 */
package lms;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import utility.DBOperation;

class CirculationSettingsTest {

	/**
	 * Adds a Faculty patron type and returns its generated index as a string, so callers never
	 * assume which index the database assigned.
	 */
	private static String faculty(DBOperation dbOP) throws Exception {
		TestData.exec(dbOP, "insert into LMS_PATRON_TYPE (PATRON_TYPE) values ('Faculty')");
		return TestData.value(dbOP, "select PATRON_TYPE_INDEX from LMS_PATRON_TYPE where PATRON_TYPE = 'Faculty'");
	}

	@Test
	void borrowingParametersAreAddedEditedListedAndDeleted() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		String strFaculty = faculty(dbOP);
		MgmtCirculation mc = new MgmtCirculation();
		// The first add, for patron type 1 (the Student row in the listing below), carries a
		// BORROWING_DUE date; the second, for Faculty, leaves it out.
		assertNotNull(mc.operateOnBorrowingParam(dbOP, TestData.request("PATRON_TYPE_INDEX", "1", "MAX_BORROW", "3",
				"MAX_FINE", "50", "MAX_RES", "2", "RES_PRIORITY", "1", "MAX_OVER_DUE", "5", "BORROWING_DUE", "03/31/2027"), 1));
		assertNotNull(mc.operateOnBorrowingParam(dbOP, TestData.request("PATRON_TYPE_INDEX", strFaculty, "MAX_BORROW", "10",
				"MAX_FINE", "0", "MAX_RES", "5", "RES_PRIORITY", "2", "MAX_OVER_DUE", "0"), 1));
		// A second row for patron type 1 is refused even though MAX_BORROW differs, so duplicates
		// are judged by patron type; the call returns null and leaves the reason in getErrMsg.
		assertNull(mc.operateOnBorrowingParam(dbOP, TestData.request("PATRON_TYPE_INDEX", "1", "MAX_BORROW", "4",
				"MAX_FINE", "50", "MAX_RES", "2", "RES_PRIORITY", "1", "MAX_OVER_DUE", "5"), 1));
		assertEquals("Can't create duplicate entry.", mc.getErrMsg());

		Vector vAll = mc.operateOnBorrowingParam(dbOP, TestData.request(), 4);
		// Two rows give 20 elements, so each row takes 10: the index at 0, the patron type name at
		// 2, MAX_BORROW at 3 and the due date at 5. That puts the Faculty name of the second row
		// at 10 + 2 = 12.
		assertEquals(20, vAll.size());
		assertEquals("Student", vAll.elementAt(2));
		assertEquals("3", vAll.elementAt(3));
		// The due date entered as 03/31/2027 comes back without leading zeros.
		assertEquals("3/31/2027", vAll.elementAt(5));
		assertEquals("Faculty", vAll.elementAt(12));

		String strIndex = (String) vAll.elementAt(0);
		// The edit sends no BORROWING_DUE, and the single-row view then shows null at position 5,
		// so an edit without the date clears it rather than keeping the old one.
		assertNotNull(mc.operateOnBorrowingParam(dbOP, TestData.request("info_index", strIndex, "PATRON_TYPE_INDEX", "1",
				"MAX_BORROW", "4", "MAX_FINE", "60", "MAX_RES", "2", "RES_PRIORITY", "1", "MAX_OVER_DUE", "5"), 2));
		Vector vOne = mc.operateOnBorrowingParam(dbOP, TestData.request("info_index", strIndex), 3);
		assertEquals("4", vOne.elementAt(3));
		assertNull(vOne.elementAt(5));

		// Without info_index the delete fails with one message; a non-numeric index gets a
		// different one.
		assertNull(mc.operateOnBorrowingParam(dbOP, TestData.request(), 0));
		assertEquals("Referece index is missing.", mc.getErrMsg());
		assertNull(mc.operateOnBorrowingParam(dbOP, TestData.request("info_index", "x"), 3));
		assertEquals("Reference index is invalid.", mc.getErrMsg());
		// Deleting the first row leaves one row of 10 elements.
		assertNotNull(mc.operateOnBorrowingParam(dbOP, TestData.request("info_index", strIndex), 0));
		assertEquals(10, mc.operateOnBorrowingParam(dbOP, TestData.request(), 4).size());
		dbOP.cleanUP();
	}

	@Test
	void reservationSettingsFineTypesAndFineImplementation() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		MgmtCirculation mc = new MgmtCirculation();
		// The first setting turns auto_del on with 7 days; the second sends auto_del_day 9 but no
		// auto_del flag.
		assertNotNull(mc.operateOnReservationSetting(dbOP, TestData.request("RES_STAT", "2", "STAT_EXPIRED", "3",
				"EXPIRE_UNIT", "1", "auto_del", "1", "auto_del_day", "7"), 1));
		assertNotNull(mc.operateOnReservationSetting(dbOP, TestData.request("RES_STAT", "1", "STAT_EXPIRED", "2",
				"EXPIRE_UNIT", "1", "auto_del_day", "9"), 1));
		Vector vRes = mc.operateOnReservationSetting(dbOP, TestData.request(), 4);
		// Two rows of 6 elements each. The expected values put the second setting first, with
		// RES_STAT 1 at position 1 and a null auto-delete day at 5, since its flag was absent. The
		// first setting's 7 lands at 6 + 5 = 11.
		assertEquals(12, vRes.size());
		assertEquals("1", vRes.elementAt(1));
		assertNull(vRes.elementAt(5));
		assertEquals("7", vRes.elementAt(11));
		// Leaving out STAT_EXPIRED makes the add fail with the expiry message.
		assertNull(mc.operateOnReservationSetting(dbOP, TestData.request("RES_STAT", "1", "EXPIRE_UNIT", "1"), 1));
		assertEquals("Please enter Reservation status expiry", mc.getErrMsg());

		assertNotNull(mc.operateOnFineType(dbOP, TestData.request("FINE_CODE", "OD", "DESCRIPTION", "Overdue"), 1));
		assertNotNull(mc.operateOnFineType(dbOP, TestData.request("FINE_CODE", "LB", "DESCRIPTION", "Lost book"), 1));
		// The code od is refused as a duplicate of OD, so fine codes are compared without regard
		// to case.
		assertNull(mc.operateOnFineType(dbOP, TestData.request("FINE_CODE", "od", "DESCRIPTION", "Again"), 1));
		assertEquals("Can't create duplicate entry.", mc.getErrMsg());
		Vector vFine = mc.operateOnFineType(dbOP, TestData.request(), 4);
		// Two fine types of 4 elements each; position 4 holds the index of the second listed row,
		// which the edit and the view below both use.
		assertEquals(8, vFine.size());
		assertNotNull(mc.operateOnFineType(dbOP, TestData.request("info_index", (String) vFine.elementAt(4),
				"FINE_CODE", "LB", "DESCRIPTION", "Lost or damaged book"), 2));
		// The single-row view returns the description at position 2.
		assertEquals("Lost or damaged book",
				mc.operateOnFineType(dbOP, TestData.request("info_index", (String) vFine.elementAt(4)), 3).elementAt(2));

		assertNotNull(mc.operateOnFineImplementation(dbOP, TestData.request("SY_FROM", "2026", "SY_TO", "2027",
				"SEMESTER", "1", "INCLUDE_GD", "1", "INCLUDE_CD", "1"), 1));
		// A second rule for the same school years and semester is a duplicate whatever its flags;
		// changing SEMESTER to 2 lets the next add succeed.
		assertNull(mc.operateOnFineImplementation(dbOP, TestData.request("SY_FROM", "2026", "SY_TO", "2027",
				"SEMESTER", "1", "CAL_OD_FINE", "1"), 1));
		assertEquals("Can't create duplicate entry.", mc.getErrMsg());
		assertNotNull(mc.operateOnFineImplementation(dbOP, TestData.request("SY_FROM", "2026", "SY_TO", "2027",
				"SEMESTER", "2", "CAL_OD_FINE", "1", "INCLUDE_GD", "1", "USE_MAX_FINE", "1"), 1));
		Vector vImpl = mc.operateOnFineImplementation(dbOP, TestData.request(), 4);
		// Two rules of 8 elements each; the checks at 5, 13 and 14 expect "0" where a flag was not
		// sent and "1" where the second rule sent one.
		assertEquals(16, vImpl.size());
		assertEquals("0", vImpl.elementAt(5));
		assertEquals("1", vImpl.elementAt(13));
		assertEquals("0", vImpl.elementAt(14));
		dbOP.cleanUP();
	}

	@Test
	void loanRulesPerCirculationType() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		TestData.book(dbOP, "B-1", "Noli Me Tangere");
		// The unfiltered query relies on exactly one circulation type existing at this point; the
		// listing below names it General circulation (GC).
		String strCType = TestData.value(dbOP, "select CTYPE_INDEX from LMS_CLOG_CTYPE");
		// The reserve-section type is written straight into the table with CHECK_OUT set to 1.
		TestData.exec(dbOP, "insert into LMS_CLOG_CTYPE (CTYPE_CODE, DESCRIPTION, CHECK_OUT) values ('RS', 'Reserve section', 1)");
		String strReserve = TestData.value(dbOP, "select CTYPE_INDEX from LMS_CLOG_CTYPE where CTYPE_CODE = 'RS'");
		MgmtCirculation mc = new MgmtCirculation();
		MockHttpServletRequest req = TestData.request("CIR_TYPE_INDEX", strCType, "LOAN_PERIOD", "7", "LOAN_PERIOD_UNIT", "1",
				"GRACE_PERIOD", "1", "GRACE_PERIOD_UNIT", "1", "MAX_RENEW", "2", "MAX_LOAN", "3", "FINE_INCR", "5",
				"MAX_FINE", "100", "MAX_FINE_UNIT", "2");
		// Here the patron type travels as a request attribute named pat_type_index, while the
		// later add and the listing send the parameter patron_type_index.
		req.setAttribute("pat_type_index", "1");
		assertNotNull(mc.operateOnCirTypeParam(dbOP, req, 1));
		// Sending the identical request a second time is refused as a duplicate.
		assertNull(mc.operateOnCirTypeParam(dbOP, req, 1));
		assertEquals("Can't create duplicate entry.", mc.getErrMsg());
		assertNotNull(mc.operateOnCirTypeParam(dbOP, TestData.request("patron_type_index", "1", "CIR_TYPE_INDEX", strReserve,
				"LOAN_PERIOD", "9", "LOAN_PERIOD_UNIT", "2", "GRACE_PERIOD_UNIT", "1", "MAX_FINE", "40", "MAX_FINE_UNIT", "1"), 1));

		Vector vAll = mc.operateOnCirTypeParam(dbOP, TestData.request("patron_type_index", "1"), 4);
		// Two rules of 12 elements each for patron type 1. The circulation type shows as its
		// description followed by its code in parentheses, and MAX_FINE comes back in decimal
		// form, 100 as 100.0.
		assertEquals(24, vAll.size());
		assertEquals("General circulation (GC)", vAll.elementAt(2));
		assertEquals("7", vAll.elementAt(3));
		assertEquals("100.0", vAll.elementAt(10));
		assertEquals("Reserve section (RS)", vAll.elementAt(14));
		// Positions 15 and 22 are offsets 3 and 10 of the second row, which the test expects to be
		// empty for the reserve-section rule.
		assertNull(vAll.elementAt(15));
		assertNull(vAll.elementAt(22));
		// A non-numeric patron type index is rejected with the numeric-value message even though
		// info_index is present.
		assertNull(mc.operateOnCirTypeParam(dbOP, TestData.request("patron_type_index", "x", "info_index", "1"), 0));
		assertEquals("Invalid numeric value.", mc.getErrMsg());
		dbOP.cleanUP();
	}

	@Test
	void workingHoursAndClosedDays() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		MgmtCirculation mc = new MgmtCirculation();
		// With no page_action and no hours saved yet, the call returns null and reports that
		// working hours are not set.
		assertNull(mc.operateOnWH(dbOP, TestData.request()));
		assertEquals("Library working hour information is not set.", mc.getErrMsg());
		// Friday sends only a start hour, and the result holds just two days of 5 elements each.
		// Monday is weekday 1 with its closing minute 30 at position 4, then Saturday is weekday 6
		// at position 5, so the incomplete Friday is not kept.
		Vector vWH = mc.operateOnWH(dbOP, TestData.request("page_action", "1", "monday_fr_hr", "8", "monday_fr_min", "0",
				"monday_to_hr", "17", "monday_to_min", "30", "sat_fr_hr", "9", "sat_fr_min", "0", "sat_to_hr", "12",
				"sat_to_min", "0", "friday_fr_hr", "8"));
		assertEquals("Working hour information changed successfully.", mc.getErrMsg());
		assertEquals(10, vWH.size());
		assertEquals("1", vWH.elementAt(0));
		assertEquals("30", vWH.elementAt(4));
		assertEquals("6", vWH.elementAt(5));
		// A save in which no day is complete is refused, and the returned Vector still holds the
		// 10 elements saved before.
		vWH = mc.operateOnWH(dbOP, TestData.request("page_action", "1", "monday_fr_hr", "8"));
		assertEquals("Illigal operation. Working hour information is empty for all days.", mc.getErrMsg());
		assertEquals(10, vWH.size());

		// The weekday checkboxes 1_ and 7_ come back as weekday holidays 0 and 6, one less than
		// the number in the parameter name.
		Vector vCal = mc.operateOnWHCalendar(dbOP, TestData.request("page_action", "1", "1_", "1", "7_", "1"));
		assertEquals("[0, 6]", vCal.elementAt(0).toString());
		// This first call adds the fixed holiday; the identical call after it reports the day as
		// already set.
		mc.operateOnWHCalendar(dbOP, TestData.request("page_action", "2", "month_", "11", "day_", "25"));
		vCal = mc.operateOnWHCalendar(dbOP, TestData.request("page_action", "2", "month_", "11", "day_", "25"));
		assertEquals("This day is already set to holiday", mc.getErrMsg());
		// Month 11 is shown as Dec., so the fixed-holiday month is counted from zero.
		assertEquals("Dec.", ((Vector) vCal.elementAt(1)).elementAt(1));
		// A request with date_ and year_ but no page_action adds a dated holiday, listed at
		// position 1 of element 2 as 2/5/2026.
		vCal = mc.operateOnWHCalendar(dbOP, TestData.request("date_", "02/05/2026", "year_", "2026"));
		assertEquals("2/5/2026", ((Vector) vCal.elementAt(2)).elementAt(1));
		mc.operateOnWHCalendar(dbOP, TestData.request("date_", "02/05/2026", "year_", "2026"));
		assertEquals("This day is already set to holiday", mc.getErrMsg());
		// Removing the dated holiday with page_action 30 and its index, read from position 0 of
		// element 2, leaves element 2 null.
		vCal = mc.operateOnWHCalendar(dbOP, TestData.request("page_action", "30", "info_index",
				(String) ((Vector) vCal.elementAt(2)).elementAt(0), "year_", "2026"));
		assertNull(vCal.elementAt(2));

		// hours saved, then a holiday added on the same page: the holiday is kept
		TestData.page(db -> {
			mc.operateOnWH(db, TestData.request("page_action", "1", "sunday_fr_hr", "9", "sunday_fr_min", "0",
					"sunday_to_hr", "12", "sunday_to_min", "0"));
			return mc.operateOnWHCalendar(db, TestData.request("page_action", "2", "month_", "5", "day_", "12"));
		});
		// The outer connection reads the calendar after the page has finished, so the holiday row
		// has to outlive that page.
		assertEquals("12", TestData.value(dbOP, "select DAY_ from LMS_CL_CALENDAR where MONTH_ = 5"));
		dbOP.cleanUP();
	}

	@Test
	void holidayCalendarPutsEachHolidayInItsMonth() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		// Seeds one weekday holiday (0), one fixed holiday (month 11, day 25), one dated holiday
		// and Monday working hours directly in the tables.
		TestData.exec(dbOP, "insert into LMS_CL_CALENDAR (HOLIDAY_WEEKDAY) values (0)",
				"insert into LMS_CL_CALENDAR (MONTH_, DAY_) values (11, 25)",
				"insert into LMS_CL_CALENDAR (DATE_HOLIDAY, YEAR_) values ('2026-02-05', 2026)",
				"insert into LMS_CL_WH (WEEK_DAY, HOUR_FR_24, MIN_FR, HOUR_TO_24, MIN_TO) values (1, 8, 0, 17, 0)");
		// Element 0 is a 5-element Vector and element 1 the number 4. From element 2 on, each
		// month opens with an Integer marker followed by its holiday dates as strings.
		Vector vCal = new MgmtCirculation().getHolidayCalendar(dbOP, 2026);
		assertEquals(5, ((Vector) vCal.elementAt(0)).size());
		assertEquals(4, vCal.elementAt(1));
		Vector vFeb = new Vector(), vDec = new Vector();
		int iMonth = 0;
		// Counts the markers to know which month each date string belongs to; the second marker
		// opens February and the twelfth December.
		for (int i = 2; i < vCal.size(); ++i) {
			if (vCal.elementAt(i) instanceof Integer)
				++iMonth;
			else if (iMonth == 2)
				vFeb.addElement(vCal.elementAt(i));
			else if (iMonth == 12)
				vDec.addElement(vCal.elementAt(i));
		}
		assertEquals(12, iMonth);
		// February 1, 2026 is a Sunday, so weekday 0 yields the Sundays 1, 8, 15 and 22, with the
		// dated holiday on the 5th placed in date order among them.
		assertEquals("[2/1/2026, 2/5/2026, 2/8/2026, 2/15/2026, 2/22/2026]", vFeb.toString());
		assertTrue(vDec.contains("12/25/2026"));
		// December 2026 has Sundays on the 6th, 13th, 20th and 27th, and the fixed holiday on the
		// 25th makes 5.
		assertEquals(5, vDec.size());
		dbOP.cleanUP();
	}

	@Test
	void patronTypeAssignedChangedAndUserBlocked() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		String strFaculty = faculty(dbOP);
		// E-1 is a user with AUTH_TYPE_INDEX 2, while TestData.patron creates S-1, whom MgmtPatron
		// treats as a student below.
		TestData.exec(dbOP, "insert into LMS_PATRON_TYPE (PATRON_TYPE) values ('Staff')",
				"insert into USER_TABLE (ID_NUMBER, FNAME, LNAME, AUTH_TYPE_INDEX) values ('E-1', 'Rosa', 'Lim', 2)");
		TestData.patron(dbOP, "S-1");
		String strStaff = TestData.value(dbOP, "select PATRON_TYPE_INDEX from LMS_PATRON_TYPE where PATRON_TYPE = 'Staff'");
		MgmtPatron mp = new MgmtPatron();
		// The first assignment for a user reports assigned; a later one for the same user reports
		// changed, and the stored type then reads Staff.
		assertTrue(mp.operateOnPatron(dbOP, TestData.request("user_id", "E-1", "PATRON_TYPE_INDEX", strFaculty), 2));
		assertEquals("Patron type assigned successfully.", mp.getErrMsg());
		assertTrue(mp.operateOnPatron(dbOP, TestData.request("user_id", "E-1", "PATRON_TYPE_INDEX", strStaff), 2));
		assertEquals("Patron type information changed successfully.", mp.getErrMsg());
		assertEquals(strStaff, TestData.value(dbOP, "select PATRON_TYPE_INDEX from LMS_USER_PATRON_TYPE where USER_INDEX = "
				+ "(select USER_INDEX from USER_TABLE where ID_NUMBER = 'E-1')"));
		assertFalse(mp.operateOnPatron(dbOP, TestData.request("user_id", "S-1", "PATRON_TYPE_INDEX", strFaculty), 2));
		assertEquals(" Can't modify authentication type of student.", mp.getErrMsg());
		assertFalse(mp.operateOnPatron(dbOP, TestData.request("user_id", "E-9", "PATRON_TYPE_INDEX", strStaff), 2));
		assertEquals("Library ID : E-9 does not exist.", mp.getErrMsg());
		// Patron type 1 is the Student type and is refused for a non-student.
		assertFalse(mp.operateOnPatron(dbOP, TestData.request("user_id", "E-1", "PATRON_TYPE_INDEX", "1"), 2));
		assertEquals("Patron type student is by default given to students and can't be changed.", mp.getErrMsg());
		assertFalse(mp.operateOnPatron(dbOP, TestData.request("user_id", "E-1"), 2));
		assertEquals("Patron type information is missing.", mp.getErrMsg());

		// Action 1 on a user who was never blocked is refused. After action 0 writes BLOCK_STATUS
		// 1, the same action 1 succeeds and sets it back to 0.
		assertFalse(mp.operateOnPatron(dbOP, TestData.request("user_id", "E-1", "PATRON_TYPE_INDEX", strStaff), 1));
		assertEquals("User is already active user.", mp.getErrMsg());
		assertTrue(mp.operateOnPatron(dbOP, TestData.request("user_id", "E-1", "PATRON_TYPE_INDEX", strStaff), 0));
		assertEquals("1", TestData.value(dbOP, "select BLOCK_STATUS from LMS_BLOCK_USER"));
		assertTrue(mp.operateOnPatron(dbOP, TestData.request("user_id", "E-1", "PATRON_TYPE_INDEX", strStaff), 1));
		assertEquals("Patron activated successfully.", mp.getErrMsg());
		assertEquals("0", TestData.value(dbOP, "select BLOCK_STATUS from LMS_BLOCK_USER"));
		dbOP.cleanUP();
	}

	@Test
	void outsideMembersAreCreatedFoundEditedAndRemoved() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		MgmtPatron mp = new MgmtPatron();
		// OM-2 is added first and OM-1 second, yet the listing below puts OM-1 (Abad) first.
		assertNotNull(mp.operateOnOutsideMember(dbOP, TestData.request("emp_id", "OM-2", "fname", "Carlo", "lname", "Yap",
				"dob", "01/15/1980", "tel_no", "555-0101", "address", "Cebu", "gender", "1"), 1));
		assertNotNull(mp.operateOnOutsideMember(dbOP, TestData.request("emp_id", "OM-1", "fname", "Lea", "lname", "Abad",
				"dob", "07/04/1975", "tel_no", "555-0102", "address", "Davao", "gender", "0"), 1));
		// om-1 clashes with OM-1, so IDs are compared without regard to case; the message echoes
		// the ID as sent.
		assertNull(mp.operateOnOutsideMember(dbOP, TestData.request("emp_id", "om-1", "fname", "X", "lname", "Y",
				"dob", "07/04/1975", "tel_no", "1", "address", "Z", "gender", "0"), 1));
		assertEquals("ID : om-1 exists.", mp.getErrMsg());
		// 31/31/1975 has no valid month, and the add fails with the format message.
		assertNull(mp.operateOnOutsideMember(dbOP, TestData.request("emp_id", "OM-3", "fname", "X", "lname", "Y",
				"dob", "31/31/1975", "tel_no", "1", "address", "Z", "gender", "0"), 1));
		assertEquals("Wrong DOB format. Please enter in mm/dd/yyyy format.", mp.getErrMsg());

		Vector vAll = mp.operateOnOutsideMember(dbOP, TestData.request(), 4);
		// Two members of 9 elements each, with the last name at 4 and the date of birth at 6,
		// shown without leading zeros; the second row's last name sits at 9 + 4 = 13.
		assertEquals(18, vAll.size());
		assertEquals("Abad", vAll.elementAt(4));
		assertEquals("7/4/1975", vAll.elementAt(6));
		assertEquals("Yap", vAll.elementAt(13));
		// Creating an outside member also gives it the Outside Researcher patron type.
		assertEquals("Outside Researcher", TestData.value(dbOP, "select PATRON_TYPE from LMS_PATRON_TYPE join LMS_USER_PATRON_TYPE "
				+ "on (LMS_USER_PATRON_TYPE.PATRON_TYPE_INDEX = LMS_PATRON_TYPE.PATRON_TYPE_INDEX) where USER_INDEX = " + vAll.elementAt(0)));

		// Action 6 looks a member up by emp_id and returns its index at position 0.
		String strYap = (String) mp.operateOnOutsideMember(dbOP, TestData.request("emp_id", "OM-2"), 6).elementAt(0);
		assertNotNull(mp.operateOnOutsideMember(dbOP, TestData.request("info_index", strYap, "emp_id", "OM-2", "fname", "Carlo",
				"lname", "Yapchiongco", "dob", "01/15/1980", "tel_no", "555-0199", "address", "Cebu City", "gender", "1"), 2));
		Vector vOne = mp.operateOnOutsideMember(dbOP, TestData.request("info_index", strYap), 3);
		assertEquals("Yapchiongco", vOne.elementAt(4));
		assertEquals("555-0199", vOne.elementAt(7));
		assertNotNull(mp.operateOnOutsideMember(dbOP, TestData.request("info_index", strYap), 0));
		// One member remains after the delete, so the listing shrinks to 9.
		assertEquals(9, mp.operateOnOutsideMember(dbOP, TestData.request(), 4).size());

		// a member created, then another removed on the same page: the removal is kept
		TestData.page(db -> {
			mp.operateOnOutsideMember(db, TestData.request("emp_id", "OM-3", "fname", "Ria", "lname", "Go",
					"dob", "03/03/1990", "tel_no", "555-0103", "address", "Iloilo", "gender", "0"), 1);
			// vAll still holds Abad's index from the earlier listing, so this step removes Abad
			// while OM-3 is created in the same page.
			return mp.operateOnOutsideMember(db, TestData.request("info_index", (String) vAll.elementAt(0)), 0);
		});
		// After the page, the first listed member is OM-3, whose ID sits at position 1.
		assertEquals("OM-3", mp.operateOnOutsideMember(dbOP, TestData.request(), 4).elementAt(1));
		dbOP.cleanUP();
	}

	@Test
	void systemInformationIsSavedThenChanged() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		MgmtSysInfo si = new MgmtSysInfo();
		// With the usual test request but nothing saved, action 2 returns null with the
		// not-created message.
		assertNull(si.saveInfo(dbOP, TestData.request(), 2));
		assertEquals("Information not created.", si.getErrMsg());
		// A bare MockHttpServletRequest, unlike one from TestData.request, is treated as logged
		// out.
		assertNull(si.saveInfo(dbOP, new MockHttpServletRequest(), 2));
		assertEquals("You are logged out. Please login.", si.getErrMsg());
		Vector vInfo = si.saveInfo(dbOP, TestData.request("MARC_CODE", "PH-SC", "CONTACT_PERSON", "Ana O'Hara", "CITY", "Cebu",
				"PROVIENCE", "7", "COUNTRY", "63", "CLASS_TYPE", "1", "STAT_MONTH", "6"), 1);
		// The apostrophe in the contact name survives the save and the read-back.
		assertEquals("Ana O'Hara", vInfo.elementAt(1));
		assertEquals("63", vInfo.elementAt(6));
		// A second save replaces the single information row: the new values come back and the
		// table still counts one row.
		vInfo = si.saveInfo(dbOP, TestData.request("MARC_CODE", "PH-SC2", "CONTACT_PERSON", "Ben", "CITY", "Cebu",
				"PROVIENCE", "7", "COUNTRY", "63", "CLASS_TYPE", "2", "STAT_MONTH", "6"), 1);
		assertEquals("PH-SC2", vInfo.elementAt(0));
		assertEquals("2", vInfo.elementAt(11));
		assertEquals("1", TestData.value(dbOP, "select count(*) from LMS_ADM_SYSINFO"));
		// A non-numeric PROVIENCE makes the save fail with the combined validation message.
		assertNull(si.saveInfo(dbOP, TestData.request("PROVIENCE", "seven", "COUNTRY", "63", "CLASS_TYPE", "2", "STAT_MONTH", "6"), 1));
		assertEquals("Invalid province, country, class or statistics month information.", si.getErrMsg());
		dbOP.cleanUP();
	}
}

/*
 * Tests how LibraryAttendance manages library locations and log-in terminals and records patron
 * visits, each test on its own fresh database from TestData. Locations and terminals go through
 * one method per table, driven by an operation code; in these tests 1 adds, 2 edits, 0 deletes, 3
 * fetches one row and 4 lists every row. The helpers seed location "Main" with a terminal bound to
 * the loopback address and enrolled students, so that recordAttendance can accept a visit.
 * Assertions check the returned Vectors, the getErrMsg text after a null result, and rows written
 * to LMS_ATTENDANCE.
 */
package lms;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import utility.DBOperation;

/** Library locations, log-in terminals and recording a patron's visit. */
class AttendanceRecordTest {

	/**
	 * Fixes the school year at 2024-2025 so that only the scanned id and the term change between
	 * calls. The result is null when recording fails, with the reason left in getErrMsg.
	 */
	private static Vector record(LibraryAttendance la, DBOperation dbOP, String strID, String strSemester) {
		return la.recordAttendance(dbOP, TestData.request("stud_id", strID, "sy_from", "2024", "sy_to", "2025", "semester", strSemester), true);
	}

	/** location "Main" and the loopback address as its terminal */
	private static void terminal(DBOperation dbOP) {
		LibraryAttendance la = new LibraryAttendance();
		assertNotNull(la.operateOnLibLoc(dbOP, TestData.request("loc_name", "Main", "loc_detail", "Ground floor"), 1));
		assertNotNull(la.operateOnLoginTerm(dbOP, TestData.request("ip_addr", "127.0.0.1", "loc_index", "1"), 1));
	}

	/** a college student of BSM enrolled in sy_from 2024 for the term given */
	private static String student(DBOperation dbOP, String strID, int iSemester) throws Exception {
		// Seeds the college and course only once per database, so a second student reuses them.
		// The history row below refers to course index 1, the first one generated.
		if (TestData.value(dbOP, "select COURSE_INDEX from COURSE_OFFERED") == null)
			TestData.exec(dbOP, "insert into COLLEGE (C_CODE, C_NAME) values ('CAS', 'Arts and Sciences')",
					"insert into COURSE_OFFERED (C_INDEX, COURSE_CODE, COURSE_NAME, DEGREE_TYPE) values (1, 'BSM', 'BS Math', 0)");
		String strUserIndex = TestData.patron(dbOP, strID);
		TestData.exec(dbOP, "insert into STUD_CURRICULUM_HIST (USER_INDEX, COURSE_INDEX, SY_FROM, SEMESTER, YEAR_LEVEL) values ("
				+ strUserIndex + ", 1, 2024, " + iSemester + ", 2)");
		return strUserIndex;
	}

	@Test
	void addsEditsListsAndDeletesLocations() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		LibraryAttendance la = new LibraryAttendance();
		assertNotNull(la.operateOnLibLoc(dbOP, TestData.request("loc_name", "Main", "loc_detail", "Ground floor"), 1));
		assertNotNull(la.operateOnLibLoc(dbOP, TestData.request("loc_name", "Annex", "loc_detail", "2nd floor"), 1));
		// This edit carries no info_index, yet the listing below shows Main's detail changed.
		assertNotNull(la.operateOnLibLoc(dbOP, TestData.request("loc_name", "Main", "loc_detail", "Whole ground floor"), 2));
		// The listing is flat, with three entries per location: index, name and detail. Here Annex
		// (2) comes before Main (1).
		assertEquals(java.util.List.of("2", "Annex", "2nd floor", "1", "Main", "Whole ground floor"),
				la.operateOnLibLoc(dbOP, TestData.request(), 4));

		assertNotNull(la.operateOnLibLoc(dbOP, TestData.request("info_index", "2"), 0));
		// After index 2 is deleted, only Main's three entries remain.
		assertEquals(3, la.operateOnLibLoc(dbOP, TestData.request(), 4).size());
		assertNull(la.operateOnLibLoc(dbOP, TestData.request("loc_name", "", "loc_detail", "x"), 1));
		assertEquals("Location name can't be empty.", la.getErrMsg());
		dbOP.cleanUP();
	}

	@Test
	void addsEditsListsAndDeletesTerminals() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		terminal(dbOP);
		LibraryAttendance la = new LibraryAttendance();
		assertNotNull(la.operateOnLibLoc(dbOP, TestData.request("loc_name", "Annex", "loc_detail", "2nd floor"), 1));
		assertNotNull(la.operateOnLoginTerm(dbOP, TestData.request("ip_addr", "10.0.0.*", "loc_index", "2"), 1));
		// Each terminal gives five entries: its index, its address, its location's index, name and
		// detail. The wildcard address "10.0.0.*" is accepted.
		assertEquals(java.util.List.of("2", "10.0.0.*", "2", "Annex", "2nd floor", "1", "127.0.0.1", "1", "Main", "Ground floor"),
				la.operateOnLoginTerm(dbOP, TestData.request(), 4));

		assertNotNull(la.operateOnLoginTerm(dbOP, TestData.request("info_index", "2", "ip_addr", "10.0.0.7", "loc_index", "1"), 2));
		// Code 3 returns the same five entries for the one terminal named by info_index, now moved
		// to location 1.
		assertEquals(java.util.List.of("2", "10.0.0.7", "1", "Main", "Ground floor"),
				la.operateOnLoginTerm(dbOP, TestData.request("info_index", "2"), 3));
		assertNotNull(la.operateOnLoginTerm(dbOP, TestData.request("info_index", "2"), 0));
		assertEquals(5, la.operateOnLoginTerm(dbOP, TestData.request(), 4).size());
		// An add, an edit and a delete touched terminal 2, and the change log holds two rows for
		// the terminal table.
		assertEquals("2", TestData.value(dbOP, "select count(*) from DB_CHANGE_LOG where CHANGE_NAME = 'LMS_LOGIN_TERMINAL'"));

		// An address already bound to a terminal is refused even for a different location.
		assertNull(la.operateOnLoginTerm(dbOP, TestData.request("ip_addr", "127.0.0.1", "loc_index", "2"), 1));
		assertEquals("IP Address is in use.", la.getErrMsg());
		// The octet 300 falls outside 0 to 255, so the address is rejected.
		assertNull(la.operateOnLoginTerm(dbOP, TestData.request("ip_addr", "10.0.300.1", "loc_index", "2"), 1));
		assertEquals("Invalid IP address format.", la.getErrMsg());
		dbOP.cleanUP();
	}

	@Test
	void recordsVisitsAtTheTerminal() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		terminal(dbOP);
		String strUser1 = student(dbOP, "S-1", 1), strUser2 = student(dbOP, "S-2", 1);
		LibraryAttendance la = new LibraryAttendance();
		Vector vResult = record(la, dbOP, "S-1", "1");
		// Element 2 is TRUE when a visit was written, element 0 holds the patron's details and
		// element 1 holds their loans.
		assertEquals(Boolean.TRUE, vResult.elementAt(2));
		Vector vUser = (Vector) vResult.elementAt(0);
		assertEquals(java.util.List.of("1", "S-1", "Ana", "Cruz", "Reyes", "STUDENT", "BS Math"), vUser.subList(0, 7));
		assertNull(vResult.elementAt(1));// no loans
		assertNotNull(record(la, dbOP, "S-2", "1"));

		// Each row must carry location 1, school year 2024, term 1, today's date and an hour value
		// within 0 to 24.
		assertEquals(strUser1 + ",1,2024,1,TRUE;" + strUser2 + ",1,2024,1,TRUE", TestData.value(dbOP,
				"select listagg(concat_ws(',', USER_INDEX, LOC_INDEX, SY_FROM, SEMESTER, TIME_IN_DATE = CURRENT_DATE), ';') "
						+ "within group (order by USER_INDEX) from LMS_ATTENDANCE where TIME_IN_24 between 0 and 24"));
		// An id that matches neither a patron nor a book yields null.
		assertNull(record(la, dbOP, "X-9", "1"));
		assertEquals("Information not found.", la.getErrMsg());
		dbOP.cleanUP();
	}

	@Test
	void recordsOnlyAtARegisteredTerminal() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		terminal(dbOP);
		student(dbOP, "S-1", 1);
		LibraryAttendance la = new LibraryAttendance();
		MockHttpServletRequest req = TestData.request("stud_id", "S-1", "sy_from", "2024", "sy_to", "2025", "semester", "1");
		req.setRemoteAddr("10.0.0.9");
		assertNull(la.recordAttendance(dbOP, req, true));
		assertEquals("IP address : 10.0.0.9 is not assigned for login terminal.", la.getErrMsg());

		// Deleting terminal 1 leaves even the loopback address unregistered.
		assertNotNull(la.operateOnLoginTerm(dbOP, TestData.request("info_index", "1"), 0));
		assertNull(record(la, dbOP, "S-1", "1"));
		assertEquals("IP address : 127.0.0.1 is not assigned for login terminal.", la.getErrMsg());
		// Neither refused call wrote an attendance row.
		assertEquals("0", TestData.value(dbOP, "select count(*) from LMS_ATTENDANCE"));
		dbOP.cleanUP();
	}

	@Test
	void aLentBooksNumberFindsItsBorrowerAndRecordsNothing() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		terminal(dbOP);
		student(dbOP, "S-1", 1);
		String strBook = TestData.book(dbOP, "B-100", "Noli Me Tangere");
		BookIssue bi = new BookIssue();
		assertNotNull(bi.issueBookNew(dbOP, TestData.request("user_id", "S-1", "sy_from", "2024", "sy_to", "2025", "offering_sem", "1",
				"max_to_issue", "1", "ACCESSION_NO0", "B-100", "BORROWING_DUE0", "12/31/2099")), bi.getErrMsg());
		LibraryAttendance la = new LibraryAttendance();
		// A lent book's accession number resolves to its borrower, and the FALSE marks that no
		// visit was written.
		Vector vResult = record(la, dbOP, "B-100", "1");
		assertEquals(Boolean.FALSE, vResult.elementAt(2));
		assertEquals("S-1", ((Vector) vResult.elementAt(0)).elementAt(1));
		Vector vLoans = (Vector) vResult.elementAt(1);
		assertEquals(java.util.List.of("0", strBook, "0", "B-100", "Noli Me Tangere"), vLoans.subList(0, 5));
		assertEquals("0", TestData.value(dbOP, "select count(*) from LMS_ATTENDANCE"));
		dbOP.cleanUP();
	}

	@Test
	void recordsUnderTheTermTheStudentIsEnrolledIn() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		terminal(dbOP);
		// summer attendance allowed: a student enrolled only in the summer before the 1st term is recorded in that summer
		String strSummer = TestData.patron(dbOP, "S-1");
		// With summer attendance allowed, S-1 is enrolled only in term 0 of 2023, at course 0 and
		// year level 1, matching the Grade 1 level row.
		TestData.exec(dbOP, "insert into READ_PROPERTY_FILE (PROP_NAME, PROP_VAL) values ('ALLOW_SUMMER_ATTENDANCE', '1')",
				"insert into STUD_CURRICULUM_HIST (USER_INDEX, COURSE_INDEX, SY_FROM, SEMESTER, YEAR_LEVEL) values (" + strSummer
						+ ", 0, 2023, 0, 1)",
				"insert into BED_LEVEL_INFO (LEVEL_NAME, G_LEVEL, EDU_LEVEL_NAME, EDU_LEVEL) values ('Grade 1', 1, 'Elementary', 1)");
		LibraryAttendance la = new LibraryAttendance();
		// For this basic education student, the sixth detail shows the level name where a college
		// student's course name appears.
		assertEquals("Grade 1", ((Vector) record(la, dbOP, "S-1", "1").elementAt(0)).elementAt(6));
		String strFirst = student(dbOP, "S-2", 1);
		assertNotNull(record(la, dbOP, "S-2", "1"));
		// basic education (course index 0 in the 1st term) is recorded in the 1st term all year
		String strBasic = TestData.patron(dbOP, "S-3");
		TestData.exec(dbOP, "insert into STUD_CURRICULUM_HIST (USER_INDEX, COURSE_INDEX, SY_FROM, SEMESTER, YEAR_LEVEL) values (" + strBasic
				+ ", 0, 2024, 1, 1)");
		// The request names term 2, but the visit is stored under term 1, the only term this
		// student is enrolled in.
		assertNotNull(record(la, dbOP, "S-3", "2"));
		assertEquals(strSummer + ":2023-0;" + strFirst + ":2024-1;" + strBasic + ":2024-1", TestData.value(dbOP,
				"select listagg(USER_INDEX || ':' || SY_FROM || '-' || SEMESTER, ';') within group (order by USER_INDEX) from LMS_ATTENDANCE"));
		dbOP.cleanUP();
	}
}

/*
 * Builds one shared set of library visits and checks each attendance report of LibraryAttendance
 * against counts traced by hand. visits() starts from a fresh database and adds a location, a
 * terminal, one college with one course, one basic-education level, three students and two staff.
 * It then records six visits through recordAttendance and rewrites each one to a fixed day and
 * hour. Each test calls report methods with requests built by req, which always carry school year
 * 2024 and semester 1, and compares the returned vectors field by field. The last test also checks
 * that no TEMP work table is left behind, whether a report succeeds or fails.
 */
package lms;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import utility.DBOperation;

/** The attendance reports, on visits recorded at the loopback terminal and moved to set days and hours. */
class AttendanceReportTest {

	/**
	 * School year and semester that req puts ahead of the extra parameters; they match the SY_FROM
	 * 2024 and SEMESTER 1 of each curriculum row that student inserts.
	 */
	private static final String[] TERM = {"sy_from", "2024", "semester", "1"};

	/**
	 * Builds a request from TERM followed by the name/value pairs given; for example
	 * req("show_faculty", "1") yields sy_from=2024, semester=1, show_faculty=1.
	 */
	private static javax.servlet.http.HttpServletRequest req(String... astrMore) {
		// copyOf makes the array long enough for both parts and pads the tail with nulls, which
		// the arraycopy below overwrites.
		String[] astr = Arrays.copyOf(TERM, TERM.length + astrMore.length);
		System.arraycopy(astrMore, 0, astr, TERM.length, astrMore.length);
		return TestData.request(astr);
	}

	/**
	 * Adds a student patron with a first name, a gender and a curriculum row for 2024 semester 1
	 * with the course and year level given, then returns the USER_INDEX. B-1 is given course 0,
	 * and the reports count it under the basic-education level and not under the college.
	 */
	private static String student(DBOperation dbOP, String strID, int iCourse, int iYear, String strGender, String strFName)
			throws Exception {
		// TestData.patron creates the user from the ID number and returns its index, which the
		// three statements below key on.
		String strUser = TestData.patron(dbOP, strID);
		TestData.exec(dbOP, "update USER_TABLE set FNAME = '" + strFName + "' where USER_INDEX = " + strUser,
				"insert into STUD_CURRICULUM_HIST (USER_INDEX, COURSE_INDEX, SY_FROM, SEMESTER, YEAR_LEVEL) values (" + strUser + ", "
						+ iCourse + ", 2024, 1, " + iYear + ")",
				"insert into INFO_PERSONAL (USER_INDEX, GENDER) values (" + strUser + ", '" + strGender + "')");
		return strUser;
	}

	/** a staff member: a female teacher of CAS/MATH, or a member of the patron type given */
	private static String staff(DBOperation dbOP, String strID, String strFName, String strPatronType) throws Exception {
		// The user row must exist before its index can be read back by ID number, so ID numbers
		// must be unique across the data.
		TestData.exec(dbOP, "insert into USER_TABLE (ID_NUMBER, FNAME, LNAME, AUTH_TYPE_INDEX) values ('" + strID + "', '" + strFName
				+ "', 'Santos', 1)");
		String strUser = TestData.value(dbOP, "select USER_INDEX from USER_TABLE where ID_NUMBER = '" + strID + "'");
		// A null patron type makes a teaching-staff row in college 1 and department 1, which the
		// faculty views count under CAS. Otherwise a non-teaching row is linked to the named
		// patron type; if no LMS_PATRON_TYPE row has that name, the insert-select adds nothing.
		if (strPatronType == null)
			TestData.exec(dbOP, "insert into INFO_FACULTY_BASIC (USER_INDEX, C_INDEX, D_INDEX, TEACHING_STAFF, GENDER) values (" + strUser
					+ ", 1, 1, 1, 1)");
		else
			TestData.exec(dbOP, "insert into INFO_FACULTY_BASIC (USER_INDEX, GENDER) values (" + strUser + ", 0)",
					"insert into LMS_USER_PATRON_TYPE (USER_INDEX, PATRON_TYPE_INDEX) select " + strUser
							+ ", PATRON_TYPE_INDEX from LMS_PATRON_TYPE where PATRON_TYPE = '" + strPatronType + "'");
		return strUser;
	}

	/** records a visit through recordAttendance and moves it to the day and hour given */
	private static void visit(DBOperation dbOP, String strID, String strDate, double dHour) throws Exception {
		// The visit is recorded at the current time and must succeed; sy_to completes the term the
		// request names.
		assertNotNull(new LibraryAttendance().recordAttendance(dbOP, req("stud_id", strID, "sy_to", "2025"), true));
		// Milliseconds of the wanted moment: local midnight of the date plus the hour fraction.
		// For example, 9.7 hours gives 34,920,000 ms, which is 9:42.
		long lTime = java.sql.Timestamp.valueOf(strDate + " 00:00:00").getTime() + Math.round(dHour * 3600000);
		// Each earlier row has already been moved into 2024, so only the row just recorded has a
		// TIME_IN_DATE after 2025-01-01, and each call moves only the new visit. This holds only
		// while the clock reads a later date than that.
		TestData.exec(dbOP, "update LMS_ATTENDANCE set TIME_IN_DATE = '" + strDate + "', TIME_IN_24 = " + dHour + ", TIME_IN = "
				+ lTime + " where TIME_IN_DATE > '2025-01-01'");
	}

	/**
	 * CAS (department MATH, course BSM) and Grade 1; students S-1 Bea (BSM 2nd year, F), S-2 Carl (BSM 1st year, M),
	 * B-1 Dan (Grade 1, M), teacher F-1 Faye and special member M-1 Mia. Monday 6/3/2024: Bea 9.7, Carl 9.2,
	 * Dan 13.5, Faye 9.9; Tuesday 6/4/2024: Bea 10.2, Mia 14.
	 */
	private static DBOperation visits() throws Exception {
		// Every test calls this, so each one starts from an empty database with the same six
		// visits.
		DBOperation dbOP = TestData.freshDb();
		LibraryAttendance la = new LibraryAttendance();
		// Location 1 is created first because the terminal below refers to it through loc_index.
		assertNotNull(la.operateOnLibLoc(dbOP, TestData.request("loc_name", "Main", "loc_detail", "Ground floor"), 1));
		assertNotNull(la.operateOnLoginTerm(dbOP, TestData.request("ip_addr", "127.0.0.1", "loc_index", "1"), 1));
		// The department and course refer to college and department 1, the indexes the student and
		// staff rows use. YEAR_DATELIST gives the two visit days CUR_DAY 1 and 2, the day numbers
		// the weekly report pairs with Monday and Tuesday.
		TestData.exec(dbOP, "insert into COLLEGE (C_CODE, C_NAME) values ('CAS', 'Arts and Sciences')",
				"insert into DEPARTMENT (D_CODE, D_NAME, C_INDEX) values ('MATH', 'Mathematics', 1)",
				"insert into COURSE_OFFERED (C_INDEX, COURSE_CODE, COURSE_NAME, D_INDEX, DEGREE_TYPE) values (1, 'BSM', 'BS Math', 1, 0)",
				"insert into BED_LEVEL_INFO (LEVEL_NAME, G_LEVEL, EDU_LEVEL_NAME, EDU_LEVEL) values ('Grade 1', 1, 'Elementary', 1)",
				"insert into YEAR_DATELIST (ACTUAL_DATE, CUR_DAY) values ('2024-06-03', 1), ('2024-06-04', 2)");
		// Creation order fixes the USER_INDEX values, but the tests that need them read them back
		// by ID number.
		student(dbOP, "S-1", 1, 2, "F", "Bea");
		student(dbOP, "S-2", 1, 1, "M", "Carl");
		student(dbOP, "B-1", 0, 1, "M", "Dan");
		staff(dbOP, "F-1", "Faye", null);
		staff(dbOP, "M-1", "Mia", "Special Member");
		// Hours as decimals: 9.7 is 9:42, 9.2 is 9:12, 13.5 is 1:30 PM, 9.9 is 9:54, 10.2 is 10:12
		// and 14 is 2:00 PM, the times the detailed report prints.
		visit(dbOP, "S-1", "2024-06-03", 9.7);
		visit(dbOP, "S-2", "2024-06-03", 9.2);
		visit(dbOP, "B-1", "2024-06-03", 13.5);
		visit(dbOP, "F-1", "2024-06-03", 9.9);
		visit(dbOP, "S-1", "2024-06-04", 10.2);
		visit(dbOP, "M-1", "2024-06-04", 14);
		return dbOP;
	}

	/**
	 * Counts tables whose names begin with TEMP; the last test expects "0" after every report
	 * call.
	 */
	private static String workTables(DBOperation dbOP) {
		return TestData.value(dbOP, "select count(*) from INFORMATION_SCHEMA.TABLES where TABLE_NAME like 'TEMP%'");
	}

	/**
	 * Leading entries of the column header in the student views, ahead of the college or level
	 * pair; the faculty view has none of them.
	 */
	private static final List<String> PATRON_COLUMNS = Arrays.asList("Outside Researcher", null, "Special Member", null);

	@Test
	void countsPerHourOfADay() throws Exception {
		DBOperation dbOP = visits();
		LibraryAttendance la = new LibraryAttendance();
		Vector[] av = la.getDailyAttendance(dbOP, req("show_date", "06/03/2024", "time_fr", "7", "time_to", "18"));
		// One entry per starting hour from time_fr up to time_to minus one: 7 through 17, which is
		// 11 entries beginning with 7.
		assertEquals(11, av[0].size());
		assertEquals(7, av[0].firstElement());
		// The counts come as triples of column, hour and count. Student 9 holds S-1 and S-2,
		// Student 13 holds B-1, and CAS 9 holds only the two college students; the teacher F-1 is
		// not counted without show_faculty.
		assertEquals(concat(PATRON_COLUMNS, "CAS", "Arts and Sciences"), av[1]);
		// 9:42 and 9:12 are in the 9:00 cell
		assertEquals(Arrays.asList("Student", "9", "2", "Student", "13", "1", "CAS", "9", "2"), av[2]);
		// convertTimeInterval labels an hour on a 12-hour clock without AM or PM, so 13 becomes
		// 1:00 - 2:00.
		assertEquals("9:00 - 10:00", la.convertTimeInterval(9));
		assertEquals("1:00 - 2:00", la.convertTimeInterval(13));

		// With show_faculty only the teacher F-1 is counted, so the header holds the college pair
		// alone and one visit falls in the 9:00 cell.
		av = la.getDailyAttendance(dbOP, req("show_date", "06/03/2024", "time_fr", "7", "time_to", "18", "show_faculty", "1"));
		assertEquals(Arrays.asList("CAS", "Arts and Sciences"), av[1]);
		assertEquals(Arrays.asList("CAS", "9", "1"), av[2]);// 9:54
		// show_basic_ed swaps the college pair for level Grade 1, where B-1's 13:30 visit falls;
		// the Student counts stay the same.
		av = la.getDailyAttendance(dbOP, req("show_date", "06/03/2024", "time_fr", "7", "time_to", "18", "show_basic_ed", "1"));
		assertEquals(concat(PATRON_COLUMNS, "Grade 1", "Grade 1"), av[1]);
		assertEquals(Arrays.asList("Student", "9", "2", "Student", "13", "1", "Grade 1", "13", "1"), av[2]);

		// An empty date makes the report return null and set the message that is checked next.
		assertNull(la.getDailyAttendance(dbOP, req("show_date", "", "time_fr", "7", "time_to", "18")));
		assertEquals("Please enter date of report.", la.getErrMsg());
		dbOP.cleanUP();
	}

	/**
	 * Copies into an ArrayList because the list from Arrays.asList has a fixed size and addAll on
	 * it would throw. Object elements let the result equal a Vector holding both nulls and
	 * strings.
	 */
	private static List<Object> concat(List<String> l, String... astr) {
		List<Object> lAll = new java.util.ArrayList<>(l);
		lAll.addAll(Arrays.asList(astr));
		return lAll;
	}

	@Test
	void countsPerDayOfAMonth() throws Exception {
		DBOperation dbOP = visits();
		// month_ counts from 0, so 5 asks for June.
		Vector[] av = new LibraryAttendance().getMonthlyAttendance(dbOP, req("month_", "5", "year_", "2024"));
		// June has 30 days and each takes three entries (date, day of month, weekday), giving 90;
		// the third day, 6/3/2024, starts at index 6.
		assertEquals(90, av[0].size());
		assertEquals(Arrays.asList("6/3/2024", "3", "MONDAY"), av[0].subList(6, 9));
		assertEquals(concat(PATRON_COLUMNS, "CAS", "Arts and Sciences"), av[1]);
		// Triples of column, date and count. Student on 6/3 counts S-1, S-2 and B-1, while CAS on
		// 6/3 counts only S-1 and S-2. M-1's visit shows under Special Member, and F-1 is absent.
		assertEquals(Arrays.asList("Special Member", "6/4/2024", "1", "Student", "6/3/2024", "3", "Student", "6/4/2024", "1",
				"CAS", "6/3/2024", "2", "CAS", "6/4/2024", "1"), av[2]);
		dbOP.cleanUP();
	}

	@Test
	void countsPerWeekdayAndPerTerm() throws Exception {
		DBOperation dbOP = visits();
		LibraryAttendance la = new LibraryAttendance();
		// The day list pairs each CUR_DAY number with its weekday name. The counts are triples of
		// column, day number and count, with the same totals per day as the monthly report.
		Vector[] av = la.getWeeklyAttendance(dbOP, req("date_fr", "06/03/2024", "date_to", "06/04/2024"));
		assertEquals(Arrays.asList("1", "Monday", "2", "Tuesday"), av[0].subList(0, 4));
		assertEquals(Arrays.asList("Special Member", "2", "1", "Student", "1", "3", "Student", "2", "1", "CAS", "1", "2", "CAS", "2", "1"), av[2]);

		// Without dates the semestral report covers the term from TERM and returns pairs of column
		// and count. Student 4 is every student visit, and CAS 3 leaves out B-1.
		av = la.getSemestralAttendance(dbOP, req());
		assertEquals(concat(PATRON_COLUMNS, "CAS", "Arts and Sciences"), av[0]);
		assertEquals(Arrays.asList("Special Member", "1", "Student", "4", "CAS", "3"), av[1]);
		// The faculty view counts F-1's single visit, and the basic-education view counts B-1's
		// visit under Grade 1.
		assertEquals(Arrays.asList("CAS", "1"), la.getSemestralAttendance(dbOP, req("show_faculty", "1"))[1]);
		assertEquals(Arrays.asList("Special Member", "1", "Student", "4", "Grade 1", "1"),
				la.getSemestralAttendance(dbOP, req("show_basic_ed", "1"))[1]);
		dbOP.cleanUP();
	}

	@Test
	void countsPerProgramAndPlotsTheGraph() throws Exception {
		DBOperation dbOP = visits();
		LibraryAttendance la = new LibraryAttendance();
		// Built with TestData.request directly, so only the school year and college 1 are sent,
		// with no semester.
		Vector[] av = la.getDailyAttendanceStatPerProgram(dbOP, TestData.request("sy_from", "2024", "college_name", "1"));
		// The program label joins the college and department codes, which also follow it as
		// separate entries.
		assertEquals(Arrays.asList("CAS-MATH", "CAS", "MATH"), av[0]);
		assertEquals(Arrays.asList("CAS-MATH", "CAS", "MATH", "2024", "1", "3"), av[1]);
		// The two rows differ only in their last count, 3 and 1.
		assertEquals(Arrays.asList("CAS-MATH", "CAS", "MATH", "2024", "1", "1"), av[2]);

		// the last count is the largest; the y axis goes up to the next multiple of 10
		String strHTML = la.plotGraph(new Vector(Arrays.asList("CAS", "Arts and Sciences", "COE", "Engineering")), new int[] {3, 7, 7}, true,
				"College", "Visits", 200, 100, "#FFFFFF", "#FF0000");
		// Bar heights rise by 10 per count on an axis topping at 10, so 3 gives height 30 and 7
		// gives 70; each count is written just before its bar's table.
		assertTrue(strHTML.contains("3<table cellpadding=\"0\" cellspacing=\"0\"><tr><td bgcolor=\"#FF0000\" width=\"100\" height=\"30\">"), strHTML);
		assertTrue(strHTML.contains("7<table cellpadding=\"0\" cellspacing=\"0\"><tr><td bgcolor=\"#FF0000\" width=\"100\" height=\"70\">"), strHTML);
		// Column labels are taken from the codes of the label pairs, not from the names.
		assertTrue(strHTML.contains("<td align=\"center\">CAS</td><td align=\"center\">COE</td>"));
		dbOP.cleanUP();
	}

	@Test
	void listsWhoCameOnADayARangeOrAMonth() throws Exception {
		DBOperation dbOP = visits();
		// User indexes are assigned by the database, so the expected rows read them back by ID
		// number.
		String strBea = TestData.value(dbOP, "select USER_INDEX from USER_TABLE where ID_NUMBER = 'S-1'");
		String strCarl = TestData.value(dbOP, "select USER_INDEX from USER_TABLE where ID_NUMBER = 'S-2'");
		LibraryAttendance la = new LibraryAttendance();
		// Mode 1 lists who came in one hour cell. After the first element come rows of nine
		// fields: user index, ID number, three name fields, course code, a null, year level and
		// visit count.
		Vector vResult = la.getPatronInfoLibAttendance(dbOP, req("header_name", "CAS", "show_date", "06/03/2024", "iTime", "9"), 1);
		assertEquals(Arrays.asList("1", strBea, "S-1", "Bea", "Cruz", "Reyes", "BSM", null, "2", "1", strCarl, "S-2", "Carl", "Cruz", "Reyes",
				"BSM", null, "1", "1"), vResult);

		// With days_ 2 only visits on CUR_DAY 2 within the range count, so among students only
		// S-1's 6/4 visit qualifies; the course and year fields are null in this mode.
		vResult = la.getPatronInfoLibAttendance(dbOP, req("header_name", "Student", "date_fr", "06/01/2024", "date_to", "06/30/2024",
				"days_", "2"), 2);
		assertEquals(Arrays.asList("3", strBea, "S-1", "Bea", "Cruz", "Reyes", null, null, null, "1"), vResult);
		// Mode 3 over June lists the CAS teacher F-1, with department Mathematics at field 6 and
		// one visit at field 9.
		vResult = la.getPatronInfoLibAttendance(dbOP, req("header_name", "CAS", "show_faculty", "1", "month_", "5", "year_", "2024"), 3);
		assertEquals(Arrays.asList("2", "F-1", "Faye", "Mathematics", "1"), Arrays.asList(vResult.get(0), vResult.get(2), vResult.get(3),
				vResult.get(6), vResult.get(9)));
		// date_ 3 narrows the month to 6/3, the day B-1 came; fields 6 and 7 hold the
		// education-level and level names.
		vResult = la.getPatronInfoLibAttendance(dbOP, req("header_name", "Grade 1", "show_basic_ed", "1", "month_", "5", "year_",
				"2024", "date_", "3"), 3);
		assertEquals(Arrays.asList("1", "B-1", "Elementary", "Grade 1", "1", "1"), Arrays.asList(vResult.get(0), vResult.get(2), vResult.get(6),
				vResult.get(7), vResult.get(8), vResult.get(9)));

		// A header name that matches no column makes the call return null with the message checked
		// next.
		assertNull(la.getPatronInfoLibAttendance(dbOP, req("header_name", "XYZ", "show_date", "06/03/2024", "iTime", "9"), 1));
		assertEquals("Reference parameter not found. Please try again.", la.getErrMsg());
		dbOP.cleanUP();
	}

	@Test
	void theGrandTotalListsStudentsByCourseAndEveryPatronByType() throws Exception {
		DBOperation dbOP = visits();
		Vector vResult = new LibraryAttendance().getPatronInfoLibAttendance(dbOP, req("header_name", "Grand Total", "month_", "5",
				"year_", "2024"), 3);
		// The six rows below follow this leading element.
		assertEquals("4", vResult.get(0));
		List<Object> lRows = new java.util.ArrayList<>();
		// Each row is nine fields long; this takes the ID number (offset 1), the course or patron
		// type (offset 5) and the visit count (offset 8).
		for (int i = 1; i < vResult.size(); i += 9)
			lRows.add(vResult.get(i + 1) + " " + vResult.get(i + 5) + " " + vResult.get(i + 8));
		// Students with a course appear twice, once under BSM and once under Student. B-1 appears
		// only under Student and M-1 under its patron type, while the teacher F-1 is absent.
		assertEquals(Arrays.asList("S-1 BSM 2", "S-2 BSM 1", "S-1 Student 2", "S-2 Student 1", "B-1 Student 1", "M-1 Special Member 1"), lRows);
		dbOP.cleanUP();
	}

	@Test
	void detailsAttendanceByPopulation() throws Exception {
		DBOperation dbOP = visits();
		LibraryAttendance la = new LibraryAttendance();
		// The default population is the college students: three visits of 14 fields each make 42
		// elements, and S-2's 9:12 visit comes first.
		Vector vResult = la.getLibAttendanceDetailed(dbOP, req());
		assertEquals(14, la.getElemCount());
		assertEquals(42, vResult.size());
		// Field 1 is the ID number and field 5 the time as hh:mm AM/PM; fields 8 to 11 hold the
		// college and course codes and names.
		assertEquals(Arrays.asList("S-2", "Carl", "09:12 AM", "1", "CAS", "BSM", "Arts and Sciences", "BS Math"), Arrays.asList(vResult.get(1),
				vResult.get(2), vResult.get(5), vResult.get(6), vResult.get(8), vResult.get(9), vResult.get(10), vResult.get(11)));
		// date_fr alone limits the list to that day, which leaves S-1's 10:12 visit as the only
		// record.
		vResult = la.getLibAttendanceDetailed(dbOP, req("date_fr", "06/04/2024"));
		assertEquals(Arrays.asList(14, "S-1", "10:12 AM"), Arrays.asList(vResult.size(), vResult.get(1), vResult.get(5)));

		// attendance_for 0 lists basic-education visits, with the level names where the college
		// and course would be.
		vResult = la.getLibAttendanceDetailed(dbOP, req("attendance_for", "0"));
		assertEquals(Arrays.asList("B-1", "Dan", "Cruz", "Reyes", "01:30 PM", "1", "1", "Elementary", "Grade 1"), vResult.subList(1, 10));
		// attendance_for 2 lists staff in records of 12 fields, F-1 from index 0 and M-1 from 12.
		// Field 8 holds the college code for F-1 and the patron type for M-1.
		vResult = la.getLibAttendanceDetailed(dbOP, req("attendance_for", "2"));
		assertEquals(12, la.getElemCount());
		assertEquals(Arrays.asList("F-1", "Faye", "09:54 AM", "1", "CAS", "Mathematics", "Arts and Sciences", "MATH"), Arrays.asList(vResult.get(1),
				vResult.get(2), vResult.get(5), vResult.get(7), vResult.get(8), vResult.get(9), vResult.get(10), vResult.get(11)));
		assertEquals(Arrays.asList("M-1", "02:00 PM", "Special Member"), Arrays.asList(vResult.get(13), vResult.get(17), vResult.get(20)));
		dbOP.cleanUP();
	}

	@Test
	void summarisesByLevelCourseAndStaff() throws Exception {
		DBOperation dbOP = visits();
		LibraryAttendance la = new LibraryAttendance();
		// The basic summary lists the level names and then keyed counts; its key joins the
		// education level and level name, "ElementaryGrade 1".
		assertEquals(Arrays.asList(Arrays.asList("Elementary", "Grade 1"), Arrays.asList(), Arrays.asList("Elementary", "1"), Arrays.asList("1"), "ElementaryGrade 1",
				"0", "1"), la.getLibAttendanceBasic(dbOP, req()));

		// The college key joins the college name, the course code and a null third field, so it
		// reads "Arts and SciencesBSMnull". Year 2 has S-1's two visits and year 1 has S-2's one.
		Vector vResult = la.getLibAttendanceCollege(dbOP, req());
		assertEquals(Arrays.asList("Arts and Sciences", "BSM", null, "Arts and SciencesBSMnull"), vResult.get(0));
		assertEquals(Arrays.asList("1", "2"), vResult.get(1));// year levels, sorted
		assertEquals(Arrays.asList("Arts and Sciences_2", "2", "Arts and Sciences_1", "1"), vResult.get(2));
		assertEquals(Arrays.asList("2nd Year", "2", "1st Year", "1"), vResult.get(3));
		// Each key with a year appended is followed by two counts: 2 and 0 for year 2, then 0 and
		// 1 for year 1.
		assertEquals(Arrays.asList("Arts and SciencesBSMnull2", "2", "0", "Arts and SciencesBSMnull1", "0", "1"), vResult.subList(4, 10));
		// getYearLevel is indexed by year number, so entry 2 holds the "2nd Year" label.
		assertEquals("2nd Year", la.getYearLevel()[2]);

		// The faculty summary counts F-1 under the college and department and M-1 under SPECIAL
		// MEMBER in upper case; the fourth vector holds the total of 2.
		vResult = la.getLibAttendanceFaculty(dbOP, req());
		assertEquals(Arrays.asList("Arts and Sciences", "Mathematics", "Arts and SciencesMathematics", "SPECIAL MEMBER", "Special Member",
				"SPECIAL MEMBER"), vResult.get(0));
		assertEquals(Arrays.asList("Arts and Sciences", "1", "SPECIAL MEMBER", "1"), vResult.get(2));
		assertEquals(Arrays.asList("2"), vResult.get(3));
		assertEquals(Arrays.asList("Arts and SciencesMathematics", "1", "0", "Special Member", "1", "1"), vResult.subList(4, 10));
		dbOP.cleanUP();
	}

	@Test
	void decemberDaysHaveTheirOwnYearsWeekdays() throws Exception {
		DBOperation dbOP = visits();
		// Gives December 2 a YEAR_DATELIST row, as the June days have, before a visit is moved
		// onto it.
		TestData.exec(dbOP, "insert into YEAR_DATELIST (ACTUAL_DATE, CUR_DAY) values ('2024-12-02', 1)");
		visit(dbOP, "S-2", "2024-12-02", 8);
		// month_ 11 is December: 31 days of 3 entries make 93, starting with Sunday 12/1.
		Vector[] av = new LibraryAttendance().getMonthlyAttendance(dbOP, req("month_", "11", "year_", "2024"));
		assertEquals(93, av[0].size());
		assertEquals(Arrays.asList("12/1/2024", "1", "SUNDAY", "12/2/2024", "2", "MONDAY"), av[0].subList(0, 6));
		// Only the December visit counts; the June visits fall outside the month.
		assertEquals(Arrays.asList("Student", "12/2/2024", "1", "CAS", "12/2/2024", "1"), av[2]);
		dbOP.cleanUP();
	}

	@Test
	void dropsTheWorkTablesOnEveryPath() throws Exception {
		DBOperation dbOP = visits();
		LibraryAttendance la = new LibraryAttendance();
		// Runs a passing daily report, a grand-total list, a staff detail list, and a weekly
		// report over July that fails with "No result found."; none of them may leave a TEMP
		// table.
		assertNotNull(la.getDailyAttendance(dbOP, req("show_date", "06/03/2024", "time_fr", "7", "time_to", "18")));
		assertNotNull(la.getPatronInfoLibAttendance(dbOP, req("header_name", "Student", "show_date", "06/03/2024", "is_total", "1"), 1));
		assertNotNull(la.getLibAttendanceDetailed(dbOP, req("attendance_for", "2")));
		assertNull(la.getWeeklyAttendance(dbOP, req("date_fr", "07/01/2024", "date_to", "07/05/2024")));
		assertEquals("No result found.", la.getErrMsg());
		assertEquals("0", workTables(dbOP));

		// With Student as the only patron type left, each summary report fails with the
		// patron-type message, which is checked after the last call. Each one must still drop its
		// work tables.
		TestData.exec(dbOP, "delete from LMS_PATRON_TYPE where PATRON_TYPE <> 'Student'");
		assertNull(la.getDailyAttendance(dbOP, req("show_date", "06/03/2024", "time_fr", "7", "time_to", "18")));
		assertNull(la.getMonthlyAttendance(dbOP, req("month_", "5", "year_", "2024")));
		assertNull(la.getWeeklyAttendance(dbOP, req("date_fr", "06/03/2024", "date_to", "06/04/2024")));
		assertNull(la.getSemestralAttendance(dbOP, req()));
		assertEquals("Patron type information not found. Please try again.", la.getErrMsg());
		assertEquals("0", workTables(dbOP));
		dbOP.cleanUP();
	}
}

/*
 * Tests the CirculationReport count reports on one shared campus: campus seeds patrons, programs,
 * a day calendar, three classified books on two shelves and seven loans, and each test reads
 * results through two helpers. call invokes any report taking (DBOperation, HttpServletRequest) by
 * name through reflection and fails with the report's own error message when it returns null.
 * cells reads the tail of a result as row, column, count triplets into a sorted map, so the order
 * of cells does not matter. Across these calls month_of counts from 0 (2 is March), while rows of
 * the yearly tables number months from 1.
 */
package lms;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import utility.DBOperation;

/** Loans counted per class, borrower group, collection section, month, day and program. */
class CirculationReportCountTest {

	/**
	 * Set by campus; JUnit makes a new instance for each test by default, so every test holds its
	 * own indices.
	 */
	private String strS1, strS2, strG1, strF1, strB1, strB2, strB3;

	/**
	 * College students S-1 and S-2 (CAS, BSBio), grade-school pupil G-1 (Grade 2) and faculty F-1; books
	 * B1 (813.5) and B2 (005.1) on Shelf A, B3 (301) on Shelf B. Loans of 2024's first term: S-1 and S-2
	 * take B1 on March 5 and 20, G-1 B3 and F-1 B2 on March 5, S-1 B2 on April 2; outside 2024: S-1 takes
	 * B1 on 2023-12-30 and 2025-01-02 (second terms).
	 */
	private DBOperation campus() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		strS1 = TestData.patron(dbOP, "S-1");
		strS2 = TestData.patron(dbOP, "S-2");
		strG1 = TestData.patron(dbOP, "G-1");
		// F-1 is inserted directly rather than through TestData.patron and is then linked to the
		// Faculty patron type.
		TestData.exec(dbOP, "insert into USER_TABLE (ID_NUMBER, FNAME, MNAME, LNAME, AUTH_TYPE_INDEX) values ('F-1', 'Luz', 'Diaz', 'Santos', 1)",
				"insert into LMS_PATRON_TYPE (PATRON_TYPE) values ('Faculty')",
				"update USER_TABLE set LNAME = 'Bautista' where ID_NUMBER = 'S-2'",
				"update USER_TABLE set LNAME = 'Cruz' where ID_NUMBER = 'G-1'");
		strF1 = TestData.value(dbOP, "select USER_INDEX from USER_TABLE where ID_NUMBER = 'F-1'");
		// S-1 (year 3) and S-2 (year 2) are in BSBio under CAS for 2024 term 1 and G-1 is at level
		// 2 with course 0; the calendar gets 431 consecutive days, 2023-12-01 to 2025-02-03, which
		// spans every loan date.
		TestData.exec(dbOP, "insert into LMS_USER_PATRON_TYPE (USER_INDEX, PATRON_TYPE_INDEX) select " + strF1 + ", PATRON_TYPE_INDEX from LMS_PATRON_TYPE where PATRON_TYPE = 'Faculty'",
				"insert into COLLEGE (C_CODE, C_NAME) values ('CAS', 'Arts and Sciences')",
				"insert into COURSE_OFFERED (C_INDEX, COURSE_CODE, COURSE_NAME) values (1, 'BSBio', 'Biology')",
				"insert into BED_LEVEL_INFO (LEVEL_NAME, G_LEVEL) values ('Grade 2', 2)",
				"insert into STUD_CURRICULUM_HIST (USER_INDEX, COURSE_INDEX, SY_FROM, SY_TO, SEMESTER, YEAR_LEVEL) values (" + strS1
						+ ", 1, 2024, 2025, 1, 3), (" + strS2 + ", 1, 2024, 2025, 1, 2), (" + strG1 + ", 0, 2024, 2025, 1, 2)",
				"insert into YEAR_DATELIST (ACTUAL_DATE, CUR_MONTH, CUR_DATE, CUR_YEAR) select D, month(D), day(D), year(D) from "
						+ "(select dateadd(day, X, date '2023-12-01') as D from system_range(0, 430))");
		strB1 = TestData.book(dbOP, "B-1", "Noli");
		strB2 = TestData.book(dbOP, "B-2", "Fili");
		// Shelf B is added just before B3, and the reports later show B3 under location 2, Shelf
		// B.
		TestData.exec(dbOP, "insert into LMS_BOOK_LOC (LOCATION) values ('Shelf B')");
		strB3 = TestData.book(dbOP, "B-3", "Ibong");
		// The reports key on the hundreds digit of the class number: 813.5 falls in 8, 005.1 in 0
		// and 301 in 3.
		TestData.exec(dbOP, "update LMS_LC_MAIN set CLASSIFICATION_NO = '813.5' where BOOK_INDEX = " + strB1,
				"update LMS_LC_MAIN set CLASSIFICATION_NO = '005.1' where BOOK_INDEX = " + strB2,
				"update LMS_LC_MAIN set CLASSIFICATION_NO = '301' where BOOK_INDEX = " + strB3);
		loan(dbOP, strS1, strB1, "2024-03-05", 2024, 1);
		loan(dbOP, strS2, strB1, "2024-03-20", 2024, 1);
		loan(dbOP, strG1, strB3, "2024-03-05", 2024, 1);
		loan(dbOP, strF1, strB2, "2024-03-05", 2024, 1);
		loan(dbOP, strS1, strB2, "2024-04-02", 2024, 1);
		loan(dbOP, strS1, strB1, "2023-12-30", 2023, 2);
		loan(dbOP, strS1, strB1, "2025-01-02", 2024, 2);
		return dbOP;
	}

	/**
	 * Issue and return fall on the same day, SY_TO is always SY_FROM plus one, and every loan
	 * names user 1 as issuer.
	 */
	private static void loan(DBOperation dbOP, String strUser, String strBook, String strDate, int iSY, int iSem) throws Exception {
		TestData.exec(dbOP, "insert into LMS_BOOK_ISSUE (BOOK_INDEX, USER_INDEX, DATE_ISSUED, TIME_ISSUED, DATE_RETURNED, TIME_RETURNED, "
				+ "SY_FROM, SY_TO, SEMESTER, BOOK_ISSUED_BY) values (" + strBook + ", " + strUser + ", '" + strDate + "', 10.5, '"
				+ strDate + "', 15.25, " + iSY + ", " + (iSY + 1) + ", " + iSem + ", 1)");
	}

	/** the triplets from index iFrom as "row|column" = count */
	private static Map<String, String> cells(Vector vRet, int iFrom) {
		Map<String, String> map = new TreeMap<>();
		// Stepping by three while i + 2 < size drops a trailing partial triplet; assertNull on put
		// fails if a row|column pair appears twice.
		for (int i = iFrom; i + 2 < vRet.size(); i += 3)
			assertNull(map.put(vRet.elementAt(i) + "|" + vRet.elementAt(i + 1), (String) vRet.elementAt(i + 2)));
		return map;
	}

	private static Vector call(String strJob, DBOperation dbOP, String... astrParam) throws Exception {
		CirculationReport cr = new CirculationReport();
		// getMethod finds only public methods with exactly these parameter types, and an exception
		// inside the report surfaces as InvocationTargetException.
		Vector vRet = (Vector) CirculationReport.class.getMethod(strJob, DBOperation.class, javax.servlet.http.HttpServletRequest.class)
				.invoke(cr, dbOP, TestData.request(astrParam));
		assertNotNull(vRet, strJob + ": " + cr.getErrMsg());
		return vRet;
	}

	@Test
	void collectionUsageSummaryCountsPerClassForAllTimeYearAndMonth() throws Exception {
		DBOperation dbOP = campus();
		Vector vRet = call("collectionUsageSummary", dbOP, "year_of", "2024", "month_of", "2");
		// Rows 1 to 3 hold a total and then class/count pairs for all time (7 loans, four of them
		// B1), for 2024 (5) and for March (4); row 0 totals 3 with one per class.
		assertEquals(List.of("3", "0", "1", "3", "1", "8", "1"), vRet.elementAt(0));
		assertEquals(List.of("7", "0", "2", "3", "1", "8", "4"), vRet.elementAt(1));
		assertEquals(List.of("5", "0", "2", "3", "1", "8", "2"), vRet.elementAt(2));
		assertEquals(List.of("4", "0", "1", "3", "1", "8", "2"), vRet.elementAt(3));
		// In April only S-1's loan of B2, class 0, counts.
		assertEquals(List.of("1", "0", "1"), call("collectionUsageSummary", dbOP, "year_of", "2024", "month_of", "3").elementAt(3));

		// With is_lc, B1 and B3 count under LC_INT 16, while B2, which has no LC category, falls
		// under 0.
		TestData.exec(dbOP, "insert into LMS_DDC_GEN_CATG (GEN_CATG, LC_GEN_CODE, LC_INT, IS_LC) values ('Language', 'P', 16, 1)",
				"update LMS_LC_MAIN set LC_GC_INDEX = 1 where BOOK_INDEX in (" + strB1 + ", " + strB3 + ")");
		assertEquals(List.of("3", "0", "1", "16", "2"), call("collectionUsageSummary", dbOP, "year_of", "2024", "month_of", "2", "is_lc", "1").elementAt(0));

		CirculationReport cr = new CirculationReport();
		assertNull(cr.collectionUsageSummary(dbOP, TestData.request("year_of", "1999", "month_of", "2")));
		assertEquals("Wrong Year.", cr.getErrMsg());
		dbOP.cleanUP();
	}

	@Test
	void borrowerGroupSubjectAreaAndSectionReportsFillTheirCells() throws Exception {
		DBOperation dbOP = campus();
		// Report type 3 is one month, and row 0 pairs each group code with its name. Student loans
		// count twice, under Student and under college or grade level, so G-1's loan appears as
		// both 3|Student and 3|Grade 2.
		Vector vRet = call("circulationBorrowerGroupSubjArea", dbOP, "report_type", "3", "year_of", "2024", "month_of", "2");
		assertEquals(Arrays.asList("Faculty", null, "CAS", "Arts and Sciences", "Grade 2", "Grade 2"), vRet.elementAt(0));
		assertEquals(Map.of("8|Student", "2", "3|Student", "1", "0|Faculty", "1", "8|CAS", "2", "3|Grade 2", "1"), cells(vRet, 1));

		// Type 5 covers the term, adding S-1's April loan of class 0 and leaving out the
		// second-term loan of 2025-01-02.
		vRet = call("circulationBorrowerGroupSubjArea", dbOP, "report_type", "5", "sy_from", "2024", "semester", "1");
		assertEquals(Map.of("8|Student", "2", "0|Student", "1", "3|Student", "1", "0|Faculty", "1", "8|CAS", "2", "0|CAS", "1", "3|Grade 2", "1"),
				cells(vRet, 1));
		// Type 1 with only date_fr covers that single day: S-2's loan of March 20.
		vRet = call("circulationBorrowerGroupSubjArea", dbOP, "report_type", "1", "date_fr", "03/20/2024");
		assertEquals(Map.of("8|Student", "1", "8|CAS", "1"), cells(vRet, 1));

		// Type 2 is a date range; row 1 maps location indices to names, and cells use the location
		// as row and the subject area as column, so 1|8 = 2 counts both March loans of B1.
		vRet = call("circulationColSectionSubjArea", dbOP, "report_type", "2", "date_fr", "03/01/2024", "date_to", "03/31/2024");
		assertEquals(20, ((Vector) vRet.elementAt(0)).size());
		assertEquals(List.of("Shelf A", "1", "Shelf B", "2"), vRet.elementAt(1));
		assertEquals(Map.of("1|8", "2", "1|0", "1", "2|3", "1"), cells(vRet, 2));

		// Type 4 is the whole year, here crossing location with borrower group: Shelf A has three
		// student loans and F-1's.
		vRet = call("circulationBorrowerGroupColSection", dbOP, "report_type", "4", "year_of", "2024");
		assertEquals(List.of("Shelf A", "1", "Shelf B", "2"), vRet.elementAt(1));
		assertEquals(Map.of("1|Student", "3", "1|Faculty", "1", "2|Student", "1", "1|CAS", "3", "2|Grade 2", "1"), cells(vRet, 2));
		dbOP.cleanUP();
	}

	@Test
	void yearlyAndMonthlySummariesCountPerMonthAndDay() throws Exception {
		DBOperation dbOP = campus();
		Vector vRet = call("circulationSummaryBySubjectAreaYearly", dbOP, "year_of", "2024");
		assertEquals("900 - 999", ((Vector) vRet.elementAt(0)).elementAt(18));
		// Rows are months from 1, so March is 3 and S-1's April loan appears as 4|0.
		assertEquals(Map.of("3|8", "2", "3|0", "1", "3|3", "1", "4|0", "1"), cells(vRet, 2));

		vRet = call("circulationSummaryByBorrowerGroupYearly", dbOP, "year_of", "2024");
		assertEquals(24, ((Vector) vRet.elementAt(1)).size());
		assertEquals(Map.of("3|Student", "3", "3|Faculty", "1", "4|Student", "1", "3|CAS", "2", "4|CAS", "1", "3|Grade 2", "1"), cells(vRet, 2));
		// book_location 2 keeps only Shelf B, whose one book went to G-1.
		vRet = call("circulationSummaryByBorrowerGroupYearly", dbOP, "year_of", "2024", "book_location", "2");
		assertEquals(Map.of("3|Student", "1", "3|Grade 2", "1"), cells(vRet, 2));

		vRet = call("circulationSummaryByBorrowerGroupMonthly", dbOP, "year_of", "2024", "month_of", "2");
		// Sixty-two entries are two per day for 31 days, with the last day's label at index 60.
		assertEquals(62, ((Vector) vRet.elementAt(1)).size());
		assertEquals("31", ((Vector) vRet.elementAt(1)).elementAt(60));
		// Rows are days of March: the three loans of the 5th and S-2's of the 20th.
		assertEquals(Map.of("5|Student", "2", "5|Faculty", "1", "20|Student", "1", "5|CAS", "1", "20|CAS", "1", "5|Grade 2", "1"), cells(vRet, 2));

		vRet = call("circulationSummaryBySubjectAreaMonthly", dbOP, "year_of", "2024", "month_of", "2");
		assertEquals(Map.of("5|8", "1", "5|0", "1", "5|3", "1", "20|8", "1"), cells(vRet, 2));
		// month_of 11 with year 2023 is December, which holds S-1's loan on the 30th.
		vRet = call("circulationSummaryBySubjectAreaMonthly", dbOP, "year_of", "2023", "month_of", "11");
		assertEquals(Map.of("30|8", "1"), cells(vRet, 2));
		dbOP.cleanUP();
	}

	@Test
	void borrowingStatAndStatisticsPerProgramCountStudentsLoansAndEnrolment() throws Exception {
		DBOperation dbOP = campus();
		Vector vRet = call("circulationBorrowingStat", dbOP, "date_fr", "03/01/2024", "date_to", "04/30/2024");
		// Only the three student loans of March and April are listed, G-1's and F-1's left out, in
		// rows of ten fields after a header; the first row is S-2's, with program BSBio and year
		// level 2.
		assertEquals(List.of("3", "General circulation", "3"), vRet.elementAt(0));
		assertEquals(1 + 3 * 10, vRet.size());
		assertEquals(List.of(strB1, "Rizal, Jose", "Noli", "FIC R1", "B-1", "General circulation", "Bautista, Ana C.", "1", "BSBio", "2"),
				vRet.subList(1, 11));
		assertEquals(List.of("Reyes, Ana C.", "Reyes, Ana C."), List.of(vRet.elementAt(17), vRet.elementAt(27)));

		call("circulationSummaryBySubjectAreaYearly", dbOP, "year_of", "2024");// refreshes the classification numbers
		// A 2025 curriculum row, enrolment for 2024 term 1 (S-1, S-2) and 2025 term 1 (S-1), and
		// two June 2025 loans by S-1 give the program a second term.
		TestData.exec(dbOP, "insert into STUD_CURRICULUM_HIST (USER_INDEX, COURSE_INDEX, SY_FROM, SY_TO, SEMESTER, YEAR_LEVEL) values ("
				+ strS1 + ", 1, 2025, 2026, 1, 4)",
				"insert into ENRL_FINAL_CUR_LIST (USER_INDEX, SY_FROM, SY_TO, CURRENT_SEMESTER) values (" + strS1 + ", 2024, 2025, 1), ("
						+ strS2 + ", 2024, 2025, 1), (" + strS1 + ", 2025, 2026, 1)");
		loan(dbOP, strS1, strB3, "2025-06-10", 2025, 1);
		loan(dbOP, strS1, strB2, "2025-06-11", 2025, 1);
		vRet = call("statisticsPerProgram", dbOP, "sy_from", "2020", "c_index", "1");
		// Each group is a key, then program, course index, year, term and three counts: 2, 3, 2
		// for 2024 (three loans by the two enrolled students) and 1, 2, 1 for 2025.
		assertEquals(List.of("BSBio-1-2024-1", "BSBio", "1", "2024", "1", "2", "3", "2", "BSBio-1-2025-1", "BSBio", "1", "2025", "1", "1", "2", "1"), vRet);
		dbOP.cleanUP();
	}

	@Test
	void viewBorrowerGroupBySubjectAreaListsTheBorrowersOfOneCell() throws Exception {
		DBOperation dbOP = campus();
		call("circulationSummaryBySubjectAreaYearly", dbOP, "year_of", "2024");
		Vector vRet = call("viewBorrowerGroupBySubjectArea", dbOP, "c_code", "CAS", "report_type", "4", "year_of", "2024",
				"by_subject_area", "1", "subject_area", "8");
		// The result starts with the loan total, then ID, name, program, year level and loan count
		// per borrower: here the CAS students who borrowed class-8 books in 2024.
		assertEquals(List.of("2", "S-2", "Bautista, Ana C.", "BSBio", "2", "1", "S-1", "Reyes, Ana C.", "BSBio", "3", "1"), vRet);
		// With group_yearly, month_of 3 is read as a month from 1, March, as in the yearly tables.
		vRet = call("viewBorrowerGroupBySubjectArea", dbOP, "c_code", "Grade 2", "report_type", "3", "year_of", "2024", "month_of", "3",
				"group_yearly", "1");
		assertEquals(List.of("1", "G-1", "Cruz, Ana C.", "Grade 2", "2", "1"), vRet);
		// With group_monthly, month_of 2 is March (from 0) and date_fr is the day, the 5th; F-1
		// has no year level, hence the null.
		vRet = call("viewBorrowerGroupBySubjectArea", dbOP, "c_code", "Faculty", "report_type", "1", "year_of", "2024", "month_of", "2",
				"date_fr", "5", "group_monthly", "1");
		assertEquals(Arrays.asList("1", "F-1", "Santos, Luz D.", "Faculty", null, "1"), vRet);
		// by_collection_section lists the two Shelf A borrowers of B2.
		vRet = call("viewBorrowerGroupBySubjectArea", dbOP, "ddc_lc_code", "1", "c_index", "0", "report_type", "4", "year_of", "2024",
				"by_collection_section", "1", "subject_area", "1");
		assertEquals(Arrays.asList("2", "S-1", "Reyes, Ana C.", "BSBio", "3", "1", "F-1", "Santos, Luz D.", "Faculty", null, "1"), vRet);
		vRet = call("viewBorrowerGroupBySubjectArea", dbOP, "c_code", "Grand Total", "report_type", "5", "sy_from", "2024", "semester", "1",
				"is_total", "1");
		assertEquals("9", vRet.elementAt(0));// 5 loans by patron type, 3 by college, 1 by level
		// Seven borrower rows of five fields follow the total.
		assertEquals(1 + 7 * 5, vRet.size());
		dbOP.cleanUP();
	}
}

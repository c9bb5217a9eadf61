/*
 * Exercises three CirculationReport methods against a fresh database from TestData: each test
 * seeds rows with raw SQL, calls the report and compares the flat Vector it returns with expected
 * values that repeat in fixed-size rows. Each test opens its own DBOperation and releases it with
 * cleanUP at its end, so no rows pass from one test to the next. Error cases are checked as a null
 * result, then getErrMsg on the same instance.
 */
package lms;

import static org.junit.jupiter.api.Assertions.*;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import utility.DBOperation;

/** One book's circulation, a student's library visits and the inventory by location and type. */
class CirculationReportBookTest {

	/** a yyyy-MM-dd date in the form the reports show */
	private static String d(String strDate) {
		// Dates go through java.sql.Date.valueOf, so the input must be yyyy-MM-dd; building the
		// expected strings with the same converter keeps the tests independent of the display
		// format.
		return utility.ConversionTable.convertMMDDYYYY(java.sql.Date.valueOf(strDate));
	}

	@Test
	void bookUsageSummaryListsAYearsLoansOfABookAndItsCopies() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		String strUser = TestData.patron(dbOP, "S-1");
		String strMain = TestData.book(dbOP, "A-1", "Noli"), strCopy1 = TestData.book(dbOP, "A-2", "Noli"), strCopy2 = TestData.book(dbOP, "A-3", "Noli");
		// Both copies point at the main record through PARENT_BOOK_INDEX; of the four loans one is
		// still open (null return) and one falls in 2023, outside the year asked for.
		TestData.exec(dbOP, "update LMS_LC_MAIN set PARENT_BOOK_INDEX = " + strMain + " where BOOK_INDEX in (" + strCopy1 + ", " + strCopy2 + ")",
				"insert into LMS_BOOK_ISSUE (BOOK_INDEX, USER_INDEX, DATE_ISSUED, TIME_ISSUED, DATE_RETURNED, TIME_RETURNED) values "
						+ "(" + strMain + ", " + strUser + ", '2024-03-05', 10.5, '2024-03-06', 15.25), "
						+ "(" + strCopy1 + ", " + strUser + ", '2024-04-01', 9, null, null), "
						+ "(" + strCopy2 + ", " + strUser + ", '2024-02-01', 9, '2024-02-03', 8), "
						+ "(" + strMain + ", " + strUser + ", '2023-12-01', 9, '2023-12-02', 8)");

		// Each loan gives five values (accession number, ID, name, issue, return), newest issue
		// first; decimal hours become clock times, so 10.5 shows as 10:30 AM and 15.25 as 3:15 PM,
		// and the open loan's return is an empty string. Passing true on a copy gathers the main
		// record and the other copy too.
		Vector vRet = new CirculationReport().bookUsageSummary(dbOP, strCopy1, true, TestData.request("usage_year", "2024"));
		assertEquals(List.of("A-2", "S-1", "Reyes, Ana C.", d("2024-04-01") + " @ 9:00 AM", "",
				"A-1", "S-1", "Reyes, Ana C.", d("2024-03-05") + " @ 10:30 AM", d("2024-03-06") + " @ 3:15 PM",
				"A-3", "S-1", "Reyes, Ana C.", d("2024-02-01") + " @ 9:00 AM", d("2024-02-03") + " @ 8:00 AM"), vRet);
		// With false only the given record's own loans count, so the main record in 2023 yields
		// its single December loan.
		vRet = new CirculationReport().bookUsageSummary(dbOP, strMain, false, TestData.request("usage_year", "2023"));
		assertEquals(List.of("A-1", "S-1", "Reyes, Ana C.", d("2023-12-01") + " @ 9:00 AM", d("2023-12-02") + " @ 8:00 AM"), vRet);
		// Five values are one row: the copy's own April loan.
		assertEquals(5, new CirculationReport().bookUsageSummary(dbOP, strCopy1, false, TestData.request("usage_year", "2024")).size());

		CirculationReport cr = new CirculationReport();
		assertNull(cr.bookUsageSummary(dbOP, strMain, true, TestData.request("usage_year", "20x4")));
		assertEquals("Wrong year format.", cr.getErrMsg());
		dbOP.cleanUP();
	}

	@Test
	void viewStudentLibAttendanceListsVisitsNewestTermFirst() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		String strS1 = TestData.patron(dbOP, "S-1"), strS2 = TestData.patron(dbOP, "S-2");
		// TIME_IN holds epoch milliseconds and 86400000 is one day, so the other two visits come
		// 200 and 100 days after the first.
		long lTime = java.sql.Timestamp.valueOf("2024-03-05 09:30:00").getTime();
		TestData.exec(dbOP, "insert into LMS_ATTENDANCE (USER_INDEX, TIME_IN, SY_FROM, SEMESTER, TIME_IN_DATE, TIME_IN_24) values "
				+ "(" + strS1 + ", " + lTime + ", 2023, 2, '2024-03-05', 9.5), (" + strS1 + ", " + (lTime + 86400000L * 200) + ", 2024, 1, '2024-09-21', 9.5), "
				+ "(" + strS1 + ", " + (lTime + 86400000L * 100) + ", 2024, 2, '2024-06-13', 13.25), (" + strS2 + ", " + lTime + ", 2023, 2, '2024-03-05', 9.5)");

		// Fifteen values are S-1's three visits of five fields, S-2's visit left out; rows run
		// 2024 term 2, 2024 term 1, then 2023, each as year, term, formatted time-in, date and raw
		// decimal hour.
		Vector vRet = new CirculationReport().viewStudentLibAttendance(dbOP, TestData.request(), strS1);
		assertEquals(15, vRet.size());
		assertEquals(List.of("2024", "2", new SimpleDateFormat("MM/dd/yyyy hh:mm a").format(lTime + 86400000L * 100),
				java.sql.Date.valueOf("2024-06-13"), 13.25), vRet.subList(0, 5));
		assertEquals("1", vRet.elementAt(6));
		assertEquals("2023", vRet.elementAt(10));
		// Filtering by year and term leaves the single September visit.
		vRet = new CirculationReport().viewStudentLibAttendance(dbOP, TestData.request("sy_from", "2024", "offering_sem", "1"), strS1);
		assertEquals(5, vRet.size());
		assertEquals(java.sql.Date.valueOf("2024-09-21"), vRet.elementAt(3));
		dbOP.cleanUP();
	}

	@Test
	void operateOfInventorySetsListsAndClearsBookTypesPerLocation() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		String strNoli = TestData.book(dbOP, "A-1", "Noli"), strFili = TestData.book(dbOP, "A-2", "Fili");
		TestData.exec(dbOP, "insert into LMS_LIBRARY_LOC (LOC_NAME) values ('Annex')");
		String strIbong = TestData.book(dbOP, "A-3", "Ibong");

		// Action 2 with info_index sets Noli's type and returns an empty Vector; action 5 then
		// lists type-1 books in rows of 18 fields, with the type name at 7 and location, shelf and
		// call number at 13 to 15.
		assertEquals(0, new CirculationReport().operateOfInventory(dbOP, TestData.request("LOC_INDEX", "1", "info_index", strNoli,
				"MATERIAL_TYPE_INDEX", "1"), 2).size());
		Vector vRet = new CirculationReport().operateOfInventory(dbOP, TestData.request("LOC_INDEX", "1", "MATERIAL_TYPE_INDEX", "1"), 5);
		assertEquals(List.of(strNoli, "A-1", "A-1", "Noli"), vRet.subList(0, 4));
		assertEquals(List.of("Book", "Main library", "Shelf A", "FIC R1", "1", "1"), List.of(vRet.elementAt(7), vRet.elementAt(13),
				vRet.elementAt(14), vRet.elementAt(15), vRet.elementAt(16), vRet.elementAt(17)));
		assertEquals(18, vRet.size());
		// Action 4 without a type lists Fili, the location's other book.
		vRet = new CirculationReport().operateOfInventory(dbOP, TestData.request("LOC_INDEX", "1"), 4);
		assertEquals(List.of(strFili), List.of(vRet.elementAt(0)));
		assertEquals(18, vRet.size());

		// item_count 3 with save_1 set to Fili and save_2 empty types only Fili; action 0 then
		// clears Noli, so with one row per page the type-1 listing holds Fili and a search count
		// of 1.
		new CirculationReport().operateOfInventory(dbOP, TestData.request("LOC_INDEX", "1", "MATERIAL_TYPE_INDEX_NEW", "1",
				"item_count", "3", "save_1", strFili, "save_2", ""), 1);
		new CirculationReport().operateOfInventory(dbOP, TestData.request("LOC_INDEX", "1", "info_index", strNoli), 0);
		CirculationReport cr = new CirculationReport();
		cr.defSearchSize = 1;
		vRet = cr.operateOfInventory(dbOP, TestData.request("LOC_INDEX", "1", "MATERIAL_TYPE_INDEX", "1", "jumpto", "1"), 5);
		assertEquals(strFili, vRet.elementAt(0));
		assertEquals(1, cr.getSearchCount());
		vRet = new CirculationReport().operateOfInventory(dbOP, TestData.request("LOC_INDEX", "1"), 4);
		assertEquals(strNoli, vRet.elementAt(0));
		assertEquals(18, vRet.size());
		// Ibong was catalogued after Annex was added, and its record shows Annex as its location.
		vRet = new CirculationReport().operateOfInventory(dbOP, TestData.request("info_index", strIbong), 3);
		assertEquals("Annex", vRet.elementAt(13));

		cr = new CirculationReport();
		assertNull(cr.operateOfInventory(dbOP, TestData.request(), 4));
		assertEquals("Library location is missing.", cr.getErrMsg());
		dbOP.cleanUP();
	}
}

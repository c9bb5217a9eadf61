/*
 * Checks the filters, groupings and refusals of CatalogReport's jobs. These cover processed
 * materials by date, month and year, collection status by status, card types and the formats that
 * use them, Excel report files, periodical paging and the shelf-list series field. Each test
 * starts from TestData.freshDb, adds books through CatalogReportTest.book or TestData.book, runs a
 * job and compares the vector it returns. Records in these vectors are fixed-width runs, often
 * after a leading summary element. The processed and setStatus helpers hold the steps the tests
 * repeat.
 */
package lms;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;

import utility.DBOperation;

/** The rules and branches the catalogue report jobs hold. */
class CatalogReportRulesTest {

	/** the accession numbers (element 8 of each 24) of a materials-processed report, or its error */
	private static String processed(DBOperation dbOP, String... astrParam) {
		CatalogReport cr = new CatalogReport();
		Vector vRet = cr.genProcessedByMatType(dbOP, TestData.request(astrParam));
		// A null result is turned into the job's error message, so a single string comparison
		// checks either outcome.
		if (vRet == null)
			return cr.getErrMsg();
		Vector vAccessionNo = new Vector();
		// Records of 24 fields start at index 1, after the material-type summary in element 0, and
		// field 8 is the accession number.
		for (int i = 1; i < vRet.size(); i += 24)
			vAccessionNo.addElement(vRet.elementAt(i + 8));
		return vAccessionNo.toString();
	}

	/**
	 * Sets a book's status by name, with the date it changed, which the period filters of the
	 * status report use. The subquery must find exactly one LMS_BOOK_STAT_REF row with that
	 * status.
	 */
	private static void setStatus(DBOperation dbOP, String strBookIndex, String strStatus, String strDate) throws Exception {
		TestData.exec(dbOP, "update LMS_BOOK_STAT set BOOK_STAT_UPDATED = '" + strDate + "', BS_REF_INDEX = (select BS_REF_INDEX from "
				+ "LMS_BOOK_STAT_REF where STATUS = '" + strStatus + "') where BOOK_INDEX = " + strBookIndex);
	}

	@Test
	void processedMaterialsFilteredByDateMonthAndYear() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		// Titles sort in the same order as the accession numbers, so with the title sort the
		// expected lists read B-1, B-2, B-3.
		CatalogReportTest.book(dbOP, "B-1", "Atlas", "CREATE_DATE = '2024-03-10'");
		CatalogReportTest.book(dbOP, "B-2", "Biology", "CREATE_DATE = '2024-05-20'");
		CatalogReportTest.book(dbOP, "B-3", "Chemistry", "CREATE_DATE = '2025-05-02'");
		String[] astrSort = {"sort_by1", "book_title"};
		// Report type 0 with only date_fr covers that single day, so only B-1, created on 10 March
		// 2024, matches.
		assertEquals("[B-1]", processed(dbOP, "report_type", "0", "date_fr", "03/10/2024", astrSort[0], astrSort[1]));
		assertEquals("[B-1, B-2]", processed(dbOP, "report_type", "0", "date_fr", "03/01/2024", "date_to", "05/31/2024", astrSort[0], astrSort[1]));
		// Month numbers count from 0, so 4 is May. With month_to -1 the May books of 2024 and 2025
		// both match, and the March book does not.
		assertEquals("[B-2, B-3]", processed(dbOP, "report_type", "1", "month_fr", "4", "month_to", "-1", astrSort[0], astrSort[1]));
		// Months 2 to 4 run from March to May in any year, which takes all three books.
		assertEquals("[B-1, B-2, B-3]", processed(dbOP, "report_type", "1", "month_fr", "2", "month_to", "4", astrSort[0], astrSort[1]));
		// Year 2024 alone leaves out the 2025 book; adding year_to 2025 brings it in.
		assertEquals("[B-1, B-2]", processed(dbOP, "report_type", "2", "year_fr", "2024", astrSort[0], astrSort[1]));
		assertEquals("[B-1, B-2, B-3]", processed(dbOP, "report_type", "2", "year_fr", "2024", "year_to", "2025", astrSort[0], astrSort[1]));
		// A missing Date From and a date with month 13 each return their own message; a year with
		// no books gives "No result found.".
		assertEquals("Please enter Date From value.", processed(dbOP, "report_type", "0"));
		assertEquals("Invalid date format.", processed(dbOP, "report_type", "0", "date_fr", "13/45/2024"));
		assertEquals("No result found.", processed(dbOP, "report_type", "2", "year_fr", "2023"));
		dbOP.cleanUP();
	}

	@Test
	void groupsByMaterialTypeAndStatusEvenWhenACountEqualsALaterIndex() throws Exception {
		// Three books are added with the first material type, then one book after each new type is
		// added; the summary shows A-1 counted as Atlas and M-1 as Map.
		DBOperation dbOP = TestData.freshDb();
		for (int i = 1; i <= 3; ++i)
			CatalogReportTest.book(dbOP, "B-" + i, "Book " + i, null);
		new Search(TestData.request("material_type", "Atlas")).operateOnMaterialType(dbOP, 1);
		CatalogReportTest.book(dbOP, "A-1", "Atlas 1", null);
		new Search(TestData.request("material_type", "Map")).operateOnMaterialType(dbOP, 1);
		CatalogReportTest.book(dbOP, "M-1", "Map 1", null);
		CatalogReport cr = new CatalogReport();
		// The year filter uses the database's current year, because these books get no fixed
		// creation date.
		Vector vRet = cr.genProcessedByMatType(dbOP, TestData.request("report_type", "2", "year_fr", TestData.value(dbOP, "select year(CURRENT_DATE)")));
		// The summary is made of triples of type index, type name and count.
		assertEquals("[1, Book, 3, 2, Atlas, 1, 3, Map, 1]", vRet.elementAt(0).toString());

		// the first status group counts as many books as the next status's index; Available books are left out
		String strRepair = TestData.value(dbOP, "select BS_REF_INDEX from LMS_BOOK_STAT_REF where STATUS = 'Under repair'");
		String strDamaged = TestData.value(dbOP, "select BS_REF_INDEX from LMS_BOOK_STAT_REF where STATUS = 'Damaged'");
		String strLost = TestData.value(dbOP, "select BS_REF_INDEX from LMS_BOOK_STAT_REF where STATUS = 'Lost'");
		// Making the Under repair count equal to the Damaged status index sets up the case the
		// test name covers, where a count and a later index hold the same number.
		int iRepair = Integer.parseInt(strDamaged);
		// Creates R-1 onward and marks each Under repair on day i of June 2024; the day stays a
		// valid date while the Damaged index is at most 9.
		for (int i = 1; i <= iRepair; ++i)
			setStatus(dbOP, TestData.book(dbOP, "R-" + i, "Repair " + i), "Under repair", "2024-06-0" + i);
		// Indexes 4 and 5 are A-1 and M-1 by creation order; one is set Damaged in July 2024, the
		// other Lost in July 2023.
		setStatus(dbOP, "4", "Damaged", "2024-07-01");
		setStatus(dbOP, "5", "Lost", "2023-07-01");
		TestData.exec(dbOP, "update LMS_LC_MAIN set PUBLISHER_INDEX = 1");
		vRet = cr.genCollectionStatus(dbOP, TestData.request());
		assertEquals("[" + strRepair + ", Under repair, " + iRepair + ", " + strDamaged + ", Damaged, 1, " + strLost + ", Lost, 1]",
				vRet.elementAt(0).toString());
		// Each book takes eight fields after the summary: the repair books plus the damaged one
		// and the lost one. For instance, a Damaged index of 3 would give 1 + 5 × 8 = 41.
		assertEquals(1 + (iRepair + 2) * 8, vRet.size());
		// Year 2024 drops the book lost in 2023. With titles sorted descending, element 4 (the
		// first record's title) is the highest-numbered repair book.
		vRet = cr.genCollectionStatus(dbOP, TestData.request("report_type", "2", "year_fr", "2024", "sort_by", "book_title desc"));
		assertEquals("[" + strRepair + ", Under repair, " + iRepair + ", " + strDamaged + ", Damaged, 1]", vRet.elementAt(0).toString());
		assertEquals("Repair " + iRepair, vRet.elementAt(4));
		// Month 6 is July, so both July changes match across years and the June repairs do not.
		vRet = cr.genCollectionStatus(dbOP, TestData.request("report_type", "1", "month_fr", "6", "month_to", "-1"));
		assertEquals("[" + strDamaged + ", Damaged, 1, " + strLost + ", Lost, 1]", vRet.elementAt(0).toString());
		dbOP.cleanUP();
	}

	@Test
	void cardTypesKeepDisplayOrderAndRefuseDuplicates() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		CatalogReport cr = new CatalogReport();
		cr.operateOnCardType(dbOP, TestData.request("card_type", "Main card", "disp_order", "2"), 1);
		cr.operateOnCardType(dbOP, TestData.request("card_type", "Shelf list", "disp_order", "1"), 1);
		// A second Main card is refused whatever its display order, with a message that starts
		// with a space.
		assertNull(cr.operateOnCardType(dbOP, TestData.request("card_type", "Main card", "disp_order", "5"), 1));
		assertEquals(" Entry exists. Please edit existing information", cr.getErrMsg());
		// A new type that reuses display order 1, which Shelf list holds, is refused too.
		assertNull(cr.operateOnCardType(dbOP, TestData.request("card_type", "Title card", "disp_order", "1"), 1));
		// Editing Main card (mode 2) to take Shelf list's order is refused with the same message,
		// while moving it to order 3 succeeds.
		assertNull(cr.operateOnCardType(dbOP, TestData.request("info_index", "1", "card_type", "Main card", "disp_order", "1"), 2));
		assertEquals(" Entry exists. Please edit existing information", cr.getErrMsg());
		assertNotNull(cr.operateOnCardType(dbOP, TestData.request("info_index", "1", "card_type", "Main card", "disp_order", "3"), 2));
		assertNull(cr.operateOnCardType(dbOP, TestData.request("card_type", "", "disp_order", "4"), 1));
		assertEquals("Please enter card type information.", cr.getErrMsg());
		// Mode 3 needs an info_index.
		assertNull(cr.operateOnCardType(dbOP, TestData.request(), 3));
		assertEquals("Reference index is missing.", cr.getErrMsg());
		// Mode 4 lists runs of index, name, display order and a flag, sorted by display order, so
		// Shelf list (index 2, order 1) comes first.
		assertEquals("[2, Shelf list, 1, 1, 1, Main card, 3, 1]", cr.operateOnCardType(dbOP, TestData.request(), 4).toString());

		// a card type in use by a book's card is made inactive, and so left out of the cards still to create
		CatalogReportTest.book(dbOP, "B-1", "Noli Me Tangere", null);
		// Creates a Shelf list format for B-1, since report_ref 2 is Shelf list's index; this puts
		// that card type in use.
		cr.operateOnCatalogReportFormat(dbOP, TestData.request("accession_no", "B-1", "report_ref", "2", "lhs_info", "L", "rhs_info", "R"), 1);
		// Mode 0 on index 2 leaves Shelf list in the list, with its flag now 0.
		assertEquals("[2, Shelf list, 1, 0, 1, Main card, 3, 1]", cr.operateOnCardType(dbOP, TestData.request("info_index", "2"), 0).toString());
		// Element 0 of the book's format listing names the card types still to create, with their
		// display orders: only Main card.
		assertEquals("[Main card, 3]", cr.operateOnCatalogReportFormat(dbOP, TestData.request("accession_no", "B-1"), 4).elementAt(0).toString());
		// Main card is not in use, so mode 0 removes it and only the inactive Shelf list remains.
		assertEquals("[2, Shelf list, 1, 0]", cr.operateOnCardType(dbOP, TestData.request("info_index", "1"), 0).toString());
		dbOP.cleanUP();
	}

	@Test
	void excelReportRefusedWithoutInstallDirOrDataOrWhenItExists(@TempDir Path dir) throws Exception {
		DBOperation dbOP = TestData.freshDb();
		TestData.patron(dbOP, "admin");
		CatalogReportTest.book(dbOP, "B-1", "Noli Me Tangere", "CALL_NUMBER = 'FIC R1'");
		CatalogReportTest.book(dbOP, "B-2", "El Filibusterismo", "CALL_NUMBER = 'FIC R2'");
		CatalogReportTest.book(dbOP, "B-3", "Florante at Laura", "CALL_NUMBER = 'FIC R3'");
		CatalogReport cr = new CatalogReport();
		// No installDir property exists yet, so the first call fails with this message.
		assertFalse(cr.createExcelReport(dbOP, TestData.request()));
		assertEquals("Installation directory is not set.", cr.getErrMsg());
		// The reports folder must exist under installDir, whose stored value ends with a separator
		// so the relative path can be appended.
		new File(dir.toFile(), "lms/cataloging/reports/xml").mkdirs();
		TestData.exec(dbOP, "insert into READ_PROPERTY_FILE (PROP_NAME, PROP_VAL) values ('installDir', '" + dir + File.separator + "')");
		// A Call Number To without a From is refused, and a From beyond every call number finds no
		// rows.
		assertFalse(cr.createExcelReport(dbOP, TestData.request("call_no_to", "FIC R2")));
		assertEquals("Call Number From must not be empty.", cr.getErrMsg());
		assertFalse(cr.createExcelReport(dbOP, TestData.request("call_no_from", "FIC S")));
		assertEquals("No data to create excel file.", cr.getErrMsg());

		// The range FIC R2 to FIC R3 with card type index 1 selects two of the three books.
		MockHttpServletRequest req = TestData.request("call_no_from", "FIC R2", "call_no_to", "FIC R3", "CTYPE_INDEX", "1");
		assertTrue(cr.createExcelReport(dbOP, req), cr.getErrMsg());
		// The same request again would name the same file, so it is refused.
		assertFalse(cr.createExcelReport(dbOP, req));
		assertEquals("Report already exists.", cr.getErrMsg());
		// A From alone is accepted, and ALL fills the upper part of the file name.
		assertTrue(cr.createExcelReport(dbOP, TestData.request("call_no_from", "FIC R3")), cr.getErrMsg());
		Vector vList = cr.getExcelReports(dbOP);
		// Report list records are six fields long, with the file name at offset 1; the names are
		// built from the filters, with ALL where none was given.
		assertEquals("ALL FIC R2 - FIC R3 GC  .xls", vList.elementAt(1));
		assertEquals("ALL FIC R3 ALL  .xls", vList.elementAt(6 + 1));
		jxl.Workbook workbook = jxl.Workbook.getWorkbook(new File(dir.toFile(), "lms/cataloging/reports/xml/" + vList.elementAt(1)));
		// One header row plus one row per book; jxl's getCell takes the column first, then the
		// row.
		assertEquals(3, workbook.getSheet(0).getRows());
		assertEquals("FIC R2", workbook.getSheet(0).getCell(0, 1).getContents());
		assertEquals("Florante at Laura", workbook.getSheet(0).getCell(1, 2).getContents());
		workbook.close();
		// Deleting a report needs its info_index.
		assertFalse(cr.deleteReport(dbOP, TestData.request()));
		assertEquals("Report reference is missing.", cr.getErrMsg());
		dbOP.cleanUP();
	}

	@Test
	void periodicalPrintPageListsEveryPeriodical() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		// Creates 36 periodicals, P-10 to P-45; the two-digit numbers keep text order the same as
		// number order.
		for (int i = 10; i < 46; ++i)
			CatalogReportTest.book(dbOP, "P-" + i, "Journal " + i, "IS_PERIODIC = 1");
		CatalogReport cr = new CatalogReport();
		// The first page holds 35 records of 14 fields, one short of all 36.
		assertEquals(35 * 14, cr.generatePeriodicalReport(dbOP, TestData.request()).size());
		// Page 2 holds the single record left, with P-45's accession number at element 1.
		assertEquals("[P-45]", cr.generatePeriodicalReport(dbOP, TestData.request("jumpto", "2")).subList(1, 2).toString());
		// print_page returns every periodical in one call: 36 × 14 elements.
		assertEquals(36 * 14, new CatalogReport().generatePeriodicalReport(dbOP, TestData.request("print_page", "1")).size());
		dbOP.cleanUP();
	}

	@Test
	void shelfListGivesTheSeriesNameOrElseItsVolume() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		CatalogReportTest.book(dbOP, "B-1", "Noli Me Tangere", null);
		CatalogReportTest.book(dbOP, "B-2", "El Filibusterismo", null);
		CatalogReportTest.book(dbOP, "B-3", "Florante at Laura", null);
		// B-1 has only a series name, B-2 has both a name and a volume, and B-3 has only a volume.
		TestData.exec(dbOP, "insert into LMS_LC_BI_AD (BOOK_INDEX, SERIES_NAME, SERIES_VOL) values (1, 'Rizal novels', null), "
				+ "(2, 'Rizal novels', 'v. 2'), (3, null, 'v. 9')");
		Vector vRet = new CatalogReport().generateReportCard(dbOP, TestData.request("report_type", "2", "search_by", "1",
				"input_fr", "A", "input_to", "Z", "sort_by", "accession_no"));
		// Field 22 of each 25-field shelf-list record gives the series name when there is one,
		// otherwise the volume.
		assertEquals("Rizal novels", vRet.elementAt(22));
		assertEquals("Rizal novels", vRet.elementAt(25 + 22));
		assertEquals("v. 9", vRet.elementAt(50 + 22));
		dbOP.cleanUP();
	}
}

/*
 * Runs each CatalogReport job once, through its public call, on a small known catalogue. The jobs
 * are periodical lists, Excel shelf reports, the three kinds of report card, counts by material
 * type and by status, book search, the material-type pick list, card types and the card formats
 * built from them, and book distribution by course. book adds one catalogue entry with a fixed
 * publisher and lets a test override columns, and CatalogReportRulesTest reuses it. Some tests
 * close the setup connection and run the job through TestData.page instead.
 */
package lms;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;

import jxl.Sheet;
import jxl.Workbook;
import utility.DBOperation;

/** One test per job of the catalogue reports, through its public call. */
class CatalogReportTest {

	/** a book (TestData.book) with publisher Anvil, place Manila, the columns given set ("COL = value, ...") */
	static String book(DBOperation dbOP, String strAccessionNo, String strTitle, String strSet) throws Exception {
		// TestData.book makes the entry first; the publisher columns are set after it, and strSet
		// after those, so strSet can override the publisher date.
		String strBookIndex = TestData.book(dbOP, strAccessionNo, strTitle);
		// The publisher is inserted only once per database, so the subquery below always finds a
		// single row.
		if (TestData.value(dbOP, "select PUBLISHER_INDEX from LMS_LC_PUBLISHER where PUBLISHER = 'Anvil'") == null)
			TestData.exec(dbOP, "insert into LMS_LC_PUBLISHER (PUBLISHER) values ('Anvil')");
		TestData.exec(dbOP, "update LMS_LC_MAIN set PUBLISHER_PLACE = 'Manila', PUBLISHER_DATE = '2003', PUBLISHER_INDEX = "
				+ "(select PUBLISHER_INDEX from LMS_LC_PUBLISHER where PUBLISHER = 'Anvil') where BOOK_INDEX = " + strBookIndex);
		// strSet goes into the SQL as written, for example "IS_PERIODIC = 1, PERIODIC_MONTH = 5".
		if (strSet != null)
			TestData.exec(dbOP, "update LMS_LC_MAIN set " + strSet + " where BOOK_INDEX = " + strBookIndex);
		return strBookIndex;
	}

	/**
	 * auto_create is set as a request attribute, not a parameter; this is the form
	 * autoCreateCatalogReportFormat receives here.
	 */
	static MockHttpServletRequest autoCreate(String strAccessionNo) {
		MockHttpServletRequest req = TestData.request("accession_no", strAccessionNo);
		req.setAttribute("auto_create", "1");
		return req;
	}

	@Test
	void periodicalReportListsPeriodicalsByTitle() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		book(dbOP, "P-1", "Philippine Journal", "IS_PERIODIC = 1, PERIODIC_MONTH = 5, PERIODIC_YEAR = 2020, SUBJECT_OF_ARTICLE = 'History'");
		book(dbOP, "P-2", "Asian Studies", "IS_PERIODIC = 1, PERIODIC_MONTH = 7, PERIODIC_YEAR = 2021");
		book(dbOP, "B-1", "Noli Me Tangere", null);
		CatalogReport cr = new CatalogReport();
		Vector vRet = cr.generatePeriodicalReport(dbOP, TestData.request());
		// Two periodical records of 14 fields make 28 elements; B-1 is not periodic and is left
		// out.
		assertEquals(28, vRet.size());
		// Records come in title order, so P-2 (Asian Studies) is first, with its accession number
		// at 1, title at 2, location at 6, GC at 8 and month at 10.
		assertEquals("P-2", vRet.elementAt(1));
		assertEquals("Asian Studies", vRet.elementAt(2));
		assertEquals("Main library", vRet.elementAt(6));
		assertEquals("GC", vRet.elementAt(8));
		assertEquals("7", vRet.elementAt(10));
		// The second record starts at index 14; its year sits at 26 and its subject at 27.
		assertEquals("Philippine Journal", vRet.elementAt(16));
		assertEquals("2020", vRet.elementAt(26));
		assertEquals("History", vRet.elementAt(27));
		// "hist" matches the subject History regardless of case, which leaves only P-1.
		vRet = cr.generatePeriodicalReport(dbOP, TestData.request("subject_of_article", "hist"));
		assertEquals(14, vRet.size());
		assertEquals("P-1", vRet.elementAt(1));
		dbOP.cleanUP();
	}

	@Test
	void excelReportIsWrittenListedAndDeleted(@TempDir Path dir) throws Exception {
		DBOperation dbOP = TestData.freshDb();
		TestData.patron(dbOP, "admin");
		// B-1 and B-2 share their title, call number and ISBN, so the sheet shows them as one row
		// with 2 copies.
		book(dbOP, "B-1", "Noli Me Tangere", "CALL_NUMBER = 'FIC R1', BOOK_ISBN = '971-1'");
		book(dbOP, "B-2", "Noli Me Tangere", "CALL_NUMBER = 'FIC R1', BOOK_ISBN = '971-1'");
		book(dbOP, "B-3", "El Filibusterismo", "CALL_NUMBER = 'FIC R2'");
		new File(dir.toFile(), "lms/cataloging/reports/xml").mkdirs();
		TestData.exec(dbOP, "insert into READ_PROPERTY_FILE (PROP_NAME, PROP_VAL) values ('installDir', '" + dir + File.separator + "')");
		CatalogReport cr = new CatalogReport();
		// Location 1 is the "Main library" that appears in the file name, and the title sort puts
		// El Filibusterismo on the first data row.
		assertTrue(cr.createExcelReport(dbOP, TestData.request("location", "1", "sort_by1", "book_title")), cr.getErrMsg());

		Vector vList = cr.getExcelReports(dbOP);
		// One report record of six fields, with the file name at offset 1.
		assertEquals(6, vList.size());
		assertEquals("Main library ALL book_title .xls", vList.elementAt(1));
		assertEquals("Reyes, Ana C.", vList.elementAt(4));
		File file = new File(dir.toFile(), "lms/cataloging/reports/xml/" + vList.elementAt(1));
		Workbook workbook = Workbook.getWorkbook(file);
		Sheet sheet = workbook.getSheet(0);
		// A header row, then one row per distinct title; column 0 is the call number, 1 the title,
		// 3 the publisher, 5 the ISBN and 6 the copies.
		assertEquals(3, sheet.getRows());
		assertEquals("Copies", sheet.getCell(6, 0).getContents());
		assertEquals("El Filibusterismo", sheet.getCell(1, 1).getContents());
		assertEquals("1", sheet.getCell(6, 1).getContents());
		assertEquals("FIC R1", sheet.getCell(0, 2).getContents());
		assertEquals("Anvil", sheet.getCell(3, 2).getContents());
		assertEquals("971-1", sheet.getCell(5, 2).getContents());
		assertEquals("2", sheet.getCell(6, 2).getContents());
		workbook.close();

		// Deleting by the record index (element 0) removes the list entry, so the list comes back
		// null, and the file on disk.
		assertTrue(cr.deleteReport(dbOP, TestData.request("info_index", (String) vList.elementAt(0))), cr.getErrMsg());
		assertNull(cr.getExcelReports(dbOP));
		assertFalse(file.exists());
		dbOP.cleanUP();
	}

	@Test
	void reportCardsOfTheThreeKinds() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		String strBook = book(dbOP, "B-1", "Noli Me Tangere", "CLASSIFICATION_NO = '899.2', AUTHOR_CODE = 'R52'");
		book(dbOP, "B-2", "El Filibusterismo", null);
		book(dbOP, "B-3", "Zamboanga Tales", null);
		TestData.exec(dbOP, "insert into LMS_LC_BI_AE (BOOK_INDEX, NAME) values (" + strBook + ", 'Guerrero, Leon')",
				"insert into LMS_LC_SH (BOOK_INDEX, TERM_TYPE) values (" + strBook + ", 'Philippine fiction')");
		CatalogReport cr = new CatalogReport();
		// Type 1 with search_by 1 over A to P takes the titles starting with E and N, while
		// Zamboanga Tales falls outside. That gives 2 records of 11 fields, the first being El
		// Filibusterismo, with call number at 0, author at 2, title at 4 and publisher at 8.
		Vector vRet = cr.generateReportCard(dbOP, TestData.request("report_type", "1", "search_by", "1", "input_fr", "A", "input_to", "P"));
		assertEquals(22, vRet.size());
		assertEquals("FIC R1", vRet.elementAt(0));
		assertEquals("Rizal, Jose", vRet.elementAt(2));
		assertEquals("El Filibusterismo", vRet.elementAt(4));
		assertEquals("Anvil", vRet.elementAt(8));
		assertEquals("Noli Me Tangere", vRet.elementAt(15));
		// Adding search_con_csv leaves the count unchanged.
		assertEquals(22, cr.generateReportCard(dbOP, TestData.request("report_type", "1", "search_by", "1", "input_fr", "A",
				"input_to", "P", "search_con_csv", "1, 2")).size());

		// Type 2 searches subjects (search_by 3) from P to Q, so only B-1's "Philippine fiction"
		// matches, in one 25-field record. Added entries, subjects and accession numbers come back
		// as lists at 8, 18 and 20.
		vRet = cr.generateReportCard(dbOP, TestData.request("report_type", "2", "search_by", "3", "input_fr", "P", "input_to", "Q"));
		assertEquals(25, vRet.size());
		assertEquals("FIC R1", vRet.elementAt(2));
		assertEquals("[Guerrero, Leon]", vRet.elementAt(8).toString());
		assertEquals("[Philippine fiction]", vRet.elementAt(18).toString());
		assertEquals("[B-1]", vRet.elementAt(20).toString());
		assertEquals("899.2", vRet.elementAt(21));

		// Here report type 3 is read from a request attribute. search_by 2 over A to Z takes all
		// three books sorted by title, giving 3 × 19 = 57 elements.
		MockHttpServletRequest req = TestData.request("search_by", "2", "input_fr", "A", "input_to", "Z", "sort_by", "book_title");
		req.setAttribute("report_type", "3");
		vRet = cr.generateReportCard(dbOP, req);
		assertEquals(57, vRet.size());
		assertEquals("El Filibusterismo", vRet.elementAt(6));
		// The second record starts at 19 and is Noli Me Tangere, with classification 899.2 and
		// author code R52; the third title sits at 38 + 6.
		assertEquals("899.2", vRet.elementAt(19 + 2));
		assertEquals("R52", vRet.elementAt(19 + 3));
		assertEquals("Zamboanga Tales", vRet.elementAt(44));
		dbOP.cleanUP();
	}

	@Test
	void processedByMaterialTypeCountsEachType() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		book(dbOP, "B-1", "Noli Me Tangere", null);
		book(dbOP, "B-2", "El Filibusterismo", null);
		new Search(TestData.request("material_type", "Atlas")).operateOnMaterialType(dbOP, 1);
		book(dbOP, "A-1", "Atlas of Asia", null);
		CatalogReport cr = new CatalogReport();
		Vector vRet = cr.genProcessedByMatType(dbOP, TestData.request("report_type", "2", "sort_by1", "book_title", "year_fr", TestData.value(dbOP,
				"select year(CURRENT_DATE)")));
		// Summary triples of type index, name and count: two Books and one Atlas.
		assertEquals("[1, Book, 2, 2, Atlas, 1]", vRet.elementAt(0).toString());
		// Book records come first in title order, then the Atlas. Each record has 24 fields, with
		// the title at 3, the accession number at 8 and the location at 11.
		assertEquals(1 + 3 * 24, vRet.size());
		assertEquals("El Filibusterismo", vRet.elementAt(1 + 3));
		assertEquals("B-1", vRet.elementAt(1 + 24 + 8));
		assertEquals("Atlas of Asia", vRet.elementAt(1 + 48 + 3));
		assertEquals("Shelf A", vRet.elementAt(1 + 48 + 11));
		dbOP.cleanUP();
	}

	@Test
	void collectionStatusListsBooksOfAStatus() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		book(dbOP, "B-1", "Noli Me Tangere", null);
		book(dbOP, "B-2", "El Filibusterismo", null);
		CatalogReport cr = new CatalogReport();
		// book_status 1 is Available, which both new books carry. Records take 8 fields after the
		// summary, with the title at offset 3 and the publisher at offset 6.
		Vector vRet = cr.genCollectionStatus(dbOP, TestData.request("book_status", "1", "sort_by", "book_title"));
		assertEquals("[1, Available, 2]", vRet.elementAt(0).toString());
		assertEquals(17, vRet.size());
		assertEquals("El Filibusterismo", vRet.elementAt(4));
		assertEquals("Noli Me Tangere", vRet.elementAt(12));
		assertEquals("Anvil", vRet.elementAt(15));
		dbOP.cleanUP();
	}

	@Test
	void searchBookByTitleAuthorAndSubject() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		String strBook = book(dbOP, "B-1", "Noli Me Tangere", null);
		book(dbOP, "B-2", "El Filibusterismo", "AUTHOR_NAME = 'Balagtas, Francisco'");
		book(dbOP, "B-3", "Noli Me Tangere", null);
		TestData.exec(dbOP, "insert into LMS_LC_SH (BOOK_INDEX, TERM_TYPE) values (" + strBook + ", 'Philippine fiction'), ("
				+ strBook + ", 'Philippine history')");
		// search_by 1 without a value lists distinct titles in order, so the two Noli Me Tangere
		// copies give one entry.
		assertEquals("[El Filibusterismo, Noli Me Tangere]", new CatalogReport(TestData.request("search_by", "1")).searchBook(dbOP).toString());
		// search_by 2 matches authors beginning with "bal" regardless of case; search_by 3 below
		// does the same for subject headings.
		assertEquals("[Balagtas, Francisco]", new CatalogReport(TestData.request("search_by", "2", "nearest_val", "bal"))
				.searchBook(dbOP).toString());
		assertEquals("[Noli Me Tangere]", new CatalogReport(TestData.request("search_by", "1", "nearest_val", "noli", "searchConCSV", "1, 2"))
				.searchBook(dbOP).toString());
		assertEquals("[Philippine fiction, Philippine history]", new CatalogReport(TestData.request("search_by", "3", "nearest_val", "phil"))
				.searchBook(dbOP).toString());
		dbOP.cleanUP();
	}

	@Test
	void searchBookSaysWhenNothingIsFound() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		book(dbOP, "B-1", "Noli Me Tangere", null);
		// The setup connection is closed first, and the search then runs on the connection
		// TestData.page passes to the lambda.
		dbOP.cleanUP();
		CatalogReport cr = new CatalogReport(TestData.request("search_by", "1", "nearest_val", "qqq"));
		assertNull(TestData.page(db -> cr.searchBook(db)));
		// This job's message reads "NO result found.", in capitals, unlike the other jobs.
		assertEquals("NO result found.", cr.getErrMsg());
	}

	@Test
	void materialTypesForAPickList() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		new Search(TestData.request("material_type", "Book")).operateOnMaterialType(dbOP, 1);
		new Search(TestData.request("material_type", "Atlas")).operateOnMaterialType(dbOP, 1);
		// Pick-list pairs of index and name, in the order the types were added.
		assertEquals("[1, Book, 2, Atlas]", new CatalogReport().getMaterialTypePD(dbOP).toString());
		dbOP.cleanUP();
	}

	@Test
	void cardTypesAddedEditedListedAndRemoved() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		CatalogReport cr = new CatalogReport();
		assertNotNull(cr.operateOnCardType(dbOP, TestData.request("card_type", "Title card", "disp_order", "2"), 1));
		assertNotNull(cr.operateOnCardType(dbOP, TestData.request("card_type", "Main card", "disp_order", "1"), 1));
		// Mode 2 renames index 1 and moves it to display order 3.
		assertNotNull(cr.operateOnCardType(dbOP, TestData.request("info_index", "1", "card_type", "Title-added card", "disp_order", "3"), 2));
		// Mode 4 orders by display order, so Main card (index 2, order 1) comes first.
		assertEquals("[2, Main card, 1, 1, 1, Title-added card, 3, 1]", cr.operateOnCardType(dbOP, TestData.request(), 4).toString());
		// Mode 3 returns the one record named by info_index; mode 0 deletes it and returns the
		// rest.
		assertEquals("[2, Main card, 1, 1]", cr.operateOnCardType(dbOP, TestData.request("info_index", "2"), 3).toString());
		assertEquals("[1, Title-added card, 3, 1]", cr.operateOnCardType(dbOP, TestData.request("info_index", "2"), 0).toString());
		dbOP.cleanUP();
	}

	@Test
	void catalogReportFormatsAutoCreatedAndEdited() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		String strBook = book(dbOP, "B-1", "Noli Me Tangere", "CLASSIFICATION_NO = '899.2', AUTHOR_CODE = 'R52'");
		TestData.exec(dbOP, "insert into LMS_LC_SH (BOOK_INDEX, TERM_TYPE) values (" + strBook + ", 'Philippine fiction')",
				"insert into LMS_LC_BI_AE (BOOK_INDEX, NAME) values (" + strBook + ", 'Guerrero, Leon')");
		CatalogReport cr = new CatalogReport();
		// Seven card types with display orders 1 to 7 in this order; the report_ref values 1, 2
		// and 3 used below name Shelf list, Main card and Title card.
		String[] astrCard = {"Shelf list", "Main card", "Title card", "Subject card", "Author card", "Author-title card", "Title-added card"};
		for (int i = 0; i < astrCard.length; ++i)
			cr.operateOnCardType(dbOP, TestData.request("card_type", astrCard[i], "disp_order", Integer.toString(i + 1)), 1);
		// Auto-creation builds a format for every card type except Title card and Title-added
		// card, as the listing shows.
		assertTrue(cr.autoCreateCatalogReportFormat(dbOP, autoCreate("B-1")), cr.getErrMsg());

		Vector vRet = cr.operateOnCatalogReportFormat(dbOP, TestData.request("accession_no", "B-1"), 4);
		// Element 0 lists the card types that still have no format, with their orders; 1 + 6 × 8
		// covers the six formats made.
		assertEquals("[Title card, 3, Title-added card, 7]", vRet.elementAt(0).toString());
		assertEquals(1 + 6 * 8, vRet.size());
		// Format records are 8 fields long, starting at index 1: index, card name, left text and
		// right text. The Shelf list's left text stacks location, classification, author code and
		// year on CRLF-separated lines.
		assertEquals("Shelf list", vRet.elementAt(2));
		assertTrue(((String) vRet.elementAt(3)).startsWith("Shelf A\r\n 899.2\r\n R52\r\n 2003\r\n"), (String) vRet.elementAt(3));
		// The right text holds the card body with HTML entities, numbering the subject "1." and
		// the added entry "I.".
		assertTrue(((String) vRet.elementAt(4)).contains("Noli Me Tangere &nbsp;/  Jose Rizal, Leon Guerrero. -- Manila&nbsp;: Anvil, c2003."));
		assertTrue(((String) vRet.elementAt(4)).contains("1. Philippine fiction  &nbsp;&nbsp;I. Guerrero, Leon."));
		// The third record (1 + 16) is the Subject card, headed by the subject; the fifth (1 + 32)
		// is the Author card, headed by the added entry.
		assertEquals("Subject card", vRet.elementAt(1 + 16 + 1));
		assertTrue(((String) vRet.elementAt(1 + 16 + 3)).startsWith("Philippine fiction \r\n \r\nRizal, Jose.&nbsp;\r\n"));
		assertEquals("Author card", vRet.elementAt(1 + 32 + 1));
		assertTrue(((String) vRet.elementAt(1 + 32 + 3)).contains("Philippine fiction\r\n\t\r\nGuerrero, Leon.&nbsp;"));
		assertEquals("Author-title card", vRet.elementAt(1 + 40 + 1));

		// Index of the Shelf list format, the first record.
		String strReportIndex = (String) vRet.elementAt(1);
		// Saving for report_ref 1, which already has a format, replaces its texts, as the view by
		// info_index below shows.
		assertNotNull(cr.operateOnCatalogReportFormat(dbOP, TestData.request("accession_no", "B-1", "report_ref", "1",
				"lhs_info", "FIC R1", "rhs_info", "Rizal, Jose"), 1));
		// "@pagebreak" splits the texts into pages, making two Title card records: FIC R1/One and
		// FIC R2/Two.
		assertNotNull(cr.operateOnCatalogReportFormat(dbOP, TestData.request("accession_no", "B-1", "report_ref", "3",
				"lhs_info", "FIC R1@pagebreakFIC R2", "rhs_info", "One@pagebreakTwo"), 1));
		vRet = cr.operateOnCatalogReportFormat(dbOP, TestData.request("accession_no", "B-1", "info_index", strReportIndex), 3);
		assertEquals("[" + strReportIndex + ", Shelf list, FIC R1, Rizal, Jose, 1, B-1, B-1, Noli Me Tangere]", vRet.toString());
		vRet = cr.operateOnCatalogReportFormat(dbOP, TestData.request("accession_no", "B-1"), 4);
		// Six formats plus one more Title card page give 1 + 8 × 8. The two Title card pages sit
		// third and fourth, after Shelf list and Main card.
		assertEquals(1 + 8 * 8, vRet.size());
		assertEquals("FIC R1", vRet.elementAt(1 + 16 + 2));
		assertEquals("Two", vRet.elementAt(1 + 24 + 3));
		// Mode 5 with a report_ref reads the format of that card type.
		assertEquals("Main card", cr.operateOnCatalogReportFormat(dbOP, TestData.request("accession_no", "B-1", "report_ref", "2"), 5).elementAt(1));
		// After the Shelf list format is deleted by index, mode 5 without a report_ref returns an
		// empty vector.
		assertNotNull(cr.operateOnCatalogReportFormat(dbOP, TestData.request("accession_no", "B-1", "info_index", strReportIndex), 0));
		assertEquals(0, cr.operateOnCatalogReportFormat(dbOP, TestData.request("accession_no", "B-1"), 5).size());
		dbOP.cleanUP();
	}

	@Test
	void catalogReportFormatsAutoCreatedForABarcode() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		// The barcode differs from the accession number, and both the auto-creation and the
		// listing take it in accession_no.
		book(dbOP, "T-1", "A Study of Reading", "BARCODE_NO = 'BC-2001'");
		new CatalogReport().operateOnCardType(dbOP, TestData.request("card_type", "Shelf list", "disp_order", "1"), 1);
		// Closes the setup connection; TestData.page supplies the connection for each call after
		// this.
		dbOP.cleanUP();
		CatalogReport cr = new CatalogReport();
		assertTrue(TestData.<Boolean>page(db -> cr.autoCreateCatalogReportFormat(db, autoCreate("BC-2001"))), cr.getErrMsg());
		Vector vRet = TestData.page(db -> cr.operateOnCatalogReportFormat(db, TestData.request("accession_no", "BC-2001"), 4));
		assertEquals("Shelf list", vRet.elementAt(2));
	}

	@Test
	void bookDistributionPerCourse() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		book(dbOP, "B-1", "Noli Me Tangere", null);
		book(dbOP, "B-2", "Noli Me Tangere", null);
		// strSet runs after book's own settings, so B-3's publisher date becomes 1999 while the
		// others keep 2003.
		book(dbOP, "B-3", "Math Made Easy", "AUTHOR_NAME = 'Cruz, Juan', PUBLISHER_DATE = '1999'");
		book(dbOP, "B-4", "Algebra", "AUTHOR_NAME = 'Cruz, Juan'");
		// Subjects 1 and 2 each target two books, and the curriculum puts Algebra in semester 1
		// and Literature in semester 2 of year 1, for course 1 and major 1.
		TestData.exec(dbOP, "insert into SUBJECT (SUB_CODE, SUB_NAME) values ('LIT 1', 'Philippine Literature'), ('MATH 1', 'Algebra')",
				"insert into LMS_LC_TARGET_SUBJECT (BOOK_INDEX, SUB_INDEX) values (1, 1), (2, 1), (3, 2), (4, 2)",
				"insert into SEMESTER_SEQUENCE (SEMESTER_VAL, SEM_ORDER) values (1, 1), (2, 2)",
				"insert into COURSE_OFFERED (COURSE_CODE, COURSE_NAME) values ('BSED', 'Secondary Education')",
				"insert into MAJOR (COURSE_CODE, MAJOR_NAME) values ('BSED', 'English')",
				"insert into CURRICULUM (YEAR, SEMESTER, SUB_INDEX, SY_FROM, SY_TO, COURSE_INDEX, MAJOR_INDEX) values "
						+ "(1, 2, 1, 2020, 2021, 1, 1), (1, 1, 2, 2020, 2021, 1, 1)");
		CatalogReport cr = new CatalogReport();
		// publisher_date 2000 leaves out B-3, published in 1999.
		Vector vRet = cr.getBookDistributionPerCourse(dbOP, TestData.request("course_index", "1", "major_index", "1",
				"cy_from", "2020", "cy_to", "2021", "publisher_date", "2000"));
		// Element 0 names the course code, course name and major.
		assertEquals("[BSED, Secondary Education, English]", vRet.elementAt(0).toString());
		// Books come as runs of subject index, title, author, year and copies: the two Noli Me
		// Tangere copies count 2, and Algebra counts 1. The author values contain a comma, which
		// makes the printed list look longer than it is.
		assertEquals("[1, Noli Me Tangere, Rizal, Jose, 2003, 2, 2, Algebra, Cruz, Juan, 2003, 1]", vRet.elementAt(1).toString());
		// Curriculum subjects come as runs of year, semester, subject index, code and name, in
		// semester order, so MATH 1 comes before LIT 1.
		assertEquals("[1, 1, 2, MATH 1, Algebra, 1, 2, 1, LIT 1, Philippine Literature]", vRet.elementAt(2).toString());
		// Without major_index, the third header field is null.
		vRet = cr.getBookDistributionPerCourse(dbOP, TestData.request("course_index", "1", "cy_from", "2020", "cy_to", "2021",
				"publisher_date", "2000"));
		assertEquals("[BSED, Secondary Education, null]", vRet.elementAt(0).toString());
		dbOP.cleanUP();
	}
}

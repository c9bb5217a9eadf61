/*
 * Runs the Search queries against a fresh database in each test: the OPAC record and its four
 * citation styles, OPAC search over up to three joined fields, availability and location filters,
 * acquisition search, simple and advanced search, and a patron's borrowing history. Each Search is
 * built from a mock request whose parameters and session attributes select the query. Results come
 * back as a flat Vector of fixed-width rows, or as null with getErrMsg() set. Helpers create
 * standard books and pull the title from offset 3 of each row.
 */
package lms;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import utility.DBOperation;

class CatalogSetupSearchTest {

	/** a book from TestData.book with the LMS_LC_MAIN columns given (SQL values) set */
	private static String book(DBOperation dbOP, String strAccessionNo, String strTitle, String strSet) throws Exception {
		String strBook = TestData.book(dbOP, strAccessionNo, strTitle);
		// The fragment is used as a SQL SET clause as it stands; null keeps the values
		// TestData.book wrote.
		if (strSet != null)
			TestData.exec(dbOP, "update LMS_LC_MAIN set " + strSet + " where BOOK_INDEX = " + strBook);
		return strBook;
	}

	/** three books: B-1 Noli (Rizal), B-2 El filibusterismo (Rizal, added entry Blumentritt), B-3 Florante (Balagtas, subject Poetry) */
	private static String[] threeBooks(DBOperation dbOP) throws Exception {
		String[] astrBook = {book(dbOP, "B-1", "Noli me tangere", null), book(dbOP, "B-2", "El filibusterismo", null),
				book(dbOP, "B-3", "Florante at Laura", "AUTHOR_NAME = 'Balagtas, Francisco'")};
		// The added-entry name on B-2 and the subject on B-3 are what the author and subject
		// searches below match on.
		TestData.exec(dbOP, "insert into LMS_LC_BI_AE (BOOK_INDEX, NAME) values (" + astrBook[1] + ", 'Blumentritt, Ferdinand')",
				"insert into LMS_LC_SH (BOOK_INDEX, TERM_TYPE) values (" + astrBook[2] + ", 'Poetry')");
		return astrBook;
	}

	/**
	 * The step is the row width (26 for OPAC, 12 for simple and advanced), the title is at offset
	 * 3 in each, and a null result yields an empty Vector, which prints as [].
	 */
	private static Vector titles(Vector vResult, int iElemCount) {
		Vector vTitles = new Vector();
		for (int i = 0; vResult != null && i < vResult.size(); i += iElemCount)
			vTitles.addElement(vResult.elementAt(i + 3));
		return vTitles;
	}

	private static Vector opac(DBOperation dbOP, String... astrParam) {
		return titles(new Search(TestData.request(astrParam)).searchBookOPAC(dbOP), 26);
	}

	@Test
	void opacInformationAndCitationsInFourStyles() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		// This is the first publisher row, which is why the book below can refer to it as
		// PUBLISHER_INDEX 1.
		TestData.exec(dbOP, "insert into LMS_LC_PUBLISHER (PUBLISHER) values ('Berliner Buchdruckerei')");
		book(dbOP, "A-1", "Noli me tangere", "BOOK_SUB_TITLE = 'A novel', PUBLISHER_INDEX = 1, PUBLISHER_PLACE = 'Berlin', "
				+ "PUBLISHER_DATE = '1887', BOOK_ISBN = '978-1', BOOK_EDTION = '2nd ed.'");
		Search search = new Search(TestData.request());
		// The lookup is by accession number. The row carries accession, title, subtitle, call
		// number, publisher, place, date, status and material type, then author, location, shelf,
		// ISBN and edition.
		Vector v = search.getBookOPACInformation(dbOP, "A-1");
		assertEquals("[A-1, A-1, Noli me tangere, A novel, FIC R1, Berliner Buchdruckerei, Berlin, 1887, Available, Book]",
				v.subList(1, 11).toString());
		assertEquals("[Rizal, Jose, 1, Main library, Shelf A, null, 978-1, 2nd ed.]", v.subList(12, 19).toString());

		v = search.getBiblioCitation(dbOP, "A-1");
		// The four styles sit at 0 to 3. Only style 0 shows the subtitle, only style 2 shows the
		// edition, and styles 1 and 3 come out identical.
		assertEquals("Rizal, Jose (1887). <i>Noli me tangere: </i><i>A novel. </i>Berlin: Berliner Buchdruckerei.", v.elementAt(0));
		assertEquals("Rizal, Jose, <i>Noli me tangere. </i>Berlin: Berliner Buchdruckerei, 1887.", v.elementAt(1));
		assertEquals("Rizal, Jose, 1887, <i>Noli me tangere, </i>2nd ed. Berliner Buchdruckerei, Berlin.", v.elementAt(2));
		assertEquals("Rizal, Jose, <i>Noli me tangere. </i>Berlin: Berliner Buchdruckerei, 1887.", v.elementAt(3));

		book(dbOP, "A-2", "Ibong adarna", null);
		v = search.getBiblioCitation(dbOP, "A-2");
		// With no subtitle, publisher, place or date, each style keeps its markup around the empty
		// parts (style 0 keeps an empty italic pair) and drops the year and the imprint.
		assertEquals("[Rizal, Jose <i>Ibong adarna: </i><i></i>, Rizal, Jose, <i>Ibong adarna. </i>, "
				+ "Rizal, Jose, <i>Ibong adarna, </i>, Rizal, Jose, <i>Ibong adarna. </i>]", v.toString());
		assertNull(search.getBiblioCitation(dbOP, "X-9"));
		assertEquals("Bibliographic citation is not available.", search.getErrMsg());
		dbOP.cleanUP();
	}

	@Test
	void opacSearchByTitleAuthorAddedEntryAndSubject() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		threeBooks(dbOP);
		// Lower-case noli matches Noli me tangere, so the title test ignores case.
		Search search = new Search(TestData.request("search_field1", "book_title", "search_field1_val", "noli"));
		Vector v = search.searchBookOPAC(dbOP);
		assertEquals(26, v.size());
		// Offsets 18 to 20 hold the accession numbers of the record's copies, the available copies
		// and all copies; one copy gives B-1, 1, 1.
		assertEquals("[B-1, 1, 1]", v.subList(18, 21).toString());
		assertEquals("[Book, null, Rizal, Jose, 1, Main library, Shelf A]", v.subList(11, 17).toString());

		// Blument appears only in B-2's added entry, so the author field also searches added
		// entries.
		assertEquals("[El filibusterismo]", opac(dbOP, "search_field1", "author_name", "search_field1_val", "Blument").toString());
		assertEquals("[Noli me tangere, El filibusterismo]",
				opac(dbOP, "search_field1", "author_name", "search_field1_val", "Rizal").toString());
		assertEquals("[Florante at Laura]", opac(dbOP, "search_field1", "term_type", "search_field1_val", "Poe").toString());
		// Every title contains l, and not removes the two books whose author matches Rizal, which
		// leaves one.
		assertEquals("[Florante at Laura]", opac(dbOP, "search_field1", "book_title", "search_field1_val", "l", "boolean_1", "not",
				"search_field2", "author_name", "search_field2_val", "Rizal").toString());
		assertEquals("[El filibusterismo]", opac(dbOP, "search_field1", "book_title", "search_field1_val", "l", "boolean_1", "and",
				"search_field2", "book_title", "search_field2_val", "El", "sh_con", "starts").toString());
		// the added entries widen the author test of its own field only
		assertEquals("[El filibusterismo]", opac(dbOP, "search_field1", "book_title", "search_field1_val", "l", "boolean_1", "and",
				"search_field2", "author_name", "search_field2_val", "Blument").toString());
		// Blument matches only B-2's added entry, so not removes B-2 alone.
		assertEquals("[Noli me tangere, Florante at Laura]", opac(dbOP, "search_field1", "book_title", "search_field1_val", "l",
				"boolean_1", "not", "search_field2", "author_name", "search_field2_val", "Blument").toString());
		String[] astrThird = {"search_field1", "book_title", "search_field1_val", "l", "boolean_1", "and", "search_field3", "term_type",
				"search_field3_val", "Poetry"};// boolean_1 joins the third field only at CIT, which has no second field
		// Without the CIT school code the third field is ignored, so all three titles containing l
		// come back.
		assertEquals(3, opac(dbOP, astrThird).size());
		MockHttpServletRequest req = TestData.request(astrThird);
		// school_code is read from the session, not from the request parameters.
		req.getSession().setAttribute("school_code", "CIT");
		assertEquals("[Florante at Laura]", titles(new Search(req).searchBookOPAC(dbOP), 26).toString());

		// Page 2 with 2 rows per page holds the third title, and the count still reports all 3
		// matches.
		search = new Search(TestData.request("search_field1", "all", "search_field1_val", "x", "jumpto", "2"));
		search.defSearchSize = 2;
		assertEquals("[Florante at Laura]", titles(search.searchBookOPAC(dbOP), 26).toString());
		assertEquals(3, search.getSearchCount());
		search = new Search(TestData.request("search_field1", "book_title", "search_field1_val", "Ibong"));
		// A search with no match returns null, not an empty Vector.
		assertNull(search.searchBookOPAC(dbOP));
		assertEquals("No result found.", search.getErrMsg());
		dbOP.cleanUP();
	}

	@Test
	void opacAvailableOnlyCountsAvailableCopies() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		String[] astrBook = threeBooks(dbOP);
		// C-1 is a copy of B-1 through PARENT_BOOK_INDEX, so it folds into B-1's row instead of
		// taking its own.
		book(dbOP, "C-1", "Noli me tangere", "PARENT_BOOK_INDEX = " + astrBook[0]);
		// Status 2 leaves B-1 and B-2 unavailable, and the Annex row becomes location index 2,
		// which moves B-3 there.
		TestData.exec(dbOP, "update LMS_BOOK_STAT set BS_REF_INDEX = 2 where BOOK_INDEX in (" + astrBook[0] + ", " + astrBook[1] + ")",
				"insert into LMS_LIBRARY_LOC (LOC_NAME) values ('Annex')",
				"update LMS_LC_MAIN set LOC_INDEX = 2 where BOOK_INDEX = " + astrBook[2]);

		Vector v = new Search(TestData.request("search_field1", "all", "search_field1_val", "x")).searchBookOPAC(dbOP);
		// There are three rows of 26, one per parent record. B-1 is wrapped in red as the
		// unavailable copy, and the counts read 1 available of 2.
		assertEquals(78, v.size());
		assertEquals("[<font color='red'>B-1</font><br>C-1, 1, 2]", v.subList(18, 21).toString());
		// El filibusterismo drops out because its only copy has status 2, while Noli stays because
		// copy C-1 is still available.
		assertEquals("[Noli me tangere, Florante at Laura]", opac(dbOP, "search_field1", "all", "search_field1_val", "x",
				"show_available", "1").toString());
		assertEquals("[Florante at Laura]", opac(dbOP, "search_field1", "all", "search_field1_val", "x", "library_loc", "2").toString());
		dbOP.cleanUP();
	}

	@Test
	void acquisitionSearchFindsBooksNotYetCatalogued() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		// Setup row 3 gets a BOOK_INDEX, so only the first two rows, still uncatalogued, can be
		// found.
		TestData.exec(dbOP, "insert into LMS_ACQ_SUPPLIER (SUPPLIER_CODE, SUPPLIER_NAME) values ('NB', 'National Book Store')",
				"insert into LMS_ACQ_SETUP_DTLS (BOOK_TITLE, AUTHOR_NAME, SUPPLIER_INDEX, QTY_TO_BUY, UNIT_PRICE) values "
						+ "('Physics', 'Halliday', 1, 3, 450), ('Physical science', 'Cruz', null, 2, 300), ('Physics', 'Halliday', 1, 1, 450)",
				"update LMS_ACQ_SETUP_DTLS set BOOK_INDEX = 7 where SETUP_DTLS_INDEX = 3");
		Search search = new Search(TestData.request("search_by", "1", "nearest_val", "phys"));
		Vector v = search.searchBookAcquisition(dbOP);
		// There are two rows of 19. The author is at 1 and the title at 4, then the quantity, a 1,
		// the unit price as a double, a 0, and the supplier's code and name; the second row's
		// author and title fall at 20 and 23.
		assertEquals(38, v.size());
		assertEquals("[Halliday, null, null, Physics, null, null, 3, 1, 450.0, 0, NB, National Book Store]",
				v.subList(1, 13).toString());
		assertEquals("Cruz", v.elementAt(20));
		assertEquals("Physical science", v.elementAt(23));
		// search_by 5 matches on the supplier name, and only the first setup row has a supplier,
		// so one 19-element row comes back.
		assertEquals(19, new Search(TestData.request("search_by", "5", "nearest_val", "National")).searchBookAcquisition(dbOP).size());
		search = new Search(TestData.request("search_by", "2", "nearest_val", "Rizal"));
		assertNull(search.searchBookAcquisition(dbOP));
		assertEquals("No result found.", search.getErrMsg());
		dbOP.cleanUP();
	}

	private static Vector simple(DBOperation dbOP, String... astrParam) {
		return titles(new Search(TestData.request(astrParam)).searchBookSimple(dbOP), 12);
	}

	@Test
	void simpleSearchByMaterialTypeTitleSubjectAuthorAndStatus() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		String[] astrBook = threeBooks(dbOP);
		TestData.exec(dbOP, "insert into LMS_MAT_TYPE (MATERIAL_TYPE) values ('Atlas')");
		String strAtlas = book(dbOP, "D-1", "Atlas of Asia", "AUTHOR_NAME = 'Cruz'");
		// B-2 gets status 2 and B-1 status 3; without librarian rights status 3 is hidden from an
		// unfiltered search, but status 2 is not.
		TestData.exec(dbOP, "update LMS_BOOK_STAT set BS_REF_INDEX = 2 where BOOK_INDEX = " + astrBook[1],
				"update LMS_BOOK_STAT set BS_REF_INDEX = 3 where BOOK_INDEX = " + astrBook[0]);

		// A simple-search row is 12 elements: accession twice, title, subtitle, status, material
		// type, then author, copy count and call number.
		Vector v = new Search(TestData.request("book_title", "flor")).searchBookSimple(dbOP);
		assertEquals("[B-3, B-3, Florante at Laura, null, Available, Book, null, Balagtas, Francisco, 1, FIC R1, null]",
				v.subList(1, 12).toString());
		// An empty title puts no condition on the query, so the list is every book except the
		// status-3 one.
		assertEquals("[El filibusterismo, Florante at Laura, Atlas of Asia]", simple(dbOP, "book_title", "").toString());
		assertEquals("[Atlas of Asia]", simple(dbOP, "MATERIAL_TYPE_INDEX",
				TestData.value(dbOP, "select MATERIAL_TYPE_INDEX from LMS_LC_MAIN where BOOK_INDEX = " + strAtlas)).toString());
		// or joins a title starting with El to the subject heading Poetry, which yields one book
		// from each side.
		assertEquals("[El filibusterismo, Florante at Laura]", simple(dbOP, "book_title", "El", "title_con", "starts",
				"boolean_1", "or", "sub_heading", "Poetry").toString());
		assertEquals("[Florante at Laura]", simple(dbOP, "author", "Balagtas").toString());
		assertEquals("[El filibusterismo]", simple(dbOP, "book_status", "2").toString());
		// Asking for status 3 explicitly does return the status-3 book.
		assertEquals("[Noli me tangere]", simple(dbOP, "book_status", "3").toString());
		// a status past 2 shows only to a session with the librarian's rights, whatever the request says
		assertEquals("[El filibusterismo, Florante at Laura, Atlas of Asia]", simple(dbOP, "iAccessLevel", "2").toString());
		MockHttpServletRequest req = TestData.request();
		// An svhAuth table with ALL set to 1 in the session lifts the status-3 hiding, so all four
		// books appear.
		req.getSession().setAttribute("svhAuth", new java.util.Hashtable(java.util.Collections.singletonMap("ALL", "1")));
		assertEquals("[Noli me tangere, El filibusterismo, Florante at Laura, Atlas of Asia]", titles(new Search(req).searchBookSimple(dbOP), 12).toString());
		Search search = new Search(TestData.request("jumpto", "2"));
		search.defSearchSize = 2;
		// Page 2 of size 2 holds the third of the 3 visible books, and the count reports 3.
		assertEquals("[Atlas of Asia]", titles(search.searchBookSimple(dbOP), 12).toString());
		assertEquals(3, search.getSearchCount());
		// A status that is not a number is refused with an error, not read as zero.
		search = new Search(TestData.request("book_status", "x"));
		assertNull(search.searchBookSimple(dbOP));
		assertEquals("Invalid book status.", search.getErrMsg());
		dbOP.cleanUP();
	}

	private static Vector complex(DBOperation dbOP, String... astrParam) {
		return titles(new Search(TestData.request(astrParam)).searchBookComlex(dbOP), 12);
	}

	@Test
	void advancedSearchCombinesTheFieldsGiven() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		String[] astrBook = threeBooks(dbOP);
		// Every book gets publisher 1; B-3 is then moved to publisher 2 with call number PL 6058,
		// and B-3's subject row gets sub-heading 1.
		TestData.exec(dbOP, "insert into LMS_LC_PUBLISHER (PUBLISHER) values ('Anvil'), ('Bookmark')",
				"update LMS_LC_MAIN set PUBLISHER_INDEX = 1",
				"update LMS_LC_MAIN set PUBLISHER_INDEX = 2, CALL_NUMBER = 'PL 6058' where BOOK_INDEX = " + astrBook[2],
				"insert into LMS_SUB_HEADING (HEAD_NAME) values ('Topical')",
				"update LMS_LC_SH set SUB_HEADING_INDEX = 1");

		// Two Rizal books give two 12-element rows, laid out as in the simple search.
		Vector v = new Search(TestData.request("author", "Rizal")).searchBookComlex(dbOP);
		assertEquals(24, v.size());
		assertEquals("[B-1, B-1, Noli me tangere, null, Available, Book, null, Rizal, Jose, 1, FIC R1, null]", v.subList(1, 12).toString());
		assertEquals("[Florante at Laura]", complex(dbOP, "publisher", "Bookmark").toString());
		assertEquals("[Florante at Laura]", complex(dbOP, "call_no", "PL", "call_no_con", "starts").toString());
		assertEquals("[El filibusterismo]", complex(dbOP, "accession_no", "B-2", "accession_no_con", "equals").toString());
		// The subject term matches only together with the sub-heading index it carries, so index 2
		// finds nothing.
		assertEquals("[Florante at Laura]", complex(dbOP, "sh", "Poetry", "SUB_HEADING", "1").toString());
		assertEquals("[]", complex(dbOP, "sh", "Poetry", "SUB_HEADING", "2").toString());
		// Title and author are combined with and, so only the book matching both is returned.
		assertEquals("[Noli me tangere]", complex(dbOP, "book_title", "Noli", "author", "Rizal").toString());
		book(dbOP, "B-4", "Ibong adarna", null);// no publisher
		assertEquals("[Ibong adarna]", complex(dbOP, "book_title", "Ibong").toString());
		// A sub-heading that is not a number fails the whole search with an error.
		Search search = new Search(TestData.request("sh", "Poetry", "SUB_HEADING", "one"));
		assertNull(search.searchBookComlex(dbOP));
		assertEquals("Invalid search parameter.", search.getErrMsg());
		dbOP.cleanUP();
	}

	@Test
	void advancedSearchFindsBooksJustCatalogued() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		CataloguingBookTest.refs(dbOP);
		CataloguingBookTest.catalog(dbOP, "A-1", "Noli me tangere");
		CataloguingBookTest.catalog(dbOP, "A-2", "El filibusterismo");
		// The first connection is cleaned up before searching; the search gets its DBOperation
		// from TestData.page.
		dbOP.cleanUP();
		Vector v = TestData.page(db -> new Search(TestData.request("author", "Rizal")).searchBookComlex(db));
		assertEquals("[Noli me tangere, El filibusterismo]", titles(v, 12).toString());
		// Element 5 is the status of the first row, which shows the catalogued copy as available.
		assertEquals("Available", v.elementAt(5));
	}

	@Test
	void borrowingHistoryOfATerm() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		String strUser = TestData.patron(dbOP, "2025-001");
		String[] astrBook = threeBooks(dbOP);
		// Two issues fall in semester 1 of 2025 and one in semester 2; only the first two are in
		// the requested term.
		TestData.exec(dbOP, "insert into LMS_BOOK_ISSUE (BOOK_INDEX, USER_INDEX, DATE_ISSUED, DATE_RETURNED, SY_FROM, SY_TO, SEMESTER) values "
				+ "(" + astrBook[0] + ", " + strUser + ", '2025-07-01', '2025-07-08', 2025, 2026, 1), "
				+ "(" + astrBook[1] + ", " + strUser + ", '2025-08-15', null, 2025, 2026, 1), "
				+ "(" + astrBook[2] + ", " + strUser + ", '2025-11-15', null, 2025, 2026, 2)");
		Search search = new Search(TestData.request("sy_from", "2025", "semester", "1"));
		Vector v = search.viewStudentBorrowingHistory(dbOP, "2025-001");
		// There are two rows of 10, with the later issue first. Dates print as M/d/yyyy without
		// leading zeros, and a missing return date prints as an empty string.
		assertEquals(20, v.size());
		assertEquals("[8/15/2025, , 2025, 1, El filibusterismo, FIC R1, B-2, Rizal, Jose, null]", v.subList(1, 10).toString());
		assertEquals("[7/1/2025, 7/8/2025, 2025, 1, Noli me tangere]", v.subList(11, 16).toString());
		// An unknown patron id returns null with its own message, not an empty history.
		assertNull(search.viewStudentBorrowingHistory(dbOP, "2025-999"));
		assertEquals("User does not exist or is invalidated.", search.getErrMsg());
		dbOP.cleanUP();
	}
}

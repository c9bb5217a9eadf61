/*
 * Exercises the book cataloguing side of CatalogLibCol against the database that TestData.freshDb
 * gives: basic entries, added descriptions, subject headings, added authors, other entries, copies
 * and target subjects. Each test seeds reference rows with refs, catalogues books through catalog
 * and copies through copy, then checks the returned Vectors by position and the messages from
 * getErrMsg. The last int argument picks the action; as the tests use it, 0 deletes, 1 adds, 2
 * edits, 3 views one record, 4 lists, 5 copies and 6 edits every copy of a book. A test runs its
 * calls in order on one DBOperation and ends with cleanUP.
 */
package lms;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import utility.DBOperation;

class CataloguingBookTest {

	/** the rows a basic entry points to (material type, circulation type, locations, publisher, physical description) */
	static void refs(DBOperation dbOP) throws Exception {
		// Each of the six tables gets one row, which the tests expect to be index 1; entry sends 1
		// for every such index, so this has to run on a fresh database before any catalog call.
		TestData.exec(dbOP, "insert into LMS_MAT_TYPE (MATERIAL_TYPE) values ('Book')",
				"insert into LMS_CLOG_CTYPE (CTYPE_CODE, DESCRIPTION, CHECK_OUT) values ('GC', 'General circulation', 1)",
				"insert into LMS_LIBRARY_LOC (LOC_NAME) values ('Main library')",
				"insert into LMS_BOOK_LOC (LOCATION) values ('Shelf A')",
				"insert into LMS_LC_PUBLISHER (PUBLISHER) values ('Anvil')",
				"insert into LMS_MAT_TYPE_PD (MATERIAL_TYPE_PD) values ('Print')");
	}

	/** a basic entry's parameters as the page sends them, then the further name, value pairs */
	static MockHttpServletRequest entry(String strAccNo, String strTitle, String... astrMore) {
		// Default fields in name, value order, so names sit at even positions and values at odd
		// ones; CALL_NUMBER, for example, is at 22 with its value at 23.
		String[] astr = {"ACCESSION_NO", strAccNo, "barcode_no", "B" + strAccNo, "BOOK_TITLE", strTitle, "AUTHOR_NAME", "Rizal, Jose",
				"MATERIAL_TYPE_INDEX", "1", "PUBLISHER_INDEX", "1", "MATERIAL_TYPE_PD_INDEX", "1", "LOC_INDEX", "1", "BOOK_LOC_INDEX", "1",
				"CTYPE_INDEX", "1", "AUTHOR_CODE", "R62", "CALL_NUMBER", "FIC R62", "BOOK_PARALLEL_TITLE", "", "BOOK_ISBN", "971-1"};
		Vector<String> v = new Vector<>(java.util.Arrays.asList(astr));
		// Extra pairs are taken two at a time, so an unpaired trailing name is dropped.
		for (int i = 0; i + 1 < astrMore.length; i += 2) {
			// A name already present is found at an even position and only its value is replaced:
			// "CALL_NUMBER", "" sets position 23 to "". An absent name gives -1, and -1 % 2 is -1
			// in Java, so it falls to the append branch; "info_index" is added this way.
			int iAt = v.indexOf(astrMore[i]);
			if (iAt % 2 == 0)
				v.set(iAt + 1, astrMore[i + 1]);
			else {
				v.add(astrMore[i]);
				v.add(astrMore[i + 1]);
			}
		}
		return TestData.request(v.toArray(new String[0]));
	}

	/** catalogues a book through operateOnBasicEntry; returns its BOOK_INDEX */
	static String catalog(DBOperation dbOP, String strAccNo, String strTitle, String... astrMore) {
		// A fresh CatalogLibCol per call, so its book index and error message belong to this entry
		// alone.
		CatalogLibCol lib = new CatalogLibCol();
		// A null result fails the test and shows the library's own message.
		assertNotNull(lib.operateOnBasicEntry(dbOP, entry(strAccNo, strTitle, astrMore), 1), lib.getErrMsg());
		return lib.getBookIndex();
	}

	/**
	 * Copies the book named by info_index under new accession and barcode numbers with action 5;
	 * the copy's index is then looked up by its accession number.
	 */
	static String copy(DBOperation dbOP, String strFromIndex, String strAccNo) {
		CatalogLibCol lib = new CatalogLibCol();
		assertNotNull(lib.operateOnBasicEntry(dbOP, TestData.request("info_index", strFromIndex, "ACCESSION_NO", strAccNo,
				"barcode_no", "B" + strAccNo), 5), lib.getErrMsg());
		return dbOP.mapBookIDToBookIndex(strAccNo);
	}

	@Test
	void cataloguesViewsEditsAndDeletesBasicEntries() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		refs(dbOP);
		String strNoli = catalog(dbOP, "A-1", "Noli me tangere");
		String strFili = catalog(dbOP, "A-2", "El filibusterismo");
		CatalogLibCol lib = new CatalogLibCol();
		// A view by accession number returns 55 fields: the index at 0, the title at 1, the
		// barcode at 36, the material type and publisher names at 38 and 39, and the accession
		// number at 48.
		Vector v = lib.operateOnBasicEntry(dbOP, TestData.request("ACCESSION_NO", "A-2"), 3);
		assertEquals(55, v.size());
		assertEquals(strFili, v.elementAt(0));
		assertEquals("El filibusterismo", v.elementAt(1));
		assertEquals("BA-2", v.elementAt(36));
		assertEquals("Book", v.elementAt(38));
		assertEquals("Anvil", v.elementAt(39));
		assertEquals("A-2", v.elementAt(48));
		// found by its barcode when no accession number is given
		assertEquals(strNoli, lib.operateOnBasicEntry(dbOP, TestData.request("barcode_no", "BA-1"), 3).elementAt(0));

		// An edit sends the whole entry again plus info_index; only the subtitle differs, and it
		// reads back at position 2.
		assertNotNull(lib.operateOnBasicEntry(dbOP, entry("A-1", "Noli me tangere", "info_index", strNoli, "BOOK_SUB_TITLE", "A novel"), 2));
		assertEquals("A novel", lib.viewBasicEntry(dbOP, strNoli).elementAt(2));

		// Deletion needs only info_index; afterwards the view returns null and sets the not-found
		// message.
		assertNotNull(lib.operateOnBasicEntry(dbOP, TestData.request("info_index", strFili), 0));
		assertNull(lib.viewBasicEntry(dbOP, strFili));
		assertEquals("Book information not found.", lib.getErrMsg());

		// a periodical takes the next accession number of the year
		lib = new CatalogLibCol();
		// No accession number is sent, so the library makes one; it is checked only by its
		// pattern.
		assertNotNull(lib.operateOnBasicEntry(dbOP, TestData.request("is_periodicals", "1", "BOOK_TITLE", "Philippine Studies",
				"BOOK_SUB_TITLE", "Vol. 1", "AUTHOR_NAME", "Ateneo", "PD_OTH_DESC", "120 p.", "subject_of_article", "History",
				"periodic_month", "3", "periodic_year", "2024", "LOC_INDEX", "1", "BOOK_LOC_INDEX", "1", "CTYPE_INDEX", "1"), 1));
		assertTrue(lib.getAccessionNo().matches("ACC-\\d\\d-0001-\\d"), lib.getAccessionNo());
		assertEquals("Philippine Studies", lib.viewBasicEntry(dbOP, lib.getBookIndex()).elementAt(1));
		dbOP.cleanUP();
	}

	@Test
	void refusesTakenNumbersAndEmptyFields() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		refs(dbOP);
		String strNoli = catalog(dbOP, "A-1", "Noli me tangere");
		catalog(dbOP, "A-2", "El filibusterismo");
		CatalogLibCol lib = new CatalogLibCol();
		// Both numbers empty is refused with its own message before the other fields are looked
		// at.
		assertNull(lib.operateOnBasicEntry(dbOP, TestData.request("ACCESSION_NO", "", "barcode_no", ""), 1));
		assertEquals("Book Accession Number and Barcode Number are empty. Please enter any of these values.", lib.getErrMsg());
		assertNull(lib.operateOnBasicEntry(dbOP, entry("A-2", "Another"), 1));
		assertEquals("Book accession number exists. Can't create duplicate entry.", lib.getErrMsg());
		// A new accession number with a barcode another book already holds is refused for the
		// barcode.
		assertNull(lib.operateOnBasicEntry(dbOP, entry("A-3", "Another", "barcode_no", "BA-2"), 1));
		assertEquals("Barcode number exists. Can't create duplicate entry.", lib.getErrMsg());
		// An edit of A-1 that moves it onto A-2's accession number is refused like a new
		// duplicate.
		assertNull(lib.operateOnBasicEntry(dbOP, entry("A-2", "Noli", "info_index", strNoli, "barcode_no", "BA-1"), 2));
		assertEquals("Book accession number exists. Can't create duplicate entry.", lib.getErrMsg());
		// The message starts with text this test doesn't pin down, so only its end is compared.
		assertNull(lib.operateOnBasicEntry(dbOP, entry("A-3", "Another", "CALL_NUMBER", ""), 1));
		assertTrue(lib.getErrMsg().endsWith("Call number, Barcode number can't be empty."));
		assertNull(lib.operateOnBasicEntry(dbOP, TestData.request("ACCESSION_NO", "Z-9"), 3));
		assertEquals("Book Accession number : Z-9 does not exist.", lib.getErrMsg());
		// an issued book is not deleted; a deleted book's numbers may be used again
		TestData.exec(dbOP, "insert into LMS_BOOK_STAT (BOOK_INDEX, BS_REF_INDEX) values (" + strNoli + ", 2)");
		assertNull(lib.operateOnBasicEntry(dbOP, TestData.request("info_index", strNoli), 0));
		assertEquals("This book is issued. Can't delete information.", lib.getErrMsg());
		// Setting every status row to 1 frees the book, after which the same delete succeeds.
		TestData.exec(dbOP, "update LMS_BOOK_STAT set BS_REF_INDEX = 1");
		assertNotNull(lib.operateOnBasicEntry(dbOP, TestData.request("info_index", strNoli), 0));
		// Re-cataloguing A-1 gets a new index, and lookup by A-1 finds the new book, not the
		// deleted one.
		String strAgain = catalog(dbOP, "A-1", "Noli me tangere");
		assertNotEquals(strNoli, strAgain);
		assertEquals(strAgain, lib.operateOnBasicEntry(dbOP, TestData.request("ACCESSION_NO", "A-1"), 3).elementAt(0));
		dbOP.cleanUP();
	}

	@Test
	void keepsOneAddedDescriptionPerBook() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		refs(dbOP);
		String strBook = catalog(dbOP, "A-1", "Noli me tangere");
		CatalogLibCol lib = new CatalogLibCol();
		assertNotNull(lib.operateOnAddedDescription(dbOP, strBook, TestData.request("series", "Filipiniana", "volume", "1",
				"summary", "A novel", "read_gl", "7", "language", "Spanish"), 1));
		// The added description comes back as 24 fields: series at 1, summary at 4, reading grade
		// level at 5, language at 22.
		Vector v = lib.operateOnAddedDescription(dbOP, strBook, TestData.request(), 4);
		assertEquals(24, v.size());
		assertEquals("Filipiniana", v.elementAt(1));
		assertEquals("A novel", v.elementAt(4));
		assertEquals("7", v.elementAt(5));
		assertEquals("Spanish", v.elementAt(22));
		// A second add for the same book updates the existing row, as the count of 1 below shows.
		assertNotNull(lib.operateOnAddedDescription(dbOP, strBook, TestData.request("series", "Classics", "volume", "2"), 1));
		assertEquals("Classics", lib.operateOnAddedDescription(dbOP, strBook, TestData.request(), 4).elementAt(1));
		assertEquals("1", TestData.value(dbOP, "select count(*) from LMS_LC_BI_AD"));
		// Deletion here takes the book's own index as info_index.
		assertNotNull(lib.operateOnAddedDescription(dbOP, strBook, TestData.request("info_index", strBook), 0));
		assertNull(lib.operateOnAddedDescription(dbOP, strBook, TestData.request(), 4));
		assertEquals("No Added description information created.", lib.getErrMsg());
		dbOP.cleanUP();
	}

	@Test
	void addsEditsAndDeletesSubjectHeadings() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		refs(dbOP);
		String strBook = catalog(dbOP, "A-1", "Noli me tangere");
		CatalogLibCol lib = new CatalogLibCol();
		assertNotNull(lib.operateOnSubHeading(dbOP, strBook, TestData.request("SUB_HEADING_INDEX", "4", "TERM_TYPE", "Philippines"), 1));
		assertNotNull(lib.operateOnSubHeading(dbOP, strBook, TestData.request("SUB_HEADING_INDEX", "3", "TERM_TYPE", "Fiction"), 1));
		// Each heading is four fields (row index, heading type, type name, term); the type-3 row
		// lists before the type-4 row though it was added later.
		Vector v = lib.operateOnSubHeading(dbOP, strBook, TestData.request(), 4);
		assertEquals("[2, 3, Topical term, Fiction, 1, 4, Geographic name, Philippines]", v.toString());
		assertNotNull(lib.operateOnSubHeading(dbOP, strBook, TestData.request("info_index", "2", "SUB_HEADING_INDEX", "3",
				"TERM_TYPE", "Philippine fiction"), 2));
		assertEquals("Philippine fiction", lib.operateOnSubHeading(dbOP, strBook, TestData.request("info_index", "2"), 3).elementAt(3));
		// After row 1 is deleted only one four-field row is left.
		assertNotNull(lib.operateOnSubHeading(dbOP, strBook, TestData.request("info_index", "1"), 0));
		assertEquals(4, lib.operateOnSubHeading(dbOP, strBook, TestData.request(), 4).size());
		assertNull(lib.operateOnSubHeading(dbOP, strBook, TestData.request("SUB_HEADING_INDEX", "3", "TERM_TYPE", ""), 1));
		assertEquals("Suject heading information can't be empty and can't be more than 128 character long.", lib.getErrMsg());
		dbOP.cleanUP();
	}

	@Test
	void addsAuthorsAndRelatorsOnce() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		refs(dbOP);
		String strBook = catalog(dbOP, "A-1", "Noli me tangere");
		CatalogLibCol lib = new CatalogLibCol();
		// An author without a relator and one with relator 1; the list has eight fields per row:
		// book index, relator index, name, title at 4, relator name at 6, row index at 7.
		assertNotNull(lib.operateOnAddedEntry(dbOP, strBook, TestData.request("name", "Santos, Ana", "title", "Dr."), 1));
		assertNotNull(lib.operateOnAddedEntry(dbOP, strBook, TestData.request("name", "Cruz, Ben", "relator", "1", "title", "Fr."), 1));
		Vector v = lib.operateOnAddedEntry(dbOP, strBook, TestData.request(), 4);
		// Title Fr. is sent with a relator yet comes back null, and relator 1 shows as Editor.
		assertEquals("[" + strBook + ", null, Santos, Ana, null, Dr., null, null, 1, " + strBook + ", 1, Cruz, Ben, null, null, null, Editor, 2]",
				v.toString());
		// The same name with the same relator is refused as a duplicate; the next line repeats the
		// name with no relator, which is refused as well.
		assertNull(lib.operateOnAddedEntry(dbOP, strBook, TestData.request("name", "Cruz, Ben", "relator", "1"), 1));
		assertEquals("Can't create duplicate entry. Author/Relator name exists", lib.getErrMsg());
		assertNull(lib.operateOnAddedEntry(dbOP, strBook, TestData.request("name", "Santos, Ana"), 1));
		assertNull(lib.operateOnAddedEntry(dbOP, strBook, TestData.request("name", ""), 1));
		assertEquals("Please fill up value for Name.", lib.getErrMsg());
		// an edit may keep its own name; this school code keeps the title with a relator
		MockHttpServletRequest req = TestData.request("info_index", "2", "name", "Cruz, Ben", "relator", "2", "title", "Fr.");
		req.getSession().setAttribute("school_code", "CIT");
		assertNotNull(lib.operateOnAddedEntry(dbOP, strBook, req, 2));
		assertEquals("[" + strBook + ", 2, Cruz, Ben, null, Fr., null, Illustrator, 2]",
				lib.operateOnAddedEntry(dbOP, strBook, TestData.request("info_index", "2"), 3).toString());
		assertNotNull(lib.operateOnAddedEntry(dbOP, strBook, TestData.request("info_index", "1"), 0));
		// After row 1 is deleted one eight-field row remains.
		assertEquals(8, lib.operateOnAddedEntry(dbOP, strBook, TestData.request(), 4).size());
		dbOP.cleanUP();
	}

	@Test
	void keepsOneOtherEntryPerBook() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		refs(dbOP);
		String strBook = catalog(dbOP, "A-1", "Noli me tangere");
		CatalogLibCol lib = new CatalogLibCol();
		// Fields come back as book index, project, fund source, date, control number, amount and
		// supplier; 03/15/2024 reads back as 3/15/2024 and 250.50 as 250.5.
		assertNotNull(lib.operateOnOthEntry(dbOP, strBook, TestData.request("project", "1", "fs_index", "2", "date_received", "03/15/2024",
				"control", "PO-1", "amount", "250.50", "supplier", "3"), 1));
		assertEquals("[" + strBook + ", 1, 2, 3/15/2024, PO-1, 250.5, 3]", lib.operateOnOthEntry(dbOP, strBook, TestData.request(), 4).toString());
		// A second add overwrites the book's one row; supplier is not sent this time and becomes
		// null.
		assertNotNull(lib.operateOnOthEntry(dbOP, strBook, TestData.request("project", "1", "fs_index", "2", "date_received", "04/01/2024",
				"control", "PO-2", "amount", "300"), 1));
		assertEquals("[" + strBook + ", 1, 2, 4/1/2024, PO-2, 300.0, null]", lib.operateOnOthEntry(dbOP, strBook, TestData.request(), 3).toString());
		assertEquals("1", TestData.value(dbOP, "select count(*) from LMS_LC_BI_OTHENTRY"));
		// An amount of 0 is refused.
		assertNull(lib.operateOnOthEntry(dbOP, strBook, TestData.request("project", "1", "fs_index", "2", "date_received", "04/01/2024",
				"control", "PO-2", "amount", "0"), 1));
		assertEquals("Please enter a valid book amount.", lib.getErrMsg());
		// Month 13, day 45 is refused as a date.
		assertNull(lib.operateOnOthEntry(dbOP, strBook, TestData.request("date_received", "13/45/2024"), 1));
		assertEquals("Please enter a valid Date.", lib.getErrMsg());
		assertNotNull(lib.operateOnOthEntry(dbOP, strBook, TestData.request("info_index", strBook), 0));
		assertNull(lib.operateOnOthEntry(dbOP, strBook, TestData.request(), 4));
		dbOP.cleanUP();
	}

	@Test
	void makesCopiesFromTheParentBook() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		refs(dbOP);
		String strBook = catalog(dbOP, "A-1", "Noli me tangere");
		CatalogLibCol lib = new CatalogLibCol();
		// Fills all four kinds of attached record on the parent so the copies can be checked for
		// each; return values are not checked here.
		lib.operateOnAddedDescription(dbOP, strBook, TestData.request("summary", "A novel"), 1);
		lib.operateOnSubHeading(dbOP, strBook, TestData.request("SUB_HEADING_INDEX", "3", "TERM_TYPE", "Fiction"), 1);
		lib.operateOnAddedEntry(dbOP, strBook, TestData.request("name", "Cruz, Ben", "relator", "1"), 1);
		lib.operateOnOthEntry(dbOP, strBook, TestData.request("project", "1", "fs_index", "2", "date_received", "03/15/2024",
				"control", "PO-1", "amount", "250"), 1);
		// The second copy is made from the first copy, not from the parent.
		String strCopy = copy(dbOP, strBook, "A-2");
		String strCopy2 = copy(dbOP, strCopy, "A-3");
		Vector v = lib.viewBasicEntry(dbOP, strCopy2);
		assertEquals("Noli me tangere", v.elementAt(1));
		// Position 46 of the copy of a copy still holds the parent's index, not the copy it was
		// made from.
		assertEquals(strBook, v.elementAt(46));
		assertEquals("BA-3", v.elementAt(36));
		assertEquals(strBook, lib.viewBasicEntry(dbOP, strCopy).elementAt(46));
		v = lib.operateOnAddedDescription(dbOP, strCopy2, TestData.request(), 4);
		// The parent never had a series, so it is null; the summary came across.
		assertNull(v.elementAt(1));
		assertEquals("A novel", v.elementAt(4));
		assertEquals("Fiction", lib.operateOnSubHeading(dbOP, strCopy2, TestData.request(), 4).elementAt(3));
		assertEquals("Editor", lib.operateOnAddedEntry(dbOP, strCopy2, TestData.request(), 4).elementAt(6));
		assertEquals("3/15/2024", lib.operateOnOthEntry(dbOP, strCopy2, TestData.request(), 4).elementAt(3));

		// duplicateCopy returns false and says which number is taken; the barcode message starts
		// with a space.
		assertFalse(lib.duplicateCopy(dbOP, TestData.request("info_index", strBook, "ACCESSION_NO", "A-2", "barcode_no", "BA-9")));
		assertEquals("Accession number exists.Accession number and barcode number should be unique.", lib.getErrMsg());
		assertFalse(lib.duplicateCopy(dbOP, TestData.request("info_index", strBook, "ACCESSION_NO", "A-9", "barcode_no", "BA-2")));
		assertEquals(" Barcode number exists.Accession number and barcode number should be unique.", lib.getErrMsg());
		// A copy without a barcode is refused.
		assertFalse(lib.duplicateCopy(dbOP, TestData.request("info_index", strBook, "ACCESSION_NO", "A-9")));
		assertEquals("Please enter new barcode number.", lib.getErrMsg());
		// a control number with an apostrophe is copied as it is
		assertNotNull(lib.operateOnOthEntry(dbOP, strBook, TestData.request("project", "1", "fs_index", "2", "date_received", "03/15/2024",
				"control", "Gift of O'Brien", "amount", "250"), 1));
		// The copy made here is A-4; position 4 of its other entry is the control number.
		assertEquals("Gift of O'Brien", lib.operateOnOthEntry(dbOP, copy(dbOP, strBook, "A-4"), TestData.request(), 4).elementAt(4));
		dbOP.cleanUP();
	}

	@Test
	void editsAllCopiesAndListsThem() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		refs(dbOP);
		// A parent with a parallel title, two copies, and A-4, which is no copy of it.
		String strBook = catalog(dbOP, "A-1", "Noli me tangere", "BOOK_PARALLEL_TITLE", "Touch me not");
		String strCopy = copy(dbOP, strBook, "A-2");
		copy(dbOP, strBook, "A-3");
		catalog(dbOP, "A-4", "El filibusterismo");
		// Marks the first copy issued so its status reads Checked out.
		TestData.exec(dbOP, "insert into LMS_BOOK_STAT (BOOK_INDEX, BS_REF_INDEX) values (" + strCopy + ", 2)");
		CatalogLibCol lib = new CatalogLibCol();
		// Passing a copy's index still lists from the parent A-1; books are nine positions apart,
		// with accession numbers at 4 and 13 and statuses at 6 and 15.
		Vector v = lib.getCopyDetail(dbOP, strCopy);
		assertEquals(28, v.size());
		assertEquals("2", v.elementAt(0));
		assertEquals("A-1", v.elementAt(4));
		assertEquals("Available", v.elementAt(6));
		assertEquals("A-2", v.elementAt(13));
		assertEquals("Checked out", v.elementAt(15));
		assertEquals("Print", v.elementAt(27));

		// the parallel title is compared with the book's own parallel title (not its accession number)
		assertNotNull(lib.operateOnBasicEntry(dbOP, entry("A-2", "Noli Me Tangere", "info_index", strCopy, "BOOK_PARALLEL_TITLE", "A-2"), 6));
		assertEquals("Noli Me Tangere,Noli Me Tangere,Noli Me Tangere,El filibusterismo",
				TestData.value(dbOP, "select group_concat(BOOK_TITLE order by BOOK_INDEX) from LMS_LC_MAIN"));
		assertEquals("A-2,A-2,A-2", TestData.value(dbOP, "select group_concat(BOOK_PARALLEL_TITLE) from LMS_LC_MAIN"));
		// A non-numeric info_index is refused.
		assertFalse(lib.editAllCopyInfo(dbOP, TestData.request("info_index", "x")));
		assertEquals("Invalid reference index.", lib.getErrMsg());
		dbOP.cleanUP();
	}

	@Test
	void viewsAndEditsOneCopy() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		refs(dbOP);
		String strBook = catalog(dbOP, "A-1", "Noli me tangere");
		String strCopy = copy(dbOP, strBook, "A-2");
		CatalogLibCol lib = new CatalogLibCol();
		// Value positions used below: 3 is the accession number, 5 the barcode, 17 the amount.
		String[] astrEdit = {"info_index", strCopy, "ACCESSION_NO", "A-2a", "barcode_no", "BA-2a", "CALL_NUMBER", "FIC R62 c.2",
				"MATERIAL_TYPE_PD_INDEX", "1", "series", "Filipiniana", "volume", "2", "date_received", "05/20/2024", "amount", "350",
				"fs_index", "1", "CTYPE_INDEX", "1", "COL_STATUS", "2", "cir_alert", "Fragile", "col_note", "Gift"};
		assertNotNull(lib.operateOnEditCopyInfo(dbOP, TestData.request(astrEdit), 2));
		// The view has 20 fields; COL_STATUS 2 comes back both as the text Checked out and as 2.
		Vector v = lib.operateOnEditCopyInfo(dbOP, TestData.request("info_index", strCopy), 3);
		assertEquals("[Book, Noli me tangere, Rizal, Jose, Anvil, FIC R62 c.2, A-2a, BA-2a, 1, Filipiniana, 2, 5/20/2024, 350.0, 1, null, "
				+ "1, Checked out, 2, Fragile, Gift]", v.toString());
		astrEdit[5] = "BA-1";
		// BA-1 is the parent's barcode.
		assertNull(lib.operateOnEditCopyInfo(dbOP, TestData.request(astrEdit), 2));
		assertEquals("Barcode exists. Can't create duplicate entry.", lib.getErrMsg());
		astrEdit[5] = "BA-2a";
		// A-1 is the parent's accession number.
		astrEdit[3] = "A-1";
		assertNull(lib.operateOnEditCopyInfo(dbOP, TestData.request(astrEdit), 2));
		assertEquals("Book accession number exists. Can't create duplicate entry.", lib.getErrMsg());
		// Without call number, series and volume the edit is refused.
		assertNull(lib.operateOnEditCopyInfo(dbOP, TestData.request("info_index", strCopy, "ACCESSION_NO", "A-2a", "barcode_no", "BA-2a"), 2));
		assertEquals("Call number / series or volume information can't be empty.", lib.getErrMsg());
		// an edit refused for its amount changes nothing on the page's connection
		astrEdit[3] = "A-2b";
		// astrEdit[3] now holds A-2b, so reading A-2a afterwards shows no part of the refused edit
		// was kept.
		astrEdit[17] = "0";
		assertNull(lib.operateOnEditCopyInfo(dbOP, TestData.request(astrEdit), 2));
		assertEquals("Please enter a valid book amount.", lib.getErrMsg());
		assertEquals("A-2a", lib.operateOnEditCopyInfo(dbOP, TestData.request("info_index", strCopy), 3).elementAt(5));
		dbOP.cleanUP();
	}

	@Test
	void assignsTargetSubjectsToTheParentBook() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		refs(dbOP);
		String strBook = catalog(dbOP, "A-1", "Noli me tangere");
		copy(dbOP, strBook, "A-2");
		// The subjects get indexes 1 and 2 in insert order; the doubled quote is the SQL escape
		// for the apostrophe.
		TestData.exec(dbOP, "insert into SUBJECT (SUB_CODE, SUB_NAME) values ('LIT 2', 'Philippine literature'), ('HIST 1', 'Rizal''s life')");
		CatalogLibCol lib = new CatalogLibCol();
		// Subject 1 is assigned through the copy A-2 and subject 2 through the parent A-1.
		assertNotNull(lib.operateOnAddSub(dbOP, TestData.request("accession_number", "A-2", "sub_code", "1"), 1));
		assertNotNull(lib.operateOnAddSub(dbOP, TestData.request("accession_number", "A-1", "sub_code", "2"), 1));
		// Listing through A-2 shows both, three fields each (row index, code, name), HIST 1 before
		// LIT 2.
		assertEquals("[2, HIST 1, Rizal's life, 1, LIT 2, Philippine literature]",
				lib.operateOnAddSub(dbOP, TestData.request("accession_number", "A-2"), 4).toString());
		// Subject 1 counts as assigned to A-1 though it was given through A-2.
		assertNull(lib.operateOnAddSub(dbOP, TestData.request("accession_number", "A-1", "sub_code", "1"), 1));
		assertEquals("Subject already assigned.", lib.getErrMsg());
		// After row 2 is deleted one three-field row remains.
		assertNotNull(lib.operateOnAddSub(dbOP, TestData.request("info_index", "2"), 0));
		assertEquals(3, lib.operateOnAddSub(dbOP, TestData.request("accession_number", "A-1"), 4).size());
		dbOP.cleanUP();
	}
}

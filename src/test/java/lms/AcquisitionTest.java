/*
 * Drives LmsAcquision against a fresh database, covering suppliers, subject keywords, book
 * selections and their books, acquisitions that take selected books, final costing, course budgets
 * and acquisition reports. Each helper makes one record through a mock request and reads back the
 * newest index with max(..), so the helpers must run in the order chain(..) uses. In these tests
 * the operate methods read 0 as remove, 1 as add or save, 2 as edit, 3 as view one record and 4 as
 * list; 5 is a further view that differs by method. Results come back flat, so a field sits at row
 * width times row plus column.
 */
package lms;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.SQLException;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import utility.DBOperation;

/** Acquisition: suppliers, book selection, acquisitions, final costing, budgets and reports. */
class AcquisitionTest {

	/**
	 * Every selection, acquisition and budget in these tests is made for this school year.
	 */
	private static final String SY = "2025";

	/** colleges CAS and CEN with a course each, a source and a material type; returns the two course indexes */
	private static String[] school(DBOperation dbOP) throws SQLException {
		// Course codes are built as 'BS' || C_CODE, which gives BSCAS and BSCEN; later assertions
		// compare against those codes.
		TestData.exec(dbOP, "insert into COLLEGE (C_CODE, C_NAME) values ('CAS', 'Arts and Sciences'), ('CEN', 'Engineering')",
				"insert into COURSE_OFFERED (C_INDEX, COURSE_CODE, COURSE_NAME) select C_INDEX, 'BS' || C_CODE, 'Bachelor ' || C_CODE from COLLEGE",
				"insert into LMS_ACQ_SOURCE (SOURCE_NAME) values ('Purchase')",
				"insert into LMS_MAT_TYPE (MATERIAL_TYPE) values ('Book')");
		return new String[] {TestData.value(dbOP, "select COURSE_INDEX from COURSE_OFFERED where COURSE_CODE = 'BSCAS'"),
				TestData.value(dbOP, "select COURSE_INDEX from COURSE_OFFERED where COURSE_CODE = 'BSCEN'")};
	}

	/**
	 * Adds the supplier with operation 1 and returns the highest SUPPLIER_INDEX, which is the row
	 * just added because these tests add one at a time.
	 */
	private static String supplier(DBOperation dbOP, String strCode, String strName) {
		assertNotNull(new LmsAcquision().operateOnLMSSupplier(dbOP, TestData.request("supplier_code", strCode, "supplier_name", strName,
				"addr", "Manila", "supplier_since", "01/15/2020"), 1));
		return TestData.value(dbOP, "select max(SUPPLIER_INDEX) from LMS_ACQ_SUPPLIER");
	}

	private static String selection(DBOperation dbOP, String strCourse) {
		// Opens a book selection for the course in school year SY; its index is read back the same
		// way as the supplier's.
		assertNotNull(new LmsAcquision().operateOnBookSelectionMain(dbOP, TestData.request("course_index", strCourse, "sy_from", SY), 1));
		return TestData.value(dbOP, "select max(SETUP_INDEX) from LMS_ACQ_SETUP_REFERENCE");
	}

	private static MockHttpServletRequest bookReq(String strSetup, String strTitle, String strQty, String strPrice, String strSupplier) {
		// Publisher, material type and source are fixed here, because no test that uses this
		// helper needs them to differ.
		return TestData.request("setup_ref", strSetup, "book_title", strTitle, "author_name", "Rizal, Jose", "qty", strQty,
				"unit_price", strPrice, "supplier", strSupplier, "PUBLISHER_INDEX", "1", "MATERIAL_TYPE_INDEX", "1", "source", "1");
	}

	private static String book(DBOperation dbOP, String strSetup, String strTitle, String strQty, String strPrice, String strSupplier) {
		assertNotNull(new LmsAcquision().operateOnBookSelectionDtls(dbOP, bookReq(strSetup, strTitle, strQty, strPrice, strSupplier), 1));
		return TestData.value(dbOP, "select max(SETUP_DTLS_INDEX) from LMS_ACQ_SETUP_DTLS");
	}

	private static String acquisition(DBOperation dbOP, String strCourse) {
		assertNotNull(new LmsAcquision().operateOnAcquisitionMain(dbOP, TestData.request("course_index", strCourse, "sy_from", SY), 1));
		return TestData.value(dbOP, "select max(ACQUISITION_INDEX) from LMS_ACQ_REQUEST");
	}

	/** takes the selected books (setup dtls index, discount unit, discount, ...) into the acquisition */
	private static void take(DBOperation dbOP, String strAcq, String... astrBooks) {
		// max_disp tells the method how many numbered disp_, disc_unit_ and discount_ parameters
		// to read, so it must equal the number of triples.
		MockHttpServletRequest req = TestData.request("acq_index", strAcq, "max_disp", Integer.toString(astrBooks.length / 3));
		for (int i = 0; i < astrBooks.length / 3; ++i) {
			req.addParameter("disp_" + i, astrBooks[3 * i]);
			req.addParameter("disc_unit_" + i, astrBooks[3 * i + 1]);
			req.addParameter("discount_" + i, astrBooks[3 * i + 2]);
		}
		LmsAcquision acq = new LmsAcquision();
		// A successful take returns null and reports the count in the message instead of returning
		// a vector.
		assertNull(acq.operateOnAcquisitionDtls(dbOP, req, 1));
		assertEquals("Total Processed : " + astrBooks.length / 3, acq.getErrMsg());
	}

	/** final costing of the acquisition's books (actual price, discount unit, discount, ... in book order), then its cost */
	private static void cost(DBOperation dbOP, String strAcqNo, String strCost, String... astrBooks) {
		MockHttpServletRequest req = TestData.request("acq_no", strAcqNo, "max_disp", Integer.toString(astrBooks.length / 3));
		for (int i = 0; i < astrBooks.length / 3; ++i) {
			// Takes the i-th detail in index order through offset i rows, so the prices must be
			// listed in the order the books were taken.
			req.addParameter("acq_dtls_" + i, TestData.value(dbOP, "select ACQUISITION_DTLS_INDEX from LMS_ACQ_REQ_DTLS join LMS_ACQ_REQUEST "
					+ "on LMS_ACQ_REQUEST.ACQUISITION_INDEX = LMS_ACQ_REQ_DTLS.ACQUISITION_INDEX where ACQ_REF_NO = '" + strAcqNo
					+ "' order by ACQUISITION_DTLS_INDEX offset " + i + " rows"));
			req.addParameter("actual_price_" + i, astrBooks[3 * i]);
			req.addParameter("disc_unit_" + i, astrBooks[3 * i + 1]);
			req.addParameter("disc_" + i, astrBooks[3 * i + 2]);
		}
		// Per-book prices (operation 2) are saved before the total, PO and DR numbers (operation
		// 1).
		assertNotNull(new LmsAcquision().operareOnAcquisitionFinal(dbOP, req, 2));
		assertNotNull(new LmsAcquision().operareOnAcquisitionFinal(dbOP, TestData.request("acq_no", strAcqNo, "acq_cost", strCost,
				"po_no", "PO-" + strAcqNo, "dr_no", "DR-1"), 1));
	}

	/** the chain for course CAS: two books selected, taken with discounts of 50.00 and 10%, costed at 1,090.00 */
	private static String[] chain(DBOperation dbOP) throws SQLException {
		String[] astrCourse = school(dbOP);
		String strSupplier = supplier(dbOP, "BW", "Book World");
		String strSetup = selection(dbOP, astrCourse[0]);
		String strBook1 = book(dbOP, strSetup, "Noli Me Tangere", "2", "300", strSupplier);
		String strBook2 = book(dbOP, strSetup, "El Filibusterismo", "3", "200", strSupplier);
		String strAcq = acquisition(dbOP, astrCourse[0]);
		// Noli: 2 × 300 = 600, less the amount 50 = 550. El Filibusterismo: 3 × 200 = 600, less
		// 10% = 540. Together they give 1,090.00 and 5 volumes.
		take(dbOP, strAcq, strBook1, "0", "50", strBook2, "1", "10");
		// Layout: 0 CAS course, 1 CEN course, 2 supplier, 3 selection, 4 Noli, 5 El
		// Filibusterismo, 6 acquisition index, 7 acquisition reference number.
		return new String[] {astrCourse[0], astrCourse[1], strSupplier, strSetup, strBook1, strBook2, strAcq,
				TestData.value(dbOP, "select ACQ_REF_NO from LMS_ACQ_REQUEST where ACQUISITION_INDEX = " + strAcq)};
	}

	@Test
	void suppliersAreAddedListedEditedAndRemoved() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		String strBW = supplier(dbOP, "BW", "Book World");
		String strNB = supplier(dbOP, "NB", "National Books");
		LmsAcquision acq = new LmsAcquision();
		Vector vList = acq.operateOnLMSSupplier(dbOP, TestData.request(), 4);
		// Two suppliers give 18 elements, nine per supplier. The second supplier's name sits at 9
		// + 2 = 11.
		assertEquals(18, vList.size());
		assertEquals("BW", vList.elementAt(1));
		// The date sent as 01/15/2020 comes back in M/d/yyyy form.
		assertEquals(utility.ConversionTable.convertMMDDYYYY("2020-01-15"), vList.elementAt(5));
		assertEquals("National Books", vList.elementAt(11));

		// Uniqueness is checked without regard to case: "book world" clashes with "Book World"
		// even though the code differs.
		assertNull(acq.operateOnLMSSupplier(dbOP, TestData.request("supplier_code", "XX", "supplier_name", "book world"), 1));
		assertEquals("Supplier code and name must be unique.", acq.getErrMsg());
		assertNotNull(acq.operateOnLMSSupplier(dbOP, TestData.request("info_index", strNB, "supplier_code", "NB",
				"supplier_name", "National Book Store", "tel_no", "555"), 2));
		vList = acq.operateOnLMSSupplier(dbOP, TestData.request("info_index", strNB), 3);
		assertEquals("National Book Store", vList.elementAt(2));
		assertEquals("555", vList.elementAt(4));

		// Removing one supplier leaves a list of one nine-element row.
		assertNotNull(acq.operateOnLMSSupplier(dbOP, TestData.request("info_index", strBW), 0));
		assertEquals(9, acq.operateOnLMSSupplier(dbOP, TestData.request(), 4).size());
		dbOP.cleanUP();
	}

	@Test
	void subjectKeywordsAreAddedListedAndRemoved() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		LmsAcquision acq = new LmsAcquision();
		assertNotNull(acq.operateOnLMSAcqSubjectKeywords(dbOP, TestData.request("setup_dtls_index", "1", "sub_index", "2", "remarks", "cells"), 1));
		assertNotNull(acq.operateOnLMSAcqSubjectKeywords(dbOP, TestData.request("setup_dtls_index", "1", "sub_index", "2", "remarks", "genes"), 1));
		// Keywords are listed per setup detail and subject, two elements each: the index, then the
		// remark.
		Vector vList = acq.operateOnLMSAcqSubjectKeywords(dbOP, TestData.request("setup_dtls_index", "1", "sub_index", "2"), 4);
		assertEquals(4, vList.size());
		assertEquals("cells", vList.elementAt(1));
		assertEquals("genes", vList.elementAt(3));

		// Adding the same remark again under the same pair is refused.
		assertNull(acq.operateOnLMSAcqSubjectKeywords(dbOP, TestData.request("setup_dtls_index", "1", "sub_index", "2", "remarks", "cells"), 1));
		assertEquals("Keyword(s) already exist.", acq.getErrMsg());
		// The index taken from the list is what operation 0 removes.
		assertNotNull(acq.operateOnLMSAcqSubjectKeywords(dbOP, TestData.request("setup_dtls_index", "1", "sub_index", "2",
				"info_index", (String) vList.elementAt(0)), 0));
		assertEquals(2, acq.operateOnLMSAcqSubjectKeywords(dbOP, TestData.request("setup_dtls_index", "1", "sub_index", "2"), 4).size());
		dbOP.cleanUP();
	}

	@Test
	void bookSelectionsAreNumberedListedAndEdited() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		String[] astrCourse = school(dbOP);
		String strSupplier = supplier(dbOP, "BW", "Book World");
		MockHttpServletRequest req = TestData.request("course_index", astrCourse[0], "sy_from", SY);
		LmsAcquision acq = new LmsAcquision();
		assertNotNull(acq.operateOnBookSelectionMain(dbOP, req, 1));
		String strYear = Integer.toString(java.time.Year.now().getValue());
		// The reference number goes back on the request as an attribute, made of the current year
		// and a five-digit sequence.
		assertEquals(strYear + "-00001", req.getAttribute("ref_no"));
		String strSetup = TestData.value(dbOP, "select max(SETUP_INDEX) from LMS_ACQ_SETUP_REFERENCE");
		book(dbOP, strSetup, "Noli Me Tangere", "2", "300", strSupplier);
		book(dbOP, strSetup, "El Filibusterismo", "3", "200", strSupplier);
		selection(dbOP, astrCourse[1]);

		req = TestData.request();
		// With no sy_from parameter, the list in this test takes the school year from the session
		// attribute cur_sch_yr_from.
		req.getSession().setAttribute("cur_sch_yr_from", SY);
		Vector vList = acq.operateOnBookSelectionMain(dbOP, req, 4);
		// Two selections give 14 elements, seven per row. Element 5 counts the first selection's
		// books (2), and element 12 = 7 + 5 reads 0 for the second selection.
		assertEquals(14, vList.size());
		assertEquals(strYear + "-00001", vList.elementAt(1));
		assertEquals("BSCAS", vList.elementAt(3));
		assertEquals("2", vList.elementAt(5));
		assertEquals(strYear + "-00002", vList.elementAt(8));
		assertEquals("0", vList.elementAt(12));

		// An edit that moves the selection to the CEN course shows up as BSCEN in the view.
		assertNotNull(acq.operateOnBookSelectionMain(dbOP, TestData.request("info_index", strSetup, "course_index", astrCourse[1], "sy_from", SY), 2));
		vList = acq.operateOnBookSelectionMain(dbOP, TestData.request("info_index", strSetup, "sy_from", SY), 3);
		assertEquals("BSCEN", vList.elementAt(3));
		assertEquals(SY, vList.elementAt(5));
		dbOP.cleanUP();
	}

	@Test
	void selectedBooksAreListedEditedLookedUpAndRemoved() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		String[] astrCourse = school(dbOP);
		String strSupplier = supplier(dbOP, "BW", "Book World");
		String strSetup = selection(dbOP, astrCourse[0]);
		String strNoli = book(dbOP, strSetup, "Noli Me Tangere", "2", "300", strSupplier);
		book(dbOP, strSetup, "El Filibusterismo", "3", "200", strSupplier);
		LmsAcquision acq = new LmsAcquision();
		Vector vList = acq.operateOnBookSelectionDtls(dbOP, TestData.request("setup_ref", strSetup), 4);
		// Two books give 42 elements, 21 per row. El Filibusterismo comes first (title at 4) and
		// Noli second (title at 21 + 4 = 25).
		assertEquals(42, vList.size());
		assertEquals("El Filibusterismo", vList.elementAt(4));
		assertEquals("3", vList.elementAt(7));
		assertEquals("Book World", vList.elementAt(12));
		assertEquals("Noli Me Tangere", vList.elementAt(25));

		// An edit sends the full set of book fields plus info_index; the quantity and price then
		// read back as 4 and 250.
		MockHttpServletRequest req = bookReq(strSetup, "Noli Me Tangere", "4", "250", strSupplier);
		req.addParameter("info_index", strNoli);
		assertNotNull(acq.operateOnBookSelectionDtls(dbOP, req, 2));
		vList = acq.operateOnBookSelectionDtls(dbOP, TestData.request("setup_ref", strSetup, "info_index", strNoli), 3);
		assertEquals("4", vList.elementAt(7));
		assertEquals(250d, Double.parseDouble((String) vList.elementAt(9)));
		// A unit price of 0 is refused with its own message.
		assertNull(acq.operateOnBookSelectionDtls(dbOP, bookReq(strSetup, "Florante at Laura", "1", "0", strSupplier), 1));
		assertEquals("Please enter unit price amount.", acq.getErrMsg());

		String strBook = TestData.book(dbOP, "A-1", "Ibong Adarna");
		TestData.exec(dbOP, "insert into LMS_LC_PUBLISHER (PUBLISHER) values ('Anvil')",
				"update LMS_LC_MAIN set PUBLISHER_INDEX = 1, BOOK_EDTION = '2nd'",
				"insert into LMS_LC_MAIN (ACCESSION_NO, BOOK_TITLE, PARENT_BOOK_INDEX) values ('A-2', 'Ibong Adarna', " + strBook + ")",
				"insert into LMS_LC_BI_OTHENTRY (BOOK_INDEX, BOOK_AMOUNT, CREATE_DATE) values (" + strBook + ", 1200, '2020-01-01'), ("
						+ strBook + ", 1500.5, '2024-01-01')");
		// Operation 5 looks a book up by accession number. With an older and a newer amount entry
		// on file, it returns the newer one (1500.5) formatted as 1500.50.
		vList = acq.operateOnBookSelectionDtls(dbOP, TestData.request("setup_ref", strSetup, "accession_no", "A-1"), 5);
		assertEquals("Ibong Adarna", vList.elementAt(3));
		assertEquals("Anvil", vList.elementAt(7));
		assertEquals("1500.50", vList.elementAt(8));
		// Element 9 reads 2 while the title has two catalog rows, A-1 and its child A-2.
		assertEquals("2", vList.elementAt(9));

		assertNotNull(acq.operateOnBookSelectionDtls(dbOP, TestData.request("info_index", strNoli), 0));
		// After the removal, one 21-element row is left.
		assertEquals(21, acq.operateOnBookSelectionDtls(dbOP, TestData.request("setup_ref", strSetup), 4).size());
		dbOP.cleanUP();
	}

	@Test
	void selectedBookNeedsNoPublisherMaterialTypeSourceOrSupplier() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		String strSetup = selection(dbOP, school(dbOP)[0]);
		// Publisher, material type, source and supplier are sent empty, not left out.
		MockHttpServletRequest req = TestData.request("setup_ref", strSetup, "book_title", "Noli Me Tangere", "qty", "2",
				"unit_price", "300", "PUBLISHER_INDEX", "", "MATERIAL_TYPE_INDEX", "", "source", "", "supplier", "");
		// TestData.page is handed the whole call as a lambda that receives the DBOperation to use.
		assertNotNull(TestData.page(db -> new LmsAcquision().operateOnBookSelectionDtls(db, req, 1)));
		req.setParameter("qty", "4");
		req.addParameter("info_index", TestData.value(dbOP, "select max(SETUP_DTLS_INDEX) from LMS_ACQ_SETUP_DTLS"));
		assertNotNull(TestData.page(db -> new LmsAcquision().operateOnBookSelectionDtls(db, req, 2)));
		Vector vBook = TestData.page(db -> new LmsAcquision().operateOnBookSelectionDtls(db, req, 3));
		assertEquals("4", vBook.elementAt(7));
		// The empty fields come back as null, not as zero or "".
		assertNull(vBook.elementAt(8));
		assertNull(vBook.elementAt(16));
		dbOP.cleanUP();
	}

	@Test
	void acquisitionsTakeSelectedBooksWithTheirDiscounts() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		String[] astr = chain(dbOP);
		LmsAcquision acq = new LmsAcquision();
		// Once every selected book is taken, there is nothing left and the result is null with
		// this message.
		assertNull(acq.getBookSelForAcquisition(dbOP, SY, astr[0]));
		assertEquals("No book found for acquisition.", acq.getErrMsg());
		// A new book added to the same selection becomes the only book available, and it heads the
		// 11-element row.
		String strThird = book(dbOP, astr[3], "Florante at Laura", "1", "150", astr[2]);
		Vector vList = acq.getBookSelForAcquisition(dbOP, SY, astr[0]);
		assertEquals(11, vList.size());
		assertEquals(strThird, vList.elementAt(0));
		assertEquals("Book World", vList.elementAt(8));

		vList = acq.operateOnAcquisitionDtls(dbOP, TestData.request("acq_index", astr[6]), 4);
		// The header gives the volumes (2 + 3 = 5) and the total net of discounts. The 16-element
		// rows that follow carry net amounts such as 540.00 and 550.00.
		assertEquals("5", vList.elementAt(0));
		assertEquals("1,090.00", vList.elementAt(1));
		assertEquals("El Filibusterismo", vList.elementAt(8));
		assertEquals("540.00", vList.elementAt(17));
		assertEquals("550.00", vList.elementAt(33));

		// a second acquisition takes a book, then the first one more: the totals stay per acquisition
		take(dbOP, acquisition(dbOP, astr[0]), strThird, "0", "0");
		take(dbOP, astr[6], book(dbOP, astr[3], "Ibong Adarna", "1", "100", astr[2]), "1", "10");
		vList = acq.operateOnAcquisitionMain(dbOP, TestData.request("sy_from", SY), 4);
		// Two acquisitions give 24 elements, twelve per row. The first now has 3 titles and 1090 +
		// (100 less 10%) = 1180; the second has 1 title at 150.
		assertEquals(24, vList.size());
		assertEquals(astr[7], vList.elementAt(2));
		assertEquals("3", vList.elementAt(10));
		assertEquals(1180d, Double.parseDouble((String) vList.elementAt(11)));
		assertEquals("1", vList.elementAt(22));
		assertEquals(150d, Double.parseDouble((String) vList.elementAt(23)));

		// Remarks sent with an edit appear at element 1 of the view.
		assertNotNull(acq.operateOnAcquisitionMain(dbOP, TestData.request("info_index", astr[6], "course_index", astr[0], "sy_from", SY, "remarks", "Rush"), 2));
		vList = acq.operateOnAcquisitionMain(dbOP, TestData.request("info_index", astr[6], "sy_from", SY), 3);
		assertEquals("Rush", vList.elementAt(1));
		// Operation 5 on the details returns the acquisition header: reference number at 1 and
		// course code at 5.
		vList = acq.operateOnAcquisitionDtls(dbOP, TestData.request("acq_index", astr[6]), 5);
		assertEquals(astr[7], vList.elementAt(1));
		assertEquals("BSCAS", vList.elementAt(5));

		// Removing the El Filibusterismo detail frees that book, so it is again the first one
		// available for acquisition.
		String strDtls = TestData.value(dbOP, "select ACQUISITION_DTLS_INDEX from LMS_ACQ_REQ_DTLS where SETUP_DTLS_INDEX = " + astr[5]);
		assertNotNull(acq.operateOnAcquisitionDtls(dbOP, TestData.request("info_index", strDtls), 0));
		assertEquals(astr[5], acq.getBookSelForAcquisition(dbOP, SY, astr[0]).elementAt(0));
		dbOP.cleanUP();
	}

	@Test
	void finalCostingIsSavedShownAndRemoved() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		String[] astr = chain(dbOP);
		LmsAcquision acq = new LmsAcquision();
		Vector vCost = acq.operareOnAcquisitionFinal(dbOP, TestData.request("acq_no", astr[7]), 3);
		// Before any costing is saved, element 0 reads -1, yet the total of 1,090.00 is still
		// computed from the taken books.
		assertEquals("-1", vCost.elementAt(0));
		assertEquals("1,090.00", vCost.elementAt(1));

		// "1,000" with a comma and an empty discount fail the check together, and the acquisition
		// stays unapproved (IS_APPROVED 0).
		assertNull(acq.operareOnAcquisitionFinal(dbOP, TestData.request("acq_no", astr[7], "max_disp", "1", "acq_dtls_0", "1",
				"actual_price_0", "1,000", "disc_unit_0", "0", "disc_0", ""), 2));
		assertEquals("Please enter correct actual price and discount of all books.", acq.getErrMsg());
		assertEquals("0", TestData.value(dbOP, "select IS_APPROVED from LMS_ACQ_REQUEST"));
		// Actual prices 580 less 30 = 550 and 600 less 10% = 540, with a total cost of 1090.
		cost(dbOP, astr[7], "1090", "580", "0", "30", "600", "1", "10");
		vCost = acq.operareOnAcquisitionFinal(dbOP, TestData.request("acq_no", astr[7]), 3);
		assertEquals("1", vCost.elementAt(0));
		assertEquals("1,090.00", vCost.elementAt(1));
		assertEquals("PO-" + astr[7], vCost.elementAt(3));
		assertEquals("Noli Me Tangere", vCost.elementAt(14));
		assertEquals(550d, Double.parseDouble((String) vCost.elementAt(24)));
		assertEquals(540d, Double.parseDouble((String) vCost.elementAt(39)));
		assertEquals("1", TestData.value(dbOP, "select IS_APPROVED from LMS_ACQ_REQUEST"));

		// A total cost of 0 is refused.
		assertNull(acq.operareOnAcquisitionFinal(dbOP, TestData.request("acq_no", astr[7], "acq_cost", "0"), 1));
		assertEquals("Please enter correct amount of Acquisition total cost.", acq.getErrMsg());
		// Removing the costing succeeds with a message, element 0 returns to -1, and the per-book
		// final price (element 24) reads null.
		assertNotNull(acq.operareOnAcquisitionFinal(dbOP, TestData.request("acq_no", astr[7]), 0));
		assertEquals("Final costing information removed.", acq.getErrMsg());
		vCost = acq.operareOnAcquisitionFinal(dbOP, TestData.request("acq_no", astr[7]), 3);
		assertEquals("-1", vCost.elementAt(0));
		assertNull(vCost.elementAt(24));

		// an acquisition without books: removing its costing fails and leaves it as it was
		String strEmpty = TestData.value(dbOP, "select ACQ_REF_NO from LMS_ACQ_REQUEST where ACQUISITION_INDEX = " + acquisition(dbOP, astr[1]));
		// A costing can be saved for an acquisition with no books. Removing it fails, and its PO
		// number stays unchanged.
		assertNotNull(acq.operareOnAcquisitionFinal(dbOP, TestData.request("acq_no", strEmpty, "acq_cost", "500", "po_no", "PO-2"), 1));
		assertNull(acq.operareOnAcquisitionFinal(dbOP, TestData.request("acq_no", strEmpty), 0));
		assertEquals("Error in removing final costing information.", acq.getErrMsg());
		assertEquals("PO-2", TestData.value(dbOP, "select PO_NO from LMS_ACQ_REQUEST where ACQ_REF_NO = '" + strEmpty + "'"));
		dbOP.cleanUP();
	}

	@Test
	void budgetsAreEnteredListedSummedAndDetailed() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		String[] astr = chain(dbOP);
		cost(dbOP, astr[7], "1090", "580", "0", "30", "600", "1", "10");
		LmsAcquision acq = new LmsAcquision();
		// Operation 5 lists the courses that have no budget yet, four elements each; both courses
		// qualify at first.
		assertEquals(8, acq.operateOnBudgetEntry(dbOP, TestData.request("sy_from", SY), 5).size());
		// Entries are read from course_i and budget_i for i below max_disp_ins. Success returns
		// null with a count in the message.
		assertNull(acq.operateOnBudgetEntry(dbOP, TestData.request("sy_from", SY, "max_disp_ins", "2", "course_0", astr[0],
				"budget_0", "1000", "course_1", astr[1], "budget_1", "5000"), 1));
		assertEquals("Total Saved Information : 2", acq.getErrMsg());
		assertNull(acq.operateOnBudgetEntry(dbOP, TestData.request("sy_from", SY), 5));
		assertEquals("All courses are having budget entry.", acq.getErrMsg());

		Vector vList = acq.operateOnBudgetEntry(dbOP, TestData.request("sy_from", SY), 4);
		// Sixteen elements, eight per course. Amounts spent come back as strings, while budgets
		// come back as Double objects, so the test compares them with boxed doubles.
		assertEquals(16, vList.size());
		assertEquals("Arts and Sciences", vList.elementAt(0));
		assertEquals(1090d, Double.parseDouble((String) vList.elementAt(5)));
		assertEquals("1", vList.elementAt(6));
		assertEquals(1000d, vList.elementAt(7));
		assertEquals("0", vList.elementAt(13));
		assertEquals(5000d, vList.elementAt(15));

		vList = acq.viewBudgetSummary(dbOP, TestData.request("sy_from", SY));
		assertEquals(14, vList.size());
		assertEquals(1000d, vList.elementAt(1));
		assertEquals(1090d, vList.elementAt(2));
		// The CAS balance is budget minus spent: 1000 - 1090 = -90.
		assertEquals(-90d, vList.elementAt(3));
		assertEquals("1", vList.elementAt(4));
		assertEquals("2", vList.elementAt(5));
		assertEquals(5000d, vList.elementAt(10));
		assertEquals("0", vList.elementAt(11));

		// Asked with school_year 2024, the summary still returns the 2025 budgets, one
		// eight-element row per course.
		vList = acq.viewBudgetSummarySY(dbOP, TestData.request("school_year", "2024"));
		assertEquals(16, vList.size());
		assertEquals("Arts and Sciences", vList.elementAt(2));
		assertEquals(-90d, vList.elementAt(7));
		assertEquals(5000d, vList.elementAt(15));

		vList = acq.viewBudgetDetail(dbOP, TestData.request("sy_from", SY, "college",
				TestData.value(dbOP, "select C_INDEX from COLLEGE where C_CODE = 'CAS'")));
		assertEquals(8, vList.size());
		assertEquals("1,090.00", vList.elementAt(4));
		Vector vBooks = (Vector) vList.elementAt(7);
		// Ten elements per book. The discount is shown with its kind, "Amt" for unit 0 and "%ge"
		// for unit 1, and El Filibusterismo nets 540.00.
		assertEquals(20, vBooks.size());
		assertEquals("30.00 Amt", vBooks.elementAt(1));
		assertEquals("10.00 %ge", vBooks.elementAt(11));
		assertEquals("540.00", vBooks.elementAt(12));

		String strBudget = TestData.value(dbOP, "select BUDGET_INDEX from LMS_ACQ_BUDGET where COURSE_INDEX = " + astr[1]);
		// Once the CEN budget is removed, that course again lacks a budget, so operation 5 lists
		// one four-element row.
		assertNotNull(acq.operateOnBudgetEntry(dbOP, TestData.request("sy_from", SY, "info_index", strBudget), 0));
		assertEquals(4, acq.operateOnBudgetEntry(dbOP, TestData.request("sy_from", SY), 5).size());
		dbOP.cleanUP();
	}

	@Test
	void budgetSummaryBySchoolYearLeavesOutRemovedBudgets() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		String[] astrCourse = school(dbOP);
		TestData.exec(dbOP, "insert into COURSE_OFFERED (C_INDEX, COURSE_CODE, COURSE_NAME) select C_INDEX, 'ABCAS', 'Arts' from COLLEGE where C_CODE = 'CAS'");
		String strAB = TestData.value(dbOP, "select COURSE_INDEX from COURSE_OFFERED where COURSE_CODE = 'ABCAS'");
		// Three budgets are entered, two under the CAS college, and then the ABCAS and CEN budgets
		// are removed.
		assertNull(TestData.page(db -> new LmsAcquision().operateOnBudgetEntry(db, TestData.request("sy_from", SY, "max_disp_ins", "3", "course_0",
				astrCourse[0], "budget_0", "1000", "course_1", strAB, "budget_1", "2000", "course_2", astrCourse[1], "budget_2", "5000"), 1)));
		for (String strCourse : new String[] {strAB, astrCourse[1]}) {
			String strBudget = TestData.value(dbOP, "select BUDGET_INDEX from LMS_ACQ_BUDGET where COURSE_INDEX = " + strCourse);
			assertNotNull(TestData.page(db -> new LmsAcquision().operateOnBudgetEntry(db, TestData.request("sy_from", SY, "info_index", strBudget), 0)));
		}
		Vector vList = TestData.page(db -> new LmsAcquision().viewBudgetSummarySY(db, TestData.request("school_year", "2024")));
		// Only the remaining BSCAS budget is summed, so one eight-element row is left.
		assertEquals(8, vList.size());
		assertEquals("Arts and Sciences", vList.elementAt(2));
		assertEquals("1", vList.elementAt(4));
		dbOP.cleanUP();
	}

	@Test
	void acquisitionReportsSumTitlesVolumesAndAmounts() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		String[] astr = chain(dbOP);
		cost(dbOP, astr[7], "1090", "580", "0", "30", "600", "1", "10");
		String strSetup = selection(dbOP, astr[1]);
		MockHttpServletRequest req = bookReq(strSetup, "Statics", "4", "500", astr[2]);
		// The CEN book comes from a source other than Purchase, so the report counts it apart from
		// the Purchase totals.
		req.setParameter("source", "9");// no such source: other suppliers
		assertNotNull(new LmsAcquision().operateOnBookSelectionDtls(dbOP, req, 1));
		String strBook = TestData.value(dbOP, "select max(SETUP_DTLS_INDEX) from LMS_ACQ_SETUP_DTLS");
		String strAcq = acquisition(dbOP, astr[1]);
		take(dbOP, strAcq, strBook, "0", "0");
		cost(dbOP, TestData.value(dbOP, "select ACQ_REF_NO from LMS_ACQ_REQUEST where ACQUISITION_INDEX = " + strAcq), "2000", "2000", "0", "");// no discount

		LmsAcquision acq = new LmsAcquision();
		Vector vReport = acq.operateOnAcquisitionReport(dbOP, TestData.request("sy_from", SY), 1);
		// Report 1 returns 25 elements with nested vectors. The grand row at element 4 adds both
		// acquisitions: volumes 5 + 4 = 9 and amounts 1090 + 2000 = 3090.
		assertEquals(25, vReport.size());
		assertEquals(8, ((Vector) vReport.elementAt(1)).size());
		Vector vGrand = (Vector) vReport.elementAt(4);
		assertEquals("Purchase", vGrand.elementAt(0));
		assertEquals("5", vGrand.elementAt(2));
		assertEquals(1090d, Double.parseDouble((String) vGrand.elementAt(3)));
		assertEquals("4", vGrand.elementAt(5));
		assertEquals("3", vGrand.elementAt(7));
		assertEquals("9", vGrand.elementAt(8));
		assertEquals(3090d, Double.parseDouble((String) vGrand.elementAt(9)));

		// Report 2 needs a semester and refuses without one.
		assertNull(acq.operateOnAcquisitionReport(dbOP, TestData.request("sy_from", SY), 2));
		assertEquals("SY-Term is missing.", acq.getErrMsg());
		// Two students are enrolled in the CAS course and one in the CEN course for 2025, first
		// semester.
		TestData.exec(dbOP, "insert into STUD_CURRICULUM_HIST (USER_INDEX, COURSE_INDEX, SY_FROM, SEMESTER) values (1, " + astr[0]
				+ ", 2025, 1), (2, " + astr[0] + ", 2025, 1), (3, " + astr[1] + ", 2025, 1)",
				"insert into ENRL_FINAL_CUR_LIST (USER_INDEX, SY_FROM, CURRENT_SEMESTER) values (1, 2025, 1), (2, 2025, 1), (3, 2025, 1)");
		vReport = acq.operateOnAcquisitionReport(dbOP, TestData.request("sy_from", SY, "semester", "1"), 2);
		// Six elements; the last one reads 3, the count of students enrolled.
		assertEquals(6, vReport.size());
		assertEquals("2", ((Vector) vReport.elementAt(1)).elementAt(1));
		assertEquals(2000d, Double.parseDouble((String) ((Vector) vReport.elementAt(2)).elementAt(7)));
		assertEquals("Purchase", ((Vector) vReport.elementAt(3)).elementAt(2));
		assertEquals("4", ((Vector) vReport.elementAt(4)).elementAt(4));
		assertEquals("3", vReport.elementAt(5));
		dbOP.cleanUP();
	}

	@Test
	void acquisitionReportAmountsReadAsSqlServerFloats() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		String[] astr = chain(dbOP);
		cost(dbOP, astr[7], "1090", "580", "0", "30", "600", "1", "10");
		dbOP.cleanUP();
		// Through TestData.page, the amounts come back in Double.toString form ("1090.0"), not
		// formatted with commas.
		Vector vReport = TestData.page(db -> new LmsAcquision().operateOnAcquisitionReport(db, TestData.request("sy_from", SY), 1));
		assertEquals("1090.0", vReport.elementAt(14));
		assertEquals("1090.0", ((Vector) vReport.elementAt(4)).elementAt(3));
	}

	@Test
	void usedSelectionsAndFinalizedAcquisitionsAreNotChanged() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		String[] astr = chain(dbOP);
		LmsAcquision acq = new LmsAcquision();
		// A selection whose books are already taken into an acquisition can be neither edited nor
		// removed. The same holds for a taken book.
		assertNull(acq.operateOnBookSelectionMain(dbOP, TestData.request("info_index", astr[3], "course_index", astr[1]), 2));
		assertEquals("Information can't be modified. Book selection already used in Acquisition.", acq.getErrMsg());
		assertNull(acq.operateOnBookSelectionMain(dbOP, TestData.request("info_index", astr[3]), 0));
		assertNull(acq.operateOnBookSelectionDtls(dbOP, TestData.request("info_index", astr[4]), 0));
		assertEquals("Information can't be modified. Book already used in Acquisition.", acq.getErrMsg());

		cost(dbOP, astr[7], "1090", "580", "0", "30", "600", "1", "10");
		String strDtls = TestData.value(dbOP, "select max(ACQUISITION_DTLS_INDEX) from LMS_ACQ_REQ_DTLS");
		// Once the acquisition is costed, its details and the acquisition itself can no longer be
		// removed.
		assertNull(acq.operateOnAcquisitionDtls(dbOP, TestData.request("info_index", strDtls), 0));
		assertEquals("Information can't be removed. Acquisition already processed thru' PO.", acq.getErrMsg());
		assertNull(acq.operateOnAcquisitionMain(dbOP, TestData.request("info_index", astr[6]), 0));
		assertEquals("Information can't be modified. acquisition already finalized.", acq.getErrMsg());

		assertNotNull(acq.operareOnAcquisitionFinal(dbOP, TestData.request("acq_no", astr[7]), 0));
		// After the costing is removed, the acquisition can be removed. The row stays in the table
		// with IS_VALID set to 0.
		assertNotNull(acq.operateOnAcquisitionMain(dbOP, TestData.request("info_index", astr[6]), 0));
		assertEquals("0", TestData.value(dbOP, "select IS_VALID from LMS_ACQ_REQUEST"));
		dbOP.cleanUP();
	}
}

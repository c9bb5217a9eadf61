/*
 * Runs the catalog setup operations of MgmtCatalog against a fresh database in each test:
 * circulation types, articles, funding-source profiles, funding-source ledger entries, and the
 * per-source book collection summary and paged details. Each operate call takes a request built
 * from name/value pairs and an integer action. Across these tests 1 adds, 2 edits, 3 views one
 * entry, 4 lists and 0 removes. A null result, read together with getErrMsg(), marks a rejected
 * call. The helpers hide the request building, so each assertion shows only its parameters, and
 * every test ends with dbOP.cleanUP().
 */
package lms;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import utility.DBOperation;

class CatalogSetupSearchMgmtTest {

	/**
	 * The varargs alternate parameter name and value; the action code is passed separately so one
	 * helper serves add, edit, view, list and remove.
	 */
	private static Vector ctype(DBOperation dbOP, MgmtCatalog mc, int iAction, String... astrParam) {
		return mc.operateOnCirculationType(dbOP, TestData.request(astrParam), iAction);
	}

	@Test
	void circulationTypesAreAddedListedAndEdited() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		MgmtCatalog mc = new MgmtCatalog();
		// The reserve type is sent fine 9 and parameter 9, yet the listing below shows null for
		// both, so with a check-out flag of 0 those values are not kept.
		assertNotNull(ctype(dbOP, mc, 1, "CTYPE_CODE", "RS", "DESCRIPTION", "Reserve section", "CHECK_OUT", "0",
				"FINE_OD", "9", "COMPUTE_PARAM", "9", "PARAM_UNIT", "1"));
		assertNotNull(ctype(dbOP, mc, 1, "CTYPE_CODE", "GC", "DESCRIPTION", "General circulation", "CHECK_OUT", "1",
				"FINE_OD", "5", "COMPUTE_PARAM", "1", "PARAM_UNIT", "2"));
		// Each listed row is 8 elements with the index first, so two types give 16, and the codes
		// sit at 1 and 9. GC comes first although RS was added first.
		Vector v = ctype(dbOP, mc, 4);
		assertEquals(16, v.size());
		// Fine and parameter come back as doubles (5 becomes 5.0), while the check-out flag and
		// unit stay as given.
		assertEquals("[GC, General circulation, 1, 5.0, 1.0, 2]", v.subList(1, 7).toString());
		assertEquals("[RS, Reserve section, 0, null, null, 1]", v.subList(9, 15).toString());

		// Element 0 of the list is GC's own index; the edit and the view after it address the row
		// through info_index.
		String strGC = (String) v.elementAt(0);
		assertNotNull(ctype(dbOP, mc, 2, "info_index", strGC, "CTYPE_CODE", "GC", "DESCRIPTION", "General", "CHECK_OUT", "1",
				"FINE_OD", "2.5", "COMPUTE_PARAM", "1", "PARAM_UNIT", "2"));
		// In a single view the description is at 2, the check-out flag at 3 and the fine at 4,
		// which shows the edit stored 2.5.
		assertEquals("[General, 1, 2.5]", ctype(dbOP, mc, 3, "info_index", strGC).subList(2, 5).toString());

		// The code XX is new, but the description repeats an existing one, and that alone is
		// enough to report a duplicate.
		assertNull(ctype(dbOP, mc, 1, "CTYPE_CODE", "XX", "DESCRIPTION", "Reserve section", "CHECK_OUT", "0", "PARAM_UNIT", "1"));
		assertEquals("Can't create duplicate entry.", mc.getErrMsg());
		// With check-out 1, leaving out FINE_OD and COMPUTE_PARAM is refused; the second test
		// shows the same omission is accepted when check-out is 0.
		assertNull(ctype(dbOP, mc, 1, "CTYPE_CODE", "XX", "DESCRIPTION", "Reference", "CHECK_OUT", "1", "PARAM_UNIT", "1"));
		assertEquals("Please enter Over due fine and computation parameter.", mc.getErrMsg());
		dbOP.cleanUP();
	}

	@Test
	void circulationTypeInUseIsNotRemoved() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		// Creating the book puts the fresh database's circulation type into use, which is what
		// makes the first removal below fail.
		TestData.book(dbOP, "A-1", "Noli me tangere");
		// This is read before any types are added, so the unfiltered query returns the fresh
		// database's single type; the listing later shows its code is GC.
		String strGC = TestData.value(dbOP, "select CTYPE_INDEX from LMS_CLOG_CTYPE");
		MgmtCatalog mc = new MgmtCatalog();
		assertNotNull(ctype(dbOP, mc, 1, "CTYPE_CODE", "RS", "DESCRIPTION", "Reserve", "CHECK_OUT", "0", "PARAM_UNIT", "1"));
		assertNotNull(ctype(dbOP, mc, 1, "CTYPE_CODE", "FI", "DESCRIPTION", "Filipiniana", "CHECK_OUT", "0", "PARAM_UNIT", "1"));
		String strRS = TestData.value(dbOP, "select CTYPE_INDEX from LMS_CLOG_CTYPE where CTYPE_CODE = 'RS'");
		// RS gets linked to the borrowing parameters of patron type 1, and the error message below
		// names that patron type as Student.
		TestData.exec(dbOP, "insert into LMS_CL_BP_CONFIG (PATRON_TYPE_INDEX, CIR_TYPE_INDEX) values (1, " + strRS + ")");

		assertNull(ctype(dbOP, mc, 0, "info_index", strGC));
		assertEquals("Circulation Type already used in book cataloging.", mc.getErrMsg());
		assertNull(ctype(dbOP, mc, 0, "info_index", strRS));
		assertEquals("Circulation type can't be removed. it is used in borrowing paramater setting for patron type :Student",
				mc.getErrMsg());
		// FI is used neither in cataloguing nor in borrowing parameters, so only its removal
		// succeeds.
		assertNotNull(ctype(dbOP, mc, 0, "info_index",
				TestData.value(dbOP, "select CTYPE_INDEX from LMS_CLOG_CTYPE where CTYPE_CODE = 'FI'")));
		// After the one removal, two 8-element rows remain: GC and RS.
		Vector v = ctype(dbOP, mc, 4);
		assertEquals(16, v.size());
		assertEquals("GC", v.elementAt(1));
		assertEquals("RS", v.elementAt(9));
		dbOP.cleanUP();
	}

	@Test
	void articlesAreUniqueWithinTheirGroup() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		MgmtCatalog mc = new MgmtCatalog();
		String strMagazine = TestData.value(dbOP, "select ARTICLE_GR_INDEX from LMS_CLOG_ARTICLE_GR where ARTICLE_GROUP = 'Magazine'");
		String strJournal = TestData.value(dbOP, "select ARTICLE_GR_INDEX from LMS_CLOG_ARTICLE_GR where ARTICLE_GROUP = 'Journal'");
		// The same article name is accepted in two different groups; only the repeat within the
		// Journal group is refused.
		assertNotNull(mc.operateOnArticle(dbOP, TestData.request("ARTICLE_GR_INDEX", strMagazine, "ARTICLE", "Science"), 1));
		assertNotNull(mc.operateOnArticle(dbOP, TestData.request("ARTICLE_GR_INDEX", strJournal, "ARTICLE", "Science"), 1));
		assertNull(mc.operateOnArticle(dbOP, TestData.request("ARTICLE_GR_INDEX", strJournal, "ARTICLE", "Science"), 1));
		assertEquals("Can't create duplicate entry.", mc.getErrMsg());
		assertNull(mc.operateOnArticle(dbOP, TestData.request("ARTICLE_GR_INDEX", strJournal, "ARTICLE", ""), 1));
		assertEquals("Please enter article information.", mc.getErrMsg());

		// A list row has 4 elements, with the index at 0, the group name at 2 and the article at
		// 3, and the Journal row comes first.
		Vector v = mc.operateOnArticle(dbOP, TestData.request(), 4);
		assertEquals("[Journal, Science]", v.subList(2, 4).toString());
		assertEquals("[Magazine, Science]", v.subList(6, 8).toString());
		// Element 4 is the Magazine row's index, so that row is renamed, and element 0 (the
		// Journal row) is removed next, which leaves one 4-element row.
		assertNotNull(mc.operateOnArticle(dbOP, TestData.request("info_index", (String) v.elementAt(4),
				"ARTICLE_GR_INDEX", strMagazine, "ARTICLE", "Sports"), 2));
		assertNotNull(mc.operateOnArticle(dbOP, TestData.request("info_index", (String) v.elementAt(0)), 0));
		v = mc.operateOnArticle(dbOP, TestData.request(), 4);
		assertEquals("[Magazine, Sports]", v.subList(2, 4).toString());
		assertEquals(4, v.size());
		dbOP.cleanUP();
	}

	/** two funding sources: DON (active, FS_STAT 1) and ALU (FS_STAT 0); returns their indexes */
	private static String[] fundingSources(DBOperation dbOP, MgmtCatalog mc) {
		// ALU is added before DON, but the array returned has DON first, and the listing below
		// also puts DON first.
		assertNotNull(mc.operateOnFSProfile(dbOP, TestData.request("FS_CODE", "ALU", "FS_NAME", "Alumni", "FS_STAT", "0"), 1));
		assertNotNull(mc.operateOnFSProfile(dbOP, TestData.request("FS_CODE", "DON", "FS_NAME", "Donors", "FS_STAT", "1",
				"CONTACT_NAME", "Ana Reyes"), 1));
		return new String[] {TestData.value(dbOP, "select FUNDING_SOURCE_INDEX from LMS_FS_PROFILE where FS_CODE = 'DON'"),
				TestData.value(dbOP, "select FUNDING_SOURCE_INDEX from LMS_FS_PROFILE where FS_CODE = 'ALU'")};
	}

	@Test
	void fundingSourcesAreListedViewedAndRemovedWhenUnused() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		MgmtCatalog mc = new MgmtCatalog();
		String[] astrFS = fundingSources(dbOP, mc);
		Vector v = mc.operateOnFSProfile(dbOP, TestData.request(), 4);
		// A profile row is 8 elements, and a source added without a contact name lists null in
		// that place.
		assertEquals("[DON, Donors, 1, Ana Reyes]", v.subList(1, 5).toString());
		assertEquals("[ALU, Alumni, 0, null]", v.subList(9, 13).toString());
		// Only the code repeats here, since name and status differ, and that is enough to refuse
		// it as a duplicate.
		assertNull(mc.operateOnFSProfile(dbOP, TestData.request("FS_CODE", "DON", "FS_NAME", "Other", "FS_STAT", "0"), 1));
		assertEquals("Can't create duplicate entry.", mc.getErrMsg());

		// The parameter points at a nonexistent index 999, but the view still returns Alumni, so
		// the funding_source_index request attribute decides which row is read.
		MockHttpServletRequest req = TestData.request("info_index", "999");
		req.setAttribute("funding_source_index", astrFS[1]);
		assertEquals("Alumni", mc.operateOnFSProfile(dbOP, req, 3).elementAt(2));

		// A book whose other-entry row names DON blocks DON's removal, while ALU, having no books,
		// is removed, which leaves one 8-element row.
		bookOfSource(dbOP, "A-1", astrFS[0], "100");
		assertNull(mc.operateOnFSProfile(dbOP, TestData.request("info_index", astrFS[0]), 0));
		assertEquals("Can't remove funding source information. It is already used in book collection information.", mc.getErrMsg());
		assertNotNull(mc.operateOnFSProfile(dbOP, TestData.request("info_index", astrFS[1]), 0));
		assertEquals(8, mc.operateOnFSProfile(dbOP, TestData.request(), 4).size());
		dbOP.cleanUP();
	}

	private static Vector ledger(DBOperation dbOP, MgmtCatalog mc, int iAction, String strFS, String... astrParam) {
		MockHttpServletRequest req = TestData.request(astrParam);
		// funding_source_index is added as a parameter to every ledger call, so entries, lists and
		// views all apply to one source.
		req.addParameter("funding_source_index", strFS);
		return mc.operateOnFSLedger(dbOP, req, iAction);
	}

	private static void entry(DBOperation dbOP, MgmtCatalog mc, String strFS, String strSYFrom, String strSem, String strType,
			String strAllocType, String strAmount) {
		// sy_to is always sy_from + 1, which is the only pairing the ledger accepts, and the error
		// message is attached so a refused entry shows why.
		assertNotNull(ledger(dbOP, mc, 1, strFS, "sy_from", strSYFrom, "sy_to", Integer.toString(Integer.parseInt(strSYFrom) + 1),
				"semester", strSem, "entry_type", strType, "ALLOC_TYPE_INDEX", strAllocType, "amount", strAmount), mc.getErrMsg());
	}

	@Test
	void ledgerListsSummerAfterTheTermsOfItsYearWithRunningBalance() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		MgmtCatalog mc = new MgmtCatalog();
		String strFS = fundingSources(dbOP, mc)[0];
		// Arguments run school year, semester, entry type, allocation type, amount. Type 0 lands
		// in the first amount column and type 1 in the second.
		entry(dbOP, mc, strFS, "2025", "0", "0", "1", "100");
		entry(dbOP, mc, strFS, "2025", "1", "1", "1", "30");
		entry(dbOP, mc, strFS, "2026", "1", "0", "1", "50");

		// Rows are 12 elements. The first term of 2025 is listed before semester 0 of 2025. The
		// balance column reads 70, 100, 120, which is the running total in the order of entry
		// (100, 100 − 30 = 70, 70 + 50 = 120), not in display order.
		Vector v = ledger(dbOP, mc, 4, strFS, "view_all", "1");
		assertEquals(36, v.size());
		assertEquals("[2025, 2026, 1, 1, 1, Cash, 30.0, null, null, 30.0, 70.0]", v.subList(1, 12).toString());
		assertEquals("[2025, 2026, 0, 0, 1, Cash, 100.0, null, 100.0, null, 100.0]", v.subList(13, 24).toString());
		assertEquals("[2026, 2027, 1, 0, 1, Cash, 50.0, null, 50.0, null, 120.0]", v.subList(25, 36).toString());
		// Filtering by school year and semester leaves the single 2026 entry, which is one
		// 12-element row whose index is then edited.
		v = ledger(dbOP, mc, 4, strFS, "sy_from", "2026", "sy_to", "2027", "semester", "1");
		assertEquals(12, v.size());
		assertEquals(36, ledger(dbOP, mc, 4, strFS).size());// no school year: every entry
		// The edit moves the entry to semester 2 and allocation type 2, so the view must ask for
		// semester 2, and it shows that type's name as Books where type 1 listed as Cash.
		assertNotNull(ledger(dbOP, mc, 2, strFS, "info_index", (String) v.elementAt(0), "sy_from", "2026", "sy_to", "2027",
				"semester", "2", "entry_type", "0", "ALLOC_TYPE_INDEX", "2", "amount", "60"));
		assertEquals("Books", ledger(dbOP, mc, 3, strFS, "info_index", (String) v.elementAt(0), "sy_from", "2026", "sy_to", "2027",
				"semester", "2").elementAt(6));

		// 2025 to 2027 spans two years and is refused; an amount of 0 is refused with its own
		// message.
		assertNull(ledger(dbOP, mc, 1, strFS, "sy_from", "2025", "sy_to", "2027", "semester", "1", "entry_type", "0",
				"ALLOC_TYPE_INDEX", "1", "amount", "10"));
		assertEquals("Invalid school year. School year to must be school year from + 1.", mc.getErrMsg());
		assertNull(ledger(dbOP, mc, 1, strFS, "sy_from", "2025", "sy_to", "2026", "semester", "1", "entry_type", "0",
				"ALLOC_TYPE_INDEX", "1", "amount", "0"));
		assertEquals("Please enter a valid amount / unit of transaction.", mc.getErrMsg());
		dbOP.cleanUP();
	}

	@Test
	void ledgerSummaryTotalsCashPerFundingSource() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		MgmtCatalog mc = new MgmtCatalog();
		String[] astrFS = fundingSources(dbOP, mc);
		assertNotNull(mc.operateOnFSProfile(dbOP, TestData.request("FS_CODE", "GOV", "FS_NAME", "Government", "FS_STAT", "0"), 1));
		// The 40 is booked under allocation type 2, so it stays out of the cash totals: DON is 500
		// − 150 = 350, and all sources total 500 + 200 = 700 in, 150 out, 550 left.
		entry(dbOP, mc, astrFS[0], "2025", "1", "0", "1", "500");
		entry(dbOP, mc, astrFS[0], "2025", "2", "1", "1", "150");
		entry(dbOP, mc, astrFS[0], "2025", "2", "0", "2", "40");
		entry(dbOP, mc, astrFS[1], "2025", "1", "0", "1", "200");

		Vector v = mc.viewFSLedgerSummary(dbOP);
		// The first three elements are the grand totals. After one more element, each source takes
		// an 8-element row, with code, name and status followed by its in, out and balance.
		assertEquals("[700.0, 150.0, 550.0]", v.subList(0, 3).toString());
		assertEquals("[DON, Donors, 1, 500.0, 150.0, 350.0]", v.subList(4, 10).toString());
		assertEquals("[ALU, Alumni, 0, 200.0, null, 200.0]", v.subList(12, 18).toString());
		// A source with no entries shows formatted strings 0.00, while a source with entries but
		// no expenses (ALU) shows null for the missing side.
		assertEquals("[GOV, Government, 0, 0.00, 0.00, 0.00]", v.subList(20, 26).toString());
		// a source with expenses only
		entry(dbOP, mc, TestData.value(dbOP, "select FUNDING_SOURCE_INDEX from LMS_FS_PROFILE where FS_CODE = 'GOV'"), "2025", "1", "1", "1", "60");
		v = mc.viewFSLedgerSummary(dbOP);
		assertEquals("[700.0, 210.0, 490.0]", v.subList(0, 3).toString());
		// GOV's 60 expense raises total expenses to 210 and lowers the total balance to 700 − 210
		// = 490, and GOV's own balance goes negative.
		assertEquals("[GOV, Government, 0, null, 60.0, -60.0]", v.subList(20, 26).toString());
		dbOP.cleanUP();
	}

	/** a book (material type of the latest LMS_MAT_TYPE) bought with the funding source, with a publisher */
	private static String bookOfSource(DBOperation dbOP, String strAccessionNo, String strFS, String strAmount) throws Exception {
		String strBook = TestData.book(dbOP, strAccessionNo, "Title " + strAccessionNo);
		// The publisher is named after the accession number, and the subselect on
		// max(PUBLISHER_INDEX) picks the row just inserted for this book.
		TestData.exec(dbOP, "insert into LMS_LC_PUBLISHER (PUBLISHER) values ('Pub " + strAccessionNo + "')",
				"update LMS_LC_MAIN set PUBLISHER_INDEX = (select max(PUBLISHER_INDEX) from LMS_LC_PUBLISHER) where BOOK_INDEX = " + strBook,
				"insert into LMS_LC_BI_OTHENTRY (BOOK_INDEX, FUNDING_SOURCE_INDEX, BOOK_AMOUNT) values (" + strBook + ", " + strFS
						+ ", " + strAmount + ")");
		return strBook;
	}

	@Test
	void bookCollectionPerFundingSourceIsCountedAndPaged() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		MgmtCatalog mc = new MgmtCatalog();
		String[] astrFS = fundingSources(dbOP, mc);
		// B-2 and B-1 are Book type for DON (250 + 100 = 350) and B-3 for ALU. The books after the
		// Atlas insert take the Atlas type: A-1 for DON (900) and two for ALU.
		bookOfSource(dbOP, "B-2", astrFS[0], "250");
		bookOfSource(dbOP, "B-1", astrFS[0], "100");
		bookOfSource(dbOP, "B-3", astrFS[1], "80");
		TestData.exec(dbOP, "insert into LMS_MAT_TYPE (MATERIAL_TYPE) values ('Atlas')");
		bookOfSource(dbOP, "A-1", astrFS[0], "900");
		bookOfSource(dbOP, "A-2", astrFS[1], "70");
		bookOfSource(dbOP, "A-3", astrFS[1], "70");

		// There are four rows of 8, one per source and material type. The second row of a source
		// repeats no code, name or status, the count is at 5 and the amount sum at 6.
		Vector v = mc.getFSBookColletionSummary(dbOP, null);
		assertEquals(32, v.size());
		assertEquals("[DON, Donors, 1, Book, 2]", v.subList(1, 6).toString());
		assertEquals("[null, null, null, Atlas, 1]", v.subList(9, 14).toString());
		assertEquals("[ALU, Alumni, 0, Book, 1]", v.subList(17, 22).toString());
		assertEquals("[null, null, null, Atlas, 2]", v.subList(25, 30).toString());
		assertEquals(350, Double.parseDouble((String) v.elementAt(6)));
		assertEquals(900, Double.parseDouble((String) v.elementAt(14)));
		assertEquals(80, Double.parseDouble((String) v.elementAt(22)));
		assertEquals(16, mc.getFSBookColletionSummary(dbOP, astrFS[0]).size());

		// defSearchSize is the page size. With 2, DON's three books split into pages 1–2 and 3–3,
		// and getSearchCount still gives all 3.
		mc.defSearchSize = 2;
		v = mc.getFSBookColletionDtls(dbOP, TestData.request("funding_source_index", astrFS[0]));
		// Detail rows are 9 elements, and B-1 comes before B-2 although B-2 was added first. The
		// material type appears only on the first row of each type, so B-2 shows null there, and
		// the publisher is at offset 8.
		assertEquals("[Book, FIC R1, B-1]", v.subList(1, 4).toString());
		assertEquals("[null, FIC R1, B-2]", v.subList(10, 13).toString());
		assertEquals("Pub B-2", v.elementAt(17));
		assertEquals("1 - 2", mc.getDisplayRange());
		v = mc.getFSBookColletionDtls(dbOP, TestData.request("funding_source_index", astrFS[0], "jumpto", "2"));
		assertEquals("[Atlas, FIC R1, A-1]", v.subList(1, 4).toString());
		assertEquals(9, v.size());
		assertEquals("3 - 3", mc.getDisplayRange());
		assertEquals(3, mc.getSearchCount());
		mc.defSearchSize = 30;
		v = mc.getFSBookColletionDtls(dbOP, TestData.request("funding_source_index", astrFS[1]));
		// With one page for ALU, the type names Book and Atlas appear at the start of each group
		// and the second Atlas row shows null.
		assertEquals("[Book, Atlas, null]", "[" + v.elementAt(1) + ", " + v.elementAt(10) + ", " + v.elementAt(19) + "]");
		// Filtering by the Atlas type leaves only DON's A-1, which is a single 9-element row.
		v = mc.getFSBookColletionDtls(dbOP, TestData.request("funding_source_index", astrFS[0], "mat_type_index",
				TestData.value(dbOP, "select MATERIAL_TYPE_INDEX from LMS_MAT_TYPE where MATERIAL_TYPE = 'Atlas'")));
		assertEquals(9, v.size());
		dbOP.cleanUP();
	}
}

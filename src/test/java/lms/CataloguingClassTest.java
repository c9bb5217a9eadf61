/*
 * Tests CatalogDDC's four-level classification (general category, sub-category, sub-category
 * entry, entry class) under both DDC code ranges and LC codes: its range checks, deletion rules,
 * code ranges, summary, keyword search and book listing by class, then CatalogAuthorCode's author
 * codes and paged search. Most tests start from the tree ddc builds, and the last int picks the
 * action as in CataloguingBookTest: 0 delete, 1 add, 2 edit, 4 list. DDC codes are returned
 * zero-padded to three digits in the listings and messages checked here, and unpadded in the
 * summary.
 */
package lms;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import utility.DBOperation;

class CataloguingClassTest {

	/** Generalities 000-099 (Bibliography 010-019 with entry 012 and classes 1, 2; Library science 020-029), Philosophy 100-199 */
	private static void ddc(DBOperation dbOP) {
		CatalogDDC ddc = new CatalogDDC();
		// Two general categories (indexes 1 and 2), two sub-categories under 1, one entry coded 12
		// under sub-category 1, and two classes under that entry.
		String[][] aastr = {{"gen_catg", "Generalities", "range_fr", "0", "range_to", "99"},
				{"gen_catg", "Philosophy", "range_fr", "100", "range_to", "199"},
				{"GEN_CATG_INDEX", "1", "sub_catg", "Bibliography", "range_fr", "10", "range_to", "19"},
				{"GEN_CATG_INDEX", "1", "sub_catg", "Library science", "range_fr", "20", "range_to", "29"},
				{"GEN_CATG_INDEX", "1", "SUB_CATG_INDEX", "1", "SUB_CATG_ENTRY", "Bibliographies of individuals", "SUB_CATG_CODE", "12"},
				{"GEN_CATG_INDEX", "1", "SUB_CATG_INDEX", "1", "SUB_CATG_ENTRY_INDEX", "1", "SCE_CLASS", "Of authors", "SCE_CLASS_CODE", "1"},
				{"GEN_CATG_INDEX", "1", "SUB_CATG_INDEX", "1", "SUB_CATG_ENTRY_INDEX", "1", "SCE_CLASS", "Of artists", "SCE_CLASS_CODE", "2"}};
		// Rows must go in this order because each level sends the indexes made by earlier rows.
		for (int i = 0; i < aastr.length; ++i) {
			var req = TestData.request(aastr[i]);
			// Rows 0 and 1 are general categories, 2 and 3 sub-categories, 4 the entry, 5 and 6
			// classes.
			Vector v = i < 2 ? ddc.operateOnGenCatg(dbOP, req, 1) : i < 4 ? ddc.operateOnSubCatg(dbOP, req, 1)
					: i < 5 ? ddc.operateOnSubCatgEntry(dbOP, req, 1) : ddc.operateOnSubCatgEntryClass(dbOP, req, 1);
			assertNotNull(v, ddc.getErrMsg());
		}
	}

	@Test
	void addsEditsAndDeletesTheFourLevels() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		ddc(dbOP);
		CatalogDDC ddc = new CatalogDDC();
		assertNotNull(ddc.operateOnGenCatg(dbOP, TestData.request("info_index", "2", "gen_catg", "Philosophy and psychology",
				"range_fr", "100", "range_to", "199"), 2));
		// Six fields per general category, with range 0 to 99 shown as 000 and 099.
		assertEquals("[1, Generalities, 000, 099, null, 0, 2, Philosophy and psychology, 100, 199, null, null]",
				ddc.operateOnGenCatg(dbOP, TestData.request(), 4).toString());
		assertEquals("[1, Bibliography, 010, 019, null, 2, Library science, 020, 029, null]",
				ddc.operateOnSubCatg(dbOP, TestData.request("GEN_CATG_INDEX", "1"), 4).toString());
		// Entry code 12 comes back as 012.
		assertEquals("[1, Bibliographies of individuals, 012, 0, 0]",
				ddc.operateOnSubCatgEntry(dbOP, TestData.request("GEN_CATG_INDEX", "1", "SUB_CATG_INDEX", "1"), 4).toString());
		String[] astrClass = {"GEN_CATG_INDEX", "1", "SUB_CATG_INDEX", "1", "SUB_CATG_ENTRY_INDEX", "1"};
		assertEquals("[1, Of authors, 001, null, 2, Of artists, 002, null]", ddc.operateOnSubCatgEntryClass(dbOP, TestData.request(astrClass), 4).toString());
		// a deleted sub-category takes its entries and their classes with it
		assertNotNull(ddc.operateOnSubCatg(dbOP, TestData.request("GEN_CATG_INDEX", "1", "info_index", "1"), 0));
		assertEquals(5, ddc.operateOnSubCatg(dbOP, TestData.request("GEN_CATG_INDEX", "1"), 4).size());
		assertNull(ddc.operateOnSubCatgEntry(dbOP, TestData.request("GEN_CATG_INDEX", "1", "SUB_CATG_INDEX", "1"), 4));
		assertNull(ddc.operateOnSubCatgEntryClass(dbOP, TestData.request(astrClass), 4));
		assertEquals("No information found.", ddc.getErrMsg());
		dbOP.cleanUP();
	}

	@Test
	void keepsCodesWithinTheirClassRange() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		ddc(dbOP);
		CatalogDDC ddc = new CatalogDDC();
		// 50 to 150 overlaps both Generalities 0-99 and Philosophy 100-199.
		assertNull(ddc.operateOnGenCatg(dbOP, TestData.request("gen_catg", "Other", "range_fr", "50", "range_to", "150"), 1));
		assertEquals("Range entred is in conflict. Please check previous entries.", ddc.getErrMsg());
		assertNull(ddc.operateOnGenCatg(dbOP, TestData.request("gen_catg", "Other", "range_fr", "299", "range_to", "200"), 1));
		assertEquals("Range From value can't be > range to value.", ddc.getErrMsg());
		// range_to is missing.
		assertNull(ddc.operateOnGenCatg(dbOP, TestData.request("gen_catg", "Other", "range_fr", "200"), 1));
		assertEquals("Please enter General Category Name/Range from, Range To information.", ddc.getErrMsg());
		// 90 to 120 runs past the parent's 0-99, and the message gives that range padded.
		assertNull(ddc.operateOnSubCatg(dbOP, TestData.request("GEN_CATG_INDEX", "1", "sub_catg", "X", "range_fr", "90", "range_to", "120"), 1));
		assertEquals("Allowed code range for this sub-category is : 000 - 099", ddc.getErrMsg());
		// 15 to 25 overlaps Bibliography 10-19 and Library science 20-29.
		assertNull(ddc.operateOnSubCatg(dbOP, TestData.request("GEN_CATG_INDEX", "1", "sub_catg", "X", "range_fr", "15", "range_to", "25"), 1));
		assertEquals("Range entred is in conflict. Please check previous entries.", ddc.getErrMsg());
		// Code 25 lies outside sub-category 1's range 10-19.
		assertNull(ddc.operateOnSubCatgEntry(dbOP, TestData.request("GEN_CATG_INDEX", "1", "SUB_CATG_INDEX", "1", "SUB_CATG_ENTRY", "X",
				"SUB_CATG_CODE", "25"), 1));
		assertEquals("Allowed code range for this sub-category entry is : 010 - 019", ddc.getErrMsg());
		// LC classes need a code and a unique order
		assertNull(ddc.operateOnGenCatg(dbOP, TestData.request("is_lc", "1", "gen_catg", "Philosophy"), 1));
		assertEquals("Please enter LC General Class and Code.", ddc.getErrMsg());
		// LC order 2 is taken here, so the next add using 2 is refused.
		assertNotNull(ddc.operateOnGenCatg(dbOP, TestData.request("is_lc", "1", "gen_catg", "Philosophy", "lc_gen_code", "B", "lc_int", "2"), 1));
		assertNull(ddc.operateOnGenCatg(dbOP, TestData.request("is_lc", "1", "gen_catg", "History", "lc_gen_code", "D", "lc_int", "2"), 1));
		assertEquals("LC Order by Information exists.", ddc.getErrMsg());
		// a class a book is catalogued under is not deleted
		CataloguingBookTest.refs(dbOP);
		CataloguingBookTest.catalog(dbOP, "A-1", "Noli me tangere", "SCE_CLASS_INDEX", "2");
		assertNull(ddc.operateOnSubCatgEntryClass(dbOP, TestData.request("GEN_CATG_INDEX", "1", "SUB_CATG_INDEX", "1",
				"SUB_CATG_ENTRY_INDEX", "1", "info_index", "2"), 0));
		assertEquals("Cannot delete information, entry is already used.", ddc.getErrMsg());
		dbOP.cleanUP();
	}

	@Test
	void givesTheCodeRangeOfEachLevel() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		ddc(dbOP);
		CatalogDDC ddc = new CatalogDDC();
		// An LC entry under sub-category 2 with range 1 to 86; it becomes entry index 2.
		assertNotNull(ddc.operateOnSubCatgEntry(dbOP, TestData.request("GEN_CATG_INDEX", "1", "SUB_CATG_INDEX", "2", "is_lc", "1",
				"SUB_CATG_ENTRY", "Philosophy (General)", "lc_range1", "1", "lc_range2", "86"), 1));
		// Level 1 reads a general category, 2 a sub-category and 0 an entry: entry 2's range 1-86
		// gives 001 and 086.
		assertArrayEquals(new String[] {"000", "099"}, ddc.getCodeRange(dbOP, "1", 1));
		assertArrayEquals(new String[] {"020", "029"}, ddc.getCodeRange(dbOP, "2", 2));
		assertArrayEquals(new String[] {"001", "086"}, ddc.getCodeRange(dbOP, "2", 0));
		// An unknown index, level 3 and a non-numeric index each give null.
		assertNull(ddc.getCodeRange(dbOP, "9", 1));
		assertNull(ddc.getCodeRange(dbOP, "1", 3));
		assertNull(ddc.getCodeRange(dbOP, "x", 2));
		dbOP.cleanUP();
	}

	@Test
	void summarisesTheClassification() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		ddc(dbOP);
		CatalogDDC ddc = new CatalogDDC();
		// Fourteen fields per row, four rows; a parent's fields are filled only on its first row
		// and null on the rows after it.
		Vector v = ddc.viewSummary(dbOP, false);
		assertEquals(56, v.size());
		assertEquals("[Generalities, 000, 099, Bibliography, 010, 019, Bibliographies of individuals, 12, Of authors, 1]", v.subList(0, 10).toString());
		assertEquals("[null, null, null, null, null, null, null, null, Of artists, 2]", v.subList(14, 24).toString());
		assertEquals("[null, null, null, Library science, 020, 029, null, null, null, null]", v.subList(28, 38).toString());
		assertEquals("[Philosophy, 100, 199, null]", v.subList(42, 46).toString());

		// The LC general category gets index 3, which the next two adds send.
		assertNotNull(ddc.operateOnGenCatg(dbOP, TestData.request("is_lc", "1", "gen_catg", "Philosophy", "lc_gen_code", "B", "lc_int", "2"), 1));
		assertNotNull(ddc.operateOnSubCatg(dbOP, TestData.request("is_lc", "1", "GEN_CATG_INDEX", "3", "sub_catg", "Psychology",
				"lc_sub_code", "BF"), 1));
		assertNotNull(ddc.operateOnSubCatgEntry(dbOP, TestData.request("GEN_CATG_INDEX", "3", "SUB_CATG_INDEX", "3", "is_lc", "1",
				"SUB_CATG_ENTRY", "Psychology (General)", "lc_range1", "1", "lc_range2", "990"), 1));
		v = ddc.viewSummary(dbOP, true);
		// With true only the LC row is listed: the DDC ranges read 000, then the codes B and BF
		// and the range 1 - 990.
		assertEquals("[Philosophy, 000, 000, Psychology, 000, 000, Psychology (General), 0, null, null, B, BF, 1 - 990, null]", v.toString());
		dbOP.cleanUP();
	}

	@Test
	void searchesTheClassificationByName() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		ddc(dbOP);
		CatalogDDC ddc = new CatalogDDC();
		// Matching ignores case: bibliograph hits two rows of 14, one per class, and ARTISTS finds
		// Of artists; DDC rows show 0 - 0 at position 12.
		Vector v = ddc.SearchDDC(dbOP, TestData.request("keyword", "bibliograph"));
		assertEquals(28, v.size());
		assertEquals("Of authors", v.elementAt(8));
		assertEquals("Of artists", v.elementAt(22));
		assertEquals("[Generalities, 000, 099, Bibliography, 010, 019, Bibliographies of individuals, 12, Of artists, 2, null, null, 0 - 0, null]",
				ddc.SearchDDC(dbOP, TestData.request("keyword", "ARTISTS")).toString());
		assertNull(ddc.SearchDDC(dbOP, TestData.request("keyword", "Psychology")));
		assertEquals("No result found.", ddc.getErrMsg());
		// A keyword of one space is refused as empty.
		assertNull(ddc.SearchDDC(dbOP, TestData.request("keyword", " ")));
		assertEquals("Please enter a keyword.", ddc.getErrMsg());
		dbOP.cleanUP();
	}

	@Test
	void searchKeepsTheSummaryOrderAfterAClassIsEdited() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		ddc(dbOP);
		// The seeded connection is closed here; each later call gets a DBOperation from
		// TestData.page.
		dbOP.cleanUP();
		assertNotNull(TestData.page(db -> new CatalogDDC().operateOnGenCatg(db, TestData.request("info_index", "2", "gen_catg", "Philosophy and psychology",
				"range_fr", "100", "range_to", "199"), 2)));
		// The edited category is still the fourth row at 42 and Generalities first, the same order
		// as the summary.
		Vector v = TestData.page(db -> new CatalogDDC().SearchDDC(db, TestData.request("keyword", "s")));
		assertEquals("Generalities", v.elementAt(0));
		assertEquals("Philosophy and psychology", v.elementAt(42));
	}

	@Test
	void listsTheBooksOfADDCOrLCClass() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		CataloguingBookTest.refs(dbOP);
		// No classification rows are seeded; books carry category indexes directly, A-3 under
		// category 8.
		CataloguingBookTest.catalog(dbOP, "A-2", "Noli me tangere", "GEN_CATG_INDEX", "1", "SUB_CATG_INDEX", "1");
		CataloguingBookTest.catalog(dbOP, "A-1", "El filibusterismo", "GEN_CATG_INDEX", "1", "SUB_CATG_INDEX", "2", "lc_gc_index", "5");
		CataloguingBookTest.catalog(dbOP, "A-3", "Florante at Laura", "GEN_CATG_INDEX", "8");
		CatalogDDC ddc = new CatalogDDC();
		// Category 1 gives two books of 25 fields each, A-1 first though catalogued second.
		Vector v = ddc.getDDCOrLCBookInformation(dbOP, TestData.request("GEN_CATG_INDEX", "1"));
		assertEquals(50, v.size());
		assertEquals("[A-1, BA-1, El filibusterismo, null, Available, Book]", v.subList(1, 7).toString());
		assertEquals("[A-2, BA-2, Noli me tangere, null, Available, null]", v.subList(26, 32).toString());
		assertEquals("Noli me tangere", ddc.getDDCOrLCBookInformation(dbOP, TestData.request("GEN_CATG_INDEX", "1", "SUB_CATG_INDEX", "1")).elementAt(3));
		// With is_lc the category is matched against lc_gc_index 5.
		assertEquals("A-1", ddc.getDDCOrLCBookInformation(dbOP, TestData.request("is_lc", "1", "GEN_CATG_INDEX", "5")).elementAt(1));
		assertNull(ddc.getDDCOrLCBookInformation(dbOP, TestData.request("GEN_CATG_INDEX", "2")));
		assertEquals("No result found.", ddc.getErrMsg());
		dbOP.cleanUP();
	}

	@Test
	void addsEditsViewsAndDeletesAuthorCodes() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		// The constructor takes a request; operateOnAuthorCode reads its fields from the request
		// passed on each call.
		CatalogAuthorCode ac = new CatalogAuthorCode(TestData.request());
		assertNotNull(ac.operateOnAuthorCode(dbOP, TestData.request("author", "Riz", "author_code", "R62"), 1));
		assertNotNull(ac.operateOnAuthorCode(dbOP, TestData.request("author", "Cru", "author_code", "C957"), 1));
		assertNotNull(ac.operateOnAuthorCode(dbOP, TestData.request("info_index", "1", "author", "Rizal", "author_code", "R625"), 2));
		assertEquals("[1, Rizal, R625]", ac.operateOnAuthorCode(dbOP, TestData.request("info_index", "1"), 3).toString());
		// Renaming row 1 to Cru, which row 2 holds, is refused.
		assertNull(ac.operateOnAuthorCode(dbOP, TestData.request("info_index", "1", "author", "Cru", "author_code", "C9"), 2));
		assertEquals("Can't create duplicate entry.", ac.getErrMsg());
		assertNull(ac.operateOnAuthorCode(dbOP, TestData.request("author", "Santos", "author_code", ""), 1));
		assertEquals("Please enter author code (Order number) ", ac.getErrMsg());
		// Santos de los Reyes is 19 characters, over the limit of 16.
		assertNull(ac.operateOnAuthorCode(dbOP, TestData.request("author", "Santos de los Reyes", "author_code", "S2"), 1));
		assertEquals("Author name (three figure alphabet) can't be more than 16 character", ac.getErrMsg());
		// a deleted author may be added again
		assertNotNull(ac.operateOnAuthorCode(dbOP, TestData.request("info_index", "2"), 0));
		// After row 2 is deleted, Cru is accepted again and gets index 3.
		assertNotNull(ac.operateOnAuthorCode(dbOP, TestData.request("author", "Cru", "author_code", "C95"), 1));
		// Three fields per author, listed by name: Cru before Rizal.
		assertEquals("[3, Cru, C95, 1, Rizal, R625]", new CatalogAuthorCode(TestData.request()).searchAC(dbOP, null).toString());
		// a request whose session has expired
		assertNull(ac.operateOnAuthorCode(dbOP, new MockHttpServletRequest(), 1));
		assertEquals("You are logged out by system. Please login again.", ac.getErrMsg());
		dbOP.cleanUP();
	}

	@Test
	void searchesAuthorCodesAPageAtATime() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		CatalogAuthorCode ac = new CatalogAuthorCode(TestData.request());
		for (String[] astr : new String[][] {{"Santos", "S237"}, {"Sanchez", "S211"}, {"Cruz", "C957"}})
			assertNotNull(ac.operateOnAuthorCode(dbOP, TestData.request("author", astr[0], "author_code", astr[1]), 1));
		// Search filters come from the constructor's request: names starting with San give Sanchez
		// and Santos, and the count is 2.
		ac = new CatalogAuthorCode(TestData.request("author_s", "San", "author_con", "starts"));
		assertEquals("[2, Sanchez, S211, 1, Santos, S237]", ac.searchAC(dbOP, null).toString());
		assertEquals(2, ac.getSearchCount());
		// Codes descending are S237, S211, C957; with pages of 2, page 2 holds only C957, while
		// the count stays 3.
		ac = new CatalogAuthorCode(TestData.request("sort_by1", "author_code", "sort_by1_con", "desc", "jumpto", "2"));
		ac.defSearchSize = 2;
		assertEquals("[3, Cruz, C957]", ac.searchAC(dbOP, null).toString());
		assertEquals(3, ac.getSearchCount());
		// S2 matches S237 and S211; with print_pg set, both come back (six fields) though the page
		// size is 1 and page 2 is asked for.
		ac = new CatalogAuthorCode(TestData.request("author_code_s", "S2", "print_pg", "1", "jumpto", "2"));
		ac.defSearchSize = 1;
		assertEquals(6, ac.searchAC(dbOP, null).size());
		ac = new CatalogAuthorCode(TestData.request("author_s", "Reyes"));
		assertNull(ac.searchAC(dbOP, null));
		assertEquals("No result found.", ac.getErrMsg());
		dbOP.cleanUP();
	}
}

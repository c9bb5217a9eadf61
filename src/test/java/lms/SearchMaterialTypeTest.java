/*
 * Drives Search.operateOnMaterialType on a fresh database: code 1 adds the type in material_type,
 * 4 lists types, and 0 deletes the type whose index is info_index. The add refuses a duplicate
 * that differs only in case and an empty name, and the delete refuses a type that a catalogue row
 * still uses.
 */
package lms;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

import utility.DBOperation;

class SearchMaterialTypeTest {

	@Test
	void addsListsAndRefusesMaterialTypes() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		assertNotNull(new Search(TestData.request("material_type", "Book")).operateOnMaterialType(dbOP, 1));
		assertNotNull(new Search(TestData.request("material_type", "Atlas")).operateOnMaterialType(dbOP, 1));

		// The list holds three entries per type, index first and name second, so two types give
		// six; Atlas comes first although it was added after Book.
		Vector vList = new Search(TestData.request()).operateOnMaterialType(dbOP, 4);
		assertEquals(6, vList.size());
		assertEquals("Atlas", vList.elementAt(1));
		assertEquals("Book", vList.elementAt(4));

		Search search = new Search(TestData.request("material_type", "book"));
		assertNull(search.operateOnMaterialType(dbOP, 1));
		assertEquals("Material type already exist.", search.getErrMsg());
		search = new Search(TestData.request("material_type", ""));
		assertNull(search.operateOnMaterialType(dbOP, 1));
		assertEquals("Material Type cannot be emptied.", search.getErrMsg());

		// Element 3 is Book's index, the first entry of its triple.
		String strBookType = (String) vList.elementAt(3);
		TestData.exec(dbOP, "insert into LMS_LC_MAIN (ACCESSION_NO, BOOK_TITLE, MATERIAL_TYPE_INDEX) values ('A-1', 'Atlas of Asia', "
				+ strBookType + ")");
		search = new Search(TestData.request("info_index", strBookType));
		assertNull(search.operateOnMaterialType(dbOP, 0));
		assertEquals("Material type is in use, cannot delete.", search.getErrMsg());
		// Element 0 is Atlas's index, and no catalogue row uses it, so it deletes and leaves one
		// triple.
		assertNotNull(new Search(TestData.request("info_index", (String) vList.elementAt(0))).operateOnMaterialType(dbOP, 0));
		assertEquals(3, new Search(TestData.request()).operateOnMaterialType(dbOP, 4).size());
		dbOP.cleanUP();
	}
}

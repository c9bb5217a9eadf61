/*
 * Tests overdueSummary, accountabilitySummary and getPatronTypeInfo on loans dated relative to
 * today, so the fines come out the same on any run day. withIssuer inserts LIB-1 before any
 * patron; every loan names user 1 as issuer and the results show LIB-1 in that place. overdue
 * checks that a result splits into 14-field rows, and fineOf reads the fine six places after an
 * accession number, which works because accession numbers here are unique.
 */
package lms;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import utility.DBOperation;

/** Overdue loans with their running fines, unpaid fines, and the users of a patron type. */
class CirculationReportFineTest {

	/** a student patron with its own last name; returns its USER_INDEX */
	private static String patron(DBOperation dbOP, String strID, String strLName) throws Exception {
		// The last name is overwritten so that listings ordered by name can be told apart; names
		// come out as "Abad, Ana C." and so on.
		String strUserIndex = TestData.patron(dbOP, strID);
		TestData.exec(dbOP, "update USER_TABLE set LNAME = '" + strLName + "' where USER_INDEX = " + strUserIndex);
		return strUserIndex;
	}

	/** an open loan issued by user 1, due iDueIn days from today at 17:00, fine per day as given */
	private static void loan(DBOperation dbOP, String strUser, String strBook, int iDueIn, double dAmt, double dMax,
			int iGrace) throws Exception {
		// Each loan is issued 20 days back and due at 17:00, shown as 5:00 PM; ISSUE_CODE is "40"
		// followed by the book index, and in these tests a max fine of 0 leaves the fine uncapped.
		TestData.exec(dbOP, "insert into LMS_BOOK_ISSUE (BOOK_INDEX, USER_INDEX, DATE_ISSUED, TIME_ISSUED, TO_RETURN_DATE, "
				+ "TO_RETURN_TIME, FS_AMT, FS_UNIT, FS_MAX_FINE, GRACE_PERIOD, ISSUE_CODE, BOOK_ISSUED_BY) values (" + strBook
				+ ", " + strUser + ", '" + LocalDate.now().minusDays(20) + "', 9.5, '" + LocalDate.now().plusDays(iDueIn)
				+ "', 17, " + dAmt + ", 0, " + dMax + ", " + iGrace + ", 40" + strBook + ", 1)");
	}

	private static Vector overdue(DBOperation dbOP, String... astrParam) {
		CirculationReport cr = new CirculationReport();
		Vector vRet = cr.overdueSummary(dbOP, TestData.request(astrParam));
		assertNotNull(vRet, cr.getErrMsg());
		assertEquals(0, vRet.size() % 14);
		return vRet;
	}

	/** the fine of the loan of the accession number in an overdueSummary result */
	private static Object fineOf(Vector vRet, String strAccessionNo) {
		// Row offsets: the accession number sits at 2 and the fine at 8.
		return vRet.elementAt(vRet.indexOf(strAccessionNo) + 6);
	}

	private static DBOperation withIssuer() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		TestData.exec(dbOP, "insert into USER_TABLE (ID_NUMBER, FNAME, MNAME, LNAME, AUTH_TYPE_INDEX) values ('LIB-1', 'Luz', 'Diaz', 'Santos', 1)");
		return dbOP;
	}

	@Test
	void overdueSummaryListsOpenLoansWithFinesSoFar() throws Exception {
		DBOperation dbOP = withIssuer();
		String strAbad = patron(dbOP, "S-1", "Abad"), strBaut = patron(dbOP, "S-2", "Bautista");
		String strB1 = TestData.book(dbOP, "A-1", "Noli"), strB2 = TestData.book(dbOP, "A-2", "Fili"), strB3 = TestData.book(dbOP, "A-3", "Ibong");
		String strB4 = TestData.book(dbOP, "A-4", "Florante");
		// Ten days late with two days' grace, due in five days, ten days late but capped at 4, and
		// a loan then marked returned, which drops out of the listing.
		loan(dbOP, strAbad, strB1, -10, 1.5, 0, 2);
		loan(dbOP, strAbad, strB2, 5, 1.5, 0, 2);
		loan(dbOP, strBaut, strB3, -10, 1.5, 4, 2);
		loan(dbOP, strBaut, strB4, -10, 1.5, 0, 0);
		TestData.exec(dbOP, "update LMS_BOOK_ISSUE set DATE_RETURNED = CURRENT_DATE where BOOK_INDEX = " + strB4);

		Vector vRet = overdue(dbOP);
		assertEquals(3 * 14, vRet.size());
		assertEquals("S-1", vRet.elementAt(0));
		assertEquals("Abad, Ana C.", vRet.elementAt(1));
		// The row starts two places before the accession number; offsets 9 to 13 hold a "1" marker
		// (null for the loan not yet due), the user index, the issue code and the issuer's ID and
		// name.
		int i = vRet.indexOf("A-1") - 2;
		assertEquals(12.0, vRet.elementAt(i + 8));// (10 days - 2 days' grace) x 1.50
		assertEquals("1", vRet.elementAt(i + 9));
		assertEquals(strAbad, vRet.elementAt(i + 10));
		assertEquals("40" + strB1, vRet.elementAt(i + 11));
		assertEquals("LIB-1", vRet.elementAt(i + 12));
		assertEquals("Santos, Luz D.", vRet.elementAt(i + 13));
		assertEquals("5:00 PM", vRet.elementAt(i + 7));
		i = vRet.indexOf("A-2") - 2;
		assertEquals(0.0, vRet.elementAt(i + 8));
		assertNull(vRet.elementAt(i + 9));
		assertEquals(4.0, fineOf(vRet, "A-3"));// 12.00 capped at 4.00
		// Rows follow last names, so Abad's two loans come first and S-2 starts the third row at
		// 28.
		assertEquals("S-2", vRet.elementAt(28));
		dbOP.cleanUP();
	}

	@Test
	void overdueFinesFollowGracePeriodClosedDaysAndShowCondition() throws Exception {
		DBOperation dbOP = withIssuer();
		String strUser = patron(dbOP, "S-1", "Abad");
		String strB1 = TestData.book(dbOP, "A-1", "Noli"), strB2 = TestData.book(dbOP, "A-2", "Fili"), strB3 = TestData.book(dbOP, "A-3", "Ibong");
		loan(dbOP, strUser, strB1, -8, 1.5, 0, 2);
		loan(dbOP, strUser, strB2, -1, 1.5, 0, 2);// inside its grace period
		loan(dbOP, strUser, strB3, 3, 1.5, 0, 2);
		assertEquals(9.0, fineOf(overdue(dbOP), "A-1"));// (8 - 2) x 1.50

		// INCLUDE_GD 0 drops the grace period, so A-1 pays all 8 days and A-2 its one day.
		TestData.exec(dbOP, "insert into LMS_FINE_IMPLEMENT (INCLUDE_GD, INCLUDE_CD) values (0, 1)");
		Vector vRet = overdue(dbOP);
		assertEquals(12.0, fineOf(vRet, "A-1"));// no grace: 8 x 1.50
		assertEquals(1.5, fineOf(vRet, "A-2"));

		// closed days left out: of the 7 days after the due date one is a weekly closed day, and today counts
		TestData.exec(dbOP, "update LMS_FINE_IMPLEMENT set INCLUDE_GD = 1, INCLUDE_CD = 0",
				"insert into LMS_CL_CALENDAR (HOLIDAY_WEEKDAY) values (3)");
		// Any seven consecutive days hold each weekday once, so whatever day the test runs,
		// exactly one closed day is left out.
		vRet = overdue(dbOP);
		assertEquals(7.5, fineOf(vRet, "A-1"));// (6 + 1 - 2) x 1.50
		assertEquals(0.0, fineOf(vRet, "A-2"));
		// Without show_con all three loans are listed, including the one not yet due.
		assertEquals(3 * 14, vRet.size());

		vRet = overdue(dbOP, "show_con", "1");// overdue only
		assertEquals(2 * 14, vRet.size());
		assertEquals(-1, vRet.indexOf("A-3"));
		vRet = overdue(dbOP, "show_con", "2");// with a fine only
		assertEquals(14, vRet.size());
		// Under these settings only A-1 still carries a fine.
		assertEquals("A-1", vRet.elementAt(2));
		assertEquals("S-1", vRet.elementAt(0));
		dbOP.cleanUP();
	}

	@Test
	void overdueSummaryWalksTheIdRangeInNameOrderAndFiltersByPatronType() throws Exception {
		DBOperation dbOP = withIssuer();
		// Last names run in a different order from the IDs (S-3 is Abad), so name order and ID
		// order differ; each patron gets one loan three days overdue at 1.0 a day with no grace.
		String[][] astrUser = {{"S-3", "Abad"}, {"S-1", "Bautista"}, {"S-2", "Cruz"}, {"S-4", "Dizon"}};
		for (int i = 0; i < astrUser.length; ++i)
			loan(dbOP, patron(dbOP, astrUser[i][0], astrUser[i][1]), TestData.book(dbOP, "A-" + i, "Book " + i), -3, 1, 0, 0);
		TestData.exec(dbOP, "insert into LMS_PATRON_TYPE (PATRON_TYPE) values ('Faculty')",
				"update LMS_USER_PATRON_TYPE set PATRON_TYPE_INDEX = (select PATRON_TYPE_INDEX from LMS_PATRON_TYPE where PATRON_TYPE = 'Faculty') where USER_INDEX = (select USER_INDEX from USER_TABLE where ID_NUMBER = 'S-4')",
				"update USER_TABLE set AUTH_TYPE_INDEX = 1 where ID_NUMBER = 'S-4'");

		// The range follows name order: S-1 (Bautista) to S-2 (Cruz) covers two patrons, id_fr
		// alone gives just that patron, and id_to alone runs from the first name, Abad (S-3), up
		// to S-1.
		Vector vRet = overdue(dbOP, "id_fr", "S-1", "id_to", "S-2");
		assertEquals(28, vRet.size());
		assertEquals("S-1", vRet.elementAt(0));
		assertEquals("S-2", vRet.elementAt(14));
		vRet = overdue(dbOP, "id_fr", "S-2");
		assertEquals(14, vRet.size());
		assertEquals("Cruz, Ana C.", vRet.elementAt(1));
		vRet = overdue(dbOP, "id_to", "S-1");
		assertEquals(28, vRet.size());
		assertEquals("S-3", vRet.elementAt(0));

		String strFaculty = TestData.value(dbOP, "select PATRON_TYPE_INDEX from LMS_PATRON_TYPE where PATRON_TYPE = 'Faculty'");
		vRet = overdue(dbOP, "pat_type_index", strFaculty);
		assertEquals(14, vRet.size());
		assertEquals("S-4", vRet.elementAt(0));
		// Type 1 keeps the three other students once S-4 is moved to Faculty.
		assertEquals(3 * 14, overdue(dbOP, "pat_type_index", "1").size());

		String strDue = new java.text.SimpleDateFormat("MM/dd/yyyy").format(java.sql.Date.valueOf(LocalDate.now().minusDays(3)));
		// A due-date start equal to the loans' due date includes all four, as does a range ending
		// on it, while a start alone far in the past returns null.
		assertEquals(4 * 14, overdue(dbOP, "od_fr", strDue).size());
		assertEquals(4 * 14, overdue(dbOP, "od_fr", "01/01/2000", "od_to", strDue).size());
		assertNull(new CirculationReport().overdueSummary(dbOP, TestData.request("od_fr", "01/01/2000")));
		CirculationReport cr = new CirculationReport();
		assertNull(cr.overdueSummary(dbOP, TestData.request("id_fr", "S-9")));
		assertEquals("ID : S-9 not found.", cr.getErrMsg());
		dbOP.cleanUP();
	}

	@Test
	void accountabilitySummaryMergesUnpaidAndRunningFinesPerPatron() throws Exception {
		DBOperation dbOP = withIssuer();
		String strAbad = patron(dbOP, "S-1", "Abad"), strBaut = patron(dbOP, "S-2", "Bautista");
		String strB1 = TestData.book(dbOP, "A-1", "Noli"), strB2 = TestData.book(dbOP, "A-2", "Fili");
		loan(dbOP, strAbad, strB1, -10, 1.5, 0, 2);
		TestData.exec(dbOP, "insert into LMS_FINE_TYPE (FINE_CODE) values ('LOST')",
				"insert into LMS_BOOK_FINE (FINE_BALANCE, USER_INDEX, BOOK_INDEX, FINE_TYPE_INDEX, FINE_AMOUNT) values (20, " + strAbad + ", " + strB2 + ", 1, 20)",
				"insert into LMS_BOOK_FINE (FINE_BALANCE, USER_INDEX, BOOK_INDEX, FINE_TYPE_INDEX, FINE_AMOUNT) values (5, " + strBaut + ", null, 1, 5)",
				"insert into LMS_BOOK_FINE (FINE_BALANCE, USER_INDEX, BOOK_INDEX, FINE_TYPE_INDEX, FINE_AMOUNT) values (0, " + strBaut + ", " + strB1 + ", 1, 9)");

		// inc_od_fine adds each open overdue loan as a running fine next to the unpaid
		// LMS_BOOK_FINE balances.
		MockHttpServletRequest req = TestData.request("inc_od_fine", "1");
		Vector vRet = new CirculationReport().accountabilitySummary(dbOP, req);
		String strDue = new java.text.SimpleDateFormat("MMM dd, yyyy").format(java.sql.Date.valueOf(LocalDate.now().minusDays(10)));
		// Entries have eight fields: ID and name (null after a patron's first entry), accession
		// number, title, due date, due time, amount and fine code; the fine with balance 0 is not
		// listed, and S-2's fine without a book has nulls in the book fields.
		Object[] aExpected = {"S-1", "Abad, Ana C.", "A-1", "Noli", strDue, "5:00 PM", 12.0, "OD (Running Fine)",
				null, null, "A-2", "Fili", null, null, 20.0, "LOST",
				"S-2", "Bautista, Ana C.", null, null, null, null, 5.0, "LOST"};
		assertEquals(java.util.Arrays.asList(aExpected), vRet);

		// Without inc_od_fine and starting at S-2, only Bautista's unpaid fine remains.
		vRet = new CirculationReport().accountabilitySummary(dbOP, TestData.request("id_fr", "S-2"));
		assertEquals(java.util.Arrays.asList(aExpected).subList(16, 24), vRet);
		dbOP.cleanUP();
	}

	@Test
	void getPatronTypeInfoListsTheUsersOfOneType() throws Exception {
		DBOperation dbOP = withIssuer();
		String strBaut = patron(dbOP, "S-2", "Bautista"), strAbad = patron(dbOP, "S-1", "Abad");
		patron(dbOP, "F-1", "Cruz");
		TestData.exec(dbOP, "insert into LMS_PATRON_TYPE (PATRON_TYPE) values ('Faculty')",
				"update LMS_USER_PATRON_TYPE set PATRON_TYPE_INDEX = (select PATRON_TYPE_INDEX from LMS_PATRON_TYPE where PATRON_TYPE = 'Faculty') where USER_INDEX = (select USER_INDEX from USER_TABLE where ID_NUMBER = 'F-1')");
		// Users of type 1 come in name order, three fields each (index, ID, name), leaving out F-1
		// and LIB-1.
		Vector vRet = new CirculationReport().getPatronTypeInfo(dbOP, TestData.request("patron_type", "1"));
		assertEquals(java.util.List.of(strAbad, "S-1", "Abad, Ana C.", strBaut, "S-2", "Bautista, Ana C."), vRet);
		// Three values are one user: F-1, the only Faculty patron.
		assertEquals(3, new CirculationReport().getPatronTypeInfo(dbOP, TestData.request("patron_type",
				TestData.value(dbOP, "select PATRON_TYPE_INDEX from LMS_PATRON_TYPE where PATRON_TYPE = 'Faculty'"))).size());
		dbOP.cleanUP();
	}
}

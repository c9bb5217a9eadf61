/*
 * Checks the notice features, MgmtAnnouncement, MgmtEvent, MgmtComment and MgmtLink, against fresh
 * test databases. Calls are driven by mock requests, and results are read as flat Vectors in which
 * every row fills a fixed run of elements. The as helper puts a chosen user index and ID in the
 * session so audience and ownership rules can be seen per user, and announce fills in the fields
 * an announcement needs. Most tests use one connection from TestData.freshDb and release it with
 * cleanUP. Two run each step in its own TestData.page, so nothing but the database is shared
 * between steps.
 */
package lms;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import utility.DBOperation;

class NoticesTest {

	/**
	 * Overrides the session user of a TestData.request. Passing null for both sets the attributes
	 * to null, which under the servlet session contract removes them and makes the request look
	 * logged out.
	 */
	private static MockHttpServletRequest as(String strUserIndex, String strUserId, String... astrNameValue) {
		MockHttpServletRequest req = TestData.request(astrNameValue);
		req.getSession().setAttribute("userIndex", strUserIndex);
		req.getSession().setAttribute("userId", strUserId);
		return req;
	}

	/**
	 * Appends four default name-value pairs after the caller's, so the array grows by 8, and
	 * builds a new MgmtAnnouncement for each call. A caller's own start_date comes first, and the
	 * For Rosa check below expects the caller's value to win over the appended default.
	 */
	private static Vector announce(DBOperation dbOP, String... astrNameValue) {
		String[] astr = new String[astrNameValue.length + 8];
		System.arraycopy(astrNameValue, 0, astr, 0, astrNameValue.length);
		System.arraycopy(new String[] {"ANNOUNCED_BY", "Librarian", "DESCRIPTION", "Details here", "start_date", "12/01/2026",
				"end_date", "12/31/2099"}, 0, astr, astrNameValue.length, 8);
		return new MgmtAnnouncement(dbOP).operateOnAnnouncement(dbOP, TestData.request(astr), 1);
	}

	@Test
	void announcementsReachTheirAudience() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		// TestData.patron returns the new student's user index, which the curriculum row and the
		// as helper both need.
		String strAna = TestData.patron(dbOP, "S-1");
		TestData.exec(dbOP, "insert into STUD_CURRICULUM_HIST (USER_INDEX, IS_VALID) values (" + strAna + ", 1)",
				"insert into USER_TABLE (ID_NUMBER, FNAME, LNAME, AUTH_TYPE_INDEX) values ('E-1', 'Rosa', 'Lim', 2)",
				"insert into USER_TABLE (ID_NUMBER, FNAME, LNAME, AUTH_TYPE_INDEX) values ('admin', 'Ada', 'Cruz', 1)",
				"insert into LMS_PATRON_TYPE (PATRON_TYPE) values ('Faculty')");
		String strRosa = TestData.value(dbOP, "select USER_INDEX from USER_TABLE where ID_NUMBER = 'E-1'");
		// Three announcements: one for everyone, one for patron type 1 naming S-1, and one for
		// patron type 2 naming E-1 that starts on 12/10/2026.
		assertNotNull(announce(dbOP, "SUBJECT", "Library week"));
		assertNotNull(announce(dbOP, "SUBJECT", "Students only", "PATRON_TYPE_INDEX", "1", "user_id", "S-1"));
		assertNotNull(announce(dbOP, "SUBJECT", "For Rosa", "PATRON_TYPE_INDEX", "2", "user_id", "E-1",
				"start_date", "12/10/2026"));
		MgmtAnnouncement ma = new MgmtAnnouncement(dbOP);
		// Naming E-1 under the Faculty type is refused with a message that E-1 is not a faculty.
		assertNull(ma.operateOnAnnouncement(dbOP, TestData.request("SUBJECT", "Faculty", "ANNOUNCED_BY", "L", "DESCRIPTION", "D",
				"start_date", "12/01/2026", "end_date", "12/31/2026", "user_id", "E-1", "PATRON_TYPE_INDEX",
				TestData.value(dbOP, "select PATRON_TYPE_INDEX from LMS_PATRON_TYPE where PATRON_TYPE = 'Faculty'")), 1));
		assertEquals(" ID : E-1 is not a faculty.", ma.getErrMsg());
		// Reversed start and end dates are refused.
		assertNull(ma.operateOnAnnouncement(dbOP, TestData.request("SUBJECT", "Late", "ANNOUNCED_BY", "L", "DESCRIPTION", "D",
				"start_date", "12/31/2026", "end_date", "12/01/2026"), 1));
		assertEquals("Expiry date should be > Start date.", ma.getErrMsg());
		// An unknown user ID is reported even when no dates are given at all.
		assertNull(ma.operateOnAnnouncement(dbOP, TestData.request("SUBJECT", "X", "user_id", "E-9", "PATRON_TYPE_INDEX", "1"), 1));
		assertEquals(" ID : E-9 does not exist.", ma.getErrMsg());

		// Each user sees the announcement for everyone plus the one addressed to them, so both
		// totals are 2 and both are new.
		Vector vAna = ma.viewAnnouncement(dbOP, "S-1");
		assertEquals("Total: 2, 2 new", vAna.elementAt(0));
		Vector vRosa = ma.viewAnnouncement(dbOP, "E-1");
		assertEquals("Total: 2, 2 new", vRosa.elementAt(0));
		// After the summary at 0, each announcement takes 7 elements with its index last, at 7 and
		// 14; For Rosa, which starts later, is listed first.
		assertEquals("For Rosa", vRosa.elementAt(1));
		String strForRosa = (String) vRosa.elementAt(7);

		// Status 1 marks For Rosa as read and status 2 hides the other one from E-1. The summary
		// then drops to 1 with none new, and the read flag shows 1 at position 6.
		ma.setReadAnnStat(dbOP, strForRosa, "E-1", "1");
		ma.setReadAnnStat(dbOP, (String) vRosa.elementAt(14), "E-1", "2");
		vRosa = ma.viewAnnouncement(dbOP, "E-1");
		assertEquals("Total: 1, 0 new", vRosa.elementAt(0));
		assertEquals("1", vRosa.elementAt(6));

		// Ana cannot open an announcement addressed to Rosa, while Rosa can, with its subject at
		// position 3.
		assertNull(ma.operateOnAnnouncement(dbOP, as(strAna, "S-1", "info_index", strForRosa), 3));
		assertEquals("No Announcement found.", ma.getErrMsg());
		assertEquals("For Rosa", ma.operateOnAnnouncement(dbOP, as(strRosa, "E-1", "info_index", strForRosa), 3).elementAt(3));
		// Grants the admin user access to ANNOUNCEMENTS. After that, a TestData.request without as
		// can view Rosa's announcement, with her ID at 2 and its start date at 4.
		TestData.exec(dbOP, "insert into USER_AUTH_LIST (USER_INDEX, MODULE_NAME, SUB_MODULE_NAME, ACCESS_LEVEL) select USER_INDEX, "
				+ "'LIB_Administration', 'ANNOUNCEMENTS', 2 from USER_TABLE where ID_NUMBER = 'admin'");
		Vector vOne = ma.operateOnAnnouncement(dbOP, TestData.request("info_index", strForRosa), 3);
		assertEquals("E-1", vOne.elementAt(2));
		assertEquals("12/10/2026", vOne.elementAt(4));

		// With For Rosa deleted and the other one hidden, E-1 has nothing left to view and
		// viewAnnouncement returns null.
		assertNotNull(ma.operateOnAnnouncement(dbOP, TestData.request("info_index", strForRosa), 0));
		assertNull(ma.viewAnnouncement(dbOP, "E-1"));
		assertEquals("Announcement not found.", ma.getErrMsg());
		// A non-numeric index on delete gets the missing-index message.
		assertNull(ma.operateOnAnnouncement(dbOP, TestData.request("info_index", "x"), 0));
		assertEquals("Reference index is missing. Please try again.", ma.getErrMsg());
		dbOP.cleanUP();
	}

	@Test
	void anAnnouncementForAWholePatronTypeNeedsNoUser() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		TestData.patron(dbOP, "S-1");
		// The setup connection is released before each TestData.page call supplies its own db.
		dbOP.cleanUP();
		// Only PATRON_TYPE_INDEX is given, with no user, and S-1 still receives the announcement
		// in a later page.
		assertNotNull(TestData.page(db -> announce(db, "SUBJECT", "Students only", "PATRON_TYPE_INDEX", "1")));
		assertEquals("Students only", TestData.page(db -> new MgmtAnnouncement(db).viewAnnouncement(db, "S-1").elementAt(1)));
	}

	@Test
	void announcementsAreEditedSearchedAndSweptAfterTheirDays() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		// Book fair ended on 01/20/2026 with auto-delete after 3 days; the other two run until
		// 2099.
		announce(dbOP, "SUBJECT", "Book fair", "start_date", "01/10/2026", "end_date", "01/20/2026", "auto_del", "1", "auto_del_day", "3");
		announce(dbOP, "SUBJECT", "Book drive", "start_date", "11/01/2026", "end_date", "12/31/2099");
		announce(dbOP, "SUBJECT", "Closed on holidays", "start_date", "11/15/2026", "end_date", "12/31/2099");
		MgmtAnnouncement ma = new MgmtAnnouncement(dbOP);
		// Once a MgmtAnnouncement has been constructed here, Book fair is expected to be marked
		// invalid.
		assertEquals("0", TestData.value(dbOP, "select IS_VALID from LMS_ANNOUNCEMENT where SUBJECT = 'Book fair'"));

		// The search for book matches regardless of case, but it returns one row of 8, Book drive,
		// because the invalid Book fair is left out.
		Vector vFound = ma.searchAnnouncement(dbOP, TestData.request("SUBJECT", "book"));
		assertEquals(8, vFound.size());
		assertEquals("Book drive", vFound.elementAt(3));
		// Both announcements overlapping 11/10 to 11/20 are found, the later-starting one first;
		// rows are 8 elements, so the second subject is at 8 + 3 = 11 and its index at 8.
		vFound = ma.searchAnnouncement(dbOP, TestData.request("start_date", "11/10/2026", "end_date", "11/20/2026"));
		assertEquals("Closed on holidays", vFound.elementAt(3));
		assertEquals("Book drive", vFound.elementAt(11));
		// Both remaining announcements start after 10/31/2026, and an end_date of 10/31/2026 alone
		// finds none.
		assertNull(ma.searchAnnouncement(dbOP, TestData.request("end_date", "10/31/2026")));
		assertEquals("No Announcement found.", ma.getErrMsg());

		String strIndex = (String) vFound.elementAt(8);
		assertNotNull(ma.operateOnAnnouncement(dbOP, TestData.request("info_index", strIndex, "SUBJECT", "Book drive 2026",
				"ANNOUNCED_BY", "Head", "DESCRIPTION", "Bring books", "start_date", "11/01/2026", "end_date", "12/31/2026"), 2));
		// The edited ANNOUNCED_BY value Head is found by the lower-case search head.
		assertEquals("Book drive 2026", ma.searchAnnouncement(dbOP, TestData.request("ANNOUNCED_BY", "head")).elementAt(3));
		dbOP.cleanUP();
	}

	@Test
	void eventsAreKeptSearchedCountedAndSwept() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		MgmtEvent me = new MgmtEvent(dbOP);
		// The count comes back as a ready-made phrase: No Active Event, then 1 Active Event, then
		// 2 Active Events.
		assertEquals("No Active Event", me.getValidEventCount(dbOP));
		// The end time is 2:30 with time_to_AMPM 1, stored as 14.5: 2 + 12 hours, plus 30 / 60.
		assertNotNull(me.operateOnEvent(dbOP, TestData.request("begin_date", "01/05/2099", "time_from_hr", "9", "time_from_min", "0",
				"time_from_AMPM", "0", "end_date", "01/05/2099", "time_to_hr", "2", "time_to_min", "30", "time_to_AMPM", "1",
				"event_name", "Reading marathon", "event_remark", "All day"), 1));
		assertEquals("1 Active Event", me.getValidEventCount(dbOP));
		assertEquals("14.5", TestData.value(dbOP, "select END_TIME_24 from LMS_EVENT"));
		assertNotNull(me.operateOnEvent(dbOP, TestData.request("begin_date", "02/01/2099", "time_from_hr", "8", "time_from_min", "0",
				"time_from_AMPM", "0", "end_date", "02/03/2099", "time_to_hr", "5", "time_to_min", "0", "time_to_AMPM", "1",
				"event_name", "Book week", "event_remark", "Fair", "auto_del", "1", "auto_del_day", "2"), 1));
		// From 8:00 with AMPM 1 to 8:00 with AMPM 0 on the same date ends before it starts, so the
		// event is refused.
		assertNull(me.operateOnEvent(dbOP, TestData.request("begin_date", "02/01/2099", "time_from_hr", "8", "time_from_min", "0",
				"time_from_AMPM", "1", "end_date", "02/01/2099", "time_to_hr", "8", "time_to_min", "0", "time_to_AMPM", "0",
				"event_name", "Backwards", "event_remark", "x"), 1));
		assertEquals("End Date can't be less than start Date ", me.getErrMsg());
		assertEquals("2 Active Events", me.getValidEventCount(dbOP));

		Vector vAll = me.operateOnEvent(dbOP, TestData.request(), 4);
		// Two events of 13 elements each; Book week, beginning 2/1/2099, comes before Reading
		// marathon, with its begin date at 1 and its name at 9.
		assertEquals(26, vAll.size());
		assertEquals("Book week", vAll.elementAt(9));
		assertEquals("2/1/2099", vAll.elementAt(1));
		// A January range finds one event, Reading marathon, whose index at position 0 is used for
		// the final delete.
		Vector vFound = me.searchEvent(dbOP, TestData.request("begin_date", "01/01/2099", "end_date", "01/31/2099"));
		assertEquals(13, vFound.size());
		assertEquals("Reading marathon", vFound.elementAt(9));
		assertEquals("Book week", me.searchEvent(dbOP, TestData.request("event_name", "week")).elementAt(9));
		// No event name contains gala, so the search returns null.
		assertNull(me.searchEvent(dbOP, TestData.request("event_name", "gala")));
		assertEquals("No Event found.", me.getErrMsg());

		String strWeek = (String) vAll.elementAt(0);
		// Moves Book week into 2020 with auto-delete after 2 days, so its end date is long past.
		assertNotNull(me.operateOnEvent(dbOP, TestData.request("info_index", strWeek, "begin_date", "02/01/2020", "time_from_hr", "8",
				"time_from_min", "0", "time_from_AMPM", "0", "end_date", "02/03/2020", "time_to_hr", "5", "time_to_min", "0",
				"time_to_AMPM", "1", "event_name", "Book week 2020", "event_remark", "Fair", "auto_del", "1", "auto_del_day", "2"), 2));
		assertEquals("Book week 2020", me.operateOnEvent(dbOP, TestData.request("info_index", strWeek), 3).elementAt(9));
		// Only a constructor call separates the edit from the check, and after it Book week
		// carries IS_DEL 1.
		new MgmtEvent(dbOP);
		assertEquals("1", TestData.value(dbOP, "select IS_DEL from LMS_EVENT where EVENT_INDEX = " + strWeek));
		// With Reading marathon deleted and Book week swept, no active event remains.
		assertNotNull(me.operateOnEvent(dbOP, TestData.request("info_index", (String) vFound.elementAt(0)), 0));
		assertEquals("No Active Event", me.getValidEventCount(dbOP));
		dbOP.cleanUP();
	}

	@Test
	void commentsWithForbiddenWordsAreRefused() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		String strAna = TestData.patron(dbOP, "S-1");
		MgmtComment mc = new MgmtComment();
		// Saves the comment settings, then reads them back with action 2 as four values.
		assertNotNull(mc.saveSetting(dbOP, TestData.request("dont_allow", "1", "VISIBILITY_STAT", "1"), 1));
		assertEquals("[0, 0, 1, 1]", mc.saveSetting(dbOP, TestData.request("dont_allow", "1", "VISIBILITY_STAT", "1"), 2).toString());
		assertNotNull(mc.operateOnForbiddenWord(dbOP, TestData.request("FB_WORD", "stupid"), 1));
		assertNotNull(mc.operateOnForbiddenWord(dbOP, TestData.request("FB_WORD", "idiot"), 1));
		assertNotNull(mc.operateOnForbiddenWord(dbOP, TestData.request("FB_WORD", "noisy"), 1));
		// Adding idiot a second time is refused.
		assertNull(mc.operateOnForbiddenWord(dbOP, TestData.request("FB_WORD", "idiot"), 1));
		assertEquals("Word exists.", mc.getErrMsg());
		// The listing is in alphabetical order and ends with an empty string.
		assertEquals("[idiot, noisy, stupid, ]", mc.operateOnForbiddenWord(dbOP, TestData.request(), 4).toString());
		// Words are deleted by passing the word itself as info_index.
		assertNotNull(mc.operateOnForbiddenWord(dbOP, TestData.request("info_index", "noisy"), 0));
		// The test expects true for a sentence containing noisy, the word just removed.
		assertTrue(mc.checkForbiddenWord(dbOP, "The reading room is noisy."));

		// A comment containing a forbidden word is refused, and the message lists the word found
		// after a line break.
		assertNull(mc.operateOnComment(dbOP, as(strAna, "S-1", "TOPIC", "Staff", "COMMENT", "The guard was stupid today"), 1));
		assertEquals("The following words are forbidden.<br>stupid", mc.getErrMsg());
		assertNotNull(mc.operateOnComment(dbOP, as(strAna, "S-1", "TOPIC", "Hours", "COMMENT", "Please open on Sundays"), 1));
		assertNotNull(mc.operateOnComment(dbOP, as(strAna, "S-1", "TOPIC", "Books", "COMMENT", "More titles on local history and culture"), 1));
		Vector vOwn = mc.operateOnComment(dbOP, as(strAna, "S-1"), 5);
		// Two comments of 11 elements each, newest first. The author appears as last name, first
		// name, initial and ID at 2. The 40-character comment at 8 is cut to its first 23
		// characters plus .....more, while the 22-character one at 11 + 8 = 19 is shown whole.
		assertEquals(22, vOwn.size());
		assertEquals("Reyes, Ana C. ( ID: S-1)", vOwn.elementAt(2));
		assertEquals("More titles on local hi .....more", vOwn.elementAt(8));
		assertEquals("Please open on Sundays", vOwn.elementAt(19));
		// Action 6 for this user finds nothing.
		assertNull(mc.operateOnComment(dbOP, as(strAna, "S-1"), 6));
		assertEquals("Results not found.", mc.getErrMsg());

		// A session user other than the author cannot delete the comment.
		assertNull(mc.operateOnComment(dbOP, as("99", "other", "info_index", (String) vOwn.elementAt(0)), 0));
		assertEquals("You are not authorized to delete.", mc.getErrMsg());
		assertNotNull(mc.operateOnComment(dbOP, as(strAna, "S-1", "info_index", (String) vOwn.elementAt(0)), 0));
		// The author's own delete leaves one comment of 11 elements.
		assertEquals(11, mc.operateOnComment(dbOP, as(strAna, "S-1"), 5).size());
		dbOP.cleanUP();
	}

	@Test
	void aRemovedForbiddenWordCanBeAddedAgain() throws Exception {
		// Only the fresh schema is needed, so the setup connection is released at once and every
		// step runs in its own page with a new MgmtComment.
		TestData.freshDb().cleanUP();
		assertNotNull(TestData.page(db -> new MgmtComment().operateOnForbiddenWord(db, TestData.request("FB_WORD", "dumb"), 1)));
		// The word is removed by passing it as info_index.
		assertNotNull(TestData.page(db -> new MgmtComment().operateOnForbiddenWord(db, TestData.request("info_index", "dumb"), 0)));
		// Re-adding the removed word succeeds, and the listing then shows it once, followed by the
		// trailing empty string.
		assertNotNull(TestData.page(db -> new MgmtComment().operateOnForbiddenWord(db, TestData.request("FB_WORD", "dumb"), 1)));
		assertEquals("[dumb, ]", TestData.page(db -> new MgmtComment().operateOnForbiddenWord(db, TestData.request(), 4)).toString());
	}

	@Test
	void recommendationsAreAddedListedAndRemoved() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		TestData.patron(dbOP, "S-1");
		TestData.exec(dbOP, "insert into LMS_MAT_TYPE (MATERIAL_TYPE) values ('Book')");
		MgmtComment mc = new MgmtComment();
		// A recommendation from a logged-in user needs no personal details.
		assertNotNull(mc.operateOnRecommendation(dbOP, as("1", "S-1", "MATERIAL_TYPE_INDEX", "1", "TITLE", "Noli Me Tangere",
				"AUTHOR", "Rizal", "PUBLISHER", "Anvil", "EDITION", "2nd", "DESCRIPTION", "Classic"), 1));
		// With no session user, the person's name, occupation, company and email must all be sent;
		// the next add leaves them out and is refused.
		assertNotNull(mc.operateOnRecommendation(dbOP, as(null, null, "MATERIAL_TYPE_INDEX", "1", "TITLE", "Florante",
				"AUTHOR", "Balagtas", "PUBLISHER", "Anvil", "EDITION", "1st", "DESCRIPTION", "Poem", "PERSON_NAME", "Lito",
				"OCCUPATION", "Teacher", "COMPANY", "DepEd", "EMAIL_ADDR", "lito@example.org"), 1));
		assertNull(mc.operateOnRecommendation(dbOP, as(null, null, "MATERIAL_TYPE_INDEX", "1", "TITLE", "T", "AUTHOR", "A",
				"PUBLISHER", "P", "EDITION", "1", "DESCRIPTION", "D"), 1));
		assertEquals("All personal information fields are necessary.", mc.getErrMsg());

		Vector vAll = mc.operateOnRecommendation(dbOP, as("1", "S-1"), 4);
		// Two recommendations of 14 elements each; the newer one, Florante, comes first with its
		// title at 7, and the older one names S-1 at 14 + 1 = 15.
		assertEquals(28, vAll.size());
		assertEquals("Florante", vAll.elementAt(7));
		assertEquals("Reyes, Ana C. ( ID: S-1)", vAll.elementAt(15));
		// Deleting the first listed row, Florante, leaves Noli Me Tangere first.
		assertNotNull(mc.operateOnRecommendation(dbOP, as("1", "S-1", "info_index", (String) vAll.elementAt(0)), 0));
		assertEquals("Noli Me Tangere", mc.operateOnRecommendation(dbOP, as("1", "S-1"), 4).elementAt(7));
		dbOP.cleanUP();
	}

	@Test
	void linksAreKeptPerCategory() throws Exception {
		DBOperation dbOP = TestData.freshDb();
		TestData.exec(dbOP, "insert into LMS_LINK_CATG (CATEGORY) values ('Research')",
				"insert into LMS_LINK_CATG (CATEGORY) values ('Government')");
		MgmtLink ml = new MgmtLink();
		assertNotNull(ml.operateOnLink(dbOP, TestData.request("LINK_CATG_INDEX", "1", "LINK_NAME", "Journals",
				"LINK_URL", "https://journals.example.org", "DESCRIPTION", "Open journals"), 1));
		assertNotNull(ml.operateOnLink(dbOP, TestData.request("LINK_CATG_INDEX", "2", "LINK_NAME", "Archives",
				"LINK_URL", "https://archives.example.org", "DESCRIPTION", "National archives"), 1));
		// A URL already saved under another category is refused, and the message names the
		// category that holds it.
		assertNull(ml.operateOnLink(dbOP, TestData.request("LINK_CATG_INDEX", "2", "LINK_NAME", "Again",
				"LINK_URL", "https://journals.example.org", "DESCRIPTION", "Copy"), 1));
		assertEquals("Link URL exists in link category :: Research", ml.getErrMsg());
		assertNull(ml.operateOnLink(dbOP, TestData.request("LINK_NAME", "N", "LINK_URL", "U", "DESCRIPTION", "D"), 1));
		assertEquals("Select a link category.", ml.getErrMsg());
		// Clearing the session user makes the add fail as logged out even though every field is
		// given.
		assertNull(ml.operateOnLink(dbOP, as(null, null, "LINK_CATG_INDEX", "1", "LINK_NAME", "News", "LINK_URL",
				"https://news.example.org", "DESCRIPTION", "Daily news"), 1));
		assertEquals("You are logged out. Please login again.", ml.getErrMsg());

		Vector vAll = ml.operateOnLink(dbOP, TestData.request(), 4);
		// Two links of 6 elements each; Government is listed before Research, so the Journals link
		// is the second row, with its index at 6 and its URL at 10.
		assertEquals(12, vAll.size());
		assertEquals("Government", vAll.elementAt(2));
		assertEquals("https://journals.example.org", vAll.elementAt(10));
		String strJournals = (String) vAll.elementAt(6);
		assertNotNull(ml.operateOnLink(dbOP, TestData.request("info_index", strJournals, "LINK_CATG_INDEX", "1", "LINK_NAME",
				"Open journals", "LINK_URL", "https://journals.example.org", "DESCRIPTION", "Free journals"), 2));
		assertEquals("Open journals", ml.operateOnLink(dbOP, TestData.request("info_index", strJournals), 3).elementAt(3));
		// Viewing the link under a category that does not hold it finds nothing.
		assertNull(ml.operateOnLink(dbOP, TestData.request("info_index", strJournals, "LINK_CATG_INDEX", "2"), 3));
		assertEquals("Link information not found.", ml.getErrMsg());
		// After the delete only the Archives link remains, one row of 6.
		assertNotNull(ml.operateOnLink(dbOP, TestData.request("info_index", strJournals), 0));
		assertEquals(6, ml.operateOnLink(dbOP, TestData.request(), 4).size());
		dbOP.cleanUP();
	}
}

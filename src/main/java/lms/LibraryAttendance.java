/*
 * Records library visits made at registered login terminals and turns the stored LMS_ATTENDANCE
 * rows into per-hour, weekly, monthly, semestral and per-person reports. Public methods read their
 * inputs through WebInterface, check them, build SQL text for DBOperation and return flat Vectors.
 * On failure they return null after setting strErrMsg, which callers read through getErrMsg.
 * operateOnLibLoc and operateOnLoginTerm maintain the locations and the IP-to-location terminal
 * rows that recordAttendance needs before it can insert a visit. Several count reports stage rows
 * in a CreateTable temporary table, count them by label and key, and drop the table before
 * returning; the detailed reports also set iElemCount, the row width read by getElemCount.
 */
package lms;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import utility.ConstructSearch;
import utility.ConversionTable;
import utility.CreateTable;
import utility.DBOperation;
import utility.ErrorLog;
import utility.IPFilter;
import utility.PlotBarGraph;
import utility.ReadPropertyFile;
import utility.WebInterface;

/**
 * Inherits from ConstructSearch; getPatronInfoLibAttendance calls its constructCondition and
 * constructSortByCondition to build filter and sort text. Errors and row widths are kept in
 * instance fields, so getErrMsg or getElemCount must be read on the same instance right after the
 * call that set them.
 */
public class LibraryAttendance extends ConstructSearch{
	/**
	 * Message for the most recent failure. Most null returns set it first; the empty-ID exit and
	 * the no-open-loan exit of recordAttendance do not. Nothing resets it on success, so a caller
	 * should test the return value before reading it.
	 */
	private String strErrMsg = null;
	/**
	 * Number of Vector entries per record in the last detailed report: 14 for college students, 10
	 * for basic-education students, 12 for faculty and patrons. It stays 0 until one of those
	 * reports succeeds and keeps its old value after a failure.
	 */
	private int    iElemCount = 0;
	
	
	/**
	 * Gives the stride for walking the Vector returned by getLibAttendanceDetailed; it only
	 * describes that result after the call returned non-null.
	 */
	public int getElemCount(){
		return iElemCount;
	}
	
	public String getErrMsg(){
		return this.strErrMsg;
	}
	
	/**
	 * Checks a request value that is later pasted unquoted into SQL. Null and the empty string
	 * pass, as do digit strings with an optional leading minus: "42" and "-7" pass, while "-",
	 * "4.5" and "1,2" fail. Callers test emptiness separately when a value is required.
	 */
	private boolean isNumericOrEmpty(String strValue) {
		if(strValue == null)
			return true;
		for(int i = 0; i < strValue.length(); ++i) {
			char c = strValue.charAt(i);
			if(c >= '0' && c <= '9')
				continue;
			// The minus is allowed only as the first character of a longer string, so "3-" and a
			// lone "-" are rejected.
			if(c == '-' && i == 0 && strValue.length() > 1)
				continue;
			return false;
		}
		return true;
	}
	
	/**
	 * Maintains LMS_LIBRARY_LOC by iAction: 0 deletes the row named by info_index, 3 and 4 both
	 * list every valid location with no filter, and any other value saves loc_name and loc_detail.
	 * Writes return an empty Vector on success; listing returns loc_index, loc_name, LOC_DETAIL
	 * triples ordered by name.
	 */
	public Vector operateOnLibLoc(DBOperation dbOP, HttpServletRequest req, int iAction) {
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector   vRetResult = new Vector();
		WebInterface WI = new WebInterface(req);

		// The user index comes from the existing session; a missing attribute means no logged-in
		// user and ends the call before any query runs.
		String strAuthID = (String)req.getSession(false).getAttribute("userIndex");
		if(strAuthID == null) {
			this.strErrMsg = "You are logged out. Please login again.";
			return null;
		}
			
		String strInfoIndex = WI.fillTextValue("info_index");
		// Only delete needs info_index; a save identifies its row by name instead.
		if(iAction == 0 && strInfoIndex.length() == 0) {
			this.strErrMsg = "Reference index is missing.";
			return null;
		}
		
		if(iAction == 0) {
			if(!isNumericOrEmpty(strInfoIndex)) {
				this.strErrMsg = "Reference index is invalid.";
				return null;
			}
			// The row is removed outright, unlike login terminals, which are only flagged invalid.
			// The index is non-empty and passed isNumericOrEmpty, so it is a plain integer here.
			strSQLQuery = "delete from LMS_LIBRARY_LOC where loc_index = "+strInfoIndex;
			// Fewer than one affected row, including an index that no longer exists, is reported
			// as a connection error.
			if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) < 1){
				this.strErrMsg = "Error in connection. Please try again.";
				return null;
			}
			return new Vector();
		}
		
		// Each row adds three entries, so a caller walks the result in steps of 3; rows with
		// is_valid other than 1 are skipped.
		if(iAction == 4 || iAction == 3) {//view all details and view specific...
			strSQLQuery = "select loc_index,loc_name,LOC_DETAIL from LMS_LIBRARY_LOC where is_valid = 1 order by loc_name asc";
						
			try {
				rs = dbOP.executeQuery(strSQLQuery);
				while(rs.next()) {
					vRetResult.addElement(rs.getString(1));
					vRetResult.addElement(rs.getString(2));
					vRetResult.addElement(rs.getString(3));
				}
				rs.close();
				
				// An empty table is treated as an error, so callers get null rather than an empty
				// Vector.
				if(vRetResult.size() != 0) return vRetResult;
				
				this.strErrMsg = "No location information found.";
				return null;
			}
			catch(SQLException sqlE) {
				this.strErrMsg = "Error in connection. Please try again.";
				
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query", strErrorToLog,"lms.LibraryAttendance","operateOnLibLoc(..)");	
				
				System.out.println(strSQLQuery);	
				sqlE.printStackTrace();		
				return null;
			}
		}//end of iAction == 3 or 4

		
		String strLocName   = WI.fillTextValue("loc_name");
		String strLocDesc   = WI.fillTextValue("loc_detail");
		
		// Both fields are required for a save; the checks run in this order, so a request missing
		// both reports only the name.
		if(strLocName.length() == 0) {
			this.strErrMsg = "Location name can't be empty.";
			return null;
		}if(strLocDesc.length() == 0) {
			this.strErrMsg = "Location detail can't be empty.";
			return null;
		}
		
		// Looks up the name, with single quotes doubled, to choose between update and insert,
		// which makes loc_name the key: saving "Main" a second time updates the detail of the
		// existing "Main" row instead of adding a duplicate. If several rows share the name, only
		// the first one returned is updated.
		strSQLQuery = "select loc_index from LMS_LIBRARY_LOC where loc_name = '"+ConversionTable.replaceString(strLocName,"'","''")+"'";
		try {
			rs = dbOP.executeQuery(strSQLQuery);
			if(rs.next()) {
				strSQLQuery = "update LMS_LIBRARY_LOC set loc_name = '"+ConversionTable.replaceString(strLocName,"'","''")+
								  "', LOC_DETAIL = '"+ConversionTable.replaceString(strLocDesc,"'","''")+
								  "' where loc_index = "+rs.getString(1);
			}
			else {
				strSQLQuery = "insert into LMS_LIBRARY_LOC (loc_name, LOC_DETAIL) values "+
							  "('"+ConversionTable.replaceString(strLocName,"'","''")+"','"+ConversionTable.replaceString(strLocDesc,"'","''")+"')";
			}
			rs.close();
			
			// No affected row is turned into an SQLException so that the shared catch logs the
			// statement and sets the message.
			if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) < 1) 
				throw new SQLException();
		}
		catch(SQLException sqlE) {
			this.strErrMsg = "Error in connection. Please try again.";
			
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query", strErrorToLog,"lms.LibraryAttendance","operateOnLibLoc(..)");	
			
			System.out.println(strSQLQuery);	
			sqlE.printStackTrace();		
			return null;
		}
		
		return new Vector();		
	}
	
	/**
	 * Maintains LMS_LOGIN_TERMINAL, which maps a terminal IP to a location. iAction 0 flags the
	 * row invalid, 3 returns the terminal named by info_index, 4 returns all valid terminals, 1
	 * adds one and any other value updates the row named by info_index. Listings give five entries
	 * per terminal: index, IP, location index, location name and location detail, ordered by
	 * location name.
	 */
	public Vector operateOnLoginTerm(DBOperation dbOP, HttpServletRequest req, int iAction) {
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector   vRetResult = new Vector();
		WebInterface WI = new WebInterface(req);
		
		// The login log index and the table name are passed to executeUpdateWithTrans for delete
		// and update; insert passes nulls and false instead.
		String strLoginLogIndex = (String)req.getSession(false).getAttribute("login_log_index");
		String strAuthID = (String)req.getSession(false).getAttribute("userIndex");
		if(strAuthID == null) {
			this.strErrMsg = "You are logged out. Please login again.";
			return null;
		}

		String strInfoIndex = WI.fillTextValue("info_index");
		if(iAction == 0 && strInfoIndex.length() == 0) {
			this.strErrMsg = "Reference index is missing.";
			return null;
		}
		
		// These actions paste info_index into SQL without quotes, so it must pass isNumericOrEmpty
		// first.
		if((iAction == 0 || iAction == 2 || iAction == 3) && !isNumericOrEmpty(strInfoIndex)) {
			this.strErrMsg = "Reference index is invalid.";
			return null;
		}
		if(iAction == 0) {//delete...
			// Soft delete: is_valid becomes 0 and the editor and date are stamped. Listings and
			// the IP-in-use check filter on is_valid = 1, so the row disappears from both and its
			// IP can be given to another terminal.
			strSQLQuery = "update LMS_LOGIN_TERMINAL set is_valid = 0,last_mod_by = "+strAuthID+
						  ",last_mod_date='"+WI.getTodaysDate()+"' where LOGIN_TERM_INDEX = "+strInfoIndex;
			if(dbOP.executeUpdateWithTrans(strSQLQuery, strLoginLogIndex, "LMS_LOGIN_TERMINAL", true) < 1){
				this.strErrMsg = "Error in connection. Please try again.";
				
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query", strErrorToLog,"lms.LibraryAttendance","operateOnLoginTerm(..)");
				
				System.out.println(strSQLQuery);
				return null;
			}
			
			return new Vector();
		}
		
		// Terminals whose location row is missing drop out of the listing because of the inner
		// join with LMS_LIBRARY_LOC.
		if(iAction == 3 || iAction == 4) {//view all details and view specific...
			strSQLQuery = "select LOGIN_TERM_INDEX,IP_ADDR,LMS_LOGIN_TERMINAL.LOC_INDEX,LOC_NAME,LOC_DETAIL "+
						  "from LMS_LOGIN_TERMINAL join LMS_LIBRARY_LOC on (LMS_LIBRARY_LOC.LOC_INDEX = LMS_LOGIN_TERMINAL.LOC_INDEX) "+
						  "where LMS_LOGIN_TERMINAL.is_valid = 1";
			if(iAction == 3) strSQLQuery += " and LOGIN_TERM_INDEX = "+strInfoIndex;
			
			strSQLQuery += " order by loc_name";
						
			try {
				rs = dbOP.executeQuery(strSQLQuery);
				while(rs.next()) {
					vRetResult.addElement(rs.getString(1));
					vRetResult.addElement(rs.getString(2));
					vRetResult.addElement(rs.getString(3));
					vRetResult.addElement(rs.getString(4));
					vRetResult.addElement(rs.getString(5));
				}
				rs.close();
				
				if(vRetResult.size() != 0) return vRetResult;
				
				this.strErrMsg = "Login terminal is not yet set.";
				return null;
			}
			catch(SQLException sqlE) {
				this.strErrMsg = "Error in connection. Please try again.";
				
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query", strErrorToLog,"lms.LibraryAttendance","operateOnLoginTerm(..)");	
				
				System.out.println(strSQLQuery);	
				sqlE.printStackTrace();		
				return null;
			}
		}
		
		String strIPAddr = WI.fillTextValue("ip_addr");
		String strLocIndex = WI.fillTextValue("loc_index");
		
		// The IP must be present and pass IPFilter.isValidIPFormat; when that returns null,
		// IPFilter's own message is passed on.
		if(strIPAddr.length() == 0) {
			this.strErrMsg = "Please enter a valid IP address.";
			return null;
		}
		IPFilter ipFilter = new IPFilter();
		if(ipFilter.isValidIPFormat(strIPAddr, true) == null) {
			this.strErrMsg = ipFilter.getErrMsg();
			return null;
		}
		
		// The location index is required and numeric because it is inserted without quotes.
		if(strLocIndex.length() == 0) {
			this.strErrMsg = "Please create location information.";
			return null;
		}
		if(!isNumericOrEmpty(strLocIndex)) {
			this.strErrMsg = "Invalid location information.";
			return null;
		}
		
		// Rejects an IP already held by another valid terminal. For an update the row itself is
		// excluded, so re-saving terminal 5 with its unchanged IP counts only rows whose index is
		// not 5 and passes.
		strSQLQuery = "select count(*) from LMS_LOGIN_TERMINAL where IP_ADDR='"+strIPAddr+"' and is_valid = 1";
		if(iAction == 2) strSQLQuery += " and login_term_index <> "+strInfoIndex;
		
		try {
			rs = dbOP.executeQuery(strSQLQuery);
			// count(*) always yields exactly one row, so the result set is read without testing
			// next().
			rs.next();
			if(rs.getInt(1) >  0 ) {
				this.strErrMsg = "IP Address is in use.";
				rs.close();
				return null;
			}
			rs.close();
			
			int iRowUpdated = 0;
			
			// Add ignores info_index; every other action that reaches this point is treated as an
			// update of the row named by info_index.
			if(iAction == 1) {//add.. 
				strSQLQuery = "insert into LMS_LOGIN_TERMINAL (IP_ADDR, LOC_INDEX) values ('"+strIPAddr+"',"+strLocIndex+")";
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery,null, null, false);
			}
			else {
				strSQLQuery = "update LMS_LOGIN_TERMINAL set IP_ADDR ='"+strIPAddr+"',LOC_INDEX="+strLocIndex+
							  " where LOGIN_TERM_INDEX = "+strInfoIndex;
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery,strLoginLogIndex, "LMS_LOGIN_TERMINAL", true);
			}
			
			if(iRowUpdated  < 1) 
				throw new SQLException();
		}
		catch(SQLException sqlE) {
			this.strErrMsg = "Error in connection. Please try again.";
			
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query", strErrorToLog,"lms.LibraryAttendance","operateOnLoginTerm(..)");	
			
			System.out.println(strSQLQuery);	
			sqlE.printStackTrace();		
			return null;
		}
		
		return new Vector();		
	}
	
	/** bolSaveLoginInfo - true if you want to save login info. else false */
	public Vector recordAttendance(DBOperation dbOP, HttpServletRequest req, boolean bolSaveLoginInfo) {
		// Identifies the reader at a login terminal and optionally records the visit. The
		// request's remote address gives the location, stud_id is resolved to a user, the term is
		// adjusted for summer and basic-education cases, and LmsUtil supplies user and loan
		// details. Returns three entries: user info, book issue info, and a Boolean that is false
		// when stud_id was matched as a book ID.
		Boolean bolIsStudentID   = null;
		String strSQLQuery = null;
		WebInterface WI = new WebInterface(req);
		
		Vector vRetResult = new Vector();
		
		Vector vUserInfo = null;
		Vector vBookIssueInfo = null;
		String strUserID = WI.fillTextValue("stud_id");/** reader's ID */
		String strSYFrom = WI.fillTextValue("sy_from");
		String strSYTo   = WI.fillTextValue("sy_to");
		String strSemester = WI.fillTextValue("semester");
		// sy_from and semester are required, and all three term fields must be numeric because
		// they are pasted unquoted into later SQL; sy_to may be empty.
		if(strSYFrom.length() == 0 || strSemester.length() == 0) {
			this.strErrMsg = "School year information is missing.";
			return null;
		}
		if(!isNumericOrEmpty(strSYFrom) || !isNumericOrEmpty(strSYTo) || !isNumericOrEmpty(strSemester)) {
			this.strErrMsg = "School year information is invalid.";
			return null;
		}
		
		// An empty reader ID returns null without a new message, so the caller sees whatever
		// strErrMsg already held.
		if(strUserID.length() == 0) {
			return null;
		}

		String strUserIndex = null;
		String strBookIndex = null;
		String strIPAddr    = req.getRemoteAddr();
		String strLocIndex  = null;
		
		// The location comes from the request's remote address, which must belong to a valid
		// LMS_LOGIN_TERMINAL row set up through operateOnLoginTerm; otherwise nothing is looked up
		// or recorded.
		strLocIndex = dbOP.mapOneToOther("LMS_LOGIN_TERMINAL","IP_ADDR", "'"+strIPAddr+"'", "LOC_INDEX", " and is_valid = 1");
		if(strLocIndex == null) {
			this.strErrMsg = "IP address : "+strIPAddr+ " is not assigned for login terminal.";
			return null;
		}
		
		strUserIndex = dbOP.mapUIDToUIndex(strUserID);
		// When the ID is not a regular user, an inactive, undeleted user with no login_info row is
		// still accepted.
		if(strUserIndex == null){//search inactive users without login information.
			strSQLQuery = "select user_index from user_Table where id_number = '"+ConversionTable.replaceString(strUserID,"'","''")+
						  "' and is_valid = 0 and is_del = 0 "+
						  "and not exists (select * from login_info where login_info.user_index = user_table.user_index) ";
			
			strUserIndex = dbOP.getResultOfAQuery(strSQLQuery, 0);
		}
		
		// As a last resort the ID is tried as a book ID, and the reader becomes the borrower
		// holding that book. The visit is then not saved and the Boolean in the result is false.
		if(strUserIndex == null) {//treat the ID as a book ID and find the user who borrowed it.
			bolIsStudentID = new Boolean(false);
			
			strBookIndex = dbOP.mapBookIDToBookIndex(strUserID);
			if(strBookIndex == null) {
				this.strErrMsg = "Information not found.";//invalid student id,
				return null;
			}
			
			// Null here means the book has no open loan; the call ends without a new message.
			strUserIndex = this.getBookCheckoutVerification(dbOP, strBookIndex);
			if(strUserIndex == null) 
				return null;
			
			bolSaveLoginInfo = false;//don't save it.
		}
		else
			bolIsStudentID = new Boolean(true);

		boolean bolIsFaculty = false;
		if(strUserIndex != null) {
			// A valid INFO_FACULTY_BASIC row marks the user as faculty, and faculty skip both term
			// adjustments below.
			strSQLQuery = "select USER_INDEX from INFO_FACULTY_BASIC where IS_VALID = 1 and USER_INDEX = "+strUserIndex;
			if(dbOP.getResultOfAQuery(strSQLQuery, 0) != null) 
				bolIsFaculty = true;
		}
		
		
		LmsUtil lUtil = new LmsUtil();
		//if summer attendance is allowed and the student has no 1st term record, use the previous year's summer.
		if(strSemester.equals("1") && !bolIsFaculty) {
			// The property is read with a default of "0"; strSQLQuery is reused here as a scratch
			// string.
			strSQLQuery = (new ReadPropertyFile()).getImageFileExtn("ALLOW_SUMMER_ATTENDANCE","0");
			if(strSQLQuery != null && strSQLQuery.equals("1")) {
				// For sy_from N the query looks for a first-term record in year N or a semester 0
				// record in year N-1, newest first. If the first value returned is not N, the
				// student has no first-term record and the visit is filed under year N-1, semester
				// 0.
				String strNewSYFrom = Integer.toString(Integer.parseInt(strSYFrom) - 1);
				strSQLQuery = "select sy_from from stud_curriculum_hist where user_index = "+strUserIndex+
							  " and is_valid = 1 and ((sy_from = "+strSYFrom+" and semester = 1) or (sy_from = "+strNewSYFrom+
							  " and semester = 0) ) "+
							  " order by sy_from desc";
				strSQLQuery = dbOP.getResultOfAQuery(strSQLQuery, 0);
				// Any result other than strSYFrom, including no row at all, triggers the switch to
				// the previous year's semester 0.
				if(!WI.getStrValue(strSQLQuery).equals(strSYFrom)) {
					strSYFrom = strNewSYFrom;
					strSemester = "0";
				}
			}
		}
		// In terms 2 and 3, a student whose first-term record of the same year has course_index 0
		// is looked up under term 1 instead, and a saved visit is recorded under term 1 too.
		if((strSemester.equals("2") || strSemester.equals("3")) && !bolIsFaculty) {
			strSQLQuery = "select course_index from stud_curriculum_hist "+
						  "where user_index = "+strUserIndex+" and is_valid = 1 and sy_from = "+strSYFrom+" and semester = 1";
			strSQLQuery = dbOP.getResultOfAQuery(strSQLQuery, 0);
			if(WI.getStrValue(strSQLQuery).equals("0")) strSemester = "1";//course index 0 in 1st term, use 1st term.
		}
				
		
		// Uses the possibly adjusted year and term; a null from LmsUtil ends the call with
		// LmsUtil's message before anything is recorded.
		vUserInfo = lUtil.getLibraryUserInfo(dbOP, strUserIndex, strSYFrom, strSYTo, strSemester);
		if(vUserInfo == null) {
			this.strErrMsg = lUtil.getErrMsg(); 
			return null;
		}
		
		// Looks for a row of this user whose TIME_IN equals the current time in milliseconds; a
		// row is inserted only when none exists.
		if(bolSaveLoginInfo) {
			long lTime = (new Date()).getTime();
			strSQLQuery = "select USER_INDEX from LMS_ATTENDANCE where TIME_IN = "+Long.toString(lTime)+
						  " and user_index = "+strUserIndex;
			//record only if not yet recorded at the same time.
			if(dbOP.getResultOfAQuery(strSQLQuery, 0) == null){
				// Stores the location, the term as adjusted above, TIME_IN as epoch milliseconds,
				// the date in TIME_IN_DATE and TIME_IN_24, which the per-hour reports read as the
				// hour bucket.
				strSQLQuery = "insert into LMS_ATTENDANCE (USER_INDEX,LOC_INDEX,SY_FROM,SEMESTER,TIME_IN,TIME_IN_DATE,TIME_IN_24) "+
							  "values ("+strUserIndex+","+strLocIndex+","+strSYFrom+","+strSemester+","+
							  (new Date().getTime())+",'"+WI.getTodaysDate()+"',"+WI.getTodaysDate(27)+")";
				if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) < 1) {
					this.strErrMsg = "Error in recording login information. Please try again.";
					
					String strErrorToLog = "Error in sql Query : "+strSQLQuery;
					ErrorLog.logError("Error SQL Query", strErrorToLog,"lms.LibraryAttendance","recordAttendance(..)");
					System.out.println(strSQLQuery);
					return null;
				}
			}
		}//update login information.
		
		// Loan details are fetched for the identified reader whether or not the visit was saved.
		vBookIssueInfo = lUtil.getUserBookIssueInfo(dbOP, strUserIndex);
	
		vRetResult.addElement(vUserInfo);
		vRetResult.addElement(vBookIssueInfo);
		vRetResult.addElement(bolIsStudentID);
		
		return vRetResult;
	}
	/**
	 * Returns the user_index of the LMS_BOOK_ISSUE row for this book that has no return date, or
	 * null when the book is not out.
	 */
	private String getBookCheckoutVerification(DBOperation dbOP, String strBookIndex){
		return dbOP.mapOneToOther("LMS_BOOK_ISSUE","BOOK_INDEX", strBookIndex, "user_index", " and date_returned is null");
	}
	
	/** returns report information for daily attendance. 
	 * return value
	 *  vFinalResult[0] - hours from time_fr up to (excluding) time_to
	 *  vFinalResult[1] - columns : name/description pairs (patron types, then college, level or department)
	 *	vFinalResult[2] - Pat_Type or code/hour/count
	 * */
	public Vector[] getDailyAttendance(DBOperation dbOP, HttpServletRequest req) {
		// Builds the per-hour attendance grid for one date. With show_faculty and show_basic_ed it
		// counts faculty of elementary and high-school departments by department code; with
		// show_faculty alone it counts faculty by college code. Otherwise patron-type counts come
		// first, then students by college code or, with show_basic_ed, by basic-education level
		// name. Count rows are label, hour, count, read from a temporary table that is dropped on
		// each return after it is created.
		String strSQLQuery = null;
		ResultSet rs = null;
		CreateTable CT = new CreateTable();
		String strTempTable = null;

		
		Vector vRetResult = new Vector();
		Vector vColumns   = new Vector();
		
		WebInterface WI = new WebInterface(req);
		
		String strDate       = WI.fillTextValue("show_date");
		String strSYFrom     = WI.fillTextValue("sy_from");
		String strSem        = WI.fillTextValue("semester");
		String strLocCon     = WI.fillTextValue("loc_index");
		// time_fr and time_to must be integers; they bound the hour rows as a half-open range
		// built at the end.
		int    iTimeFr       = Integer.parseInt(WI.fillTextValue("time_fr"));
		int    iTimeTo       = Integer.parseInt(WI.fillTextValue("time_to"));

		
		// Both flags only test presence, so any non-empty value turns them on.
		boolean bolShowOnlyFaculty = WI.fillTextValue("show_faculty").length() > 0;
		boolean bolShowBasicEd = WI.fillTextValue("show_basic_ed").length() > 0;
		
		// The location condition is built before validation, but the raw value is checked by
		// isNumericOrEmpty below before any query runs.
		if(strLocCon.length() > 0) strLocCon = " and loc_index = "+strLocCon;
		
		
		if(strDate.length() == 0) {
			this.strErrMsg = "Please enter date of report.";
			return null;
		}
		strDate = ConversionTable.convertTOSQLDateFormat(strDate);
		
		if(strSYFrom.length() == 0 || strSem.length() == 0) {
			this.strErrMsg = "Please enter school year information.";
			return null;
		}
		
		
		String strTemp = null;
		try {
			if(!isNumericOrEmpty(strSYFrom) || !isNumericOrEmpty(strSem) || !isNumericOrEmpty(WI.fillTextValue("loc_index"))) {
				this.strErrMsg = "Invalid school year or location information.";
				return null;
			}
			// Columns: label, hour, time_in and user index; only label and hour are grouped later.
			strTempTable = CT.createUniqueTable(dbOP, "(PAT_TYPE nvarchar(32),time_ int, distinct_ float, user_ int)");
			if(strTempTable == null) {
				this.strErrMsg = CT.getErrMsg();
				return null;
			}

			// The inner join with YEAR_DATELIST means visits on dates missing from that table are
			// not counted in the faculty branches.
			if(bolShowBasicEd && bolShowOnlyFaculty) {
				strSQLQuery = " insert into "+strTempTable+" select d_code,time_in_24, time_in, lms_attendance.user_index from lms_attendance "+
				" join info_faculty_basic on (info_faculty_basic.user_index=lms_attendance.user_index) "+
				" join department on (department.d_index = info_faculty_basic.d_index) "+
				" join YEAR_DATELIST on (time_in_date = actual_date) "+
				" where LMS_ATTENDANCE.sy_from = "+strSYFrom+" and LMS_ATTENDANCE.semester = "+strSem+
				" and ( d_code like 'elementary%' or d_code like 'high school%' ) "+
				" and time_in_date ='"+strDate+"' "+strLocCon;

				// Only -1 counts as failure here, so inserting zero rows is fine and leads to the
				// no-result exit.
				if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) 
					throw new SQLException();
					
			}
			else if(bolShowOnlyFaculty && !bolShowBasicEd) {

				strSQLQuery = " insert into "+strTempTable+" select c_code, time_in_24, time_in, lms_attendance.user_index from lms_attendance "+
				" join info_faculty_basic on (info_faculty_basic.user_index=lms_attendance.user_index) "+
				" join college on (college.c_index = info_faculty_basic.c_index) "+
				" join YEAR_DATELIST on (time_in_date = actual_date) "+
				" where LMS_ATTENDANCE.sy_from = "+strSYFrom+" and LMS_ATTENDANCE.semester = "+strSem+
				" and time_in_date ='"+strDate+"' "+strLocCon;

				if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) 
					throw new SQLException();
			}
			else {
				// Patron-type pass: each visit on the date and term by a user with an
				// LMS_USER_PATRON_TYPE row is counted under that type's name.
				strSQLQuery = " insert into "+strTempTable+" select patron_type,TIME_IN_24,time_in,lms_attendance.user_index from lms_attendance "+
							  " join LMS_USER_PATRON_TYPE on (LMS_USER_PATRON_TYPE.user_index = "+
							  " lms_attendance.user_index) "+
							  " join lms_patron_type on (lms_patron_type.PATRON_TYPE_INDEX = "+
							  " LMS_USER_PATRON_TYPE.PATRON_TYPE_INDEX) "+
							  " where lms_attendance.TIME_IN_DATE = '"+strDate+"' and sy_from = "+strSYFrom+
							  " and semester = "+strSem+strLocCon
							  ;
				if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) 
					throw new SQLException();

				
				//store value on patron type
				strSQLQuery = "select pat_type,time_,count(*) from "+strTempTable+" group by pat_type,time_ order by pat_type,time_";
				// These patron counts enter vRetResult first, so patron rows precede college or
				// level rows in the result.
				rs = dbOP.executeQuery(strSQLQuery);
				while(rs.next()) {
					vRetResult.addElement(rs.getString(1));//patron type			
					vRetResult.addElement(rs.getString(2));//time
					vRetResult.addElement(rs.getString(3));//time count
				}
				rs.close();
				
				
				
				//delete all record from temp table.. 
				strSQLQuery = "delete from "+strTempTable;
				// The table is emptied and reused for the student pass; the delete's result is not
				// checked.
				dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
				
				//store value on college/basic educ level.
				strSQLQuery = " insert into "+strTempTable+" select ";
				// Students are labelled by level_name when show_basic_ed is set, otherwise by
				// college code, through their curriculum record for the same year and term as the
				// visit.
				if(bolShowBasicEd) 
					strSQLQuery += " level_name, ";
				else
					strSQLQuery += " c_code, ";
				
				strSQLQuery += " time_in_24,time_in,lms_attendance.user_index from lms_attendance "+
							   " join stud_curriculum_hist on (stud_curriculum_hist.user_index = lms_attendance.user_index) ";
				
				if(bolShowBasicEd)
					strSQLQuery += " join bed_level_info on (bed_level_info.g_level = stud_curriculum_hist.year_level) ";
				else
					strSQLQuery += " join course_offered on (course_offered.course_index = stud_curriculum_hist.course_index) "+
									" join college on (college.c_index = course_offered.c_index) ";

				strSQLQuery += " where stud_curriculum_hist.is_valid = 1 and lms_attendance.TIME_IN_DATE = '"+strDate+" ' and "+
							   " LMS_ATTENDANCE.sy_from = "+
							   strSYFrom+" and LMS_ATTENDANCE.semester = "+strSem+" and "+
							   " stud_curriculum_hist.sy_from = LMS_ATTENDANCE.sy_from and "+
							   " stud_curriculum_hist.semester = LMS_ATTENDANCE.semester "+
							   strLocCon;
				// Basic-education students are those whose curriculum record has course_index 0.
				if(bolShowBasicEd) strSQLQuery += " and course_index = 0 ";
				
						 
				
				if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) 
					throw new SQLException();
				
			}
			
			//read value on college/basic educ level.
			strSQLQuery = "select pat_type,time_,count(*) from "+strTempTable+" group by pat_type,time_ order by pat_type,time_";
			// Reads the last pass and collects each label as a quoted, comma-separated list in
			// strTemp. In the patron branch that list holds only college or level labels, because
			// the patron rows were read earlier and then deleted.
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()) {
				vRetResult.addElement(rs.getString(1));//college code or basic educ level... 			
				vRetResult.addElement(rs.getString(2));//time
				vRetResult.addElement(rs.getString(3));//time count	
				
				if(strTemp == null)
					strTemp = WI.getInsertValueForDB(rs.getString(1), true, null);
				else
					strTemp += ","+WI.getInsertValueForDB(rs.getString(1), true, null);
			}
			rs.close();

			
			// Either pass can supply rows; only when both are empty is the report abandoned.
			if(vRetResult.size() == 0) {//no result found.. 
				CT.dropUniqueTable(dbOP, strTempTable);
				this.strErrMsg = "No result found.";
				return null;
			}
			
			//generate column name here.
			strSQLQuery = "select patron_type from lms_patron_type " +
						  "where patron_type not like 'stud%' "+
						  "order by PATRON_TYPE_INDEX";
			// Patron types whose names do not start with "stud" become columns as (name, null)
			// pairs, in index order.
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()) {//patron type
				vColumns.addElement(rs.getString(1));//patron type name
				vColumns.addElement(null);//patron type code /or empty.
			}
			rs.close();
			// At least one such patron type must exist even in faculty mode, where the patron
			// columns are removed right after.
			if(vColumns.size() == 0) {
				this.strErrMsg = "Patron type information not found. Please try again.";
				CT.dropUniqueTable(dbOP, strTempTable);
				return null;
			}
			
			// Faculty reports show only department or college columns.
			if(bolShowOnlyFaculty)
				vColumns.removeAllElements();//remove patron types.. 
			String strCon = "";
			// Limits the label columns to labels that had visits. strTemp is null when only patron
			// rows were found, and then every college or level is listed. The college and
			// department variants start with and because their queries already have a where; the
			// level variant supplies the where itself.
			if(strTemp != null) {
				strCon = " and c_code in ("+strTemp+")";
				
				if(bolShowBasicEd)
					strCon = " where level_name in ("+strTemp+")";
		
				if(bolShowOnlyFaculty && bolShowBasicEd)
					strCon = " and d_code in ("+strTemp+")";
			}
			
			
			
			// Query choice follows the flags, the last assignment winning: colleges by default and
			// for faculty alone, distinct level names ordered by grade for basic education, and
			// elementary or high-school departments when both flags are set.
			strSQLQuery = "select c_code, c_name from college where is_del=0 "+strCon+" order by c_code";
			if(bolShowBasicEd)
				strSQLQuery = "select distinct LEVEL_NAME, LEVEL_NAME as eduLevel, g_level from BED_LEVEL_INFO "+
							strCon+" order by g_level ";
			
			if(bolShowOnlyFaculty && bolShowBasicEd)
				strSQLQuery = " select d_code, d_name from DEPARTMENT where IS_DEL = 0 and "+
							  "( D_CODE like 'elementary%' or D_CODE like 'high school%' ) "+strCon+
							  " order by d_code ";

			// Label pairs are appended after the patron pairs, so columns come in steps of 2 with
			// patron types first.
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()) {//colleg names.
				vColumns.addElement(rs.getString(1));//college code or basic level name.
				vColumns.addElement(rs.getString(2));//college name or basic leve name
			}
			rs.close();
		}
		catch(SQLException sqlE) {
			this.strErrMsg = "Error in connection. Please try again.";
			
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query", strErrorToLog,"lms.LibraryAttendance","getDailyAttendance(..)");	
			
			System.out.println(strSQLQuery);	
			sqlE.printStackTrace();		
			CT.dropUniqueTable(dbOP, strTempTable);
			return null;
		}
		
			
		
		CT.dropUniqueTable(dbOP, strTempTable);
		
		//generate hour detail here..
		Vector vRowDetail = new Vector();
		
		// Example: time_fr 7 and time_to 10 give rows 7, 8 and 9; hour 10 itself is not a row.
		for(int i = iTimeFr; i < iTimeTo; i++)//time fr/to
			vRowDetail.addElement(new Integer(i));
		
		// Result: [0] hour Integers, [1] column name/description pairs, [2] label/hour/count
		// triples.
		Vector[] vFinalResult = new Vector[3];
		
		vFinalResult[0] = vRowDetail;
		vFinalResult[1] = vColumns;
		vFinalResult[2] = vRetResult;

		return vFinalResult;
	}
	/** returns report information for monthly attendance. 
	 * return value
	 *  vFinalResult[0] - days of the month : date/day of month/day of week
	 *  vFinalResult[1] - columns : name/description pairs
	 *	vFinalResult[2] - Pat_Type or code/date/count
	 * */
	public Vector[] getMonthlyAttendance(DBOperation dbOP, HttpServletRequest req) {
		// Same three report modes as getDailyAttendance, but each count row is keyed by visit date
		// within one calendar month. month_ is zero-based as in Calendar; the row list comes from
		// getMonthDetail, and count dates are formatted with ConversionTable.convertMMDDYYYY.
		String strSQLQuery = null;
		ResultSet rs = null;
		CreateTable CT = new CreateTable();
		String strTempTable = null;

		
		Vector vRetResult = new Vector();
		Vector vRowDetail = new Vector();
		Vector vColumns   = new Vector();
		
		WebInterface WI = new WebInterface(req);
		
		String strSYFrom      = WI.fillTextValue("sy_from");
		String strSem        = WI.fillTextValue("semester");
		String strLocCon     = WI.fillTextValue("loc_index");
		String strMMFr        = WI.fillTextValue("month_");
		String strYrFr        = WI.fillTextValue("year_");
		String strMonthRangeToDisp = null;
		
		boolean bolShowOnlyFaculty = WI.fillTextValue("show_faculty").length() > 0;
		boolean bolShowBasicEd = WI.fillTextValue("show_basic_ed").length() > 0;

		if(strMMFr.length() == 0 || strYrFr.length() == 0) {
			this.strErrMsg = "Month/year information is missing.";
			return null;
		}
		// Row entries come in threes for each day of the month: date, day of month and weekday
		// name.
		vRowDetail = getMonthDetail(strMMFr, strYrFr);
		if(vRowDetail == null) return null;
		
		// Turns the zero-based month into an SQL range closed by the last row's day, element
		// size-2. For month_ 3 the SQL month is 4, the list has 90 entries, element 88 is "30",
		// and the range runs from year-4-01 to year-4-30.
		strMonthRangeToDisp = " and TIME_IN_DATE between '"+strYrFr+"-"+Integer.toString(Integer.parseInt(strMMFr) + 1)+"-01"+"' and '"+
					strYrFr+"-"+Integer.toString(Integer.parseInt(strMMFr) + 1)+"-"+
					(String)vRowDetail.elementAt(vRowDetail.size() - 2)+"'";
		
		if(strLocCon.length() > 0) strLocCon = " and loc_index = "+strLocCon;
		
		
		if(strSYFrom.length() == 0 || strSem.length() == 0) {
			this.strErrMsg = "Please enter school year information.";
			return null;
		}

		
		try {
			if(!isNumericOrEmpty(strSYFrom) || !isNumericOrEmpty(strSem) || !isNumericOrEmpty(WI.fillTextValue("loc_index"))) {
				this.strErrMsg = "Invalid school year or location information.";
				return null;
			}
			// Same layout as the daily table, but the second column is a date, which the grouping
			// uses as the row key.
			strTempTable = CT.createUniqueTable(dbOP, "(PAT_TYPE nvarchar(32),date_ smalldatetime, distinct_ float, user_ int)");
			if(strTempTable == null) {
				this.strErrMsg = CT.getErrMsg();
				return null;
			}

			if(bolShowBasicEd && bolShowOnlyFaculty) {
				strSQLQuery = " insert into "+strTempTable+" select d_code,TIME_IN_DATE, time_in, lms_attendance.user_index from lms_attendance "+
				" join info_faculty_basic on (info_faculty_basic.user_index=lms_attendance.user_index) "+
				" join department on (department.d_index = info_faculty_basic.d_index) "+
				" join YEAR_DATELIST on (time_in_date = actual_date) "+
				" where LMS_ATTENDANCE.sy_from = "+strSYFrom+" and LMS_ATTENDANCE.semester = "+strSem+
				" and ( d_code like 'elementary%' or d_code like 'high school%' ) "+
				strLocCon+strMonthRangeToDisp;
			
				if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) 
					throw new SQLException();
					
			}
			else if(bolShowOnlyFaculty && !bolShowBasicEd) {

				strSQLQuery = " insert into "+strTempTable+" select c_code, time_in_date, time_in, lms_attendance.user_index from lms_attendance "+
				" join info_faculty_basic on (info_faculty_basic.user_index=lms_attendance.user_index) "+
				" join college on (college.c_index = info_faculty_basic.c_index) "+
				" join YEAR_DATELIST on (time_in_date = actual_date) "+
				" where LMS_ATTENDANCE.sy_from = "+strSYFrom+" and LMS_ATTENDANCE.semester = "+strSem+strLocCon+strMonthRangeToDisp;
				
				if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) 
					throw new SQLException();
			}
			else {			
				strSQLQuery = " insert into "+strTempTable+" select patron_type,TIME_IN_DATE,time_in,lms_attendance.user_index from lms_attendance "+
							  " join LMS_USER_PATRON_TYPE on (LMS_USER_PATRON_TYPE.user_index = lms_attendance.user_index) "+
							  " join lms_patron_type on (lms_patron_type.PATRON_TYPE_INDEX = LMS_USER_PATRON_TYPE.PATRON_TYPE_INDEX) "+
							  " where sy_from = "+strSYFrom+" and semester = "+strSem+strLocCon+strMonthRangeToDisp;
				
							 
				
				if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) 
					throw new SQLException();

				
				//store value on patron type
				strSQLQuery = "select pat_type,date_,count(*) from "+strTempTable+" group by pat_type,date_ order by pat_type,date_";
				rs = dbOP.executeQuery(strSQLQuery);
				while(rs.next()) {
					vRetResult.addElement(rs.getString(1));//patron type			
					// Dates are read back as dates and formatted before being stored, so count
					// rows carry a date string rather than an hour.
					vRetResult.addElement(ConversionTable.convertMMDDYYYY(rs.getDate(2)));//date
					vRetResult.addElement(rs.getString(3));//time count
				}
				rs.close();
				
				//delete all record from temp table.. 
				strSQLQuery = "delete from "+strTempTable;
				dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
				
				//store value on college/basic educ level.
				strSQLQuery = " insert into "+strTempTable+" select ";
				if(bolShowBasicEd)
					strSQLQuery += " level_name, ";
				else
					strSQLQuery += " c_code, ";
				strSQLQuery += " TIME_IN_DATE,time_in,lms_attendance.user_index from lms_attendance "+
							   " join stud_curriculum_hist on (stud_curriculum_hist.user_index = lms_attendance.user_index) ";

				if(bolShowBasicEd)
					strSQLQuery += " join bed_level_info on (bed_level_info.g_level = stud_curriculum_hist.year_level) ";
				else
					strSQLQuery += " join course_offered on (course_offered.course_index = stud_curriculum_hist.course_index) "+
									" join college on (college.c_index = course_offered.c_index) ";
									
				strSQLQuery += " where stud_curriculum_hist.is_valid = 1 and LMS_ATTENDANCE.sy_from = "+
							   strSYFrom+" and LMS_ATTENDANCE.semester = "+strSem+" and "+
							   " stud_curriculum_hist.sy_from = LMS_ATTENDANCE.sy_from and "+
							   " stud_curriculum_hist.semester = LMS_ATTENDANCE.semester "+
							   strLocCon+strMonthRangeToDisp;
				if(bolShowBasicEd) strSQLQuery += " and course_index = 0 ";
				
						 
				
				if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) 
					throw new SQLException();
				
			}
			
			//read value on college/basic educ level.
			strSQLQuery = "select pat_type,date_,count(*) from "+strTempTable+" group by pat_type,date_ order by pat_type,date_";
			// Collects the labels of this last pass into strTemp for the column filter below, as
			// the daily report does.
			String strTemp = null;
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()) {
				vRetResult.addElement(rs.getString(1));//college code or basic educ level... 			
				vRetResult.addElement(ConversionTable.convertMMDDYYYY(rs.getDate(2)));//date
				vRetResult.addElement(rs.getString(3));//time count	
			
				if(strTemp == null)
					strTemp = WI.getInsertValueForDB(rs.getString(1), true, null);
				else
					strTemp += ","+WI.getInsertValueForDB(rs.getString(1), true, null);
			}
			rs.close();
			
			
			if(vRetResult.size() == 0) {//no result found.. 
				CT.dropUniqueTable(dbOP, strTempTable);
				this.strErrMsg = "No result found.";
				return null;
			}
			
			//generate column name here.
			strSQLQuery = "select patron_type from lms_patron_type " +
						  "where patron_type not like 'stud%' "+
						  "order by PATRON_TYPE_INDEX";
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()) {//patron type
				vColumns.addElement(rs.getString(1));//patron type name
				vColumns.addElement(null);//patron type code /or empty.
			}
			rs.close();
			if(vColumns.size() == 0) {
				this.strErrMsg = "Patron type information not found. Please try again.";
				CT.dropUniqueTable(dbOP, strTempTable);
				return null;
			}
			if(bolShowOnlyFaculty)
				vColumns.removeAllElements();//remove patron types.. 
			String strCon = "";
			if(strTemp != null) {
				strCon = " and c_code in ("+strTemp+")";
				
				if(bolShowBasicEd)
					strCon = " where level_name in ("+strTemp+")";
		
				if(bolShowOnlyFaculty && bolShowBasicEd)
					strCon = " and d_code in ("+strTemp+")";
			}
			
			
			
			strSQLQuery = "select c_code, c_name from college where is_del=0 "+strCon+" order by c_code";
			if(bolShowBasicEd)
				strSQLQuery = "select distinct LEVEL_NAME, LEVEL_NAME as eduLevel,g_level from BED_LEVEL_INFO "+
							strCon+" order by g_level ";


			if(bolShowOnlyFaculty && bolShowBasicEd)
				strSQLQuery = " select d_code, d_name from DEPARTMENT where IS_DEL = 0 and "+
							  "( D_CODE like 'elementary%' or D_CODE like 'high school%' ) "+strCon+
							  " order by d_code ";			

			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()) {//colleg names.
				vColumns.addElement(rs.getString(1));//college code or basic level name.
				vColumns.addElement(rs.getString(2));//college name or basic leve name
			}
			rs.close();
		}
		catch(SQLException sqlE) {
			this.strErrMsg = "Error in connection. Please try again.";
			
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query", strErrorToLog,"lms.LibraryAttendance","getDailyAttendance(..)");	
			
			System.out.println(strSQLQuery);	
			sqlE.printStackTrace();		
			CT.dropUniqueTable(dbOP, strTempTable);
			return null;
		}
		
			
		
		CT.dropUniqueTable(dbOP, strTempTable);
		
		Vector[] vFinalResult = new Vector[3];
		
		vFinalResult[0] = vRowDetail;
		vFinalResult[1] = vColumns;
		vFinalResult[2] = vRetResult;

		return vFinalResult;
	}
	
	
	/** returns report information for daily attendance per program. 
	 * return value
	 *  vFinalResult[0] - columns : c_code-d_code/c_code/d_code
	 *	vFinalResult[1] - student result : c_code-d_code/c_code/d_code/sy_from/semester/count
	 *	vFinalResult[2] - faculty result : c_code-d_code/c_code/d_code/sy_from/semester/count
	 * 				  
	 * */
	public Vector[] getDailyAttendanceStatPerProgram(DBOperation dbOP, HttpServletRequest req) {

		// Compares library use across six school years for the departments of one college. Columns
		// are department keys "c_code-d_code" with the two codes. Student and faculty rows repeat
		// that key, then the codes, year, term and count, so a caller matches rows to columns by
		// the key. Both queries count only visits with loc_index 1.
		String strSQLQuery = null;
		ResultSet rs = null;

		
		Vector vStudentResult = new Vector();
		Vector vFacultyResult = new Vector();
		Vector vColumnDetail  = new Vector();

		WebInterface WI = new WebInterface(req);
		
		String strSYFrom      = WI.fillTextValue("sy_from");
		String strCollegeIndex = WI.fillTextValue("college_name");

		
		if(strCollegeIndex.length() == 0) {
			this.strErrMsg = "College information is missing. Please retry.";
			return null;
		}
		if(!isNumericOrEmpty(strCollegeIndex)) {
			this.strErrMsg = "Wrong number format.";
			return null;
		}
		
		if(strSYFrom.length() == 0) {
			this.strErrMsg = "Please provide school year information.";
			return null;
		}

		
		try{


			// sy_from N covers years N through N+5 inclusive; a non-numeric value lands in the
			// NumberFormatException handler.
			int iSYFrom = Integer.parseInt(strSYFrom);
			int iSYTo = iSYFrom + 5;

			// college_name carries a college index here and was checked as numeric above.
			strSQLQuery = " select c_code, d_code from department "+
			" join college on (college.c_index = department.c_index) "+
			" where department.is_del = 0 and college.is_del = 0 and college.c_index = "+strCollegeIndex;

			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()) {
				vColumnDetail.addElement(rs.getString(1)+"-"+rs.getString(2));
				vColumnDetail.addElement(rs.getString(1));
				vColumnDetail.addElement(rs.getString(2));
			}
			rs.close();
			
			// A college with no active departments ends the report before any counting.
			if(vColumnDetail.size() == 0) {
				this.strErrMsg = "College details not found.";
				return null;
			}
			   
			//get student summary.
			strSQLQuery = " select distinct c_code, d_code, lms_attendance.sy_from, lms_attendance.semester , count(*)  from lms_attendance "+
						  " join stud_curriculum_hist on (stud_curriculum_hist.user_index = lms_attendance.user_index) "+
						  " join course_offered on (course_offered.course_index = stud_curriculum_hist.course_index) "+
						  " join department on (department.d_index = course_offered.d_index) "+ 
						  " join college on (college.c_index = department.c_index) "+
						  " where lms_attendance.sy_from between '"+iSYFrom+"' and '"+iSYTo+"'"+
						  " and stud_curriculum_hist.sy_from = LMS_ATTENDANCE.sy_from "+
						  " and stud_curriculum_hist.semester = LMS_ATTENDANCE.semester "+
						  " and college.c_index = "+strCollegeIndex+" and loc_index = 1 "+
						  " group by c_code, d_code, lms_attendance.sy_from, lms_attendance.semester "+
						  " order by lms_attendance.sy_from, lms_attendance.semester";

			// Students are matched to their curriculum record of the visit's own year and term, so
			// each visit counts under the department offering the student's course that term;
			// grouping gives one row per department per term.
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()) {
				vStudentResult.addElement(rs.getString(1)+"-"+rs.getString(2));
				vStudentResult.addElement(rs.getString(1));
				vStudentResult.addElement(rs.getString(2));
				vStudentResult.addElement(rs.getString(3));
				vStudentResult.addElement(rs.getString(4));
				vStudentResult.addElement(rs.getString(5));
			}
			rs.close();
			   
			//get faculty summary.
			strSQLQuery = " select distinct c_code , d_code, lms_attendance.sy_from, lms_attendance.semester, count(*) from lms_attendance "+
						  " join info_faculty_basic on (info_faculty_basic.user_index = lms_attendance.user_index) "+
						  " join department on (department.d_index = info_faculty_basic.d_index) "+
						  " join college on (college.c_index = department.c_index) "+
						  " where lms_attendance.sy_from between '"+iSYFrom+"' and '"+iSYTo+"'"+
						  " and college.c_index = "+strCollegeIndex+" and loc_index = 1 "+
						  " group by c_code,d_code,lms_attendance.sy_from, lms_attendance.semester "+
						  " order by lms_attendance.sy_from, lms_attendance.semester";

			// Faculty are placed by the department on their INFO_FACULTY_BASIC row with no term
			// matching, so their visits in every year of the range count under that one
			// department.
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()) {
				vFacultyResult.addElement(rs.getString(1)+"-"+rs.getString(2));
				vFacultyResult.addElement(rs.getString(1));
				vFacultyResult.addElement(rs.getString(2));
				vFacultyResult.addElement(rs.getString(3));
				vFacultyResult.addElement(rs.getString(4));
				vFacultyResult.addElement(rs.getString(5));
			}
			rs.close();
		}
		catch(NumberFormatException nfe) {
			this.strErrMsg = "Wrong number format.";
			return null;
		}
		catch(SQLException sqlE) {
			this.strErrMsg = "Error in connection. Please try again.";
			
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query", strErrorToLog,"lms.LibraryAttendance","getDailyAttendanceStatPerProgram(..)");	
			
			System.out.println(strSQLQuery);	
			sqlE.printStackTrace();		
			return null;
		}
		
		// Result: [0] column triples, [1] student rows in steps of 6, [2] faculty rows in steps of
		// 6.
		Vector[] vFinalResult = new Vector[3];

		vFinalResult[0] = vColumnDetail;
		vFinalResult[1] = vStudentResult;
		vFinalResult[2] = vFacultyResult;

		return vFinalResult;
	}
	
	
	/** returns report information for semestral attendance. 
	 * return value
	 *  vFinalResult[0] - columns : college code, college name OR basic edu. level name pairs
	 *	vFinalResult[1] - Pat_Type or code/total count
	 * */
	public Vector[] getSemestralAttendance(DBOperation dbOP, HttpServletRequest req) {
		// Semester totals with no time axis, in the same three modes as the daily report; each
		// count row is label and total, read from a temporary table that is dropped on each return
		// after it is created.
		String strSQLQuery = null;
		ResultSet rs = null;
		CreateTable CT = new CreateTable();
		String strTempTable = null;

		
		Vector vRetResult = new Vector();
		Vector vColumns   = new Vector();
		
		WebInterface WI = new WebInterface(req);
		
		String strSYFrom     = WI.fillTextValue("sy_from");
		String strSem        = WI.fillTextValue("semester");
		String strLocCon     = WI.fillTextValue("loc_index");
		
		boolean bolShowOnlyFaculty = WI.fillTextValue("show_faculty").length() > 0;
		boolean bolShowBasicEd = WI.fillTextValue("show_basic_ed").length() > 0;

		
		
		if(strLocCon.length() > 0) strLocCon = " and loc_index = "+strLocCon;
				
		
		if(strSYFrom.length() == 0 || strSem.length() == 0) {
			this.strErrMsg = "Please enter school year information.";
			return null;
		}
		
		
		try {
			if(!isNumericOrEmpty(strSYFrom) || !isNumericOrEmpty(strSem) || !isNumericOrEmpty(WI.fillTextValue("loc_index"))) {
				this.strErrMsg = "Invalid school year or location information.";
				return null;
			}
			// The daily layout without the hour column: label, time_in and user index.
			strTempTable = CT.createUniqueTable(dbOP, "(PAT_TYPE nvarchar(32), distinct_ float, user_ int)");
			if(strTempTable == null) {
				this.strErrMsg = CT.getErrMsg();
				return null;
			}

			if(bolShowBasicEd && bolShowOnlyFaculty) {
				strSQLQuery = " insert into "+strTempTable+" select d_code,time_in, lms_attendance.user_index from lms_attendance "+
				" join info_faculty_basic on (info_faculty_basic.user_index=lms_attendance.user_index) "+
				" join department on (department.d_index = info_faculty_basic.d_index) "+
				" where LMS_ATTENDANCE.sy_from = "+strSYFrom+" and LMS_ATTENDANCE.semester = "+strSem+
				" and ( d_code like 'elementary%' or d_code like 'high school%' ) "+strLocCon;

				if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) 
					throw new SQLException();
					
			}
			else if(bolShowOnlyFaculty && !bolShowBasicEd) {

				strSQLQuery = " insert into "+strTempTable+" select c_code, time_in, lms_attendance.user_index from lms_attendance "+
				" join info_faculty_basic on (info_faculty_basic.user_index=lms_attendance.user_index) "+
				" join college on (college.c_index = info_faculty_basic.c_index) "+
				" where LMS_ATTENDANCE.sy_from = "+strSYFrom+" and LMS_ATTENDANCE.semester = "+strSem+strLocCon;

				if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) 
					throw new SQLException();
			}
			else {
				// Patron-type pass over the whole term, without a date filter.
				strSQLQuery = " insert into "+strTempTable+" select patron_type,time_in,lms_attendance.user_index from lms_attendance "+
							  " join LMS_USER_PATRON_TYPE on (LMS_USER_PATRON_TYPE.user_index = "+
							  " lms_attendance.user_index) "+
							  " join lms_patron_type on (lms_patron_type.PATRON_TYPE_INDEX = "+
							  " LMS_USER_PATRON_TYPE.PATRON_TYPE_INDEX) "+
							  " where sy_from = "+strSYFrom+" and semester = "+strSem+strLocCon
							  ;
				if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) 
					throw new SQLException();

				
				//store value on patron type
				strSQLQuery = "select pat_type,count(*) from "+strTempTable+" group by pat_type order by pat_type";
				// Patron totals are stored first, so they precede college or level totals in
				// vRetResult.
				rs = dbOP.executeQuery(strSQLQuery);
				while(rs.next()) {
					vRetResult.addElement(rs.getString(1));//patron type			
					vRetResult.addElement(rs.getString(2));//time count
				}
				rs.close();
								
				//delete all record from temp table.. 
				strSQLQuery = " delete from "+strTempTable;
				// Unlike the daily and weekly reports, a failed delete here aborts through the
				// catch.
				if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) 
					throw new SQLException();

				//store value on college/basic educ level.
				strSQLQuery = " insert into "+strTempTable+" select ";
				if(bolShowBasicEd)
					strSQLQuery += " level_name, ";
				else
					strSQLQuery += " c_code, ";
				strSQLQuery += " time_in,lms_attendance.user_index from lms_attendance "+
							   " join stud_curriculum_hist on (stud_curriculum_hist.user_index = lms_attendance.user_index) ";

				if(bolShowBasicEd)
					strSQLQuery += " join bed_level_info on (bed_level_info.g_level = stud_curriculum_hist.year_level) ";
				else
					strSQLQuery += " join course_offered on (course_offered.course_index = stud_curriculum_hist.course_index) "+
									" join college on (college.c_index = course_offered.c_index) ";
				strSQLQuery += " where stud_curriculum_hist.is_valid = 1 and LMS_ATTENDANCE.sy_from = "+
							   strSYFrom+" and LMS_ATTENDANCE.semester = "+strSem+" and "+
							   " stud_curriculum_hist.sy_from = LMS_ATTENDANCE.sy_from and "+
							   " stud_curriculum_hist.semester = LMS_ATTENDANCE.semester "+
							   strLocCon;
				if(bolShowBasicEd) strSQLQuery += " and course_index = 0 ";
								
				if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) 
					throw new SQLException();
				
			}
			
			//read value on college/basic educ level.
			strSQLQuery = "select pat_type,count(*) from "+strTempTable+" group by pat_type order by pat_type";
			String strTemp = null;
			// Collects each label of this pass, quoted, in strTemp for the column filter.
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()) {
				vRetResult.addElement(rs.getString(1));	
				vRetResult.addElement(rs.getString(2));

				if(strTemp == null)
					strTemp = WI.getInsertValueForDB(rs.getString(1), true, null);
				else
					strTemp += ","+WI.getInsertValueForDB(rs.getString(1), true, null);
			}
			rs.close();
			
			
			if(vRetResult.size() == 0) {//no result found.. 
				CT.dropUniqueTable(dbOP, strTempTable);
				this.strErrMsg = "No result found.";
				return null;
			}
			
			//generate column name here.
			strSQLQuery = "select patron_type from lms_patron_type " +
						  "where patron_type not like 'stud%' "+
						  "order by PATRON_TYPE_INDEX";
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()) {//patron type
				vColumns.addElement(rs.getString(1));//patron type name
				vColumns.addElement(null);//patron type code /or empty.
			}
			rs.close();
			if(vColumns.size() == 0) {
				this.strErrMsg = "Patron type information not found. Please try again.";
				CT.dropUniqueTable(dbOP, strTempTable);
				return null;
			}
			
			if(bolShowOnlyFaculty)
				vColumns.removeAllElements();//remove patron types.. 
			String strCon = "";
			if(strTemp != null) {
				// Same column filtering as the daily report: only labels that had visits, or every
				// college or level when strTemp is null.
				strCon = " and c_code in ("+strTemp+")";
				
				if(bolShowBasicEd)
					strCon = " where level_name in ("+strTemp+")";
		
				if(bolShowOnlyFaculty && bolShowBasicEd)
					strCon = " and d_code in ("+strTemp+")";
					
			}
			
			
			strSQLQuery = "select c_code, c_name from college where is_del=0 "+strCon+" order by c_code";
			if(bolShowBasicEd)
				strSQLQuery = "select distinct LEVEL_NAME, LEVEL_NAME as eduLevel,g_level from BED_LEVEL_INFO "+
							strCon+" order by g_level ";
							
			if(bolShowOnlyFaculty && bolShowBasicEd)
				strSQLQuery = " select d_code, d_name from DEPARTMENT where IS_DEL = 0 and "+
							  "( D_CODE like 'elementary%' or D_CODE like 'high school%' ) "+strCon+
							  " order by d_code ";			

			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()) {//colleg names.
				vColumns.addElement(rs.getString(1));//college code or basic level name.
				vColumns.addElement(rs.getString(2));//college name or basic leve name
			}
			rs.close();
		}
		catch(SQLException sqlE) {
			this.strErrMsg = "Error in connection. Please try again.";
			
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query", strErrorToLog,"lms.LibraryAttendance","getDailyAttendance(..)");	
			
			System.out.println(strSQLQuery);	
			sqlE.printStackTrace();		
			CT.dropUniqueTable(dbOP, strTempTable);
			return null;
		}
		
			
		
		CT.dropUniqueTable(dbOP, strTempTable);
		
		// Result: [0] column name/description pairs, [1] label/total pairs.
		Vector[] vFinalResult = new Vector[2];
		vFinalResult[0] = vColumns;
		vFinalResult[1] = vRetResult;

		return vFinalResult;
	}
	
	
	
	
	
	/** returns report information for weekly attendance. 
	 * return value
	 *  vFinalResult[0] - day number/day name, Monday to Saturday
	 *  vFinalResult[1] - columns : name/description pairs
	 *	vFinalResult[2] - Pat_Type or code/day number/count
	 * */
	public Vector[] getWeeklyAttendance(DBOperation dbOP, HttpServletRequest req) {
		// Weekday totals over a date range in the same three modes. The day number comes from
		// YEAR_DATELIST.cur_day, joined on the visit date, and is stored in the time_ column of
		// the temporary table.
		String strSQLQuery = null;
		ResultSet rs = null;
		CreateTable CT = new CreateTable();
		String strTempTable = null;

		
		Vector vRetResult = new Vector();
		Vector vColumns   = new Vector();
		
		WebInterface WI = new WebInterface(req);
		String strSYFrom      = WI.fillTextValue("sy_from");
		String strSem        = WI.fillTextValue("semester");
		String strLocCon     = WI.fillTextValue("loc_index");
		String strDateFr     = WI.fillTextValue("date_fr");
		String strDateTo     = WI.fillTextValue("date_to");
		
		boolean bolShowOnlyFaculty = WI.fillTextValue("show_faculty").length() > 0;
		boolean bolShowBasicEd = WI.fillTextValue("show_basic_ed").length() > 0;

		if(strDateFr.length() == 0 || strDateTo.length() == 0) {
			this.strErrMsg = "Date Range information is missing.";
			return null;
		}
		// Both dates must convert to SQL format; a null from either conversion ends the call.
		strDateFr = ConversionTable.convertTOSQLDateFormat(strDateFr);
		strDateTo = ConversionTable.convertTOSQLDateFormat(strDateTo);
		if(strDateFr == null || strDateTo == null){
			this.strErrMsg = "Please enter mm/dd/yyyy format for date from/to value.";
			return null;
		}
		
				
		if(strLocCon.length() > 0) strLocCon = " and loc_index = "+strLocCon;
				
		
		if(strSYFrom.length() == 0 || strSem.length() == 0) {
			this.strErrMsg = "Please enter school year information.";
			return null;
		}

		
		try {
			if(!isNumericOrEmpty(strSYFrom) || !isNumericOrEmpty(strSem) || !isNumericOrEmpty(WI.fillTextValue("loc_index"))) {
				this.strErrMsg = "Invalid school year or location information.";
				return null;
			}
			strTempTable = CT.createUniqueTable(dbOP, "(PAT_TYPE nvarchar(32),time_ int,distinct_ float, user_ int)");
			if(strTempTable == null) {
				this.strErrMsg = CT.getErrMsg();
				return null;
			}

			if(bolShowBasicEd && bolShowOnlyFaculty) {
				// The YEAR_DATELIST join supplies cur_day and also drops visits on dates missing
				// from that table.
				strSQLQuery = " insert into "+strTempTable+" select d_code,cur_day, time_in, lms_attendance.user_index from lms_attendance "+
				" join info_faculty_basic on (info_faculty_basic.user_index=lms_attendance.user_index) "+
				" join department on (department.d_index = info_faculty_basic.d_index) "+
				" join YEAR_DATELIST on (time_in_date = actual_date) "+
				" where LMS_ATTENDANCE.sy_from = "+strSYFrom+" and LMS_ATTENDANCE.semester = "+strSem+
				" and ( d_code like 'elementary%' or d_code like 'high school%' ) "+
				" and time_in_date between '"+strDateFr+"' and '"+strDateTo+"' "+strLocCon;

				if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) 
					throw new SQLException();
					
			}
			else if(bolShowOnlyFaculty && !bolShowBasicEd) {

				strSQLQuery = " insert into "+strTempTable+" select c_code, cur_day, time_in, lms_attendance.user_index from lms_attendance "+
				" join info_faculty_basic on (info_faculty_basic.user_index=lms_attendance.user_index) "+
				" join college on (college.c_index = info_faculty_basic.c_index) "+
				" join YEAR_DATELIST on (time_in_date = actual_date) "+
				" where LMS_ATTENDANCE.sy_from = "+strSYFrom+" and LMS_ATTENDANCE.semester = "+strSem+
				" and time_in_date between '"+strDateFr+"' and '"+strDateTo+"' "+strLocCon;

				if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) 
					throw new SQLException();
			}
			else {
				strSQLQuery = " insert into "+strTempTable+" select patron_type,cur_day,time_in,lms_attendance.user_index from lms_attendance "+
							  " join LMS_USER_PATRON_TYPE on (LMS_USER_PATRON_TYPE.user_index = "+
							  " lms_attendance.user_index) "+
							  " join lms_patron_type on (lms_patron_type.PATRON_TYPE_INDEX = "+
							  " LMS_USER_PATRON_TYPE.PATRON_TYPE_INDEX) "+
							  " join YEAR_DATELIST on (time_in_date = actual_date) "+
							  " where time_in_date between '"+strDateFr+"' and '"+strDateTo+"' and sy_from = "+strSYFrom+" and semester = "+strSem+
							  strLocCon
							  ;
				if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) 
					throw new SQLException();

				
				//store value on patron type
				strSQLQuery = "select pat_type,time_,count(*) from "+strTempTable+" group by pat_type,time_ order by pat_type,time_";
				// Patron counts per day number are stored first, ahead of the college or level
				// counts.
				rs = dbOP.executeQuery(strSQLQuery);
				while(rs.next()) {
					vRetResult.addElement(rs.getString(1));//patron type			
					vRetResult.addElement(rs.getString(2));//day
					vRetResult.addElement(rs.getString(3));//time count
				}
				rs.close();
				
				
				
				//delete all record from temp table.. 
				strSQLQuery = "delete from "+strTempTable;
				dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);

				
				//store value on college/basic educ level.
				strSQLQuery = " insert into "+strTempTable+" select ";
				if(bolShowBasicEd) 
					strSQLQuery += " level_name, ";
				else
					strSQLQuery += " c_code, ";
				
				// The student pass also joins YEAR_DATELIST to get cur_day, so dates missing there
				// are dropped from it as well.
				strSQLQuery += " cur_day,time_in,lms_attendance.user_index from lms_attendance "+
							   " join stud_curriculum_hist on (stud_curriculum_hist.user_index = lms_attendance.user_index) "+
							   " join YEAR_DATELIST on (time_in_date = actual_date) ";

				if(bolShowBasicEd) 
					strSQLQuery += " join bed_level_info on (bed_level_info.g_level = stud_curriculum_hist.year_level) ";
				else
					strSQLQuery += " join course_offered on (course_offered.course_index = stud_curriculum_hist.course_index) "+
									" join college on (college.c_index = course_offered.c_index) ";
							 
			  
				strSQLQuery += " where stud_curriculum_hist.is_valid = 1 and time_in_date between '"+strDateFr+"' and '"+
							   strDateTo+"' and LMS_ATTENDANCE.sy_from = "+
							   strSYFrom+" and LMS_ATTENDANCE.semester = "+strSem+" and "+
							   " stud_curriculum_hist.sy_from = LMS_ATTENDANCE.sy_from "+
							   " and stud_curriculum_hist.semester = LMS_ATTENDANCE.semester "+
							   strLocCon;		
				if(bolShowBasicEd) strSQLQuery += " and course_index = 0 ";
						 
				
				if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) 
					throw new SQLException();
				
			}
			
			//read value on college/basic educ level.
			strSQLQuery = "select pat_type,time_,count(*) from "+strTempTable+" group by pat_type,time_ order by pat_type,time_";
			rs = dbOP.executeQuery(strSQLQuery);
			String strTemp = null;
			while(rs.next()) {
				vRetResult.addElement(rs.getString(1));//college code or basic educ level... 			
				vRetResult.addElement(rs.getString(2));//day
				vRetResult.addElement(rs.getString(3));//time count	
				
				if(strTemp == null)
					strTemp = WI.getInsertValueForDB(rs.getString(1), true, null);
				else
					strTemp += ","+WI.getInsertValueForDB(rs.getString(1), true, null);
			}
			rs.close();

			
			if(vRetResult.size() == 0) {//no result found.. 
				CT.dropUniqueTable(dbOP, strTempTable);
				this.strErrMsg = "No result found.";
				return null;
			}
			
			//generate column name here.
			strSQLQuery = "select patron_type from lms_patron_type " +
						  "where patron_type not like 'stud%' "+
						  "order by PATRON_TYPE_INDEX";
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()) {//patron type
				vColumns.addElement(rs.getString(1));//patron type name
				vColumns.addElement(null);//patron type code /or empty.
			}
			rs.close();
			if(vColumns.size() == 0) {
				this.strErrMsg = "Patron type information not found. Please try again.";
				CT.dropUniqueTable(dbOP, strTempTable);
				return null;
			}
			if(bolShowOnlyFaculty)
				vColumns.removeAllElements();//remove patron types.. 
			String strCon = "";
			if(strTemp != null) {
				strCon = " and c_code in ("+strTemp+")";
				
				if(bolShowBasicEd)
					strCon = " where level_name in ("+strTemp+")";
		
				if(bolShowOnlyFaculty && bolShowBasicEd)
					strCon = " and d_code in ("+strTemp+")";
			}
			
			
			strSQLQuery = "select c_code, c_name from college where is_del=0 "+strCon+" order by c_code";
			if(bolShowBasicEd)
				strSQLQuery = "select distinct LEVEL_NAME, LEVEL_NAME as eduLevel,g_level from BED_LEVEL_INFO "+
							strCon+" order by g_level ";
			
			if(bolShowOnlyFaculty && bolShowBasicEd)
				strSQLQuery = " select d_code, d_name from DEPARTMENT where IS_DEL = 0 and "+
							  "( D_CODE like 'elementary%' or D_CODE like 'high school%' ) "+strCon+
							  " order by d_code ";

			
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()) {//colleg names.
				vColumns.addElement(rs.getString(1));//college code or basic level name.
				vColumns.addElement(rs.getString(2));//college name or basic leve name
			}
			rs.close();
		}
		catch(SQLException sqlE) {
			this.strErrMsg = "Error in connection. Please try again.";
			
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query", strErrorToLog,"lms.LibraryAttendance","getDailyAttendance(..)");	
			
			System.out.println(strSQLQuery);	
			sqlE.printStackTrace();		
			CT.dropUniqueTable(dbOP, strTempTable);
			return null;
		}
		
			
		
		CT.dropUniqueTable(dbOP, strTempTable);
		
		
		//generate days detail here..
		Vector vRowDetail = new Vector();
		// Rows list day numbers 1 to 6 with their names; a count whose cur_day has no matching
		// number has no row to appear under.
		vRowDetail.addElement("1");vRowDetail.addElement("Monday");		
		vRowDetail.addElement("2");vRowDetail.addElement("Tuesday");	
		vRowDetail.addElement("3");vRowDetail.addElement("Wednesday");
		vRowDetail.addElement("4");vRowDetail.addElement("Thursday");	
		vRowDetail.addElement("5");vRowDetail.addElement("Friday");		
		vRowDetail.addElement("6");vRowDetail.addElement("Saturday");
		
		Vector[] vFinalResult = new Vector[3];
		vFinalResult[0] = vRowDetail;
		vFinalResult[1] = vColumns;
		vFinalResult[2] = vRetResult;

		return vFinalResult;
	}
	
	
	/**
	 * Lists every day of a month for the monthly report. strMonth is zero-based as in Calendar.
	 * Each day adds three entries: the date as month/day/year with a one-based month and no zero
	 * padding, the day number, and the upper-case weekday name.
	 */
	private Vector getMonthDetail(String strMonth, String strYYYY){			
		Vector vGetMonthDetail = new Vector();
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		
		int iStartYYYY = Integer.parseInt(strYYYY);
		int iStartMM   = Integer.parseInt(strMonth);
		int iLastDay     = 0;
		// Calendar fields are only set here; they are resolved when add runs, after the day has
		// been set to 1.
		calendar.set(java.util.Calendar.YEAR,iStartYYYY);
		calendar.set(java.util.Calendar.MONTH,iStartMM);
		
		calendar.set(java.util.Calendar.DAY_OF_MONTH, 1);
		// Moving to the first of the next month and back one day gives the last day: month 1
		// (February) ends on 28 or 29 depending on the year.
		calendar.add(java.util.Calendar.MONTH,1);
		calendar.add(java.util.Calendar.DATE,-1);
		
		iLastDay = calendar.get(java.util.Calendar.DATE);
		
		// The calendar is still in the requested month, so this returns it to day 1 for the loop.
		calendar.set(java.util.Calendar.DAY_OF_MONTH, 1);
	    iStartMM += 1;				
		strMonth = Integer.toString(iStartMM);
		// Index 0 is blank because Calendar.DAY_OF_WEEK counts from 1 for Sunday.
		String[] astrDayOfWeek = {"","SUNDAY","MONDAY","TUESDAY","WEDNESDAY","THURSDAY","FRIDAY","SATURDAY"};
		
		for(int i = 1; i <= iLastDay; i++){
			vGetMonthDetail.addElement(strMonth+"/"+Integer.toString(i)+"/"+strYYYY);
			vGetMonthDetail.addElement(Integer.toString(i));
			vGetMonthDetail.addElement(astrDayOfWeek[calendar.get(java.util.Calendar.DAY_OF_WEEK)]);
			// roll advances the day inside the month without touching the month; the loop stops at
			// the last day, so it never wraps.
			calendar.roll(java.util.Calendar.DATE,true);
		}	
		
		return vGetMonthDetail;
	}
	/**
	 * Turns a 24-hour bucket into a 12-hour label: 13 gives "1:00 - 2:00". Both 5 and 17 give
	 * "5:00 - 6:00", since no AM or PM is shown; hours outside 5 to 22 return null.
	 */
	public String convertTimeInterval(int iTime) {
		switch (iTime) {
			case 5:
				return "5:00 - 6:00";
			case 6:
				return "6:00 - 7:00";
			case 7:
				return "7:00 - 8:00";
			case 8:
				return "8:00 - 9:00";
			case 9:
				return "9:00 - 10:00";
			case 10:
				return "10:00 - 11:00";
			case 11:
				return "11:00 - 12:00";
			case 12:
				return "12:00 - 1:00";
			case 13:
				return "1:00 - 2:00";
			case 14:
				return "2:00 - 3:00";
			case 15:
				return "3:00 - 4:00";
			case 16:
				return "4:00 - 5:00";
			case 17:
				return "5:00 - 6:00";
			case 18:
				return "6:00 - 7:00";
			case 19:
				return "7:00 - 8:00";
			case 20:
				return "8:00 - 9:00";
			case 21:
				return "9:00 - 10:00";
			case 22:
				return "10:00 - 11:00";
			default:
				return null;
		}
	}
	/**
	 * Builds a bar chart through PlotBarGraph. vColumnVal holds name/description pairs, and only
	 * the names become X labels; aiVisitor must hold one count per pair, and its last element is
	 * taken as the largest value.
	 */
	public String plotGraph(Vector vColumnVal, int[] aiVisitor, 
				boolean bolPlotVertBar, String strXAxisName, String strYAxisName, 
				int iWidthOfGraph, int iHeightOfGraph, String strBGColor, String strColumnColor){
		
		String strGraphInfo = null;
		
		// The Y-axis top is that last count rounded up to a multiple of 10: 43 becomes 50, 40
		// stays 40 and 0 stays 0.
		int iMaxValueYAxis = aiVisitor[aiVisitor.length - 1];			
		while((iMaxValueYAxis % 10) != 0) {
			iMaxValueYAxis++;
		}
		
		String[] astrXAxisValues   = new String[vColumnVal.size()/2];
		float[] afYAxisValues      = new float[vColumnVal.size()/2];
		String[] astrColumnColor = new String[vColumnVal.size()/2];
		
		boolean bolIsFontSize1 = false;
		// More than ten bars shrinks the X labels by wrapping each in a size-1 font tag.
		if(astrXAxisValues.length > 10)
			bolIsFontSize1 = true;

		
		for(int i = 0, j=0; i < vColumnVal.size(); i += 2, j++){			
			//showing value on x axis.
			if(bolIsFontSize1)
				astrXAxisValues[j]   = "<font size=1>"+(String)vColumnVal.elementAt(i)+"</font>";
			else
				astrXAxisValues[j]   = (String)vColumnVal.elementAt(i);
			// Bar j takes aiVisitor[j], and every bar gets the same strColumnColor.
			afYAxisValues[j]     = aiVisitor[j];
			astrColumnColor[j]	 = strColumnColor;
		}	
		
		PlotBarGraph plotBarGraph = new PlotBarGraph(); 		
		strGraphInfo = plotBarGraph.plot2DGraph(strXAxisName, strYAxisName, iWidthOfGraph, 
				iHeightOfGraph, iMaxValueYAxis, astrXAxisValues, 
				afYAxisValues, strBGColor, astrColumnColor);
		// On failure PlotBarGraph's message is copied into strErrMsg and null is returned.
		if(strGraphInfo == null) this.strErrMsg = plotBarGraph.getErrMsg();				 
				
		return strGraphInfo;
	}
	
	/** 
	 * iAction 1 - specific date (optionally a specific hour)
	 * iAction 2 - date range (optionally a specific day of week)
	 * iAction 3 - whole month or a specific day of the month
	 */
	
	public Vector getPatronInfoLibAttendance(DBOperation dbOP, HttpServletRequest req, int iAction){
		// Lists the people behind one report cell. header_name is the chosen column label (a
		// college code, level name, department code, patron type or "grand total"), and iAction
		// picks the time filter. Visits are staged in a temporary table of user, hour and date,
		// then counted per person. The result starts with a report-type marker, followed by nine
		// entries per person: index, ID, first, middle and last name, three detail fields and the
		// count.
		String strSQLQuery = null;
		ResultSet rs = null;
		
		Vector vRetResult = new Vector();
		
		WebInterface WI = new WebInterface(req);
		String strIndex = "";
		String strCon   = "";

		String strSYFrom = WI.fillTextValue("sy_from");
		String strSemester = WI.fillTextValue("semester");
		
		if(strSYFrom.length() == 0 || strSemester.length() == 0) {
			this.strErrMsg = "SY-Term is missing.";
			return null;
		}
		// Every value that will be pasted unquoted must be numeric; days_ and date_ may be empty.
		if(!isNumericOrEmpty(strSYFrom) || !isNumericOrEmpty(strSemester) ||
		   !isNumericOrEmpty(WI.fillTextValue("loc_index")) || !isNumericOrEmpty(WI.fillTextValue("days_")) ||
		   !isNumericOrEmpty(WI.fillTextValue("date_"))) {
			this.strErrMsg = "Searching parameter is invalid, please retry.";
			return null;
		}

		CreateTable CT = new CreateTable();
		String strTempTable = null;	
		
		String strHeaderName  = WI.fillTextValue("header_name");
		
		if(strHeaderName.length() == 0){
			this.strErrMsg = "Searching parameter is incomplete, please retry.";
			return null;
		}	
		// Matches "grand total" in any letter case; a grand total skips the college, level and
		// department lookup.
		boolean bolIsGrandTotal = strHeaderName.toLowerCase().compareToIgnoreCase("grand total") == 0;
		
		boolean bolShowOnlyFaculty = WI.fillTextValue("show_faculty").length() > 0;
		boolean bolShowBasicEd = WI.fillTextValue("show_basic_ed").length() > 0;
		boolean bolShowFromCollege = false; 
		// From here on the header is a quoted SQL literal, so the lookups compare it with =.
		strHeaderName = WI.getInsertValueForDB(strHeaderName,true,null);

		
		if(!bolIsGrandTotal){
			
			// Resolves the label to an index for the chosen mode: a department index when both
			// flags are set, a grade level for basic education, otherwise a college index.
			if(bolShowBasicEd && bolShowOnlyFaculty){ 
				strSQLQuery = " select d_index from department where ( d_code = "+strHeaderName+
							  " or d_code = "+strHeaderName+" )";
				strIndex = dbOP.getResultOfAQuery(strSQLQuery,0);
			}
			else if(bolShowBasicEd) {
				strSQLQuery = " select distinct g_level from BED_LEVEL_INFO where level_name = "+strHeaderName;
				strIndex  = dbOP.getResultOfAQuery(strSQLQuery,0);
				// A level name that is not found turns basic education off, which sends the lookup
				// to the patron types below.
				if(strIndex == null) bolShowBasicEd = false;//not found, look up as patron type below.
			}else{
				strSQLQuery = " select c_index from college where c_code = "+strHeaderName;
				strIndex = dbOP.getResultOfAQuery(strSQLQuery,0);
				// A college match counts as a student college view only outside faculty mode; in
				// faculty mode the college index is kept for the faculty filter.
				if(strIndex != null && !bolShowOnlyFaculty) bolShowFromCollege = true;
			}
			
		}

		boolean bolShowPatron = false;
		// A label not resolved as college, faculty or basic education is looked up as a patron
		// type; this can also run in grand-total mode, where a missing index is tolerated.
		if(!bolShowFromCollege && !bolShowOnlyFaculty && !bolShowBasicEd){
			bolShowPatron = true;

			strSQLQuery = " select patron_type_index from lms_patron_type where patron_type = "+strHeaderName;
			strIndex = dbOP.getResultOfAQuery(strSQLQuery,0);
		}
		
		
		// A label that resolves to nothing ends the call, except in grand-total mode.
		if(WI.getStrValue(strIndex).length() == 0 && !bolIsGrandTotal){
			this.strErrMsg = "Reference parameter not found. Please try again.";
			return null;
		}
		
		String strSortCon   = null;
		// Optional filters on user fields: location with = as a number, and ID, first and last
		// name with operators taken from the request, their single quotes doubled first.
		String[] astrFieldName = {"loc_index","id_number","fname","lname"};
		String[] astrFieldValue = {WI.fillTextValue("loc_index"),
								   ConversionTable.replaceString(WI.fillTextValue("id_number"), "'", "''"),
								   ConversionTable.replaceString(WI.fillTextValue("fname"), "'", "''"),
								   ConversionTable.replaceString(WI.fillTextValue("lname"), "'", "''")};  
		String[] astrCon          = {"=", WI.fillTextValue("id_number_con"),  
										  WI.fillTextValue("fname_con"),
										  WI.fillTextValue("lname_con")}; 
		boolean[] abolIsString    = {false, true, true, true};

		String strSortBy1 = WI.fillTextValue("sort_by1");
		String strSortBy2 = WI.fillTextValue("sort_by2");
		String strSortBy3 = WI.fillTextValue("sort_by3");
		
		String[] astrSortByFieldName = {strSortBy1,strSortBy2 , strSortBy3};
		String[] astrAscDesc         = {WI.fillTextValue("sort_by1_con"),
									    WI.fillTextValue("sort_by2_con"), 
									    WI.fillTextValue("sort_by3_con")};		
		
		// ConstructSearch turns the arrays into condition text that is appended after the where
		// clause built below; null becomes an empty string.
		strCon = super.constructCondition(astrFieldName, astrFieldValue, astrCon, abolIsString);
		if(strCon == null) strCon = "";
		
		strSortCon = super.constructSortByCondition(astrSortByFieldName, astrAscDesc);
		// Without requested sort fields, lists are ordered by last, first and middle name.
		if(strSortCon == null || strSortCon.length() == 0) strSortCon = " order by lname, fname, mname";
	
		String strTemp = null;
		String strDays = WI.fillTextValue("days_");
		String strSearchCon = "";
		int iTime            = 0;
		String strTime       = "";
		String strDate = null;
		
		// iAction 1: one date, converted to SQL format; null means the date could not be read.
		if(iAction == 1){//specific date
			strTemp   = WI.fillTextValue("show_date");
			strTemp   = ConversionTable.convertTOSQLDateFormat(strTemp);
			
			if(strTemp == null){
				this.strErrMsg = "Please enter mm/dd/yyyy format for date value.";
				return null;
			}
						
			// iTime defaults to -1, meaning no hour; that is allowed only when is_total is "1",
			// and then the whole day is listed.
			iTime = Integer.parseInt(WI.getStrValue(WI.fillTextValue("iTime"),"-1"));
			if(iTime == -1 && !WI.fillTextValue("is_total").equals("1")) {
				this.strErrMsg = "Searching parameter is incomplete, please retry.";
				return null;		
			}
			if(iTime != -1)
				strTime = " and time_ = "+iTime;
			else
				strTime = "";
			
			strSearchCon = " where time_in_date = '"+strTemp+"'";
		}
		// iAction 2: a date range, with days_ picking one weekday number from
		// YEAR_DATELIST.cur_day unless is_total is "1".
		if(iAction == 2) {//day range from,to
			String strDateFr = WI.fillTextValue("date_fr");
			String  strDateTo = WI.fillTextValue("date_to");
			
			if(strDateFr.length() == 0 || strDateTo.length() == 0){
				this.strErrMsg = "Date Range information is missing.";
				return null;
			}
			strDateFr = ConversionTable.convertTOSQLDateFormat(strDateFr);
			strDateTo = ConversionTable.convertTOSQLDateFormat(strDateTo);
			if(strDateFr == null || strDateTo == null){
				this.strErrMsg = "Please enter mm/dd/yyyy format for date from/to value.";
				return null;
			}
			
			strSearchCon = " where time_in_date between '"+strDateFr+"' and '"+strDateTo+"' ";
	
			if(strDays.length() == 0 && !WI.fillTextValue("is_total").equals("1")) {
				this.strErrMsg = "Searching parameter is incomplete, please retry.";
				return null;		
			}
			if(strDays.length() > 0)
				strDays = " and cur_day = "+strDays;
			else
				strDays = "";
		}
		// iAction 3: a month, with date_ naming one day or "0" for the whole month; month_ is
		// zero-based and becomes a one-based SQL month below.
		if(iAction == 3) {//whole month
			strDate = WI.getStrValue(WI.fillTextValue("date_"),"0"); //i need all days if strDate = 0
			String strYear = WI.fillTextValue("year_");
			String strMonth = WI.fillTextValue("month_");
			if(strYear.length() == 0 || strMonth.length() == 0) {
				this.strErrMsg = "Searching parameter is incomplete, please retry.";
				return null;		
			}
			Calendar calendar = Calendar.getInstance();
			int iStartYYYY = Integer.parseInt(strYear);
			int iStartMM   = Integer.parseInt(strMonth);
			int iLastDay     = 0;
			calendar.set(java.util.Calendar.YEAR,iStartYYYY);
			calendar.set(java.util.Calendar.MONTH,iStartMM);
			
			calendar.set(java.util.Calendar.DAY_OF_MONTH, 1);
			// roll keeps the year fixed, yet the last day still comes out right: for month_ 11 the
			// calendar rolls to January 1 of the same year, steps back to December 31 of the
			// previous year and yields 31.
			calendar.roll(java.util.Calendar.MONTH,true);
			calendar.add(java.util.Calendar.DATE,-1);
			
			iLastDay = calendar.get(java.util.Calendar.DATE);
			
			// For month_ 1 and date_ "0" the range runs from year-2-01 to year-2-28 (or 29); a
			// non-zero date_ selects that single day.
			if(strDate.equals("0")){
				strSearchCon = " where time_in_date between '"+strYear+"-"+(Integer.parseInt(strMonth) + 1)+"-01"+"' and '"+strYear+"-"+
							(Integer.parseInt(strMonth) + 1)+"-"+iLastDay+"'";
			}else{
				strTemp = strYear+"-"+(Integer.parseInt(strMonth) + 1)+"-"+strDate;
				strSearchCon = " where time_in_date = '"+strTemp+"'";
			}
		}
			
		// Each search is limited to the attendance rows of the chosen year and term.
		strSearchCon += " and sy_from = "+strSYFrom+" and semester = "+strSemester;
			
		if(strSearchCon.length() == 0){
			this.strErrMsg = "Searching parameter is incomplete, please retry.";
			return null;
		}			

		try{					
			// Temporary columns: user index, hour bucket from TIME_IN_24 and visit date; the hour
			// and date are what strTime and the cur_day join filter on.
			strTempTable = CT.createUniqueTable(dbOP, "(user_index_ int, time_ int, time_in_date_ smalldatetime)");//user index, time in, day
			if(strTempTable == null){
				this.strErrMsg = CT.getErrMsg();
				return null;
			}
			
			// The user_table join lets the ID and name filters from constructCondition apply while
			// staging.
			strSQLQuery = "insert into "+strTempTable+" select lms_attendance.user_index, time_in_24, time_in_date from lms_attendance "+
						  " join user_table on (user_table.user_index = lms_attendance.user_index) "+
						  strSearchCon+strCon
						  ;
			if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) 
				throw new SQLException();
			
			// A grand total lists everyone with visits in the period instead of one cell: faculty
			// in faculty mode, otherwise students followed by patron-type users. The marker "4" is
			// inserted at index 0.
			if(bolIsGrandTotal){//show only grand total where values are filtered by teh specific date range.. 
				String strTemp1 = null;
				String strTemp2 = null;
				String strTemp3 = null;
				String strCount = null;
				
				// Faculty rows carry the department name as the first detail field, leave the
				// other two null, and end with the count.
				if(bolShowOnlyFaculty) {

					strSQLQuery = " select user_index_,id_number, fname, mname, lname,  d_name, count(*)  from "+
								  strTempTable+" join user_table on (user_table.user_index = "+strTempTable+".user_index_) "+
								  " join info_faculty_basic on (info_faculty_basic.user_index = "+strTempTable+".user_index_) "+
								  " left join department on (INFO_FACULTY_BASIC.d_index = department.d_index) ";

					// Only the date-range action needs YEAR_DATELIST, for its cur_day filter.
					if(iAction == 2) strSQLQuery += "join YEAR_DATELIST on (time_in_date_ = actual_date) ";

					strSQLQuery += " where INFO_FACULTY_BASIC.is_valid = 1 and INFO_FACULTY_BASIC.is_del = 0 ";
						
					// Inside this branch bolShowOnlyFaculty is already true, so this tests basic
					// education alone; otherwise the faculty member must have a college.
					if(bolShowBasicEd && bolShowOnlyFaculty)
						strSQLQuery +=  " and ( d_code like 'elementary%' or d_code like 'high school%' ) ";
					else
						strSQLQuery += " and info_faculty_basic.c_index <> 0 and info_faculty_basic.c_index is not null ";
					
					if(iAction == 1)
						strSQLQuery += strTime;
					if(iAction == 2)
						strSQLQuery += strDays;
					
					strSQLQuery += " group by user_index_,id_number, fname, mname, lname, d_name ";
					
					strSQLQuery += strSortCon;
					rs = dbOP.executeQuery(strSQLQuery);
					while(rs.next()) {
						vRetResult.addElement(rs.getString(1));//index
						vRetResult.addElement(rs.getString(2));//id
						vRetResult.addElement(rs.getString(3));//fname
						vRetResult.addElement(rs.getString(4));//mname
						vRetResult.addElement(rs.getString(5));//lname
	
						strTemp1 = rs.getString(6);
						strCount = rs.getString(7);

						vRetResult.addElement(strTemp1);vRetResult.addElement(strTemp2);
						vRetResult.addElement(strTemp3);vRetResult.addElement(strCount);
					}
					rs.close();
					
				}else{
					
				
					// Student rows carry course and major codes, or edu level name and level name
					// for basic education, then year level and count, all taken from the
					// curriculum record of the chosen year and term.
					strSQLQuery = " select user_index_,id_number, fname, mname, lname, "	;
					if(bolShowBasicEd)
						strSQLQuery += " edu_level_name, level_name ";
					else
						strSQLQuery += " course_offered.course_code, major.course_code ";
					strSQLQuery += " ,year_level, count(*)  from "+strTempTable+
						       " join user_table on (user_table.user_index = "+strTempTable+".user_index_) "+
							   " join stud_curriculum_hist on (stud_curriculum_hist.user_index  = "+strTempTable+
							   ".user_index_) ";
							   
					if(bolShowBasicEd)
						strSQLQuery += " join bed_level_info on (bed_level_info.g_level = year_level)";
					else
						strSQLQuery += " join course_offered on (course_offered.course_index = stud_curriculum_hist.course_index) "+
							   		   " left join major on (major.major_index = stud_curriculum_hist.major_index) ";

					if(iAction == 2) strSQLQuery += "join YEAR_DATELIST on (time_in_date_ = actual_date) ";
					
					strSQLQuery += " where stud_curriculum_hist.is_valid = 1 ";
				
					strSQLQuery += " and stud_curriculum_hist.sy_from = "+strSYFrom+
								   " and stud_curriculum_hist.semester ="+strSemester;
					
					if(iAction == 1)
						strSQLQuery += strTime;
					if(iAction == 2)
						strSQLQuery += strDays;
					
					if(bolShowBasicEd)
						strSQLQuery += " and course_index = 0 ";
					
					strSQLQuery += " group by user_index_,id_number, fname, mname, lname, ";
							
					if(bolShowBasicEd)
						strSQLQuery +=	" edu_level_name, level_name, year_level ";	
					else
						strSQLQuery	+= " course_offered.course_code, major.course_code, year_level ";
												
					strSQLQuery += strSortCon;
					
						rs = dbOP.executeQuery(strSQLQuery);
			strTemp1 = null;
			strTemp2 = null;
			strTemp3 = null;
			strCount = null;
			while(rs.next()) {
				vRetResult.addElement(rs.getString(1));//index
				vRetResult.addElement(rs.getString(2));//id
				vRetResult.addElement(rs.getString(3));//fname
				vRetResult.addElement(rs.getString(4));//mname
				vRetResult.addElement(rs.getString(5));//lname

				strTemp1 = rs.getString(6);
				strTemp2 = rs.getString(7);
				strTemp3 = rs.getString(8);
				strCount = rs.getString(9);
				

				vRetResult.addElement(strTemp1);vRetResult.addElement(strTemp2);
				vRetResult.addElement(strTemp3);vRetResult.addElement(strCount);
			}
			rs.close();
					
					
					// Patron-type users are appended after the students; here the count is column
					// 6 and the patron type column 7, which goes into the first detail field with
					// the other two null.
					strSQLQuery = " select user_index_,id_number, fname, mname, lname, count(*), patron_type  from "+
								  strTempTable+" join user_table on (user_table.user_index = "+strTempTable+".user_index_) "+
								  " join LMS_USER_PATRON_TYPE on (LMS_USER_PATRON_TYPE.user_index = "+strTempTable+".user_index_) "+
								  " join LMS_PATRON_TYPE on (LMS_PATRON_TYPE.PATRON_TYPE_index = LMS_USER_PATRON_TYPE.PATRON_TYPE_index) ";
					if(iAction == 2) strSQLQuery += "join YEAR_DATELIST on (time_in_date_ = actual_date) ";
					
							
							if(iAction == 1)
								strSQLQuery += strTime;
							if(iAction == 2)
								strSQLQuery += strDays;
							strSQLQuery += " group by user_index_,id_number, fname, mname, lname,patron_type ";
			
							strSQLQuery += strSortCon;
							rs = dbOP.executeQuery(strSQLQuery);
							strTemp1 = null;
							strTemp2 = null;
							strTemp3 = null;
							strCount = null;
							while(rs.next()) {
								vRetResult.addElement(rs.getString(1));//index
								vRetResult.addElement(rs.getString(2));//id
								vRetResult.addElement(rs.getString(3));//fname
								vRetResult.addElement(rs.getString(4));//mname
								vRetResult.addElement(rs.getString(5));//lname
								
								strTemp1 = rs.getString(7);
								strCount = rs.getString(6);
												
								vRetResult.addElement(strTemp1);vRetResult.addElement(strTemp2);
								vRetResult.addElement(strTemp3);vRetResult.addElement(strCount);
							}
							rs.close();
				}
				
				if(vRetResult.size() == 0) {
					CT.dropUniqueTable(dbOP, strTempTable);
					this.strErrMsg = "No result found.";
					return null;
				}
				CT.dropUniqueTable(dbOP, strTempTable);
				vRetResult.insertElementAt("4",0);//special id, to indicate, it is grand total
				return vRetResult;
			}
			
			// Single-cell listing in faculty mode: faculty whose department (both flags set) or
			// college matches the resolved index, with the department name as detail.
			if(bolShowOnlyFaculty) {
				
				strSQLQuery = " select user_index_,id_number, fname, mname, lname,  d_name, count(*)  from "+
							  strTempTable+" join user_table on (user_table.user_index = "+strTempTable+".user_index_) "+
							  " join info_faculty_basic on (info_faculty_basic.user_index = "+strTempTable+".user_index_) "+
							  " left join department on (INFO_FACULTY_BASIC.d_index = department.d_index) ";

				if(iAction == 2) strSQLQuery += "join YEAR_DATELIST on (time_in_date_ = actual_date) ";

				strSQLQuery += " where INFO_FACULTY_BASIC.is_valid = 1 and INFO_FACULTY_BASIC.is_del = 0 ";
					
				if(bolShowBasicEd)
					strSQLQuery +=  " and info_faculty_basic.d_index = "+strIndex;
				else
					strSQLQuery += " and info_faculty_basic.c_index = "+strIndex;
				
				if(iAction == 1)
					strSQLQuery += strTime;
				if(iAction == 2)
					strSQLQuery += strDays;
				
				strSQLQuery += " group by user_index_,id_number, fname, mname, lname, d_name ";
				
			}else{
				// Patron-type cell: users of that patron type with only the count filled in; the
				// three detail fields stay null.
				if(!bolShowFromCollege && !bolShowBasicEd){
					
					strSQLQuery = " select user_index_,id_number, fname, mname, lname, count(*)  from "+
							  strTempTable+" join user_table on (user_table.user_index = "+strTempTable+".user_index_) "+
							  " join LMS_USER_PATRON_TYPE on (LMS_USER_PATRON_TYPE.user_index = "+strTempTable+".user_index_) ";
					if(iAction == 2) strSQLQuery += "join YEAR_DATELIST on (time_in_date_ = actual_date) ";
					
					strSQLQuery += " where patron_type_index = "+strIndex;
							
							if(iAction == 1)
								strSQLQuery += strTime;
							if(iAction == 2)
								strSQLQuery += strDays;
							strSQLQuery += " group by user_index_,id_number, fname, mname, lname ";
				}else{
					// Student cell: college students by c_index with course and major codes, or
					// basic-education students by grade level with level names, plus year level
					// and count.
					strSQLQuery = " select user_index_,id_number, fname, mname, lname, ";
					
					if(bolShowFromCollege)
						strSQLQuery += " course_offered.course_code, major.course_code ";
					else
						strSQLQuery += " edu_level_name, level_name ";
					strSQLQuery += " ,year_level, count(*)  from "+strTempTable+
							       " join user_table on (user_table.user_index = "+strTempTable+".user_index_) "+
								   " join stud_curriculum_hist on (stud_curriculum_hist.user_index  = "+strTempTable+
								   ".user_index_) ";
								   
					if(bolShowFromCollege)		   
						strSQLQuery += " join course_offered on (course_offered.course_index = stud_curriculum_hist.course_index) "+
								   	" left join major on (major.major_index = stud_curriculum_hist.major_index) ";
					else
						strSQLQuery += " join bed_level_info on (bed_level_info.g_level = year_level)";
					
					if(iAction == 2) strSQLQuery += "join YEAR_DATELIST on (time_in_date_ = actual_date) ";
					
					strSQLQuery += " where ";
					
					if(bolShowFromCollege)
						strSQLQuery += " c_index = "+strIndex;
					else
						strSQLQuery += " g_level = "+strIndex; 
						
					strSQLQuery += " and stud_curriculum_hist.is_valid = 1  and stud_curriculum_hist.sy_from = "+strSYFrom+
								   " and stud_curriculum_hist.semester ="+strSemester;
					
					if(bolShowBasicEd)
						strSQLQuery += " and course_index = 0 ";
	
					if(iAction == 1)
						strSQLQuery += strTime;
					if(iAction == 2)
						strSQLQuery += strDays;							
										   
					strSQLQuery += " group by user_index_,id_number, fname, mname, lname, ";
							  
					if(bolShowFromCollege)			    
						strSQLQuery += " course_offered.course_code, major.course_code, year_level ";
					else
						strSQLQuery	+= " edu_level_name, level_name, year_level ";
				}
									  
			}		
			strSQLQuery += strSortCon;
						
			rs = dbOP.executeQuery(strSQLQuery);
			String strTemp1 = null;
			String strTemp2 = null;
			String strTemp3 = null;
			String strCount = null;
			while(rs.next()) {
				vRetResult.addElement(rs.getString(1));//index
				vRetResult.addElement(rs.getString(2));//id
				vRetResult.addElement(rs.getString(3));//fname
				vRetResult.addElement(rs.getString(4));//mname
				vRetResult.addElement(rs.getString(5));//lname

				// Which columns hold detail and count depends on the mode and matches the select
				// lists above. Fields a mode does not assign keep their previous value, which
				// stays null in the faculty and patron modes because nothing sets them there.
				if(bolShowFromCollege || (bolShowBasicEd && !bolShowOnlyFaculty)){
					strTemp1 = rs.getString(6);
					strTemp2 = rs.getString(7);
					strTemp3 = rs.getString(8);
					strCount = rs.getString(9);
				}
				if(bolShowOnlyFaculty){
					strTemp1 = rs.getString(6);
					strCount = rs.getString(7);					
				}
				
				if(bolShowPatron)
					strCount = rs.getString(6);
					

				vRetResult.addElement(strTemp1);vRetResult.addElement(strTemp2);
				vRetResult.addElement(strTemp3);vRetResult.addElement(strCount);
			}
			rs.close();
			
			if(vRetResult.size() == 0) {
				CT.dropUniqueTable(dbOP, strTempTable);
				this.strErrMsg = "No result found.";
				return null;
			}		
			CT.dropUniqueTable(dbOP, strTempTable);
			// Marker at index 0: "1" for college or basic-education students, "2" for faculty, "3"
			// for patron types. Later assignments win, so faculty with basic education gets "2".
			strTemp = null;
			if(bolShowFromCollege || bolShowBasicEd)
				strTemp = "1";
				
			if(bolShowOnlyFaculty)
				strTemp = "2";
			
			if(bolShowPatron)
				strTemp = "3";
				
			vRetResult.insertElementAt(strTemp,0);//special id, to indicate the report type
		}
		catch(SQLException sqlE){
			CT.dropUniqueTable(dbOP, strTempTable);
			this.strErrMsg = "Error in database connection.";

			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
			return null;
		}
			
		return vRetResult;
	}
	
	/**
	 * Lists each student visit in the term with its time. strReportFor "1" gives college students
	 * with course, college and major details in 14 entries per visit; "0" gives basic-education
	 * students with level details in 10 entries. The date filter is optional.
	 */
	private Vector getStudDetailedLibAttendance(DBOperation dbOP, HttpServletRequest req, String strReportFor){
		Vector vRetResult = new Vector();
		ResultSet rs      = null;
		String strSQLQuery = null;
		
		WebInterface WI = new WebInterface(req);
		
		String strSYFrom     = WI.fillTextValue("sy_from");
		String strSemester   = WI.fillTextValue("semester");
					 
		if(strSYFrom.length() == 0 || strSemester.length() == 0) {
			this.strErrMsg = "Please provide SY-Term.";
			return null;
		}
		
		String strCon   = "";
		//for daily..
		String strDateFrom = WI.fillTextValue("date_fr");
		String strDateTo   = WI.fillTextValue("date_to");
		// date_fr alone limits visits to that day.
		if(strDateFrom.length() > 0){
			strDateFrom = ConversionTable.convertTOSQLDateFormat(strDateFrom);
			if(strDateFrom == null || strDateFrom.length() == 0) {
				this.strErrMsg = "Please provide date from in MM/DD/YYYY format.";
				return null;			
			}
			strDateFrom = WI.getInsertValueForDB(strDateFrom, true, null);
			strCon      = " and time_in_date = "+strDateFrom;		
		}
		// date_to needs date_fr and turns the filter into an inclusive range.
		if(strDateTo.length() > 0){
			if(strDateFrom.length() == 0) {
				this.strErrMsg = "Please provide date from.";
				return null;			
			}		
			strDateTo = ConversionTable.convertTOSQLDateFormat(strDateTo);
			if(strDateTo == null || strDateTo.length() == 0) {
				this.strErrMsg = "Please provide date to in MM/DD/YYYY format.";
				return null;			
			}
			strDateTo = WI.getInsertValueForDB(strDateTo, true, null);
			strCon    = " and time_in_date between "+strDateFrom+" and "+strDateTo;		
		}
		// until_current_date with a date_fr overrides both, keeping every visit from that day on.
		if(WI.fillTextValue("until_current_date").length() > 0 && strDateFrom.length() > 0){
			strCon    = " and time_in_date >= "+strDateFrom;		
		}
		
		try{
			if(!isNumericOrEmpty(strSYFrom) || !isNumericOrEmpty(strSemester)) {
				this.strErrMsg = "Please provide a valid SY-Term.";
				return null;
			}
			strSQLQuery = " select USER_TABLE.USER_INDEX, id_number, fname, mname, lname, time_in,  year_level ";
			if(strReportFor.equals("1")){
				strSQLQuery += ", course_offered.course_index, c_code, COURSE_OFFERED.COURSE_CODE, c_name, COURSE_OFFERED.COURSE_NAME, "+
						   " MAJOR.MAJOR_NAME, major.COURSE_CODE ";
			}else{
				strSQLQuery += ", edu_level, edu_level_name, LEVEL_NAME ";
			}
						   
						 
			
			// The join keeps one row per visit whose year and term match the student's curriculum
			// record, so a student with several visits appears several times.
			strSQLQuery += " from STUD_CURRICULUM_HIST  "+
						   " join USER_TABLE on (USER_TABLE.USER_INDEX = STUD_CURRICULUM_HIST.USER_INDEX) "+
						   " join LMS_ATTENDANCE on (LMS_ATTENDANCE.USER_INDEX = STUD_CURRICULUM_HIST.USER_INDEX) "+
						   " 		and LMS_ATTENDANCE.SY_FROM = STUD_CURRICULUM_HIST.SY_FROM "+ 
						   " 		and LMS_ATTENDANCE.SEMESTER = STUD_CURRICULUM_HIST.SEMESTER ";
			if(strReportFor.equals("1")){			   
				strSQLQuery += " join COURSE_OFFERED on (COURSE_OFFERED.COURSE_INDEX = STUD_CURRICULUM_HIST.COURSE_INDEX) "+
							   " left join MAJOR on (major.MAJOR_INDEX = STUD_CURRICULUM_HIST.MAJOR_INDEX) "+
							   " join COLLEGE on (COLLEGE.C_INDEX = COURSE_OFFERED.C_INDEX) ";
			}else{
				strSQLQuery += " join BED_LEVEL_INFO on (BED_LEVEL_INFO.G_LEVEL = YEAR_LEVEL) ";
			}
						   
			strSQLQuery += " where STUD_CURRICULUM_HIST.IS_VALID = 1 "+
						   " and STUD_CURRICULUM_HIST.SY_FROM = "+strSYFrom+strCon+
						   " and STUD_CURRICULUM_HIST.SEMESTER = "+strSemester;

			// Basic education is identified by course_index 0.
			if(strReportFor.equals("0"))
				strSQLQuery += " and STUD_CURRICULUM_HIST.COURSE_INDEX =0 ";
			
			strSQLQuery += " order by time_in, lname, fname, mname";
			
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()) {
				vRetResult.addElement(rs.getString(1));//user index
				vRetResult.addElement(rs.getString(2));//id
				vRetResult.addElement(rs.getString(3));//fname
				vRetResult.addElement(rs.getString(4));//mname
				vRetResult.addElement(rs.getString(5));//lname
				
				// time_in is stored as epoch milliseconds and is formatted through WebInterface
				// before being returned.
				vRetResult.addElement(WI.formatDateTime(rs.getLong(6),5));//time in				
				vRetResult.addElement(rs.getString(7));//year level				
				vRetResult.addElement(rs.getString(8));//course index or edu level
				vRetResult.addElement(rs.getString(9));//college code or edu level name
				vRetResult.addElement(rs.getString(10));//course code or level name
				if(strReportFor.equals("1")){
					vRetResult.addElement(rs.getString(11));//college name
					vRetResult.addElement(rs.getString(12));//course name
					vRetResult.addElement(rs.getString(13));//major name
					vRetResult.addElement(rs.getString(14));//major code
				}					
			}
			rs.close();
		
			if(vRetResult.size() == 0){
				this.strErrMsg = "No result found.";
				return null;
			}
			// The row width for getElemCount is set only after a non-empty result.
			this.iElemCount = 14;
			if(strReportFor.equals("0")) this.iElemCount = 10;
		}
		catch(SQLException e){
			e.printStackTrace();
			this.strErrMsg = "Error in SQLQuery.";
			System.out.println(strSQLQuery);
			return null;
		}
		return vRetResult;
	}
	
	/**
	 * Lists faculty visits plus those of Special Member and Outside Researcher patron users, each
	 * with its time, 12 entries per visit. Both groups are staged in a temporary table and read
	 * back ordered by time; the table is dropped before the empty check and in the catch.
	 */
	private Vector getFacultyDetailedLibAttendance(DBOperation dbOP, HttpServletRequest req){
		Vector vRetResult = new Vector();
		ResultSet rs      = null;
		String strSQLQuery = null;
		
		WebInterface WI = new WebInterface(req);
		
		String strSYFrom     = WI.fillTextValue("sy_from");
		String strSemester   = WI.fillTextValue("semester");
					 
		if(strSYFrom.length() == 0 || strSemester.length() == 0) {
			this.strErrMsg = "Please provide SY-Term.";
			return null;
		}
		
		String strCon   = "";
		//for daily..
		String strDateFrom = WI.fillTextValue("date_fr");
		String strDateTo   = WI.fillTextValue("date_to");
		if(strDateFrom.length() > 0){
			strDateFrom = ConversionTable.convertTOSQLDateFormat(strDateFrom);
			if(strDateFrom == null || strDateFrom.length() == 0) {
				this.strErrMsg = "Please provide date from in MM/DD/YYYY format.";
				return null;			
			}
			strDateFrom = WI.getInsertValueForDB(strDateFrom, true, null);
			strCon      = " and time_in_date = "+strDateFrom;		
		}
		if(strDateTo.length() > 0){
			if(strDateFrom.length() == 0) {
				this.strErrMsg = "Please provide date from.";
				return null;			
			}		
			strDateTo = ConversionTable.convertTOSQLDateFormat(strDateTo);
			if(strDateTo == null || strDateTo.length() == 0) {
				this.strErrMsg = "Please provide date to in MM/DD/YYYY format.";
				return null;			
			}
			strDateTo = WI.getInsertValueForDB(strDateTo, true, null);
			strCon    = " and time_in_date between "+strDateFrom+" and "+strDateTo;		
		}
		if(WI.fillTextValue("until_current_date").length() > 0 && strDateFrom.length() > 0){
			strCon    = " and time_in_date >= "+strDateFrom;		
		}
		
		
		CreateTable CT = new CreateTable();
		String strTempTable = null; 

		
		try{
			if(!isNumericOrEmpty(strSYFrom) || !isNumericOrEmpty(strSemester)) {
				this.strErrMsg = "Please provide a valid SY-Term.";
				return null;
			}
			//read faculty first, then special members and outside researchers.
			strSQLQuery = "(USER_INDEX int, id_number nvarchar(32), fname nvarchar(32), mname nvarchar(32), lname nvarchar(32), "+
				          " time_in bigint,  c_index int, c_code  nvarchar(32), D_NAME  nvarchar(64), c_name  nvarchar(64), d_code nvarchar(32))";
			// Temporary columns mirror the output fields; a null name means the table could not be
			// created.
			strTempTable = CT.createUniqueTable(dbOP, strSQLQuery);
			
			if(strTempTable == null){
				this.strErrMsg = "Failed to create temporary storage.";
				return null;
			}
			
			// Faculty who have any patron type are excluded here, so nobody appears in both
			// groups.
			strSQLQuery = " insert into "+strTempTable+" select USER_TABLE.USER_INDEX, id_number, fname, mname, lname, time_in, "+
			" COLLEGE.c_index, c_code, D_NAME, c_name, d_code "+
			" from info_faculty_basic  "+
			" join USER_TABLE on (USER_TABLE.USER_INDEX = info_faculty_basic.USER_INDEX) "+
			" join LMS_ATTENDANCE on (LMS_ATTENDANCE.USER_INDEX = info_faculty_basic.USER_INDEX) "+
			" left join DEPARTMENT on (DEPARTMENT.D_INDEX = info_faculty_basic.D_INDEX) "+
			" left join COLLEGE on (COLLEGE.C_INDEX = info_faculty_basic.C_INDEX) "+
			" where info_faculty_basic.IS_VALID = 1 and not exists(select * from LMS_USER_PATRON_TYPE "+
			" where lms_attendance.user_index= LMS_USER_PATRON_TYPE.user_index)"+strCon+
			" and LMS_ATTENDANCE.SY_FROM = "+strSYFrom+" and LMS_ATTENDANCE.SEMESTER = "+strSemester+
			" order by time_in, LNAME, fname, mname ";
			 
			if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) 
				throw new SQLException();
				
			//get others.
			strSQLQuery = " insert into "+strTempTable+"(user_index, id_number, fname, mname, lname, time_in, c_code)"+
						  " select USER_TABLE.USER_INDEX, id_number, fname, mname, lname, time_in, PATRON_TYPE "+
						  " from LMS_ATTENDANCE  "+
						  " join LMS_USER_PATRON_TYPE on (LMS_USER_PATRON_TYPE.USER_INDEX = LMS_ATTENDANCE.USER_INDEX) "+
						  " join LMS_PATRON_TYPE on (LMS_PATRON_TYPE.PATRON_TYPE_INDEX = LMS_USER_PATRON_TYPE.PATRON_TYPE_INDEX) "+
						  " join USER_TABLE on (USER_TABLE.USER_INDEX = LMS_ATTENDANCE.USER_INDEX) "+
						  " where PATRON_TYPE in ('Special Member', 'Outside Researcher' )  "+
						  " and SY_FROM = "+strSYFrom+strCon+" and SEMESTER = "+strSemester;

			// Patron users fill only the first seven columns, with their patron type stored in
			// c_code; the college and department columns stay null for them.
			if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) 
				throw new SQLException();
				
			strSQLQuery = "select USER_INDEX, id_number, fname, mname, lname, time_in,  c_index, c_code, D_NAME, c_name, d_code from "+
						  strTempTable+" order by time_in, fname, mname, lname";
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()) {
				vRetResult.addElement(rs.getString(1));//user index
				vRetResult.addElement(rs.getString(2));//id
				vRetResult.addElement(rs.getString(3));//fname
				vRetResult.addElement(rs.getString(4));//mname
				vRetResult.addElement(rs.getString(5));//lname
				
				vRetResult.addElement(WI.formatDateTime(rs.getLong(6),5));//time in			
				
				// The placeholder keeps the layout aligned with the student report, where the
				// seventh entry is the year level, so c_index sits where the course index does.
				vRetResult.addElement(null);//empty column, not used in this report.
				vRetResult.addElement(rs.getString(7));//c_index
				vRetResult.addElement(rs.getString(8));//c_code
				vRetResult.addElement(rs.getString(9));//D_NAME
				vRetResult.addElement(rs.getString(10));//c_name 
				vRetResult.addElement(rs.getString(11));//d_code 
			}
			rs.close();
			
			CT.dropUniqueTable(dbOP, strTempTable);
		
			if(vRetResult.size() == 0){
				this.strErrMsg = "No result found.";
				return null;
			}
			this.iElemCount = 12;
		}
		catch(SQLException e){
			CT.dropUniqueTable(dbOP, strTempTable);
			e.printStackTrace();
			this.strErrMsg = "Error in SQLQuery.";
			System.out.println(strSQLQuery);
			return null;
		}
		return vRetResult;
	}
	
				
	/**
	 * Chooses the detailed report from attendance_for, defaulting to "1": "0" and "1" give the
	 * student lists, anything else the faculty list.
	 */
	public Vector getLibAttendanceDetailed(DBOperation dbOP, HttpServletRequest req){
		WebInterface WI = new WebInterface(req);
		String strReportFor = WI.getStrValue(WI.fillTextValue("attendance_for"),"1");
		if(strReportFor.equals("0") || strReportFor.equals("1"))
			return this.getStudDetailedLibAttendance(dbOP, req, strReportFor);
		else
			return this.getFacultyDetailedLibAttendance(dbOP, req);
	}
	
	
	/**
	 * Counts basic-education student visits per level and gender. The result begins with four
	 * Vectors: level pairs (edu level name, level name), an empty header list, subtotal pairs per
	 * edu level name, and a one-entry grand total. After them come triples of level key, female
	 * count and male count.
	 */
	public Vector getLibAttendanceBasic(DBOperation dbOP, HttpServletRequest req){
		Vector vRetResult = new Vector();
		ResultSet rs      = null;
		String strSQLQuery = null;
		
		WebInterface WI = new WebInterface(req);
		
		String strSYFrom     = WI.fillTextValue("sy_from");
		String strSemester   = WI.fillTextValue("semester");
			 
		if(strSYFrom.length() == 0 || strSemester.length() == 0) {
			this.strErrMsg = "Please provide SY-Term.";
			return null;
		}
		String strCon   = "";
		//for daily..
		String strDateFrom = WI.fillTextValue("date_fr");
		String strDateTo   = WI.fillTextValue("date_to");
		// Same optional date filter as the detailed reports: one day, an inclusive range, or from
		// date_fr on when until_current_date is set.
		if(strDateFrom.length() > 0){
			strDateFrom = ConversionTable.convertTOSQLDateFormat(strDateFrom);
			if(strDateFrom == null || strDateFrom.length() == 0) {
				this.strErrMsg = "Please provide date from in MM/DD/YYYY format.";
				return null;			
			}
			strDateFrom = WI.getInsertValueForDB(strDateFrom, true, null);
			strCon      = " and time_in_date = "+strDateFrom;		
		}
		if(strDateTo.length() > 0){
			if(strDateFrom.length() == 0) {
				this.strErrMsg = "Please provide date from in MM/DD/YYYY format.";
				return null;			
			}		
			strDateTo = ConversionTable.convertTOSQLDateFormat(strDateTo);
			if(strDateTo == null || strDateTo.length() == 0) {
				this.strErrMsg = "Please provide date to in MM/DD/YYYY format.";
				return null;			
			}
			strDateTo = WI.getInsertValueForDB(strDateTo, true, null);
			strCon    = " and time_in_date between "+strDateFrom+" and "+strDateTo;		
		}
		if(WI.fillTextValue("until_current_date").length() > 0 && strDateFrom.length() > 0){
			strCon    = " and time_in_date >= "+strDateFrom;		
		}
		
		Vector vHeaderList = new Vector();//for header
		Vector vSubTotal   = new Vector();
		
		int iIndexOf = 0;
		int iTemp    = 0;
		try {
			if(!isNumericOrEmpty(strSYFrom) || !isNumericOrEmpty(strSemester)) {
				this.strErrMsg = "Please provide a valid SY-Term.";
				return null;
			}
			// A missing gender counts as M, and ordering by gender within each level puts F before
			// M, which the triple-building loop below relies on.
			strSQLQuery = " select edu_level_name, level_name, isnull(gender,'M'), COUNT(*)  from STUD_CURRICULUM_HIST  "+
						  " join BED_LEVEL_INFO on (BED_LEVEL_INFO.G_LEVEL = YEAR_LEVEL)  "+
						  " join INFO_PERSONAL on (INFO_PERSONAL.USER_INDEX = STUD_CURRICULUM_HIST.USER_INDEX)  "+
						  " join lms_attendance on (lms_attendance.user_index = stud_curriculum_hist.user_index)"+
						  " where STUD_CURRICULUM_HIST.IS_VALID =1  "+
						  " and STUD_CURRICULUM_HIST.SY_FROM = "+strSYFrom+" and COURSE_INDEX = 0 "+
						  " and STUD_CURRICULUM_HIST.SEMESTER = "+strSemester+strCon+
						  " and STUD_CURRICULUM_HIST.sy_from = lms_attendance.sy_from "+
						  " and STUD_CURRICULUM_HIST.SEMESTER = lms_attendance.SEMESTER "+
						  " group by edu_level_name, level_name, gender, EDU_LEVEL, G_LEVEL "+
						  " order by edu_level, g_level, isnull(gender,'M')";
		
			rs = dbOP.executeQuery(strSQLQuery);
			Vector vGrandTotal = new Vector();
			Vector vColumnList = new Vector();
					
			int iGrandTotal = 0;
			while(rs.next()){
				// Each group adds its count to the grand total.
				iGrandTotal += rs.getInt(4);//grand total...

				// The key joins edu level name and level name. A first F row fills the female slot
				// and zeroes the male one; a first M row zeroes the female slot. Example: F 4 then
				// M 6 gives key, "4", "6".
				iIndexOf = vRetResult.indexOf(rs.getString(1)+rs.getString(2)); //find edu level + level name..
				if(iIndexOf == -1){
					vRetResult.addElement(rs.getString(1)+rs.getString(2));//edu level + level name
					if(rs.getString(3).equalsIgnoreCase("F")){
						vRetResult.addElement(rs.getString(4));
						vRetResult.addElement("0");
					}
					else{
						vRetResult.addElement("0");
						vRetResult.addElement(rs.getString(4));
					}
						
				}
				else {
					// Given the ordering, a repeated key can only be the later M row, so it writes
					// the male slot.
					vRetResult.setElementAt(rs.getString(4), iIndexOf + 2);				
				}
				
				// Level pairs are added once per level name.
				if(vColumnList.indexOf(rs.getString(2)) == -1){
					vColumnList.addElement(rs.getString(1));
					vColumnList.addElement(rs.getString(2));
				}

				// Subtotals per edu level name are kept as strings and summed by parsing: rows of
				// 4 and 6 under one name leave "10".
				iIndexOf = vSubTotal.indexOf(rs.getString(1));//find edu level name 
				if(iIndexOf == -1){
					vSubTotal.addElement(rs.getString(1));
					vSubTotal.addElement(rs.getString(4));
				}
				else{
					iTemp = Integer.parseInt(WI.getStrValue(vSubTotal.elementAt(iIndexOf + 1),"0"));	
					iTemp += rs.getInt(4);
					vSubTotal.setElementAt(Integer.toString(iTemp), iIndexOf + 1);

				}
												
			}
			rs.close();

			vGrandTotal.addElement(Integer.toString(iGrandTotal));
			if(vRetResult.size() == 0){
				this.strErrMsg = "No result found.";
				return null;
			}
			
			// Inserting at index 0 in reverse order leaves columns, header, subtotal and grand
			// total as entries 0 to 3.
			vRetResult.insertElementAt(vGrandTotal,0);//grand total..
			vRetResult.insertElementAt(vSubTotal,0);//subtotal..
			vRetResult.insertElementAt(vHeaderList,0);
			vRetResult.insertElementAt(vColumnList,0);//level detail only
		}
		catch(SQLException e){
			e.printStackTrace();
			this.strErrMsg = "Error in SQLQuery.";
			System.out.println(strSQLQuery);
			return null;
		}
		return vRetResult;
	}
		
	/**
	 * Counts college student visits per course, major, year level and gender. The result begins
	 * with four Vectors: course quadruples (college name, course code, major code, combined key),
	 * year levels sorted numerically, subtotals keyed "college_year", and grand totals keyed by
	 * year-level name. After them come triples of course-and-year key, female count and male
	 * count.
	 */
	public Vector getLibAttendanceCollege(DBOperation dbOP, HttpServletRequest req){
		Vector vRetResult = new Vector();
		ResultSet rs      = null;
		String strSQLQuery = null;
		
		WebInterface WI = new WebInterface(req);
		
		String strSYFrom     = WI.fillTextValue("sy_from");
		String strSemester   = WI.fillTextValue("semester");
			 
		if(strSYFrom.length() == 0 || strSemester.length() == 0) {
			this.strErrMsg = "Please provide SY-Term.";
			return null;
		}
		String strCon   = "";
		//for daily..
		String strDateFrom = WI.fillTextValue("date_fr");
		String strDateTo   = WI.fillTextValue("date_to");
		if(strDateFrom.length() > 0){
			strDateFrom = ConversionTable.convertTOSQLDateFormat(strDateFrom);
			if(strDateFrom == null || strDateFrom.length() == 0) {
				this.strErrMsg = "Please provide date from in MM/DD/YYYY format.";
				return null;			
			}
			strDateFrom = WI.getInsertValueForDB(strDateFrom, true, null);
			strCon      = " and time_in_date = "+strDateFrom;		
		}
		if(strDateTo.length() > 0){
			if(strDateFrom.length() == 0) {
				this.strErrMsg = "Please provide date from in MM/DD/YYYY format.";
				return null;			
			}		
			strDateTo = ConversionTable.convertTOSQLDateFormat(strDateTo);
			if(strDateTo == null || strDateTo.length() == 0) {
				this.strErrMsg = "Please provide date to in MM/DD/YYYY format.";
				return null;			
			}
			strDateTo = WI.getInsertValueForDB(strDateTo, true, null);
			strCon    = " and time_in_date between "+strDateFrom+" and "+strDateTo;		
		}
		if(WI.fillTextValue("until_current_date").length() > 0 && strDateFrom.length() > 0){
			strCon    = " and time_in_date >= "+strDateFrom;		
		}

		
		Vector vHeaderList = new Vector();//for header
		Vector vSubTotal   = new Vector();
		Vector vGrandTotal = new Vector();
		
		if(!isNumericOrEmpty(strSYFrom) || !isNumericOrEmpty(strSemester)) {
			this.strErrMsg = "Please provide a valid SY-Term.";
			return null;
		}
		// Year level n is named by element n, so year level 2 totals under "2nd Year".
		String[] astrLevelName = getYearLevel();
		
		
		int iIndexOf = 0;
		int iTemp    = 0;
		try {
			// A missing year level counts as 1 and a missing gender as M. Ordering by gender
			// before year level puts a course's F rows ahead of its M rows, so within each course
			// and year the F row comes first.
			strSQLQuery = " select c_name, course_offered.course_code, major.course_code, isnull(year_level,'1'), isnull(gender,'M'), COUNT(*)  from STUD_CURRICULUM_HIST  "+
						  " join course_offered on (course_offered.course_index = STUD_CURRICULUM_HIST.course_index)  "+
						  " left join major on (major.major_index = STUD_CURRICULUM_HIST.major_index)  "+
						  " join college on (college.C_INDEX = COURSE_OFFERED.C_INDEX)  "+
						  " join INFO_PERSONAL on (INFO_PERSONAL.USER_INDEX = STUD_CURRICULUM_HIST.USER_INDEX)  "+
						  " join lms_attendance on (lms_attendance.user_index = stud_curriculum_hist.user_index)"+
						  " where STUD_CURRICULUM_HIST.IS_VALID =1  "+
						  " and STUD_CURRICULUM_HIST.SY_FROM = "+strSYFrom+" and STUD_CURRICULUM_HIST.SEMESTER = "+strSemester+strCon+
						  " and STUD_CURRICULUM_HIST.sy_from = lms_attendance.sy_from "+
						  " and STUD_CURRICULUM_HIST.SEMESTER = lms_attendance.SEMESTER "+
						  " group by c_name, course_offered.course_code, major.course_code, year_level, gender "+
						  " order by c_name, course_offered.course_code, major.course_code, isnull(gender,'M'),isnull(year_level,'1')";
		
			rs = dbOP.executeQuery(strSQLQuery);
			Vector vColumnList = new Vector();
				
			
			
			while(rs.next()){
				strSQLQuery = rs.getString(1)+rs.getString(2)+rs.getString(3);
				
				// The key appends year level to college, course and major: an F row of 3 then an M
				// row of 5 for year 2 leave key, "3", "5".
				iIndexOf = vRetResult.indexOf(strSQLQuery+rs.getString(4));//find college code and year level..
				if(iIndexOf == -1){
					vRetResult.addElement(strSQLQuery+rs.getString(4));//college detail and year level
					if(rs.getString(5).equalsIgnoreCase("F")){
						vRetResult.addElement(rs.getString(6));
						vRetResult.addElement("0");
					}
					else{
						vRetResult.addElement("0");
						vRetResult.addElement(rs.getString(6));
					}
						
				}
				else {
					// A repeated key is the later M row, which overwrites the male slot.
					vRetResult.setElementAt(rs.getString(6), iIndexOf + 2);				
				}
				
				// The header collects each distinct year level as text for the sort below.
				if(vHeaderList.indexOf(rs.getString(4)) == -1)
					vHeaderList.addElement(rs.getString(4));
					
				// strSQLQuery holds the college, course and major key without the year, so each
				// course enters the column list once.
				if(vColumnList.indexOf(strSQLQuery) == -1){
					vColumnList.addElement(rs.getString(1));
					vColumnList.addElement(rs.getString(2));
					vColumnList.addElement(rs.getString(3));
					vColumnList.addElement(strSQLQuery);
				}

				
				//process sub total
				strSQLQuery = rs.getString(1)+"_"+rs.getString(4);
				// The subtotal key is the college name, an underscore and the year level.
				iIndexOf = vSubTotal.indexOf(strSQLQuery);//find college code + year
				if(iIndexOf == -1){
					vSubTotal.addElement(strSQLQuery);
					vSubTotal.addElement(rs.getString(6));
				}
				else{			
					iTemp = Integer.parseInt(WI.getStrValue(vSubTotal.elementAt(iIndexOf + 1),"0"));	
					iTemp += rs.getInt(6);
					vSubTotal.setElementAt(Integer.toString(iTemp), iIndexOf + 1);
				}
				
				//process grand total
				strSQLQuery = astrLevelName[rs.getInt(4)];
					// Grand totals are keyed by year-level name from getYearLevel and summed
					// across all courses.
					iIndexOf = vGrandTotal.indexOf(strSQLQuery);//find year level name
				if(iIndexOf == -1){
					vGrandTotal.addElement(strSQLQuery);
					vGrandTotal.addElement(rs.getString(6));
				}
				else{			
					iTemp = Integer.parseInt(WI.getStrValue(vGrandTotal.elementAt(iIndexOf + 1),"0"));	
					iTemp += rs.getInt(6);
					vGrandTotal.setElementAt(Integer.toString(iTemp), iIndexOf + 1);
				}
												
			}
			rs.close();
			
			if(vRetResult.size() == 0){
				this.strErrMsg = "No result found.";
				return null;
			}
			
			//sort header.
			for(int i = 0; i < vHeaderList.size(); ++i) {
				// Moves any smaller later value to position i, comparing as numbers: "3","1","2"
				// becomes "1","3","2" and then "1","2","3".
				for(int j = i +1; j < vHeaderList.size(); ++j) {
					strSQLQuery = WI.getStrValue(vHeaderList.elementAt(i), "0");
					if(Double.parseDouble(strSQLQuery) > 
					  Double.parseDouble(WI.getStrValue(vHeaderList.elementAt(j),"0"))) {
						vHeaderList.insertElementAt(vHeaderList.remove(j), i);
					}
				}
			}
			// Inserting at 0 in reverse order leaves column list, sorted header, subtotal and
			// grand total as entries 0 to 3.
			vRetResult.insertElementAt(vGrandTotal,0);//grand total..
			vRetResult.insertElementAt(vSubTotal,0);//subtotal..
			vRetResult.insertElementAt(vHeaderList,0);
			vRetResult.insertElementAt(vColumnList,0);//college detail only
		}
		catch(SQLException e){
			e.printStackTrace();
			this.strErrMsg = "Error in SQLQuery.";
			System.out.println(strSQLQuery);
			return null;
		}
		return vRetResult;
	}
	/**
	 * Index 0 is blank so that a year level from 1 to 7 can index the array directly.
	 */
	public String[] getYearLevel(){
		String[] astrLevelName = {"","1st Year","2nd Year","3rd Year","4th Year","5th Year", "6th Year",
									  "7th Year"};
		return astrLevelName;
	}
	
	/**
	 * Counts visits by faculty without a patron type per college name and department, split by
	 * gender, then appends Special Member and Outside Researcher totals. The result begins with
	 * column triples, the teaching_staff values seen, subtotals per college name plus SPECIAL
	 * MEMBER, and a one-entry grand total. After them come triples of key, female count and male
	 * count.
	 */
	public Vector getLibAttendanceFaculty(DBOperation dbOP, HttpServletRequest req){
		Vector vRetResult = new Vector();
		ResultSet rs      = null;
		String strSQLQuery = null;
		
		WebInterface WI = new WebInterface(req);
		
		String strSYFrom     = WI.fillTextValue("sy_from");
		String strSemester   = WI.fillTextValue("semester");
			 
		if(strSYFrom.length() == 0 || strSemester.length() == 0) {
			this.strErrMsg = "Please provide SY-Term.";
			return null;
		}
		String strCon   = "";
		//for daily..
		String strDateFrom = WI.fillTextValue("date_fr");
		String strDateTo   = WI.fillTextValue("date_to");
		if(strDateFrom.length() > 0){
			strDateFrom = ConversionTable.convertTOSQLDateFormat(strDateFrom);
			if(strDateFrom == null || strDateFrom.length() == 0) {
				this.strErrMsg = "Please provide date from in MM/DD/YYYY format.";
				return null;			
			}
			strDateFrom = WI.getInsertValueForDB(strDateFrom, true, null);
			strCon      = " and time_in_date = "+strDateFrom;		
		}
		if(strDateTo.length() > 0){
			if(strDateFrom.length() == 0) {
				this.strErrMsg = "Please provide date from in MM/DD/YYYY format.";
				return null;			
			}		
			strDateTo = ConversionTable.convertTOSQLDateFormat(strDateTo);
			if(strDateTo == null || strDateTo.length() == 0) {
				this.strErrMsg = "Please provide date to in MM/DD/YYYY format.";
				return null;			
			}
			strDateTo = WI.getInsertValueForDB(strDateTo, true, null);
			strCon    = " and time_in_date between "+strDateFrom+" and "+strDateTo;		
		}
		if(WI.fillTextValue("until_current_date").length() > 0 && strDateFrom.length() > 0){
			strCon    = " and time_in_date >= "+strDateFrom;		
		}

		Vector vHeaderList = new Vector();//for header
		Vector vSubTotal   = new Vector();
		Vector vGrandTotal = new Vector();
				
		int iIndexOf = 0;
		int iTemp    = 0;
		int iGrandTotal = 0;
		try {
			if(!isNumericOrEmpty(strSYFrom) || !isNumericOrEmpty(strSemester)) {
				this.strErrMsg = "Please provide a valid SY-Term.";
				return null;
			}
			//faculty not registered under a patron type
			strSQLQuery = " select isnull(c_name,'ZZZZZ'), d_name, teaching_staff, INFO_FACULTY_BASIC.gender, COUNT(*)  "+
						  "from LMS_ATTENDANCE  "+
						  "join INFO_FACULTY_BASIC on (LMS_ATTENDANCE.USER_INDEX = INFO_FACULTY_BASIC.user_index)  "+
						  "left join department on (department.d_index = INFO_FACULTY_BASIC.d_index)  "+
						  "left join COLLEGE on (COLLEGE.c_index = INFO_FACULTY_BASIC.c_index)  "+
						  "where INFO_FACULTY_BASIC.IS_VALID = 1 and not exists(select * from LMS_USER_PATRON_TYPE "+
						  " where lms_attendance.user_index= LMS_USER_PATRON_TYPE.user_index) "+
						  "and SY_FROM = "+strSYFrom+" and SEMESTER = "+strSemester+strCon+
						  " group by c_name, d_name, teaching_staff, INFO_FACULTY_BASIC.gender "+
						  " order by isnull(c_name,'ZZZZZ'), d_name, teaching_staff desc, INFO_FACULTY_BASIC.gender desc ";
		
			// A missing college name becomes 'ZZZZZ', so such faculty sort last and still form one
			// group; the loop below places each gender row by value rather than by position.
			rs = dbOP.executeQuery(strSQLQuery);
			Vector vColumnList = new Vector();
				
			
			
			while(rs.next()){
				// The grand total sums the faculty counts here and the patron-type counts below.
				iGrandTotal += rs.getInt(5);//grand total;
				strSQLQuery = rs.getString(1)+rs.getString(2);
				
				// The key is college name followed by department name; the first row of a key
				// fills the slot for its gender, with gender 1 taking the first slot.
				iIndexOf = vRetResult.indexOf(strSQLQuery); //c code and dept code
				if(iIndexOf == -1){
					vRetResult.addElement(strSQLQuery);
					if(rs.getInt(4) == 1){//female
						vRetResult.addElement(rs.getString(5));
						vRetResult.addElement("0");
					}
					else{
						vRetResult.addElement("0");
						vRetResult.addElement(rs.getString(5));
					}
						
				}
				else {
					// For a repeated key the slot is chosen by gender, so it does not matter which
					// gender row arrives first.
					if(rs.getInt(4) == 1)
						vRetResult.setElementAt(rs.getString(5), iIndexOf + 1);		//female		
					else
						vRetResult.setElementAt(rs.getString(5), iIndexOf + 2);		//male
				}
				
				// The header keeps each distinct teaching_staff value in first-seen order.
				if(vHeaderList.indexOf(rs.getString(3)) == -1)//teaching/non teaching
					vHeaderList.addElement(rs.getString(3));
					
				if(vColumnList.indexOf(strSQLQuery) == -1){
					vColumnList.addElement(rs.getString(1));//c name or blank
					vColumnList.addElement(rs.getString(2));//d name
					vColumnList.addElement(strSQLQuery);
				}

				
				//process sub total
				strSQLQuery = rs.getString(1);
				// Subtotals are summed per college name, or under 'ZZZZZ' for faculty with no
				// college.
				iIndexOf = vSubTotal.indexOf(strSQLQuery);//find c code...
				if(iIndexOf == -1){
					vSubTotal.addElement(strSQLQuery);
					vSubTotal.addElement(rs.getString(5));
				}
				else{			
					iTemp = Integer.parseInt(WI.getStrValue(vSubTotal.elementAt(iIndexOf + 1),"0"));	
					iTemp += rs.getInt(5);
					vSubTotal.setElementAt(Integer.toString(iTemp), iIndexOf + 1);
				}
			}
			rs.close();
			
			//show by patron type...
			strSQLQuery = " select patron_type, COUNT(*)  from LMS_ATTENDANCE  "+
						  " join LMS_USER_PATRON_TYPE on (LMS_USER_PATRON_TYPE.USER_INDEX = LMS_ATTENDANCE.USER_INDEX)  "+
						  " join LMS_PATRON_TYPE on (LMS_PATRON_TYPE.PATRON_TYPE_INDEX = LMS_USER_PATRON_TYPE.PATRON_TYPE_INDEX)  "+
						  " where PATRON_TYPE in ('Special Member', 'Outside Researcher' )  and SY_FROM = "+strSYFrom+
						  " and SEMESTER = "+strSemester+strCon+
						  " group by patron_type	";
		
			// Special Member and Outside Researcher visits are counted per patron type, with no
			// gender split.
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()){//patron types...
				iGrandTotal += rs.getInt(2);//grand total.
				vRetResult.addElement(rs.getString(1));//pat type
				vRetResult.addElement(rs.getString(2));//count..
				vRetResult.addElement(rs.getString(2));//count on male.. as this is sum...
				
				// The type name sits second in its column triple, so indexOf finds it there; the
				// group label SPECIAL MEMBER fills the first and third slots.
				if(vColumnList.indexOf(rs.getString(1)) == -1){
					vColumnList.addElement("SPECIAL MEMBER");
					vColumnList.addElement(rs.getString(1));
					vColumnList.addElement("SPECIAL MEMBER");
				}
				
				//process sub total
				strSQLQuery = "SPECIAL MEMBER";
				// Both patron types add into one SPECIAL MEMBER subtotal.
				iIndexOf = vSubTotal.indexOf(strSQLQuery);//find special member entry
				if(iIndexOf == -1){
					vSubTotal.addElement(strSQLQuery);
					vSubTotal.addElement(rs.getString(2));
				}
				else{			
					iTemp = Integer.parseInt(WI.getStrValue(vSubTotal.elementAt(iIndexOf + 1),"0"));	
					iTemp += rs.getInt(2);
					vSubTotal.setElementAt(Integer.toString(iTemp), iIndexOf + 1);
				}
				
								
			}
			rs.close();
								
			if(vRetResult.size() == 0){
				this.strErrMsg = "No result found.";
				return null;
			}
			// The grand total is a single string; the four header Vectors are then inserted at 0
			// in reverse order, so they end up as entries 0 to 3.
			vGrandTotal.addElement(Integer.toString(iGrandTotal));
			vRetResult.insertElementAt(vGrandTotal,0);//grand total..
			vRetResult.insertElementAt(vSubTotal,0);//subtotal..
			vRetResult.insertElementAt(vHeaderList,0);
			vRetResult.insertElementAt(vColumnList,0);//college detail only
		}
		catch(SQLException e){
			e.printStackTrace();
			this.strErrMsg = "Error in SQLQuery.";
			System.out.println(strSQLQuery);
			return null;
		}
		return vRetResult;
	}

}

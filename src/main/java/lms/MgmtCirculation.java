/*
 * Runs add, edit, soft delete, view-one and view-all for several library circulation setting
 * tables, and maintains the weekly working hours and the holiday calendar. Form fields come from
 * the request through WebInterface, and SQL runs through the caller's DBOperation. Each operateOn
 * method takes an action code (or reads page_action) and returns a Vector on success or null on
 * failure. On failure it leaves a message in strErrMsg, which getErrMsg exposes.
 * getHolidayCalendar reads the working-hour and holiday rows that operateOnWH and
 * operateOnWHCalendar write, and expands them into a day-by-day view of one year.
 */
package lms;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import utility.ConversionTable;
import utility.DBOperation;
import utility.ErrorLog;
import utility.WebInterface;

public class MgmtCirculation {
	/**
	 * Holds the message from the most recent call that set one, whether a failure or one of the
	 * success notes from operateOnWH and operateOnWHCalendar. No method clears it at the start, so
	 * a caller should read it right after a null return or right after those two methods.
	 */
	private String strErrMsg = null;
	public String getErrMsg() {return strErrMsg;}
	
	/** returns true if every value is either null (SQL null) or a number */
	private boolean isNumericOrNull(String[] astrVal) {
		// Null entries are skipped, so optional fields that are null pass. Every other value is
		// trimmed and parsed by BigDecimal, which accepts "12", "-3.5" or "1E3" but throws on ""
		// and "12a". A blank string therefore fails. Only the trimmed copy is tested; callers
		// still put the untrimmed text into their SQL.
		for(int i = 0; i < astrVal.length; ++i) {
			if(astrVal[i] == null)
				continue;
			try {
				new BigDecimal(astrVal[i].trim());
			}
			catch(NumberFormatException nfe) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * ACTION == 
	 * 0 -> delete info
	 * 1 -> add new info
	 * 2 -> edit info
	 * 3 -> view info
	 * 4 -> view all
	 **/
	public Vector operateOnBorrowingParam(DBOperation dbOP, HttpServletRequest req, int iAction) {
		// On any failure this returns null and sets strErrMsg. A delete returns an empty Vector,
		// and add or edit returns a new empty Vector. A view returns a flat Vector with ten values
		// per row, so row r occupies indexes r*10 to r*10+9.
		String strSQLQuery = null;
		ResultSet rs = null;
		WebInterface WI = new WebInterface(req);
		Vector vRetResult = new Vector();
		
		// The session must already exist, because getSession(false) returns null instead of
		// creating one, and the attribute is read from it directly. userIndex is the id written
		// into last_mod_by and ENCODED_BY.
		String strAuthID = (String) req.getSession(false).getAttribute("userIndex");
		String strInfoIndex = WI.fillTextValue("info_index");
		String strLoginLogIndex = (String)req.getSession(false).getAttribute("login_log_index");
		
		if(strAuthID == null) {
			strErrMsg = "You are logged out. Please login.";
			return null;
		}
		
		// Delete (0), edit (2) and view-one (3) each target one row, so they need info_index. Add
		// (1) and view-all (4) do not.
		if(strInfoIndex.length() == 0 && (iAction == 0 || iAction == 2 || iAction == 3)) {
			strErrMsg = "Referece index is missing.";
			return null;
		}
		
		// The index is pasted directly into a where clause, so it must parse as a number. "12"
		// passes, while "12 or 1=1" and "" fail.
		if((iAction == 0 || iAction == 2 || iAction == 3) && !isNumericOrNull(new String[] {strInfoIndex})) {
			strErrMsg = "Reference index is invalid.";
			return null;
		}
		
		// Deletion is soft: the row stays but is flagged. Every view and duplicate count here
		// filters on is_valid = 1 and is_del = 0, so the flagged row drops out of both. A count
		// below 1 means no row changed or the call failed.
		if(iAction == 0){
			strSQLQuery = "update LMS_CL_BP set is_valid = 0, is_del = 1, last_mod_by = "+
						strAuthID+",last_mod_date='"+WI.getTodaysDate()+"' where BP_INDEX = "+strInfoIndex;
			if(dbOP.executeUpdateWithTrans(strSQLQuery, strLoginLogIndex,
				"LMS_CL_BP", true) < 1) {
					
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtCirculation",
					"operateOnBorrowingParam(..)");
				System.out.println(strSQLQuery);
				return null;
			}				
			// An empty Vector, not null, tells the caller the delete succeeded.
			return vRetResult;
		}
		
		if(iAction == 3 || iAction == 4) {
			// A caller can set the request attribute addl_con to add a filter. It is pasted
			// straight after "is_del = 0", so it must start with a space and a connective, for
			// example " and max_borrow > 2". It comes before the bp_index filter or the order by
			// clause.
			if(req.getAttribute("addl_con") != null) 
				strSQLQuery = (String)req.getAttribute("addl_con");
			else 
				strSQLQuery = "";
			
			strSQLQuery = "select BP_INDEX,LMS_CL_BP.PATRON_TYPE_INDEX,patron_type,MAX_BORROW,MAX_FINE,BORROWING_DUE,MAX_RES,"+
						  "RES_PRIORITY,MAX_OVER_DUE,OVER_RIDE_DD from LMS_CL_BP "+
						  "left join LMS_PATRON_TYPE on (LMS_PATRON_TYPE.patron_type_index = LMS_CL_BP.patron_type_index) "+					 
						  "where is_valid = 1 and is_del = 0"+strSQLQuery;
			
			if(iAction == 3) 
				strSQLQuery += " and bp_index = "+strInfoIndex;
			else
				strSQLQuery += " order by  LMS_CL_BP.patron_type_index";
			
			try {
				rs = dbOP.executeQuery(strSQLQuery);
				// Each row adds ten values in the select order. patron_type comes from a left
				// join, so it is null when the row's patron type is null or matches no
				// LMS_PATRON_TYPE row.
				while(rs.next()) {
					vRetResult.addElement(rs.getString(1));//bp_index
					vRetResult.addElement(rs.getString(2));//patron_type_index
					vRetResult.addElement(rs.getString(3));//patron_type
					
					vRetResult.addElement(rs.getString(4));//MAX_BORROW
					vRetResult.addElement(rs.getString(5));//MAX_FINE
					
					// A null date is still added as null, so every row keeps exactly ten slots.
					// Otherwise the offsets of later rows would shift.
					if(rs.getDate(6) == null) 
						vRetResult.addElement(null);//BORROWING_DUE
					else
						vRetResult.addElement(ConversionTable.convertMMDDYYYY(rs.getDate(6)));
						
					vRetResult.addElement(rs.getString(7));//MAX_RES
					vRetResult.addElement(rs.getString(8));//RES_PRIORITY
					vRetResult.addElement(rs.getString(9)); //MAX_OVER_DUE
					
					if(rs.getDate(10) == null) 
						vRetResult.addElement(null);//OVER_RIDE_DD
					else
						vRetResult.addElement(ConversionTable.convertMMDDYYYY(rs.getDate(10)));
				}
				rs.close();
				
				// No matching row counts as a failure, so view-one on a deleted or unknown index
				// returns null with "No result found."
				if(vRetResult.size() != 0) 
					return vRetResult;
				
				strErrMsg = "No result found.";
				return null;
				
				
			}catch(SQLException sqlE) {
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtCirculation",
					"operateOnBorrowingParam(..)");
				sqlE.printStackTrace();
				System.out.println(strSQLQuery);
				return null;
			}
		}
		
		/** string used both for add and edit option */
		String strPatTypeIndex   = WI.getStrValue(WI.fillTextValue("PATRON_TYPE_INDEX"),null);
		String strMaxBorrow      = WI.fillTextValue("MAX_BORROW");
		String strMaxFine        = WI.fillTextValue("MAX_FINE");
		String strFixBorrowDue   = WI.getStrValue(WI.fillTextValue("BORROWING_DUE"), null);
		String strMaxRes         = WI.fillTextValue("MAX_RES");	
		String strMaxOD          = WI.fillTextValue("MAX_OVER_DUE");
		String strResPriority    = WI.fillTextValue("RES_PRIORITY");
		String strOvrrideDD      = WI.getStrValue(WI.fillTextValue("OVER_RIDE_DD"), null);
		
		//check for generic patron type
		String strPatTypeCon = null;
		// With a patron type of 5 the condition matches rows whose patron type is NULL or 5, so a
		// generic row conflicts with every specific one. With no patron type the condition adds
		// nothing.
		if(strPatTypeIndex == null) 
			strPatTypeCon = "";
		else 
			strPatTypeCon = " and (patron_type_index is null or patron_type_index = "+strPatTypeIndex+")";
		
		try {
			// Only non-null dates are converted and wrapped in quotes. A null date stays unquoted
			// and becomes SQL NULL in the insert or update.
			if(strFixBorrowDue != null) 
				strFixBorrowDue = "'"+ConversionTable.convertTOSQLDateFormat(strFixBorrowDue)+"'";
				
			if(strOvrrideDD != null) 
				strOvrrideDD = "'"+ConversionTable.convertTOSQLDateFormat(strOvrrideDD)+"'";
			
			//borrowing, fines, reservation and overdue are required
			if(strMaxBorrow.length() == 0 || strMaxFine.length() == 0 ||
				strMaxRes.length() == 0 || strMaxOD.length() == 0)	{
				strErrMsg = "Please enter all the following fileds <br>Borrowing(Loan), "+
				"Fines, Reservation, Allowable Overdue ";
				return null;
			}
			if(!isNumericOrNull(new String[] {strPatTypeIndex, strMaxBorrow, strMaxFine, strMaxRes,
				strResPriority, strMaxOD})) {
				strErrMsg = "Invalid numeric value.";
				return null;
			}
			
			//check for duplicate entry. 
			strSQLQuery = "select count(*) from LMS_CL_BP where is_valid = 1 and is_del=0 "+strPatTypeCon;
			
			// An edit must not count the row being edited, or re-saving an unchanged row would
			// always look like a duplicate.
			if(iAction == 2)
				strSQLQuery = strSQLQuery + " and BP_INDEX <> "+strInfoIndex;
			
			rs = dbOP.executeQuery(strSQLQuery);
			// count(*) always returns exactly one row, so next() is called without checking its
			// result.
			rs.next();
			if(rs.getInt(1) > 0) {
				rs.close();
				strErrMsg="Can't create duplicate entry.";
				return null;
			}
			rs.close();
			
			int iRowUpdated = 0;
 			// Action 1 inserts. Any other action that reaches this point, normally 2, updates the
 			// row named by info_index. Edits and deletes pass the login log index and table name
 			// to executeUpdateWithTrans; inserts pass null, null and false.
 			if(iAction == 1) {
				strSQLQuery = 
					"insert into LMS_CL_BP "+
					"(PATRON_TYPE_INDEX,MAX_BORROW,MAX_FINE,BORROWING_DUE,MAX_RES,RES_PRIORITY,MAX_OVER_DUE,OVER_RIDE_DD,"+
					"CREATE_DATE,ENCODED_BY) values ("+
				strPatTypeIndex+","+strMaxBorrow+","+strMaxFine+","+strFixBorrowDue+","+
				strMaxRes+","+strResPriority+","+strMaxOD+","+strOvrrideDD+",'"+
				WI.getTodaysDate()+"',"+strAuthID+")";
				
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
			}
			else {
				strSQLQuery = "update LMS_CL_BP set PATRON_TYPE_INDEX = "+strPatTypeIndex+",MAX_BORROW = "+strMaxBorrow+","+
							"MAX_FINE = "+strMaxFine+",BORROWING_DUE="+strFixBorrowDue+","+
							"MAX_RES = "+strMaxRes+",RES_PRIORITY="+strResPriority+","+
							"MAX_OVER_DUE="+strMaxOD+",OVER_RIDE_DD = "+strOvrrideDD+","+
							"last_mod_date = '"+WI.getTodaysDate()+"',last_mod_BY="+strAuthID+" where BP_INDEX = "+strInfoIndex;
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, strLoginLogIndex,
									"LMS_CL_BP", true);
			}
			// A change count below 1 is turned into an SQLException. That lets the single catch
			// below log the query, set the message and return null for both thrown and silent
			// failures.
			if(iRowUpdated < 1) 
				throw new SQLException();
			
		}catch(SQLException sqlE) {
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtCirculation",
				"operateOnBorrowingParam(..)");
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
			return null;
		}
		return new Vector();
	}
	
	/**
	 * ACTION == 
	 * 0 -> delete info
	 * 1 -> add new info
	 * 2 -> edit info
	 * 3 -> view info
	 * 4 -> view all
	 **/
	public Vector operateOnReservationSetting(DBOperation dbOP, HttpServletRequest req, int iAction) {
		// Follows the same contract as operateOnBorrowingParam, but works on LMS_CL_RES. A view
		// returns six values per row, ordered by RES_STAT for view-all.
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();
		
		WebInterface WI = new WebInterface(req);

		String strAuthID = (String) req.getSession(false).getAttribute("userIndex");
		String strInfoIndex = WI.fillTextValue("info_index");
		String strLoginLogIndex = (String)req.getSession(false).getAttribute("login_log_index");
		
		if(strAuthID == null) {
			strErrMsg = "You are logged out. Please login.";
			return null;
		}
		
		if(strInfoIndex.length() == 0 && (iAction == 0 || iAction == 2 || iAction == 3)) {
			strErrMsg = "Referece index is missing.";
			return null;
		}
		
		
		if((iAction == 0 || iAction == 2 || iAction == 3) && !isNumericOrNull(new String[] {strInfoIndex})) {
			strErrMsg = "Reference index is invalid.";
			return null;
		}
		
		// This is a soft delete. The row is then ignored by the views and by the duplicate check
		// on RES_STAT.
		if(iAction == 0){
			strSQLQuery = "update LMS_CL_RES set is_valid = 0, is_del = 1, last_mod_by = "+
						strAuthID+",last_mod_date='"+WI.getTodaysDate()+"' where RES_INDEX = "+strInfoIndex;
			if(dbOP.executeUpdateWithTrans(strSQLQuery, strLoginLogIndex,
				"LMS_CL_RES", true) < 1) {
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtCirculation",
					"operateOnReservationSetting(..)");
				System.out.println(strSQLQuery);
				return null;
			}			
			return vRetResult;
		}
		
		
		if(iAction == 3 || iAction == 4) {
			strSQLQuery = "select RES_INDEX,RES_STAT,STAT_EXPIRED,EXPIRE_UNIT,AUTO_DEL,AUTO_DEL_DAY "+
				"FROM LMS_CL_RES where is_valid = 1 and is_del = 0";
				 
			if(iAction == 3) 
				strSQLQuery += " and RES_INDEX = "+strInfoIndex;
			else
				strSQLQuery += " order by RES_STAT";
			
			try {
				rs = dbOP.executeQuery(strSQLQuery);
				// The six values per row follow the select order. Row r starts at index r*6.
				while(rs.next()) {
					vRetResult.addElement(rs.getString(1));//RES_INDEX
					vRetResult.addElement(rs.getString(2));//RES_STAT
					vRetResult.addElement(rs.getString(3));//STAT_EXPIRED
					
					vRetResult.addElement(rs.getString(4));//EXPIRE_UNIT
					vRetResult.addElement(rs.getString(5));//AUTO_DEL
					vRetResult.addElement(rs.getString(6));//AUTO_DEL_DAY
					
				}
				rs.close();
				
				if(vRetResult.size() != 0) 
					return vRetResult;
				
				strErrMsg = "No result found.";
				return null;

			}catch(SQLException sqlE) {
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtCirculation",
					"operateOnReservationSetting(..)");
				sqlE.printStackTrace();
				System.out.println(strSQLQuery);
				return null;
			}
		}	
		
		/** string used both for add and edit option */
		String strResStat      = WI.fillTextValue("RES_STAT");
		String strStatExpired  = WI.fillTextValue("STAT_EXPIRED");
		String strExpUnit      = WI.fillTextValue("EXPIRE_UNIT");
		// When the auto_del checkbox is absent, getStrValue supplies "0". The check below then
		// forces auto_del_day to null, so a day count is stored only when auto-delete is on.
		String strAutoDel      = WI.getStrValue(WI.fillTextValue("auto_del"),"0");	
		String strAutoDelDay   = WI.getStrValue(WI.fillTextValue("auto_del_day"), null);
				
		//make sure that auto_del_day field is null if not checked
		if(strAutoDel.compareTo("0") == 0) 
			strAutoDelDay = null;
		//reservation status expiry is required
		if(strStatExpired.length() == 0) {
			strErrMsg = "Please enter Reservation status expiry";
			return null;
		}
		if(!isNumericOrNull(new String[] {strResStat, strStatExpired, strExpUnit, strAutoDel, strAutoDelDay})) {
			strErrMsg = "Invalid numeric value.";
			return null;
		}
		
		//check for duplicate entry. 
		strSQLQuery = "select count(*) from LMS_CL_RES where is_valid = 1 and is_del=0 and RES_STAT = "+
						strResStat;
		try {
			if(iAction == 2) 
				strSQLQuery = strSQLQuery + " and RES_INDEX <> "+strInfoIndex;
			
			rs = dbOP.executeQuery(strSQLQuery);
			rs.next();
			if(rs.getInt(1) > 0) {
				rs.close();
				strErrMsg="Can't create duplicate entry.";
				return null;
			}
			rs.close();
			int iRowUpdated = 0;
						
	    	// Insert stamps CREATE_DATE as a quoted date and CREATE_TIME with the unquoted value
	    	// of getTodaysDate(27). Update stamps last_mod_date and last_mod_BY instead.
	    	if(iAction == 1){
				strSQLQuery = "insert into LMS_CL_RES "+
							"(RES_STAT,STAT_EXPIRED,EXPIRE_UNIT,AUTO_DEL,AUTO_DEL_DAY,CREATE_DATE,CREATE_TIME,"+
							"ENCODED_BY) values ("+
							strResStat+","+strStatExpired+","+strExpUnit+","+
							strAutoDel+","+strAutoDelDay+",'"+WI.getTodaysDate()+"',"+
							WI.getTodaysDate(27)+","+
							strAuthID+")";
				
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
			}
			else {
				strSQLQuery = "update LMS_CL_RES set RES_STAT = "+strResStat+
						",STAT_EXPIRED = "+strStatExpired+",EXPIRE_UNIT = "+strExpUnit+
						",AUTO_DEL="+strAutoDel+",AUTO_DEL_DAY = "+strAutoDelDay+
						",last_mod_date = '"+WI.getTodaysDate()+"',last_mod_BY="+strAuthID+
						" where RES_INDEX = "+strInfoIndex;
				
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, strLoginLogIndex,
									"LMS_CL_RES", true);
			}
			// A change count below 1 goes through the same catch as a thrown SQLException, which
			// logs the query and returns null.
			if(iRowUpdated < 1) 
				throw new SQLException();
			
		}catch(SQLException sqlE) {
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtCirculation",
				"operateOnReservationSetting(..)");
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
			return null;
		}
		return new Vector();
	}
	
	/**
	 * ACTION == 
	 * 0 -> delete info
	 * 1 -> add new info
	 * 2 -> edit info
	 * 3 -> view info
	 * 4 -> view all
	 **/
	public Vector operateOnFineType(DBOperation dbOP, HttpServletRequest req, int iAction) {
		// Follows the same contract as the other operateOn methods, for LMS_FINE_TYPE. A view
		// returns four values per row, ordered by FINE_TYPE_INDEX for view-all.
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();
		
		WebInterface WI = new WebInterface(req);

		String strAuthID = (String) req.getSession(false).getAttribute("userIndex");
		String strInfoIndex = WI.fillTextValue("info_index");
		String strLoginLogIndex = (String)req.getSession(false).getAttribute("login_log_index");
		
		if(strAuthID == null) {
			strErrMsg = "You are logged out. Please login.";
			return null;
		}
		
		if(strInfoIndex.length() == 0 && (iAction == 0 || iAction == 2 || iAction == 3)) {
			strErrMsg = "Referece index is missing.";
			return null;
		}
		
		
		if((iAction == 0 || iAction == 2 || iAction == 3) && !isNumericOrNull(new String[] {strInfoIndex})) {
			strErrMsg = "Reference index is invalid.";
			return null;
		}
		
		if(iAction == 0){
			strSQLQuery = "update LMS_FINE_TYPE set is_valid = 0, is_del = 1, last_mod_by = "+
						strAuthID+",last_mod_date='"+WI.getTodaysDate()+"' where FINE_TYPE_INDEX = "+strInfoIndex;
			if(dbOP.executeUpdateWithTrans(strSQLQuery, strLoginLogIndex,
				"LMS_FINE_TYPE", true) < 1) {
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtCirculation",
					"operateOnFineType(..)");
				System.out.println(strSQLQuery);
				return null;
			}			
			return vRetResult;
		}
		
		
		if(iAction == 3 || iAction == 4) {
			strSQLQuery = "select FINE_TYPE_INDEX,FINE_CODE,DESCRIPTION,EDIT_DEL_STAT "+
				"FROM LMS_FINE_TYPE where is_valid = 1 and is_del = 0";
				 
			if(iAction == 3) 
				strSQLQuery += " and FINE_TYPE_INDEX = "+strInfoIndex;
			else
				strSQLQuery += " order by FINE_TYPE_INDEX";
			
			try {
				rs = dbOP.executeQuery(strSQLQuery);
				// Four values per row, in select order. Row r starts at index r*4.
				while(rs.next()) {
					vRetResult.addElement(rs.getString(1));//FINE_TYPE_INDEX
					vRetResult.addElement(rs.getString(2));//FINE_CODE
					vRetResult.addElement(rs.getString(3));//DESCRIPTION
					vRetResult.addElement(rs.getString(4));//EDIT_DEL_STAT
					
				}
				rs.close();
				
				if(vRetResult.size() != 0) 
					return vRetResult;
				
				strErrMsg = "No result found.";
				return null;
				
				
			}catch(SQLException sqlE) {
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtCirculation",
					"operateOnFineType(..)");
				sqlE.printStackTrace();
				System.out.println(strSQLQuery);
				return null;
			}
		}	
		
	
		/** string used both for add and edit option */
		String strFineCode  = WI.fillTextValue("FINE_CODE");
		String strFineDesc  = WI.fillTextValue("DESCRIPTION");
		// EDIT_DEL_STAT falls back to "0" through getStrValue. It is the only numeric field here,
		// so it is the only one passed to isNumericOrNull.
		String strEdigDelStat = WI.getStrValue(WI.fillTextValue("EDIT_DEL_STAT"),"0");
				
		//fine code and description are required
		if(strFineCode.length() == 0 || strFineDesc.length() == 0) {
			strErrMsg = "Please enter Find code / description";
			return null;
		}
		if(!isNumericOrNull(new String[] {strEdigDelStat})) {
			strErrMsg = "Invalid numeric value.";
			return null;
		}
		
		//check for duplicate entry. 
		strSQLQuery = "select count(*) from LMS_FINE_TYPE where is_valid = 1 and is_del=0 and FINE_CODE = '"+
						ConversionTable.replaceString(strFineCode,"'","''")+"'";
		try {
			// During an edit, the row being edited may keep its own code.
			if(iAction == 2) 
				strSQLQuery = strSQLQuery + " and FINE_TYPE_INDEX <> "+strInfoIndex;
			
			rs = dbOP.executeQuery(strSQLQuery);
			rs.next();
			if(rs.getInt(1) > 0) {
				rs.close();
				strErrMsg="Can't create duplicate entry.";
				return null;
			}
			rs.close();
			int iRowUpdated = 0;
						
	    	if(iAction == 1){
				strSQLQuery = "insert into LMS_FINE_TYPE "+
							"(FINE_CODE,DESCRIPTION,EDIT_DEL_STAT,CREATE_DATE,"+
							"ENCODED_BY) values ('"+
							ConversionTable.replaceString(strFineCode,"'","''")+"','"+
							ConversionTable.replaceString(strFineDesc,"'","''")+"',"+
							strEdigDelStat+",'"+
							WI.getTodaysDate()+"',"+
							strAuthID+")";
				
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
			}
			else {
				strSQLQuery = "update LMS_FINE_TYPE set FINE_CODE = '"+ConversionTable.replaceString(strFineCode,"'","''")+"'"+
						",DESCRIPTION = '"+ConversionTable.replaceString(strFineDesc,"'","''")+"'"+
						",EDIT_DEL_STAT = "+strEdigDelStat+
						",last_mod_date = '"+WI.getTodaysDate()+"',last_mod_BY="+strAuthID+
						" where FINE_TYPE_INDEX = "+strInfoIndex;
				
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, strLoginLogIndex,
									"LMS_FINE_TYPE", true);
			}
			// A change count below 1 is routed to the catch, so the caller sees null and the
			// generic connection message.
			if(iRowUpdated < 1) 
				throw new SQLException();
			
		}catch(SQLException sqlE) {
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtCirculation",
				"operateOnFineType(..)");
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
			return null;
		}
		return new Vector();
		
	}

	/**
	 * ACTION == 
	 * 0 -> delete info
	 * 1 -> add new info
	 * 2 -> edit info
	 * 3 -> view info
	 * 4 -> view all
	 **/
	public Vector operateOnFineImplementation(DBOperation dbOP, HttpServletRequest req, int iAction) {
		// Follows the same contract as the other operateOn methods, for LMS_FINE_IMPLEMENT. A view
		// returns eight values per row. View-all lists the newest SY_FROM first, then semesters in
		// ascending order.
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();
		
		WebInterface WI = new WebInterface(req);

		String strAuthID = (String) req.getSession(false).getAttribute("userIndex");
		String strInfoIndex = WI.fillTextValue("info_index");
		String strLoginLogIndex = (String)req.getSession(false).getAttribute("login_log_index");
		
		if(strAuthID == null) {
			strErrMsg = "You are logged out. Please login.";
			return null;
		}
		
		if(strInfoIndex.length() == 0 && (iAction == 0 || iAction == 2 || iAction == 3)) {
			strErrMsg = "Referece index is missing.";
			return null;
		}
		
		
		if((iAction == 0 || iAction == 2 || iAction == 3) && !isNumericOrNull(new String[] {strInfoIndex})) {
			strErrMsg = "Reference index is invalid.";
			return null;
		}
		
		if(iAction == 0){
			strSQLQuery = "update LMS_FINE_IMPLEMENT set is_valid = 0, is_del = 1, last_mod_by = "+
						strAuthID+",last_mod_date='"+WI.getTodaysDate()+"' where FINE_SETUP_INDEX = "+strInfoIndex;
			if(dbOP.executeUpdateWithTrans(strSQLQuery, strLoginLogIndex,
				"LMS_FINE_IMPLEMENT", true) < 1) {
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtCirculation",
					"operateOnFineImplementation(..)");
				System.out.println(strSQLQuery);
				return null;
			}			
			return vRetResult;
		}
		
		
		if(iAction == 3 || iAction == 4) {
			strSQLQuery = "select FINE_SETUP_INDEX,SY_FROM,SY_TO,SEMESTER,"+
				 "CAL_OD_FINE,INCLUDE_GD,INCLUDE_CD,USE_MAX_FINE "+
				"FROM LMS_FINE_IMPLEMENT where is_valid = 1 and is_del = 0";
				 
			if(iAction == 3) 
				strSQLQuery += " and FINE_SETUP_INDEX = "+strInfoIndex;
			else
				strSQLQuery += " order by SY_FROM desc,SEMESTER asc";
			
			try {
				rs = dbOP.executeQuery(strSQLQuery);
				// Eight values per row, in select order. Row r starts at index r*8.
				while(rs.next()) {
					vRetResult.addElement(rs.getString(1));//FINE_SETUP_INDEX
					vRetResult.addElement(rs.getString(2));//SY_FROM
					vRetResult.addElement(rs.getString(3));//SY_TO
					vRetResult.addElement(rs.getString(4));//SEMESTER
					
					vRetResult.addElement(rs.getString(5));//CAL_OD_FINE
					vRetResult.addElement(rs.getString(6));//INCLUDE_GD
					vRetResult.addElement(rs.getString(7));//INCLUDE_CD
					vRetResult.addElement(rs.getString(8));//USE_MAX_FINE
					
				}
				rs.close();
				
				if(vRetResult.size() != 0) 
					return vRetResult;

				strErrMsg = "No result found.";
				return null;

			}catch(SQLException sqlE) {
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtCirculation",
					"operateOnFineImplementation(..)");
				sqlE.printStackTrace();
				System.out.println(strSQLQuery);
				return null;
			}
		}	
				
		/** string used both for add and edit option */
		String strSYFrom       = WI.getStrValue(WI.fillTextValue("SY_FROM"), null);
		String strSYTo         = WI.getStrValue(WI.fillTextValue("SY_TO"), null);
		String strSemester     = WI.getStrValue(WI.fillTextValue("SEMESTER"), null);
		String strCalODFine    = WI.getStrValue(WI.fillTextValue("CAL_OD_FINE"),"0");
		String strIncGD        = WI.getStrValue(WI.fillTextValue("INCLUDE_GD"),"0");
		String strIncCD        = WI.getStrValue(WI.fillTextValue("INCLUDE_CD"),"0");
		String strUseMaxFine   = WI.getStrValue(WI.fillTextValue("USE_MAX_FINE"),"0");
		
		//GD and CD are set to 0 if CAL_OD_FINE = 0
		if(strCalODFine.compareTo("0") == 0) {
			strIncGD = "0";
			strIncCD = "0";
		}
		
		if(!isNumericOrNull(new String[] {strSYFrom, strSYTo, strSemester, strCalODFine, strIncGD,
			strIncCD, strUseMaxFine})) {
			strErrMsg = "Invalid numeric value.";
			return null;
		}
		
		//check for duplicate entry. 
		strSQLQuery = "select count(*) from LMS_FINE_IMPLEMENT where is_valid = 1 and is_del=0 and ("+
						"SY_FROM is null or (SY_FROM = "+strSYFrom+" and (semester is null or semester = "+
						strSemester+")) )";
						
		try {
			if(iAction == 2) 
				strSQLQuery = strSQLQuery + " and FINE_SETUP_INDEX <> "+strInfoIndex;
			
			rs = dbOP.executeQuery(strSQLQuery);
			rs.next();
			if(rs.getInt(1) > 0) {
				rs.close();
				strErrMsg="Can't create duplicate entry.";
				return null;
			}
			rs.close();
			int iRowUpdated = 0;
						
	    	if(iAction == 1){
				strSQLQuery = "insert into LMS_FINE_IMPLEMENT "+
							"(SY_FROM,SY_TO,SEMESTER,"+
							"CAL_OD_FINE,INCLUDE_GD,INCLUDE_CD,"+
							"USE_MAX_FINE,CREATE_DATE,"+
							"ENCODED_BY) values ("+
							strSYFrom+","+strSYTo+","+strSemester+","+
							strCalODFine+","+strIncGD+","+strIncCD+","+
							strUseMaxFine+",'"+
							WI.getTodaysDate()+"',"+
							strAuthID+")";
				
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
			}
			else {
				strSQLQuery = "update LMS_FINE_IMPLEMENT set SY_FROM = "+strSYFrom+","+
						"SY_TO="+strSYTo+",SEMESTER="+strSemester+","+
						"CAL_OD_FINE="+strCalODFine+",INCLUDE_GD="+strIncGD+","+
						"INCLUDE_CD="+strIncCD+",USE_MAX_FINE = "+strUseMaxFine+","+
						"last_mod_date = '"+WI.getTodaysDate()+"',last_mod_BY="+strAuthID+" "+
						"where FINE_SETUP_INDEX = "+strInfoIndex;
				
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, strLoginLogIndex,
									"LMS_FINE_IMPLEMENT", true);
			}
			// A change count below 1 becomes an SQLException. The catch then logs the query and
			// returns null.
			if(iRowUpdated < 1) 
				throw new SQLException();
			
		}catch(SQLException sqlE) {
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtCirculation",
				"operateOnFineImplementation(..)");
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
			return null;
		}
		return new Vector();
	}
		
	/**
	 * ACTION == 
	 * 0 -> delete info
	 * 1 -> add new info
	 * 2 -> edit info
	 * 3 -> view info
	 * 4 -> view all
	 **/
	public Vector operateOnCirTypeParam(DBOperation dbOP, HttpServletRequest req, int iAction) {
		// Follows the same contract as the other operateOn methods, for LMS_CL_BP_CONFIG. A view
		// returns twelve values per row. Both the view and the duplicate check are narrowed by
		// patron type.
		String strSQLQuery = null;
		ResultSet rs = null;
		
		Vector vRetResult = new Vector();
		WebInterface WI = new WebInterface(req);
		
		String strAuthID = (String) req.getSession(false).getAttribute("userIndex");
		String strInfoIndex = WI.fillTextValue("info_index");
		String strLoginLogIndex = (String)req.getSession(false).getAttribute("login_log_index");
		
		if(strAuthID == null) {
			strErrMsg = "You are logged out. Please login.";
			return null;
		}
		
		if(strInfoIndex.length() == 0 && (iAction == 0 || iAction == 2 || iAction == 3)) {
			strErrMsg = "Referece index is missing.";
			return null;
		}
		
		// The patron type comes from the form field first. If that is blank, it falls back to the
		// request attribute pat_type_index, so a caller can set the patron type without a form
		// field.
		String strPatTypeIndex = WI.fillTextValue("patron_type_index");
		//if no patron type index, check if value was saved in the request
		if(strPatTypeIndex.length() == 0) 
			strPatTypeIndex = (String)req.getAttribute("pat_type_index");
		// The attribute may hold "", which is turned into null here. A blank patron type then
		// means "none", both in the filter and as a stored NULL.
		if(strPatTypeIndex != null && strPatTypeIndex.length() == 0)
			strPatTypeIndex = null;
		
		
		if((iAction == 0 || iAction == 2 || iAction == 3) && !isNumericOrNull(new String[] {strInfoIndex})) {
			strErrMsg = "Reference index is invalid.";
			return null;
		}
		
		// The patron type is checked before any branch, because the view filter and the insert and
		// update all paste it into SQL.
		if(!isNumericOrNull(new String[] {strPatTypeIndex})) {
			strErrMsg = "Invalid numeric value.";
			return null;
		}
		
		if(iAction == 0){
			strSQLQuery = "update LMS_CL_BP_CONFIG set is_valid = 0, is_del = 1, last_mod_by = "+
						strAuthID+",last_mod_date='"+WI.getTodaysDate()+"' where BP_CONFIG_INDEX = "+strInfoIndex;
			if(dbOP.executeUpdateWithTrans(strSQLQuery, strLoginLogIndex,
				"LMS_CL_BP_CONFIG", true) < 1) {
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtCirculation",
					"operateOnCirTypeParam(..)");
				System.out.println(strSQLQuery);
				return null;
			}				
			return vRetResult;
		}
		
		
		
		//check for generic patron type
		String strPatTypeCon = null;
		// The same condition serves the view and the duplicate check. With patron type 3, rows for
		// patron type 3 and generic rows (NULL) are both listed and both treated as possible
		// clashes.
		if(strPatTypeIndex == null) 
			strPatTypeCon = "";
		else 
			strPatTypeCon = " and (patron_type_index is null or patron_type_index = "+strPatTypeIndex+")";
		
		if(iAction == 3 || iAction == 4)  {	
			// The inner join to LMS_CLOG_CTYPE drops config rows whose CIR_TYPE_INDEX matches no
			// circulation type, so such rows never show in a view.
			strSQLQuery = "select BP_CONFIG_INDEX,CIR_TYPE_INDEX,CTYPE_CODE,LOAN_PERIOD,LOAN_PERIOD_UNIT,"+
				"GRACE_PERIOD,GRACE_PERIOD_UNIT,MAX_RENEW,MAX_LOAN,FINE_INCR,MAX_FINE,MAX_FINE_UNIT,"+
				"LMS_CLOG_CTYPE.description "+
				"FROM LMS_CL_BP_CONFIG join LMS_CLOG_CTYPE on (LMS_CLOG_CTYPE.ctype_index = LMS_CL_BP_CONFIG.CIR_TYPE_INDEX) "+
				"where LMS_CL_BP_CONFIG.is_valid = 1 and LMS_CL_BP_CONFIG.is_del = 0 "+strPatTypeCon;
			if(iAction == 3) {
				strSQLQuery += " and BP_CONFIG_INDEX = "+strInfoIndex;
			}
			
			else
				strSQLQuery += " order by LMS_CLOG_CTYPE.description";
			
			try {
				rs = dbOP.executeQuery(strSQLQuery);
				while(rs.next()) {
					vRetResult.addElement(rs.getString(1));//BorrowPriv._Index
					vRetResult.addElement(rs.getString(2));//CircType_Index
					// Slot 2 combines the type description and its code, for example "Reserve Book
					// (RB)". If either is null, Java writes the word null into the text.
					vRetResult.addElement(rs.getString(13)+" ("+rs.getString(3)+")");//CTYPE Desc and Ctype_code
					
					vRetResult.addElement(rs.getString(4));//LOAN_PERIOD
					vRetResult.addElement(rs.getString(5));//LOAN_PERIOD_UNIT
					vRetResult.addElement(rs.getString(6));//GRACE_PERIOD
					
					vRetResult.addElement(rs.getString(7));//GRACE_PERIOD_UNIT
					vRetResult.addElement(rs.getString(8));//MAX_RENEW
					vRetResult.addElement(rs.getString(9));//MAX_LOAN

					vRetResult.addElement(rs.getString(10));//FINE_INCR
					vRetResult.addElement(rs.getString(11));//MAX_FINE
					vRetResult.addElement(rs.getString(12));//MAX_FINE_UNIT

				}
				rs.close();
				
				if(vRetResult.size() != 0) 
					return vRetResult;
				
				strErrMsg = "No result found.";
				return null;

				
			}catch(SQLException sqlE) {
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtCirculation",
					"operateOnCirTypeParam(..)");
				sqlE.printStackTrace();
				System.out.println(strSQLQuery);
				return null;
			}
		}
		
		
		/** string used both for add and edit option */
		String strCirTypeIndex  = WI.getStrValue(WI.fillTextValue("CIR_TYPE_INDEX"),null);
		String strLoanPeriod    = WI.getStrValue(WI.fillTextValue("LOAN_PERIOD"),null);
		String strLoanPUnit     = WI.fillTextValue("LOAN_PERIOD_UNIT");
		String strGracePeriod   = WI.getStrValue(WI.fillTextValue("GRACE_PERIOD"),null);
		String strGracePUnit    = WI.fillTextValue("GRACE_PERIOD_UNIT");			
		String strMaxRenew      = WI.getStrValue(WI.fillTextValue("MAX_RENEW"),null);
		String strMaxLoan       = WI.getStrValue(WI.fillTextValue("MAX_LOAN"),null);			
		String strFineIncr      = WI.getStrValue(WI.fillTextValue("FINE_INCR"),"0");
		String strMaxFine       = WI.getStrValue(WI.fillTextValue("MAX_FINE"),null);			
		String strMaxFineUnit   = WI.fillTextValue("MAX_FINE_UNIT");
		
		
	// When LOAN_PERIOD_UNIT is "2", the loan period is stored as NULL whatever was entered.
	// Likewise, a MAX_FINE_UNIT of "1" stores MAX_FINE as NULL.
	if(strLoanPUnit.compareTo("2") == 0) 
		strLoanPeriod = null;
		
	if(strMaxFineUnit.compareTo("1") == 0) 
		strMaxFine = null;
	
		// The three unit fields are not given a null fallback, so leaving any of them blank fails
		// here with "Invalid numeric value."
		if(!isNumericOrNull(new String[] {strCirTypeIndex, strLoanPeriod, strLoanPUnit, strGracePeriod,
			strGracePUnit, strMaxRenew, strMaxLoan, strFineIncr, strMaxFine, strMaxFineUnit})) {
			strErrMsg = "Invalid numeric value.";
			return null;
		}
			
		//check for duplicate entry. 
		strSQLQuery = "select count(*) from LMS_CL_BP_CONFIG where is_valid = 1 and is_del=0"+
						strPatTypeCon+" and (CIR_TYPE_INDEX is null or CIR_TYPE_INDEX="+strCirTypeIndex+")";
		
		try {

			if(iAction == 2) 
				strSQLQuery = strSQLQuery + " and BP_CONFIG_INDEX <> "+strInfoIndex;
			
			rs = dbOP.executeQuery(strSQLQuery);
			rs.next();
			if(rs.getInt(1) > 0) {
				rs.close();
				strErrMsg="Can't create duplicate entry.";
				return null;
			}
			rs.close();
			
			int iRowUpdated = 0;
	    	if(iAction == 1){
				strSQLQuery = "insert into LMS_CL_BP_CONFIG "+
							"(PATRON_TYPE_INDEX,CIR_TYPE_INDEX,LOAN_PERIOD,LOAN_PERIOD_UNIT,GRACE_PERIOD,GRACE_PERIOD_UNIT,"+
							"MAX_RENEW,MAX_LOAN,FINE_INCR,MAX_FINE,MAX_FINE_UNIT,CREATE_DATE,ENCODED_BY) values ("+
							strPatTypeIndex+","+strCirTypeIndex+","+strLoanPeriod+","+strLoanPUnit+","+
							strGracePeriod+","+strGracePUnit+","+strMaxRenew+","+strMaxLoan+","+
							strFineIncr+","+strMaxFine+","+strMaxFineUnit+",'"+
							WI.getTodaysDate()+"',"+
							strAuthID+")";
				
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
			}
			else {
				// An edit also rewrites PATRON_TYPE_INDEX from the field or attribute. Editing
				// with no patron type therefore turns the row generic.
				strSQLQuery = "update LMS_CL_BP_CONFIG set PATRON_TYPE_INDEX = "+strPatTypeIndex+",CIR_TYPE_INDEX="+strCirTypeIndex+","+
						"LOAN_PERIOD="+strLoanPeriod+",LOAN_PERIOD_UNIT="+strLoanPUnit+",GRACE_PERIOD="+strGracePeriod+","+
						"GRACE_PERIOD_UNIT="+strGracePUnit+",MAX_RENEW="+strMaxRenew+",MAX_LOAN="+strMaxLoan+","+
						"FINE_INCR="+strFineIncr+",MAX_FINE="+strMaxFine+",MAX_FINE_UNIT="+strMaxFineUnit+","+
						"last_mod_date = '"+WI.getTodaysDate()+"',last_mod_BY="+strAuthID+" "+
						"where BP_CONFIG_INDEX = "+strInfoIndex;
				
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, strLoginLogIndex,
									"LMS_CL_BP_CONFIG", true);
			}
			if(iRowUpdated < 1) 
				throw new SQLException();
			
		}catch(SQLException sqlE) {
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtCirculation",
				"operateOnCirTypeParam(..)");
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
			return null;
		}
		return new Vector();
	}
	
	public Vector operateOnWH(DBOperation dbOP, HttpServletRequest req) {
		String strSQLQuery = null;
		ResultSet rs = null;
		
		Vector vRetResult = new Vector();
		WebInterface WI = new WebInterface(req);
		
		// page_action defaults to "4". Only the value 1 saves; every other value just reads. A
		// non-numeric page_action makes parseInt throw NumberFormatException, which this method
		// does not catch.
		int iPageAction = Integer.parseInt(WI.getStrValue(WI.fillTextValue("page_action"), "4"));
		if(iPageAction == 1) {
			// The two arrays are index-aligned. Each prefix builds four field names, for example
			// "monday_fr_hr" and "wednes_to_min", and is stored as the weekday number beside it.
			// That numbering, with 0 for Sunday, matches the one getHolidayCalendar derives from
			// Calendar.DAY_OF_WEEK.
			String[] astrWeekDay = {"sunday", "monday", "tuesday", "wednes", "thurs", "friday", "sat"};
			String[] astrWeekDayVal = {"0", "1", "2", "3", "4", "5", "6"};
			try {
				// Autocommit is off so the delete-all and the inserts form one unit. Rolling back
				// restores the previous hours. It is turned back on after either path.
				dbOP.forceAutoCommitToFalse();
			
				//first delete all 
				if(dbOP.executeUpdateWithTrans("delete from LMS_CL_WH", null, null, false) == -1) 
					throw new SQLException();
				
				strSQLQuery = "insert into LMS_CL_WH (WEEK_DAY,HOUR_FR_24,MIN_FR,HOUR_TO_24,MIN_TO) values(?,?,?,?,?)";
				PreparedStatement pstmtIns = dbOP.getPreparedStatement(strSQLQuery);
				for(int i = 0; i < astrWeekDayVal.length; ++i) {
					// A day is saved only if all four of its fields are filled. Otherwise it is
					// left out, and after the delete above that day has no working-hour row. The
					// values are not checked as numbers before binding.
					if(WI.fillTextValue(astrWeekDay[i]+"_fr_hr").length()  == 0 || WI.fillTextValue(astrWeekDay[i]+"_fr_min").length() == 0 ||
						WI.fillTextValue(astrWeekDay[i]+"_to_hr").length() == 0 || WI.fillTextValue(astrWeekDay[i]+"_to_min").length() == 0)
						continue;
						
						pstmtIns.setString(1, astrWeekDayVal[i]);
						
						pstmtIns.setString(2, WI.fillTextValue(astrWeekDay[i]+"_fr_hr"));
						pstmtIns.setString(3, WI.fillTextValue(astrWeekDay[i]+"_fr_min"));
						pstmtIns.setString(4, WI.fillTextValue(astrWeekDay[i]+"_to_hr"));
						pstmtIns.setString(5, WI.fillTextValue(astrWeekDay[i]+"_to_min"));
						
						pstmtIns.addBatch();
				}
				// If no day had all four fields, nothing was batched and executeBatch returns an
				// empty array. The rollback then restores the rows the delete-all removed, so the
				// old hours stay.
				if(pstmtIns.executeBatch().length == 0) {
					dbOP.rollbackOP();
					strErrMsg = "Illigal operation. Working hour information is empty for all days.";
					dbOP.rollbackOP();
				}
				else {
					strErrMsg = "Working hour information changed successfully.";
					dbOP.commitOP();
				}
				
			}
			catch(SQLException sqlE) {
				sqlE.printStackTrace();				
				System.out.println(strSQLQuery);
				strErrMsg = "Error in sqlQuery.";
				dbOP.rollbackOP();
			}
			dbOP.forceAutoCommitToTrue();
		}//end of updating working hour.

		//get all information now.
		strSQLQuery = "select WEEK_DAY,HOUR_FR_24,MIN_FR,HOUR_TO_24,MIN_TO from LMS_CL_WH order by week_day";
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
			
			if(vRetResult.size() == 0) {
				vRetResult = null;
				strErrMsg = "Library working hour information is not set.";
			}
			return vRetResult;
		}
		catch(SQLException sqlE) {
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
			strErrMsg = "Error in SQLQuery.";
			return null;
		}
		
	}
	
	public Vector operateOnWHCalendar(DBOperation dbOP, HttpServletRequest req) {
		String strSQLQuery = null;
		ResultSet rs = null;
		
		WebInterface WI = new WebInterface(req);
		// page_action selects the change. 1 replaces the weekly holidays. 2 adds a month/day
		// holiday that repeats every year. 20 and 30 each delete one calendar row by info_index.
		// Any other value, including the default 0, adds a dated holiday from date_ if one was
		// sent. After the change, the three holiday lists are always read back.
		int iAction = Integer.parseInt(WI.getStrValue(WI.fillTextValue("page_action"), "0"));
		if(iAction == 1) {
			dbOP.forceAutoCommitToFalse();
			// The insert is prepared first, and the variable is then reused for the delete. On an
			// error, the printed query is the one that was last assigned.
			strSQLQuery = "insert into LMS_CL_CALENDAR (HOLIDAY_WEEKDAY) values(?)";
			try {
				PreparedStatement pstmt = dbOP.getPreparedStatement(strSQLQuery);
				strSQLQuery = "delete from LMS_CL_CALENDAR where HOLIDAY_WEEKDAY is not null";
				if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) 
					throw new SQLException();			
			
				// Checkboxes "1_" to "7_" map to weekday values 0 to 6. For example, a filled "1_"
				// stores 0 and "7_" stores 6. Any non-blank value counts as checked.
				for(int i = 1; i < 8; ++i) {
					if(WI.fillTextValue(i+"_").length() != 0) {
						pstmt.setInt(1, (i-1));
						pstmt.addBatch();
					}
				}
				// If no box is checked, the batch is empty and the commit keeps the delete, which
				// clears all weekly holidays.
				pstmt.executeBatch();
				dbOP.commitOP();
				strErrMsg = "Holidays saved successfully.";
			}
			catch(SQLException sqlE) {
				sqlE.printStackTrace();				
				System.out.println(strSQLQuery);
				strErrMsg = "Error in SQL Query.";
				dbOP.rollbackOP();
			}
			
			dbOP.forceAutoCommitToTrue();
		}
		else if (iAction == 2 || iAction == 20) {
			if(iAction == 20) {
				if(!isNumericOrNull(new String[] {WI.fillTextValue("info_index")}))
					strErrMsg = "Failed to remove holiday.";
				else {
					strSQLQuery = "delete from LMS_CL_CALENDAR where cal_index = "+
							WI.fillTextValue("info_index");
					if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) 
						strErrMsg = "Failed to remove holiday.";
				}
			}
			else if(!isNumericOrNull(new String[] {WI.fillTextValue("month_"), WI.fillTextValue("day_")}))
				strErrMsg = "Failed to save.";
			else {
				strSQLQuery = dbOP.mapOneToOther("LMS_CL_CALENDAR", "MONTH_", 
					WI.fillTextValue("month_"), "cal_index", " and day_="+WI.fillTextValue("day_"));
				// mapOneToOther searches for a row with this month and day. A non-null result is
				// taken to mean the holiday already exists, so no duplicate is inserted.
				if(strSQLQuery != null) 
					strErrMsg = "This day is already set to holiday";
				else {
					strSQLQuery = "insert into LMS_CL_CALENDAR (MONTH_,DAY_) values ("+
									WI.fillTextValue("month_")+","+WI.fillTextValue("day_")+")"; 
					if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) 
						strErrMsg = "Failed to save.";
				}
			}
		}
		else if(iAction == 30) {//remove the date
			if(!isNumericOrNull(new String[] {WI.fillTextValue("info_index")}))
				strErrMsg = "Failed to remove holiday.";
			else {
				strSQLQuery = "delete from LMS_CL_CALENDAR where cal_index = "+
						WI.fillTextValue("info_index");
				if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) 
					strErrMsg = "Failed to remove holiday.";
			}
		} else {
			// date selected from the date_checker.
			String strHoliday = WI.fillTextValue("date_");
			if (strHoliday.length() > 0) {
				strHoliday = ConversionTable.convertTOSQLDateFormat(strHoliday);
				if (strHoliday == null)
					strErrMsg = "Wrong date format. Please enter a date from date calendar.";
			}
			if (strHoliday != null && strHoliday.length() > 0) {
				strSQLQuery = dbOP.mapOneToOther("LMS_CL_CALENDAR",
						"DATE_HOLIDAY", "'" + strHoliday + "'", "cal_index",
						null);
				if (strSQLQuery != null)
					strErrMsg = "This day is already set to holiday";
				else {
					// YEAR_ is the first four characters of the converted date. This column is
					// what the per-year queries here and in getHolidayCalendar filter on.
					strSQLQuery = "insert into LMS_CL_CALENDAR (DATE_HOLIDAY,YEAR_) values ('"
							+ strHoliday
							+ "',"
							+ strHoliday.substring(0, 4)
							+ ")";
					if (dbOP.executeUpdateWithTrans(strSQLQuery, null, null,
							false) == -1)
						strErrMsg = "Failed to save.";
				}
			}
		}
		
		//get information now. 
		Vector vDays   = new Vector();
		Vector vMonth  = new Vector();
		Vector vDates  = new Vector();
		
		Vector vRetResult = new Vector();
		
		strSQLQuery = "select HOLIDAY_WEEKDAY from LMS_CL_CALENDAR where holiday_weekday is not null order by holiday_weekday";
		try {			
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()) 
				vDays.addElement(rs.getString(1));
			rs.close();
		
			//get day - month
			strSQLQuery = "select CAL_INDEX,MONTH_,DAY_ from LMS_CL_CALENDAR where month_ is not null order by month_,day_";
			rs = dbOP.executeQuery(strSQLQuery);
			// MONTH_ is stored zero-based, so 0 shows as "Jan." and 11 as "Dec.". Values outside 0
			// to 11 would index past this array.
			String[] astrConvertMonth = {"Jan.","Feb.","March","Apr.","May","June","July","Aug.","Sept.",
										 "Oct.","Nov.","Dec."};
			while(rs.next()) {
				// Three values per month/day row: the cal_index used for removal, the month name,
				// and the day.
				vMonth.addElement(rs.getString(1));
				vMonth.addElement(astrConvertMonth[rs.getInt(2)]);
				vMonth.addElement(rs.getString(3));
			}
			rs.close();
			
			// The year filter defaults to the value getTodaysDate(12) returns. A non-numeric year_
			// throws SQLException on purpose, so the whole result becomes null.
			strSQLQuery = WI.fillTextValue("year_");
			if(strSQLQuery.length() == 0) 
				strSQLQuery = WI.getTodaysDate(12);
			if(!isNumericOrNull(new String[] {strSQLQuery}))
				throw new SQLException();

			strSQLQuery = "select cal_index,DATE_HOLIDAY from LMS_CL_CALENDAR where year_ = "+
							strSQLQuery+" order by date_holiday";
							
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()) {
				vDates.addElement(rs.getString(1));
				vDates.addElement(ConversionTable.convertMMDDYYYY(rs.getDate(2)));
			}
			rs.close();
			
			// Empty lists become null placeholders. On success, the result therefore always has
			// three entries, in this order: weekday holidays, month/day holidays, and dated
			// holidays for the year.
			if(vDays.size() == 0) 
				vDays = null;
			
			if(vMonth.size() == 0)
				vMonth = null;
			
			if(vDates.size() == 0) 
				vDates = null;
			
			vRetResult.addElement(vDays);
			vRetResult.addElement(vMonth);
			vRetResult.addElement(vDates);
		}
		catch(SQLException sqlE) {
			strErrMsg = "Error in SQL Query.";
			vRetResult = null;
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
 		}
		return vRetResult;
	}
	
	/** 
	 * get holiday based on specified calendar year. 
	 * get the calendar from the beginning of the year till end of the year. 
	 * return null, if there is an error. 
	 *  index 0 -> working hour. 
	 *  index 1 -> day of week for start of the year
	 *  then for each month: total days in the month, followed by the
	 *  holidays of that month (format month/day/year)
	 *   **/
	public Vector getHolidayCalendar(DBOperation dbOP, int iYear) {
		// Returns null with a message if any query fails. On success, index 0 is the working-hour
		// Vector (five values per weekday), index 1 is the weekday of the first of January with 0
		// for Sunday, and each month then follows as its day count and that month's holiday dates.
		String strSQLQuery = null;
		ResultSet rs = null;
		
		Vector vRetResult = new Vector();
		Vector vDays   = new Vector();
		Vector vMonth  = new Vector();
		Vector vDates  = new Vector();
		Vector vWHInfo = new Vector();
		
		try {
			//get working hour also
			strSQLQuery = "select WEEK_DAY,HOUR_FR_24,MIN_FR,HOUR_TO_24,MIN_TO from LMS_CL_WH  order by week_day";
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()) {
				vWHInfo.addElement(rs.getString(1));
				vWHInfo.addElement(rs.getString(2));
				vWHInfo.addElement(rs.getString(3));
				vWHInfo.addElement(rs.getString(4));				
				vWHInfo.addElement(rs.getString(5));			
			}
			rs.close();
			
			//get all days that are HOLIDAYS.. 
			strSQLQuery = "select HOLIDAY_WEEKDAY from LMS_CL_CALENDAR where HOLIDAY_WEEKDAY is not null";
			// Weekday numbers are read as strings. The loop below finds them with indexOf, so they
			// must equal the text of Integer.toString on the weekday, such as "0" for Sunday.
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next())
				vDays.addElement(rs.getString(1));
			rs.close();
			
			strSQLQuery = "select MONTH_,DAY_ from LMS_CL_CALENDAR where month_ is not null "+
						"order by month_,day_";
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()) 
				vMonth.addElement(Integer.toString((rs.getInt(1)+1))+"/"+rs.getString(2)+"/"+Integer.toString(iYear));
			rs.close();
			
			//get holidays. 
			strSQLQuery = "select DATE_HOLIDAY from LMS_CL_CALENDAR where year_ = "+iYear+
							" order by date_holiday";
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()) 
				vDates.addElement(ConversionTable.convertMMDDYYYY(rs.getDate(1)));
			rs.close();
			
		}
		catch(SQLException sqlE) {
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
			strErrMsg = "Error in getting holiday list.";
			return null;
		}
		//walk through every day of the year starting from Jan. 1
		Calendar cal = Calendar.getInstance();
		// The calendar starts on the first of January of iYear, and the loop below advances it one
		// day at a time.
		cal.set(Calendar.YEAR, iYear);
		cal.set(Calendar.MONTH, 0);
		cal.set(Calendar.DAY_OF_MONTH, 1);

		int iMonth    = -1;
		int iDate     = 0;
		int iDayOfWeek = 0;
		String strDate = null;
		
		// DAY_OF_WEEK counts Sunday as 1, so subtracting 1 gives 0 for Sunday. For example, a year
		// that starts on a Monday stores 1.
		vRetResult.addElement(new Integer(cal.get(Calendar.DAY_OF_WEEK)-1)); // 0 - is sunday, 1 - monday,...
		// The loop stops at the first day of the next year, which processes every day of iYear
		// exactly once.
		while (cal.get(Calendar.YEAR) <= iYear ) {//run by date..	
			// iMonth is -1 only on the first day of each month. The month's length is written at
			// that point, so each month block starts with its day count, for example 28 or 29 for
			// February.
			if (iMonth == -1) {
				vRetResult.addElement(new Integer(cal.getActualMaximum(Calendar.DATE)));
				iMonth = cal.get(Calendar.MONTH);
			}
			
			iDate     = cal.get(Calendar.DATE);
			iDayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
			strDate = Integer.toString((iMonth+1))+"/"+Integer.toString(iDate)+"/"+Integer.toString(iYear);
			// A day is listed once, even if it matches more than one rule: its weekday is a weekly
			// holiday, or it is a yearly month/day holiday, or it is a dated holiday.
			if(vDays.indexOf(Integer.toString(iDayOfWeek)) != -1 || 
				vMonth.indexOf(strDate) != -1 || vDates.indexOf(strDate) != -1) 
				vRetResult.addElement(strDate);	
			
			cal.add(Calendar.DATE, 1);
			// When the next day falls in a new month, iMonth is reset. The next pass then writes
			// that month's day count before its dates.
			if (iMonth != cal.get(Calendar.MONTH) )
				iMonth   = -1;
		}//end of going date by date up to the end of the year
		
		//add working hour
		vRetResult.insertElementAt(vWHInfo,0);		
		return vRetResult;
	}
}

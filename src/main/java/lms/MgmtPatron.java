/*
 * Manages library patrons: blocking or reactivating a user's access, assigning a patron type, and
 * creating, editing, removing, viewing and listing outside members who hold no login. Each public
 * entry point reads the logged-in user from the session, validates request parameters and then
 * runs SQL through the shared DBOperation. Failures return false or null and leave a message in
 * strErrMsg, which callers read through getErrMsg. Creating or editing an outside member turns
 * auto-commit off for several statements and commits or rolls back before turning it back on.
 */
package lms;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import utility.ConversionTable;
import utility.DBOperation;
import utility.ErrorLog;
import utility.WebInterface;

public class MgmtPatron {

	/**
	 * Holds the outcome message of the last operation, error or success alike; each call
	 * overwrites it, so read it right after the call that set it.
	 */
	private String strErrMsg = null;

	public String getErrMsg() {
		return strErrMsg;
	}

	/**
	 * Values that pass here are spliced unquoted into SQL, so only text Long.parseLong accepts
	 * gets through: "12" and "-3" pass, while "", null, "1.5" and numbers beyond the long range
	 * fail.
	 */
	private static boolean isNumeric(String strVal) {
		if(strVal == null || strVal.length() == 0)
			return false;
		try {
			Long.parseLong(strVal);
			return true;
		}
		catch(NumberFormatException nfe) {
			return false;
		}
	}
	
	/**
	 * iAction -- 0 -- block user
				2 -- assign patron type
				any other -- activate user
	 */
	public boolean operateOnPatron(DBOperation dbOP, HttpServletRequest req, int iAction){
	
		// Both values come from the existing session; a missing userIndex is treated as a
		// logged-out user.
		String strAuthID = (String)req.getSession(false).getAttribute("userIndex");
		String strLoginLogIndex = (String)req.getSession(false).getAttribute("login_log_index");
		if(strAuthID == null) {
			strErrMsg = "You are logged out by system. Please login again.";
			return false;
		}
		
		String strUserIndex = req.getParameter("user_id");
		
		String strPTIndex = req.getParameter("PATRON_TYPE_INDEX");
		if(strUserIndex == null || strUserIndex.length() == 0) {
			strErrMsg = "Please enter library ID.";
			return false;			
		}
		// The patron type parameter is required and must be numeric for every action, including
		// block and activate, even though only action 2 uses it.
		if(strPTIndex == null || strPTIndex.length() == 0) {
			strErrMsg = "Patron type information is missing.";
			return false;						
		}
		if(!isNumeric(strPTIndex)) {
			strErrMsg = "Invalid patron type information.";
			return false;
		}
		// Replaces the typed library ID with the internal user index; the error message below
		// re-reads the request parameter because this variable has been overwritten with null.
		strUserIndex = dbOP.mapUIDToUIndex(strUserIndex);
		if(strUserIndex == null) {
			strErrMsg = "Library ID : "+req.getParameter("user_id")+" does not exist.";
			return false;
		}
		
		if(iAction == 2)
			return operateOnAssignPatronType(dbOP, strUserIndex, strPTIndex, strLoginLogIndex);
		
		// Any action other than 0 or 2 activates the user.
		boolean bolIsBlock = false;
		if(iAction == 0)
			bolIsBlock = true;
		
		return operateOnBlockUser(dbOP, strUserIndex, bolIsBlock, strAuthID, strLoginLogIndex);
	}
	
	/**
	 * Refuses when the chosen type's name starts with "student" in any case, or when the user's
	 * AUTH_TYPE_INDEX is "4"; otherwise inserts a user-to-type row, or updates it when one already
	 * exists.
	 */
	private boolean operateOnAssignPatronType(DBOperation dbOP, String strUserIndex, String strPTIndex, String strLoginLogIndex){
		String strSQLQuery = null;
		ResultSet rs = null;

		strSQLQuery = dbOP.mapOneToOther("LMS_PATRON_TYPE", "PATRON_TYPE_INDEX", strPTIndex, "PATRON_TYPE", null);
		if(strSQLQuery == null) {
			strErrMsg = "Patron type information is missing.";
			return false;
		}				
		//if student, cant give patron type.
		if(strSQLQuery.toLowerCase().startsWith("student")) {
			strErrMsg = "Patron type student is by default given to students and can't be changed.";		
			return false;
		}
			
		//if auth type is student, cant assign patron type
		strSQLQuery = dbOP.mapOneToOther("user_table", "user_index", strUserIndex, "AUTH_TYPE_INDEX",null);
		if(strSQLQuery != null && strSQLQuery.compareTo("4") == 0) {
			strErrMsg = " Can't modify authentication type of student.";		
			return false;
		}

		// Starts as 1 (insert) and becomes 2 (update) if the user already has a patron type row,
		// so each user keeps at most one row.
		int iAction = 1;//insert.
		int iRowUpdated = 0;
		
		try{
			strSQLQuery = "select PATRON_TYPE_INDEX from LMS_USER_PATRON_TYPE where user_index = "+strUserIndex;
			rs = dbOP.executeQuery(strSQLQuery);
			if(rs.next())
				iAction = 2;
			rs.close();		
			if(iAction == 1){//insert.
				strSQLQuery = "insert into LMS_USER_PATRON_TYPE (USER_INDEX,PATRON_TYPE_INDEX) values ("+strUserIndex+
							" , "+strPTIndex+")";
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, null, null,false);
				strErrMsg = "Patron type assigned successfully.";
			}
			else{
				strSQLQuery = "update LMS_USER_PATRON_TYPE set PATRON_TYPE_INDEX = "+strPTIndex+
							" where user_index = "+strUserIndex;
				// Updates pass the login-log index and table name with true, while inserts pass
				// nulls and false.
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, strLoginLogIndex, "LMS_USER_PATRON_TYPE",true);
				strErrMsg = "Patron type information changed successfully.";	
			}
			// A result below one is routed into the same catch block as a database error, so the
			// success message set above is replaced by the error message.
			if(iRowUpdated < 1) throw new SQLException();
		}	
		catch(SQLException sqlE){
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query",strErrorToLog,"lms.MgmtPatron","operateOnAssignPatronType(..)");
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
			return false;
		}
		
		return true;
	
	}

	/**
	 * Only a row with is_valid = 1 and is_del = 0 counts as the user's block record; with none, a
	 * block inserts a new row and an activation is refused as already active.
	 */
	private boolean operateOnBlockUser(DBOperation dbOP, String strUserIndex, boolean bolBlock, String strAuthID, 
									String strLoginLogIndex){
		String strSQLQuery = null;
		ResultSet rs = null;
		
		String strBlockUserIndex  = null;
		int iRowUpdated = 0;
		
		try{			
				strSQLQuery = "select BLOCK_INDEX from LMS_BLOCK_USER where user_index = "+strUserIndex+" and is_valid =1 and is_del = 0";
				rs = dbOP.executeQuery(strSQLQuery);
				if(rs.next())
					strBlockUserIndex = rs.getString(1);
				rs.close();
				if(strBlockUserIndex == null){//i have to insert.
					if(bolBlock == false) {
						strErrMsg = "User is already active user.";
						return false;
					}
					
					// A new row is written already blocked (BLOCK_STATUS 1), dated today and
					// stamped with the acting user's index.
					strSQLQuery = "insert into LMS_BLOCK_USER (USER_INDEX,BLOCK_STATUS,CREATE_DATE,encoded_by) " +
									"values ("+strUserIndex+" ,1,'"+((new WebInterface()).getTodaysDate())+"',"+strAuthID+")";
					iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, null, null,false);
				}
				else{//operate on block status
					// An existing row is updated even when its status already matches, so blocking
					// an already blocked user still succeeds.
					if(bolBlock)
						strSQLQuery = "update LMS_BLOCK_USER set BLOCK_STATUS = 1  where BLOCK_INDEX = "+strBlockUserIndex;
					else//activate user.
						strSQLQuery = "update LMS_BLOCK_USER set BLOCK_STATUS = 0  where BLOCK_INDEX = "+strBlockUserIndex;
					iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, strLoginLogIndex, "LMS_BLOCK_USER",true);
				}
			if(iRowUpdated < 1) throw new SQLException();
		}	
		catch(SQLException sqlE){
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query",strErrorToLog,"lms.MgmtPatron","operateOnAssignPatronType(..)");
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
			return false;
		}
		
		if(bolBlock)
			strErrMsg = "Patron access blocked successfully.";
		else
			strErrMsg = "Patron activated successfully.";//activate user.		

		return true;
	}
	
	/**
	 * iAction -- 0 -- remove outside member
				1 -- create outside member
				2 -- edit outside member
				3 -- view one member
				4 -- list members
				6 -- find member by library ID
	**/
	public Vector operateOnOutsideMember(DBOperation dbOP, HttpServletRequest req, int iAction){
		// Returns a Vector on success: empty for remove, create and edit, filled with member rows
		// for view, list and find. Returns null on failure or when a search finds nothing, with
		// the reason in strErrMsg.
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();
		WebInterface WI = new WebInterface(req);


		String strAuthID = (String)req.getSession(false).getAttribute("userIndex");
		String strLoginLogIndex = (String)req.getSession(false).getAttribute("login_log_index");
		if(strAuthID == null) {
			strErrMsg = "You are logged out by system. Please login again.";
			return null;
		}

		
		String strInfoIndex = WI.fillTextValue("info_index");//reference index.
		
		// For a lookup by library ID, the typed ID replaces the reference index.
		if(iAction == 6) {
			strInfoIndex = WI.fillTextValue("emp_id");		
			if(strInfoIndex.length() == 0) {
				strErrMsg = "Please enter Outside member Library ID.";
				return null;
			}
		}
		
		//in case of 0, 2, 3 and 5, I must get the outside member index.
		if(iAction == 0 || iAction == 2 || iAction == 3 || iAction ==5) {
			// Actions 0, 2, 3 and 5 must name an existing user by numeric index, and that user
			// must have no login_info row, since a login row marks staff, faculty or students.
			if(strInfoIndex.length() == 0) {
				strErrMsg = "Reference index is missing.";
				return null;
			}
			if(!isNumeric(strInfoIndex)) {
				strErrMsg = "Invalid reference index.";
				return null;
			}
			//make sure it is outside reference user, not staff/faculty/student.
			strSQLQuery = "select * from login_info where user_index = "+strInfoIndex;
			strSQLQuery = dbOP.getResultOfAQuery(strSQLQuery, 0);
			if(strSQLQuery != null) {
				strErrMsg = "Member ID does not belong to outside member ID. Please try again.";
				return null;
			}						
		}
		
		//make entity invalid.
		if(iAction == 0) {
			// Removal is a soft delete that flags the user_table row and leaves the related rows
			// in place.
			strSQLQuery = "update user_table set is_valid = 0, is_del = 1 where user_index = "+strInfoIndex;
			if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) {
				strErrMsg = "Error in invlidating the member.";
				System.out.println(strSQLQuery);
				return null;			
			}
			return vRetResult;		
		}
		
		if(iAction == 3 || iAction == 4 || iAction == 6) {		
			// An outside member is a user_table row with is_valid = 0 and is_del = 0 and no
			// login_info row, joined to its info_faculty_basic details.
			strSQLQuery = "select user_table.user_index, id_number, fname, mname, lname, gender, dob, tel_no, con_address from "+
				"user_table join info_faculty_basic on (info_faculty_basic.user_index = user_table.user_index)  where "+
				"user_table.is_valid = 0 and user_table.is_del = 0 and not exists (select * from login_info where login_info.user_index = user_table.user_index) "; 
			if(iAction == 3){
				strSQLQuery += " and user_Table.user_index = "+strInfoIndex;
			}
			else if (iAction == 6){
				strSQLQuery += " and id_number = '"+ConversionTable.replaceString(strInfoIndex, "'", "''")+"'";
			}
			else if (iAction == 4){
				// The filter is added only when emp_id_like is non-empty, and it matches the value
				// held in strInfoIndex as a prefix of either the ID number or the last name.
				if(WI.fillTextValue("emp_id_like").length() > 0)
					strSQLQuery += " and (id_number like '"+ConversionTable.replaceString(strInfoIndex, "'", "''")+
						"%' or lname like '"+ConversionTable.replaceString(strInfoIndex, "'", "''")+"%')";
			}

			strSQLQuery += " order by lname, fname";		
			
			try{
				rs = dbOP.executeQuery(strSQLQuery);
				// Each member adds nine entries in a fixed order, so member k starts at index k*9;
				// with two members the size is 18 and the second last name sits at 9 + 4 = 13.
				while(rs.next()){
					vRetResult.addElement(rs.getString(1));//user index
					vRetResult.addElement(rs.getString(2));//emp_id.
					vRetResult.addElement(rs.getString(3));//fname
					vRetResult.addElement(rs.getString(4));//mname
					vRetResult.addElement(rs.getString(5));//lname
					vRetResult.addElement(rs.getString(6));//gender
					vRetResult.addElement(ConversionTable.convertMMDDYYYY(rs.getDate(7)));//dob
					vRetResult.addElement(rs.getString(8));//tel_no
					vRetResult.addElement(rs.getString(9));//address
					
				}			
				rs.close();
				
				// An empty result is reported as null with the same message for a single view, a
				// find and a list.
				if(vRetResult.size() != 0)
					return vRetResult;
				
				strErrMsg = "No outside member created yet.";
				return null;
			}
			catch(SQLException sqlE){
				strErrMsg = "Error in SQLQuery. Please try again.";
				System.out.println(strSQLQuery);
				sqlE.printStackTrace();
				return null;
			}
		}
		
		//I must get emp id, find if user exists already. .. if exists, return null, else operation createoredit is allowed.
		String strMemberID = WI.fillTextValue("emp_id");

		if(strMemberID.length() == 0) {
			strErrMsg = "Please enter member ID.";
			return null;
		}
		
		// Rejects an ID already used by any user; when editing, the member's own row is excluded
		// so an unchanged ID passes.
		strSQLQuery = "select user_index from user_table where id_number = '"+ConversionTable.replaceString(strMemberID, "'", "''")+"'";
		if(iAction == 2) //edit.. allow you to edit same emp id.
			strSQLQuery += " and user_index <> "+strInfoIndex;
		strSQLQuery = dbOP.getResultOfAQuery(strSQLQuery, 0);
		if(strSQLQuery != null) { 
			strErrMsg = "ID : "+strMemberID+" exists.";		
			return null;
		}
		
		String strFName = WI.fillTextValue("fname");
		String strLName = WI.fillTextValue("lname");
		String strDOB   = WI.fillTextValue("dob");
		String strTelNo    = WI.fillTextValue("tel_no");
		String strAddress = WI.fillTextValue("address");

		if(strFName.length() == 0 || strLName.length() == 0) {
			strErrMsg = "Please enter First name and Last Name. Only Middle name is optional.";
			return null;
		}
		
		if(strDOB.length() == 0) {
			strErrMsg = " Please enter Date of Birth.";
			return null;
		}
		// The converter returns null for input it cannot parse, and that null is reported as a
		// format error.
		strDOB = ConversionTable.convertTOSQLDateFormat(strDOB);
		if(strDOB == null) {
			strErrMsg = "Wrong DOB format. Please enter in mm/dd/yyyy format.";
			return null;		
		}
		if(strTelNo.length() == 0 || strAddress.length() == 0) {
			strErrMsg = "Please enter Telephone number and Contact Address.";
			return null;
		}
		// Gender goes into SQL unquoted, so it must parse as an integer.
		if(!isNumeric(WI.fillTextValue("gender"))) {
			strErrMsg = "Invalid gender information.";
			return null;
		}
		
		if(iAction == 1) {//create member.
			String strOutsideMemberTypeIndex = null;
			// New members always get the patron type named 'Outside Researcher'; without that row
			// nothing is created.
			strSQLQuery = "select patron_type_index from LMS_PATRON_TYPE where patron_type ='Outside Researcher'";
			strOutsideMemberTypeIndex = dbOP.getResultOfAQuery(strSQLQuery, 0);
			if(strOutsideMemberTypeIndex == null) {
				strErrMsg = "Outside Member reference type is missing. Please contact system implementor.";
				return null;
			}
			
			// The three inserts below run as one unit, and every failure path restores auto-commit
			// before returning.
			dbOP.forceAutoCommitToFalse();
			//create user_Table entry here. 
			strSQLQuery = "insert into user_table (id_number, fname, mname, lname, create_date,is_valid, is_del) values ('"+
						ConversionTable.replaceString(strMemberID, "'", "''")+"',"+WI.getInsertValueForDB(strFName, true, null)+","+
						WI.getInsertValueForDB(WI.fillTextValue("mname"), true, null)+","+
						WI.getInsertValueForDB(strLName, true, null)+",'"+WI.getTodaysDate()+"', 0,0)";
						
			if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) {
				dbOP.forceAutoCommitToTrue();
				strErrMsg = "Failed to create user Information.";			
				return null;
			}

			//create info_faculty_basic info.
			strSQLQuery = "select user_index from user_Table where id_number = '"+ConversionTable.replaceString(strMemberID, "'", "''")+"'";
			strInfoIndex = dbOP.getResultOfAQuery(strSQLQuery, 0);
			if(strInfoIndex == null) {
				dbOP.rollbackOP();
				dbOP.forceAutoCommitToTrue();
				strErrMsg = "Member information could not be created.";			
				return null;
			}
			strSQLQuery = "insert into info_faculty_basic (user_index, C_INDEX,D_INDEX,GENDER,DOB,TEL_NO,CON_ADDRESS) values ("+
						strInfoIndex+",0,0,"+WI.fillTextValue("gender")+",'"+strDOB+"',"+
						WI.getInsertValueForDB(strTelNo, true, null)+","+
						WI.getInsertValueForDB(strAddress, true, null)+")";						
			if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) {
				dbOP.rollbackOP();
				dbOP.forceAutoCommitToTrue();
				strErrMsg = "Failed to create user additional Information.";			
				return null;
			}
			//create patron type information.
			strSQLQuery = "insert into LMS_USER_PATRON_TYPE (user_index,PATRON_TYPE_INDEX) values ("+strInfoIndex+","+
						strOutsideMemberTypeIndex+")";
			if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) {
				dbOP.rollbackOP();
				dbOP.forceAutoCommitToTrue();
				strErrMsg = "Failed to insert patron type information.";			
				return null;
			}
			// Commit happens only after all three inserts succeed, and auto-commit is restored
			// afterwards.
			dbOP.commitOP();		
			dbOP.forceAutoCommitToTrue();
			return vRetResult;
		}
		else if(iAction == 2){//edit member
			// Edit updates the name fields and the detail row in one transaction; the patron type
			// row is left unchanged.
			dbOP.forceAutoCommitToFalse();
			//update user_Table entry here. 
			strSQLQuery = "update user_table set id_number = '"+ConversionTable.replaceString(strMemberID, "'", "''")+"', fname="+
						WI.getInsertValueForDB(strFName, true, null)+", mname="+
						WI.getInsertValueForDB(WI.fillTextValue("mname"), true, null)+", lname="+
						WI.getInsertValueForDB(strLName, true, null)+" where user_index = "+strInfoIndex;
						
			if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) {
				dbOP.forceAutoCommitToTrue();
				strErrMsg = "Failed to update user Information.";			
				return null;
			}

			//update info_faculty_basic info.
			strSQLQuery = "update info_faculty_basic set GENDER="+WI.fillTextValue("gender")+",DOB='"+strDOB+"',TEL_NO="+
						WI.getInsertValueForDB(strTelNo, true, null)+",CON_ADDRESS="+
						WI.getInsertValueForDB(strAddress, true, null)+" where user_index = "+strInfoIndex;						
			if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) {
				dbOP.rollbackOP();
				dbOP.forceAutoCommitToTrue();
				strErrMsg = "Failed to update user additional Information.";			
				return null;
			}
			
			dbOP.commitOP();		
			dbOP.forceAutoCommitToTrue();
			return vRetResult;
		}
		
		// Any action not handled above (for example 5, after passing validation) ends here with
		// null.
		return null;
	}
}

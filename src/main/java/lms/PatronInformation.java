/*
 * Serves patron-facing data for a library system from SQL tables: it deletes, lists, inserts and
 * updates circulation messages, builds a five-part circulation summary, decides whether a patron
 * has outstanding issues or fines, and formats contact and parent details as HTML-ready strings.
 * Every public method returns a Vector on success and null on failure, storing a reason in
 * strErrMsg, the only state the methods share. Queries are built by string concatenation, so each
 * method first checks that any index it splices in is all digits. Lists from LmsUtil supply issue
 * and borrowing data to the summary and clearance checks.
 */
package lms;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import utility.CommonUtil;
import utility.ConversionTable;
import utility.DBOperation;
import utility.WebInterface;

public class PatronInformation {
	/**
	 * Set only on failure paths and never cleared, so after a later successful call it still holds
	 * the earlier message; read it only after a null return.
	 */
	private String strErrMsg = null;

	public String getErrMsg() {
		return strErrMsg;
	}

	/**
	 * iAction 0 deletes by info_index, 1 inserts, 3 selects one message by info_index, 4 lists all
	 * of the user's messages, and any other value, such as 2, updates by info_index; delete,
	 * insert and update return an empty Vector on success so it differs from the null failure
	 * result.
	 */
	public Vector operateOnCirculationMsg(DBOperation dbOP, HttpServletRequest req, int iAction, String strUserIndex) {
		String strSQLQuery = null;
		ResultSet rs = null;

		Vector vRetResult = new Vector();

		WebInterface WI = new WebInterface(req);

		// getSession(false) does not create a session; the logged-in user's index found here is
		// stored as ENCODED_BY on insert.
		String strAuthID = req.getSession(false) == null ? null : (String) req.getSession(false).getAttribute("userIndex");
		if (strAuthID == null) {
			strErrMsg = "You are already logged out. Please login again.";
			return null;
		}

		String strInfoIndex = WI.fillTextValue("info_index");
		// info_index is required for actions 0, 2 and 3 but may be empty for insert and list.
		if (strInfoIndex.length() == 0 && (iAction == 0 || iAction == 2 || iAction == 3)) {
			strErrMsg = "Reference index is missing.";
			return null;
		}
		//reference index is put directly into the query, so only digits are accepted.
		if (strInfoIndex.length() > 0 && !strInfoIndex.matches("\\d+")) {
			strErrMsg = "Invalid reference index.";
			return null;
		}

		if (iAction == 0) //remove information.
		{
			// Deletion happens before the user index check, so action 0 works even when
			// strUserIndex is null.
			if (dbOP.executeUpdateWithTrans("delete from LMS_PI_CIR_MSG where msg_index = " + strInfoIndex, null, null, false) == -1) {
				strErrMsg = "Error in removing message information.";
				return null;
			}
			return vRetResult;
		}
		//user index is put directly into the query, so only digits are accepted.
		if (strUserIndex == null || !strUserIndex.matches("\\d+")) {
			strErrMsg = "Invalid user index.";
			return null;
		}

		if (iAction == 3 || iAction == 4) //select for circulationist.
		{
			strSQLQuery = "select msg_index, MESSAGE,TARGET_0,TARGET_1,TARGET_2,TARGET_3,CREATE_DATE "
                          +" from LMS_PI_CIR_MSG where user_index = "+strUserIndex;

			if (iAction == 3)
				strSQLQuery += " and msg_index = "+strInfoIndex;
			else {
				// These filters come from request attributes, not parameters, and target_0 wins
				// when both are present, so only one target filter is ever applied.
				if (req.getAttribute("target_0") != null)
					strSQLQuery += " and target_0 = 1";
				else if (req.getAttribute("target_1") != null)
					strSQLQuery += " and target_1 = 1";
			}
			
			strSQLQuery += " order by msg_index";

			try {
				rs = dbOP.executeQuery(strSQLQuery);
				// Each row adds seven elements, so row k starts at 7*k and its element 6 is the
				// creation date converted by ConversionTable.
				while (rs.next()) {
					vRetResult.addElement(rs.getString(1)); //0
					vRetResult.addElement(rs.getString(2));
					vRetResult.addElement(rs.getString(3));
					vRetResult.addElement(rs.getString(4));
					vRetResult.addElement(rs.getString(5));
					vRetResult.addElement(rs.getString(6));
					vRetResult.addElement(ConversionTable.convertMMDDYYYY(rs.getDate(7))); //6
				}
				rs.close();
				
				// An empty result counts as failure here, so callers get null with "No message
				// set." rather than an empty Vector.
				if (vRetResult.size() == 0) {
					strErrMsg = "No message set.";
					return null;
				}
				
				return vRetResult;
			} catch (SQLException sqlE) {
				sqlE.printStackTrace();
				System.out.println(strSQLQuery);
				strErrMsg = "Error in SQL Query.";
				return null;
			}
		}

		//following are common information for add / edit information.
		String strMessage = WI.getInsertValueForDB(WI.fillTextValue("message"), true, null);
		if (strMessage == null) {
			strErrMsg = "Message can't be empty.";
			return null;
		}

		// Missing targets default to "0", and the digit check below then rejects any non-numeric
		// value before it reaches the query.
		String strTarget0 = WI.getStrValue(WI.fillTextValue("target_0"), "0");
		String strTarget1 = WI.getStrValue(WI.fillTextValue("target_1"), "0");
		String strTarget2 = WI.getStrValue(WI.fillTextValue("target_2"), "0");
		String strTarget3 = WI.getStrValue(WI.fillTextValue("target_3"), "0");
		//target values are put directly into the query, so only digits are accepted.
		if (!strTarget0.matches("\\d+") || !strTarget1.matches("\\d+") || !strTarget2.matches("\\d+") || !strTarget3.matches("\\d+")) {
			strErrMsg = "Invalid message target.";
			return null;
		}

		// Insert stamps today's date and the session user; update leaves both columns unchanged.
		if (iAction == 1) {//create only when adding circulatin message.
			strSQLQuery = "insert into LMS_PI_CIR_MSG (USER_INDEX,MESSAGE,TARGET_0,TARGET_1,TARGET_2,TARGET_3,CREATE_DATE,ENCODED_BY) values ("+strUserIndex+","+strMessage+
						","+strTarget0+","+strTarget1+","+strTarget2+","+strTarget3+",'"+WI.getTodaysDate()+"',"+strAuthID+")";
		} else {
			strSQLQuery = "update LMS_PI_CIR_MSG set message = " + strMessage + ", target_0="+strTarget0+",TARGET_1="+
							strTarget1+",TARGET_2="+strTarget2+",TARGET_3="+strTarget3+" where msg_index = " + strInfoIndex;
		}

		// executeUpdateWithTrans signals failure with -1; the query is printed to help trace the
		// failure.
		if (dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) {
			strErrMsg = "Error in SQLQuery.";
			System.out.println(strSQLQuery);
			return null;
		}
		return vRetResult;
	}

	//get all required information as overview.
	//strUserIndex is not null.
	/*
		2D vector with following information .
		0. Circulation Details - Total Issued(return now),Overdue,Fine Balance,Running Fine,Reservations - 0,1,2,3,4
		1. Circulation Setting
		2. Circulation Stat - Issued(this month),Fine(this month),Fine Balance
		3. message set for you.
		4. announcements.
	*/
	public Vector getSummary(DBOperation dbOP, String strUserIndex) {
		// Builds five sub-vectors in sequence and returns them only if every query succeeds;
		// entries 2 and 4 of the circulation details start as placeholders and are filled by later
		// queries.
		String strSQLQuery = null;
		Vector vRetResult = new Vector();
		Vector vTempStorage = null;
		ResultSet rs = null;
		WebInterface WI = new WebInterface();

		Vector vCirculationDtls = new Vector();
		Vector vCirculationSetting = new Vector();
		Vector vCirculationStat = new Vector();
		Vector vCirculationMsg = new Vector();
		Vector vAnnouncement = new Vector();
		
		String strPatronTypeIndex = null;

		//user index is put directly into the query, so only digits are accepted.
		if (strUserIndex == null || !strUserIndex.matches("\\d+")) {
			strErrMsg = "Invalid user index.";
			return null;
		}

		LmsUtil lmsUtil = new LmsUtil();
		vTempStorage = lmsUtil.getUserBookIssueInfo(dbOP, strUserIndex);
		// The issue list holds an overdue count at element 0 followed by 21-element records;
		// offset 1 of a record equal to "2" counts as return-now and offset 15 is a Double running
		// fine. Example: 42 record elements with one "2" gives entry 0 as "2(1)".
		if (vTempStorage != null && vTempStorage.size() > 0) {
			int iTotalIssued = 0, iTotalOverdue = 0, iReturnNow = 0;
			double dTotRunningFine = 0d;

			// The head must be removed before the loop so the records line up at multiples of 21.
			iTotalOverdue = Integer.parseInt((String) vTempStorage.remove(0));
			for (int i = 0; i < vTempStorage.size(); i += 21) {
				++iTotalIssued;
				if (vTempStorage.elementAt(i + 1).equals("2"))
					++iReturnNow;
				dTotRunningFine += ((Double) vTempStorage.elementAt(i + 15)).doubleValue();
			}

			vCirculationDtls.addElement(Integer.toString(iTotalIssued) +"("+Integer.toString(iReturnNow) +")"); //0
			vCirculationDtls.addElement(Integer.toString(iTotalOverdue)); //1
			// Placeholders keep indexes 2 and 4 in place; setElementAt below would throw
			// ArrayIndexOutOfBoundsException if they were missing.
			vCirculationDtls.addElement(null); //2
			vCirculationDtls.addElement(CommonUtil.formatFloat(dTotRunningFine, true)); //3
			vCirculationDtls.addElement(null); //4
		} else {
			vCirculationDtls.addElement("0"); //0
			vCirculationDtls.addElement("0"); //1
			vCirculationDtls.addElement(null); //2
			vCirculationDtls.addElement("0.00"); //3
			vCirculationDtls.addElement(null); //4
		}

		//Get total fine balance(outstanding amount.)
		strSQLQuery = "select sum(FINE_BALANCE) from LMS_BOOK_FINE where user_index = "+strUserIndex;
		try {
			rs = dbOP.executeQuery(strSQLQuery);
			// sum() with no matching rows still returns one row holding SQL NULL, and getDouble
			// turns NULL into 0, so the balance formats as zero.
			rs.next();
			vCirculationDtls.setElementAt(CommonUtil.formatFloat(rs.getDouble(1), true), 2); //index 2.
			rs.close();
	
			//check if there are valid reservation
			strSQLQuery = "select RESERVATION_STAT, count(*) from LMS_GEN_RESERVE where user_index = "+strUserIndex + " and EXPIRE_DATE >='"+
			WI.getTodaysDate()+"' and (RESERVATION_STAT = 1 or RESERVATION_STAT = 2) group by RESERVATION_STAT";

			rs = dbOP.executeQuery(strSQLQuery);
			int iTotRes = 0, iTotReady = 0;
			// Only statuses 1 and 2 are grouped; status 1 counts as ready and both add to the
			// total. Example: rows (1,3) and (2,1) give "4(3)", while no rows give "0".
			while(rs.next()) {
				if(rs.getInt(1) == 1)
					iTotReady += rs.getInt(2);
				iTotRes += rs.getInt(2);
			}
			rs.close();
			if (iTotRes == 0)
				vCirculationDtls.setElementAt(Integer.toString(iTotRes), 4);
			else
				vCirculationDtls.setElementAt(Integer.toString(iTotRes)+"("+Integer.toString(iTotReady)+")", 4);
	
			// vTempStorage is reused for borrowing info and must stay unchanged until the
			// issue-allowed check further down, which reads its elements 12 and 13.
			vTempStorage = lmsUtil.getUserBorrowInfo(dbOP, strUserIndex);
			if (vTempStorage != null && vTempStorage.size() > 0) {
				strPatronTypeIndex = (String)vTempStorage.elementAt(1);
				vCirculationSetting.addElement(vTempStorage.elementAt(3));
				vCirculationSetting.addElement(vTempStorage.elementAt(4));
				vCirculationSetting.addElement(vTempStorage.elementAt(6));
				// Elements are copied in the order 3, 4, 6, 5, 8, so setting positions do not
				// follow source positions.
				vCirculationSetting.addElement(vTempStorage.elementAt(5));
				vCirculationSetting.addElement(vTempStorage.elementAt(8));
			} else {
				vCirculationSetting.addElement("not set");
				vCirculationSetting.addElement("not set");
				vCirculationSetting.addElement("not set");
				vCirculationSetting.addElement("not set");
				vCirculationSetting.addElement("not set");
			}

			String strMonthDateFr    = null;
			String strMonthDateTo    = null;
			String strTemp           = null;
	
			//strTemp is used for temp storage.
			//get first and last date of current month.
			
			int iMonth = 0;
			// The month length is found by starting at day 27 and stepping one day at a time until
			// the month changes. Example: in a non-leap February the first step reaches day 28 and
			// counts it, and the next step leaves the month, giving 28; a 31-day month counts 28,
			// 29, 30, 31.
			int iMaxDayInMonth = 27;
			
			Calendar cal = Calendar.getInstance();
			iMonth = cal.get(Calendar.MONTH);
			cal.set(Calendar.DATE, 1);
			// Built as year, dash and unpadded month number, so single-digit months have no
			// leading zero; "-1" and "-<last day>" are appended afterwards to form the range
			// bounds.
			strMonthDateFr = new StringBuffer().append(cal.get(Calendar.YEAR)).append("-").append(Integer.toString(iMonth+1)).toString();
			strMonthDateTo = strMonthDateFr;
			
		    cal.set(Calendar.DATE, 27);
		    while(true) {
		    	cal.add(Calendar.DATE, 1);
		    	if (cal.get(Calendar.MONTH) != iMonth)
		    		break;
		    	++iMaxDayInMonth;
		    }
		    
		    strMonthDateFr = new StringBuffer().append(strMonthDateFr).append("-1").toString();
		    strMonthDateTo = new StringBuffer().append(strMonthDateTo).append("-").append(Integer.toString(iMaxDayInMonth)).toString();
		    
			//Get Total Issued (Issued this month in parenthesis);
			//eg. 10(2)
			strSQLQuery = "select count(*) from lms_book_issue where user_index = "+strUserIndex;
		    rs = dbOP.executeQuery(strSQLQuery);
		    rs.next();
		    strTemp = rs.getString(1);
		    rs.close();
	
		    strSQLQuery = "select count(*) from lms_book_issue where user_index = "+strUserIndex+" and " +
		    				"date_issued between '"+strMonthDateFr+"' and '"+strMonthDateTo+"'";
		    rs = dbOP.executeQuery(strSQLQuery);
		    rs.next();
		    vCirculationStat.addElement(strTemp +"("+ rs.getString(1)+")");
		    rs.close();
	
		    //total fine - total fine this month.
		    strSQLQuery = "select sum(FINE_AMOUNT) from LMS_BOOK_FINE where user_index = "+strUserIndex;
		    rs = dbOP.executeQuery(strSQLQuery);
		    rs.next();
		    strTemp = CommonUtil.formatFloat(rs.getDouble(1), true);
		    rs.close();
	
		    // This month's fine is shown after a space, as "total (month)", unlike the issued
		    // entry.
		    strSQLQuery = "select sum(FINE_AMOUNT) from LMS_BOOK_FINE where CREATE_DATE between '"+strMonthDateFr+"' " +
		    			  "and '"+strMonthDateTo+"' and user_index = "+strUserIndex;
		    rs = dbOP.executeQuery(strSQLQuery);
		    rs.next();
		    vCirculationStat.addElement(strTemp +" ("+ CommonUtil.formatFloat(rs.getDouble(1), true)+")");
		    rs.close();
	
		    //total outstanding fine balance.
		    strSQLQuery = "select sum(FINE_BALANCE) from LMS_BOOK_FINE where user_index = "+strUserIndex;
		    rs = dbOP.executeQuery(strSQLQuery);
		    rs.next();
		    vCirculationStat.addElement(CommonUtil.formatFloat(rs.getDouble(1), true));
		    rs.close();
		    
		    //now get all message set.
		    
		    strSQLQuery = "select message from LMS_PI_CIR_MSG where user_index = "+strUserIndex;
		    rs = dbOP.executeQuery(strSQLQuery);
		    while(rs.next())
		    	vCirculationMsg.addElement(rs.getString(1));
		    rs.close();
	
		    // if book issue not allowed, show message.
	    	if(vTempStorage != null && vTempStorage.size() > 0 && vTempStorage.elementAt(12).equals("0") )
	    		vCirculationMsg.addElement("Book issue not allowed. Reason : "+vTempStorage.elementAt(13));
	
			//FINALLY - GET ANNOUNCEMENT after all information is retrieved.
	    	strSQLQuery = "select SUBJECT,DESCRIPTION from LMS_ANNOUNCEMENT where (user_index="+strUserIndex+" or patron_type_index = "+
				strPatronTypeIndex+") and start_date <='"+WI.getTodaysDate()+"' and (end_date is null or end_date >='"+WI.getTodaysDate()+
				"') and is_valid = 1";
		    rs = dbOP.executeQuery(strSQLQuery);
		    while(rs.next()) {
		    	// Stored as subject, description pairs, so announcement k sits at 2k and 2k+1.
		    	vAnnouncement.addElement(rs.getString(1));
		    	vAnnouncement.addElement(rs.getString(2));
		    }
			rs.close();
			
		    // Callers rely on this fixed order: details, setting, stat, messages, announcements.
		    vRetResult.addElement(vCirculationDtls);
		    vRetResult.addElement(vCirculationSetting);
		    vRetResult.addElement(vCirculationStat);
		    vRetResult.addElement(vCirculationMsg);
			vRetResult.addElement(vAnnouncement);
	
	    	return vRetResult;
		}
		catch(SQLException sqlE) {
			// Any SQL failure discards the partly built sub-vectors and returns null.
			strErrMsg = "Error in sql Query.";
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
	    	return null;
		}
	}

	//get all info needed to check if user is cleared
	public Vector queryForClearance(DBOperation dbOP, String strUserIndex) {
		// Returns the details when the outstanding balance is above zero or a book is issued.
		// Otherwise (cleared) it returns an empty Vector, and null on error.
		String strSQLQuery = null;
		Vector vTempStorage = null;
		ResultSet rs = null;
		LmsUtil lmsUtil = new LmsUtil();

		Vector vCirculationDtls = new Vector();

		int iTotalIssued = 0;
		double dOSBalance = 0d;

		//user index is put directly into the query, so only digits are accepted.
		if (strUserIndex == null || !strUserIndex.matches("\\d+")) {
			strErrMsg = "Invalid user index.";
			return null;
		}

		vTempStorage = lmsUtil.getUserBookIssueInfo(dbOP, strUserIndex);
		// Reads the same issue list layout as getSummary but skips the running fine, which the
		// clearance decision does not use.
		if (vTempStorage != null && vTempStorage.size() > 0) {
			int iTotalOverdue = 0, iReturnNow = 0;

			iTotalOverdue = Integer.parseInt((String) vTempStorage.remove(0));
			for (int i = 0; i < vTempStorage.size(); i += 21) {
				++iTotalIssued;
				if (vTempStorage.elementAt(i + 1).equals("2"))
					++iReturnNow;
			}

			vCirculationDtls.addElement(Integer.toString(iTotalIssued) +"("+Integer.toString(iReturnNow) +")"); //0
			vCirculationDtls.addElement(Integer.toString(iTotalOverdue)); //1
			vCirculationDtls.addElement(null); //2
		} else {
			vCirculationDtls.addElement("0"); //0
			vCirculationDtls.addElement("0"); //1
			vCirculationDtls.addElement(null); //2
		}

		//Get total fine balance(outstanding amount.)
		strSQLQuery = "select sum(FINE_BALANCE) from LMS_BOOK_FINE where user_index = "+strUserIndex;
		try {
			rs = dbOP.executeQuery(strSQLQuery);
			rs.next();
			dOSBalance = rs.getDouble(1);
			vCirculationDtls.setElementAt(CommonUtil.formatFloat(dOSBalance, true), 2); //index 2.
			rs.close();

			// Example: a balance of 0 with no issued records returns an empty Vector, meaning
			// cleared; a positive balance or any issued record returns the details.
			if (dOSBalance > 0d || iTotalIssued > 0)
				return vCirculationDtls;

			return new Vector();
		}
		catch(SQLException sqlE) {
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
			strErrMsg = "Error in sql query. Please try again.";
	    	return null;
		}
	}
	
	/**
	 * Returns four strings: resident address, emergency contact, father details and mother
	 * details, each using <br> for line breaks.
	 */
	public Vector getMorePersonalInfo(DBOperation dbOP, String strUserIndex){
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();
		//user index is put directly into the query, so only digits are accepted.
		if (strUserIndex == null || !strUserIndex.matches("\\d+")) {
			strErrMsg = "Invalid user index.";
			return null;
		}
		strSQLQuery = "select RES_HOUSE_NO,RES_CITY,RES_PROVIENCE,RES_COUNTRY,RES_ZIP,RES_TEL,"+
			"EMGN_PER_NAME,EMGN_PER_REL, EMGN_HOUSE_NO, EMGN_CITY, EMGN_PROVIENCE, EMGN_COUNTRY,EMGN_ZIP, EMGN_TEL "+
			"from INFO_CONTACT where user_index="+strUserIndex;
	
		try{
			String strResAddress = null;
			String strEmerAddr = null;
			rs = dbOP.executeQuery(strSQLQuery);
			// Only the first contact row is used; with no row, entries 0 and 1 stay null.
			if(rs.next()){	
				//1 resident address
				if(rs.getString(1) != null)
					strResAddress = rs.getString(1);
				if(rs.getString(2) != null){
					if(strResAddress == null)
						strResAddress = rs.getString(2);
					else
						strResAddress +=  ", "+rs.getString(2);
				}
				if(rs.getString(3) != null){
					if(strResAddress == null)
						strResAddress = rs.getString(3);
					else
						strResAddress += ", "+rs.getString(3);
				}
				if(rs.getString(4) != null){
					if(strResAddress == null)
						strResAddress = rs.getString(4);
					else
						strResAddress +=  ", "+rs.getString(4);
				}
				// Telephone goes on its own line after house number, city, province and country,
				// which are joined by ", ".
				if(rs.getString(6) != null){
					if(strResAddress == null)
						strResAddress = "Tel#. "+rs.getString(6);
					else
						strResAddress +=  "<br>Tel#. "+rs.getString(6);
				}
				//emergency address.
				if(rs.getString(7) != null)
					strEmerAddr = rs.getString(7)+"<br>";
				// The emergency name ends in <br> and the house number follows it with no comma.
				// Example: name A, house B and city C give "A<br>B, C".
				if(rs.getString(9) != null){
					if(strEmerAddr == null)
						strEmerAddr = rs.getString(9);
					else
						strEmerAddr +=  rs.getString(9);
				}
				if(rs.getString(10) != null){
					if(strEmerAddr == null)
						strEmerAddr = rs.getString(10);
					else
						strEmerAddr +=  ", "+rs.getString(10);
				}
				if(rs.getString(11) != null){
					if(strEmerAddr == null)
						strEmerAddr = rs.getString(11);
					else
						strEmerAddr +=  ", "+rs.getString(11);
				}
				if(rs.getString(12) != null){
					if(strEmerAddr == null)
						strEmerAddr = rs.getString(12);
					else
						strEmerAddr +=  ", "+rs.getString(12);
				}
				if(rs.getString(14) != null){
					if(strEmerAddr == null)
						strEmerAddr = "Tel#. "+rs.getString(14);
					else
						strEmerAddr +=  "<br>Tel#. "+rs.getString(14);
				}
	
			}
			rs.close();
			vRetResult.addElement(strResAddress); //0 = resident address
			vRetResult.addElement(strEmerAddr);   //1 = emergency address
					
			// Reset to "" before reuse, so missing parent data yields empty strings, not null as
			// for the addresses.
			strResAddress = "";
			strEmerAddr = "";
			//get father and mother name
			strSQLQuery = "select F_NAME,"+
			"F_OCCUPATION,"+
			"F_COMP_NAME,"+
			"F_TEL,"+
			"F_COMP_ADDR,"+
			"F_EMAIL, "+
			"M_NAME, "+
			"M_OCCUPATION,"+
			"M_COMP_NAME, "+
			"M_TEL, "+
			"M_COMP_ADDR,"+
			"M_EMAIL "+
			" from INFO_PARENT where user_index = "+strUserIndex;
			rs = dbOP.executeQuery(strSQLQuery);
			if(rs.next()){
			//father information
				if(rs.getString(1) != null){
					// Father details are built only when a name exists, in the order name, company
					// name, company address, telephone, email, each line but email ending in <br>.
					strResAddress = rs.getString(1)+"<br>";
					
					if(rs.getString(3) != null)
						strResAddress += rs.getString(3)+"<br>";
					if(rs.getString(5) != null)
						strResAddress += rs.getString(5)+"<br>";
			
					if(rs.getString(4) != null)
						strResAddress += "Tel#. "+rs.getString(4)+"<br>";
				 
				 	if(rs.getString(6) != null)
						strResAddress +=  "Email : "+rs.getString(6);
			 	}
				//mother information
				if(rs.getString(7) != null){
					strEmerAddr = rs.getString(7)+"<br>";
			
					if(rs.getString(9) != null)
						strEmerAddr += rs.getString(9)+"<br>";
					if(rs.getString(11) != null)
						strEmerAddr += rs.getString(11)+"<br>";
			
					if(rs.getString(10) != null)
						strEmerAddr += "Tel#. "+rs.getString(10)+"<br>";
			
					if(rs.getString(12) != null)
						strEmerAddr += "Email : "+rs.getString(12);
				}
			}
			rs.close();
			vRetResult.addElement(strResAddress);    //2 father information
			vRetResult.addElement(strEmerAddr);      //3 mother information
			return vRetResult;
		}catch(SQLException sqlE){sqlE.printStackTrace();
			System.out.println(strSQLQuery);
			strErrMsg = "Error in SQL Query."; return null;
		}
	}
}

/*
 * Checks whether a library item can be lent to a patron, works out its due date and fine settings
 * from the borrowing-policy tables, and records issues, renewals and returns along with their
 * book-status and reservation changes. The lookup methods build positional Vectors whose values a
 * form sends back as indexed request parameters. issueBookNew, renewBook and returnBookNew then
 * read those parameters. issueBookNew turns auto-commit off, takes the class-wide lock, creates an
 * issue code and calls renewBook first, so renewals and new issues share one transaction and one
 * code. Methods report failure through a null or 0 result plus text left in strErrMsg.
 */
package lms;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import utility.CommonUtil;
import utility.ConversionTable;
import utility.DBOperation;
import utility.ErrorLog;
import utility.WebInterface;

/**
 * One instance has a single message slot, so a caller reads getErrMsg right after the call whose
 * result it is checking; the lock below is static and shared by all instances.
 */
public class BookIssue {
	/**
	 * Holds the last message set by any method of this instance. Failures put the reason here, and
	 * issueBookNew also leaves its success text here. Only issueBookNew clears it, just before
	 * calling renewBook.
	 */
	private String strErrMsg = null;
	/**
	 * Static, so one monitor covers every instance in this JVM. issueBookNew and returnBookNew
	 * create their code and write their rows while holding it, so those blocks do not run at the
	 * same time; each method commits only after releasing the lock.
	 */
	private static final Object APPLY_LOCK_BOOKISSUE = new Object();

	/** return strErrMsg if an error occured in any of the method in this class.
	 **/
	public String getErrMsg() {
		return strErrMsg;
	}


	/**
	 * returns issue information of a book...
	 * vector information is :
	 * 	0 : book index, 1 : acc no, 2 : barcode , 3 : book tile, 4 : book sub title, 5 : author name, 6 : material type, 7 : edition, 8 : sub edition,
	 *  9 : call no, 10 : Is checkout (1/ 0)
	 * 11 : no of copies, 12 : first element of copy detail, 13 : null, 14 : null,
	 * 15 : due date, 16 : due time, 17 : due date to display, 18 : max renew, 19 : book status (book status code), 20 : book status (book status display),
	 * 21 : fine increment, 22 : fine unit (0 = day, 1 = hour), 23 : fine max . 0 if no max
	 * 24 : Fine grace period. 0 if there is no grace period.
	 */
	public Vector getBookToIssueInfo(DBOperation dbOP, String strAccessionNo, String strUserIndex){

		// Validates one item for lending to the user and collects what the issue form needs. It
		// finds the item by accession or barcode and rejects it if it is not for checkout or if
		// the user already holds a copy of the same title. It then reads and, if needed, corrects
		// the item's status and counts its copies. Next it computes the due date, renewal limit
		// and fine settings from the patron type and circulation type. Finally it enforces the
		// per-item loan limit. Any failure returns null.
		String strSQLQuery = null;
		java.sql.ResultSet rs = null;

		Vector vRetResult = new Vector();
		Vector vTemp = null;
		String strParentBI = null;String strBookIndex = null;
		String[] astrBookStatus = null;

		LmsUtil lUtil = new LmsUtil();
		CatalogLibCol lCol = new CatalogLibCol();
		String strCirTypeIndex = null;

		// An empty entry is rejected before any query runs; null and "" both count as empty.
		if(strAccessionNo == null || strAccessionNo.length() == 0) {
			strErrMsg = "Please enter accession/ barcode number.";
			return null;
		}

		//get book info & avail detail if any.
		try {
			// Inner joins on the circulation-type and material-type tables mean an item lacking
			// either row is reported as not existing. Only valid catalog rows are searched.
			strSQLQuery =
			"select book_index, parent_book_index,BARCODE_NO,book_title,book_sub_title,author_name,material_type,book_edtion,sub_edition,call_number,CHECK_OUT, lms_lc_main.ctype_index "+
				" from lms_lc_main join LMS_CLOG_CTYPE on (LMS_CLOG_CTYPE.ctype_index = lms_lc_main.ctype_index) "+
				" join LMS_MAT_TYPE  on (LMS_MAT_TYPE.MATERIAL_TYPE_INDEX = lms_lc_main.MATERIAL_TYPE_INDEX) "+
				" where lms_lc_main.is_valid = 1";
				// The same value is bound to both placeholders, so the entry matches either an
				// accession number or a barcode. If several rows match, only the first one read is
				// used.
				strSQLQuery += " and (accession_no = ? or barcode_no = ?)";

			PreparedStatement pstmtGetBook = dbOP.getPreparedStatement(strSQLQuery);
			pstmtGetBook.setString(1, strAccessionNo);
			pstmtGetBook.setString(2, strAccessionNo);
			rs = pstmtGetBook.executeQuery();
			if(rs.next()) {
				strBookIndex = rs.getString(1);
				strParentBI = rs.getString(2);
				vRetResult.addElement(strBookIndex);//0
				// Index 1 holds the value as typed, which can be a barcode rather than the
				// accession number.
				vRetResult.addElement(strAccessionNo);//1
				vRetResult.addElement(rs.getString(3));//2
				vRetResult.addElement(rs.getString(4));//3
				vRetResult.addElement(rs.getString(5));//4
				vRetResult.addElement(rs.getString(6));//5
				vRetResult.addElement(rs.getString(7));//6
				vRetResult.addElement(rs.getString(8));//7
				vRetResult.addElement(rs.getString(9));//8
				vRetResult.addElement(rs.getString(10));//9
				vRetResult.addElement(rs.getString(11));//10
				// The circulation type is kept out of the Vector but drives the loan-policy lookup
				// and the max-loan count below.
				strCirTypeIndex = rs.getString(12);
			}
			rs.close();

			if(strBookIndex == null) {
				strErrMsg = "Book Accession number :"+strAccessionNo+" does not exist.";
				return null;
			}

			//check if the book is set for checkout
			if(((String)vRetResult.elementAt(10)).equals("0") ) {
				strErrMsg = "Book :"+strAccessionNo+" is not for check out.";
				return null;
			}

			//check if the no on or any of the copy of this book is already issued. 
			if(strParentBI == null){
				strParentBI = strBookIndex;
			}
			// Any unreturned issue row of this user on the parent or on any of its copies blocks
			// the issue. Example: parent 100 has copies 101 and 102; if the user still holds 101,
			// a request for 102 is refused.
			strSQLQuery = "select * from LMS_BOOK_ISSUE where user_index = "+strUserIndex+
							" and DATE_RETURNED is null "+
							" and exists (select * from lms_lc_main where "+
							"(book_index = "+strParentBI+" or parent_book_index = "+ strParentBI +") and book_index = lms_book_issue.book_index)";

			rs = dbOP.executeQuery(strSQLQuery);
			if(rs.next()) {
				rs.close();
				strErrMsg = "Book Accession Number : "+strAccessionNo+" (or any copy) already issued.";
				return null;
			}
			rs.close();
		 }catch (SQLException sqlE) {
 			strErrMsg = "Error in connection. Please try again.";
 			sqlE.printStackTrace();
 			System.out.println(strSQLQuery);
			return null;
 		}

		//get book avail status.
		astrBookStatus = lUtil.getOrUpdateBookStatus(dbOP, strBookIndex, null);
		if(astrBookStatus == null) {
			strErrMsg = lUtil.getErrMsg();
			return null;
		}

		//if book status says issued, verify that there is still an open issue for it.
		if(astrBookStatus == null  || astrBookStatus[0].compareTo("2") == 0){
			//i need to check if book is already issued. 
			strSQLQuery = "select book_issue_index from lms_book_issue where date_returned is null and book_index ="+
			strBookIndex;
			
			if(dbOP.getResultOfAQuery(strSQLQuery, 0) == null ){//that means update it to avail..
				strSQLQuery = "update LMS_BOOK_STAT set bs_ref_index = 1 where book_index= "+strBookIndex;
				dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);				
				astrBookStatus[0]= "1"; astrBookStatus[1] = "Available";
			}			
		}

		// getCopyDetail returns a flat list with 9 entries per copy, so the count is size/9; for
		// 27 entries, element 11 is "3".
		vTemp = lCol.getCopyDetail(dbOP, strBookIndex);
		if(vTemp == null) {
			strErrMsg = lCol.getErrMsg();
			return null;
		}
		vRetResult.addElement(Integer.toString(vTemp.size()/9));//11
		// The first entry of the copy list becomes element 12.
		vRetResult.addElement(vTemp.remove(0));//12

		//two placeholder entries.
		vRetResult.addElement(null);vRetResult.addElement(null);//13, 14

		//get due date information
		String strPatronTypeIndex = null;
 		String[] astrTemp = lUtil.getPatronTypeInfo(dbOP, strUserIndex);
 		if(astrTemp == null) {
 			strErrMsg = lUtil.getErrMsg();
 			return null;
 		}
		// Element 1 of the patron-type info is the patron type index used in both policy queries.
		strPatronTypeIndex = astrTemp[1];
		String strDueDate = null;
		String strCeilingDate = null; String strDueTime = null; String strFixedReturnDate = null;String strDueDateToDisp = null;
		String strFineIncr = null; String strFineUnit = null; String strMaxFine = null ;String strGracePeriod = null;

		// These defaults matter when no policy row matches. The due date, time and fine fields
		// stay null, element 18 becomes "-1", and an iMaxLoan of -1 skips the loan-count check.
		int iLoanPeriodUnit = 0; int iLoanPeriod = 0; int iTime = 0; int iMaxLoan = -1;int iDateDiff = 0;int iMaxRenew = -1;

		WebInterface WI = new WebInterface();


		// Reads the borrowing policy for this patron type or the generic one (null type). Only the
		// first row is used, so the descending sort on PATRON_TYPE_INDEX decides which of the two
		// applies. BORROWING_DUE is a fixed return date and OVER_RIDE_DD is a ceiling for
		// day-based due dates.
		strSQLQuery = "select BORROWING_DUE,OVER_RIDE_DD from LMS_CL_BP where (PATRON_TYPE_INDEX is null or PATRON_TYPE_INDEX = "+
						strPatronTypeIndex + ") and is_valid = 1 and is_del = 0 order by PATRON_TYPE_INDEX desc";
		try {
			rs = dbOP.executeQuery(strSQLQuery);
			if(rs.next()) {
				if(rs.getDate(1) != null) {
					strFixedReturnDate = ConversionTable.convertMMDDYYYY(rs.getDate(1));
					// A result of 1 means today lies after the fixed date, so every due date built
					// from it would already be past; the issue is refused.
					iDateDiff = ConversionTable.compareDate(WI.getTodaysDate(1), strFixedReturnDate);
					if(iDateDiff == 1) {
						strErrMsg = "System Fixed return date ("+strFixedReturnDate+") is Less than current date. Can't proceed to issue book";
						return null;
					}
				}
				if(rs.getDate(2) != null) {//check if transaction date is less than.
					strCeilingDate = ConversionTable.convertMMDDYYYY(rs.getDate(2));
				}

			}

			rs.close();
			// A ceiling already behind today blocks every issue for this patron type, whatever the
			// loan unit.
			if(strCeilingDate != null) {
				iDateDiff = ConversionTable.compareDate(WI.getTodaysDate(1), strCeilingDate);
				if(iDateDiff == 1) {
					strErrMsg = "System ceiling return date ("+strCeilingDate+") is Less than current date. Can't proceed to issue book";
					return null;
				}
			}			
			//get loan period type and period unit.
			strSQLQuery = " select LOAN_PERIOD,LOAN_PERIOD_UNIT,MAX_LOAN,MAX_RENEW,FINE_INCR,MAX_FINE,GRACE_PERIOD "+
						  " from LMS_CL_BP_CONFIG "+
						  " where is_valid = 1 and is_del = 0 and (patron_type_index = "+strPatronTypeIndex+
						  " or patron_type_index is null) and (cir_type_index = "+strCirTypeIndex+" or cir_type_index is null) ";
 
			rs = dbOP.executeQuery(strSQLQuery);
			if(rs.next()) {
				// LOAN_PERIOD_UNIT selects how the due date is built in the branches below.
				iLoanPeriodUnit = rs.getInt(2);//0: days, 1: hours, 2: system fixed date
				iMaxRenew = rs.getInt(4);
				//return fixed date.
				if(iLoanPeriodUnit == 2){
					if(strFixedReturnDate == null){
						strErrMsg = "System Fixed return date is not set for this patron type.";
						return null;
					}
					strDueDate = strFixedReturnDate;
					strDueDateToDisp = strDueDate;
				}
				else
				if(iLoanPeriodUnit != 2) {
					iLoanPeriod = rs.getInt(1);
					//get today's date...
					iMaxLoan = rs.getInt(3);
					strDueDate = WI.getTodaysDate(1);
					
					// Day loans end at the close of the due day, marked by the time "24". The
					// ceiling wins when it is earlier: a 14-day period with a ceiling 5 days away
					// gives the ceiling date.
					if(iLoanPeriodUnit == 0) {//set time to 24 hours & date to xx
						strDueDate = ConversionTable.addMMDDYYYY(strDueDate,iLoanPeriod,0,0);
						strDueTime = "24";
						if(strCeilingDate != null) {
							iDateDiff = ConversionTable.compareDate(strDueDate, strCeilingDate);
							if(iDateDiff == 1){
								strDueDate = strCeilingDate;
							}
						}
						strDueDateToDisp = strDueDate;
					}
					else {
						// Hour loans stay on today's date. getTodaysDate(27) gives the hour as a
						// decimal, which is truncated here: at 14.5 with a 3-hour period, the due
						// time is "17". The display value joins the date and the time with a
						// colon.
						iTime = (int)Float.parseFloat(WI.getTodaysDate(27));
						iTime = iTime + iLoanPeriod;
						strDueTime  = Integer.toString(iTime);
						
						strDueDateToDisp = strDueDate+":"+CommonUtil.convertFloatToHHFormat(iTime);
					}
				}

				//return fine and fine unit.
				strFineIncr       = rs.getString(5);
				// The fine unit follows the loan unit: fixed-date and day loans are fined per day,
				// and any other unit per hour.
				if(iLoanPeriodUnit == 2 || iLoanPeriodUnit == 0)
				strFineUnit       = "0";//per day
				else
				strFineUnit       = "1";//per hour
				strMaxFine        = rs.getString(6);
				strGracePeriod    = rs.getString(7);
			}

			// These entries are appended even when no policy row matched, so a successful result
			// always reaches index 24.
			vRetResult.addElement(strDueDate);//15
			vRetResult.addElement(strDueTime);//16
			vRetResult.addElement(strDueDateToDisp);//17
			vRetResult.addElement(Integer.toString(iMaxRenew));//18
			vRetResult.addElement(astrBookStatus[0]);// 19
			vRetResult.addElement(astrBookStatus[1]);//20

			vRetResult.addElement(strFineIncr);          //21
			vRetResult.addElement(strFineUnit);
			vRetResult.addElement(strMaxFine);
			vRetResult.addElement(strGracePeriod);//24

			// Counts every issue row of this user, returned or not, for this record or for rows
			// whose parent is this record, in the same circulation type. With MAX_LOAN 3 and three
			// earlier issues, the count of 3 reaches the limit and the issue is refused. A zero or
			// negative limit disables the check.
			if(iMaxLoan > 0){//check if he has already loaned max times.. He can't loan this particular item more than iMaxLoan time.
				strSQLQuery = "select count(*) from LMS_BOOK_ISSUE join lms_lc_main  on (lms_lc_main.book_index = lms_book_issue.book_index) "+
							  " where user_index = "+strUserIndex+" and (lms_lc_main.book_index = "+strBookIndex+" or parent_book_index="+strBookIndex+
							  ") and lms_lc_main.ctype_index = "+strCirTypeIndex;
				rs = dbOP.executeQuery(strSQLQuery);
				// count(*) yields exactly one row, so the result of next() is not tested.
				rs.next();
				if(rs.getInt(1) >= iMaxLoan) {
					strErrMsg = "You have already loaned this book for "+Integer.toString(rs.getInt(1))+" times. Max loan setting for this book is "+Integer.toString(iMaxLoan);
					rs.close();
					return null;
				}
			}			
		}catch (SQLException sqlE) {
 			// Unlike the first catch, this one also writes the failing query to the error log
 			// before returning null.
 			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query", strErrorToLog,"lms.BookIssue.java", "getBookToIssueInfo(..)");
 			sqlE.printStackTrace();
 			System.out.println(strSQLQuery);
			return null;
 		}

		return vRetResult;
	}

	/**
	 * returns information of a book which is going to be renewed...
	 * vector information is :
	 * 0 : due date, 1 : due time, 2 : due date to display,
	 * 3 : fine increment, 4 : fine unit (0 = day, 1 = hour), 5 : fine max . 0 if no max
	 * 6 : Fine grace period. 0 if there is no grace period, 7 : max renew.
	 */
	public Vector getBookToRenewInfo(DBOperation dbOP, String strBookIndex, String strUserIndex){

		// Uses the same due-date and fine computation as getBookToIssueInfo, but is keyed by book
		// index for an item already on loan. It makes no existence, duplicate-issue, status or
		// max-loan checks, and returns a short 8-entry Vector in a different order.
		String strSQLQuery = null;
		java.sql.ResultSet rs = null;

		Vector vRetResult = new Vector();
		LmsUtil lUtil = new LmsUtil();
		String strCirTypeIndex = null;

		//get book info & avail detail if any.
		try {
			strSQLQuery =
			"select CHECK_OUT, lms_lc_main.ctype_index,accession_no "+
				" from lms_lc_main join LMS_CLOG_CTYPE on (LMS_CLOG_CTYPE.ctype_index = lms_lc_main.ctype_index) "+
				" where lms_lc_main.is_valid = 1 and lms_lc_main.book_index = "+strBookIndex;
			// Only CHECK_OUT and the circulation type are needed. If no valid row matches, no
			// error is raised and the circulation type stays null.
			rs = dbOP.executeQuery(strSQLQuery);
			if(rs.next()) {
				if(rs.getInt(1) == 0 ) {
					strErrMsg = "Book :"+rs.getString(3)+" is not for check out.";
					rs.close();
					return null;
				}
				strCirTypeIndex = rs.getString(2);
			}
			rs.close();
		 }catch (SQLException sqlE) {
 			strErrMsg = "Error in connection. Please try again.";
 			sqlE.printStackTrace();
 			System.out.println(strSQLQuery);
			return null;
 		}


		//get due date information
		String strPatronTypeIndex = null;
 		String[] astrTemp = lUtil.getPatronTypeInfo(dbOP, strUserIndex);
 		if(astrTemp == null) {
 			strErrMsg = lUtil.getErrMsg();
 			return null;
 		}
		strPatronTypeIndex = astrTemp[1];
		String strDueDate = null;
		String strCeilingDate = null; String strDueTime = null; String strFixedReturnDate = null;String strDueDateToDisp = null;
		String strFineIncr = null; String strFineUnit = null; String strMaxFine = null ;String strGracePeriod = null;

		// Here iMaxRenew defaults to 0, so element 7 is "0" when no policy row matches, unlike the
		// -1 used at issue time.
		int iLoanPeriodUnit = 0; int iLoanPeriod = 0; int iTime = 0; int iDateDiff = 0;int iMaxRenew = 0;

		WebInterface WI = new WebInterface();

		strSQLQuery = "select BORROWING_DUE,OVER_RIDE_DD from LMS_CL_BP where (PATRON_TYPE_INDEX is null or PATRON_TYPE_INDEX = "+
						strPatronTypeIndex + ") and is_valid = 1 and is_del = 0 order by PATRON_TYPE_INDEX desc";
		try {
			rs = dbOP.executeQuery(strSQLQuery);
			if(rs.next()) {
				if(rs.getDate(1) != null) {
					strFixedReturnDate = ConversionTable.convertMMDDYYYY(rs.getDate(1));
					iDateDiff = ConversionTable.compareDate(WI.getTodaysDate(1), strFixedReturnDate);
					if(iDateDiff == 1) {
						strErrMsg = "System Fixed return date ("+strFixedReturnDate+") is Less than current date. Can't proceed to issue book";
						return null;
					}
				}
				if(rs.getDate(2) != null) {//check if transaction date is less than.
					strCeilingDate = ConversionTable.convertMMDDYYYY(rs.getDate(2));
				}

			}

			rs.close();
			if(strCeilingDate != null) {
				iDateDiff = ConversionTable.compareDate(WI.getTodaysDate(1), strCeilingDate);
				if(iDateDiff == 1) {
					strErrMsg = "System ceiling return date ("+strCeilingDate+") is Less than current date. Can't proceed to issue book";
					return null;
				}
			}			
			//get loan period type and period unit.
			strSQLQuery = " select LOAN_PERIOD,LOAN_PERIOD_UNIT,MAX_LOAN,MAX_RENEW,FINE_INCR,MAX_FINE,GRACE_PERIOD "+
						  " from LMS_CL_BP_CONFIG "+
						  " where is_valid = 1 and is_del = 0 and (patron_type_index = "+strPatronTypeIndex+
						  " or patron_type_index is null) and (cir_type_index = "+strCirTypeIndex+" or cir_type_index is null) ";

			rs = dbOP.executeQuery(strSQLQuery);
			if(rs.next()) {
				iMaxRenew = rs.getInt(4);
				iLoanPeriodUnit = rs.getInt(2);//0: days, 1: hours, 2: system fixed date
				//return fixed date.
				if(iLoanPeriodUnit == 2){
					if(strFixedReturnDate == null){
						strErrMsg = "System Fixed return date is not set for this patron type.";
						return null;
					}
					strDueDate = strFixedReturnDate;
					strDueDateToDisp = strDueDate;
				}
				else
				if(iLoanPeriodUnit != 2) {
					iLoanPeriod = rs.getInt(1);
					//get today's date...
					strDueDate = WI.getTodaysDate(1);
					
					if(iLoanPeriodUnit == 0) {//set time to 24 hours & date to xx
						strDueDate = ConversionTable.addMMDDYYYY(strDueDate,iLoanPeriod,0,0);
						strDueTime = "24";
						if(strCeilingDate != null) {
							iDateDiff = ConversionTable.compareDate(strDueDate, strCeilingDate);
							if(iDateDiff == 1){
								strDueDate = strCeilingDate;
							}
						}
						strDueDateToDisp = strDueDate;
					}else {
						iTime = (int)Float.parseFloat(WI.getTodaysDate(27));
						iTime = iTime + iLoanPeriod;
						strDueTime  = Integer.toString(iTime);						
						strDueDateToDisp = strDueDate+":"+CommonUtil.convertFloatToHHFormat(iTime);
					}
				}

				//return fine and fine unit.
				strFineIncr       = rs.getString(5);
				if(iLoanPeriodUnit == 2 || iLoanPeriodUnit == 0)
				strFineUnit       = "0";//per day
				else
				strFineUnit       = "1";//per hour
				strMaxFine        = rs.getString(6);
				strGracePeriod    = rs.getString(7);
			}

			// The order differs from the issue Vector: max renew comes last, at index 7.
			vRetResult.addElement(strDueDate);//0
			vRetResult.addElement(strDueTime);//1
			vRetResult.addElement(strDueDateToDisp);//2
			vRetResult.addElement(strFineIncr);          //3
			vRetResult.addElement(strFineUnit);
			vRetResult.addElement(strMaxFine);
			vRetResult.addElement(strGracePeriod);//6
			vRetResult.addElement(Integer.toString(iMaxRenew));//7
		}catch (SQLException sqlE) {
 			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query", strErrorToLog,"lms.BookIssue.java", "getBookToIssueInfo(..)");
 			sqlE.printStackTrace();
 			System.out.println(strSQLQuery);
			return null;
 		}

		return vRetResult;
	}

	/**
	 * method to get return date after removing all the holidays..
	 */
	public String getReturnDateAfterRemovingClosedDays(DBOperation dbOP, String strRetDate) {
		// Null or empty input comes back unchanged with a message set, so callers check getErrMsg
		// rather than the return value.
		if(strRetDate == null || strRetDate.length() == 0) {
			strErrMsg = "Return date is not having valid value.";
			return strRetDate;
		}

		WebInterface WI = new WebInterface();
		// The year is taken from the last four characters, so the input must end with a four-digit
		// year, as an MM/DD/YYYY string does.
		String strYear = strRetDate.substring(strRetDate.length() - 4);

		Calendar cal = Calendar.getInstance();
		// This Calendar first carries the return year when recurring month/day holidays are turned
		// into dates, and is later reset to the return date itself.
		cal.set(Calendar.YEAR, Integer.parseInt(strYear));

		// Each calendar row is one of three kinds, tested in this order: a weekday number, a full
		// date, or a month and day that repeats every year.
		String strSQLQuery = "select HOLIDAY_WEEKDAY,MONTH_,DAY_,DATE_HOLIDAY from LMS_CL_CALENDAR";
		try {
			ResultSet rs = dbOP.executeQuery(strSQLQuery);
			Vector vHolidayList = new Vector();
			while(rs.next()) {
				if(rs.getString(1) != null) {
					vHolidayList.addElement(rs.getString(1));
				}else
				if(rs.getDate(4) != null) {
					// Full dates and recurring holidays are stored as SQL-format strings, so
					// indexOf can compare them with the cursor date below.
					vHolidayList.addElement(ConversionTable.convertTOSQLDateFormat(rs.getDate(4)));
				}else {//date is coming from month and day.
					// MONTH_ goes straight into Calendar.MONTH, which counts January as 0.
					// Recurring holidays are placed only in the year of the return date.
					cal.set(Calendar.MONTH, rs.getInt(2));
					cal.set(Calendar.DATE, rs.getInt(3));
					vHolidayList.addElement(ConversionTable.convertTOSQLDateFormat(cal.getTime()));
				}
			}
			rs.close();

			//now start with calendar.
			Calendar calDateFr = Calendar.getInstance();

			// formatDate with format 28 yields epoch milliseconds as text, which is parsed to
			// place the cursor at today.
			calDateFr.setTimeInMillis(Long.parseLong(WI.formatDate(WI.getTodaysDate(1),28)));
			//start from the day after today.
			calDateFr.add(Calendar.DATE, 1);// add one day. 

			cal.setTimeInMillis(Long.parseLong(WI.formatDate(strRetDate, 28)));
			String strTemp = null; int iIndexOf = -1; int iIncr = 0;
			//each closed day between tomorrow and the return date moves the return date one day ahead.
			while(++iIncr <= 100 ) {
				// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so weekday entries are
				// matched as 0 to 6, with Sunday as 0.
				strTemp = Integer.toString(calDateFr.get(Calendar.DAY_OF_WEEK)-1);
				iIndexOf = vHolidayList.indexOf(strTemp);
				if(iIndexOf > -1) {
					cal.add(Calendar.DATE, 1); calDateFr.add(Calendar.DATE, 1);
					continue;
				}
				strTemp = ConversionTable.convertTOSQLDateFormat(calDateFr.getTime());
				iIndexOf = vHolidayList.indexOf(strTemp);
				if(iIndexOf > -1) {
					cal.add(Calendar.DATE, 1); calDateFr.add(Calendar.DATE, 1);
					continue;
				}
				// The closed-day tests run before this check, so a return date that falls on a
				// closed day is still pushed forward.
				if(calDateFr.getTime().getTime() >= cal.getTime().getTime() )
					break;
				
				calDateFr.add(Calendar.DATE, 1);
			}

			// The result goes back to MM/DD/YYYY text; on an SQL failure, null is returned
			// instead.
			strRetDate = ConversionTable.convertMMDDYYYY(cal.getTime());
		}catch(SQLException sqlE) {
			strErrMsg = "Error in SQLQuery.";
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
			return null;
		}
		return strRetDate;
	}


	/**
	 * issues the books (and renews the selected ones), returns the issue code if successfull.
	 **/
	public String issueBookNew(DBOperation dbOP, HttpServletRequest req){
		// Issues every filled ACCESSION_NOi row and, through renewBook, renews the selected loans,
		// all in one transaction under one issue code. For each item it checks the due date and
		// rejects items the patron already holds in any copy. It then queues the issue row, sets
		// the status to issued for the term and adjusts reservations. Any failure rolls everything
		// back and returns null.
		String strSQLQuery = null;
		WebInterface WI = new WebInterface(req);
		java.sql.ResultSet rs = null;
		// getSession(false) avoids creating a session; the logged-in staff user index becomes
		// BOOK_ISSUED_BY.
		String strAuthID = req.getSession(false) == null ? null : (String)req.getSession(false).getAttribute("userIndex");
		if(strAuthID == null) {
			strErrMsg = "You are logged out. Please login again.";
			return null;
		}

		LmsUtil lUtil = new LmsUtil();
		String strIssueCode = null ;

		//number of books to be issued.
		int iNoOfBookToIssue = Integer.parseInt(WI.getStrValue(WI.fillTextValue("max_to_issue"), "0"));

		//this is patron id.. i need to map to
		String strPatronIndex = WI.fillTextValue("user_id");
		// The form carries the patron ID, while the tables use the user index, so a null mapping
		// means the ID is unknown.
		strPatronIndex= dbOP.mapUIDToUIndex(strPatronIndex);
		if(strPatronIndex == null) {
			strErrMsg = "Patron ID : "+WI.fillTextValue("user_id")+ " does not exist.";
			return null;
		}
		// Only the presence of a patron type is checked here; a patron without one cannot borrow.
		String[] astrPatronTypeInfo = lUtil.getPatronTypeInfo(dbOP, strPatronIndex);
		if(astrPatronTypeInfo == null) {
			strErrMsg = "Patron type information not found. Please set patron type information first before issuing Library material.";
			return null;
		}

		String strAccessionNo = null; String strTemp = null;
		PreparedStatement pstmtGetBI = null;String strBookIndex = null; String strParentBI = null;
		PreparedStatement pstmtIns   = null;
		PreparedStatement pstmtChkIssue = null;
		PreparedStatement pstmtUpdateBookStat = null, pstmtInsBookStat = null;

		int iTemp = 0;
		String strSYFrom = WI.fillTextValue("sy_from");
		String strSYTo = WI.fillTextValue("sy_to");
		String strSemester = WI.fillTextValue("offering_sem");
		// The school year and term are stamped on every issue row and status row, so all three are
		// required.
		if(strSYFrom.length() == 0 || strSYTo.length() == 0 || strSemester.length() == 0){
			strErrMsg = "School year/ Term missing.";
			return null;
		}

		try{
			// Auto-commit goes off before the lock, so renewBook, called inside, finds it off and
			// leaves committing to this method.
			dbOP.forceAutoCommitToFalse();
			synchronized(BookIssue.APPLY_LOCK_BOOKISSUE){
				//create issue code.
				strIssueCode = lUtil.createIssueReturnCode(dbOP, true);
				if(strIssueCode == null) {
					strErrMsg = "Error in getting book issue code. Please try again.";
					return null;
				}
						
				strErrMsg = null;//a message of an earlier call is no failure of renewBook.
				// Renewals run first and reuse strIssueCode, so renewed and new loans print on one
				// receipt. A zero count with a message is a failure and aborts the request; zero
				// without a message just means nothing was marked for renewal.
				int iRenewed = this.renewBook(dbOP, req, strIssueCode);
				if(iRenewed == 0 && strErrMsg != null)
					return null;

				// Statements are prepared once and rebound for each form row; the term parameters
				// set below stay bound across rows.
				strSQLQuery = "select book_index,parent_book_index from lms_lc_main where (accession_no=? or BARCODE_NO=?) and is_valid =1";
				pstmtGetBI = dbOP.getPreparedStatement(strSQLQuery);

				strSQLQuery = "select * from LMS_BOOK_ISSUE where user_index = "+strPatronIndex+
								" and DATE_RETURNED is null "+
								" and exists (select * from lms_lc_main where "+
								"(book_index = ? or parent_book_index = ?) and book_index = lms_book_issue.book_index)";

				pstmtChkIssue = dbOP.getPreparedStatement(strSQLQuery);
	 
				// The bound parameters are: 1 book, 2 due date, 3 due time, 4 to 7 fine amount,
				// unit, max and grace, 8 to 10 term, and 11 max renew. Patron, date, time, issuer
				// and code are concatenated into the text, and NO_OF_RENUAL starts at 0.
				strSQLQuery = "insert into LMS_BOOK_ISSUE (BOOK_INDEX,USER_INDEX,DATE_ISSUED,TIME_ISSUED,"+
								"TO_RETURN_DATE,TO_RETURN_TIME,NO_OF_RENUAL,BOOK_ISSUED_BY,ISSUE_CODE,"+
								"FS_AMT,FS_UNIT,FS_MAX_FINE,GRACE_PERIOD,sy_from,sy_to,semester,MAX_RENEW) values (?,"+strPatronIndex+",'"+WI.getTodaysDate()+"',"+WI.getTodaysDate(27)+","+
								"?,?,0,"+
								strAuthID+",'"+strIssueCode+"',?,?,?,?,?,?,?,?)";
				pstmtIns = dbOP.getPreparedStatement(strSQLQuery);
				pstmtIns.setString(8, strSYFrom);
				pstmtIns.setString(9, strSYTo);
				pstmtIns.setString(10, strSemester);
		 
				// Issuing sets BS_REF_INDEX to 2. If the item has no status row yet, the insert
				// below creates one with the same values.
				strSQLQuery = "update lms_book_stat set BS_REF_INDEX=2,SY_FROM=?,SY_TO=?,SEMESTER=?,BOOK_STAT_UPDATED='"+WI.getTodaysDate()+"' where book_index = ?";
				pstmtUpdateBookStat = dbOP.getPreparedStatement(strSQLQuery);
				pstmtUpdateBookStat.setString(1, strSYFrom);
				pstmtUpdateBookStat.setString(2, strSYTo);
				pstmtUpdateBookStat.setString(3, strSemester);
				strSQLQuery = "insert into lms_book_stat (book_index,BS_REF_INDEX,SY_FROM,SY_TO,SEMESTER,BOOK_STAT_UPDATED) values (?,2,?,?,?,'"+WI.getTodaysDate()+"')";
				pstmtInsBookStat = dbOP.getPreparedStatement(strSQLQuery);
				pstmtInsBookStat.setString(2, strSYFrom);
				pstmtInsBookStat.setString(3, strSYTo);
				pstmtInsBookStat.setString(4, strSemester);

				// Rows are addressed by suffix: row 3 reads ACCESSION_NO3, BORROWING_DUE3 and so
				// on. Rows with an empty accession are skipped without error.
				for(int i = 0; i < iNoOfBookToIssue; ++i){
					strAccessionNo = WI.fillTextValue("ACCESSION_NO"+i);
					if(strAccessionNo.length() == 0) continue;
					strTemp = WI.fillTextValue("BORROWING_DUE"+i);
					if(strTemp.length() == 0) {
						strErrMsg = "Due date can't be empty for Accession No : "+strAccessionNo;
						dbOP.rollbackOP();
						return null;
					}
					// A null result means the form date could not be parsed.
					strTemp = ConversionTable.convertTOSQLDateFormat(strTemp);
					if(strTemp == null) {
						strErrMsg = "Wrong Return date format for Book accession number : "+strAccessionNo;
						dbOP.rollbackOP();
						return null;
					}
					// compareDate returns a positive value when today is later than the due date,
					// so a due date equal to today passes.
					if(ConversionTable.compareDate(WI.getTodaysDate(1), WI.fillTextValue("BORROWING_DUE"+i))>0){
						strErrMsg = "Due date is less than today's date. Please try again.";
						dbOP.rollbackOP();
						return null;
					}
					pstmtIns.setString(2, strTemp);
					// Missing optional fields take defaults: the due time becomes "24" (end of
					// day), and the fine settings and max renew become "0".
					pstmtIns.setString(3, WI.getStrValue(WI.fillTextValue("BORROWING_DUE_TIME"+i),"24"));
					pstmtIns.setString(4, WI.getStrValue(WI.fillTextValue("FINE_INCR"+i),"0"));
					
					pstmtIns.setString(5, WI.getStrValue(WI.fillTextValue("FINE_UNIT"+i),"0"));
					
					pstmtIns.setString(6, WI.getStrValue(WI.fillTextValue("FINE_MAX"+i),"0"));
					pstmtIns.setString(7, WI.getStrValue(WI.fillTextValue("FINE_GRACE"+i),"0"));
					pstmtIns.setString(11, WI.getStrValue(WI.fillTextValue("MAX_RENEW"+i),"0"));

					pstmtGetBI.setString(1, strAccessionNo);
					pstmtGetBI.setString(2, strAccessionNo);

					// The entry matches either the accession number or the barcode; only the first
					// matching valid row is used.
					rs = pstmtGetBI.executeQuery();
					if(rs.next()) {
						strBookIndex = rs.getString(1);
						strParentBI = rs.getString(2);
						if(strParentBI == null) {
							strParentBI = strBookIndex;
						}
						pstmtChkIssue.setString(1, strParentBI);
						pstmtChkIssue.setString(2, strParentBI);
						
						pstmtIns.setString(1, strBookIndex);
						
						rs.close();
						rs = pstmtChkIssue.executeQuery();
						// Any unreturned loan of this patron on the same title family rolls back
						// the whole request, renewals included.
						if(rs.next()) {
							rs.close();
							pstmtIns.clearBatch();
							strErrMsg = "Book Accession Number : "+strAccessionNo+" (or any copy) already issued.";
							dbOP.rollbackOP();
							return null;
						}
						rs.close();
						// The insert is only queued here; the batch runs after the loop, so all
						// issue rows are written together at the end.
						pstmtIns.addBatch();
						
						//change the status. 
						if(lUtil.getOrUpdateBookStatus(dbOP, strBookIndex, "2") == null) {
							strErrMsg = "Error in changing book status.";
							dbOP.rollbackOP();
							return null;
						}

						//set book status to issued, insert the status row if there is none.
						pstmtUpdateBookStat.setString(4, strBookIndex);
						// executeUpdate returns the row count. A count of 0 means the item has no
						// status row yet, so the insert below adds one, and that insert must
						// report at least one row.
						iTemp = pstmtUpdateBookStat.executeUpdate();
						if(iTemp == -1){
							strErrMsg = "Error in updating book status to issued.";
							dbOP.rollbackOP();
							return null;
						}							
						if(iTemp == 0) {
							pstmtInsBookStat.setString(1, strBookIndex);
							iTemp = pstmtInsBookStat.executeUpdate();
							if(iTemp < 1) {
								strErrMsg = "Error in updating book status to issued.";
								dbOP.rollbackOP();
								return null;
							}
						}					
						

						//Finally i have to check if there is any reservation for this item. 
						//if there is reserve, then reset it.
						if(strParentBI == null)
							strParentBI = strBookIndex;
						
												
						// The patron's own reservation on this copy or on its parent is fulfilled
						// by this loan and is deleted.
						strSQLQuery = "delete from LMS_GEN_RESERVE where user_index = "+strPatronIndex+" and (book_index = "+strBookIndex+" or book_index = "+strParentBI+")";
						dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
						
						//reset the reservation index for issued book--- it can be either issued/ or can be any other copy.  
						strSQLQuery = "select RESERVE_INDEX from LMS_GEN_RESERVE where book_index = "+
									strBookIndex+" and RES_TYPE = 1 and RESERVATION_STAT=1";
						rs = dbOP.executeQuery(strSQLQuery);											
						if(rs.next()) {
							strSQLQuery = "update LMS_GEN_RESERVE set RESERVATION_STAT=2 where RESERVE_INDEX="+rs.getString(1);
							rs.close();
							dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
						}
						rs.close();
						
						//reset if any other copy of the book is reserved.. --- get the next copy which is not reserved specifically reset.
						strSQLQuery = "select RESERVE_INDEX from LMS_GEN_RESERVE where book_index = "+
									strBookIndex+" and RES_TYPE = 0 and RESERVATION_STAT=1";
						rs = dbOP.executeQuery(strSQLQuery);											
						if(rs.next()) {
							strTemp = rs.getString(1);
							rs.close();
							strSQLQuery = "select book_index from lms_lc_main where (book_index = "+strParentBI+
											" or parent_book_index = "+strParentBI+") and not exists "+
											"(select * from LMS_GEN_RESERVE where LMS_GEN_RESERVE.book_index = "+
											"lms_lc_main.book_index) ";//get the next copy.

							rs = dbOP.executeQuery(strSQLQuery);											
							if(rs.next()) {//update the book index of the reserve to this copy.	
								dbOP.executeUpdateWithTrans("update LMS_GEN_RESERVE set book_index = "+rs.getString(1)+
							" where RESERVE_INDEX="+strTemp, null, null, false);	
							}
							else {//reset it becuase all the copies are reserved.
								dbOP.executeUpdateWithTrans("update LMS_GEN_RESERVE set RESERVATION_STAT=2 where RESERVE_INDEX="+strTemp, null, null, false);	
							}
						}
						rs.close();						
					}
					else {
						rs.close();
						strErrMsg = "Book Accession Number :"+strAccessionNo+" is invalid.";
						dbOP.rollbackOP();
						return null;
					}
				}
				
				//i have to add batch..
				if(pstmtIns.executeBatch().length > 0) {
					if(iRenewed > 0)
						strErrMsg = "Book issued and renewed successfully.";
					else					
						strErrMsg = "Book issued successfully.";
				}
				else {
					if(iRenewed > 0)
						strErrMsg = "Book renewed successfully.";
					else {
						strErrMsg = "No book selected to issue/renew.";
						dbOP.rollbackOP();
						strIssueCode = null;
					}
				}
			}
			
			// The commit and the restoring of auto-commit happen after the lock is released. On
			// the nothing-selected path, the commit follows the rollback and has nothing left to
			// save.
			dbOP.commitOP();
			dbOP.forceAutoCommitToTrue();
		}catch(SQLException sqlE) {
			
			// Any SQL failure rolls back the shared transaction, renewals included, and returns
			// null.
			strErrMsg = "Error in issuing book . Please contact system admin.";
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
			dbOP.rollbackOP();
			return null;
		}
		
		return strIssueCode;
	}

	/**
	 * saves renewal of book and returns the no of book renewed..
	 **/
	public int renewBook(DBOperation dbOP, HttpServletRequest req, String strIssueCode) {
		// Closes each selected loan as returned and posts an overdue fine when one is given. It
		// then opens a new issue row for the same item, with the renewal count raised by one. It
		// returns how many new rows were written, or 0 on failure or when nothing is selected.
		String strSQLQuery = null;
		ResultSet rs = null;
		WebInterface WI = new WebInterface(req);
		// The session, term and patron checks of issueBookNew are repeated so that this method can
		// also be called on its own.
		String strAuthID = req.getSession(false) == null ? null : (String)req.getSession(false).getAttribute("userIndex");
		if(strAuthID == null) {
			strErrMsg = "You are already logged out. Plase login again.";
			return 0;
		}
 
		String strSYFrom = WI.fillTextValue("sy_from");
		String strSYTo = WI.fillTextValue("sy_to");
		String strSemester = WI.fillTextValue("offering_sem");
		if(strSYFrom.length() == 0 || strSYTo.length() == 0 || strSemester.length() == 0){
			strErrMsg = "School year/ Term missing.";
			return 0;
		}
 
		String strPatronIndex = WI.fillTextValue("user_id");
		strPatronIndex= dbOP.mapUIDToUIndex(strPatronIndex);
		if(strPatronIndex == null) {
			strErrMsg = "Patron ID : "+WI.fillTextValue("user_id")+ " does not exist.";
			return 0;
		}

		// max_renew_list is the number of renewal rows on the form. A value of 0 returns 0 with no
		// message, which issueBookNew reads as nothing renewed.
		int iRenewNo = Integer.parseInt(WI.getStrValue(WI.fillTextValue("max_renew_list"), "0"));
		if(iRenewNo == 0) {			
			return 0;
		}
		
		PreparedStatement pstmtReturn = null;
		PreparedStatement pstmtInsFine = null;
		PreparedStatement pstmtIssue = null;
		String strFineTypeIndex = null;
		String strTemp = null;
		
		//one vector with the return, fine and new issue info of each book to renew (11 entries per book).		
		Vector vBookIndex = new Vector();
		// Each selected row (a non-empty issue_indexi) adds 11 entries: 0 old issue index, 1 book
		// index, 2 fine amount, 3 current renewal count, 4 to 8 fine settings and max renew, 9 due
		// date in SQL format, and 10 due time. The entries of each row start at a multiple of 11,
		// so the second selected book occupies 11 to 21.
		for(int i = 0; i < iRenewNo; ++i) {
			strTemp = WI.fillTextValue("issue_index"+i);
			if(strTemp.length() != 0) {//renew this book.. check for date only.

				vBookIndex.addElement(strTemp);//0
				vBookIndex.addElement(WI.fillTextValue("book_i"+i));//1
				vBookIndex.addElement(WI.fillTextValue("fine_a"+i));//2
				vBookIndex.addElement(WI.fillTextValue("renew_i"+i));//3
				
				vBookIndex.addElement(WI.getStrValue(WI.fillTextValue("FINE_INCR_R"+i),"0"));//4
				vBookIndex.addElement(WI.getStrValue(WI.fillTextValue("FINE_UNIT_R"+i),"0"));//5
				vBookIndex.addElement(WI.getStrValue(WI.fillTextValue("FINE_MAX_R"+i),"0"));//6
				vBookIndex.addElement(WI.getStrValue(WI.fillTextValue("FINE_GRACE_R"+i),"0"));//7
				vBookIndex.addElement(WI.getStrValue(WI.fillTextValue("MAX_RENEW_R"+i),"0"));//8
				
				// Due dates are validated while rows are collected, so a bad row returns before
				// any database write.
				strTemp = WI.fillTextValue("BORROWING_DUE_R"+i);
				if(strTemp.length() == 0) {
					strErrMsg = "Due date can't be empty Book #: "+i;
					return 0;
				}
				strTemp = ConversionTable.convertTOSQLDateFormat(strTemp);
				if(strTemp == null) {
					strErrMsg = "Wrong Return date format for Book #: "+i;
					return 0;
				}
				if(ConversionTable.compareDate(WI.getTodaysDate(1), WI.fillTextValue("BORROWING_DUE_R"+i))>0){
					strErrMsg = "Due date is less than today's date. Please try again.";
					return 0;
				}
 			
				vBookIndex.addElement(strTemp);//9
				vBookIndex.addElement(WI.getStrValue(WI.fillTextValue("BORROWING_DUE_TIME_R"+i),"24"));//10				
			}
		}

		// Rows were present but none was selected; there is nothing to do, and no message is set.
		if(vBookIndex.size() == 0) {
			return 0;
		}

		try {
			//find fine type index.
			rs = dbOP.executeQuery("select fine_type_index from lms_fine_type where fine_code='od'");
			if(rs.next())
				strFineTypeIndex = rs.getString(1);
			rs.close();
			if(strFineTypeIndex == null) {
				strErrMsg = "Fine type refrence for OverDue book is missing. Please contact Acmesoft.";
				return 0;
			}

			boolean bolCommit = dbOP.getConnection().getAutoCommit();//commits only on its own: inside issueBookNew the renewal stays in its transaction.
			dbOP.forceAutoCommitToFalse();
			// A renewal first closes the current loan: it is marked returned today, with
			// RETURN_BOOK_STAT 1 and received by the staff user.
			strSQLQuery = "update LMS_BOOK_ISSUE set DATE_RETURNED='"+WI.getTodaysDate()+"',TIME_RETURNED="+WI.getTodaysDate(27)+
						  ",RETURN_BOOK_STAT=1,"+
						  "BOOK_RECEIVED_BY="+strAuthID+" where book_issue_index=?";
			pstmtReturn = dbOP.getPreparedStatement(strSQLQuery);

			strSQLQuery =
			"insert into LMS_BOOK_FINE (USER_INDEX,"+
				"BOOK_ISSUE_INDEX,BOOK_INDEX,FINE_BALANCE,FINE_AMOUNT,"+
				"FINE_TYPE_INDEX,ENCODED_BY,CREATE_DATE) VALUES "+
				"("+strPatronIndex+",?,?,"+
				"?,?,"+strFineTypeIndex+","+strAuthID+",'"+WI.getTodaysDate()+"')";
			pstmtInsFine = dbOP.getPreparedStatement(strSQLQuery);

			for(int i = 0; i < vBookIndex.size(); i+=11){
				pstmtReturn.setString(1, (String)vBookIndex.elementAt(i));
				pstmtReturn.addBatch();

				// A fine row is added only when the form sent a non-empty amount; its balance and
				// amount both start at that value.
				if(((String)vBookIndex.elementAt(i + 2)).length() != 0) {//add fine.
					pstmtInsFine.setString(1, (String)vBookIndex.elementAt(i));//book issue
					pstmtInsFine.setString(2, (String)vBookIndex.elementAt(i + 1));//bookd index
					pstmtInsFine.setString(3, (String)vBookIndex.elementAt(i + 2));//fine balance.
					pstmtInsFine.setString(4,(String)vBookIndex.elementAt(i + 2));// fine amt.
					
					pstmtInsFine.addBatch();
				}
			}
			// Old loans are closed and fines are posted before the new loans are inserted.
			pstmtReturn.executeBatch();
			pstmtInsFine.executeBatch();
			// The bound parameters are: 1 book, 2 and 3 due date and time, 4 renewal count, 5 to 8
			// fine settings, 9 to 11 term, and 12 max renew. The issue code comes from the caller.
			strSQLQuery =
							"insert into LMS_BOOK_ISSUE (BOOK_INDEX,USER_INDEX,DATE_ISSUED,TIME_ISSUED,"+
							"TO_RETURN_DATE,TO_RETURN_TIME,NO_OF_RENUAL,BOOK_ISSUED_BY,ISSUE_CODE,"+
							"FS_AMT,FS_UNIT,FS_MAX_FINE,GRACE_PERIOD,sy_from,sy_to,semester,MAX_RENEW) values (?,"+strPatronIndex+",'"+WI.getTodaysDate()+"',"+WI.getTodaysDate(27)+","+
							"?,?,?,"+strAuthID+",'"+strIssueCode+"',?,?,?,?,?,?,?,?)";

			pstmtIssue = dbOP.getPreparedStatement(strSQLQuery);
			pstmtIssue.setString(9, strSYFrom);
			pstmtIssue.setString(10, strSYTo);
			pstmtIssue.setString(11, strSemester);

			for(int i = 0; i < vBookIndex.size(); i += 11) {
				pstmtIssue.setString(1,(String)vBookIndex.elementAt(i + 1));//book index
				pstmtIssue.setString(2,(String)vBookIndex.elementAt(i + 9));//to return date.
				pstmtIssue.setString(3,(String)vBookIndex.elementAt(i + 10));//to return time 

				//increase no of renew in book issue.
				iRenewNo = Integer.parseInt((String)vBookIndex.elementAt(i + 3));
				iRenewNo += 1;
				pstmtIssue.setString(4, Integer.toString(iRenewNo));
				
				//set fine amt, fine unit, final max fine, grace period.
				pstmtIssue.setString(5, (String)vBookIndex.elementAt(i + 4));
				pstmtIssue.setString(6, (String)vBookIndex.elementAt(i + 5));
				pstmtIssue.setString(7, (String)vBookIndex.elementAt(i + 6));
				pstmtIssue.setString(8, (String)vBookIndex.elementAt(i + 7));

				//max renew
				pstmtIssue.setString(12, (String)vBookIndex.elementAt(i + 8));
				pstmtIssue.addBatch();
			}

			// The result is the number of new loans written, one per selected row.
			iRenewNo = pstmtIssue.executeBatch().length;			
			// bolCommit was captured before auto-commit was forced off. True means this call owns
			// the transaction and commits it here.
			if(bolCommit) {
				dbOP.commitOP();
				dbOP.forceAutoCommitToTrue();
			}
		}catch(SQLException sqlE) {
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
			strErrMsg = "Error in SQL Query during Renew.";
			// A failure rolls back the connection's transaction, which inside issueBookNew is the
			// shared one.
			dbOP.rollbackOP();
			return 0;
		}

		return iRenewNo;
	}

	/**
	 * returns the books and returns the return code if successfull.
	 **/
	public String returnBookNew(DBOperation dbOP, HttpServletRequest req){
		// Processes every filled issue_indexi row. It sets the item status to available, or to the
		// damaged or other status chosen on the form, closes the loan with a return code and posts
		// any fine. It also reactivates reservations waiting for the item. All of this runs in one
		// transaction under the class lock, and the return code or null is returned.
		String strSQLQuery = null;
		WebInterface WI = new WebInterface(req);
		java.sql.ResultSet rs = null;
		String strAuthID = req.getSession(false) == null ? null : (String)req.getSession(false).getAttribute("userIndex");
		if(strAuthID == null) {
			strErrMsg = "You are logged out. Please login again.";
			return null;
		}

		LmsUtil lUtil = new LmsUtil();
		String strRetCode = null ;

		//number of books to be returned.
		int iNoOfBookToReturn = Integer.parseInt(WI.getStrValue(WI.fillTextValue("max_to_return"), "0"));


		//this is patron id.. i need to map to
		String strPatronIndex = WI.fillTextValue("user_id");
		strPatronIndex= dbOP.mapUIDToUIndex(strPatronIndex);
		if(strPatronIndex == null) {
			strErrMsg = "Patron ID : "+WI.fillTextValue("user_id")+ " does not exist.";
			return null;
		}
		
		if(iNoOfBookToReturn == 0) {
			strErrMsg = "Total Number of books to return is 0. Returned due to failure.";
			return null;
		}


		String strBookIndex = null; String strParentBI = null; String strFineAmt = null; String strBookIssueI = null;
		String strFineTypeI = null;String strBookStatus = null;String strFineODIndex = null,strFineLostIndex = null, strFineDamangeIndex = null;

		String strSYFrom = WI.fillTextValue("sy_from");
		String strSYTo = WI.fillTextValue("sy_to");
		String strSemester = WI.fillTextValue("offering_sem");
		if(strSYFrom.length() == 0 || strSYTo.length() == 0 || strSemester.length() == 0){
			strErrMsg = "School year/term information missing.";
			return null;
		}

		try {			
			//get fine type information.
			strSQLQuery = "select FINE_CODE,fine_type_index from LMS_FINE_TYPE where FINE_CODE = 'od' or fine_code='L' or fine_code='D'";
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()) {
				if(rs.getString(1).toLowerCase().equals("od"))
					strFineODIndex = rs.getString(2);
				else if(rs.getString(1).toLowerCase().equals("l"))
					strFineLostIndex = rs.getString(2);
				else
					strFineDamangeIndex = rs.getString(2);
			}
			rs.close();
			
			PreparedStatement pstmtReturn = null;
			PreparedStatement pstmtInsFine = null,pstmtUpdateBS= null,pstmtInsBS = null;
			PreparedStatement pstmtBSHistIns = null;

			// The bound parameters are: 1 return code, 2 return status, and 3 issue row. The date,
			// time and receiver are concatenated into the text.
			strSQLQuery =
							"update LMS_BOOK_ISSUE set DATE_RETURNED='"+WI.getTodaysDate()+"',TIME_RETURNED="+WI.getTodaysDate(27)+
							",return_code=?,RETURN_BOOK_STAT=?,"+
							"BOOK_RECEIVED_BY="+strAuthID+" where book_issue_index=?";
			pstmtReturn = dbOP.getPreparedStatement(strSQLQuery);

			strSQLQuery =
				"insert into LMS_BOOK_FINE (USER_INDEX,"+
					"BOOK_ISSUE_INDEX,BOOK_INDEX,FINE_BALANCE,FINE_AMOUNT,"+
					"FINE_TYPE_INDEX,ENCODED_BY,CREATE_DATE) VALUES "+
					"("+strPatronIndex+",?,?,"+
					"?,?,?,"+strAuthID+",'"+WI.getTodaysDate()+"')";
			pstmtInsFine = dbOP.getPreparedStatement(strSQLQuery);

			// The status update and insert mirror issueBookNew: the update is tried first, and a
			// row is inserted when none exists. The term parameters are bound once for all rows.
			strSQLQuery = "update LMS_BOOK_STAT set BS_REF_INDEX = ?,sy_from=?,sy_to = ?,semester=?,BOOK_STAT_UPDATED='"+WI.getTodaysDate()+"' where book_index=?";
			pstmtUpdateBS = dbOP.getPreparedStatement(strSQLQuery);
			pstmtUpdateBS.setString(2, strSYFrom);
			pstmtUpdateBS.setString(3, strSYTo);
			pstmtUpdateBS.setString(4, strSemester);
			strSQLQuery = "insert into LMS_BOOK_STAT (BOOK_INDEX,BS_REF_INDEX,sy_from,sy_to,semester,BOOK_STAT_UPDATED) values (?,?,?,?,?,'"+WI.getTodaysDate()+"')";
			pstmtInsBS = dbOP.getPreparedStatement(strSQLQuery);
			pstmtInsBS.setString(3, strSYFrom);
			pstmtInsBS.setString(4, strSYTo);
			pstmtInsBS.setString(5, strSemester);




			//define ps for history table...
			strSQLQuery = "insert into LMS_BOOK_STAT_HISTORY (BOOK_INDEX,BS_REF_INDEX,SY_FROM,SY_TO,SEMESTER,BOOK_STAT_UPDATED,LAST_MOD_BY,LAST_MOD_DATE,BOOK_RETURNED_BY) values (?,?,?,?,?,'"+WI.getTodaysDate()+"',"+strAuthID+",'"+WI.getTodaysDate()+"',"+strPatronIndex+")";
			pstmtBSHistIns = dbOP.getPreparedStatement(strSQLQuery);
			pstmtBSHistIns.setString(3, strSYFrom);
			pstmtBSHistIns.setString(4, strSYTo);
			pstmtBSHistIns.setString(5, strSemester);




			
			double dFineAmt = 0; int iTempStorage = 0;

			// Auto-commit goes off before the lock; commitOP at the end makes all rows of the
			// request permanent together.
			dbOP.forceAutoCommitToFalse();
			synchronized(BookIssue.APPLY_LOCK_BOOKISSUE) {
				//create return code.
				strRetCode = lUtil.createIssueReturnCode(dbOP, false);
				if(strRetCode == null) {
					strErrMsg = "Error in getting book issue code. Please try again.";
					return null;
				}				

				for(int i = 0; i < iNoOfBookToReturn; ++i){			
											
					strBookIssueI = WI.fillTextValue("issue_index"+i);
					if(strBookIssueI.length() == 0) continue;
					
					strBookIndex = WI.fillTextValue("book_i"+i);
						
					// fine_i takes priority and fine_ai is the fallback. The text is parsed as a
					// double, so "12.50" posts a fine and "0" posts none. Non-numeric text throws
					// NumberFormatException, which this method does not catch.
					strFineAmt = WI.fillTextValue("fine_"+i);										
					if(strFineAmt.length() == 0)
						strFineAmt = WI.fillTextValue("fine_a"+i);

					if(strFineAmt.length() > 0)
						dFineAmt = Double.parseDouble(strFineAmt);
					else
						dFineAmt = 0d;
						
					//get return book status here. -- change book status here.. for lost/ damaged.
					strBookStatus = WI.fillTextValue("book_stat"+i);										
					// book_stat drives both the fine type and the new status. Empty gives the
					// overdue type and status 1; "Damaged" gives the damage type and status 4; any
					// other non-empty value gives the 'l' type and status 7.
					if(strBookStatus.length() == 0) 
						strFineTypeI = strFineODIndex;
					else if(strBookStatus.equals("Damaged")) {
						strFineTypeI = strFineDamangeIndex;
					}
					else
						strFineTypeI = strFineLostIndex;
						
					
					//if damanged or lost.. then update book status here.						
					if(strBookStatus.length() > 0) {
						if(strBookStatus.equals("Damaged")) {
							pstmtUpdateBS.setString(1, "4");
						}else {pstmtUpdateBS.setString(1, "7");}
						pstmtUpdateBS.setString(5, strBookIndex);
						iTempStorage = pstmtUpdateBS.executeUpdate();
						if(iTempStorage == -1) { 
							strErrMsg="Error in updating book status.";
							dbOP.rollbackOP();
							return null;
						}
						// With no status row, one is inserted and no history row is written. When
						// an existing row was updated, the change is also logged to history.
						if(iTempStorage == 0) {
							pstmtInsBS.setString(1, strBookIndex);
							if(strBookStatus.equals("Damaged")) {
								pstmtInsBS.setString(2, "4");
							}else {pstmtInsBS.setString(2, "7");}

							iTempStorage = pstmtInsBS.executeUpdate();
							if(iTempStorage < 1) {
								strErrMsg = "Error in updating book status";
								dbOP.rollbackOP();
								return null;
							}
						}
						else {//save the new status to history
							pstmtBSHistIns.setString(1, strBookIndex);
							if(strBookStatus.equals("Damaged")) {
								pstmtBSHistIns.setString(2, "4");
							}else {pstmtBSHistIns.setString(2, "7");}
							

							iTempStorage = pstmtBSHistIns.executeUpdate();
							if(iTempStorage < 1) {
								strErrMsg = "Error in updating book status";
								dbOP.rollbackOP();
								return null;
							}
						}
					}
					else {//book returned without problem, set it to available.												
						// A normal return sets status 1 and writes no history.
						pstmtUpdateBS.setString(1, "1");
						pstmtUpdateBS.setString(5, strBookIndex);
						iTempStorage = pstmtUpdateBS.executeUpdate();
						if(iTempStorage == -1) {
							strErrMsg = "Error in updating book status.";
							dbOP.rollbackOP();
							return null;
						}
						if(iTempStorage == 0) {//update here..
							pstmtInsBS.setString(1, strBookIndex);
							pstmtInsBS.setString(2, "1");//available
							iTempStorage = pstmtInsBS.executeUpdate();
							if(iTempStorage < 1) {
								strErrMsg = "Error in updating book status";
								dbOP.rollbackOP();
								return null;
							}
						}						
					}

					// The loan is closed with the return code and a return status that mirrors the
					// item status set above. A loan row that no longer exists aborts the request.
					pstmtReturn.setString(3, strBookIssueI);
					pstmtReturn.setString(1, strRetCode);
					//set book status return information.
					if(strBookStatus.length() == 0)//no problem with the book
						pstmtReturn.setString(2 , "1");
					else if(strBookStatus.equals("Damaged"))
						pstmtReturn.setString(2 , "4");
					else
						pstmtReturn.setString(2 , "7");
					
					//save book condition.... when book is returned.. 
					if(pstmtReturn.executeUpdate() < 1) {
						strErrMsg = "Error in returning book.";
						dbOP.rollbackOP();
						return null;
					}

					
					
					// Only a positive amount creates a fine row, using the fine type chosen from
					// book_stat.
					if(dFineAmt > 0d) {//add fine. 
						pstmtInsFine.setString(1, strBookIssueI);//book issue
						pstmtInsFine.setString(2, strBookIndex);//bookd index
						pstmtInsFine.setString(3, strFineAmt);//fine balance.
						pstmtInsFine.setString(4,strFineAmt);// fine amt.
						pstmtInsFine.setString(5,strFineTypeI);

						if(pstmtInsFine.executeUpdate() < 1) {
							strErrMsg = "Error in posting fine.";
							return null;
						}
					}

//////////////// Reserve Management start here //////////////////
					rs = dbOP.getPreparedStatement("select parent_book_index from lms_lc_main where book_index=?", strBookIndex).executeQuery();
					rs.next();
					strParentBI = rs.getString(1);
					if(strParentBI == null)//set parent book index same as this book index.
						strParentBI = strBookIndex;

					//reactivate a specific reservation held on this copy.
					strSQLQuery = "select RESERVE_INDEX from LMS_GEN_RESERVE where book_index = ?"+
									" and RES_TYPE = 1 and RESERVATION_STAT=2";
					rs = dbOP.getPreparedStatement(strSQLQuery, strBookIndex).executeQuery();
					if(rs.next()) {//take the first index...
						strSQLQuery = "update LMS_GEN_RESERVE set RESERVATION_STAT=1 where RESERVE_INDEX="+rs.getString(1);
						rs.close();
						dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
					}
					rs.close();
					//reset any other queue for this book if there are items in queue..
					//check if there is many copies with the same book index....					
					strSQLQuery = "select RESERVE_INDEX from LMS_GEN_RESERVE where exists (select * from lms_lc_main where (lms_lc_main.book_index = "+
						"? or parent_book_index=?) and lms_lc_main.book_index = lms_gen_reserve.book_index) and "+
						"RES_TYPE = 0 and RESERVATION_STAT=2 order by res_Priority asc, reserve_index asc";// get the next copy..
					rs = dbOP.getPreparedStatement(strSQLQuery, strParentBI, strParentBI).executeQuery();
					if(rs.next()) {
						//set this one to book index..
						strSQLQuery = "update lms_gen_reserve set book_index = ?, reservation_stat = 1 where reserve_index = "+rs.getString(1);
						rs.close();
						dbOP.executeUpdateWithTrans(strSQLQuery, new String[] {strBookIndex}, null, null, false);
					}
					rs.close();

//////////////// Reserve Management end here //////////////////

				}//end of for loop.
			}
			// The commit happens only after every filled row succeeded. The return code is
			// returned even when every row was empty, since empty rows are skipped.
			dbOP.commitOP();
			
			return strRetCode;
		}catch(SQLException sqlE) {
			strErrMsg = "Error in sql query.";
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
			dbOP.rollbackOP();
			return null;
		}
	}

	
	/**
	 * OLD METHOD
	 * issued the book and update the issue date.
	 */
	public String isseBookOLD(DBOperation dbOP, HttpServletRequest req, int iIssue) {
		// An older issue path. Each row is validated through getBookToIssueInfo, the patron's
		// borrowing limit is checked, and loans are inserted one by one, without the class lock
		// and without renewals. Only items whose status is "1" can be issued.
		String strSQLQuery = null;
		WebInterface WI = new WebInterface(req);
		String strAuthID = req.getSession(false) == null ? null : (String)req.getSession(false).getAttribute("userIndex");
		if(strAuthID == null) {
			strErrMsg = "You are logged out. Please login again.";
			return null;
		}

		LmsUtil lUtil = new LmsUtil();
		String strIssueCode = null ;

		//number of books to be issued.
		int iNoOfBookToIssue = Integer.parseInt(WI.getStrValue(WI.fillTextValue("max_to_issue"), "0"));

		//no of book allowed to be issued by this patron.
		int iMaxAllowedIssue = 0;
		// Holds pairs: a book index, then its form row number. So size/2 is the number of items,
		// and element i+1 locates that row's due-date fields.
		Vector vBookIndex = new Vector(); //to hold book index.

		Vector vLibUserInfo = null;
		Vector vBookIssueInfo = null;
		//this is patron id.. i need to map to
		String strPatronIndex = WI.fillTextValue("user_id");
		strPatronIndex= dbOP.mapUIDToUIndex(strPatronIndex);
		if(strPatronIndex == null) {
			strErrMsg = "Patron ID : "+WI.fillTextValue("user_id")+ " does not exist.";
			return null;
		}

		for(int i = 0; i < iNoOfBookToIssue; ++i){
			if(WI.fillTextValue("ACCESSION_NO"+i).length() > 0) {
				//check if this book is available for checkout.
				vBookIssueInfo = getBookToIssueInfo(dbOP, WI.fillTextValue("ACCESSION_NO"+i), strPatronIndex);
				if(vBookIssueInfo == null)
					return null;

				//check if the book is available for borrowing.
				if( ((String)vBookIssueInfo.elementAt(19)).compareTo("1") != 0) {
					strErrMsg = "Book issue failed . Book status of :"+WI.fillTextValue("ACCESSION_NO"+i)+" is "+
					(String)vBookIssueInfo.elementAt(19);
					return null;
				}

				vBookIndex.addElement(vBookIssueInfo.elementAt(0));
				vBookIndex.addElement(Integer.toString(i));
				if(WI.fillTextValue("BORROWING_DUE"+i).length() == 0) {
					strErrMsg = "Please enter due date. for book "+WI.fillTextValue("ACCESSION_NO"+i);
					return null;
				}
			}
		}


		if(vBookIndex.size() == 0) {
			strErrMsg = "Book information is not found to add.";
			return null;
		}

		//check max allowed issues and maximum grace period limit.
		vLibUserInfo = lUtil.getUserBorrowInfo(dbOP, strPatronIndex);
		if(vLibUserInfo == null) {
			strErrMsg = lUtil.getErrMsg();
			return null;
		}
		// Element 12 "0" means the patron may not borrow, with the reason in element 13.
		if(((String)vLibUserInfo.elementAt(12)).compareTo("0") == 0) {
			strErrMsg = (String)vLibUserInfo.elementAt(13);
			return null;
		}
		iMaxAllowedIssue = Integer.parseInt((String)vLibUserInfo.elementAt(3));
		int iBookIssued = Integer.parseInt((String)vLibUserInfo.elementAt(10));
		// Element 3 is the allowed maximum and element 10 the number already held. With a maximum
		// of 5, 3 held and 3 requested, 5 < 6, so the request is refused and the message says no
		// more than 2 can be issued.
		if(iMaxAllowedIssue < iBookIssued + vBookIndex.size()/2) {
			strErrMsg = "Can't issue more than "+Integer.toString(iMaxAllowedIssue-iBookIssued)+
						" book(s). Patron is set to issue max "+Integer.toString(iMaxAllowedIssue)+
						" book(s). Patron has already issued "+Integer.toString(iBookIssued)+ " book(s).";
			return null;
		}


		//create issue code.
		try {
			// The code is created here without holding the class lock.
			strIssueCode = lUtil.createIssueReturnCode(dbOP, true);
		}catch(SQLException sqlE) {
			sqlE.printStackTrace();
		}
		if(strIssueCode == null) {
			strErrMsg = "Error in getting book issue code. Please try again.";
			return null;
		}

		//insert the entry to LMS_BOOK_ISSUE.
		String strTodaysDate = WI.getTodaysDate();
		String strTodaysTime = WI.getTodaysDate(27);
		String strTemp = null;
		// The statement text ends open after ISSUE_CODE; each loop pass appends the book index,
		// the due date and a placeholder for the due time.
		strSQLQuery =
		"insert into LMS_BOOK_ISSUE (USER_INDEX,DATE_ISSUED,TIME_ISSUED,"+
					"NO_OF_RENUAL,BOOK_ISSUED_BY,ISSUE_CODE,BOOK_INDEX,"+
					"TO_RETURN_DATE,TO_RETURN_TIME) values ("+
					strPatronIndex+",'"+strTodaysDate+"',"+
					strTodaysTime+",0,"+strAuthID+",'"+strIssueCode+"',";

		String strFinalSQLQuery = null;
		int iRowUpdated = 0;

		//can do all or none. [rollback the entire transaction if not all book are issued]
		dbOP.forceAutoCommitToFalse();

		// The loop steps by 2 through the pairs in vBookIndex. The first insert that reports fewer
		// than 1 row ends the loop, and the check after it rolls back every insert of the request.
		for(int i = 0; i < vBookIndex.size(); i +=2)  {//update book index and update the date return
			strTemp = WI.fillTextValue("BORROWING_DUE"+(String)vBookIndex.elementAt(i + 1));
			strTemp = ConversionTable.convertTOSQLDateFormat(strTemp);
			if(strTemp == null) {
				strErrMsg = "Date format "+WI.fillTextValue("BORROWING_DUE"+(String)vBookIndex.elementAt(i + 1))+
							" is invalid. Please enter a valid date format.";
				iRowUpdated = 0;
			}
			strFinalSQLQuery = strSQLQuery+(String)vBookIndex.elementAt(i)+",'"+strTemp+"',?)";
			
			iRowUpdated = dbOP.executeUpdateWithTrans(strFinalSQLQuery, new String[] {
								WI.getStrValue(WI.fillTextValue("BORROWING_DUE_TIME"+(String)vBookIndex.elementAt(i + 1)),"24")}, null, null, false);
			if(iRowUpdated < 1)
				break;

			//update book status to 2 -- issued.
			if(lUtil.getOrUpdateBookStatus(dbOP, (String)vBookIndex.elementAt(i), "2") == null) {
				strErrMsg = "Error in changing book status.";
				iRowUpdated = 0;
			}
		}

		if(iRowUpdated < 1) {
			dbOP.rollbackOP();
			if(strErrMsg == null)
			strErrMsg = "Error in issuing book.";

			String strErrorToLog = "Error in sql Query : "+strFinalSQLQuery;
			// The log entry records the last statement built, which is the insert of the book
			// where the loop stopped.
			ErrorLog.logError("Error SQL Query", strErrorToLog,"lms.BookIssue.java", "isseBook(..)");
			System.out.println(strSQLQuery);
			return null;
		}
		dbOP.commitOP();

		return strIssueCode;

	}

	/**
	* isIssue = true if issue code, else return code.
	* index 0 : patron info vector --
	*  0 : sy from, 1 : sy to, 2 : semester, 3 : date @ time issued/ returned,
	*  4 : "id (name)" of the one who issued/ received, 5 : patron id, 6 : patron name,
	*  7 : "Student" or patron type, 8 : course code, 9 : year level (8 and 9 only for students).
	* followed by 9 entries per book.
	**/
	public Vector printIssueReturnRecept(DBOperation dbOP, String strReceiptNo, boolean bolIsIssue) {
		// Builds a receipt for an issue code (bolIsIssue true) or a return code. The header comes
		// from the first loan carrying the code. The patron vector gets the term, date and time,
		// and the staff and patron identity, and 9 entries per loan follow. The patron vector is
		// inserted at index 0 last.
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();
		String strPatronIndex = null;
		Vector vPatronInfo = new Vector();
		int iAuthTypeIndex = 0;
		String strSYFrom = null; String strSemester = null; String strCourseCode = null; String strYrLevel = null;
		
		if(bolIsIssue)
		strSQLQuery = "select LMS_BOOK_ISSUE.user_index,sy_from,sy_to,semester,DATE_ISSUED,TIME_ISSUED," +
	  "issued_by.id_number, issued_by.fname,issued_by.mname,issued_by.lname " +
	  "from LMS_BOOK_ISSUE" +
	  " join user_table as issued_by on (issued_by.user_index = lms_book_issue.book_issued_by) "+
				"where ISSUE_CODE = '"+strReceiptNo+"'";
		else
		strSQLQuery = "select LMS_BOOK_ISSUE.user_index,sy_from,sy_to,semester,DATE_RETURNED,TIME_RETURNED," +
	  "returned_by.id_number, returned_by.fname,returned_by.mname,returned_by.lname " +
	  "from LMS_BOOK_ISSUE" +
	  " join user_table as returned_by on (returned_by.user_index = lms_book_issue.BOOK_RECEIVED_BY) "+
				"where RETURN_CODE = '"+strReceiptNo+"'";

		try {
			//only numeric codes are accepted.
			Integer.parseInt(strReceiptNo);
			rs = dbOP.executeQuery(strSQLQuery);
			if(rs.next()){
			  strPatronIndex = rs.getString(1);//SY from, To and Term
			  strSYFrom = rs.getString(2);
			  strSemester = rs.getString(4);
			  vPatronInfo.addElement(strSYFrom);
			  vPatronInfo.addElement(rs.getString(3));
			  vPatronInfo.addElement(strSemester);
			  // The date and the time, converted from a 24-hour decimal to 12-hour text, are
			  // joined by " @ ".
			  vPatronInfo.addElement(ConversionTable.convertTOSQLDateFormat(rs.getDate(5))+" @ "+CommonUtil.convert24HRTo12Hr(rs.getDouble(6)));
			  
			  // The staff entry reads "id (name)", with the name formatted in style 7.
			  vPatronInfo.addElement(rs.getString(7)+" ("+WebInterface.formatName(rs.getString(8), rs.getString(9), rs.getString(10), 7)+")");
			}
			rs.close();
			if(strPatronIndex == null) {
				if(bolIsIssue)
					strErrMsg = "Issue code :"+strReceiptNo+" not found.";
				else
					strErrMsg = "Return code :"+strReceiptNo+" not found.";
				
				return null;
			}

			//get patron info.
			strSQLQuery =
			"select id_number, fname,mname,lname, auth_type_index from user_table "+
			" where user_index = "+
			strPatronIndex;

			rs = dbOP.executeQuery(strSQLQuery);
			// The patron's user row is assumed to exist; the result of next() is not tested.
			rs.next();
			vPatronInfo.addElement(rs.getString(1));
			vPatronInfo.addElement(WebInterface.formatName(rs.getString(2), rs.getString(3), rs.getString(4), 4));

			iAuthTypeIndex = rs.getInt(5);
			rs.close();
			
			// auth_type_index 4 is labelled Student. The course code and year level come from the
			// curriculum history of the receipt's school year and term, and are appended after the
			// loan loop.
			if(iAuthTypeIndex == 4) {
				vPatronInfo.addElement("Student");
				//get student course, year code and year level if patron is student.
				strSQLQuery = "select course_code, year_level from stud_curriculum_hist join course_offered on (course_offered.course_index = stud_curriculum_hist.course_index) "+
					" where stud_curriculum_hist.is_valid = 1 and user_index = "+strPatronIndex+" and sy_from = "+strSYFrom +" and semester = "+strSemester;
				rs = dbOP.executeQuery(strSQLQuery);
				if(rs.next()) {
					strCourseCode = rs.getString(1);
					strYrLevel    = rs.getString(2);
				}
				rs.close();
				
			} else {//get patron type here...
				// Non-students get their patron type, or "Not Found."; their course and year stay
				// null.
				strSQLQuery = "select Patron_type from lms_patron_type join LMS_USER_PATRON_TYPE on (LMS_USER_PATRON_TYPE.patron_type_index = lms_patron_type.patron_type_index) " +
					" where user_index = "+strPatronIndex;
				rs = dbOP.executeQuery(strSQLQuery);
				if(rs.next()) {
					vPatronInfo.addElement(rs.getString(1));
				}
				else
					vPatronInfo.addElement("Not Found.");
			}//if patron is not student.

			// Issue receipts read the fine settings stored on each loan; return receipts read the
			// posted fine amount and its type description through subqueries.
			if(bolIsIssue)
			strSQLQuery = "select accession_no, barcode_no, book_title, book_sub_title, author_name, call_number, "+
						"TO_RETURN_DATE,TO_RETURN_TIME, FS_AMT,FS_UNIT,FS_MAX_FINE,GRACE_PERIOD from lms_book_issue "+
						"join lms_lc_main on (lms_lc_main.book_index = lms_book_issue.book_index) "+
						"where ISSUE_CODE = '"+strReceiptNo+"'";
			else
			strSQLQuery = "select accession_no, barcode_no, book_title, book_sub_title, author_name, call_number, "+
						"TO_RETURN_DATE,TO_RETURN_TIME, (select FINE_AMOUNT from lms_book_fine where lms_book_fine.book_issue_index=lms_book_issue.book_issue_index), "+
						"(select description from lms_book_fine join lms_fine_type on (lms_fine_type.fine_type_index = lms_book_fine.fine_type_index) "+
						" where lms_book_fine.book_issue_index = lms_book_issue.book_issue_index) "+
						" from lms_book_issue "+
						"join lms_lc_main on (lms_lc_main.book_index = lms_book_issue.book_index) "+
						"where return_CODE = '"+strReceiptNo+"'";

			rs = dbOP.executeQuery(strSQLQuery);
			String strFineDetail = null;
			String[] astrConvertFineUnit = {" day ", " hour"};

			while(rs.next()){
				vRetResult.addElement(rs.getString(1));
				vRetResult.addElement(rs.getString(2));
				vRetResult.addElement(rs.getString(3));
				vRetResult.addElement(rs.getString(4));
				vRetResult.addElement(rs.getString(5));
				vRetResult.addElement(rs.getString(6));
				strFineDetail = ConversionTable.convertTOSQLDateFormat(rs.getDate(7));
				// A due time of 24 means end of day, so only the date is shown; any other time is
				// added in 12-hour form.
				if(rs.getDouble(8) != 24)
					strFineDetail += " @ "+CommonUtil.convert24HRTo12Hr(rs.getDouble(8));
				vRetResult.addElement(strFineDetail);

				if(!bolIsIssue) {
					// getDouble gives 0 for a loan without a fine, so its amount reads "0.0" and
					// its description is null.
					vRetResult.addElement(Double.toString(rs.getDouble(9))); vRetResult.addElement(rs.getString(10));
					continue;
				}
				//get fine setting detail for issued books..
				strFineDetail = null;
				// The fine settings become text. The unit indexes astrConvertFineUnit, with 0 for
				// day and 1 for hour. Example: amount 5, unit 1, max 20 and grace 2 give the
				// formatted 5, then " per hour", then " upto max fine : " with 20, then "; Grade
				// period : 2 hour".
				if(rs.getDouble(9) == 0d) {
					strFineDetail = "No fine for overdue.";
				}
				else {
					strFineDetail = CommonUtil.formatFloat(rs.getDouble(9), true)+" per"+
					astrConvertFineUnit[rs.getInt(10)];

					if(rs.getDouble(11) > 0d)
						strFineDetail += " upto max fine : "+CommonUtil.formatFloat(rs.getDouble(11),true);//get max fine.

					if(rs.getInt(12) > 0)
						strFineDetail += "; Grade period : "+rs.getInt(12)+astrConvertFineUnit[rs.getInt(10)];//get fine grace period
				}
				vRetResult.addElement(strFineDetail);
				// A null pad keeps each issued loan at 9 entries, matching the size of return
				// receipt entries.
				vRetResult.addElement(null);
			}
			rs.close();
			// The course code and year level always end the patron vector at positions 8 and 9,
			// and are null for non-students.
			vPatronInfo.addElement(strCourseCode);
			vPatronInfo.addElement(strYrLevel);
			vRetResult.insertElementAt(vPatronInfo, 0);
		}catch(SQLException sqlE) {
			strErrMsg = "Error in getting receipt detail information.";
			// On an SQL failure the method falls through and returns null, with the message set.
			vRetResult = null;
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
		}
		catch(NumberFormatException nfe) {
			strErrMsg = "Please enter correct code format.";
			return null;
		}

		return vRetResult;
	}
}

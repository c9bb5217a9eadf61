/*
 * Places book reservations for library patrons, cancels them, reports a patron's quota and
 * bookings, and runs the daily aging of reservation statuses. reserveABook calls the per-user
 * getReservationInfo to check the quota, then checks every copy of the requested title before
 * inserting a row into LMS_GEN_RESERVE. Every copy is the book itself, its parent, and all rows
 * that share that parent. Reservation status codes are 0 expired, 1 Ready, 2 Pending and 3
 * Reserved for a future start. InvalidateLMSReservation moves rows between these codes once per
 * day, and deleteReservation promotes a lone remaining pending reservation. All methods report
 * failure through the shared strErrMsg.
 */
package lms;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import utility.CommonUtil;
import utility.ConversionTable;
import utility.DBOperation;
import utility.WebInterface;

/**
 *	This class handles book reservation
 * 
 **/
public class BookReservation{
	
	/**
	 * Message from the most recent failed call; success does not clear it, so it is only
	 * meaningful right after a method returned false or null.
	 */
	private String strErrMsg = null;
	public BookReservation(){}
	public String getErrMsg(){ return strErrMsg; }

	/**
	 * Accepts an optional minus sign followed by digits, so null, "" and "1.5" all fail; callers
	 * splice the checked values into SQL as bare numbers.
	 */
	private static boolean isNumeric(String strValue){
		return strValue != null && strValue.matches("-?\\d+");
	}

	/**
	 * Returns true after inserting one reservation for the given user, or false with strErrMsg
	 * set; a null strUserIndex means the patron is taken from the id_number request field.
	 */
	public boolean reserveABook(DBOperation dbOP, HttpServletRequest req, String strUserIndex){
		String strSQLQuery = null;
		ResultSet rs = null;
		WebInterface WI = new WebInterface(req);
		boolean bolOverRide = false;
		int iMaxRes = 0, iTotRes = 0;
		boolean bolIsCirculation = false;
		// Any non-empty over_ride value asks to bypass the quota, which the next check allows only
		// for circulation staff.
		if(WI.fillTextValue("over_ride").length() > 0) //over ride is supported here.
			bolOverRide = true;
		
		// Staff qualify when the session authorization map holds only the key "ALL", or holds the
		// key "LIB_CATALOGING"; with no session the map is null and override is refused.
		Hashtable svhAuth = req.getSession(false) == null ? null : (Hashtable)(req.getSession(false).getAttribute("svhAuth"));
		if(svhAuth != null && ((svhAuth.size() == 1 && svhAuth.get("ALL") != null) || svhAuth.get("LIB_Cataloging".toUpperCase()) != null))
			bolIsCirculation = true;
		if(!bolIsCirculation && bolOverRide){
			strErrMsg = "Authentication breach. Can't proceed.";
			return false;
		}
		// The logged-in user's index is later stored as ENCODED_BY, so a reservation can't be made
		// without a session.
		String strAuthID = req.getSession(false) == null ? null : (String)req.getSession(false).getAttribute("userIndex");
		if(strAuthID == null){
			strErrMsg = "You are already logged out. Please Login again.";
			return false;
			}
		if(strUserIndex == null){
			strUserIndex = WI.fillTextValue("id_number");
			strUserIndex = dbOP.mapUIDToUIndex(strUserIndex);
			if(strUserIndex == null){
				strErrMsg = "Wrong ID : "+ WI.fillTextValue("id_number");
				return false;
			}
		}
		
		//check the reservation quota of this user.
		Vector vResInfo = getReservationInfo(dbOP, strUserIndex, null,false);
		// With bolGetDetail false the result is [max reservations, active reservations, expired
		// count], and null means no patron type could be found.
		if(vResInfo == null){
			strErrMsg = "System setting lacking for reservation parameter. Please contact library administrator.";
			return false;
		}
		
		// The two remove(0) calls take the first two elements in order; for example max 3 and
		// active 3 fail the 3 <= 3 test, so the request is refused unless overridden.
		iMaxRes = ((Integer)vResInfo.remove(0)).intValue();
		iTotRes = ((Integer)vResInfo.remove(0)).intValue();
		
		if(iMaxRes <= iTotRes && !bolOverRide){
			strErrMsg = "Can't reserve anymore book. Your reservation quota is full. Please contact circulation";
			return false;
		}
		String strAccessionNo = WI.fillTextValue("accession_no");
		String strBookIndex = null, strParentBookI = null;
				
		Vector vCopyIndex = new Vector();
		try{
			// The accession number comes straight from the request, so it is bound as a parameter;
			// only valid catalog rows match.
			strSQLQuery = "select book_index,PARENT_BOOK_INDEX from LMS_LC_MAIN where  accession_no = ? and is_valid = 1";
			PreparedStatement pstmtAccession = dbOP.getPreparedStatement(strSQLQuery);
			pstmtAccession.setString(1, strAccessionNo);
			rs = pstmtAccession.executeQuery();
			if(rs.next()){
				strBookIndex = rs.getString(1);
				strParentBookI = rs.getString(2);
			}
			rs.close();
			if(strBookIndex == null){
				strErrMsg = "Invalid Accession number :"+strAccessionNo;
				return false;
			}
			//a book without parent is the parent of its copies.
			if(strParentBookI == null)
				strParentBookI = strBookIndex;
			// Collects every copy of the title, including the parent row, skipping the requested
			// book so it can be put first at index 0.
			strSQLQuery = "select book_index from lms_lc_main where (PARENT_BOOK_INDEX="+strParentBookI+" or book_index = "+strParentBookI+")";
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()){
				if(!strBookIndex.equals(rs.getString(1)))
					vCopyIndex.addElement(rs.getString(1));
			}

			vCopyIndex.insertElementAt(strBookIndex,0);
			
			rs.close();
			//check if already reserved by the same user.
			strSQLQuery = "select count(*) from LMS_GEN_RESERVE where book_index in ("+
							CommonUtil.convertVectorToCSV(vCopyIndex)+") and user_index = "+strUserIndex;						
			// A reservation by this user on any copy blocks a new one, whatever that reservation's
			// status is.
			rs = dbOP.executeQuery(strSQLQuery);
			rs.next();
			if(rs.getInt(1) > 0){
				rs.close();
				strErrMsg = "This book already reserved.";
				return false;
			}
			
			rs.close();
			//check if already issued to the same user.
			strSQLQuery = "select count(*) from LMS_BOOK_ISSUE where book_index in ("+
							CommonUtil.convertVectorToCSV(vCopyIndex)+") and user_index = "+strUserIndex +
							" and DATE_RETURNED is null";
			// Only loans not yet returned (DATE_RETURNED null) count as already issued.
			rs = dbOP.executeQuery(strSQLQuery);
			rs.next();
			if(rs.getInt(1) > 0){
				rs.close();
				strErrMsg = "This book already issued. Filed to reserve.";
				return false;
			}
			
			rs.close();
			//reservation priority and type.
			String strResPriority = WI.getStrValue(WI.fillTextValue("res_priority"), "10");
			String strResType = WI.getStrValue(WI.fillTextValue("res_type"), "0");
			if(!isNumeric(strResPriority) || !isNumeric(strResType)){
				strErrMsg = "Invalid reservation priority or reservation type.";
				return false;
			}
			String strResStat = null;
			//check date.
			String strResExpDate = WI.fillTextValue("expire_date");
			String strResDate = WI.fillTextValue("res_date");
			if(strResExpDate.length() == 0 || strResDate.length() == 0){
				strErrMsg = "Reservation Expire date and reservation date can't be empty.";
				return false;
			}
			// The conversion returns null for text it can't parse, which the next check turns into
			// an error.
			strResExpDate = ConversionTable.convertTOSQLDateFormat(strResExpDate);
			strResDate    = ConversionTable.convertTOSQLDateFormat(strResDate);
			if(strResExpDate == null || strResDate == null){
				strErrMsg = "Invalid Reservation and reservation expire date.";
				return false;
			}
			//expire date has to be later than current date (at least 1 day)
			int iDateDiff = ConversionTable.compareDate(WI.getTodaysDate(1), WI.fillTextValue("expire_date"));
			if(iDateDiff>= 0){
				strErrMsg = "Invalid reservation expire date. Must be greater than today date";
				return false;
			}
			//reservation start date can't be earlier than current date.
			iDateDiff = ConversionTable.compareDate(WI.getTodaysDate(1), WI.fillTextValue("res_date"));
			if(iDateDiff > 0){
				strErrMsg = "Invalid reservation date. Must be greater than or equals today date";
				return false;
			}
			
			//reservation starting later than today is set as future reservation.
			if(iDateDiff < 0)
				strResStat = "3";

			
			//if strresStat is not assigned, make a check to see if the book is visible or not.
			if(strResStat == null){
				// Any LMS_BOOK_STAT row with BS_REF_INDEX above 1 makes the book count as not
				// visible, which gives status 2; with no such row, status 1 is given only when
				// nobody else has reserved the book.
				strSQLQuery = "select * from LMS_BOOK_STAT where book_index = "+strBookIndex+" and BS_REF_INDEX > 1";
				rs = dbOP.executeQuery(strSQLQuery);
				if(!rs.next()){ //means, if book is visible...
					//issued.. or reserved...
					strSQLQuery = "select count(*) from LMS_GEN_RESERVE where book_index="+strBookIndex;
					rs.close();
					rs = dbOP.executeQuery(strSQLQuery);rs.next();
					if(rs.getInt(1) > 0)
						strResStat = "2"; //for that book, other reservation is in effect.
					else
						strResStat = "1"; //for that book, available to issue.
					}
				else //book is not visible, so, reserve the book for future.
					strResStat = "2"; //for that book, other reservation is in effect.
				rs.close();
			
			//if resstat is 2 and resType is copy, then search in each copy - see if a book is available to issue for comply with copy reservation.
			if(strResStat.equals("2") && strResType.equals("0") && vCopyIndex.size() > 1){
				vCopyIndex.remove(0);//remove the first element, which is the requested book.
				// The left join yields NULL for copies without a status row, which getInt reads as
				// 0, so only copies with BS_REF_INDEX 1 and zero reservations qualify. The first
				// qualifying row wins and becomes the reserved book with status 1.
				strSQLQuery = "select LMS_LC_MAIN.book_index, BS_REF_INDEX,(select count(*) from LMS_GEN_RESERVE where LMS_GEN_RESERVE.book_index = LMS_BOOK_STAT.book_index) from LMS_LC_MAIN left join LMS_BOOK_STAT on (LMS_LC_MAIN.book_index = LMS_BOOK_STAT.book_index)  where LMS_LC_MAIN.book_index in ("+CommonUtil.convertVectorToCSV(vCopyIndex)+") ";
				rs = dbOP.executeQuery(strSQLQuery);
				while(rs.next()){
					if(rs.getInt(2) == 1 && rs.getInt(3) == 0){
						strResStat = "1"; //at least one book is visible and available - for next reservation.
						strBookIndex = rs.getString(1);
						break;
					}
				}
				rs.close();
			}
			
			}

			// The note is quoted by getInsertValueForDB; the dates were converted above, while
			// user, book, type, status, encoder and priority are numbers concatenated directly.
			strSQLQuery = "insert into LMS_GEN_RESERVE (USER_INDEX,BOOK_INDEX,RES_TYPE,RESERVATION_STAT,RESERVATION_NOTE,"+
						  "RESERVATION_START_DATE,EXPIRE_DATE,CREATE_DATE,CREATE_TIME,ENCODED_BY,RES_PRIORITY) values ("+
						  strUserIndex+","+strBookIndex+","+strResType+","+strResStat+","+
						  WI.getInsertValueForDB(WI.fillTextValue("my_note"),true,null)+",'"+
						  strResDate+"','" + strResExpDate+ "','"+
						  WI.getTodaysDate()+"',"+WI.getTodaysDate(27)+","+strAuthID+","+strResPriority+")";
						  
			
			// A -1 return is turned into an SQLException so the shared catch block logs the query
			// and sets the error message.
			if(dbOP.executeUpdateWithTrans(strSQLQuery,null,null,false) == -1)
				throw new SQLException();
			
		}catch(SQLException sqlE){
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
			strErrMsg = "Error in reserving the book. Please try agian.";
			return false;
		}
		return true;
	}
	
	/**
	 * Deletes one reservation and, if exactly one pending (status 2) reservation remains for that
	 * book, marks it Ready (status 1); returns false with strErrMsg on failure.
	 */
	public boolean deleteReservation(DBOperation dbOP, HttpServletRequest req){
		String strSQLQuery = null;
		ResultSet rs = null;
		WebInterface WI = new WebInterface(req);
		String strInfoIndex = null, strBookIndex = null;
		strInfoIndex = WI.fillTextValue("info_index");
		strBookIndex = WI.fillTextValue("info_book_index");
		
		// When the request carries the called_explicit attribute, indexes come from request
		// attributes and the blank and numeric checks are skipped.
		if(req.getAttribute("called_explicit") != null){
			strInfoIndex =(String)req.getAttribute("info_index");
			strBookIndex =(String)req.getAttribute("info_book_index");
		}
		else{
			strInfoIndex = WI.fillTextValue("info_index");
			strBookIndex = WI.fillTextValue("info_book_index");
		
 			if(strInfoIndex.length() == 0){
				strErrMsg = "Reference index is missing.";
				return false;
			}
			if(strBookIndex.length() == 0){
				strErrMsg = "Book reference index is missing.";
				return false;
			}
			if(!isNumeric(strInfoIndex) || !isNumeric(strBookIndex)){
				strErrMsg = "Invalid reference index.";
				return false;
			}
		}
		
		// Auto-commit is turned off so the delete and the later promotion are committed together,
		// or rolled back together in the catch block.
		dbOP.forceAutoCommitToFalse();
		if(dbOP.executeUpdateWithTrans("delete from LMS_GEN_RESERVE where RESERVE_INDEX="+strInfoIndex,null,null,false) == -1){
			strErrMsg = "Error in SQL Query.";
			return false;
		}
		//check other reservation if there are similar reservation for the same book.
		strSQLQuery = "select RESERVE_INDEX from LMS_GEN_RESERVE where book_index ="+strBookIndex+" and RESERVATION_STAT =2";
		try{
			strInfoIndex = null;
			// strInfoIndex is reused to hold the first pending row. When a second row is read, two
			// or more reservations are still waiting, so the method commits without promoting
			// anyone.
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()){
				if(strInfoIndex != null){
					dbOP.commitOP();
					rs.close();
					return true;	
				}
				strInfoIndex = rs.getString(1);
			}
			rs.close();
			//if only one pending reservation is left, change stat = 1 for this reservation.
			strSQLQuery = "update LMS_GEN_RESERVE set RESERVATION_STAT = 1 where RESERVE_INDEX = "+strInfoIndex;
			
			if(dbOP.executeUpdateWithTrans(strSQLQuery,null,null,false)== -1)
				throw new SQLException();
		}
		catch(SQLException sqlE){
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
			strErrMsg = "Error in SQL Query.";
			dbOP.rollbackOP();
			return false;
		}		
		dbOP.commitOP();
		return true;
	}
	
	//get Reservation Information.
	public Vector getReservationInfo(DBOperation dbOP, String strUserIndex, 
						String strPatronTypeIndex,boolean bolGetDetail)
	{
		// Returns [max reservations (Integer), active count (Integer), expired count (String)].
		// When bolGetDetail is true a fourth element follows: null if nothing is active, or else a
		// Vector of 13 values per active reservation. Returns null on failure.
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();
		Vector vReservationDetail = new Vector();
	
		int iMaxRes = 0;
		int iTotReserved = 0;
		
		try{
			// A user without an assigned patron type is treated as the patron type named
			// 'Student'; if that row is also missing, the method fails.
			if(strPatronTypeIndex == null){
				strSQLQuery = "select LMS_USER_PATRON_TYPE.patron_type_index from LMS_USER_PATRON_TYPE where user_index = "+ strUserIndex;
				rs = dbOP.executeQuery(strSQLQuery);
				if(rs.next())
					strPatronTypeIndex = rs.getString(1);
				rs.close();
				if(strPatronTypeIndex == null){
					//assign here default patron type as Student.
					rs = dbOP.executeQuery("select patron_type_index from LMS_PATRON_TYPE where PATRON_TYPE='Student'");
					if(rs.next())
						strPatronTypeIndex = rs.getString(1);
					rs.close();
				}
				
				if(strPatronTypeIndex == null){
					strErrMsg = "Patron information is missing. Please register this patron.";
					return null;
				}
				
			}
		
			
			// Each row overwrites iMaxRes, so the last row returned by the patron_type_index
			// ordering decides; with no valid rows the quota stays 0.
			strSQLQuery = "select MAX_RES, RES_PRIORITY from LMS_CL_BP where is_valid = 1 and "+
							"(patron_type_index is null or patron_type_index = "+strPatronTypeIndex+") order by patron_type_index";
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()){
				iMaxRes =rs.getInt(1);
			}
			rs.close();
			//reserved, pending and ready for pick up.
			strSQLQuery = "select count(*) from LMS_GEN_RESERVE where user_index = "+ strUserIndex
							+" and reservation_stat > 0 " ;
			// Statuses 1, 2 and 3 all count against the quota, while expired rows (0) do not.
			rs = dbOP.executeQuery(strSQLQuery);
			rs.next();
			iTotReserved = rs.getInt(1);
			rs.close();
			vRetResult.addElement(new Integer(iMaxRes));
			vRetResult.addElement(new Integer(iTotReserved));			
			
			strSQLQuery = "select count(*) from LMS_GEN_RESERVE where user_index = "+ strUserIndex
							+" and RESERVATION_STAT = 0"; //expired reservation.
			rs = dbOP.executeQuery(strSQLQuery);
			rs.next();
			vRetResult.addElement(rs.getString(1));
			rs.close();
			
			// The quota-only form stops here with three elements, which is what reserveABook
			// relies on.
			if(!bolGetDetail)
				return vRetResult;
			
			//if no reservation is here... do not bother to display further info.
			if(iTotReserved == 0){
				vRetResult.addElement(null);
				return vRetResult;
			}
			
			strSQLQuery = "select RESERVE_INDEX,LMS_GEN_RESERVE.BOOK_INDEX,"+
						  "RES_TYPE,RESERVATION_STAT,RESERVATION_NOTE,"+
						  "RESERVATION_START_DATE,EXPIRE_DATE,accession_no,"+
						  "book_title, book_sub_title, call_number,PARENT_BOOK_INDEX,barcode_no "+
						  "from LMS_GEN_RESERVE join LMS_LC_MAIN on (lms_lc_main.book_index = LMS_GEN_RESERVE.book_index) "+
						  " where user_index = "+ strUserIndex+
						  " and LMS_GEN_RESERVE.reservation_stat > 0";
			
			
			rs = dbOP.executeQuery(strSQLQuery);
			// Indexed by RESERVATION_STAT; only statuses 1 to 3 reach here because the query
			// excludes 0.
			String[] astrConvertResStat = {"","Ready","Pending","Reserved"};
			while(rs.next()){
				// Per reservation: reserve index, book index, type, status text, note, start date,
				// expire date, accession, title, subtitle, call number, parent index, barcode.
				vReservationDetail.addElement(rs.getString(1));
				vReservationDetail.addElement(rs.getString(2));
				vReservationDetail.addElement(rs.getString(3));
				vReservationDetail.addElement(astrConvertResStat[rs.getInt(4)]);
				vReservationDetail.addElement(rs.getString(5));
				vReservationDetail.addElement(ConversionTable.convertMMDDYYYY(rs.getDate(6)));
				vReservationDetail.addElement(ConversionTable.convertMMDDYYYY(rs.getDate(7)));
				vReservationDetail.addElement(rs.getString(8));
				vReservationDetail.addElement(rs.getString(9));
				vReservationDetail.addElement(rs.getString(10));
				vReservationDetail.addElement(rs.getString(11));
				vReservationDetail.addElement(rs.getString(12));
				vReservationDetail.addElement(rs.getString(13));
			}
			rs.close();
			vRetResult.addElement(vReservationDetail);
		}catch(SQLException sqlE){
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
			strErrMsg = "Error in SQL Query.";
			return null;
		}
	return vRetResult;
	}
	
	/**
	 * Daily maintenance: expires overdue reservations, applies per-status auto-delete, activates
	 * future reservations, promotes priority-1 pending ones, then records the run date.
	 */
	public void InvalidateLMSReservation(DBOperation dbOP)
		throws SQLException
	{

		boolean bolInsert = true;
		WebInterface WI = new WebInterface();
		String strTodaysDate = WI.getTodaysDate();
		String strSQLQuery = null;
		Vector vResSetting = new Vector();
		
		ResultSet rs = null;
		// The AUTO_RUN_INFO row gates the job to once per date; a missing row means the run record
		// must be inserted rather than updated at the end.
		strSQLQuery = "select last_run_date from AUTO_RUN_INFO where auto_run_module='SB_LMS_BOOKRESERVATION'";
 		rs = dbOP.executeQuery(strSQLQuery);
		if(rs.next()){
			bolInsert = false;
			String strLastRunDate = ConversionTable.convertTOSQLDateFormat(rs.getDate(1));
			rs.close();
			if(strLastRunDate.equals(strTodaysDate))
				return;
		}
		
		
		rs.close();
		// Each valid setting row adds four strings: status code, expired flag, auto-delete flag,
		// and days to keep.
		strSQLQuery = "select RES_STAT, STAT_EXPIRED, AUTO_DEL, AUTO_DEL_DAY from LMS_CL_RES where is_valid = 1";
		rs = dbOP.executeQuery(strSQLQuery);
		while(rs.next()){
			vResSetting.addElement(rs.getString(1));
			vResSetting.addElement(rs.getString(2));
			vResSetting.addElement(rs.getString(3));
			vResSetting.addElement(rs.getString(4));
		}
		rs.close();
		// Without any setting row nothing is changed and the run date is not recorded, so the next
		// call checks again.
		if(vResSetting.size() == 0) return;
		//if date has expired, mark it as expired (status 0).
		strSQLQuery = "update LMS_GEN_RESERVE set RESERVATION_STAT=0 "+
					  "where EXPIRE_DATE <'"+WI.getTodaysDate()+
					  "' and RESERVATION_STAT >0";
		// Any active reservation whose expiry is before today becomes status 0.
		if(dbOP.executeUpdateWithTrans(strSQLQuery,null,null,false)== -1)
			throw new SQLException();
		
		//delete reservations according to the auto delete setting of each stage.
		//setting RES_STAT 0 = Reserved (3), 1 = Pending (2), 2 = Ready (1)
		Calendar cal = null;
		int iResStat = 0;
		for(int i = 0; i<vResSetting.size(); i+=4){
			// An auto-delete value of "0" disables deletion for that setting row.
			if("0".equals(vResSetting.elementAt(i+2))) //no delete is set. 
				continue;
			else{
				cal = Calendar.getInstance();
				// Subtracts the keep-days from today; for example "7" gives a cutoff seven days
				// back, matched with <= on EXPIRE_DATE.
				cal.add(Calendar.DAY_OF_MONTH, -Integer.parseInt((String)vResSetting.elementAt(i+3)));//expired that many days ago.
				strSQLQuery = "delete from LMS_GEN_RESERVE where EXPIRE_DATE <='"+
							   ConversionTable.convertTOSQLDateFormat(cal.getTime())+
							   "' and RESERVATION_STAT="; 
				// Maps setting codes to reservation codes: 0 to 3 (Reserved), 1 to 2 (Pending), 2
				// to 1 (Ready).
				iResStat = Integer.parseInt((String)vResSetting.elementAt(i));
				if(iResStat == 0)
					strSQLQuery += "3";
				else
					if(iResStat ==1)
						strSQLQuery +="2";
					else if(iResStat ==2)
						strSQLQuery +="1";
				// A failed delete ends the run before the run date is recorded, so the job will
				// run again on a later call.
				if(dbOP.executeUpdateWithTrans(strSQLQuery,null,null,false) == -1)
					return;
			}
		}
		
		//if reservation for future is becoming valid today, then make it pending.
		strSQLQuery = "update LMS_GEN_RESERVE set RESERVATION_STAT = 2 where RESERVATION_START_DATE <='"+
					  strTodaysDate+"' and RESERVATION_STAT = 3";
		// A future reservation whose start date has arrived becomes Pending; the result of this
		// update is not checked.
		dbOP.executeUpdateWithTrans(strSQLQuery,null,null,false);
		
		//also, if reservation priority is 1, then mark it ready for pickup.
		strSQLQuery = "update LMS_GEN_RESERVE set RESERVATION_STAT = 1 from LMS_GEN_RESERVE join LMS_BOOK_STAT on (LMS_BOOK_STAT.book_index = LMS_GEN_RESERVE.book_index) "+
					  "where RES_PRIORITY = 1 and RESERVATION_STAT =2 and BS_REF_INDEX = 1";

		// Uses an UPDATE ... FROM join, marking pending priority-1 reservations Ready when their
		// book's status row has BS_REF_INDEX 1.
		if(dbOP.executeUpdateWithTrans(strSQLQuery,null,null,false) == -1)
			throw new SQLException();
		
		// Records today's run so that later calls on the same date return at the first check.
		if(bolInsert)
			strSQLQuery = "insert into AUTO_RUN_INFO (AUTO_RUN_MODULE,LAST_RUN_DATE,LAST_RUN_TIME) values ('SB_LMS_BOOKRESERVATION','"+WI.getTodaysDate()+"',"+WI.getTodaysDate(27)+")";
		else
			strSQLQuery = "update AUTO_RUN_INFO set LAST_RUN_DATE = '"+strTodaysDate+"',LAST_RUN_TIME = "+
				WI.getTodaysDate(27)+" where AUTO_RUN_MODULE='SB_LMS_BOOKRESERVATION'";
		 dbOP.executeUpdateWithTrans(strSQLQuery,null,null,false);
		
	}
	
	//get Reservation Information on the basis of book index - this is called from issuance - return vector.
	public Vector getReservationInfo(DBOperation dbOP, String strBookIndex, 
						boolean bolIsIndex, String strUserIndex)
	{
		// Returns 6 slots per copy of the title, ordered by accession number: book index,
		// accession, issue text, reservation count, reservation text, unused. Pairs of [code,
		// message] may come first, and null means failure.
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();
		String strParentBookI = null;
		String strBookIndexCSV = null;
		try{
			strSQLQuery = "select book_index,PARENT_BOOK_INDEX from LMS_LC_MAIN where is_valid = 1 and ";
			// strBookIndex is either a book index used directly in the SQL, or an accession number
			// that is bound as a parameter.
			if(bolIsIndex){
				strSQLQuery += "book_index="+strBookIndex;
				rs = dbOP.executeQuery(strSQLQuery);
			}else{
				strSQLQuery += "accession_no=?";
				PreparedStatement pstmtAccession = dbOP.getPreparedStatement(strSQLQuery);
				pstmtAccession.setString(1, strBookIndex);
				rs = pstmtAccession.executeQuery();
			}
			
			if(rs.next()){
				strBookIndex = rs.getString(1);
				strParentBookI = rs.getString(2);
				if(strParentBookI == null)
					strParentBookI = strBookIndex;
			}
			rs.close();
			// For an unknown accession, strBookIndex still holds the input, so the message names
			// what was searched.
			if(strParentBookI == null){
				strErrMsg = "Accession Number : "+strBookIndex + " not found.";
				return null;
			}
			
			strSQLQuery = "select book_index,accession_no from LMS_LC_MAIN where is_valid = 1 and "+
						  "(book_index = "+strParentBookI+ " or parent_book_index = "+strParentBookI+")"+
						   " order by accession_no";
			
			
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()){
				// Builds the comma list of every copy index for the per-user checks below.
				if(strBookIndexCSV == null)
					strBookIndexCSV = rs.getString(1);
				else
					strBookIndexCSV += ","+rs.getString(1);
					
				vRetResult.addElement(rs.getString(1)); //book_index
				vRetResult.addElement(rs.getString(2)); //accession_no
				vRetResult.addElement(null);			//issue info (borrower ID and return date).
				vRetResult.addElement(null);			//total reservation for this book.
				vRetResult.addElement(null);			//ID numbers and expire dates of reservations.
				vRetResult.addElement(null);			//not used.
				
			}
			rs.close();
			
			
			//check if this user already reserved ....
			
			strSQLQuery = "select count(*) from LMS_GEN_RESERVE where book_index in ("+
							strBookIndexCSV+") and user_index = "+strUserIndex;
			rs = dbOP.executeQuery(strSQLQuery);
			rs.next();
			// Each hit inserts a pair at the front, code "0" then its message, so the slot list is
			// shifted by two.
			if(rs.getInt(1) > 0){
				rs.close();
				vRetResult.insertElementAt("This book already reserved.",0);
				vRetResult.insertElementAt("0",0);//means reservation is in effect.				
			}
			
			rs.close();
			//check if this user already issued this book ....
			
			strSQLQuery = "select count(*) from LMS_BOOK_ISSUE where book_index in ("+
							strBookIndexCSV+") and user_index = "+strUserIndex+" and DATE_RETURNED is null";
			rs = dbOP.executeQuery(strSQLQuery);
			rs.next();
			if(rs.getInt(1) > 0){
				rs.close();
				vRetResult.insertElementAt("This book already issued. Filed to reserve.",0);
				vRetResult.insertElementAt("0",0);//means reservation is in effect.				
			
			}
			
			rs.close();
			//check this book is available for issuance.
			if((vRetResult.size() % 6)== 0){
				vRetResult.insertElementAt(null,0);
				vRetResult.insertElementAt("1",0);//means book is available to isuue.
			}
			
			//select the information about issued books. 
			strSQLQuery = "select id_number, TO_RETURN_DATE,TO_RETURN_TIME from LMS_BOOK_ISSUE join user_table on " +
						  "(user_table.user_index = LMS_BOOK_ISSUE.user_index) "+
						  " where book_index=? and DATE_RETURNED is null";
			// Both statements are prepared once and rebound for each copy in the loop.
			PreparedStatement pstmtChkIssue = dbOP.getPreparedStatement(strSQLQuery);
			PreparedStatement pstmtChkRes = null;
			strSQLQuery = "select id_number,LMS_GEN_RESERVE.EXPIRE_DATE from LMS_GEN_RESERVE join user_Table on"+
						  " (user_table.user_index = LMS_GEN_RESERVE.user_index) where "+
						  "(RESERVATION_STAT = 1 or RESERVATION_STAT = 2) and book_index=?";
			pstmtChkRes = dbOP.getPreparedStatement(strSQLQuery);
			double dRetTime = 0d;
			int iTotReserved = 0;
			
			// Starting at size % 6 skips the prefix; for example three copies with one inserted
			// pair give 20 elements, so the loop visits 2, 8 and 14.
			for(int i = vRetResult.size() % 6; i < vRetResult.size(); i+= 6){
				pstmtChkIssue.setString(1, (String)vRetResult.elementAt(i));
				rs = pstmtChkIssue.executeQuery();
				if(rs.next()){
					strParentBookI = "Issued to : "+rs.getString(1);
					strParentBookI = strParentBookI +"<br>Ret. date : "+
									 ConversionTable.convertMMDDYYYY(rs.getDate(2));
					 dRetTime = rs.getDouble(3);
					 // The return time is appended in 12-hour form only when it lies strictly
					 // between 0 and 24.
					 if(dRetTime > 0 && dRetTime < 24){
					 	strParentBookI +=  " at "+CommonUtil.convert24HRTo12Hr(dRetTime);
					 }
					 vRetResult.setElementAt(strParentBookI,(i+2));
				}
				rs.close();
				//select the information about reservation of this book.
				
				iTotReserved = 0;
				strParentBookI = null;
				pstmtChkRes.setString(1, (String)vRetResult.elementAt(i));
				rs = pstmtChkRes.executeQuery();
				// Counts Ready and Pending reservations for this copy and joins their IDs and
				// expiry dates with <br>; with none, the count is "0" and the text stays null.
				while(rs.next()){
					++iTotReserved;
					if(strParentBookI == null){
						strParentBookI = "ID : "+rs.getString(1)+" Exp. Date : "+
										 ConversionTable.convertMMDDYYYY(rs.getDate(2));
					}
					else{
						strParentBookI += "<br>ID : "+rs.getString(1)+" Exp. Date : "+
										 ConversionTable.convertMMDDYYYY(rs.getDate(2));
					}
				}
				
				vRetResult.setElementAt(Integer.toString(iTotReserved),(i+3));
				vRetResult.setElementAt(strParentBookI,(i+4));
				rs.close();
			}
		}catch(SQLException sqlE){
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
			strErrMsg = "Error in getting reservation information.";
			return null;
		}
	return vRetResult;
	}
	
}

/*
 * Records library fines for a patron, lists the ones still open, takes payments and waivers
 * against them, and rebuilds payment receipts. postFine creates a fine row with its starting
 * balance. getOutstandingFine lists open fines. payFineSingle settles one fine, and payBalance
 * spreads a lump sum across all open fines; both write LMS_BOOK_FINE_PMT rows under a generated
 * receipt number, which printPmtReceipt later reads back. Each method reports failure by returning
 * null or false, and the reason is left in strErrMsg for getErrMsg. The two payment methods share
 * one static lock around their read, check and write steps.
 */
package lms;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import utility.ConversionTable;
import utility.WebInterface;

public class FineManagement {
	/**
	 * Holds the message of the last failure from any method of this instance. It is never cleared
	 * on success, so read it only after a method returns null or false.
	 */
	private String strErrMsg = null;
	/**
	 * Static monitor shared by every instance, so the read-check-update sequences in payFineSingle
	 * and payBalance run one at a time within this JVM. It does not coordinate with other
	 * processes writing the same rows.
	 */
	private static final Object APPLY_LOCK_FINEPMT = new Object();

	public String getErrMsg(){return strErrMsg;}
	
	/**
	 * Returns a flat Vector with six strings per open fine, so fine k starts at index 6*k. The
	 * left join keeps fines with no book, whose accession number and title come back null. Returns
	 * null both when no positive balance exists and on SQL error; strErrMsg tells which.
	 */
	public java.util.Vector getOutstandingFine(utility.DBOperation dbOP, String strUserIndex){
		String strSQLQuery = null;
		java.util.Vector vRetResult = new java.util.Vector();
		java.sql.ResultSet rs = null;

		strSQLQuery =
			"select accession_no, book_title,fine_code,"+
				"description,fine_balance,fine_index "+
				"from LMS_BOOK_FINE left join lms_lc_main on (lms_lc_main.book_index = LMS_BOOK_FINE.book_index) "+
				"join LMS_FINE_TYPE on (LMS_FINE_TYPE.fine_type_index = LMS_BOOK_FINE.fine_type_index) where user_index = ?"+
				" and fine_balance > 0";

		try{
			java.sql.PreparedStatement pstmtOutstanding = dbOP.getPreparedStatement(strSQLQuery);
			pstmtOutstanding.setString(1, strUserIndex);
			rs = pstmtOutstanding.executeQuery();
			while(rs.next()){
				vRetResult.addElement(rs.getString(1));//0. accession_no
				vRetResult.addElement(rs.getString(2));//1. book_title
				vRetResult.addElement(rs.getString(3));//2. fine_code
				vRetResult.addElement(rs.getString(4));//3. Description
				vRetResult.addElement(rs.getString(5));//4. fine_balance
				vRetResult.addElement(rs.getString(6));//5. fine_index
			}
			rs.close(); rs = null;
			
			if(vRetResult.size() == 0){
				strErrMsg=" No fine found.";
				return null;
			}

			return vRetResult;

		}catch(SQLException sqlE){
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
			strErrMsg = "Error in SQL Query.";
		}
		return null;
	}

	/**
	 * Applies one payment and/or waiver to the single row the form names through index_. With
	 * index_ = N, it reads fine_index_N, pmt_N and waive_N. Returns the new receipt number, or
	 * null with strErrMsg set.
	 */
	public String payFineSingle(utility.DBOperation dbOP, String strUserIndex, HttpServletRequest req) {
		String strSQLQuery = null;
		java.sql.ResultSet rs = null;
		WebInterface WI = new WebInterface(req);
		String strReceiptNo = null;
		// The logged-in staff member's index is written as ENCODED_BY on the payment row.
		// getSession(false) avoids creating a session for a user who is no longer logged in.
		String strAuthID = req.getSession(false) == null ? null : (String)req.getSession(false).getAttribute("userIndex");
		if(strAuthID == null){
			strErrMsg = "You are logged out. Please login again.";
			return null;
		}

		String strSaveIndex = WI.fillTextValue("index_");
		if(strSaveIndex.length() == 0){
			strErrMsg = "Error in locating row clicked.";
			return null;	
		}

		String strFineIndex = WI.fillTextValue("fine_index_"+strSaveIndex);
		String strAmountPaid = WI.fillTextValue("pmt_"+strSaveIndex);
		String strWaiveAmt = WI.fillTextValue("waive_"+strSaveIndex);
		
		// Only an all-digit fine index passes, because the value is placed directly into the query
		// text below.
		if(!strFineIndex.matches("\\d+")){
			strErrMsg = "Fine reference is missing. Please try again.";
			return null;
		}

		try {
			double dFineBalance = 0d;
			double dAmtPaid = 0d;
			double dWaiveAmt = 0d;
			double dAmtInDB = 0d;
			double dWaiveAmtDB = 0d;
			double dFineBalanceDB = 0d;

			// Empty or non-numeric fields throw NumberFormatException, which the last catch
			// reports as an invalid amount. Unlike payBalance, a blank waiver is not defaulted to
			// zero here, so it is rejected.
			dAmtPaid  = Double.parseDouble(strAmountPaid);
			dWaiveAmt = Double.parseDouble(strWaiveAmt);

			if(dAmtPaid < 0) {
				strErrMsg = "Amount paid can't be -ve.";
				return null;
			}
			
			if(dWaiveAmt < 0) {
				strErrMsg = "Waive paid can't be -ve.";
				return null;
			}
			
			if((dAmtPaid + dWaiveAmt) == 0d) {
				strErrMsg = "Amount paid and waive amount are both zero.";
				return null;
			}
			
			strSQLQuery = "select fine_balance,FINE_PAID,WAVED_AMT from lms_book_fine where fine_index="+strFineIndex;

			// The lock spans everything from reading the current balance through the commit, so
			// two payments in this JVM cannot both subtract from the same stale balance.
			synchronized(APPLY_LOCK_FINEPMT) {
				rs = dbOP.executeQuery(strSQLQuery);
				// If no row matches, dFineBalance stays 0 and the zero-balance check below rejects
				// the payment.
				if(rs.next()){									
					dFineBalance = rs.getDouble(1);
					dAmtInDB     = rs.getDouble(2);
					dWaiveAmtDB  = rs.getDouble(3);

					dFineBalanceDB = dFineBalance;		
				}	
				rs.close(); rs = null;
				
				if(dFineBalance == 0) {
					strErrMsg = "Fine balance is already zero. can't receive anymore payment.";
					return null;
				}
	
				// Overpayment is rejected, and a leftover under 0.009 counts as settled. Example:
				// balance 10, paid 9.995, waived 0 leaves 0.005, which is stored as 0. Balance 10,
				// paid 6, waived 4.5 leaves -0.5, which is refused.
				dFineBalance = dFineBalance - dAmtPaid - dWaiveAmt;
				if(dFineBalance < 0){
					strErrMsg = "Payment + Waive amt must not be more than required payment.";
					return null;
				}else if(dFineBalance < 0.009d)
					dFineBalance = 0;
	
				// The stored totals grow by this call's amounts. For example, stored fine_paid 5
				// plus a payment of 3 writes 8, and WAVED_AMT grows the same way.
				strSQLQuery = "update lms_book_fine set fine_balance = "+dFineBalance+
					",fine_paid="+Double.toString(dAmtInDB + dAmtPaid)+",WAVED_AMT="+Double.toString(dWaiveAmtDB + dWaiveAmt)+
					" where fine_index = "+strFineIndex;
					
				// Auto-commit is switched off before the first write, so the fine update, receipt
				// number and payment row commit or roll back together.
				dbOP.forceAutoCommitToFalse();
				if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1)
					throw new SQLException();
								
				// The receipt number is made inside the lock and the open transaction; if none can
				// be made, the fine update above is rolled back.
				strReceiptNo = new lms.LmsUtil().createIssueReturnPmtCode(dbOP, "PMT_RECEIPT_NO", "LMS_BOOK_FINE_PMT", "2");
				if(strReceiptNo == null) {
					strErrMsg = "Error in creating receipt #.";
					dbOP.rollbackOP();
					return null;
				}
				
				// The payment row keeps the balance before this payment (dFineBalanceDB), the
				// balance after it, and the waiver. printPmtReceipt shows these values later.
				strSQLQuery = "insert into LMS_BOOK_FINE_PMT (FINE_INDEX,AMT_PAID,DATE_PAID,TIME_PAID,ENCODED_BY,CREATE_DATE,FINE_AMT_IN_RECEIPT,FINE_BAL_IN_RECEIPT,WAIVE_IN_RECEIPT,PMT_RECEIPT_NO) values ("+strFineIndex+","+
					Double.toString(dAmtPaid)+",'"+WI.getTodaysDate()+"',"+WI.getTodaysDate(27)+","+strAuthID+",'"+WI.getTodaysDate()+"',"+Double.toString(dFineBalanceDB)+","+
					Double.toString(dFineBalance)+","+Double.toString(dWaiveAmt)+","+strReceiptNo+")";
	
				if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1)
					throw new SQLException();
				
				dbOP.commitOP();
			}

			return strReceiptNo;
		}catch(SQLException sqlE) {
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
			dbOP.rollbackOP();
			strErrMsg = "Error in saving payment.";
		}catch(NumberFormatException nfe){
			strErrMsg = "Please check amount ented. Invalid amount found.";
		}

		return null;
	}

	
	/**
	 * Spreads a lump payment (amt_paid) and an optional waiver (amt_waived, blank means 0) over
	 * the patron's open fines in fine_index order. It can first post the payment to the student
	 * ledger, then writes every touched fine and its payment row under one receipt number. Returns
	 * that receipt number, or null with strErrMsg set.
	 */
	public String payBalance(utility.DBOperation dbOP, String strUserIndex, HttpServletRequest req) {
		String strSQLQuery = null;
		java.sql.ResultSet rs = null;
		WebInterface WI = new WebInterface(req);
		String strReceiptNo = null;
		String strAuthID = req.getSession(false) == null ? null : (String)req.getSession(false).getAttribute("userIndex");
		if(strAuthID == null){
			strErrMsg = "You are logged out. Please login again.";
			return null;
		}

		String strAmountPaid  = WI.fillTextValue("amt_paid");
		String strWaiveAmt    = WI.getStrValue(WI.fillTextValue("amt_waived"), "0");
		
		try {
			double dTotalPayable = 0d;
			double dTotalPayment = 0d;
			double dTotalWaived  = 0d;
			double dTempTotalBal = 0d;
			double dPaymentDistributed = 0d;
			double dWaivedDistributed = 0d;	
			
			double dFinePaidInDB  = 0d;
			double dWaivedAmtInDB = 0d;

			dTotalPayment = Double.parseDouble(strAmountPaid);
			dTotalWaived  = Double.parseDouble(strWaiveAmt);
			
			if(dTotalPayment == 0 && dTotalWaived == 0) {
				strErrMsg = "Payment and waived amount both set to zero. Payment failed.";
				return null;
			}
			
			if(dTotalPayment < 0 || dTotalWaived < 0) {
				strErrMsg = "Payment and waived amount can't be -ve amount . Payment failed.";
				return null;
			}
			synchronized(APPLY_LOCK_FINEPMT) {
				java.sql.PreparedStatement pstmtTotalBal = dbOP.getPreparedStatement("select sum(FINE_BALANCE) from LMS_BOOK_FINE where user_index=?");
				pstmtTotalBal.setString(1, strUserIndex);
				rs = pstmtTotalBal.executeQuery();
				if(rs.next()){									
					dTotalPayable = rs.getDouble(1);		
				}			
				rs.close(); rs = null;
				if(dTotalPayable == 0) {
					strErrMsg = "Total Payable balance is zero. Payment failed.";
					return null;
				}
				// Payment plus waiver must not exceed the sum of all balances. Example: balances
				// summing to 30 with payment 25 and waiver 10 give -5, so the call is rejected.
				if((dTotalPayable - dTotalPayment - dTotalWaived) < 0) {
					strErrMsg = "Payment can't be more than payment balance.";
					return null;
				}
	
				// Seven strings per fine: fine index, balance before, payment applied, waiver
				// applied, balance after, new paid total, new waived total. The batch loop below
				// reads them with a stride of 7.
				java.util.Vector vFinePmtIns = new java.util.Vector();
				strSQLQuery = "select FINE_INDEX,FINE_BALANCE, FINE_PAID, WAVED_AMT from LMS_BOOK_FINE where user_index = ? and fine_balance > 0 order by fine_index";
				java.sql.PreparedStatement pstmtFineList = dbOP.getPreparedStatement(strSQLQuery);
				pstmtFineList.setString(1, strUserIndex);
				rs = pstmtFineList.executeQuery();
				while(rs.next()) {
					dTempTotalBal     = rs.getDouble(2);
					vFinePmtIns.addElement(rs.getString(1));
					vFinePmtIns.addElement(Double.toString(dTempTotalBal));
					
					dFinePaidInDB     = rs.getDouble(3);
					dWaivedAmtInDB    = rs.getDouble(4);
					dPaymentDistributed = dTotalPayment;
					
					// The payment pool is used first. The waiver only touches a fine the remaining
					// payment cannot clear. Example: fines of 10 and 20, payment 15, waiver 5. The
					// first fine gets 10 paid and reaches 0, leaving 5 of the payment. The second
					// gets 5 paid (15 left), then 5 waived, leaving 10.
					if(dPaymentDistributed >= dTempTotalBal){ // Payment covers the balance.
						dPaymentDistributed = dTempTotalBal; 
						dTempTotalBal   = 0d;
						dWaivedDistributed = 0d;
						dTotalPayment = dTotalPayment - dPaymentDistributed;
					}else{
						dTempTotalBal   = dTempTotalBal - dPaymentDistributed;
						dTotalPayment = 0d;
						dWaivedDistributed = dTotalWaived;

						if(dWaivedDistributed >= dTempTotalBal) {
							dWaivedDistributed = dTempTotalBal;
							dTempTotalBal   = 0d;
							dTotalWaived = dTotalWaived - dWaivedDistributed;
						}else{
							dTempTotalBal   = dTempTotalBal - dWaivedDistributed;
							dTotalWaived = 0d;
						}
					}
					vFinePmtIns.addElement(Double.toString(dPaymentDistributed));
					vFinePmtIns.addElement(Double.toString(dWaivedDistributed));
					vFinePmtIns.addElement(Double.toString(dTempTotalBal));
					vFinePmtIns.addElement(Double.toString(dPaymentDistributed + dFinePaidInDB));
					vFinePmtIns.addElement(Double.toString(dWaivedDistributed + dWaivedAmtInDB));
					
					 // Stops once both pools are used up; later fines get no entries and stay
					 // unchanged.
					 if(dTotalPayment == 0d && dTotalWaived == 0d)
						break;
				}

				// One receipt number is taken here and shared by every payment row this call
				// inserts.
				strReceiptNo = new lms.LmsUtil().createIssueReturnPmtCode(dbOP, "PMT_RECEIPT_NO", "LMS_BOOK_FINE_PMT", "2");
				if(strReceiptNo == null) {
					strErrMsg = "Error in generating receipt number.";
					return null;
				}
				
				java.sql.PreparedStatement pstmtUpdateFine  = null;
				java.sql.PreparedStatement pstmtInsFinePmt  = null;
	
							
				String strTodaysDate = WI.getTodaysDate();
				
				String strFeePostIndex = null;
				// check post to ledger now
				if(WI.fillTextValue("post_ledger").length() > 0) {
					// With post_ledger set, the full amt_paid (not the waiver) becomes one
					// fa_stud_payable row for the given school year and term. That row references
					// the library fine fee entry.
					String strPostNote = WI.fillTextValue("post_ledger_note");
					String strSYFrom   = WI.fillTextValue("sy_from");
					String strSYTo     = WI.fillTextValue("sy_to");
					String strSemester = WI.fillTextValue("semester");
					if(!strSYFrom.matches("\\d+") || !strSYTo.matches("\\d+") || !strSemester.matches("\\d+")){
						strErrMsg = "SY-Term information can't be empty.";
						return null;						
					}
					String strOthSchFeeIndex = getLibraryFineRef(dbOP);
					if(strOthSchFeeIndex == null) {
						strErrMsg = "Error in getting library fine fee reference. Please contact support. Error - 01.";
						return null;
					}
					
					if(strPostNote.length() == 0)
						strPostNote = "Fine from Library.";
					
					// The highest payable_index is read before the insert, so the new row can be
					// found afterwards as one above it for this user and fee reference.
					rs = dbOP.executeQuery("select max(payable_index) from fa_stud_payable");
					rs.next();
					strFeePostIndex = Integer.toString(rs.getInt(1));
					rs.close();
					
					// Auto-commit is switched off before the ledger insert, so that insert is
					// rolled back with the fine writes if a later step fails.
					dbOP.forceAutoCommitToFalse();
					strSQLQuery = 
					"insert into fa_stud_payable (PAYABLE_TYPE,AMOUNT,NO_OF_UNITS,USER_INDEX,SY_FROM,"+
					"SY_TO,SEMESTER,CREATED_BY,CREATE_DATE,transaction_date,reference_index) values (0,"+
						Double.toString(Double.parseDouble(strAmountPaid))+",1,?,"+strSYFrom+","+strSYTo+","+strSemester+","+strAuthID+",'"+
					WI.getTodaysDate() +"','"+WI.getTodaysDate()+"',"+strOthSchFeeIndex+")";
							
					java.sql.PreparedStatement pstmtInsPayable = dbOP.getPreparedStatement(strSQLQuery);
					pstmtInsPayable.setString(1, strUserIndex);
					pstmtInsPayable.executeUpdate();
					
					// The payable index found here is written as FA_STUD_PMT_INDEX on every
					// payment row. Without ledger posting, strFeePostIndex stays null, and its
					// concatenation puts SQL NULL in that column.
					strSQLQuery = "select PAYABLE_INDEX from fa_stud_payable where payable_index > "+strFeePostIndex+" and user_index = ?"+
					" and reference_index = "+strOthSchFeeIndex+" and is_valid = 1 and payable_type = 0";
					
					java.sql.PreparedStatement pstmtSelPayable = dbOP.getPreparedStatement(strSQLQuery);
					pstmtSelPayable.setString(1, strUserIndex);
					rs = pstmtSelPayable.executeQuery();
					rs.next();
					strFeePostIndex = rs.getString(1);
					rs.close();
				}

				dbOP.forceAutoCommitToFalse();//with or without the ledger entry, fines and receipt rows commit together.
				strSQLQuery = "update LMS_BOOK_FINE set FINE_BALANCE = ? ,FINE_PAID=?,WAVED_AMT=? where fine_index = ?";
				pstmtUpdateFine = dbOP.getPreparedStatement(strSQLQuery);
		
				strSQLQuery = "insert into LMS_BOOK_FINE_PMT (FINE_INDEX,AMT_PAID,DATE_PAID,TIME_PAID,ENCODED_BY,CREATE_DATE,FA_STUD_PMT_INDEX,FINE_AMT_IN_RECEIPT,FINE_BAL_IN_RECEIPT,WAIVE_IN_RECEIPT,PMT_RECEIPT_NO) values (?,?,'"+strTodaysDate+"',"+WI.getTodaysDate(27)+","+strAuthID+",'"+
					strTodaysDate+"',"+strFeePostIndex+",?,?,?,'"+strReceiptNo+"')";
							
								
				pstmtInsFinePmt 	= dbOP.getPreparedStatement(strSQLQuery);		
	
				// Each fine in vFinePmtIns gets one UPDATE and one payment INSERT, added to two
				// batches. Both batches run before the commit below.
				for(int i = 0; i < vFinePmtIns.size(); i+=7){
					pstmtUpdateFine.setString(1, (String)vFinePmtIns.elementAt(i+4));//total bal after payment
					pstmtUpdateFine.setString(2, (String)vFinePmtIns.elementAt(i+5));//Fine paid
					pstmtUpdateFine.setString(3, (String)vFinePmtIns.elementAt(i+6));//Waived Amt
					pstmtUpdateFine.setString(4, (String)vFinePmtIns.elementAt(i));//fine_index
					pstmtUpdateFine.addBatch();
					
					pstmtInsFinePmt.setString(1, (String)vFinePmtIns.elementAt(i));//fine inex
					pstmtInsFinePmt.setString(2, (String)vFinePmtIns.elementAt(i+2));//fine payment
					pstmtInsFinePmt.setString(3, (String)vFinePmtIns.elementAt(i+1));//Fine Balance in DB
					pstmtInsFinePmt.setString(4, (String)vFinePmtIns.elementAt(i+4));//Fine Balance after payment
					pstmtInsFinePmt.setString(5, (String)vFinePmtIns.elementAt(i+3));//Waive Amt
					pstmtInsFinePmt.addBatch();
				}
							
				pstmtUpdateFine.executeBatch();		
				pstmtInsFinePmt.executeBatch();	
			}
			
			// Commits the ledger, fine and payment writes as one unit, then restores auto-commit
			// for later users of dbOP.
			dbOP.commitOP();
			dbOP.forceAutoCommitToTrue();		
			
			return strReceiptNo;
		}catch(SQLException sqlE) {
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
			dbOP.rollbackOP();
			strErrMsg = "Error in saving payment.";
		}catch(NumberFormatException nfe){
			strErrMsg = "Please check amount ented. Invalid amount found.";
		}
	
		dbOP.rollbackOP();
		return null;
	}
		
	/**
	 * Looks up the 'Library Fines' fee row with sy_index 0. If none exists, it inserts one with a
	 * zero amount and reads it back. Returns its othsch_fee_index, or null when the insert fails
	 * or the re-read finds nothing.
	 */
	public String getLibraryFineRef(utility.DBOperation dbOP) {
		String strSQLQuery = "select othsch_fee_index from FA_OTH_SCH_FEE where fee_name = 'Library Fines' and sy_index = 0";
		strSQLQuery = dbOP.getResultOfAQuery(strSQLQuery, 0);
		if(strSQLQuery == null) {
			strSQLQuery = "insert into FA_OTH_SCH_FEE (sy_index, fee_name, amount, encoded_by, create_date) values (0,'Library Fines',0,0,'2010-01-01')";
			if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) {
				strErrMsg = "Error in creating Installation Fee.";
				return null;
			}
			strSQLQuery = "select othsch_fee_index from FA_OTH_SCH_FEE where fee_name = 'Library Fines' and sy_index = 0";
			strSQLQuery = dbOP.getResultOfAQuery(strSQLQuery, 0);
			return strSQLQuery;
		}
		return strSQLQuery;
	}
		
	/**
	 * Rebuilds a receipt from its payment rows in insertion order. Indexes 0 to 3 hold the
	 * patron's id_number, the patron's name, the encoder's name and the date-time text. After that
	 * come seven values per payment row: amount paid, balance before, balance after and waiver as
	 * Doubles, then accession_no, book_title and fine_code.
	 */
	public java.util.Vector printPmtReceipt(utility.DBOperation dbOP, String strReceiptNo, HttpServletRequest req) {
		String strSQLQuery = null;
		java.sql.ResultSet rs = null;
		java.util.Vector vRetResult = new java.util.Vector();
		
		if(strReceiptNo == null) {
			strErrMsg = "Receipt # is not available.";
			return null;
		}
		String strUserIndex = null;
		String strEncodedBy = null;
		String strDatePaid = null;

		strSQLQuery = "select LMS_BOOK_FINE.user_index,DATE_PAID,TIME_PAID,AMT_PAID,FINE_AMT_IN_RECEIPT,FINE_BAL_IN_RECEIPT,WAIVE_IN_RECEIPT,accession_no, book_title,LMS_FINE_TYPE.fine_code, LMS_BOOK_FINE_PMT.ENCODED_BY from LMS_BOOK_FINE_PMT "+
			"join lms_book_fine on (lms_book_fine.fine_index = LMS_BOOK_FINE_PMT.fine_index) "+
			"left join lms_lc_main on (lms_lc_main.book_index = lms_book_fine.book_index) "+
			"join LMS_FINE_TYPE on (LMS_FINE_TYPE.FINE_TYPE_INDEX=lms_book_fine.FINE_TYPE_INDEX) "+
			"where pmt_receipt_no = ? order by fine_pmt_index";

		
		try{
			java.sql.PreparedStatement pstmtReceipt = dbOP.getPreparedStatement(strSQLQuery);
			pstmtReceipt.setString(1, strReceiptNo);
			rs = pstmtReceipt.executeQuery();
			// Patron, paid date-time and encoder are overwritten on each row, so the last row's
			// values are used. The payment methods write the same patron, date and encoder on
			// every row of a receipt.
			while(rs.next()){
				strUserIndex = rs.getString(1);
				strDatePaid = ConversionTable.convertMMDDYYYY(rs.getDate(2))+" @ "+utility.CommonUtil.convert24HRTo12Hr(rs.getDouble(3));
				
				vRetResult.addElement(new Double(rs.getDouble(4)));
				vRetResult.addElement(new Double(rs.getDouble(5)));
				vRetResult.addElement(new Double(rs.getDouble(6)));
				vRetResult.addElement(new Double(rs.getDouble(7)));
				vRetResult.addElement(rs.getString(8));//accession_no
				vRetResult.addElement(rs.getString(9));//book_title
				vRetResult.addElement(rs.getString(10));//fine_code
				strEncodedBy = rs.getString(11);
			}
			rs.close(); rs = null;			
			if(vRetResult.size() == 0) {
				strErrMsg = "Fine payment detail not found.";
				return null;
			}
			// Each insert at index 0 pushes earlier ones down, so they run in reverse of the final
			// order. The date ends at 3, the encoder at 2, the patron's name at 1 and the
			// id_number at 0.
			vRetResult.insertElementAt(strDatePaid, 0);
			rs = dbOP.executeQuery("select fname,mname,lname,id_number from user_table where user_index="+strEncodedBy);
			rs.next();
			vRetResult.insertElementAt(WebInterface.formatName(rs.getString(1),rs.getString(2),rs.getString(3), 4), 0);
			rs.close();	
			
			rs = dbOP.executeQuery("select fname,mname,lname,id_number from user_table where user_index="+strUserIndex);
			rs.next();
			vRetResult.insertElementAt(WebInterface.formatName(rs.getString(1),rs.getString(2),rs.getString(3), 4), 0);
			vRetResult.insertElementAt(rs.getString(4), 0);//id_number for USER;
			rs.close();	
	
			return vRetResult;
		}catch(SQLException sqlE) {
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
			strErrMsg = "Error in getting payment receipt information.";
		}
		return null;
	}

	/**
	 * Creates a new fine for the patron, optionally tied to a book found by accession number. It
	 * records any amount already paid or waived when the fine is posted, and stores the balance as
	 * fine minus paid minus waived. Returns true when the insert runs.
	 */
	public boolean postFine(utility.DBOperation dbOP, String strUserIndex, HttpServletRequest req) {
		String strSQLQuery = null;
		WebInterface WI = new WebInterface(req);
		String strAuthID = req.getSession(false) == null ? null : (String)req.getSession(false).getAttribute("userIndex");
		if(strAuthID == null){
			strErrMsg = "You are logged out. Please login again.";
			return false;
		}
	
		String strFineTypeIndex = WI.fillTextValue("fine_type");
		String strBookIndex = WI.fillTextValue("accession_no");
		String strPatronIndex = WI.fillTextValue("user_i");
		if(strPatronIndex.length() == 0) {
			strErrMsg = "Patron information not found.";
			return false;
		}
		
		if(!strFineTypeIndex.matches("\\d+")) {
			strErrMsg = "Fine type must be selected.";
			return false;
		}
		//check book index if applicable.
		if(strBookIndex.length() > 0) {
			// The accession number from the form is replaced by the book index; a null result
			// means no such book exists.
			strBookIndex = dbOP.mapBookIDToBookIndex(strBookIndex);
			if(strBookIndex == null) {
				strErrMsg= "Book Accession # "+WI.fillTextValue("accession_no")+"does not exist.";
				return false;
			}
		}
		// An empty book field becomes null, and its concatenation writes SQL NULL for BOOK_INDEX.
		if(strBookIndex.length() == 0) 
			strBookIndex = null;
				
		// Blank amount fields default to zero, but the fine amount must still be above zero to
		// pass the check below.
		String strFineAmt = WI.getStrValue(WI.fillTextValue("fine_amt"), "0");
		String strAmtPaid = WI.getStrValue(WI.fillTextValue("amt_paid"), "0");
		String strWaived  = WI.getStrValue(WI.fillTextValue("amt_waived"),"0");
			
		try {
			double dFineAmt = Double.parseDouble(strFineAmt);
			double dAmtPaid = Double.parseDouble(strAmtPaid);
			double dWaived  = Double.parseDouble(strWaived);
			
			double dBalance = 0d;
			
			if(dFineAmt <= 0){
				strErrMsg = "Please enter a correct fine amount.";
				return false;
			}
			if(dAmtPaid < 0){
				strErrMsg = "Please enter a correct payment amount.";
				return false;
			}
			if(dWaived < 0){
				strErrMsg = "Please enter a correct Waived amount.";
				return false;
			}	

			// Example: fine 100, paid 30, waived 20 stores a balance of 50. Paid 90 and waived 20
			// gives -10, which is rejected.
			dBalance = dFineAmt - dAmtPaid - dWaived;
			if(dBalance < 0){
				strErrMsg = "Balance can't be -ve amount.";
				return false;
			}
			 
			strSQLQuery = 
				"insert into LMS_BOOK_FINE (USER_INDEX,BOOK_INDEX,FINE_BALANCE,FINE_PAID,FINE_AMOUNT,FINE_TYPE_INDEX,"+
					"WAVED_AMT,ENCODED_BY,CREATE_DATE) values (?,"+
					strBookIndex+ ","+Double.toString(dBalance)+","+Double.toString(dAmtPaid)+","+
					Double.toString(dFineAmt)+","+strFineTypeIndex+","+
					Double.toString(dWaived)+","+strAuthID+",'"+WI.getTodaysDate()+"')";
			java.sql.PreparedStatement pstmtInsFine = dbOP.getPreparedStatement(strSQLQuery);
			pstmtInsFine.setString(1, strUserIndex);
			if(pstmtInsFine.executeUpdate() != -1)
				return true;
				
			System.out.println(strSQLQuery);
			strErrMsg = "Error in posting fine detail. Please try again.";
		}catch(SQLException sqlE){
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
			strErrMsg = "Error in posting fine detail. Please try again.";
		}catch(NumberFormatException nfe){
			strErrMsg = "Please check amount ented. Invalid amount found.";
		}
		return false;		
	}
}

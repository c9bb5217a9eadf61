/*
 * Catalogs library items in LMS_LC_MAIN and the tables tied to it (added description, subject
 * headings, added entries, other entry, copy info, target subjects) from servlet request fields,
 * steered by an integer action code: 0 deletes, 1 creates, 2 edits, 3 views one record and 4 views
 * all for a book, and operateOnBasicEntry also sends 5 to duplicateCopy and 6 to editAllCopyInfo.
 * Each operate method reads the user from the session, validates the request, runs SQL through
 * DBOperation and returns a Vector on success, or null with a message left in the shared
 * strErrMsg. viewBasicEntry builds a fixed-position vector, and duplicateCopy and editAllCopyInfo
 * index straight into it. Copies are tied to a parent through parent_book_index, which
 * getCopyDetail, editAllCopyInfo and operateOnAddSub resolve before working on the group. The
 * satellite methods take the book index of an existing basic entry and refuse a null one.
 */
package lms;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Random;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import utility.CommonUtil;
import utility.ConversionTable;
import utility.DBOperation;
import utility.ErrorLog;
import utility.WebInterface;

/**
 * The three fields are shared by every call on one instance, so an instance serves one request
 * flow at a time and a later call overwrites what an earlier one left.
 */
public class CatalogLibCol {
	/**
	 * Set on the failure paths just before null or false is returned and never reset, so it
	 * describes only the latest failure and can still hold an old message after a success.
	 */
	private String strErrMsg = null;
	/**
	 * Raw accession number, taken before it is quoted for SQL, from the last create or edit in
	 * operateOnBasicEntry; views, deletes and copy actions leave it unchanged.
	 */
	private String strAccessionNo = null;
	/**
	 * Book index looked up by accession number after a successful create or edit in
	 * operateOnBasicEntry, so a caller can attach added entries, headings and other entries to a
	 * book it has just created.
	 */
	private String strBookIndex = null;

	public CatalogLibCol(){}

	public String getErrMsg(){ return this.strErrMsg;}
	public String getBookIndex(){
		return strBookIndex;
	}
	public String getAccessionNo(){
		return strAccessionNo;
	}
	/**
	 * Accepts any text that parses as a long after trimming, so " 42 " passes while "4a", an empty
	 * string and values beyond the long range fail. Callers then concatenate the value into SQL
	 * text as it was given.
	 */
	private boolean isIndexValue(String strIndex){
		try{
			Long.parseLong(strIndex.trim());
			return true;
		}catch(NumberFormatException numE){
			return false;
		}
	}
	/** Function to add edit delete basic book entry information about book.
	 */
	public Vector operateOnBasicEntry(DBOperation dbOP, HttpServletRequest req, int iAction){
		// Dispatches on iAction: 5 and 6 go to duplicateCopy and editAllCopyInfo, 0 soft-deletes,
		// 3 finds a book by accession or barcode number and views it, and 1 or 2 validate the form
		// and insert or update LMS_LC_MAIN. It returns an empty vector for writes, the
		// viewBasicEntry vector for a view, or null with strErrMsg set.
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();
		WebInterface WI = new WebInterface(req);
		int iRowUpdated = 0;

		// Copy actions are handled before any session or index check here; duplicateCopy and
		// editAllCopyInfo run their own checks and set strErrMsg, and only their true or false
		// result is turned into an empty vector or null.
		if(iAction == 5) {
			if(duplicateCopy(dbOP, req))
				return new Vector();
			else
				return null;
		}
		if(iAction == 6) {
			if(editAllCopyInfo(dbOP, req))
				return new Vector();
			return null;
		}

		// getSession(false) does not create a session, so this code expects one to exist already;
		// the user index is stored later as ENCODED_BY or LAST_MOD_BY.
		String strAuthID = (String)req.getSession(false).getAttribute("userIndex");
		String strLoginLogIndex = (String)req.getSession(false).getAttribute("login_log_index");
		String strInfoIndex = WI.fillTextValue("info_index");

		// Viewing, action 3, is allowed without a logged-in user; every write needs strAuthID
		// because it is written into the audit columns.
		if(strAuthID == null && iAction != 3){
			strErrMsg = "You are logged out by system. Please login again.";
			return null;
		}
		if((iAction == 0 || iAction == 2 || iAction == 5 || iAction == 6) && strInfoIndex.length() == 0){
			strErrMsg = "Reference index is missing. Please try again.";
			return null;
		}
		// Any supplied info_index must be numeric, even for actions that do not use it, because it
		// is concatenated straight into SQL text.
		if(strInfoIndex.length() > 0 && !isIndexValue(strInfoIndex)){
			strErrMsg = "Invalid reference index. Please try again.";
			return null;
		}
		// Delete first refuses an issued book: a BS_REF_INDEX of "2" for this book is treated as
		// issued, the same value getCopyDetail excludes from its available count, which counts
		// only values below 2.
		if(iAction == 0){
			strSQLQuery = dbOP.mapOneToOther("LMS_BOOK_STAT","BOOK_INDEX",strInfoIndex,"BS_REF_INDEX",null);
			if(strSQLQuery != null && strSQLQuery.compareTo("2") == 0){
				strErrMsg = "This book is issued. Can't delete information.";
				return null;
			}
			/**instead of deleting perform invalidating operation   */
			//also invalidate others entry.
			dbOP.forceAutoCommitToFalse();
			// The main row is kept and flagged is_valid = 0 and is_del = 1, which hides it from
			// viewBasicEntry, getCopyDetail and the duplicate checks, all of which filter on these
			// flags.
			strSQLQuery =" set is_valid = 0, is_del = 1,"+
				" LAST_MOD_DATE='"+WI.getTodaysDate()+"',LAST_MOD_BY="+strAuthID+" where BOOK_INDEX = "+strInfoIndex;
			iRowUpdated = dbOP.executeUpdateWithTrans("update LMS_LC_MAIN "+strSQLQuery,strLoginLogIndex,"LMS_LC_MAIN",true);
			// Child deletes run only when the main update touched a row, and each runs only if the
			// one before did not return -1; if no main row matched, nothing else is deleted and
			// the commit below still runs.
			if(iRowUpdated > 0){
				//also remove all other entries of this book.
				iRowUpdated = dbOP.executeUpdateWithTrans("delete from LMS_LC_BI_OTHENTRY where book_index="+strInfoIndex,null,null,false);
				if(iRowUpdated != -1)
					iRowUpdated =dbOP.executeUpdateWithTrans("delete from LMS_LC_BI_AE where book_index="+strInfoIndex,null,null,false);
				if(iRowUpdated != -1)
					iRowUpdated = dbOP.executeUpdateWithTrans("delete from LMS_LC_BI_AD where book_index="+strInfoIndex,null,null,false);
				if(iRowUpdated != -1)
					iRowUpdated = dbOP.executeUpdateWithTrans("delete from LMS_LC_SH where book_index="+strInfoIndex,null,null,false);
			}
			// A -1 from any step rolls back the whole delete; a count of 0 is not treated as a
			// failure on this path.
			if(iRowUpdated == -1){
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query",strErrorToLog,
				"lms.CatalogLibCol","operateOnBasicEntry(..)");
				System.out.println(strSQLQuery);//also print in console.
				dbOP.rollbackOP();
				return null;
			}
			dbOP.commitOP();
			return vRetResult;
		}
		// The accession number comes from the form field, or else from a request attribute set
		// before this request reached here; it may still be null after this.
		String strBookAccessionNo = WI.fillTextValue("ACCESSION_NO");
		//check if accession no. prepare from request
		if(strBookAccessionNo.length() == 0)
			strBookAccessionNo = (String)req.getAttribute("ACCESSION_NO");
		
		if(strBookAccessionNo != null && strBookAccessionNo.length() > 0)
			strBookAccessionNo = CommonUtil.truncateBlankSpace(strBookAccessionNo);
		
		//if book is periodical/journal/proceeding - do not ask.
		boolean bolIsPeriodical = (WI.fillTextValue("is_periodicals").length() > 0);
		if(bolIsPeriodical && (strBookAccessionNo == null || strBookAccessionNo.length() ==0))
			strBookAccessionNo = autoGenerate(dbOP);
		
		// The barcode is passed through truncateBlankSpace before both the presence check and the
		// uniqueness check use it.
		String strBarCode = WI.fillTextValue("barcode_no");
		strBarCode = CommonUtil.truncateBlankSpace(strBarCode);
		// At least one identifier is needed here; a view can work with either one, but create and
		// edit go on to require the accession number as well.
		if(strBarCode.length() ==0 && (strBookAccessionNo == null || strBookAccessionNo.length() == 0)){
			strErrMsg = "Book Accession Number and Barcode Number are empty. Please enter any of these values.";
			return null;
		}
		// The lookup prefers the accession number and falls back to the barcode; both go through
		// mapBookIDToBookIndex, and a null result is reported as a missing book.
		if(iAction == 3){//means view basic information.
			if(strBookAccessionNo != null && strBookAccessionNo.length() >0){//view on the basis of access no.
				strInfoIndex = dbOP.mapBookIDToBookIndex(strBookAccessionNo);
			}else{//view on the basis of barcode no.
				strInfoIndex = dbOP.mapBookIDToBookIndex(strBarCode);
			}
			if(strInfoIndex == null){
				strErrMsg = "Book Accession number : "+strBookAccessionNo+" does not exist.";
				return null;
			}
			return viewBasicEntry(dbOP,strInfoIndex);
		}
		
		// Create and edit always need an accession number, even when a barcode was given.
		if(strBookAccessionNo == null || strBookAccessionNo.length() == 0){
			strErrMsg = "Accession number can't be empty.";
			return null;
		}
		// The raw accession number is saved for getAccessionNo and for the book-index lookup after
		// the write, before it is turned into a SQL value.
		strAccessionNo = strBookAccessionNo;			
		// From here strBookAccessionNo holds the SQL value returned by getInsertValueForDB and is
		// concatenated without further quoting in the queries below.
		strBookAccessionNo = WI.getInsertValueForDB(strBookAccessionNo,true,null);

		String strBookTitle = WI.fillTextValue("BOOK_TITLE");
		String strBookSubTitle = WI.fillTextValue("BOOK_SUB_TITLE");
		String strResponsibility = WI.fillTextValue("RESPONSIBILITY");
		String strBookVersion = WI.fillTextValue("BOOK_VERSION");
		String strBookEdition = WI.fillTextValue("BOOK_EDTION");
		String strSubEdition = WI.fillTextValue("SUB_EDITION");
		String strLCCN = WI.fillTextValue("BOOK_LCCN");
		String strISBN = WI.fillTextValue("BOOK_ISBN");
		String strISSN = WI.fillTextValue("BOOK_ISSN");
		String strMatTypeIndex = WI.fillTextValue("MATERIAL_TYPE_INDEX");
		 String strAuthName = WI.fillTextValue("AUTHOR_NAME");
		String strAuthTitle = WI.fillTextValue("AUTHOR_TITLE");
		String strAuthDates = WI.fillTextValue("AUTHOR_DATES");
		String strAuthNumeration = WI.fillTextValue("AUTHOR_NUMERATION");
		String strPublisherIndex = WI.fillTextValue("PUBLISHER_INDEX");
		String strPublisherDate = WI.fillTextValue("PUBLISHER_DATE");
		String strPublisherPlace = WI.fillTextValue("PUBLISHER_PLACE");
		String strMatTypePDIndex = WI.fillTextValue("MATERIAL_TYPE_PD_INDEX");
		String strPDInclusion = WI.fillTextValue("PD_INCLUSION");
		String strPDSize = WI.fillTextValue("PD_SIZE");
		String strPDOthDesc = WI.fillTextValue("PD_OTH_DESC");
		String strLocIndex = WI.fillTextValue("LOC_INDEX");
		String strBookLocIndex = WI.fillTextValue("BOOK_LOC_INDEX");
		String strCTypeIndex = WI.fillTextValue("CTYPE_INDEX");
		String strGenCatgIndex = WI.fillTextValue("GEN_CATG_INDEX");
		String strSubCatgIndex = WI.fillTextValue("SUB_CATG_INDEX");
		String strSubCatgEntIndex = WI.fillTextValue("SUB_CATG_ENTRY_INDEX");
		String strSECIndex = WI.fillTextValue("SCE_CLASS_INDEX");
		String strAuthCode = WI.fillTextValue("AUTHOR_CODE");
		String strClassfNo = WI.fillTextValue("CLASSIFICATION_NO");
		String strCallNumber = WI.fillTextValue("CALL_NUMBER");
		String strParallelTitle = WI.fillTextValue("BOOK_PARALLEL_TITLE");
		
		// The lc_* indexes are sent to the database through getInsertValueForDB with quoting off,
		// while most text fields use quoting on.
		String strLCGCIndex = WI.fillTextValue("lc_gc_index");
		String strLCSCIndex = WI.fillTextValue("lc_sc_index");
		String strLCSCEIndex = WI.fillTextValue("lc_sce_index");
		String strLCSCEClassIndex = WI.fillTextValue("lc_sce_class_index");
		String strScaleInfo = WI.fillTextValue("scale_info");
		
		//for periodicals/journals/proceeding
		String strPeriodicMonth = WI.fillTextValue("periodic_month");
		String strPeriodicDate = WI.fillTextValue("periodic_date");
		String strPeriodicYear = WI.fillTextValue("periodic_year");
		String strSubjOfArticle = WI.fillTextValue("subject_of_article");
		String strSubjOfArticleIndex = WI.fillTextValue("subject_of_article_index");

		// Ordinary items need title, material type, publisher, physical-description type, both
		// locations, circulation type, author code, call number and barcode. Periodicals need
		// title, subtitle, author name, other physical description, a subject (picked or typed), a
		// month or day, and a year.
		if(!bolIsPeriodical)
		{	if(strBookTitle.length() == 0 || strMatTypeIndex.length() == 0 || strPublisherIndex.length() == 0 ||
				strMatTypePDIndex.length() == 0 || strLocIndex.length() == 0 || strBookLocIndex.length() == 0 ||
				strCTypeIndex.length() == 0 || strAuthCode.length() == 0 || strCallNumber.length() == 0 || strBarCode.length() == 0){
				strErrMsg = "Book Title, Book Material Type,Author name, Publisher, Material Type (Physical Description),"+
					"Collection Location, Book location Name, Circulation type, General Category(DDC), Sub-Category(DDC), Author Code,"+
					" Classification number, Call number, Barcode number can't be empty.";
				return null;
			}	
		}
		else
		{
			if(strBookTitle.length() == 0 || strBookSubTitle.length() == 0 || strAuthName.length() == 0 || strPDOthDesc.length() == 0 ||
			   (strSubjOfArticle.length() == 0 && strSubjOfArticleIndex.length() == 0)
			    || (strPeriodicMonth.length() == 0 && strPeriodicDate.length() == 0) || strPeriodicYear.length() ==0)
			{
				strErrMsg = "All fields must not be empty.";
				return null;
			}

			// A subject picked from the list wins over typed text, so SUBJECT_OF_ARTICLE holds
			// either the index or the free text.
			if(strSubjOfArticleIndex.length() > 0)
				strSubjOfArticle = strSubjOfArticleIndex;
		}		
		//first of all check if accession number exists. OR barcode entry exists.
		strSQLQuery = "select is_valid,is_del from LMS_LC_MAIN where accession_no = "+strBookAccessionNo+" and is_valid = 1";
		if(iAction == 2)
			strSQLQuery += " and book_index <> "+strInfoIndex;
		try{
			rs = dbOP.executeQuery(strSQLQuery);
			if(rs.next()){
				if(rs.getInt(1) == 1)
					strErrMsg = "Book accession number exists. Can't create duplicate entry.";
				else
					strErrMsg = "Book is invalidated. Please ask support help to validate this access no.";
				rs.close();
				return null;
			}
			rs.close();
			// Barcode uniqueness is checked the same way; a periodical may have an empty barcode,
			// and then this check is skipped.
			if(strBarCode.length() > 0){
				strSQLQuery = "select is_valid from LMS_LC_MAIN where barcode_no = '"+ConversionTable.replaceString(strBarCode,"'","''")+"' and is_valid = 1";
				if(iAction == 2)
					strSQLQuery += " and book_index <> "+strInfoIndex;			
				rs = dbOP.executeQuery(strSQLQuery);
				if(rs.next()){
					if(rs.getInt(1) == 1)
						strErrMsg = "Barcode number exists. Can't create duplicate entry.";
					else
						strErrMsg = "Book with this barcode is invalidated. Please select different barcode.";					
					rs.close();
					return null;
				}
				rs.close();
			}
			// Action 1 inserts; every other action that reaches this point runs the update keyed
			// by info_index.
			if(iAction == 1){//create new entry.
			 	// INFO_1 to INFO_5 are written as null, CREATE_DATE and ENCODED_BY come from
			 	// today's date and the session user, and "0" is passed as the third argument for
			 	// ISBN and is_periodic, matching editAllCopyInfo, which treats a blank ISBN as
			 	// "0".
			 	strSQLQuery = "insert into LMS_LC_MAIN (ACCESSION_NO,BOOK_TITLE,BOOK_SUB_TITLE,RESPONSIBILITY,BOOK_VERSION,"+
					"BOOK_EDTION,SUB_EDITION,BOOK_LCCN,BOOK_ISBN,BOOK_ISSN,MATERIAL_TYPE_INDEX,AUTHOR_NAME,AUTHOR_DATES,"+
					"AUTHOR_TITLE,AUTHOR_NUMERATION,PUBLISHER_INDEX,PUBLISHER_DATE,PUBLISHER_PLACE,MATERIAL_TYPE_PD_INDEX,"+
					"PD_INCLUSION,PD_SIZE,PD_OTH_DESC,LOC_INDEX,BOOK_LOC_INDEX,CTYPE_INDEX,GEN_CATG_INDEX,"+
					"SUB_CATG_INDEX,SUB_CATG_ENTRY_INDEX,SCE_CLASS_INDEX,AUTHOR_CODE,CALL_NUMBER,CLASSIFICATION_NO,INFO_1,"+
					"INFO_2,INFO_3,INFO_4,INFO_5,CREATE_DATE,ENCODED_BY,barcode_no,BOOK_PARALLEL_TITLE,LC_GC_INDEX,"+
					"LC_SC_INDEX,LC_SCE_INDEX,LC_SCE_CLASS_INDEX,SCALE_INFO, periodic_month, periodic_date, periodic_year, subject_of_article, is_periodic) "+
			  " values ("+strBookAccessionNo+",'"+ConversionTable.replaceString(strBookTitle,"'","''")+"',"+WI.getInsertValueForDB(strBookSubTitle,true,null)+","+
			 	WI.getInsertValueForDB(strResponsibility,true,null)+","+WI.getInsertValueForDB(strBookVersion,true,null)+","+
				WI.getInsertValueForDB(strBookEdition,true,null)+","+WI.getInsertValueForDB(strSubEdition,true,null)+","+
				WI.getInsertValueForDB(strLCCN,true,null)+","+WI.getInsertValueForDB(strISBN,true,"0")+","+
				WI.getInsertValueForDB(strISSN,true,null)+","+WI.getInsertValueForDB(strMatTypeIndex,true,null)+","+
				WI.getInsertValueForDB(strAuthName,true,null)+","+WI.getInsertValueForDB(strAuthDates,true,null)+","+
				WI.getInsertValueForDB(strAuthTitle,true,null)+","+WI.getInsertValueForDB(strAuthNumeration,true,null)+
				","+WI.getInsertValueForDB(strPublisherIndex,true,null)+","+WI.getInsertValueForDB(strPublisherDate,true,null)+","+
				WI.getInsertValueForDB(strPublisherPlace,true,null)+","+WI.getInsertValueForDB(strMatTypePDIndex,true,null)+","+
				WI.getInsertValueForDB(strPDInclusion,true,null)+","+WI.getInsertValueForDB(strPDSize,true,null)+","+
				WI.getInsertValueForDB(strPDOthDesc,true,null)+","+WI.getInsertValueForDB(strLocIndex,true,null)+","+
				WI.getInsertValueForDB(strBookLocIndex,true,null)+","+WI.getInsertValueForDB(strCTypeIndex,true,null)+","+
				WI.getInsertValueForDB(strGenCatgIndex,true,null)+","+WI.getInsertValueForDB(strSubCatgIndex,true,null)+","+
				WI.getInsertValueForDB(strSubCatgEntIndex,true,null)+","+WI.getInsertValueForDB(strSECIndex,true,null)+","+
				WI.getInsertValueForDB(strAuthCode,true,null)+","+WI.getInsertValueForDB(strCallNumber,true,null)+","+
				WI.getInsertValueForDB(strClassfNo,true,null)+",null,null,null,null,null,'"+WI.getTodaysDate()+
				"',"+strAuthID+","+WI.getInsertValueForDB(strBarCode,true,null)+","+
				WI.getInsertValueForDB(strParallelTitle,true,null)+","+
				WI.getInsertValueForDB(strLCGCIndex,false,null)+","+
				WI.getInsertValueForDB(strLCSCIndex,false,null)+","+
				WI.getInsertValueForDB(strLCSCEIndex,false,null)+","+
				WI.getInsertValueForDB(strLCSCEClassIndex,false,null)+","+
				WI.getInsertValueForDB(strScaleInfo,true,null)+","+
				// for periodical
				WI.getInsertValueForDB(strPeriodicMonth,false,null)+","+
				WI.getInsertValueForDB(strPeriodicDate,false,null)+","+
				WI.getInsertValueForDB(strPeriodicYear,false,null)+","+
				WI.getInsertValueForDB(strSubjOfArticle,true,null)+","+
				WI.getInsertValueForDB(WI.fillTextValue("is_periodicals"),false,"0")+")";
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery,null,null,false);
			}else{//editing entry.
				// The edit rewrites every column from the form, including accession and barcode
				// numbers, and stamps last_mod_date and last_mod_by; it touches only this row, so
				// other copies keep their values unless editAllCopyInfo is used.
				strSQLQuery = "update LMS_LC_MAIN set ACCESSION_NO = "+strBookAccessionNo+",BARCODE_NO="+
					WI.getInsertValueForDB(strBarCode,true,null)+
					",BOOK_TITLE='"+ConversionTable.replaceString(strBookTitle,"'","''")+"',BOOK_SUB_TITLE="+
					WI.getInsertValueForDB(strBookSubTitle,true,null)+",RESPONSIBILITY="+
			 		WI.getInsertValueForDB(strResponsibility,true,null)+",BOOK_VERSION="+
					WI.getInsertValueForDB(strBookVersion,true,null)+",BOOK_EDTION="+
					WI.getInsertValueForDB(strBookEdition,true,null)+",SUB_EDITION="+
					WI.getInsertValueForDB(strSubEdition,true,null)+",BOOK_LCCN="+
					WI.getInsertValueForDB(strLCCN,true,null)+",BOOK_ISBN="+
					WI.getInsertValueForDB(strISBN,true,"0")+",BOOK_ISSN="+
					WI.getInsertValueForDB(strISSN,true,null)+",MATERIAL_TYPE_INDEX="+
					WI.getInsertValueForDB(strMatTypeIndex,false,null)+",AUTHOR_NAME="+
					WI.getInsertValueForDB(strAuthName,true,null)+",AUTHOR_DATES="+
					WI.getInsertValueForDB(strAuthDates,true,null)+",AUTHOR_TITLE="+
					WI.getInsertValueForDB(strAuthTitle,true,null)+",AUTHOR_NUMERATION="+
					WI.getInsertValueForDB(strAuthNumeration,true,null)+",PUBLISHER_INDEX="+
					WI.getInsertValueForDB(strPublisherIndex,false,null)+",PUBLISHER_DATE="+
					WI.getInsertValueForDB(strPublisherDate,true,null)+",PUBLISHER_PLACE="+
					WI.getInsertValueForDB(strPublisherPlace,true,null)+",MATERIAL_TYPE_PD_INDEX="+
					WI.getInsertValueForDB(strMatTypePDIndex,true,null)+",PD_INCLUSION="+
					WI.getInsertValueForDB(strPDInclusion,true,null)+",PD_SIZE="+
					WI.getInsertValueForDB(strPDSize,true,null)+",PD_OTH_DESC="+
					WI.getInsertValueForDB(strPDOthDesc,true,null)+",LOC_INDEX="+
					WI.getInsertValueForDB(strLocIndex,false,null)+",BOOK_LOC_INDEX="+
					WI.getInsertValueForDB(strBookLocIndex,false,null)+",CTYPE_INDEX="+
					WI.getInsertValueForDB(strCTypeIndex,false,null)+",GEN_CATG_INDEX="+
					WI.getInsertValueForDB(strGenCatgIndex,false,null)+",SUB_CATG_INDEX="+
					WI.getInsertValueForDB(strSubCatgIndex,true,null)+",SUB_CATG_ENTRY_INDEX="+
					WI.getInsertValueForDB(strSubCatgEntIndex,false,null)+",SCE_CLASS_INDEX="+
					WI.getInsertValueForDB(strSECIndex,false,null)+",AUTHOR_CODE="+
					WI.getInsertValueForDB(strAuthCode,true,null)+",CALL_NUMBER="+
					WI.getInsertValueForDB(strCallNumber,true,null)+",CLASSIFICATION_NO="+
					WI.getInsertValueForDB(strClassfNo,true,null)+",last_mod_date='"+WI.getTodaysDate()+
					"',last_mod_by="+strAuthID+",book_parallel_title="+
					WI.getInsertValueForDB(strParallelTitle,true,null)+",LC_GC_INDEX="+
					WI.getInsertValueForDB(strLCGCIndex,false,null)+",LC_SC_INDEX="+
					WI.getInsertValueForDB(strLCSCIndex,false,null)+",LC_SCE_INDEX="+
					WI.getInsertValueForDB(strLCSCEIndex,false,null)+",LC_SCE_CLASS_INDEX="+
					WI.getInsertValueForDB(strLCSCEClassIndex,false,null)+
					", scale_info = "+WI.getInsertValueForDB(strScaleInfo,true,null)+
					// for periodicals
					", periodic_month = "+WI.getInsertValueForDB(strPeriodicMonth,false,null)+
					", periodic_date = "+WI.getInsertValueForDB(strPeriodicDate,false,null)+
					", periodic_year = "+WI.getInsertValueForDB(strPeriodicYear,false,null)+
					", subject_of_article = "+WI.getInsertValueForDB(strSubjOfArticle,true,null)+
					", is_periodic = "+WI.getInsertValueForDB(WI.fillTextValue("is_periodicals"),false,"0")+					
					" where book_index = "+strInfoIndex;
				// The update passes the login-log index and table name with true, while the insert
				// above passes nulls and false.
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery,strLoginLogIndex,"LMS_LC_MAIN",true);
			}
			// A count below 1 is turned into an SQLException, so insert and update failures share
			// the logging in the catch block.
			if(iRowUpdated < 1)
				throw new SQLException();	
			// The book_index of the row just written is looked up by the raw accession number
			// among valid rows and kept for getBookIndex; a null from the lookup leaves the field
			// null, and success is still reported.
			if(strAccessionNo != null && strAccessionNo.length() > 0){
				//map book index now.
				strSQLQuery = "select book_index from lms_lc_main where is_valid =1  and accession_no = "+
					WI.getInsertValueForDB(strAccessionNo,true,null);
				strBookIndex = dbOP.getResultOfAQuery(strSQLQuery,0);
			}			
		}catch(SQLException sqlE){
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query",strErrorToLog,
			"lms.CatalogLibCol","operateOnBasicEntry(..)");
			System.out.println(strSQLQuery);//also print in console.			

			sqlE.printStackTrace();
			return null;			
		}catch(NumberFormatException numE){
			strErrMsg = "Please enter valid range from and range to values.";
			return null;
		}
		return new Vector();	
	}
	/**
	 * Returns the basic entry of one valid, undeleted book as a flat vector of 55 strings, or null
	 * when no row comes back. Positions 0 to 43 are query columns 1 to 44 in order. The CHECK_OUT
	 * column fills two slots, 44 with a label and 45 with the number, so each later column sits at
	 * its column number: 46 parent_book_index, 47 parallel title, 48 accession number, 49 scale
	 * info, and 50 to 54 the periodical fields. duplicateCopy and editAllCopyInfo depend on these
	 * positions.
	 */
	public Vector viewBasicEntry(DBOperation dbOP, String strBookIndex){
		Vector vRetResult = new Vector();
		ResultSet rs = null;
		// Material type, publisher and physical-description type are left joins, but library
		// location, book location and circulation type are inner joins, so a book missing any of
		// those three references returns no row and is reported as not found.
		String strSQLQuery = "select book_index, BOOK_TITLE,BOOK_SUB_TITLE, RESPONSIBILITY,"+
		"BOOK_VERSION,BOOK_EDTION,SUB_EDITION,BOOK_LCCN, BOOK_ISBN,BOOK_ISSN,"+
		"LMS_LC_MAIN.MATERIAL_TYPE_INDEX,AUTHOR_NAME,AUTHOR_DATES, AUTHOR_TITLE,"+
		"AUTHOR_NUMERATION,LMS_LC_MAIN.PUBLISHER_INDEX,PUBLISHER_DATE, PUBLISHER_PLACE,"+
		"LMS_LC_MAIN.MATERIAL_TYPE_PD_INDEX,PD_INCLUSION,PD_SIZE, PD_OTH_DESC,"+
		"LMS_LC_MAIN.LOC_INDEX,LMS_LC_MAIN.BOOK_LOC_INDEX, LMS_LC_MAIN.CTYPE_INDEX,"+
		"GEN_CATG_INDEX, SUB_CATG_INDEX,SUB_CATG_ENTRY_INDEX,SCE_CLASS_INDEX,AUTHOR_CODE, CALL_NUMBER,"+
		"LC_GC_INDEX,LC_SC_INDEX,LC_SCE_INDEX,LC_SCE_CLASS_INDEX,INFO_5,BARCODE_NO, "+
		" CLASSIFICATION_NO, LMS_MAT_TYPE.MATERIAL_TYPE,  LMS_LC_PUBLISHER.PUBLISHER,"+
		"LMS_MAT_TYPE_PD.MATERIAL_TYPE_PD, LMS_LIBRARY_LOC.LOC_NAME,LMS_BOOK_LOC.LOCATION, "+
		"LMS_CLOG_CTYPE.DESCRIPTION,LMS_CLOG_CTYPE.CHECK_OUT,parent_book_index,  "+
		"BOOK_PARALLEL_TITLE,ACCESSION_NO,SCALE_INFO,  "+
		"periodic_month, periodic_date, periodic_year, is_periodic, subject_of_article from LMS_LC_MAIN  "+
		"left join LMS_MAT_TYPE on (LMS_MAT_TYPE.MATERIAL_TYPE_INDEX = LMS_LC_MAIN.MATERIAL_TYPE_INDEX)  "+
		"left join LMS_LC_PUBLISHER on (LMS_LC_PUBLISHER.publisher_index = lms_lc_main.publisher_index)  "+
		"left join LMS_MAT_TYPE_PD on (LMS_MAT_TYPE_PD.MATERIAL_TYPE_PD_INDEX = lms_lc_main.MATERIAL_TYPE_PD_INDEX)  "+
		"join LMS_LIBRARY_LOC on (LMS_LIBRARY_LOC.LOC_INDEX = lms_lc_main.LOC_INDEX)  "+
		"join LMS_BOOK_LOC on (LMS_BOOK_LOC.BOOK_LOC_INDEX = lms_lc_main.BOOK_LOC_INDEX)  "+
		"join LMS_CLOG_CTYPE on (LMS_CLOG_CTYPE.CTYPE_INDEX = lms_lc_main.CTYPE_INDEX)  "+
		"where LMS_LC_MAIN.is_valid = 1 and LMS_LC_MAIN.is_del = 0 and book_index = "+strBookIndex;
		try{
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()){
				vRetResult.addElement(rs.getString(1));//0
				vRetResult.addElement(rs.getString(2));//1
				vRetResult.addElement(rs.getString(3));
				vRetResult.addElement(rs.getString(4));
				vRetResult.addElement(rs.getString(5));
				vRetResult.addElement(rs.getString(6));
				vRetResult.addElement(rs.getString(7));
				vRetResult.addElement(rs.getString(8));
				vRetResult.addElement(rs.getString(9));
				vRetResult.addElement(rs.getString(10));
				vRetResult.addElement(rs.getString(11));
				
				vRetResult.addElement(rs.getString(12));
				vRetResult.addElement(rs.getString(13));
				vRetResult.addElement(rs.getString(14));
				vRetResult.addElement(rs.getString(15));
				vRetResult.addElement(rs.getString(16));
				vRetResult.addElement(rs.getString(17));
				vRetResult.addElement(rs.getString(18));
				vRetResult.addElement(rs.getString(19));
				vRetResult.addElement(rs.getString(20));
				vRetResult.addElement(rs.getString(21));
				vRetResult.addElement(rs.getString(22));
				vRetResult.addElement(rs.getString(23));
				vRetResult.addElement(rs.getString(24));
				vRetResult.addElement(rs.getString(25));
				vRetResult.addElement(rs.getString(26));
				vRetResult.addElement(rs.getString(27));
				vRetResult.addElement(rs.getString(28));
				vRetResult.addElement(rs.getString(29));
				vRetResult.addElement(rs.getString(30));
				vRetResult.addElement(rs.getString(31));
				vRetResult.addElement(rs.getString(32));
				vRetResult.addElement(rs.getString(33));
				vRetResult.addElement(rs.getString(34));
				vRetResult.addElement(rs.getString(35));
				vRetResult.addElement(rs.getString(36));
				vRetResult.addElement(rs.getString(37));
				vRetResult.addElement(rs.getString(38));
				vRetResult.addElement(rs.getString(39));
				vRetResult.addElement(rs.getString(40));
				vRetResult.addElement(rs.getString(41));
				vRetResult.addElement(rs.getString(42));
				vRetResult.addElement(rs.getString(43));
				vRetResult.addElement(rs.getString(44));
				// getInt on a null CHECK_OUT gives 0, so such a circulation type is labelled not
				// for checkout.
				if(rs.getInt(45) == 1)
					vRetResult.addElement(" (For checkout)");
				else
					vRetResult.addElement(" (Not for checkout)");
				// The numeric check-out flag follows its label, which is why the parent book index
				// lands at 46 rather than 45.
				vRetResult.addElement(Integer.toString(rs.getInt(45)));
				vRetResult.addElement(rs.getString(46));//46: parent book index
				vRetResult.addElement(rs.getString(47));
				vRetResult.addElement(rs.getString(48));
				vRetResult.addElement(rs.getString(49));
				vRetResult.addElement(rs.getString(50));
				vRetResult.addElement(rs.getString(51));
				vRetResult.addElement(rs.getString(52));
				vRetResult.addElement(rs.getString(53));
				vRetResult.addElement(rs.getString(54));
						
			}
			rs.close();			
		
			// An empty vector means no row matched; it is turned into null with a message so
			// callers need only test for null.
			if(vRetResult.size() != 0)
				return vRetResult;
			strErrMsg = "Book information not found.";
			return null;
		}catch(SQLException sqlE){
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query",strErrorToLog,
			"lms.CatalogLibCol","operateOnBasicEntry(..)");
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);//also print in console.			
			return null;
		}

	}	
	
	/**
	 * Treats LMS_LC_BI_AD as one row per book: action 0 deletes by the index in info_index, 3 and
	 * 4 both return the book's row, and any other action inserts or, when a row already exists,
	 * updates it.
	 */
	public Vector operateOnAddedDescription(DBOperation dbOP, String strBookIndex, HttpServletRequest req, int iAction){
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();
		WebInterface WI = new WebInterface(req);
		String strAuthID = (String)req.getSession(false).getAttribute("userIndex");
		String strInfoIndex = WI.fillTextValue("info_index");

		if(strAuthID == null && iAction != 3){
			strErrMsg = "You are logged out by system. Please login again.";
			return null;
		}
		// Only delete needs info_index here; saves find their row through strBookIndex instead.
		if( iAction == 0 && strInfoIndex.length() == 0){
			strErrMsg = "Reference index is missing. Please try again.";
			return null;
		}
		if(strInfoIndex.length() > 0 && !isIndexValue(strInfoIndex)){
			strErrMsg = "Invalid reference index. Please try again.";
			return null;
		}
		if(strBookIndex == null){
			strErrMsg = "Book collection basic entry information missing.";
			return null;
		}
		if(iAction == 0){
			// The delete matches info_index against BOOK_INDEX, so the caller must put the book
			// index in info_index.
			strSQLQuery = "delete from LMS_LC_BI_AD where BOOK_INDEX = "+strInfoIndex;
			if(dbOP.executeUpdateWithTrans(strSQLQuery,(String)req.getSession(false).getAttribute("login_log_index"),"LMS_LC_BI_AD",true) < 0){
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query",strErrorToLog,
				"lms.CatalogLibCol","operateOnAddedDescription(..)");
				System.out.println(strSQLQuery);//also print in console.
				return null;
			}
			return vRetResult;
		}
		// Views ignore info_index and read the row for strBookIndex, so 3 and 4 behave the same.
		if(iAction == 3 || iAction == 4){
			// Vector layout: 0 book index, 1 to 11 series name through description, 12 to 14 the
			// age, motivation and grade level names from the left joins, and 15 to 23 dissertation
			// through local. duplicateCopy reads 1 to 11 and 15 to 23 and skips the joined names.
			strSQLQuery = "select BOOK_INDEX,SERIES_NAME,SERIES_VOL,GENERAL,SUMMARY, "+
		" READ_GL,LMS_LC_BI_AD.INTEREST_AL_INDEX,LMS_LC_BI_AD.INTEREST_GL_INDEX, SPECIAL_AUDIENCE, "+
		"LMS_LC_BI_AD.INTEREST_ML_INDEX,WEB_URL,DESCRIPTION, LMS_LC_BI_AD_IAL.AGE_LEVEL,"+
		"LMS_LC_BI_AD_IML.MOTIVATION_LEVEL, LMS_LC_BI_AD_IGL.GRADE_LEVEL, "+
		" DISSERTATION,BIBLIOGRAPHY,CONTENTS,SCALE,CREATION,PRODUCTION,SYSTEM_DETAILS,LANGUAGE,LOCAL"+
		" from LMS_LC_BI_AD  "+
		"left join LMS_LC_BI_AD_IAL on (LMS_LC_BI_AD_IAL.INTEREST_AL_INDEX = LMS_LC_BI_AD.INTEREST_AL_INDEX)  "+
		"left join LMS_LC_BI_AD_IML on (LMS_LC_BI_AD_IML.INTEREST_ML_INDEX = LMS_LC_BI_AD.INTEREST_ML_INDEX)  "+
		"left join LMS_LC_BI_AD_IGL on (LMS_LC_BI_AD_IGL.INTEREST_GL_INDEX = LMS_LC_BI_AD.INTEREST_GL_INDEX)  "+
		"where book_index = "+strBookIndex;
		try{
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()){
				vRetResult.addElement(rs.getString(1));//0
				vRetResult.addElement(rs.getString(2));//1				
				vRetResult.addElement(rs.getString(3));//2				
				vRetResult.addElement(rs.getString(4));//3				
				vRetResult.addElement(rs.getString(5));//4				
			 	vRetResult.addElement(rs.getString(6));//5
				vRetResult.addElement(rs.getString(7));//6
				vRetResult.addElement(rs.getString(8));//7				
				vRetResult.addElement(rs.getString(9));//8
				vRetResult.addElement(rs.getString(10));//9
				vRetResult.addElement(rs.getString(11));//10
				vRetResult.addElement(rs.getString(12));//11
				vRetResult.addElement(rs.getString(13));//12
				vRetResult.addElement(rs.getString(14));//13
				vRetResult.addElement(rs.getString(15));//14
				vRetResult.addElement(rs.getString(16));//15
				vRetResult.addElement(rs.getString(17));//16
				vRetResult.addElement(rs.getString(18));//17
				vRetResult.addElement(rs.getString(19));//18
				vRetResult.addElement(rs.getString(20));//19
				vRetResult.addElement(rs.getString(21));//20
				vRetResult.addElement(rs.getString(22));//21
				vRetResult.addElement(rs.getString(23));//22
				vRetResult.addElement(rs.getString(24));//23
			}
			rs.close();
		}catch(SQLException sqlE){
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query",strErrorToLog,
			"lms.CatalogLibCol","operateOnAddedDescription(..)");
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);//also print in console.
			return null;
		}
		// No row gives null with a message; duplicateCopy relies on that null to skip copying the
		// description.
		if(vRetResult.size() == 0){
			strErrMsg = "No Added description information created.";
			return null;
		}
		return vRetResult;
		}

		// Create and edit share one path: if this book already has a row, the action switches to
		// edit, so a second create updates the row instead of adding one.
		String strSeries = WI.fillTextValue("series");
		String strVol = WI.fillTextValue("volume");
		//one added description per book: edit if it already exists.
		strSQLQuery = "select BOOK_INDEX from LMS_LC_BI_AD where book_index = "+strBookIndex;
		try{
			rs = dbOP.executeQuery(strSQLQuery);
			if(rs.next()){
				// The found BOOK_INDEX becomes the key of the update, which replaces whatever
				// info_index held.
				iAction = 2;
				strInfoIndex = rs.getString(1);
			}
			rs.close();		
			int iRowUpdated = 0;
			if(iAction == 1){//create new entry.
				strSQLQuery = " insert into LMS_LC_BI_AD (BOOK_INDEX,SERIES_NAME,SERIES_VOL,GENERAL, "+
					"SUMMARY,READ_GL,INTEREST_AL_INDEX,INTEREST_GL_INDEX,SPECIAL_AUDIENCE, "+
					"INTEREST_ML_INDEX,WEB_URL,DESCRIPTION,CREATE_DATE,ENCODED_BY, "+ 
					" DISSERTATION,BIBLIOGRAPHY,CONTENTS,SCALE,CREATION,PRODUCTION,SYSTEM_DETAILS,LANGUAGE,LOCAL) "+
				" values ("+
				strBookIndex+","+
				WI.getInsertValueForDB(strSeries,true,null)+","+
				WI.getInsertValueForDB(strVol,true,null)+","+
				WI.getInsertValueForDB(WI.fillTextValue("gen"),true,null)+","+
				WI.getInsertValueForDB(WI.fillTextValue("summary"),true,null)+","+
				WI.getInsertValueForDB(WI.fillTextValue("read_gl"),false,null)+","+
				WI.getInsertValueForDB(WI.fillTextValue("interest_al"),false,null)+","+
				WI.getInsertValueForDB(WI.fillTextValue("interest_gl"),false,null)+","+
	   			WI.getInsertValueForDB(WI.fillTextValue("spl_aud"),true,null)+","+
				WI.getInsertValueForDB(WI.fillTextValue("interest_ml"),false,null)+","+
				WI.getInsertValueForDB(WI.fillTextValue("url"),true,null)+","+
				WI.getInsertValueForDB(WI.fillTextValue("desc"),true,null)+",'"+WI.getTodaysDate()+
				"',"+strAuthID+", "+

				WI.getInsertValueForDB(WI.fillTextValue("dissertation"),true,null)+","+
				WI.getInsertValueForDB(WI.fillTextValue("bibliography"),true,null)+","+
				WI.getInsertValueForDB(WI.fillTextValue("contents"),true,null)+","+
				WI.getInsertValueForDB(WI.fillTextValue("scale"),true,null)+","+
				WI.getInsertValueForDB(WI.fillTextValue("creation"),true,null)+","+
				WI.getInsertValueForDB(WI.fillTextValue("production"),true,null)+","+
				WI.getInsertValueForDB(WI.fillTextValue("system_detials"),true,null)+","+
				WI.getInsertValueForDB(WI.fillTextValue("language"),true,null)+","+
				WI.getInsertValueForDB(WI.fillTextValue("local"),true,null)+")";

				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery,null,null,false);
			}else{//editing entry.
				// Series name and volume are quoted here by hand, while the insert passes them
				// through getInsertValueForDB.
				strSQLQuery = "update LMS_LC_BI_AD set SERIES_NAME='"+ConversionTable.replaceString(strSeries,"'","''")+"',SERIES_VOL='"+
					ConversionTable.replaceString(strVol,"'","''")+"',GENERAL="+
					WI.getInsertValueForDB(WI.fillTextValue("gen"),true,null)+
					",SUMMARY="+
					WI.getInsertValueForDB(WI.fillTextValue("summary"),true,null)+
					",READ_GL="+
					WI.getInsertValueForDB(WI.fillTextValue("read_gl"),false,null)+
					",INTEREST_AL_INDEX="+
					WI.getInsertValueForDB(WI.fillTextValue("interest_al"),false,null)+
					",INTEREST_GL_INDEX="+
					WI.getInsertValueForDB(WI.fillTextValue("interest_gl"),false,null)+
					",SPECIAL_AUDIENCE="+
					WI.getInsertValueForDB(WI.fillTextValue("spl_aud"),true,null)+
					",INTEREST_ML_INDEX="+
					WI.getInsertValueForDB(WI.fillTextValue("interest_ml"),false,null)+
					",WEB_URL="+
					WI.getInsertValueForDB(WI.fillTextValue("url"),true,null)+",DESCRIPTION="+
					WI.getInsertValueForDB(WI.fillTextValue("desc"),true,null)+
					",LAST_MOD_DATE='"+WI.getTodaysDate()+"',LAST_MOD_BY="+strAuthID+
					",DISSERTATION="+
				WI.getInsertValueForDB(WI.fillTextValue("dissertation"),true,null)+
				",BIBLIOGRAPHY="+
				WI.getInsertValueForDB(WI.fillTextValue("bibliography"),true,null)+
				",CONTENTS="+
				WI.getInsertValueForDB(WI.fillTextValue("contents"),true,null)+
			",SCALE="+
				WI.getInsertValueForDB(WI.fillTextValue("scale"),true,null)+
			",CREATION="+
				WI.getInsertValueForDB(WI.fillTextValue("creation"),true,null)+
			",PRODUCTION="+
				WI.getInsertValueForDB(WI.fillTextValue("production"),true,null)+
			",SYSTEM_DETAILS="+
				WI.getInsertValueForDB(WI.fillTextValue("system_detials"),true,null)+
			",LANGUAGE="+
				WI.getInsertValueForDB(WI.fillTextValue("language"),true,null)+
			",LOCAL="+
				WI.getInsertValueForDB(WI.fillTextValue("local"),true,null)+
			" where BOOK_INDEX = "+strInfoIndex;

				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery,(String)req.getSession(false).getAttribute("login_log_index"),"LMS_LC_BI_AD",true);
			}
			// A count of 0 is reported as a connection error through the thrown SQLException.
			if(iRowUpdated < 1)
				throw new SQLException();
		}catch(SQLException sqlE){
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query",strErrorToLog,
			"lms.CatalogLibCol","operateOnAddedDescription(..)");
			System.out.println(strSQLQuery);//also print in console.
			sqlE.printStackTrace();
			return null;
		}
		return new Vector();
	}
	
	/**
	 * Manages the subject headings of a book in LMS_LC_SH, one row per heading keyed by
	 * BI_SH_INDEX: 0 deletes one row, 3 returns one row, 4 returns all of the book's valid rows
	 * ordered by heading index, 1 inserts, and other actions update the row named by info_index.
	 * Each view row adds 4 elements: row index, heading index, heading name and term text.
	 */
	public Vector operateOnSubHeading(DBOperation dbOP, String strBookIndex, HttpServletRequest req, int iAction){
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();
		WebInterface WI = new WebInterface(req);
		String strAuthID = (String)req.getSession(false).getAttribute("userIndex");
		String strInfoIndex = WI.fillTextValue("info_index");

		if(strAuthID == null && iAction != 3){
			strErrMsg = "You are logged out by system. Please login again.";
			return null;
		}
		// Viewing needs info_index here, because action 3 means one heading row rather than the
		// whole book.
		if((iAction == 0 || iAction == 2 || iAction == 3)&& strInfoIndex.length() == 0){
			strErrMsg = "Reference index is missing. Please try again.";
			return null;
		}
		if(strInfoIndex.length() > 0 && !isIndexValue(strInfoIndex)){
			strErrMsg = "Invalid reference index. Please try again.";
			return null;
		}
		if(strBookIndex == null){
			strErrMsg = "Book collection basic entry information missing.";
			return null;
		}
		if(iAction == 0){
			strSQLQuery = "delete from LMS_LC_SH where BI_SH_INDEX = "+strInfoIndex;
			if(dbOP.executeUpdateWithTrans(strSQLQuery,(String)req.getSession(false).getAttribute("login_log_index"),
			"LMS_LC_SH",true) < 0){
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query",strErrorToLog,
				"lms.CatalogLibCol","operateOnSubHeading(..)");
				System.out.println(strSQLQuery);//also print in console.
				return null;
			}
			return vRetResult;
		}
		if(iAction == 3 || iAction == 4){
			// The inner join to LMS_SUB_HEADING drops rows whose heading no longer exists there.
			strSQLQuery = "select BI_SH_INDEX,LMS_LC_SH.SUB_HEADING_INDEX,LMS_SUB_HEADING.HEAD_NAME, TERM_TYPE "+
			"from LMS_LC_SH join LMS_SUB_HEADING on (LMS_SUB_HEADING.SUB_HEADING_INDEX = LMS_LC_SH.SUB_HEADING_INDEX) "+
			"where is_valid = 1 and is_del = 0 and book_index = "+strBookIndex;
			if(iAction == 3)//for viewing specific index.
				strSQLQuery += " and BI_SH_INDEX = "+strInfoIndex;
			try{
			 	strSQLQuery += " order by LMS_LC_SH.SUB_HEADING_INDEX ";
				rs = dbOP.executeQuery(strSQLQuery);
				while(rs.next()){
					vRetResult.addElement(rs.getString(1));
					vRetResult.addElement(rs.getString(2));
					vRetResult.addElement(rs.getString(3));
					vRetResult.addElement(rs.getString(4));
				}
				rs.close();
			}catch(SQLException sqlE){
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query",strErrorToLog,"lms.CatalogLibCol","operateOnSubHeading(..)");
				sqlE.printStackTrace();
				System.out.println(strSQLQuery);//also print in console.
				return null;
			}
			if(vRetResult.size() == 0){
				strErrMsg = "No Subject heading created.";
				return null;			
			}
			return vRetResult;			
		}		
		String strHeadIndex = WI.fillTextValue("SUB_HEADING_INDEX");
		String strTermType = WI.fillTextValue("TERM_TYPE");

		// A heading index must be chosen from the list before a heading can be saved.
		if(strHeadIndex.length() == 0){
			strErrMsg = "Please contact the Examplesoft team to create Term type. ";
			return null;
		}
		// Term text must be 1 to 128 characters long, checked before any write.
		if(strTermType.length() == 0 || strTermType.length() > 128){
			strErrMsg = "Suject heading information can't be empty and can't be more than 128 character long.";
			return null;
		}
		strSQLQuery = "select count(*) from LMS_LC_SH where is_valid = 1 and is_del=0 "+
		" and book_index = "+strBookIndex+" and SUB_HEADING_INDEX = "+strHeadIndex;
		if(iAction == 2)//for editing
			strSQLQuery += " and BI_SH_INDEX <> "+strInfoIndex;

			try{
			int iRowUpdated = 0;
			if(iAction == 1){ //for creating
				strSQLQuery = "insert into LMS_LC_SH (BOOK_INDEX,SUB_HEADING_INDEX,TERM_TYPE,CREATE_DATE,ENCODED_BY)"+
					" values ("+strBookIndex+",?,'"+ConversionTable.replaceString(strTermType,"'","''")+"','"+
					WI.getTodaysDate()+"',"+strAuthID+")";
				// The single ? placeholder takes strHeadIndex from the array, while the term text
				// is escaped by doubling single quotes; only the update passes the login-log
				// arguments.
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery,new String[] {strHeadIndex},null,null,false);
			}else{//for editing.
				strSQLQuery = "update LMS_LC_SH set SUB_HEADING_INDEX=?,TERM_TYPE='"+
					ConversionTable.replaceString(strTermType,"'","''")+"',last_mod_date='"+WI.getTodaysDate()+
					"',last_mod_by="+strAuthID+" where BI_SH_INDEX = "+strInfoIndex;
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery,new String[] {strHeadIndex},
					(String)req.getSession(false).getAttribute("login_log_index"),"LMS_LC_SH",true);
			}
			if(iRowUpdated < 1)
				throw new SQLException();
		}catch(SQLException sqlE){
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query",strErrorToLog,
			"lms.CatalogLibCol","operateOnSubHeading(..)");
			System.out.println(strSQLQuery);//also it prints in console.
			sqlE.printStackTrace();
			return null;
		}
		return new Vector();
	}
	
		/** Function to add edit delete added entry (author/relator) information about book.
	*/
	public Vector operateOnAddedEntry(DBOperation dbOP, String strBookIndex, HttpServletRequest req, int iAction){
		// Manages added author or relator entries in LMS_LC_BI_AE, many per book and keyed by
		// AE_INDEX: 0 deletes one, 3 returns one, 4 returns all ordered by relator and then name,
		// with 8 strings per row and AE_INDEX last, 1 inserts, and other actions update. A name is
		// required and must not repeat for the same book and relator.
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();
		WebInterface WI = new WebInterface(req);
		// The school code decides below whether title, dates and numeration are kept alongside a
		// relator; a null code becomes an empty string so that startsWith can be called on it.
		String strSchCode = WI.getStrValue((String) req.getSession(false).getAttribute("school_code"));
		if(strSchCode == null)
			strSchCode = "";
	
		String strAuthID = (String)req.getSession(false).getAttribute("userIndex");
		String strInfoIndex = WI.fillTextValue("info_index");

		if(strAuthID == null && iAction != 3){
			strErrMsg = "You are logged out by system. Please login again.";
			return null;
		}
		if((iAction == 0 || iAction == 2  || iAction == 3) && strInfoIndex.length() == 0){
			strErrMsg = "Reference index is missing. Please try again.";
			return null;
		}
		if(strInfoIndex.length() > 0 && !isIndexValue(strInfoIndex)){
			strErrMsg = "Invalid reference index. Please try again.";
			return null;
		}
		if(strBookIndex == null){
			strErrMsg = "Book collection basic entry information missing.";
			return null;
		}
		if(iAction == 0){
			strSQLQuery = "delete from LMS_LC_BI_AE where AE_INDEX = "+strInfoIndex;
			if(dbOP.executeUpdateWithTrans(strSQLQuery,(String)req.getSession(false).getAttribute("login_log_index"),
			"LMS_LC_BI_AE",true) < 0){
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query",strErrorToLog,"lms.CatalogLibCol","operateOnAddedEntry(..)");
				System.out.println(strSQLQuery);//also print in console.
				return null;
			}
			return vRetResult;
		}
		if(iAction == 3 || iAction == 4){
			strSQLQuery = " select BOOK_INDEX,LMS_LC_BI_AE.AUTHOR_RELATOR_INDEX,NAME,AUTHOR_DATES, "+
			"AUTHOR_TITLE,AUTHOR_NUMERATION,LMS_LC_BI_AE_RELATOR.RELATOR,AE_INDEX  "+
			"from LMS_LC_BI_AE left  "+
			"join LMS_LC_BI_AE_RELATOR on (LMS_LC_BI_AE_RELATOR.AUTHOR_RELATOR_INDEX = LMS_LC_BI_AE.AUTHOR_RELATOR_INDEX)  "+
			"where is_valid = 1 and is_del = 0 and book_index = "+strBookIndex;
			if(iAction == 3)//for viewing specific index.
				strSQLQuery += " and AE_INDEX = "+strInfoIndex;
			try{
				strSQLQuery = strSQLQuery+" order by RELATOR, NAME ";
				rs = dbOP.executeQuery(strSQLQuery);
				while(rs.next()){
					vRetResult.addElement(rs.getString(1));
					vRetResult.addElement(rs.getString(2));
					vRetResult.addElement(rs.getString(3));
					vRetResult.addElement(rs.getString(4));
					vRetResult.addElement(rs.getString(5));
					vRetResult.addElement(rs.getString(6));
					vRetResult.addElement(rs.getString(7));
					vRetResult.addElement(rs.getString(8));
				}
				rs.close();
			
				if(vRetResult.size() != 0)
					return vRetResult;
				strErrMsg = "Added information not found.";
				return null;

			}catch(SQLException sqlE){
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query",strErrorToLog,
				"lms.CatalogLibCol","operateOnAddedEntry(..)");
				sqlE.printStackTrace();
				System.out.println(strSQLQuery);//also print in console.
				return null;
			}
			
		}
		String strAuthName = WI.fillTextValue("name");//name is mandatory.
		String strRelator = WI.getStrValue(WI.fillTextValue("relator"),null);
		String strAuthTitle = WI.getStrValue(WI.fillTextValue("title"),null);
		String strAuthDate = WI.getStrValue(WI.fillTextValue("dates"),null);
		String strAuthNum = WI.getStrValue(WI.fillTextValue("numeration"),null);
		// When a relator is chosen, title, dates and numeration are dropped unless the school code
		// starts with "CIT"; with no relator they are kept as entered.
		if(strRelator != null && 
			//for this school code title, date and numeration are kept with a relator.
			!strSchCode.startsWith("CIT")){
			strAuthTitle = null; strAuthDate = null; strAuthNum = null;      
		}
			

		if(strAuthName.length() == 0){
			strErrMsg = "Please fill up value for Name.";
			return null;
		}
		// The name is escaped once here, and the escaped form is used by both the duplicate check
		// and the write.
		strAuthName = ConversionTable.replaceString(strAuthName,"'","''");
		// A valid entry with the same name for this book clashes if its relator is null or equals
		// the chosen one, and on edit the row itself is excluded. When no relator is chosen, the
		// bound null never equals anything, so only rows with a null relator clash.
		strSQLQuery = "select count(*) from LMS_LC_BI_AE where is_valid = 1 and is_del=0 "+
		" and book_index = "+strBookIndex+" and (AUTHOR_RELATOR_INDEX is null or AUTHOR_RELATOR_INDEX = ?"+
		") and NAME='"+strAuthName+"'";
		if(iAction == 2)//for editing
			strSQLQuery += " and AE_INDEX <> "+strInfoIndex;
		try{
			rs = dbOP.getPreparedStatement(strSQLQuery, strRelator).executeQuery();
			// count(*) returns exactly one row, so the result of next() is not tested.
			rs.next();
			if(rs.getInt(1) > 0){
				rs.close();
				strErrMsg = "Can't create duplicate entry. Author/Relator name exists";
				return null;
			}
			rs.close();
			int iRowUpdated = 0;
			if(iAction == 1){//create new entry.
				// The relator index goes into the single ? placeholder, which allows it to be
				// null.
				strSQLQuery = "insert into LMS_LC_BI_AE (BOOK_INDEX,AUTHOR_RELATOR_INDEX,NAME,AUTHOR_DATES,AUTHOR_TITLE,"+
					"AUTHOR_NUMERATION,CREATE_DATE,ENCODED_BY) values ("+strBookIndex+",?,'"+strAuthName+"',"+
					WI.getInsertValueForDB(strAuthDate,true,null)+","+WI.getInsertValueForDB(strAuthTitle,true,null)+","+
					WI.getInsertValueForDB(strAuthNum,true,null)+",'"+
					WI.getTodaysDate()+"',"+strAuthID+")";
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery,new String[] {strRelator},null,null,false);
			}else{ //editing information
				strSQLQuery = "update LMS_LC_BI_AE set AUTHOR_RELATOR_INDEX=?,NAME = '"+strAuthName+"',"+
					"AUTHOR_DATES="+WI.getInsertValueForDB(strAuthDate,true,null)+",AUTHOR_TITLE="+
					WI.getInsertValueForDB(strAuthTitle,true,null)+
					",AUTHOR_NUMERATION="+WI.getInsertValueForDB(strAuthNum,true,null)+",last_mod_date='"+
					WI.getTodaysDate()+"',last_mod_by="+strAuthID+" where AE_INDEX = "+strInfoIndex;
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery,new String[] {strRelator},
					(String)req.getSession(false).getAttribute("login_log_index"),"LMS_LC_BI_AE",true);
			}
			if(iRowUpdated < 1)
				throw new SQLException();
			
		}catch(SQLException sqlE){
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query",strErrorToLog,
			"lms.CatalogLibCol","operateOnAddedEntry(..)");
			System.out.println(strSQLQuery);//also it prints in console.
			sqlE.printStackTrace();
			return null;
		}
		return new Vector();
	}

	/**
		Generates a new accession number in the form ACC-YY-NNNN-R and stores the sequence in PUR_AUTOGEN.
	**/
	private String autoGenerate(DBOperation dbOP){
		// Sequences in PUR_AUTOGEN are kept per two-digit year for pur_module 15: the method reads
		// the maximum, adds 1, builds the ID, makes sure no valid book uses it, and writes the
		// sequence back on the caller's connection without committing itself.
		java.util.Calendar c = java.util.Calendar.getInstance();
		ResultSet rs = null;
		String strSQLQuery = null;
		String strTemp = null;
		String strYear = null;
		String strID = null;
		int iMaxIDCount = 0;
		int iLen = 0;
		boolean bolIsExisting = true;
		// For a four-digit year written abcd, strYear becomes "cd"; it is put into SQL unquoted as
		// CAL_YY.
		strYear = (new StringBuffer().append(Integer.toString(c.get(java.util.Calendar.YEAR)).charAt(2))).append("").append(Integer.toString(c.get(java.util.Calendar.YEAR)).charAt(3)).toString();	
		String strPurModule = "15";
		strID = "ACC"+"-"+strYear+"-";
		try{
			strSQLQuery = " select max(sequence) from pur_autogen where cal_yy="+
				strYear+ " and pur_module = "+ strPurModule;
			rs = dbOP.executeQuery(strSQLQuery);
			// max() returns one row even when nothing matches; the value is then null, getInt
			// gives 0, and the sequence starts at 1.
			if(rs.next()){
				iMaxIDCount = rs.getInt(1)+1;
			}else{
				iMaxIDCount = 1;
			}
			rs.close();
			
			// The sequence is zero-padded to four digits, so 7 becomes "0007" and the ID so far
			// reads "ACC-cd-0007-"; a five-digit sequence gets no padding.
			strTemp = Integer.toString(iMaxIDCount);
			iLen = strTemp.length();
			for(int i = iLen; i < 4; ++i)
				strTemp = "0"+strTemp;		
			strID += strTemp + "-";
			
			//append a random digit - keep trying till it is really new.
			Random rand = new Random(new java.util.Date().getTime());
			// nextInt(9) yields 0 to 8, so the last part is one digit, as in "ACC-cd-0007-3".
			int iRanNo = rand.nextInt(9);
			strID = strID + Integer.toString(iRanNo);
			
			// On a clash only the random last digit is drawn again; the year and sequence parts
			// stay the same, and the loop ends when no valid book uses the ID.
			while(bolIsExisting){
				strSQLQuery = " select book_index from lms_lc_main where is_valid = 1 and accession_no = '"+strID+"'";
				
				if(dbOP.getResultOfAQuery(strSQLQuery, 0) == null){
					bolIsExisting = false;
				}else{
					strID = "ACC"+"-"+strYear+"-";
					strTemp = Integer.toString(iMaxIDCount);
					iLen = strTemp.length();
					for(int i = iLen; i < 4; ++i)
						strTemp = "0"+strTemp;		
					strID += strTemp + "-";	
					
					//append a random digit - keep trying till it is really new.
					rand = new Random(new java.util.Date().getTime());
					iRanNo = rand.nextInt(9);
					strID = strID + Integer.toString(iRanNo);				
				}
			}
			
			
			// A sequence of 1 means no row existed for this year, so a row is inserted; otherwise
			// the existing row's SEQUENCE is raised to the new value.
			if(iMaxIDCount  == 1){
				strSQLQuery = " insert into PUR_AUTOGEN (CAL_YY, SEQUENCE, PUR_MODULE) values ("+
					strYear +","+iMaxIDCount + "," + strPurModule +")";
			}else{
				strSQLQuery = " update PUR_AUTOGEN set SEQUENCE = " +iMaxIDCount+
					" where CAL_YY = "+strYear+" and PUR_MODULE = " + strPurModule;			
			}		
			// Only -1 counts as failure; the method then returns null with strErrMsg set.
			if(dbOP.executeUpdateWithTrans(strSQLQuery,null,null,false) == -1)
				throw new SQLException();
		}catch(SQLException sqlE){
			strErrMsg = "Error in Connection. Please try again.";
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
			return null;
		}
		return strID;

	} // End of autoGenerate().
	
	/** Function to add edit delete other entry information about book.
	*/
	public Vector operateOnOthEntry(DBOperation dbOP, String strBookIndex, HttpServletRequest req, int iAction){
		// Keeps one other-entry row per book in LMS_LC_BI_OTHENTRY, holding project, funding
		// source, acquisition date, control number, amount and supplier: 0 deletes by the book
		// index in info_index, 3 and 4 return the book's row, and other actions insert or, if a
		// row exists, update.
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();
		WebInterface WI = new WebInterface(req);
		String strAuthID = (String)req.getSession(false).getAttribute("userIndex");
		String strInfoIndex = WI.fillTextValue("info_index");

		if(strAuthID == null && iAction != 3){
			strErrMsg = "You are logged out by system. Please login again.";
			return null;
		}
		if(iAction == 0 && strInfoIndex.length() == 0){
			strErrMsg = "Reference index is missing. Please try again.";
			return null;
		}
		if(strInfoIndex.length() > 0 && !isIndexValue(strInfoIndex)){
			strErrMsg = "Invalid reference index. Please try again.";
			return null;
		}
		if(strBookIndex == null){
			strErrMsg = "Book collection basic entry information missing.";
			return null;
		}
		if(iAction == 0){
			strSQLQuery = "delete from LMS_LC_BI_OTHENTRY where BOOK_INDEX = "+strInfoIndex;
			if(dbOP.executeUpdateWithTrans(strSQLQuery,(String)req.getSession(false).getAttribute("login_log_index"),
			"LMS_LC_BI_OTHENTRY",true) < 0){
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query",strErrorToLog,
				"lms.CatalogLibCol","operateOnOthEntry(..)");
				System.out.println(strSQLQuery);//also print in console.
				return null;
			}
			return vRetResult;
		}
		if(iAction == 3 || iAction == 4){
			strSQLQuery = "select BOOK_INDEX,OE_PROJ_INDEX,FUNDING_SOURCE_INDEX,ACQUIRED_DATE,CONTROL_NO,BOOK_AMOUNT,LMS_LC_BI_OTHENTRY.supplier_index"+
				" from LMS_LC_BI_OTHENTRY where book_index = "+strBookIndex;
			try{
			 	rs = dbOP.executeQuery(strSQLQuery);
				// Only the first row is read, in line with the one-row-per-book rule kept on save.
				// Layout: 0 book index, 1 project, 2 funding source, 3 acquired date formatted by
				// convertMMDDYYYY, 4 control number, 5 amount, 6 supplier; duplicateCopy copies 1
				// to 5.
				if(rs.next()){
					vRetResult.addElement(rs.getString(1));
					vRetResult.addElement(rs.getString(2));
					vRetResult.addElement(rs.getString(3));
					vRetResult.addElement(ConversionTable.convertMMDDYYYY(rs.getDate(4)));
					vRetResult.addElement(rs.getString(5));
					vRetResult.addElement(rs.getString(6));
					vRetResult.addElement(rs.getString(7));
				}
				rs.close();
			}catch(SQLException sqlE){
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query",strErrorToLog,
				"lms.CatalogLibCol","operateOnOthEntry(..)");
				sqlE.printStackTrace();
				System.out.println(strSQLQuery);//also it prints in console.
				return null;
			}
			if(vRetResult.size() == 0){
				strErrMsg = "No Other entries created for this collection.";
				return null;
			}
			return vRetResult;
		}
		String strProjIndex = WI.fillTextValue("project");
		String strFSIndex = WI.fillTextValue("fs_index");
		String strDate = WI.fillTextValue("date_received");
		String strControl = WI.fillTextValue("control");
		String strBookAmt = WI.fillTextValue("amount");
		// The date is converted to SQL format first, and a null from the converter is reported as
		// an invalid date.
		strDate = ConversionTable.convertTOSQLDateFormat(strDate);
		if(strDate == null){
			strErrMsg = "Please enter a valid Date.";
			return null;
		}
		if(strProjIndex.length() == 0 || strFSIndex.length() == 0 || strDate.length() == 0 ||
		   strControl.length() == 0 || strBookAmt.length() == 0){
			strErrMsg = "Please enter all information.";
			return null;
		}
		try{
			// The amount must parse as a float above zero; "0" or "abc" throws into the generic
			// catch, which reports an invalid amount, while "12.50" passes and is written unquoted
			// as typed.
			float fAmt = Float.parseFloat(strBookAmt);
			if(fAmt <= 0)
				throw new Exception();
			
			// The existing row decides between insert and update, so the iAction passed in matters
			// only for 0, 3 and 4.
			strSQLQuery = "select BOOK_INDEX from LMS_LC_BI_OTHENTRY where book_index = "+ strBookIndex;
			rs = dbOP.executeQuery(strSQLQuery);
			if(rs.next()){
				iAction = 2;//means edit information
				strInfoIndex = rs.getString(1);
			}else
				iAction = 1;//means add information.
			rs.close();
			int iRowUpdated = 0;
			if(iAction == 1){ //for creating
				strSQLQuery = "insert into LMS_LC_BI_OTHENTRY (BOOK_INDEX,OE_PROJ_INDEX,FUNDING_SOURCE_INDEX,ACQUIRED_DATE,"+
			"CONTROL_NO,BOOK_AMOUNT,CREATE_DATE,ENCODED_BY,supplier_index) values ("+strBookIndex+","+
			"?,?,'"+strDate+"','"+ConversionTable.replaceString(strControl,"'","''")+"',"+strBookAmt+",'"+WI.getTodaysDate()+
			"',"+strAuthID+",?)";
				// Three placeholders are filled in order: project, funding source, and the
				// supplier value from getInsertValueForDB with quoting off.
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery,new String[] {strProjIndex,strFSIndex,
					WI.getInsertValueForDB(WI.fillTextValue("supplier"),false,null)},null,null,false);
			}else{//for editing.
				strSQLQuery = "update LMS_LC_BI_OTHENTRY set OE_PROJ_INDEX=?"+
				",FUNDING_SOURCE_INDEX=?,ACQUIRED_DATE='"+strDate+
				"',CONTROL_NO='"+ConversionTable.replaceString(strControl,"'","''")+"',BOOK_AMOUNT="+strBookAmt+
				",last_mod_date='"+WI.getTodaysDate()+"',last_mod_by="+strAuthID+
				",supplier_index = ?"+
				" where BOOK_INDEX = "+strInfoIndex;
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery,new String[] {strProjIndex,strFSIndex,
					WI.getInsertValueForDB(WI.fillTextValue("supplier"),false,null)},
					(String)req.getSession(false).getAttribute("login_log_index"),"LMS_LC_BI_OTHENTRY",true);
			}
			if(iRowUpdated < 1)
				throw new SQLException();
		}catch(SQLException sqlE){
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query",strErrorToLog,
			"lms.CatalogLibCol","operateOnOthEntry(..)");
			System.out.println(strSQLQuery);//also it prints in console.
			sqlE.printStackTrace();
			return null;
		}catch(Exception exp){
			strErrMsg = "Please enter a valid book amount.";
			return null;
		}
		return new Vector();
	}
	
	/**
	 * Creates a new copy of the book in info_index under a new accession and barcode number. It
	 * copies the basic entry, added description, other entry, subject headings and added entries
	 * to a new LMS_LC_MAIN row whose parent_book_index points at the group's parent. All inserts
	 * run with auto-commit off and are rolled back together if any one fails.
	 */
	public boolean duplicateCopy(DBOperation dbOP, HttpServletRequest req) {
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vBookInfo = null;
		String strInfoIndex = null;
		String strAuthID = null;

		WebInterface WI = new WebInterface(req);
		
		strInfoIndex = WI.fillTextValue("info_index");
		strAuthID = (String)req.getSession(false).getAttribute("userIndex");
		
		if(strInfoIndex.length() == 0) {
			strErrMsg = "Reference index is missing.";
			return false;
		}
		if(strAuthID == null) {
			strErrMsg = "You are logged out. Please login again.";
			return false;
		}
		
		// The index must be numeric, because it is concatenated into each read and insert below.
		if(!isIndexValue(strInfoIndex)) {
			strErrMsg = "Invalid reference index.";
			return false;
		}
		String strTargetAccessionNo = WI.fillTextValue("ACCESSION_NO");
		String strTargetBarcodeNo = WI.fillTextValue("barcode_no");
		
		// Both new identifiers are required here, unlike the basic-entry form, where a periodical
		// may omit the barcode.
		if(strTargetAccessionNo.length() == 0) {
			strErrMsg = "Please enter new accession number.";
			return false;
		}
		if(strTargetBarcodeNo.length() == 0) {
			strErrMsg = "Please enter new barcode number.";
			return false;
		}
		
		strTargetAccessionNo = CommonUtil.truncateBlankSpace(strTargetAccessionNo);
		strTargetBarcodeNo = CommonUtil.truncateBlankSpace(strTargetBarcodeNo);
		// One query checks both numbers against valid, undeleted rows, and only the first matching
		// row is examined, so when the two numbers clash with different books only one clash may
		// be named.
		strSQLQuery = "select ACCESSION_NO,BARCODE_NO from LMS_LC_MAIN where " + 
               "(ACCESSION_NO = '"+ConversionTable.replaceString(strTargetAccessionNo,"'","''")+"' or barcode_no='"+
               ConversionTable.replaceString(strTargetBarcodeNo,"'","''")+"') " + 
               "and is_valid = 1 and is_del = 0";
		try {
			rs = dbOP.executeQuery(strSQLQuery);
			if(rs.next()) {
				// The message is built up: each matching field adds its own sentence, and the
				// closing rule is appended last.
				strErrMsg = "";
      	if(rs.getString(1).compareTo(strTargetAccessionNo) == 0)
      		strErrMsg = "Accession number exists.";
		    if(rs.getString(2).compareTo(strTargetBarcodeNo) == 0)
		    	strErrMsg += " Barcode number exists.";
      	rs.close();
      	strErrMsg += "Accession number and barcode number should be unique.";
		    return false;
		  }
		  rs.close();
		  
		  String strSQLQueryMain = null;
		  String strSQLQueryAD = null;
		  String strSQLQuerySH = null;
		  String strSQLQueryAE = null;
		  String strSQLQueryOE = null;
		  String strParentBookIndex = null;
		  
		  // The source must be viewable, meaning valid, undeleted and with its required joins, or
		  // nothing is copied; viewBasicEntry's message stays in strErrMsg.
		  vBookInfo = viewBasicEntry(dbOP, strInfoIndex);
		  if(vBookInfo == null || vBookInfo.size() == 0)
		  	return false;
		  	
		  // Copies hang off the top parent: copying a copy takes its parent_book_index from
		  // position 46, while copying an original uses its own index, so a group stays one level
		  // deep.
		  if(vBookInfo.elementAt(46) == null)
		  	strParentBookIndex = strInfoIndex;
		  else
		  	strParentBookIndex = (String)vBookInfo.elementAt(46);
		  	
		  // Values come from the fixed positions of viewBasicEntry: 1 to 30 title through call
		  // number, 37 classification number, 31 to 34 the lc_* indexes, 47 parallel title and 49
		  // scale info. INFO_5 is set to null and the periodical fields are not copied.
		  strSQLQueryMain = "insert into LMS_LC_MAIN (ACCESSION_NO,BOOK_TITLE,BOOK_SUB_TITLE,RESPONSIBILITY,"+
	                      "BOOK_VERSION,BOOK_EDTION,SUB_EDITION,BOOK_LCCN,BOOK_ISBN,BOOK_ISSN,MATERIAL_TYPE_INDEX,"+
	                      "AUTHOR_NAME,AUTHOR_DATES,AUTHOR_TITLE,AUTHOR_NUMERATION,PUBLISHER_INDEX,PUBLISHER_DATE,"+
	                      "PUBLISHER_PLACE,MATERIAL_TYPE_PD_INDEX,PD_INCLUSION,PD_SIZE,PD_OTH_DESC,LOC_INDEX," +
	                      "BOOK_LOC_INDEX,CTYPE_INDEX,GEN_CATG_INDEX,SUB_CATG_INDEX,SUB_CATG_ENTRY_INDEX,"+
								 				"SCE_CLASS_INDEX,AUTHOR_CODE,CALL_NUMBER,CLASSIFICATION_NO,LC_GC_INDEX,LC_SC_INDEX,LC_SCE_INDEX," +
								 				"LC_SCE_CLASS_INDEX,INFO_5,CREATE_DATE,ENCODED_BY,barcode_no,parent_book_index,book_parallel_title,scale_info )"+
								 				" values "+
								 				"('"+ ConversionTable.replaceString(strTargetAccessionNo,"'","''") + "'," + "'"+ ConversionTable.replaceString((String)vBookInfo.elementAt(1),"'","''") +"',"+
	                       WI.getInsertValueForDB((String)vBookInfo.elementAt(2),true,null)+","+ //2
	                       WI.getInsertValueForDB((String)vBookInfo.elementAt(3),true,null)+","+ //3
	                       WI.getInsertValueForDB((String)vBookInfo.elementAt(4),true,null)+","+ //4
	                       WI.getInsertValueForDB((String)vBookInfo.elementAt(5),true,null)+","+ //5
	                       WI.getInsertValueForDB((String)vBookInfo.elementAt(6),true,null)+","+ //6
	                       WI.getInsertValueForDB((String)vBookInfo.elementAt(7),true,null)+","+ //7
	                       WI.getInsertValueForDB((String)vBookInfo.elementAt(8),true,null)+","+ //8
	                       WI.getInsertValueForDB((String)vBookInfo.elementAt(9),true,null)+","+ //9
	                       WI.getInsertValueForDB((String)vBookInfo.elementAt(10),true,null)+","+ //10
	                       WI.getInsertValueForDB((String)vBookInfo.elementAt(11),true,null)+","+ //11
	                       WI.getInsertValueForDB((String)vBookInfo.elementAt(12),true,null)+","+ //12
	                       WI.getInsertValueForDB((String)vBookInfo.elementAt(13),true,null)+","+ //13
	                       WI.getInsertValueForDB((String)vBookInfo.elementAt(14),true,null)+","+ //14
	                       WI.getInsertValueForDB((String)vBookInfo.elementAt(15),true,null)+","+ //15
	                       WI.getInsertValueForDB((String)vBookInfo.elementAt(16),true,null)+","+ //16
	                       WI.getInsertValueForDB((String)vBookInfo.elementAt(17),true,null)+","+ //17
	                       WI.getInsertValueForDB((String)vBookInfo.elementAt(18),true,null)+","+ //18
	                       WI.getInsertValueForDB((String)vBookInfo.elementAt(19),true,null)+","+ //19
	                       WI.getInsertValueForDB((String)vBookInfo.elementAt(20),true,null)+","+ //20
	                       WI.getInsertValueForDB((String)vBookInfo.elementAt(21),true,null)+","+ //21
	                       WI.getInsertValueForDB((String)vBookInfo.elementAt(22),true,null)+","+ //22
	                       WI.getInsertValueForDB((String)vBookInfo.elementAt(23),true,null)+","+ //23
	                       WI.getInsertValueForDB((String)vBookInfo.elementAt(24),true,null)+","+ //24
	                       WI.getInsertValueForDB((String)vBookInfo.elementAt(25),true,null)+","+ //25
	                       WI.getInsertValueForDB((String)vBookInfo.elementAt(26),true,null)+","+ //26
	                       WI.getInsertValueForDB((String)vBookInfo.elementAt(27),true,null)+","+ //27
	                       WI.getInsertValueForDB((String)vBookInfo.elementAt(28),true,null)+","+ //28
	                       WI.getInsertValueForDB((String)vBookInfo.elementAt(29),true,null)+","+ //29
	                       WI.getInsertValueForDB((String)vBookInfo.elementAt(30),true,null)+","+ //30
	                       WI.getInsertValueForDB((String)vBookInfo.elementAt(37),true,null)+","+ //37
	                       WI.getInsertValueForDB((String)vBookInfo.elementAt(31),false,null)+","+ //31
	                       WI.getInsertValueForDB((String)vBookInfo.elementAt(32),false,null)+","+ //32
	                       WI.getInsertValueForDB((String)vBookInfo.elementAt(33),false,null)+","+ //33
	                       WI.getInsertValueForDB((String)vBookInfo.elementAt(34),false,null)+","+ //34
	                       "null,'"+WI.getTodaysDate()+"',"+strAuthID+","+WI.getInsertValueForDB(strTargetBarcodeNo,true,null)+","+
  											 strParentBookIndex+","+WI.getInsertValueForDB((String)vBookInfo.elementAt(47),true,null)+","+ //47
											 WI.getInsertValueForDB((String)vBookInfo.elementAt(49),true,null)+")";
	  	// The added description is read through operateOnAddedDescription in view mode. Its insert
	  	// lists BOOK_INDEX last and is left open, because the new book index is only known after
	  	// the main insert.
	  	vBookInfo = operateOnAddedDescription(dbOP, strInfoIndex, req, 3);
	  	if(vBookInfo != null && vBookInfo.size() > 0)
        strSQLQueryAD = " insert into LMS_LC_BI_AD (SERIES_NAME,SERIES_VOL,GENERAL, "+
                        "SUMMARY,READ_GL,INTEREST_AL_INDEX,INTEREST_GL_INDEX,SPECIAL_AUDIENCE, "+
                        "INTEREST_ML_INDEX,WEB_URL,DESCRIPTION,CREATE_DATE,ENCODED_BY, "+ 
                        "DISSERTATION,BIBLIOGRAPHY,CONTENTS,SCALE,CREATION,PRODUCTION,SYSTEM_DETAILS,LANGUAGE,LOCAL" +
                        " , BOOK_INDEX)  values ("+
                        WI.getInsertValueForDB((String)vBookInfo.elementAt(1),true,null)+","+
                        WI.getInsertValueForDB((String)vBookInfo.elementAt(2),true,null)+","+
												WI.getInsertValueForDB((String)vBookInfo.elementAt(3),true,null)+","+
                        WI.getInsertValueForDB((String)vBookInfo.elementAt(4),true,null)+","+
                        WI.getInsertValueForDB((String)vBookInfo.elementAt(5),false,null)+","+
                        WI.getInsertValueForDB((String)vBookInfo.elementAt(6),false,null)+","+
                        WI.getInsertValueForDB((String)vBookInfo.elementAt(7),false,null)+","+
                        WI.getInsertValueForDB((String)vBookInfo.elementAt(8),true,null)+","+
                        WI.getInsertValueForDB((String)vBookInfo.elementAt(9),false,null)+","+
                        WI.getInsertValueForDB((String)vBookInfo.elementAt(10),true,null)+","+
                        WI.getInsertValueForDB((String)vBookInfo.elementAt(11),true,null)+",'"+
                        WI.getTodaysDate()+"',"+strAuthID+","+
                        WI.getInsertValueForDB((String)vBookInfo.elementAt(15),true,null)+","+
                        WI.getInsertValueForDB((String)vBookInfo.elementAt(16),true,null)+","+
                        WI.getInsertValueForDB((String)vBookInfo.elementAt(17),true,null)+","+
                        WI.getInsertValueForDB((String)vBookInfo.elementAt(18),true,null)+","+
                        WI.getInsertValueForDB((String)vBookInfo.elementAt(19),true,null)+","+
                        WI.getInsertValueForDB((String)vBookInfo.elementAt(20),true,null)+","+
                        WI.getInsertValueForDB((String)vBookInfo.elementAt(21),true,null)+","+
                        WI.getInsertValueForDB((String)vBookInfo.elementAt(22),true,null)+","+
                        WI.getInsertValueForDB((String)vBookInfo.elementAt(23),true,null);
	  	// The other-entry insert is likewise left open for the new book index, and its control
	  	// number is filled later into the ? placeholder.
	  	vBookInfo = operateOnOthEntry(dbOP, strInfoIndex, req, 3);
	  	if(vBookInfo != null && vBookInfo.size() > 0)
	  		strSQLQueryOE = "insert into LMS_LC_BI_OTHENTRY (OE_PROJ_INDEX,FUNDING_SOURCE_INDEX,ACQUIRED_DATE,"+
		"CONTROL_NO,BOOK_AMOUNT,CREATE_DATE,ENCODED_BY,BOOK_INDEX) values ("+
		(String)vBookInfo.elementAt(1)+","+(String)vBookInfo.elementAt(2)+",'"+ConversionTable.convertMMDDYYYY((String)vBookInfo.elementAt(3))+"',?,"+
		(String)vBookInfo.elementAt(5)+",'"+WI.getTodaysDate()+
		"',"+strAuthID;

		 	// All reads of the source happen before auto-commit is turned off, so the transaction
		 	// holds only the inserts.
		 	dbOP.forceAutoCommitToFalse();
	  	String strTargetBookIndex = null;
	  	int iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQueryMain,null,null,false);
			if(iRowUpdated < 1)
				throw new SQLException();
			// The new row's index is found by its accession number, which the check above made
			// unique among valid rows.
			strTargetBookIndex = dbOP.mapBookIDToBookIndex(strTargetAccessionNo);
			if(strTargetBookIndex == null)
				throw new SQLException();

			if(strSQLQueryAD != null){
		  	// The stored insert ends after the LOCAL value, so the comma, the new book index and
		  	// the closing parenthesis complete it.
		  	iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQueryAD + "," + strTargetBookIndex + ")",null,null,false);
				if(iRowUpdated < 1)
					throw new SQLException();
			}
			// The control number comes from position 4 of the other-entry vector still held in
			// vBookInfo; this has to run before the subject-heading step replaces vBookInfo.
			if(strSQLQueryOE != null){
		  	iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQueryOE + "," + strTargetBookIndex + ")",
		  		new String[] {(String)vBookInfo.elementAt(4)},null,null,false);
				if(iRowUpdated < 1)
					throw new SQLException();
			}
			//add same subject info.
			strSQLQuery = "select SUB_HEADING_INDEX,TERM_TYPE from LMS_LC_SH where book_index= "+strInfoIndex+" and is_valid = 1 and is_del = 0";
		 	rs = dbOP.executeQuery(strSQLQuery);
		 	vBookInfo = new Vector();
		 	while(rs.next()){
		 		strSQLQuerySH = "insert into LMS_LC_SH (BOOK_INDEX,SUB_HEADING_INDEX,TERM_TYPE,CREATE_DATE,ENCODED_BY) values ("+
		 		strTargetBookIndex+","+rs.getString(1)+",'"+ConversionTable.replaceString(rs.getString(2),"'","''")+
				"','"+WI.getTodaysDate()+"',"+strAuthID+")";
				vBookInfo.addElement(strSQLQuerySH);
		 	}
		 	for(int i = 0; i < vBookInfo.size(); ++i){//create all entry.
			 	iRowUpdated = dbOP.executeUpdateWithTrans((String)vBookInfo.elementAt(i),null, null, false);
				if(iRowUpdated < 1)
					throw new SQLException();
		 	}
		 	
		 	//add same added entries.
		 	strSQLQuery = "select AUTHOR_RELATOR_INDEX,NAME,AUTHOR_DATES,AUTHOR_TITLE,AUTHOR_NUMERATION"+
		 	" from LMS_LC_BI_AE where is_valid = 1 and is_del = 0 and book_index = "+strInfoIndex;
		 	rs = dbOP.executeQuery(strSQLQuery);
		 	// vBookInfo is cleared and reused for the added-entry inserts.
		 	vBookInfo.clear();
		 	while(rs.next()){
				strSQLQueryAE = "insert into LMS_LC_BI_AE (BOOK_INDEX,AUTHOR_RELATOR_INDEX,NAME,AUTHOR_DATES,AUTHOR_TITLE,"+
					"AUTHOR_NUMERATION,CREATE_DATE,ENCODED_BY) values ("+strTargetBookIndex+","+rs.getString(1)+","+
					WI.getInsertValueForDB(rs.getString(2),true,null)+","+
					WI.getInsertValueForDB(rs.getString(3),true,null)+","+WI.getInsertValueForDB(rs.getString(4),true,null)+","+
					WI.getInsertValueForDB(rs.getString(5),true,null)+
					",'"+WI.getTodaysDate()+"',"+strAuthID+")";
		 		vBookInfo.addElement(strSQLQueryAE);
		 	}
		 	
		 	for(int i = 0; i < vBookInfo.size(); ++i){//create all entry.
			 	iRowUpdated = dbOP.executeUpdateWithTrans((String)vBookInfo.elementAt(i),null, null, false);
				if(iRowUpdated < 1)
					throw new SQLException();
		 	}
			dbOP.commitOP();
		}catch(SQLException sqlE) {
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query",strErrorToLog,"lms.CatalogLibCol","operateOnOthEntry(..)");
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);//also it prints in console.
			// Any failing statement rolls back every row written for the copy, including the new
			// main row.
			dbOP.rollbackOP();
			return false;
		}
		dbOP.commitOP();
		return true;
	}
	
	/**
	 * Applies the edited form to a whole copy group. It finds the parent of info_index, compares
	 * 37 fields with the current values of info_index, and for each field that differs updates
	 * that column on the parent and on every row whose parent_book_index is the parent. Accession
	 * and barcode numbers are not in the list, so each copy keeps its own.
	 */
	public boolean editAllCopyInfo(DBOperation dbOP, HttpServletRequest req) {
		String strSQLQuery = null;
		ResultSet rs = null;
		String strFieldVal = null;
		Vector vBookInfo = null;
		String strInfoIndex = null;
		String strAuthID = null;
		int iRowUpdated;

		WebInterface WI = new WebInterface(req);
		
		String strParentBookIndex = null;
		
		strInfoIndex = WI.fillTextValue("info_index");
		strAuthID = (String)req.getSession(false).getAttribute("userIndex");
		
		if(strInfoIndex.length() == 0) {
			strErrMsg = "Reference index is missing.";
			return false;
		}
		if(strAuthID == null) {
			strErrMsg = "You are logged out. Please login again.";
			return false;
		}

		if(!isIndexValue(strInfoIndex)) {
			strErrMsg = "Invalid reference index.";
			return false;
		}
		vBookInfo = viewBasicEntry(dbOP, strInfoIndex);

		if(vBookInfo == null || vBookInfo.size() == 0)
			return false;
		
		try {
			// viewBasicEntry above has already found this row, and the code reads it without
			// testing next().
			strSQLQuery = "select parent_book_index from LMS_LC_MAIN where book_index = "+strInfoIndex;
			rs = dbOP.executeQuery(strSQLQuery);
		  rs.next();
			if(rs.getString(1) != null)
				strParentBookIndex = rs.getString(1);
			else
				strParentBookIndex = strInfoIndex;
			rs.close();

			// The WHERE clause that covers the parent and its children is kept in strSQLQuery and
			// appended to each per-field update.
			strSQLQuery = " where (parent_book_index = "+ strParentBookIndex + " or book_index = "+strParentBookIndex+")";
			
					 		
			// These names serve as both request parameter names and column names, and their order
			// must match the trimmed vBookInfo below.
			String[] astrFieldName = {"BOOK_TITLE","BOOK_SUB_TITLE","RESPONSIBILITY",
	                      "BOOK_VERSION","BOOK_EDTION","SUB_EDITION","BOOK_LCCN","BOOK_ISBN",
	                      "BOOK_ISSN","MATERIAL_TYPE_INDEX","AUTHOR_NAME","AUTHOR_DATES",
	                      "AUTHOR_TITLE","AUTHOR_NUMERATION","PUBLISHER_INDEX","PUBLISHER_DATE",
	                      "PUBLISHER_PLACE","MATERIAL_TYPE_PD_INDEX","PD_INCLUSION",
	                      "PD_SIZE","PD_OTH_DESC","LOC_INDEX","BOOK_LOC_INDEX",
	                      "CTYPE_INDEX","GEN_CATG_INDEX","SUB_CATG_INDEX",
				                "SUB_CATG_ENTRY_INDEX","SCE_CLASS_INDEX","AUTHOR_CODE","CALL_NUMBER",
							 	"lc_gc_index","lc_sc_index","lc_sce_index","lc_sce_class_index",
								"CLASSIFICATION_NO","BOOK_PARALLEL_TITLE","SCALE_INFO"};
			//drop the entries that are not compared with the field names above.
			vBookInfo.removeElementAt(0);
			// viewBasicEntry yields 55 elements, and removing book_index shifts all of them down
			// by one. The removals at 34 and 35 then drop INFO_5, barcode, the five joined names,
			// the two check-out elements and the parent index, which leaves title through call
			// number, the four lc_* indexes and classification number at 0 to 34.
			vBookInfo.removeElementAt(34);
			vBookInfo.removeElementAt(34);
			vBookInfo.removeElementAt(35);
			vBookInfo.removeElementAt(35);
			vBookInfo.removeElementAt(35);
			vBookInfo.removeElementAt(35);
			vBookInfo.removeElementAt(35);
			vBookInfo.removeElementAt(35);
			vBookInfo.removeElementAt(35);
			vBookInfo.removeElementAt(35);
			vBookInfo.removeElementAt(35);
			// This drops the accession number, leaving parallel title at 35 and scale info at 36,
			// matching the last two names in astrFieldName.
			vBookInfo.removeElementAt(36);

		
			for(int i = 0; i < astrFieldName.length; ++i)
			{	boolean bolUpdate = false;
				strFieldVal = WI.fillTextValue(astrFieldName[i]);
				
				// A blank ISBN is compared as "0", matching the "0" passed for ISBN when the basic
				// entry is saved, so leaving it blank does not cause an update.
				if(astrFieldName[i].compareTo("BOOK_ISBN") == 0 && strFieldVal.length() == 0)
					strFieldVal = "0";
					
				if(strFieldVal.length() == 0)
					strFieldVal = null;
				
				// An update is chosen when the form value and the current value differ, including
				// when one is empty and the other is not; a blank form field against a stored
				// value writes the empty value to the whole group.
				if(strFieldVal != null)
				{
					if(vBookInfo.elementAt(i) == null)
						bolUpdate = true;
					else if(strFieldVal.compareTo((String)vBookInfo.elementAt(i)) != 0)
						bolUpdate = true;
				}
				else if(vBookInfo.elementAt(i) != null)	
					bolUpdate = true;
				
				if(bolUpdate) {	
					// Each changed field becomes its own UPDATE over the parent and its copies,
					// and fewer than one row updated ends the loop through the SQLException.
					iRowUpdated = dbOP.executeUpdateWithTrans("update LMS_LC_MAIN set "+astrFieldName[i]+"="+
		   			WI.getInsertValueForDB(strFieldVal,true,null)+strSQLQuery,null, null, false);
					if(iRowUpdated < 1)
						throw new SQLException();			
				}
			}		
		}catch(SQLException sqlE) {
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query",strErrorToLog,"lms.CatalogLibCol","editAllCopyInfo(..)");
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);//also it prints in console.
			return false;
		}
		return true;
	}
	
	/**
	 * Lists every valid, undeleted copy in the group of strBookIndex, meaning the parent and all
	 * rows that point at it. Element 0 is the number of copies whose BS_REF_INDEX is below 2,
	 * followed by 9 strings per copy: book index, material icon, call number, accession number,
	 * barcode, status ("Available" when none), series name, volume and physical description. Three
	 * copies, one with status 2, give "2" followed by 27 elements.
	 */
	public Vector getCopyDetail(DBOperation dbOP, String strBookIndex) {
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();
		int iNoOfBookAvailable = 0;
		
		// WebInterface is built without a request and is used here only for getStrValue.
		WebInterface WI = new WebInterface();

		String strParentBookIndex = null;
		
		try {
			strSQLQuery = "select parent_book_index from LMS_LC_MAIN where book_index = "+strBookIndex;
			rs = dbOP.executeQuery(strSQLQuery);
		  // next() is not tested, so an unknown book index fails in getString and is reported as a
		  // connection error.
		  rs.next();
			if(rs.getString(1) != null)
				strParentBookIndex = rs.getString(1);
			else
				strParentBookIndex = strBookIndex;
			rs.close();

			strSQLQuery = "select lms_lc_main.book_index,LMS_MAT_TYPE.ICON_NAME,CALL_NUMBER,ACCESSION_NO,"+
				"BARCODE_NO,LMS_BOOK_STAT_REF.status,LMS_LC_BI_AD.SERIES_NAME,LMS_LC_BI_AD.SERIES_VOL,"+
				"LMS_MAT_TYPE_PD.MATERIAL_TYPE_PD,LMS_BOOK_STAT.BS_REF_INDEX from LMS_LC_MAIN "+
				"join LMS_MAT_TYPE on (LMS_MAT_TYPE.material_type_index = lms_lc_main.material_type_index) "+
			  "left join LMS_BOOK_STAT on (LMS_BOOK_STAT.book_index = lms_lc_main.book_index) "+			
				"left join LMS_BOOK_STAT_REF on (lms_book_stat.BS_REF_INDEX = LMS_BOOK_STAT_REF.BS_REF_INDEX) "+
				"left join LMS_LC_BI_AD on (LMS_LC_BI_AD.book_index = lms_lc_main.book_index) "+
				"join LMS_MAT_TYPE_PD on (LMS_MAT_TYPE_PD.MATERIAL_TYPE_PD_INDEX = lms_lc_main.MATERIAL_TYPE_PD_INDEX) "+
				"where (lms_lc_main.book_index = "+ strParentBookIndex + " or lms_lc_main.parent_book_index = "+strParentBookIndex+") "+
				"and lms_lc_main.is_valid = 1 and lms_lc_main.is_del = 0";
	  	rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()){
				vRetResult.addElement(rs.getString(1));
				vRetResult.addElement(rs.getString(2));
				vRetResult.addElement(rs.getString(3));
				vRetResult.addElement(rs.getString(4));
				vRetResult.addElement(rs.getString(5));
				vRetResult.addElement(WI.getStrValue(rs.getString(6),"Available"));
				vRetResult.addElement(rs.getString(7));
				vRetResult.addElement(rs.getString(8));
				vRetResult.addElement(rs.getString(9));
				// A copy with no LMS_BOOK_STAT row reads as 0 and counts as available, which
				// matches its status being shown as "Available".
				if(rs.getInt(10) < 2)
					++iNoOfBookAvailable;
			}	
			rs.close();
					
			if(vRetResult.size() == 0) {
				strErrMsg = "No copy information found.";
				return null;
			}
		}catch(SQLException sqlE) {
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query",strErrorToLog,"lms.CatalogLibCol","getNoOfCopy(..)");
			System.out.println(strSQLQuery);//also it prints in console.
			sqlE.printStackTrace();
			return null;
		}
		// The count is placed at position 0 after the loop, so the per-copy blocks start at 1.
		vRetResult.insertElementAt(Integer.toString(iNoOfBookAvailable),0);
		return vRetResult;
	}
	
	/**
	 * Views or saves the details of one copy: its accession number, barcode, call number, physical
	 * description and circulation type in LMS_LC_MAIN, series in LMS_LC_BI_AD, acquisition in
	 * LMS_LC_BI_OTHENTRY, status in LMS_BOOK_STAT, and supplier, circulation alert and note in
	 * LMS_LC_COPYINFO. Actions 3 and 4 view; any other action saves all five tables in one
	 * transaction.
	 */
	public Vector operateOnEditCopyInfo(DBOperation dbOP, HttpServletRequest req, int iAction){
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();
		WebInterface WI = new WebInterface(req);
		String strAuthID = (String)req.getSession(false).getAttribute("userIndex");
		String strInfoIndex = WI.fillTextValue("info_index");

		if(strInfoIndex.length() == 0){
			strErrMsg = "Book reference is missing.";
			return null;
		}
		if(!isIndexValue(strInfoIndex)){
			strErrMsg = "Invalid book reference.";
			return null;
		}
		if(strAuthID == null){
			strErrMsg = "You are logged out by the system. Please login again.";
			return null;
		}
		if(iAction == 3 || iAction == 4){
			// Material type and publisher are inner joins, so a book without either is not found,
			// while the other tables are optional. The result is 19 strings: material type, title,
			// author, publisher, call number, accession, barcode, PD index, series, volume,
			// acquired date, amount, funding source, supplier, circulation type, status, status
			// index, alert and note.
			strSQLQuery = "select LMS_MAT_TYPE.MATERIAL_TYPE,BOOK_TITLE,AUTHOR_NAME,LMS_LC_PUBLISHER.publisher"+
			",CALL_NUMBER,accession_no, barcode_no, MATERIAL_TYPE_PD_INDEX"+
			",LMS_LC_BI_AD.series_name,LMS_LC_BI_AD.series_vol,LMS_LC_BI_OTHENTRY.ACQUIRED_DATE"+
			",LMS_LC_BI_OTHENTRY.BOOK_AMOUNT,LMS_LC_BI_OTHENTRY.FUNDING_SOURCE_INDEX,LMS_LC_COPYINFO.SUPPLIER_INDEX"+
			",LMS_LC_MAIN.CTYPE_INDEX,LMS_BOOK_STAT_REF.STATUS,LMS_BOOK_STAT_REF.BS_REF_INDEX"+
			", LMS_LC_COPYINFO.CIRCULATION_ALERT,LMS_LC_COPYINFO.COL_NOTE "+
			" from LMS_LC_MAIN "+
			"join LMS_MAT_TYPE on (LMS_MAT_TYPE.MATERIAL_TYPE_INDEX = lms_lc_main.MATERIAL_TYPE_INDEX)"+
			" join LMS_LC_PUBLISHER on (LMS_LC_PUBLISHER.publisher_index = lms_lc_main.publisher_index)"+
			" left join LMS_LC_BI_AD on (LMS_LC_BI_AD.book_index = lms_lc_main.book_index)"+
			" left join LMS_LC_BI_OTHENTRY on (LMS_LC_BI_OTHENTRY.book_index = lms_lc_main.book_index)"+
			
			" left join LMS_LC_COPYINFO on (LMS_LC_COPYINFO.book_index = lms_lc_main.book_index)" + 
			
			" left join LMS_BOOK_STAT on (LMS_BOOK_STAT.book_index = lms_lc_main.book_index)"+
			" left join LMS_BOOK_STAT_REF on (LMS_BOOK_STAT_REF.BS_REF_INDEX = LMS_BOOK_STAT.BS_REF_INDEX) "+
			" WHERE LMS_LC_MAIN.IS_VALID = 1 AND LMS_LC_MAIN.IS_DEL = 0";
			if(iAction == 3)//for viewing specific index.
				strSQLQuery += " and LMS_LC_MAIN.book_index = "+strInfoIndex;
			strSQLQuery = strSQLQuery +" order by accession_no";
			try{
				rs = dbOP.executeQuery(strSQLQuery);
				// Only the first row is returned: action 3 limits the query to info_index, while 4
				// returns the first valid book by accession number.
				if(rs.next()){
					vRetResult.addElement(rs.getString(1));//0
					vRetResult.addElement(rs.getString(2));//1
					vRetResult.addElement(rs.getString(3));//2
					vRetResult.addElement(rs.getString(4));//3
					vRetResult.addElement(rs.getString(5));//4
					vRetResult.addElement(rs.getString(6));//5
					vRetResult.addElement(rs.getString(7));//6
					vRetResult.addElement(rs.getString(8));//7
					vRetResult.addElement(rs.getString(9));//8
					vRetResult.addElement(rs.getString(10));//9
					vRetResult.addElement(ConversionTable.convertMMDDYYYY(rs.getDate(11)));//10
					vRetResult.addElement(rs.getString(12));//11
					vRetResult.addElement(rs.getString(13));//12
					vRetResult.addElement(rs.getString(14));//13
					vRetResult.addElement(rs.getString(15));//14
					vRetResult.addElement(rs.getString(16));//15
					vRetResult.addElement(rs.getString(17));//16
					vRetResult.addElement(rs.getString(18));//17
					vRetResult.addElement(rs.getString(19));//18
					
				}
				rs.close();
				if(vRetResult.size() != 0)
					return vRetResult;
				strErrMsg = "Book information not found.";
				return null;
		
			}catch(SQLException sqlE){
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query",strErrorToLog,
				"lms.CatalogLibCol","operateOnEditCopyInfo(..)");
				System.out.println(strSQLQuery);//also print in console.			
				sqlE.printStackTrace();
				return null;
			}
		}
		
		String strAccessionNo = WI.fillTextValue("ACCESSION_NO");
		String strBarcode = WI.fillTextValue("barcode_no");
		String strCallNo = WI.fillTextValue("CALL_NUMBER");
		String strPDIndex = WI.fillTextValue("MATERIAL_TYPE_PD_INDEX");
		String strSeries = WI.fillTextValue("series");
		String strVolume = WI.fillTextValue("volume");
		String strDateAcq = WI.fillTextValue("date_received");
		String strAmount = WI.fillTextValue("amount");
		String strFSIndex = WI.fillTextValue("fs_index");
		String strSupIndex = WI.fillTextValue("sup_index");
		String strCType = WI.fillTextValue("CTYPE_INDEX");
		String strColStatus = WI.fillTextValue("COL_STATUS");
		String strCirAlert = WI.fillTextValue("cir_alert");
		String strColNote = WI.fillTextValue("col_note");
	
		// The save requires accession number, barcode, call number, series, volume, acquired date,
		// amount and circulation type; physical description, funding source, supplier, status,
		// alert and note may be empty.
		if(strAccessionNo.length() == 0 || strBarcode.length() == 0){
			strErrMsg = "Accession number/ barcode number can't be empty.";
			return null;
		}
		if(strCallNo.length() == 0 || strSeries.length() == 0 || strVolume.length() == 0 ){
			strErrMsg = "Call number / series or volume information can't be empty.";
			return null;
		}
		if(strDateAcq.length() == 0 || strAmount.length() == 0 ){
			strErrMsg = "Date acuired and book amount can't be empty.";
			return null;
		}
		if(strCType.length() == 0){
			strErrMsg = "Circulation type information can't be blank.";
			return null;
		}
		strBarcode = CommonUtil.truncateBlankSpace(strBarcode);
		strAccessionNo = CommonUtil.truncateBlankSpace(strAccessionNo);
		// Uniqueness excludes this book itself, so resubmitting its current numbers passes.
		strSQLQuery = "select count(*) from LMS_LC_MAIN where is_valid = 1 and is_del=0 and accession_no = '"+
		ConversionTable.replaceString(strAccessionNo,"'","''")+"' and book_index <> "+strInfoIndex;
		try{
			rs = dbOP.executeQuery(strSQLQuery);
			rs.next();
			if(rs.getInt(1) > 0){
				rs.close();
				strErrMsg = "Book accession number exists. Can't create duplicate entry.";
				return null;
			}
			rs.close();
			strSQLQuery = "select count(*) from LMS_LC_MAIN where is_valid = 1 and is_del=0 and barcode_no = '"+
			ConversionTable.replaceString(strBarcode,"'","''")+"' and book_index <> "+strInfoIndex;
			rs = dbOP.executeQuery(strSQLQuery);
			rs.next();
			if(rs.getInt(1) > 0){
				rs.close();
				strErrMsg = "Barcode exists. Can't create duplicate entry.";
				return null;
			}
			rs.close();
			int iRowUpdated = 0;
			// From here all writes share one transaction; both catches roll back, and the commit
			// after them runs only when every write succeeded.
			dbOP.forceAutoCommitToFalse();			
					
			strSQLQuery = "update lms_lc_main set accession_no = '"+ConversionTable.replaceString(strAccessionNo,"'","''")+
				"',barcode_no = '"+ConversionTable.replaceString(strBarcode,"'","''")+
				"',CALL_NUMBER = "+WI.getInsertValueForDB(strCallNo,true,null)+
				",MATERIAL_TYPE_PD_INDEX = ?"+
				",CTYPE_INDEX=?"+ 
				",LAST_MOD_DATE= '"+WI.getTodaysDate()+"', LAST_MOD_BY = "+strAuthID+" where book_index = "+strInfoIndex;		
			iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery,new String[] {strPDIndex,strCType},null, null, false);
			if(iRowUpdated < 1)
				throw new SQLException();
					
			// Each satellite table is upserted: a null from mapOneToOther is taken to mean the
			// book has no row yet, which picks insert over update.
			if(dbOP.mapOneToOther("LMS_LC_BI_AD","BOOK_INDEX",strInfoIndex,"book_index",null) == null){
				strSQLQuery = "insert into LMS_LC_BI_AD (BOOK_INDEX,SERIES_NAME,SERIES_VOL,CREATE_DATE,ENCODED_BY)"+
					" values ("+strInfoIndex+","+WI.getInsertValueForDB(strSeries,true,null)+","+
					WI.getInsertValueForDB(strVolume,true,null)+",'"+WI.getTodaysDate()+"',"+strAuthID+")";
			}else{
				strSQLQuery = "update LMS_LC_BI_AD set SERIES_NAME = "+WI.getInsertValueForDB(strSeries,true,null)+
					",series_vol="+WI.getInsertValueForDB(strVolume,true,null)+",LAST_MOD_DATE= '"+
					WI.getTodaysDate()+"', LAST_MOD_BY = "+strAuthID+" where book_index = "+strInfoIndex;
			}		
			iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery,null, null, false);
			if(iRowUpdated < 1)
				throw new SQLException();
			// The amount is checked only here, after the main and description writes; a bad or
			// non-positive amount throws, and the generic catch rolls those writes back and
			// reports an invalid amount.
			float fBookAmt = Float.parseFloat(strAmount);	
			if(fBookAmt <= 0)
				throw new Exception();
		
			if(dbOP.mapOneToOther("LMS_LC_BI_OTHENTRY","BOOK_INDEX",strInfoIndex,"book_index",null) == null){
				// A new other-entry row gets OE_PROJ_INDEX 0 and no control number, because this
				// form does not collect them.
				strSQLQuery = "insert into LMS_LC_BI_OTHENTRY (BOOK_INDEX,OE_PROJ_INDEX,FUNDING_SOURCE_INDEX,"+
					"ACQUIRED_DATE,BOOK_AMOUNT,CREATE_DATE,ENCODED_BY) values ("+
					strInfoIndex+",0,?,'"+ConversionTable.convertTOSQLDateFormat(strDateAcq)+"',"+strAmount+
					",'"+WI.getTodaysDate()+"',"+strAuthID+")";
			}else{
				strSQLQuery = "update LMS_LC_BI_OTHENTRY set FUNDING_SOURCE_INDEX = ?"+
					",ACQUIRED_DATE='"+ConversionTable.convertTOSQLDateFormat(strDateAcq)+"',BOOK_AMOUNT = "+
					strAmount+",LAST_MOD_DATE= '"+WI.getTodaysDate()+"', LAST_MOD_BY = "+strAuthID+
					" where book_index = "+strInfoIndex;
			}		
			iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery,new String[] {strFSIndex},null, null, false);
			if(iRowUpdated < 1)
			throw new SQLException();
			// Status is written only when one was chosen; an empty COL_STATUS leaves any existing
			// LMS_BOOK_STAT row unchanged.
			if(strColStatus.length() > 0){
				if(dbOP.mapOneToOther("LMS_BOOK_STAT","BOOK_INDEX",strInfoIndex,"book_index",null) == null){
					strSQLQuery = "insert into LMS_BOOK_STAT (BOOK_INDEX,BS_REF_INDEX) values ("+strInfoIndex+",?)";
				}else{
					strSQLQuery = "update LMS_BOOK_STAT set BS_REF_INDEX = ? where book_index = "+strInfoIndex;
				}		
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery,new String[] {strColStatus},null, null, false);
				if(iRowUpdated < 1)
					throw new SQLException();
			}
			//LMS_LC_COPYINFO for copy information - like supplier index, copy notes
			
			if(dbOP.mapOneToOther("LMS_LC_COPYINFO","BOOK_INDEX",strInfoIndex,"book_index",null) == null){
				strSQLQuery = "insert into LMS_LC_COPYINFO (BOOK_INDEX,SUPPLIER_INDEX,CIRCULATION_ALERT,COL_NOTE,CREATE_DATE,ENCODED_BY)"+
					" values ("+strInfoIndex+",?,"+ WI.getInsertValueForDB(strCirAlert,true,null)+","+
					WI.getInsertValueForDB(strColNote,true,null)+","+ //CIRCULATION_ALERT,COL_NOTE
					"'"+WI.getTodaysDate()+"',"+ strAuthID+")";
			}else{
				strSQLQuery = "update LMS_LC_COPYINFO set SUPPLIER_INDEX = ?,CIRCULATION_ALERT="+
					WI.getInsertValueForDB(strCirAlert,true,null)+",COL_NOTE = "+WI.getInsertValueForDB(strColNote,true,null)+
					", LAST_MOD_BY = "+strAuthID+",LAST_MOD_DATE= '"+WI.getTodaysDate()+"' where book_index = "+strInfoIndex;
			}		
			iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery,new String[] {WI.getStrValue(strSupIndex,null)},null, null, false);
			if(iRowUpdated < 1)
				throw new SQLException();
		}catch(SQLException sqlE){
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query",strErrorToLog,"lms.CatalogLibCol","operateOnEditCopyInfo(..)");
			System.out.println(strSQLQuery);//also it prints in console.
			sqlE.printStackTrace();
			dbOP.rollbackOP();
			return null;
		}catch(Exception e){
			strErrMsg = "Please enter a valid book amount.";
			dbOP.rollbackOP();
			return null;
		}
		dbOP.commitOP();
		return new Vector();
	}
	
	/**
	 * Links a book's copy group to subjects in LMS_LC_TARGET_SUBJECT: 0 deletes one link by
	 * TARGET_SUB_INDEX, 1 adds a subject unless it is already linked, and any other action lists
	 * the links as 3 strings each (link index, subject code, subject name), ordered by code.
	 */
	public Vector operateOnAddSub(DBOperation dbOP, HttpServletRequest req, int iAction) {
		WebInterface WI = new WebInterface(req);
		Vector vRetResult = new Vector();
		String strSQLQuery = null;
		ResultSet rs = null;
		
		String strAuthID = (String)req.getSession(false).getAttribute("userIndex");
		String strInfoIndex = null;
		
		if(strAuthID == null) {
			strErrMsg = " You are already logged out. Please login again. (1)";
			return null;
		}			
		
		if(iAction == 0) {
			strInfoIndex = WI.fillTextValue("info_index");
			
			// Delete needs a numeric index, and removing no row counts as an error here, while the
			// other delete paths fail only below 0.
			if(strInfoIndex.length() == 0 || !isIndexValue(strInfoIndex)) {
				strErrMsg = " Invalid information index. Please try again.";
				return null;
			}
			
			String strLoginLogIndex = (String)req.getSession(false).getAttribute("login_log_index");
			strSQLQuery = "DELETE FROM LMS_LC_TARGET_SUBJECT WHERE TARGET_SUB_INDEX =" + strInfoIndex;
			if (dbOP.executeUpdateWithTrans(strSQLQuery,strLoginLogIndex,"LMS_LC_TARGET_SUBJECT",true) < 1) {
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error in SQLQuery",strErrorToLog,
					"CatalogLibCol","operateOnAddSub(..)");
				System.out.println(strSQLQuery);
				return null;
			}			
			return new Vector();
		}
		
		String strAccessionNo = WI.fillTextValue("accession_number");
		
		if(strAccessionNo.length() == 0) {
			strErrMsg = "Book accession number information not found.";
			return null;
		}
		
		// Links are stored on the parent: the accession number is mapped to a book index, which is
		// replaced by its parent_book_index when one is set. A copy with index 57 and parent 12
		// stores and reads its links under 12, so all copies share one subject list.
		String strBookIndex = dbOP.mapBookIDToBookIndex(strAccessionNo);
		strSQLQuery = dbOP.mapOneToOther("LMS_LC_MAIN", "BOOK_INDEX", strBookIndex, "PARENT_BOOK_INDEX", "AND IS_DEL = 0 AND iS_VALID = 1");
		
		if(strSQLQuery != null)
			strBookIndex = strSQLQuery;
			
		if(iAction == 1) {
			String strSubIndex = WI.fillTextValue("sub_code");
			// The subject index is filled into the ? placeholder, and count(*) returns one row, so
			// next() is not tested.
			strSQLQuery = "SELECT COUNT(*) FROM LMS_LC_TARGET_SUBJECT WHERE BOOK_INDEX = "+ strBookIndex +
				" AND SUB_INDEX = ?";
			
			try {
				rs = dbOP.getPreparedStatement(strSQLQuery, strSubIndex).executeQuery();
				rs.next();
				if(rs.getInt(1) > 0) {
					rs.close();
					strErrMsg = "Subject already assigned.";
					return null;					
				}
				rs.close();
				
				strSQLQuery = "INSERT INTO LMS_LC_TARGET_SUBJECT (BOOK_INDEX, SUB_INDEX, CREATE_DATE, "+
					" ENCODED_BY) VALUES ("+strBookIndex+", ?, '"+WI.getTodaysDate()+"', "+strAuthID+")";
					
				if (dbOP.executeUpdateWithTrans(strSQLQuery, new String[] {strSubIndex}, null, null, false) < 1) 
					throw new SQLException();
			}
			catch(SQLException sqlE) {
				strErrMsg = "Error in Connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+ strSQLQuery;
				ErrorLog.logError("Error in SQLQuery", strErrorToLog, "CatalogLibCol.java", "operateOnAddSub(..)");
				System.out.println(strSQLQuery);//also print in console.
				
				sqlE.printStackTrace();
				return null;						
			}
			return vRetResult;
		}
		
		// The inner join to SUBJECT drops links whose subject no longer exists.
		strSQLQuery = "SELECT TARGET_SUB_INDEX, SUB_CODE, SUB_NAME FROM LMS_LC_TARGET_SUBJECT JOIN SUBJECT ON "+
			"(SUBJECT.SUB_INDEX = LMS_LC_TARGET_SUBJECT.SUB_INDEX) WHERE BOOK_INDEX ="+ strBookIndex + " ORDER "+
			"BY SUB_CODE";
			
		try {
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()) {
				vRetResult.addElement(rs.getString(1));
				vRetResult.addElement(rs.getString(2));
				vRetResult.addElement(rs.getString(3));	
			}	
			rs.close();
			
			// No links gives null with a message, so callers see an empty list the same way as a
			// failure.
			if(vRetResult == null || vRetResult.size() == 0) {
				strErrMsg = " No subjects assigned.";
				return null;
			}			
		}
		catch(SQLException sqlE) {
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error in SQLQuery",strErrorToLog,"catalogLibCol","operateOnAddSub(..)");
			System.out.println(strSQLQuery);//also it prints in console.
			sqlE.printStackTrace();
			return null;
		}
		
		return vRetResult;
	}
}

/*
 * Reads request parameters and session attributes, validates them, and runs SQL through
 * DBOperation to keep four library tables: circulation types, articles, funding source profiles
 * and funding source ledger entries. It also builds two book-collection reports per funding
 * source. The four operateOn methods share one action scheme (0 remove, 1 create, 2 edit, 3 view
 * one, 4 list) and one result convention. On failure they return null and leave the reason in
 * strErrMsg for getErrMsg. A successful write returns an empty Vector, and a view returns a flat
 * Vector of fixed-width rows. Removals are soft, setting is_valid to 0 and is_del to 1.
 * viewFSLedgerSummary builds on operateOnFSProfile's listing mode 5 and merges per-source totals
 * into it, while getFSBookColletionDtls pages its rows by defSearchSize and leaves the count and
 * range in fields read by getSearchCount and getDisplayRange.
 */
package lms;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import utility.CommonUtil;
import utility.ConversionTable;
import utility.DBOperation;
import utility.ErrorLog;
import utility.WebInterface;

//------------------------------------------------------------------
//	This class is used for operations on Management Cataloging modules /
//	
//		It will fetch the informations to be used in 
//		Circulation type entry along with book info entry
//		Article information - used in periodical entry
//
//------------------------------------------------------------------
public class MgmtCatalog 
{

	/**
	 * Last failure message, set before a null return and read through getErrMsg; most methods do
	 * not reset it at the start of a call, so it only describes the call that has just returned
	 * null.
	 */
	private	String	strErrMsg;
	
	/**
	 * Total row count of the last getFSBookColletionDtls query, kept for page navigation; only
	 * that method sets it, after it finds a non-zero count.
	 */
	protected int iSearchResult  = 0;
	/**
	 * Text such as "31 - 60" giving the 1-based rows on the current page, built by
	 * getFSBookColletionDtls together with iSearchResult.
	 */
	protected String strDispRange = null;
	/**
	 * Rows per page for getFSBookColletionDtls; it is public so a caller can change it, and that
	 * method sets it to 0 in print mode.
	 */
	public int defSearchSize 	= 30;
	public int getSearchCount(){return iSearchResult;}
	public String getDisplayRange(){return strDispRange;}
	
	//default Constructor
	public MgmtCatalog()
	{
		strErrMsg = null;
	}
	
	public String getErrMsg(){return strErrMsg;}
	
	//numeric values are written into the sql statements as they are, so they must be plain numbers.
	private boolean isNumericOrEmpty(String strValue) {
		// Accepts null or empty, or an optional sign followed by digits with an optional point and
		// more digits, or a point followed by digits. For example "12", "-3.5", "7." and ".5"
		// pass, while "1e3", " 12" and "12a" fail. Because empty passes, a caller that needs a
		// value must check its length separately.
		return strValue == null || strValue.length() == 0 ||
			strValue.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)");
	}
	
	//------------------------------------------------------------------
	//	Parameters :
	//	Vector - 
	//		with all circulation type information
	//		if single info, it should have single element only
	//	Request n Session
	//	Action :
	//		0 = Remove information
	//		1 = Create new information
	//		2 = Edit information
	//		3 = View information (view only a single reference)
	//		4 = List of information
	//------------------------------------------------------------------
	public Vector operateOnCirculationType(DBOperation dbOP, HttpServletRequest req, 
	                                       int iAction)
	{
		// Rows returned by actions 3 and 4 are eight elements each: the seven LMS_CLOG_CTYPE
		// columns in select order plus a trailing null. Remove, create and edit return an empty
		// Vector on success.
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();

		WebInterface WI = new WebInterface(req);
		// The user index from the session goes into last_mod_by or ENCODED_BY; when it is missing
		// every action stops with the logged-out message.
		String strAuthID = (String)req.getSession(false).getAttribute("userIndex");
		String strInfoIndex = WI.fillTextValue("info_index");
		// login_log_index is passed to executeUpdateWithTrans for edits and removals only; inserts
		// pass null in its place.
		String strLoginLogIndex = (String)req.getSession(false).getAttribute("login_log_index");
		if(strAuthID == null)
		{
			strErrMsg = "You are logged out. Please login.";
			return null;
		}
		// info_index is required only for remove, edit and view one; the code calls length() on
		// the fillTextValue result directly.
		if(strInfoIndex.length() == 0 && 
			(iAction == 0 || iAction == 2 || iAction == 3))
		{
			strErrMsg = "Referece index is missing.";
			return null;
		}
		
		//if 0 = Delete information
		if(iAction == 0) {			
			//first check if this entry is used for any circulation parameter. 
			
			if(!isNumericOrEmpty(strInfoIndex)) {
				strErrMsg = "Invalid reference index.";
				return null;
			}
			//if valid update information, system needs to remove.. then update
			strSQLQuery = "select patron_type from LMS_CL_BP_CONFIG join lms_patron_type on (lms_patron_type.patron_type_index = LMS_CL_BP_CONFIG.patron_type_index) where LMS_CL_BP_CONFIG.is_valid = 1 and LMS_CL_BP_CONFIG.is_del = 0  and cir_type_index = "+
						strInfoIndex;
						
			// The catalog check runs only after the borrowing check found nothing, so at most one
			// reason is reported.
			try {
				rs = dbOP.executeQuery(strSQLQuery);
				if(rs.next()) {
					strErrMsg = 
					"Circulation type can't be removed. it is used in borrowing paramater setting for patron type :"+rs.getString(1);
					rs.close();
					return null;
				}
				rs.close();
				//check if circulation type is used in cataloging entry
				strSQLQuery = "select book_index from lms_lc_main where ctype_index = "+
						strInfoIndex +" and is_valid = 1 and is_del = 0";			
	
				rs = dbOP.executeQuery(strSQLQuery);
				if(rs.next()) {
					rs.close();
					strErrMsg = "Circulation Type already used in book cataloging.";
					return null;
				}
				rs.close();
				
			}catch(Exception e){}
			
			
			
			// The row is kept but marked invalid and deleted, with the editor and today's date
			// recorded.
			strSQLQuery = "update LMS_CLOG_CTYPE set is_valid = 0, is_del = 1, "+
						 "last_mod_by = "+strAuthID+
						 ",last_mod_date='"+WI.getTodaysDate()+
						 "' where CTYPE_INDEX = "+strInfoIndex;	
			// A result below 1 means no row changed, for example when info_index matches no
			// CTYPE_INDEX, and it is reported as a connection error.
			if(dbOP.executeUpdateWithTrans(strSQLQuery,strLoginLogIndex,"LMS_CLOG_CTYPE",true) < 1)
			{
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtCatalog", "operateOnCirculationType(..)");
				System.out.println(strSQLQuery);
				return null;			
			}
		
			return vRetResult;
		}
		//if action is view single or view all,	 
		if(iAction == 3 || iAction == 4) {
			// In the view branch the index is also checked for listing, where it is usually empty
			// and so passes.
			if(!isNumericOrEmpty(strInfoIndex)) {
				strErrMsg = "Invalid reference index.";
				return null;
			}
			// Only valid, undeleted rows are read; action 3 narrows to one index and action 4
			// lists all of them sorted by description.
			strSQLQuery = "select CTYPE_INDEX,CTYPE_CODE,DESCRIPTION,CHECK_OUT,FINE_OD,COMPUTE_PARAM,PARAM_UNIT FROM LMS_CLOG_CTYPE where is_valid = 1 and is_del = 0";
			if(iAction == 3)
				strSQLQuery += " and CTYPE_INDEX = "+strInfoIndex;
			else 
				strSQLQuery += " order by DESCRIPTION";
				
			try
			{
				rs = dbOP.executeQuery(strSQLQuery);
				while(rs.next())
				{
					vRetResult.addElement(rs.getString(1));//cir_type_index
					vRetResult.addElement(rs.getString(2));//cir_type_code
					vRetResult.addElement(rs.getString(3));//description
					vRetResult.addElement(rs.getString(4));//is_check_out
					vRetResult.addElement(rs.getString(5));//fine_od
					vRetResult.addElement(rs.getString(6));//computationparam
					vRetResult.addElement(rs.getString(7));//parameter unit
					// The trailing null keeps each row eight wide; nothing in this method fills
					// it.
					vRetResult.addElement(null);			//count number - for group
				}	
				rs.close();
				// An empty view is a failure returning null, so an empty Vector from this method
				// only ever means a successful write.
				if(vRetResult.size() == 0)
				{
					strErrMsg = "No result found.";
					return null;
				}
				
			}
			catch (SQLException sqlE)
			{
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtCatalog", "operateOnCirculationType(..)");
				sqlE.printStackTrace();
				System.out.println(strSQLQuery);
				return null;
			}
			return vRetResult;
		}
		//action is either create new entry or update entry
		String strCirTypeCode = WI.fillTextValue("CTYPE_CODE");
		String strDescription = WI.fillTextValue("DESCRIPTION");
		String strIsCheckOut =  WI.fillTextValue("CHECK_OUT");
		String strFine = WI.fillTextValue("FINE_OD");
		String strCompParam = WI.fillTextValue("COMPUTE_PARAM");
		String strCompParamUnit = WI.fillTextValue("PARAM_UNIT");
		
		// These values are concatenated into the SQL without quotes, so each must pass
		// isNumericOrEmpty first.
		if(!isNumericOrEmpty(strInfoIndex) || !isNumericOrEmpty(strIsCheckOut) || !isNumericOrEmpty(strFine) ||
			!isNumericOrEmpty(strCompParam) || !isNumericOrEmpty(strCompParamUnit))
		{
			strErrMsg = "Invalid numeric value.";
			return null;
		}
		
		// Only the exact text "0" counts as not checked out. Both values then become null, and
		// string concatenation writes the word null into the SQL, which leaves those columns
		// empty. Any other check-out value, including empty, needs both a fine and a computation
		// parameter.
		if(strIsCheckOut.compareTo("0") == 0)//if it is not Check out, do not record FINE_OD and COMPUTE_PARAM
		{
			strFine = null;
			strCompParam = null;
		}
		else
		if(strFine.length() == 0 || strCompParam.length() == 0)
		{
			strErrMsg = "Please enter Over due fine and computation parameter.";
			return null;
		}
		// A new or edited type is a duplicate when another valid row has the same code or the same
		// description. Text values go through ConversionTable.replaceString with a single quote
		// and a doubled one before they are quoted.
		strSQLQuery = "select count(*) from LMS_CLOG_CTYPE where is_valid = 1 and is_del=0"+
					" and (CTYPE_CODE = '"+ConversionTable.replaceString(strCirTypeCode,"'","''")+
					"' or DESCRIPTION = '"+ConversionTable.replaceString(strDescription,"'","''")+"')";
		
					
		try
		{

			// An edit leaves its own row out of the count, so saving it with its code and
			// description unchanged is not a duplicate.
			if(iAction == 2)//update request - it should remove this reference reference index	
				strSQLQuery += " and CTYPE_INDEX <> "+strInfoIndex;


			rs = dbOP.executeQuery(strSQLQuery);			
			// count(*) always yields one row, so next() is called without checking its result.
			rs.next();
			if(rs.getInt(1) > 0)
			{
				rs.close();
				strErrMsg = "Can't create duplicate entry.";
				return null;
			}
			rs.close();
			int iRowUpdated = 0;
			if(iAction == 1) //Create new information
			{
				strSQLQuery = "insert into LMS_CLOG_CTYPE (CTYPE_CODE,DESCRIPTION,CHECK_OUT,FINE_OD,"+
						"COMPUTE_PARAM,PARAM_UNIT,CREATE_DATE,ENCODED_BY) values ('"+
						ConversionTable.replaceString(strCirTypeCode,"'","''")+
						"','"+ConversionTable.replaceString(strDescription,"'","''")+"',"+
						strIsCheckOut+","+strFine+","+strCompParam+","+strCompParamUnit+",'"+
						WI.getTodaysDate()+"',"+strAuthID+")";						
						// Inserts pass a null log index, a null table name and false, unlike edits
						// and removals.
						iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery,null,null,false);
			}
			else//update information if action is not 1
			{
				// An edit rewrites every column, including FINE_OD and COMPUTE_PARAM, so switching
				// a type to check-out value 0 clears both.
				strSQLQuery = "update LMS_CLOG_CTYPE set CTYPE_CODE = '"+ConversionTable.replaceString(strCirTypeCode,"'","''")+
						"',DESCRIPTION = '"+ConversionTable.replaceString(strDescription,"'","''")+
						"',CHECK_OUT = "+strIsCheckOut+",last_mod_date = '"+WI.getTodaysDate()+"',FINE_OD="+strFine+
						",COMPUTE_PARAM="+strCompParam+",PARAM_UNIT="+strCompParamUnit+",last_mod_BY="+strAuthID+
						" where CTYPE_INDEX = "+strInfoIndex;						
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery,strLoginLogIndex,"LMS_CLOG_CTYPE",true);
			}
			// Throwing here sends a zero-row write through the same logging and message as a
			// database error.
			if(iRowUpdated < 1)
				throw new SQLException();
			
			return new Vector();
		}
		catch (SQLException sqlE)
		{
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtCatalog", "operateOnCirculationType(..)");
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
			return null;
		}

	}
	
	/**
	 * Uses the same action scheme as operateOnCirculationType for LMS_CLOG_ARTICLE. View rows are
	 * four elements: article index, group index, the group name joined from LMS_CLOG_ARTICLE_GR,
	 * and the article text. Removal has no usage check.
	 */
	public Vector operateOnArticle(DBOperation dbOP, HttpServletRequest req, int iAction)
	{
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();

		WebInterface WI = new WebInterface(req);
		String strAuthID = (String)req.getSession(false).getAttribute("userIndex");
		String strInfoIndex = WI.fillTextValue("info_index");
		String strLoginLogIndex = (String)req.getSession(false).getAttribute("login_log_index");
		if(strAuthID == null)
		{
			strErrMsg = "You are logged out. Please login.";
			return null;
		}
		if(strInfoIndex.length() == 0 && 
			(iAction == 0 || iAction == 2 || iAction == 3))
		{
			strErrMsg = "Referece index is missing.";
			return null;
		}
		
		//if 0 = Delete information
		if(!isNumericOrEmpty(strInfoIndex)) {
			strErrMsg = "Invalid reference index.";
			return null;
		}
		// Removal marks the row invalid and deleted without looking for anything that still refers
		// to the article.
		if(iAction == 0) {
			strSQLQuery = "update LMS_CLOG_ARTICLE set is_valid = 0, is_del = 1, "+
						 "last_mod_by = "+strAuthID+
						 ",last_mod_date='"+WI.getTodaysDate()+
						 "' where ARTICLE_INDEX = "+strInfoIndex;	
			if(dbOP.executeUpdateWithTrans(strSQLQuery,strLoginLogIndex,"LMS_CLOG_ARTICLE",true) < 1)
			{
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtCatalog", "operateOnArticle(..)");
				System.out.println(strSQLQuery);
				return null;			
			}
		
			return vRetResult;
		}
		//if action is view single or view all,	 
		if(iAction == 3 || iAction == 4) {
			// The inner join leaves out articles whose group row is missing, and the listing is
			// ordered by group name only.
			strSQLQuery = "select ARTICLE_INDEX,LMS_CLOG_ARTICLE.ARTICLE_GR_INDEX,ARTICLE_GROUP,ARTICLE FROM LMS_CLOG_ARTICLE "+
							"join LMS_CLOG_ARTICLE_GR on (LMS_CLOG_ARTICLE_GR.ARTICLE_GR_INDEX = LMS_CLOG_ARTICLE.ARTICLE_GR_INDEX) "+
							" where is_valid = 1 and is_del = 0";
			if(iAction == 3)
				strSQLQuery += " and ARTICLE_INDEX = "+strInfoIndex;
			else 
				strSQLQuery += " order by ARTICLE_GROUP";
				
			try
			{
				rs = dbOP.executeQuery(strSQLQuery);
				while(rs.next())
				{
					vRetResult.addElement(rs.getString(1));//ARTICLE_INDEX
					vRetResult.addElement(rs.getString(2));//ARTICLE_GR_INDEX
					vRetResult.addElement(rs.getString(3));//ARTICLE_GROUP
					vRetResult.addElement(rs.getString(4));//ARTICLE
				}	
				rs.close();
				if(vRetResult.size() == 0)
				{
					strErrMsg = "No result found.";
					return null;
				}
				
			}
			catch (SQLException sqlE)
			{
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtCatalog", "operateOnArticle(..)");
				sqlE.printStackTrace();
				System.out.println(strSQLQuery);
				return null;
			}
			return vRetResult;
		}
		//action is either create new entry or update entry
		String strArticleGrIndex = WI.fillTextValue("ARTICLE_GR_INDEX");
		String strArticle = WI.fillTextValue("ARTICLE");
		
		// The group index is checked for form first and then for presence; an empty one means no
		// group was chosen, and the message asks for a group to be created.
		if(!isNumericOrEmpty(strArticleGrIndex))
		{
			strErrMsg = "Invalid numeric value.";
			return null;
		}
		
		if(strArticleGrIndex.length() == 0)
		{
			strErrMsg = "Please create article group.";
			return null;
		}
		if(strArticle.length() == 0)
		{
			strErrMsg = "Please enter article information.";
			return null;
		}
		
		// Duplicates are judged within one group, so the same article text may exist under
		// different groups.
		strSQLQuery = "select count(*) from LMS_CLOG_ARTICLE where is_valid = 1 and is_del=0 and "+
						"ARTICLE_GR_INDEX = "+strArticleGrIndex+" and article = '"+
						ConversionTable.replaceString(strArticle,"'","''")+"' ";
		try
		{

			if(iAction == 2)//update request - it should remove this reference reference index	
				strSQLQuery += " and ARTICLE_INDEX <> "+strInfoIndex;


			rs = dbOP.executeQuery(strSQLQuery);			
			rs.next();
			if(rs.getInt(1) > 0)
			{
				rs.close();
				strErrMsg = "Can't create duplicate entry.";
				return null;
			}
			rs.close();
			int iRowUpdated = 0;
			if(iAction == 1) //Create new information
			{
				strSQLQuery = "insert into LMS_CLOG_ARTICLE (ARTICLE_GR_INDEX,ARTICLE,"+
						"CREATE_DATE,ENCODED_BY) values ("+strArticleGrIndex+
						",'"+ConversionTable.replaceString(strArticle,"'","''")+"','"+
						WI.getTodaysDate()+"',"+strAuthID+")";						
						iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery,null,null,false);
			}
			else//update information if action is not 1
			{
				// An edit can move the article to another group; the duplicate check above already
				// used the new group index.
				strSQLQuery = "update LMS_CLOG_ARTICLE set ARTICLE_GR_INDEX = "+strArticleGrIndex+
						",ARTICLE = '"+ConversionTable.replaceString(strArticle,"'","''")+
						"',last_mod_date = '"+WI.getTodaysDate()+"',last_mod_BY="+strAuthID+
						" where ARTICLE_INDEX = "+strInfoIndex;						
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery,strLoginLogIndex,"LMS_CLOG_ARTICLE",true);
			}
			if(iRowUpdated < 1)
				throw new SQLException();
			
			return new Vector();
		}
		catch (SQLException sqlE)
		{
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtCatalog", "operateOnArticle(..)");
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
			return null;
		}

	}
	
	//funding source profile. Action 5 = list of all, no session information needed.
	public Vector operateOnFSProfile(DBOperation dbOP, HttpServletRequest req, int iAction)
	{
		// View rows are eight elements: the seven LMS_FS_PROFILE columns in select order and a
		// trailing null. Action 5 lists like action 4 without reading the session or the request,
		// which is how viewFSLedgerSummary calls it with a null request.
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();

		WebInterface WI = new WebInterface(req);
		String strAuthID = null;
		String strInfoIndex = null;
		String strLoginLogIndex = null;
		
		// Actions below 5 need a session; for 5 and above, strAuthID, strInfoIndex and
		// strLoginLogIndex stay null.
		if(iAction < 5)//session and reference information is required.
		{
			strAuthID = (String)req.getSession(false).getAttribute("userIndex");
			strInfoIndex = WI.fillTextValue("info_index");
			strLoginLogIndex = (String)req.getSession(false).getAttribute("login_log_index");
			if(strAuthID == null)
			{
				strErrMsg = "You are logged out. Please login.";
				return null;
			}
			// When one profile is viewed, a request attribute funding_source_index, if set, takes
			// the place of the info_index parameter.
			if( iAction == 3 && (String)req.getAttribute("funding_source_index") != null) {
				strInfoIndex = (String)req.getAttribute("funding_source_index");				
			}
			if((strInfoIndex == null || strInfoIndex.length() == 0) && 
				(iAction == 0 || iAction == 2 || iAction == 3))
			{
				strErrMsg = "Referece index is missing.";
				return null;
			}
			if(!isNumericOrEmpty(strInfoIndex)) {
				strErrMsg = "Invalid reference index.";
				return null;
			}
		}
		
		//if 0 = Delete information
		if(iAction == 0) {
			//first check if this entry is used in lms book collection, then it can't be deleted. 
			strSQLQuery = "select count(*) from LMS_LC_BI_OTHENTRY where funding_source_index="+strInfoIndex+
					" and is_valid = 1 and is_del = 0";
			try {
				rs = dbOP.executeQuery(strSQLQuery);
				rs.next();
				if(rs.getInt(1) > 0) {
					rs.close();
					strErrMsg = "Can't remove funding source information. It is already used in book collection information.";
					return null;
				}
				rs.close();
				strSQLQuery = "update LMS_FS_PROFILE set is_valid = 0, is_del = 1, "+
							 "last_mod_by = "+strAuthID+
							 ",last_mod_date='"+WI.getTodaysDate()+
							 "' where FUNDING_SOURCE_INDEX = "+strInfoIndex;	
				// A zero-row result is thrown so that it shares the catch block's message and
				// logging.
				if(dbOP.executeUpdateWithTrans(strSQLQuery,strLoginLogIndex,"LMS_FS_PROFILE",true) < 1)
					throw new SQLException();
		
				return vRetResult;
	        }catch(SQLException sqlE)
            	{
                	strErrMsg = "Error in connection. Please try again.";
                	String strErrorToLog = "Error in sql Query : "+strSQLQuery;
                	ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtCatalog", "operateOnFSProfile(..)");
			System.out.println(strSQLQuery);
                	sqlE.printStackTrace();
                	return null;
            	}
		}
		//if action is view single or view all,	 
		if(iAction == 3 || iAction == 4 || iAction == 5) {
			// Listings sort by FS_STAT descending and then by FS_CODE; viewFSLedgerSummary's
			// ledger query uses the same order.
			strSQLQuery = "select FUNDING_SOURCE_INDEX,FS_CODE,FS_NAME,FS_STAT,CONTACT_NAME,CONTACT_NO,REMARK FROM LMS_FS_PROFILE where is_valid = 1 and is_del = 0";
			if(iAction == 3)
				strSQLQuery += " and FUNDING_SOURCE_INDEX = "+strInfoIndex;
			else 
				strSQLQuery += " order by fs_stat desc, FS_CODE asc";
				
			try
			{
				rs = dbOP.executeQuery(strSQLQuery);
				while(rs.next())
				{
					vRetResult.addElement(rs.getString(1));//FUNDING_SOURCE_INDEX
					vRetResult.addElement(rs.getString(2));//FS_CODE
					vRetResult.addElement(rs.getString(3));//FS_NAME
					vRetResult.addElement(rs.getString(4));//FS_STAT
					vRetResult.addElement(rs.getString(5));//CONTACT_NAME
					vRetResult.addElement(rs.getString(6));//CONTACT_NO
					vRetResult.addElement(rs.getString(7));//REMARK
					vRetResult.addElement(null);			//count number - for group
				}	
				rs.close();
				if(vRetResult.size() == 0) {
					strErrMsg = "No result found.";
					return null;
				}
				if(iAction == 5) {
					
				}
				
			}
			catch (SQLException sqlE)
			{
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtCatalog", "operateOnFSProfile(..)");
				sqlE.printStackTrace();
				System.out.println(strSQLQuery);
				return null;
			}
			return vRetResult;
		}
		
		//action is either create new entry or update entry
		String strFSCode = WI.fillTextValue("FS_CODE");
		String strFSName = WI.fillTextValue("FS_NAME");
		String strFSStat = WI.fillTextValue("FS_STAT");
		String strFSConName = WI.fillTextValue("CONTACT_NAME");
		String strFSConNo = WI.fillTextValue("CONTACT_NO");
		String strFSRemark = WI.fillTextValue("REMARK");
		// FS_STAT may be empty as far as this check goes; code and name are the only required
		// values.
		if(!isNumericOrEmpty(strFSStat)) {
			strErrMsg = "Invalid numeric value.";
			return null;
		}
		if(strFSCode.length() == 0 || strFSName.length() == 0) {
			strErrMsg = "Funding source code or name can't be empty.";
			return null;
		}
		
		// Only FS_CODE must be unique among valid rows, so two profiles may share a name.
		strSQLQuery = "select count(*) from LMS_FS_PROFILE where is_valid = 1 and is_del=0"+
					" and FS_CODE = '"+ConversionTable.replaceString(strFSCode,"'","''")+"'";
		
					
		try
		{

			if(iAction == 2)//update request - it should remove this reference reference index	
				strSQLQuery += " and FUNDING_SOURCE_INDEX <> "+strInfoIndex;


			rs = dbOP.executeQuery(strSQLQuery);			
			rs.next();
			if(rs.getInt(1) > 0)
			{
				rs.close();
				strErrMsg = "Can't create duplicate entry.";
				return null;
			}
			rs.close();
			int iRowUpdated = 0;
			if(iAction == 1) //Create new information
			{
				// The optional contact name, contact number and remark go through
				// WI.getInsertValueForDB instead of being quoted here, while code and name are
				// always quoted.
				strSQLQuery = "insert into LMS_FS_PROFILE (FS_CODE,FS_NAME,FS_STAT,CONTACT_NAME,CONTACT_NO,REMARK,CREATE_DATE,ENCODED_BY) values "+
						"('"+ConversionTable.replaceString(strFSCode,"'","''")+"','"+ConversionTable.replaceString(strFSName,"'","''")+"', "+strFSStat+
						","+WI.getInsertValueForDB(strFSConName, true,null)+
						","+WI.getInsertValueForDB(strFSConNo, true,null)+","+WI.getInsertValueForDB(strFSRemark, true,null)+
						",'"+WI.getTodaysDate()+"',"+strAuthID+")";						
						iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery,null,null,false);
			}
			else//update information if action is not 1
			{
				strSQLQuery = "update LMS_FS_PROFILE set FS_CODE = '"+ConversionTable.replaceString(strFSCode,"'","''")+
					"',FS_NAME = '"+ConversionTable.replaceString(strFSName,"'","''")+			
					"',FS_STAT="+strFSStat+
					",CONTACT_NAME = "+WI.getInsertValueForDB(strFSConName, true,null)+
					",CONTACT_NO="+WI.getInsertValueForDB(strFSConNo, true,null)+
					",REMARK="+WI.getInsertValueForDB(strFSRemark, true,null)+
					",last_mod_date = '"+WI.getTodaysDate()+"',last_mod_BY="+strAuthID+
						" where FUNDING_SOURCE_INDEX = "+strInfoIndex;						
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery,strLoginLogIndex,"LMS_FS_PROFILE",true);
			}
			if(iRowUpdated < 1)
				throw new SQLException();
			
			return new Vector();
		}
		catch (SQLException sqlE)
		{
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtCatalog", "operateOnFSProfile(..)");
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
			return null;
		}

	}


	//new funding source ledger entry.
	public Vector operateOnFSLedger(DBOperation dbOP, HttpServletRequest req, int iAction)
	{
		// Handles ledger rows for one funding source. View rows are twelve elements: the nine
		// selected columns, with ENTRY_TYPE and AMOUNT rewritten as Java number text, then income,
		// expense and a running balance. Entry type 0 is counted as income and any other type as
		// expense.
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();
		WebInterface WI = new WebInterface(req);
		String strAuthID = null;
		String strInfoIndex = null;
		String strLoginLogIndex = null;
		
		
		strAuthID = (String)req.getSession(false).getAttribute("userIndex");
		strInfoIndex = WI.fillTextValue("info_index");
		strLoginLogIndex = (String)req.getSession(false).getAttribute("login_log_index");
		if(strAuthID == null)
		{
			strErrMsg = "You are logged out. Please login.";
			return null;
		}
		if(strInfoIndex.length() == 0 && 
				(iAction == 0 || iAction == 2 || iAction == 3))
		{
			strErrMsg = "Referece index is missing.";
			return null;
		}
		//if 0 = Delete information
		if(!isNumericOrEmpty(strInfoIndex)) {
			strErrMsg = "Invalid reference index.";
			return null;
		}
		// Removal needs only info_index; the funding source and school year are not read for it.
		if(iAction == 0) {
			strSQLQuery = "update LMS_FS_LEDGER set is_valid = 0, is_del = 1, "+
						 "last_mod_by = "+strAuthID+
						 ",last_mod_date='"+WI.getTodaysDate()+
						 "' where FS_LEDGER_INDEX = "+strInfoIndex;	
			if(dbOP.executeUpdateWithTrans(strSQLQuery,strLoginLogIndex,"LMS_FS_LEDGER",true) < 1) {
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtCatalog", "operateOnFSLedger(..)");
				System.out.println(strSQLQuery);
				return null;			
			}
		
			return vRetResult;
		}
	
		//school year and funding source - used by view, create and update
		String strSYFrom = WI.fillTextValue("sy_from");
		String strSYTo = WI.fillTextValue("sy_to");
		String strSem = WI.fillTextValue("semester");
		String strFSIndex = WI.fillTextValue("funding_source_index");
		
		// Every action except removal needs the funding source, including both views.
		if(strFSIndex.length() == 0) {
			strErrMsg = "Funding source reference is missing. Please try again.";
			return null;
		}
		
		if(!isNumericOrEmpty(strFSIndex) || !isNumericOrEmpty(strSYFrom) || 
				!isNumericOrEmpty(strSYTo) || !isNumericOrEmpty(strSem)) {
			strErrMsg = "Invalid numeric value.";
			return null;
		}
		
		
		//validate School Year 
		strErrMsg = CommonUtil.isValidSchoolYear(strSYFrom,strSYTo);
		if(strErrMsg.length() > 0 && iAction != 4) 
			return null;
		
		strErrMsg = null;		
		
		// Without view_all, every action other than 4 needs both school year values.
		if(iAction != 4 && WI.fillTextValue("view_all").length() == 0 && 
						(strSYFrom.length() == 0 || strSYTo.length() == 0)) {
			strErrMsg = "School year information can't be empty.";
			return null;
		}		
		//if action is view single or view all,	 
		//summer entries (semester 0) are listed after the other entries of the same school year.
		if(iAction == 3 || iAction == 4 || iAction == 5) {
			// Without view_all the listing is narrowed to the school year and semester given.
			// strSQLQuery holds only that fragment until the full statement is built below.
			if(WI.fillTextValue("view_all").length() == 0)	
				strSQLQuery = WI.getStrValue(strSYFrom," and sy_from = ","","")+WI.getStrValue(strSYTo," and sy_to=","","")+
							WI.getStrValue(strSem," and semester = ","","");
							
			// Each ledger row is joined to its allocation type name, and the funding source
			// condition is always applied after the optional school year fragment.
			strSQLQuery = "select FS_LEDGER_INDEX,SY_FROM,SY_TO,SEMESTER,ENTRY_TYPE,"+
							"LMS_FS_LEDGER.ALLOC_TYPE_INDEX,ALLOCATION_TYPE,AMOUNT,TRANS_DETAIL "+
							"FROM LMS_FS_LEDGER "+
							"join LMS_FS_ALLOC_TYPE on (LMS_FS_ALLOC_TYPE.ALLOC_TYPE_INDEX = LMS_FS_LEDGER.ALLOC_TYPE_INDEX) "+							
							" where is_valid = 1 and is_del = 0 "+WI.getStrValue(strSQLQuery)+" AND FUNDING_SOURCE_INDEX="+strFSIndex;
			// Sorting by semester puts semester 0 first within a school year; the loop below moves
			// those rows after the rest of their year.
			if(iAction == 3)
				strSQLQuery += " and FS_LEDGER_INDEX = "+strInfoIndex;
			else 
				strSQLQuery += " order by sy_from,sy_to,semester,ENTRY_TYPE";
				
			try
			{
				rs = dbOP.executeQuery(strSQLQuery);
				// iSYFrom holds the school year start of the summer rows waiting in vSummerList; 0
				// means no row has been seen yet.
				int iSYFrom = 0;
				
				//Temp Summer list to shift summer entry at bottom of the school year
				Vector vSummerList = new Vector();
				// dTotBalance runs over all rows in query order across school years and is never
				// reset, so each balance includes every row read before it.
				double dTotBalance = 0d;
				double dAmount = 0d;
				
				while(rs.next())
				{
					if(iSYFrom == 0)
						iSYFrom = rs.getInt(2);
					
					// When the school year changes while summer rows are waiting, they are written
					// out, twelve elements per row as they were queued, before the new year's
					// first row.
					if(iSYFrom != rs.getInt(2) && vSummerList.size() > 0) {//school year changed - add pending summer entries.
						while(vSummerList.size() > 0) {//remove summer info to display.
							vRetResult.addElement(vSummerList.remove(0));
							vRetResult.addElement(vSummerList.remove(0));
							vRetResult.addElement(vSummerList.remove(0));
							vRetResult.addElement(vSummerList.remove(0));
							vRetResult.addElement(vSummerList.remove(0));
							vRetResult.addElement(vSummerList.remove(0));
							vRetResult.addElement(vSummerList.remove(0));
							vRetResult.addElement(vSummerList.remove(0));
							vRetResult.addElement(vSummerList.remove(0));
							vRetResult.addElement(vSummerList.remove(0));
							vRetResult.addElement(vSummerList.remove(0));
							vRetResult.addElement(vSummerList.remove(0));
						}
						iSYFrom = rs.getInt(2);
					}
					
					// A semester 0 row is queued whole, balance included, so its balance is the
					// one at its place in query order. For example, within one year, summer income
					// 100, first semester income 50 and second semester expense 30 show balances
					// 150 and 120 for the two semesters, then 100 for the summer row listed after
					// them.
					if(rs.getInt(4) == 0) {// it is summer, move it to bottom.
						// The first queued summer row sets iSYFrom to its own year, so the flush
						// above waits for a row from a different year.
						if(vSummerList.size() == 0)
							iSYFrom = rs.getInt(2);
					
						vSummerList.addElement(rs.getString(1));//FS_LEDGER_INDEX
						vSummerList.addElement(rs.getString(2));//SY_FROM
						vSummerList.addElement(rs.getString(3));//SY_TO
						vSummerList.addElement(rs.getString(4));//SEMESTER
						
						int iEntryType = rs.getInt(5);
						vSummerList.addElement(Integer.toString(iEntryType));//ENTRY_TYPE
						
						vSummerList.addElement(rs.getString(6));//ALLOC_TYPE_INDEX
						vSummerList.addElement(rs.getString(7));//ALLOCATION_TYPE
						
						dAmount = rs.getDouble(8);
						
						vSummerList.addElement(Double.toString(dAmount));//AMOUNT
						vSummerList.addElement(rs.getString(9));//TRANS_DETAIL
						if(iEntryType == 0) {
							dTotBalance += dAmount;
							//add in income 
							vSummerList.addElement(Double.toString(dAmount));
							vSummerList.addElement(null);//expense						
							vSummerList.addElement(Double.toString(dTotBalance));//total balance
						}
						else {
							dTotBalance -= dAmount;
							
							//add in expense
							vSummerList.addElement(null);//income					
							vSummerList.addElement(Double.toString(dAmount));
							vSummerList.addElement(Double.toString(dTotBalance));//total balance
						}
					
						
						// The summer row stays out of vRetResult until its year ends or the
						// results run out.
						continue;
					}
				
					vRetResult.addElement(rs.getString(1));//FS_LEDGER_INDEX
					vRetResult.addElement(rs.getString(2));//SY_FROM
					vRetResult.addElement(rs.getString(3));//SY_TO
					vRetResult.addElement(rs.getString(4));//SEMESTER
					int iEntryType = rs.getInt(5);
					vRetResult.addElement(Integer.toString(iEntryType));//ENTRY_TYPE
					vRetResult.addElement(rs.getString(6));//ALLOC_TYPE_INDEX
					vRetResult.addElement(rs.getString(7));//ALLOCATION_TYPE
					
					dAmount = rs.getDouble(8);
					vRetResult.addElement(Double.toString(dAmount));//AMOUNT
					
					vRetResult.addElement(rs.getString(9));//TRANS_DETAIL
					
					if(iEntryType == 0) {
						dTotBalance += dAmount;
						//add in income 
						vRetResult.addElement(Double.toString(dAmount));
						vRetResult.addElement(null);//expense						
						vRetResult.addElement(Double.toString(dTotBalance));//total balance
					}
					else {
						dTotBalance -= dAmount;
						
						//add in expense
						vRetResult.addElement(null);//income					
						vRetResult.addElement(Double.toString(dAmount));
						vRetResult.addElement(Double.toString(dTotBalance));//total balance
					}						
					
				}	
				rs.close();
				
				// Summer rows of the last school year read are written out after all other rows.
				while(vSummerList.size() > 0) {//remove summer info to display.
					vRetResult.addElement(vSummerList.remove(0));
					vRetResult.addElement(vSummerList.remove(0));
					vRetResult.addElement(vSummerList.remove(0));
					vRetResult.addElement(vSummerList.remove(0));
					vRetResult.addElement(vSummerList.remove(0));
					vRetResult.addElement(vSummerList.remove(0));
					vRetResult.addElement(vSummerList.remove(0));
					vRetResult.addElement(vSummerList.remove(0));
					vRetResult.addElement(vSummerList.remove(0));
					vRetResult.addElement(vSummerList.remove(0));
					vRetResult.addElement(vSummerList.remove(0));
					vRetResult.addElement(vSummerList.remove(0));
				}
				
				// An empty listing returns null with a message, as in the other view branches.
				if(vRetResult.size() == 0) {
					strErrMsg = "No result found.";
					return null;
				}				
				
			}
			catch (SQLException sqlE)
			{
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtCatalog", "operateOnFSLedger(..)");
				sqlE.printStackTrace();
				System.out.println(strSQLQuery);
				return null;
			}
			return vRetResult;
		}
		
		//action is either create new entry or update entry
		String strEntryType = WI.fillTextValue("entry_type");
		String strAllocType = WI.fillTextValue("ALLOC_TYPE_INDEX");
		String strAmount = WI.fillTextValue("amount");
		String strTransDtls = WI.fillTextValue("detail");
		
		if(!isNumericOrEmpty(strEntryType) || !isNumericOrEmpty(strAllocType) || !isNumericOrEmpty(strAmount)) 
		{
			strErrMsg = "Please enter a valid amount / unit of transaction.";
			return null;
		}
		
		
		if(strEntryType.length() == 0) 
		{
			strErrMsg = "Please select entry type (donation received / expense)";
			return null;
		}
		
		if(strAllocType.length() == 0) 
		{
			strErrMsg = "Allocation type is empty. Please contact campusdesk team";
			return null;	
		}
		
		if(strAmount.length() == 0) 
		{
			strErrMsg = "Please enter allocation / expense in amount.";
			return null;	
		}
		
		try 
		{
			// A value such as "-5" or "0" passes isNumericOrEmpty but is rejected here with the
			// same message as a malformed value.
			float fAmt = Float.parseFloat(strAmount);
			if(fAmt <= 0)
				throw new NumberFormatException();
			
			int iRowUpdated = 0;
			if(iAction == 1) //Create new information
			{
				// The amount is inserted as typed rather than as the parsed float, and the detail
				// text goes through WI.getInsertValueForDB.
				strSQLQuery = "insert into LMS_FS_LEDGER (FUNDING_SOURCE_INDEX,SY_FROM,SY_TO,SEMESTER,"+
									"ENTRY_TYPE,ALLOC_TYPE_INDEX,AMOUNT,TRANS_DETAIL,CREATE_DATE,ENCODED_BY) "+
									"values ("+
									strFSIndex+","+strSYFrom+","+strSYTo+","+strSem+","+
									strEntryType+","+strAllocType+","+strAmount+","+
									WI.getInsertValueForDB(strTransDtls,true,null)+
									",'"+WI.getTodaysDate()+"',"+strAuthID+")";						
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery,null,null,false);
			}
			else//update information if action is not 1
			{
				// An edit cannot change the funding source; it writes only school year, semester,
				// entry type, allocation, amount and detail.
				strSQLQuery = "update LMS_FS_LEDGER set SY_FROM = "+strSYFrom+",SY_TO = "+strSYTo+
						",SEMESTER="+strSem+",ENTRY_TYPE = "+strEntryType+
						",ALLOC_TYPE_INDEX="+strAllocType+",AMOUNT="+strAmount+
						",TRANS_DETAIL = "+WI.getInsertValueForDB(strTransDtls,true,null)+						
						",last_mod_date = '"+WI.getTodaysDate()+"',last_mod_BY="+strAuthID+
						" where FS_LEDGER_INDEX = "+strInfoIndex;						
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery,strLoginLogIndex,"LMS_FS_LEDGER",true);
			}
			if(iRowUpdated < 1)
				throw new SQLException();
			
			return new Vector();
		}
		catch (SQLException sqlE)
		{
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtCatalog", "operateOnFSLedger(..)");
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
			return null;
		}
		catch (NumberFormatException numF)
		{
			strErrMsg = "Please enter a valid amount / unit of transaction.";
			return null;
		}
	}
	
	//view summary .. totals for each funding source. 
	public Vector viewFSLedgerSummary(DBOperation dbOP) {
		// Returns three totals (income, expense, balance) followed by operateOnFSProfile's
		// eight-element action 5 rows. In each row the contact name, contact number and remark
		// slots are replaced by that source's income, expense and balance. Only ledger rows with
		// ALLOC_TYPE_INDEX 1 are summed.
		Vector vRetResult = new Vector();
		String strSQLQuery = null;
		ResultSet rs = null;
		
		
		Vector vFSLedgerInfo = new Vector();
		
		// Listing mode 5 needs no session, so no request is passed; a null or empty listing ends
		// the summary with null.
		vRetResult = operateOnFSProfile(dbOP, null,5);
		if(vRetResult == null || vRetResult.size() == 0)
			return null;			
			
		double dTotalIncome = 0;
		double dTotalExpense = 0;
		
		double dFSIncome = 0;
		double dFSExpense = 0;
		int iVSize = 0;
		//income and expense totals per funding source.
		strSQLQuery = "select LMS_FS_LEDGER.FUNDING_SOURCE_INDEX ,sum(amount),ENTRY_TYPE,"+
					"LMS_FS_PROFILE.FS_STAT,LMS_FS_PROFILE.FS_CODE "+
					"from LMS_FS_LEDGER "+
					"join LMS_FS_PROFILE on (LMS_FS_PROFILE.FUNDING_SOURCE_INDEX = LMS_FS_LEDGER.FUNDING_SOURCE_INDEX) "+
					"WHERE LMS_FS_LEDGER.IS_VALID = 1 AND LMS_FS_LEDGER.IS_DEL = 0 and ALLOC_TYPE_INDEX = 1 "+
					"group by ENTRY_TYPE, LMS_FS_LEDGER.FUNDING_SOURCE_INDEX,LMS_FS_PROFILE.FS_STAT,LMS_FS_PROFILE.FS_CODE "+
					"order by LMS_FS_PROFILE.FS_STAT desc,LMS_FS_PROFILE.FS_CODE asc,ENTRY_TYPE asc";
		
		try
		{
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next())
			{
				// vFSLedgerInfo holds groups of four: index, income, expense, balance. The first
				// row of a funding source is taken as its income, and a following row with the
				// same index as its expense. This relies on the ENTRY_TYPE ascending order putting
				// entry type 0 (income in the ledger) first. A source whose first row is an
				// expense gets its group here, with no income.
				iVSize = vFSLedgerInfo.size();
				// For example, a source whose only row is an expense of 40 gets the group [index,
				// null, "40.0", "-40.0"] once the step below records the expense against an income
				// of 0.
				if(rs.getInt(3) != 0 && (iVSize == 0 || ((String)vFSLedgerInfo.elementAt(iVSize - 4)).compareTo(rs.getString(1)) != 0)) {
					vFSLedgerInfo.addElement(rs.getString(1));
					vFSLedgerInfo.addElement(null);//FS Income
					vFSLedgerInfo.addElement(null);//FS Expense
					vFSLedgerInfo.addElement(null);//Balance
					dFSIncome = 0;
				}
				// The very first row, when it is income, starts both the group list and the
				// running total income.
				if(vFSLedgerInfo.size() == 0) {//initialize t.income & expense
					vFSLedgerInfo.addElement(rs.getString(1));//seriliaze index with total income / expense
					dTotalIncome = rs.getDouble(2);
					dFSIncome = dTotalIncome;
					vFSLedgerInfo.addElement(Double.toString(dFSIncome));//FS Income
					vFSLedgerInfo.addElement(null);//FS Expense
					vFSLedgerInfo.addElement(Double.toString(dFSIncome));//Balance
					
					continue;					
				}
				iVSize = vFSLedgerInfo.size();
				// A row for the source already open is taken as its expense: it fills the expense
				// slot, adds to the total expense and sets balance to income minus expense.
				if(((String)vFSLedgerInfo.elementAt(iVSize - 4)).compareTo(rs.getString(1)) == 0) {//it does not changed.
					dFSExpense = rs.getDouble(2);//expense					
					dTotalExpense += dFSExpense;
					vFSLedgerInfo.setElementAt(Double.toString(dFSExpense),iVSize - 2);//FS Expense
					vFSLedgerInfo.setElementAt(Double.toString(dFSIncome - dFSExpense),iVSize - 1);//Balance
					continue;
				}
				
				//new funding source.
				vFSLedgerInfo.addElement(rs.getString(1));//seriliaze index with total income / expense
				
				dFSIncome = rs.getDouble(2);
				dTotalIncome += dFSIncome;
				vFSLedgerInfo.addElement(Double.toString(dFSIncome));//FS Income
				vFSLedgerInfo.addElement(null);//FS Expense
				vFSLedgerInfo.addElement(Double.toString(dFSIncome));//Balance
			}	
			rs.close();
			
			//modify vRetResult.
			int iIndex = 0;
			// Profile rows are eight wide, so i steps through each row's index slot, and indexOf
			// finds that source's group in vFSLedgerInfo.
			for(int i =0; i < vRetResult.size(); i += 8){
				if(vFSLedgerInfo.size() > 0 && (iIndex = vFSLedgerInfo.indexOf((String)vRetResult.elementAt(i))) != -1){
					vRetResult.setElementAt(vFSLedgerInfo.elementAt(iIndex + 1),(i+4)); //Income
					vRetResult.setElementAt(vFSLedgerInfo.elementAt(iIndex + 2),(i+5)); //expense
					vRetResult.setElementAt(vFSLedgerInfo.elementAt(iIndex + 3),(i+6)); //balance
				
					//remove index
					vFSLedgerInfo.removeElementAt(iIndex); //funding source index
					vFSLedgerInfo.removeElementAt(iIndex); //Income
					vFSLedgerInfo.removeElementAt(iIndex); //Expense
					vFSLedgerInfo.removeElementAt(iIndex); //Balance				
				}
				else {//no entry - set by default to 0.
					// A source with no ledger rows of allocation type 1 shows 0.00 in all three
					// slots.
					vRetResult.setElementAt("0.00",(i+4)); //Income
					vRetResult.setElementAt("0.00",(i+5)); //expense
					vRetResult.setElementAt("0.00",(i+6)); //balance
				}
			}
			
			// Inserting at position 0 three times in reverse order leaves total income first, then
			// total expense, then balance. For example, one source with income 500 and expense 200
			// and another with income 300 and no expense give 800.0, 200.0 and 600.0.
			vRetResult.insertElementAt(Double.toString(dTotalIncome - dTotalExpense),0);//Total Balance
			vRetResult.insertElementAt(Double.toString(dTotalExpense),0);//Total Expense.
			vRetResult.insertElementAt(Double.toString(dTotalIncome),0);//Total income	
			
			return vRetResult;
		}
		catch (SQLException sqlE)
		{
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtCatalog", "viewFSLedgerSummary(..)");
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
			return null;
		}
	
	}
	
	/**
	 * Counts books and sums BOOK_AMOUNT per funding source and material type over valid catalog
	 * entries, for one source or, when strFSIndex is null or empty, for all sources. Rows are
	 * eight elements, ordered by FS_STAT descending, then FS_CODE, then material type index. Null
	 * with a message is returned when nothing matches or the query fails.
	 */
	public Vector getFSBookColletionSummary(DBOperation dbOP, String strFSIndex) {
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();
		
		//if information is not given, get for all
		if(!isNumericOrEmpty(strFSIndex)) {
			strErrMsg = "Invalid funding source reference.";
			return null;
		}
		// The optional filter is built first and placed before the group by clause below.
		if(strFSIndex != null && strFSIndex.length() > 0 )
			strSQLQuery = " and LMS_FS_PROFILE.FUNDING_SOURCE_INDEX = "+strFSIndex;
		else 
			strSQLQuery = "";
		
		strSQLQuery = "select LMS_FS_PROFILE.FUNDING_SOURCE_INDEX ,FS_CODE,FS_NAME,FS_STAT,"+
						"LMS_MAT_TYPE.MATERIAL_TYPE,count(*),sum(BOOK_AMOUNT),LMS_MAT_TYPE.MATERIAL_TYPE_INDEX "+
						" from LMS_FS_PROFILE "+ 
						"join LMS_LC_BI_OTHENTRY on (LMS_LC_BI_OTHENTRY.FUNDING_SOURCE_INDEX = LMS_FS_PROFILE.FUNDING_SOURCE_INDEX) "+
						"join LMS_LC_MAIN on (LMS_LC_MAIN.book_index = LMS_LC_BI_OTHENTRY.book_index) "+
						"join LMS_MAT_TYPE on (LMS_MAT_TYPE.MATERIAL_TYPE_INDEX = LMS_LC_MAIN.MATERIAL_TYPE_INDEX) "+
						"where LMS_FS_PROFILE.is_valid = 1 and LMS_FS_PROFILE.is_del = 0 and "+
						"LMS_LC_MAIN.is_valid = 1 and LMS_LC_MAIN.is_del = 0 "+strSQLQuery+
						"group by LMS_MAT_TYPE.MATERIAL_TYPE,LMS_MAT_TYPE.MATERIAL_TYPE_INDEX, "+
						"LMS_FS_PROFILE.FUNDING_SOURCE_INDEX ,FS_CODE,FS_NAME,FS_STAT "+
						"order by FS_STAT desc, FS_CODE asc,LMS_MAT_TYPE.MATERIAL_TYPE_INDEX asc ";
		try{
			int iFSIndex = 0;
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()) {
				// Rows are 8 elements, since a source can have one row per material type. The
				// first row of a source carries its code, name and status. Later rows of the same
				// source get null there. An iFSIndex of 0 means no row has been read yet.
				if(iFSIndex == 0) {
					iFSIndex = rs.getInt(1);
					vRetResult.addElement(Integer.toString(iFSIndex));//FSINDEX
					vRetResult.addElement(rs.getString(2));//FS_CODE
					vRetResult.addElement(rs.getString(3));//FS_NAME
					vRetResult.addElement(rs.getString(4));//FS_STAT
					vRetResult.addElement(rs.getString(5));//MAT_TYPE
					// The count and the sum come back through getString, so the caller receives
					// them as text.
					vRetResult.addElement(rs.getString(6));//Count
					vRetResult.addElement(rs.getString(7));//tot amt.
					vRetResult.addElement(rs.getString(8));//MAT TYPE INDEX
					continue;
				}
				
				vRetResult.addElement(rs.getString(1));//FSINDEX			
				if(iFSIndex == rs.getInt(1)) {//may be different Material type.
					vRetResult.addElement(null);//FS_CODE					
					vRetResult.addElement(null);//FS_NAME					
					vRetResult.addElement(null);//FS_STAT
				}
				else {
					iFSIndex = rs.getInt(1);
					vRetResult.addElement(rs.getString(2));//FS_CODE
					vRetResult.addElement(rs.getString(3));//FS_NAME
					vRetResult.addElement(rs.getString(4));//FS_STAT				
				}
				vRetResult.addElement(rs.getString(5));//MAT_TYPE
				vRetResult.addElement(rs.getString(6));//Count
				vRetResult.addElement(rs.getString(7));//tot amt.		
				vRetResult.addElement(rs.getString(8));//MAT TYPE INDEX
			}
			rs.close();
			if(vRetResult.size() != 0)
				return vRetResult;
			else
				strErrMsg = "No information found.";
				
		}catch(SQLException sqlE){
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtCatalog", "getFSBookColletionSummary(..)");
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);			
		}
		return null;
	}


	/**
	 * Lists the cataloged books of one funding source, optionally of one material type, one page
	 * at a time. Rows are nine elements: book index, material type name, call number, accession
	 * number, barcode, title, subtitle, author and publisher.
	 */
	public Vector getFSBookColletionDtls(DBOperation dbOP, HttpServletRequest req) {
		WebInterface WI = new WebInterface(req);
		String strFSIndex = WI.fillTextValue("funding_source_index");
		String strMatTypeIndex = WI.fillTextValue("mat_type_index");
		
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();
		
		//funding source is required.
		if(strFSIndex == null || strFSIndex.length() == 0 ) {
			strErrMsg = "Funding source information is missing.";
			return null;
		}
		if(!isNumericOrEmpty(strFSIndex) || !isNumericOrEmpty(strMatTypeIndex)) {
			strErrMsg = "Invalid funding source reference.";
			return null;
		}
		
		// The material type filter is added only when mat_type_index is given.
		if(strMatTypeIndex != null && strMatTypeIndex.length() > 0 )
			strSQLQuery = " and LMS_LC_MAIN.MATERIAL_TYPE_INDEX = "+strMatTypeIndex;
		else 
			strSQLQuery = "";
			
		//pagination 
		String strJumpTo = WI.getStrValue(WI.fillTextValue("jumpto"),"0");
		boolean bolFirstTime = false;
		// With print_pg of 1, the field defSearchSize is set to 0 on this instance and the range
		// below is widened to every row; the 0 stays for later calls on the same object.
		if(WI.fillTextValue("print_pg").compareTo("1") == 0) {
			defSearchSize = 0;
			strJumpTo = "1";
		}
		if(strJumpTo.compareTo("0") == 0) {
			bolFirstTime = true;
			strJumpTo = "1";
		}


		// Books without a publisher or material type row are left out by the inner joins. Ordering
		// by material type and then accession number keeps each type's books together for the
		// grouping below.
		strSQLQuery = "select LMS_LC_MAIN.book_index,LMS_MAT_TYPE.MATERIAL_TYPE_INDEX,MATERIAL_TYPE,"+
						"CALL_NUMBER,ACCESSION_NO,BARCODE_NO,"+//cataloging
						"BOOK_TITLE,BOOK_SUB_TITLE,AUTHOR_NAME,LMS_LC_PUBLISHER.PUBLISHER "+				
						" from LMS_LC_MAIN "+ 
						"join LMS_LC_PUBLISHER on (LMS_LC_PUBLISHER.publisher_index = LMS_LC_MAIN.publisher_index) "+
						"join LMS_LC_BI_OTHENTRY on (LMS_LC_BI_OTHENTRY.book_index = LMS_LC_MAIN.book_index) "+
						"join LMS_MAT_TYPE on (LMS_MAT_TYPE.material_type_index = LMS_LC_MAIN.material_type_index) "+
						"where LMS_LC_MAIN.is_valid = 1 and LMS_LC_MAIN.is_del = 0 and "+ 
						"LMS_LC_BI_OTHENTRY.FUNDING_SOURCE_INDEX = "+strFSIndex+
						strSQLQuery+"order by LMS_MAT_TYPE.MATERIAL_TYPE_INDEX,ACCESSION_NO ";
		try{
			int iMaxCount = 0;
			int iMatTypeIndex = 0;
			
			
			// The total is taken before the rows are read, and a count of zero ends the call
			// before the row query runs.
			iMaxCount = dbOP.getResultSetCount(strSQLQuery,"order by");				
			if(iMaxCount == 0) {
				strErrMsg = "No result found.";
				return null;
			}
			
			rs = dbOP.executeQuery(strSQLQuery);						
			int iCount = 0;
			// For example, with 30 rows per page and jumpto 3, the zero-based rows 60 to 89 are
			// kept; with 75 rows in all, iEnd is cut to 75 and the range reads "61 - 75".
			int iStart = defSearchSize * (Integer.parseInt(strJumpTo) - 1);			
			int iEnd = iStart + defSearchSize;		
			if(WI.fillTextValue("print_pg").length() > 0)
			{
				// Any non-empty print_pg shows every row on one page, not only the value 1.
				iStart = 0; iEnd = iMaxCount;
			}
			
			if(iEnd > iMaxCount)
				iEnd = iMaxCount;
			iSearchResult = iMaxCount;
			strDispRange = Integer.toString(iStart + 1)+" - "+Integer.toString(iEnd);
			
			// The query itself has no row limit: rows before iStart are read and skipped, and
			// reading stops at iEnd.
			while(rs.next()) {
				if( iCount < iStart) {
					iCount++;
					continue;
				}
				
				if(iCount >= iEnd) 
					break;
				
				iCount++;
				
				// Each row is 9 elements. The first row on the page and the first row of each
				// further type carry the material type name. Later rows of that same type get null
				// in the name slot, so the name reads as a group heading.
				if(iMatTypeIndex == 0) {
					// iMatTypeIndex starts at 0, so the first row kept on a page always carries
					// its type name, even when the previous page ended with the same type.
					iMatTypeIndex = rs.getInt(2);
					vRetResult.addElement(rs.getString(1));//book index
					vRetResult.addElement(rs.getString(3));//mat type name
					vRetResult.addElement(rs.getString(4));//call no name
					vRetResult.addElement(rs.getString(5));//acc no name
					vRetResult.addElement(rs.getString(6));//bar code name
					vRetResult.addElement(rs.getString(7));//book title
					vRetResult.addElement(rs.getString(8));//book sub title
					vRetResult.addElement(rs.getString(9));//AUTHOR NAME
					vRetResult.addElement(rs.getString(10));//PUBLISHER
					continue;
				}
				
				vRetResult.addElement(rs.getString(1));//book index	
				if(iMatTypeIndex == rs.getInt(2))//mat type index
					vRetResult.addElement(null);//mat type name				
				else {
					iMatTypeIndex = rs.getInt(2);
					vRetResult.addElement(rs.getString(3));//mat type name				
				}
				
				vRetResult.addElement(rs.getString(4));//call no name
				vRetResult.addElement(rs.getString(5));//acc no name
				vRetResult.addElement(rs.getString(6));//bar code name
				vRetResult.addElement(rs.getString(7));//book title
				vRetResult.addElement(rs.getString(8));//book sub title
				vRetResult.addElement(rs.getString(9));//AUTHOR NAME
				vRetResult.addElement(rs.getString(10));//PUBLISHER
			}	
			rs.close();			
			if(vRetResult.size() != 0)
				return vRetResult;
			else
				strErrMsg = "No information found.";
				
		}catch(SQLException sqlE){
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtCatalog", "getFSBookColletionDtls(..)");
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);			
		}
		return null;
	}


}//end of class

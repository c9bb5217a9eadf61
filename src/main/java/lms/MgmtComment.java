/*
 * Handles library feedback stored in a database: visitor comments, book recommendations, a list of
 * forbidden words and one row of feedback settings. Each public operate method picks a branch from
 * an integer action code, builds SQL text from request parameters and session attributes, and runs
 * it through DBOperation. Lists come back as flat Vectors with a fixed number of entries per row.
 * A failed call returns null or false and leaves a message in strErrMsg. Comment and
 * recommendation calls first read the settings through saveSetting with action 4, and adding a
 * comment can pass through checkForbiddenWord.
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

public class MgmtComment {
	/**
	 * Holds the message of the latest failure and is shared by every method on this instance.
	 * Success paths leave it as it was, except checkForbiddenWord, which clears it first. So a
	 * caller should read getErrMsg only right after a null or false return.
	 */
	private String strErrMsg = null;
	
	public String getErrMsg() { return strErrMsg;}
	

/**
 * action 
 *	0=delete, 1=add, 3=view detail, 4=view list, 5 = view own list, others = view approved list
 * info_index = LMS_FB_COMMENT.COMMENT_INDEX
 */
	public Vector operateOnComment(DBOperation dbOP, HttpServletRequest req, int iAction) {
		// Runs one of these actions: soft delete (0), insert (1), or a read that returns 11
		// entries per row. The read is a detail view (3), a list limited by access level (4), the
		// caller's own rows (5), or for any other code only approved rows. Settings and access
		// level are looked up before the action branch runs, so every action needs an existing
		// session, because req.getSession(false) is dereferenced directly.
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();
		Vector vSetting = null;

		WebInterface WI = new WebInterface(req);
		
		String strDelIDCon = "";//if not admin user, have to match his create id. 
		String strViewIDCon = null;
		String strAuthID = (String)req.getSession(false).getAttribute("userIndex");
	
		// Action 4 only reads the settings row. Indexes 1 to 3 are ONLY_FOR_USER_COM,
		// VISIBILITY_STAT and PARSE_COMMENT. If the table is empty or the read fails, the defaults
		// 0, 0 and 1 stay in force, so forbidden-word checking is on by default.
		vSetting = saveSetting(dbOP, req, 4);
		
		int iOnlyForUser = 0;
		int iVisibilityStat = 0;
		int iParseComment = 1;
		if(vSetting != null && vSetting.size() > 0){
			iOnlyForUser = Integer.parseInt((String)vSetting.elementAt(1));
			iVisibilityStat = Integer.parseInt((String)vSetting.elementAt(2));
			iParseComment = Integer.parseInt((String)vSetting.elementAt(3));
		}
		
		if(iOnlyForUser == 1 && strAuthID == null){
			strErrMsg = "User must login.";
			return null;
		}
		
		String strInfoIndex = WI.fillTextValue("info_index");
		if(iAction == 0 && strInfoIndex.length() ==0) {
			strErrMsg = "Reference index is missing. Please try again.";
			return null;
		}
		//the index goes into the query as a number.
		if((iAction == 0 || iAction == 3) && strInfoIndex.length() > 0 && !isNumber(strInfoIndex)) {
			strErrMsg = "Invalid reference index.";
			return null;
		}
		
		// Used only by action 5 to keep the caller's own comments.
		strViewIDCon = " and LMS_FB_COMMENT.user_index = "+strAuthID;
		
		CommonUtil comUtil = new CommonUtil();
		int iAccessLevel = comUtil.isUserAuthorizedForURL(dbOP, (String)req.getSession(false).getAttribute("userId"),
																		"LIB_Administration","FEEDBACK",req.getRemoteAddr(),null);
		// A zero access level for the feedback administration page limits delete, detail and list
		// to rows the caller created. Any other level leaves the condition empty, so those actions
		// reach every row.
		if(iAccessLevel == 0) strDelIDCon =" and LMS_FB_COMMENT.user_index = "+strAuthID;
		
		// Delete only sets is_valid to 0 and stamps the modifier. The row stays in the table and
		// drops out of every later read, which filters on is_valid = 1.
		if(iAction == 0) {//delete. 
			strSQLQuery = "update LMS_FB_COMMENT set is_valid = 0,last_mod_by = "+strAuthID+",last_mod_date ='"+WI.getTodaysDate()+"'"+
			" where COMMENT_INDEX="+strInfoIndex+strDelIDCon;
			
			int iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, 
				(String)req.getSession(false).getAttribute("login_log_index"), "operateOnComment", true);
			if(iRowUpdated == -1) {
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtComment", "operateOnComment(..)");
				System.out.println(strSQLQuery);
				return null;
			}
			// Zero rows means no row matched the index together with the owner condition. For a
			// non-admin caller that includes someone else's comment, hence this message.
			if(iRowUpdated == 0) {
				strErrMsg = "You are not authorized to delete.";
				return null;
			}
			return vRetResult;
		}

		if(iAction == 1) {//add...
			String strTopic = WI.fillTextValue("TOPIC");
			String strPersonName = WI.fillTextValue("PERSON_NAME");
			String strOccupation = WI.fillTextValue("OCCUPATION");
			String strCompany = WI.fillTextValue("COMPANY");
			String strEmail = WI.fillTextValue("EMAIL_ADDR");
			String strPostalAddr = WI.fillTextValue("POSTAL_ADDR");
			String strContactNo = WI.fillTextValue("CONTACT_NO");
			String strComment = WI.fillTextValue("COMMENT");			

			if(strTopic.length() == 0) {
				strErrMsg = "Topic can't be empty.";
				return null;
			}
			if(strComment.length() == 0) {
				strErrMsg = "Comment can't be empty.";
				return null;
			}
			
			// On false, checkForbiddenWord has already set strErrMsg, either to the list of
			// matched words or to a connection error.
			if(iParseComment == 1) {
				if(!checkForbiddenWord(dbOP, strComment))
					return null;
			}
				
			// A logged-in user only needs a topic and a comment. An anonymous submitter must also
			// give every contact field.
			if(strAuthID == null && 
				(strPersonName.length() ==0 || strOccupation.length() ==0 || strCompany.length() ==0
					|| strEmail.length() ==0 || strPostalAddr.length() ==0 || strContactNo.length() ==0 
					|| strComment.length() ==0 )) {
				
				strErrMsg = "All fields are necessary.";
				return null;
			}
			
			// When strAuthID is null, Java string concatenation writes the text null, so anonymous
			// comments are stored with a SQL NULL USER_INDEX. The left join in the read path then
			// shows PERSON_NAME instead of a user's name.
			strSQLQuery = "insert into LMS_FB_COMMENT (USER_INDEX,TOPIC,PERSON_NAME,OCCUPATION,COMPANY,"+
			"EMAIL_ADDR,POSTAL_ADDR,CONTACT_NO,COMMENT,create_date)"+
		" values ("+strAuthID+",'"+ConversionTable.replaceString(strTopic,"'","''")+
				"',"+WI.getInsertValueForDB(strPersonName, true, null)+","+
				WI.getInsertValueForDB(strOccupation, true, null)+","+
				WI.getInsertValueForDB(strCompany, true, null)+","+
				WI.getInsertValueForDB(strEmail, true, null)+","+
				WI.getInsertValueForDB(strPostalAddr, true, null)+","+
				WI.getInsertValueForDB(strContactNo, true, null)+",'"+
				ConversionTable.replaceString(strComment,"'","''")+"','"+WI.getTodaysDate()+"')";

			if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) < 1 ) {
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+ strSQLQuery;
				ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtComment", "operateOnComment(..)");
				System.out.println(strSQLQuery);
				return null;
			}
			return new Vector();			
		}

		// Every non-insert action starts from this select. The left join keeps anonymous comments,
		// which have no matching user_table row. Rows must be both valid and not deleted.
		strSQLQuery = "select COMMENT_INDEX,TOPIC,user_table.id_number, user_table.fname,user_table.mname,user_table.lname,PERSON_NAME,"+
		"OCCUPATION,COMPANY,EMAIL_ADDR,POSTAL_ADDR,CONTACT_NO,COMMENT,IS_APPROVED,LMS_FB_COMMENT.create_date from LMS_FB_COMMENT "+
		"left join user_table on (user_table.user_index = LMS_FB_COMMENT.user_index)"+
		" where LMS_FB_COMMENT.is_valid = 1 and LMS_FB_COMMENT.is_del = 0";
		
		if(iAction == 3) {//view detail 
			strSQLQuery = strSQLQuery + " and COMMENT_INDEX = "+strInfoIndex+strDelIDCon;
		}else if(iAction == 4) {//view all.. must be admin...
			strSQLQuery = strSQLQuery + strDelIDCon;
		}else if(iAction == 5) {//view own.... 
			strSQLQuery = strSQLQuery + strViewIDCon;
		}else {//view approved comment.
			strSQLQuery = strSQLQuery + " and IS_APPROVED = 1";
		}
		// Sorts by the approval flag first, then by creation date, then by topic.
		strSQLQuery = strSQLQuery +	" order by IS_APPROVED,LMS_FB_COMMENT.create_date,topic";
		
		try {
			rs = dbOP.executeQuery(strSQLQuery);
			String strComment = null;
			// Each row adds exactly 11 entries in this order: index, topic, display name,
			// occupation, company, email, postal address, contact number, comment, approval flag,
			// and date. Pages step through the Vector in groups of 11.
			while(rs.next()) {
				vRetResult.addElement(rs.getString(1));
				vRetResult.addElement(rs.getString(2));
				// A non-null id_number means the comment is linked to a user account, so the
				// formatted account name with its ID is shown. Otherwise the typed PERSON_NAME is
				// shown.
				if(rs.getString(3) != null)
					vRetResult.addElement(WebInterface.formatName(rs.getString(4), rs.getString(5), rs.getString(6),4)+" ( ID: "+rs.getString(3)+")");
				else
					vRetResult.addElement(rs.getString(7));
				vRetResult.addElement(rs.getString(8));//occupation
				vRetResult.addElement(rs.getString(9));//company
				vRetResult.addElement(rs.getString(10));//email
				vRetResult.addElement(rs.getString(11));//postal address.
				vRetResult.addElement(rs.getString(12));//contact no. 
				
				strComment = rs.getString(13);
				// Views other than detail shorten long comments. A 40-character comment becomes
				// its first 23 characters plus " .....more", 33 characters in all. A comment of 30
				// characters or fewer is kept whole.
				if(iAction != 3 && strComment.length() > 30)
					strComment = strComment.substring(0,23)+" .....more";
				vRetResult.addElement(strComment);//comment
				vRetResult.addElement(rs.getString(14));	
				vRetResult.addElement(ConversionTable.convertMMDDYYYY(rs.getDate(15)));//create date
			}
			rs.close();
			
			// An empty result is reported as a failure (null), not as an empty Vector.
			if(vRetResult.size() == 0 ){
				strErrMsg = "Results not found.";
				return null;
			}
		}
		catch(SQLException sqlE) {
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+ strSQLQuery;
			ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtComment", "operateOnComment(..)");
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
			return null;
		}				
		
		return vRetResult;
	}

/**
 * action 
 *	0=Remove from forbidden word list, 4=view list, others = add
 * info_index = FB_WORD where SYSTEM_FORBIDDEN_WORD.FB_WORD
 */
	public Vector operateOnForbiddenWord(DBOperation dbOP, HttpServletRequest req, int iAction) {
		// Removes (action 0), lists (action 4) or adds (any other code) a forbidden word. All
		// actions require a logged-in session. The add path also serves as the default branch.
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();

		WebInterface WI = new WebInterface(req);
		
		String strAuthID = (String)req.getSession(false).getAttribute("userIndex");

		if(strAuthID == null){			
			strErrMsg = "You are logged out by system. Please login again.";
			return null;
		}
		
		// Here info_index carries the word text itself, not a numeric key. It is quoted with
		// doubled apostrophes.
		String strInfoIndex = WI.fillTextValue("info_index");
		if(iAction == 0 && strInfoIndex.length() ==0) {
			strErrMsg = "Reference index is missing. Please try again.";
			return null;
		}
		// This is a soft delete. Fewer than one row updated, which also covers a word not in the
		// table, is reported as a connection error.
		if(iAction == 0) {//delete. 
			strSQLQuery = "update SYSTEM_FORBIDDEN_WORDS set is_valid = 0,last_mod_by = "+strAuthID+
			" where fb_word='"+ConversionTable.replaceString(strInfoIndex,"'","''")+"'";
			
			if(dbOP.executeUpdateWithTrans(strSQLQuery, (String)req.getSession(false).getAttribute("login_log_index"), 
				"SYSTEM_FORBIDDEN_WORDS", true) < 1 ) {
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtComment", "operateOnForbiddenWord(..)");
				System.out.println(strSQLQuery);
				
				return null;
			}
			return vRetResult;
		}

		if(iAction == 4) {//view list of forbiddden words...
			strSQLQuery = "select FB_WORD from SYSTEM_FORBIDDEN_WORDS where is_valid = 1 "+ 
			" order by fb_word";
			
			try {
				rs = dbOP.executeQuery(strSQLQuery);
				// Words are packed two per iteration for a two-column display. For the words a, b,
				// c the Vector becomes a, b, c, "". An odd count is padded with a blank so the
				// size is always even.
				while(rs.next()) {

					vRetResult.addElement(rs.getString(1));
					if(rs.next())
						vRetResult.addElement(rs.getString(1));
					else
						vRetResult.addElement("");//add a blank string.
				}
				rs.close();
				
				if(vRetResult.size() == 0 ){
					strErrMsg = "Forbidden word list is not found.";
					return null;
				}
			}
			catch(SQLException sqlE) {
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+ strSQLQuery;
				ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtComment", "operateOnForbiddenWord(..)");
				System.out.println(strSQLQuery);
				sqlE.printStackTrace();
				return null;
			}				
			return vRetResult;			
	}
		
		// This is reached for every action other than 0 and 4.
		String strFBWord = WI.fillTextValue("FB_WORD");

		if(strFBWord.length() == 0) {
			strErrMsg = "Word to be forbidden can't be empty.";
			return null;
		}

		// The duplicate check counts only valid rows, so a word that was removed before can be
		// added again as a new row.
		strSQLQuery = "select count(*) from SYSTEM_FORBIDDEN_WORDS where is_valid = 1 and fb_word='"+ConversionTable.replaceString(strFBWord,"'","''")+"'";
		try {
			rs = dbOP.executeQuery(strSQLQuery);
			rs.next();
			if(rs.getInt(1) > 0) {
				rs.close();
				strErrMsg = "Word exists.";
				return null;
			}
			rs.close();
				
			strSQLQuery = "insert into SYSTEM_FORBIDDEN_WORDS (fb_word, CREATE_DATE,CREATED_BY) values "+
			"('"+ConversionTable.replaceString(strFBWord,"'","''")+"','"+WI.getTodaysDate()+"',"+strAuthID+")";

			// Throwing here sends an insert failure to the same catch block as a query failure.
			if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) < 1 )
				throw new SQLException();
				
			return vRetResult;			
		}
		catch(SQLException sqlE) {
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+ strSQLQuery;
			ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtComment", "operateOnForbiddenWord(..)");
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
			return null;
		}				
	}

	/**
	 * Reads, inserts or updates the one settings row and always returns its current four values.
	 * Action 4 only reads. Actions 1 and 2 write from the request fields rec_user_only,
	 * com_user_only, VISIBILITY_STAT and dont_allow, each defaulting to 0 when blank.
	 */
	public Vector saveSetting(DBOperation dbOP, HttpServletRequest req, int iAction) {
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();

		WebInterface WI = new WebInterface(req);
		
		String strAuthID = (String)req.getSession(false).getAttribute("userIndex");
		// The login and number checks apply only to actions 1 and 2. Action 4, used internally by
		// the other methods, works without a login.
		if( (iAction ==1 || iAction == 2) && strAuthID == null){			
			strErrMsg = "You are logged out by system. Please login again.";
			return null;
		}
		//setting values go into the query as numbers.
		if( (iAction ==1 || iAction == 2) && 
			(!isNumber(WI.getStrValue(WI.fillTextValue("rec_user_only"),"0")) ||
			 !isNumber(WI.getStrValue(WI.fillTextValue("com_user_only"),"0")) ||
			 !isNumber(WI.getStrValue(WI.fillTextValue("VISIBILITY_STAT"),"0")) ||
			 !isNumber(WI.getStrValue(WI.fillTextValue("dont_allow"),"0")))) {
			strErrMsg = "Invalid setting value.";
			return null;
		}
		
		strSQLQuery = "select count(*) from LMS_FB_REC_COM_SET";
		try {
			rs = dbOP.executeQuery(strSQLQuery);
			rs.next();
			// Once a row exists, any action other than 4 becomes an update, so a second insert
			// never happens. For example, action 1 on a non-empty table runs the update branch.
			if(rs.getInt(1) > 0 && iAction != 4)
				iAction = 2;
			rs.close();
			
			int iRowUpdated = 0;
			if(iAction == 1) {
				strSQLQuery = "insert into LMS_FB_REC_COM_SET (ONLY_FOR_USER_REC, ONLY_FOR_USER_COM, VISIBILITY_STAT, PARSE_COMMENT) values "+
				"("+WI.getStrValue(WI.fillTextValue("rec_user_only"),"0")+","+WI.getStrValue(WI.fillTextValue("com_user_only"),"0")+","+
				WI.getStrValue(WI.fillTextValue("VISIBILITY_STAT"),"0")+","+WI.getStrValue(WI.fillTextValue("dont_allow"),"0")+")";
				
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
			}
			else if(iAction == 2) {
				strSQLQuery = "update LMS_FB_REC_COM_SET set ONLY_FOR_USER_REC = "+WI.getStrValue(WI.fillTextValue("rec_user_only"),"0")+","+
					"ONLY_FOR_USER_COM = "+WI.getStrValue(WI.fillTextValue("com_user_only"),"0")+",VISIBILITY_STAT  = "+
					WI.getStrValue(WI.fillTextValue("VISIBILITY_STAT"),"0")+",PARSE_COMMENT = "+
					WI.getStrValue(WI.fillTextValue("dont_allow"),"0");
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, (String)req.getSession(false).getAttribute("login_log_index"), 
					"LMS_FB_REC_COM_SET", true);
			}
			
			// For actions 1 and 2 a write of zero rows is a failure. For example, action 2 on an
			// empty table keeps code 2, updates nothing and ends in the catch block. Codes of 3
			// and above skip this check.
			if(iRowUpdated < 1 && iAction < 3)
				throw new SQLException();
	
			//read back the current settings.
			strSQLQuery = "select ONLY_FOR_USER_REC,ONLY_FOR_USER_COM,VISIBILITY_STAT,PARSE_COMMENT from LMS_FB_REC_COM_SET";
			rs = dbOP.executeQuery(strSQLQuery);
			if(rs.next()){
				vRetResult.addElement(rs.getString(1));
				vRetResult.addElement(rs.getString(2));
				vRetResult.addElement(rs.getString(3));
				vRetResult.addElement(rs.getString(4));
			}
			rs.close();
			return vRetResult;
		}
		catch(SQLException sqlE) {
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+ strSQLQuery;
			ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtComment", "saveSetting(..)");
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
			return null;
		}				
	}
	
	/**
	 * Returns true when the text contains nothing matched in the forbidden list. Otherwise it
	 * returns false with strErrMsg set. It splits the lowercased text into words of a to z letters
	 * and apostrophes, ORs one LIKE contains-test per word into a single query, and lists every
	 * stored word that matches.
	 */
	public boolean checkForbiddenWord(DBOperation dbOP, String strInput) {
		if(strInput == null || strInput.length() == 0)
			return true;
		strErrMsg = null;//a message left by an earlier call is no forbidden word.
				
		String strSQLQuery = "";
		// Any character other than a to z or an apostrophe ends the current word, including
		// digits, accented letters and spaces.
		strInput =  strInput.toLowerCase();
		String strWords = "";
		for(int i = 0; i< strInput.length();++i) {
			if(strInput.charAt(i) == '\'')
				strWords = strWords + strInput.charAt(i);
			else if(strInput.charAt(i) >= 'a' && strInput.charAt(i) <= 'z')
				strWords = strWords + strInput.charAt(i);
			else {
				if(strWords.length() == 0)//separators in a row, no word to check.
					continue;
				if(strSQLQuery.length() ==0)
					strSQLQuery = " and (";
				else 
					strSQLQuery = strSQLQuery +" or ";
				
				//trim ing (4), ed(3), or d(2)...
				if(strWords.endsWith("ing") && strWords.length() > 4)
					strWords = strWords.substring(0,strWords.length()-4);
				else if(strWords.endsWith("ed") && strWords.length() > 3)
					strWords = strWords.substring(0,strWords.length()-3);
				else if(strWords.endsWith("d") && strWords.length() > 2)
					strWords = strWords.substring(0,strWords.length()-2);
				else if(strWords.endsWith("ion") && strWords.length() > 4)
					strWords = strWords.substring(0,strWords.length()-4);
				// The word has been shortened by this point. For example, "printing" has 8
				// letters, ends in ing, and becomes "prin". The fragment is then matched anywhere
				// inside FB_WORD.
				strSQLQuery = strSQLQuery + " FB_WORD like '%"+ConversionTable.replaceString(strWords,"'","''")+"%'";
				strWords = "";
			}
		} 
		
		// The last word, when the text does not end with a separator, is added without any suffix
		// trimming.
		if(strWords.length() > 0){
			if(strSQLQuery.length() ==0)
				strSQLQuery = " and (";
			else 
				strSQLQuery = strSQLQuery +" or ";
			strSQLQuery = strSQLQuery + " FB_WORD like '%"+ConversionTable.replaceString(strWords,"'","''")+"%'";
		}
		
		// Text with no letters builds no condition, so no query runs and the result is true.
		if(strSQLQuery.length() > 0){
			strSQLQuery = strSQLQuery + ")";
			strSQLQuery = "select FB_WORD from SYSTEM_FORBIDDEN_WORDS where is_valid = 1"+strSQLQuery;
			try {
				ResultSet rs = dbOP.executeQuery(strSQLQuery);
				// Every matching stored word is appended, so the message names all of them, for
				// example "The following words are forbidden.<br>x, y".
				while(rs.next()){
					if(strErrMsg == null)
						strErrMsg = "The following words are forbidden.<br>"+rs.getString(1);
					else
						strErrMsg = strErrMsg +", "+rs.getString(1);
				}
				rs.close();
			}
			catch(SQLException sqlE) {
				// A query failure also leaves strErrMsg non-null, so the method returns false and
				// the comment is rejected.
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtComment", "checkForbiddenWord(..)");
				System.out.println(strSQLQuery);
				sqlE.printStackTrace();
			}
		
			if(strErrMsg != null)
				return false;
		}
		
		return true;
	}
	
/**
 * action 
 *	0=delete, 1=add, 3=view detail, 4=view list, 
 * info_index = REC_INDEX = LMS_FB_REC.REC_INDEX
 */
	public Vector operateOnRecommendation(DBOperation dbOP, HttpServletRequest req, int iAction) {
		// Soft deletes (0), inserts (1) or reads recommendations, 13 entries per row. Unlike
		// comments, the caller's identity comes from the userId attribute, mapped to a user index
		// through dbOP.mapUIDToUIndex.
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();

		WebInterface WI = new WebInterface(req);
		
		Vector vSetting = new Vector();
		
		String strInfoIndex = WI.fillTextValue("info_index");
		String strAuthID =  (String)req.getSession(false).getAttribute("userId");
		strAuthID = dbOP.mapUIDToUIndex(strAuthID);
		
		// Only adding is open to callers without a resolved user index. Even adding needs an
		// existing session, because getSession(false) is dereferenced above.
		if(iAction != 1 && strAuthID == null){			
			strErrMsg = "Please login again.";
			return null;
		}
		
		if(iAction == 0 || iAction == 3) {//delete/view detail
			if(strInfoIndex.length() ==0) {
				strErrMsg = "Reference index is missing.";
				return null;
			}
			//the index goes into the query as a number.
			if(!isNumber(strInfoIndex)) {
				strErrMsg = "Invalid reference index.";
				return null;
			}
		}
		// Index 0 is ONLY_FOR_USER_REC. When it is 1, anonymous adds are refused below. When it is
		// 0, the person fields are required instead.
		vSetting = saveSetting(dbOP, req, 4);
		int iOnlyForUser = 0;
		if(vSetting != null && vSetting.size() > 0){
			iOnlyForUser = Integer.parseInt((String)vSetting.elementAt(0));
		}
		
		if(iOnlyForUser == 1 && strAuthID == null){
			strErrMsg = "User must login.";
			return null;
		}
		
		// Sets is_valid to 0 for the given index. Fewer than one row updated is reported as a
		// connection error.
		if(iAction == 0) {//delete. 
			strSQLQuery = "update LMS_FB_REC set is_valid = 0,last_mod_by = "+strAuthID+",last_mod_date ='"+WI.getTodaysDate()+"'"+
				" where REC_INDEX="+strInfoIndex;
			
			int iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, 
				(String)req.getSession(false).getAttribute("login_log_index"), "operateOnRecommendation", true);
			if(iRowUpdated < 1 ) {
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtComment", "operateOnRecommendation(..)");
				System.out.println(strSQLQuery);
				return null;
			}
			return vRetResult;
		}

		if(iAction == 1) {//add...
			String strPersonName = WI.fillTextValue("PERSON_NAME");
			String strOccupation = WI.fillTextValue("OCCUPATION");
			String strCompany = WI.fillTextValue("COMPANY");
			String strEmail = WI.fillTextValue("EMAIL_ADDR");
			
			String strTitle = WI.fillTextValue("TITLE");
			String strAuthor = WI.fillTextValue("AUTHOR");
			String strPublisher = WI.fillTextValue("PUBLISHER");
			String strEdition = WI.fillTextValue("EDITION");
			String strDesc = WI.fillTextValue("DESCRIPTION");
			
			if(strTitle.length() ==0 || strAuthor.length() ==0 || strPublisher.length() ==0
					|| strEdition.length() ==0 || strDesc.length() ==0) {
				
				strErrMsg = "Please enter all details of book.";
				return null;
			}
			// The book fields are always required. The personal fields are required only when no
			// user index was resolved.
			if(strAuthID == null && 
				(strPersonName.length() ==0 || strOccupation.length() ==0 || strCompany.length() ==0
					|| strEmail.length() ==0 )) {
				
				strErrMsg = "All personal information fields are necessary.";
				return null;
			}
			//the material type goes into the query as a number.
			if(!isNumber(WI.fillTextValue("MATERIAL_TYPE_INDEX"))) {
				strErrMsg = "Invalid material type.";
				return null;
			}
			
			strSQLQuery = "insert into LMS_FB_REC (USER_INDEX,PERSON_NAME,OCCUPATION,COMPANY,"+
			"EMAIL_ADDR,MATERIAL_TYPE_INDEX,TITLE,AUTHOR, PUBLISHER,EDITION,DESCRIPTION,create_date)"+
		" values ("+strAuthID+","+WI.getInsertValueForDB(strPersonName, true, null)+","+
				WI.getInsertValueForDB(strOccupation, true, null)+","+
				WI.getInsertValueForDB(strCompany, true, null)+","+
				WI.getInsertValueForDB(strEmail, true, null)+","+
				WI.fillTextValue("MATERIAL_TYPE_INDEX")+",'"+
		
				ConversionTable.replaceString(strTitle,"'","''")+"','"+
				ConversionTable.replaceString(strAuthor,"'","''")+"','"+
				ConversionTable.replaceString(strPublisher,"'","''")+"','"+
				ConversionTable.replaceString(strEdition,"'","''")+"','"+
				ConversionTable.replaceString(strDesc,"'","''")+"','"+WI.getTodaysDate()+"')";

			if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) < 1 ) {
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+ strSQLQuery;
				ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtComment", "operateOnRecommendation(..)");
				System.out.println(strSQLQuery);
				return null;
			}
			return new Vector();			
		}

		// The inner join with LMS_MAT_TYPE drops any recommendation whose material type index has
		// no match there. The left join keeps anonymous rows.
		strSQLQuery = "select REC_INDEX,user_table.id_number, user_table.fname,user_table.mname,user_table.lname,"+
		"PERSON_NAME,"+
		"OCCUPATION,COMPANY,EMAIL_ADDR,POSTAL_ADDR,MATERIAL_TYPE,TITLE,AUTHOR,PUBLISHER,EDITION,DESCRIPTION,ACTION_TAKEN,LMS_FB_REC.create_date "+
		"from LMS_FB_REC JOIN LMS_MAT_TYPE on (LMS_MAT_TYPE.material_type_index = lms_fb_rec.material_type_index) "+
		"left join user_table on (user_table.user_index = LMS_FB_REC.user_index) where LMS_FB_REC.is_valid = 1 and LMS_FB_REC.is_del = 0 ";
		
		try {
			// Only action 3 narrows to one index. Every other code lists all valid rows, newest
			// first.
			if(iAction == 3) //view detail 
				strSQLQuery = strSQLQuery + " and rec_index = "+strInfoIndex;

			strSQLQuery = strSQLQuery + " order by LMS_FB_REC.create_date desc,lms_fb_rec.material_type_index asc, title asc";
		
			rs = dbOP.executeQuery(strSQLQuery);
			String strDescription = null;
			// Each row adds exactly 13 entries in this order: index, display name, occupation,
			// company, email, postal address, material type, title, author, publisher, edition,
			// description, and action taken, then the date.
			while(rs.next()) {
				vRetResult.addElement(rs.getString(1));
				if(rs.getString(3) != null)
					vRetResult.addElement(WebInterface.formatName(rs.getString(3), rs.getString(4), rs.getString(5),4)+" ( ID: "+rs.getString(2)+")");
				else
					vRetResult.addElement(rs.getString(6));
				vRetResult.addElement(rs.getString(7));//occupation
				vRetResult.addElement(rs.getString(8));//company
				vRetResult.addElement(rs.getString(9));//email
				vRetResult.addElement(rs.getString(10));//postal address.
		
				vRetResult.addElement(rs.getString(11));//MATERIAL_TYPE
				vRetResult.addElement(rs.getString(12));//TITLE
				vRetResult.addElement(rs.getString(13));//AUTHOR
				vRetResult.addElement(rs.getString(14));//PUBLISHER
				vRetResult.addElement(rs.getString(15));//EDITION
				
				strDescription = rs.getString(16);
				// Descriptions are shortened only in the list view (action 4), to 23 characters
				// plus " .....more" when longer than 30. Comment reads, by contrast, shorten in
				// every view except detail.
				if(iAction == 4 && strDescription.length() > 30)
					strDescription = strDescription.substring(0,23)+" .....more";
				vRetResult.addElement(strDescription);//DESCRIPTION
				vRetResult.addElement(rs.getString(17));	
				vRetResult.addElement(ConversionTable.convertMMDDYYYY(rs.getDate(18)));//create date
			}
			rs.close();
			
			if(vRetResult.size() == 0 ){
				strErrMsg = "Results not found.";
				return null;
			}
		}
		catch(SQLException sqlE) {
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+ strSQLQuery;
			ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.MgmtComment", "operateOnComment(..)");
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
			return null;
		}				
		
		return vRetResult;
		

	}
	
	//true if the value is a whole number, optionally negative.
	private static boolean isNumber(String strValue) {
		// "12" and "-7" pass. "", "-", "+3" and "1.5" fail, because only a leading minus followed
		// by at least one digit is allowed.
		if(strValue == null || strValue.length() == 0)
			return false;
		for(int i = 0; i < strValue.length(); ++i) {
			char ch = strValue.charAt(i);
			if(i == 0 && ch == '-' && strValue.length() > 1)
				continue;
			if(ch < '0' || ch > '9')
				return false;
		}
		return true;
	}
	
}

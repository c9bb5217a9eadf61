/*
 * Manages author-code records in LMS_AUTH_CODE for one web request. operateOnAuthorCode
 * soft-deletes, views, inserts or edits a single record chosen by an action number, and searchAC
 * lists valid records one page at a time. Both methods read their inputs from request parameters
 * through WebInterface. Each returns a Vector on success, or null on failure with the reason left
 * in strErrMsg for getErrMsg. The constructor stores the request in the inherited req field, which
 * searchAC uses to read its parameters; searchAC may set defSearchSize to zero for printing, and
 * that value stays on the instance.
 */
package lms;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import utility.ConstructSearch;
import utility.ConversionTable;
import utility.DBOperation;
import utility.ErrorLog;
import utility.WebInterface;

public class CatalogAuthorCode extends ConstructSearch {
    /**
     * Holds the message of the latest failure; it is set just before a method returns null, and
     * only the constructor clears it.
     */
    private String strErrMsg;
    /**
     * Page size passed to the inherited executeQuery; searchAC sets it to 0 when a printable page
     * is asked for.
     */
    public int defSearchSize = 50;
    
    public CatalogAuthorCode(HttpServletRequest req) {
        strErrMsg = null;
        super.req = req;
    }
    
    public String getErrMsg() {
        return strErrMsg;
    }
    
    /**
     * Runs one action on an author code: 0 marks the record at info_index deleted, 3 returns that
     * record's index, author and code as three elements, 1 inserts, and any other value updates
     * the record at info_index. Writes return an empty Vector on success, and every failure
     * returns null with strErrMsg set.
     */
    public Vector operateOnAuthorCode(DBOperation dbOP, HttpServletRequest req, int iAction) {
        String strSQLQuery = null;
        ResultSet rs = null;
        Vector vRetResult = new Vector();
        WebInterface WI = new WebInterface(req);
        // The user index in the session stamps who changed the row; with no session or no
        // userIndex, nothing runs.
        String strAuthID = req.getSession(false) == null ? null : (String)req.getSession(false).getAttribute("userIndex");
        String strInfoIndex = WI.fillTextValue("info_index");
        if (strAuthID == null) {
            strErrMsg = "You are logged out by system. Please login again.";
            return null;
        }
        // Delete, edit and view all address an existing row, so they need info_index; insert does
        // not.
        if ((iAction == 0 || iAction == 2 || iAction == 3) && strInfoIndex.length() == 0) {
            strErrMsg = "Reference index is missing. Please try again.";
            return null;
        }
        if (iAction == 0) {
            // A delete only flags the row (is_valid 0, is_del 1), so it drops out of the duplicate
            // check and out of searchAC, which both filter on these flags. Single quotes in the
            // index are doubled to keep the string literal intact.
            strSQLQuery = "update LMS_AUTH_CODE set is_valid = 0, is_del = 1,"+" LAST_MOD_DATE='"+WI.getTodaysDate()+"',"+"LAST_MOD_BY="+strAuthID+" where AUTH_CODE_INDEX = '"+ConversionTable.replaceString(strInfoIndex, "'", "''")+"'";
            // A negative return from the update counts as failure; zero rows affected does not.
            if (dbOP.executeUpdateWithTrans(strSQLQuery, (String)req.getSession(false).getAttribute("login_log_index"), "LMS_AUTH_CODE", true) < 0) {
                strErrMsg = "Error in connection. Please try again.";
                String strErrorToLog = "Error in sql Query : "+strSQLQuery;
                ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.CatalogAuthorCode", "operateOnAuthorCode(..)");
                System.out.println(strSQLQuery);
                return null;
            }
        } else
        if (iAction == 3) {
            strSQLQuery = "select AUTH_CODE_INDEX,AUTHOR,AUTHOR_CODE from LMS_AUTH_CODE where AUTH_CODE_INDEX = '"+ConversionTable.replaceString(strInfoIndex, "'", "''")+"'";
            try {
                rs = dbOP.executeQuery(strSQLQuery);
                // Only the first matching row is read; if none matches, the Vector stays empty and
                // is reported below.
                if (rs.next()) {
                    vRetResult.addElement(rs.getString(1));
                    vRetResult.addElement(rs.getString(2));
                    vRetResult.addElement(rs.getString(3));
                }
                rs.close();
            }
            catch (SQLException sqlE) {
                strErrMsg = "Error in connection. Please try again.";
                String strErrorToLog = "Error in sql Query : "+strSQLQuery;
                ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.CatalogAuthorCode", "operateOnAuthorCode(..)");
                sqlE.printStackTrace();
                System.out.println(strSQLQuery);
                return null;
            }
            if (vRetResult.size() == 0) {
                strErrMsg = "No author code created.";
                return null;
            }
        } else {
            String strAuthor = WI.fillTextValue("author");
            String strAuthorCode = WI.fillTextValue("author_code");
            // Author is limited to 16 characters and the code to 12; an empty or longer value
            // stops the call before any query runs.
            if (strAuthor.length() == 0) {
                strErrMsg = "Please enter author name (three figure alphabet) ";
                return null;
            }
            if (strAuthor.length() > 16) {
                strErrMsg = "Author name (three figure alphabet) can't be more than 16 character";
                return null;
            }
            if (strAuthorCode.length() == 0) {
                strErrMsg = "Please enter author code (Order number) ";
                return null;
            }
            if (strAuthorCode.length() > 12) {
                strErrMsg = "Author code (Order number) can't be more than 12 character";
                return null;
            }
            // A duplicate is another valid, undeleted row with the same author. On edit the row
            // being edited is excluded, so saving row 7 unchanged counts 0 and goes through, while
            // another row already holding that author counts 1 and is refused.
            strSQLQuery = "select count(*) from LMS_AUTH_CODE where is_valid = 1 and is_del=0 "+" and author = '"+ConversionTable.replaceString(strAuthor, "'", "''")+"'";
            if (iAction == 2)
                strSQLQuery = strSQLQuery+" and AUTH_CODE_INDEX <> '"+ConversionTable.replaceString(strInfoIndex, "'", "''")+"'";
            try {
                rs = dbOP.executeQuery(strSQLQuery);
                // count(*) always yields one row, so the result of next() is not checked.
                rs.next();
                if (rs.getInt(1) > 0) {
                    rs.close();
                    strErrMsg = "Can't create duplicate entry.";
                    return null;
                }
                rs.close();
                
                int iRowUpdated = 0;
                if (iAction == 1) {
                    strSQLQuery = "insert into LMS_AUTH_CODE "+"(AUTHOR,AUTHOR_CODE,CREATE_DATE,ENCODED_BY) values ('"+ConversionTable.replaceString(strAuthor, "'", "''")+"','"+ConversionTable.replaceString(strAuthorCode, "'", "''")+"','"+WI.getTodaysDate()+"',"+strAuthID+")";
                    iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
                } else {
                    strSQLQuery = "update LMS_AUTH_CODE set "+"AUTHOR='"+ConversionTable.replaceString(strAuthor, "'", "''")+"',AUTHOR_CODE='"+ConversionTable.replaceString(strAuthorCode, "'", "''")+"',last_mod_date='"+WI.getTodaysDate()+"',last_mod_by="+strAuthID+" where AUTH_CODE_INDEX = '"+ConversionTable.replaceString(strInfoIndex, "'", "''")+"'";
                    iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
                }
                // A write that touched no row is sent into the same catch as a database error, so
                // the caller sees one message for both.
                if (iRowUpdated < 1) throw new SQLException();
            }
            catch (SQLException sqlE) {
                strErrMsg = "Error in connection. Please try again.";
                String strErrorToLog = "Error in sql Query : "+strSQLQuery;
                ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.CatalogAuthorCode", "operateOnAuthorCode(..)");
                System.out.println(strSQLQuery);
                sqlE.printStackTrace();
                return null;
            }
            // A fresh empty Vector signals a successful write, as opposed to null for failure.
            vRetResult = new Vector();
        }
        return vRetResult;
    }
    
    
    /**
     * Builds a filtered, sorted query over valid, undeleted author codes and returns one page of
     * rows, three elements each (index, author, code). When nothing matches it returns null with
     * "No result found.".
     */
    public Vector searchAC(DBOperation dbOP, HttpServletRequest req) {
        Vector vRetResult = new Vector();
        
        WebInterface WI = new WebInterface(super.req);
        // jumpto names the page to show; a missing value becomes "0", which is then treated as
        // page 1.
        String strJumpTo = WI.getStrValue(WI.fillTextValue("jumpto"), "0");
        boolean bolFirstTime = false;
        
        // print_pg=1 asks for every row, so page size 0 and page 1 are passed to executeQuery.
        if (WI.fillTextValue("print_pg").compareTo("1") == 0) {
            defSearchSize = 0;
            strJumpTo = "1";
        }
        
        if (strJumpTo.compareTo("0") == 0) {
            bolFirstTime = true;
            strJumpTo = "1";
        }
        
        
        String strSQLQuery = null;
        String strCon = null;
        String strSortCon = null;
        
        // The four arrays are parallel: entry 0 filters author by author_s using the match mode in
        // author_con, and entry 1 does the same for author_code.
        String[] astrFieldName   = {"author", "author_code"};
        String[] astrFieldValue  = {WI.fillTextValue("author_s"),WI.fillTextValue("author_code_s")};
        String[] astrCon         = {WI.fillTextValue("author_con"),WI.fillTextValue("author_code_con")};
        boolean[] abolIsString   = {true, true};
        
        // Sort fields and directions go through toSortToken before they reach the ORDER BY text.
        String[] astrSortByFieldName   = {toSortToken(WI.fillTextValue("sort_by1")), toSortToken(WI.fillTextValue("sort_by2"))};
        String[] astrAscDesc 		   = {toSortToken(WI.fillTextValue("sort_by1_con")), toSortToken(WI.fillTextValue("sort_by2_con"))};
        
        strCon =  super.constructCondition(astrFieldName, astrFieldValue, astrCon, abolIsString);
        
        
        // A null condition becomes empty so the concatenation below does not insert the word null.
        if (strCon == null) strCon = "";
        
        strSortCon = super.constructSortByCondition(astrSortByFieldName, astrAscDesc);
        // With no usable sort field, the list falls back to author and then code, both ascending.
        if (strSortCon.length() == 0)
            strSortCon = " order by author asc,author_code asc";
        
        strSQLQuery = "select AUTH_CODE_INDEX, AUTHOR,AUTHOR_CODE from LMS_AUTH_CODE "+"where is_valid=1 and is_del=0 "+strCon+strSortCon;
        try {
            // 3 is the column count per row; strJumpTo and defSearchSize select the page.
            vRetResult = super.executeQuery(strSQLQuery, 3, dbOP, strJumpTo, defSearchSize);
            // A null from executeQuery is passed on as is, without setting strErrMsg here.
            if (vRetResult == null)
                return null;
            if (vRetResult.size() == 0) {
                strErrMsg = "No result found.";
                return null;
            }
        }
        catch (SQLException sqlE) {
            strErrMsg = "Error in Connection. Please try again.";
            String strErrorToLog = "Error in sql Query : "+strSQLQuery;
            ErrorLog.logError("Error in select query user TABLE", strErrorToLog, "SearchStudent", "searchGeneric(..)");
            sqlE.printStackTrace();
            System.out.println(strSQLQuery);
            return null;
        }
        return vRetResult;
    }
    
    /**
     * Keeps a value only if it is made wholly of letters, digits, underscores and dots; anything
     * else, null included, becomes empty. For example "author" passes, while "author desc" has a
     * space and becomes "".
     */
    private static String toSortToken(String strValue) {
        if (strValue == null || !strValue.matches("[A-Za-z0-9_.]+"))
            return "";
        return strValue;
    }
    
}

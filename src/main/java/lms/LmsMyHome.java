/*
 * Manages a logged-in user's personal book list in LMS_GEN_MYCOL. maxBookListAllowed reads the
 * limit from LMS_GEN_MAXCOL, seeding it with 20 when it is absent, and subtracts the user's
 * current count. operateOnMyCollection removes a book, lists the collection with catalogue
 * details, or adds a book by accession number. Before adding, it checks capacity through
 * maxBookListAllowed, then checks that the book exists and is not already listed. Failures return
 * null and leave the reason in strErrMsg for getErrMsg.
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

public class LmsMyHome {
    private String strErrMsg = null;
    
    public String getErrMsg() {
        return strErrMsg;
    }
    
    
    /**
     * Returns {limit, remaining} for a user. With bolIsID the argument is a user ID and is first
     * mapped to an index; a user that cannot be mapped gives null.
     */
    public int[] maxBookListAllowed(DBOperation dbOP, String strUserIndex, boolean bolIsID) {
        int[] aiRetValue = new int[2];// max, remaining available
        String strSQLQuery = null;
        java.sql.ResultSet rs = null;
        
        if(bolIsID) 
            strUserIndex = dbOP.mapUIDToUIndex(strUserIndex);
        
        if(strUserIndex == null){
            this.strErrMsg = "Logged in user's information is not found.";
            return null;
        }
        
        strSQLQuery = "select MAX_COL from LMS_GEN_MAXCOL";
        try{
            rs = dbOP.executeQuery(strSQLQuery);
            // No row and a stored 0 both leave the limit at 0, which triggers the default below.
            if(rs.next()) 
                aiRetValue[0] = rs.getInt(1);
            rs.close();
            if(aiRetValue[0] == 0){
                // Stores a default limit of 20 and uses it right away; the insert's result is not
                // checked, so 20 is returned either way.
                strSQLQuery = "insert into LMS_GEN_MAXCOL (MAX_COL) values (20)";
                dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
                aiRetValue[0] = 20;
            }
            
            if(strUserIndex == null)
                aiRetValue[1] = aiRetValue[0];
            else {
                strSQLQuery = "select count(*) from LMS_GEN_MYCOL where user_index = "+strUserIndex;
                rs = dbOP.executeQuery(strSQLQuery);
                // Remaining is the limit minus the rows held: with a limit of 20 and 5 books
                // listed, it is 15. It goes below zero if more rows exist than the limit allows.
                if(rs.next())
                    aiRetValue[1] = aiRetValue[0] - rs.getInt(1);
                else
                    aiRetValue[1] = aiRetValue[0];
                rs.close();
            }
        }
        catch(SQLException sqlE){
            this.strErrMsg = "Error in connection. Please try again.";
            String strErrorToLog = "Error in sql Query : "+strSQLQuery;
            ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.LmsMyHome", "maxBookListAllowed(..)");
            System.out.println(strSQLQuery);
            sqlE.printStackTrace();
            return null;
        }
        
        return aiRetValue;
    }
    
    /**
     * Action 0 removes the book whose index is in info_index, 4 returns the whole collection, and
     * any other value adds the book named by accession_no. Success returns a Vector, empty except
     * for action 4; failure returns null with strErrMsg set.
     */
    public Vector operateOnMyCollection(DBOperation dbOP, HttpServletRequest req, int iAction) {
        String strUserIndex = req.getSession(false) == null ? null : (String)req.getSession(false).getAttribute("userIndex");
        if(strUserIndex == null){
            this.strErrMsg = "You are not logged in. Please login again.";
            return null;
        }
        
        String strSQLQuery = null;
        java.sql.ResultSet rs = null;
        WebInterface WI = new WebInterface(req);
        String strAccessionNo = WI.fillTextValue("accession_no");
        String strBookIndex = null;
        // The accession number is resolved up front for every action, though only the add path
        // uses the result.
        if(strAccessionNo.length() > 0)
            strBookIndex = dbOP.mapBookIDToBookIndex(strAccessionNo);
        
        String strInfoIndex = WI.fillTextValue("info_index");
        Vector vRetResult = new Vector();
        
        if(iAction == 0){// remove a book
            if(strInfoIndex.length() == 0){
                this.strErrMsg = "Book collection refrence index is missing.";
                return null;
            }
            
            // The delete is limited to rows of the session user; a delete that matches no row is
            // reported as an error.
            strSQLQuery = "delete from LMS_GEN_MYCOL where user_index = "+strUserIndex+" and book_index='"+ConversionTable.replaceString(strInfoIndex, "'", "''")+"'";
            if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) < 1){
                this.strErrMsg = "Error in connection. Please try again.";
                String strErrorToLog = "Error in sql Query : "+strSQLQuery;
                ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.LmsMyHome", "operateOnMyCollection(..)");
                System.out.println(strSQLQuery);
                return null;
            }
            return vRetResult;
        }
        
        if(iAction == 4){// get current collection
            // Inner joins drop books lacking a material type, location or circulation type. The
            // status joins are outer joins, and ISNULL reports a book with no status row as
            // 'Available'.
            strSQLQuery = "select LMS_GEN_MYCOL.book_index,MY_NOTE,ACCESSION_NO,BARCODE_NO,BOOK_TITLE,BOOK_SUB_TITLE," +
            "ISNULL(LMS_BOOK_STAT_REF.STATUS,'Available'),LMS_MAT_TYPE.MATERIAL_TYPE,LMS_MAT_TYPE.ICON_NAME,AUTHOR_NAME," +
            "LMS_CLOG_CTYPE.DESCRIPTION,LMS_CLOG_CTYPE.CHECK_OUT,LMS_LIBRARY_LOC.LOC_NAME from LMS_GEN_MYCOL "+
            "JOIN LMS_LC_MAIN ON (LMS_LC_MAIN.BOOK_INDEX = LMS_GEN_MYCOL.BOOK_INDEX) "+
            "join LMS_MAT_TYPE on (LMS_MAT_TYPE.MATERIAL_TYPE_INDEX = LMS_LC_MAIN.MATERIAL_TYPE_INDEX) "+
            "join LMS_LIBRARY_LOC on (LMS_LIBRARY_LOC.LOC_INDEX = lms_lc_main.LOC_INDEX) "+
            "join LMS_CLOG_CTYPE on (LMS_CLOG_CTYPE.CTYPE_INDEX = lms_lc_main.CTYPE_INDEX) "+
            "left join LMS_BOOK_STAT on (LMS_BOOK_STAT.BOOK_INDEX = lms_lc_main.BOOK_INDEX) "+
            "left join LMS_BOOK_STAT_REF on (LMS_BOOK_STAT_REF.BS_REF_INDEX = LMS_BOOK_STAT.BS_REF_INDEX)  "+
            "WHERE user_index = "+strUserIndex;
            try{
                rs = dbOP.executeQuery(strSQLQuery);
                // Each row adds 13 column values in select order followed by two nulls, 15 entries
                // in all, so callers step through the Vector by 15.
                while(rs.next()){
                    vRetResult.addElement(rs.getString(1)); vRetResult.addElement(rs.getString(2)); vRetResult.addElement(rs.getString(3)); 
                    vRetResult.addElement(rs.getString(4)); vRetResult.addElement(rs.getString(5)); vRetResult.addElement(rs.getString(6)); 
                    vRetResult.addElement(rs.getString(7)); vRetResult.addElement(rs.getString(8)); vRetResult.addElement(rs.getString(9)); 
                    vRetResult.addElement(rs.getString(10)); vRetResult.addElement(rs.getString(11)); vRetResult.addElement(rs.getString(12)); 
                    vRetResult.addElement(rs.getString(13));vRetResult.addElement(null); 
                
                    // 14 & 15 are empty placeholders
                    vRetResult.addElement(null); 
                }
                rs.close();
                
                // An empty collection is reported as a failure rather than returned as an empty
                // list.
                if(vRetResult.size() == 0){
                    this.strErrMsg = "Book collection information not found.";
                    return null;
                }
                
            }
            catch(SQLException sqlE){
                this.strErrMsg = "Error in connection. Please try again.";
                String strErrorToLog = "Error in sql Query : "+strSQLQuery;
                ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.LmsMyHome", "operateOnMyCollection(..)");
                System.out.println(strSQLQuery);
                sqlE.printStackTrace();
                return null;
            }
            return vRetResult;
        }
        
        
        
        // Capacity is checked before the accession number, so when the list is full a bad
        // accession number still gets the full-list message.
        int[] aiMaxAllowed = maxBookListAllowed(dbOP, strUserIndex, false);
        if(aiMaxAllowed == null) return null;
        
        if(aiMaxAllowed[1] <= 0){
            this.strErrMsg = "Your My Collection cart is full. Maximum books allowed in My Collection is "+aiMaxAllowed[0];
            return null;
        }
        if(strBookIndex == null){
            this.strErrMsg = "Accession number : "+strAccessionNo+" does not exist.";
            return null;
        }
        
        // A non-null result from mapOneToOther means a row for this user and book already exists.
        if(dbOP.mapOneToOther("LMS_GEN_MYCOL", "user_index", strUserIndex, "user_index", " and book_index = "+strBookIndex) != null){
            this.strErrMsg = "Book is already present in your collection.";
            return null;
        }
        
        
        // The note goes in as whatever getInsertValueForDB returns, with no quotes added here,
        // while the date is quoted in place.
        strSQLQuery = "insert into LMS_GEN_MYCOL(USER_INDEX,BOOK_INDEX,MY_NOTE,CREATE_DATE) values ("+strUserIndex+","+
                strBookIndex+","+WI.getInsertValueForDB(WI.fillTextValue("my_note"), true, null)+",'"+WI.getTodaysDate()+"')";
        // A failed insert sets the message but, unlike the delete path, writes nothing to the
        // error log.
        if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) < 1){
            this.strErrMsg = "Error in connection. Please try again.";
            return null;
        }
        
        return vRetResult;
    }
    
    
}

/*
 * Maintains web links in LMS_LINK, each tied to a category row in LMS_LINK_CATG, through one
 * dispatcher keyed by an action code. A request first passes login and index checks. It then takes
 * one of three paths: a soft delete, a joined read that returns six entries per link, or an add or
 * edit guarded by a check that no other valid link uses the same URL. Writes return an empty
 * Vector on success, and any failure returns null with the reason kept for getErrMsg.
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

public class MgmtLink
{
    /**
     * Holds the last failure message and is not reset by successful calls.
     */
    private String strErrMsg = null;

    public String getErrMsg()
    {
        return strErrMsg;
    }// end of getErrMsg() method

    // operation on links
    // iAction: 0=delete, 1=add, 2=edit, 3=view info, 4=list all info
    public Vector operateOnLink(DBOperation dbOP,HttpServletRequest req, int iAction) 
    {
        String strSQLQuery = null;
        ResultSet rs       = null;
        int iRowUpdated = 0;

        Vector vRetResult = new Vector();

        WebInterface WI = new WebInterface(req);

        //get some initial parameters.
        String strAuthID     = (String) req.getSession(false).getAttribute("userIndex");
        String strInfoIndex  = WI.fillTextValue("info_index");
        // The category is an optional filter for view and list but is required for add and edit.
        String strLinkCatgIndex = WI.fillTextValue("LINK_CATG_INDEX");
   
        // Login and index are checked for delete, edit and view; add checks the login alone.
        if (iAction == 1 && strAuthID == null)
        {
            strErrMsg = "You are logged out. Please login again.";
            return null;
        }
        if ((iAction == 0 || iAction == 2 || iAction == 3))
        {
            if(strInfoIndex.length() == 0)
            {
                strErrMsg = "Reference index is missing.";
                return null;
            }
            if(strAuthID == null)
            {
                strErrMsg = "You are logged out. Please login again.";
                return null;
            }
            if(!isNumber(strInfoIndex))
            {
                strErrMsg = "Reference index is invalid.";
                return null;
            }
        }

        // This check runs for every action, so a malformed category fails even a delete or a list.
        if (strLinkCatgIndex.length() > 0 && !isNumber(strLinkCatgIndex))
        {
            strErrMsg = "Link category is invalid.";
            return null;
        }

        // delete 
        if (iAction == 0) 
        { 
            //change the status `is_valid` = 0 to delete status.         
            strSQLQuery = "update LMS_LINK set is_valid = 0, is_del=1, last_mod_by = "+strAuthID+
                                        ", last_mod_date='"+ WI.getTodaysDate()+
                                        "' where LINK_INDEX="+strInfoIndex;
            
            // Zero affected rows is a failure here, so a nonexistent LINK_INDEX returns null.
            // Delete and edit pass login_log_index and the table name, while add passes neither.
            if(dbOP.executeUpdateWithTrans(strSQLQuery, 
       			      (String)req.getSession(false).getAttribute("login_log_index"),"LMS_LINK",true) 
       			      < 1)
            {
                strErrMsg = "Error in connection. Please try again.";
                String strErrorToLog = "Error in sql Query : "+strSQLQuery;
                ErrorLog.logError("Error SQL Query",strErrorToLog,"lms.MgmtLink",
                    "operateOnLink(..)");
                System.out.println(strSQLQuery);
                return null;
            }

            return vRetResult;
        }    
      
      	// view information / get all information 
        if (iAction == 3 || iAction == 4) 
        {               
            // The category filter becomes an SQL fragment. Because of the inner join, a link whose
            // category row is missing is never returned.
            if (strLinkCatgIndex.length() > 0)
                strLinkCatgIndex = " and LMS_LINK.LINK_CATG_INDEX = "+ strLinkCatgIndex;
            else
                strLinkCatgIndex = "";
            strSQLQuery = "select LINK_INDEX,LMS_LINK.LINK_CATG_INDEX,CATEGORY,LINK_NAME,LINK_URL,DESCRIPTION"+
                          " from LMS_LINK join LMS_LINK_CATG on (LMS_LINK_CATG.LINK_CATG_INDEX = "+
						  "lms_link.LINK_CATG_INDEX)  where is_valid =1 and is_del = 0 "+ 
                          strLinkCatgIndex; 
            // View also keeps the validity filter, so a deleted link yields "Link information not
            // found."
            if (iAction == 3)
                strSQLQuery = strSQLQuery + " and link_index = "+ strInfoIndex;
                
            strSQLQuery = strSQLQuery + " order by category";
            
			try
			{
                rs = dbOP.executeQuery(strSQLQuery);

                // Each link adds six consecutive entries, and callers step through the result in
                // strides of 6.
                while(rs.next()) 
                {                
                    vRetResult.addElement(rs.getString(1)); // link index
                    vRetResult.addElement(rs.getString(2)); // lms_link catg index
                    vRetResult.addElement(rs.getString(3)); // lms link catg
                    vRetResult.addElement(rs.getString(4)); // link name
                    vRetResult.addElement(rs.getString(5)); //link url
                    vRetResult.addElement(rs.getString(6)); //link description
                }
                rs.close();
            } // end here try			
			catch(SQLException sqlE)
			{
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query",strErrorToLog,"lms.MgmtLink",
                                    "operateOnLink(..)");
				System.out.println(strSQLQuery);
				sqlE.printStackTrace();
                return null;
			}
            if(vRetResult.size() == 0)
            {
                strErrMsg = "Link information not found.";
                return null;
            }

            return vRetResult;
        } 								

        //get info to operate on for add/modify
        String strLinkName    = WI.fillTextValue("LINK_NAME");
        String strLinkURL     = WI.fillTextValue("LINK_URL");
        String strLinkDesc    = WI.fillTextValue("DESCRIPTION");
                        
        if (strLinkName.length() == 0 || strLinkURL.length() == 0 || 
            strLinkDesc.length() == 0)
        {
            strErrMsg = "All link information are necessary.";
            return null;
        }
        if(strLinkCatgIndex.length() == 0)
        {
            strErrMsg = "Select a link category.";
            return null;
        }

        // Each value is wrapped in quotes with inner single quotes doubled, ready to be
        // concatenated into the SQL below.
        strLinkName       = "'"+ConversionTable.replaceString(strLinkName,"'", "''")+"'";
        strLinkURL        = "'"+ConversionTable.replaceString(strLinkURL,"'", "''")+"'";
        strLinkDesc       = "'"+ConversionTable.replaceString(strLinkDesc,"'", "''")+"'";
                                                                           
        // check if the information is already existing.
        strSQLQuery = "select category from lms_link join LMS_LINK_CATG on " +
						"(LMS_LINK_CATG.LINK_CATG_INDEX = lms_link.LINK_CATG_INDEX) where is_valid =1 and is_del=0 and link_url=" +
                        strLinkURL;        
      
        // For edit, the row's own index is excluded, so saving a link with its URL unchanged
        // passes.
        if(iAction == 2)
        	strSQLQuery += " and link_index <>"+strInfoIndex; 	
        
        try
        {
        	rs = dbOP.executeQuery(strSQLQuery);
        	if(rs.next())
        	{
                strErrMsg = "Link URL exists in link category :: "+rs.getString(1);
                rs.close();
                return null;
        	}
        
        	rs.close();        
            // add new/ modify existing info
            if(iAction == 1) //add info.  
            {
                strSQLQuery ="insert into LMS_LINK (LINK_CATG_INDEX,LINK_NAME,LINK_URL,DESCRIPTION," +
						   		"CREATE_DATE,ENCODED_BY) values ("+strLinkCatgIndex+","+ strLinkName + "," +
                            		strLinkURL+ ","+strLinkDesc+",'"+
						   		WI.getTodaysDate()+"',"+strAuthID+")";
                                
                iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
	                          
            } // add info
            else  // edit info-- update info
            {
                strSQLQuery = "update lms_link set link_catg_index = "+strLinkCatgIndex+","+ 
							  "link_name="+ strLinkName + ",link_url="+strLinkURL+",description="+
                              strLinkDesc+
							  ",last_mod_by="+strAuthID+",last_mod_date='"+
                              WI.getTodaysDate()+"' where link_index="+strInfoIndex;  
 
                iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, 
       			      (String)req.getSession(false).getAttribute("login_log_index"),"LMS_LINK",true);
            }
            // Zero affected rows is sent through the same catch as a database error by throwing a
            // fresh SQLException.
            if(iRowUpdated < 1)
            	throw new SQLException();   
		}
		catch(SQLException sqlE)
		{
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query",strErrorToLog,"lms.MgmtLink",
                "operateOnLink(..)");
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
            return null;
		}
        // Add and edit return the untouched empty Vector as success.
        return vRetResult;
    } // operation of LMS Link

    /**
     * Long.parseLong rejects null, empty and decimal text, so this returns false for them. Signed
     * integers such as "-3" pass.
     */
    private static boolean isNumber(String strValue)
    {
        try
        {
            Long.parseLong(strValue);
            return true;
        }
        catch(NumberFormatException nfe)
        {
            return false;
        }
    }

}

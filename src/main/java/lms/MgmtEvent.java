/*
 * Stores, changes, reads, searches and counts calendar events in LMS_EVENT for a web page. Each
 * public method reads its inputs from the request through WebInterface and builds the SQL. On
 * failure it returns null and leaves a message for getErrMsg. Building an instance first
 * soft-deletes expired auto-delete events, so any list, search or count on that instance runs
 * after that sweep. Deletes are soft (is_valid = 0, is_del = 1), and the list, search, count and
 * sweep queries keep only rows with is_valid = 1 and is_del = 0. strErrMsg is shared by every
 * method, and a successful call does not reset it.
 */
package lms;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import utility.ConversionTable;
import utility.DBOperation;
import utility.ErrorLog;
import utility.WebInterface;

public class MgmtEvent
{

    /**
     * Holds the last failure message from any method on this instance. Callers read it through
     * getErrMsg after a method returns null.
     */
    private String strErrMsg;

    /**
     * The sweep runs on the caller's connection during construction, so that connection must
     * already be usable when the object is created.
     */
    public MgmtEvent(DBOperation dbOP)
    {
        //remove auto delete events 
        removeAutoDelEvent(dbOP);	
        // This is set after the sweep, so any message removeAutoDelEvent stored on an SQL error is
        // discarded here.
        strErrMsg = null;
    }

    /**
     * <p>Returns error message It is used to populate the error message at the page
     * where the error message is desired to be put</p>
     */
    public String getErrMsg()
    {

        return strErrMsg;
    }

    // operation on event
    //iAction:0=delete,1=add new info,2=edit,3=view info,4=list all info
    public Vector operateOnEvent(DBOperation dbOP, HttpServletRequest req, int iAction)
    {
        String strSQLQuery = null;
        ResultSet rs = null;
        Vector vRetResult = new Vector();

        WebInterface WI = new WebInterface(req);

        //get some initial parameters.
        String strAuthID     = (String) req.getSession(false).getAttribute("userIndex");
        String strInfoIndex  = WI.fillTextValue("info_index");        

        // List (4) runs without a login. After the read branches, 1 inserts and every other action
        // value takes the update branch at the end.
        if (strAuthID == null && (iAction == 0 || iAction == 1 
            || iAction == 2 || iAction == 3))
        {
            strErrMsg = "You are logged out by system. Please login again.";
            return null;
        }

        // isNumber accepts whatever Long.parseLong accepts. For example, "42" and "-5" pass, while
        // "", "5.0" and "abc" fail.
        if ((iAction == 0 || iAction == 2 || iAction == 3) && 
            strInfoIndex.length() == 0)
        {
            strErrMsg = "Reference index is missing. Please try again.";
            return null;
        }

        if ((iAction == 0 || iAction == 2 || iAction == 3) && 
            !isNumber(strInfoIndex))
        {
            strErrMsg = "Reference index is invalid. Please try again.";
            return null;
        }

        // delete 
        if (iAction == 0) 
        { //get info_index to delete
            // The row is kept but flagged, so the list, search, count and sweep queries skip it.
            // View (3) does not filter on these flags.
            strSQLQuery =
                "update LMS_EVENT set is_valid = 0, is_del = 1, LAST_MOD_DATE='"+
                WI.getTodaysDate()+"',LAST_MOD_BY="+strAuthID+" where event_index = "+ 
                strInfoIndex;
			
            // Only a negative return counts as failure here. A delete that matches no event_index
            // still returns the empty Vector as success.
            if (dbOP.executeUpdateWithTrans(strSQLQuery, 
                (String)req.getSession(false).getAttribute("login_log_index"),
                "LMS_EVENT",true) < 0)
            {
                strErrMsg = "Error in connection. Please try again.";
                String strErrorToLog = "Error in sql Query : "+strSQLQuery;
                ErrorLog.logError("Error SQL Query",strErrorToLog,"lms.MgmtEvent",
                    "operateOnEvent(..)");
                System.out.println(strSQLQuery);
                return null;
            }

            // On success the result is an empty Vector, so callers can tell it apart from the null
            // failure result.
            return vRetResult;
        }

        // view information / get all information 
        if (iAction == 3 || iAction == 4) 
        {
            // View and list share this column order. Each row becomes 13 consecutive Vector
            // entries, and searchEvent produces the same layout.
            strSQLQuery = 
                "select EVENT_INDEX,BEGIN_DATE,BEGIN_TIME_HR,BEGIN_TIME_MIN,"+
                "BEGIN_TIME_AMPM,END_DATE,END_TIME_HR,END_TIME_MIN,END_TIME_AMPM,"+
                "EVENT_NAME,EVENT_REMARK,AUTO_DEL,AUTO_DEL_DAY from LMS_EVENT where ";
            // View picks the row by index alone, with no is_valid/is_del filter.
            if (iAction == 3)
                strSQLQuery = strSQLQuery + " event_index = "+strInfoIndex;
            else
            {
                // List keeps events that have not ended yet: the end date is after today, or it is
                // today and END_TIME_24 exceeds getTodaysDate(27). The newest begin date and time
                // come first.
                strSQLQuery = strSQLQuery +
                    " is_valid = 1 and is_del = 0 and (END_DATE > '"+
                    WI.getTodaysDate()+"' or (end_date = '"+WI.getTodaysDate()+
                    "' and end_time_24 > "+ WI.getTodaysDate(27)+ ") ) order by begin_date desc, begin_time_24 desc";
            }

			try
			{
                rs = dbOP.executeQuery(strSQLQuery);

                // Callers walk the result in strides of 13. Entries 2 and 6 (begin and end date)
                // go through convertMMDDYYYY, and the rest are stored as raw strings.
                while(rs.next()) 
                {			 	 
                    vRetResult.addElement(rs.getString(1)); // event_index
                    vRetResult.addElement(ConversionTable.convertMMDDYYYY(rs.getDate(2)));
                    vRetResult.addElement(rs.getString(3));
                    vRetResult.addElement(rs.getString(4));
                    vRetResult.addElement(rs.getString(5));
                    vRetResult.addElement(ConversionTable.convertMMDDYYYY(rs.getDate(6))); // end_date
                    vRetResult.addElement(rs.getString(7));
                    vRetResult.addElement(rs.getString(8));
                    vRetResult.addElement(rs.getString(9));
                    vRetResult.addElement(rs.getString(10));
                    vRetResult.addElement(rs.getString(11));
                    vRetResult.addElement(rs.getString(12)); // Auto_del
                    vRetResult.addElement(rs.getString(13)); // how many days 
				}
				rs.close();
			}
			catch(SQLException sqlE)
			{					
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query",strErrorToLog,"lms.MgmtEvent",
                    "operateOnEvent(..)");
				sqlE.printStackTrace();
                System.out.println(strSQLQuery);
				return null;
			}

            // Zero rows is reported like an error, with null and a message, so a caller tells
            // "none" from a failure only by the message text.
            if (vRetResult.size() == 0)
            {
                strErrMsg = "No Event found.";
                return null;
            }

            return vRetResult;
        } // view or get all event information ends here.

        // From here on the request is an add or an edit, and the event fields are read from the
        // form.
        String strBeginDate = WI.fillTextValue("begin_date");
        String strBeginHR   = WI.fillTextValue("time_from_hr");
        String strBeginMin  = WI.fillTextValue("time_from_min");
        String strBeginAMPM = WI.fillTextValue("time_from_AMPM");
        String strEndDate   = WI.fillTextValue("end_date");
        String strEndHR     = WI.fillTextValue("time_to_hr");
        String strEndMin    = WI.fillTextValue("time_to_min");
        String strEndAMPM   = WI.fillTextValue("time_to_AMPM");
        String strEventName = WI.fillTextValue("event_name");
        String strEventRemark = WI.fillTextValue("event_remark");
        // An empty auto_del becomes "0". If strAutoDelDays stays null, string concatenation writes
        // the word null into the SQL, so AUTO_DEL_DAY is stored as NULL.
        String strAutoDel   = WI.getStrValue(WI.fillTextValue("auto_del"), "0");
        String strAutoDelDays = WI.getStrValue(WI.fillTextValue("auto_del_day"), null);

        // All four parts of the begin time are required, and the same holds for the end time
        // below.
        if (strBeginDate.length() == 0 || strBeginHR.length() == 0 || 
            strBeginMin.length() == 0 || strBeginAMPM.length() == 0)
        {
            strErrMsg = "Please enter begin date/time information.";
            return null;
        }
        
        if (strEndDate.length() == 0 || strEndHR.length() == 0 || 
            strEndMin.length() == 0 || strEndAMPM.length() == 0)
        {
            strErrMsg = "Please enter end date/time information.";
            return null;
        }

        if (strEventName.length() == 0)
        {
            strErrMsg = "Please enter Event Name";
            return null;
        }
        // The length is measured before single quotes are doubled, so the escaped text in the SQL
        // can be longer than 255.
        if (strEventName.length() > 255)
        {
            strErrMsg = "Event Name can't be more than 255 characters.";
            return null;
        }
        if (strEventRemark.length() == 0)
        {
            strErrMsg = "Event Description can't be empty.";
            return null;
        }
        // The default "0" passes. A null day count is allowed, but a non-numeric one is rejected.
        if (!isNumber(strAutoDel) || 
            (strAutoDelDays != null && !isNumber(strAutoDelDays)))
        {
            strErrMsg = "Invalid auto delete information.";
            return null;
        }
        
        // Each date and its hour, minute and AMPM parts are combined into epoch milliseconds with
        // seconds fixed at 0, so the check below compares full date-times.
        long lStart = ConversionTable.convertMMDDYYYYHHMMSSToLong(
        							strBeginDate, Integer.parseInt(strBeginHR), Integer.parseInt(strBeginMin),
        							0, Integer.parseInt(strBeginAMPM));
        long lEnd =  ConversionTable.convertMMDDYYYYHHMMSSToLong(
										strEndDate, Integer.parseInt(strEndHR), Integer.parseInt(strEndMin),
        								0, Integer.parseInt(strEndAMPM));

        // Equal times are rejected too. For example, begin and end both 10:00 AM on the same date
        // give lEnd == lStart, which is an error.
        if (lEnd <= lStart)
        {
            strErrMsg = "End Date can't be less than start Date ";
            return null;
        }
        int iRowUpdated = 0;
        
        if (iAction == 1) //add new event
        {        
            // The insert stores the entered parts plus BEGIN_TIME_24 and END_TIME_24 derived from
            // lStart and lEnd, which the list query and the sweep read. Name and remark have their
            // quotes doubled, so O'Neil becomes O''Neil.
            strSQLQuery =  
                "insert into LMS_EVENT (BEGIN_DATE,BEGIN_TIME_HR,BEGIN_TIME_MIN,"+
                "BEGIN_TIME_AMPM,END_DATE,END_TIME_HR,END_TIME_MIN,END_TIME_AMPM,"+
                "BEGIN_TIME_24,END_TIME_24,EVENT_NAME,EVENT_REMARK,AUTO_DEL,"+
                "AUTO_DEL_DAY,CREATE_DATE,ENCODED_BY) values ('"+
                ConversionTable.convertTOSQLDateFormat(strBeginDate)+ "',"+strBeginHR+","+strBeginMin+","+strBeginAMPM+",'"
                +ConversionTable.convertTOSQLDateFormat(strEndDate)+ "',"+strEndHR+","+strEndMin+","+strEndAMPM+
                ","+WI.formatDate(new Date(lStart), 27)+","+WI.formatDate(new Date(lEnd), 27)+
                ",'"+ConversionTable.replaceString(strEventName,"'", "''")+
                "','"+ConversionTable.replaceString(strEventRemark,"'", "''")+
                "',"+strAutoDel+","+strAutoDelDays+",'"+WI.getTodaysDate()+"',"+strAuthID+ ")";                
                                
            // Unlike delete, the insert passes no login log index or table name.
            iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);

        }
        else {
       		// An edit rewrites every editable column of the row picked by info_index, using the
       		// same derived 24-hour values as the insert.
       		strSQLQuery =  "update LMS_EVENT set "+
       						"BEGIN_DATE='"+ConversionTable.convertTOSQLDateFormat(strBeginDate)+"',"+
                            "BEGIN_TIME_HR="+strBeginHR+",BEGIN_TIME_MIN="+strBeginMin+
       						",BEGIN_TIME_AMPM="+strBeginAMPM+","+
       						"END_DATE='"+ConversionTable.convertTOSQLDateFormat(strEndDate)+"',"+
                            "END_TIME_HR="+strEndHR+",END_TIME_MIN="+strEndMin+
                            ",END_TIME_AMPM="+strEndAMPM+
       						",BEGIN_TIME_24="+WI.formatDate(new Date(lStart), 27)+
                            ",END_TIME_24="+WI.formatDate(new Date(lEnd), 27)+","+
       						"EVENT_NAME='"+ConversionTable.replaceString(strEventName,"'", "''")+"',EVENT_REMARK='"+
                            ConversionTable.replaceString(strEventRemark,"'", "''")+
                            "',AUTO_DEL="+strAutoDel+",AUTO_DEL_DAY="+strAutoDelDays+",last_mod_date='"+WI.getTodaysDate()+"',"+
                            "last_mod_by="+strAuthID+
       						" where event_index = "+ strInfoIndex;
       							
       		iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, null,null, false);
        }//end of else

        // Here zero affected rows is also a failure, so editing a missing event_index returns
        // null. Delete only fails on a negative count.
        if (iRowUpdated < 1)
        {
            strErrMsg = "Error in connection. Please try again.";
            String strErrorToLog = "Error in sql Query : "+strSQLQuery;
            ErrorLog.logError("Error SQL Query",strErrorToLog,"lms.MgmtEvent",
                "operateOnEvent(..)");
            System.out.println(strSQLQuery);
            return null;
        }
        
        return new Vector();
    } // operation on event ends here

    // search on event
    // Valid events whose name contains event_name and that run on some day from begin_date to
    // end_date (mm/dd/yyyy, either may be empty), in the 13-entry layout of the list action.
    public Vector searchEvent(DBOperation dbOP, HttpServletRequest req)
    {
        String strSQLQuery = null;
        ResultSet rs = null;

        WebInterface WI = new WebInterface(req);
        String strDateFr = WI.fillTextValue("begin_date");
        String strDateTo = WI.fillTextValue("end_date");
        // An empty bound widens to 1900-01-01 or 9999-12-31, so a missing bound matches
        // everything. A null from convertTOSQLDateFormat is treated as a bad date format.
        strDateFr = strDateFr.length() == 0 ? "1900-01-01" : ConversionTable.convertTOSQLDateFormat(strDateFr);
        strDateTo = strDateTo.length() == 0 ? "9999-12-31" : ConversionTable.convertTOSQLDateFormat(strDateTo);
        if (strDateFr == null || strDateTo == null)
        {
            strErrMsg = "Please enter mm/dd/yyyy format for date value.";
            return null;
        }
        // This is an overlap test: an event matches when it begins on or before the upper bound
        // and ends on or after the lower bound. For example, a search from 03/10 to 03/12 finds an
        // event running 03/01 to 03/11.
        strSQLQuery = 
            "select EVENT_INDEX,BEGIN_DATE,BEGIN_TIME_HR,BEGIN_TIME_MIN,"+
            "BEGIN_TIME_AMPM,END_DATE,END_TIME_HR,END_TIME_MIN,END_TIME_AMPM,"+
            "EVENT_NAME,EVENT_REMARK,AUTO_DEL,AUTO_DEL_DAY from LMS_EVENT where is_valid = 1 and is_del = 0"+
            " and EVENT_NAME like ? and BEGIN_DATE <= ? and END_DATE >= ? order by begin_date desc, begin_time_24 desc";
        Vector vRetResult = new Vector();
        try
        {
            java.sql.PreparedStatement pstmt = dbOP.getPreparedStatement(strSQLQuery);
            // The percent signs make this a contains-match. A % or _ typed in the name also acts
            // as a LIKE wildcard.
            pstmt.setString(1, "%"+WI.fillTextValue("event_name")+"%");
            // Parameter 2 takes the upper bound and parameter 3 the lower bound.
            // java.sql.Date.valueOf needs the yyyy-mm-dd text produced above.
            pstmt.setDate(2, java.sql.Date.valueOf(strDateTo));
            pstmt.setDate(3, java.sql.Date.valueOf(strDateFr));
            rs = pstmt.executeQuery();
            while(rs.next())
            {
                // Each row adds the same 13 entries as the list action, with columns 2 and 6
                // converted to mm/dd/yyyy.
                for(int i = 1; i <= 13; ++i)
                    vRetResult.addElement(i == 2 || i == 6 ? ConversionTable.convertMMDDYYYY(rs.getDate(i)) : rs.getString(i));
            }
            rs.close();
            pstmt.close();
        }
        catch(SQLException sqlE)
        {
            strErrMsg = "Error in connection. Please try again.";
            ErrorLog.logError("Error SQL Query","Error in sql Query : "+strSQLQuery,"lms.MgmtEvent",
                "searchEvent(..)");
            return null;
        }
        if (vRetResult.size() == 0)
        {
            strErrMsg = "No Event found.";
            return null;
        }
        return vRetResult;
    }// search on event ends here
   
	/*Private methods come here*/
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

	/**
	 * Finds valid events with AUTO_DEL = 1 whose end date, plus AUTO_DEL_DAY days, plus
	 * END_TIME_24 taken as hours, has passed. Matching rows are removed (is_valid = 0, is_del = 1)
	 * with last_mod_by = 0 and today's last_mod_date.
	 */
	private void removeAutoDelEvent(DBOperation dbOP)
	{
		String strSQLQuery = null;
        ResultSet rs = null;
		
		WebInterface WI = new WebInterface();
		String strRemoveEventList = null;
		// The current time in milliseconds is compared with each event's deadline below.
		long lTodaysDate = new Date().getTime();

		strSQLQuery = "select event_index,AUTO_DEL_DAY,end_date,END_TIME_24 from LMS_EVENT "+
			"where is_valid = 1 and is_del=0 and AUTO_DEL=1";
		try
		{
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next())
			{
				// For example, AUTO_DEL_DAY 2 and END_TIME_24 14 give a deadline of end_date at
				// midnight plus 2 days and 14 hours. A NULL AUTO_DEL_DAY reads as 0 through
				// getInt. The 24L keeps the day product in long arithmetic.
				if(lTodaysDate > (rs.getDate(3).getTime() + 
					rs.getInt(2) * 24L * 60 * 60 * 1000+ rs.getFloat(4) * 60 * 60 *1000))
				{
					// Expired indexes are chained with "or" so one update removes them all.
					if(strRemoveEventList == null)
						strRemoveEventList = " EVENT_INDEX = "+rs.getString(1);
					else
						strRemoveEventList += " or EVENT_INDEX = "+rs.getString(1);
				}
			}
			rs.close();
			// When nothing has expired, no update is issued.
			if(strRemoveEventList == null)
				return;
			
			strSQLQuery ="update LMS_EVENT set is_valid = 0, is_del = 1, last_mod_by =0, last_mod_date='"+WI.getTodaysDate()+
					"' where "+strRemoveEventList;
            // The update's row count is not checked, so a failed removal leaves no message.
            dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
           
		}
		catch(SQLException sqlE)
		{
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query",strErrorToLog,"lms.MgmtEvent",
					"removeAutoDelEvent(..)");
				System.out.println(strSQLQuery);
				sqlE.printStackTrace();
		}
	}
   
    /**
     * Counts the events the list action would show, using the same not-yet-ended condition, and
     * returns display text. For example, 0 gives "No Active Event", 1 gives "1 Active Event" and 3
     * gives "3 Active Events". On an SQL error iCount stays 0, so the text reads "No Active Event"
     * while strErrMsg is set.
     */
    public String getValidEventCount(DBOperation dbOP)
    {
    	String strSQLQuery = null;
        ResultSet rs = null;
        String strRetResult = null;
                
        int iCount = 0;
       
       WebInterface WI = new WebInterface();
       strSQLQuery = " select count(*) from LMS_EVENT where is_valid = 1 and is_del = 0 "+
       					" and (END_DATE > '"+
                    	WI.getTodaysDate()+"' or (end_date = '"+WI.getTodaysDate()+
                    	"' and end_time_24 > "+ WI.getTodaysDate(27)+ ") )";
       
       try
			{
                rs = dbOP.executeQuery(strSQLQuery);

			 	 
                // count(*) returns a single row, so this loop reads one value.
                while(rs.next()) 
                {			 	 
                    iCount = rs.getInt(1);
				} // while(rs.next())
				rs.close();
			}
			catch(SQLException sqlE)
			{					
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query",strErrorToLog,"lms.MgmtEvent",
                    "operateOnEvent(..)");
				System.out.println(strSQLQuery);
				sqlE.printStackTrace();
			}
			
			if(iCount == 0)
				strRetResult = "No Active Event";
			else
			{
				strRetResult = Integer.toString(iCount) + " Active Event" ;
				if(iCount > 1)
					strRetResult += "s";
			}
                    
            return strRetResult;
        }
	
}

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

/**
* The server prog for Announcement addition(ADD), updation(EDIT), deletion(DEL)
getAnnouncement(GET_ANN) and setting announcement read stat(SET_READ_ANN_STAT)
**/
public class MgmtAnnouncement{

	private String strErrMsg;

	public MgmtAnnouncement(DBOperation dbOP){
		//remove the auto deleted announcement.
		removeAutoDelAnn(dbOP);
		this.strErrMsg = null;
	}

	public String getErrMsg(){	return this.strErrMsg;}

	/**
	* ADD(1) EDIT(2) DEL(0), GET(3)
	*/
	public Vector operateOnAnnouncement(DBOperation dbOP,HttpServletRequest req, int iAction){
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();
		WebInterface WI = new WebInterface(req);
	
		String strAuthID   = (String)req.getSession(false).getAttribute("userIndex");
		String strInfoIndex = WI.fillTextValue("info_index");
		int iRowUpdated = 0;
		
		if(strAuthID == null && iAction != 3){
			this.strErrMsg = "You are logged out by system. Please login again.";
			return null;
		}

		//check reference index when EDIT DEL or GET opertion
		//the index goes into the query, so it must be numeric
		if((iAction == 0 || iAction == 2 || iAction == 3) && 
			(strInfoIndex.length() == 0 || !strInfoIndex.matches("\\d+"))){
			this.strErrMsg = "Reference index is missing. Please try again.";
			return null;
		}

		if(iAction == 0){//DEL information
			strSQLQuery = "update LMS_ANNOUNCEMENT set is_valid = 0, "+
			"is_del = 1, LAST_MOD_DATE='"+(WI.getTodaysDate()) + 
			"',LAST_MOD_BY="+strAuthID+
			" where ANN_INDEX = "+strInfoIndex;
			
			if(dbOP.executeUpdateWithTrans(strSQLQuery,
				(String)req.getSession(false).getAttribute("login_log_index"),
				"LMS_ANNOUNCEMENT", true) < 0){
				this.strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+ strSQLQuery;
				ErrorLog.logError("Error SQL Query",strErrorToLog,
				"lms.MgmtAnnouncement","operateOnAnnouncement(..)");
				System.out.println(strSQLQuery);
				return null;
			}
			return vRetResult;
		}

		else if(iAction==3){//get announcement information
			strSQLQuery = "select ANN_INDEX,PATRON_TYPE_INDEX,ID_NUMBER,"+
				"SUBJECT,START_DATE,END_DATE,ANNOUNCED_BY,"+
				"DESCRIPTION,AUTO_DEL,AUTO_DEL_DAY,USER_TABLE.USER_INDEX "+
				"from LMS_ANNOUNCEMENT left join user_table on "+
				"(user_table.user_index = LMS_ANNOUNCEMENT.user_index)"+
				" where ANN_INDEX = "+strInfoIndex;
			try{
				rs = dbOP.executeQuery(strSQLQuery);
				String strPatTypeIndex = null;
				String strUserIndex = null;
				if(rs.next()){
					vRetResult.addElement(rs.getString(1));
					strPatTypeIndex = rs.getString(2);
					strUserIndex = rs.getString(11);
					vRetResult.addElement(strPatTypeIndex);
					vRetResult.addElement(rs.getString(3));
					vRetResult.addElement(rs.getString(4));
					vRetResult.addElement(
						ConversionTable.convertMMDDYYYY(rs.getDate(5)));
					vRetResult.addElement(
						ConversionTable.convertMMDDYYYY(rs.getDate(6)));
					vRetResult.addElement(rs.getString(7));
					vRetResult.addElement(rs.getString(8));
					vRetResult.addElement(rs.getString(9));
					vRetResult.addElement(rs.getString(10));
				}
				rs.close();
				
				//flag to know the destination user
				int iPartronTypeIndex = 
					Integer.parseInt(WI.getStrValue(strPatTypeIndex,"0"));
				
				//flag to know the destination user
				int iUserIndex = 
					Integer.parseInt(WI.getStrValue(strUserIndex,"0"));

				//get the authorization level to know
				//if the current user can see the information
				int iAccessLevel =
					new CommonUtil().isUserAuthorizedForURL(dbOP,(String)req.
					getSession(false). getAttribute("userId"),"LIB_Administration",
					"ANNOUNCEMENTS",req.getRemoteAddr(),null);
				
				//unset the vector, if not allowed
				if(iAccessLevel < 1){
					//check if information is for secific or not
					if(iUserIndex != 0){
						//the information is only for specific Individual.
						if(strAuthID==null ||
							Integer.parseInt(strAuthID)!=iUserIndex){
							vRetResult = new Vector();
						}
					}
					
					//the information is specific for patron type.
					else if(iPartronTypeIndex != 0){
						
						if(strAuthID == null){
							vRetResult = new Vector();
						}
						else{
							//get the patron type of viewer.
							String strUserPatronTypeIndex = 
								dbOP.mapOneToOther("LMS_USER_PATRON_TYPE",
								"user_index",strAuthID,
								"patron_type_index",null);
							
							//if still null ..set as student by default.
							if(strUserPatronTypeIndex==null){
								strUserPatronTypeIndex = 
								dbOP.mapOneToOther("LMS_PATRON_TYPE",
								"PATRON_TYPE","'Student'",
								"patron_type_index",null);
							}

							//the viewer type is null ->> user type not valid
							if(strUserPatronTypeIndex==null){
								vRetResult = new Vector();
							}
							//check type level, if not equal,, then disallow
							else if(Integer.parseInt(strUserPatronTypeIndex)!=
								iPartronTypeIndex){
								vRetResult = new Vector();
							}
						}
					}
				}
			}
			catch(SQLException sqlE){
				this.strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+ strSQLQuery;
				ErrorLog.logError("Error SQL Query",strErrorToLog,
				"lms.MgmtAnnouncement","operateOnAnnouncement(..)");
				sqlE.printStackTrace();
				System.out.println(strSQLQuery);
				return null;
			}
		
			if(vRetResult.size() == 0){
				this.strErrMsg = "No Announcement found.";
				return null;
			}
			return vRetResult;
		}
		else{//Add/edit information
			String strPatTypeIndex = WI.fillTextValue("PATRON_TYPE_INDEX");
			String strUserID = WI.fillTextValue("user_id");
			String strUserIndex = null;
			if( strUserID.length() > 0){
				strUserIndex = dbOP.mapUIDToUIndex(strUserID);
				if(strUserIndex == null){
					this.strErrMsg = " ID : "+strUserID+" does not exist.";
					return null;
				}
			}
			
			//if a patron type is specified, make sure the user
			//matches it when it is student or faculty.
			String strPatronType = null;
			
			if(strPatTypeIndex.length()==0 || 
				strPatTypeIndex.compareTo("0")==0){//no patron type : general announcement
				strPatTypeIndex = null;
				strUserIndex = null;
			}
			else{//pat type is specified.
				
				//the patron type index goes into the query, so it must be numeric
				if(!strPatTypeIndex.matches("\\d+")){
					this.strErrMsg = "Patron type is not valid.";
					return null;
				}
				
				//get patron type desc here and compare.
				strSQLQuery = 
					"select patron_type from LMS_PATRON_TYPE where "+
					"PATRON_TYPE_INDEX = "+strPatTypeIndex;
				strPatronType = WI.getStrValue(dbOP.getResultOfAQuery(strSQLQuery,0));
				
				if(strPatronType.length()>0 && strUserIndex != null){
					//if string is student, check the table if there is one saved for the 
					// specified person;
					if(strPatronType.toLowerCase().indexOf("student")>-1){//student.
						strSQLQuery = 	"select user_index from stud_curriculum_hist "+
										"where is_valid = 1 and user_index = "+strUserIndex;
						if(dbOP.getResultOfAQuery(strSQLQuery,0)==null){
							this.strErrMsg = " ID : "+strUserID+" is not a student.";
							return null;
						}						
					}					
					else if(strPatronType.toLowerCase().indexOf("faculty")>-1){//faculty.
						strSQLQuery = "select user_index from INFO_FACULTY_BASIC where"+
							" IS_VALID = 1 and TEACHING_STAFF = 1 and USER_INDEX = "+
							strUserIndex;						
						if(dbOP.getResultOfAQuery(strSQLQuery,0)==null){
							this.strErrMsg = " ID : "+strUserID+" is not a faculty.";
							return null;
						}
					}
				}
			}
			String strSubject   = WI.fillTextValue("SUBJECT");
			String strStartDate = WI.fillTextValue("start_date");
			String strEndDate   = WI.fillTextValue("end_date");
			String strAnnBy     = WI.fillTextValue("ANNOUNCED_BY");
			String strDescription   = WI.fillTextValue("DESCRIPTION");
			/** for auto delete feature **/
			String strAutoDel = 
				WI.getStrValue(WI.fillTextValue("auto_del"),"0");
			String strAutoDelDays = 
				WI.getStrValue(WI.fillTextValue("auto_del_day"),null);

			if(strDescription.indexOf("\r\n") != -1){
				strDescription = strDescription.replaceAll("\r\n","<br>");
			}

			if(strStartDate.length() == 0 || strEndDate.length() == 0){
				this.strErrMsg = "Please enter Start and end date information.";
				return null;
			}
			if(strSubject.length() == 0 || strAnnBy.length() == 0 || strDescription.length() == 0){
				this.strErrMsg = "Announcement subject, announced by or description can't be empty.";
				return null;
			}

			if(strSubject.length() > 64){
				this.strErrMsg = "Announcement subject can't be > 64";
				return null;
			}
			if(strAnnBy.length() > 64){
				this.strErrMsg = "Announced by can't be > 64";
				return null;
			}

			//auto delete values go into the query, so they must be numeric
			if(!strAutoDel.matches("\\d+") ||
				(strAutoDelDays != null && !strAutoDelDays.matches("\\d+"))){
				this.strErrMsg = "Auto delete information is not valid.";
				return null;
			}

			int iDateDiff = ConversionTable.compareDate(strStartDate,strEndDate);
			if(iDateDiff != -1){//start date must be before end date.
				this.strErrMsg = "Expiry date should be > Start date.";
				return null;
			}

			//ready to update.
			if(iAction == 1){//add
				strSQLQuery = "insert into LMS_ANNOUNCEMENT "+
					"(PATRON_TYPE_INDEX,USER_INDEX,"+
					"SUBJECT,START_DATE,END_DATE,ANNOUNCED_BY,DESCRIPTION,"+
					 "AUTO_DEL,AUTO_DEL_DAY,CREATE_DATE,ENCODED_BY) values ("+
					strPatTypeIndex+","+strUserIndex+",'"+
						 ConversionTable.replaceString(strSubject,"'","''")+
					"','"+ConversionTable.convertTOSQLDateFormat(strStartDate)+
					"','"+ConversionTable.convertTOSQLDateFormat(strEndDate)+
					"','"+ConversionTable.replaceString(strAnnBy,"'","''")+
					"','"+ConversionTable.replaceString(strDescription,"'","''")+
					"',"+strAutoDel+","+strAutoDelDays+",'"+
					(WI.getTodaysDate()) + "',"+strAuthID+")";
					iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, null,
						null, false);

			}
			else{//edit
				strSQLQuery = "update LMS_ANNOUNCEMENT set "+
				"PATRON_TYPE_INDEX="+strPatTypeIndex+",USER_INDEX="+strUserIndex+",SUBJECT='"+
					ConversionTable.replaceString(strSubject,"'","''")+
				"',START_DATE='"+ConversionTable.convertTOSQLDateFormat(strStartDate)+
				"',END_DATE='"+ConversionTable.convertTOSQLDateFormat(strEndDate)+
				"',ANNOUNCED_BY='"+ConversionTable.replaceString(strAnnBy,"'","''")+
				"',DESCRIPTION='"+ConversionTable.replaceString(strDescription,"'","''")+
				"',AUTO_DEL="+strAutoDel+",AUTO_DEL_DAY="+strAutoDelDays+
				",last_mod_date='"+(WI.getTodaysDate()) +
				"',last_mod_by="+strAuthID+" where "+
				"ANN_INDEX = "+strInfoIndex;
					iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, null,
						null, false);

			}

			if(iRowUpdated < 1){
				this.strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+ strSQLQuery;
				ErrorLog.logError("Error SQL Query",strErrorToLog,
				"lms.MgmtAnnouncement","operateOnAnnouncement(..)");
				System.out.println(strSQLQuery);
				return null;
			}
		}
		
		
		//return a dummy vector.
		return new Vector();
	}//end of operate on announcement

	/**
	* Called when STUDENT/Patron logs in to view Announcements.
	*/
	public Vector viewAnnouncement(DBOperation dbOP, String strUserID){
		//convert user id to user index
		String strUserIndex = dbOP.mapUIDToUIndex(strUserID);
		
		//get the patron type of the current user.
		String strPatronTypeIndex = null;
		
		//only when the user is known.
		if( strUserIndex != null ){
	
			//get the patron type of the current user
			strPatronTypeIndex = 
			dbOP.mapOneToOther("LMS_USER_PATRON_TYPE","user_index",
			strUserIndex,"patron_type_index",null);
			
			if( strPatronTypeIndex==null ){//set as student by default.
				strPatronTypeIndex = 
				dbOP.mapOneToOther("LMS_PATRON_TYPE","PATRON_TYPE",
				"'Student'","patron_type_index",null);
			}
		}		
		
		WebInterface WI = new WebInterface();
		String strSQLQuery = null;
		Vector vRetResult = new Vector();
		
		strSQLQuery = 
		"select SUBJECT,START_DATE,END_DATE,ANNOUNCED_BY,DESCRIPTION,"+
		"(select read_stat from LMS_ANN_READ_STAT where "+
		"ANN_INDEX=LMS_ANNOUNCEMENT.ANN_INDEX  and user_index = "+strUserIndex+
		"),ANN_INDEX  from LMS_ANNOUNCEMENT where is_valid= 1 and is_del = 0 "+
		"and end_date >='"+
		(WI.getTodaysDate()) + "' and ( "+
		//general annoucement
		"\t( user_index is null and patron_type_index is null ) or "+		
		//specific for this info.
		"\tuser_index = "+strUserIndex+" or "+
		//specific for this type of patron.
		"   ( user_index is null and patron_type_index = "+strPatronTypeIndex+" ) "+
		"  ) order by start_date desc";
		
		try{
			ResultSet rs = dbOP.executeQuery(strSQLQuery);
			String strAnnSummary = null;
			String strDescription = null;
			int iNew = 0;
			int iReadStat = 0;
			while(rs.next()){
				iReadStat = rs.getInt(6);
				if(iReadStat == 2) continue;
				vRetResult.addElement(rs.getString(1));
				vRetResult.addElement(ConversionTable.convertMMDDYYYY(rs.getDate(2)));
				vRetResult.addElement(ConversionTable.convertMMDDYYYY(rs.getDate(3)));
				vRetResult.addElement(rs.getString(4));
				strDescription = rs.getString(5);
				if(strDescription.length() > 30){
					strDescription = strDescription.substring(0,23)+" .....more";
				}
				vRetResult.addElement(strDescription);
				if(iReadStat == 0) iNew++;
				vRetResult.addElement(Integer.toString(iReadStat));
				vRetResult.addElement(rs.getString(7));
			}
			rs.close();

			if(vRetResult.size() == 0){
				this.strErrMsg = "Announcement not found.";
				return null;
			}
			//7 elements per announcement
			strAnnSummary = "Total: "+Integer.toString(vRetResult.size()/7)+", "+Integer.toString(iNew)+" new";
			vRetResult.insertElementAt(strAnnSummary, 0);
			return vRetResult;
		}
		catch(SQLException sqlE){
			this.strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+ strSQLQuery;
			ErrorLog.logError("Error SQL Query",strErrorToLog,
			"lms.MgmtAnnouncement","viewAnnouncement(..)");
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
			return null;
		}
	}

	/**
	* Valid announcements whose subject and announcer contain the text given (SUBJECT,
	* ANNOUNCED_BY) and that run on some day from start_date to end_date (mm/dd/yyyy, either may
	* be empty), newest first: ANN_INDEX,PATRON_TYPE_INDEX,ID_NUMBER,SUBJECT,START_DATE,END_DATE,
	* ANNOUNCED_BY,DESCRIPTION for each.
	*/
	public Vector searchAnnouncement(DBOperation dbOP,HttpServletRequest req) {		
		WebInterface WI = new WebInterface(req);
		String strDateFr = WI.fillTextValue("start_date");
		String strDateTo = WI.fillTextValue("end_date");
		strDateFr = strDateFr.length() == 0 ? "1900-01-01" : ConversionTable.convertTOSQLDateFormat(strDateFr);
		strDateTo = strDateTo.length() == 0 ? "9999-12-31" : ConversionTable.convertTOSQLDateFormat(strDateTo);
		if(strDateFr == null || strDateTo == null) {
			this.strErrMsg = "Please enter mm/dd/yyyy format for date value.";
			return null;
		}
		String strSQLQuery = "select ANN_INDEX,PATRON_TYPE_INDEX,ID_NUMBER,SUBJECT,START_DATE,END_DATE,ANNOUNCED_BY,"+
			"DESCRIPTION from LMS_ANNOUNCEMENT left join user_table on (user_table.user_index = LMS_ANNOUNCEMENT.user_index)"+
			" where LMS_ANNOUNCEMENT.is_valid = 1 and LMS_ANNOUNCEMENT.is_del = 0 and SUBJECT like ? and ANNOUNCED_BY like ?"+
			" and START_DATE <= ? and END_DATE >= ? order by START_DATE desc";
		Vector vRetResult = new Vector();
		try{
			java.sql.PreparedStatement pstmt = dbOP.getPreparedStatement(strSQLQuery);
			pstmt.setString(1, "%"+WI.fillTextValue("SUBJECT")+"%");
			pstmt.setString(2, "%"+WI.fillTextValue("ANNOUNCED_BY")+"%");
			pstmt.setDate(3, java.sql.Date.valueOf(strDateTo));
			pstmt.setDate(4, java.sql.Date.valueOf(strDateFr));
			ResultSet rs = pstmt.executeQuery();
			while(rs.next()){
				for(int i = 1; i <= 8; ++i)
					vRetResult.addElement(i == 5 || i == 6 ? ConversionTable.convertMMDDYYYY(rs.getDate(i)) : rs.getString(i));
			}
			rs.close();
			pstmt.close();
		}
		catch(SQLException sqlE){
			this.strErrMsg = "Error in connection. Please try again.";
			ErrorLog.logError("Error SQL Query","Error in sql Query : "+ strSQLQuery,
			"lms.MgmtAnnouncement","searchAnnouncement(..)");
			return null;
		}
		if(vRetResult.size() == 0){
			this.strErrMsg = "No Announcement found.";
			return null;
		}
		return vRetResult;
	}//end of searchAnnouncement()


	/**
	* Call this on three occasion : 
	* 1. Unread (New Ann) .. Called upon displaying new announcement when user logs in.
	* 2. Read Ann .. called Upon viewing full descrption of announcement.
	* 3. Deleted (upon deleteing BY USER)
	*/
	public void setReadAnnStat(DBOperation dbOP, String strAnnIndex,
		String strUserID, String strReadStat) {		
		//need strAnn index, strUserID, strReadStat
		//make sure non of three has null value.
		
		String strUserIndex = dbOP.mapUIDToUIndex(strUserID);
		if(strUserIndex == null)return; //user index is mandatory here.
		if(strAnnIndex == null || strAnnIndex.length() ==0 ||
			!strAnnIndex.matches("\\d+")){
			return;
		}
		
		if(strReadStat == null || strReadStat.length()==0 ||
			!strReadStat.matches("\\d+")){
			return;
		}
		String strSQLQuery = null;
		ResultSet rs = null;
		
		//0-> new,1-> read, 2-> deleted
		//check if a record exists for the specified ann_index and user_index
		strSQLQuery = "select count(*) from LMS_ANN_READ_STAT where "+
			"ann_index = "+strAnnIndex+" and user_index = "+strUserIndex;
		try{
			boolean bolUpdate = false;//insert new rec
			
			rs = dbOP.executeQuery(strSQLQuery);

			//if such record exist, set the update flag true...
			rs.next();
			if(rs.getInt(1)>0) bolUpdate = true;
			rs.close();
			//update record...
			if(bolUpdate){
				strSQLQuery =   "update LMS_ANN_READ_STAT set read_stat = "+
								strReadStat+" where ann_index = "+strAnnIndex+
								" and user_index = "+strUserIndex ;
			}
			else{//insert new record.
				strSQLQuery =    "insert into LMS_ANN_READ_STAT (ann_index, "+
								"user_index, read_stat) values ("+
								strAnnIndex+","+
								strUserIndex+","+strReadStat+")";
			}
			dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
		}catch(SQLException sqlE){
			this.strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+ strSQLQuery;
			ErrorLog.logError("Error SQL Query",strErrorToLog,
			"lms.MgmtAnnouncement","setReadAnnStat(..)");
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
		}		
	}//end of setReadAnnStat()


	private void removeAutoDelAnn(DBOperation dbOP){
		//get the list of ANN with status auto delete
		//compare the end date plus auto delete days with the current date
		//if expired, set the is_del=1 and is_valid = 0

		ResultSet rs = null;
		String strSQLQuery = null;
		WebInterface WI = new WebInterface();
		String strRemoveAnnList = null;
		long lTodaysDate = ConversionTable.convertMMDDYYYYHHMMSSToLong(WI.getTodaysDate(1),0,0,0,0);
		
		strSQLQuery = "select ANN_INDEX,AUTO_DEL_DAY,end_date from "+
		"LMS_ANNOUNCEMENT where is_valid = 1 and is_del=0 and AUTO_DEL=1";
		
		try{
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()){
				if(lTodaysDate >  
						rs.getDate(3).getTime() + 
						(rs.getInt(2)+1)*24L*60*60*1000  ){//expired..

					if(strRemoveAnnList==null)
						strRemoveAnnList = " ANN_INDEX = "+rs.getString(1);
					else
						strRemoveAnnList = strRemoveAnnList + 
							" or ANN_INDEX = "+rs.getString(1);
				}
			}
			rs.close();
			if(strRemoveAnnList == null)
				return;

			strSQLQuery = "update LMS_ANNOUNCEMENT set "+
				"is_valid=0,is_del=1,last_mod_by =0, last_mod_date='"+
				(WI.getTodaysDate()) + 
				"' where "+strRemoveAnnList;
			dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
		}catch(SQLException sqlE){
			this.strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+strSQLQuery ;
			ErrorLog.logError("Error SQL Query",strErrorToLog,
			"lms.MgmtEvent","removeAutoDelAnn(..)");
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
		}
	}//end of removeAutoDelAnn()
}

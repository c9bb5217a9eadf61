/*
 * Saves and shows the library's single set of system details: contact person, address, codes,
 * class type and statistics month. The save path inserts a row when the table is empty and
 * otherwise updates it, then falls through to the same read used for display. Both paths return
 * the stored values as a 13-entry Vector, or null with a message available from getErrMsg.
 */
package lms;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import utility.ConversionTable;
import utility.DBOperation;
import utility.ErrorLog;
import utility.WebInterface;

public class MgmtSysInfo {
	
	private String strErrMsg = null;

	public String getErrMsg() {
		return strErrMsg;
	}

	/**
	 * Accepts only text that parses as a long, since these values are written into SQL without
	 * quotes.
	 */
	private static boolean isNumeric(String strVal) {
		if(strVal == null || strVal.length() == 0)
			return false;
		try {
			Long.parseLong(strVal);
			return true;
		}
		catch(NumberFormatException nfe) {
			return false;
		}
	}
	
	//iAction - 1 to save, 2, to show info,(default to show info)
	public Vector saveInfo(DBOperation dbOP, HttpServletRequest req, int iAction){
		
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();
		WebInterface WI = new WebInterface(req);
		HttpSession session = req.getSession(false);//null once the session has expired.
		String strAuthID = session == null ? null : (String)session.getAttribute("userIndex");
		String strLoginLogIndex = session == null ? null : (String)session.getAttribute("login_log_index");
		
		if(strAuthID == null) {
			strErrMsg = "You are logged out. Please login.";
			return null;
		}

		if(iAction == 1) {//just save or update.
			strSQLQuery = "select count(*) from LMS_ADM_SYSINFO";
			try{
				rs = dbOP.executeQuery(strSQLQuery);
				// A count(*) query always yields one row, so next() is not checked before reading
				// it.
				rs.next(); 
				if(rs.getInt(1) > 0) 
					iAction = 2;
				rs.close();

				String strMarcCode = WI.fillTextValue("MARC_CODE");
				String strConPer = WI.fillTextValue("CONTACT_PERSON");
				String strPosition = WI.fillTextValue("POSITION");
				String strHouseNo = WI.fillTextValue("HOUSE_NO");
				String strCity = WI.fillTextValue("CITY");
				String strProv = WI.fillTextValue("PROVIENCE");
				String strCountry = WI.fillTextValue("COUNTRY");
				String strZipCode = WI.fillTextValue("ZIP_CODE");
				String strEmailAdr = WI.fillTextValue("EMAIL_ADDR");
				String strTelNo = WI.fillTextValue("TELEPHONE");
				String strFaxNo = WI.fillTextValue("FAX_NO");
				String strClass = WI.fillTextValue("CLASS_TYPE");
				String strStatMon = WI.fillTextValue("STAT_MONTH");
				
				// Province, country, class type and statistics month are numeric keys written
				// without quotes, so all four must be integers before either statement is built.
				if(!isNumeric(strProv) || !isNumeric(strCountry) || !isNumeric(strClass) || !isNumeric(strStatMon)) {
					strErrMsg = "Invalid province, country, class or statistics month information.";
					return null;
				}
				
				int iRowUpdated = 0;
				if(iAction == 1){//insert
					strSQLQuery = "insert into LMS_ADM_SYSINFO (MARC_CODE,CONTACT_PERSON,POSITION,HOUSE_NO,CITY,PROVIENCE,COUNTRY," +
							"ZIP_CODE,EMAIL_ADDR,TELEPHONE,FAX_NO,CLASS_TYPE,STAT_MONTH,CREATE_DATE,ENCODED_BY) values ("+
							WI.getInsertValueForDB(strMarcCode, true, null)+","+WI.getInsertValueForDB(strConPer, true, null)+","+
							WI.getInsertValueForDB(strPosition, true, null)+","+WI.getInsertValueForDB(strHouseNo, true, null)+","+
							WI.getInsertValueForDB(strCity, true, null)+","+strProv+","+strCountry+","+
							WI.getInsertValueForDB(strZipCode, true, null)+","+WI.getInsertValueForDB(strEmailAdr, true, null)+","+
							WI.getInsertValueForDB(strTelNo, true, null)+","+WI.getInsertValueForDB(strFaxNo, true, null)+","+
							strClass+","+strStatMon+",'"+WI.getTodaysDate()+"',"+strAuthID+")";
					iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, null, null,false);					
				}
				else{//update
					// The update has no WHERE clause, so it rewrites every row in the table; the
					// save logic relies on the table holding at most one row.
					strSQLQuery = "update LMS_ADM_SYSINFO set MARC_CODE = '"+ConversionTable.replaceString(strMarcCode,"'", "''")+
							"',CONTACT_PERSON = '"+ConversionTable.replaceString(strConPer,"'", "''")+
							"',POSITION = '"+ConversionTable.replaceString(strPosition,"'", "''")+
							"',HOUSE_NO = '"+ConversionTable.replaceString(strHouseNo,"'", "''")+
							"',CITY = '"+ConversionTable.replaceString(strCity,"'", "''")+
							"',PROVIENCE = "+strProv+",COUNTRY = "+strCountry+
							",ZIP_CODE = '"+ConversionTable.replaceString(strZipCode,"'", "''")+
							"',EMAIL_ADDR = '"+ConversionTable.replaceString(strEmailAdr,"'", "''")+
							"',TELEPHONE = '"+ConversionTable.replaceString(strTelNo,"'", "''")+
							"',FAX_NO = '"+ConversionTable.replaceString(strFaxNo,"'", "''")+
							"',CLASS_TYPE = "+strClass+",STAT_MONTH = "+strStatMon+
							",last_mod_date = '"+WI.getTodaysDate()+"',last_mod_BY="+strAuthID;
					iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, strLoginLogIndex, "LMS_ADM_SYSINFO",true);					
				}
				// Zero rows affected is treated as a failure and shares the logging path below.
				if(iRowUpdated < 1) throw new SQLException();
			}	
			catch(SQLException sqlE){
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query",strErrorToLog,"lms.MgmtSysInfo","saveInfo(..)");
				System.out.println(strSQLQuery);
				sqlE.printStackTrace();
				return null;
			}
		}
		
		//show info.
		strSQLQuery = "select MARC_CODE,CONTACT_PERSON,POSITION,HOUSE_NO,CITY,PROVIENCE,COUNTRY,ZIP_CODE,EMAIL_ADDR,"+
					"TELEPHONE,FAX_NO,CLASS_TYPE,STAT_MONTH from LMS_ADM_SYSINFO";
		try{
			rs = dbOP.executeQuery(strSQLQuery);
			// Only the first row is read; the Vector holds 13 values in the column order of the
			// select.
			if(rs.next()){
				vRetResult.addElement(rs.getString(1));//marc
				vRetResult.addElement(rs.getString(2));//contact
				vRetResult.addElement(rs.getString(3));//pos
				vRetResult.addElement(rs.getString(4));//house
				vRetResult.addElement(rs.getString(5));//city
				vRetResult.addElement(rs.getString(6));//prov
				vRetResult.addElement(rs.getString(7));//country
				vRetResult.addElement(rs.getString(8));//zipc
				vRetResult.addElement(rs.getString(9));//email
				vRetResult.addElement(rs.getString(10));//tel
				vRetResult.addElement(rs.getString(11));//fax
				vRetResult.addElement(rs.getString(12));//class
				vRetResult.addElement(rs.getString(13));//stat month
			}			
			rs.close();
			
			// An empty table yields null with a message instead of an empty Vector.
			if(vRetResult.size() != 0)
				return vRetResult;
			strErrMsg = "Information not created.";
			return null;
		}
		catch(SQLException sqlE){
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query",strErrorToLog,"lms.MgmtSysInfo","saveInfo(..)");
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
			return null;
		}
	}
}

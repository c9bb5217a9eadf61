/*
 * Runs library catalogue searches, material-type upkeep, citation building and borrowing-history
 * lookups for one web request. The request is kept in the inherited req field, and each method
 * reads its form fields through WebInterface. Every failure path sets strErrMsg before it returns
 * null, and callers read that message through getErrMsg. Results are flat Vectors in which each
 * record takes a fixed number of consecutive slots. searchBookOPAC first repairs catalogue data,
 * then stages matching book indexes in a temporary table across up to three field conditions, and
 * finally reads one page and fills in copy details for each row.
 */
package lms;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import utility.ConstructSearch;
import utility.ConversionTable;
import utility.CreateTable;
import utility.DBOperation;
import utility.ErrorLog;
import utility.WebInterface;

/**
 * Per-call state (strErrMsg, defSearchSize, iElemCount) lives in plain instance fields, so each
 * call overwrites what the previous call left.
 */
public class Search extends ConstructSearch {

	/**
	 * Only the constructor clears this, so a message from an earlier failed call is still there
	 * after a later call succeeds.
	 */
	private String strErrMsg = null;
	/**
	 * Page size passed to executeQuery. Print mode (print_pg=1) sets it to 0, and it stays 0 for
	 * any later search on the same instance.
	 */
	public int defSearchSize = 25;
	/**
	 * Slots per record in the last searchBookOPAC result. Callers step through that Vector by this
	 * amount.
	 */
	private int iElemCount = 0;
	
	/**
	 * The stored request is what every WebInterface, session read and getSession call in this
	 * class works from.
	 */
	public Search(HttpServletRequest req){
		strErrMsg = null;
		super.req = req;
		iElemCount =0;
	}
	
	
	public String getErrMsg() { return strErrMsg;}
	/**
	 * Only searchBookOPAC sets this (to 26), so it is 0 after any other call on a new instance.
	 */
	public int getElemCount() { return iElemCount;}
	
	/** whether the session's rights (svhAuth) are the librarian's, as BookReservation reads them: all modules, or cataloguing */
	private boolean hasLibrarianRights() {
		// getSession(false) returns null when no session exists, and in that case the method
		// yields false instead of creating a session.
		HttpSession session = super.req.getSession(false);
		Hashtable svhAuth = session == null ? null : (Hashtable)session.getAttribute("svhAuth");
		// True when svhAuth has exactly one entry and it is keyed ALL, or when it has any
		// LIB_CATALOGING entry. A table with ALL plus one other key passes only through the second
		// test.
		return svhAuth != null && ((svhAuth.size() == 1 && svhAuth.get("ALL") != null) || svhAuth.get("LIB_CATALOGING") != null);
	}
	
	/** returns the value as a plain whole number, or null if it is not one */
	private String getNumericValue(String strValue) {
		// Null gives null. Otherwise the trimmed text is parsed as a long and printed back, so "
		// 007 " becomes "7", "-3" stays "-3", and "12a", "" or a number beyond the long range give
		// null.
		if(strValue == null)
			return null;
		try {
			// The returned text holds only digits and an optional leading minus, and callers
			// splice it straight into SQL text.
			return Long.toString(Long.parseLong(strValue.trim()));
		}catch(NumberFormatException nfe) {
			return null;
		}
	}
	
	
	/** iAction: 0 = delete, 1 = add, 4 = view all */
	public Vector operateOnMaterialType(DBOperation dbOP ,int iAction){
		// Delete and add return this empty Vector on success. View fills it with index, name and
		// icon triples. Any other iAction returns it empty without touching the database.
		Vector vRetResult = new Vector();
		WebInterface WI = new WebInterface(super.req);
		
		String strSQLQuery = null;
		ResultSet rs = null;
		
		// Only the delete branch uses info_index, and it must be present and numeric there.
		String strInfoIndex = WI.fillTextValue("info_index");
		
		if(iAction == 0 &&
		strInfoIndex.length() == 0){
			strErrMsg = "Material type reference is missing.";
			return null;
		}
		if(iAction == 0){
		  strInfoIndex = getNumericValue(strInfoIndex);
		  if(strInfoIndex == null){
			strErrMsg = "Invalid material type reference.";
			return null;
		  }
		  try{
		   	// Autocommit is turned off so that the delete is committed or rolled back as one step.
		   	// Every exit from this block turns autocommit back on.
		   	dbOP.forceAutoCommitToFalse();
		    strSQLQuery = 
		      "select book_index from lms_lc_main where material_type_index="+strInfoIndex;
		    // A non-null result means some catalogue row still points at this type, so nothing is
		    // deleted.
		    if(dbOP.getResultOfAQuery(strSQLQuery,0) != null){
		      strErrMsg = "Material type is in use, cannot delete.";
		      dbOP.forceAutoCommitToTrue();
		      return null;
		    }
		    
		    strSQLQuery = "delete lms_mat_type "+
		    "WHERE material_type_index="+strInfoIndex;
		    
			// A -1 result is turned into an SQLException so that the catch rolls back and reports
			// "Error in query".
			if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1)
			 	throw new SQLException();
				dbOP.commitOP();
		   	dbOP.forceAutoCommitToTrue();
		    
		  }catch(Exception e){
		   	dbOP.rollbackOP();
		   	dbOP.forceAutoCommitToTrue();
					System.out.println("strSQLQuery: "+strSQLQuery);
		   	e.printStackTrace();
		   	strErrMsg = "Error in query";
		   	return null;
		  }
		}
		
		if(iAction == 4){
		  try{
		    // Each row adds three slots (material_type_index, material_type, icon_name), ordered
		    // by type name.
		    strSQLQuery =  " select material_type_index, material_type, icon_name  FROM lms_mat_type order by material_type ";
		    rs = dbOP.executeQuery(strSQLQuery);
		    while(rs.next()){
		    	vRetResult.addElement(rs.getString(1));
		    	vRetResult.addElement(rs.getString(2));
		    	vRetResult.addElement(rs.getString(3));
		    }
		    rs.close();
		    return vRetResult;
		  }catch(Exception e){
					System.out.println("strSQLQuery: "+strSQLQuery);
		      e.printStackTrace();
		      strErrMsg = "Error in query";
		      return null;
		  }
		}
		
		if(iAction == 1){
			String strMaterialType = WI.fillTextValue("material_type");
			if(strMaterialType.length() == 0){
				strErrMsg = "Material Type cannot be emptied.";
				return null;
			}
			// The prepared value is used both in the lookup and in the insert, so the duplicate
			// check compares the same text that gets stored.
			strMaterialType = WI.getInsertValueForDB(strMaterialType, true, null);
		  try{
		    
		     	dbOP.forceAutoCommitToFalse();
		    strSQLQuery = "SELECT material_type_index FROM lms_mat_type "+
		    " WHERE material_type = "+strMaterialType;
						
		    // Duplicates are found by exact equality on material_type. An existing name sets the
		    // error and inserts nothing.
		    if(dbOP.getResultOfAQuery(strSQLQuery,0) == null){
		    
				// iAction is always 1 inside this branch, so the insert statement is always built
				// here.
				if(iAction == 1){
					strSQLQuery = "insert into lms_mat_type(MATERIAL_TYPE) values("+strMaterialType+")";
				}
		    		    	
				// As in the delete branch, -1 becomes an exception so the catch path rolls back.
				if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1)
				 	throw new SQLException();
				dbOP.commitOP();
		    	dbOP.forceAutoCommitToTrue();
		    	return vRetResult;
		    }else{
		    	strErrMsg = "Material type already exist.";
		    	dbOP.forceAutoCommitToTrue();
		    	return null;
		    }   
		  }catch(Exception e){
		   	dbOP.rollbackOP();
		   	dbOP.forceAutoCommitToTrue();
					System.out.println("strSQLQuery: "+strSQLQuery);
		   	e.printStackTrace();
		   	strErrMsg = "Error in query";
		   	return null;
		  }
		}
		
		return vRetResult;
		}
	
	/**
	 * Looks up a catalogue record by accession number through a bound parameter. The inner joins
	 * drop any book that lacks a status, material type, ctype, book location or library location
	 * row. Only the publisher join is outer, so slots 6 to 8 can be null.
	 */
	public Vector getBookOPACInformation(DBOperation dbOP, String strAccession){
		
		Vector vRetResult = new Vector();
		String strSQLQuery = null;
		ResultSet rs = null;
	
		try{
			 	strSQLQuery = 
			 	" select LMS_LC_MAIN.book_index,ACCESSION_NO,BARCODE_NO,BOOK_TITLE,BOOK_SUB_TITLE,CALL_NUMBER, "+
			 	" LMS_LC_PUBLISHER.PUBLISHER,PUBLISHER_PLACE," +
			 	" PUBLISHER_DATE, "+ //8
			 	" LMS_BOOK_STAT_REF.STATUS,LMS_MAT_TYPE.MATERIAL_TYPE, "+
			 	" LMS_MAT_TYPE.ICON_NAME,AUTHOR_NAME,CHECK_OUT,LMS_LIBRARY_LOC.LOC_NAME, "+
			 	" LMS_BOOK_LOC.location, parent_book_index,LMS_LC_MAIN.BOOK_ISBN,BOOK_EDTION "+
			 	" from LMS_LC_MAIN "+
			 	" join LMS_BOOK_STAT on (LMS_BOOK_STAT.book_index = LMS_LC_MAIN.book_index) "+
			 	" left join LMS_LC_PUBLISHER on (LMS_LC_PUBLISHER.PUBLISHER_INDEX = LMS_LC_MAIN.PUBLISHER_INDEX) "+
			 	" join LMS_BOOK_STAT_REF on (LMS_BOOK_STAT_REF.BS_REF_INDEX = LMS_BOOK_STAT.BS_REF_INDEX) "+
			 	" join LMS_MAT_TYPE on (LMS_MAT_TYPE.MATERIAL_TYPE_INDEX = lms_lc_main.MATERIAL_TYPE_INDEX) "+
			 	" join LMS_CLOG_CTYPE on (LMS_CLOG_CTYPE.CTYPE_INDEX = LMS_LC_MAIN.CTYPE_INDEX) "+
			 	" join LMS_BOOK_LOC on (LMS_BOOK_LOC.book_loc_index = lms_lc_main.book_loc_index) "+
			 	" join LMS_LIBRARY_LOC on (LMS_LIBRARY_LOC.LOC_INDEX = lms_lc_main.LOC_INDEX) "+
			 	" where LMS_LC_MAIN.ACCESSION_NO=? "+
			 	" and LMS_LC_MAIN.is_valid=1 and LMS_LC_MAIN.is_del = 0 ";
			 	
			 	PreparedStatement pstmtGetBook = dbOP.getPreparedStatement(strSQLQuery);
			 	pstmtGetBook.setString(1, strAccession);
			 	rs = pstmtGetBook.executeQuery();
					// Each matching row adds nineteen slots, and the citation builders read only
					// the first record's slots.
					while(rs.next()){
					vRetResult.addElement(rs.getString(1)); // 0
					vRetResult.addElement(rs.getString(2)); // 1
					vRetResult.addElement(rs.getString(3)); // 2
					vRetResult.addElement(rs.getString(4)); // 3
					vRetResult.addElement(rs.getString(5)); // 4
					vRetResult.addElement(rs.getString(6)); // 5
					vRetResult.addElement(rs.getString(7)); // 6
					vRetResult.addElement(rs.getString(8)); // 7
					vRetResult.addElement(rs.getString(9)); // 8
					vRetResult.addElement(rs.getString(10)); // 9
					vRetResult.addElement(rs.getString(11)); // 10
					vRetResult.addElement(rs.getString(12)); // 11
					vRetResult.addElement(rs.getString(13)); // 12 
					vRetResult.addElement(rs.getString(14)); // 13
					vRetResult.addElement(rs.getString(15)); // 14
					vRetResult.addElement(rs.getString(16)); // 15
					vRetResult.addElement(rs.getString(17)); // 16
					vRetResult.addElement(rs.getString(18)); // 17
					vRetResult.addElement(rs.getString(19)); // 18
				}
				rs.close();
					// No matching row sets "Bibliographic citation is not available." and returns
					// null.
					if(vRetResult.size() != 0)
						return vRetResult;
						
				strErrMsg = "Bibliographic citation is not available.";
			 	return null;
			 	
			}catch(Exception e){
						System.out.println("strSQLQuery: "+strSQLQuery);
			 	e.printStackTrace();
			 	strErrMsg = "Error in query";
			 	return null;
			}
		
		
	}
	
	/**
	 * Builds the string in this order: author, date, title, subtitle, place, publisher. Each piece
	 * goes through getStrValue with the separator that follows it, and title and subtitle are
	 * wrapped in <i> tags.
	 */
	public String getAPAFormat(Vector vRetResult){
		
		/*
		 indices used: 3 BOOK_TITLE, 4 BOOK_SUB_TITLE, 6 PUBLISHER,
		 7 PUBLISHER_PLACE, 8 PUBLISHER_DATE, 12 AUTHOR_NAME, 18 BOOK_EDTION
		 */
		
		String strFormat = "";
		WebInterface WI = new WebInterface(super.req);
		
		
		strFormat = WI.getStrValue((String)vRetResult.elementAt(12),""," ","");
		strFormat += WI.getStrValue((String)vRetResult.elementAt(8),"(","). ","");
		strFormat += "<i>"+WI.getStrValue((String)vRetResult.elementAt(3),"",": ","")+"</i>";
		strFormat += "<i>"+WI.getStrValue((String)vRetResult.elementAt(4),"",". ","")+"</i>";
		strFormat += WI.getStrValue((String)vRetResult.elementAt(7),"",": ","");
		strFormat += WI.getStrValue((String)vRetResult.elementAt(6),"",".","");
	
		return strFormat;
		
	}
	
	
	/**
	 * Author, title, place, publisher, date. It uses the same slots, separators and markup as
	 * getMLAFormat, so both return the same text for any record.
	 */
	public String getChicagoFormat(Vector vRetResult){
		
		String strFormat = "";
		WebInterface WI = new WebInterface(super.req);
		
			
		strFormat = WI.getStrValue((String)vRetResult.elementAt(12),"",", ","");
		strFormat += "<i>"+WI.getStrValue((String)vRetResult.elementAt(3),"",". ","")+"</i>";
		strFormat += WI.getStrValue((String)vRetResult.elementAt(7),"",": ","");
		strFormat += WI.getStrValue((String)vRetResult.elementAt(6),"",", ","");
		strFormat += WI.getStrValue((String)vRetResult.elementAt(8),"",".","");
		
		return strFormat;
		
	}
	
	/**
	 * Author, date, italic title, edition (slot 18), publisher, then place. This is the only
	 * format that reads the edition slot.
	 */
	public String getHarvardFormat(Vector vRetResult){
		String strFormat = "";
		WebInterface WI = new WebInterface(super.req);
		
			
		strFormat = WI.getStrValue((String)vRetResult.elementAt(12),"",", ","");
		strFormat += WI.getStrValue((String)vRetResult.elementAt(8),"",", ","");
		strFormat += "<i>"+WI.getStrValue((String)vRetResult.elementAt(3),"",", ","")+"</i>";
		strFormat += WI.getStrValue((String)vRetResult.elementAt(18),""," ","");
		strFormat += WI.getStrValue((String)vRetResult.elementAt(6),"",", ","");
		strFormat += WI.getStrValue((String)vRetResult.elementAt(7),"",".","");
		
		return strFormat;
	}
	
	public String getMLAFormat(Vector vRetResult){
		String strFormat = "";
		WebInterface WI = new WebInterface(super.req);
		
			
		strFormat = WI.getStrValue((String)vRetResult.elementAt(12),"",", ","");
		strFormat += "<i>"+WI.getStrValue((String)vRetResult.elementAt(3),"",". ","")+"</i>";
		strFormat += WI.getStrValue((String)vRetResult.elementAt(7),"",": ","");
		strFormat += WI.getStrValue((String)vRetResult.elementAt(6),"",", ","");
		strFormat += WI.getStrValue((String)vRetResult.elementAt(8),"",".","");
	
		return strFormat;
	}
	
	
	/**
	 * Returns four strings in the order APA, Chicago, Harvard, MLA. It returns null when the
	 * lookup fails, with strErrMsg already set by getBookOPACInformation.
	 */
	public Vector getBiblioCitation(DBOperation dbOP, String strAccessionNumber){
		Vector vRetResult = new Vector();
		
		// The empty Vector created above is replaced here. The returned record is then formatted
		// four times and replaced again by the strings.
		vRetResult = getBookOPACInformation(dbOP, strAccessionNumber);
		if(vRetResult == null)
			return null;
		
		String strAPAFormat = getAPAFormat(vRetResult);
		String strChicagoFormat = getChicagoFormat(vRetResult);
		String strHarvardFormat = getHarvardFormat(vRetResult);
		String strMLAFormat = getMLAFormat(vRetResult);
		
		vRetResult = new Vector();
		vRetResult.addElement(strAPAFormat);
		vRetResult.addElement(strChicagoFormat);
		vRetResult.addElement(strHarvardFormat);
		vRetResult.addElement(strMLAFormat);
		
		return vRetResult;
	}
	
	
	
	/**for the author_name field both author_name and the added entry names
	 *(LMS_LC_BI_AE.name) are searched */
	public Vector searchBookOPAC(DBOperation dbOP){
		// Data is repaired before the search. Main entries that are invalid but still have valid
		// copies are re-pointed first. Then the insert below gives status 1 to every valid book
		// with no LMS_BOOK_STAT row, because the final select inner-joins that table and would
		// otherwise drop such books.
		fixMainCopyDiscrepancy(dbOP);
	
		/**fixes if book_stat is missing*/
		String strSQLQuery = 
		"insert into LMS_BOOK_STAT (BOOK_INDEX,BS_REF_INDEX) "+
		"select book_index, 1 from lms_lc_main where not exists "+
		"(select * from LMS_BOOK_STAT where LMS_BOOK_STAT.book_index = lms_lc_main.book_index)"+
		" and is_valid = 1";

		// The result is not checked, so a failed repair does not stop the search.
		dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false); 

		
		Vector vRetResult = new Vector();
		WebInterface WI = new WebInterface(super.req);
		
		String strSubHeading = WI.fillTextValue("SUB_HEADING");
		String strLibraryLoc = WI.fillTextValue("library_loc");
		String strSubIndex = WI.fillTextValue("sub_index");
		// An empty value means no filter. A non-empty value must be a whole number, otherwise it
		// becomes null and the search stops with "Invalid search parameter."
		if(strSubHeading.length() > 0)
			strSubHeading = getNumericValue(strSubHeading);
		if(strLibraryLoc.length() > 0)
			strLibraryLoc = getNumericValue(strLibraryLoc);
		if(strSubIndex.length() > 0)
			strSubIndex = getNumericValue(strSubIndex);
		if(strSubHeading == null || strLibraryLoc == null || strSubIndex == null){
			strErrMsg = "Invalid search parameter.";
			return null;
		}
		
		// A session must already exist here. The school code comes from the session, then from
		// dbOP, and falls back to empty. A "CIT" prefix changes which connector joins field 3.
		String strSchCode = (String)req.getSession(false).getAttribute("school_code");
		if(strSchCode == null)
			strSchCode = dbOP.getSchoolIndex();
		if(strSchCode == null)
			strSchCode = "";
		boolean bolIsCIT = (strSchCode.startsWith("CIT"));

		
		// A missing jumpto defaults to "0", and both "0" and print mode mean page 1. Print mode
		// also sets the page size to 0.
		String strJumpTo = WI.getStrValue(WI.fillTextValue("jumpto"),"0");
		
		if(WI.fillTextValue("print_pg").compareTo("1") == 0 ) {
			defSearchSize = 0;
			strJumpTo = "1";
		}
		
		if (strJumpTo.compareTo("0") == 0) {strJumpTo="1";}
		
		
		String strCon = null;
		
		CreateTable CT = new CreateTable();
		// The temporary table holds the book_index_ values matched by the three field conditions.
		// It is dropped on the empty-result path and at the end.
		String strTempTable = CT.createUniqueTable(dbOP, "(book_index_ int)");
		
		// These one-element arrays are reused for all three fields. astrFieldName[0] keeps the
		// last field name set, and the check after field 3 uses it to decide whether any field
		// condition ran.
		String[] astrFieldName = {""};
		String[] astrFieldValue = {""};
		String[] astrCon = {""};
		boolean[] abolIsString = {true};
		
		String strBooleanCon = "";
		String strTempCon = "";
		
		if(WI.fillTextValue("search_field1_val").length()>0){
			
			astrFieldName[0] = WI.fillTextValue("search_field1");
			astrCon[0] 	 = WI.fillTextValue("title_con");
			astrFieldValue[0]= WI.fillTextValue("search_field1_val");
			// The field name "all" gives an empty condition, so every valid book is inserted. Only
			// fields 1 and 3 treat "all" this way.
			if(astrFieldName[0].equals("all")){
				strCon = "";
			}else{
				strCon = super.constructCondition(astrFieldName,astrFieldValue,astrCon,abolIsString);
			}	
			
			
			
			// author_name also matches the added entry names in LMS_LC_BI_AE
			
			if(astrFieldName[0].equals("author_name")){
				
				// For author_name a second condition on the added-entry name column is built.
				// substring(5) drops the first five characters, the leading " and " the code
				// expects from constructCondition, so that both tests can be joined with or inside
				// one parenthesis.
				astrFieldName[0] = " name ";
				strTempCon = super.constructCondition(astrFieldName,astrFieldValue,astrCon,abolIsString);
				
				strCon = " and ("+strCon.substring(5)+" or exists( select * from LMS_LC_BI_AE where IS_VALID = 1 "+
							" and BOOK_INDEX = LMS_LC_MAIN.BOOK_INDEX "+strTempCon+" )) ";
				
			
			}else if(astrFieldName[0].equals("term_type")){
				//get SH and compile to strCon

				strCon = " and exists "+
						"(select * from LMS_LC_SH where LMS_LC_SH.book_index = lms_lc_main.book_index "+
								strCon +")";
			
			}else if(astrFieldName[0].equals("publisher")){
	
				// term_type, publisher and series_name conditions are wrapped in exists subqueries
				// on LMS_LC_SH, LMS_LC_PUBLISHER and LMS_LC_BI_AD, each tied to the current
				// lms_lc_main row. Any other field name filters lms_lc_main directly.
				strCon = " and exists "+
						"(select * from LMS_LC_PUBLISHER where LMS_LC_PUBLISHER.publisher_index = lms_lc_main.publisher_index "+
								strCon +")";
			
			
			}else if(astrFieldName[0].equals("series_name")){

				strCon = " and exists "+
						"(select * from LMS_LC_BI_AD where LMS_LC_BI_AD.book_index = lms_lc_main.book_index "+
									strCon +")";
			
			}
			
			// Field 1 always inserts. Later or steps can insert the same index again, which is
			// harmless because the final select only tests exists against this table.
			strSQLQuery = "insert into "+strTempTable+" select book_index from lms_lc_main where is_valid = 1 " + strCon;
			
			dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
			

		}
		
		if(WI.fillTextValue("search_field2_val").length() > 0){
			
			
			astrFieldName[0]  = WI.fillTextValue("search_field2");
			astrFieldValue[0] = WI.fillTextValue("search_field2_val");
			astrCon[0]	= WI.fillTextValue("sh_con");
			
			// boolean_1 applies only when field 1 had a value. Otherwise the connector is empty
			// and field 2 simply inserts.
			if(WI.fillTextValue("search_field1_val").length()>0){
				strBooleanCon = WI.fillTextValue("boolean_1");
			}else{
				strBooleanCon = "";
			}		

			strCon = super.constructCondition(astrFieldName,astrFieldValue,astrCon,abolIsString);
			
			if(astrFieldName[0].equals("author_name")){

				astrFieldName[0] = " name ";
				strTempCon = super.constructCondition(astrFieldName,astrFieldValue,astrCon,abolIsString);
				strCon = " and ("+strCon.substring(5)+" or exists( select * from LMS_LC_BI_AE where IS_VALID = 1 "+
				" and BOOK_INDEX = LMS_LC_MAIN.BOOK_INDEX "+strTempCon+" )) ";
				
			}else if(astrFieldName[0].equals("term_type")){
				//get SH and compile to strCon

				strCon = " and exists "+
						"(select * from LMS_LC_SH where LMS_LC_SH.book_index = lms_lc_main.book_index "+
						strCon +")";
			
			}else if(astrFieldName[0].equals("publisher")){

				strCon = " and exists "+
						"(select * from LMS_LC_PUBLISHER where LMS_LC_PUBLISHER.publisher_index = lms_lc_main.publisher_index "+
						strCon +")";
				
			
			}else if(astrFieldName[0].equals("series_name")){

				strCon = " and exists "+
						"(select * from LMS_LC_BI_AD where LMS_LC_BI_AD.book_index = lms_lc_main.book_index "+
						strCon +")";
			
			}
			
					
			// and/not delete from the staged set, while or and an empty connector insert into it.
			// Example: field 1 matches books 1, 2 and 3, and field 2 matches 2 and 4. "and" leaves
			// {2}, "or" gives {1,2,3,4}, and "not" leaves {1,3}.
			if(strBooleanCon.equals("and")){
				//keep only the entries that also match this condition
					
				strSQLQuery = "delete from "+strTempTable+
									" where not exists (select * from lms_lc_main where book_index = book_index_ and is_valid = 1 "+ strCon + ")";
				
			}else if(strBooleanCon.equals("or")){
				//add the entries matching this condition
				
				strSQLQuery = "insert into "+strTempTable+" select book_index from lms_lc_main where is_valid = 1 " + strCon;
				
				
			}else if(strBooleanCon.equals("not")){
				//remove the entries matching this condition
				
				strSQLQuery = "delete from "+strTempTable+
									" where exists (select * from lms_lc_main where book_index = book_index_ and is_valid = 1 "+ strCon + ")";
				
				
			}else if(strBooleanCon.length() == 0){
				
				//add the entries matching this condition
				
				strSQLQuery = "insert into "+strTempTable+" select book_index from lms_lc_main where is_valid = 1 " + strCon;
				
				
			}
			
			// do execute here...
			dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
			
		}
		if(WI.fillTextValue("search_field3_val").length() > 0){
			
			astrFieldName[0]  = WI.fillTextValue("search_field3");
			astrFieldValue[0] = WI.fillTextValue("search_field3_val");
			astrCon[0]	= WI.fillTextValue("author_con");
			
			// Without a CIT code, boolean_2 is used when field 2 had a value. With a CIT code,
			// boolean_1 is used when field 1 had a value, whatever field 2 holds. Otherwise the
			// connector is empty and field 3 inserts, so fields 1 and 3 alone are combined like
			// or.
			if(WI.fillTextValue("search_field2_val").length() > 0 && !bolIsCIT){
				strBooleanCon = WI.fillTextValue("boolean_2");
			}else if(bolIsCIT && WI.fillTextValue("search_field1_val").length()>0){
				strBooleanCon = WI.fillTextValue("boolean_1");
			}else{
				strBooleanCon = "";
			}
			
			if(astrFieldName[0].equals("all")){
				strCon = "";
			}else{
				strCon = super.constructCondition(astrFieldName,astrFieldValue,astrCon,abolIsString);
			}
			
			
			// author_name also matches the added entry names in LMS_LC_BI_AE
			
			if(astrFieldName[0].equals("author_name")){
				
				astrFieldName[0] = " name ";
				strTempCon = super.constructCondition(astrFieldName,astrFieldValue,astrCon,abolIsString);
				
				strCon = " and ("+strCon.substring(5)+" or exists( select * from LMS_LC_BI_AE where IS_VALID = 1 "+
							" and BOOK_INDEX = LMS_LC_MAIN.BOOK_INDEX "+strTempCon+" )) ";
				
			
			}else if(astrFieldName[0].equals("term_type")){
				//get SH and compile to strCon

				strCon = " and exists "+
						"(select * from LMS_LC_SH where LMS_LC_SH.book_index = lms_lc_main.book_index "+
								strCon +")";
			
			}else if(astrFieldName[0].equals("publisher")){

				strCon = " and exists "+
						"(select * from LMS_LC_PUBLISHER where LMS_LC_PUBLISHER.publisher_index = lms_lc_main.publisher_index "+
								strCon +")";
				
			
			}else if(astrFieldName[0].equals("series_name")){

				strCon = " and exists "+
						"(select * from LMS_LC_BI_AD where LMS_LC_BI_AD.book_index = lms_lc_main.book_index "+
							strCon +")";
			
			}
			
			
			if(strBooleanCon.equals("and")){
				//keep only the entries that also match this condition
					
				strSQLQuery = "delete from "+strTempTable+
									" where not exists (select * from lms_lc_main where book_index = book_index_ and is_valid = 1 "+ strCon + ")";
				
				
			}else if(strBooleanCon.equals("or")){
				//add the entries matching this condition
				
				strSQLQuery = "insert into "+strTempTable+" select book_index from lms_lc_main where is_valid = 1 " + strCon;
				
				
			}else if(strBooleanCon.equals("not")){
				//remove the entries matching this condition
				
				strSQLQuery = "delete from "+strTempTable+
									" where exists (select * from lms_lc_main where book_index = book_index_ and is_valid = 1 "+ strCon + ")";
				
				
			}else if(strBooleanCon.length() == 0){
				
				//add the entries matching this condition
				
				strSQLQuery = "insert into "+strTempTable+" select book_index from lms_lc_main where is_valid = 1 " + strCon;
				
				
 			}
			
			// do execute here...
			dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
			
		}
		
		// After an author search the name is " name ", which is still non-empty, so the staged set
		// applies. With no field value at all, the name stays "" and no staging filter is added.
		if(astrFieldName[0].length() > 0)
		   strCon = " and exists (select * from "+strTempTable+" where book_index_ = lms_lc_main.book_index) ";
		else
		   strCon = "";
		

		//extra condition for sh
		String[] astrFieldName1 	= {"LMS_LC_SH.TERM_TYPE"};
		// Optional subject-heading term filter. A null result from constructCondition is treated
		// as no filter.
		String[] astrFieldValue1 	= {WI.fillTextValue("sh_value")};
		String[] astrCon1 		= {WI.fillTextValue("sh_con_2")};
		boolean[] abolIsString1 	= {true};
		String strExtraCon = super.constructCondition(astrFieldName1,astrFieldValue1,astrCon1,abolIsString1);
		if(strExtraCon == null) strExtraCon = "";
		
		//add extra condition if it is part of the search...
		if(strSubHeading.length() > 0){
			// The sub-heading index was checked as numeric above, so it can be appended directly.
			strExtraCon += " and LMS_LC_SH.SUB_HEADING_INDEX = "+strSubHeading;
		}
		
		
		//Sort by
		String strSortBy1 = WI.fillTextValue("sort_by1");
		String strSortBy2 = WI.fillTextValue("sort_by2");
		// The default sort of accession number then title is used only when all three sort fields
		// are empty.
		if (strSortBy1.length()==0 && strSortBy2.length()==0 && WI.fillTextValue("sort_by3").length()==0) {
			strSortBy1 = "ACCESSION_NO";
			strSortBy2 = "BOOK_TITLE";
		}
		String[] astrSortByFieldName = {strSortBy1, strSortBy2, WI.fillTextValue("sort_by3")};
		String[] astrAscDesc = {WI.fillTextValue("sort_by1_con"), WI.fillTextValue("sort_by2_con"), WI.fillTextValue("sort_by3_con")};
		
		//check if show available...
		if(WI.fillTextValue("show_available").equals("1")){
			// Show-available keeps only rows whose status is 1 or missing. The update below then
			// sets status 1 on valid main entries that have at least one valid copy with status 1
			// or no status.
			strCon += " and (LMS_BOOK_STAT.BS_REF_INDEX is null or LMS_BOOK_STAT.BS_REF_INDEX =1)";
		
			
			strSQLQuery = 
			"update LMS_BOOK_STAT set bs_ref_index = 1 "+
				" from LMS_BOOK_STAT as LBS "+
				" where bs_ref_index <> 1 "+
				" and exists (select * from lms_lc_main "+
				" join lms_book_stat on (lms_book_stat.book_index = lms_lc_main.book_index)"+
				" where is_valid =1 and (bs_ref_index is null or bs_ref_index = 1)"+
				" and lms_lc_main.parent_book_index = LBS.book_index)"+
				" and exists(select * from lms_lc_main where is_valid = 1 and parent_book_index is null "+
				" and book_index=LBS.book_index)";
			
			
			// The update runs with autocommit off, and the rollbackOP after the page is read
			// undoes it. So the changed status only shapes this one result.
			dbOP.forceAutoCommitToFalse();
			dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
			
		}if(strLibraryLoc.length()>0){
			// loc_index and sub_index were both checked as whole numbers before being
			// concatenated. show_checkout filters on any non-empty value.
			strCon += " and lms_lc_main.loc_index = "+strLibraryLoc;
		}if(WI.fillTextValue("show_checkout").length() >0){  
		  strCon += " and CHECK_OUT = 1 ";
		}if(strSubIndex.length() > 0){
		  strCon += " and exists (select * from LMS_LC_TARGET_SUBJECT " +
		  		"where LMS_LC_TARGET_SUBJECT.book_index = lms_lc_main.book_index "+
		  		"and sub_index = "+strSubIndex+")";
		}
			
		
		// There are 26 columns. Slots 0 to 17 are catalogue data, the three null columns reserve
		// slots 18 to 20 for the accession list, available count and total count filled below, and
		// slots 21 to 25 are the periodical fields.
		strSQLQuery = 
		" select distinct LMS_LC_MAIN.book_index"+
		",ACCESSION_NO,BARCODE_NO,BOOK_TITLE,BOOK_SUB_TITLE,CALL_NUMBER,PUBLISHER_DATE, PUBLISHER_PLACE,BOOK_ISBN"+
		", LMS_LC_PUBLISHER.PUBLISHER,LMS_BOOK_STAT_REF.STATUS" +
		",LMS_MAT_TYPE.MATERIAL_TYPE,LMS_MAT_TYPE.ICON_NAME"+
		",AUTHOR_NAME,CHECK_OUT,LMS_LIBRARY_LOC.LOC_NAME"+
		",LMS_BOOK_LOC.location, parent_book_index, null, null, null "+
		", periodic_month, periodic_date, periodic_year, is_periodic, subject_of_article"+
		" from LMS_LC_MAIN "+
		" left join LMS_LC_PUBLISHER on (LMS_LC_PUBLISHER.PUBLISHER_INDEX = LMS_LC_MAIN.PUBLISHER_INDEX) "+     
		" join LMS_BOOK_STAT on (LMS_BOOK_STAT.book_index = LMS_LC_MAIN.book_index) "+
		" join LMS_BOOK_STAT_REF on (LMS_BOOK_STAT.BS_REF_INDEX = LMS_BOOK_STAT_REF.BS_REF_INDEX) "+
		" left join LMS_MAT_TYPE on (LMS_MAT_TYPE.MATERIAL_TYPE_INDEX = lms_lc_main.MATERIAL_TYPE_INDEX) "+
		" join LMS_CLOG_CTYPE on (LMS_CLOG_CTYPE.CTYPE_INDEX = LMS_LC_MAIN.CTYPE_INDEX) "+
		" join LMS_BOOK_LOC on (LMS_BOOK_LOC.book_loc_index = lms_lc_main.book_loc_index) "+
		" join LMS_LIBRARY_LOC on (LMS_LIBRARY_LOC.LOC_INDEX = lms_lc_main.LOC_INDEX)"; 
		
		// LMS_LC_SH is joined only when the extra condition exists, because only that condition
		// refers to its columns.
		if(strExtraCon.length() > 0)
		   strSQLQuery += " left join LMS_LC_SH on (LMS_LC_SH.book_index = lms_lc_main.book_index) ";
		   
		// Only main entries (parent_book_index null) are listed. Their copies are counted in the
		// per-row loop instead.
		strSQLQuery += " where LMS_LC_MAIN.is_valid=1 and parent_book_index is null "+strExtraCon+strCon+
		super.constructSortByCondition(astrSortByFieldName, astrAscDesc);
		
		try{
			// This value must equal the number of selected columns, or the slot offsets used below
			// go wrong.
			iElemCount = 26;
			vRetResult = executeQuery(strSQLQuery, iElemCount,dbOP, strJumpTo,defSearchSize);
			// Rollback runs even when no show_available update was made, and autocommit is
			// restored either way.
			dbOP.rollbackOP();
			dbOP.forceAutoCommitToTrue();
			
			// An empty page drops the temporary table before returning null.
			if(vRetResult == null || vRetResult.size() == 0){
				strErrMsg = "No result found.";
				CT.dropUniqueTable(dbOP, strTempTable);
				return null;
			}
			
			//get total copies, and available copies.
			strSQLQuery = 
			"select accession_no, BS_REF_INDEX from lms_lc_main "+
			" join LMS_BOOK_STAT on (LMS_BOOK_STAT.book_index = lms_lc_main.book_index) "+
			"where is_valid = 1 and (parent_book_index = ? or lms_lc_main.book_index = ?) "+
			" order by accession_no";
			
			PreparedStatement pstmtGetCopyInfo = dbOP.getPreparedStatement(strSQLQuery);
			
			
			int iNoOfCopy = 0;
			int iAvailableCopy = 0;
			String strAccessionNo = null;
			int iBookIndex = 0;
			ResultSet rs = null;
			
				
				// For each row, the accessions are joined with <br>, and any copy whose status is
				// not 1 is wrapped in red font. Example: A1 with status 1 and A2 with status 2
				// give "A1<br><font color='red'>A2</font>", available 1, total 2.
				for(int i = 0 ; i < vRetResult.size(); i+=iElemCount){
					
					iBookIndex = Integer.parseInt((String)vRetResult.elementAt(i));
					pstmtGetCopyInfo.setInt(1, iBookIndex);
					pstmtGetCopyInfo.setInt(2, iBookIndex);
					rs = pstmtGetCopyInfo.executeQuery();
					while(rs.next()){
						if(strAccessionNo == null){
							strAccessionNo = rs.getString(1);
							if(rs.getInt(2) != 1) {
								strAccessionNo = "<font color='red'>"+strAccessionNo+"</font>";
							}
						}else{
							if(rs.getInt(2) != 1) {
								strAccessionNo = strAccessionNo + "<br>"+"<font color='red'>"+rs.getString(1)+"</font>";
							}else { 
								strAccessionNo = strAccessionNo + "<br>"+rs.getString(1);                               
							}
						}
						++iNoOfCopy;
						if(rs.getInt(2) == 1)
							++iAvailableCopy;
					}
					rs.close();
					
					// Writes into the slots reserved by the null columns (offsets 18, 19, 20) of
					// the record that starts at i.
					vRetResult.setElementAt(strAccessionNo,i+18);
					vRetResult.setElementAt(Integer.toString(iAvailableCopy),i+19);
					vRetResult.setElementAt(Integer.toString(iNoOfCopy),i+20);
					
					// The counters are reset so each record counts only its own copies.
					iNoOfCopy = 0;
					iAvailableCopy = 0;
					strAccessionNo = null;
				}
				
			
			
			
			
		}catch(SQLException sqlE){
			// On an SQL error the result becomes null and the transaction is rolled back, and the
			// temporary table is still dropped below.
			strErrMsg = "Error in SQL Query. Please try again.";
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
			vRetResult = null;
			dbOP.rollbackOP();
			dbOP.forceAutoCommitToTrue();
		}
			
			
		
		
		CT.dropUniqueTable(dbOP, strTempTable);
		return vRetResult;
	}
	
	
	/**call this function to fix discrepancies in LMS, main and copy*/
	private boolean fixMainCopyDiscrepancy(DBOperation dbOP){
		
		// Finds main entries marked invalid that still have valid copies. For each one, a copy
		// becomes the new main entry and the other copies are moved under it. Returns false on an
		// SQL error, after setting strErrMsg.
		String strSQLQuery = null;
		PreparedStatement pstmtChk = null;
		PreparedStatement pstmtUpdateMain = null;
		PreparedStatement pstmtUpdateCopy = null;
		
		ResultSet rs = null;
		
		Vector vBookIndex = new Vector();
		
		//select invalid main entries that still have valid copies.
		strSQLQuery = "select book_index from lms_lc_main as T1 where parent_book_index is null and is_valid = 0"+
							" and exists (select * from lms_lc_main as T2 where T1.book_index = T2.parent_book_index and T2.is_valid = 1)";
		
		
		
		try{
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next())
				vBookIndex.addElement(rs.getString(1));
			
			
			rs.close();
			if(vBookIndex.size() == 0)
				return true;
			
			int iOldParentBookIndex = 0; 
			int iNewParentBookIndex = 0; 
			
			strSQLQuery = "select book_index from lms_lc_main where parent_book_index = ?";
			// No order by is given, so the copy promoted is whichever row the database returns
			// first. Invalid copies are included.
			pstmtChk = dbOP.getPreparedStatement(strSQLQuery);
			
			strSQLQuery = "update lms_lc_main set parent_book_index = null where book_index = ? ";
			pstmtUpdateMain = dbOP.getPreparedStatement(strSQLQuery);
			
			strSQLQuery = "update lms_lc_main set parent_book_index = ? where parent_book_index = ? ";
			pstmtUpdateCopy = dbOP.getPreparedStatement(strSQLQuery);
			
			// The list is consumed from the front, and an old main entry with no copy found is
			// skipped.
			while(vBookIndex.size() > 0){
				iOldParentBookIndex = Integer.parseInt((String)vBookIndex.remove(0));
				pstmtChk.setInt(1, iOldParentBookIndex);
				rs = pstmtChk.executeQuery();
				if(!rs.next()){
					rs.close();
					continue;

				}
				iNewParentBookIndex = rs.getInt(1);
				rs.close();
				//the first copy becomes the new main entry
				pstmtUpdateMain.setInt(1, iNewParentBookIndex);
				// The promoted row's parent is cleared before the copies are moved. Otherwise the
				// next update, which matches on the old parent, would make the new main entry
				// point at itself.
				pstmtUpdateMain.executeUpdate();
				//the other copies are moved to the new main entry
				pstmtUpdateCopy.setInt(1, iNewParentBookIndex);
				pstmtUpdateCopy.setInt(2, iOldParentBookIndex);
				// Every row still pointing at the old main entry is re-pointed to the promoted
				// copy.
				pstmtUpdateCopy.executeUpdate();
			}
			
			
			
		
		}catch(SQLException sqlE){
			sqlE.printStackTrace();
			strErrMsg = "Error in SQLQuery.";
			System.out.println(strSQLQuery);
			return false;
		}
		return true;
	}
	
	
	public Vector searchBookAcquisition(DBOperation dbOP){
		// Searches acquisition detail rows not yet linked to a catalogue book (book_index is
		// null), matching one column chosen by search_by.
		WebInterface WI = new WebInterface(super.req);

		String strSQLQuery = null;
		Vector vRetResult = new Vector();
		ResultSet rs = null;
		
		String strJumpTo = WI.getStrValue(WI.fillTextValue("jumpto"),"0");
		
		if(WI.fillTextValue("print_pg").compareTo("1") == 0 ) {
			defSearchSize = 0;
			strJumpTo = "1";
		}
		
		if (strJumpTo.compareTo("0") == 0) {
			strJumpTo="1";
		}
		
		String[] astrSearchBy = {"","BOOK_TITLE", "AUTHOR_NAME", "COPYRIGHT_DATE", "PUBLISHER", "SUPPLIER_NAME" };
		
		String strSearchBy = WI.fillTextValue("search_by");
		
		strSQLQuery = 
		"select SETUP_DTLS_INDEX, AUTHOR_NAME, EDITION, PUBLISHING, BOOK_TITLE, PURCHASE_PRICE, CURRENT_COPIES, "+
		" QTY_TO_BUY, LMS_ACQ_SETUP_DTLS.SUPPLIER_INDEX, UNIT_PRICE, IS_SELECTED, supplier_code, supplier_name, "+
		" LMS_ACQ_SETUP_DTLS.COPYRIGHT_DATE, LMS_ACQ_SETUP_DTLS.EDITOR, LMS_ACQ_SETUP_DTLS.DATE_PURCHASED, "+
		" LMS_ACQ_SETUP_DTLS.publisher_index,publisher, material_type_index "+
		" from LMS_ACQ_SETUP_DTLS "+
		" left join LMS_ACQ_SUPPLIER on (LMS_ACQ_SUPPLIER.supplier_index = LMS_ACQ_SETUP_DTLS.supplier_index) "+
		" left join LMS_LC_PUBLISHER on (LMS_LC_PUBLISHER.publisher_index = LMS_ACQ_SETUP_DTLS.publisher_index) "+
		" where book_index is null and "+
		astrSearchBy[Integer.parseInt(strSearchBy)]+" like ?";
		
		/*
		 0 SETUP_DTLS_INDEX"+
		 1 AUTHOR_NAME"+
		 2 EDITION"+
		 3 PUBLISHING"+
		 4 BOOK_TITLE"+
		 5 PURCHASE_PRICE"+
		 6 CURRENT_COPIES"+
		 7 QTY_TO_BUY"+
		 8 LMS_ACQ_SETUP_DTLS.SUPPLIER_INDEX"+
		 9 UNIT_PRICE"+
		 10 IS_SELECTED"+
		 11 supplier_code"+
		 12 supplier_name"+
		 13 LMS_ACQ_SETUP_DTLS.COPYRIGHT_DATE"+
		 14 LMS_ACQ_SETUP_DTLS.EDITOR"+
		 15 LMS_ACQ_SETUP_DTLS.DATE_PURCHASED"+
		 16 LMS_ACQ_SETUP_DTLS.publisher_index "+
		 17 publisher"+
		 18 material_type_index 
		 
		 */
		
		
		try{
			PreparedStatement pstmtSearch = dbOP.getPreparedStatement(strSQLQuery);
			// The search text is wrapped in % so that the column only has to contain it.
			pstmtSearch.setString(1, "%"+WI.fillTextValue("nearest_val")+"%");
			rs = pstmtSearch.executeQuery();
			// Each row adds nineteen slots in the order listed in the block comment above.
			while(rs.next()){
				vRetResult.addElement(rs.getString(1)); //0
				vRetResult.addElement(rs.getString(2)); //1
				vRetResult.addElement(rs.getString(3)); //2
				vRetResult.addElement(rs.getString(4)); //3
				vRetResult.addElement(rs.getString(5)); //4
				vRetResult.addElement(rs.getString(6)); //5
				vRetResult.addElement(rs.getString(7)); //6
				vRetResult.addElement(rs.getString(8)); //7
				vRetResult.addElement(rs.getString(9)); //8
				vRetResult.addElement(rs.getString(10)); //9
				vRetResult.addElement(rs.getString(11)); //10
				vRetResult.addElement(rs.getString(12)); //11
				vRetResult.addElement(rs.getString(13)); //12 
				vRetResult.addElement(rs.getString(14)); //13
				vRetResult.addElement(rs.getString(15)); //14
				vRetResult.addElement(rs.getString(16)); //15
				vRetResult.addElement(rs.getString(17)); //16
				vRetResult.addElement(rs.getString(18)); //17
				vRetResult.addElement(rs.getString(19)); //18

			}
			rs.close();
			if(vRetResult.size() != 0)
				return vRetResult;
			else{
				strErrMsg = "No result found.";
				return null;
			}
		}catch(SQLException sqlE){
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
			strErrMsg = "Error in SQLQuery.";
			return null;
		}

		
		
		
	}
	
	public Vector searchBookSimple(DBOperation dbOP){
			// Builds one filtered, paged query from five form fields. The rows come back twelve
			// slots each.
			Vector vRetResult = new Vector();
			WebInterface WI = new WebInterface(super.req);
			
			String strJumpTo = WI.getStrValue(WI.fillTextValue("jumpto"),"0");
			
			if(WI.fillTextValue("print_pg").compareTo("1") == 0 ) {
				defSearchSize = 0;
				strJumpTo = "1";
			}
			
			if (strJumpTo.compareTo("0") == 0) {strJumpTo="1";}
			
			
			
			String strSQLQuery = "";
			String strCon = null;
			
			String[] astrFieldName 		= {"LMS_LC_MAIN.MATERIAL_TYPE_INDEX"
											, "book_title"
											, "TERM_TYPE", "AUTHOR_NAME"
											, "LOC_INDEX"};
			
			String[] astrFieldValue 	= {WI.fillTextValue("MATERIAL_TYPE_INDEX")
											, WI.fillTextValue("book_title")
											, WI.fillTextValue("sub_heading")
											, WI.fillTextValue("author")
											, WI.fillTextValue("LOC_INDEX")};
			
			String[] astrCon 		= {"="
											, WI.fillTextValue("title_con")
											, WI.fillTextValue("sh_con")
											, WI.fillTextValue("author_con")
											, "="};
			
			boolean[] abolIsString 		= { false
											, true// book_title
											, true//sub_heading
											, true//author
											,false};
			
			// Connectors line up with the fields. boolean_1 joins the sub-heading condition and is
			// dropped when no title is given. boolean_2 joins the author condition and is dropped
			// when no sub-heading is given.
			String[] astrBooleanCon 	= {""
											,"", WI.fillTextValue("boolean_1")
											, WI.fillTextValue("boolean_2"),""};
			if(WI.fillTextValue("book_title").length() == 0)
				astrBooleanCon[2] = "";
			if(WI.fillTextValue("sub_heading").length() == 0)
				astrBooleanCon[3] = "";
			
			
			//Sort by
			String strSortBy1 = WI.fillTextValue("sort_by1");
			String strSortBy2 = WI.fillTextValue("sort_by2");
			if (strSortBy1.length()==0 && strSortBy2.length()==0 && WI.fillTextValue("sort_by3").length()==0) {
				strSortBy1 = "ACCESSION_NO";
				strSortBy2 = "BOOK_TITLE";
			}
			
			String[] astrSortByFieldName = {strSortBy1, strSortBy2, WI.fillTextValue("sort_by3")};
			String[] astrAscDesc = {WI.fillTextValue("sort_by1_con"), WI.fillTextValue("sort_by2_con"), WI.fillTextValue("sort_by3_con")};
			
			strCon = super.constructCondition(astrFieldName,astrFieldValue,astrCon,abolIsString,astrBooleanCon);
			// A null condition returns null without setting strErrMsg here.
			if(strCon == null) return null;
			
			String strBookStatus = WI.fillTextValue("book_status");
			if (strBookStatus.length() > 0) {
				// A non-empty book status must be a whole number, because it is spliced into the
				// query below.
				strBookStatus = getNumericValue(strBookStatus);
				if (strBookStatus == null) {
					strErrMsg = "Invalid book status.";
					return null;
				}
			}
			
			// strSQLQuery first collects the status filter and is then rebuilt around it. With no
			// status, users without librarian rights see only status null or below 3, and
			// librarians get no filter. "1" also accepts a missing status, which the query shows
			// as 'Available'. Any other number must match exactly.
			if (WI.fillTextValue("book_status").length() == 0) {
				if (!hasLibrarianRights())
				strSQLQuery += " and (LMS_BOOK_STAT.BS_REF_INDEX is null or LMS_BOOK_STAT.BS_REF_INDEX < 3)";
			}else if (WI.fillTextValue("book_status").compareTo("1") == 0)
				strSQLQuery += " and (LMS_BOOK_STAT.BS_REF_INDEX is null or LMS_BOOK_STAT.BS_REF_INDEX =" + strBookStatus + ")";
			else
				strSQLQuery += " and LMS_BOOK_STAT.BS_REF_INDEX =" + strBookStatus;
						
			// Status joins are outer, so books without a status row still appear. distinct removes
			// the duplicates that the LMS_LC_SH join creates for books with several headings.
			strSQLQuery = 	 
						" select distinct LMS_LC_MAIN.book_index, ACCESSION_NO, BARCODE_NO, BOOK_TITLE, BOOK_SUB_TITLE" +
						", ISNULL(LMS_BOOK_STAT_REF.STATUS,'Available') , LMS_MAT_TYPE.MATERIAL_TYPE" +
						", LMS_MAT_TYPE.ICON_NAME, AUTHOR_NAME" +
						", CHECK_OUT, CALL_NUMBER, BOOK_EDTION" +
						" from LMS_LC_MAIN  " +
						" left join LMS_BOOK_STAT on (LMS_BOOK_STAT.book_index = LMS_LC_MAIN.book_index)" +
						" left join LMS_BOOK_STAT_REF on (LMS_BOOK_STAT.BS_REF_INDEX = LMS_BOOK_STAT_REF.BS_REF_INDEX)" +
						" join LMS_MAT_TYPE on (LMS_MAT_TYPE.MATERIAL_TYPE_INDEX = lms_lc_main.MATERIAL_TYPE_INDEX)" +
						" left join LMS_LC_SH on (LMS_LC_SH.book_index = lms_lc_main.book_index)" +
						" join LMS_CLOG_CTYPE on (LMS_CLOG_CTYPE.CTYPE_INDEX = LMS_LC_MAIN.CTYPE_INDEX)" +
						" where LMS_LC_MAIN.is_valid=1 and LMS_LC_MAIN.is_del=0 "+strSQLQuery+strCon+
						super.constructSortByCondition(astrSortByFieldName, astrAscDesc);
			
			try{
				// The 12 must match the number of selected columns. A null from executeQuery is
				// passed straight to the caller, and only an empty Vector becomes "No result
				// found."
				vRetResult = executeQuery(strSQLQuery,12,dbOP,strJumpTo,defSearchSize);
				
				if(vRetResult != null && vRetResult.size() == 0){
					strErrMsg = "No result found.";
					return null;
				}
			}catch(SQLException sqlE){
				strErrMsg = "Error in Connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error in select query user TABLE", strErrorToLog,"lms.Search","searchBookSimple(..)");
				sqlE.printStackTrace();
				System.out.println(strSQLQuery);
				return null;
			}
	
	return vRetResult;
	}
	
	
	public Vector searchBookComlex(DBOperation dbOP){
		// Like searchBookSimple, but it filters on eleven fields with no connector array, adds the
		// publisher join, and can filter by sub-heading index.
		Vector vRetResult = new Vector();
		WebInterface WI = new WebInterface(super.req);
		
		String strJumpTo = WI.getStrValue(WI.fillTextValue("jumpto"),"0");
		
		if(WI.fillTextValue("print_pg").compareTo("1") == 0 ) {
			defSearchSize = 0;
			strJumpTo = "1";
		}
		
		if (strJumpTo.compareTo("0") == 0) {strJumpTo="1";}
		
		String strSQLQuery = "";
		String strExtraCon = "";
		String strCon = null;
		
		String[] astrFieldName 		= { "book_title" 
										, "CALL_NUMBER"
										,"LMS_LC_SH.TERM_TYPE"
										, "LMS_CLOG_CTYPE.CHECK_OUT"
										,"BOOK_ISBN"
										,"ACCESSION_NO"
										,"BARCODE_NO", "AUTHOR_NAME"
										, "LMS_LC_PUBLISHER.PUBLISHER", "BOOK_LOC_INDEX" , "LOC_INDEX"};
		
		String[] astrFieldValue 	= {WI.fillTextValue("book_title")
										,WI.fillTextValue("call_no")
										,WI.fillTextValue("sh")
										,WI.fillTextValue("bookTypeCon")
										,WI.fillTextValue("isbn")
										,WI.fillTextValue("accession_no")
										,WI.fillTextValue("barcode")
										, WI.fillTextValue("author")
										, WI.fillTextValue("publisher")
										, WI.fillTextValue("BOOK_LOC_INDEX")
										, WI.fillTextValue("LOC_INDEX")};
		
		String[] astrCon 		= {WI.fillTextValue("title_con")
										, WI.fillTextValue("call_no_con")
										, WI.fillTextValue("sh_con")
										,"="
										, WI.fillTextValue("isbn_con")
										, WI.fillTextValue("accession_no_con")
										, WI.fillTextValue("barcode_con")
										, WI.fillTextValue("author_con")
										, WI.fillTextValue("publisher_con")
										,"="
										,"=" };
		
		boolean[] abolIsString 		= { true
										, true
										, true
										, true
										, true
										, true
										, true
										, true
										, true
										,false
										,false};
		
		String strBookStatus = WI.fillTextValue("book_status");
		if (strBookStatus.length() > 0) {
			strBookStatus = getNumericValue(strBookStatus);
			if (strBookStatus == null) {
				strErrMsg = "Invalid book status.";
				return null;
			}
		}
		
		// The sub-heading index is used only when a heading term is also given, and it must be
		// numeric.
		if(WI.fillTextValue("sh").length() > 0 && WI.fillTextValue("SUB_HEADING").length() > 0){
			String strSubHeading = getNumericValue(WI.fillTextValue("SUB_HEADING"));
			if(strSubHeading == null){
				strErrMsg = "Invalid search parameter.";
				return null;
			}
			strExtraCon = " and LMS_LC_SH.SUB_HEADING_INDEX = "+strSubHeading;
		}

		
		//Sort by
		String strSortBy1 = WI.fillTextValue("sort_by1");
		String strSortBy2 = WI.fillTextValue("sort_by2");
		if (strSortBy1.length()==0 && strSortBy2.length()==0 && WI.fillTextValue("sort_by3").length()==0) {
			strSortBy1 = "ACCESSION_NO";
			strSortBy2 = "BOOK_TITLE";
		}
		String[] astrSortByFieldName = {strSortBy1, strSortBy2, WI.fillTextValue("sort_by3")};
		String[] astrAscDesc = {WI.fillTextValue("sort_by1_con"), WI.fillTextValue("sort_by2_con"), WI.fillTextValue("sort_by3_con")};
		
		
		// Field conditions are built after the status and sub-heading checks, so those errors are
		// reported first.
		strCon = super.constructCondition(astrFieldName,astrFieldValue,astrCon,abolIsString);
		if(strCon == null) return null;
		
		// Same status rule as searchBookSimple, appended to strExtraCon ahead of the field
		// conditions.
		if (WI.fillTextValue("book_status").length() == 0) {
			if (!hasLibrarianRights())
			strExtraCon += " and (LMS_BOOK_STAT.BS_REF_INDEX is null or LMS_BOOK_STAT.BS_REF_INDEX < 3)";
		}else if (WI.fillTextValue("book_status").compareTo("1") == 0)
			strExtraCon += " and (LMS_BOOK_STAT.BS_REF_INDEX is null or LMS_BOOK_STAT.BS_REF_INDEX =" + strBookStatus + ")";
		else
			strExtraCon += " and LMS_BOOK_STAT.BS_REF_INDEX =" + strBookStatus;
		
		strSQLQuery = " select distinct LMS_LC_MAIN.book_index" +
					", ACCESSION_NO, BARCODE_NO, BOOK_TITLE, BOOK_SUB_TITLE" +
					", ISNULL(LMS_BOOK_STAT_REF.STATUS,'Available') ,LMS_MAT_TYPE.MATERIAL_TYPE" +
					", LMS_MAT_TYPE.ICON_NAME" +
					", AUTHOR_NAME, CHECK_OUT" +
					", CALL_NUMBER, BOOK_EDTION" +
					" from LMS_LC_MAIN"+
					" left join LMS_BOOK_STAT on (LMS_BOOK_STAT.book_index = LMS_LC_MAIN.book_index)" +
					" left join LMS_BOOK_STAT_REF on (LMS_BOOK_STAT.BS_REF_INDEX = LMS_BOOK_STAT_REF.BS_REF_INDEX)" +
					" join LMS_MAT_TYPE on (LMS_MAT_TYPE.MATERIAL_TYPE_INDEX = lms_lc_main.MATERIAL_TYPE_INDEX)" +
					" left join LMS_LC_SH on (LMS_LC_SH.book_index = lms_lc_main.book_index)" +
					" join LMS_CLOG_CTYPE on (LMS_CLOG_CTYPE.CTYPE_INDEX = LMS_LC_MAIN.CTYPE_INDEX)" +
					" left join LMS_LC_PUBLISHER on (LMS_LC_PUBLISHER.PUBLISHER_INDEX = LMS_LC_MAIN.PUBLISHER_INDEX)"+
					" where LMS_LC_MAIN.is_valid=1 and LMS_LC_MAIN.is_del=0 " +
					strExtraCon + strCon +
					super.constructSortByCondition(astrSortByFieldName, astrAscDesc);
		
		try{
			// Rows come back twelve slots each, in the select order.
			vRetResult = executeQuery(strSQLQuery,12,dbOP,strJumpTo,defSearchSize);
			
			if(vRetResult != null && vRetResult.size() == 0){
				strErrMsg = "No result found.";
				return null;
			}
		}catch(SQLException sqlE){
			strErrMsg = "Error in Connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error in select query user TABLE", strErrorToLog,"lms.Search","searchBookSimple(..)");
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
			return null;
		}
		return vRetResult;
	}
	
	
	public Vector viewStudentBorrowingHistory(DBOperation dbOP, String strUserID){
	
		WebInterface WI = new WebInterface(super.req);
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();
		
		// An unknown or invalidated user id stops the lookup before any term checks are made.
		String strUserIndex = dbOP.mapUIDToUIndex(strUserID);
		if(strUserIndex == null) {
			strErrMsg = "User does not exist or is invalidated.";
			return null;
		}
		
		String strSYFrom = WI.fillTextValue("sy_from");
		String strSemester = WI.fillTextValue("semester");
		// Both school year and semester are required and must be whole numbers, because they are
		// concatenated into the query.
		if(strSYFrom.length() == 0 || strSemester.length() == 0) {
			strErrMsg = "Please provide sy/term.";
			return null;
		}
		strSYFrom = getNumericValue(strSYFrom);
		strSemester = getNumericValue(strSemester);
		if(strSYFrom == null || strSemester == null) {
			strErrMsg = "Invalid sy/term.";
			return null;
		}
		try{
				// Lists the user's issued books for one school year and semester, newest issue
				// date first.
				strSQLQuery = 
				"select lms_book_issue.book_index, date_issued, date_returned, sy_from, semester, " +
				" book_title, call_number, accession_no, author_name, book_edtion "+
				" from lms_book_issue "+
				" join lms_lc_main on (lms_lc_main.book_index = lms_book_issue.book_index) "+
				" where user_index = "+strUserIndex+
				" and sy_from="+strSYFrom +
				" and semester="+strSemester +
				" order by date_issued desc ";
				
				
				rs = dbOP.executeQuery(strSQLQuery);
				// Each record takes ten slots, from book_index at index 0 to book_edtion at index
				// 9. Both dates are converted with ConversionTable.convertMMDDYYYY.
				while(rs.next()){
					vRetResult.addElement(rs.getString(1)); // 1 - book_index
					vRetResult.addElement(ConversionTable.convertMMDDYYYY(rs.getDate(2),true)); // 2 - date_issued
					vRetResult.addElement(ConversionTable.convertMMDDYYYY(rs.getDate(3),true)); // 3 - date_returned
					vRetResult.addElement(rs.getString(4)); // 4 - sy
					vRetResult.addElement(rs.getString(5)); // 5 - sem
					vRetResult.addElement(rs.getString(6)); // 6 - book_title
					vRetResult.addElement(rs.getString(7)); // 7 - call_number
					vRetResult.addElement(rs.getString(8)); // 8 - accession_no
					vRetResult.addElement(rs.getString(9)); // 9 - author_name
					vRetResult.addElement(rs.getString(10)); // 10 - book_ed
				}
				rs.close(); 
				// No loans in that term gives "No Result Found." and returns null.
				if(vRetResult.size() != 0)
					return vRetResult;
				else{
					strErrMsg = "No Result Found.";
					return null;
				}
			}catch(SQLException sqlE){
				strErrMsg = "Error in Connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error in select query user TABLE", strErrorToLog,"lms.Search","viewStudentBorrowingHistory(..)");
				sqlE.printStackTrace();
				System.out.println(strSQLQuery);
				return null;
			}
	}
	
}

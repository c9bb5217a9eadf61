/*
 * Maintains a four-level book classification stored in LMS_DDC_GEN_CATG, LMS_DDC_SUB_CATG,
 * LMS_DDC_SUB_CATG_ENTRY and LMS_DDC_SCE_CLASS, with each row marked as DDC or LC through is_lc.
 * It also lists catalogued books filtered by those levels. The four operateOn methods share one
 * action code: 0 deletes, 1 adds, 3 views one, 4 views all, and any other value edits. They read
 * their input from the servlet request and the logged-in user from the session, and each lower
 * level needs its parent's index in the request. Results come back as flat Vectors with a fixed
 * number of slots per row, or null on failure, with the reason left in strErrMsg for getErrMsg.
 * Deletes are soft (is_valid 0, is_del 1) and then cascade down the levels.
 */
package lms;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import utility.CommonUtil;
import utility.ConstructSearch;
import utility.DBOperation;
import utility.ErrorLog;
import utility.WebInterface;

/**
 * An instance holds only the last error message. The database handle and the request are passed
 * into every method, and no other state is kept between calls.
 */
public class CatalogDDC {
	/**
	 * Every method sets this on a failure path just before returning null. No success path clears
	 * it, so it is meaningful only right after a null return.
	 */
	private String strErrMsg = null;
	
	public String getErrMsg(){ return strErrMsg;}
	
	/**
	 * Returns true for null, blank or whitespace-only text, and otherwise only when the trimmed
	 * text parses as a long. For example, " 42 " and "-3" pass, while "4a" and a value beyond the
	 * long range fail. The methods check request indexes with it before placing them into SQL
	 * text.
	 */
	private static boolean isNumberOrEmpty(String strValue) {
		if(strValue == null || strValue.trim().length() == 0)
			return true;
		try {
			Long.parseLong(strValue.trim());
			return true;
		}
		catch(NumberFormatException nfe) {
			return false;
		}
	}
		
	/**
	 * Lists valid, undeleted books whose classification columns match the optional index filters
	 * in the request, sorted first by material type. Each book becomes 25 Vector slots. The result
	 * is null with "No result found." when a filter is not numeric or nothing matches, and null
	 * with "Error in SQLQuery." on a database error.
	 */
	public Vector getDDCOrLCBookInformation(DBOperation dbOP, HttpServletRequest req)
	{
		ConstructSearch conSearch = new ConstructSearch(req);
		
		String strSQLQuery = null;
		ResultSet rs  = null;
		Vector vRetResult = new Vector();
		WebInterface WI = new WebInterface(req);
		String strCon = "";
		String strGenCatg = "gen_catg_index";
		String strSubCatg = "SUB_CATG_INDEX";
		String strSubCatgEntry = "SUB_CATG_ENTRY_INDEX";
		String strSubCatgEntryClass = "SCE_CLASS_INDEX";
		// A non-numeric filter is reported the same way as an empty result, so the caller cannot
		// tell them apart from the message.
		if(!isNumberOrEmpty(WI.fillTextValue("GEN_CATG_INDEX")) || !isNumberOrEmpty(WI.fillTextValue("SUB_CATG_INDEX")) ||
			!isNumberOrEmpty(WI.fillTextValue("SUB_CATG_ENTRY_INDEX")) || !isNumberOrEmpty(WI.fillTextValue("SCE_CLASS_INDEX"))){
			strErrMsg = "No result found.";
			return null;
		}
		// When is_lc is "1", the same four request filters are matched against the LC columns of
		// LMS_LC_MAIN instead of the DDC ones. The request parameter names stay the same for both
		// schemes.
		if(WI.fillTextValue("is_lc").equals("1")){
			strGenCatg = "lc_gc_index";
			strSubCatg = "lc_sc_index";
			strSubCatgEntry = "lc_sce_index";
			strSubCatgEntryClass = "lc_sce_class_index";
		}
		// Only non-empty filters add a condition. Each one appends " and <column> = <value>", so
		// no filters at all leaves just the base validity test.
		if(WI.fillTextValue("GEN_CATG_INDEX").length() > 0)
			strCon += " and "+strGenCatg+" = "+WI.fillTextValue("GEN_CATG_INDEX");
		if(WI.fillTextValue("SUB_CATG_INDEX").length() > 0)
			strCon += " and "+strSubCatg+" = "+WI.fillTextValue("SUB_CATG_INDEX");
		if(WI.fillTextValue("SUB_CATG_ENTRY_INDEX").length() > 0)
			strCon += " and "+strSubCatgEntry+" = "+WI.fillTextValue("SUB_CATG_ENTRY_INDEX");
		if(WI.fillTextValue("SCE_CLASS_INDEX").length() > 0)
			strCon += " and "+strSubCatgEntryClass+" = "+WI.fillTextValue("SCE_CLASS_INDEX");
		
		//order by... show the default order.
		String strSortBy = "material_type";
		String strSortBy1    = WI.fillTextValue("sort_by1");
		String strSortBy2    = WI.fillTextValue("sort_by2");
		
		// The default of accession number, then title, applies only when none of the three user
		// sort fields is given. Setting any one of them, even sort_by3 alone, leaves sort_by1 and
		// sort_by2 as passed.
		if(strSortBy1.length() == 0 &&  strSortBy2.length() == 0 && WI.fillTextValue("sort_by3").length() ==0) {
			strSortBy1 = "ACCESSION_NO";
			strSortBy2 = "BOOK_TITLE";
		}
		
		// material_type is always the first sort key and is ascending. The grouping in the row
		// loop depends on this, because it prints a material type only when it differs from the
		// previous row.
		String[] astrSortByFieldName = {strSortBy, strSortBy1, strSortBy2 ,WI.fillTextValue("sort_by3")};
		String[] astrAscDesc = {"asc", WI.fillTextValue("sort_by1_con"), WI.fillTextValue("sort_by2_con"), WI.fillTextValue("sort_by3_con")};
		// The text returned by constructSortByCondition is appended after the filter conditions,
		// so the WHERE tail ends with the sort clause.
		strCon += conSearch.constructSortByCondition(astrSortByFieldName, astrAscDesc);
try{		
		
		// The status column falls back to 'Available' when a book has no LMS_BOOK_STAT row or no
		// matching reference. The left joins keep such books in the result, while the inner joins
		// drop books without a material type or catalog type.
		strSQLQuery = " select distinct LMS_LC_MAIN.book_index, ACCESSION_NO, BARCODE_NO, BOOK_TITLE, BOOK_SUB_TITLE, "+
			" ISNULL(LMS_BOOK_STAT_REF.STATUS,'Available'), LMS_MAT_TYPE.MATERIAL_TYPE, "+
			" LMS_MAT_TYPE.ICON_NAME, AUTHOR_NAME, CHECK_OUT, CALL_NUMBER, BOOK_EDTION "+
			" from LMS_LC_MAIN "+
			"   left join LMS_BOOK_STAT on (LMS_BOOK_STAT.book_index = LMS_LC_MAIN.book_index) "+
			" left join LMS_BOOK_STAT_REF on (LMS_BOOK_STAT.BS_REF_INDEX = LMS_BOOK_STAT_REF.BS_REF_INDEX) "+
			" join LMS_MAT_TYPE on (LMS_MAT_TYPE.MATERIAL_TYPE_INDEX = lms_lc_main.MATERIAL_TYPE_INDEX) "+
			"   join LMS_CLOG_CTYPE on (LMS_CLOG_CTYPE.CTYPE_INDEX = LMS_LC_MAIN.CTYPE_INDEX) "+
			"  where LMS_LC_MAIN.is_valid=1 and LMS_LC_MAIN.is_del=0 "+strCon;
			
			rs = dbOP.executeQuery(strSQLQuery);
			String strMaterialType = "";
			// Slots per book, in order: book_index, accession no, barcode, title, subtitle,
			// status, material type or null, icon, author, check-out, call number and edition.
			while(rs.next()){
				vRetResult.addElement(rs.getString(1));
				vRetResult.addElement(rs.getString(2));
				vRetResult.addElement(rs.getString(3));
				vRetResult.addElement(rs.getString(4));
				vRetResult.addElement(rs.getString(5));
				vRetResult.addElement(rs.getString(6));
				// Material type is written only when it changes, so the page can print it as a
				// group header. For example, types Book, Book, CD give "Book", null, "CD" in slot
				// 7 of the three rows.
				if(!strMaterialType.equals(rs.getString(7))){
					vRetResult.addElement(rs.getString(7));
					strMaterialType = rs.getString(7);
				}
				else
					vRetResult.addElement(null);
				
				vRetResult.addElement(rs.getString(8));//icon
				vRetResult.addElement(rs.getString(9));//auth
				vRetResult.addElement(rs.getString(10));//check out date
				vRetResult.addElement(rs.getString(11));//call number
				vRetResult.addElement(rs.getString(12));//book ed.
				// Thirteen trailing nulls pad every book to a fixed stride of 25 slots (12 values
				// plus 13 nulls). The n-th book therefore starts at index 25*n.
				for(int i = 0; i < 13; ++i) vRetResult.addElement(null);
			}
			rs.close();
			if(vRetResult.size() == 0){ strErrMsg = "No result found."; return null;}
		}
		catch (SQLException sqlE)
		{
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
			strErrMsg = "Error in SQLQuery.";
			return null;
		}
		return vRetResult;
	}

	//add,delete,edit,view information.
	public Vector operateOnGenCatg(DBOperation dbOP, HttpServletRequest req, int iAction)
	{
		// Handles the top level, the general category. Delete and edit need info_index, and add
		// and edit read gen_catg, range_fr, range_to, lc_gen_code and lc_int. A successful add,
		// edit or delete returns an empty Vector, a view returns 6 slots per row, and every
		// failure returns null.
		String strSQLQuery = null;
		ResultSet rs  = null;
		Vector vRetResult = new Vector();
		WebInterface WI = new WebInterface(req);
		
		boolean bolIsLC = false;
		
		// info_index must be numeric or empty before it is placed into any SQL text below. The
		// emptiness check for the actions that need it comes later.
		if(!isNumberOrEmpty(WI.fillTextValue("info_index"))){
			strErrMsg = "Invalid reference index. Please try again.";
			return null;
		}
		String strLCCon = null;
		// strLCCon limits the view queries to one scheme. The delete path selects its book column
		// with bolIsLC instead.
		if(WI.fillTextValue("is_lc").equals("1")){
			bolIsLC = true;
			strLCCon = " and is_lc = 1";
		}
		else
			strLCCon = " and is_lc = 0";
		
		// userIndex is written as LAST_MOD_BY or ENCODED_BY. login_log_index is passed to the
		// audited updates.
		String strAuthID = (String)req.getSession(false).getAttribute("userIndex");
		String strLoginLogIndex = (String)req.getSession(false).getAttribute("login_log_index");
		String strInfoIndex = WI.fillTextValue("info_index");
		
		if(strAuthID == null){
			strErrMsg = "You are logged out by system. Please login again.";
			return null;
		}
		// Delete (0), edit (2) and view one (3) need a target row. Add (1) and view all (4) do
		// not.
		if((iAction == 0 || iAction == 2 || iAction == 3) && strInfoIndex.length() == 0)
		{
			strErrMsg = "Reference index is missing. Please try again.";
			return null;
		}
		
		
		// A category still referenced by a valid book cannot be deleted. The book column is
		// lc_gc_index or GEN_CATG_INDEX depending on the scheme. A non-null result from
		// getResultOfAQuery is taken to mean at least one such book exists.
		if(iAction == 0)
		{		
			if(bolIsLC)
				strSQLQuery = "select book_index from lms_lc_main where is_valid = 1 and lc_gc_index = "+strInfoIndex;										
			else				
				strSQLQuery = "select book_index from lms_lc_main where is_valid = 1 and GEN_CATG_INDEX = "+strInfoIndex;
			if(dbOP.getResultOfAQuery(strSQLQuery, 0) != null){
				strErrMsg = "Cannot delete information, entry is already used.";
				return null;
			}
			// Soft delete with audit arguments. Only a negative return counts as failure, so an
			// index matching no row still reaches the cascade and returns success.
			strSQLQuery = "update LMS_DDC_GEN_CATG set is_valid = 0, is_del = 1, LAST_MOD_DATE='"+WI.getTodaysDate()+
				"',LAST_MOD_BY="+strAuthID+" where GEN_CATG_INDEX = "+strInfoIndex;
			if(dbOP.executeUpdateWithTrans(strSQLQuery, strLoginLogIndex,"LMS_DDC_GEN_CATG",true) < 0){
				strErrMsg = "Error in connection. Please try again.";
				System.out.println(strSQLQuery);
				return null;
			}
			//now delete all other information sub categ, sub_categ_entry, sce
			strSQLQuery = "update LMS_DDC_SUB_CATG set is_valid = 0, is_del = 1 where GEN_CATG_INDEX in (select "+
				"GEN_CATG_INDEX from LMS_DDC_GEN_CATG where is_valid = 0)";
			// The cascade must run top-down. Sub categories are invalidated under any invalid
			// general category, then entries under invalid sub categories, then classes under
			// invalid entries, and each step relies on the rows the step before it marked. Return
			// values of these three updates are not checked.
			dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
			strSQLQuery = "update LMS_DDC_SUB_CATG_ENTRY set is_valid = 0, is_del = 1 where SUB_CATG_INDEX in "+
				"(select SUB_CATG_INDEX from LMS_DDC_SUB_CATG where is_valid = 0)";
			dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
			
			strSQLQuery = "update LMS_DDC_SCE_CLASS set is_valid = 0, is_del = 1 where SUB_CATG_ENTRY_INDEX in "+
				"(select SUB_CATG_ENTRY_INDEX from LMS_DDC_SUB_CATG_ENTRY where is_valid = 0)";
			dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
			return vRetResult;
		}
		// View one (3) adds the info_index filter, while view all (4) returns every valid category
		// of the chosen scheme.
		if(iAction == 3 || iAction == 4)
		{
			strSQLQuery = "select GEN_CATG_INDEX,GEN_CATG,RANGE_FR,RANGE_TO,LC_GEN_CODE,LC_INT from LMS_DDC_GEN_CATG where is_valid = 1 and is_del = 0"+strLCCon;
			if(iAction == 3)
				strSQLQuery += " and GEN_CATG_INDEX = "+strInfoIndex;			
			try{
				// Ordering by range_fr sorts DDC rows by their numeric range. LC rows have range 0
				// from the add path, so they fall back to LC_GEN_CODE.
				strSQLQuery += " order by range_fr,LC_GEN_CODE ";
				rs = dbOP.executeQuery(strSQLQuery);
				while(rs.next()){
					vRetResult.addElement(rs.getString(1));
					vRetResult.addElement(rs.getString(2));
					// Slots per row are: index, name, range from and range to (both through
					// CommonUtil.formatInt with argument 3), LC code and lc_int.
					vRetResult.addElement(CommonUtil.formatInt(rs.getInt(3),3));
					vRetResult.addElement(CommonUtil.formatInt(rs.getInt(4),3));
					vRetResult.addElement(rs.getString(5));
					vRetResult.addElement(rs.getString(6));
				}
				rs.close();
			}
			catch (SQLException sqlE)
			{
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query",strErrorToLog,
					"lms.CatalogDDC","operateOnGenCatg(..)");
				sqlE.printStackTrace();
				System.out.println(strSQLQuery);
				return null;
			}
			// An empty view is reported as failure (null), not as an empty Vector.
			if(vRetResult.size() == 0){ strErrMsg = "No information found.."; return null;}	
			return vRetResult;		
		}//view all or view one.
		
		String strGenCatg = WI.fillTextValue("gen_catg");
		String strRangeFr = WI.fillTextValue("range_fr");
		String strRangeTo = WI.fillTextValue("range_to");
		String strLCGC = WI.fillTextValue("lc_gen_code");
		// is_lc and lc_int go into the SQL unquoted, so both must be numeric or empty.
		if(!isNumberOrEmpty(WI.fillTextValue("is_lc")) || !isNumberOrEmpty(WI.fillTextValue("lc_int"))){
			strErrMsg = "Please enter valid LC information.";
			return null;
		}
		// LC categories have no numeric range, so both ranges are forced to "0" and only the name
		// and LC code are required. DDC categories need the name and both range values.
		if(bolIsLC)
		{
			strRangeFr = "0";
			strRangeTo = "0";
			if(strLCGC.length() == 0 || strGenCatg.length() == 0){
				strErrMsg = "Please enter LC General Class and Code.";
				return null;
			}
			
		}else if(strGenCatg.length() == 0 || strRangeFr.length() == 0 || strRangeTo.length() == 0) {
			strErrMsg = "Please enter General Category Name/Range from, Range To information.";
			return null;
		}
		
		// The 128-character limit on the name applies only to DDC entries.
		if(!bolIsLC && strGenCatg.length() > 128){
			strErrMsg = "General Category name can't be > 128.";
			return null;
		}
		
		try{			
			//now check if range fr,range to allows entry
			if(!bolIsLC){
				// A non-numeric range throws NumberFormatException, which the handler below turns
				// into the range message.
				int iRangeFr = Integer.parseInt(strRangeFr);
				int iRangeTo = Integer.parseInt(strRangeTo);
				
				// Equal bounds are rejected too. For example, 100 to 199 passes, while 200 to 200
				// and 300 to 250 are refused.
				if(iRangeTo <= iRangeFr){
					strErrMsg = "Range From value can't be > range to value.";
					return null;
				}
				
				// Counts valid DDC-checked categories whose stored range conflicts with the new
				// one. The condition text comes from CommonUtil.createHourToHourFrom24Comparison,
				// given iRangeFr - 1 and iRangeTo - 1 as floats, and any count above zero rejects
				// the entry.
				strSQLQuery = "select count(*) from LMS_DDC_GEN_CATG where is_valid=1 and  is_del=0 "+CommonUtil.createHourToHourFrom24Comparison("LMS_DDC_GEN_CATG",iRangeFr -1f, 
					"RANGE_FR",iRangeTo-1f,"RANGE_TO",true);
				// On edit, the row being changed is left out so it cannot conflict with itself.
				if(iAction == 2)
					strSQLQuery += " and GEN_CATG_INDEX <> "+strInfoIndex;
				rs = dbOP.executeQuery(strSQLQuery);
				rs.next();
				if(rs.getInt(1) > 0){
					rs.close();
					strErrMsg = "Range entred is in conflict. Please check previous entries.";
					return null;
				}
				rs.close();
			}
			else{
				//check if LC order is unique.
				strSQLQuery ="select GEN_CATG_INDEX from LMS_DDC_GEN_CATG where lc_int = "+WI.fillTextValue("lc_int")+" and is_valid = 1 ";
				if(iAction == 2)
					strSQLQuery += " and GEN_CATG_INDEX <> "+strInfoIndex;
				// lc_int must be unique among valid categories. The query string variable is
				// reused to hold the found index, which is null when no other category uses that
				// value.
				strSQLQuery = dbOP.getResultOfAQuery(strSQLQuery, 0);
				if(strSQLQuery != null){
					strErrMsg = "LC Order by Information exists.";
					return null;
				}
				
			}
				
			
			int iRowUpdated = 0;			
			//add or edit information.
			if(iAction == 1)
			{
				// is_lc and lc_int go through getStrValue with "0" as its second argument, and
				// text values go through getInsertValueForDB. The DDC ranges are inserted exactly
				// as validated, and the LC ranges as "0".
				strSQLQuery = "insert into LMS_DDC_GEN_CATG (GEN_CATG,RANGE_FR,RANGE_TO,CREATE_DATE,ENCODED_BY,LC_GEN_CODE,is_lc,lc_int) values ("+
				WI.getInsertValueForDB(strGenCatg,true,null)+","+strRangeFr+","+strRangeTo+",'"+WI.getTodaysDate()+"',"+
				strAuthID+","+WI.getInsertValueForDB(strLCGC,true,null)+","+
					WI.getStrValue(WI.fillTextValue("is_lc"),"0")+", "+WI.getStrValue(WI.fillTextValue("lc_int"),"0")+")";
				
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
			}
			else
			{
				// Any action other than 0, 1, 3 or 4 arrives here and updates the row named by
				// info_index, including its scheme flag.
				strSQLQuery = "update LMS_DDC_GEN_CATG set GEN_CATG="+WI.getInsertValueForDB(strGenCatg,true,null)+",RANGE_FR="+
				strRangeFr+",RANGE_TO = "+strRangeTo+",last_mod_date='"+WI.getTodaysDate()+"',last_mod_by="+strAuthID+
					", lc_gen_code = "+WI.getInsertValueForDB(strLCGC,true,null)+",is_lc="+
					WI.getStrValue(WI.fillTextValue("is_lc"),"0")+",lc_int="+WI.getStrValue(WI.fillTextValue("lc_int"),null)+" where GEN_CATG_INDEX = "+strInfoIndex;
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
			}
			
			// Zero rows affected is turned into a SQLException so it shares the connection-error
			// handler.
			if(iRowUpdated < 1)
				throw new SQLException();
		}
		catch (SQLException sqlE)
		{
			strErrMsg = "Error in connection. Please try again.";
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
			return null;
		}
		catch(NumberFormatException numE)
		{
			// Reached only from the Integer.parseInt calls on the DDC range values.
			strErrMsg = "Please enter valid range from and range to values.";
			return null;			
		}
		
		// An empty Vector signals success for add and edit. Callers distinguish it from failure by
		// null.
		return new Vector();//all is well.	
	}//end of operateOnGenCatg	
	
	//add,delete,edit,view information.
	public Vector operateOnSubCatg(DBOperation dbOP, HttpServletRequest req, int iAction)
	{
		// Handles the sub-category level under the general category named by GEN_CATG_INDEX. It
		// follows the same action codes and return conventions as operateOnGenCatg, with 5 slots
		// per viewed row. DDC ranges must also fit inside the parent's range.
		String strSQLQuery = null;
		ResultSet rs  = null;
		Vector vRetResult = new Vector();
		WebInterface WI = new WebInterface(req);
		
		//before doing anything else, generl Categ Index must be fine.
		String strGenCatgIndex = WI.fillTextValue("GEN_CATG_INDEX");
		// The parent general category is required for every action, including delete, before any
		// other check runs.
		if(strGenCatgIndex.length() == 0){
			strErrMsg = "Please select a general Category.";
			return null;
		}
		String strAuthID = (String)req.getSession(false).getAttribute("userIndex");
		String strLoginLogIndex = (String)req.getSession(false).getAttribute("login_log_index");
		String strInfoIndex = WI.fillTextValue("info_index");
		
		boolean bolIsLC = false;
		String strLCCon = null;
		if(!isNumberOrEmpty(strGenCatgIndex) || !isNumberOrEmpty(strInfoIndex)){
			strErrMsg = "Invalid reference index. Please try again.";
			return null;
		}
		String strLCSubCode = WI.fillTextValue("lc_sub_code");
		// For DDC rows the LC sub code is set to null, so an edit writes it through
		// getInsertValueForDB(null, ...). The insert path reads lc_sub_code from the request
		// directly instead.
		if(WI.fillTextValue("is_lc").equals("1")){
			bolIsLC = true;
			strLCCon = " and is_lc = 1";
		}
		else{
			strLCCon = " and is_lc = 0";
			strLCSubCode = null;
		}
		
		if(strAuthID == null){
			strErrMsg = "You are logged out by system. Please login again.";
			return null;
		}
		if((iAction == 0 || iAction == 2 || iAction == 3) && strInfoIndex.length() == 0)
		{
			strErrMsg = "Reference index is missing. Please try again.";
			return null;
		}
		
		//delete information.
		if(iAction == 0)
		{			
			// The in-use test checks lc_sc_index or SUB_CATG_INDEX in valid books, depending on
			// the scheme.
			if(bolIsLC)
				strSQLQuery = "select book_index from lms_lc_main where is_valid = 1 and lc_sc_index = "+strInfoIndex;										
			else				
				strSQLQuery = "select book_index from lms_lc_main where is_valid = 1 and SUB_CATG_INDEX = "+strInfoIndex;
			if(dbOP.getResultOfAQuery(strSQLQuery, 0) != null){
				strErrMsg = "Cannot delete information, entry is already used.";
				return null;
			}
						
			strSQLQuery = "update LMS_DDC_SUB_CATG set is_valid = 0, is_del = 1, LAST_MOD_DATE='"+WI.getTodaysDate()+
				"',LAST_MOD_BY="+strAuthID+" where SUB_CATG_INDEX = "+strInfoIndex;
			if(dbOP.executeUpdateWithTrans(strSQLQuery, strLoginLogIndex,"LMS_DDC_SUB_CATG",true) < 0){
				strErrMsg = "Error in connection. Please try again.";
				System.out.println(strSQLQuery);
				return null;
			}
			
			//now delete all other information sub categ, sub_categ_entry, sce
			strSQLQuery = "update LMS_DDC_SUB_CATG set is_valid = 0, is_del = 1 where GEN_CATG_INDEX in (select "+
				"GEN_CATG_INDEX from LMS_DDC_GEN_CATG where is_valid = 0)";
			// Runs the same three cascade updates as the general-category delete. The first one
			// acts only on sub categories under already invalid general categories, and the next
			// two then cover this sub category's entries and their classes.
			dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
			strSQLQuery = "update LMS_DDC_SUB_CATG_ENTRY set is_valid = 0, is_del = 1 where SUB_CATG_INDEX in "+
				"(select SUB_CATG_INDEX from LMS_DDC_SUB_CATG where is_valid = 0)";
			dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
			
			strSQLQuery = "update LMS_DDC_SCE_CLASS set is_valid = 0, is_del = 1 where SUB_CATG_ENTRY_INDEX in "+
				"(select SUB_CATG_ENTRY_INDEX from LMS_DDC_SUB_CATG_ENTRY where is_valid = 0)";
			dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
			return vRetResult;
		}//delete information
		
		if(iAction == 3 || iAction == 4)//view all or view one
		{
			// Restricted to the given parent and scheme. Slots per row are index, name, range
			// from, range to (formatted with argument 3) and LC sub code.
			strSQLQuery = "select SUB_CATG_INDEX,SUB_CATG,RANGE_FR,RANGE_TO,LC_SUB_CODE from LMS_DDC_SUB_CATG where is_valid = 1 and is_del = 0 and GEN_CATG_INDEX = "+strGenCatgIndex+strLCCon;
			if(iAction == 3)
				strSQLQuery += " and SUB_CATG_INDEX = "+strInfoIndex;			
			try{
				strSQLQuery += " order by range_fr,LC_SUB_CODE";
				rs = dbOP.executeQuery(strSQLQuery);
				while(rs.next()){
					vRetResult.addElement(rs.getString(1));
					vRetResult.addElement(rs.getString(2));
					vRetResult.addElement(CommonUtil.formatInt(rs.getInt(3),3));
					vRetResult.addElement(CommonUtil.formatInt(rs.getInt(4),3));
					vRetResult.addElement(rs.getString(5));
				}
				rs.close();
			}
			catch (SQLException sqlE)
			{
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query",strErrorToLog,
					"lms.CatalogDDC","operateOnSubCatg(..)");
				sqlE.printStackTrace();
				System.out.println(strSQLQuery);
				return null;
			}
			if(vRetResult.size() == 0){ strErrMsg = "No information found."; return null;}	
			return vRetResult;		
		}//view all or view one.
		
		int iAllowedRangeFr = 0;
		int iAllowedRangeTo = 0;
		
		if(!isNumberOrEmpty(WI.fillTextValue("is_lc"))){
			strErrMsg = "Please enter valid LC information.";
			return null;
		}
		String strSubCatg = WI.fillTextValue("sub_catg");
		String strRangeFr = WI.fillTextValue("range_fr");
		String strRangeTo = WI.fillTextValue("range_to");
		// LC sub categories need the LC sub code and a name, and their ranges are stored as "0".
		if(bolIsLC)
		{
			strRangeFr = "0";
			strRangeTo = "0";
			if(strLCSubCode.length() == 0 || WI.fillTextValue("sub_catg").length() == 0){
				strErrMsg = "Please enter sub-class and sub-class code information.";
				return null;
			}
			
		}else if(strSubCatg.length() == 0 || strRangeFr.length() == 0 || strRangeTo.length() == 0) {
			strErrMsg = "Please enter Sub-Category Name/Range from, Range To information.";
			return null;
		}
		
		if(!bolIsLC && strSubCatg.length() > 128){
			strErrMsg = "Sub-Category name can't be > 128.";
			return null;
		}
		
		try{			
			//now check if range fr,range to allows entry
			if(!bolIsLC)
			{
				int iRangeFr = Integer.parseInt(strRangeFr);
				int iRangeTo = Integer.parseInt(strRangeTo);
				if(iRangeTo <= iRangeFr){
					strErrMsg = "Range From value can't be > range to value.";
					return null;
				}
				
				// The conflict count has no parent filter, so a new DDC range is compared against
				// valid sub categories under every general category.
				strSQLQuery = "select count(*) from LMS_DDC_SUB_CATG where is_valid=1 and  is_del=0 "+CommonUtil.createHourToHourFrom24Comparison("LMS_DDC_SUB_CATG",iRangeFr -1f, 
					"RANGE_FR",iRangeTo-1f,"RANGE_TO",true);
				if(iAction == 2)
					strSQLQuery += " and SUB_CATG_INDEX <> "+strInfoIndex;
				rs = dbOP.executeQuery(strSQLQuery);
				rs.next();
				if(rs.getInt(1) > 0){
					rs.close();
					strErrMsg = "Range entred is in conflict. Please check previous entries.";
					return null;
				}
				rs.close();
				// Reads the parent range. If the parent row is missing, reading the columns after
				// a failed next() raises SQLException, which ends in the connection-error handler.
				strSQLQuery = "select range_fr, range_to from LMS_DDC_GEN_CATG where  GEN_CATG_INDEX = "+strGenCatgIndex;
				rs = dbOP.executeQuery(strSQLQuery);
				rs.next();
				iAllowedRangeFr = rs.getInt(1);
				iAllowedRangeTo = rs.getInt(2); 
				rs.close();
				// The range is inclusive on both ends. For example, with a parent of 100 to 199,
				// the range 110 to 119 is accepted, while 090 to 119 and 150 to 205 are refused
				// with the allowed range shown.
				if(iRangeFr  < iAllowedRangeFr || iRangeTo > iAllowedRangeTo){
					strErrMsg = "Allowed code range for this sub-category is : "+CommonUtil.formatInt(iAllowedRangeFr,3)+" - "+CommonUtil.formatInt(iAllowedRangeTo,3);
					return null;	
				}
			}
							
			int iRowUpdated = 0;
			//add or edit information.
			if(iAction == 1)
			{		
				strSQLQuery = "insert into LMS_DDC_SUB_CATG (GEN_CATG_INDEX,SUB_CATG,RANGE_FR,RANGE_TO,CREATE_DATE,"+
				"ENCODED_BY,IS_LC,LC_SUB_CODE) values ("+strGenCatgIndex+","+
				WI.getInsertValueForDB(strSubCatg,true,null)+","+strRangeFr+","+strRangeTo+",'"+WI.getTodaysDate()+"',"+
				strAuthID+","+WI.getStrValue(WI.fillTextValue("is_lc"),"0")+","+
				WI.getInsertValueForDB(WI.fillTextValue("lc_sub_code"), true,null)+")";
				
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
			}
			else
			{
				// Unlike the general-category edit, this update passes the login log index and
				// table name to executeUpdateWithTrans.
				strSQLQuery = "update LMS_DDC_SUB_CATG set SUB_CATG="+WI.getInsertValueForDB(strSubCatg,true,null)+",RANGE_FR="+strRangeFr+
				",RANGE_TO = "+strRangeTo+",last_mod_date='"+WI.getTodaysDate()+"',last_mod_by="+strAuthID+
				",is_lc = "+WI.getStrValue(WI.fillTextValue("is_lc"),"0")+",lc_sub_code = "+WI.getInsertValueForDB(strLCSubCode,true,null)+
				" where SUB_CATG_INDEX = "+strInfoIndex;
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, strLoginLogIndex,"LMS_DDC_SUB_CATG",true);
			}
			
			if(iRowUpdated < 1)
				throw new SQLException();
		}
		catch (SQLException sqlE)
		{
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query",strErrorToLog,
				"lms.CatalogDDC","operateOnSubCatg(..)");
			System.out.println(strSQLQuery);
			
			sqlE.printStackTrace();
			return null;
		}
		catch(NumberFormatException numE)
		{
			strErrMsg = "Please enter valid range from and range to values.";
			return null;			
		}
		
		return new Vector();//all is well.	
	}//end of operateOnSubCatg	
	
	//add,delete,edit,view information.
	public Vector operateOnSubCatgEntry(DBOperation dbOP, HttpServletRequest req, int iAction)
	{
		// Handles the sub-category entry level under SUB_CATG_INDEX. A DDC entry has a single
		// numeric code that must lie within its parent sub category's range, and an LC entry has
		// two positive numbers, lc_range1 and lc_range2. Views return 5 slots per row.
		String strSQLQuery = null;
		ResultSet rs  = null;
		Vector vRetResult = new Vector();
		WebInterface WI = new WebInterface(req);
		//before doing anything else, general sub Categ Index must be fine.
		String strGenCatgIndex = WI.fillTextValue("GEN_CATG_INDEX");
		String strSubCatgIndex = WI.fillTextValue("SUB_CATG_INDEX");
				
		// Both GEN_CATG_INDEX and SUB_CATG_INDEX must be present. Only SUB_CATG_INDEX is used in
		// the queries below.
		if(strGenCatgIndex.length() == 0){
			strErrMsg = "Please select a general Category.";
			return null;
		}
		if(strSubCatgIndex.length() == 0){
			strErrMsg = "Please select a Sub-Category.";
			return null;
		}
		
		String strAuthID = (String)req.getSession(false).getAttribute("userIndex");
		String strLoginLogIndex = (String)req.getSession(false).getAttribute("login_log_index");
		String strInfoIndex = WI.fillTextValue("info_index");
		if(!isNumberOrEmpty(strSubCatgIndex) || !isNumberOrEmpty(strInfoIndex)){
			strErrMsg = "Invalid reference index. Please try again.";
			return null;
		}
		boolean bolIsLC = false;
		if(WI.fillTextValue("is_lc").equals("1")){
			bolIsLC = true;
		}
		
		if(strAuthID == null){
			strErrMsg = "You are logged out by system. Please login again.";
			return null;
		}
		if((iAction == 0 || iAction == 2 || iAction == 3) && strInfoIndex.length() == 0)
		{
			strErrMsg = "Reference index is missing. Please try again.";
			return null;
		}
		
		//delete information.
		if(iAction == 0)
		{
			
			// The in-use test checks lc_sce_index or SUB_CATG_ENTRY_INDEX in valid books.
			if(bolIsLC)
				strSQLQuery = "select book_index from lms_lc_main where is_valid = 1 and lc_sce_index = "+strInfoIndex;										
			else				
				strSQLQuery = "select book_index from lms_lc_main where is_valid = 1 and SUB_CATG_ENTRY_INDEX = "+strInfoIndex;
			if(dbOP.getResultOfAQuery(strSQLQuery, 0) != null){
				strErrMsg = "Cannot delete information, entry is already used.";
				return null;
			}
			
			strSQLQuery = "update LMS_DDC_SUB_CATG_ENTRY set is_valid = 0, is_del = 1, LAST_MOD_DATE='"+WI.getTodaysDate()+
				"',LAST_MOD_BY="+strAuthID+" where SUB_CATG_ENTRY_INDEX = "+strInfoIndex;
			if(dbOP.executeUpdateWithTrans(strSQLQuery, strLoginLogIndex,"LMS_DDC_SUB_CATG_ENTRY",true) < 0){
				strErrMsg = "Error in connection. Please try again.";
				System.out.println(strSQLQuery);
				return null;
			}
			
			//now delete all other information sub categ, sub_categ_entry, sce
			strSQLQuery = "update LMS_DDC_SUB_CATG set is_valid = 0, is_del = 1 where GEN_CATG_INDEX in (select "+
				"GEN_CATG_INDEX from LMS_DDC_GEN_CATG where is_valid = 0)";
			dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
			strSQLQuery = "update LMS_DDC_SUB_CATG_ENTRY set is_valid = 0, is_del = 1 where SUB_CATG_INDEX in "+
				"(select SUB_CATG_INDEX from LMS_DDC_SUB_CATG where is_valid = 0)";
			dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
			
			strSQLQuery = "update LMS_DDC_SCE_CLASS set is_valid = 0, is_del = 1 where SUB_CATG_ENTRY_INDEX in "+
				"(select SUB_CATG_ENTRY_INDEX from LMS_DDC_SUB_CATG_ENTRY where is_valid = 0)";
			dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
			return vRetResult;
		}//delete information
		
		if(iAction == 3 || iAction == 4)//view all or view one
		{
			// Slots per row are index, name, code (formatted with argument 3), lc_range1 and
			// lc_range2. The scheme filter is appended after the optional single-row filter.
			strSQLQuery = "select SUB_CATG_ENTRY_INDEX,SUB_CATG_ENTRY,SUB_CATG_CODE,LC_RANGE1,LC_RANGE2 from LMS_DDC_SUB_CATG_ENTRY where is_valid = 1 and is_del = 0 and "+
				"SUB_CATG_INDEX = "+strSubCatgIndex;
			if(iAction == 3)
				strSQLQuery += " and SUB_CATG_ENTRY_INDEX = "+strInfoIndex;
			if(bolIsLC)
				strSQLQuery += " and is_lc = 1";			
			else
				strSQLQuery += " and is_lc = 0";			
			try{
				strSQLQuery += " order by SUB_CATG_CODE";
				rs = dbOP.executeQuery(strSQLQuery);
				while(rs.next()){
					vRetResult.addElement(rs.getString(1));
					vRetResult.addElement(rs.getString(2));
					vRetResult.addElement(CommonUtil.formatInt(rs.getInt(3),3));
					vRetResult.addElement(rs.getString(4));
					vRetResult.addElement(rs.getString(5));
				}
				rs.close();
			}
			catch (SQLException sqlE)
			{
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query",strErrorToLog,
					"lms.CatalogDDC","operateOnSubCatgEntry(..)");
				sqlE.printStackTrace();
				System.out.println(strSQLQuery);
				return null;
			}
			if(vRetResult.size() == 0){ strErrMsg = "No information found."; return null;}	
			return vRetResult;		
		}//view all or view one.
		
		int iAllowedRangeFr = 0;
		int iAllowedRangeTo = 0;
		int iSubCatgEntCode = 0;
		
		String strSubCatgEntry = WI.fillTextValue("SUB_CATG_ENTRY");
		String strCode = WI.fillTextValue("SUB_CATG_CODE");
		String strLCRange1 = WI.fillTextValue("lc_range1");
		String strLCRange2 = WI.fillTextValue("lc_range2");
		// The code and both LC range values are placed unquoted into the SQL, so each must be
		// numeric or empty.
		if(!isNumberOrEmpty(strCode) || !isNumberOrEmpty(strLCRange1) || !isNumberOrEmpty(strLCRange2) ||
			!isNumberOrEmpty(WI.fillTextValue("is_lc"))){
			strErrMsg = "Please enter valid range from and range to values.";
			return null;
		}
		if(bolIsLC){
			if(strSubCatgEntry.length() == 0 || strSubCatgEntry.length() > 128){
				strErrMsg = "Sub-Class Entry name can't be empty and should be less than 128 characters.";
				return null;
			}
			if(strLCRange1.length() == 0 || strLCRange2.length() == 0){
				strErrMsg = "LC Range information is missing.";
				return null;
			}
			// Both LC values must parse as int and be greater than zero. A zero, a negative value
			// or an int overflow all end with the same message.
			try{
				if(Integer.parseInt(strLCRange1) <= 0 || Integer.parseInt(strLCRange2) <= 0)
					throw new Exception();
			}
			catch(Exception e){
				strErrMsg = "Range information must be integer number and > 0";
				return null;
			}
					
		}
		else{if(strSubCatgEntry.length() == 0 || strCode.length() == 0) {
			strErrMsg = "Please enter Sub-Category Entry Name/Code information.";
			return null;
		}
		// The DDC name limit is 128 characters, checked after the presence test.
		if(strSubCatgEntry.length() > 128) {
			strErrMsg = "Sub-Category Entry name can't be > 128.";
			return null;
		}
		}
		
		
		try{
			if(!bolIsLC)
			{
				//first check if code is close to the range values of sub category - sub category entry.
				strSQLQuery = "select range_fr, range_to from LMS_DDC_SUB_CATG where  SUB_CATG_INDEX = "+strSubCatgIndex;
				// Reads the parent sub category's range. A missing parent row makes the column
				// reads throw SQLException.
				rs = dbOP.executeQuery(strSQLQuery);
				rs.next();
				iAllowedRangeFr = rs.getInt(1);
				iAllowedRangeTo = rs.getInt(2); 
				rs.close();
				//now check code entered, if it is in range.
				iSubCatgEntCode = Integer.parseInt(strCode);
				
				// The check is inclusive. For example, with a parent of 110 to 119, code 115
				// passes and 120 is refused with "Allowed code range ... : 110 - 119" (formatted
				// with argument 3).
				if(iSubCatgEntCode  < iAllowedRangeFr || iSubCatgEntCode > iAllowedRangeTo){
					strErrMsg = "Allowed code range for this sub-category entry is : "+CommonUtil.formatInt(iAllowedRangeFr,3)+" - "+CommonUtil.formatInt(iAllowedRangeTo,3);
					return null;	
				}
			}
						
			int iRowUpdated = 0;			
			//add or edit information.
			if(iAction == 1)
			{
				// For LC entries the code is empty and is stored as the getStrValue result with
				// "0" as its second argument. For DDC entries, the LC range fields are stored the
				// same way.
				strSQLQuery = "insert into LMS_DDC_SUB_CATG_ENTRY (SUB_CATG_INDEX,SUB_CATG_ENTRY,SUB_CATG_CODE,CREATE_DATE,ENCODED_BY,is_lc, LC_RANGE1,LC_RANGE2) values ("+
				strSubCatgIndex+","+WI.getInsertValueForDB(strSubCatgEntry,true,null)+","+WI.getStrValue(strCode,"0")+",'"+WI.getTodaysDate()+"',"+
				strAuthID+","+WI.getStrValue(WI.fillTextValue("is_lc"),"0")+","+WI.getStrValue(WI.fillTextValue("lc_range1"),"0")+","+
				WI.getStrValue(WI.fillTextValue("lc_range2"),"0")+")";
		
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
			}
			else
			{
				// This edit does not rewrite is_lc, so an entry keeps the scheme it was created
				// with.
				strSQLQuery = "update LMS_DDC_SUB_CATG_ENTRY set SUB_CATG_ENTRY="+WI.getInsertValueForDB(strSubCatgEntry,true,null)+",SUB_CATG_CODE="+
					WI.getStrValue(strCode,"0")+",last_mod_date='"+WI.getTodaysDate()+"',last_mod_by="+strAuthID+",lc_range1="+
					WI.getStrValue(WI.fillTextValue("lc_range1"),"0")+",lc_range2="+WI.getStrValue(WI.fillTextValue("lc_range2"),"0")+
					" where SUB_CATG_ENTRY_INDEX = "+strInfoIndex;
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, strLoginLogIndex,"LMS_DDC_SUB_CATG_ENTRY",true);
			}
			
			if(iRowUpdated < 1)
				throw new SQLException();
		}
		catch (SQLException sqlE)
		{
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+strSQLQuery;
			ErrorLog.logError("Error SQL Query",strErrorToLog,
				"lms.CatalogDDC","operateOnSubCatgEntry(..)");
			System.out.println(strSQLQuery);
			
			sqlE.printStackTrace();
			return null;
		}
		catch(NumberFormatException numE)
		{
			strErrMsg = "Please enter valid range from and range to values.";
			return null;			
		}
		
		return new Vector();//all is well.	
	}//end of operateOnSubCatgEntry	
	
	//add,delete,edit,view information.
	public Vector operateOnSubCatgEntryClass(DBOperation dbOP, HttpServletRequest req, int iAction)
	{
		// Handles the lowest level, the class under SUB_CATG_ENTRY_INDEX. There is no range check
		// against the parent, and only name and code lengths are validated. Views return 4 slots
		// per row.
		String strSQLQuery = null;
		ResultSet rs  = null;
		Vector vRetResult = new Vector();
		WebInterface WI = new WebInterface(req);
		//before doing anything else, general sub Categ, sub categ entry Index must be fine.
		String strGenCatgIndex = WI.fillTextValue("GEN_CATG_INDEX");
		String strSubCatgIndex = WI.fillTextValue("SUB_CATG_INDEX");
		String strSubCatgEntIndex = WI.fillTextValue("SUB_CATG_ENTRY_INDEX");
		// Only the entry index and info_index are checked as numeric, because they are the indexes
		// placed into SQL text here.
		if(!isNumberOrEmpty(strSubCatgEntIndex) || !isNumberOrEmpty(WI.fillTextValue("info_index"))){
			strErrMsg = "Invalid reference index. Please try again.";
			return null;
		}
		boolean bolIsLC = false;
		if(WI.fillTextValue("is_lc").equals("1")){
			bolIsLC = true;
		}
		
		if(strGenCatgIndex.length() == 0){
			strErrMsg = "Please select a general Category.";
			return null;
		}
		if(strSubCatgIndex.length() == 0){
			strErrMsg = "Please select a Sub-Category.";
			return null;
		}
		if(strSubCatgEntIndex.length() == 0){
			strErrMsg = "Please select a Sub-Category Entry.";
			return null;
		}
		
		String strAuthID = (String)req.getSession(false).getAttribute("userIndex");
		String strLoginLogIndex = (String)req.getSession(false).getAttribute("login_log_index");
		String strInfoIndex = WI.fillTextValue("info_index");
		
		if(strAuthID == null){
			strErrMsg = "You are logged out by system. Please login again.";
			return null;
		}
		if((iAction == 0 || iAction == 2 || iAction == 3) && strInfoIndex.length() == 0)
		{
			strErrMsg = "Reference index is missing. Please try again.";
			return null;
		}
		
		//delete information.
		if(iAction == 0)
		{
			// The in-use test checks lc_sce_class_index or SCE_CLASS_INDEX in valid books.
			if(bolIsLC)
				strSQLQuery = "select book_index from lms_lc_main where is_valid = 1 and lc_sce_class_index = "+strInfoIndex;										
			else				
				strSQLQuery = "select book_index from lms_lc_main where is_valid = 1 and SCE_CLASS_INDEX = "+strInfoIndex;
			if(dbOP.getResultOfAQuery(strSQLQuery, 0) != null){
				strErrMsg = "Cannot delete information, entry is already used.";
				return null;
			}
			strSQLQuery = "update LMS_DDC_SCE_CLASS set is_valid = 0, is_del = 1, LAST_MOD_DATE='"+WI.getTodaysDate()+
				"',LAST_MOD_BY="+strAuthID+" where SCE_CLASS_INDEX = "+strInfoIndex;
			if(dbOP.executeUpdateWithTrans(strSQLQuery, strLoginLogIndex,"LMS_DDC_SCE_CLASS",true) < 0){
				strErrMsg = "Error in connection. Please try again.";
				System.out.println(strSQLQuery);
				return null;
			}
			//now delete all other information sub categ, sub_categ_entry, sce
			strSQLQuery = "update LMS_DDC_SUB_CATG set is_valid = 0, is_del = 1 where GEN_CATG_INDEX in (select "+
				"GEN_CATG_INDEX from LMS_DDC_GEN_CATG where is_valid = 0)";
			dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
			strSQLQuery = "update LMS_DDC_SUB_CATG_ENTRY set is_valid = 0, is_del = 1 where SUB_CATG_INDEX in "+
				"(select SUB_CATG_INDEX from LMS_DDC_SUB_CATG where is_valid = 0)";
			dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
			
			strSQLQuery = "update LMS_DDC_SCE_CLASS set is_valid = 0, is_del = 1 where SUB_CATG_ENTRY_INDEX in "+
				"(select SUB_CATG_ENTRY_INDEX from LMS_DDC_SUB_CATG_ENTRY where is_valid = 0)";
			dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
			
			return vRetResult;
		}//delete information
		if(iAction == 3 || iAction == 4)//view all or view one
		{
			// Slots per row are index, class name, class code (formatted with argument 3) and LC
			// class code, ordered by class code.
			strSQLQuery = "select SCE_CLASS_INDEX,SCE_CLASS,SCE_CLASS_CODE,LC_CLASS_CODE from LMS_DDC_SCE_CLASS where is_valid = 1 and is_del = 0 and "+
				"SUB_CATG_ENTRY_INDEX = "+strSubCatgEntIndex;
			if(iAction == 3)
				strSQLQuery += " and SCE_CLASS_INDEX = "+strInfoIndex;
				
			if(bolIsLC)
				strSQLQuery += " and is_lc = 1";			
			else
				strSQLQuery += " and is_lc = 0";			
			try{
				strSQLQuery += " order by SCE_CLASS_CODE";
				rs = dbOP.executeQuery(strSQLQuery);
				while(rs.next()){
					vRetResult.addElement(rs.getString(1));
					vRetResult.addElement(rs.getString(2));
					vRetResult.addElement(CommonUtil.formatInt(rs.getInt(3),3));
					vRetResult.addElement(rs.getString(4));
				}
				rs.close();
			}
			catch (SQLException sqlE)
			{
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query",strErrorToLog,
					"lms.CatalogDDC","operateOnSubCatgEntryClass(..)");
				sqlE.printStackTrace();
				System.out.println(strSQLQuery);
				return null;
			}
			if(vRetResult.size() == 0){ strErrMsg = "No information found."; return null;}	
			return vRetResult;		
		}//view all or view one.
				
		String strSCEClass = WI.fillTextValue("SCE_CLASS");
		String strCode = WI.fillTextValue("SCE_CLASS_CODE");
		String strLCCCode = WI.fillTextValue("lc_class_code");
		if(!isNumberOrEmpty(WI.fillTextValue("is_lc"))){
			strErrMsg = "Please enter valid LC information.";
			return null;
		}
		// LC classes need a class code of 1 to 12 characters and a name of 1 to 128 characters.
		// The numeric class code is not required for them.
		if(bolIsLC){
		if(strLCCCode.length() == 0 || strLCCCode.length() > 12){
			strErrMsg = "LC SCE code can't be empty and should be < 12 characters long.";
			return null;
		}
		if(strSCEClass.length() == 0 || strSCEClass.length() > 128){
			strErrMsg = "SCE Class name can't be empty and should be < 128 characters long.";
			return null;
		}
		}
else{
		// DDC classes need both a name and a code. Only the name is length-checked, at 128
		// characters.
		if(strSCEClass.length() == 0 || strCode.length() == 0) {
			strErrMsg = "Please enter Sub-Category Entry Class Name/Code information.";
			return null;
		}
		if(strSCEClass.length() > 128){
			strErrMsg = "Sub-Category Entry Class name can't be > 128.";
			return null;
		}
}
		try{
					
			int iRowUpdated = 0;
			
			//add or edit information.
			if(iAction == 1)
			{
				// Unlike the levels above, the code goes through getInsertValueForDB with "0" as
				// its third argument, not into the SQL bare.
				strSQLQuery = "insert into LMS_DDC_SCE_CLASS (SUB_CATG_ENTRY_INDEX,SCE_CLASS,SCE_CLASS_CODE,"+
				"CREATE_DATE,ENCODED_BY,is_lc,LC_CLASS_CODE) values ("+strSubCatgEntIndex+","+
				WI.getInsertValueForDB(strSCEClass,true,null)+","+WI.getInsertValueForDB(strCode,true,"0")+",'"+
				WI.getTodaysDate()+"',"+strAuthID+","+WI.getStrValue(WI.fillTextValue("is_lc"),"0")+","+
					WI.getInsertValueForDB(strLCCCode,true,null)+")";
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
			}
			else
			{
				// The edit changes the name and codes but not is_lc, and passes no audit
				// arguments.
				strSQLQuery = "update LMS_DDC_SCE_CLASS set SCE_CLASS="+WI.getInsertValueForDB(strSCEClass,true,null)+
				",SCE_CLASS_CODE="+WI.getInsertValueForDB(strCode,true,"0")+",last_mod_date='"+
				WI.getTodaysDate()+"',last_mod_by="+strAuthID+",LC_CLASS_CODE="+WI.getInsertValueForDB(strLCCCode,true,null)+
				" where SCE_CLASS_INDEX = "+strInfoIndex;
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
			}
			
			if(iRowUpdated < 1)
				throw new SQLException();
		}
		catch (SQLException sqlE)
		{
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = "Error in sql Query : "+strSQLQuery; 
			ErrorLog.logError("Error SQL Query",strErrorToLog,
				"lms.CatalogDDC","operateOnSubCatgEntryClass(..)");
			
			System.out.println(strSQLQuery);			
			sqlE.printStackTrace();
			return null;
		}
		catch(NumberFormatException numE)
		{
			strErrMsg = "Please enter valid range from and range to values.";
			return null;			
		}
		
		return new Vector();//all is well.	
	}//end of operateOnSubCatgEntryClass
	
	//get range for sub catg entry, gen catg, sub catg
	//0 - sub catg entry (LC range).
	//1 - gen catg.
	//2 - sub catg
	public String[] getCodeRange(DBOperation dbOP, String strInfoIndex, int iTable)
	{
		// Returns the two range bounds of one row, each formatted with argument 3. iTable 0 reads
		// an entry's LC range, 1 a general category's range, and 2 a sub category's range.
		String strSQLQuery = null;
		ResultSet rs  = null;
		String[] astrRetResult = {null, null};
		
		// Returns null without a query when the index is empty or not numeric, or when iTable is
		// above 2. strErrMsg is not set in these cases.
		if(strInfoIndex == null || strInfoIndex.length() == 0 || iTable > 2 || !isNumberOrEmpty(strInfoIndex))
			return null;
		
		// Any iTable other than 0 or 1, including negative values, falls through to the
		// sub-category query.
		if(iTable == 0)
			strSQLQuery = "select LC_RANGE1, LC_RANGE2 from LMS_DDC_SUB_CATG_ENTRY where  SUB_CATG_ENTRY_INDEX = "+strInfoIndex;
		else if(iTable == 1)
			strSQLQuery = "select range_fr, range_to from LMS_DDC_GEN_CATG where  GEN_CATG_INDEX = "+strInfoIndex;		
		else
			strSQLQuery = "select range_fr, range_to from LMS_DDC_SUB_CATG where  SUB_CATG_INDEX = "+strInfoIndex;
		try{
			rs = dbOP.executeQuery(strSQLQuery);
			// Only the first row is used. When no row exists the result is null without an error
			// message, which is the same as the invalid-input case.
			if(rs.next()){
				astrRetResult[0] = CommonUtil.formatInt(rs.getInt(1),3);
				astrRetResult[1] = CommonUtil.formatInt(rs.getInt(2),3); 
				rs.close();
				return astrRetResult;
			}
			
			rs.close();
		}
		catch (SQLException sqlE){
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query",strErrorToLog,
					"lms.CatalogDDC","getCodeRange(..)");
				System.out.println(strSQLQuery);				
				sqlE.printStackTrace();
				return null;
		}
		return null;
	}
	
	public Vector viewSummary(DBOperation dbOP, boolean bolIsLC)
	{
		// Flattens the valid hierarchy of one scheme into rows of 14 slots, with leading slots set
		// to null where they repeat the previous row. A page can then print each general category,
		// sub category and entry only once.
		String strSQLQuery = null;
		ResultSet rs  = null;
		Vector vRetResult = new Vector();
		WebInterface WI = new WebInterface();
		// These hold the indexes of the previous row at each level. They start at 0, so the first
		// row is always printed in full. JDBC getInt returns 0 for the SQL NULLs that the left
		// joins produce.
		int iGenCatgIndex = 0, iSubCatgIndex = 0, iSubCatgEntIndex = 0, iSubCatgEntClassIndex = 0;
		String strIsLC = "0";
		if(bolIsLC) strIsLC = "1";
		//order by.. gen cat intger, sub_cat.range_fr, subcat_entry code, sce class code
		strSQLQuery = "select GEN_CATG,LMS_DDC_GEN_CATG.RANGE_FR, "+
				" LMS_DDC_GEN_CATG.RANGE_TO,SUB_CATG,LMS_DDC_SUB_CATG.RANGE_FR, LMS_DDC_SUB_CATG.RANGE_TO,"+
				"LMS_DDC_SUB_CATG_ENTRY.SUB_CATG_ENTRY, SUB_CATG_CODE,LMS_DDC_SCE_CLASS.SCE_CLASS, "+
				"LMS_DDC_SCE_CLASS.SCE_CLASS_CODE, LMS_DDC_GEN_CATG.GEN_CATG_INDEX, "+
				" LMS_DDC_SUB_CATG_ENTRY.SUB_CATG_INDEX,  LMS_DDC_SCE_CLASS.SUB_CATG_ENTRY_INDEX, LMS_DDC_SCE_CLASS.SCE_CLASS_INDEX, "+
				" lc_gen_code, lc_sub_code, lc_range1, lc_range2, lc_class_code "+
				" from LMS_DDC_GEN_CATG "+
				" left join LMS_DDC_SUB_CATG on (LMS_DDC_SUB_CATG.GEN_CATG_INDEX = "+
				" LMS_DDC_GEN_CATG.GEN_CATG_INDEX) "+
				" left join LMS_DDC_SUB_CATG_ENTRY on (LMS_DDC_SUB_CATG.SUB_CATG_INDEX = "+
				" LMS_DDC_SUB_CATG_ENTRY.SUB_CATG_INDEX) "+
				" left join LMS_DDC_SCE_CLASS on (LMS_DDC_SUB_CATG_ENTRY. "+
				" SUB_CATG_ENTRY_INDEX = LMS_DDC_SCE_CLASS.SUB_CATG_ENTRY_INDEX) "+
				" where LMS_DDC_GEN_CATG.is_valid = 1 and LMS_DDC_GEN_CATG.is_del=0 and LMS_DDC_GEN_CATG.is_lc = "+strIsLC+
				" and isnull(LMS_DDC_SUB_CATG.is_valid,1) = 1 and "+
				" isnull(LMS_DDC_SUB_CATG.is_del,0) = 0 and "+
				" isnull(LMS_DDC_SUB_CATG_ENTRY.is_valid,1) = 1 and "+
				" isnull(LMS_DDC_SUB_CATG_ENTRY.is_del,0) = 0 and "+
				" isnull(LMS_DDC_SCE_CLASS.is_valid,1) = 1 and "+
				" isnull(LMS_DDC_SCE_CLASS.is_del,0) = 0 ";
				// LC summaries follow the lc_int order of the general categories. DDC summaries
				// follow the numeric ranges and codes down all four levels.
				if(bolIsLC)
					strSQLQuery += " order by LC_INT ";
				else{
					strSQLQuery += "order by LMS_DDC_GEN_CATG.range_fr,LMS_DDC_SUB_CATG.range_fr,"+
						"LMS_DDC_SUB_CATG_ENTRY.SUB_CATG_CODE,LMS_DDC_SCE_CLASS.SCE_CLASS_CODE";
				}
		
		try{
			rs = dbOP.executeQuery(strSQLQuery);
			// For each row, the first level whose index differs from the remembered one is reset
			// to 0, and the first zeroed level decides how many leading slots are null. For
			// example, rows (G1,S1,E1,C1), (G1,S1,E1,C2) and (G1,S2,E3,C5) give a full row, then 8
			// nulls with the class fields, then 3 nulls from the sub category on.
			while(rs.next())
			{
				//reset the first level that changed, so the row is shown from that level on.
				if(iGenCatgIndex != rs.getInt(11))
					iGenCatgIndex = 0;
				else if(iSubCatgIndex != rs.getInt(12))
					iSubCatgIndex = 0;
				else if(iSubCatgEntIndex != rs.getInt(13))
					iSubCatgEntIndex = 0;
				else if(iSubCatgEntClassIndex != rs.getInt(14))
					iSubCatgEntClassIndex = 0;
				
				// Slots are: general name, range from, range to, sub name, range from, range to,
				// entry name, entry code, class name, class code, LC general code, LC sub code,
				// combined LC range and LC class code.
				if(iGenCatgIndex == 0){
					iGenCatgIndex = rs.getInt(11);
					iSubCatgIndex = rs.getInt(12);
					iSubCatgEntIndex = rs.getInt(13);
					vRetResult.addElement(rs.getString(1));
					vRetResult.addElement(CommonUtil.formatInt(rs.getInt(2),3));
					vRetResult.addElement(CommonUtil.formatInt(rs.getInt(3),3));
					vRetResult.addElement(rs.getString(4));
					vRetResult.addElement(CommonUtil.formatInt(rs.getInt(5),3));
					vRetResult.addElement(CommonUtil.formatInt(rs.getInt(6),3));
					vRetResult.addElement(rs.getString(7));
					vRetResult.addElement(rs.getString(8));
					vRetResult.addElement(rs.getString(9));
					vRetResult.addElement(rs.getString(10));
					vRetResult.addElement(rs.getString(15));
					vRetResult.addElement(rs.getString(16));
					// lc_range1 is followed by lc_range2 through getStrValue, with " - " passed as
					// its second argument, to give one text slot for the LC range.
					vRetResult.addElement(WI.getStrValue(rs.getString(17))+WI.getStrValue(rs.getString(18)," - ","",""));
					vRetResult.addElement(rs.getString(19));
					
					continue;
				}
				// A new sub category under the same general category blanks the first three slots,
				// so the 14-slot stride is kept.
				if(iSubCatgIndex == 0){
					iSubCatgIndex = rs.getInt(12);
					iSubCatgEntIndex = rs.getInt(13);
					
					vRetResult.addElement(null);
					vRetResult.addElement(null);
					vRetResult.addElement(null);
					vRetResult.addElement(rs.getString(4));
					vRetResult.addElement(CommonUtil.formatInt(rs.getInt(5),3));
					vRetResult.addElement(CommonUtil.formatInt(rs.getInt(6),3));
					vRetResult.addElement(rs.getString(7));
					vRetResult.addElement(rs.getString(8));
					vRetResult.addElement(rs.getString(9));
					vRetResult.addElement(rs.getString(10));
					vRetResult.addElement(rs.getString(15));
					vRetResult.addElement(rs.getString(16));
					vRetResult.addElement(WI.getStrValue(rs.getString(17))+WI.getStrValue(rs.getString(18)," - ","",""));
					vRetResult.addElement(rs.getString(19));
					
					continue;
				}
				// A new entry under the same sub category blanks six slots, and the entry, class
				// and LC fields follow.
				if(iSubCatgEntIndex == 0){
					iSubCatgEntIndex = rs.getInt(13);
					
					vRetResult.addElement(null);
					vRetResult.addElement(null);
					vRetResult.addElement(null);
					vRetResult.addElement(null);
					vRetResult.addElement(null);
					vRetResult.addElement(null);
					vRetResult.addElement(rs.getString(7));
					vRetResult.addElement(rs.getString(8));
					vRetResult.addElement(rs.getString(9));
					vRetResult.addElement(rs.getString(10));
					vRetResult.addElement(rs.getString(15));
					vRetResult.addElement(rs.getString(16));
					vRetResult.addElement(WI.getStrValue(rs.getString(17))+WI.getStrValue(rs.getString(18)," - ","",""));
					vRetResult.addElement(rs.getString(19));
					
					continue;
				}
				// Every remaining row blanks eight slots and keeps only the class and LC fields.
				// This branch updates the remembered entry index.
				if(iSubCatgEntClassIndex == 0){
					iSubCatgEntIndex = rs.getInt(13);
					
					vRetResult.addElement(null);
					vRetResult.addElement(null);
					vRetResult.addElement(null);
					vRetResult.addElement(null);
					vRetResult.addElement(null);
					vRetResult.addElement(null);
					vRetResult.addElement(null);
					vRetResult.addElement(null);
					vRetResult.addElement(rs.getString(9));
					vRetResult.addElement(rs.getString(10));
					vRetResult.addElement(rs.getString(15));
					vRetResult.addElement(rs.getString(16));
					vRetResult.addElement(WI.getStrValue(rs.getString(17))+WI.getStrValue(rs.getString(18)," - ","",""));
					vRetResult.addElement(rs.getString(19));
				}
			}
			rs.close();
			// An empty summary is reported as failure, with "No Information found.".
			if(vRetResult.size() == 0){ strErrMsg = "No Information found."; return null;}	
		}
		catch (SQLException sqlE){
				strErrMsg = "Error in connection. Please try again.";
				String strErrorToLog = "Error in sql Query : "+strSQLQuery;
				ErrorLog.logError("Error SQL Query",strErrorToLog,
					"lms.CatalogDDC","getCodeRange(..)");
				System.out.println(strSQLQuery);
				sqlE.printStackTrace();
				return null;
		}
		return vRetResult;
	}
	
	//search the classification : the rows of viewSummary (every level filled) where the keyword is in the name of any level.
	public Vector SearchDDC(DBOperation dbOP, HttpServletRequest req)
	{
		// Finds classification rows in which the keyword occurs in the general, sub, entry or
		// class name. It returns them in the same 14-slot layout as viewSummary, but with every
		// level filled.
		WebInterface WI = new WebInterface(req);
		Vector vRetResult = new Vector();
		// The keyword is trimmed, and a blank keyword stops the search before any query is run.
		String strKeyword = WI.fillTextValue("keyword").trim();
		boolean bolIsLC = WI.fillTextValue("is_lc").equals("1");
		if(strKeyword.length() == 0){
			strErrMsg = "Please enter a keyword.";
			return null;
		}
		// The is_valid tests sit in the join conditions, so an invalid child shows up as nulls at
		// its level rather than removing the parent row. LC searches order by LC_INT first,
		// followed by the ranges and codes.
		String strSQLQuery = "select GEN_CATG,G.RANGE_FR,G.RANGE_TO,SUB_CATG,S.RANGE_FR,S.RANGE_TO,SUB_CATG_ENTRY,SUB_CATG_CODE,SCE_CLASS,"+
			"SCE_CLASS_CODE,lc_gen_code,lc_sub_code,lc_range1,lc_range2,lc_class_code from LMS_DDC_GEN_CATG G "+
			" left join LMS_DDC_SUB_CATG S on (S.GEN_CATG_INDEX = G.GEN_CATG_INDEX and S.is_valid = 1) "+
			" left join LMS_DDC_SUB_CATG_ENTRY E on (E.SUB_CATG_INDEX = S.SUB_CATG_INDEX and E.is_valid = 1) "+
			" left join LMS_DDC_SCE_CLASS C on (C.SUB_CATG_ENTRY_INDEX = E.SUB_CATG_ENTRY_INDEX and C.is_valid = 1) "+
			" where G.is_valid = 1 and G.is_lc = ? and (GEN_CATG like ? or SUB_CATG like ? or SUB_CATG_ENTRY like ? or SCE_CLASS like ?) "+
			" order by "+(bolIsLC ? "LC_INT," : "")+"G.RANGE_FR,S.RANGE_FR,SUB_CATG_CODE,SCE_CLASS_CODE";
		try{
			// Parameter 1 is the scheme flag (1 or 0). Parameters 2 to 5 all get the same pattern,
			// so "art" becomes "%art%" for each of the four names.
			java.sql.PreparedStatement pstmt = dbOP.getPreparedStatement(strSQLQuery);
			pstmt.setInt(1, bolIsLC ? 1 : 0);
			for(int i = 2; i < 6; ++i)
				pstmt.setString(i, "%"+strKeyword+"%");
			ResultSet rs = pstmt.executeQuery();
			while(rs.next()){
				// Columns 1 to 12 are copied in order, with the four range columns (2, 3, 5, 6)
				// formatted with argument 3. The combined LC range and the LC class code then
				// complete 14 slots.
				for(int i = 1; i < 13; ++i){
					if(i == 2 || i == 3 || i == 5 || i == 6)
						vRetResult.addElement(CommonUtil.formatInt(rs.getInt(i),3));
					else
						vRetResult.addElement(rs.getString(i));
				}
				vRetResult.addElement(WI.getStrValue(rs.getString(13))+WI.getStrValue(rs.getString(14)," - ","",""));
				vRetResult.addElement(rs.getString(15));
			}
			rs.close();
			pstmt.close();
		}
		catch (SQLException sqlE){
				strErrMsg = "Error in connection. Please try again.";
				ErrorLog.logError("Error SQL Query","Error in sql Query : "+strSQLQuery,"lms.CatalogDDC","SearchDDC(..)");
				sqlE.printStackTrace();
				return null;
		}
		// No match gives null with "No result found.", the same convention as the other list
		// methods.
		if(vRetResult.size() == 0){ strErrMsg = "No result found."; return null;}
		return vRetResult;
	}
	
}//end of class.

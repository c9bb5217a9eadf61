package lms;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.UnderlineStyle;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import utility.CommonUtil;
import utility.ConstructSearch;
import utility.ConversionTable;
import utility.DBOperation;
import utility.WebInterface;

/**
 * Inherits req, constructCondition, constructSortByCondition and the paged executeQuery overloads
 * from ConstructSearch. searchBook takes no request argument and reads the inherited req field, so
 * it relies on the request constructor having run.
 */
public class CatalogReport extends ConstructSearch {
	/**
	 * Holds the message from the most recent failure. It is reset only in the constructors, so a
	 * later successful call leaves an older message in place; read it only right after a method
	 * returned null or false.
	 */
	private String strErrMsg;
	/**
	 * Page size handed to executeQuery. generatePeriodicalReport overwrites it with 0 (print_page)
	 * or 35, and because it is an instance field that value carries over to a later searchBook on
	 * the same object.
	 */
	public int defSearchSize = 75;
	/**
	 * Number of values per result row, set to 14 by generatePeriodicalReport so that a caller can
	 * step through its flat Vector.
	 */
	private int iElemCount = 0;
	
	public CatalogReport(HttpServletRequest req) {
		// Stores the request in the inherited field, which is the only way searchBook gets its
		// parameters.
		super.req = req;
		strErrMsg = null;
		iElemCount = 0;
	}
	public CatalogReport() {
		// Leaves the inherited req field as ConstructSearch initialises it. Use this form only
		// with the methods that take the request as an argument.
		strErrMsg = null;
		iElemCount = 0;
	}
	public int getElemCount() {
		// Stays 0 until generatePeriodicalReport has run on this instance.
		return iElemCount;
	}
	
	public String getErrMsg() {
		return strErrMsg;
	}
	
	//a ? for each value of the CSV, for an in (..) list; the values are added to vParam.
	private String toParamList(String strCSV, Vector vParam) {
		// Example: a CSV of "3,5,9" appends the three values to vParam and returns "?,?,?".
		// Callers invoke this only when the CSV text is non-empty; if it split into zero values,
		// repeat would get -1 and throw. Values are appended to vParam in clause order, so this
		// has to be called at the point where the clause joins the SQL, before any later
		// placeholder.
		Vector vValues = CommonUtil.convertCSVToVector(strCSV, ",", true);
		vParam.addAll(vValues);
		return "?" + ",?".repeat(vValues.size() - 1);
	}
	
	/**
	 * Returns a page of periodical items (is_periodic = 1) that match up to four text filters,
	 * each with its own match-condition selector, sorted by up to three keys. Each row holds 14
	 * values in the order of the select list. Returns null with a message when there are no rows
	 * or the query fails.
	 */
	public Vector generatePeriodicalReport(DBOperation dbOP, HttpServletRequest req) {
		Vector vRetResult = new Vector();	
		WebInterface WI = new WebInterface(req);
		String strSQLQuery = null;
		String[] astrFieldName ={"BOOK_TITLE","BOOK_SUB_TITLE","AUTHOR_NAME","subject_of_article"};
		// Single quotes are doubled before the values reach constructCondition, so a value such as
		// O'Neil becomes O''Neil and stays inside a quoted SQL literal.
		String[] astrFieldValue = {
			ConversionTable.replaceString(WI.fillTextValue("BOOK_TITLE"),"'","''"),
		    ConversionTable.replaceString(WI.fillTextValue("BOOK_SUB_TITLE"),"'","''"),
		    ConversionTable.replaceString(WI.fillTextValue("AUTHOR_NAME"),"'","''"),
		    ConversionTable.replaceString(WI.fillTextValue("subject_of_article"),"'","''")
		};
		// The match selectors line up by index with astrFieldName and astrFieldValue. Entry 3 of
		// each array belongs to subject_of_article.
		String[] astrCon ={WI.fillTextValue("BOOK_TITLE_CON"),  
		WI.fillTextValue("BOOK_SUB_TITLE_CON"),WI.fillTextValue("AUTHOR_NAME_CON"),
		WI.fillTextValue("subject_of_article_con")};
		// All four filters are text columns, so each is compared as a string.
		boolean[] abolIsString={true,true,true,true};
		
		String strSortBy1 = WI.fillTextValue("sort_by1");
		String strSortBy2 = WI.fillTextValue("sort_by2");
		String strSortBy3 = WI.fillTextValue("sort_by3");
		String[] astrSortByFieldName = {strSortBy1,strSortBy2,strSortBy3};
		String[] astrAscDesc = {WI.fillTextValue("sort_by1_con"),WI.fillTextValue("sort_by2_con"),
								WI.fillTextValue("sort_by3_con")};
		// A null condition means no filter was given. It becomes the empty string so that the
		// append below adds nothing.
		String strCon = super.constructCondition(astrFieldName,astrFieldValue,astrCon,abolIsString);
		if(strCon == null)
			strCon = "";
		
		String strSortCon = super.constructSortByCondition(astrSortByFieldName, astrAscDesc);
		// Falls back to title order when no sort key was chosen.
		if (strSortCon == null || strSortCon.length()==0)
			strSortCon = " order by book_title";
		
		// A jumpto of "0" is turned into page 1, so the first page is requested.
		String strJumpTo = WI.getStrValue(WI.fillTextValue("jumpto"),"0");
		if (strJumpTo.equals("0"))
			strJumpTo = "1";
		
		// Print mode sets the page size to 0. The check inside the try keeps it at 0 rather than
		// 35.
		if (WI.fillTextValue("print_page").length() > 0) {
			defSearchSize = 0;
		}
		
		try {
			// strCon is spliced straight after the IS_VALID test, so it must be empty or begin
			// with its own connective. The left joins keep items that have no book location,
			// library location or collection type, with those columns null.
			strSQLQuery = new StringBuffer().append(" select book_index, accession_no,BOOK_TITLE, BOOK_SUB_TITLE, AUTHOR_NAME, PD_OTH_DESC,  LOC_NAME,LOCATION , LMS_CLOG_CTYPE.CTYPE_CODE ,  LMS_CLOG_CTYPE.DESCRIPTION,  periodic_month, periodic_date, periodic_year, subject_of_article  from LMS_LC_MAIN  " +
								" left join LMS_BOOK_LOC on(LMS_BOOK_LOC.BOOK_LOC_INDEX = LMS_LC_MAIN.BOOK_LOC_INDEX)  " +
								" left join LMS_LIBRARY_LOC on (LMS_LIBRARY_LOC.loc_index = lms_lc_main.loc_index)  "+
								" left join LMS_CLOG_CTYPE on (LMS_CLOG_CTYPE.CTYPE_INDEX = LMS_LC_MAIN.CTYPE_INDEX)  "+
								" where LMS_LC_MAIN.IS_VALID = 1 ").append(strCon).append(" and is_periodic = 1 ").append(strSortCon).toString();
				// Any positive size, including the default 75, becomes 35. Only the print value 0
				// passes through unchanged.
				if (defSearchSize > 0)
					defSearchSize = 35;
				// 14 matches the select list: book_index, accession_no, title, sub title, author,
				// other description, library location name, shelf location, type code, type
				// description, periodic month, date, year and subject of article.
				iElemCount = 14;
				vRetResult = executeQuery(strSQLQuery, 14 ,dbOP,strJumpTo, defSearchSize);
			
			// An empty or null page is reported as "No result found." and returned as null, never
			// as an empty Vector.
			if (vRetResult == null || vRetResult.size()==0) {
				strErrMsg = "No result found.";
				return null;
			}
				
				return vRetResult;
		}
		catch (SQLException sqlE) {
			sqlE.printStackTrace();
			strErrMsg = "Error in SQLQuery.";
			System.out.println(strSQLQuery);
			return null;					
		}
	}
	
/* LMS_LC_REPORT.FILE_NAME
LMS_LC_REPORT.FILE_SIZE
LMS_LC_REPORT.MODIFIED_DATE
LMS_LC_REPORT.MODIFIED_BY
*/
	public boolean createExcelReport(DBOperation dbOP, HttpServletRequest req) {
		// Writes an .xls of grouped holdings into the report folder under the installation
		// directory and records its name in LMS_LC_REPORT. The file name is built from the chosen
		// filters, and creation is refused when that name is already recorded. The session's
		// userIndex is required because it becomes MODIFIED_BY in the insert at the end.
		String strAuthID = (String)req.getSession(false).getAttribute("userIndex");
		if(strAuthID == null) {
			strErrMsg = "You are logged out. Please login again.";
			return false;
		}
	
		String strSQLQuery = null;
		Vector vRetResult = new Vector();
		ResultSet rs = null;
		WebInterface WI = new WebInterface(req);
	
		String strCon = "";
		// Bind values for the ? placeholders in strCon, in the order they are appended: location
		// first, then collection type. The call-number bounds are written into the SQL text
		// through getInsertValueForDB rather than bound.
		Vector vParam = new Vector();

		String strFileName = "";
		String strDIRPath = "";
		// installDir is concatenated directly with the relative folder below, so the stored value
		// is expected to end with a path separator.
		strSQLQuery = "select prop_val from read_property_file where prop_name = 'installDir' ";
		strDIRPath = dbOP.getResultOfAQuery(strSQLQuery, 0);
		if (strDIRPath == null) {
			strErrMsg = "Installation directory is not set.";
			return false;
		}
		
		strDIRPath = strDIRPath + "lms/cataloging/reports/xml/";
		
		String strLocName = null;
		// The location name only labels the file. An index that matches no row still adds the
		// loc_index filter, but the name part becomes "ALL ".
		strSQLQuery = "select loc_name from lms_library_loc ";
		String strLocIndex = WI.fillTextValue("location");
		if (strLocIndex.length() > 0) {
			strCon += " and lms_lc_main.loc_index = ?";
			strSQLQuery += " where loc_index = ?";
			vParam.addElement(strLocIndex);
			strLocName = dbOP.getValue(strSQLQuery, strLocIndex);
			if (strLocName == null)
				strFileName += "ALL ";
			else
				strFileName += strLocName + " ";
		}
		else
			strFileName += "ALL ";
		
		
		String strCallNumFrom = WI.fillTextValue("call_no_from");
		String strCallNumTo = WI.fillTextValue("call_no_to");
		// A To value without a From value is rejected. A From value alone becomes an open-ended
		// lower bound further down.
		if (strCallNumFrom.length() == 0 && strCallNumTo.length() > 0) {
			strErrMsg = "Call Number From must not be empty.";
			return false;
		}
		
		// Both bounds given: the filter uses a between, and the name gets "From - To ", e.g. "QA -
		// QZ ".
		if (strCallNumFrom.length() > 0 && strCallNumTo.length() > 0) {
			strCon += " and call_number between "+WI.getInsertValueForDB(strCallNumFrom, true, null)+" and "+
				WI.getInsertValueForDB(strCallNumTo, true, null);
			strFileName += strCallNumFrom+" - "+strCallNumTo+" ";
		}
		
		// Only the lower bound given: the filter uses call_number >= From, and the name gets just
		// the From value.
		if (strCallNumFrom.length() > 0 && strCallNumTo.length() == 0) {
			strCon += " and call_number >= "+WI.getInsertValueForDB(strCallNumFrom, true, null);
			strFileName += strCallNumFrom+" ";
		}
		
		String strLocSymbol = null;
		// The lookup is limited to valid, non-deleted collection types. strLocSymbol first holds
		// the submitted type index, which is bound into the filter, and is then replaced by the
		// type code that is written into the file name.
		strSQLQuery = "select ctype_code from LMS_CLOG_CTYPE where is_valid = 1 and is_del = 0 ";
		strLocSymbol = WI.fillTextValue("CTYPE_INDEX");
		
		if (strLocSymbol.length() > 0) {
			strCon += " and lms_lc_main.ctype_index = ?";
			strSQLQuery += " and ctype_index = ?";
			vParam.addElement(strLocSymbol);
			strLocSymbol = dbOP.getValue(strSQLQuery, strLocSymbol);
			if (strLocSymbol == null)
				strFileName += "ALL ";
			else
				strFileName += strLocSymbol + " ";
		}
		else
			strFileName += "ALL ";
		
		
		// A single sort key. Its raw value and direction also go into the file name, and
		// call_number is the default order.
		String strSortBy1 = WI.fillTextValue("sort_by1");
		
		
		String[] astrSortByFieldName = {strSortBy1};
		String[] astrAscDesc = {WI.fillTextValue("sort_by1_con")};
		String strSortCon = super.constructSortByCondition(astrSortByFieldName, astrAscDesc);
		if (strSortCon == null || strSortCon.length()==0)
			strSortCon = " order by call_number ";
		
		// Example: no location, call numbers QA to QZ, no type and sort "book_title asc" give "ALL
		// QA - QZ ALL book_title asc.xls". With no sort chosen the name ends in "ALL  .xls", with
		// two spaces. Identical filters therefore produce identical names.
		strFileName += strSortBy1+" "+WI.fillTextValue("sort_by1_con")+".xls";
		// The name is the uniqueness key. Repeating the same filters fails with "Report already
		// exists." until deleteReport removes the earlier entry.
		strSQLQuery = "select REPORT_INDEX from LMS_LC_REPORT where file_name = "+WI.getInsertValueForDB(strFileName, true, null);
		if (dbOP.getResultOfAQuery(strSQLQuery, 0) != null) {
			strErrMsg = "Report already exists.";
			return false;
		}
		
		// fileDIR is captured before the name is appended, so it is the folder that the
		// containment check measures against.
		File fileDIR = new File(strDIRPath);
		strDIRPath += strFileName;
		
		try {
			// normalize collapses "." and ".." segments. A name assembled from request values that
			// resolves outside the report folder is refused before anything is written.
			if (!new File(strDIRPath).toPath().normalize().startsWith(fileDIR.toPath().normalize())) {
				strErrMsg = "Invalid report file name.";
				return false;
			}
			// Grouping merges copies that share call number, title, publication details and ISBN
			// into one line, and count(*) becomes the Copies column. The publisher join is a left
			// join, so items without a publisher are kept with null publisher columns.
			strSQLQuery = " select call_number, book_title, publisher_place, publisher, publisher_date, book_isbn, count(*)  from lms_lc_main "+
					" left join LMS_LC_PUBLISHER on (LMS_LC_PUBLISHER.publisher_index = lms_lc_main.publisher_index)"+
					" where is_valid = 1 and is_del = 0 "+strCon+
					" group by call_number, book_title, publisher_place, publisher, publisher_date, book_isbn "+strSortCon;
			// vParam.toArray supplies the location and type values in the order their placeholders
			// appear in strCon.
			rs = dbOP.getPreparedStatement(strSQLQuery, vParam.toArray()).executeQuery();
			// Seven values per row. The sheet loop below walks the Vector with the same stride.
			while(rs.next()) {
				vRetResult.addElement(rs.getString(1));
				vRetResult.addElement(rs.getString(2));
				vRetResult.addElement(rs.getString(3));
				vRetResult.addElement(rs.getString(4));
				vRetResult.addElement(rs.getString(5));
				vRetResult.addElement(rs.getString(6));
				vRetResult.addElement(rs.getString(7));
			}
			rs.close();
			
			// With no rows, neither a file nor a database row is created.
			if (vRetResult.size() == 0) {
				strErrMsg = "No data to create excel file.";
				return false;
			}
			WorkbookSettings ws = new WorkbookSettings();
			// createWorkbook targets the full path built above. The earlier name check against
			// LMS_LC_REPORT is what stops a recorded report from being rewritten.
			WritableWorkbook workbook = Workbook.createWorkbook(new File(strDIRPath), ws);
			WritableSheet workSheet = workbook.createSheet("Cataloguing Report",0);

			WritableFont headingFont = new WritableFont(WritableFont.createFont("MS Sans Serif"), 10, WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE);
			WritableFont dataFont = new WritableFont(WritableFont.createFont("MS Sans Serif"), 10, WritableFont.NO_BOLD, false, UnderlineStyle.NO_UNDERLINE);
			
			WritableCellFormat headingFormat = new WritableCellFormat(headingFont);
			headingFormat.setAlignment(Alignment.LEFT);
			WritableCellFormat dataFormat = new WritableCellFormat(dataFont);
			dataFormat.setAlignment(Alignment.LEFT);
			
			//Setting starts from 0 so, 6 is 7.
			workSheet.setColumnView(0,20);
			workSheet.setColumnView(1,60);
			workSheet.setColumnView(2,30);
			workSheet.setColumnView(3,30);
			workSheet.setColumnView(4,10);
			workSheet.setColumnView(5,15);
			workSheet.setColumnView(6,6);
			
			//col, row
			workSheet.addCell(new Label(0,0,"Call Number", headingFormat));
			// Row 0 holds the headings. Data rows start at row 1.
			workSheet.addCell(new Label(1,0,"Book Title", headingFormat));
			workSheet.addCell(new Label(2,0,"Publication Place", headingFormat));
			workSheet.addCell(new Label(3,0,"Publisher", headingFormat));
			workSheet.addCell(new Label(4,0,"Copyright", headingFormat));
			workSheet.addCell(new Label(5,0,"ISBN Number", headingFormat));
			workSheet.addCell(new Label(6,0,"Copies", headingFormat));
			
			// i steps through the flat result seven values at a time while j counts sheet rows.
			// Example: the third result line starts at i = 14 and lands on sheet row 3.
			for (int i = 0, j = 1; i<vRetResult.size(); i += 7, ++j) {
				workSheet.addCell(new Label(0,j,(String)vRetResult.elementAt(i), dataFormat));
				workSheet.addCell(new Label(1,j,(String)vRetResult.elementAt(i+1), dataFormat));
				workSheet.addCell(new Label(2,j,(String)vRetResult.elementAt(i+2), dataFormat));
				workSheet.addCell(new Label(3,j,(String)vRetResult.elementAt(i+3), dataFormat));
				workSheet.addCell(new Label(4,j,(String)vRetResult.elementAt(i+4), dataFormat));
				workSheet.addCell(new Label(5,j,(String)vRetResult.elementAt(i+5), dataFormat));
				workSheet.addCell(new Label(6,j,(String)vRetResult.elementAt(i+6), dataFormat));
			}
			// Cells reach the file only through write(), and close() must follow to finish the
			// file.
			workbook.write();
			workbook.close();
			
			// The row is inserted only after the file has been written, so a failed insert returns
			// false while the file already exists on disk. FILE_SIZE is not filled here.
			strSQLQuery = "insert into LMS_LC_REPORT(FILE_NAME, MODIFIED_DATE, MODIFIED_BY) values(" + WI.getInsertValueForDB(strFileName, true, null) + 
							", '"+WI.getTodaysDate()+"', "+strAuthID+" ) ";

			// A -1 from executeUpdateWithTrans is turned into an SQLException so the shared SQL
			// handler below sets the message.
			if (dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1)
				throw new SQLException();
			
			return true;
		}
		catch (SQLException sqlE) {
			strErrMsg = "Error in SQL Query.";
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
			return false;
		}
		catch (Exception ex) {
			strErrMsg = "Error in creating excel file.";
			ex.printStackTrace();
			return false;
		}
	}
	
	public Vector getExcelReports(DBOperation dbOP) {
		String strSQLQuery = null;
		Vector vRetResult = new Vector();
		ResultSet rs = null;
		
		try {
			// Six values per row: index, file name, size, modified date, modifier's formatted name
			// and a link. The inner join on user_table leaves out reports whose MODIFIED_BY has no
			// user row.
			strSQLQuery = "select REPORT_INDEX, file_name, file_size, modified_date, fname, mname, lname  from LMS_LC_REPORT "+
			" join user_table on (user_table.user_index = lms_lc_report.modified_by) order by file_name";
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()) {
				vRetResult.addElement(rs.getString(1));
				vRetResult.addElement(rs.getString(2));
				vRetResult.addElement(rs.getString(3));
				// The date is converted to MM/DD/YYYY text before it is stored.
				vRetResult.addElement(ConversionTable.convertMMDDYYYY(rs.getDate(4)));
				vRetResult.addElement(WebInterface.formatName(rs.getString(5), rs.getString(6), rs.getString(7), 4));
				// The link is relative, "./xml/" plus the file name, which matches the folder
				// createExcelReport writes into when the page sits in the reports folder.
				vRetResult.addElement("./xml/"+rs.getString(2));
			}
			rs.close();
			// An empty list returns null without setting strErrMsg, unlike the other "no result"
			// paths.
			if (vRetResult.size() != 0)
				return vRetResult;
			return null;
		}
		catch (SQLException sqlE) {
			strErrMsg = "Error in SQL Query.";
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
			return null;
		}
	}

	/**
	 * Removes a generated report by its REPORT_INDEX: the file is deleted first, then its
	 * LMS_LC_REPORT row. The file name comes from the database row rather than the request.
	 */
	public boolean deleteReport(DBOperation dbOP, HttpServletRequest req) {
		String strSQLQuery = null;
		WebInterface WI = new WebInterface(req);
		
		String strInfoIndex = WI.fillTextValue("info_index");	
		if (strInfoIndex.length() == 0) {
			strErrMsg = "Report reference is missing.";
			return false;
		}
		
		String strDIRPath = "";
		strSQLQuery = "select prop_val from read_property_file where prop_name = 'installDir' ";
		strDIRPath = dbOP.getResultOfAQuery(strSQLQuery, 0);
		if (strDIRPath == null) {
			strErrMsg = "Installation directory is not set.";
			return false;
		}
		strDIRPath = strDIRPath + "lms/cataloging/reports/xml/";

		try {
			strSQLQuery = "select file_name from LMS_LC_REPORT where REPORT_INDEX = ?";
			String strFileName = dbOP.getValue(strSQLQuery, strInfoIndex);
			if (strFileName == null || strFileName.length() == 0) {
				strErrMsg = "Report file name is missing.";
				return false;
			}
			
			strDIRPath += strFileName;
			// Files.delete throws NoSuchFileException when the file is already gone. The generic
			// handler then reports a deletion error and the database row is kept.
			java.nio.file.Files.delete(new File(strDIRPath).toPath());
		
			strSQLQuery = "delete from LMS_LC_REPORT where report_index = ?";
			// The row is removed only after the file delete succeeded, with the index bound as a
			// parameter.
			if (dbOP.executeUpdateWithTrans(strSQLQuery, new String[] {strInfoIndex}, null, null, false) == -1)
				throw new SQLException();
			return true;
		}
		catch (SQLException sqlE) {
			strErrMsg = "Error in SQL Query.";
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
			return false;
		}
		catch (Exception ex) {
			strErrMsg = "Error in deleting excel file.";
			ex.printStackTrace();
			return false;
		}
	}
	
	
	public Vector generateReportCard(DBOperation dbOP, HttpServletRequest req) {
		WebInterface WI = new WebInterface(req);
		//type of search
		String strTemp = (String)req.getAttribute("report_type");
		if (strTemp == null) {
			strTemp = WI.fillTextValue("report_type");
		}
		
		// "1" gives the bibliography list (11 values per row), "2" the shelf list (25) and any
		// other value the author/subject/title card data (19).
		if (strTemp.equals("1"))
			return genBibliographyReport(dbOP, req, WI);
		else if (strTemp.equals("2"))
			return genShelfList(dbOP, req, WI);
		else 
			return genAuthorSubjectTitleCard(dbOP, req, WI);
	}

	/**
	 * Lists distinct bibliographic entries whose title, author or subject term lies between
	 * input_fr and input_to, selected by search_by 1, 2 or anything else. Optional filters are
	 * material types and publication years. Both range ends are required.
	 */
	private Vector genBibliographyReport(DBOperation dbOP, HttpServletRequest req, WebInterface WI) {
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();
		
		String strSearchBy = WI.fillTextValue("search_by");
		
		String strPrintFrom = WI.fillTextValue("input_fr");
		String strPrintTo = WI.fillTextValue("input_to");
		if (strPrintFrom.length() == 0 || strPrintTo.length() == 0) {
			strErrMsg = "Please enter starting from and ending to values. - Code 01";
			return null;
		}
		// Quotes are doubled because both range values are embedded in quoted literals in the
		// where clause.
		strPrintFrom =  ConversionTable.replaceString(strPrintFrom,"'","''");
		strPrintTo =  ConversionTable.replaceString(strPrintTo,"'","''");
		
		// A submitted sort_by is used as given. Otherwise the order follows the searched column,
		// with call number for subject searches.
		String strOrderByCon = WI.fillTextValue("sort_by");
		if (strOrderByCon.length() > 0)
			strOrderByCon = " order by "+strOrderByCon;
		else
		if (strSearchBy.equals("1"))
			strOrderByCon = " order by book_title";
		else
		if (strSearchBy.equals("2"))
			strOrderByCon = " order by author_name";
		else
			strOrderByCon = " order by CALL_NUMBER";
		
		String strCon = "";
		Vector vParam = new Vector();
		if (WI.fillTextValue("search_con_csv").length() > 0)
			strCon = " and MATERIAL_TYPE_INDEX in ("+toParamList(WI.fillTextValue("search_con_csv"), vParam)+")";

		// Years become whole-year bounds. Example: publish_fr Y1 and publish_to Y2 give between
		// 'Y1-01-01' and 'Y2-12-31'. A lone publish_fr matches only the value 'Y1-01-01'.
		if (WI.fillTextValue("publish_fr").length() > 0)
		{
			if (WI.fillTextValue("publish_to").length() > 0)
				strCon = strCon + " and PUBLISHER_DATE between '"+WI.fillTextValue("publish_fr") +"-01-01' and '"+
				 WI.fillTextValue("publish_to") + "-12-31'";
			else
				strCon = strCon + " and PUBLISHER_DATE ='"+WI.fillTextValue("publish_fr") +"-01-01'";
		}

		strSQLQuery = "select distinct CALL_NUMBER,AUTHOR_NAME,AUTHOR_DATES,BOOK_TITLE,BOOK_SUB_TITLE,BOOK_EDTION,PUBLISHER_PLACE,"+
			"LMS_LC_PUBLISHER.PUBLISHER,PUBLISHER_DATE,LMS_LC_BI_AD.SUMMARY from LMS_LC_MAIN "+
			" left join LMS_LC_PUBLISHER on (LMS_LC_MAIN.PUBLISHER_INDEX=LMS_LC_PUBLISHER.PUBLISHER_INDEX) "+
			" left join LMS_LC_BI_AD on (LMS_LC_MAIN.BOOK_INDEX=LMS_LC_BI_AD.BOOK_INDEX) ";
		if (strSearchBy.equals("1"))
			strSQLQuery += " where book_title between '"+strPrintFrom+"' and '"+strPrintTo+"'";
		else if (strSearchBy.equals("2"))
			strSQLQuery += " where author_name between '"+strPrintFrom+"' and '"+strPrintTo+"'";
		else
			strSQLQuery += "left join LMS_LC_SH on (LMS_LC_SH.book_index = lms_lc_main.book_index) "+
						   " where LMS_LC_SH.TERM_TYPE between '"+strPrintFrom+"' and '"+strPrintTo+"'";
				
		// The validity test, the material and year filters and the order are appended after
		// whichever where clause was chosen, so the ? placeholders from toParamList fall here.
		strSQLQuery += " and LMS_LC_MAIN.is_valid = 1 "+strCon +strOrderByCon;
		
		try {
			rs = dbOP.getPreparedStatement(strSQLQuery, vParam.toArray()).executeQuery();
			String strLName = null;
			String strFName = null;
			while(rs.next()) {
				// Eleven values per row: call number, a slot that stays null (strLName is never
				// assigned), author name, author dates, title, sub title, edition, place,
				// publisher, publisher date and summary.
				vRetResult.addElement(rs.getString(1));
				strFName = rs.getString(2);
				vRetResult.addElement(strLName);
				vRetResult.addElement(strFName);
				vRetResult.addElement(rs.getString(3));
				vRetResult.addElement(rs.getString(4));
				vRetResult.addElement(rs.getString(5));
				vRetResult.addElement(rs.getString(6));
				vRetResult.addElement(rs.getString(7));
				vRetResult.addElement(rs.getString(8));
				vRetResult.addElement(rs.getString(9));
				vRetResult.addElement(rs.getString(10));				
			}
			rs.close();
			
			if (vRetResult.size() != 0) 
				return vRetResult;
			
			strErrMsg = "No result found.";
			return null;
		}
		catch (SQLException sqlE) {
			strErrMsg = "Error in SQL Query.";
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
			return null;
		}
	}
		
	/**
	 * Returns 19 values per book for the author, subject and title cards. Slot 8 becomes a Vector
	 * of added-entry names and slot 18 a Vector of subject terms. With the auto_create request
	 * attribute set to "1", one book is found by accession or barcode number and the range inputs
	 * and filters are ignored.
	 */
	private Vector genAuthorSubjectTitleCard(DBOperation dbOP, HttpServletRequest req, WebInterface WI) {
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();
		
		boolean bolIsAutoCreateCalled = WI.getStrValue(req.getAttribute("auto_create")).equals("1");
		String strAccessionNo = WI.fillTextValue("accession_no");
		if (bolIsAutoCreateCalled && strAccessionNo.length() == 0) {
			strErrMsg = "Accession Number is not found.";
			return null;
		}
		
		
		String strSearchBy = WI.fillTextValue("search_by");
		
		String strPrintFrom = WI.fillTextValue("input_fr");
		String strPrintTo = WI.fillTextValue("input_to");
		// Range ends are required only for a range search. The auto-create path needs just the
		// accession number checked above.
		if (!bolIsAutoCreateCalled && (strPrintFrom.length() == 0 || strPrintTo.length() == 0)) {
			strErrMsg = "Please enter starting from and ending to values "+"- Code 02";
			return null;
		}
		strPrintFrom =  ConversionTable.replaceString(strPrintFrom,"'","''");
		strPrintTo =  ConversionTable.replaceString(strPrintTo,"'","''");
		
		String strOrderByCon = WI.fillTextValue("sort_by");
		if (strOrderByCon.length() > 0)
			strOrderByCon = " order by "+strOrderByCon;
		else
		if (strSearchBy.equals("1"))
			strOrderByCon = " order by book_title";
		else
		if (strSearchBy.equals("2"))
			strOrderByCon = " order by author_name";
		else
			strOrderByCon = " order by CALL_NUMBER";
	
		String strCon = "";
		Vector vParam = new Vector();
		// Material-type and year filters apply only to range searches, so an auto-create lookup is
		// never narrowed by leftover form values.
		if (WI.fillTextValue("search_con_csv").length() > 0 && !bolIsAutoCreateCalled)
			strCon = " and MATERIAL_TYPE_INDEX in ("+toParamList(WI.fillTextValue("search_con_csv"), vParam)+")";
		if (WI.fillTextValue("publish_fr").length() > 0 && !bolIsAutoCreateCalled)
		{
			if (WI.fillTextValue("publish_to").length() > 0 && !bolIsAutoCreateCalled)
				strCon = strCon + " and PUBLISHER_DATE between '"+WI.fillTextValue("publish_fr") +"-01-01' and '"+
				 WI.fillTextValue("publish_to") + "-12-31'";
			else
				strCon = strCon + " and PUBLISHER_DATE ='"+WI.fillTextValue("publish_fr") +"-01-01'";
		}
		// The two null columns keep the result positions aligned with the slot numbers plus one.
		// PUBLISHER_DATE is selected twice and fills slots 4 and 12.
		strSQLQuery = "select LMS_LC_MAIN.book_index,LMS_BOOK_LOC.LOCATION,CLASSIFICATION_NO,AUTHOR_CODE,PUBLISHER_DATE,AUTHOR_NAME,BOOK_TITLE,BOOK_SUB_TITLE,"+
			"null, BOOK_EDTION,PUBLISHER_PLACE,LMS_LC_PUBLISHER.PUBLISHER,PUBLISHER_DATE,"+
			"PD_INCLUSION,PD_OTH_DESC, PD_SIZE, LMS_LC_BI_AD.GENERAL, BOOK_ISBN,null from LMS_LC_MAIN "+
			" left join LMS_LC_PUBLISHER on (LMS_LC_MAIN.PUBLISHER_INDEX=LMS_LC_PUBLISHER.PUBLISHER_INDEX) "+
			" left join LMS_BOOK_LOC on(LMS_BOOK_LOC.BOOK_LOC_INDEX = LMS_LC_MAIN.BOOK_LOC_INDEX) "+
			" left join LMS_LC_BI_AD on (LMS_LC_MAIN.BOOK_INDEX=LMS_LC_BI_AD.BOOK_INDEX) ";
		
		if (bolIsAutoCreateCalled)
			strSQLQuery += " where '"+ConversionTable.replaceString(strAccessionNo,"'","''") +"' in (accession_no, barcode_no)";
		else
		if (strSearchBy.equals("1"))		
			strSQLQuery += " where book_title between '"+strPrintFrom+"' and '"+strPrintTo+"'";
	
		else
		if (strSearchBy.equals("2"))		
			strSQLQuery += " where author_name between '"+strPrintFrom+"' and '"+strPrintTo+"'";
		else
			strSQLQuery = strSQLQuery+ "where exists (select * from LMS_LC_SH where LMS_LC_SH.book_index = LMS_LC_MAIN.book_index and TERM_TYPE between '" 
					+strPrintFrom+"' and '" +strPrintTo+"')";
					
		strSQLQuery += " and LMS_LC_MAIN.is_valid = 1 "+strCon +strOrderByCon;
		//0 index, 1 location, 2 class no, 3 author code, 4 pub date, 5 author name, 6 title, 7 sub title,
		//8 added entries, 9 edition, 10 pub place, 11 publisher, 12 date, 13 inclusion, 14 other desc,
		//15 size, 16 general note, 17 isbn, 18 subject entries
		try {
			rs = dbOP.getPreparedStatement(strSQLQuery, vParam.toArray()).executeQuery();
			while(rs.next()) {
				vRetResult.addElement(rs.getString(1));//0
				vRetResult.addElement(rs.getString(2));//1
				vRetResult.addElement(rs.getString(3));//2
				vRetResult.addElement(rs.getString(4));//3
				vRetResult.addElement(rs.getString(5));//4
				vRetResult.addElement(rs.getString(6));//5
				vRetResult.addElement(rs.getString(7));//6
				vRetResult.addElement(rs.getString(8));//7
				vRetResult.addElement(null);//8
				
				vRetResult.addElement(rs.getString(10));//9
				vRetResult.addElement(rs.getString(11));//10
				vRetResult.addElement(rs.getString(12));//11
				vRetResult.addElement(rs.getString(13));//12
				vRetResult.addElement(rs.getString(14));//13
				vRetResult.addElement(rs.getString(15));//14
				vRetResult.addElement(rs.getString(16));//15
				vRetResult.addElement(rs.getString(17));//16
				vRetResult.addElement(rs.getString(18));//17
				
				vRetResult.addElement(null);
			}
			rs.close();
			
			if (vRetResult.size() == 0) {
				strErrMsg = "No result found.";
				return null;
			}
			// Both follow-up statements are prepared once and reused for every book, with only the
			// book_index parameter changing.
			strSQLQuery = "select NAME from LMS_LC_BI_AE where book_index = ? and is_valid = 1";
			PreparedStatement pstmtAN = dbOP.getPreparedStatement(strSQLQuery);
			
			strSQLQuery = "select TERM_TYPE from LMS_LC_SH where book_index = ? and is_valid = 1";
			PreparedStatement pstmtSH = dbOP.getPreparedStatement(strSQLQuery);
			
			int iNoOfBooksProcessed = 0;
			int iBookIndex = 0;
			Vector vTemp = new Vector();
			// Stride 19 per book. After every 500 books the loop sleeps one second. Example: 1,200
			// books cause two pauses, before book 501 and before book 1001.
			for(int i = 0; i < vRetResult.size(); i+=19) {
				if (iNoOfBooksProcessed == 500) {
					Thread.sleep(1000);
					iNoOfBooksProcessed = 0;
				}
				++iNoOfBooksProcessed;
				
				// Slot 0 is book_index as text and is parsed to bind the follow-up queries. It is
				// later replaced in neither slot.
				iBookIndex = Integer.parseInt((String)vRetResult.elementAt(i));
				
				pstmtAN.setInt(1, iBookIndex);
				pstmtSH.setInt(1, iBookIndex);
				
				rs = pstmtAN.executeQuery();
				while(rs.next()) {
					vTemp.addElement(rs.getString(1));
				}
				rs.close();
				// A new Vector is created after each assignment, so every book's slot holds its
				// own list rather than one shared object.
				vRetResult.setElementAt(vTemp, i+8);
				vTemp = new Vector();
				
				rs = pstmtSH.executeQuery();
				while(rs.next()) {
					vTemp.addElement(rs.getString(1));
				}
				rs.close();
				vRetResult.setElementAt(vTemp, i+18);
				vTemp = new Vector();
				
			}
			return vRetResult;
		}
		catch (SQLException sqlE) {
			strErrMsg = "Error in SQL Query.";
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
		}
		catch (InterruptedException iE) {
			iE.printStackTrace();
			System.out.println("Exception : InterruptedException");
		}
		return null;
	}
	
	/**
	 * Returns 25 values per book for the shelf-list card. It uses the first 19 slots of the card
	 * layout, with call number in slot 2 instead of classification, plus amount, accession
	 * numbers, classification, series, responsibility and author dates. Slots 8, 18 and 20 become
	 * Vectors of added entries, subject terms and accession numbers.
	 */
	private Vector genShelfList(DBOperation dbOP, HttpServletRequest req, WebInterface WI) {
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();
		
		boolean bolIsAutoCreateCalled = WI.getStrValue(req.getAttribute("auto_create")).equals("1");
		String strAccessionNo = WI.fillTextValue("accession_no");
		if (bolIsAutoCreateCalled && strAccessionNo.length() == 0) {
			strErrMsg = "Accession Number is not found.";
			return null;
		}
		
		
		String strSearchBy = WI.fillTextValue("search_by");
		
		String strPrintFrom = WI.fillTextValue("input_fr");
		String strPrintTo = WI.fillTextValue("input_to");
		if (!bolIsAutoCreateCalled && (strPrintFrom.length() == 0 || strPrintTo.length() == 0)) {
			strErrMsg = "Please enter starting from and ending to values - Code 03";
			return null;
		}
		strPrintFrom =  ConversionTable.replaceString(strPrintFrom,"'","''");
		strPrintTo =  ConversionTable.replaceString(strPrintTo,"'","''");
		
		String strOrderByCon = WI.fillTextValue("sort_by");
		if (strOrderByCon.length() > 0)
			strOrderByCon = " order by "+strOrderByCon;
		else
		if (strSearchBy.equals("1"))
			strOrderByCon = " order by book_title";
		else
		if (strSearchBy.equals("2"))
			strOrderByCon = " order by author_name";
		else
			strOrderByCon = " order by CALL_NUMBER";
	
		String strCon = "";
		Vector vParam = new Vector();
		if (WI.fillTextValue("search_con_csv").length() > 0 && !bolIsAutoCreateCalled)
			strCon = " and MATERIAL_TYPE_INDEX in ("+toParamList(WI.fillTextValue("search_con_csv"), vParam)+")";
		if (WI.fillTextValue("publish_fr").length() > 0 && !bolIsAutoCreateCalled)
		{
			if (WI.fillTextValue("publish_to").length() > 0 && !bolIsAutoCreateCalled)
				strCon = strCon + " and PUBLISHER_DATE between '"+WI.fillTextValue("publish_fr") +"-01-01' and '"+
				 WI.fillTextValue("publish_to") + "-12-31'";
			else
				strCon = strCon + " and PUBLISHER_DATE ='"+WI.fillTextValue("publish_fr") +"-01-01'";
		}
		// The trailing //19 marks BOOK_AMOUNT, which is result column 20 and slot 19. The left
		// join on LMS_LC_BI_OTHENTRY keeps books without that entry.
		strSQLQuery = "select LMS_LC_MAIN.book_index,LMS_BOOK_LOC.LOCATION,CALL_NUMBER,"+
			"AUTHOR_CODE,PUBLISHER_DATE,AUTHOR_NAME,BOOK_TITLE,BOOK_SUB_TITLE,"+
			"null, BOOK_EDTION,PUBLISHER_PLACE,LMS_LC_PUBLISHER.PUBLISHER,PUBLISHER_DATE,"+
			"PD_INCLUSION,PD_OTH_DESC, PD_SIZE, LMS_LC_BI_AD.GENERAL, BOOK_ISBN,null, LMS_LC_BI_OTHENTRY.BOOK_AMOUNT "+//19
			",ACCESSION_NO, CLASSIFICATION_NO,SERIES_VOL,SERIES_NAME,RESPONSIBILITY,author_dates from LMS_LC_MAIN "+
			" left join LMS_LC_PUBLISHER on (LMS_LC_MAIN.PUBLISHER_INDEX=LMS_LC_PUBLISHER.PUBLISHER_INDEX) "+			
			" left join LMS_BOOK_LOC on(LMS_BOOK_LOC.BOOK_LOC_INDEX = LMS_LC_MAIN.BOOK_LOC_INDEX) "+
			" left join LMS_LC_BI_AD on (LMS_LC_MAIN.BOOK_INDEX=LMS_LC_BI_AD.BOOK_INDEX) "+
			" left join LMS_LC_BI_OTHENTRY on (LMS_LC_BI_OTHENTRY.book_index = lms_lc_main.book_index) ";
		
		if (bolIsAutoCreateCalled)
			strSQLQuery += " where '"+ConversionTable.replaceString(strAccessionNo,"'","''") +"' in (accession_no, barcode_no) ";
		else
		if (strSearchBy.equals("1"))		
			strSQLQuery += " where book_title between '"+strPrintFrom+"' and '"+strPrintTo+"'";
	
		else
		if (strSearchBy.equals("2"))		
			strSQLQuery += " where author_name between '"+strPrintFrom+"' and '"+strPrintTo+"'";
		else
			strSQLQuery = strSQLQuery+ "where exists (select * from LMS_LC_SH where LMS_LC_SH.book_index = LMS_LC_MAIN.book_index and TERM_TYPE between '" 
					+strPrintFrom+"' and '" +strPrintTo+"')";
		// Range searches leave out records that are copies of another book. The auto-create lookup
		// keeps them, so a copy's own accession number still finds its row.
		if (!bolIsAutoCreateCalled)
			strSQLQuery += " and PARENT_BOOK_INDEX is null ";
		
		strSQLQuery += " and LMS_LC_MAIN.is_valid = 1 "+strCon +strOrderByCon;
		
		try {
			rs = dbOP.getPreparedStatement(strSQLQuery, vParam.toArray()).executeQuery();
			while(rs.next()) {
				vRetResult.addElement(rs.getString(1));//0
				vRetResult.addElement(rs.getString(2));//1
				vRetResult.addElement(rs.getString(3));//2
				vRetResult.addElement(rs.getString(4));//3
				vRetResult.addElement(rs.getString(5));//4
				vRetResult.addElement(rs.getString(6));//5
				vRetResult.addElement(rs.getString(7));//6
				vRetResult.addElement(rs.getString(8));//7
				vRetResult.addElement(null);//8
				
				vRetResult.addElement(rs.getString(10));//9
				vRetResult.addElement(rs.getString(11));//10
				vRetResult.addElement(rs.getString(12));//11
				vRetResult.addElement(rs.getString(13));//12
				vRetResult.addElement(rs.getString(14));//13
				vRetResult.addElement(rs.getString(15));//14
				vRetResult.addElement(rs.getString(16));//15
				vRetResult.addElement(rs.getString(17));//16
				vRetResult.addElement(rs.getString(18));//17
				
				vRetResult.addElement(null);//18
				vRetResult.addElement(rs.getString(20));//19 amount
				vRetResult.addElement(rs.getString(21));//20 accession no
				vRetResult.addElement(rs.getString(22));//21 classification no.
				// Slot 22 takes the series name when one is present and falls back to the series
				// volume, so only one of the two is ever returned.
				if (rs.getString(24) == null) {
					vRetResult.addElement(rs.getString(23));//22 series volume
				}else {
					vRetResult.addElement(rs.getString(24));//22 series name
				}
				
				vRetResult.addElement(rs.getString(25));//23 responsibility
				vRetResult.addElement(rs.getString(26));//24 author dates
			}
			rs.close();
			
			if (vRetResult.size() == 0) {
				strErrMsg = "No result found.";
				return null;
			}
			strSQLQuery = "select NAME from LMS_LC_BI_AE where book_index = ? and is_valid = 1";
			PreparedStatement pstmtAN = dbOP.getPreparedStatement(strSQLQuery);
			
			strSQLQuery = "select TERM_TYPE from LMS_LC_SH where book_index = ? and is_valid = 1";
			PreparedStatement pstmtSH = dbOP.getPreparedStatement(strSQLQuery);
			
			// Copies are the LMS_LC_MAIN records whose PARENT_BOOK_INDEX points at this book.
			strSQLQuery = "select ACCESSION_NO from LMS_LC_main where PARENT_BOOK_INDEX = ? ";
			PreparedStatement pstmtAccessionNum = dbOP.getPreparedStatement(strSQLQuery);
			
			int iNoOfBooksProcessed = 0;
			int iBookIndex = 0;
			Vector vTemp = new Vector();
			// Stride 25, with the same pause of one second after every 500 books as the card
			// query.
			for(int i = 0; i < vRetResult.size(); i+=25) {
				if (iNoOfBooksProcessed == 500) {
					Thread.sleep(1000);
					iNoOfBooksProcessed = 0;
				}
				++iNoOfBooksProcessed;
				
				iBookIndex = Integer.parseInt((String)vRetResult.elementAt(i));
				
				pstmtAN.setInt(1, iBookIndex);
				pstmtSH.setInt(1, iBookIndex);
				pstmtAccessionNum.setInt(1, iBookIndex);
				
				rs = pstmtAN.executeQuery();
				while(rs.next()) {
					vTemp.addElement(rs.getString(1));
				}
				rs.close();
				vRetResult.setElementAt(vTemp, i+8);
				vTemp = new Vector();
				
				rs = pstmtSH.executeQuery();
				while(rs.next()) {
					vTemp.addElement(rs.getString(1));
				}
				rs.close();
				vRetResult.setElementAt(vTemp, i+18);
				vTemp = new Vector();
				
				//here get the copies of the book if any.
				vTemp.addElement(vRetResult.elementAt(i+20));
				rs = pstmtAccessionNum.executeQuery();
				while(rs.next()) {
					vTemp.addElement(rs.getString(1));
				}
				rs.close();
				vRetResult.setElementAt(vTemp, i+20);
				vTemp = new Vector();
				
				
			}
			return vRetResult;
		}
		catch (SQLException sqlE) {
			strErrMsg = "Error in SQL Query.";
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
		}
		catch (InterruptedException iE) {
			iE.printStackTrace();
			System.out.println("Exception : InterruptedException");
		}
		return null;
	}
	
	//this is generate all materials processed by matypes.
	public Vector genProcessedByMatType(DBOperation dbOP, HttpServletRequest req) {
		// Lists items catalogued in a period, grouped by material type. Element 0 of the result is
		// a Vector of triples (type index, type name, item count). Each following item takes 24
		// values: 16 data values, then 8 null slots.
		String strSQLQuery = null;
		ResultSet rs = null;

		WebInterface WI = new WebInterface(req);
		String strDateCon = null;
		String strDateFrom = null;
		String strDateTo = null;
		String strReportType = WI.fillTextValue("report_type");
		String strSchCode  = dbOP.getSchoolIndex();
		if (strSchCode == null) strSchCode = "";
		
		//date con
		if (strReportType.equals("0")) { //date,
			strDateFrom = WI.fillTextValue("date_fr");
			strDateTo = WI.fillTextValue("date_to");
			if (strDateFrom.length() == 0){
				strErrMsg = "Please enter Date From value.";
				return null;
			}
			// convertTOSQLDateFormat returns null for text it cannot parse, which is reported as
			// an invalid format.
			strDateFrom = ConversionTable.convertTOSQLDateFormat(strDateFrom);
			if (strDateFrom == null){
				strErrMsg = "Invalid date format.";
				return null;				
			}
			if (strDateTo.length() > 0) {
				strDateTo = ConversionTable.convertTOSQLDateFormat(strDateTo);
				if (strDateTo == null){
					strErrMsg = "Invalid date format.";
					return null;				
				}
				strDateCon = " and LMS_LC_MAIN.CREATE_DATE between '"+strDateFrom+"' and '"+strDateTo+"'";
			}
			else
				strDateCon = " and LMS_LC_MAIN.CREATE_DATE = '"+strDateFrom+"'";
		}
		else
		if (strReportType.equals("1")) {//month
			strDateFrom = WI.fillTextValue("month_fr");
			strDateTo = WI.fillTextValue("month_to");
			// Months arrive zero-based and are shifted by one for MONTH(). Example: month_fr 2 and
			// month_to 4 give between 3 and 5. A month_to of "-1" or empty means the single
			// month_fr.
			if ( strDateTo.length() > 0  && !strDateTo.equals("-1") )
				strDateCon = " and MONTH(LMS_LC_MAIN.CREATE_DATE) between "+Integer.toString(Integer.parseInt(strDateFrom)+1)+" and "+
					Integer.toString(Integer.parseInt(strDateTo)+1);
			else
				strDateCon = " and MONTH(LMS_LC_MAIN.CREATE_DATE) = "+Integer.toString(Integer.parseInt(strDateFrom)+1);
		}
		else {
			strDateFrom = WI.fillTextValue("year_fr");
			strDateTo = WI.fillTextValue("year_to");
			// With year_to empty or "-1" the whole year_fr is covered, e.g. between 'Y-01-01' and
			// 'Y-12-31'. Otherwise YEAR() is compared against both bounds.
			if (strDateTo.length() > 0 && !strDateTo.equals("-1"))
				strDateCon = " and YEAR(LMS_LC_MAIN.CREATE_DATE) between "+strDateFrom+" and "+strDateTo;
			else
				strDateCon = " and LMS_LC_MAIN.CREATE_DATE between '"+strDateFrom+"-01-01' and '"+strDateFrom+"-12-31'";
		}
		
		if (WI.fillTextValue("MATERIAL_TYPE_INDEX").length() > 0)
			strDateCon += " and LMS_LC_MAIN.MATERIAL_TYPE_INDEX = "+WI.fillTextValue("MATERIAL_TYPE_INDEX");
		
		
		String strSortBy1 = WI.fillTextValue("sort_by1");
		String strSortBy2 = WI.fillTextValue("sort_by2");
		String strSortBy3 = WI.fillTextValue("sort_by3");
		String[] astrSortByFieldName = {strSortBy1,strSortBy2,strSortBy3};
		String[] astrAscDesc = {WI.fillTextValue("sort_by1_con"),WI.fillTextValue("sort_by2_con"),
								WI.fillTextValue("sort_by3_con")};
		String strSortCon = super.constructSortByCondition(astrSortByFieldName, astrAscDesc);
		
		// The material type is always the first sort key, because the grouping loop below needs
		// the rows of one type to be contiguous. Example: " order by CALL_NUMBER asc" becomes "
		// order by LMS_LC_MAIN.MATERIAL_TYPE_INDEX,  CALL_NUMBER asc". Text without a lowercase
		// "order by" is used unchanged.
		if (WI.getStrValue(strSortCon).length() == 0)
			strSortCon = " order by LMS_LC_MAIN.MATERIAL_TYPE_INDEX, CALL_NUMBER ";
		else {
			int iIndexOf = strSortCon.indexOf("order by");
			if (iIndexOf > -1)
				strSortCon = " order by LMS_LC_MAIN.MATERIAL_TYPE_INDEX, "+strSortCon.substring(iIndexOf + 8);
		}
		
		// The inner joins drop items that lack a material type, publisher, library location or
		// book location. The left join to target subjects repeats an item once per linked subject.
		strSQLQuery = "select LMS_LC_MAIN.MATERIAL_TYPE_INDEX, LMS_MAT_TYPE.MATERIAL_TYPE, CALL_NUMBER, AUTHOR_NAME, "+
			"BOOK_TITLE, BOOK_SUB_TITLE, PUBLISHER_PLACE, LMS_LC_PUBLISHER.PUBLISHER, PUBLISHER_DATE, "+
			"ACCESSION_NO, loc_name,  barcode_no, location, sub_code, sub_name, LMS_CLOG_CTYPE.ctype_code, LMS_CLOG_CTYPE.description "+
			" from LMS_LC_MAIN "+
			" join LMS_MAT_TYPE on (LMS_MAT_TYPE.MATERIAL_TYPE_INDEX = LMS_LC_MAIN.MATERIAL_TYPE_INDEX) "+
			" join LMS_LC_PUBLISHER on (LMS_LC_PUBLISHER.PUBLISHER_INDEX=LMS_LC_MAIN.PUBLISHER_INDEX) "+
			" join LMS_LIBRARY_LOC on (LMS_LIBRARY_LOC.loc_index = lms_lc_main.loc_index) "+
			" join LMS_BOOK_LOC on (LMS_BOOK_LOC.BOOK_LOC_INDEX = lms_lc_main.BOOK_LOC_INDEX) "+
			" left join LMS_LC_TARGET_SUBJECT on (LMS_LC_TARGET_SUBJECT.book_index = lms_lc_main.book_index) "+
			" left join SUBJECT on (SUBJECT.sub_index = LMS_LC_TARGET_SUBJECT.sub_index) "+
			" left join LMS_CLOG_CTYPE on (LMS_CLOG_CTYPE.CTYPE_INDEX = LMS_LC_MAIN.CTYPE_INDEX) "+
			" where lms_lc_main.is_valid = 1 "+strDateCon + strSortCon;
				
		Vector vRetResult = new Vector();
		Vector vMatType = new Vector();
		String strMatType = null;
		int iCount = 0;
		try {
			rs =  dbOP.executeQuery(strSQLQuery);
			while(rs.next()) {
				strMatType = rs.getString(1);
				
				// Comparing with size() - 2 works because a group's count is appended only when
				// the next group starts. Trace: after [t1, n1] the index is at 0; on a change the
				// list becomes [t1, n1, c1, t2, n2] and index 3 holds t2.
				if (vMatType.size() == 0 || !strMatType.equals(vMatType.elementAt(vMatType.size() - 2))) {
					if (iCount > 0) {
						vMatType.addElement(Integer.toString(iCount));//1-total count per material type
						iCount = 0;
					}
					
					vMatType.addElement(strMatType);
					vMatType.addElement(rs.getString(2));
				}
				
				++iCount;
				
				// Sixteen data values per row; the eight nulls that follow fill the row to a
				// stride of 24.
				vRetResult.addElement(strMatType);//0
				vRetResult.addElement(rs.getString(3));
				vRetResult.addElement(rs.getString(4));
				vRetResult.addElement(rs.getString(5));
				vRetResult.addElement(rs.getString(6));
				vRetResult.addElement(rs.getString(7));
				vRetResult.addElement(rs.getString(8));
				vRetResult.addElement(rs.getString(9));
				vRetResult.addElement(rs.getString(10));//accession no
				vRetResult.addElement(rs.getString(11));//loc name
				vRetResult.addElement(rs.getString(12));//10 barcode
				vRetResult.addElement(rs.getString(13));//location
				vRetResult.addElement(rs.getString(14));//sub_code
				vRetResult.addElement(rs.getString(15));//sub_name
				vRetResult.addElement(rs.getString(16));//ctype_code
				vRetResult.addElement(rs.getString(17));//ctype description
				vRetResult.addElement(null);//16
				vRetResult.addElement(null);
				vRetResult.addElement(null);
				vRetResult.addElement(null);//
				vRetResult.addElement(null);//20
				vRetResult.addElement(null);
				vRetResult.addElement(null);
				vRetResult.addElement(null);
			}
			rs.close();
			
			if (vRetResult.size() == 0) {
				strErrMsg = "No result found.";
				return null;				
			}
			
			// The last group's count is appended after the loop. Inserting the summary at index 0
			// moves rows to 1, 25, 49 and so on. Example: types with 3 and 2 items give [t1, n1,
			// "3", t2, n2, "2"].
			vMatType.addElement(Integer.toString(iCount));
			vRetResult.insertElementAt(vMatType, 0);
						
			return vRetResult;
		}
		catch (SQLException sqlE) {
			strErrMsg = "Error in SQL Query.";
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
			return null;
		}

	}
	
	//report of books grouped by book status.
	public Vector genCollectionStatus(DBOperation dbOP, HttpServletRequest req) {
		// Lists items by book status, grouped like genProcessedByMatType. Element 0 is a Vector of
		// (status index, status name, count) triples and each following item takes 8 values.
		// Without a book_status only statuses with BS_REF_INDEX above 2 are included.
		String strSQLQuery = null;
		ResultSet rs = null;

		WebInterface WI = new WebInterface(req);
		String strCon = "";
		if (WI.fillTextValue("book_status").length() > 0)
			strCon = " and LMS_BOOK_STAT.BS_REF_INDEX = "+WI.fillTextValue("book_status");
		else
			strCon = " and LMS_BOOK_STAT.BS_REF_INDEX >2";
		
		String strDateFrom = null;
		String strDateTo = null;
		String strReportType = WI.fillTextValue("report_type");
		
		//date con
		if (strReportType.length() != 0) {
			if (strReportType.equals("0")) { //date,
				strDateFrom = WI.fillTextValue("date_fr");
				strDateTo = WI.fillTextValue("date_to");
				if (strDateFrom.length() == 0){
					strErrMsg = "Please enter Date From value.";
					return null;
				}
				strDateFrom = ConversionTable.convertTOSQLDateFormat(strDateFrom);
				if (strDateFrom == null){
					strErrMsg = "Invalid date format.";
					return null;				
				}
				if (strDateTo.length() > 0) {
					strDateTo = ConversionTable.convertTOSQLDateFormat(strDateTo);
					if (strDateTo == null){
						strErrMsg = "Invalid date format.";
						return null;				
					}
					strCon += " and LMS_BOOK_STAT.BOOK_STAT_UPDATED between '"+strDateFrom+"' and '"+strDateTo+"'";
				}
				else
					strCon += " and LMS_BOOK_STAT.BOOK_STAT_UPDATED = '"+strDateFrom+"'";
			}
			else if (strReportType.equals("1")) {//month
				strDateFrom = WI.fillTextValue("month_fr");
				strDateTo = WI.fillTextValue("month_to");
				if ( strDateTo.length() > 0  && !strDateTo.equals("-1") )
					strCon += " and MONTH(LMS_BOOK_STAT.BOOK_STAT_UPDATED) between "+Integer.toString(Integer.parseInt(strDateFrom)+1)+" and "+
						Integer.toString(Integer.parseInt(strDateTo)+1);
				else
					strCon += " and MONTH(LMS_BOOK_STAT.BOOK_STAT_UPDATED) = "+Integer.toString(Integer.parseInt(strDateFrom)+1);
			}
			else if (strReportType.equals("2")) {
				strDateFrom = WI.fillTextValue("year_fr");
				strDateTo = WI.fillTextValue("year_to");
				if (strDateTo.length() > 0 && !strDateTo.equals("-1"))
					strCon += " and YEAR(LMS_BOOK_STAT.BOOK_STAT_UPDATED) between "+strDateFrom+" and "+strDateTo;
				else
					strCon += " and LMS_BOOK_STAT.BOOK_STAT_UPDATED between '"+strDateFrom+"-01-01' and '"+strDateFrom+"-12-31'";
			}
		}
		if (WI.fillTextValue("MATERIAL_TYPE_INDEX").length() > 0)
			strCon += " and LMS_LC_MAIN.MATERIAL_TYPE_INDEX = "+WI.fillTextValue("MATERIAL_TYPE_INDEX");
		
		// Rows are always ordered by status index first so that the grouping below sees each
		// status as one run. An optional sort_by is added after a comma through getStrValue.
		strSQLQuery = "select LMS_BOOK_STAT.bs_ref_index,LMS_BOOK_STAT_REF.STATUS,CALL_NUMBER,AUTHOR_NAME,"+
			"BOOK_TITLE,BOOK_SUB_TITLE,PUBLISHER_PLACE,LMS_LC_PUBLISHER.PUBLISHER,PUBLISHER_DATE "+
			"from LMS_LC_MAIN join LMS_LC_PUBLISHER on (LMS_LC_PUBLISHER.PUBLISHER_INDEX=LMS_LC_MAIN.PUBLISHER_INDEX) "+
			"join LMS_BOOK_STAT on (LMS_BOOK_STAT.book_index = lms_lc_main.book_index) "+
			"JOIN LMS_BOOK_STAT_REF on (LMS_BOOK_STAT_REF.bs_ref_index = lms_book_stat.bs_ref_index) "+
			" where lms_lc_main.is_valid = 1 "+strCon 
			+ " order by LMS_BOOK_STAT.bs_ref_index"+WI.getStrValue(WI.fillTextValue("sort_by"),",","","");
		Vector vRetResult = new Vector();
		Vector vBookStatus = new Vector();
		String strBookStatIndex = null;
		int iCount = 0;
		try {
			rs =  dbOP.executeQuery(strSQLQuery);
			while(rs.next()) {
				strBookStatIndex = rs.getString(1);				
				// Same bookkeeping as the material-type listing: index size() - 2 holds the
				// current group's status index until its count is appended when the status
				// changes.
				if (vBookStatus.size() == 0 || !strBookStatIndex.equals(vBookStatus.elementAt(vBookStatus.size() - 2))) {
					if (iCount > 0) {
						vBookStatus.addElement(Integer.toString(iCount));//1
						iCount = 0;
					}					
					vBookStatus.addElement(strBookStatIndex);//book status index
					vBookStatus.addElement(rs.getString(2));					
				}				
				++iCount;				
				vRetResult.addElement(strBookStatIndex);//0				
				vRetResult.addElement(rs.getString(3));//call_number
				vRetResult.addElement(rs.getString(4));	//auth_name
				vRetResult.addElement(rs.getString(5));	//book_title
				vRetResult.addElement(rs.getString(6));	//sub_title			
				vRetResult.addElement(rs.getString(7));	//pub_place
				vRetResult.addElement(rs.getString(8));	//publisher			
				vRetResult.addElement(rs.getString(9));	//pub_date
			}
			rs.close();
			
			if (vRetResult.size() == 0) {
				strErrMsg = "No result found.";
				return null;				
			}
			
			// The final status count is appended and the summary inserted at index 0, so the item
			// rows start at index 1 with a stride of 8.
			vBookStatus.addElement(Integer.toString(iCount));
			vRetResult.insertElementAt(vBookStatus, 0);
						
			return vRetResult;
		}
		catch (SQLException sqlE) {
			strErrMsg = "Error in SQL Query.";
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
			return null;
		}
	
	}
	
	
	/**
	 * Returns a page of distinct titles, authors or subject terms (search_by 1, 2 or other), one
	 * value per row, for choosing a range start. nearest_val narrows the list to entries
	 * containing the text. Paging uses defSearchSize and jumpto, which defaults to page 1.
	 */
	public Vector searchBook(DBOperation dbOP) {
		String strSQLQuery = null;
		Vector vRetResult = new Vector();
		
		WebInterface WI = new WebInterface(req);
		String strSchCode =dbOP.getSchoolIndex();
		if (strSchCode == null) strSchCode = "";
		
		// Location and collection-type filters are applied only when the school code starts with
		// "DBTC", and only together with nearest_val.
		boolean bolIsDBTC = strSchCode.startsWith("DBTC");//location and ctype filters apply only here
		String strSearchBy = WI.fillTextValue("search_by");
		
		String strCon = "";
		Vector vParam = new Vector();
		// Uses the parameter name searchConCSV, not the search_con_csv read by the card queries.
		// The material-type values are bound through vParam.
		if (WI.fillTextValue("searchConCSV").length() > 0)
			strCon = " and MATERIAL_TYPE_INDEX in ("+toParamList(WI.fillTextValue("searchConCSV"), vParam)+")";
		if (WI.fillTextValue("publish_fr").length() > 0)
		{
			if (WI.fillTextValue("publish_to").length() > 0)
				strCon = strCon + " and PUBLISHER_DATE between '"+WI.fillTextValue("publish_fr") +"-01-01' and '"+
				 WI.fillTextValue("publish_to") + "-12-31'";
			else
				strCon = strCon + " and PUBLISHER_DATE ='"+WI.fillTextValue("publish_fr") +"-01-01'";
		}
		
		//apply nearest to value.
		if (WI.fillTextValue("nearest_val").length() > 0) {
			// The text has quotes doubled and is wrapped in % on both sides, so it matches
			// anywhere in the value. In subject mode the condition refers to LMS_LC_SH, which only
			// the subject query below joins.
			if (strSearchBy.equals("1"))
				strCon += " and BOOK_TITLE like '%"+ConversionTable.replaceString(WI.fillTextValue("nearest_val"),"'","''")+"%'";
			else 
			if (strSearchBy.equals("2"))
				strCon += " and AUTHOR_NAME like '%"+ConversionTable.replaceString(WI.fillTextValue("nearest_val"),"'","''")+"%'";
			else
				//subject..
				strCon += " and LMS_LC_SH.TERM_TYPE like '%"+ConversionTable.replaceString(WI.fillTextValue("nearest_val"),"'","''")+"%'";
		
			
			if (WI.fillTextValue("LOC_INDEX").length() > 0 && bolIsDBTC) 
				strCon += " and lms_lc_main.loc_index = "+WI.fillTextValue("LOC_INDEX");
			
			if (WI.fillTextValue("CTYPE_INDEX").length() > 0 && bolIsDBTC) 
				strCon += " and lms_lc_main.CTYPE_INDEX = "+WI.fillTextValue("CTYPE_INDEX");
			
		}
		
		if (strSearchBy.equals("1"))
			strSQLQuery = "select distinct BOOK_TITLE from LMS_LC_MAIN "+
				"where is_valid = 1 and book_title is not null" + strCon+" order by book_title";
		else
		if (strSearchBy.equals("2"))
			strSQLQuery = "select distinct AUTHOR_NAME from LMS_LC_MAIN "+
				"where is_valid = 1 and author_name is not null" + strCon+" order by AUTHOR_NAME";
		else
			strSQLQuery = "select distinct LMS_LC_SH.TERM_TYPE from LMS_LC_MAIN "+
				"join LMS_LC_SH on (LMS_LC_SH.BOOK_INDEX = LMS_LC_MAIN.book_index) where LMS_LC_MAIN.is_valid = 1 and TERM_TYPE is not null" + strCon+" order by TERM_TYPE";
		String strJumpTo = WI.getStrValue(WI.fillTextValue("jumpto"),"1");
		
		try {
			// This executeQuery overload also takes vParam, so the material-type placeholders are
			// bound during paging.
			vRetResult = executeQuery(strSQLQuery, 1 ,dbOP,strJumpTo, defSearchSize, vParam);
			if (vRetResult != null && vRetResult.size() > 0)
				return vRetResult;
			
			strErrMsg = "NO result found.";
				return null;	
		}
		catch (SQLException sqlE) {
			strErrMsg = "Error in SQL Query.";
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
			return null;
		}
	}
	//no authentication, 
	public Vector getMaterialTypePD(DBOperation dbOP) {
		// Returns (index, name) pairs for every material type in index order. An empty table gives
		// an empty Vector rather than null. Only an SQL failure returns null, and it does not
		// print the stack trace.
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();
		strSQLQuery = "select MATERIAL_TYPE_INDEX, MATERIAL_TYPE from LMS_MAT_TYPE order by  MATERIAL_TYPE_INDEX asc"; 
		try {
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()) {
				vRetResult.addElement(rs.getString(1));
				vRetResult.addElement(rs.getString(2));
			}
			rs.close();
		}
		catch (SQLException sqlE) {
			strErrMsg = "Error in opering connection.";
			System.out.println(strSQLQuery);
			return null;
		}
		return vRetResult;
	}
	
	/**
	 * Maintains card types in LMS_CATALOG_REPORT_REF. iAction 0 removes, 1 adds, 3 fetches one
	 * entry, 4 lists all, and any other value updates the entry named by info_index. Add and
	 * update return an empty Vector on success. Remove, fetch and list return rows of (index,
	 * type, display order, active flag).
	 */
	public Vector operateOnCardType(DBOperation dbOP, HttpServletRequest req, int iAction) {
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();
		
		WebInterface WI = new WebInterface(req);
		String strAuthID = (String)req.getSession(false).getAttribute("userIndex");
		if (strAuthID == null) {
			strErrMsg = "You are already logged out. Please login again.";
			return null;
		}
		
		String strInfoIndex = WI.fillTextValue("info_index");
		// Remove, edit and fetch need info_index. Add and list work without it.
		if (strInfoIndex.length() == 0 && (iAction == 3 || iAction == 0 || iAction == 2)) {
			strErrMsg = "Reference index is missing.";
			return null;
		}
		
		if (iAction == 0) {
			// A card type that cards in LMS_CATALOG_REPORT still reference is only deactivated, so
			// those cards keep their link. An unused type is deleted. Afterwards control falls
			// through to return the refreshed list.
			strSQLQuery = "select report_index from LMS_CATALOG_REPORT where REPORT_REF = "+strInfoIndex;
			if (dbOP.getResultOfAQuery(strSQLQuery, 0) == null)
				strSQLQuery = "delete from LMS_CATALOG_REPORT_REF WHERE REPORT_REF_INDEX = "+strInfoIndex;
			else				
				strSQLQuery = "update LMS_CATALOG_REPORT_REF set IS_ACTIVE = 0 WHERE REPORT_REF_INDEX = "+strInfoIndex;
		
			if (dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) {
				strErrMsg = "Error in removing information.";
				System.out.println(strSQLQuery);
				return null;	
			}
		}
		else
		if (iAction != 4 && iAction != 3) {
			String strDispOrder = WI.fillTextValue("disp_order");
			String strCardType = ConversionTable.replaceString(WI.fillTextValue("card_type"),"'","''");
			
			if (strCardType.length() == 0) {
				strErrMsg = "Please enter card type information.";
				return null;
			}
			// A type is a duplicate if its name or its display order is already taken. When
			// editing, its own row is excluded so it can keep its current values.
			strSQLQuery = "select REPORT_REF_INDEX from LMS_CATALOG_REPORT_REF where (REPORT_TYPE = '"+
							strCardType+"' or disp_order = "+strDispOrder+")";
			if (iAction == 2)
				strSQLQuery += " and REPORT_REF_INDEX <> "+strInfoIndex;
			strSQLQuery = dbOP.getResultOfAQuery(strSQLQuery, 0);
			if (strSQLQuery != null) {
				strErrMsg = " Entry exists. Please edit existing information";
				return null;
			}
						
			// Inserts are created active, and updates set IS_ACTIVE back to 1, so editing a
			// deactivated type revives it.
			if (iAction == 1)
				strSQLQuery = "insert into LMS_CATALOG_REPORT_REF (REPORT_TYPE,DISP_ORDER,IS_ACTIVE) values " +
						"('"+strCardType+"',"+strDispOrder+",1)";
			else
				strSQLQuery = "update LMS_CATALOG_REPORT_REF set REPORT_TYPE = '"+strCardType+"', DISP_ORDER="+
					strDispOrder+",IS_ACTIVE = 1 where REPORT_REF_INDEX = "+strInfoIndex;
			if (dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) {
				strErrMsg = "Error in SQL Query.";
				System.out.println(strSQLQuery);
				return null;	
			}
			return new Vector();
		}
		strSQLQuery = "select REPORT_REF_INDEX,REPORT_TYPE,DISP_ORDER,IS_ACTIVE from LMS_CATALOG_REPORT_REF ";
		if (iAction == 3)
			strSQLQuery += " where REPORT_REF_INDEX = "+strInfoIndex;
		else
			strSQLQuery += " order by disp_order";
		try {
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()) {
				vRetResult.addElement(rs.getString(1));
				vRetResult.addElement(rs.getString(2));
				vRetResult.addElement(rs.getString(3));
				vRetResult.addElement(rs.getString(4));
			}
			rs.close();
			// An empty list means no types exist yet and is returned as null with a prompt.
			if (vRetResult.size() != 0)
				return vRetResult;
			
			strErrMsg = "Please create card type.";
			return null;
		}
		catch (SQLException sqlE) {
			strErrMsg = "Error in SQL Query.";
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Manages the card text of one book in LMS_CATALOG_REPORT. iAction 0 deletes an entry by
	 * info_index. 3, 4 and 5 read entries of the book found by accession or barcode number, and
	 * any other action saves lhs_info and rhs_info for report_ref, inserting or updating. Read
	 * results have 8 values per entry. For action 4, element 0 additionally holds the list of card
	 * types the book does not have yet.
	 */
	public Vector operateOnCatalogReportFormat(DBOperation dbOP, HttpServletRequest req, int iAction) {
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();
		
		WebInterface WI = new WebInterface(req);
		String strAuthID = (String)req.getSession(false).getAttribute("userIndex");
		if (strAuthID == null) {
			strErrMsg = "You are already logged out. Please login again.";
			return null;
		}
		
		String strInfoIndex = WI.fillTextValue("info_index");
		if (strInfoIndex.length() == 0 && (iAction == 3 || iAction == 0)) {
			strErrMsg = "Reference index is missing.";
			return null;
		}
		
		if (iAction == 0) {
			strSQLQuery = "delete from LMS_CATALOG_REPORT WHERE REPORT_INDEX = "+strInfoIndex;		
			if (dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) {
				strErrMsg = "Error in removing information.";
				System.out.println(strSQLQuery);
				return null;
			}
				
			// Deleting needs only info_index and does not look up a book.
			return new Vector();
		}
		
		String strAccessionNo = ConversionTable.replaceString(WI.fillTextValue("accession_no"),"'","''");
		String strBookIndex = "select book_index from lms_lc_main where (accession_no='"+strAccessionNo+
		 "' or barcode_no='"+strAccessionNo+"') and is_valid = 1";
		strBookIndex = dbOP.getResultOfAQuery(strBookIndex, 0);
		if (strBookIndex == null) {
			strErrMsg = "Book not found. Entered Data does not match with barcode/accession no.";
			return null;
		}
		
		// 3 reads a single entry by info_index, 4 every entry in display order, and 5 one card:
		// the given report_ref or else the type whose DISP_ORDER is 1.
		if (iAction == 3 || iAction == 4 || iAction == 5) {
			Vector vNotCreated = new Vector();
			strSQLQuery = "select REPORT_INDEX,REPORT_TYPE,LHS_INFO,RHS_INFO,DISP_ORDER,ACCESSION_NO,BARCODE_NO,"+
				"BOOK_TITLE from LMS_CATALOG_REPORT join LMS_CATALOG_REPORT_REF on (REPORT_REF_INDEX = report_ref)"+
				" join lms_lc_main on (lms_lc_main.book_index = LMS_CATALOG_REPORT.book_index) "+
				"where lms_lc_main.book_index="+strBookIndex;
				
			if (iAction == 5) {
				if (WI.fillTextValue("report_ref").length() == 0)
					strSQLQuery = strSQLQuery + " and DISP_ORDER = 1";
				else
					strSQLQuery = strSQLQuery + " and REPORT_REF_INDEX = "+WI.fillTextValue("report_ref");
			}
				
			if (iAction == 3)
				strSQLQuery = strSQLQuery + " and REPORT_INDEX = "+strInfoIndex;
			else if (iAction == 4) {
				strSQLQuery += " order by DISP_ORDER";
				// vNotCreated is placed at index 0 before any rows and filled only after the loop.
				// The same object is shared, so the filled list shows up in the result.
				vRetResult.addElement(vNotCreated);				
			}
			//{"report_index","report_type","lhs_info","rhs_info","disp_order","accession_no","barcode_no","book_title"};
			// 0				1				2			3			4			5			6			7
			try {
				rs = dbOP.executeQuery(strSQLQuery);
				String strTemp = null;
				while(rs.next()) {
					vRetResult.addElement(rs.getString(1));
					vRetResult.addElement(rs.getString(2));
					vRetResult.addElement(rs.getString(3));
					vRetResult.addElement(rs.getString(4));
					vRetResult.addElement(rs.getString(5));
					vRetResult.addElement(rs.getString(6));
					vRetResult.addElement(rs.getString(7));
					vRetResult.addElement(rs.getString(8));
					
					if (iAction == 4) {
						//split page breaks into separate entries.
						strTemp = rs.getString(3);
						// A stored text containing "@pagebreak" is split into pages. The first
						// LHS/RHS pieces replace slots 2 and 3 of the entry just added, found at
						// size()-6 and size()-5. Each further pair becomes an extra entry with a
						// null report index. Example: "a@pagebreakb" with "x@pagebreaky" gives
						// a/x, then null with b/y.
						if (strTemp.indexOf("@pagebreak") > -1) {
							Vector vLHS = CommonUtil.convertCSVToVector(strTemp,"@pagebreak",false);
							Vector vRHS = CommonUtil.convertCSVToVector(rs.getString(4),"@pagebreak", false);
						
							vRetResult.setElementAt(vLHS.remove(0), vRetResult.size()-6);
							vRetResult.setElementAt(vRHS.remove(0), vRetResult.size()-5);	
							
							
							// Each LHS piece takes one RHS piece, so the RHS text has to split
							// into at least as many pages as the LHS.
							while(vLHS.size()>0) {
								vRetResult.addElement(null);
								vRetResult.addElement(rs.getString(2));
								vRetResult.addElement(vLHS.remove(0));
								vRetResult.addElement(vRHS.remove(0));
								vRetResult.addElement(rs.getString(5));
								vRetResult.addElement(rs.getString(6));
								vRetResult.addElement(rs.getString(7));
								vRetResult.addElement(rs.getString(8));
							}							
						
						}
					}
				}
				rs.close();
				
				if (iAction == 4) {
					// Active card types that have no entry for this book, as (type, display order)
					// pairs ordered by display order.
					strSQLQuery = "select REPORT_TYPE,DISP_ORDER from LMS_CATALOG_REPORT_REF where "+
						"not exists (select * from LMS_CATALOG_REPORT where book_index="+strBookIndex+" and REPORT_REF_INDEX "+
						" = report_ref)"+" and IS_ACTIVE = 1 order by disp_order";
					rs = dbOP.executeQuery(strSQLQuery);
					while(rs.next()) {
						vNotCreated.addElement(rs.getString(1));
						vNotCreated.addElement(rs.getString(2));
					}
					rs.close();
				}
				
			}
			catch (SQLException sqlE) {
				strErrMsg = "Error in SQL Query.";
				System.out.println(strSQLQuery);
				sqlE.printStackTrace();
				return null;
			}
			
			return vRetResult;
		}
		
		
		
		// Raw parameters are used, and both texts must be non-empty. Their quotes are doubled when
		// they are written into the SQL below.
		String strLHSInfo = req.getParameter("lhs_info");
		String strRHSInfo = req.getParameter("rhs_info");
		String strReportRef = WI.fillTextValue("report_ref");
		if (strLHSInfo == null || strLHSInfo.length() == 0 || strRHSInfo == null || strRHSInfo.length() == 0) {
			strErrMsg = "Please enter LHS and RHS Information.";
			return null;
		}
		if (strReportRef.length() == 0) {
			strErrMsg = "Please create Card type.";
			return null;
		}
		// Each book has at most one entry per card type. An existing one is overwritten; otherwise
		// a row is inserted.
		strSQLQuery = "select report_index from LMS_CATALOG_REPORT where book_index="+strBookIndex+
			" and report_ref = "+strReportRef;
			
		strInfoIndex = dbOP.getResultOfAQuery(strSQLQuery,0);
		if (strInfoIndex == null) {//add new..
			strSQLQuery = "insert into LMS_CATALOG_REPORT (REPORT_REF,BOOK_INDEX,LHS_INFO,RHS_INFO) values (" +
				strReportRef +
				","+strBookIndex+",'"+ConversionTable.replaceString(strLHSInfo,"'","''")+
				"','"+ConversionTable.replaceString(strRHSInfo,"'","''")+"')";
		}
		else
			strSQLQuery = "update LMS_CATALOG_REPORT set LHS_INFO='"+ConversionTable.replaceString(strLHSInfo,"'","''")+
							"',RHS_INFO='"+ConversionTable.replaceString(strRHSInfo,"'","''")+
							"' where report_index = " + strInfoIndex;
		if (dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) {
			strErrMsg = "Error in SQL Query.";
			System.out.println(strSQLQuery);
			return null;
		}
		
		return new Vector();
	}

	/**
	 * Composes card text for one book from the shelf-list query (report_type 2) and the card query
	 * (report_type 3). It inserts entries with REPORT_REF 1 and 2 (identical text), 6, 5 and 4,
	 * but only when the book has no LMS_CATALOG_REPORT rows at all. The auto_create request
	 * attribute has to be "1" beforehand for the queries to select the book by accession number.
	 * Results of the inserts are not checked, and true is returned once both queries returned
	 * rows.
	 */
	public boolean autoCreateCatalogReportFormat(DBOperation dbOP, HttpServletRequest req) {
		String strSQLQuery = null;
		Vector vRetResult = null;
		
		WebInterface WI = new WebInterface(req);
		// A school code starting with "CIT" changes several formatting steps below: author dates
		// and the responsibility statement are used, names are not inverted and the "edited by"
		// handling is skipped.
		String strSchCode = WI.getStrValue((String)req.getSession(false).getAttribute("school_code"));
		if (strSchCode == null) {strSchCode = "";}
		
		String strAuthID = (String)req.getSession(false).getAttribute("userIndex");
		if (strAuthID == null) {
			strErrMsg = "You are already logged out. Please login again.";
			return false;
		}
		
		String strAccessionNo = ConversionTable.replaceString(WI.fillTextValue("accession_no"),"'","''");
		String strBookIndex = "select book_index from lms_lc_main where (accession_no='"+strAccessionNo+
		 "' or barcode_no='"+strAccessionNo+"') and is_valid = 1";
		strBookIndex = dbOP.getResultOfAQuery(strBookIndex, 0);
		if (strBookIndex == null) {
			strErrMsg = "Book not found. Entered Data does not match with barcode/accession no.";
			return false;
		}
		
		///check if exist. - Bibliographic report.
		boolean bolIsReportExist = false;
		
		
		// Any existing card for the book, of any type, turns off all inserts. The text is still
		// composed but then discarded.
		strSQLQuery = "select book_index from LMS_CATALOG_REPORT where book_index = " + strBookIndex;
			
		strSQLQuery = dbOP.getResultOfAQuery(strSQLQuery, 0);
		if (strSQLQuery != null)
			bolIsReportExist = true;
		// 1.
			
		req.setAttribute("report_type", "2");
		
		// The attribute set above makes generateReportCard take the shelf-list path, giving 25
		// values per book.
		vRetResult = generateReportCard(dbOP, req);
		if ( vRetResult == null || vRetResult.size() == 0)
			return false;
			
		String strTemp = null;
		String strLHSInfo = "";
		String strRHSInfo = "";
		Vector vAN = null;
		Vector vSH = null;
		Vector vANum = null;
		boolean bolIsEditedBy = false;
		int iIndexOf = 0;		
		String strAN = null;
		
		// Each pass reassigns strLHSInfo and strRHSInfo, so the stored catalog card reflects the
		// last row returned.
		for(int i = 0; i< vRetResult.size(); i+=25) {
			// Clones are taken because vANum is emptied below and the result's own lists stay
			// untouched for the later passes.
			vAN = (Vector)((Vector)vRetResult.elementAt(i+8)).clone();
			vSH = (Vector)((Vector)vRetResult.elementAt(i+18)).clone();
			vANum = (Vector)((Vector)vRetResult.elementAt(i+20)).clone();
						
			// LHS lines: location, classification number, author code and year, then a blank line
			// and every accession number of the book and its copies, one per line.
			strLHSInfo = WI.getStrValue((String)vRetResult.elementAt(i+1),"","\r\n","")+//location
			" "+WI.getStrValue((String)vRetResult.elementAt(i+21),"","\r\n","")+//classification no.
			" "+WI.getStrValue((String)vRetResult.elementAt(i+3),"","\r\n","") + //author code
			" "+WI.getStrValue((String)vRetResult.elementAt(i+4),"","\r\n","")+"\r\n\r\n";//year of publication
			
			// The loop has no increment and runs until vANum is empty, removing one accession
			// number each pass.
			for(int p = 0; p < vANum.size();) {
				strLHSInfo += ((String)vANum.remove(0))+"\r\n";
			}
			

			if (strSchCode.startsWith("CIT"))
				strTemp =WI.getStrValue((String)vRetResult.elementAt(i+24));			
			else				
				strTemp = "";
				
			strRHSInfo = WI.getStrValue((String)vRetResult.elementAt(i+5));
			// A non-CIT author entry starting "edited by" is dropped from the heading.
			// bolIsEditedBy is never reset, so it also suppresses the added authors, the "II.
			// Title." tracing and the whole author-title card loop further down.
			if (strRHSInfo.startsWith("edited by") && !strSchCode.startsWith("CIT")) {
				strRHSInfo = "";
				bolIsEditedBy = true;
			}
			else {
				strRHSInfo = 
					WI.getStrValue(strRHSInfo, "", ".&nbsp; "+strTemp+" \r\n","");
			}
			strRHSInfo +=
				" &nbsp;&nbsp;&nbsp; "+
				WI.getStrValue((String)vRetResult.elementAt(i+6))+
				" "+WI.getStrValue((String)vRetResult.elementAt(i+7),": ","","")+			
				"&nbsp;/ ";//title
				
			if (strSchCode.startsWith("CIT"))
				strTemp = WI.getStrValue((String)vRetResult.elementAt(i+23));
			else
				strTemp = WI.getStrValue((String)vRetResult.elementAt(i+5));
			
			// Non-CIT names are inverted at the first comma. Example: "Smith, John" becomes " John
			// Smith". The CIT branch uses the responsibility statement as stored.
			iIndexOf = strTemp.indexOf(",");
			if (iIndexOf > -1 && !strSchCode.startsWith("CIT"))
				strTemp = strTemp.substring(iIndexOf + 1)+" "+strTemp.substring(0, iIndexOf);
			strAN = strTemp;
					
			// Added entries are inverted the same way and joined with commas after the main name.
			// A final period is added below when the result is non-empty.
			if (vAN != null && vAN.size() > 0 && !strSchCode.startsWith("CIT")) {//author name.
				for(int p =0;p < vAN.size(); ++p) {
					if (vAN.elementAt(p) != null && !bolIsEditedBy) {
						strTemp =  WI.getStrValue((String)vAN.elementAt(p));
						iIndexOf = strTemp.indexOf(",");
						if (iIndexOf > -1)
							strTemp = strTemp.substring(iIndexOf + 1)+" "+strTemp.substring(0, iIndexOf);
						strAN += ","+strTemp;
					}
				}
			}
			
			if (strAN != null && strAN.length() >0)
				strAN += ".";
				
				
			strRHSInfo +=
				WI.getStrValue(strAN)+
				" "+WI.getStrValue((String)vRetResult.elementAt(i+9),"--&nbsp;","","")+//edition
				WI.getStrValue((String)vRetResult.elementAt(i+10),"-- ","","")+//place
				WI.getStrValue((String)vRetResult.elementAt(i+11),"&nbsp;: ","","")+//publisher
				WI.getStrValue((String)vRetResult.elementAt(i+12),", c",".","")+
				"\r\n&nbsp;&nbsp;&nbsp;"+
				WI.getStrValue((String)vRetResult.elementAt(i+13))+//pages
				"&nbsp; "+WI.getStrValue((String)vRetResult.elementAt(i+14))+
				"&nbsp;&nbsp; "+WI.getStrValue((String)vRetResult.elementAt(i+15),"","--","")+//size.
				WI.getStrValue((String)vRetResult.elementAt(i+22))+
				"\r\n &nbsp; \r\n &nbsp;&nbsp;&nbsp; "+
				WI.getStrValue((String)vRetResult.elementAt(i+16))+//connotation
				"\r\n &nbsp;&nbsp;&nbsp; "+WI.getStrValue((String)vRetResult.elementAt(i+17));//isbn			
						
			// The amount, when present, is appended through CommonUtil.formatFloat straight after
			// the ISBN.
			if (vRetResult.elementAt(i+19) != null && ((String)vRetResult.elementAt(i+19)).length() > 0) 
				strRHSInfo += CommonUtil.formatFloat((String)vRetResult.elementAt(i+19),true);
			
			strRHSInfo += "\r\n &nbsp;&nbsp;&nbsp;";//sub-entry
				
			//subentries.
			if ( vSH != null && vSH.size() > 0) {
				// Subject tracings are numbered from the list position, so a null entry still uses
				// up a number. Example: ["Poetry", "Drama"] gives "1. Poetry 2. Drama ".
				for(int p =0; p<vSH.size(); ++p) {
					if (vSH.elementAt(p) != null) 
						strRHSInfo += Integer.toString(p+1)+". "+(String)vSH.elementAt(p)+" ";				
				}
			}
			
			//check author if null, if null.
			strAN = null;
			// The "I." tracing lists added entries in stored form, not inverted. With none it
			// reads "Title." and "II. Title." is left out.
			if ( vAN != null && vAN.size() >0) {
				for(int p = 0; p < vAN.size(); ++p) {
					if (vAN.elementAt(p) != null) {
						if (strAN == null)
							strAN = (String)vAN.elementAt(p);
						else
							strAN += ","+(String)vAN.elementAt(p);
					}
				}
			}
			
			if (strAN != null) strAN += ".";
			strRHSInfo += " &nbsp;&nbsp;I. "+WI.getStrValue(strAN, "Title.")+"&nbsp;&nbsp; ";
			
			if (!bolIsEditedBy && WI.getStrValue(strAN).length() > 0)
				strRHSInfo +=
					" \r\nII. Title. \r\n ";
		}
		// REPORT_REF 1 and 2 are given the same text.
		if (!bolIsReportExist) {
			strSQLQuery = "insert into LMS_CATALOG_REPORT (REPORT_REF,BOOK_INDEX,LHS_INFO,RHS_INFO) values (1,"+
				strBookIndex +","+
				"'"+ConversionTable.replaceString(strLHSInfo,"'","''")+"','"+
					ConversionTable.replaceString(strRHSInfo,"'","''")+"')";
			dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
			
			//card 2
			strSQLQuery = "insert into LMS_CATALOG_REPORT (REPORT_REF,BOOK_INDEX,LHS_INFO,RHS_INFO) values (2,"+
				strBookIndex +","+
				"'"+ConversionTable.replaceString(strLHSInfo,"'","''")+"','"+
					ConversionTable.replaceString(strRHSInfo,"'","''")+"')";
			dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
		}
			
		
		//begin 2 - Author-Title Card		
		req.setAttribute("report_type", "3");
		
		// report_type 3 selects the 19-value card layout.
		vRetResult = generateReportCard(dbOP, req);
		if ( vRetResult == null || vRetResult.size() == 0)
			return false;
			
		//only the first record is used.
		for(int i = 0; i< vRetResult.size() && !bolIsEditedBy; i+=19) {
			vAN = (Vector)((Vector)vRetResult.elementAt(i+8)).clone();
			vSH = (Vector)((Vector)vRetResult.elementAt(i+18)).clone();
			
			// This card's LHS opens with a blank line and has no accession list.
			strLHSInfo = "\r\n"+
			WI.getStrValue((String)vRetResult.elementAt(i+1),"","\r\n","")+//location
			" "+WI.getStrValue((String)vRetResult.elementAt(i+2),"","\r\n","")+//classification no.
			" "+WI.getStrValue((String)vRetResult.elementAt(i+3),"","\r\n","") + //author code
			" "+WI.getStrValue((String)vRetResult.elementAt(i+4)) ;//year of publication
								   
			// Title first, then the author heading, then the title again with the responsibility
			// statement.
			strRHSInfo = WI.getStrValue((String)vRetResult.elementAt(i+6)) +//title
			" "+WI.getStrValue((String)vRetResult.elementAt(i+7),": ",".","")+
			"\r\n&nbsp; \r\n";
						
			strTemp = WI.getStrValue((String)vRetResult.elementAt(i+5));
			if (strTemp.startsWith("edited by") && !strSchCode.startsWith("CIT")) {
				strTemp = "";
				bolIsEditedBy = true;
			}
			else
				strTemp = WI.getStrValue(strTemp,"",".&nbsp; \r\n","");
			
			strTemp += " &nbsp;&nbsp;&nbsp; "+
			WI.getStrValue((String)vRetResult.elementAt(i+6))+//title
			" "+WI.getStrValue((String)vRetResult.elementAt(i+7),": ","","")+			
			"&nbsp;/ ";//title
			
			strRHSInfo += strTemp;
	
			strTemp = WI.getStrValue((String)vRetResult.elementAt(i+5));
			
			iIndexOf = strTemp.indexOf(",");
			if (iIndexOf > -1)
				strTemp = strTemp.substring(iIndexOf + 1)+" "+strTemp.substring(0, iIndexOf);
			strAN = strTemp;
					
			if (vAN != null && vAN.size() > 0) {//author name.
				for(int p =0;p < vAN.size(); ++p) {
					if (vAN.elementAt(p) != null && !bolIsEditedBy) {
						strTemp =  WI.getStrValue((String)vAN.elementAt(p));
						iIndexOf = strTemp.indexOf(",");
						if (iIndexOf > -1)
							strTemp = strTemp.substring(iIndexOf + 1)+" "+strTemp.substring(0, iIndexOf);
						strAN += ","+strTemp;
					}
				}
			}
				
			if (strAN != null && strAN.length() > 0)
				strAN += ".";
				
			strRHSInfo +=
				WI.getStrValue(strAN)+
				" "+WI.getStrValue((String)vRetResult.elementAt(i+9),"--&nbsp;","","")+//edition
				WI.getStrValue((String)vRetResult.elementAt(i+10),"-- ","&nbsp;: ","")+//place
				WI.getStrValue((String)vRetResult.elementAt(i+11))+//publisher
				", c"+WI.getStrValue((String)vRetResult.elementAt(i+12))+".\r\n"+
				"&nbsp;&nbsp;&nbsp;"+
				WI.getStrValue((String)vRetResult.elementAt(i+13))+//pages
				"&nbsp;"+WI.getStrValue((String)vRetResult.elementAt(i+14))+//inc
				"&nbsp;&nbsp; "+WI.getStrValue((String)vRetResult.elementAt(i+15),""," --","")+//size.
				" \r\n &nbsp;"
				;
				
			break;
		}
		// Stores the author-title card as REPORT_REF 6.
		if (!bolIsReportExist) {
			strSQLQuery = "insert into LMS_CATALOG_REPORT (REPORT_REF,BOOK_INDEX,LHS_INFO,RHS_INFO) values (6,"+
				strBookIndex +","+
				"'"+ConversionTable.replaceString(strLHSInfo,"'","''")+"','"+
					ConversionTable.replaceString(strRHSInfo,"'","''")+"')";
			dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
		}
		
				
		// report 3.
		
		Vector vANAdditional = null;
		String strLHSInfoPageBreak = null;
		String strRHSInfoPageBreak = null;
		String strAuthorNameAdditional = null;
		
		// Builds card 5 from the first record only (break at the end). vANAdditional copies the
		// added entries, and each one produces extra pages below.
		for(int i = 0; i< vRetResult.size(); i+=19) {
			vAN = (Vector)((Vector)vRetResult.elementAt(i+8)).clone();//all (big AuthorName)
			vSH = (Vector)((Vector)vRetResult.elementAt(i+18)).clone();//all (big SubjectHeading)
			vANAdditional = (Vector)vAN.clone();//all (big AuthorName)
		
			strLHSInfo = 
			WI.getStrValue((String)vRetResult.elementAt(i+1),"","\r\n","")+//location
			" "+WI.getStrValue((String)vRetResult.elementAt(i+2),"","\r\n","")+//classification no.
			WI.getStrValue((String)vRetResult.elementAt(i+3),"","\r\n","")+//author code
			WI.getStrValue((String)vRetResult.elementAt(i+4))//date
			;//year of publication
			
								   
			// Here "edited by" only blanks the heading; it does not set bolIsEditedBy.
			strTemp = WI.getStrValue((String)vRetResult.elementAt(i+5));
			//skip the author line when it starts with "edited by"
			if (strTemp.startsWith("edited by") && !strSchCode.startsWith("CIT"))
				strTemp = "";
			else
				strTemp = WI.getStrValue(strTemp,"",".&nbsp;\r\n","");
			
			strRHSInfo = strTemp+
			"&nbsp;&nbsp;&nbsp;"+
			WI.getStrValue((String)vRetResult.elementAt(i+6))+//title
			WI.getStrValue((String)vRetResult.elementAt(i+7)," : ","&nbsp;/ ","");//title
			
			strTemp = WI.getStrValue((String)vRetResult.elementAt(i+5));
			iIndexOf = strTemp.indexOf(",");
			if (iIndexOf > -1)
				strTemp = strTemp.substring(iIndexOf + 1)+" "+strTemp.substring(0, iIndexOf);
			strAN = strTemp;
					
			if (vAN != null && vAN.size() > 0) {//author name.
				for(int p =0;p < vAN.size(); ++p) {
					if (vAN.elementAt(p) != null && !bolIsEditedBy) {
						strTemp =  WI.getStrValue((String)vAN.elementAt(p));
						iIndexOf = strTemp.indexOf(",");
						if (iIndexOf > -1)
							strTemp = strTemp.substring(iIndexOf + 1)+" "+strTemp.substring(0, iIndexOf);
						strAN += ","+strTemp;
					}
				}
			}
				
			if (strAN != null && strAN.length() > 0)
				strAN += ".";
			
			strRHSInfo +=
				
				" "+WI.getStrValue(strAN)+
				WI.getStrValue((String)vRetResult.elementAt(i+9),"--&nbsp;","","")+//edition
				WI.getStrValue((String)vRetResult.elementAt(i+10)," -- ","","")+//place
				WI.getStrValue((String)vRetResult.elementAt(i+11),"&nbsp;: ","","")+//publisher
				WI.getStrValue((String)vRetResult.elementAt(i+12)," , c",".","")+
				"\r\n &nbsp;&nbsp;&nbsp;"+
				WI.getStrValue((String)vRetResult.elementAt(i+13),"","","")+//pages
				WI.getStrValue((String)vRetResult.elementAt(i+14),"&nbsp; ","","")+//inc
				WI.getStrValue((String)vRetResult.elementAt(i+15),"&nbsp;&nbsp;","","")+//size.
				WI.getStrValue((String)vRetResult.elementAt(i+16),"\r\n &nbsp; \r\n &nbsp;&nbsp;&nbsp; --","","")+//notation.
				WI.getStrValue((String)vRetResult.elementAt(i+17),"\r\n &nbsp;&nbsp;&nbsp; ","","")+//isbn
				"\r\n \r\n &nbsp;&nbsp;&nbsp;"
				; //sub-entry
									
			//subentries.
			if ( vSH != null && vSH.size() > 0) {
				for(int p =0; p<vSH.size(); ++p) {
					if (vSH.elementAt(p) != null) 
						strRHSInfo += Integer.toString(p+1)+". "+(String)vSH.elementAt(p)+" ";//subentries
				}
			}
			
			strAN = null;
			if ( vAN != null && vAN.size() >0) {
				for(int p = 0; p < vAN.size(); ++p) {
					if (vAN.elementAt(p) != null) {
						if (strAN == null)
							strAN = (String)vAN.elementAt(p);
						else
							strAN += ","+(String)vAN.elementAt(p);
					}
				}
			}
			
			
			// The tracing here is the same as on card 1, without the trailing period on the names.
			strRHSInfo +=	" &nbsp;&nbsp;I. "+WI.getStrValue(strAN, "Title.")+" &nbsp;&nbsp;";
			
			if (!bolIsEditedBy && WI.getStrValue(strAN).length() > 0)
				strRHSInfo += " \r\nII. Title. \r\n"; //end of report 3.
			break;
		}
		
		// Guard for an empty loop above; vANAdditional is left null only if no record was
		// processed.
		if (vANAdditional == null)
			vANAdditional = new Vector();
		
		// For each added author, pages are appended to card 5, one per subject heading of the
		// first record; i never advances. With no headings one page with the placeholder "xxxx" is
		// added. Example: 2 added authors and 3 headings give 6 pages.
		while(vANAdditional.size()>0) {
			strAuthorNameAdditional = (String)vANAdditional.remove(0);
			Vector vSHToPrint = new Vector();
			//stays on the first record, one page per subject heading.
			for(int i = 0; i< vRetResult.size(); ) {
				vSH = (Vector)((Vector)vRetResult.elementAt(i+18)).clone();
				
				// The heading list is refilled from the record at the start of each author,
				// because the previous author's pages emptied it.
				if (vSHToPrint.size() == 0)
					vSHToPrint = (Vector)vSH.clone();
				
				strLHSInfoPageBreak = "\r\n"+
				WI.getStrValue((String)vRetResult.elementAt(i+1),"","\r\n","")+//location
				" "+WI.getStrValue((String)vRetResult.elementAt(i+2),"","\r\n","")+
				" "+WI.getStrValue((String)vRetResult.elementAt(i+3),"","\r\n","") + //author code			
				" "+WI.getStrValue((String)vRetResult.elementAt(i+4));//year of publication
				
									   
				// The added author heads each extra page, ahead of the title line.
				strTemp = strAuthorNameAdditional+	".&nbsp;\r\n";
				
				if (vSHToPrint != null && vSHToPrint.size() > 0)
					strRHSInfoPageBreak = WI.getStrValue((String)vSHToPrint.remove(0));
				else
					strRHSInfoPageBreak = "xxxx";
				
				strRHSInfoPageBreak +=
				"\r\n\t\r\n"+strTemp+
				" &nbsp;&nbsp;&nbsp;"+
				WI.getStrValue((String)vRetResult.elementAt(i+6))+//title
				WI.getStrValue((String)vRetResult.elementAt(i+7),": ","","")+//sub title
				" &nbsp;/";
				
				strTemp = WI.getStrValue((String)vRetResult.elementAt(i+5));
				iIndexOf = strTemp.indexOf(",");
				if (iIndexOf > -1)
					strTemp = strTemp.substring(iIndexOf + 1)+" "+strTemp.substring(0, iIndexOf);
				strAN = strTemp;
								
				if (vAN != null && vAN.size() > 0) {//author name.
					for(int p =0;p < vAN.size(); ++p) {
						if (vAN.elementAt(p) != null && !bolIsEditedBy) {
							strTemp =  WI.getStrValue((String)vAN.elementAt(p));
							iIndexOf = strTemp.indexOf(",");
							if (iIndexOf > -1)
								strTemp = strTemp.substring(iIndexOf + 1)+" "+strTemp.substring(0, iIndexOf);
							strAN += ","+strTemp;
						}
					}
				}
				
				strRHSInfoPageBreak +=
				WI.getStrValue(strAN)+
				" "+WI.getStrValue((String)vRetResult.elementAt(i+9),"--&nbsp;","","")+//edition
				WI.getStrValue((String)vRetResult.elementAt(i+10)," --","","")+//place
				WI.getStrValue((String)vRetResult.elementAt(i+11),"&nbsp;: ","","")+//publisher
				WI.getStrValue((String)vRetResult.elementAt(i+12),", c","","")+
				".\r\n &nbsp;&nbsp;&nbsp;"+
				WI.getStrValue((String)vRetResult.elementAt(i+13))+//pages
				"&nbsp;"+WI.getStrValue((String)vRetResult.elementAt(i+14))+//inc
				"&nbsp;&nbsp;"+WI.getStrValue((String)vRetResult.elementAt(i+15),""," --","")+//size.
				
				"\r\n&nbsp;"
				;
						
						
				// Pages are joined with "@pagebreak", the marker that operateOnCatalogReportFormat
				// splits on when iAction is 4.
				strLHSInfo += " \r\n@pagebreak\r\n "+strLHSInfoPageBreak;
				strRHSInfo += " \r\n@pagebreak\r\n "+strRHSInfoPageBreak;
				
				// Leaves the inner loop once every heading has had a page, or after the single
				// "xxxx" page.
				if (vSHToPrint == null || vSHToPrint.size() <= 0)
					break;
			}
		}
		
		// Stores the author and added-entry card as REPORT_REF 5.
		if (!bolIsReportExist) {
			strSQLQuery = "insert into LMS_CATALOG_REPORT (REPORT_REF,BOOK_INDEX,LHS_INFO,RHS_INFO) values (5,"+
				strBookIndex +","+
				"'"+ConversionTable.replaceString(strLHSInfo,"'","''")+"','"+
					ConversionTable.replaceString(strRHSInfo,"'","''")+"')";
			dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
		}
		
		
		// Subject card: vSHToPrint is assigned the record's own list without a clone, so remove(0)
		// consumes that list. Every row reassigns both texts, so only the last row's text is
		// stored.
		Vector vSHToPrint = new Vector();
		for(int i = 0; i< vRetResult.size(); i+=19) {
			vAN = (Vector)vRetResult.elementAt(i+8);
			vSH = (Vector)vRetResult.elementAt(i+18);
			
			if (vSHToPrint.size() == 0)
				vSHToPrint = vSH;
				
			strLHSInfo = 
			WI.getStrValue((String)vRetResult.elementAt(i+1),"","\r\n","")+//location
			" "+WI.getStrValue((String)vRetResult.elementAt(i+2),"","\r\n","")+
			WI.getStrValue((String)vRetResult.elementAt(i+3),"","\r\n","") + //author code			
			WI.getStrValue((String)vRetResult.elementAt(i+4))
			;//year of publication
			
								   
			strTemp = WI.getStrValue((String)vRetResult.elementAt(i+5));
			
			// This "edited by" check applies regardless of the school code.
			if (strTemp.startsWith("edited by"))
				strTemp = "";
			else				
				strTemp = WI.getStrValue(strTemp,"",".&nbsp;\r\n","");
			// The subject heading heads the card. Without headings the placeholder "xxxx" is used,
			// as on the extra pages.
			if (vSHToPrint != null && vSHToPrint.size() > 0)
				strRHSInfo = WI.getStrValue((String)vSHToPrint.remove(0));
			else
				strRHSInfo = "xxxx";
			strRHSInfo += " \r\n \r\n"+strTemp+
			" &nbsp;&nbsp;&nbsp;"+
			WI.getStrValue((String)vRetResult.elementAt(i+6))+//title
			WI.getStrValue((String)vRetResult.elementAt(i+7),": ","","")+
			" &nbsp;/ ";
			
			strTemp = WI.getStrValue((String)vRetResult.elementAt(i+5));
			iIndexOf = strTemp.indexOf(",");
			if (iIndexOf > -1)
				strTemp = strTemp.substring(iIndexOf + 1)+" "+strTemp.substring(0, iIndexOf);
			strAN = strTemp;
					
			if (vAN != null && vAN.size() > 0) {//author name.
				for(int p =0;p < vAN.size(); ++p) {
					if (vAN.elementAt(p) != null && !bolIsEditedBy) {
						strTemp =  WI.getStrValue((String)vAN.elementAt(p));
						iIndexOf = strTemp.indexOf(",");
						if (iIndexOf > -1)
							strTemp = strTemp.substring(iIndexOf + 1)+" "+strTemp.substring(0, iIndexOf);
						strAN += ","+strTemp;
					}
				}
			}
				
			strRHSInfo +=
			WI.getStrValue(strAN)+
			" "+WI.getStrValue((String)vRetResult.elementAt(i+9),"--&nbsp;","","")+//edition
			WI.getStrValue((String)vRetResult.elementAt(i+10)," --","","")+//place
			WI.getStrValue((String)vRetResult.elementAt(i+11),"&nbsp;: ","","")+//publisher
			WI.getStrValue((String)vRetResult.elementAt(i+12),", c",".","")+
			"\r\n &nbsp;&nbsp;&nbsp;"+
			WI.getStrValue((String)vRetResult.elementAt(i+13))+//pages
			"&nbsp;"+WI.getStrValue((String)vRetResult.elementAt(i+14))+//inc
			"&nbsp;&nbsp;"+WI.getStrValue((String)vRetResult.elementAt(i+15),""," --","")+//size.			
			"\r\n&nbsp;"
			;						
		}
		
		// Stores the subject card as REPORT_REF 4.
		if (!bolIsReportExist) {
			strSQLQuery = "insert into LMS_CATALOG_REPORT (REPORT_REF,BOOK_INDEX,LHS_INFO,RHS_INFO) values (4,"+
				strBookIndex +","+
				"'"+ConversionTable.replaceString(strLHSInfo,"'","''")+"','"+
					ConversionTable.replaceString(strRHSInfo,"'","''")+"')";
			dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
		}
		
		return true;
	}
	
	/**
	 * For one course (and optional major) and curriculum years, returns [course info, book counts
	 * per subject, curriculum subjects]. Course info is code, name and major name or null. Book
	 * rows have 5 values (subject index, title, author, publisher date, copies), and so do
	 * curriculum rows (year, semester, subject index, code, name). Only books with publisher_date
	 * greater than the given value count.
	 */
	public Vector getBookDistributionPerCourse(DBOperation dbOP, HttpServletRequest req) {
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();//course information and book information, some of curriculum.
		
		WebInterface WI = new WebInterface(req);
		String strAuthID = (String)req.getSession(false).getAttribute("userIndex");
		if (strAuthID == null) {
			strErrMsg = "You are already logged out. Please login again.";
			return null;
		}
		
		String strCon = "";
		///REQUIRE COURSE INDEX AND curriculum sy_from and sy_to
		String strCourseIndex = WI.fillTextValue("course_index");
		if (strCourseIndex.length() == 0) {
			strErrMsg = "Course Information is missing.";
			return null;
		}
		String strMajorIndex = WI.fillTextValue("major_index");
		String strCYFrom = WI.fillTextValue("cy_from");
		String strCYTo = WI.fillTextValue("cy_to");
		
		String strPublisherDate = WI.fillTextValue("publisher_date");
		
		if (strPublisherDate.length() == 0) {
			strErrMsg = "Please enter publisher Date.";
			return null;
		}
		
		if (strCYFrom.length() == 0 || strCYTo.length() == 0) {
			strErrMsg = "Curriculum sy/from Information is missing.";
			return null;
		}
		
		Vector vCourseInfo = new Vector(); //course code, course name, major name
		Vector vSubBookInfo = new Vector(); //sub index, book title, author, publisher date, quantity
			
		Vector vCurInfo = new Vector();// all curriculum information
		try {
			if (strMajorIndex.length() > 0) 
				strCon = " and major_index = ?";
			else
				strCon = "";
			
			// Keeps only curriculum subjects that have at least one valid book newer than
			// publisher_date, ordered by year, semester sequence and subject code.
			strSQLQuery = " select  year, semester, subject.sub_index, sub_code, sub_name from curriculum "+
						" join subject on (subject.sub_index = curriculum.sub_index) "+
						" join semester_sequence on (semester_sequence.semester_val = semester)"+
						" where curriculum.is_valid =1 and curriculum.sy_from = ?"+
						" and curriculum.sy_to = ? and course_index = ?"+
						strCon+" and exists(select * from LMS_LC_TARGET_SUBJECT "+
						" join lms_lc_main on (lms_lc_main.book_index = LMS_LC_TARGET_SUBJECT.book_index) "+
						" where lms_lc_main.is_valid = 1 and publisher_date > ?"+
						" "+" and subject.SUB_INDEX = LMS_LC_TARGET_SUBJECT.SUB_INDEX) "+
						" order by year, sem_order, sub_code ";
						
			// The three values given bind placeholders 1 to 3. The major goes to 4 when given, and
			// the publisher date then moves from 4 to 5.
			PreparedStatement pstmt = dbOP.getPreparedStatement(strSQLQuery, strCYFrom, strCYTo, strCourseIndex);
			if (strMajorIndex.length() > 0)
				pstmt.setString(4, strMajorIndex);
			pstmt.setObject(strMajorIndex.length() > 0 ? 5 : 4, strPublisherDate, java.sql.Types.INTEGER);//bound as a number, as the query had it
			rs = pstmt.executeQuery();
			while(rs.next()) {
				vCurInfo.addElement(rs.getString(1)); //year
				vCurInfo.addElement(rs.getString(2));//semester		
				vCurInfo.addElement(rs.getString(3));//sub_index		
				vCurInfo.addElement(rs.getString(4));//sub_cod		
				vCurInfo.addElement(rs.getString(5));//sub name		
			}
			rs.close();
			
			if (vCurInfo.size() == 0) {
				strErrMsg = "Curriculum information not found.";
				return null;
			}
			
			//get course information.
			strSQLQuery = "select course_code, course_name from course_offered where course_index = ?";
			rs = dbOP.getPreparedStatement(strSQLQuery, strCourseIndex).executeQuery();
			// A missing course row leaves vCourseInfo without code and name, so the major entry
			// ends up at index 0.
			if (rs.next()) {
				vCourseInfo.addElement(rs.getString(1));//0 course code
				vCourseInfo.addElement(rs.getString(2));//1 course name
			}
			rs.close();
			
			if (strMajorIndex.length()> 0) {
				strSQLQuery = "select major_name from major where major_index = ?";
				rs = dbOP.getPreparedStatement(strSQLQuery, strMajorIndex).executeQuery();
				if (rs.next())
					vCourseInfo.addElement(rs.getString(1));//2 major name
				rs.close();
			}
			else
				vCourseInfo.addElement(null);
			
			//per subject available book information under curriculum. - from the master file.
			strSQLQuery = "select subject.sub_index,book_title, author_name,publisher_date, "+
				"count(*) as qty  from LMS_LC_TARGET_SUBJECT "+
				"join subject on (subject.sub_index = LMS_LC_TARGET_SUBJECT.sub_index) "+
				"join lms_lc_main on (lms_lc_main.book_index = LMS_LC_TARGET_SUBJECT.book_index) "+
				"where publisher_date > ?  and lms_lc_main.is_valid = 1 "+
				"group by subject.sub_index, book_title, author_name, publisher_date "+						
				" order by subject.sub_index ";
				
			pstmt = dbOP.getPreparedStatement(strSQLQuery);
			pstmt.setObject(1, strPublisherDate, java.sql.Types.INTEGER);
			rs = pstmt.executeQuery();
			while(rs.next()) {
				// The subject index is stored here as a Long while vCurInfo holds it as a String,
				// so matching the two lists needs a conversion.
				vSubBookInfo.addElement(new Long(rs.getLong(1)));//sub_index
				vSubBookInfo.addElement(rs.getString(2));//book_title
				vSubBookInfo.addElement(rs.getString(3));//author_name
				vSubBookInfo.addElement(rs.getString(4));//publisher_date
				vSubBookInfo.addElement(rs.getString(5));//qty
			}
			rs.close();
			
			// Index 0 is always the course info, 1 the book counts and 2 the curriculum subjects.
			vRetResult.addElement(vCourseInfo);//always 0.
			vRetResult.addElement(vSubBookInfo);
			vRetResult.addElement(vCurInfo);
			return vRetResult;
		}
		catch (SQLException sqlE) {
			sqlE.printStackTrace();
			strErrMsg = "Error in SQLQuery.";
			System.out.println(strSQLQuery);
			return null;		
		}

	}
}

/*
 * Builds the library circulation reports: overdue and outstanding-fine lists, usage counts by
 * classification, borrower group, collection section, month and day, per-book and per-program
 * statistics, attendance history, and maintenance of book types for the inventory screen. Each
 * public method reads its filters from the HttpServletRequest through WebInterface, validates
 * them, splices them into SQL run on the caller's DBOperation, and packs the rows into flat
 * Vectors whose fixed record widths the pages must match. Failures return null, or an empty Vector
 * for several SQL failures, and leave the reason in strErrMsg, read through getErrMsg.
 * collectionUsageSummary and the subject-area reports first call updateClassificationNo, which
 * rewrites classification_no_int in lms_lc_main. accountabilitySummary reuses overdueSummary's
 * output by fixed offsets.
 */
package lms;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import utility.CommonUtil;
import utility.ConstructSearch;
import utility.ConversionTable;
import utility.DBOperation;
import utility.WebInterface;

/**
 * Subclasses ConstructSearch for its paged executeQuery, which only operateOfInventory calls. One
 * instance holds the last error message and the page size, so calls on a shared instance see each
 * other's settings.
 */
public class CirculationReport extends ConstructSearch {
  /**
   * Set on each failure path and cleared only by the constructor. After a successful call it may
   * still hold a message from an earlier call on this instance, so read it only when a method
   * returned null or an empty Vector.
   */
  private String strErrMsg;
  /**
   * Rows per page for the paged inventory listing. operateOfInventory sets it to 0 when print_pg
   * is 1 and never restores it, so later listings on the same instance keep 0.
   */
  public int    defSearchSize = 25;

  public CirculationReport() {
    strErrMsg = null;
  }

  /**
   * Returns the message of the most recent failure; callers read it after a null result.
   */
  public String getErrMsg() {
    return strErrMsg;
  }

  /**
   * Lists loans not yet returned on valid books, sorted by borrower last and first name, each with
   * its computed fine. Filters come from id_fr/id_to, od_fr/od_to, pat_type_index and show_con.
   * Each kept loan adds 14 elements: ID, name, accession, title, issue date, issue time, due date,
   * due time, fine, due flag, user index, issue code, issuer ID and issuer name. A borrower's
   * later rows carry null ID and name. Bad input, no match or an SQL failure returns null with
   * strErrMsg set.
   */
  public Vector overdueSummary(DBOperation dbOP, HttpServletRequest req) {
    String strSQLQuery  = "";
    ResultSet rs = null;
    Vector vRetResult = new Vector();

    WebInterface WI = new WebInterface(req);
    String strIDFr  = WI.fillTextValue("id_fr");
    String strIDTo  = WI.fillTextValue("id_to");
    // A request attribute wins over the form parameter, which lets accountabilitySummary force
    // show_con to 2 without changing the submitted form. The attribute stays on the request for
    // any later call.
    String strShowCon = (String)req.getAttribute("show_con");
    if( strShowCon == null)strShowCon = WI.fillTextValue("show_con");
    if( strShowCon.length() == 0)strShowCon = "0";

    // 0 keeps every loan, 1 drops loans that are not yet due, and 2 drops loans whose fine comes
    // out as 0; the test sits just before the row is added.
    int iShowCon = Integer.parseInt(strShowCon);
    String strODFr  = WI.fillTextValue("od_fr");
    String strODTo  = WI.fillTextValue("od_to");
    String strDateCon = "";
    String strTemp  = "";
    String strPrevUserIndex = null;

    // Due-date filter: od_fr alone selects one due date, and od_fr with od_to selects a BETWEEN
    // range. od_to without od_fr is ignored. Either date failing convertTOSQLDateFormat aborts
    // with a message naming the field.
    if (strODFr.length() >0) {
      strODFr = ConversionTable.convertTOSQLDateFormat(strODFr);
      if (strODFr == null) {
        strErrMsg  = "Overdue Date From format is wrong.";
        return null;
      }
      if (strODTo.length() > 0) {
        strODTo = ConversionTable.convertTOSQLDateFormat(strODTo);
        if (strODTo == null) {
          strErrMsg  = "Overdue Date TO format is wrong.";
          return null;
        }
        strDateCon = " and TO_RETURN_DATE between '"+strODFr+"' and '"+strODTo+"' ";
      }
      else
        strDateCon = " and TO_RETURN_DATE = '"+strODFr+"' ";
    }
    // An id_fr that maps to no user aborts. The mapped index becomes a filter only when id_to is
    // empty, which gives that single borrower. When id_to is set, id_fr only marks where the row
    // scan below starts.
    if (strIDFr.length() >0) {
        String strUserIndexFr = dbOP.mapUIDToUIndex(strIDFr);
      if (strUserIndexFr == null) {
        strErrMsg = "ID : "+strIDFr+" not found.";
        return null;
      }
      if (WI.fillTextValue("id_to").length() == 0)
        strDateCon += " and issuedTo.user_index = "+strUserIndexFr;
    }

    strTemp = WI.fillTextValue("pat_type_index");
    // pat_type_index is spliced into the IN lists below, so it must be digits separated by commas,
    // e.g. '2,5'. Anything else aborts before any query runs.
    if (strTemp.length() > 0 && !isNumericList(strTemp)) {
      strErrMsg = "Invalid patron type reference.";
      return null;
    }
    DBOperation dbOP2 = null;

    try {

      // strSQLQuery first carries the patron-type WHERE fragment. That fragment is appended into
      // the full query further down, so this block must run before the string is rebuilt.
      if (strTemp.length() > 0) {
        boolean bolIsStud = false;
        rs = dbOP.executeQuery("select PATRON_TYPE,patron_type_index from LMS_PATRON_TYPE where PATRON_TYPE_INDEX in ("+strTemp+")");
        while (rs.next()) {
          // If any selected type is named 'student' in any case, the filter also admits users
          // whose AUTH_TYPE_INDEX is 4 without a patron-type row. Otherwise only users linked to
          // one of the listed types pass.
          if (rs.getString(1).toLowerCase().equals("student")) {
            bolIsStud = true;
            break;
          }
        }
        rs.close();
        if (!bolIsStud)
          strSQLQuery = " and exists (select * from LMS_USER_PATRON_TYPE where LMS_USER_PATRON_TYPE.user_index = issuedTo.user_index "+
                        "and PATRON_TYPE_INDEX in ("+strTemp+") )";
        else
          strSQLQuery = " and (exists (select * from LMS_USER_PATRON_TYPE where LMS_USER_PATRON_TYPE.user_index = issuedTo.user_index "+
                        "and PATRON_TYPE_INDEX in ("+strTemp+")) or issuedTo.AUTH_TYPE_INDEX = 4)";
      }

      // Both default to true. Only a 0 in the LMS_FINE_IMPLEMENT row read below switches them off,
      // so with no row they stay true.
      boolean bolIncludeGD = true;
      boolean bolIncludeCD = true;
      double dTotFine = 0d;
      // The same WI.getTodaysDate(27) value is kept as a double for lUtil.overDue and as an int
      // for the same-day comparison with TO_RETURN_TIME. Both must therefore share
      // TO_RETURN_TIME's numeric scale.
      double dTimeNow = Double.parseDouble(WI.getTodaysDate(27));
      int    iTimeNow = (int)Double.parseDouble(WI.getTodaysDate(27));
      boolean bolIsDue = false;
      int    iRetTime = 0;
      int    iDateDiff = 0;
      // Formatted with the same code used on each due date before compareDate, so the two strings
      // are comparable.
      String strTodaysDate = WI.getTodaysDate(1);
      boolean bolBreakNow = false;
      boolean bolStartNow = false;
      LmsUtil lUtil = new LmsUtil();
      int iOverDue = 0;
      // Without id_fr every row is eligible from the start. With id_fr, rows are skipped until
      // that ID appears in the name-sorted result.
      if (strIDFr.length() == 0)
        bolStartNow = true;

      rs = dbOP.executeQuery("select INCLUDE_GD, INCLUDE_CD from LMS_FINE_IMPLEMENT");
      if (rs.next()) {
        // A 0 in INCLUDE_GD turns off the grace-period deduction. A 0 in INCLUDE_CD is passed to
        // lUtil.overDue as false.
        if (rs.getInt(1)== 0)
          bolIncludeGD = false;
        if (rs.getInt(2)== 0)
          bolIncludeCD = false;
      }
      rs.close();
      // A second connection is opened for lUtil.overDue while rs on dbOP is still being read. It
      // is released after the loop and also in the catch block.
      dbOP2 = new DBOperation();

      // Column positions used below: 1 user index, 2 ID, 3-5 name parts, 6 accession, 7 title, 8-9
      // issue date and time, 10-11 due date and time, 12 fine amount, 13 fine unit, 14 maximum
      // fine, 15 grace period, 18 issue index, 19 book amount, 20 issue code, 21-24 issuer ID and
      // name. The patron and date fragments are appended after the fixed conditions.
      strSQLQuery =
             "select issuedTo.user_index, issuedTo.id_number, issuedTo.fname,issuedTo.mname,issuedTo.lname,ACCESSION_NO,book_title,date_issued, "+
             "time_issued,TO_RETURN_DATE,TO_RETURN_TIME,FS_AMT,FS_UNIT,FS_MAX_FINE,GRACE_PERIOD,NO_OF_RENUAL,MAX_RENEW "+
             ",BOOK_ISSUE_INDEX,(select book_amount from LMS_LC_BI_OTHENTRY where LMS_LC_BI_OTHENTRY.book_index = lms_lc_main.book_index),lms_book_issue.issue_code,"+
             "issuedBy.id_number,issuedBy.fname,issuedBy.mname,issuedBy.lname "+
             " from lms_book_issue "+
             "join user_table as issuedTo on (issuedTo.user_index = lms_book_issue.user_index) "+
             "join user_table as issuedBy on (issuedBy.user_index = lms_book_issue.BOOK_ISSUED_BY) "+
             " join lms_lc_main on (lms_lc_main.book_index = lms_book_issue.book_index)"+
             " where DATE_RETURNED is null "+
             " and lms_lc_main.is_valid =1 "+strSQLQuery+strDateCon+
             " order by issuedTo.lname,issuedTo.fname";

      rs = dbOP.executeQuery(strSQLQuery);
      while (rs.next()) {

        // The ID range is positional in the name-sorted rows, not a numeric range. Scanning starts
        // at the first row whose ID equals id_fr. The first row whose ID equals id_to sets
        // bolBreakNow, and the loop stops on the next row, so no row after it is read.
        if(!bolStartNow && strIDFr.equals(rs.getString(2)))
          bolStartNow = true;
        if (!bolStartNow)
          continue;

        if (bolBreakNow)
          break;
        if (strIDTo.equals(rs.getString(2)))
          bolBreakNow = true;

        // A compareDate result of 0 (due today) makes the loan due only once the current value
        // passes TO_RETURN_TIME. A result of 1 marks it due, and any other result leaves it not
        // due. E.g. a return time of 14 against a current value of 15 gives due, because 15 > 14.
        iDateDiff = ConversionTable.compareDate(strTodaysDate,WI.formatDate(rs.getDate(10),1));
        if (iDateDiff == 0) {
          iRetTime = (int)rs.getDouble(11);
          if (iTimeNow > iRetTime)
            bolIsDue = true;
          else
            bolIsDue = false;
        } else if (iDateDiff == 1) {
          bolIsDue = true;
        } else
          bolIsDue = false;

        if (bolIsDue) {
          // Fine: units from lUtil.overDue, minus GRACE_PERIOD when INCLUDE_GD is on, floored at
          // 0, times FS_AMT, and capped by FS_MAX_FINE only when that is above 0. E.g. 10 units
          // with grace 3 and amount 5.0 give 35.0. With a maximum of 20.0 the fine becomes 20.0.
          iOverDue  = lUtil.overDue(dbOP2, rs.getDate(10),rs.getDouble(11), new Date(), dTimeNow,
                            rs.getInt(13),bolIncludeCD);
          if (bolIncludeGD)
            iOverDue -= rs.getInt(15);
          if (iOverDue < 0)
            iOverDue = 0;
          dTotFine = iOverDue * rs.getDouble(12);
          if (rs.getDouble(14) > 0d && dTotFine > rs.getDouble(14))
            dTotFine = rs.getDouble(14);
        }

        // Skipping here is what show_con 1 and 2 do. A skipped row never leaves a stale fine
        // behind. Either it is not due, so dTotFine is untouched since the last reset, or its fine
        // is exactly 0.
        if ( (iShowCon == 1 && !bolIsDue) || (iShowCon == 2 && dTotFine == 0d))
          continue;

        // Rows are name-sorted, so a borrower's loans are usually adjacent. Only the first of a
        // run carries ID and name; later ones get two nulls, so the page prints the borrower once.
        if (strPrevUserIndex != null && strPrevUserIndex.equals(rs.getString(1))) {
          vRetResult.addElement(null);//id number
          vRetResult.addElement(null);//name
        }else {
          vRetResult.addElement(rs.getString(2));
          vRetResult.addElement(WebInterface.formatName(rs.getString(3),rs.getString(4),rs.getString(5),4));
          strPrevUserIndex = rs.getString(1);
        }
        vRetResult.addElement(rs.getString(6));
        vRetResult.addElement(rs.getString(7));
        vRetResult.addElement(WI.formatDate(rs.getDate(8),10));
        vRetResult.addElement(CommonUtil.convert24HRTo12Hr(rs.getDouble(9)));
        vRetResult.addElement(WI.formatDate(rs.getDate(10),10));
        // A due time of 24 or more is stored as null instead of being converted.
        if (rs.getDouble(11) < 24)
          vRetResult.addElement(CommonUtil.convert24HRTo12Hr(rs.getDouble(11)));
        else
          vRetResult.addElement(null);

        // Boxed as Double; the value is 0.0 for loans not due.
        vRetResult.addElement(new Double(dTotFine));
        // "1" marks a due loan and null marks one that is not due; this is the tenth element of
        // the record.
        if (bolIsDue)
          vRetResult.addElement("1");
        else
          vRetResult.addElement(null);

        // accountabilitySummary matches on the user index at offset 10, so the element order up to
        // here must not change.
        vRetResult.addElement(rs.getString(1));
        vRetResult.addElement(rs.getString(20));//issue code
        vRetResult.addElement(rs.getString(21));//issued by id number
        vRetResult.addElement(WebInterface.formatName(rs.getString(22),rs.getString(23),rs.getString(24),4));
        // Needed so that a following loan that is not due reports 0 and not this loan's fine.
        dTotFine = 0d;//i have to reset here.
      }
      rs.close();
      dbOP2.cleanUP();
      // An empty result is reported as null with a message. accountabilitySummary treats that null
      // as having no running fines.
      if (vRetResult.size() == 0) {
        strErrMsg = "no result found.";
        return null;
      }
      return vRetResult;

    }catch(SQLException sqlE) {
      sqlE.printStackTrace();
      System.out.println(strSQLQuery);
      strErrMsg = "Error in SQL Query.";
      // dbOP2 is null only when the exception came before it was created.
      if (dbOP2 != null)
        dbOP2.cleanUP();
    }
    return null;
  }

  /**
   * Lists users linked to the patron type given in the patron_type parameter, sorted by last,
   * first and middle name. Each user adds a triple: user index, ID and formatted name. Empty input
   * or no match returns null with a message, while an SQL failure returns an empty Vector.
   */
  public Vector getPatronTypeInfo(DBOperation dbOP, HttpServletRequest req) {
    String strSQLQuery  = null;
    ResultSet rs = null;
    Vector vRetResult = new Vector();
    WebInterface WI = new WebInterface(req);

    String strPatronIndex = WI.fillTextValue("patron_type");
    if (strPatronIndex.length() == 0) {
      strErrMsg = "Please select patron type.";
      return null;
    }

    try {
      strSQLQuery = " select user_index, id_number, fname, mname, lname from user_table "+
                    " where exists(select * from lms_user_patron_type where user_index = user_table.user_index "+
                    "and patron_type_index = ?)  "+
                    " order by lname, fname, mname ";

      // The patron type is bound as a parameter and not spliced into the text, so no digit check
      // is needed here.
      PreparedStatement pstmtSelect = dbOP.getPreparedStatement(strSQLQuery);
      pstmtSelect.setString(1, strPatronIndex);
      rs = pstmtSelect.executeQuery();
      while (rs.next()) {
        vRetResult.addElement(rs.getString(1));
        vRetResult.addElement(rs.getString(2));
        vRetResult.addElement(WebInterface.formatName(rs.getString(3),
               rs.getString(4), rs.getString(5), 4));
      }
      rs.close();

      if (vRetResult.size() != 0)
        return vRetResult;

      strErrMsg = "No patron information found.";
    }catch (SQLException sqlE ) {
      sqlE.printStackTrace();
      System.out.println(strSQLQuery);
      strErrMsg = "Error in SQL Query.";
      return new Vector();
    }

    return null;
  }

  /**
   * Builds a per-borrower list of stored fines, taken from LMS_BOOK_FINE rows with FINE_BALANCE
   * above 0. When inc_od_fine is set it adds running overdue fines from overdueSummary. Both
   * sources are merged per user in the order of a final name-sorted user query. Each output row
   * has 8 elements: ID, name (null after a borrower's first row), accession, title, due date, due
   * time, amount and label. Within a user, running fines come first, labelled 'OD (Running Fine)'.
   * Stored fines carry their fine code, with null due date and time.
   */
  public Vector accountabilitySummary(DBOperation dbOP, HttpServletRequest req) {
    String strSQLQuery  = "";
    ResultSet rs = null;
    Vector vRetResult = new Vector();

    WebInterface WI = new WebInterface(req);
    String strIDFr  = WI.fillTextValue("id_fr");
    String strIDTo  = WI.fillTextValue("id_to");
    String strExtraCon  = "";
    String strTemp  = "";
    String strPrevUserIndex = null;
    // Same id_fr/id_to handling as overdueSummary: an unknown id_fr aborts, and the user filter
    // applies only when id_to is empty.
    if (strIDFr.length() >0) {
        String strUserIndexFr = dbOP.mapUIDToUIndex(strIDFr);
      if (strUserIndexFr == null) {
        strErrMsg = "ID : "+strIDFr+" not found.";
        return null;
      }
      if (WI.fillTextValue("id_to").length() == 0)
        strExtraCon = " and user_table.user_index = "+strUserIndexFr;
    }

    strTemp = WI.fillTextValue("pat_type_index");
    // Guards the list before it is spliced into the IN clauses below, as in overdueSummary.
    if (strTemp.length() > 0 && !isNumericList(strTemp)) {
      strErrMsg = "Invalid patron type reference.";
      return null;
    }

    try {
      // Builds the same patron-type fragment as overdueSummary, but against user_table. It is kept
      // in strSQLQuery and appended into the fine query.
      if (strTemp.length() > 0) {
        boolean bolIsStud = false;
        rs = dbOP.executeQuery("select PATRON_TYPE,patron_type_index from LMS_PATRON_TYPE where PATRON_TYPE_INDEX in ("+strTemp+")");
        while (rs.next()) {
          if (rs.getString(1).toLowerCase().equals("student")) {
            bolIsStud = true;
            break;
          }
        }
        rs.close();
        if (!bolIsStud)
          strSQLQuery = " and exists (select * from LMS_USER_PATRON_TYPE where LMS_USER_PATRON_TYPE.user_index = user_table.user_index "+
                        "and PATRON_TYPE_INDEX in ("+strTemp+") )";
        else
          strSQLQuery = " and (exists (select * from LMS_USER_PATRON_TYPE where LMS_USER_PATRON_TYPE.user_index = user_table.user_index "+
                        "and PATRON_TYPE_INDEX in ("+strTemp+")) or user_table.AUTH_TYPE_INDEX = 4)";
      }

      boolean bolBreakNow = false;
      boolean bolStartNow = false;
      if (strIDFr.length() == 0)
        bolStartNow = true;

      Vector vUserIndex = new Vector();

      // lms_lc_main is left-joined, so a fine with no catalogue book still appears, with null
      // accession and title. The fine-type join is inner, so a fine without a matching type row is
      // dropped.
      strSQLQuery =
             " select user_table.user_index, id_number, fname,mname,lname,ACCESSION_NO,book_title,FINE_BALANCE,LMS_FINE_TYPE.fine_code "+
             " from LMS_BOOK_FINE "+
             " join user_table on (user_table.user_index = LMS_BOOK_FINE.user_index) "+
             " left join lms_lc_main on (lms_lc_main.book_index = LMS_BOOK_FINE.book_index)"+
             " join lms_fine_type on (lms_fine_type.fine_type_index = LMS_BOOK_FINE.fine_type_index)"+
             " where FINE_BALANCE > 0 "+strSQLQuery+strExtraCon+
             " order by lname,fname";

      rs = dbOP.executeQuery(strSQLQuery);


      // Seven elements per stored fine: ID, name, accession, title, balance, fine code and user
      // index. The merge loop compares the user index at offset 6.
      Vector vOSFine = new Vector();

      while (rs.next()) {

        // Same positional id_fr/id_to scan as in overdueSummary.
        if(!bolStartNow && strIDFr.equals(rs.getString(2)))
          bolStartNow = true;
        if (!bolStartNow)
          continue;

        if (bolBreakNow)
          break;
        if (strIDTo.equals(rs.getString(2)))
          bolBreakNow = true;

        if (strPrevUserIndex != null && strPrevUserIndex.equals(rs.getString(1))) {
          vOSFine.addElement(null);//id number
          vOSFine.addElement(null);//name
        }else {
          vOSFine.addElement(rs.getString(2));
          vOSFine.addElement(WebInterface.formatName(rs.getString(3),rs.getString(4),rs.getString(5),4));
          strPrevUserIndex = rs.getString(1);
          // Records each borrower for the final user query. A repeated index does no harm, because
          // that query uses IN.
          vUserIndex.addElement(strPrevUserIndex);
        }
        vOSFine.addElement(rs.getString(6));//accession no
        vOSFine.addElement(rs.getString(7));//title
        vOSFine.addElement(new Double(rs.getDouble(8)));//fine balance
        vOSFine.addElement(rs.getString(9));//fine type
        // Stores strPrevUserIndex, which equals this row's user index on both branches.
        vOSFine.addElement(strPrevUserIndex);
      }
      rs.close();

      Vector vRunningFine = null;
      // Setting the show_con attribute makes overdueSummary keep only loans whose fine is above 0.
      // Its ID, date and patron filters come from the same request parameters as this report.
      if (WI.fillTextValue("inc_od_fine").length() > 0) {
        req.setAttribute("show_con","2");//include only accounts with fine
        vRunningFine = overdueSummary(dbOP, req);
      }

      // The report ends only when there are no stored fines and no running fines. Either source
      // alone is enough to continue.
      if (vOSFine.size() == 0 && vRunningFine == null){
        strErrMsg = "no result found.";
        return null;
      }

      if (vRunningFine == null)
        vRunningFine = new Vector();
      else {
        //each overdue record has 14 elements, user index at offset 10.
        for (int i =0; i < vRunningFine.size(); i+=14) {
          // Adds users who have running fines but no stored fine, so the final user query covers
          // both lists.
          if (vUserIndex.indexOf(vRunningFine.elementAt(i+10)) == -1)
            vUserIndex.addElement(vRunningFine.elementAt(i+10));
        }
      }

      // Re-reads the collected users sorted by last and first name, which fixes the output order.
      // That order must match both lists, because the merge only ever looks at the head of each
      // list. vUserIndex cannot be empty here: either stored fines were found, or overdueSummary
      // returned a non-null and therefore non-empty list.
      strSQLQuery = "select user_index from user_table where user_index in ("+
                    CommonUtil.convertVectorToCSV(vUserIndex)+") order by lname, fname";

      // From here on vUserIndex is reused to record which users already had their ID and name
      // written.
      vUserIndex.clear();
      rs = dbOP.executeQuery(strSQLQuery);

      while(rs.next()) {//i have to get running fines....
        // For each user in output order, the loops below consume that user's records from the
        // front of vRunningFine, then from the front of vOSFine. Each record must be fully removed
        // before the next check at offset 10 or offset 6.
        strPrevUserIndex = rs.getString(1);
        //running fines are retrieved in order running fine, overdue fine.
        while (vRunningFine.size() > 0 && strPrevUserIndex.equals(vRunningFine.elementAt(10)) ) {
          // Only the first record written for a user carries ID and name. Later ones get nulls,
          // across both lists.
          if (vUserIndex.indexOf(strPrevUserIndex) == -1) {
            vRetResult.addElement(vRunningFine.remove(0));//id number
            vRetResult.addElement(vRunningFine.remove(0));//name
            vUserIndex.addElement(strPrevUserIndex);
          }else {
            vRetResult.addElement(null);
            vRetResult.addElement(null);
            vRunningFine.removeElementAt(0);
            vRunningFine.removeElementAt(0);
          }

          vRetResult.addElement(vRunningFine.remove(0));//accession no
          vRetResult.addElement(vRunningFine.remove(0));//book title
          // Drops issue date and issue time from the 14-element overdue record.
          vRunningFine.removeElementAt(0);//...not needed.
          vRunningFine.removeElementAt(0);//...not needed.

          vRetResult.addElement(vRunningFine.remove(0));//due date
          vRetResult.addElement(vRunningFine.remove(0));//due time
          vRetResult.addElement(vRunningFine.remove(0));//fine amt
          // With the three removals below, these drop the due flag, user index, issue code, issuer
          // ID and issuer name. That completes all 14 elements, so the next record starts at index
          // 0.
          vRunningFine.removeElementAt(0);
          vRunningFine.removeElementAt(0);
          vRunningFine.removeElementAt(0);//issue code
          vRunningFine.removeElementAt(0);//issued by id number
          vRunningFine.removeElementAt(0);//issued by name

          // The label takes the place of a fine code, so both kinds of row are 8 elements wide.
          vRetResult.addElement("OD (Running Fine)");
        }//end of while loop

        while (vOSFine.size() > 0 && strPrevUserIndex.equals(vOSFine.elementAt(6)) ) {
          if (vUserIndex.indexOf(strPrevUserIndex) == -1) {
            vRetResult.addElement(vOSFine.remove(0));//id number
            vRetResult.addElement(vOSFine.remove(0));//name
            vUserIndex.addElement(strPrevUserIndex);
          }else {
            vRetResult.addElement(null);
            vRetResult.addElement(null);
            vOSFine.removeElementAt(0);
            vOSFine.removeElementAt(0);
          }

          vRetResult.addElement(vOSFine.remove(0));//accession no
          vRetResult.addElement(vOSFine.remove(0));//book title
          // Stored fines have no due date or time; the nulls keep the row width at 8.
          vRetResult.addElement(null);//due date
          vRetResult.addElement(null);//due time
          vRetResult.addElement(vOSFine.remove(0));//fine amt
          vRetResult.addElement(vOSFine.remove(0));//fine type
          // Removes the trailing user index, the seventh element, so the next stored record starts
          // at index 0.
          vOSFine.removeElementAt(0);// user index
        }

      }

      // When running fines were requested but none matched, overdueSummary has already set
      // strErrMsg even though rows are returned here.
      return vRetResult;

    }catch(SQLException sqlE) {
      sqlE.printStackTrace();
      System.out.println(strSQLQuery);
      strErrMsg = "Error in SQL Query.";
    }
    return null;
  }

  /**
   * Returns four Vectors in fixed order: valid books per classification digit, all issues per
   * digit, issues in year_of, and issues in month_of of that year. Each starts with its total as a
   * String, followed by (classification_no_int, count) pairs in ascending order. E.g. counts of 10
   * for 0 and 4 for 5 give ["14","0","10","5","4"]. The sub-Vectors are added to the result before
   * they are filled.
   */
  public Vector collectionUsageSummary(DBOperation dbOP, HttpServletRequest req) {
    String strSQLQuery = null;
		ResultSet rs = null;
    WebInterface WI = new WebInterface(req);
    Vector vRetResult = new Vector();

    //total collection
    Vector vTotCollection = new Vector();
    vRetResult.addElement(vTotCollection);

    //total circulation
    Vector vTotCirculation = new Vector();
    vRetResult.addElement(vTotCirculation);

    //yearly circulation
    Vector vYrlyCirculation = new Vector();
    vRetResult.addElement(vYrlyCirculation);

    //total monthly circulation
    Vector vMonthlyCirculation = new Vector();
    vRetResult.addElement(vMonthlyCirculation);

    String strYear  = WI.fillTextValue("year_of");
    String strMonth = WI.fillTextValue("month_of");
    // A blank year becomes 0, so the range test rejects it along with any year outside 2000 to
    // 3000.
    int iYear = strYear.length() == 0 ? 0 : Integer.parseInt(strYear);

    if (strYear.length() == 0 || iYear < 2000 || iYear > 3000) {
      strErrMsg = "Wrong Year.";
      return null;
    }

    // month_of is only checked for presence; further down it is read as a 0-based Calendar month.
    if (strMonth.length() == 0) {
      strErrMsg = "Please enter month of circulation.";
      return null;
    }

    boolean bolIsLC = false;
    if (WI.fillTextValue("is_lc").length() > 0)
      bolIsLC = true;

    // Refreshes classification_no_int for the chosen scheme before counting. Every query below
    // groups on that column and skips books where it is null.
    updateClassificationNo(dbOP, bolIsLC);

    try {
      int iTotal = 0;
      // Counts valid catalogue entries, not issues, per classification digit.
      strSQLQuery = "select classification_no_int,count(*) from lms_lc_main "+
                    "where is_valid = 1 and classification_no_int is not null "+
                    "group by classification_no_int order by classification_no_int";
      rs  = dbOP.executeQuery(strSQLQuery);
			while (rs.next()) {
        vTotCollection.addElement(rs.getString(1));
        vTotCollection.addElement(rs.getString(2));
        iTotal += rs.getInt(2);
      }
      rs.close();
      // The total goes in front only after the pairs are read, so index 0 is the total and the
      // pairs start at index 1.
      vTotCollection.insertElementAt(Integer.toString(iTotal),0);

			// Counts every recorded issue, with no date filter, for books that are still valid.
			strSQLQuery = "select classification_no_int,count(*) from lms_book_issue "+
                    " join lms_lc_main on (lms_lc_main.book_index = lms_book_issue.book_index) "+
                    " where is_valid = 1 and classification_no_int is not null "+

                    " group by classification_no_int order by classification_no_int";
      rs  = dbOP.executeQuery(strSQLQuery);
		  iTotal = 0;
			while (rs.next()) {
        vTotCirculation.addElement(rs.getString(1));
        vTotCirculation.addElement(rs.getString(2));
        iTotal += rs.getInt(2);
      }
      rs.close();

      vTotCirculation.insertElementAt(Integer.toString(iTotal),0);

			// Yearly count from the first to the last day of year_of, both inclusive.
			strSQLQuery = "select classification_no_int,count(*) from lms_book_issue " +
                    "join lms_lc_main on (lms_lc_main.book_index = lms_book_issue.book_index) "+
                    " where is_valid = 1 and date_issued between '"+strYear+"-01-01' and '"+strYear +"-12-31' "+
                    "and classification_no_int is not null group by classification_no_int "+
                    "order by classification_no_int";
      rs  = dbOP.executeQuery(strSQLQuery);

		  iTotal = 0;
			while (rs.next()) {
        vYrlyCirculation.addElement(rs.getString(1));
        vYrlyCirculation.addElement(rs.getString(2));
        iTotal += rs.getInt(2);
      }
      rs.close();
      vYrlyCirculation.insertElementAt(Integer.toString(iTotal),0);

      //monthly circulation...
      int iMonth =  Integer.parseInt(strMonth) + 1;
      // Calendar months are 0-based, so month_of is used as-is for the Calendar and plus one in
      // the SQL text. E.g. month_of 1 in year 2024 gives month 2 in the SQL and a last day of 29
      // from getActualMaximum; in 2023 the last day is 28.
      Calendar cal = Calendar.getInstance();
      cal.set(Integer.parseInt(strYear),Integer.parseInt(strMonth),1);

      // The month is written without a leading zero, so the bounds read like year-2-01 to
      // year-2-29.
      strSQLQuery = "select classification_no_int,count(*) from lms_book_issue join lms_lc_main on (lms_lc_main.book_index = lms_book_issue.book_index) "+
                    " where is_valid = 1 and date_issued between '"+strYear+"-"+Integer.toString(iMonth)+"-01' and '"+strYear+"-"+Integer.toString(iMonth)+
                    "-"+cal.getActualMaximum(Calendar.DAY_OF_MONTH)+"' and classification_no_int is not null "+
                    "group by classification_no_int order by classification_no_int";

      iTotal = 0;
      rs = dbOP.executeQuery(strSQLQuery);
      while (rs.next()) {
        vMonthlyCirculation.addElement(rs.getString(1));
        vMonthlyCirculation.addElement(rs.getString(2));
        iTotal += rs.getInt(2);
      }
      rs.close();
      vMonthlyCirculation.insertElementAt(Integer.toString(iTotal),0);

    }catch(SQLException sqlE){
      sqlE.printStackTrace();
      System.out.println(strSQLQuery);
      strErrMsg =  "Error in SQLQuery.";
      // Any SQL failure discards all four lists and returns null with the message.
      vRetResult = null;
    }

		return vRetResult;
  }

  /**
   * Counts issues per classification digit and borrower group for a period chosen by report_type.
   * Three sources feed it: patron types; the college of students whose valid curriculum record
   * matches the issue's school year and term; and basic-education levels (course_index 0). Element
   * 0 is the column header Vector. The rest are triples of digit, group label and count, in the
   * order the three queries return them. updateClassificationNo runs before validation, so it runs
   * even when the input is later rejected.
   */
  public Vector circulationBorrowerGroupSubjArea(DBOperation dbOP, HttpServletRequest req) {
    String strSQLQuery = null;
		ResultSet rs = null;
    WebInterface WI = new WebInterface(req);

    boolean bolIsLC = false;
    if (WI.fillTextValue("is_lc").length() > 0)
      bolIsLC = true;

    updateClassificationNo(dbOP, bolIsLC);

    Vector vRetResult = new Vector();
    Vector vColumns = new Vector();
    String strReportType = WI.fillTextValue("report_type");
    String strSearchCon = null;
    // report_type 1 is one date, 2 a date range, 3 one month of a year, 4 a whole year, and 5 a
    // school year and term. The other grouped reports repeat these branches.
    if (strReportType.equals("1")){//on a specific date.
      String strDate = WI.fillTextValue("date_fr");
      if (strDate.length() == 0){
        strErrMsg = "Please enter Date information.";
        return null;
      }

      strDate = ConversionTable.convertTOSQLDateFormat(strDate);
      if (strDate == null){
				strErrMsg = "Please enter date in MM/DD/YYYY format.";
        return null;
			}
      // Converted first, so only a date accepted by convertTOSQLDateFormat reaches the SQL text.
      strSearchCon = " date_issued ='"+strDate + "' ";
    }
    else
    if (strReportType.equals("2")){//date range.
      String strDateFr = WI.fillTextValue("date_fr");
      if (strDateFr.length() == 0){
        strErrMsg = "Please enter Date fr information.";
        return null;
      }

      String strDateTo = WI.fillTextValue("date_to");
      if (strDateTo.length() == 0){
        strErrMsg = "Please enter Date to information.";
        return null;
      }

      strDateFr = ConversionTable.convertTOSQLDateFormat(strDateFr);
      if (strDateFr == null){
				strErrMsg = "Please enter date fr in MM/DD/YYYY format.";
        return null;
			}

      strDateTo = ConversionTable.convertTOSQLDateFormat(strDateTo);
      if (strDateTo == null){
				strErrMsg = "Please enter date to in MM/DD/YYYY format.";
        return null;
			}

      strSearchCon = " date_issued between '"+strDateFr+"' and '"+strDateTo+"' ";
    }else
    if (strReportType.equals("3")){//select one month.
      String strYear  = WI.fillTextValue("year_of");
      String strMonth = WI.fillTextValue("month_of");

      if (strYear.length() == 0 || strMonth.length() == 0) {
        strErrMsg = "Please enter year and month information.";
        return null;
      }

      // The range check rejects any year outside 2000 to 3000.
      int iYear = Integer.parseInt(strYear);

      if (iYear < 2000 || iYear > 3000) {
        strErrMsg = "Wrong Year.";
        return null;
      }

      // Same 0-based month handling as collectionUsageSummary: month_of 11 becomes month 12 in the
      // SQL, with a last day of 31.
      int iMonth =  Integer.parseInt(strMonth) + 1;
      Calendar cal = Calendar.getInstance();
      cal.set(Integer.parseInt(strYear),Integer.parseInt(strMonth),1);

      strSearchCon = " date_issued between '"+strYear+"-"+Integer.toString(iMonth)+"-01' and '"+strYear+"-"+Integer.toString(iMonth)+
                    "-"+cal.getActualMaximum(Calendar.DAY_OF_MONTH)+"' ";

    }else
    if (strReportType.equals("4")){//select whole year
      String strYear  = WI.fillTextValue("year_of");
      if (strYear.length() == 0 ) {
        strErrMsg = "Please enter year and month information.";
        return null;
      }

      int iYear = Integer.parseInt(strYear);
      if (iYear < 2000 || iYear > 3000) {
        strErrMsg = "Wrong Year.";
        return null;
      }

      strSearchCon = " date_issued between '"+strYear+"-01-01' and '"+strYear+"-12-31' ";
    }else
    if (strReportType.equals("5")) {
      String strSYFrom = WI.fillTextValue("sy_from");
      String strTerm   = WI.fillTextValue("semester");

      if (strSYFrom.length() == 0 || strTerm.length() == 0) {
        strErrMsg = "Please enter sy/term information.";
        return null;
      }
      // Both values are spliced straight into the condition, so only digit strings are accepted.
      if (!isNumeric(strSYFrom) || !isNumeric(strTerm)) {
        strErrMsg = "Invalid sy/term information.";
        return null;
      }

      strSearchCon = " LMS_BOOK_ISSUE.sy_from = "+strSYFrom+" and LMS_BOOK_ISSUE.semester="+strTerm;
    }

    try {

      String strPatronName = null;
      // Borrowers are counted once for each patron type they hold, so a user with two types adds
      // to both.
      strSQLQuery = "select classification_no_int, patron_type, count(*) from lms_book_issue"+
            " join lms_lc_main on (lms_lc_main.book_index = lms_book_issue.book_index) "+
            " join LMS_USER_PATRON_TYPE on (LMS_USER_PATRON_TYPE.user_index = lms_book_issue.user_index) "+
            " join lms_patron_type on (lms_patron_type.PATRON_TYPE_INDEX = LMS_USER_PATRON_TYPE.PATRON_TYPE_INDEX) "+
            " where "+strSearchCon+" and lms_lc_main.is_valid =1 and classification_no_int is not null group by classification_no_int,patron_type";
      rs = dbOP.executeQuery(strSQLQuery);
      while (rs.next()) {
        // Every group label seen is collected into strPatronName. Each label passes through
        // WI.getInsertValueForDB and the results are joined with commas. The three header queries
        // at the end use this as one shared IN list.
        if (strPatronName == null)
          strPatronName = WI.getInsertValueForDB(rs.getString(2),true,null);
        else
          strPatronName = strPatronName +", "+WI.getInsertValueForDB(rs.getString(2),true,null);
        vRetResult.addElement(rs.getString(1));
        vRetResult.addElement(rs.getString(2));
        vRetResult.addElement(rs.getString(3));
      }

      rs.close();


      // Only issues made in the same sy_from and semester as a valid curriculum record are
      // counted. That ties each issue to the college of the student's course at that time.
      strSQLQuery = "select classification_no_int, c_code, count(*) from lms_book_issue "+
                    " join lms_lc_main on (lms_lc_main.book_index = lms_book_issue.book_index) "+
                    " join stud_curriculum_hist on (stud_curriculum_hist.user_index = lms_book_issue.user_index) "+
                    " join course_offered on (course_offered.course_index = stud_curriculum_hist.course_index) "+
                    " join college on (course_offered.c_index = college.c_index) "+
                    " where "+strSearchCon+" and lms_lc_main.is_valid =1 and stud_curriculum_hist.sy_from = lms_book_issue.sy_from and "+
                    " stud_curriculum_hist.semester = lms_book_issue.semester "+
                    " and stud_curriculum_hist.is_valid = 1 "+
                    " and classification_no_int is not null group by classification_no_int,c_code";
      rs = dbOP.executeQuery(strSQLQuery);
      while (rs.next()) {
        if (strPatronName == null)
          strPatronName = WI.getInsertValueForDB(rs.getString(2),true,null);
        else
          strPatronName = strPatronName +", "+WI.getInsertValueForDB(rs.getString(2),true,null);
        vRetResult.addElement(rs.getString(1));
        vRetResult.addElement(rs.getString(2));
        vRetResult.addElement(rs.getString(3));
      }

      rs.close();

      // course_index 0 selects curriculum records without a college course; the label is the
      // basic-education level name.
      strSQLQuery = " select classification_no_int, level_name, count(*) from lms_book_issue "+
                    " join lms_lc_main on (lms_lc_main.book_index = lms_book_issue.book_index) "+
                    " join stud_curriculum_hist on (stud_curriculum_hist.user_index = lms_book_issue.user_index) "+
                    " join bed_level_info on (bed_level_info.g_level = stud_curriculum_hist.year_level) "+
                    " where "+strSearchCon+" and lms_lc_main.is_valid =1 and stud_curriculum_hist.sy_from = lms_book_issue.sy_from and "+
                    " stud_curriculum_hist.semester = lms_book_issue.semester "+
                    " and stud_curriculum_hist.is_valid = 1 "+
                    " and classification_no_int is not null and course_index = 0 group by classification_no_int,level_name";
      rs = dbOP.executeQuery(strSQLQuery);
      while (rs.next()) {
        if (strPatronName == null)
          strPatronName = WI.getInsertValueForDB(rs.getString(2),true,null);
        else
          strPatronName = strPatronName + ", "+ WI.getInsertValueForDB(rs.getString(2),true,null);
        vRetResult.addElement(rs.getString(1));
        vRetResult.addElement(rs.getString(2));
        vRetResult.addElement(rs.getString(3));
      }

      rs.close();

      // If none of the three sources produced a count, no header is built.
      if (vRetResult.size() == 0) {
        strErrMsg = "No result found.";
        return null;
      }

      // Header pairs: patron types not starting with 'stud' get (name, null), colleges get (code,
      // name), and levels get (name, name). A patron type starting with 'stud' gets no column,
      // though its triples from the first query stay in the result.
      strSQLQuery = "select patron_type from lms_patron_type where patron_type not like 'stud%' "+
                    " and patron_type in ("+strPatronName+") "+
                    " order by PATRON_TYPE_INDEX";

      rs= dbOP.executeQuery(strSQLQuery);
      while (rs.next()) {
        vColumns.addElement(rs.getString(1));
        vColumns.addElement(null);
      }
      rs.close();

      strSQLQuery = "select c_code, c_name from college where is_del=0 "+
                    " and c_code in ("+strPatronName+")"+
                    " order by c_code";

      rs= dbOP.executeQuery(strSQLQuery);
      while (rs.next()) {
        vColumns.addElement(rs.getString(1));
        vColumns.addElement(rs.getString(2));
      }
      rs.close();
      strSQLQuery =   "select level_name, level_name as levelName from bed_level_info "+
                    "where  level_name in ("+strPatronName+")"+
                    " order by G_LEVEL";
      rs= dbOP.executeQuery(strSQLQuery);
      while (rs.next()) {
        vColumns.addElement(rs.getString(1));
        vColumns.addElement(rs.getString(2));
      }
      rs.close();

      // Headers go in at index 0 after all triples are read, so the triples start at index 1.
      vRetResult.insertElementAt(vColumns,0);
      return vRetResult;

    }catch (SQLException sqlE) {
      sqlE.printStackTrace();
      System.out.println(strSQLQuery);
      strErrMsg = "Error in SQL Query";
      return null;
    }
  }

  /**
   * Like circulationBorrowerGroupSubjArea, but grouped by collection section (book_loc_index)
   * instead of classification digit. Element 0 is the header Vector. Element 1 lists sections as
   * (location, book_loc_index) pairs for locations holding at least one valid book. After that
   * come triples of book_loc_index, group label and count. This method does not call
   * updateClassificationNo, yet its count queries still require classification_no_int to be set.
   */
  public Vector circulationBorrowerGroupColSection(DBOperation dbOP, HttpServletRequest req) {
    String strSQLQuery = null;
		ResultSet rs = null;
    WebInterface WI = new WebInterface(req);
    Vector vRetResult = new Vector();
    Vector vColumns = new Vector();
    Vector vColSec = new Vector();

    String strReportType = WI.fillTextValue("report_type");
    String strSearchCon = null;
    if (strReportType.equals("1")){//on a specific date.
      String strDate = WI.fillTextValue("date_fr");
      if (strDate.length() == 0){
        strErrMsg = "Please enter Date information.";
        return null;
      }

      strDate = ConversionTable.convertTOSQLDateFormat(strDate);
      if (strDate == null){
				strErrMsg = "Please enter date in MM/DD/YYYY format.";
        return null;
			}
      strSearchCon = " date_issued ='"+strDate + "' ";
    }
    else
    if (strReportType.equals("2")){//date range.
      String strDateFr = WI.fillTextValue("date_fr");
      if (strDateFr.length() == 0){
        strErrMsg = "Please enter Date fr information.";
        return null;
      }

      String strDateTo = WI.fillTextValue("date_to");
      if (strDateTo.length() == 0){
        strErrMsg = "Please enter Date to information.";
        return null;
      }

      strDateFr = ConversionTable.convertTOSQLDateFormat(strDateFr);
      if (strDateFr == null){
				strErrMsg = "Please enter date fr in MM/DD/YYYY format.";
        return null;
			}

      strDateTo = ConversionTable.convertTOSQLDateFormat(strDateTo);
      if (strDateTo == null){
				strErrMsg = "Please enter date to in MM/DD/YYYY format.";
        return null;
			}

      strSearchCon = " date_issued between '"+strDateFr+"' and '"+strDateTo+"' ";
    }else
    if (strReportType.equals("3")){//select one month.
      String strYear  = WI.fillTextValue("year_of");
      String strMonth = WI.fillTextValue("month_of");

      if (strYear.length() == 0 || strMonth.length() == 0) {
        strErrMsg = "Please enter year and month information.";
        return null;
      }

      int iYear = Integer.parseInt(strYear);

      if (iYear < 2000 || iYear > 3000) {
        strErrMsg = "Wrong Year.";
        return null;
      }

      int iMonth =  Integer.parseInt(strMonth) + 1;
      Calendar cal = Calendar.getInstance();
      cal.set(Integer.parseInt(strYear),Integer.parseInt(strMonth),1);

      strSearchCon = " date_issued between '"+strYear+"-"+Integer.toString(iMonth)+"-01' and '"+strYear+"-"+Integer.toString(iMonth)+
                    "-"+cal.getActualMaximum(Calendar.DAY_OF_MONTH)+"' ";

    }else
    if (strReportType.equals("4")){//select whole year
      String strYear  = WI.fillTextValue("year_of");
      if (strYear.length() == 0 ) {
        strErrMsg = "Please enter year and month information.";
        return null;
      }

      int iYear = Integer.parseInt(strYear);
      if (iYear < 2000 || iYear > 3000) {
        strErrMsg = "Wrong Year.";
        return null;
      }

      strSearchCon = " date_issued between '"+strYear+"-01-01' and '"+strYear+"-12-31' ";
    }else
    if (strReportType.equals("5")) {
      String strSYFrom = WI.fillTextValue("sy_from");
      String strTerm   = WI.fillTextValue("semester");

      if (strSYFrom.length() == 0 || strTerm.length() == 0) {
        strErrMsg = "Please enter sy/term information.";
        return null;
      }

      if (!isNumeric(strSYFrom) || !isNumeric(strTerm)) {
        strErrMsg = "Invalid sy/term information.";
        return null;
      }
      strSearchCon = " LMS_BOOK_ISSUE.sy_from = "+strSYFrom+" and LMS_BOOK_ISSUE.semester="+strTerm;
    }

    try {
//get the column sections
      strSQLQuery = "select location,book_loc_index from lms_book_loc where exists (select * from lms_lc_main where book_loc_index = lms_book_loc.book_loc_index  and lms_lc_main.is_valid =1 ) "+
                    " order by location";
      rs = dbOP.executeQuery(strSQLQuery);
      while (rs.next()) {
        vColSec.addElement(rs.getString(1));
        vColSec.addElement(rs.getString(2));
      }
      rs.close();

      String strPatronName = null;
      // Same patron-type count as the subject-area report, keyed by book_loc_index; the
      // classification_no_int condition still applies.
      strSQLQuery = "select book_loc_index, patron_type, count(*) from lms_book_issue "+
              " join lms_lc_main on (lms_lc_main.book_index = lms_book_issue.book_index) "+
              " join LMS_USER_PATRON_TYPE on (LMS_USER_PATRON_TYPE.user_index = lms_book_issue.user_index) "+
              " join lms_patron_type on (lms_patron_type.PATRON_TYPE_INDEX = LMS_USER_PATRON_TYPE.PATRON_TYPE_INDEX) "+

              " where "+strSearchCon+" and lms_lc_main.is_valid = 1 "+
              " and classification_no_int is not null group by book_loc_index,patron_type";

      rs= dbOP.executeQuery(strSQLQuery);
      while (rs.next()) {
        if (strPatronName == null)
          strPatronName = WI.getInsertValueForDB(rs.getString(2),true,null);
        else
          strPatronName = strPatronName +", "+WI.getInsertValueForDB(rs.getString(2),true,null);
        vRetResult.addElement(rs.getString(1));//loc index
        vRetResult.addElement(rs.getString(2));//patron_type
        vRetResult.addElement(rs.getString(3));//count
      }
      rs.close();

      // College count keyed by location. As in the subject-area report, only issues that match a
      // valid curriculum term are counted.
      strSQLQuery = "select book_loc_index, c_code, count(*) from lms_book_issue "+
                    " join lms_lc_main on (lms_lc_main.book_index = lms_book_issue.book_index) "+
                    " join stud_curriculum_hist on (stud_curriculum_hist.user_index = lms_book_issue.user_index) "+
                    " join course_offered on (course_offered.course_index = stud_curriculum_hist.course_index) "+
                    " join college on (course_offered.c_index = college.c_index) "+
                    " where "+strSearchCon+" and lms_lc_main.is_valid =1 and stud_curriculum_hist.is_valid =1  "+
                    " and stud_curriculum_hist.sy_from = lms_book_issue.sy_from and "+
                    " stud_curriculum_hist.semester = lms_book_issue.semester "+

                    " and classification_no_int is not null group by book_loc_index,c_code";
      rs= dbOP.executeQuery(strSQLQuery);
      while (rs.next()) {
        if (strPatronName == null)
          strPatronName = WI.getInsertValueForDB(rs.getString(2),true,null);
        else
          strPatronName = strPatronName +", "+WI.getInsertValueForDB(rs.getString(2),true,null);
        vRetResult.addElement(rs.getString(1));//loc index
        vRetResult.addElement(rs.getString(2));//C_code
        vRetResult.addElement(rs.getString(3));//count
      }
      rs.close();

      // Basic-education levels (course_index 0) keyed by location.
      strSQLQuery = "select book_loc_index, level_name, count(*) from lms_book_issue "+
                    " join lms_lc_main on (lms_lc_main.book_index = lms_book_issue.book_index) "+
                    " join stud_curriculum_hist on (stud_curriculum_hist.user_index = lms_book_issue.user_index) "+
                    " join bed_level_info on (g_level = year_level) "+
                    " where "+strSearchCon+" and course_index = 0 and lms_lc_main.is_valid =1 and stud_curriculum_hist.is_valid =1  "+
                    " and stud_curriculum_hist.sy_from = lms_book_issue.sy_from and "+
                    " stud_curriculum_hist.semester = lms_book_issue.semester "+

                    " and classification_no_int is not null group by book_loc_index,level_name";
      rs= dbOP.executeQuery(strSQLQuery);
      while (rs.next()) {
        if (strPatronName == null)
          strPatronName = WI.getInsertValueForDB(rs.getString(2),true,null);
        else
          strPatronName = strPatronName +", "+WI.getInsertValueForDB(rs.getString(2),true,null);
        vRetResult.addElement(rs.getString(1));//loc index
        vRetResult.addElement(rs.getString(2));//level name
        vRetResult.addElement(rs.getString(3));//count
      }
      rs.close();

      if (vRetResult.size() == 0) {
        strErrMsg = "No result found.";
        return null;
      }

      strSQLQuery = "select patron_type from lms_patron_type where patron_type not like 'stud%' "+
                    " and patron_type in ("+strPatronName+") "+
                    " order by PATRON_TYPE_INDEX";


      rs= dbOP.executeQuery(strSQLQuery);
      while (rs.next()) {
        vColumns.addElement(rs.getString(1));
        vColumns.addElement(null);
      }
      rs.close();

      strSQLQuery = "select c_code, c_name from college where is_del=0 "+
                    " and c_code in ("+strPatronName+")"+
                    " order by c_code";

      rs= dbOP.executeQuery(strSQLQuery);
      while (rs.next()) {
        vColumns.addElement(rs.getString(1));
        vColumns.addElement(rs.getString(2));
      }
      rs.close();

      strSQLQuery = "select level_name, level_name as levelName from bed_level_info "+
                    "where  level_name in ("+strPatronName+")"+
                    " order by G_LEVEL";


      rs= dbOP.executeQuery(strSQLQuery);
      while (rs.next()) {
        vColumns.addElement(rs.getString(1));
        vColumns.addElement(rs.getString(2));
      }
      rs.close();

      // vColSec goes in first and vColumns then goes in front of it. That gives the header at 0,
      // the sections at 1 and the triples from 2.
      vRetResult.insertElementAt(vColSec,0);
      vRetResult.insertElementAt(vColumns,0);
      return vRetResult;

    }catch (SQLException sqlE) {
      sqlE.printStackTrace();
      System.out.println(strSQLQuery);
      strErrMsg = "Error in SQL Query";
      return null;
    }
  }

  /**
   * Cross-tabulates issues by collection section and classification digit for a report_type
   * period. Element 0 holds the subject columns as (label, value) pairs and element 1 the sections
   * as (location, book_loc_index) pairs. Then come triples of book_loc_index,
   * classification_no_int and count.
   */
  public Vector circulationColSectionSubjArea(DBOperation dbOP, HttpServletRequest req) {
    String strSQLQuery = null;
		ResultSet rs = null;
    WebInterface WI = new WebInterface(req);

    boolean bolIsLC = false;
    if (WI.fillTextValue("is_lc").length() > 0)
      bolIsLC = true;

    updateClassificationNo(dbOP, bolIsLC);

    Vector vRetResult = new Vector();
    Vector vColumns = new Vector();
    Vector vColSec = new Vector();

    // For LC, the columns come from LMS_DDC_GEN_CATG rows that have an LC_GEN_CODE. They are
    // labelled by code and keyed by LC_INT, the value updateClassificationNo copies into
    // classification_no_int.
    if (bolIsLC) {
      strSQLQuery = "select LC_GEN_CODE, LC_INT from LMS_DDC_GEN_CATG where is_valid = 1 and lc_gen_code is not null order by LC_GEN_CODE";
      try {
        rs = dbOP.executeQuery(strSQLQuery);
        while (rs.next() ) {
          vColumns.addElement(rs.getString(1));
          vColumns.addElement(rs.getString(2));
        }
        rs.close();
      }catch(SQLException sqlE) {
        sqlE.printStackTrace();
        System.out.println(strSQLQuery);
        strErrMsg = "Error in getting LC Information.";
        return null;
      }

    }else {
      // Otherwise there are ten fixed hundreds ranges, each keyed by the single digit that
      // updateClassificationNo extracts. E.g. classification 823.91 is stored as 8 and falls under
      // '800 - 899'.
      vColumns.addElement("000 - 099");
      vColumns.addElement("0");
      vColumns.addElement("100 - 199");
      vColumns.addElement("1");
      vColumns.addElement("200 - 299");
      vColumns.addElement("2");
      vColumns.addElement("300 - 399");
      vColumns.addElement("3");
      vColumns.addElement("400 - 499");
      vColumns.addElement("4");
      vColumns.addElement("500 - 599");
      vColumns.addElement("5");
      vColumns.addElement("600 - 699");
      vColumns.addElement("6");
      vColumns.addElement("700 - 799");
      vColumns.addElement("7");
      vColumns.addElement("800 - 899");
      vColumns.addElement("8");
      vColumns.addElement("900 - 999");
      vColumns.addElement("9");
    }

    String strReportType = WI.fillTextValue("report_type");
    String strSearchCon = null;
    if (strReportType.equals("1")){//on a specific date.
      String strDate = WI.fillTextValue("date_fr");
      if (strDate.length() == 0){
        strErrMsg = "Please enter Date information.";
        return null;
      }

      strDate = ConversionTable.convertTOSQLDateFormat(strDate);
      if (strDate == null){
				strErrMsg = "Please enter date in MM/DD/YYYY format.";
        return null;
			}
      strSearchCon = " date_issued ='"+strDate + "' ";
    }
    else
    if (strReportType.equals("2")){//date range.
      String strDateFr = WI.fillTextValue("date_fr");
      if (strDateFr.length() == 0){
        strErrMsg = "Please enter Date fr information.";
        return null;
      }

      String strDateTo = WI.fillTextValue("date_to");
      if (strDateTo.length() == 0){
        strErrMsg = "Please enter Date to information.";
        return null;
      }

      strDateFr = ConversionTable.convertTOSQLDateFormat(strDateFr);
      if (strDateFr == null){
				strErrMsg = "Please enter date fr in MM/DD/YYYY format.";
        return null;
			}

      strDateTo = ConversionTable.convertTOSQLDateFormat(strDateTo);
      if (strDateTo == null){
				strErrMsg = "Please enter date to in MM/DD/YYYY format.";
        return null;
			}

      strSearchCon = " date_issued between '"+strDateFr+"' and '"+strDateTo+"' ";
    }else
    if (strReportType.equals("3")){//select one month.
      String strYear  = WI.fillTextValue("year_of");
      String strMonth = WI.fillTextValue("month_of");

      if (strYear.length() == 0 || strMonth.length() == 0) {
        strErrMsg = "Please enter year and month information.";
        return null;
      }

      int iYear = Integer.parseInt(strYear);

      if (iYear < 2000 || iYear > 3000) {
        strErrMsg = "Wrong Year.";
        return null;
      }

      int iMonth =  Integer.parseInt(strMonth) + 1;
      Calendar cal = Calendar.getInstance();
      cal.set(Integer.parseInt(strYear),Integer.parseInt(strMonth),1);

      strSearchCon = " date_issued between '"+strYear+"-"+Integer.toString(iMonth)+"-01' and '"+strYear+"-"+Integer.toString(iMonth)+
                    "-"+cal.getActualMaximum(Calendar.DAY_OF_MONTH)+"' ";

    }else
    if (strReportType.equals("4")){//select whole year
      String strYear  = WI.fillTextValue("year_of");
      if (strYear.length() == 0 ) {
        strErrMsg = "Please enter year and month information.";
        return null;
      }

      int iYear = Integer.parseInt(strYear);
      if (iYear < 2000 || iYear > 3000) {
        strErrMsg = "Wrong Year.";
        return null;
      }

      strSearchCon = " date_issued between '"+strYear+"-01-01' and '"+strYear+"-12-31' ";
    }else
    if (strReportType.equals("5")) {
      String strSYFrom = WI.fillTextValue("sy_from");
      String strTerm   = WI.fillTextValue("semester");

      if (strSYFrom.length() == 0 || strTerm.length() == 0) {
        strErrMsg = "Please enter sy/term information.";
        return null;
      }

      if (!isNumeric(strSYFrom) || !isNumeric(strTerm)) {
        strErrMsg = "Invalid sy/term information.";
        return null;
      }
      strSearchCon = " LMS_BOOK_ISSUE.sy_from = "+strSYFrom+" and LMS_BOOK_ISSUE.semester="+strTerm;
    }

    try {
//get the column sections
      strSQLQuery = "select location,book_loc_index from lms_book_loc where exists (select * from lms_lc_main where book_loc_index = lms_book_loc.book_loc_index and lms_lc_main.is_valid =1)  "+
                    " order by location";
      rs = dbOP.executeQuery(strSQLQuery);
      while (rs.next()) {
        vColSec.addElement(rs.getString(1));
        vColSec.addElement(rs.getString(2));
      }
      rs.close();

      // There are no patron or curriculum joins here, so each valid issue counts exactly once.
      strSQLQuery = " select book_loc_index, classification_no_int, count(*) from lms_book_issue "+
                    " join lms_lc_main on (lms_lc_main.book_index = lms_book_issue.book_index) "+
                    " where "+strSearchCon+" and lms_lc_main.is_Valid =1 and classification_no_int is not null group by book_loc_index,classification_no_int";
      rs = dbOP.executeQuery(strSQLQuery);
      while (rs.next()) {
        vRetResult.addElement(rs.getString(1));
        vRetResult.addElement(rs.getString(2));
        vRetResult.addElement(rs.getString(3));
      }
      rs.close();
      if (vRetResult.size() == 0) {
        strErrMsg = "No result found.";
        return null;
      }
      // Same final layout as circulationBorrowerGroupColSection: columns at 0, sections at 1,
      // triples from 2.
      vRetResult.insertElementAt(vColSec,0);
      vRetResult.insertElementAt(vColumns,0);
      return vRetResult;
    }catch (SQLException sqlE) {
      sqlE.printStackTrace();
      System.out.println(strSQLQuery);
      strErrMsg = "Error in SQL Query";
      return null;
    }
  }

  /**
   * Counts issues per month of year_of by borrower group, using the same three group sources as
   * circulationBorrowerGroupSubjArea and an optional book_location filter. Element 0 is the group
   * header Vector and element 1 holds the twelve (month name, month number) pairs. Then come
   * triples of year_datelist.cur_month, group label and count. This method does not call
   * updateClassificationNo.
   */
  public Vector circulationSummaryByBorrowerGroupYearly(DBOperation dbOP, HttpServletRequest req) {
    String strSQLQuery = null;
		ResultSet rs = null;
    WebInterface WI = new WebInterface(req);
    Vector vRetResult = new Vector();
    Vector vColumns = new Vector();
    Vector vColSec = new Vector();

    // Month numbers run from 1 to 12, the values matched against year_datelist.cur_month in the
    // triples.
    vColSec.addElement("January");
    vColSec.addElement("1");
    vColSec.addElement("February");
    vColSec.addElement("2");
    vColSec.addElement("March");
    vColSec.addElement("3");
    vColSec.addElement("April");
    vColSec.addElement("4");
    vColSec.addElement("May");
    vColSec.addElement("5");
    vColSec.addElement("June");
    vColSec.addElement("6");
    vColSec.addElement("July");
    vColSec.addElement("7");
    vColSec.addElement("August");
    vColSec.addElement("8");
    vColSec.addElement("September");
    vColSec.addElement("9");
    vColSec.addElement("October");
    vColSec.addElement("10");
    vColSec.addElement("November");
    vColSec.addElement("11");
    vColSec.addElement("December");
    vColSec.addElement("12");

    String strSearchCon = null;
    String strYear  = WI.fillTextValue("year_of");
    if (strYear.length() == 0 ) {
      strErrMsg = "Please enter Year of report.";
      return null;
    }
    // Only digits are required here; unlike the report_type branches, no 2000 to 3000 range
    // applies.
    if (!isNumeric(strYear)) {
      strErrMsg = "Wrong Year.";
      return null;
    }
    strSearchCon = " date_issued between '"+strYear+"-01-01' and '"+strYear+"-12-31' ";

    // book_location must be digits because it is spliced into the condition, and it narrows every
    // count query.
    if (WI.fillTextValue("book_location").length() > 0) {
      if (!isNumeric(WI.fillTextValue("book_location"))) {
        strErrMsg = "Invalid book location reference.";
        return null;
      }
      strSearchCon = strSearchCon + " and book_loc_index = "+WI.fillTextValue("book_location");
    }

    try {

      String strPatronName = null;
      // year_datelist maps each issue date to its month through actual_date, so an issue date
      // missing from that table is not counted.
      strSQLQuery = "select year_datelist.cur_month, patron_type, count(*) from lms_book_issue"+
                    " join lms_lc_main on (lms_lc_main.book_index = lms_book_issue.book_index) "+
                    " join LMS_USER_PATRON_TYPE on (LMS_USER_PATRON_TYPE.user_index = lms_book_issue.user_index) "+
                    " join lms_patron_type on (lms_patron_type.PATRON_TYPE_INDEX = LMS_USER_PATRON_TYPE.PATRON_TYPE_INDEX) "+
                    " join year_datelist on (actual_date = date_issued) "+
                    " where "+strSearchCon+" and lms_lc_main.is_valid =1 group by year_datelist.cur_month,patron_type";
      rs = dbOP.executeQuery(strSQLQuery);
      while (rs.next()) {
        if (strPatronName == null)
          strPatronName = WI.getInsertValueForDB(rs.getString(2),true,null);
        else
          strPatronName = strPatronName +","+WI.getInsertValueForDB(rs.getString(2),true,null);
        vRetResult.addElement(rs.getString(1));
        vRetResult.addElement(rs.getString(2));
        vRetResult.addElement(rs.getString(3));
      }
      rs.close();

      strSQLQuery = " select year_datelist.cur_month, c_code, count(*) from lms_book_issue "+
                    " join lms_lc_main on (lms_lc_main.book_index = lms_book_issue.book_index) "+
                    " join stud_curriculum_hist on (stud_curriculum_hist.user_index = lms_book_issue.user_index) "+
                    " join course_offered on (course_offered.course_index = stud_curriculum_hist.course_index) "+
                    " join college on (course_offered.c_index = college.c_index) "+
                    " join year_datelist on (actual_date = date_issued) "+
                    " where "+strSearchCon+" and lms_lc_main.is_valid =1 and stud_curriculum_hist.is_valid = 1 "+

                    " and stud_curriculum_hist.sy_from = lms_book_issue.sy_from and "+
                    " stud_curriculum_hist.semester = lms_book_issue.semester "+

                    " group by year_datelist.cur_month,c_code";
      rs = dbOP.executeQuery(strSQLQuery);
      while (rs.next()) {
        if (strPatronName == null)
          strPatronName = WI.getInsertValueForDB(rs.getString(2),true,null);
        else
          strPatronName = strPatronName +","+WI.getInsertValueForDB(rs.getString(2),true,null);
        vRetResult.addElement(rs.getString(1));
        vRetResult.addElement(rs.getString(2));
        vRetResult.addElement(rs.getString(3));
      }
      rs.close();

      // Unlike the patron and college queries, this one also requires classification_no_int to be
      // set.
      strSQLQuery = " select year_datelist.cur_month, level_name, count(*) from lms_book_issue "+
                    " join lms_lc_main on (lms_lc_main.book_index = lms_book_issue.book_index) "+
                    " join stud_curriculum_hist on (stud_curriculum_hist.user_index = lms_book_issue.user_index) "+
                    " join bed_level_info on (bed_level_info.g_level = stud_curriculum_hist.year_level) "+
                    " join year_datelist on (actual_date = date_issued) "+
                    " where "+strSearchCon+" and lms_lc_main.is_valid =1 and stud_curriculum_hist.sy_from = lms_book_issue.sy_from and "+
                    " stud_curriculum_hist.semester = lms_book_issue.semester "+
                    " and stud_curriculum_hist.is_valid = 1 "+
                    " and classification_no_int is not null and course_index = 0 group by year_datelist.cur_month,level_name ";

      rs = dbOP.executeQuery(strSQLQuery);
      while (rs.next()) {
        if (strPatronName == null)
          strPatronName = WI.getInsertValueForDB(rs.getString(2),true,null);
        else
          strPatronName = strPatronName + ","+ WI.getInsertValueForDB(rs.getString(2),true,null);
        vRetResult.addElement(rs.getString(1));
        vRetResult.addElement(rs.getString(2));
        vRetResult.addElement(rs.getString(3));
      }
      rs.close();

      if (vRetResult.size() == 0) {
        strErrMsg = "No result found.";
        return null;
      }

      strSQLQuery = "select patron_type from lms_patron_type where patron_type not like 'stud%' "+
                    " and patron_type in ("+strPatronName+") "+
                    " order by PATRON_TYPE_INDEX";

      rs= dbOP.executeQuery(strSQLQuery);
      while (rs.next()) {
        vColumns.addElement(rs.getString(1));
        vColumns.addElement(null);
      }
      rs.close();

      strSQLQuery = "select c_code, c_name from college where is_del=0 "+
                    " and c_code in ("+strPatronName+")"+
                    " order by c_code";

      rs= dbOP.executeQuery(strSQLQuery);
      while (rs.next()) {
        vColumns.addElement(rs.getString(1));
        vColumns.addElement(rs.getString(2));
      }
      rs.close();

      strSQLQuery = "select level_name, level_name as levelName from bed_level_info "+
                    "where  level_name in ("+strPatronName+")"+
                    " order by G_LEVEL";

      rs= dbOP.executeQuery(strSQLQuery);
      while (rs.next()) {
        vColumns.addElement(rs.getString(1));
        vColumns.addElement(rs.getString(2));
      }
      rs.close();

      // Month pairs at index 1, group headers at 0, triples from 2.
      vRetResult.insertElementAt(vColSec,0);
      vRetResult.insertElementAt(vColumns,0);
      return vRetResult;
    }catch (SQLException sqlE) {
      sqlE.printStackTrace();
      System.out.println(strSQLQuery);
      strErrMsg = "Error in SQL Query";
      return null;
    }
  }

  /**
   * Counts issues per day of one month by borrower group, with the same group sources and
   * book_location filter as the yearly version. Element 1 lists each cur_date of that month from
   * year_datelist, stored twice per day as label and value. The counts are keyed by cur_date.
   */
  public Vector circulationSummaryByBorrowerGroupMonthly(DBOperation dbOP, HttpServletRequest req) {
    String strSQLQuery = null;
		ResultSet rs = null;
    WebInterface WI = new WebInterface(req);
    Vector vRetResult = new Vector();
    Vector vColumns = new Vector();
    Vector vColSec = new Vector();
    String strSearchCon = null;

    String strYear  = WI.fillTextValue("year_of");
    if (strYear.length() == 0 ) {
      strErrMsg = "Please enter Year of report.";
      return null;
    }
    String strMonth = WI.fillTextValue("month_of");
    if (strMonth.length() == 0) {
      strErrMsg = "Please enter Month of report.";
      return null;
    }

    // month_of is 0-based: month_of 0 gives month 1 in the SQL and a Calendar month of January,
    // whose last day, 31, closes the range. Neither the year nor the month is range-checked here.
    int iMonth =  Integer.parseInt(strMonth) + 1;
    Calendar cal = Calendar.getInstance();
    cal.set(Integer.parseInt(strYear),Integer.parseInt(strMonth),1);

    strSearchCon = " date_issued between '"+strYear+"-"+Integer.toString(iMonth)+"-01' and '"+strYear+"-"+Integer.toString(iMonth)+
                    "-"+cal.getActualMaximum(Calendar.DAY_OF_MONTH)+"' ";

    if (WI.fillTextValue("book_location").length() > 0) {
      if (!isNumeric(WI.fillTextValue("book_location"))) {
        strErrMsg = "Invalid book location reference.";
        return null;
      }
      strSearchCon = strSearchCon + " and book_loc_index = "+WI.fillTextValue("book_location");
    }

    try {
      // Day columns come from year_datelist, not from Calendar, so a day missing from that table
      // gets no column.
      strSQLQuery = "select cur_date from year_datelist where cur_year = "+strYear+" and cur_month="+Integer.toString(iMonth)+" order by cur_date";
      rs = dbOP.executeQuery(strSQLQuery);
      while(rs.next()) {
        vColSec.addElement(rs.getString(1));
        vColSec.addElement(rs.getString(1));
      }
      rs.close();

      String strPatronName = null;
      strSQLQuery = "select year_datelist.cur_date, patron_type, count(*) from lms_book_issue"+
                    " join lms_lc_main on (lms_lc_main.book_index = lms_book_issue.book_index) "+
                    " join LMS_USER_PATRON_TYPE on (LMS_USER_PATRON_TYPE.user_index = lms_book_issue.user_index) "+
                    " join lms_patron_type on (lms_patron_type.PATRON_TYPE_INDEX = LMS_USER_PATRON_TYPE.PATRON_TYPE_INDEX) "+
                    " join year_datelist on (actual_date = date_issued) "+
                    " where "+strSearchCon+
                    " and lms_lc_main.is_valid = 1 group by year_datelist.cur_date,patron_type";
      rs = dbOP.executeQuery(strSQLQuery);
      while (rs.next()) {
        if (strPatronName == null)
          strPatronName = WI.getInsertValueForDB(rs.getString(2),true,null);
        else
          strPatronName = strPatronName +", "+WI.getInsertValueForDB(rs.getString(2),true,null);
        vRetResult.addElement(rs.getString(1));
        vRetResult.addElement(rs.getString(2));
        vRetResult.addElement(rs.getString(3));
      }
      rs.close();

      strSQLQuery = "select year_datelist.cur_date, c_code, count(*) from lms_book_issue "+
                    " join lms_lc_main on (lms_lc_main.book_index = lms_book_issue.book_index) "+
                    " join stud_curriculum_hist on (stud_curriculum_hist.user_index = lms_book_issue.user_index) "+
                    " join course_offered on (course_offered.course_index = stud_curriculum_hist.course_index) "+
                    " join college on (course_offered.c_index = college.c_index) "+
                    " join year_datelist on (actual_date = date_issued) "+
                    " where "+strSearchCon+" and lms_lc_main.is_valid = 1 and stud_curriculum_hist.is_valid =1"+

                    " and stud_curriculum_hist.sy_from = lms_book_issue.sy_from and "+
                    "stud_curriculum_hist.semester = lms_book_issue.semester"+
                    " group by year_datelist.cur_date,c_code";

      rs = dbOP.executeQuery(strSQLQuery);
      while (rs.next()) {
        if (strPatronName == null)
          strPatronName = WI.getInsertValueForDB(rs.getString(2),true,null);
        else
          strPatronName = strPatronName +", "+WI.getInsertValueForDB(rs.getString(2),true,null);
        vRetResult.addElement(rs.getString(1));
        vRetResult.addElement(rs.getString(2));
        vRetResult.addElement(rs.getString(3));

      }
      rs.close();

      strSQLQuery = "select year_datelist.cur_date, level_name, count(*) from lms_book_issue "+
                    " join lms_lc_main on (lms_lc_main.book_index = lms_book_issue.book_index) "+
                    " join stud_curriculum_hist on (stud_curriculum_hist.user_index = lms_book_issue.user_index) "+
                    " join bed_level_info on (g_level = year_level) "+
                    " join year_datelist on (actual_date = date_issued) "+
                    " where "+strSearchCon+" and course_index = 0 and lms_lc_main.is_valid =1 and stud_curriculum_hist.is_valid =1 "+

                    " and stud_curriculum_hist.sy_from = lms_book_issue.sy_from and "+
                    "stud_curriculum_hist.semester = lms_book_issue.semester"+
                    " group by year_datelist.cur_date,level_name";
      rs = dbOP.executeQuery(strSQLQuery);
      while (rs.next()) {
        if (strPatronName == null)
          strPatronName = WI.getInsertValueForDB(rs.getString(2),true,null);
        else
          strPatronName = strPatronName +", "+WI.getInsertValueForDB(rs.getString(2),true,null);
        vRetResult.addElement(rs.getString(1));
        vRetResult.addElement(rs.getString(2));
        vRetResult.addElement(rs.getString(3));
      }
      rs.close();

      if (vRetResult.size() == 0) {
        strErrMsg = "No result found.";
        return null;
      }

      strSQLQuery = "select patron_type from lms_patron_type where patron_type not like 'stud%' "+
                    " and patron_type in ("+strPatronName+") "+
                    " order by PATRON_TYPE_INDEX";


      rs= dbOP.executeQuery(strSQLQuery);
      while (rs.next()) {
        vColumns.addElement(rs.getString(1));
        vColumns.addElement(null);
      }
      rs.close();

      strSQLQuery = "select c_code, c_name from college where is_del=0 "+
                    " and c_code in ("+strPatronName+")"+
                    " order by c_code";

      rs= dbOP.executeQuery(strSQLQuery);
      while (rs.next()) {
        vColumns.addElement(rs.getString(1));
        vColumns.addElement(rs.getString(2));
      }
      rs.close();

      strSQLQuery = "select level_name, level_name as levelName from bed_level_info "+
                    "where  level_name in ("+strPatronName+")"+
                    " order by G_LEVEL";

      rs= dbOP.executeQuery(strSQLQuery);
      while (rs.next()) {
        vColumns.addElement(rs.getString(1));
        vColumns.addElement(rs.getString(2));
      }
      rs.close();

      vRetResult.insertElementAt(vColSec,0);
      vRetResult.insertElementAt(vColumns,0);
      return vRetResult;

    }catch (SQLException sqlE) {
      sqlE.printStackTrace();
      System.out.println(strSQLQuery);
      strErrMsg = "Error in SQL Query";
      return null;
    }
  }

  /**
   * Counts issues per month of year_of by classification digit, optionally limited to one
   * book_location. Element 0 holds the subject columns, either LC codes or the ten DDC ranges, and
   * element 1 the twelve month pairs. Then come triples of cur_month, classification_no_int and
   * count.
   */
  public Vector circulationSummaryBySubjectAreaYearly(DBOperation dbOP, HttpServletRequest req) {
    String strSQLQuery = null;
		ResultSet rs = null;
    WebInterface WI = new WebInterface(req);

    boolean bolIsLC = false;
    if (WI.fillTextValue("is_lc").length() > 0)
      bolIsLC = true;

    updateClassificationNo(dbOP, bolIsLC);

    Vector vRetResult = new Vector();
    Vector vColumns    = new Vector();
    Vector vColSec = new Vector();

    vColSec.addElement("January");
    vColSec.addElement("1");
    vColSec.addElement("February");
    vColSec.addElement("2");
    vColSec.addElement("March");
    vColSec.addElement("3");
    vColSec.addElement("April");
    vColSec.addElement("4");
    vColSec.addElement("May");
    vColSec.addElement("5");
    vColSec.addElement("June");
    vColSec.addElement("6");
    vColSec.addElement("July");
    vColSec.addElement("7");
    vColSec.addElement("August");
    vColSec.addElement("8");
    vColSec.addElement("September");
    vColSec.addElement("9");
    vColSec.addElement("October");
    vColSec.addElement("10");
    vColSec.addElement("November");
    vColSec.addElement("11");
    vColSec.addElement("December");
    vColSec.addElement("12");

    if (bolIsLC) {
      strSQLQuery = "select LC_GEN_CODE, LC_INT from LMS_DDC_GEN_CATG where is_valid = 1 and lc_gen_code is not null order by LC_GEN_CODE";
      try {
        rs = dbOP.executeQuery(strSQLQuery);
        while (rs.next() ) {
          vColumns.addElement(rs.getString(1));
          vColumns.addElement(rs.getString(2));
        }
        rs.close();
      }catch(SQLException sqlE){
        sqlE.printStackTrace();
        System.out.println(strSQLQuery);
        strErrMsg = "Error in getting LC Information.";
        return null;
      }
    }
    else {
      vColumns.addElement("000 - 099");
      vColumns.addElement("0");
      vColumns.addElement("100 - 199");
      vColumns.addElement("1");
      vColumns.addElement("200 - 299");
      vColumns.addElement("2");
      vColumns.addElement("300 - 399");
      vColumns.addElement("3");
      vColumns.addElement("400 - 499");
      vColumns.addElement("4");
      vColumns.addElement("500 - 599");
      vColumns.addElement("5");
      vColumns.addElement("600 - 699");
      vColumns.addElement("6");
      vColumns.addElement("700 - 799");
      vColumns.addElement("7");
      vColumns.addElement("800 - 899");
      vColumns.addElement("8");
      vColumns.addElement("900 - 999");
      vColumns.addElement("9");
    }

    String strSearchCon = null;
    String strYear  = WI.fillTextValue("year_of");
    if (strYear.length() == 0 ) {
      strErrMsg = "Please enter Year of report.";
      return null;
    }
    // Digits only; no year range check applies here.
    if (!isNumeric(strYear)) {
      strErrMsg = "Wrong Year.";
      return null;
    }
    strSearchCon = " date_issued between '"+strYear+"-01-01' and '"+strYear+"-12-31' ";

    if (WI.fillTextValue("book_location").length() > 0) {
      if (!isNumeric(WI.fillTextValue("book_location"))) {
        strErrMsg = "Invalid book location reference.";
        return null;
      }
      strSearchCon = strSearchCon + " and book_loc_index = "+WI.fillTextValue("book_location");
    }

    try {

      //get subject information and the count.
      strSQLQuery = "select year_datelist.cur_month, classification_no_int, count(*) from lms_book_issue "+
                    " join lms_lc_main on (lms_lc_main.book_index = lms_book_issue.book_index) "+
                    " join year_datelist on (actual_date = date_issued) "+
                    " where "+strSearchCon+" and lms_lc_main.is_valid =1 and classification_no_int is not null group by year_datelist.cur_month,classification_no_int";

      rs = dbOP.executeQuery(strSQLQuery);
      while (rs.next()) {
        vRetResult.addElement(rs.getString(1));
        vRetResult.addElement(rs.getString(2));
        vRetResult.addElement(rs.getString(3));
      }
      rs.close();
      if (vRetResult.size() == 0) {
        strErrMsg = "No result found.";
        return null;
      }
      vRetResult.insertElementAt(vColSec,0);
      vRetResult.insertElementAt(vColumns,0);
      return vRetResult;
    }catch (SQLException sqlE) {
      sqlE.printStackTrace();
      System.out.println(strSQLQuery);
      strErrMsg = "Error in SQL Query";
      return null;
    }
  }

  /**
   * Daily version of circulationSummaryBySubjectAreaYearly. The columns are the same subject
   * pairs, and element 1 is the month's cur_date list from year_datelist. The triples are
   * cur_date, classification_no_int and count for the 0-based month_of of year_of.
   */
  public Vector circulationSummaryBySubjectAreaMonthly(DBOperation dbOP, HttpServletRequest req) {
    String strSQLQuery = null;
		ResultSet rs = null;
    WebInterface WI = new WebInterface(req);

    boolean bolIsLC = false;
    if (WI.fillTextValue("is_lc").length() > 0)
      bolIsLC = true;

    updateClassificationNo(dbOP, bolIsLC);

    Vector vRetResult = new Vector();
    Vector vColumns = new Vector();
    Vector vColSec = new Vector();

    if (bolIsLC) {
      strSQLQuery = "select LC_GEN_CODE, LC_INT from LMS_DDC_GEN_CATG where is_valid = 1 and lc_gen_code is not null order by LC_GEN_CODE";
      try {
        rs = dbOP.executeQuery(strSQLQuery);
        while (rs.next() ) {
          vColumns.addElement(rs.getString(1));
          vColumns.addElement(rs.getString(2));
        }
        rs.close();
      }catch(SQLException sqlE){
        sqlE.printStackTrace();
        System.out.println(strSQLQuery);
        strErrMsg = "Error in getting LC Information.";
        return null;
      }
    }
    else {
      vColumns.addElement("000 - 099");
      vColumns.addElement("0");
      vColumns.addElement("100 - 199");
      vColumns.addElement("1");
      vColumns.addElement("200 - 299");
      vColumns.addElement("2");
      vColumns.addElement("300 - 399");
      vColumns.addElement("3");
      vColumns.addElement("400 - 499");
      vColumns.addElement("4");
      vColumns.addElement("500 - 599");
      vColumns.addElement("5");
      vColumns.addElement("600 - 699");
      vColumns.addElement("6");
      vColumns.addElement("700 - 799");
      vColumns.addElement("7");
      vColumns.addElement("800 - 899");
      vColumns.addElement("8");
      vColumns.addElement("900 - 999");
      vColumns.addElement("9");
    }

    String strSearchCon = null;
    String strYear  = WI.fillTextValue("year_of");
    if (strYear.length() == 0 ) {
      strErrMsg = "Please enter Year of report.";
      return null;
    }

    String strMonth = WI.fillTextValue("month_of");
    if (strMonth.length() == 0) {
      strErrMsg = "Please enter Month of report.";
      return null;
    }

    // month_of is 0-based as elsewhere; e.g. month_of 3 gives month 4 and a last day of 30.
    int iMonth =  Integer.parseInt(strMonth) + 1;
    Calendar cal = Calendar.getInstance();
    cal.set(Integer.parseInt(strYear),Integer.parseInt(strMonth),1);

    strSearchCon = " date_issued between '"+strYear+"-"+Integer.toString(iMonth)+"-01' and '"+strYear+"-"+Integer.toString(iMonth)+
                  "-"+cal.getActualMaximum(Calendar.DAY_OF_MONTH)+"' ";

    if (WI.fillTextValue("book_location").length() > 0) {
      if (!isNumeric(WI.fillTextValue("book_location"))) {
        strErrMsg = "Invalid book location reference.";
        return null;
      }
      strSearchCon = strSearchCon + " and book_loc_index = "+WI.fillTextValue("book_location");
    }

    try {
      // Day columns for the month, in cur_date order, each stored as label and value.
      strSQLQuery = "select cur_date from year_datelist where cur_year = "+strYear+" and cur_month="+Integer.toString(iMonth)+" order by cur_date";
      rs = dbOP.executeQuery(strSQLQuery);
      while(rs.next()) {
        vColSec.addElement(rs.getString(1));
        vColSec.addElement(rs.getString(1));
      }
      rs.close();

      //get subject information and the count.
      strSQLQuery = "select year_datelist.cur_date, classification_no_int, count(*) from lms_book_issue "+
                    " join lms_lc_main on (lms_lc_main.book_index = lms_book_issue.book_index) "+
                    " join year_datelist on (actual_date = date_issued) "+
                    " where "+strSearchCon+" and lms_lc_main.is_valid =1 and classification_no_int is not null group by year_datelist.cur_date,classification_no_int";
      rs = dbOP.executeQuery(strSQLQuery);
      while (rs.next()) {
        vRetResult.addElement(rs.getString(1));
        vRetResult.addElement(rs.getString(2));
        vRetResult.addElement(rs.getString(3));
      }
      rs.close();
      if (vRetResult.size() == 0) {
        strErrMsg = "No result found.";
        return null;
      }
      vRetResult.insertElementAt(vColSec,0);
      vRetResult.insertElementAt(vColumns,0);
      return vRetResult;
    }catch (SQLException sqlE) {
      sqlE.printStackTrace();
      System.out.println(strSQLQuery);
      strErrMsg = "Error in SQL Query";
      return null;
    }
  }

  /**
   * True only for one or more ASCII digits after trimming: '12 ' passes, while '', '-1' and '1.5'
   * fail. Used before a single value is spliced into SQL.
   */
  private boolean isNumeric(String strValue) {
    return strValue != null && strValue.trim().matches("\\d+");
  }

  /**
   * Accepts digit groups separated by commas, with optional spaces: '1, 2,3' passes, while '1,,2',
   * '1,' and '' fail.
   */
  private boolean isNumericList(String strValue) {
    return strValue != null && strValue.trim().matches("\\d+(\\s*,\\s*\\d+)*");
  }

  /**
   * Rewrites lms_lc_main.classification_no_int for the chosen scheme. The reports that group by
   * classification call this first, so each of those calls writes to the catalogue table. The
   * update's return value is not checked, and the counts that follow read whatever value the
   * column then holds.
   */
  private void updateClassificationNo(DBOperation dbOP, boolean bolIsLC) {
    String strSQLQuery  = null;
    if (bolIsLC) {
      // LC: each valid book takes LC_INT from the LMS_DDC_GEN_CATG row named by its lc_gc_index,
      // provided that row has IS_LC = 1. Books without such a row keep their old value.
      strSQLQuery = " update lms_lc_main set classification_no_int = lc_int from lms_lc_main "+
                    " join LMS_DDC_GEN_CATG on (LMS_DDC_GEN_CATG.GEN_CATG_INDEX = lc_gc_index)"+
                    " where lms_lc_main.is_valid = 1 and LMS_DDC_GEN_CATG.IS_LC=1 ";
    }
    else {
      // Otherwise patindex finds the first digit in classification_no and substring keeps that one
      // character, e.g. '823.91' gives 8 and 'B 305.4' gives 3. Rows are matched back on
      // classification_no, and no is_valid filter applies.
      strSQLQuery = " update LMS_LC_MAIN set classification_no_int = classInt  from LMS_LC_MAIN "+
                    " join("+
                    " 	select classification_no as classNo, substring(classification_no,patindex('%[0-9]%',classification_no),1) as classInt "+
                    " 	from lms_lc_main "+
                    " ) as test on (test.classNo = LMS_LC_MAIN.CLASSIFICATION_NO) ";
    }
    dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
  }

  //show the book circulation statistics of given book index during the given year.
  public Vector bookUsageSummary(DBOperation dbOP, String strBookIndex, boolean bolIncludeCopy, HttpServletRequest req)
  {
    // Lists each issue of one book within usage_year, newest first; when bolIncludeCopy is true it
    // also covers the book's parent and copies. Each issue adds five elements: accession, borrower
    // ID, name, issue date with time, and return date with time.
    String strSQLQuery = null;
    ResultSet rs = null;
    Vector vRetResult = new Vector();
    WebInterface WI = new WebInterface(req);  //to get user input

    // strBookIndex is spliced into SQL, so it must be digits.
    if (!isNumeric(strBookIndex)) {
      strErrMsg = "Invalid book reference.";
      return null;
    }

    // Without usage_year, the first four characters of today's date string from WI.getTodaysDate()
    // are taken as the year.
    String strYear = WI.fillTextValue("usage_year"); //check the input
    if (strYear.length() == 0) {
      strYear = WI.getTodaysDate();
      strYear = strYear.substring(0,4);
    }

    try {

      String strParentBookIndex = null;
        // check and get the parent book index if exist.

      strSQLQuery = "select parent_book_index from lms_lc_main where is_valid = 1 and book_index = "+strBookIndex;
      // An invalid or unknown book stops here, before the year is checked.
      rs = dbOP.executeQuery(strSQLQuery);
      if (!rs.next()) {
        rs.close();
        strErrMsg = "Book information not found.";
        return null;
      }

      // A copy stores its parent's index; a book without one is treated as its own parent. With
      // bolIncludeCopy the filter takes the parent plus every book naming that parent. For book 7
      // with parent 3, that is book 3 and all copies of 3. For book 3 with no parent, it is book 3
      // and all its copies.
      if (rs.getString(1) != null)
        strParentBookIndex = rs.getString(1);
      else
        strParentBookIndex = strBookIndex;
      rs.close();

      // A non-numeric year throws NumberFormatException, which is caught below as 'Wrong year
      // format.'
      int iYear = Integer.parseInt(strYear);
      if (iYear < 2000 || iYear > 3000) {
        strErrMsg = "Please enter correct year in yyyy format.";
        return null;
      }

      strSQLQuery = "select accession_no, id_number, fname, mname, lname, DATE_ISSUED, DATE_RETURNED, time_issued, time_returned "+
                    " from LMS_BOOK_ISSUE "+
                    " join user_table on (user_table.user_index = LMS_BOOK_ISSUE.user_index) "+
                    " join lms_lc_main on (lms_lc_main.book_index = lms_book_issue.book_index) "+
                    " where date_issued between '"+strYear+"-01-01' and '"+strYear+
                    "-12-31'  and lms_lc_main.is_valid =1 ";


      // With copies, the filter uses the parent index worked out above; without them, it uses the
      // exact book passed in.
      if (bolIncludeCopy)
        strSQLQuery+=" and (lms_lc_main.book_index = "+strParentBookIndex +" or lms_lc_main.parent_book_index = "+strParentBookIndex+")";
      else
        strSQLQuery+= " and lms_book_issue.book_index = "+strBookIndex;

      // Sorted by latest issue date, then latest issue time, then return date.
      strSQLQuery += " order by date_issued desc, TIME_ISSUED desc, DATE_RETURNED ";

      rs=dbOP.executeQuery(strSQLQuery);
      while (rs.next()) {
        vRetResult.addElement(rs.getString(1));
        vRetResult.addElement(rs.getString(2));
        vRetResult.addElement(WebInterface.formatName(rs.getString(3),
               rs.getString(4), rs.getString(5), 4));

        //issue date.
        strSQLQuery = ConversionTable.convertMMDDYYYY(rs.getDate(6),true);
        // strSQLQuery is reused as a text buffer for the formatted dates; the query has already
        // been sent.
        strSQLQuery =strSQLQuery + " @ " +CommonUtil.convert24HRTo12Hr(rs.getDouble(8));
        vRetResult.addElement(strSQLQuery);

        //return date
        strSQLQuery = ConversionTable.convertMMDDYYYY(rs.getDate(7),true);
        // The return text is built the same way, with the time part passed through WI.getStrValue
        // with its ' @ ' prefix.
        strSQLQuery =strSQLQuery + WI.getStrValue(CommonUtil.convert24HRTo12Hr(rs.getDouble(9)) ," @ ", "","");
        vRetResult.addElement(strSQLQuery);
      }
      rs.close();

      if (vRetResult.size() == 0) {
        strErrMsg = "Book Circulation information not found.";
        return null;
      }

      return vRetResult;
    }catch (NumberFormatException nfe) {
      strErrMsg = "Wrong year format.";
    }catch (SQLException sqlE) {
      sqlE.printStackTrace();
      System.out.println(strSQLQuery);
      strErrMsg = "Error in SQL Query.";
    }
    return null;
  }


  /**
   * Counts issues in a date or date range per book and student borrower, joined through a valid
   * curriculum record for the issue's school year and term. Element 0 is a summary Vector: the
   * overall total, then pairs of catalogue-type description and summed count. The rest are
   * 10-element rows: book index, author, title, call number, accession, description, borrower
   * name, count, course code and year level. No rows returns null, while an SQL failure returns an
   * empty Vector.
   */
  public Vector circulationBorrowingStat(DBOperation dbOP, HttpServletRequest req) {
    String strSQLQuery = null;
    ResultSet rs = null;
    Vector vRetResult = new Vector();
    WebInterface WI = new WebInterface(req);

    String strDateType = WI.fillTextValue("date_type");
    String strDateFrom = WI.fillTextValue("date_fr");
    String strDateTo = WI.fillTextValue("date_to");

    String strCon = "";

    // date_type 1 uses date_fr alone. Any other value, including an empty one, needs both date_fr
    // and date_to.
    if ( strDateType.equals("1") ) {
      if ( strDateFrom.length() ==0 ) {
        strErrMsg = "Please provide transaction date.";
        return null;
      }

      strDateFrom = ConversionTable.convertTOSQLDateFormat(strDateFrom);

      if (strDateFrom == null) {
        strErrMsg = "Please provide transaction date in mm/dd/yyyy format.";
        return null;
      }

      strCon = " date_issued = '"+strDateFrom+"' ";
    }
    else {
      if ( strDateFrom.length() ==0 || strDateTo.length() == 0) {
        strErrMsg = "Please provide date range.";
        return null;
      }

      strDateFrom = ConversionTable.convertTOSQLDateFormat(strDateFrom);
      strDateTo = ConversionTable.convertTOSQLDateFormat(strDateTo);

      if (strDateFrom == null || strDateTo == null) {
        strErrMsg = "Please provide date range values in mm/dd/yyyy format.";
        return null;
      }

      strCon = " date_issued between '"+strDateFrom+"' and '"+strDateTo+"' ";
    }

    Vector vCatalogType = new Vector();

    try {
      // Borrowers without a curriculum record for the issue's sy_from and semester are left out by
      // the inner joins.
      strSQLQuery = " select lms_book_issue.book_index, author_name, book_title, call_number, accession_no ,description,  fname, mname, lname, count(*), course_code, year_level "+
                    " from lms_book_issue "+
                    " join user_table on (user_table.user_index = lms_book_issue.user_index) "+
                    " join lms_lc_main on (lms_lc_main.book_index = lms_book_issue.book_index) "+
                    " join LMS_CLOG_CTYPE on (LMS_CLOG_CTYPE.ctype_index = lms_lc_main.ctype_index) "+
                    " join stud_curriculum_hist on (stud_curriculum_hist.user_index = lms_book_issue.user_index) "+
                    " join course_offered on (course_offered.course_index = stud_curriculum_hist.course_index) "+
                    " where "+strCon+"  and lms_lc_main.is_valid =1 "+
                    " and stud_curriculum_hist.sy_from = lms_book_issue.sy_from "+
                    " and stud_curriculum_hist.semester = lms_book_issue.semester "+
                    " and stud_curriculum_hist.is_valid = 1"+
                    " group by lms_book_issue.book_index, author_name, book_title, call_number,accession_no ,description, "+
                    " fname , mname, lname , course_code, year_level  "+
                    " order by lname";

      rs = dbOP.executeQuery(strSQLQuery);
      int iIndexOf = 0;
      int iCount = 0;
      int iTotal = 0;
      while (rs.next()){
        vRetResult.addElement(rs.getString(1));
        vRetResult.addElement(rs.getString(2));
        vRetResult.addElement(rs.getString(3));
        vRetResult.addElement(rs.getString(4));
        vRetResult.addElement(rs.getString(5));
        vRetResult.addElement(rs.getString(6));
        vRetResult.addElement(WebInterface.formatName(rs.getString(7),rs.getString(8), rs.getString(9),4));
        vRetResult.addElement(rs.getString(10));
        vRetResult.addElement(rs.getString(11));
        vRetResult.addElement(rs.getString(12));

        // Per-type totals: the description is looked up and its running count, stored one slot
        // later, is increased. E.g. rows Book 2, Thesis 1 and Book 3 give Book 5 and Thesis 1 with
        // an overall total of 6.
        iIndexOf = vCatalogType.indexOf(rs.getString(6));
        if ( iIndexOf == -1) {
          vCatalogType.addElement(rs.getString(6));
          vCatalogType.addElement(rs.getString(10));
        }
        else {
          iCount = Integer.parseInt(WI.getStrValue((String)vCatalogType.elementAt(iIndexOf+1),"0"));
          iCount += rs.getInt(10);
          vCatalogType.setElementAt(Integer.toString(iCount), iIndexOf+1);
        }
        iTotal+=rs.getInt(10);
      }
      rs.close();

      if ( vRetResult.size() == 0) {
        strErrMsg = "No Result Found.";
        return null;
      }

      // The overall total goes in front of the pairs, then the whole summary becomes element 0 of
      // the result, e.g. ["6","Book","5","Thesis","1"].
      vCatalogType.insertElementAt(Integer.toString(iTotal), 0);
      vRetResult.insertElementAt(vCatalogType,0);

      return vRetResult;
    }
    catch (SQLException sqlE) {
      sqlE.printStackTrace();
      System.out.println(strSQLQuery);
      strErrMsg = "Error in SQL Query.";
      System.out.println(strSQLQuery);
      return new Vector();
    }
  }

  /**
   * For one college (c_index) and the six school years from sy_from, builds an 8-element record
   * per course and term. The fields are a key 'code-courseIndex-syFrom-semester', course code,
   * course index, sy_from, semester, borrower count, books-used count and enrolled student count.
   * All counts are Strings starting at '0'. Two year-by-year passes then fill in the counts by
   * finding each key with indexOf.
   */
  public Vector statisticsPerProgram(DBOperation dbOP, HttpServletRequest req) {
    String strSQLQuery = null;
    ResultSet rs = null;
    Vector vRetResult = new Vector();
    WebInterface WI = new WebInterface(req);

    String strSYFrom = WI.fillTextValue("sy_from");
    if ( strSYFrom.length() == 0) {
      strErrMsg = "Please provide school year information.";
      return null;
    }

    String strCollegeIndex = WI.fillTextValue("c_index");
    if ( strCollegeIndex.length() == 0) {
      strErrMsg = "College reference is missing.";
      return null;
    }
    // c_index is spliced into every query of this method.
    if (!isNumeric(strCollegeIndex)) {
      strErrMsg = "Invalid college reference.";
      return null;
    }
    int iIndexOf = 0;

    try {
      // The course list and both count loops below cover sy_from to sy_from + 5 inclusive.
      // Example: sy_from 2019 lists and counts terms from 2019-2020 to 2024-2025.
      int iSYTo = Integer.parseInt(strSYFrom) + 5;

      // Only offered, visible, not-deleted courses with valid curriculum records in the six years
      // get a record. Counts for any other course are discarded later, when their key is not
      // found.
      strSQLQuery = " select course_code, stud_curriculum_hist.course_index, stud_curriculum_hist.sy_from,  stud_curriculum_hist.semester "+
                    " from course_offered "+
                    " join stud_curriculum_hist on (stud_curriculum_hist.course_index = course_offered.course_index) "+
                    " where is_del=0 and stud_curriculum_hist.is_valid=1 and is_offered=1 and is_visible=1 and c_index="+strCollegeIndex+
                    " and sy_from between "+strSYFrom+" and "+iSYTo+
                    " group by course_code, stud_curriculum_hist.course_index, stud_curriculum_hist.sy_from, stud_curriculum_hist.semester "+
                    " order by course_code, stud_curriculum_hist.course_index, sy_from, semester ";


      rs = dbOP.executeQuery(strSQLQuery);
      while(rs.next()) {

        // The key is the record's first element, so indexOf on it returns the record start and the
        // counts sit at offsets 5, 6 and 7 from there.
        vRetResult.addElement(rs.getString(1)+"-"+rs.getString(2)+"-"+rs.getString(3)+"-"+rs.getString(4));
        vRetResult.addElement(rs.getString(1));
        vRetResult.addElement(rs.getString(2));
        vRetResult.addElement(rs.getString(3));
        vRetResult.addElement(rs.getString(4));


        vRetResult.addElement("0");//borrower count
        vRetResult.addElement("0"); //books used count
        vRetResult.addElement("0"); //student count
      }
      rs.close();


      // Without any course record there is nothing to fill, so the report ends here.
      if ( vRetResult.size() == 0){
        strErrMsg = "No result found.";
        return null;
      }

// get students count reference count
      strSQLQuery = " select course_code, STUD_CURRICULUM_HIST.course_index, STUD_CURRICULUM_HIST.sy_from,  STUD_CURRICULUM_HIST.semester,count(*) "+
                    " from STUD_CURRICULUM_HIST "+
                    " join course_offered on (course_offered.course_index=stud_curriculum_hist.course_index) "+
                    " where STUD_CURRICULUM_HIST.is_valid =1 and sy_from = ? and sy_to = ?  and c_index = "+strCollegeIndex +
                    " and exists( select * from enrl_final_cur_list where user_index = STUD_CURRICULUM_HIST.user_index and is_valid = 1 "+
                    " and is_temp_stud = 0 and sy_from = ? and sy_to = ? and current_semester = stud_curriculum_hist.semester)"+
                    " group by stud_curriculum_hist.course_index, semester, sy_from, course_code "+
                    " order by course_code, stud_curriculum_hist.course_index, sy_from, semester ";

      // A student counts only if enrl_final_cur_list holds a valid, non-temporary entry for the
      // same years and the same current semester.
      PreparedStatement pstmtSelect = dbOP.getPreparedStatement(strSQLQuery);


      // One prepared statement is rerun for each year i with sy_from i and sy_to i+1, e.g. 2019
      // and 2020.
      for(int i = Integer.parseInt(strSYFrom); i <= iSYTo; ++i) {
 
        pstmtSelect.setInt(1, i);
        pstmtSelect.setInt(2, i+1);
        pstmtSelect.setInt(3, i);
        pstmtSelect.setInt(4, i+1);

        rs = pstmtSelect.executeQuery();
        while(rs.next()) {
          iIndexOf = vRetResult.indexOf(rs.getString(1)+"-"+rs.getString(2)+"-"+rs.getString(3)+"-"+rs.getString(4));
          if (iIndexOf == -1)
            continue;
          // The student count replaces the '0' at offset 7; rows whose key is missing are skipped
          // above.
          vRetResult.setElementAt(rs.getString(5), iIndexOf+7);
        }
        rs.close();
      }




      //count for similar book used and borrowing count.

      strSQLQuery = " select course_code, course_offered.course_index, stud_curriculum_hist.sy_from, stud_curriculum_hist.semester, count(lms_book_issue.user_index) "+
                    " from lms_book_issue "+
                    " join lms_lc_main on (lms_lc_main.book_index = lms_book_issue.book_index) "+
                    " join stud_curriculum_hist on(stud_curriculum_hist.user_index=lms_book_issue.user_index) "+
                    " join course_offered on(course_offered.course_index=stud_curriculum_hist.course_index) "+
                    " where c_index="+strCollegeIndex +
                    " and lms_lc_main.is_valid =1 and lms_book_issue.sy_from = ? and lms_book_issue.sy_to = ? "+
                    " and stud_curriculum_hist.sy_from = lms_book_issue.sy_from "+
                    " and stud_curriculum_hist.semester = lms_book_issue.semester "+

                    " and classification_no_int is not null  "+
                    " group by lms_book_issue.user_index, course_offered.course_index,stud_curriculum_hist.sy_from,stud_curriculum_hist.semester,course_code "+
                    " order by course_code, course_offered.course_index, stud_curriculum_hist.sy_from,stud_curriculum_hist.semester ";
                    

      // Groups by borrower, so each row holds one student's issues for a course and term. The
      // count adds to books used, and the row itself adds 1 to borrowers. E.g. two students with 3
      // and 1 issues leave 2 borrowers and 4 books used.
      pstmtSelect = dbOP.getPreparedStatement(strSQLQuery);
      int iBorrowerCount = 1; int iBookUsedCount = 0;
      for(int i = Integer.parseInt(strSYFrom); i <= iSYTo; ++i) {

        pstmtSelect.setInt(1, i);
        pstmtSelect.setInt(2, i+1 );


        rs= pstmtSelect.executeQuery();
        while(rs.next() ) {

          iIndexOf = vRetResult.indexOf(rs.getString(1)+"-"+rs.getString(2)+"-"+rs.getString(3)+"-"+rs.getString(4));
          if (iIndexOf == -1)
            continue;

          // Current values are read back from the record strings before adding, because a course
          // and term can receive rows from several borrowers and from several years of the loop.
          iBookUsedCount = Integer.parseInt((String)vRetResult.elementAt(iIndexOf + 6));
          iBorrowerCount = Integer.parseInt((String)vRetResult.elementAt(iIndexOf + 5));

          iBookUsedCount+=rs.getInt(5);
          iBorrowerCount++;

          vRetResult.setElementAt(Integer.toString(iBookUsedCount), iIndexOf + 6);
          vRetResult.setElementAt(Integer.toString(iBorrowerCount), iIndexOf + 5 );
        }
        rs.close();
      }

      return vRetResult;
    }
    catch (SQLException sqlE) {
      sqlE.printStackTrace();
      System.out.println(strSQLQuery);
      strErrMsg = "Error in SQL Query.";
      System.out.println(strSQLQuery);
      return new Vector();
    }
  }


  //##################### view borrowers group by subject area. / collection section and subject area.
  public Vector viewBorrowerGroupBySubjectArea(DBOperation dbOP, HttpServletRequest req) {
    // Lists the borrowers behind one count of the grouped reports as 5-element rows (ID, name,
    // group label, year level, count) after a leading total String. The group comes from c_code,
    // resolved to a college, basic-education level or patron type. With ddc_lc_code 1, c_index is
    // taken as a classification value instead, and 'grand total' lists every group. subject_area
    // narrows by classification or collection section, and department narrows by course.
    String strSQLQuery  = null;
    ResultSet rs        = null;
    Vector   vRetResult = new Vector();
    WebInterface WI = new WebInterface(req);

    // by_subject_area decides whether subject_area is compared with classification_no_int or with
    // book_loc_index. group_yearly and group_monthly change how the month and date inputs are
    // read.
    boolean bolBySubjectArea  = WI.fillTextValue("by_subject_area").equals("1");
    boolean bolByCollSection  = WI.fillTextValue("by_collection_section").equals("1");
    boolean bolGroupYearly    = WI.fillTextValue("group_yearly").equals("1");
    boolean bolGroupMonthly   = WI.fillTextValue("group_monthly").equals("1");
    String strExtraCon = "";
    if (WI.fillTextValue("book_location").length() > 0) {
      if (!isNumeric(WI.fillTextValue("book_location"))) {
        strErrMsg = "Invalid book location reference.";
        return null;
      }
      strExtraCon = strExtraCon + " and book_loc_index = "+WI.fillTextValue("book_location");
    }

    boolean bolDDCLCCode = WI.fillTextValue("ddc_lc_code").equals("1");
    boolean bolIsTotal = WI.fillTextValue("is_total").equals("1");

    String strCCode     = WI.fillTextValue("c_code");
    // Compared case-insensitively. A grand-total request skips group resolution and may leave
    // c_index empty.
    boolean bolIsGrandTotal = strCCode.toLowerCase().equals("grand total");
    String strIndex     = WI.fillTextValue("c_index");
    boolean bolIsPatron = false;
    boolean bolIsBasic  = false;
    boolean bolIsCollege= false;
    // Resolution order is college code, then basic-education level name, then patron type name.
    // The first lookup that returns a value sets strIndex and its flag. With ddc_lc_code 1,
    // c_index is kept as given.
    if (strCCode.length() > 0 && !bolIsGrandTotal && !bolDDCLCCode) {
      strSQLQuery = "select c_index from college where is_del = 0 and c_code = "+WI.getInsertValueForDB(strCCode,true,null);
      strIndex    = dbOP.getResultOfAQuery(strSQLQuery, 0);
      if (WI.getStrValue(strIndex).length() > 0)
        bolIsCollege = true;
      else {
        strSQLQuery =" select g_level from bed_level_info where level_name = "+WI.getInsertValueForDB(strCCode, true, null);
        strIndex = dbOP.getResultOfAQuery(strSQLQuery, 0);

        if (WI.getStrValue(strIndex).length() > 0)
          bolIsBasic = true;
        else {
          strSQLQuery = " select PATRON_TYPE_INDEX from LMS_PATRON_TYPE where PATRON_TYPE = " +
             WI.getInsertValueForDB(strCCode, true, null);
          strIndex = dbOP.getResultOfAQuery(strSQLQuery, 0);
          if (WI.getStrValue(strIndex).length() > 0)
            bolIsPatron = true;
        }
      }
    }

    // Apart from a grand total, a group that resolves to nothing stops the report.
    if (WI.getStrValue(strIndex).length() == 0 && !bolIsGrandTotal) {
      strErrMsg = "Borrowers Group reference is missing.";
      return null;
    }

    String strCourseIndex = WI.fillTextValue("department");
    String strSubjectArea = WI.fillTextValue("subject_area");
    String strSearchCon   = null;

    // strIndex, department and subject_area are spliced into SQL, so each must be digits when
    // present.
    if ((WI.getStrValue(strIndex).length() > 0 && !isNumeric(strIndex)) ||
        (strCourseIndex.length() > 0 && !isNumeric(strCourseIndex)) ||
        (strSubjectArea.length() > 0 && !isNumeric(strSubjectArea))) {
      strErrMsg = "Invalid report reference.";
      return null;
    }

    // A single count needs subject_area unless it is a total or one of the views grouped by
    // period. The message names what is missing for this kind of report.
    if (strSubjectArea.length() == 0 && !bolIsTotal  && !bolGroupYearly && !bolGroupMonthly) {
      if (bolBySubjectArea)
        strErrMsg = "Subject Area reference is missing.";
      else if (bolByCollSection)
        strErrMsg = "Collection Section reference is missing.";
      else
        strErrMsg = "Information reference is missing.";
      return null;
    }

    //date condition of the circulation.
    String strReportType = WI.fillTextValue("report_type");
    if (strReportType.equals("1")){//on a specific date.
      String strDate = WI.fillTextValue("date_fr");
      if (strDate.length() == 0){
        strErrMsg = "Please enter Date information.";
        return null;
      }
      // With group_monthly, date_fr holds a day number that is combined with year_of and the
      // 0-based month_of. E.g. year Y, month_of 0 and date_fr 15 give 'Y-1-15'.
      if (!bolGroupMonthly) {
        strDate = ConversionTable.convertTOSQLDateFormat(strDate);
        if (strDate == null){
          strErrMsg = "Please enter date in MM/DD/YYYY format.";
          return null;
        }
      }else {
        String strYear  = WI.fillTextValue("year_of");
        String strMonth = WI.fillTextValue("month_of");

        if (strYear.length() == 0 || strMonth.length() == 0) {
          strErrMsg = "Please enter year and month information.";
          return null;
        }
        if (!isNumeric(strYear) || !isNumeric(strDate)) {
          strErrMsg = "Please enter date information.";
          return null;
        }
        strDate = strYear+"-"+(Integer.parseInt(strMonth) + 1)+"-"+strDate;
      }

      strSearchCon = " date_issued ='"+strDate + "' ";
    }
    else
    if (strReportType.equals("2")){//date range.
      String strDateFr = WI.fillTextValue("date_fr");
      if (strDateFr.length() == 0){
        strErrMsg = "Please enter Date fr information.";
        return null;
      }

      String strDateTo = WI.fillTextValue("date_to");
      if (strDateTo.length() == 0){
        strErrMsg = "Please enter Date to information.";
        return null;
      }

      strDateFr = ConversionTable.convertTOSQLDateFormat(strDateFr);
      if (strDateFr == null){
        strErrMsg = "Please enter date fr in MM/DD/YYYY format.";
        return null;
      }

      strDateTo = ConversionTable.convertTOSQLDateFormat(strDateTo);
      if (strDateTo == null){
        strErrMsg = "Please enter date to in MM/DD/YYYY format.";
        return null;
      }

      strSearchCon = " date_issued between '"+strDateFr+"' and '"+strDateTo+"' ";
    }else
    if (strReportType.equals("3")){//select one month.
      String strYear  = WI.fillTextValue("year_of");
      String strMonth = WI.fillTextValue("month_of");

      if (strYear.length() == 0 || strMonth.length() == 0) {
        strErrMsg = "Please enter year and month information.";
        return null;
      }

      int iYear = Integer.parseInt(strYear);

      if (iYear < 2000 || iYear > 3000) {
        strErrMsg = "Wrong Year.";
        return null;
      }

      Calendar cal = Calendar.getInstance();
      int iMonth =  Integer.parseInt(strMonth) + 1;
      // With group_yearly the month is treated as 1-based, matching the 1 to 12 month numbers of
      // the yearly views. It is used as-is in the SQL and minus one for Calendar. Otherwise
      // month_of is 0-based, as in the other reports, so month_of 2 means February here but March
      // otherwise.
      if (bolGroupYearly) {
        iMonth = Integer.parseInt(strMonth);
        cal.set(Integer.parseInt(strYear),iMonth - 1,1);
      }else
        cal.set(Integer.parseInt(strYear),Integer.parseInt(strMonth),1);

      strSearchCon = " date_issued between '"+strYear+"-"+Integer.toString(iMonth)+"-01' and '"+strYear+"-"+Integer.toString(iMonth)+
                    "-"+cal.getActualMaximum(Calendar.DAY_OF_MONTH)+"' ";

    }else
    if (strReportType.equals("4")){//select whole year
      String strYear  = WI.fillTextValue("year_of");
      if (strYear.length() == 0 ) {
        strErrMsg = "Please enter year and month information.";
        return null;
      }

      int iYear = Integer.parseInt(strYear);
      if (iYear < 2000 || iYear > 3000) {
        strErrMsg = "Wrong Year.";
        return null;
      }

      strSearchCon = " date_issued between '"+strYear+"-01-01' and '"+strYear+"-12-31' ";
    }else
    if (strReportType.equals("5")) {
      String strSYFrom = WI.fillTextValue("sy_from");
      String strTerm   = WI.fillTextValue("semester");

      if (strSYFrom.length() == 0 || strTerm.length() == 0) {
        strErrMsg = "Please enter sy/term information.";
        return null;
      }

      if (!isNumeric(strSYFrom) || !isNumeric(strTerm)) {
        strErrMsg = "Invalid sy/term information.";
        return null;
      }
      strSearchCon = " LMS_BOOK_ISSUE.sy_from = "+strSYFrom+" and LMS_BOOK_ISSUE.semester="+strTerm;
    }






    try {

      Vector vUserTypeList = new Vector();

      // For a classification value, a lookup list is built first: triples of user index, group
      // label and year level. They come from college students, then basic-education students, then
      // patron types. A user already present is skipped, so the first source that finds a user
      // wins.
      if (bolDDCLCCode && !bolIsGrandTotal) {

        strSQLQuery = " select lms_book_issue.user_index, course_code, year_level "+
                      " from lms_book_issue "+
                      " join stud_curriculum_hist on (lms_book_issue.user_index = stud_curriculum_hist.user_index) "+
                      " join course_offered on (course_offered.course_index = stud_curriculum_hist.course_index) "+
                      " join lms_lc_main on (lms_lc_main.book_index = lms_book_issue.book_index) "+
                      " where "+strSearchCon+strExtraCon+
                      " and stud_curriculum_hist.is_valid = 1 "+
                      " and stud_curriculum_hist.sy_from = lms_book_issue.sy_from "+
                      " and stud_curriculum_hist.semester = lms_book_issue.semester "+
                      " and classification_no_int is not null "+
                      " and lms_lc_main.is_valid = 1 "+
                      " and lms_lc_main.classification_no_int = "+strIndex;
        if (WI.getStrValue(strSubjectArea).length() > 0)
          strSQLQuery = strSQLQuery + " and book_loc_index = "+strSubjectArea;

        rs = dbOP.executeQuery(strSQLQuery);
        while (rs.next()) {
          // Keeps one entry per user across all three queries.
          if (vUserTypeList.indexOf(rs.getString(1)) > -1)
            continue;

          vUserTypeList.addElement(rs.getString(1));
          vUserTypeList.addElement(rs.getString(2));
          vUserTypeList.addElement(rs.getString(3));
        }

        rs.close();

        strSQLQuery = " select lms_book_issue.user_index, level_name, year_level "+
                      " from lms_book_issue "+
                      " join stud_curriculum_hist on (lms_book_issue.user_index = stud_curriculum_hist.user_index) "+
                      " join bed_level_info on (g_level = year_level) "+
                      " join lms_lc_main on (lms_lc_main.book_index = lms_book_issue.book_index) "+
                      " where "+strSearchCon+strExtraCon+" and course_index = 0 "+
                      " and stud_curriculum_hist.is_valid = 1 "+
                      " and stud_curriculum_hist.sy_from = lms_book_issue.sy_from "+
                      " and stud_curriculum_hist.semester = lms_book_issue.semester "+
                      " and classification_no_int is not null "+
                      " and lms_lc_main.is_valid = 1 "+
                      " and lms_lc_main.classification_no_int = "+strIndex;

        if (WI.getStrValue(strSubjectArea).length() > 0)
          strSQLQuery = strSQLQuery + " and book_loc_index = "+strSubjectArea;

        rs = dbOP.executeQuery(strSQLQuery);
        while (rs.next()) {
          if (vUserTypeList.indexOf(rs.getString(1)) > -1)
            continue;

          vUserTypeList.addElement(rs.getString(1));
          vUserTypeList.addElement(rs.getString(2));
          vUserTypeList.addElement(rs.getString(3));
        }
        rs.close();

        strSQLQuery = " select lms_book_issue.user_index, patron_type, null "+
                      " from lms_book_issue "+
                      " join LMS_USER_PATRON_TYPE on (LMS_USER_PATRON_TYPE.user_index = lms_book_issue.user_index) "+
                      " join LMS_PATRON_TYPE on (LMS_PATRON_TYPE.patron_type_index = LMS_USER_PATRON_TYPE.patron_type_index) "+
                      " join lms_lc_main on (lms_lc_main.book_index = lms_book_issue.book_index) "+
                      " where "+strSearchCon+strExtraCon+" and classification_no_int is not null "+                     
                      " and lms_lc_main.is_valid = 1 "+
                      " and lms_lc_main.classification_no_int = "+strIndex;
        if (WI.getStrValue(strSubjectArea).length() > 0)
          strSQLQuery = strSQLQuery + " and book_loc_index = "+strSubjectArea;

          rs = dbOP.executeQuery(strSQLQuery);
          

        while (rs.next()) {
          if (vUserTypeList.indexOf(rs.getString(1)) > -1)
            continue;

          vUserTypeList.addElement(rs.getString(1));
          vUserTypeList.addElement(rs.getString(2));
          vUserTypeList.addElement(rs.getString(3));
        }

        rs.close();
      }

      int iCount = 0;
      // Grand total runs the patron-type, college and level queries separately and concatenates
      // their rows. A borrower with both a patron type and a curriculum record can therefore
      // appear in more than one section. iCount sums the counts of all rows.
      if (bolIsGrandTotal) {
        strSQLQuery = " select id_number , fname, mname, lname, patron_type, null , count(*) " +
           " from lms_book_issue " +
           " join lms_lc_main on (lms_lc_main.book_index = lms_book_issue.book_index) ";
        strSQLQuery = strSQLQuery +
           " join user_table on (user_table.user_index = lms_book_issue.user_index) " +
           " join LMS_USER_PATRON_TYPE on (LMS_USER_PATRON_TYPE.user_index = lms_book_issue.user_index) " +
           " join LMS_PATRON_TYPE on (LMS_PATRON_TYPE.patron_type_index = LMS_USER_PATRON_TYPE.patron_type_index) " +
           " where " + strSearchCon + strExtraCon +
           " and lms_lc_main.is_valid = 1 ";

        // When a grand total comes with a c_index, the patron query narrows by classification
        // (ddc_lc_code 1) or by patron type index. The college query narrows by c_index and the
        // level query by g_level.
        if (WI.getStrValue(strIndex).length() > 0) {
          if (bolDDCLCCode)
            strSQLQuery = strSQLQuery+" and lms_lc_main.classification_no_int = "+strIndex;
          else
            strSQLQuery = strSQLQuery + " and LMS_USER_PATRON_TYPE.PATRON_TYPE_INDEX = " +
               strIndex;
        }
        if (WI.getStrValue(strSubjectArea).length() > 0) {
          if (bolBySubjectArea)
            strSQLQuery = strSQLQuery + " and classification_no_int=" +
               strSubjectArea;
          else
            strSQLQuery = strSQLQuery + " and book_loc_index = " +
               strSubjectArea;

        }
        strSQLQuery = strSQLQuery + " group by id_number, fname, mname, lname, patron_type " +
           " order by lname";

        rs = dbOP.executeQuery(strSQLQuery);
        while (rs.next()) {
          vRetResult.addElement(rs.getString(1));
          vRetResult.addElement(WebInterface.formatName(rs.getString(2),rs.getString(3),rs.getString(4),4));
          vRetResult.addElement(rs.getString(5));
          vRetResult.addElement(rs.getString(6));
          vRetResult.addElement(rs.getString(7));
          iCount += rs.getInt(7);
        }
        rs.close();


        strSQLQuery = " select id_number , fname, mname, lname, course_code, year_level , count(*) "+
                           " from lms_book_issue "+
                           " join lms_lc_main on (lms_lc_main.book_index = lms_book_issue.book_index) ";
        strSQLQuery = strSQLQuery +" join user_table on (user_table.user_index = lms_book_issue.user_index) " +
           " join stud_curriculum_hist on (stud_curriculum_hist.user_index = lms_book_issue.user_index) " +
           " join course_offered on (course_offered.course_index = stud_curriculum_hist.course_index) "+
           " where " + strSearchCon + strExtraCon +
           " and lms_lc_main.is_valid = 1 ";

        if (WI.getStrValue(strIndex).length() > 0) {
          if (bolDDCLCCode)
            strSQLQuery = strSQLQuery+" and lms_lc_main.classification_no_int = "+strIndex;
          else
            strSQLQuery = strSQLQuery + " and c_index = " +
               strIndex;
        }

        strSQLQuery = strSQLQuery +
          " and stud_curriculum_hist.sy_from = lms_book_issue.sy_from "+
          " and stud_curriculum_hist.semester = lms_book_issue.semester " +
          " and stud_curriculum_hist.is_valid = 1 "+
          " and classification_no_int is not null ";

        if (WI.getStrValue(strSubjectArea).length() > 0) {
          if (bolBySubjectArea)
            strSQLQuery = strSQLQuery + " and classification_no_int=" +
               strSubjectArea;
          else
            strSQLQuery = strSQLQuery + " and book_loc_index = " +
               strSubjectArea;
        }

        // department limits the college rows to one course; the patron and level queries ignore
        // it.
        if( strCourseIndex.length() > 0) {
          strSQLQuery = strSQLQuery +  " and stud_curriculum_hist.course_index = "+strCourseIndex;
        }

        strSQLQuery = strSQLQuery + " group by id_number , fname, mname, lname, course_code, year_level " +
           " order by lname";
        
        rs = dbOP.executeQuery(strSQLQuery);
        while (rs.next()) {
          vRetResult.addElement(rs.getString(1));
          vRetResult.addElement(WebInterface.formatName(rs.getString(2),rs.getString(3),rs.getString(4),4));
          vRetResult.addElement(rs.getString(5));
          vRetResult.addElement(rs.getString(6));
          vRetResult.addElement(rs.getString(7));
          iCount += rs.getInt(7);
        }
        rs.close();

        strSQLQuery = " select id_number , fname, mname, lname, level_name, year_level , count(*) "+
                      " from lms_book_issue "+
                      " join lms_lc_main on (lms_lc_main.book_index = lms_book_issue.book_index) ";
        strSQLQuery = strSQLQuery + " join user_table on (user_table.user_index = lms_book_issue.user_index) "+
                      " join stud_curriculum_hist on (stud_curriculum_hist.user_index = lms_book_issue.user_index) "+
                      " join bed_level_info on (g_level = year_level)"+
                      " where "+strSearchCon+strExtraCon+" and course_index = 0 "+
                      " and lms_lc_main.is_valid = 1 ";

        if (WI.getStrValue(strIndex).length() > 0) {
          if(bolDDCLCCode)
            strSQLQuery = strSQLQuery+" and lms_lc_main.classification_no_int = "+strIndex;
          else
            strSQLQuery = strSQLQuery + " and g_level = " + strIndex;
        }

        strSQLQuery = strSQLQuery + " and stud_curriculum_hist.sy_from = lms_book_issue.sy_from "+
          " and stud_curriculum_hist.semester = lms_book_issue.semester "+
          " and stud_curriculum_hist.is_valid = 1 "+
          " and classification_no_int is not null ";

        if (WI.getStrValue(strSubjectArea).length() > 0) {
          if (bolBySubjectArea)
            strSQLQuery = strSQLQuery + " and classification_no_int=" +
               strSubjectArea;
          else
            strSQLQuery = strSQLQuery + " and book_loc_index = " +
               strSubjectArea;
        }
        strSQLQuery = strSQLQuery +
           " group by id_number,fname, mname, lname, level_name, year_level " +
           " order by lname";

        rs = dbOP.executeQuery(strSQLQuery);
        while (rs.next()) {
          vRetResult.addElement(rs.getString(1));
          vRetResult.addElement(WebInterface.formatName(rs.getString(2),rs.getString(3),rs.getString(4),4));
          vRetResult.addElement(rs.getString(5));
          vRetResult.addElement(rs.getString(6));
          vRetResult.addElement(rs.getString(7));
          iCount += rs.getInt(7);
        }
        rs.close();
        if (vRetResult.size() == 0) {
          strErrMsg = "No result found.";
          return null;
        }

        // The total is inserted last, at index 0, ahead of all rows.
        vRetResult.insertElementAt(Integer.toString(iCount), 0);

        return vRetResult;

      }

      // The select list follows the resolved group. With ddc_lc_code 1 the last assignment wins,
      // selecting nulls for label and level, which then come from vUserTypeList. Column 8 is the
      // user index used for that lookup.
      if (bolIsCollege)
        strSQLQuery = " select id_number , fname, mname, lname, course_code, year_level , count(*), lms_book_issue.user_index ";
      if (bolIsBasic)
        strSQLQuery = " select id_number , fname, mname, lname, level_name, year_level , count(*), lms_book_issue.user_index ";
      if (bolIsPatron)
        strSQLQuery = " select id_number , fname, mname, lname, patron_type, null , count(*), lms_book_issue.user_index ";
      if (bolDDCLCCode)
        strSQLQuery = " select id_number , fname, mname, lname, null, null , count(*), lms_book_issue.user_index ";

      strSQLQuery = strSQLQuery +" from lms_book_issue "+
                    " join lms_lc_main on (lms_lc_main.book_index = lms_book_issue.book_index) "+
                    " join user_table on (user_table.user_index = lms_book_issue.user_index) ";

      // The curriculum table is joined only for college and basic-education groups. Patron and
      // classification queries read user_table and the issue alone.
      if (!bolIsPatron && !bolDDCLCCode)
        strSQLQuery = strSQLQuery + " join stud_curriculum_hist on (stud_curriculum_hist.user_index = lms_book_issue.user_index) ";

      if (bolIsCollege)
        strSQLQuery = strSQLQuery + " join course_offered on (course_offered.course_index = stud_curriculum_hist.course_index) ";
      else
      if (bolIsBasic)
        strSQLQuery = strSQLQuery + " join bed_level_info on (g_level = year_level) ";
      else
      if (bolIsPatron)
        strSQLQuery = strSQLQuery + " join LMS_USER_PATRON_TYPE on (LMS_USER_PATRON_TYPE.user_index = lms_book_issue.user_index) "+
                      " join LMS_PATRON_TYPE on (LMS_PATRON_TYPE.patron_type_index = LMS_USER_PATRON_TYPE.patron_type_index)";

      strSQLQuery = strSQLQuery +
                    " where "+strSearchCon+strExtraCon+
                    " and lms_lc_main.is_valid = 1 ";
      // Group filter: a classification value, a college c_index, a basic-education g_level (with
      // course_index 0), or a patron type index.
      if ( strIndex.length() > 0 && !bolIsGrandTotal) {
        if (bolDDCLCCode)
          strSQLQuery = strSQLQuery+" and lms_lc_main.classification_no_int = "+strIndex;
        else
        if (bolIsCollege)
          strSQLQuery = strSQLQuery + " and c_index = " + strIndex;
        else
        if (bolIsBasic)
          strSQLQuery = strSQLQuery + " and course_index = 0 and g_level = " + strIndex;
        else
        if (bolIsPatron)
          strSQLQuery = strSQLQuery + " and LMS_USER_PATRON_TYPE.PATRON_TYPE_INDEX = " + strIndex;
      }

      // The curriculum term match is added only where the curriculum table is joined.
      if (!bolIsPatron && !bolDDCLCCode) {
        strSQLQuery = strSQLQuery +
          " and stud_curriculum_hist.sy_from = lms_book_issue.sy_from "+
          " and stud_curriculum_hist.semester = lms_book_issue.semester " +
          " and stud_curriculum_hist.is_valid = 1 "+
          " and classification_no_int is not null ";
      }

      if (WI.getStrValue(strSubjectArea).length() > 0) {
        if (bolBySubjectArea)
          strSQLQuery = strSQLQuery + " and classification_no_int=" +
             strSubjectArea;
        else
          strSQLQuery = strSQLQuery + " and book_loc_index = " +
             strSubjectArea;
      }

      // department refers to stud_curriculum_hist, which is joined only for college and
      // basic-education groups.
      if( strCourseIndex.length() > 0) {
        strSQLQuery = strSQLQuery +  " and stud_curriculum_hist.course_index = "+strCourseIndex;
      }

      if (bolIsCollege)
        strSQLQuery = strSQLQuery + " group by id_number , fname, mname, lname, course_code, year_level ";
      if (bolIsBasic)
        strSQLQuery = strSQLQuery + " group by id_number, fname, mname, lname, level_name, year_level ";
      if (bolIsPatron)
        strSQLQuery = strSQLQuery + " group by id_number, fname, mname, lname, patron_type ";
      if (bolDDCLCCode)
        strSQLQuery = strSQLQuery + " group by id_number, fname, mname, lname ";

      // The user index is added to every GROUP BY, so each borrower's count stays separate and
      // column 8 can be selected.
      strSQLQuery = strSQLQuery + ", lms_book_issue.user_index order by lname";

      // Closes any result set still referenced from the lookup queries; when none ran, rs is null.
      if (rs != null)
        rs.close();

      rs = dbOP.executeQuery(strSQLQuery);
      int iIndexOf = 0;
      String strCourse = null;
      String strYearLevel = null;
      while (rs.next()) {
        strCourse = null;
        strYearLevel = null;
        vRetResult.addElement(rs.getString(1));
        vRetResult.addElement(WebInterface.formatName(rs.getString(2),rs.getString(3),rs.getString(4),4));
        // When the lookup list exists, label and level come from it by user index, and a user
        // missing from it gets nulls. Otherwise they come from columns 5 and 6.
        if (vUserTypeList.size()>0) {
          iIndexOf = vUserTypeList.indexOf( rs.getString(8) );
          if (iIndexOf > -1) {
            strCourse = (String)vUserTypeList.elementAt(iIndexOf + 1);
            strYearLevel = (String)vUserTypeList.elementAt(iIndexOf + 2);
          }
        }
        else {
          strCourse = rs.getString(5);
          strYearLevel = rs.getString(6);
        }

        vRetResult.addElement(strCourse);
        vRetResult.addElement(strYearLevel);
        vRetResult.addElement(rs.getString(7));
        iCount += rs.getInt(7);

      }
      rs.close();

      if(vRetResult.size() == 0) {
        strErrMsg = "No result found.";
        return null;
      }

      vRetResult.insertElementAt(Integer.toString(iCount), 0);

      return vRetResult;
    }catch (SQLException sqlE) {
      sqlE.printStackTrace();
      strErrMsg = "Error in SQL Query.";
      System.out.println(strSQLQuery);
    }
    return null;
  }

  /**
   * Lists one patron's library attendance, newest term and time first, as 5-element rows. The
   * fields are sy_from, semester, formatted time_in, time_in_date as a java.sql.Date object, and
   * time_in_24 as a Double. sy_from and offering_sem can narrow the list.
   */
  public Vector viewStudentLibAttendance(DBOperation dbOP, HttpServletRequest req, String strUserIndex) {

    String strSQLQuery  = null;
    ResultSet rs        = null;
    Vector   vRetResult = new Vector();
    WebInterface WI = new WebInterface(req);


    if (strUserIndex.length() == 0) {
      strErrMsg = "Patron information is missing.";
      return null;
    }
    // strUserIndex is dereferenced before any check, so it must not be null, and it must be digits
    // because it is spliced into the query.
    if (!isNumeric(strUserIndex)) {
      strErrMsg = "Invalid patron reference.";
      return null;
    }

    String strCon = "";
    String strSYFrom  = WI.fillTextValue("sy_from");
    String strSem     = WI.fillTextValue("offering_sem");
    // Both optional filters are spliced into SQL, so each must be digits when given.
    if ((strSYFrom.length() > 0 && !isNumeric(strSYFrom)) ||
        (strSem.length() > 0 && !isNumeric(strSem))) {
      strErrMsg = "Invalid sy/term information.";
      return null;
    }
    if ( strSYFrom.length() > 0) {
      strCon = strCon + " and sy_from = "+strSYFrom;
    }

    if (strSem.length() > 0)
      strCon = strCon + " and semester = "+strSem;

    try {
      strSQLQuery = "select sy_from, semester , time_in, time_in_date, time_in_24 from lms_attendance " +
                    " where user_index = "+strUserIndex + strCon +
                    " order by sy_from desc , semester desc, time_in desc";

      rs = dbOP.executeQuery(strSQLQuery);

      while( rs.next() ) {
        vRetResult.addElement(rs.getString(1));
        vRetResult.addElement(rs.getString(2));
        // time_in is read as a long and formatted with WI.formatDateTime.
        vRetResult.addElement(WI.formatDateTime(rs.getLong(3), 4));
        vRetResult.addElement(rs.getDate(4));
        vRetResult.addElement(new Double(rs.getDouble(5)));
      }

      rs.close();

      // No rows sets the message and returns null; an SQL failure returns an empty Vector.
      if ( vRetResult.size() != 0)
        return vRetResult;

      strErrMsg = "No Result Found.";
    }
    catch (SQLException sqlE) {
      sqlE.printStackTrace();
      System.out.println(strSQLQuery);
      strErrMsg = "Error in SQL Query.";
      System.out.println(strSQLQuery);
      return new Vector();
    }

    return null;
  }





  /**
   * Runs the book-type inventory screen according to iAction. Action 3 lists one book by
   * info_index, 4 lists untyped books at LOC_INDEX, and 5 lists books at LOC_INDEX with type
   * MATERIAL_TYPE_INDEX. Action 0 clears one book's type and 2 sets it from MATERIAL_TYPE_INDEX.
   * Any other value sets MATERIAL_TYPE_INDEX_NEW on each book named in save_1 onward. Listings
   * return a paged Vector. Changes return an empty Vector, as does an SQL failure after rollback,
   * so only strErrMsg tells success from failure.
   */
  public Vector operateOfInventory(DBOperation dbOP, HttpServletRequest req, int iAction) {
    String strSQLQuery  = null;
    Vector vRetResult = new Vector();
    WebInterface WI = new WebInterface(req);

    // jumpto selects the page; a blank or '0' value becomes page 1.
    String strJumpTo = WI.getStrValue(WI.fillTextValue("jumpto"), "0");
    // Printing turns paging off with a page size of 0 on this instance and starts at page 1.
    if(WI.fillTextValue("print_pg").compareTo("1") == 0) {
      defSearchSize = 0;
      strJumpTo = "1";
    }
    if (strJumpTo.compareTo("0") == 0 )
      strJumpTo = "1";

    String strLocIndex = WI.fillTextValue("LOC_INDEX");
    // Every action except 3 needs a numeric LOC_INDEX; action 3 finds its book by index alone.
    if (iAction != 3) {
      if (strLocIndex.length() == 0) {
        strErrMsg = "Library location is missing.";
        return null;
      }
      if (!isNumeric(strLocIndex)) {
        strErrMsg = "Invalid library location reference.";
        return null;
      }
    }

    String strBookIndex = WI.fillTextValue("info_index");
    // Actions 3, 0 and 2 each address one book and need a numeric info_index.
    if (iAction == 3 || iAction == 0 || iAction == 2) {
        if ( strBookIndex.length() == 0) {
          strErrMsg = "Book information reference is missing.";
          return null;
        }
        if (!isNumeric(strBookIndex)) {
          strErrMsg = "Invalid book information reference.";
          return null;
        }
    }

    String strBookType = null;
    try {
      if( iAction == 4 || iAction == 3 || iAction == 5) {

        if (iAction == 5) {
          strBookType = WI.fillTextValue("MATERIAL_TYPE_INDEX");
          if( strBookType.length() == 0) {
            strErrMsg = "Please specify book type.";
            return null;
          }
          if (!isNumeric(strBookType)) {
            strErrMsg = "Invalid book type.";
            return null;
          }
        }


        // Selects 18 columns, the width passed to the paged executeQuery below, and distinct
        // removes repeats produced by the joins. The publisher join is outer, so books without a
        // publisher still appear.
        strSQLQuery =   " select distinct book_index, accession_no, barcode_no, book_title, book_sub_title,  book_edtion, book_isbn, material_type, icon_name, author_name, publisher, publisher_place,  material_type_pd_index, loc_name, location, call_number, lms_lc_main.loc_index, is_book_type "+
         " from lms_lc_main "+
         " join lms_library_loc on (lms_library_loc.loc_index = lms_lc_main.loc_index) "+
         " join lms_book_loc on (lms_book_loc.book_loc_index = lms_lc_main.book_loc_index) "+
         " left join lms_lc_publisher on (lms_lc_publisher.publisher_index = lms_lc_main.publisher_index) "+
         " join LMS_MAT_TYPE on (LMS_MAT_TYPE.material_type_index = lms_lc_main.material_type_index) "+
         " where lms_lc_main.is_valid = 1 ";

        if (iAction != 3)
          strSQLQuery = strSQLQuery + " and lms_lc_main.loc_index = "+strLocIndex;

        if (iAction == 3)
          strSQLQuery = strSQLQuery + " and book_index = "+strBookIndex;

        // Action 5 filters by type value and action 4 keeps only untyped books; action 3 has no
        // type filter.
        if (iAction == 5)
          strSQLQuery = strSQLQuery + " and is_book_type = "+strBookType;
        else
        if (iAction == 4)
          strSQLQuery = strSQLQuery + " and is_book_type is null ";

        strSQLQuery = strSQLQuery + " order by book_title";

        // Inherited paged query: strJumpTo picks the page and defSearchSize the page size. A null
        // or empty result becomes 'No Result Found.'
        vRetResult = executeQuery(strSQLQuery,18,dbOP,strJumpTo,defSearchSize);
        if(vRetResult == null || vRetResult.size() == 0 ) {
          strErrMsg = "No Result Found.";
          return null;
        }

        return vRetResult;
      }

      if ( iAction == 0 ) {
        //clear the book type.
        strSQLQuery = " update lms_lc_main set is_book_type = null where is_valid = 1 and book_index = "+strBookIndex;
        // A -1 result is turned into an SQLException so the catch block rolls back and sets the
        // message.
        if (dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1)
          throw new SQLException();

        return new Vector();
      }

      if (iAction == 2) {
        strBookType = WI.fillTextValue("MATERIAL_TYPE_INDEX");
        if( strBookType.length() == 0) {
          strErrMsg = "Please specify book type.";
          return null;
        }
        if (!isNumeric(strBookType)) {
          strErrMsg = "Invalid book type.";
          return null;
        }
        strSQLQuery = "update lms_lc_main set is_book_type = "+strBookType+" where is_valid = 1 and book_index = "+strBookIndex;
        if (dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1)
          throw new SQLException();
        return new Vector();
      }

      // The remaining actions are the bulk update from the selection form.
      strBookType = WI.fillTextValue("MATERIAL_TYPE_INDEX_NEW");
      if( strBookType.length() == 0) {
        strErrMsg = "Please specify book type.";
        return null;
      }
      if (!isNumeric(strBookType)) {
        strErrMsg = "Invalid book type.";
        return null;
      }

      // item_count is the number of rows on the form; an empty or 0 value stops here.
      int iMaxItems = Integer.parseInt(WI.getStrValue(WI.fillTextValue("item_count"), "0"));
      if (iMaxItems == 0) {
        strErrMsg = "No list found.";
        return null;
      }
//check that at least one item is selected
      int iTemp = 0;
      // Checks save_1 to save_(item_count - 1) for at least one value before any update runs; the
      // loop stops at the first one found.
      for(int i = 1; i < iMaxItems; ++i) {
        if (WI.fillTextValue("save_"+i).length() > 0) {
          ++iTemp;
          break;
        }
      }

      if (iTemp == 0) {
        strErrMsg = "Please select atleast one item to add.";
        return null;
      }

      // The type is spliced in once, after its digit check, and each book index is bound
      // separately.
      strSQLQuery = " update lms_lc_main set is_book_type = "+strBookType+" where book_index = ? and is_valid = 1 ";
      PreparedStatement pstmtUpdate = dbOP.getPreparedStatement(strSQLQuery);

      // Blank checkboxes are skipped; each selected index is updated by its own statement on dbOP.
      for(int i = 1; i < iMaxItems; ++i) {
        strBookIndex = WI.fillTextValue("save_"+i);
        if (strBookIndex.length() == 0)
          continue;
        pstmtUpdate.setString(1, strBookIndex);
        pstmtUpdate.executeUpdate();
      }
    }catch (SQLException sqlE) {
      // Rolls back on dbOP, then falls through to return an empty Vector with strErrMsg set.
      dbOP.rollbackOP();
      sqlE.printStackTrace();
      System.out.println(strSQLQuery);
      strErrMsg = "Error in SQL Query.";
      System.out.println(strSQLQuery);
    }
    return new Vector();
  }

}

/*
 * Library circulation helpers that read patron, loan, fine and book records through a
 * caller-supplied DBOperation. Results come back as flat Vectors or String arrays, and callers
 * index their positions directly. Each lookup builds SQL text, walks and closes a ResultSet, and
 * on failure stores a message in strErrMsg and returns null, so callers read getErrMsg() after a
 * null result. getUserBookIssueInfo passes each open loan to overDue, which counts late days or
 * hours, optionally skipping holidays and weighting days by weekday working hours from
 * MgmtCirculation. getDetailedBookInfo merges CatalogLibCol data with getNoOfCopy,
 * getOrUpdateBookStatus and getBookIssueInfo.
 */
package lms;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import utility.CommonUtil;
import utility.ConversionTable;
import utility.DBOperation;
import utility.ErrorLog;
import utility.WebInterface;

/**
 * Holds per-instance state (last error message and the basic-education flag), so one instance
 * should serve one request flow; results of one call can be overwritten by the next.
 */
public class LmsUtil {
	/**
	 * Message from the most recent failing call. The constructor resets it, but no successful call
	 * clears it, so it is meaningful only right after a method has returned null.
	 */
	private String strErrMsg = null;
	/**
	 * Written only through setIsBasic, which getLibraryUserInfoBasic calls when it finds a
	 * student's latest enrollment; a lookup for staff leaves the previous value in place.
	 */
	private boolean bolIsBasic = false;
	/**
	 * Reset to zero by the constructor and read by getElemCount; no method here changes it
	 * afterwards.
	 */
	private int iELemCount = 0;

	public LmsUtil() {
		strErrMsg = null;
		iELemCount = 0;
	}

	public int getElemCount() {
		return iELemCount;
	}

	public String getErrMsg() {
		return strErrMsg;
	}

	/**
	 * Reports the flag stored by the last getLibraryUserInfoBasic call that resolved a student,
	 * false if none has.
	 */
	public boolean bolIsBasic() {
		return this.bolIsBasic;
	}

	public void setIsBasic(boolean bolIsBasic) {
		this.bolIsBasic = bolIsBasic;
	}

	/**
	 * Builds a 16-element profile: [0] "1" student or "0" other, [1] ID number, [2..4] first,
	 * middle, last name, [5] patron type name, [6] course, grade level or college, [7] major or
	 * department, [8] year level or null, [9] patron type index, [10] birth date, [11] gender,
	 * [12] joined address, [13] phone, [14] email, [15] block status. Students must be enrolled in
	 * the given school year and semester; staff need a valid INFO_FACULTY_BASIC row. Any missing
	 * piece sets strErrMsg and returns null.
	 */
	public Vector getLibraryUserInfo(DBOperation dbOP, String strUserIndex, String strSYFrom, String strSYTo, String strSemester) {
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();
		String strPatronTypeIndex = null;
		String strBirthDate = null, strGender = null, strContactInfo = null, strContactNo = null, strEmail = null;
		String strBlockStatus = null;

		boolean bolIsStud = false;
		// Indexed directly by the numeric semester, so "0" yields Summer and "4" the last entry;
		// it is used only to word the not-enrolled message.
		String[] astrConvertToSem = { "Summer", "1st Sem", "2nd Sem", "3rd Sem","4th Sem" };

		// strUserIndex is appended into the SQL text as is, so it must hold a numeric user index.
		strSQLQuery = new StringBuffer("select AUTH_TYPE_INDEX,ID_NUMBER, fname,mname,lname from user_table where user_index = ")
				.append(strUserIndex).toString();

		try {
			rs = dbOP.executeQuery(strSQLQuery);
			if (rs.next()) {
				// An AUTH_TYPE_INDEX of 4 is the only value treated as a student; every other
				// value follows the staff path below.
				if (rs.getInt(1) == 4) {
					vRetResult.addElement("1");// don't edit 1 is student
					bolIsStud = true;
				} else
					vRetResult.addElement("0");// other than a stud is all '0'

				vRetResult.addElement(rs.getString(2));
				vRetResult.addElement(rs.getString(3));
				vRetResult.addElement(rs.getString(4));
				vRetResult.addElement(rs.getString(5));

			}
			rs.close();
			// An unknown user leaves the vector empty; that emptiness is the only not-found test
			// here.
			if (vRetResult.size() == 0) {
				strErrMsg = "User information not found.";
				return null;
			}
			if (bolIsStud) {
				vRetResult.addElement("STUDENT");
				// Students share one patron type looked up by the name 'Student', so if that row
				// is missing the whole lookup fails instead of continuing with a null index.
				strPatronTypeIndex = dbOP.mapOneToOther("LMS_PATRON_TYPE", "PATRON_TYPE", "'Student'", "PATRON_TYPE_INDEX", null);
				if (strPatronTypeIndex == null) {
					strErrMsg = "Student patron type does not exist. Please ask admin to create student patron type.";
					return null;
				}
			} else {
				strSQLQuery = new StringBuffer()
						.append("select PATRON_TYPE,LMS_PATRON_TYPE.PATRON_TYPE_INDEX from LMS_PATRON_TYPE join LMS_USER_PATRON_TYPE on (LMS_USER_PATRON_TYPE.PATRON_TYPE_INDEX = LMS_PATRON_TYPE.PATRON_TYPE_INDEX) where user_index = ")
						.append(strUserIndex).toString();
				rs = dbOP.executeQuery(strSQLQuery);
				// A staff member with no assigned patron type still proceeds: position 5 becomes
				// null, and the patron type index appended at the end stays null.
				if (rs.next()) {
					vRetResult.addElement(rs.getString(1).toUpperCase());
					strPatronTypeIndex = rs.getString(2);
				} else
					vRetResult.addElement(null);
				rs.close();
			}

			// get existing course and cur index.
			if (bolIsStud) {
				// first get GRADE Level.
				strSQLQuery = "select g_level, level_name from bed_level_info order by g_level";
				rs = dbOP.executeQuery(strSQLQuery);
				// Flattened pairs of g_level then level_name, ordered by g_level, used below to
				// turn a year level into a level name for rows that have no course.
				Vector vGradeLevel = new Vector();
				while (rs.next()) {
					vGradeLevel.addElement(rs.getString(1));
					vGradeLevel.addElement(rs.getString(2));
				}
				rs.close();

				// Only sy_from and semester filter the enrollment; strSYTo is not part of the
				// query and is used only in the error message.
				strSQLQuery = new StringBuffer().append("select course_name, major_name,degree_type, year_level,")
						.append("INFO_PERSONAL.gender,INFO_PERSONAL.dob, INFO_CONTACT.CON_TEL,CON_EMAIL,CON_HOUSE_NO,CON_CITY, CON_PROVIENCE,CON_COUNTRY,CON_ZIP  ")
						.append(" from stud_curriculum_hist ")
						.append(" left join course_offered on (course_offered.course_index = stud_curriculum_hist.course_index) ")
						.append(" left join major on (major.major_index = stud_curriculum_hist.major_index) ")
						.append(" left join INFO_CONTACT on (INFO_CONTACT.user_index = stud_curriculum_hist.user_index) ")
						.append(" left join INFO_PERSONAL on (INFO_PERSONAL.user_index = stud_curriculum_hist.user_index) ")
						.append(" where stud_curriculum_hist.is_valid = 1 and sy_from =  ").append(strSYFrom).append(" and semester = ")
						.append(strSemester).append(" and stud_curriculum_hist.user_index = ").append(strUserIndex).toString();

				rs = dbOP.executeQuery(strSQLQuery);
				if (rs.next()) {
					// A null course name means the enrollment has no course, so the year level is
					// mapped to its level name. Example: pairs "1","Kinder","2","Grade 1" and
					// year_level "2" give indexOf 2, and element 3 is "Grade 1". Major and year
					// level are then null.
					if (rs.getString(1) == null) {
						vRetResult.addElement(vGradeLevel.elementAt(vGradeLevel.indexOf(rs.getString(4))+1)); //KINDER GARDEN 1 GRADE 1 stands on different level.
						vRetResult.addElement(null);
						vRetResult.addElement(null);
					} else {
						vRetResult.addElement(rs.getString(1));
						vRetResult.addElement(rs.getString(2));
						
						// Only degree types 0, 2 and 3 keep the year level at position 8; any
						// other type stores null there.
						int iDegreeType = rs.getInt(3);
						if (iDegreeType == 0 || iDegreeType == 2 || iDegreeType == 3)
							vRetResult.addElement(rs.getString(4));
						else
							vRetResult.addElement(null);
						 
					}
					strGender = rs.getString(5);
					// A missing birth date stays null; otherwise it is formatted by
					// ConversionTable.convertMMDDYYYY.
					if(rs.getDate(6) == null)
						strBirthDate = null; 
					else
						strBirthDate = ConversionTable.convertMMDDYYYY(rs.getDate(6));
					
					strContactNo = rs.getString(7);
					strEmail = rs.getString(8);
					// House number, city, province, country and zip are joined with commas, and
					// null parts are skipped. Example: "12", null, "Cebu", null, "6000" gives
					// "12,Cebu,6000"; all five null leaves the address null.
					if (rs.getString(9) != null)// concatenate string here.
						strContactInfo = rs.getString(9);
					if (rs.getString(10) != null) {
						if (strContactInfo == null)
							strContactInfo = rs.getString(10);
						else
							strContactInfo = strContactInfo + "," + rs.getString(10);

					}
					if (rs.getString(11) != null) {
						if (strContactInfo == null)
							strContactInfo = rs.getString(11);
						else
							strContactInfo = strContactInfo + "," + rs.getString(11);
					}
					if (rs.getString(12) != null) {
						if (strContactInfo == null)
							strContactInfo = rs.getString(12);
						else
							strContactInfo = strContactInfo + "," + rs.getString(12);

					}
					if (rs.getString(13) != null) {
						if (strContactInfo == null)
							strContactInfo = rs.getString(13);
						else
							strContactInfo = strContactInfo + "," + rs.getString(13);

					}
				} else {
					// No enrollment row for the term is an error for students, and the message
					// names the school year and the semester word.
					rs.close();
					strErrMsg = "Student is not enrolled in the current school year " + strSYFrom + " - " + strSYTo + " ("
							+ astrConvertToSem[Integer.parseInt(strSemester)] + ")";
					return null;
				}
				rs.close();
			} else {
				// Staff data comes from the valid, undeleted INFO_FACULTY_BASIC row; college and
				// department are left joins, so their names can be null.
				strSQLQuery = new StringBuffer()
						.append("select c_name,d_name,GENDER,DOB,TEL_NO,CON_ADDRESS ")
						.append(" from INFO_FACULTY_BASIC left join college on (INFO_FACULTY_BASIC.c_index = college.c_index) left join department on (INFO_FACULTY_BASIC.d_index = department.d_index)")
						.append(" where user_index=").append(strUserIndex).append(" and INFO_FACULTY_BASIC.is_valid = 1 and INFO_FACULTY_BASIC.is_del = 0").toString();
				rs = dbOP.executeQuery(strSQLQuery);

				if (rs.next()) {
					vRetResult.addElement(rs.getString(1));
					vRetResult.addElement(rs.getString(2));
					vRetResult.addElement(null);
					// Stored GENDER 0 becomes "M" and any other value, including a null read as 0
					// by getInt, follows the same test, so only 0 gives "M" and everything else
					// "F".
					if (rs.getInt(3) == 0)
						strGender = "M";
					else
						strGender = "F";
					
					if(rs.getDate(4) == null)
						strBirthDate = null; 
					else
						strBirthDate = ConversionTable.convertMMDDYYYY(rs.getDate(4));
					
					strContactNo = rs.getString(5);
					strContactInfo = rs.getString(6);
				} else {
					rs.close();
					strErrMsg = "Staff information not found. Please check profile information. ";
					return null;
				}
				rs.close();
			}

			// get the block status of the user here.
			strSQLQuery = new StringBuffer().append("select BLOCK_STATUS from lms_block_user where user_index = ").append(strUserIndex)
					.append(" and is_valid = 1 and is_del = 0 and block_status > 0").toString();
			// Only a valid, undeleted block with a status above 0 counts, and only the first row
			// read is used; no such row leaves the status null.
			rs = dbOP.executeQuery(strSQLQuery);
			if (rs.next()) {
				strBlockStatus = rs.getString(1);
			}
			rs.close();
		} catch (SQLException sqlE) {
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = new StringBuffer().append("Error in sql Query : ").append(strSQLQuery).toString();
			ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.lmsUtil", "getLibraryUserInfo(..)");
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
			return null;
		}
		// These seven values are appended only after every query has succeeded, so a non-null
		// result always has all 16 positions.
		vRetResult.addElement(strPatronTypeIndex);
		vRetResult.addElement(strBirthDate);
		vRetResult.addElement(strGender);
		vRetResult.addElement(strContactInfo);
		vRetResult.addElement(strContactNo);
		vRetResult.addElement(strEmail);
		vRetResult.addElement(strBlockStatus);
		return vRetResult;
	}

	/**
	 * Returns a summary for the circulation screen: [0] student flag, [1] ID, [2..4] names, [5]
	 * patron type name, [6..8] course-or-level, year level, term text (students) or college,
	 * department, resign date (staff), then patron type index, contact HTML, block status, open
	 * loans, overdue count, active reservations, reservations with status 1, fine balance and four
	 * null placeholders. It finds the student's latest enrollment itself, with no term passed in.
	 */
	public Vector getLibraryUserInfoBasic(DBOperation dbOP, String strUserIndex) {
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();
		String strPatronTypeIndex = null;
		String strContactInfo = null, strContactNo = null, strEmail = null;
		String strBlockStatus = null, strResignDate = null;
		String strSYFrom = null, strSYTo = null, strSemester = null;
		WebInterface WI = new WebInterface();

		boolean bolIsStud = false;
		// Indexed by the numeric semester to build the term text, so the semester value must lie
		// between 0 and 3.
		String[] astrConvertToSem = { "SU", "FS", "SS", "TS" };

		// Unlike getLibraryUserInfo, only valid users are found; EXPIRE_DATE is read to fill the
		// staff resign date.
		strSQLQuery = new StringBuffer("select AUTH_TYPE_INDEX,ID_NUMBER, fname,mname,lname,EXPIRE_DATE from user_table where is_valid = 1 and user_index = ")
				.append(strUserIndex).toString();

		try {
			rs = dbOP.executeQuery(strSQLQuery);
			if (rs.next()) {
				if (rs.getInt(1) == 4) {
					vRetResult.addElement("1");// don't edit 1 is student
					bolIsStud = true;
				} else
					vRetResult.addElement("0");// other than a stud is all '0'

				vRetResult.addElement(rs.getString(2));
				vRetResult.addElement(rs.getString(3));
				vRetResult.addElement(rs.getString(4));
				vRetResult.addElement(rs.getString(5));
				// A null EXPIRE_DATE leaves the resign date null.
				if (rs.getDate(6) != null)
					strResignDate = ConversionTable.convertMMDDYYYY(rs.getDate(6));
			}
			rs.close();
			if (vRetResult.size() == 0) {
				strErrMsg = "User information not found.";
				return null;
			}
			if (bolIsStud) {
				vRetResult.addElement("STUDENT");
				strPatronTypeIndex = dbOP.mapOneToOther("LMS_PATRON_TYPE", "PATRON_TYPE", "'Student'", "PATRON_TYPE_INDEX", null);
				if (strPatronTypeIndex == null) {
					strErrMsg = "Student patron type does not exist. Please ask admin to create student patron type.";
					return null;
				}
			} else {
				strSQLQuery = new StringBuffer()
						.append("select PATRON_TYPE,LMS_PATRON_TYPE.PATRON_TYPE_INDEX from LMS_PATRON_TYPE join LMS_USER_PATRON_TYPE on (LMS_USER_PATRON_TYPE.PATRON_TYPE_INDEX = LMS_PATRON_TYPE.PATRON_TYPE_INDEX) where user_index = ")
						.append(strUserIndex).toString();
				rs = dbOP.executeQuery(strSQLQuery);
				if (rs.next()) {
					vRetResult.addElement(rs.getString(1).toUpperCase());
					strPatronTypeIndex = rs.getString(2);
				} else
					vRetResult.addElement(null);
				rs.close();
			}

			// get existing course and cur index.
			if (bolIsStud) {
				// get latest info.
				strSQLQuery = new StringBuffer().append("select sy_from,sy_to,semester, course_index from stud_curriculum_hist ")
						.append(" join semester_sequence on (semester_sequence.SEMESTER_VAL = stud_curriculum_hist.semester) where user_index = ")
						.append(strUserIndex).append(" and is_valid = 1 order by sy_from desc,sem_order desc").toString();

				// Rows come sorted by sy_from then sem_order, both descending, so the first row
				// read is the student's latest term.
				rs = dbOP.executeQuery(strSQLQuery);
				// This local flag shadows the field; it is copied to the instance through
				// setIsBasic once enrollment is known.
				boolean bolIsBasic = false;
				if (rs.next()) {
					strSYFrom = rs.getString(1);
					strSYTo = rs.getString(2);
					strSemester = rs.getString(3);
					// A course index of "0" marks basic education, which switches the query below
					// to level names.
					bolIsBasic = rs.getString(4).equals("0");
				}
				rs.close();
				// A student with no valid enrollment at all is an error, since there is no term to
				// look up details for.
				if (strSYFrom == null) {
					strErrMsg = "Student enrollment information not found. Please contact System admin.";
					return null;
				}
				setIsBasic(bolIsBasic);

				// basic education uses level names instead of course and major.
				strSQLQuery = "select course_offered.course_code, major_name, degree_type,";
				// The basic-education select list puts a literal null where degree_type goes, so
				// both variants keep the same column positions and the reads of columns 4 to 13
				// below work for either.
				if (bolIsBasic)
					strSQLQuery = "select edu_level_name, level_name, null, ";
				strSQLQuery = strSQLQuery + " year_level,INFO_PERSONAL.gender,INFO_PERSONAL.dob, INFO_CONTACT.CON_TEL,CON_EMAIL,CON_HOUSE_NO,CON_CITY, CON_PROVIENCE,CON_COUNTRY,CON_ZIP  "
						+ " from stud_curriculum_hist ";
				// Basic education joins bed_level_info on the year level; otherwise course_offered
				// is joined and major is a left join, so a major may be null.
				if (bolIsBasic)
					strSQLQuery += " join bed_level_info on (bed_level_info.g_level = year_level)";
				else
					strSQLQuery += " join course_offered on (course_offered.course_index = stud_curriculum_hist.course_index) "
							+ " left join major on (major.major_index = stud_curriculum_hist.major_index) ";

				strSQLQuery = strSQLQuery
						+ " left join INFO_CONTACT on (INFO_CONTACT.user_index = stud_curriculum_hist.user_index) "
						+ " left join INFO_PERSONAL on (INFO_PERSONAL.user_index = stud_curriculum_hist.user_index) "
						+ " where stud_curriculum_hist.is_valid = 1 and sy_from = " + strSYFrom + " and semester = "
						+ strSemester + " and stud_curriculum_hist.user_index = " + strUserIndex;

				rs = dbOP.executeQuery(strSQLQuery);
				if (rs.next()) {
					// Position 6 is built by WebInterface.getStrValue from the major name, the
					// course text followed by ":::", an empty string and the course text.
					vRetResult.addElement(WI.getStrValue(rs.getString(2), rs.getString(1) + ":::", "", rs.getString(1)));

					int iDegreeType = rs.getInt(3);
					// For basic education the year level is turned into a label by
					// getBasicEducationLevelNew; otherwise degree types 0, 2 and 3 keep the raw
					// level and others store null.
					if (bolIsBasic)
						vRetResult.addElement(dbOP.getBasicEducationLevelNew(rs.getInt(4)));
					else if (iDegreeType == 0 || iDegreeType == 2 || iDegreeType == 3)
						vRetResult.addElement(rs.getString(4));
					else
						vRetResult.addElement(null);
					// Term text is the short semester code, then sy_from and sy_to; semester "1"
					// with sy_from A and sy_to B gives "FS, A-B".
					vRetResult.addElement(astrConvertToSem[Integer.parseInt(strSemester)] + ", " + strSYFrom + "-"
							+ strSYTo);
					strContactNo = rs.getString(7);
					strEmail = rs.getString(8);
					if (rs.getString(9) != null)// concatenate string here.
						strContactInfo = rs.getString(9);
					if (rs.getString(10) != null) {
						if (strContactInfo == null)
							strContactInfo = rs.getString(10);
						else
							strContactInfo = strContactInfo + "," + rs.getString(10);

					}
					if (rs.getString(11) != null) {
						if (strContactInfo == null)
							strContactInfo = rs.getString(11);
						else
							strContactInfo = strContactInfo + "," + rs.getString(11);
					}
					if (rs.getString(12) != null) {
						if (strContactInfo == null)
							strContactInfo = rs.getString(12);
						else
							strContactInfo = strContactInfo + "," + rs.getString(12);

					}
					if (rs.getString(13) != null) {
						if (strContactInfo == null)
							strContactInfo = rs.getString(13);
						else
							strContactInfo = strContactInfo + "," + rs.getString(13);

					}
					// Phone and email are appended after the address with "<br>" separators, so
					// the result is HTML. Example: address "12,Cebu" and phone "555" give
					// "12,Cebu<br>Tel#: 555".
					if(strContactNo != null && strContactNo.length() > 0) 
						if (strContactInfo == null)
							strContactInfo = "Tel#: " + strContactNo;
						else
							strContactInfo = strContactInfo + "<br>Tel#: " + strContactNo;
					
					if(strEmail != null && strEmail.length() > 0) 
						if (strContactInfo == null)
							strContactInfo = "Email: " + strEmail;
						else
							strContactInfo = strContactInfo + "<br>Email: " + strEmail;
				}
				rs.close();
			} else {
				// Staff rows take college and department at positions 6 and 7; address plus phone
				// becomes the contact HTML.
				strSQLQuery = new StringBuffer()
						.append("select c_name,d_name,GENDER,DOB,TEL_NO,CON_ADDRESS ")
						.append(" from INFO_FACULTY_BASIC left join college on (INFO_FACULTY_BASIC.c_index = college.c_index) left join department on (INFO_FACULTY_BASIC.d_index = department.d_index)")
						.append(" where user_index=").append(strUserIndex).append(" and INFO_FACULTY_BASIC.is_valid = 1 and INFO_FACULTY_BASIC.is_del = 0").toString();
				rs = dbOP.executeQuery(strSQLQuery);

				if (rs.next()) {
					vRetResult.addElement(rs.getString(1));
					vRetResult.addElement(rs.getString(2));
					
					strContactNo = rs.getString(5);
					strContactInfo = rs.getString(6);
					
					if(strContactNo != null && strContactNo.length() > 0) 
						if (strContactInfo == null)
							strContactInfo = "Tel#: " + strContactNo;
						else
							strContactInfo = strContactInfo + "<br>Tel#: " + strContactNo;
					
				} else {
					rs.close();
					strErrMsg = "Staff information not found. Please check profile information. ";
					return null;
				}
				rs.close();
				// Position 8 holds the resign date for staff, where students hold the term text.
				vRetResult.addElement(strResignDate);
			}

			// get the block status of the user here.
			strSQLQuery = new StringBuffer().append("select BLOCK_STATUS from lms_block_user where user_index = ").append(strUserIndex)
					.append(" and is_valid = 1 and is_del = 0 and block_status > 0").toString();
			// Block status is the first valid, undeleted block with a status above 0, null when
			// none exists.
			rs = dbOP.executeQuery(strSQLQuery);
			if (rs.next()) {
				strBlockStatus = rs.getString(1);
			}
			rs.close();

			// These three positions follow the profile fields for both students and staff.
			vRetResult.addElement(strPatronTypeIndex);
			vRetResult.addElement(strContactInfo);
			vRetResult.addElement(strBlockStatus);

			// how many is issued.
			strSQLQuery = new StringBuffer()
					.append("select date_issued, time_issued,TO_RETURN_DATE,TO_RETURN_TIME from lms_book_issue where  date_returned is null and user_index = ")
					.append(strUserIndex).toString();
			// Counts every loan not yet returned and, among them, which are overdue or due today.
			rs = dbOP.executeQuery(strSQLQuery);
			// The current time comes from getTodaysDate(27), parsed as a double and truncated to
			// an int so it can be compared with the stored return time.
			int iTotalIssued = 0, iDateDiff = 0, iTotalDue = 0, iTotalDueToday = 0, iRetTime = 0,
					iTimeNow = (int) Double.parseDouble(WI.getTodaysDate(27));
			String strTodaysDate = WI.getTodaysDate(1);
			while (rs.next()) {
				++iTotalIssued;

				// A compareDate result of 1 is counted as overdue at once; 0 means the due date is
				// today and the time decides; any other result is not counted.
				iDateDiff = ConversionTable.compareDate(strTodaysDate, WI.formatDate(rs.getDate(3), 1));
				if (iDateDiff == 1) {
					++iTotalDue;
					continue;
				}
				if (iDateDiff == 0) {// over due today
					iRetTime = (int) rs.getDouble(4);
					// On the due date, a return time of 24 or one equal to the current truncated
					// time counts as due today; a current time past the return time counts as
					// overdue. Example: return time 15 and current time 16 is overdue, current
					// time 15 is due today.
					if (iRetTime == 24) {
						++iTotalDueToday;
						continue;
					}
					if (iTimeNow == iRetTime) {
						++iTotalDueToday;
						continue;
					}
					if (iTimeNow > iRetTime)
						++iTotalDue;
				}

			}
			rs.close();
			vRetResult.addElement(Integer.toString(iTotalIssued));
			// The due-today count is shown in parentheses only when non-zero, for example "3 (1)"
			// for three overdue and one due today.
			if (iTotalDueToday > 0) {
				vRetResult.addElement(Integer.toString(iTotalDue) + " (" + Integer.toString(iTotalDueToday) + ")");
			} else
				vRetResult.addElement(Integer.toString(iTotalDue));

			// get reserved....
			strSQLQuery = new StringBuffer()
					.append("select count(*),reservation_stat from LMS_GEN_RESERVE where  user_index = ")
					.append(strUserIndex).append(" and (reservation_stat = 1 or reservation_stat = 2) and expire_date >='")
					.append(WI.getTodaysDate()).append("' group by reservation_stat").toString();
			// Reservations with status 1 or 2 that have not expired are counted per status.
			rs = dbOP.executeQuery(strSQLQuery);
			// The loan counters are reused: iTotalIssued becomes the total across both statuses
			// and iTotalDue the status-1 count alone. Example: 2 rows with status 1 and 1 with
			// status 2 give "3" and "2".
			iTotalIssued = 0;
			iTotalDue = 0;
			while(rs.next()){
				iTotalIssued+=rs.getInt(1);
				if(rs.getInt(2)==1)
					iTotalDue = rs.getInt(1);
			}
			rs.close();
			vRetResult.addElement(Integer.toString(iTotalIssued));
			vRetResult.addElement(Integer.toString(iTotalDue));

			// get fine balance.
			strSQLQuery = new StringBuffer().append("select sum(FINE_BALANCE) from LMS_BOOK_FINE where user_index =").append(strUserIndex).toString();
			// sum() yields one row even with no fines; getDouble reads a SQL NULL sum as 0, so the
			// balance becomes "0.0".
			rs = dbOP.executeQuery(strSQLQuery);
			rs.next();
			vRetResult.addElement(Double.toString(rs.getDouble(1)));
			
			// Four null placeholders keep the vector at its fixed length.
			vRetResult.addElement(null);
			vRetResult.addElement(null);
			vRetResult.addElement(null);
			vRetResult.addElement(null);
			
		} catch (SQLException sqlE) {
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = new StringBuffer().append("Error in sql Query : ").append(strSQLQuery).toString();
			ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.lmsUtil", "getLibraryUserInfo(..)");
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
			return null;
		}

		return vRetResult;
	}

	/**
	 * returns total overdue count followed by a list of book_index, overdue status, accn, title, rel_date, rel_time,
	 * due_date, due_time, fine details, renew_stat, renew_details, issue_index, renew count, fine amount, book amount.
	 * */
	public Vector getUserBookIssueInfo(DBOperation dbOP, String strUserIndex) {
		// A null user index returns null without setting strErrMsg.
		if (strUserIndex == null)
			return null;

		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();
		int iTotalOverDue = 0, iTotalRenew = 0, iMaxRenew = 0;
		WebInterface WI = new WebInterface();
		// Current time from getTodaysDate(27), truncated to int for the due-today test; dTimeNow
		// below keeps the untruncated value for overDue.
		int iTimeNow = (int) Double.parseDouble(WI.getTodaysDate(27)), iRetTime = 0;
		int iDateDiff = 0;
		String strTodaysDate = WI.getTodaysDate(1);
		// Open loans with book details, newest issue first; the book amount comes from a subselect
		// and may be null.
		strSQLQuery = new StringBuffer()
				.append("select LMS_BOOK_ISSUE.book_index,ACCESSION_NO,book_title,date_issued, time_issued,TO_RETURN_DATE,TO_RETURN_TIME,FS_AMT,FS_UNIT,FS_MAX_FINE,GRACE_PERIOD,NO_OF_RENUAL,MAX_RENEW ,BOOK_ISSUE_INDEX,(select book_amount from LMS_LC_BI_OTHENTRY where LMS_LC_BI_OTHENTRY.book_index = lms_lc_main.book_index) ")
				.append(" from lms_book_issue join lms_lc_main on (lms_lc_main.book_index = lms_book_issue.book_index) ")
				.append(" where user_index = ").append(strUserIndex).append(" and date_returned is null order by date_issued desc, time_issued desc").toString();
		
		DBOperation dbOP2 = null;
		
		try {
			// overDue gets dbOP2 rather than dbOP, so its holiday queries do not run on the
			// connection whose loan result set is still being read. dbOP2 is cleaned up on both
			// the success and the error path.
			dbOP2 = new DBOperation();
			//check if grace period is considered.
			boolean bolIncludeGD = true;
			boolean bolIncludeCD = true;
			double dTotFine = 0d;
			String strTotFine = null;
			double dTimeNow = Double.parseDouble(WI.getTodaysDate(27));
			// Only the first settings row is read; with no row both the grace period and
			// calendar-day counting stay enabled.
			rs = dbOP.executeQuery("select INCLUDE_GD, INCLUDE_CD from LMS_FINE_IMPLEMENT");
			if(rs.next()){
				if(rs.getInt(1)==0)
					bolIncludeGD = false;
				if(rs.getInt(2)==0)
					bolIncludeCD = false;
			}
			rs.close();
			rs = dbOP.executeQuery(strSQLQuery);
			int iOverDue = 0;
			while (rs.next()) {
				vRetResult.addElement(rs.getString(1));

				// Status codes: "1" overdue (counted in the total), "0" not overdue, "2" due
				// today. On the due date a return time of 24 or one equal to the current truncated
				// time gives "2", and a later current time gives "1".
				iDateDiff = ConversionTable.compareDate(strTodaysDate, WI.formatDate(rs.getDate(6), 1));
				if (iDateDiff == 1) {
					vRetResult.addElement("1");// over due
					iTotalOverDue++;
				} else if (iDateDiff == -1) {
					vRetResult.addElement("0");// not over due
				} else {
					iRetTime = (int) rs.getDouble(7);
					if (iRetTime == 24){
						vRetResult.addElement("2");// 2 - due today 
					}else if (iTimeNow == iRetTime){
						vRetResult.addElement("2");// 2 - due today
					}else if (iTimeNow > iRetTime) {//over due
						iTotalOverDue++;
						vRetResult.addElement("1");
					}else //not over due
						vRetResult.addElement("0");
				}

				// add other books here
				vRetResult.addElement(rs.getString(2)); //accession_no
				vRetResult.addElement(rs.getString(3)); //book_title
				
				vRetResult.addElement(WI.formatDate(rs.getDate(4), 10));
				vRetResult.addElement(CommonUtil.convert24HRTo12Hr(rs.getDouble(5)));

				vRetResult.addElement(WI.formatDate(rs.getDate(6), 10));
				// A return time of 24 or more has no clock time to show, so null is stored
				// instead.
				if (rs.getDouble(7) < 24)
					vRetResult.addElement(CommonUtil.convert24HRTo12Hr(rs.getDouble(7)));
				else
					vRetResult.addElement(null);

				// Late units are measured from the due date and time to now, in days when FS_UNIT
				// is 0 and hours otherwise. The grace period is then subtracted if enabled,
				// floored at 0, multiplied by FS_AMT and capped by FS_MAX_FINE when that is
				// positive. Example: 5 days late, grace 2, rate 5.0 gives 15.0; a maximum of 10
				// caps it to 10.0.
				iOverDue =  overDue(dbOP2, rs.getDate(6), rs.getDouble(7), new Date(),dTimeNow, rs.getInt(9),bolIncludeCD);					
				if(bolIncludeGD)
					iOverDue-= rs.getInt(11);
				if(iOverDue <0)
					iOverDue = 0;
				dTotFine = iOverDue * rs.getDouble(8);
				if(rs.getDouble(10) > 0d && dTotFine > rs.getDouble(10))
					dTotFine = rs.getDouble(10);
				
				// Two null placeholders occupy positions 8 and 9 of each loan record.
				vRetResult.addElement(null);
				vRetResult.addElement(null);

				if (dTotFine == 0d)
					strTotFine = "0";
				else {
					// The fine text is the formatted amount, the rate and unit count, then the cap
					// or "No limit", for example 15.00 <br>(@ 5 for 3 day(s). Upto max: 20). A
					// zero fine is just "0".
					strTotFine = CommonUtil.formatFloat(dTotFine, true) + " <br>(@ " + rs.getString(8) + " for "
							+ iOverDue;
					if (rs.getInt(9) == 0)
						strTotFine += " day(s).";
					else
						strTotFine += " hour(s).";
					strTotFine += " Upto max: " + WI.getStrValue(rs.getString(10), "No limit") + ")";
				}
				vRetResult.addElement(strTotFine);

				iTotalRenew = rs.getInt(12);
				iMaxRenew = rs.getInt(13);
				// The renew warning appears when the renew count has reached or passed MAX_RENEW;
				// a MAX_RENEW of 0 shows it for every loan.
				if (iMaxRenew - iTotalRenew <= 0) {
					vRetResult.addElement("Allowed maximum number of renew has reached.");
				} else
					vRetResult.addElement(null);

				vRetResult.addElement("Max Allowed renew : " + iMaxRenew + ". Already renewed : " + iTotalRenew);
				// The trailing numbers give each value's position within the per-loan record,
				// counted from 0.
				vRetResult.addElement(rs.getString(14));//13
				vRetResult.addElement(Integer.toString(iTotalRenew)); //14
				vRetResult.addElement(new Double(dTotFine)); //15
				vRetResult.addElement(rs.getString(15));//16

				vRetResult.addElement(null);// 17 - ir_code
				vRetResult.addElement(null);// 18 - nil
				vRetResult.addElement(null);// 19 - nil
				vRetResult.addElement(null);// 20 - Nil

			}
			rs.close();
			dbOP2.cleanUP();
			
			// No open loans is reported as null with a message, the same as a query error, so
			// callers must check strErrMsg to tell the cases apart.
			if (vRetResult.size() == 0) {
				strErrMsg = "Book issue information not found.";
				return null;
			}

			// The overdue total sits at position 0, so loan records start at position 1 and each
			// spans 21 elements.
			vRetResult.insertElementAt(Integer.toString(iTotalOverDue), 0);
		} catch (SQLException sqlE) {
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = new StringBuffer().append("Error in sql Query : ").append(strSQLQuery).toString();
			ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.lmsUtil", "getUserBookIssueInfo(..)");
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
			if(dbOP2 != null) 
				dbOP2.cleanUP();
			return null;
		}
		return vRetResult;
	}

	/**
	 * Returns how late a return is, in days when iFineUnit is 0 and in hours otherwise. With
	 * bolIncludeCD it uses plain elapsed calendar days; without it, it walks day by day from the
	 * day after the due date, skipping holiday dates and adding weekday working hours from the
	 * holiday calendar of each year crossed. A return not later than the due date gives 0.
	 */
	public int overDue(DBOperation dbOP, Date dDueDate, double dDueTime, Date dRetDate, double dRetTime, int iFineUnit, boolean bolIncludeCD) {
		// Date.compareTo compares full millisecond values, so the equal branch needs both dates to
		// hold exactly the same instant.
		int iCompare = dDueDate.compareTo(dRetDate);
		if (iCompare > 0) { // over due date is greater than return date. not overdue
			return 0; //NO Over DUE
		}else if (iCompare == 0) {
			if (iFineUnit == 0)
				return 0; // not overdue
			
			//hour fine system.
			int iDiff = (int)dRetTime - (int)dDueTime;
			if(iDiff < 0)
				iDiff = 0;
			return iDiff;
		}

		// Whole-hour gap between return and due times; it can be negative and is added to the
		// day-based hours below.
		int iTimeDiff = (int)dRetTime - (int)dDueTime;

		// get date diff in hours skipping holidays.
		Calendar calDue = Calendar.getInstance();
		// The due date's hour, minute and second are cleared before it is compared with the return
		// moment, which keeps its time of day.
		calDue.setTime(dDueDate);
		calDue.set(Calendar.HOUR, 0);
		calDue.set(Calendar.MINUTE, 0);
		calDue.set(Calendar.SECOND,	0);// compare using the date only.

		Calendar calRet = Calendar.getInstance();
		calRet.setTime(dRetDate);

		// Elapsed milliseconds are divided by a day and truncated. Example: due day 10 at
		// midnight, returned day 13 at 09:00 gives 3 days; in hours that is 3 times 24 plus
		// (return hour 9 minus due hour 17), which is 64.
		if(bolIncludeCD){			
			long lDiff = calRet.getTimeInMillis() - calDue.getTimeInMillis();
			lDiff = lDiff / (1000 * 60 * 60 * 24); // convert to date Diff
			
			if(iFineUnit == 0)
				return (int)lDiff;
			lDiff = lDiff * 24 + iTimeDiff;
			return (int)lDiff;
		}
		
		// for date diff - skip holidays and calculate only the difference without considering time diff.
		calDue.add(Calendar.DATE, 1);// skip the first date.

		// Dates are written as month/day/year without zero padding; holiday entries must use the
		// same form to be matched by indexOf below.
		String strRetDate = (calRet.get(Calendar.MONTH) + 1) + "/" + calRet.get(Calendar.DATE) + "/" + calRet.get(Calendar.YEAR);
		String strDueDate = (calDue.get(Calendar.MONTH) + 1) + "/" + calDue.get(Calendar.DATE) + "/" + calDue.get(Calendar.YEAR);

		int iYear = calDue.get(Calendar.YEAR);
		int iHourDiff = 0, iDayDiff = 0;
		MgmtCirculation mgmtCir = new MgmtCirculation();
		// The first element of the holiday vector is taken out as the working-hours list; the
		// remaining entries are holiday date strings.
		Vector vHolidays = mgmtCir.getHolidayCalendar(dbOP, iYear);
		Vector vWHInfo = new Vector();
		if(vHolidays.size() > 0) 
			vWHInfo = (Vector)vHolidays.remove(0);
		// Hours per weekday, 0 for Sunday to 6 for Saturday, matching DAY_OF_WEEK minus 1. With no
		// working-hours data every day counts 24. Otherwise each group of five entries sets one
		// day to its fourth value minus its second, and unlisted days get 0. The groups must be
		// sorted by day index, because only the head group is compared at each step.
		int[] aiWHInfo = {24,24,24,24,24,24,24};
		if(vWHInfo.size() > 0){
			for (int p = 0; p < 7 ; p++) {
				if(vWHInfo.size() > 0 && p == Integer.parseInt((String)vWHInfo.elementAt(0))){
					aiWHInfo[p] = Integer.parseInt((String)vWHInfo.elementAt(3)) - Integer.parseInt((String)vWHInfo.elementAt(1));
					vWHInfo.remove(0);vWHInfo.remove(0);vWHInfo.remove(0);vWHInfo.remove(0);vWHInfo.remove(0);
				}else
					aiWHInfo[p] = 0;
			}
		}
		
		//not overdue if the next due date is still ahead of the return date.
		if(calDue.getTimeInMillis() > calRet.getTimeInMillis()) {
			// If the day after the due date is still later than the return moment, nothing is
			// late.
			return 0;
		}
		
		// Every non-holiday day from the day after the due date up to, but not including, the
		// return date adds one day and that weekday's hours.
		while (!strDueDate.equals(strRetDate)) {
			if (vHolidays.indexOf(strDueDate) == -1){
				++iDayDiff;
				iHourDiff += aiWHInfo[calDue.get(Calendar.DAY_OF_WEEK)-1];
			}
			calDue.add(Calendar.DATE, 1);
			strDueDate = (calDue.get(Calendar.MONTH) + 1) + "/" + calDue.get(Calendar.DATE) + "/" + calDue.get(Calendar.YEAR);

			// Crossing into a new year reloads holidays and working hours for that year, so a walk
			// over the new year uses each year's own calendar.
			if (calDue.get(Calendar.YEAR) != iYear) {
				iYear = calDue.get(Calendar.YEAR);
				vHolidays = mgmtCir.getHolidayCalendar(dbOP, iYear);
				vWHInfo = (Vector)vHolidays.remove(0);
				aiWHInfo[0] = 24;aiWHInfo[1] = 24;aiWHInfo[2] = 24;aiWHInfo[3] = 24;aiWHInfo[4] = 24;aiWHInfo[5] = 24;aiWHInfo[6] = 24;
				if(vWHInfo.size() > 0){
					for (int p = 0; p < 7 ; p++) {
						if(vWHInfo.size() > 0 && p == Integer.parseInt((String)vWHInfo.elementAt(0))){
							aiWHInfo[p] = Integer.parseInt((String)vWHInfo.elementAt(3)) - Integer.parseInt((String)vWHInfo.elementAt(1));
							vWHInfo.remove(0);vWHInfo.remove(0);vWHInfo.remove(0);vWHInfo.remove(0);vWHInfo.remove(0);
						}else
							aiWHInfo[p] = 0;
					}
				}
			}
		}
		
		// The return day itself is added. Example: due Monday the 10th, returned Thursday the 13th
		// with no holidays: the 11th and 12th are counted, giving 2 plus 1, which is 3; a holiday
		// on the 12th gives 2. A return on the day after the due date gives 1.
		if(iFineUnit == 0)
			return (iDayDiff + 1);
		// Hours add the return day's working hours plus the time gap. Example: continuing with
		// 8-hour weekdays, 16 plus 8 plus (return hour 10 minus due hour 17) gives 17.
		iHourDiff += aiWHInfo[calDue.get(Calendar.DAY_OF_WEEK)-1] + iTimeDiff;//the return day counts, as in days.
		return iHourDiff;
	}
	
	/**
	 * Returns the current open loan of one book: book index, accession, barcode, title, subtitle,
	 * borrower ID and names, issue date and time, due date and time, then twelve null
	 * placeholders, 25 elements in all. Null with a message when the book is not checked out.
	 */
	public Vector getBookIssueInfo(DBOperation dbOP, String strBookIndex) {
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();

		if (strBookIndex == null) {
			strErrMsg = "Book reference is missing.";
			return null;
		}

		try {
			strSQLQuery = new StringBuffer().append(" select LMS_LC_MAIN.book_index, accession_no, barcode_no, book_title, BOOK_SUB_TITLE, ")
					.append(" id_number, fname, mname, lname, ").append(" date_issued, time_issued, to_return_date, to_return_time ")
					.append(" from LMS_LC_MAIN ").append(" join LMS_BOOK_ISSUE on (LMS_BOOK_ISSUE.BOOK_INDEX = LMS_LC_MAIN.BOOK_INDEX) ")
					.append(" join USER_TABLE on (USER_TABLE.USER_INDEX = LMS_BOOK_ISSUE.USER_INDEX) ")
					.append(" where lms_lc_main.IS_VALID = 1 ").append(" and LMS_LC_MAIN.BOOK_INDEX = ").append(strBookIndex)
					.append(" and DATE_RETURNED is null ").toString();

			// Only the first unreturned loan row is read.
			rs = dbOP.executeQuery(strSQLQuery);
			if (rs.next()) {
				vRetResult.addElement(rs.getString(1));
				vRetResult.addElement(rs.getString(2));
				vRetResult.addElement(rs.getString(3));
				vRetResult.addElement(rs.getString(4));
				vRetResult.addElement(rs.getString(5));
				vRetResult.addElement(rs.getString(6));
				vRetResult.addElement(rs.getString(7));
				vRetResult.addElement(rs.getString(8));
				vRetResult.addElement(rs.getString(9));

				vRetResult.addElement(ConversionTable.convertMMDDYYYY(rs.getDate(10)));
				vRetResult.addElement(CommonUtil.convert24HRTo12Hr(rs.getDouble(11)));

				vRetResult.addElement(ConversionTable.convertMMDDYYYY(rs.getDate(12)));
				vRetResult.addElement(CommonUtil.convert24HRTo12Hr(rs.getDouble(13)));

				// place holders for additional information.
				vRetResult.addElement(null);
				vRetResult.addElement(null);
				vRetResult.addElement(null);
				vRetResult.addElement(null);
				vRetResult.addElement(null);
				vRetResult.addElement(null);
				vRetResult.addElement(null);
				vRetResult.addElement(null);
				vRetResult.addElement(null);
				vRetResult.addElement(null);
				vRetResult.addElement(null);
				vRetResult.addElement(null);
			}
			rs.close();
			if (vRetResult.size() == 0) {
				strErrMsg = "Issued book information not found.";
				return null;
			}
		} catch (SQLException sqlE) {
			strErrMsg = "Error in SQLQuery.";
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
			return null;
		}

		return vRetResult;
	}
	
	
	/**
	 * Decides whether a patron may borrow: [0..2] student flag, patron type index and name, [3..9]
	 * the borrowing rule values, [10] open loans, [11] overdue loans, [12] "1" allowed or "0"
	 * refused, [13] refusal reason or null. A missing patron type or rule row returns null with a
	 * message.
	 */
	public Vector getUserBorrowInfo(DBOperation dbOP, String strUserIndex){
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();
		if(strUserIndex == null){
			strErrMsg = "Patron information missing.";
			return null;
		}
			
		String strPatronTypeIndex = null, strPatronType = null;
		int iMaxBookToIssue = 0, iMaxOD = 0, iMaxReserve = 0, iBookIssued = 0, iOverDueBook = 0;
		double dThresholdFine = 0d;
		try{
			// getPatronTypeInfo has already set strErrMsg when it returns null, so the message is
			// passed on unchanged.
			String[] astrTemp = getPatronTypeInfo(dbOP, strUserIndex);
			if(astrTemp == null)
				return null;
			vRetResult.addElement(astrTemp[0]);
			vRetResult.addElement(astrTemp[1]);
			vRetResult.addElement(astrTemp[2]);
			strPatronTypeIndex = astrTemp[1];
			strPatronType = astrTemp[2];
			
			// The rule row may be specific to the patron type or general, with a null index; only
			// the first row read is used, so the ORDER BY decides which applies.
			strSQLQuery = new StringBuffer()
				.append("select MAX_BORROW,MAX_OVER_DUE,MAX_RES,MAX_FINE,BORROWING_DUE,RES_PRIORITY,OVER_RIDE_DD from LMS_CL_BP where ").append(
			"(patron_type_index = " ).append(strPatronTypeIndex).append(" or patron_type_index is null) and is_valid =1 and is_del=0 order by patron_type_index desc").toString();
			rs = dbOP.executeQuery(strSQLQuery);
			if(rs.next()){
				iMaxBookToIssue = rs.getInt(1);
				vRetResult.addElement(Integer.toString(iMaxBookToIssue));
				
				iMaxOD = rs.getInt(2);
				vRetResult.addElement(Integer.toString(iMaxOD));
				
				iMaxReserve = rs.getInt(3);
				vRetResult.addElement(Integer.toString(iMaxReserve));
				
				dThresholdFine = rs.getDouble(4);
				vRetResult.addElement(Double.toString(dThresholdFine));
				
				// Null borrowing-due and override dates stay null; others are formatted as
				// month/day/year.
				if(rs.getDate(5) == null) 
					vRetResult.addElement(null);
				else
					vRetResult.addElement(ConversionTable.convertMMDDYYYY(rs.getDate(5)));
				
				vRetResult.addElement(rs.getString(6));
				
				if(rs.getDate(7) == null) 
					vRetResult.addElement(null);
				else
					vRetResult.addElement(ConversionTable.convertMMDDYYYY(rs.getDate(7)));
				
			}else{
				rs.close();
				strErrMsg = "Borrowing parameter is not set for patron type "+strPatronType+
					". Please set borrowing parameter for patron type general or "+ strPatronType;
				return null;
			}
			rs.close();
			
			//get how many is issued or reserved.
			strSQLQuery = new StringBuffer().append("select count(*) from LMS_BOOK_ISSUE where user_index = ")
			.append(strUserIndex).append(" and DATE_RETURNED is null").toString();
			
			rs = dbOP.executeQuery(strSQLQuery);
			if(rs.next()){
				iBookIssued = rs.getInt(1);
			}
			rs.close();		
			
			WebInterface WI = new WebInterface();
			String strCurTime = WI.getTodaysDate(27);
			if(iBookIssued > 0){
				// Overdue means a due date before today, or due today with a return time before
				// the current time; the query runs only when something is on loan.
				strSQLQuery = new StringBuffer().append("select count(*) from LMS_BOOK_ISSUE where user_index = ")
				.append(strUserIndex).append(" and DATE_RETURNED is null and (TO_RETURN_DATE < '")
				.append(WI.getTodaysDate()).append("' or (TO_RETURN_DATE = '").append(WI.getTodaysDate())
				.append("' and TO_RETURN_TIME < ").append(strCurTime).append("))").toString();
				
				rs = dbOP.executeQuery(strSQLQuery);
				if(rs.next()){
					iOverDueBook  = rs.getInt(1);
				}
				rs.close();						
			}
			
			vRetResult.addElement(Integer.toString(iBookIssued));
			vRetResult.addElement(Integer.toString(iOverDueBook));
			
			//ask user if he can borrow or not.
			if(iBookIssued >= iMaxBookToIssue){
				// The loan limit is checked before the overdue limit. Example: limit 3 with 3
				// loans is refused; a limit of 0 always refuses, since 0 >= 0.
				vRetResult.addElement("0");				
				vRetResult.addElement("You have reached max book issue limit ("+iMaxBookToIssue+")");
			}else if(iOverDueBook >= iMaxOD){				
				vRetResult.addElement("0");
				vRetResult.addElement("You have reached max allowed overdue book limit ("+iMaxOD+")");
			}else{
				vRetResult.addElement("1");
				vRetResult.addElement(null);
			}
			
		}catch (SQLException sqlE) {
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = new StringBuffer().append("Error in sql Query : ").append(strSQLQuery).toString();
			ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.lmsUtil", "getUserBorrowInfo(..)");
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
			return null;
		}
		
		return vRetResult;
	}
	
	/**
	 * Sets the accession number as the ACCESSION_NO request attribute before the catalog call,
	 * because that call receives only the request and a mode of 3. A null or empty number is
	 * refused at once.
	 */
	public Vector getBookBasicInfo(DBOperation dbOP, String strAccessionNo, HttpServletRequest req){
		if(strAccessionNo == null || strAccessionNo.length() == 0){
			strErrMsg = "Book Accession Number : " + strAccessionNo + " does not exist.";
			return null;
		}
		Vector vRetResult = new Vector();
		
		req.setAttribute("ACCESSION_NO", strAccessionNo);
		CatalogLibCol libCol = new CatalogLibCol();
		
		vRetResult = libCol.operateOnBasicEntry(dbOP, req, 3);
		if(vRetResult == null){
			strErrMsg = libCol.getErrMsg();
			return null;
		}
		return vRetResult;
	}
	
	/**
	 * Returns five entries: [0] a summary vector, then the basic entry, added description,
	 * subheadings and added entries from CatalogLibCol. The summary holds the copy count, the
	 * status text, and for a checked-out book the barcode and borrower first name, or a single
	 * null.
	 */
	public Vector getDetailedBookInfo(DBOperation dbOP, String strAccessionNo,HttpServletRequest req){
		if(strAccessionNo == null || strAccessionNo.length() == 0){
			strErrMsg = "Book Accession Number : " + strAccessionNo + " does not exist.";
			return null;
		}
		Vector vRetResult = new Vector();
		Vector vTemp = null;
		
		req.setAttribute("ACCESSION_NO", strAccessionNo);
		CatalogLibCol libCol = new CatalogLibCol();
		String strBookIndex = null;
		String[] astrTemp = null;
		
		vTemp = libCol.operateOnBasicEntry (dbOP, req,3);
		if(vTemp == null){
			strErrMsg = libCol.getErrMsg();
			return null;
		}
		// Element 0 of the basic entry is taken as the book index for all later lookups.
		strBookIndex = (String)vTemp.elementAt(0);
		
		vRetResult.addElement(vTemp);
		
		vTemp = libCol.operateOnAddedDescription(dbOP, strBookIndex,req,3);		
		vRetResult.addElement(vTemp);

		vTemp = libCol.operateOnSubHeading(dbOP,strBookIndex,req,4);
		vRetResult.addElement(vTemp);

		vTemp = libCol.operateOnAddedEntry(dbOP,strBookIndex,req,4);
		vRetResult.addElement(vTemp);
		
		 //how many copy available.
		int iNoOfCopy = 1;
		// getNoOfCopy includes the book itself, so a book with two other copies gives 3; if that
		// lookup fails the count stays 1.
		vTemp = getNoOfCopy(dbOP, strBookIndex);
		if(vTemp != null)
			iNoOfCopy = vTemp.size();
		else
			vTemp = new Vector();
		
		// The vector is cleared only after its size has been read, then reused for the summary.
		vTemp.removeAllElements(); //reuse this vector.
		vTemp.addElement(Integer.toString(iNoOfCopy));
		
		// Called with a null status, this only reads the current status, creating an "available"
		// row if none exists; a failure here returns null for the whole call.
		astrTemp = getOrUpdateBookStatus(dbOP, strBookIndex, null);
		if(astrTemp == null)
			return null;
		
		vTemp.addElement(astrTemp[1]);
		
		// Status index "2" is checked out; only then is the borrower looked up.
		if(astrTemp[0].compareTo("2") != 0){
			vTemp.addElement(null);
		}else{
			Vector vTemp2 = getBookIssueInfo(dbOP, strBookIndex);
			if(vTemp2 == null){
				vTemp.addElement(null);
			}else{
				vTemp.addElement(vTemp2.elementAt(2)); //barcode no
				vTemp.addElement(vTemp2.elementAt(6)); //fname of borrower
			}
		}
		
		// The summary goes to position 0, shifting the catalog vectors to positions 1 to 4.
		vRetResult.insertElementAt(vTemp,0);
		return vRetResult;
	}
	
	
	/**
	 * Result positions 0 to 2 are vectors of copy details, subheadings and added-entry names,
	 * filled by reference after being added; from position 3 each matching row adds 39 catalog
	 * values.
	 */
	public Vector getBriefAndDetailedBookInfo(DBOperation dbOP, String strAccessionNo,boolean bolGetDetail){
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();
		Vector vCopyDetail = new Vector();
		Vector vSH = new Vector();
		Vector vAuthor = new Vector();
		// Adding the empty vectors first fixes their positions, so rows appended later never shift
		// them.
		vRetResult.addElement(vCopyDetail);
		vRetResult.addElement(vSH);
		vRetResult.addElement(vAuthor);
		String strBookIndex = null, strParentBookIndex = null;
		strSQLQuery = new StringBuffer().append("select lms_book_loc.location,classification_no, author_code, publisher_date, book_title, book_sub_title, ")
		.append(" author_name,book_edtion, lms_lc_main.book_index, PARENT_BOOK_INDEX, LMS_LC_PUBLISHER.publisher,PUBLISHER_PLACE, PD_OTH_DESC,BOOK_ISBN, ")
		.append("(select book_amount from LMS_LC_BI_OTHENTRY where LMS_LC_BI_OTHENTRY.book_index = lms_lc_main.book_index), ")
		.append(" BARCODE_NO,book_parallel_title,   LMS_LC_BI_AD.web_url, LMS_LC_BI_AD.description, ")
		.append(" series_name, series_vol, general, summary, read_gl, age_level, grade_level, special_audience, motivation_level, ")
		.append(" dissertation, bibliography, contents, scale, creation, production, system_details, language, local, ")
		.append(" periodic_month, periodic_date, periodic_year, is_periodic, subject_of_article ")
		.append(" from lms_lc_main ")
		.append(" join LMS_BOOK_LOC on (lms_book_loc.BOOK_LOC_INDEX = lms_lc_main.BOOK_LOC_INDEX) ")
		.append(" left join LMS_LC_PUBLISHER on (LMS_LC_PUBLISHER.publisher_index = lms_lc_main.publisher_index) ")
		.append(" left join LMS_LC_BI_AD on (LMS_LC_BI_AD.book_index = lms_lc_main.book_index)")
		.append(" left join LMS_LC_BI_AD_IAL on (LMS_LC_BI_AD_IAL.interest_al_index = LMS_LC_BI_AD.interest_al_index) ")
		.append(" left join LMS_LC_BI_AD_IGL on (LMS_LC_BI_AD_IGL.interest_gl_index = LMS_LC_BI_AD.interest_gl_index) ")
		.append(" left join LMS_LC_BI_AD_IML on (LMS_LC_BI_AD_IML.interest_ml_index = LMS_LC_BI_AD.interest_ml_index) ")
		.append(" where accession_no = '").append(toSQLLiteral(strAccessionNo)).append("' and is_valid = 1").toString();
		try{
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()){								
				vRetResult.addElement(rs.getString(1));//loc			
				vRetResult.addElement(rs.getString(2));//cn				
				vRetResult.addElement(rs.getString(3));//auth_code			
				vRetResult.addElement(rs.getString(4));//publisher_date
				vRetResult.addElement(rs.getString(5));//book_title
				vRetResult.addElement(rs.getString(6));//book_sub_title
				vRetResult.addElement(rs.getString(7));//author_name
				vRetResult.addElement(rs.getString(8));//book_edition
				strBookIndex = rs.getString(9);
				// A book without a parent is its own parent, so the copy search below covers the
				// parent and all its children.
				if(rs.getString(10) == null)
					strParentBookIndex = rs.getString(9);
				else
					strParentBookIndex = rs.getString(10);
				vRetResult.addElement(rs.getString(11));//publisher
				vRetResult.addElement(rs.getString(12));//publ place
				vRetResult.addElement(rs.getString(13));// oth desc
				vRetResult.addElement(rs.getString(14));// isbn no
				// A book amount of 0, including a SQL NULL read as 0, is shown as "Not Defined".
				if(rs.getDouble(15) == 0d)
					vRetResult.addElement("Not Defined");
				else
					vRetResult.addElement(CommonUtil.formatFloat(rs.getDouble(15), true));//book_amount
				vRetResult.addElement(rs.getString(17));//book parallel title
				vRetResult.addElement(rs.getString(18));//web url
				vRetResult.addElement(rs.getString(19));//description
				vRetResult.addElement(rs.getString(20));//series_name
				vRetResult.addElement(rs.getString(21));//series_vol				
				vRetResult.addElement(rs.getString(22));//general
				vRetResult.addElement(rs.getString(23));//summary				
				vRetResult.addElement(rs.getString(24));//read_gl				
				vRetResult.addElement(rs.getString(25));//age level				
				vRetResult.addElement(rs.getString(26));//grade level				
				vRetResult.addElement(rs.getString(27));//special audience				
				vRetResult.addElement(rs.getString(28));//motivation level				
				vRetResult.addElement(rs.getString(29));//dissertation
				vRetResult.addElement(rs.getString(30));//bibliography				
				vRetResult.addElement(rs.getString(31));//contents				
				vRetResult.addElement(rs.getString(32));//scale				
				vRetResult.addElement(rs.getString(33));//creation				
				vRetResult.addElement(rs.getString(34));//production				
				vRetResult.addElement(rs.getString(35));//system details				
				vRetResult.addElement(rs.getString(36));//language				
				vRetResult.addElement(rs.getString(37));//local				
				vRetResult.addElement(rs.getString(38));//periodic month
				vRetResult.addElement(rs.getString(39));//periodic date				
				vRetResult.addElement(rs.getString(40));//periodic year				
				vRetResult.addElement(rs.getString(41));//is it periodic				
				vRetResult.addElement(rs.getString(42));//subject of the article
			}
			rs.close();
			// A size of 3 means only the three leading vectors are present, so no book row
			// matched.
			if(vRetResult.size() == 3){
				strErrMsg = "Book Information not found.";
				return null;
			}
			
			strSQLQuery = new StringBuffer()
			.append("select LMS_SUB_HEADING.HEAD_NAME, TERM_TYPE from LMS_LC_SH")
			.append(" join LMS_SUB_HEADING on (LMS_SUB_HEADING.SUB_HEADING_INDEX = LMS_LC_SH.SUB_HEADING_INDEX) ")
			.append("where is_valid = 1 and book_index = ").append(strBookIndex).append(" order by LMS_LC_SH.SUB_HEADING_INDEX ").toString();
			// Subheadings are stored as pairs of heading name and term type, ordered by subheading
			// index.
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()){
				vSH.addElement(rs.getString(1));
				vSH.addElement(rs.getString(2));				
			}
			rs.close();
			
			strSQLQuery = new StringBuffer().append("select NAME from LMS_LC_BI_AE where is_valid = 1 and book_index = ")
			.append(strBookIndex).append(" order by NAME ").toString();
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()){
				vAuthor.addElement(rs.getString(1));		
			}
			rs.close();

			//make sure LMS_BOOK_STAT is filled up.
			strSQLQuery = "insert into LMS_BOOK_STAT (BOOK_INDEX,BS_REF_INDEX) " +
					"select book_index, 1 from lms_lc_main where not exists (select * from LMS_BOOK_STAT where LMS_BOOK_STAT.book_index = lms_lc_main.book_index) " +
					" and is_valid = 1";
			// Any valid book with no status row gets status 1, so the inner joins on LMS_BOOK_STAT
			// below do not drop those copies from the list.
			dbOP.executeUpdateWithTrans(strSQLQuery,null,null,false);
			
			//get known other copies and their location.
			strSQLQuery = new StringBuffer()
			.append("select barcode_no, accession_no, LMS_BOOK_STAT_REF.BS_REF_INDEX, ") 
			.append(" LOC_NAME, LMS_BOOK_LOC.LOCATION, LMS_BOOK_STAT_REF.status ")
			.append(" from lms_lc_main join LMS_LIBRARY_LOC on (LMS_LIBRARY_LOC.LOC_INDEX = lms_lc_main.LOC_INDEX) ")
			.append("join LMS_BOOK_STAT on (LMS_BOOK_STAT.book_index = lms_lc_main.book_index)")
			.append("join LMS_BOOK_STAT_REF on (LMS_BOOK_STAT_REF.bs_ref_index = LMS_BOOK_STAT.bs_ref_index)")
			.append("join LMS_BOOK_LOC on (LMS_BOOK_LOC.BOOK_LOC_INDEX = lms_lc_main.BOOK_LOC_INDEX) ")
			.append("where (parent_book_index = ").append(strParentBookIndex)
			.append(" or lms_lc_main.book_index = ").append(strParentBookIndex)
			.append(") and lms_lc_main.is_valid = 1 order by accession_no") 
			.toString();
			
			// Lists every valid copy under the same parent, ordered by accession number.
			rs = dbOP.executeQuery(strSQLQuery);
			WebInterface WI = new WebInterface();
			while(rs.next()){
				// Each copy adds five values: the barcode passed through getStrValue with the
				// accession number as second argument, then accession number, status name, library
				// location name and shelf location.
				vCopyDetail.addElement(WI.getStrValue(rs.getString(1),rs.getString(2)));
				vCopyDetail.addElement(rs.getString(2));
				vCopyDetail.addElement(rs.getString(6));
				vCopyDetail.addElement(rs.getString(4));
				vCopyDetail.addElement(rs.getString(5));
			}
			rs.close();
			
		}catch(SQLException sqlE){
			strErrMsg = "Error in SQL Query.";
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
			return null;
		}
		return vRetResult;
	}
	
	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal: O'Neil becomes
	 * O''Neil. Null returns null.
	 */
	private String toSQLLiteral(String strValue) {
		if (strValue == null)
			return null;
		return strValue.replace("'", "''");
	}
	
	/**
	 * returns a vector with the book_index in the first member of the vector.*/
	public Vector getNoOfCopy(DBOperation dbOP,String strBookIndex){
		// The given index is put first and the other valid, undeleted books sharing its parent
		// follow. Example: book 7 with parent 5, where 5, 6 and 7 exist, gives 7, 5, 6.
		ResultSet rs = null;
		Vector vRetResult = new Vector();
		String strSQLQuery = null;
		String strParentBookIndex = null;
		try{
			strSQLQuery = new StringBuffer().append("select parent_book_index from LMS_LC_MAIN where book_index = ")
			.append(strBookIndex).toString();
			rs = dbOP.executeQuery(strSQLQuery);
			// If the book index has no row, reading the column throws SQLException and the method
			// returns null.
			rs.next();
			if(rs.getString(1) != null)
				strParentBookIndex = rs.getString(1);
			else
				strParentBookIndex = strBookIndex;
			
			rs.close();
			strSQLQuery = new StringBuffer().append("select book_index from LMS_LC_MAIN as main_ where main_.is_valid = 1 and main_.is_del = 0 and ")
				.append(" (parent_book_index = ")
				.append(strParentBookIndex).append(" or book_index = ")
				.append(strParentBookIndex)
				.append(") and main_.book_index <> ").append(strBookIndex).toString();
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()){
				vRetResult.addElement(rs.getString(1));
			}
			rs.close();
			vRetResult.insertElementAt(strBookIndex,0);
		}catch (SQLException sqlE) {
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = new StringBuffer().append("Error in sql Query : ").append(strSQLQuery).toString();
			ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.lmsUtil", "getNoOfCopy(..)");
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
			return null;
		}
		
		return vRetResult;
	}
	
	/**
	 * get and update book availability status.
	 * 1 - available, 2 - checked out
	 * index 0 = index value, index 1 = value
	 */
	public String[] getOrUpdateBookStatus(DBOperation dbOP, String strBookIndex,String strStatus){
		// With a null status it only reads the current status, creating an available row if
		// missing. With a status it updates or inserts the row and reads it back. The result is
		// the status index then its name; null means failure with strErrMsg set.
		if(strBookIndex == null){
			strErrMsg = "Please enter book information.";
			return null;
		}
		boolean bolCreate = false;
		ResultSet rs = null;
		String strSQLQuery = null;
		String[] astrStatus = {null,null};
		// Stays "1" when the book has no row yet; otherwise replaced by the stored status index.
		String strCurStat = "1";
		//1 default means book is available.

		try{
			strSQLQuery = new StringBuffer().append("select LMS_BOOK_STAT.BS_REF_INDEX,STATUS from lms_book_stat join LMS_BOOK_STAT_REF")
				.append(" on (LMS_BOOK_STAT_REF.bs_ref_index = lms_book_stat.bs_ref_index) where book_index = ").append(strBookIndex).toString();
			rs = dbOP.executeQuery(strSQLQuery);
			if(rs.next()){
				// Read-only call: an existing row is returned without any write.
				if(strStatus == null){
					astrStatus[0] = rs.getString(1);
					astrStatus[1] = rs.getString(2);
					rs.close();
					return astrStatus;
				}
				strCurStat = rs.getString(1);
			}else{
				bolCreate = true;
				if(strStatus == null)
					strStatus = "1"; //default is available.
			}
			rs.close();
			
			strSQLQuery = null;
			// A write happens when the status changes, or when issuing (status "2") is requested.
			// Issuing a book whose current status is not "1" is refused, so a checked-out book
			// cannot be issued twice. Example: current "2", requested "2" gives the error; current
			// "1", requested "2" updates.
			if(!bolCreate && (strCurStat.compareTo(strStatus) != 0 || strStatus.compareTo("2") == 0)){
				//only an available book can be issued.
				if(strCurStat.compareTo("1") != 0 && strStatus.compareTo("2") == 0){
					strErrMsg = "Can't issue the book. Current book status is :"+dbOP.mapOneToOther("LMS_BOOK_STAT_REF", 
						"BS_REF_INDEX", strCurStat, "status", null);
					return null;
				}

				strSQLQuery = "update LMS_BOOK_STAT set BS_REF_INDEX = " +strStatus+" where book_index = "+strBookIndex;
			}else if(bolCreate){
				strSQLQuery = new StringBuffer().append("insert into lms_book_stat (book_index, BS_REF_INDEX) values (")
					.append(strBookIndex).append(",").append(strStatus).append(")").toString();
			}
			
			if(strSQLQuery != null){
				// Fewer than one affected row is turned into an SQLException so the shared error
				// handling runs and null is returned.
				if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) < 1)
					throw new SQLException();
			}
			
			// The row is read back so the returned name comes from LMS_BOOK_STAT_REF, not from the
			// caller's input.
			strSQLQuery = new StringBuffer().append("select LMS_BOOK_STAT.BS_REF_INDEX,STATUS from lms_book_stat join LMS_BOOK_STAT_REF")
				.append(" on (LMS_BOOK_STAT_REF.bs_ref_index = lms_book_stat.bs_ref_index) where book_index = ").append(strBookIndex).toString();
			rs = dbOP.executeQuery(strSQLQuery);
			if(rs.next()){
				astrStatus[0] = rs.getString(1);
				astrStatus[1] = rs.getString(2);
				rs.close();
				return astrStatus;
			}
			
			strErrMsg = "Error in getting book availability status.";
			rs.close();
		} catch (SQLException sqlE) {
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = new StringBuffer().append("Error in sql Query : ").append(strSQLQuery).toString();
			ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.lmsUtil", "getOrUpdateBookStatus(..)");
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
		}		

		return null;
	}
	
	/**
	 * iAction 0 deletes one history entry, 3 views one entry, 4 views the full history, and any
	 * other value writes a new status for the book together with a history row. The entry index
	 * comes from the info_index request field; form fields supply status, date and term. Write and
	 * delete return an empty vector on success.
	 */
	public Vector operateOnCollectionStatus(DBOperation dbOP, HttpServletRequest req, String strBookIndex, int iAction) {
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();

		WebInterface WI = new WebInterface(req);
		String strInfoIndex = WI.fillTextValue("info_index");

		// Actions 0, 2 and 3 require an entry index, although the write path (action 2) does not
		// use it.
		if ((iAction == 0 || iAction == 3 || iAction == 2) && strInfoIndex.length() == 0) {
			strErrMsg = "Reference index is missing.";
			return null;
		}
		// reference index is placed into SQL, so it must be numeric.
		if ((iAction == 0 || iAction == 3) && !strInfoIndex.matches("\\d+")) {
			// Only digits are accepted, because the index is placed in SQL text.
			strErrMsg = "Invalid reference index.";
			return null;
		}
		// delete the entry.
		if (iAction == 0) {
			// Delete failure is detected by a -1 return from executeUpdateWithTrans.
			strSQLQuery = "delete from LMS_BOOK_STAT_HISTORY where STAT_HIST_INDEX = " + strInfoIndex;
			if (dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1) {
				System.out.println(strSQLQuery);
				strErrMsg = "Error in SQL Query.";
				return null;
			}
			return vRetResult;
		}

		// add status with school term info
		if (iAction != 3 && iAction != 4) {
			// Reached for every action except 0, 3 and 4, so any value other than these three acts
			// as a write.
			String strBookStatus = WI.fillTextValue("book_status");
			String strStatChngDate = WI.fillTextValue("stat_updated_date");
			String strSYFrom = WI.fillTextValue("sy_from"), strSYTo = WI.fillTextValue("sy_to"), 
					strSemester = WI.fillTextValue("semester");
			// Requires an existing session; the logged-in user index is stored as LAST_MOD_BY.
			String strAuthID = (String) req.getSession(false).getAttribute("userIndex");

			if (strStatChngDate.length() == 0) {
				strErrMsg = "Please enter status change date.";
				return null;
			}
			// A date that cannot be converted to SQL format comes back null and is refused.
			strStatChngDate = ConversionTable.convertTOSQLDateFormat(strStatChngDate);
			if (strStatChngDate == null) {
				strErrMsg = "Change date format of status change date.";
				return null;
			}
			if (strSYFrom.length() == 0 || strSYTo.length() == 0 || strSemester.length() == 0) {
				strErrMsg = "School year - term information is missing.";
				return null;
			}
			// these values are placed into SQL, so they must be numeric.
			if (!strBookStatus.matches("\\d+") || !strSYFrom.matches("\\d+") || !strSYTo.matches("\\d+")
					|| !strSemester.matches("\\d+")) {
				// Status and term values are placed in SQL text, so each must be all digits.
				strErrMsg = "Invalid book status or school year - term information.";
				return null;
			}

			try {
				boolean bolInsert = false;
				// check if it already exists.
				strSQLQuery = "select BS_REF_INDEX from LMS_BOOK_STAT where book_index = " + strBookIndex;
				rs = dbOP.executeQuery(strSQLQuery);

				if (rs.next()){
					// A book whose current status index is 2 cannot be changed here; a missing
					// status row leads to an insert instead of an update.
					if (rs.getInt(1) == 2) {
						strErrMsg = "Can't change status of issued book. Please return book";
						rs.close();
						return null;
					}
				}else
					bolInsert = true;
				rs.close();

				// Auto-commit is turned off so that the status change and its history row are
				// committed together, or both rolled back on error.
				dbOP.forceAutoCommitToFalse();
				int iRowUpdated = 0;
				// add/edit main entry
				if (bolInsert) {
					// Insert and update set the same columns, so after this step the book's
					// current status always matches the new history row.
					strSQLQuery = new StringBuffer()
							.append("insert into LMS_BOOK_STAT (book_index, bs_ref_index,SY_FROM,SY_TO,SEMESTER,BOOK_STAT_UPDATED) values (")
							.append(strBookIndex).append(",").append(strBookStatus).append(",").append(strSYFrom).append(",")
							.append(strSYTo).append(",").append(strSemester).append(",'")
							.append(strStatChngDate).append("')").toString();
				} else {
					strSQLQuery = new StringBuffer().append("update LMS_BOOK_STAT set bs_ref_index = ").append(strBookStatus)
							.append(",sy_from=").append(strSYFrom).append(",sy_to=").append(strSYTo).append(",semester=").append(strSemester)
							.append(",BOOK_STAT_UPDATED = '").append(strStatChngDate).append("' where book_index = ")
							.append(strBookIndex).toString();
				}
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
				if (iRowUpdated == -1)
					throw new SQLException();

				// do the history information here.
				strSQLQuery = new StringBuffer()
						.append("insert into LMS_BOOK_STAT_HISTORY (BOOK_INDEX,BS_REF_INDEX,SY_FROM,SY_TO,SEMESTER,BOOK_STAT_UPDATED,LAST_MOD_BY,LAST_MOD_DATE) values (")
						.append(strBookIndex).append(",").append(strBookStatus).append(",").append(strSYFrom).append(",")
						.append(strSYTo).append(",").append(strSemester).append(",'").append(strStatChngDate).append("',")
						.append(strAuthID).append(",'").append(WI.getTodaysDate()).append("')").toString();
				// The history row records the status, term and change date, plus who changed it
				// and today's date.
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
				if (iRowUpdated == -1)
					throw new SQLException();
				dbOP.commitOP();
				return vRetResult;
			} catch (SQLException sqlE) {
				strErrMsg = "Error in Connection.";
				sqlE.printStackTrace();
				System.out.println(strSQLQuery);
				dbOP.rollbackOP();
				return null;
			}
		}

		// view history
			strSQLQuery = new StringBuffer()
					.append("select STAT_HIST_INDEX,LMS_BOOK_STAT_REF.status,BOOK_STAT_UPDATED,LMB.id_number,LAST_MOD_DATE,SY_FROM,SY_TO,SEMESTER,BRB.id_number FROM LMS_BOOK_STAT_HISTORY ") 
					.append("join LMS_BOOK_STAT_REF on (LMS_BOOK_STAT_REF.bs_ref_index = LMS_BOOK_STAT_HISTORY.bs_ref_index)")
					.append("join user_table as LMB on (LMS_BOOK_STAT_HISTORY.last_mod_by = LMB.user_index) ")
					.append("left join user_table as BRB on (LMS_BOOK_STAT_HISTORY.BOOK_RETURNED_BY = BRB.user_index) ")
					.append(" where book_index = ").append(strBookIndex).toString();
			// Action 3 narrows the history to one entry; entries are listed newest status date
			// first, nine values each.
			if(iAction == 3)// view one
				strSQLQuery += " and STAT_HIST_INDEX = "+strInfoIndex;
			strSQLQuery += " order by BOOK_STAT_UPDATED desc";
			try {
				rs = dbOP.executeQuery(strSQLQuery);
				// Each entry: index, status name, change date, modifier ID, modification date,
				// sy_from, sy_to, semester, and the ID of whoever returned the book, which can be
				// null because of the left join.
				while (rs.next()) {
					vRetResult.addElement(rs.getString(1));
					vRetResult.addElement(rs.getString(2));
					vRetResult.addElement(ConversionTable.convertMMDDYYYY(rs.getDate(3)));
					vRetResult.addElement(rs.getString(4));
					vRetResult.addElement(rs.getString(5));
					vRetResult.addElement(rs.getString(6));
					vRetResult.addElement(rs.getString(7));
					vRetResult.addElement(rs.getString(8));
					vRetResult.addElement(rs.getString(9));
				}
				rs.close();
				
				// An empty history is reported as null with a message.
				if (vRetResult.size() == 0) {
					strErrMsg = "No information found.";
					return null;
				}
			} catch (SQLException sqlE) {
				// On a query error the message is set and the vector read so far is returned
				// rather than null.
				strErrMsg = "Error in SQL Query.";
				sqlE.printStackTrace();
				System.out.println(strSQLQuery);
			}
			return vRetResult;			
	}	
	
	/**
	 * returns patron type index, patron type, if student or employee
	 * returns string[] - 0 = is student or employee, 1 = patron type index, 2 patron type value*/
	public String[] getPatronTypeInfo(DBOperation dbOP, String strUserIndex) {
		// Returns [0] "1" student or "0" other, [1] patron type index, [2] patron type name in
		// upper case. Students always get the shared Student type; others need an
		// LMS_USER_PATRON_TYPE row. Null means failure with strErrMsg set.
		String strSQLQuery = null;
		ResultSet rs = null;
		String[] astrRetValue = {null,null,null};
		boolean bolIsStud = false;
		// Only valid users are found; an unknown or invalid user gives the "1." not-found message.
		strSQLQuery = new StringBuffer().append("select AUTH_TYPE_INDEX from user_table where is_valid = 1 and user_index = ").append(strUserIndex).toString();
		try {
			rs = dbOP.executeQuery(strSQLQuery);
			if (rs.next()) {
				if (rs.getInt(1) == 4) {
					astrRetValue[0] = "1";// don't edit 1 is student
					bolIsStud = true;
				} else
					astrRetValue[0] = "0";// other than a stud is all '0'
			}
			rs.close();
			if (astrRetValue[0] == null) {
				strErrMsg = "1. User information not found.";
				System.out.println(strUserIndex + ":::" + strSQLQuery);
				return null;
			}
			// Students never read LMS_USER_PATRON_TYPE; a missing Student type is the only way
			// their lookup fails after the user row.
			if (bolIsStud) {
				astrRetValue[2] = "STUDENT";
				astrRetValue[1] = dbOP.mapOneToOther("LMS_PATRON_TYPE", "PATRON_TYPE", "'Student'", "PATRON_TYPE_INDEX", null);
				if (astrRetValue[1] == null) {
					strErrMsg = "Student patron type does not exist. Please ask admin to create student patron type.";
					return null;
				}
				return astrRetValue;
			} 
			strSQLQuery = new StringBuffer().append("select PATRON_TYPE,LMS_PATRON_TYPE.PATRON_TYPE_INDEX from LMS_PATRON_TYPE join LMS_USER_PATRON_TYPE on")
				.append(" (LMS_USER_PATRON_TYPE.PATRON_TYPE_INDEX = LMS_PATRON_TYPE.PATRON_TYPE_INDEX) where user_index = ").append(strUserIndex).toString();
			// Only the first assigned patron type is used; none assigned is an error pointing to
			// patron management.
			rs = dbOP.executeQuery(strSQLQuery);
			if (rs.next()) {
				astrRetValue[2] = rs.getString(1).toUpperCase();
				astrRetValue[1] = rs.getString(2);
				
				rs.close();
				return astrRetValue;
			} 
				
			rs.close();
			strErrMsg = "Patron type is not set. Please set patron type in link Administration -> PATRON MANAGEMENT";
			return null;
		}catch (SQLException sqlE) {
			strErrMsg = "Error in connection. Please try again.";
			String strErrorToLog = new StringBuffer().append("Error in sql Query : ").append(strSQLQuery).toString();
			ErrorLog.logError("Error SQL Query", strErrorToLog, "lms.lmsUtil", "getPatrongTypeInfo(..)");
			System.out.println(strSQLQuery);
			sqlE.printStackTrace();
		}
		
		return null;//reached only on an error.
	}
	
	/**
	 * Issue codes use prefix "0" and return codes prefix "1", both stored in lms_book_issue, so
	 * the two series never share a base value.
	 */
	public String createIssueReturnCode(DBOperation dbOP,boolean bolIsIssue) throws SQLException{
		if(bolIsIssue)
			return createIssueReturnPmtCode(dbOP,"issue_code","lms_book_issue","0");
		else
			return createIssueReturnPmtCode(dbOP,"return_code","lms_book_issue","1");
	}
	
	
	/**
	 * Builds a numeric code of the current year, the prefix and five zeros, then takes the largest
	 * stored code above that base plus one. Example: year YYYY with prefix "0" gives base
	 * YYYY000000; with no stored codes the result is YYYY000001, and with a maximum of YYYY000041
	 * it is YYYY000042.
	 */
	public String createIssueReturnPmtCode(DBOperation dbOP, String strCodeFieldName,String strTableName,String strPrefix) throws SQLException{
		String strCode = null;
		Calendar cal = Calendar.getInstance();
		int iYear = cal.get(Calendar.YEAR);
		strCode =  Integer.toString(iYear);
		
		if(strPrefix.length() > 0) 
			strCode += strPrefix;
		strCode +="00000";
		
		int iMaxCode = 0, iCount = 0;
		// next code is the current maximum + 1
		String strSQLQuery = null;
		
		// Field and table names are put into the SQL text directly, so they must be fixed column
		// and table identifiers.
		strSQLQuery = new StringBuffer().append("select max(").append(strCodeFieldName).append(") from ").append(strTableName)
			.append(" where ").append(strCodeFieldName).append(" > ").append(strCode).toString();
		
		ResultSet rs = dbOP.executeQuery(strSQLQuery);
		rs.next();
		// max() over no rows is SQL NULL, which getInt reads as 0, so iMaxCode becomes 1 and marks
		// the empty case.
		iMaxCode = rs.getInt(1)+1;		
		
		if (iMaxCode == 1)
			strCode = Integer.toString(Integer.parseInt(strCode) + iMaxCode);
		else
			strCode = Integer.toString(iMaxCode);
		
		// Each candidate is checked for an existing row and raised by one until an unused code is
		// found.
		while (iCount < 10) {
			strSQLQuery = new StringBuffer().append("select count(*) from ").append(strTableName)
					.append(" where ").append(strCodeFieldName).append(" = ").append(strCode).toString();
			rs = dbOP.executeQuery(strSQLQuery);
			rs.next();
			if (rs.getInt(1) == 0)
				break;
			
			strCode = Integer.toString(Integer.parseInt(strCode) + 1);
		} //end of while
		
		if (iCount == 10) {
			return null;
		}
		return strCode;
	}
}

package lms;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import utility.CommonUtil;
import utility.ConversionTable;
import utility.DBOperation;
import utility.WebInterface;

public class LmsAcquision {
	private String strErrMsg = null;
	private static final Object APPLY_LOCK = new Object();

	public String getErrMsg() {
		return strErrMsg;
	}

	private static boolean isNumeric(String strValue) {
		return strValue != null && strValue.matches("-?(\\d+(\\.\\d*)?|\\.\\d+)");
	}

	//operate on Acquisition report
	public Vector operateOnAcquisitionReport(DBOperation dbOP, HttpServletRequest req,int iAction){
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();

		WebInterface WI = new WebInterface(req);
		String strSYFrom = WI.fillTextValue("sy_from");
		if(strSYFrom.length() ==0){
			strErrMsg = "School Year is missing.";
			return null;
		}
		String strSemester = WI.fillTextValue("semester");
		if(iAction == 2 && strSemester.length() ==0){
			strErrMsg = "SY-Term is missing.";
			return null;
		}
		if(!isNumeric(strSYFrom) || (iAction == 2 && !isNumeric(strSemester))){
			strErrMsg = "Invalid SY-Term information.";
			return null;
		}
		try{
			Vector vCollegeList = new Vector();
			//get college list
			strSQLQuery = " select distinct c_code, c_name, material_type from college "+
						" join course_offered on (course_offered.c_index = college.c_index) "+
						" join LMS_ACQ_SETUP_REFERENCE on (course_offered.course_index = LMS_ACQ_SETUP_REFERENCE.course_index) "+
						" join LMS_ACQ_SETUP_dtls on (LMS_ACQ_SETUP_dtls.setup_index = LMS_ACQ_SETUP_REFERENCE.setup_index) "+
						" join lms_mat_type on (lms_mat_type.material_type_index = LMS_ACQ_SETUP_dtls.material_type_index) "+
						" where LMS_ACQ_SETUP_REFERENCE.is_valid = 1 and sy_from = "+strSYFrom+
						" and exists( "+
						" 	select * from LMS_ACQ_REQUEST "+
						" 	join LMS_ACQ_REQ_DTLS on (LMS_ACQ_REQ_DTLS.acquisition_index = LMS_ACQ_REQUEST.acquisition_index) "+
						" 	where LMS_ACQ_REQUEST.is_valid = 1 and is_approved = 1 "+
						" 	and setup_dtls_index = LMS_ACQ_SETUP_dtls.setup_dtls_index "+
						" 	and sy_from = LMS_ACQ_SETUP_REFERENCE.sy_from "+
						" ) order by c_code, material_type ";

			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()){
				vCollegeList.addElement(rs.getString(1)+"-"+rs.getString(2)+"-"+rs.getString(3));
				vCollegeList.addElement(rs.getString(1));
				vCollegeList.addElement(rs.getString(2));
				vCollegeList.addElement(rs.getString(3));
			}rs.close();
			if(vCollegeList.size() == 0){
				strErrMsg = "No result found.";
				return null;
			}

			if(iAction == 2){
				Vector vStudCount = new Vector();
				int iTotalEnrl = 0;
				//get student count for the SY-Term : Final enrolled
				strSQLQuery = " select c_code, count(distinct user_index) from stud_curriculum_hist "+
							" join course_offered on (course_offered.course_index = stud_curriculum_hist.course_index) "+
							" join college on (college.c_index = course_offered.c_index) "+
							" where sy_from = "+strSYFrom+" and semester = "+strSemester+
							" and exists( "+
							" 	select * from enrl_final_cur_list where user_index = stud_curriculum_hist.user_index "+
							" 	and sy_from = stud_curriculum_hist.sy_from and current_semester = stud_curriculum_hist.semester "+
							" 	and is_valid = 1 and is_del = 0 and is_temp_stud = 0 "+
							" ) "+
							" and stud_curriculum_hist.is_valid = 1 "+
							" group by c_code ";

				rs = dbOP.executeQuery(strSQLQuery);
				while(rs.next()){
					vStudCount.addElement(rs.getString(1));
					vStudCount.addElement(rs.getString(2));
					iTotalEnrl +=rs.getInt(2);
				}
				rs.close();
				if(vStudCount.size() == 0)
					return new Vector();
				//end -count students.

				int iIndexOf = 0;
				int iCount = 0;
				double dTemp = 0d;
				Vector vOtherSupplier = new Vector();
				Vector vTotalCost = new Vector(); 
				String strSourceName = null;
				Vector vSourceList = new Vector();
				strSQLQuery = " select LMS_ACQ_SETUP_DTLS.setup_index, c_code, c_name,  material_type, count(LMS_ACQ_SETUP_DTLS.setup_dtls_index) as titles, "+
							" sum(qty_to_buy) as volumes, isnull(SOURCE_NAME,'ZZZZZZ') as sourcename, sum(actual_price_after_disc) as totalAmt "+
							" from LMS_ACQ_SETUP_DTLS  "+
							" left join lms_mat_type on (lms_mat_type.material_type_index = lms_acq_setup_dtls.material_type_index) "+
							" join LMS_ACQ_SETUP_REFERENCE on (LMS_ACQ_SETUP_REFERENCE.setup_index = lms_acq_setup_dtls.setup_index) "+
							" left join LMS_ACQ_SOURCE on (LMS_ACQ_SOURCE.source_index = lms_acq_setup_dtls.source_index) "+
							" left join LMS_ACQ_REQ_DTLS on (LMS_ACQ_REQ_DTLS.setup_dtls_index = LMS_ACQ_SETUP_DTLS.setup_dtls_index) "+
							" left join LMS_ACQ_REQUEST on (LMS_ACQ_REQUEST.acquisition_index = LMS_ACQ_REQ_DTLS.acquisition_index) "+
							" join course_offered on (LMS_ACQ_SETUP_REFERENCE.course_index = course_offered.course_index) "+
							" join college on (college.c_index = course_offered.c_index) "+
							" where LMS_ACQ_SETUP_REFERENCE.sy_from = "+strSYFrom+
							" and LMS_ACQ_REQUEST.sy_from = "+strSYFrom+
							" and LMS_ACQ_REQUEST.is_valid = 1 and LMS_ACQ_REQUEST.is_approved = 1 "+
							" group by material_type,LMS_ACQ_SETUP_DTLS.setup_index,  SOURCE_NAME,c_code, c_name "+
							" order by c_code, material_type, sourcename ";

				rs = dbOP.executeQuery(strSQLQuery);
				while(rs.next()){
					strSourceName = rs.getString(7);
					if(strSourceName.equals("ZZZZZZ"))
						strSourceName = null;

					//other supplier
					if(strSourceName == null){
						iIndexOf = vOtherSupplier.indexOf(rs.getString(2)+"-"+rs.getString(3));
						if(iIndexOf == -1){
							vOtherSupplier.addElement(rs.getString(2)+"-"+rs.getString(3));
							vOtherSupplier.addElement(rs.getString(2));//college code
							vOtherSupplier.addElement(rs.getString(3));//college name
							vOtherSupplier.addElement(rs.getString(5));//title
							vOtherSupplier.addElement(rs.getString(6));//volume
							vOtherSupplier.addElement(rs.getString(8));//total amt			
						}
						else{
							iCount = Integer.parseInt(WI.getStrValue((String)vOtherSupplier.elementAt(iIndexOf + 3), "0"));
							iCount += rs.getInt(5);
							vOtherSupplier.setElementAt(Integer.toString(iCount), iIndexOf + 3);

							iCount = Integer.parseInt(WI.getStrValue((String)vOtherSupplier.elementAt(iIndexOf + 4), "0"));
							iCount += rs.getInt(6);
							vOtherSupplier.setElementAt(Integer.toString(iCount), iIndexOf + 4);

							dTemp = Double.parseDouble(WI.getStrValue((String)vOtherSupplier.elementAt(iIndexOf + 5), "0"));
							dTemp += rs.getDouble(8);
							vOtherSupplier.setElementAt(Double.toString(dTemp), iIndexOf + 5);

						}

						//for total cost 
						iIndexOf = vTotalCost.indexOf(rs.getString(2)+"-"+rs.getString(3));
						if(iIndexOf == -1){
							vTotalCost.addElement(rs.getString(2)+"-"+rs.getString(3));
							vTotalCost.addElement(rs.getString(2));//college code
							vTotalCost.addElement(rs.getString(3));//college name
							vTotalCost.addElement(rs.getString(8));//total amt			
						}
						else{
							dTemp = Double.parseDouble(WI.getStrValue((String)vTotalCost.elementAt(iIndexOf + 3), "0"));
							dTemp += rs.getDouble(8);
							vTotalCost.setElementAt(Double.toString(dTemp), iIndexOf + 3);
						}
						continue;
					}
					//end of other supplier

					iIndexOf = vSourceList.indexOf(rs.getString(2)+"-"+rs.getString(4)+"-"+strSourceName);
					if(iIndexOf == -1){
						vSourceList.addElement(rs.getString(2)+"-"+rs.getString(4)+"-"+strSourceName);
						vSourceList.addElement(rs.getString(2));//college code
						vSourceList.addElement(strSourceName);//source
						vSourceList.addElement(rs.getString(4));//material type
						vSourceList.addElement(rs.getString(5));//title
						vSourceList.addElement(rs.getString(6));//volume
						vSourceList.addElement(rs.getString(8));//total amt			
						vSourceList.addElement(rs.getString(3));//college name
					}
					else{
						iCount = Integer.parseInt(WI.getStrValue((String)vSourceList.elementAt(iIndexOf + 4), "0"));
						iCount += rs.getInt(5);
						vSourceList.setElementAt(Integer.toString(iCount), iIndexOf + 4);

						iCount = Integer.parseInt(WI.getStrValue((String)vSourceList.elementAt(iIndexOf + 5), "0"));
						iCount += rs.getInt(6);
						vSourceList.setElementAt(Integer.toString(iCount), iIndexOf + 5);

						dTemp = Double.parseDouble(WI.getStrValue((String)vSourceList.elementAt(iIndexOf + 6), "0"));
						dTemp += rs.getDouble(8);
						vSourceList.setElementAt(Double.toString(dTemp), iIndexOf + 6);
					}
					//for total cost 
					iIndexOf = vTotalCost.indexOf(rs.getString(2)+"-"+rs.getString(3));
					if(iIndexOf == -1){
						vTotalCost.addElement(rs.getString(2)+"-"+rs.getString(3));
						vTotalCost.addElement(rs.getString(2));//college code
						vTotalCost.addElement(rs.getString(3));//college name
						vTotalCost.addElement(rs.getString(8));//total amt			
					}
					else{
						dTemp = Double.parseDouble(WI.getStrValue((String)vTotalCost.elementAt(iIndexOf + 3), "0"));
						dTemp += rs.getDouble(8);
						vTotalCost.setElementAt(Double.toString(dTemp), iIndexOf + 3);
					}
				}rs.close();

				vRetResult.addElement(vCollegeList);
				vRetResult.addElement(vStudCount);
				vRetResult.addElement(vTotalCost);

				vRetResult.addElement(vSourceList);
				vRetResult.addElement(vOtherSupplier);
				
				vRetResult.addElement(Integer.toString(iTotalEnrl));

				return vRetResult;

			}else if(iAction == 1){//generate report
				//get list of books purchased".
				strSQLQuery = " select LMS_ACQ_SETUP_DTLS.setup_index, c_code, c_name,  material_type, count(LMS_ACQ_SETUP_DTLS.setup_dtls_index) as titles, "+
							" sum(qty_to_buy) as volumes, isnull(SOURCE_NAME,'ZZZZZZ') as sourcename, sum(actual_price_after_disc) as totalAmt "+
							" from LMS_ACQ_SETUP_DTLS  "+
							" left join lms_mat_type on (lms_mat_type.material_type_index = lms_acq_setup_dtls.material_type_index) "+
							" join LMS_ACQ_SETUP_REFERENCE on (LMS_ACQ_SETUP_REFERENCE.setup_index = lms_acq_setup_dtls.setup_index) "+
							" left join LMS_ACQ_SOURCE on (LMS_ACQ_SOURCE.source_index = lms_acq_setup_dtls.source_index) "+
							" left join LMS_ACQ_REQ_DTLS on (LMS_ACQ_REQ_DTLS.setup_dtls_index = LMS_ACQ_SETUP_DTLS.setup_dtls_index) "+
							" left join LMS_ACQ_REQUEST on (LMS_ACQ_REQUEST.acquisition_index = LMS_ACQ_REQ_DTLS.acquisition_index) "+
							" join course_offered on (LMS_ACQ_SETUP_REFERENCE.course_index = course_offered.course_index) "+
							" join college on (college.c_index = course_offered.c_index) "+
							" where LMS_ACQ_SETUP_REFERENCE.sy_from = "+strSYFrom+
							" and LMS_ACQ_REQUEST.sy_from = "+strSYFrom+
							" and LMS_ACQ_REQUEST.is_valid = 1 and LMS_ACQ_REQUEST.is_approved = 1 "+
							" group by material_type,LMS_ACQ_SETUP_DTLS.setup_index,  SOURCE_NAME,c_code, c_name "+
							" order by c_code, material_type, sourcename ";

				rs = dbOP.executeQuery(strSQLQuery);
				Vector vSourceList = new Vector();
				Vector vOtherSupplier = new Vector();
				Vector vTotalList = new Vector();
				Vector vGrandTotal = new Vector();
				int iTempTitle = 0, iTempVol = 0;
				double dTempAmt = 0d;
				int iTotalOtherSuppTitle = 0, iTotalOtherSuppVol = 0;
				double dTotalOtherSuppAmt = 0d;

				int iTotalTitle = 0, iTotalVol = 0;
				double dTotalAmount = 0d;
				String strSourceName = null;
				int iIndexOf = 0;
				while(rs.next()){
					strSourceName = rs.getString(7);
					if(strSourceName.equals("ZZZZZZ"))
						strSourceName = null;
					//college+mattype+source
					vRetResult.addElement(rs.getString(2)+"-"+rs.getString(3)+"-"+rs.getString(4)+"-"+strSourceName);
					//college+mattype
					vRetResult.addElement(rs.getString(2)+"-"+rs.getString(3)+"-"+rs.getString(4));
					vRetResult.addElement(rs.getString(1));
					vRetResult.addElement(rs.getString(2));//college code
					vRetResult.addElement(rs.getString(3));//college name
					vRetResult.addElement(rs.getString(4));//material type
					vRetResult.addElement(rs.getString(5));//title
					vRetResult.addElement(rs.getString(6));//volume
					vRetResult.addElement(strSourceName);
					vRetResult.addElement(rs.getString(8));//total amt

					//fill in source list
					if(vSourceList.indexOf(strSourceName) ==-1)
						vSourceList.addElement(strSourceName);

					//get other source
					if(strSourceName == null){
						iIndexOf = vOtherSupplier.indexOf(rs.getString(2)+"-"+rs.getString(3)+"-"+rs.getString(4));
						if(iIndexOf == -1){
							vOtherSupplier.addElement(rs.getString(2)+"-"+rs.getString(3)+"-"+rs.getString(4));
							vOtherSupplier.addElement(rs.getString(5));//title
							vOtherSupplier.addElement(rs.getString(6));//volume
							vOtherSupplier.addElement(rs.getString(8));//total amt			
						}else{
							iTempTitle = Integer.parseInt(WI.getStrValue(vOtherSupplier.elementAt(iIndexOf+1),"0"));							
							iTempVol = Integer.parseInt(WI.getStrValue(vOtherSupplier.elementAt(iIndexOf+2),"0"));								
							dTempAmt = Double.parseDouble(WI.getStrValue(vOtherSupplier.elementAt(iIndexOf+3),"0"));
							
							iTempTitle += rs.getInt(5);
							iTempVol += rs.getInt(6);
							dTempAmt += rs.getDouble(8);
								
							vOtherSupplier.setElementAt(Integer.toString(iTempTitle),iIndexOf+1);
							vOtherSupplier.setElementAt(Integer.toString(iTempVol),iIndexOf+2);
							vOtherSupplier.setElementAt(Double.toString(dTempAmt),iIndexOf+3);
						}

						iIndexOf = vTotalList.indexOf(rs.getString(2)+"-"+rs.getString(3)+"-"+rs.getString(4));
						if(iIndexOf == -1){
							vTotalList.addElement(rs.getString(2)+"-"+rs.getString(3)+"-"+rs.getString(4));
							vTotalList.addElement(rs.getString(5));//title
							vTotalList.addElement(rs.getString(6));//volume
							vTotalList.addElement(rs.getString(8));//total amt			
						}else{
							iTempTitle = Integer.parseInt(WI.getStrValue(vTotalList.elementAt(iIndexOf+1),"0"));							
							iTempVol = Integer.parseInt(WI.getStrValue(vTotalList.elementAt(iIndexOf+2),"0"));								
							dTempAmt = Double.parseDouble(WI.getStrValue(vTotalList.elementAt(iIndexOf+3),"0"));
							
							iTempTitle += rs.getInt(5);
							iTempVol += rs.getInt(6);
							dTempAmt += rs.getDouble(8);
								
							vTotalList.setElementAt(Integer.toString(iTempTitle),iIndexOf+1);
							vTotalList.setElementAt(Integer.toString(iTempVol),iIndexOf+2);
							vTotalList.setElementAt(Double.toString(dTempAmt),iIndexOf+3);
						}

						iTotalOtherSuppTitle += rs.getInt(5);
						iTotalOtherSuppVol += rs.getInt(6);
						dTotalOtherSuppAmt += rs.getDouble(8);

						//add all
						iTotalTitle += rs.getInt(5);
						iTotalVol += rs.getInt(6);
						dTotalAmount += rs.getDouble(8);
						continue;
					}else{
						//other source end.
						//total by material type
						iIndexOf = vTotalList.indexOf(rs.getString(2)+"-"+rs.getString(3)+"-"+rs.getString(4));
						if(iIndexOf == -1){
							vTotalList.addElement(rs.getString(2)+"-"+rs.getString(3)+"-"+rs.getString(4));
							vTotalList.addElement(rs.getString(5));//title
							vTotalList.addElement(rs.getString(6));//volume
							vTotalList.addElement(rs.getString(8));//total amt			
						}else{
							iTempTitle = Integer.parseInt(WI.getStrValue(vTotalList.elementAt(iIndexOf+1),"0"));							
							iTempVol = Integer.parseInt(WI.getStrValue(vTotalList.elementAt(iIndexOf+2),"0"));								
							dTempAmt = Double.parseDouble(WI.getStrValue(vTotalList.elementAt(iIndexOf+3),"0"));
							
							iTempTitle += rs.getInt(5);
							iTempVol += rs.getInt(6);
							dTempAmt += rs.getDouble(8);
								
							vTotalList.setElementAt(Integer.toString(iTempTitle),iIndexOf+1);
							vTotalList.setElementAt(Integer.toString(iTempVol),iIndexOf+2);
							vTotalList.setElementAt(Double.toString(dTempAmt),iIndexOf+3);
						}

						//total by supplier
						iIndexOf = vGrandTotal.indexOf(strSourceName);
						if(iIndexOf == -1){
							vGrandTotal.addElement(strSourceName);
							vGrandTotal.addElement(rs.getString(5));//title
							vGrandTotal.addElement(rs.getString(6));//volume
							vGrandTotal.addElement(rs.getString(8));//total amt			
						}else{
							iTempTitle = Integer.parseInt(WI.getStrValue(vGrandTotal.elementAt(iIndexOf+1),"0"));							
							iTempVol = Integer.parseInt(WI.getStrValue(vGrandTotal.elementAt(iIndexOf+2),"0"));								
							dTempAmt = Double.parseDouble(WI.getStrValue(vGrandTotal.elementAt(iIndexOf+3),"0"));
							
							iTempTitle += rs.getInt(5);
							iTempVol += rs.getInt(6);
							dTempAmt += rs.getDouble(8);
								
							vGrandTotal.setElementAt(Integer.toString(iTempTitle),iIndexOf+1);
							vGrandTotal.setElementAt(Integer.toString(iTempVol),iIndexOf+2);
							vGrandTotal.setElementAt(Double.toString(dTempAmt),iIndexOf+3);
						}

						//add to total
						iTotalTitle += rs.getInt(5);
						iTotalVol += rs.getInt(6);
						dTotalAmount += rs.getDouble(8);
					}
				}rs.close();
				if(vRetResult.size() == 0){
					strErrMsg = "No result found.";
					return null;
				}
				vGrandTotal.addElement(Integer.toString(iTotalOtherSuppTitle));
				vGrandTotal.addElement(Integer.toString(iTotalOtherSuppVol));
				vGrandTotal.addElement(Double.toString(dTotalOtherSuppAmt));
				vGrandTotal.addElement(Integer.toString(iTotalTitle));
				vGrandTotal.addElement(Integer.toString(iTotalVol));
				vGrandTotal.addElement(Double.toString(dTotalAmount));

				vRetResult.insertElementAt(vGrandTotal, 0); //grand total, other suppier, total, College list, Source List.
				vRetResult.insertElementAt(vTotalList, 0);//total
				vRetResult.insertElementAt(vOtherSupplier, 0);//other suppier
				vRetResult.insertElementAt(vCollegeList, 0);//college list
				vRetResult.insertElementAt(vSourceList, 0);//source list				
				return vRetResult; //source book list.
			}			
		}catch(SQLException sqlE){
			strErrMsg = "Error in database connection.";
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
			return null;
		}
		return new Vector();
	}

	//operate on subject / keywords
	public Vector operateOnLMSAcqSubjectKeywords(DBOperation dbOP, HttpServletRequest req,int iAction){
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();

		WebInterface WI = new WebInterface(req);
		String strSetupDtlsIndex = WI.fillTextValue("setup_dtls_index");
		if(strSetupDtlsIndex.length() == 0){
			strErrMsg = "Book selection details is missing.";
			return null;
		}
		String strSubIndex = WI.fillTextValue("sub_index");
		if(strSubIndex.length() == 0){
			strErrMsg = "Subject reference is missing.";
			return null;
		}

		String strInfoIndex = WI.fillTextValue("info_index");
		if((iAction == 0 || iAction == 3) && strInfoIndex.length() ==0){
			strErrMsg = "Keyword reference is missing.";
			return null;
		}
		if(!isNumeric(strSetupDtlsIndex) || !isNumeric(strSubIndex) || 
				((iAction == 0 || iAction == 3) && !isNumeric(strInfoIndex))){
			strErrMsg = "Invalid reference information.";
			return null;
		}

		try{
			if(iAction == 4){
				strSQLQuery = "select sub_key_index, remarks from lms_acq_subject_keywords where setup_dtls_index = "+strSetupDtlsIndex+
							" and sub_index = "+strSubIndex;
				rs = dbOP.executeQuery(strSQLQuery);
				while(rs.next()){
					vRetResult.addElement(rs.getString(1));
					vRetResult.addElement(rs.getString(2));
				}rs.close();
				if(vRetResult.size() == 0)
					return null;
				return vRetResult;
			}

			if(iAction == 0){
				strSQLQuery = "delete from lms_acq_subject_keywords where sub_key_index = "+strInfoIndex;
				if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false)==-1)
					throw new SQLException();
				return new Vector();
			}

			String strRemarks = WI.fillTextValue("remarks");
			if(strRemarks.length() == 0){
				strErrMsg = "Keyword(s) must not be empty.";
				return null;
			}
			strRemarks = WI.getInsertValueForDB(strRemarks, true, null);
			strSQLQuery = "select sub_key_index from lms_acq_subject_keywords where remarks = "+strRemarks+
						" and setup_dtls_index = "+strSetupDtlsIndex+" and sub_index = "+strSubIndex;
			if(dbOP.getResultOfAQuery(strSQLQuery,0) != null){
				strErrMsg = "Keyword(s) already exist.";
				return null;
			}

			strSQLQuery = "insert into lms_acq_subject_keywords(setup_dtls_index, sub_index, remarks) "+
						" values("+strSetupDtlsIndex+", "+strSubIndex+", "+strRemarks+")";
			if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false)==-1)
				throw new SQLException();
			return new Vector();
		}catch(SQLException sqlE){
			sqlE.printStackTrace();
			strErrMsg = "Error in database connection.";
			System.out.println(strSQLQuery);
			return null;
		}
	}


	//operate on Supplier information
	public Vector operateOnLMSSupplier(DBOperation dbOP, HttpServletRequest req,int iAction){
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();

		WebInterface WI = new WebInterface(req);
		String strAuthID = (String)req.getSession(false).getAttribute("userIndex");
		if(strAuthID == null){
			strErrMsg = "You are already logged out. Please login again.";
			return null;
		}

		String strInfoIndex = WI.fillTextValue("info_index");
		if(strInfoIndex.length() == 0 && (iAction == 0 || iAction == 2 || iAction == 3)){
			strErrMsg = "Reference index is missing.";
			return null;
		}
		if((iAction == 0 || iAction == 2 || iAction == 3) && !isNumeric(strInfoIndex)){
			strErrMsg = "Invalid reference index.";
			return null;
		}

		//update whether it is used. Used == refered in LMS_ACQ_SETUP_DTLS
		strSQLQuery = "update LMS_ACQ_SUPPLIER set is_used = 1 where "+
				"exists (select * from LMS_ACQ_SETUP_DTLS "+
				"where LMS_ACQ_SETUP_DTLS.supplier_index = LMS_ACQ_SUPPLIER.supplier_index)";

		dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);

		if(iAction == 0){
			strSQLQuery = "select * from LMS_ACQ_SUPPLIER where is_used = 1 and SUPPLIER_INDEX = "+strInfoIndex;
			strSQLQuery = dbOP.getResultOfAQuery(strSQLQuery, 0);
			if(strSQLQuery==null){//delete 
				strSQLQuery = "update LMS_ACQ_SUPPLIER set is_valid = 0,is_active = 0,LAST_MOD_DATE='"+
					WI.getTodaysDate()+"',LAST_MOD_BY="+strAuthID+" where SUPPLIER_INDEX="+strInfoIndex;
			}else{//just mark not active
				strSQLQuery = "update LMS_ACQ_SUPPLIER set is_active = 0,LAST_MOD_DATE='"+
					WI.getTodaysDate()+"',LAST_MOD_BY="+strAuthID+" where SUPPLIER_INDEX="+strInfoIndex;
			}
			if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false)==-1){
				strErrMsg = "Error in SQLQuery.";
				System.out.println(strSQLQuery);
				return null;
			}
			return new Vector();
		}

		if(iAction == 3 || iAction == 4){
			strSQLQuery = "select SUPPLIER_INDEX,SUPPLIER_CODE,SUPPLIER_NAME,LOCATION_ADDR,CONTACT_NO,SUPPLIER_SINCE,ADDL_NOTES,IS_ACTIVE,is_used "+
					"from LMS_ACQ_SUPPLIER where is_valid = 1 ";
			if(iAction == 3)
				strSQLQuery += " and supplier_index = "+strInfoIndex;
			else
				strSQLQuery += "order by is_active desc,supplier_code";
			try{
				rs = dbOP.executeQuery(strSQLQuery);
				while(rs.next()){
					vRetResult.addElement(rs.getString(1));
					vRetResult.addElement(rs.getString(2));
					vRetResult.addElement(rs.getString(3));
					vRetResult.addElement(rs.getString(4));
					vRetResult.addElement(rs.getString(5));
					vRetResult.addElement(ConversionTable.convertMMDDYYYY(rs.getDate(6),true));
					vRetResult.addElement(rs.getString(7));
					vRetResult.addElement(rs.getString(8));
					vRetResult.addElement(rs.getString(9));
				}rs.close();
				if(vRetResult.size() == 0){
					strErrMsg = "Supplier list not found.";
					return null;
				}
				return vRetResult;
			}catch(SQLException sqlE){
				sqlE.printStackTrace();
				System.out.println(strSQLQuery);
				strErrMsg = "Error in SQLQuery.";
				return null;
			}
			//end of getting Supplier details.
		}


		String strSupCode = WI.fillTextValue("supplier_code");
		String strSupName = WI.fillTextValue("supplier_name");
		String strSupplierSince = WI.fillTextValue("supplier_since");
		if(strSupplierSince.length() > 0){
			strSupplierSince = ConversionTable.convertTOSQLDateFormat(strSupplierSince);
			if(strSupplierSince == null){
				strErrMsg = "Please enter supplier since value in mm/dd/yyyy format.";
				return null;
			}
		}

		if(strSupCode.length() == 0 || strSupName.length() == 0){
			strErrMsg = "Please enter supplier code and name information.";
			return null;
		}

		strSupCode = WI.getInsertValueForDB(strSupCode, true, null);
		strSupName = WI.getInsertValueForDB(strSupName, true, null);

		//check if exists.
		strSQLQuery = "select supplier_index from LMS_ACQ_SUPPLIER where (supplier_code = "+strSupCode+
					" or supplier_name = "+strSupName+") and is_valid = 1";
		if(iAction == 2)
			strSQLQuery = strSQLQuery + " and supplier_index <> "+strInfoIndex;
		if((dbOP.getResultOfAQuery(strSQLQuery, 0)) != null){
			strErrMsg = "Supplier code and name must be unique.";
			return null;
		}
		//if reached here. i can save or edit the info.
		int iRetResult = 0;
		if(iAction == 1){
			strSQLQuery = "insert into LMS_ACQ_SUPPLIER "+
				"(SUPPLIER_CODE,SUPPLIER_NAME,LOCATION_ADDR,CONTACT_NO,SUPPLIER_SINCE,ADDL_NOTES,CREATE_DATE,"+
				"ENCODED_BY) values ("+strSupCode+","+strSupName+","+
				WI.getInsertValueForDB(WI.fillTextValue("addr"), true, null)+","+
				WI.getInsertValueForDB(WI.fillTextValue("tel_no"), true, null)+","+
				WI.getInsertValueForDB(strSupplierSince, true, null)+","+
				WI.getInsertValueForDB(WI.fillTextValue("addl_note"), true, null)+
				",'"+WI.getTodaysDate()+"',"+strAuthID+")";

			iRetResult = dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
		}else{//it is edit.
			String strLoginLogIndex = (String)req.getSession(false).getAttribute("login_log_index");
			strSQLQuery = "update LMS_ACQ_SUPPLIER set SUPPLIER_CODE="+strSupCode+
				",SUPPLIER_NAME="+strSupName+",LOCATION_ADDR="+
				WI.getInsertValueForDB(WI.fillTextValue("addr"), true, null)+
				",CONTACT_NO="+WI.getInsertValueForDB(WI.fillTextValue("tel_no"), true, null)+
				",SUPPLIER_SINCE="+WI.getInsertValueForDB(strSupplierSince, true, null)+
				",ADDL_NOTES="+WI.getInsertValueForDB(WI.fillTextValue("addl_note"), true, null)+
				",LAST_MOD_DATE='"+WI.getTodaysDate()+"',ENCODED_BY="+strAuthID+
				" where supplier_index = "+strInfoIndex;

			iRetResult = dbOP.executeUpdateWithTrans(strSQLQuery, strLoginLogIndex,"lms_acq_supplier", true);
		}//edit information
		if(iRetResult == -1){
			strErrMsg = "Error in SQLQuery";
			System.out.println(strSQLQuery);
			return null;
		}

		return new Vector();//success
	}

	//operate on book selection main.
	public Vector operateOnBookSelectionMain(DBOperation dbOP, HttpServletRequest req,int iAction){
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();

		WebInterface WI = new WebInterface(req);
		String strAuthID = (String)req.getSession(false).getAttribute("userIndex");
		if(strAuthID == null){
			strErrMsg = "You are already logged out. Please login again.";
			return null;
		}

		//if edit/delete/sub-view information, check if the setup reference is already used.
		String strInfoIndex = WI.fillTextValue("info_index");
		if(WI.fillTextValue("setup_ref").length() >0)
			strInfoIndex = WI.fillTextValue("setup_ref");

		if(iAction == 0 || iAction ==2 || iAction == 3){
			if(strInfoIndex.length() ==0){
				strErrMsg = "Reference index is missing.";
				return null;
			}
			if(!isNumeric(strInfoIndex)){
				strErrMsg = "Invalid reference index.";
				return null;
			}
			if(iAction != 3){//edit/delete
				strSQLQuery = "select setup_index from LMS_ACQ_SETUP_DTLS where is_selected = 1 and setup_index = "+strInfoIndex;
				if(dbOP.getResultOfAQuery(strSQLQuery, 0) != null){
					strErrMsg = "Information can't be modified. Book selection already used in Acquisition.";
					return null;
				}
			}
		}

		if(iAction == 0){
			strSQLQuery = "update LMS_ACQ_SETUP_REFERENCE set is_valid = 0, is_del =1 , LAST_MOD_DATE='"+
					WI.getTodaysDate()+"', LAST_MOD_BY="+strAuthID+" where setup_index = "+strInfoIndex;

			if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false)==-1){
				strErrMsg = "Error in SQLQuery.";
				System.out.println(strSQLQuery);
				return null;
			}
			return vRetResult;
		}
		String strSYFrom = WI.getStrValue(WI.fillTextValue("sy_from"),(String)req.getSession(false).getAttribute("cur_sch_yr_from"));
		String strSem = WI.getStrValue(WI.fillTextValue("semester"),"1");

		if(strSYFrom == null){
			strErrMsg = "Please enter SY From information.";
			return null;
		}
		if((iAction == 1 || iAction == 4) && (!isNumeric(strSYFrom) || !isNumeric(strSem))){
			strErrMsg = "Invalid SY-Term information.";
			return null;
		}
		if(iAction == 3){//get information of setup.
			strSQLQuery = "select SETUP_INDEX,SETUP_REF_NO,LMS_ACQ_SETUP_REFERENCE.COURSE_INDEX,"+
				"course_code, course_name,sy_from,semester from LMS_ACQ_SETUP_REFERENCE join course_offered on (course_offered.course_index = LMS_ACQ_SETUP_REFERENCE.course_index) "+
				"where setup_index = "+strInfoIndex;
			try{
				rs = dbOP.executeQuery(strSQLQuery);
				if(rs.next()){
					vRetResult.addElement(rs.getString(1));
					vRetResult.addElement(rs.getString(2));
					vRetResult.addElement(rs.getString(3));
					vRetResult.addElement(rs.getString(4));
					vRetResult.addElement(rs.getString(5));
					vRetResult.addElement(rs.getString(6));
					vRetResult.addElement(rs.getString(7));
				}rs.close();
				return vRetResult;
			}catch(SQLException sqlE){
				sqlE.printStackTrace();
				System.out.println(strSQLQuery);
				strErrMsg = "Error in SQLQuery.";
				return null;
			}			
		}

		if(iAction == 4){//get listing of setup for this sy-from.
			strSQLQuery = "select SETUP_INDEX,SETUP_REF_NO,LMS_ACQ_SETUP_REFERENCE.COURSE_INDEX,"+
				"course_code, course_name from LMS_ACQ_SETUP_REFERENCE join course_offered on (course_offered.course_index = LMS_ACQ_SETUP_REFERENCE.course_index) "+
				"where LMS_ACQ_SETUP_REFERENCE.is_valid = 1 and sy_from = "+strSYFrom+
				" order by course_code, SETUP_REF_NO_INT";
			try{
				rs = dbOP.executeQuery(strSQLQuery);
				while(rs.next()){
					vRetResult.addElement(new Integer(rs.getInt(1)));
					vRetResult.addElement(rs.getString(2));
					vRetResult.addElement(rs.getString(3));
					vRetResult.addElement(rs.getString(4));
					vRetResult.addElement(rs.getString(5));
					vRetResult.addElement("0");//total book
					vRetResult.addElement("0");//total book selected
				}rs.close();

				strSQLQuery = "select setup_index,count(*) from LMS_ACQ_SETUP_DTLS "+
					"where exists (select * from LMS_ACQ_SETUP_REFERENCE "+
					"where setup_index = LMS_ACQ_SETUP_DTLS.setup_index and sy_from = "+
					strSYFrom+" and semester = "+strSem+" and is_valid = 1) group by setup_index";
				rs = dbOP.executeQuery(strSQLQuery);
				Integer iObj = null;
				int iIndexOf = 0;
				while(rs.next()){
					iObj = new Integer(rs.getInt(1));
					iIndexOf = vRetResult.indexOf(iObj);
					if(iIndexOf == -1) continue;
						vRetResult.setElementAt(rs.getString(2),iIndexOf+5);
				}rs.close();
				
				strSQLQuery = "select setup_index,count(*) from LMS_ACQ_SETUP_DTLS "+
					"where exists (select * from LMS_ACQ_SETUP_REFERENCE "+
					"where setup_index = LMS_ACQ_SETUP_DTLS.setup_index and sy_from = "+
					strSYFrom+" and semester = "+strSem+" and is_valid = 1) and IS_SELECTED =1 group by setup_index";
				rs = dbOP.executeQuery(strSQLQuery);
				while(rs.next()){
					iObj = new Integer(rs.getInt(1));
					iIndexOf = vRetResult.indexOf(iObj);
					if(iIndexOf == -1) continue;
						vRetResult.setElementAt(rs.getString(2),iIndexOf+6);
				}rs.close();

				return vRetResult;
			}catch(SQLException sqlE){
				sqlE.printStackTrace();
				System.out.println(strSQLQuery);
				strErrMsg = "Error in SQLQuery.";
				return null;
			}
		}


		String strCourseIndex = WI.fillTextValue("course_index");

		if(strCourseIndex.length() == 0){
			strErrMsg = "Please select a course.";
			return null;
		}
		if(!isNumeric(strCourseIndex)){
			strErrMsg = "Invalid course reference.";
			return null;
		}

		int iRowUpdated = 0;
		if(iAction == 2){//edit
			strSQLQuery = "update LMS_ACQ_SETUP_REFERENCE set course_index = "+strCourseIndex+
							" where setup_index = "+strInfoIndex;
			iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, (String)req.getSession(false).getAttribute("login_log_index"),
											"LMS_ACQ_SETUP_REFERENCE", true);
		}
		else if(iAction == 1){
			//get new num reference.
			synchronized(APPLY_LOCK){
				String strNewRefNo = null;
				String strYYYY = WI.getTodaysDate(12);
				String strMaxRefNo = null;
				strSQLQuery = "select max(SETUP_REF_NO_INT) from LMS_ACQ_SETUP_REFERENCE";
				strMaxRefNo = dbOP.getResultOfAQuery(strSQLQuery, 0);
				if(strMaxRefNo == null || !strMaxRefNo.startsWith(strYYYY))
					strMaxRefNo = strYYYY+"00000";

				//for an 4 char YYYY, i must have 5 digits.
				strNewRefNo = Integer.toString(Integer.parseInt(strMaxRefNo)+1);

				if(strMaxRefNo.length() != strNewRefNo.length()){
					int iIntVal = Integer.parseInt(strMaxRefNo.substring(4));
					iIntVal =  iIntVal + 1;
					strNewRefNo = strYYYY+Integer.toString(iIntVal);
				}
				strSQLQuery = "insert into LMS_ACQ_SETUP_REFERENCE "+
					"(SETUP_REF_NO,SETUP_REF_NO_INT,SY_FROM,SEMESTER,COURSE_INDEX,CREATE_DATE,ENCODED_BY) values ('"+
					strYYYY+"-"+strNewRefNo.substring(4)+"',"+strNewRefNo+","+strSYFrom+","+strSem+","+
					strCourseIndex+",'"+WI.getTodaysDate()+"',"+strAuthID+")";

				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
				req.setAttribute("ref_no", strYYYY+"-"+strNewRefNo.substring(4));
			}
		}

		if(iRowUpdated == -1){
			strErrMsg = "Error in SQLQuery.";
			System.out.println(strSQLQuery);
			return null;
		}

		return new Vector();//success
	}

	//operate on book selection details.
	public Vector operateOnBookSelectionDtls(DBOperation dbOP, HttpServletRequest req,int iAction){
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();

		WebInterface WI = new WebInterface(req);
		String strAuthID = (String)req.getSession(false).getAttribute("userIndex");
		if(strAuthID == null){
			strErrMsg = "You are already logged out. Please login again.";
			return null;
		}

		//if edit/delete/sub-view information, check if the book is already used in acquisition.
		String strInfoIndex = WI.fillTextValue("info_index");

		if(iAction == 0 || iAction ==2 || iAction == 3){
			if(strInfoIndex.length() ==0){
				strErrMsg = "Reference index is missing.";
				return null;
			}
			if(!isNumeric(strInfoIndex)){
				strErrMsg = "Invalid reference index.";
				return null;
			}

			if(iAction == 0){
				strSQLQuery = "select ACQUISITION_DTLS_INDEX from LMS_ACQ_REQ_DTLS where SETUP_DTLS_INDEX = "+strInfoIndex;
				if(dbOP.getResultOfAQuery(strSQLQuery, 0) != null){
					strErrMsg = "Information can't be modified. Book already used in Acquisition.";
					return null;
				}
			}
		}

		if(iAction == 0){
			strSQLQuery = "delete from LMS_ACQ_SETUP_DTLS where SETUP_DTLS_INDEX = "+strInfoIndex;

			if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false)==-1){
				strErrMsg = "Error in SQLQuery";
				System.out.println(strSQLQuery);
				return null;
			}

			return new Vector();//successful.
		}
		String strSetupRef = WI.fillTextValue("setup_ref");
		if(strSetupRef.length() == 0){
			strErrMsg = "Set up reference is missing.";
			return null;
		}
		if(!isNumeric(strSetupRef)){
			strErrMsg = "Invalid set up reference.";
			return null;
		}

		if(iAction == 3 || iAction == 4){//view book selection listing
			strSQLQuery = "select SETUP_DTLS_INDEX,AUTHOR_NAME,EDITION,PUBLISHING,BOOK_TITLE,PURCHASE_PRICE, "+
						  "CURRENT_COPIES,QTY_TO_BUY, LMS_ACQ_SETUP_DTLS.SUPPLIER_INDEX,UNIT_PRICE,IS_SELECTED, "+
						  " supplier_code, supplier_name,LMS_ACQ_SETUP_DTLS.COPYRIGHT_DATE, "+
						  " LMS_ACQ_SETUP_DTLS.EDITOR,LMS_ACQ_SETUP_DTLS.DATE_PURCHASED,LMS_ACQ_SETUP_DTLS.PUBLISHER_INDEX, "+
						  " MATERIAL_TYPE_INDEX, SOURCE_INDEX, KEYWORDS, REQUESTED_BY from LMS_ACQ_SETUP_DTLS "+
						  " LEFT join LMS_ACQ_SUPPLIER on (LMS_ACQ_SUPPLIER.supplier_index = LMS_ACQ_SETUP_DTLS.supplier_index) "+
						  " where setup_index = "+strSetupRef;
			if(iAction == 3)
				strSQLQuery += " and SETUP_DTLS_INDEX = "+strInfoIndex;
			strSQLQuery += " order by BOOK_TITLE";
			try{
				rs = dbOP.executeQuery(strSQLQuery);
				while(rs.next()){
					vRetResult.addElement(rs.getString(1));
					vRetResult.addElement(rs.getString(2));
					vRetResult.addElement(rs.getString(3));
					vRetResult.addElement(rs.getString(4));
					vRetResult.addElement(rs.getString(5));
					vRetResult.addElement(rs.getString(6));
					vRetResult.addElement(rs.getString(7));
					vRetResult.addElement(rs.getString(8));
					vRetResult.addElement(rs.getString(9));
					vRetResult.addElement(rs.getString(10));
					vRetResult.addElement(rs.getString(11));
					vRetResult.addElement(rs.getString(12));
					vRetResult.addElement(rs.getString(13));
					vRetResult.addElement(rs.getString(14));
					vRetResult.addElement(rs.getString(15));
					vRetResult.addElement(rs.getString(16));
					vRetResult.addElement(rs.getString(17));
					vRetResult.addElement(rs.getString(18));
					vRetResult.addElement(rs.getString(19));
					vRetResult.addElement(rs.getString(20));
					vRetResult.addElement(rs.getString(21));
				}rs.close();

				if(vRetResult.size() == 0){
					strErrMsg = "No result found.";
					return null;
				}
			}catch(SQLException sqlE){
				sqlE.printStackTrace();
				System.out.println(strSQLQuery);
				strErrMsg = "Error in SQLQuery.";
				return null;
			}
			return vRetResult;//sub-view end.
		}
		//**reached here so i can edit/add information
		if(iAction == 5){
			//get book information by accession number.
			String strAccessionNo = WI.fillTextValue("accession_no");
			if(strAccessionNo.length() == 0){
				strErrMsg = "Please enter accession no";
				return null;
			}

			String strParentBookIndex = null;
			String strBookIndex = null;

			strSQLQuery = "select book_index, parent_book_index, author_name, BOOK_EDTION, "+
					"book_title, publisher_place, publisher_date,lms_lc_publisher.publisher_index,publisher "+
					"from lms_lc_main join lms_lc_publisher on (lms_lc_publisher.publisher_index = lms_lc_main.publisher_index) "+
					" where is_valid = 1 and accession_no = "+WI.getInsertValueForDB(strAccessionNo, true, null);

			try{
				rs = dbOP.executeQuery(strSQLQuery);
				if(rs.next()){
					strBookIndex = rs.getString(1);
					strParentBookIndex = rs.getString(2);//parent book index
					if(strParentBookIndex == null)
						strParentBookIndex = strBookIndex;
					
					vRetResult.addElement(strBookIndex);
					vRetResult.addElement(rs.getString(3));
					vRetResult.addElement(rs.getString(4));
					vRetResult.addElement(rs.getString(5));
					vRetResult.addElement(rs.getString(6));
					vRetResult.addElement(rs.getString(7));
					vRetResult.addElement(rs.getString(8));
					vRetResult.addElement(rs.getString(9));
					vRetResult.addElement(null);//unit price.
					vRetResult.addElement(null);//total copies
				}rs.close();
				if(vRetResult.size() == 0){
					strErrMsg = "Book Accession Number not found.";
					return null;
				}
				//get total copies.
				strSQLQuery = "select book_index from lms_lc_main "+
							" where (parent_book_index = "+strParentBookIndex+" or book_index = "+strBookIndex+")"+
							" and is_valid = 1";//all valid accessions.
				strBookIndex = null;
				int iCount = 0;
				rs = dbOP.executeQuery(strSQLQuery);
				while(rs.next()){
					iCount++;
					if(strBookIndex == null)
						strBookIndex = rs.getString(1);
					else
						strBookIndex = strBookIndex+","+rs.getString(1);
				}
				vRetResult.setElementAt(Integer.toString(iCount), 9);
				rs.close();
				//get latest book amount.
				strSQLQuery = "select book_amount from LMS_LC_BI_OTHENTRY where book_index in ("+strBookIndex+") order by create_date desc";
				rs = dbOP.executeQuery(strSQLQuery);
				if(rs.next())
					vRetResult.setElementAt(ConversionTable.replaceString(CommonUtil.formatFloat(rs.getDouble(1),true), ",",""), 8);
				rs.close();
				return vRetResult;
			}catch(SQLException sqlE){
				sqlE.printStackTrace();				
				System.out.println(strSQLQuery);
				strErrMsg = "Error in SQLQuery";
				return null;
			}
		}//end of book information by accession number.

		String strBookIndex = WI.fillTextValue("book_index");
		String strBookTitle = WI.fillTextValue("book_title");
		String strCopies = WI.getStrValue(WI.fillTextValue("copies"), "0");
		String strUnitPrice = WI.fillTextValue("unit_price");

		String strSupplier = WI.fillTextValue("supplier");
		

		if(strBookTitle.length() == 0){
			strErrMsg = "Please enter book title.";
			return null;
		}
		String[] astrNumericInput = {strBookIndex, WI.fillTextValue("last_pur_price"), WI.fillTextValue("qty"), strCopies,
			strSupplier, WI.fillTextValue("PUBLISHER_INDEX"), WI.fillTextValue("MATERIAL_TYPE_INDEX"), WI.fillTextValue("source")};
		for(int i = 0; i < astrNumericInput.length; i++){
			if(astrNumericInput[i].length() > 0 && !isNumeric(astrNumericInput[i])){
				strErrMsg = "Invalid book selection information.";
				return null;
			}
		}
		strBookTitle = WI.getInsertValueForDB(strBookTitle, true, null);
		//book unit price is required.
		try{
			if(strUnitPrice.length() == 0){
				strErrMsg = "Please enter unit price of book.";
				return null;
			}
			
			if(!isNumeric(strUnitPrice))
				throw new NumberFormatException();
			double dTemp = Double.parseDouble(strUnitPrice);
			if(dTemp <= 0d)
				throw new NumberFormatException();

			//check if book title exists.
			strSQLQuery = "select setup_dtls_index from LMS_ACQ_SETUP_DTLS where BOOK_TITLE = "+strBookTitle;
			if(iAction == 2)
				strSQLQuery += " and SETUP_DTLS_INDEX <> "+strInfoIndex;

			rs = dbOP.executeQuery(strSQLQuery);
			if(rs.next()){
				rs.close();
				strErrMsg = "Book Title exists.";
				return null;
			}
			int iRowUpdated = 0;
			if(iAction == 1){
				strSQLQuery = "insert into LMS_ACQ_SETUP_DTLS "+
					"(SETUP_INDEX,BOOK_INDEX,AUTHOR_NAME,EDITION,PUBLISHING,BOOK_TITLE,PURCHASE_PRICE,CURRENT_COPIES,"+
					"QTY_TO_BUY,SUPPLIER_INDEX,UNIT_PRICE,IS_SELECTED,COPYRIGHT_DATE,EDITOR,DATE_PURCHASED,PUBLISHER_INDEX,"+
					"MATERIAL_TYPE_INDEX,SOURCE_INDEX,KEYWORDS,REQUESTED_BY) "+
					" values ("+strSetupRef+","+
					WI.getInsertValueForDB(strBookIndex, false, null)+","+
					WI.getInsertValueForDB(WI.fillTextValue("author_name"), true, null)+","+
					WI.getInsertValueForDB(WI.fillTextValue("edition"), true, null)+","+
					WI.getInsertValueForDB(WI.fillTextValue("publisher"), true, null)+","+
					 strBookTitle+","+
					WI.getInsertValueForDB(WI.fillTextValue("last_pur_price"), false, null)+","+
					strCopies+","+
					WI.getInsertValueForDB(WI.fillTextValue("qty"), false, null)+","+
					WI.getInsertValueForDB(strSupplier, false, null)+","+strUnitPrice+",0,"+
					WI.getInsertValueForDB(WI.fillTextValue("copyright_year"), true, null)+","+
					WI.getInsertValueForDB(WI.fillTextValue("editor"), true, null)+","+
					WI.getInsertValueForDB(WI.fillTextValue("date_purchased"), true, null)+","+
					WI.getInsertValueForDB(WI.fillTextValue("PUBLISHER_INDEX"), false, null)+","+
					WI.getInsertValueForDB(WI.fillTextValue("MATERIAL_TYPE_INDEX"), false, null)+","+
					WI.getInsertValueForDB(WI.fillTextValue("source"), false, null)+","+
					WI.getInsertValueForDB(WI.fillTextValue("keywords"), true, null)+","+
					WI.getInsertValueForDB(WI.fillTextValue("requested_by"), true, null)+")";

					iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
			}else{//edit
				strSQLQuery = "update LMS_ACQ_SETUP_DTLS set BOOK_INDEX="+WI.getInsertValueForDB(strBookIndex, false, null)+
					",AUTHOR_NAME="+WI.getInsertValueForDB(WI.fillTextValue("author_name"), true, null)+
					",EDITION="+WI.getInsertValueForDB(WI.fillTextValue("edition"), true, null)+
					",PUBLISHING="+WI.getInsertValueForDB(WI.fillTextValue("publisher"), true, null)+
					",BOOK_TITLE="+strBookTitle+
					",PURCHASE_PRICE="+WI.getInsertValueForDB(WI.fillTextValue("last_pur_price"), true, null)+
					",CURRENT_COPIES="+strCopies+
					",QTY_TO_BUY="+WI.getInsertValueForDB(WI.fillTextValue("qty"), true, null)+
					",SUPPLIER_INDEX="+WI.getInsertValueForDB(strSupplier, false, null)+
					",COPYRIGHT_DATE="+WI.getInsertValueForDB(WI.fillTextValue("copyright_year"), true, null)+
					",EDITOR="+WI.getInsertValueForDB(WI.fillTextValue("editor"), true, null)+
					",DATE_PURCHASED="+WI.getInsertValueForDB(WI.fillTextValue("date_purchased"), true, null)+
					",PUBLISHER_INDEX="+WI.getInsertValueForDB(WI.fillTextValue("PUBLISHER_INDEX"), false, null)+
					",MATERIAL_TYPE_INDEX="+WI.getInsertValueForDB(WI.fillTextValue("MATERIAL_TYPE_INDEX"), false, null)+
					",SOURCE_INDEX="+WI.getInsertValueForDB(WI.fillTextValue("source"), false, null)+
					",KEYWORDS="+WI.getInsertValueForDB(WI.fillTextValue("keywords"), true, null)+
					",REQUESTED_BY="+WI.getInsertValueForDB(WI.fillTextValue("requested_by"), true, null)+
					",UNIT_PRICE="+strUnitPrice+
					" where SETUP_DTLS_INDEX = "+strInfoIndex;
				
				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, (String)req.getSession(false).getAttribute("login_log_index"), "LMS_ACQ_SETUP_DTLS", true);
				
			}

			if(iRowUpdated == -1)
				throw new SQLException();
		}catch(NumberFormatException nfe){
			strErrMsg = "Please enter unit price amount.";
			return null;
		}catch(SQLException sqlE){
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
			strErrMsg = "Error in SQLQuery.";
			return null;
		}

		return new Vector();//success
	}

	//operate on Acquisition main.
	public Vector operateOnAcquisitionMain(DBOperation dbOP, HttpServletRequest req,int iAction){
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();

		WebInterface WI = new WebInterface(req);
		String strAuthID = (String)req.getSession(false).getAttribute("userIndex");
		if(strAuthID == null){
			strErrMsg = "You are already logged out. Please login again.";
			return null;
		}

		//if edit/delete/sub-view information, check if the acquisition is already used(already processed and used in PO).
		String strInfoIndex = WI.fillTextValue("info_index");
		if(strInfoIndex.length() ==0 && (iAction == 0 || iAction ==2 || iAction == 3)){
			strErrMsg = "Reference index is missing.";
			return null;
		}
		if((iAction == 0 || iAction ==2 || iAction == 3) && !isNumeric(strInfoIndex)){
			strErrMsg = "Invalid reference index.";
			return null;
		}

		if(iAction == 0){//i can not edit it, if it is finalized.
			strSQLQuery = "select TOTAL_AMT_PAID from LMS_ACQ_REQUEST where ACQUISITION_INDEX = "+strInfoIndex;
			if(dbOP.getResultOfAQuery(strSQLQuery, 0) != null){
				strErrMsg = "Information can't be modified. acquisition already finalized.";
				return null;
			}
			strSQLQuery = "update LMS_ACQ_REQUEST set is_valid = 0, is_del = 1, LAST_MOD_DATE = '"+
					WI.getTodaysDate()+"', LAST_MOD_BY = "+strAuthID+" where ACQUISITION_INDEX = "+strInfoIndex;

			if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false)==-1){
				strErrMsg = "Error in SQLQuery";
				System.out.println(strSQLQuery);
				return null;
			}

			return vRetResult;//successful.
		}

		String strSYFrom = WI.fillTextValue("sy_from");
		String strSem = WI.getStrValue(WI.fillTextValue("semester"),"1");
		if(strSYFrom.length() == 0){//if i can get it from session i do not have to force user to enter it in every operation.
			strSYFrom = (String)req.getSession(false).getAttribute("cur_sch_yr_from");
			if(strSYFrom == null){
				strErrMsg = "Please enter SY From information.";
				return null;
			}
		}
		if((iAction == 1 || iAction == 4) && (!isNumeric(strSYFrom) || !isNumeric(strSem))){
			strErrMsg = "Invalid SY-Term information.";
			return null;
		}

		if(iAction == 3){//if view information.
			strSQLQuery = "select ACQUISITION_INDEX,REMARKS,ACQ_REF_NO,ACQ_REF_NO_INT,LMS_ACQ_REQUEST.COURSE_INDEX,"+
				"PO_NO,DR_NO,TOTAL_AMT_PAID,REMARKS, course_code, course_name from LMS_ACQ_REQUEST "+
				"join course_offered on (course_offered.course_index = LMS_ACQ_REQUEST.course_index) "+
				" where acquisition_index="+strInfoIndex;
			try{
				rs = dbOP.executeQuery(strSQLQuery);
				if(rs.next()){
					vRetResult.addElement(rs.getString(1));
					vRetResult.addElement(rs.getString(2));
					vRetResult.addElement(rs.getString(3));
					vRetResult.addElement(rs.getString(4));
					vRetResult.addElement(rs.getString(5));
					vRetResult.addElement(rs.getString(6));
					vRetResult.addElement(rs.getString(7));
					vRetResult.addElement(rs.getString(8));
					vRetResult.addElement(rs.getString(9));
					vRetResult.addElement(rs.getString(10));
				}rs.close();
				return vRetResult;
			}catch(SQLException sqlE){
				sqlE.printStackTrace();
				System.out.println(strSQLQuery);
				strErrMsg = "Error in SQLQuery.";
				return null;
			}			
		}

		if(iAction == 4){//get listing of acquisition.
			//get total titles/volumes of each Acquisition,
			//approved/amount paid..
			strSQLQuery = "select ACQUISITION_INDEX,REMARKS,ACQ_REF_NO,LMS_ACQ_REQUEST.COURSE_INDEX,"+
				"PO_NO,DR_NO,TOTAL_AMT_PAID,PURCHASE_REMARKS, course_code, course_name,'0' from LMS_ACQ_REQUEST "+
				"join course_offered on (course_offered.course_index = LMS_ACQ_REQUEST.course_index) "+
				" where LMS_ACQ_REQUEST.is_valid = 1 and sy_from = "+strSYFrom+" and semester = "+strSem+
				" order by course_name, acq_ref_no_int";

			try{
				rs = dbOP.executeQuery(strSQLQuery);
				
				Vector vAcqIndex = new Vector();
				while(rs.next()){
					if(vAcqIndex.indexOf(rs.getString(1)) == -1)
						vAcqIndex.addElement(rs.getString(1));

					vRetResult.addElement(rs.getString(1));
					vRetResult.addElement(rs.getString(2));
					vRetResult.addElement(rs.getString(3));
					vRetResult.addElement(rs.getString(4));
					vRetResult.addElement(rs.getString(5));
					vRetResult.addElement(rs.getString(6));
					vRetResult.addElement(rs.getString(7));
					vRetResult.addElement(rs.getString(8));
					vRetResult.addElement(rs.getString(9));
					vRetResult.addElement(rs.getString(10));
					vRetResult.addElement(rs.getString(11));//total books
					vRetResult.addElement("0");//total amt.
				}rs.close();
				if(vRetResult.size() == 0){
					strErrMsg = "No Acquisition created.";
					return null;
				}

				//get count of books and total amt.
				strSQLQuery = "select ACQUISITION_INDEX,DISCOUNT_UNIT,DISCOUNT,QTY_TO_BUY, UNIT_PRICE from LMS_ACQ_REQ_DTLS "+
							" join LMS_ACQ_SETUP_DTLS on (LMS_ACQ_SETUP_DTLS.SETUP_DTLS_INDEX= LMS_ACQ_REQ_DTLS.SETUP_DTLS_INDEX) "+
							" where exists (select * from LMS_ACQ_REQUEST where acquisition_index = LMS_ACQ_REQ_DTLS.acquisition_index "+
							" and is_valid = 1 and sy_from = "+strSYFrom+" and semester = "+strSem+") order by ACQUISITION_INDEX";
				rs = dbOP.executeQuery(strSQLQuery);
				String strAcqIndex = null;
				double dItemPrice = 0d;
				int iTotalBooks = 0;
				double dTotAcqCost = 0d;
				int iIndexOf = 0;
				while(rs.next()){
					if(strAcqIndex == null)
						strAcqIndex = rs.getString(1);//first.

					if(strAcqIndex.equals(rs.getString(1))){
						dItemPrice = rs.getDouble(4);//qty
						dItemPrice = dItemPrice * rs.getDouble(5);

						//apply discount.
						if(rs.getInt(2) == 0)//amount
							dItemPrice = dItemPrice - rs.getDouble(3);
						else//percent
							dItemPrice = dItemPrice - ((dItemPrice * rs.getDouble(3)) / 100d);

						dTotAcqCost += dItemPrice;
						iTotalBooks++;
					}else{//set for prev. acquisition.
						//get index
						iIndexOf = vAcqIndex.indexOf(strAcqIndex);
						if(iIndexOf > -1){
							iIndexOf = iIndexOf * 12;
							vRetResult.setElementAt(Integer.toString(iTotalBooks), iIndexOf+10);
							vRetResult.setElementAt(String.valueOf(dTotAcqCost), iIndexOf+11);
						}
						//reset count..
						iTotalBooks = 0;
						dTotAcqCost = 0d;
						strAcqIndex = rs.getString(1);

						//make computation.
						dItemPrice = rs.getDouble(4);//qty
						dItemPrice = dItemPrice * rs.getDouble(5);

						//apply discount.
						if(rs.getInt(2) == 0)//amount
							dItemPrice = dItemPrice - rs.getDouble(3);
						else//percent
							dItemPrice = dItemPrice - ((dItemPrice * rs.getDouble(3)) / 100d);

						dTotAcqCost += dItemPrice;
						iTotalBooks++;
					}
				}//loop again
				if(iTotalBooks > 0){//set for prev. acquisition.
					//get index
					iIndexOf = vAcqIndex.indexOf(strAcqIndex);
					if(iIndexOf > -1){
						iIndexOf = iIndexOf * 12;
						vRetResult.setElementAt(Integer.toString(iTotalBooks), iIndexOf+10);
						vRetResult.setElementAt(String.valueOf(dTotAcqCost), iIndexOf+11);
					}
				}
			}catch(SQLException sqlE){
				sqlE.printStackTrace();
				System.out.println(strSQLQuery);
				strErrMsg = "Error in SQLQuery.";
				return null;
			}
			return vRetResult;			
		}


		String strCourseIndex = WI.fillTextValue("course_index");
		if(strCourseIndex.length() == 0){
			strErrMsg = "Please select a course.";
			return null;
		}
		if(!isNumeric(strCourseIndex)){
			strErrMsg = "Invalid course reference.";
			return null;
		}

		int iRowUpdated = 0;
		if(iAction == 2){//edit
			strSQLQuery = "update LMS_ACQ_REQUEST set remarks = "+
					WI.getInsertValueForDB(WI.fillTextValue("remarks"), true, null)+
					",course_index = "+strCourseIndex+" where acquisition_index = "+strInfoIndex;

			iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, (String)req.getSession(false).getAttribute("login_log_index"),
											"LMS_ACQ_REQUEST", true);
		}
		else if(iAction == 1){
			//get new num reference.
			synchronized(APPLY_LOCK){
				String strNewRefNo = null;
				String strYYYY = WI.getTodaysDate(12);
				String strMaxRefNo = null;

				strSQLQuery = "select max(ACQ_REF_NO_INT) from LMS_ACQ_REQUEST";
				strMaxRefNo = dbOP.getResultOfAQuery(strSQLQuery, 0);
				if(strMaxRefNo == null || !strMaxRefNo.startsWith(strYYYY))
					strMaxRefNo = strYYYY+"00000";

				//for an 4 char YYYY, i must have 5 digits.
				strNewRefNo = Integer.toString(Integer.parseInt(strMaxRefNo)+1);
				if(strMaxRefNo.length() != strNewRefNo.length()){
					int iIntVal = Integer.parseInt(strMaxRefNo.substring(2));
					iIntVal =  iIntVal + 1;
					strNewRefNo = strYYYY+Integer.toString(iIntVal);
				}

				strSQLQuery = "insert into LMS_ACQ_REQUEST "+
					"(ACQ_REF_NO,ACQ_REF_NO_INT,SY_FROM,SEMESTER,COURSE_INDEX,CREATE_DATE,ENCODED_BY,remarks) values ('"+
					"A"+strYYYY+"-"+strNewRefNo.substring(4)+"',"+strNewRefNo+","+strSYFrom+","+strSem+","+
					strCourseIndex+",'"+WI.getTodaysDate()+"',"+strAuthID+","+
					WI.getInsertValueForDB(WI.fillTextValue("remarks"), true, null)+
					")";

				iRowUpdated = dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
			}
		}

		if(iRowUpdated == -1){
			strErrMsg = "Error in SQLQuery.";
			System.out.println(strSQLQuery);
			return null;
		}

		return new Vector();//success
	}

	//operate on Acquisition Detail 
	public Vector operateOnAcquisitionDtls(DBOperation dbOP, HttpServletRequest req,int iAction){
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();

		WebInterface WI = new WebInterface(req);
		String strAuthID = (String)req.getSession(false).getAttribute("userIndex");
		if(strAuthID == null){
			strErrMsg = "You are already logged out. Please login again.";
			return null;
		}

		//if edit/delete/sub-view information, check if the Acquisition Detail is already used in PO.
		String strInfoIndex = WI.fillTextValue("info_index");
		if(strInfoIndex.length() ==0 && (iAction == 0 || iAction ==2 || iAction == 3) ){
			strErrMsg = "Reference index is missing.";
			return null;
		}
		if((iAction == 0 || iAction ==2 || iAction == 3) && !isNumeric(strInfoIndex)){
			strErrMsg = "Invalid reference index.";
			return null;
		}

		if(iAction == 0){
			strSQLQuery = "select ACQUISITION_DTLS_INDEX from LMS_ACQ_REQ_DTLS where ACQUISITION_DTLS_INDEX = "+strInfoIndex+
						" and exists (select * from LMS_ACQ_REQUEST where "+
						"acquisition_index = LMS_ACQ_REQ_DTLS.acquisition_index and TOTAL_AMT_PAID is not null)";
			if(dbOP.getResultOfAQuery(strSQLQuery, 0) != null){
				strErrMsg = "Information can't be removed. Acquisition already processed thru' PO.";
				return null;
			}
			//get reference index on LMS_ACQ_SETUP_DTLS.
			String strSetupDtlsIndex = null;
			strSQLQuery = "select setup_dtls_index from LMS_ACQ_REQ_DTLS where ACQUISITION_DTLS_INDEX = "+strInfoIndex;
			strSetupDtlsIndex = dbOP.getResultOfAQuery(strSQLQuery, 0);
				
			dbOP.forceAutoCommitToFalse();
			strSQLQuery = "update LMS_ACQ_SETUP_DTLS set is_selected = 0 where setup_dtls_index = "+strSetupDtlsIndex;
			dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);

			strSQLQuery = "delete from LMS_ACQ_REQ_DTLS where ACQUISITION_DTLS_INDEX = "+strInfoIndex;
			if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false)==-1){
				dbOP.rollbackOP();
				dbOP.forceAutoCommitToTrue();
				strErrMsg = "Error in SQLQuery";
				System.out.println(strSQLQuery);
				return null;
			}

			dbOP.commitOP();
			dbOP.forceAutoCommitToTrue();
			return new Vector();//success
		}

		String strAcquisitionIndex = WI.fillTextValue("acq_index");
		if(strAcquisitionIndex.length() == 0){
			strErrMsg = "Acquisition reference is missing.";
			return null;
		}
		if(!isNumeric(strAcquisitionIndex)){
			strErrMsg = "Invalid acquisition reference.";
			return null;
		}

		if(iAction == 5){//get information about the Acquisition.
			strSQLQuery = "select REMARKS,ACQ_REF_NO,ACQ_REF_NO_INT,SY_FROM,SEMESTER,course_code, course_name,course_offered.course_index,TOTAL_AMT_PAID from LMS_ACQ_REQUEST "+
								"join course_offered on (course_offered.course_index = LMS_ACQ_REQUEST.course_index) "+
								" where acquisition_index = "+strAcquisitionIndex;

			try{
				rs = dbOP.executeQuery(strSQLQuery);
				if(rs.next()){
					vRetResult.addElement(rs.getString(1));
					vRetResult.addElement(rs.getString(2));
					vRetResult.addElement(rs.getString(3));
					vRetResult.addElement(rs.getString(4));
					vRetResult.addElement(rs.getString(5));
					vRetResult.addElement(rs.getString(6));
					vRetResult.addElement(rs.getString(7));
					vRetResult.addElement(rs.getString(8));
					vRetResult.addElement(CommonUtil.formatFloat(rs.getDouble(9), true));
					vRetResult.addElement(null);
					vRetResult.addElement(null);
				}rs.close();
				if(vRetResult.size() != 0)
					return vRetResult;
				strErrMsg = "Acquisition reference is not found.";
				return null;
			}catch(SQLException sqlE){
				sqlE.printStackTrace();
				System.out.println(strSQLQuery);
				strErrMsg = "Error in SQLQuery.";
				return null;
			}
		}
		
		if(iAction == 3 || iAction == 4){//get Acquisition Detail info 
			strSQLQuery = "select ACQUISITION_DTLS_INDEX,DISCOUNT_UNIT,DISCOUNT,AUTHOR_NAME,EDITION,PUBLISHING,"+
					"BOOK_TITLE,PURCHASE_PRICE,CURRENT_COPIES,QTY_TO_BUY,LMS_ACQ_SETUP_DTLS.SUPPLIER_INDEX,UNIT_PRICE, "+
					" supplier_code, supplier_name,LMS_ACQ_REQ_DTLS.SETUP_DTLS_INDEX from LMS_ACQ_REQ_DTLS "+
					" join LMS_ACQ_SETUP_DTLS on (LMS_ACQ_REQ_DTLS.SETUP_DTLS_INDEX = LMS_ACQ_SETUP_DTLS.SETUP_DTLS_INDEX) "+
					" join LMS_ACQ_SUPPLIER on (LMS_ACQ_SUPPLIER.supplier_index = LMS_ACQ_SETUP_DTLS.supplier_index) "+
					" where acquisition_index = "+strAcquisitionIndex;
			if(iAction == 3)
				strSQLQuery += " and ACQUISITION_DTLS_INDEX = "+strInfoIndex;
			strSQLQuery += " order by BOOK_TITLE";
			try{
				int iTotalSelected = 0;
				double dItemPrice = 0d;
				double dTotPrice = 0d;
				int iQty = 0;
				rs = dbOP.executeQuery(strSQLQuery);
				while(rs.next()){
					vRetResult.addElement(rs.getString(1));
					vRetResult.addElement(rs.getString(2));
					vRetResult.addElement(CommonUtil.formatFloat(rs.getDouble(3), true));//discount
					vRetResult.addElement(rs.getString(4));
					vRetResult.addElement(rs.getString(5));
					vRetResult.addElement(rs.getString(6));
					vRetResult.addElement(rs.getString(7));
					vRetResult.addElement(CommonUtil.formatFloat(rs.getDouble(8), true));
					vRetResult.addElement(rs.getString(9));
					vRetResult.addElement(rs.getString(10));
					vRetResult.addElement(rs.getString(11));
					vRetResult.addElement(CommonUtil.formatFloat(rs.getDouble(12), true));
					vRetResult.addElement(rs.getString(13));
					vRetResult.addElement(rs.getString(14));
					vRetResult.addElement(rs.getString(15));

					//for total price
					iQty = rs.getInt(10);
					dItemPrice = iQty * rs.getDouble(12);
					if(rs.getInt(2) == 0)//amt
						dItemPrice = dItemPrice - rs.getDouble(3);
					else//percent.
						dItemPrice = dItemPrice - (dItemPrice * rs.getDouble(3) / 100d);					
					dTotPrice += dItemPrice;
					iTotalSelected += iQty;

					vRetResult.addElement(CommonUtil.formatFloat(dItemPrice, true));//counted amt.
				}rs.close();
				if(vRetResult.size() == 0){
					strErrMsg = "No result found.";
					return null;
				}
				vRetResult.insertElementAt(CommonUtil.formatFloat(dTotPrice, true), 0);
				vRetResult.insertElementAt(Integer.toString(iTotalSelected), 0);			
			}catch(SQLException sqlE){
				sqlE.printStackTrace();
				System.out.println(strSQLQuery);
				strErrMsg = "Error in SQLQuery.";
				return null;
			}
			return vRetResult;						
		}

		//**reached here i can add new info.

		try{

			int iMaxDisp = Integer.parseInt(WI.getStrValue(WI.fillTextValue("max_disp"), "0"));
			if(iMaxDisp == 0){
				strErrMsg = "No listing found.";
				return null;
			}
			PreparedStatement pstmtChk = dbOP.getPreparedStatement("select ACQUISITION_DTLS_INDEX from LMS_ACQ_REQ_DTLS where acquisition_index="+
																	strAcquisitionIndex+" and SETUP_DTLS_INDEX = ?");
			PreparedStatement pstmtIns = dbOP.getPreparedStatement("insert into LMS_ACQ_REQ_DTLS "+
								"(ACQUISITION_INDEX,SETUP_DTLS_INDEX,DISCOUNT_UNIT,DISCOUNT)"+
								"values("+strAcquisitionIndex+",?,?,?)");
			PreparedStatement pstmtUpdateIsSel = dbOP.getPreparedStatement("update LMS_ACQ_SETUP_DTLS set is_selected = 1 where setup_dtls_index = ?");
			PreparedStatement pstmtUpdate = dbOP.getPreparedStatement("update LMS_ACQ_REQ_DTLS set DISCOUNT_UNIT=?,DISCOUNT=? where ACQUISITION_DTLS_INDEX=?");

			String strSetupDtlsIndex = null;
			String strDiscount = null;
			String strAcqDtlsIndex = null;
			int iProcessed = 0;

			for(int i =0; i < iMaxDisp; i++){
				strSetupDtlsIndex = WI.fillTextValue("disp_"+i);
				if(strSetupDtlsIndex.length() == 0)
					continue;

				pstmtChk.setString(1, strSetupDtlsIndex);
				rs = pstmtChk.executeQuery();

				if(rs.next()){
					iAction = 2;//it is edit
					strAcqDtlsIndex = rs.getString(1);
				}
				else
					iAction = 1;//it is new.
				rs.close();

				if(iAction == 1){
					pstmtIns.setString(1, strSetupDtlsIndex);
					pstmtIns.setString(2, WI.fillTextValue("disc_unit_"+i));
					strDiscount = WI.getStrValue(WI.fillTextValue("discount_"+i),null);					
					pstmtIns.setString(3, strDiscount);

					pstmtIns.executeUpdate();

					pstmtUpdateIsSel.setString(1, strSetupDtlsIndex);
					pstmtUpdateIsSel.executeUpdate();
				}
				else{//update
					pstmtUpdate.setString(1, WI.fillTextValue("disc_unit_"+i));
					strDiscount = WI.getStrValue(WI.fillTextValue("discount_"+i),null);
					pstmtUpdate.setString(2, strDiscount);
					pstmtUpdate.setString(3, strAcqDtlsIndex);

					pstmtUpdate.executeUpdate();
				}
				iProcessed++;
			}
			strErrMsg = "Total Processed : "+iProcessed;
		}catch(NumberFormatException nfe){
			strErrMsg = "Please enter unit price amount.";
			return null;
		}catch(SQLException sqlE){
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
			strErrMsg = "Error in SQLQuery.";
			return null;
		}
		return null; //success
	}

	//view book list for acquisition adding.
	public Vector getBookSelForAcquisition(DBOperation dbOP, String strSYFrom, String strCourseIndex){
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();

		strSQLQuery = "select SETUP_DTLS_INDEX,AUTHOR_NAME,EDITION,PUBLISHING,BOOK_TITLE,PURCHASE_PRICE,"+
							"CURRENT_COPIES,QTY_TO_BUY,supplier_name,UNIT_PRICE,SETUP_REF_NO from LMS_ACQ_SETUP_DTLS "+
							"join LMS_ACQ_SETUP_REFERENCE on (LMS_ACQ_SETUP_REFERENCE.SETUP_INDEX=LMS_ACQ_SETUP_DTLS.SETUP_INDEX) "+
							"join lms_acq_supplier on (lms_acq_supplier.supplier_index = LMS_ACQ_SETUP_DTLS.supplier_index) "+
							" where IS_SELECTED = 0 and SY_FROM = ? and course_index = ?"+
							" and LMS_ACQ_SETUP_REFERENCE.is_valid =1 order by SETUP_REF_NO_INT, book_title";

		try{
			PreparedStatement pstmtSel = dbOP.getPreparedStatement(strSQLQuery);
			pstmtSel.setString(1, strSYFrom);
			pstmtSel.setString(2, strCourseIndex);
			rs = pstmtSel.executeQuery();
			String strSetupRefNo = null;
			while(rs.next()){
				vRetResult.addElement(rs.getString(1));
				vRetResult.addElement(rs.getString(2));
				vRetResult.addElement(rs.getString(3));
				vRetResult.addElement(rs.getString(4));
				vRetResult.addElement(rs.getString(5));
				vRetResult.addElement(rs.getString(6));
				vRetResult.addElement(rs.getString(7));
				vRetResult.addElement(rs.getString(8));
				vRetResult.addElement(rs.getString(9));
				vRetResult.addElement(rs.getString(10));
				//get setup no.
				if(strSetupRefNo != null && strSetupRefNo.equals(rs.getString(11)))
					vRetResult.addElement(null);
				else{
					strSetupRefNo = rs.getString(11);
					vRetResult.addElement(strSetupRefNo);
				}
			}rs.close();
		}catch(SQLException sqlE){
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
			strErrMsg = "Error in SQLQuery.";
			return null;
		}
		if(vRetResult.size() > 0)
			return vRetResult;

		strErrMsg = "No book found for acquisition.";
		return null;
	}

	
	//final costing of books.
	public Vector operareOnAcquisitionFinal(DBOperation dbOP, HttpServletRequest req,int iAction){
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();

		WebInterface WI = new WebInterface(req);
		String strAuthID = (String)req.getSession(false).getAttribute("userIndex");
		if(strAuthID == null){
			strErrMsg = "You are already logged out. Please login again.";
			return null;
		}

		int iSaveStat = -1;//not yet saved.
		
		//get acquisition information
		String strAcquisitionNo = WI.fillTextValue("acq_no");
		if(strAcquisitionNo.length() == 0){
			strErrMsg = "Please enter acquisition number.";
			return null;
		}

		String strAcqIndex = null;
		strSQLQuery = "select ACQUISITION_INDEX,PO_NO,DR_NO,TOTAL_AMT_PAID,PURCHASE_REMARKS,SY_FROM,SEMESTER,course_name "+
						" from LMS_ACQ_REQUEST "+
						" join course_offered on (course_offered.course_index = LMS_ACQ_REQUEST.course_index) "+
						"where ACQ_REF_NO = "+WI.getInsertValueForDB(strAcquisitionNo, true, null)+" and LMS_ACQ_REQUEST.is_valid = 1";

		try{
			rs = dbOP.executeQuery(strSQLQuery);
			if(rs.next()){
				strAcqIndex = rs.getString(1);//acquisition index.
				vRetResult.addElement(strAcqIndex);//0 index
				vRetResult.addElement(rs.getString(2));//1 po no
				vRetResult.addElement(rs.getString(3));//2 dr no
				vRetResult.addElement(rs.getString(4));//3 total amt paid.
				vRetResult.addElement(rs.getString(5));//4 purchased remarks.
				vRetResult.addElement(rs.getString(6));//5 sy from
				vRetResult.addElement(rs.getString(7));//6 sem
				vRetResult.addElement(rs.getString(8));//7 course
			}rs.close();
			if(vRetResult.size() ==0){
				strErrMsg = "Acquisition information not found.";
				return null;
			}
		}catch(SQLException sqlE){
			strErrMsg = "Error in SQLQuery";
			sqlE.printStackTrace();			
			System.out.println(strSQLQuery);
			return null;
		}

		if(iAction == 0){//remove costing.
			strSQLQuery = "update LMS_ACQ_REQUEST set PO_NO = null,DR_NO=null,TOTAL_AMT_PAID= null,PURCHASE_REMARKS=null "+
						"where acquisition_index="+strAcqIndex;
			dbOP.forceAutoCommitToFalse();
			int iRetResult = dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
			if(iRetResult > 0){
				strSQLQuery = "update LMS_ACQ_REQ_DTLS set "+
							"ACTUAL_PRICE=null,ACTUAL_DISC_UNIT=null,ACTUAL_DISC=null,ACTUAL_PRICE_AFTER_DISC=null "+
							"where acquisition_index="+strAcqIndex;
				iRetResult = dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false);
			}

			if(iRetResult > 0){
				dbOP.commitOP();
				dbOP.forceAutoCommitToTrue();
				strErrMsg = "Final costing information removed.";
				return new Vector();
			}
			dbOP.rollbackOP();
			dbOP.forceAutoCommitToTrue();
			strErrMsg = "Error in removing final costing information.";
			System.out.println(strSQLQuery);
			return null;
		}

		if(iAction == 3){//final costing.
			try{
				boolean bolAllSaved = true;//set to true.
				boolean bolPartial = false;//has some / All saved information.
				strSQLQuery = "select ACQUISITION_DTLS_INDEX,AUTHOR_NAME,EDITION,PUBLISHING,BOOK_TITLE,"+
								"QTY_TO_BUY,UNIT_PRICE,DISCOUNT_UNIT,DISCOUNT,ACTUAL_PRICE,ACTUAL_DISC_UNIT,"+
								"ACTUAL_DISC,ACTUAL_PRICE_AFTER_DISC from LMS_ACQ_REQ_DTLS "+
								"join LMS_ACQ_SETUP_DTLS on (LMS_ACQ_SETUP_DTLS.SETUP_DTLS_INDEX = LMS_ACQ_REQ_DTLS.SETUP_DTLS_INDEX) "+
								" where acquisition_index = "+strAcqIndex;
				rs = dbOP.executeQuery(strSQLQuery);
				double dBookPrice = 0d;
				double dGT = 0d;
				while(rs.next()){
					vRetResult.addElement(rs.getString(1));
					vRetResult.addElement(rs.getString(2));
					vRetResult.addElement(rs.getString(3));
					vRetResult.addElement(rs.getString(4));
					vRetResult.addElement(rs.getString(5));
					vRetResult.addElement(rs.getString(6));
					vRetResult.addElement(rs.getString(7));
					vRetResult.addElement(rs.getString(8));
					vRetResult.addElement(rs.getString(9));

					//get total based on unit cost and qty.
					dBookPrice = rs.getInt(6) * rs.getDouble(7);//qty * unit price
					//display total..
					vRetResult.addElement(CommonUtil.formatFloat(dBookPrice, true));

					if(rs.getInt(8) == 0)//if unit is amt, discount is not percent
						dBookPrice -= rs.getDouble(9);
					else
						dBookPrice = dBookPrice *(100d-rs.getDouble(9))/100d;//if discount is percent
					//display total price after disc...
					vRetResult.addElement(CommonUtil.formatFloat(dBookPrice, true));

					if(rs.getDouble(13) == 0)
						dGT += dBookPrice;
					else
						dGT += rs.getDouble(13);//add saved total amt after discount.

					vRetResult.addElement(rs.getString(10));
					vRetResult.addElement(rs.getString(11));
					vRetResult.addElement(rs.getString(12));
					vRetResult.addElement(rs.getString(13));

					if(rs.getString(13) == null)//not save.
						bolAllSaved = false;
					else
						bolPartial = true;
				}rs.close();

				if(vRetResult.size() == 8){
					strErrMsg = "Acquisition has no books in it.";
					return null;
				}

				//set state of processing.. Has no final or if it has check iAction value.
				if(vRetResult.elementAt(3) != null){//has final costing..
					iSaveStat = 0;//part done editable.
					dGT = Double.parseDouble((String)vRetResult.elementAt(3));
					
					if(bolAllSaved)
						iSaveStat = 1;//noneditable all saved.
					else if(bolPartial)
						iSaveStat = 2;//partially saved
				}
				vRetResult.insertElementAt(CommonUtil.formatFloat(dGT, true), 0);
				vRetResult.insertElementAt(Integer.toString(iSaveStat), 0);
				return vRetResult;
			}catch(SQLException sqlE){
				sqlE.printStackTrace();
				strErrMsg = "Error in SQLQuery.";
				System.out.println(strSQLQuery);
				return null;
			}
		}//end of iAction == 3 {view final costing}
		
		if(iAction == 1){//save po number, dr no, amount paid, remarks
			String strTotalAcqCost = WI.fillTextValue("acq_cost");
			if(strTotalAcqCost.length() == 0){
				strErrMsg = "Please enter total acquisition cost.";
				return null;
			}
			try{
				if(!isNumeric(strTotalAcqCost))
					throw new NumberFormatException();
				double dTotCost = Double.parseDouble(strTotalAcqCost);
				if(dTotCost <= 0)
					throw new NumberFormatException();

				strSQLQuery = "update LMS_ACQ_REQUEST set PO_NO="+WI.getInsertValueForDB(WI.fillTextValue("po_no"), true, null)+
							",DR_NO="+WI.getInsertValueForDB(WI.fillTextValue("dr_no"), true, null)+
							",TOTAL_AMT_PAID="+strTotalAcqCost+
							",PURCHASE_REMARKS="+WI.getInsertValueForDB(WI.fillTextValue("remarks"), true, null)+
							",LAST_MOD_DATE='"+WI.getTodaysDate()+"',LAST_MOD_BY="+strAuthID+
							" where acquisition_index = "+strAcqIndex;

				if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1){
					strErrMsg = "Error in SQLQuery.";
					System.out.println(strSQLQuery);
					return null;
				}
				return new Vector();
			}catch(NumberFormatException nfe){
				strErrMsg = "Please enter correct amount of Acquisition total cost.";
				return null;
			}
		}//end of iAction == 1 {save info i.e po no, cost, etc.}

		//**to save final costing of all or part of the books.

		int iMaxDisp = Integer.parseInt(WI.getStrValue(WI.fillTextValue("max_disp"), "0"));
		if(iMaxDisp == 0){
			strErrMsg = "No list found.";
			return null;
		}

		dbOP.forceAutoCommitToFalse();

		String strActualPrice = null;
		String strDiscount = null;
		String strDiscUnit = null;
		double dPriceAfterDisc = 0d;
		String strAcqDtlsIndex = null;

		try{
			PreparedStatement pstmtUpdate = dbOP.getPreparedStatement("update LMS_ACQ_REQ_DTLS "+
				"set ACTUAL_PRICE=?,ACTUAL_DISC_UNIT=?,ACTUAL_DISC=?,ACTUAL_PRICE_AFTER_DISC=? where ACQUISITION_DTLS_INDEX = ?");
			//update LMS_ACQ_REQUEST is approved=1.
			strSQLQuery = "update LMS_ACQ_REQUEST set IS_APPROVED=1 WHERE ACQ_REF_NO="+WI.getInsertValueForDB(WI.fillTextValue("acq_no"), true, null);
			if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false) == -1){
				dbOP.rollbackOP();
				dbOP.forceAutoCommitToTrue();
				strErrMsg = "Error in SQLQuery.";
				System.out.println(strSQLQuery);
				return null;
			}

			for(int i = 0; i < iMaxDisp; i++){
				strAcqDtlsIndex = WI.fillTextValue("acq_dtls_"+i);
				strActualPrice = WI.fillTextValue("actual_price_"+i);
				strDiscount = WI.fillTextValue("disc_"+i);

				strDiscUnit = WI.fillTextValue("disc_unit_"+i);
				//compute price after discount.
				if(strActualPrice.length()==0){
					strErrMsg = "Please enter actual price of all books.";
					dbOP.rollbackOP();
					dbOP.forceAutoCommitToTrue();
					return null;
				}
				
				dPriceAfterDisc = Double.parseDouble(strActualPrice);
				if(strDiscount.length() > 0){//discount is optional.
					if(strDiscUnit.equals("0"))//unit is amount.
						dPriceAfterDisc = dPriceAfterDisc - Double.parseDouble(strDiscount);
					else//unit is percent.
						dPriceAfterDisc = dPriceAfterDisc - dPriceAfterDisc * Double.parseDouble(strDiscount) / 100d;
				}
				
				pstmtUpdate.setDouble(1, Double.parseDouble(strActualPrice));
				pstmtUpdate.setString(2, strDiscUnit);
				pstmtUpdate.setString(3, strDiscount);
				pstmtUpdate.setDouble(4, dPriceAfterDisc);
				pstmtUpdate.setString(5, strAcqDtlsIndex);
				pstmtUpdate.addBatch();
			}

			pstmtUpdate.executeBatch();
			dbOP.commitOP();
			dbOP.forceAutoCommitToTrue();
		}catch(SQLException sqlE){
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
			dbOP.rollbackOP();
			dbOP.forceAutoCommitToTrue();
			return null;
		}catch(NumberFormatException nfe){
			strErrMsg = "Please enter correct actual price and discount of all books.";
			dbOP.rollbackOP();
			dbOP.forceAutoCommitToTrue();
			return null;
		}
		return new Vector();//success
	}

	//Add / view / remove budget entries
	public Vector operateOnBudgetEntry(DBOperation dbOP, HttpServletRequest req,int iAction){
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();

		WebInterface WI = new WebInterface(req);
		String strAuthID = (String)req.getSession(false).getAttribute("userIndex");
		if(strAuthID == null){
			strErrMsg = "You are already logged out. Please login again.";
			return null;
		}

		//must be loaded at the start of operation- relative operations; iAction==5.
		String strSYFrom = WI.fillTextValue("sy_from");
		if(strSYFrom.length() == 0){//if i can get it from session i do not have to force user to enter it in every operation.
			strSYFrom = (String)req.getSession(false).getAttribute("cur_sch_yr_from");
			if(strSYFrom == null){
				strErrMsg = "Please enter SY information.";
				return null;
			}
		}
		if(!isNumeric(strSYFrom)){
			strErrMsg = "Invalid SY information.";
			return null;
		}

		//if edit/delete/sub-view information, check if entry reference exists.
		String strInfoIndex = WI.fillTextValue("info_index");
		if(strInfoIndex.length() ==0 && (iAction == 0 || iAction ==2 || iAction == 3) ){
			strErrMsg = "Reference index is missing.";
			return null;
		}
		if((iAction == 0 || iAction ==2 || iAction == 3) && !isNumeric(strInfoIndex)){
			strErrMsg = "Invalid reference index.";
			return null;
		}

		if(iAction == 5){//get courses without budget entry
			strSQLQuery = "select course_code, course_name, course_offered.course_index,c_name from course_offered "+
						"join college on (course_offered.c_index = college.c_index)"+
						" where course_offered.is_valid = 1 and is_offered=1 and is_visible = 1 "+
						"and not exists (select * from LMS_ACQ_BUDGET where sy_from = "+strSYFrom+
						" and course_index = course_offered.course_index and is_valid = 1) order by "+
						"c_name, course_name";
			try{
				rs = dbOP.executeQuery(strSQLQuery);
				String strCollegeName = null;
				while(rs.next()){
					if(strCollegeName != null && strCollegeName.equals(rs.getString(4)))
						vRetResult.addElement(null);
					else{	
						strCollegeName = rs.getString(4);
						vRetResult.addElement(strCollegeName);
					}
					vRetResult.addElement(rs.getString(1));
					vRetResult.addElement(rs.getString(2));
					vRetResult.addElement(rs.getString(3));
				}rs.close();
				if(vRetResult.size() !=0)
					return vRetResult;
				strErrMsg = "All courses are having budget entry.";
				return null;
			}catch(SQLException sqlE){
				sqlE.printStackTrace();
				strErrMsg = "Error in SQLQuery.";
				System.out.println(strSQLQuery);
				return null;
			}						
		}

		if(iAction == 0){//remove budget entry
			strSQLQuery = "update LMS_ACQ_BUDGET set is_valid = 0,LAST_MOD_DATE='"+
						WI.getTodaysDate()+"',LAST_MOD_BY="+strAuthID+" where budget_index = "+strInfoIndex;
			if(dbOP.executeUpdateWithTrans(strSQLQuery, null, null, false)==-1){
				strErrMsg = "Error in SQLQuery.";
				System.out.println(strSQLQuery);
				return null;
			}
			return vRetResult;//success
		}
		
		if(iAction == 3 || iAction == 4){//get budget entry listing
			strSQLQuery = "select BUDGET_INDEX, course_code, course_name, budget_amt, course_offered.course_index,"+
						" c_name,course_offered.c_index from LMS_ACQ_BUDGET "+
						"join course_offered on (course_offered.course_index = LMS_ACQ_BUDGET.course_index) "+
						"join college on (college.c_index = course_offered.c_index) "+
						" where LMS_ACQ_BUDGET.is_valid = 1 and sy_from = "+strSYFrom+" order by c_name,course_name";
			try{
				String strCollegeName = null;
				rs = dbOP.executeQuery(strSQLQuery);
				Vector vCourseIndex = new Vector();
				Vector vCollegeIndex = new Vector();
				while(rs.next()){
					vCourseIndex.addElement(rs.getString(5));
					if(strCollegeName != null && strCollegeName.equals(rs.getString(6)))
						vRetResult.addElement(null);
					else{	
						strCollegeName = rs.getString(6);
						vRetResult.addElement(strCollegeName);
					}

					vRetResult.addElement(rs.getString(1));//info index
					vRetResult.addElement(rs.getString(2));//course code
					vRetResult.addElement(rs.getString(3));//course name
					vRetResult.addElement(rs.getString(4));//budget amt
					vRetResult.addElement("0");//amt used
					vRetResult.addElement("0");//amt status
					vRetResult.addElement(new Double(0d));//total college budget.

					vCollegeIndex.addElement(rs.getString(7));
				}rs.close();
				if(vRetResult.size() == 0){
					strErrMsg = "Budget information not found.";
					return null;
				}

				//get course used amt., balance.
				strSQLQuery ="select course_index, sum(ACTUAL_PRICE_AFTER_DISC) from LMS_ACQ_REQ_DTLS "+
							"join LMS_ACQ_REQUEST on (LMS_ACQ_REQUEST.acquisition_index = LMS_ACQ_REQ_DTLS.acquisition_index) "+
							"where sy_from = "+strSYFrom+" and LMS_ACQ_REQUEST.is_valid = 1 "+
							"and ACTUAL_PRICE_AFTER_DISC is not null group by course_index	";

				rs = dbOP.executeQuery(strSQLQuery);
				double dConsumedAmt = 0d;


				int iIndexOf = 0;
				while(rs.next()){
					iIndexOf = vCourseIndex.indexOf(rs.getString(1));
					if(iIndexOf == -1) continue;
					
					dConsumedAmt = rs.getDouble(2);
					vRetResult.setElementAt(Double.toString(dConsumedAmt),iIndexOf*8+5);

					//check balance -- balance - 
					dConsumedAmt = Double.parseDouble((String)vRetResult.elementAt(iIndexOf*8+4)) - dConsumedAmt;
					if(dConsumedAmt < 0d)
						vRetResult.setElementAt("1",iIndexOf*8+6);//can not allow moving to next course..
					else if(dConsumedAmt < 1001d)//amount less than 1000.
						vRetResult.setElementAt("2",iIndexOf*8+6);//should not move on to next course.
				}rs.close();

				//get total budget per college
				strSQLQuery = "select c_index,sum(BUDGET_AMT) from LMS_ACQ_BUDGET "+
							"join course_offered on (course_offered.course_index = LMS_ACQ_BUDGET.course_index) "+
							"where SY_FROM = "+strSYFrom+" and LMS_ACQ_BUDGET.is_valid =1 group by c_index";

				rs = dbOP.executeQuery(strSQLQuery);
				double dTotBudget = 0d;
				while(rs.next()){
					iIndexOf = vCollegeIndex.indexOf(rs.getString(1));
					if(iIndexOf == -1) continue;
					
					dTotBudget = rs.getDouble(2);
					vRetResult.setElementAt(new Double(dTotBudget),iIndexOf*8+7);
				}rs.close();
			}catch(SQLException sqlE){
				sqlE.printStackTrace();
				strErrMsg = "Error in SQLQuery.";
				System.out.println(strSQLQuery);
				return null;
			}								
			return vRetResult;
		}
		//** i can add entries below.
		//** do not edit each individual entry. Only add new entries.
		int iMaxDispIns = Integer.parseInt(WI.getStrValue(WI.fillTextValue("max_disp_ins"), "0"));
		if(iAction == 1 && iMaxDispIns ==0){
			strErrMsg = "List not found to insert.";
			return null;
		}
		try{
			String strSemester = WI.getStrValue(WI.fillTextValue("semester"),"1");
			if(!isNumeric(strSemester)){
				strErrMsg = "Invalid semester information.";
				return null;
			}
			//check if a course is already entered..
			PreparedStatement pstmtChk = dbOP.getPreparedStatement("select budget_index from LMS_ACQ_BUDGET "+
				"where sy_from = "+strSYFrom+" and is_valid = 1 and course_index=?");
			strSQLQuery = "insert into LMS_ACQ_BUDGET (SY_FROM,SEMESTER,COURSE_INDEX,BUDGET_AMT,CREATE_DATE,ENCODED_BY) "+
						"values ("+strSYFrom+","+strSemester+",?,?,'"+WI.getTodaysDate()+"',"+strAuthID+")";
			PreparedStatement pstmtIns = dbOP.getPreparedStatement(strSQLQuery);

			String strBudgetAmt = null;
			String strCourseIndex = null;
			int iProcessed = 0;
			if(iAction == 1){
				for(int i = 0 ; i < iMaxDispIns; i++){
					strCourseIndex = WI.fillTextValue("course_"+i);
					if(strCourseIndex.length() == 0) continue;

					strBudgetAmt = WI.fillTextValue("budget_"+i);
					if(strBudgetAmt.length() == 0) continue;

					//check if course is already entered.
					pstmtChk.setString(1, strCourseIndex);
					rs = pstmtChk.executeQuery();
					if(rs.next())
						rs.close();
					else{//now save...
						rs.close();
						pstmtIns.setString(1, strCourseIndex);
						pstmtIns.setDouble(2, Double.parseDouble(strBudgetAmt));
						pstmtIns.executeUpdate();
						iProcessed++;
					}
				}//end of for loop..	
			}
			strErrMsg="Total Saved Information : "+iProcessed;


		}catch(SQLException sqlE){
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
			strErrMsg = "Error in SQLQuery";
		}

		return null;
	}

	//View budget summary. 
	public Vector viewBudgetSummary(DBOperation dbOP, HttpServletRequest req){
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();

		String strAuthID = (String)req.getSession(false).getAttribute("userIndex");
		if(strAuthID == null){
			strErrMsg = "You are already logged out. Please login again.";
			return null;
		}

		WebInterface WI = new WebInterface(req);

		String strSYFrom = WI.fillTextValue("sy_from");
		if(strSYFrom.length() == 0)
			strSYFrom = (String)req.getSession(false).getAttribute("cur_sch_yr_from");
		if(strSYFrom != null && !isNumeric(strSYFrom)){
			strErrMsg = "Invalid SY information.";
			return null;
		}

		strSQLQuery = "select c_name,c_index from college where is_del = 0 and exists "+
				"(select * from course_offered where course_offered.is_valid = 1 and is_offered = 1 "+
				"and is_visible = 1 and course_offered.c_index = college.c_index) order by c_name";
		try{
			Vector vCollegeIndex = new Vector();	
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()){
				vRetResult.addElement(rs.getString(1));//0 college name
				vRetResult.addElement(new Double(0d));//1 budget amt
				vRetResult.addElement(new Double(0d));//2 used amt
				vRetResult.addElement(new Double(0d));//3 total balance
				vRetResult.addElement("0");//4 amt status - 1- for exceeded budget.
				vRetResult.addElement("0");//5 total acquisition
				vRetResult.addElement(rs.getString(2));//6 college index.

				vCollegeIndex.addElement(rs.getString(2));
			} rs.close();//college name and total budget amt.
			if(vRetResult.size() == 0){
				strErrMsg = "College information not found.";
				return null;
			}

			//get total acquisition paid for a college.
			int iIndexOf = 0;
			strSQLQuery = "select c_index, sum(TOTAL_AMT_PAID) from LMS_ACQ_REQUEST "+
						"join course_offered on (course_offered.course_index = LMS_ACQ_REQUEST.course_index) "+
						"where sy_from = "+strSYFrom+" and LMS_ACQ_REQUEST.is_valid =1 and TOTAL_AMT_PAID is not null "+
						"group by c_index";

			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()){
				iIndexOf = vCollegeIndex.indexOf(rs.getString(1));
				if(iIndexOf == -1) continue;
				
				vRetResult.setElementAt(new Double(rs.getDouble(2)), iIndexOf*7+2);
				vRetResult.setElementAt("1",iIndexOf*7+4);//show
			}rs.close();
			
			//get total acquisition for course/college.
			strSQLQuery = "select c_index, count(*) from LMS_ACQ_REQ_DTLS "+
					"join LMS_ACQ_REQUEST on (LMS_ACQ_REQ_DTLS.acquisition_index = LMS_ACQ_REQUEST.acquisition_index) "+
					"join course_offered on (course_offered.course_index = LMS_ACQ_REQUEST.course_index) "+
					"where sy_from = "+strSYFrom+
					" and LMS_ACQ_REQUEST.is_valid =1 and TOTAL_AMT_PAID is not null "+
					"and LMS_ACQ_REQUEST.is_approved=1 group by course_offered.c_index";

			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()){
				iIndexOf = vCollegeIndex.indexOf(rs.getString(1));
				if(iIndexOf == -1) continue;
				
				vRetResult.setElementAt(rs.getString(2), iIndexOf*7+5);
			}rs.close();
			
			//get total budget amt.
			strSQLQuery = "select c_index,sum(BUDGET_AMT) from LMS_ACQ_BUDGET "+
						"join course_offered on (course_offered.course_index = LMS_ACQ_BUDGET.course_index) "+
						"where SY_FROM = "+strSYFrom+" and LMS_ACQ_BUDGET.is_valid =1 group by c_index";

			rs = dbOP.executeQuery(strSQLQuery);
			double dTotalPaid = 0d;
			double dTotBudget = 0d;
			double dBalance = 0d;
			while(rs.next()){
				iIndexOf = vCollegeIndex.indexOf(rs.getString(1));
				if(iIndexOf == -1) continue;
				
				dTotBudget = rs.getDouble(2);
				dTotalPaid = (Double)vRetResult.elementAt(iIndexOf*7+2);

				dBalance = dTotBudget - dTotalPaid;

				vRetResult.setElementAt(new Double(dTotBudget),iIndexOf*7+1);//set budget
				
				vRetResult.setElementAt(new Double(dBalance), iIndexOf*7+3);
				
				if(dBalance < 0d)
					vRetResult.setElementAt("1",iIndexOf*7+4);//show
				else
					vRetResult.setElementAt("0",iIndexOf*7+4);//show
				
			}rs.close();
			return vRetResult;				
		}catch(SQLException sqlE){
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
			strErrMsg = "Error in SQLQuery";
		}

		return null;		
	}
	
	public Vector viewBudgetSummarySY(DBOperation dbOP, HttpServletRequest req){
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();

		String strAuthID = (String)req.getSession(false).getAttribute("userIndex");
		if(strAuthID == null){
			strErrMsg = "You are already logged out. Please login again.";
			return null;
		}

		WebInterface WI = new WebInterface(req);
		String strSYFrom = WI.fillTextValue("school_year");
		if(strSYFrom.length() == 0){
			strErrMsg = "Please provide school year.";
			return null;
		}
		int iSYFrom = 0;
		try{
			iSYFrom = Integer.parseInt(strSYFrom) + 4;
		}catch(NumberFormatException nfe){
			strErrMsg = "Invalid input for school year.";
			return null;
		}
	
		try{
			strSQLQuery = " select college.c_index, c_name, sy_from, count(*) "+
								" from LMS_ACQ_BUDGET "+
								" join course_offered on (course_offered.course_index = lms_acq_budget.course_index) "+
								" join college on (college.c_index = course_offered.c_index) "+								
								" WHERE sy_from between "+ strSYFrom +" and "+ iSYFrom+" and LMS_ACQ_BUDGET.is_valid =1 "+
								" group by college.c_index, c_name,sy_from "+
								" order by sy_from, c_name ";

			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()){
				vRetResult.addElement(rs.getString(1)+"-"+rs.getString(3));//0 college +sy from
				vRetResult.addElement(rs.getString(1));//1 college index
				vRetResult.addElement(rs.getString(2));//2 college name
				vRetResult.addElement(rs.getString(3));//3 sy from
				vRetResult.addElement(rs.getString(4));//4 course count
				vRetResult.addElement(new Double(0d));//5 budget amt
				vRetResult.addElement(new Double(0d));//6 used amt
				vRetResult.addElement(new Double(0d));//7 total balance
			} rs.close();//college name and total budget amt.
			if(vRetResult.size() == 0){
				strErrMsg = "College information not found.";
				return null;
			}

			//get total acquisition paid for a college.
			int iIndexOf = 0;
			strSQLQuery = "select c_index, sy_from, sum(TOTAL_AMT_PAID) from LMS_ACQ_REQUEST "+
						"join course_offered on (course_offered.course_index = LMS_ACQ_REQUEST.course_index) "+
						" where SY_FROM between "+strSYFrom+" and "+iSYFrom+" "+	
						" and LMS_ACQ_REQUEST.is_valid =1 and TOTAL_AMT_PAID is not null "+
						"group by c_index, sy_from";

			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()){
				iIndexOf = vRetResult.indexOf(rs.getString(1)+"-"+rs.getString(2));
				if(iIndexOf == -1) continue;//program error.
				vRetResult.setElementAt(new Double(rs.getDouble(3)), iIndexOf+6);
			}rs.close();

			double dTotalPaid = 0d;
			double dTotBudget = 0d;
			double dBalance = 0d;		
			strSQLQuery = " select c_index, sy_from, sum(BUDGET_AMT) from LMS_ACQ_BUDGET "+
						  " join course_offered on (course_offered.course_index = LMS_ACQ_BUDGET.course_index) "+
						  " where SY_FROM between "+strSYFrom+" and "+iSYFrom+" "+
						  " and LMS_ACQ_BUDGET.is_valid =1 group by c_index, sy_from";
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()){
				iIndexOf = vRetResult.indexOf(rs.getString(1)+"-"+rs.getString(2));
				if(iIndexOf == -1) continue;//program error.
				
				dTotBudget = rs.getDouble(3);
				dTotalPaid = (Double)vRetResult.elementAt(iIndexOf+6);

				dBalance = dTotBudget - dTotalPaid;

				vRetResult.setElementAt(new Double(dTotBudget),iIndexOf+5);//set budget
				vRetResult.setElementAt(new Double(dBalance), iIndexOf+7);
			}rs.close();
			return vRetResult;				
		}catch(SQLException sqlE){
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
			strErrMsg = "Error in SQLQuery";
		}

		return null;		
	}
	


	//get budget detail of college.
	public Vector viewBudgetDetail(DBOperation dbOP, HttpServletRequest req){
		String strSQLQuery = null;
		ResultSet rs = null;
		Vector vRetResult = new Vector();
	
		String strAuthID = (String)req.getSession(false).getAttribute("userIndex");
		if(strAuthID == null){
			strErrMsg = "You are already logged out. Please login again.";
			return null;
		}

		WebInterface WI = new WebInterface(req);
		String strSYFrom = WI.getStrValue(WI.fillTextValue("sy_from"),(String)req.getSession(false).getAttribute("cur_sch_yr_from"));
		if(strSYFrom.length() == 0){
			strErrMsg = "You are already logged out. Please login again.";
			return null;
		}

		String strCollegeIndex = WI.fillTextValue("college");
		if(strCollegeIndex.length() == 0){
			strErrMsg = "College reference is missing.";
			return null;
		}
		if(!isNumeric(strSYFrom) || !isNumeric(strCollegeIndex)){
			strErrMsg = "Invalid SY or college reference.";
			return null;
		}

		strSQLQuery = "select ACQUISITION_INDEX,ACQ_REF_NO,PO_NO,DR_NO,TOTAL_AMT_PAID,PURCHASE_REMARKS,course_name "+
				"from LMS_ACQ_REQUEST "+
				"join course_offered on (course_offered.course_index = LMS_ACQ_REQUEST.course_index) "+
				"where c_index = "+strCollegeIndex+" and sy_from = "+strSYFrom+
				" and LMS_ACQ_REQUEST.is_valid = 1 and TOTAL_AMT_PAID is not null "+
				"order by course_name,ACQ_REF_NO_INT";

		try{
			rs = dbOP.executeQuery(strSQLQuery);
			while(rs.next()){
				vRetResult.addElement(new Integer(rs.getInt(1)));
				vRetResult.addElement(rs.getString(2));
				vRetResult.addElement(rs.getString(3));
				vRetResult.addElement(rs.getString(4));
				vRetResult.addElement(CommonUtil.formatFloat(rs.getDouble(5),true));
				vRetResult.addElement(rs.getString(6));
				vRetResult.addElement(rs.getString(7));
				vRetResult.addElement(null);//list of books
			}rs.close();
			if(vRetResult.size() == 0){
				strErrMsg = "No detail found.";
				return null;
			}

			strSQLQuery = "select ACQUISITION_INDEX,ACTUAL_PRICE,ACTUAL_DISC_UNIT,ACTUAL_DISC,ACTUAL_PRICE_AFTER_DISC,"+
				"AUTHOR_NAME,EDITION,PUBLISHING,BOOK_TITLE,PURCHASE_PRICE,QTY_TO_BUY,UNIT_PRICE "+
				"from LMS_ACQ_REQ_DTLS "+
				"join LMS_ACQ_SETUP_DTLS on (LMS_ACQ_SETUP_DTLS.SETUP_DTLS_INDEX = LMS_ACQ_REQ_DTLS.SETUP_DTLS_INDEX) "+
				"where IS_SELECTED = 1 and exists (select * from LMS_ACQ_REQUEST "+
				"join course_offered on (course_offered.course_index = LMS_ACQ_REQUEST.course_index) "+
				"where c_index = "+strCollegeIndex+" and sy_from = "+strSYFrom+
				" and LMS_ACQ_REQUEST.is_valid = 1 and TOTAL_AMT_PAID is not null "+
				"and LMS_ACQ_REQUEST.ACQUISITION_INDEX = LMS_ACQ_REQ_DTLS.ACQUISITION_INDEX) "+
				"order by acquisition_index";

			rs = dbOP.executeQuery(strSQLQuery);
			String strAcqIndex = null;
			Vector vBookDetail = new Vector();
			int iIndexOf = 0;
			while(rs.next()){
				//same acquisition, keep adding books.
				if(strAcqIndex == null || strAcqIndex.equals(rs.getString(1))){
					strAcqIndex = rs.getString(1);

					vBookDetail.addElement(CommonUtil.formatFloat(rs.getDouble(2),true));
					if(rs.getInt(3) ==0)
						vBookDetail.addElement(CommonUtil.formatFloat(rs.getDouble(4), true)+" Amt");//discount amt
					else	
						vBookDetail.addElement(CommonUtil.formatFloat(rs.getDouble(4), true)+" %ge");//discount %ge

					vBookDetail.addElement(CommonUtil.formatFloat(rs.getDouble(5),true));
					vBookDetail.addElement(rs.getString(6));
					vBookDetail.addElement(rs.getString(7));
					vBookDetail.addElement(rs.getString(8));
					vBookDetail.addElement(rs.getString(9));
					vBookDetail.addElement(CommonUtil.formatFloat(rs.getDouble(10),true));//price
					vBookDetail.addElement(rs.getString(11));//qty
					vBookDetail.addElement(CommonUtil.formatFloat(rs.getDouble(12),true));//unit cost.
					continue;
				}
				//acquisition changed, store books of the previous one.
				iIndexOf = vRetResult.indexOf(new Integer(strAcqIndex));
				if(iIndexOf > -1)
					vRetResult.setElementAt(vBookDetail, iIndexOf+7);
				vBookDetail = new Vector();

				strAcqIndex = rs.getString(1);
				vBookDetail.addElement(CommonUtil.formatFloat(rs.getDouble(2),true));
				if(rs.getInt(3) ==0)
					vBookDetail.addElement(CommonUtil.formatFloat(rs.getDouble(4), true)+" Amt");//discount amt
				else	
					vBookDetail.addElement(CommonUtil.formatFloat(rs.getDouble(4), true)+" %ge");//discount %ge

				vBookDetail.addElement(CommonUtil.formatFloat(rs.getDouble(5),true));
				vBookDetail.addElement(rs.getString(6));
				vBookDetail.addElement(rs.getString(7));
				vBookDetail.addElement(rs.getString(8));
				vBookDetail.addElement(rs.getString(9));
				vBookDetail.addElement(CommonUtil.formatFloat(rs.getDouble(10),true));//price
				vBookDetail.addElement(rs.getString(11));//qty
				vBookDetail.addElement(CommonUtil.formatFloat(rs.getDouble(12),true));//unit cost.
				
			}//go put the last data.
			if(vBookDetail.size() > 0){
				iIndexOf = vRetResult.indexOf(new Integer(strAcqIndex));
				if(iIndexOf > -1)
					vRetResult.setElementAt(vBookDetail, iIndexOf+7);//insert books.				
			}

		}catch(SQLException sqlE){
			sqlE.printStackTrace();
			System.out.println(strSQLQuery);
			strErrMsg = "Error in SQLQuery.";
			return null;
		}

		return vRetResult;
	}


}

/*
 * Loads one bill and its print layout from the database and hands them to a print applet in the
 * browser page. setDbReader must run first, because every query goes through the stored DBReader
 * and reads back the TX_SAVE_DB property as the "db" entry of its request map. print(String,
 * String, String, String) builds the bill query when the name is "Bill" and fetches the header,
 * detail and tax results. When both header and detail have rows, it loads the paper profile and
 * the five layout position sets into fields. The no-argument print() then packs those fields into
 * one JSON string and mounts a fresh applet with it, replacing any earlier one.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.ui.RootPanel;

import java.util.HashMap;

/**
 * Instances keep state: each call to print(String, ...) overwrites the result fields, and the
 * no-argument print() reads them back.
 */
public class PrintDBUtil {
		/**
		 * Set by setDbReader and used by every query method without a null check, so it must be
		 * set before any print call.
		 */
		DBReader dbr;

		/**
		 * Layout rows for position H. The sibling fields hold the PH, F, PF and D rows, and
		 * setProperties fills all of them during print(String, ...).
		 */
		Result propertyflds =null;
		Result propertyphflds =null;
		Result propertyfflds =null;
		Result propertypfflds =null;
		Result propertyDtlflds =null;
		/**
		 * Header and detail rows for the bill; both must contain rows before any layout is loaded
		 * or printed.
		 */
		Result Qryhdrflds =null;
		Result Qrydtlflds =null;
		/**
		 * Profile rows stored by papersetting and read by print().
		 */
		Result papersettings =null;
		Result TaxQueryflds = null;
		String MultiTmpFiledValue =null;
		/**
		 * The applet mounted by the last print(), kept so the next call can detach it before
		 * adding a new one.
		 */
		Applet app  = null;

		private static final String Query_1 = "Select MBH_BILL_NO BILL_NO,date_format(MBH_BILL_DATE,'%d-%m-%Y') BILL_DATE,MBH_BILL_CUST_NAME CUST_NAME,MBH_BILL_CUST_CODE CUST_CODE,"+
				"MBH_BILL_CUST_ADDR CUST_ADDR,MBH_BILL_CUST_ADDR1 CUST_ADDR1,MBH_DISC_AMOUNT DISC_AMT,MBH_BILL_AMOUNT BILL_AMOUNT,MBH_BILL_AMT_TEND BILL_TEND,"+
				"MBH_TOT_ITEMS TOT_ITEMS,MBH_BILL_TYPE BILL_PREFIX,MBH_PBILL_NO PBILL_NO,MBH_RSTSURAMT SUR_AMT,MBH_LOG_ID LOG_ID,MBH_BILL_DIFFAMOUNT RND_AMT,"+
				"MBH_VAT_AMT VAT_AMT,MBH_DISC_PERC DISC_PERC,MBH_COUNTER_CODE COUNTER_CODE,MBD_BILL_SL_NO SL_NO,MBD_ITEM_UNIT ITEM_UNIT,MBD_BATCH_NO BATCH_NO,"+
				"date_format(MBD_EXP_DT,'%d-%m-%Y') EXP_DT,MBD_ITEM_QTY ITEM_QTY,MBD_ITEM_RATE ITEM_RATE,(MBD_ITEM_AMOUNT-MBD_DISC_AMT) ITEM_AMT,MBD_ITEM_TAX_PERC "+
				"TAX_PERC,MBD_TOT_TAX_AMT TAX_AMT,MBD_DISC_AMT DTL_DISC_AMT,MBD_RSTSC_AMT DTL_SUR_AMT,MBD_ITEM_GROSS ITEM_GROSS,MBH_FRIGHT+MBH_DELIVERY_CHARGE+"+
				"MBH_PACKING_CHARGE+MBH_MISC_CHARGE CHARGES,MIH_ITEM_CODE,MIH_ITEM_NAME,MIH_ITEM_NAME_SHORT,MIH_ITEM_ALIAS,MIH_ITEM_RACK,MMM_MFR_NAME,"+
				"MMM_MFR_SHORT,"+
				"MIH_ITEM_SHELF,MIH_ITEM_BOX,MC_NAME,MD_NAME,ML_NAME,MDB_NAME,MSM_SHOP_NAME,MSM_SHOP_ADDR1,MSM_SHOP_ADDR2,MSM_SHOP_ADDR3,MSM_SHOP_TEL,MSM_SHOP_CST_NO,"+
				"MSM_SHOP_LICENCE_NO1,MSM_SHOP_LICENCE_NO2,MSM_SHOP_FAX_NO,MSM_SHOP_BILL_MSG1,MSM_SHOP_BILL_MSG2,MSM_RAD_NARRA1,MSM_RAD_NARRA2,"+
				"MSM_VAT_TIN,MSM_WEB,MSM_EMAIL,MBD_ISSUEDT_FORMAT ISSUEFORMAT,MBD_PKD_DT ISSUEDATE FROM raymedi_cs.MED_SHOP_MAST,raymedi_cs.MED_BILL_HDR "+
				"INNER JOIN raymedi_cs.MED_BILL_DTL ON MED_BILL_HDR.MBH_BILL_NO=MED_BILL_DTL.MBD_BILL_NO AND MED_BILL_HDR.RETAIL_OUTLET_ID = MED_BILL_DTL.RETAIL_OUTLET_ID "+
				"INNER JOIN raymedi_cs.MED_ITEM_HDR ON MED_ITEM_HDR.MIH_ITEM_CODE=MED_BILL_DTL.MBD_ITEM_CODE AND MED_ITEM_HDR.RETAIL_OUTLET_ID =MED_BILL_DTL.RETAIL_OUTLET_ID "+
				"INNER JOIN raymedi_cs.MED_MFR_MAST ON MED_MFR_MAST.MMM_MFR_CODE = MED_ITEM_HDR.MIH_ITEM_MFR_CODE AND MED_MFR_MAST.RETAIL_OUTLET_ID = MED_ITEM_HDR.RETAIL_OUTLET_ID "+
				"INNER JOIN raymedi_cs.MED_COMPANY ON MED_COMPANY.MC_ID=MED_BILL_HDR.MBH_COMPID AND MED_COMPANY.RETAIL_OUTLET_ID = MED_BILL_HDR.RETAIL_OUTLET_ID "+
				"INNER JOIN raymedi_cs.MED_DIVISION ON MED_DIVISION.MD_ID=MED_BILL_HDR.MBH_DIVIID AND MED_DIVISION.MD_COMPID=MED_BILL_HDR.MBH_COMPID AND "+
				"MED_DIVISION.RETAIL_OUTLET_ID = MED_BILL_HDR.RETAIL_OUTLET_ID "+
				"INNER JOIN raymedi_cs.MED_LOCATION ON MED_LOCATION.ML_ID=MED_BILL_HDR.MBH_LOCAID AND MED_LOCATION.ML_COMPID=MED_BILL_HDR.MBH_COMPID AND "+
				"MED_LOCATION.RETAIL_OUTLET_ID= MED_BILL_HDR.RETAIL_OUTLET_ID "+
				"LEFT JOIN raymedi_cs.MED_DELIV_BOY ON MED_DELIV_BOY.MDB_CODE=MED_BILL_HDR.MBH_DELIVERYBOY AND MED_DELIV_BOY.RETAIL_OUTLET_ID= MED_BILL_HDR.RETAIL_OUTLET_ID "+
				"WHERE MBH_BILL_STATUS <> 'C'  and mbh_bill_no  =$(Billno) ";

		/**
		 * Stores the reader and sets TX_SAVE_DB to jdbc/csdb, which each later request copies into
		 * its db entry.
		 */
		public void setDbReader(DBReader dbr) {
			this.dbr = dbr;
			GWTUtil.setHQProperty("TX_SAVE_DB", "jdbc/csdb");
		}

		/**
		 * Fetches the bill named by Billno and, if it is found with lines, loads the layout for
		 * the given profile and prints it. Only Qryname "Bill" (in any case) builds a query.
		 * Billno is escaped before it is substituted. A null Billno makes sqlEscape return null,
		 * and String.replace then throws NullPointerException.
		 */
		public void print(String Billno,String Qryname,String profiletype,String profilecode) 
		{
			String Query = null;
			String Querydtl=null;
			String TaxQuery =null;
			if("Bill".equalsIgnoreCase(Qryname))
			{
				Query="Select MBH_BILL_NO BILL_NO,date_format(MBH_BILL_DATE,'%d-%m-%Y') BILL_DATE,MBH_BILL_CUST_NAME CUST_NAME,MBH_BILL_CUST_CODE CUST_CODE,"+
					"MBH_BILL_CUST_ADDR CUST_ADDR,MBH_BILL_CUST_ADDR1 CUST_ADDR1,MBH_DISC_AMOUNT DISC_AMT,MBH_BILL_AMOUNT BILL_AMOUNT,MBH_BILL_AMT_TEND BILL_TEND,"+
					"MBH_TOT_ITEMS TOT_ITEMS,MBH_BILL_TYPE BILL_PREFIX,MBH_PBILL_NO PBILL_NO,MBH_RSTSURAMT SUR_AMT,MBH_LOG_ID LOG_ID,MBH_BILL_DIFFAMOUNT RND_AMT,"+
					"MBH_VAT_AMT VAT_AMT,MBH_DISC_PERC DISC_PERC,MBH_COUNTER_CODE COUNTER_CODE,MBD_BILL_SL_NO SL_NO,MBD_ITEM_UNIT ITEM_UNIT,MBD_BATCH_NO BATCH_NO,"+
					"date_format(MBD_EXP_DT,'%d-%m-%Y') EXP_DT,MBD_ITEM_QTY ITEM_QTY,MBD_ITEM_RATE ITEM_RATE,(MBD_ITEM_AMOUNT-MBD_DISC_AMT) ITEM_AMT,MBD_ITEM_TAX_PERC "+
					"TAX_PERC,MBD_TOT_TAX_AMT TAX_AMT,MBD_DISC_AMT DTL_DISC_AMT,MBD_RSTSC_AMT DTL_SUR_AMT,MBD_ITEM_GROSS ITEM_GROSS,MBH_FRIGHT+MBH_DELIVERY_CHARGE+"+
					"MBH_PACKING_CHARGE+MBH_MISC_CHARGE CHARGES,MIH_ITEM_CODE,MIH_ITEM_NAME,MIH_ITEM_NAME_SHORT,MIH_ITEM_ALIAS,MIH_ITEM_RACK,MMM_MFR_NAME,"+
					"MMM_MFR_SHORT,"+
					"MIH_ITEM_SHELF,MIH_ITEM_BOX,MC_NAME,MD_NAME,ML_NAME,MDB_NAME,MSM_SHOP_NAME,MSM_SHOP_ADDR1,MSM_SHOP_ADDR2,MSM_SHOP_ADDR3,MSM_SHOP_TEL,MSM_SHOP_CST_NO,"+
					"MSM_SHOP_LICENCE_NO1,MSM_SHOP_LICENCE_NO2,MSM_SHOP_FAX_NO,MSM_SHOP_BILL_MSG1,MSM_SHOP_BILL_MSG2,MSM_RAD_NARRA1,MSM_RAD_NARRA2,"+
					"MSM_VAT_TIN,MSM_WEB,MSM_EMAIL,MBD_ISSUEDT_FORMAT ISSUEFORMAT,MBD_PKD_DT ISSUEDATE FROM raymedi_cs.MED_SHOP_MAST,raymedi_cs.MED_BILL_HDR "+
					"INNER JOIN raymedi_cs.MED_BILL_DTL ON MED_BILL_HDR.MBH_BILL_NO=MED_BILL_DTL.MBD_BILL_NO AND MED_BILL_HDR.RETAIL_OUTLET_ID = MED_BILL_DTL.RETAIL_OUTLET_ID "+
					"INNER JOIN raymedi_cs.MED_ITEM_HDR ON MED_ITEM_HDR.MIH_ITEM_CODE=MED_BILL_DTL.MBD_ITEM_CODE AND MED_ITEM_HDR.RETAIL_OUTLET_ID =MED_BILL_DTL.RETAIL_OUTLET_ID "+
					"INNER JOIN raymedi_cs.MED_MFR_MAST ON MED_MFR_MAST.MMM_MFR_CODE = MED_ITEM_HDR.MIH_ITEM_MFR_CODE AND MED_MFR_MAST.RETAIL_OUTLET_ID = MED_ITEM_HDR.RETAIL_OUTLET_ID "+
					"INNER JOIN raymedi_cs.MED_COMPANY ON MED_COMPANY.MC_ID=MED_BILL_HDR.MBH_COMPID AND MED_COMPANY.RETAIL_OUTLET_ID = MED_BILL_HDR.RETAIL_OUTLET_ID "+
					"INNER JOIN raymedi_cs.MED_DIVISION ON MED_DIVISION.MD_ID=MED_BILL_HDR.MBH_DIVIID AND MED_DIVISION.MD_COMPID=MED_BILL_HDR.MBH_COMPID AND "+
					"MED_DIVISION.RETAIL_OUTLET_ID = MED_BILL_HDR.RETAIL_OUTLET_ID "+
					"INNER JOIN raymedi_cs.MED_LOCATION ON MED_LOCATION.ML_ID=MED_BILL_HDR.MBH_LOCAID AND MED_LOCATION.ML_COMPID=MED_BILL_HDR.MBH_COMPID AND "+ 
					"MED_LOCATION.RETAIL_OUTLET_ID= MED_BILL_HDR.RETAIL_OUTLET_ID "+
					"LEFT JOIN raymedi_cs.MED_DELIV_BOY ON MED_DELIV_BOY.MDB_CODE=MED_BILL_HDR.MBH_DELIVERYBOY AND MED_DELIV_BOY.RETAIL_OUTLET_ID= MED_BILL_HDR.RETAIL_OUTLET_ID "+
					"WHERE MBH_BILL_STATUS <> 'C'  and mbh_bill_no  ='$(Billno)' ";
				// Doubling quotes keeps a bill number such as 12'3 inside the literal, so
				// '$(Billno)' becomes '12''3'.
				Query = Query.replace("$(Billno)",sqlEscape(Billno));	
				
				// the detail query is the same statement as the header query
				Querydtl=Query;
				
				 TaxQuery ="Select MBH_BILL_NO BILL_NO,date_format(MBH_BILL_DATE,'%d-%m-%Y') BILL_DATE,MBH_BILL_CUST_NAME CUST_NAME,MBH_BILL_CUST_CODE CUST_CODE,"+
					"MBH_BILL_CUST_ADDR CUST_ADDR,MBH_BILL_CUST_ADDR1 CUST_ADDR1,MBH_DISC_AMOUNT DISC_AMT,MBH_BILL_AMOUNT BILL_AMOUNT,MBH_BILL_AMT_TEND BILL_TEND,"+
					"MBH_TOT_ITEMS TOT_ITEMS,MBH_BILL_TYPE BILL_PREFIX,MBH_PBILL_NO PBILL_NO,MBH_RSTSURAMT SUR_AMT,MBH_LOG_ID LOG_ID,MBH_BILL_DIFFAMOUNT RND_AMT,"+
					"MBH_VAT_AMT VAT_AMT,MBH_DISC_PERC DISC_PERC,MBH_COUNTER_CODE COUNTER_CODE,MBD_BILL_SL_NO SL_NO,MBD_ITEM_UNIT ITEM_UNIT,MBD_BATCH_NO BATCH_NO,"+
					"date_format(MBD_EXP_DT,'%d-%m-%Y') EXP_DT,MBD_ITEM_QTY ITEM_QTY,MBD_ITEM_RATE ITEM_RATE,(MBD_ITEM_AMOUNT-MBD_DISC_AMT) ITEM_AMT,MBD_ITEM_TAX_PERC "+
					"TAX_PERC,MBD_TOT_TAX_AMT TAX_AMT,MBD_DISC_AMT DTL_DISC_AMT,MBD_RSTSC_AMT DTL_SUR_AMT,MBD_ITEM_GROSS ITEM_GROSS,MBH_FRIGHT+MBH_DELIVERY_CHARGE+"+
					"MBH_PACKING_CHARGE+MBH_MISC_CHARGE CHARGES,MIH_ITEM_CODE,MIH_ITEM_NAME,MIH_ITEM_NAME_SHORT,MIH_ITEM_ALIAS,MIH_ITEM_RACK,MMM_MFR_NAME,"+
					"MMM_MFR_SHORT,"+
					"MIH_ITEM_SHELF,MIH_ITEM_BOX,MC_NAME,MD_NAME,ML_NAME,MDB_NAME,MSM_SHOP_NAME,MSM_SHOP_ADDR1,MSM_SHOP_ADDR2,MSM_SHOP_ADDR3,MSM_SHOP_TEL,MSM_SHOP_CST_NO,"+
					"MSM_SHOP_LICENCE_NO1,MSM_SHOP_LICENCE_NO2,MSM_SHOP_FAX_NO,MSM_SHOP_BILL_MSG1,MSM_SHOP_BILL_MSG2,MSM_RAD_NARRA1,MSM_RAD_NARRA2,"+
					"MSM_VAT_TIN,MSM_WEB,MSM_EMAIL,MBD_ISSUEDT_FORMAT ISSUEFORMAT,MBD_PKD_DT ISSUEDATE FROM raymedi_cs.MED_SHOP_MAST,raymedi_cs.MED_BILL_HDR "+
					"INNER JOIN raymedi_cs.MED_BILL_DTL ON MED_BILL_HDR.MBH_BILL_NO=MED_BILL_DTL.MBD_BILL_NO AND MED_BILL_HDR.RETAIL_OUTLET_ID = MED_BILL_DTL.RETAIL_OUTLET_ID "+
					"INNER JOIN raymedi_cs.MED_ITEM_HDR ON MED_ITEM_HDR.MIH_ITEM_CODE=MED_BILL_DTL.MBD_ITEM_CODE AND MED_ITEM_HDR.RETAIL_OUTLET_ID =MED_BILL_DTL.RETAIL_OUTLET_ID "+
					"INNER JOIN raymedi_cs.MED_MFR_MAST ON MED_MFR_MAST.MMM_MFR_CODE = MED_ITEM_HDR.MIH_ITEM_MFR_CODE AND MED_MFR_MAST.RETAIL_OUTLET_ID = MED_ITEM_HDR.RETAIL_OUTLET_ID "+
					"INNER JOIN raymedi_cs.MED_COMPANY ON MED_COMPANY.MC_ID=MED_BILL_HDR.MBH_COMPID AND MED_COMPANY.RETAIL_OUTLET_ID = MED_BILL_HDR.RETAIL_OUTLET_ID "+
					"INNER JOIN raymedi_cs.MED_DIVISION ON MED_DIVISION.MD_ID=MED_BILL_HDR.MBH_DIVIID AND MED_DIVISION.MD_COMPID=MED_BILL_HDR.MBH_COMPID AND "+
					"MED_DIVISION.RETAIL_OUTLET_ID = MED_BILL_HDR.RETAIL_OUTLET_ID "+
					"INNER JOIN raymedi_cs.MED_LOCATION ON MED_LOCATION.ML_ID=MED_BILL_HDR.MBH_LOCAID AND MED_LOCATION.ML_COMPID=MED_BILL_HDR.MBH_COMPID AND "+ 
					"MED_LOCATION.RETAIL_OUTLET_ID= MED_BILL_HDR.RETAIL_OUTLET_ID "+
					"LEFT JOIN raymedi_cs.MED_DELIV_BOY ON MED_DELIV_BOY.MDB_CODE=MED_BILL_HDR.MBH_DELIVERYBOY AND MED_DELIV_BOY.RETAIL_OUTLET_ID= MED_BILL_HDR.RETAIL_OUTLET_ID "+
					"WHERE MBH_BILL_STATUS <> 'C'  and mbh_bill_no  ='$(Billno)' ";
				// Uses the same escaped substitution as the bill query, so the tax result covers
				// the same bill.
				TaxQuery = TaxQuery.replace("$(Billno)",sqlEscape(Billno));
				
			}				
			 dbr.getResult(Query);
			 // One request map is reused: each put of "query" replaces the previous statement
			 // before the next getResult.
			 HashMap qh = new HashMap();
			 qh.put("query",Query);
			 qh.put("db",GWTUtil.getHQProperty("TX_SAVE_DB"));
			 Qryhdrflds = dbr.getResult(qh);
			 
			 dbr.getResult(Querydtl);
			 
			 qh.put("query",Querydtl);
			 qh.put("db",GWTUtil.getHQProperty("TX_SAVE_DB"));
			 Qrydtlflds = dbr.getResult(qh);
			 dbr.getResult(Querydtl);
			 qh.put("query",TaxQuery);
			 qh.put("db",GWTUtil.getHQProperty("TX_SAVE_DB"));
			 TaxQueryflds = dbr.getResult(qh);
			 
			// A bill with no matching rows prints nothing and reports nothing. This covers an
			// unknown number or a bill with status C, which the WHERE clause excludes.
			if(Qryhdrflds.getRowCount()>0 && Qrydtlflds.getRowCount()>0)
			{
				// The paper settings and all five position sets must be loaded before print(),
				// because it reads every one of these fields.
				papersetting(profiletype,profilecode);
				
				propertyphflds=setProperties("PH",profiletype,profilecode);
				propertyflds=setProperties("H",profiletype,profilecode);
				propertypfflds=setProperties("PF",profiletype,profilecode);
				propertyDtlflds=setProperties("D",profiletype,profilecode);
				propertyfflds=setProperties("F",profiletype,profilecode);
				print();
				
			}
			
			
	}
	
		

		/**
		 * Returns the active layout elements for one position code and profile. Rows are ordered
		 * by mpp_col_y plus totalarea and then by mpp_col_x, so they come out by vertical position
		 * and, where those sums are equal, by horizontal position.
		 */
		private Result setProperties(String pos,String profiletype,String profilecode)
		{
			 String Query = "select * from med_prn_plain_dtl where ElementActive='Y' and mpp_col_pos='"+pos +"'"+
					" and mpp_profile='"+sqlEscape(profilecode)+"' "+
					"and profiletype='"+sqlEscape(profiletype)+"' order by mpp_col_y+totalarea,mpp_col_x";
				
				// Sets TX_SAVE_DB again, so the db entry is jdbc/csdb whatever the property held
				// before.
				GWTUtil.setHQProperty("TX_SAVE_DB", "jdbc/csdb");
				 HashMap qh = new HashMap();
				 qh.put("query",Query);
				 qh.put("db",GWTUtil.getHQProperty("TX_SAVE_DB"));
				 return dbr.getResult(qh);
					
		}
		
		/**
		 * Loads the profile rows for the given code and type into papersettings. The result is
		 * stored rather than returned, and print() reads it from the field.
		 */
		private void papersetting(String profiletype,String profilecode)
		{
			String Query="select * from Med_prn_profile where mpn_profile_code=' "+
			sqlEscape(profilecode)+	"' and profiletype='"+sqlEscape(profiletype)+"' ";
			
			GWTUtil.setHQProperty("TX_SAVE_DB", "jdbc/csdb");
			 HashMap qh = new HashMap();
			 qh.put("query",Query);
			 qh.put("db",GWTUtil.getHQProperty("TX_SAVE_DB"));
			 papersettings = dbr.getResult(qh);
				
		}
		
		/**
		 * Prepares a value for a single-quoted SQL literal by doubling backslashes and single
		 * quotes. For example, a\b becomes a\\b and D'Souza becomes D''Souza. A null input is
		 * returned as null.
		 */
		private static String sqlEscape(String v)
		{
			return v == null ? null : v.replace("\\", "\\\\").replace("'", "''");
		}
		
		// Serializes the loaded data as JSON and hands it to the print applet
		public void print() 
		{

			// Each entry holds the map form of one result. Every field must be non-null here, so
			// this relies on print(String, ...) having loaded them.
			HashMap h = new HashMap();			
			h.put("hdrData", Qryhdrflds.getMap());
			h.put("dtlData", Qrydtlflds.getMap());
			h.put("propData", propertyflds.getMap());
			h.put("paperData", papersettings.getMap());
			h.put("propPHData", propertyphflds.getMap());
			h.put("propFData", propertyfflds.getMap());
			h.put("propPFData", propertypfflds.getMap());
			h.put("propDtlData", propertyDtlflds.getMap()); 
		
			// All eight maps go to the applet as a single JSON string.
			String printStr = GWTUtil.getJSONObject(h).toString();

			HashMap ph = new HashMap();
			ph.put("printer", "true");
			ph.put("printStr", printStr);
			// Removing the previous applet first keeps at most one applet from this instance in
			// the page.
			if (app != null) {
				app.removeFromParent();
			}
			// The JSON string and the printer flag go to the applet as its parameter map, and the
			// applet class and jar are named by string.
			app = new Applet("print", "com.rennero.raymedi.print.PrintUtil",
					"../print.jar", 1, 1, ph);
			// Adding the applet to the root panel places it in the page.
			RootPanel.get().add(app);
		}

	
}

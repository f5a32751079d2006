/*
 * Runs a configured, multi-step save for one client request inside one JDBC transaction. saveData
 * checks an optional password, fills empty fields with column defaults, reads the list of save
 * steps through dataReader, and opens a connection with auto-commit off. performSave groups the
 * step rows and runs each one by its SAVE_TYPE. Values produced by one step are written back into
 * savedata under the step's SL_NO, where later steps read them through $(name) placeholders or
 * bind lists. Classes queued by AFT_COMMIT steps run only after the first commit. The instance
 * fields hold the state of a single call, so calls on one instance must not overlap.
 */
package com.rennero.raymedi.common.mfw.server;

import bsh.Interpreter;

import com.rennero.common.fw.io.util.CommArchiveXmlGenerator;
import com.rennero.common.fw.io.util.CommOutboundUtil;
import com.rennero.raymedi.common.gwt.client.DBRead;
import com.rennero.raymedi.common.gwt.client.Result;
import com.rennero.raymedi.common.gwt.server.SaveTx;
import com.rennero.raymedi.common.gwt.server.ServerRead;
import com.rennero.raymedi.common.nettrade.FtpUtil;
import com.rennero.raymedi.common.util.CommonDebugLogManager;
import com.rennero.raymedi.common.util.CommonPreparedStatementUtil;
import com.rennero.raymedi.common.util.CommonUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.DigestUtil;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

public class MFWServiceImpl {
	
	/**
	 * Static and shared by every instance; it evaluates WHERE_F conditions that do not start with
	 * SELECT, as BeanShell expressions.
	 */
	private static final Interpreter interpreter=new Interpreter();

    
	private static final Logger logger=Logger.getLogger("MFWServiceImpl.class");
	
	private Vector pending=new Vector();

	/**
	 * Runs named queries chosen by the ajax_id entry of a parameter map, and also plain SQL
	 * strings (see passwordChecker).
	 */
	private DBRead dataReader = new ServerRead();

	/**
	 * Taken from the request's "db" entry; when it is null the default connection from
	 * ConnectionUtil is used.
	 */
	private String dbName;
	
	/**
	 * Filled by AFT_COMMIT rows during performSave and read by executePostCommitClasses after the
	 * first commit; saveData clears it at the start of every call.
	 */
	private List<String> postCommitClassNames = new ArrayList<String>();
		
	/**
	 * Returns a map carrying sender and op, plus "result" set to "success" or "error", an optional
	 * errormsg or message, and the values of DML/DQL steps keyed by their SL_NO. An early
	 * authentication failure returns without any "result" entry. So does a savedata map with
	 * nothing besides "db".
	 */
	public HashMap saveData(HashMap clientData) {
		pending .clear();
		postCommitClassNames.clear();
		dbName = null;
		HashMap result = new HashMap();
		
		HashMap savedata = (HashMap)clientData.get("savedata"); 
		
		// Logging the whole request is skipped only when master is exactly "30" and op is "B"
		// (case-insensitive).
		if( !"30".equals( (String)savedata.get("master")) || !"B".equalsIgnoreCase( (String)savedata.get("op") )) 
			logger.log(Level.INFO,"data from client = "+clientData);
		
		String sender = (String)clientData.get("sender");
		result.put("sender", sender);
		result.put("op",clientData.get("op"));
		// The db entry is removed from clientData and copied into savedata, so the step queries
		// read through dataReader see the same database name that picks the connection below.
		dbName=(String)clientData.remove("db");
	
		savedata.put("db",dbName);
		
		Connection connection=null;
		HashMap stmtMap = new HashMap();
		
		// Step classes receive clientData, so through it they can reach this instance and the
		// statement cache; performSave reads STMT_MAP back from here, and the finally block closes
		// everything in it.
		clientData.put("MFW_S_IMPL",this);
		clientData.put("STMT_MAP",stmtMap);
		
		try{
			
			// Authentication runs only when a password is supplied; a request without one goes
			// straight on. On failure the method returns before any connection is opened.
			if( (clientData.get( "password" ) != null) && !passwordChecker(clientData.get( "password" ).toString() ) )
			{
			
				result.put("errormsg","Authentication Failed");
				return result;
			}
			// Because "db" was just put into savedata, a size above 1 means at least one real
			// field is present; otherwise nothing runs and the result has no "result" entry.
			if(savedata!=null && savedata.size()>1){
				
				// A missing op defaults to "A". The default is set before the step query and the
				// code-tag lookup both read op.
				if( savedata.get("op")==null ) savedata.put("op","A");
								

				String queryId = "tfw_save_queries";
				// smartmfw requests use their own step list and skip the column-default filling
				// below.
				if( "smartmfw".equalsIgnoreCase(sender) ) {
					queryId="smartmfw_save_queries";
				} else {
					savedata.put("ajax_id","tfw_defa_hide");
					// tfw_defa_hide returns one row per field, with C_F_NAME and COL_DEFA. A field
					// gets its default when it is absent, or when it is a String that isNull
					// treats as empty ("", "null", "undefined").
					Result r = dataReader.getResult(savedata);
					ArrayList d = r.getData();
					int rows = d.size();
					for(int i=0;i<rows;i++){
						String name = r.getValue(i,"C_F_NAME");
						String defa = r.getValue(i,"COL_DEFA");
						Object temp = savedata.get( name );
						boolean isNull=false;
						// A non-null ArrayList is never replaced by a default. Any other non-null
						// type is logged as severe and left untouched.
						if( temp instanceof ArrayList ) {
							isNull = (temp==null);
						} else if( temp instanceof String ) {
							isNull = isNull(((String)temp));
						} else {
							isNull=(temp==null);
							if( temp==null ) isNull=true;
							else{
								logger.log(Level.SEVERE,
									name+" ############ Type not found  " );
							}
								
						}
						if(isNull)
							savedata.put(name,defa);
					}
				}
				
				// The quick flag overrides op with "Q" before the step list is read, so the step
				// query and the later code-tag choice both see "Q".
				if(  "Y".equalsIgnoreCase((String)clientData.get("quick")) ) {
					 savedata.put("op","Q");
				}
				savedata.put( "local_db", "N" );
				savedata.put("ajax_id",queryId);
				// Each row of this result describes one save step. performSave reads its columns
				// by name (SAVE_GROUP_ID, SAVE_TYPE, QUERY, SL_NO and so on).
				Result queries = dataReader.getResult(savedata);

				if(dbName!=null)
						connection=ConnectionUtil.getConnection(dbName);
				else
					connection=ConnectionUtil.getConnection();

				// With auto-commit off, every step in performSave belongs to one transaction. Any
				// exception reaches the catch block, which rolls all of them back together.
				connection.setAutoCommit(false);
				
				performSave(connection, queries,  clientData , result);
				
				// The main save is committed before post-commit classes run. A failure in those
				// classes is logged inside executePostCommitClasses and does not undo it.
				connection.commit();
				
				executePostCommitClasses( connection, clientData, result );
				
				// If this second commit or the code-tag lookup below throws, the catch block
				// reports "error", but the rollback there cannot undo the first commit.
				connection.commit();
				
				String messageTag;
				// The message tag names a savedata field whose value becomes the user message. For
				// smartmfw it comes from code_tag; otherwise it is read from tfw, using
				// CODE_TAG_EDIT when op is "E" and CODE_TAG_ADD otherwise.
				if( "smartmfw".equals( sender ) ) {
						messageTag = (String)savedata.get("code_tag");
				} else {
					String query;
					Object mst = savedata.get("master");
					// master is parsed as a long and printed again, so " 0012 " becomes "12". A
					// non-numeric master throws NumberFormatException, which takes the error path
					// after the main data is already committed.
					String mstId = (mst==null) ? "null" : String.valueOf(Long.parseLong(mst.toString().trim()));
					if( "E".equalsIgnoreCase( (String)savedata.get("op") ) )
						query="SELECT CODE_TAG_EDIT from tfw where MST_ID="+mstId;
					else
						query="SELECT CODE_TAG_ADD from tfw where MST_ID="+mstId;
					
					if(CommonDebugLogManager.mfw_debug)
						logger.log(Level.INFO,"code tag query="+query);
						
					messageTag = DatabaseUtil.getString(connection, query);
					
					if(CommonDebugLogManager.mfw_debug)
						logger.log(Level.INFO,"code tag="+messageTag);
				}
				
				String rmess;
				// The tag may name a step's SL_NO, because steps store their results in savedata
				// under that key; for example, a generated id can become the message.
				if(CommonUtil.isValidString(messageTag) && CommonUtil.isValidString((rmess= (String)savedata.get(messageTag)))){
					result.put("message",rmess);
				}
				
				
				result.put("result", "success");
			}
			
			return result;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "exception", e);
			if(connection!=null) {
				try {
					connection.rollback();
				} catch (Exception e2) {
					logger.log(Level.SEVERE, "exception", e2);
				}
			}
			
			result.put("result", "error");
			
			String errormsg = (String)result.get("errormsg-class");
			if(errormsg!=null){
				result.put("errormsg", errormsg);
			} else {
				errormsg = e.getMessage();
				if(errormsg==null){
					errormsg = "Internal server error while processing request";
				}
				result.put("errormsg",errormsg);
			}
			
		} finally {
			
			// Each cached statement is closed on its own, so one failed close does not stop the
			// others or the connection close that follows.
			Iterator iter = stmtMap.values().iterator();
			while( iter.hasNext() ) {
				try {
					((CommonPreparedStatementUtil)iter.next() ).close();
				} catch( Exception e ) {
					logger.log(Level.SEVERE, "exception", e);
				}
			}
			
			if(connection!=null)
				try {
					connection.close();
				} catch (Exception e) {
					logger.log(Level.SEVERE, "exception", e);
				}
		}
		return result;
	}
	
	/**
	 * Each queued class is created anew with its no-arg constructor and handed the same
	 * connection, still in manual-commit mode. A class name queued several times, for example by
	 * an AFT_COMMIT row inside a looped group, runs once per entry. An exception from one class is
	 * logged and the rest still run.
	 */
	public void executePostCommitClasses(Connection connection, Map clientData, Map result){
		for (String className:postCommitClassNames) {
			try {
				Class clazz = Class.forName(className);
				Object instance = clazz.newInstance();

				SaveTx saveTx = (SaveTx) instance;
				logger.log(Level.INFO, "calling SaveTx implementing post commit class "
						+ className + " process method");

				saveTx.process(connection, clientData, result);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "exception", e);
			}
		}
	}
	
	/**
	 * Requires clientData to hold "savedata" and "STMT_MAP". Step rows must arrive ordered so that
	 * rows with the same SAVE_GROUP_ID sit next to each other. Grouping only starts a new group
	 * when the id changes, so ids 1,1,2,1 form three groups: [1,1], [2] and [1].
	 */
	public void performSave(Connection connection, Result queries, 
			Map clientData , Map result)throws Exception {	
		
		Map savedata = (Map)clientData.get("savedata");
		PreparedStatement ps;
		
		HashMap stmtMap = (HashMap)clientData.get("STMT_MAP");

		
		ArrayList cols = queries.getColumnNames();
		ArrayList data = queries.getData();

		if( CommonDebugLogManager.mfw_debug )
			logger.log(Level.INFO," columnNames="+cols);
		
		// A column missing from the step query gives index -1. Reading a row with that index
		// throws inside the row loop and aborts the save.
		int ind= cols.indexOf( "SAVE_GROUP_ID" );
		int sind= cols.indexOf( "SAVE_TYPE" );
		int qInd= cols.indexOf( "QUERY" );
		int slInd= cols.indexOf( "SL_NO" );
		int fInd= cols.indexOf( "LOOP_FIELD_NAME" );
		int rInd= cols.indexOf( "REPL_LIST" );
		int srInd=cols.indexOf( "SETTER_LIST" );
		int sveRsind= cols.indexOf( "SAVE_RES" );
		int gro_ind= cols.indexOf( "GROUP_LOOP_FIELD" );
		
		//where clause field indexes
		int wf_ind= cols.indexOf( "WHERE_F" );
		int wll_ind= cols.indexOf( "WHERE_REPL_LIST" );

		//Audit
		int oper_ind= cols.indexOf( "OPER" );
		int comma_field= cols.indexOf( "AUD_FIELD" );
		int quotes_field= cols.indexOf( "AUD_PARAM" );
		int quotes_desc= cols.indexOf( "AUD_PARAM_DESC" );
		int sql_field= cols.indexOf( "AUD_PRIM_FIELD" );
		int class_name= cols.indexOf( "AUD_CLASS" );

		int qSize = data.size();
		//re-organize the data in terms of groups

		
		int groupId=-1;
		ArrayList groups=new ArrayList();
		ArrayList data_grp=null;
		
		//arrange the data group wise
		for(int i=0;i< qSize;i++){
			
			ArrayList qrow= (ArrayList)data.get(i);

			// SAVE_GROUP_ID must be an integer string; otherwise parseInt throws before any step
			// runs.
			int gp=Integer.parseInt((String)qrow.get( ind ));
			
			if(gp!=groupId){
				groupId=gp;
				data_grp=new ArrayList();
				groups.add(data_grp);
			}
			
			data_grp.add(qrow);
			
		}
		
		//run each group
		int groupcount=groups.size();

		if( CommonDebugLogManager.mfw_debug )
			logger.log(Level.INFO,"==========================data size ="+qSize+"  number of groups ="+groupcount);
		for(int i=0;i<groupcount;i++){
			

			// lc is the number of times the whole group runs. It stays 1 unless the group's loop
			// field says otherwise.
			int lc=1;

			ArrayList gdata = (ArrayList)groups.get(i);
			if( CommonDebugLogManager.mfw_debug )
				logger.log(Level.INFO,"==============================group data rows = "+gdata+"group_loop field value index ="+gro_ind);

			int g_count=gdata.size();
			
		
			if(g_count>0){
			//get no of times to be looped 
				try{
					// The group loop field is read from the group's first row only. If the named
					// savedata value is a list, the group runs once per element. If it is null,
					// the group is skipped. Any other value keeps a single run. An exception here
					// is logged and lc stays 1.
					String gro_lf=(String)(((ArrayList)gdata.get(0)).get( gro_ind ));
					if(CommonUtil.isValidString(gro_lf)){
						
							Object gro_val=savedata.get( gro_lf );
                            
                            if( CommonDebugLogManager.mfw_debug )
            					logger.log(Level.INFO,"========================= group loop  field = "+gro_lf+"and its value = "+gro_val+
            							"   \n  is the att_vals field = "+savedata.get("ATT_VALS")+
            							"   \n  is the att_ids field = "+savedata.get("ATT_IDS") );
            	            
							
							if(gro_val instanceof ArrayList){
								lc=((ArrayList)gro_val).size();
								logger.log(Level.INFO," new group count val  = "+lc);
							} else if(gro_val==null){
								lc=0;
								logger.log(Level.INFO,gro_lf+" is null and hence group loop count is zero. So save group id = "+
							    (String)(((ArrayList)gdata.get(0)).get( ind ))+" is not run");
	
							}

					}
					
				
					}catch(Exception e){
							logger.log(Level.SEVERE, "exception", e);
					}
					if( CommonDebugLogManager.mfw_debug )
						logger.log(Level.INFO,"========================= number of times group is going to run ="+lc+"for group "+i);
					if(lc>0){
						if( CommonDebugLogManager.mfw_debug )
							logger.log(Level.INFO,lc+" [group run count] is greater than 0 for group "+i+" and its  number of queries in this group is "+g_count);

						// Rows run in order, and the group repeats lc times. An exception from any
						// row is logged with its group pass and row, then rethrown, which ends the
						// whole save and rolls it back in saveData.
						for(int g=0;g<lc;g++){
							for(int k=0;k<g_count;k++){

								ArrayList qrow = (ArrayList)gdata.get(k);	
							try{
								String saveType=(String)qrow.get( sind );
								String query=(String)qrow.get(qInd);
								String sl_no=(String)qrow.get(slInd);
								String lf=(String)qrow.get(fInd);	
								String rl=(String)qrow.get(rInd);
								String res=(String)qrow.get( sveRsind );
								String wf=(String)qrow.get(wf_ind);
								String wll=(String)qrow.get(wll_ind);
								String srl=(String)qrow.get(srInd);
								String op = (String)qrow.get(oper_ind);
								String comma_field_list = (String)qrow.get( comma_field );
								String sql_field_list = (String)qrow.get( sql_field );
								String quotes_field_list = (String)qrow.get( quotes_field );
								String quotes_field_desc = (String)qrow.get( quotes_desc );
								String class_name_value = (String)qrow.get( class_name );
								logger.log(Level.INFO," ========== sl_no = "+sl_no+", row="+qrow);
							
								// For CLASS rows, QUERY holds a class name. A SaveTx gets
								// process(); any other class must name, in REPL_LIST, a public
								// method taking (Connection, Map, Map), which is called by
								// reflection. Without REPL_LIST the row throws.
								if("CLASS".equalsIgnoreCase(saveType)){
									logger.log(Level.INFO,"class called and classname is "+query );
									Class clazz = Class.forName(query);
									Object instance = clazz.newInstance();
									if(instance instanceof SaveTx) {
										SaveTx saveTx = (SaveTx)instance;
										logger.log(Level.INFO,"calling SaveTx implementing calss "+query+" process method");
										saveTx.process( connection, clientData, result );
									} else {
										if(CommonUtil.isNotNull(rl)){
											Exception e = new Exception("Class: "+query+"  should implement "+SaveTx.class+" ");
											logger.log(Level.INFO,"Unexpected class reference",e);
											logger.log(Level.INFO,"calling "+query+" "+rl+" method");
									        Method method = clazz.getMethod(rl,Connection.class,Map.class,Map.class);
									        method.invoke(instance,connection,clientData,result);
										} else {
										    logger.log(Level.INFO,"====== row = "+qrow+" gr="+g+" i="+k);
											throw new Exception("Invalid class "+saveType+
													"specified for processing and no method specified to process save");
										}
											
									}
									logger.log(Level.INFO,"class completed" );
								
								}else if("GEN_XML".equalsIgnoreCase(saveType)){
									logger.log(Level.INFO,"xml generation called with "+query+" and repl list  = "+rl);
								    sendOutletXmls(query,rl,savedata,connection);
								    logger.log(Level.INFO,"xml generated");
								}else if("AFT_COMMIT".equalsIgnoreCase(saveType)){
									logger.log(Level.INFO,"post commit class called and classname is "+query );
									Class clazz = Class.forName(query);
									Object instance = clazz.newInstance();
									if(instance instanceof SaveTx) {
										logger.log(Level.INFO,"adding SaveTx implementing class "+query+" process method");
										postCommitClassNames.add(query);
									} else {
									    logger.log(Level.INFO,"====== row = "+qrow+" gr="+g+" i="+k);
									    throw new Exception("Invalid post commit class "+saveType+
												"specified for processing");
									}
								}else{
	
									// By default a row runs one pass, with index 0. The row's own
									// LOOP_FIELD_NAME is used only when the group runs once: a
									// list gives one pass per element, null skips the row, and any
									// other value keeps one pass.
									int loopFrom=0;
									int loopTo=1;
									//from each group loop fild determine the loop range
									//Do it only if the i count (group loop is one) else per query field value fetching is to be done
									if((lc<2)&&(CommonUtil.isValidString(lf))){
										
										Object o=savedata.get(lf);
										logger.log(Level.INFO,"lf ="+lf+" object  ="+o);
										if(o instanceof ArrayList){
											loopTo=((ArrayList)o).size();			
											logger.log(Level.INFO,"new count  ="+loopTo);
										} else if(o==null){
											loopTo=0;
											logger.log(Level.INFO,lf+" is null and hence count is zero. So sl no = "+sl_no+" is not run");
	
										}
										
									
									}
									
								
	
									
								//process the single valued queries
								if(loopTo>0){

									logger.log(Level.INFO,"loop times = "+loopTo);
	
									String replParams[] =null;
									if(CommonUtil.isValidString(rl)){
										replParams = rl.trim().split(",");
									}
									
									//check if group looping is applied then
	
									//if needs to loop once per group time minimum one time 
									if(lc>1){
										loopFrom=g;
										loopTo=g+1;
									}
	
									
								for(int l=loopFrom;l<loopTo;l++){
									//the current sl number (will be used for bean fields)
									savedata.put("MFW.SNO",(l+1)+"");
									
								//where condition checker
									
									boolean isWhere=true;
									
									// An empty WHERE_F always runs the step. A SELECT condition
									// gets its values inlined as SQL literals and passes when it
									// returns a valid string. Any other condition is evaluated as
									// BeanShell with double-quoted literals and passes only on
									// Boolean true; null, false or a non-Boolean result skips the
									// step.
									if( CommonUtil.isValidString(wf)) {
										if( wf.trim().toUpperCase().startsWith("SELECT") ) {
											String whereQuery=wf;
											if( CommonUtil.isValidString(wll)) {
												whereQuery = replaceQueryParams( savedata, whereQuery, wll.trim().split(","), l );
											}
											whereQuery= DatabaseUtil.evaluateQuery(whereQuery);

											if(CommonDebugLogManager.mfw_debug)
												logger.log(Level.INFO,"where query after  evalquery = "+whereQuery);
											isWhere= CommonUtil.isValidString(DatabaseUtil.getString(connection, whereQuery));
										} else {
											String whereQuery=wf;
											if( CommonUtil.isValidString(wll)) {
												whereQuery = replaceQueryParamsDoubleQuoted( savedata, whereQuery, wll.trim().split(","), l );
											}
											Object res1=interpreter.eval(whereQuery);
                                            
                                            if(CommonDebugLogManager.mfw_debug)
    											logger.log(Level.INFO,"evaluated value = "+res1);
											isWhere = ((res1 instanceof Boolean) && ((Boolean)res1).booleanValue() ) ;
										}

									}
									if(!isWhere) {
										if(CommonDebugLogManager.mfw_debug)
											logger.log(Level.INFO,"condition fails. so moving to next query");
									} else {
										// Prepared statements are cached per SL_NO for this call.
										// Repeated passes of the same row reuse one statement, and
										// reset clears its previous values before new ones are
										// bound.
										if( "DML".equals(saveType)) {
											if(CommonDebugLogManager.mfw_debug)
												logger.log(Level.INFO,"dml being processed");
											
									        String dmlQuery= ConnectionUtil.queryOptimisation(query);
	
	
											if(CommonDebugLogManager.mfw_debug)
												logger.log(Level.INFO,"query="+dmlQuery);
	
											dmlQuery= DatabaseUtil.evaluateQuery(dmlQuery);
																						
							                if(CommonDebugLogManager.mfw_debug)
												logger.log(Level.INFO,"after evaluateQuery query="+dmlQuery);
							                
											CommonPreparedStatementUtil pst = (CommonPreparedStatementUtil)stmtMap.get(sl_no);
											if( pst==null ) {
												ps = DatabaseUtil.getTransactionAutoPreparedStatement(connection, dmlQuery);
												pst = new CommonPreparedStatementUtil(ps,dmlQuery);
												stmtMap.put(sl_no,pst);
											}
											pst.reset();
											bindStatementParams( savedata, pst, replParams, l );
											
											
											
											if(CommonDebugLogManager.mfw_debug)
												logger.log(Level.INFO," pstmt before execute ="+pst.toString());
										
											pst.executeUpdate();
											ResultSet gk = null ;
                                            
											// A non-empty SAVE_RES asks for the generated key,
											// which is stored under SL_NO in both savedata (for
											// later steps) and result (for the client).
											if(CommonUtil.isValidString(res)){ 
	
												
												gk = pst.getGeneratedKeys();
												if( gk.next() ) {
						                            
						                            String rval;
					                                
                                                    // these database types return a ROWID as generated key, so the saved value is looked up by it
                                                    if( ConnectionUtil.databaseType != ConnectionUtil.MYSQL_TYPE
													&& ConnectionUtil.databaseType != ConnectionUtil.MSSQL_TYPE ){
					                                
					                                
				                                        String rid = gk.getString(1);
											    	
				                                        // SAVE_RES is pasted after SELECT, so it must supply
				                                        // both the column and the FROM part; for example,
				                                        // "ORDER_ID FROM ORDERS" gives SELECT ORDER_ID FROM
				                                        // ORDERS where ROWID='…'.
				                                        String dbis_q =" SELECT "+res+" where ROWID='"+rid+"'";
				                                        
				                                        if(CommonDebugLogManager.mfw_debug)
				    										logger.log(Level.INFO,"dbis_q="+dbis_q);
				                                        
														rval= DatabaseUtil.getString(connection, dbis_q);
														
														if(CommonDebugLogManager.mfw_debug)
		    											    logger.log(Level.INFO,"result dbis="+rval);
	
														
				                                }else{
														rval=gk.getString(1);
				                                }
	
				                                
				                                if(CommonDebugLogManager.mfw_debug)
				    									logger.log(Level.INFO,"query slno =" +sl_no+" its result="+rval);
					                                
					                                savedata.put(sl_no,rval);
					                                result.put(sl_no,rval);
												}else{
														logger.log(Level.INFO,"query slno =" +sl_no+" it had no result");
					                            }
												gk.close();
											}
	
											if(CommonDebugLogManager.mfw_debug)
												logger.log(Level.INFO,"dml process completed");	
											
	
									//process the non single valued queries
									}else if("DQL".equals(saveType)){
										
										if(CommonDebugLogManager.mfw_debug)
											logger.log(Level.INFO,"dql being processed");	
												
										
									
										
											// DQL values are inlined as literals rather than
											// bound. The string that comes back is stored under
											// SL_NO so later steps can use it.
											String dqlQuery=replaceQueryParams(savedata, query, replParams,l);	
											
	
											if(CommonDebugLogManager.mfw_debug)
												logger.log(Level.INFO,"query="+dqlQuery);
											
											dqlQuery= DatabaseUtil.evaluateQuery(dqlQuery);
	
											if(CommonDebugLogManager.mfw_debug)
												logger.log(Level.INFO,"after evaluateQuery query="+dqlQuery);
	
											String rval= DatabaseUtil.getString(connection, dqlQuery);
	
											if(CommonDebugLogManager.mfw_debug)
												logger.log(Level.INFO,"sl_no"+sl_no+"rval="+rval);
	
											savedata.put(sl_no, rval);
											
											result.put(sl_no,rval);
	
											
												
										
	
									if(CommonDebugLogManager.mfw_debug)
										logger.log(Level.INFO,"dql process completed");	
											
									}else if("SEL_INS".equals(saveType)){
										
										
										// Unlike DQL, query optimisation runs before the
										// placeholders are replaced, and evaluateQuery is not
										// applied. The statement is executed with no bound
										// parameters.
										String selInsQuery=ConnectionUtil.queryOptimisation(query);
										
										if(CommonDebugLogManager.mfw_debug)
											logger.log(Level.INFO,"query="+selInsQuery);
											
											selInsQuery=replaceQueryParams(savedata, selInsQuery, replParams,l);	
	
											if(CommonDebugLogManager.mfw_debug)
												logger.log(Level.INFO,"sel ins processed query = "+selInsQuery);
											
											DatabaseUtil.executeQuery(connection, selInsQuery);
	
											
												
										
	
									if(CommonDebugLogManager.mfw_debug)
										logger.log(Level.INFO,"sel ins process completed");	
											
									}else if("SETTER".equals(saveType)){
										ResultSet setq=null;
										
										logger.log(Level.INFO,"setter being processed");	
												
										
									
										
										   String setterQuery=replaceQueryParams(savedata, query, replParams,l);	
											
	
										   logger.log(Level.INFO,"query="+setterQuery);
										   
										
										
										   setterQuery= DatabaseUtil.evaluateQuery(setterQuery);
	
											if(CommonDebugLogManager.mfw_debug)
												logger.log(Level.INFO,"after evaluateQuery query="+setterQuery);
	
											try {
												// SETTER_LIST names map to result columns by
												// position: name j receives column j+1 of the first
												// row. With no row, every named field is set to
												// null. Any failure is wrapped and rethrown, which
												// aborts the save.
												String setNames[] = srl.split(",");
												int stl = setNames.length;
												int sitr = 0;
												
											    setq= DatabaseUtil.getResultSet(connection, setterQuery);
											    if(setq.next()){
											    	while(sitr<stl){
											    		savedata.put(setNames[sitr],setq.getString(sitr+1));
											    		logger.log(Level.INFO,setNames[sitr]+"================================"+setq.getString(sitr+1));
											    		sitr++;
											    	}
											    }else{
											    	while(sitr<stl){
											    		savedata.put(setNames[sitr], null);
											    		sitr++;
											    	}
											    }
											   
											}catch (Throwable e) {
												try {
													if (setq != null) {
														setq.close();
													}
												} catch (Throwable closeEx) {
													closeEx.printStackTrace();
												}
												e.printStackTrace();
												throw new Exception(e);
											}
										  	
												
										
	
									
									logger.log(Level.INFO,"SETTER process completed");	
									
									}else if("NON_NULL".equalsIgnoreCase(saveType)){
	
										// For NON_NULL rows, QUERY names a savedata field; its
										// value at pass l is stored under SL_NO in savedata and
										// clientData, but not in result. If that value is empty,
										// the field named by REPL_LIST supplies the value instead.
										String q=query.trim();
	
										Object qo=savedata.get( q );
	
										String queryValue=toParamString(qo,l);
	
										
										if(CommonDebugLogManager.mfw_debug)
											logger.log(Level.INFO,"Non null datamap val = "+query+" its data ="+qo+" string val after rep"+queryValue);
											
																			
										if( CommonUtil.isNotNull(queryValue)) {
											//put in save date
											
											savedata.put(sl_no,queryValue );
	
											clientData.put(sl_no,queryValue);
											
											if(CommonDebugLogManager.mfw_debug)
												logger.log(Level.INFO,"before put in query part slno =  "+sl_no+" sl ="+queryValue);
	
										}else{
											String tks=rl.trim();
	
											Object tko=savedata.get( tks );
	
											String fallbackValue=toParamString( tko, l );
	
											if(CommonDebugLogManager.mfw_debug)
												logger.log(Level.INFO,"Non null datamap rl = "+rl+" its data ="+tko+" string val after rep"+fallbackValue);
											
	
											savedata.put(sl_no,fallbackValue);
	
											clientData.put(sl_no, fallbackValue);
											
											if(CommonDebugLogManager.mfw_debug)
												logger.log(Level.INFO,"before put in query part slno =  "+sl_no+" sl ="+fallbackValue);
										}
	
									} 
									else if("AUD".equalsIgnoreCase(saveType)){
										logger.log(Level.INFO,"Inside Audit call :: " +class_name_value);
										// AUD_CLASS must implement MFWAuditInterface. A false
										// return from saveAudDetail is only logged and does not
										// stop the save.
										MFWAuditInterface mfwai = (MFWAuditInterface) Class.forName(class_name_value).newInstance();
										if(!mfwai.saveAudDetail(connection, clientData, savedata, result, query, rl, comma_field_list, quotes_field_list, quotes_field_desc, sql_field_list, op))
											logger.log(Level.SEVERE,"Error in Audit Posting");
										
										
									}
								}
	
								}
								
								
							}
							
							}
						}catch(Exception e){
							logger.log(Level.INFO,"error occured while processing group ="+g+" and row "+k+
									" with rowdata  = "+qrow+". The root cause error message is ="+e.toString());
								logger.log(Level.INFO,"exception\t::", e);
								throw e;
						}

						if(CommonDebugLogManager.mfw_debug)
							logger.log(Level.INFO,"end of row at "+k+" in "+g+" th group and its row = "+qrow);

					}

					if(CommonDebugLogManager.mfw_debug)
						logger.log(Level.INFO,"end of running group =  "+i+" for "+g+" th time and its group data rows  = "+gdata);

				}
				
			}else{

				if(CommonDebugLogManager.mfw_debug)
					logger.log(Level.INFO,lc+" [group run count] is not greater than 0 for group "+i+". hence leaving this group");

			}

			}
			if(CommonDebugLogManager.mfw_debug)
				logger.log(Level.INFO,"end of group "+i+"group data rows  = "+gdata);

		}
		
			

		
	}	
 	
	
	/**
	 * The password is digested with DigestUtil.getMD5 and looked up as the TFW_PASSWORD row in
	 * project_properties. It passes only when at least one matching row exists.
	 */
	public boolean passwordChecker(String password)
	{
		boolean res=true;
		password = DigestUtil.getMD5(password); 
		String tfwpassword = "Select * from project_properties  where prop_name='TFW_PASSWORD' AND prop_value='"+password+"'";
		Result tfwres = dataReader.getResult(tfwpassword);
		
		
		if (tfwres.getRowCount() == 0) {
			if( CommonDebugLogManager.mfw_debug )
				logger.log(Level.INFO,"TFWPropertyQuery"+password+" &Result");
			return false;
		}
		return res;
	}
	
	/**
	 * Values are bound by position in REPL_LIST order, so name k goes to parameter k+1. Every
	 * value is bound as a String, and values that are not valid strings are bound as SQL null.
	 */
	private void bindStatementParams( Map clientData, CommonPreparedStatementUtil pst, String[] replParams,int cur )  
		throws Exception {

		if(replParams!=null){
			int len=replParams.length;
			for(int k=0;k<len;k++){
				
				Object ro=clientData.get(replParams[k].trim());
				
				String sVal = toParamString(ro,cur);
				if(CommonUtil.isValidString( sVal )){
					
					if(CommonDebugLogManager.mfw_debug)
						logger.log(Level.INFO,"First val="+sVal);
					pst.setObject(k+1,sVal);
					
				}else{
					if(CommonDebugLogManager.mfw_debug)
						logger.log(Level.INFO,"Now val="+sVal);
					pst.setObject(k+1, null);
				}
			}
		}
	
	}
	
/**
 * Replaces each $(NAME) in the query with the field's value at index cur. Normally the value is
 * quoted and its single quotes are doubled, so O'Neil becomes 'O''Neil'. A name ending in _CSV is
 * inserted raw, so "1,2,3" fills IN ($(IDS_CSV)) as IN (1,2,3). Empty values become NULL.
 */
private String replaceQueryParams( Map clientData, String query, String[] replParams,int cur ){
		
		String replacedQuery= query;
		if(replParams!=null){
			int len=replParams.length;
			for(int k=0;k<len;k++){
				
				Object ro=clientData.get(replParams[k].trim());
								
				String sVal=toParamString(ro,cur);
				if(CommonUtil.isValidString( sVal )){
					
					//escape the single quotes
					if( !replParams[k].trim().endsWith("_CSV") )
						replacedQuery=replacedQuery.replaceAll("\\$\\("+replParams[k].trim()+"\\)", Matcher.quoteReplacement("'"+sVal.replace("'","''")+"'"));
					else
						replacedQuery=replacedQuery.replaceAll("\\$\\("+replParams[k].trim()+"\\)", Matcher.quoteReplacement(sVal));
				}else{
					
					replacedQuery=replacedQuery.replaceAll("\\$\\("+replParams[k].trim()+"\\)", "NULL");
				} 
				
			}
		}
		
		return replacedQuery;
	}

/**
 * Same substitution as replaceQueryParams, but for BeanShell conditions: values become
 * double-quoted Java strings, so a"b becomes "a\"b". Empty values become the literal null.
 */
private String replaceQueryParamsDoubleQuoted( Map clientData, String query, String[] replParams,int cur ){
	
	String replacedQuery= query;
	if(replParams!=null){
		int len=replParams.length;
		for(int k=0;k<len;k++){
			
			Object ro=clientData.get(replParams[k].trim());
							
			String sVal=toParamString(ro,cur);
			if(CommonUtil.isValidString( sVal )){
				
				// escape backslashes and double quotes so the value stays a string literal in the script
				sVal = sVal.replace( "\\", "\\\\" ).replace( "\"" , "\\\"" );
				
				
				replacedQuery=replacedQuery.replaceAll("\\$\\("+replParams[k].trim()+"\\)", Matcher.quoteReplacement("\""+sVal+"\""));
				
			}else{
				
				replacedQuery=replacedQuery.replaceAll("\\$\\("+replParams[k].trim()+"\\)", "null");
			} 
			
		}
	}
	
	return replacedQuery;
}

	
/**
 * For a list, the element at index is used, and an index past the end throws. Non-String values go
 * through toString, and null stays null.
 */
private static String toParamString( Object val, int index ) {
	String rval = null;
	if( val instanceof ArrayList ) {
		Object element =((ArrayList)val ).get(index);
		if( element instanceof String ) {
			rval = (String)element;
		} else if( element != null ) {
			rval =element.toString();
		}
	} else if( val instanceof String ) {
		rval = (String)val;
	} else if( val != null ) {
		rval =val.toString();
	}
	return rval;
}	

/**
 * mainparv is "KEY=VALUE;KEY=VALUE"; every pair needs an '=' or splitting throws. OUTLET_FIELD and
 * OUTLET_SEL_FIELD name savedata fields, OUT_MASTER_ID feeds the outbound path, and a non-blank
 * OUT_AHD_ID switches every outlet to the AHD template path.
 */
private void sendOutletXmls( String mainparv, String rl, Map map, Connection targetCon ) 
	throws Exception {
	
	//determine whether AHD template to be used or not
	boolean isAhd = false;
	String eqal="=";
	String semi=";";
	
	String stringValues = mainparv;
	
	HashMap mainParameters= new HashMap();
	if( CommonUtil.isValidString(stringValues) ) {
		String innerVals[] = stringValues.split(semi);

		int vlen= innerVals.length;
		for( int tl=0;tl<vlen;tl++ ) {
			String mtem[] = innerVals[tl].split(eqal);

			mainParameters.put(mtem[0], mtem[1]);
		}
	}
	HashMap main =  mainParameters;

	
	if(CommonDebugLogManager.mfw_debug)	
		logger.log(Level.INFO," Main Parameters  = "+main);
	
	
	Object of = main.get("OUTLET_FIELD");
	Object outletO=map.get( of );
	Object outlSelO=map.get( main.get("OUTLET_SEL_FIELD") );
	if(CommonDebugLogManager.mfw_debug)		
		logger.log(Level.INFO," outlet field value = "+outletO+" its type = "+(outletO!=null ? outletO.getClass().getName() : null )+". outlet sel field value = "+outlSelO);
	String masterId = (String) main.get("OUT_MASTER_ID");	
	String ahdId=(String) main.get("OUT_AHD_ID");
	if(ahdId!=null && ahdId.trim().length()>0)
		isAhd = true;
	// OUTLET_FIELD "ALL" replaces the outlet value with column 1 of each row from
	// mfwRetailShopNames, limited to 10000 rows.
	if( "ALL".equals( of ) ) {
		
		ArrayList retailers=(new ArrayList()) ;
		outletO = retailers;
		ServerRead sr = new ServerRead();
		HashMap parameters= new HashMap();
		parameters.put("ajax_id","mfwRetailShopNames");
		parameters.put("limit","10000");
		
		Result r = sr.getResult(parameters);
		ArrayList rows = r.getData();
		int rc = rows.size();
		for(int i=0;i<rc;i++)
			retailers.add(((ArrayList)rows.get(i)).get(1));

		
	}
	// A single String outlet uses index 0. A list is processed element by element. Any other
	// value, including null, generates nothing.
	if( outletO instanceof String ){
		String outletId =(String)outletO;
		
		logger.log(Level.INFO," processing single outlet with outlet id = "+outletId);

		if(isAhd)
			generateAhdOutletXML( outletId, ahdId, rl, map, targetCon, 0) ;
		else 
			sendOutboundXml ( outletId, masterId, rl, map, targetCon, 0 );
		
	}else if( outletO instanceof ArrayList ){
		ArrayList outletId =(ArrayList)outletO;
		int len = outletId.size();
		
		logger.log(Level.INFO," processing multiple outlets. no of outlets = "+len);
		
		
		//evaluate whether outlet sel field present.. if so
		
		boolean outletSelPresent=false;
		if( outlSelO!=null){ 
			outletSelPresent= true;
			
			if( !(outlSelO instanceof ArrayList ))
				throw new Exception( "outlet sel field "+(String) main.get("OUTLET_SEL_FIELD")+" is not an array, hence quitting.");
			ArrayList outletSelArr = (ArrayList)outlSelO;
			int sel_field_len = outletSelArr.size();
			if( sel_field_len <=0 )
				throw new Exception("Outlet sel field "+ (String) main.get("OUTLET_SEL_FIELD")+" array has no data, hence quitting");
			if( sel_field_len != len)
				throw new Exception("Outlet sel field "+ (String) main.get("OUTLET_SEL_FIELD")+" array's length is "+sel_field_len+" and Outlet field "+(String) main.get("OUTLET_FIELD")+" array's length is "+len+". They are not equal. hence quitting.");
			
			//finalize the outlet list to include only selected outlets
			int start= 0;
			// The selected outlets are compacted to the front, and the tail is then removed. For
			// example, outlets [A,B,C] with selection ["true","false","TRUE"] become [A,C] with
			// len 2. The list is changed in place, so later steps reading the same savedata field
			// see the reduced list.
			for(int i=0;i<sel_field_len;i++) {
				if( "true".equalsIgnoreCase((String) outletSelArr.get(i)) ) {
					outletId.set(start,outletId.get(i));
					start++;
				}
			}
			for(int i=len;i>start;i--) {
				outletId.remove(i-1);
			}
			len = start;
		}
		
		
		
		for(int i=0;i<len;i++) {
			Object outlet =outletId.get(i);	
			logger.log(Level.INFO," processing multiple outlet with outlet id = "+outlet+" its type = "+outlet.getClass().getName());
			if(isAhd)
				generateAhdOutletXML( (String)outlet, ahdId, rl, map, targetCon, i) ;
			else 
				sendOutboundXml ( (String)outlet, masterId, rl, map, targetCon, i );
		}
	}
	


}
	
	
/**
 * Builds parameters for one outlet, with REPL_LIST values taken at index i, and passes them to
 * CommOutboundUtil.sendOutbound using the same connection for both connection arguments.
 */
private void sendOutboundXml( String outletId, String master, String rl, Map map, Connection targetCon, int i ) 
	throws Exception {

	HashMap params= new HashMap();
	HashMap data= new HashMap();
	HashMap mis= new HashMap();
	params.put("DEST_OUTLET_ID", outletId);
	mis.put("TS_APPEND_PATTERN","PREFIX");
	mis.put("DEST_OUTLET_ID", outletId);
	CommOutboundUtil cj=new CommOutboundUtil();
	mis.put("FILE_OUT_DIRECTORY", FtpUtil.getExportFilePath(outletId));

	
	//put the parameters obtained from the client
	fillParamValues( rl, map, params, i );
	
	
	// master is either a numeric id or the name of a savedata field holding one; if neither parses
	// as an integer, generation stops with an exception.
	try {
		Integer.parseInt(master);			
	}catch(NumberFormatException nfe) {
		
		master = (String)map.get(master);
		
		try {
			Integer.parseInt(master);
		}catch(NumberFormatException innerNfe) {
			
			throw new Exception("Invalid master id found so xml is not generated");
		}
		
	}
	String isNtPost = "1";
	// IS_NT_POST can arrive through the REPL_LIST mapping and overrides SEND_XML; otherwise
	// SEND_XML is "1".
	if(params.get("IS_NT_POST")!=null){
		isNtPost = (String)params.get("IS_NT_POST");
	}
	
	mis.put("SEND_XML", isNtPost);
	params.put("AUTO_OUTLET_CODE",outletId);
	
	if(CommonDebugLogManager.mfw_debug)	
		logger.log(Level.INFO," paramValues before xml gen = "+params);
	
	
	cj.sendOutbound(targetCon, targetCon, master, params, data, mis);
  		


}


/**
 * Generates an archive XML for one outlet from the template id. A null or blank outlet id produces
 * nothing.
 */
public void generateAhdOutletXML( String outletId, String ahdId, String rl, Map map, Connection targetCon, int i ) 
	throws Exception {

	HashMap mis= new HashMap();
	HashMap data= new HashMap();
        if(outletId != null && outletId.trim().length()>0){
	        data.put("DEST_OUTLET_ID", outletId);
	        mis.put("TS_APPEND_PATTERN","PREFIX");
	        mis.put("DEST_OUTLET_ID", outletId);
	        mis.put("SEND_XML", "1");
	        mis.put("FILE_OUT_DIRECTORY", FtpUtil.getExportFilePath(outletId));
	        mis.put("OUTBOUND_DIRECTORY", FtpUtil.getExportFilePath(outletId));
	        data.put("AUTO_OUTLET_CODE",outletId);
	        data.put("NOR_OUTLET", "");
	        fillParamValues( rl, map, data, i );
	
	        // As with the master id, ahdId may be numeric or the name of a savedata field holding
	        // a numeric id.
	        try {
	                Integer.parseInt(ahdId);
	        }catch(NumberFormatException nfe) {
	                
	                ahdId = (String)map.get(ahdId);
	                
	                try {
	                        Integer.parseInt(ahdId);
	                }catch(NumberFormatException innerNfe) {
	                        
	                        throw new Exception("Invalid ahd template id found so xml is not generated");
	                }
	                
	        }
	        
	        
	
	        data.put("TEMPLATEID",ahdId);
	
	
	        CommArchiveXmlGenerator cx=  new CommArchiveXmlGenerator();
	
	        cx.aXMLGeneration(targetCon, data, mis, null); 
        }
} 
/**
 * stringValue is "TARGET=SOURCE,TARGET=SOURCE". Each source field must hold a String or a list;
 * for a list, element i is used, so "OUTLET=OUT_IDS" with i=2 takes element 2. A null or other
 * type throws.
 */
private static void fillParamValues( String stringValue, Map map, HashMap target, int i ) 
	throws Exception {
	String eq="=";
	String comma=",";
	//put the parameters obtained from the client
	if(CommonUtil.isValidString(stringValue)){
		String vals[] = stringValue.trim().split(comma);
		int len = vals.length;
		
		for(int j=0;j<len;j++){
			String val[] = vals[j].trim().split(eq);
			// put the non null value from client data
			Object value=map.get( val[1].trim() );
			
			String sv=null;
			if(value instanceof String){
				sv=(String)value;
			}else if(value instanceof ArrayList ){
				sv=(String)((ArrayList)value).get(i);
			}else{
				throw new Exception( "Invalid type obtained, hence quitting for param "+val[1].trim() );
			}
			target.put(val[0].trim(),sv);	
		}

	}
}

	/**
	 * Trims the value and treats null, blank, "null" and "undefined" (ignoring case) as empty.
	 */
	public static boolean isNull(String val){

		if(val==null||val.trim().length()<=0||val.trim().equalsIgnoreCase("null")||val.trim().equalsIgnoreCase("undefined"))
			return true;
		else
			return false;
	} 





}

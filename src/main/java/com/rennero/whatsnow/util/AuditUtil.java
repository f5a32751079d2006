/*
 * Writes one SR_AUDIT_SERVICE row per API call. Before the insert it looks up the numeric employee
 * id for the login name, maps the app id to an app name and parses the template id. Every
 * exception is logged and swallowed, so an audit failure does not reach the caller. The caller
 * owns the connection, while the statements and result set are closed here.
 */
package com.rennero.whatsnow.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AuditUtil {

    private static final Logger LOGGER = Logger.getLogger("AuditUtil.class");
   

    private AuditUtil() {
    }

    /**
     * Both timestamps are taken at call time, so the request and response times match to within a
     * millisecond or so.
     */
    public static void auditAppService(Connection con, String userName, String appSkew, String appKey, String service, String templateId, String userQuery, String message, String params){
        auditAppService(con, userName, appSkew, appKey, service, templateId, userQuery, message, params, getCurrentDate(), getCurrentDate());
    }
    
    public static void auditAppService(Connection con, String userName, String appSkew, String appKey, String service, String templateId, String userQuery, String message, String params, Timestamp t1, Timestamp t2) {
        ResultSet rs = null;
        // Stays -1 when no user name is given or no employee row matches.
        int usrId = -1;
        String appName = null;
        PreparedStatement userPs = null;
        PreparedStatement ps = null;
        try {
            appName = getAppName(appSkew);
            int tempId = verifyTemplateId(templateId);
            if(null != userName) {
                userPs = con.prepareStatement("SELECT REM_EMP_ID FROM RSM_EMPLOYEE_MASTER WHERE REM_EMP_USERID = ?");
                userPs.setString(1, userName);
                rs = userPs.executeQuery();
                // Only the first matching row is used.
                if(rs.next()) {
                    usrId = rs.getInt(1);
                }
                // Closed and nulled early so the finally block does not close them a second time.
                rs.close();
                rs = null;
                userPs.close();
                userPs = null;
            }
           ps = con.prepareStatement(" insert into SR_AUDIT_SERVICE("
                                                        + " USERID, APP_NAME, APP_SKEW,"
                                                        + " API_KEY, SERVICE_TYPE, REQUEST_TIME,"
                                                        + " SERVICE_PARAMETERS, RESPONSE_TIME, TEMPLATE_ID,"
                                                        + " USER_QUERY, SERVICE_RESPONSE"
                                                        + " ) values(?,?,?,?,?,?,?,?,?,?,?)");
            ps.setInt(1, usrId);
            ps.setString(2, appName);
            ps.setString(3, appSkew);
            ps.setString(4, appKey);
            ps.setString(5, service);
            ps.setTimestamp(6, t1);
            ps.setString(7, params);
            ps.setTimestamp(8, t2);
            ps.setInt(9, tempId);
            ps.setString(10, userQuery);
            ps.setString(11, message);
            // A batch of one row, so executeBatch sends the single insert.
            ps.addBatch();
            ps.executeBatch();

        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception ",e);
        }finally {
            try{
                if(null != rs){
                    rs.close();
                    rs = null;
                }
                if(null != userPs){
                    userPs.close();
                    userPs = null;
                }
                if(null != ps){
                    ps.close();
                    ps = null;
                }
            }catch(Exception e){
                LOGGER.log(Level.INFO, "Exception ",e);
            }
        }
    }
    
    
    
    
    /**
     * Current wall-clock time at millisecond precision.
     */
    public static Timestamp getCurrentDate(){
        Date today = new Date();
        return new Timestamp( today.getTime() );
    }
    
    /**
     * App id 703 is stored as WhatsNow; any other value, including null, is stored as given.
     */
    private static String getAppName(String appSkew){
        String appName = null;
        if("703".equals(appSkew)){
            appName = "WhatsNow";
        }else {
            appName = appSkew;
        }
        return appName;
    }

    /**
     * Null, blank or non-numeric ids give 0. The emptiness check trims but parseInt does not, so "
     * 12" also gives 0.
     */
    private static int verifyTemplateId(String id) {
        int tempId = 0;
        try{
            if(null != id && id.trim().length()>0){
                tempId= Integer.parseInt(id);
            }
        }catch(Exception e){
            tempId = 0;
           LOGGER.log(Level.INFO, "Exception ",e);
        }
        return tempId;
    }
}

/*
 * Collects client timing rows in one static list shared by the class, then sends that whole list
 * to the server in a single write. The date overload formats its two dates and passes them to the
 * string overload, which stores url, method, module, start and end at fixed positions in a row.
 * writeLogToServer wraps the list under the key "data" and posts it through a shared writer to the
 * logPagePerformance view. logLoadingTime delays that send, and sends only when the
 * LOG_PAGE_PERFORMANCE property is "true".
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Logs the client side performance to server.
 *
 */

public class PerformanceLogger {
    
   private static RemoteServerWrite rsw = new RemoteServerWrite(); 
    
   /**
    * Rows build up across every log call. writeLogToServer sends everything logged so far.
    */
   private static  ArrayList<ArrayList<String>> info=new ArrayList<ArrayList<String>>();

   private static final int idx_url=0;
   private static final int idx_method=1;
   private static final int idx_module=2;
   private static final int idx_start=3;
   private static final int idx_end=4;
   
   /**
    * Each add(index, value) inserts at the current list size, so the calls must keep the 0..4
    * order. Inserting at an index past the size throws IndexOutOfBoundsException.
    */
   public static void log(String url, String method, String module, String psdate, String pedate){
       ArrayList<String> row = new ArrayList<String>();
       row.add(idx_url,url);
       row.add(idx_method,method);
       row.add(idx_module,module);
       row.add(idx_start,psdate);
       row.add(idx_end,pedate);
       info.add(row);
   }
   
   
   public static void log(String url, String method, String module, Date psdate, Date pedate){
       // A null url falls back to the full address of the current page.
       if(url==null) url = Window.Location.getHref();
       // The trailing "S" adds fractional seconds, so entries logged within the same second can
       // still be ordered.
       DateTimeFormat dformat = DateTimeFormat.getFormat("yyyy-MM-dd HH:mm:ss.S");
       String sdate = dformat.format(psdate);
       String edate = dformat.format(pedate);

       log(url,method,module,sdate,edate);
   }

   
   public static void writeLogToServer(){
      HashMap hm = new HashMap();
      hm.put("data", info);
      
      rsw.setServletView(GWTUtil.getContextName()+"logPagePerformance");
      rsw.write(hm);
   }
   
   public static void logLoadingTime(int millisec){
       new Timer(){
           public void run() {
               HashMap hm = GWTUtil.getHQProperties();
               // A missing property gives null, which equalsIgnoreCase treats as false, so nothing
               // is sent. "TRUE" and "True" both enable the send.
               if("true".equalsIgnoreCase((String) hm.get("LOG_PAGE_PERFORMANCE"))){
                   writeLogToServer();
               }
           }
       }.schedule(millisec);

   }
    
}

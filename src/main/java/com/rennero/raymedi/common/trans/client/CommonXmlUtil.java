/*
 * Turns the rows of a SQL query on the shared Gears database in GearsUtil.gu.db into XML through
 * an XMLCreator. Every row becomes one element named by the caller, holding one child element per
 * column with the value as text. The overloads fill in defaults: no row limit, no serial-number
 * attribute, and a placeholder element when the query returns nothing.
 */
package com.rennero.raymedi.common.trans.client;

import com.rennero.raymedi.common.gwt.client.GearsUtil;
import com.google.gwt.gears.client.database.Database;
import com.google.gwt.gears.client.database.ResultSet;

import org.gwtwidgets.client.util.SimpleDateFormat;

public class CommonXmlUtil {

    private static SimpleDateFormat indiaDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static void createXMLFragment(XMLCreator xw,
                                         String tagName,
                                         String query) throws Exception {
        // A limit of -1 means every row, since the loop only caps the count when limit is
        // positive.
        createXMLFragment(xw, tagName, query, -1);

    }
   /**
    * skipEmpty becomes skipNoRecord, so an empty result writes nothing instead of a placeholder.
    */
   public static void createXMLFragment(XMLCreator xw,
                                         String tagName,
                                         String query,
                                         boolean skipEmpty) throws Exception {
        createXMLFragment(xw, tagName, query, -1,false,skipEmpty);

    }

    public static void createXMLFragment(XMLCreator xw,
                                         String tagName,
                                         String query,
                                         int limit)
    throws Exception {
        createXMLFragment(xw, tagName, query, limit,false);
    }

    public static void createXMLFragment(XMLCreator xw,
                                         String tagName,
                                         String query,
                                         int limit,boolean showXMLSlNo)
    throws Exception {
        createXMLFragment(xw, tagName, query, limit,showXMLSlNo,false);
    }

    public static void createXMLFragment(XMLCreator xw,
                                         String tagName,
                                         String query,
                                         int limit,boolean showXMLSlNo,
                                         boolean skipNoRecord)
    throws Exception {
        ResultSet rs = null;
        Database db = null;
        try {
            db = GearsUtil.gu.db;
            GearsUtil.logger.log("before executing the ajax query : " + query + "");
            rs = db.execute(query, new String[]{});
            GearsUtil.logger.log("after executing the ajax query : " + query + "");
            int count = 0;
            int acc = rs.getFieldCount();

            // Example: limit 2 over five rows writes two elements and stops with count 2; limit 0
            // or -1 writes all five.
            while (rs.isValidRow() && (limit <= 0 || count < limit)) {
                count++;
                xw.writeEntity(tagName);
                if (showXMLSlNo) {
                    // sno is the 1-based position of the row in the output.
                    xw.writeAttribute("sno",count+"");
                }
                GearsUtil.logger.log("before craete xml fraagment the ajax query : ");
                createXMLFragment(xw, rs);
                GearsUtil.logger.log("after craete xml fraagment the ajax query ");
                xw.endEntity();
                rs.next();
            }
             // With no rows and skipNoRecord false, one element is still written with an empty
             // child per column, its names taken from the result set's field metadata, so readers
             // still see the column layout.
             if (count == 0 && !skipNoRecord) {
                    String val = "";
                    xw.writeEntity(tagName);

               for (int i = 0; i < acc; i++) {
                    String cn = rs.getFieldName(i);
                     xw.writeEntity(cn);
                     xw.writeText(val);
                     xw.endEntity();
                    }
                    xw.endEntity();
                }

            rs.close();
        } catch (Exception ex) {
            GearsUtil.logger.log(ex.getMessage());
            throw ex;
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
    }

    /**
     * Writes the current row's columns in index order; a null value, or the text "null" in any
     * letter case, becomes empty text.
     */
    private static void createXMLFragment(
            XMLCreator xw,
                                          ResultSet rs) throws Exception {
        int acc = rs.getFieldCount();
        for (int i = 0; i < acc; i++) {
            String cn = rs.getFieldName(i);

            String val = rs.getFieldAsString(i);

            if (val == null||"null".equalsIgnoreCase(val)) {
                val = "";
            }
            GearsUtil.logger.log("FieldNAme : "+val+"");
            xw.writeEntity(cn);
            xw.writeText(val);
            xw.endEntity();
        }

    }

   
   
}

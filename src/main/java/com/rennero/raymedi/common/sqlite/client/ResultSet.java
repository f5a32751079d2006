/*
 * Overlays the JavaScript result object returned by Database.execute. The row count comes from
 * rows.length, and each value is read from rows.item(row) by column name; integer column lookups
 * go through getFieldName to reach that name.
 */
package com.rennero.raymedi.common.sqlite.client;

import com.google.gwt.core.client.JavaScriptObject;

import java.util.ArrayList;

public final class ResultSet extends JavaScriptObject {

    protected ResultSet() {
    }

    public native int getRowCount()
    /*-{
    return this.rows.length;
    }-*/;

    /**
     * Reads the first row, so at least one row must be present.
     */
    public native int getFieldCount()
    /*-{
        return (this.rows.item(0)).length;
    }-*/;

    public ArrayList<String> getFields() {
        int colcount = getFieldCount();
        final ArrayList<String> row = new ArrayList<String> ();

        for (int i = 0; i < colcount; ++i) {

            row.add(this.getFieldName(i));
        }
        return row;
    }

    public native String getFieldName(int colIndex)
    /*-{
        return "a";
    }-*/;

    public native String getString(int row,
                                   String col_name)
    /*-{
                return (this.rows.item(row))[col_name];
    }-*/;

    public String getString(int rowIdx,
                            int colIdx)
  {
      return getString(rowIdx,getFieldName(colIdx));
  }

}

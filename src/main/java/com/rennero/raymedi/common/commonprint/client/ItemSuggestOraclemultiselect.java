/*
 * Builds lookup suggestions for a multi-select list box whose current text it turns into a SQL
 * string. The string goes through IQuoteService, and the reply goes to both the suggest callback
 * and hqc.getlovlist. Each "$(key)" in the stored query becomes the text of the Label stored under
 * that key in hmap, quotes doubled. Text that is not empty adds an uppercase prefix match on
 * columnname. Empty text with lovlistchecking set to 1 lists every row in order; otherwise the
 * list stops at 200 rows.
 */
package com.rennero.raymedi.common.commonprint.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SuggestBox;
import com.google.gwt.user.client.ui.SuggestOracle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ItemSuggestOraclemultiselect extends SuggestOracle {
  public String query;
  public HashMap hmap=new HashMap();
  public  String columnname;
  public  HQCommonLovmultiselect  hqc;
  public String connection="";
  public boolean isDisplayStringHTML() {
    return true;
  }

	
@Override
public void requestSuggestions(Request req, Callback callback) {
    SuggestBox test= hqc.lovbox;
    String ent= test.getText().toString();
    // Work on a copy so the placeholders in the stored query stay intact
    String query=this.query;
    if(ent.length()!=0){
      
      
    	 if(hmap.size()>0){
          	  for (Iterator it=hmap.keySet().iterator();it.hasNext();){
          		String key=(String)it.next();
        		  Label srcvalue=(Label) hmap.get(key);
        		  query=query.replace("$("+key+")", srcvalue.getText().replace("'", "''"));
          	  }
         }
      // Quotes in the typed text are doubled so they stay inside the SQL literal
      String pattern=ent.toUpperCase().replace("'", "''");
      // The check looks for " WHERE " past position 0; with query "SELECT CODE FROM T" and text
      // "x", the result is "SELECT CODE FROM T WHERE UCASE(CODE) LIKE 'X%' ORDER BY CODE".
      if(query.toUpperCase().indexOf(" WHERE ")>0){
          req.setQuery(connection+" connectioncon= "+query+" AND UCASE("+columnname+") LIKE '"+pattern+"%' ORDER BY "+columnname); 
      }else{
          req.setQuery(connection+" connectioncon= "+query+" WHERE UCASE("+columnname+") LIKE '"+pattern+"%' ORDER BY "+columnname); 
      }
      
    }else{
   if(hqc.lovlistchecking==1){
        if(hmap!=null && hmap.size()>0){
    	  for (Iterator it=hmap.keySet().iterator();it.hasNext();){
    		String key=(String)it.next();
  		  Label srcvalue=(Label) hmap.get(key);
  		  query=query.replace("$("+key+")", srcvalue.getText().replace("'", "''"));
    	  }
      }
	  
    	req.setQuery(connection+" connectioncon= "+query+" ORDER BY "+columnname); 
    }else{
    	 if(hmap!=null && hmap.size()>0){
	  	  for (Iterator it=hmap.keySet().iterator();it.hasNext();){
	  		String key=(String)it.next();
			  Label srcvalue=(Label) hmap.get(key);
			  query=query.replace("$("+key+")", srcvalue.getText().replace("'", "''"));
	  	  }
  }
     	 // ORDER BY sits in the inner query so that the ROWNUM limit of 200 takes rows in sorted
     	 // order.
     	 req.setQuery(connection+" connectioncon= SELECT * FROM ("+query+" ORDER BY "+columnname+") WHERE ROWNUM<=200");   
    }  
  	}

 // The request leaves with its query set in one of the three branches above; the reply arrives
 // later through the callback.
 IQuoteService.Util.getInstance().getQuote(req,new ItemSuggestCallback(req, callback)); 
  	}

  /**
   * Keeps the request and callback together until the server answers.
   */
  class ItemSuggestCallback implements AsyncCallback {
	  private Request req;
	  private Callback callback;
	  public ItemSuggestCallback(Request _req, Callback _callback) {
		    req = _req;
		    callback = _callback;
	 }
    public void onFailure(Throwable error) {
      // A failed call still answers the box, with an empty Response.
      callback.onSuggestionsReady(req, new Response());
    }

    public void onSuccess(Object retValue) {
        // After the box gets its rows, its own popup is hidden and the suggestions go to
        // hqc.getlovlist instead.
        callback.onSuggestionsReady(req, (Response) retValue);
        SuggestBox sbox= hqc.lovbox;
        sbox.hideSuggestionList();
        Response rr=(Response) retValue;
        @SuppressWarnings("unchecked")
		ArrayList<Suggestion> listview=(ArrayList<Suggestion>) rr.getSuggestions();
        hqc.getlovlist(listview);
    }
  }
}

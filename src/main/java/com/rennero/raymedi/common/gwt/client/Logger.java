/*
 * Shows log lines in a read-only text area inside a scroll panel, appending only when the page URL
 * has debug=true (any case).
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.TextArea;

public class Logger extends ScrollPanel{
	TextArea err=new TextArea();
    public Logger(){
  	 this.setWidget(err);
  	 err.setReadOnly(true);
  	 err.setCharacterWidth(150);
     err.setVisibleLines(50);	  
    }
    public void setSize(int chWidth,int line){
    	err.setCharacterWidth(chWidth);
    	err.setVisibleLines(line);
    }
    /**
     * Each call rebuilds the whole text with the new line and a newline appended.
     */
    public void log(String s){
    	if("true".equalsIgnoreCase(Window.Location.getParameter("debug"))){
  		String sf=err.getText()+s+'\n';
  		err.setText(sf);
    	}
  	}
    public void reset(){
  	  err.setText("");	  
    }
    
    public void log(String s , String[] a){
   	  log(s+getString(a));
     }
   
    private String getString(String a[]){	
   	 return GWTUtil.getString(a);
    }
        
    

}

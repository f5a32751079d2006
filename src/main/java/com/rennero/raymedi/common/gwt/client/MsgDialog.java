/*
 * A dialog box with a message label above OK and Cancel buttons; super(false) keeps it from
 * closing on outside clicks. Either the caller's ClickListener or the dialog itself receives
 * button clicks. When the dialog handles them, either button hides it, and OK returns focus to the
 * HasFocus widget if one was given.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FocusListener;
import com.google.gwt.user.client.ui.HasFocus;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

public class MsgDialog extends DialogBox implements FocusListener,ClickListener {   
	
    public Button ok = new Button("OK");
    public Button cancel = new Button("Cancel");
    private HasFocus focus=null;
   
    public MsgDialog(String message,ClickListener cl,boolean clkLisenerHandleByUser){
    	super(false);
        setText("Message");
        VerticalPanel  vp = new VerticalPanel();
        HorizontalPanel hp = new HorizontalPanel();
        hp.add(ok);
        hp.add(cancel);
    	vp.add(new Label(message));
    	vp.add(hp);
    	setPixelSize(200,100);
    	setWidget(vp);
    	
        // When the dialog handles clicks, a non-null listener from the caller triggers an alert
        // and is then replaced by this.
        if(!clkLisenerHandleByUser){
        	if(cl!=null){
    			Window.alert(" clkLisenerHandleByUser should be null ");
    		}
        	cl=this;
        }
    	ok.addClickListener(cl); 
        cancel.addClickListener(cl);
    }
    
    public MsgDialog(String message,ClickListener cl){
    	this(message,cl,true);
    }
    public MsgDialog(String message){
    	this(message,null,false);
    }
    /**
     * Passes a null listener, so the dialog handles clicks itself and restores focus on OK.
     */
    public MsgDialog(String message, HasFocus hf){
    	this(message,hf,null);
    	focus=hf;
    }
    
    public MsgDialog(String message, HasFocus hf, ClickListener cl){
    	// A non-null listener takes over clicks, and that listener must hide the dialog itself.
    	this(message,cl,cl!=null);
    	focus=hf;
    }
   
    
    public void reset(){
    	
    }
    /**
     * Calls the reset hook, empty here, before showing, so subclasses can clear state first.
     */
    public void show(){
    	reset();
    	showDialog();
    }
    public void showDialog() {
        super.show();
    }
    
    /**
     * Button focus changes only swap style names.
     */
    public void onFocus(Widget sender) {
    	
    	if(sender instanceof Button){
    		((Button)sender).setStyleName("gwt-FocusStyleButton"); 	
    	}

    }
    public void onLostFocus(Widget sender) {
    	if(sender instanceof Button){
        	((Button)sender).setStyleName("gwt-FocusLostStyleButton");
        }
    }
    

	public void onClick(Widget w) {
			hide();
			if(ok.equals(w)&&(focus!=null)){if(w.equals(ok))focus.setFocus(true);}
		}

	
    



}

/*
 * Pairs a file chooser with an image that stays hidden until a non-empty path loads it from the
 * Attachments folder.
 */
package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.HasName;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;

public class FileUploader extends HorizontalPanel implements HasName {
	public FileUpload upload=new FileUpload();
	public Image img = new Image ();
	public FileUploader(String path) {
		 img.setVisible(false);
		 getFileUploader(path);
		
	}

	private void getFileUploader(String path) {
		add(upload);
		setImageUr(path);
		add(img);
		
	}
	
	public void setImageUrl(String url){
		setImageUr(url);
	}
	
	private void setImageUr(String url){
		if(GWTUtil.isNonNullString(url)){
			// Cuts the module base URL at the module name, so a base of "/app/mod/" for module
			// "mod" yields "/app/".
			String contextpath = GWT.getModuleBaseURL().substring(0,GWT.getModuleBaseURL().indexOf( GWT.getModuleName()));
			img.setUrl(contextpath+"Attachments"+"/"+url);
			img.setVisible(true);
		}
		
	}

	public void setName(String name) {
		upload.setName(name);
		
	}

	public String getName() {
		// Returns the chosen file's name, not the name given to setName.
		return upload.getFilename();
		
	}
}

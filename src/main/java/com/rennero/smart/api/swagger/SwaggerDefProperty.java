package com.rennero.smart.api.swagger;

import java.util.HashMap;

/**
 * One property of a definition: a type, an optional format and, for arrays, an items map.
 */
public class SwaggerDefProperty{
    private String type;
    private String format;
    private HashMap<String,String> items=null;    
    
    public SwaggerDefProperty()
    {
    }
    
    public SwaggerDefProperty(String pType, String pFormat)
    {
        this.type=pType;
        this.format=pFormat;
    }
    
    public SwaggerDefProperty(String pType)
    {
        this.type=pType;
    }
    
    /**
     * items is created on first use, so it stays null for non-array properties. Repeated calls
     * overwrite the single "$ref" entry.
     */
    public void addItems(String ref)
    {
    	if(items==null)
    		items=new HashMap<String,String>();    	
    	
    	items.put("$ref",ref);
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @param format the format to set
     */
    public void setFormat(String format) {
        this.format = format;
    }

     /**
     * @param items the items to set
     */
    public void setItems(HashMap<String, String> items) {
        this.items = items;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @return the format
     */
    public String getFormat() {
        return format;
    }

    /**
     * @return the items
     */
    public HashMap<String, String> getItems() {
        return items;
    }
}

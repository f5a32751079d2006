/*
 * Builds one entry of a Swagger definitions map, an object type whose named properties keep their
 * insertion order. Each add method turns a logical type or a reference into the JSON shape Swagger
 * expects. Adding a second property under the same name replaces the first.
 */
package com.rennero.smart.api.swagger;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class SwaggerDefinition{
	private String type="object";
	
    /**
     * Values are either SwaggerDefProperty objects or plain $ref maps, hence the Object type.
     */
    private LinkedHashMap<String,Object>  properties; //property name, prop object 
    
    public SwaggerDefinition()
    { 
    	properties=new LinkedHashMap<String,Object>();
    }
    
    
    /**
     * Only INTEGER, DATE, DECIMAL and BOOLEAN have their own branch; STRING, DATETIME and a null
     * type all end in the plain string case. INTEGER, for example, becomes type integer with
     * format int32.
     */
    public void addProperty(String name, PROPERTY_TYPE type)
    {
    	SwaggerDefProperty prop;
    	if(type==PROPERTY_TYPE.INTEGER)    		
    		prop= new SwaggerDefProperty("integer", "int32");
    	else if(type==PROPERTY_TYPE.DATE)
    		prop= new SwaggerDefProperty("string", "date-time");
    	else if(type==PROPERTY_TYPE.DATE)
    		prop= new SwaggerDefProperty("string", "date-time");
    	else if(type==PROPERTY_TYPE.DECIMAL)
    		prop= new SwaggerDefProperty("number", "double");
    	else if(type==PROPERTY_TYPE.BOOLEAN)
    		prop= new SwaggerDefProperty("boolean");    		
    	else 
    		prop= new SwaggerDefProperty("string");
    		
    	properties.put(name, prop);
    } 
    
    /**
     * Yields an array whose items point at another definition; refSwaggerDefName "Order" gives
     * items {"$ref": "#/definitions/Order"}.
     */
    public void addArrayReferenceProperty(String name, String refSwaggerDefName)
    {
    	SwaggerDefProperty prop;
    	prop= new SwaggerDefProperty("array");
    	prop.addItems("#/definitions/"+refSwaggerDefName);
    	properties.put(name, prop);
    }
    
    public void addReference(String name, String refSwaggerDefName)
    {
    	HashMap<String,String> prop;
    	prop=new HashMap<String,String>();
    	prop.put("$ref","#/definitions/"+refSwaggerDefName);
    	properties.put(name, prop);
    }    
    
    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @param properties the properties to set
     */
    public void setProperties(LinkedHashMap<String, Object> properties) {
        this.properties = properties;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @return the properties
     */
    public LinkedHashMap<String, Object> getProperties() {
        return properties;
    }
    
    /**
     * These type strings are read by SwaggerOperation for query parameters; addProperty does not
     * use them.
     */
    public static enum PROPERTY_TYPE
    {
    	INTEGER("integer"),
        STRING("string"),
        DATE("string"),
        DATETIME("string"),
        DECIMAL("number"),
        BOOLEAN("boolean");
    	
        private String value;

        private PROPERTY_TYPE(String pValue) {
    			value = pValue;
    	}

    	public final String getTypeValue() {
    			return value;
    	}
    }

}

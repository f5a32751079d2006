package com.rennero.smart.api.swagger;

import java.util.HashMap;

/**
 * One response entry. headers and schema start as empty maps.
 */
public class SwaggerResponse {

    private String description;
    private HashMap<String,String> headers;
    private HashMap<String,String> schema;

    public SwaggerResponse()
    {
        headers=new HashMap<String,String>();
        schema=new HashMap<String,String>();
    }
    
    /**
     * Sets the description as well as the schema reference, replacing any earlier values of both.
     */
    public void addSchemaRef(String description, String ref)
    {
        this.description=description;
        schema.put("$ref", ref);
    }    

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @param headers the headers to set
     */
    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    /**
     * @param schema the schema to set
     */
    public void setSchema(HashMap<String, String> schema) {
        this.schema = schema;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return the headers
     */
    public HashMap<String, String> getHeaders() {
        return headers;
    }

    /**
     * @return the schema
     */
    public HashMap<String, String> getSchema() {
        return schema;
    }
}

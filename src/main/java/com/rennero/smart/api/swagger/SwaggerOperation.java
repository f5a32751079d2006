/*
 * Describes one operation of a Swagger document, which Swagger.addOperation files under a path and
 * an HTTP method. The responses, produces and parameters collections start empty, so the add
 * methods work right after construction. The matching setters replace a whole collection instead
 * of adding to it.
 */
package com.rennero.smart.api.swagger;

import java.util.ArrayList;
import java.util.HashMap;

public class SwaggerOperation 
{
    private String summary;
    private String description;
    private String operationId;
    
    /**
     * Keyed by status code as text, such as "200"; adding the same code again replaces the earlier
     * response.
     */
    private HashMap<String,SwaggerResponse> responses=new HashMap<String,SwaggerResponse>();
    /**
     * A plain list, so adding the same media type twice lists it twice.
     */
    private ArrayList<String> produces=new ArrayList<String>();
    private ArrayList<SwaggerParameter> parameters=new ArrayList<SwaggerParameter>();
    
    public SwaggerOperation()
    {
    	super();
    }
    
    public void addProduces(MediaType mediaType)
    {
    	produces.add(mediaType.getValue());
    }
    
    public void addResponse(String code, SwaggerResponse response)
    {
    	responses.put(code, response);
    }
    
    /**
     * Builds a query parameter whose type is the enum's type string, so DATE and DATETIME both
     * appear as string. required is left at its default of false, and parameters keep the order in
     * which they were added.
     */
    public void addQueryParameter(String paramName, SwaggerDefinition.PROPERTY_TYPE type, String description)
    {
    	SwaggerParameter param;
    	param=new SwaggerParameter();
    	
    	param.setName(paramName);
    	param.setInType(SwaggerParameter.InType.QUERY);
    	param.setType(type.getTypeValue());
    	param.setDescription(description);    	
    	parameters.add(param);
    }
    
    /**
     * @param summary the summary to set
     */
    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @param operationId the operationId to set
     */
    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }

    /**
     * @param responses the responses to set
     */
    public void setResponses(HashMap<String, SwaggerResponse> responses) {
        this.responses = responses;
    }

    /**
     * @param produces the produces to set
     */
    public void setProduces(ArrayList<String> produces) {
        this.produces = produces;
    }

    /**
     * @param parameters the parameters to set
     */
    public void setParameters(ArrayList<SwaggerParameter> parameters) {
        this.parameters = parameters;
    }

    /**
     * @return the summary
     */
    public String getSummary() {
        return summary;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return the operationId
     */
    public String getOperationId() {
        return operationId;
    }

    /**
     * @return the responses
     */
    public HashMap<String, SwaggerResponse> getResponses() {
        return responses;
    }

    /**
     * @return the produces
     */
    public ArrayList<String> getProduces() {
        return produces;
    }

    /**
     * @return the parameters
     */
    public ArrayList<SwaggerParameter> getParameters() {
        return parameters;
    }



    /**
     * Each constant carries the literal media type string that addProduces writes into produces.
     */
    public static enum MediaType {
        APPLICATION_JSON(0, "application/json");
        private String value;

        private MediaType(int code, String pValue) {
                value = pValue;
        }

        public final String getValue() {
                return value;
        }
    }
}

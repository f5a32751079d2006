package com.rennero.smart.api.swagger;

/**
 * One operation parameter. in holds the Swagger location string.
 */
public class SwaggerParameter
{
    private String name;
    private String in;
    private String description;
    /**
     * Defaults to false.
     */
    private boolean required;
    private String type;
    
    public SwaggerParameter()
    {
    	super();
    }
    
    /**
     * Stores the enum's value, so QUERY gives "query". setIn takes the raw string instead.
     */
    public void setInType(InType inType)
    {
    	this.in=inType.getValue();
    }
    
    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param in the in to set
     */
    public void setIn(String in) {
        this.in = in;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @param required the required to set
     */
    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the in
     */
    public String getIn() {
        return in;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return the required
     */
    public boolean isRequired() {
        return required;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }
    /**
     * Only the string value is kept from each constant.
     */
    public static enum InType
    {
        QUERY(0, "query");
        private String value;

        private InType(int code, String pValue) {
                value = pValue;
        }

        public final String getValue() {
                return value;
        }        
    }

 }

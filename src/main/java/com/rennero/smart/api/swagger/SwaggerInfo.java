package com.rennero.smart.api.swagger;

/**
 * Info section of the document. version defaults to "v1.0"; description and title start null.
 */
public class SwaggerInfo {

    private String description;
    private String version="v1.0";
    private String title;
    
    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }
}

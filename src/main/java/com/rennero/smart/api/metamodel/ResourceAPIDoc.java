/*
 * Stores API documentation settings for each HTTP method of a resource: an enabled flag, a summary
 * and a description for each of get, post and put. The lookups getSummary(String),
 * getDescription(String) and isEnabled(String) pick one of the nine fields by an exact lowercase
 * method name. Unset summaries and descriptions fall back to placeholder text. A new instance has
 * every method disabled and all texts null until setters run.
 */
package com.rennero.smart.api.metamodel;

public class ResourceAPIDoc
{
    public ResourceAPIDoc()
    {

    }

    /**
     * Copies all nine fields from other. The values are booleans and immutable strings, so the
     * copy can be changed independently.
     */
    public ResourceAPIDoc(ResourceAPIDoc other)
    {
        this.getEnabled = other.getEnabled;
        this.getSummary = other.getSummary;
        this.getDescription = other.getDescription;
        this.postEnabled = other.postEnabled;
        this.postSummary = other.postSummary;
        this.postDescription = other.postDescription;
        this.putEnabled = other.putEnabled;
        this.putSummary = other.putSummary;
        this.putDescription = other.putDescription;

    }

    /**
     * Matches only the exact lowercase names "get", "post" and "put". An unset summary yields
     * placeholder text naming the missing setting, and any other method, such as "delete" or
     * "GET", yields null. For example, "post" with no postSummary set returns the postSummary
     * placeholder.
     */
    public String getSummary(String method)
    {
        if ("get".equals(method))
        {
            if (this.getSummary == null)
            {
                return "#resource.yml :: swagger : getSummary";
            }
            else
            {
                return this.getSummary;
            }
        }

        if ("post".equals(method))
        {
            if (this.postSummary == null)
            {
                return "#resource.yml :: swagger : postSummary";
            }
            else
            {
                return this.postSummary;
            }
        }

        if ("put".equals(method))
        {
            if (this.putSummary == null)
            {
                return "#resource.yml :: swagger : putSummary";
            }
            else
            {
                return this.putSummary;
            }
        }

        return null;
    }

    /**
     * Uses the same method selection as getSummary, applied to the description fields and their
     * own placeholder texts.
     */
    public String getDescription(String method)
    {
        if ("get".equals(method))
        {
            if (this.getDescription == null)
            {
                return "#resource.yml :: swagger : getDescription";
            }
            else
            {
                return this.getDescription;
            }
        }

        if ("post".equals(method))
        {
            if (this.postDescription == null)
            {
                return "#resource.yml :: swagger : postDescription";
            }
            else
            {
                return this.postDescription;
            }
        }

        if ("put".equals(method))
        {
            if (this.putDescription == null)
            {
                return "#resource.yml :: swagger : putDescription";
            }
            else
            {
                return this.putDescription;
            }
        }

        return null;
    }

    /**
     * Returns false for anything other than the three known lowercase names, so unknown methods
     * count as disabled.
     */
    public boolean isEnabled(String method)
    {
        if ("get".equals(method))
        {
            return this.getEnabled;
        }

        if ("post".equals(method))
        {
            return this.postEnabled;
        }

        if ("put".equals(method))
        {
            return this.putEnabled;
        }

        return false;
    }

    /**
     * Enabling a method does not fill in its texts; getSummary and getDescription keep returning
     * placeholders until the matching setters run.
     */
    public void setGetEnabled(boolean getEnabled)
    {
        this.getEnabled = getEnabled;
    }

    public void setGetSummary(String getSummary)
    {
        this.getSummary = getSummary;
    }

    public void setGetDescription(String getDescription)
    {
        this.getDescription = getDescription;
    }

    public void setPostEnabled(boolean postEnabled)
    {
        this.postEnabled = postEnabled;
    }

    public void setPostSummary(String postSummary)
    {
        this.postSummary = postSummary;
    }

    public void setPostDescription(String postDescription)
    {
        this.postDescription = postDescription;
    }

    public void setPutEnabled(boolean putEnabled)
    {
        this.putEnabled = putEnabled;
    }

    public void setPutSummary(String putSummary)
    {
        this.putSummary = putSummary;
    }

    public void setPutDescription(String putDescription)
    {
        this.putDescription = putDescription;
    }

    /**
     * These plain accessors return the stored values as they are, without the placeholder fallback
     * of the lookups keyed by method.
     */
    public boolean isGetEnabled()
    {
        return getEnabled;
    }

    public String getGetSummary()
    {
        return getSummary;
    }

    public String getGetDescription()
    {
        return getDescription;
    }

    public boolean isPostEnabled()
    {
        return postEnabled;
    }

    public String getPostSummary()
    {
        return postSummary;
    }

    public String getPostDescription()
    {
        return postDescription;
    }

    public boolean isPutEnabled()
    {
        return putEnabled;
    }

    public String getPutSummary()
    {
        return putSummary;
    }

    public String getPutDescription()
    {
        return putDescription;
    }

    private boolean getEnabled;
    private String getSummary;
    private String getDescription;
    private boolean postEnabled;
    private String postSummary;
    private String postDescription;
    private boolean putEnabled;
    private String putSummary;
    private String putDescription;

}

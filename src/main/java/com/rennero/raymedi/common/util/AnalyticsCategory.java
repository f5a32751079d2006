/*
 * Plain data holder for an analytics category, a date string and a map of subcategory strings. It
 * is made either through its constructor or through a fluent builder whose setters each return the
 * builder itself. None of the values are checked or copied.
 */
package com.rennero.raymedi.common.util;

import java.util.Map;

public class AnalyticsCategory
{
  private String category;
  private String date;
  /**
   * Held by reference, so later changes to the caller's map show through getSubcategory().
   */
  private Map<String, String> subcategory;

  public AnalyticsCategory(String category, String date, Map<String, String> subcategory)
  {
    this.category = category;
    this.date = date;
    this.subcategory = subcategory;
  }

  public static AnalyticsCategoryBuilder builder()
  {
    return new AnalyticsCategoryBuilder();
  } 

  public String getCategory()
  {
    return this.category;
  }

  public String getDate()
  {
    return this.date;
  }

  public Map<String, String> getSubcategory()
  {
    return this.subcategory;
  }

  public void setCategory(String category)
  {
    this.category = category;
  }

  public void setDate(String date)
  {
    this.date = date;
  }

  public void setSubcategory(Map<String, String> subcategory)
  {
    this.subcategory = subcategory;
  }

  public static class AnalyticsCategoryBuilder
  {
    private String category;
    private String date;
    private Map<String, String> subcategory;

    /**
     * Package-private, so code outside this package gets a builder only from
     * AnalyticsCategory.builder().
     */
    AnalyticsCategoryBuilder()
    {
    }

    public AnalyticsCategoryBuilder category(String category)
    {
      this.category = category;
      return this;
    }

    public AnalyticsCategoryBuilder date(String date)
    {
      this.date = date;
      return this;
    }

    public AnalyticsCategoryBuilder subcategory(Map<String, String> subcategory)
    {
      this.subcategory = subcategory;
      return this;
    }

    /**
     * Fields never set stay null, and calling build() twice gives two objects sharing the same
     * subcategory map.
     */
    public AnalyticsCategory build()
    {
      return new AnalyticsCategory(this.category, this.date, this.subcategory);
    }

    public String toString()
    {
      return new StringBuilder().append("AnalyticsCategory.AnalyticsCategoryBuilder(category=").append(this.category).append(", date=").append(this.date).append(", subcategory=").append(this.subcategory).append(")").toString();
    }
  }
}

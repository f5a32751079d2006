/*
 * Category record read from and written to JSON under snake_case keys, with unknown keys ignored,
 * plus a toString for logging.
 */
package com.rennero.stockmanagement.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Category {
  
  @JsonProperty("category_code")
  private Long categoryCode;

  @JsonProperty("category_name")
  private String categoryName;

  @JsonProperty("assignee_id")
  private Long assigneeId;

  /**
   * Typed String while category_code is a Long, so the two codes cannot be compared directly
   * without a conversion.
   */
  @JsonProperty("main_category_code")
  private String mainCategoryCode;
  
  /**
   * Nothing here ties this name to assignee_id, so the two are stored independently and can
   * disagree.
   */
  @JsonProperty("assignee_name")
  private String assigneeName;

  public Long getCategoryCode() {
    return categoryCode;
  }

  public void setCategoryCode(Long categoryCode) {
    this.categoryCode = categoryCode;
  }

  public String getCategoryName() {
    return categoryName;
  }

  public void setCategoryName(String categoryName) {
    this.categoryName = categoryName;
  }

  public Long getAssigneeId() {
    return assigneeId;
  }

  public void setAssigneeId(Long assigneeId) {
    this.assigneeId = assigneeId;
  }

  public String getMainCategoryCode() {
    return mainCategoryCode;
  }

  public void setMainCategoryCode(String mainCategoryCode) {
    this.mainCategoryCode = mainCategoryCode;
  }

  public String getAssigneeName() {
    return assigneeName;
  }

  public void setAssigneeName(String assigneeName) {
    this.assigneeName = assigneeName;
  }

  /**
   * String fields are wrapped in single quotes and numeric ones are not; a null prints as null,
   * inside the quotes for strings, for example categoryName='null'.
   */
  @Override
  public String toString() {
    return "Category{" +
        "categoryCode=" + categoryCode +
        ", categoryName='" + categoryName + '\'' +
        ", assigneeId=" + assigneeId +
        ", mainCategoryCode='" + mainCategoryCode + '\'' +
        ", assigneeName='" + assigneeName + '\'' +
        '}';
  }
}

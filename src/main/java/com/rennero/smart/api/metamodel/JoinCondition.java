/*
 * One equality of a join condition. The copy made by getJoinCondition takes all four fields
 * through the private copy constructor, and Join.getJoin uses it for deep copies. When
 * QueryGenerator builds the ON clause, withValue wins whenever it is not null, and in that case
 * withTable and withColumn are not used.
 */
package com.rennero.smart.api.metamodel;

/**
 * One condition of a join: column of the joined table equals a column of another table (withTable.withColumn)
 * or a fixed value (withValue).
 */
public class JoinCondition {

    private String column;
    private String withTable;
    private String withColumn;
    /**
     * A literal that QueryGenerator puts in single quotes, with any single quote inside it
     * doubled.
     */
    private String withValue;

    public JoinCondition() {
    }

    private JoinCondition(JoinCondition other) {
        this.column = other.column;
        this.withTable = other.withTable;
        this.withColumn = other.withColumn;
        this.withValue = other.withValue;
    }

    public static JoinCondition getJoinCondition(JoinCondition other) {
        return new JoinCondition(other);
    }

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public String getWithTable() {
        return withTable;
    }

    public void setWithTable(String withTable) {
        this.withTable = withTable;
    }

    public String getWithColumn() {
        return withColumn;
    }

    public void setWithColumn(String withColumn) {
        this.withColumn = withColumn;
    }

    public String getWithValue() {
        return withValue;
    }

    public void setWithValue(String withValue) {
        this.withValue = withValue;
    }
}

/*
 * Describes a table joined to a segment's table: its name, its join type and its equality
 * conditions. getJoin copies each condition through JoinCondition.getJoinCondition, so the copy's
 * conditions can be changed without touching the original's.
 */
package com.rennero.smart.api.metamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A table joined to a segment's table (joinType INNER or LEFT).
 */
public class Join {

    private String tableName;
    /**
     * INNER is used when the definition sets no join type. QueryGenerator writes this text
     * directly in front of " JOIN".
     */
    private String joinType = "INNER";
    private List<JoinCondition> joinConditions;

    public static Join getJoin(Join join) {
        Join copy = new Join();
        copy.tableName = join.tableName;
        copy.joinType = join.joinType;
        // A null condition list stays null in the copy.
        if (join.joinConditions != null) {
            copy.joinConditions = new ArrayList<>(join.joinConditions.size());
            for (JoinCondition condition : join.joinConditions) {
                copy.joinConditions.add(JoinCondition.getJoinCondition(condition));
            }
        }
        return copy;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getJoinType() {
        return joinType;
    }

    public void setJoinType(String joinType) {
        this.joinType = joinType;
    }

    public List<JoinCondition> getJoinConditions() {
        return joinConditions;
    }

    public void setJoinConditions(List<JoinCondition> joinConditions) {
        this.joinConditions = joinConditions;
    }
}

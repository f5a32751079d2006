/*
 * Describes one search condition: a table name, the attribute it tests, an operator, a value, and
 * how it joins neighbouring conditions. Each instance gets a random 10-character alphanumeric
 * suffix when constructed. getKey joins that suffix to the column name, so column price gives
 * price_ followed by those ten characters.
 */
package com.rennero.smart.api.metamodel;

import org.apache.commons.lang.RandomStringUtils;

public final class Search
{

    private String tableName;
    private String operator;
    private String suffix; // random suffix keeps keys of searches on the same column apart
    private String andOrOperator; // 'and' or 'or'
    private Object value;
    private Attribute attribute;

    /**
     * For an attribute whose type is exactly "Boolean", the value is replaced by Boolean.valueOf
     * of its text, so "TRUE" becomes true and "yes" becomes false. Values of other types are kept
     * as given.
     */
    public Search(String tableName, Attribute attribute, String operator, Object value, String andOrOperator)
    {
        this.tableName = tableName;
        this.attribute = attribute;
        this.operator = operator;
        this.suffix = RandomStringUtils.randomAlphanumeric(10);
        this.andOrOperator = andOrOperator;

        if (attribute.getType().equals("Boolean"))
        {
            this.value = Boolean.valueOf(value.toString());
        }

        else
        {
            this.value = value;
        }

    }

    public final String getTableName()
    {
        return tableName;
    }

    public final String getColumnName()
    {
        return attribute.getColumnName();
    }

    public final String getKey()
    {
        return attribute.getColumnName() + "_" + suffix;
    }

    public final String getOperator()
    {
        return operator;
    }

    public final Object getValue()
    {
        return value;
    }

    public final Attribute getAttribute()
    {
        return attribute;
    }

    public final String getAndOrOperator()
    {
        return andOrOperator;
    }

    public final String toString()
    {
        return "Search: tableName=" + tableName + " value=" + this.value + " attribute=" + this.attribute;
    }

}

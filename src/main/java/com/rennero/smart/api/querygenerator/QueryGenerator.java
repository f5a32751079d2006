/*
 * Builds SQL strings from segment metadata with named parameters; binding values is left to the
 * callers. Select and count queries combine getColumns, getFrom (joins, plus a sub-select for
 * query segments), getWhere and getOrderBy. Insert and update queries write only columns of the
 * segment's own table. QueryGenerationException is thrown when there is nothing to select, insert
 * or update, or when a needed id attribute or foreign key is missing. Beyond paginate, which
 * subclasses may replace, the helpers are static and the class has no fields, so one instance can
 * be shared, as the factory does.
 */
package com.rennero.smart.api.querygenerator;

import com.rennero.smart.api.metamodel.Association;
import com.rennero.smart.api.metamodel.Attribute;
import com.rennero.smart.api.metamodel.ForeignKey;
import com.rennero.smart.api.metamodel.Join;
import com.rennero.smart.api.metamodel.JoinCondition;
import com.rennero.smart.api.metamodel.ModelDefinitionException;
import com.rennero.smart.api.metamodel.Order;
import com.rennero.smart.api.metamodel.Search;
import com.rennero.smart.api.metamodel.Segment;
import com.rennero.smart.api.util.APIUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Makes the SQL of a segment. Parameters are named (:name): attribute values by attribute name, foreign keys
 * by column name, searches by Search.getKey(). Columns are selected as the attribute names, counts as row_count.
 * Pages are cut with ROW_NUMBER() (subclasses may page otherwise).
 */
public class QueryGenerator {

    public String getSelectQuery(Segment segment, String[] fields, List<Search> searches, String orderBy, int page, int limit)
            throws QueryGenerationException {
        // The start row comes from APIUtils.getStartPosition, and paginate decides how the page is
        // cut for the database.
        String fromAndWhere = getFrom(segment) + getWhere(searches);
        int start = APIUtils.getStartPosition(page, limit);
        return paginate(getColumns(segment, fields), fromAndWhere, getOrderBy(segment, orderBy), start, limit);
    }

    /**
     * Reads the child rows of one parent. Each foreign key gives one condition, so fk parent_id on
     * a table or alias t gives "t.parent_id = :parent_id". The caller therefore binds the parent's
     * values under the fk column names. This query has no paging and is ordered by the id
     * attribute, or by the first attribute when there is none.
     */
    public String getSelectQuery(Segment segment, Association association, String[] fields) throws QueryGenerationException {
        if (association == null || association.getForeignKeys() == null || association.getForeignKeys().isEmpty()) {
            throw new QueryGenerationException("No foreign keys to read segment " + segment.getName());
        }
        List<String> conditions = new ArrayList<>();
        for (ForeignKey foreignKey : association.getForeignKeys()) {
            conditions.add(segment.getTableNameForGet() + "." + foreignKey.getFk() + " = :" + foreignKey.getFk());
        }
        return "SELECT " + getColumns(segment, fields) + getFrom(segment) + " WHERE " + StringUtils.join(conditions, " AND ")
                + " ORDER BY " + getOrderBy(segment, null);
    }

    public String getCountQuery(Segment segment, List<Search> searches) throws QueryGenerationException {
        // Uses the same FROM and WHERE as getSelectQuery, so the count covers the same rows that
        // are paged there.
        return "SELECT count(0) AS row_count" + getFrom(segment) + getWhere(searches);
    }

    public String getRecordExistsQuery(Segment segment) throws QueryGenerationException {
        String id = segment.getIdColumnName();
        if (id == null) {
            throw new QueryGenerationException("No id attribute in segment " + segment.getName());
        }
        // Uses the plain table name, not the name for reads. The parameter is named after the id
        // column, not the attribute.
        return "SELECT " + id + " FROM " + segment.getTableName() + " WHERE " + id + " = :" + id;
    }

    public String getInsertQuery(Segment segment, Attribute[] attributes, Association refAssociation) throws QueryGenerationException {
        List<String> columns = new ArrayList<>();
        List<String> values = new ArrayList<>();
        List<String> foreignKeys = new ArrayList<>();
        // Foreign key columns come first and are bound by column name. Their lower-cased names are
        // kept so that an attribute mapped to the same column is not listed a second time.
        if (refAssociation != null && refAssociation.getForeignKeys() != null) {
            for (ForeignKey foreignKey : refAssociation.getForeignKeys()) {
                foreignKeys.add(foreignKey.getFk().toLowerCase());
                columns.add(foreignKey.getFk());
                values.add(":" + foreignKey.getFk());
            }
        }
        List<Attribute> all = new ArrayList<>();
        for (Attribute attribute : attributes) {
            all.add(attribute);
        }
        // Attributes with key generators are added even when the request did not give them, so
        // that generated values are inserted.
        for (Attribute attribute : segment.getAttributesWithKeyGenerators()) {
            if (!all.contains(attribute)) {
                all.add(attribute);
            }
        }
        for (Attribute attribute : all) {
            // Attributes of joined tables are left out. An attribute whose column equals a foreign
            // key, compared without case, is skipped: with fk PARENT_ID, an attribute on column
            // parent_id adds nothing.
            if (ownColumn(segment, attribute) && !foreignKeys.contains(attribute.getColumnName().toLowerCase())) {
                columns.add(attribute.getColumnName());
                values.add(":" + attribute.getName());
            }
        }
        if (columns.isEmpty()) {
            throw new QueryGenerationException("Nothing to insert into segment " + segment.getName());
        }
        return "INSERT INTO " + segment.getTableName() + " (" + StringUtils.join(columns, ", ") + ") VALUES ("
                + StringUtils.join(values, ", ") + ")";
    }

    public String getUpdateQuery(Segment segment, Attribute[] attributes) throws QueryGenerationException {
        Attribute id = segment.getIdAttribute();
        if (id == null) {
            throw new QueryGenerationException("No id attribute in segment " + segment.getName());
        }
        List<String> sets = new ArrayList<>();
        for (Attribute attribute : attributes) {
            if (ownColumn(segment, attribute)) {
                sets.add(attribute.getColumnName() + " = :" + attribute.getName());
            }
        }
        if (sets.isEmpty()) {
            throw new QueryGenerationException("Nothing to update in segment " + segment.getName());
        }
        // The WHERE clause binds the id under the id attribute's name, so the caller must supply
        // that value along with the SET values.
        return "UPDATE " + segment.getTableName() + " SET " + StringUtils.join(sets, ", ") + " WHERE " + id.getColumnName()
                + " = :" + id.getName();
    }

    /** The select of one page; start is zero-based. */
    protected String paginate(String columns, String fromAndWhere, String orderBy, int start, int limit) {
        // ROW_NUMBER starts at 1. The bounds RN > start and RN < start + limit + 1 keep rows start
        // + 1 through start + limit, so start 20 with limit 10 keeps RN 21 to 30. The outer ORDER
        // BY RN keeps the page in the window's order.
        return "SELECT * FROM (SELECT ROW_NUMBER() OVER (ORDER BY " + orderBy + ") AS RN, " + columns + fromAndWhere + ") QR"
                + " WHERE RN > " + start + " AND RN < " + (start + limit + 1) + " ORDER BY RN";
    }

    private static boolean ownColumn(Segment segment, Attribute attribute) {
        // An attribute with no table, or with the segment's table compared without case, belongs
        // to the segment's own table.
        return StringUtils.isEmpty(attribute.getTableName()) || attribute.getTableName().equalsIgnoreCase(segment.getTableName());
    }

    /** Table (or INQR for a query segment) and column of an attribute. */
    private static String getColumnReference(Segment segment, Attribute attribute) {
        // For a query segment, every column is read through the sub-select's alias, even when the
        // attribute names another table.
        String table = segment.getQuery() != null || StringUtils.isEmpty(attribute.getTableName())
                ? segment.getTableNameForGet() : attribute.getTableName();
        return table + "." + attribute.getColumnName();
    }

    private static String getColumns(Segment segment, String[] fields) throws QueryGenerationException {
        List<String> columns = new ArrayList<>();
        // Null fields selects every attribute. A field that names an association selects nothing
        // and is skipped, while any other unknown field throws.
        if (fields == null) {
            for (Attribute attribute : segment.getAttributes()) {
                columns.add(getColumnReference(segment, attribute) + " AS " + attribute.getName());
            }
        } else {
            for (String field : fields) {
                Attribute attribute = segment.getAttributeByName(field);
                if (attribute != null) {
                    columns.add(getColumnReference(segment, attribute) + " AS " + attribute.getName());
                } else if (!segment.isAssociationName(field)) {
                    throw new QueryGenerationException("Attribute / Association not found for field : " + field);
                }
            }
        }
        // For example, fields that name only associations leave the list empty and end here.
        if (columns.isEmpty()) {
            throw new QueryGenerationException("No columns to select in segment " + segment.getName());
        }
        return StringUtils.join(columns, ", ");
    }

    private static String getFrom(Segment segment) {
        StringBuilder from = new StringBuilder(" FROM ");
        if (segment.getQuery() != null) {
            // A query segment is wrapped in parentheses and aliased with getTableNameForGet, which
            // is the name the column references use.
            from.append('(').append(segment.getQuery()).append(") ").append(segment.getTableNameForGet());
        } else {
            from.append(segment.getTableName());
        }
        if (segment.getJoins() != null) {
            for (Join join : segment.getJoins()) {
                List<String> conditions = new ArrayList<>();
                for (JoinCondition condition : join.getJoinConditions()) {
                    // A fixed value is quoted with its single quotes doubled, so O'Hara becomes
                    // 'O''Hara'. Otherwise the other side is withTable.withColumn.
                    String other = condition.getWithValue() != null
                            ? "'" + condition.getWithValue().replace("'", "''") + "'"
                            : condition.getWithTable() + "." + condition.getWithColumn();
                    conditions.add(join.getTableName() + "." + condition.getColumn() + " = " + other);
                }
                // For example, a LEFT join of addr with column cid and withTable customer,
                // withColumn id appends " LEFT JOIN addr ON addr.cid = customer.id".
                from.append(' ').append(join.getJoinType()).append(" JOIN ").append(join.getTableName())
                    .append(" ON ").append(StringUtils.join(conditions, " AND "));
            }
        }
        return from.toString();
    }

    private static String getWhere(List<Search> searches) {
        if (searches == null || searches.isEmpty()) {
            return "";
        }
        List<String> and = new ArrayList<>();
        List<String> or = new ArrayList<>();
        for (Search search : searches) {
            // The operator is placed directly between the column and the parameter, so any spacing
            // must come from the operator text itself. The parameter name is the search key.
            String condition = search.getTableName() + "." + search.getColumnName() + search.getOperator() + ":" + search.getKey();
            if ("OR".equalsIgnoreCase(search.getAndOrOperator())) {
                or.add(condition);
            } else {
                and.add(condition);
            }
        }
        // Every OR search goes into one group in parentheses, joined by AND with the rest; any
        // value other than OR counts as AND. Searches a and b (AND) plus c and d (OR) give "a AND
        // b AND (c OR d)".
        if (!or.isEmpty()) {
            and.add("(" + StringUtils.join(or, " OR ") + ")");
        }
        return " WHERE " + StringUtils.join(and, " AND ");
    }

    private static String getOrderBy(Segment segment, String orderBy) throws QueryGenerationException {
        if (StringUtils.isEmpty(orderBy)) {
            // Without an order parameter, rows are ordered by the id attribute, or by the first
            // attribute when the segment has no id.
            Attribute id = segment.getIdAttribute() != null ? segment.getIdAttribute() : segment.getAttributes().get(0);
            return getColumnReference(segment, id);
        }
        Order order = Order.getOrder(orderBy);
        List<String> columns = new ArrayList<>();
        try {
            // An unknown name makes getAttributesByName throw ModelDefinitionException, which is
            // wrapped here. The single direction is added to each column, so "name,id desc" gives
            // "t.name DESC, t.id DESC".
            for (Attribute attribute : segment.getAttributesByName(order.getFields(), false)) {
                columns.add(getColumnReference(segment, attribute) + (order.getOrderType() == null ? "" : " " + order.getOrderType()));
            }
        } catch (ModelDefinitionException e) {
            throw new QueryGenerationException("Unknown order by field in " + orderBy, e);
        }
        return StringUtils.join(columns, ", ");
    }
}

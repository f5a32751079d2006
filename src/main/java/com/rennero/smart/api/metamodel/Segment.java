/*
 * Holds the metamodel of one segment: its table or inline query, attributes, joins, associations
 * and sections. It answers lookups that choose which attributes take part in create, update and
 * show. createFilteredSegment makes a per-request copy that keeps only the attributes enabled for
 * a vertical and market. setFilteredAttributes then narrows that copy's attribute list in place.
 * Attribute lookups match name or column without regard to case, while association lookups match
 * alias or name exactly. Identity, ordering and hashing rest on id alone.
 */
package com.rennero.smart.api.metamodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.HashCodeBuilder;

public final class Segment implements Comparable<Segment> {

	private Integer id;

	private String name;

	private String tableName;

	private boolean hasMany;

	private boolean isRoot;

	private String query;

	private List<Attribute> attributes;

	private List<Join> joins;

	private Attribute idAttribute;

	private List<Association> associations;

	private List<Section> sections;

	private boolean macroExpansionEnabled = false;

	private Map<String, String> macroContext = null;

	public Segment() {
		super();
	}

	/**
	 * Scalar fields, sections, idAttribute and macroContext are taken by reference from the
	 * source. Joins, attributes and associations are rebuilt into new lists through the static
	 * getJoin, getAttribute and getAssociation factories, and a source list that is null or empty
	 * stays null here. idAttribute is not looked up again in the rebuilt list, so it remains the
	 * source's object even when the id attribute was filtered out.
	 */
	private Segment(Segment segment, Integer verticalId, Integer marketId) throws ModelDefinitionException {
		super();

		id = segment.id;
		name = segment.name;
		tableName = segment.tableName;
		hasMany = segment.hasMany;
		isRoot = segment.isRoot;
		query = segment.query;
		idAttribute = segment.idAttribute;
		sections = segment.sections;
		macroExpansionEnabled = segment.macroExpansionEnabled;
		macroContext = segment.macroContext;

		if (segment.joins != null && !segment.joins.isEmpty()) {
			joins = new ArrayList<>(segment.joins.size());

			for (Join join : segment.joins) {
				joins.add(Join.getJoin(join));
			}
		}

		if (segment.attributes != null && !segment.attributes.isEmpty()) {
			attributes = new ArrayList<>(segment.attributes.size());

			for (Attribute attribute : segment.attributes) {
				// An attribute is kept only when it is enabled and supports both the given
				// vertical and market; of three attributes where one is disabled, the new list
				// holds two.
				if ((attribute).getEnabled() && (attribute).supportsVertical(verticalId) && (attribute).supportsMarket(marketId)) {
					attributes.add(Attribute.getAttribute(attribute));
				}
			}
		}

		if (segment.associations != null && !segment.associations.isEmpty()) {
			associations = new ArrayList<>(segment.associations.size());

			for (Association association : segment.associations) {
				associations.add(Association.getAssociation(association));
			}
		}
	}

	/**
	 * Rejects a null source with a ModelDefinitionException before the private constructor would
	 * dereference it.
	 */
	public static Segment createFilteredSegment(Segment segment, Integer verticalId, Integer marketId) throws ModelDefinitionException {
		if (segment == null) {
			throw new ModelDefinitionException("Null segment passed to filterResource method");
		}

		return new Segment(segment, verticalId, marketId);
	}

	/**
	 * Both with methods set the field and return this, so they can be chained on a freshly
	 * filtered segment.
	 */
	public Segment withMacroContext(Map<String, String> macroContext) {
		this.macroContext = macroContext;
		return this;
	}

	public Segment withMacroExpansionStatus(boolean macroExpansionEnabled) {
		this.macroExpansionEnabled = macroExpansionEnabled;
		return this;
	}

	/**
	 * Removes attributes from the current list in place, which also changes the list object passed
	 * to setAttributes. A non-empty includes list wins and excludes is then ignored; with both
	 * null or empty nothing changes. The id attribute is never removed: with attributes id, name,
	 * price and includes ["name"], id and name remain. attributes must be non-null, since the
	 * iterator is taken before either list is checked.
	 */
	public void setFilteredAttributes(List<String> includes, List<String> excludes) {
		Iterator<Attribute> iterator = attributes.iterator();

		if ((includes != null && !includes.isEmpty())) {
			while (iterator.hasNext()) {
				Attribute attr = iterator.next();
				if (!includes.contains(attr.getName()) && !attr.getIsId()) {
					iterator.remove();
				}
			}
		} else if (excludes != null && !excludes.isEmpty()) {
			while (iterator.hasNext()) {
				Attribute attr = iterator.next();
				if (excludes.contains(attr.getName()) && !attr.getIsId()) {
					iterator.remove();
				}
			}
		}
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean getHasMany() {
		return hasMany;
	}

	public boolean getIsRoot() {
		return isRoot;
	}

	public String getQuery() {
		return query;
	}

	public void setHasMany(boolean hasMany) {
		this.hasMany = hasMany;
	}

	public List<Attribute> getAttributes() {
		return attributes;
	}

	public List<Join> getJoins() {
		return joins;
	}

	public String getTableName() {
		return tableName;
	}

	public Attribute getIdAttribute() {
		return idAttribute;
	}

	public List<Section> getSections() {
		return sections;
	}

	public boolean isMacroExpansionEnabled() {
		return macroExpansionEnabled;
	}

	public Map<String, String> getMacroContext() {
		return macroContext;
	}

	public void setSections(List<Section> sections) {
		this.sections = sections;
	}

	public String getIdAttributeName() {
		return idAttribute == null ? null : idAttribute.getName();
	}

	public String getIdColumnName() {
		return idAttribute == null ? null : idAttribute.getColumnName();
	}

	/**
	 * Returns the first attribute whose name matches ignoring case, or null; name must be non-null
	 * because equalsIgnoreCase is called on it.
	 */
	public Attribute getAttributeByName(String name) {
		for (Attribute attribute : attributes) {
			if (name.equalsIgnoreCase(attribute.getName())) {
				return attribute;
			}
		}

		return null;
	}

	public Attribute getAttributeByColumnName(String name) {
		for (Attribute attribute : attributes) {
			if (name.equalsIgnoreCase(attribute.getColumnName())) {
				return attribute;
			}
		}

		return null;
	}

	public boolean containsColumn(String columnName) {
		for (Attribute attribute : attributes) {
			if (columnName.equalsIgnoreCase(attribute.getColumnName())) {
				return true;
			}
		}

		return false;
	}

	public String getAttributeType(String columnName) {
		for (Attribute attribute : attributes) {
			if (columnName.equalsIgnoreCase(attribute.getColumnName())) {
				return attribute.getType();
			}
		}

		return null;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * Also sets idAttribute to the first attribute flagged as id; if none is flagged, the previous
	 * idAttribute is kept rather than cleared.
	 */
	public void setAttributes(List<Attribute> attributes) {
		this.attributes = attributes;

		for (Attribute attribute : attributes) {
			if ((attribute).getIsId()) {
				idAttribute = attribute;
				break;
			}
		}
	}

	public void setJoins(List<Join> joins) {
		this.joins = joins;
	}

	public void setIsRoot(boolean isRoot) {
		this.isRoot = isRoot;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getTableNameForGet() {
		// query-backed segments are addressed through the inline query alias
		return (query == null) ? getTableName() : "INQR";
	}

	/** Get the associations of this segment. Can be null. */
	public List<Association> getAssociations() {
		return associations;
	}

	/** Set the associations of this segment. Can be null. */
	public void setAssociations(List<Association> associations) {
		this.associations = associations;
	}

	/**
	 * An alias counts only when it is non-empty; otherwise, or when it differs, the name is
	 * compared. Both comparisons are case-sensitive, and a null associations list yields null.
	 */
	public Association getAssociation(String name) {
		if (associations != null) {
			for (Association association : associations) {
				if ((!StringUtils.isEmpty(association.getAlias()) && association.getAlias().equals(name))
						|| association.getName().equals(name)) {
					return association;
				}
			}
		}
		return null;
	}

	public boolean isAssociationName(String name) {
		if (getAssociation(name) != null) {
			return true;
		}
		return false;
	}

	public Attribute[] getAttributesWithKeyGenerators() {
		List<Attribute> attrs = new ArrayList<>();
		for (Attribute attribute : attributes) {
			if ((attribute).getAutoKeyGenerator() != null) {
				attrs.add(attribute);
			}
		}
		return attrs.toArray(new Attribute[attrs.size()]);
	}

	public boolean hasAutoKeyGenerators() {
		for (Attribute attribute : attributes) {
			if ((attribute).getAutoKeyGenerator() != null) {
				return true;
			}
		}
		return false;
	}

	public Attribute[] getRequiredAttributes() {
		List<Attribute> attrs = new ArrayList<>();
		for (Attribute attribute : attributes) {
			if (!(attribute).getAllowNull()) {
				attrs.add(attribute);
			}
		}
		return attrs.toArray(new Attribute[attrs.size()]);
	}

	/**
	 * Association names are skipped, and any other name with no attribute throws. onlyNullable
	 * keeps only attributes that allow null. Output follows the order of names, so a repeated name
	 * yields a repeated attribute.
	 */
	public Attribute[] getAttributesByName(String[] names, boolean onlyNullable) throws ModelDefinitionException {
		List<Attribute> attrs = new ArrayList<>();
		for (String name : names) {
			Association assn = getAssociation(name);
			// association names are skipped
			if (assn == null) {
				Attribute attr = getAttributeByName(name);
				if (attr == null) {
					throw new ModelDefinitionException("Null attribute found for " + name);
				} else if (!onlyNullable || (attr).getAllowNull()) {
					attrs.add(attr);
				}
			}
		}
		return attrs.toArray(new Attribute[attrs.size()]);
	}

	/**
	 * An empty array gives true.
	 */
	public boolean containsAll(String[] names) {
		for (String name : names) {
			if (!isAssociationName(name) && getAttributeByName(name) == null) {
				return false;
			}
		}

		return true;
	}

	public String[] filterAssociationNames(String[] names) {
		List<String> assnNames = new ArrayList<>();
		for (String name : names) {
			if (isAssociationName(name)) {
				assnNames.add(name);
			}
		}
		return assnNames.toArray(new String[assnNames.size()]);
	}

	/**
	 * Requested attributes come first in the given order, then each attribute that disallows null
	 * and is not already present. For names ["price"] with required id and name, the result is
	 * price, id, name.
	 */
	public Attribute[] getAttributesForCreate(String[] names) throws ModelDefinitionException {
		List<Attribute> attrs = new ArrayList<>();
		Attribute[] tmp = getRequiredAttributes();
		Collections.addAll(attrs, getAttributesByName(names, false));
		// add required attributes
		for (Attribute attr : tmp) {
			if (!attrs.contains(attr)) {
				attrs.add(attr);
			}
		}
		return attrs.toArray(new Attribute[attrs.size()]);
	}

	/**
	 * Same lookup as for create but without the required additions, and the id attribute is
	 * dropped from the result.
	 */
	public Attribute[] getAttributesForUpdate(String[] names) throws ModelDefinitionException {
		List<Attribute> attrs = new ArrayList<>();
		for (Attribute attr : getAttributesByName(names, false)) {
			if (!(attr).getIsId()) {
				attrs.add(attr);
			}
		}
		return attrs.toArray(new Attribute[attrs.size()]);
	}

	/**
	 * With names null every attribute is considered, otherwise only the named ones. Hidden
	 * attributes are dropped, then the id attribute's name is appended if absent, even when
	 * hidden. For attributes id (hidden), name, secret (hidden) and null names, the result is
	 * name, id.
	 */
	public String[] getAttributeNamesToShow(String[] names) throws ModelDefinitionException {

		Attribute[] attrs = names == null ? getAttributes().toArray(new Attribute[0]) : getAttributesByName(names, false);

		List<String> filteredAttrs = new ArrayList<>();

		for (Attribute attr : attrs) {
			if (!attr.getHidden()) {
				filteredAttrs.add(attr.getName());
			}
		}

		if (idAttribute != null && !filteredAttrs.contains(idAttribute.getName())) {
			filteredAttrs.add(idAttribute.getName());
		}

		return filteredAttrs.toArray(new String[filteredAttrs.size()]);

	}

	@Override
	public int compareTo(Segment o) {
		return id - o.id;
	}

	@Override
	public boolean equals(Object obj) {
		boolean ret = false;

		if (obj instanceof Segment) {
			if (this == obj) {
				ret = true;
			} else {
				Segment seg = (Segment) obj;
				if (id.equals(seg.id)) {
					ret = true;
				}
			}
		}

		return ret;
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 31).append(id).toHashCode();
	}

}

/*
 * Holds one resource's metadata model: its handler names, description, status, metadata, default
 * filter, API doc settings and its segments. setSegments accepts exactly one root segment and
 * keeps it apart from the rest. getSegment and getSegments(String[]) then look up names across the
 * root and the remaining list. createFilteredResource builds a copy in which the root and the
 * other segments are each replaced by the result of Segment.createFilteredSegment for a market and
 * vertical. withMacroContext pushes the macro flag and context down into every segment. The object
 * is filled through setters, so callers must set segments before any lookup that reads
 * rootSegment.
 */
package com.rennero.smart.api.metamodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Resource definition. Contains definition of all possible segments possible for a resource request
 * 
 *
 */
public final class Resource
{

    public Resource()
    {
    }

    /**
     * Copies every scalar field and shares the same metaData map, defaultFilter list and
     * macroContext map by reference. Only the segments are rebuilt, into a new list of filtered
     * copies. The source must already have its root and segment list set, because both are read
     * without a null check. swagger is not copied and stays null.
     */
    private Resource(Resource resource, Integer marketId, Integer verticalId) throws ModelDefinitionException
    {
        this.id = resource.id;
        this.refId = resource.refId;
        this.name = resource.name;
        this.description = resource.description;
        this.returnEmptyRow = resource.returnEmptyRow;
        this.isMultiList = resource.isMultiList;
        this.status = resource.status;
        this.readHandler = resource.readHandler;
        this.createHandler = resource.createHandler;
        this.updateHandler = resource.updateHandler;
        this.deleteHandler = resource.deleteHandler;
        this.dataContext = resource.dataContext;
        this.metaData = resource.metaData;
        this.defaultFilter = resource.defaultFilter;
        this.alias = resource.alias;
        this.macroExpansionEnabled = resource.macroExpansionEnabled;
        this.macroContext = resource.macroContext;

        // Sized to the source list, which holds only the non-root segments once setSegments has
        // run.
        this.segments = new ArrayList<Segment>(resource.segments.size());

        // filter root segment by market, vertical
        this.rootSegment = Segment.createFilteredSegment(resource.rootSegment, marketId, verticalId);

        for (Segment segment : resource.segments)
        {
            this.segments.add(Segment.createFilteredSegment(segment, marketId, verticalId));
        }

    }

    /**
     * A null source fails here with ModelDefinitionException, before the private copy constructor
     * runs. Otherwise the constructor's declared ModelDefinitionException passes to the caller.
     */
    public static Resource createFilteredResource(Resource resource, Integer marketId, Integer verticalId) throws ModelDefinitionException
    {
        if (resource == null)
        {
            throw new ModelDefinitionException("Null resource passed to filterResource method");
        }

        return new Resource(resource, marketId, verticalId);
    }

    /**
     * Changes this resource in place and returns it for chaining. The root is reassigned to the
     * value its chained calls return. For the other segments the return values are discarded, so
     * their list entries stay the same objects. Set macroExpansionEnabled before this call,
     * because its current value is the one pushed down.
     */
    public final Resource withMacroContext(Map<String, String> context)
    {
        this.macroContext = context;

        this.rootSegment = this.rootSegment.withMacroExpansionStatus(macroExpansionEnabled).withMacroContext(this.macroContext);

        for (Segment segment : segments)
        {
            segment.withMacroExpansionStatus(this.macroExpansionEnabled).withMacroContext(this.macroContext);
        }

        return this;

    }

    private String id;
    private String refId;
    private String name;
    private String description;
    private boolean returnEmptyRow;
    private boolean isMultiList;
    /**
     * This default stays when setStatus receives null or an empty string.
     */
    private String status = "Active";
    private String readHandler;
    private String createHandler;
    private String updateHandler;
    private String deleteHandler;
    /**
     * Holds only the non-root segments once setSegments has moved the root out. It stays null
     * until segments are set, so addSegment and sortSegments need setSegments first.
     */
    private List<Segment> segments;
    private Segment rootSegment = null;
    private String dataContext;
    private Map<String, Object> metaData;
    private List<String> defaultFilter;
    private String alias;
    private boolean macroExpansionEnabled = false;
    private Map<String, String> macroContext = null;

    private ResourceAPIDoc swagger;

    public final void setId(String id)
    {
        this.id = id;
    }

    public final void setName(String name)
    {
        this.name = name;
    }

    public final void setAlias(String alias)
    {
        this.alias = alias;
    }

    public final void setMacroExpansionEnabled(boolean macroExpansionEnabled)
    {
        this.macroExpansionEnabled = macroExpansionEnabled;
    }

    public final void setMacroContext(Map<String, String> macroContext)
    {
        this.macroContext = macroContext;
    }

    public final void setRefId(String refId)
    {
        this.refId = refId;
    }

    /**
     * A null or empty description falls back to the current name. setName must therefore run
     * first, or the fallback is null.
     */
    public final void setDescription(String description)
    {
        if (description != null && description.length() > 0)
        {
            this.description = description;
        }

        else
        {
            this.description = this.name;
        }

    }

    public final boolean getIsMultiList()
    {
        return this.isMultiList;
    }

    public final void setIsMultiList(boolean isMultiList)
    {
        this.isMultiList = isMultiList;
    }

    public final void setStatus(String status)
    {
        if (status != null && status.length() > 0)
        {
            this.status = status;
        }
    }

    /**
     * Validates before storing. The number of segments flagged as root must be exactly 1, and a
     * count of zero also fails here. Names must then be unique across the whole list, root
     * included. The caller's list object itself is kept and then shrunk by assignRootSegment: for
     * example, [A(root), B, C] leaves rootSegment A and segments [B, C].
     */
    public final void setSegments(List<Segment> segments) throws ModelDefinitionException
    {

        int rootSegmentCount = 0;

        for (Segment segment : segments)
        {
            if (segment.getIsRoot())
            {
                rootSegmentCount++;
            }
        }

        if (rootSegmentCount != 1)
        {
            throw new ModelDefinitionException("Multiple root segments found for resource : " + this.name);
        }

        else if (hasDuplicateSegmentNames(segments))
        {
            throw new ModelDefinitionException("Duplicate segment names found for resource : " + this.name);
        }

        this.segments = segments;

        assignRootSegment();
    }

    /**
     * Runs only while no root is held; a resource that already has one leaves the list unchanged.
     * The loop stops at the first root, so index ends at its position: for [B, C, A(root)], index
     * 2 is removed. setSegments has already checked that one root exists, so index stays inside
     * the list.
     */
    private void assignRootSegment()
    {

        // move the segment flagged as root out of the list of segments

        int index = 0;
        if (this.rootSegment == null)
        {
            for (Segment segment : this.segments)
            {
                if (segment.getIsRoot())
                {
                    this.rootSegment = segment;
                    break;
                }
                index++;
            }

            this.segments.remove(index);
        }
    }

    // accessors

    public final String getId()
    {
        return this.id;
    }

    public final String getName()
    {
        return this.name;
    }

    public final boolean getReturnEmptyRow()
    {
        return this.returnEmptyRow;
    }

    public final void setReturnEmptyRow(boolean returnEmptyRow)
    {
        this.returnEmptyRow = returnEmptyRow;
    }

    public final String getAlias()
    {
        return this.alias;
    }

    public final boolean isMacroExpansionEnabled()
    {
        return this.macroExpansionEnabled;
    }

    public final Map<String, String> getMacroContext()
    {
        return this.macroContext;
    }

    public final String getRefId()
    {
        return this.refId;
    }

    public final String getDescription()
    {
        return this.description;
    }

    public final String getStatus()
    {
        return this.status;
    }

    public final List<Segment> getSegments()
    {
        return this.segments;
    }

    /**
     * A null array returns the live non-root list. Otherwise names are resolved in request order
     * through getSegment, so the root can be included, unknown names are dropped and a repeated
     * name appears twice. For example, {"root", "x", "missing"} yields [root, x].
     */
    public final List<Segment> getSegments(String[] requestedSegmentNames)
    {

        List<Segment> requestedSegments = null;

        if (requestedSegmentNames == null)
        {
            return this.segments;
        }

        else
        {

            requestedSegments = new ArrayList<Segment>();

            Segment segment;
            for (String segmentName : requestedSegmentNames)
            {
                if ((segment = getSegment(segmentName)) != null)
                {
                    requestedSegments.add(segment);
                }
            }
        }

        return requestedSegments;
    }

    /**
     * Checks the root first, then scans the non-root list by exact, case-sensitive name, and
     * returns null when nothing matches. rootSegment must be set, because it is dereferenced
     * unconditionally.
     */
    public final Segment getSegment(String segmentName)
    {

        if (this.rootSegment.getName().equals(segmentName))
        {
            return this.rootSegment;
        }

        for (Segment segment : this.segments)
        {
            if (segment.getName().equals(segmentName))
            {
                return segment;
            }
        }

        return null;
    }

    public final String getDataContext()
    {
        return this.dataContext;
    }

    public final String getReadHandler()
    {
        return this.readHandler;
    }

    public final Segment getRootSegment()
    {

        return this.rootSegment;
    }

    /**
     * Both id lookups delegate to the root segment, so they need rootSegment to be set.
     */
    public final Attribute getIdAttribute()
    {
        return rootSegment.getIdAttribute();
    }

    public final String getIdAttributeName()
    {
        return rootSegment.getIdAttributeName();
    }

    public final void setReadHandler(String readHandler)
    {
        this.readHandler = readHandler;
    }

    public final String getCreateHandler()
    {
        return this.createHandler;
    }

    public final void setCreateHandler(String createHandler)
    {
        this.createHandler = createHandler;
    }

    public final String getUpdateHandler()
    {
        return this.updateHandler;
    }

    public final void setUpdateHandler(String updateHandler)
    {
        this.updateHandler = updateHandler;
    }

    public final String getDeleteHandler()
    {
        return this.deleteHandler;
    }

    public final void setDeleteHandler(String deleteHandler)
    {
        this.deleteHandler = deleteHandler;
    }

    public final void setDataContext(String dataContext)
    {
        this.dataContext = dataContext;
    }

    /**
     * Orders only the non-root list by Segment's natural ordering; the root keeps its place.
     */
    public final void sortSegments()
    {
        Collections.sort(this.segments);
    }

    /**
     * Uses the map as a set of seen names and stops at the first repeat. For example, [a, b, a]
     * returns true on the third entry, and an empty list returns false.
     */
    private static boolean hasDuplicateSegmentNames(List<Segment> segTable)
    {
        Map<String, String> uniqueSegTable = new HashMap<String, String>();

        for (Segment segment : segTable)
        {
            if (uniqueSegTable.containsKey(segment.getName()))
            {
                return true;
            }

            uniqueSegTable.put(segment.getName(), segment.getName());
        }

        return false;
    }

    // accessor
    public final Map<String, Object> getMetaData()
    {
        return this.metaData;
    }

    public final void setMetaData(Map<String, Object> metaData)
    {
        this.metaData = metaData;
    }

    public final List<String> getDefaultFilter()
    {
        return this.defaultFilter;
    }

    public final void setDefaultFilter(List<String> defaultFilter)
    {
        this.defaultFilter = defaultFilter;
    }

    /**
     * Appends to the non-root list without the root-count and duplicate-name checks that
     * setSegments applies.
     */
    public final void addSegment(Segment segment)
    {
        this.segments.add(segment);
    }

    public final void setSwagger(ResourceAPIDoc swagger)
    {
        this.swagger = swagger;
    }

    public final ResourceAPIDoc getSwagger()
    {
        return this.swagger;
    }
}

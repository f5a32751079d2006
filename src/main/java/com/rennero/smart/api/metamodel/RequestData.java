package com.rennero.smart.api.metamodel;

import com.rennero.smart.api.util.APIErrorCodes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One record of a create, update or delete request: the attribute values of the root segment and,
 * under the child segment names, the child records.
 */
public class RequestData {

    public enum MODES {
        CREATE, READ, UPDATE, DELETE
    }

    private final Resource resource;
    private final Map<String, Object> data;

    /** Checks that every key names an attribute or a child segment of the root segment. */
    public RequestData(Resource resource, Map<String, Object> data) throws InvalidRequestDataException {
        this.resource = resource;
        this.data = data == null ? new HashMap<String, Object>() : data;
        Segment root = resource.getRootSegment();
        for (String name : this.data.keySet()) {
            if (!root.containsAll(new String[]{name})) {
                throw new InvalidRequestDataException(APIErrorCodes.Errors.INVALID_FIELD, name, "unknown attribute");
            }
        }
    }

    public Map<String, Object> getData() {
        return data;
    }

    public Object get(String name) {
        return data.get(name);
    }

    public boolean contains(String name) {
        return data.containsKey(name);
    }

    /** Value of the root segment's id attribute. */
    public Object getId() {
        return data.get(resource.getIdAttributeName());
    }

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> getList(String name) {
        return (List<Map<String, Object>>) data.get(name);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getObject(String name) {
        return (Map<String, Object>) data.get(name);
    }
}

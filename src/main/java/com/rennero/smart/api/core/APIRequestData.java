package com.rennero.smart.api.core;

import com.rennero.smart.api.metamodel.InvalidRequestDataException;
import com.rennero.smart.api.metamodel.ModelDefinitionException;
import com.rennero.smart.api.metamodel.RequestData;
import com.rennero.smart.api.metamodel.Resource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The records of a save request: one for a singular body, many for a bulk (plural) body.
 * The mode comes from the request method; dates are converted to UTC when the values are written (see DBUtils)
 * and the user id stays with the handler.
 */
public class APIRequestData implements Iterable<RequestData> {

    private final List<RequestData> requestDataList = new ArrayList<>();

    public APIRequestData(Resource resource, Map<String, Object> data, RequestData.MODES mode, boolean utcEnabled, String userId)
            throws InvalidRequestDataException, ModelDefinitionException {
        checkResource(resource);
        requestDataList.add(new RequestData(resource, data));
    }

    @SuppressWarnings("unchecked")
    public APIRequestData(Resource resource, List data, RequestData.MODES mode, boolean utcEnabled, String userId)
            throws InvalidRequestDataException, ModelDefinitionException {
        checkResource(resource);
        for (Object record : data) {
            requestDataList.add(new RequestData(resource, (Map<String, Object>) record));
        }
    }

    private static void checkResource(Resource resource) throws ModelDefinitionException {
        if (resource == null || resource.getRootSegment() == null) {
            throw new ModelDefinitionException("Resource without root segment");
        }
    }

    public List<RequestData> getRequestDataList() {
        return requestDataList;
    }

    @Override
    public Iterator<RequestData> iterator() {
        return requestDataList.iterator();
    }
}

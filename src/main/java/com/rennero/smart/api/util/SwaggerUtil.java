/*
 * Builds a Swagger description of every loaded API resource and writes it as JSON. getAsSwagger
 * walks APIResource's resource map. For each resource and API name it calls addResourceOperation
 * for each of get, post and put that the resource's ResourceAPIDoc enables. That method registers
 * the operation, its query parameters from searchable root-segment attributes, a paged model
 * definition and one definition per segment. Definition names join the resource name, API name and
 * segment name, and an existing definition is never rebuilt, so the first operation to reach a
 * name defines it.
 */
package com.rennero.smart.api.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rennero.smart.api.core.APIResource;
import com.rennero.smart.api.metamodel.Association;
import com.rennero.smart.api.metamodel.Attribute;
import com.rennero.smart.api.metamodel.Resource;
import com.rennero.smart.api.metamodel.ResourceAPIDoc;
import com.rennero.smart.api.metamodel.Segment;
import com.rennero.smart.api.swagger.Swagger;
import com.rennero.smart.api.swagger.SwaggerDefinition;
import com.rennero.smart.api.swagger.SwaggerDefinition.PROPERTY_TYPE;
import com.rennero.smart.api.swagger.SwaggerInfo;
import com.rennero.smart.api.swagger.SwaggerOperation;
import com.rennero.smart.api.swagger.SwaggerOperation.MediaType;
import com.rennero.smart.api.swagger.SwaggerResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwaggerUtil {

    /**
     * Static, so turning it on affects every caller in the process.
     */
    private static boolean debug = false;

    /**
     * Shared ResourceAPIDoc used by addResourceOperation when a resource returns none.
     */
    private static ResourceAPIDoc defaultResourceAPIDoc = new ResourceAPIDoc();

    public static void setDebug(boolean debug) {
        SwaggerUtil.debug = debug;
    }

    public static void getAsSwagger(String basePath, PrintWriter writer) throws IOException {
        Swagger swagger = new Swagger();
        SwaggerInfo info = swagger.getInfo();
        info.setTitle(APIDefaults.getDocTitle());
        info.setDescription(APIDefaults.getDocDescription());

        // Only these three operations are checked, so no other HTTP method ever appears in the
        // output.
        String[] apis = new String[]{"get", "post", "put"};
        Map<String, HashMap<String, Resource>> apiResources = APIResource.getApiResources();
        // Output order follows the resource maps' iteration order, not any sorting.
        for (String resourceName : apiResources.keySet()) {
            HashMap<String, Resource> apiMap = apiResources.get(resourceName);
            for (String apiName : apiMap.keySet()) {
                for (int i = 0; i < apis.length; i++) {
                    String api = apis[i];
                    Resource resource = apiMap.get(apiName);
                    ResourceAPIDoc resourceAPIDoc = resource.getSwagger();
                    if (debug) System.out.println("api: " + apiName + " resourceAPIDpoc=" + resourceAPIDoc);
                    // A resource without its own ResourceAPIDoc contributes no operations at all.
                    if (resourceAPIDoc == null) {
                        continue;
                    }
                    if (resourceAPIDoc.isEnabled(api) == false) {
                        if (debug) System.out.println("api: " + apiName + " operation=" + api + " not enabled");
                        continue;
                    }
                    addResourceOperation(swagger, api, basePath, resourceName, apiName, resource);
                }
            }
        }
        // Debug serializes the same object a second time to standard out; the real output below is
        // unaffected.
        if (debug) {
            ObjectMapper mapper = new ObjectMapper();
            mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

            StringWriter sw = new StringWriter();
            mapper.writeValue(sw, swagger);

            System.out.println("sw=" + sw.toString());

        }

        ObjectMapper mapper = new ObjectMapper();
        // NON_NULL omits unset fields, such as a missing summary, instead of writing them as null.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        mapper.writeValue(writer, swagger);
    }

    private static void addResourceOperation(Swagger swagger, String api, String basePath, String resourceName, String apiName, Resource re) {
        System.out.println("resKey=" + apiName);
        // Example: basePath "/api", resourceName "orders", apiName "list" and api "get" give path
        // "/api/orders/list", model "orders_listModel", operationId "orders_get_list" and modelRef
        // "#/definitions/orders_listModel".
        String path = basePath + "/" + resourceName + "/" + apiName;
        String definitionName = resourceName + "_" + apiName;
        String modelName = definitionName + "Model";
        String modelRef = "#/definitions/" + modelName;
        String operationId = resourceName + "_" + api + "_" + apiName;
        String apiDescRef = "#" + apiName + ".yml :: swagger";

        SwaggerOperation operation = new SwaggerOperation();
        ResourceAPIDoc resourceAPIDoc = re.getSwagger();
        System.out.println("resourceAPIDoc=" + resourceAPIDoc);
        if (resourceAPIDoc == null) { //use default resource API doc
            resourceAPIDoc = defaultResourceAPIDoc;
        }
        operation.addProduces(MediaType.APPLICATION_JSON);
        operation.setSummary(resourceAPIDoc.getSummary(api));
        operation.setDescription(resourceAPIDoc.getDescription(api));
        operation.setOperationId(operationId);

        SwaggerResponse response = new SwaggerResponse();
        // Every operation documents only a 200 response, whose schema points at the shared model.
        response.addSchemaRef("successful operation", modelRef);
        operation.addResponse("200", response);

        swagger.addOperation(path, api, operation);

        // Query parameters come from the root segment only, never from the other segments.
        addQueryParameters(operation, re.getRootSegment());

        // get, post and put of one resource and API share this model, so it is built only by the
        // first enabled operation.
        if (!swagger.isDefinitionExists(modelName)) {
            // definitionName now names the root segment, e.g. "orders_list_order" for a root
            // segment named "order", and the resource-name property below refers to it.
            definitionName = segmentDefinitionName(resourceName, apiName, re.getRootSegment());
            SwaggerDefinition defn = new SwaggerDefinition();
            // Every model gets these count and paging integer fields, whatever the resource holds.
            defn.addProperty("count", PROPERTY_TYPE.INTEGER);

            defn.addProperty("total_record", PROPERTY_TYPE.INTEGER);
            defn.addProperty("current_page", PROPERTY_TYPE.INTEGER);
            defn.addProperty("per_page", PROPERTY_TYPE.INTEGER);
            defn.addProperty("total_pages", PROPERTY_TYPE.INTEGER);
            defn.addArrayReferenceProperty(re.getName(), definitionName);

            swagger.addDefinition(modelName, defn);

            // now add definitions for the segment and associations
            addSegmentDefinition(swagger, resourceName, apiName, re.getRootSegment());
            // If this list also contains the root segment, addSegmentDefinition returns early
            // because its definition already exists.
            List<Segment> associations = re.getSegments();
            for (Segment seg : associations) {
                addSegmentDefinition(swagger, resourceName, apiName, seg);
            }
        }
    }

    private static void addSegmentDefinition(Swagger swagger, String resourceName, String apiName, Segment segment) {
        String definitionName = segmentDefinitionName(resourceName, apiName, segment);

        // This check is what stops shared segments from being defined twice or overwritten.
        if (swagger.isDefinitionExists(definitionName)) {
            return;
        }

        SwaggerDefinition defn = new SwaggerDefinition();
        List<Attribute> attributes = segment.getAttributes();
        for (int i = 0; i < attributes.size(); i++) {
            Attribute a = attributes.get(i);
            String attrName = a.getName();
            String attrType = a.getType();
            // Matching is exact and case-sensitive; any other type, including null, becomes
            // STRING.
            if ("Number".equals(attrType)) {
                defn.addProperty(attrName, PROPERTY_TYPE.INTEGER);
            } else if ("Date".equals(attrType)) {
                defn.addProperty(attrName, PROPERTY_TYPE.DATE);
            } else if ("Decimal".equals(attrType)) {
                defn.addProperty(attrName, PROPERTY_TYPE.DECIMAL);
            } else if ("Boolean".equals(attrType)) {
                defn.addProperty(attrName, PROPERTY_TYPE.BOOLEAN);
            } else {
                defn.addProperty(attrName, PROPERTY_TYPE.STRING);
            }
        }
        List<Association> associations = segment.getAssociations();
        if (associations != null) {
            for (Association assoc : associations) {
                // The name follows segmentDefinitionName's pattern, so it refers to an existing
                // definition only if that segment is also processed.
                String ref = resourceName + "_" + apiName + "_" + assoc.getName(); //associations have the same name as the segment name that they link to
                defn.addReference(assoc.getName(), ref);
            }
        }
        swagger.addDefinition(definitionName, defn);
    }

    private static String segmentDefinitionName(String resourceName, String apiName, Segment seg) {
        String definitionName = resourceName + "_" + apiName + "_" + seg.getName();
        return definitionName;
    }

    private static void addQueryParameters(SwaggerOperation operation, Segment seg) {
        List<Attribute> attributes = seg.getAttributes();
        for (int i = 0; i < attributes.size(); i++) {
            Attribute a = attributes.get(i);
            // Only attributes flagged for search become query parameters; types map the same way
            // as in addSegmentDefinition, with STRING as the default.
            boolean enabled = a.getAllowSearch();
            if (!enabled) continue;
            String attrName = a.getName();
            String attrType = a.getType();
            PROPERTY_TYPE propertyType = PROPERTY_TYPE.STRING;
            if ("Number".equals(attrType)) {
                propertyType = PROPERTY_TYPE.INTEGER;
            } else if ("Date".equals(attrType)) {
                propertyType = PROPERTY_TYPE.DATE;
            } else if ("Decimal".equals(attrType)) {
                propertyType = PROPERTY_TYPE.DECIMAL;
            } else if ("Boolean".equals(attrType)) {
                propertyType = PROPERTY_TYPE.BOOLEAN;
            }
            operation.addQueryParameter(attrName, propertyType, a.getParamDescription());
        }

    }
}

package com.rennero.smart.api.swagger;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Root of the Swagger 2.0 document. The field names follow the document's top-level keys.
 */
public class Swagger{

    private String swagger="2.0";
    private SwaggerInfo info;
    private Map<String, Map<String, SwaggerOperation>>  paths; //path --> (method, operation)
    private Map<String, SwaggerDefinition>  definitions; //name --> swagger definition

    public Swagger()
    {
      info=new SwaggerInfo();
      paths=new HashMap<String, Map<String, SwaggerOperation>>();
      // Definitions keep insertion order; paths do not.
      definitions=new LinkedHashMap<String, SwaggerDefinition>();
    } 
    
    /**
     * Creates the method map for a path on first use. A second operation for the same path and
     * method replaces the first.
     */
    public void addOperation(String path, String method, SwaggerOperation operation)
    {
    	Map<String, SwaggerOperation> map=paths.get(path);
    	if(map==null)
    	{
    		map=new HashMap<String, SwaggerOperation>();
    		paths.put(path, map);
    	}
    	map.put(method, operation);
    }
    
    /**
     * A repeated name replaces the earlier definition. isDefinitionExists lets callers check
     * before adding.
     */
    public void addDefinition(String name, SwaggerDefinition def)
    {
    	definitions.put(name, def);
    } 
    
    public boolean isDefinitionExists(String name)
    {
    	return definitions.containsKey(name);
    }

    /**
     * @param swagger the swagger to set
     */
    public void setSwagger(String swagger) {
        this.swagger = swagger;
    }

    /**
     * @param info the info to set
     */
    public void setInfo(SwaggerInfo info) {
        this.info = info;
    }

    /**
     * @param paths the paths to set
     */
    public void setPaths(Map<String, Map<String, SwaggerOperation>> paths) {
        this.paths = paths;
    }

    /**
     * @param definitions the definitions to set
     */
    public void setDefinitions(Map<String, SwaggerDefinition> definitions) {
        this.definitions = definitions;
    }

    /**
     * @return the swagger
     */
    public String getSwagger() {
        return swagger;
    }

    /**
     * @return the info
     */
    public SwaggerInfo getInfo() {
        return info;
    }

    /**
     * @return the paths
     */
    public Map<String, Map<String, SwaggerOperation>> getPaths() {
        return paths;
    }

    /**
     * @return the definitions
     */
    public Map<String, SwaggerDefinition> getDefinitions() {
        return definitions;
    }
}

package com.rennero.smart.api.core;

import com.rennero.smart.api.util.APIUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Other url names of resources, from routes.yml of the api dir: per api version, url name to resource id
 * (v1: {register: registers}).
 */
public final class APIRoutes {

    private static final Logger LOGGER = Logger.getLogger("APIRoutes.class");

    private static Map<String, Map<String, String>> routes = new HashMap<>();

    private APIRoutes() {
    }

    @SuppressWarnings("unchecked")
    public static void initializeAPIRoutes(String appDir) {
        Map<String, Object> data = APIUtils.getConfigData(appDir + File.separator + "routes.yml");
        Map<String, Map<String, String>> loaded = new HashMap<>();
        if (data != null) {
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                loaded.put(entry.getKey(), (Map<String, String>) entry.getValue());
            }
        }
        routes = loaded;
        LOGGER.log(Level.INFO, "API routes: " + routes);
    }

    /** The resource id a url name stands for (the name itself when no route names it). */
    public static String getResourceId(String apiVersion, String name) {
        Map<String, String> versionRoutes = routes.get(apiVersion);
        String id = versionRoutes == null ? null : versionRoutes.get(name);
        return id == null ? name : id;
    }
}

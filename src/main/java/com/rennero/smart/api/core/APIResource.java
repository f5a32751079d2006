/*
 * Loads resource definitions from YAML files under the api directory into a map of version to
 * resource id to Resource, and looks them up for requests. initializeAllAPIResources builds a new
 * map through loadResource and then swaps it in as a whole. getResource turns a url name into a
 * resource id through APIRoutes, so routes and resources are both read from the same directory.
 */
package com.rennero.smart.api.core;

import com.rennero.smart.api.metamodel.Resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;

/**
 * The resource definitions, by api version and resource id. Each resource is one YAML file of the api dir
 * (version v1) or of its version folder (api/v2/...); config.yml, doc.yml and routes.yml are no resources.
 */
public final class APIResource {

    private static final Logger LOGGER = Logger.getLogger("APIResource.class");

    /**
     * The field is reassigned as a whole on each initialisation rather than changed in place, so
     * lookups use either the old map or the new one.
     */
    private static Map<String, HashMap<String, Resource>> apiResources = new ConcurrentHashMap<>();

    private APIResource() {
    }

    public static void initializeAllAPIResources(String appDir) {
        // Filling a local map first keeps the previous resources visible to lookups until the
        // final assignment.
        Map<String, HashMap<String, Resource>> loaded = new ConcurrentHashMap<>();
        File dir = new File(appDir);
        File[] files = dir.listFiles();
        // listFiles returns null when the path is missing or is not a directory; an empty map is
        // then installed, so resources loaded before are dropped.
        if (files == null) {
            LOGGER.log(Level.WARNING, "API directory " + dir.getAbsolutePath() + " not found");
            apiResources = loaded;
            return;
        }
        for (File file : files) {
            // Only folders named "v" plus digits, e.g. "v2", become versions. Other folders reach
            // the else branch, and loadResource skips them because they are not files.
            if (file.isDirectory() && file.getName().matches("v\\d+")) {
                File[] versionFiles = file.listFiles();
                for (File versionFile : versionFiles == null ? new File[0] : versionFiles) {
                    loadResource(loaded, file.getName(), versionFile);
                }
            } else if (!file.getName().matches("(config|doc|routes)\\.yml")) {
                // Top-level YAML files belong to version v1.
                loadResource(loaded, "v1", file);
            }
        }
        apiResources = loaded;
    }

    private static void loadResource(Map<String, HashMap<String, Resource>> loaded, String version, File file) {
        if (!file.isFile() || !file.getName().endsWith(".yml")) {
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            Resource resource = new Yaml(new Constructor(Resource.class)).load(in);
            if (resource.getId() == null) {
                // Without an id in the YAML, the file name minus ".yml" is used, e.g.
                // "registers.yml" gives "registers".
                resource.setId(file.getName().substring(0, file.getName().length() - 4));
            }
            HashMap<String, Resource> versionResources = loaded.get(version);
            if (versionResources == null) {
                versionResources = new HashMap<>();
                loaded.put(version, versionResources);
            }
            // Two files with the same id in one version leave only the one loaded last; listFiles
            // gives no fixed order.
            versionResources.put(resource.getId(), resource);
            LOGGER.log(Level.INFO, "Loaded API resource " + version + "/" + resource.getId());
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Could not load API resource " + file.getName(), e);
        }
    }

    public static Resource getResource(String apiVersion, String resourceName, APIRequest request) {
        Map<String, Resource> versionResources = apiResources.get(apiVersion);
        if (versionResources == null || resourceName == null) {
            return null;
        }
        // The url name is mapped first, e.g. a v1 route register: registers finds resource
        // "registers"; names without a route are looked up as given.
        return versionResources.get(APIRoutes.getResourceId(apiVersion, resourceName));
    }

    /** Resources by api version, then resource id. */
    public static Map<String, HashMap<String, Resource>> getApiResources() {
        // This is the live map, not a copy.
        return apiResources;
    }
}

/*
 * Keeps a static registry of base product configurations keyed by upper-case product name, filled
 * once by the static initializer with the RPOS6 and RPOS7 entries. Callers either fetch an entry
 * with forProduct, which throws for names it does not know, or ask isBaseProductSupported first.
 */
package com.rennero.stockmanagement;

import java.util.HashMap;
import java.util.Map;

public class BaseProductConfigs {
    public static final String RPOS6 = "RPOS6";
    public static final String RPOS7 = "RPOS7";

    /**
     * Written only by the two private register methods, which run from the static block; after
     * class initialization the map is only read.
     */
    private static final Map<String, BaseProductConfig> PRODUCT_CONFIG_MAP = new HashMap<>();

    static {
        registerRPOS6Config();
        registerRPOS7Config();
    }

    private static void registerRPOS7Config() {
        BaseProductConfig config = new BaseProductConfig();
        config.setBaseProductName(RPOS7);
        config.setQueryXMLFileName("rpos7_sm_queries.xml");
        config.setSyncConfigFileName("rpos7_data_push_config.yaml");
        PRODUCT_CONFIG_MAP.put(RPOS7, config);
    }

    private static void registerRPOS6Config() {
        BaseProductConfig config = new BaseProductConfig();
        config.setBaseProductName(RPOS6);
        config.setQueryXMLFileName("sm_queries.xml");
        config.setSyncConfigFileName("data_push_config.yaml");
        PRODUCT_CONFIG_MAP.put(RPOS6, config);
    }

    public static BaseProductConfig forProduct(String baseProductName) {
        // Upper-casing makes lookup case-insensitive, e.g. "rpos7" finds the RPOS7 entry; a null
        // name becomes a null key that is never stored, so it reaches the exception.
        BaseProductConfig value = PRODUCT_CONFIG_MAP.get(baseProductName == null ? null : baseProductName.toUpperCase());
        if (value == null) {
            throw new RuntimeException(String.format("No configuration found for base product: %s", baseProductName));
        }
        return value;
    }

    public static boolean isBaseProductSupported(String baseProductName) {
        // Requires a non-null name, which is upper-cased the same way as in forProduct.
        return PRODUCT_CONFIG_MAP.containsKey(baseProductName.toUpperCase());
    }
}

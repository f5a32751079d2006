package com.rennero.smart.api.metamodel;

/**
 * Names the key generator (registered under keyGenerators in config.yml) that makes an attribute's values.
 */
public class AutoKeyGenerator {

    private String name;

    public static AutoKeyGenerator getAutoKeyGenerator(AutoKeyGenerator other) {
        AutoKeyGenerator copy = new AutoKeyGenerator();
        copy.name = other.name;
        return copy;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

package com.rennero.smart.api.metamodel;

/**
 * A resource definition (YAML) that is inconsistent.
 */
public class ModelDefinitionException extends Exception {

    private static final long serialVersionUID = 1L;

    public ModelDefinitionException(String message) {
        super(message);
    }
}

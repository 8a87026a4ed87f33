package com.heyzap.mediation.core.errors;

/**
 * Thrown by an adapter whose configuration or environment keeps it from starting.
 */
public class ConfigurationError extends Exception {

    public ConfigurationError(final String message) {
        super(message);
    }

}

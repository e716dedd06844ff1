/*
 * A checked exception carrying only a message; a ConfigResult holds one to report why a load
 * failed.
 */
package com.tormero.config;

public class ConfigException extends Exception {
    public ConfigException(String message) {
        super(message);
    }
}

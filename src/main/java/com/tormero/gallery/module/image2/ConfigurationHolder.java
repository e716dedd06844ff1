/*
 * Keeps the Configuration passed to create in a private final field; no getter exists, so the
 * value cannot be read from outside the class.
 */
package com.tormero.gallery.module.image2;

import android.content.res.Configuration;

public class ConfigurationHolder {
    private final Configuration config;

    private ConfigurationHolder(Configuration config) {
        this.config = config;
    }

    public static ConfigurationHolder create(Configuration config) {
        return new ConfigurationHolder(config);
    }

}

/*
 * Empty result type returned by the parse methods of the content handlers.
 */
package com.tormero.photoeditor.model.config;

public class PlaceholderConfig {
    public PlaceholderConfig() {
    }
}

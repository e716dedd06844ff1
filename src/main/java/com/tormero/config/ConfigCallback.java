package com.tormero.config;

/**
 * Receives each result of a ConfigLoader on the main thread.
 */
public interface ConfigCallback<B> {
    void onConfigLoaded(ConfigResult<B> result);
}

package com.tormero.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs one ConfigLoader per registered ConfigSource. Registering an id again cancels the load
 * still running under that id.
 */
public class ConfigManager {
    private static volatile ConfigManager instance;
    private final Map<String, ConfigLoader<?, ?>> loaders = new HashMap<>();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    public <A, B> void register(ConfigSource<A, B> source) {
        ConfigLoader<A, B> loader = new ConfigLoader<>(source);
        ConfigLoader<?, ?> old;
        synchronized (loaders) {
            old = loaders.put(source.getId(), loader);
        }
        if (old != null) {
            old.cancel();
        }
        loader.load();
    }

    /**
     * Called by the loader on the main thread once a load has ended.
     */
    public void onLoadFinished(String id) {
        synchronized (loaders) {
            loaders.remove(id);
        }
    }
}

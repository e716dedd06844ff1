/*
 * Holds what ConfigLoader needs for one configuration: an id, handlers that load the version (A)
 * and the data (B) from assets, local storage or online, an operator that compares versions and
 * checks expiry, the result listener and two mode flags. ConfigSourceBuilder.build copies its
 * fields into a new source; after that, only clearListener changes one, setting the listener to
 * null.
 */
package com.tormero.config;

public class ConfigSource<A, B> {
    private String id;
    private boolean onlyOnline;
    private VersionHandler<A> versionHandler;
    private VersionOperator<A> versionOperator;
    /**
     * Data handler, reusing the VersionHandler interface with B as its type.
     */
    private VersionHandler<B> configHandler;
    private ConfigCallback<B> listener;
    private boolean cacheOnly;

    /**
     * Called by ConfigLoader.cancel so a posted result finds no listener.
     */
    public void clearListener() {
        this.listener = null;
    }


    public String getId() {
        return this.id;
    }

    public VersionOperator<A> getVersionOperator() {
        return this.versionOperator;
    }

    public VersionHandler<B> getConfigHandler() {
        return this.configHandler;
    }

    public VersionHandler<A> getVersionHandler() {
        return this.versionHandler;
    }

    public ConfigCallback<B> getListener() {
        return this.listener;
    }

    /**
     * When true, the cache-then-online path stops after reporting the local result.
     */
    public boolean isCacheOnly() {
        return this.cacheOnly;
    }

    /**
     * True sends ConfigLoader.load down the online-first path.
     */
    public boolean isOnlyOnline() {
        return this.onlyOnline;
    }

    public static final class ConfigSourceBuilder<A, B> {
        private boolean onlyOnline;
        private String id;
        private VersionHandler<A> versionHandler;
        private VersionOperator<A> versionOperator;
        private VersionHandler<B> configHandler;
        private ConfigCallback<B> listener;
        private boolean cacheOnly;

        public ConfigSourceBuilder() {
        }

        public ConfigSourceBuilder<A, B> withVersionHandler(VersionHandler<A> versionHandler) {
            this.versionHandler = versionHandler;
            return this;
        }

        public ConfigSourceBuilder<A, B> withVersionOperator(VersionOperator<A> versionOperator) {
            this.versionOperator = versionOperator;
            return this;
        }

        public ConfigSourceBuilder<A, B> withListener(ConfigCallback<B> listener) {
            this.listener = listener;
            return this;
        }

        public ConfigSourceBuilder<A, B> withId(String id) {
            this.id = id;
            return this;
        }

        /**
         * Checks id, configHandler, versionHandler and versionOperator in that order and throws
         * IllegalArgumentException for the first missing one. The listener may stay null, in which
         * case results are not delivered.
         */
        public ConfigSource<A, B> build() {
            if (this.id == null) {
                throw new IllegalArgumentException("id can not be null!");
            } else if (this.configHandler == null) {
                throw new IllegalArgumentException("configHandler can not be null!");
            } else if (this.versionHandler == null) {
                throw new IllegalArgumentException("versionHandler can not be null!");
            } else if (this.versionOperator == null) {
                throw new IllegalArgumentException("versionOperator can not be null!");
            } else {
                ConfigSource<A, B> configSource = new ConfigSource();
                configSource.id = this.id;
                configSource.cacheOnly = this.cacheOnly;
                configSource.onlyOnline = this.onlyOnline;
                configSource.configHandler = this.configHandler;
                configSource.versionHandler = this.versionHandler;
                configSource.versionOperator = this.versionOperator;
                configSource.listener = this.listener;
                return configSource;
            }
        }

        public ConfigSourceBuilder<A, B> withConfigHandler(VersionHandler<B> configHandler) {
            this.configHandler = configHandler;
            return this;
        }
    }
}

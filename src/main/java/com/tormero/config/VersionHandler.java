package com.tormero.config;

import com.lb.library.OneTimeFlag;

/**
 * Reads one versioned item (a version or the config it describes) from the bundled assets, the
 * local copy or the server. Each method returns null when the item is not available.
 */
public interface VersionHandler<T> {
    T loadFromAssets();

    T loadFromLocal();

    T loadFromOnline(OneTimeFlag cancelToken, boolean isVersion);

    /**
     * Called by the loader when it is done with what loadFromOnline fetched.
     */
    void release();
}

package com.tormero.config;

/**
 * Compares versions and decides when the server is asked again.
 */
public interface VersionOperator<A> {
    /**
     * Positive when first is newer than second.
     */
    int compare(A first, A second);

    /**
     * True when the stored version is old enough to ask the server again.
     */
    boolean isExpired(A version);

    /**
     * Called with the current time after the server was asked successfully.
     */
    void onVersionChecked(long time);
}

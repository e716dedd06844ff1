/*
 * Compares an app version code against the version read from a server XML feed. The result is
 * cached in a static field shared by all callers, and the lock ensures at most one request runs at
 * a time.
 */
package com.tormero.version;

import com.lb.library.http.HttpLoader;

public class VersionChecker {


    private static final byte[] lock = new byte[0];
    // 0: not checked yet, 1: current version is up to date, 2: a newer version exists
    private static int cachedResult;

    public static boolean isChecked() {
        return cachedResult != 0;
    }

    public static int compareVersionCode(int versionCode, String serverUrl) {
        // A null URL returns 1 (up to date) without contacting the network.
        if (serverUrl == null) {
            return 1;
        }

        // Double-checked: the network is used only while the result is still 0. A failed load or a
        // version of 0 or less leaves it at 0, so the next call tries again. Example: versionCode
        // 5 against server 7 caches 2; 7 against 7 caches 1.
        if (cachedResult == 0) {
            synchronized (lock) {
                if (cachedResult == 0) {
                    VersionInfo info = HttpLoader.load(serverUrl, 10000, 10000, new VersionParser());
                    if (info != null && info.getVersion() > 0) {
                        if (versionCode >= info.getVersion()) {
                            cachedResult = 1;
                        } else {
                            cachedResult = 2;
                        }
                    }
                }
            }
        }

        return cachedResult;
    }
}

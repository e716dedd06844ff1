/*
 * A static HashMap guarded by its own lock; an entry stays until get(key, true) removes it, and
 * put with an existing key replaces the old value.
 */
package com.lb.library;

import java.util.HashMap;
import java.util.Map;

/**
 * 进程内的对象暂存，用来在界面之间传递放不进 Intent 的对象。
 */
public class ObjectCache {

    private static final Map<String, Object> CACHE = new HashMap<>();

    public static void put(String key, Object value) {
        synchronized (CACHE) {
            CACHE.put(key, value);
        }
    }

    /**
     * @param remove 取出后是否从暂存中移除
     */
    public static Object get(String key, boolean remove) {
        synchronized (CACHE) {
            // A missing key returns null either way, the same as a stored null.
            return remove ? CACHE.remove(key) : CACHE.get(key);
        }
    }
}

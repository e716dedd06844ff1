package com.tormero.test.data;

import java.util.List;

import org.json.JSONArray;

/**
 * Package-private helper that turns string lists into JSON arrays for the toJson methods. An empty
 * list becomes [].
 */
class JsonUtils {

    /**
     * Wraps the given list in a new {@link JSONArray}.
     */
    public static JSONArray toJsonArray(List<String> list) {
        return new JSONArray(list);
    }
}

/* Stand-in for the FaceUnity SDK (not available): called members only; it records what it is given. */
package com.faceunity.sdk.controller;

import java.util.LinkedHashMap;

public class BaseController {
    /** The parameters this effect was given, by key, in order. */
    public final LinkedHashMap<String, Object> itemParams = new LinkedHashMap<>();

    public void setItemParam(String key, Object value) {
        itemParams.put(key, value);
    }
}

/* Stand-in for the FaceUnity SDK (not available): called members only; it records what it is given. */
package com.faceunity.sdk.data;

import java.util.LinkedHashMap;

public class FeaturesData {
    public final String name;
    public final LinkedHashMap<String, Object> param;
    public final String type;
    public final Object request;

    public FeaturesData(String name, LinkedHashMap<String, Object> param, String type) {
        this(name, param, type, null);
    }

    public FeaturesData(String name, LinkedHashMap<String, Object> param, String type, Object request) {
        this.name = name;
        this.param = param;
        this.type = type;
        this.request = request;
    }
}

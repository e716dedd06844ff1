/* Stand-in for the FaceUnity SDK (not available): called members only; it records what it is given. */
package com.faceunity.sdk.data;

import java.util.Map;

public class ExtraData {
    private final double[] values;

    public ExtraData(double... values) {
        this.values = values;
    }

    /** Puts each value under the prefix followed by its index. */
    public void putInto(String prefix, Map<String, Object> map) {
        for (int i = 0; i < values.length; i++) {
            map.put(prefix + i, values[i]);
        }
    }
}

package com.faceunity.a.h;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the FaceUnity SDK's AI kit (shrunk name com.faceunity.a.h.a). It keeps the models
 * and settings as loaded; with no face tracker it reports no tracked face.
 */
public final class a_2 {
    private static final a_2 INSTANCE = new a_2();

    private final Map<com.faceunity.a.g.c, String> models = new EnumMap<>(com.faceunity.a.g.c.class);
    private int maxFaces = 4;
    private int deviceMode;
    private int faceProcessorMode;

    private a_2() {
    }

    public static a_2 c() {
        return INSTANCE;
    }

    public synchronized void a(String modelPath, com.faceunity.a.g.c type) {
        models.put(type, modelPath);
    }

    public void b(int maxFaces) {
        this.maxFaces = maxFaces;
    }

    public void d(int deviceMode) {
        this.deviceMode = deviceMode;
    }

    public void e(int faceProcessorMode) {
        this.faceProcessorMode = faceProcessorMode;
    }

    /** Tracking score of the face with the given index (none tracked here). */
    public float a(int faceIndex) {
        return 0f;
    }

    /** Number of faces tracked in the last frame (none tracked here). */
    public int a() {
        return 0;
    }
}

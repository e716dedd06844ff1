package com.faceunity.a.f;

import kotlin.jvm.internal.DefaultConstructorMarker;

/** Stand-in for the FaceUnity SDK's render input: size, image buffer, texture and config. */
public class m {
    private int width;
    private int height;
    private a_2 image;
    private c texture;
    private final b_2 config = new b_2();

    public m(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void a(a_2 image) {
        this.image = image;
    }

    public void a(c texture) {
        this.texture = texture;
    }

    public a_2 b() {
        return image;
    }

    public c a() {
        return texture;
    }

    public b_2 c() {
        return config;
    }

    /** Clears the per-frame render flag before the input is handed out again. */
    public void d() {
        config.a(false);
    }

    public void a(int width) {
        this.width = width;
    }

    public void b(int height) {
        this.height = height;
    }

    public int e() {
        return width;
    }

    public int f() {
        return height;
    }

    /** Image buffer input. */
    public static class a_2 {
        private final com.faceunity.a.g.e format;
        private byte[] buffer;

        public a_2(com.faceunity.a.g.e format, byte[] buffer) {
            this.format = format;
            this.buffer = buffer;
        }

        /** The Kotlin default-argument constructor: bits of mask leave buffers 1..3 at null. */
        public a_2(com.faceunity.a.g.e format, byte[] buffer, byte[] buffer1, byte[] buffer2, int mask,
                   DefaultConstructorMarker marker) {
            // This stub keeps only format and buffer and drops buffer1 and buffer2. A Kotlin
            // default-argument constructor passes every argument whose mask bit is clear on to the
            // primary constructor.
            this(format, (mask & 2) != 0 ? null : buffer);
        }

        public com.faceunity.a.g.e a() {
            return format;
        }

        public void a(byte[] buffer) {
            this.buffer = buffer;
        }
    }

    /** Texture input. */
    public static class c {
        private final com.faceunity.a.g.f type;
        private int texId;

        public c(com.faceunity.a.g.f type, int texId) {
            this.type = type;
            this.texId = texId;
        }

        public void a(int texId) {
            this.texId = texId;
        }

        public int a() {
            return texId;
        }
    }

    /** Render configuration. */
    public static class b_2 {
        private com.faceunity.a.g.d inputType = com.faceunity.a.g.d.EXTERNAL_INPUT_TYPE_CAMERA;
        private com.faceunity.a.g.a_2 facing = com.faceunity.a.g.a_2.CAMERA_FRONT;
        private com.faceunity.a.g.g inputRotation = com.faceunity.a.g.g.CCROT0;
        private com.faceunity.a.g.g outputRotation = com.faceunity.a.g.g.CCROT0;
        private com.faceunity.a.g.g bufferRotation = com.faceunity.a.g.g.CCROT0;
        private int inputOrientation;
        private int deviceOrientation;
        private boolean rendered;

        public void a(com.faceunity.a.g.d inputType) {
            this.inputType = inputType;
        }

        public void a(com.faceunity.a.g.a_2 facing) {
            this.facing = facing;
        }

        public void a(int inputOrientation) {
            this.inputOrientation = inputOrientation;
        }

        public void b(int deviceOrientation) {
            this.deviceOrientation = deviceOrientation;
        }

        public void a(com.faceunity.a.g.g bufferRotation) {
            this.bufferRotation = bufferRotation;
        }

        public void b(com.faceunity.a.g.g inputRotation) {
            this.inputRotation = inputRotation;
        }

        public void c(com.faceunity.a.g.g outputRotation) {
            this.outputRotation = outputRotation;
        }

        public void a(boolean rendered) {
            this.rendered = rendered;
        }

        public com.faceunity.a.g.a_2 e() {
            return facing;
        }

        public boolean j() {
            return !rendered;
        }

        public com.faceunity.a.g.d a() {
            return inputType;
        }

        public int b() {
            return inputOrientation;
        }

        public int c() {
            return deviceOrientation;
        }

        public com.faceunity.a.g.g d() {
            return inputRotation;
        }

        public com.faceunity.a.g.g f() {
            return outputRotation;
        }

        public com.faceunity.a.g.g g() {
            return bufferRotation;
        }
    }
}

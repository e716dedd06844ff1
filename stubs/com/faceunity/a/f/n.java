package com.faceunity.a.f;

/** Stand-in for the FaceUnity SDK's render output: the output texture and its size. */
public class n {
    private final b_2 texture;

    public n(b_2 texture) {
        this.texture = texture;
    }

    public b_2 a() {
        return texture;
    }

    public static class b_2 {
        private final int texId;
        private final int width;
        private final int height;

        public b_2(int texId, int width, int height) {
            this.texId = texId;
            this.width = width;
            this.height = height;
        }

        public int a() {
            return texId;
        }

        public int b() {
            return width;
        }

        public int c() {
            return height;
        }
    }
}

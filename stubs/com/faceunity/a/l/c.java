package com.faceunity.a.l;

import android.opengl.GLES20;

/** Stand-in for the FaceUnity SDK's 2D texture program. */
public class c extends b_2 {
    public c() {
        super("precision mediump float;\nvarying vec2 vTextureCoord;\nuniform sampler2D sTexture;\n"
                + "void main() {\n  gl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n", GLES20.GL_TEXTURE_2D);
    }
}

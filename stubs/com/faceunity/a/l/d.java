package com.faceunity.a.l;

import android.opengl.GLES11Ext;

/** Stand-in for the FaceUnity SDK's external (OES) texture program. */
public class d extends b_2 {
    public d() {
        super("#extension GL_OES_EGL_image_external : require\nprecision mediump float;\n"
                + "varying vec2 vTextureCoord;\nuniform samplerExternalOES sTexture;\n"
                + "void main() {\n  gl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n",
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }
}

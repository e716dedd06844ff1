/*
 * Loads shader text from raw resources, compiles and links GLES 2.0 programs, and uploads bitmaps
 * as 2D textures. Every GL call here acts on the context that is current on the calling thread, so
 * these helpers work only on the thread that owns that context. Failures come back as return
 * values rather than exceptions: an empty string for text, NO_TEXTURE for a texture, and 0 for a
 * shader or program.
 */
package com.tormero.photoeditor.model.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * OpenGL helpers of the filters: shader sources from raw resources, programs and textures.
 */
public class GlHelper {
    /**
     * Marks a texture that has not been created yet; GL does not hand out -1 as a texture name, so
     * it cannot clash with a real one.
     */
    public static final int NO_TEXTURE = -1;
    private static final String TAG = "GlHelper";

    private GlHelper() {
    }

    /**
     * Reads a shader source (or any text) shipped as a raw resource.
     */
    public static String readRawResource(Context context, int resId) {
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(resId);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Copies in 4096-byte chunks until read returns -1; the bytes are decoded as UTF-8
            // only after all are read, so a multibyte character split across two chunks stays
            // intact.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "readRawResource " + resId, e);
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Decodes a drawable resource and uploads it as a new texture.
     */
    public static int loadTexture(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Keeps the resource's own pixel size instead of scaling it for the screen density, so the
        // texture matches the image file.
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        if (bitmap == null) {
            return NO_TEXTURE;
        }
        // Uploads into a new texture and recycles the decoded bitmap, since only the texture is
        // needed afterwards.
        return loadTexture(bitmap, NO_TEXTURE, true);
    }

    public static int loadTexture(Bitmap bitmap, int usedTexId) {
        return loadTexture(bitmap, usedTexId, true);
    }

    /**
     * Uploads the bitmap into usedTexId, or into a new texture when usedTexId is NO_TEXTURE.
     */
    public static int loadTexture(Bitmap bitmap, int usedTexId, boolean recycle) {
        int[] textures = new int[1];
        // A new texture gets linear filtering and clamp-to-edge wrapping, so sampling at the
        // quad's edges does not pull in pixels from the opposite side; the whole bitmap sets its
        // storage size.
        if (usedTexId == NO_TEXTURE) {
            GLES20.glGenTextures(1, textures, 0);
            // Binds on whichever texture unit is active, so callers choose the unit first
            // (ImageFilter selects unit 3).
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            // Reusing a texture overwrites pixels from the origin only, so the bitmap must fit
            // inside the size the texture was first created with; the texture keeps its earlier
            // filter and wrap settings.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTexId);
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
            textures[0] = usedTexId;
        }
        // With recycle true the caller's bitmap is unusable after this call; pass false to keep it
        // for a later re-upload.
        if (recycle) {
            bitmap.recycle();
        }
        return textures[0];
    }

    public static int uploadBitmap(Bitmap bitmap, int usedTexId, boolean recycle) {
        return loadTexture(bitmap, usedTexId, recycle);
    }

    public static int loadShader(String source, int type) {
        int[] compiled = new int[1];
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // On a compile error the info log goes to the debug log and 0 is returned, which
        // loadProgram treats as failure.
        if (compiled[0] == 0) {
            Log.d(TAG, "Compilation\n" + GLES20.glGetShaderInfoLog(shader));
            return 0;
        }
        return shader;
    }

    public static int loadProgram(String vertexSource, String fragmentSource) {
        int[] link = new int[1];
        int vertexShader = loadShader(vertexSource, GLES20.GL_VERTEX_SHADER);
        if (vertexShader == 0) {
            Log.d(TAG, "Vertex Shader Failed");
            return 0;
        }
        int fragmentShader = loadShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER);
        if (fragmentShader == 0) {
            Log.d(TAG, "Fragment Shader Failed");
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, link, 0);
        if (link[0] <= 0) {
            Log.d(TAG, "Linking Failed");
            return 0;
        }
        // Once linked, the program keeps the compiled code, so the shader objects are flagged for
        // deletion; GL frees them when the program itself is deleted.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }
}

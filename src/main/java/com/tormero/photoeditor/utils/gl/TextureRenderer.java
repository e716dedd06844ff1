/*
 * Draws a GL texture to the default framebuffer as a centred, aspect-preserving rectangle on a
 * black background. init must run on the GL thread with a current context before render. setSize
 * and setViewport may come in either order; the quad positions exist only once all four sizes are
 * non-zero, and until then render binds state but draws nothing.
 */
package com.tormero.photoeditor.utils.gl;

import android.opengl.GLES20;

import com.tormero.photoeditor.model.effects.GlHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a texture into the current GL viewport, scaled to fit and centred.
 */
public class TextureRenderer {
    private static final String VERTEX_SHADER = "attribute vec4 a_position;\n" +
            "attribute vec2 a_texcoord;\n" +
            "varying vec2 v_texcoord;\n" +
            "void main() {\n" +
            "  gl_Position = a_position;\n" +
            "  v_texcoord = a_texcoord;\n" +
            "}\n";
    private static final String FRAGMENT_SHADER = "precision mediump float;\n" +
            "uniform sampler2D tex_sampler;\n" +
            "varying vec2 v_texcoord;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(tex_sampler, v_texcoord);\n" +
            "}\n";
    /**
     * Texture coordinates for the strip order bottom-left, bottom-right, top-left, top-right;
     * pairing the screen's bottom with t = 1 flips the image vertically, so texture row 0 lands at
     * the top.
     */
    private static final float[] TEX_VERTICES = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};

    private int program;
    private int texSamplerHandle;
    private int texCoordHandle;
    private int posCoordHandle;
    private FloatBuffer texVertices;
    private FloatBuffer posVertices;
    private int viewWidth;
    private int viewHeight;
    private int texWidth;
    private int texHeight;

    public void init() {
        program = GlHelper.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        texSamplerHandle = GLES20.glGetUniformLocation(program, "tex_sampler");
        texCoordHandle = GLES20.glGetAttribLocation(program, "a_texcoord");
        posCoordHandle = GLES20.glGetAttribLocation(program, "a_position");
        texVertices = floatBuffer(TEX_VERTICES);
    }

    public void tearDown() {
        GLES20.glDeleteProgram(program);
    }

    /** Size of the texture that render draws. */
    public void setSize(int width, int height) {
        texWidth = width;
        texHeight = height;
        computeOutputVertices();
    }

    public void setViewport(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        computeOutputVertices();
    }

    public void render(int texId) {
        // Drawing always targets the on-screen framebuffer, whatever an earlier pass left bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(program);
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glDisable(GLES20.GL_BLEND);
        if (posVertices == null) {
            return;
        }
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texVertices);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(posCoordHandle, 2, GLES20.GL_FLOAT, false, 0, posVertices);
        GLES20.glEnableVertexAttribArray(posCoordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
        GLES20.glUniform1i(texSamplerHandle, 0);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        // Clearing to black fills the bars left beside or around the fitted quad.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private void computeOutputVertices() {
        // Any zero size would divide by zero below, so the previous vertices are kept instead.
        if (viewWidth == 0 || viewHeight == 0 || texWidth == 0 || texHeight == 0) {
            return;
        }
        float imgAspectRatio = texWidth / (float) texHeight;
        float viewAspectRatio = viewWidth / (float) viewHeight;
        // Above 1 the view is wider than the image and the quad is narrowed; otherwise it is
        // shortened. Example: a 1000x500 texture (2.0) in a 1080x1920 view (0.5625) gives 0.28125,
        // so x spans -1 to 1 and y only -0.28125 to 0.28125, letterboxing the image.
        float relativeAspectRatio = viewAspectRatio / imgAspectRatio;
        float x0;
        float y0;
        float x1;
        float y1;
        if (relativeAspectRatio > 1.0f) {
            x0 = -1.0f / relativeAspectRatio;
            y0 = -1.0f;
            x1 = 1.0f / relativeAspectRatio;
            y1 = 1.0f;
        } else {
            x0 = -1.0f;
            y0 = -relativeAspectRatio;
            x1 = 1.0f;
            y1 = relativeAspectRatio;
        }
        posVertices = floatBuffer(new float[]{x0, y0, x1, y0, x0, y1, x1, y1});
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // glVertexAttribPointer needs a direct buffer in native byte order, rewound to position 0
        // so GL reads from the first float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}

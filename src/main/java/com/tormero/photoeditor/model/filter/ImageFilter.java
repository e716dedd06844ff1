/*
 * Extends the base filter with a second image: the vertex shader passes a second set of
 * coordinates through, and before each draw the second texture is bound on texture unit 3 and
 * given to the inputImageTexture2 uniform. The bitmap is stored on the Java side and uploaded to
 * GL lazily through a task queued with runOnDraw. The second coordinates are fixed to the
 * unrotated layout.
 */
package com.tormero.photoeditor.model.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.tormero.photoeditor.model.effects.GlHelper;
import com.tormero.photoeditor.model.effects.Rotation;
import com.tormero.photoeditor.model.effects.TexCoords;
import com.tormero.photoeditor.model.filter.base.Filter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Filter that blends the image with a second texture (inputImageTexture2 at textureCoordinate2).
 */
public class ImageFilter extends Filter {
    private static final String VERTEX_SHADER = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinate2;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
            "}";

    private int filterSecondTextureCoordinateAttribute;
    private int filterInputTextureUniform2;
    private int filterSourceTexture2 = GlHelper.NO_TEXTURE;
    private ByteBuffer texture2CoordinatesBuffer;
    private Bitmap bitmap;

    public ImageFilter(String fragmentShader) {
        this(VERTEX_SHADER, fragmentShader);
    }

    public ImageFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        float[] buffer = TexCoords.getRotation(Rotation.NORMAL, false, false);
        // 32 bytes hold the 8 floats of the four corners; the FloatBuffer view shares that memory,
        // so keeping the ByteBuffer is enough.
        ByteBuffer bBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder());
        FloatBuffer fBuffer = bBuffer.asFloatBuffer();
        fBuffer.put(buffer);
        fBuffer.flip();
        texture2CoordinatesBuffer = bBuffer;
    }

    @Override
    protected void onInit() {
        super.onInit();
        filterSecondTextureCoordinateAttribute = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        filterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute);
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        // A bitmap set before initialisation, or before a destroy and re-init, is queued for
        // upload again here.
        if (bitmap != null && !bitmap.isRecycled()) {
            setBitmap(bitmap);
        }
    }

    public void setBitmap(final Bitmap bitmap) {
        // A recycled bitmap is ignored outright; null clears the stored bitmap but leaves any
        // texture that was already uploaded in place.
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }
        this.bitmap = bitmap;
        if (this.bitmap == null) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The upload runs only while no texture exists, so a later setBitmap with another
                // bitmap does not replace an uploaded texture until onDestroy resets it.
                if (filterSourceTexture2 == GlHelper.NO_TEXTURE) {
                    if (bitmap == null || bitmap.isRecycled()) {
                        return;
                    }
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    // Unit 3 is made active first because loadTexture binds on the active unit;
                    // recycle is false so the stored bitmap can be uploaded again after a re-init.
                    filterSourceTexture2 = GlHelper.loadTexture(bitmap, GlHelper.NO_TEXTURE, false);
                }
            }
        });
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(1, new int[]{filterSourceTexture2}, 0);
        // Resetting to NO_TEXTURE lets the next queued upload create a fresh texture.
        filterSourceTexture2 = GlHelper.NO_TEXTURE;
    }

    @Override
    protected void onDrawArraysPre() {
        // The attribute array is enabled again before every draw, so the draw does not depend on
        // the state left over from onInit.
        GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture2);
        // The sampler uniform takes the unit index 3, not the texture name.
        GLES20.glUniform1i(filterInputTextureUniform2, 3);

        // glVertexAttribPointer reads from the buffer's current position, so the buffer is rewound
        // before every draw.
        texture2CoordinatesBuffer.position(0);
        GLES20.glVertexAttribPointer(filterSecondTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, texture2CoordinatesBuffer);
    }
}

/*
 * Base for shader overlays placed by a movable point and sized by a scalar, sent as the iMouse and
 * mouseSize uniforms alongside iResolution. The point starts unset at -1. The first onSizeChanged
 * centres it, and later resizes rescale it proportionally. moveMouse drags it within the inherited
 * maxX and maxY bounds. Subclasses implement setSize and can use the protected size and
 * sizeLocation.
 */
package com.tormero.photoeditor.model.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.GlHelper;

public abstract class OverlayFilter extends Filter {
    protected float size;
    protected float level;
    /**
     * Only stored and returned; this class does not send it to the shader.
     */
    private int alpha = 50;
    /**
     * A negative value means no position yet, and the getters then report the centre of the
     * current size.
     */
    private float mouseY = -1;
    private float mouseX = -1;

    protected int sizeLocation;
    private int mouseLocation;
    private int resolutionLocation;

    public OverlayFilter(Context context, int fragmentRes) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GlHelper.readRawResource(context, fragmentRes));
    }

    public void addSize(float add) {

        // Clamped to the range 0 to 1.5, so adding 0.4 at size 1.3 stops at 1.5.
        size += add;

        if (size < 0) {
            size = 0;
        }
        if (size > 1.5f) {
            size = 1.5f;
        }

        setFloat(sizeLocation, size);
    }

    public void moveMouse(float moveX, float moveY) {

        // Deltas are subtracted, so a positive moveX moves the point toward 0.
        mouseX -= moveX;
        mouseY -= moveY;

        if (mouseX < 0) {
            mouseX = 0;
        }

        if (mouseY < 0) {
            mouseY = 0;
        }

        if (mouseY > maxY) {
            mouseY = maxY;
        }

        if (mouseX > maxX) {
            mouseX = maxX;
        }
        setVec4(mouseLocation, new float[] { mouseX, mouseY, 1, 1 });
    }

    public abstract void setSize(float value);

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        int x = width;
        int y = height;
        setVec3(resolutionLocation, new float[] { x, y, 1f });
        // keep the mouse position relative to the new size
        if (mouseX < 0) {
            mouseX = x / 2f;
        } else {
            // This runs before super.onSizeChanged, so getWidth() is read before the base class
            // handles the new size. A point at x 200 with width 400 becomes 400 at width 800.
            mouseX = mouseX * ((float) x / getWidth());
        }
        if (mouseY < 0) {
            mouseY = y / 2f;
        } else {
            mouseY = mouseY * ((float) y / getHeight());
        }
        setVec4(mouseLocation, new float[] { mouseX, mouseY, 1, 1 });
        super.onSizeChanged(width, height);
    }

    public float getMouseY() {
        return mouseY < 0 ? getHeight() / 2f : mouseY;
    }

    public float getMouseX() {
        return mouseX < 0 ? getWidth() / 2f : mouseX;
    }

    public float getSize() {
        return size;
    }

    public int getAlpha() {
        return alpha;
    }

    @Override
    public void onInit() {
        super.onInit();
        resolutionLocation = GLES20.glGetUniformLocation(program, "iResolution");
        mouseLocation = GLES20.glGetUniformLocation(program, "iMouse");
        sizeLocation = GLES20.glGetUniformLocation(program, "mouseSize");
    }
}

/*
 * Wraps one GLES 2.0 program and draws a texture through it as a four-vertex triangle strip. init
 * compiles the shaders, looks up the shared attribute and uniform locations and then calls the
 * onPrepare hook, while onDraw calls bindTextures, setUniforms and onDrawArraysPre around the
 * draw. Uniform setters do not touch GL at once. They append a task to a locked queue that onDraw
 * empties right after glUseProgram, so values can be set from any thread and still land in this
 * program. The list values id, filterType, strength, intensity and progress feed getCacheKey and
 * equality.
 */
package com.tormero.photoeditor.model.filter.base;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.tormero.photoeditor.model.effects.GlHelper;

import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Objects;

/**
 * Base of every GPU filter: compiles a vertex and a fragment shader, draws a texture through them
 * and keeps the editor values (id, type, strength, intensity) that the lists and adjust panels use.
 * Without shaders it draws the image unchanged.
 */
public class Filter {
    public static final String NO_FILTER_VERTEX_SHADER = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    /**
     * Pending GL calls, run in the order they were added; the list itself is the lock for both
     * adding and draining.
     */
    private final LinkedList<Runnable> runOnDraw;
    private final String vertexShader;
    private final String fragmentShader;
    protected int program;
    protected int attribPosition;
    protected int uniformTexture;
    protected int attribTextureCoordinate;
    protected int width;
    protected int height;
    protected float maxX;
    protected float maxY;
    private boolean isInitialized;

    /** Thumbnail drawable id; identifies the filter in the lists. */
    protected int id;
    protected int filterType;
    /**
     * Strength and intensity are percent values; subclasses divide them by 100 before sending them
     * to a shader.
     */
    protected int strength = 100;
    /**
     * glGetUniformLocation gives -1 when the shader lacks the uniform, and GL ignores uniform
     * calls at location -1, so shaders without strength or intensity are unaffected.
     */
    protected int strengthLocation;
    protected int intensity = 100;
    protected int defaultIntensity = 100;
    protected int intensityLocation;
    protected int progress;
    protected Object params;

    public Filter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public Filter(String vertexShader, String fragmentShader) {
        this.runOnDraw = new LinkedList<>();
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * Must run on the thread that owns the GL context; the flag is set before onInitialized so
     * hooks that test isInitialized see a ready filter.
     */
    public final void init() {
        onInit();
        isInitialized = true;
        onInitialized();
    }

    protected void onInit() {
        program = GlHelper.loadProgram(vertexShader, fragmentShader);
        attribPosition = GLES20.glGetAttribLocation(program, "position");
        uniformTexture = GLES20.glGetUniformLocation(program, "inputImageTexture");
        attribTextureCoordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        // Looked up for every program, so subclasses whose shaders declare these uniforms need no
        // lookup of their own.
        strengthLocation = GLES20.glGetUniformLocation(program, "strength");
        intensityLocation = GLES20.glGetUniformLocation(program, "intensity");
        initUniforms();
        getUniformLocations();
        isInitialized = true;
    }

    protected void onInitialized() {
        onPrepare();
    }

    /** Hook run once the program is ready: subclasses send their first values and queue textures. */
    protected void onPrepare() {
    }

    /** Hook for subclasses that look up their uniforms after the program is linked. */
    protected void initUniforms() {
    }

    /** Hook for subclasses that look up their uniforms after the program is linked. */
    protected void getUniformLocations() {
    }

    /**
     * Textures are released before the program is deleted and before onDestroy runs.
     */
    public final void destroy() {
        isInitialized = false;
        releaseTextures();
        GLES20.glDeleteProgram(program);
        onDestroy();
    }

    protected void onDestroy() {
    }

    protected void releaseTextures() {
    }

    public void onOutputSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
        maxX = width;
        maxY = height;
    }

    /**
     * Stores the size first, then lets setSize push uniforms that depend on it.
     */
    public void onSizeChanged(int width, int height) {
        onOutputSizeChanged(width, height);
        setSize(width, height);
    }

    /** Hook for subclasses whose uniforms depend on the output size. */
    public void setSize(int width, int height) {
    }

    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Queued tasks call glUniform on whatever program is current, so this program has to be
        // bound before they run.
        GLES20.glUseProgram(program);
        runPendingOnDrawTasks();
        // After destroy the queue is still drained, but nothing is drawn.
        if (!isInitialized) {
            return;
        }

        // Each buffer is read from its start with two floats per vertex, and the strip below uses
        // four vertices.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(attribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(attribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(attribTextureCoordinate);
        // With NO_TEXTURE no input is bound here and the sampler uniform is not set.
        if (textureId != GlHelper.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(uniformTexture, 0);
        }
        bindTextures();
        setUniforms();
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(attribPosition);
        GLES20.glDisableVertexAttribArray(attribTextureCoordinate);
        unbindTextures();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    protected void onDrawArraysPre() {
    }

    protected void bindTextures() {
    }

    protected void setUniforms() {
    }

    protected void unbindTextures() {
    }

    /**
     * Drains the whole queue under the lock, including tasks added by a running task; if a task
     * throws, the ones after it stay queued for the next draw.
     */
    protected void runPendingOnDrawTasks() {
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public int getOutputWidth() {
        return width;
    }

    public int getOutputHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getProgram() {
        return program;
    }

    public int getAttribPosition() {
        return attribPosition;
    }

    public int getAttribTextureCoordinate() {
        return attribTextureCoordinate;
    }

    public int getUniformTexture() {
        return uniformTexture;
    }

    /**
     * Each setter below captures its arguments and queues the GL call, so the value reaches the
     * GPU only at this filter's next onDraw; arrays are captured by reference, so whatever they
     * hold at that draw is what gets sent.
     */
    protected void setInteger(final int location, final int intValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1i(location, intValue);
            }
        });
    }

    protected void setFloat(final int location, final float floatValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, floatValue);
            }
        });
    }

    protected void setUniform1f(int location, float floatValue) {
        setFloat(location, floatValue);
    }

    protected void setFloatVec2(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    protected void setFloatVec3(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    protected void setFloatVec4(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    protected void setVec2(int location, float[] arrayValue) {
        setFloatVec2(location, arrayValue);
    }

    protected void setVec3(int location, float[] arrayValue) {
        setFloatVec3(location, arrayValue);
    }

    protected void setVec4(int location, float[] arrayValue) {
        setFloatVec4(location, arrayValue);
    }

    protected void setUniformVec3(int location, float[] arrayValue) {
        setFloatVec3(location, arrayValue);
    }

    protected void setUniformVec4(int location, float[] arrayValue) {
        setFloatVec4(location, arrayValue);
    }

    protected void setFloatArray(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1fv(location, arrayValue.length, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    protected void setPoint(final int location, final PointF point) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform2fv(location, 1, new float[]{point.x, point.y}, 0);
            }
        });
    }

    protected void setUniformMatrix3f(final int location, final float[] matrix) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniformMatrix3fv(location, 1, false, matrix, 0);
            }
        });
    }

    protected void setUniformMatrix4f(final int location, final float[] matrix) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
            }
        });
    }

    public void runOnDraw(final Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    public void queueRunnable(Runnable runnable) {
        runOnDraw(runnable);
    }

    /** Thumbnail id that names this filter in the lists (some filters keep it as filterType). */
    public int getId() {
        // Falls back to filterType when id is 0: id 0 with filterType 5 returns 5.
        return id != 0 ? id : filterType;
    }

    public int getThumbResId() {
        return getId();
    }

    public int getFilterType() {
        return filterType;
    }

    public String getName() {
        return getFilterName();
    }

    public String getFilterName() {
        return getClass().getSimpleName();
    }

    public String getLabel() {
        return getName();
    }

    public int getStrength() {
        return strength;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public void applyIntensity(int intensity) {
        setIntensity(intensity);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public Object getParams() {
        return params;
    }

    public void setParams(Object params) {
        this.params = params;
    }

    /** Key that tells cached filtered bitmaps apart. */
    public String getCacheKey() {
        // For class X with thumbnail id 7, strength 100, intensity 80 and progress 0 the key is
        // X's full name followed by "_7_100_80_0"; a change to any of those values gives a new
        // key.
        return getClass().getName() + "_" + getThumbResId() + "_" + strength + "_" + intensity + "_" + progress;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Filter that = (Filter) o;
        // Filters are equal when they share class, id and filterType; strength, intensity and GL
        // state are not compared.
        return id == that.id && filterType == that.filterType;
    }

    @Override
    public int hashCode() {
        // Built from the same fields equals compares, so equal filters hash alike.
        return Objects.hash(getClass().getName(), id, filterType);
    }
}

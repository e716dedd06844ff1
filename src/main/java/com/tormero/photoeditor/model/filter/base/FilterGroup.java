/*
 * Chains filters so that each one draws into an offscreen texture that the next one reads. filters
 * keeps what was added, and updateMergedFilters flattens nested groups into mergedFilters, which
 * is the list that gets drawn. onOutputSizeChanged builds one framebuffer per link between merged
 * filters, taking the count from mergedFilters at that moment. onDraw draws nothing until those
 * framebuffers exist. The group compiles a pass-through program of its own in onInit, but its
 * onDraw never draws with it.
 */
package com.tormero.photoeditor.model.filter.base;

import android.annotation.SuppressLint;
import android.opengl.GLES20;

import com.tormero.photoeditor.model.effects.TexCoords;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs several filters one after another: each filter but the last draws into a framebuffer whose
 * texture feeds the next one. Nested groups are flattened.
 */
public class FilterGroup extends Filter {
    protected List<Filter> filters;
    protected List<Filter> mergedFilters;
    private int[] frameBuffers;
    private int[] frameBufferTextures;

    private final FloatBuffer glCubeBuffer;
    private final FloatBuffer glTextureBuffer;
    private final FloatBuffer glTextureFlipBuffer;

    public FilterGroup() {
        this(null);
    }

    public FilterGroup(List<Filter> filters) {
        this.filters = filters;
        // With a null list, mergedFilters stays null until addFilter, so onOutputSizeChanged
        // builds no framebuffers and onDraw draws nothing.
        if (this.filters == null) {
            this.filters = new ArrayList<>();
        } else {
            updateMergedFilters();
        }

        // Direct buffers in native byte order, four bytes per float, so GL can read them; they are
        // used for every filter after the first.
        glCubeBuffer = ByteBuffer.allocateDirect(TexCoords.CUBE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        glCubeBuffer.put(TexCoords.CUBE).position(0);

        glTextureBuffer = ByteBuffer.allocateDirect(TexCoords.NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        glTextureBuffer.put(TexCoords.NO_ROTATION).position(0);

        // Texture coordinates for the last filter when the merged count is even, as chosen in
        // onDraw.
        float[] flipTexture = TexCoords.getRotation(com.tormero.photoeditor.model.effects.Rotation.NORMAL, false, true);
        glTextureFlipBuffer = ByteBuffer.allocateDirect(flipTexture.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        glTextureFlipBuffer.put(flipTexture).position(0);
    }

    public void addFilter(Filter aFilter) {
        if (aFilter == null) {
            return;
        }
        filters.add(aFilter);
        updateMergedFilters();
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Only direct children are initialised here; a nested group initialises its own children
        // through its own init.
        for (Filter filter : filters) {
            filter.init();
        }
    }

    @Override
    protected void onDestroy() {
        destroyFramebuffers();
        for (Filter filter : filters) {
            filter.destroy();
        }
        super.onDestroy();
    }

    private void destroyFramebuffers() {
        if (frameBufferTextures != null) {
            GLES20.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
            frameBufferTextures = null;
        }
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBuffers = null;
        }
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        if (frameBuffers != null) {
            destroyFramebuffers();
        }

        int size = filters.size();
        // Only direct children get the size; a nested group then builds its own framebuffers,
        // while drawing here uses the flattened list.
        for (int i = 0; i < size; i++) {
            filters.get(i).onSizeChanged(width, height);
        }

        if (mergedFilters != null && mergedFilters.size() > 0) {
            size = mergedFilters.size();
            // One framebuffer fewer than filters, because the last filter draws to whatever target
            // the caller has bound: three merged filters give two framebuffers, and one filter
            // gives none.
            frameBuffers = new int[size - 1];
            frameBufferTextures = new int[size - 1];

            for (int i = 0; i < size - 1; i++) {
                GLES20.glGenFramebuffers(1, frameBuffers, i);
                GLES20.glGenTextures(1, frameBufferTextures, i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTextures[i]);
                // An empty RGBA texture the size of the output, with linear filtering and edge
                // clamping, attached below as the framebuffer's colour target.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D, frameBufferTextures[i], 0);

                // Unbinding leaves drawing on the default target once setup is done.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
        }
    }

    @SuppressLint("WrongCall")
    @Override
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
        // The framebuffer arrays exist only after onOutputSizeChanged has run.
        if (!isInitialized() || frameBuffers == null || frameBufferTextures == null) {
            return;
        }
        if (mergedFilters != null) {
            int size = mergedFilters.size();
            int previousTexture = textureId;
            for (int i = 0; i < size; i++) {
                Filter filter = mergedFilters.get(i);
                boolean isNotLast = i < size - 1;
                if (isNotLast) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
                    GLES20.glClearColor(0, 0, 0, 0);
                }

                // The first filter uses the caller's buffers; later ones read framebuffer textures
                // through the group's buffers, and the last picks the flip buffer for an even
                // count such as 2 and the plain one for an odd count such as 3.
                if (i == 0) {
                    filter.onDraw(previousTexture, cubeBuffer, textureBuffer);
                } else if (i == size - 1) {
                    filter.onDraw(previousTexture, glCubeBuffer, (size % 2 == 0) ? glTextureFlipBuffer : glTextureBuffer);
                } else {
                    filter.onDraw(previousTexture, glCubeBuffer, glTextureBuffer);
                }

                if (isNotLast) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    // The texture just rendered becomes the next filter's input, so filter 1 reads
                    // frameBufferTextures[0].
                    previousTexture = frameBufferTextures[i];
                }
            }
        }
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public List<Filter> getMergedFilters() {
        return mergedFilters;
    }

    /**
     * Rebuilds mergedFilters in place, so a list obtained from getMergedFilters sees the change:
     * [A, group(B, C), D] becomes [A, B, C, D], and nested groups with no filters add nothing.
     */
    public void updateMergedFilters() {
        if (filters == null) {
            return;
        }

        if (mergedFilters == null) {
            mergedFilters = new ArrayList<>();
        } else {
            mergedFilters.clear();
        }

        List<Filter> groupFilters;
        for (Filter filter : filters) {
            if (filter instanceof FilterGroup) {
                ((FilterGroup) filter).updateMergedFilters();
                groupFilters = ((FilterGroup) filter).getMergedFilters();
                if (groupFilters == null || groupFilters.isEmpty()) {
                    continue;
                }
                mergedFilters.addAll(groupFilters);
                continue;
            }
            mergedFilters.add(filter);
        }
    }
}

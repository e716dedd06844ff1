package com.tormero.face.camera;

import android.graphics.Rect;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera1 parameter helpers for Camera1Renderer: flash, preview size, exposure and focus areas.
 */
final class CameraHelper {

    // Preview ratios for the resize modes 0 (full screen), 1 (4:3) and 2 (1:1, cut from 4:3)
    private static final float[] RATIOS = {16f / 9f, 4f / 3f, 4f / 3f};
    private static final int MAX_PREVIEW_WIDTH = 1920;

    private CameraHelper() {
    }

    static boolean isFlashSupported(Camera.Parameters parameters) {
        List<String> modes = parameters == null ? null : parameters.getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    static void setFlashMode(Camera.Parameters parameters, String mode) {
        List<String> modes = parameters == null ? null : parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
        }
    }

    /**
     * Picks the largest supported preview size, at most 1920 wide, whose ratio is closest to the
     * ratio of the resize mode, sets it and returns {width, height}.
     */
    static int[] computePreviewSize(Camera.Parameters parameters, int resizeMode) {
        float ratio = RATIOS[resizeMode >= 0 && resizeMode < RATIOS.length ? resizeMode : 0];
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (size.width > MAX_PREVIEW_WIDTH) continue;
                float diff = Math.abs(size.width / (float) size.height - ratio);
                if (best == null || diff < bestDiff - 0.01f
                        || (diff < bestDiff + 0.01f && size.width > best.width)) {
                    best = size;
                    bestDiff = Math.min(diff, bestDiff);
                }
            }
        }
        if (best == null) {
            best = parameters.getPreviewSize();
        }
        parameters.setPreviewSize(best.width, best.height);
        return new int[]{best.width, best.height};
    }

    /**
     * Maps exposure 0..1 onto the camera's exposure compensation range; 0.5 is the middle.
     */
    static void setExposure(Camera camera, float exposure) {
        if (camera == null) return;
        try {
            Camera.Parameters parameters = camera.getParameters();
            int min = parameters.getMinExposureCompensation();
            int max = parameters.getMaxExposureCompensation();
            if (min == 0 && max == 0) return;
            parameters.setExposureCompensation(Math.round(min + (max - min) * exposure));
            camera.setParameters(parameters);
        } catch (RuntimeException ignored) {
        }
    }

    static void setParameters(Camera camera, Camera.Parameters parameters) {
        if (camera == null || parameters == null) return;
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Focuses and meters on a square of focusSize view pixels around (x, y) of a viewWidth x
     * viewHeight view showing the (landscape) preview rotated to portrait; the front camera is
     * mirrored. The listener gets the focus result together with isCancelFocus.
     */
    static void setFocus(Camera camera, float x, float y, int viewWidth, int viewHeight,
                         int previewWidth, int previewHeight, int focusSize, boolean front,
                         CameraFocusListener listener, boolean isCancelFocus) {
        if (camera == null || viewWidth <= 0 || viewHeight <= 0) return;
        try {
            Camera.Parameters parameters = camera.getParameters();
            // Portrait view to sensor coordinates (-1000..1000): the view's y runs along the
            // sensor's x, the view's x against the sensor's y, mirrored for the front camera.
            int centerX = Math.round(y / viewHeight * 2000f - 1000f);
            int centerY = Math.round((front ? x / viewWidth : 1f - x / viewWidth) * 2000f - 1000f);
            int half = Math.max(50, Math.round(focusSize * 1000f / viewWidth));
            Rect rect = new Rect(clamp(centerX - half), clamp(centerY - half),
                    clamp(centerX + half), clamp(centerY + half));
            List<Camera.Area> areas = new ArrayList<>();
            areas.add(new Camera.Area(rect, 1000));
            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(areas);
            }
            if (parameters.getMaxNumMeteringAreas() > 0) {
                parameters.setMeteringAreas(areas);
            }
            List<String> modes = parameters.getSupportedFocusModes();
            boolean autoFocus = modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
            if (autoFocus) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.cancelAutoFocus();
            camera.setParameters(parameters);
            if (autoFocus) {
                camera.autoFocus((success, c) -> {
                    if (listener != null) listener.onCameraFocus(success, isCancelFocus);
                });
            } else if (listener != null) {
                listener.onCameraFocus(false, isCancelFocus);
            }
        } catch (RuntimeException e) {
            if (listener != null) listener.onCameraFocus(false, isCancelFocus);
        }
    }

    private static int clamp(int v) {
        return Math.max(-1000, Math.min(1000, v));
    }
}

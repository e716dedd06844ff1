package com.faceunity.a.o;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;

/** Stand-in for the FaceUnity SDK's camera helpers (shrunk name com.faceunity.a.o.b). */
public final class b_2 {
    private b_2() {
    }

    public static final class a_5 {
        /** Sets the display orientation of the camera for the current screen rotation. */
        public static void a(Context context, int cameraId, Camera camera) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int rotation = wm == null ? Surface.ROTATION_0 : wm.getDefaultDisplay().getRotation();
            int degrees = rotation * 90;
            int result = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (360 - (info.orientation + degrees) % 360) % 360
                    : (info.orientation - degrees + 360) % 360;
            camera.setDisplayOrientation(result);
        }

        /** Chooses continuous focus when the camera has it. */
        public static void a(Camera.Parameters parameters) {
            List<String> modes = parameters.getSupportedFocusModes();
            if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            else if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }

        /** Chooses the supported preview fps range closest to fps. */
        public static void a(Camera.Parameters parameters, int fps) {
            List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
            if (ranges == null || ranges.isEmpty())
                return;
            int[] best = null;
            for (int[] range : ranges) {
                if (best == null || Math.abs(range[1] - fps * 1000) < Math.abs(best[1] - fps * 1000))
                    best = range;
            }
            parameters.setPreviewFpsRange(best[0], best[1]);
        }

        /** Applies the parameters; a camera that refuses them keeps its old ones. */
        public static void a(Camera camera, Camera.Parameters parameters) {
            try {
                camera.setParameters(parameters);
            } catch (RuntimeException e) {
                d.e("CameraUtils", "setParameters: " + e.getMessage());
            }
        }
    }
}

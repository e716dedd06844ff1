/*
 * Static, non-final settings that any caller can overwrite: relative paths of three processor
 * bundles under a model folder, plus a mode number, an enabled flag and an extra path.
 */
package com.tormero.face.util;

import java.io.File;

public class ModelConfig {

    public static String faceBundlePath = "model" + File.separator + "ai_face_processor.bundle";

    public static String handBundlePath = "model" + File.separator + "ai_hand_processor.bundle";

    public static String humanBundlePath = "model" + File.separator + "ai_human_processor.bundle";

    public static int defaultMode = 1;

    public static boolean enabled = false;

    public static String extraPath = "";

}

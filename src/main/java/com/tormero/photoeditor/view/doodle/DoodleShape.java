package com.tormero.photoeditor.view.doodle;

/**
 * Stroke shapes; HAND_WRITE follows the finger.
 */
public enum DoodleShape {
    HAND_WRITE
}

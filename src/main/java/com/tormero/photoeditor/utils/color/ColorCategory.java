package com.tormero.photoeditor.utils.color;

/**
 * The two colour lists of the pickers: plain colours and gradients.
 */
public enum ColorCategory {
    COLOR, GRADIENT_COLOR
}

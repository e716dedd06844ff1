/*
 * Names the four editable curves: the combined one and one for each of the red, green and blue
 * channels.
 */
package com.tormero.photoeditor.view.editor.curve;

public enum ChannelType {
    RGB, R, G, B
}

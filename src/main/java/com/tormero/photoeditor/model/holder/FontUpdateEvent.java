package com.tormero.photoeditor.model.holder;

/**
 * Bus event: the font list changed; font lists reload.
 */
public class FontUpdateEvent {
}

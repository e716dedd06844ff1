package com.tormero.photoeditor.model.holder;

/**
 * Bus event: the mosaic brush or eraser changed (reaches the RecentStickerEvent subscribers,
 * which refresh their checks).
 */
public class MosaicStateEvent extends RecentStickerEvent {
}

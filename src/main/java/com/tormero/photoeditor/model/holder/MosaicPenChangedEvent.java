package com.tormero.photoeditor.model.holder;

/**
 * Bus event: the mosaic pen changed (reaches the RecentStickerEvent subscribers, which refresh
 * their checks).
 */
public class MosaicPenChangedEvent extends RecentStickerEvent {
}

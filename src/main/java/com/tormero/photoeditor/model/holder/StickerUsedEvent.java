package com.tormero.photoeditor.model.holder;

/**
 * Bus event: a sticker was used (reaches the RecentStickerEvent subscribers).
 */
public class StickerUsedEvent extends RecentStickerEvent {
}

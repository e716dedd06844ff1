package com.tormero.photoeditor.model.holder;

/**
 * Bus event: a sticker was added (reaches the RecentStickerEvent subscribers).
 */
public class StickerChangeHolder extends RecentStickerEvent {
}

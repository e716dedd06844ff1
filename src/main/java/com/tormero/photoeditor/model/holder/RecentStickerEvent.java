package com.tormero.photoeditor.model.holder;

/**
 * Bus event: the recently used stickers changed; history lists reload.
 */
public class RecentStickerEvent {
}

/*
 * Holds one StickerItem, given at construction and never replaced.
 */
package com.tormero.face.beauty;

import com.tormero.face.entity.StickerItem;

/**
 * 贴纸
 */
public class StickerHolder {

    private StickerItem sticker;

    public StickerHolder(StickerItem sticker) {
        this.sticker = sticker;
    }

}

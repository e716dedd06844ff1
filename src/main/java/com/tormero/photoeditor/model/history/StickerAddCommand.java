/*
 * History entry that keeps only one sticker reference; execute does nothing, so undo or redo
 * handling works from getSticker.
 */
package com.tormero.photoeditor.model.history;

import com.tormero.photoeditor.view.sticker.base.StickerItem2;

public class StickerAddCommand implements Command {

    private StickerItem2 sticker;

    public StickerAddCommand(StickerItem2 sticker) {
        this.sticker = sticker;
    }

    public StickerItem2 getSticker() {
        return sticker;
    }

    @Override
    public void execute() {
        // do nothing
    }

}

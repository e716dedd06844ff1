/*
 * Holds a sticker with start and end transform snapshots; the setters copy values into the
 * command's own Matrix objects through Matrix.set, so later changes to the caller's matrices do
 * not leak in, and execute does nothing.
 */
package com.tormero.photoeditor.model.history;

import android.graphics.Matrix;

import com.tormero.photoeditor.view.sticker.base.StickerItem2;

public class MatrixCommand implements Command {

    private StickerItem2 sticker;
    private Matrix startMatrix = new Matrix();
    private Matrix endMatrix = new Matrix();

    public MatrixCommand(StickerItem2 sticker) {
        this.sticker = sticker;
    }

    public StickerItem2 getSticker() {
        return sticker;
    }

    public void setStartMatrix(Matrix src) {
        this.startMatrix.set(src);
    }

    public Matrix getStartMatrix() {
        return startMatrix;
    }

    public void setEndMatrix(Matrix src) {
        this.endMatrix.set(src);
    }

    public Matrix getEndMatrix() {
        return endMatrix;
    }

    @Override
    public void execute() {
        //nothing
    }
}

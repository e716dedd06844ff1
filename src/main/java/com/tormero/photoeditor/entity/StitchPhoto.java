package com.tormero.photoeditor.entity;

import android.content.Context;
import android.graphics.Rect;

/**
 * A photo of the stitch editor: its filters, turn and flips, the size it may take, the part
 * clipped off each edge and where it shows.
 */
public class StitchPhoto extends FilteredPhoto {
    private int maxWidth;
    private int maxHeight;
    private int clipLeft;
    private int clipTop;
    private int clipRight;
    private int clipBottom;
    private final Rect showRect = new Rect();

    public StitchPhoto(Context context, Photo photo) {
        super(context, photo);
    }

    public void rotate(Context context) {
        transformation = transformation.copyWithTransform(context, 90, false, false);
    }

    public void hFlip(Context context) {
        transformation = transformation.copyWithTransform(context, 0, true, false);
    }

    public void vFlip(Context context) {
        transformation = transformation.copyWithTransform(context, 0, false, true);
    }

    /** Where the clipped photo shows in the stitch view; the view lays it out. */
    public Rect getShowRect() {
        return showRect;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public int getClipLeft() {
        return clipLeft;
    }

    public void setClipLeft(int clipLeft) {
        this.clipLeft = clipLeft;
    }

    public int getClipTop() {
        return clipTop;
    }

    public void setClipTop(int clipTop) {
        this.clipTop = clipTop;
    }

    public int getClipRight() {
        return clipRight;
    }

    public void setClipRight(int clipRight) {
        this.clipRight = clipRight;
    }

    public int getClipBottom() {
        return clipBottom;
    }

    public void setClipBottom(int clipBottom) {
        this.clipBottom = clipBottom;
    }
}

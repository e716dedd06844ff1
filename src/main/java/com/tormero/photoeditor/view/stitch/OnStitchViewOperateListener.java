/*
 * Callback contract with one method, which receives the StitchPhoto that a selection reports.
 */
package com.tormero.photoeditor.view.stitch;

import com.tormero.photoeditor.entity.StitchPhoto;

public interface OnStitchViewOperateListener {
    void onSelect(StitchPhoto stitchPhoto);
}

package com.tormero.photoeditor.model.holder;

/**
 * Bus event: frame downloads or choices changed; frame lists refresh.
 */
public class FrameRefreshEvent extends FrameRefreshHolder {
}

/*
 * Wraps one FrameBean.Frame set at construction and exposes it only through a getter.
 */
package com.tormero.photoeditor.model.holder;

import com.tormero.photoeditor.entity.FrameBean;

public class FrameHolder {
    private FrameBean.Frame frame;
    
    public FrameHolder(FrameBean.Frame frame) {
        this.frame = frame;
    }
    
    public FrameBean.Frame getFrame() {
        return frame;
    }
}

package com.tormero.photoeditor.model.event;

import com.tormero.photoeditor.entity.FrameBean;
import com.tormero.photoeditor.model.holder.FrameRefreshEvent;

/**
 * Bus event: a frame was picked in the frame category dialog (reaches the FrameRefreshEvent
 * subscribers).
 */
public class FrameSelectEvent extends FrameRefreshEvent {
    private final FrameBean.Frame frame;

    public FrameSelectEvent(FrameBean.Frame frame) {
        this.frame = frame;
    }

    public FrameBean.Frame getFrame() {
        return frame;
    }
}

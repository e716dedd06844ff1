/*
 * History entry pairing an old and a new FrameBean.Frame, stored as given; execute does nothing,
 * so applying either frame on undo or redo falls to the code that reads the getters.
 */
package com.tormero.photoeditor.model.history;

import com.tormero.photoeditor.entity.FrameBean;

public class FrameCommand implements Command {

    private FrameBean.Frame oldFrame;

    private FrameBean.Frame newFrame;

    public FrameCommand(FrameBean.Frame oldFrame, FrameBean.Frame newFrame) {
        this.oldFrame = oldFrame;
        this.newFrame = newFrame;
    }

    public FrameBean.Frame getOldFrame() {
        return oldFrame;
    }

    public FrameBean.Frame getNewFrame() {
        return newFrame;
    }

    @Override
    public void execute() {
        //do nothing
    }
}

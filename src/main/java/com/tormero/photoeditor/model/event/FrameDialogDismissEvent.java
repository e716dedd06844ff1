package com.tormero.photoeditor.model.event;

/**
 * Bus event: the frame category dialog closed (reaches the FrameRefreshEvent subscribers).
 */
public class FrameDialogDismissEvent extends com.tormero.photoeditor.model.holder.FrameRefreshEvent {
}

package com.tormero.photoeditor.model.holder;

/**
 * Bus event: the decorate resources changed; lists reload.
 */
public class DecorateUpdateEvent extends com.tormero.photoeditor.model.event.DecorateUpdateEvent {
}

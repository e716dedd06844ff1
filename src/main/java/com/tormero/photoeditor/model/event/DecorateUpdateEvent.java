package com.tormero.photoeditor.model.event;

/**
 * Bus event: the decorate (shop) resources changed; lists reload.
 */
public class DecorateUpdateEvent {
}

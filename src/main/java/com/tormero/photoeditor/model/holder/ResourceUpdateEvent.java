package com.tormero.photoeditor.model.holder;

/**
 * Bus event: the shop resources changed; lists reload.
 */
public class ResourceUpdateEvent extends ResourceUpdateHolder {
}

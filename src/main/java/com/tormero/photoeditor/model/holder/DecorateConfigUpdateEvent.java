package com.tormero.photoeditor.model.holder;

/**
 * Bus event: a new decorate config arrived (reaches the DecorateUpdateEvent subscribers).
 */
public class DecorateConfigUpdateEvent extends DecorateUpdateEvent {
}

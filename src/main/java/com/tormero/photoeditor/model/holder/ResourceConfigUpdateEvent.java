package com.tormero.photoeditor.model.holder;

/**
 * Bus event: a new resource config arrived (reaches the ResourceUpdateEvent subscribers).
 */
public class ResourceConfigUpdateEvent extends ResourceUpdateEvent {
}

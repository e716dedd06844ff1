package com.tormero.photoeditor.model.holder;

/**
 * Bus event: a new font config arrived (reaches the FontUpdateEvent subscribers).
 */
public class FontConfigUpdateEvent extends FontUpdateEvent {
}

package com.tormero.photoeditor.model.holder;

/**
 * Bus event: a new template config arrived (reaches the TemplateUpdateEvent subscribers).
 */
public class TemplateConfigUpdateEvent extends TemplateUpdateEvent {
}

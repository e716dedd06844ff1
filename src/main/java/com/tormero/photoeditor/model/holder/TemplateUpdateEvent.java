package com.tormero.photoeditor.model.holder;

/**
 * Bus event: the template list changed; template lists reload.
 */
public class TemplateUpdateEvent {
}

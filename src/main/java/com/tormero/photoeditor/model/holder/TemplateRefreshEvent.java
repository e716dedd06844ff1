package com.tormero.photoeditor.model.holder;

/**
 * Bus event: template downloads may have changed; lists refresh their states.
 */
public class TemplateRefreshEvent {
}

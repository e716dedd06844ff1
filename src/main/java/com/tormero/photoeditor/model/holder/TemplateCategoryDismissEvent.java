package com.tormero.photoeditor.model.holder;

/**
 * Bus event: the template category dialog closed (reaches the TemplateRefreshEvent subscribers).
 */
public class TemplateCategoryDismissEvent extends TemplateRefreshEvent {
}

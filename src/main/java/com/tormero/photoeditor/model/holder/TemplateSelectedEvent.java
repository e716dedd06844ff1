package com.tormero.photoeditor.model.holder;

import com.tormero.photoeditor.entity.TemplateBean;

/**
 * Bus event: a template was picked in the category dialog (reaches the TemplateSelectEvent
 * subscribers).
 */
public class TemplateSelectedEvent extends TemplateSelectEvent {

    public TemplateSelectedEvent(TemplateBean.Template template) {
        super(template);
    }
}

package com.tormero.photoeditor.model.holder;

import com.tormero.photoeditor.entity.TemplateBean;

/**
 * Bus event: a poster template was picked.
 */
public class TemplateSelectEvent {
    private final TemplateBean.Template template;

    public TemplateSelectEvent(TemplateBean.Template template) {
        this.template = template;
    }

    public TemplateBean.Template getTemplate() {
        return template;
    }
}

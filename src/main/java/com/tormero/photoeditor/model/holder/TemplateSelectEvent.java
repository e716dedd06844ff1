package com.tormero.photoeditor.model.holder;

import com.tormero.photoeditor.entity.TemplateBean;

/**
 * Bus event: a poster template was picked (reaches the TemplateHolder subscribers too).
 */
public class TemplateSelectEvent extends TemplateHolder {

    public TemplateSelectEvent(TemplateBean.Template template) {
        super(template);
    }
}

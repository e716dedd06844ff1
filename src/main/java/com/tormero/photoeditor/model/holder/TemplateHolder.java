/*
 * Wraps one TemplateBean.Template set at construction and exposes it only through a getter.
 */
package com.tormero.photoeditor.model.holder;

import com.tormero.photoeditor.entity.TemplateBean;

public class TemplateHolder {
    private TemplateBean.Template template;

    public TemplateHolder(TemplateBean.Template frame) {
        this.template = frame;
    }

    public TemplateBean.Template getTemplate() {
        return template;
    }
}

/*
 * Selects templates from a TemplateBean by category name. "All" yields the bean's whole template
 * list. "Hot" gathers the hot-flagged templates from every other category. Any other name keeps
 * only the templates whose type string matches it exactly.
 */
package com.tormero.photoeditor.view.template;

import com.tormero.photoeditor.entity.TemplateBean;

import java.util.ArrayList;
import java.util.List;

public class TemplateFilter {
    private static List<TemplateBean.Template> getHotTemplates(TemplateBean bean) {
        List<TemplateBean.Template> list = new ArrayList<>();
        for(TemplateBean.Type type : bean.getTypes()) {
            // Hot and All are skipped for two reasons: asking getTemplatesByType for "Hot" would
            // recurse back into this method, and "All" would add every hot template a second time.
            if(type.getType().equals("Hot") || type.getType().equals("All")) {
                continue;
            }

            List<TemplateBean.Template> result = getTemplatesByType(bean, type.getType());

            for(TemplateBean.Template template : result) {
                if(template.isHot()) {
                    list.add(template);
                }
            }
        }

        return list;
    }

    public static List<TemplateBean.Template> getTemplatesByType(TemplateBean bean, String type) {
        if(type.equals("All")) {
            return getAllTemplates(bean);
        }

        if(type.equals("Hot")) {
            return getHotTemplates(bean);
        }

        List<TemplateBean.Template> list = new ArrayList<>();
        for(TemplateBean.Template template : bean.getTemplates()) {
            if(template.getType().equals(type)) {
                list.add(template);
            }
        }

        return list;
    }

    private static List<TemplateBean.Template> getAllTemplates(TemplateBean bean) {
        // The bean's list is returned as it is, with no new list built as in the other branches.
        return bean.getTemplates();
    }
}

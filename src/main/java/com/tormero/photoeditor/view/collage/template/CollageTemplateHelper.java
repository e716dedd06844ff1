package com.tormero.photoeditor.view.collage.template;

/**
 * Rules read from a template's cells.
 */
public class CollageTemplateHelper {

    /**
     * Rounded corners apply only to templates made of rectangular cells without decorative
     * shapes.
     */
    public static boolean supportRadius(Template template) {
        if (template == null || template.getShapeInfo() != null) {
            return false;
        }
        for (LayoutInfo info : template.getLayoutInfo()) {
            if (info.getType() != 0) {
                return false;
            }
        }
        return true;
    }
}

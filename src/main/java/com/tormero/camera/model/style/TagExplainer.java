/*
 * Callback that applyToTags calls for each tagged view, with the style and the tag.
 */
package com.tormero.camera.model.style;

import android.view.View;

public interface TagExplainer {
    void explainTag(PanelStyle style, Object tag, View tagParent);
}

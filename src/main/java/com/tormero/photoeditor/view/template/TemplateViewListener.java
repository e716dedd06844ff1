/*
 * Click and long-click callbacks a cell view reports to its container.
 */
package com.tormero.photoeditor.view.template;

public interface TemplateViewListener {

    void onClickView(TemplateView templateView);

    void onLongClickView(TemplateView templateView);
}

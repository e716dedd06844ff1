/*
 * Callbacks for selecting an empty or filled template cell, or clearing the selection.
 */
package com.tormero.photoeditor.view.template;

public interface TemplateOperationListener {

    void onEmptyViewClick();

    void onFilledViewClick();

    void onDeselect();
}

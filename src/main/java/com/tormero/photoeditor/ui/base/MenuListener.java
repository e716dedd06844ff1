/*
 * Callback that MenuSwitcher fires when a page is shown or hidden.
 */
package com.tormero.photoeditor.ui.base;

public interface MenuListener {
    void onPageShow(MenuPage page);

    void onPageHide(MenuPage page);
}

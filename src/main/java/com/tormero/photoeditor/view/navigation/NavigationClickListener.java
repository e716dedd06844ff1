/*
 * Callback that receives the index of a clicked navigation item.
 */
package com.tormero.photoeditor.view.navigation;

public interface NavigationClickListener {
    void onNavigationClick(int index);
}

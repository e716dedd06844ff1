/*
 * Callback that receives an EditItem after it has changed.
 */
package com.tormero.photoeditor.view.cutout.edit;

public interface ItemListener {//元素监听接口（改变）
    void onItemChanged(EditItem item);
}

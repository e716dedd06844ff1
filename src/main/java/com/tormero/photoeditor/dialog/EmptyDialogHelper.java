/*
 * Offers one method that does nothing and holds no state.
 */
package com.tormero.photoeditor.dialog;

public class EmptyDialogHelper {

    public void noOp() {}

}

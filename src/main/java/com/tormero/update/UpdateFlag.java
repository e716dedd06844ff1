/*
 * Mutable boolean holder handed to UpdateCheckListener as an update-check result.
 */
package com.tormero.update;

public class UpdateFlag {
    private boolean flag;

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}

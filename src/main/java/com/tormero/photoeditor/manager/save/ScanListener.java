/*
 * Callback reporting whether a scan succeeded, plus the paths involved.
 */
package com.tormero.photoeditor.manager.save;

import java.util.ArrayList;

public interface ScanListener {
    void onScanResult(boolean success, ArrayList<String> paths);
}

/*
 * Two-step image sink: openStream supplies the output, and finish closes it, then commits or rolls
 * back.
 */
package com.tormero.photoeditor.manager.save;

import java.io.FileNotFoundException;
import java.io.OutputStream;

public interface SaveTarget {
    OutputStream openStream() throws FileNotFoundException;

    void finish(OutputStream stream, boolean success);
}

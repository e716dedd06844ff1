/*
 * Contract for every history entry; HistoryManager calls execute on each redo entry just before
 * discarding it.
 */
package com.tormero.photoeditor.model.history;

public interface Command {
    void execute();
}

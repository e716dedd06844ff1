package com.tormero.photoeditor.model.history;

/**
 * A command that leads to a new state; HistoryManager remembers the hash of the state pushed with
 * pushWithState(command, true).
 */
public interface StateCommand extends Command {
    Object getNewState();
}

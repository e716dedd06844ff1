/*
 * Keeps one shared undo/redo history as two stacks of Command objects. A push adds to the undo
 * stack, calls execute on each waiting redo entry and empties the redo stack. Undo and redo only
 * move the top entry across and return it, so the caller applies or reverts its effect. Push, undo
 * and redo report both stack sizes to the registered listener.
 */
package com.tormero.photoeditor.model.history;

import java.util.Stack;

public class HistoryManager {

    private static HistoryManager instance;

    private Stack<Command> undoStack = new Stack<>();

    private Stack<Command> redoStack = new Stack<>();

    private int savedHash;

    private StackChangeListener listener;

    private HistoryManager() {}

    public static HistoryManager getInstance() {
        if (instance == null) {
            synchronized (HistoryManager.class) {
                if (instance == null) {
                    instance = new HistoryManager();
                }
            }
        }
        return instance;
    }

    private void flushRedoStack() {
        for (Command command : redoStack) {
            command.execute();
        }
        redoStack.clear();
    }

    public void push(Command command) {
        pushWithState(command, false);
    }

    /**
     * With state true and a StateCommand, savedHash becomes the hashCode of its new state;
     * otherwise savedHash keeps its previous value.
     */
    public void pushWithState(Command command, boolean state) {
        if (state) {
            if (command instanceof StateCommand) {
                savedHash = ((StateCommand)command).getNewState().hashCode();
            }
        }
        undoStack.push(command);
        flushRedoStack();
        if (listener != null) {
            listener.onStackChanged(undoStack.size(), redoStack.size());
        }
    }


    public void setListener(StackChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Stack.pop throws EmptyStackException on an empty stack, so callers check the undo count
     * first; redo has the same rule.
     */
    public Command undo() {
        Command command = undoStack.pop();
        redoStack.push(command);

        if (listener != null) {
            listener.onStackChanged(undoStack.size(), redoStack.size());
        }

        return command;
    }

    public Command redo() {
        Command command = redoStack.pop();
        undoStack.push(command);

        if (listener != null) {
            listener.onStackChanged(undoStack.size(), redoStack.size());
        }

        return command;
    }

    public int getSavedHash() {
        return savedHash;
    }


    /**
     * Drops the listener without a final onStackChanged call, so one must be set again after a
     * reset.
     */
    public void reset() {
        savedHash = 0;
        undoStack.clear();
        redoStack.clear();
        setListener(null);
    }

    public interface StackChangeListener {
        void onStackChanged(int undoCount, int redoCount);
    }
}

/*
 * Walks HistoryManager's undo and redo stacks with image-change commands and checks the counts its
 * listener receives after each step.
 */
package com.tormero.photoeditor.model.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;

public class HistoryManagerTest {

    @After
    public void tearDown() {
        // HistoryManager is a singleton, so it is reset after each test to keep stacks and
        // listener from leaking into the next.
        HistoryManager.getInstance().reset();
    }

    @Test
    public void undoAndRedoWalkTheImageChanges() {
        HistoryManager history = HistoryManager.getInstance();
        // An array, since the lambda can only capture effectively final locals; index 0 holds the
        // undo count and 1 the redo count.
        final int[] counts = new int[2];
        history.setListener((undoCount, redoCount) -> {
            counts[0] = undoCount;
            counts[1] = redoCount;
        });
        ImageChangeCommand first = new ImageChangeCommand("a.jpg", "b.jpg");
        ImageChangeCommand second = new ImageChangeCommand("b.jpg", "c.jpg");
        history.pushWithState(first, true);
        history.push(second);

        // Undo returns the latest command, second, whose old path is b.jpg; that leaves one
        // command to undo and one to redo.
        ImageChangeCommand undone = (ImageChangeCommand) history.undo();
        assertEquals("b.jpg", undone.getOldPath());
        assertEquals(1, counts[0]);
        assertEquals(1, counts[1]);
        assertSame(first, history.undo());
        // The autofix state was saved with the first change.
        assertEquals(first.getNewPath().hashCode(), history.getSavedHash());

        assertSame(first, history.redo());
        // Still 1 after the redo, because second can still be redone.
        assertEquals(1, counts[1]);
        // A new change drops what could still be redone.
        history.push(new ImageChangeCommand("b.jpg", "d.jpg"));
        assertEquals(2, counts[0]);
        assertEquals(0, counts[1]);
    }
}

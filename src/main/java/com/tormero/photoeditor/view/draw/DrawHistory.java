/*
 * Keeps the drawing's undo and redo history as bitmap snapshots in temporary files, shared through
 * one lazily created instance. push copies the bitmap, records a new path on the undo stack,
 * discards the redo entries and their files, notifies the listener and saves the copy on a
 * background executor. undo and redo only move paths between the stacks and return the path to
 * show. flush deletes every recorded file, and clear drops the listener and deletes the whole Draw
 * directory.
 */
package com.tormero.photoeditor.view.draw;

import android.graphics.Bitmap;

import com.lb.library.FileUtils;
import com.lb.library.BackgroundExecutor;
import com.tormero.photoeditor.utils.BitmapUtils;
import com.tormero.photoeditor.utils.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 绘制的历史记录
 */
public class DrawHistory {

    /**
     * volatile lets another thread see a fully built object after the unlocked null check in
     * getInstance.
     */
    private static volatile DrawHistory instance;
    //撤销栈
    private Stack<String> undoStack = new Stack<>();
    //重做栈
    private Stack<String> redoStack = new Stack<>();
    //监听
    private StackListener listener;


    private DrawHistory() {
    }

    public static DrawHistory getInstance() {
        if (instance == null) {
            synchronized (DrawHistory.class) {
                // Checked again under the lock so two threads that both passed the first check
                // still create one object.
                if (instance == null) {
                    instance = new DrawHistory();
                }
            }
        }
        return instance;
    }

    private void deleteRedoFiles() {
        if (redoStack.size() == 0) {
            return;
        }

        // Paths are copied out and the stack cleared at once, so counts reported next are already
        // zero while disk deletion runs off the calling thread.
        List<File> undoFiles = new ArrayList<>();
        for (String path : redoStack) {
            undoFiles.add(new File(path));
        }
        redoStack.clear();

        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (File file : undoFiles) {
                    if (file.exists()) {
                        FileUtils.delete(file);
                    }
                }
            }
        });
    }

    private void deleteUndoFiles() {
        if (undoStack.size() == 0) {
            return;
        }

        List<File> undoFiles = new ArrayList<>();
        for (String path : undoStack) {
            undoFiles.add(new File(path));
        }
        undoStack.clear();

        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (File file : undoFiles) {
                    if (file.exists()) {
                        FileUtils.delete(file);
                    }
                }
            }
        });
    }

    private String newFilePath() {
        // The size is read before push adds the new entry, e.g. draw_<millis>_2.tmp while two
        // entries exist, which separates names made in one millisecond.
        String fileName = "draw_" + System.currentTimeMillis() + "_" + undoStack.size() + ".tmp";
        String path = StoragePaths.resolvePath("Draw");
        return path.concat(File.separator).concat(fileName);
    }

    public synchronized void push(final Bitmap bitmap) {
        // The background write saves a mutable ARGB_8888 copy, not the caller's bitmap.
        final Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        final String path = newFilePath();
        undoStack.push(path);

        deleteRedoFiles();

        if (listener != null) {
            listener.onStackChanged(undoStack.size(), redoStack.size());
        }

        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                BitmapUtils.saveBitmap(copy, path);
            }
        });
    }

    public void setListener(StackListener listener) {
        this.listener = listener;
    }

    /**
     * 撤销
     */
    public String undo() {
        // Pops the current state into redo and returns the one below: with [a, b, c] undo returns
        // b, with only [a] it returns null. pop on an empty stack throws EmptyStackException, so
        // callers check the count first.
        String file = undoStack.pop();
        redoStack.push(file);

        if (listener != null) {
            listener.onStackChanged(undoStack.size(), redoStack.size());
        }

        if (undoStack.size() == 0) {
            return null;
        } else {
            return undoStack.peek();
        }
    }

    /**
     * 重做
     */
    public String redo() {
        // Returns the path it moves back, e.g. redo [c] onto [a, b] returns c; an empty redo stack
        // throws.
        String file = redoStack.pop();
        undoStack.push(file);
        if (listener != null) {
            listener.onStackChanged(undoStack.size(), redoStack.size());
        }
        return file;
    }

    /**
     * 清空撤销栈和重做栈，并删除对应的临时文件
     */
    public void flush() {
        deleteRedoFiles();
        deleteUndoFiles();
        if (listener != null) {
            listener.onStackChanged(undoStack.size(), redoStack.size());
        }
    }

    /**
     * No listener call is made here, and the directory is deleted as a whole rather than path by
     * path.
     */
    public void clear() {
        undoStack.clear();
        redoStack.clear();
        setListener(null);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                FileUtils.delete(new File(StoragePaths.resolvePath("Draw")));
            }
        });
    }

    public interface StackListener {
        void onStackChanged(int undo, int redo);
    }
}

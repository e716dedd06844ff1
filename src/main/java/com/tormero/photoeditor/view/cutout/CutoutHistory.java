/*
 * Keeps a disk-backed undo and redo history of cutout results in one process-wide instance. Each
 * pushed bitmap is copied, given a new temp file path under the "Cutout" storage directory and
 * written there on a background executor, while only the paths sit on the two stacks. A push
 * throws away all redo entries and their files; undo and redo move paths between the stacks and
 * return the path whose image should now be shown. Each change reports both stack sizes to an
 * optional listener, and clear empties both stacks, drops the listener and deletes the whole
 * directory.
 */
package com.tormero.photoeditor.view.cutout;

import android.graphics.Bitmap;

import com.lb.library.FileUtils;
import com.lb.library.ThreadUtils;
import com.tormero.photoeditor.utils.BitmapUtils;
import com.tormero.photoeditor.utils.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class CutoutHistory {

    private Stack<String> undoStack;
    private Stack<String> redoStack;
    private StackListener listener;

    // 单例对象
    private static volatile CutoutHistory instance;

    private CutoutHistory() {
        undoStack = new Stack<>();
        redoStack = new Stack<>();
    }

    /**
     * 获取单例对象
     */
    public static CutoutHistory getInstance() {
        // Double-checked locking: the volatile field makes the fully built instance visible to
        // other threads that pass the unsynchronized first check.
        if (instance == null) {
            synchronized (CutoutHistory.class) {
                if (instance == null) {
                    instance = new CutoutHistory();
                }
            }
        }
        return instance;
    }

    /**
     * 删除所有Redo文件
     */
    private void deleteRedoFiles() {
        if (redoStack.size() == 0) {
            return;
        }
        // 列出所有Redo文件路径
        final List<File> redoPathList = new ArrayList<>();
        for (String path : redoStack) {
            redoPathList.add(new File(path));
        }
        redoStack.clear();

        // 后台执行删除任务
        ThreadUtils.BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (File file : redoPathList) {
                    if (file.exists()) {
                        FileUtils.delete(file);
                    }
                }
            }
        });
    }

    /**
     * 创建临时路径
     */
    private String createTempPath() {
        // Millisecond time plus the current undo depth, e.g. cutout_<millis>_3.tmp when three
        // entries already sit below this one.
        String fileName = "cutout_" + System.currentTimeMillis() + "_" + undoStack.size() + ".tmp";
        // 设置保存路径
        String dir = StoragePaths.resolvePath("Cutout");
        return dir.concat(File.separator).concat(fileName);
    }

    /**
     * 添加Bitmap记录到栈中
     */
    public synchronized void pushBitmap(final Bitmap bitmap) {
        // 创建图片副本 --> 创建临时路径 --> 加入undo栈中 --> 删除所有Redo文件 --> 监听器回调 --> 后台保存图片
        final Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        final String path = createTempPath();
        undoStack.push(path);
        deleteRedoFiles();
        if (listener != null) {
            listener.onStackChanged(undoStack.size(), redoStack.size());
        }
        ThreadUtils.BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                BitmapUtils.saveBitmap(copy, path);
            }
        });
    }

    /**
     * 设置监听器
     */
    public void setListener(StackListener listener) {
        this.listener = listener;
    }

    /**
     * 撤销操作
     */
    public String undo() {
        // 弹出undo历史记录 --> 压入redo栈中 --> 监听器回调通知 -->
        String string = undoStack.pop();
        redoStack.push(string);
        if (listener != null) {
            listener.onStackChanged(undoStack.size(), redoStack.size());
        }

        // The top entry is the state before the one just undone; null means no saved state is
        // left, and CutoutView.setCacheFilePath(null) handles that by falling back to the original
        // image.
        if (undoStack.size() == 0) {
            return null;
        }
        return undoStack.peek();
    }

    /**
     * 重做操作
     */
    public String redo() {
        // 检索redo历史记录 --> 压入undo栈中 --> 监听器回调通知
        String string = redoStack.pop();
        undoStack.push(string);
        if (listener != null) {
            listener.onStackChanged(undoStack.size(), redoStack.size());
        }
        return string;
    }

    /**
     * 清空所有记录
     */
    public void clear() {
        undoStack.clear();
        redoStack.clear();

        // The listener is removed as well, so it has to be set again after a clear.
        setListener(null);
        ThreadUtils.BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Deleting the directory removes every history file at once, including files
                // already dropped from both stacks.
                String dir = StoragePaths.resolvePath("Cutout");
                File file = new File(dir);
                FileUtils.delete(file);
            }
        });
    }

    /**
     * 监听器接口
     */
    public interface StackListener {
        void onStackChanged(int undoSize, int redoSize);
    }

}

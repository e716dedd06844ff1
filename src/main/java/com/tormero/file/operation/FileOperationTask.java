/*
 * Runs a list of file operations on a worker thread and posts progress, per-item and completion
 * callbacks to the main looper. run registers the task in a static id map so permission screens
 * can reach it through getById. On API 30+ handleScopedStorage may settle the whole batch up
 * front; otherwise run executes each item, asks once for tree access when an item returns 2, and
 * retries that item. Blocking waits use CountDownLatches that onStartGranted and the on*Result
 * methods release from other threads. pause, resume and cancel share resumeLatch.
 */
package com.tormero.file.operation;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;

import com.lb.library.ActivityTracker;
import com.lb.library.OneTimeFlag;
import com.tormero.file.dialog.ActivityScopeAccredit;
import com.tormero.file.media2.MediaManager;
import com.tormero.file.api.DialogRouter;
import com.tormero.file.api.DialogRouterImpl;
import com.tormero.file.api.TaskUriSource;
import com.tormero.file.operation.content.TaskContentCallback;
import com.tormero.file.util.FileTransferUtils;
import com.tormero.file.permission.ManageAllFileLauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileOperationTask implements Runnable {
    public static abstract class OperationListener {
        public void onItemDone(Operation<? extends TaskUriSource> operation, int index, int total) {
        }

        public void onAllDone(List<Operation<? extends TaskUriSource>> operationList, int successCount) {
        }
    }

    /**
     * Running tasks keyed by taskId and guarded by the class lock. Entries are added at the start
     * of run and removed on each of run's return paths.
     */
    private static final SparseArray<FileOperationTask> tasks = new SparseArray<>(1);
    private final List<Operation<? extends TaskUriSource>> operations;
    private final Context context;
    private final Handler handler;
    /**
     * Derived from elapsedRealtime truncated to int. It is the key used by getById and is passed
     * to every permission request.
     */
    private final int taskId;
    private TaskContentCallback callback;
    private DialogRouter progressCallback;
    private OperationListener listener;
    private final OneTimeFlag cancelSignal;
    private final AtomicBoolean paused;
    /**
     * Released by onStartGranted. While its count is 1, items run with permitted true and the
     * one-time tree-access request is still available.
     */
    private final CountDownLatch startLatch;
    private volatile CountDownLatch resumeLatch; // 只用于暂停场景
    /**
     * These three latches are created on first request and, once released, stay at zero. Later
     * requests of the same kind then return without asking again.
     */
    private CountDownLatch manageLatch;
    private CountDownLatch writeLatch;
    private CountDownLatch deleteLatch;

    /**
     * Set in the SimpleFileOperation branch and overwritten by onDeleteResult; it decides whether
     * that branch reports its items as done.
     */
    private boolean hasPending;
    private boolean mediaAvailable = true;
    private boolean writeAllowed;
    private boolean finished = true;
    private boolean mediaFirst;

    public FileOperationTask(Context context, List<Operation<? extends TaskUriSource>> list) {
        this.context = context;
        this.operations = list;
        this.progressCallback = new DialogRouterImpl();
        this.handler = new Handler(Looper.getMainLooper());
        this.taskId = (int) SystemClock.elapsedRealtime();
        this.cancelSignal = new OneTimeFlag();
        this.paused = new AtomicBoolean(false);
        this.startLatch = new CountDownLatch(1);
        this.resumeLatch = new CountDownLatch(1);
    }

    public FileOperationTask setListener(OperationListener listener) {
        this.listener = listener;
        return this;
    }

    public FileOperationTask setCallback(TaskContentCallback callback) {
        this.callback = callback;
        return this;
    }

    public FileOperationTask setProgressCallback(DialogRouter router) {
        this.progressCallback = router;
        return this;
    }

    public FileOperationTask setMediaFirst(boolean mediaFirst) {
        this.mediaFirst = mediaFirst;
        return this;
    }

    public static FileOperationTask getById(int taskId) {
        synchronized (FileOperationTask.class) {
            return tasks.get(taskId);
        }
    }

    /**
     * Updates are dropped while paused. The paused check happens when the post runs on the main
     * thread, not when it is queued.
     */
    private void notifyProgress(final int done, final int total) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressCallback != null && !paused.get()) {
                    progressCallback.updateProgress(context, taskId, done, total);
                }
            }
        });
    }

    private void notifyItemDone(final Operation<? extends TaskUriSource> operation, final int done, final int total) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onItemDone(operation, done, total);
                }
            }
        });
    }

    /**
     * Blocks while the task is paused and only then reports cancellation. Because cancel also
     * releases the pause, a cancel during a pause returns true at once. A null task never counts
     * as cancelled.
     */
    public static boolean isTaskCancelled(FileOperationTask task) {
        if (task != null) {
            task.waitIfPaused();
            return task.isCancelled();
        }
        return false;
    }

    /**
     * Returns true when the whole batch has been finished here and run must skip the item loop,
     * and false to let the loop run. Only API 30+ without manage-all-files access is handled, and
     * the branch is chosen by the type of the first operation alone.
     */
    private boolean handleScopedStorage(List<Operation<? extends TaskUriSource>> list) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !ManageAllFileLauncher.isManageAllFilesGranted()) {
            // For example, with mediaFirst set and a MediaMoveOperation first, the user is sent to
            // the manage-all-files screen. If access is then granted the loop runs; otherwise
            // every item is committed as failed.
            if (mediaFirst && !(operations.get(0) instanceof SimpleFileOperation) || (!mediaAvailable && (operations.get(0) instanceof SimpleFileOperation))) {
                awaitManageStorage();
                if (Environment.isExternalStorageManager()) {
                    return false;
                } else {
                    notifySkipped();
                    notifyFinished(new ArrayList<>());
                    return true;
                }
            } else if (!mediaAvailable) {
                return false;
            } else if (operations.get(0) instanceof SimpleFileOperation) {
                hasPending = false;
                List<Uri> uris = new ArrayList<>();
                // Items with a uri from slot 1 or from the media lookup go into the delete
                // request. Items without one are kept only if hasWriteAccess passes, which also
                // sets hasPending. For example, with one uri-backed item and one writable item
                // without a uri, both enter list and the request covers one uri.
                for (Operation<? extends TaskUriSource> operation : operations) {
                    Uri uri = operation.getData().getUriAt(1);
                    if (uri == null) {
                        uri = MediaManager.getItemUri(ActivityTracker.getInstance().getApplication(), operation.getPath());
                        if (uri == null) {
                            if (FileTransferUtils.hasWriteAccess(operation.getPath(), this)) {
                                hasPending = true;
                            } else {
                                continue;
                            }
                        } else {
                            uris.add(uri);
                        }
                    } else {
                        uris.add(uri);
                    }
                    list.add(operation);
                }

                if (callback != null) {
                    for (Operation<? extends TaskUriSource> operation : list) {
                        callback.prepareContent(context, operation);
                    }
                }

                // Blocks until onDeleteResult, whose value replaces hasPending. With no uris it
                // returns at once, and hasPending keeps the value set by the loop.
                awaitDeletePermission(uris);
                if (callback != null) {
                    for (Operation<? extends TaskUriSource> operation : list) {
                        callback.commitContent(context, operation, hasPending);
                    }
                }
                notifyFinished(hasPending ? list : new ArrayList<Operation<? extends TaskUriSource>>());
                return true;
            } else if (operations.get(0) instanceof MediaMoveOperation) {
                List<Uri> uris = new ArrayList<>();
                for (Operation<? extends TaskUriSource> operation : operations) {
                    TaskUriSource operationData = operation.getData();
                    // Slot 3 is the same uri that MediaMoveOperation reads in isAlreadyDone. Items
                    // without any uri are left out of the write request, and if none remain the
                    // loop runs normally.
                    Uri uri = operationData.getUriAt(3);
                    if (uri == null) {
                        uri = MediaManager.getItemUri(ActivityTracker.getInstance().getApplication(), operation.getPath());
                    }
                    if (uri == null) continue;
                    uris.add(uri);
                }
                if (uris.isEmpty()) return false;
                writeAllowed = false;
                awaitWritePermission(uris);
                // If access is granted, the normal loop runs. Otherwise every item is committed
                // with false and an empty list is reported.
                if (writeAllowed) return false;
                notifySkipped();
                notifyFinished(new ArrayList<Operation<? extends TaskUriSource>>());
                return true;
            }
        }
        return false;
    }

    /**
     * Returns without asking when the list is null or empty. An interrupt is printed, and the
     * caller continues with hasPending unchanged.
     */
    private void awaitDeletePermission(List<Uri> uriList) {
        try {
            if (uriList == null || uriList.isEmpty()) return;
            if (deleteLatch == null) {
                deleteLatch = new CountDownLatch(1);
            }
            if (deleteLatch.getCount() > 0) {
                ActivityScopeAccredit.requestDeletePermission(context, taskId, uriList);
                deleteLatch.await();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * There is no empty-list check here; handleScopedStorage returns before calling it when no uri
     * was found.
     */
    private void awaitWritePermission(List<Uri> uriList) {
        try {
            if (writeLatch == null) {
                writeLatch = new CountDownLatch(1);
            }
            if (writeLatch.getCount() > 0) {
                ActivityScopeAccredit.requestWritePermission(context, taskId, uriList);
                writeLatch.await();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void notifyFinished(final List<Operation<? extends TaskUriSource>> list) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // list holds the successes, and its size is passed as successCount.
                    listener.onAllDone(list, list.size());
                }
            }
        });
    }

    /**
     * Gives each operation the same prepare-then-commit pair the loop would, committing every item
     * as failed. This way the content callback sees every item even when nothing ran.
     */
    private void notifySkipped() {
        if (callback != null) {
            for (Operation<? extends TaskUriSource> item : operations) {
                callback.prepareContent(context, item);
            }
            for (Operation<? extends TaskUriSource> item : operations) {
                callback.commitContent(context, item, false);
            }
        }
    }

    private void awaitResume() {
        try {
            // pause replaces a latch already released by an earlier resume, so a new pause blocks
            // again.
            resumeLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void awaitManageStorage() {
        try {
            if (manageLatch == null) {
                manageLatch = new CountDownLatch(1);
            }
            if (manageLatch.getCount() > 0) {
                ActivityScopeAccredit.requestManageAllFilePermission(context, taskId);
                manageLatch.await();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void signalResume() {
        if (resumeLatch != null) {
            resumeLatch.countDown();
        }
    }

    public void pause() {
        if (resumeLatch.getCount() <= 0) {
            resumeLatch = new CountDownLatch(1);
        }
        paused.set(true);
    }

    private void removeTask() {
        synchronized (FileOperationTask.class) {
            tasks.remove(taskId);
        }
    }

    public void resume() {
        paused.set(false);
        signalResume();
    }

    /**
     * Clearing paused before releasing resumeLatch lets a worker blocked in waitIfPaused wake and
     * see the cancel flag at its next check.
     */
    public void cancel() {
        paused.set(false);
        cancelSignal.markDone();
        signalResume();
    }

    /**
     * Asks for tree access at most once per task. Once onStartGranted has released startLatch, it
     * returns false without asking, so later items that return 2 are not retried. An interrupt
     * also returns false.
     */
    private boolean retryAfterPermission() {
        try {
            if (startLatch.getCount() <= 0) {
                return false;
            } else {
                notifyStarting();
                startLatch.await();
                return true;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void waitIfPaused() {
        if (paused.get()) {
            awaitResume();
        }
    }

    /**
     * Posts a progress update with -1 values and opens the accreditation screen on the main
     * thread, while the worker waits on startLatch.
     */
    private void notifyStarting() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressCallback != null) {
                    notifyProgress(-1, -1);
                    progressCallback.startAccreditActivity(context, taskId);
                }
            }
        });
    }

    public boolean isCancelled() {
        return this.cancelSignal != null && cancelSignal.isDone();
    }

    public void onStartGranted() {
        if (startLatch != null) {
            startLatch.countDown();
        }
    }

    public void onManageResult() {
        if (manageLatch != null) {
            manageLatch.countDown();
        }
    }

    /**
     * The flag is stored before the latch is released, so the waiting thread reads the user's
     * answer.
     */
    public void onWriteResult(boolean allowed) {
        writeAllowed = allowed;
        if (writeLatch != null) {
            writeLatch.countDown();
        }
    }

    public void onDeleteResult(boolean result) {
        hasPending = result;
        if (deleteLatch != null) {
            deleteLatch.countDown();
        }
    }

    @Override
    public void run() {
        // The loop and its permission waits block this thread, and notifyStarting needs the main
        // looper free to run. run therefore belongs on a worker thread.
        finished = false;
        synchronized (FileOperationTask.class) {
            tasks.put(taskId, this);
        }
        List<Operation<? extends TaskUriSource>> notifyList = new ArrayList<>();
        int total = operations.size();
        if (total <= 0) {
            notifyFinished(notifyList);
            removeTask();
            return;
        }
        if (handleScopedStorage(notifyList)) {
            removeTask();
            return;
        }

        notifyProgress(0, total);
        for (int i = 0; i < total; i++) {
            Operation<? extends TaskUriSource> operation = operations.get(i);
            // Cancellation is checked before each item starts; items after the cancel get no
            // prepare, commit or item-done call.
            if (cancelSignal.isDone()) break;
            waitIfPaused();
            if (callback != null) {
                callback.prepareContent(context, operation);
            }
            // permitted stays true only until the tree-access request has been answered. For
            // example, item 0 returns 2 and the user is asked; item 0 is then retried with
            // permitted false, so a failed move now gives 1 rather than 2.
            int result = operation.execute(context, startLatch.getCount() > 0, this);
            notifyProgress(i, total);

            waitIfPaused();
            // Result 2 means tree uri access is missing: ask for it once and retry
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && 2 == result && retryAfterPermission()) {
                waitIfPaused();
                notifyProgress(i, total);
                result = operations.get(i).execute(context, false, this);
            }

            // Only result 0 counts as success. A 2 left after the retry, or returned on API 30+,
            // is a failure just like 1.
            boolean isSuccess = (result == 0);
            if (isSuccess) {
                notifyList.add(operation);
            }
            notifyItemDone(operation, i, total);
            if (callback != null) {
                callback.commitContent(context, operation, isSuccess);
            }
        }
        notifyProgress(total, total);
        notifyFinished(notifyList);
        removeTask();
        finished = true;
    }
}

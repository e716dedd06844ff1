/*
 * Runs download requests by turning each url into a DownloadTask cached by url in taskCache, and
 * each request into a TaskState in tagStateCache that tracks the request as a whole. addRequest
 * builds a TaskConfig per url, obtainTask reuses or creates the task and state, and the task is
 * handed to the request's executor only if it is not already queued. DownloadTask posts url start,
 * progress and end back to onUrlStart, updateProgress and onUrlEnd. Those methods pass each event,
 * under lock, to every cached state, and the states report upward through dispatchStart,
 * reportProgress and dispatchEnd. Methods that change state re-post themselves to the main thread
 * unless they are already on it and not holding lock.
 */
package com.tormero.download2;

import android.util.Log;

import com.lb.library.CollectionUtil;
import com.lb.library.DebugFlags;
import com.lb.library.MainThreadRunner;
import com.lb.library.thread.ThreadUtil;
import com.tormero.download.DownloadController;
import com.tormero.download.DownloadListener;
import com.tormero.download.DownloadRequest;
import com.tormero.download.ListDownloadRequest;
import com.tormero.download.SimpleDownloadRequest;
import com.tormero.download.UrlMapper;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadEngine implements DownloadController {

    /**
     * One task per download url, shared by every state that includes that url, so a second request
     * for a url that is still in progress reuses the running task instead of starting another.
     */
    private final Map<String, DownloadTask> taskCache = new HashMap<>();

    /**
     * Entries are added by obtainTask and attachListenerByPath and removed by removeState or by
     * the prune in onUrlEnd once a state reaches 3.
     */
    private final Map<String, TaskState> tagStateCache = new HashMap<>();

    /**
     * Guards both caches and the listeners set. dispatchStart, dispatchEnd and reportProgress read
     * listeners without taking it; they are reached from state callbacks that already run inside
     * it.
     */
    private final Object lock = new Object();

    private final Set<DownloadListener> listeners = new HashSet<>();

    /**
     * Used as the task tag when the request's own url is null.
     */
    private String defaultSavePath;

    /**
     * Used as the retry count when the request's own url is null.
     */
    private int defaultRetryCount;

    /**
     * A cached task that has been cancelled is replaced rather than reused. A state is created
     * only when none exists under the request key. The new task is cached before the request type
     * is checked, so an unknown request type throws with that task already stored.
     */
    private DownloadTask obtainTask(TaskConfig config, DownloadRequest request) {
        TaskState state;
        DownloadTask task;
        synchronized (lock) {
            task = taskCache.get(config.getUrl());
            state = tagStateCache.get(request.getKey());
            if (task == null || task.isCancelled()) {
                task = DownloadTask.create(this, config);
                taskCache.put(config.getUrl(), task);
            }
            if (state == null) {
                if (request instanceof SimpleDownloadRequest) {
                    SimpleDownloadRequest simpleRequest = (SimpleDownloadRequest) request;
                    state = new SingleUrlTask(this, simpleRequest.getKey(), simpleRequest.getFallbackUrl());
                } else if (request instanceof ListDownloadRequest) {
                    ListDownloadRequest multiRequest = (ListDownloadRequest) request;
                    state = new MultiUrlTask(this, multiRequest.getKey(), multiRequest.getUrls(), multiRequest.getSize());
                } else {
                    throw new IllegalArgumentException("Unknown download request!");
                }
                tagStateCache.put(state.getUrl(), state);
            }
            // Runs for new and existing states alike, so the most recent request for a key decides
            // which listener that state reports to.
            state.setListener(request.getListener());
            return task;
        }
    }

    /**
     * Builds one config per url, with the save path mapped by the request's UrlMapper. A non-null
     * tag makes DownloadTask wrap its worker in SourceSwitchTask with the retry count. A url whose
     * task is already queued only gains the state and listener from obtainTask.
     */
    private void startMultiRequest(ListDownloadRequest request) {
        final String tag;
        final int retry;
        if (request.getUrl() != null) {
            tag = request.getUrl();
            retry = request.getPriority();
        } else {
            tag = defaultSavePath;
            retry = defaultRetryCount;

        }
        for (String url : request.getUrls()) {
            TaskConfig taskConfig = new TaskConfig()
                    .setUrl(url)
                    .setSavePath(request.getUrlMapper().mapUrl(url))
                    .setPriority(request.getMode())
                    .setDelayMillis(request.getTimestamp())
                    .setTag(tag)
                    .setRetryCount(retry)
                    .setTimeout(request.getReadTimeout())
                    .setReadTimeout(request.getConnectTimeout())
                    .setMode(request.getThreadCount())
                    .setSilent(request.isResumable())
                    .setPolicy(request.getFileNameMapper())
                    .setWorkerFactory(request.getTaskFactory());
            DownloadTask task = obtainTask(taskConfig, request);
            // The check and the set both run on the main thread through addRequest, so two
            // requests for the same url cannot both pass the check and run the task twice.
            if (!task.isQueued()) {
                task.setQueued(true);
                request.getExecutor().execute(task);
            }
        }
    }

    /**
     * Same flow as startMultiRequest for the single fallback url of a simple request.
     */
    private void startSingleRequest(final SimpleDownloadRequest request) {
        final String tag;
        final int retry;
        if (request.getUrl() != null) {
            tag = request.getUrl();
            retry = request.getPriority();
        } else {
            tag = defaultSavePath;
            retry = defaultRetryCount;

        }
        String url = request.getFallbackUrl();
        TaskConfig taskConfig = new TaskConfig()
                .setUrl(url)
                .setSavePath(request.getUrlMapper().mapUrl(url))
                .setPriority(request.getMode())
                .setDelayMillis(request.getTimestamp())
                .setTag(tag)
                .setRetryCount(retry)
                .setTimeout(request.getReadTimeout())
                .setReadTimeout(request.getConnectTimeout())
                .setMode(request.getThreadCount())
                .setSilent(request.isResumable())
                .setPolicy(request.getFileNameMapper())
                .setWorkerFactory(request.getTaskFactory());
        DownloadTask task = obtainTask(taskConfig, request);
        if (!task.isQueued()) {
            task.setQueued(true);
            request.getExecutor().execute(task);
        }
    }

    /**
     * A known key returns its state. Otherwise the result is 3 when the mapped file
     * exists and is non-empty, else 0.
     */
    @Override
    public int submitWithPath(String url, String savePath, UrlMapper mapper) {
        synchronized (lock) {
            TaskState state = tagStateCache.get(url);
            if (state != null) {
                return state.getState();
            }
        }
        // Only reached when no state is tracked under url. The lock has already been released
        // because the file check touches no shared map.
        File targetFile = new File(mapper.mapUrl(savePath));
        return targetFile.exists() && targetFile.length() > 0 ? 3 : 0;
    }

    /**
     * Returns the tracked state for tag, or else 3 only when every url maps to an existing
     * non-empty file. For example, urls [a, b] where b's file has length 0 gives 0, and an empty
     * list gives 3.
     */
    @Override
    public int submitWithUrls(String tag, List<String> urls, UrlMapper mapper) {
        synchronized (lock) {
            TaskState state = tagStateCache.get(tag);
            if (state != null) {
                return state.getState();
            }
        }
        boolean allFilesExist = true;
        for (String url : urls) {
            File f = new File(mapper.mapUrl(url));
            if (!f.exists() || f.length() <= 0) {
                allFilesExist = false;
                break;
            }
        }
        return allFilesExist ? 3 : 0;
    }

    /**
     * Re-posted to the main thread when called off it or while the lock is held. MultiUrlTask
     * calls this from inside onUrlEnd's loop over tagStateCache, so the removal has to run
     * later, not mid-iteration.
     */
    @Override
    public void removeState(final String tag) {
        if (!ThreadUtil.isMainThread() || Thread.holdsLock(lock)) {
            MainThreadRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    removeState(tag);
                }
            });
            return;
        }
        // The state's listener is detached first, so it hears nothing more even if its tasks keep
        // running for other states.
        synchronized (lock) {
            TaskState state = tagStateCache.remove(tag);
            if (state != null) {
                state.setListener(null);
                List<String> tags = state.getKey();
                Collection<TaskState> states = tagStateCache.values();
                // A url's task is cancelled and dropped only if no remaining state still lists it.
                // With states A {u1, u2} and B {u2}, removing A cancels u1's task and leaves u2's
                // task running for B.
                for (String t : tags) {
                    boolean remove = true;
                    for (TaskState ts : states) {
                        if (ts.hasTag(t)) {
                            remove = false;
                            break;
                        }
                    }
                    if (remove) {
                        DownloadTask task = taskCache.remove(t);
                        if (task != null) {
                            task.cancel();
                        }
                    }
                }
            }
        }
    }

    /**
     * Notifies every global listener with no lock of its own; see the note on lock.
     */
    @Override
    public void dispatchStart(final String tag) {
        for (DownloadListener listener : listeners) {
            listener.onDownloadStart(tag);
        }
    }

    @Override
    public void dispatchEnd(final String key, final int result) {
        for (DownloadListener listener : listeners) {
            listener.onDownloadEnd(key, result);
        }
    }

    /**
     * Only detaches each state's listener; no task is cancelled and no state leaves the cache.
     */
    @Override
    public void cancelAll() {
        if (!ThreadUtil.isMainThread() || Thread.holdsLock(lock)) {
            MainThreadRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    cancelAll();
                }
            });
            return;
        }
        synchronized (lock) {
            for (Map.Entry<String, TaskState> entry : tagStateCache.entrySet()) {
                TaskState state = entry.getValue();
                state.setListener(null);
            }
        }
    }

    /**
     * Request types other than the two handled here are ignored without error.
     */
    @Override
    public void addRequest(final DownloadRequest request) {
        if (!ThreadUtil.isMainThread() || Thread.holdsLock(lock)) {
            MainThreadRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    addRequest(request);
                }
            });
            return;
        }
        if (request instanceof SimpleDownloadRequest) {
            startSingleRequest((SimpleDownloadRequest) request);
        } else if (request instanceof ListDownloadRequest) {
            startMultiRequest((ListDownloadRequest) request);
        }
    }

    /**
     * An existing state under tag just gets the new listener. If there is none but a task for url
     * is cached, a SingleUrlTask is created under tag so the listener follows the running
     * download. Otherwise nothing happens.
     */
    @Override
    public void attachListenerByPath(final String tag, final String url, final DownloadListener listener) {
        if (!ThreadUtil.isMainThread() || Thread.holdsLock(lock)) {
            MainThreadRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    attachListenerByPath(tag, url, listener);
                }
            });
            return;
        }
        synchronized (lock) {
            TaskState state = tagStateCache.get(tag);
            if (state != null) {
                state.setListener(listener);
            } else if (url != null && taskCache.containsKey(url)) {
                SingleUrlTask ts = new SingleUrlTask(this, tag, url);
                ts.setListener(listener);
                tagStateCache.put(tag, ts);
            }
        }
    }

    /**
     * Taken under lock so the set is not changed while a dispatch method iterates it inside a
     * locked callback.
     */
    @Override
    public void addListener(DownloadListener listener) {
        synchronized (lock) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(DownloadListener listener) {
        synchronized (lock) {
            listeners.remove(listener);
        }
    }

    @Override
    public void reportProgress(final String key, final long current, final long total) {
        for (DownloadListener listener : listeners) {
            listener.onDownloadProgress(key, current, total);
        }
    }

    /**
     * Each url event goes to every state, and each state ignores urls it does not track.
     */
    @Override
    public void onUrlStart(final String url) {
        synchronized (lock) {
            for (Map.Entry<String, TaskState> entry : tagStateCache.entrySet()) {
                TaskState state = entry.getValue();
                state.onUrlStart(url);
            }
        }
    }

    @Override
    public void updateProgress(final String key, final long current, final long total) {
        synchronized (lock) {
            for (Map.Entry<String, TaskState> entry : tagStateCache.entrySet()) {
                TaskState state = entry.getValue();
                state.onProgress(key, current, total);
            }
        }
    }

    /**
     * The tag here is the download url that DownloadTask reports. Every state receives the result
     * first, then the url's task is dropped and states now at 3 are removed. A MultiUrlTask that
     * calls removeState during the loop is deferred by the holdsLock check in removeState.
     */
    @Override
    public void onUrlEnd(final String tag, final int result) {
        synchronized (lock) {
            for (Map.Entry<String, TaskState> entry : tagStateCache.entrySet()) {
                TaskState state = entry.getValue();
                state.setResult(tag, result);
            }
            taskCache.remove(tag);
            // drop states that have reached state 3 (finished)
            CollectionUtil.removeEntriesIf(tagStateCache, new CollectionUtil.RemoveFilter() {

                public boolean isFinished(Map.Entry<String, TaskState> entry) {
                    return entry.getValue().getState() == 3;
                }

                @Override
                @SuppressWarnings("unchecked")
                public boolean canRemove(Object o) {
                    return isFinished((Map.Entry<String, TaskState>) o);
                }
            });

            // Shows how many tasks and states remain after each url ends.
            if (DebugFlags.DEBUG) {
                Log.e("DownloadEngine", "onDownloadEnd mDownloadTaskCache剩余:" + taskCache.size());
                Log.e("DownloadEngine", "onDownloadEnd mDownloadTagStateCache剩余:" + tagStateCache.size());
            }
        }
    }

}

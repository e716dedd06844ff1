/*
 * Keeps at most one policy load task, runs it on BackgroundExecutor and hands listeners to it.
 */
package com.tormero.privacy;

import com.lb.library.StringUtils;
import com.lb.library.BackgroundExecutor;

public class PrivacyPolicyLoader {

    public interface OnPrivacyLoadedListener {
        void onPrivacyLoaded(String result);
    }

    private static PrivacyPolicyLoadTask currentTask;

    public static void cancel(OnPrivacyLoadedListener listener) {
        // Clears the listener only if it is still this caller's, so a newer page's listener is
        // kept.
        if (currentTask != null && currentTask.getListener() == listener) {
            currentTask.setListener(null);
        }
    }

    public static void load(String localHtml, String url, OnPrivacyLoadedListener listener) {
        // A task is reused only while it is pending and for the same url; then only its listener
        // is swapped, and the earlier listener receives nothing.
        if (currentTask == null || !currentTask.isPending() || !StringUtils.isEqual(url, currentTask.getUrl())) {
            currentTask = new PrivacyPolicyLoadTask(localHtml, url);
            currentTask.setListener(listener);
            BackgroundExecutor.getExecutor().execute(currentTask);
        } else {
            currentTask.setListener(listener);
        }
    }

}

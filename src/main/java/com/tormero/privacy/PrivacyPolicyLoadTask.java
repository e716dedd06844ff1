/*
 * Background job that fetches the policy text and delivers it once on the main thread. With a url,
 * it downloads the text when the cached copy is missing or stale, then falls back to a non-empty
 * cache file, and finally to a bundled asset. With no tracked application it delivers null.
 * deliver() strips an HTML wrapper, marks the task as no longer pending and posts the result to
 * whichever listener is set when the post runs.
 */
package com.tormero.privacy;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.lb.library.ActivityTracker;
import com.lb.library.FileUtils;
import com.lb.library.IoUtils;
import com.lb.library.DebugFlags;
import com.lb.library.MainThreadRunner;
import com.lb.library.http.HttpLoader;

import java.io.File;

public class PrivacyPolicyLoadTask implements Runnable {
    private String assetName;
    private String url;
    private PrivacyPolicyLoader.OnPrivacyLoadedListener listener;

    /**
     * Cleared in deliver(), so PrivacyPolicyLoader starts a new task instead of reusing a finished
     * one.
     */
    private boolean pending = true;

    public PrivacyPolicyLoadTask(String assetName, String url) {
        super();
        this.assetName = assetName;
        this.url = url;
    }

    private String getPrivacyCacheDir(Context context) {
        // The directory is created if missing; if that fails, the external cache directory is used
        // when available. "/privacy/" is appended to the path but not created here.
        File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Android/data/" + context.getPackageName() + "/cache/");
        if (!file.exists()) {
            if (!file.mkdirs()) {
                try {
                    File externalCacheDir = context.getExternalCacheDir();
                    if (externalCacheDir != null) {
                        file = externalCacheDir;
                    }
                } catch (Exception e) {
                    DebugFlags.logError("GiftUtils", e);
                }
            }
        }
        return file.getAbsolutePath() + "/privacy/";
    }

    public static String extractBody(String result) {
        if (result != null) {
            String preTag = "<span style=\"white-space:pre-line;\">";
            String postTag = "</span>";
            // If the opening tag is absent, indexOf returns -1 and index becomes preTag.length() -
            // 1, which fails the check below, so the input is returned unchanged. For "<span
            // style=\"white-space:pre-line;\">abc</span>" the result is "abc".
            int index = result.indexOf(preTag) + preTag.length();
            int endIndex = result.lastIndexOf(postTag);
            if (index >= preTag.length() && endIndex > index) {
                return result.substring(index, endIndex);
            }
        }
        return result;
    }

    private void deliver(final String result) {
        final String body = extractBody(result);

        pending = false;
        MainThreadRunner.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The listener is read on the main thread, so a listener swapped in by load or
                // cleared by cancel still takes effect. It is dropped after one call.
                if (listener != null) {
                    listener.onPrivacyLoaded(body);
                    listener = null;
                }
            }
        });
    }

    public PrivacyPolicyLoader.OnPrivacyLoadedListener getListener() {
        return listener;
    }

    public void setListener(PrivacyPolicyLoader.OnPrivacyLoadedListener listener) {
        this.listener = listener;
    }

    public boolean isPending() {
        return pending;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void run() {
        String result = null;
        Application application = ActivityTracker.getInstance().getApplication();
        if (application != null) {
            if (url != null) {
                File dir = new File(getPrivacyCacheDir(application));
                // The cache file is named after the url's hashCode, so each url has its own file.
                File file = new File(dir, String.valueOf(url.hashCode()));
                long lastModified = 0;
                if (file.exists()) {
                    lastModified = file.lastModified();
                }
                // the cached copy is refreshed after seven days
                boolean expired = System.currentTimeMillis() - lastModified > 604800000;
                // A missing file leaves lastModified at 0, so it always counts as expired.
                if (expired) {
                    // Writing to a temporary file first means the old cache is replaced only after
                    // a complete write. The downloaded text is delivered even if the write fails.
                    File temp = new File(dir, url.hashCode() + ".download");
                    result = HttpLoader.loadString(url);
                    if (result != null) {
                        FileUtils.createFile(temp.getAbsolutePath(), true);
                        if (IoUtils.writeString(result, temp)) {
                            file.delete();
                            temp.renameTo(file);
                        }
                        deliver(result);
                        return;
                    }
                }
                // Reached when the download fails or the cache is still fresh.
                if (file.exists() && file.length() > 0) {
                    result = IoUtils.readString(file);
                    if (result != null) {
                        deliver(result);
                        return;
                    }
                }
            }
            result = IoUtils.readAsset(application, assetName);
        }

        deliver(result);
    }

}

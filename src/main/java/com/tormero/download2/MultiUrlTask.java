/*
 * Tracks a group of urls as one TaskState. The group starts on the first url start it sees while
 * in state 1, and progress from all its urls is combined into one figure. It ends at state 3 when
 * every url has reported 0, or at once when any url reports another result, which also triggers
 * removeState.
 */
package com.tormero.download2;

import com.tormero.download.DownloadController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MultiUrlTask extends TaskState {

    private final Set<String> urls;

    /**
     * Running sum of per-url fractions scaled to 1000, used only in estimated mode.
     */
    private double smoothedProgress;
    private final boolean estimatedProgress;
    /**
     * Starts at the list size, duplicates included, while urls keeps only distinct entries. It is
     * decremented once for each matching result.
     */
    private int remainingCount;

    public MultiUrlTask(final DownloadController controller, final String tag, final List<String> urls, final long totalBytes) {
        super(controller, tag);
        remainingCount = urls.size();
        this.urls = new HashSet<>(urls);
        // With no known size each url counts as 1000 units, so three urls give a total of 3000.
        if (totalBytes == 0L) {
            estimatedProgress = true;
            this.totalBytes = remainingCount * 1000L;
        } else {
            estimatedProgress = false;
            this.totalBytes = totalBytes;
        }
    }

    @Override
    public void onUrlStart(final String url) {
        if (urls.contains(url)) {
            // Only the move from 1 to 2 is announced, so later urls starting in the same group
            // send no further start events.
            if (state == 1) {
                state = 2;
                if (listener != null) {
                    listener.onDownloadStart(tag);
                }
                controller.dispatchStart(tag);
            }
        }
    }

    @Override
    public void setResult(final String key, final int newState) {
        if (urls.contains(key)) {
            --remainingCount;
            // A result of 0 with urls still pending is absorbed. Any other result ends the group
            // at once, and removeState then cancels its unshared tasks.
            if (newState == 0 && remainingCount != 0) {
                return;
            }
            state = 3;
            result = newState;
            if (listener != null) {
                listener.onDownloadEnd(tag, result);
            }
            controller.dispatchEnd(tag, result);
            if (newState != 0) {
                controller.removeState(tag);
            }
        }
    }

    @Override
    public void onProgress(final String key, final long current, final long total) {
        if (urls.contains(key)) {
            if (estimatedProgress) {
                if (total > 0) {
                    // Adds current/total scaled to 1000 per callback. For example, current 50 of
                    // total 200 adds 250. A callback without a positive total adds 1.
                    this.smoothedProgress = this.smoothedProgress + (double) current / (double) total * 1000.0;
                } else {
                    this.smoothedProgress = this.smoothedProgress + 1;
                }
                this.downloadedBytes = (long) this.smoothedProgress;
            } else {
                // With a known size, current is added as a delta to the bytes so far.
                this.downloadedBytes = this.downloadedBytes + current;
            }
            // The reported value is capped at the total, so listeners never see more than 100%.
            if (this.downloadedBytes > this.totalBytes) {
                this.downloadedBytes = this.totalBytes;
            }
            if (listener != null) {
                listener.onDownloadProgress(tag, downloadedBytes, totalBytes);
            }
            controller.reportProgress(tag, this.downloadedBytes, this.totalBytes);
        }
    }

    @Override
    public boolean hasTag(final String url) {
        return urls.contains(url);
    }

    @Override
    public List<String> getKey() {
        return new ArrayList<>(urls);
    }
}

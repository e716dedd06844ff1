/*
 * Wraps another worker and lets VersionChecker's comparison for the source index and name given at
 * construction decide whether the wrapped worker runs or what it returns.
 */
package com.tormero.download2;

import com.lb.library.OneTimeFlag;
import com.tormero.version.VersionChecker;

class SourceSwitchTask implements DownloadWorker {

    private final DownloadWorker delegate;
    // 用于版本比较的索引
    private final int sourceIndex;
    // 用于版本比较的资源名称
    private final String sourceName;

    public SourceSwitchTask(DownloadWorker delegate, int sourceIndex, String sourceName) {
        this.delegate = delegate;
        this.sourceIndex = sourceIndex;
        this.sourceName = sourceName;
    }

    @Override
    public int execute(TaskConfig config, OneTimeFlag flag, ProgressListener listener) {
        // Once checked, a comparison of 2 returns 2 without downloading, 1 runs the delegate, and
        // any other value returns 1 without downloading.
        if (VersionChecker.isChecked()) {
            // 已检查版本：先比较，再决定是否下载
            int compareResult = VersionChecker.compareVersionCode(this.sourceIndex, this.sourceName);

            if (compareResult == 2) {
                return 2;
            } else if (compareResult == 1) {
                return delegate.execute(config, flag, listener);
            } else {
                return 1;
            }

        } else {
            // 未检查版本：先下载，失败时再比较版本
            int result = delegate.execute(config, flag, listener);

            // Only a delegate result of 1 triggers the comparison, and it becomes 2 when the
            // comparison gives 2; every other result passes through unchanged.
            if (result == 1) {
                if (VersionChecker.compareVersionCode(this.sourceIndex, this.sourceName) == 2) {
                    return 2;
                }
            }
            return result;
        }
    }
}

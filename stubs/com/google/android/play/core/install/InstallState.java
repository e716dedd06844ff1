// Stand-in for com.google.android.play.core.install.InstallState (Play Core app-update): called members only.
package com.google.android.play.core.install;

public abstract class InstallState {
    public abstract int installStatus();

    public abstract long bytesDownloaded();

    public abstract long totalBytesToDownload();

    public abstract int installErrorCode();
}

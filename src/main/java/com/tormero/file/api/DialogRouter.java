/*
 * Callbacks a task uses to start the authorisation screen and to report its progress.
 */
package com.tormero.file.api;

import android.content.Context;

public interface DialogRouter {

    /**
     * 发送授权事件
     */
    void startAccreditActivity(Context context, int taskId);

    /**
     * 更新进度
     */
    void updateProgress(Context context, int taskId, int progress, int total);

}

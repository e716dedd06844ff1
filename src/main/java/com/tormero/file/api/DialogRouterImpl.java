/*
 * Routes both calls to the dialog activities: authorisation opens ActivityAccredit with the task
 * id, and progress is handed to DialogProgress.
 */
package com.tormero.file.api;

import android.content.Context;
import android.content.Intent;

import com.tormero.file.dialog.ActivityAccredit;
import com.tormero.file.dialog.DialogProgress;

/**
 * 提供向Activity发送路由事件<br/>
 * 用于外部发送授权或者其任务进度
 */
public class DialogRouterImpl implements DialogRouter {

    @Override
    public void startAccreditActivity(Context context, int taskId) {
        Intent intent = new Intent(context, ActivityAccredit.class);
        intent.putExtra(ActivityAccredit.KEY_TASK_ID, taskId);
        // The new-task flag lets this start from a Context that is not an Activity, such as a
        // service.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    public void updateProgress(Context context, int taskId, int progress, int total) {
        DialogProgress.updateProgress(context, taskId, progress, total);
    }
}

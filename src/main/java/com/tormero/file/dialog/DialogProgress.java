/*
 * Floating dialog that shows one task's progress as a bar, a count and a bold percentage. Each
 * updateProgress call starts it with the task id, progress and total as extras, and both onCreate
 * and onNewIntent pass that intent to setCurrentProgress. The first intent binds the dialog to its
 * task; pausing stops the task and opens DialogCommon, and a -1/-1 update or reaching the total
 * closes it.
 */
package com.tormero.file.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormero.file.R;
import com.tormero.file.media2.FileConfig;
import com.tormero.file.operation.FileOperationTask;

import java.text.NumberFormat;

public class DialogProgress extends BaseDialogActivity implements View.OnClickListener {

    public static String KEY_TASK_ID = "key_task_id";


    public static String KEY_PROGRESS = "key_progress";


    public static String KEY_TOTAL = "key_total";


    private NumberFormat mProgressPercentFormat;

    private TextView mProgressPercent;

    private ProgressBar mProgress;

    private TextView mProgressNumber;

    /**
     * -1 means no task is bound yet; the first update sets it.
     */
    private int mTaskId = -1;

    public static void updateProgress(Context context, int taskId, int progress, int total) {
        Intent intent = new Intent(context, DialogProgress.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_TASK_ID, taskId);
        intent.putExtra(KEY_PROGRESS, progress);
        intent.putExtra(KEY_TOTAL, total);
        context.startActivity(intent);
    }

    /**
     * Back is ignored, so the dialog stays until the pause button or an update closes it.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bottom_overlay_left_btn) {
            FileOperationTask operation = FileOperationTask.getById(mTaskId);
            if (null != operation) {
                // Pauses the task and hands it to DialogCommon to resume or cancel; the progress
                // dialog closes either way.
                operation.pause();
                Intent intent = new Intent(this, DialogCommon.class);
                intent.putExtra(DialogCommon.KEY_TASK_ID, mTaskId);
                startActivity(intent);
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_overlay_progress_activity);
        mProgressPercentFormat = NumberFormat.getPercentInstance();
        // Whole percent only, e.g. 1 of 4 gives 0.25, shown as 25% in an English locale.
        mProgressPercentFormat.setMaximumFractionDigits(0);

        mProgress = findViewById(R.id.bottom_overlay_progress_bar);
        mProgressPercent = findViewById(R.id.bottom_overlay_progress_percent);
        mProgressNumber = findViewById(R.id.bottom_overlay_progress_number);
        TextView mPauseBtn = findViewById(R.id.bottom_overlay_left_btn);
        mPauseBtn.setOnClickListener(this);

        findViewById(R.id.bottom_overlay_root_view).setBackground(FileConfig.getInstance().getDialogBackground());
        mProgressPercent.setTextColor(FileConfig.getInstance().getContentColor());
        mProgressNumber.setTextColor(FileConfig.getInstance().getContentColor());
        mPauseBtn.setTextColor(FileConfig.getInstance().getButtonColor());
        Drawable drawable = FileConfig.getInstance().getProgressDrawable();
        if (null != drawable) {
            mProgress.setProgressDrawable(drawable);
        }
        // Applies the launching intent's numbers right away.
        setCurrentProgress(getIntent());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setCurrentProgress(intent);
    }

    public void setCurrentProgress(Intent intent) {
        if (null == intent) return;
        // Missing extras default to 0, so an intent without a total is ignored below.
        int taskId = intent.getIntExtra(KEY_TASK_ID, 0);
        int progress = intent.getIntExtra(KEY_PROGRESS, 0);
        int total = intent.getIntExtra(KEY_TOTAL, 0);
        // Progress and total both -1 is a request to close the dialog.
        if (progress == -1 && total == -1) {
            finish();
            return;
        }
        if (mTaskId == -1) {
            mTaskId = taskId;
        } else {
            // Updates for any other task are dropped once a task is bound.
            if (mTaskId != taskId) return;
        }
        // A zero total skips the update so no percentage is divided by zero.
        if (total == 0) return;
        if (mProgress == null) return;
        // Finishing does not return, so the last values are still drawn while the dialog closes.
        if (progress >= total) {
            finish();
        }
        mProgress.setMax(total);
        mProgress.setProgress(progress);
        mProgressNumber.setText(String.format("%1d/%2d", progress, total));
        if (mProgressPercentFormat != null) {
            // E.g. progress 3 of total 4 gives 0.75, formatted as 75%.
            double percent = (double) progress / total;
            SpannableString tmp = new SpannableString(mProgressPercentFormat.format(percent));
            tmp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mProgressPercent.setText(tmp);
        } else {
            mProgressPercent.setText("");
        }
    }
}

/*
 * Dialog shown when a task is paused from the progress dialog, asking whether to keep it running
 * in the background or cancel it. Each button looks up the task by id, resumes or cancels it, then
 * closes; back is ignored so one of the buttons must be chosen.
 */
package com.tormero.file.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tormero.file.R;
import com.tormero.file.media2.FileConfig;
import com.tormero.file.operation.FileOperationTask;

/**
 * 显示后台继续操作对话框
 */
public class DialogCommon extends BaseDialogActivity {

    public static final String KEY_SHOW_TYPE = "key_show_type";

    public static final String KEY_TASK_ID = "key_task_id";

    /**
     * Task id from the intent; 0 when the extra is missing.
     */
    private int mTaskId;

    /**
     * Empty so back cannot close the dialog without a decision.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.bottom_overlay_left_btn) {
            //后台进行
            FileOperationTask operation = FileOperationTask.getById(mTaskId);
            if (null != operation) {
                // Resuming lets the task continue while the dialog goes away.
                operation.resume();
            }
        } else if (resId == R.id.bottom_overlay_right_btn) {
            //停止取消
            FileOperationTask operation = FileOperationTask.getById(mTaskId);
            if (null != operation) {
                operation.cancel();
            }
        } else {
            // Clicks from other views leave the dialog open.
            return;
        }
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_overlay_common_activity);
        Intent intent = getIntent();
        // No saved state is read, so the id comes only from the intent.
        if (null != intent) {
            mTaskId = intent.getIntExtra(KEY_TASK_ID, 0);
        }
        TextView mTitleTv = findViewById(R.id.bottom_overlay_title_tv);
        TextView mContentTv = findViewById(R.id.bottom_overlay_content_tv);
        TextView mButtonOk = findViewById(R.id.bottom_overlay_left_btn);
        TextView mButtonCancel = findViewById(R.id.bottom_overlay_right_btn);
        mButtonOk.setOnClickListener(this);
        mButtonCancel.setOnClickListener(this);

        findViewById(R.id.bottom_overlay_root_view).setBackground(FileConfig.getInstance().getDialogBackground());
        mTitleTv.setTextColor(FileConfig.getInstance().getTitleColor());
        mContentTv.setTextColor(FileConfig.getInstance().getContentColor());
        mButtonOk.setTextColor(FileConfig.getInstance().getButtonColor());
        mButtonCancel.setTextColor(FileConfig.getInstance().getButtonColor());

        mTitleTv.setText(R.string.float_handle_task_tips_title);
        mContentTv.setText(R.string.float_handle_task_tips_content);
        // Only the right button gets its text here; the left keeps the layout's text.
        mButtonCancel.setText(R.string.float_handle_common_btn_cancel);
    }
}

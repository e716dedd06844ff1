/*
 * Shows an authorisation prompt for a waiting file task and handles the folder-tree grant that
 * comes back. The task id arrives as an extra, survives recreation through saved state, and is
 * used to look up the FileOperationTask. Choosing to authorise opens the document tree picker; its
 * result is trimmed to a root URI, saved unless it contains "primary", and its read and write
 * grant is made persistent. Whether the user grants, cancels or the grant fails, the task is told
 * to carry on through onStartGranted before the screen closes.
 */
package com.tormero.file.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;
import com.tormero.file.R;
import com.tormero.file.media2.FileConfig;
import com.tormero.file.operation.FileOperationTask;
import com.tormero.file.permission.FileAccessManager;
import com.tormero.file.permission.SdcardUriStore;

/**
 * 接收授权结果
 */
public class ActivityAccredit extends BaseActivity implements View.OnClickListener {

    public static final String KEY_TASK_ID = "key_task_id";

    /**
     * Request code matched in onActivityResult to recognise the tree picker result.
     */
    public static final int REQUEST_DOCUMENT_RESULT = 110;

    /**
     * Task id from the intent or saved state; 0 when neither holds one.
     */
    private int mTaskId;

    /**
     * 从TreeUri路径中摘取URI（无docuemntId路径）
     */
    private String getExternalSdcardUri(Uri uri) {
        if (null == uri) return null;
        String path = uri.toString();
        if (TextUtils.isEmpty(path)) return null;
        String dealAuthorisePath = path;
        Log.e("FileAccredit", "------->>>授权回调映射URI：" + dealAuthorisePath);
        // Keeps only the part after the tree prefix: for
        // .../tree/ABCD-1234%3A/document/ABCD-1234%3Afoo it returns ABCD-1234%3A, and without
        // /document/ it cuts just after the first %3A.
        final String schema = "content://com.android.externalstorage.documents/tree/";
        int start = dealAuthorisePath.indexOf(schema);
        if (start < 0) return null;
        int docIndex = start + schema.length();
        // Nothing follows the prefix, so there is no root to extract.
        if (docIndex > dealAuthorisePath.length() - 1) return null;
        int end = dealAuthorisePath.indexOf("/document/");
        String realUri = null;
        if (end < 0) {
            int position = dealAuthorisePath.indexOf("%3A");
            realUri = dealAuthorisePath.substring(docIndex, position + 3);
        } else {
            // If /document/ does not come after the tree prefix, the result stays null.
            if (end > docIndex)
                realUri = dealAuthorisePath.substring(docIndex, end);
        }
        return realUri;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Success is judged from the returned data and the persistence call; resultCode is not
        // read.
        boolean authoriseSuccess = true;
        if (requestCode == REQUEST_DOCUMENT_RESULT && data != null) {
            //授权成功：保存URI映射
            Uri treeUri = data.getData();
            String uri = getExternalSdcardUri(treeUri);
            if (!TextUtils.isEmpty(uri)) {
                // A URI containing primary is not stored as the sd-card root, but its grant is
                // still persisted below.
                if (!uri.contains("primary")) {
                    Log.e("FileAccredit", "------->>>保存授权映射URI：" + uri);
                    //保存Sdcard的根目录授权映射URI
                    SdcardUriStore.getInstance().save(uri);
                } else {
                    Log.e("FileAccredit", "------->>>授权映射URI不正确：" + uri);
                }
                //保存授权
                try {
                    //持久化授权结果
                    getApplicationContext()
                            .getContentResolver()
                            .takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Shown only when the grant was made persistent; a throw skips it and reports
                    // failure instead.
                    ToastUtils.showShort(this, R.string.authorise_success_tips);

                } catch (Exception e) {
                    e.printStackTrace();
                    authoriseSuccess = false;
                }
            } else {
                authoriseSuccess = false;
            }
        } else {
            authoriseSuccess = false;
        }
        if (!authoriseSuccess) {
            ToastUtils.showShort(this, R.string.authorise_failed_tips);
        }
        // The task is resumed on every outcome, after which the screen closes.
        FileOperationTask operation = FileOperationTask.getById(mTaskId);
        if (null != operation) {
            operation.onStartGranted();
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bottom_overlay_right_btn) {
            //开始授权
            FileAccessManager.requestDocumentTree(this, REQUEST_DOCUMENT_RESULT);
        } else if (v.getId() == R.id.bottom_overlay_left_btn) {
            //取消授权
            FileOperationTask operation = FileOperationTask.getById(mTaskId);
            // Cancelling resumes the task just as a finished grant does, without saving anything.
            if (null != operation) {
                operation.onStartGranted();
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_overlay_authorize_activity);
        // Saved state takes priority so a recreated screen keeps its task id.
        if (null != savedInstanceState) {
            mTaskId = savedInstanceState.getInt(KEY_TASK_ID, 0);
        } else {
            mTaskId = getIntent().getIntExtra(KEY_TASK_ID, 0);
        }
        ScrollView mRootScrollView = findViewById(R.id.bottom_overlay_authorize_scroll_view);
        TextView mTitleText = findViewById(R.id.bottom_overlay_authorize_title_tv);
        TextView titleTop = findViewById(R.id.bottom_overlay_authorize_tip_one);
        TextView titleMid = findViewById(R.id.bottom_overlay_authorize_tip_two);
        TextView titleBottom = findViewById(R.id.bottom_overlay_authorize_tip_three);
        TextView mButtonAuthorize = findViewById(R.id.bottom_overlay_right_btn);
        TextView mButtonCancel = findViewById(R.id.bottom_overlay_left_btn);

        mRootScrollView.setBackground(FileConfig.getInstance().getDialogBackground());
        // Width is ScreenUtils.dpToPx with factor 1.0 minus 32 dp in pixels.
        mRootScrollView.getLayoutParams().width = ScreenUtils.dpToPx(this, 1.0f) - DensityUtils.dp2px(this, 32.0f);
        mTitleText.setTextColor(FileConfig.getInstance().getTitleColor());
        titleTop.setTextColor(FileConfig.getInstance().getContentColor());
        titleMid.setTextColor(FileConfig.getInstance().getContentColor());
        titleBottom.setTextColor(FileConfig.getInstance().getContentColor());
        mButtonAuthorize.setTextColor(FileConfig.getInstance().getButtonColor());
        mButtonCancel.setTextColor(FileConfig.getInstance().getButtonColor());
        // Both buttons route to onClick, which tells them apart by view id.
        mButtonAuthorize.setOnClickListener(this);
        mButtonCancel.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the task id across recreation; onCreate reads it back.
        outState.putInt(KEY_TASK_ID, mTaskId);
        super.onSaveInstanceState(outState);
    }

}

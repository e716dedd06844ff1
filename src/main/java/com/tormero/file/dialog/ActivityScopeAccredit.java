/*
 * Asks for one of three storage permissions on behalf of a file task and reports the answer back
 * to it. Static launchers start this screen with a task id and a permission type; delete and write
 * requests also place their URI list in ObjectCache under a fixed key, which onCreate reads back.
 * Delete and write go straight to the MediaStore system request without showing this screen's own
 * view, while manage-all shows a prompt whose authorise button opens the system settings page.
 * Results end in an exit method that looks up the task by id, passes it the outcome and finishes.
 */
package com.tormero.file.dialog;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lb.library.ObjectCache;
import com.tormero.file.R;
import com.tormero.file.media2.FileConfig;
import com.tormero.file.operation.FileOperationTask;
import com.tormero.file.permission.ManageAllFileLauncher;

import java.util.List;

/**
 * 接收分区授权结果
 */
public class ActivityScopeAccredit extends BaseActivity implements View.OnClickListener {

    public static final String KEY_TASK_ID = "key_task_id";

    public static final String KEY_PERMISSION_TYPE = "key_permission_type";

    /**
     * ObjectCache key for the URI list of a write request; the list is not carried in the intent.
     */
    public static final String KEY_SCOPE_WRITE_URIS = "key_scope_write_uris";

    public static final String KEY_SCOPE_DELETE_URIS = "key_scope_delete_uris";

    /**
     * Request codes let onActivityResult tell the three system screens apart.
     */
    public static final int REQUEST_MANAGE_ALL_FILE_RESULT = 111;

    public static final int REQUEST_SCOPE_DELETE_RESULT = 222;

    public static final int REQUEST_SCOPE_WRITE_RESULT = 333;

    /**
     * Manage-all is also the default when the intent carries no permission type.
     */
    public static final int PERMISSION_TYPE_MANAGE_ALL = 0;

    public static final int PERMISSION_TYPE_DELETE = 1;

    public static final int PERMISSION_TYPE_WRITE = 2;

    /**
     * Task id looked up when reporting a result; 0 when none was given, as with the for-result
     * launcher.
     */
    private int mTaskId;

    /**
     * Root of the prompt; hidden unless the manage-all prompt is shown, and hidden again while the
     * settings page is open.
     */
    private View mRootView;

    public static void requestManageAllFilePermission(Context context, int taskId) {
        Intent intent = new Intent(context, ActivityScopeAccredit.class);
        intent.putExtra(ActivityScopeAccredit.KEY_TASK_ID, taskId);
        intent.putExtra(ActivityScopeAccredit.KEY_PERMISSION_TYPE, PERMISSION_TYPE_MANAGE_ALL);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * For an activity that wants a result code back instead of a task callback; no task id is
     * sent, so mTaskId stays 0.
     */
    public static void requestManageAllFilePermissionForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ActivityScopeAccredit.class);
        intent.putExtra(ActivityScopeAccredit.KEY_PERMISSION_TYPE, PERMISSION_TYPE_MANAGE_ALL);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void requestDeletePermission(Context context, int taskId, List<Uri> uris) {
        // The list is stored before the start so it is already in the cache when onCreate runs.
        ObjectCache.put(ActivityScopeAccredit.KEY_SCOPE_DELETE_URIS, uris);
        Intent intent = new Intent(context, ActivityScopeAccredit.class);
        intent.putExtra(ActivityScopeAccredit.KEY_TASK_ID, taskId);
        intent.putExtra(ActivityScopeAccredit.KEY_PERMISSION_TYPE, PERMISSION_TYPE_DELETE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void requestWritePermission(Context context, int taskId, List<Uri> uris) {
        ObjectCache.put(ActivityScopeAccredit.KEY_SCOPE_WRITE_URIS, uris);
        Intent intent = new Intent(context, ActivityScopeAccredit.class);
        intent.putExtra(ActivityScopeAccredit.KEY_TASK_ID, taskId);
        intent.putExtra(ActivityScopeAccredit.KEY_PERMISSION_TYPE, PERMISSION_TYPE_WRITE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Reports whether deletion was allowed to the task, if it still exists, then closes.
     */
    private void exitScopeDeletePermission(boolean allowed) {
        FileOperationTask operation = FileOperationTask.getById(mTaskId);
        if (null != operation) {
            operation.onDeleteResult(allowed);
        }
        finish();
    }

    /**
     * Takes no flag: only the result set in onActivityResult carries the outcome, and the cancel
     * button leaves the default cancelled result.
     */
    private void exitManageAllFilePermission() {
        FileOperationTask operation = FileOperationTask.getById(mTaskId);
        if (null != operation) {
            operation.onManageResult();
        }
        finish();
    }

    private void exitScopeWritePermission(boolean allowed) {
        FileOperationTask operation = FileOperationTask.getById(mTaskId);
        if (null != operation) {
            operation.onWriteResult(allowed);
        }
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCOPE_DELETE_RESULT) {
            exitScopeDeletePermission(resultCode == Activity.RESULT_OK);
        } else if (requestCode == REQUEST_MANAGE_ALL_FILE_RESULT) {
            // Decides from the live grant state rather than resultCode, for callers started
            // through requestManageAllFilePermissionForResult.
            ActivityScopeAccredit.this.setResult(Environment.isExternalStorageManager() ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
            exitManageAllFilePermission();
        } else if (requestCode == REQUEST_SCOPE_WRITE_RESULT) {
            exitScopeWritePermission(resultCode == Activity.RESULT_OK);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bottom_overlay_left_btn) {
            //取消授权
            exitManageAllFilePermission();
        } else if (v.getId() == R.id.bottom_overlay_right_btn) {
            //开始授权
            ManageAllFileLauncher.launch(this, REQUEST_MANAGE_ALL_FILE_RESULT);
            // Hidden so only the settings page shows; onActivityResult then closes this screen.
            mRootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_overlay_authorize_activity2);
        mRootView = findViewById(R.id.bottom_overlay_root_view);
        TextView title = findViewById(R.id.bottom_overlay_title_tv);
        TextView content = findViewById(R.id.bottom_overlay_content_tv);
        TextView mButtonCancel = findViewById(R.id.bottom_overlay_left_btn);
        TextView mButtonAuthorize = findViewById(R.id.bottom_overlay_right_btn);
        mButtonCancel.setOnClickListener(this);
        mButtonAuthorize.setOnClickListener(this);

        mRootView.setBackground(FileConfig.getInstance().getDialogBackground());
        title.setTextColor(FileConfig.getInstance().getTitleColor());
        content.setTextColor(FileConfig.getInstance().getContentColor());
        mButtonCancel.setTextColor(FileConfig.getInstance().getButtonColor());
        mButtonAuthorize.setTextColor(FileConfig.getInstance().getButtonColor());

        if (null != savedInstanceState) {
            // Saved state takes priority here, but the permission type below is always read from
            // the intent.
            mTaskId = savedInstanceState.getInt(KEY_TASK_ID, 0);
        } else {
            mTaskId = getIntent().getIntExtra(KEY_TASK_ID, 0);
        }
        // Start hidden; only the manage-all branch makes the prompt visible.
        mRootView.setVisibility(View.GONE);
        int permissionType = getIntent().getIntExtra(KEY_PERMISSION_TYPE, PERMISSION_TYPE_MANAGE_ALL);
        if (permissionType == PERMISSION_TYPE_DELETE) {
            //请求删除权限
            List<Uri> uris = (List<Uri>) ObjectCache.get(KEY_SCOPE_DELETE_URIS, false);
            // A missing or empty list skips the request and falls through to the false exit below.
            if (null != uris && !uris.isEmpty()) {
                try {
                    // The system dialog's answer comes back to onActivityResult as
                    // REQUEST_SCOPE_DELETE_RESULT.
                    PendingIntent pendingIntent = MediaStore.createDeleteRequest(getContentResolver(), uris);
                    startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_SCOPE_DELETE_RESULT, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
                // Return so the empty-list exit below does not also run.
                return;
            }
        } else if (permissionType == PERMISSION_TYPE_WRITE) {
            List<Uri> uris = (List<Uri>) ObjectCache.get(KEY_SCOPE_WRITE_URIS, false);
            if (null != uris && !uris.isEmpty()) {
                try {
                    PendingIntent pendingIntent = MediaStore.createWriteRequest(getContentResolver(), uris);
                    // The answer arrives in onActivityResult as REQUEST_SCOPE_WRITE_RESULT.
                    startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_SCOPE_WRITE_RESULT, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
                return;
            }
        } else {
            // Manage-all waits for a button press instead of opening settings at once.
            mRootView.setVisibility(View.VISIBLE);
            return;
        }
        // Reached only for delete or write requests with no URIs to ask about.
        Log.e("FileOperation", "Collection<Uri> is empty when request permission");
        // Each empty case ends through the exit method matching its permission type.
        if (permissionType == PERMISSION_TYPE_WRITE) {
            exitScopeWritePermission(false);
        } else {
            exitScopeDeletePermission(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the task id across recreation.
        outState.putInt(KEY_TASK_ID, mTaskId);
        super.onSaveInstanceState(outState);
    }

}

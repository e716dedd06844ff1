package com.tormero.file.operation.content;

import android.content.Context;

import com.tormero.file.api.TaskUriSource;
import com.tormero.file.operation.Operation;

/**
 * 操作完成后操作ContentProvider表回调接口
 * 1.准备表操作参数  2.操作表
 */
public interface TaskContentCallback {
    /**
     * 准备写入ContentProvider的数据
     */
    void prepareContent(Context context, Operation<? extends TaskUriSource> operation);


    /**
     * 操作成功/失败后提交表操作请求
     */
    void commitContent(Context context, Operation<? extends TaskUriSource> operation, boolean success);
}

/*
 * Small Android helpers: starting an activity from any context, finishing an activity at most
 * once, and checking the installed package's signing certificates against an expected hash.
 * checkSignature picks its signing-info query by SDK level, and any exception becomes false after
 * being logged through DebugFlags.
 */
package com.lb.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

public class AndroidUtil {

    public static void start(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // A non-activity context such as the application or a service has no task to launch into,
        // so the launch needs FLAG_ACTIVITY_NEW_TASK there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void end(Activity activity) {
        // Accepts null and skips an activity that is already finishing, so a second call does
        // nothing.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 比较安装包签名证书的 hashCode 与 expected。
     *
     * @return 有一个签名的 hashCode 等于 expected 时为 true
     */
    @SuppressWarnings("deprecation")
    public static boolean checkSignature(Context context, int expected) {
        try {
            PackageManager pm = context.getPackageManager();
            Signature[] signatures;
            // API 28 and up reads signingInfo; older levels read the signatures field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                signatures = info.signingInfo == null ? null : info.signingInfo.getApkContentsSigners();
            } else {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                signatures = info.signatures;
            }
            // A null signature array falls through to false, the same as having no match.
            if (signatures != null) {
                for (Signature signature : signatures) {
                    if (signature.hashCode() == expected) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            DebugFlags.logError("AndroidUtil", e);
        }
        return false;
    }
}

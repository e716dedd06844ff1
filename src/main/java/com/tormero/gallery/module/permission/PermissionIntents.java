/*
 * Holds static helpers shared by the permission adapters. One reads a system property by running
 * getprop. The others start settings activities and turn any launch failure into false, so callers
 * can try the next candidate.
 */
package com.tormero.gallery.module.permission;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lb.library.DebugFlags;
import com.lb.library.IoUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PermissionIntents {
    /**
     * Returns only the first line of getprop output. Returns null if the command cannot be run,
     * and null if it prints no line, because readLine returns null at end of stream.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
        } catch (IOException ex) {
            DebugFlags.log("BaseFloatPermissionAdapter", ex);
            return null;
        } finally {
            IoUtils.closeQuietly(input);
        }
        return line;
    }


    public static boolean openAppDetails(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return startIntent(context, intent);
    }

    public static boolean startComponent(Context context, ComponentName componentName) {
        try {
            Intent intent = new Intent();
            intent.setComponent(componentName);
            // This flag lets callers pass a non-Activity context, which Android requires it for.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            DebugFlags.log("BaseOpenPermissionActivityAdapter", e);
            return false;
        }
    }

    /**
     * Adds NEW_TASK to the caller's own intent object, then reports true unless startActivity
     * throws, as it does when no activity matches.
     */
    public static boolean startIntent(Context context, Intent intent) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            DebugFlags.log("BaseOpenPermissionActivityAdapter", e);
        }
        return false;
    }
}

/*
 * Checks whether the app may draw a floating window over other apps and, when it may not, sends
 * the user to a settings screen that can grant it. showPermissionDialog offers that jump, and its
 * button calls openPermissionSettings. On Android 6.0 and later that method opens the standard
 * overlay screen; on earlier versions it picks a manufacturer-specific page, found from
 * Build.MANUFACTURER or from system properties read with getprop. Every page is launched through
 * startPermissionIntent, which turns any launch exception into false. Two static flags are shared
 * across the process: permissionGranted records that a settings page was opened, and
 * overlayAllowed caches a positive overlay check.
 */
package com.tormero.gallery.module.video.play.floating;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lb.library.IoUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;
import com.lb.library.VersionUtil;
import com.tormero.beautycam.R;
import com.tormero.gallery.activity.VideoPlayActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class FloatWindowPermission {
	/**
	 * Set to true by the dialog's open button as soon as a settings page launches, so it records
	 * the jump, not the choice the user made there.
	 */
	private static boolean permissionGranted;
	/**
	 * Once true, hasOverlayPermission returns it without asking the system again.
	 */
	private static boolean overlayAllowed;

	/**
	 * Returns the first line printed by the getprop command, or null when the process can't be
	 * started or prints nothing; callers treat null and empty as an absent property.
	 */
	private static String getSystemProperty(String propName) {
		String line;
		BufferedReader input = null;
		try {
			java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
			input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
			line = input.readLine();
		} catch (IOException e) {
			e.printStackTrace();
			line = null;
		} finally {
			// Runs in finally, so the reader is released on both the success path and the
			// IOException path.
			IoUtils.closeQuietly(input);
		}
		return line;
	}

	/**
	 * Builds a cancelable dialog whose tip text depends on video; a failed launch keeps the dialog
	 * open and shows a toast.
	 */
	public static void showPermissionDialog(final Activity activity, boolean video) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final View view = activity.getLayoutInflater().inflate(R.layout.dialog_float_window_layout, null);
		TextView textTip = (TextView) view.findViewById(R.id.tv_dialog_msg);
		textTip.setText(activity.getString(video ? R.string.float_window_permission_tip_video : R.string.float_window_permission_tip));
		builder.setView(view);
		builder.setCancelable(true);
		final AlertDialog alertDialog = builder.create();
		view.findViewById(R.id.tv_open).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (openPermissionSettings(activity)) {
					FloatWindowPermission.permissionGranted = true;
					alertDialog.dismiss();
				} else {
					ToastUtils.showShort(activity, R.string.open_permission_failed);
				}
			}
		});
		view.findViewById(R.id.image_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
		// The width is five sixths of the screen's shorter side, e.g. 1080 px gives 900 px, and
		// the height wraps the content.
		alertDialog.getWindow().setLayout((5 * ScreenUtils.getShortSide(activity)) / 6, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	public static void setPermissionGranted(boolean granted) {
		permissionGranted = granted;
	}

	public static boolean getPermissionGranted() {
		return permissionGranted;
	}

	public static boolean hasOverlayPermission(Context context) {
		// Only a positive result is cached, so a false result is checked again on the next call.
		if (overlayAllowed) {
			return true;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			try {
				AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
				// 24 is the app op for drawing over other apps
				Method method = AppOpsManager.class.getDeclaredMethod("checkOp", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
				// The reflected checkOp result is compared with 0, AppOpsManager.MODE_ALLOWED; a
				// reflection failure is logged and leaves the flag false.
				overlayAllowed = ((Integer) method.invoke(appOpsMgr, new Object[]{24, Binder.getCallingUid(), context.getPackageName()})).intValue() == 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Below KitKat there is no check, so the result is true; from Android 6.0
			// Settings.canDrawOverlays decides.
			overlayAllowed = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
					|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context));
		}
		return overlayAllowed;
	}

	/**
	 * NEW_TASK lets a non-Activity context start the page. Inside VideoPlayActivity the page
	 * starts for a result with request code 10119, so the result goes back to that activity. Any
	 * exception, such as a missing activity, yields false.
	 */
	private static boolean startPermissionIntent(Context context, Intent intent) {
		try {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (context instanceof VideoPlayActivity) {
				((VideoPlayActivity) context).startActivityForResult(intent, 10119);
			} else {
				context.startActivity(intent);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean isHuaweiDevice() {
		return android.os.Build.MANUFACTURER.contains("HUAWEI");
	}

	/**
	 * Returns true when a settings activity launched without exception. Before Android 6.0 the
	 * manufacturer checks run in this fixed order and the first match wins; if none match, it
	 * returns false.
	 */
	public static boolean openPermissionSettings(Context context) {
		if (VersionUtil.isMarshmallowOrLater()) {
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
			intent.setData(Uri.parse("package:" + context.getPackageName()));
			return startPermissionIntent(context, intent);
		} else if (isHuaweiDevice()) {
			return openHuaweiPermissionPage(context);
		} else if (isMiuiDevice()) {
			return openMiuiPermissionPage(context);
		} else if (isQikuDevice()) {
			return openOverlaySettings(context);
		} else if (isFlymeDevice()) {
			return openFlymeSecurityPage(context);
		} else if (isOppoDevice()) {
			return openOppoPermissionPage(context);
		} else {
			return false;
		}
	}

	private static boolean isMiuiDevice() {
		return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
	}

	private static boolean openMiuiPermissionPage(Context context) {
		// Only versions 5 to 8 map to a page; -1 and any other number return false.
		switch (getMiuiVersion()) {
			case 5:
				return openAppDetailsSettings(context);
			case 6:
				return openMiuiPermissionEditor(context);
			case 7:
				return openMiuiV7PermissionEditor(context);
			case 8:
				return openMiuiLegacyPermissionEditor(context);
			default:
				return false;
		}
	}

	/**
	 * Drops the first character and parses the rest, so a value like V8 gives 8; a null or
	 * unparsable value gives -1.
	 */
	private static int getMiuiVersion() {
		String version = getSystemProperty("ro.miui.ui.version.name");
		if (version != null) {
			try {
				return Integer.parseInt(version.substring(1));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	/**
	 * Generic app details screen for this package, used for version 5.
	 */
	private static boolean openAppDetailsSettings(Context context) {
		Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
		intent.setData(Uri.fromParts("package", context.getPackageName(), null));
		return startPermissionIntent(context, intent);
	}

	/**
	 * Parses the text after the first underscore, e.g. abc_3.1 gives 3.1; with no underscore
	 * indexOf gives -1, so the whole string is parsed. A missing or unparsable value falls back to
	 * 4.0.
	 */
	private static double getEmuiVersion() {
		try {
			String emuiVersion = getSystemProperty("ro.build.version.emui");
			return Double.parseDouble(emuiVersion.substring(emuiVersion.indexOf("_") + 1));
		} catch (Exception e) {
			e.printStackTrace();
			return 4.0d;
		}
	}

	/**
	 * Opens the security center's AppPermissionsEditorActivity and passes this package in the
	 * extra_pkgname extra.
	 */
	private static boolean openMiuiPermissionEditor(Context context) {
		Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
		intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
		intent.putExtra("extra_pkgname", context.getPackageName());
		return startPermissionIntent(context, intent);
	}

	private static boolean isQikuDevice() {
		return Build.MANUFACTURER.contains("QiKU");
	}

	private static boolean openMiuiV7PermissionEditor(Context context) {
		Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
		intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
		intent.putExtra("extra_pkgname", context.getPackageName());
		return startPermissionIntent(context, intent);
	}

	private static boolean isFlymeDevice() {
		String buildDisplayId = getSystemProperty("ro.build.display.id");
		// A null or empty display id means false; otherwise the id is checked for the marker, also
		// after lowercasing.
		if (TextUtils.isEmpty(buildDisplayId)) {
			return false;
		}
		return buildDisplayId.contains("flyme") || buildDisplayId.toLowerCase().contains("flyme");
	}

	private static boolean openMiuiLegacyPermissionEditor(Context context) {
		Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
		// Same action and extra as the other editor launches, but the target is the
		// PermissionsEditorActivity class.
		intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
		intent.putExtra("extra_pkgname", context.getPackageName());
		return startPermissionIntent(context, intent);
	}

	private static boolean isOppoDevice() {
		// Any non-empty value of this ROM version property marks the device.
		return !TextUtils.isEmpty(getSystemProperty("ro.build.version.opporom"));
	}

	private static boolean openHuaweiPermissionPage(Context context) {
		try {
			Intent intent = new Intent();
			// Exact match on 3.1 picks the view-monitor page; any other version, including the 4.0
			// fallback, picks the notification manager page.
			if (getEmuiVersion() == 3.1d) {
				intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"));
			} else {
				intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity"));
			}
			return startPermissionIntent(context, intent);
		} catch (SecurityException e) {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));
			return startPermissionIntent(context, intent);
		} catch (ActivityNotFoundException e2) {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("com.Android.settings", "com.android.settings.permission.TabItem"));
			return startPermissionIntent(context, intent);
		}
	}

	private static boolean openOverlaySettings(Context context) {
		Intent intent = new Intent();
		// Opens an overlay settings activity in the system settings package by explicit class
		// name.
		intent.setClassName("com.android.settings", "com.android.settings.Settings$OverlaySettingsActivity");
		return startPermissionIntent(context, intent);
	}

	private static boolean openFlymeSecurityPage(Context context) {
		// Opens the vendor security app's per-app page and names this package in the packageName
		// extra.
		Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
		intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
		intent.putExtra("packageName", context.getPackageName());
		return startPermissionIntent(context, intent);
	}

	private static boolean openOppoPermissionPage(Context context) {
		Intent intent = new Intent();
		intent.putExtra("packageName", context.getPackageName());
		// Targets the vendor's floating-window list activity, with packageName passed as an extra.
		intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"));
		return startPermissionIntent(context, intent);
	}
}

/*
 * Creates and refreshes home-screen shortcuts that open AlbumImageActivity for one album. Each
 * shortcut intent carries a shared action and a GroupEntity serialized to JSON under extra_data,
 * and buildShortcutId derives the shortcut id from the group's id, album path and data type.
 * addShortcutForType checks a shortcut permission state, then has Glide load the album cover into
 * a ShortcutIconTarget that calls createShortcut. refreshShortcutIconsOfType reads pinned
 * shortcuts back, parses their JSON, lets matchGroup decide on and rewrite each group, and sends
 * them through ShortcutIconTarget to updateShortcut. Pinning and updating must build the same id
 * for an update to reach the pinned shortcut.
 */
package com.tormero.gallery.module.shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.lb.library.DebugFlags;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;
import com.lb.library.dialog.CommenMaterialDialog;
import com.tormero.beautycam.R;
import com.tormero.gallery.activity.AlbumImageActivity;
import com.tormero.gallery.base.BaseActivity;
import com.tormero.gallery.dialog.MaterialDialogs;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.module.permission.PermissionAdapter;
import com.tormero.gallery.module.permission.PermissionState;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.util.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShortcutUtil {
    /**
     * Draws the drawable over a dark fill onto a size by size RGB_565 bitmap. Returns null if the
     * bitmap cannot be made; if a later step throws, the bitmap made so far is returned.
     */
    private static Bitmap createIconBitmap(Context context, int resid, int size) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            Drawable drawable = AppCompatResources.getDrawable(context, resid);
            drawable.setBounds(0, 0, size, size);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0xFF252525);
            drawable.draw(canvas);
        } catch (Exception | OutOfMemoryError e) {
            DebugFlags.logError("ShortcutUtil", e);
        }
        return bitmap;
    }

    /**
     * Reads back the keys toJson writes. Missing keys fall back to 0, empty text or false through
     * the opt getters, and a null or empty string gives a blank entity. Malformed JSON fails in
     * the constructor, so it also gives a blank entity.
     */
    public static GroupEntity parseGroupEntity(String json) {
        GroupEntity entity = new GroupEntity();
        if (TextUtils.isEmpty(json)) {
            return entity;
        }
        try {
            JSONObject item = new JSONObject(json);
            entity.setId(item.optInt("id"));
            entity.setBucketId(item.optInt("bucketId"));
            entity.setBucketName(item.optString("bucketName"));
            entity.setCount(item.optInt("count"));
            entity.setImageCount(item.optInt("imageCount"));
            entity.setVideoCount(item.optInt("videoCount"));
            entity.setPath(item.optString("path"));
            entity.setCoverPath(item.optString("coverPath"));
            entity.setOrientation(item.optInt("orientation"));
            entity.setDateTaken(item.optInt("dateTaken"));
            entity.setLastModify(item.optInt("lastModify"));
            entity.setSelected(item.optBoolean("isSelected"));
            entity.setSize(item.optInt("size"));
            entity.setAlbumPath(item.optString("albumPath"));
            entity.setEndTime(item.optLong("endTime"));
            entity.setStartTime(item.optLong("startTime"));
            entity.setSort(item.optInt("sort"));
            entity.setDefaultSort(item.optInt("defaultSort"));
            entity.setAlbumType(item.optInt("albumType"));
            entity.setDataType(item.optInt("dataType"));
            entity.setHide(item.optBoolean("isHide"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }


    /**
     * Returns an empty string for a null group. The keys must stay in step with parseGroupEntity.
     */
    private static String toJson(GroupEntity group) {
        if (group != null) {
            JSONObject item = new JSONObject();
            try {
                item.put("id", group.getId());
                item.put("bucketId", group.getBucketId());
                item.put("bucketName", group.getBucketName());
                item.put("count", group.getCount());
                item.put("imageCount", group.getImageCount());
                item.put("videoCount", group.getVideoCount());
                item.put("path", group.getPath());
                item.put("coverPath", group.getCoverPath());
                item.put("orientation", group.getOrientation());
                item.put("dateTaken", group.getDateTaken());
                item.put("lastModify", group.getLastModify());
                item.put("isSelected", group.isSelected());
                item.put("size", group.getSize());
                item.put("albumPath", group.getAlbumPath());
                item.put("endTime", group.getEndTime());
                item.put("startTime", group.getStartTime());
                item.put("sort", group.getSort());
                item.put("defaultSort", group.getDefaultSort());
                item.put("albumType", group.getAlbumType());
                item.put("dataType", group.getDataType());
                item.put("isHide", group.isHide());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return item.toString();
        }
        return "";
    }


    public static void addShortcut(Activity activity, GroupEntity group) {
        addShortcutForType(activity, group, AppConfig.lastVersion);
    }

    public static void addShortcutForType(Activity activity, GroupEntity group, int dataType) {
        // The data type written here later selects the id form in buildShortcutId and gates
        // matchGroup during refresh.
        group.setDataType(dataType);
        PermissionAdapter adapter = PermissionAdapter.create();
        PermissionState state = adapter.getState(activity, 16);
        final boolean denied;
        // A state of type 1 always shows the dialog, and type 2 shows it only while the stored
        // preference flag is true. Any other type goes straight to loading the icon.
        if (state.getType() == 1) {
            denied = true;
        } else denied = state.getType() == 2 && AppPrefs.getInstance().isMiuiShortcutPermission();
        if (denied) {
            showPermissionDialog(activity, adapter, state);
        } else {
            // Icon edge is a fifth of the short screen side, for example 1080 / 5 = 216 pixels.
            int size = ScreenUtils.getShortSide(activity) / 5;
            ShortcutIconTarget target = new ShortcutIconTarget(group, 1);
            // The application context ties the load to the application rather than this activity,
            // so it can finish and pin the shortcut after the activity is gone.
            com.bumptech.glide.Glide.with(activity.getApplicationContext()).asBitmap().load(group.getPath()).override(size).centerCrop().into(target);
        }
    }

    private static void showPermissionDialog(Activity activity, PermissionAdapter adapter, PermissionState state) {
        CommenMaterialDialog.DialogParams params = MaterialDialogs.createParams(activity);
        params.title = activity.getString(R.string.permission_title);
        params.message = activity.getString(R.string.permission_shortcut, state.getTitle());
        params.positiveText = activity.getString(R.string.permission_open);
        params.negativeText = activity.getString(R.string.cancel);
        // Confirming clears the preference flag, so a later type 2 state no longer blocks, and
        // closes all open dialogs.
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                adapter.isGranted(activity, state);
                AppPrefs.getInstance().setMiuiShortcutPermission(false);
                CommenMaterialDialog.dismissAll();
            }
        };
        CommenMaterialDialog.showCommenDialog(activity, params);
    }

    public static void createShortcut(Context context, GroupEntity group, Bitmap bitmap) {
        // A failed cover load arrives here as null and falls back to the launcher icon.
        if (bitmap == null) {
            bitmap = createIconBitmap(context, R.drawable.ic_launcher, ScreenUtils.getShortSide(context) / 5);
        }
        if (group == null || bitmap == null) {
            ToastUtils.showShort(context, R.string.open_failed);
            return;
        }
        IconCompat icon = IconCompat.createWithBitmap(bitmap);
        Intent intent = new Intent(context, AlbumImageActivity.class);
        intent.putExtra("hideEnterAd", true);
        // The group is stored as JSON so refreshShortcutIconsOfType can parse it back from pinned
        // shortcuts.
        intent.putExtra("extra_data", ShortcutUtil.toJson(group));
        try {
            intent.setAction("com.tormero.gallery.ACTION_SHORTCUT");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ShortcutInfoCompat.Builder shortcut = new ShortcutInfoCompat.Builder(context, buildShortcutId(group));
            ShortcutInfoCompat info = shortcut.setIcon(icon).setShortLabel(group.getBucketName()).setIntent(intent).build();
            // A false result, as from a launcher that does not support pinning, shows the failure
            // toast; an exception is only logged.
            boolean result = ShortcutManagerCompat.requestPinShortcut(context, info, null);
            if (!result) {
                ToastUtils.showShort(context, R.string.open_failed);
            }
        } catch (Exception e) {
            DebugFlags.logError("ShortcutUtil", e);
        }
    }

    public static void refreshShortcutIcons(BaseActivity activity, List<GroupEntity> groups) {
        refreshShortcutIconsOfType(activity, groups, AppConfig.lastVersion);
    }

    public static void refreshShortcutIconsOfType(BaseActivity activity, List<GroupEntity> groups, int type) {
        // Pinned shortcuts can only be read from API 25 on; below that, nothing is refreshed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // 4: pinned shortcuts
            List<ShortcutInfoCompat> shortcuts = ShortcutManagerCompat.getShortcuts(activity, 4);
            for (ShortcutInfoCompat shortcut : shortcuts) {
                Intent intent = shortcut.getIntent();
                if ("com.tormero.gallery.ACTION_SHORTCUT".equals(intent.getAction())) {
                    GroupEntity group = parseGroupEntity(intent.getStringExtra("extra_data"));
                    // matchGroup also rewrites the parsed group's name and path, so the load below
                    // uses the album's current cover path.
                    if (matchGroup(groups, group, type)) {
                        int size = ScreenUtils.getShortSide(activity) / 5;
                        ShortcutIconTarget target = new ShortcutIconTarget(group, 2);
                        com.bumptech.glide.Glide.with(activity.getApplicationContext())
                                .asBitmap()
                                .load(group.getPath())
                                .override(size)
                                .centerCrop()
                                .into(target);
                    }
                }
            }
        }
    }

    public static boolean isShortcutIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return false;
        }

        // Any intent carrying the 0x100000 flag bit is rejected even when its action matches.
        if ((intent.getFlags() & 0x100000) != 0) {
            return false;
        }

        return "com.tormero.gallery.ACTION_SHORTCUT".equals(intent.getAction());
    }

    /**
     * Finds the live album with the same album path and id. If one is found, it returns false when
     * the data type differs from type, or when the name is unchanged and the non-empty cover path
     * is equal. Otherwise it copies the new name and path and returns true. If none is found, it
     * returns true only when type is AppConfig.lastVersion, with the path set to empty. Example:
     * stored id 7 named A and live id 7 named B gives true, and the name becomes B.
     */
    private static boolean matchGroup(List<GroupEntity> groups, GroupEntity group, int type) {
        if (TextUtils.isEmpty(group.getAlbumPath()) || TextUtils.isEmpty(group.getBucketName())) {
            return false;
        }
        String newPath = "";
        boolean match = false;

        for (GroupEntity item : groups) {
            if (group.getAlbumPath().equals(item.getAlbumPath())) {
                if (group.getId() == item.getId()) {
                    match = true;
                    // && binds tighter than ||, so this reads: the type differs, or (the name is
                    // the same and the path is the same and non-empty).
                    if (group.getDataType() != type || group.getBucketName().equals(item.getBucketName())
                            && !TextUtils.isEmpty(group.getPath()) && group.getPath().equals(item.getPath())) {
                        return false;
                    }
                    group.setBucketName(item.getBucketName());
                    newPath = item.getPath();
                    break;
                }
            }
        }
        if (!match && type != AppConfig.lastVersion) {
            return false;
        }
        group.setPath(newPath);
        return true;
    }

    private static String buildShortcutId(GroupEntity group) {
        String id;
        if (group.getDataType() == AppConfig.lastVersion) {
            // Example: id 7 with album path /a gives 7/a for AppConfig.lastVersion, and 7/a2 for
            // data type 2.
            id = group.getId() + group.getAlbumPath();
        } else {
            id = group.getId() + group.getAlbumPath() + group.getDataType();
        }
        return id;
    }


    /**
     * Rebuilds the shortcut exactly as createShortcut does, but hands it to updateShortcuts, which
     * only changes a shortcut that already has the same id. A false result is logged, not shown.
     */
    public static void updateShortcut(Context context, GroupEntity group, Bitmap bitmap) {
        if (bitmap == null) {
            bitmap = createIconBitmap(context, R.drawable.ic_launcher, ScreenUtils.getShortSide(context) / 5);
        }
        if (group == null || bitmap == null) {
            // Unlike createShortcut, a missing group or icon returns without a toast.
            return;
        }
        IconCompat icon = IconCompat.createWithBitmap(bitmap);
        Intent intent = new Intent(context, AlbumImageActivity.class);
        intent.putExtra("hideEnterAd", true);
        intent.putExtra("extra_data", ShortcutUtil.toJson(group));
        try {
            intent.setAction("com.tormero.gallery.ACTION_SHORTCUT");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            String id = buildShortcutId(group);
            ShortcutInfoCompat.Builder shortcut = new ShortcutInfoCompat.Builder(context, id);
            ShortcutInfoCompat info = shortcut.setIcon(icon).setShortLabel(group.getBucketName()).setIntent(intent).build();
            List<ShortcutInfoCompat> shortcuts = new ArrayList<>();
            shortcuts.add(info);
            boolean result = ShortcutManagerCompat.updateShortcuts(context, shortcuts);
            if (!result) {
                DebugFlags.log("ShortcutUtil", "updateShortcuts：" + result);
            }
        } catch (Exception e) {
            DebugFlags.logError("ShortcutUtil", e);
        }
    }
}

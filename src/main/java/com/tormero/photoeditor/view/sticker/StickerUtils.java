/*
 * Builds the brush paints used for drawing and erasing, and keeps a recent-sticker list stored as
 * a JSON string in AppSettings, where the value "0" means nothing is stored yet. Adding moves a
 * sticker to the front and trims the list. Removing, or trimming, a type 0 entry also deletes its
 * file on a background thread. Default stickers come from a bundled asset JSON, filtered by type,
 * and sticker groups are fetched through DownloadHelper.
 */
package com.tormero.photoeditor.view.sticker;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lb.library.DensityUtils;
import com.lb.library.FileUtils;
import com.lb.library.IoUtils;
import com.lb.library.BackgroundExecutor;
import com.tormero.photoeditor.entity.DefaultSticker;
import com.tormero.photoeditor.entity.ResourceBean;
import com.tormero.photoeditor.model.download.DownloadUrls;
import com.tormero.photoeditor.model.download.DownloadHelper;
import com.tormero.photoeditor.model.holder.IdNamePair;
import com.tormero.photoeditor.utils.AppSettings;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class StickerUtils {

    /**
     * create paint of erase mode
     */
    public static Paint createEraserPaint(Context context) {
        // 4 dp in pixels, used only as the blur radius; the stroke width is left at the Paint
        // default.
        int brushSize = DensityUtils.dpToPx(context, 4);
        final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setDither(true);
        strokePaint.setColor(Color.TRANSPARENT);
        // CLEAR makes each stroke wipe the pixels beneath it instead of painting over them, so the
        // transparent colour has no visible effect.
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The NORMAL blur feathers the edges inside and outside the stroke, so erased edges fade
        // out softly.
        strokePaint.setMaskFilter(new BlurMaskFilter(brushSize, BlurMaskFilter.Blur.NORMAL));
        return strokePaint;
    }

    /**
     * create paint of draw mode
     */
    public static Paint createStrokePaint(Context context) {
        final int brushSize = DensityUtils.dpToPx(context, 4);
        final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setDither(true);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Same soft edge and round caps and joins as the eraser, but painting opaque white.
        strokePaint.setMaskFilter(new BlurMaskFilter(brushSize, BlurMaskFilter.Blur.NORMAL));
        return strokePaint;
    }

    /**
     * get saved stickers
     */
    public static List<DefaultSticker> getSavedStickers() {
        List<DefaultSticker> items = new ArrayList<>();
        Type type = new TypeToken<ArrayList<DefaultSticker>>() {
        }.getType();
        String resourceStr = AppSettings.getInstance().getRecentlyStickerJson();
        // Any value other than "0" is parsed as a DefaultSticker list, and its entries are
        // appended to the empty result list.
        if (!resourceStr.equals("0")) {
            items.addAll(new Gson().<List<DefaultSticker>>fromJson(resourceStr, type));
        }
        return items;
    }

    /**
     * load default stickers from assets
     */
    public static List<DefaultSticker> loadDefaultStickers(Context context, int type) {
        List<DefaultSticker> items = new ArrayList<>();
        Type types = new TypeToken<ArrayList<DefaultSticker>>() {
        }.getType();
        try {
            String resourceStr = IoUtils.readString(context.getResources().getAssets().open("sticker/default_sticker.json"));
            // Only entries whose type equals the requested type are kept. On an IOException the
            // trace is printed and the list built so far is returned.
            for (DefaultSticker sticker : new Gson().<List<DefaultSticker>>fromJson(resourceStr, types)) {
                if (sticker.getType() == type) {
                    items.add(sticker);
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * 移除贴纸
     */
    public static void removeSticker(final DefaultSticker sticker) {
        List<DefaultSticker> items = new ArrayList<>();
        String resourceStr = AppSettings.getInstance().getRecentlyStickerJson();
        if (!resourceStr.equals("0")) {
            Type type = new TypeToken<ArrayList<DefaultSticker>>() {
            }.getType();
            items.addAll(new Gson().<List<DefaultSticker>>fromJson(resourceStr, type));
        }
        // The match uses DefaultSticker.equals, and only the last equal entry is dropped.
        int index = items.lastIndexOf(sticker);
        if (index >= 0) {
            items.remove(index);
        }
        // A type 0 sticker's file at getPath is deleted off the calling thread, so this method
        // returns before the deletion finishes.
        if (sticker.getType() == 0) {
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                     FileUtils.deleteFile(new File(sticker.getPath()));
                }
            });
        }
        // The list is written back even when nothing matched, which replaces a "0" value with
        // "[]".
        AppSettings.getInstance().setRecentlyStickerJson(new Gson().toJson(items));
    }

    public static void addRecentSticker(IdNamePair item) {
        List<DefaultSticker> items = new ArrayList<>();
        String resourceStr = AppSettings.getInstance().getRecentlyStickerJson();
        if (!resourceStr.equals("0")) {
            Type type = new TypeToken<ArrayList<DefaultSticker>>() {
            }.getType();
            items.addAll(new Gson().<List<DefaultSticker>>fromJson(resourceStr, type));
        }
        DefaultSticker sticker = new DefaultSticker();
        // The pair's id becomes the sticker type and its name becomes the path, so equality with
        // stored entries rests on these two values.
        sticker.setType(item.getId());
        sticker.setPath(item.getName());
        int index = items.lastIndexOf(sticker);
        if (index >= 0) {
            items.remove(index);
        }
        // Re-adding an existing sticker moves it to the front instead of duplicating its last
        // copy.
        items.add(0, sticker);
        // The list is capped at 24 entries. For example, 24 stored plus one new gives 25, and the
        // entry at index 24, the oldest, is dropped.
        if (items.size() > 24) {
            final DefaultSticker removed = items.get(24);
            items.remove(removed);
            if (removed.getType() == 0) {
                BackgroundExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.deleteFile(new File(removed.getPath()));
                    }
                });

            }
        }
        AppSettings.getInstance().setRecentlyStickerJson(new Gson().toJson(items));
    }

    public static boolean downloadGroup(ResourceBean.GroupBean groupBean) {
        List<String> downloadUrls = new ArrayList<>();
        for (ResourceBean.GroupBean.DataListBean bean : groupBean.getDataList()) {
            // Each item URL is appended to the CDN host as a relative path.
            downloadUrls.add(DownloadUrls.cdnEditHost + bean.getUrl());
        }
        String saveDir = DownloadUrls.stickerPath;
        // No separator is inserted, so stickerPath must end with one.
        saveDir += groupBean.getGroup_name();
        int result = DownloadHelper.startBatchDownload(groupBean.getGroup_name(), saveDir, downloadUrls);
        // Any return value other than 3 is reported as false.
        return result == 3;
    }

}

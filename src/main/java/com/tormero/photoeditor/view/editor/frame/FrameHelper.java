/*
 * Resolves photo frames described in the frame_art.json asset: loadFrameBean parses the catalogue
 * with Gson, filterFramesByType picks one type's entries, and loadFrameDrawable and getFrameSize
 * turn a single entry into a drawable and into its pixel dimensions. Both of the latter follow the
 * source order set by isResourceFrame: a numeric value maps to a bundled drawable, another value
 * without "zip" is opened as an asset, and a zip frame is decoded from the file named frame in its
 * unzip folder. They decode independently, so a caller needing both reads the image twice.
 */
package com.tormero.photoeditor.view.editor.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.lb.library.StreamUtils;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.entity.FrameBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FrameHelper {

    /**
     * 根据size获取相框资源id
     *
     * @return 对应相框id
     */
    private static int getFrameResId(int size) {
        // Sizes 1 through 8 pick the matching numbered drawable; anything else, such as 0 or 9,
        // falls back to frame_default.
        int resId;
        switch (size) {
            case 1:
                resId = R.drawable.frame_1;
                break;
            case 2:
                resId = R.drawable.frame_2;
                break;
            case 3:
                resId = R.drawable.frame_3;
                break;
            case 4:
                resId = R.drawable.frame_4;
                break;
            case 5:
                resId = R.drawable.frame_5;
                break;
            case 6:
                resId = R.drawable.frame_6;
                break;
            case 7:
                resId = R.drawable.frame_7;
                break;
            case 8:
                resId = R.drawable.frame_8;
                break;
            default:
                resId = R.drawable.frame_default;
        }
        return resId;
    }

    /**
     * A numeric frame value picks a bundled resource, any other value without "zip" is an asset
     * path, and zip frames read "frame" from their unzip folder. Returns null for a null frame
     * or when nothing decodes.
     */
    public static Drawable loadFrameDrawable(Context context, FrameBean.Frame frame) {
        if (frame == null) {
            return null;
        }
        Bitmap bitmap = null;
        if (isResourceFrame(frame)) {
            try {
                // A numeric frame returns the resource drawable straight away and skips the
                // nine-patch check below; a non-numeric one falls through to the asset lookup.
                int size = Integer.parseInt(frame.getFrame());
                return ContextCompat.getDrawable(context, getFrameResId(size));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (bitmap == null) {
                try (InputStream in = context.getAssets().open(frame.getFrame())) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            bitmap = BitmapFactory.decodeFile(frame.getUnzipPath() + "/frame");
        }
        if (bitmap == null) {
            return null;
        }
        // getNinePatchChunk is non-null only for a compiled nine-patch image, so plain images
        // become a BitmapDrawable; the empty Rect gives the nine-patch no padding.
        byte[] chunk = bitmap.getNinePatchChunk();
        return NinePatch.isNinePatchChunk(chunk) ? new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null) : new BitmapDrawable(context.getResources(), bitmap);
    }

    public static FrameBean loadFrameBean(Context context) {
        // Stays null when the asset cannot be read, so callers get null rather than an empty bean.
        FrameBean frameBean = null;
        try {
            String frameText = StreamUtils.readText(context.getResources().getAssets().open("frame_art.json"));
            Gson gson = new Gson();
            frameBean = gson.fromJson(frameText, FrameBean.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return frameBean;
    }

    public static List<FrameBean.Frame> filterFramesByType(FrameBean frameBean, String type) {
        // A new list in catalogue order, empty when no frame has the given type; the bean's own
        // list is left unchanged.
        List<FrameBean.Frame> frameList = new ArrayList<>();
        for (FrameBean.Frame frame : frameBean.getFrames()) {
            if (frame.getType().equals(type)) {
                frameList.add(frame);
            }
        }
        return frameList;
    }

    public static boolean isResourceFrame(FrameBean.Frame frame) {
        // Any frame string containing "zip" anywhere counts as a package; everything else, numeric
        // ids and asset paths alike, counts as bundled.
        return !frame.getFrame().contains("zip");
    }

    public static int[] getFrameSize(Context context, FrameBean.Frame frame) {
        // Index 0 holds the width and index 1 the height in pixels; both stay 0 for a null frame
        // or an image that fails to decode.
        int[] frameSize = new int[2];
        if (frame == null) {
            return frameSize;
        }
        Bitmap bitmap = null;
        if (isResourceFrame(frame)) {
            try {
                int size = Integer.parseInt(frame.getFrame());
                int res = getFrameResId(size);
                // Here numeric frames are decoded as bitmaps from resources, whereas
                // loadFrameDrawable fetches them as drawables; a failed parse or decode falls
                // through to the asset path.
                bitmap = BitmapFactory.decodeResource(context.getResources(), res);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (bitmap == null) {
                try (InputStream in = context.getAssets().open(frame.getFrame())) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            bitmap = BitmapFactory.decodeFile(frame.getUnzipPath() + "/frame");
        }
        if (bitmap != null) {
            frameSize[0] = bitmap.getWidth();
            frameSize[1] = bitmap.getHeight();
        }
        return frameSize;
    }
}

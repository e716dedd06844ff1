package com.tormero.appwall.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lb.library.BackgroundExecutor;
import com.lb.library.FileUtils;
import com.lb.library.IoUtils;
import com.lb.library.http.HttpLoader;
import com.lb.library.http.ResponseParser;
import com.tormero.appwall.util.AppWallDebug;
import com.tormero.appwall.util.GiftTextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gift images: each url is kept as one file in the gift cache (GiftTextUtils.getFilePath).
 */
public class ImageLoader {

    /**
     * Shows the cached file of the url, or the url itself while it is not cached yet.
     */
    public static void load(ImageView view, String url) {
        if (view == null || url == null) {
            return;
        }
        String path = GiftTextUtils.getFilePath(url);
        Object model = path != null && FileUtils.exists(path) ? new File(path) : url;
        try {
            Glide.with(view).load(model).into(view);
        } catch (Exception e) {
            AppWallDebug.log("ImageLoader", e);
        }
    }

    public static void loadImage(ImageView view, String url) {
        load(view, url);
    }

    public static void loadInto(ImageView view, String url) {
        load(view, url);
    }

    /**
     * Decodes the cached file of the url on the calling thread; null when it is not cached.
     */
    public static Bitmap loadBitmap(String url) {
        String path = GiftTextUtils.getFilePath(url);
        if (path == null || !FileUtils.exists(path)) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Downloads the url into the cache in the background.
     */
    public static void preload(final String url) {
        if (url == null) {
            return;
        }
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                download(url);
            }
        });
    }

    /**
     * Downloads the url into the cache on the calling thread, unless it is cached already.
     *
     * @return true when the file is in the cache afterwards.
     */
    public static boolean download(String url) {
        String path = GiftTextUtils.getFilePath(url);
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        final File tmp = new File(path + ".tmp");
        file.getParentFile().mkdirs();
        Boolean saved = HttpLoader.load(url, 15000, 15000, new ResponseParser<Boolean>() {
            @Override
            public Boolean parse(InputStream stream, String encoding) {
                try (OutputStream out = new FileOutputStream(tmp)) {
                    return IoUtils.copy(stream, out, null, null);
                } catch (IOException e) {
                    AppWallDebug.log("ImageLoader", e);
                    return false;
                }
            }
        });
        if (saved != null && saved && tmp.renameTo(file)) {
            return true;
        }
        tmp.delete();
        return false;
    }
}

package com.tormero.appwall.gift;

import android.content.Context;

import com.tormero.appwall.GiftEntity;
import com.tormero.appwall.image.ImageLoader;
import com.tormero.appwall.model.loader.GiftSettings;

/**
 * Fetches the icons and posters of the stored gifts that are not in the image cache yet, so that
 * the local load finds them ready.
 */
public class BitmapPreloader {
    public static void preload(Context context, String dbName) {
        for (GiftEntity gift : GiftDBManager.getInstance().loadGifts(context, GiftSettings.getVersion())) {
            ImageLoader.download(gift.getBannerUrl());
            ImageLoader.download(gift.getLink());
        }
    }
}

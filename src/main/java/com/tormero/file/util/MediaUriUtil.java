/*
 * Maps a file path to the MediaStore collection used to insert or query it. FileTypeResolver's
 * type picks the images, video or audio collection. Any other type falls back to the Files
 * collection on the "external" volume.
 */
package com.tormero.file.util;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.tormero.file.media2.FileTypeResolver;

/**
 * 根据文件类型选择媒体库集合Uri
 */
public class MediaUriUtil {

    public static Uri getContentUri(Context context, String path) {
        // Only the resolved type of the path matters here. The context and path are passed on
        // unchanged to getOtherContentUri for the fallback case.
        switch (FileTypeResolver.resolve(path).type) {
            case FileTypeResolver.TYPE_IMAGE:
                return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            case FileTypeResolver.TYPE_VIDEO:
                return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            case FileTypeResolver.TYPE_AUDIO:
                return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            default:
                return getOtherContentUri(context, path);
        }
    }

    /**
     * The files table, which holds every type.
     */
    public static Uri getOtherContentUri(Context context, String path) {
        return MediaStore.Files.getContentUri("external");
    }
}

/*
 * Maps a path's extension to a MIME type through Android's MimeTypeMap, sorts it into one of four
 * type codes by its MIME prefix, and returns the code and the MIME type together.
 */
package com.tormero.file.media2;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * 根据文件扩展名判断媒体类型：1 音频，2 视频，4 图片，0 其他
 */
public class FileTypeResolver {

    public static final int TYPE_OTHER = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_IMAGE = 4;

    public static class FileTypeInfo {
        public final int type;
        public final String mimeType;

        FileTypeInfo(int type, String mimeType) {
            this.type = type;
            this.mimeType = mimeType;
        }
    }

    public static FileTypeInfo resolve(String path) {
        String mimeType = null;
        if (path != null) {
            int dot = path.lastIndexOf('.');
            // The dot must come after the last '/', so "/a.b/file" gives no extension: the dot is
            // at index 2 and the last slash at index 4.
            if (dot >= 0 && dot > path.lastIndexOf('/')) {
                // Locale.ROOT lower-casing makes "PHOTO.JPG" look up "jpg" the same way on every
                // device locale.
                String extension = path.substring(dot + 1).toLowerCase(Locale.ROOT);
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
        }
        if (mimeType == null) {
            return new FileTypeInfo(TYPE_OTHER, null);
        }
        if (mimeType.startsWith("image/")) {
            return new FileTypeInfo(TYPE_IMAGE, mimeType);
        } else if (mimeType.startsWith("video/")) {
            return new FileTypeInfo(TYPE_VIDEO, mimeType);
        } else if (mimeType.startsWith("audio/")) {
            return new FileTypeInfo(TYPE_AUDIO, mimeType);
        }
        // A MIME type outside image, video and audio keeps its value but gets TYPE_OTHER.
        return new FileTypeInfo(TYPE_OTHER, mimeType);
    }
}

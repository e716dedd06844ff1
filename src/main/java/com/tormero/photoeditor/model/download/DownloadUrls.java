/*
 * Holds the OSS and CDN host prefixes and the local folders where each kind of downloaded resource
 * is stored. The folder paths are built from DownloadHelper.downloadDir when this class loads. The
 * ten filter URLs in lutUrls are built from cdnPhotoHost at the same time. The host fields are not
 * final: DownloadHelper.hashCodeNormalized and CdnUrl read them on every call. Values copied from
 * them at load time do not follow later changes.
 */
package com.tormero.photoeditor.model.download;

/**
 * 从OSS/CDN中下载的参考地址
 */
public class DownloadUrls {

    /**
     * Each OSS host pairs with the CDN host of the same letter below; hashCodeNormalized and
     * CdnUrl rewrite CDN prefixes into these.
     */
    public static String ossEditHost = "https://res-a.oss.example/";
    public static String ossPhotoHost = "https://res-b.oss.example/";

    public static String cdnEditHost = "https://res-a.cdn.example/";
    public static String cdnPhotoHost = "https://res-b.cdn.example/";

    /**
     * Each path ends in a slash, so a file name can be appended directly after it.
     */
    public static final String backgroundPath = DownloadHelper.downloadDir + "/Background/";
    public static final String stickerPath = DownloadHelper.downloadDir + "/Sticker/";
    public static final String fontPath = DownloadHelper.downloadDir + "/Font/";
    public static final String groupPath = DownloadHelper.downloadDir + "/Group/";
    public static final String borderPath = DownloadHelper.downloadDir + "/Border/";
    public static final String drawPath = DownloadHelper.downloadDir + "/Draw/";
    public static final String framePath = DownloadHelper.downloadDir + "/Frame/";
    public static final String templatePath = DownloadHelper.downloadDir + "/Template/";
    public static final String imagePath = DownloadHelper.downloadDir + "/Image/";

    /**
     * The same host and folders under the names some screens use.
     */
    public static final String CDN_EDIT_HOST = cdnEditHost;
    /**
     * These aliases copy the values at class load, so reassigning cdnEditHost later leaves
     * BASE_URL and CDN_EDIT_HOST holding the old host.
     */
    public static final String BASE_URL = cdnEditHost;
    public static final String FRAME_PATH = framePath;
    public static final String TEMPLATE_PATH = templatePath;
    public static final String STICKER_PATH = stickerPath;
    public static final String BG_ICON_DIR = groupPath;
    public static final String BG_IMAGE_DIR = backgroundPath;

    /**
     * lut滤镜0-9的下载链接
     */
    public static String[] lutUrls = new String[]{
            cdnPhotoHost.concat("filters/lut_adore"),
            cdnPhotoHost.concat("filters/lut_fairy_tale"),
            cdnPhotoHost.concat("filters/lut_vintage"),
            cdnPhotoHost.concat("filters/lut_washout"),
            cdnPhotoHost.concat("filters/lut_washout_color"),
            cdnPhotoHost.concat("filters/lut_bleach"),
            cdnPhotoHost.concat("filters/lut_blue_crush"),
            cdnPhotoHost.concat("filters/lut_instant"),
            cdnPhotoHost.concat("filters/lut_process"),
            cdnPhotoHost.concat("filters/lut_punch")
    };
}

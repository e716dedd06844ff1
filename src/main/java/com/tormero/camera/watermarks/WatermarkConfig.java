/*
 * Holds constants for the watermark config: the built-in version, the default server base, the
 * config file and asset folder names, and two URLs joined onto WatermarkParser.serverUrl. Those
 * two take whatever value serverUrl has when this class is first initialized, and later
 * reassignments do not change them.
 */
package com.tormero.camera.watermarks;

public class WatermarkConfig {

    /** 当前内置版本 */
    public static final String embeddedVersion = "2002";

    /** 默认服务器基础地址 */
    public static final String embeddedServerUrl = "https://res.example/watermark/";

    /** 配置文件名 */
    public static final String configFileName = "camera_ar_version_v1.xml";

    /** 内置 assets 目录路径 */
    public static final String embeddedAssetDir = "watermark/";

    /** 版本检查 JSON */
    public static final String configJsonUrl = WatermarkParser.serverUrl + "camera_ar_version_v1.json";

    /** 配置文件下载 URL */
    public static final String configXmlUrl = WatermarkParser.serverUrl + "camera_ar_version_v1.xml";
}

package com.lb.library;

import androidx.core.content.FileProvider;

/**
 * 分享文件用的 FileProvider（在清单里以 ${applicationId}.authorities.fileprovider 声明）。
 */
public class CustomFileProvider extends FileProvider {
}

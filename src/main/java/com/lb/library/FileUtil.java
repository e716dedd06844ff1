/*
 * Extracts the extension of a path.
 */
package com.lb.library;

public class FileUtil {

    /**
     * 文件后缀；withDot 为 true 时带上 "."。没有后缀时返回 ""。
     */
    public static String getSuffix(String path, boolean withDot) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        // A dot before the last '/' belongs to a directory name: "a.b/c" gives "", while "a/c.txt"
        // gives "txt", or ".txt" with withDot.
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "";
        }
        return path.substring(withDot ? dot : dot + 1);
    }
}

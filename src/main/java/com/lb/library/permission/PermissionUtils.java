package com.lb.library.permission;

/**
 * {@link PermissionUtil} 的另一个名字。
 */
public class PermissionUtils extends PermissionUtil {
}

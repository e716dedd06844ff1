package com.lb.library.permission;

/**
 * {@link SettingsDialog} 的另一个名字。
 */
public class PermissionSettingsDialog extends SettingsDialog {

    private PermissionSettingsDialog() {
        super(null, null, 0);
    }
}

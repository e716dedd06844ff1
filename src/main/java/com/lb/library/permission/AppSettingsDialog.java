package com.lb.library.permission;

/**
 * {@link SettingsDialog} 的另一个名字。
 */
public class AppSettingsDialog extends SettingsDialog {

    private AppSettingsDialog() {
        super(null, null, 0);
    }
}

/*
 * Resource ids for install-status messages, the update dialog layout and its strings, held as
 * fixed numbers assigned in static blocks. handleInstallState shows some of the status ids in
 * toasts. Because the numbers are used directly as resource ids, they must equal the ids the app's
 * resources actually carry.
 */
package com.tormero.update;

public final class UpdateResIds {
    public static final class InstallStatusIds {
        public static final int statusUnknown;
        public static final int statusDownloading;
        public static final int statusInstalling;
        public static final int statusPending;
        public static final int statusInstalled;
        public static final int statusFailed;

        static {
            statusUnknown = 2131755100;
            statusDownloading = 2131755101;
            statusInstalling = 2131755102;
            statusPending = 2131755103;
            statusInstalled = 2131755191;
            statusFailed = 2131756850;
        }
    }

    public static final class UpdateLayoutIds {
        public static final int updateDialogLayout;

        static {
            updateDialogLayout = 2131493391;
        }
    }

    public static final class UpdateStringIds {
        public static final int updateAction;
        public static final int updateLater;
        public static final int updateMessage;
        public static final int updateTitle;

        static {
            updateTitle = 2131297927;
            updateMessage = 2131297926;
            updateAction = 2131297924;
            updateLater = 2131297925;
        }
    }
}

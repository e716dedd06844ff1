/*
 * Carries the switches and limit that AppWallManager reads during init, defaulting to banner on,
 * every other switch off and a maximum count of 1.
 */
package com.tormero.appwall;

public class AppWallConfig {

  private boolean showBanner, showDialog, showBadge, autoOpen, enableLog;
  private int maxCount;

  public AppWallConfig() {
    showBanner = true;
    showDialog = false;
    showBadge = false;
    autoOpen = false;
    enableLog = false;
    maxCount = 1;
  }

  /**
   * Overwrites this instance's fields from config, which must not be null; AppWallManager.init
   * calls it only with a non-null argument.
   */
  public void copyFrom(AppWallConfig config) {
    showBanner = config.showBanner;
    showDialog = config.showDialog;
    showBadge = config.showBadge;
    autoOpen = config.autoOpen;
    maxCount = config.maxCount;
  }

  public boolean isShowDialog() {
    return showDialog;
  }

  public boolean isShowBanner() {
    return showBanner;
  }

  public boolean isShowBadge() {
    return showBadge;
  }

  public boolean isAutoOpen() {
    return autoOpen;
  }

  public int getMaxCount() {
    return maxCount;
  }
}

/*
 * Ready callback that starts ad setup with the tracked Application and then marks the app as in
 * the foreground in ActivityTracker.
 */
package com.tormero.camera.photosource;

import com.lb.library.ActivityTracker;
import com.tormero.camera.utils.AdManager;
import com.tormero.photoeditor.manager.ReadyCallback;

public class CameraPhotoAction implements ReadyCallback {
  @Override
  public void onReady() {
    AdManager.initAds(ActivityTracker.getInstance().getApplication());
    ActivityTracker.getInstance().setForeground(true);
  }
}

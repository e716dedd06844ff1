/*
 * Receives the Glide bitmap for an album shortcut icon and passes it to ShortcutUtil, updating an
 * existing shortcut when type is 2 and pinning a new one otherwise.
 */
package com.tormero.gallery.module.shortcut;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lb.library.ActivityTracker;
import com.tormero.gallery.entity.GroupEntity;

public class ShortcutIconTarget extends CustomTarget<Bitmap> {
    private final GroupEntity group;
    // 2 updates an existing shortcut, any other value pins a new one
    private final int type;
    /**
     * Lets only the first callback act, because failure and clearing also call onResourceReady and
     * a target can see more than one of them.
     */
    private boolean done;

    public ShortcutIconTarget(GroupEntity group, int type) {
        this.group = group;
        this.type = type;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        if (done) {
            return;
        }
        done = true;
        Application app = ActivityTracker.getInstance().getApplication();
        if (type == 2) {
            ShortcutUtil.updateShortcut(app, group, resource);
        } else {
            ShortcutUtil.createShortcut(app, group, resource);
        }
    }

    @Override
    public void onLoadFailed(Drawable drawable) {
        // A null bitmap makes ShortcutUtil fall back to the launcher icon.
        onResourceReady(null, null);
    }

    @Override
    public void onLoadCleared(Drawable drawable) {
        onResourceReady(null, null);
    }
}

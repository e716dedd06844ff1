/*
 * Single shared holder of the current UI rotation angle and of the views that follow it. Rotatable
 * views add themselves when attached and remove themselves when detached. register snaps a new
 * view to the stored angle, and rotateAll stores a new angle and applies it to every registered
 * view, either at once or through a short animation.
 */
package com.tormero.camera.model.ui.rotate;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.core.view.ViewCompat;

import com.tormero.camera.model.ui.OperationItemView;
import com.tormero.camera.watermarks.WaterMarkLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * 旋转管理类
 */
public class RotationManager
{

    private static RotationManager instance;

    /**
     * Last angle stored by rotateAll, in degrees; newly registered views are set to it.
     */
    private float rotation;

    private final Set<View> views = new HashSet<>();

    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    private RotationManager()
    {
    }

    public static RotationManager getInstance()
    {
        if (instance == null)
        {
            synchronized (RotationManager.class)
            {
                if (instance == null)
                {
                    instance = new RotationManager();
                }
            }
        }
        return instance;
    }

    /**
     * 旋转所有的视图
     */
    public void rotateAll(float rotation, boolean animation)
    {
        this.rotation = rotation;
        for (View v : views)
        {
            // Watermark layouts receive the angle through their own rotation method instead of a
            // view rotation.
            if (v instanceof WaterMarkLayout)
            {
                ((WaterMarkLayout) v).rotation(rotation);
            }
            else
            {
                if (!animation)
                {
                    v.setRotation(rotation);
                }
                else
                {
                    float curr = v.getRotation();
                    float delta = rotation - curr;
                    // Picks the shorter turn: going from 350 to 0 gives a raw delta of -350, which
                    // becomes +10. Differences of up to 181 degrees either way are left as they
                    // are.
                    if (delta > 180 + 1)
                    {
                        delta -= 360;
                    }
                    else if (delta < -180 - 1)
                    {
                        delta += 360;
                    }
                    ViewCompat.animate(v).rotationBy(delta).setDuration(200L).setInterpolator(interpolator).start();
                    // Only the animated path tells operation items about the new angle.
                    if (v instanceof OperationItemView)
                    {
                        ((OperationItemView) v).onRotationChanged(rotation);
                    }
                }
            }
        }
    }

    /**
     * 注册一个需要旋转的 view
     */
    public void register(View view)
    {
        views.add(view);

        if (view.getRotation() != rotation)
        {
            view.setRotation(rotation);
        }
    }

    /**
     * 重置旋转角度
     */
    public void resetRotation()
    {
        // Only the stored angle changes. Registered views keep their rotation until the next
        // rotateAll, while views registered from now on start at 0.
        rotation = 0;
    }

    /**
     * 注销一个需要旋转的 view
     */
    public void unregister(View view)
    {
        views.remove(view);
    }

}

package com.tormero.photoeditor.model.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.tormero.photoeditor.model.callback.ImageBgListener;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 加载完成后把Bitmap设置为控件（需实现ImageBgListener）的背景
 */
public class BackgroundTarget extends CustomViewTarget<View, Bitmap> {

    /**
     * The latest target of each view. An older one, or one dropped by back, applies nothing.
     */
    private static final Map<View, BackgroundTarget> LATEST = new WeakHashMap<>();

    public BackgroundTarget(View view) {
        super(view);
        LATEST.put(view, this);

        // A view without ImageBgListener fails here, at construction, rather than when the image
        // arrives.
        if (!(view instanceof ImageBgListener)) {
            throw new RuntimeException("!(view instanceof IBackground)");
        }
    }

    /**
     * 空实现
     */
    @Override
    protected void onResourceCleared(Drawable errorDrawable) {

    }

    /**
     * 资源加载成功回调
     *
     * @param resource   加载完成的图片
     * @param transition
     */
    @Override
    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
        if (LATEST.get(getView()) == this) {
            ((ImageBgListener) getView()).setImageBg(resource);
        }
    }

    /**
     * A load still running for the view is not applied when it arrives.
     */
    public static void drop(View view) {
        LATEST.remove(view);
    }

    /**
     * 空实现
     */
    @Override
    public void onLoadFailed(Drawable placeholder) {

    }
}

package com.tormero.photoeditor.model.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.tormero.photoeditor.model.callback.ImageBgListener;

/**
 * 加载完成后把Bitmap设置为控件（需实现ImageBgListener）的背景
 */
public class BackgroundTarget extends CustomViewTarget<View, Bitmap> {

    public BackgroundTarget(View view) {
        super(view);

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
        ((ImageBgListener) getView()).setImageBg(resource);
    }

    /**
     * 空实现
     */
    @Override
    public void onLoadFailed(Drawable placeholder) {

    }
}

/*
 * Full-white overlay that flashes once per startAnimation call. A single ObjectAnimator, built on
 * first use and reused, fades the view's alpha from 0.5 to 0 over 200 ms. The start callback makes
 * the view visible, and the end callback sets alpha to 0 and switches it to GONE.
 */
package com.tormero.camera.activity.camera.overlay;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class FlashAnimationView extends View implements Animator.AnimatorListener{
    private ObjectAnimator mAlphaAnimator;
    public FlashAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimation(){
        if(mAlphaAnimator == null) {
            mAlphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0.5f, 0.0f);
            mAlphaAnimator.setDuration(200);
            mAlphaAnimator.addListener(this);
        }else if (mAlphaAnimator.isRunning()){
            // Cancelling a running flash also fires onAnimationEnd, which hides the view, before
            // start shows it again from 0.5.
            mAlphaAnimator.cancel();
        }
        mAlphaAnimator.start();
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        setVisibility(VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        setAlpha(0.0f);
        setVisibility(GONE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}

/*
 * Moves and fades the shutter button by driving its ConstraintLayout width, height and bottom
 * margin plus its view alpha toward a target int[4]. animateToLocation snapshots the current
 * values and fills negative target entries from them. It then either applies the target at once or
 * runs a 300 ms ValueAnimator whose listener reads the fromLocation and toLocation fields and
 * interpolates between them each frame. A call with a valid array cancels any previous animator
 * first, so a single animator writes the layout params at a time.
 */
package com.tormero.camera.activity.camera.bottom;

import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lb.library.DebugConfig;
import com.tormero.camera.model.ui.TakenButton;

import java.util.Arrays;

public class TakenButtonAnimation {
    private TakenButton takenButton;
    private ConstraintLayout.LayoutParams layoutParams;
    private ValueAnimator animator;

    private int[] fromLocation;
    private int[] toLocation;

    public TakenButtonAnimation(TakenButton takenButton){
        this.takenButton = takenButton;
        // The same LayoutParams object is kept and changed on every update, then handed back
        // through setLayoutParams so the button lays out again.
        layoutParams = (ConstraintLayout.LayoutParams) takenButton.getLayoutParams();
    }

    private int interpolate(int from, int to, float t){
        // Linear blend truncated toward zero: from 100 to 200 at t = 0.25 gives 125, and t = 1
        // gives the exact target.
        return (int) (from + (to - from) * t);
    }

    private void fillUnsetValues(int[] src, int[] dest){
        for (int i = 0; i < dest.length; ++i){
            // A negative entry means keep the current value; the destination array is changed in
            // place, so the caller's array ends up holding the filled values.
            if (dest[i] < 0){
                dest[i] = src[i];
            }
        }
    }

    /**
     * Alpha is read from the view and scaled to 0..255, so the equality check compares it like
     * the other values.
     */
    private int[] currentLocation(){
        int[] out = new int[4];
        out[0] = layoutParams.width;
        out[1] = layoutParams.height;
        out[2] = layoutParams.bottomMargin;
        out[3] = Math.round(takenButton.getAlpha() * 255);
        return out;
    }

    private void cancelAnimation(){
        if (animator != null) {
            animator.cancel();
            // Listeners are removed after cancel so the old listener cannot write the layout
            // params again.
            animator.removeAllUpdateListeners();
            animator = null;
        }
    }

    /**
     * @param pNewValue int[4]，依次是width，height，bottomMargin，alpha的值，第四个值为0到255，负值代表保持当前值
     * @param pAnimate 是否显示动画
     */
    public void animateToLocation(int[] pNewValue, boolean pAnimate){
        if(DebugConfig.debug){
            Log.e("TakenButtonAnimation", "animateToLocation: " + Arrays.toString(pNewValue));
        }
        if(pNewValue == null || pNewValue.length != 4){
            return;
        }
        // Cancelling before the snapshot means a new move starts from wherever a running animation
        // stopped, not from that animation's target.
        cancelAnimation();
        int[] currentValue = currentLocation();
        fillUnsetValues(currentValue, pNewValue);
        // When nothing differs after filling, no layout change is made and no animator is started.
        if(Arrays.equals(currentValue, pNewValue)) {
            return;
        }

        fromLocation = currentValue;
        toLocation = pNewValue;
        if (pAnimate) {
            animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float t = (float) animation.getAnimatedValue();
                    int width = interpolate(fromLocation[0], toLocation[0], t);
                    int height = interpolate(fromLocation[1], toLocation[1], t);
                    int bottomMargin = interpolate(fromLocation[2], toLocation[2], t);
                    int alpha = interpolate(fromLocation[3], toLocation[3], t);
                    layoutParams.width = width;
                    layoutParams.height = height;
                    layoutParams.bottomMargin = bottomMargin;
                    takenButton.setLayoutParams(layoutParams);
                    takenButton.setAlpha(alpha / 255.0f);
                    // Alpha below 3 of 255 counts as hidden, so a faded button is set to GONE and
                    // takes no layout space or touches.
                    takenButton.setVisibility(alpha < 3 ? View.GONE : View.VISIBLE);
                }
            });
            animator.start();
        }
        else {
            layoutParams.width = pNewValue[0];
            layoutParams.height = toLocation[1];
            layoutParams.bottomMargin = toLocation[2];
            takenButton.setLayoutParams(layoutParams);
            takenButton.setAlpha(toLocation[3] / 255.0f);
            takenButton.setVisibility(toLocation[3] < 3 ? View.GONE : View.VISIBLE);
        }
    }
}

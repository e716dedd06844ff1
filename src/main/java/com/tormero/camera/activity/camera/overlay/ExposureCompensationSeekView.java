/*
 * Vertical slider for exposure compensation that hides itself two seconds after show or after a
 * drag ends. A user drag turns the progress into a 0..1 fraction of the bar's max and hands it to
 * b_2.e().a. setExposureCompensation goes the other way, setting the bar from a fraction and
 * passing the same value on. The view itself is the Runnable posted for hiding, and hiding also
 * collapses the linked focus view.
 */
package com.tormero.camera.activity.camera.overlay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.faceunity.a.d.b_2;
import com.tormero.beautycam.R;
import com.tormero.camera.model.ui.CameraFocusView;
import com.tormero.camera.model.ui.VerticalSeekBar;

public class ExposureCompensationSeekView extends LinearLayout implements SeekBar.OnSeekBarChangeListener, Runnable{
    private final VerticalSeekBar mSeekBar;

    public ExposureCompensationSeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_exposure_compenstation_seek, this);
        mSeekBar = findViewById(R.id.exposure_compensation_seekbar);
        mSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only presses while the bar is on screen count, so setProgress from
        // setExposureCompensation does not pass the value on twice. At the midpoint, e.g. progress
        // 50 of max 100, updateTheme gets true.
        if (seekBar.isPressed() && mSeekBar.isShown()) {
            float value = (float) progress / seekBar.getMax();
            b_2.e().a(value);
            mSeekBar.updateTheme(progress == seekBar.getMax() / 2);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        removeCallbacks(this);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mSeekBar.isThemeColor()) {
            // The theme look is cleared half a second after release.
            mSeekBar.postDelayed(() ->
                    mSeekBar.updateTheme(false), 500);
        }
        // Removing before posting keeps a single pending hide, and the two seconds restart from
        // release.
        removeCallbacks(this);
        postDelayed(this, 1000 * 2);
    }

    @Override
    public void run() {
        setVisibility(View.INVISIBLE);
    }

    public void setCameraFocusView(CameraFocusView pCameraFocusView) {
        mCameraFocusView = pCameraFocusView;
    }

    public void setExposureCompensation(float pValue) {
        // Example: 0.5 with a max of 100 sets progress 50; the cast drops any fractional part.
        mSeekBar.setProgress((int) (pValue * mSeekBar.getMax()));
        b_2.e().a(pValue);
    }

    private CameraFocusView mCameraFocusView;

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(visibility != View.VISIBLE) {
            if (mCameraFocusView != null) {
                // Any state other than VISIBLE also lays the focus view out as an empty rectangle
                // at the origin.
                mCameraFocusView.layout(0, 0, 0, 0);
            }
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        removeCallbacks(this);
        postDelayed(this, 1000 * 2);
    }
}

/*
 * Turns a seek bar into a zoom control for FitView that scales from the scale the view last
 * reported. The panel registers as FitView's zoom listener, so zooming by other means resets
 * baseScale. It also listens to the seek bar, mapping progress to a factor that multiplies that
 * base.
 */
package com.tormero.photoeditor.ui.fit;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.view.editor.fit.FitView;
import com.tormero.photoeditor.view.seekbar.CustomSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;

public class FitZoomPanel implements FitView.OnZoomListener, SeekBarChangeListener {
    private final PhotoEditorActivity activity;
    private final FitView fitView;
    private final View rootView;
    private final CustomSeekBar seekBar;
    private final TextView valueText;
    /**
     * The scale that slider factors multiply; it is read from FitView at construction and replaced
     * on each onZoomChanged.
     */
    private float baseScale;

    public FitZoomPanel(PhotoEditorActivity activity, FitView fitView) {
        this.activity = activity;
        this.fitView = fitView;
        fitView.setOnZoomListener(this);

        rootView = this.activity.getLayoutInflater().inflate(AppResources.LayoutRes.fit_zoom, null);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        seekBar = rootView.findViewById(AppResources.IdRes.zoom_seek_bar);
        seekBar.setOnSeekBarChangeListener(this);

        valueText = rootView.findViewById(AppResources.IdRes.zoom_value_text);
        baseScale = fitView.getCurrentScale();
    }

    @Override
    public void onZoomChanged(float scale) {
        baseScale = scale;
    }

    public void addToLayout(FrameLayout container) {
        container.addView(rootView);
    }

    public void bringToFront(FrameLayout container) {
        container.bringChildToFront(rootView);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label is centred on 50: progress 50 shows 0 and progress 80 shows 30.
        valueText.setText(String.valueOf(progress - 50));
        float value;
        // Progress 50 gives a factor of 1.0. Above 50 the factor falls, with 75 giving 0.75 and
        // 100 giving 0.5; below 50 it rises, with 25 giving 1.5 and 0 giving 2.0. Moving right
        // lowers the scale and moving left raises it.
        if (progress >= 50) {
            value = (100 - progress + 50) / 100f;
        } else {
            value = (100 - progress) / 50f;
        }
        // With baseScale 2.0 and progress 75, the new scale is 0.75 × 2.0 = 1.5.
        float newScale = value * baseScale;
        fitView.setScale(newScale);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}

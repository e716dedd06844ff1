/*
 * Builds the shadow controls of the fit editor: two sliders for shadow size and opacity, and a
 * horizontal row of preset colors read from a resource array. Each slider change writes its number
 * into the label beside it and passes the same value to FitView. Each color tap sets the shadow
 * color. Check marks in the color row come from FitView's current shadow color, so the view is the
 * single place that holds the shadow state.
 */
package com.tormero.photoeditor.ui.fit;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.adapter.ColorAdapter;
import com.tormero.photoeditor.fragment.FitFragment;
import com.tormero.photoeditor.view.editor.fit.FitView;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.tormero.photoeditor.view.seekbar.CustomSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;

public class FitShadowPanel {
    private final PhotoEditorActivity activity;
    private final FitFragment fragment;
    private final FitView fitView;
    private final FitPanelHost panelHost;
    private final View rootView;
    private final CustomSeekBar sizeSeekBar;
    private final CustomSeekBar opacitySeekBar;
    private final TextView sizeText;
    private final TextView opacityText;
    private final RecyclerView colorList;
    private final ColorAdapter colorAdapter;

    private int mode = 1;
    private int[] colors;

    public FitShadowPanel(PhotoEditorActivity activity, FitFragment fragment, FitView fitView, FitPanelHost panelHost) {
        this.activity = activity;
        this.fragment = fragment;
        this.fitView = fitView;
        this.panelHost = panelHost;

        rootView = this.activity.getLayoutInflater().inflate(AppResources.LayoutRes.fit_shadow, null);
        // Consuming every touch on the panel stops taps from passing through to the views
        // underneath.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        sizeSeekBar = rootView.findViewById(AppResources.IdRes.shadow_size_seek_bar);
        opacitySeekBar = rootView.findViewById(AppResources.IdRes.shadow_opacity_seek_bar);

        sizeText = rootView.findViewById(AppResources.IdRes.shadow_size_text);
        opacityText = rootView.findViewById(AppResources.IdRes.shadow_opacity_text);

        sizeSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for every progress change, whether from the user or set in code, because
                // fromUser is not checked; a progress of 30 shows "30" and sets size 30.
                sizeText.setText(String.valueOf(progress));
                fitView.setShadowSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Follows the same pattern as size, so the label and FitView's opacity always get
                // the same integer.
                opacityText.setText(String.valueOf(progress));
                fitView.setShadowOpacity(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The presets come from the shadow_colors array resource as packed color ints.
        colors = this.activity.getResources().getIntArray(AppResources.ArrayRes.shadow_colors);
        // A 12 dp gap between color swatches, converted to pixels.
        int spacing = DensityUtils.dpToPx(this.activity, 12.0F);

        colorList = rootView.findViewById(AppResources.IdRes.shadow_color_recycler_view);
        // The adapter is built on a fixed preset array, so a fixed size lets RecyclerView skip
        // relayout when items change.
        colorList.setHasFixedSize(true);
        colorList.addItemDecoration(new SpaceItemDecoration(0, true, false, spacing, spacing));
        colorList.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));
        colorAdapter = new ColorAdapter(this.activity, colors, new ColorAdapter.ColorSelectListener() {

            @Override
            public int getSelectedColor() {
                return fitView.getShadowColor();
            }

            @Override
            public void onColorClick(int position, int color) {
                // The color is set on the view before the refresh, so getSelectedColor already
                // returns the new color while the checks redraw.
                fitView.setShadowColor(color);
                colorAdapter.refreshCheckStates();
            }
        });
        colorList.setAdapter(colorAdapter);
    }

    public void addToLayout(FrameLayout container) {
        container.addView(rootView);
    }

    public void bringToFront(FrameLayout container) {
        container.bringChildToFront(rootView);
    }
}

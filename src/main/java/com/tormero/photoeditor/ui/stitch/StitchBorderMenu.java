/*
 * Runs the border settings page of the stitch screen: a horizontal colour list whose first entry
 * means no border, plus a seek bar for the border ratio. Both write straight into the StitchView.
 * The colour adapter reads the selected colour back from the view, so its check marks follow the
 * view's state. Picking the none entry sets a transparent border and disables the seek bar, and
 * any other colour enables it.
 */
package com.tormero.photoeditor.ui.stitch;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.StitchActivity;
import com.tormero.photoeditor.adapter.ColorNoneAdapter;
import com.tormero.photoeditor.ui.base.MenuPage;
import com.tormero.photoeditor.view.recycler.CenterLayoutManager;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.tormero.photoeditor.view.seekbar.CustomSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;
import com.tormero.photoeditor.view.stitch.StitchView;

public class StitchBorderMenu extends MenuPage implements View.OnClickListener, SeekBarChangeListener {
    private StitchActivity mActivity;
    private StitchView stitchView;
    private RecyclerView mColorRecyclerView;
    private ColorNoneAdapter colorNoneAdapter;
    private CustomSeekBar seekBarBorder;
    private CenterLayoutManager centerLayoutManager;

    /**
     * initView is called after both fields are assigned, because the adapter listener and seek bar
     * setup read stitchView.
     */
    public StitchBorderMenu(StitchActivity context, StitchView stitchView) {
        super(context);
        this.mActivity = context;
        this.stitchView = stitchView;
        initView();
    }

    @Override
    public int getHeight() {
        return DensityUtils.dp2px(mActivity, 152.0F);
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.stitch_border_menu;
    }

    @Override
    public void initView() {
        view.findViewById(AppResources.IdRes.border_menu_close).setOnClickListener(this);
        mColorRecyclerView = (RecyclerView) view.findViewById(AppResources.IdRes.color_recycler);
        // A 16dp value is passed twice to the item spacing decoration.
        int margin = DensityUtils.dp2px(mActivity, 16.0F);
        mColorRecyclerView.setHasFixedSize(true);
        mColorRecyclerView.addItemDecoration(new SpaceItemDecoration(0, true, false, margin, margin));
        centerLayoutManager = new CenterLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        mColorRecyclerView.setLayoutManager(centerLayoutManager);
        // The listener answers selection queries from the stitch view itself, so this menu stores
        // no selected colour.
        colorNoneAdapter = new ColorNoneAdapter(mActivity, new ColorNoneAdapter.ColorNoneListener() {
            @Override
            public int getSelectedColor() {
                return stitchView.getBorderColor();
            }

            @Override
            public boolean isNoneSelected() {
                // A transparent border colour counts as the none entry being selected.
                return stitchView.getBorderColor() == Color.TRANSPARENT;
            }

            @Override
            public void onColorClick(int position, int color) {
                // Position 0 is the none entry, whatever colour it carries.
                if (position == 0) {
                    stitchView.setBorderColor(Color.TRANSPARENT);
                    // seekBarBorder is assigned later in initView. That is fine because this
                    // callback runs only on clicks, after initView has finished.
                    seekBarBorder.setEnabled(false);
                } else {
                    stitchView.setBorderColor(color);
                    seekBarBorder.setEnabled(true);
                }
                // The check marks are refreshed after the view's colour changes, since they are
                // read back from it.
                colorNoneAdapter.refreshCheckStates();
            }
        });

        mColorRecyclerView.setAdapter(colorNoneAdapter);
        seekBarBorder = (CustomSeekBar) view.findViewById(AppResources.IdRes.seek_bar_border);
        seekBarBorder.setOnSeekBarChangeListener(this);
        // The seek bar starts at the view's current ratio but disabled. It is enabled only once a
        // colour other than the none entry is clicked.
        seekBarBorder.setProgress(stitchView.getBorderRatio());
        seekBarBorder.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        mActivity.hideMenu();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every progress change is forwarded straight to the view, whether or not the user made
        // it.
        stitchView.setBorderRatio(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // animStart(true) on touch down and animStart(false) on release bracket the drag.
        seekBarBorder.animStart(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekBarBorder.animStart(false);
    }
}

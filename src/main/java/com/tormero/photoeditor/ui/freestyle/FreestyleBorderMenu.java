/*
 * Runs the border menu of the freestyle view: a row of colors and a seek bar for the border ratio,
 * both read from and written to FreeStyleView. Color 0 means no border, and the seek bar is
 * enabled only while the border color is nonzero. The adapter callbacks query the view live, so
 * refreshCheckStates redraws the check marks from the view's current state.
 */
package com.tormero.photoeditor.ui.freestyle;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.FreestyleActivity;
import com.tormero.photoeditor.adapter.ColorNonePickerAdapter;
import com.tormero.photoeditor.ui.base.MenuPage;
import com.tormero.photoeditor.view.freestyle.FreeStyleView;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.tormero.photoeditor.view.seekbar.CustomSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;

public class FreestyleBorderMenu extends MenuPage implements SeekBarChangeListener {
    private FreestyleActivity activity;
    private FreeStyleView freeStyleView;
    private RecyclerView recyclerView;
    private ColorNonePickerAdapter adapter;
    private CustomSeekBar borderSeekBar;

    public FreestyleBorderMenu(FreestyleActivity activity, FreeStyleView freeStyleView) {
        super(activity);
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        initView();
    }


    /**
     * Entry for a color coming from outside the list. It passes true where list picks pass false,
     * and applies the same rule that 0 disables the seek bar.
     */
    public void onBorderColorSelected(int color) {
        borderSeekBar.setEnabled(color != 0);
        freeStyleView.setBorderColor(color, true);
        adapter.refreshCheckStates();
    }

    @Override
    public int getHeight() {
        return DensityUtils.dp2px(activity, 152f);
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.freestyle_border_menu;
    }

    @Override
    public void initView() {
        ImageView back = (ImageView) view.findViewById(AppResources.IdRes.border_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onColorPickerEnd();
                // Closing through back also ends any color picker before hiding the menu.
                activity.hideMenu();
            }
        });

        borderSeekBar = (CustomSeekBar) view.findViewById(AppResources.IdRes.border_seek_bar);
        // The bar starts from the view's current ratio and is disabled when no border color is
        // set.
        borderSeekBar.setProgress(freeStyleView.getBorderRatio());
        borderSeekBar.setEnabled(freeStyleView.getBorderColor() != 0);
        borderSeekBar.setOnSeekBarChangeListener(this);

        recyclerView = (RecyclerView) view.findViewById(AppResources.IdRes.border_recycler_view);
        int padding = DensityUtils.dp2px(activity, 16f);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, true, false, padding, padding));
        LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);

        adapter = new ColorNonePickerAdapter(activity, new ColorNonePickerAdapter.ColorNonePickerListener() {
            @Override
            public int getSelectedColor() {
                return freeStyleView.getBorderColor();
            }

            @Override
            public void onColorClick(int position, int color) {
                // Position 0 clears the border, position 1 starts the color picker and returns
                // before refreshing the check marks, and any other position applies that preset
                // color.
                if (position == 0) {
                    activity.onColorPickerEnd();
                    freeStyleView.setBorderColor(0, false);
                    borderSeekBar.setEnabled(false);
                } else if (position == 1) {
                    activity.onColorPickerStart();
                    return;
                } else {
                    activity.onColorPickerEnd();
                    freeStyleView.setBorderColor(color, false);
                    borderSeekBar.setEnabled(true);
                }
                adapter.refreshCheckStates();
            }

            @Override
            public boolean isNoneSelected() {
                // None counts as selected whenever the view's border color is 0, the value
                // position 0 sets.
                return freeStyleView.getBorderColor() == 0;
            }

            @Override
            public boolean isPickerEnabled() {
                return freeStyleView.isPickerBorderColor();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each tick sets the ratio on the view directly, so the border changes while dragging.
        freeStyleView.setBorderRatio(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        borderSeekBar.animStart(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        borderSeekBar.animStart(false);
    }
}

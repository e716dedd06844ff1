/*
 * A bottom menu lists preset aspect ratios horizontally and applies the chosen one to
 * FreestyleActivity, and the checked item is always derived from equality with
 * activity.getCurrentRatio(). The entity at position 0 is a custom ratio edited through
 * DialogCustomRatio, whose result is written back into that same entity before it is applied.
 */
package com.tormero.photoeditor.ui.freestyle;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.ClickThrottle;
import com.lb.library.DensityUtils;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.FreestyleActivity;
import com.tormero.photoeditor.adapter.RatioAdapter;
import com.tormero.photoeditor.dialog.DialogCustomRatio;
import com.tormero.photoeditor.entity.RatioEntity;
import com.tormero.photoeditor.ui.base.MenuPage;
import com.tormero.photoeditor.utils.EditorConfigs;

public class RatioMenu extends MenuPage {
    private FreestyleActivity activity;

    private RatioAdapter ratioAdapter;

    public RatioMenu(FreestyleActivity activity) {
        super(activity);
        this.activity = activity;
        // activity must be assigned before initView, which uses it at once to build the layout
        // manager and load the ratio list.
        initView();
    }

    @Override
    public int getHeight() {
        // Fixed menu height of 152 dp, converted to pixels for the current screen density.
        return DensityUtils.dpToPx(activity, 152f);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.freestyle_ratio_menu;
    }

    @Override
    public void initView() {
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.hideMenu();
            }
        });

        RecyclerView rvRatio = view.findViewById(R.id.rv_ratio);
        rvRatio.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        ratioAdapter = new RatioAdapter(activity, EditorConfigs.getRatiosWithoutNegative(activity), new RatioAdapter.OnRatioSelectListener() {
            @Override
            public void onRatioSelected(RatioEntity entity) {
                // Position 0 is the custom entry: if it is not the current ratio it is reset to
                // 1:1 so the dialog opens from 1:1; otherwise the dialog opens with the ratio
                // already in use.
                if (entity.getPosition() == 0) {
                    if (!activity.getCurrentRatio().equals(entity)) {
                        entity.setWidth(1);
                        entity.setHeight(1);
                    }
                    showCustomRatioDialog(entity);
                } else {
                    // Re-selecting the current preset does nothing; otherwise the preset is
                    // applied and the checks are redrawn.
                    if (!activity.getCurrentRatio().equals(entity)) {
                        activity.setRatio(entity);
                        ratioAdapter.refreshChecks();
                    }
                }
            }

            @Override
            public boolean isRatioSelected(RatioEntity entity) {
                return activity.getCurrentRatio().equals(entity);
            }
        });
        rvRatio.setAdapter(ratioAdapter);
    }

    private void showCustomRatioDialog(final RatioEntity entity) {
        // A throttled tap shows no dialog, but the entity keeps any 1:1 reset made by the caller.
        if (!ClickThrottle.isClickAllowed()) return;
        final DialogCustomRatio ratioDialog = DialogCustomRatio.create(entity);
        ratioDialog.setListener(new DialogCustomRatio.CustomRatioListener() {
            @Override
            public void onRatioSet(float width, float height) {
                // The list's own entity object is mutated and then applied, so the list holds the
                // new custom values when refreshChecks redraws it.
                entity.setWidth(width);
                entity.setHeight(height);
                activity.setRatio(entity);
                ratioAdapter.refreshChecks();
            }
        });
        ratioDialog.show(activity.getSupportFragmentManager(), DialogCustomRatio.class.getSimpleName());
    }
}

/*
 * Shows the collage aspect ratios as a horizontal list and applies the chosen one to the activity,
 * which holds the current ratio. The entry at position 0 is the custom ratio. It opens a dialog
 * whose result is written into that same entry before the entry is applied.
 */
package com.tormero.photoeditor.ui.collage;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.ClickThrottle;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.adapter.RatioAdapter;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.dialog.DialogCustomRatio;
import com.tormero.photoeditor.entity.RatioEntity;
import com.tormero.photoeditor.utils.EditorConfigs;

public class RatioPanel extends BasePage {
    private CollageActivity activity;
    private RatioAdapter ratioAdapter;

    public RatioPanel(CollageActivity activity) {
        super(activity);
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        mContentView = activity.getLayoutInflater().inflate(AppResources.LayoutRes.ratio_panel, null);

        RecyclerView recyclerView = mContentView.findViewById(AppResources.IdRes.ratio_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        ratioAdapter = new RatioAdapter(activity, EditorConfigs.getRatiosWithoutNonPositive(activity), new RatioAdapter.OnRatioSelectListener() {
            @Override
            public void onRatioSelected(RatioEntity ratio) {
                // The custom entry is chosen by its position, not by its values.
                if (ratio.getPosition() == 0) {
                    // If the custom entry is not the active ratio, it is reset to 1:1 so the
                    // dialog starts from a square. If it is already active, its current width and
                    // height are kept.
                    if (!activity.getCurrentRatio().equals(ratio)) {
                        ratio.setWidth(1.0f);
                        ratio.setHeight(1.0f);
                    }
                    showCustomRatioDialog(ratio);
                } else {
                    // Tapping the ratio that is already active does nothing.
                    if (!activity.getCurrentRatio().equals(ratio)) {
                        activity.setRatio(ratio);
                        ratioAdapter.refreshChecks();
                    }
                }
            }

            @Override
            public boolean isRatioSelected(RatioEntity ratio) {
                return activity.getCurrentRatio().equals(ratio);
            }
        });
        recyclerView.setAdapter(ratioAdapter);
    }

    private void showCustomRatioDialog(RatioEntity ratio) {
        // Repeated taps that ClickThrottle rejects open no second dialog.
        if (ClickThrottle.isClickAllowed()) {
            DialogCustomRatio customRatioDialog = DialogCustomRatio.create(ratio);
            customRatioDialog.setListener(new DialogCustomRatio.CustomRatioListener() {
                @Override
                public void onRatioSet(float width, float height) {
                    // The dialog's values are written into the shared custom entry, which then
                    // becomes the activity's ratio.
                    ratio.setWidth(width);
                    ratio.setHeight(height);
                    activity.setRatio(ratio);
                    ratioAdapter.refreshChecks();
                }
            });
            customRatioDialog.show(activity.getSupportFragmentManager(), DialogCustomRatio.class.getSimpleName());
        }
    }
}

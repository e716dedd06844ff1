/*
 * Shows the list of aspect ratios for the fit editor and applies the chosen one to FitFragment.
 * The adapter asks the fragment for the current ratio to draw its checks, and refreshChecks runs
 * after each change. Entry 0 is a custom ratio edited through a dialog; the others apply directly.
 */
package com.tormero.photoeditor.ui.fit;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.ClickThrottle;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.adapter.RatioAdapter;
import com.tormero.photoeditor.dialog.DialogCustomRatio;
import com.tormero.photoeditor.entity.RatioEntity;
import com.tormero.photoeditor.fragment.FitFragment;
import com.tormero.photoeditor.utils.EditorConfigs;

public class FitRatioPanel {
    private final PhotoEditorActivity activity;
    private final FitFragment fragment;
    private final View rootView;
    private final RatioAdapter adapter;

    public FitRatioPanel(PhotoEditorActivity activity, FitFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;

        rootView = this.activity.getLayoutInflater().inflate(AppResources.LayoutRes.fit_ratio, null);
        RecyclerView recyclerView = rootView.findViewById(AppResources.IdRes.ratio_recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));

        adapter = new RatioAdapter(this.activity, EditorConfigs.getRatiosWithoutNonPositive(this.activity), new RatioAdapter.OnRatioSelectListener() {
            @Override
            public void onRatioSelected(final RatioEntity ratioEntity) {
                // For entry 0, the custom ratio, the size is reset to 1 by 1 before the dialog
                // opens, unless it is already the current ratio; in that case the dialog starts
                // from the values last set.
                if (ratioEntity.getPosition() == 0) {
                    if (!fragment.getCurrentRatio().equals(ratioEntity)) {
                        ratioEntity.setWidth(1f);
                        ratioEntity.setHeight(1f);
                    }
                    showCustomRatioDialog(ratioEntity);
                } else {
                    // Tapping the ratio already in use does nothing, which avoids a needless
                    // setRatio and refresh.
                    if (!fragment.getCurrentRatio().equals(ratioEntity)) {
                        fragment.setRatio(ratioEntity);
                        adapter.refreshChecks();
                    }
                }
            }

            @Override
            public boolean isRatioSelected(RatioEntity ratioEntity) {
                return fragment.getCurrentRatio().equals(ratioEntity);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void showCustomRatioDialog(final RatioEntity entity) {
        // ClickThrottle drops rapid repeat taps, so one burst of taps cannot stack two dialogs.
        if (ClickThrottle.isClickAllowed()) {
            DialogCustomRatio dialogFrag = DialogCustomRatio.create(entity);
            dialogFrag.setListener(new DialogCustomRatio.CustomRatioListener() {
                @Override
                public void onRatioSet(float width, float height) {
                    entity.setWidth(width);
                    entity.setHeight(height);
                    fragment.setRatio(entity);
                    adapter.refreshChecks();
                }
            });
            dialogFrag.show(activity.getSupportFragmentManager(), DialogCustomRatio.class.getSimpleName());
        }
    }

    public void addToLayout(FrameLayout container) {
        container.addView(rootView);
    }

    public void bringToFront(FrameLayout container) {
        container.bringChildToFront(rootView);
    }
}

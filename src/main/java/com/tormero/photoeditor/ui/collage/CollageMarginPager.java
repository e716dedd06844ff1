/*
 * Builds a page of three sliders that set a collage's outer padding, the gap between cells and the
 * corner radius, and mirrors each value in a label and in AppSettings. The constructor inflates
 * the layout, wires each slider and seeds it from AppSettings. It then calls refreshData, which
 * hides the radius row when the current template does not support radius. While a slider is
 * dragged, the CollageView changes live with setAdjusting(true) held from touch start to touch
 * stop, and the value is saved only when the touch ends. The reset button puts all three values to
 * 30 in the view, the slider and the settings.
 */
package com.tormero.photoeditor.ui.collage;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.utils.AppSettings;
import com.tormero.photoeditor.view.collage.CollageView;
import com.tormero.photoeditor.view.collage.template.CollageTemplateHelper;
import com.tormero.photoeditor.view.seekbar.CustomSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;

public class CollageMarginPager extends BasePage implements View.OnClickListener {
    private CollageActivity activity;
    private Group groupRadius;
    private CustomSeekBar seekBarPadding;
    private TextView tvPadding;

    private CustomSeekBar seekBarRadius;
    private TextView tvRadius;
    private CustomSeekBar seekBarSpace;
    private TextView tvSpace;

    private CollageView collageView;

    public CollageMarginPager(CollageActivity activity, CollageView collageView) {
        super(activity);
        this.activity = activity;
        this.collageView = collageView;
        // initView must run before refreshData, because refreshData reads groupRadius, which only
        // initView assigns; the reverse order would throw a NullPointerException.
        this.initView();
        this.refreshData();
    }

    private void initView() {
        this.mContentView = mActivity.getLayoutInflater().inflate(AppResources.LayoutRes.layout_collage_margin, null);
        this.mContentView.findViewById(AppResources.IdRes.collage_margin_reset).setOnClickListener(this);

        this.groupRadius = this.mContentView.findViewById(AppResources.IdRes.group_radius);

        this.seekBarPadding = this.mContentView.findViewById(AppResources.IdRes.seek_bar_padding);
        this.seekBarSpace = this.mContentView.findViewById(AppResources.IdRes.seek_bar_space);
        this.seekBarRadius = this.mContentView.findViewById(AppResources.IdRes.seek_bar_radius);

        this.tvPadding = this.mContentView.findViewById(AppResources.IdRes.tv_padding);
        this.tvSpace = this.mContentView.findViewById(AppResources.IdRes.tv_space);
        this.tvRadius = this.mContentView.findViewById(AppResources.IdRes.tv_radius);

        this.seekBarPadding.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows every reported change, but the collage is changed only for
                // changes flagged fromUser, so a programmatic setProgress does not reach the view
                // through this path.
                tvPadding.setText(String.valueOf(progress));
                if (fromUser) {
                    collageView.setPadding(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // setAdjusting(true) brackets the whole drag and is cleared in
                // onStopTrackingTouch, so the view knows when a live adjustment is in progress.
                collageView.setAdjusting(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                collageView.setAdjusting(false);
                // The padding is persisted once, on release, so intermediate drag values are never
                // written to settings.
                AppSettings.getInstance().setCollagePadding(seekBar.getProgress());
            }
        });
        // The slider is seeded after its listener is attached, so any change callback it raises
        // can already fill tvPadding.
        this.seekBarPadding.setProgress(AppSettings.getInstance().getCollagePaddingDefault());

        this.seekBarSpace.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvSpace.setText(String.valueOf(progress));
                if (fromUser) {
                    collageView.setSpace(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                collageView.setAdjusting(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                collageView.setAdjusting(false);
                AppSettings.getInstance().setCollageSpace(seekBar.getProgress());
            }
        });
        this.seekBarSpace.setProgress(AppSettings.getInstance().getCollageSpaceDefault());

        this.seekBarRadius.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvRadius.setText(String.valueOf(progress));
                if (fromUser) {
                    collageView.setRadius(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                collageView.setAdjusting(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                collageView.setAdjusting(false);
                AppSettings.getInstance().setCollageRadius(seekBar.getProgress());
            }
        });
        this.seekBarRadius.setProgress(AppSettings.getInstance().getCollageRadiusDefault());

    }

    @Override
    public void onClick(View v) {
        // The view is set directly because the slider listeners forward only user changes.
        // setProgress then updates the slider and label, and the settings store the same 30.
        collageView.setPadding(30);
        this.seekBarPadding.setProgress(30);
        AppSettings.getInstance().setCollagePadding(30);

        collageView.setSpace(30);
        this.seekBarSpace.setProgress(30);
        AppSettings.getInstance().setCollageSpace(30);

        collageView.setRadius(30);
        this.seekBarRadius.setProgress(30);
        AppSettings.getInstance().setCollageRadius(30);
    }

    /*
     *刷新数据
     */
    @Override
    public void refreshData() {
        // The radius group is shown only when the template helper reports radius support; GONE
        // also removes its space from the layout.
        this.groupRadius.setVisibility(CollageTemplateHelper.supportRadius(collageView.getTemplate()) ?
                View.VISIBLE : View.GONE);
    }
}

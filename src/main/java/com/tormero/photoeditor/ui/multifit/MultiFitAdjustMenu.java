/*
 * Drives the photo-adjustment panel of the multi-fit editor: a horizontal list of adjustment
 * filters plus a shared seek bar row. Picking a list item sets selectedIndex and re-configures the
 * seek bar for that filter. Dragging the bar writes each new value into the selected filter and
 * updates its label. The image is re-rendered only when the drag ends or the row's first child is
 * clicked, by handing the AdjustFilter to the configure and calling activity.refreshBitmap().
 * initView must run before refreshData, which reads the seek bar and label it sets up.
 */
package com.tormero.photoeditor.ui.multifit;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.MultiFitActivity;
import com.tormero.photoeditor.adapter.AdjustAdapter;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.model.filter.ColorTempAdjustItem;
import com.tormero.photoeditor.model.filter.HueAdjustItem;
import com.tormero.photoeditor.model.filter.base.AdjustFilter;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.FilterParams;
import com.tormero.photoeditor.utils.EditorConfigs;
import com.tormero.photoeditor.view.multifit.MultiFitConfigure;
import com.tormero.photoeditor.view.seekbar.FilterSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;

import java.util.List;

public class MultiFitAdjustMenu extends BasePage implements SeekBarChangeListener {
    private MultiFitConfigure configure; //配置
    private MultiFitActivity activity;

    private LinearLayout toolLayout; //工具栏
    private FilterSeekBar seekBar; //控制条
    private TextView valueText; //控制值

    /**
     * Filter items edited in place; the adapter, the AdjustFilter and every selectedIndex lookup
     * use this same list, so selectedIndex must stay inside its bounds.
     */
    private List<Filter> filters;
    /**
     * Built once from the filter list and passed to the configure each time a render is requested.
     */
    private AdjustFilter adjustFilter;
    private AdjustAdapter adapter; //适配器
    private RecyclerView recyclerView;
    /**
     * Starts at 0, so the first filter is shown until the user picks another; get(selectedIndex)
     * throws if the list is empty.
     */
    private int selectedIndex;

    public MultiFitAdjustMenu(MultiFitActivity multiFitActivity, MultiFitConfigure multiFitConfigure) {
        super(multiFitActivity);
        this.activity = multiFitActivity;
        this.configure = multiFitConfigure;
        this.filters = EditorConfigs.createEditItems(multiFitActivity);
        this.adjustFilter = new AdjustFilter(this.filters);

        // Order matters: refreshData writes to valueText and seekBar, which are only assigned
        // inside initView.
        initView();
        refreshData();
    }

    private void initView() {
        this.mContentView = this.mActivity.getLayoutInflater().inflate(R.layout.layout_multi_fit_adjust, null);
        // The seek bar row is looked up in the activity's own layout, not in the inflated
        // mContentView, so the row sits outside this page's content view.
        this.toolLayout = (LinearLayout) this.mActivity.findViewById(R.id.seek_bar_layout);
        this.toolLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Moves the bar to FilterParams.getProgress for the current filter, then pushes
                // the same AdjustFilter and redraws, just as a finished drag does.
                Filter filter = MultiFitAdjustMenu.this.filters.get(MultiFitAdjustMenu.this.selectedIndex);
                int progress = FilterParams.getProgress(filter);
                MultiFitAdjustMenu.this.seekBar.setProgress(progress);
                MultiFitAdjustMenu.this.configure.setAdjustFilter(MultiFitAdjustMenu.this.adjustFilter);
                MultiFitAdjustMenu.this.activity.refreshBitmap();
            }
        });
        // The row's children are expected in this order: 0 is the clickable view, 1 the
        // FilterSeekBar, 2 the value label; other layouts would throw ClassCastException here.
        this.valueText = (TextView) this.toolLayout.getChildAt(2);
        this.seekBar = (FilterSeekBar) this.toolLayout.getChildAt(1);
        this.seekBar.setOnSeekBarChangeListener(this);

        this.recyclerView = (RecyclerView) this.mContentView.findViewById(R.id.rv_adjust);
        this.recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.mActivity, RecyclerView.HORIZONTAL, false);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.adapter = new AdjustAdapter(this.mActivity, new AdjustAdapter.AdjustListener() {
            @Override
            public int getSelectedPosition() {
                return MultiFitAdjustMenu.this.selectedIndex;
            }

            @Override
            public void onItemSelected(int position, Filter filter) {
                MultiFitAdjustMenu.this.selectedIndex = position;
                int value = FilterParams.getValue(filter);
                // isNeutral decides whether the bar is drawn two-sided (setDoubleOri), and the
                // same flag later picks the label format.
                boolean isHasOri = FilterParams.isNeutral(filter);
                MultiFitAdjustMenu.this.seekBar.setDoubleOri(isHasOri);
                MultiFitAdjustMenu.this.seekBar.setProgress(value);
                // Hue and colour-temperature filters get type 1 with a matching gradient track;
                // every other filter gets type 0 and no gradient is set here.
                if (filter instanceof HueAdjustItem) {
                    MultiFitAdjustMenu.this.seekBar.setGradientColor(MultiFitAdjustMenu.this.seekBar.getHueColors());
                    MultiFitAdjustMenu.this.seekBar.setType(1);
                } else if (filter instanceof ColorTempAdjustItem) {
                    MultiFitAdjustMenu.this.seekBar.setGradientColor(MultiFitAdjustMenu.this.seekBar.getColorTemperatureColors());
                    MultiFitAdjustMenu.this.seekBar.setType(1);
                } else {
                    MultiFitAdjustMenu.this.seekBar.setType(0);
                }
            }
        });
        this.adapter.setItems(filters);

        this.recyclerView.setAdapter(this.adapter);
    }

    public void setMenuVisible(boolean visible) {
        this.toolLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Locks on this menu so reading selectedIndex, storing the value and formatting the label
        // happen as one step against other synchronized callers.
        synchronized (this) {
            Filter filter = this.filters.get(this.selectedIndex);
            // Only the filter's stored value changes here; no render happens until
            // onStopTrackingTouch, so dragging does not redraw the bitmap on every step.
            FilterParams.setValue(filter, progress);
            // Rebinds just the selected list item so it can show the new value.
            this.adapter.notifyItemChanged(this.selectedIndex);
            boolean isHasOri = FilterParams.isNeutral(filter);
            this.valueText.setText(FilterParams.formatValue(progress, isHasOri));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Commits the drag: the configure gets the AdjustFilter, whose filters now hold the values
        // written in onProgressChanged, and the activity redraws.
        this.configure.setAdjustFilter(this.adjustFilter);
        this.activity.refreshBitmap();
    }

    @Override
    public void refreshData() {
        Filter filter = this.filters.get(this.selectedIndex);
        int value = FilterParams.getValue(filter);
        boolean isHasOri = FilterParams.isNeutral(filter);
        this.valueText.setText(FilterParams.formatValue(value, isHasOri));
        this.seekBar.setDoubleOri(isHasOri);
        this.seekBar.setProgress(value);
    }
}

/*
 * Drives the adjust tab of the GPU filter screen: a horizontal row of adjustment tools bound
 * position-for-position to the fragment's filter list, a seek bar and value label that live in the
 * fragment's root view, and a lazily inflated tone-curve panel. Tapping a row selects its filter
 * index and loads that filter's value into the seek bar. Seek bar changes write back through
 * FilterParams and ask the fragment to re-render. Row 0 is special: it maps to the RgbCurveFilter
 * at list index 0 and opens the curve panel, whose channel buttons and CurveView write level
 * arrays into that filter. currentFilterIndex is the shared state linking rows, seek bar and
 * label.
 */
package com.tormero.photoeditor.ui.filter.pager;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.ScreenUtils;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.fragment.GpuFilterFragment;
import com.tormero.photoeditor.model.filter.ColorTempAdjustItem;
import com.tormero.photoeditor.model.filter.HueAdjustItem;
import com.tormero.photoeditor.model.filter.RgbCurveFilter;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.FilterParams;
import com.tormero.photoeditor.utils.EditorConfigs;
import com.tormero.photoeditor.view.editor.curve.ChannelType;
import com.tormero.photoeditor.view.editor.curve.ColorAdjustButton;
import com.tormero.photoeditor.view.editor.curve.CurveView;
import com.tormero.photoeditor.view.seekbar.FilterSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;

import java.util.List;

public class AdjustPagerItem extends BasePage implements View.OnClickListener, ViewStub.OnInflateListener, SeekBarChangeListener {
    
    /**
     * Index into gpuImageFilters and adapter position of the row being edited; -1 until a row
     * other than 0 is tapped, and it never becomes 0 because tapping row 0 opens the curve panel
     * instead.
     */
    private int currentFilterIndex = -1;
    private RecyclerView rvAdjust;
    private AdjustAdapter2 adjustAdapter;
    private LinearLayout layoutSeekBar;
    private TextView tvProgress;
    private FilterSeekBar seekBarAdjust;
    private GpuFilterFragment gpuFilterFragment;
    
    private List<Filter> gpuImageFilters;
    private RgbCurveFilter gpuImageCurveFilter;
    private View layoutFilter;
    
    private ViewStub curveViewStub;
    /**
     * Null until the stub is first inflated; onInflate assigns it, and showCurveLayout and
     * onBackPressed treat null as "curve panel never opened".
     */
    private ViewGroup curveViewGroup;
    private ColorAdjustButton btnWAdjust;
    private ColorAdjustButton btnRAdjust;
    private ColorAdjustButton btnGAdjust;
    private ColorAdjustButton btnBAdjust;
    private CurveView curveView;
    private ImageView btnColorReset;
    
    public AdjustPagerItem(AppCompatActivity activity, GpuFilterFragment gpuFilterFragment) {
        super(activity);
        this.gpuFilterFragment = gpuFilterFragment;
        gpuImageFilters = gpuFilterFragment.getGpuImageFilters();
        // Element 0 of the fragment's list must be the RgbCurveFilter, or this cast fails; adapter
        // position 0 relies on the same slot.
        gpuImageCurveFilter = (RgbCurveFilter) gpuImageFilters.get(0);
        
        initView();
    }
    
    private void initView() {
        mContentView = mActivity.getLayoutInflater().inflate(R.layout.layout_tab_adjust, null);
    
        rvAdjust = mContentView.findViewById(R.id.rv_adjust);
        rvAdjust.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        rvAdjust.setLayoutManager(llm);
        adjustAdapter = new AdjustAdapter2();
        rvAdjust.setAdapter(adjustAdapter);
        
        // The seek bar row belongs to the fragment's root view, not to mContentView, and its parts
        // are found by child order: 0 restores the filter's progress, 1 is the seek bar and 2 is
        // the value label, so reordering that layout breaks these casts.
        layoutSeekBar = gpuFilterFragment.getRootView().findViewById(R.id.layout_adjust_seek_bar);
        layoutSeekBar.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads currentFilterIndex, so this needs a row above 0 to be selected; before
                // that the row is kept INVISIBLE, which also keeps it from receiving clicks.
                Filter filter = gpuImageFilters.get(currentFilterIndex);
                seekBarAdjust.setProgress(FilterParams.getProgress(filter));
            }
        });
        seekBarAdjust = (FilterSeekBar) layoutSeekBar.getChildAt(1);
        seekBarAdjust.setOnSeekBarChangeListener(this);
        
        tvProgress = (TextView) layoutSeekBar.getChildAt(2);
        
        layoutFilter = gpuFilterFragment.getRootView().findViewById(R.id.layout_filter);
        curveViewStub = gpuFilterFragment.getRootView().findViewById(R.id.curve_view_stub);
        // Registered before any inflate so that onInflate runs during the first
        // showCurveLayout(true) and fills in the curve fields.
        curveViewStub.setOnInflateListener(this);
    }
    
    /**
     * Swaps the filter area for the curve panel and back. The first show inflates the stub, and
     * later shows only toggle visibility. The seek bar row is hidden while the panel is up, and on
     * close it returns only if a row above 0 is selected.
     */
    private void showCurveLayout(boolean show) {
        if (show) {
            layoutFilter.setVisibility(View.GONE);
            if (curveViewGroup == null) {
                curveViewStub.inflate();
            } else {
                curveViewGroup.setVisibility(View.VISIBLE);
            }
        } else {
            layoutFilter.setVisibility(View.VISIBLE);
            if (curveViewGroup != null) {
                curveViewGroup.setVisibility(View.GONE);
            }
        }
        showSeekBarLayout(!show);
    }
    
    @Override
    public boolean onBackPressed() {
        // Returns true to consume back while the curve panel is visible, so back closes the panel
        // first and the caller knows it was handled.
        if (curveViewGroup != null && curveViewGroup.isShown()) {
            showCurveLayout(false);
            return true;
        }
        return false;
    }
    
    class AdjustAdapter2 extends RecyclerView.Adapter<AdjustHolder> {
        /**
         * Item count comes from thumbnailIds, but positions also index nameIds and
         * gpuImageFilters, so all three lists must share order and have at least this many
         * entries.
         */
        private List<Integer> thumbnailIds = EditorConfigs.getToolNameIds(true);
        private List<Integer> nameIds = EditorConfigs.getFilterNameIds(true);
        private int selectedColor = ContextCompat.getColor(mActivity, R.color.editor_pager_item_name_hl);
        private int normalColor = ContextCompat.getColor(mActivity, R.color.editor_filter_name);
        
        public AdjustAdapter2() {
        }
    
        @Override
        public AdjustHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mActivity).inflate(R.layout.item_pager_adjust, parent, false);
            return new AdjustHolder(v);
        }
    
        private void refreshCheckState() {
            // Sends a non-empty payload so rows take the partial bind path: they only recolor and
            // refresh the value text, without reloading the image and name.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    
        @Override
        public void onBindViewHolder(AdjustHolder holder, int position) {
            holder.onBind(position);
        }
    
        @Override
        public void onBindViewHolder(@NonNull AdjustHolder holder, int position, @NonNull List<Object> payloads) {
            // Empty payloads go to super, which calls the two-argument onBindViewHolder for a full
            // bind; any payload, such as the one from refreshCheckState, only runs onRefresh.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.onRefresh(position);
            }
        }
    
        @Override
        public int getItemCount() {
            return thumbnailIds.size();
        }
        
    }
    
    class AdjustHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivAdjustThumb;
        private TextView tvAdjustName, tvAdjustValue;
    
        public AdjustHolder(View itemView) {
            super(itemView);
            ivAdjustThumb = itemView.findViewById(R.id.iv_adjust_thumb);
            tvAdjustName = itemView.findViewById(R.id.tv_adjust_name);
            tvAdjustValue = itemView.findViewById(R.id.tv_adjust_value);
            itemView.setOnClickListener(this);
        }
        
        private void onBind(int position) {
            ivAdjustThumb.setImageResource(adjustAdapter.thumbnailIds.get(position));
            tvAdjustName.setText(adjustAdapter.nameIds.get(position));
            onRefresh(position);
        }
        
        private void onRefresh(int position) {
            // Highlight colors go to the row whose position matches currentFilterIndex, and every
            // other row gets the normal color, applied over the icon with SRC_IN.
            if (currentFilterIndex == position) {
                ivAdjustThumb.setColorFilter(adjustAdapter.selectedColor, PorterDuff.Mode.SRC_IN);
                tvAdjustName.setTextColor(adjustAdapter.selectedColor);
                tvAdjustValue.setTextColor(adjustAdapter.selectedColor);
            } else {
                ivAdjustThumb.setColorFilter(adjustAdapter.normalColor, PorterDuff.Mode.SRC_IN);
                tvAdjustName.setTextColor(adjustAdapter.normalColor);
                tvAdjustValue.setTextColor(adjustAdapter.normalColor);
            }
    
            Filter filter = gpuImageFilters.get(position);
            boolean isEnable = FilterParams.isEnabled(filter);
            // The value label stays visible for the selected row and for filters that FilterParams
            // reports as not enabled; an unselected enabled filter hides it. INVISIBLE keeps its
            // space, so rows do not change size.
            boolean isGone = currentFilterIndex != position && isEnable;
            tvAdjustValue.setVisibility(isGone ? View.INVISIBLE : View.VISIBLE);
            if (!isGone) {
                int progress = FilterParams.getValue(filter);
                boolean showSignal = FilterParams.isNeutral(filter);
                // isNeutral decides whether formatValue shows a sign; the click handler passes the
                // same flag to the seek bar as double-sided.
                tvAdjustValue.setText(FilterParams.formatValue(progress, showSignal));
            }
        }
    
        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // Position 0 is the curve tool: it opens the panel and leaves currentFilterIndex and
            // the seek bar untouched.
            if (position == 0) {
                showCurveLayout(true);
            } else {
                currentFilterIndex = position;
                // Every row is refreshed because the previously selected row must drop its
                // highlight, and its position is not kept.
                adjustAdapter.refreshCheckState();
        
                Filter filter = gpuImageFilters.get(position);
                int progress = FilterParams.getValue(filter);
                boolean showSignal = FilterParams.isNeutral(filter);
                tvAdjustValue.setText(FilterParams.formatValue(progress, showSignal));
        
                // Signed filters get a double-sided seek bar.
                seekBarAdjust.setDoubleOri(showSignal);
                seekBarAdjust.setProgress(progress);
                // Hue and color-temperature filters get a gradient track and type 1; every other
                // filter resets to type 0.
                if (filter instanceof HueAdjustItem) {
                    seekBarAdjust.setGradientColor(seekBarAdjust.getHueColors());
                    seekBarAdjust.setType(1);
                } else if (filter instanceof ColorTempAdjustItem) {
                    seekBarAdjust.setGradientColor(seekBarAdjust.getColorTemperatureColors());
                    seekBarAdjust.setType(1);
                } else {
                    seekBarAdjust.setType(0);
                }
                showSeekBarLayout(true);
            }
        }
    }
    
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_w_adjust) {
            // The four channel buttons act as a radio group. Tapping the one already checked
            // returns early. Otherwise only the tapped button is checked and CurveView switches to
            // its channel, with W mapping to RGB.
            if (btnWAdjust.isChecked()) {
                return;
            }
            btnWAdjust.setChecked(true);
            btnRAdjust.setChecked(false);
            btnGAdjust.setChecked(false);
            btnBAdjust.setChecked(false);
            
            curveView.setColorAdjustType(ChannelType.RGB);
        } else if (id == R.id.btn_r_adjust) {
            if (btnRAdjust.isChecked()) {
                return;
            }
            btnWAdjust.setChecked(false);
            btnRAdjust.setChecked(true);
            btnGAdjust.setChecked(false);
            btnBAdjust.setChecked(false);
    
            curveView.setColorAdjustType(ChannelType.R);
        } else if (id == R.id.btn_g_adjust) {
            if (btnGAdjust.isChecked()) {
                return;
            }
            btnWAdjust.setChecked(false);
            btnRAdjust.setChecked(false);
            btnGAdjust.setChecked(true);
            btnBAdjust.setChecked(false);
    
            curveView.setColorAdjustType(ChannelType.G);
        } else if (id == R.id.btn_b_adjust) {
            if (btnBAdjust.isChecked()) {
                return;
            }
            btnWAdjust.setChecked(false);
            btnRAdjust.setChecked(false);
            btnGAdjust.setChecked(false);
            btnBAdjust.setChecked(true);
    
            curveView.setColorAdjustType(ChannelType.B);
        } else if (id == R.id.btn_color_reset) {
            // After a reset, the button is disabled and dimmed to 0.4 alpha when the current curve
            // is at its default, and enabled at full alpha otherwise; the same pair of lines
            // follows each curve change.
            curveView.reset();
            btnColorReset.setEnabled(!curveView.getCurrentAdjustIsDefault());
            btnColorReset.setAlpha(curveView.getCurrentAdjustIsDefault() ? 0.4f : 1f);
        }
    }
    
    @Override
    public void onInflate(ViewStub stub, View inflated) {
        curveViewGroup = (ViewGroup) inflated;
    
        // The cast assumes the stub sits in a FrameLayout. Height is three quarters of the screen
        // width: for example, a 1080 px wide screen gives 1080/4*3 = 810 px.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) curveViewGroup.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) (ScreenUtils.getScreenWidth(mActivity)/4f*3);
        curveViewGroup.setLayoutParams(layoutParams);
    
        // Swallow touches so they do not reach the views underneath the curve panel
        inflated.findViewById(R.id.layout_curve_container).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        btnWAdjust = inflated.findViewById(R.id.btn_w_adjust);
        btnRAdjust = inflated.findViewById(R.id.btn_r_adjust);
        btnGAdjust = inflated.findViewById(R.id.btn_g_adjust);
        btnBAdjust = inflated.findViewById(R.id.btn_b_adjust);
        btnWAdjust.setOnClickListener(this);
        btnRAdjust.setOnClickListener(this);
        btnGAdjust.setOnClickListener(this);
        btnBAdjust.setOnClickListener(this);
        btnColorReset = inflated.findViewById(R.id.btn_color_reset);
        btnColorReset.setOnClickListener(this);
    
        curveView = inflated.findViewById(R.id.curve_view);
        curveView.setOnCurveChangeListener(new CurveView.OnCurveChangeListener() {
            @Override
            public void onCurveChanged(float[] points, float[] points_r, float[] points_g, float[] points_b) {
                float[] pointsCurve = gpuImageCurveFilter.getRgbLevels();
                float[] pointsR = gpuImageCurveFilter.getRedLevels();
                float[] pointsG = gpuImageCurveFilter.getGreenLevels();
                float[] pointsB = gpuImageCurveFilter.getBlueLevels();
                // The filter's level arrays set the loop length, and the view arrays are read at
                // even indices only, so they must hold about twice as many values; with three
                // levels the loop reads indices 0, 2 and 4. Values are written into the arrays the
                // getters return.
                for (int i = 0; i < pointsCurve.length; i++) {
                    pointsCurve[i] = points[2*i];
                    pointsR[i] = points_r[2*i];
                    pointsG[i] = points_g[2*i];
                    pointsB[i] = points_b[2*i];
                }
                // Levels are uploaded before the fragment refreshes, so the redraw uses the new
                // curve.
                gpuImageCurveFilter.uploadLevels();
                gpuFilterFragment.refreshFilter();
                btnColorReset.setEnabled(!curveView.getCurrentAdjustIsDefault());
                btnColorReset.setAlpha(curveView.getCurrentAdjustIsDefault() ? 0.4f : 1f);
            }
        });
        // Sets the reset button's starting state right after inflation, before any curve change
        // has fired.
        btnColorReset.setEnabled(!curveView.getCurrentAdjustIsDefault());
        btnColorReset.setAlpha(curveView.getCurrentAdjustIsDefault() ? 0.4f : 1f);
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignores changes until a row is selected, since -1 is not a valid list index.
        if (currentFilterIndex < 0) {
            return;
        }
    
        synchronized (this) {
            Filter filter = gpuImageFilters.get(currentFilterIndex);
            FilterParams.setValue(filter, progress);
            // No payload is passed here, so the edited row takes a full rebind rather than
            // onRefresh alone.
            adjustAdapter.notifyItemChanged(currentFilterIndex);
    
            boolean showSignal = FilterParams.isNeutral(filter);
            tvProgress.setText(FilterParams.formatValue(progress, showSignal));
            gpuFilterFragment.refreshFilter();
        }
    }
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    
    }
    
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    
    }
    
    public void showSeekBarLayout(boolean show) {
        // Row 0 and the unselected state never show the bar; INVISIBLE rather than GONE keeps the
        // row's space in the layout.
        layoutSeekBar.setVisibility((show && currentFilterIndex > 0) ? View.VISIBLE : View.INVISIBLE);
    }
}

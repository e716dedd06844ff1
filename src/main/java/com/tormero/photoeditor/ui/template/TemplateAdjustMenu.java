/*
 * Runs the adjustment page, where the user tunes a list of adjustment filters held in one
 * composite AdjustFilter, either for the selected photo or for the whole template. refreshData
 * picks that composite from the current photo, or from the template view group when no photo is
 * selected, or builds a new one from EditorConfigs when the source has none. Choosing an item in
 * the horizontal list moves selectedIndex and loads that item's value into the seek bar. Seek bar
 * changes are written into the selected Filter at once, but the composite is handed to
 * templateViewGroup only when a drag ends or reset is pressed. setupViews must run before
 * refreshData, which uses the adapter, seek bar and value label.
 */
package com.tormero.photoeditor.ui.template;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.TemplateActivity;
import com.tormero.photoeditor.adapter.AdjustAdapter;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.entity.TemplatePhoto;
import com.tormero.photoeditor.model.filter.ColorTempAdjustItem;
import com.tormero.photoeditor.model.filter.HueAdjustItem;
import com.tormero.photoeditor.model.filter.base.AdjustFilter;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.FilterParams;
import com.tormero.photoeditor.utils.EditorConfigs;
import com.tormero.photoeditor.view.seekbar.FilterSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;
import com.tormero.photoeditor.view.template.TemplateViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: TemplateAdjustMenu
 * @Description: 调整菜单.
 */
public class TemplateAdjustMenu extends BasePage implements SeekBarChangeListener {

  /** 调整项适配器. */
  private AdjustAdapter adapter;

  /** 调整项可滑动视图. */
  private RecyclerView recyclerView;

  /** 调整值视图. */
  private TextView valueText;

  /** 调整seekbar. */
  private FilterSeekBar seekBar;

  /** 控制布局. */
  private LinearLayout controlLayout;

  /** 当前选中的调整项在RecyclerView的下标. */
  private int selectedIndex = 0;

  /** 调整项集合. */
  private List<Filter> filterList;

  /** 模板编辑界面布局. */
  private TemplateViewGroup templateViewGroup;

  /** 模板编辑界面activity. */
  private TemplateActivity activity;

  /** 调整【复合】滤镜. */
  private AdjustFilter adjustFilter;

  /**
   * Instantiates a new template adjust menu.
   *
   * @param activity
   *            the activity
   * @param templateViewGroup
   *            the template view group
   */
  public TemplateAdjustMenu(TemplateActivity activity, TemplateViewGroup templateViewGroup) {
    // The order matters: refreshData reads adapter, seekBar and valueText, which are only assigned
    // in setupViews.
    super(activity);
    this.activity = activity;
    this.templateViewGroup = templateViewGroup;
    setupViews();
    refreshData();
  }

  /**
   * 初始化控件.
   */
  private void setupViews() {
    mContentView = mActivity.getLayoutInflater().inflate(AppResources.LayoutRes.template_adjust_pager, null);
    // The control bar is looked up in the activity's layout, not in this page's inflated view, and
    // its children are taken by position: 0 is the reset button, 1 the seek bar, 2 the value
    // label, so the layout must keep that order.
    controlLayout = (LinearLayout) mActivity.findViewById(AppResources.IdRes.adjust_seek_bar_layout);
    // 重置按钮
    controlLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Resets only the currently selected item, then pushes the whole composite to the view
        // group right away instead of waiting for a drag to end.
        Filter filter = filterList.get(selectedIndex);
        seekBar.setProgress(FilterParams.getDefaultProgress(filter));
        templateViewGroup.setAdjustFilter(adjustFilter);
      }
    });
    valueText = (TextView) controlLayout.getChildAt(2);
    // 调整进度条滑动监听器
    seekBar = (FilterSeekBar) controlLayout.getChildAt(1);
    seekBar.setOnSeekBarChangeListener(this);
    // 初始化列表
    recyclerView = mContentView.findViewById(AppResources.IdRes.adjust_recycler_view);
    recyclerView.setHasFixedSize(true);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity,
        LinearLayoutManager.HORIZONTAL,
        false);
    recyclerView.setLayoutManager(linearLayoutManager);
    adapter = new AdjustAdapter(mActivity, new AdjustAdapter.AdjustListener() {
      @Override
      public int getSelectedPosition() {
        return selectedIndex;
      }

      @Override
      public void onItemSelected(int position, Filter item) {
        // Storing the index here is what routes later seek bar changes and resets to this item.
        selectedIndex = position;
        int value = FilterParams.getValue(item);
        boolean isDoubleOriginal = FilterParams.isDoubleOrientation(item);
        seekBar.setDoubleOri(isDoubleOriginal);
        seekBar.setProgress(value);
        // 色相与色温使用渐变色进度条
        if (item instanceof HueAdjustItem) {
          seekBar.setGradientColor(seekBar.getHueColors());
          seekBar.setType(1);
        } else if (item instanceof ColorTempAdjustItem) {
          seekBar.setGradientColor(seekBar.getColorTemperatureColors());
          seekBar.setType(1);
        } else {
          seekBar.setType(0);
        }
      }
    });
    recyclerView.setAdapter(adapter);
  }

  /**
   * 设置控制条是否可见
   *
   * @param visible
   *          true 可见；false 不可见
   */
  public void setMenuVisible(boolean visible) {
    // GONE rather than INVISIBLE, so the hidden bar takes no space in the layout.
    controlLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /**
   * 进度值改变监听器.
   */
  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    synchronized (this) {
      Filter item = filterList.get(selectedIndex);
      // Only the selected item changes; notifyItemChanged redraws just that one cell of the list.
      FilterParams.setProgress(item, progress);
      adapter.notifyItemChanged(selectedIndex);
      boolean isDoubleOri = FilterParams.isDoubleOrientation(item);
      // The label text depends on whether the item is double-orientation, so the same progress can
      // be shown differently for different items.
      String value = FilterParams.formatProgress(progress, isDoubleOri);
      valueText.setText(value);
    }
  }

  /**
   * 开始拖动.
   */
  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  /**
   * 结束拖动.
   */
  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    // During a drag the filter values change but the view group is not told; it receives the
    // composite only here.
    templateViewGroup.setAdjustFilter(adjustFilter);
  }

  /**
   * 刷新数据.
   */
  @Override
  public void refreshData() {
    // With no photo selected, the template-wide composite is edited; otherwise the photo's own
    // composite is edited.
    TemplatePhoto photo = templateViewGroup.getCurrentPhoto();
    if (photo == null) {
      if (templateViewGroup.getAdjustFilter() != null) {
        adjustFilter = templateViewGroup.getAdjustFilter();
        filterList = adjustFilter.getFilters();
      } else {
        filterList = EditorConfigs.createEditItems(mActivity);
        // The cast requires createEditItems to return an ArrayList; filterList is the same list
        // object handed to the new composite.
        adjustFilter = new AdjustFilter((ArrayList<Filter>) filterList);
      }
    } else {
      if (photo.getAdjustFilter() != null) {
        adjustFilter = (AdjustFilter) photo.getAdjustFilter();
        filterList = adjustFilter.getFilters();
      } else {
        filterList = EditorConfigs.createEditItems(mActivity);
        adjustFilter = new AdjustFilter((ArrayList<Filter>) filterList);
      }
    }

    adapter.setItems(filterList);

    // selectedIndex is kept across refreshes, so it must still be a valid index in the newly
    // chosen list; for example, index 3 on a three-item list throws IndexOutOfBoundsException.
    Filter item = filterList.get(selectedIndex);
    int value = FilterParams.getValue(item);
    boolean isDoubleOri = FilterParams.isDoubleOrientation(item);
    String valueStr = FilterParams.formatProgress(value, isDoubleOri);
    valueText.setText(valueStr);
    seekBar.setDoubleOri(isDoubleOri);
    seekBar.setProgress(value);
  }
}

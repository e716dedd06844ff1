/*
 * Builds the horizontal strip of background choices for the fit editor and turns each tap into an
 * action on the shared FitView. Adapter positions 0 to 7 are fixed entries, and the background
 * groups loaded from the resource config follow from position 8. Blur, color, gradient, matte and
 * each group open a sub-panel inside the shared FitRevealPanelHost, and each of those panels gets
 * a reference to this panel. White and black are applied directly. The checked position is kept
 * here and the adapter reads it back through its listener, so every change goes through
 * setSelectedIndex to refresh the checks.
 */
package com.tormero.photoeditor.ui.fit;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.lb.library.StringUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.activity.ShopActivity;
import com.tormero.photoeditor.activity.ShopDetailsActivity;
import com.tormero.photoeditor.adapter.BgAdapter;
import com.tormero.photoeditor.entity.ResourceBean;
import com.tormero.photoeditor.fragment.FitFragment;
import com.tormero.photoeditor.model.config.ArtConfig;
import com.tormero.photoeditor.utils.FileUtils;
import com.tormero.photoeditor.utils.TemplateNameResolver;
import com.tormero.photoeditor.view.editor.fit.FitView;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class FitBackgroundPanel {
    private final PhotoEditorActivity activity;
    private final FitFragment fragment;
    private final FitRevealPanelHost revealHost;
    private final FitView fitView;
    private final View rootView;
    private final RecyclerView recyclerView;
    private final BgAdapter adapter;
    private FitBgBlurView blurPanel;
    private List<ResourceBean.GroupBean> groups = new ArrayList<>();
    /**
     * Starts at 2, the blur entry; getSelectedPosition hands it to the adapter and it changes only
     * through setSelectedIndex.
     */
    private int selectedIndex = 2;

    public FitBackgroundPanel(PhotoEditorActivity activity, FitFragment fragment,
                              FitRevealPanelHost revealHost, final FitView fitView) {
        this.activity = activity;
        this.fragment = fragment;
        this.revealHost = revealHost;
        this.fitView = fitView;

        rootView = activity.getLayoutInflater().inflate(AppResources.LayoutRes.fit_background, null);
        recyclerView = rootView.findViewById(AppResources.IdRes.background_recycler_view);

        // A 4 dp gap on each side of every item, converted to pixels for this screen.
        int space = DensityUtils.dpToPx(this.activity, 4.0F);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, true, false, space, space));

        adapter = new BgAdapter(this.activity, new BgAdapter.BgListener() {

            @Override
            public int getSelectedPosition() {
                return selectedIndex;
            }

            @Override
            public void onGroupSelected(int position, ResourceBean.GroupBean groupBean) {
                if (position == 0) {
                    fitView.setColorPickerEnabled(false);
                    ShopActivity.openActivity(fragment, 0, 4, false, 34);
                    return;
                }

                if (position == 1) {
                    fitView.setColorPickerEnabled(true);
                    return;
                }

                if (position == 2) {
                    fitView.setColorPickerEnabled(false);
                    // The blur panel is created once and kept, unlike the other sub-panels, so
                    // onBlurImagePicked can forward a picked image to the same instance that asked
                    // for it.
                    if (blurPanel == null) {
                        blurPanel = new FitBgBlurView(activity,fragment, fitView, FitBackgroundPanel.this);
                    }
                    blurPanel.attach(revealHost);
                    return;
                } else if (position == 3) {
                    fitView.setColorPickerEnabled(false);
                    // White and black need no sub-panel, so they are applied with false as the
                    // second argument and marked selected right away.
                    fitView.setColorBg(Color.WHITE, false);
                    setSelectedIndex(position);
                    return;
                } else if (position == 4) {
                    fitView.setColorPickerEnabled(false);
                    fitView.setColorBg(Color.BLACK, false);
                    setSelectedIndex(position);
                    return;
                } else if (position == 5) {
                    // color
                    fitView.setColorPickerEnabled(false);
                    // A new color panel is built on each tap and given this panel for its
                    // callbacks; gradient and matte below follow the same pattern.
                    FitBgColorView colorPanel = new FitBgColorView(activity, fitView, FitBackgroundPanel.this);
                    colorPanel.attach(revealHost);
                    return;
                } else if (position == 6) {
                    // Gradient
                    fitView.setColorPickerEnabled(false);
                    FitBgGradientView gradientPanel = new FitBgGradientView(activity,  fitView,FitBackgroundPanel.this);
                    gradientPanel.attach(revealHost);
                    return;
                } else if (position == 7) {
                    // Matte
                    fitView.setColorPickerEnabled(false);
                    FitBgMatteView mattePanel = new FitBgMatteView(activity, fitView,FitBackgroundPanel.this);
                    mattePanel.attach(revealHost);
                    return;
                }

                // Only positions from 8 on reach this point, and these are the background groups.
                fitView.setColorPickerEnabled(false);
                openGroup(groupBean);
            }

            @Override
            public void onGroupDownload(ResourceBean.GroupBean groupBean) {
                fitView.setColorPickerEnabled(false);
                ShopDetailsActivity.openActivity(fragment, 0, groupBean, 39);
            }

            @Override
            public int getSelectedColor() {
                return fitView.isPickerColor() ? (int) fitView.getBgObject() : 0;
            }
        });
        recyclerView.setAdapter(adapter);
        loadGroups();
        ArtConfig.registerResourceConfig();
    }

    /**
     * Clears the list before refilling it from the stored config, so repeated calls do not
     * duplicate groups; the adapter then gets the same list object.
     */
    public void loadGroups() {
        groups.clear();
        ResourceBean resourceBean = ArtConfig.loadResourceBean(activity);
        List<ResourceBean.GroupBean> list = resourceBean.getBackgrounds();
        groups.addAll(list);
        adapter.setGroups(groups);
    }

    private void openGroup(ResourceBean.GroupBean groupBean) {
        // The first 8 adapter items are the built-in entries before the groups
        int groupIndex = groups.indexOf(groupBean) + 8;
        // Download paths are built from the group's data list and name, and the panel title is the
        // localized group name.
        List<String> paths = FileUtils.buildDownloadPaths(groupBean.getDataList(), groupBean.getGroup_name(), 0);
        FitBgImageView imagePanel = new FitBgImageView(activity, fitView,this, groupIndex, paths,TemplateNameResolver.getLocalizedTemplateName(activity,groupBean.getGroup_name()));
        imagePanel.attach(revealHost);
        // The same offset position is used for scrolling, so the first group, list index 0,
        // scrolls the strip to position 8.
        recyclerView.scrollToPosition(groupIndex);
    }

    /**
     * Gets the path of an image picked for blurring; it is ignored if the blur entry was never
     * opened, because blurPanel is then still null.
     */
    public void onBlurImagePicked(String path) {
        if (blurPanel != null) {
            blurPanel.onImageBlurPickBack(path);
        }
    }

    /**
     * Stores the position and asks the adapter to redraw its check marks; sub-panels can reach
     * this through the reference they are given.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        adapter.notifyCheckChanged();
    }

    public void addToLayout(FrameLayout container) {
        container.addView(rootView);
    }

    public void bringToFront(FrameLayout container) {
        container.bringChildToFront(rootView);
    }


    /**
     * Opens the first group whose name equals the given one and reports whether a match was found.
     */
    private boolean selectGroup(String find) {
        for (ResourceBean.GroupBean groupBean : groups) {
            if (StringUtils.isEqual(groupBean.getGroup_name(), find)) {
                openGroup(groupBean);
                return true;
            }
        }
        return false;
    }


    /**
     * Tries the loaded groups first; on a miss it reloads from config and tries once more, so a
     * group added after this panel was built can still be found. If it is still missing, nothing
     * opens.
     */
    public void showGroupByName(String finalName) {
        if (groups == null || recyclerView == null) {
            return;
        }
        if(!selectGroup(finalName)){
            loadGroups();
            selectGroup(finalName);
        }
    }

    /**
     * Sets a color background with true as the flag and marks position 1, the color-picker entry,
     * as selected.
     */
    public void applyColorBackground(int color) {
        fitView.setColorBg(color, true);
        setSelectedIndex(1);
    }
}

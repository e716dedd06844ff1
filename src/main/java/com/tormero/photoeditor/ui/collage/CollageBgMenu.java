/*
 * Drives the collage background menu, a horizontal list whose positions 0 to 7 are fixed actions
 * (shop, colour picker, blur, white, black, solid colours, gradients, matte) and whose later
 * positions are background groups loaded from ArtConfig. Most actions open a sub-panel inside a
 * ViewContainer, and hide and onBackPressed close it again. selectedIndex marks the checked entry
 * and is changed only through setSelectedIndex, which also refreshes the adapter's check marks.
 * selectGroup lets callers jump to a group by name, reloading the groups once if the name is not
 * yet known.
 */
package com.tormero.photoeditor.ui.collage;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.lb.library.StringUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.activity.ShopActivity;
import com.tormero.photoeditor.activity.ShopDetailsActivity;
import com.tormero.photoeditor.adapter.BgAdapter;
import com.tormero.photoeditor.entity.ResourceBean;
import com.tormero.photoeditor.model.config.ArtConfig;
import com.tormero.photoeditor.ui.base.MenuPage;
import com.tormero.photoeditor.utils.FileUtils;
import com.tormero.photoeditor.utils.TemplateNameResolver;
import com.tormero.photoeditor.view.collage.CollageParentView;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class CollageBgMenu extends MenuPage {
    private CollageActivity activity;
    private ViewContainer viewContainer;
    private RecyclerView recyclerView;
    private BgAdapter adapter;
    private CollageParentView collageView;
    private CollageBgBlurView blurView;

    private List<ResourceBean.GroupBean> groups = new ArrayList<>();
    /**
     * Defaults to 3, the white entry in onGroupSelected.
     */
    private int selectedIndex = 3;

    public CollageBgMenu(CollageActivity activity, CollageParentView collageView) {
        super(activity);
        this.activity = activity;
        this.collageView = collageView;
        initView();
    }

    private void showGroup(ResourceBean.GroupBean group) {
        // Groups follow the eight fixed entries, so the group at index 0 sits at list position 8
        // and index 2 at position 10.
        int position = groups.indexOf(group) + 8;
        List<String> paths = FileUtils.buildDownloadPaths(group.getDataList(), group.getGroup_name(), 0);
        // Opens the image sub-panel for the group with its localized name, then scrolls the list
        // so the group's entry is visible.
        new CollageBgImageView(activity, collageView, this, position, paths,
                TemplateNameResolver.getLocalizedTemplateName(activity, group.getGroup_name()))
                .attach(viewContainer);
        recyclerView.scrollToPosition(position);
    }

    /**
     * Linear search by name; the first match is shown and later duplicates are never reached.
     */
    private boolean selectGroupByName(String groupName) {
        for (ResourceBean.GroupBean group : groups) {
            if (StringUtils.isEqual(group.getGroup_name(), groupName)) {
                showGroup(group);
                return true;
            }
        }
        return false;
    }

    @Override
    public int getHeight() {
        return DensityUtils.dpToPx(activity, 152.0F);
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.layout_collage_bg;
    }

    @Override
    public void hide() {
        // Ends any colour picking before closing the open sub-panel so picker mode does not
        // outlive the menu.
        activity.onColorPickerEnd();
        viewContainer.detach();
    }

    @Override
    public void initView() {
        view.findViewById(AppResources.IdRes.bg_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onColorPickerEnd();
                activity.onBackPressed();
            }
        });
        viewContainer = new ViewContainer((ViewGroup) view.findViewById(AppResources.IdRes.bg_sub_container));

        recyclerView = (RecyclerView) view.findViewById(AppResources.IdRes.bg_recycler);
        int padding = DensityUtils.dpToPx(activity, 4.0F);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, true, false, padding, padding));
        adapter = new BgAdapter(activity, new BgAdapter.BgListener() {
            @Override
            public int getSelectedPosition() {
                return selectedIndex;
            }

            @Override
            public int getSelectedColor() {
                // The background object is unboxed as an Integer only while picker colour is
                // active; otherwise 0 is reported.
                return collageView.isPickerColor() ? (Integer) collageView.getBgObject() : 0;
            }

            @Override
            public void onGroupSelected(int position, ResourceBean.GroupBean group) {
                // Each branch except 1 ends picker mode first. Only white (3) and black (4) change
                // selectedIndex here; the others open a screen or sub-panel that reports back
                // later.
                if (position == 0) {
                    activity.onColorPickerEnd();
                    ShopActivity.openActivity(activity, 1, 4, false, 34);

                } else if (position == 1) {
                    // Starts picking without changing the selection; the picked colour arrives
                    // through setColorBackground, which then marks entry 1.
                    activity.onColorPickerStart();

                } else if (position == 2) {
                    activity.onColorPickerEnd();
                    // The blur panel is created once and reused, and onImageBlurPicked forwards
                    // results to it, so results arriving before it exists are dropped.
                    if (blurView == null) {
                        blurView = new CollageBgBlurView(activity, collageView, CollageBgMenu.this);
                    }
                    blurView.attach(viewContainer);

                } else if (position == 3) {
                    activity.onColorPickerEnd();
                    collageView.setColorBg(Color.WHITE, false);
                    setSelectedIndex(position);

                } else if (position == 4) {
                    activity.onColorPickerEnd();
                    collageView.setColorBg(Color.BLACK, false);
                    setSelectedIndex(position);

                } else if (position == 5) {
                    activity.onColorPickerEnd();
                    new CollageBgColorView(activity, collageView, CollageBgMenu.this).attach(viewContainer);

                } else if (position == 6) {
                    activity.onColorPickerEnd();
                    new CollageBgGradientView(activity, collageView, CollageBgMenu.this).attach(viewContainer);

                } else if (position == 7) {
                    activity.onColorPickerEnd();
                    new CollageBgMatteView(activity, collageView, CollageBgMenu.this).attach(viewContainer);

                } else {
                    activity.onColorPickerEnd();
                    showGroup(group);
                }
            }

            @Override
            public void onGroupDownload(ResourceBean.GroupBean group) {
                activity.onColorPickerEnd();
                ShopDetailsActivity.openActivity(activity, 0, group, 39);
            }
        });
        recyclerView.setAdapter(adapter);
        loadGroups();

        // Registers the resource config after the first load of groups.
        ArtConfig.registerResourceConfig();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when a sub-panel was open and has been closed, so the caller handles
        // the back press otherwise.
        return viewContainer.detach();
    }

    public void loadGroups() {
        // Replaces the whole list rather than merging, so groups removed from the config disappear
        // too.
        groups.clear();
        List<ResourceBean.GroupBean> backgrounds = ArtConfig.loadResourceBean(activity).getBackgrounds();
        groups.addAll(backgrounds);
        adapter.setGroups(groups);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        adapter.notifyCheckChanged();
    }

    public void onImageBlurPicked(String blurPath) {
        if (blurView != null) {
            blurView.onImageBlurPickBack(blurPath);
        }
    }

    public void setColorBackground(int color) {
        collageView.setColorBg(color, true);
        // A colour chosen with the picker marks entry 1, the picker entry, as selected.
        setSelectedIndex(1);
    }

    public void selectGroup(String groupName) {
        if (groups == null || recyclerView == null) {
            return;
        }

        // On a miss the groups are reloaded from ArtConfig and searched once more; a second miss
        // does nothing.
        if (!selectGroupByName(groupName)) {
            loadGroups();
            selectGroupByName(groupName);
        }
    }

    @Override
    public void show() {

    }
}

/*
 * Builds the background menu of the freestyle editor: a horizontal list whose first eight
 * positions are fixed actions and whose later positions are background groups, plus a container
 * that holds the sub-panel being shown. A pick either changes the FreestyleParentView background
 * directly, starts the activity's color picker, opens a shop screen, or attaches a blur, color,
 * gradient, matte or group panel to the container. Back and hide close that panel through the
 * container.
 */
package com.tormero.photoeditor.ui.freestyle;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.lb.library.StringUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.FreestyleActivity;
import com.tormero.photoeditor.activity.ShopActivity;
import com.tormero.photoeditor.activity.ShopDetailsActivity;
import com.tormero.photoeditor.adapter.BgAdapter;
import com.tormero.photoeditor.entity.ResourceBean;
import com.tormero.photoeditor.model.config.ArtConfig;
import com.tormero.photoeditor.ui.base.MenuPage;
import com.tormero.photoeditor.utils.FileUtils;
import com.tormero.photoeditor.utils.TemplateNameResolver;
import com.tormero.photoeditor.view.freestyle.FreestyleParentView;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class FreestyleBgMenu extends MenuPage {
    private FreestyleActivity activity;
    private FreestyleParentView parentView;
    private FreestyleBgBlurView blurView;

    private FreestyleContainer container;
    private RecyclerView recyclerView;

    private BgAdapter adapter;
    /**
     * Adapter position shown as checked. It starts at 5, the entry that opens the color panel, and
     * changes only through setSelectedIndex.
     */
    private int selectedIndex = 5;
    /**
     * Background groups in adapter order; group i sits at adapter position i + 8.
     */
    private List<ResourceBean.GroupBean> groups = new ArrayList<>();

    public FreestyleBgMenu(FreestyleActivity activity, FreestyleParentView parentView) {
        super(activity);
        this.activity = activity;
        this.parentView = parentView;
        initView();
    }

    private void showGroup(ResourceBean.GroupBean group) {
        // resource groups follow the eight fixed entries of the list
        int id = groups.indexOf(group) + 8;
        List<String> list = FileUtils.buildDownloadPaths(group.getDataList(), group.getGroup_name(), 0);
        // The id, for example 10 for the third group, is both passed to the panel and used as the
        // scroll target, so the list shows the group's own entry.
        FreestyleBgImageView imageView = new FreestyleBgImageView(activity, parentView,
                this, id, list, TemplateNameResolver.getLocalizedTemplateName(activity, group.getGroup_name()));
        imageView.attach(container);
        recyclerView.scrollToPosition(id);
    }

    /**
     * Matches by group name and shows the first match; returns false when no loaded group has that
     * name.
     */
    private boolean findAndShowGroup(String groupTitle) {
        for (ResourceBean.GroupBean group : groups) {
            if (StringUtils.isEqual(group.getGroup_name(), groupTitle)) {
                showGroup(group);
                return true;
            }
        }
        return false;
    }

    /**
     * Clearing first keeps repeated calls from duplicating groups before the list is handed to the
     * adapter again.
     */
    public void loadGroups() {
        groups.clear();
        groups.addAll(ArtConfig.loadResourceBean(activity).getBackgrounds());
        adapter.setGroups(groups);
    }

    public void setSelectedIndex(int position) {
        selectedIndex = position;
        adapter.notifyCheckChanged();
    }

    /**
     * The picked image only reaches the blur panel if it exists, which is after position 2 has
     * been chosen once.
     */
    public void onImagePicked(String path) {
        if (blurView != null) {
            blurView.onImageBlurPickBack(path);
        }
    }

    /**
     * Applies a picker color with the true flag, unlike the fixed white and black picks, and
     * checks position 1, the picker entry.
     */
    public void setColor(int color) {
        parentView.setColorBg(color, true);
        setSelectedIndex(1);
    }

    public void showGroupByName(String groupTitle) {
        if (groups == null || recyclerView == null) {
            return;
        }
        // On a miss the groups are reloaded from ArtConfig and searched once more; a second miss
        // shows nothing.
        if (!findAndShowGroup(groupTitle)) {
            loadGroups();
            findAndShowGroup(groupTitle);
        }
    }

    @Override
    public int getHeight() {
        return DensityUtils.dp2px(activity, 152f);
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.freestyle_bg_menu;
    }

    @Override
    public void initView() {
        View check = view.findViewById(AppResources.IdRes.bg_check);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onColorPickerEnd();
                activity.onBackPressed();
            }
        });
        container = new FreestyleContainer((ViewGroup) view.findViewById(AppResources.IdRes.bg_container));
        recyclerView = (RecyclerView) view.findViewById(AppResources.IdRes.bg_recycler_view);
        int space = DensityUtils.dp2px(activity, 4f);
        LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, true, false, space, space));

        adapter = new BgAdapter(activity, new BgAdapter.BgListener() {
            @Override
            public int getSelectedPosition() {
                return selectedIndex;
            }

            @Override
            public void onGroupSelected(int position, ResourceBean.GroupBean group) {
                // Positions 0 to 7 are fixed: 0 shop, 1 color picker, 2 blur, 3 white, 4 black, 5
                // color, 6 gradient, 7 matte; later ones are groups. Every branch but 1 ends the
                // color picker first, and only 3 and 4 move the check mark here.
                if (position == 0) {
                    // 商店
                    activity.onColorPickerEnd();
                    ShopActivity.openActivity(activity, 2, 4, false, 34);
                } else if (position == 1) {
                    activity.onColorPickerStart();
                } else if (position == 2) {
                    activity.onColorPickerEnd();
                    // The blur panel is created once and reused so onImagePicked can reach it,
                    // while the color, gradient and matte panels are rebuilt on each pick.
                    if (blurView == null) {
                        blurView = new FreestyleBgBlurView(activity, parentView, FreestyleBgMenu.this);
                    }
                    blurView.attach(container);
                } else if (position == 3) {
                    activity.onColorPickerEnd();
                    parentView.setColorBg(Color.WHITE, false);
                    setSelectedIndex(position);
                } else if (position == 4) {
                    activity.onColorPickerEnd();
                    parentView.setColorBg(Color.BLACK, false);
                    setSelectedIndex(position);
                } else if (position == 5) {
                    activity.onColorPickerEnd();
                    FreestyleBgColorView colorView = new FreestyleBgColorView(activity, parentView, FreestyleBgMenu.this);
                    colorView.attach(container);
                } else if (position == 6) {
                    activity.onColorPickerEnd();
                    FreestyleBgGradientView gradientView = new FreestyleBgGradientView(activity, parentView, FreestyleBgMenu.this);
                    gradientView.attach(container);
                } else if (position == 7) {
                    activity.onColorPickerEnd();
                    FreestyleBgMatteView matteView = new FreestyleBgMatteView(activity, parentView, FreestyleBgMenu.this);
                    matteView.attach(container);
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

            @Override
            public int getSelectedColor() {
                // getBgObject is read as an int only when the background came from the picker;
                // otherwise 0 is reported.
                if (parentView.isPickerColor()) {
                    return (int) parentView.getBgObject();
                }
                return 0;
            }
        });

        recyclerView.setAdapter(adapter);
        // Must come after the adapter is created, since loadGroups passes the groups to it.
        loadGroups();
        ArtConfig.registerResourceConfig();
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only when an open sub-panel was closed; false lets the caller handle
        // it.
        return container.removeCurrent();
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {
        // Hiding also stops any running color picker and closes the open sub-panel.
        activity.onColorPickerEnd();
        container.removeCurrent();
    }
}

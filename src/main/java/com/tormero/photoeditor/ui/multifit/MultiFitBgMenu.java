/*
 * Builds the background tab of the multi-fit editor: a horizontal list whose first seven positions
 * are fixed actions and whose later positions are downloaded image groups. Tapping a fixed entry
 * opens the shop, applies a plain white or black background, or pushes a blur, colour, gradient or
 * matte sub-panel onto the shared TwoLevelMenu; tapping a group pushes an image picker for it. The
 * selected entry is read by the adapter through selectedType, so after changing it setSelectedType
 * must be called to repaint the check marks. The groups list is shared with the adapter and
 * reloaded from ArtConfig by refreshGroups.
 */
package com.tormero.photoeditor.ui.multifit;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.lb.library.StringUtils;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.MultiFitActivity;
import com.tormero.photoeditor.activity.ShopActivity;
import com.tormero.photoeditor.activity.ShopDetailsActivity;
import com.tormero.photoeditor.adapter.BgMultiFitAdapter;
import com.tormero.photoeditor.entity.ResourceBean;
import com.tormero.photoeditor.model.config.ArtConfig;
import com.tormero.photoeditor.utils.FileUtils;
import com.tormero.photoeditor.utils.TemplateNameResolver;
import com.tormero.photoeditor.view.multifit.MultiFitConfigure;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class MultiFitBgMenu {
    private MultiFitActivity activity;
    private MultiFitConfigure configure;

    private TwoLevelMenu twoLevelMenu;
    private View contentView;

    private RecyclerView recyclerView;

    private BgMultiFitAdapter adapter;
    /**
     * Same list instance is handed to the adapter; refreshGroups clears and refills it rather than
     * replacing it.
     */
    private List<ResourceBean.GroupBean> groups = new ArrayList<>();   //数据

    private MultiFitBgBlurView blurView;

    /**
     * Adapter position of the checked entry; 2 is the white background entry handled below, so
     * white is checked at start.
     */
    private int selectedType = 2;

    public MultiFitBgMenu(MultiFitActivity multiFitActivity, MultiFitConfigure multiFitConfigure, TwoLevelMenu twoLevelMenu) {
        this.activity = multiFitActivity;
        this.configure = multiFitConfigure;
        this.twoLevelMenu = twoLevelMenu;

        this.contentView = multiFitActivity.getLayoutInflater().inflate(R.layout.layout_multi_fit_bg, null);
        // Returns true so every touch on the panel is consumed and does not fall through to views
        // stacked beneath it in the shared FrameLayout.
        this.contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        this.recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_bg);
        int space = DensityUtils.dpToPx(multiFitActivity, 4.0f);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(multiFitActivity, RecyclerView.HORIZONTAL, false));
        this.recyclerView.addItemDecoration(new SpaceItemDecoration(0, true, false, space, space));
        this.adapter = new BgMultiFitAdapter(multiFitActivity, new BgMultiFitAdapter.BgSelectListener() {
            @Override
            public int getSelectedPosition() {
                return MultiFitBgMenu.this.selectedType;
            }

            @Override
            public void onGroupSelected(int position, ResourceBean.GroupBean groupBean) {
                if (position == 0) {
                    // Position 0 opens the shop with the fixed arguments shown; the checked entry
                    // is left unchanged.
                    ShopActivity.openActivity(multiFitActivity, 4, 4, false, 34);
                } else if (position == 1) {
                    // The blur panel is created once and kept, so onImageBlurPickBack can later
                    // forward a picked image path to the same instance.
                    if (MultiFitBgMenu.this.blurView == null) {
                        MultiFitBgMenu.this.blurView = new MultiFitBgBlurView(multiFitActivity, multiFitConfigure, MultiFitBgMenu.this);
                    }
                    MultiFitBgMenu.this.blurView.attach(MultiFitBgMenu.this.twoLevelMenu);
                } else if (position == 2) {
                    // White and black (positions 2 and 3) are applied directly and are the only
                    // branches here that move the check mark; the sub-panels get this menu and can
                    // call setSelectedType themselves.
                    multiFitConfigure.setColorBg(Color.WHITE, false);
                    multiFitActivity.refreshBackground();
                    MultiFitBgMenu.this.setSelectedType(position);
                } else if (position == 3) {
                    multiFitConfigure.setColorBg(Color.BLACK, false);
                    multiFitActivity.refreshBackground();
                    MultiFitBgMenu.this.setSelectedType(position);
                } else if (position == 4) {
                    //颜色背景
                    MultiFitBgColorView multiFitBgColorView = new MultiFitBgColorView(multiFitActivity, multiFitConfigure, MultiFitBgMenu.this);
                    multiFitBgColorView.attach(MultiFitBgMenu.this.twoLevelMenu);
                } else if (position == 5) {
                    //渐变背景
                    MultiFitBgGradientView multiFitBgGradientView = new MultiFitBgGradientView(multiFitActivity, multiFitConfigure, MultiFitBgMenu.this);
                    multiFitBgGradientView.attach(MultiFitBgMenu.this.twoLevelMenu);
                } else if (position == 6) {
                    //磨砂
                    MultiFitBgMatteView multiFitBgView = new MultiFitBgMatteView(multiFitActivity, multiFitConfigure, MultiFitBgMenu.this);
                    multiFitBgView.attach(MultiFitBgMenu.this.twoLevelMenu);
                } else {
                    // Anything from position 7 on is a downloaded image group.
                    MultiFitBgMenu.this.openImageGroup(groupBean);
                }
            }

            @Override
            public void onGroupReady(ResourceBean.GroupBean groupBean) {
                // Forwards the group to the shop details screen with the fixed arguments shown.
                ShopDetailsActivity.openActivity(multiFitActivity, 0, groupBean, 39);
            }
        });

        this.recyclerView.setAdapter(this.adapter);
        refreshGroups();
        ArtConfig.registerResourceConfig();
    }

    private boolean openGroupByName(String groupName) {
        // Compares names with StringUtils.isEqual and opens only the first match; returns false
        // when no group has that name.
        for (ResourceBean.GroupBean next : this.groups) {
            if (StringUtils.isEqual(next.getGroup_name(), groupName)) {
                openImageGroup(next);
                return true;
            }
        }
        return false;
    }

    public void refreshGroups() {
        this.groups.clear();
        // Reloads resource config and copies its background groups, then rebinds the adapter with
        // the refilled list.
        List<ResourceBean.GroupBean> backgrounds = ArtConfig.loadResourceBean(this.activity).getBackgrounds();
        this.groups.addAll(backgrounds);
        this.adapter.setGroupBeans(this.groups);
    }

    public void setSelectedType(int selectedType) {
        // The adapter reads selectedType through getSelectedPosition, so refreshCheckStates must
        // follow every change.
        this.selectedType = selectedType;
        this.adapter.refreshCheckStates();
    }

    private void openImageGroup(ResourceBean.GroupBean groupBean) {
        int position;
        // Group index plus the seven fixed entries gives the adapter position, e.g. the third
        // group (index 2) sits at position 9.
        position = this.groups.indexOf(groupBean) + 7;
        List<String> paths = FileUtils.buildDownloadPaths(groupBean.getDataList(), groupBean.getGroup_name(), 0);

        new MultiFitBgImageView(this.activity, this.configure, this, position, paths, TemplateNameResolver.getLocalizedTemplateName(this.activity, groupBean.getGroup_name())).attach(this.twoLevelMenu);

        // Scrolls the list so the opened group's entry is visible.
        this.recyclerView.scrollToPosition(position);
    }


    public void attach(FrameLayout frameLayout) {
        frameLayout.addView(this.contentView);
    }

    public void onImageBlurPickBack(String path) {
        MultiFitBgBlurView multiFitBgBlurView = this.blurView;
        if (multiFitBgBlurView != null) {
            multiFitBgBlurView.onImageBlurPickBack(path);
        }
    }

    public void show(FrameLayout frameLayout) {
        // Each tab's panel lives in the same FrameLayout; showing one means moving it to the top
        // of the stack.
        frameLayout.bringChildToFront(this.contentView);
    }

    public void openGroup(String groupName) {
        // Tries the current list first; on a miss reloads groups once and retries, and if the name
        // is still absent nothing is opened.
        if (this.groups != null && this.recyclerView != null && !openGroupByName(groupName)) {
            refreshGroups();
            openGroupByName(groupName);
        }
    }
}

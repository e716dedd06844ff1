/*
 * Hosts the multi-fit "fit" menu with four tabs, background, border, shadow and size, that share
 * one first-level FrameLayout. Each tab's panel is created the first time its tab is chosen and
 * added to that frame; later choices only bring the existing panel to the front. A tab that is
 * already selected ignores further clicks, tracked through currentSelectView. A separate
 * TwoLevelMenu container, given only to the background panel, holds pushed sub-panels and is
 * popped on back press. The background tab is selected during initView, so the background panel
 * exists once construction finishes.
 */
package com.tormero.photoeditor.ui.multifit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.MultiFitActivity;
import com.tormero.photoeditor.ui.base.MenuPage;
import com.tormero.photoeditor.utils.TabLayoutUtils;
import com.tormero.photoeditor.view.multifit.MultiFitConfigure;

public class MultiFitFitMenu extends MenuPage implements View.OnClickListener {
    private LinearLayout btnBg;
    private LinearLayout btnBorder;
    private LinearLayout btnShadow;
    private LinearLayout btnSize;

    /**
     * Tab currently highlighted; null until the first onClick in initView, so the first
     * changeSelectView has no tab to unhighlight.
     */
    private LinearLayout currentSelectView;
    private FrameLayout fitOneLevelView;

    private MultiFitConfigure multiFitConfigure;

    private MultiFitActivity mActivity;

    /**
     * Second-level container shared with the background panel; the other three panels do not
     * receive it.
     */
    private TwoLevelMenu bgTwoLevelMenu;
    private MultiFitBgMenu multiFitBgView;
    private BorderPanel multiFitBorderView;
    private ShadowPanel multiFitShadowView;
    private ScalePanel multiFitSizeView;

    public MultiFitFitMenu(MultiFitActivity multiFitActivity, MultiFitConfigure multiFitConfigure) {
        super(multiFitActivity);
        this.mActivity = multiFitActivity;
        this.multiFitConfigure = multiFitConfigure;
        initView();
    }


    /**
     * Unhighlights the previous tab, highlights the new one and records it; either argument may be
     * null and is then skipped.
     */
    public void changeSelectView(LinearLayout lastView, LinearLayout currentView) {
        if (lastView != null) {
            TabLayoutUtils.setTabSelected(this.mActivity, lastView, false);
        }
        if (currentView != null) {
            TabLayoutUtils.setTabSelected(this.mActivity, currentView, true);
        }
        this.currentSelectView = currentView;
    }


    @Override
    public int getHeight() {
        // 258 dp converted to pixels for this device, e.g. 774 px at a density of 3.
        return DensityUtils.dpToPx(this.mActivity, 258.0f);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_multi_fit_fit;
    }

    @Override
    public void initView() {
        this.view.findViewById(R.id.btn_back).setOnClickListener(this);
        this.fitOneLevelView = (FrameLayout) this.view.findViewById(R.id.fit_one_level_view);
        // Wraps the second-level container so background sub-panels can be pushed over the tab
        // panels and removed again by back press.
        this.bgTwoLevelMenu = new TwoLevelMenu((ViewGroup) this.view.findViewById(R.id.fit_two_level_view));

        this.btnBg = (LinearLayout) this.view.findViewById(R.id.btn_bg);
        TabLayoutUtils.setupTab(this.btnBg, R.drawable.ic_multi_fit_bg, R.string.background, this);
        this.btnBorder = (LinearLayout) this.view.findViewById(R.id.btn_border);
        TabLayoutUtils.setupTab(this.btnBorder, R.drawable.ic_multi_fit_border, R.string.border, this);
        this.btnShadow = (LinearLayout) this.view.findViewById(R.id.btn_shadow);
        TabLayoutUtils.setupTab(this.btnShadow, R.drawable.ic_multi_fit_shadow, R.string.shadow, this);
        this.btnSize = (LinearLayout) this.view.findViewById(R.id.btn_size);
        TabLayoutUtils.setupTab(this.btnSize, R.drawable.ic_multi_fit_size, R.string.size, this);
        // Selects the background tab as the initial state; this is what creates multiFitBgView,
        // which the forwarding methods below rely on.
        onClick(this.btnBg);
    }

    @Override
    public boolean onBackPressed() {
        // True only when a second-level sub-panel was open and has been removed; false lets the
        // caller handle back itself.
        return this.bgTwoLevelMenu.pop();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The back button is the only id that leaves this menu, via the activity's own back
        // handling.
        if (id != R.id.btn_back) {
            if (id == R.id.btn_bg) {
                LinearLayout selectedTab = this.currentSelectView;
                LinearLayout clickedTab = this.btnBg;
                // Clicking the tab that is already selected does nothing, so panels are never
                // added twice.
                if (selectedTab != clickedTab) {
                    changeSelectView(selectedTab, clickedTab);
                    MultiFitBgMenu multiFitBgMenu = this.multiFitBgView;
                    if (multiFitBgMenu == null) {
                        // First visit: build the panel, add it to the shared frame and stop; later
                        // visits only raise it with show().
                        this.multiFitBgView = new MultiFitBgMenu(this.mActivity, this.multiFitConfigure, this.bgTwoLevelMenu);
                        this.multiFitBgView.attach(this.fitOneLevelView);
                        return;
                    }
                    multiFitBgMenu.show(this.fitOneLevelView);
                }
            } else if (id == R.id.btn_border) {
                LinearLayout selectedTab = this.currentSelectView;
                LinearLayout clickedTab = this.btnBorder;
                if (selectedTab != clickedTab) {
                    changeSelectView(selectedTab, clickedTab);
                    BorderPanel borderPanel = this.multiFitBorderView;
                    if (borderPanel == null) {
                        // Border, shadow and size follow the same build-once, then bring-to-front
                        // pattern as the background tab.
                        this.multiFitBorderView = new BorderPanel(this.mActivity, this.multiFitConfigure);
                        this.multiFitBorderView.addTo(this.fitOneLevelView);
                        return;
                    }
                    borderPanel.bringToFront(this.fitOneLevelView);
                }
            } else if (id == R.id.btn_shadow) {
                LinearLayout selectedTab = this.currentSelectView;
                LinearLayout clickedTab = this.btnShadow;
                if (selectedTab != clickedTab) {
                    changeSelectView(selectedTab, clickedTab);
                    ShadowPanel shadowPanel = this.multiFitShadowView;
                    if (shadowPanel == null) {
                        this.multiFitShadowView = new ShadowPanel(this.mActivity, this.multiFitConfigure);
                        this.multiFitShadowView.addTo(this.fitOneLevelView);
                        return;
                    }
                    shadowPanel.bringToFront(this.fitOneLevelView);
                }
            } else if (id == R.id.btn_size) {
                LinearLayout selectedTab = this.currentSelectView;
                LinearLayout clickedTab = this.btnSize;
                if (selectedTab != clickedTab) {
                    changeSelectView(selectedTab, clickedTab);
                    ScalePanel scalePanel = this.multiFitSizeView;
                    if (scalePanel == null) {
                        this.multiFitSizeView = new ScalePanel(this.mActivity, this.multiFitConfigure);
                        this.multiFitSizeView.addTo(this.fitOneLevelView);
                        return;
                    }
                    scalePanel.bringToFront(this.fitOneLevelView);
                }
            }
        } else {
            this.mActivity.onBackPressed();
        }
    }

    public void onImageBlurPickBack(String path) {
        // Forwards to the background panel, which exists from construction onward because initView
        // selects the background tab.
        this.multiFitBgView.onImageBlurPickBack(path);
    }

    public void openGroup(String groupName) {
        // Opens a background image group by name, reloading the group list once if the name is not
        // found.
        this.multiFitBgView.openGroup(groupName);
    }

    public void refreshImageData() {
        this.multiFitBgView.refreshGroups();
    }
}

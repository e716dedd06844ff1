/*
 * Hosts a "fit" editing screen that places the activity's current bitmap inside a resizable frame
 * and lets the user change aspect ratio, background, border, shadow and position before exporting
 * a rendered bitmap back to the activity. onBindView wires a bottom tab row whose entries each
 * lazily build one option panel in the first-level container; panels may open deeper content in
 * the second- and third-level hosts, which onBack dismisses before leaving. Layout-dependent setup
 * (initial ratio, bitmap, blur background, background panel) is posted to run after the fit view
 * is measured. Palette colors extracted asynchronously from the bitmap, the list of blur
 * background image paths and the current ratio are kept here and read by the panels through public
 * getters. Saving renders the fit view off the UI thread and hands the result to the activity on
 * the UI thread.
 */
package com.tormero.photoeditor.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.palette.graphics.Palette;

import com.squareup.otto.Subscribe;
import com.lb.library.BackgroundExecutor;
import com.tormero.download.DownloadManager;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.base.BaseFragment;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.entity.RatioEntity;
import com.tormero.photoeditor.model.holder.ResourceUpdateEvent;
import com.tormero.photoeditor.model.glide.BackgroundTarget;
import com.tormero.photoeditor.ui.fit.FitBackgroundPanel;
import com.tormero.photoeditor.ui.fit.FitBorderView;
import com.tormero.photoeditor.ui.fit.FitPanelHost;
import com.tormero.photoeditor.ui.fit.FitRatioPanel;
import com.tormero.photoeditor.ui.fit.FitRevealPanelHost;
import com.tormero.photoeditor.ui.fit.FitShadowPanel;
import com.tormero.photoeditor.ui.fit.FitZoomPanel;
import com.tormero.photoeditor.utils.AppSettings;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.utils.TabLayoutUtils;
import com.tormero.photoeditor.view.editor.fit.FitView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click handler for the back, save and tab views, swallows touches on its root,
 * and receives color picks from the FitView to route them to the selected tab's panel.
 */
public class FitFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, FitView.OnColorPickerChangeListener {
    /**
     * The tab row entry currently marked selected; its identity decides which panel a color pick
     * goes to and makes a second tap on the same tab a no-op.
     */
    private LinearLayout currentSelectView;
    private FitBackgroundPanel fitBgView;
    private FitBorderView fitBorderView;
    /**
     * First-level container that holds the per-tab option panels; switching tabs adds a panel here
     * once and later just brings it to front.
     */
    private FrameLayout fitOneLevelView;
    private FitZoomPanel fitPositionView;
    private FitRatioPanel fitRatioView;
    private FitShadowPanel fitShadowView;
    /**
     * Third-level host used by the border and shadow panels; onBack tries to dismiss it before the
     * second-level host.
     */
    private FitPanelHost fitThreeLevelView;
    private FitRevealPanelHost fitTwoLevelView;
    private FitView fitView;
    private LinearLayout layoutBg;
    private LinearLayout layoutBorder;
    private FrameLayout layoutParent;
    private LinearLayout layoutPosition;
    private LinearLayout layoutRatio;
    private LinearLayout layoutShadow;
    private FrameLayout layoutTitle;
    private PhotoEditorActivity mActivity;
    /**
     * Image paths offered as blur backgrounds, newest first; null until the posted setup runs,
     * then seeded with the activity's current image path.
     */
    private ArrayList<String> mBackgroundBlurPictures;
    private Bitmap mCurrentBitmap;
    /**
     * Last ratio passed to setRatio, kept even when setRatio skips resizing because the view
     * already has that aspect.
     */
    private RatioEntity currentRatio = null;
    /**
     * Filled on the Palette callback thread result; stays empty until generation finishes, so
     * getPaletteColors can return an empty array early on.
     */
    private final List<Integer> paletteColors = new ArrayList();

    @Override
    protected int getViewLayoutId() {
        return AppResources.LayoutRes.fragment_fit;
    }

    @Override
    protected boolean isRegisterAppBus() {
        return true;
    }

    // Consume touches so they don't reach the views beneath this fragment
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onDestroy() {
        DownloadManager.cancelAll();
        super.onDestroy();
    }

    @Override
    public boolean onBack() {
        return this.fitThreeLevelView.dismiss() || this.fitTwoLevelView.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        // The cast requires the host to be a PhotoEditorActivity; any other context throws
        // ClassCastException here.
        super.onAttach(context);
        this.mActivity = (PhotoEditorActivity) context;
    }

    @Override
    protected void onBindView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        rootView.setOnTouchListener(this);
        this.mCurrentBitmap = this.mActivity.getCurrentBitmap();
        // Collect the available palette colors of the current bitmap
        Palette.from(this.mCurrentBitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                if (palette != null) {
                    // Each getter returns the -1 default when that swatch is absent, so only
                    // values different from -1 are kept, in the fixed order dominant, light
                    // vibrant, vibrant, dark vibrant, muted, light muted.
                    int dEC = palette.getDominantColor(-1);
                    int dLight = palette.getLightVibrantColor(-1);
                    int dBright = palette.getVibrantColor(-1);
                    int dDark = palette.getDarkVibrantColor(-1);
                    int muted = palette.getMutedColor(-1);
                    int mutedLight = palette.getLightMutedColor(-1);
                    // Clearing first keeps the list from accumulating duplicates if generation
                    // ever delivers more than once.
                    FitFragment.this.paletteColors.clear();
                    if (dEC != -1) {
                        FitFragment.this.paletteColors.add(Integer.valueOf(dEC));
                    }
                    if (dLight != -1) {
                        FitFragment.this.paletteColors.add(Integer.valueOf(dLight));
                    }
                    if (dBright != -1) {
                        FitFragment.this.paletteColors.add(Integer.valueOf(dBright));
                    }
                    if (dDark != -1) {
                        FitFragment.this.paletteColors.add(Integer.valueOf(dDark));
                    }
                    if (muted != -1) {
                        FitFragment.this.paletteColors.add(Integer.valueOf(muted));
                    }
                    if (mutedLight != -1) {
                        FitFragment.this.paletteColors.add(Integer.valueOf(mutedLight));
                    }
                    // The border panel is created only on the first tap of its tab, so it may not
                    // exist yet; when it is created later it can still read the stored colors.
                    if (FitFragment.this.fitBorderView != null) {
                        FitFragment.this.fitBorderView.refreshPaletteColors();
                    }
                }
            }
        });
        this.layoutTitle = (FrameLayout) rootView.findViewById(AppResources.IdRes.layout_title);
        rootView.findViewById(AppResources.IdRes.btn_back).setOnClickListener(this);
        rootView.findViewById(AppResources.IdRes.btn_save).setOnClickListener(this);
        this.layoutParent = (FrameLayout) rootView.findViewById(AppResources.IdRes.layout_parent);
        this.fitView = (FitView) rootView.findViewById(AppResources.IdRes.fit_view);
        this.fitView.setOnColorPickerChangeListener(this);
        this.fitOneLevelView = (FrameLayout) rootView.findViewById(AppResources.IdRes.fit_one_level_view);
        this.fitTwoLevelView = new FitRevealPanelHost((FrameLayout) rootView.findViewById(AppResources.IdRes.fit_two_level_view), this.layoutTitle);
        this.fitThreeLevelView = new FitPanelHost((FrameLayout) rootView.findViewById(AppResources.IdRes.fit_three_level_view));
        this.layoutRatio = (LinearLayout) rootView.findViewById(AppResources.IdRes.layout_ratio);
        this.layoutRatio.setOnClickListener(this);
        ((ImageView) this.layoutRatio.findViewById(AppResources.IdRes.item_icon)).setImageResource(AppResources.DrawableRes.ic_fit_ratio);
        ((TextView) this.layoutRatio.findViewById(AppResources.IdRes.item_text)).setText(AppResources.StringRes.fit_ratio);
        this.layoutBg = (LinearLayout) rootView.findViewById(AppResources.IdRes.layout_bg);
        this.layoutBg.setOnClickListener(this);
        ((ImageView) this.layoutBg.findViewById(AppResources.IdRes.item_icon)).setImageResource(AppResources.DrawableRes.ic_fit_bg);
        ((TextView) this.layoutBg.findViewById(AppResources.IdRes.item_text)).setText(AppResources.StringRes.fit_background);
        this.layoutBorder = (LinearLayout) rootView.findViewById(AppResources.IdRes.layout_border);
        this.layoutBorder.setOnClickListener(this);
        ((ImageView) this.layoutBorder.findViewById(AppResources.IdRes.item_icon)).setImageResource(AppResources.DrawableRes.ic_fit_border);
        ((TextView) this.layoutBorder.findViewById(AppResources.IdRes.item_text)).setText(AppResources.StringRes.fit_border);
        this.layoutShadow = (LinearLayout) rootView.findViewById(AppResources.IdRes.layout_shadow);
        this.layoutShadow.setOnClickListener(this);
        ((ImageView) this.layoutShadow.findViewById(AppResources.IdRes.item_icon)).setImageResource(AppResources.DrawableRes.ic_fit_shadow);
        ((TextView) this.layoutShadow.findViewById(AppResources.IdRes.item_text)).setText(AppResources.StringRes.fit_shadow);
        this.layoutPosition = (LinearLayout) rootView.findViewById(AppResources.IdRes.layout_position);
        this.layoutPosition.setOnClickListener(this);
        ((ImageView) this.layoutPosition.findViewById(AppResources.IdRes.item_icon)).setImageResource(AppResources.DrawableRes.ic_fit_position);
        ((TextView) this.layoutPosition.findViewById(AppResources.IdRes.item_text)).setText(AppResources.StringRes.fit_position);
        // Background is the tab selected at start, matching the background panel that the posted
        // setup adds below.
        this.currentSelectView = this.layoutBg;
        // Passing null as the previous view skips un-highlighting, since nothing was selected
        // before.
        changeSelectView(null, this.currentSelectView);
        // Sizes are only known after layout, so set up the fit view afterwards
        this.fitView.post(new Runnable() {
            // Runs after the first layout pass, so layoutParent and fitView report real sizes to
            // setRatio; called directly from onBindView they would still be zero.
            @Override
            public void run() {
                // setRatio must run before setOriginalBitmap so the view already has its final
                // size when the bitmap is set.
                RatioEntity ratioEntity = RatioEntity.getRatioEntity(FitFragment.this.mActivity, 3);
                FitFragment.this.setRatio(ratioEntity);
                FitFragment.this.fitView.setOriginalBitmap(FitFragment.this.mCurrentBitmap, true);
                FitFragment.this.mBackgroundBlurPictures = new ArrayList();
                FitFragment.this.mBackgroundBlurPictures.add(FitFragment.this.mActivity.getCurrentPath());
                // The first blur picture is the activity's current image, loaded into a target
                // that applies it as the fit view's background.
                ImageLoader.loadIntoTarget(FitFragment.this.mActivity, 50, FitFragment.this.mBackgroundBlurPictures.get(0), new BackgroundTarget(FitFragment.this.fitView));
                FitFragment.this.fitView.setImagePath(FitFragment.this.mBackgroundBlurPictures.get(0));
                FitFragment fragment = FitFragment.this;
                fragment.fitBgView = new FitBackgroundPanel(fragment.mActivity, FitFragment.this, FitFragment.this.fitTwoLevelView, FitFragment.this.fitView);
                FitFragment.this.fitBgView.addToLayout(FitFragment.this.fitOneLevelView);
            }
        });
    }

    /**
     * Read by panels to list blur background choices; null if called before the posted setup has
     * run.
     */
    public ArrayList<String> getBackgroundBlurPictures() {
        return this.mBackgroundBlurPictures;
    }

    @Override
    public void onClick(View view) {
        // For back, save and a real tab switch control falls through to the shared picker reset at
        // the end; a repeat tap on the selected tab and unknown ids return early and skip it.
        int id = view.getId();
        if (id == AppResources.IdRes.btn_back) {
            onBackPressed();
        } else if (id == AppResources.IdRes.btn_save) {
            // The color picker is turned off before rendering so it is not part of the exported
            // image.
            this.fitView.setColorPickerEnabled(false);
            this.mActivity.processing(true);
            // Render the fit view at the export size off the UI thread
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    int minSize = AppSettings.getInstance().getExportMinSize();
                    // Scales the on-screen view so its width becomes the export minimum size and
                    // the height keeps the view's aspect; e.g. a 1024x1365 view with a minimum of
                    // 2048 gives scale 2 and a 2048x2730 bitmap (height truncated by the int
                    // cast).
                    float scale = (float) minSize / FitFragment.this.fitView.getWidth();
                    final Bitmap bitmap = FitFragment.this.fitView.createBitmap(scale, minSize, (int) (FitFragment.this.fitView.getHeight() * scale));
                    // The activity callbacks touch views, so they are posted back to the UI thread
                    // once the bitmap is ready.
                    FitFragment.this.mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FitFragment.this.mActivity.processing(false);
                            // The rendered bitmap is handed over before the fragment closes
                            // itself.
                            FitFragment.this.mActivity.onBitmapChanged(bitmap);
                            FitFragment.this.onBackPressed();
                        }
                    });
                }
            });
        } else if (id == AppResources.IdRes.layout_ratio) {
            LinearLayout currentSelectView = this.currentSelectView;
            LinearLayout layoutRatio = this.layoutRatio;
            // Tapping the tab that is already selected does nothing, including not resetting the
            // color picker below.
            if (currentSelectView == layoutRatio) {
                return;
            }
            changeSelectView(currentSelectView, layoutRatio);
            FitRatioPanel fitRatioPanel = this.fitRatioView;
            // Each panel is created on the first visit to its tab and reused afterwards, so its
            // state survives tab switches.
            if (fitRatioPanel == null) {
                this.fitRatioView = new FitRatioPanel(this.mActivity, this);
                this.fitRatioView.addToLayout(this.fitOneLevelView);
            } else {
                fitRatioPanel.bringToFront(this.fitOneLevelView);
            }
        } else if (id == AppResources.IdRes.layout_bg) {
            LinearLayout currentSelectView = this.currentSelectView;
            LinearLayout layoutBg = this.layoutBg;
            if (currentSelectView == layoutBg) {
                return;
            }
            changeSelectView(currentSelectView, layoutBg);
            FitBackgroundPanel fitBackgroundPanel = this.fitBgView;
            if (fitBackgroundPanel == null) {
                this.fitBgView = new FitBackgroundPanel(this.mActivity, this, this.fitTwoLevelView, this.fitView);
                this.fitBgView.addToLayout(this.fitOneLevelView);
            } else {
                fitBackgroundPanel.bringToFront(this.fitOneLevelView);
            }
        } else if (id == AppResources.IdRes.layout_border) {
            LinearLayout currentSelectView = this.currentSelectView;
            LinearLayout layoutBorder = this.layoutBorder;
            if (currentSelectView == layoutBorder) {
                return;
            }
            changeSelectView(currentSelectView, layoutBorder);
            FitBorderView fitBorderView = this.fitBorderView;
            if (fitBorderView == null) {
                this.fitBorderView = new FitBorderView(this.mActivity, this, this.fitView, this.fitThreeLevelView);
                this.fitBorderView.attach(this.fitOneLevelView);
            } else {
                fitBorderView.bringToFront(this.fitOneLevelView);
            }
        } else if (id == AppResources.IdRes.layout_shadow) {
            LinearLayout currentSelectView = this.currentSelectView;
            LinearLayout layoutShadow = this.layoutShadow;
            if (currentSelectView == layoutShadow) {
                return;
            }
            changeSelectView(currentSelectView, layoutShadow);
            FitShadowPanel fitShadowPanel = this.fitShadowView;
            if (fitShadowPanel == null) {
                this.fitShadowView = new FitShadowPanel(this.mActivity, this, this.fitView, this.fitThreeLevelView);
                this.fitShadowView.addToLayout(this.fitOneLevelView);
            } else {
                fitShadowPanel.bringToFront(this.fitOneLevelView);
            }
        } else if (id == AppResources.IdRes.layout_position) {
            LinearLayout currentSelectView = this.currentSelectView;
            LinearLayout layoutPosition = this.layoutPosition;
            if (currentSelectView == layoutPosition) {
                return;
            }
            changeSelectView(currentSelectView, layoutPosition);
            FitZoomPanel fitZoomPanel = this.fitPositionView;
            if (fitZoomPanel == null) {
                // The position panel only takes the fit view; unlike the others it gets no
                // reference to this fragment or a deeper host.
                this.fitPositionView = new FitZoomPanel(this.mActivity, this.fitView);
                this.fitPositionView.addToLayout(this.fitOneLevelView);
            } else {
                fitZoomPanel.bringToFront(this.fitOneLevelView);
            }
        } else {
            return;
        }
        // Any tab switch, as well as back and save, turns off color picking and hides the picker
        // layout so a pick never lands on a panel that is no longer shown.
        this.fitView.setColorPickerEnabled(false);
        this.mRootView.findViewById(AppResources.IdRes.layout_color_picker).setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes only refresh the background groups; if the result names a group in
        // "key_use_group", that group is shown. Nothing happens if the background panel was never
        // built.
        if (requestCode == 34 || requestCode == 39) {
            FitBackgroundPanel fitBackgroundPanel = this.fitBgView;
            if (fitBackgroundPanel != null) {
                fitBackgroundPanel.loadGroups();
                if (data != null) {
                    String groupName = data.getStringExtra("key_use_group");
                    if (groupName != null) {
                        this.fitBgView.showGroupByName(groupName);
                    }
                }
            }
        } else if (requestCode == 51 && -1 == resultCode && data != null) {
            Photo photo = (Photo) data.getParcelableExtra("key_selected_photo");
            if (photo != null) {
                // A picked path is inserted at the front only if absent, so repeat picks do not
                // duplicate entries; either way the panel is told to use it.
                if (!this.mBackgroundBlurPictures.contains(photo.getData())) {
                    this.mBackgroundBlurPictures.add(0, photo.getData());
                }
                this.fitBgView.onBlurImagePicked(photo.getData());
            }
        }
    }

    @Override
    public void onColorPicker(int color) {
        // Only the background and border tabs react to picked colors; with any other tab selected
        // the color is dropped.
        if (this.currentSelectView == this.layoutBg) {
            this.fitBgView.applyColorBackground(color);
        }
        if (this.currentSelectView == this.layoutBorder) {
            this.fitBorderView.setPickerColor(color);
        }
    }

    /**
     * Delivered through the Otto bus; reloads background groups only if that panel has been
     * created.
     */
    @Subscribe
    public void onResourceUpdate(ResourceUpdateEvent resourceUpdate) {
        FitBackgroundPanel fitBackgroundPanel = this.fitBgView;
        if (fitBackgroundPanel != null) {
            fitBackgroundPanel.loadGroups();
        }
    }

    /**
     * Moves the highlight from lastView to currentView and records currentView as selected; either
     * argument may be null, which skips that half.
     */
    public void changeSelectView(LinearLayout lastView, LinearLayout currentView) {
        if (lastView != null) {
            TabLayoutUtils.setSelectedState(this.mActivity, lastView, false);
        }
        if (currentView != null) {
            TabLayoutUtils.setSelectedState(this.mActivity, currentView, true);
        }
        this.currentSelectView = currentView;
    }

    // Resize the fit view to the largest size with the given ratio that fits its parent
    public void setRatio(RatioEntity ratioEntity) {
        this.currentRatio = ratioEntity;
        // Aspect is width over height of the entity, compared against the parent's aspect to
        // decide which side is bound by the parent.
        float ratio = ratioEntity.getWidth() / ratioEntity.getHeight();
        int originalWidth = this.layoutParent.getWidth();
        int originalHeight = this.layoutParent.getHeight();
        float parentRatio = (float) originalWidth / originalHeight;
        // If the fit view already has exactly this aspect, no relayout is done; currentRatio has
        // already been updated above.
        if (ratio == (float) this.fitView.getWidth() / this.fitView.getHeight()) {
            return;
        }
        // A wider target than the parent is limited by the parent's width, otherwise by its
        // height; e.g. a 1080x1440 parent (0.75) with ratio 1 gives 1080x1080, and with ratio 0.5
        // gives 720x1440.
        if (ratio > parentRatio) {
            originalWidth = this.layoutParent.getWidth();
            // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
            originalHeight = (int) ((this.layoutParent.getWidth() / ratio) + 0.5f);
        } else {
            originalHeight = this.layoutParent.getHeight();
            originalWidth = (int) ((this.layoutParent.getHeight() * ratio) + 0.5f);
        }
        // The cast assumes fitView sits directly in a FrameLayout; new sizes take effect through
        // setLayoutParams, which requests a new layout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.fitView.getLayoutParams();
        params.width = originalWidth;
        params.height = originalHeight;
        this.fitView.setLayoutParams(params);
    }

    /**
     * Null until the posted setup has called setRatio.
     */
    public RatioEntity getCurrentRatio() {
        return this.currentRatio;
    }

    /**
     * Copies the boxed list into a new int array on each call, so callers get a snapshot that
     * later palette updates do not change.
     */
    public int[] getPaletteColors() {
        int[] colors = new int[this.paletteColors.size()];
        for (int i = 0; i < this.paletteColors.size(); i++) {
            colors[i] = this.paletteColors.get(i).intValue();
        }
        return colors;
    }
}

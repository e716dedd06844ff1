/*
 * Runs the poster template editor: a chosen template's photo cells, stickers, text and drawing are
 * arranged over a scaled canvas and exported as one image. Setup in bindView wires the keyboard
 * monitor, sticker view, template view group and a MenuSwitcher, which hosts one bottom menu page
 * at a time, while the sticker and text panels are tracked separately in stickerFunctionView. Back
 * presses and taps on the root view close the open menu first, then the sticker panel, and only
 * then leave the editor. Results from other editors come back through onActivityResult and update
 * the current photo, the sticker list or the template. Saving draws the template parent into a
 * larger bitmap on the UI thread, writes it on a background executor, then returns to the UI
 * thread to hand the path to the share screen.
 */
package com.tormero.photoeditor.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.squareup.otto.Subscribe;
import com.lb.library.ClickThrottle;
import com.lb.library.KeyboardUtils;
import com.lb.library.ToastUtils;
import com.lb.library.BackgroundExecutor;
import com.tormero.download.DownloadListener;
import com.tormero.download.DownloadManager;
import com.tormero.event.MainThreadBus;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.base.BaseEditorActivity;
import com.tormero.photoeditor.dialog.EmptyDialogHelper;
import com.tormero.photoeditor.entity.FontEntity;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.entity.TemplateBean;
import com.tormero.photoeditor.entity.TemplatePhoto;
import com.tormero.photoeditor.manager.IGoShareDelegate;
import com.tormero.photoeditor.manager.media.PhotoChangeListener;
import com.tormero.photoeditor.manager.media.PhotoMediaLoader;
import com.tormero.photoeditor.manager.media.PhotoPaths;
import com.tormero.photoeditor.manager.params.PosterParams;
import com.tormero.photoeditor.manager.params.ShareParams;
import com.tormero.photoeditor.manager.save.ImageSaver;
import com.tormero.photoeditor.manager.save.SaveCallback;
import com.tormero.photoeditor.model.photo.FontDao;
import com.tormero.photoeditor.model.holder.HolderFactory;
import com.tormero.photoeditor.model.holder.IdNamePair;
import com.tormero.photoeditor.model.holder.ResourceUpdateEvent;
import com.tormero.photoeditor.model.holder.StickerAddedEvent;
import com.tormero.photoeditor.ui.base.MenuListener;
import com.tormero.photoeditor.ui.base.MenuPage;
import com.tormero.photoeditor.ui.base.MenuSwitcher;
import com.tormero.photoeditor.ui.sticker.StickerMenuView;
import com.tormero.photoeditor.ui.sticker.StickerPanel;
import com.tormero.photoeditor.ui.sticker.StickerTextMenuView;
import com.tormero.photoeditor.ui.template.TemplateAddMenu;
import com.tormero.photoeditor.ui.template.TemplateDrawMenu;
import com.tormero.photoeditor.ui.template.TemplateFilterMenu;
import com.tormero.photoeditor.ui.template.TemplateSingleEditMenu;
import com.tormero.photoeditor.ui.template.TemplateSingleRotateMenu;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.utils.KeyboardVisibilityMonitor;
import com.tormero.photoeditor.utils.PhotoIntents;
import com.tormero.photoeditor.utils.StorageUtils;
import com.tormero.photoeditor.utils.TabLayoutUtils;
import com.tormero.photoeditor.utils.AppSettings;
import com.tormero.photoeditor.view.draw.DrawHistory;
import com.tormero.photoeditor.view.sticker.StickerListener;
import com.tormero.photoeditor.view.sticker.StickerUtils;
import com.tormero.photoeditor.view.sticker.StickerView;
import com.tormero.photoeditor.view.sticker.TextSticker;
import com.tormero.photoeditor.view.sticker.base.StickerItem2;
import com.tormero.photoeditor.view.template.TemplateOperationListener;
import com.tormero.photoeditor.view.template.TemplateSpaceView;
import com.tormero.photoeditor.view.template.TemplateViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TemplateActivity extends BaseEditorActivity implements ValueAnimator.AnimatorUpdateListener, View.OnClickListener,
        View.OnTouchListener, DownloadListener, PhotoChangeListener {

    /**
     * Opens the editor for a result with the poster parameters in the intent; the zero transition
     * values suppress the open animation.
     */
    public static void openActivity(Activity activity, int requestCode, PosterParams posterParams) {
        Intent intent = new Intent(activity, TemplateActivity.class);
        intent.putExtra(PosterParams.TAG, posterParams);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Same object that onAnimationUpdate mutates; both animators drive its topMargin to slide the
     * action bar in and out.
     */
    private LinearLayout.LayoutParams mActionBarLayoutParams;
    /**
     * Created with placeholder values; showActionBar and hideActionBar set the real range before
     * each start.
     */
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    private FrameLayout mBottomBar;
    private View mEditTextLayout;
    private ImageView mEditOkBtn;
    private AppCompatEditText mEditText;
    private StickerView mStickerView;
    /**
     * Whichever sticker panel, image or text, was shown last; used to decide which one to hide and
     * which one gets back presses.
     */
    private StickerPanel stickerFunctionView;
    private StickerTextMenuView stickerTextMenuView;
    private StickerMenuView stickerMenuView;
    private MenuSwitcher menuManager;
    private TemplateSpaceView templateSpaceView;
    private FrameLayout templateParent;
    private TemplateViewGroup templateViewGroup;
    private TemplateAddMenu templateAddMenu;
    private TemplateSingleEditMenu templateSingleEditMenu;
    private TemplateSingleRotateMenu templateSingleRotateMenu;
    private TemplateFilterMenu templateFilterMenu;
    private TemplateDrawMenu templateDrawMenu;
    private PosterParams posterParams;
    private TemplateBean.Template template;
    private View adBannerView;
    private FrameLayout mActionBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_template;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        // Without poster parameters or a template there is nothing to edit, so the activity
        // finishes before any view is bound.
        PosterParams posterParams = getIntent().getParcelableExtra(PosterParams.TAG);
        this.posterParams = posterParams;
        if (posterParams == null) {
            finish();
            return;
        }

        template = posterParams.getTemplate();
        if (template == null) {
            finish();
            return;
        }

        // Root touches go to onTouch, where a tap outside the menus closes the open menu or
        // sticker panel.
        rootView.setOnTouchListener(this);

        mActionBar = (FrameLayout) findViewById(R.id.action_bar);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        mActionBarLayoutParams = (LinearLayout.LayoutParams) mActionBar.getLayoutParams();

        // Both animators share this activity as update listener, so either one only writes the
        // action bar's top margin.
        showAnimator = ObjectAnimator.ofInt(0, 0);
        hideAnimator = ObjectAnimator.ofInt(0, 0);
        showAnimator.addUpdateListener(this);
        hideAnimator.addUpdateListener(this);

        adBannerView = findViewById(R.id.banner_ad_view);
        mBottomBar = (FrameLayout) findViewById(R.id.bottom_bar);
        TabLayoutUtils.attach(this, (LinearLayout) findViewById(R.id.tab_layout));

        mEditTextLayout = findViewById(R.id.edit_layout);
        // Consumes every touch on the text edit overlay so taps on it never reach the root
        // listener, which would close menus.
        mEditTextLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mEditOkBtn = (ImageView) findViewById(R.id.edit_ok_btn);
        findViewById(R.id.edit_cancel_btn).setOnClickListener(this);
        findViewById(R.id.edit_ok_btn).setOnClickListener(this);
        mEditText = (AppCompatEditText) findViewById(R.id.edit_text);

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The OK button is shown only while the field holds text; an empty field can only
                // be cancelled.
                if (s.length() == 0) {
                    mEditOkBtn.setVisibility(View.GONE);
                } else {
                    mEditOkBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Text edits are committed when the keyboard closes, not on a button press, so OK and
        // cancel only hide the keyboard.
        KeyboardVisibilityMonitor.register(this, new KeyboardVisibilityMonitor.KeyboardCallback() {
            @Override
            public void onKeyboardShown(int height) {
                // Hides the sticker being edited while its text is typed in the overlay.
                mStickerView.setHideCurrentTextSticker(true);

                // Bottom padding equal to the keyboard height keeps the edit field just above the
                // keyboard.
                mEditTextLayout.setPadding(0, 0, 0, height);
                mEditTextLayout.setVisibility(View.VISIBLE);
                mActionBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onKeyboardHidden(int height) {
                mStickerView.setHideCurrentTextSticker(false);

                mEditTextLayout.setVisibility(View.GONE);
                mActionBar.setVisibility(View.VISIBLE);
                // Empty text commits nothing, so an existing sticker keeps its old text.
                if (!TextUtils.isEmpty(mEditText.getText())) {
                    StickerItem2 stickerItem = mStickerView.getCurrentSticker();
                    if (stickerItem instanceof TextSticker) {
                        String text = mEditText.getText().toString();
                        // Unchanged text returns early, which is how cancel avoids a relayout
                        // after it restores the original text.
                        if (text.equals(((TextSticker) stickerItem).getText())) {
                            return;
                        }
                        ((TextSticker) stickerItem).setText(mEditText.getText().toString()).layoutText();
                        mStickerView.invalidate();
                    } else {
                        // No text sticker is selected, so the typed text becomes a new sticker
                        // built by createTextStickerWithColor.
                        mStickerView.addSticker(createTextStickerWithColor(mEditText.getText().toString()));
                    }
                }
            }
        });

        mStickerView = (StickerView) findViewById(R.id.sticker_view);
        mStickerView.setOnStickerOperationListener(new StickerListener() {
            @Override
            public void onStickerTouch(MotionEvent ev) {
                showStickerFunctionView(false);
                showTextStickerFunctionView(false);
            }

            @Override
            public void onStickerSelected(StickerItem2 currentSticker) {
                showTextStickerFunctionView(false);
            }

            @Override
            public void onStickerDown(StickerItem2 currentSticker) {
                if (currentSticker instanceof TextSticker) {
                    showTextStickerFunctionView(true);
                }
            }

            @Override
            public void onStickerUp(StickerItem2 currentSticker) {
                if (currentSticker instanceof TextSticker) {
                    showTextStickerFunctionView(true);
                } else {
                    showTextStickerFunctionView(false);
                }
            }

            @Override
            public void onStickerFlip(StickerItem2 currentSticker) {
                // Flipping a text sticker opens its text panel and the keyboard for editing its
                // text.
                if (currentSticker instanceof TextSticker) {
                    showTextStickerFunctionView(true);
                    showEditLayout();
                }
            }
        });

        templateSpaceView = (TemplateSpaceView) findViewById(R.id.template_space_view);
        templateParent = (FrameLayout) findViewById(R.id.template_parent);

        templateViewGroup = (TemplateViewGroup) findViewById(R.id.template_view_group);
        // Posted so the space view has been laid out and reports its real size before the template
        // is fitted into it.
        templateViewGroup.post(new Runnable() {
            @Override
            public void run() {
                int spaceWidth = templateSpaceView.getWidth();
                int spaceHeight = templateSpaceView.getHeight();

                // Fits the template's aspect ratio inside the space, matching width when the
                // template is relatively wider, else height. Example: template 1080x1920 gives
                // 0.5625; space 1000x1500 gives 0.667; 0.5625 is smaller, so height stays 1500 and
                // width becomes (int)(1500*0.5625) = 843.
                float scale = (float) template.getWidth() / template.getHeight();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) templateParent.getLayoutParams();
                if (scale >= spaceWidth / (float) spaceHeight) {
                    layoutParams.width = spaceWidth;
                    layoutParams.height = (int) (spaceWidth / scale);
                } else {
                    layoutParams.width = (int) (spaceHeight * scale);
                    layoutParams.height = spaceHeight;
                }

                templateParent.setLayoutParams(layoutParams);

                // The space view gets the fitted size before the template is set, so the group
                // lays out cells in the final frame.
                templateSpaceView.bindView(templateParent, layoutParams.width, layoutParams.height);

                templateViewGroup.setTemplate(template);
            }
        });

        templateViewGroup.setOnOperationListener(new TemplateOperationListener() {
            @Override
            public void onEmptyViewClick() {
                // Tapping an empty cell opens the add menu unless it is already open.
                if (menuManager.isShowing(templateAddMenu)) {
                    return;
                }

                showAddMenu(2);
            }

            @Override
            public void onFilledViewClick() {
                // A filled cell keeps the filter or rotate menu that is already showing by setting
                // that same page again; the add menu is left as it is; otherwise the single photo
                // edit menu opens, created on first use.
                if (menuManager.isShowing(templateFilterMenu)) {
                    menuManager.setPage(templateFilterMenu);
                } else if (menuManager.isShowing(templateSingleRotateMenu)) {
                    menuManager.setPage(templateSingleRotateMenu);
                } else if (menuManager.isShowing(templateAddMenu)) {
                    // the add menu stays open
                } else {
                    if (templateSingleEditMenu == null) {
                        templateSingleEditMenu = new TemplateSingleEditMenu(TemplateActivity.this, templateViewGroup);
                    }
                    menuManager.setPage(templateSingleEditMenu);
                }
            }

            @Override
            public void onDeselect() {

            }
        });
        // Pages that hide the action bar restore it when they close, and closing any page clears
        // the selected template cell.
        menuManager = new MenuSwitcher(this, new MenuListener() {
            @Override
            public void onPageShow(MenuPage page) {
                if (page.isHideActionBar()) {
                    hideActionBar();
                } else {
                    showActionBar();
                }
            }

            @Override
            public void onPageHide(MenuPage page) {
                if (page.isHideActionBar()) {
                    showActionBar();
                }
                templateViewGroup.setCurrentTemplateViewNull();
            }
        });
        // Opens the add menu 300 ms after setup so the user is prompted to fill the cells.
        templateViewGroup.postDelayed(new Runnable() {
            @Override
            public void run() {
                showAddMenu(2);
            }
        }, 300);
        // Both listeners are removed in onDestroy.
        PhotoMediaLoader.getInstance().addListener(this);
        DownloadManager.addListener(this);
    }

    public TextSticker createTextStickerWithColor(String content) {
        TextSticker textSticker = new TextSticker(this, 0);
        textSticker.setText(content)
                .setTextSize(24)
                .setAlignment(Layout.Alignment.ALIGN_CENTER);
        // Requires at least one available font; the first one returned is applied to every new
        // text sticker.
        FontEntity font = FontDao.getInstance().queryAllAvailable().get(0);
        textSticker.setFont(font);
        textSticker.layoutText();
        return textSticker;
    }

    public void setBannerViewVisible() {
    }

    public void showOperationBar() {
        mBottomBar.setVisibility(View.VISIBLE);
        setBannerViewVisible();
        // Clearing the handling sticker and redrawing removes the selection frame from the sticker
        // view.
        mStickerView.setHandlingSticker(null);
        mStickerView.invalidate();
    }

    public void hideOperationBar() {
        mBottomBar.setVisibility(View.INVISIBLE);
        setBannerViewVisible();
    }

    public void showActionBar() {
        mActionBar.setVisibility(View.VISIBLE);
        setBannerViewVisible();
        // A top margin of 0 means the bar is already fully shown, so no animation starts;
        // otherwise it slides from minus its height to 0.
        if (mActionBarLayoutParams.topMargin == 0) {
            return;
        }

        showAnimator.setIntValues(-mActionBar.getHeight(), 0);
        showAnimator.start();
    }

    public void hideActionBar() {
        setBannerViewVisible();
        // Already fully hidden at minus its height; otherwise it slides from 0 up to that value,
        // for example 0 to -56 for a 56 pixel bar.
        if (mActionBarLayoutParams.topMargin == -mActionBar.getHeight()) {
            return;
        }

        hideAnimator.setIntValues(0, -mActionBar.getHeight());
        hideAnimator.start();
    }

    /**
     * Menus are created lazily once and reused; the open type is updated before every show.
     */
    public void showAddMenu(int openType) {
        if (templateAddMenu == null) {
            templateAddMenu = new TemplateAddMenu(this, templateViewGroup);
        }
        templateAddMenu.setOpenType(openType);
        menuManager.setPage(templateAddMenu);
    }

    public void showSingleRotateMenu() {
        if (templateSingleRotateMenu == null) {
            templateSingleRotateMenu = new TemplateSingleRotateMenu(this, templateViewGroup);
        }
        menuManager.setPage(templateSingleRotateMenu);
    }

    public void hideMenu() {
        menuManager.hidePage();
    }

    public void showFilterMenu(int pager) {
        // With no photos placed there is nothing to filter, so the menu is not opened.
        if (templateViewGroup.getPhotos().size() == 0) {
            return;
        }
        if (templateFilterMenu == null) {
            templateFilterMenu = new TemplateFilterMenu(this, templateViewGroup);
        }
        templateFilterMenu.setCurrentPager(pager);
        menuManager.setPage(templateFilterMenu);
    }

    public void showStickerFunctionView(boolean show) {
        if (show) {
            if (stickerMenuView == null) {
                stickerMenuView = new StickerMenuView(this);
                // The second argument is true only on the first show, after creation.
                stickerMenuView.show(false, true);
            } else {
                stickerMenuView.show(false, false);
            }

            stickerFunctionView = stickerMenuView;
        } else {
            // Hides the image sticker panel only when it is the current panel, so a hide request
            // never closes the text panel.
            if (stickerMenuView != null && stickerFunctionView instanceof StickerMenuView) {
                stickerMenuView.hide(true);
            }
        }
    }

    public void showTextStickerFunctionView(boolean show) {

        if (show) {
            // The template menu closes first so it and the text panel are not open together.
            hideMenu();
            if (stickerTextMenuView == null) {
                stickerTextMenuView = new StickerTextMenuView(this, mStickerView);
                stickerTextMenuView.show(true, true);
            } else {
                stickerTextMenuView.show(true, false);
                // A reused text panel refreshes its data to match the sticker now selected.
                stickerTextMenuView.refreshData();
            }
            stickerFunctionView = stickerTextMenuView;
        } else {
            if (stickerTextMenuView != null && stickerFunctionView instanceof StickerTextMenuView) {
                stickerTextMenuView.hide(true);
            }
        }
    }

    @Override
    protected boolean isRegisterAppBus() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result can arrive after the activity is gone; views are not touched then.
        if (isDestroyed()) {
            return;
        }

        // The mosaic and crop editors return a new file path that replaces the current photo's
        // path, after which all cell bitmaps reload.
        if (requestCode == 66 && Activity.RESULT_OK == resultCode) {
            String resultUrl = data.getStringExtra("MOSAIC_PATH");
            templateViewGroup.getCurrentPhoto().setRealPath(resultUrl);

            templateViewGroup.loadBitmaps();
        } else if (requestCode == 65 && Activity.RESULT_OK == resultCode) {
            String resultUrl = data.getStringExtra("CROP_PATH");
            templateViewGroup.getCurrentPhoto().setRealPath(resultUrl);

            templateViewGroup.loadBitmaps();
        } else if (requestCode == 33 && Activity.RESULT_OK == resultCode) {
            // Refreshes the sticker list and, when a group id comes back, switches to that group's
            // page.
            if (stickerMenuView != null) {
                stickerMenuView.setData();
                String useGroupId = data.getStringExtra("key_use_group");
                if (useGroupId != null) {
                    stickerMenuView.setSelectPager(useGroupId);
                }
            }
        } else if (requestCode == 35) {

            if (stickerTextMenuView != null) {
                FontEntity fontEntity = data != null ? data.getParcelableExtra("key_use_font") : null;
                stickerTextMenuView.useFontEntity(fontEntity);
            }
        } else if (requestCode == 81 && Activity.RESULT_OK == resultCode) {
            if (data != null) {
                Photo photo = data.getParcelableExtra("key_selected_photo");
                if (photo != null) {
                    // A picked photo is sent on to the cutout editor, whose result comes back
                    // under request code 82.
                    PhotoIntents.openCutoutEditor(this, photo.getData(), 1, 82);
                }
            }
        } else if (requestCode == 82 && Activity.RESULT_OK == resultCode) {
            // The holder event is posted before the sticker cap check, so it goes out even when
            // the cutout is not added.
            MainThreadBus.getInstance().post(HolderFactory.create());
            if (mStickerView.getStickerCount() < 25) {
                String resultUrl = data.getStringExtra("CUTOUT_PATH");
                // An id of 0 marks the cutout file path so onSelectedSticker loads it with the
                // final flag set to true.
                onSelectedSticker(new IdNamePair(0, resultUrl));

                if (stickerMenuView != null) {
                    stickerMenuView.setSelectPager(0);
                }
            }
        } else if (requestCode == 113 && Activity.RESULT_OK == resultCode) {
            TemplateBean.Template selectTemplate = data.getParcelableExtra("key_template");
            // Only a different template triggers a relayout; the fit is the same as in bindView,
            // and the parent's scale is reset to 1 before the new template is set.
            if (selectTemplate != null && !selectTemplate.equals(template)) {
                template = selectTemplate;
                templateViewGroup.post(new Runnable() {
                    @Override
                    public void run() {
                        int spaceWidth = templateSpaceView.getWidth();
                        int spaceHeight = templateSpaceView.getHeight();

                        float scale = (float) template.getWidth() / template.getHeight();
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) templateParent.getLayoutParams();
                        if (scale >= spaceWidth / (float) spaceHeight) {
                            layoutParams.width = spaceWidth;
                            layoutParams.height = (int) (spaceWidth / scale);
                        } else {
                            layoutParams.width = (int) (spaceHeight * scale);
                            layoutParams.height = spaceHeight;
                        }

                        templateParent.setLayoutParams(layoutParams);
                        templateParent.setScaleX(1);
                        templateParent.setScaleY(1);

                        templateSpaceView.bindView(templateParent, layoutParams.width, layoutParams.height);

                        templateViewGroup.setTemplate(template);
                    }
                });
            }
        } else if (requestCode == 52 && Activity.RESULT_OK == resultCode) {
            // Ignored when the add menu was never created, since it is the one that consumes the
            // picked path.
            if (data != null && templateAddMenu != null) {
                // Only the first clip item is used; a single pick may come as the plain data URI.
                String realPath = PhotoPaths.getPathFromUri(this, data.getClipData() != null ? data.getClipData().getItemAt(0).getUri() : data.getData());
                templateAddMenu.onGoogleGalleryResult(realPath);
            }
        }
    }

    /**
     * 选取图片
     *
     * @param resId 资源id
     */
    @Subscribe
    public void onSelectedSticker(IdNamePair resId) {
        // At 25 stickers no more are added and the storage-full dialog is shown; the same cap
        // applies to new text in onClick and to cutouts.
        if (mStickerView.getStickerCount() >= 25) {
            StorageUtils.showStorageFullDialog(this);
        } else {
            // Called from the app bus, which isRegisterAppBus enables, and directly for cutout
            // results; the last argument is true only for id 0.
            ImageLoader.addStickerFromUrl(this, mStickerView, resId.getName(), resId.getId() == 0);
            StickerUtils.addRecentSticker(resId);
            // Each added sticker is recorded as recent and announced on the main thread bus.
            MainThreadBus.getInstance().post(new StickerAddedEvent());
        }
    }

    @Subscribe
    public void onResourceUpdate(ResourceUpdateEvent event) {
        if (stickerMenuView != null) {
            stickerMenuView.setData();
        }
    }

    @Override
    public void onClick(View v) {

        // Clicks closer together than ClickThrottle allows are dropped, which keeps double taps
        // from saving or opening screens twice.
        if (!ClickThrottle.isClickAllowed()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.back) {
            onBackPressed();
        } else if (id == R.id.save) {
            // An open sticker panel is hidden before saving begins.
            if (stickerFunctionView != null && stickerFunctionView.isShow()) {
                stickerFunctionView.hide(false);
            }
            savePic();
        } else if (id == R.id.btn_choose_template) {
            TemplateListActivity.changeSelect(this, 113);
        } else if (id == R.id.btn_filter) {
            showFilterMenu(1);
        } else if (id == R.id.btn_sticker) {
            showStickerFunctionView(true);
        } else if (id == R.id.btn_text) {
            if (mStickerView.getStickerCount() >= 25) {
                StorageUtils.showStorageFullDialog(this);
            } else {
                showEditLayout();
            }
        } else if (id == R.id.btn_draw) {
            if (templateDrawMenu == null) {
                templateDrawMenu = new TemplateDrawMenu(this);
            }
            menuManager.setPage(templateDrawMenu);
        } else if (id == R.id.btn_add) {
            showAddMenu(2);
        } else if (id == R.id.edit_cancel_btn) {
            // Cancel resets the field to the sticker's current text, or clears it, so the
            // keyboard-hidden commit finds no change and does nothing.
            StickerItem2 stickerItem = mStickerView.getCurrentSticker();
            if (stickerItem instanceof TextSticker) {
                String text = ((TextSticker) stickerItem).getText();
                if (!TextUtils.isEmpty(text)) {
                    mEditText.setText(text);
                    mEditText.setSelection(text.length());
                }
            } else {
                mEditText.setText("");
            }
            KeyboardUtils.hideSoftInput(mEditText, this);

        } else if (id == R.id.edit_ok_btn) {
            // Hiding the keyboard triggers onKeyboardHidden, which applies the typed text.
            KeyboardUtils.hideSoftInput(mEditText, this);
        }
    }

    public void showEditLayout() {
        // Prefills the field with the selected text sticker's text and puts the cursor at its end;
        // with no text sticker the field starts empty.
        StickerItem2 stickerItem = mStickerView.getCurrentSticker();
        if (stickerItem instanceof TextSticker) {
            String text = ((TextSticker) stickerItem).getText();
            if (!TextUtils.isEmpty(text)) {
                mEditText.setText(text);
                mEditText.setSelection(text.length());
            }
        } else {
            mEditText.setText("");
        }
        mEditText.requestFocus();

        KeyboardUtils.showSoftInput(mEditText, this);
    }

    /**
     * Returns the photos in the group's cell order, used to choose the export file extension.
     */
    public ArrayList<Photo> getSelectPhotos() {
        ArrayList<Photo> photos = new ArrayList<>();
        for (TemplatePhoto templatePhoto : templateViewGroup.getPhotos()) {
            photos.add(templatePhoto.getPhoto());
        }

        return photos;
    }

    private void savePic() {
        // Saving is refused when available storage, as reported by StorageUtils, is at or below
        // 50000000.
        if (StorageUtils.getAvailableStorageSize() <= 50000000) {
            ToastUtils.showLong(this, R.string.insufficient_storage);
            return;
        }

        processing(true);

        // Output mode is switched on and all selections are cleared before drawing, so no selected
        // cell or sticker state goes into the image; output mode is switched off again in the
        // callback whether or not the save works.
        templateViewGroup.setOutput(true);
        templateViewGroup.setCurrentTemplateViewNull();
        mStickerView.setHandlingSticker(null);

        final String ext = PhotoPaths.getCommonExtension(getSelectPhotos());
        int outputSize = AppSettings.getInstance().getExportMaxSize();
        // Scales the on-screen parent up to the export width. Example: export size 2048 and a
        // parent of 843x1500 give scale 2.4294, so the bitmap is 2048x3644.
        float scale = (float) outputSize / templateParent.getWidth();
        final Bitmap bitmap = Bitmap.createBitmap(outputSize, (int) (templateParent.getHeight() * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // The ARGB bitmap starts transparent; it is filled white unless the common extension is
        // the third entry of IMAGE_EXTENSIONS, which keeps transparency.
        if (!ext.equals(PhotoPaths.IMAGE_EXTENSIONS[2])) {
            canvas.drawColor(Color.WHITE);
        }

        canvas.scale(scale, scale);
        // Drawing happens on the UI thread; only the file write runs on the background executor.
        templateParent.draw(canvas);

        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ImageSaver.saveBitmap(TemplateActivity.this, bitmap, posterParams.getTitle(), ext, new SaveCallback() {
                    @Override
                    public void onSaveFinished(final boolean success, final String path) {
                        // The save callback may run off the UI thread, so view updates and
                        // navigation are posted back to it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                processing(false);
                                templateViewGroup.setOutput(false);

                                if (!success || path == null) {
                                    ToastUtils.showLong(TemplateActivity.this, R.string.save_failed);
                                    return;
                                }

                                final List<String> paths = new ArrayList<>();
                                paths.add(path);
                                final IGoShareDelegate shareDelegate = posterParams.getShareDelegate();
                                // The save listener receives the path before the share step.
                                if (posterParams.getSaveListener() != null) {
                                    posterParams.getSaveListener().onSaved(paths);
                                }

                                Runnable action = new Runnable() {
                                    @Override
                                    public void run() {
                                        ShareActivity.openActivity(TemplateActivity.this, new ShareParams().setImagePaths(paths).setHomeDelegate(posterParams.getHomeDelegate()));
                                    }
                                };

                                // A share delegate may run the action that opens the share screen;
                                // without one it runs at once.
                                if (shareDelegate != null) {
                                    shareDelegate.proceed(TemplateActivity.this, action);
                                } else {
                                    action.run();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes the open menu first, then the sticker panel, and only then asks whether to
        // leave; the activity closes only from the dialog callback.
        if (menuManager.handleBack()) {
            return;
        }

        if (stickerFunctionView != null && stickerFunctionView.onBackPressed()) {
            return;
        }

        showExitDialog(new EmptyDialogHelper() {
            @Override
            public void noOp() {
                TemplateActivity.super.onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        PhotoMediaLoader.getInstance().removeListener(this);
        DownloadManager.removeListener(this);
        // Pending downloads are cancelled and draw history cleared so nothing from this session
        // outlives the editor.
        DownloadManager.cancelAll();
        KeyboardVisibilityMonitor.unregister(this);
        DrawHistory.getInstance().clear();

        // Editor caches are cleared on the background executor to keep file work off the UI thread
        // during teardown.
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                StorageUtils.clearEditorCaches();
            }
        });

        super.onDestroy();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Applies each animated value as the action bar's top margin; negative values move it
        // above the screen.
        mActionBarLayoutParams.topMargin = (int) (animation.getAnimatedValue());
        mActionBar.setLayoutParams(mActionBarLayoutParams);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a down event can close the open menu or sticker panel; that event is consumed, and
        // every other event passes through.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (menuManager.handleBack()) {
                return true;
            }
            if (stickerFunctionView != null && stickerFunctionView.onBackPressed()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onDownloadEnd(String key, int result) {
        // Only a result of 0 for a key the sticker menu owns refreshes its list and moves to that
        // sticker's page.
        if (result == 0) {
            if (stickerMenuView != null && stickerMenuView.isSticker(key)) {
                stickerMenuView.setData();
                stickerMenuView.setSelectPager(key);
            }
        }
    }

    @Override
    public void onDownloadProgress(String key, long current, long total) {

    }

    @Override
    public void onDownloadStart(String key) {

    }

    @Override
    public void onCameraResult(Photo photo) {
        // Camera photos go to the add menu, which places them into cells.
        if (templateAddMenu != null) {
            templateAddMenu.onCameraResult(photo);
        }
    }

    @Override
    public void onDataChange() {
        // When media changes, cells whose photos are gone are checked first, then the add menu
        // refreshes its list.
        templateViewGroup.checkPhotoExists();
        if (templateAddMenu != null) {
            templateAddMenu.onDataChange();
        }
    }
}

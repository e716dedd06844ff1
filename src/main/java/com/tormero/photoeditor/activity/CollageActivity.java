/*
 * Runs the collage editor: it turns the photos passed in a CollageParams extra into a collage,
 * layers text, doodle and image stickers over it, and draws the collage parent view into a bitmap
 * that is saved and then shared. bindView reads the params, wires every view listener, sizes the
 * collage to a screen-wide square and posts the template. After 500 ms it opens the background
 * menu, the sticker panel, the text editor, the frame menu or the layout menu, depending on the
 * params. Bottom menus go through one MenuSwitcher, so only one page shows at a time, and its
 * callbacks show or hide the action bar. Results from other screens come back through
 * onActivityResult by request code, and app bus events arrive through the @Subscribe methods.
 * Listeners registered in bindView are removed again in onDestroy.
 */
package com.tormero.photoeditor.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.squareup.otto.Subscribe;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lb.library.ClickThrottle;
import com.lb.library.KeyboardUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;
import com.lb.library.BackgroundExecutor;
import com.tormero.event.MainThreadBus;
import com.tormero.download.DownloadListener;
import com.tormero.download.DownloadManager;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.base.BaseEditorActivity;
import com.tormero.photoeditor.dialog.EmptyDialogHelper;
import com.tormero.photoeditor.entity.CollagePhoto;
import com.tormero.photoeditor.entity.FontEntity;
import com.tormero.photoeditor.entity.FrameBean;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.entity.RatioEntity;
import com.tormero.photoeditor.manager.IGoShareDelegate;
import com.tormero.photoeditor.manager.PhotoSelectListener;
import com.tormero.photoeditor.manager.media.PhotoChangeListener;
import com.tormero.photoeditor.manager.media.PhotoMediaLoader;
import com.tormero.photoeditor.manager.media.PhotoPaths;
import com.tormero.photoeditor.manager.params.CollageParams;
import com.tormero.photoeditor.manager.params.PhotoSelectParams;
import com.tormero.photoeditor.manager.params.ShareParams;
import com.tormero.photoeditor.manager.save.ImageSaver;
import com.tormero.photoeditor.manager.save.SaveCallback;
import com.tormero.photoeditor.model.photo.FontDao;
import com.tormero.photoeditor.model.holder.FrameHolder;
import com.tormero.photoeditor.model.holder.FrameRefreshHolder;
import com.tormero.photoeditor.model.holder.HolderFactory;
import com.tormero.photoeditor.model.holder.IdNamePair;
import com.tormero.photoeditor.model.holder.ResourceUpdateHolder;
import com.tormero.photoeditor.model.holder.StickerChangeHolder;
import com.tormero.photoeditor.popup.AddPhotoPopup;
import com.tormero.photoeditor.ui.base.MenuListener;
import com.tormero.photoeditor.ui.base.MenuPage;
import com.tormero.photoeditor.ui.base.MenuSwitcher;
import com.tormero.photoeditor.ui.collage.CollageAddMenu;
import com.tormero.photoeditor.ui.collage.CollageBgMenu;
import com.tormero.photoeditor.ui.collage.CollageBottomPanel;
import com.tormero.photoeditor.ui.collage.CollageDrawMenu;
import com.tormero.photoeditor.ui.collage.CollageFilterMenu;
import com.tormero.photoeditor.ui.collage.CollageFrameMenu;
import com.tormero.photoeditor.ui.collage.CollageGuideView;
import com.tormero.photoeditor.ui.collage.CollageOverlayMenu;
import com.tormero.photoeditor.ui.collage.CollageSingleEditMenu;
import com.tormero.photoeditor.ui.collage.CollageSingleRotateMenu;
import com.tormero.photoeditor.ui.sticker.StickerMenuView;
import com.tormero.photoeditor.ui.sticker.StickerPanel;
import com.tormero.photoeditor.ui.sticker.StickerTextMenuView;
import com.tormero.photoeditor.utils.AppSettings;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.utils.KeyboardVisibilityMonitor;
import com.tormero.photoeditor.utils.PhotoIntents;
import com.tormero.photoeditor.utils.StorageUtils;
import com.tormero.photoeditor.view.ColorPickerView;
import com.tormero.photoeditor.view.collage.CollageAction;
import com.tormero.photoeditor.view.collage.CollageController;
import com.tormero.photoeditor.view.collage.CollageFrameView;
import com.tormero.photoeditor.view.collage.CollageGuideLineView;
import com.tormero.photoeditor.view.collage.CollageParentView;
import com.tormero.photoeditor.view.collage.CollageShape;
import com.tormero.photoeditor.view.collage.CollageSpaceView;
import com.tormero.photoeditor.view.collage.CollageView;
import com.tormero.photoeditor.view.collage.template.Template;
import com.tormero.photoeditor.view.collage.template.TemplateHelper;
import com.tormero.photoeditor.view.draw.DrawBlankView;
import com.tormero.photoeditor.view.draw.DrawHistory;
import com.tormero.photoeditor.view.sticker.DoodleSticker;
import com.tormero.photoeditor.view.sticker.StickerListener;
import com.tormero.photoeditor.view.sticker.StickerUtils;
import com.tormero.photoeditor.view.sticker.StickerView;
import com.tormero.photoeditor.view.sticker.TextSticker;
import com.tormero.photoeditor.view.sticker.base.StickerItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for action bar margin animation, clicks, root touches, downloads, media
 * changes and the color picker, so all these callbacks run through methods of this one class.
 */
public class CollageActivity extends BaseEditorActivity implements
        ObjectAnimator.AnimatorUpdateListener, View.OnClickListener, View.OnTouchListener, DownloadListener, PhotoChangeListener, ColorPickerView.OnColorPickerChangeListener {

    /**
     * Container around the collage; bindView binds it to collageParentView, and setCollageViewSize
     * compares against its height to scale the parent down.
     */
    private CollageSpaceView collageSpace;
    /**
     * Parent of the collage, frame and overlay views; savePhoto draws this view into the exported
     * bitmap, so whatever it contains ends up in the output.
     */
    private CollageParentView collageParentView;
    private CollageFrameView collageFrameView;
    /**
     * Holds the collage photos and the current template; most menus act on it directly.
     */
    private CollageView collageView;

    // stickerView
    private StickerView mStickerView;
    /**
     * Stays hidden until onColorPickerStart; it samples colors from a bitmap of the collage and
     * reports them through onColorPicker.
     */
    private ColorPickerView colorPickerView;
    private DrawBlankView drawView;
    private LinearLayout mActionBar;

    private HorizontalScrollView navigationBar;
    private View rootView;
    private View adBannerView;
    /**
     * Image paths picked for blurred backgrounds, newest first; request 51 inserts at index 0 and
     * skips paths already present.
     */
    private ArrayList<String> mBackgroundBlurPictures;

    // 过渡动画
    private ValueAnimator showAnimator;
    /**
     * Both animators only drive the action bar top margin through onAnimationUpdate; their real
     * ranges are set just before each start.
     */
    private ValueAnimator hideAnimator;
    /**
     * The same params object is changed in place and reassigned on every animation frame.
     */
    private LinearLayout.LayoutParams mActionBarLayoutParams;

    // 文字编辑栏
    private View mEditTextLayout;
    private AppCompatEditText mEditText;
    private ImageView mEditOkBtn;

    // bottom bar
    private View bottomBar;

    /**
     * Replaced by setRatio; getCurrentRatio exposes it to the menus.
     */
    private RatioEntity currentRatio;
    /**
     * Shows at most one MenuPage at a time; handleBack and hidePage close the page that is
     * showing.
     */
    private MenuSwitcher menuManager;
    private CollageGuideView collageGuideView;
    private CollageGuideLineView collageGuideLineView;
    private AddPhotoPopup addPhotoPopup;
    /**
     * Mode from the params: 0 opens the background menu and 1 opens the sticker panel at startup,
     * each only when mUseGroupName is non-empty.
     */
    private int mResourceType;
    /**
     * Read from the params' output path, but used only as the group to preselect in the background
     * or sticker menu.
     */
    private String mUseGroupName;
    private CollageParams collageParams;
    /**
     * When non-null, the text editor opens at startup and new text stickers use this font.
     */
    private FontEntity fontEntity;
    /**
     * When non-null, and no mode-based menu applies, it is set on the frame view and the frame
     * menu opens at startup.
     */
    private FrameBean.Frame frame;

    // 贴纸界面
    private StickerPanel stickerFunctionView;
    /**
     * The sticker and text panels are created on first show; stickerFunctionView points to
     * whichever one was shown last.
     */
    private StickerMenuView stickerMenuView;
    private StickerTextMenuView stickerTextMenuView;

    // 功能菜单
    private CollageDrawMenu collageDrawMenu;
    /**
     * Each menu below stays null until its first use, which is why callbacks and result handlers
     * check for null before touching one.
     */
    private CollageFilterMenu collageFilterMenu;
    private CollageFrameMenu collageFrameMenu;
    private CollageBgMenu collageBgMenu;
    private CollageBottomPanel collageLayoutMenu;
    private CollageAddMenu collageAddMenu;
    private CollageSingleEditMenu collageSingleEditMenu;
    private CollageSingleRotateMenu collageSingleRotateMenu;
    private CollageOverlayMenu overlayMenu;


    /**
     * Starts the editor for a result, so the caller gets the final photo list back under request
     * code activityId; passing 0, 0 to overridePendingTransition turns off the open animation.
     */
    public static void openActivity(Activity activity, int activityId, CollageParams collageParams) {
        Intent intent = new Intent(activity, CollageActivity.class);
        intent.putExtra(CollageParams.TAG, collageParams);
        activity.startActivityForResult(intent, activityId);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Returns every photo currently in the collage, including ones added or removed during
     * editing, so the caller can update its own selection.
     */
    private void setBackData() {
        ArrayList<Photo> results = getSelectPhotos();
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("key_selected_photo", results);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected boolean isRegisterAppBus() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collage;
    }

    /**
     * Needs a CollageParams extra; without one the activity finishes before any view is touched.
     * The steps after that must run in this order: listeners are wired before menuManager exists,
     * and the delayed startup tasks rely on menuManager and the views found here.
     */
    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        collageParams = getIntent().getParcelableExtra(CollageParams.TAG);
        if (collageParams == null) {
            finish();
            return;
        }
        fontEntity = collageParams.getFont();
        mResourceType = collageParams.getMode();
        mUseGroupName = collageParams.getOutputPath();
        frame = collageParams.getFrame();

        // Touches that reach the root view go to onTouch, which closes the top open layer on
        // ACTION_DOWN.
        view.setOnTouchListener(this);
        rootView = findViewById(R.id.root_layout);
        mActionBar = findViewById(R.id.action_bar);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_help).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        mActionBarLayoutParams = (LinearLayout.LayoutParams) mActionBar.getLayoutParams();
        // Created with a 0 to 0 range because the action bar height is only known after layout;
        // showActionBar and hideActionBar set the real range.
        showAnimator = ObjectAnimator.ofInt(0, 0);
        hideAnimator = ObjectAnimator.ofInt(0, 0);
        showAnimator.addUpdateListener(this);
        hideAnimator.addUpdateListener(this);
        findViewById(R.id.banner_layout);

        bottomBar = findViewById(R.id.bottom_bar);
        navigationBar = findViewById(R.id.navigation_bar);
        collageSpace = findViewById(R.id.collage_space);
        collageParentView = findViewById(R.id.collage_parent);
        collageFrameView = findViewById(R.id.collage_frame);
        drawView = findViewById(R.id.draw_view);

        // Bound before the collage is sized, so the space view already refers to the parent whose
        // size setCollageViewSize changes.
        collageSpace.bindView(collageParentView);
        collageView = findViewById(R.id.collage_view);
        collageView.setOperateListener(new CollageController() {
            @Override
            public void begin() {
                // When the user starts to drag or change the collage, an open filter or
                // single-edit menu is closed so it does not cover the collage.
                if (menuManager.isShowing(collageFilterMenu)) {
                    hideMenu();
                } else if (menuManager.isShowing(collageSingleEditMenu)) {
                    hideMenu();
                }
            }

            @Override
            public void detach(CollageShape shape) {
                // Only acts if the rotate or filter menu is showing, and then passes that same
                // page to setPage again; otherwise the menu state is left alone.
                if (menuManager.isShowing(collageSingleRotateMenu)) {
                    menuManager.setPage(collageSingleRotateMenu);
                } else if (menuManager.isShowing(collageFilterMenu)) {
                    menuManager.setPage(collageFilterMenu);
                }
            }

            @Override
            public void attach(CollageShape shape) {
                // A shape with index 0 or more holds a photo and opens an edit menu; a negative
                // index is an empty cell and opens the add menu with type 0. If the rotate page is
                // showing it keeps priority, then the filter page, and otherwise the single-edit
                // menu, which is created here on first use.
                if (shape.getIndex() >= 0) {
                    if (collageSingleEditMenu == null) {
                        collageSingleEditMenu = new CollageSingleEditMenu(CollageActivity.this, collageView);
                    }
                    if (menuManager.isShowing(collageSingleRotateMenu)) {
                        menuManager.setPage(collageSingleRotateMenu);
                    } else if (menuManager.isShowing(collageFilterMenu)) {
                        menuManager.setPage(collageFilterMenu);
                    } else {
                        menuManager.setPage(collageSingleEditMenu);
                    }
                } else {
                    showAddMenu(0);
                }
            }

            @Override
            public void end() {
                // Resets to the default template for the current photo count, e.g. after the count
                // changes from 3 to 4 the collage is laid out with the 4-photo default.
                collageView.setTemplate(TemplateHelper.get().getDefaultTemplate(collageView.getCollagePhotos().size()));
            }

            @Override
            public void onSelect() {
                collageView.setTemplate(TemplateHelper.get().getDefaultTemplate(collageView.getCollagePhotos().size()));
            }

            @Override
            public void onDeselect() {
                if (collageLayoutMenu != null) {
                    // The layout menu exists only after showLayoutMenu has run, so its pages are
                    // refreshed only then.
                    collageLayoutMenu.refreshPages();
                }
            }
        });

        collageGuideLineView = findViewById(R.id.guide_line_view);
        collageGuideLineView.bindCollageView(collageView);

        colorPickerView = findViewById(R.id.color_picker);
        colorPickerView.setOnColorPickerChangeListener(this);

        mStickerView = findViewById(R.id.sticker_view);
        mStickerView.setOnStickerOperationListener(new StickerListener() {

            @Override
            public void onStickerTouch(MotionEvent event) {
                // Any sticker touch first closes the sticker panel, text panel and overlay menu;
                // the down and up callbacks below open the right panel again for the touched
                // sticker type.
                showStickerFunctionView(false);
                showTextStickerFunctionView(false);
                showOverlayMenu(false);
            }

            @Override
            public void onStickerSelected(StickerItem2 sticker) {
                showTextStickerFunctionView(false);
                // Selecting any sticker closes the text panel, and selecting a doodle also closes
                // the overlay menu until the touch ends.
                if (sticker instanceof DoodleSticker) {
                    showOverlayMenu(false);
                }
            }

            @Override
            public void onStickerDown(StickerItem2 sticker) {
                if (sticker instanceof TextSticker) {
                    showTextStickerFunctionView(true);
                }
                if (sticker instanceof DoodleSticker) {
                    showOverlayMenu(true);
                }
            }

            @Override
            public void onStickerUp(StickerItem2 sticker) {
                // When the finger lifts, the text panel shows only for a text sticker and the
                // overlay menu only for a doodle, so the panels always match the last sticker
                // handled.
                if (sticker instanceof TextSticker) {
                    showTextStickerFunctionView(true);
                } else {
                    showTextStickerFunctionView(false);
                }

                if (sticker instanceof DoodleSticker) {
                    showOverlayMenu(true);
                } else {
                    showOverlayMenu(false);
                }
            }

            @Override
            public void onStickerFlip(StickerItem2 sticker) {
                // Flipping a text sticker opens its panel and the keyboard editor, so the text can
                // be edited again.
                if (sticker instanceof TextSticker) {
                    showTextStickerFunctionView(true);
                    showEditLayout();
                }
            }
        });

        // 编辑框布局
        mEditTextLayout = findViewById(R.id.edit_text_layout);
        // Consumes every touch so taps on the edit bar never reach the root onTouch, which would
        // otherwise close menus while typing.
        mEditTextLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mEditOkBtn = findViewById(R.id.edit_ok);
        findViewById(R.id.edit_cancel).setOnClickListener(this);
        findViewById(R.id.edit_ok).setOnClickListener(this);
        mEditText = findViewById(R.id.edit_text);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hides the OK button while the field is empty, because empty text is never
                // committed.
                mEditOkBtn.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override public void afterTextChanged(Editable s) {

            }
        });
        // Keyboard visibility drives text editing: showing the keyboard raises the edit bar above
        // it, and hiding it commits the typed text.
        KeyboardVisibilityMonitor.register(this, new KeyboardVisibilityMonitor.KeyboardCallback() {
            @Override
            public void onKeyboardShown(int height) {
                // Skipped while the layout menu is showing, so the edit bar only appears for
                // sticker text input.
                if (!menuManager.isShowing(collageLayoutMenu)) {
                    // Hides the sticker being edited so only the edit bar shows its text; the
                    // padding equals the keyboard height to keep the bar above the keyboard.
                    mStickerView.setHideCurrentTextSticker(true);
                    mEditTextLayout.setPadding(0, 0, 0, height);
                    mEditTextLayout.setVisibility(View.VISIBLE);
                    mActionBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onKeyboardHidden(int height) {
                if (menuManager.isShowing(collageLayoutMenu)) {
                    return;
                }
                mStickerView.setHideCurrentTextSticker(false);
                mEditTextLayout.setVisibility(View.GONE);
                mActionBar.setVisibility(View.VISIBLE);
                // An empty field commits nothing: no new sticker is added and the current one
                // keeps its text.
                if (TextUtils.isEmpty(mEditText.getText())) {
                    return;
                }
                // A current text sticker is updated in place, and relaid out only when its text
                // really changed; any other case adds a new text sticker. The 25-sticker limit is
                // checked before the editor opens, not here.
                StickerItem2 sticker = mStickerView.getCurrentSticker();
                if (sticker instanceof TextSticker) {
                    String text = mEditText.getText().toString();
                    TextSticker cs = (TextSticker) sticker;
                    if (!text.equals(cs.getText())) {
                        cs.setText(mEditText.getText().toString()).layoutText();
                        mStickerView.invalidate();
                    }
                } else {
                    mStickerView.addSticker(createTextStickerWithColor(mEditText.getText().toString()));
                }
            }
        });

        // The page being shown decides the action bar state: pages marked as hiding it slide it
        // away, or remove it at once if they are overlays, and other pages bring it back.
        menuManager = new MenuSwitcher(this, new MenuListener() {
            @Override
            public void onPageShow(MenuPage page) {
                if (page.isHideActionBar()) {
                    hideActionBar(page.isOverlay());
                } else {
                    showActionBar();
                }
            }

            @Override
            public void onPageHide(MenuPage page) {
                if (page.isHideActionBar()) {
                    showActionBar();
                }
                // Leaving a page clears the selected collage cell, except during a SWAP2 action,
                // so a swap in progress keeps its first cell.
                if (!(collageView.getAction() == CollageAction.SWAP2)) {
                    collageView.setCurrentLayoutNull();
                }
            }
        });

        // Starts as a square as wide as the screen; fill is true, so no scaling is applied until
        // setRatio runs.
        int collageSpaceWidth = ScreenUtils.getScreenWidth(this);
        setCollageViewSize(collageSpaceWidth, collageSpaceWidth, true);
        // Initial ratio entry; setRatio replaces it when the user picks another ratio.
        currentRatio = RatioEntity.getRatioEntity(this, 3);

        List<Photo> photos = collageParams.getPhotos();

        List<CollagePhoto> collagePhotos = new ArrayList<>();

        // Every incoming Photo is wrapped in a CollagePhoto, in the same order, so template cells
        // line up with the caller's selection.
        for (Photo p : photos) {
            collagePhotos.add(new CollagePhoto(this, p));
        }

        collageView.setCollagePhotos(collagePhotos);
        final Template template;
        // A template in the params wins; otherwise the default for the photo count is used.
        if (collageParams.getTemplate() == null) {
            template = TemplateHelper.get().getDefaultTemplate(photos.size());
        } else {
            template = collageParams.getTemplate();
        }
        // Posted to the view's queue so the template is applied after bindView returns, not during
        // setup.
        collageView.post(new Runnable() {
            @Override public void run() {
                collageView.setTemplate(template);
            }
        });

        // Picks a single startup menu: background or sticker group by mode, then text editing if a
        // font was passed, then the frame if one was passed, and otherwise the layout menu on page
        // 1. Each one runs 500 ms after setup.
        if (mResourceType == 0 && !TextUtils.isEmpty(mUseGroupName)) {
            // 背景
            collageView.postDelayed(new Runnable() {
                @Override public void run() {
                    collageBgMenu = new CollageBgMenu(CollageActivity.this, collageParentView);
                    collageBgMenu.selectGroup(mUseGroupName);
                    menuManager.setPage(collageBgMenu);
                }
            }, 500);
        } else if (mResourceType == 1 && !TextUtils.isEmpty(mUseGroupName)) {
            // 贴纸
            collageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showStickerFunctionView(true);
                    // showStickerFunctionView(true) has just created stickerMenuView, so it is
                    // non-null here.
                    stickerMenuView.setSelectPager(mUseGroupName);
                }
            }, 500);
        } else {
            // 字体 文字栏
            if (fontEntity != null) {
                collageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showEditLayout();
                    }
                }, 500);
            } else {
                // 头像框
                if (frame != null) {
                    collageView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            collageFrameView.setFrame(frame);
                            showFrameMenu();
                        }
                    }, 500);
                } else {
                    collageView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showLayoutMenu(1);
                        }
                    }, 500);
                }
            }
        }

        // Created before the listeners are registered, so result handlers can add blur paths to it
        // at any time afterwards.
        mBackgroundBlurPictures = new ArrayList<>();
        // Paired with removeListener in onDestroy; the cast selects the PhotoChangeListener
        // overload.
        PhotoMediaLoader.getInstance().addListener((PhotoChangeListener) this);
        DownloadManager.addListener(this);
    }

    /**
     * Back closes one layer at a time: guide view, sticker panel, overlay menu, then the menu
     * page, and only then does the exit dialog open. Closing the color picker does not return, so
     * the same press goes on to the checks below.
     */
    @Override
    public void onBackPressed() {
        if (collageGuideView != null && collageGuideView.isShow()) {
            collageGuideView.hide();
            return;
        } else if (colorPickerView.isShown()) {
            onColorPickerEnd();
        }
        if (stickerFunctionView != null && stickerFunctionView.onBackPressed()) {
            return;
        }

        if (overlayMenu != null && overlayMenu.onBackPressed()) {
            return;
        }

        if (menuManager.handleBack()) {
            return;
        }

        // Only the dialog's noOp callback sets the result and finishes, so the caller always gets
        // the current photo list.
        showExitDialog(new EmptyDialogHelper() {
            @Override
            public void noOp() {
                setBackData();
                CollageActivity.super.onBackPressed();
            }
        });
    }

    public int getPhotoSize() {
        return collageView.getCollagePhotos().size();
    }

    /**
     * Builds a new list on each call, in the collage's photo order; callers may change it freely.
     */
    public ArrayList<Photo> getSelectPhotos() {
        ArrayList<Photo> photos = new ArrayList<>();
        List<CollagePhoto> collagePhotos = collageView.getCollagePhotos();
        for (CollagePhoto collagePhoto : collagePhotos) {
            photos.add(collagePhoto.getPhoto());
        }
        return photos;
    }

    /**
     * Makes a centered 24-size text sticker. When no font came with the params it takes the first
     * available font, so FontDao must return at least one entry.
     */
    public TextSticker createTextStickerWithColor(String text) {
        TextSticker textSticker = new TextSticker(this, 0);
        textSticker.setText(text);
        textSticker.setTextSize(24);
        textSticker.setAlignment(Layout.Alignment.ALIGN_CENTER);
        FontEntity font = fontEntity;
        if (font == null) {
            font = FontDao.getInstance().queryAllAvailable().get(0);
        }
        textSticker.setFont(font);
        textSticker.layoutText();
        return textSticker;
    }

    public RatioEntity getCurrentRatio() {
        return currentRatio;
    }

    /**
     * Merges picked blur pictures and the collage photos' real paths, with blur picks first and no
     * duplicates; e.g. blur [a, b] and photos [b, c] give [a, b, c].
     */
    public ArrayList<String> getBackgroundBlurPictures() {
        ArrayList<String> arrayList = new ArrayList<>();
        for (String path : mBackgroundBlurPictures) {
            if (!arrayList.contains(path)) {
                arrayList.add(path);
            }
        }
        for (CollagePhoto collagePhoto : collageView.getCollagePhotos()) {
            if (!arrayList.contains(collagePhoto.getRealPath())) {
                arrayList.add(collagePhoto.getRealPath());
            }
        }
        return arrayList;
    }

    public void setBannerViewVisible() {
    }

    /**
     * Always sets the parent's size. With fill false it also scales the parent down to fit the
     * space height: a height of 1600 in a 1200-high space gives a scale of 0.75. When the height
     * fits, the scale goes back to 1, which undoes any earlier shrink. Width is not checked here.
     */
    public void setCollageViewSize(int width, int height, boolean fill) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) collageParentView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        collageParentView.setLayoutParams(layoutParams);
        if (!fill) {
            float imageWidth = width;
            float imageHeight = height;
            float scale = 1f;
            if (imageHeight > collageSpace.getHeight()) {
                scale = collageSpace.getHeight() / imageHeight;
            }
            collageParentView.setScaleX(scale);
            collageParentView.setScaleY(scale);
        }
    }

    /**
     * Space left for the collage: root height minus the action bar and navigation bar; it is only
     * valid after layout.
     */
    public int getCollageSpaceHeight() {
        return rootView.getHeight() - mActionBar.getHeight() - navigationBar.getHeight();
    }

    /**
     * Fits the chosen aspect into the free area. If the ratio is wider than the area, width is the
     * screen width; otherwise height is the space height. With a 1080 by 1500 area (0.72), 16:9
     * gives 1080 by 608, and 9:16 gives 844 by 1500; the +.5f rounds to the nearest pixel.
     */
    public void setRatio(RatioEntity ratio) {
        this.currentRatio = ratio;
        float originalRatio = ratio.getWidth() / ratio.getHeight();
        int w, h;
        if (originalRatio > ((float) ScreenUtils.getScreenWidth(CollageActivity.this) / (float) getCollageSpaceHeight())) {
            w = ScreenUtils.getScreenWidth(CollageActivity.this);
            h = (int) (ScreenUtils.getScreenWidth(CollageActivity.this) / originalRatio + .5f);
        } else {
            h = getCollageSpaceHeight();
            w = (int) (getCollageSpaceHeight() * originalRatio + .5f);
        }
        setCollageViewSize(w, h, false);
    }

    /**
     * Shared by both animators; each frame writes the animated value into the top margin, so the
     * bar slides by moving its margin.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        mActionBarLayoutParams.topMargin = (int) animation.getAnimatedValue();
        mActionBar.setLayoutParams(mActionBarLayoutParams);
    }

    /**
     * Slides in from -height to 0 only when the margin is not already 0, so calling it while the
     * bar is in place does not animate again.
     */
    public void showActionBar() {
        mActionBar.setVisibility(View.VISIBLE);
        setBannerViewVisible();
        if (mActionBarLayoutParams.topMargin != 0) {
            showAnimator.setIntValues(-mActionBar.getHeight(), 0);
            showAnimator.start();
        }
    }

    /**
     * The two ways of hiding differ. Instant hiding resets the margin to 0 and makes the bar
     * INVISIBLE, so it still takes up layout space. Animated hiding keeps it visible and slides
     * the margin to minus its height. After an instant hide, showActionBar only makes the bar
     * visible, since the margin is already 0.
     */
    public void hideActionBar(boolean instantly) {
        if (instantly) {
            if (mActionBarLayoutParams.topMargin != 0) {
                mActionBarLayoutParams.topMargin = 0;
                mActionBar.setLayoutParams(mActionBarLayoutParams);
            }
            mActionBar.setVisibility(View.INVISIBLE);
            setBannerViewVisible();
        } else {
            setBannerViewVisible();
            if (mActionBarLayoutParams.topMargin != -mActionBar.getHeight()) {
                hideAnimator.setIntValues(0, -mActionBar.getHeight());
                hideAnimator.start();
            }
        }
    }

    /**
     * Showing the bottom bar also clears the sticker selection and redraws, so no sticker keeps
     * its handles.
     */
    public void showOperationBar() {
        bottomBar.setVisibility(View.VISIBLE);
        setBannerViewVisible();
        mStickerView.setHandlingSticker(null);
        mStickerView.invalidate();
    }

    public void hideOperationBar() {
        bottomBar.setVisibility(View.INVISIBLE);
        setBannerViewVisible();
    }

    public boolean isShowMenu(MenuPage menu) {
        return menuManager.isShowing(menu);
    }

    /**
     * The filter menu is created on first use and reused after that; the page is set before the
     * menu shows.
     */
    public void showFilterMenu(int currentPage) {
        if (collageFilterMenu == null) {
            collageFilterMenu = new CollageFilterMenu(this, collageView);
        }
        collageFilterMenu.setCurrentPager(currentPage);
        menuManager.setPage(collageFilterMenu);
    }

    /**
     * Fills the field with the current text sticker's text and puts the cursor at the end, or
     * clears the field when no text sticker is current. Showing the keyboard then triggers
     * onKeyboardShown, which shows the edit bar.
     */
    public void showEditLayout() {
        StickerItem2 sticker = mStickerView.getCurrentSticker();
        if (sticker instanceof TextSticker) {
            String text = ((TextSticker) sticker).getText();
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
     * Created on first use with the frame view it edits, then shown as the only page.
     */
    public void showFrameMenu() {
        if (collageFrameMenu == null) {
            collageFrameMenu = new CollageFrameMenu(this, collageFrameView);
        }
        menuManager.setPage(collageFrameMenu);
    }

    /**
     * position selects the page inside the layout panel, e.g. 1 at startup and from the layout
     * button.
     */
    public void showLayoutMenu(int position) {
        if (collageLayoutMenu == null) {
            collageLayoutMenu = new CollageBottomPanel(this, collageView, collageParentView);
        }
        collageLayoutMenu.setCurrentPage(position);
        menuManager.setPage(collageLayoutMenu);
    }

    /**
     * type is passed to the add menu before it shows; empty cells and the add popup both pass 0.
     */
    public void showAddMenu(int type) {
        if (collageAddMenu == null) {
            collageAddMenu = new CollageAddMenu(this, collageView);
        }
        collageAddMenu.setOpenType(type);
        menuManager.setPage(collageAddMenu);
    }

    /**
     * Showing the overlay menu first closes the current menu page; the menu is created even on a
     * hide call, so later checks on overlayMenu find it non-null.
     */
    public void showOverlayMenu(boolean show) {
        if (show) {
            hideMenu();
        }
        if (overlayMenu == null) {
            overlayMenu = new CollageOverlayMenu(this, mStickerView);
        }
        overlayMenu.show(show);
    }

    /**
     * Reused across calls, so the rotate page keeps its state between openings.
     */
    public void showSingleRotateMenu() {
        if (collageSingleRotateMenu == null) {
            collageSingleRotateMenu = new CollageSingleRotateMenu(this, collageView);
        }
        menuManager.setPage(collageSingleRotateMenu);
    }

    /**
     * true shows the sticker panel and makes it the active function view; false hides it only if
     * it is the active one, so an open text panel is left alone.
     */
    public void showStickerFunctionView(boolean animate) {
        if (animate) {
            if (stickerMenuView == null) {
                stickerMenuView = new StickerMenuView(CollageActivity.this);
                stickerMenuView.show(false, true);
            } else {
                stickerMenuView.show(false, false);
            }
            stickerFunctionView = stickerMenuView;
        } else {
            if (stickerMenuView != null && stickerFunctionView instanceof StickerMenuView) {
                stickerMenuView.hide(true);
            }
        }
    }

    /**
     * Showing the text panel closes any menu page; a reused panel refreshes its data to match the
     * current text sticker.
     */
    public void showTextStickerFunctionView(boolean animate) {
        if (animate) {
            hideMenu();
            if (stickerTextMenuView == null) {
                stickerTextMenuView = new StickerTextMenuView(this, mStickerView);
                stickerTextMenuView.show(true, true);
            } else {
                stickerTextMenuView.show(true, false);
                stickerTextMenuView.refreshData();
            }
            stickerFunctionView = stickerTextMenuView;
        } else {
            if (stickerTextMenuView != null && stickerFunctionView instanceof StickerTextMenuView) {
                stickerTextMenuView.hide(true);
            }
        }
    }

    public void hideMenu() {
        menuManager.hidePage();
    }

    /**
     * Transparent is ignored. Other colors go to the layout menu's margin page or to the
     * background menu, whichever is showing.
     */
    @Override
    public void onColorPicker(int color) {
        if (color != Color.TRANSPARENT) {
            if (menuManager.isShowing(collageLayoutMenu)) {
                collageLayoutMenu.setMarginPageValue(color);
            }
            if (menuManager.isShowing(collageBgMenu)) {
                collageBgMenu.setColorBackground(color);
            }
        }
    }

    /**
     * Restores the sticker and drawing layers that onColorPickerStart hid.
     */
    @Override
    public void onColorPickerEnd() {
        findViewById(R.id.sticker_view).setVisibility(View.VISIBLE);
        findViewById(R.id.draw_view).setVisibility(View.VISIBLE);
        colorPickerView.setVisibility(View.GONE);
    }

    /**
     * Hides the sticker and drawing layers so touches reach the picker, then gives it a fresh
     * bitmap of the collage; reset runs after the bitmap is set.
     */
    public void onColorPickerStart() {
        findViewById(R.id.sticker_view).setVisibility(View.GONE);
        findViewById(R.id.draw_view).setVisibility(View.GONE);
        colorPickerView.setVisibility(View.VISIBLE);
        colorPickerView.setCurrentBitmap(collageView.createColorPickerBitmap());
        colorPickerView.reset();
    }


    /**
     * Sends each returning screen's result to the menu that asked for it. Nothing runs once the
     * activity is destroyed, since views and menus may already be gone.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isDestroyed()) {
            return;
        }
        // Both 65 and 66 replace the current cell photo's file path with the edited file and
        // reload all collage bitmaps; nothing changes if no cell is current.
        if (requestCode == 65 && Activity.RESULT_OK == resultCode) {
            String path = data.getStringExtra("CROP_PATH");
            CollagePhoto collagePhoto = collageView.getCurrentPhoto();
            if (collagePhoto != null) {
                collagePhoto.setRealPath(path);
                collageView.loadBitmaps();
            }
        } else if (requestCode == 66 && Activity.RESULT_OK == resultCode) {
            String path = data.getStringExtra("MOSAIC_PATH");
            CollagePhoto collagePhoto = collageView.getCurrentPhoto();
            if (collagePhoto != null) {
                collagePhoto.setRealPath(path);
                collageView.loadBitmaps();
            }
        } else if (requestCode == 34 || requestCode == 39) {
            if (collageBgMenu != null) {
                collageBgMenu.loadGroups();
                if (data != null) {
                    String groupName = data.getStringExtra("key_use_group");
                    if (groupName != null) {
                        collageBgMenu.selectGroup(groupName);
                    }
                }
            }
        } else if (requestCode == 33 && Activity.RESULT_OK == resultCode) {
            if (stickerMenuView != null) {
                stickerMenuView.setData();
                String useGroupName = data.getStringExtra("key_use_group");
                if (useGroupName != null) {
                    stickerMenuView.setSelectPager(useGroupName);
                }
            }
        } else if (requestCode == 35) {
            if (stickerTextMenuView != null) {
                FontEntity fontEntity = data != null ? (FontEntity) data.getParcelableExtra("key_use_font") : null;
                stickerTextMenuView.useFontEntity(fontEntity);
            }
        } else if (requestCode == 36 && Activity.RESULT_OK == resultCode) {
            if (collageFrameMenu != null && data != null) {
                FrameBean.Frame frame = data.getParcelableExtra("key_use_frame");
                collageFrameMenu.useFrame(frame);
            }
        } else if (requestCode == 81 && Activity.RESULT_OK == resultCode) {
            if (data != null) {
                Photo photo = data.getParcelableExtra("key_selected_photo");
                if (photo != null) {
                    PhotoIntents.openCutoutEditor(this, photo.getData(), 1, 82);
                }
            }
        } else if (requestCode == 82 && Activity.RESULT_OK == resultCode) {
            // Posts a new holder event before adding the cutout; the cutout is added only while
            // there are fewer than 25 stickers, as id 0, and the sticker panel switches to page 0.
            MainThreadBus.getInstance().post(HolderFactory.create());
            if (mStickerView.getStickerCount() < 25) {
                String path = data.getStringExtra("CUTOUT_PATH");
                onSelectedSticker(new IdNamePair(0, path));
                if (stickerMenuView != null) {
                    stickerMenuView.setSelectPager(0);
                }
            }
        } else if (requestCode == 51 && Activity.RESULT_OK == resultCode) {
            if (data != null) {
                Photo photo = data.getParcelableExtra("key_selected_photo");
                if (photo != null) {
                    if (!mBackgroundBlurPictures.contains(photo.getData())) {
                        mBackgroundBlurPictures.add(0, photo.getData());
                    }
                    collageBgMenu.onImageBlurPicked(photo.getData());
                }
            }
        } else if (requestCode == 49 && Activity.RESULT_OK == resultCode) {
            if (data != null) {
                Photo photo = data.getParcelableExtra("key_selected_photo");
                if (photo != null) {
                    // Loads the picked image at most 640 by 640 without the disk cache and adds it
                    // as a doodle sticker once loading finishes, so the sticker appears after a
                    // delay.
                    Glide.with(this).asBitmap().load(photo.getData()).diskCacheStrategy(DiskCacheStrategy.NONE).override(640, 640).into(new CustomTarget<Bitmap>() {
                        @Override public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            mStickerView.addSticker(new DoodleSticker(CollageActivity.this, bitmap, photo.getData(), 0));
                        }

                        @Override public void onLoadCleared(Drawable placeholder) {
                        }
                    });
                }
            }
        } else if (requestCode == 97 && Activity.RESULT_OK == resultCode) {
            if (data != null) {
                // The current bitmap sticker gets the cropped file as its name and is reloaded;
                // nothing happens if none is selected.
                if (mStickerView.getCurrentBitmapSticker() != null) {
                    String path = data.getStringExtra("CROP_PATH");
                    DoodleSticker sticker = mStickerView.getCurrentBitmapSticker();
                    sticker.setName(path);
                    mStickerView.refreshSticker(this, sticker);
                }
            }
        } else if (requestCode == 52 && resultCode == Activity.RESULT_OK && data != null && collageAddMenu != null) {
            // With a multi-item result only the first item is used; otherwise the single data URI
            // is turned into a path.
            String path = PhotoPaths.getPathFromUri(this, data.getClipData() != null
                    ? data.getClipData().getItemAt(0).getUri() : data.getData());
            collageAddMenu.onGoogleGalleryResult(path);
        }
    }

    /**
     * Needs more than 50,000,000 bytes free. Drawing runs on the UI thread, saving on the
     * background executor, and the result comes back on the UI thread. For a 1080 by 1350 parent
     * and a 2048 export size, the scale is about 1.896 and the bitmap is 2048 by 2560.
     */
    public void savePhoto() {
        if (StorageUtils.getAvailableStorageSize() <= 50 * 1000 * 1000) {
            ToastUtils.showLong(CollageActivity.this, R.string.storage_insufficient);
            return;
        }
        processing(true);
        // Sticker and cell selection are cleared and output mode is set before drawing, so the
        // output is drawn without an active selection.
        mStickerView.setHandlingSticker(null);
        collageView.setCurrentLayoutNull();
        collageView.setOutput(true);
        final String saveMediaType = PhotoPaths.getCommonExtension(getSelectPhotos());
        int size = AppSettings.getInstance().getExportMaxSize();
        float scaleRate = size / (float) collageParentView.getWidth();

        final Bitmap bitmap = Bitmap.createBitmap(size, (int) (collageParentView.getHeight() * scaleRate), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        boolean isPng = saveMediaType.equals(PhotoPaths.IMAGE_EXTENSIONS[2]);
        // Unless isPng, the canvas is painted white first, so transparent areas come out white.
        if (!isPng) {
            canvas.drawColor(Color.WHITE);
        }
        // Scales the canvas so the parent, drawn at its on-screen size, fills the export width.
        canvas.scale(scaleRate, scaleRate);
        collageParentView.draw(canvas);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ImageSaver.saveBitmap(CollageActivity.this, bitmap, collageParams.getSourceTag(), saveMediaType, new SaveCallback() {
                    @Override
                    public void onSaveFinished(final boolean success, final String path) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                processing(false);
                                // On success, the save listener gets the single path first; then
                                // the share screen opens, either through the share delegate or
                                // directly. Output mode is turned off in both branches.
                                if (success && path != null) {
                                    final List<String> paths = new ArrayList<>();
                                    paths.add(path);
                                    if (collageParams.getSaveListener() != null) {
                                        collageParams.getSaveListener().onPhotoSaved(paths);
                                    }
                                    IGoShareDelegate goShareDelegate = collageParams.getShareDelegate();
                                    Runnable task = new Runnable() {
                                        @Override
                                        public void run() {
                                            ShareActivity.openActivity(CollageActivity.this, new ShareParams().setImagePaths(paths).setHomeDelegate(collageParams.getHomeDelegate()));
                                        }
                                    };
                                    if (goShareDelegate != null) {
                                        goShareDelegate.proceed(CollageActivity.this, task);
                                    } else {
                                        task.run();
                                    }
                                } else {
                                    ToastUtils.showLong(CollageActivity.this, R.string.save_failed);
                                }
                                collageView.setOutput(false);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Taps that come too soon after the last allowed click are dropped before any button is
     * handled.
     */
    @Override
    public void onClick(View v) {
        if (!ClickThrottle.isClickAllowed()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_back) {
            onBackPressed();
        } else if (id == R.id.btn_help) {
            if (collageGuideView == null) {
                collageGuideView = new CollageGuideView(this);
            }
            collageGuideView.show();
        } else if (id == R.id.btn_save) {
            // Closes the sticker panel and overlay menu before saving.
            if (stickerFunctionView != null) {
                if (stickerFunctionView.isShow()) {
                    stickerFunctionView.hide(false);
                }
            }
            showOverlayMenu(false);
            savePhoto();
        } else if (id == R.id.edit_cancel) {
            // Puts the field back to the sticker's own text, or empties it, before the keyboard
            // hides. onKeyboardHidden then finds unchanged or empty text and commits nothing.
            StickerItem2 sticker = mStickerView.getCurrentSticker();
            if (sticker instanceof TextSticker) {
                String text = ((TextSticker) sticker).getText();
                if (!TextUtils.isEmpty(text)) {
                    mEditText.setText(text);
                    mEditText.setSelection(text.length());
                }
            } else {
                mEditText.setText("");
            }
            KeyboardUtils.hideSoftInput(mEditText, this);
        } else if (id == R.id.edit_ok) {
            // Only hides the keyboard; onKeyboardHidden does the commit.
            KeyboardUtils.hideSoftInput(mEditText, this);
        } else if (id == R.id.btn_layout) {
            showLayoutMenu(1);
        } else if (id == R.id.btn_background) {
            if (collageBgMenu == null) {
                collageBgMenu = new CollageBgMenu(this, collageParentView);
            }
            menuManager.setPage(collageBgMenu);
        } else if (id == R.id.btn_filter) {
            showFilterMenu(1);
        } else if (id == R.id.btn_sticker) {
            showStickerFunctionView(true);
        } else if (id == R.id.btn_draw) {
            if (collageDrawMenu == null) {
                collageDrawMenu = new CollageDrawMenu(this, drawView);
            }
            menuManager.setPage(collageDrawMenu);
        } else if (id == R.id.btn_text) {
            // The 25-sticker limit matches onSelectedSticker and request 82.
            if (mStickerView.getStickerCount() >= 25) {
                StorageUtils.showStorageFullDialog(this);
            } else {
                showEditLayout();
            }
        } else if (id == R.id.btn_frame) {
            showFrameMenu();
        } else if (id == R.id.btn_add) {
            // Created on first use. Option 0 opens the add menu; any other option opens the photo
            // picker under request 49, but only while fewer than 4 bitmap stickers exist.
            if (addPhotoPopup == null) {
                addPhotoPopup = new AddPhotoPopup(this,
                        new AddPhotoPopup.PhotoOptionListener() {
                            @Override
                            public void onOptionSelected(int type) {
                                if (type == 0) {
                                    showAddMenu(0);
                                } else {
                                    if (mStickerView.getBitmapStickerCount() >= 4) {
                                        ToastUtils.showShort(CollageActivity.this, String.format(getString(R.string.add_photo_limit), 4));
                                    } else {
                                        PhotoSelectActivity.openActivity(CollageActivity.this, 49, new PhotoSelectParams().setMinCount(1).setMaxCount(6).setSelectListener(new PhotoSelectListener()));
                                    }
                                }
                            }
                        });
            }
            if (!addPhotoPopup.isShowing()) {
                addPhotoPopup.show(v);
            }
        }

    }

    /**
     * A touch on the root clears the cell selection and closes the color picker, then closes at
     * most one layer: the menu page first, then the sticker panel, then the overlay menu.
     * Returning true consumes the touch only when a layer was closed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (colorPickerView.isShown()) {
                onColorPickerEnd();
            }
            if (collageView.getCurrentLayout() != null) {
                collageView.setCurrentLayoutNull();
            }
            if (menuManager.handleBack()) {
                return true;
            }
            if (stickerFunctionView != null && stickerFunctionView.onBackPressed()) {
                return true;
            }
            if (overlayMenu != null && overlayMenu.onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Undoes what bindView registered, cancels all downloads, clears drawing history, and clears
     * editor caches on the background executor so the UI thread is not blocked.
     */
    @Override
    protected void onDestroy() {
        PhotoMediaLoader.getInstance().removeListener((PhotoChangeListener) this);
        DownloadManager.removeListener(this);
        DownloadManager.cancelAll();
        KeyboardVisibilityMonitor.unregister(this);
        DrawHistory.getInstance().clear();
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                StorageUtils.clearEditorCaches();
            }
        });
        super.onDestroy();
    }

    /**
     * Receives picks from the bus and is also called directly for cutouts. Id 0 is passed to the
     * loader as a boolean flag. Each added sticker is recorded as recent, and a change event is
     * posted.
     */
    @Subscribe
    public void onSelectedSticker(IdNamePair pair) {
        if (mStickerView.getStickerCount() >= 25) {
            StorageUtils.showStorageFullDialog(this);
        } else {
            ImageLoader.addStickerFromUrl(this, mStickerView, pair.getName(), pair.getId() == 0);
            StickerUtils.addRecentSticker(pair);
            MainThreadBus.getInstance().post(new StickerChangeHolder());
        }
    }

    @Subscribe
    public void onSelectedFrame(FrameHolder frameHolder) {
        if (collageFrameMenu != null) {
            collageFrameMenu.useFrame(frameHolder.getFrame());
        }
    }

    @Subscribe
    public void onResourceUpdate(ResourceUpdateHolder resourceEvent) {
        if (stickerMenuView != null) {
            stickerMenuView.setData();
        }
        if (collageBgMenu != null) {
            collageBgMenu.loadGroups();
        }
    }

    @Subscribe
    public void onFrameRefresh(FrameRefreshHolder event) {
        if (collageFrameMenu != null) {
            collageFrameMenu.onFrameRefresh();
        }
    }


    @Override
    public void onDownloadStart(String name) {

    }

    @Override
    public void onDownloadProgress(String name, long current, long total) {

    }

    @Override
    public void onDownloadEnd(final String path, int code) {
        if (code == 0) {
            if (stickerMenuView != null && stickerMenuView.isSticker(path)) {
                stickerMenuView.setData();
                stickerMenuView.setSelectPager(path);
            }
        }
    }

    @Override
    public void onCameraResult(Photo photo) {
        if (collageAddMenu != null) {
            collageAddMenu.onCameraResult(photo);
        }
    }

    @Override
    public void onDataChange() {
        collageView.checkPhotoExists();
        if (collageAddMenu != null) {
            collageAddMenu.onDataChange();
        }
    }
}

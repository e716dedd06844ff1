/*
 * Hosts the collage editor. The photos passed in FreestyleParams become edit states on
 * FreeStyleView, and once layout has run a default template and aspect ratio are applied.
 * Stickers, drawing, frames and a color picker are layered over the collage. Toolbar buttons open
 * lazily created menu pages through one MenuSwitcher, whose show and hide callbacks slide the
 * action bar, while stickerFunctionView separately tracks whichever sticker panel was opened last.
 * Text stickers are edited through an overlay EditText whose content is committed when the
 * keyboard closes. Saving draws the parent view into a scaled bitmap on the main thread, writes it
 * on a background executor, then returns to the main thread to notify listeners and open sharing.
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
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.squareup.otto.Subscribe;
import com.lb.library.ClickThrottle;
import com.lb.library.KeyboardUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;
import com.lb.library.BackgroundExecutor;
import com.tormero.adv.BannerAdsContainer;
import com.tormero.event.MainThreadBus;
import com.tormero.download.DownloadListener;
import com.tormero.download.DownloadManager;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.base.BaseEditorActivity;
import com.tormero.photoeditor.dialog.EmptyDialogHelper;
import com.tormero.photoeditor.entity.FontEntity;
import com.tormero.photoeditor.entity.FrameBean;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.entity.RatioEntity;
import com.tormero.photoeditor.manager.IGoShareDelegate;
import com.tormero.photoeditor.manager.media.PhotoChangeListener;
import com.tormero.photoeditor.manager.media.PhotoMediaLoader;
import com.tormero.photoeditor.manager.media.PhotoPaths;
import com.tormero.photoeditor.manager.params.FreestyleParams;
import com.tormero.photoeditor.manager.params.ShareParams;
import com.tormero.photoeditor.manager.save.ImageSaver;
import com.tormero.photoeditor.manager.save.SaveCallback;
import com.tormero.photoeditor.model.photo.FontDao;
import com.tormero.photoeditor.model.holder.FrameHolder;
import com.tormero.photoeditor.model.holder.FrameRefreshEvent;
import com.tormero.photoeditor.model.holder.HolderFactory;
import com.tormero.photoeditor.model.holder.IdNamePair;
import com.tormero.photoeditor.model.holder.ResourceUpdateEvent;
import com.tormero.photoeditor.model.holder.StickerRecentEvent;
import com.tormero.photoeditor.ui.base.MenuListener;
import com.tormero.photoeditor.ui.base.MenuPage;
import com.tormero.photoeditor.ui.base.MenuSwitcher;
import com.tormero.photoeditor.ui.freestyle.FreestyleAddMenu;
import com.tormero.photoeditor.ui.freestyle.FreestyleBgMenu;
import com.tormero.photoeditor.ui.freestyle.FreestyleBorderMenu;
import com.tormero.photoeditor.ui.freestyle.FreestyleDrawMenu;
import com.tormero.photoeditor.ui.freestyle.FreestyleFilterMenu;
import com.tormero.photoeditor.ui.freestyle.FreestyleFrameMenu;
import com.tormero.photoeditor.ui.freestyle.FreestyleLayoutMenu;
import com.tormero.photoeditor.ui.freestyle.FreestyleSingleEditMenu;
import com.tormero.photoeditor.ui.freestyle.RatioMenu;
import com.tormero.photoeditor.ui.sticker.StickerMenuView;
import com.tormero.photoeditor.ui.sticker.StickerPanel;
import com.tormero.photoeditor.ui.sticker.StickerTextMenuView;
import com.tormero.photoeditor.utils.AppSettings;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.utils.KeyboardVisibilityMonitor;
import com.tormero.photoeditor.utils.PhotoIntents;
import com.tormero.photoeditor.utils.StorageUtils;
import com.tormero.photoeditor.view.ColorPickerView;
import com.tormero.photoeditor.view.CustomHorizontalScrollView;
import com.tormero.photoeditor.view.draw.DrawBlankView;
import com.tormero.photoeditor.view.draw.DrawHistory;
import com.tormero.photoeditor.view.freestyle.FreeStyleView;
import com.tormero.photoeditor.view.freestyle.FreestyleFrameView;
import com.tormero.photoeditor.view.freestyle.FreestyleGuideLineView;
import com.tormero.photoeditor.view.freestyle.FreestyleItem;
import com.tormero.photoeditor.view.freestyle.FreestyleOperateListener;
import com.tormero.photoeditor.view.freestyle.FreestyleParentView;
import com.tormero.photoeditor.view.freestyle.PhotoEditState;
import com.tormero.photoeditor.view.freestyle.FreestyleSpaceView;
import com.tormero.photoeditor.view.freestyle.template.Template;
import com.tormero.photoeditor.view.freestyle.template.TemplateHelper;
import com.tormero.photoeditor.view.sticker.StickerListener;
import com.tormero.photoeditor.view.sticker.StickerUtils;
import com.tormero.photoeditor.view.sticker.StickerView;
import com.tormero.photoeditor.view.sticker.TextSticker;
import com.tormero.photoeditor.view.sticker.base.StickerItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the action bar animator frames, every click wired in bindView, touches on the root
 * view, download callbacks, media changes and color picker events.
 */
public class FreestyleActivity extends BaseEditorActivity implements ValueAnimator.AnimatorUpdateListener,
        View.OnClickListener, View.OnTouchListener, DownloadListener, PhotoChangeListener,
        ColorPickerView.OnColorPickerChangeListener
{
    /**
     * Read from the launch intent; bindView finishes the activity when it is missing, so the rest
     * of the code relies on it being set.
     */
    private FreestyleParams freestyleParams;

    private View rootView;
    private FrameLayout mActionBar;
    /**
     * Shared params whose topMargin the two animators change to slide the bar off and back on
     * screen.
     */
    private LinearLayout.LayoutParams mActionBarLayoutParams;
    /**
     * Both animators are created with a dummy 0 to 0 range; the real range is set just before each
     * start from the bar's measured height.
     */
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    private View mEditTextLayout;
    private AppCompatEditText mEditText;
    private ImageView mEditOkBtn;

    private FrameLayout mBottomBar;
    private CustomHorizontalScrollView navigationBar;
    private FreeStyleView mFreeStyleView;

    private StickerView mStickerView;
    /**
     * Whichever sticker panel was shown last; back presses, root touches and saving act on this
     * one only.
     */
    private StickerPanel stickerFunctionView;

    private StickerMenuView stickerMenuView;
    private StickerTextMenuView stickerTextMenuView;
    private FreestyleParentView freestyleParentView;
    /**
     * Package-private so FreestyleSizeListener can post onto it.
     */
    FreestyleSpaceView freestyleSpaceView;
    public FreestyleFrameView freestyleFrameView;
    private DrawBlankView drawView;
    private FreestyleGuideLineView freestyleGuideLineView;
    private ColorPickerView colorPickerView;
    private MenuSwitcher menuManager;
    private FreestyleBorderMenu freestyleBorderMenu;
    private RatioMenu freestyleRatioMenu;
    private FreestyleAddMenu freestyleAddMenu;
    private FreestyleFilterMenu freestyleFilterMenu;
    private FreestyleLayoutMenu freestyleLayoutMenu;
    private FreestyleBgMenu freestyleBgMenu;
    private FreestyleDrawMenu freestyleDrawMenu;
    private FreestyleFrameMenu freestyleFrameMenu;

    private List<Photo> photos;
    private FreestyleSingleEditMenu freestyleSingleEditMenu;

    private BannerAdsContainer adBannerView;
    /**
     * Paths picked for the blurred background, newest first and without duplicates.
     */
    private ArrayList<String> mBackgroundBlurPictures;

    /**
     * Starts the editor for a result; passing 0 for both transitions turns the window animation
     * off.
     */
    public static void openActivity(Activity context, int requestCode, FreestyleParams params)
    {
        Intent intent = new Intent(context, FreestyleActivity.class);
        intent.putExtra(FreestyleParams.TAG, params);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(0, 0);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_freestyle;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState)
    {
        freestyleParams = getIntent().getParcelableExtra(FreestyleParams.TAG);
        if (freestyleParams == null)
        {
            finish();
            return;
        }

        // Presses on the root view go to onTouch, which closes the open panel when the user taps
        // outside it.
        view.setOnTouchListener(this);
        rootView = findViewById(R.id.container);
        mActionBar = findViewById(R.id.action_bar);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
        findViewById(R.id.random_layout_btn).setOnClickListener(this);
        mActionBarLayoutParams = (LinearLayout.LayoutParams) mActionBar.getLayoutParams();
        showAnimator = ObjectAnimator.ofInt(0, 0);
        hideAnimator = ObjectAnimator.ofInt(0, 0);
        showAnimator.addUpdateListener(this);
        hideAnimator.addUpdateListener(this);


        findViewById(R.id.container_ad_banner);

        mBottomBar = findViewById(R.id.bottom_scroll_view);
        navigationBar = findViewById(R.id.scroll_view);
        freestyleSpaceView = findViewById(R.id.freestyle_space_view);
        freestyleParentView = findViewById(R.id.freestyle_parent_view);
        freestyleSpaceView.bindView(freestyleParentView);
        drawView = findViewById(R.id.draw_view);


        mFreeStyleView = findViewById(R.id.freestyle_view);
        // The collage view reports selection and content changes here, so the open menu keeps
        // following the current selection.
        mFreeStyleView.setOperateListener(new FreestyleOperateListener()
        {
            @Override
            public void onUnselected()
            {
                // Deselecting closes only the filter or single-photo menu; any other page stays
                // open.
                if (menuManager.isShowing(freestyleFilterMenu))
                {
                    hideMenu();
                }
                else if (menuManager.isShowing(freestyleSingleEditMenu))
                {
                    hideMenu();
                }
            }

            @Override
            public void onSelected(FreestyleItem info)
            {
                // Created on the first selection. If the filter menu is already open it is shown
                // again so it follows the new selection; otherwise the single-photo menu opens.
                if (freestyleSingleEditMenu == null)
                {
                    freestyleSingleEditMenu = new FreestyleSingleEditMenu(FreestyleActivity.this, mFreeStyleView);
                }
                if (menuManager.isShowing(freestyleFilterMenu))
                {
                    menuManager.show(freestyleFilterMenu);
                }
                else
                {
                    menuManager.show(freestyleSingleEditMenu);
                }
            }

            @Override
            public void onTemplateChanged()
            {
                if (freestyleLayoutMenu != null)
                {
                    freestyleLayoutMenu.loadTemplates();
                }
            }

            @Override
            public void onSelectedChanged(FreestyleItem info)
            {
                if (menuManager.isShowing(freestyleFilterMenu))
                {
                    menuManager.show(freestyleFilterMenu);
                }
            }

            @Override
            public void onPhotosChanged()
            {
                // After photos are added or removed the single-photo menu closes, an open add menu
                // is shown again to refresh it, and the layout menu reloads, because templates are
                // looked up by photo count.
                if (menuManager.isShowing(freestyleSingleEditMenu))
                {
                    hideMenu();
                }
                if (menuManager.isShowing(freestyleAddMenu))
                {
                    menuManager.show(freestyleAddMenu);
                }
                if (freestyleLayoutMenu != null)
                {
                    freestyleLayoutMenu.loadTemplates();
                }
            }
        });
        freestyleFrameView = findViewById(R.id.freestyle_frame_view);
        freestyleGuideLineView = findViewById(R.id.freestyle_guide_line_view);
        freestyleGuideLineView.bindFreestyleView(mFreeStyleView);
        colorPickerView = findViewById(R.id.color_picker_view);
        colorPickerView.setOnColorPickerChangeListener(this);


        mStickerView = findViewById(R.id.sticker_view);
        // Sticker gestures decide which sticker panel is visible: any touch hides both panels, and
        // releasing a text sticker brings the text panel back.
        mStickerView.setOnStickerOperationListener(new StickerListener()
        {
            @Override
            public void onStickerTouch(MotionEvent event)
            {
                showStickerFunctionView(false);
                showTextStickerFunctionView(false);
            }

            @Override
            public void onStickerSelected(StickerItem2 sticker)
            {
                showTextStickerFunctionView(false);
            }

            @Override
            public void onStickerDown(StickerItem2 sticker)
            {
                if (sticker instanceof TextSticker)
                {
                    showTextStickerFunctionView(true);
                }
            }

            @Override
            public void onStickerUp(StickerItem2 sticker)
            {
                showTextStickerFunctionView(sticker instanceof TextSticker);
            }

            @Override
            public void onStickerFlip(StickerItem2 sticker)
            {
                // Flipping a text sticker opens the text panel and starts editing its text
                // straight away.
                if (sticker instanceof TextSticker)
                {
                    showTextStickerFunctionView(true);
                    showEditLayout();
                }
            }
        });
        mEditTextLayout = findViewById(R.id.edit_text_layout);
        // Consumes every touch, so taps on the editing overlay never reach the collage or the
        // stickers beneath it.
        mEditTextLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });
        mEditOkBtn = findViewById(R.id.edit_ok_btn);
        findViewById(R.id.edit_text_btn).setOnClickListener(this);
        mEditOkBtn.setOnClickListener(this);
        mEditText = findViewById(R.id.edit_text);
        mEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The confirm button is shown only while there is text to commit.
                if (s.length() == 0)
                {
                    mEditOkBtn.setVisibility(View.GONE);
                }
                else
                {
                    mEditOkBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        // Keyboard visibility drives the text-editing overlay. While the ratio menu is showing,
        // both callbacks return early and leave the overlay alone.
        KeyboardVisibilityMonitor.register(this, new KeyboardVisibilityMonitor.KeyboardCallback()
        {
            @Override
            public void onKeyboardShown(int keyboardHeight)
            {
                if (menuManager.isShowing(freestyleRatioMenu))
                {
                    return;
                }

                // The sticker being edited is hidden, and the overlay is padded by the keyboard
                // height so the input field sits right above the keyboard.
                mStickerView.setHideCurrentTextSticker(true);
                mEditTextLayout.setPadding(0, 0, 0, keyboardHeight);
                mEditTextLayout.setVisibility(View.VISIBLE);
                mActionBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onKeyboardHidden(int keyboardHeight)
            {
                if (menuManager.isShowing(freestyleRatioMenu))
                {
                    return;
                }

                mStickerView.setHideCurrentTextSticker(false);
                mEditTextLayout.setVisibility(View.GONE);
                mActionBar.setVisibility(View.VISIBLE);

                // Closing the keyboard commits the text. An empty field changes nothing. Unchanged
                // text on the current text sticker returns early. Changed text is laid out again
                // on that sticker, and with no text sticker current a new one is added.
                if (!TextUtils.isEmpty(mEditText.getText()))
                {
                    StickerItem2 sticker = mStickerView.getCurrentSticker();
                    if (sticker instanceof TextSticker)
                    {
                        String text = mEditText.getText().toString();
                        TextSticker textSticker = (TextSticker) sticker;
                        if (text.equals(textSticker.getText()))
                        {
                            return;
                        }
                        textSticker.setText(mEditText.getText().toString()).layoutText();
                        mStickerView.invalidate();
                    }
                    else
                    {
                        mStickerView.addSticker(createTextStickerWithColor((mEditText.getText().toString())));
                    }
                }
            }
        });

        // Each page shown through the switcher decides whether the action bar slides away or is
        // overlaid. Hiding a page brings the bar back and clears the collage's current layout
        // selection.
        menuManager = new MenuSwitcher(this, new MenuListener()
        {
            @Override
            public void onPageShow(MenuPage menuPage)
            {
                if (menuPage.isHideActionBar())
                {
                    hideActionBar(menuPage.isOverlay());
                }
                else
                {
                    showActionBar();
                }
            }

            @Override
            public void onPageHide(MenuPage menuPage)
            {
                if (menuPage.isHideActionBar())
                {
                    showActionBar();
                }
                mFreeStyleView.setCurrentLayoutNull();
            }
        });



        // Each incoming Photo is wrapped in a PhotoEditState before the collage view receives the
        // list.
        final List<Photo> list = freestyleParams.getPhotos();
        List<PhotoEditState> freestylePhotos = new ArrayList<>();
        for (Photo photo : list)
        {
            freestylePhotos.add(new PhotoEditState(this, photo));
        }
        mFreeStyleView.setFreestylePhotos(freestylePhotos);

        // use default layout template
        final Template defaultTemplate = TemplateHelper.get().getDefaultTemplate(list.size());
        // Ratio and template are applied from a posted runnable so setRatio reads heights after
        // layout; before layout getHeight returns 0 and the computed collage size would be wrong.
        mFreeStyleView.post(new Runnable()
        {
            @Override
            public void run()
            {
                RatioEntity ratioEntity = RatioEntity.getRatioEntity(FreestyleActivity.this, 2);
                setRatio(ratioEntity);
                mFreeStyleView.setTemplate(defaultTemplate);
            }
        });
        // The listener removes itself so the scroll hint runs only on the first layout: the
        // navigation bar jumps to its end, then scrolls back to the start with argument 1000.
        navigationBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                navigationBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                navigationBar.scrollToEnd();
                navigationBar.scrollToStart(1000);
            }
        });

        mBackgroundBlurPictures = new ArrayList<>();
        // Both registrations are undone in onDestroy.
        PhotoMediaLoader.getInstance().addListener(this);
        DownloadManager.addListener(this);
    }

    /**
     * Builds a centred size-24 text sticker in the first available font and lays out its text. The
     * font list must not be empty, since get(0) is taken unchecked. The caller adds the sticker to
     * a view.
     */
    public TextSticker createTextStickerWithColor(String text)
    {
        TextSticker sticker = new TextSticker(this, 0);
        sticker.setText(text)
                .setTextSize(24)
                .setAlignment(Layout.Alignment.ALIGN_CENTER);
        sticker.setFont(FontDao.getInstance().queryAllAvailable().get(0));
        sticker.layoutText();
        return sticker;
    }

    /**
     * Merges the picked background pictures and then the collage photos, skipping repeats. For
     * example, picked [a, b] and collage [b, c] give [a, b, c].
     */
    public ArrayList<String> getBackgroundBlurPictures()
    {
        ArrayList<String> results = new ArrayList<>();
        // pictures picked for the background first
        for (String path : mBackgroundBlurPictures)
        {
            if (!results.contains(path))
            {
                results.add(path);
            }
        }
        // then the photos of the collage
        List<PhotoEditState> photos = mFreeStyleView.getFreestylePhotos();
        for (PhotoEditState photo : photos)
        {
            if (!results.contains(photo.getPath()))
            {
                results.add(photo.getPath());
            }
        }
        return results;
    }

    /**
     * Height left for the collage between the action bar and the navigation bar. For example, a
     * 2000 px root with a 150 px bar and a 230 px navigation bar leaves 1620 px.
     */
    public int getCollageSpaceHeight()
    {
        return rootView.getHeight() - mActionBar.getHeight() - navigationBar.getHeight();
    }

    /**
     * Last ratio applied; FreestyleSizeListener reapplies it after size changes.
     */
    RatioEntity currentRatio;

    /**
     * Fits the ratio inside the screen width and the collage space height. A non-positive ratio
     * width fills the whole space. Otherwise the wider of the two ratios decides which side is
     * pinned.
     */
    public void setRatio(RatioEntity ratio)
    {
        currentRatio = ratio;
        int width;
        int height;
        if (ratio.getWidth() <= 0)
        {
            width = ScreenUtils.getScreenWidth(this);
            height = getCollageSpaceHeight();
        }
        else
        {
            float collageViewRatio = ratio.getWidth() / ratio.getHeight();
            float screenRatio = (float) ScreenUtils.getScreenWidth(this) / getCollageSpaceHeight();
            // With a 1080 px screen and 1620 px space the screen ratio is 0.667. A 1:1 ratio is
            // wider, so the size is 1080 by 1080. A ratio of 0.5625 is narrower, so height stays
            // 1620 and width is (int)(911.25 + 0.5) = 911.
            if (collageViewRatio > screenRatio)
            {
                width = ScreenUtils.getScreenWidth(this);
                height = (int) ((float) ScreenUtils.getScreenWidth(this) / collageViewRatio + 0.5F);
            }
            else
            {
                height = getCollageSpaceHeight();
                width = (int) ((float) getCollageSpaceHeight() * collageViewRatio + 0.5F);
            }
        }
        setCollageViewSize(width, height, false);
    }

    /**
     * Sets the parent view's layout size. When applyFree is false, the scale is also reset to 1 or
     * shrunk uniformly to fit the space view. For example, a 1620 px height in a 1500 px space
     * gives 1500 / 1620 ≈ 0.926.
     */
    public void setCollageViewSize(int width, int height, boolean applyFree)
    {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) freestyleParentView.getLayoutParams();
        params.width = width;
        params.height = height;
        freestyleParentView.setLayoutParams(params);

        if (!applyFree)
        {
            float scale = 1;
            if (height > freestyleSpaceView.getHeight())
            {
                scale = (float) freestyleSpaceView.getHeight() / height;
            }
            freestyleParentView.setScaleX(scale);
            freestyleParentView.setScaleY(scale);
        }
    }

    public RatioEntity getCurrentRatio()
    {
        return currentRatio;
    }

    /**
     * Created on first use; the open type is set on every call before the page is shown.
     */
    public void showAddMenu(int openType)
    {
        if (freestyleAddMenu == null)
        {
            freestyleAddMenu = new FreestyleAddMenu(this, mFreeStyleView);
        }
        freestyleAddMenu.setOpenType(openType);
        menuManager.show(freestyleAddMenu);
    }

    /**
     * The filter page type is set before showing; the filter button passes 1.
     */
    public void showFilterMenu(int type)
    {
        if (freestyleFilterMenu == null)
        {
            freestyleFilterMenu = new FreestyleFilterMenu(this, mFreeStyleView);
        }
        freestyleFilterMenu.setCurrentPager(type);
        menuManager.show(freestyleFilterMenu);
    }

    public void hideMenu()
    {
        menuManager.hide();
    }

    public boolean isShowMenu(MenuPage page)
    {
        return menuManager.isShowing(page);
    }

    /**
     * An overlay page snaps the margin to 0 without animation and just hides the bar in place.
     * Otherwise the bar slides up by animating its margin to minus its height, and the animation
     * is skipped when the bar is already there.
     */
    public void hideActionBar(boolean overlay)
    {
        if (overlay)
        {
            if (mActionBarLayoutParams.topMargin != 0)
            {
                mActionBarLayoutParams.topMargin = 0;
                mActionBar.setLayoutParams(mActionBarLayoutParams);
            }
            mActionBar.setVisibility(View.INVISIBLE);
            setBannerViewVisible();
        }
        else
        {
            setBannerViewVisible();
            if (mActionBarLayoutParams.topMargin != -mActionBar.getHeight())
            {
                hideAnimator.setIntValues(0, -mActionBar.getHeight());
                hideAnimator.start();
            }
        }
    }

    /**
     * Makes the bar visible and, if it had been slid away, animates the margin from minus its
     * height back to 0.
     */
    public void showActionBar()
    {
        mActionBar.setVisibility(View.VISIBLE);
        setBannerViewVisible();
        if (mActionBarLayoutParams.topMargin != 0)
        {
            showAnimator.setIntValues(-mActionBar.getHeight(), 0);
            showAnimator.start();
        }
    }

    public void setBannerViewVisible()
    {
    }

    /**
     * Showing the bottom bar also clears the handled sticker, so no sticker stays selected.
     */
    public void showOperationBar()
    {
        mBottomBar.setVisibility(View.VISIBLE);
        setBannerViewVisible();
        mStickerView.setHandlingSticker(null);
        mStickerView.invalidate();
    }

    public void hideOperationBar()
    {
        mBottomBar.setVisibility(View.INVISIBLE);
        setBannerViewVisible();
    }

    /**
     * The panel is created on first use and reused after that; the two calls pass different second
     * arguments to show. Hiding acts only when this panel is the one currently tracked, so it
     * never closes the text panel.
     */
    public void showStickerFunctionView(boolean show)
    {
        if (show)
        {
            if (stickerMenuView == null)
            {
                stickerMenuView = new StickerMenuView(this);
                stickerMenuView.show(false, true);
            }
            else
            {
                stickerMenuView.show(false, false);
            }
            stickerFunctionView = stickerMenuView;
        }
        else
        {
            if (stickerMenuView != null && stickerFunctionView instanceof StickerMenuView)
            {
                stickerMenuView.hide(true);
            }
        }
    }

    /**
     * The menu page is closed first so a page and the text panel are never open together. On
     * reuse, refreshData is called so the panel reflects the current sticker.
     */
    public void showTextStickerFunctionView(boolean show)
    {
        if (show)
        {
            hideMenu();
            if (stickerTextMenuView == null)
            {
                stickerTextMenuView = new StickerTextMenuView(this, mStickerView);
                stickerTextMenuView.show(true, true);
            }
            else
            {
                stickerTextMenuView.show(true, false);
                stickerTextMenuView.refreshData();
            }
            stickerFunctionView = stickerTextMenuView;
        }
        else
        {
            if (stickerTextMenuView != null && stickerFunctionView instanceof StickerTextMenuView)
            {
                stickerTextMenuView.hide(true);
            }
        }
    }

    /**
     * Fills the field with the current text sticker's text and puts the caret at the end, or
     * clears the field when no text sticker is current. Showing the keyboard then fires
     * onKeyboardShown, which reveals the overlay.
     */
    public void showEditLayout()
    {
        StickerItem2 currentSticker = mStickerView.getCurrentSticker();
        if (currentSticker instanceof TextSticker)
        {
            String text = ((TextSticker) currentSticker).getText();
            if (!TextUtils.isEmpty(text))
            {
                mEditText.setText(text);
                mEditText.setSelection(text.length());
            }
        }
        else
        {
            mEditText.setText("");
        }
        mEditText.requestFocus();
        KeyboardUtils.showKeyboard(mEditText, this);
    }

    public int getPhotoSize()
    {
        return mFreeStyleView.getFreestylePhotos().size();
    }

    /**
     * Returns the photos in collage order, taken from the edit states.
     */
    public ArrayList<Photo> getSelectPhotos()
    {
        ArrayList<Photo> selectedPhotos = new ArrayList<>();
        List<PhotoEditState> photos = mFreeStyleView.getFreestylePhotos();
        for (PhotoEditState photo : photos)
        {
            selectedPhotos.add(photo.getPhoto());
        }
        return selectedPhotos;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arriving after destruction are dropped. Each request code is routed to its menu
        // only if that menu has already been created.
        if (isDestroyed())
        {
            return;
        }

        // A crop result replaces the current photo's path and reloads the bitmaps; with no current
        // photo the result is ignored.
        if (requestCode == 65 && Activity.RESULT_OK == resultCode)
        {
            String cropPath = data.getStringExtra("CROP_PATH");
            PhotoEditState freestylePhoto = mFreeStyleView.getCurrentPhoto();
            if (freestylePhoto == null)
            {
                return;
            }
            freestylePhoto.setPath(cropPath);
            mFreeStyleView.loadBitmaps();
        }
        else if (requestCode == 66 && Activity.RESULT_OK == resultCode)
        {
            // A result for request code 66 is handled the same way, using the MOSAIC_PATH extra.
            String mosaicPath = data.getStringExtra("MOSAIC_PATH");
            PhotoEditState freestylePhoto = mFreeStyleView.getCurrentPhoto();
            if (freestylePhoto == null)
            {
                return;
            }
            freestylePhoto.setPath(mosaicPath);
            mFreeStyleView.loadBitmaps();
        }
        else if (requestCode == 34 || requestCode == 39)
        {
            // Request codes 34 and 39 reload the background groups whatever the result code; if a
            // group name comes back, that group is shown.
            if (freestyleBgMenu != null)
            {
                freestyleBgMenu.loadGroups();

                if (data != null)
                {
                    String groupName = data.getStringExtra("key_use_group");
                    if (groupName != null)
                    {
                        freestyleBgMenu.showGroupByName(groupName);
                    }
                }
            }
        }
        else if (requestCode == 33 && Activity.RESULT_OK == resultCode)
        {
            if (stickerMenuView != null)
            {
                stickerMenuView.setData();
                String groupName = data.getStringExtra("key_use_group");
                if (groupName != null)
                {
                    stickerMenuView.setSelectPager(groupName);
                }
            }
        }
        else if (requestCode == 35)
        {
            if (stickerTextMenuView != null)
            {
                // Request code 35 hands a font to the text panel even when none came back, passing
                // null in that case.
                FontEntity fontEntity = data != null ? data.<FontEntity>getParcelableExtra("key_use_font") : null;
                stickerTextMenuView.useFontEntity(fontEntity);
            }
        }
        else if (requestCode == 36 && Activity.RESULT_OK == resultCode)
        {
            if (freestyleFrameMenu != null)
            {
                if (data != null)
                {
                    FrameBean.Frame frame = data.getParcelableExtra("key_use_frame");
                    freestyleFrameMenu.useFrame(frame);
                }
            }
        }
        else if (requestCode == 81 && Activity.RESULT_OK == resultCode)
        {
            if (data != null)
            {
                // The photo picked under request code 81 is forwarded to the cutout editor under
                // request code 82.
                Photo photo = data.getParcelableExtra("key_selected_photo");
                if (photo != null)
                {
                    PhotoIntents.openCutoutEditor(this, photo.getData(), 1, 82);
                }
            }
        }
        else if (requestCode == 82 && Activity.RESULT_OK == resultCode)
        {
            // Posts the HolderFactory event, then, if the sticker count is below the cap of 25,
            // adds the cutout as a sticker with id 0, which onSelectedSticker loads with its flag
            // set to true, and switches the panel to page 0.
            MainThreadBus.getInstance().post(HolderFactory.create());
            if (mStickerView.getStickerCount() < 25)
            {
                String cropPath = data.getStringExtra("CUTOUT_PATH");
                onSelectedSticker(new IdNamePair(0, cropPath));
                if (stickerMenuView != null)
                {
                    stickerMenuView.setSelectPager(0);
                }
            }
        }
        else if (requestCode == 51 && Activity.RESULT_OK == resultCode)
        {
            if (data != null)
            {
                Photo photo = data.getParcelableExtra("key_selected_photo");
                if (photo != null)
                {
                    // The picked picture goes to the front of the blur list unless it is already
                    // there, then goes to the background menu.
                    if (!mBackgroundBlurPictures.contains(photo.getData()))
                    {
                        mBackgroundBlurPictures.add(0, photo.getData());
                    }
                    freestyleBgMenu.onImagePicked(photo.getData());
                }
            }
        }
        else if (requestCode == 52 && (resultCode == Activity.RESULT_OK) && data != null)
        {
            if (freestyleAddMenu != null)
            {
                // With a multiple selection the first clip item's URI is used; otherwise the
                // single data URI is used.
                String path = PhotoPaths.getPathFromUri(this, data.getClipData() != null
                        ? data.getClipData().getItemAt(0).getUri() : data.getData());
                freestyleAddMenu.onGoogleGalleryResult(path);
            }
        }
    }

    @Override
    public void onDataChange()
    {
        // On a media change the collage view checks its photos and the add menu, if created,
        // refreshes.
        mFreeStyleView.checkPhotoExists();
        if (freestyleAddMenu != null)
        {
            freestyleAddMenu.onDataChange();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        // Each animator frame writes its value into topMargin and reapplies the params, which
        // moves the bar.
        mActionBarLayoutParams.topMargin = (int) animation.getAnimatedValue();
        mActionBar.setLayoutParams(mActionBarLayoutParams);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // A press on the root view first closes the color picker. Then the menu switcher, and
        // after it the sticker panel, get to handle the press like a back press. Returning true
        // consumes the press once either closes something; other actions and unhandled presses
        // return false.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                if (colorPickerView.isShown())
                {
                    onColorPickerEnd();
                }
                if (menuManager.onBackPressed())
                {
                    return true;
                }
                if (stickerFunctionView != null && stickerFunctionView.onBackPressed())
                {
                    return true;
                }
                break;
        }

        return false;
    }

    @Override
    public void onClick(View v)
    {
        // Clicks that ClickThrottle rejects are ignored completely.
        if (!ClickThrottle.isClickAllowed())
        {
            return;
        }

        int id = v.getId();
        if (id == R.id.back_btn)
        {
            onBackPressed();
        }
        else if (id == R.id.save_btn)
        {
            // An open sticker panel is hidden before the collage is rendered.
            if (stickerFunctionView != null && stickerFunctionView.isShow())
            {
                stickerFunctionView.hide(false);
            }
            savePic();
        }
        else if (id == R.id.random_layout_btn)
        {
            // Applies a random template for the current photo count and reloads the layout menu so
            // its list matches.
            mFreeStyleView.setTemplate(TemplateHelper.get()
                    .getRandomTemplate(mFreeStyleView.getFreestylePhotos().size()));
            if (freestyleLayoutMenu != null)
            {
                freestyleLayoutMenu.loadTemplates();
            }
        }
        else if (id == R.id.edit_text_btn)
        {
            // Resets the field to the current sticker's text and closes the keyboard.
            // onKeyboardHidden then finds text equal to the sticker's and returns, or, with no
            // text sticker, an empty field, so the edit is discarded.
            StickerItem2 currentSticker = mStickerView.getCurrentSticker();
            if (currentSticker instanceof TextSticker)
            {
                String text = ((TextSticker) currentSticker).getText();
                if (!TextUtils.isEmpty(text))
                {
                    mEditText.setText(text);
                    mEditText.setSelection(text.length());
                }
            }
            else
            {
                mEditText.setText("");
            }
            KeyboardUtils.hideKeyboard(mEditText, this);
        }
        else if (id == R.id.edit_ok_btn)
        {
            // Closing the keyboard is what commits the edit, since onKeyboardHidden applies the
            // typed text.
            KeyboardUtils.hideKeyboard(mEditText, this);
        }
        else if (id == R.id.btn_add)
        {
            showAddMenu(0);
        }
        else if (id == R.id.btn_layout)
        {
            if (freestyleLayoutMenu == null)
            {
                freestyleLayoutMenu = new FreestyleLayoutMenu(this, mFreeStyleView);
            }
            menuManager.show(freestyleLayoutMenu);
        }
        else if (id == R.id.btn_ratio)
        {
            if (freestyleRatioMenu == null)
            {
                freestyleRatioMenu = new RatioMenu(this);
            }
            menuManager.show(freestyleRatioMenu);
        }
        else if (id == R.id.btn_border)
        {
            if (freestyleBorderMenu == null)
            {
                freestyleBorderMenu = new FreestyleBorderMenu(this, mFreeStyleView);
            }
            menuManager.show(freestyleBorderMenu);
        }
        else if (id == R.id.btn_bg)
        {
            if (freestyleBgMenu == null)
            {
                freestyleBgMenu = new FreestyleBgMenu(this, freestyleParentView);
            }
            menuManager.show(freestyleBgMenu);
        }
        else if (id == R.id.btn_filter)
        {
            showFilterMenu(1);
        }
        else if (id == R.id.btn_sticker)
        {
            showStickerFunctionView(true);
        }
        else if (id == R.id.btn_draw)
        {
            if (freestyleDrawMenu == null)
            {
                freestyleDrawMenu = new FreestyleDrawMenu(this, drawView);
            }
            menuManager.show(freestyleDrawMenu);
        }
        else if (id == R.id.btn_text)
        {
            // The same 25-sticker cap is checked in onSelectedSticker and for cutout results.
            if (mStickerView.getStickerCount() >= 25)
            {
                StorageUtils.showStorageFullDialog(this);
            }
            else
            {
                showEditLayout();
            }
        }
        else if (id == R.id.btn_frame)
        {
            if (freestyleFrameMenu == null)
            {
                freestyleFrameMenu = new FreestyleFrameMenu(this, freestyleFrameView);
            }
            menuManager.show(freestyleFrameMenu);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes the color picker, then lets the sticker panel and then the menu
        // switcher handle it. The exit dialog appears only when neither does.
        if (colorPickerView.isShown())
        {
            onColorPickerEnd();
        }
        if (stickerFunctionView != null && stickerFunctionView.onBackPressed())
        {
            return;
        }
        if (menuManager.onBackPressed())
        {
            return;
        }
        showExitDialog(new EmptyDialogHelper()
        {
            @Override
            public void noOp()
            {
                // The result is set before finishing so the caller receives the current photo
                // list. super.onBackPressed is called directly, because calling this override
                // again would only reopen the dialog.
                setBackData();
                FreestyleActivity.super.onBackPressed();
            }
        });
    }

    private void setBackData()
    {
        ArrayList<Photo> selectedPhotos = getSelectPhotos();
        Intent data = new Intent();
        data.putParcelableArrayListExtra("key_selected_photo", selectedPhotos);
        setResult(Activity.RESULT_OK, data);
    }

    @Override
    public void onColorPicker(int color)
    {
        // Transparent is ignored. Other colors go to the border or background menu, whichever is
        // showing, and are dropped when neither is.
        if (color != Color.TRANSPARENT)
        {
            if (menuManager.isShowing(freestyleBorderMenu))
            {
                freestyleBorderMenu.onBorderColorSelected(color);
            }
            else if (menuManager.isShowing(freestyleBgMenu))
            {
                freestyleBgMenu.setColor(color);
            }
        }
    }

    public void onColorPickerStart()
    {
        // The sticker and draw layers stay hidden while the picker works on a bitmap taken from
        // the collage view; onColorPickerEnd shows them again.
        findViewById(R.id.sticker_view).setVisibility(View.GONE);
        findViewById(R.id.draw_view).setVisibility(View.GONE);
        colorPickerView.setVisibility(View.VISIBLE);
        colorPickerView.setCurrentBitmap(mFreeStyleView.createColorPickerBitmap());
        colorPickerView.reset();
    }

    @Override
    public void onColorPickerEnd()
    {
        findViewById(R.id.sticker_view).setVisibility(View.VISIBLE);
        findViewById(R.id.draw_view).setVisibility(View.VISIBLE);
        colorPickerView.setVisibility(View.GONE);
    }

    private void savePic()
    {
        // Saving is refused when the reported available storage is 50,000,000 or less.
        if (StorageUtils.getAvailableStorageSize() <= 50_000_000)
        {
            ToastUtils.showLong(this, R.string.editor_save_failed_short_space);
            return;
        }
        processing(true);

        // The current selections on both views are cleared before drawing.
        mFreeStyleView.setCurrentLayoutNull();
        mStickerView.setHandlingSticker(null);

        final String extension = PhotoPaths.getCommonExtension(getSelectPhotos());
        int maxSize = AppSettings.getInstance().getExportMaxSize();
        // Scales the parent view so its width becomes the export size. For example, maxSize 2048
        // and a 1024 by 1365 view give scale 2 and a 2048 by 2730 bitmap.
        float scale = (float) maxSize / freestyleParentView.getWidth();
        final Bitmap bitmap = Bitmap.createBitmap(maxSize, (int) (scale * freestyleParentView.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Every extension except PhotoPaths.IMAGE_EXTENSIONS[2] gets a white fill; for that one,
        // the new ARGB_8888 bitmap keeps its transparent pixels.
        if (!extension.equals(PhotoPaths.IMAGE_EXTENSIONS[2]))
        {
            canvas.drawColor(Color.WHITE);
        }
        canvas.scale(scale, scale);
        freestyleParentView.draw(canvas);

        // Only the file write runs on the background executor; the bitmap has already been drawn
        // on the main thread.
        BackgroundExecutor.getExecutor().execute(new Runnable()
        {
            @Override
            public void run()
            {
                ImageSaver.saveBitmap(FreestyleActivity.this, bitmap, freestyleParams.getOutputPath(), extension, new SaveCallback()
                {
                    @Override
                    public void onSaveFinished(final boolean success, final String path)
                    {
                        // The callback switches back to the UI thread before touching views, and
                        // clears the processing state on both success and failure.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                processing(false);

                                if (!success || path == null)
                                {
                                    ToastUtils.showLong(FreestyleActivity.this, R.string.editor_save_failed);
                                    return;
                                }

                                final List<String> list = new ArrayList<>();
                                list.add(path);
                                // The save listener receives a one-element list with the saved
                                // path before sharing starts.
                                if (freestyleParams.getSaveListener() != null)
                                {
                                    freestyleParams.getSaveListener().onSaved(list);
                                }

                                IGoShareDelegate shareDelegate = freestyleParams.getShareDelegate();
                                Runnable runnable = new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        ShareActivity.openActivity(FreestyleActivity.this,
                                                new ShareParams()
                                                        .setImagePaths(list)
                                                        .setHomeDelegate(freestyleParams.getHomeDelegate())
                                        );
                                    }
                                };
                                // A share delegate decides when to run the runnable; without one,
                                // ShareActivity opens immediately.
                                if (shareDelegate != null)
                                {
                                    shareDelegate.proceed(FreestyleActivity.this, runnable);
                                }
                                else
                                {
                                    runnable.run();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Reloads sticker data and background groups, for whichever of the two menus has been created.
     */
    @Subscribe
    public void onResourceUpdate(ResourceUpdateEvent holder)
    {
        if (stickerMenuView != null)
        {
            stickerMenuView.setData();
        }

        if (freestyleBgMenu != null)
        {
            freestyleBgMenu.loadGroups();
        }
    }

    @Override
    public void onCameraResult(Photo photo)
    {
        if (freestyleAddMenu != null)
        {
            freestyleAddMenu.onCameraResult(photo);
        }
    }

    @Override
    protected boolean isRegisterAppBus()
    {
        return true;
    }

    @Subscribe
    public void onSelectedSticker(IdNamePair sticker)
    {
        // Enforces the 25-sticker cap. Otherwise the sticker is loaded from its name, with the
        // flag true for id 0, recorded as recent, and a StickerRecentEvent is posted.
        if (mStickerView.getStickerCount() >= 25)
        {
            StorageUtils.showStorageFullDialog(this);
        }
        else
        {
            ImageLoader.addStickerFromUrl(this, mStickerView, sticker.getName(),
                    sticker.getId() == 0);
            StickerUtils.addRecentSticker(sticker);
            MainThreadBus.getInstance().post(new StickerRecentEvent());
        }
    }

    @Subscribe
    public void onSelectedFrame(FrameHolder holder)
    {
        if (freestyleFrameMenu != null)
        {
            freestyleFrameMenu.useFrame(holder.getFrame());
        }
    }

    @Subscribe
    public void onFrameRefresh(FrameRefreshEvent holder)
    {
        if (freestyleFrameMenu != null)
        {
            freestyleFrameMenu.onFrameRefresh();
        }
    }

    @Override
    public void onDownloadStart(String url)
    {

    }

    @Override
    public void onDownloadProgress(String url, long downloaded, long total)
    {

    }

    @Override
    public void onDownloadEnd(String url, int result)
    {
        // Only a result of 0 for a URL the sticker menu recognizes refreshes its data and selects
        // that URL's page.
        if (result == 0)
        {
            if (stickerMenuView != null && stickerMenuView.isSticker(url))
            {
                stickerMenuView.setData();
                stickerMenuView.setSelectPager(url);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Listeners are removed and downloads cancelled. Draw history is cleared. Editor caches
        // are deleted on the background executor, and super.onDestroy runs last.
        PhotoMediaLoader.getInstance().removeListener(this);
        DownloadManager.removeListener(this);
        DownloadManager.cancelAll();
        KeyboardVisibilityMonitor.unregister(this);
        // clear draw history cache
        DrawHistory.getInstance().clear();
        BackgroundExecutor.getExecutor().execute(new Runnable()
        {
            @Override
            public void run()
            {
                StorageUtils.clearEditorCaches();
            }
        });
        super.onDestroy();
    }
}

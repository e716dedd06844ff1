/*
 * Hosts the photo editor screen: it loads a picture from the path in EditorParams, shows it under
 * a sticker layer, and hands edit tools to fragments and popups. Each change goes onto the shared
 * HistoryManager as a command, and undo/redo replay those commands onto the views. Pixel edits are
 * written to timestamped cache files, so the image history is a chain of file paths that
 * loadBitmap reloads. Saving renders the sticker view at the bitmap's width, writes the result in
 * the background, then opens the share screen. The order is bindView, then initView, then
 * loadBitmap, and finally onDestroy, which clears history and deletes the cache folders.
 */
package com.tormero.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatEditText;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.transition.Transition;
import com.squareup.otto.Subscribe;
import com.lb.library.ClickThrottle;
import com.lb.library.ScreenUtils;
import com.lb.library.KeyboardUtils;
import com.lb.library.ToastUtils;
import com.lb.library.FileUtils;
import com.lb.library.BackgroundExecutor;
import com.tormero.download.DownloadListener;
import com.tormero.download.DownloadManager;
import com.tormero.event.MainThreadBus;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.base.BaseEditorActivity;
import com.tormero.photoeditor.base.BaseFragment;
import com.tormero.photoeditor.entity.FontEntity;
import com.tormero.photoeditor.entity.FrameBean;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.fragment.BlurFragment;
import com.tormero.photoeditor.fragment.CropFragment;
import com.tormero.photoeditor.fragment.CutoutFragment;
import com.tormero.photoeditor.fragment.DecorateFragment;
import com.tormero.photoeditor.fragment.DrawFragment;
import com.tormero.photoeditor.fragment.FitFragment;
import com.tormero.photoeditor.fragment.FrameFragment;
import com.tormero.photoeditor.fragment.GpuFilterFragment;
import com.tormero.photoeditor.fragment.HDRFragment;
import com.tormero.photoeditor.fragment.MirrorFragment;
import com.tormero.photoeditor.fragment.MosaicFragment;
import com.tormero.photoeditor.fragment.OverlayFragment;
import com.tormero.photoeditor.fragment.PosterFragment;
import com.tormero.photoeditor.dialog.EmptyDialogHelper;
import com.tormero.photoeditor.manager.IGoShareDelegate;
import com.tormero.photoeditor.manager.PhotoSelectListener;
import com.tormero.photoeditor.manager.media.PhotoPaths;
import com.tormero.photoeditor.manager.params.EditorParams;
import com.tormero.photoeditor.manager.params.PhotoSelectParams;
import com.tormero.photoeditor.manager.params.ShareParams;
import com.tormero.photoeditor.manager.save.ImageSaver;
import com.tormero.photoeditor.manager.save.SaveCallback;
import com.tormero.photoeditor.manager.save.SdCardSaveHelper;
import com.tormero.photoeditor.model.photo.FontDao;
import com.tormero.photoeditor.model.filter.AutoFixFilter;
import com.tormero.photoeditor.model.filter.GlImageProcessor;
import com.tormero.photoeditor.model.holder.HolderFactory;
import com.tormero.photoeditor.model.holder.IdNamePair;
import com.tormero.photoeditor.model.holder.StickerUsedEvent;
import com.tormero.photoeditor.model.holder.ResourceUpdateEvent;
import com.tormero.photoeditor.model.history.Command;
import com.tormero.photoeditor.model.history.FrameCommand;
import com.tormero.photoeditor.model.history.HistoryManager;
import com.tormero.photoeditor.model.history.ImageChangeCommand;
import com.tormero.photoeditor.model.history.MatrixCommand;
import com.tormero.photoeditor.model.history.StickerAddCommand;
import com.tormero.photoeditor.model.history.StickerRemoveCommand;
import com.tormero.photoeditor.model.history.TextCommand;
import com.tormero.photoeditor.popup.BlurPopup;
import com.tormero.photoeditor.ui.sticker.StickerMenuView;
import com.tormero.photoeditor.ui.sticker.StickerPanel;
import com.tormero.photoeditor.ui.sticker.StickerTextMenuView;
import com.tormero.photoeditor.utils.BitmapUtils;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.utils.AppSettings;
import com.tormero.photoeditor.utils.KeyboardVisibilityMonitor;
import com.tormero.photoeditor.utils.PhotoIntents;
import com.tormero.photoeditor.utils.StorageUtils;
import com.tormero.photoeditor.utils.StoragePaths;
import com.tormero.photoeditor.view.CustomHorizontalScrollView;
import com.tormero.photoeditor.view.EditFrameLayout;
import com.tormero.photoeditor.view.editor.PhotoGestureController;
import com.tormero.photoeditor.view.editor.frame.FrameView;
import com.tormero.photoeditor.view.sticker.StickerListener;
import com.tormero.photoeditor.view.sticker.StickerUtils;
import com.tormero.photoeditor.view.sticker.StickerView;
import com.tormero.photoeditor.view.sticker.TextSticker;
import com.tormero.photoeditor.view.sticker.base.StickerItem2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class PhotoEditorActivity extends BaseEditorActivity implements View.OnClickListener, View.OnTouchListener, DownloadListener, HistoryManager.StackChangeListener {

    /**
     * Path of the image now shown; after the first pixel edit it points at a cache file made by
     * getOutputFile, and undo/redo swap it between such files.
     */
    private String mCurrentPath;

    /**
     * Path the editor was opened with; loadBitmap compares against it to choose the bounded
     * decode, and saving takes its file extension from it.
     */
    private String mOriginalPath;

    /**
     * Bitmap now being edited; resetLayoutSize sizes the sticker view from its aspect ratio, and
     * saveCurrentBitmap uses its width as the export width.
     */
    private Bitmap mCurrentBitmap;

    /**
     * Shows the edited bitmap together with the selected frame; frame undo/redo sets frames on
     * this view directly.
     */
    private FrameView mImageCurrent;
    /**
     * Shows the untouched first load; it is revealed only while the compare area is pressed (see
     * onTouch).
     */
    private ImageView mImageSource;

    private View mAutoFixBtn;
    private View mUndoBtn;
    private View mRedoBtn;

    private FrameLayout toolbar;
    private View adBannerView;

    private View mToolbarBtns;
    private CustomHorizontalScrollView navigationBar;

    private EditFrameLayout mEditFrameLayout;

    private PhotoGestureController gestureViewBinder;

    private StickerMenuView stickerMenuView;

    private StickerTextMenuView stickerTextMenuView;

    private StickerView mStickerView;

    private BlurPopup blurPopup;

    /**
     * The sticker panel that is active now, either stickerMenuView or stickerTextMenuView; the
     * show methods use it to hide a panel only when that panel is the active one.
     */
    private StickerPanel stickerFunctionView;

    private MatrixCommand stickerDragOperation; // used to save the drag operation applied to a sticker.

    private AppCompatEditText mEditText;
    private View mEditTextLayout;
    private ImageView mEditOkBtn;

    private EditorParams editorParams;

    /**
     * Sticker group from the params; with mode 2 it opens the decorate tool on that group after
     * the first load.
     */
    private String mUseGroupName;

    private int mResourceType;

    /**
     * Filled from EditorParams.getOutputPath and compared with tool names after the first load to
     * open that tool directly.
     */
    private String openFunctionName;


    /**
     * Builds a unique cache file name from the current time in milliseconds and creates the editor
     * cache folder first if it is missing; onDestroy deletes the whole folder.
     */
    private File getOutputFile() {
        final String fileName = "cache" + System.currentTimeMillis() + ".tmp";
        if (!StoragePaths.getEditorCacheDir().exists()) {
            StoragePaths.getEditorCacheDir().mkdirs();
        }
        return new File(StoragePaths.getEditorCacheDir(), fileName);
    }

    /**
     * Wires the views, undo/redo, and the sticker callbacks, then starts the first image load;
     * bindView calls it once, after the paths are known.
     */
    private void initView() {
        toolbar = findViewById(R.id.layout_toolbar);
        adBannerView = findViewById(R.id.adView);
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        mToolbarBtns = findViewById(R.id.layout_buttons);
        navigationBar = findViewById(R.id.navigation_bar);
        // Runs once after the first layout, when the bar has a width: the listener removes itself,
        // scrolls to the end, then calls scrollToStart with a 1000 ms argument.
        navigationBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                navigationBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                navigationBar.scrollToEnd();
                navigationBar.scrollToStart(1000L);
            }
        });

        // Undo and redo start disabled at 0.4 alpha, the same look onStackChanged gives an empty
        // stack.
        mUndoBtn = findViewById(R.id.btn_undo);
        mUndoBtn.setOnClickListener(this);
        mUndoBtn.setEnabled(false);
        mUndoBtn.setAlpha(0.4f);

        mRedoBtn = findViewById(R.id.btn_redo);
        mRedoBtn.setOnClickListener(this);
        mRedoBtn.setEnabled(false);
        mRedoBtn.setAlpha(0.4f);

        // Registered before any command is pushed, so every stack change reaches onStackChanged.
        HistoryManager.getInstance().setListener(this);

        mEditFrameLayout = findViewById(R.id.layout_edit);
        // When the edit area changes size, the sticker view is fitted to the bitmap again.
        mEditFrameLayout.setOnViewSizeChangeListener(new EditFrameLayout.OnViewSizeChangeListener() {
            @Override
            public void onViewSizeChanged(int width, int height) {
                resetLayoutSize();
            }
        });

        // mStickerView is assigned inside the argument list, so it is set before the listener call
        // below uses it.
        gestureViewBinder = PhotoGestureController.create((FrameLayout) findViewById(R.id.layout_sticker_background),
                mStickerView = findViewById(R.id.view_sticker), true, true, false);

        mStickerView.setOnStickerOperationListener(new StickerListener() {
            @Override
            public void onStickerTouch(MotionEvent event) {
                showStickerFunctionView(false);
                showTextStickerFunctionView(false);
            }

            @Override
            public void onStickerSelected(StickerItem2 sticker) {
                showTextStickerFunctionView(false);
                HistoryManager.getInstance().push(new StickerRemoveCommand(sticker));
            }

            @Override
            public void onStickerDown(StickerItem2 sticker) {
                if (sticker instanceof TextSticker) {
                    showTextStickerFunctionView(true);
                }
                HistoryManager.getInstance().push(new StickerAddCommand(sticker));
            }

            @Override
            public void onStickerUp(StickerItem2 sticker) {
                showTextStickerFunctionView(sticker instanceof TextSticker);
                stickerDragOperation = new MatrixCommand(sticker);
                stickerDragOperation.setStartMatrix(sticker.getMatrix());
            }

            @Override
            public void onStickerFlip(StickerItem2 sticker) {
                if (sticker instanceof TextSticker) {
                    showTextStickerFunctionView(true);
                    showEditLayout();
                }
            }

            @Override
            public void onStickerDelete(StickerItem2 sticker) {
                stickerDragOperation.setEndMatrix(sticker.getMatrix());
                HistoryManager.getInstance().push(stickerDragOperation);
            }

            @Override
            public void onStickerCopy(StickerItem2 sticker) {
                stickerDragOperation.setEndMatrix(sticker.getMatrix());
                HistoryManager.getInstance().push(stickerDragOperation);
            }
        });

        mImageCurrent = findViewById(R.id.layout_image_current);
        mImageSource = findViewById(R.id.image_source);

        mEditTextLayout = findViewById(R.id.layout_edit_text);
        // Returning true consumes every touch on the text-entry overlay, so touches do not reach
        // the stickers or toolbar beneath it.
        mEditTextLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mEditOkBtn = findViewById(R.id.btn_ok);
        findViewById(R.id.btn_edit_back).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        mEditText = findViewById(R.id.text_edit);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The OK button is shown only while the field holds text; empty input cannot be
                // confirmed this way.
                mEditOkBtn.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The first load passes true, which later sets the compare image, registers the keyboard
        // listener, and may open a start tool.
        loadBitmap(mCurrentPath, true);

        mAutoFixBtn = findViewById(R.id.btn_autofix);
        mAutoFixBtn.setOnClickListener(this);
        findViewById(R.id.image_source_click).setOnTouchListener(this);

        // Gets download results so the sticker menu can refresh when a sticker pack finishes;
        // onDestroy removes the listener.
        DownloadManager.addListener(this);
    }


    /**
     * Starts the editor for a result with the params parcelled under EditorParams.TAG;
     * overridePendingTransition(0, 0) turns off the open animation.
     */
    public static void openActivity(Activity activity, int requestCode, EditorParams params) {
        Intent intent = new Intent(activity, PhotoEditorActivity.class);
        intent.putExtra(EditorParams.TAG, params);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Uses keyboard visibility as the text-entry lifecycle: showing the keyboard opens the input
     * overlay, and hiding it commits the typed text to a sticker.
     */
    private void setSoftKeyBoardListener() {
        KeyboardVisibilityMonitor.register(this, new KeyboardVisibilityMonitor.KeyboardCallback() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                // Keyboard events are ignored while a fragment occupies fragment_container, so
                // a fragment's own text input does not open this editor overlay.
                if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null) {
                    return;
                }
                // The sticker being edited is hidden, and the overlay is padded by the keyboard
                // height so it sits just above the keyboard.
                mStickerView.setHideCurrentTextSticker(true);
                mEditTextLayout.setPadding(0, 0, 0, keyboardHeight);
                mEditTextLayout.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null) {
                    return;
                }

                mStickerView.setHideCurrentTextSticker(false);
                mEditTextLayout.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                // Hiding with an empty field changes nothing, and no history is recorded.
                Editable text = mEditText.getText();
                if (TextUtils.isEmpty(text)) {
                    return;
                }

                StickerItem2 sticker = mStickerView.getCurrentSticker();
                if (sticker instanceof TextSticker) {
                    String newText = mEditText.getText().toString();
                    TextSticker textSticker = (TextSticker) sticker;
                    String oldText = textSticker.getText();
                    // Unchanged text returns early, so no empty TextCommand goes onto the stack.
                    if (newText.equals(oldText)) {
                        return;
                    }

                    TextCommand command = new TextCommand(textSticker);
                    // The state must be captured before setText and relayout; otherwise undo would
                    // restore the new text instead of the old.
                    command.captureBefore();

                    textSticker.setText(mEditText.getText().toString()).layoutText();
                    mStickerView.invalidate();
                    command.captureAfter();
                    HistoryManager.getInstance().push(command);
                } else {
                    // With no text sticker selected, the typed text becomes a new sticker built by
                    // createTextStickerWithColor.
                    mStickerView.addSticker(createTextStickerWithColor(mEditText.getText().toString()));
                }
            }
        });
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        editorParams = getIntent().getParcelableExtra(EditorParams.TAG);
        if (editorParams == null) {
            finish();
            return;
        }

        // The URI's path is preferred over the plain path; both fields get the same value, so the
        // first loadBitmap takes the original-file branch. One of the two must be set, because
        // loadBitmap calls path.equals.
        if (editorParams.getUri() != null) {
            mOriginalPath = editorParams.getUri().getPath();
            mCurrentPath = editorParams.getUri().getPath();
        } else if (editorParams.getPath() != null) {
            mOriginalPath = editorParams.getPath();
            mCurrentPath = editorParams.getPath();
        }
        // Mode and source tag together decide whether the decorate tool opens after the first load
        // (mode 2 with a non-empty tag).
        mResourceType = editorParams.getMode();
        mUseGroupName = editorParams.getSourceTag();

        openFunctionName = editorParams.getOutputPath();

        initView();
    }

    /**
     * Builds a centred 24-size text sticker in the first available font from FontDao; it needs at
     * least one available font, because get(0) on an empty list throws.
     */
    public TextSticker createTextStickerWithColor(String text){
        TextSticker textSticker = new TextSticker(this, 0);
        textSticker.setText(text)
                .setTextSize(24.0f)
                .setAlignment(Layout.Alignment.ALIGN_CENTER);

        FontEntity entity = FontDao.getInstance().queryAllAvailable().get(0);
        textSticker.setFont(entity);
        textSticker.layoutText();

        return textSticker;
    }


    public Bitmap getCurrentBitmap() {
        return mCurrentBitmap;
    }

    public FrameBean.Frame getCurrentFrame() {
        return mImageCurrent.getFrame();
    }

    public String getCurrentPath() {
        return mCurrentPath;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_photo_editor;
    }

    public void hideOperationBar() {
        if (mToolbarBtns != null) {
            mToolbarBtns.setVisibility(View.INVISIBLE);
        }
        if (navigationBar != null) {
            navigationBar.setVisibility(View.INVISIBLE);
        }
        if (adBannerView != null) {
            adBannerView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected boolean isRegisterAppBus() {
        return true;
    }

    /**
     * Loads a bitmap into mCurrentBitmap and refits the layout, showing a progress state until it
     * is done. The original file is decoded at a bounded size by Glide, and failure there closes
     * the editor. Any other path is a cache file from a pixel edit; it is decoded in the
     * background, and failure only ends the progress state.
     */
    public void loadBitmap(final String path, final boolean isInitialLoad) {
        processing(true);

        if (path.equals(mOriginalPath)) {
            // Reads only the image bounds, then swaps width and height when EXIF says the photo is
            // rotated 90 or 270 degrees, so the bounds match the upright picture. If EXIF cannot
            // be read, the raw bounds are used.
            int width = 0, height = 0;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            try {
                ExifInterface exifInterface = new ExifInterface(path);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    width = options.outHeight;
                    height = options.outWidth;
                } else {
                    width = options.outWidth;
                    height = options.outHeight;
                }
            } catch (IOException e) {
                e.printStackTrace();
                width = options.outWidth;
                height = options.outHeight;
            }

            // Chooses the request size for the Glide target. Example: limit 4096, screen 1080,
            // EXIF-rotated 4000x3000 photo, so width 3000 and height 4000. 3000 > 1080 gives
            // targetWidth 3000, then height > width gives (1, 4000). A 800x600 photo stays at
            // (1080, 1).
            int maxTextureSize = AppSettings.getInstance().getExportMaxSize();
            int screenWidth = Math.min(maxTextureSize, ScreenUtils.getScreenWidth(this));
            int targetWidth = screenWidth, targetHeight = 1;
            if (width > screenWidth) {
                targetWidth = Math.min(width, maxTextureSize);
                // Tall images at the largest texture size are bounded by height instead of width.
                if (maxTextureSize == 4096 && height > width) {
                    targetHeight = Math.min(height, maxTextureSize);
                    targetWidth = 1;
                } else {
                    targetHeight = 1;
                }
            }

            // Caching is turned off in both the disk and the memory cache, so every load decodes
            // the file again.
            Glide.with(this).asBitmap().load(path)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>(targetWidth, targetHeight) {

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            finish();
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                            // The path is set only after a successful decode, so on failure
                            // mCurrentPath keeps its old value before the activity finishes.
                            mCurrentPath = path;
                            mCurrentBitmap = resource;
                            if (isInitialLoad) {
                                // The first decode also becomes the compare image, and the
                                // keyboard listener is registered only then, so it is never
                                // registered twice.
                                mImageSource.setImageBitmap(mCurrentBitmap);
                                setSoftKeyBoardListener();
                            }

                            resetLayoutSize();
                            processing(false);

                            if (isInitialLoad) {
                                // Opens at most one tool at startup; the decorate group takes
                                // priority over the named tool, and unknown names open nothing.
                                if (mResourceType == 2 && !TextUtils.isEmpty(mUseGroupName)) {
                                    startFragment(DecorateFragment.create(mUseGroupName));
                                } else if (!TextUtils.isEmpty(openFunctionName)) {
                                    if (openFunctionName.equals("Filter")) {
                                        startFragment(GpuFilterFragment.create(0));
                                    } else if (openFunctionName.equals("Cutout")) {
                                        startFragment(new CutoutFragment());
                                    } else if (openFunctionName.equals("Mirror")) {
                                        startFragment(new MirrorFragment());
                                    } else if (openFunctionName.equals("Frame")) {
                                        startFragment(new FrameFragment());
                                    } else if (openFunctionName.equals("Poster")) {
                                        startFragment(new PosterFragment());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });
        } else {
            // mCurrentPath is set before the decode starts; the Glide submit().get() call blocks,
            // so it runs on the background executor, and the views are updated on the UI thread.
            mCurrentPath = path;
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        mCurrentBitmap = Glide.with(PhotoEditorActivity.this).asBitmap().load(mCurrentPath).submit().get();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resetLayoutSize();
                                processing(false);
                            }
                        });
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                processing(false);
                            }
                        });
                    }
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stores the picked document URI and then saves. If permission is still missing for the
        // target name, a toast asks the user to pick again and the name is cleared before
        // saveCurrentBitmap runs.
        if (requestCode == 8000) {
            if (data != null && data.getData() != null) {
                SdCardSaveHelper.saveDocumentUri(data.getData());
                if (SdCardSaveHelper.needsSafPermission(this, editorParams.getName())) {
                    ToastUtils.showShort(this, R.string.permission_please_select_again);
                    editorParams.setName(null);
                }
                saveCurrentBitmap();
            }
            return;
        }

        if (requestCode == 33 && Activity.RESULT_OK == resultCode) {
            if (stickerFunctionView != null) {
                stickerMenuView.setData();
                final String key = data.getStringExtra("key_use_group");
                if (key != null) {
                    stickerMenuView.setSelectPager(key);
                }
            }
        } else if (requestCode == 35) {
            if (stickerTextMenuView != null) {
                // With no result data, a null font is passed to the text panel.
                FontEntity entity = data != null ? (FontEntity) data.getParcelableExtra("key_use_font") : null;
                stickerTextMenuView.useFontEntity(entity);
            }
        } else if (requestCode == 81 && Activity.RESULT_OK == resultCode) {
            if (data != null) {
                Photo photo = data.getParcelableExtra("key_selected_photo");
                if (photo != null) {
                    // The chosen photo goes to the cutout editor, and its result comes back under
                    // request code 82.
                    PhotoIntents.openCutoutEditor(this, photo.getData(), 1, 82);
                }
            }
        } else if (requestCode == 82 && Activity.RESULT_OK == resultCode) {
            // Posts a fresh holder on the bus, then adds the cutout file as a sticker with id 0,
            // which makes addStickerFromUrl's last argument true. This happens only while fewer
            // than 25 stickers exist.
            MainThreadBus.getInstance().post(HolderFactory.create());
            if (mStickerView.getStickerCount() < 25) {
                final String path = data.getStringExtra("CUTOUT_PATH");
                onSelectedSticker(new IdNamePair(0, path));

                if (stickerMenuView != null) {
                    stickerMenuView.setSelectPager(0);
                }
            }
        } else if (requestCode == 49 && RESULT_OK == resultCode) {
            if (data != null && getCurrentBitmap() != null) {
                Photo photo = data.getParcelableExtra("key_selected_photo");
                if (photo != null) {
                    startFragment(OverlayFragment.create(photo));
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        if (stickerFunctionView != null && stickerFunctionView.onBackPressed()) {
            return;
        }

        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            if (fragment.onBack()) {
                return;
            } else {
                removeFragment(fragment);
                return;
            }
        }

        if (isChange) {
            showExitDialog(new EmptyDialogHelper() {
                @Override
                public void noOp() {
                    PhotoEditorActivity.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shorthand that records the new bitmap without state; the auto-fix button calls the
     * two-argument form with true.
     */
    public void onBitmapChanged(Bitmap bitmap) {
        onBitmapChanged(bitmap, false);
    }

    /**
     * Shows the new bitmap at once, writes it as JPEG to a new cache file in the background, and
     * then, on the UI thread, pushes an ImageChangeCommand from the current path to the new one.
     * The command is built before mCurrentPath is reassigned, so undo points at the previous file.
     * A null bitmap closes the editor.
     */
    public void onBitmapChanged(final Bitmap bitmap, final boolean withState) {
        if (bitmap == null) {
            finish();
            return;
        }
        mCurrentBitmap = bitmap;
        resetLayoutSize();
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final File file = getOutputFile();
                BitmapUtils.saveBitmap(bitmap, file, Bitmap.CompressFormat.JPEG, false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final String newPath = file.getPath();
                        ImageChangeCommand command = new ImageChangeCommand(mCurrentPath, newPath);
                        HistoryManager.getInstance().pushWithState(command, withState);
                        mCurrentPath = newPath;
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Click throttling drops clicks that come too quickly one after another.
        if (!ClickThrottle.isClickAllowed()) {
            return;
        }

        int id = v.getId();
        // A view with no id is handled like the close button.
        if (id == R.id.btn_close || id == View.NO_ID) {
            onBackPressed();
        } else if (id == R.id.btn_save) {
            if (stickerFunctionView != null && stickerFunctionView.isShow()) {
                stickerFunctionView.hide(false);
            }

            // API 30 and later, or targets that need no document permission, save directly;
            // otherwise a document-tree dialog is shown, and the 8000 branch of onActivityResult
            // stores the picked URI and then saves.
            if (com.lb.library.VersionUtil.isAtLeast(30) || !SdCardSaveHelper.needsSafPermission(this, editorParams.getName())) {
                saveCurrentBitmap();
            } else {
                SdCardSaveHelper.showDocumentTreeDialog(this);
            }
        } else if (id == R.id.btn_autofix) {
            // Auto-fix runs the filter on the current bitmap synchronously on the UI thread,
            // records the result with state, and disables the button until undo re-enables it.
            final AutoFixFilter filter = new AutoFixFilter();
            GlImageProcessor processor = new GlImageProcessor(this);
            processor.setBitmap(mCurrentBitmap);
            processor.setFilter(filter);
            Bitmap retBitmap = processor.processCurrent();

            onBitmapChanged(retBitmap, true);

            v.setEnabled(false);
            v.setAlpha(0.4f);
        } else if (id == R.id.btn_edit_back) {
            // Back from text entry puts the field back to the selected sticker's text (or empty)
            // before hiding the keyboard, so the keyboard-hidden commit sees no change.
            StickerItem2 currentSticker = mStickerView.getCurrentSticker();
            if (currentSticker instanceof TextSticker) {
                String text = ((TextSticker) currentSticker).getText();
                if (!TextUtils.isEmpty(text)) {
                    mEditText.setText(text);
                    mEditText.setSelection(text.length());
                }
            } else {
                mEditText.setText("");
            }
            KeyboardUtils.hideKeyboard(mEditText, this);
        } else if (id == R.id.btn_ok) {
            KeyboardUtils.hideKeyboard(mEditText, this);
        } else if (id == R.id.btn_undo) {
            // Undo applies the before-side of the popped command: add and remove pass the opposite
            // restore codes to the ones redo uses, a transform returns to its start matrix, text
            // returns to its before state, an image change reloads the old file, and a frame
            // change restores the old frame.
            Command command = HistoryManager.getInstance().undo();
            if (command instanceof StickerAddCommand) {
                mStickerView.restore(((StickerAddCommand) command).getSticker(), 1, null);
            } else if (command instanceof StickerRemoveCommand) {
                mStickerView.restore(((StickerRemoveCommand) command).getSticker(), 0, null);
            } else if (command instanceof MatrixCommand) {
                MatrixCommand matrixCommand = (MatrixCommand) command;
                mStickerView.restore(matrixCommand.getSticker(), 2, matrixCommand.getStartMatrix());
            } else if (command instanceof TextCommand) {
                TextCommand textCommand = (TextCommand) command;
                textCommand.getSticker().applyState(textCommand.getBefore());
                mStickerView.invalidate();
            } else if (command instanceof ImageChangeCommand) {
                ImageChangeCommand changeCommand = (ImageChangeCommand) command;
                loadBitmap(changeCommand.getOldPath(), false);

                // The button is re-enabled only when the undone command's new-path hash equals
                // HistoryManager's saved hash.
                if (changeCommand.getNewPath().hashCode() == HistoryManager.getInstance().getSavedHash()) {
                    mAutoFixBtn.setAlpha(1.0f);
                    mAutoFixBtn.setEnabled(true);
                }
            } else if (command instanceof FrameCommand) {
                mImageCurrent.setFrame(((FrameCommand) command).getOldFrame());
            }
        } else if (id == R.id.btn_redo) {
            // Redo mirrors undo with the after-side of each command: the end matrix, the after
            // text state, the new image file and the new frame.
            Command command = HistoryManager.getInstance().redo();
            if (command instanceof StickerAddCommand) {
                mStickerView.restore(((StickerAddCommand) command).getSticker(), 0, null);
            } else if (command instanceof StickerRemoveCommand) {
                mStickerView.restore(((StickerRemoveCommand) command).getSticker(), 1, null);
            } else if (command instanceof MatrixCommand) {
                MatrixCommand matrixCommand = (MatrixCommand) command;
                mStickerView.restore(matrixCommand.getSticker(), 2, matrixCommand.getEndMatrix());
            } else if (command instanceof TextCommand) {
                TextCommand textCommand = (TextCommand) command;
                textCommand.getSticker().applyState(textCommand.getAfter());
                mStickerView.invalidate();
            } else if (command instanceof ImageChangeCommand) {
                ImageChangeCommand changeCommand = (ImageChangeCommand) command;
                loadBitmap(changeCommand.getNewPath(), false);

                if (changeCommand.getNewPath().hashCode() == HistoryManager.getInstance().getSavedHash()) {
                    mAutoFixBtn.setAlpha(0.4f);
                    mAutoFixBtn.setEnabled(false);
                }
            } else if (command instanceof FrameCommand) {
                mImageCurrent.setFrame(((FrameCommand) command).getNewFrame());
            }
        } else if (id == R.id.btn_text) {
            showStickerFunctionView(true);
        } else if (id == R.id.btn_text_add) {
            // A new text sticker is refused once 25 stickers exist, the same cap that
            // onSelectedSticker and the cutout result use.
            if (mStickerView.getStickerCount() >= 25) {
                StorageUtils.showStorageFullDialog(this);
            } else {
                showEditLayout();
            }
        } else if (id == R.id.btn_frame) {
            startFragment(new FrameFragment());
        } else if (id == R.id.btn_element) {
            startFragment(DecorateFragment.create(null));
        } else if (id == R.id.btn_crop) {
            startFragment(new CropFragment());
        } else if (id == R.id.btn_fit) {
            startFragment(new FitFragment());
        } else if (id == R.id.btn_draw) {
            startFragment(new DrawFragment());
        } else if (id == R.id.btn_filter) {
            startFragment(GpuFilterFragment.create(1));
        } else if (id == R.id.btn_mosaic) {
            startFragment(new MosaicFragment());
        } else if (id == R.id.btn_mirror) {
            startFragment(new MirrorFragment());
        } else if (id == R.id.btn_blur) {

            // The blur popup is made on first use and reused afterwards; option 0 opens
            // BlurFragment and any other option opens HDRFragment.
            if (blurPopup == null) {
                blurPopup = new BlurPopup(this, new BlurPopup.BlurOptionListener() {
                    @Override
                    public void onOptionSelected(int index) {
                        if (index == 0) {
                            startFragment(new BlurFragment());
                        } else {
                            startFragment(new HDRFragment());
                        }
                    }
                });
            }

            if (!blurPopup.isShowing()) {
                blurPopup.show(v);
            }
        } else if (id == R.id.btn_overlay) {
            // Opens the photo picker for 1 to 6 photos; its result comes back under request code
            // 49, which opens the overlay tool with the chosen photo.
            PhotoSelectActivity.openActivity(this, 49,
                    new PhotoSelectParams().setMinCount(1).setMaxCount(6)
                            .setSelectListener(new PhotoSelectListener()));
        } else if (id == R.id.btn_cutout) {
            startFragment(new CutoutFragment());
        }
    }

    @Override
    protected void onDestroy() {
        HistoryManager.getInstance().reset();

        DownloadManager.removeListener(this);

        DownloadManager.cancelAll();

        KeyboardVisibilityMonitor.unregister(this);

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                StorageUtils.clearEditorCaches();
                FileUtils.delete(StoragePaths.getEditorCacheDir());
                FileUtils.delete(new File(StoragePaths.resolvePath("Segment")));
                System.gc();
            }
        });

        super.onDestroy();
    }

    @Override
    public void onDownloadEnd(String key, int status) {
        // Only status 0 refreshes the menu, and it switches to the downloaded pack only when the
        // key is one of its stickers.
        if (status == 0) {
            if (stickerMenuView != null) {
                if (stickerMenuView.isSticker(key)) {
                    stickerMenuView.setData();
                    stickerMenuView.setSelectPager(key);
                }
            }
        }
    }

    @Override
    public void onDownloadProgress(String key, long total, long current) {

    }

    @Override
    public void onDownloadStart(String key) {

    }

    /**
     * The old frame is read before setFrame, so the command keeps both ends for undo and redo.
     */
    public void onFrameChanged(FrameBean.Frame newFrame) {
        FrameCommand command = new FrameCommand(mImageCurrent.getFrame(), newFrame);
        HistoryManager.getInstance().push(command);

        mImageCurrent.setFrame(newFrame);
    }

    @Subscribe
    public void onResourceUpdate(ResourceUpdateEvent event) {
        if (stickerMenuView != null) {
            stickerMenuView.setData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Editor state is not saved.
    }

    /**
     * Reached both from the bus and directly from the cutout result; under the 25-sticker cap it
     * adds the sticker, with id 0 setting addStickerFromUrl's last argument, records it as recent,
     * and posts a StickerUsedEvent.
     */
    @Subscribe
    public void onSelectedSticker(IdNamePair sticker) {
        if (mStickerView.getStickerCount() >= 25) {
            StorageUtils.showStorageFullDialog(this);
        } else {
            ImageLoader.addStickerFromUrl(this, mStickerView, sticker.getName(), sticker.getId() == 0);
            StickerUtils.addRecentSticker(sticker);
            MainThreadBus.getInstance().post(new StickerUsedEvent());
        }
    }

    /**
     * Updates the views through runOnUiThread, whichever thread reports the change. isChange
     * follows the undo count, so back asks for confirmation only while something can be undone;
     * both buttons are hidden when both stacks are empty.
     */
    @Override
    public void onStackChanged(final int undo, final int redo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isChange = undo > 0;


                mUndoBtn.setEnabled(undo > 0);
                mUndoBtn.setAlpha(undo > 0 ? 1.0f : 0.4f);

                mRedoBtn.setEnabled(redo > 0);
                mRedoBtn.setAlpha(redo > 0 ? 1.0f : 0.4f);

                if (undo <= 0 && redo <= 0) {
                    mUndoBtn.setVisibility(View.INVISIBLE);
                    mRedoBtn.setVisibility(View.INVISIBLE);
                } else {
                    mUndoBtn.setVisibility(View.VISIBLE);
                    mRedoBtn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.image_source_click) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                mStickerView.setVisibility(View.INVISIBLE);
                mImageSource.setVisibility(View.VISIBLE);
                v.setPressed(true);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
                mStickerView.setVisibility(View.VISIBLE);
                mImageSource.setVisibility(View.GONE);
                v.setPressed(false);
            }
            return true;
        }
        return false;
    }

    /**
     * Resets the gesture transform, then fits the sticker view to the bitmap's aspect ratio inside
     * the edit area after layout. Example: with a 1080x1600 area (ratio 1.48), a 3000x4000 bitmap
     * (ratio 1.33) fills the width at 1080x1440, while a 1000x2000 bitmap (ratio 2.0) fills the
     * height at 800x1600.
     */
    public void resetLayoutSize() {
        gestureViewBinder.reset();

        mStickerView.post(new Runnable() {
            @Override
            public void run() {
                if (mCurrentBitmap == null) {
                    return;
                }

                float bitmapRatio = (float) mCurrentBitmap.getHeight() / (float) mCurrentBitmap.getWidth();
                int parentWidth = mEditFrameLayout.getWidth();
                int parentHeight = mEditFrameLayout.getHeight();
                float parentRatio = (float) parentHeight / (float) parentWidth;

                ViewGroup.LayoutParams params = mStickerView.getLayoutParams();
                if (bitmapRatio >= parentRatio) {
                    params.width = (int) (parentHeight / bitmapRatio);
                    params.height = parentHeight;
                } else {
                    params.width = parentWidth;
                    params.height = (int) (parentWidth * bitmapRatio);
                }
                mStickerView.setLayoutParams(params);
                mImageCurrent.setImageBitmap(mCurrentBitmap);
            }
        });
    }

    public void saveCurrentBitmap() {
        // Refuses to save unless more than 50,000,000 is available in the units that
        // getAvailableStorageSize returns.
        if (StorageUtils.getAvailableStorageSize() <= 50 * 1000 * 1000L) {
            ToastUtils.showLong(this, R.string.not_enough_storage_spaces);
            return;
        }

        processing(true);
        int width = mCurrentBitmap.getWidth();
        final String extension = PhotoPaths.getFileExtension(mOriginalPath);

        // The sticker view is rendered to a bitmap at the current bitmap's width in the original
        // file's format; a null result ends with a toast and writes nothing.
        final Bitmap bitmap = mStickerView.createBitmap(width, extension);
        if (bitmap == null) {
            processing(false);
            ToastUtils.showShort(this, R.string.cannot_save_image);
            return;
        }

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ImageSaver.saveBitmap(PhotoEditorActivity.this, bitmap, editorParams.getName(), extension, new SaveCallback() {

                    @Override
                    public void onSaveFinished(final boolean success, final String newPath) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                processing(false);

                                if (success && newPath != null) {
                                    final List<String> imagePaths = new ArrayList<>();
                                    imagePaths.add(newPath);
                                    if (editorParams.getSaveListener() != null) {
                                        editorParams.getSaveListener().onSaved(imagePaths);
                                    }
                                    IGoShareDelegate shareDelegate = editorParams.getShareDelegate();
                                    Runnable runnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            ShareActivity.openActivity(PhotoEditorActivity.this, new ShareParams()
                                                    .setImagePaths(imagePaths)
                                                    .setHomeDelegate(editorParams.getHomeDelegate()));
                                        }
                                    };
                                    if (shareDelegate != null) {
                                        shareDelegate.proceed(PhotoEditorActivity.this, runnable);
                                    } else {
                                        runnable.run();
                                    }
                                } else {
                                    ToastUtils.showLong(PhotoEditorActivity.this, R.string.cannot_save_image);
                                }
                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * Preloads the selected text sticker's text with the cursor at the end, or clears the field
     * for a new sticker, then focuses the field and opens the keyboard, which starts the overlay
     * in the keyboard listener.
     */
    public void showEditLayout() {
        StickerItem2 currentSticker = mStickerView.getCurrentSticker();
        if (currentSticker instanceof TextSticker) {
            String text = ((TextSticker) currentSticker).getText();
            if (!TextUtils.isEmpty(text)) {
                mEditText.setText(text);
                mEditText.setSelection(text.length());
            }
        } else {
            mEditText.setText("");
        }
        mEditText.requestFocus();
        KeyboardUtils.showKeyboard(mEditText, this);
    }

    public void showOperationBar() {
        if (mToolbarBtns != null) {
            mToolbarBtns.setVisibility(View.VISIBLE);
        }
        if (navigationBar != null) {
            navigationBar.setVisibility(View.VISIBLE);
        }
        if (adBannerView != null) {
            adBannerView.setVisibility(View.VISIBLE);
        }

        // Clears the selected sticker so its handles are no longer drawn once the bars come back.
        mStickerView.setHandlingSticker(null);
        mStickerView.invalidate();
    }

    /**
     * The sticker menu is made lazily; its first show passes true as the second argument and later
     * shows pass false. Hiding acts only when this menu is the active panel, so it never closes
     * the text panel.
     */
    public void showStickerFunctionView(boolean show) {

        if (show) {
            if (stickerMenuView == null) {
                stickerMenuView = new StickerMenuView(this);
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
     * Same pattern for the text panel, which refreshes its data whenever it is shown again; hiding
     * acts only when it is the active panel.
     */
    public void showTextStickerFunctionView(boolean show) {
        if (show) {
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
}

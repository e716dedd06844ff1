/*
 * Builds and drives the border panel of the fit editor, which offers three kinds of border: none,
 * a solid color and a downloadable frame image. A solid color can come from the palette list, the
 * fixed color list or the color picker. Every choice writes its state into the shared FitView
 * (border type, color, two source flags, picker mode) and then calls refreshSelected, which
 * rebuilds every selection marker from that FitView state. Frames are fetched and extracted
 * through DownloadHelper and ZipUtils and then composed onto the activity's current bitmap.
 * Tapping a frame that is already applied opens a FitFrameEditView in the panel host.
 */
package com.tormero.photoeditor.ui.fit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.lb.library.MainThreadRunner;
import com.lb.library.NetworkUtils;
import com.lb.library.ToastUtils;
import com.tormero.download.DownloadListener;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.adapter.ColorAdapter;
import com.tormero.photoeditor.fragment.FitFragment;
import com.tormero.photoeditor.model.download.DownloadHelper;
import com.tormero.photoeditor.model.download.DownloadManager;
import com.tormero.photoeditor.model.download.DownloadProgressView;
import com.tormero.photoeditor.utils.BitmapUtils;
import com.tormero.photoeditor.utils.FileUtils;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.utils.ZipUtils;
import com.tormero.photoeditor.view.ColorButton;
import com.tormero.photoeditor.view.editor.fit.FitView;
import com.tormero.photoeditor.view.editor.fit.border.BorderItem;
import com.tormero.photoeditor.view.editor.fit.loader.BorderLoader;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.tormero.photoeditor.view.seekbar.CustomSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;

import java.io.File;
import java.util.List;

/**
 * Serves both as the click handler for the no-color and picker buttons and as the listener for the
 * border-width seek bar.
 */
public class FitBorderView implements View.OnClickListener, SeekBarChangeListener {

    private PhotoEditorActivity mActivity;

    private View mLayoutBorder;
    private FrameLayout layoutColorNull;
    private ColorButton colorNullButton;
    private FrameLayout layoutColorPicker;
    private ColorButton colorPickerButton;
    private RecyclerView rvPaletteColor;
    /**
     * Taken from the fragment at construction and replaced by refreshPaletteColors when the
     * fragment's palette changes.
     */
    private int[] paletteColors;
    private RecyclerView rvColor;
    private int[] colors;
    private RecyclerView rvBorderStyle;
    private CustomSeekBar seekBarBorder;
    private ColorAdapter paletteColorAdapter;
    private ColorAdapter colorAdapter;
    /**
     * Supplies the frame items the style list shows; its size is the style adapter's item count.
     */
    private List<BorderItem> borderEntityList;
    private StyleAdapter styleAdapter;

    private GradientDrawable selectDrawable;

    private FitView fitView;

    private FitFragment fitFragment;

    /**
     * The host that FitFrameEditView.attach shows the frame editing panel in.
     */
    private FitPanelHost fitThreeLevelView;

    /**
     * Created on the first repeated tap on a selected frame and reused after that.
     */
    private FitFrameEditView fitFrameEditView;

    /**
     * The frame item last applied to fitView, compared by reference. Every color or no-color
     * choice sets it to null, so no frame stays checked.
     */
    private BorderItem currentBorderEntity;

    /**
     * Inflates the panel, builds the selection outline and wires the three lists and the seek bar.
     * It reads the current FitView state, so opening the panel shows whatever border is already
     * applied.
     */
    public FitBorderView(PhotoEditorActivity activity, FitFragment fragment, FitView fitView, FitPanelHost fitPanelHost) {
        mActivity = activity;
        fitFragment = fragment;
        this.fitView = fitView;
        fitThreeLevelView = fitPanelHost;
        mLayoutBorder = mActivity.getLayoutInflater().inflate(AppResources.LayoutRes.layout_fit_border, null);
        mLayoutBorder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the panel, so touches do not fall through
                // to the views beneath it.
                return true;
            }
        });

        // The rounded 2dp stroke is set as a foreground on the no-color and picker buttons to mark
        // the selected one.
        selectDrawable = new GradientDrawable();
        int cornerRadius = DensityUtils.dp2px(mActivity, 4.0f);
        selectDrawable.setStroke(DensityUtils.dp2px(mActivity, 2.0f), ContextCompat.getColor(mActivity, AppResources.ColorRes.select_stroke_color));
        selectDrawable.setCornerRadius(cornerRadius);

        layoutColorNull = (FrameLayout) mLayoutBorder.findViewById(AppResources.IdRes.layout_color_null);
        layoutColorPicker = (FrameLayout) mLayoutBorder.findViewById(AppResources.IdRes.layout_color_picker);
        layoutColorNull.setOnClickListener(this);
        layoutColorPicker.setOnClickListener(this);
        colorNullButton = (ColorButton) mLayoutBorder.findViewById(AppResources.IdRes.color_null_button);
        colorNullButton.setStyle(0);
        colorPickerButton = mLayoutBorder.findViewById(AppResources.IdRes.color_picker_button);
        colorPickerButton.setStyle(1);

        rvPaletteColor = (RecyclerView) mLayoutBorder.findViewById(AppResources.IdRes.rv_palette_color);
        rvColor = (RecyclerView) mLayoutBorder.findViewById(AppResources.IdRes.rv_color);
        seekBarBorder = (CustomSeekBar) mLayoutBorder.findViewById(AppResources.IdRes.seek_bar_border);
        seekBarBorder.setOnSeekBarChangeListener(this);
        seekBarBorder.setProgress(fitView.getBorderWidthProgress());

        paletteColors = fragment.getPaletteColors();
        rvPaletteColor.setNestedScrollingEnabled(false);
        rvPaletteColor.setFocusableInTouchMode(false);
        rvPaletteColor.setHasFixedSize(true);
        rvPaletteColor.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        paletteColorAdapter = new ColorAdapter(mActivity, paletteColors, new ColorAdapter.ColorSelectListener() {

            @Override
            public int getSelectedColor() {
                // The palette list reports the border color as selected only for type 1 with the
                // palette flag set. Otherwise it returns 0, so at most one of the two color lists
                // marks the current color.
                if (fitView.getBorderType() == 1 &&
                        fitView.isPaletteBorderColor()) {
                    return fitView.getBorderColor();
                } else {
                    return 0;
                }
            }

            @Override
            public void onColorClick(int position, int color) {
                // At type 2 the framed composite was installed as fitView's original bitmap.
                // Resetting it to the activity's current bitmap removes the frame before the solid
                // color is applied; without this the color would surround the framed image.
                if (fitView.getBorderType() == 2) {
                    fitView.setOriginalBitmap(mActivity.getCurrentBitmap(), true);
                }
                fitView.setBorderType(1);
                fitView.setBorderColor(color);
                fitView.setPickerBorderColor(false);
                fitView.setPaletteBorderColor(true);
                fitView.setColorPickerEnabled(false);
                currentBorderEntity = null;
                refreshSelected();
            }
        });
        rvPaletteColor.setAdapter(paletteColorAdapter);

        colors = mActivity.getResources().getIntArray(AppResources.ArrayRes.border_colors);
        rvColor.setNestedScrollingEnabled(false);
        rvColor.setFocusableInTouchMode(false);
        rvColor.setHasFixedSize(true);
        rvColor.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        colorAdapter = new ColorAdapter(mActivity, colors, new ColorAdapter.ColorSelectListener() {

            @Override
            public int getSelectedColor() {
                // The fixed list claims the color only when neither the picker flag nor the
                // palette flag is set, which keeps it from marking an equal color chosen another
                // way.
                if (fitView.getBorderType() == 1 &&
                        !fitView.isPickerBorderColor() && !fitView.isPaletteBorderColor()) {
                    return fitView.getBorderColor();
                } else {
                    return 0;
                }
            }

            @Override
            public void onColorClick(int position, int color) {
                if (fitView.getBorderType() == 2) {
                    fitView.setOriginalBitmap(mActivity.getCurrentBitmap(), true);
                }
                fitView.setBorderType(1);
                fitView.setBorderColor(color);
                fitView.setPickerBorderColor(false);
                fitView.setPaletteBorderColor(false);
                fitView.setColorPickerEnabled(false);
                currentBorderEntity = null;
                refreshSelected();
            }
        });
        rvColor.setAdapter(colorAdapter);

        // Sets the initial outline and picker swatch to match the border fitView already has.
        refreshColorNull();
        refreshColorPicker();

        rvBorderStyle = (RecyclerView) mLayoutBorder.findViewById(AppResources.IdRes.rv_border_style);
        int space = DensityUtils.dp2px(mActivity, 8.0f);
        borderEntityList = BorderLoader.getInstance(mActivity).getLayouts();
        rvBorderStyle.setHasFixedSize(true);
        // Adds 8dp of spacing between the horizontal frame thumbnails.
        rvBorderStyle.addItemDecoration(new SpaceItemDecoration(space, true, false, 0, space));
        rvBorderStyle.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        styleAdapter = new StyleAdapter();
        rvBorderStyle.setAdapter(styleAdapter);
    }

    private void refreshColorNull() {
        // The outline is on the no-color button exactly when the border type is 0, which
        // setColorNull sets.
        layoutColorNull.setForeground(fitView.getBorderType() == 0 ? selectDrawable : null);
    }

    private void refreshColorPicker() {
        if (fitView.getBorderType() == 1 && fitView.isPickerBorderColor()) {
            layoutColorPicker.setForeground(selectDrawable);
            // While a picked color is active, the picker button shows that color; otherwise it is
            // cleared with 0.
            colorPickerButton.setColor(fitView.getBorderColor(), true);
        } else {
            layoutColorPicker.setForeground(null);
            colorPickerButton.setColor(0, false);
        }
    }

    /**
     * Same sequence as a color click, except it sets type 0 with a transparent color, which also
     * hides the width seek bar.
     */
    private void setColorNull() {
        if (fitView.getBorderType() == 2) {
            fitView.setOriginalBitmap(mActivity.getCurrentBitmap(), true);
        }
        fitView.setBorderType(0);
        fitView.setBorderColor(Color.TRANSPARENT);
        fitView.setPickerBorderColor(false);
        fitView.setPaletteBorderColor(false);
        fitView.setColorPickerEnabled(false);
        currentBorderEntity = null;
        refreshSelected();
    }

    public void attach(FrameLayout container) {
        container.addView(mLayoutBorder);
    }

    public void bringToFront(FrameLayout container) {
        container.bringChildToFront(mLayoutBorder);
        // Re-evaluates seek bar visibility, because the border may have changed while another
        // panel was in front.
        setSeekBarShow(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.layout_color_null) {
            setColorNull();
        } else if (id == AppResources.IdRes.layout_color_picker) {
            // This only switches fitView into picking mode. The picked color is recorded later
            // through setPickerColor, which sets type 1 with the picker flag.
            fitView.setColorPickerEnabled(true);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are written to fitView; the initial value comes from fitView in the
        // constructor.
        if (fromUser) {
            fitView.setBorderWidthProgress(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seekBarBorder.animStart(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekBarBorder.animStart(false);
    }

    public void refreshPaletteColors() {
        paletteColors = fitFragment.getPaletteColors();
        paletteColorAdapter.setColors(paletteColors);
    }

    /**
     * Called after every border change to bring the no-color outline, the picker swatch, both
     * color lists and the frame checks back in line with fitView. It also clears the download
     * manager's selected path, which onDownloadEnd checks with isSelectedPath before applying a
     * frame that has just been extracted.
     */
    public void refreshSelected() {
        refreshColorNull();
        refreshColorPicker();
        colorAdapter.refreshCheckStates();
        paletteColorAdapter.refreshCheckStates();
        styleAdapter.refreshCheckStates();
        setSeekBarShow(true);
        DownloadManager.getInstance().clearSelectedPath();
    }

    /**
     * Records a picked color as type 1 with only the picker flag set, first removing any frame
     * composite as a color click does.
     */
    public void setPickerColor(int color) {
        if (fitView.getBorderType() == 2) {
            fitView.setOriginalBitmap(mActivity.getCurrentBitmap(), true);
        }
        fitView.setBorderType(1);
        fitView.setBorderColor(color);
        fitView.setPickerBorderColor(true);
        fitView.setPaletteBorderColor(false);
        currentBorderEntity = null;
        refreshSelected();
    }

    public void setSeekBarShow(boolean show) {
        // The width slider applies only to a visible solid border. For example, it is hidden at
        // type 0, at type 2 and for a transparent color.
        if (show && fitView.getBorderType() == 1 && fitView.getBorderColor() != Color.TRANSPARENT) {
            seekBarBorder.setVisibility(View.VISIBLE);
        } else {
            seekBarBorder.setVisibility(View.GONE);
        }
    }

    /**
     * refreshCheckStates sends the "check" payload, so bound rows redo only their check and
     * download state and do not reload thumbnails.
     */
    private class StyleAdapter extends RecyclerView.Adapter {

        private void refreshCheckStates() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StyleHolder(LayoutInflater.from(mActivity).inflate(AppResources.LayoutRes.item_fit_border_style, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((StyleHolder) holder).bind(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            // An empty payload list means a full bind; the base class forwards it to the
            // two-argument onBindViewHolder.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                ((StyleHolder) holder).refreshCheckState(position);
            }
        }

        @Override
        public int getItemCount() {
            return borderEntityList.size();
        }
    }

    /**
     * Also listens for downloads, so each row updates its own progress view for the item it
     * currently shows.
     */
    private class StyleHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {

        private BorderItem borderEntity;
        private ImageView frameThumb;
        private ImageView ivSelect;
        private DownloadProgressView downloadProgressView;

        public StyleHolder(View itemView) {
            super(itemView);
            frameThumb = itemView.findViewById(AppResources.IdRes.frame_thumb);
            ivSelect = itemView.findViewById(AppResources.IdRes.iv_select);
            downloadProgressView = itemView.findViewById(AppResources.IdRes.download_progress_view);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // Holders are recycled, so the item is reassigned on every bind. The download
            // callbacks compare paths against it to ignore events for an item the holder no longer
            // shows.
            borderEntity = borderEntityList.get(position);
            // Clears background, scale type and tint left over from an earlier bind.
            frameThumb.setBackground(null);
            frameThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
            frameThumb.setColorFilter(null);
            ImageLoader.loadDefault(mActivity, borderEntity.getPreviewIcon(), frameThumb);
            ivSelect.setBackgroundResource(AppResources.DrawableRes.select_background);
            ivSelect.setImageResource(AppResources.DrawableRes.select_icon);
            refreshCheckState(position);
        }

        @Override
        public void onClick(View v) {
            fitView.setColorPickerEnabled(false);
            // 判断（下载/解压）状态
            final int curState = DownloadHelper.startDownload(borderEntity.getDownloadPath(), borderEntity.getImagePath());
            if (curState == 2 || curState == 1) {
                return;
            } else if (curState == 0) {
                if (!NetworkUtils.isNetworkAvailable(mActivity)) {
                    ToastUtils.showWithDuration(mActivity, AppResources.StringRes.network_unavailable, 500);
                    return;
                }
                // Moves the row's progress view to state 1 right away, before the download reports
                // a start.
                downloadProgressView.setState(1);
                DownloadHelper.downloadUpdateResumable(borderEntity.getDownloadPath(), borderEntity.getImagePath(), true, this);
                return;
            }

            // The frame and mask files are read from the thumb path, so nothing is applied until
            // the archive has been extracted there.
            if (!ZipUtils.isUnzipped(borderEntity.getImagePath(), borderEntity.getThumbPath())) {
                return;
            }

            // A second tap on the frame that is already applied opens the editing panel instead of
            // composing the frame again.
            if (currentBorderEntity == borderEntity) {
                if (fitFrameEditView == null) {
                    fitFrameEditView = new FitFrameEditView(mActivity, fitView);
                }
                fitFrameEditView.attach(fitThreeLevelView);
                fitFrameEditView.setFrameEntity(borderEntity);
            } else {
                currentBorderEntity = borderEntity;
                Bitmap backBitmap = mActivity.getCurrentBitmap();
                // Decodes the frame and mask images from the extracted folder, then composes them
                // over the current bitmap and installs the result with border type 2.
                Bitmap frameBitmap = BitmapFactory.decodeFile(currentBorderEntity.getThumbPath() + File.separator + currentBorderEntity.getFrame());
                Bitmap maskBitmap = BitmapFactory.decodeFile(currentBorderEntity.getThumbPath() + File.separator + currentBorderEntity.getMask());
                fitView.setOriginalBitmap(BitmapUtils.applyFrame(backBitmap, frameBitmap, maskBitmap), true);
                fitView.setBorderType(2);
                refreshSelected();
            }
        }

        @Override
        public void onDownloadStart(String path) {
            if (borderEntity != null && borderEntity.getDownloadPath() != null && borderEntity.getDownloadPath().equals(path)) {
                downloadProgressView.setState(2);
                downloadProgressView.setProgress(0);
            }
        }

        @Override
        public void onDownloadProgress(String path, long done, long length) {
            if (borderEntity != null && borderEntity.getDownloadPath() != null && borderEntity.getDownloadPath().equals(path)) {
                downloadProgressView.setState(2);
                // Fraction of bytes received; for example, 512 of 2048 gives 0.25.
                downloadProgressView.setProgress((float) done / length);
            }
        }

        @Override
        public void onDownloadEnd(String path, int result) {
            if (borderEntity != null && borderEntity.getDownloadPath() != null && borderEntity.getDownloadPath().equals(path)) {
                // Result 2 resets the row and shows the update dialog. Result 0 marks the row with
                // state 3 and extracts the archive. Any other result resets the row to state 0.
                if (result == 2) {
                    downloadProgressView.setState(0);
                    DownloadHelper.showUpdateDialog(mActivity);
                } else if (result == 0) {
                    downloadProgressView.setState(3);
                    // Captured before the asynchronous extraction, because the holder may be
                    // rebound to another item by the time it finishes.
                    final BorderItem downloadedEntity = borderEntity;
                    ZipUtils.unzipAsync(borderEntity.getImagePath(), borderEntity.getThumbPath(), new ZipUtils.UnzipCallback() {
                        @Override
                        public void onUnzipFinished() {
                            // The frame is applied only if its path is still the selected one. The
                            // work is posted to the main thread because it updates views and
                            // fitView.
                            if (DownloadManager.getInstance().isSelectedPath(path)) {
                                MainThreadRunner.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        currentBorderEntity = downloadedEntity;
                                        Bitmap backBitmap = mActivity.getCurrentBitmap();
                                        Bitmap frameBitmap = BitmapFactory.decodeFile(currentBorderEntity.getThumbPath() + File.separator + currentBorderEntity.getFrame());
                                        Bitmap maskBitmap = BitmapFactory.decodeFile(currentBorderEntity.getThumbPath() + File.separator + currentBorderEntity.getMask());
                                        fitView.setOriginalBitmap(BitmapUtils.applyFrame(backBitmap, frameBitmap, maskBitmap), true);
                                        fitView.setBorderType(2);
                                        refreshSelected();
                                    }
                                });
                            }
                        }
                    });
                } else {
                    downloadProgressView.setState(0);
                }
            }
        }

        public void refreshCheckState(int position) {
            // Also registers this holder for the item's download events on every bind, so a
            // recycled row receives progress for the item it now shows.
            final int state = DownloadHelper.startDownload(borderEntity.getDownloadPath(), borderEntity.getImagePath());
            downloadProgressView.setState(state);
            DownloadHelper.enqueueDownloadWithListener(borderEntity.getDownloadPath(), this);
            // At state 3 the progress view is hidden, and if the thumb folder is missing the
            // archive is extracted synchronously during the bind.
            if (state == 3) {
                downloadProgressView.setVisibility(View.GONE);
                if (!FileUtils.pathExists(borderEntity.getThumbPath())) {
                    ZipUtils.unzip(borderEntity.getImagePath(), borderEntity.getThumbPath());
                }
            } else {
                downloadProgressView.setVisibility(View.VISIBLE);
            }

            // The check mark follows currentBorderEntity by reference, so only the applied frame
            // is marked.
            if (currentBorderEntity == borderEntity) {
                ivSelect.setVisibility(View.VISIBLE);
            } else {
                ivSelect.setVisibility(View.GONE);
            }
        }
    }
}

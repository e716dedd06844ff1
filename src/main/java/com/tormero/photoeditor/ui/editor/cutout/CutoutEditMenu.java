/*
 * Builds the background-editing panel for a cut-out image and keeps the edit view, the background
 * pickers and the category tabs in step. The constructor inflates the panel into the fragment's
 * container and wires every listener. Tapping a stock image, the custom-photo slot, a swatch or
 * the eyedropper sets a background on CutoutEditView. Each change then goes through
 * changeBackground(), which refreshes both pickers from the view's current background. The tab row
 * and the image list follow each other both ways: tab positions are group index + 1, and the list
 * is offset by two leading slots.
 */
package com.tormero.photoeditor.ui.editor.cutout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lb.library.DensityUtils;
import com.lb.library.ThreadUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.activity.PhotoSelectActivity;
import com.tormero.photoeditor.adapter.ColorPickerAdapter;
import com.tormero.photoeditor.adapter.ServerImageAdapter;
import com.tormero.photoeditor.entity.ServerImage;
import com.tormero.photoeditor.fragment.CutoutFragment;
import com.tormero.photoeditor.manager.PhotoSelectListener;
import com.tormero.photoeditor.manager.params.PhotoSelectParams;
import com.tormero.photoeditor.utils.ServerImageManager;
import com.tormero.photoeditor.view.ColorPickerView;
import com.tormero.photoeditor.view.UnderLineTextView;
import com.tormero.photoeditor.view.cutout.AlphaFrameLayout;
import com.tormero.photoeditor.view.cutout.edit.CutoutEditView;
import com.tormero.photoeditor.view.cutout.edit.EditItem;
import com.tormero.photoeditor.view.cutout.edit.ItemListener;
import com.tormero.photoeditor.view.recycler.CenterLayoutManager;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.tormero.photoeditor.view.seekbar.CustomSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Serves as the click, eyedropper and opacity-slider listener for its own views, so one instance
 * handles all input for the panel.
 */
public class CutoutEditMenu implements View.OnClickListener, ColorPickerView.OnColorPickerChangeListener, SeekBarChangeListener {
    private PhotoEditorActivity activity;
    private FrameLayout rootView;
    private CutoutFragment cutoutFragment;
    private CutoutEditView cutoutEditView;
    private ColorPickerView colorPickerView;
    private AlphaFrameLayout alphaFrameLayout;
    private ImageView btnAlphaSwitch;
    private CustomSeekBar seekBarOpacity;
    private TextView tvOpacitySize;
    private UnderLineTextView tvColor;
    private RecyclerView rvType;
    private CenterLayoutManager centerLayoutManager;
    private TypeAdapter typeAdapter;
    private RecyclerView rvImage;
    private LinearLayoutManager horizontalLayoutManager;
    private ServerImageAdapter serverImageAdapter;
    private RecyclerView rvColor;
    private ColorPickerAdapter colorPickerAdapter;

    /**
     * Path of the photo last chosen for the custom slot; null means none chosen yet or the last
     * load failed.
     */
    private String customImagePath;


    /**
     * Must run after the fragment's root view exists, since the container is looked up from it.
     */
    public CutoutEditMenu(PhotoEditorActivity activity, CutoutFragment cutoutFragment) {
        this.activity = activity;
        this.cutoutFragment = cutoutFragment;
        rootView = cutoutFragment.getRootView().findViewById(AppResources.IdRes.cutout_edit_menu_container);

        View view = activity.getLayoutInflater().inflate(AppResources.LayoutRes.layout_cutout_edit_menu, null);
        rootView.addView(view);
        // Consumes every touch on the panel so taps don't fall through to views underneath.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 拦截点击事件
                return true;
            }
        });

        view.findViewById(AppResources.IdRes.btn_close).setOnClickListener(this);
        view.findViewById(AppResources.IdRes.btn_save).setOnClickListener(this);

        cutoutEditView = view.findViewById(AppResources.IdRes.cutout_edit_view);
        // When the edit view reports a new current item, the slider jumps to that item's index;
        // this is a programmatic change, so onProgressChanged only updates the label.
        cutoutEditView.setListener(new ItemListener() {
            @Override
            public void onItemChanged(EditItem item) {
                seekBarOpacity.setProgress(item.index);
            }
        });


        colorPickerView = view.findViewById(AppResources.IdRes.color_picker_view);
        colorPickerView.setOnColorPickerChangeListener(this);

        alphaFrameLayout = view.findViewById(AppResources.IdRes.alpha_frame_layout);

        btnAlphaSwitch = view.findViewById(AppResources.IdRes.btn_alpha_switch);
        btnAlphaSwitch.setOnClickListener(this);

        seekBarOpacity = view.findViewById(AppResources.IdRes.seekbar_opacity);
        seekBarOpacity.setOnSeekBarChangeListener(this);

        tvOpacitySize = view.findViewById(AppResources.IdRes.tv_opacity_size);
        tvColor = view.findViewById(AppResources.IdRes.tv_color);
        tvColor.setOnClickListener(this);

        rvType = view.findViewById(AppResources.IdRes.rv_type);
        centerLayoutManager = new CenterLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        rvType.setLayoutManager(centerLayoutManager);
        typeAdapter = new TypeAdapter();
        rvType.setAdapter(typeAdapter);

        int spacing = DensityUtils.dp2px(activity, 12.0f);
        rvImage = view.findViewById(AppResources.IdRes.rv_image);
        rvImage.addItemDecoration(new SpaceItemDecoration(0, true, false, spacing, spacing));

        horizontalLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        rvImage.setLayoutManager(horizontalLayoutManager);
        serverImageAdapter = new ServerImageAdapter(activity, new ServerImageAdapter.SelectionCallback() {
            @Override
            public ServerImage getSelectedImage() {
                return cutoutEditView.getServerImage();
            }

            @Override
            public void onImageClick(int position, ServerImage serverImage) {
                // Clicks are ignored while the image list is hidden behind the colour list.
                if (!rvImage.isShown()) {
                    return;
                }
                // Image-list slot 0 clears the background to transparent and points the tabs at
                // tab 0.
                if (position == 0) {
                    cutoutEditView.setColorBg(Color.TRANSPARENT, false);
                    changeBackground();

                    typeAdapter.selectedPosition = 0;
                    typeAdapter.refreshCheckState();
                    centerLayoutManager.smoothScrollToPosition(rvType, new RecyclerView.State(), typeAdapter.selectedPosition);
                } else if (position == 1) {
                    if (customImagePath == null || customImagePath.equals(cutoutEditView.getImagePath())) {
                        PhotoSelectActivity.openActivity(cutoutFragment, 49, new PhotoSelectParams().setMinCount(1).setMaxCount(6).setSelectListener(new PhotoSelectListener()));
                    } else {
                        setCustomImagePath();
                    }
                } else {
                    // Slots from 2 on are stock images, decoded from the "picture" file in the
                    // image's unzip folder.
                    Bitmap bitmap = BitmapFactory.decodeFile(serverImage.getUnzipPath().concat("/picture"));
                    cutoutEditView.setServerImageBg(bitmap, serverImage);
                    changeBackground();

                    // Group -1 maps to tab 0 and group g to tab g + 1, e.g. group 2 selects tab 3.
                    if (serverImage.getGroupIndex() == -1) {
                        typeAdapter.selectedPosition = 0;
                    } else {
                        typeAdapter.selectedPosition = serverImage.getGroupIndex() + 1;
                    }
                    typeAdapter.refreshCheckState();
                    centerLayoutManager.smoothScrollToPosition(rvType, new RecyclerView.State(), typeAdapter.selectedPosition);
                }
            }

            @Override
            public boolean isSelectMode() {
                // Selection mode holds while there is no background: a transparent colour or null.
                Object bg = cutoutEditView.getBgObject();
                if (bg instanceof Integer) {
                    return (int) bg == Color.TRANSPARENT;
                }
                return bg == null;
            }

            @Override
            public boolean isItemSelected() {
                return cutoutEditView.isCustomImage();
            }

            @Override
            public String getThumbPath() {
                return customImagePath;
            }
        });
        rvImage.setAdapter(serverImageAdapter);
        rvImage.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Keeps the tab row in step with scrolling: the two leading slots are subtracted
                // before the group lookup, so first visible position 5 asks for image 3 and the
                // tab becomes its group + 1.
                int firstPosition = horizontalLayoutManager.findFirstVisibleItemPosition();
                int groupIndex = ServerImageManager.getInstance(activity).findGroupIndex(firstPosition - 2);

                // Only refreshes and scrolls the tabs when the group actually changed, so steady
                // scrolling within one group does no extra work.
                if (typeAdapter.selectedPosition != groupIndex + 1) {
                    typeAdapter.selectedPosition = groupIndex + 1;
                    typeAdapter.refreshCheckState();
                    centerLayoutManager.smoothScrollToPosition(rvType, new RecyclerView.State(), typeAdapter.selectedPosition);
                }
            }
        });

        rvColor = view.findViewById(AppResources.IdRes.rv_color);
        spacing = DensityUtils.dp2px(activity, 4.0f);
        rvColor.addItemDecoration(new SpaceItemDecoration(0, true, false, spacing, spacing));
        rvColor.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        colorPickerAdapter = new ColorPickerAdapter(activity, new ColorPickerAdapter.OnColorSelectListener() {
            @Override
            public int getSelectedColor() {
                // Reports transparent when the background is not a colour, e.g. an image.
                Object bg = cutoutEditView.getBgObject();
                if (bg instanceof Integer) {
                    return (int) bg;
                }
                return Color.TRANSPARENT;
            }

            @Override
            public void onColorSelected(int position, int color) {
                // Swatch 0 opens the eyedropper; any other swatch closes it and applies its colour
                // with the picker flag false, which isCustomColorChosen later reads back.
                if (position == 0) {
                    onColorPickerStart();
                } else {
                    onColorPickerEnd();
                    cutoutEditView.setColorBg(color, false);
                    changeBackground();
                }
            }

            @Override
            public boolean isCustomColorChosen() {
                return cutoutEditView.isPickerColor();
            }
        });
        rvColor.setAdapter(colorPickerAdapter);
    }

    /**
     * Shared step after any background change: both pickers redraw their checks, then the
     * checkerboard backdrop and its toggle button are hidden when a real background
     * (non-transparent colour or any object) exists and shown otherwise.
     */
    private void changeBackground() {
        serverImageAdapter.refreshCheckStates();
        colorPickerAdapter.refreshCheckStates();
        Object bg = cutoutEditView.getBgObject();
        boolean isImage;
        if (bg instanceof Integer) {
            isImage = (int) bg != Color.TRANSPARENT;
        } else {
            isImage = bg != null;
        }
        alphaFrameLayout.setHideBackground(isImage);
        btnAlphaSwitch.setVisibility(isImage ? View.GONE : View.VISIBLE);
    }

    private void setCustomImagePath() {
        // Glide's submit().get() blocks, so the load runs on a background executor, scaled to fit
        // 720 by 720.
        ThreadUtils.BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = Glide.with(activity)
                            .asBitmap().load(customImagePath)
                            .override(720, 720).submit().get();

                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // When loading fails or is interrupted, nothing is handed to the view and the path
                // is forgotten, so the next tap opens the picker again.
                if (bitmap == null) {
                    customImagePath = null;
                    return;
                }
                final Bitmap result = bitmap;
                // The view update must happen on the UI thread; customImagePath is read again
                // there rather than captured.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cutoutEditView.setCustomImageBg(result, customImagePath);
                        changeBackground();

                        // A custom photo belongs to no group, so tab 0 is selected.
                        typeAdapter.selectedPosition = 0;
                        typeAdapter.refreshCheckState();
                        centerLayoutManager.smoothScrollToPosition(rvType, new RecyclerView.State(), typeAdapter.selectedPosition);
                    }
                });
            }
        });
    }

    /**
     * Category tabs: 0 is ungrouped and 1 to 4 are groups 0 to 3. selectedPosition is -1 while the
     * colour list is showing, so no tab is highlighted.
     */
    private class TypeAdapter extends RecyclerView.Adapter<TypeHolder> {

        private List<String> types = new ArrayList<>();
        private int selectedPosition;

        public TypeAdapter() {
            types.add(activity.getString(AppResources.StringRes.bg_type_ungrouped));
            types.add(activity.getString(AppResources.StringRes.bg_type_first_group));
            types.add(activity.getString(AppResources.StringRes.bg_type_second_group));
            types.add(activity.getString(AppResources.StringRes.bg_type_third_group));
            types.add(activity.getString(AppResources.StringRes.bg_type_fourth_group));
        }

        /**
         * The "check" payload makes the three-argument bind refresh only the highlight, without
         * resetting the text.
         */
        private void refreshCheckState() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @NonNull
        @Override
        public TypeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TypeHolder(LayoutInflater.from(activity).inflate(AppResources.LayoutRes.item_cutout_edit_type, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TypeHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(@NonNull TypeHolder holder, int position, @NonNull List<Object> payloads) {
            // Without a payload this falls back to the full bind; with one it only toggles
            // selection.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshSelectState(position);
            }
        }

        @Override
        public int getItemCount() {
            return types == null ? 0 : types.size();
        }
    }

    private class TypeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvType;

        public TypeHolder(@NonNull View itemView) {
            super(itemView);
            tvType = itemView.findViewById(AppResources.IdRes.tv_type);
            itemView.setOnClickListener(this);
        }

        private void bind(int position) {
            tvType.setText(typeAdapter.types.get(position));
            refreshSelectState(position);
        }

        @Override
        public void onClick(View v) {
            // Tapping a tab closes the eyedropper, leaves colour mode and scrolls the image list
            // so the tab's first image is at the left edge.
            onColorPickerEnd();
            int position = getAdapterPosition();
            if (typeAdapter.selectedPosition != position) {
                typeAdapter.selectedPosition = position;
                typeAdapter.refreshCheckState();
                centerLayoutManager.smoothScrollToPosition(rvType, new RecyclerView.State(), typeAdapter.selectedPosition);
                tvColor.setSelected(false);
                rvImage.setVisibility(View.VISIBLE);
                rvColor.setVisibility(View.GONE);
                int startPosition;
                if (position == 0) {
                    // Tab t starts after the images of earlier groups plus the two leading slots;
                    // e.g. tab 2 scrolls to countImagesBefore(1) + 2.
                    startPosition = ServerImageManager.getInstance(activity).countImagesBefore(-1);
                } else {
                    startPosition = ServerImageManager.getInstance(activity).countImagesBefore(position - 1);
                }
                startPosition += 2;
                horizontalLayoutManager.scrollToPositionWithOffset(startPosition, 0);
            }
        }

        public void refreshSelectState(int position) {
            tvType.setSelected(typeAdapter.selectedPosition == position);
        }
    }

    @Override
    public void onClick(View v) {
        // Any button press closes the eyedropper first.
        onColorPickerEnd();

        int id = v.getId();
        if (id == AppResources.IdRes.btn_close) {
            hide();
        } else if (id == AppResources.IdRes.btn_save) {
            // Save renders the edited bitmap synchronously on this click, then hands it to the
            // activity and clears the fragment; since this handler is already on the UI thread,
            // runOnUiThread runs the block at once.
            activity.processing(true);
            Bitmap bitmap = cutoutEditView.createBitmap();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.processing(false);
                    activity.onBitmapChanged(bitmap);
                    activity.clearFragment();
                }
            });
        } else if (id == AppResources.IdRes.btn_alpha_switch) {
            // The button's selected state mirrors whether the checkerboard is in its black style.
            alphaFrameLayout.switchBackground();
            btnAlphaSwitch.setSelected(alphaFrameLayout.isBlackStyle());
        } else if (id == AppResources.IdRes.tv_color) {
            // Switching to colours swaps the two lists and sets the tab selection to -1, clearing
            // every tab highlight until a tab is tapped.
            if (!tvColor.isSelected()) {
                tvColor.setSelected(true);
                rvImage.setVisibility(View.GONE);
                rvColor.setVisibility(View.VISIBLE);

                typeAdapter.selectedPosition = -1;
                typeAdapter.refreshCheckState();
            }
        }
    }

    /**
     * Removes the inflated panel from the container, so this instance's views are detached after
     * hiding.
     */
    public void hide() {
        rootView.setVisibility(View.GONE);
        rootView.removeAllViews();
    }

    /**
     * Visibility is read from the shared container, not the inflated panel.
     */
    public boolean isShow() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    public void show(final Bitmap bitmap) {
        rootView.setVisibility(View.VISIBLE);
        // The image is added in a posted task, so it runs on a later pass of the UI queue, after
        // the container has just been made visible.
        cutoutEditView.post(new Runnable() {
            @Override
            public void run() {
                cutoutEditView.addImage(bitmap);
            }
        });
    }

    @Override
    public void onColorPickerEnd() {
        colorPickerView.setVisibility(View.GONE);
    }

    @Override
    public void onColorPicker(int color) {
        // Transparent picks are ignored, so the eyedropper can't clear the background; other
        // colours are applied with the picker flag true.
        if (color != Color.TRANSPARENT) {
            cutoutEditView.setColorBg(color, true);
            changeBackground();
        }
    }

    public void onColorPickerStart() {
        colorPickerView.setVisibility(View.VISIBLE);
        // The eyedropper samples a fresh snapshot from the edit view each time it opens, then
        // resets its state.
        colorPickerView.setCurrentBitmap(cutoutEditView.createColorPickerBitmap());
        colorPickerView.reset();
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        onColorPickerEnd();
        tvOpacitySize.setText(String.valueOf(progress));
        // The label always tracks the slider, but opacity is written to the view only for user
        // drags, so the programmatic sync from onItemChanged doesn't write the value back.
        if (fromUser) {
            cutoutEditView.setOpacity(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {

    }

    /**
     * Stores the chosen photo path and loads it as the background at once.
     */
    public void setCustomImagePath(String customImagePath) {
        this.customImagePath = customImagePath;
        setCustomImagePath();
    }
}

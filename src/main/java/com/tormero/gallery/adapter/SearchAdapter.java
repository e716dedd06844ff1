/*
 * Lays out search results as up to two sections, a photo divider followed by matching images and
 * an album divider followed by matching albums. Each section is cut to a preview count until its
 * divider's expand button is pressed. updateDisplayList turns the full lists and the expand flags
 * into display lists and divider positions. The view types, the item count and the holders'
 * position helpers all read those positions, so updateDisplayList runs before each full notify.
 * Two selection managers hold image and album multi-select, and while one kind is selecting, the
 * other kind's items dim and ignore taps. Drag callbacks from SlidingSelectLayout toggle the
 * visible images.
 */
package com.tormero.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.FileUtils;
import com.tormero.beautycam.R;
import com.tormero.event.MainThreadBus;
import com.tormero.gallery.activity.AlbumImageActivity;
import com.tormero.gallery.activity.PhotoPreviewActivity;
import com.tormero.gallery.activity.SearchActivity;
import com.tormero.gallery.album.GroupSelection;
import com.tormero.gallery.album.SelectionManager;
import com.tormero.gallery.base.BaseGalleryActivity;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.image.ImageLoader;
import com.tormero.gallery.module.image2.SelectionBuilderQ;
import com.tormero.gallery.module.theme.view.ColorImageView;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.util.DateGroupUtils;
import com.tormero.gallery.util.UiUtils;
import com.tormero.gallery.view.ClickAnimImageView;
import com.tormero.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends HeaderRecyclerAdapter implements SlidingSelectLayout.OnSlidingCheckListener {

    /**
     * 所有图片Entity
     */
    private final List<ImageEntity> allImages = new ArrayList<>();

    /**
     * 当前展示的图片列表
     */
    private final List<ImageEntity> displayImages = new ArrayList<>();

    /**
     * 所有图库相册
     */
    private final List<GroupEntity> allAlbums = new ArrayList<>();

    /**
     * 当前展示的图库相册
     */
    private final List<GroupEntity> displayAlbums = new ArrayList<>();

    /**
     * 当前Activity
     */
    private final BaseGalleryActivity activity;

    /**
     * 当前图片Group
     */
    private final GroupEntity group;

    /**
     * 图片多选管理
     */
    private final SelectionManager selectionManager;

    /**
     * 相册多选管理
     */
    private final GroupSelection groupSelection;

    /**
     * 滑动多选
     */
    private SlidingSelectLayout slidingLayout;

    /**
     * Target for immediate and delayed scrolls and for looking up holders during drag selection;
     * set by attachLayout, either passed in or found inside the sliding layout.
     */
    private RecyclerView recyclerView;

    /**
     * 长按的Position，使用坐标来记录是否已经长按过某个item了
     */
    private boolean longPressStarted;
    /**
     * Adapter position where the current drag started; onSlidingCheck flips the select target for
     * items on the far side of it. longPressStarted is set by an image long press and cleared at
     * each drag start, and while it is set the drag skips this position because the long press
     * already selected it.
     */
    private int touchPosition;

    /**
     * 记录之后滑动进行选中还是取消选中
     */
    private boolean selectTarget = false;

    /**
     * 标记图片和相册是否显示所有
     */
    private boolean photoExpanded;
    /**
     * Both flags are flipped only by DivideHolder clicks and read only by updateDisplayList.
     */
    private boolean albumExpanded;

    /**
     * 图片、相册分割位置
     */
    private int photoDividerPosition = -1;
    /**
     * -1 means the section is absent. When present, the photo divider is always 0 and the album
     * divider sits right after the last displayed image, or at 0 when there are no images.
     */
    private int albumDividerPosition = -1;

    /**
     * SearchAdapter 构造函数
     *
     * @param activity 当前Activity
     * @param group    当前图片Group
     */
    public SearchAdapter(BaseGalleryActivity activity, GroupEntity group) {
        this.activity = activity;
        this.group = group;
        this.selectionManager = new SelectionManager();
        this.groupSelection = new GroupSelection();
        // getItemId returns the position itself, so an id names a slot rather than a particular
        // image or album.
        setHasStableIds(true);
    }

    /**
     * 更新展示数据
     */
    private void updateDisplayList() {
        // Both display lists and both divider positions are rebuilt from scratch, so a section
        // that has become empty also loses its divider.
        displayImages.clear();
        displayAlbums.clear();
        photoDividerPosition = -1;
        albumDividerPosition = -1;

        //加载图片
        int maxImage = AppConfig.maxRecentItems * 3;
        // Collapsed, the photo section shows at most three times maxRecentItems images; e.g. with
        // maxRecentItems 4 and 20 results only the first 12 are shown.
        if (photoExpanded || allImages.size() <= maxImage) {
            displayImages.addAll(allImages);
        } else {
            // The display list is always a prefix of allImages, which is why PhotoHolder can index
            // allImages with its display position.
            displayImages.addAll(allImages.subList(0, maxImage));
        }
        if (!displayImages.isEmpty()) {
            photoDividerPosition = 0;
        }

        //加载图库
        int maxColumn = AppConfig.columnCount;
        // Collapsed, the album section shows at most columnCount albums.
        if (albumExpanded || allAlbums.size() <= maxColumn) {
            displayAlbums.addAll(allAlbums);
        } else {
            displayAlbums.addAll(allAlbums.subList(0, maxColumn));
        }
        if (!displayAlbums.isEmpty()) {
            // The album divider follows the photo divider and the displayed images: with 12 images
            // shown, images occupy 1 to 12, the album divider is 13 and albums start at 14.
            if (photoDividerPosition == 0) {
                albumDividerPosition = displayImages.size() + 1;
            } else {
                albumDividerPosition = 0;
            }
        }
    }

    /**
     * 获取item去掉header后的数量
     *
     * @return
     */
    @Override
    protected int getDataCount() {
        // One slot for each present divider plus each displayed item; e.g. 12 images and 3 albums
        // give 2 + 12 + 3 = 17.
        int count = 0;
        if (photoDividerPosition == 0) {
            count++;
        }
        if (albumDividerPosition >= 0) {
            count++;
        }
        return count + displayImages.size() + displayAlbums.size();
    }

    /**
     * 查找ImageEntity所在的index
     *
     * @param image
     */
    public int indexOfImage(ImageEntity image) {
        // Returns the image's position in the list, its display index plus one for the photo
        // divider at 0, or -1 when it is not displayed; matching uses equals. The +1 holds because
        // the photo divider exists whenever displayImages is non-empty.
        int index = -1;
        for (ImageEntity imageEntity : displayImages) {
            index++;
            if (imageEntity.equals(image)) {
                return index + 1;
            }
        }
        return -1;
    }

    /**
     * 根据viewType来创建Holder(header/item)
     *
     * @return
     */
    @Override
    public SimpleHolder createItemHolder(ViewGroup parent, int viewType) {
        // View types from getItemViewType: 1 and 3 are the photo and album dividers, 4 an album,
        // and anything else (2) an image.
        if (viewType == 1 || viewType == 3) {
            return new DivideHolder(activity.getLayoutInflater().inflate(R.layout.item_search_divide, null), viewType);
        } else if (viewType == 4) {
            return new AlbumHolder(activity.getLayoutInflater().inflate(R.layout.item_album_grid, parent, false));
        } else {
            return new PhotoHolder(activity.getLayoutInflater().inflate(R.layout.item_image, parent, false));
        }
    }

    /**
     * 绑定数据
     *
     * @param holder
     * @param position
     */
    @Override
    public void bindItem(SimpleHolder holder, int position, List<Object> payloads) {
        // A payload update, such as the "check" payload from notifyCheckChanged or checkItem,
        // skips reloading the image and only refreshes check state and dimming. Dividers and
        // albums rebind fully either way, and albums avoid a reload through their path tag.
        if (holder instanceof DivideHolder) {
            DivideHolder divideHolder = (DivideHolder) holder;
            divideHolder.setEnable();
        } else if (holder instanceof PhotoHolder) {
            PhotoHolder ph = (PhotoHolder) holder;
            if (payloads == null || payloads.isEmpty()) {
                ph.bind();
            }
            ph.refreshCheckState();
        } else if (holder instanceof AlbumHolder) {
            AlbumHolder ah = (AlbumHolder) holder;
            ah.bind();
        }
    }

    public void attachLayout(SlidingSelectLayout slidingLayout, RecyclerView rv) {
        // The sliding layout reports drags back to this adapter and is also handed to the
        // selection manager. When no RecyclerView is passed, the list is looked up by id inside
        // the sliding layout, so the layout must be given in that case.
        if (slidingLayout != null) {
            this.slidingLayout = slidingLayout;
            this.slidingLayout.setOnSlidingCheckListener(this);
            selectionManager.setSlidingLayout(slidingLayout);
        }
        if (rv == null) {
            this.recyclerView = (RecyclerView) this.slidingLayout.findViewById(R.id.recyclerview);
        } else {
            this.recyclerView = rv;
        }
    }

    /**
     * 更新相册列表
     *
     * @param images
     * @param albums
     */
    public void updateData(List<ImageEntity> images, List<GroupEntity> albums) {
        // The incoming lists are copied, so later changes to the caller's lists do not reach the
        // adapter until the next updateData.
        allImages.clear();
        allImages.addAll(images);

        allAlbums.clear();
        allAlbums.addAll(albums);

        //更新数据
        selectionManager.retainSelected(images);
        // Both selection managers get the new result lists before the rebuild, so holders rebound
        // by notifyDataSetChanged see selection state already updated for the new results.
        groupSelection.retainSelected(albums);

        //刷新列表
        updateDisplayList();
        notifyDataSetChanged();
    }

    /**
     * 选择或取消选择所有条目
     *
     * @param isAll
     */
    public void setAllSelected(boolean isAll) {
        // Only the active mode changes, with image mode taking precedence. Select-all uses every
        // result, including items hidden by a collapsed section. With neither mode on, nothing
        // changes but the check refresh still runs.
        if (selectionManager.isSelectMode()) {
            if (!isAll) {
                selectionManager.clear();
            } else {
                selectionManager.resetSelection(allImages);
            }
        } else if (groupSelection.isSelectMode()) {
            if (!isAll) {
                groupSelection.clearSelection();
            } else {
                groupSelection.replaceSelection(allAlbums);
            }
        }
        notifyCheckChanged();
    }

    /**
     * 开始滑动多选，记录起始位置
     *
     * @param startIndex
     */
    @Override
    public void onSlidingStart(int startIndex) {
        // A new drag clears the long-press flag, so the skip in onSlidingCheck applies only if a
        // long press is recorded after this call.
        longPressStarted = false;
        touchPosition = startIndex;
        //获取选中还是取消选中
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager == null) {
            return;
        }
        View view = manager.findViewByPosition(startIndex);
        if (view != null) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
            if (holder instanceof PhotoHolder) {
                PhotoHolder ph = (PhotoHolder) holder;
                selectTarget = !ph.checked.isSelected();
            }
        }
    }

    /**
     * 设置所有图片选中状态
     *
     * @param startIndex
     * @param endIndex
     */
    @Override
    public void onSlidingCheck(int startIndex, int endIndex) {
        // Drags change nothing unless image select mode is on.
        if (!selectionManager.isSelectMode()) {
            return;
        }

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager == null) {
            return;
        }

        // Every position between the two ends is set again on each callback, not only the newly
        // reached ones.
        int posMin = Math.min(startIndex, endIndex);
        int posMax = Math.max(startIndex, endIndex);
        Integer itemPos;
        boolean select;
        for (itemPos = posMin; itemPos <= posMax; itemPos++) {
            //判断选中还是取消选中
            select = selectTarget;
            // Items before the touch point while dragging forward, or after it while dragging
            // backward, get the opposite state. Example: touch at 5, target true, startIndex 3 and
            // endIndex 8: positions 3 and 4 are cleared and 5 to 8 are selected.
            if ((itemPos < touchPosition && startIndex < endIndex) || (itemPos > touchPosition && startIndex > endIndex)) {
                select = !selectTarget;
            }
            if (longPressStarted && itemPos.intValue() == touchPosition) {
                continue;
            }
            // Only laid-out image holders change; off-screen positions have no view, and dividers
            // and albums are not PhotoHolders.
            View view = manager.findViewByPosition(itemPos);
            if (view != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                if (holder instanceof PhotoHolder) {
                    PhotoHolder ph = (PhotoHolder) holder;
                    ph.checkItem(select);
                }
            }
        }
    }

    /**
     * Selection is applied while the drag moves, so nothing is left to do when it ends or stops.
     */
    @Override
    public void onSlidingEnd(int endIndex) {

    }

    @Override
    public void onSlidingStop() {

    }

    /**
     * 清除图片选中状态
     */
    public void clearImageSelection() {
        // After leaving image select mode, the check refresh hides the image check boxes and
        // undims the albums and divider buttons.
        selectionManager.setSelectMode(false);
        notifyCheckChanged();
    }

    /**
     * 清除相册选中状态
     */
    public void clearAlbumSelection() {
        groupSelection.setSelectMode(false);
        notifyCheckChanged();
    }

    /**
     * 获取当前切换的header
     *
     * @param position
     */
    public boolean isDividerPosition(int position) {
        // An absent divider stores -1, which never equals a real position.
        return position == photoDividerPosition || position == albumDividerPosition;
    }

    /**
     * 触发更新选中状态
     */
    public void notifyCheckChanged() {
        // Rebinds every item with the "check" payload: images refresh only their check state,
        // dividers re-evaluate their expand button, and albums rebind.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Dividers are tested first; every position after the album divider is an album, and
        // everything else, the image rows, is type 2. With no images, position 0 is the album
        // divider.
        if (position == photoDividerPosition) {
            return 1;
        }
        if (position == albumDividerPosition) {
            return 3;
        }
        if (albumDividerPosition >= 0 && position > albumDividerPosition) {
            return 4;
        }
        return 2;
    }

    /**
     * 获取当前position图片是否为相册
     *
     * @param position
     * @return
     */
    public boolean isAlbumItem(int position) {
        // Same test getItemViewType uses for type 4.
        return albumDividerPosition >= 0 && position > albumDividerPosition;
    }

    public SelectionManager getImageSelector() {
        return selectionManager;
    }

    public GroupSelection getAlbumSelector() {
        return groupSelection;
    }

    public void clearImages() {
        // Albums are kept, so after the rebuild the album divider moves to position 0.
        allImages.clear();
        updateDisplayList();
        notifyDataSetChanged();
    }

    public int getImageCount() {
        return allImages.size();
    }

    public List<ImageEntity> getImages() {
        // Returns the adapter's own list, not a copy, so changes made through it bypass
        // updateDisplayList and any notify.
        return allImages;
    }

    public int getAlbumCount() {
        return allAlbums.size();
    }

    /******************** PhotoHolder *****************************/
    private class PhotoHolder extends HeaderRecyclerAdapter.SimpleHolder implements View.OnClickListener, View.OnLongClickListener {

        ClickAnimImageView album;
        ColorImageView checked;
        LinearLayout videoMark;
        ImageView videoMarkIcon;
        TextView videoTime;
        LinearLayout gifMark;
        /**
         * Set by bind and read by the selection and click handlers; a payload rebind leaves it as
         * it was.
         */
        ImageEntity imageEntity; // 图片实体类

        PhotoHolder(View itemView) {
            super(itemView);
            album = (ClickAnimImageView) itemView.findViewById(R.id.item_image_view);
            checked = (ColorImageView) itemView.findViewById(R.id.item_image_select);
            checked.setBackgroundView(itemView.findViewById(R.id.item_image_select_bg));
            gifMark = (LinearLayout) itemView.findViewById(R.id.item_image_gif_view);
            videoMark = (LinearLayout) itemView.findViewById(R.id.item_image_mark_view);
            videoMarkIcon = (ImageView) itemView.findViewById(R.id.item_image_mark);
            videoTime = (TextView) itemView.findViewById(R.id.item_image_mark_time);
            // Both the check area and the whole cell take clicks and long clicks; onClick tells
            // them apart by view id.
            itemView.findViewById(R.id.item_select_layout).setOnClickListener(this);
            itemView.findViewById(R.id.item_select_layout).setOnLongClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }

        /**
         * 绑定数据
         */
        void bind() {
            // Because displayImages is a prefix of allImages, the display position also indexes
            // allImages.
            int position = getPhotoPosition();
            if (position < allImages.size()) {
                imageEntity = allImages.get(position);

                //1.展示缩略图
                ImageLoader.loadThumbnail(activity, imageEntity, album);

                //2.展示视频时长
                if (!imageEntity.isImage()) {
                    videoTime.setText(DateGroupUtils.formatDuration(imageEntity.getDuration()));
                    // The small video icon shows only while maxRecentItems is below 5; the
                    // duration text shows for every video.
                    videoMarkIcon.setVisibility(AppConfig.maxRecentItems < 5 ? View.VISIBLE : View.GONE);
                    videoMark.setVisibility(View.VISIBLE);
                } else {
                    videoMark.setVisibility(View.GONE);
                }

                //3.展示GIF
                gifMark.setVisibility(com.tormero.gallery.util.FileUtils.isGifEntity(imageEntity) ? View.VISIBLE : View.GONE);

                //4.刷新选中状态
                refreshCheckState();
            }
        }

        void checkItem(boolean isChecked) {
            // Updates the selection and the check box right away, then asks for a "check" payload
            // rebind of this item alone.
            selectionManager.updateSelection(imageEntity, isChecked);
            checked.setSelected(isChecked);
            //更新当前视图的选中状态
            SearchAdapter.this.notifyItemChanged(getAdapterPosition(), "check");
            selectChange(isChecked);
        }

        /**
         * 图片选中状态改变
         *
         * @param busy
         */
        private void selectChange(boolean busy) {
            checked.setVisibility(View.VISIBLE);
            checked.setSelected(busy);
        }

        int getPhotoPosition() {
            // Subtracts one for the photo divider at 0; e.g. adapter position 3 gives image index
            // 2.
            return photoDividerPosition >= 0 ? getAdapterPosition() - 1 : getAdapterPosition();
        }

        @Override
        public void onClick(View v) {
            // While albums are being selected, image taps are ignored.
            if (groupSelection.isSelectMode()) {
                //阻断事件消耗
                return;
            }

            album.startAlpha();

            // In image select mode only a tap on the check area toggles the image. A tap elsewhere
            // opens the preview in select mode with the whole result list and the shared selection
            // manager.
            if (selectionManager.isSelectMode() && v.getId() == R.id.item_select_layout) {
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.smoothScrollToPosition(position);
                }
                checkItem(!checked.isSelected());
            } else if (selectionManager.isSelectMode()) {
                PhotoPreviewActivity.openSelectActivity(activity, allImages, selectionManager, getPhotoPosition());
            } else {
                if (activity instanceof SearchActivity) {
                    // From the search screen, a SelectionBuilderQ event is posted on the main
                    // thread bus before the preview opens.
                    MainThreadBus.getInstance().post(SelectionBuilderQ.create());
                }
                PhotoPreviewActivity.openPreviewActivity(activity, allImages, getPhotoPosition(), group, false);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            album.startAlpha();

            // A long press is consumed without effect while either select mode is already on.
            if (groupSelection.isSelectMode() || selectionManager.isSelectMode()) {
                return true;
            }

            selectionManager.setSelectMode(true);
            // Marks the pressed item so a following drag does not toggle it back.
            longPressStarted = true;
            selectionManager.updateSelection(imageEntity, true);
            notifyCheckChanged();

            int position = getAdapterPosition();
            if (recyclerView != null && position >= 0) {
                // The position is captured now, and the scroll runs half a second later.
                recyclerView.postDelayed(() ->
                        recyclerView.smoothScrollToPosition(position), 500);
            }
            return true;
        }

        /**
         * 刷新选中状态
         */
        void refreshCheckState() {
            // Image cells are dimmed to 0.2 alpha and keep their last check state while albums are
            // selected.
            if (groupSelection.isSelectMode()) {
                //相册选中
                UiUtils.setAlphaRecursive(itemView, 0.2F);
                return;
            }
            UiUtils.setAlphaRecursive(itemView, 1.0F);

            if (selectionManager.isSelectMode()) {
                selectChange(selectionManager.isSelected(imageEntity));
            } else {
                checked.setVisibility(View.GONE);
            }
        }
    }

    /******************** AlbumHolder *****************************/
    private class AlbumHolder extends HeaderRecyclerAdapter.SimpleHolder implements View.OnClickListener, View.OnLongClickListener {

        GroupEntity groupEntity;
        ClickAnimImageView album; // 设置相册文件夹图片
        ColorImageView checked;
        ImageView sdCard;
        TextView title;
        TextView count;

        AlbumHolder(View itemView) {
            super(itemView);
            checked = (ColorImageView) itemView.findViewById(R.id.album_item_checked);
            checked.setBackgroundView(itemView.findViewById(R.id.album_item_checked_bg));
            sdCard = (ImageView) itemView.findViewById(R.id.album_item_sdcard);
            album = (ClickAnimImageView) itemView.findViewById(R.id.album_item_image);
            title = (TextView) itemView.findViewById(R.id.album_item_title);
            count = (TextView) itemView.findViewById(R.id.album_item_count);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * 绑定数据
         */
        public void bind() {
            int position = getAlbumPosition();
            if (position < allAlbums.size()) {

                groupEntity = allAlbums.get(position);

                //1.加载缩略图
                if (!groupEntity.getPath().equals(album.getTag())) {
                    // The path is kept as the view tag, so rebinds for check changes do not reload
                    // an unchanged thumbnail.
                    ImageLoader.loadGroupThumbnail(activity, groupEntity, album);
                    album.setTag(groupEntity.getPath());
                }

                //2.SD卡标记、数目和标题
                boolean isSdCard = AppConfig.showSDLogo && FileUtils.isOnSdCard(activity, groupEntity.getPath());
                // The SD card badge needs both the setting to be on and FileUtils.isOnSdCard to
                // report the path on the card.
                sdCard.setVisibility(isSdCard ? View.VISIBLE : View.GONE);
                count.setText(activity.getString(R.string.brackets_format, groupEntity.getCount()));
                title.setText(groupEntity.getBucketName());

                //3.刷新选中
                refreshCheckState();
            }
        }

        int getAlbumPosition() {
            // Albums start after the photo divider, the displayed images and the album divider, or
            // right after an album divider at 0 when there are no images. For example, 12 shown
            // images put the first album at 14, so position 15 is album 1.
            int albumStartPosition = photoDividerPosition >= 0 ? (displayImages.size() + 1 + 1) : 1;
            return getAdapterPosition() - albumStartPosition;
        }

        @Override
        public void onClick(View v) {
            // Ignored while images are being selected.
            if (selectionManager.isSelectMode()) {
                //阻断事件消耗
                return;
            }
            album.startAlpha();
            if (activity instanceof SearchActivity) {
                // The bus event is posted before either branch, so it is also sent for taps that
                // only toggle album selection.
                MainThreadBus.getInstance().post(SelectionBuilderQ.create());
            }
            if (!groupSelection.isSelectMode()) {
                AlbumImageActivity.openAlbum(activity, groupEntity);
            } else {
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.smoothScrollToPosition(position);
                }
                // Unlike an image toggle, an album toggle rebinds every item with the check
                // payload.
                boolean isSelected = !checked.isSelected();
                groupSelection.updateSelection(groupEntity, isSelected);
                SearchAdapter.this.notifyCheckChanged();
            }
        }

        @Override
        public boolean onLongClick(View v) {
            album.startAlpha();
            if (selectionManager.isSelectMode() || groupSelection.isSelectMode()) {
                return true;
            }
            // Enters album select mode with this album already chosen.
            groupSelection.setSelectMode(true);
            groupSelection.updateSelection(groupEntity, true);
            SearchAdapter.this.notifyCheckChanged();

            int position = getAdapterPosition();
            if (recyclerView != null && position >= 0) {
                recyclerView.postDelayed(() ->
                        recyclerView.smoothScrollToPosition(position), 500);
            }
            return true;
        }

        void refreshCheckState() {
            // Dimmed while images are selected; otherwise both the check box and the cell's
            // selected state mirror the album selection.
            if (selectionManager.isSelectMode()) {
                UiUtils.setAlphaRecursive(itemView, 0.2F);
                return;
            }
            UiUtils.setAlphaRecursive(itemView, 1.0F);

            if (groupSelection.isSelectMode()) {
                checked.setVisibility(View.VISIBLE);
                checked.setSelected(groupSelection.isSelected(groupEntity));
                itemView.setSelected(groupSelection.isSelected(groupEntity));
            } else {
                checked.setVisibility(View.GONE);
                itemView.setSelected(false);
            }
        }
    }

    private class DivideHolder extends HeaderRecyclerAdapter.SimpleHolder implements View.OnClickListener {

        /**
         * 1 for the photo divider and 3 for the album divider, fixed at creation; it picks the
         * title, the flag to toggle and the count to show.
         */
        int mType;
        TextView mTitle;  //分割标题
        TextView mSearchCount;  //搜索结果数目
        TextView mExpan;  //展开/收起

        public DivideHolder(View view, int type) {
            super(view);
            mType = type;
            mTitle = (TextView) view.findViewById(R.id.item_divide_title);
            mSearchCount = (TextView) view.findViewById(R.id.item_divide_search_count);
            mTitle.setText(mType == 1 ? R.string.picture : R.string.albums);
            mExpan = (TextView) view.findViewById(R.id.item_divide_expan);
            mExpan.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The button's own selected state holds expanded or collapsed. Toggling it flips the
            // section's flag and rebuilds the whole list, which shows or hides the extra items.
            boolean val = !mExpan.isSelected();
            mExpan.setSelected(val);
            mExpan.setText(val ? R.string.restore_less : R.string.expan_more);
            if (mType == 1) {
                photoExpanded = val;
            } else {
                albumExpanded = val;
            }
            updateDisplayList();
            notifyDataSetChanged();
        }

        public void setEnable() {
            if (mType == 1) {
                // The count covers all of the section's results, not only the displayed ones.
                mSearchCount.setText(activity.getString(R.string.brackets_format, allImages.size()));
            } else {
                mSearchCount.setText(activity.getString(R.string.brackets_format, allAlbums.size()));
            }
            // && binds tighter than ||, so each line is one section's test. The button is hidden
            // by alpha when every result already fits collapsed, and it is disabled and dimmed
            // while the other section's selection mode is on.
            if (mType == 1 && allImages.size() <= AppConfig.maxRecentItems * 3
                    || mType == 3 && allAlbums.size() <= AppConfig.columnCount) {
                mExpan.setAlpha(0);
            } else if (mType == 1 && groupSelection.isSelectMode()
                    || mType == 3 && selectionManager.isSelectMode()) {
                mExpan.setEnabled(false);
                mExpan.setAlpha(0.2f);
            } else {
                mExpan.setEnabled(true);
                mExpan.setAlpha(1f);
            }
        }
    }
}

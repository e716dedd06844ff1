/*
 * Runs a bottom menu page for the stitch screen: a horizontal strip with an add tile at adapter
 * position 0, followed by thumbnails of the stitch view's photos. show() hands the adapter the
 * list returned by stitchView.getPhotos(), and adapter positions are that list's indices plus one.
 * Dragging reorders the list the adapter holds and then calls stitchView.swapPhoto(). The delete
 * icon goes through stitchView.deletePhoto() and then redraws the strip. Tapping the add tile
 * opens the photo picker unless the activity already holds nine selected photos.
 */
package com.tormero.photoeditor.ui.stitch;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.lb.library.ToastUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.PhotoSelectActivity;
import com.tormero.photoeditor.activity.StitchActivity;
import com.tormero.photoeditor.entity.StitchPhoto;
import com.tormero.photoeditor.manager.PhotoSelectListener;
import com.tormero.photoeditor.manager.params.PhotoSelectParams;
import com.tormero.photoeditor.ui.base.MenuPage;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.view.recycler.drag.DragCallback;
import com.tormero.photoeditor.view.recycler.drag.DragTouchCallback;
import com.tormero.photoeditor.view.recycler.drag.ItemDragListener;
import com.tormero.photoeditor.view.stitch.StitchView;

import java.util.Collections;
import java.util.List;

public class StitchAddMenu extends MenuPage {
    private StitchActivity activity;
    private StitchView stitchView;

    private PhotoAdapter2 adapter;
    private RecyclerView recyclerView;

    /**
     * initView runs last, after both fields are set, because the handlers it installs read
     * activity and stitchView.
     */
    public StitchAddMenu(StitchActivity activity, StitchView stitchView) {
        super(activity);
        this.activity = activity;
        this.stitchView = stitchView;
        initView();
    }

    @Override
    public int getHeight() {
        // The fixed 152dp height is converted to pixels for the current screen density.
        return DensityUtils.dp2px(activity, 152.0F);
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.stitch_add_menu;
    }

    @Override
    public void initView() {
        view.findViewById(AppResources.IdRes.add_menu_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.hideMenu();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(AppResources.IdRes.add_photo_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new PhotoAdapter2(activity);
        recyclerView.setAdapter(adapter);

        // The drag callback works in adapter positions, so every list index used below is the
        // position minus one.
        DragTouchCallback childDragTouchCallback = new DragTouchCallback(new DragCallback() {
            @Override
            public boolean onItemMove(int fromPosition, int toPosition) {
                // Position 0 is the add tile, so refusing any move from or to it keeps the tile
                // first.
                if (fromPosition == 0 || toPosition == 0) {
                    return false;
                }
                // Adjacent swaps carry the dragged item one slot at a time and shift the items
                // between the two positions by one. For example, moving from position 3 to 1 gives
                // list indices 2 to 0, which swaps (2,1) and then (1,0).
                if (fromPosition < toPosition) {
                    for (int i = fromPosition - 1; i < toPosition - 1; i++) {
                        Collections.swap(adapter.photos, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition - 1; i > toPosition - 1; i--) {
                        Collections.swap(adapter.photos, i, i - 1);
                    }
                }
                // The stitch view is told about the reorder only after the list has been
                // rearranged.
                stitchView.swapPhoto();
                return true;
            }

            @Override
            public boolean canDrag(int position) {
                // Only the add tile is locked; every photo position can be dragged.
                return position != 0;
            }
        });
        ItemTouchHelper childItemTouchHelper = new ItemTouchHelper(childDragTouchCallback);
        childItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Nothing is kept between visits, since show() reloads the photo list every time.
     */
    @Override
    public void hide() {

    }

    @Override
    public void show() {
        // Reloading on each show lets additions or deletions made elsewhere appear in the strip.
        adapter.setPhotos(stitchView.getPhotos());
    }

    private class PhotoAdapter2 extends RecyclerView.Adapter<PhotoHolder> {
        /**
         * This stays null until the first show(). Until then getItemCount reports only the add
         * tile.
         */
        private List<StitchPhoto> photos;
        private LayoutInflater inflater;

        public PhotoAdapter2(Activity activity) {
            inflater = activity.getLayoutInflater();
        }

        public void setPhotos(List<StitchPhoto> photos) {
            this.photos = photos;
            notifyDataSetChanged();
        }

        @Override
        public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public PhotoHolder createHolder(ViewGroup parent, int viewType) {
            return new PhotoHolder(inflater.inflate(AppResources.LayoutRes.item_stitch_photo, parent, false));
        }

        @Override
        public void onBindViewHolder(PhotoHolder holder, int position) {
            bindHolder(holder, position);
        }

        public void bindHolder(PhotoHolder holder, int position) {
            // Position 0 is the add-photo item, the photos follow it.
            StitchPhoto item = position == 0 ? null : photos.get(position - 1);
            holder.bind(item);
        }

        @Override
        public void onBindViewHolder(PhotoHolder holder, int position, List<Object> payloads) {
            bindHolderWithPayloads(holder, position, payloads);
        }

        /**
         * With no payloads, the super call runs a full bind through the two-argument
         * onBindViewHolder. With any payload, only the delete icon visibility is refreshed.
         */
        public void bindHolderWithPayloads(PhotoHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheck();
            }
        }

        @Override
        public int getItemCount() {
            // There is always one extra item for the add tile. Three photos give four items, and a
            // null list gives one.
            return photos == null ? 1 : photos.size() + 1;
        }
    }

    class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemDragListener {
        /**
         * This is null while the holder shows the add tile.
         */
        private StitchPhoto photo;
        private ImageView ivDelete;
        private ImageView imageThumb;

        public PhotoHolder(View itemView) {
            super(itemView);
            imageThumb = (ImageView) itemView.findViewById(AppResources.IdRes.image_thumb);
            ivDelete = (ImageView) itemView.findViewById(AppResources.IdRes.iv_delete);
            // The delete icon and the whole item share one click handler, which tells them apart
            // by position and view id.
            ivDelete.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        public void bind(StitchPhoto photo) {
            this.photo = photo;
            // Holders are recycled between the add tile and photos. Each branch therefore resets
            // padding, scale type, background and tint that the other branch may have set.
            if (photo == null) {
                // The add icon is inset by 13dp on every side.
                int padding = DensityUtils.dp2px(activity, 13.0F);
                imageThumb.setPadding(padding, padding, padding, padding);
                imageThumb.setScaleType(ImageView.ScaleType.FIT_XY);
                imageThumb.setBackgroundColor(activity.getResources().getColor(AppResources.ColorRes.add_item_background));
                imageThumb.setColorFilter(ContextCompat.getColor(activity, AppResources.ColorRes.add_item_tint));
                ImageLoader.clearImage(activity, imageThumb);
                imageThumb.setImageResource(AppResources.DrawableRes.ic_add_photo);
            } else {
                imageThumb.setPadding(0, 0, 0, 0);
                imageThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageThumb.setBackground(null);
                imageThumb.setColorFilter(null);
                // The thumbnail is loaded from the data of the wrapped photo.
                ImageLoader.loadThumbnail(activity, photo.getPhoto().getData(), imageThumb);
            }

            refreshCheck();
        }

        @Override
        public void onClick(View v) {
            // Position 0 is the add tile. Its delete icon is hidden, so only the item body can
            // reach this branch.
            if (getAdapterPosition() == 0) {
                // The nine-photo cap is checked against the activity's selected photos, and the
                // toast shows the cap.
                if (activity.getSelectPhotos().size() >= 9) {
                    ToastUtils.showShort(activity, String.format(activity.getString(AppResources.StringRes.photo_limit_format), 9));
                } else {
                    PhotoSelectParams params = new PhotoSelectParams();
                    // The picker accepts at least one and at most six photos per visit, whatever
                    // number is already selected.
                    params.setMinCount(1).setMaxCount(6).setSelectListener(new PhotoSelectListener());
                    PhotoSelectActivity.openActivity(activity, 49, params);
                }
            } else {
                // On a photo item only the delete icon does anything. Tapping the thumbnail itself
                // has no effect.
                if (v.getId() == AppResources.IdRes.iv_delete) {
                    // The last remaining photo cannot be deleted, so the stitch always keeps at
                    // least one.
                    if (adapter.photos.size() == 1) {
                        ToastUtils.showShort(activity, AppResources.StringRes.keep_one_photo);
                        return;
                    }
                    stitchView.deletePhoto(photo);
                    // A full refresh is used because every item after the deleted one shifts its
                    // position.
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onItemDragStart() {
            // While dragged, the item grows 10% around its centre and fades to 0.8 alpha over
            // 200ms. fillAfter keeps that look until onItemDragEnd clears it.
            AnimationSet animationSet = new AnimationSet(true);

            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 1.1F, 1.0F, 1.1F,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.8f);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setDuration(200);
            animationSet.setFillAfter(true);

            itemView.startAnimation(animationSet);
        }

        @Override
        public void onItemDragEnd() {
            itemView.clearAnimation();
        }


        public void refreshCheck() {
            // Only the add tile at position 0 hides the delete icon.
            ivDelete.setVisibility(getAdapterPosition() == 0 ? View.GONE : View.VISIBLE);
        }
    }

}

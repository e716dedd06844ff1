/*
 * Feeds a RecyclerView of selectable images: position 0 is a "no image" entry, position 1 is a
 * custom image, and each later position maps to entry position − 2 of the list taken from
 * ServerImageManager at construction. Those entries are drawn either as a divider or as a
 * downloadable server image. Selection state lives in the SelectionCallback, which every holder
 * queries when it refreshes. refreshCheckStates sends a "check" payload so that only that refresh
 * runs, not a full rebind. Server items read their download state from DownloadHelper, start
 * downloads on click and attach themselves as download listeners; once a download ends and is
 * unzipped, they report the click through the same callback.
 */
package com.tormero.photoeditor.adapter;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtil;
import com.lb.library.MainThreadExecutor;
import com.lb.library.NetworkUtil;
import com.lb.library.ToastUtil;
import com.tormero.download.DownloadListener;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.entity.ServerImage;
import com.tormero.photoeditor.model.download.DownloadHelper;
import com.tormero.photoeditor.model.download.DownloadManager;
import com.tormero.photoeditor.model.download.DownloadProgressView;
import com.tormero.photoeditor.utils.FileUtils;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.utils.ServerImageManager;
import com.tormero.photoeditor.utils.ZipUtils;

import java.util.List;

public class ServerImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private AppCompatActivity activity;
    private SelectionCallback callback;
    /**
     * Read once in the constructor and kept by reference, so every position lookup depends on this
     * list, and the item count is its size plus 2.
     */
    private List<ServerImage> images;
    private GradientDrawable selectedDrawable;

    public ServerImageAdapter(AppCompatActivity activity, SelectionCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.images = ServerImageManager.getInstance(activity).getImages();
        // Built once and shared by every holder as the foreground that marks a highlighted row: a
        // 2dp stroke in the selectedBorder color with 8dp rounded corners.
        selectedDrawable = new GradientDrawable();
        int radius = DensityUtil.dp2px(activity, 8.0F);
        selectedDrawable.setStroke(DensityUtil.dp2px(activity, 2.0F), ContextCompat.getColor(activity, AppResources.ColorRes.selectedBorder));
        selectedDrawable.setCornerRadius(radius);
    }

    /**
     * Marks every item changed with the "check" payload. The payload overload of onBindViewHolder
     * turns this into a highlight and state refresh only, leaving thumbnails as they are.
     */
    public void refreshCheckStates() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public int getItemCount() {
        // One entry for no image, one for custom image
        return images.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Types are 0 for the no-image entry, 1 for the custom image, 2 for an image whose isLine
        // is true, and 3 for any other server image; for example, position 5 reads images.get(3).
        if (position == 0) {
            return 0;
        }
        if (position == 1) {
            return 1;
        }
        if (images.get(position - 2).isLine()) {
            return 2;
        }
        return 3;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches to the holder that onCreateViewHolder built for the same type number, so the
        // casts hold only as long as both methods use the same numbering.
        if (getItemViewType(position) == 0) {
            ((NullHolder) holder).bind(position);
        } else if (getItemViewType(position) == 1) {
            ((CustomImageHolder) holder).bind(position);
        } else if (getItemViewType(position) == 2) {
            // Divider rows have nothing to bind
        } else {
            ((ServerImageHolder) holder).bind(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
                                 @NonNull List<Object> payloads) {
        // An empty payload list means a full bind, which the superclass routes to the two-argument
        // onBindViewHolder. Any payload, such as "check", only refreshes the row's highlight and
        // state.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            if (getItemViewType(position) == 0) {
                ((NullHolder) holder).refreshCheckState();
            } else if (getItemViewType(position) == 1) {
                ((CustomImageHolder) holder).refreshCheckState();
            } else if (getItemViewType(position) == 2) {
                // Divider rows have nothing to refresh
            } else {
                ((ServerImageHolder) holder).refreshCheckState();
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        if (type == 0) {
            return new NullHolder(LayoutInflater.from(activity).inflate(AppResources.LayoutRes.itemServerImageNone, viewGroup, false));
        }
        if (type == 1) {
            return new CustomImageHolder(LayoutInflater.from(activity).inflate(AppResources.LayoutRes.itemServerImageCustom, viewGroup, false));
        }
        if (type == 2) {
            return new LineHolder(LayoutInflater.from(activity).inflate(AppResources.LayoutRes.itemDivider, viewGroup, false));
        }
        return new ServerImageHolder(LayoutInflater.from(activity).inflate(AppResources.LayoutRes.itemServerImage, viewGroup, false));
    }

    class LineHolder extends RecyclerView.ViewHolder{
        private View divider;

        public LineHolder(@NonNull View itemView) {
            super(itemView);
            divider = itemView.findViewById(AppResources.IdRes.divider);

            // Gives the divider an accent-colored background with 1dp rounded corners.
            GradientDrawable gd = new GradientDrawable();
            int radius =  DensityUtil.dp2px(ServerImageAdapter.this.activity, 1.0F);

            gd.setColor(ContextCompat.getColor(ServerImageAdapter.this.activity, AppResources.ColorRes.itemAccent));
            gd.setCornerRadius(radius);
            divider.setBackground(gd);
        }
    }

    class NullHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView icon;

        public NullHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(AppResources.IdRes.icon);
            itemView.setOnClickListener(this);
            GradientDrawable gd = new GradientDrawable();
            int r =  DensityUtil.dp2px(ServerImageAdapter.this.activity, 5.0F);
            gd.setColor(ContextCompat.getColor(ServerImageAdapter.this.activity, AppResources.ColorRes.itemBackground));
            gd.setCornerRadius(r);
            // The icon sits on a background-colored rounded square and is tinted with the accent
            // color.
            icon.setBackground(gd);
            icon.setColorFilter(ContextCompat.getColor(ServerImageAdapter.this.activity, AppResources.ColorRes.itemAccent));
        }

        public void bind(int position) {
            refreshCheckState();
        }

        @Override
        public void onClick(View v) {
            // Only the position is reported; the image argument is null for this entry.
            int position = getAdapterPosition();
            callback.onImageClick(position, null);
        }

        public void refreshCheckState() {
            // Highlighted whenever the callback is in select mode, no matter which item is
            // selected.
            if (callback.isSelectMode()) {
                ((FrameLayout) itemView).setForeground(selectedDrawable);
            } else {
                ((FrameLayout) itemView).setForeground(null);
            }
        }

    }

    class CustomImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView icon;
        private ImageView thumb;
        private GradientDrawable maskDrawable;

        public CustomImageHolder(@NonNull View itemView) {
            super(itemView);
            thumb = itemView.findViewById(AppResources.IdRes.thumb);
            icon = itemView.findViewById(AppResources.IdRes.icon);
            itemView.setOnClickListener(this);
            GradientDrawable gd = new GradientDrawable();
            int r =  DensityUtil.dp2px(ServerImageAdapter.this.activity, 5.0F);
            gd.setColor(ContextCompat.getColor(ServerImageAdapter.this.activity, AppResources.ColorRes.itemBackground));
            gd.setCornerRadius(r);
            thumb.setBackground(gd);
            icon.setColorFilter(ContextCompat.getColor(ServerImageAdapter.this.activity, AppResources.ColorRes.itemAccent));
            maskDrawable = new GradientDrawable();
            // The mask is the item background color at alpha 200 of 255, rounded like the
            // thumbnail, and is used only behind the icon when a custom thumbnail is shown.
            maskDrawable.setColor(ColorUtils.setAlphaComponent(ContextCompat.getColor(ServerImageAdapter.this.activity, AppResources.ColorRes.itemBackground), 200));
            maskDrawable.setCornerRadius(r);
        }

        public void bind(int position) {
            refreshCheckState();
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            callback.onImageClick(position, null);
        }

        public void refreshCheckState() {
            // Runs on every refresh, so a changed custom thumbnail appears after
            // refreshCheckStates. With no path, the slot and the mask are cleared; otherwise the
            // thumbnail loads with corner radius 5 and the mask goes behind the icon.
            if (TextUtils.isEmpty(callback.getThumbPath())) {
                thumb.setImageDrawable(null);
                icon.setBackground(null);
            } else {
                ImageLoader.loadRoundedImage(activity, callback.getThumbPath(), thumb, 5);
                icon.setBackground(maskDrawable);
            }
            // Highlight follows isItemSelected, not select mode as in the no-image entry.
            if (callback.isItemSelected()) {
                ((FrameLayout) itemView).setForeground(selectedDrawable);
            } else {
                ((FrameLayout) itemView).setForeground(null);
            }
        }

    }

    class ServerImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private DownloadProgressView downloadProgressView;
        private ImageView thumb;
        /**
         * Set on each bind and read by the click and download callbacks, so it names the image
         * this reused holder currently shows.
         */
        private ServerImage serverImage;

        public ServerImageHolder(@NonNull View itemView) {
            super(itemView);
            thumb = itemView.findViewById(AppResources.IdRes.thumb);
            downloadProgressView = itemView.findViewById(AppResources.IdRes.downloadProgress);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            serverImage = images.get(position - 2);
            // In state 3, the local thumb file inside the unzip folder is used if that folder
            // exists. Otherwise the remote thumbnail is shown while the saved archive is unzipped
            // in the background for later binds.
            int state = DownloadHelper.startDownload(serverImage.getDownloadPath(), serverImage.getSavePath());
            if (state == 3) {
                // Downloaded already
                if (FileUtils.pathExists(serverImage.getUnzipPath())) {
                    ImageLoader.loadRoundedImage(activity, serverImage.getUnzipPath().concat("/thumb"), thumb, 5);
                } else {
                    ImageLoader.loadRoundedImageFromUrl(activity, serverImage.getThumb(), thumb, 5);
                    ZipUtils.unzipAsync(serverImage.getSavePath(), serverImage.getUnzipPath());
                }
            } else {
                ImageLoader.loadRoundedImageFromUrl(activity, serverImage.getThumb(), thumb, 5);
            }
            refreshCheckState();
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // The click follows the current state. States 1 and 2 ignore it. State 0 calls
            // downloadUpdateResumable with this holder as listener, after a network check. Any
            // other state reports the image only once ensureUnzipped succeeds.
            int state = DownloadHelper.startDownload(serverImage.getDownloadPath(), serverImage.getSavePath());
            if (state == 2 || state == 1) {
                return;
            } else if (state == 0) {
                // Without a connection, a toast is shown and the progress view keeps its state.
                if (!NetworkUtil.isConnected(activity)) {
                    ToastUtil.show(activity, AppResources.StringRes.networkUnavailable, 500);
                    return;
                }
                // The view is set to state 1 before the download call, so the item changes at once
                // instead of waiting for onDownloadStart.
                downloadProgressView.setState(1);
                DownloadHelper.downloadUpdateResumable(serverImage.getDownloadPath(), serverImage.getSavePath(), true, this);
            } else {
                // Completed, need further check
                if (!ZipUtils.ensureUnzipped(serverImage.getSavePath(), serverImage.getUnzipPath())) {
                    return;
                }
                callback.onImageClick(position, serverImage);
            }
        }

        @Override
        public void onDownloadStart(String taskKey) {
            // Holders are reused for other positions, so a callback whose key differs from the
            // current image's download path belongs to an earlier binding and is ignored. The same
            // guard opens all three listener methods.
            if (serverImage == null || serverImage.getDownloadPath() == null
                || !serverImage.getDownloadPath().equals(taskKey)) {
                return;
            }
            downloadProgressView.setState(2);
            downloadProgressView.setProgress(0);
        }

        @Override
        public void onDownloadProgress(String taskKey, long completed, long total) {
            if (serverImage == null || serverImage.getDownloadPath() == null
                || !serverImage.getDownloadPath().equals(taskKey)) {
                return;
            }
            downloadProgressView.setState(2);
            // Progress is the fraction of bytes received; for example, 512 of 2048 gives 0.25.
            downloadProgressView.setProgress((float) completed / total);
        }

        @Override
        public void onDownloadEnd(String taskKey, int state) {
            if (serverImage == null || serverImage.getDownloadPath() == null
                || !serverImage.getDownloadPath().equals(taskKey)) {
                return;
            }
            // End state 2 resets the view to 0 and shows the update dialog. End state 0 sets the
            // view to 3 and unzips. Any other end state resets the view to 0.
            if (state == 2) {
                downloadProgressView.setState(0);
                DownloadHelper.showUpdateDialog(activity);
            } else if (state == 0) {
                downloadProgressView.setState(3);
                // Captured because the holder may be rebound to another image before the unzip
                // finishes, which would change the field.
                final ServerImage downloadedImage = serverImage;
                ZipUtils.unzipAsync(serverImage.getSavePath(), serverImage.getUnzipPath(), new ZipUtils.UnzipCallback() {
                    @Override
                    public void onFinished() {
                        // The click is reported only while DownloadManager still lists the task as
                        // running. It is posted to the main thread whatever thread the unzip
                        // reports on. Adding 2 to the list index turns it back into an adapter
                        // position.
                        if (DownloadManager.get().isTaskRunning(taskKey)) {
                            MainThreadExecutor.get().post(new Runnable() {
                                @Override
                                public void run() {
                                    // The position of the downloaded item is looked up when the
                                    // runnable runs, not when the download began.
                                    callback.onImageClick(images.indexOf(downloadedImage) + 2, downloadedImage);
                                }
                            });
                        }
                    }
                });
            } else {
                downloadProgressView.setState(0);
            }
        }

        public void refreshCheckState() {
            // Re-reads the state on every refresh and re-attaches this holder for the current
            // download path, so a rebound holder gets events for the image it now shows. The
            // progress view is hidden only in state 3.
            int state = DownloadHelper.startDownload(serverImage.getDownloadPath(), serverImage.getSavePath());
            downloadProgressView.setState(state);
            com.tormero.download.DownloadManager.attachListener(serverImage.getDownloadPath(), this);
            if (state == 3) {
                downloadProgressView.setVisibility(View.GONE);
            } else {
                downloadProgressView.setVisibility(View.VISIBLE);
            }
            // Compared with equals against the callback's selected image, so a null selection
            // highlights no server item.
            if (serverImage.equals(callback.getSelectedImage())) {
                ((FrameLayout) itemView).setForeground(selectedDrawable);
            } else {
                ((FrameLayout) itemView).setForeground(null);
            }
        }
    }

    /**
     * Implemented by the host, which owns the selection state and receives clicks. index is the
     * adapter position, and serverImage is null for positions 0 and 1.
     */
    public interface SelectionCallback {
        boolean isSelectMode();
        boolean isItemSelected();
        ServerImage getSelectedImage();
        String getThumbPath();
        void onImageClick(int index, ServerImage serverImage);
    }

}

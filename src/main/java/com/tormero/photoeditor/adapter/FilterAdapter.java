/*
 * Shows the filters of the currently chosen group as thumbnails with names; the list is empty
 * until setFilters supplies one. Each bind tints the border with the selected group's menu color
 * and shows the border only on the listener's selected filter. For a DownloadableFilter, bind also
 * reads its download state and registers the holder for that URL. Tapping an unselected filter
 * that is not downloaded starts a download, and a successful end then selects the filter through
 * MainThreadRunner. Tapping the already selected filter calls onSelectedFilterClicked instead.
 */
package com.tormero.photoeditor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.MainThreadRunner;
import com.lb.library.NetworkUtils;
import com.lb.library.ToastUtils;
import com.tormero.download.DownloadListener;
import com.tormero.photoeditor.AppResources.ColorRes;
import com.tormero.photoeditor.AppResources.IdRes;
import com.tormero.photoeditor.AppResources.LayoutRes;
import com.tormero.photoeditor.AppResources.StringRes;
import com.tormero.photoeditor.model.download.DownloadHelper;
import com.tormero.photoeditor.model.download.DownloadProgressView;
import com.tormero.photoeditor.model.download.DownloadManager;
import com.tormero.photoeditor.model.effects.EffectListFactory;
import com.tormero.photoeditor.model.filter.base.DownloadableFilter;
import com.tormero.photoeditor.model.filter.base.Filter;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {
    private AppCompatActivity activity;
    /**
     * Supplies the group menu entries, whose colors tint the border, and the name resource id for
     * each thumbnail.
     */
    private EffectListFactory filterManager;
    private List<Filter> filters;
    private OnFilterSelectListener listener;

    public FilterAdapter(
            AppCompatActivity activity,
            EffectListFactory filterManager,
            OnFilterSelectListener listener
    ) {
        this.activity = activity;
        this.filterManager = filterManager;
        this.listener = listener;
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterHolder(LayoutInflater.from(activity).inflate(LayoutRes.itemFilter, parent, false));
    }

    @Override
    public void onBindViewHolder(FilterHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            // A non-empty payload from refreshCheckStates updates only the border and the name
            // color.
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.setUpBorder(position);
        }
    }

    @Override
    public void onBindViewHolder(FilterHolder holder, int position) {
        holder.bind(position);
    }

    public void refreshCheckStates() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void setFilters(List<Filter> filters) {
        // Replaces the whole list and rebinds every item; null is allowed and shows no items.
        this.filters = filters;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return filters == null ? 0 : filters.size();
    }

    public interface OnFilterSelectListener {
        void onFilterSelected(Filter filter);

        Filter getSelectedFilter();

        void onSelectedFilterClicked();

        int getSelectedGroupIndex();
    }

    // download states: 0 not downloaded, 1 waiting, 2 downloading, 3 downloaded
    class FilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private ImageView mFilterThumb;
        private ImageView frame;
        private TextView mFilterName;
        /**
         * URL of the downloadable filter this holder shows, or null. Download callbacks compare it
         * with the event id, so a recycled holder ignores other downloads.
         */
        private String downloadUrl;
        private DownloadProgressView mProgressView;

        FilterHolder(View itemView) {
            super(itemView);
            mFilterThumb = (ImageView) itemView.findViewById(IdRes.filterThumb);
            frame = (ImageView) itemView.findViewById(IdRes.frameLayout);
            mFilterName = (TextView) itemView.findViewById(IdRes.filterName);
            mProgressView = (DownloadProgressView) itemView.findViewById(IdRes.downloadProgressView);
            itemView.setOnClickListener(this);
        }

        private void setUpBorder(int position) {
            // indexOf uses equals, so a selection missing from the list borders no item, and a
            // filter listed twice is bordered only at its first index.
            if (filters.indexOf(listener.getSelectedFilter()) == position) {
                frame.setVisibility(View.VISIBLE);
                mFilterName.setTextColor(ContextCompat.getColor(activity, ColorRes.colorPrimary));
            } else {
                frame.setVisibility(View.GONE);
                mFilterName.setTextColor(ContextCompat.getColor(activity, ColorRes.colorText));
            }
        }

        public void bind(int position) {
            frame.setBackgroundColor(filterManager.getMenuEntries().get(listener.getSelectedGroupIndex()).getColor());
            setUpBorder(position);

            Filter filter = filters.get(position);

            // Filters that are not downloadable count as downloaded, state 3.
            int state = 3;

            if (filter instanceof DownloadableFilter) {
                downloadUrl = ((DownloadableFilter) filter).getDownloadUrl();
                state = DownloadHelper.enqueueDownload(downloadUrl);
                // Registers this holder to receive download callbacks for the URL.
                if (downloadUrl != null) DownloadHelper.enqueueDownloadWithListener(downloadUrl, this);
            } else {
                downloadUrl = null;
            }

            mProgressView.setState(state);

            int iconResId = filter.getThumbResId();
            mFilterThumb.setImageResource(iconResId);
            // The label is looked up from the thumbnail's resource id.
            mFilterName.setText(filterManager.getIconResId(iconResId));
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION occurs while the item is being removed or laid out again, and the tap is
            // dropped.
            if (position == RecyclerView.NO_POSITION) return;
            Filter filter = filters.get(position);
            // The listener must return a non-null selection here.
            if (!listener.getSelectedFilter().equals(filter)) {
                if (filter instanceof DownloadableFilter) {
                    DownloadableFilter downloadableFilter = (DownloadableFilter) filter;
                    int state = DownloadHelper.enqueueDownload(downloadableFilter.getDownloadUrl());
                    // Waiting or downloading is ignored, and 0 starts a download; any other state
                    // falls through to selection.
                    if (state == 2 || state == 1) {
                        return;
                    } else if (state == 0) {
                        if (!NetworkUtils.isNetworkAvailable(activity)) {
                            ToastUtils.showWithDuration(activity, StringRes.toastNoNetwork, 500);
                            return;
                        } else {
                            // Shows waiting at once, before the first callback arrives.
                            mProgressView.setState(1);
                            DownloadHelper.downloadUpdate(downloadableFilter.getDownloadUrl(), this);
                            return;
                        }
                    }
                }
                listener.onFilterSelected(filter);
                refreshCheckStates();
            } else {
                listener.onSelectedFilterClicked();
            }
        }

        @Override
        public void onDownloadStart(String id) {
            if (downloadUrl != null && downloadUrl.equals(id)) {
                mProgressView.setState(2);
                mProgressView.setProgress(0f);
            }
        }

        @Override
        public void onDownloadEnd(final String id, int state) {
            if (downloadUrl != null && downloadUrl.equals(id)) {
                // An end state of 2 resets the view and shows the update dialog, 0 marks the
                // filter downloaded, and any other value resets the view.
                if (state == 2) {
                    mProgressView.setState(0);
                    DownloadHelper.showUpdateDialog(activity);
                } else if (state == 0) {
                    mProgressView.setState(3);
                    // The filter is selected only if the manager reports the file as downloaded;
                    // the selection runs later on the main-thread runner.
                    if (DownloadManager.getInstance().isDownloaded(id)) {
                        MainThreadRunner.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // getAdapterPosition is read when the runnable runs; nothing is
                                // selected unless this holder still shows the downloaded filter.
                                int position = getAdapterPosition();
                                if (position == RecyclerView.NO_POSITION || !id.equals(downloadUrl)) return;
                                listener.onFilterSelected(filters.get(position));
                                refreshCheckStates();
                            }
                        });
                    }
                } else {
                    mProgressView.setState(0);
                }
            }
        }

        @Override
        public void onDownloadProgress(String id, long bytesSoFar, long totalBytes) {
            if (downloadUrl != null && downloadUrl.equals(id)) {
                mProgressView.setState(2);
                // Shows the fraction done; for example, 300 of 1200 bytes gives 0.25.
                mProgressView.setProgress((float) bytesSoFar / totalBytes);
            }
        }
    }
}

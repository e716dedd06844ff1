/*
 * Shows one poster category as a grid of templates whose archives are downloaded and unzipped
 * before they can be picked. Each TemplateHolder asks DownloadHelper.startDownload for a state
 * code, mirrors it on a DownloadProgressView and registers itself with DownloadManager for that
 * template's URL. A click starts a download when the state is 0. When the archive is present it
 * makes sure it is unzipped, passes the template to the PosterFragment and repaints every cell's
 * selection. All holders share the page's adapter and its downloadDialog field.
 */
package com.tormero.photoeditor.ui.template.poster;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.lb.library.NetworkUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;
import com.tormero.download.DownloadListener;
import com.tormero.download.DownloadManager;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.dialog.DialogTemplateDownload;
import com.tormero.photoeditor.entity.TemplateBean;
import com.tormero.photoeditor.fragment.PosterFragment;
import com.tormero.photoeditor.manager.PhotoEditorManager;
import com.tormero.photoeditor.model.download.DownloadHelper;
import com.tormero.photoeditor.model.download.DownloadProgressView;
import com.tormero.photoeditor.model.download.DownloadUrls;
import com.tormero.photoeditor.utils.FileUtils;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.utils.ZipUtils;
import com.tormero.photoeditor.view.recycler.decoration.GridSpacingDecoration;

import java.util.List;

public class PosterPagerItem extends BasePage
{
	private List<TemplateBean.Template> templates;
	private PosterFragment fragment;

	/**
	 * One field for the whole page: the latest click that started a download replaces it, and
	 * every holder forwards callbacks to it while it is visible.
	 */
	private DialogTemplateDownload downloadDialog;

	private RecyclerView templateList;
	private TemplateAdapter adapter;

	public PosterPagerItem(AppCompatActivity activity, PosterFragment fragment, List<TemplateBean.Template> templates)
	{
		super(activity);
		this.templates = templates;
		this.fragment = fragment;

		setupRecyclerView();
		bindData();
	}

	private void setupRecyclerView()
	{
		mContentView = mActivity.getLayoutInflater().inflate(AppResources.LayoutRes.poster_pager_item, null);
		templateList = mContentView.findViewById(AppResources.IdRes.poster_recycler_view);
		// Six columns on large screens, four otherwise.
		int columnCount = ScreenUtils.isLargeScreen(mActivity) ? 6 : 4;
		int decorationSpace = DensityUtils.dp2px(mActivity, 4.0F);
		templateList.addItemDecoration(new GridSpacingDecoration(decorationSpace));
		GridLayoutManager mGridLayoutManager = new GridLayoutManager(mActivity, columnCount);
		templateList.setLayoutManager(mGridLayoutManager);
		adapter = new TemplateAdapter(mActivity);
		templateList.setAdapter(adapter);
	}

	private void bindData()
	{
		adapter.setTemplates(templates);
	}

	@Override
	public void attachToParent(ViewGroup parent)
	{
		super.attachToParent(parent);
	}

	@Override
	public void detachFromParent()
	{
		super.detachFromParent();
	}

	@Override
	public View getContentView()
	{
		return super.getContentView();
	}

	@Override
	public void refreshData()
	{
		// Uses the "check" payload, so cells only refresh download state and selection instead of
		// reloading preview images.
		adapter.notifyCheckChanged();
	}

	private class TemplateAdapter extends RecyclerView.Adapter<TemplateHolder>
	{
		private LayoutInflater inflater;
		private Drawable selectedForeground;
		private List<TemplateBean.Template> templates;

		public TemplateAdapter(Activity activity)
		{
			inflater = activity.getLayoutInflater();
			// Loaded once and shared by all holders; refreshCheckState sets it as the foreground
			// of the selected cell only.
			selectedForeground = ContextCompat.getDrawable(mActivity, AppResources.DrawableRes.template_selected_foreground);
		}

		private void notifyCheckChanged()
		{
			notifyItemRangeChanged(0, getItemCount(), "check");
		}

		@NonNull
		@Override
		public TemplateHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
		{
			return new TemplateHolder(inflater.inflate(AppResources.LayoutRes.item_poster_template, parent, false));
		}

		@Override
		public void onBindViewHolder(@NonNull TemplateHolder holder, int position)
		{
			holder.bind(templates.get(position));
		}

		@Override
		public void onBindViewHolder(@NonNull TemplateHolder holder, int position, @NonNull List<Object> payloads)
		{
			// With no payload, the superclass call falls through to the two-argument
			// onBindViewHolder, which runs a full bind. Any payload takes the light refresh path.
			if(payloads.isEmpty())
			{
				super.onBindViewHolder(holder, position, payloads);
			}
			else
			{
				holder.refreshCheckState();
			}
		}

		public void setTemplates(List<TemplateBean.Template> templates)
		{
			this.templates = templates;
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount()
		{
			// Zero until setTemplates has run, so the adapter can be attached before data exists.
			return templates == null ? 0 : templates.size();
		}
	}

	private class TemplateHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener
	{
		/**
		 * Null until the first bind. Download callbacks check for null because the holder is
		 * registered as a listener only from refreshCheckState.
		 */
		private TemplateBean.Template mTemplate;

		private FrameLayout rootView;
		private ImageView ivPreview;
		private DownloadProgressView downloadProgressView;

		public TemplateHolder(@NonNull View itemView)
		{
			super(itemView);
			rootView = itemView.findViewById(AppResources.IdRes.template_root);
			ivPreview = itemView.findViewById(AppResources.IdRes.template_preview);
			downloadProgressView = itemView.findViewById(AppResources.IdRes.download_progress_view);
			itemView.setOnClickListener(this);
		}

		public void bind(TemplateBean.Template template)
		{
			this.mTemplate = template;
			// The save path and the unzip path both come from the file name of the download URL
			// under templatePath; they differ only in the boolean passed to getFileName.
			mTemplate.setDownloadPath(DownloadUrls.cdnEditHost + mTemplate.getTemplate());
			mTemplate.setSavePath(DownloadUrls.templatePath + FileUtils.getFileName(mTemplate.getDownloadPath(), true));
			mTemplate.setUnzipPath(DownloadUrls.templatePath + FileUtils.getFileName(mTemplate.getDownloadPath(), false));
			ImageLoader.loadWithCacheSized(mActivity, DownloadUrls.cdnEditHost + mTemplate.getPreview(), ivPreview, 8);
			final int state = DownloadHelper.startDownload(mTemplate.getDownloadPath(), mTemplate.getSavePath());
			// state 3: the archive is downloaded
			if(state == 3 && !FileUtils.pathExists(mTemplate.getUnzipPath()))
			{
				// Extracts only when the archive is complete and no unzip folder exists yet, so
				// rebinding a cell does not extract again.
				ZipUtils.unzip(mTemplate.getSavePath(), mTemplate.getUnzipPath());
			}
			refreshCheckState();
		}

		@Override
		public void onClick(View v)
		{
			// The state is read again on click because it may have changed since bind, for example
			// after a download finished.
			final int state = DownloadHelper.startDownload(mTemplate.getDownloadPath(), mTemplate.getSavePath());
			// states 1 and 2: a download is in progress
			if(state == 2 || state == 1)
				return;
			// state 0: not downloaded yet
			if(state == 0)
			{
				if(!NetworkUtils.isConnected(mActivity))
				{
					ToastUtils.showWithDuration(mActivity, AppResources.StringRes.network_unavailable, 500);
					return;
				}
				// State 1 is shown at once so the cell reacts before the first download callback
				// arrives.
				downloadProgressView.setState(1);
				DownloadHelper.downloadUpdateResumable(mTemplate.getDownloadPath(), mTemplate.getSavePath(), true, this);
				if(PhotoEditorManager.enabled)
				{
					downloadDialog = DialogTemplateDownload.create(mTemplate);
					downloadDialog.show(mActivity.getSupportFragmentManager(), downloadDialog.getTag());
				}
				// Returning here means a click that starts a download does not select the
				// template; a later click after completion does.
				return;
			}
			else
			{
				// If the archive cannot be unzipped, nothing is selected.
				if(!ZipUtils.ensureUnzipped(mTemplate.getSavePath(), mTemplate.getUnzipPath()))
					return;
			}
			fragment.setTemplate(mTemplate);
			// Every cell is refreshed, not just this one, so the previously selected cell loses
			// its foreground.
			adapter.notifyCheckChanged();
		}

		@Override
		public void onDownloadEnd(String url, int state)
		{
			// RecyclerView reuses holders, and a holder stays registered for URLs it showed
			// earlier, so callbacks for any other template are ignored.
			if(mTemplate == null || !mTemplate.getDownloadPath().equals(url))
				return;
			// Result 2 resets the cell to state 0 and opens DownloadHelper's update dialog instead
			// of unzipping.
			if(state == 2)
			{
				downloadProgressView.setState(0);
				DownloadHelper.showUpdateDialog(mActivity);
			}
			else
			{
				// result 0: the download succeeded
				downloadProgressView.setState(state == 0 ? 3 : 0);
				if(state == 0)
					ZipUtils.unzip(mTemplate.getSavePath(), mTemplate.getUnzipPath());
			}
			if(downloadDialog != null && downloadDialog.isVisible())
			{
				downloadDialog.onDownloadEnd(url, state);
			}
		}

		@Override
		public void onDownloadProgress(String url, long currentLength, long totalLength)
		{
			if(mTemplate == null || !mTemplate.getDownloadPath().equals(url))
				return;
			downloadProgressView.setState(2);
			// Fraction of bytes received, for example 512 of 2048 gives 0.25.
			downloadProgressView.setProgress((float) currentLength / totalLength);
			if(downloadDialog != null && downloadDialog.isVisible())
			{
				downloadDialog.onDownloadProgress(url, currentLength, totalLength);
			}
		}

		@Override
		public void onDownloadStart(String url)
		{
			if(mTemplate == null || !mTemplate.getDownloadPath().equals(url))
				return;
			downloadProgressView.setState(2);
			downloadProgressView.setProgress(0);
			if(downloadDialog != null && downloadDialog.isVisible())
			{
				downloadDialog.onDownloadStart(url);
			}
		}

		public void refreshCheckState()
		{
			final int state = DownloadHelper.startDownload(mTemplate.getDownloadPath(), mTemplate.getSavePath());
			downloadProgressView.setState(state);
			// Registered on every bind and refresh, so a recycled holder also listens to the URL
			// of the template it now shows.
			DownloadManager.attachListener(mTemplate.getDownloadPath(), this);
			// State 3 means the archive is present, so the progress overlay is removed; every
			// other state stays visible.
			downloadProgressView.setVisibility(state == 3 ? View.GONE : View.VISIBLE);
			// The selected look depends only on equality with the fragment's current template, so
			// it follows fragment.setTemplate after notifyCheckChanged.
			rootView.setForeground(mTemplate.equals(fragment.getCurrentTemplate()) ? adapter.selectedForeground : null);
		}
	}
}

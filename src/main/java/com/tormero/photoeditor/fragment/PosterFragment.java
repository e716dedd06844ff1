/*
 * Frames the activity's current bitmap inside a poster template that the user picks, then writes
 * the framed image back to the activity. Template types from ArtConfig fill a horizontal tab list
 * and a ViewPager of pages. The two share currentPager, so a tab click moves the pager and a swipe
 * re-highlights the tabs, and both scroll the chosen tab into view. setTemplate decodes a
 * template's "frame" image and resizes posterView to that frame's ratio. Save renders posterView
 * at the configured export width on a background executor, and template updates from the app bus
 * reload the tabs and pages.
 */
package com.tormero.photoeditor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Subscribe;
import com.lb.library.DensityUtils;
import com.lb.library.BackgroundExecutor;
import com.tormero.download.DownloadManager;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.base.BaseFragment;
import com.tormero.photoeditor.entity.TemplateBean;
import com.tormero.photoeditor.model.config.ArtConfig;
import com.tormero.photoeditor.model.holder.TemplateUpdateEvent;
import com.tormero.photoeditor.ui.template.poster.PosterPagerAdapter;
import com.tormero.photoeditor.ui.template.poster.PosterPagerItem;
import com.tormero.photoeditor.utils.AppSettings;
import com.tormero.photoeditor.utils.TemplateNameResolver;
import com.tormero.photoeditor.view.EditFrameLayout;
import com.tormero.photoeditor.view.VerticalDrawerLayout;
import com.tormero.photoeditor.view.recycler.CenterLayoutManager;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.tormero.photoeditor.view.template.PosterView;

import java.io.File;
import java.util.List;

import com.tormero.photoeditor.AppResources;

public class PosterFragment extends BaseFragment implements View.OnClickListener {
    private PhotoEditorActivity mActivity;
    private VerticalDrawerLayout verticalDrawerLayout;
    private EditFrameLayout contentView;
    private PosterView posterView;
    private Bitmap mCurrentBitmap;
    /**
     * Reloaded from ArtConfig on every TemplateUpdateEvent.
     */
    private TemplateBean templateBean;

    private RecyclerView rvType;
    private CenterLayoutManager centerLayoutManager;
    private PosterFragment.TypeAdapter typeAdapter;
    private ViewPager viewPager;
    private PosterPagerAdapter posterPagerAdapter;
    /**
     * Index of the selected type, shared by the tab list and the ViewPager. It starts at 0 to
     * match the first page.
     */
    private int currentPager;
    /**
     * Null until setTemplate runs. Saving with no template just leaves the screen.
     */
    private TemplateBean.Template currentTemplate;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (PhotoEditorActivity) context;
    }

    @Override
    protected boolean isRegisterAppBus() {
        return true;
    }

    @Override
    protected int getViewLayoutId() {
        return AppResources.LayoutRes.fragment_poster;
    }

    @Override
    protected void onBindView(View rootView, LayoutInflater inflater,
                              Bundle savedInstanceState) {
        // Consume all touches so they don't reach the views underneath
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mCurrentBitmap = mActivity.getCurrentBitmap();

        verticalDrawerLayout = rootView.findViewById(AppResources.IdRes.vertical_drawer_layout);
        contentView = rootView.findViewById(AppResources.IdRes.content_view);
        posterView = rootView.findViewById(AppResources.IdRes.poster_view);
        rootView.findViewById(AppResources.IdRes.btn_close).setOnClickListener(this);
        rootView.findViewById(AppResources.IdRes.btn_save).setOnClickListener(this);
        // Sized once now and again on every container size change, so the poster refits to the new
        // bounds.
        setPosterViewSize();
        contentView.setOnViewSizeChangeListener(new EditFrameLayout.OnViewSizeChangeListener() {
            @Override
            public void onViewSizeChanged(int width, int height) {
                setPosterViewSize();
            }
        });
        templateBean = ArtConfig.loadTemplateBean(mActivity);
        rvType = rootView.findViewById(AppResources.IdRes.rv_type);
        int spacing = DensityUtils.dp2px(mActivity, 8);
        rvType.addItemDecoration(new SpaceItemDecoration(spacing, true, false, spacing, spacing));
        // 0 is RecyclerView.HORIZONTAL, so the type tabs scroll sideways.
        centerLayoutManager = new CenterLayoutManager(mActivity, 0,
                false);
        rvType.setLayoutManager(centerLayoutManager);
        typeAdapter = new PosterFragment.TypeAdapter(mActivity);
        rvType.setAdapter(typeAdapter);
        viewPager = rootView.findViewById(AppResources.IdRes.view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (currentPager != position) {
                    currentPager = position;
                    typeAdapter.refreshAllSelection();
                    centerLayoutManager.smoothScrollToPosition(rvType, new RecyclerView.State(), currentPager);
                }
                PosterPagerItem viewPagerItem = (PosterPagerItem) posterPagerAdapter.getPage(currentPager);
                if (viewPagerItem != null) {
                    viewPagerItem.refreshData();
                    // The page's content view must be a RecyclerView for this cast.
                    verticalDrawerLayout.setRecyclerView((RecyclerView) viewPagerItem.getContentView());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        posterPagerAdapter = new PosterPagerAdapter(mActivity, this);
        viewPager.setAdapter(posterPagerAdapter);
        // Data is set before selecting page 0 so that page exists when it is selected.
        posterPagerAdapter.setData(templateBean);
        viewPager.setCurrentItem(0, false);
        ArtConfig.registerTemplateConfig();
    }

    @Override
    public void onDestroyView() {
        // Cancels all downloads through DownloadManager when the view is torn down.
        DownloadManager.cancelAll();
        super.onDestroyView();
    }

    @Subscribe
    public void onTemplateUpdate(TemplateUpdateEvent event) {
        // Reloads the bean, then redraws the tabs and resets the pages from it.
        templateBean = ArtConfig.loadTemplateBean(mActivity);
        typeAdapter.notifyDataSetChanged();
        posterPagerAdapter.setData(templateBean);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.btn_close) {
            onBackPressed();
        } else if (id == AppResources.IdRes.btn_save) {
            // Without a chosen template there is nothing to render, so save acts like close.
            if (currentTemplate == null) {
                onBackPressed();
                return;
            }
            mActivity.processing(true);
            BackgroundExecutor.getExecutor().execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            // The poster is rendered at the configured export width, and its
                            // height keeps the view's ratio. For example, an export size of 1080
                            // and a 720x960 view give scale 1.5 and a 1080x1440 result.
                            int exportSize = AppSettings.getInstance().getExportMinSize();
                            float scale = (float) (exportSize) / posterView.getWidth();
                            int height = (int) (posterView.getHeight() * scale);
                            final Bitmap result = posterView.createBitmap(scale, exportSize, height);
                            // Busy state, the activity's bitmap and the fragment exit are updated
                            // on the UI thread.
                            mActivity.runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            mActivity.processing(false);
                                            mActivity.onBitmapChanged(result);
                                            onBackPressed();
                                        }
                                    }
                            );
                        }
                    }
            );
        }
    }

    /**
     * Posted so the container has been laid out before its size is read. The view is sized to the
     * bitmap's aspect ratio and made visible. The frame already held by posterView is passed back
     * in with the bitmap.
     */
    private void setPosterViewSize() {
        posterView.post(new Runnable() {
            @Override
            public void run() {
                posterView.setVisibility(View.VISIBLE);
                // Fit the poster view into the container with the bitmap's aspect ratio
                float containerRatio = (float) contentView.getWidth() / contentView.getHeight();
                float turnTableRatio = (float) mCurrentBitmap.getWidth() / mCurrentBitmap.getHeight();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) posterView.getLayoutParams();
                if (containerRatio > turnTableRatio) {
                    params.height = contentView.getHeight();
                    params.width = (int) (contentView.getHeight() * turnTableRatio);
                } else {
                    params.width = contentView.getWidth();
                    params.height = (int) (contentView.getWidth() / turnTableRatio);
                }
                posterView.setLayoutParams(params);
                posterView.setBitmaps(mCurrentBitmap, posterView.getFrameBitmap());
            }
        });
    }

    public TemplateBean.Template getCurrentTemplate() {
        return currentTemplate;
    }

    /**
     * Runs at once with the container's current size. The view is sized to the frame's ratio
     * rather than the photo's. For example, a 1080x1200 container (0.9) and an 800x1000 frame
     * (0.8): 0.9 is greater than 0.8, so the view becomes 1200 high and 960 wide. The frame is
     * read from the file "frame" inside the template's unzip folder.
     */
    public void setTemplate(TemplateBean.Template template) {
        currentTemplate = template;
        String filePath = template.getUnzipPath() + File.separator + "frame";
        Bitmap frameBitmap = BitmapFactory.decodeFile(filePath);
        float containerRatio = (float) contentView.getWidth() / contentView.getHeight();
        float frameRatio = (float) frameBitmap.getWidth() / frameBitmap.getHeight();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) posterView.getLayoutParams();
        if (containerRatio > frameRatio) {
            params.height = contentView.getHeight();
            params.width = (int) (contentView.getHeight() * frameRatio);
        } else {
            params.width = contentView.getWidth();
            params.height = (int) (contentView.getWidth() / frameRatio);
        }
        posterView.setLayoutParams(params);
        posterView.setBitmaps(mCurrentBitmap, frameBitmap);
    }

    /**
     * One tab per template type. The count is 0 while templateBean is null.
     */
    private class TypeAdapter extends RecyclerView.Adapter {
        private Context context;

        public TypeAdapter(Context context) {
            this.context = context;
        }

        /**
         * The "select" payload sends each visible tab to the partial rebind, which only updates
         * its selected state.
         */
        private void refreshAllSelection() {
            notifyItemRangeChanged(0, getItemCount(), "select");
        }

        public TypeHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_poster_type, parent, false);
            return new TypeHolder(view);
        }

        public void bindHolder(TypeHolder holder, int position) {
            holder.bind(position);
        }

        /**
         * Empty payloads go to the base class, which calls the two-argument onBindViewHolder for a
         * full bind. Any payload only refreshes the selected state.
         */
        public void bindHolderWithPayloads(TypeHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshSelectState(position);
            }
        }

        @Override
        public int getItemCount() {
            return templateBean == null ? 0 : templateBean.getTypes().size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((TypeHolder) holder, position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List list) {
            bindHolderWithPayloads((TypeHolder) holder, position, list);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }

    private class TypeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvType;

        public TypeHolder(View itemView) {
            super(itemView);
            tvType = itemView.findViewById(AppResources.IdRes.tv_type);
            itemView.setOnClickListener(this);
        }

        /**
         * Sets the tab text to the localized name of the type, then marks the tab if it is the
         * current page.
         */
        private void bind(int position) {
            tvType.setText(TemplateNameResolver.getLocalizedTemplateName(mActivity, templateBean.getTypes().get(position).getType()));
            refreshSelectState(position);
        }

        @Override
        public void onClick(View v) {
            // Sets currentPager before moving the ViewPager, so onPageSelected sees no change. The
            // page switch is immediate, and the tab list scrolls smoothly to center the clicked
            // tab.
            int position = getAdapterPosition();
            if (currentPager != position) {
                currentPager = position;
                viewPager.setCurrentItem(currentPager, false);
                typeAdapter.refreshAllSelection();
                centerLayoutManager.smoothScrollToPosition(rvType, new RecyclerView.State(), position);
            }
        }

        public void refreshSelectState(int position) {
            // A tab is selected exactly when its position equals currentPager.
            tvType.setSelected(currentPager == position);
        }
    }
}

/*
 * Shows decorate sticker groups as tabs over a ViewPager2 in a panel that slides up and down. Two
 * 200 ms int animators share onAnimationUpdate, which writes the animated value into the panel's
 * bottom margin. show(true) slides the margin to 0 and makes the panel visible when the animation
 * starts. show(false) slides it to minus the panel height and sets it GONE when the animation
 * ends. setData rebuilds the pager and its tabs from ArtConfig and restores the page kept in
 * currentPager.
 */
package com.tormero.photoeditor.ui.editor.overlay;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.lb.library.AnimatorCallbackAdapter;
import com.tormero.photoeditor.AppResources.IdRes;
import com.tormero.photoeditor.AppResources.LayoutRes;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.activity.ShopActivity;
import com.tormero.photoeditor.entity.ResourceBean;
import com.tormero.photoeditor.fragment.DecorateFragment;
import com.tormero.photoeditor.model.config.ArtConfig;
import com.tormero.photoeditor.model.download.DownloadHelper;
import com.tormero.photoeditor.model.download.DownloadUrls;
import com.tormero.photoeditor.ui.sticker.adapter.DecorateStickerPagerAdapter;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.view.sticker.StickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DecorateStickerMenu implements ValueAnimator.AnimatorUpdateListener, View.OnClickListener
{

    private PhotoEditorActivity mActivity;
    private DecorateFragment decorateFragment;
    private StickerView stickerView;

    private final ViewGroup mView;

    private final TabLayout tabLayout;
    private final ViewPager2 viewPager;
    /**
     * Updated by the page callback so that setData can put the pager back on the same group after
     * a rebuild.
     */
    private int currentPager = 0;

    /**
     * This is the panel's own params object, changed on every animation frame. The cast requires
     * the panel's parent to be a ConstraintLayout.
     */
    private ConstraintLayout.LayoutParams layoutParams;
    protected ValueAnimator showAnimator, hideAnimator;

    private List<ResourceBean.GroupBean> groupList = new ArrayList<>();

    public DecorateStickerMenu(PhotoEditorActivity activity, DecorateFragment fragment, StickerView stickerView) {
        this.mActivity = activity;
        this.decorateFragment = fragment;
        this.stickerView = stickerView;

        // The panel is looked up in the fragment's root view, not the activity's.
        this.mView = fragment.getRootView().findViewById(IdRes.layout_decorate_sticker_menu);

        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mView.findViewById(IdRes.btn_shop).setOnClickListener(this);
        mView.findViewById(IdRes.btn_hide).setOnClickListener(this);

        tabLayout = (TabLayout) mView.findViewById(IdRes.tab_layout);

        viewPager = (ViewPager2) mView.findViewById(IdRes.view_pager);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentPager = position;
            }
        });

        layoutParams = (ConstraintLayout.LayoutParams) mView.getLayoutParams();

        // Created without values; show sets the start and end values just before each start.
        showAnimator = ObjectAnimator.ofInt();
        showAnimator.setDuration(200);
        showAnimator.addUpdateListener(this);
        // The panel becomes visible at the start, so the whole slide-in can be seen.
        showAnimator.addListener(new AnimatorCallbackAdapter(){
            @Override
            public void onAnimationStart(Animator animation) {
                mView.setVisibility(View.VISIBLE);
            }
        });

        hideAnimator = ObjectAnimator.ofInt();
        hideAnimator.setDuration(200);
        hideAnimator.addUpdateListener(this);
        // The panel is set GONE only at the end, so the slide-out stays visible until it finishes.
        hideAnimator.addListener(new AnimatorCallbackAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                mView.setVisibility(View.GONE);
            }
        });

        setData();
        ArtConfig.registerDecorateConfig();
    }

    /**
     * Both animators use this listener. Each frame stores the int as the bottom margin and
     * reapplies the params to trigger layout. For example, hiding a 600 px panel runs the margin
     * from 0 to -600, pushing it below its anchor.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        layoutParams.bottomMargin = (int) animation.getAnimatedValue();
        mView.setLayoutParams(layoutParams);
    }

    /**
     * The shop button opens ShopActivity from the fragment with fixed arguments. The hide button
     * closes the whole fragment through onBackPressed when no bitmap stickers exist. Otherwise it
     * only slides the panel away.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.btn_shop){
            //go to shop
            ShopActivity.openActivity(this.decorateFragment, 0, 2, false, 33);
        }else if (id == IdRes.btn_hide){
            //hide panel
            if (stickerView.getBitmapStickerCount() == 0){
                //no stickers
                decorateFragment.onBackPressed();
                return;
            }
            show(false);
        }
    }

    /**
     * Reloads the group list, sets a new adapter, and restores currentPager without animation. The
     * mediator then builds one tab per group and keeps tab and page selection linked.
     */
    public void setData(){
        groupList = ArtConfig.loadDecorateBean(mActivity).getDecorates();

        DecorateStickerPagerAdapter adapter = new DecorateStickerPagerAdapter(mActivity, groupList);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPager, false);
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // Each tab icon comes from a file under groupPath named after the hash of the
                // group's background URL. If that file exists, it is loaded locally. Otherwise the
                // image loads from cdnEditHost plus the URL, and a download to the same local path
                // starts, so later builds find the file.
                View tabView = LayoutInflater.from(mActivity).inflate(LayoutRes.item_decorate_tab, tab.view, false);
                ImageView imageView = tabView.findViewById(IdRes.tab_image);
                ResourceBean.GroupBean group = groupList.get(position);
                String localPath = DownloadUrls.groupPath + group.getGroup_bg_url().hashCode();
                File localFile = new File(localPath);
                if (localFile.exists()){
                    ImageLoader.loadWithDefaultPlaceholder(mActivity, localPath, imageView);
                }else {
                    ImageLoader.loadDefault(mActivity, DownloadUrls.cdnEditHost + group.getGroup_bg_url(), imageView);
                    DownloadHelper.downloadUpdateResumable(DownloadUrls.cdnEditHost + group.getGroup_bg_url(), localPath, true, null);
                }
                tab.setCustomView(tabView);
            }
        }).attach();
    }

    /**
     * Jumps to the first group whose name equals the argument. With no match, or a null list, the
     * page stays the same.
     */
    public void setSelectPager(String group){
        if (groupList == null) return;
        for (ResourceBean.GroupBean groupBean : groupList){
            if (groupBean.getGroup_name().equals(group)){
                int currentPage = groupList.indexOf(groupBean);
                viewPager.setCurrentItem(currentPage);
                break;
            }
        }
    }

    /**
     * The opposite animator is cancelled first so the two never write the margin at once. A
     * cancelled Android animator also fires onAnimationEnd, which means a cancelled hide sets
     * GONE. Starting the show animator afterwards makes the panel visible again in
     * onAnimationStart. Each run starts from the current margin, so reversing halfway continues
     * from that point.
     */
    public void show(boolean show){
        ValueAnimator animator;
        if (show){
            hideAnimator.cancel();
            animator = showAnimator;
            showAnimator.setIntValues(layoutParams.bottomMargin, 0);
        }else {
            showAnimator.cancel();
            animator = hideAnimator;
            hideAnimator.setIntValues(layoutParams.bottomMargin, -mView.getHeight());
        }
        animator.start();
    }
}

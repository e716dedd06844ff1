/*
 * Builds the sticker picker panel that slides up inside the activity's shared function layout: a
 * pager of sticker groups, a tab strip of group icons, and shop and close buttons. The pager list
 * always starts with three built-in groups (history, default, local), followed by the sticker
 * groups loaded from ArtConfig, sorted so that downloaded groups come first. setData rebuilds the
 * adapter and tabs and returns to the selected group, which the page callback keeps up to date in
 * currentGroup. Sliding in and out comes from StickerPanel, and show adds the inflated view to the
 * function layout or raises it there.
 */
package com.tormero.photoeditor.ui.sticker;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.activity.FreestyleActivity;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.activity.ShopActivity;
import com.tormero.photoeditor.activity.TemplateActivity;
import com.tormero.photoeditor.entity.ResourceBean;
import com.tormero.photoeditor.model.config.ArtConfig;
import com.tormero.photoeditor.model.download.DownloadHelper;
import com.tormero.photoeditor.model.download.DownloadUrls;
import com.tormero.photoeditor.ui.sticker.adapter.StickerPagerAdapter;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.view.sticker.StickerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StickerMenuView extends StickerPanel implements View.OnClickListener {

    private final ViewPager2 viewPager;
    private final TabLayout tabLayout;
    private View mView;
    /**
     * Sticker groups loaded from config, sorted in place by setData; the built-in groups are not
     * in this list, so the group at index i here is pager page i plus defaultGroupList.size().
     */
    private List<ResourceBean.GroupBean> groupBeans;

    /**
     * Exactly what the pager and the tab strip show: positions here are page and tab positions,
     * and setData rebuilds it on every call.
     */
    private final List<ResourceBean.GroupBean> allGroupList = new ArrayList<>();
    private final List<ResourceBean.GroupBean> defaultGroupList = new ArrayList<>();
    /**
     * Group of the last selected page, kept by reference so that a rebuild can find it again; it
     * starts as the built-in default group, so the first setData opens on page 1.
     */
    private ResourceBean.GroupBean currentGroup;

    public StickerMenuView(AppCompatActivity activity) {
        super(activity);
        mView = activity.getLayoutInflater().inflate(R.layout.layout_sticker_menu, null);
        // Returning true consumes every touch, so taps on empty parts of the panel stop here and
        // do not reach views under it in the function layout.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mView.findViewById(R.id.sticker_shop).setOnClickListener(this);
        mView.findViewById(R.id.menu_close).setOnClickListener(this);
        tabLayout = mView.findViewById(R.id.sticker_tab_layout);
        viewPager = mView.findViewById(R.id.sticker_view_pager);

        // The selected group is stored rather than its position because setData re-sorts the
        // loaded groups, so the same group can land on a different index.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // position indexes allGroupList because the adapter is built from that same list.
                currentGroup = allGroupList.get(position);

            }
        });
        // The order history, default, local fixes them as pages 0, 1 and 2, which onConfigureTab
        // relies on to pick their fixed icons.
        ResourceBean.GroupBean recentGroup = new ResourceBean.GroupBean();
        recentGroup.setGroup_name("history");
        defaultGroupList.add(recentGroup);

        ResourceBean.GroupBean defaultGroup = new ResourceBean.GroupBean();
        defaultGroup.setGroup_name("default");
        defaultGroupList.add(defaultGroup);

        ResourceBean.GroupBean localGroup = new ResourceBean.GroupBean();
        localGroup.setGroup_name("local");
        defaultGroupList.add(localGroup);
        currentGroup = defaultGroup;
        // This must run after defaultGroupList is filled, because setData copies the built-in
        // groups from it.
        setData();
        ArtConfig.registerResourceConfig();
    }


    /**
     * Checks only the loaded groups, so a built-in name such as history matches only if the loaded
     * config also has a group with that name; it returns false when no groups are loaded.
     */
    public boolean isSticker(String groupName) {
        if (groupBeans == null) {
            return false;
        } else {
            for (ResourceBean.GroupBean groupBean : groupBeans) {
                if (groupBean.getGroup_name().equals(groupName)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The first argument given to ShopActivity differs for each of the four host activities
        // and the other arguments stay the same; any other host activity makes the shop button do
        // nothing.
        int id = v.getId();
        if (id == R.id.sticker_shop) {
            if (mActivity instanceof PhotoEditorActivity) {
                ShopActivity.openActivity(mActivity, 0, 1, false, 33);
            } else if (mActivity instanceof CollageActivity) {
                ShopActivity.openActivity(mActivity, 1, 1, false, 33);
            } else if (mActivity instanceof FreestyleActivity) {
                ShopActivity.openActivity(mActivity, 2, 1, false, 33);
            } else if (mActivity instanceof TemplateActivity) {
                ShopActivity.openActivity(mActivity, 5, 1, false, 33);
            }

        } else if (id == R.id.menu_close) {
            // Passing true slides the panel out with the animation instead of jumping.
            hide(true);
        }
    }


    /**
     * The order of steps is: reset the list to the built-in groups, load and sort the config
     * groups, append them, then set the adapter, restore the page and attach the tabs.
     */
    public void setData() {
        allGroupList.clear();
        allGroupList.addAll(defaultGroupList);
        groupBeans = ArtConfig.loadResourceBean(mActivity).getStickers();
        // Downloaded groups come first, the most recently modified ones at the front
        Collections.sort(groupBeans, new Comparator<ResourceBean.GroupBean>() {
            @Override
            public int compare(ResourceBean.GroupBean o1, ResourceBean.GroupBean o2) {
                // Two downloaded groups compare by the last-modified time of their folders, newest
                // first; a missing folder reads as 0 and so sorts last among them. Two groups that
                // are not downloaded compare equal and keep their order, because Collections.sort
                // is stable. Example: A (downloaded, time 200), B (not downloaded), C (downloaded,
                // time 300) sort to C, A, B.
                boolean downloadGroup1 = StickerUtils.downloadGroup(o1);
                boolean downloadGroup2 = StickerUtils.downloadGroup(o2);
                if (downloadGroup1 && downloadGroup2) {
                    File file1 = new File(DownloadUrls.stickerPath + o1.getGroup_name());
                    File file2 = new File(DownloadUrls.stickerPath + o2.getGroup_name());
                    return Long.compare(file2.lastModified(), file1.lastModified());
                } else if (downloadGroup1) {
                    return -1;
                } else if (downloadGroup2) {
                    return 1;
                }
                return 0;
            }
        });

        // Loaded groups go after the three built-in ones, so sorted group i becomes page i + 3.
        allGroupList.addAll(groupBeans);
        StickerPagerAdapter adapter = new StickerPagerAdapter(mActivity, allGroupList);
        viewPager.setAdapter(adapter);

        // The page is found by the group object, so the view returns to the group that was
        // selected before the rebuild; false means it jumps there without a scroll animation.
        viewPager.setCurrentItem(allGroupList.indexOf(currentGroup), false);

        // The mediator makes one tab for each adapter page and calls onConfigureTab for each tab
        // to set its custom icon view.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                View customView = LayoutInflater.from(mActivity).inflate(R.layout.item_sticker_tab, tab.view, false);
                ImageView tab_icon = customView.findViewById(R.id.tab_icon);
                // Pages 0 to 2 use fixed drawables, and only the history icon is tinted, so every
                // other branch clears the color filter to keep it off the other icons.
                if (position == 0) {
                    ImageLoader.clearImage(mActivity, tab_icon);
                    tab_icon.setColorFilter(ContextCompat.getColor(mActivity, R.color.tab_icon_tint));
                    tab_icon.setImageResource(R.drawable.ic_sticker_history);
                } else if (position == 1) {
                    tab_icon.setColorFilter(null);
                    ImageLoader.loadResourceInto(mActivity, R.drawable.ic_sticker_default, tab_icon);
                } else if (position == 2) {
                    tab_icon.setColorFilter(null);
                    ImageLoader.loadResourceInto(mActivity, R.drawable.ic_sticker_local, tab_icon);
                } else {
                    tab_icon.setColorFilter(null);
                    ResourceBean.GroupBean groupBean = allGroupList.get(position);
                    // A group's icon is cached under groupPath with a file name taken from its
                    // background URL's hashCode. When that file exists it is loaded; otherwise the
                    // icon is shown from the CDN and also downloaded to that path, so a later
                    // rebuild can use the file.
                    String path = DownloadUrls.groupPath + groupBean.getGroup_bg_url().hashCode();
                    File file = new File(path);
                    if (file.exists()) {
                        ImageLoader.loadWithDefaultPlaceholder(mActivity, path, tab_icon);
                    } else {
                        ImageLoader.loadDefault(mActivity, DownloadUrls.cdnEditHost + groupBean.getGroup_bg_url(), tab_icon);
                        DownloadHelper.downloadUpdateResumable(DownloadUrls.cdnEditHost + groupBean.getGroup_bg_url(), path, true, null);
                    }
                }
                tab.setCustomView(customView);
            }
        });
        // The tabs exist only after attach, so this must come after the adapter is set.
        tabLayoutMediator.attach();
    }

    /**
     * index is a page position that counts the three built-in pages; the page change is animated.
     */
    public void setSelectPager(int index) {
        viewPager.setCurrentItem(index);
    }

    public void setSelectPager(String group_name) {
        if (groupBeans != null) {
            for (ResourceBean.GroupBean groupBean : groupBeans) {
                if (groupBean.getGroup_name().equals(group_name)) {
                    // The built-in pages come first, so the second loaded group, for example,
                    // becomes 3 + 1 = page 4.
                    int index = defaultGroupList.size() + groupBeans.indexOf(groupBean);
                    // The page change is posted so that it runs after the work already queued on
                    // the UI thread, such as applying a newly set adapter.
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(index, false);
                        }
                    });
                    break;
                }
            }
        }
    }

    /**
     * hideEditMenu goes to StickerPanel.show; when transparent is true the menu view is added to
     * the function layout, and otherwise it is only raised above the children already there.
     */
    public void show(boolean hideEditMenu, boolean transparent) {
        super.show(hideEditMenu);
        if (transparent) {
            mFunctionViewGroup.addView(mView);
        } else {
            mFunctionViewGroup.bringChildToFront(mView);
        }

    }

}

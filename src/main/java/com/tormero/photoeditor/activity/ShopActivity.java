/*
 * Lists downloadable editor resources on six fixed tabs, or on a single page when the caller asks
 * for just one. The caller passes a module id, the page to open and a show-all flag as intent
 * extras, and the result comes back through startActivityForResult. The fragments call the use*
 * methods. When no module id was passed, these open photo selection preloaded with the chosen
 * item. For the listed module ids they return the item to the caller and finish.
 */
package com.tormero.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.lb.library.StateDrawableUtil;
import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.base.BaseActivity;
import com.tormero.photoeditor.entity.FontEntity;
import com.tormero.photoeditor.entity.FrameBean;
import com.tormero.photoeditor.fragment.pager.ShopBackgroundFragment;
import com.tormero.photoeditor.fragment.pager.ShopDecorateFragment;
import com.tormero.photoeditor.fragment.pager.ShopFrameFragment;
import com.tormero.photoeditor.fragment.pager.ShopLayoutFragment;
import com.tormero.photoeditor.fragment.pager.ShopStickerFragment;
import com.tormero.photoeditor.fragment.pager.ShopTextFragment;
import com.tormero.photoeditor.manager.PhotoEditorManager;
import com.tormero.photoeditor.manager.PhotoSelectListener;
import com.tormero.photoeditor.manager.params.PhotoSelectParams;
import com.tormero.photoeditor.utils.TabLayoutUtils;
import com.tormero.photoeditor.view.collage.template.Template;
import com.tormero.photoeditor.view.viewpager.TabIndicatorDrawable;

public class ShopActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private int mOpenModule;

    /**
     * Positions in the six-page pager; createFragment and the tab titles both map positions
     * through these same values.
     */
    public static final int PAGER_LAYOUT = 0;
    public static final int PAGER_STICKER = 1;
    public static final int PAGER_DECORATE = 2;
    public static final int PAGER_TEXT = 3;
    public static final int PAGER_BACKGROUND = 4;
    public static final int PAGER_FRAME = 5;

    /**
     * Started for a result so the caller receives the chosen font, frame or folder path, or a
     * plain RESULT_OK on back.
     */
    public static void openActivity(Activity activity, int moduleId, int openPager, boolean showAllPager, int requestCode) {
        Intent intent = new Intent(activity, ShopActivity.class);
        intent.putExtra("key_open_module", moduleId);
        intent.putExtra("key_shop_open_pager", openPager);
        intent.putExtra("key_shop_show_all_pager", showAllPager);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starting through the fragment routes the result to that fragment's onActivityResult, not the
     * host activity's.
     */
    public static void openActivity(Fragment fragment, int moduleId, int openPager, boolean showAllPager, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), ShopActivity.class);
        intent.putExtra("key_open_module", moduleId);
        intent.putExtra("key_shop_open_pager", openPager);
        intent.putExtra("key_shop_show_all_pager", showAllPager);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        ((Toolbar) findViewById(AppResources.IdRes.shop_toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Defaults: module -1 means no calling editor module, the layout page opens first and all
        // tabs are shown.
        mOpenModule = getIntent().getIntExtra("key_open_module", -1);
        int openPager = getIntent().getIntExtra("key_shop_open_pager", PAGER_LAYOUT);
        boolean showAll = getIntent().getBooleanExtra("key_shop_show_all_pager", true);
        viewPager = findViewById(AppResources.IdRes.shop_view_pager);
        tabLayout = findViewById(AppResources.IdRes.shop_tabs);
        // Keeps up to three pages on each side of the current one alive, so tab switches reuse
        // existing fragments.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                // With all pages, the position picks the fragment, and position 5 falls to the
                // frame page in the last else.
                if (showAll) {
                    if (position == PAGER_LAYOUT) {
                        return new ShopLayoutFragment();
                    } else if (position == PAGER_STICKER) {
                        return new ShopStickerFragment();
                    } else if (position == PAGER_DECORATE) {
                        return new ShopDecorateFragment();
                    } else if (position == PAGER_TEXT) {
                        return new ShopTextFragment();
                    } else if (position == PAGER_BACKGROUND) {
                        return new ShopBackgroundFragment();
                    } else {
                        return new ShopFrameFragment();
                    }
                } else {
                    // In single-page mode the only position is 0, so openPager decides the page.
                    // Any value outside 0 to 4 gives the frame page.
                    if (openPager == PAGER_LAYOUT) {
                        return new ShopLayoutFragment();
                    } else if (openPager == PAGER_STICKER) {
                        return new ShopStickerFragment();
                    } else if (openPager == PAGER_DECORATE) {
                        return new ShopDecorateFragment();
                    } else if (openPager == PAGER_TEXT) {
                        return new ShopTextFragment();
                    } else if (openPager == PAGER_BACKGROUND) {
                        return new ShopBackgroundFragment();
                    } else {
                        return new ShopFrameFragment();
                    }
                }
            }

            @Override
            public int getItemCount() {
                if (showAll) {
                    return 6;
                } else {
                    return 1;
                }
            }
        });
        // A single page needs no tabs, and position 0 is already current, so setCurrentItem is
        // skipped.
        if (!showAll) {
            tabLayout.setVisibility(View.GONE);
        } else {
            new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void onConfigureTab(TabLayout.Tab tab, int position) {
                    View tabLayout = LayoutInflater.from(ShopActivity.this).inflate(AppResources.LayoutRes.item_shop_tab, tab.view, false);
                    TextView tabName = tabLayout.findViewById(AppResources.IdRes.shop_tab_title);
                    tabName.setTextColor(StateDrawableUtil.createTextColorStateList(ContextCompat.getColor(ShopActivity.this, AppResources.ColorRes.shop_tab_text_normal), ContextCompat.getColor(ShopActivity.this, AppResources.ColorRes.shop_tab_text_selected)));
                    // Title lookup mirrors createFragment, so position 5 and any later position
                    // read as the frame tab.
                    tabName.setText(position == PAGER_LAYOUT ? AppResources.StringRes.shop_tab_layout : position == PAGER_STICKER ? AppResources.StringRes.shop_tab_sticker :
                            position == PAGER_DECORATE ? AppResources.StringRes.shop_tab_decorate : position == PAGER_TEXT ? AppResources.StringRes.shop_tab_text : position == PAGER_BACKGROUND ? AppResources.StringRes.shop_tab_background : AppResources.StringRes.shop_tab_frame);
                    tab.setCustomView(tabLayout);
                }
            }).attach();
            // Custom indicator sized 30 by 4 dp, converted to pixels for this screen.
            tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(this, DensityUtils.dpToPx(this, 30.0f), DensityUtils.dpToPx(this, 4.0f)));
            TabLayoutUtils.applyStyle(tabLayout);
            // Set after the mediator is attached so the tab row selects the same page without
            // animating through the pages before it.
            viewPager.setCurrentItem(openPager, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.activity_shop;
    }

    @Override
    public void onBackPressed() {
        // Every back press, toolbar navigation included, reports RESULT_OK with an empty intent,
        // so the caller cannot tell "back" from "nothing chosen" by result code.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }

    /**
     * Module -1 starts photo selection with the font attached to the listener and at least 18
     * photos requested. Modules 0, 1, 2, 4 and 5 return the font under "key_use_font". Any other
     * id, such as 3, does nothing.
     */
    public void useFont(FontEntity fontEntity) {
        if (mOpenModule == -1) {
            PhotoSelectListener selectListener = new PhotoSelectListener();
            selectListener.setFont(fontEntity);
            PhotoEditorManager.openPhotoSelect(this, 0, new PhotoSelectParams()
                    .setMaxCount(-1).setMinCount(18)
                    .setSelectListener(selectListener));
        } else if (mOpenModule == 0 ||
                mOpenModule == 1 ||
                mOpenModule == 2 ||
                mOpenModule == 4 ||
                mOpenModule == 5) {
            Intent intent = new Intent();
            intent.putExtra("key_use_font", fontEntity);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Runs whatever the module, with the template's own photo count as the minimum, e.g. a
     * four-cell template requires four photos.
     */
    public void useLayout(Template template) {
        PhotoSelectListener selectListener = new PhotoSelectListener();
        selectListener.setTemplate(template);
        PhotoEditorManager.openPhotoSelect(this, 0, new PhotoSelectParams()
                .setMaxCount(-1).setMinCount(template.getAmount())
                .setSelectListener(selectListener));
    }

    /**
     * Same routing as useFont. The frame is returned under "key_use_frame", and module ids outside
     * -1, 0, 1, 2, 4 and 5 are ignored.
     */
    public void useFrame(FrameBean.Frame frame) {
        if (mOpenModule == -1) {
            PhotoSelectListener selectListener = new PhotoSelectListener();
            selectListener.setFrame(frame);
            PhotoEditorManager.openPhotoSelect(this, 0, new PhotoSelectParams()
                    .setMaxCount(-1).setMinCount(18)
                    .setSelectListener(selectListener));
        } else if (mOpenModule == 0 ||
                mOpenModule == 1 ||
                mOpenModule == 2 ||
                mOpenModule == 4 ||
                mOpenModule == 5) {
            Intent intent = new Intent();
            intent.putExtra("key_use_frame", frame);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * A null folder is ignored. Module -1 starts photo selection with a minimum of 1 photo for
     * mode 2 and 18 for any other mode. The listed modules get the folder path back under
     * "key_use_group".
     */
    public void useResource(int mode, String folderPath) {
        if (folderPath == null) return;
        if (mOpenModule == -1) {
            PhotoSelectListener selectListener = new PhotoSelectListener();
            selectListener.setMode(mode);
            selectListener.setFilePath(folderPath);
            PhotoEditorManager.openPhotoSelect(this, 0, new PhotoSelectParams()
                    .setMaxCount(-1).setMinCount(mode != 2 ? 18 : 1)
                    .setSelectListener(selectListener));
        } else if (mOpenModule == 0 ||
                mOpenModule == 1 ||
                mOpenModule == 2 ||
                mOpenModule == 4 ||
                mOpenModule == 5) {
            Intent intent = new Intent();
            intent.putExtra("key_use_group", folderPath);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}

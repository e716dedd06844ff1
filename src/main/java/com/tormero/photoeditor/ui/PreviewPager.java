/*
 * Drives a full-screen photo preview inside PhotoSelectActivity. The constructor binds the preview
 * layer, its title, back and add buttons, and a ViewPager2, all taken from the activity's views.
 * show installs a fresh fragment adapter over the given list, jumps to the requested position and
 * makes the layer visible, and the page callback keeps the title in "n/total" form. The back
 * button hides the layer, and the add button passes the photo on the current page to the
 * activity's addPhoto. The page callback and the add click both read the list that show stores.
 */
package com.tormero.photoeditor.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.PhotoSelectActivity;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.fragment.pager.ImagePreviewFragment;

import java.util.List;

public class PreviewPager implements View.OnClickListener {
    private ViewPager2 viewPager;
    private PhotoSelectActivity mActivity;
    private View layoutPreview;
    private TextView tvPreviewTitle;
    private ImageView btnAdd;
    private ImageView btnPreviewBack;
    /**
     * Set by show and read by the page callback, the adapter and getCurrentPhoto; only the
     * reference is kept.
     */
    private List<Photo> photos;

    public PreviewPager(PhotoSelectActivity activity) {
        mActivity = activity;
        layoutPreview = mActivity.findViewById(R.id.layout_preview);
        // Consume touches so they do not reach the views below the preview
        layoutPreview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        tvPreviewTitle = mActivity.findViewById(R.id.tv_preview_title);
        btnPreviewBack = mActivity.findViewById(R.id.btn_preview_back);
        btnAdd = mActivity.findViewById(R.id.btn_add);
        btnPreviewBack.setOnClickListener(this);
        btnAdd.setOnClickListener(this);

        viewPager = mActivity.findViewById(R.id.view_pager);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int p) {
                // Positions are zero-based, so selecting index 2 of 5 photos shows "3/5".
                tvPreviewTitle.setText((p + 1) + "/" + photos.size());
            }
        });
    }

    public void hide() {
        layoutPreview.setVisibility(View.GONE);
    }

    public boolean isPreviewPagerShown() {
        return layoutPreview.isShown();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_preview_back) {
            hide();
        } else if (id == R.id.btn_add) {
            mActivity.addPhoto(getCurrentPhoto());
        }
    }

    public void setMaxPhotoCount(int count) {
        // A limit of one swaps the add icon for a select icon; any other count, zero included,
        // keeps the add icon.
        if (count == 1) {
            btnAdd.setImageResource(R.drawable.ic_preview_select);
        } else {
            btnAdd.setImageResource(R.drawable.ic_preview_add);
        }
    }

    public void show(List<Photo> photos, int currentPosition) {
        this.photos = photos;
        // A new adapter is built on each call, and it captures the photos parameter, so it keeps
        // reading the list passed in here.
        viewPager.setAdapter(new FragmentStateAdapter(mActivity) {
            @Override
            public Fragment createFragment(int position) {
                return ImagePreviewFragment.create(photos.get(position).getData());
            }

            @Override
            public int getItemCount() {
                return photos == null ? 0 : photos.size();
            }
        });

        // If the pager already sits at the target index, setCurrentItem below selects no new page
        // and onPageSelected would not refresh the title, so it is written here instead.
        if (viewPager.getCurrentItem() == currentPosition) {
            tvPreviewTitle.setText((currentPosition + 1) + "/" + photos.size());
        }
        // Passing false jumps straight to the page without a scroll animation.
        viewPager.setCurrentItem(currentPosition, false);
        layoutPreview.setVisibility(View.VISIBLE);
    }

    public Photo getCurrentPhoto() {
        // The stored list is indexed by the pager's current item, so this follows whatever page
        // the user has swiped to.
        return photos.get(viewPager.getCurrentItem());
    }

}

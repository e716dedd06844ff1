/*
 * Shows one image, given by the path in the arguments, in a zoomable view capped at six times
 * zoom. A tap goes back, and zoom is reset both on that tap and on every resume so the image
 * always reappears at normal scale.
 */
package com.tormero.photoeditor.fragment.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.base.BaseFragment;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.view.TouchImageView;

public class ImagePreviewFragment extends BaseFragment implements View.OnClickListener {
    private static final String KEY_PATH = "key_path";

    private TouchImageView touchImageView;

    public static ImagePreviewFragment create(String path) {
        ImagePreviewFragment imagePreviewFragment = new ImagePreviewFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PATH, path);
        imagePreviewFragment.setArguments(args);
        return imagePreviewFragment;
    }

    @Override
    protected int getViewLayoutId() {
        return AppResources.LayoutRes.fragment_image_preview;
    }

    @Override
    protected void onBindView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        String url = getArguments().getString(KEY_PATH);

        touchImageView = view.findViewById(AppResources.IdRes.touch_image_view);
        // Zoom cannot exceed six times the fitted size.
        touchImageView.setMaxZoomRatio(6);

        touchImageView.setOnClickListener(this);

        ImageLoader.loadWithoutPlaceholder(mActivity, url, touchImageView);
    }

    @Override
    public void onClick(View v) {  // 关闭
        mActivity.onBackPressed();
        // Resets after the back press, so a later showing of this fragment does not start zoomed
        // in.
        touchImageView.resetZoom();
    }

    @Override
    public void onResume() {
        super.onResume();
        touchImageView.resetZoom();
    }
}

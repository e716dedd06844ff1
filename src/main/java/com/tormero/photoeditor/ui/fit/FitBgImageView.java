/*
 * Shows a horizontal list of background images for a FitView and previews each pick on it at once,
 * so the user can keep or roll back the change. The adapter's selection callback loads the chosen
 * file into the FitView and records its index. attach shows the panel in the host, saves the
 * current background params and turns on rollback. Confirm turns rollback off and reports
 * openIndex to the FitBackgroundPanel. Both buttons then close through the activity's back
 * handling, and onBackPressed restores the saved params unless confirm turned rollback off.
 */
package com.tormero.photoeditor.ui.fit;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources.IdRes;
import com.tormero.photoeditor.AppResources.LayoutRes;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.adapter.BgImageAdapter;
import com.tormero.photoeditor.entity.BgParams;
import com.tormero.photoeditor.model.callback.BackPressListener;
import com.tormero.photoeditor.model.glide.BackgroundTarget;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.view.editor.fit.FitView;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;

import java.util.List;

public class FitBgImageView implements View.OnClickListener, BackPressListener {
    private PhotoEditorActivity mActivity;
    private FitView fitView;
    private FitBackgroundPanel fitBgView;
    /**
     * -1 means no entry of mFilePaths is selected; the adapter reads this through
     * getSelectedIndex, and confirm checks it to decide whether to report a selection.
     */
    private int selectPosition = -1;
    private BgParams resetBgParams;
    private View mView;
    private int openIndex;
    private List<String> mFilePaths;
    private boolean needReset;
    private BgImageAdapter bgImageAdapter;

    public FitBgImageView(PhotoEditorActivity activity, FitView fitView, FitBackgroundPanel bgView, int index, List<String> filePaths, String bgFolder) {
        this.mActivity = activity;
        this.fitView = fitView;
        this.fitBgView = bgView;
        this.openIndex = index;
        this.mFilePaths = filePaths;
        mView = activity.getLayoutInflater().inflate(LayoutRes.layout_fit_bg_image, null);
        // Consume touches so they do not reach the views underneath the panel
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        View vBarBg = mView.findViewById(IdRes.bar_background);
        vBarBg.setBackgroundColor(Color.TRANSPARENT);
        mView.findViewById(IdRes.btn_close).setOnClickListener(this);
        mView.findViewById(IdRes.btn_confirm).setOnClickListener(this);
        TextView titleView = (TextView) mView.findViewById(IdRes.tv_title);
        titleView.setText(bgFolder);
        RecyclerView recyclerView = (RecyclerView) mView.findViewById(IdRes.bg_image_list);
        int space = DensityUtils.dp2px(mActivity, 4.0F);
        recyclerView.addItemDecoration(new SpaceItemDecoration(space, true, false));
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        bgImageAdapter = new BgImageAdapter(activity, mFilePaths, new BgImageAdapter.ImageSelectListener() {
            @Override
            public void onImageSelected(int selectIndex, String filePath) {
                // Besides loading the bitmap into the FitView, the path is stored so that a later
                // attach can find this entry again with indexOf.
                ImageLoader.loadBitmapInto(mActivity, filePath, new BackgroundTarget(fitView));
                fitView.setImagePath(filePath);
                selectPosition = selectIndex;
            }

            @Override
            public int getSelectedIndex() {
                return selectPosition;
            }
        });
        recyclerView.setAdapter(bgImageAdapter);
    }

    public void attach(FitRevealPanelHost host) {
        host.show(this, mView);
        // Saved when the panel opens, so back can restore whatever background was active before
        // any preview in this session.
        resetBgParams = fitView.getBgParams();
        needReset = true;
        if (fitView.getBgObject() instanceof Bitmap) {
            // indexOf gives -1 when the current image path is not in this folder's list, so no
            // entry is highlighted.
            selectPosition = mFilePaths.indexOf(fitView.getImagePath());
        }
    }

    @Override
    public void onBackPressed() {
        // Only an unconfirmed session rolls back, because confirm clears needReset before it
        // closes the panel.
        if (needReset) {
            BackgroundTarget.drop(fitView);
            fitView.setBgParams(resetBgParams);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case IdRes.btn_confirm:
                // Cleared before falling through, so the back call below keeps the previewed image
                // instead of restoring the saved params.
                needReset = false;
                if (selectPosition >= 0) {
                    // Reports the index this panel was opened with, not the picked image's
                    // position, and reports nothing when no image is selected.
                    fitBgView.setSelectedIndex(openIndex);
                }
                // fall through to close the panel
            case IdRes.btn_close:
                mActivity.onBackPressed();
                break;
        }
    }
}

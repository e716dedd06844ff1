/*
 * Shows a guide overlay that is only inflated from its ViewStub the first time show is called;
 * later calls toggle visibility and scroll back to the top. onInflate keeps the inflated view and
 * its scroll view and wires the close button to hide.
 */
package com.tormero.photoeditor.ui.collage;

import android.view.View;
import android.view.ViewStub;
import android.widget.ScrollView;

import com.tormero.photoeditor.AppResources.IdRes;
import com.tormero.photoeditor.activity.CollageActivity;

public class CollageGuideView implements ViewStub.OnInflateListener {
    private CollageActivity activity;
    private ViewStub guideViewStub;
    private View guideView;
    private ScrollView scrollView;

    public CollageGuideView(CollageActivity activity) {
        this.activity = activity;
        guideViewStub = activity.findViewById(IdRes.guide_view_stub);
        guideViewStub.setOnInflateListener(this);
    }

    public void hide() {
        if (guideView != null) {
            guideView.setVisibility(View.GONE);
        }
    }

    public boolean isShow() {
        // isShown is also false when an ancestor of the guide is hidden, not only after hide.
        return guideView != null && guideView.isShown();
    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {
        guideView = inflated;
        scrollView = (ScrollView) inflated.findViewById(IdRes.guide_scroll_view);
        inflated.findViewById(IdRes.guide_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public void show() {
        if (guideView == null) {
            // ViewStub.inflate calls onInflate before returning, so guideView and scrollView are
            // set once this call ends.
            guideViewStub.inflate();
        } else {
            // After inflation the stub forwards setVisibility to the inflated guide view.
            guideViewStub.setVisibility(View.VISIBLE);
            scrollView.scrollTo(0, 0);
        }
    }
}

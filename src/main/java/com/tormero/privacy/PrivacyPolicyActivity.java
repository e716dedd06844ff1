/*
 * Full-screen page that shows the privacy policy text. open() stores the params in ObjectCache and
 * starts the activity, and onCreate reads them back. onCreate then styles the header, back button
 * and title, shows a non-modal progress dialog and asks PrivacyPolicyLoader for the text. The
 * result arrives in onPrivacyLoaded on the main thread. onDestroy detaches this activity from the
 * loader, so a result that arrives later is not delivered to it.
 */
package com.tormero.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.lb.library.ColorUtil;
import com.lb.library.ObjectCache;
import com.lb.library.StatusBarUtil;
import com.lb.library.ViewBackgroundUtil;
import com.lb.library.DrawableFactory;
import com.lb.library.progress.CommenProgressDialog;
import com.tormero.beautycam.R;

public class PrivacyPolicyActivity extends Activity implements View.OnClickListener, PrivacyPolicyLoader.OnPrivacyLoadedListener {

    private TextView mTextView;
    private PrivacyPolicyParams mParams;

    /**
     * The params go through ObjectCache rather than the Intent, under the same key that onCreate
     * and onSaveInstanceState use.
     */
    public static void open(Context context, PrivacyPolicyParams params) {
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        ObjectCache.put("PrivacyPolicyParams", params);
        context.startActivity(intent);
    }

    /**
     * Only the back button registers this listener, so any click closes the page.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If no params were stored, for example when the page is started without open(), the
        // defaults of a fresh PrivacyPolicyParams are used.
        mParams = (PrivacyPolicyParams) ObjectCache.get("PrivacyPolicyParams", true);
        if (mParams == null) {
            mParams = new PrivacyPolicyParams();
        }

        // The bar icon styles depend on whether the status bar color and the text color are light.
        StatusBarUtil.setStatusAndNavigationBarStyle(this, !ColorUtil.isLightColor(mParams.getStatusBarColor()), 0, true, !ColorUtil.isLightColor(mParams.getTextColor()), 0);

        setContentView(R.layout.activity_privacy_policy);
        StatusBarUtil.adjustViewForStatusBar(findViewById(R.id.privacy_top_layout));

        if (mParams.getHeaderDrawable() != null) {
            ViewBackgroundUtil.setBackground(findViewById(R.id.privacy_header), mParams.getHeaderDrawable());
        }

        if (mParams.getFooterDrawable() != null) {
            ViewBackgroundUtil.setBackground(findViewById(R.id.privacy_footer), mParams.getFooterDrawable());
        }

        ImageView backView = (ImageView) findViewById(R.id.privacy_back);
        // 0x1a000000 | 0x00ffffff gives 0x1affffff, a white ripple at alpha 26.
        ViewBackgroundUtil.setBackground(backView, DrawableFactory.createOvalRippleDrawable(0, 0x1a000000 | 0x00ffffff));
        ImageViewCompat.setImageTintList(backView, ColorStateList.valueOf(mParams.getStatusBarColor()));
        backView.setOnClickListener(this);

        TextView titleView = (TextView) findViewById(R.id.privacy_title);
        titleView.setTextColor(mParams.getStatusBarColor());
        if (mParams.getTitle() != null) {
            titleView.setText(mParams.getTitle());
        }
        mTextView = (TextView) findViewById(R.id.privacy_content);
        mTextView.setTextColor(mParams.getTextColor());

        CommenProgressDialog.ProgressDialogParams params = CommenProgressDialog.ProgressDialogParams.createDefault(this);
        params.message = getString(R.string.privacy_loading);
        params.modal = false;
        CommenProgressDialog.showProgressDialog(this, params);

        // The loader keeps one task; if a pending task is already loading the same url, this
        // activity only replaces that task's listener.
        PrivacyPolicyLoader.load(mParams.getLocalHtml(), mParams.getUrl(), this);
    }

    @Override
    protected void onDestroy() {
        CommenProgressDialog.dismissAll();
        PrivacyPolicyLoader.cancel(this);
        super.onDestroy();
    }

    @Override
    public void onPrivacyLoaded(String result) {
        CommenProgressDialog.dismissAll();
        // A null or empty result shows the failure message, for example when no download, cache
        // file or asset produced text.
        if (TextUtils.isEmpty(result)) {
            mTextView.setText(R.string.privacy_load_failed);
        } else {
            mTextView.setText(result);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Putting the params back lets onCreate of a recreated instance find them under the same
        // key.
        if (mParams != null) {
            ObjectCache.put("PrivacyPolicyParams", mParams);
        }
    }
}

/*
 * Shows the images just saved, lets the user share them and offers a full-screen preview and a way
 * back home. The image paths come from a parcelable extra; bindView picks the share targets from
 * the path count and fills a horizontal list from three parallel arrays. Tapping a target either
 * opens the system chooser or sends straight to one package. Both paths build content uris through
 * getShareUri or getShareUris, and fall back to FileProvider or file uris when the media store has
 * no row. The preview overlay is a ViewPager2 over the same path list, and the back key closes it
 * before leaving the screen.
 */
package com.tormero.photoeditor.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.lb.library.CustomFileProvider;
import com.lb.library.ActivityTracker;
import com.lb.library.DbUtil;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.base.BaseActivity;
import com.tormero.photoeditor.fragment.pager.ImagePreviewFragment;
import com.tormero.photoeditor.manager.IGoHomeDelegate;
import com.tormero.photoeditor.manager.media.PhotoMediaLoader;
import com.tormero.photoeditor.manager.params.ShareParams;
import com.tormero.photoeditor.utils.ListUtils;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.view.viewpager.CircleIndicatorBinder;
import com.tormero.photoeditor.view.viewpager.CircleIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Parallel arrays indexed by list position. Entry 0 of packageNames is the localized "more"
     * label rather than a package, and ShareHolder relies on that to tell the chooser entry apart.
     */
    private String[] appNames, packageNames;
    private int[] appIcons;
    private ShareParams shareParams;
    private List<String> imagePaths;
    private PreviewPager2 previewPager;

    /**
     * For one image the toast shows its own path. For several it shows the folder of the first
     * one, e.g. ["/a/b/1.jpg", "/a/b/2.jpg"] gives "/a/b".
     */
    private String getSavePath() {
        if (imagePaths.size() == 1) {
            return imagePaths.get(0);
        } else {
            File pathFile = new File(imagePaths.get(0));
            return pathFile.getParentFile().getAbsolutePath();
        }
    }

    // Looks up the media store uri of the path, falling back to a file uri
    private Uri getShareUri(String path) {
        Uri uri = null;
        Cursor cursor = null;
        try {
            Uri tableUri = MediaStore.Files.getContentUri("external");
            // The bracket-quoted _data column holds the absolute file path, so the selection
            // matches the exact path string. The row id is then appended to the images content
            // uri, not to the files table uri that was queried.
            cursor = getContentResolver().query(tableUri, new String[]{MediaStore.Files.FileColumns._ID}, "[_data]=?", new String[]{path}, null);
            // If several rows match the same path, each pass overwrites uri, so the last row wins.
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.closeQuietly(cursor);
        }
        // Query errors are only logged, so a failed lookup and a missing row both fall through to
        // pathToUri.
        return uri == null ? pathToUri(path) : uri;
    }

    /**
     * Builds one OR clause with a placeholder per path. Three paths give "[_data]=? OR [_data]=?
     * OR [_data]=?" with args holding the paths in order, so the whole batch is resolved in a
     * single query.
     */
    private ArrayList<Uri> getShareUris(List<String> imagePaths) {
        ArrayList<Uri> uris = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        String[] args = new String[imagePaths.size()];
        for (int i = 0; i < imagePaths.size(); i++) {
            if (i == 0) {
                where = new StringBuilder("[_data]=?");
            } else {
                where.append(" OR [_data]=?");
            }
            args[i] = imagePaths.get(i);
        }
        Cursor cursor = null;
        try {
            Uri uri = MediaStore.Files.getContentUri("external");
            cursor = getContentResolver().query(uri, new String[]{MediaStore.Files.FileColumns._ID}, where.toString(), args, null);
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                Uri imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                uris.add(imageUri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.closeQuietly(cursor);
        }
        // The file-uri fallback is used only when no row matched at all. If some paths matched,
        // only their uris are returned, in cursor order rather than path order.
        return uris.isEmpty() ? pathToUris(imagePaths) : uris;
    }

    /**
     * Sends the images to whatever app the user picks. ACTION_SEND carries one uri and
     * ACTION_SEND_MULTIPLE carries an ArrayList, matching the EXTRA_STREAM type each action
     * expects.
     */
    private void normalShare() {
        Intent intent = new Intent();
        intent.setType("image/*");
        if (imagePaths.size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, getShareUri(imagePaths.get(0)));
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra(Intent.EXTRA_STREAM, getShareUris(imagePaths));
        }
        // setFlags replaces every flag, so it has to come before addFlags or the uri grants would
        // be wiped.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The grants let the receiving app open the content uris, including FileProvider ones,
            // without holding storage permission itself.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        startActivity(Intent.createChooser(intent, getString(AppResources.StringRes.share_chooser_title)));
    }

    /**
     * Passes the parameters as a parcelable under ShareParams.TAG, which bindView reads back.
     */
    public static void openActivity(Activity activity, ShareParams shareParams) {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra(ShareParams.TAG, shareParams);
        activity.startActivity(intent);
    }

    private Uri pathToUri(String path) {
        Uri uri = null;
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = CustomFileProvider.getUriForFile(this, getPackageName() + ".authorities.fileprovider", file);
        }
        return uri == null ? Uri.fromFile(file) : uri;
    }

    private ArrayList<Uri> pathToUris(List<String> imagePaths) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : imagePaths) {
            uris.add(pathToUri(path));
        }
        return uris;
    }

    /**
     * Same intent as normalShare but pinned to one package with no chooser. If that app is not
     * installed, startActivity throws, and the catch turns that into a "share failed" toast.
     */
    private void shareByApp(String packageName) {
        try {
            Intent intent = new Intent();
            intent.setPackage(packageName);
            intent.setType("image/*");
            if (imagePaths.size() == 1) {
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, getShareUri(imagePaths.get(0)));
            } else {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putExtra(Intent.EXTRA_STREAM, getShareUris(imagePaths));
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showCustomToast(Toast.LENGTH_SHORT, getString(AppResources.StringRes.share_failed));
        }
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        // Without parameters or paths there is nothing to show, so the screen closes before any
        // view is bound.
        shareParams = getIntent().getParcelableExtra(ShareParams.TAG);
        if (shareParams == null || ListUtils.isEmpty(shareParams.getImagePaths())) {
            finish();
            return;
        }
        imagePaths = shareParams.getImagePaths();
        if (imagePaths == null || imagePaths.size() == 0) {
            finish();
        }
        ImageView previewImage = findViewById(AppResources.IdRes.share_preview_image);
        ImageLoader.loadWithDefaultPlaceholder(this, imagePaths.get(0), previewImage);
        findViewById(AppResources.IdRes.share_back).setOnClickListener(this);
        findViewById(AppResources.IdRes.share_preview_open).setOnClickListener(this);
        findViewById(AppResources.IdRes.share_save_path).setOnClickListener(this);
        findViewById(AppResources.IdRes.share_home).setOnClickListener(this);

        // One image offers the chooser plus six fixed apps. Several images offer only the chooser
        // and one app, and because all three arrays shrink together the adapter stays in step.
        if (imagePaths.size() == 1) {
            appIcons = new int[]{
                    AppResources.DrawableRes.ic_share_more,
                    AppResources.DrawableRes.ic_share_instagram,
                    AppResources.DrawableRes.ic_share_whatsapp,
                    AppResources.DrawableRes.ic_share_facebook,
                    AppResources.DrawableRes.ic_share_messenger,
                    AppResources.DrawableRes.ic_share_twitter,
                    AppResources.DrawableRes.ic_share_gmail,
            };
            packageNames = new String[]{
                    getString(AppResources.StringRes.share_more),
                    "com.instagram.android",
                    "com.whatsapp",
                    "com.facebook.katana",
                    "com.facebook.orca",
                    "com.twitter.android",
                    "com.google.android.gm",
            };
            appNames = new String[]{
                    getString(AppResources.StringRes.share_more),
                    getString(AppResources.StringRes.app_name_instagram),
                    getString(AppResources.StringRes.app_name_whatsapp),
                    getString(AppResources.StringRes.app_name_facebook),
                    getString(AppResources.StringRes.app_name_messenger),
                    getString(AppResources.StringRes.app_name_twitter),
                    getString(AppResources.StringRes.app_name_gmail),
            };
        } else {
            appIcons = new int[]{
                    AppResources.DrawableRes.ic_share_more,
                    AppResources.DrawableRes.ic_share_instagram
            };
            packageNames = new String[]{
                    getString(AppResources.StringRes.share_more),
                    "com.instagram.android",
            };
            appNames = new String[]{
                    getString(AppResources.StringRes.share_more),
                    getString(AppResources.StringRes.app_name_instagram),
            };
        }
        RecyclerView shareList = findViewById(AppResources.IdRes.share_app_list);
        shareList.setHasFixedSize(true);
        shareList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        shareList.setAdapter(new ShareAdapter(getLayoutInflater()));

        // Built only after imagePaths is set, since its adapter reads that list. The save-path
        // toast then appears once each time the screen is bound.
        previewPager = new PreviewPager2();
        showCustomToast(Toast.LENGTH_SHORT, String.format(getString(AppResources.StringRes.saved_path_format), getSavePath()));

        // Tells the shared media loader's listeners to refresh, presumably so other screens pick
        // up the newly saved files.
        PhotoMediaLoader.getInstance().notifyListeners();
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.activity_share;
    }

    @Override
    public void onBackPressed() {
        // While the preview overlay is visible, back only hides it. The screen itself closes on
        // the next press.
        if (previewPager.hidePreview()) return;
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.IdRes.share_back) {
            onBackPressed();
        } else if (v.getId() == AppResources.IdRes.share_preview_open) {
            previewPager.showPreview(0);
        } else if (v.getId() == AppResources.IdRes.share_save_path) {
            showCustomToast(Toast.LENGTH_SHORT, String.format(getString(AppResources.StringRes.saved_path_format), getSavePath()));
        } else if (v.getId() == AppResources.IdRes.share_home) {
            // With a delegate, the finish-all runnable is handed over together with this activity
            // and runs only if the delegate calls it. Without one it runs at once.
            IGoHomeDelegate homeDelegate = shareParams.getHomeDelegate();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Closes every tracked activity derived from BaseActivity, this one included,
                    // which unwinds the app's own stack.
                    List<Activity> activities = ActivityTracker.getInstance().getActivities();
                    for (Activity activity : activities) {
                        if (activity instanceof BaseActivity) {
                            activity.finish();
                        }
                    }
                }
            };
            if (homeDelegate != null) {
                homeDelegate.proceed(ShareActivity.this, runnable);
            } else {
                runnable.run();
            }
        }
    }

    /**
     * Item count and bound values come from the outer arrays, so they must stay the same length.
     */
    private class ShareAdapter extends RecyclerView.Adapter<ShareHolder> {

        private LayoutInflater inflater;

        public ShareAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public ShareHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ShareHolder(inflater.inflate(AppResources.LayoutRes.item_share_app, parent, false));
        }

        @Override
        public void onBindViewHolder(ShareHolder holder, int position) {
            holder.bind(appIcons[position], appNames[position], packageNames[position]);
        }

        @Override
        public int getItemCount() {
            return packageNames.length;
        }
    }

    /**
     * The package name bound here decides the click action, and it is replaced whenever
     * RecyclerView rebinds the holder.
     */
    private class ShareHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mImageView;
        private TextView mTextView;
        private String mPackageName;

        public ShareHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(AppResources.IdRes.share_item_icon);
            mTextView = itemView.findViewById(AppResources.IdRes.share_item_name);
            itemView.setOnClickListener(this);
        }

        public void bind(int imgRes, String name, String packageName) {
            mImageView.setImageResource(imgRes);
            mTextView.setText(name);
            mPackageName = packageName;
        }

        @Override
        public void onClick(View v) {
            // The first entry opens the system chooser
            if (mPackageName.equals(packageNames[0])) {
                normalShare();
            } else {
                shareByApp(mPackageName);
            }
        }
    }

    /**
     * Wraps the overlay container and its pager. The dot indicator is bound once, at construction.
     */
    private class PreviewPager2 {

        private final FrameLayout previewContainer;
        private final ViewPager2 viewPager;

        public PreviewPager2() {
            previewContainer = findViewById(AppResources.IdRes.share_preview_container);
            viewPager = findViewById(AppResources.IdRes.share_preview_pager);
            setupAdapter();
            CircleIndicatorBinder.bind(viewPager, (CircleIndicatorView) findViewById(AppResources.IdRes.share_preview_indicator));
        }

        private void setupAdapter() {
            viewPager.setAdapter(new FragmentStateAdapter(ShareActivity.this) {
                @Override
                public Fragment createFragment(int position) {
                    return ImagePreviewFragment.create(imagePaths.get(position));
                }

                @Override
                public int getItemCount() {
                    return imagePaths.size();
                }
            });
        }

        public void showPreview(int index) {
            // A new adapter is set on every open, so pages are rebuilt from the current imagePaths
            // before jumping to index without animation.
            setupAdapter();
            viewPager.setCurrentItem(index, false);
            previewContainer.setVisibility(View.VISIBLE);
        }

        public boolean hidePreview() {
            // isShown is false when the container or any ancestor is hidden, so back is only
            // consumed when the overlay is really on screen.
            if (previewContainer.isShown()) {
                previewContainer.setVisibility(View.GONE);
                return true;
            }
            return false;
        }
    }

    /**
     * Keeps the toast's gravity and x offset and moves it further from the edge, e.g. a y offset
     * of 100 becomes 280.
     */
    public void showCustomToast(int duration, String msg) {
        Toast toast = Toast.makeText(this, msg, duration);
        int yOffset = (int) (toast.getYOffset() * 2.8f);
        toast.setGravity(toast.getGravity(), toast.getXOffset(), yOffset);
        toast.show();
    }
}

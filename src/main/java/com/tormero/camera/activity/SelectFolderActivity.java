/*
 * Lets the user browse readable, non-hidden directories, starting from the external storage root,
 * and pick one as the storage folder. Navigation runs through onItemClick, the breadcrumb views
 * built by setDirLayoutText and onBackPressed. They share three pieces of state: mList as the
 * shown listing, oldPaths as a stack of earlier directories, and mListStates as saved scroll
 * offsets keyed by stack depth. Ticking a row's checkbox asks for confirmation; on OK the folder
 * is synced in the background, stored as the storage path and returned to the caller as a file Uri
 * with RESULT_OK. bindView must create the adapter before initData and setFirstDir fill the first
 * listing.
 */
package com.tormero.camera.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.lb.library.DensityUtils;
import com.lb.library.StatusBarUtil;
import com.lb.library.BackgroundExecutor;
import com.tormero.beautycam.R;
import com.tormero.camera.activity.base.BaseActivity;
import com.tormero.file.util.FileHelper;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.photoeditor.utils.AppSettings;
import com.tormero.photoeditor.utils.StoragePaths;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class SelectFolderActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    
    private Toolbar toolbar;
    private LinearLayout mDirLayout;
    private ListView mListView;
    
    /**
     * Directories currently shown; FolderAdapter reads this list directly, so every change here is
     * followed by notifyDataSetChanged.
     */
    private final ArrayList<File> mList = new ArrayList<>();
    /**
     * Sorted top-level listing of external storage, built by initData and copied into mList by
     * setFirstDir.
     */
    private ArrayList<File> defaultList = new ArrayList<>();
    private FolderAdapter adapter;
    
    /**
     * Scroll offsets saved before leaving a directory, keyed by oldPaths.size() at the moment of
     * the push, so the state for the directory popped by onBackPressed sits at the new top index,
     * e.g. key 0 for the first step into a subfolder.
     */
    private SparseArray<ScrollState> mListStates = new SparseArray<>();
    
    /**
     * Stack of directories to return to; onBackPressed closes the activity only when it is empty.
     * The literal "/storage" entry stands for a view that lists just the external storage
     * directory.
     */
    private ArrayList<String> oldPaths = new ArrayList<>();
    
    /**
     * Orders folders by String.compareTo on their names, which is case-sensitive, so "Zeta" sorts
     * before "alpha".
     */
    private Comparator<File> comparator = new Comparator<File>() {
        @Override
        public int compare(File o1, File o2) {
            return compareNames(o1, o2);
        }
    
        public int compareNames(File o1, File o2) {
            return o1.getName().compareTo(o2.getName());
        }
    };
    /**
     * Keeps only entries that exist, are readable, are not hidden and are directories, so plain
     * files never reach the list.
     */
    private FileFilter filter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return (pathname.exists() && pathname.canRead() && !pathname.isHidden())
                    && pathname.isDirectory();
        }
    };
    
    /**
     * Blocks further directory taps between a click and the listing it triggers; it becomes true
     * again only when onDirChanged lists a readable directory.
     */
    private boolean isDirLoaded = true;
    
    /**
     * Resets the back stack and rebuilds defaultList; if the storage root is unreadable or
     * listFiles returns null, defaultList stays empty.
     */
    private void initData() {
        oldPaths.clear();
        defaultList.clear();
        File root = Environment.getExternalStorageDirectory();
        if (root.exists() && root.canRead() && root.isDirectory()) {
            File[] files = root.listFiles(filter);
            if (files != null) {
                Collections.addAll(defaultList, files);
            }
            Collections.sort(defaultList, comparator);
        }
    }
    
    /**
     * Relabels the breadcrumb first, then replaces mList with the sorted readable subdirectories
     * of dir; when dir is missing or unreadable the previous listing stays on screen.
     */
    private void onDirChanged(String dir) {
        setDirLayoutText(dir);
        File currentDir = new File(dir);
        if (currentDir.exists()
                && currentDir.canRead()
                && currentDir.isDirectory()) {
            File[] files = currentDir.listFiles(filter);
            mList.clear();
            if (files != null) {
                mList.addAll(Arrays.asList(files));
            }
            Collections.sort(mList, comparator);
            isDirLoaded = true;
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Shows the cached root listing and drops saved scroll states; the breadcrumb label comes from
     * StoragePaths.externalRootPath rather than from the directory initData listed.
     */
    private void setFirstDir() {
        mList.clear();
        mList.addAll(defaultList);
        adapter.notifyDataSetChanged();
        setDirLayoutText(StoragePaths.externalRootPath);
        mListStates.clear();
    }
    
    public static void start(Activity mBaseActivity, int requestCode) {
        Intent intent = new Intent(mBaseActivity, SelectFolderActivity.class);
        mBaseActivity.startActivityForResult(intent, requestCode);
    }
    
    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.adjustViewForStatusBar(findViewById(R.id.action_bar_margin_top));
        // The light status bar flag exists from API 23, so older releases keep the default status
        // bar styling.
        if (Build.VERSION.SDK_INT
                >= 23) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        toolbar = findViewById(R.id.folder_tb);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mDirLayout = findViewById(R.id.folder_select_dir_layout);
        adapter = new FolderAdapter();
        mListView = findViewById(R.id.folder_select_list);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        initData();
        setFirstDir();
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_folder_select;
    }
    
    @Override
    public void onBackPressed() {
        // With no history the activity closes normally; otherwise the top directory is popped and
        // shown again.
        if (oldPaths.isEmpty()) {
            super.onBackPressed();
        } else {
            // Index of the entry being popped, which is also the key its scroll state was saved
            // under.
            int firstVisiblePosition = oldPaths.size() - 1;
            String dir = oldPaths.remove(oldPaths.size() - 1);
            // The "/storage" marker is not listed from disk; it shows a single row for the
            // external storage directory.
            if ("/storage".equals(dir)) {
                mList.clear();
                mList.add(Environment.getExternalStorageDirectory());
                setDirLayoutText(dir);
                adapter.notifyDataSetChanged();
            } else {
                onDirChanged(dir);
            }
            
            // The state is removed once used, so a later push at the same depth starts fresh;
            // setSelectionFromTop restores both the first row and its pixel offset.
            ScrollState scrollState = mListStates.get(firstVisiblePosition, null);
            mListStates.delete(firstVisiblePosition);
            if (scrollState != null) {
                mListView.setSelectionFromTop(scrollState.position, scrollState.top);
            }
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = adapter.getFile(position);
        // Ignores taps on non-directories and taps made while a previous navigation is still
        // pending.
        if (file.isDirectory() && isDirLoaded) {
            isDirLoaded = false;
            ScrollState scrollState = new ScrollState();
            scrollState.position = mListView.getFirstVisiblePosition();
            View v = mListView.getChildAt(0);
            // With no child views, for instance in an empty directory, the offset defaults to 0.
            scrollState.top = (v != null) ? v.getTop() : 0;
            mListStates.put(oldPaths.size(), scrollState);
            // With a known external root the parent path is pushed; otherwise the "/storage"
            // marker is pushed so back returns to the single-entry storage view.
            if (!TextUtils.isEmpty(StoragePaths.externalRootPath)) {
                oldPaths.add(file.getParentFile()
                        .getAbsolutePath());
            } else {
                oldPaths.add("/storage");
            }
            onDirChanged(file.getAbsolutePath());
        }
    }
    
    /**
     * Binds mList rows to a title and a checkbox, reusing row views through FolderViewHolder tags.
     */
    class FolderAdapter extends BaseAdapter {
        
        public File getFile(int position) {
            return mList.get(position);
        }
        
        @Override
        public int getCount() {
            return mList.size();
        }
        
        @Override
        public Object getItem(int position) {
            return getFile(position);
        }
        
        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change whenever mList is reloaded.
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FolderViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.folder_select_list_item, null);
                holder = new FolderViewHolder();
                holder.title = convertView.findViewById(R.id.folder_select_item_title);
                holder.checkBox = convertView.findViewById(R.id.folder_select_item_box);
                convertView.setTag(holder);
            } else {
                holder = (FolderViewHolder) convertView.getTag();
            }
            File file = getFile(position);
            holder.title.setText(file.getName());
            // A new listener is attached on every bind, so a recycled row acts on its current
            // position.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SelectFolderActivity.this);
                    String path = getFile(position).getAbsolutePath();
                    builder.setMessage(path);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The folder sync runs on a background thread while the path is saved
                            // and the result returned right away, so the caller may get the Uri
                            // before the sync ends.
                            BackgroundExecutor.getInstance()
                                    .execute(() -> {
                                        ImageRepository.getInstance()
                                                .syncFolder(FileHelper.fromPath(path), false);
                                    });
                            AppSettings.getInstance()
                                    .setStoragePath(path);
                            Intent intent = new Intent();
                            intent.setData(Uri.fromFile(getFile(position)));
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                    // Cancel unticks the box so it does not stay checked for a folder that was not
                    // chosen.
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((AppCompatCheckBox) v).setChecked(false);
                        }
                    });
                    // Not cancelable, so the dialog closes only through OK or Cancel, and either
                    // the checkbox is reset or the activity finishes.
                    builder.setCancelable(false);
                    builder.show();
                }
            });
            return convertView;
        }
        
        class FolderViewHolder {
            TextView title;
            AppCompatCheckBox checkBox;
        }
    }
    
    private static final class ScrollState {
        int top;
        int position;
    }
    
    /**
     * Puts the full path in the toolbar and builds one clickable breadcrumb per path segment, each
     * tagged with the absolute path it stands for. For "/storage/emulated/0" the segments are
     * storage, emulated and 0, and walking getParentFile back from the last one gives tags
     * "/storage", "/storage/emulated" and "/storage/emulated/0".
     */
    public void setDirLayoutText(final String tmpPath) {
        mDirLayout.removeAllViews();
        toolbar.setTitle(tmpPath);
        // Expects an absolute path; substring(1) drops the leading slash so split yields no empty
        // first segment.
        String[] strings = tmpPath.substring(1).split("/");
        String[] paths = new String[strings.length];
        paths[strings.length - 1] = tmpPath;
        for (int i = 0; i < strings.length - 1; i++) {
            File file1 = new File(paths[strings.length - 1 - i]);
            paths[strings.length - 2 - i] = file1.getParentFile()
                    .getAbsolutePath();
        }
        for (int i = 0; i < strings.length; i++) {
            TextView dir = new TextView(this);
            dir.setText("/" + strings[i] + " ");
            dir.setTag(paths[i]);
            dir.setMaxWidth(DensityUtils.dp2px(this, 120.0F));
            dir.setSingleLine();
            int padding = DensityUtils.dp2px(this, 8.0F);
            dir.setPadding(0, padding, 0, padding);
            dir.setBackgroundResource(R.drawable.btn_selector1);
            dir.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    // A breadcrumb tap pushes the current path and scroll state just like a folder
                    // tap, so back returns to where the tap happened, then jumps to the tagged
                    // path.
                    String tmp = (String) view.getTag();
                    ScrollState scrollState = new ScrollState();
                    scrollState.position = mListView.getFirstVisiblePosition();
                    View v = mListView.getChildAt(0);
                    scrollState.top = (v != null) ? v.getTop() : 0;
                    mListStates.put(oldPaths.size(), scrollState);
                    oldPaths.add(tmpPath);
                    // The "/storage" crumb gets the same single-entry view that onBackPressed uses
                    // for that marker.
                    if("/storage".equals(tmp)){
                        mList.clear();
                        mList.add(Environment.getExternalStorageDirectory());
                        setDirLayoutText(tmp);
                        adapter.notifyDataSetChanged();
                    }else {
                        onDirChanged(tmp);
                    }
                }
                
            });
            mDirLayout.addView(dir);
        }
        
    }
}

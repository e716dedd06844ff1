/*
 * Lets the user choose a destination album and then moves or copies a batch of images into it. The
 * caller's list travels through ObjectCache: openMoveActivity stores it and
 * interceptBeforeSetContentView reads it back. If nothing is found there, the screen finishes
 * before any views are bound. bindView wires the title, the search toggle and a list whose first
 * row creates a new album, then loads albums on a background executor through run(), which posts
 * the result to loadEnded on the UI thread. Picking an album or confirming a new one hands the
 * list to ImageActions, whose completion callback sets RESULT_OK and closes the screen.
 */
package com.tormero.gallery.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.CollectionUtil;
import com.lb.library.FileUtils;
import com.lb.library.KeyboardUtils;
import com.lb.library.ObjectCache;
import com.lb.library.ToastUtils;
import com.lb.library.BackgroundExecutor;
import com.tormero.beautycam.R;
import com.tormero.base.theme.ThemeManager;
import com.tormero.file.permission.ManageAllFileLauncher;
import com.tormero.gallery.adapter.HeaderRecyclerAdapter;
import com.tormero.gallery.album.AlbumHelper;
import com.tormero.gallery.base.BaseActivity;
import com.tormero.gallery.base.BaseGalleryActivity;
import com.tormero.gallery.dialog.NewAlbumDialog;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.entity.ImageSection;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.module.image.ImageLoader;
import com.tormero.gallery.module.theme.AppTheme;
import com.tormero.gallery.module.theme.view.ColorImageView;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.util.ImageActions;
import com.tormero.gallery.util.MediaUris;
import com.tormero.gallery.view.recyclerview.GalleryRecyclerView;
import com.tormero.gallery.view.search.SpannableEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Runnable so the activity itself can be handed to BackgroundExecutor as the
 * album-loading task, and CompleteCallback so ImageActions can report back when a move or copy
 * ends.
 */
public class MoveToAlbumActivity extends BaseGalleryActivity implements ImageActions.CompleteCallback, Runnable {
    /**
     * Intent extra key for the copy-versus-move flag; MOVE_OR_COPY_LIST is the ObjectCache key
     * that carries the selected images.
     */
    private static final String IS_COPY = "is_copy";
    private static final String MOVE_OR_COPY_LIST = "move_or_copy_list";

    private ViewFlipper mViewFlipper;
    private boolean isCopy;
    /**
     * Replaced by the list read from ObjectCache before any view exists, so every later use sees
     * the caller's selection.
     */
    private List<ImageEntity> mImageList = new ArrayList<>();
    /**
     * Set in loadEnded from AlbumHelper.allImagesVisible and passed to MediaUris.isRestrictedPath
     * when rows are bound and clicked.
     */
    private boolean isAllVideo;
    private MoveAdapter mAdapter;
    private SpannableEditText mSearchEdittext;
    /**
     * Full, unfiltered album list kept as the source for search filtering; the adapter only ever
     * shows a copy or a subset of it.
     */
    private List<GroupEntity> mAlbumList = new ArrayList<>();

    /**
     * The caller receives the outcome through REQUEST_CODE_ADD_TO, because onComplete always ends
     * this screen with RESULT_OK.
     */
    public static void openMoveActivity(BaseActivity activity, List<ImageEntity> list, boolean isCopy) {
        Intent intent = new Intent(activity, MoveToAlbumActivity.class);
        intent.putExtra(IS_COPY, isCopy);
        ObjectCache.put(MOVE_OR_COPY_LIST, list);
        activity.startActivityForResult(intent, REQUEST_CODE_ADD_TO);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_move;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        super.bindView(rootView, savedInstanceState);

        View mBackView = findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());

        mViewFlipper = findViewById(R.id.title_switcher);
        TextView mTitleName = findViewById(R.id.title_name);
        // isCopy is read here, so it must already have been set from the intent in
        // interceptBeforeSetContentView.
        mTitleName.setText(getString(isCopy ? R.string.copy_to : R.string.move_to));

        mSearchEdittext = findViewById(R.id.search_edittext);
        mSearchEdittext.setOnEditorActionListener(editorActionListener);
        mSearchEdittext.addTextChangedListener(textWatcher);

        AppTheme theme = (AppTheme) ThemeManager.getInstance().getTheme();
        // The hint colour is chosen by whether the current theme is dark, so the hint stays
        // readable on either title background.
        mSearchEdittext.setHintTextColor(theme.isDark() ? 0xffcccccc : 0xccffffff);
        mSearchEdittext.setTextColor(theme.getTextColor());
        mSearchEdittext.setHint(R.string.search_album);

        ImageView iconSearch = findViewById(R.id.icon_search);
        // Child 1 of the flipper is the search field. Closing it clears the text, which makes
        // textWatcher restore the full album list, and then hides the keyboard.
        iconSearch.setOnClickListener(v -> {
            int icon;
            if (mViewFlipper.getDisplayedChild() == 1) {
                icon = R.drawable.vector_menu_search;
                mSearchEdittext.setText("");
                mViewFlipper.setDisplayedChild(0);
                KeyboardUtils.hideKeyboard(mSearchEdittext, this);
            } else {
                icon = R.drawable.vector_close;
                mViewFlipper.setDisplayedChild(1);
                mSearchEdittext.requestFocus();
                KeyboardUtils.showKeyboard(mSearchEdittext, this);
            }
            iconSearch.setImageResource(icon);
        });


        GalleryRecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(mAdapter = new MoveAdapter());
        recyclerView.setAlwaysScrollToTop(true);

        // Albums are gathered off the UI thread; run() posts the result back with runOnUiThread.
        BackgroundExecutor.getInstance().execute(this);
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        isCopy = intent.getBooleanExtra(IS_COPY, false);
        // The list is null when nothing is stored under the key, for example when the caller never
        // put one. The screen then shows a toast, finishes and returns true.
        mImageList = ((List<ImageEntity>) ObjectCache.get(MOVE_OR_COPY_LIST, true));
        if (mImageList == null) {
            ToastUtils.showShort(this, R.string.toast_change_setting_reoperation);
            finish();
            return true;
        }
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    /**
     * Every editor action only hides the keyboard and is consumed, because filtering already
     * happens as the text changes.
     */
    private final TextView.OnEditorActionListener editorActionListener = (v, actionId, event) -> {
        KeyboardUtils.hideKeyboard(mSearchEdittext, this);
        return true;
    };

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An album is kept if its name contains any of the field's search keywords, compared
            // case-insensitively. The break adds it once even when several keywords match: with
            // keywords "cam" and "ca", "Camera" matches on "cam" and is added a single time. Empty
            // text shows every album again.
            if (s.length() > 0) {
                List<GroupEntity> entities = new ArrayList<>();
                List<ImageSection> list = mSearchEdittext.getSearchKeyList();
                for (GroupEntity entity : mAlbumList) {
                    for (ImageSection section : list) {
                        if (entity.getBucketName().toLowerCase().contains(section.getKeyword().toLowerCase())) {
                            entities.add(entity);
                            break;
                        }
                    }
                }
                mAdapter.setEntities(entities);
            } else {
                mAdapter.setEntities(mAlbumList);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Position 0 is the "new album" header; position p (p ≥ 1) shows entities[p - 1].
     */
    class MoveAdapter extends HeaderRecyclerAdapter {
        List<GroupEntity> entities = new ArrayList<>();

        @Override
        protected int getDataCount() {
            // One extra row for the header, so an empty album list still shows the option to
            // create an album.
            return entities != null ? entities.size() + 1 : 1;
        }

        @Override
        public SimpleHolder createItemHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new HeaderHolder(LayoutInflater.from(MoveToAlbumActivity.this).inflate(R.layout.item_new_album, parent, false));
            }
            return new ItemHolder(LayoutInflater.from(MoveToAlbumActivity.this).inflate(R.layout.item_album_list, parent, false));
        }

        @Override
        public void bindItem(SimpleHolder holder, int position, List<Object> payload) {
            // The header is skipped because its text is set once in HeaderHolder's constructor.
            if (position > 0) {
                ItemHolder itemHolder = (ItemHolder) holder;
                GroupEntity entity = entities.get(position - 1);
                // Restricted albums are drawn at 30% opacity; ItemHolder.onClick ignores clicks on
                // them with the same test.
                itemHolder.itemView.setAlpha(MediaUris.isRestrictedPath(MoveToAlbumActivity.this, entity.getAlbumPath(), isAllVideo) ? 0.3f : 1f);
                itemHolder.pin.setVisibility(entity.isPin() ? View.VISIBLE : View.GONE);
                itemHolder.pinBg.setVisibility(entity.isPin() ? View.VISIBLE : View.GONE);
                // The SD badge shows only when the global flag is on, the album is not built in
                // and its path is on an SD card.
                boolean isSdCard = AppConfig.showSDLogo && !AlbumHelper.isBuiltInAlbum(entity) && FileUtils.isSdCardPath(entity.getPath());
                itemHolder.sdCard.setVisibility(isSdCard ? View.VISIBLE : View.GONE);
                itemHolder.name.setText(entity.getBucketName());
                ImageLoader.loadGroupThumbnail(MoveToAlbumActivity.this, entity, itemHolder.image);
                itemHolder.size.setText(getString(R.string.integer_format, entity.getCount()));
            }
        }

        /**
         * Copies into the adapter's own list, so search filtering never alters mAlbumList.
         */
        public void setEntities(List<GroupEntity> entities) {
            this.entities.clear();
            this.entities.addAll(entities);
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            // IDs are plain positions, so they change whenever filtering reorders the rows.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // View type 0 is only the header at position 0; createItemHolder relies on this to
            // inflate the right layout.
            return position == 0 ? 0 : 1;
        }

        class HeaderHolder extends SimpleHolder implements View.OnClickListener {
            HeaderHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                TextView textView = itemView.findViewById(R.id.move_item_name);
                textView.setText(R.string.new_album);
            }

            @Override
            public void onClick(View view) {
                handleNewAlbumClicked();
            }
        }

        class ItemHolder extends SimpleHolder implements View.OnClickListener {
            ImageView image;
            ImageView pin;
            ColorImageView pinBg;

            public TextView name;
            public TextView size;
            ImageView sdCard;

            ItemHolder(View view) {
                super(view);
                image = view.findViewById(R.id.album_item_image);
                pin = view.findViewById(R.id.album_item_pin);
                pinBg = view.findViewById(R.id.album_item_pin_bg);
                name = view.findViewById(R.id.album_item_title);
                size = view.findViewById(R.id.album_item_count);
                sdCard = view.findViewById(R.id.album_item_sdcard);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Skips clicks that arrive while the row has no adapter position. A valid position
                // is at least 1 here because the header has its own holder, so position - 1
                // indexes entities.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                final GroupEntity entity = entities.get(position - 1);
                if (MediaUris.isRestrictedPath(MoveToAlbumActivity.this, entity.getAlbumPath(), isAllVideo)) {
                    return;
                }
                // This activity is passed as the callback, so onComplete closes the screen once
                // ImageActions finishes.
                if (isCopy) {
                    ImageActions.copyToAlbum(MoveToAlbumActivity.this, mImageList, entity, MoveToAlbumActivity.this);
                } else {
                    ImageActions.moveToAlbum(MoveToAlbumActivity.this, mImageList, entity, MoveToAlbumActivity.this);
                }
            }
        }
    }

    /**
     * Opens the new-album dialog with a generated name, fully selected on focus and the keyboard
     * shown. On confirm, a GroupEntity is built from the typed input alone: the input becomes the
     * album path and its file-name part the bucket name. That entity then goes through the same
     * copy or move call as an existing album.
     */
    private void handleNewAlbumClicked() {
        NewAlbumDialog newAlbumDialog = new NewAlbumDialog(this, new NewAlbumDialog.NewAlbumListener() {
            @Override
            public void onBind(EditText editText) {
                String name = com.tormero.gallery.util.FileUtils.generateAlbumName(MoveToAlbumActivity.this);
                editText.setText(name);
                editText.setSelectAllOnFocus(true);
                editText.setHighlightColor(getResources().getColor(R.color.app_click_color));
                KeyboardUtils.showKeyboard(editText, MoveToAlbumActivity.this);
            }

            @Override
            public void onConfirm(Dialog dialog, String input) {
                dialog.dismiss();
                GroupEntity entity = new GroupEntity();
                entity.setAlbumPath(input);
                entity.setBucketName(com.tormero.gallery.util.FileUtils.getFileName(input));
                if (isCopy) {
                    ImageActions.copyToAlbum(MoveToAlbumActivity.this, mImageList, entity, MoveToAlbumActivity.this);
                } else {
                    ImageActions.moveToAlbum(MoveToAlbumActivity.this, mImageList, entity, MoveToAlbumActivity.this);
                }
            }
        });
        // A failing show() is only logged; the user stays on the album list.
        try {
            newAlbumDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the bucket ID shared by every selected image, or 0 when the list is null or empty or
     * the IDs differ. For example, IDs 5, 5, 5 give 5, while 5, 7 give 0.
     */
    private int checkSelectedBucketIsOnlyOne() {
        if (mImageList != null && mImageList.size() == 1) {
            return mImageList.get(0).getBucketId();
        } else if (mImageList != null && !mImageList.isEmpty()) {
            int value = mImageList.get(0).getBucketId();
            for (ImageEntity item : mImageList) {
                if (value != item.getBucketId()) {
                    return 0;
                }
            }
            return value;
        }
        return 0;
    }

    /**
     * The success flag is not checked: the caller always gets RESULT_OK and the screen closes.
     */
    @Override
    public void onComplete(boolean success) {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After returning from the move permission request on Android 11 or later with all-files
        // access granted, every row is rebound so that dimming and click blocking are worked out
        // again.
        if (requestCode == REQUEST_CODE_PERMISSION_FOR_MOVE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && ManageAllFileLauncher.isManageAllFilesGranted()) {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void run() {
        // Runs on the background executor thread.
        List<GroupEntity> list = AlbumHelper.getVisibleAlbums(this);
        int value = checkSelectedBucketIsOnlyOne();
        // Leave out the album that all selected images already belong to
        if (value != 0) {
            // The marker ID is mapped to ALL_BUCKET_ID before comparing, and the album whose
            // bucket matches is removed from the list.
            int bucketId = value == ImageRepository.ALL_BUCKET_MARKER ? ImageRepository.ALL_BUCKET_ID : value;
            CollectionUtil.removeIf(list, entity -> bucketId == entity.getBucketId());
        }
        // Removing empty directories and updating the adapter both happen on the UI thread.
        runOnUiThread(() -> {
            com.tormero.gallery.util.FileUtils.deleteEmptyDirs();
            loadEnded(list);
        });
    }

    /**
     * isAllVideo is computed before setEntities because setEntities triggers a rebind, and
     * bindItem reads the flag for each row.
     */
    private void loadEnded(List<GroupEntity> list) {
        mAlbumList.clear();
        mAlbumList.addAll(list);
        isAllVideo = AlbumHelper.allImagesVisible(mImageList);
        mAdapter.setEntities(list);
    }
}

/*
 * Runs the gallery search screen, which switches between a default panel and a results panel. On
 * start, a background pass in run loads time albums, place albums and saved history keys, then
 * hands them to onLoadEnded on the UI thread. Typing in the span-aware edit text asks a lazily
 * created SearchManager to start a search. searchData queries ImageRepository with the current key
 * spans, trims the recommendations and posts the results to onSearchEnded. SearchAdapter owns an
 * image selector and an album selector, and their listeners swap the title bar into a selection
 * header, keep the count and select-all state current and gate the overflow menu. Data-change bus
 * events and returns from the edit or collage screens call reSearch, which repeats the key search,
 * or reloads the default panel when no keys remain.
 */
package com.tormero.gallery.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.squareup.otto.Subscribe;
import com.google.android.flexbox.FlexboxLayout;
import com.lb.library.AndroidUtil;
import com.lb.library.CollectionUtil;
import com.lb.library.DensityUtils;
import com.lb.library.KeyboardUtils;
import com.lb.library.ThreadUtils;
import com.lb.library.ToastUtils;
import com.tormero.base.theme.Theme;
import com.tormero.beautycam.R;
import com.tormero.event.MainThreadBus;
import com.tormero.gallery.album.AlbumHelper;
import com.tormero.gallery.album.GroupSelection;
import com.tormero.gallery.album.SearchManager;
import com.tormero.gallery.album.SelectionManager;
import com.tormero.gallery.adapter.SearchAdapter;
import com.tormero.gallery.adapter.SearchDefaultAlbumAdapter;
import com.tormero.gallery.adapter.SearchRecommendAdapter;
import com.tormero.gallery.base.BaseGalleryActivity;
import com.tormero.gallery.dialog.ConfirmDialog;
import com.tormero.gallery.dialog.EditTextDialog;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.entity.ImageSection;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.module.image2.EmptyImageHolderT;
import com.tormero.gallery.module.image2.ImageListHolderR;
import com.tormero.gallery.module.image2.ImageRef;
import com.tormero.gallery.module.image2.SelectionBuilderQ;
import com.tormero.gallery.module.theme.AppTheme;
import com.tormero.gallery.module.theme.view.ColorImageView;
import com.tormero.gallery.popup.ListPopup;
import com.tormero.gallery.popup.MainPopup;
import com.tormero.gallery.popup.MenuItem;
import com.tormero.gallery.popup.TopMorePopup;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.util.ImageActions;
import com.tormero.gallery.util.UiUtils;
import com.tormero.gallery.view.recyclerview.GalleryRecyclerView;
import com.tormero.gallery.view.recyclerview.SlidingSelectLayout;
import com.tormero.gallery.view.recyclerview.SpaceItemDecoration;
import com.tormero.gallery.view.search.SpannableEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing Runnable lets the activity itself be submitted to the background executor as the
 * default-panel loader, so run must reach views only through runOnUiThread.
 */
public class SearchActivity extends BaseGalleryActivity implements View.OnClickListener, SearchManager.SearchListener, SearchRecommendAdapter.RecommendClickListener, ListPopup.MenuItemClickListener, Runnable
{
    private ViewFlipper mTitleViewFlipper;

    private ColorImageView mSelectAll;
    private ImageView mTitleMenu;

    /**
     * Holds the image selector's allItemsValid result, recomputed on every image selection size
     * change. It picks the add or remove collection menu label, and its negation is the flag
     * passed to setCollectionAsync.
     */
    private boolean isAllFavorite;
    private TextView mTitleShare;
    private TextView mSelectCount;
    /**
     * Holds both plain typed text and key spans; getSearchKeyList supplies the keys that
     * searchData queries with and that reSearch and onLoadEnded test for emptiness.
     */
    private SpannableEditText mSearchEdittext;
    private ImageView mClearText;
    private View mDefaultLayout;
    private View mSearchLayout;

    private Group mTimeGroup;
    private GalleryRecyclerView mTimeRecyclerview;

    private Group mPlaceGroup;
    private GalleryRecyclerView mPlacesRecyclerview;

    private Group mHistoryGroup;
    private FlexboxLayout mSearchHistoryView;

    private GalleryRecyclerView mRecommendRecyclerView;

    private SlidingSelectLayout mSlidingSelectLayout;

    private GalleryRecyclerView mSearchRecyclerview;
    private SearchAdapter mSearchAdapter;

    private SearchDefaultAlbumAdapter mTimeAdapter;
    private SearchDefaultAlbumAdapter mPlaceAdapter;
    private SearchRecommendAdapter mRecommendAdapter;

    /**
     * Null until the first onSearch call creates it; searchData's UI runnable dereferences it,
     * which relies on onSearch having run before startSearch.
     */
    private SearchManager mSearchTaskManager;

    /**
     * Carries the three lists from the background run to onLoadEnded; none may be null, because
     * onLoadEnded calls isEmpty on each of them.
     */
    static class LoadResult
    {
        List<GroupEntity> timeGroups;
        List<GroupEntity> placeGroups;
        List<String> historyKeys;
    }

    /**
     * Treats search and done alike: the typed text that flushSpans returns is saved to history and
     * the keyboard is hidden. Returning true for every action id also consumes actions other than
     * these two.
     */
    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE)
            {
                String unSpanText = mSearchEdittext.flushSpans();
                onSaveKey(unSpanText);
                KeyboardUtils.hideKeyboard(mSearchEdittext, SearchActivity.this);
            }
            return true;
        }
    };

    private final TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Posting triggerSearch defers the search to a later main looper pass, after this
            // text-change callback has returned.
            if (s.length() > 0)
            {
                mClearText.setVisibility(View.VISIBLE);
                mSearchEdittext.post(this::triggerSearch);
            } else
            {
                // An empty box drops the old results and returns to the default panel, so the next
                // non-empty text starts from a cleared adapter.
                mSearchAdapter.clearImages();
                mSearchLayout.setVisibility(View.GONE);
                mDefaultLayout.setVisibility(View.VISIBLE);
                mClearText.setVisibility(View.GONE);
            }
        }

        private void triggerSearch()
        {
            onSearch();
        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    };

    /**
     * Drives the title bar during album selection; share is hidden here because only the image
     * path offers it.
     */
    private final GroupSelection.GroupSelectionListener albumSelectChangedListener = new GroupSelection.GroupSelectionListener()
    {
        @Override
        public void onSelectStateChanged(boolean selectState)
        {
            changeSelectState(selectState);
            mTitleShare.setVisibility(View.GONE);
            mTitleMenu.setAlpha(1f);
            mTitleMenu.setClickable(true);
        }

        @Override
        public void onSelectSizeChanged(int count)
        {
            if (mSearchAdapter.getAlbumSelector().isSelectMode())
            {
                mSelectCount.setText(getString(R.string.selected_count, count));
                // Select-all is shown checked only when every shown album is selected, for example
                // 3 of 3, but not 2 of 3.
                boolean selectAll = count == mSearchAdapter.getAlbumCount();
                mSelectAll.setSelected(selectAll);
                // The overflow popup for albums acts on the first selected album only, so with 2
                // or more selected it is dimmed to 0.3 alpha and made unclickable. With 0 selected
                // it stays clickable, but onClick then shows a toast instead of the popup.
                if (count > 1)
                {
                    mTitleMenu.setAlpha(0.3f);
                    mTitleMenu.setClickable(false);
                } else
                {
                    mTitleMenu.setAlpha(1f);
                    mTitleMenu.setClickable(true);
                }
            }
        }
    };

    private final SelectionManager.SelectionListener mPictureSelectChangedListener = new SelectionManager.SelectionListener()
    {
        @Override
        public void onSelectStateChanged(boolean mSelectState)
        {
            changeSelectState(mSelectState);
            mTitleShare.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSelectSizeChanged(int selectSize)
        {
            if (mSearchAdapter.getImageSelector().isSelectMode())
            {
                mSelectCount.setText(getString(R.string.selected_count, selectSize));
                boolean selectAll = selectSize == mSearchAdapter.getImageCount();
                mSelectAll.setSelected(selectAll);
                // Refreshed with each size change so getMainPopupItem and onMenuItemClick see the
                // current selection's state.
                isAllFavorite = mSearchAdapter.getImageSelector().allItemsValid();
            }
        }

        @Override
        public void onSelectItemChange()
        {
            // Asks the adapter to redraw check marks whenever an individual item's selection
            // flips.
            mSearchAdapter.notifyCheckChanged();
        }
    };

    /**
     * False only when the last load found neither time nor place albums; it starts true before any
     * load has finished. onBackPressed and onLoadEnded read it to choose panels.
     */
    private boolean hasData = true;

    /**
     * Child 1 of the flipper is the selection header and child 0 the normal title. Recommendation
     * clicks are disabled while selecting, the count and select-all reset on every flip, and the
     * keyboard is hidden only when entering selection.
     */
    private void changeSelectState(boolean select)
    {
        if (mRecommendAdapter != null)
        {
            mRecommendAdapter.setClickEnabled(!select);
        }
        mTitleViewFlipper.setDisplayedChild(select ? 1 : 0);
        resetTitleState();
        if (select)
        {
            UiUtils.hideKeyboard(this);
        }
    }

    /**
     * Posts, through MainThreadBus as an ImageListHolderR, only the entities from list that the
     * adapter does not already hold, compared with equals. searchData calls it before its results
     * reach the adapter, so the comparison is against the previous results. For example, old {A,
     * B} and new {B, C} posts [C].
     */
    private void ignorInsertList(List<ImageEntity> list)
    {
        List<ImageEntity> allEntity = new ArrayList<>();
        List<ImageEntity> existPicture = mSearchAdapter.getImages();
        for (ImageEntity imageEntity : list)
        {
            if (!existPicture.contains(imageEntity))
            {
                allEntity.add(imageEntity);
            }
        }
        MainThreadBus.getInstance().post(ImageListHolderR.create(allEntity));
    }

    private void initData()
    {
        // Submitting the load before the adapters exist works because its result comes back
        // through runOnUiThread from another thread, which queues it behind this main-thread call.
        ThreadUtils.BackgroundExecutor.getExecutor().execute(this);

        mTimeAdapter = new SearchDefaultAlbumAdapter(this);
        mTimeAdapter.setHasStableIds(false);
        mTimeRecyclerview.setHasFixedSize(false);
        mTimeRecyclerview.setAdapter(mTimeAdapter);

        mPlaceAdapter = new SearchDefaultAlbumAdapter(this);
        mPlaceAdapter.setHasStableIds(false);
        mPlacesRecyclerview.setHasFixedSize(false);
        mPlacesRecyclerview.setAdapter(mPlaceAdapter);

        mRecommendAdapter = new SearchRecommendAdapter(this, this);
        mRecommendRecyclerView.setAdapter(mRecommendAdapter);

        mSearchAdapter = new SearchAdapter(this, new GroupEntity(9, null));
        mSearchAdapter.attachLayout(mSlidingSelectLayout, mSearchRecyclerview);

        mSearchRecyclerview.setAdapter(mSearchAdapter);
        // Both selector listeners must be set before any selection can start, since they alone
        // switch the title bar.
        mSearchAdapter.getImageSelector().setListener(mPictureSelectChangedListener);
        mSearchAdapter.getAlbumSelector().setListener(albumSelectChangedListener);

        // Runs after mSearchAdapter is assigned, because the span lookup calls into it for every
        // position.
        setLayoutManager();
    }


    /**
     * Creates the manager on first use with this activity as its listener; later calls reuse the
     * same instance.
     */
    private void onSearch()
    {
        if (mSearchTaskManager == null)
        {
            mSearchTaskManager = new SearchManager(this);
        }

        mSearchTaskManager.startSearch();
    }

    /**
     * Shows the results panel even for empty results, letting the recycler's empty view appear.
     * The recommendation strip is hidden whenever the list is null or empty.
     */
    private void onSearchEnded(List<ImageEntity> resultList, List<GroupEntity> resultGroup, List<ImageSection> recommendList)
    {
        mDefaultLayout.setVisibility(View.GONE);
        mSearchLayout.setVisibility(View.VISIBLE);
        if (recommendList != null && !recommendList.isEmpty())
        {
            mRecommendRecyclerView.setVisibility(View.VISIBLE);
            mRecommendAdapter.setItems(recommendList);
        } else
        {
            mRecommendRecyclerView.setVisibility(View.GONE);
        }
        mSearchAdapter.updateData(resultList, resultGroup);
    }

    /**
     * With key spans present, the search runs again; with none, the default panel's albums and
     * history are reloaded on the background executor.
     */
    private void reSearch()
    {
        if (!mSearchEdittext.getSearchKeyList().isEmpty())
        {
            onSearch();
        } else
        {
            ThreadUtils.BackgroundExecutor.getExecutor().execute(this);
        }
    }

    /**
     * Rebuilds every chip from scratch on each call. Each chip gets its own FlexBoxItemClick
     * holding its string, so clicking it adds that key as a span and moves it to the front of
     * history.
     */
    private void refreshSearchHistory(List<String> historyData)
    {
        mSearchHistoryView.removeAllViews();
        for (int i = 0; i < historyData.size(); i++)
        {
            String subHistoryString = historyData.get(i);
            View view = getLayoutInflater().inflate(R.layout.item_search_history, null);
            ((TextView) view.findViewById(R.id.history_text)).setText(subHistoryString);
            view.setOnClickListener(new FlexBoxItemClick(historyData.get(i)));
            mSearchHistoryView.addView(view);
        }
    }

    private void resetTitleState()
    {
        mSelectCount.setText(getString(R.string.selected_count, 0));
        mSelectAll.setSelected(false);
    }

    /**
     * Fresh manager instances are created per recycler and per call, because a RecyclerView layout
     * manager cannot be shared or reattached. On configuration changes this also re-reads the
     * AppConfig span values.
     */
    private void setLayoutManager()
    {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mTimeRecyclerview.setLayoutManager(layoutManager);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mPlacesRecyclerview.setLayoutManager(layoutManager);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecommendRecyclerView.setLayoutManager(layoutManager);

        // The grid has maxRecentItems * columnCount spans, so both album rows and image
        // rows divide it evenly. For example, with 4 image columns and 3 album columns there are
        // 12 spans: a divider takes 12, an album takes 4 (3 per row) and an image takes 3 (4 per
        // row).
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, AppConfig.maxRecentItems * AppConfig.columnCount);
        mSearchRecyclerview.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                // The integer divisions below are exact because the span count is the product of
                // both divisors.
                if (mSearchAdapter.isDividerPosition(position))
                {
                    return gridLayoutManager.getSpanCount();
                }
                if (mSearchAdapter.isAlbumItem(position))
                {
                    return gridLayoutManager.getSpanCount() / AppConfig.columnCount;
                }
                return gridLayoutManager.getSpanCount() / AppConfig.maxRecentItems;
            }
        });
    }


    /**
     * Wires every view first and calls initData last, because initData attaches adapters and
     * layout managers to the recycler views found here.
     */
    @Override
    protected void bindView(View rootView, Bundle savedInstanceState)
    {
        super.bindView(rootView, savedInstanceState);
        findViewById(R.id.back).setOnClickListener(this);

        mTitleViewFlipper = (ViewFlipper) findViewById(R.id.title_switcher);
        mSelectAll = (ColorImageView) findViewById(R.id.select_all);
        mSelectAll.setBackgroundView(findViewById(R.id.select_all_bg));
        mSelectAll.setOnClickListener(this);
        mSelectCount = (TextView) findViewById(R.id.select_count);
        findViewById(R.id.select_delete).setOnClickListener(this);
        mTitleShare = (TextView) findViewById(R.id.select_share);
        mTitleShare.setOnClickListener(this);
        mTitleMenu = (ImageView) findViewById(R.id.select_menu);
        mTitleMenu.setOnClickListener(this);

        mSearchEdittext = (SpannableEditText) findViewById(R.id.search_edittext);
        mSearchEdittext.setOnEditorActionListener(editorActionListener);
        mSearchEdittext.addTextChangedListener(textWatcher);
        mClearText = (ImageView) findViewById(R.id.search_emptyedit);
        mClearText.setOnClickListener(this);


        mDefaultLayout = findViewById(R.id.default_layout);
        mSearchLayout = findViewById(R.id.search_layout);

        mTimeGroup = (Group) findViewById(R.id.search_time_group);
        mPlaceGroup = (Group) findViewById(R.id.search_place_group);
        mHistoryGroup = (Group) findViewById(R.id.search_history_group);

        findViewById(R.id.history_delete).setOnClickListener(this);


        mTimeRecyclerview = (GalleryRecyclerView) findViewById(R.id.time_recyclerview);
        mTimeRecyclerview.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(this, 2f)));

        mPlacesRecyclerview = (GalleryRecyclerView) findViewById(R.id.place_recyclerview);
        mPlacesRecyclerview.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(this, 2f)));

        mSearchHistoryView = (FlexboxLayout) findViewById(R.id.history_flex_box);
        mRecommendRecyclerView = (GalleryRecyclerView) findViewById(R.id.recommend_recyclerview);
        mSlidingSelectLayout = (SlidingSelectLayout) findViewById(R.id.sliding_select_layout);
        mSearchRecyclerview = (GalleryRecyclerView) findViewById(R.id.recyclerview);
        mSearchRecyclerview.setAlwaysScrollToTop(true);
        mSearchRecyclerview.addItemDecoration(new SpaceItemDecoration(2));

        View emptyView = mContentView.findViewById(R.id.empty_view);
        UiUtils.showEmptyMessage(emptyView, new GroupEntity(9, getString(R.string.search_photo)));
        mSearchRecyclerview.setEmptyView(emptyView);

        initData();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_search;
    }

    /**
     * Builds the menu for image selection. The collection label follows isAllFavorite. Collage is
     * added only when allImagesVisible is false, set-up-photos only for exactly one selected image
     * with hasVisibleImage false, and exif always comes last.
     */
    @Override
    public List<MenuItem> getMainPopupItem()
    {
        List<ImageEntity> allSelectedImages = mSearchAdapter.getImageSelector().getSelected();
        List<MenuItem> popupItems = new ArrayList<>();
        popupItems.add(MenuItem.create(R.string.copy_to));
        popupItems.add(MenuItem.create(R.string.move_to));
        popupItems.add(MenuItem.create(isAllFavorite ? R.string.remove_collection : R.string.collection));
        if (!AlbumHelper.allImagesVisible(allSelectedImages))
        {
            popupItems.add(MenuItem.create(R.string.collage));
        }
        if (allSelectedImages.size() == 1 && !AlbumHelper.hasVisibleImage(allSelectedImages))
        {
            popupItems.add(MenuItem.create(R.string.set_up_photos));
        }
        popupItems.add(MenuItem.create(R.string.main_exif));
        return popupItems;
    }

    /**
     * Reads the first selected album without a size check; onClick shows TopMorePopup only after
     * confirming the album selection is non-empty. Rename stays in the list but is disabled for
     * built-in albums.
     */
    @Override
    public List<MenuItem> getTopMorePopupItem()
    {
        GroupEntity groupEntity = mSearchAdapter.getAlbumSelector().getSelected().get(0);
        List<MenuItem> popupItems = new ArrayList<>();
        MenuItem rename = MenuItem.create(R.string.main_rename);
        if (AlbumHelper.isBuiltInAlbum(groupEntity))
        {
            rename.setEnabled(false);
        }
        popupItems.add(rename);
        popupItems.add(MenuItem.create(R.string.main_exif));
        return popupItems;
    }

    @Override
    protected boolean isCheckScroll()
    {
        return true;
    }

    @Override
    protected boolean needRegisterAppBus()
    {
        return true;
    }

    /**
     * After an edit or collage screen, whatever the result code, the screen unwinds one back level
     * and searches again so changed files show. Share, set-as and add-to unwind only on RESULT_OK
     * and do not re-search.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_EDIT || requestCode == REQUEST_CODE_PUZZLE)
        {
            onBackPressed();
            reSearch();
        } else if (resultCode == RESULT_OK && (requestCode == REQUEST_CODE_SHARE
                || requestCode == REQUEST_CODE_SET_AS
                || requestCode == REQUEST_CODE_ADD_TO))
        {
            onBackPressed();
        }
    }

    /**
     * Unwinds in a fixed order: image selection, then album selection, then a visible results
     * panel is cleared by emptying the text. Otherwise the activity ends. With hasData false the
     * results panel is the only view, so back ends the activity.
     */
    @Override
    public void onBackPressed()
    {
        if (mSearchAdapter.getImageSelector().isSelectMode())
        {
            mSearchAdapter.clearImageSelection();
        } else if (mSearchAdapter.getAlbumSelector().isSelectMode())
        {
            mSearchAdapter.clearAlbumSelection();
        } else
        {
            if (hasData && mDefaultLayout.getVisibility() != View.VISIBLE)
            {
                mSearchEdittext.setText("");
            } else
            {
                AndroidUtil.end(this);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        final int vId = v.getId();
        if (vId == R.id.back)
        {
            onBackPressed();
        } else if (vId == R.id.search_emptyedit)
        {
            mSearchEdittext.setText("");
        } else if (vId == R.id.history_delete)
        {
            ConfirmDialog confirm = new ConfirmDialog(this,
                    getString(R.string.delete),
                    getString(R.string.msg_clear_search_history),
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Clearing history saves an empty list, then empties the chip
                            // container and hides the whole history group.
                            ArrayList<String> list = new ArrayList<>();
                            AlbumHelper.saveFolderPaths(list);
                            refreshSearchHistory(list);
                            mHistoryGroup.setVisibility(View.GONE);
                        }
                    });
            confirm.show();
        } else if (vId == R.id.select_all)
        {
            // Toggles from the button's current selected state, which the selector listeners keep
            // in step with the actual count.
            mSearchAdapter.setAllSelected(!v.isSelected());
        } else if (vId == R.id.select_delete)
        {
            List<ImageEntity> selection;
            ImageActions.CompleteCallback callback;
            if (mSearchAdapter.getAlbumSelector().isSelectMode())
            {
                List<GroupEntity> selectGroups = mSearchAdapter.getAlbumSelector().getSelected();
                if (selectGroups.isEmpty())
                {
                    ToastUtils.showShort(this, R.string.selected_bucket);
                    return;
                }
                // Deleting albums expands the selected groups into their images through
                // ImageRepository; the callback clears the album selection only when deletion
                // succeeds.
                selection = ImageRepository.getInstance().getImagesOfGroups(selectGroups);
                callback = new ImageActions.CompleteCallback()
                {
                    @Override
                    public void onComplete(boolean success)
                    {
                        if (success)
                        {
                            mSearchAdapter.clearAlbumSelection();
                        }
                    }
                };
            } else
            {
                // The image selection is copied into a new list before the dialog, so the list
                // handed to showDeleteDialog is not the selector's own.
                selection = new ArrayList<>(mSearchAdapter.getImageSelector().getSelected());
                if (selection.isEmpty())
                {
                    ToastUtils.showShort(this, R.string.selected_picture);
                    return;
                }
                callback = new ImageActions.CompleteCallback()
                {
                    @Override
                    public void onComplete(boolean success)
                    {
                        if (success)
                        {
                            mSearchAdapter.clearImageSelection();
                        }
                    }
                };
            }
            ImageActions.showDeleteDialog(this, selection, callback);
        } else if (vId == R.id.select_share)
        {
            List<ImageEntity> shares = new ArrayList<>(mSearchAdapter.getImageSelector().getSelected());
            if (shares.isEmpty())
            {
                ToastUtils.showShort(this, R.string.selected_picture);
                return;
            }
            // The copied list serves only the emptiness check; sharing receives all current
            // results plus the selector.
            ShareActivity.share(this, mSearchAdapter.getImages(), mSearchAdapter.getImageSelector());
        } else if (vId == R.id.select_menu)
        {
            // The mode decides which popup opens: TopMorePopup for albums, MainPopup for images,
            // each refusing an empty selection with a toast.
            if (mSearchAdapter.getAlbumSelector().isSelectMode())
            {
                if (mSearchAdapter.getAlbumSelector().getSelected().isEmpty())
                {
                    ToastUtils.showShort(this, R.string.selected_bucket);
                    return;
                }
                TopMorePopup mainPopup = new TopMorePopup(this, this);
                mainPopup.show(v);
            } else
            {
                if (mSearchAdapter.getImageSelector().getSelected().isEmpty())
                {
                    ToastUtils.showShort(this, R.string.selected_picture);
                    return;
                }
                MainPopup mainPopup = new MainPopup(this, this);
                mainPopup.show(v);
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Layout managers are rebuilt so the grid span count reflects the current AppConfig
        // values.
        setLayoutManager();
    }

    /**
     * Any ImageRef event refreshes whichever panel is active through reSearch.
     */
    @Subscribe
    public void onDataChange(ImageRef imageMvpArg)
    {
        reSearch();
    }

    /**
     * Handled the same way as ImageRef: reSearch either repeats the key search or reloads the
     * default panel.
     */
    @Subscribe
    public void onDataChange(EmptyImageHolderT imageMvpArg)
    {
        reSearch();
    }

    /**
     * Hides each section whose list is empty and fills the rest. The results panel is shown when
     * no albums exist at all, so the empty view appears, or when key spans are present. For
     * example, with no time or place albums and an empty box, hasData is false and the results
     * panel shows.
     */
    protected void onLoadEnded(LoadResult result)
    {
        hasData = !result.timeGroups.isEmpty() || !result.placeGroups.isEmpty();

        if (result.timeGroups.isEmpty())
        {
            mTimeGroup.setVisibility(View.GONE);
        } else
        {
            mTimeGroup.setVisibility(View.VISIBLE);
            mTimeAdapter.setAlbums(result.timeGroups);
        }

        if (result.placeGroups.isEmpty())
        {
            mPlaceGroup.setVisibility(View.GONE);
        } else
        {
            mPlaceGroup.setVisibility(View.VISIBLE);
            mPlaceAdapter.setAlbums(result.placeGroups);
        }

        if (result.historyKeys.isEmpty())
        {
            mHistoryGroup.setVisibility(View.GONE);
        } else
        {
            mHistoryGroup.setVisibility(View.VISIBLE);
            refreshSearchHistory(result.historyKeys);
        }

        if (!hasData || !mSearchEdittext.getSearchKeyList().isEmpty())
        {
            mDefaultLayout.setVisibility(View.GONE);
            mSearchLayout.setVisibility(View.VISIBLE);
        } else
        {
            mDefaultLayout.setVisibility(View.VISIBLE);
            mSearchLayout.setVisibility(View.GONE);
        }

    }


    /**
     * Works on a copy of the image selection and dispatches on the item's string resource id. Copy
     * and move differ only by the boolean passed to openMoveActivity.
     */
    @Override
    public void onMenuItemClick(MenuItem item, View view)
    {
        List<ImageEntity> allSelectedImages = new ArrayList<>(mSearchAdapter.getImageSelector().getSelected());
        if (item.getResId() == R.string.copy_to)
        {
            MoveToAlbumActivity.openMoveActivity(this, allSelectedImages, true);
        } else if (item.getResId() == R.string.move_to)
        {
            MoveToAlbumActivity.openMoveActivity(this, allSelectedImages, false);
        } else if (item.getResId() == R.string.remove_collection || item.getResId() == R.string.collection)
        {
            // Sets every selected image to the opposite of isAllFavorite, and clears the selection
            // only when setCollectionAsync returns true.
            if (ImageActions.setCollectionAsync(this, allSelectedImages, !isAllFavorite))
            {
                mSearchAdapter.clearImageSelection();
            }
        } else if (item.getResId() == R.string.collage)
        {
            ImageActions.openCollageDialog(this, allSelectedImages);
        } else if (item.getResId() == R.string.set_up_photos)
        {
            // getMainPopupItem offers this entry only when exactly one image is selected, so
            // get(0) exists.
            ImageActions.openMiuiWallpaperDetail(this, allSelectedImages.get(0));
        } else if (item.getResId() == R.string.main_exif)
        {
            // Exif serves both menus: in album mode it opens the first selected album, otherwise
            // the detail screen for all selected images.
            if (mSearchAdapter.getAlbumSelector().isSelectMode())
            {
                DetailAlbumActivity.openDetailAlbumActivity(this, mSearchAdapter.getAlbumSelector().getSelected().get(0), true);
            } else
            {
                DetailActivity.openDetailActivity(this, allSelectedImages);
            }
        } else if (item.getResId() == R.string.main_rename)
        {
            GroupEntity group = mSearchAdapter.getAlbumSelector().getSelected().get(0);
            showEditDialog(group);
        }
    }

    /**
     * A recommendation already among the key spans is ignored. Otherwise the loose typed text is
     * saved to history first, then the recommendation becomes a span.
     */
    @Override
    public void onRecommendClick(ImageSection item)
    {
        UiUtils.hideKeyboard(this);
        if (mSearchEdittext.getSearchKeyList().contains(item))
        {
            return;
        }
        String unSpanText = mSearchEdittext.getUnSpanText();
        onSaveKey(unSpanText);
        mSearchEdittext.addSpan(item);
    }

    /**
     * Moves the key to the front of the saved history, removing an earlier copy, and reveals the
     * history group for a new key. For example, history [a, b] becomes [b, a] after saving b, then
     * [c, b, a] after saving c. Null or empty keys are ignored.
     */
    public void onSaveKey(String searchKey)
    {
        if (!TextUtils.isEmpty(searchKey))
        {
            List<String> list = AlbumHelper.getSavedFolderPaths();
            if (!list.contains(searchKey))
            {
                mHistoryGroup.setVisibility(View.VISIBLE);
            } else if (list.contains(searchKey))
            {
                list.remove(searchKey);
            } else
            {
                return;
            }
            list.add(0, searchKey);
            AlbumHelper.saveFolderPaths(list);
            refreshSearchHistory(list);
        }
    }

    /**
     * Saves the current typed text as history when this bus event arrives; returns early if the
     * edit text has not been bound yet.
     */
    @Subscribe
    public void onSaveSearchText(SelectionBuilderQ arg)
    {
        if (mSearchEdittext == null)
            return;
        String unSpanText = mSearchEdittext.getUnSpanText();
        onSaveKey(unSpanText);
    }

    @Override
    public void onThemeChanged(Theme theme)
    {
        super.onThemeChanged(theme);
        AppTheme appTheme = (AppTheme) theme;
        // Guarded because a theme change can be handled before bindView has assigned the edit
        // text.
        if (mSearchEdittext != null)
        {
            mSearchEdittext.setTextColor(appTheme.getAccentColor());
        }
    }

    /**
     * Submitted both by initData and by reSearch when no keys remain; the UI update is posted so
     * that only the main thread touches views.
     */
    @Override
    public void run()
    {
        final LoadResult result = new LoadResult();
        result.timeGroups = ImageRepository.getInstance().getTimeAlbums(this);
        result.placeGroups = ImageRepository.getInstance().getPlaceAlbums();
        result.historyKeys = AlbumHelper.getSavedFolderPaths();

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                onLoadEnded(result);
            }
        });
    }


    @Override
    public void scrollToItem(ImageEntity imageEntity)
    {
        // Does nothing until both the adapter and the recycler exist, or when the image is not
        // among the results, where indexOfImage gives a negative index.
        if ((mSearchAdapter == null) || (mSearchRecyclerview == null))
        {
            return;
        }

        int index = mSearchAdapter.indexOfImage(imageEntity);
        if (index >= 0)
        {
            mSearchRecyclerview.scrollToPosition(index);
        }
    }

    /**
     * Snapshots the key spans, queries matching images and groups, and builds recommendation
     * sections from the matched images. It posts newly found images, then applies the results on
     * the UI thread.
     */
    @Override
    public void searchData()
    {
        final List<ImageSection> searchKeys = mSearchEdittext.getSearchKeyList();
        final List<ImageEntity> imageDatas = ImageRepository.getInstance().searchImages(searchKeys);
        final List<GroupEntity> groupList = ImageRepository.getInstance().searchGroups(searchKeys);
        final List<ImageSection> realKeys = AlbumHelper.buildSearchSections(imageDatas);

        // drop recommendations that are already among the search keys
        CollectionUtil.removeIf(realKeys, new CollectionUtil.RemoveFilter()
        {
            @Override
            public boolean canRemove(Object value)
            {
                return containsSection((ImageSection) value);
            }

            private boolean containsSection(ImageSection value)
            {
                for (ImageSection section : searchKeys)
                {
                    // Matching is by getKey equality, not identity, so a recommendation whose key
                    // equals a typed key counts as present.
                    if (section.getKey().equals(value.getKey()))
                    {
                        return true;
                    }
                }
                return false;
            }
        });
        ignorInsertList(imageDatas);
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                onSearchEnded(imageDatas, groupList, realKeys);
                // Called only after onSearchEnded, so any follow-up the manager runs comes after
                // the current results are on screen.
                mSearchTaskManager.runPendingSearch();
            }
        });
    }

    /**
     * Blank or whitespace-only names show a toast and leave the dialog open. Otherwise the dialog
     * closes whether or not renameAlbumAsync returned true, and only a true return clears the
     * album selection. An exception from show is printed, not rethrown.
     */
    public void showEditDialog(final GroupEntity groupEntity)
    {
        EditTextDialog textDialog = new EditTextDialog(this, new EditTextDialog.EditTextListener()
        {
            @Override
            public void onConfirm(Dialog dialog, String content)
            {
                if (TextUtils.isEmpty(content.trim()))
                {
                    ToastUtils.showShort(SearchActivity.this, R.string.new_album_name);
                    return;
                }
                if (ImageActions.renameAlbumAsync(groupEntity, content))
                {
                    mSearchAdapter.clearAlbumSelection();
                }
                dialog.dismiss();
            }

            @Override
            public void onInit(EditText editText)
            {
                // Pre-fills the current bucket name and selects all of it on focus, so typing
                // replaces the whole name.
                editText.setText(groupEntity.getBucketName());
                editText.setSelectAllOnFocus(true);
                // 设置文字选中区域背景色
                editText.setHighlightColor(getResources().getColor(R.color.app_click_color));
                KeyboardUtils.showKeyboard(editText, SearchActivity.this);
            }
        });
        try
        {
            textDialog.show();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Bound to one history chip's text. A click appends it as a key span, which changes the text
     * and so triggers a search, and moves the key to the front of history.
     */
    class FlexBoxItemClick implements View.OnClickListener
    {
        String text;

        FlexBoxItemClick(String content)
        {
            this.text = content;
        }

        @Override
        public void onClick(View view)
        {
            mSearchEdittext.addSpan(new ImageSection(0, text));
            onSaveKey(text);
        }
    }
}

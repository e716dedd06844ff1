/*
 * Shows one page of mosaic choices as an eight-column grid and routes picks to whichever editor
 * hosts it. create() stores a page type in the arguments; onBindView reads it back, builds that
 * page's fixed MosaicEntity list and hands it to a MosaicAdapter. The adapter reads and writes the
 * current mosaic through a MosaicSelector, which forwards to a MosaicFragment when one was found
 * in a PhotoEditorActivity host and otherwise to the host cast as MosaicActivity. onAttach must
 * run before onBindView so the activity and the fragment lookup are in place, and a bus event
 * re-syncs the adapter's check marks.
 */
package com.tormero.photoeditor.fragment.pager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.MosaicActivity;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.adapter.MosaicAdapter;
import com.tormero.photoeditor.base.BaseFragment;
import com.tormero.photoeditor.entity.MosaicEntity;
import com.tormero.photoeditor.fragment.MosaicFragment;
import com.tormero.photoeditor.model.holder.RecentStickerEvent;
import com.tormero.photoeditor.view.recycler.decoration.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class MosaicPagerFragment extends BaseFragment {

    /**
     * Host captured in onAttach; the cast there means a host that is not an AppCompatActivity
     * fails with a ClassCastException.
     */
    private AppCompatActivity mActivity;
    private static final String KEY_TYPE = "key_type";
    /**
     * Page type taken from the arguments; chooses which fixed id range getMosaicByType builds.
     */
    private int type;

    /**
     * Stays null unless the host is a PhotoEditorActivity holding this fragment; null tells the
     * selector to fall back to the MosaicActivity host.
     */
    private MosaicFragment mosaicFragment;
    private MosaicAdapter mosaicAdapter;
    private List<MosaicEntity> mosaicEntities;

    private RecyclerView recyclerView;

    /**
     * Factory that passes the page type through the arguments Bundle, so the value is kept when
     * the framework re-creates the fragment; a plain constructor would leave getArguments() null
     * and onBindView would throw.
     */
    public static MosaicPagerFragment create(int type) {
        MosaicPagerFragment simpleFragment = new MosaicPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);
        simpleFragment.setArguments(bundle);
        return simpleFragment;
    }

    @Override
    protected boolean isRegisterAppBus() {
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (AppCompatActivity) context;
        // Only a PhotoEditorActivity host is searched for a MosaicFragment; the lookup by id
        // returns null if none is attached, leaving the selector on the MosaicActivity path.
        if (mActivity instanceof PhotoEditorActivity) {
            mosaicFragment = (MosaicFragment) mActivity.getSupportFragmentManager().
                    findFragmentById(AppResources.IdRes.mosaicFragment);
        }
    }

    @Override
    protected int getViewLayoutId() {
        return AppResources.LayoutRes.mosaicPager;
    }

    @Override
    protected void onBindView(View contentView, LayoutInflater inflater, Bundle savedState) {
        // Consumes every touch that reaches the page itself, so taps in the gaps around the grid
        // stop here instead of reaching views layered behind the pager.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Must be read before getMosaicByType runs below; Bundle.getInt returns 0 when the key is
        // absent, which would give the type 0 set.
        type = getArguments().getInt(KEY_TYPE);
        recyclerView = contentView.findViewById(AppResources.IdRes.recyclerView);
        // 4 dp converted to pixels for the current density, for example 8 px at a density of 2.0,
        // then used as the gap between cells.
        int spacing = DensityUtils.dpToPx(mActivity, 4);
        recyclerView.addItemDecoration(new GridSpacingDecoration(spacing));
        // Eight columns: the 20-entry type 0 page fills rows of 8, 8 and 4, while the 4-entry
        // fallback page takes half of one row.
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 8));
        // The adapter never reaches the editor directly; each call below uses the MosaicFragment
        // if onAttach found one, otherwise casts the host to MosaicActivity, so a host that is not
        // a MosaicActivity and has no such fragment throws ClassCastException on first use.
        mosaicAdapter = new MosaicAdapter(mActivity, new MosaicAdapter.MosaicSelector() {
            @Override
            public MosaicEntity getSelectedMosaic() {
                // Reads the current choice live from its owner each time, so nothing is cached in
                // this fragment.
                return mosaicFragment != null ? mosaicFragment.getCurrentMosaicEntity() :
                        ((MosaicActivity) mActivity).getCurrentMosaicEntity();
            }

            @Override
            public void setSelectedMosaic(MosaicEntity resource) {
                // Writes the pick to the same owner that getSelectedMosaic reads, keeping the two
                // in step.
                if (mosaicFragment != null) {
                    mosaicFragment.setMosaicEntity(resource);
                } else {
                    ((MosaicActivity) mActivity).setMosaicEntity(resource);
                }
            }

            @Override
            public boolean isDeselectAllowed() {
                // Whether the adapter may deselect follows the host's eraser state rather than
                // anything stored here.
                return mosaicFragment != null ? mosaicFragment.isEraser() : ((MosaicActivity) mActivity).isEraser();
            }

        });
        // Adapter is attached before data arrives; setMosaics then supplies the list for the
        // chosen type.
        recyclerView.setAdapter(mosaicAdapter);
        //数据
        mosaicEntities = getMosaicByType();
        mosaicAdapter.setMosaics(mosaicEntities);
    }

    /**
     * Builds a fresh list for the current type from hard-coded ids and drawables: type 0 gives ids
     * 0 to 19, type 1 ids 20 to 44, type 2 ids 45 to 59, and any other value ids 60 to 63. The
     * ranges do not overlap, so each id appears on exactly one page.
     */
    private List<MosaicEntity> getMosaicByType() {
        List<MosaicEntity> mosaicEntities = new ArrayList<>();
        if (type == 0) {
            // The first two entries pass 0 as the third argument where every later entry passes a
            // second drawable.
            mosaicEntities.add(new MosaicEntity(0, AppResources.DrawableRes.mosaic0, 0));
            mosaicEntities.add(new MosaicEntity(1, AppResources.DrawableRes.mosaic1, 0));
            mosaicEntities.add(new MosaicEntity(2, AppResources.DrawableRes.mosaic2, AppResources.DrawableRes.mosaic2Alt));
            mosaicEntities.add(new MosaicEntity(3, AppResources.DrawableRes.mosaic3, AppResources.DrawableRes.mosaic3Alt));
            mosaicEntities.add(new MosaicEntity(4, AppResources.DrawableRes.mosaic4, AppResources.DrawableRes.mosaic4Alt));
            mosaicEntities.add(new MosaicEntity(5, AppResources.DrawableRes.mosaic5, AppResources.DrawableRes.mosaic5Alt));
            mosaicEntities.add(new MosaicEntity(6, AppResources.DrawableRes.mosaic6, AppResources.DrawableRes.mosaic6Alt));
            mosaicEntities.add(new MosaicEntity(7, AppResources.DrawableRes.mosaic7, AppResources.DrawableRes.mosaic7Alt));
            mosaicEntities.add(new MosaicEntity(8, AppResources.DrawableRes.mosaic8, AppResources.DrawableRes.mosaic8Alt));
            mosaicEntities.add(new MosaicEntity(9, AppResources.DrawableRes.mosaic9, AppResources.DrawableRes.mosaic9Alt));
            mosaicEntities.add(new MosaicEntity(10, AppResources.DrawableRes.mosaic10, AppResources.DrawableRes.mosaic10Alt));
            mosaicEntities.add(new MosaicEntity(11, AppResources.DrawableRes.mosaic11, AppResources.DrawableRes.mosaic11Alt));
            mosaicEntities.add(new MosaicEntity(12, AppResources.DrawableRes.mosaic12, AppResources.DrawableRes.mosaic12Alt));
            mosaicEntities.add(new MosaicEntity(13, AppResources.DrawableRes.mosaic13, AppResources.DrawableRes.mosaic13Alt));
            mosaicEntities.add(new MosaicEntity(14, AppResources.DrawableRes.mosaic14, AppResources.DrawableRes.mosaic14Alt));
            mosaicEntities.add(new MosaicEntity(15, AppResources.DrawableRes.mosaic15, AppResources.DrawableRes.mosaic15Alt));
            mosaicEntities.add(new MosaicEntity(16, AppResources.DrawableRes.mosaic16, AppResources.DrawableRes.mosaic16Alt));
            mosaicEntities.add(new MosaicEntity(17, AppResources.DrawableRes.mosaic17, AppResources.DrawableRes.mosaic17Alt));
            mosaicEntities.add(new MosaicEntity(18, AppResources.DrawableRes.mosaic18, AppResources.DrawableRes.mosaic18Alt));
            mosaicEntities.add(new MosaicEntity(19, AppResources.DrawableRes.mosaic19, AppResources.DrawableRes.mosaic19Alt));
        }else if (type == 1){
            // Type 1 page: 25 entries, continuing the ids right after type 0's last id 19.
            mosaicEntities.add(new MosaicEntity(20, AppResources.DrawableRes.mosaic20, AppResources.DrawableRes.mosaic20Alt));
            mosaicEntities.add(new MosaicEntity(21, AppResources.DrawableRes.mosaic21, AppResources.DrawableRes.mosaic21Alt));
            mosaicEntities.add(new MosaicEntity(22, AppResources.DrawableRes.mosaic22, AppResources.DrawableRes.mosaic22Alt));
            mosaicEntities.add(new MosaicEntity(23, AppResources.DrawableRes.mosaic23, AppResources.DrawableRes.mosaic23Alt));
            mosaicEntities.add(new MosaicEntity(24, AppResources.DrawableRes.mosaic24, AppResources.DrawableRes.mosaic24Alt));
            mosaicEntities.add(new MosaicEntity(25, AppResources.DrawableRes.mosaic25, AppResources.DrawableRes.mosaic25Alt));
            mosaicEntities.add(new MosaicEntity(26, AppResources.DrawableRes.mosaic26, AppResources.DrawableRes.mosaic26Alt));
            mosaicEntities.add(new MosaicEntity(27, AppResources.DrawableRes.mosaic27, AppResources.DrawableRes.mosaic27Alt));
            mosaicEntities.add(new MosaicEntity(28, AppResources.DrawableRes.mosaic28, AppResources.DrawableRes.mosaic28Alt));
            mosaicEntities.add(new MosaicEntity(29, AppResources.DrawableRes.mosaic29, AppResources.DrawableRes.mosaic29Alt));
            mosaicEntities.add(new MosaicEntity(30, AppResources.DrawableRes.mosaic30, AppResources.DrawableRes.mosaic30Alt));
            mosaicEntities.add(new MosaicEntity(31, AppResources.DrawableRes.mosaic31, AppResources.DrawableRes.mosaic31Alt));
            mosaicEntities.add(new MosaicEntity(32, AppResources.DrawableRes.mosaic32, AppResources.DrawableRes.mosaic32Alt));
            mosaicEntities.add(new MosaicEntity(33, AppResources.DrawableRes.mosaic33, AppResources.DrawableRes.mosaic33Alt));
            mosaicEntities.add(new MosaicEntity(34, AppResources.DrawableRes.mosaic34, AppResources.DrawableRes.mosaic34Alt));
            mosaicEntities.add(new MosaicEntity(35, AppResources.DrawableRes.mosaic35, AppResources.DrawableRes.mosaic35Alt));
            mosaicEntities.add(new MosaicEntity(36, AppResources.DrawableRes.mosaic36, AppResources.DrawableRes.mosaic36Alt));
            mosaicEntities.add(new MosaicEntity(37, AppResources.DrawableRes.mosaic37, AppResources.DrawableRes.mosaic37Alt));
            mosaicEntities.add(new MosaicEntity(38, AppResources.DrawableRes.mosaic38, AppResources.DrawableRes.mosaic38Alt));
            mosaicEntities.add(new MosaicEntity(39, AppResources.DrawableRes.mosaic39, AppResources.DrawableRes.mosaic39Alt));
            mosaicEntities.add(new MosaicEntity(40, AppResources.DrawableRes.mosaic40, AppResources.DrawableRes.mosaic40Alt));
            mosaicEntities.add(new MosaicEntity(41, AppResources.DrawableRes.mosaic41, AppResources.DrawableRes.mosaic41Alt));
            mosaicEntities.add(new MosaicEntity(42, AppResources.DrawableRes.mosaic42, AppResources.DrawableRes.mosaic42Alt));
            mosaicEntities.add(new MosaicEntity(43, AppResources.DrawableRes.mosaic43, AppResources.DrawableRes.mosaic43Alt));
            mosaicEntities.add(new MosaicEntity(44, AppResources.DrawableRes.mosaic44, AppResources.DrawableRes.mosaic44Alt));
        }else if (type == 2){
            // Type 2 page: 15 entries, ids 45 through 59.
            mosaicEntities.add(new MosaicEntity(45, AppResources.DrawableRes.mosaic45, AppResources.DrawableRes.mosaic45Alt));
            mosaicEntities.add(new MosaicEntity(46, AppResources.DrawableRes.mosaic46, AppResources.DrawableRes.mosaic46Alt));
            mosaicEntities.add(new MosaicEntity(47, AppResources.DrawableRes.mosaic47, AppResources.DrawableRes.mosaic47Alt));
            mosaicEntities.add(new MosaicEntity(48, AppResources.DrawableRes.mosaic48, AppResources.DrawableRes.mosaic48Alt));
            mosaicEntities.add(new MosaicEntity(49, AppResources.DrawableRes.mosaic49, AppResources.DrawableRes.mosaic49Alt));
            mosaicEntities.add(new MosaicEntity(50, AppResources.DrawableRes.mosaic50, AppResources.DrawableRes.mosaic50Alt));
            mosaicEntities.add(new MosaicEntity(51, AppResources.DrawableRes.mosaic51, AppResources.DrawableRes.mosaic51Alt));
            mosaicEntities.add(new MosaicEntity(52, AppResources.DrawableRes.mosaic52, AppResources.DrawableRes.mosaic52Alt));
            mosaicEntities.add(new MosaicEntity(53, AppResources.DrawableRes.mosaic53, AppResources.DrawableRes.mosaic53Alt));
            mosaicEntities.add(new MosaicEntity(54, AppResources.DrawableRes.mosaic54, AppResources.DrawableRes.mosaic54Alt));
            mosaicEntities.add(new MosaicEntity(55, AppResources.DrawableRes.mosaic55, AppResources.DrawableRes.mosaic55Alt));
            mosaicEntities.add(new MosaicEntity(56, AppResources.DrawableRes.mosaic56, AppResources.DrawableRes.mosaic56Alt));
            mosaicEntities.add(new MosaicEntity(57, AppResources.DrawableRes.mosaic57, AppResources.DrawableRes.mosaic57Alt));
            mosaicEntities.add(new MosaicEntity(58, AppResources.DrawableRes.mosaic58, AppResources.DrawableRes.mosaic58Alt));
            mosaicEntities.add(new MosaicEntity(59, AppResources.DrawableRes.mosaic59, AppResources.DrawableRes.mosaic59Alt));
        }else {
            // Reached for 3 and for every other value, including negative or larger types, so no
            // type yields an empty list.
            mosaicEntities.add(new MosaicEntity(60, AppResources.DrawableRes.mosaic60, AppResources.DrawableRes.mosaic60Alt));
            mosaicEntities.add(new MosaicEntity(61, AppResources.DrawableRes.mosaic61, AppResources.DrawableRes.mosaic61Alt));
            mosaicEntities.add(new MosaicEntity(62, AppResources.DrawableRes.mosaic62, AppResources.DrawableRes.mosaic62Alt));
            mosaicEntities.add(new MosaicEntity(63, AppResources.DrawableRes.mosaic63, AppResources.DrawableRes.mosaic63Alt));
        }
        return mosaicEntities;
    }

    /**
     * On any RecentStickerEvent the adapter recomputes its check marks, so a selection changed
     * elsewhere shows on this page too; mosaicAdapter must already exist, which onBindView
     * ensures.
     */
    @Subscribe
    public void onRecentSticker(RecentStickerEvent event) {
        mosaicAdapter.refreshChecks();
    }
}

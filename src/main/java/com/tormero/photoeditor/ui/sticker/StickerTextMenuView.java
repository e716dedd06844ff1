/*
 * Text sticker panel that edits the sticker currently handled in the shared StickerView through a
 * font, color and style menu. Each menu button opens the panel fully, switches a non-swipeable
 * pager to its page and marks that button as selected. The close button clears the handled sticker
 * before hiding. The edit button asks the host activity to show its edit layout. The refresh and
 * useFontEntity methods pass updates on to the page items.
 */
package com.tormero.photoeditor.ui.sticker;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.activity.FreestyleActivity;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.activity.TemplateActivity;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.entity.FontEntity;
import com.tormero.photoeditor.ui.sticker.adapter.StickerItemAdapter2;
import com.tormero.photoeditor.ui.sticker.pager.TextColorPagerItem;
import com.tormero.photoeditor.ui.sticker.pager.TextFontPagerItem;
import com.tormero.photoeditor.ui.sticker.pager.TextStylePagerItem;
import com.tormero.photoeditor.view.sticker.StickerView;
import com.tormero.photoeditor.view.viewpager.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class StickerTextMenuView extends StickerPanel implements View.OnClickListener {
    private StickerView mStickerView;
    private View mView;

    private ImageView mFontBtn;
    private ImageView mColorBtn;
    private ImageView mStyleBtn;
    private ImageView mBubbleBtn;
    /**
     * The button currently drawn as selected; setSelectBtnState(null) clears its selected state
     * but keeps the reference.
     */
    private View mCurrentSelectBtn;

    private NoScrollViewPager viewPager;
    private List<BasePage> pagerItemList;

    private TextFontPagerItem textFontPagerItem;
    private TextColorPagerItem textColorPagerItem;
    private TextStylePagerItem textStylePagerItem;

    public StickerTextMenuView(AppCompatActivity activity, StickerView mStickerView) {
        super(activity);
        this.mStickerView = mStickerView;
        mView = activity.getLayoutInflater().inflate(R.layout.layout_sticker_text_menu, null);
        // Consumes every touch, so taps inside the panel do not reach the views under it.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mView.findViewById(R.id.sticker_text_edit).setOnClickListener(this);
        mView.findViewById(R.id.menu_close).setOnClickListener(this);
        mFontBtn = mView.findViewById(R.id.text_font);
        mColorBtn = mView.findViewById(R.id.text_color);
        mStyleBtn = mView.findViewById(R.id.text_style);
        mFontBtn.setOnClickListener(this);
        mColorBtn.setOnClickListener(this);
        mStyleBtn.setOnClickListener(this);

        viewPager = mView.findViewById(R.id.text_view_pager);
        // The pages can change only through the menu buttons, because swiping is turned off here.
        viewPager.setScrollable(false);

        // The order of this list sets the page indexes used in onClick: 0 is font, 1 is color and
        // 2 is style.
        pagerItemList = new ArrayList<BasePage>();
        // The font and color pages also receive this panel; the style page gets only the activity
        // and the sticker view.
        textFontPagerItem = new TextFontPagerItem(mActivity, this, mStickerView, true);
        textColorPagerItem = new TextColorPagerItem(mActivity, this, mStickerView, true);
        textStylePagerItem = new TextStylePagerItem(mActivity, mStickerView, true);
        pagerItemList.add(textFontPagerItem);
        pagerItemList.add(textColorPagerItem);
        pagerItemList.add(textStylePagerItem);
        StickerItemAdapter2 adapter = new StickerItemAdapter2(mActivity, mStickerView, pagerItemList);
        viewPager.setAdapter(adapter);
    }

    /**
     * Clears the old selection before marking the new button, so at most one button looks
     * selected; null only clears.
     */
    private void setSelectBtnState(View newSelectBtn) {
        if (mCurrentSelectBtn != null) {
            mCurrentSelectBtn.setSelected(false);
        }
        if (newSelectBtn != null) {
            mCurrentSelectBtn = newSelectBtn;
            mCurrentSelectBtn.setSelected(true);
        }
    }

    @Override
    public void hide(boolean showEditMenu) {
        super.hide(showEditMenu);
        setSelectBtnState(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sticker_text_edit) {
            if (mActivity instanceof PhotoEditorActivity) {
                ((PhotoEditorActivity) mActivity).showEditLayout();
            } else if (mActivity instanceof CollageActivity) {
                ((CollageActivity) mActivity).showEditLayout();
            } else if (mActivity instanceof FreestyleActivity) {
                ((FreestyleActivity) mActivity).showEditLayout();
            } else if (mActivity instanceof TemplateActivity) {
                ((TemplateActivity) mActivity).showEditLayout();
            }
        } else if (id == R.id.text_font) {
            // show(false) slides the panel fully open (margin 0) before the page is switched
            // without animation.
            show(false);
            viewPager.setCurrentItem(0, false);
            setSelectBtnState(mFontBtn);
        } else if (id == R.id.text_color) {
            show(false);
            viewPager.setCurrentItem(1, false);
            setSelectBtnState(mColorBtn);
        } else if (id == R.id.text_style) {
            show(false);
            viewPager.setCurrentItem(2, false);
            setSelectBtnState(mStyleBtn);
        } else if (id == R.id.menu_close) {
            // Clears the handled sticker and redraws the sticker view, so that it stops showing
            // the sticker as selected before the panel hides.
            mStickerView.setHandlingSticker(null);
            mStickerView.invalidate();
            hide(true);
        }

    }

    /**
     * Refreshes the same color page as refreshColorData does.
     */
    public void refreshBackgroundData() {
        textColorPagerItem.refreshData();
    }

    public void refreshColorData() {
        textColorPagerItem.refreshData();
    }

    /**
     * Refreshes all three pages.
     */
    public void refreshData() {
        textFontPagerItem.refreshData();
        textColorPagerItem.refreshData();
        textStylePagerItem.refreshData();
    }

    public void refreshFontData() {
        textFontPagerItem.refreshData();
    }

    public void refreshStyleData() {
        textStylePagerItem.refreshData();
    }


    /**
     * hideEditMenu goes to StickerPanel.show; when transparent is true the menu view is added to
     * the function layout, and otherwise it is only raised to the front.
     */
    public void show(boolean hideEditMenu, boolean transparent) {
        super.show(hideEditMenu);
        if (transparent) {
            mFunctionViewGroup.addView(mView);
        } else {
            mFunctionViewGroup.bringChildToFront(mView);
        }
    }


    /**
     * Passes the font to the font page, which applies it.
     */
    public void useFontEntity(FontEntity fontEntity) {
        textFontPagerItem.useFontEntity(fontEntity);
    }
}

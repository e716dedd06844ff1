/*
 * Builds theme-tinted progress drawables and thumbs, and holds small view helpers: recursive
 * alpha, empty-state messages, keyboard hiding, tab enabling and a click debounce. Each progress
 * method reads the progress color from the current AppTheme in ThemeManager at call time, so a
 * later theme change does not recolor drawables already returned. The create methods stack a
 * background and a clipped, tinted fill in a LayerDrawable and give both layers ids. isRapidClick
 * keeps one static timestamp that every caller shares.
 */
package com.tormero.gallery.util;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.tormero.beautycam.R;
import com.tormero.gallery.base.BaseActivity;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.module.theme.AppTheme;
import com.tormero.base.theme.ThemeManager;
import com.tormero.gallery.view.viewpager.PagerSlidingTabStrip;

public class UiUtils {
    public static Drawable getProgressThumb(Context context) {
        Drawable thumb = AppCompatResources.getDrawable(context, R.drawable.shape_progress_thumb_drawable);
        return thumb;
    }

    /**
     * Time in milliseconds of the last click that isRapidClick accepted. It starts at 0, so the
     * first call is accepted.
     */
    private static long lastClickTime;

    /**
     * LightingColorFilter multiplies each pixel's channels by the theme progress color, so a white
     * shape ends up in that color.
     */
    public static Drawable getColoredProgressThumb(Context context) {
        AppTheme appTheme = (AppTheme) ThemeManager.getInstance().getTheme();
        Drawable thumb = getProgressThumb(context);
        thumb.setColorFilter(new LightingColorFilter(appTheme.getProgressColor(), 1));
        return thumb;
    }

    public static Drawable getProgressDrawable(Context context) {
        return createProgressDrawable(context, true);
    }

    /**
     * tintBg picks the colored background shape when true and the transparent one when false.
     * Layer 0 is the background and layer 1 wraps the tinted fill in a ClipDrawable, whose level
     * sets how much of the fill is drawn. Both layers get ids so they can be looked up by id.
     */
    public static Drawable createProgressDrawable(Context context, boolean tintBg) {
        AppTheme appTheme = (AppTheme) ThemeManager.getInstance().getTheme();
        Drawable bg = AppCompatResources.getDrawable(context, tintBg ? R.drawable.shape_progress_bg_drawable_color : R.drawable.shape_progress_bg_drawable_transparent);
        Drawable progressDrawable = AppCompatResources.getDrawable(context, R.drawable.shape_progress_drawable);
        progressDrawable.setColorFilter(new LightingColorFilter(appTheme.getProgressColor(), 1));
        ClipDrawable clipDrawable = new ClipDrawable(progressDrawable, 8388611, 1);
        LayerDrawable progressLayerDrawable = new LayerDrawable(new Drawable[]{bg, clipDrawable});
        progressLayerDrawable.setId(0, 16908288);
        progressLayerDrawable.setId(1, 16908301);
        return progressLayerDrawable;
    }

    /**
     * Uses the same layering as createProgressDrawable and always the colored background, but
     * builds the ClipDrawable with different gravity and orientation arguments.
     */
    public static Drawable createBottomProgressDrawable(Context context) {
        AppTheme appTheme = (AppTheme) ThemeManager.getInstance().getTheme();
        Drawable bg = AppCompatResources.getDrawable(context, R.drawable.shape_progress_bg_drawable_color);
        Drawable progressDrawable = AppCompatResources.getDrawable(context, R.drawable.shape_progress_drawable);
        progressDrawable.setColorFilter(new LightingColorFilter(appTheme.getProgressColor(), 1));
        ClipDrawable clipDrawable = new ClipDrawable(progressDrawable, 80, 2);
        LayerDrawable progressLayerDrawable = new LayerDrawable(new Drawable[]{bg, clipDrawable});
        progressLayerDrawable.setId(0, 16908288);
        progressLayerDrawable.setId(1, 16908301);
        return progressLayerDrawable;
    }

    /**
     * Only leaf views receive the alpha, and a ViewGroup keeps its own alpha, so nested groups do
     * not compound the fade. An empty ViewGroup is left unchanged.
     */
    public static void setAlphaRecursive(View view, float alpha) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                setAlphaRecursive(viewGroup.getChildAt(i), alpha);
            }
            return;
        }
        view.setAlpha(alpha);
    }

    /**
     * Fills the empty_message and empty_message_info views by category id, and a null category
     * changes nothing. Ids 3, 4, 2 and 6 set both texts and their own icon. Id 9 sets a search
     * message with blank info, id 13 sets only the info text, and id 12 shows a private message
     * and makes import_privacy_button visible. Any other id uses the generic image texts.
     */
    public static void showEmptyMessage(View view, GroupEntity category) {
        Drawable drawable;
        TextView emptyTextView = view.findViewById(R.id.empty_message);
        TextView emptyTextInfoView = view.findViewById(R.id.empty_message_info);
        if (category != null) {
            if (category.getId() == 3) {
                emptyTextView.setText(view.getContext().getString(R.string.video_album_no_item));
                emptyTextInfoView.setText(view.getContext().getString(R.string.video_album_no_item_info));
                drawable = AppCompatResources.getDrawable(view.getContext(), R.drawable.video_not_items);
            } else if (category.getId() == 4) {
                emptyTextView.setText(view.getContext().getString(R.string.collage_album_no_item));
                emptyTextInfoView.setText(view.getContext().getString(R.string.collage_album_no_item_info));
                drawable = AppCompatResources.getDrawable(view.getContext(), R.drawable.collage_not_items);
            } else if (category.getId() == 2) {
                emptyTextView.setText(view.getContext().getString(R.string.favorite_album_no_item));
                emptyTextInfoView.setText(view.getContext().getString(R.string.favorite_album_no_item_info));
                drawable = AppCompatResources.getDrawable(view.getContext(), R.drawable.favorite_not_items);
            } else if (category.getId() == 6) {
                emptyTextView.setText(view.getContext().getString(R.string.location_album_no_item));
                emptyTextInfoView.setText(view.getContext().getString(R.string.location_album_no_item_info));
                drawable = AppCompatResources.getDrawable(view.getContext(), R.drawable.local_not_items);
            } else if (category.getId() != 12) {
                if (category.getId() == 9) {
                    emptyTextView.setText(view.getContext().getString(R.string.search_album_no_item));
                    emptyTextInfoView.setText("");
                    drawable = AppCompatResources.getDrawable(view.getContext(), R.drawable.search_not_items);
                } else if (category.getId() == 13) {
                    emptyTextInfoView.setText(view.getContext().getString(R.string.delete_no_item_info));
                    drawable = AppCompatResources.getDrawable(view.getContext(), R.drawable.trash_none);
                } else {
                    emptyTextView.setText(view.getContext().getString(R.string.image_no_items));
                    emptyTextInfoView.setText(view.getContext().getString(R.string.image_no_items_info));
                    drawable = null;
                }
            } else {
                emptyTextView.setText(view.getContext().getString(R.string.private_no_items));
                emptyTextInfoView.setText("");
                view.findViewById(R.id.import_privacy_button).setVisibility(View.VISIBLE);
                drawable = null;
            }
            // Id 12 and the generic case end with no icon, so both fall back to image_empty.
            if (drawable == null) {
                drawable = AppCompatResources.getDrawable(view.getContext(), R.drawable.image_empty);
            }
            if (drawable != null) {
                // Compound drawables need explicit bounds. Scaling the minimum size by 0.8 draws
                // the icon at 80%, so a 120x100 drawable gets bounds 96x80.
                drawable.setBounds(0, 0, (int) (drawable.getMinimumWidth() * 0.8f), (int) (drawable.getMinimumHeight() * 0.8f));
                emptyTextView.setCompoundDrawables(null, drawable, null, null);
            }
        }
    }

    public static void hideKeyboard(BaseActivity baseActivity) {
        // The decor view's token dismisses the keyboard whichever view holds focus. A missing
        // InputMethodManager makes this a no-op.
        InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(baseActivity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public static void setTabsEnabled(PagerSlidingTabStrip tabStrip, boolean enabled) {
        // Expects the strip's first child to be the LinearLayout that holds the tab views. While
        // disabled, the whole strip is drawn at half alpha.
        LinearLayout childLinearout = (LinearLayout) tabStrip.getChildAt(0);
        for (int i = 0; i < childLinearout.getChildCount(); i++) {
            View v = childLinearout.getChildAt(i);
            if (v != null) {
                v.setClickable(enabled);
            }
        }
        tabStrip.setAlpha((!enabled) ? 0.5f : 1.0f);
    }

    public static boolean isRapidClick() {
        long currentTime = System.currentTimeMillis();
        // A call within 500 ms of the last accepted click returns true without moving the
        // timestamp, so the window counts from the accepted click. Clicks at 1000, 1300 and 1600
        // ms return false, true and false.
        if (Math.abs(currentTime - lastClickTime) < 500) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }
}

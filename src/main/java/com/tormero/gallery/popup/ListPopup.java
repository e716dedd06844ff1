/*
 * Shows a list of MenuItem rows in the PopupWindow that BasePopup prepares. Subclasses supply the
 * rows through getItems, and show calls it on every opening, so the rows follow current state.
 * show sizes the window from the item texts, themes it, and places it either as a drop-down that
 * can flip upward or at an absolute screen spot. A tap on an enabled row goes to the listener
 * along with the anchor, and then the window closes. A configuration change closes the popup and
 * reopens it at the same anchor.
 */
package com.tormero.gallery.popup;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lb.library.ContextUtil;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableFactory;
import com.lb.library.ScreenUtils;
import com.lb.library.ViewBackgroundUtil;
import com.lb.library.configuration.ConfigurationLinearLayout;
import com.lb.library.configuration.OnConfigurationChangeListener;
import com.tormero.base.theme.ThemeManager;
import com.tormero.beautycam.R;
import com.tormero.gallery.base.BaseActivity;

import java.util.List;

public abstract class ListPopup extends BasePopup implements AdapterView.OnItemClickListener {
    public interface MenuItemClickListener {
        void onMenuItemClick(MenuItem item, View anchorView);
    }

    /**
     * A screen that handles the items of its popups.
     */
    public interface PopupListener extends MenuItemClickListener {
    }

    /**
     * May be null; then taps reach nobody and the popup stays open after a row is tapped.
     */
    private final MenuItemClickListener menuItemClickListener;
    /**
     * Read only when a row view is first inflated, so it must be set before the first show to
     * affect every row.
     */
    protected boolean boldTitle;
    protected ListView listView;
    /**
     * Written by show and reused by item clicks and by the reopen after a configuration change;
     * null until show has run.
     */
    protected View anchorView;
    protected ConfigurationLinearLayout contentLayout;

    public ListPopup(BaseActivity activity, MenuItemClickListener menuItemClickListener) {
        super(activity);

        this.menuItemClickListener = menuItemClickListener;

        contentLayout = (ConfigurationLinearLayout) this.activity.getLayoutInflater().inflate(
                R.layout.popupwindow_list, null);
        listView = (ListView) contentLayout.findViewById(R.id.popupwindow_tip_layout);
        contentLayout.setOnConfigurationChangeListener(new OnConfigurationChangeListener() {
            @Override
            public void onViewConfigurationChanged(Configuration newConfig) {
                // Re-show the popup once the new configuration has been laid out
                contentLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The window must be closed before show calls showAsDropDown or
                        // showAtLocation on it again; if reopening throws, the popup is left
                        // closed.
                        try {
                            onDismiss();
                            show(anchorView);
                        } catch (Exception e) {
                            onDismiss();
                        }
                    }
                }, 300);
            }
        });
    }

    /**
     * Returns how far a drop-down must be pulled up so it opens above the anchor when there is no
     * room below. The result is 0 if the list fits below the anchor.
     */
    private int getFlipOffset(View view, int itemCount) {
        final int[] location = new int[2];
        view.getLocationOnScreen(location);
        int top = location[1];

        int viewBottom = top + view.getHeight();

        int screenHeight = ScreenUtils.getScreenHeight(view.getContext());
        int popupHeight = getItemsHeight(itemCount);

        // Despite the name, this is where the popup's bottom edge would fall if it were drawn
        // below the anchor.
        int viewTop = viewBottom + popupHeight;

        // Example: screen 1920px, anchor top 1700 and height 100, three rows at 144px each (48dp
        // at density 3) give 1800 + 432 = 2232 > 1920, so the offset is 532 and the popup ends
        // exactly at the anchor's top.
        return viewTop > screenHeight ? popupHeight + view.getHeight() : 0;
    }

    /**
     * Assumes every row is 48dp tall; this is an estimate, not a measurement of the inflated rows.
     */
    protected int getItemsHeight(int itemCount) {
        return DensityUtils.dpToPx(activity, 48) * itemCount;
    }

    protected int getAnimationStyle() {
        return R.style.popup_window_pop_down_anim_style;
    }

    /**
     * Width is the widest title measured at 16sp, plus 32dp for a tick or arrow, plus 64dp of
     * padding. It is raised to getMinWidth and capped at 80% of the screen width.
     */
    protected int measureWidth(List<MenuItem> items) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(DensityUtils.spToPx(activity, 16));
        float maxWidth = 0;

        for (MenuItem item : items) {
            // Measure item title text width
            float textWidth = paint.measureText(getItemText(item));
            // Adjust text width if item has arrow or is checked
            if (item.isChecked() || item.hasArrow()) {
                textWidth += DensityUtils.dpToPx(activity, 32);
            }
            // Update maximum width
            maxWidth = Math.max(maxWidth, textWidth);
        }
        int minWidth;
        // Calculate Popup width
        float width = maxWidth + DensityUtils.dpToPx(activity, 64);
        // The cap wins over the minimum. Example at density 3: a 400px title with an arrow gives
        // 496 + 192 = 688, which is above the 588 minimum and below 864 (1080 * 8 / 10), so the
        // width is 688. On a screen narrower than 735px, the cap goes below the 588 minimum and
        // the cap is used.
        minWidth = Math.min(ScreenUtils.getScreenWidth(activity) * 8 / 10, Math.max(getMinWidth(),
                (int) width));
        return minWidth;
    }

    /**
     * Literal text takes priority; the string resource is used only when the text is null or
     * empty.
     */
    protected String getItemText(MenuItem item) {
        if (!TextUtils.isEmpty(item.getText())) {
            return item.getText();
        } else {
            return activity.getString(item.getResId());
        }
    }

    /**
     * With the TOP|END gravity from getGravity, x = 0 pins the popup to the end edge of the
     * screen. y puts its top just under the anchor, overlapping it by 8px on normal screens or by
     * 5dp on large ones.
     */
    protected int[] getLocationOnAnchor(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        location[0] = 0;
        if (!ScreenUtils.isLargeScreen(activity)) {
            location[1] += anchor.getHeight() - 8;
        } else {
            location[1] += anchor.getHeight() - DensityUtils.dpToPx(activity, 5);
        }
        return location;
    }

    protected abstract List<MenuItem> getItems();

    /**
     * Final, so every subclass opens the same way; subclasses change only items, placement hooks,
     * gravity and animation.
     */
    public final void show(View anchor) {
        this.anchorView = anchor;
        List<MenuItem> items = getItems();
        // Null items mean nothing is shown, but anchorView has already been updated.
        if (items == null) {
            return;
        }
        // A new adapter on every call means a reopen always picks up freshly built items.
        listView.setAdapter(new MenuAdapter(items));
        listView.setOnItemClickListener(this);

        popupWindow.setContentView(contentLayout);
        popupWindow.setWidth(measureWidth(items));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(((com.tormero.gallery.module.theme.AppTheme) ThemeManager.getInstance().getTheme()).getPopupBackground());
        popupWindow.setAnimationStyle(getAnimationStyle());

        if (isDropDown()) {
            // The negative y offset from getFlipOffset moves the drop-down above the anchor when
            // it would run past the bottom of the screen.
            popupWindow.showAsDropDown(anchorView, 0, -getFlipOffset(anchorView, items.size()));
        } else {
            int[] location = getLocationOnAnchor(anchorView);
            popupWindow.showAtLocation(anchorView, getGravity(), location[0], location[1]);
        }
    }

    protected int getGravity() {
        // Gravity flips between START and END for right-to-left layouts, so the x of 0 from
        // getLocationOnAnchor lands at the right edge for left-to-right text and at the left edge
        // for right-to-left text.
        if (ContextUtil.isRtlLayout(activity)) {
            return Gravity.TOP | Gravity.START;
        } else {
            return Gravity.TOP | Gravity.END;
        }
    }

    protected boolean isDropDown() {
        return false;
    }

    protected int getMinWidth() {
        return DensityUtils.dpToPx(activity, 196);
    }

    /**
     * BasePopup made this object the window's dismiss listener, so closing the window can call
     * this method again. Errors from dismiss are dropped, so the list and lifecycle cleanup in
     * super always runs.
     */
    @Override
    public void onDismiss() {
        if (popupWindow != null) {
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
            }
        }
        super.onDismiss();
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuItem item = ((MenuAdapter) parent.getAdapter()).getMenuItem(position);
        // Taps on a disabled or not-enabled row are ignored, and the popup stays open.
        if (item.isDisabled() || !item.isEnabled()) {
            return;
        }

        if (menuItemClickListener != null) {
            menuItemClickListener.onMenuItemClick(item, anchorView);

            // The listener runs before the window closes. When there is no listener, the popup
            // stays open.
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Caches the three child views of a row in its tag, so a recycled row skips the findViewById
     * lookups.
     */
    private static class ViewHolder {
        // "Item hook"(i.e. the tick) icon
        ImageView hookView;
        // Item "title"
        TextView titleView;
        // "Item arrow" icon
        ImageView arrowView;
    }

    /**
     * Adapts the list passed to show; positions map directly to list indices.
     */
    private class MenuAdapter extends BaseAdapter {
        private final List<MenuItem> items;

        MenuAdapter(List<MenuItem> items) {
            this.items = items;
        }

        public MenuItem getMenuItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            // Guards against a null list, although show never builds an adapter with one.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getMenuItem(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id; onItemClick looks rows up by position, not by id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when there is none to recycle; otherwise its cached
            // holder is reused.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(
                        R.layout.popupwindow_list_item, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.item_content);
                // Bold is applied only when the row is inflated, so recycled rows keep the
                // typeface they were created with.
                if (boldTitle) {
                    viewHolder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                viewHolder.arrowView = (ImageView) convertView
                        .findViewById(R.id.item_right_arrow_icon);
                viewHolder.hookView = (ImageView) convertView
                        .findViewById(R.id.item_right_hook_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Drawable rippleDrawable = null;
            final MenuItem item = getMenuItem(position);
            // The branches are checked in order: arrow, then tick, then disabled, then plain. An
            // item that has both an arrow and a tick shows only the arrow. Each branch resets
            // visibility, alpha and size, because recycled rows keep values from the last item
            // they showed.
            if (item.hasArrow()) {
                // Item shows the arrow icon
                viewHolder.titleView.setAlpha(1.0f);
                viewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                viewHolder.arrowView.setVisibility(View.VISIBLE);
                viewHolder.arrowView.setAlpha(1.0f);
                viewHolder.hookView.setVisibility(View.GONE);
                rippleDrawable = DrawableFactory.createRippleDrawable(Color.TRANSPARENT, activity
                        .getResources().getColor(R.color.ripple_color));
            } else if (item.isChecked()) {
                // Item is "checked" (i.e. the tick icon is shown)
                viewHolder.titleView.setAlpha(1.0f);
                viewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                viewHolder.arrowView.setVisibility(View.GONE);
                viewHolder.hookView.setVisibility(View.VISIBLE);
                rippleDrawable = DrawableFactory.createRippleDrawable(Color.TRANSPARENT, activity
                        .getResources().getColor(R.color.ripple_color));
            } else if (item.isDisabled()) {
                // Item is disabled
                viewHolder.arrowView.setVisibility(View.GONE);
                viewHolder.hookView.setVisibility(View.GONE);
                viewHolder.titleView.setAlpha(0.5f);
                viewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else {
                viewHolder.arrowView.setVisibility(View.GONE);
                viewHolder.hookView.setVisibility(View.GONE);
                viewHolder.titleView.setAlpha(1.0f);
                viewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                rippleDrawable = DrawableFactory.createRippleDrawable(Color.TRANSPARENT, activity
                        .getResources().getColor(R.color.ripple_color));
            }

            ViewBackgroundUtil.setBackground(convertView, rippleDrawable);

            viewHolder.titleView.setText(getItemText(item));

            // This dimming is applied on top of the branch above, so a row that is not enabled
            // appears at half alpha whatever its other flags are.
            if (!item.isEnabled()) {
                viewHolder.titleView.setAlpha(0.5f);
                viewHolder.arrowView.setAlpha(0.5f);
            }

            return convertView;
        }
    }
}

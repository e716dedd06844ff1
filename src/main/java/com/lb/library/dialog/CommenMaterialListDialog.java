/*
 * Builds a Material-style list dialog. onCreateView casts to ListParams and stacks an optional
 * title, a ListView and a row of negative and positive buttons into a vertical LinearLayout. When
 * no adapter is given, setupListView creates a ListAdapter over the string items and stores it
 * back into the params. The adapter inflates each row, wraps it in a ViewHolder, styles it once,
 * and rebinds its text and selected state on every call. The list height is estimated from the
 * first row and capped at a share of the screen height. The static entry points reuse a cached
 * dialog for the params' key, as in the message dialog.
 */
package com.lb.library.dialog;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import com.lb.library.ContextUtil;
import com.lb.library.DensityUtils;
import com.lb.library.R;
import com.lb.library.ScreenUtils;
import com.lb.library.StateDrawableUtil;
import com.lb.library.ViewBackgroundUtil;

import java.util.List;

/**
 * Material 风格的列表对话框，参数见 {@link ListParams}
 */
public class CommenMaterialListDialog extends CommenBaseDialog {

    public CommenMaterialListDialog(Context context, ListParams p) {
        super(context, p);
    }

    /**
     * 先从缓存中取对话框，没有时新建一个
     */
    public static CommenBaseDialog createCommenListDialog(Activity activity, ListParams d) {
        // A cached dialog for the key is returned unchanged, so d does not reach it. Only when the
        // lookup finds nothing is a new dialog built from d, and it is not put into the cache
        // here.
        CommenBaseDialog dialog = DIALOG_CACHE.get(d.getCacheKey(activity));
        if (dialog == null)
            dialog = new CommenMaterialListDialog(activity, d);
        return dialog;
    }

    private void setupButton(Context context, final ListParams params, LinearLayout content_panel) {
        // Button metrics match the message dialog: dpToPx of 36 for height, 8 for padding and
        // spacing, and 64 for minimum width.
        int buttonHeight = DensityUtils.dpToPx(getContext(), 36.0F);
        int buttonPaddingHoriztonal = DensityUtils.dpToPx(getContext(), 8.0F);
        int buttonSpacerHeight = DensityUtils.dpToPx(getContext(), 8.0F);
        int buttonMinWidth = DensityUtils.dpToPx(getContext(), 64.0F);

        LinearLayout buttonPanelBase = new LinearLayout(context);
        buttonPanelBase.setOrientation(LinearLayout.HORIZONTAL);
        // start padding depends on layout direction
        if (ContextUtil.isRtlLayout(context)) {
            // setPadding works in absolute left/right order, so the start spacing has to move to
            // the right under right-to-left layout.
            buttonPanelBase.setPadding(0, 0, buttonSpacerHeight, 0);
        } else {
            buttonPanelBase.setPadding(buttonSpacerHeight, 0, 0, 0);
        }
        // END gravity aligns the buttons to the trailing edge; because negative is added before
        // positive, positive ends up last.
        buttonPanelBase.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                buttonHeight);
        layoutParams.topMargin = buttonSpacerHeight;
        layoutParams.bottomMargin = buttonSpacerHeight;
        content_panel.addView(buttonPanelBase, layoutParams);

        // This dialog has only negative and positive buttons. Each is created when its text is
        // non-null and upper-cased when allCaps is set.
        if (params.negativeText != null) {
            TextView negativeButton = new TextView(context);
            negativeButton.setTextColor(params.negativeTextColor);
            negativeButton.setTextSize(COMPLEX_UNIT_PX, params.buttonTextSize);
            negativeButton.setText(params.negativeText);
            negativeButton.setText(params.allCaps ? params.negativeText.toUpperCase() : params.negativeText);
            negativeButton.setSingleLine(true);
            negativeButton.setGravity(Gravity.CENTER);
            if (params.buttonTypeface != null)
                negativeButton.setTypeface(params.buttonTypeface);
            negativeButton.setPadding(buttonPaddingHoriztonal, 0, buttonPaddingHoriztonal, 0);
            negativeButton.setMinWidth(buttonMinWidth);
            ViewBackgroundUtil.setViewBackground(negativeButton, params.negativeBackground);
            // set click
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener, when set, receives BUTTON_NEGATIVE and must dismiss the dialog
                    // itself if that is wanted; with no listener the click dismisses.
                    if (params.negativeListener != null)
                        params.negativeListener.onClick(CommenMaterialListDialog.this, DialogInterface.BUTTON_NEGATIVE);
                    else
                        dismiss();
                }
            });
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams1.setMarginEnd(buttonSpacerHeight);
            buttonPanelBase.addView(negativeButton, layoutParams1);
        }
        if (params.positiveText != null) {
            TextView positiveButton = new TextView(context);
            positiveButton.setTextColor(params.positiveTextColor);
            positiveButton.setTextSize(COMPLEX_UNIT_PX, params.buttonTextSize);
            positiveButton.setText(params.positiveText);
            positiveButton.setSingleLine(true);
            if (params.buttonTypeface != null)
                positiveButton.setTypeface(params.buttonTypeface);
            positiveButton.setText(params.allCaps ? params.positiveText.toUpperCase() : params.positiveText);
            positiveButton.setPadding(buttonPaddingHoriztonal, 0, buttonPaddingHoriztonal, 0);
            positiveButton.setGravity(Gravity.CENTER);
            positiveButton.setMinWidth(buttonMinWidth);
            ViewBackgroundUtil.setViewBackground(positiveButton, params.positiveBackground);
            // set click
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same rule for BUTTON_POSITIVE: the listener owns dismissal, and with no
                    // listener the click dismisses.
                    if (params.positiveListener != null)
                        params.positiveListener.onClick(CommenMaterialListDialog.this, DialogInterface.BUTTON_POSITIVE);
                    else
                        dismiss();
                }
            });
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // The end margin on every button keeps spacing between buttons and before the row's
            // trailing edge.
            layoutParams1.setMarginEnd(buttonSpacerHeight);
            buttonPanelBase.addView(positiveButton, layoutParams1);
        }
    }

    private void setupListView(Context context, ListParams params, LinearLayout content_panel) {
        ListView listView = new ListView(context);
        // A divider color of zero, which create sets by default, means no divider at all. Any
        // other value draws a 1-pixel line of that color between rows.
        if (params.dividerColor == 0) {
            listView.setDivider(null);
            listView.setDividerHeight(0);
        } else {
            listView.setDivider(new ColorDrawable(params.dividerColor));
            listView.setDividerHeight(1);
        }
        // The adapter is created lazily and saved into params, so a later build of the view reuses
        // it. A caller-supplied adapter is used as is, and in that case items need not be set.
        if (params.adapter == null) {
            params.adapter = new ListAdapter(context, params);
        }
        listView.setAdapter(params.adapter);
        // A transparent selector hides the list's own press highlight, so press feedback comes
        // from each row's state background set in styleItem. The transparent cache hint keeps
        // scrolling from painting a solid hint color.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setCacheColorHint(Color.TRANSPARENT);
        // set listener
        listView.setOnItemClickListener(params.onItemClickListener);
        // Both listeners are passed as given, and either may be null; this code does not dismiss
        // the dialog on an item click.
        listView.setOnItemLongClickListener(params.onItemLongClickListener);

        // setSelection runs only for an index inside the adapter's range, so the default -1 or an
        // index past the end leaves the list where it starts.
        if (params.selectedPosition >= 0 && params.selectedPosition < params.adapter.getCount()) {
            listView.setSelection(params.selectedPosition);
        }
        // countList height
        final int childCount = params.adapter.getCount();
        // The first row is built outside the list and measured, and its height is taken as the
        // height of every row.
        int itemHeight = 0;
        if (childCount > 0) {
            // getView with no convertView and no parent builds a fresh row; for the default
            // adapter that means inflating and styling a new item.
            View listItem = params.adapter.getView(0, null, null);
            // A measure spec of 0 is UNSPECIFIED with size 0, so the row reports its natural
            // height.
            listItem.measure(0, 0);
            itemHeight = listItem.getMeasuredHeight();
        }
        // Multiplies the first row's height by the item count. With no items, itemHeight stays 0,
        // so h is 0 and the list wraps its content. For example, rows 144 px tall and 5 items give
        // h = 720.
        int h = itemHeight * Math.max(1, childCount);
        // the list is at most 2/3 of the screen height, 1/2 in landscape
        int maxHeight = ScreenUtils.getScreenHeight(getContext())
                * 2
                / (ScreenUtils.isLandscapeContext(getContext()) ? 4
                : 3);
        // listView height adapt
        if (h < maxHeight)
            maxHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Example with a screen height of 1920 px: portrait caps at 1920*2/3 = 1280 and landscape
        // at 1920*2/4 = 960. An h of 720 is under either cap, so the height becomes WRAP_CONTENT;
        // 10 rows give h = 1440, which keeps the fixed cap, and the list scrolls. An h exactly
        // equal to the cap also keeps the fixed height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                maxHeight);
        // The list spans the full width with no side margins and has dpToPx(8) above and below.
        layoutParams.topMargin = DensityUtils.dpToPx(context, 8.0F);
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.bottomMargin = layoutParams.topMargin;
        content_panel.addView(listView, layoutParams);
    }

    public static void showCommenListDialog(Activity activity, ListParams d) {
        // A finishing activity gets no dialog; otherwise the same cache rule as
        // createCommenListDialog applies before show.
        if (activity.isFinishing())
            return;
        CommenBaseDialog dialog = DIALOG_CACHE.get(d.getCacheKey(activity));
        if (dialog == null)
            dialog = new CommenMaterialListDialog(activity, d);
        dialog.show();
    }

    @Override
    protected View onCreateView(Context context, BaseParams commenBaseParams) {
        // The cast relies on the constructor accepting only ListParams.
        ListParams params = (ListParams) commenBaseParams;

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(params.paddingLeft, params.paddingTop, params.paddingRight, params.paddingBottom);

        if (params.title != null)
            setupTitle(context, params, body);

        // The list appears when either items or an adapter is set; with both null the dialog shows
        // only the title and buttons.
        if (params.items != null || params.adapter != null) {
            setupListView(context, params, body);
        }

        // There is no neutral button here, so only these two texts decide whether a button row is
        // added.
        if (params.positiveText != null || params.negativeText != null)
            setupButton(context, params, body);

        return body;
    }

    public void setupTitle(Context context, ListParams params, LinearLayout content_panel) {
        TextView title = new TextView(context);
        title.setTextColor(params.titleColor);
        title.setTextSize(COMPLEX_UNIT_PX, params.titleTextSize);
        title.setText(params.title);
        title.setMaxLines(2);
        if (params.titleTypeface != null)
            title.setTypeface(params.titleTypeface);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Unlike the message dialog's title, this one has its own top margin of dpToPx(24), plus
        // 24 on the sides and 12 below, and it shows no icon.
        layoutParams.topMargin = DensityUtils.dpToPx(context, 24.0F);
        layoutParams.leftMargin = DensityUtils.dpToPx(context, 24.0F);
        layoutParams.rightMargin = layoutParams.leftMargin;
        layoutParams.bottomMargin = DensityUtils.dpToPx(context, 12.0F);
        layoutParams.gravity = Gravity.START;
        content_panel.addView(title, layoutParams);
    }

    /**
     * Holds the list dialog's settings as public fields read directly by the builders and the
     * adapter. A color of zero counts as unset when the adapter chooses its pressed color, and a
     * zero divider color turns the divider off.
     */
    public static class ListParams extends BaseParams {

        public int titleColor;
        public int titleTextSize;
        public float buttonTextSize;

        // Title
        public String title;
        // listView
        public List<String> items;
        /**
         * When set, this adapter replaces the default one built from items.
         */
        public BaseAdapter adapter;
        public AdapterView.OnItemClickListener onItemClickListener;
        public AdapterView.OnItemLongClickListener onItemLongClickListener;
        /**
         * Item text color and text size in pixels, applied to each newly inflated row.
         */
        public int itemTextColor, itemTextSize;
        /**
         * Applied as each new row's minimum height only when greater than zero.
         */
        public int itemMinHeight;
        /**
         * Passed to each row label's setSingleLine when the row's holder is created.
         */
        public boolean itemSingleLine;
        /**
         * Index of the row drawn as selected. The default -1 matches no position, so no row is
         * selected and setSelection is skipped.
         */
        public int selectedPosition = -1;

        // divider
        public int dividerColor;

        public Drawable negativeBackground;
        public int negativeTextColor;

        public Drawable positiveBackground;
        public int positiveTextColor;

        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;

        public String positiveText;
        public String negativeText;
        /**
         * Color for the selected label and icon, and also the first choice for the pressed
         * background color.
         */
        public int itemSelectedColor;
        public Typeface buttonTypeface;
        public Typeface titleTypeface;

        /**
         * An itemIconRes of 0 shows no icon. Otherwise an itemIconPosition of 0 places the icon in
         * the primary icon view, and any other value uses the secondary one.
         */
        public int itemIconRes, itemIconPosition;

        /**
         * Every instance starts with allCaps and cancelable set to true.
         */
        public ListParams() {
            allCaps = true;
            cancelable = true;
        }

        /**
         * 给出一个显示 items 的默认ListParams
         */
        public static ListParams create(Context context, List<String> items) {
            // Fills in a ready set: sizes converted from sp to pixels (20 for the title, 16 for
            // items, 14 for buttons) because they are applied with the pixel unit, no divider,
            // single-line items, and one shared medium typeface for the title and buttons. The
            // items list is stored by reference, not copied.
            ListParams params = new ListParams();
            params.width = -10;
            params.items = items;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.titleTextSize = DensityUtils.spToPx(context, 20.0F);
            params.itemTextSize = DensityUtils.spToPx(context, 16.0F);
            params.buttonTextSize = DensityUtils.spToPx(context, 14.0F);
            params.buttonTypeface = params.titleTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            params.background = new ColorDrawable(Color.WHITE);
            params.dividerColor = 0;
            params.dimAmount = 0.35F;
            params.itemTextColor = 0xFF666666;
            params.itemSelectedColor = 0xFF1A9EF1;
            params.fullWidth = true;
            params.animate = true;
            params.itemSingleLine = true;
            // init colors
            params.negativeBackground = StateDrawableUtil.createSolidStateDrawable(0x00000000, 0x1A1A9EF1);
            params.negativeTextColor = 0xFF1A9EF1;

            params.positiveBackground = StateDrawableUtil.createSolidStateDrawable(0x00000000, 0x1A1A9EF1);
            params.positiveTextColor = 0xFF1A9EF1;

            params.titleColor = 0xFF000000;
            return params;
        }

    }

    /**
     * Keeps the three child views of one inflated row so a reused row needs no new lookups. The
     * row layout must contain views with the primary_icon, secondary_icon and label ids; otherwise
     * findViewById yields null.
     */
    public static class ViewHolder {

        private final View mView;
        private final ListParams params;
        private final ImageView mPrimaryIcon;
        private final ImageView mSecondaryIcon;
        private final TextView mLabel;

        public ViewHolder(View view, ListParams p) {
            params = p;
            mView = view;
            mPrimaryIcon = (ImageView) view.findViewById(R.id.primary_icon);
            mSecondaryIcon = (ImageView) view.findViewById(R.id.secondary_icon);
            mLabel = (TextView) view.findViewById(R.id.label);
            // The single-line flag is applied once per row here, not on every bind.
            mLabel.setSingleLine(p.itemSingleLine);
        }

        public View getItemView() {
            return mView;
        }

        public ImageView getPrimaryIcon() {
            return mPrimaryIcon;
        }

        public ImageView getSecondaryIcon() {
            return mSecondaryIcon;
        }

        public TextView getLabel() {
            return mLabel;
        }
    }

    /**
     * Default adapter over params.items that builds rows from the dialog_list_item layout. Styling
     * depends only on params and runs once per inflated row, while text and selection are bound on
     * every getView.
     */
    public static class ListAdapter extends BaseAdapter {

        protected final Context context;
        protected ListParams params;
        protected int pressedColor;

        public ListAdapter(Context context, ListParams p) {
            this.context = context;
            params = p;
            int primaryColor;
            // The pressed color comes from the first nonzero value among itemSelectedColor,
            // positiveTextColor, negativeTextColor and titleColor, falling back to opaque black. A
            // color whose bits are all zero therefore counts as unset.
            if (params.itemSelectedColor != 0) {
                primaryColor = params.itemSelectedColor;
            } else if (params.positiveTextColor != 0) {
                primaryColor = params.positiveTextColor;
            } else if (params.negativeTextColor != 0) {
                primaryColor = params.negativeTextColor;
            } else if (params.titleColor != 0) {
                primaryColor = params.titleColor;
            } else {
                primaryColor = 0xFF000000;
            }
            // Keeps the chosen color's RGB with alpha 26 out of 255. For example, 0xFF1A9EF1
            // becomes 0x1A1A9EF1, since 26 is 0x1A.
            pressedColor = Color.argb(26, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor));
        }

        public String getItemText(int position) {
            // Requires items to be non-null and position to be within its size. getCount returns 0
            // for null items, so the list itself never asks for a row in that case.
            return params.items.get(position);
        }

        /**
         * 设置新建列表项的图标、颜色、字号和背景
         */
        protected void styleItem(ViewHolder holder, int bgColor) {
            // The tint list is built from itemTextColor with its alpha replaced by 0x99 and from
            // itemSelectedColor, the same pair the label uses apart from the alpha. The icon view
            // is made visible only when a resource is set.
            if (params.itemIconRes != 0) {
                ImageView iv = params.itemIconPosition == 0 ? holder.getPrimaryIcon() : holder.getSecondaryIcon();
                ColorStateList tint = StateDrawableUtil.createTextColorStateList(ColorUtils.setAlphaComponent(params.itemTextColor, 0x99),
                        params.itemSelectedColor);
                iv.setImageResource(params.itemIconRes);
                ImageViewCompat.setImageTintList(iv, tint);
                iv.setVisibility(View.VISIBLE);
            }
            if (params.itemMinHeight > 0) {
                holder.getItemView().setMinimumHeight(params.itemMinHeight);
            }
            // The label's color list pairs itemTextColor with itemSelectedColor; bindItem toggles
            // the selected state that such a list can react to.
            holder.getLabel().setTextColor(
                    StateDrawableUtil.createTextColorStateList(params.itemTextColor,
                            params.itemSelectedColor));
            holder.getLabel().setTextSize(COMPLEX_UNIT_PX, params.itemTextSize);
            // The row background is a state drawable from a transparent color and bgColor, which
            // getView passes in as the adapter's pressedColor.
            ViewBackgroundUtil
                    .setViewBackground(holder.getItemView(), StateDrawableUtil.createSolidStateDrawable(0x00000000, bgColor));
        }

        /**
         * 绑定列表项的文字和选中状态
         */
        protected void bindItem(ViewHolder holder, int position) {
            // A row counts as selected only when its position equals selectedPosition. The icons
            // and label all get the same state so their color lists stay in step, and the text is
            // set on every bind because rows are recycled.
            final boolean isSelected = position == params.selectedPosition;
            holder.getPrimaryIcon().setSelected(isSelected);
            holder.getSecondaryIcon().setSelected(isSelected);
            holder.getLabel().setSelected(isSelected);
            holder.getLabel().setText((getItemText(position)));
        }

        @Override
        public int getCount() {
            // A null items list yields zero rows instead of an exception.
            return params.items != null ? params.items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getItemText(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflating with a null root ignores the layout root's own layout params, and the
                // list supplies its own when it adds the row.
                convertView = LayoutInflater.from(context).inflate(R.layout.dialog_list_item, null);
                holder = new ViewHolder(convertView, params);
                // Styling runs only for newly inflated rows, because a recycled row keeps its
                // style; the holder is stored as the tag so reuse can find it.
                styleItem(holder, pressedColor);
                convertView.setTag((holder));
            } else {
                // A recycled row already carries the holder and style it got when it was inflated.
                holder = (ViewHolder) convertView.getTag();
            }

            // Binding runs for new and recycled rows alike, so every shown position gets its own
            // text and selected state.
            bindItem(holder, position);
            return convertView;
        }
    }

}

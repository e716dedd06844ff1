/*
 * A vertical tab item with an icon above a text label. The icon, text and selected and unselected
 * colors come from XML attributes, with app defaults when an attribute is absent. The icon tint
 * and the text color are both state lists keyed on the selected state. Selection set on the item
 * is copied to the icon and the text, so their colors switch together. Child views are inflated
 * and looked up in the constructor, before the attributes are read and applied.
 */
package com.tormero.photoeditor.view.navigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.lb.library.StateDrawableUtil;
import com.tormero.photoeditor.AppResources;

public class NavigationItem extends LinearLayout {
    private final int mIconId;
    private final int mTextId;
    private final int mSelectColor;
    private final int mUnSelectColor;

    private final ImageView mIcon;
    private final TextView mText;

    public NavigationItem(Context context) {
        this(context, null);
    }

    public NavigationItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(AppResources.DrawableRes.navigationItemBackground);
        LayoutInflater.from(context).inflate(AppResources.LayoutRes.navigationItemLayout, this);
        mIcon = findViewById(AppResources.IdRes.navigationItemIcon);
        mText = findViewById(AppResources.IdRes.navigationItemText);
        // With null attrs, as from the one-argument constructor, every lookup below falls back to
        // its default.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.Styleable.navigationItem);
        mIconId = typedArray.getResourceId(AppResources.Styleable.navigationItemIcon, AppResources.DrawableRes.defaultNavigationIcon);
        mTextId = typedArray.getResourceId(AppResources.Styleable.navigationItemText, AppResources.StringRes.defaultNavigationText);
        mSelectColor = typedArray.getColor(AppResources.Styleable.navigationItemSelectColor, ContextCompat.getColor(context, AppResources.ColorRes.navigationSelectColor));
        mUnSelectColor = typedArray.getColor(AppResources.Styleable.navigationItemUnselectColor, ContextCompat.getColor(context, AppResources.ColorRes.navigationUnselectColor));
        // The TypedArray must be recycled after reading and cannot be used afterwards.
        typedArray.recycle();
        init();
    }

    /**
     * The color state lists react to each child's own selected state, not the parent's, so the
     * flag has to be copied down.
     */
    private void checkSelectState() {
        boolean isSelected = isSelected();
        mIcon.setSelected(isSelected);
        mText.setSelected(isSelected);
    }

    private void init() {
        mIcon.setImageResource(mIconId);
        // The icon tint and the text use the same color pair, so both change together.
        ImageViewCompat.setImageTintList(mIcon, StateDrawableUtil.createTextColorStateList(mUnSelectColor, mSelectColor));
        mText.setText(mTextId);
        mText.setTextColor(StateDrawableUtil.createTextColorStateList(mUnSelectColor, mSelectColor));
        // Applies the initial state so the colors are correct before any selection call.
        checkSelectState();
    }

    @Override
    public void setSelected(boolean selected) {
        // Each selection change, including those from NavigationLayout.selectItem, is copied to
        // the children.
        super.setSelected(selected);
        checkSelectState();
    }
}

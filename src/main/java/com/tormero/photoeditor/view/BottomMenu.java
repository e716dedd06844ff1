/*
 * Builds one bottom-menu item as a vertical, centered layout with the menu background. It inflates
 * an icon and a label as children, and their image and text come from the BottomMenu styled
 * attributes in the declaring XML.
 */
package com.tormero.photoeditor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormero.photoeditor.AppResources;

public class BottomMenu extends LinearLayout {
	
	private ImageView ivIcon;
	private TextView tvName;

	public BottomMenu(Context context) {
		this(context, null);
	}

	public BottomMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BottomMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundResource(AppResources.DrawableRes.menuBackground);
		LayoutInflater.from(context).inflate(AppResources.LayoutRes.bottomMenuLayout, this);
		
		ivIcon = (ImageView) findViewById(AppResources.IdRes.ivIcon);
		tvName = (TextView) findViewById(AppResources.IdRes.tvName);
		
		// When attrs is null (the one-argument constructor), the attributes fall back: the default
		// icon is used and the text is null, which leaves the label empty. The array is recycled
		// right after both reads.
		TypedArray array = context.obtainStyledAttributes(attrs, AppResources.Styleable.BottomMenu);
		int iconResId = array.getResourceId(AppResources.Styleable.BottomMenu_icon, AppResources.DrawableRes.defaultIcon);
		String text = array.getString(AppResources.Styleable.BottomMenu_text);
		array.recycle();
		
		ivIcon.setImageResource(iconResId);
		tvName.setText(text);
	}

}

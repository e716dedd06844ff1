/*
 * A compound item that inflates a layout with an image and a label. From styled attributes it
 * builds an oval, diagonal linear-gradient background behind the image, sets the icon and label
 * text, and attaches a press scale animator. When attrs is null, only the layout is inflated and
 * nothing else is configured.
 */
package com.tormero.camera.view;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.lb.library.ViewBackgroundUtil;
import com.tormero.beautycam.R;
import com.tormero.base.ResourceIds;

public class MainItemView extends FrameLayout {

    public MainItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_main_item, this);
        ImageView mainItemImage = findViewById(R.id.main_item_image);
        TextView mainItemText = findViewById(R.id.main_item_text);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.attrIds106);
            // Green and cyan are the fallback gradient ends when the colour attributes are
            // missing.
            int startColor = a.getColor(2, Color.GREEN);
            int endColor = a.getColor(0, Color.CYAN);
            // -1 marks a missing icon attribute; the image then keeps whatever the inflated layout
            // gave it.
            int drawableId = a.getResourceId(1, -1);
            String text = a.getString(3);
            a.recycle();

            // background
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            // The gradient runs from the start colour at bottom-left to the end colour at
            // top-right of the oval.
            shape.setOrientation(GradientDrawable.Orientation.BL_TR);
            shape.setColors(new int[]{startColor, endColor});
            ViewBackgroundUtil.setBackground(mainItemImage, shape);

            // icon
            if (drawableId != -1) {
                mainItemImage.setImageDrawable(AppCompatResources.getDrawable(context, drawableId));
            }

            // text
            mainItemText.setText(text);

            // State list animators exist only from API 21, so older devices get no scale effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setStateListAnimator(AnimatorInflater.loadStateListAnimator(context, R.drawable.scale_animator_list));
            }
        }
    }

}

/*
 * Custom settings row that inflates its own icon, title, summary, tips and select-box views, reads
 * its XML attributes, and from them builds the Preference that controls its behaviour. Rows with
 * both a preferences file name and a key become a ListPreference when an entries array is given,
 * and a SwitchPreference otherwise. Rows without them become a SummaryPreference showing static
 * text. Clicks go to an outside listener if one is set, and otherwise to the Preference, which
 * reports value changes back through notifyPreferenceChanged to the registered
 * PreferenceChangedListener.
 */
package com.tormero.camera.model.ui.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lb.library.ViewUtil;
import com.tormero.beautycam.R;
import com.tormero.base.ResourceIds;

/**
 * 配置界面中的配置项
 */
public class PreferenceItemView extends ConstraintLayout implements View.OnClickListener
{

    /** 是否是右侧箭头的item */
    private final boolean arrowItem;

    /** 配置项中的图标 */
    private ImageView mIconView;

    /** 配置项中的标题 */
    private TextView mTitleView;

    /** 配置项中的描述 */
    private TextView mSummeryView;

    /** 配置项中的文字提示 */
    private TextView mTipsView;

    /** 配置项中的选择框 */
    private ImageView mSelectBox;

    /** 此选项对应的 Preference */
    private Preference mPreference;

    /**
     * Click listener set from outside; when present, it replaces the Preference's own click
     * handling.
     */
    private OnClickListener mOnClickListener;

    private PreferenceChangedListener mOnPreferenceChangedListener;

    public PreferenceItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflate(context, R.layout.preference_list_item, this);

        // init view
        mIconView = findViewById(R.id.icon);
        mTitleView = findViewById(R.id.title);
        mSummeryView = findViewById(R.id.summary);
        mTipsView = findViewById(R.id.tips);
        mSelectBox = findViewById(R.id.checkbox);

        // init preference
        TypedArray arr = getResources().obtainAttributes(attrs, ResourceIds.Styleable.preferenceItemViewAttrs);
        // Attribute values are read by their positions in the styleable array.
        String sharedPreferenceName = arr.getString(3);
        String key = arr.getString(5);
        int entriesResId = arr.getResourceId(6, 0);
        String title = arr.getString(11);
        String onText = arr.getString(9);
        String offText = arr.getString(8);
        arr.getString(10);
        int iconId = arr.getResourceId(4, 0);
        boolean defValue = arr.getBoolean(2, false);
        int checkIconId = arr.getResourceId(1, 0);
        // These fallback colours, black with partial alpha, apply when the attribute is missing.
        int titleColor = arr.getColor(12, 0xDE000000);
        int summeyColor = arr.getColor(7, 0x8A000000);
        arrowItem = arr.getBoolean(0, false);
        arr.recycle();

        mTitleView.setTextColor(titleColor);
        mSummeryView.setTextColor(summeyColor);

        if (arrowItem)
        {
            // Arrow rows let the select box shrink to its content and keep only its right padding.
            // The cast assumes the select box sits inside a LinearLayout in the inflated layout.
            final ViewGroup.LayoutParams params = mSelectBox.getLayoutParams();
            ((LinearLayout.LayoutParams) params).width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mSelectBox.setPadding(0, 0, mSelectBox.getPaddingRight(), 0);
        }

        // list preference
        if (sharedPreferenceName != null && key != null)
        {
            // A nonzero entries array id makes the row a list; without one, the stored value is a
            // boolean switch.
            if (entriesResId != 0)
            {
                String entries[] = getResources().getStringArray(entriesResId);
                mPreference = new ListPreference(this, sharedPreferenceName, key, entries);
            }
            // switch
            else
            {
                mPreference = new SwitchPreference(this, sharedPreferenceName, key, onText, offText,
                        defValue);
            }
        }
        else
        {
            // onText becomes the summary, and offText is used only when onText is missing.
            mPreference = new SummaryPreference(this, onText, offText);
        }
        // For stored preferences, getSummary and isOn read the saved value, so the row shows its
        // persisted state as soon as it is created.
        mPreference.setSummary(mPreference.getSummary());

        mPreference.setTitle(title);
        mPreference.setIcon(iconId);
        mPreference.setSelectBoxIcon(checkIconId);
        mPreference.setSelected(mPreference.isOn());
        ((View) this).setOnClickListener(this);
    }

    public ImageView getIconView()
    {
        return mIconView;
    }

    public Preference getPreference()
    {
        return mPreference;
    }

    public ImageView getSelectBox()
    {
        return mSelectBox;
    }

    public TextView getSummeryView()
    {
        return mSummeryView;
    }

    public TextView getTipsView()
    {
        return mTipsView;
    }

    public TextView getTitleView()
    {
        return mTitleView;
    }

    public boolean isArrowItem()
    {
        return arrowItem;
    }

    /**
     * Called by the Preference after it changes a value: the value is an Integer index for lists
     * and a Boolean for switches.
     */
    public void notifyPreferenceChanged(Object value)
    {
        if (mOnPreferenceChangedListener != null)
        {
            mOnPreferenceChangedListener.onPreferenceChanged(this, value);
        }
    }

    /**
     * The outside listener takes precedence, so setting one turns off the Preference's dialog or
     * toggle for this row.
     */
    @Override
    public void onClick(View v)
    {
        if (mOnClickListener != null)
        {
            mOnClickListener.onClick(v);
        }
        else
        {
            mPreference.onClick();
        }
    }


    /**
     * Returning true hands every touch to the row itself, so the whole row acts as one click
     * target and the child views never receive touches.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // prevent passing event to children views
        return true;
    }

    /**
     * Restores the Preference's default: index 0 for lists, the XML default for switches, and no
     * change for summary rows.
     */
    public void resetPreferenceValue()
    {
        mPreference.reset();
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        // Disabled rows are drawn at half opacity.
        setAlpha(enabled ? 1f : 0.5f);
        ViewUtil.setViewEnabled(this, enabled, new ViewUtil.ViewFilter<View>() {
            @Override
            public boolean accept(View child)
            {
                return child == PreferenceItemView.this;
            }
        });
    }

    /**
     * Passing the row itself goes to the View implementation, which is how the constructor routes
     * the row's clicks to onClick. Any other listener, including null, is only stored, so onClick
     * still runs first and either forwards to it or falls back to the Preference.
     */
    @Override
    public void setOnClickListener(OnClickListener l)
    {
        if (l != this)
            this.mOnClickListener = l;
        else
            super.setOnClickListener(l);
    }

    public void setOnPreferenceChangedListener(PreferenceChangedListener onPreferenceChangedListener)
    {
        mOnPreferenceChangedListener = onPreferenceChangedListener;
    }

    /**
     * The Preference ignores values of the wrong type: lists take an Integer, switches take a
     * Boolean, and summary rows ignore everything.
     */
    public void setPreferenceValue(Object value)
    {
        mPreference.setValue(value);
    }

    public void setSummary(String summary)
    {
        mPreference.setSummary(summary);
    }

    public void setTips(int tips)
    {
        setTips(getResources().getString(tips));
    }

    public void setTips(String tips)
    {
        mPreference.setTips(tips);
    }

    /**
     * Preference 改变监听器
     */
    public static interface PreferenceChangedListener
    {
        void onPreferenceChanged(PreferenceItemView itemView, Object value);
    }
}

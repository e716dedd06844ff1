/*
 * Base for the objects that drive one settings row. Subclasses override the value hooks isOn,
 * getSummary, setValue, onClick and reset, which here do nothing or return false or null. The
 * shared setters push the icon, title, summary, tips and select-box state into the views of the
 * PreferenceItemView given to the constructor.
 */
package com.tormero.camera.model.ui.preference;

import android.view.View;

/**
 * 每个配置项对应的对象
 */
public abstract class Preference
{
    /**
     * Row whose child views every setter writes into; it is set once by the constructor.
     */
    protected PreferenceItemView view;

    public Preference(PreferenceItemView view)
    {
        this.view = view;

    }

    /**
     * 获取选择框对应的值
     */
    public boolean isOn()
    {
        return false;
    }

    /**
     * 点击对应的 view 后做的动作
     */
    public void onClick()
    {
    }

    /**
     * 重置到原始值
     */
    public void reset()
    {
    }

    /**
     * 设置此配置项对应的图标
     */
    public void setIcon(int id)
    {
        // A resource id of 0 means no icon, so the view is hidden and takes no space.
        if (id == 0)
        {
            view.getIconView().setVisibility(View.GONE);
        }
        else
        {
            view.getIconView().setVisibility(View.VISIBLE);
            view.getIconView().setImageResource(id);
        }
    }

    /**
     * 设置选择框的选中状态
     */
    public void setSelected(boolean selected)
    {
        view.getSelectBox().setSelected(selected);
    }

    /**
     * 设置选择框的图标
     */
    public void setSelectBoxIcon(int id)
    {
        // As with the icon, an id of 0 hides the select box completely.
        if (id == 0)
        {
            view.getSelectBox().setVisibility(View.GONE);
        }
        else
        {
            view.getSelectBox().setVisibility(View.VISIBLE);
            view.getSelectBox().setImageResource(id);
        }
    }


    /**
     * 设置描述项
     */
    public void setSummary(String summary)
    {
        // Arrow rows show the summary in the tips view instead, and their summary view stays
        // hidden. The summary view is also hidden when a plain row gets a null summary.
        if (view.isArrowItem())
        {
            setTips(summary);
        }
        else
        {
            if (summary != null)
            {
                view.getSummeryView().setVisibility(View.VISIBLE);
                view.getSummeryView().setText(summary);
                return;
            }
        }
        view.getSummeryView().setVisibility(View.GONE);
    }

    /**
     * 获取对应的描述项
     */
    public String getSummary()
    {
        // Returning null makes setSummary hide the summary text.
        return null;
    }

    /**
     * 设置此配置项的值
     */
    public void setValue(Object value)
    {
    }

    /**
     * 设置此配置项的标题
     */
    public void setTitle(String title)
    {
        if (title == null)
        {
            view.getTitleView().setVisibility(View.GONE);
        }
        else
        {
            view.getTitleView().setVisibility(View.VISIBLE);
            view.getTitleView().setText(title);
        }
    }

    /**
     * 设置此配置项的文字提示
     */
    public void setTips(String tips)
    {
        if (tips == null)
        {
            view.getTipsView().setVisibility(View.GONE);
        }
        else
        {
            view.getTipsView().setVisibility(View.VISIBLE);
            view.getTipsView().setText(tips);
        }
    }
}

/*
 * Groups the layouts of one collage template: amount is the photo count that TemplateHelper
 * matches requests against, and layoutInfo holds the LayoutInfo entries. Equality compares amount
 * and then the list element by element through LayoutInfo.equals, with a null list equal only to
 * null.
 */
package com.tormero.photoeditor.view.freestyle.template;

import java.util.List;
import java.util.Objects;

public class Template
{
    private int amount;

    // 图片布局信息，xy 为图片中心位置，比例或者是百分比，比较好统一适配
    private List<LayoutInfo> layoutInfo;

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }
        if(o == null || getClass() != o.getClass())
        {
            return false;
        }
        Template template = (Template)o;
        return amount == template.amount && Objects.equals(layoutInfo, template.layoutInfo);
    }

    public int getAmount()
    {
        return amount;
    }

    public List<LayoutInfo> getLayoutInfo()
    {
        return layoutInfo;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(amount, layoutInfo);
    }

    public void setAmount(int amount)
    {
        this.amount = amount;
    }

    public void setLayoutInfo(List<LayoutInfo> layoutInfo)
    {
        this.layoutInfo = layoutInfo;
    }
}

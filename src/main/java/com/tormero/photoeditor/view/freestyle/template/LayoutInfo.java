/*
 * Describes where one photo sits in a freestyle template, as FreestyleItem.updatePath reads it.
 * centerX and centerY are fractions of the view's width and height, and size is the crop width as
 * a fraction of the view width. rotate is in degrees. Type 0 keeps the whole photo, while other
 * types choose a PathFactory shape and aspect ratio, and radius is passed on to PathFactory.
 * TemplateHelper fills the fields from JSON through Gson.
 */
package com.tormero.photoeditor.view.freestyle.template;

import java.util.Objects;

public class LayoutInfo
{
    private int type;
    private float centerX;
    private float centerY;
    private float size;
    private float radius;
    private float rotate;
    // 用来控制预览图大小
    private float previewRatio = 1f;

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
        LayoutInfo that = (LayoutInfo)o;
        // Compares every field, previewRatio included, using Float.compare, so NaN equals NaN
        // while 0.0 and -0.0 differ.
        return type == that.type
                && Float.compare(that.centerX, centerX) == 0
                && Float.compare(that.centerY, centerY) == 0
                && Float.compare(that.size, size) == 0
                && Float.compare(that.radius, radius) == 0
                && Float.compare(that.rotate, rotate) == 0
                && Float.compare(that.previewRatio, previewRatio) == 0;
    }

    public float getCenterX()
    {
        return centerX;
    }

    public float getCenterY()
    {
        return centerY;
    }

    public float getPreviewRatio()
    {
        return previewRatio;
    }

    public float getRadius()
    {
        return radius;
    }

    public float getRotate()
    {
        return rotate;
    }

    public float getSize()
    {
        return size;
    }

    public int getType()
    {
        return type;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same fields that equals compares, so the two agree; since every field has a
        // setter, changing one after the object is used as a hash key changes its hash.
        return Objects.hash(type, centerX, centerY, size, radius, rotate, previewRatio);
    }

    public void setCenterX(float centerX)
    {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY)
    {
        this.centerY = centerY;
    }

    public void setPreviewRatio(float previewRatio)
    {
        this.previewRatio = previewRatio;
    }

    public void setRadius(float radius)
    {
        this.radius = radius;
    }

    public void setRotate(float rotate)
    {
        this.rotate = rotate;
    }

    public void setSize(float size)
    {
        this.size = size;
    }

    public void setType(int type)
    {
        this.type = type;
    }
}

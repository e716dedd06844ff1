/*
 * Steel color effect that hands the STEEL resource id, the context and filterType to
 * SingleTextureFilter and only supplies its own name.
 */
package com.tormero.photoeditor.model.filter.color;

import android.content.Context;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.model.filter.base.SingleTextureFilter;

/**
 *  Steel（钢铁）
 */
public class SteelFilter extends SingleTextureFilter {
    public SteelFilter(final Context context, int filterType){
        super(AppResources.DrawableIds.STEEL, context, filterType);
    }

    @Override
    public String getFilterName() {
        return "Steel";
    }
}

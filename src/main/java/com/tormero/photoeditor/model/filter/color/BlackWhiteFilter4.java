/*
 * Black-and-white variant that hands the BLACK_WHITE4 resource id, the context and filterType to
 * SingleTextureFilter and only supplies its own name.
 */
package com.tormero.photoeditor.model.filter.color;

import android.content.Context;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.model.filter.base.SingleTextureFilter;

/**
 *  黑白4
 */
public class BlackWhiteFilter4 extends SingleTextureFilter{
    public BlackWhiteFilter4(final Context context, int filterType){
        super(AppResources.DrawableIds.BLACK_WHITE4, context, filterType);
    }

    @Override
    public String getFilterName() {
        return "BW4";
    }
}

/*
 * Builds the parameter map for the colour filter engine from an index, a strength and a shine
 * value, plus optional colour data. getEffect and getEngine fetch the engine from the registry on
 * each call.
 */
package com.faceunity.a.k.colorfilter;

import com.faceunity.sdk.controller.BaseController;
import com.faceunity.sdk.controller.colorfilter.ColorFilterEngine;
import com.faceunity.sdk.data.ExtraData;
import com.faceunity.sdk.params.BaseParams;
import com.faceunity.sdk.registry.EngineRegistry;

import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashMap;

public class ColorFilterParams extends BaseParams {
    protected ColorFilterParams(){
        super(null);
    }

    private int index;
    private double strength;
    private double shine;
    private ExtraData colorWriter;

    @Override
    public BaseController getEffect() {
        return (BaseController) getEngine();
    }
    @Override
    protected LinkedHashMap<String, Object> buildParamMap() {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("Index",index);
        map.put("Strength",strength);
        map.put("Shine",shine);
        // When colorWriter is null, the map holds only Index, Strength and Shine. Otherwise the
        // map is passed to colorWriter.putInto under the key Col.
        if(colorWriter!=null){
            colorWriter.putInto("Col",map);
        }

        return map;
    }
    @NotNull
    protected ColorFilterEngine getEngine() {
        return EngineRegistry.Companion.getInstance().getColorFilterEngine();
    }

}

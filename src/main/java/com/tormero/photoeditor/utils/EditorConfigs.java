/*
 * Supplies the editor's fixed catalogues as static data. These are drawable id arrays for tools
 * and groups, new lists of edit filters and effect filters with their name-id lists, and a table
 * of crop ratios. Every list-building method creates a new list on each call, so a caller may
 * change its result without affecting anyone else's copy. The three ratio variants each call
 * getRatios and then remove entries by width, so getRatios is the one place to add or reorder a
 * ratio. The name-id methods take a hasVideo flag that puts one extra id first and shifts every
 * later id by one index.
 */
package com.tormero.photoeditor.utils;

import android.content.Context;

import com.lb.library.CollectionUtil;
import com.lb.library.ScreenUtils;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.entity.RatioEntity;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.filter.BrightnessFilter;
import com.tormero.photoeditor.model.filter.ColorSeparationFilter;
import com.tormero.photoeditor.model.filter.ColorTempAdjustItem;
import com.tormero.photoeditor.model.filter.ContrastFilter;
import com.tormero.photoeditor.model.filter.EdgeGlowFilter;
import com.tormero.photoeditor.model.filter.GlitchBaseFilter;
import com.tormero.photoeditor.model.filter.GrainFilter;
import com.tormero.photoeditor.model.filter.GrainFilter2;
import com.tormero.photoeditor.model.filter.HueAdjustItem;
import com.tormero.photoeditor.model.filter.HueFilter;
import com.tormero.photoeditor.model.filter.SepiaFilter;
import com.tormero.photoeditor.model.filter.SharpenFilter;
import com.tormero.photoeditor.model.filter.VignetteFilter;
import com.tormero.photoeditor.model.filter3.GbEffect;
import com.tormero.photoeditor.model.filter3.Pixel1Effect;
import com.tormero.photoeditor.model.filter3.Pixel2Effect;
import com.tormero.photoeditor.model.filter3.Pixel3Effect;
import com.tormero.photoeditor.model.filter3.Pixel4Effect;
import com.tormero.photoeditor.model.filter3.RbEffect;
import com.tormero.photoeditor.model.filter3.RgEffect;
import com.tormero.photoeditor.model.filter3.RgbEffect;
import com.tormero.photoeditor.model.filter3.ShakeEffect;
import com.tormero.photoeditor.model.filter3.SoulEffect;
import com.tormero.photoeditor.model.filter3.Swirl1Effect;
import com.tormero.photoeditor.model.filter3.Swirl2Effect;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, so the class is used without an instance.
 */
public class EditorConfigs {

    // @formatter:off
    public static final int[] toolIconIds = {
            R.drawable.da, R.drawable.db, R.drawable.dm,
            R.drawable.dx, R.drawable.dy, R.drawable.dz,
            R.drawable.dA, R.drawable.dB, R.drawable.dC,
            R.drawable.dD, R.drawable.dc, R.drawable.dd,
            R.drawable.de, R.drawable.df, R.drawable.dg,
            R.drawable.dh, R.drawable.di, R.drawable.dj,
            R.drawable.dk, R.drawable.dl, R.drawable.dn,
            R.drawable.do_, R.drawable.dp, R.drawable.dq,
            R.drawable.dr, R.drawable.ds, R.drawable.dt,
            R.drawable.du, R.drawable.dv, R.drawable.dw};

    /**
     * Holds four entries, the same count as groupTitleIds. Neither array is final, unlike
     * toolIconIds, so code elsewhere can replace them.
     */
    public static int[] groupIconIds = {
            R.drawable.gI, R.drawable.gJ, R.drawable.gK,
            R.drawable.gL};
    public static int[] groupTitleIds = {
            R.drawable.gM, R.drawable.gN, R.drawable.gO,
            R.drawable.gP};
    /**
     * Builds 13 new filter instances on every call, and the order of the adds fixes each filter's
     * index. Only GrainFilter, ColorSeparationFilter and EdgeGlowFilter are given the context.
     */
    public static ArrayList<Filter> createEditItems(Context context) {
        ArrayList<Filter> items = new ArrayList<>();

        items.add(new BrightnessFilter());
        items.add(new ContrastFilter());
        items.add(new HueAdjustItem());
        items.add(new HueFilter());
        items.add(new VignetteFilter());
        items.add(new GrainFilter2());
        items.add(new ColorTempAdjustItem());

        items.add(new GlitchBaseFilter());
        items.add(new SepiaFilter());
        items.add(new GrainFilter(context));
        items.add(new SharpenFilter());
        items.add(new ColorSeparationFilter(context));
        items.add(new EdgeGlowFilter(context));
        return items;
    }

    /**
     * Returns 13 drawable ids, or 14 when hasVideo is true. The extra id goes first, so gT sits at
     * index 0 without video and at index 1 with it.
     */
    public static List<Integer> getToolNameIds(boolean hasVideo) {
        List<Integer> nameIds = new ArrayList<>();
        if (hasVideo) {
            nameIds.add(R.drawable.gV);
        }

        nameIds.add(R.drawable.gT);
        nameIds.add(R.drawable.gU);
        nameIds.add(R.drawable.gX);
        nameIds.add(R.drawable.gY);
        nameIds.add(R.drawable.gW);
        nameIds.add(R.drawable.gZ);
        nameIds.add(R.drawable.ha);
        nameIds.add(R.drawable.hs);
        nameIds.add(R.drawable.hr);
        nameIds.add(R.drawable.hq);
        nameIds.add(R.drawable.hp);
        nameIds.add(R.drawable.hn);
        nameIds.add(R.drawable.ho);
        return nameIds;
    }

    /**
     * Returns 13 items: a plain base Filter at index 0, then twelve effects, each built from the
     * context and one drawable id.
     */
    public static ArrayList<Filter> createFilterItems(Context context) {
        ArrayList<Filter> items = new ArrayList<>();

        items.add(new Filter());

        items.add(new RgEffect(context, R.drawable.be));
        items.add(new RbEffect(context, R.drawable.bd));
        items.add(new GbEffect(context, R.drawable.aY));

        items.add(new RgbEffect(context, R.drawable.bf));
        items.add(new Swirl1Effect(context, R.drawable.bi));
        items.add(new Swirl2Effect(context, R.drawable.bj));

        items.add(new SoulEffect(context, R.drawable.bh));
        items.add(new ShakeEffect(context, R.drawable.bg));
        items.add(new Pixel1Effect(context, R.drawable.aZ));
        items.add(new Pixel2Effect(context, R.drawable.ba));
        items.add(new Pixel3Effect(context, R.drawable.bb));
        items.add(new Pixel4Effect(context, R.drawable.bc));
        return items;
    }

    /**
     * Returns 13 string ids when hasVideo is false, the same count as createFilterItems returns.
     * When hasVideo is true it returns 14, with the extra id at index 0 pushing the rest down by
     * one. Unlike getToolNameIds, these are string resources.
     */
    public static List<Integer> getFilterNameIds(boolean hasVideo) {
        List<Integer> nameIds = new ArrayList<>();
        if (hasVideo) {
            nameIds.add(R.string.ek);
        }

        nameIds.add(R.string.dX);
        nameIds.add(R.string.ee);
        nameIds.add(R.string.eH);

        nameIds.add(R.string.fk);
        nameIds.add(R.string.eu);
        nameIds.add(R.string.fs);

        nameIds.add(R.string.fE);
        nameIds.add(R.string.fK);
        nameIds.add(R.string.fv);

        nameIds.add(R.string.eE);
        nameIds.add(R.string.ex);
        nameIds.add(R.string.fr);
        nameIds.add(R.string.R);
        return nameIds;
    }

    /**
     * Builds 24 entries whose first argument runs from 0 to 23 and equals the entry's index in the
     * list. Only the first three labels and position 12 are localized strings. Labels repeat
     * (three Post, two Cover) with different pairs, so a label alone does not identify an entry.
     */
    public static List<RatioEntity> getRatios(Context context) {
        List<RatioEntity> ratios = new ArrayList<>();
        // Positions 0, 1 and 2 carry the pairs (1,1), (-1,-1) and (0,0). The filtered variants
        // below tell these entries apart by width, so changing these numbers changes what each
        // variant drops.
        ratios.add(new RatioEntity(0, context.getString(R.string.el), R.drawable.ib, 1.0f, 1.0f));
        ratios.add(new RatioEntity(1, context.getString(R.string.eg), R.drawable.ic, -1.0f, -1.0f));
        ratios.add(new RatioEntity(2, context.getString(R.string.ez), R.drawable.id, 0.0f, 0.0f));

        ratios.add(new RatioEntity(3, "IG 1:1", R.drawable.if_, 1.0f, 1.0f));
        ratios.add(new RatioEntity(4, "IG 4:5", R.drawable.ig, 4.0f, 5.0f));
        ratios.add(new RatioEntity(5, "5:4", R.drawable.hV, 5.0f, 4.0f));

        ratios.add(new RatioEntity(6, "16:9", R.drawable.hP, 16.0f, 9.0f));
        ratios.add(new RatioEntity(7, "9:16", R.drawable.hW, 9.0f, 16.0f));
        ratios.add(new RatioEntity(8, "4:3", R.drawable.hU, 4.0f, 3.0f));
        ratios.add(new RatioEntity(9, "3:4", R.drawable.hT, 3.0f, 4.0f));
        ratios.add(new RatioEntity(10, "2:3", R.drawable.hR, 2.0f, 3.0f));
        ratios.add(new RatioEntity(11, "3:2", R.drawable.hS, 3.0f, 2.0f));
        // Position 12 reads the screen width and height from ScreenUtils on every call, so its
        // pair depends on the device.
        ratios.add(new RatioEntity(12, context.getString(R.string.fo), R.drawable.im, ScreenUtils.getScreenWidth(context, true), ScreenUtils.getScreenHeight(context, true)));

        // 76:135 is about 0.563, close to 9:16 (0.5625). Position 18 uses the inverse pair,
        // 135:76.
        ratios.add(new RatioEntity(13, "Ins Story", R.drawable.ih, 76.0f, 135.0f));
        ratios.add(new RatioEntity(14, "Movie", R.drawable.ii, 40.0f, 17.0f));
        ratios.add(new RatioEntity(15, "Post", R.drawable.ij, 4.0f, 3.0f));
        ratios.add(new RatioEntity(16, "Cover", R.drawable.hZ, 45.0f, 17.0f));
        ratios.add(new RatioEntity(17, "Post", R.drawable.ik, 2.0f, 3.0f));
        ratios.add(new RatioEntity(18, "Cover", R.drawable.ia, 135.0f, 76.0f));
        ratios.add(new RatioEntity(19, "Header", R.drawable.ie, 3.0f, 1.0f));
        ratios.add(new RatioEntity(20, "Post", R.drawable.il, 2.0f, 1.0f));
        ratios.add(new RatioEntity(21, "1:2", R.drawable.hQ, 1.0f, 2.0f));

        ratios.add(new RatioEntity(22, "A4", R.drawable.hX, 210.0f, 297.0f));
        ratios.add(new RatioEntity(23, "A5", R.drawable.hY, 148.0f, 210.0f));
        return ratios;
    }

    /**
     * Drops every entry with width 0 or with position 0. Among the fixed pairs this removes
     * positions 0 and 2, leaving 22 entries when the screen width is positive. Position 1, with
     * width -1, stays.
     */
    public static List<RatioEntity> getRatiosWithoutEmpty(Context context) {
        List<RatioEntity> list = getRatios(context);
        CollectionUtil.removeIf(list, new CollectionUtil.RemoveFilter<RatioEntity>() {

            @Override
            public boolean canRemove(RatioEntity item) {
                return item.getWidth() == 0f || item.getPosition() == 0;
            }
        });
        return list;
    }

    /**
     * Drops every entry whose width is 0 or below, which among the fixed pairs means positions 1
     * and 2. Position 0 is kept, leaving 22 entries when the screen width is positive.
     */
    public static List<RatioEntity> getRatiosWithoutNonPositive(Context context) {
        List<RatioEntity> list = getRatios(context);
        CollectionUtil.removeIf(list, new CollectionUtil.RemoveFilter<RatioEntity>() {

            @Override
            public boolean canRemove(RatioEntity item) {
                return item.getWidth() <= 0f;
            }
        });
        return list;
    }

    /**
     * Drops only negative widths, which among the fixed pairs means position 1, leaving 23
     * entries. Position 2, with width 0, survives here but not in the other two variants.
     */
    public static List<RatioEntity> getRatiosWithoutNegative(Context context) {
        List<RatioEntity> list = getRatios(context);
        CollectionUtil.removeIf(list, new CollectionUtil.RemoveFilter<RatioEntity>() {

            @Override
            public boolean canRemove(RatioEntity item) {
                return item.getWidth() < 0f;
            }
        });
        return list;
    }
}

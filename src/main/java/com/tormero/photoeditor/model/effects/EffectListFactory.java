/*
 * Creates and refreshes the editor's filter objects, which are keyed by integer ids, and serves
 * lists of them by type. createEffect and createBeautyEffect turn a filter's id into a new
 * instance of the class tied to that id and carry its settings across. mergeEffect and
 * mergeBeautyEffect keep an existing instance when it equals the incoming one and fall back to
 * those builders otherwise. mergeEffectLists copies adjustment values from one FilterGroup into
 * another, or clones a group through copyEffect when there is no previous one. The instance side
 * adds a cached list at type 1 on top of EffectCatalog's lists, and getIconResId maps the same
 * thumbnail ids to StringRes values.
 */
package com.tormero.photoeditor.model.effects;

import android.content.Context;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.model.filter.AdjustableFilter;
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
import com.tormero.photoeditor.model.filter.IntensityFilter;
import com.tormero.photoeditor.model.filter.SepiaFilter;
import com.tormero.photoeditor.model.filter.SharpenFilter;
import com.tormero.photoeditor.model.filter.VignetteFilter;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.filter.base.FilterGroup;
import com.tormero.photoeditor.model.filter.base.SingleTextureFilter;
import com.tormero.photoeditor.model.filter2.MultiplyBlendFilter;
import com.tormero.photoeditor.model.filter.beauty.BeautyAdvancedFilter;
import com.tormero.photoeditor.model.filter.beauty.BeautyBasicFilter;
import com.tormero.photoeditor.model.filter.beauty.BeautySmoothFilter;
import com.tormero.photoeditor.model.filter.color.BlackWhiteFilter;
import com.tormero.photoeditor.model.filter.color.BlackWhiteFilter1;
import com.tormero.photoeditor.model.filter.color.BlackWhiteFilter2;
import com.tormero.photoeditor.model.filter.color.BlackWhiteFilter3;
import com.tormero.photoeditor.model.filter.color.BlackWhiteFilter4;
import com.tormero.photoeditor.model.filter.color.InkwellFilter;
import com.tormero.photoeditor.model.filter.color.SelectiveColorFilter;
import com.tormero.photoeditor.model.filter.color.SteelFilter;
import com.tormero.photoeditor.model.filter.color.YellowingFilter;
import com.tormero.photoeditor.model.filter3.GbEffect;
import com.tormero.photoeditor.model.filter.impl.ColorItem2Filter;
import com.tormero.photoeditor.model.filter.impl.CropToolFilter;
import com.tormero.photoeditor.model.filter.impl.FrameToolFilter;
import com.tormero.photoeditor.model.filter.impl.GlowToolFilter;
import com.tormero.photoeditor.model.filter.impl.HueToolFilter;
import com.tormero.photoeditor.model.filter.impl.ImportToolFilter;
import com.tormero.photoeditor.model.filter.impl.JitterToolFilter;
import com.tormero.photoeditor.model.filter.impl.LightItem10Filter;
import com.tormero.photoeditor.model.filter.impl.LightItem12Filter;
import com.tormero.photoeditor.model.filter.impl.LightItem13Filter;
import com.tormero.photoeditor.model.filter.impl.LightItem14Filter;
import com.tormero.photoeditor.model.filter.impl.LightItem2Filter;
import com.tormero.photoeditor.model.filter.impl.LightItem3Filter;
import com.tormero.photoeditor.model.filter.impl.LightItem4Filter;
import com.tormero.photoeditor.model.filter.impl.LightItem5Filter;
import com.tormero.photoeditor.model.filter.impl.LightItem7Filter;
import com.tormero.photoeditor.model.filter.impl.LightItem8Filter;
import com.tormero.photoeditor.model.filter.impl.LightItem9Filter;
import com.tormero.photoeditor.model.filter.impl.MaskItem12Filter;
import com.tormero.photoeditor.model.filter.impl.MaskItem13Filter;
import com.tormero.photoeditor.model.filter.impl.MaskItem14Filter;
import com.tormero.photoeditor.model.filter.impl.MaskItem18Filter;
import com.tormero.photoeditor.model.filter.impl.MaskItem4Filter;
import com.tormero.photoeditor.model.filter.impl.StickerItem10Filter;
import com.tormero.photoeditor.model.filter.impl.StickerItem11Filter;
import com.tormero.photoeditor.model.filter.impl.StickerItem12Filter;
import com.tormero.photoeditor.model.filter.impl.StickerItem13Filter;
import com.tormero.photoeditor.model.filter.impl.StickerItem14Filter;
import com.tormero.photoeditor.model.filter.impl.StickerItem15Filter;
import com.tormero.photoeditor.model.filter.impl.StickerItem16Filter;
import com.tormero.photoeditor.model.filter.impl.StickerItem17Filter;
import com.tormero.photoeditor.model.filter.impl.StickerItem18Filter;
import com.tormero.photoeditor.model.filter.impl.StickerItem1Filter;
import com.tormero.photoeditor.model.filter.impl.StickerItem2Filter;
import com.tormero.photoeditor.model.filter.impl.StickerItem3Filter;
import com.tormero.photoeditor.model.filter.impl.StickerItem4Filter;
import com.tormero.photoeditor.model.filter.impl.StickerItem5Filter;
import com.tormero.photoeditor.model.filter.impl.StickerItem6Filter;
import com.tormero.photoeditor.model.filter.impl.StickerItem7Filter;
import com.tormero.photoeditor.model.filter.impl.StickerItem8Filter;
import com.tormero.photoeditor.model.filter.impl.StickerItem9Filter;
import com.tormero.photoeditor.model.filter2.AdoreFilter;
import com.tormero.photoeditor.model.filter2.BleachFilter;
import com.tormero.photoeditor.model.filter2.BlueCrushFilter;
import com.tormero.photoeditor.model.filter2.FrostedFilter;
import com.tormero.photoeditor.model.filter2.HeightLightFilter;
import com.tormero.photoeditor.model.filter2.HudsonFilter;
import com.tormero.photoeditor.model.filter2.InkFilter;
import com.tormero.photoeditor.model.filter2.InstantFilter;
import com.tormero.photoeditor.model.filter2.InterferenceFilter;
import com.tormero.photoeditor.model.filter2.InvertFilter;
import com.tormero.photoeditor.model.filter2.LogefiedFilter;
import com.tormero.photoeditor.model.filter2.LomoFilter;
import com.tormero.photoeditor.model.filter2.N1977Filter;
import com.tormero.photoeditor.model.filter2.NashvilleFilter;
import com.tormero.photoeditor.model.filter2.NoiseWarpFilter;
import com.tormero.photoeditor.model.filter2.PinkFilter;
import com.tormero.photoeditor.model.filter2.PixelizeFilter;
import com.tormero.photoeditor.model.filter2.ProcessFilter;
import com.tormero.photoeditor.model.filter2.PunchFilter;
import com.tormero.photoeditor.model.filter2.ReliefFilter;
import com.tormero.photoeditor.model.filter2.SingleTextureFilter1;
import com.tormero.photoeditor.model.filter2.SingleTextureFilter2;
import com.tormero.photoeditor.model.filter2.SketchFilter;
import com.tormero.photoeditor.model.filter2.SutroFilter;
import com.tormero.photoeditor.model.filter2.ThermalFilter;
import com.tormero.photoeditor.model.filter2.TileMosaicFilter;
import com.tormero.photoeditor.model.filter2.TrianglesFilter;
import com.tormero.photoeditor.model.filter2.VintageFilter;
import com.tormero.photoeditor.model.filter2.WashoutColorFilter;
import com.tormero.photoeditor.model.filter2.WashoutFilter;
import com.tormero.photoeditor.model.filter2.WaveFilter;
import com.tormero.photoeditor.model.filter2.YellowFilter;
import com.tormero.photoeditor.model.filter3.Pixel1Effect;
import com.tormero.photoeditor.model.filter3.Pixel2Effect;
import com.tormero.photoeditor.model.filter3.Pixel3Effect;
import com.tormero.photoeditor.model.filter3.Pixel4Effect;
import com.tormero.photoeditor.model.filter3.RbEffect;
import com.tormero.photoeditor.model.filter3.RgEffect;
import com.tormero.photoeditor.model.filter3.RgbEffect;
import com.tormero.photoeditor.model.filter3.ShaderEffect;
import com.tormero.photoeditor.model.filter3.ShakeEffect;
import com.tormero.photoeditor.model.filter3.SoulEffect;
import com.tormero.photoeditor.model.filter3.Swirl1Effect;
import com.tormero.photoeditor.model.filter3.Swirl2Effect;
import com.tormero.photoeditor.model.filter.warm.HighWarmFilter;
import com.tormero.photoeditor.model.filter.warm.NormalWarmFilter;
import com.tormero.photoeditor.model.effects.FilterParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds one list of its own at type 1 to EffectCatalog and shifts the catalog's types up by one.
 * Every merge and copy method is static, so none of them can read or change effectCache. They can
 * be called without a factory, with any Context passed in.
 */
public class EffectListFactory extends EffectCatalog {

    /**
     * Holds the type-1 list once it is built. Only buildEffectList fills it, and it is handed out
     * as is, so it lives as long as this factory. Its elements are the catalog's own filter
     * objects and not copies, because the fields are added directly. Each factory has its own
     * list.
     */
    private final ArrayList<Filter> effectCache = new ArrayList<Filter>();

    /**
     * The Context is passed only to EffectCatalog. This class keeps no reference to it, and the
     * static methods take their Context as a parameter.
     */
    public EffectListFactory(final Context context) {
        super(context);
    }

    /**
     * 从给定的effect，按照同样属性创建新的effect
     */
    private static Filter createEffect(final Filter cur, final Context context) {
        // Every branch, the final else included, assigns ret. It is therefore always set when the
        // params are applied after the chain.
        Filter ret;
        // The id is read once and compared with == against int constants from top to bottom, and
        // the first equal constant decides the class. If two constants ever held the same value,
        // the later branch could never run.
        final int id = cur.getId();
        // Each branch builds the class for one id and passes that same constant as its last
        // constructor argument, so the new object is tagged like cur. The id's name and the class
        // built need not match: blurFilterThumb builds HighWarmFilter and maskItem1Thumb builds
        // ThermalFilter. To find where a class is created, search for its constructor call, not
        // for the id name.
        if (id == AppResources.DrawableRes.blurFilterThumb) {
            ret = new HighWarmFilter(context, AppResources.DrawableRes.blurFilterThumb);
        } else if (id == AppResources.DrawableRes.colorFilterThumb) {
            ret = new NormalWarmFilter(context, AppResources.DrawableRes.colorFilterThumb);
        } else if (id == AppResources.DrawableRes.cropToolThumb) {
            // Every tool branch here uses the same two-argument form, context first and then the
            // id. The crop, frame, glow, hue, import and jitter tools build classes from the impl
            // package.
            ret = new CropToolFilter(context, AppResources.DrawableRes.cropToolThumb);
        } else if (id == AppResources.DrawableRes.drawToolThumb) {
            // drawToolThumb, eraseToolThumb, kaleidoToolThumb, lensToolThumb, mosaicToolThumb and
            // noiseToolThumb build classes from the filter2 package. The imports show which
            // package each class comes from.
            ret = new YellowFilter(context, AppResources.DrawableRes.drawToolThumb);
        } else if (id == AppResources.DrawableRes.eraseToolThumb) {
            ret = new N1977Filter(context, AppResources.DrawableRes.eraseToolThumb);
        } else if (id == AppResources.DrawableRes.frameToolThumb) {
            ret = new FrameToolFilter(context, AppResources.DrawableRes.frameToolThumb);
        } else if (id == AppResources.DrawableRes.glowToolThumb) {
            ret = new GlowToolFilter(context, AppResources.DrawableRes.glowToolThumb);
        } else if (id == AppResources.DrawableRes.hueToolThumb) {
            ret = new HueToolFilter(context, AppResources.DrawableRes.hueToolThumb);
        } else if (id == AppResources.DrawableRes.importToolThumb) {
            ret = new ImportToolFilter(context, AppResources.DrawableRes.importToolThumb);
        } else if (id == AppResources.DrawableRes.jitterToolThumb) {
            ret = new JitterToolFilter(context, AppResources.DrawableRes.jitterToolThumb);
        } else if (id == AppResources.DrawableRes.kaleidoToolThumb) {
            ret = new NashvilleFilter(context, AppResources.DrawableRes.kaleidoToolThumb);
        } else if (id == AppResources.DrawableRes.lensToolThumb) {
            ret = new LomoFilter(context, AppResources.DrawableRes.lensToolThumb);
        } else if (id == AppResources.DrawableRes.mosaicToolThumb) {
            ret = new PinkFilter(context, AppResources.DrawableRes.mosaicToolThumb);
        } else if (id == AppResources.DrawableRes.noiseToolThumb) {
            ret = new HudsonFilter(context, AppResources.DrawableRes.noiseToolThumb);
        } else if (id == AppResources.DrawableRes.fxOneThumb) {
            // fxOneThumb is the only fx id built with BeautySmoothFilter. fxTwo to fxTwelve use
            // the two parameterised beauty classes below, so most of the fx ids differ only in the
            // numbers passed.
            ret = new BeautySmoothFilter(context, AppResources.DrawableRes.fxOneThumb);
        } else if (id == AppResources.DrawableRes.fxTwoThumb) {
            // The two BeautyBasicFilter entries differ only in this int, 5 here and 3 for fxThree.
            ret = new BeautyBasicFilter(context, 5, AppResources.DrawableRes.fxTwoThumb);
        } else if (id == AppResources.DrawableRes.fxThreeThumb) {
            // This method never checks that the int matches the id. Swapping 3 and 5 between the
            // two branches would keep both ids and change both effects.
            ret = new BeautyBasicFilter(context, 3, AppResources.DrawableRes.fxThreeThumb);
        } else if (id == AppResources.DrawableRes.fxFourThumb) {
            // The nine BeautyAdvancedFilter entries differ only in their four floats. The first
            // two are 0.33f and 0.63f except for fxEight, which has 0.3f second, and fxNine, which has
            // 0.0f and 0.99f. For example, fxTen and fxEleven share 0.33f, 0.63f and a last value of 0f, and
            // differ only in the third value, 0.4f against 1.0f.
            ret = new BeautyAdvancedFilter(context, 0.33F, 0.63F, 0.4F, 0.35F, AppResources.DrawableRes.fxFourThumb);
        } else if (id == AppResources.DrawableRes.fxFiveThumb) {
            ret = new BeautyAdvancedFilter(context, 0.33F, 0.63F, 0.4F, 0.6F, AppResources.DrawableRes.fxFiveThumb);
        } else if (id == AppResources.DrawableRes.fxSixThumb) {
            ret = new BeautyAdvancedFilter(context, 0.33F, 0.63F, 0.7F, 0.35F, AppResources.DrawableRes.fxSixThumb);
        } else if (id == AppResources.DrawableRes.fxSevenThumb) {
            ret = new BeautyAdvancedFilter(context, 0.33F, 0.63F, 0.7F, 0.6F, AppResources.DrawableRes.fxSevenThumb);
        } else if (id == AppResources.DrawableRes.fxEightThumb) {
            ret = new BeautyAdvancedFilter(context, 0.33F, 0.3F, 0.7F, 0.6F, AppResources.DrawableRes.fxEightThumb);
        } else if (id == AppResources.DrawableRes.fxNineThumb) {
            ret = new BeautyAdvancedFilter(context, 0.0F, 0.99F, 0.7F, 0.6F, AppResources.DrawableRes.fxNineThumb);
        } else if (id == AppResources.DrawableRes.fxTenThumb) {
            ret = new BeautyAdvancedFilter(context, 0.33F, 0.63F, 0.4F, 0.0F, AppResources.DrawableRes.fxTenThumb);
        } else if (id == AppResources.DrawableRes.fxElevenThumb) {
            ret = new BeautyAdvancedFilter(context, 0.33F, 0.63F, 1.0F, 0.0F, AppResources.DrawableRes.fxElevenThumb);
        } else if (id == AppResources.DrawableRes.fxTwelveThumb) {
            // fxTwelve keeps fxFour's third value, 0.4f, and raises the last one from fxFour's
            // 0.35f to 1.0f. It is the only entry whose last value is 1.0f.
            ret = new BeautyAdvancedFilter(context, 0.33F, 0.63F, 0.4F, 1.0F, AppResources.DrawableRes.fxTwelveThumb);
        } else if (id == AppResources.DrawableRes.textItem1Thumb) {
            // The first four multiply-blend entries take a DrawableIds texture with 200. The rest
            // take a DrawableRes texture with 100. When adding one, keep the texture source and
            // the number paired as in its group.
            ret = new MultiplyBlendFilter(context, AppResources.DrawableIds.textItem1Texture, 200, AppResources.DrawableRes.textItem1Thumb);
        }
        else if (id == AppResources.DrawableRes.textItem2Thumb) {
            ret = new MultiplyBlendFilter(context, AppResources.DrawableIds.textItem2Texture, 200, AppResources.DrawableRes.textItem2Thumb);
        }
        else if (id == AppResources.DrawableRes.textItem3Thumb) {
            ret = new MultiplyBlendFilter(context, AppResources.DrawableIds.textItem3Texture, 200, AppResources.DrawableRes.textItem3Thumb);
        }
        else if (id == AppResources.DrawableRes.textItem4Thumb) {
            ret = new MultiplyBlendFilter(context, AppResources.DrawableIds.textItem4Texture, 200, AppResources.DrawableRes.textItem4Thumb);
        }
        else if (id == AppResources.DrawableRes.textItem6Thumb) {
            // textItem6 is tested before textItem5. Each test is an exact int match, so the order
            // only decides which comparison runs first, not which object comes back, provided the
            // two ids differ.
            ret = new MultiplyBlendFilter(context, AppResources.DrawableRes.textItem6Texture, 100, AppResources.DrawableRes.textItem6Thumb);
        }
        else if (id == AppResources.DrawableRes.textItem5Thumb) {
            ret = new MultiplyBlendFilter(context, AppResources.DrawableRes.textItem5Texture, 100, AppResources.DrawableRes.textItem5Thumb);
        }
        else if (id == AppResources.DrawableRes.textItem7Thumb) {
            ret = new MultiplyBlendFilter(context, AppResources.DrawableRes.textItem7Texture, 100, AppResources.DrawableRes.textItem7Thumb);
        }
        else if (id == AppResources.DrawableRes.textItem8Thumb) {
            ret = new MultiplyBlendFilter(context, AppResources.DrawableRes.textItem8Texture, 100, AppResources.DrawableRes.textItem8Thumb);
        }
        else if (id == AppResources.DrawableRes.textItem9Thumb) {
            ret = new MultiplyBlendFilter(context, AppResources.DrawableRes.textItem9Texture, 100, AppResources.DrawableRes.textItem9Thumb);
        }
        else if (id == AppResources.DrawableRes.textItem10Thumb) {
            ret = new MultiplyBlendFilter(context, AppResources.DrawableRes.textItem10Texture, 100, AppResources.DrawableRes.textItem10Thumb);
        }
        else if (id == AppResources.DrawableRes.textItem11Thumb) {
            ret = new MultiplyBlendFilter(context, AppResources.DrawableRes.textItem11Texture, 100, AppResources.DrawableRes.textItem11Thumb);
        }
        else if (id == AppResources.DrawableRes.textItem12Thumb) {
            ret = new MultiplyBlendFilter(context, AppResources.DrawableRes.textItem12Texture, 100, AppResources.DrawableRes.textItem12Thumb);
        }
        else if (id == AppResources.DrawableRes.textItem13Thumb) {
            ret = new MultiplyBlendFilter(context, AppResources.DrawableRes.textItem13Texture, 100, AppResources.DrawableRes.textItem13Thumb);
        }
        else if (id == AppResources.DrawableRes.textItem14Thumb) {
            ret = new MultiplyBlendFilter(context, AppResources.DrawableRes.textItem14Texture, 100, AppResources.DrawableRes.textItem14Thumb);
        }
        else if (id == AppResources.DrawableRes.textItem15Thumb) {
            ret = new MultiplyBlendFilter(context, AppResources.DrawableRes.textItem15Texture, 100, AppResources.DrawableRes.textItem15Thumb);
        }
        else if (id == AppResources.DrawableRes.textItem16Thumb) {
            ret = new MultiplyBlendFilter(context, AppResources.DrawableRes.textItem16Texture, 100, AppResources.DrawableRes.textItem16Thumb);
        }
        else if (id == AppResources.DrawableRes.textItem17Thumb) {
            ret = new MultiplyBlendFilter(context, AppResources.DrawableRes.textItem17Texture, 100, AppResources.DrawableRes.textItem17Thumb);
        }
        else if (id == AppResources.DrawableRes.textItem18Thumb) {
            // textItem18 closes the multiply-blend group. Each sticker id after it builds the
            // StickerItem class with the same number, so stickerItem7Thumb builds
            // StickerItem7Filter, and all eighteen use the context-then-id form.
            ret = new MultiplyBlendFilter(context, AppResources.DrawableRes.textItem18Texture, 100, AppResources.DrawableRes.textItem18Thumb);
        } else if (id == AppResources.DrawableRes.stickerItem1Thumb) {
            ret = new StickerItem1Filter(context, AppResources.DrawableRes.stickerItem1Thumb);
        } else if (id == AppResources.DrawableRes.stickerItem2Thumb) {
            ret = new StickerItem2Filter(context, AppResources.DrawableRes.stickerItem2Thumb);
        } else if (id == AppResources.DrawableRes.stickerItem3Thumb) {
            ret = new StickerItem3Filter(context, AppResources.DrawableRes.stickerItem3Thumb);
        } else if (id == AppResources.DrawableRes.stickerItem4Thumb) {
            ret = new StickerItem4Filter(context, AppResources.DrawableRes.stickerItem4Thumb);
        } else if (id == AppResources.DrawableRes.stickerItem5Thumb) {
            ret = new StickerItem5Filter(context, AppResources.DrawableRes.stickerItem5Thumb);
        } else if (id == AppResources.DrawableRes.stickerItem6Thumb) {
            ret = new StickerItem6Filter(context, AppResources.DrawableRes.stickerItem6Thumb);
        } else if (id == AppResources.DrawableRes.stickerItem7Thumb) {
            ret = new StickerItem7Filter(context, AppResources.DrawableRes.stickerItem7Thumb);
        } else if (id == AppResources.DrawableRes.stickerItem8Thumb) {
            ret = new StickerItem8Filter(context, AppResources.DrawableRes.stickerItem8Thumb);
        } else if (id == AppResources.DrawableRes.stickerItem9Thumb) {
            ret = new StickerItem9Filter(context, AppResources.DrawableRes.stickerItem9Thumb);
        } else if (id == AppResources.DrawableRes.stickerItem10Thumb) {
            ret = new StickerItem10Filter(context, AppResources.DrawableRes.stickerItem10Thumb);
        } else if (id == AppResources.DrawableRes.stickerItem11Thumb) {
            ret = new StickerItem11Filter(context, AppResources.DrawableRes.stickerItem11Thumb);
        } else if (id == AppResources.DrawableRes.stickerItem12Thumb) {
            ret = new StickerItem12Filter(context, AppResources.DrawableRes.stickerItem12Thumb);
        } else if (id == AppResources.DrawableRes.stickerItem13Thumb) {
            ret = new StickerItem13Filter(context, AppResources.DrawableRes.stickerItem13Thumb);
        } else if (id == AppResources.DrawableRes.stickerItem14Thumb) {
            ret = new StickerItem14Filter(context, AppResources.DrawableRes.stickerItem14Thumb);
        } else if (id == AppResources.DrawableRes.stickerItem15Thumb) {
            ret = new StickerItem15Filter(context, AppResources.DrawableRes.stickerItem15Thumb);
        } else if (id == AppResources.DrawableRes.stickerItem16Thumb) {
            ret = new StickerItem16Filter(context, AppResources.DrawableRes.stickerItem16Thumb);
        } else if (id == AppResources.DrawableRes.stickerItem17Thumb) {
            ret = new StickerItem17Filter(context, AppResources.DrawableRes.stickerItem17Thumb);
        } else if (id == AppResources.DrawableRes.stickerItem18Thumb) {
            // stickerItem18 is the last sticker. From here the border and shape ids switch to the
            // base SingleTextureFilter and its texture-first argument order.
            ret = new StickerItem18Filter(context, AppResources.DrawableRes.stickerItem18Thumb);
        } else if (id == AppResources.DrawableRes.borderItem1Thumb) {
            // SingleTextureFilter takes the texture id first and the context second, unlike the
            // other constructors here.
            ret = new SingleTextureFilter(AppResources.DrawableIds.borderItem1Texture, context, AppResources.DrawableRes.borderItem1Thumb);
        } else if (id == AppResources.DrawableRes.borderItem2Thumb) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.borderItem2Texture, context, AppResources.DrawableRes.borderItem2Thumb);
        } else if (id == AppResources.DrawableRes.borderItem3Thumb) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.borderItem3Texture, context, AppResources.DrawableRes.borderItem3Thumb);
        } else if (id == AppResources.DrawableRes.borderItem4Thumb) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.borderItem4Texture, context, AppResources.DrawableRes.borderItem4Thumb);
        } else if (id == AppResources.DrawableRes.borderItem5Thumb) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.borderItem5Texture, context, AppResources.DrawableRes.borderItem5Thumb);
        } else if (id == AppResources.DrawableRes.borderItem6Thumb) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.borderItem6Texture, context, AppResources.DrawableRes.borderItem6Thumb);
        } else if (id == AppResources.DrawableRes.borderItem7Thumb) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.borderItem7Texture, context, AppResources.DrawableRes.borderItem7Thumb);
        } else if (id == AppResources.DrawableRes.borderItem8Thumb) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.borderItem8Texture, context, AppResources.DrawableRes.borderItem8Thumb);
        } else if (id == AppResources.DrawableRes.borderItem9Thumb) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.borderItem9Texture, context, AppResources.DrawableRes.borderItem9Thumb);
        } else if (id == AppResources.DrawableRes.borderItem10Thumb) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.borderItem10Texture, context, AppResources.DrawableRes.borderItem10Thumb);
        } else if (id == AppResources.DrawableRes.borderItem11Thumb) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.borderItem11Texture, context, AppResources.DrawableRes.borderItem11Thumb);
        } else if (id == AppResources.DrawableRes.borderItem12Thumb) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.borderItem12Texture, context, AppResources.DrawableRes.borderItem12Thumb);
        } else if (id == AppResources.DrawableRes.borderItem13Thumb) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.borderItem13Texture, context, AppResources.DrawableRes.borderItem13Thumb);
        } else if (id == AppResources.DrawableRes.borderItem14Thumb) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.borderItem14Texture, context, AppResources.DrawableRes.borderItem14Thumb);
        } else if (id == AppResources.DrawableRes.borderItem15Thumb) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.borderItem15Texture, context, AppResources.DrawableRes.borderItem15Thumb);
        } else if (id == AppResources.DrawableRes.borderItem16Thumb) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.borderItem16Texture, context, AppResources.DrawableRes.borderItem16Thumb);
        } else if (id == AppResources.DrawableRes.shapeItem1Thumb) {
            // The shape ids reuse SingleTextureFilter in the same argument order as the borders.
            // Each takes the DrawableIds texture whose number matches its thumbnail, so
            // shapeItem9Thumb pairs with shapeItem9Texture.
            ret = new SingleTextureFilter(AppResources.DrawableIds.shapeItem1Texture, context, AppResources.DrawableRes.shapeItem1Thumb);
        } else if (id == AppResources.DrawableRes.shapeItem2Thumb) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.shapeItem2Texture, context, AppResources.DrawableRes.shapeItem2Thumb);
        } else if (id == AppResources.DrawableRes.shapeItem3Thumb) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.shapeItem3Texture, context, AppResources.DrawableRes.shapeItem3Thumb);
        } else if (id == AppResources.DrawableRes.shapeItem4Thumb) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.shapeItem4Texture, context, AppResources.DrawableRes.shapeItem4Thumb);
        } else if (id == AppResources.DrawableRes.shapeItem5Thumb) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.shapeItem5Texture, context, AppResources.DrawableRes.shapeItem5Thumb);
        } else if (id == AppResources.DrawableRes.shapeItem6Thumb) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.shapeItem6Texture, context, AppResources.DrawableRes.shapeItem6Thumb);
        } else if (id == AppResources.DrawableRes.shapeItem7Thumb) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.shapeItem7Texture, context, AppResources.DrawableRes.shapeItem7Thumb);
        } else if (id == AppResources.DrawableRes.shapeItem8Thumb) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.shapeItem8Texture, context, AppResources.DrawableRes.shapeItem8Thumb);
        } else if (id == AppResources.DrawableRes.shapeItem9Thumb) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.shapeItem9Texture, context, AppResources.DrawableRes.shapeItem9Thumb);
        } else if (id == AppResources.DrawableRes.shapeItem10Thumb) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.shapeItem10Texture, context, AppResources.DrawableRes.shapeItem10Thumb);
        } else if (id == AppResources.DrawableRes.shapeItem11Thumb) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.shapeItem11Texture, context, AppResources.DrawableRes.shapeItem11Thumb);
        } else if (id == AppResources.DrawableRes.shapeItem12Thumb) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.shapeItem12Texture, context, AppResources.DrawableRes.shapeItem12Thumb);
        } else if (id == AppResources.DrawableRes.shapeItem13Thumb) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.shapeItem13Texture, context, AppResources.DrawableRes.shapeItem13Thumb);
        } else if (id == AppResources.DrawableRes.shapeItem14Thumb) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.shapeItem14Texture, context, AppResources.DrawableRes.shapeItem14Thumb);
        } else if (id == AppResources.DrawableRes.maskItem1Thumb) {
            // Among the mask ids, only maskItem4, 12, 13, 14 and 18 build a MaskItem class from
            // impl. The other thirteen build filter2 classes whose names do not follow the id's
            // number.
            ret = new ThermalFilter(context, AppResources.DrawableRes.maskItem1Thumb);
        } else if (id == AppResources.DrawableRes.maskItem2Thumb) {
            ret = new InkFilter(context, AppResources.DrawableRes.maskItem2Thumb);
        } else if (id == AppResources.DrawableRes.maskItem3Thumb) {
            ret = new ReliefFilter(context, AppResources.DrawableRes.maskItem3Thumb);
        } else if (id == AppResources.DrawableRes.maskItem4Thumb) {
            ret = new MaskItem4Filter(context, AppResources.DrawableRes.maskItem4Thumb);
        } else if (id == AppResources.DrawableRes.maskItem5Thumb) {
            ret = new FrostedFilter(context, AppResources.DrawableRes.maskItem5Thumb);
        } else if (id == AppResources.DrawableRes.maskItem6Thumb) {
            ret = new PixelizeFilter(context, AppResources.DrawableRes.maskItem6Thumb);
        } else if (id == AppResources.DrawableRes.maskItem7Thumb) {
            ret = new TileMosaicFilter(context, AppResources.DrawableRes.maskItem7Thumb);
        } else if (id == AppResources.DrawableRes.maskItem8Thumb) {
            ret = new NoiseWarpFilter(context, AppResources.DrawableRes.maskItem8Thumb);
        } else if (id == AppResources.DrawableRes.maskItem9Thumb) {
            ret = new TrianglesFilter(context, AppResources.DrawableRes.maskItem9Thumb);
        } else if (id == AppResources.DrawableRes.maskItem10Thumb) {
            ret = new LogefiedFilter(context, AppResources.DrawableRes.maskItem10Thumb);
        } else if (id == AppResources.DrawableRes.maskItem11Thumb) {
            ret = new WaveFilter(context, AppResources.DrawableRes.maskItem11Thumb);
        } else if (id == AppResources.DrawableRes.maskItem12Thumb) {
            ret = new MaskItem12Filter(context, AppResources.DrawableRes.maskItem12Thumb);
        } else if (id == AppResources.DrawableRes.maskItem13Thumb) {
            ret = new MaskItem13Filter(context, AppResources.DrawableRes.maskItem13Thumb);
        } else if (id == AppResources.DrawableRes.maskItem14Thumb) {
            ret = new MaskItem14Filter(context, AppResources.DrawableRes.maskItem14Thumb);
        } else if (id == AppResources.DrawableRes.maskItem15Thumb) {
            ret = new InvertFilter(context, AppResources.DrawableRes.maskItem15Thumb);
        } else if (id == AppResources.DrawableRes.maskItem16Thumb) {
            ret = new InterferenceFilter(context, AppResources.DrawableRes.maskItem16Thumb);
        } else if (id == AppResources.DrawableRes.maskItem17Thumb) {
            ret = new SketchFilter(context, AppResources.DrawableRes.maskItem17Thumb);
        } else if (id == AppResources.DrawableRes.maskItem18Thumb) {
            // MaskItem18Filter is the only named class here that gets no Context, only the id. A
            // change that gives it one must also change this call.
            ret = new MaskItem18Filter(AppResources.DrawableRes.maskItem18Thumb);
        } else if (id == AppResources.DrawableRes.glitchItem1Thumb) {
            // Every glitch id builds a class from the color package. The BlackWhite ones are
            // numbered one behind the ids: glitchItem2 builds BlackWhiteFilter1 and glitchItem5
            // builds BlackWhiteFilter4.
            ret = new BlackWhiteFilter(context, AppResources.DrawableRes.glitchItem1Thumb);
        } else if (id == AppResources.DrawableRes.glitchItem2Thumb) {
            ret = new BlackWhiteFilter1(context, AppResources.DrawableRes.glitchItem2Thumb);
        } else if (id == AppResources.DrawableRes.glitchItem3Thumb) {
            ret = new BlackWhiteFilter2(context, AppResources.DrawableRes.glitchItem3Thumb);
        } else if (id == AppResources.DrawableRes.glitchItem4Thumb) {
            ret = new BlackWhiteFilter3(context, AppResources.DrawableRes.glitchItem4Thumb);
        } else if (id == AppResources.DrawableRes.glitchItem5Thumb) {
            ret = new BlackWhiteFilter4(context, AppResources.DrawableRes.glitchItem5Thumb);
        } else if (id == AppResources.DrawableRes.glitchItem6Thumb) {
            ret = new SteelFilter(context, AppResources.DrawableRes.glitchItem6Thumb);
        } else if (id == AppResources.DrawableRes.glitchItem7Thumb) {
            ret = new InkwellFilter(context, AppResources.DrawableRes.glitchItem7Thumb);
        } else if (id == AppResources.DrawableRes.glitchItem8Thumb) {
            ret = new YellowingFilter(context, AppResources.DrawableRes.glitchItem8Thumb);
        } else if (id == AppResources.DrawableRes.glitchItem9Thumb) {
            ret = new SelectiveColorFilter(context, AppResources.DrawableRes.glitchItem9Thumb);
        } else if (id == AppResources.DrawableRes.lightItem1Thumb) {
            // lightItem1 builds HeightLightFilter and lightItem6 builds SutroFilter, both from
            // filter2. Light ids 2 to 15 otherwise use LightItem classes from impl, and several of
            // those classes are shared by two ids.
            ret = new HeightLightFilter(context, AppResources.DrawableRes.lightItem1Thumb);
        } else if (id == AppResources.DrawableRes.lightItem2Thumb) {
            ret = new LightItem2Filter(context, AppResources.DrawableRes.lightItem2Thumb);
        } else if (id == AppResources.DrawableRes.lightItem3Thumb) {
            ret = new LightItem3Filter(context, AppResources.DrawableRes.lightItem3Thumb);
        } else if (id == AppResources.DrawableRes.lightItem4Thumb) {
            ret = new LightItem4Filter(context, AppResources.DrawableRes.lightItem4Thumb);
        } else if (id == AppResources.DrawableRes.lightItem5Thumb) {
            ret = new LightItem5Filter(context, AppResources.DrawableRes.lightItem5Thumb);
        } else if (id == AppResources.DrawableRes.lightItem6Thumb) {
            ret = new SutroFilter(context, AppResources.DrawableRes.lightItem6Thumb);
        } else if (id == AppResources.DrawableRes.lightItem7Thumb) {
            ret = new LightItem7Filter(context, AppResources.DrawableRes.lightItem7Thumb);
        } else if (id == AppResources.DrawableRes.lightItem8Thumb) {
            ret = new LightItem8Filter(context, AppResources.DrawableRes.lightItem8Thumb);
        } else if (id == AppResources.DrawableRes.lightItem9Thumb) {
            ret = new LightItem9Filter(context, AppResources.DrawableRes.lightItem9Thumb);
        } else if (id == AppResources.DrawableRes.lightItem10Thumb) {
            // lightItem10 and lightItem11 both build LightItem10Filter and differ only in the float,
            // 0.85098f against 0.1f.
            ret = new LightItem10Filter(context, 0.85098F, AppResources.DrawableRes.lightItem10Thumb);
        } else if (id == AppResources.DrawableRes.lightItem11Thumb) {
            ret = new LightItem10Filter(context, 0.1F, AppResources.DrawableRes.lightItem11Thumb);
        } else if (id == AppResources.DrawableRes.lightItem12Thumb) {
            ret = new LightItem12Filter(context, AppResources.DrawableRes.lightItem12Thumb);
        } else if (id == AppResources.DrawableRes.lightItem13Thumb) {
            ret = new LightItem13Filter(context, AppResources.DrawableRes.lightItem13Thumb);
        } else if (id == AppResources.DrawableRes.lightItem14Thumb) {
            // lightItem14 and lightItem15 both build LightItem14Filter and differ only in the float,
            // 0.15f against 0.8f.
            ret = new LightItem14Filter(context, 0.15F, AppResources.DrawableRes.lightItem14Thumb);
        } else if (id == AppResources.DrawableRes.lightItem15Thumb) {
            ret = new LightItem14Filter(context, 0.8F, AppResources.DrawableRes.lightItem15Thumb);
        } else if (id == AppResources.DrawableRes.lightItem16Thumb) {
            // lightItem16 and lightItem17 build the filter2 classes SingleTextureFilter1 and
            // SingleTextureFilter2. These take the usual context-then-id order, unlike the base
            // SingleTextureFilter used for borders and shapes.
            ret = new SingleTextureFilter1(context, AppResources.DrawableRes.lightItem16Thumb);
        } else if (id == AppResources.DrawableRes.lightItem17Thumb) {
            ret = new SingleTextureFilter2(context, AppResources.DrawableRes.lightItem17Thumb);
        } else if (id == AppResources.DrawableRes.colorItem1Thumb) {
            // Every color id builds a filter2 class except colorItem2, which builds
            // ColorItem2Filter from impl. All ten pass only the context and their own id.
            ret = new AdoreFilter(context, AppResources.DrawableRes.colorItem1Thumb);
        } else if (id == AppResources.DrawableRes.colorItem2Thumb) {
            ret = new ColorItem2Filter(context, AppResources.DrawableRes.colorItem2Thumb);
        } else if (id == AppResources.DrawableRes.colorItem3Thumb) {
            ret = new VintageFilter(context, AppResources.DrawableRes.colorItem3Thumb);
        } else if (id == AppResources.DrawableRes.colorItem4Thumb) {
            ret = new WashoutFilter(context, AppResources.DrawableRes.colorItem4Thumb);
        } else if (id == AppResources.DrawableRes.colorItem5Thumb) {
            ret = new WashoutColorFilter(context, AppResources.DrawableRes.colorItem5Thumb);
        } else if (id == AppResources.DrawableRes.colorItem6Thumb) {
            ret = new BleachFilter(context, AppResources.DrawableRes.colorItem6Thumb);
        } else if (id == AppResources.DrawableRes.colorItem7Thumb) {
            ret = new BlueCrushFilter(context, AppResources.DrawableRes.colorItem7Thumb);
        } else if (id == AppResources.DrawableRes.colorItem8Thumb) {
            ret = new InstantFilter(context, AppResources.DrawableRes.colorItem8Thumb);
        } else if (id == AppResources.DrawableRes.colorItem9Thumb) {
            ret = new ProcessFilter(context, AppResources.DrawableRes.colorItem9Thumb);
        } else if (id == AppResources.DrawableRes.colorItem10Thumb) {
            ret = new PunchFilter(context, AppResources.DrawableRes.colorItem10Thumb);
        } else {
            // An id not listed above, including any tested only in createBeautyEffect, falls back
            // to a plain Filter built with no id argument. An effect left out of this chain
            // therefore still yields an object, but not one of its own class.
            ret = new Filter();
        }
        // Placed after the chain so that every branch, the fallback included, receives cur's
        // params. A new branch needs no setParams call of its own.
        ret.setParams(cur.getParams());
        // The result is always a new object and never cur itself. mergeEffect relies on this to
        // give its caller a fresh instance whenever the previous one differs.
        return ret;
    }

    /**
     * 用新的effect对象更新已经存在的effect对象
     */
    public static Filter mergeEffect(final Filter preEffect, final Filter curEffect, final Context context) {
        // Whether the two count as the same is decided by Filter.equals. The null test covers only
        // preEffect. A null curEffect passes this line but then fails in createEffect at
        // cur.getId(), so curEffect must be non-null.
        final boolean sameEffect = (preEffect != null) && preEffect.equals(curEffect);
        if (sameEffect) {
            // The existing object is kept and only its params are replaced. Anything already
            // holding preEffect sees the new values, and no new object is created.
            preEffect.setParams(curEffect.getParams());
            return preEffect;
        }
        // When the two differ or preEffect is null, preEffect is not part of the result. A new
        // object of the class tied to curEffect's id is built and given curEffect's params.
        return createEffect(curEffect, context);
    }

    /**
     * 把新列表中相同effect的值写入已有列表；没有已有列表时，复制新列表中的每个effect
     */
    public static Filter mergeEffectLists(final FilterGroup preList, final FilterGroup curList, final Context context) {
        // Assigned exactly once on each path, either to preList itself or to a new group.
        final Filter ret;
        // With a previous group, the merge happens in place: preList's filters are updated and
        // preList is returned, and no filter is added or removed. Without one, the result is a new
        // group of copies, and curList's own filters are never placed in it.
        if (preList != null) {
            // The loop names are reversed: curEffect walks preList and preEffect walks curList.
            // Values therefore flow from the inner variable into the outer one, that is, from the
            // new list into the old.
            for (final Filter curEffect : preList.getFilters()) {
                // Every pair is compared, so the work grows with the product of the two sizes. If
                // several curList entries equal the same preList entry, each match overwrites the
                // last one and the last match in curList's order wins.
                for (final Filter preEffect : curList.getFilters()) {
                    if (curEffect.equals(preEffect)) {
                        // The type is tested on the preList filter but the cast is applied to the
                        // curList filter. Two equal filters must therefore both be
                        // AdjustableFilter or both IntensityFilter, or the cast throws
                        // ClassCastException. A filter that is both gets only its level, because
                        // this branch is tested first.
                        if (curEffect instanceof AdjustableFilter) {
                            ((AdjustableFilter) curEffect).setLevel(
                                    ((AdjustableFilter) preEffect).getLevel());
                        } else if (curEffect instanceof IntensityFilter) {
                            ((IntensityFilter) curEffect).setIntensity(
                                    ((IntensityFilter) preEffect).getIntensity());
                        }
                    }
                }
            }
            // For example, take preList holding A with level 10 and B with intensity 0.2, and
            // curList holding A with level 40 and C. A becomes level 40, B keeps 0.2, C is
            // ignored, and the same preList object is returned.
            ret = preList;
        } else {
            // Each filter of curList is rebuilt by copyEffect, so later changes to the returned
            // group's filters leave curList's filters alone. The order of curList is kept.
            final List<Filter> newList = new ArrayList<Filter>();
            for (final Filter t : curList.getFilters()) {
                newList.add(copyEffect(t, context));
            }
            // A fresh group wraps the new list. From this point it shares no filter objects with
            // curList.
            ret = new FilterGroup(newList);
        }

        // Callers get either the very preList they passed or a new group. A reference comparison
        // with preList shows which path ran.
        return ret;
    }

    /**
     * 从给定的effect，按照同样属性创建新的effect
     */
    private static Filter createBeautyEffect(
            final Filter cur, final Context context) {
        // As in createEffect, every branch below assigns ret, so it is set before the intensity or
        // params step.
        Filter ret;
        // The id is read once and matched exactly, and the first equal constant wins.
        final int id = cur.getId();
        // Each branch passes the constant it compared against, so the new object carries cur's id
        // and copying it again picks the same branch. All twelve use the context-then-id form.
        if (id == AppResources.DrawableRes.bf) {
            ret = new RgbEffect(context, AppResources.DrawableRes.bf);
        } else if (id == AppResources.DrawableRes.bd) {
            ret = new RbEffect(context, AppResources.DrawableRes.bd);
        } else if (id == AppResources.DrawableRes.aY) {
            ret = new GbEffect(context, AppResources.DrawableRes.aY);
        } else if (id == AppResources.DrawableRes.be) {
            ret = new RgEffect(context, AppResources.DrawableRes.be);
        } else if (id == AppResources.DrawableRes.bi) {
            ret = new Swirl1Effect(context, AppResources.DrawableRes.bi);
        } else if (id == AppResources.DrawableRes.bj) {
            ret = new Swirl2Effect(context, AppResources.DrawableRes.bj);
        } else if (id == AppResources.DrawableRes.bh) {
            ret = new SoulEffect(context, AppResources.DrawableRes.bh);
        } else if (id == AppResources.DrawableRes.bg) {
            ret = new ShakeEffect(context, AppResources.DrawableRes.bg);
        } else if (id == AppResources.DrawableRes.aZ) {
            ret = new Pixel1Effect(context, AppResources.DrawableRes.aZ);
        } else if (id == AppResources.DrawableRes.ba) {
            ret = new Pixel2Effect(context, AppResources.DrawableRes.ba);
        } else if (id == AppResources.DrawableRes.bb) {
            ret = new Pixel3Effect(context, AppResources.DrawableRes.bb);
        } else if (id == AppResources.DrawableRes.bc) {
            ret = new Pixel4Effect(context, AppResources.DrawableRes.bc);
        } else {
            // An id outside these twelve gives a plain Filter. That object takes the params path
            // below instead of the intensity path, because it is not a ShaderEffect.
            ret = new Filter();
        }

        // A known id gives a ShaderEffect, and cur is then cast to ShaderEffect to read its
        // intensity. A cur whose id matches one of these branches must therefore be a
        // ShaderEffect. The fallback plain Filter takes the ordinary params instead.
        if (ret instanceof ShaderEffect) {
            ((ShaderEffect) ret).applyIntensity(((ShaderEffect) cur).getIntensity());
        } else {
            ret.setParams(cur.getParams());
        }

        // Always a new object and never cur, which mergeBeautyEffect returns whenever the previous
        // effect differs.
        return ret;
    }

    /**
     * 用新的effect对象更新已经存在的effect对象
     */
    public static Filter mergeBeautyEffect(
            final Filter preEffect, final Filter curEffect, final Context context) {
        // The same rule as mergeEffect: equality is decided by Filter.equals, a null preEffect
        // means building afresh, and curEffect must be non-null for the build in
        // createBeautyEffect.
        final boolean sameEffect = (preEffect != null) && preEffect.equals(curEffect);

        if (sameEffect) {
            // The test is on curEffect while the cast is on preEffect. Because the two are equal
            // they are expected to share a class, and a preEffect that is not a ShaderEffect would
            // throw ClassCastException here.
            if (curEffect instanceof ShaderEffect) {
                ((ShaderEffect) preEffect).applyIntensity(
                        ((ShaderEffect) curEffect).getIntensity());
            } else {
                // Filters that are not ShaderEffect keep using params, matching mergeEffect, so
                // one call can serve both kinds.
                preEffect.setParams(curEffect.getParams());
            }
            // The same object the caller passed comes back, now carrying curEffect's intensity or
            // params.
            return preEffect;
        }

        // An unequal or null preEffect is replaced by a fresh object built from curEffect's id, as
        // in mergeEffect but through the beauty mapping.
        return createBeautyEffect(curEffect, context);
    }

    /**
     * 创建同类型的新effect，并复制其调节值；未知类型返回null
     */
    private static Filter copyEffect(final Filter item, final Context context) {
        // Thirteen types can be copied. Any other item leaves ret at its initial value.
        Filter ret = null;
        // The first matching instanceof wins, so a listed class that extends a later one must stay
        // above it. HueAdjustItem is tested before HueFilter, and GrainFilter2 before GrainFilter.
        // Only GrainFilter, ColorSeparationFilter and EdgeGlowFilter get the Context; the rest use
        // no-argument constructors.
        if (item instanceof BrightnessFilter) {
            ret = new BrightnessFilter();
        } else if (item instanceof ContrastFilter) {
            ret = new ContrastFilter();
        } else if (item instanceof HueAdjustItem) {
            ret = new HueAdjustItem();
        } else if (item instanceof HueFilter) {
            ret = new HueFilter();
        } else if (item instanceof VignetteFilter) {
            ret = new VignetteFilter();
        } else if (item instanceof GrainFilter2) {
            ret = new GrainFilter2();
        } else if (item instanceof ColorTempAdjustItem) {
            ret = new ColorTempAdjustItem();
        } else if (item instanceof GlitchBaseFilter) {
            ret = new GlitchBaseFilter();
        } else if (item instanceof SepiaFilter) {
            ret = new SepiaFilter();
        } else if (item instanceof GrainFilter) {
            ret = new GrainFilter(context);
        } else if (item instanceof SharpenFilter) {
            ret = new SharpenFilter();
        } else if (item instanceof ColorSeparationFilter) {
            ret = new ColorSeparationFilter(context);
        } else if (item instanceof EdgeGlowFilter) {
            ret = new EdgeGlowFilter(context);
        }

        // Exactly one value crosses over: the level for an AdjustableFilter, else the intensity
        // for an IntensityFilter, and nothing for other types. For example, if BrightnessFilter is
        // an AdjustableFilter, one with level 25 yields a new BrightnessFilter with level 25. The
        // cast is applied to ret, so the copy must implement the same interface as item.
        if (item instanceof AdjustableFilter) {
            ((AdjustableFilter) ret).setLevel(((AdjustableFilter) item).getLevel());
        } else if (item instanceof IntensityFilter) {
            ((IntensityFilter) ret).setIntensity(((IntensityFilter) item).getIntensity());
        }
        // item is only read. The returned filter is a separate object, so later changes to it do
        // not reach item.
        return ret;
    }

    /**
     * Type 1 serves this class's own list. For example, type 5 asks the catalog for its type 4,
     * and type 0 asks it for -1.
     */
    @Override
    public List<Filter> getItemsForType(final int type) {
        // Type 1 is this class's own list; types 2 to 11 are the catalog's types 1 to 10, and any
        // other int falls through to the catalog's last list. Only type 1 is cached in this class.
        if (type == 1) {
            // Returns the cached list itself, not a copy, so repeated type-1 calls give the same
            // List object.
            return buildEffectList();
        }
        // The shift by one happens only here. A request for type 2 reaches the catalog as its type
        // 1.
        return super.getItemsForType(type - 1);
    }

    /**
     * Builds at most once per factory. Because the test is for emptiness, a caller who empties the
     * returned list causes the next call to refill it with the same 54 fields, while a caller who
     * only adds to it keeps the extra entries.
     */
    private List<Filter> buildEffectList() {
        // The cache is built only while it is empty. The order of the adds below is the order of
        // the returned list. The fields added here come from EffectCatalog.
        if (effectCache.isEmpty()) {
            // There are 54 entries in all, from fxOne first to colorItem10 last.
            effectCache.add(fxOne);
            effectCache.add(blurFilter);
            effectCache.add(cropTool);
            effectCache.add(stickerItem11);
            effectCache.add(mosaicTool);
            effectCache.add(frameTool);
            effectCache.add(maskItem17);
            effectCache.add(glowTool);
            effectCache.add(hueTool);
            effectCache.add(importTool);
            // The order is not by group: tools, stickers, masks, glitch and light items are mixed
            // here, and list positions follow these add calls and nothing else.
            effectCache.add(glitchItem1);
            effectCache.add(jitterTool);
            effectCache.add(kaleidoTool);
            effectCache.add(glitchItem8);
            effectCache.add(stickerItem2);
            effectCache.add(stickerItem4);
            effectCache.add(stickerItem8);
            effectCache.add(stickerItem6);
            effectCache.add(lightItem3);
            effectCache.add(stickerItem10);
            effectCache.add(noiseTool);
            effectCache.add(lightItem12);
            effectCache.add(lightItem10);
            effectCache.add(lightItem14);
            effectCache.add(stickerItem15);
            effectCache.add(eraseTool);
            effectCache.add(glitchItem9);
            // maskItem18, 14, 13 and 12 are added in descending order. Later mask entries follow
            // no numeric order.
            effectCache.add(maskItem18);
            effectCache.add(maskItem14);
            effectCache.add(maskItem13);
            effectCache.add(maskItem12);
            effectCache.add(lightItem5);
            effectCache.add(lightItem8);
            effectCache.add(maskItem5);
            effectCache.add(maskItem2);
            effectCache.add(maskItem16);
            effectCache.add(maskItem15);
            effectCache.add(maskItem10);
            effectCache.add(maskItem8);
            effectCache.add(maskItem3);
            effectCache.add(maskItem1);
            effectCache.add(maskItem7);
            effectCache.add(maskItem9);
            effectCache.add(maskItem11);
            // The ten colorItem fields close the list in ascending order, 1 to 10.
            effectCache.add(colorItem1);
            effectCache.add(colorItem2);
            effectCache.add(colorItem3);
            effectCache.add(colorItem4);
            effectCache.add(colorItem5);
            effectCache.add(colorItem6);
            effectCache.add(colorItem7);
            effectCache.add(colorItem8);
            effectCache.add(colorItem9);
            effectCache.add(colorItem10);
        }
        // Returns the field itself, so a caller that sorts or edits it changes the list that every
        // later type-1 request gets.
        return effectCache;
    }

    /**
     * Maps a thumbnail id to a value from AppResources.StringRes and returns 0 when none of the
     * 146 listed ids matches. 0 works as a not-found marker only if no StringRes constant is 0.
     */
    public int getIconResId(final int id) {
        // Tests run from top to bottom and return on the first match, so their order matters only
        // if two DrawableRes constants share a value. Each group here has as many ids as the same
        // group in createEffect, and a new effect needs a line in both places.
        if (id == AppResources.DrawableRes.blurFilterThumb) return AppResources.StringRes.ce;
        if (id == AppResources.DrawableRes.colorFilterThumb) return AppResources.StringRes.cy;
        if (id == AppResources.DrawableRes.cropToolThumb) return AppResources.StringRes.bx;
        if (id == AppResources.DrawableRes.drawToolThumb) return AppResources.StringRes.cF;
        if (id == AppResources.DrawableRes.eraseToolThumb) return AppResources.StringRes.bv;
        if (id == AppResources.DrawableRes.frameToolThumb) return AppResources.StringRes.aO;
        if (id == AppResources.DrawableRes.glowToolThumb) return AppResources.StringRes.bZ;
        if (id == AppResources.DrawableRes.hueToolThumb) return AppResources.StringRes.cg;
        if (id == AppResources.DrawableRes.importToolThumb) return AppResources.StringRes.ch;
        if (id == AppResources.DrawableRes.jitterToolThumb) return AppResources.StringRes.bP;
        if (id == AppResources.DrawableRes.kaleidoToolThumb) return AppResources.StringRes.bw;
        if (id == AppResources.DrawableRes.lensToolThumb) return AppResources.StringRes.bp;
        if (id == AppResources.DrawableRes.mosaicToolThumb) return AppResources.StringRes.cc;
        if (id == AppResources.DrawableRes.noiseToolThumb) return AppResources.StringRes.aW;
        // The fx block follows the tool block, in the same order as in createEffect.
        if (id == AppResources.DrawableRes.fxOneThumb) return AppResources.StringRes.Q;
        // fxTwo and fxThree build the same class in createEffect but return different values here.
        // The id, not the class, picks the value.
        if (id == AppResources.DrawableRes.fxTwoThumb) return AppResources.StringRes.ax;
        if (id == AppResources.DrawableRes.fxThreeThumb) return AppResources.StringRes.bJ;
        if (id == AppResources.DrawableRes.fxFourThumb) return AppResources.StringRes.cC;
        if (id == AppResources.DrawableRes.fxFiveThumb) return AppResources.StringRes.bD;
        if (id == AppResources.DrawableRes.fxSixThumb) return AppResources.StringRes.ag;
        if (id == AppResources.DrawableRes.fxSevenThumb) return AppResources.StringRes.cf;
        if (id == AppResources.DrawableRes.fxEightThumb) return AppResources.StringRes.bL;
        if (id == AppResources.DrawableRes.fxNineThumb) return AppResources.StringRes.bQ;
        if (id == AppResources.DrawableRes.fxTenThumb) return AppResources.StringRes.aM;
        if (id == AppResources.DrawableRes.fxElevenThumb) return AppResources.StringRes.ai;
        if (id == AppResources.DrawableRes.fxTwelveThumb) return AppResources.StringRes.bR;
        // The text ids run from 1 to 18 in order here, while createEffect tests textItem6 before
        // textItem5. With exact matches, neither order changes any result.
        if (id == AppResources.DrawableRes.textItem1Thumb) return AppResources.StringRes.cw;
        if (id == AppResources.DrawableRes.textItem2Thumb) return AppResources.StringRes.bA;
        if (id == AppResources.DrawableRes.textItem3Thumb) return AppResources.StringRes.bi;
        if (id == AppResources.DrawableRes.textItem4Thumb) return AppResources.StringRes.bl;
        if (id == AppResources.DrawableRes.textItem5Thumb) return AppResources.StringRes.bj;
        if (id == AppResources.DrawableRes.textItem6Thumb) return AppResources.StringRes.bn;
        if (id == AppResources.DrawableRes.textItem7Thumb) return AppResources.StringRes.ap;
        if (id == AppResources.DrawableRes.textItem8Thumb) return AppResources.StringRes.aP;
        if (id == AppResources.DrawableRes.textItem9Thumb) return AppResources.StringRes.cD;
        if (id == AppResources.DrawableRes.textItem10Thumb) return AppResources.StringRes.aG;
        if (id == AppResources.DrawableRes.textItem11Thumb) return AppResources.StringRes.cq;
        if (id == AppResources.DrawableRes.textItem12Thumb) return AppResources.StringRes.bz;
        if (id == AppResources.DrawableRes.textItem13Thumb) return AppResources.StringRes.bk;
        if (id == AppResources.DrawableRes.textItem14Thumb) return AppResources.StringRes.cl;
        if (id == AppResources.DrawableRes.textItem15Thumb) return AppResources.StringRes.bV;
        if (id == AppResources.DrawableRes.textItem16Thumb) return AppResources.StringRes.bW;
        if (id == AppResources.DrawableRes.textItem17Thumb) return AppResources.StringRes.as;
        if (id == AppResources.DrawableRes.textItem18Thumb) return AppResources.StringRes.cd;
        if (id == AppResources.DrawableRes.stickerItem1Thumb) return AppResources.StringRes.bT;
        if (id == AppResources.DrawableRes.stickerItem2Thumb) return AppResources.StringRes.bE;
        if (id == AppResources.DrawableRes.stickerItem3Thumb) return AppResources.StringRes.aS;
        if (id == AppResources.DrawableRes.stickerItem4Thumb) return AppResources.StringRes.T;
        if (id == AppResources.DrawableRes.stickerItem5Thumb) return AppResources.StringRes.ae;
        if (id == AppResources.DrawableRes.stickerItem6Thumb) return AppResources.StringRes.ac;
        if (id == AppResources.DrawableRes.stickerItem7Thumb) return AppResources.StringRes.bO;
        if (id == AppResources.DrawableRes.stickerItem8Thumb) return AppResources.StringRes.cx;
        if (id == AppResources.DrawableRes.stickerItem9Thumb) return AppResources.StringRes.aT;
        if (id == AppResources.DrawableRes.stickerItem10Thumb) return AppResources.StringRes.aB;
        if (id == AppResources.DrawableRes.stickerItem11Thumb) return AppResources.StringRes.bd;
        if (id == AppResources.DrawableRes.stickerItem12Thumb) return AppResources.StringRes.cp;
        if (id == AppResources.DrawableRes.stickerItem13Thumb) return AppResources.StringRes.cm;
        if (id == AppResources.DrawableRes.stickerItem14Thumb) return AppResources.StringRes.aD;
        if (id == AppResources.DrawableRes.stickerItem15Thumb) return AppResources.StringRes.aE;
        if (id == AppResources.DrawableRes.stickerItem16Thumb) return AppResources.StringRes.an;
        if (id == AppResources.DrawableRes.stickerItem17Thumb) return AppResources.StringRes.aQ;
        if (id == AppResources.DrawableRes.stickerItem18Thumb) return AppResources.StringRes.ca;
        // The border and shape ids each return their own value, even though createEffect builds
        // the same SingleTextureFilter class for all thirty of them.
        if (id == AppResources.DrawableRes.borderItem1Thumb) return AppResources.StringRes.aw;
        if (id == AppResources.DrawableRes.borderItem2Thumb) return AppResources.StringRes.bC;
        if (id == AppResources.DrawableRes.borderItem3Thumb) return AppResources.StringRes.aV;
        if (id == AppResources.DrawableRes.borderItem4Thumb) return AppResources.StringRes.bg;
        if (id == AppResources.DrawableRes.borderItem5Thumb) return AppResources.StringRes.cj;
        if (id == AppResources.DrawableRes.borderItem6Thumb) return AppResources.StringRes.aI;
        if (id == AppResources.DrawableRes.borderItem7Thumb) return AppResources.StringRes.bt;
        if (id == AppResources.DrawableRes.borderItem8Thumb) return AppResources.StringRes.bS;
        if (id == AppResources.DrawableRes.borderItem9Thumb) return AppResources.StringRes.bm;
        if (id == AppResources.DrawableRes.borderItem10Thumb) return AppResources.StringRes.bs;
        if (id == AppResources.DrawableRes.borderItem11Thumb) return AppResources.StringRes.ar;
        if (id == AppResources.DrawableRes.borderItem12Thumb) return AppResources.StringRes.bh;
        if (id == AppResources.DrawableRes.borderItem13Thumb) return AppResources.StringRes.aj;
        if (id == AppResources.DrawableRes.borderItem14Thumb) return AppResources.StringRes.ab;
        if (id == AppResources.DrawableRes.borderItem15Thumb) return AppResources.StringRes.cA;
        if (id == AppResources.DrawableRes.borderItem16Thumb) return AppResources.StringRes.af;
        if (id == AppResources.DrawableRes.shapeItem1Thumb) return AppResources.StringRes.at;
        if (id == AppResources.DrawableRes.shapeItem2Thumb) return AppResources.StringRes.by;
        if (id == AppResources.DrawableRes.shapeItem3Thumb) return AppResources.StringRes.br;
        if (id == AppResources.DrawableRes.shapeItem4Thumb) return AppResources.StringRes.bN;
        if (id == AppResources.DrawableRes.shapeItem5Thumb) return AppResources.StringRes.V;
        if (id == AppResources.DrawableRes.shapeItem6Thumb) return AppResources.StringRes.aN;
        if (id == AppResources.DrawableRes.shapeItem7Thumb) return AppResources.StringRes.bq;
        if (id == AppResources.DrawableRes.shapeItem8Thumb) return AppResources.StringRes.az;
        if (id == AppResources.DrawableRes.shapeItem9Thumb) return AppResources.StringRes.bc;
        if (id == AppResources.DrawableRes.shapeItem10Thumb) return AppResources.StringRes.cb;
        if (id == AppResources.DrawableRes.shapeItem11Thumb) return AppResources.StringRes.bU;
        if (id == AppResources.DrawableRes.shapeItem12Thumb) return AppResources.StringRes.bu;
        if (id == AppResources.DrawableRes.shapeItem13Thumb) return AppResources.StringRes.aK;
        if (id == AppResources.DrawableRes.shapeItem14Thumb) return AppResources.StringRes.bG;
        // Eighteen mask ids, 1 to 18 in order, unlike the mixed order in which buildEffectList
        // adds them.
        if (id == AppResources.DrawableRes.maskItem1Thumb) return AppResources.StringRes.cn;
        if (id == AppResources.DrawableRes.maskItem2Thumb) return AppResources.StringRes.aY;
        if (id == AppResources.DrawableRes.maskItem3Thumb) return AppResources.StringRes.bM;
        if (id == AppResources.DrawableRes.maskItem4Thumb) return AppResources.StringRes.aq;
        if (id == AppResources.DrawableRes.maskItem5Thumb) return AppResources.StringRes.aL;
        if (id == AppResources.DrawableRes.maskItem6Thumb) return AppResources.StringRes.bF;
        if (id == AppResources.DrawableRes.maskItem7Thumb) return AppResources.StringRes.co;
        if (id == AppResources.DrawableRes.maskItem8Thumb) return AppResources.StringRes.cE;
        if (id == AppResources.DrawableRes.maskItem9Thumb) return AppResources.StringRes.cr;
        if (id == AppResources.DrawableRes.maskItem10Thumb) return AppResources.StringRes.bf;
        if (id == AppResources.DrawableRes.maskItem11Thumb) return AppResources.StringRes.cz;
        if (id == AppResources.DrawableRes.maskItem12Thumb) return AppResources.StringRes.aC;
        if (id == AppResources.DrawableRes.maskItem13Thumb) return AppResources.StringRes.ay;
        if (id == AppResources.DrawableRes.maskItem14Thumb) return AppResources.StringRes.aa;
        if (id == AppResources.DrawableRes.maskItem15Thumb) return AppResources.StringRes.bb;
        if (id == AppResources.DrawableRes.maskItem16Thumb) return AppResources.StringRes.ct;
        if (id == AppResources.DrawableRes.maskItem17Thumb) return AppResources.StringRes.bY;
        if (id == AppResources.DrawableRes.maskItem18Thumb) return AppResources.StringRes.ak;
        if (id == AppResources.DrawableRes.glitchItem1Thumb) return AppResources.StringRes.ah;
        if (id == AppResources.DrawableRes.glitchItem2Thumb) return AppResources.StringRes.cu;
        if (id == AppResources.DrawableRes.glitchItem3Thumb) return AppResources.StringRes.aR;
        if (id == AppResources.DrawableRes.glitchItem4Thumb) return AppResources.StringRes.av;
        if (id == AppResources.DrawableRes.glitchItem5Thumb) return AppResources.StringRes.W;
        if (id == AppResources.DrawableRes.glitchItem6Thumb) return AppResources.StringRes.bB;
        if (id == AppResources.DrawableRes.glitchItem7Thumb) return AppResources.StringRes.aZ;
        if (id == AppResources.DrawableRes.glitchItem8Thumb) return AppResources.StringRes.cG;
        if (id == AppResources.DrawableRes.glitchItem9Thumb) return AppResources.StringRes.bX;
        if (id == AppResources.DrawableRes.lightItem1Thumb) return AppResources.StringRes.aU;
        if (id == AppResources.DrawableRes.lightItem2Thumb) return AppResources.StringRes.cB;
        if (id == AppResources.DrawableRes.lightItem3Thumb) return AppResources.StringRes.X;
        if (id == AppResources.DrawableRes.lightItem4Thumb) return AppResources.StringRes.au;
        if (id == AppResources.DrawableRes.lightItem5Thumb) return AppResources.StringRes.aH;
        if (id == AppResources.DrawableRes.lightItem6Thumb) return AppResources.StringRes.ci;
        if (id == AppResources.DrawableRes.lightItem7Thumb) return AppResources.StringRes.ck;
        if (id == AppResources.DrawableRes.lightItem8Thumb) return AppResources.StringRes.aJ;
        if (id == AppResources.DrawableRes.lightItem9Thumb) return AppResources.StringRes.al;
        // lightItem10 and lightItem11 build the same LightItem10Filter in createEffect but return
        // different values here. The same holds for lightItem14 and lightItem15 below.
        if (id == AppResources.DrawableRes.lightItem10Thumb) return AppResources.StringRes.U;
        if (id == AppResources.DrawableRes.lightItem11Thumb) return AppResources.StringRes.aX;
        if (id == AppResources.DrawableRes.lightItem12Thumb) return AppResources.StringRes.am;
        if (id == AppResources.DrawableRes.lightItem13Thumb) return AppResources.StringRes.ad;
        if (id == AppResources.DrawableRes.lightItem14Thumb) return AppResources.StringRes.ao;
        if (id == AppResources.DrawableRes.lightItem15Thumb) return AppResources.StringRes.cs;
        if (id == AppResources.DrawableRes.lightItem16Thumb) return AppResources.StringRes.bK;
        if (id == AppResources.DrawableRes.lightItem17Thumb) return AppResources.StringRes.aA;
        // The color block is the last group matched. Nothing after it is tested before the
        // default.
        if (id == AppResources.DrawableRes.colorItem1Thumb) return AppResources.StringRes.S;
        if (id == AppResources.DrawableRes.colorItem2Thumb) return AppResources.StringRes.aF;
        if (id == AppResources.DrawableRes.colorItem3Thumb) return AppResources.StringRes.cv;
        if (id == AppResources.DrawableRes.colorItem4Thumb) return AppResources.StringRes.be;
        if (id == AppResources.DrawableRes.colorItem5Thumb) return AppResources.StringRes.bo;
        if (id == AppResources.DrawableRes.colorItem6Thumb) return AppResources.StringRes.Y;
        if (id == AppResources.DrawableRes.colorItem7Thumb) return AppResources.StringRes.Z;
        if (id == AppResources.DrawableRes.colorItem8Thumb) return AppResources.StringRes.ba;
        if (id == AppResources.DrawableRes.colorItem9Thumb) return AppResources.StringRes.bH;
        if (id == AppResources.DrawableRes.colorItem10Thumb) return AppResources.StringRes.bI;
        // Also returned for the twelve ids that createBeautyEffect tests, unless one of them
        // shares a value with a constant listed above.
        return 0;
    }

}

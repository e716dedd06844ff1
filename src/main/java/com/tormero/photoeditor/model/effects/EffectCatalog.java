/*
 * Builds a fixed catalog of photo-effect Filter objects and hands them out in category lists
 * chosen by an integer type code. The constructor creates every filter at once from an Android
 * Context plus the thumbnail and texture ids in AppResources, and stores each one in its own final
 * field. Each category getter fills its list from those fields the first time it finds the list
 * empty, then returns that same list on later calls. So the order users see is set by the getters,
 * not by the order the fields are declared. getItemsForType maps codes 1 to 9 to those getters and
 * sends every other code to the color list. getMenuEntries builds a new list of FilterGroup
 * entries on each call, and a lazily created plain Filter serves as both the default and the none
 * entry.
 */
package com.tormero.photoeditor.model.effects;

import android.content.Context;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.filter.base.SingleTextureFilter;
import com.tormero.photoeditor.model.filter.group.FilterGroup;
import com.tormero.photoeditor.model.filter2.AdoreFilter;
import com.tormero.photoeditor.model.filter2.BleachFilter;
import com.tormero.photoeditor.model.filter2.BlueCrushFilter;
import com.tormero.photoeditor.model.filter.impl.ColorItem2Filter;
import com.tormero.photoeditor.model.filter.impl.CropToolFilter;
import com.tormero.photoeditor.model.filter.impl.FrameToolFilter;
import com.tormero.photoeditor.model.filter2.FrostedFilter;
import com.tormero.photoeditor.model.filter.impl.GlowToolFilter;
import com.tormero.photoeditor.model.filter2.HeightLightFilter;
import com.tormero.photoeditor.model.filter2.HudsonFilter;
import com.tormero.photoeditor.model.filter.impl.HueToolFilter;
import com.tormero.photoeditor.model.filter.impl.ImportToolFilter;
import com.tormero.photoeditor.model.filter2.InkFilter;
import com.tormero.photoeditor.model.filter2.InstantFilter;
import com.tormero.photoeditor.model.filter2.InterferenceFilter;
import com.tormero.photoeditor.model.filter2.InvertFilter;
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
import com.tormero.photoeditor.model.filter2.LogefiedFilter;
import com.tormero.photoeditor.model.filter2.LomoFilter;
import com.tormero.photoeditor.model.filter.impl.MaskItem12Filter;
import com.tormero.photoeditor.model.filter.impl.MaskItem13Filter;
import com.tormero.photoeditor.model.filter.impl.MaskItem14Filter;
import com.tormero.photoeditor.model.filter.impl.MaskItem18Filter;
import com.tormero.photoeditor.model.filter.impl.MaskItem4Filter;
import com.tormero.photoeditor.model.filter2.MultiplyBlendFilter;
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
import com.tormero.photoeditor.model.filter2.SutroFilter;
import com.tormero.photoeditor.model.filter2.ThermalFilter;
import com.tormero.photoeditor.model.filter2.TileMosaicFilter;
import com.tormero.photoeditor.model.filter2.TrianglesFilter;
import com.tormero.photoeditor.model.filter2.VintageFilter;
import com.tormero.photoeditor.model.filter2.WashoutColorFilter;
import com.tormero.photoeditor.model.filter2.WashoutFilter;
import com.tormero.photoeditor.model.filter2.WaveFilter;
import com.tormero.photoeditor.model.filter2.YellowFilter;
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
import com.tormero.photoeditor.model.filter.warm.HighWarmFilter;
import com.tormero.photoeditor.model.filter.warm.NormalWarmFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one instance of each effect for as long as the catalog lives. The lists store references
 * to these same field objects, so a filter reached through any list getter is the object held in
 * its field. Repeated calls return the same objects, not new ones, and any state a caller sets on
 * a filter is still there the next time that list is fetched.
 */
public class EffectCatalog {

    /**
     * The category lists start empty and are filled by their getters. The number passed to each
     * ArrayList is only its starting capacity, and the list grows as needed. The number of entries
     * each list ends up holding is set by its getter, for example 14 base items and 12 frame
     * items.
     */
    protected final ArrayList<Filter> baseItems = new ArrayList<>(9);
    protected final ArrayList<Filter> textItems = new ArrayList<>(17);
    protected final ArrayList<Filter> stickerItems = new ArrayList<>(18);
    protected final ArrayList<Filter> borderItems = new ArrayList<>(16);
    protected final ArrayList<Filter> shapeItems = new ArrayList<>(14);
    protected final ArrayList<Filter> maskItems = new ArrayList<>(18);
    protected final ArrayList<Filter> glitchItems = new ArrayList<>(9);
    protected final ArrayList<Filter> lightItems = new ArrayList<>(17);
    protected final ArrayList<Filter> colorItems = new ArrayList<>(10);
    protected final ArrayList<Filter> frameItems = new ArrayList<>(8);
    /**
     * These single filters make up the base list, added by getBaseItems in this same order. Which
     * slot a field fills comes only from its position in getBaseItems, not from its declared type.
     * When swapping the effect behind a slot, change the type here and the matching constructor
     * call together, because the field is final and typed.
     */
    protected final HighWarmFilter blurFilter;
    protected final NormalWarmFilter colorFilter;
    protected final CropToolFilter cropTool;
    protected final YellowFilter drawTool;
    protected final N1977Filter eraseTool;
    protected final FrameToolFilter frameTool;
    protected final GlowToolFilter glowTool;
    protected final HueToolFilter hueTool;
    protected final ImportToolFilter importTool;
    protected final JitterToolFilter jitterTool;
    protected final NashvilleFilter kaleidoTool;
    protected final LomoFilter lensTool;
    protected final PinkFilter mosaicTool;
    protected final HudsonFilter noiseTool;
    /**
     * The twelve fx fields feed the frame list. fxTwo and fxThree share BeautyBasicFilter, and
     * fxFour to fxTwelve share BeautyAdvancedFilter. Within each shared class, entries differ only
     * by the numbers passed to the constructor, so several menu entries come from one class.
     */
    protected final BeautySmoothFilter fxOne;
    protected final BeautyBasicFilter fxTwo;
    protected final BeautyBasicFilter fxThree;
    protected final BeautyAdvancedFilter fxFour;
    protected final BeautyAdvancedFilter fxFive;
    protected final BeautyAdvancedFilter fxSix;
    protected final BeautyAdvancedFilter fxSeven;
    protected final BeautyAdvancedFilter fxEight;
    protected final BeautyAdvancedFilter fxNine;
    protected final BeautyAdvancedFilter fxTen;
    protected final BeautyAdvancedFilter fxEleven;
    protected final BeautyAdvancedFilter fxTwelve;
    /**
     * The text items are declared out of numeric order: textItem10 through textItem17 sit between
     * textItem1 and textItem2, and textItem18 sits between textItem2 and textItem3. getTextItems
     * adds them from 1 to 18, so that getter sets the order users see, and reordering this block
     * changes nothing.
     */
    protected final MultiplyBlendFilter textItem1;
    protected final MultiplyBlendFilter textItem10;
    protected final MultiplyBlendFilter textItem11;
    protected final MultiplyBlendFilter textItem12;
    protected final MultiplyBlendFilter textItem13;
    protected final MultiplyBlendFilter textItem14;
    protected final MultiplyBlendFilter textItem15;
    protected final MultiplyBlendFilter textItem16;
    protected final MultiplyBlendFilter textItem17;
    protected final MultiplyBlendFilter textItem2;
    protected final MultiplyBlendFilter textItem18;
    protected final MultiplyBlendFilter textItem3;
    protected final MultiplyBlendFilter textItem4;
    protected final MultiplyBlendFilter textItem5;
    protected final MultiplyBlendFilter textItem6;
    protected final MultiplyBlendFilter textItem7;
    protected final MultiplyBlendFilter textItem8;
    protected final MultiplyBlendFilter textItem9;
    protected final AdoreFilter colorItem1;
    protected final ColorItem2Filter colorItem2;
    protected final VintageFilter colorItem3;
    protected final WashoutFilter colorItem4;
    protected final WashoutColorFilter colorItem5;
    protected final BleachFilter colorItem6;
    protected final BlueCrushFilter colorItem7;
    protected final InstantFilter colorItem8;
    protected final ProcessFilter colorItem9;
    protected final PunchFilter colorItem10;
    protected final HeightLightFilter lightItem1;
    protected final LightItem2Filter lightItem2;
    protected final LightItem3Filter lightItem3;
    protected final LightItem4Filter lightItem4;
    protected final LightItem5Filter lightItem5;
    protected final SutroFilter lightItem6;
    protected final LightItem7Filter lightItem7;
    protected final LightItem8Filter lightItem8;
    protected final LightItem9Filter lightItem9;
    protected final LightItem10Filter lightItem10;
    protected final LightItem10Filter lightItem11;
    protected final LightItem12Filter lightItem12;
    protected final LightItem13Filter lightItem13;
    protected final LightItem14Filter lightItem14;
    protected final LightItem14Filter lightItem15;
    protected final SingleTextureFilter1 lightItem16;
    protected final SingleTextureFilter2 lightItem17;
    protected final BlackWhiteFilter glitchItem1;
    protected final BlackWhiteFilter1 glitchItem2;
    protected final BlackWhiteFilter2 glitchItem3;
    protected final BlackWhiteFilter3 glitchItem4;
    protected final BlackWhiteFilter4 glitchItem5;
    protected final SteelFilter glitchItem6;
    protected final InkwellFilter glitchItem7;
    protected final YellowingFilter glitchItem8;
    protected final SelectiveColorFilter glitchItem9;
    protected final ThermalFilter maskItem1;
    protected final InkFilter maskItem2;
    protected final ReliefFilter maskItem3;
    protected final MaskItem4Filter maskItem4;
    protected final FrostedFilter maskItem5;
    protected final PixelizeFilter maskItem6;
    protected final TileMosaicFilter maskItem7;
    protected final NoiseWarpFilter maskItem8;
    protected final TrianglesFilter maskItem9;
    protected final LogefiedFilter maskItem10;
    protected final WaveFilter maskItem11;
    protected final MaskItem12Filter maskItem12;
    protected final MaskItem13Filter maskItem13;
    protected final MaskItem14Filter maskItem14;
    protected final InvertFilter maskItem15;
    protected final InterferenceFilter maskItem16;
    protected final SketchFilter maskItem17;
    protected final MaskItem18Filter maskItem18;
    /**
     * Every shape and border item is a plain SingleTextureFilter. They differ only by the texture
     * and thumbnail ids given in the constructor. As with the text items, these fields are
     * declared out of numeric order, but the getters add them in numeric order.
     */
    protected final SingleTextureFilter shapeItem1;
    protected final SingleTextureFilter shapeItem10;
    protected final SingleTextureFilter shapeItem11;
    protected final SingleTextureFilter shapeItem12;
    protected final SingleTextureFilter shapeItem13;
    protected final SingleTextureFilter shapeItem14;
    protected final SingleTextureFilter shapeItem2;
    protected final SingleTextureFilter shapeItem3;
    protected final SingleTextureFilter shapeItem4;
    protected final SingleTextureFilter shapeItem5;
    protected final SingleTextureFilter shapeItem6;
    protected final SingleTextureFilter shapeItem7;
    protected final SingleTextureFilter shapeItem8;
    protected final SingleTextureFilter shapeItem9;
    protected final SingleTextureFilter borderItem1;
    protected final SingleTextureFilter borderItem10;
    protected final SingleTextureFilter borderItem11;
    protected final SingleTextureFilter borderItem12;
    protected final SingleTextureFilter borderItem13;
    protected final SingleTextureFilter borderItem14;
    protected final SingleTextureFilter borderItem15;
    protected final SingleTextureFilter borderItem16;
    protected final SingleTextureFilter borderItem2;
    protected final SingleTextureFilter borderItem3;
    protected final SingleTextureFilter borderItem4;
    protected final SingleTextureFilter borderItem5;
    protected final SingleTextureFilter borderItem6;
    protected final SingleTextureFilter borderItem7;
    protected final SingleTextureFilter borderItem8;
    protected final SingleTextureFilter borderItem9;
    /**
     * Each sticker slot has its own filter class, so, unlike shapes and borders, adding a sticker
     * means adding a field of a new type as well as a constructor line and a getter line.
     */
    protected final StickerItem1Filter stickerItem1;
    protected final StickerItem2Filter stickerItem2;
    protected final StickerItem3Filter stickerItem3;
    protected final StickerItem4Filter stickerItem4;
    protected final StickerItem5Filter stickerItem5;
    protected final StickerItem6Filter stickerItem6;
    protected final StickerItem7Filter stickerItem7;
    protected final StickerItem8Filter stickerItem8;
    protected final StickerItem9Filter stickerItem9;
    protected final StickerItem10Filter stickerItem10;
    protected final StickerItem11Filter stickerItem11;
    protected final StickerItem12Filter stickerItem12;
    protected final StickerItem13Filter stickerItem13;
    protected final StickerItem14Filter stickerItem14;
    protected final StickerItem15Filter stickerItem15;
    protected final StickerItem16Filter stickerItem16;
    protected final StickerItem17Filter stickerItem17;
    protected final StickerItem18Filter stickerItem18;
    /**
     * Starts null and is created on the first call to getDefaultItem. The field is neither final
     * nor private, so a subclass can assign its own default before that first call, and the getter
     * then returns the assigned object untouched.
     */
    protected Filter defaultItem;

    /**
     * Creates every filter up front, category by category, so building a catalog costs one filter
     * construction per effect even if only one category is ever shown. Every typed field is final,
     * so each must be assigned exactly once here or the class will not compile. The context goes
     * to every filter constructor except maskItem18's.
     */
    public EffectCatalog(Context context) {
        // The base-list filters come first, in the same order getBaseItems adds them. Each
        // receives the context and a thumbnail id from AppResources.DrawableRes.
        blurFilter = new HighWarmFilter(context, AppResources.DrawableRes.blurFilterThumb);
        colorFilter = new NormalWarmFilter(context, AppResources.DrawableRes.colorFilterThumb);
        cropTool = new CropToolFilter(context, AppResources.DrawableRes.cropToolThumb);
        drawTool = new YellowFilter(context, AppResources.DrawableRes.drawToolThumb);
        eraseTool = new N1977Filter(context, AppResources.DrawableRes.eraseToolThumb);
        frameTool = new FrameToolFilter(context, AppResources.DrawableRes.frameToolThumb);
        glowTool = new GlowToolFilter(context, AppResources.DrawableRes.glowToolThumb);
        hueTool = new HueToolFilter(context, AppResources.DrawableRes.hueToolThumb);
        importTool = new ImportToolFilter(context, AppResources.DrawableRes.importToolThumb);
        jitterTool = new JitterToolFilter(context, AppResources.DrawableRes.jitterToolThumb);
        kaleidoTool = new NashvilleFilter(context, AppResources.DrawableRes.kaleidoToolThumb);
        lensTool = new LomoFilter(context, AppResources.DrawableRes.lensToolThumb);
        mosaicTool = new PinkFilter(context, AppResources.DrawableRes.mosaicToolThumb);
        noiseTool = new HudsonFilter(context, AppResources.DrawableRes.noiseToolThumb);
        fxOne = new BeautySmoothFilter(context, AppResources.DrawableRes.fxOneThumb);
        // Both use BeautyBasicFilter and differ only by the int argument: 5 for fxTwo and 3 for
        // fxThree.
        fxTwo = new BeautyBasicFilter(context, 5, AppResources.DrawableRes.fxTwoThumb);
        fxThree = new BeautyBasicFilter(context, 3, AppResources.DrawableRes.fxThreeThumb);
        // Only the four float arguments change from fxFour to fxTwelve. fxFour and fxFive are
        // identical except for the fourth value, 0.35 versus 0.6. fxSix and fxSeven repeat that
        // pair with the third value raised from 0.4 to 0.7.
        fxFour = new BeautyAdvancedFilter(context, 0.33F, 0.63F, 0.4F, 0.35F, AppResources.DrawableRes.fxFourThumb);
        fxFive = new BeautyAdvancedFilter(context, 0.33F, 0.63F, 0.4F, 0.6F, AppResources.DrawableRes.fxFiveThumb);
        fxSix = new BeautyAdvancedFilter(context, 0.33F, 0.63F, 0.7F, 0.35F, AppResources.DrawableRes.fxSixThumb);
        fxSeven = new BeautyAdvancedFilter(context, 0.33F, 0.63F, 0.7F, 0.6F, AppResources.DrawableRes.fxSevenThumb);
        // fxEight keeps fxSeven's last two values, 0.7 and 0.6, but lowers the second from 0.63 to
        // 0.3. fxNine sets the first two to 0.0 and 0.99. fxTen to fxTwelve go back to 0.33 and
        // 0.63 and push the third or fourth value to 0.0 or 1.0, as in fxEleven with 1.0 and 0.0.
        fxEight = new BeautyAdvancedFilter(context, 0.33F, 0.3F, 0.7F, 0.6F, AppResources.DrawableRes.fxEightThumb);
        fxNine = new BeautyAdvancedFilter(context, 0.0F, 0.99F, 0.7F, 0.6F, AppResources.DrawableRes.fxNineThumb);
        fxTen = new BeautyAdvancedFilter(context, 0.33F, 0.63F, 0.4F, 0.0F, AppResources.DrawableRes.fxTenThumb);
        fxEleven = new BeautyAdvancedFilter(context, 0.33F, 0.63F, 1.0F, 0.0F, AppResources.DrawableRes.fxElevenThumb);
        fxTwelve = new BeautyAdvancedFilter(context, 0.33F, 0.63F, 0.4F, 1.0F, AppResources.DrawableRes.fxTwelveThumb);
        // textItem1 to textItem4 take their texture id from AppResources.DrawableIds together with
        // the int 200. textItem5 to textItem18 take it from AppResources.DrawableRes together with
        // 100. Each constructor receives the id and the int exactly as written, so a new entry
        // should copy whichever pairing it is meant to match.
        textItem1 = new MultiplyBlendFilter(context, AppResources.DrawableIds.textItem1Texture, 200, AppResources.DrawableRes.textItem1Thumb);
        textItem2 = new MultiplyBlendFilter(context, AppResources.DrawableIds.textItem2Texture, 200, AppResources.DrawableRes.textItem2Thumb);
        textItem3 = new MultiplyBlendFilter(context, AppResources.DrawableIds.textItem3Texture, 200, AppResources.DrawableRes.textItem3Thumb);
        textItem4 = new MultiplyBlendFilter(context, AppResources.DrawableIds.textItem4Texture, 200, AppResources.DrawableRes.textItem4Thumb);
        textItem5 = new MultiplyBlendFilter(context, AppResources.DrawableRes.textItem5Texture, 100, AppResources.DrawableRes.textItem5Thumb);
        textItem6 = new MultiplyBlendFilter(context, AppResources.DrawableRes.textItem6Texture, 100, AppResources.DrawableRes.textItem6Thumb);
        textItem7 = new MultiplyBlendFilter(context, AppResources.DrawableRes.textItem7Texture, 100, AppResources.DrawableRes.textItem7Thumb);
        textItem8 = new MultiplyBlendFilter(context, AppResources.DrawableRes.textItem8Texture, 100, AppResources.DrawableRes.textItem8Thumb);
        textItem9 = new MultiplyBlendFilter(context, AppResources.DrawableRes.textItem9Texture, 100, AppResources.DrawableRes.textItem9Thumb);
        textItem10 = new MultiplyBlendFilter(context, AppResources.DrawableRes.textItem10Texture, 100, AppResources.DrawableRes.textItem10Thumb);
        textItem11 = new MultiplyBlendFilter(context, AppResources.DrawableRes.textItem11Texture, 100, AppResources.DrawableRes.textItem11Thumb);
        textItem12 = new MultiplyBlendFilter(context, AppResources.DrawableRes.textItem12Texture, 100, AppResources.DrawableRes.textItem12Thumb);
        textItem13 = new MultiplyBlendFilter(context, AppResources.DrawableRes.textItem13Texture, 100, AppResources.DrawableRes.textItem13Thumb);
        textItem14 = new MultiplyBlendFilter(context, AppResources.DrawableRes.textItem14Texture, 100, AppResources.DrawableRes.textItem14Thumb);
        textItem15 = new MultiplyBlendFilter(context, AppResources.DrawableRes.textItem15Texture, 100, AppResources.DrawableRes.textItem15Thumb);
        textItem16 = new MultiplyBlendFilter(context, AppResources.DrawableRes.textItem16Texture, 100, AppResources.DrawableRes.textItem16Thumb);
        textItem17 = new MultiplyBlendFilter(context, AppResources.DrawableRes.textItem17Texture, 100, AppResources.DrawableRes.textItem17Thumb);
        textItem18 = new MultiplyBlendFilter(context, AppResources.DrawableRes.textItem18Texture, 100, AppResources.DrawableRes.textItem18Thumb);
        // The ten color items each use a different class and receive only the context and a
        // thumbnail id. No texture id or tuning number is passed here.
        colorItem1 = new AdoreFilter(context, AppResources.DrawableRes.colorItem1Thumb);
        colorItem2 = new ColorItem2Filter(context, AppResources.DrawableRes.colorItem2Thumb);
        colorItem3 = new VintageFilter(context, AppResources.DrawableRes.colorItem3Thumb);
        colorItem4 = new WashoutFilter(context, AppResources.DrawableRes.colorItem4Thumb);
        colorItem5 = new WashoutColorFilter(context, AppResources.DrawableRes.colorItem5Thumb);
        colorItem6 = new BleachFilter(context, AppResources.DrawableRes.colorItem6Thumb);
        colorItem7 = new BlueCrushFilter(context, AppResources.DrawableRes.colorItem7Thumb);
        colorItem8 = new InstantFilter(context, AppResources.DrawableRes.colorItem8Thumb);
        colorItem9 = new ProcessFilter(context, AppResources.DrawableRes.colorItem9Thumb);
        colorItem10 = new PunchFilter(context, AppResources.DrawableRes.colorItem10Thumb);
        // Light items mostly have one class per slot. Two classes are each used twice, with a
        // float setting told apart at lightItem10 and lightItem14.
        lightItem1 = new HeightLightFilter(context, AppResources.DrawableRes.lightItem1Thumb);
        lightItem2 = new LightItem2Filter(context, AppResources.DrawableRes.lightItem2Thumb);
        lightItem3 = new LightItem3Filter(context, AppResources.DrawableRes.lightItem3Thumb);
        lightItem4 = new LightItem4Filter(context, AppResources.DrawableRes.lightItem4Thumb);
        lightItem5 = new LightItem5Filter(context, AppResources.DrawableRes.lightItem5Thumb);
        lightItem6 = new SutroFilter(context, AppResources.DrawableRes.lightItem6Thumb);
        lightItem7 = new LightItem7Filter(context, AppResources.DrawableRes.lightItem7Thumb);
        lightItem8 = new LightItem8Filter(context, AppResources.DrawableRes.lightItem8Thumb);
        lightItem9 = new LightItem9Filter(context, AppResources.DrawableRes.lightItem9Thumb);
        // lightItem10 and lightItem11 share LightItem10Filter and differ only by the float:
        // 0.85098 versus 0.1.
        lightItem10 = new LightItem10Filter(context, 0.85098F, AppResources.DrawableRes.lightItem10Thumb);
        lightItem11 = new LightItem10Filter(context, 0.1F, AppResources.DrawableRes.lightItem11Thumb);
        lightItem12 = new LightItem12Filter(context, AppResources.DrawableRes.lightItem12Thumb);
        lightItem13 = new LightItem13Filter(context, AppResources.DrawableRes.lightItem13Thumb);
        // In the same way, lightItem14 and lightItem15 share LightItem14Filter, with 0.15 and 0.8.
        lightItem14 = new LightItem14Filter(context, 0.15F, AppResources.DrawableRes.lightItem14Thumb);
        lightItem15 = new LightItem14Filter(context, 0.8F, AppResources.DrawableRes.lightItem15Thumb);
        lightItem16 = new SingleTextureFilter1(context, AppResources.DrawableRes.lightItem16Thumb);
        lightItem17 = new SingleTextureFilter2(context, AppResources.DrawableRes.lightItem17Thumb);
        // The nine glitch entries each use a distinct class, built from the context and a
        // thumbnail id.
        glitchItem1 = new BlackWhiteFilter(context, AppResources.DrawableRes.glitchItem1Thumb);
        glitchItem2 = new BlackWhiteFilter1(context, AppResources.DrawableRes.glitchItem2Thumb);
        glitchItem3 = new BlackWhiteFilter2(context, AppResources.DrawableRes.glitchItem3Thumb);
        glitchItem4 = new BlackWhiteFilter3(context, AppResources.DrawableRes.glitchItem4Thumb);
        glitchItem5 = new BlackWhiteFilter4(context, AppResources.DrawableRes.glitchItem5Thumb);
        glitchItem6 = new SteelFilter(context, AppResources.DrawableRes.glitchItem6Thumb);
        glitchItem7 = new InkwellFilter(context, AppResources.DrawableRes.glitchItem7Thumb);
        glitchItem8 = new YellowingFilter(context, AppResources.DrawableRes.glitchItem8Thumb);
        glitchItem9 = new SelectiveColorFilter(context, AppResources.DrawableRes.glitchItem9Thumb);
        // The mask entries each use a distinct class. All take the context and thumbnail except
        // the last one.
        maskItem1 = new ThermalFilter(context, AppResources.DrawableRes.maskItem1Thumb);
        maskItem2 = new InkFilter(context, AppResources.DrawableRes.maskItem2Thumb);
        maskItem3 = new ReliefFilter(context, AppResources.DrawableRes.maskItem3Thumb);
        maskItem4 = new MaskItem4Filter(context, AppResources.DrawableRes.maskItem4Thumb);
        maskItem5 = new FrostedFilter(context, AppResources.DrawableRes.maskItem5Thumb);
        maskItem6 = new PixelizeFilter(context, AppResources.DrawableRes.maskItem6Thumb);
        maskItem7 = new TileMosaicFilter(context, AppResources.DrawableRes.maskItem7Thumb);
        maskItem8 = new NoiseWarpFilter(context, AppResources.DrawableRes.maskItem8Thumb);
        maskItem9 = new TrianglesFilter(context, AppResources.DrawableRes.maskItem9Thumb);
        maskItem10 = new LogefiedFilter(context, AppResources.DrawableRes.maskItem10Thumb);
        maskItem11 = new WaveFilter(context, AppResources.DrawableRes.maskItem11Thumb);
        maskItem12 = new MaskItem12Filter(context, AppResources.DrawableRes.maskItem12Thumb);
        maskItem13 = new MaskItem13Filter(context, AppResources.DrawableRes.maskItem13Thumb);
        maskItem14 = new MaskItem14Filter(context, AppResources.DrawableRes.maskItem14Thumb);
        maskItem15 = new InvertFilter(context, AppResources.DrawableRes.maskItem15Thumb);
        maskItem16 = new InterferenceFilter(context, AppResources.DrawableRes.maskItem16Thumb);
        maskItem17 = new SketchFilter(context, AppResources.DrawableRes.maskItem17Thumb);
        // maskItem18 is the only filter in the catalog built without the context. It takes just
        // its thumbnail id.
        maskItem18 = new MaskItem18Filter(AppResources.DrawableRes.maskItem18Thumb);
        // SingleTextureFilter takes the texture id first and the context second. That is the
        // reverse of the context-first order used by every other constructor here that takes a
        // context, so mind the order when copying a line from another block.
        shapeItem1 = new SingleTextureFilter(AppResources.DrawableIds.shapeItem1Texture, context, AppResources.DrawableRes.shapeItem1Thumb);
        shapeItem2 = new SingleTextureFilter(AppResources.DrawableIds.shapeItem2Texture, context, AppResources.DrawableRes.shapeItem2Thumb);
        shapeItem3 = new SingleTextureFilter(AppResources.DrawableIds.shapeItem3Texture, context, AppResources.DrawableRes.shapeItem3Thumb);
        shapeItem4 = new SingleTextureFilter(AppResources.DrawableIds.shapeItem4Texture, context, AppResources.DrawableRes.shapeItem4Thumb);
        shapeItem5 = new SingleTextureFilter(AppResources.DrawableIds.shapeItem5Texture, context, AppResources.DrawableRes.shapeItem5Thumb);
        shapeItem6 = new SingleTextureFilter(AppResources.DrawableIds.shapeItem6Texture, context, AppResources.DrawableRes.shapeItem6Thumb);
        shapeItem7 = new SingleTextureFilter(AppResources.DrawableIds.shapeItem7Texture, context, AppResources.DrawableRes.shapeItem7Thumb);
        shapeItem8 = new SingleTextureFilter(AppResources.DrawableIds.shapeItem8Texture, context, AppResources.DrawableRes.shapeItem8Thumb);
        shapeItem9 = new SingleTextureFilter(AppResources.DrawableIds.shapeItem9Texture, context, AppResources.DrawableRes.shapeItem9Thumb);
        shapeItem10 = new SingleTextureFilter(AppResources.DrawableIds.shapeItem10Texture, context, AppResources.DrawableRes.shapeItem10Thumb);
        shapeItem11 = new SingleTextureFilter(AppResources.DrawableIds.shapeItem11Texture, context, AppResources.DrawableRes.shapeItem11Thumb);
        shapeItem12 = new SingleTextureFilter(AppResources.DrawableIds.shapeItem12Texture, context, AppResources.DrawableRes.shapeItem12Thumb);
        shapeItem13 = new SingleTextureFilter(AppResources.DrawableIds.shapeItem13Texture, context, AppResources.DrawableRes.shapeItem13Thumb);
        shapeItem14 = new SingleTextureFilter(AppResources.DrawableIds.shapeItem14Texture, context, AppResources.DrawableRes.shapeItem14Thumb);
        // Borders use the same texture-first SingleTextureFilter form as shapes. Each pairs
        // borderItemN's texture with borderItemN's thumbnail.
        borderItem1 = new SingleTextureFilter(AppResources.DrawableIds.borderItem1Texture, context, AppResources.DrawableRes.borderItem1Thumb);
        borderItem2 = new SingleTextureFilter(AppResources.DrawableIds.borderItem2Texture, context, AppResources.DrawableRes.borderItem2Thumb);
        borderItem3 = new SingleTextureFilter(AppResources.DrawableIds.borderItem3Texture, context, AppResources.DrawableRes.borderItem3Thumb);
        borderItem4 = new SingleTextureFilter(AppResources.DrawableIds.borderItem4Texture, context, AppResources.DrawableRes.borderItem4Thumb);
        borderItem5 = new SingleTextureFilter(AppResources.DrawableIds.borderItem5Texture, context, AppResources.DrawableRes.borderItem5Thumb);
        borderItem6 = new SingleTextureFilter(AppResources.DrawableIds.borderItem6Texture, context, AppResources.DrawableRes.borderItem6Thumb);
        borderItem7 = new SingleTextureFilter(AppResources.DrawableIds.borderItem7Texture, context, AppResources.DrawableRes.borderItem7Thumb);
        borderItem8 = new SingleTextureFilter(AppResources.DrawableIds.borderItem8Texture, context, AppResources.DrawableRes.borderItem8Thumb);
        borderItem9 = new SingleTextureFilter(AppResources.DrawableIds.borderItem9Texture, context, AppResources.DrawableRes.borderItem9Thumb);
        borderItem10 = new SingleTextureFilter(AppResources.DrawableIds.borderItem10Texture, context, AppResources.DrawableRes.borderItem10Thumb);
        borderItem11 = new SingleTextureFilter(AppResources.DrawableIds.borderItem11Texture, context, AppResources.DrawableRes.borderItem11Thumb);
        borderItem12 = new SingleTextureFilter(AppResources.DrawableIds.borderItem12Texture, context, AppResources.DrawableRes.borderItem12Thumb);
        borderItem13 = new SingleTextureFilter(AppResources.DrawableIds.borderItem13Texture, context, AppResources.DrawableRes.borderItem13Thumb);
        borderItem14 = new SingleTextureFilter(AppResources.DrawableIds.borderItem14Texture, context, AppResources.DrawableRes.borderItem14Thumb);
        borderItem15 = new SingleTextureFilter(AppResources.DrawableIds.borderItem15Texture, context, AppResources.DrawableRes.borderItem15Thumb);
        borderItem16 = new SingleTextureFilter(AppResources.DrawableIds.borderItem16Texture, context, AppResources.DrawableRes.borderItem16Thumb);
        // Stickers receive only the context and a thumbnail id. Unlike the text, shape and border
        // items, no texture id is passed here.
        stickerItem1 = new StickerItem1Filter(context, AppResources.DrawableRes.stickerItem1Thumb);
        stickerItem2 = new StickerItem2Filter(context, AppResources.DrawableRes.stickerItem2Thumb);
        stickerItem3 = new StickerItem3Filter(context, AppResources.DrawableRes.stickerItem3Thumb);
        stickerItem4 = new StickerItem4Filter(context, AppResources.DrawableRes.stickerItem4Thumb);
        stickerItem5 = new StickerItem5Filter(context, AppResources.DrawableRes.stickerItem5Thumb);
        stickerItem6 = new StickerItem6Filter(context, AppResources.DrawableRes.stickerItem6Thumb);
        stickerItem7 = new StickerItem7Filter(context, AppResources.DrawableRes.stickerItem7Thumb);
        stickerItem8 = new StickerItem8Filter(context, AppResources.DrawableRes.stickerItem8Thumb);
        stickerItem9 = new StickerItem9Filter(context, AppResources.DrawableRes.stickerItem9Thumb);
        stickerItem10 = new StickerItem10Filter(context, AppResources.DrawableRes.stickerItem10Thumb);
        stickerItem11 = new StickerItem11Filter(context, AppResources.DrawableRes.stickerItem11Thumb);
        stickerItem12 = new StickerItem12Filter(context, AppResources.DrawableRes.stickerItem12Thumb);
        stickerItem13 = new StickerItem13Filter(context, AppResources.DrawableRes.stickerItem13Thumb);
        stickerItem14 = new StickerItem14Filter(context, AppResources.DrawableRes.stickerItem14Thumb);
        stickerItem15 = new StickerItem15Filter(context, AppResources.DrawableRes.stickerItem15Thumb);
        stickerItem16 = new StickerItem16Filter(context, AppResources.DrawableRes.stickerItem16Thumb);
        stickerItem17 = new StickerItem17Filter(context, AppResources.DrawableRes.stickerItem17Thumb);
        stickerItem18 = new StickerItem18Filter(context, AppResources.DrawableRes.stickerItem18Thumb);
    }

    /**
     * Builds a plain Filter with its no-argument constructor on the first call and caches it in
     * defaultItem. Later calls, including those through getDefaultFilter and getNoneFilter, return
     * that same object. The cached default is never placed in any category list.
     */
    public Filter getDefaultItem() {
        if (defaultItem == null) {
            defaultItem = new Filter();
        }

        return defaultItem;
    }

    // Lists are filled on first request; unknown types fall back to the color items.
    public Filter getDefaultFilter() {
        // Delegates to getDefaultItem, so this method and getNoneFilter return one shared
        // instance. A reference comparison between their results is true, and changes made to the
        // object through one accessor are seen through the other.
        return getDefaultItem();
    }

    /** The "none" entry: the same plain default item. */
    public Filter getNoneFilter() {
        return getDefaultItem();
    }

    /**
     * Same as getItemsForType: the same code mapping, and the same shared list objects returned.
     */
    public List<Filter> getFilters(int type) {
        return getItemsForType(type);
    }

    /**
     * Chooses a category by exact integer match: 1 frame (the fx beauty filters), 2 text, 3
     * sticker, 4 border, 5 shape, 6 mask, 7 light, 8 base, 9 glitch. Each branch returns the list
     * from its getter, which is filled on first use.
     */
    public List<Filter> getItemsForType(int type) {
        if (type == 1) {
            return getFrameItems();
        }
        if (type == 2) {
            return getTextItems();
        }
        if (type == 3) {
            return getStickerItems();
        }
        if (type == 4) {
            return getBorderItems();
        }
        if (type == 5) {
            return getShapeItems();
        }
        if (type == 6) {
            return getMaskItems();
        }
        if (type == 7) {
            return getLightItems();
        }
        if (type == 8) {
            return getBaseItems();
        }
        if (type == 9) {
            return getGlitchItems();
        }

        // Any other code, such as 0, 10 or -1, fails every test and returns the color list. An
        // unrecognized code therefore never yields null or an empty list; it shows the ten color
        // items.
        return getColorItems();
    }

    /**
     * The isEmpty check makes the fill run only while the list is empty. The first call adds the
     * 14 base filters in this order, and later calls go straight to the return. The same ArrayList
     * is returned each time, so a caller that adds to it first stops the fill, and one that clears
     * it triggers a refill on the next call.
     */
    protected List<Filter> getBaseItems() {
        if (baseItems.isEmpty()) {
            baseItems.add(blurFilter);
            baseItems.add(colorFilter);
            baseItems.add(cropTool);
            baseItems.add(drawTool);
            baseItems.add(eraseTool);
            baseItems.add(frameTool);
            baseItems.add(glowTool);
            baseItems.add(hueTool);
            baseItems.add(importTool);
            baseItems.add(jitterTool);
            baseItems.add(kaleidoTool);
            baseItems.add(lensTool);
            baseItems.add(mosaicTool);
            baseItems.add(noiseTool);
        }

        return baseItems;
    }

    /**
     * Type code 1 returns this list. It holds the twelve fx beauty filters, fxOne through
     * fxTwelve. The frameTool field is not here; it belongs to the base list.
     */
    protected List<Filter> getFrameItems() {
        if (frameItems.isEmpty()) {
            frameItems.add(fxOne);
            frameItems.add(fxTwo);
            frameItems.add(fxThree);
            frameItems.add(fxFour);
            frameItems.add(fxFive);
            frameItems.add(fxSix);
            frameItems.add(fxSeven);
            frameItems.add(fxEight);
            frameItems.add(fxNine);
            frameItems.add(fxTen);
            frameItems.add(fxEleven);
            frameItems.add(fxTwelve);
        }

        return this.frameItems;
    }

    /**
     * Adds all 18 text items in numeric order on first use, whatever their declaration order. The
     * rules about the shared, caller-visible list described at getBaseItems apply here too.
     */
    protected List<Filter> getTextItems() {
        if (this.textItems.isEmpty()) {
            this.textItems.add(textItem1);
            this.textItems.add(textItem2);
            this.textItems.add(textItem3);
            this.textItems.add(textItem4);
            this.textItems.add(textItem5);
            this.textItems.add(textItem6);
            this.textItems.add(textItem7);
            this.textItems.add(textItem8);
            this.textItems.add(textItem9);
            this.textItems.add(textItem10);
            this.textItems.add(textItem11);
            this.textItems.add(textItem12);
            this.textItems.add(textItem13);
            this.textItems.add(textItem14);
            this.textItems.add(textItem15);
            this.textItems.add(textItem16);
            this.textItems.add(textItem17);
            this.textItems.add(this.textItem18);
        }
        return this.textItems;
    }

    /**
     * Adds the 18 sticker filters, stickerItem1 first, when the list is empty, and returns that
     * same list on later calls.
     */
    protected List<Filter> getStickerItems() {
        if (this.stickerItems.isEmpty()) {
            this.stickerItems.add(stickerItem1);
            this.stickerItems.add(stickerItem2);
            this.stickerItems.add(stickerItem3);
            this.stickerItems.add(stickerItem4);
            this.stickerItems.add(stickerItem5);
            this.stickerItems.add(stickerItem6);
            this.stickerItems.add(stickerItem7);
            this.stickerItems.add(stickerItem8);
            this.stickerItems.add(stickerItem9);
            this.stickerItems.add(stickerItem10);
            this.stickerItems.add(stickerItem11);
            this.stickerItems.add(stickerItem12);
            this.stickerItems.add(stickerItem13);
            this.stickerItems.add(stickerItem14);
            this.stickerItems.add(stickerItem15);
            this.stickerItems.add(stickerItem16);
            this.stickerItems.add(stickerItem17);
            this.stickerItems.add(stickerItem18);
        }
        return this.stickerItems;
    }

    /**
     * Fills the 16 border items in numeric order. Type code 4 reaches this list.
     */
    protected List<Filter> getBorderItems() {
        if (this.borderItems.isEmpty()) {
            this.borderItems.add(borderItem1);
            this.borderItems.add(borderItem2);
            this.borderItems.add(borderItem3);
            this.borderItems.add(borderItem4);
            this.borderItems.add(borderItem5);
            this.borderItems.add(borderItem6);
            this.borderItems.add(borderItem7);
            this.borderItems.add(borderItem8);
            this.borderItems.add(borderItem9);
            this.borderItems.add(borderItem10);
            this.borderItems.add(borderItem11);
            this.borderItems.add(borderItem12);
            this.borderItems.add(borderItem13);
            this.borderItems.add(borderItem14);
            this.borderItems.add(borderItem15);
            this.borderItems.add(borderItem16);
        }
        return this.borderItems;
    }

    /**
     * Fills the 14 shape items in numeric order. Type code 5 reaches this list.
     */
    protected List<Filter> getShapeItems() {
        if (this.shapeItems.isEmpty()) {
            this.shapeItems.add(shapeItem1);
            this.shapeItems.add(shapeItem2);
            this.shapeItems.add(shapeItem3);
            this.shapeItems.add(shapeItem4);
            this.shapeItems.add(shapeItem5);
            this.shapeItems.add(shapeItem6);
            this.shapeItems.add(shapeItem7);
            this.shapeItems.add(shapeItem8);
            this.shapeItems.add(shapeItem9);
            this.shapeItems.add(shapeItem10);
            this.shapeItems.add(shapeItem11);
            this.shapeItems.add(shapeItem12);
            this.shapeItems.add(shapeItem13);
            this.shapeItems.add(shapeItem14);
        }

        return this.shapeItems;
    }

    /**
     * Fills the 18 mask items. The last one, maskItem18, is the filter built without a context.
     */
    protected List<Filter> getMaskItems() {
        if (this.maskItems.isEmpty()) {
            this.maskItems.add(maskItem1);
            this.maskItems.add(maskItem2);
            this.maskItems.add(maskItem3);
            this.maskItems.add(maskItem4);
            this.maskItems.add(maskItem5);
            this.maskItems.add(maskItem6);
            this.maskItems.add(maskItem7);
            this.maskItems.add(maskItem8);
            this.maskItems.add(maskItem9);
            this.maskItems.add(maskItem10);
            this.maskItems.add(maskItem11);
            this.maskItems.add(maskItem12);
            this.maskItems.add(maskItem13);
            this.maskItems.add(maskItem14);
            this.maskItems.add(maskItem15);
            this.maskItems.add(maskItem16);
            this.maskItems.add(maskItem17);
            this.maskItems.add(maskItem18);
        }

        return this.maskItems;
    }

    /**
     * Fills the nine glitch items. Type code 9 reaches this list.
     */
    protected List<Filter> getGlitchItems() {
        if (this.glitchItems.isEmpty()) {
            this.glitchItems.add(glitchItem1);
            this.glitchItems.add(glitchItem2);
            this.glitchItems.add(glitchItem3);
            this.glitchItems.add(glitchItem4);
            this.glitchItems.add(glitchItem5);
            this.glitchItems.add(glitchItem6);
            this.glitchItems.add(glitchItem7);
            this.glitchItems.add(glitchItem8);
            this.glitchItems.add(glitchItem9);
        }

        return this.glitchItems;
    }

    /**
     * Fills the 17 light items. Positions 10 and 11 hold the two LightItem10Filter instances, and
     * positions 14 and 15 hold the two LightItem14Filter instances.
     */
    protected List<Filter> getLightItems() {
        if (this.lightItems.isEmpty()) {
            this.lightItems.add(lightItem1);
            this.lightItems.add(lightItem2);
            this.lightItems.add(lightItem3);
            this.lightItems.add(lightItem4);
            this.lightItems.add(lightItem5);
            this.lightItems.add(lightItem6);
            this.lightItems.add(lightItem7);
            this.lightItems.add(lightItem8);
            this.lightItems.add(lightItem9);
            this.lightItems.add(lightItem10);
            this.lightItems.add(lightItem11);
            this.lightItems.add(lightItem12);
            this.lightItems.add(lightItem13);
            this.lightItems.add(lightItem14);
            this.lightItems.add(lightItem15);
            this.lightItems.add(lightItem16);
            this.lightItems.add(lightItem17);
        }
        return this.lightItems;
    }

    /**
     * Fills the ten color items. This list is also returned for every code that getItemsForType
     * does not recognize.
     */
    protected List<Filter> getColorItems() {
        if (this.colorItems.isEmpty()) {
            this.colorItems.add(colorItem1);
            this.colorItems.add(colorItem2);
            this.colorItems.add(colorItem3);
            this.colorItems.add(colorItem4);
            this.colorItems.add(colorItem5);
            this.colorItems.add(colorItem6);
            this.colorItems.add(colorItem7);
            this.colorItems.add(colorItem8);
            this.colorItems.add(colorItem9);
            this.colorItems.add(colorItem10);
        }
        return this.colorItems;
    }

    /**
     * Builds a new list of eleven FilterGroup entries on every call, with no caching, so each call
     * returns new objects. Entries appear in the order they are added here.
     */
    public List<FilterGroup> getMenuEntries() {
        ArrayList<FilterGroup> entries = new ArrayList<>();
        // Each entry passes, in order, a title string resource, a one-letter string, an icon
        // drawable and an int constant. The letters are not unique: "N" is used for groups 1 and
        // 4, and "D" for groups 9 and 11.
        entries.add(new FilterGroup(AppResources.StringRes.menuGroup1Title, "N", AppResources.DrawableRes.menuGroup1Icon, -869390813));
        entries.add(new FilterGroup(AppResources.StringRes.menuGroup2Title, "P", AppResources.DrawableRes.menuGroup2Icon, -868893241));
        entries.add(new FilterGroup(AppResources.StringRes.menuGroup3Title, "C", AppResources.DrawableRes.menuGroup3Icon, -855664309));
        entries.add(new FilterGroup(AppResources.StringRes.menuGroup4Title, "N", AppResources.DrawableRes.menuGroup4Icon, -866535904));
        // Group 5 passes the same int constant as group 2, -868893241, though its letter differs.
        entries.add(new FilterGroup(AppResources.StringRes.menuGroup5Title, "F", AppResources.DrawableRes.menuGroup5Icon, -868893241));
        entries.add(new FilterGroup(AppResources.StringRes.menuGroup6Title, "M", AppResources.DrawableRes.menuGroup6Icon, -855929241));
        entries.add(new FilterGroup(AppResources.StringRes.menuGroup7Title, "A", AppResources.DrawableRes.menuGroup7Icon, -861687975));
        entries.add(new FilterGroup(AppResources.StringRes.menuGroup8Title, "S", AppResources.DrawableRes.menuGroup8Icon, -860447423));
        entries.add(new FilterGroup(AppResources.StringRes.menuGroup9Title, "D", AppResources.DrawableRes.menuGroup9Icon, -866662513));
        entries.add(new FilterGroup(AppResources.StringRes.menuGroup10Title, "B", AppResources.DrawableRes.menuGroup10Icon, -867546550));
        entries.add(new FilterGroup(AppResources.StringRes.menuGroup11Title, "D", AppResources.DrawableRes.menuGroup11Icon, -858419257));
        return entries;
    }
}

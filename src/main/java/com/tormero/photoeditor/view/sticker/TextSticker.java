/*
 * Draws an editable text sticker: a background drawable with the text laid out on top, positioned
 * by the sticker matrix. Four TextPaints (fill, secondary, stroke, shadow) get the same size,
 * typeface, skew, spacing and underline so their layers overlap, and each has its own
 * StaticLayout. Setters only update fields and paints; layoutText must run before draw, because
 * draw reads the layouts it builds. With the transparent GradientDrawable style, the background is
 * resized to fit the text. With resource backgrounds, the text is shrunk to fit fixed padded
 * bounds. toState and applyState snapshot and restore every style value.
 */
package com.tormero.photoeditor.view.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.entity.FontEntity;
import com.tormero.photoeditor.entity.TextColorConfig;
import com.tormero.photoeditor.entity.TextConfig;
import com.tormero.photoeditor.model.history.TextCommand.TextState;
import com.tormero.photoeditor.utils.color.ColorCategory;
import com.tormero.photoeditor.utils.color.GradientColorEntity;
import com.tormero.photoeditor.utils.color.GradientColorManager;
import com.tormero.photoeditor.view.sticker.base.StickerItem2;

/**
 * Most setters return this so they can be chained. A typical call order is setText, then the style
 * setters, then layoutText, then draw.
 */
public class TextSticker extends StickerItem2 {

    /**
     * Fill paint for the visible text. Its alpha is what getAlpha reports.
     */
    private TextPaint textPaint;
    /**
     * Null until the first successful layoutText. draw dereferences it without a check.
     */
    private StaticLayout textLayout;

    private final Context context;
    /**
     * Starting text size in pixels (24 sp in the constructor). For resource backgrounds,
     * layoutText shrinks downward from this value but never writes the smaller size back here.
     */
    private float textSize;
    private int backgroundResId;
    /**
     * Text area inside the background, in the sticker's local pixel coordinates.
     * setBackgroundWithPadding derives it from the background size minus the paddings.
     */
    private Rect textBounds;
    private Drawable background;
    /**
     * Inset in raw pixels, not dp, applied on every side when the background is the auto-sized
     * GradientDrawable.
     */
    private static int textPadding = 16;
    private SpannableString spannableText;
    private String text;
    private Layout.Alignment alignment;
    /**
     * The effective multiplier in every layout is this value plus lineSpacing / 100, so
     * lineSpacing 50 gives 1.5.
     */
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingAdd = 0.0f;
    /**
     * Stored only. It is passed as the first argument to StickerTextUtils.changeCase whenever text
     * is laid out.
     */
    private int textCurve;
    /**
     * Percent of an em. For example, 10 becomes Paint letter spacing 0.1.
     */
    private int letterSpacing;
    private int lineSpacing;
    /**
     * Palette indices, where -1 means no palette entry. borderColorIndex >= 0 adds applyGradient
     * spans to the fill text, and shadowColorIndex >= 0 makes draw paint the secondary layer.
     */
    private int textColorIndex = -1;
    /**
     * Lower bound for the shrink loop in layoutText.
     */
    private final float minTextSize;
    private int bgColorIndex = -1;
    private int borderColorIndex = -1;

    /**
     * A gradient type of 0 means a solid colour from getColor(); any other type uses getColors()
     * as a LinearGradient.
     */
    private GradientColorEntity textColor = new GradientColorEntity(0, Color.WHITE);
    /**
     * Percent from 0 to 100, converted to a paint alpha as value * 255 / 100. For example, 100
     * gives 255 and 50 gives 127 (integer division).
     */
    private int textAlpha = 100;
    private GradientColorEntity bgColor = new GradientColorEntity(0, Color.WHITE);
    /**
     * Percent, like textAlpha. It is passed to StickerTextUtils.withAlpha as a 0 to 1 fraction.
     */
    private int bgAlpha = 0;

    private GradientColorEntity borderColor = new GradientColorEntity(0, Color.BLACK);
    /**
     * Percent. setBorderWidth maps it to a stroke width in pixels, and draw skips the stroke layer
     * while it is 0.
     */
    private int borderWidth = 0;
    /**
     * Copy of the fill paint with its own fixed colour. Its layout uses StickerTextUtils.applyBlur
     * text and is drawn only when shadowColorIndex >= 0.
     */
    private TextPaint secondaryPaint;
    private TextPaint strokePaint;
    private StaticLayout secondaryLayout;
    private StaticLayout strokeLayout;

    /**
     * applyShadow mixes shadowAlpha into this colour and passes the result to setShadowLayer on
     * shadowPaint.
     */
    private GradientColorEntity shadowColor = new GradientColorEntity(0, Color.BLACK);
    private int shadowAlpha = 100;
    /**
     * Percent values that applyShadow turns into the blur radius and into an equal x and y offset
     * in pixels.
     */
    private int shadowRadius = 50;
    private int shadowOffset = 50;
    private TextPaint shadowPaint;
    private StaticLayout shadowLayout;
    private int shadowColorIndex = -1;

    private TextConfig textConfig;
    private FontEntity fontEntity;

    /**
     * defaultStyle is a drawable resource id, and 0 selects the transparent auto-sized background.
     * The paints must exist before the shadow is applied and the background is set. No text is set
     * here, so the caller must call setText and layoutText before the first draw.
     */
    public TextSticker(Context context, int defaultStyle) {
        this.context = context;
        this.backgroundResId = defaultStyle;
        if (defaultStyle == 0) {
            this.backgroundResId = R.drawable.text_bg_none;
        }
        this.textBounds = new Rect();
        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.minTextSize = DensityUtils.spToPx(context, 0.0F);
        this.textSize = DensityUtils.spToPx(context, 24.0F);
        this.alignment = Layout.Alignment.ALIGN_CENTER;

        // The fill paint starts at the minimum size. The real size in textSize is applied to all
        // paints when layoutText runs.
        this.textPaint.setTextSize(minTextSize);
        // The TextPaint copy constructor carries over the anti-alias flag and the size, so every
        // layer starts from the same settings.
        this.secondaryPaint = new TextPaint(textPaint);
        this.secondaryPaint.setColor(0xFFFF2FCA);

        this.strokePaint = new TextPaint(textPaint);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        // borderWidth is still 0 here, so the stroke starts with width 0.
        this.strokePaint.setStrokeWidth(borderWidth * 6 / 100.0f);

        this.strokePaint.setColor(borderColor.getColor());

        this.shadowPaint = new TextPaint(textPaint);
        applyShadow();

        // The background must exist before setTextColor, because a gradient reads
        // getWidth()/getHeight() from the background.
        setBackgroundResId(backgroundResId);
        setTextColor(textColor);
    }

    /**
     * Converts the shadow percents to pixels. Radius 50 gives 50 * 3 / 100 + 0.1 = 1.6 px, offset
     * 50 gives 3 px right and 3 px down, and alpha 100 gives 255. The added 0.1 keeps the radius
     * above 0, since Paint removes the shadow layer when the radius is 0.
     */
    private void applyShadow() {
        shadowPaint.setShadowLayer(
                shadowRadius * 3.0f / 100f + 0.1f,
                shadowOffset * 6.0f / 100F,
                shadowOffset * 6.0f / 100F,
                ColorUtils.setAlphaComponent(shadowColor.getColor(), shadowAlpha * 255 / 100)
        );
    }

    /**
     * Builds an undo snapshot. The paints are copied, so later edits to the live paints leave the
     * snapshot unchanged. The colour entities, textConfig and fontEntity are stored as the same
     * references.
     */
    public TextState toState() {
        TextState state = new TextState();
        state.setText(text);
        state.setBackgroundResId(backgroundResId);
        state.setTextPaint(new TextPaint(textPaint));
        state.setSecondaryPaint(new TextPaint(secondaryPaint));
        state.setStrokePaint(new TextPaint(strokePaint));
        state.setShadowPaint(new TextPaint(shadowPaint));
        state.setTextConfig(textConfig);
        state.setTextColorIndex(textColorIndex);
        state.setBgColorIndex(bgColorIndex);
        state.setBorderColorIndex(borderColorIndex);
        state.setShadowColorIndex(shadowColorIndex);
        state.setFontEntity(fontEntity);
        state.setTextColor(textColor);
        state.setTextAlpha(textAlpha);
        state.setBgColor(bgColor);
        state.setBgAlpha(bgAlpha);
        state.setBorderColor(borderColor);
        state.setBorderWidth(borderWidth);
        state.setShadowColor(shadowColor);
        state.setShadowAlpha(shadowAlpha);
        state.setShadowRadius(shadowRadius);
        state.setShadowOffset(shadowOffset);
        state.setLetterSpacing(letterSpacing);
        state.setLineSpacing(lineSpacing);
        state.setTextCurve(textCurve);
        state.setAlignment(alignment);
        return state;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    /**
     * Measures how tall the text would be at the given width and size, using ALIGN_NORMAL and the
     * current line spacing. As a side effect, it leaves all four paints at that size, which
     * layoutText later overwrites with the final size.
     */
    protected int measureTextHeight(CharSequence text, int width, float textSize) {
        textPaint.setTextSize(textSize);
        secondaryPaint.setTextSize(textSize);
        strokePaint.setTextSize(textSize);
        shadowPaint.setTextSize(textSize);
        StaticLayout staticLayout = new StaticLayout(
                text,
                textPaint,
                width,
                Layout.Alignment.ALIGN_NORMAL,
                lineSpacingMultiplier + lineSpacing / 100.0f,
                lineSpacingAdd,
                true
        );
        return staticLayout.getHeight();
    }

    /**
     * The argument is in sp and is converted to pixels for each paint. textSize stores the pixel
     * value read back from the fill paint, which is what layoutText starts from.
     */
    public TextSticker setTextSize(float sp) {
        textPaint.setTextSize(DensityUtils.spToPx(context, sp));
        secondaryPaint.setTextSize(DensityUtils.spToPx(context, sp));
        strokePaint.setTextSize(DensityUtils.spToPx(context, sp));
        shadowPaint.setTextSize(DensityUtils.spToPx(context, sp));
        textSize = textPaint.getTextSize();
        return this;
    }

    /**
     * All four paints get the typeface so the shadow, stroke and secondary layers trace the same
     * glyphs as the fill.
     */
    public TextSticker setTypeface(Typeface typeface, FontEntity fontEntity) {
        this.fontEntity = fontEntity;
        textPaint.setTypeface(typeface);
        secondaryPaint.setTypeface(typeface);
        strokePaint.setTypeface(typeface);
        shadowPaint.setTypeface(typeface);
        return this;
    }

    /**
     * Swaps in the background and recomputes the bounds and points. It then keeps the visual
     * centre in place and sets textBounds from the four paddings. Both getWidth and getHeight read
     * the background's intrinsic size.
     */
    public TextSticker setBackgroundWithPadding(Drawable new_background, int padding_left, int padding_right, int padding_top, int padding_bottom) {
        int oldWidth = getBounds().width();
        int oldHeight = getBounds().height();
        background = new_background;
        updateBounds();
        updatePoints();
        int newWidth = getBounds().width();
        int newHeight = getBounds().height();
        // For example, going from 300x100 to 200x100 at scale 2 gives sx = (300 - 200) / 2 * 2 =
        // 100 and sy = 0. When the old bounds are empty (first call), there is no previous
        // position to keep.
        if (oldWidth != 0 || oldHeight != 0) { // skip update if bounds were empty
            // keep the sticker centred on its previous position
            float sx = (float) (oldWidth - newWidth) / 2;
            float sy = (float) (oldHeight - newHeight) / 2;
            // postTranslate applies after the matrix's scale, so the local size difference is
            // multiplied by the scale to become canvas pixels.
            sx *= getScale(); // compensate for the current scale
            sy *= getScale();
            getMatrix().postTranslate(sx, sy);
        }
        // inset the text area by the given paddings
        textBounds.set(
                padding_left, padding_top,
                getWidth() - padding_right, getHeight() - padding_bottom
        );
        return this;
    }

    /**
     * Takes effect only at the next layoutText, because the existing layouts keep their old
     * alignment.
     */
    public TextSticker setAlignment(Layout.Alignment align) {
        this.alignment = align;
        return this;
    }

    /**
     * Picks the typeface source. A "Local" font with path "NORMAL" maps to the system
     * sans-serif-medium, other "Local" fonts load from assets, and all remaining fonts load the
     * file named "font" inside the unzip directory.
     */
    public TextSticker setFont(FontEntity fontEntity) {
        Typeface typeface;
        if (fontEntity.getLanguage().equals("Local")) {
            if (fontEntity.getFontPath().equals("NORMAL")) {
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            } else {
                typeface = Typeface.createFromAsset(context.getAssets(), fontEntity.getFontPath());
            }
        } else {
            typeface = Typeface.createFromFile(fontEntity.getUnzipPath().concat("/font"));
        }
        return setTypeface(typeface, fontEntity);
    }

    /**
     * Applies a solid or gradient fill colour. For a gradient with n colours, the stops are (i +
     * 1) / n. With 3 colours this gives 1/3, 2/3 and 1, and CLAMP holds the first colour from 0 to
     * 1/3. The gradient runs diagonally from (0,0) to the background's width and height, so it
     * must be rebuilt if the background size changes.
     */
    public TextSticker setTextColor(GradientColorEntity color) {
        textColor = color;
        if (color.getGradientType() != 0) {
            // White paint colour lets the shader colours show unmodulated.
            textPaint.setColor(Color.WHITE);
            float[] positions = new float[textColor.getColors().length];
            for (int index = 0; index < positions.length; index++) {
                positions[index] = (float) (index + 1) / positions.length;
            }
            LinearGradient linearGradient = new LinearGradient(
                    0,
                    0,
                    getWidth(),
                    getHeight(),
                    textColor.getColors(),
                    positions,
                    Shader.TileMode.CLAMP
            );
            textPaint.setShader(linearGradient);
        } else {
            textPaint.setShader(null);
            textPaint.setColor(textColor.getColor());
            // setColor overwrites the alpha channel, so textAlpha has to be applied again
            // afterwards.
            textPaint.setAlpha(textAlpha * 255 / 100);
        }
        // Clears all three palette indices, which also turns off the applyGradient spans at the
        // next layoutText. applyColorConfig reads its indices into locals, so these fields stay -1
        // after it runs.
        textColorIndex = -1;
        bgColorIndex = -1;
        borderColorIndex = -1;
        return this;
    }

    /**
     * Only stores the text. Nothing changes on screen until layoutText rebuilds the layouts.
     */
    public TextSticker setText(String newText) {
        text = newText;
        return this;
    }

    public TextSticker setUnderline(boolean underline) {
        textPaint.setUnderlineText(underline);
        secondaryPaint.setUnderlineText(underline);
        strokePaint.setUnderlineText(underline);
        shadowPaint.setUnderlineText(underline);
        return this;
    }

    /**
     * Takes a raw 0 to 255 alpha and changes only the fill paint. It does not change textAlpha or
     * the other layers.
     */
    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
        Matrix matrix = getMatrix();
        canvas.save();
        canvas.concat(matrix);
        if (background != null) {
            background.setBounds(getBounds());
            background.draw(canvas);
        }
        canvas.restore();
        canvas.save();
        canvas.concat(matrix);
        // When the text area spans the full width, the text is centred against the whole
        // background height. Integer division drops any odd pixel.
        if (textBounds.width() == getWidth()) {
            canvas.translate(0, getHeight() / 2 - textLayout.getHeight() / 2);
        } else {
            // For example, with textBounds.top 44, textBounds height 112 and layout height 80, the
            // text is shifted down by 44 + 56 - 40 = 60 px.
            canvas.translate(
                    textBounds.left,
                    textBounds.top + textBounds.height() / 2 - textLayout.getHeight() / 2
            );
        }
        // Drawn unconditionally. It becomes invisible once shadowAlpha brings both the paint alpha
        // and the shadow colour alpha to 0.
        shadowLayout.draw(canvas);
        if (borderWidth != 0) {
            strokeLayout.draw(canvas);
        }
        if (shadowColorIndex >= 0) {
            secondaryLayout.draw(canvas);
        }
        textLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * Resets the four colour groups from palette indices. An index >= 0 takes that entry from the
     * COLOR list at full strength (alpha 100, or border width 100). A negative index uses colour 0
     * with alpha or width 0. The shadow block runs last, so its alpha wins over the shadowAlpha
     * that setTextAlpha also writes. Only paints and the background change, and the existing
     * layouts reference the same paint objects.
     */
    public void applyColorConfig(TextColorConfig resetConfig) {
        int textColorIndex = resetConfig.getTextColorIndex();
        if (textColorIndex >= 0) {
            setTextColor(GradientColorManager.getInstance(context)
                    .getColorList(ColorCategory.COLOR).get(textColorIndex));
            setTextAlpha(100);
        } else {
            setTextColor(new GradientColorEntity(0, 0));
            setTextAlpha(0);
        }

        int bgColorIndex = resetConfig.getBgColorIndex();
        if (bgColorIndex >= 0) {
            setBgColor(GradientColorManager.getInstance(context)
                    .getColorList(ColorCategory.COLOR).get(bgColorIndex));
            setBgAlpha(100);
        } else {
            setBgColor(new GradientColorEntity(0, 0));
            setBgAlpha(0);
        }

        int borderColorIndex = resetConfig.getBorderColorIndex();
        if (borderColorIndex >= 0) {
            setBorderColor(GradientColorManager.getInstance(context)
                    .getColorList(ColorCategory.COLOR).get(borderColorIndex));
            setBorderWidth(100);
        } else {
            setBorderColor(new GradientColorEntity(0, 0));
            setBorderWidth(0);
        }

        int shadowColorIndex = resetConfig.getShadowColorIndex();
        if (shadowColorIndex >= 0) {
            setShadowColor(GradientColorManager.getInstance(context)
                    .getColorList(ColorCategory.COLOR).get(shadowColorIndex));
            setShadowAlpha(100);
        } else {
            setShadowColor(new GradientColorEntity(0, 0));
            setShadowAlpha(0);
        }
    }

    /**
     * Restores a snapshot made by toState. setBackgroundResId runs first because it resets bgColor
     * and bgAlpha to defaults and rebuilds textBounds. The restored values are assigned after it,
     * and the background colour is then reapplied. The paints are copied so that later edits leave
     * the snapshot untouched.
     */
    public void applyState(TextState state) {
        text = state.getText();
        setBackgroundResId(state.getBackgroundResId());
        // These are new paint objects, so the existing layouts still point at the old paints. That
        // is why layoutText runs at the end.
        textPaint = new TextPaint(state.getTextPaint());
        secondaryPaint = new TextPaint(state.getSecondaryPaint());
        strokePaint = new TextPaint(state.getStrokePaint());
        shadowPaint = new TextPaint(state.getShadowPaint());
        textConfig = state.getTextConfig();
        textColorIndex = state.getTextColorIndex();
        bgColorIndex = state.getBgColorIndex();
        borderColorIndex = state.getBorderColorIndex();
        shadowColorIndex = state.getShadowColorIndex();
        fontEntity = state.getFontEntity();
        textColor = state.getTextColor();
        textAlpha = state.getTextAlpha();
        bgColor = state.getBgColor();
        bgAlpha = state.getBgAlpha();
        // Same tinting rule as setBgColor: fill the GradientDrawable, or multiply-tint a resource
        // drawable.
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(StickerTextUtils.withAlpha(bgAlpha / 100.0f, bgColor.getColor()));
        } else {
            background.setColorFilter(
                    StickerTextUtils.withAlpha(bgAlpha / 100.0f, bgColor.getColor()),
                    PorterDuff.Mode.MULTIPLY
            );
        }
        borderColor = state.getBorderColor();
        borderWidth = state.getBorderWidth();
        shadowColor = state.getShadowColor();
        shadowAlpha = state.getShadowAlpha();
        shadowRadius = state.getShadowRadius();
        shadowOffset = state.getShadowOffset();
        letterSpacing = state.getLetterSpacing();
        lineSpacing = state.getLineSpacing();
        textCurve = state.getTextCurve();
        alignment = state.getAlignment();
        layoutText();
    }

    public FontEntity getFontEntity() {
        return fontEntity;
    }

    /**
     * Takes a percent and also sets shadowAlpha to the same value. For example, 50 sets every
     * paint to alpha 127, and applyShadow then scales the shadow colour's alpha to match.
     */
    public TextSticker setTextAlpha(int alpha) {
        textAlpha = alpha;
        shadowAlpha = alpha;
        textPaint.setAlpha(alpha * 255 / 100);
        secondaryPaint.setAlpha(textAlpha * 255 / 100);
        strokePaint.setAlpha(textAlpha * 255 / 100);
        shadowPaint.setAlpha(textAlpha * 255 / 100);
        applyShadow();
        return this;
    }

    /**
     * Applied to all four paints so the stroke and shadow outlines keep matching the fill glyphs.
     */
    public TextSticker setFakeBold(boolean fakeBold) {
        textPaint.setFakeBoldText(fakeBold);
        secondaryPaint.setFakeBoldText(fakeBold);
        strokePaint.setFakeBoldText(fakeBold);
        shadowPaint.setFakeBoldText(fakeBold);
        return this;
    }

    /**
     * For the GradientDrawable style, the fill colour itself carries bgAlpha. For resource
     * drawables, a MULTIPLY colour filter tints the artwork, and white at full alpha leaves it as
     * drawn. The stored bgAlpha is used, so bgAlpha 0 keeps even a new colour transparent.
     */
    public void setBgColor(GradientColorEntity bgColor) {
        this.bgColor = bgColor;
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(
                    StickerTextUtils.withAlpha(bgAlpha / 100.0f, bgColor.getColor())
            );
        } else {
            background.setColorFilter(
                    StickerTextUtils.withAlpha(bgAlpha / 100.0f, bgColor.getColor()),
                    PorterDuff.Mode.MULTIPLY
            );
        }
    }

    /**
     * Same gradient scheme as setTextColor, applied to the stroke paint. It has a visible effect
     * only while borderWidth is not 0.
     */
    public TextSticker setBorderColor(GradientColorEntity color) {
        borderColor = color;
        if (color.getGradientType() != 0) {
            strokePaint.setColor(Color.WHITE);
            float[] positions = new float[borderColor.getColors().length];
            for (int index = 0; index < positions.length; index++) {
                positions[index] = (float) (index + 1) / positions.length;
            }
            LinearGradient linearGradient = new LinearGradient(
                    0,
                    0,
                    getWidth(),
                    getHeight(),
                    borderColor.getColors(),
                    positions,
                    Shader.TileMode.CLAMP
            );
            strokePaint.setShader(linearGradient);
        } else {
            strokePaint.setShader(null);
            strokePaint.setColor(borderColor.getColor());
        }
        return this;
    }

    /**
     * Returns the background drawable, not a rendering of the whole sticker.
     */
    @Override
    public Object getDrawable() {
        return background;
    }

    /**
     * Same tinting rule as setBgColor, using the stored bgColor with the new percent.
     */
    public void setBgAlpha(int bgAlpha) {
        this.bgAlpha = bgAlpha;
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(
                    StickerTextUtils.withAlpha(bgAlpha / 100.0f, bgColor.getColor())
            );
        } else {
            background.setColorFilter(
                    StickerTextUtils.withAlpha(bgAlpha / 100.0f, bgColor.getColor()),
                    PorterDuff.Mode.MULTIPLY
            );
        }
    }

    /**
     * A skew of -0.25 slants the glyphs for a synthetic italic, and isItalic reports any non-zero
     * skew as italic.
     */
    public void setItalic(boolean italic) {
        textPaint.setTextSkewX(italic ? -0.25f : 0);
        secondaryPaint.setTextSkewX(italic ? -0.25f : 0);
        strokePaint.setTextSkewX(italic ? -0.25f : 0);
        shadowPaint.setTextSkewX(italic ? -0.25f : 0);
    }

    @Override
    public int getWidth() {
        return background.getIntrinsicWidth();
    }

    /**
     * Maps the percent to pixels as borderWidth * 8 / 100. For example, 100 gives 8 px and 50
     * gives 4 px.
     */
    public TextSticker setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        strokePaint.setStrokeWidth(borderWidth * 8 / 100.0f);
        return this;
    }

    public TextSticker setShadowColor(GradientColorEntity shadowColor) {
        this.shadowColor = shadowColor;
        applyShadow();
        return this;
    }

    @Override
    public int getHeight() {
        return background.getIntrinsicHeight();
    }

    /**
     * Sets both the paint alpha and, through applyShadow, the alpha of the shadow layer colour.
     */
    public TextSticker setShadowAlpha(int shadowAlpha) {
        this.shadowAlpha = shadowAlpha;
        shadowPaint.setAlpha(shadowAlpha * 255 / 100);
        applyShadow();
        return this;
    }

    @Override
    public int getAlpha() {
        return textPaint.getAlpha();
    }

    public TextSticker setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
        applyShadow();
        return this;
    }

    public GradientColorEntity getBgColor() {
        return bgColor;
    }

    /**
     * Stored only. It affects the text passed through StickerTextUtils.changeCase at the next
     * layoutText.
     */
    public TextSticker setTextCurve(int textCurve) {
        this.textCurve = textCurve;
        return this;
    }

    /**
     * One value drives both the x and y shadow offset, so the shadow always falls diagonally down
     * and to the right.
     */
    public TextSticker setShadowOffset(int shadowOffset) {
        this.shadowOffset = shadowOffset;
        applyShadow();
        return this;
    }

    /**
     * Paint letter spacing exists from API 21. Below that, the value is still stored and returned
     * by getLetterSpacing but has no visible effect.
     */
    public TextSticker setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textPaint.setLetterSpacing(letterSpacing / 100.0f);
            secondaryPaint.setLetterSpacing(letterSpacing / 100.0f);
            strokePaint.setLetterSpacing(letterSpacing / 100.0f);
            shadowPaint.setLetterSpacing(letterSpacing / 100.0f);
        }
        return this;
    }

    /**
     * Returns true when the fill paint holds a LinearGradient. With no shader, it returns true
     * only while borderColorIndex is negative. Any other shader type gives false.
     */
    public boolean isGradientText() {
        Shader shader = textPaint.getShader();
        if (shader == null) {
            return borderColorIndex < 0;
        }
        if (shader instanceof LinearGradient) {
            return true;
        }
        return false;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    /**
     * Percent added to the base line-spacing multiplier, so 20 gives 1.2. It applies at the next
     * layoutText.
     */
    public TextSticker setLineSpacingExtra(int lineSpacingExtra) {
        this.lineSpacing = lineSpacingExtra;
        return this;
    }

    public GradientColorEntity getTextColor() {
        return textColor;
    }

    public int getBgAlpha() {
        return bgAlpha;
    }

    /**
     * Builds the background for a style id, chooses per-style text paddings in dp, resets the
     * background colour, and applies everything through setBackgroundWithPadding. It returns this
     * through that call.
     */
    public TextSticker setBackgroundResId(int backgroundResId) {
        this.backgroundResId = backgroundResId;
        Drawable defaultDrawable;
        if (backgroundResId == R.drawable.text_bg_none) {
            // Transparent placeholder of 150x50 dp. layoutText later resizes it to fit the text.
            GradientDrawable wrapperDrawable = new GradientDrawable();
            wrapperDrawable.setColor(Color.TRANSPARENT);
            wrapperDrawable.setSize(
                DensityUtils.dpToPx(context, 150),
                DensityUtils.dpToPx(context, 50)
            );
            defaultDrawable = wrapperDrawable;
        } else {
            // mutate() gives this sticker its own drawable state, so the colour filter below does
            // not tint other users of the same resource.
            defaultDrawable = ContextCompat.getDrawable(this.context, backgroundResId).mutate();
        }
        background = defaultDrawable;
        // Defaults are 12 dp on every side. Each branch overrides only some sides, and the rest
        // keep 12 dp. For example, text_bg_8 ends with left 12, right 12, top 48 and bottom 66 dp.
        int paddingLeft = DensityUtils.dpToPx(this.context, 12);
        int paddingTop = DensityUtils.dpToPx(this.context, 12);
        int paddingRight = paddingLeft;
        int paddingBottom = paddingLeft;
        // These 4 dp paddings last only until layoutText, which replaces them with textPadding
        // pixels for this style.
        if (this.backgroundResId == R.drawable.text_bg_none) {
            paddingLeft = DensityUtils.dpToPx(this.context, 4);
            paddingRight = paddingLeft;
            paddingTop = paddingRight;
            paddingBottom = paddingTop;
        } else if (this.backgroundResId == R.drawable.text_bg_1) {
            paddingLeft = DensityUtils.dpToPx(this.context, 18);
            paddingTop = DensityUtils.dpToPx(this.context, 44);
            paddingBottom = paddingTop;
        } else if (this.backgroundResId == R.drawable.text_bg_7) {
            paddingLeft = DensityUtils.dpToPx(this.context, 16);
            paddingRight = paddingLeft;
            paddingTop = DensityUtils.dpToPx(this.context, 32);
            paddingBottom = paddingTop;
        } else if (this.backgroundResId == R.drawable.text_bg_8) {
            paddingTop = DensityUtils.dpToPx(this.context, 48);
            paddingBottom = DensityUtils.dpToPx(this.context, 66);
            paddingRight = paddingLeft;
        } else if (this.backgroundResId == R.drawable.text_bg_9) {
            paddingTop = DensityUtils.dpToPx(this.context, 50);
            paddingBottom = paddingTop;
            paddingRight = paddingLeft;
        } else if (this.backgroundResId == R.drawable.text_bg_10) {
            paddingLeft = DensityUtils.dpToPx(this.context, 24);
            paddingTop = DensityUtils.dpToPx(this.context, 56);
            paddingBottom = paddingTop;
        } else if (this.backgroundResId == R.drawable.text_bg_11) {
            paddingRight = DensityUtils.dpToPx(this.context, 20);
            paddingTop = DensityUtils.dpToPx(this.context, 56);
            paddingBottom = DensityUtils.dpToPx(this.context, 64);
        } else if (this.backgroundResId == R.drawable.text_bg_12) {
            paddingLeft = DensityUtils.dpToPx(this.context, 16);
            paddingRight = DensityUtils.dpToPx(this.context, 18);
            paddingTop = DensityUtils.dpToPx(this.context, 44);
            paddingBottom = paddingTop;
        } else if (this.backgroundResId == R.drawable.text_bg_13) {
            paddingLeft = DensityUtils.dpToPx(this.context, 32);
            paddingRight = paddingLeft;
            paddingTop = DensityUtils.dpToPx(this.context, 56);
            paddingBottom = paddingTop;
        } else if (this.backgroundResId == R.drawable.text_bg_14) {
            paddingTop = DensityUtils.dpToPx(this.context, 72);
            paddingBottom = DensityUtils.dpToPx(this.context, 54);
            paddingRight = paddingLeft;
        } else if (this.backgroundResId == R.drawable.text_bg_2) {
            paddingLeft = DensityUtils.dpToPx(this.context, 20);
            paddingRight = paddingLeft;
            paddingTop = DensityUtils.dpToPx(this.context, 54);
            paddingBottom = DensityUtils.dpToPx(this.context, 41);
        } else if (this.backgroundResId == R.drawable.text_bg_3) {
            paddingLeft = DensityUtils.dpToPx(this.context, 28);
            paddingRight = DensityUtils.dpToPx(this.context, 20);
            paddingTop = DensityUtils.dpToPx(this.context, 48);
            paddingBottom = paddingTop;
        } else if (this.backgroundResId == R.drawable.text_bg_4) {
            paddingLeft = DensityUtils.dpToPx(this.context, 16);
            paddingRight = paddingLeft;
            paddingTop = DensityUtils.dpToPx(this.context, 32);
            paddingBottom = DensityUtils.dpToPx(this.context, 56);
        } else if (this.backgroundResId == R.drawable.text_bg_5) {
            paddingLeft = DensityUtils.dpToPx(this.context, 24);
            paddingRight = paddingLeft;
            paddingTop = DensityUtils.dpToPx(this.context, 50);
            paddingBottom = DensityUtils.dpToPx(this.context, 48);
        } else if (this.backgroundResId == R.drawable.text_bg_6) {
            paddingTop = DensityUtils.dpToPx(this.context, 60);
            paddingRight = paddingLeft;
            paddingBottom = paddingTop;
        }
        // Each style change drops any earlier background colour choice. The transparent style
        // starts fully clear (bgAlpha 0), and resource art starts untinted (white multiply at
        // bgAlpha 100).
        if (background instanceof GradientDrawable) {
            bgColor = new GradientColorEntity(0, Color.WHITE);
            bgAlpha = 0;
            ((GradientDrawable) background).setColor(StickerTextUtils.withAlpha((float) bgAlpha / 100, bgColor.getColor()));
        } else {
            bgColor = new GradientColorEntity(0, Color.WHITE);
            bgAlpha = 100;
            background.setColorFilter(
                    StickerTextUtils.withAlpha((float) bgAlpha / 100, bgColor.getColor()),
                    PorterDuff.Mode.MULTIPLY
            );
        }
        return setBackgroundWithPadding(background, paddingLeft, paddingRight, paddingTop, paddingBottom);
    }

    public GradientColorEntity getBorderColor() {
        return borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public GradientColorEntity getShadowColor() {
        return shadowColor;
    }

    public int getShadowAlpha() {
        return shadowAlpha;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public int getShadowOffset() {
        return shadowOffset;
    }

    public int getLetterSpacing() {
        return letterSpacing;
    }

    public int getLineSpacingExtra() {
        return lineSpacing;
    }

    public int getTextCurve() {
        return textCurve;
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public boolean isUnderlined() {
        return textPaint.isUnderlineText();
    }

    public boolean isFakeBold() {
        return textPaint.isFakeBoldText();
    }

    public boolean isItalic() {
        return textPaint.getTextSkewX() != 0;
    }

    public String getText() {
        return text;
    }

    /**
     * Rebuilds all four layouts in one of two modes. For the GradientDrawable style, the
     * background grows or shrinks to fit the text. For resource backgrounds, the text shrinks to
     * fit the fixed textBounds. It must run after any change to text, size, spacing, alignment or
     * paints before those changes can be drawn.
     */
    public TextSticker layoutText() {
        if (background instanceof GradientDrawable) {
            // Case is changed before measuring, so the measured width matches the glyphs that are
            // actually drawn.
            String changeText = StickerTextUtils.changeCase(textCurve, text);
            textPaint.setTextSize(textSize);
            secondaryPaint.setTextSize(textSize);
            strokePaint.setTextSize(textSize);
            shadowPaint.setTextSize(textSize);

            // Despite its name, this holds the widest line's width in pixels.
            int padding = (int) StickerTextUtils.measureMaxLineWidth(textPaint, changeText);
            // For example, a widest line of 300 px on a 1080 px screen stays at 300, because the
            // cap is 864. Longer lines wrap at the cap.
            int widthTextLayout = Math.min(padding, (int) (ScreenUtils.getScreenWidth(context) * 0.8f));
            spannableText = new SpannableString(changeText);
            // Gradient spans go only on the fill layer's SpannableString. The other layers use
            // plain text.
            if (borderColorIndex >= 0) {
                StickerTextUtils.applyGradient(spannableText, textAlpha * 255 / 100);
            }
            textLayout = new StaticLayout(
                    spannableText,
                    textPaint,
                    widthTextLayout,
                    alignment,
                    lineSpacingMultiplier + lineSpacing / 100.0f,
                    lineSpacingAdd,
                    true
            );
            secondaryLayout = new StaticLayout(
                    StickerTextUtils.applyBlur(changeText),
                    secondaryPaint,
                    widthTextLayout,
                    alignment,
                    lineSpacingMultiplier + lineSpacing / 100.0f,
                    lineSpacingAdd,
                    true
            );
            strokeLayout = new StaticLayout(
                    changeText,
                    strokePaint,
                    widthTextLayout,
                    alignment,
                    lineSpacingMultiplier + lineSpacing / 100.0f,
                    lineSpacingAdd,
                    true
            );
            shadowLayout = new StaticLayout(
                    changeText,
                    shadowPaint,
                    widthTextLayout,
                    alignment,
                    lineSpacingMultiplier + lineSpacing / 100.0f,
                    lineSpacingAdd,
                    true
            );

            ((GradientDrawable) background).setSize(
                    textLayout.getWidth() + textPadding * 2,
                    textLayout.getHeight() + textPadding * 2
            );
            setBackgroundWithPadding(
                    background,
                    textPadding,
                    textPadding,
                    textPadding,
                    textPadding
            );
            return this;
        }
        // These bounds come from the last setBackgroundWithPadding call for the resource style.
        int textHeight = textBounds.height();
        int textWidth = textBounds.width();

        CharSequence originalText = StickerTextUtils.changeCase(textCurve, text);

        // With no text, empty bounds or a non-positive size, it returns early and the layouts are
        // left as they were. On a first call they stay null.
        if (originalText == null || originalText.length() < 0 || textHeight <= 0 || textWidth <= 0 || textSize <= 0.0f) {
            return this;
        }

        // shrink the text size until the text fits into the bounds or the minimum size is reached
        float lastValidTextSize = textSize;
        float childTextSize = textSize;
        while (true) {
            lastValidTextSize = childTextSize;
            int measureTextHeight = measureTextHeight(originalText, textWidth, childTextSize);

            if (measureTextHeight > textHeight && childTextSize > minTextSize) {
                childTextSize = Math.max(childTextSize - 2, minTextSize);
            } else {
                break;
            }
        }

        // still too high at the minimum size: cut the text and append an ellipsis
        if (childTextSize == minTextSize && measureTextHeight(originalText, textWidth, minTextSize) > textHeight) {

            TextPaint paint = new TextPaint(textPaint);
            paint.setTextSize(lastValidTextSize);

            StaticLayout layout = new StaticLayout(
                    originalText,
                    paint,
                    textWidth,
                    Layout.Alignment.ALIGN_NORMAL,
                    lineSpacingMultiplier + lineSpacing / 100.0f,
                    lineSpacingAdd,
                    false
            );
            if (layout.getLineCount() > 0) {
                // getLineForVertical returns the line that contains the bottom edge, so
                // subtracting one picks the last line that lies fully inside. When the first line
                // already crosses the edge, lastLine is -1 and nothing is cut.
                int lastLine = layout.getLineForVertical(textHeight) - 1;
                if (lastLine >= 0) {
                    int start = layout.getLineStart(lastLine);
                    int end = layout.getLineEnd(lastLine);
                    float lineWidth = layout.getLineWidth(lastLine);
                    float ellipseWidth = paint.measureText("\u2026");
                    // Drops one character per pass from the end of that line and re-measures,
                    // until the line plus the ellipsis fits the text width.
                    while (textWidth < lineWidth + ellipseWidth) {
                        lineWidth = paint.measureText(originalText.subSequence(start, --end + 1).toString());
                    }
                    // Replaces the text field. The stroke and shadow layouts below read this field
                    // again through changeCase.
                    setText(originalText.subSequence(0, end) + "\u2026");
                }
            }
        }

        // The chosen size is applied to all four paints so the layers stay aligned.
        textPaint.setTextSize(lastValidTextSize);
        secondaryPaint.setTextSize(lastValidTextSize);
        strokePaint.setTextSize(lastValidTextSize);
        shadowPaint.setTextSize(lastValidTextSize);

        spannableText = new SpannableString(originalText);
        if (borderColorIndex >= 0) {
            StickerTextUtils.applyGradient(spannableText, textAlpha * 255 / 100);
        }

        // The layouts span the full text-area width, so the alignment positions lines inside the
        // padded area.
        textLayout = new StaticLayout(
                spannableText,
                textPaint,
                textBounds.width(),
                alignment,
                lineSpacingMultiplier + lineSpacing / 100.0f,
                lineSpacingAdd,
                true
        );
        secondaryLayout = new StaticLayout(
                StickerTextUtils.applyBlur(originalText),
                secondaryPaint,
                textBounds.width(),
                alignment,
                lineSpacingMultiplier + lineSpacing / 100.0f,
                lineSpacingAdd,
                true
        );
        // Built from the current text field rather than originalText, so an ellipsis added above
        // shows in these layers.
        strokeLayout = new StaticLayout(
                StickerTextUtils.changeCase(textCurve, text),
                strokePaint,
                textBounds.width(),
                alignment,
                lineSpacingMultiplier + lineSpacing / 100.0f,
                lineSpacingAdd,
                true
        );
        shadowLayout = new StaticLayout(
                StickerTextUtils.changeCase(textCurve, text),
                shadowPaint,
                textBounds.width(),
                alignment,
                lineSpacingMultiplier + lineSpacing / 100.0f,
                lineSpacingAdd,
                true
        );
        return this;
    }
}

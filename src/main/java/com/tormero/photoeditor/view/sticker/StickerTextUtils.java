/*
 * Static helpers for styling sticker text: measuring the widest line of multi-line text, replacing
 * a color's alpha byte, wrapping text in an outer blur span or per-character cycling colors,
 * changing letter case by a numeric flag, and building the fixed list of color presets. No state
 * is kept between calls; the only shared data is the gradient color table that applyGradient
 * reads, and the span helpers either build a new SpannableString or add spans to the one passed
 * in.
 */
package com.tormero.photoeditor.view.sticker;

import android.graphics.BlurMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.MaskFilterSpan;

import com.tormero.photoeditor.R;
import com.tormero.photoeditor.entity.TextColorConfig;

import java.util.ArrayList;
import java.util.List;

public class StickerTextUtils {

    /**
     * Colors cycled one per character by applyGradient; character i takes entry i % 8, so the
     * ninth character (i = 8) reuses the first entry.
     */
    private static int[] gradientColors =
            new int[]{
                    -8696341,
                    -13771400,
                    -42939,
                    -5996809,
                    -6400,
                    -1554853,
                    -13910559,
                    -31476,
            };

    /**
     * Splits on newline and keeps the largest measured width, so the result is the width of the
     * widest line; empty text splits into one empty segment and returns 0, and a null text throws
     * on split.
     */
    public static float measureMaxLineWidth(Paint paint, String text) {
        String[] strings = text.split("\n");
        float max = 0;
        for (String aString : strings) {
            float width = paint.measureText(aString);
            if (width > max) {
                max = width;
            }
        }
        return max;
    }

    /**
     * Clamps alpha * 255 into 0..255, shifts it into the top byte and adds the low 24 RGB bits;
     * the bits never overlap, so the addition acts like OR. Example: alpha 0.5 gives (int) 127.5 =
     * 127 = 0x7F, so the result is 0x7F000000 plus the base RGB, and alpha 1.2 clamps to 255.
     */
    public static int withAlpha(float alpha, int baseColor) {
        int a = Math.min(255, Math.max(0, (int) (alpha * 255))) << 24;
        int rgb = 0x00ffffff & baseColor;
        return a + rgb;
    }

    /**
     * 模糊效果
     *
     * @param text 待模糊化的原文本
     */
    public static SpannableString applyBlur(CharSequence text) {
        SpannableString blurString = new SpannableString(text);
        // OUTER blur with radius 5 draws the blur only outside the glyph shapes, and the span
        // covers the whole text from 0 to its length.
        MaskFilter blurMaskFilter = new BlurMaskFilter(5.f, BlurMaskFilter.Blur.OUTER);
        MaskFilterSpan blurSpan = new MaskFilterSpan(blurMaskFilter);
        blurString.setSpan(blurSpan, 0, blurString.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return blurString;
    }

    /**
     * An unknown flag falls through to default and returns the empty string, not the original
     * text. Flags 1 and 2 use the default locale's case rules, while flag 3 handles only ASCII
     * letters.
     */
    public static String changeCase(int flag, String originalText) {
        String text = "";
        switch (flag) {
            case 0://原始
                text = originalText;
                break;
            case 1://全大写
                text = originalText.toUpperCase();
                break;
            case 2://全小写
                text = originalText.toLowerCase();
                break;
            case 3://首字母大写，其余小写
                // Shifting by 32 converts between 'a'..'z' and 'A'..'Z'; only index 0 is raised
                // and every later letter is lowered, so "hELLO wORLD" becomes "Hello world".
                // Non-ASCII characters pass unchanged, and empty text gives an empty string.
                char[] letter = originalText.toCharArray();
                for (int i = 0; i < letter.length; i++) {
                    if (i == 0) {
                        if (letter[i] >= 'a' && letter[i] <= 'z')
                            letter[i] -= 32;
                    } else {
                        if (letter[i] >= 'A' && letter[i] <= 'Z') {
                            letter[i] += 32;
                        }
                    }
                }
                text = String.valueOf(letter);
                break;
            default:
                break;
        }
        return text;
    }

    /**
     * Builds a new list of 15 presets in add order, each pairing an icon drawable with three ints
     * whose meaning TextColorConfig defines. The first eight all pass -1 as the third value and
     * the last seven pass -1 as the fourth.
     */
    public static List<TextColorConfig> createTextColorConfigs() {
        List<TextColorConfig> textColorConfigs = new ArrayList<>();
        textColorConfigs.add(new TextColorConfig(R.drawable.icon_text_color_origin, 0, -1, -1));
        textColorConfigs.add(new TextColorConfig(R.drawable.icon_text_color_empty, 0, -1, 1));
        textColorConfigs.add(new TextColorConfig(R.drawable.icon_text_color_black, 1, -1, 0));
        textColorConfigs.add(new TextColorConfig(R.drawable.icon_text_color_blue, 37, -1, 0));
        textColorConfigs.add(new TextColorConfig(R.drawable.icon_text_color_pink, 32, -1, 1));
        textColorConfigs.add(new TextColorConfig(R.drawable.icon_text_color_red, 13, -1, 0));
        textColorConfigs.add(new TextColorConfig(R.drawable.icon_text_color_rose, 10, -1, 0));
        textColorConfigs.add(new TextColorConfig(R.drawable.icon_text_color_yellow, 20, -1, 22));

        textColorConfigs.add(new TextColorConfig(R.drawable.icon_text_color_black_contrasted, 1, 0, -1));
        textColorConfigs.add(new TextColorConfig(R.drawable.icon_text_color_white_contrasted, 0, 1, -1));
        textColorConfigs.add(new TextColorConfig(R.drawable.icon_text_color_pink_contrasted, 1, 32, -1));
        textColorConfigs.add(new TextColorConfig(R.drawable.icon_text_color_blue_contrasted, 0, 37, -1));
        textColorConfigs.add(new TextColorConfig(R.drawable.icon_text_color_red_contrasted, 0, 13, -1));
        textColorConfigs.add(new TextColorConfig(R.drawable.icon_text_color_rose_contrasted, 10, 0, -1));
        textColorConfigs.add(new TextColorConfig(R.drawable.icon_text_color_yellow_contrasted, 12, 1, -1));
        return textColorConfigs;
    }

    /**
     * Adds one single-character ForegroundColorSpan per position, using the cycled gradient color
     * with its alpha replaced by the given value; ColorUtils.setAlphaComponent rejects alpha
     * outside 0..255. Existing spans are not removed, and an empty string gets no spans.
     */
    public static void applyGradient(SpannableString spannableString, int alpha) {
        for (int i = 0; i < spannableString.length(); i++) {
            //循环改变文字颜色
            ForegroundColorSpan span = new ForegroundColorSpan(androidx.core.graphics.ColorUtils.setAlphaComponent(gradientColors[i % gradientColors.length], alpha));
            spannableString.setSpan(span, i, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }
}

package com.tormero.photoeditor.model.history;

import android.text.Layout;
import android.text.TextPaint;

import com.tormero.photoeditor.entity.FontEntity;
import com.tormero.photoeditor.entity.TextConfig;
import com.tormero.photoeditor.utils.color.GradientColorEntity;
import com.tormero.photoeditor.view.sticker.TextSticker;

/**
 * Records an edit to a text sticker as two snapshots taken from the sticker. Both snapshots stay
 * null until they are captured.
 */
public class TextCommand implements Command {

    private TextSticker sticker;
    private TextState before;
    private TextState after;

    /**
     * Discarding this entry from the redo stack needs no cleanup.
     */
    @Override
    public void execute() {
        // nothing
    }

    public TextCommand(TextSticker sticker) {
        this.sticker = sticker;
    }

    public TextSticker getSticker() {
        return sticker;
    }

    public TextState getBefore() {
        return before;
    }

    /**
     * Call before the edit begins. Calling it again replaces the earlier snapshot.
     */
    public void captureBefore() {
        before = sticker.toState();
    }

    public TextState getAfter() {
        return after;
    }

    /**
     * Call once the edit is finished. The difference between the before and after snapshots is the
     * whole edit.
     */
    public void captureAfter() {
        after = sticker.toState();
    }

    /**
     * TextSticker 的内部状态快照，用于记录/恢复
     */
    public static class TextState {
        /**
         * The setters store the references passed in and make no copies. A paint or config object
         * changed after capture also changes this snapshot.
         */
        private String text;

        private TextPaint paint;
        private TextPaint strokePaint;
        private TextPaint shadowPaint;
        /**
         * Four separate paints are kept: fill, stroke, shadow and background.
         */
        private TextPaint backgroundPaint;

        private Layout.Alignment alignment;
        private FontEntity font;
        private int textColor;

        private TextConfig config;

        /**
         * Each effect is paired with its own alpha, so an effect and its opacity are captured
         * together.
         */
        private GradientColorEntity textureEffect;
        private int textureAlpha;

        private GradientColorEntity glowEffect;
        private int glowAlpha;

        private GradientColorEntity outlineEffect;
        private int outlineAlpha;

        private GradientColorEntity shadowEffect;
        private int shadowAlpha;
        /**
         * Shadow offset and blur are captured as ints, together with the shadow effect and its
         * alpha.
         */
        private int shadowOffsetX;
        private int shadowOffsetY;
        private int shadowBlur;

        /**
         * Highlight colour and highlight alpha are stored separately.
         */
        private int highlightColor;
        private int highlightAlpha;

        private int lineSpacing;
        private int letterSpacing;

        /**
         * Both stay -1 unless their setters are called, so -1 is what a snapshot holds when no
         * maximum was captured.
         */
        private int maxWidth = -1;
        private int maxHeight = -1;

        /**
         * Text may be null if setText was never called.
         */
        public String getText() {
            return text;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        public void setAlignment(Layout.Alignment alignment) {
            this.alignment = alignment;
        }

        public void setPaint(TextPaint paint) {
            this.paint = paint;
        }

        public void setFont(FontEntity font) {
            this.font = font;
        }

        public void setConfig(TextConfig config) {
            this.config = config;
        }

        public void setTextureEffect(GradientColorEntity textureEffect) {
            this.textureEffect = textureEffect;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getTextColor() {
            return textColor;
        }

        public void setStrokePaint(TextPaint strokePaint) {
            this.strokePaint = strokePaint;
        }

        public void setGlowEffect(GradientColorEntity glowEffect) {
            this.glowEffect = glowEffect;
        }

        public void setMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
        }

        public TextPaint getPaint() {
            return paint;
        }

        public void setShadowPaint(TextPaint shadowPaint) {
            this.shadowPaint = shadowPaint;
        }

        public void setOutlineEffect(GradientColorEntity outlineEffect) {
            this.outlineEffect = outlineEffect;
        }

        public void setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
        }

        public TextPaint getStrokePaint() {
            return strokePaint;
        }

        public void setBackgroundPaint(TextPaint backgroundPaint) {
            this.backgroundPaint = backgroundPaint;
        }

        public void setShadowEffect(GradientColorEntity shadowEffect) {
            this.shadowEffect = shadowEffect;
        }

        public void setLineSpacing(int lineSpacing) {
            this.lineSpacing = lineSpacing;
        }

        public TextPaint getShadowPaint() {
            return shadowPaint;
        }

        public void setLetterSpacing(int letterSpacing) {
            this.letterSpacing = letterSpacing;
        }

        public TextPaint getBackgroundPaint() {
            return backgroundPaint;
        }

        public void setTextureAlpha(int textureAlpha) {
            this.textureAlpha = textureAlpha;
        }

        public TextConfig getConfig() {
            return config;
        }

        public void setOutlineAlpha(int outlineAlpha) {
            this.outlineAlpha = outlineAlpha;
        }

        public int getMaxWidth() {
            return maxWidth;
        }

        public void setGlowAlpha(int glowAlpha) {
            this.glowAlpha = glowAlpha;
        }

        public int getMaxHeight() {
            return maxHeight;
        }

        public void setShadowAlpha(int shadowAlpha) {
            this.shadowAlpha = shadowAlpha;
        }

        public int getLineSpacing() {
            return lineSpacing;
        }

        public void setShadowOffsetX(int shadowOffsetX) {
            this.shadowOffsetX = shadowOffsetX;
        }

        public int getLetterSpacing() {
            return letterSpacing;
        }

        public void setShadowOffsetY(int shadowOffsetY) {
            this.shadowOffsetY = shadowOffsetY;
        }

        public FontEntity getFont() {
            return font;
        }

        public void setShadowBlur(int shadowBlur) {
            this.shadowBlur = shadowBlur;
        }

        public GradientColorEntity getTextureEffect() {
            return textureEffect;
        }

        public void setHighlightColor(int highlightColor) {
            this.highlightColor = highlightColor;
        }

        public int getTextureAlpha() {
            return textureAlpha;
        }

        public void setHighlightAlpha(int highlightAlpha) {
            this.highlightAlpha = highlightAlpha;
        }

        public GradientColorEntity getGlowEffect() {
            return glowEffect;
        }

        public GradientColorEntity getOutlineEffect() {
            return outlineEffect;
        }

        public int getOutlineAlpha() {
            return outlineAlpha;
        }

        public int getGlowAlpha() {
            return glowAlpha;
        }

        public GradientColorEntity getShadowEffect() {
            return shadowEffect;
        }

        public int getShadowAlpha() {
            return shadowAlpha;
        }

        public int getShadowOffsetX() {
            return shadowOffsetX;
        }

        public int getShadowOffsetY() {
            return shadowOffsetY;
        }

        public int getShadowBlur() {
            return shadowBlur;
        }

        public int getHighlightColor() {
            return highlightColor;
        }

        public int getHighlightAlpha() {
            return highlightAlpha;
        }

        public Layout.Alignment getAlignment() {
            return alignment;
        }
    }
}

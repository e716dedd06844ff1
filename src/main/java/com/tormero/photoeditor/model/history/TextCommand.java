/*
 * Snapshots a text sticker's appearance before and after an edit so either look can be restored
 * later. The caller builds the command with the sticker, calls captureBefore before changing it
 * and captureAfter once the change is done; each call asks the sticker for a fresh TextState
 * through toState. Until the matching capture has run, getBefore or getAfter returns null. execute
 * does nothing, so putting a state back onto the sticker is left to the code that handles the
 * command after undo or redo.
 */
package com.tormero.photoeditor.model.history;

import android.text.Layout;
import android.text.TextPaint;

import com.tormero.photoeditor.entity.FontEntity;
import com.tormero.photoeditor.entity.TextConfig;
import com.tormero.photoeditor.utils.color.GradientColorEntity;
import com.tormero.photoeditor.view.sticker.TextSticker;

public class TextCommand implements Command {

    private TextSticker sticker;
    /**
     * Filled by captureBefore; null until that runs, and replaced by each later call.
     */
    private TextState before;
    /**
     * Filled by captureAfter; null until it runs, so a command handed on before captureAfter
     * carries no end state.
     */
    private TextState after;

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
     * Call before modifying the sticker: toState reads the sticker's current values, so a late
     * call would record the edited look as the starting point.
     */
    public void captureBefore() {
        before = sticker.toState();
    }

    public TextState getAfter() {
        return after;
    }

    /**
     * Call once the edit is finished so the snapshot holds the new look; calling again replaces
     * the earlier snapshot.
     */
    public void captureAfter() {
        after = sticker.toState();
    }

    /**
     * TextSticker 的内部状态快照，用于记录/恢复
     */
    public static class TextState {
        /**
         * The setters store the references passed in and make no copies; the sticker hands in
         * copies of its paints.
         */
        private String text;
        /**
         * Primitive fields here default to 0 and object fields to null until their setter runs, so
         * a partly filled state restores zeros and nulls for the rest.
         */
        private int backgroundResId;
        /**
         * The four TextPaint fields keep whatever objects are passed in, and each getter returns
         * that same object, so drawing with it or changing it also alters the stored snapshot.
         */
        private TextPaint textPaint;
        private TextPaint secondaryPaint;
        private TextPaint strokePaint;
        private TextPaint shadowPaint;
        private TextConfig textConfig;
        /**
         * Each color has an int index here and a GradientColorEntity field further down; nothing
         * in this class ties the two together, so whoever builds the state must set both
         * consistently.
         */
        private int textColorIndex;
        private int bgColorIndex;
        private int borderColorIndex;
        private int shadowColorIndex;
        /**
         * Font reference kept as given; null when setFontEntity was never called.
         */
        private FontEntity fontEntity;
        /**
         * The GradientColorEntity fields are also held by reference, so an entity edited elsewhere
         * after capture changes this snapshot as well.
         */
        private GradientColorEntity textColor;
        /**
         * Alpha, width, radius and offset values are stored as plain ints with no range check in
         * this class.
         */
        private int textAlpha;
        private GradientColorEntity bgColor;
        private int bgAlpha;
        private GradientColorEntity borderColor;
        private int borderWidth;
        private GradientColorEntity shadowColor;
        private int shadowAlpha;
        private int shadowRadius;
        private int shadowOffset;
        /**
         * Spacing and curve values are kept exactly as the sticker reports them; no conversion or
         * clamping happens here.
         */
        private int letterSpacing;
        private int lineSpacing;
        private int textCurve;
        /**
         * Alignment enum; null until setAlignment runs, so code restoring a state built without it
         * receives null.
         */
        private Layout.Alignment alignment;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getBackgroundResId() {
            return backgroundResId;
        }

        public void setBackgroundResId(int backgroundResId) {
            this.backgroundResId = backgroundResId;
        }

        public TextPaint getTextPaint() {
            return textPaint;
        }

        public void setTextPaint(TextPaint textPaint) {
            this.textPaint = textPaint;
        }

        public TextPaint getSecondaryPaint() {
            return secondaryPaint;
        }

        public void setSecondaryPaint(TextPaint secondaryPaint) {
            this.secondaryPaint = secondaryPaint;
        }

        public TextPaint getStrokePaint() {
            return strokePaint;
        }

        public void setStrokePaint(TextPaint strokePaint) {
            this.strokePaint = strokePaint;
        }

        public TextPaint getShadowPaint() {
            return shadowPaint;
        }

        public void setShadowPaint(TextPaint shadowPaint) {
            this.shadowPaint = shadowPaint;
        }

        public TextConfig getTextConfig() {
            return textConfig;
        }

        public void setTextConfig(TextConfig textConfig) {
            this.textConfig = textConfig;
        }

        public int getTextColorIndex() {
            return textColorIndex;
        }

        public void setTextColorIndex(int textColorIndex) {
            this.textColorIndex = textColorIndex;
        }

        public int getBgColorIndex() {
            return bgColorIndex;
        }

        public void setBgColorIndex(int bgColorIndex) {
            this.bgColorIndex = bgColorIndex;
        }

        public int getBorderColorIndex() {
            return borderColorIndex;
        }

        public void setBorderColorIndex(int borderColorIndex) {
            this.borderColorIndex = borderColorIndex;
        }

        public int getShadowColorIndex() {
            return shadowColorIndex;
        }

        public void setShadowColorIndex(int shadowColorIndex) {
            this.shadowColorIndex = shadowColorIndex;
        }

        public FontEntity getFontEntity() {
            return fontEntity;
        }

        public void setFontEntity(FontEntity fontEntity) {
            this.fontEntity = fontEntity;
        }

        public GradientColorEntity getTextColor() {
            return textColor;
        }

        public void setTextColor(GradientColorEntity textColor) {
            this.textColor = textColor;
        }

        public int getTextAlpha() {
            return textAlpha;
        }

        public void setTextAlpha(int textAlpha) {
            this.textAlpha = textAlpha;
        }

        public GradientColorEntity getBgColor() {
            return bgColor;
        }

        public void setBgColor(GradientColorEntity bgColor) {
            this.bgColor = bgColor;
        }

        public int getBgAlpha() {
            return bgAlpha;
        }

        public void setBgAlpha(int bgAlpha) {
            this.bgAlpha = bgAlpha;
        }

        public GradientColorEntity getBorderColor() {
            return borderColor;
        }

        public void setBorderColor(GradientColorEntity borderColor) {
            this.borderColor = borderColor;
        }

        public int getBorderWidth() {
            return borderWidth;
        }

        public void setBorderWidth(int borderWidth) {
            this.borderWidth = borderWidth;
        }

        public GradientColorEntity getShadowColor() {
            return shadowColor;
        }

        public void setShadowColor(GradientColorEntity shadowColor) {
            this.shadowColor = shadowColor;
        }

        public int getShadowAlpha() {
            return shadowAlpha;
        }

        public void setShadowAlpha(int shadowAlpha) {
            this.shadowAlpha = shadowAlpha;
        }

        public int getShadowRadius() {
            return shadowRadius;
        }

        public void setShadowRadius(int shadowRadius) {
            this.shadowRadius = shadowRadius;
        }

        public int getShadowOffset() {
            return shadowOffset;
        }

        public void setShadowOffset(int shadowOffset) {
            this.shadowOffset = shadowOffset;
        }

        public int getLetterSpacing() {
            return letterSpacing;
        }

        public void setLetterSpacing(int letterSpacing) {
            this.letterSpacing = letterSpacing;
        }

        public int getLineSpacing() {
            return lineSpacing;
        }

        public void setLineSpacing(int lineSpacing) {
            this.lineSpacing = lineSpacing;
        }

        public int getTextCurve() {
            return textCurve;
        }

        public void setTextCurve(int textCurve) {
            this.textCurve = textCurve;
        }

        public Layout.Alignment getAlignment() {
            return alignment;
        }

        public void setAlignment(Layout.Alignment alignment) {
            this.alignment = alignment;
        }
    }
}

package com.tormero.gallery.view.search;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.tormero.gallery.entity.ImageSection;

import java.util.ArrayList;
import java.util.List;

/**
 * Search box whose keys are marked spans (one per ImageSection); the rest of the text is typed
 * plain text.
 */
public class SpannableEditText extends AppCompatEditText {

    private static class SectionSpan extends BackgroundColorSpan {
        final ImageSection section;

        SectionSpan(ImageSection section) {
            super(0x332f80ed);
            this.section = section;
        }
    }

    public SpannableEditText(Context context) {
        super(context);
    }

    public SpannableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the typed text with the key as a span, followed by a space.
     */
    public void addSpan(ImageSection section) {
        Editable text = getText();
        if (text == null) {
            return;
        }
        removePlainText(text);
        int start = text.length();
        text.append(section.getTitle());
        text.setSpan(new SectionSpan(section), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.append(" ");
        setSelection(text.length());
    }

    /**
     * Turns the typed text into a key span and returns that text ("" when none was typed).
     */
    public String flushSpans() {
        String plain = getUnSpanText();
        if (plain.length() > 0) {
            addSpan(new ImageSection(0, plain));
        }
        return plain;
    }

    /** The typed text outside the key spans, trimmed. */
    public String getUnSpanText() {
        Editable text = getText();
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(text.toString());
        SectionSpan[] spans = text.getSpans(0, text.length(), SectionSpan.class);
        for (int i = spans.length - 1; i >= 0; i--) {
            int start = text.getSpanStart(spans[i]);
            int end = text.getSpanEnd(spans[i]);
            if (start >= 0 && end <= builder.length() && start <= end) {
                builder.replace(start, end, " ");
            }
        }
        return builder.toString().trim();
    }

    /** The key spans in order, then the typed text as a type-0 key. */
    public List<ImageSection> getSearchKeyList() {
        List<ImageSection> list = new ArrayList<>();
        Editable text = getText();
        if (text == null) {
            return list;
        }
        SectionSpan[] spans = text.getSpans(0, text.length(), SectionSpan.class);
        for (SectionSpan span : spans) {
            if (text.getSpanEnd(span) > text.getSpanStart(span)) {
                list.add(span.section);
            }
        }
        String plain = getUnSpanText();
        if (plain.length() > 0) {
            list.add(new ImageSection(0, plain));
        }
        return list;
    }

    private void removePlainText(Editable text) {
        SectionSpan[] spans = text.getSpans(0, text.length(), SectionSpan.class);
        int end = 0;
        for (SectionSpan span : spans) {
            end = Math.max(end, text.getSpanEnd(span));
        }
        if (end < text.length()) {
            text.delete(end, text.length());
        }
        if (end > 0 && text.charAt(end - 1) != ' ') {
            text.append(" ");
        }
    }
}

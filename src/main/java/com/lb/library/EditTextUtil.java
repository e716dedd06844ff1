/*
 * Caps an EditText's length with an InputFilter that trims incoming text to the room left and
 * shows a toast when nothing fits.
 */
package com.lb.library;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

public class EditTextUtil {
    /**
     * 设置文本框最大输入数量。
     *
     * @param editText
     *            指定要设置的文本框。
     * @param maxLength
     *            文本框最大输入数量。
     */
    public static void setMaxLength(EditText editText, int maxLength) {
        // This replaces every filter the EditText had before.
        editText.setFilters(new InputFilter[] {new MaxLengthFilter(editText.getContext(), maxLength)});
    }

    /**
     * 文本框最大数量过滤器。
     */
    public static class MaxLengthFilter implements InputFilter {
        private final int maxLength;
        private final Context context;

        public MaxLengthFilter(Context context, int maxLength) {
            this.maxLength = maxLength;
            this.context = context;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Room left is the limit minus the text that survives the edit; the replaced range
            // dstart..dend doesn't count. Example: limit 10, a dest of 8 chars and "abc" inserted
            // at the end give keep 2, so "ab" is returned.
            int keep = maxLength - (dest.length() - (dend - dstart));

            if (keep <= 0) {
                ToastUtils.showShort(context, context.getString(R.string.input_max_length_tip, maxLength));
                // Returning an empty string rejects the input entirely. The toast appears only in
                // this case, not when input is trimmed.
                return "";
            } else if (keep >= end - start) {
                // 正常的全部源输入。
                return null; // keep original
            } else {
                // 剪掉输入中多余的部分。
                keep += start;
                // If the cut would end on a high surrogate, that char is dropped so a surrogate
                // pair is never split. If that leaves nothing, the input is rejected.
                if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                    --keep;
                    if (keep == start) {
                        return "";
                    }
                }
                return source.subSequence(start, keep);
            }
        }

    }
}

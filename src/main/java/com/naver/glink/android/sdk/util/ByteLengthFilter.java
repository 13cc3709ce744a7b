package com.naver.glink.android.sdk.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps the text within a number of bytes: an ASCII character counts one byte, any other
 * character (Korean, for one) two, as the Korea nickname rule says.
 */
public class ByteLengthFilter implements InputFilter {

    private final int maxBytes;

    public ByteLengthFilter(int maxBytes) {
        this.maxBytes = maxBytes;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int keep = maxBytes - byteLength(dest, 0, dstart) - byteLength(dest, dend, dest.length());
        int i = start;
        while (i < end && byteLength(source, i, i + 1) <= keep) {
            keep -= byteLength(source, i, i + 1);
            i++;
        }
        if (i == end) {
            return null;
        }
        if (i > start && Character.isHighSurrogate(source.charAt(i - 1))) {
            i--;
        }
        return source.subSequence(start, i);
    }

    private static int byteLength(CharSequence text, int start, int end) {
        int length = 0;
        for (int i = start; i < end; i++) {
            length += text.charAt(i) < 0x80 ? 1 : 2;
        }
        return length;
    }
}

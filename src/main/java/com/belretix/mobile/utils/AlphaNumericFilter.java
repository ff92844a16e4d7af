package com.belretix.mobile.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter that lets only letters and digits into a field, for disposal ticket numbers. Any
 * other character typed or pasted is dropped and the rest of the text is kept.
 */
public class AlphaNumericFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        boolean keepOriginal = true;
        StringBuilder kept = new StringBuilder(end - start);
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                kept.append(c);
            } else {
                keepOriginal = false;
            }
        }

        // null tells the EditText to take the source unchanged.
        if (keepOriginal) {
            return null;
        }

        return kept;
    }
}

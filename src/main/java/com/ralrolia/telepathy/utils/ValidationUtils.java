/*
 * Text that is only whitespace counts as blank. For blank text it sets the field's error message
 * and returns false, otherwise it returns true.
 */
package com.ralrolia.telepathy.utils;

import android.widget.TextView;

import com.ralrolia.telepathy.R;

public class ValidationUtils {

    public static boolean blankValidation(TextView textView) {
        if (textView.getText().toString().trim().isEmpty()) {
            textView.setError(textView.getContext().getString(R.string.error_text_blank));
            return false;
        }
        return true;
    }
}

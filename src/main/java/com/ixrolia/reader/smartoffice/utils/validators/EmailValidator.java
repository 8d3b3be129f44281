/*
 * Rejects null or empty text, then requires the whole text to match the platform's email-address
 * pattern.
 */
package com.ixrolia.reader.smartoffice.utils.validators;

import android.util.Patterns;

import com.ixrolia.reader.smartoffice.utils.ObjectUtil;

public class EmailValidator implements Validatable {

    @Override
    public boolean validate(String text) {
        if (ObjectUtil.isEmpty(text)) return false;
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}

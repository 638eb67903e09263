// Stand-in for the PinEditTextField library (com.poovam.pinedittextfield). A small replacement
// written for this project from the app's calls; it is not the published library.
package com.poovam.pinedittextfield;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A numeric edit text for a PIN / OTP code. It holds at most android:maxLength characters when
 * the layout sets it, 6 otherwise.
 */
public class SquarePinField extends AppCompatEditText {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int DEFAULT_LENGTH = 6;

    public SquarePinField(Context context) {
        super(context);
        init(null);
    }

    public SquarePinField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SquarePinField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        int length = DEFAULT_LENGTH;
        if (attrs != null) {
            length = attrs.getAttributeIntValue(ANDROID_NS, "maxLength", DEFAULT_LENGTH);
            if (length <= 0) {
                length = DEFAULT_LENGTH;
            }
        }
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

}

/*
 * Rejects any edit to a numeric text field that would leave text which does not parse as an int
 * inside the configured inclusive bounds.
 */
package com.honeywell.tools.honeywelllauncher.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

public class InputFilterMinMax implements InputFilter {
    private int minValue;

    private int maxValue;

    private Toast toast;

    private Context context;

    public InputFilterMinMax(Context context, int min, int max) {
        minValue = min;
        maxValue = max;
        this.context = context;
    }

    public InputFilterMinMax(Context context, String min, String max) {
        minValue = Integer.parseInt(min);
        maxValue = Integer.parseInt(max);
        this.context = context;
    }

    /**
     * Accepts the bounds in either order, so isInRange(100, 1, 50) is true, as is isInRange(1,
     * 100, 100).
     */
    private boolean isInRange(int firstBound, int secondBound, int value) {
        if (secondBound > firstBound)
            return value >= firstBound && value <= secondBound;
        else
            return value >= secondBound && value <= firstBound;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {
        if (toast != null) {
            toast.cancel();
        }
        try {
            // Builds the field text as it would read after the edit. With dest "12", the caret at
            // the end and "3" typed, input is 123, so a 1–100 filter returns "" and drops the
            // typed text, while null keeps it. A deletion's source is already empty, so deletions
            // always go through. Unparsable text such as "-" falls into the catch and is rejected.
            int input = Integer.parseInt(dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
            if (isInRange(minValue, maxValue, input))
                return null;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return "";
    }
}

/*
 * An edit-text preference whose row title may wrap onto two lines and whose summary may use up to
 * three.
 */
package com.honeywell.tools.honeywelllauncher.uicomponents;

import android.preference.EditTextPreference;
import android.widget.TextView;

/**
 * <p>
 * Subclass of EditTextPreference that allows for long titles and summaries.
 * </p>
 * <h3>LongEditTextPreference</h3>
 */
public class LongEditTextPreference extends EditTextPreference {
    public LongEditTextPreference(final  android.content.Context context, final  android.util.AttributeSet attrs, final  int defStyle) {
        super(context, attrs, defStyle);
    }

    public LongEditTextPreference(final  android.content.Context context, final  android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(final  android.view.View view) {
        // The limits are set after the base binding, on the framework title and summary views,
        // each time the row is bound.
        super.onBindView(view);
        TextView txtTitle = (TextView) view.findViewById(android.R.id.title);
        txtTitle.setSingleLine(false);
        txtTitle.setMaxLines(2);
        TextView txtSummary = (TextView) view.findViewById(android.R.id.summary);
        txtSummary.setMaxLines(3);
    }
}

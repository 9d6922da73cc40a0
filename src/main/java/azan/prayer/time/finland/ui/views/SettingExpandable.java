/*
 * Builds a clickable vertical row from two TextViews: a title at 16 sp and a summary, both filled
 * from the layout's SettingExpandable attributes. setActivateSummary later replaces the summary
 * with the on or off string.
 */
package azan.prayer.time.finland.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import azan.prayer.time.finland.R;

/**
 * A settings row: a title and a summary below it, which can say whether the
 * setting is on or off.
 */
public class SettingExpandable extends LinearLayout {

    private final TextView summary;

    public SettingExpandable(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClickable(true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingExpandable);
        TextView title = new TextView(context);
        title.setTextSize(16);
        title.setText(a.getString(R.styleable.SettingExpandable_title));
        addView(title);
        summary = new TextView(context);
        summary.setText(a.getString(R.styleable.SettingExpandable_summary));
        addView(summary);
        // Both attribute strings are read before the TypedArray is recycled, since it must not be
        // used after recycle().
        a.recycle();
    }

    public void setActivateSummary(boolean activated) {
        // This overwrites whatever summary came from the layout attribute, so that text is lost
        // after the first call.
        summary.setText(activated ? R.string.setting_on : R.string.setting_off);
    }
}

/*
 * Builds a Typeface from the asset path Settings.FONTS_ARABIC for every button created. Only the
 * two-argument constructor exists, so these buttons come from layout inflation.
 */
package azan.prayer.time.finland.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import azan.prayer.time.finland.utils.Settings;

/** A button in the app font */
public class FontButton extends Button {

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), Settings.FONTS_ARABIC));
    }
}

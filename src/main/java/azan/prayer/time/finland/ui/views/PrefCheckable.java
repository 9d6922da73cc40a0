/*
 * Builds its two children in code, a weighted title and a check box, and mirrors a boolean
 * preference in the box. setKey loads the stored value; setChecked writes back only once a key is
 * set. performClick flips the state, calls the OnCheckedListen, then runs the inherited
 * performClick.
 */
package azan.prayer.time.finland.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.utils.Prefs;

/**
 * A row with a title and a check box bound to a boolean preference: its key
 * comes from the layout (app:key) or from setKey. A tap toggles and stores it,
 * then the layout's android:onClick, if any, runs.
 */
public class PrefCheckable extends LinearLayout {

    public interface OnCheckedListen {
        void onCheck(boolean checked);
    }

    private final CheckBox checkBox;
    private String key;
    private OnCheckedListen listen;

    public PrefCheckable(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PrefCheckable);
        TextView title = new TextView(context);
        title.setText(a.getString(R.styleable.PrefCheckable_title));
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        checkBox = new CheckBox(context);
        // Without this, the box would take its own taps and toggle without storing the preference
        // or notifying anyone.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        addView(checkBox);
        String prefKey = a.getString(R.styleable.PrefCheckable_key);
        // Recycled only after both the title and the key attributes have been read.
        a.recycle();
        // Without app:key the box starts unchecked until setKey is called.
        if (prefKey != null) {
            setKey(prefKey);
        }
    }

    public void setKey(String key) {
        this.key = key;
        checkBox.setChecked(Prefs.getPrefBoolean(key));
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
        // Before a key is set, the state changes only on screen.
        if (key != null) {
            Prefs.setPrefBoolean(key, checked);
        }
    }

    public void setOnCheckedListen(OnCheckedListen listen) {
        this.listen = listen;
    }

    @Override
    public boolean performClick() {
        // The toggle and its save run first, so the listener and the layout's onClick both see the
        // new state.
        setChecked(!isChecked());
        if (listen != null) {
            listen.onCheck(isChecked());
        }
        return super.performClick();
    }
}

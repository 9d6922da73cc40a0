/*
 * Displays the rating dialog from its own constructor, full width on a transparent window. Each
 * tap records one of three string states under rate_state_key and then closes the dialog. The
 * "later" answer also stores the current time in milliseconds under rate_later_time_key. Rating
 * opens the store page of this package.
 */
package azan.prayer.time.finland.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.utils.Prefs;

import java.util.Calendar;

/**
 * Asks to rate the app: rate now opens its store page, later asks again in
 * some days, never stops asking. The answer is kept under rate_state_key.
 */
public class RateDialog extends Dialog implements View.OnClickListener {

    /**
     * These strings are the exact values written under rate_state_key, so a value stored earlier
     * stops matching if one of them is changed.
     */
    public static String later_state = "later";
    public static String rated_state = "rated";
    public static String never_state = "never";

    /**
     * Kept as an Activity so the store-page Intent is started from an activity context.
     */
    private Activity mContext;

    public RateDialog(Activity context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate);

        // The width is widened after setContentView. The transparent decor background lets the
        // layout's own shape show instead of the default dialog frame.
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(wmlp);
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

        ((TextView) findViewById(R.id.dialog_title)).setText(R.string.rate_title);
        findViewById(R.id.OkButton).setOnClickListener(this);
        findViewById(R.id.LaterButton).setOnClickListener(this);
        findViewById(R.id.CancleButton).setOnClickListener(this);

        // Building the dialog is enough to display it; callers do not call show.
        show();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.OkButton) {
            Prefs.setPrefStringId(R.string.rate_state_key, rated_state);
            // The rated state is stored before the store page is launched.
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.getPackageName())));
        } else if (id == R.id.LaterButton) {
            Prefs.setPrefStringId(R.string.rate_state_key, later_state);
            Prefs.setPrefLongId(R.string.rate_later_time_key, Calendar.getInstance().getTimeInMillis());
        } else {
            // Any other view id, including CancleButton, counts as "never".
            Prefs.setPrefStringId(R.string.rate_state_key, never_state);
        }
        // Every branch ends here, so each showing records exactly one answer.
        dismiss();
    }
}

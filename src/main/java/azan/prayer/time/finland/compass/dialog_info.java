package azan.prayer.time.finland.compass;

import android.os.Bundle;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.ui.settings.activities.ActivityLocale;

/**
 * How to hold and calibrate the phone for the Qibla compass (dialog-styled, opened by the compass's info button).
 */
public class dialog_info extends ActivityLocale {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_info);
    }
}

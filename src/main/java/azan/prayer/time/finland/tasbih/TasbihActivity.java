/*
 * Runs a prayer-bead counter screen in which each press of the big button adds one to a count that
 * is shown in a digital font and saved in preferences whenever the screen pauses. Every count,
 * decrement and mode switch reads the feedback mode held in mode_sound, which selects between a
 * click sound, vibration or silence. onResume restores the count and onPause stores it. onCreate
 * creates the single MediaPlayer and onDestroy releases it, so every sound path checks it for null
 * first.
 */
package azan.prayer.time.finland.tasbih;

import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.ui.settings.activities.ActivityLocale;
import azan.prayer.time.finland.utils.Prefs;
import azan.prayer.time.finland.utils.arabic.ArabicUtilities;

import java.util.Locale;

public class TasbihActivity extends ActivityLocale {


    private static final String MODE_SOUND = "MODE_SOUND";
    private static final String MODE_VIBRATE = "MODE_VIBRATE";
    private static final String MODE_SILENT = "MODE_SILENT";
    TextView tv_reset, tv_mode;
    ImageView thasbih_sound_ic, thasbih_vibrate_ic, thasbih_silent_ic;
    TextView tv_tasbih_counter, tasbih_counter_bg;
    ImageButton btn_counter, tasbih_btn_mode_change;
    String mode_sound;
    /**
     * Held only in memory while the screen is visible: it is reloaded in onResume and written back
     * in onPause, so a reset or count is persisted only at the next pause.
     */
    int counter = 0;
    /**
     * MediaPlayer.create returns null if the clip cannot be prepared, which is why every use is
     * guarded.
     */
    MediaPlayer mp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasbih);

        thasbih_sound_ic = (ImageView) findViewById(R.id.thasbih_sound_ic);
        thasbih_vibrate_ic = (ImageView) findViewById(R.id.thasbih_vibrate_ic);
        thasbih_silent_ic = (ImageView) findViewById(R.id.thasbih_silent_ic);
        tasbih_btn_mode_change = (ImageButton) findViewById(R.id.tasbih_btn_mode_change);
        tv_reset = (TextView) findViewById(R.id.tv_reset);
        tv_mode = (TextView)findViewById(R.id.tv_mode);
        tv_reset.setText(ArabicUtilities.reshapeSentence(getResources().getString(R.string.reset)));
        tv_mode.setText(ArabicUtilities.reshapeSentence(getResources().getString(R.string.mode)));
        tv_tasbih_counter = (TextView) findViewById(R.id.tasbih_counter);
        // The same font goes on the count and on the background text behind it so their digits
        // line up.
        Typeface mFont = Typeface.createFromAsset(getAssets(), "digital_7mi.ttf");
        tv_tasbih_counter.setTypeface(mFont);
        tasbih_counter_bg = (TextView) findViewById(R.id.tasbih_counter_bg);
        tasbih_counter_bg.setTypeface(mFont);
        // Created once here and reused for every click, then released in onDestroy.
        mp = MediaPlayer.create(this, R.raw.tasbih_counter_sound);
        btn_counter = (ImageButton) findViewById(R.id.btn_counter);
        btn_counter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Count on press rather than on release
                    onCounter();
                }
                // Returning false leaves the touch unconsumed, so the button's own handling of the
                // gesture still runs after the count.
                return false;
            }
        });
        // Sound mode is the starting mode on each creation, and calling activateSoundModeIcon
        // plays the click once as confirmation.
        mode_sound = MODE_SOUND;
        activateSoundModeIcon();
    }

    @Override
    protected void onResume() {
        super.onResume();

        counter = Prefs.getPrefIntId(R.string.tasbih_counter_key);
        // Digits are formatted with the locale stored under local_number_key, so the count follows
        // the user's chosen numerals.
        tv_tasbih_counter.setText(String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "%d", counter));
        // The "0000" background is set only when that locale string does not contain "ar";
        // otherwise the view keeps its layout text.
        if(!Prefs.getPrefStringId(R.string.local_number_key).contains("ar"))
            tasbih_counter_bg.setText(String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "0000"));

    }

    @Override
    protected void onPause() {
        super.onPause();
        Prefs.setPrefIntId(R.string.tasbih_counter_key, counter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mp != null) mp.release();
    }

    public void onCounter() {
        // If the clip is still playing from a rapid earlier tap, it is rewound to 0 so that every
        // tap restarts the click rather than being lost.
        if (mode_sound == MODE_SOUND) {
            if (mp != null && mp.isPlaying()) {
                mp.seekTo(0);
            }
            if (mp != null) mp.start();
        }
        counter++;

        tv_tasbih_counter.setText(String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "%d", counter));
        if (mode_sound == MODE_VIBRATE) {
            // Every hundredth count gets a double buzz. For example, going from 99 to 100 gives
            // 100 % 100 == 0, so the pattern is off 100, on 200, off 100, on 200 ms, while 101
            // gets a single 50 ms pulse.
            if (counter % 100 == 0) {
                vibrateCount(new long[]{100, 200, 100, 200});
            } else {
                vibrateCount(new long[]{50});
            }

        }
        // Silent mode gives no feedback except a 250 ms buzz at each hundredth count.
        if (mode_sound == MODE_SILENT) {
            if (counter % 100 == 0) {
                vibrateCount(new long[]{250});
            }
        }
    }

    public void onReset(View v) {
        showDialogForReset();
    }

    public void showDialogForReset() {

        // The dialog is not cancelable, so only the two buttons can close it. The title feature is
        // requested before setContentView, as Android requires.
        final Dialog dialog = new Dialog(this, R.style.PauseDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog_yes_no);
        TextView dialog_text = (TextView) dialog.findViewById(R.id.dialog_text);
        Button btn_no = (Button) dialog.findViewById(R.id.dialog_btn_no);
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btn_yes = (Button) dialog.findViewById(R.id.dialog_btn_yes);
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the in-memory count and the label change here; the stored value is
                // overwritten at the next onPause.
                counter = 0;
                tv_tasbih_counter.setText(String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "%d", counter));
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * A one-element array is a single pulse in ms. A longer array is an off/on pattern that plays
     * once (-1 means no repeat). On Android O and later the fixed four-entry amplitude array must
     * match the pattern length, so patterns need exactly four entries.
     */
    public void vibrateCount(long[] time) {
        Vibrator v = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // VibrationEffect API on Android O and later
            if (time.length == 1) {
                v.vibrate(VibrationEffect.createOneShot(time[0], VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                // Amplitudes alternate between off (0) and full strength (255)
                v.vibrate(VibrationEffect.createWaveform(time, new int[]{0, 255, 0, 255}, -1));
            }
        } else {
            // Legacy vibration methods before Android O
            if (time.length == 1) {
                v.vibrate(time[0]);
            } else {
                v.vibrate(time, -1);
            }
        }
    }

    /**
     * Cycles through the modes in a fixed order: sound, then vibrate, then silent, then back to
     * sound.
     */
    public void toggleSoundMode() {

        if(mode_sound == MODE_SOUND)
             mode_sound = MODE_VIBRATE;
        else  if(mode_sound == MODE_VIBRATE)
            mode_sound = MODE_SILENT;
        else
            mode_sound = MODE_SOUND;
    }

    public void activateSoundModeIcon() {
        // All three icons are switched off first so that exactly one of them ends up lit.
        thasbih_sound_ic.setImageResource(R.drawable.tasbih_sount_ic_off);
        thasbih_vibrate_ic.setImageResource(R.drawable.tasbih_vibrate_ic_off);
        thasbih_silent_ic.setImageResource(R.drawable.tasbih_silent_ic_off);
        if (mode_sound == MODE_SOUND) {
            thasbih_sound_ic.setImageResource(R.drawable.tasbih_sount_ic_on);
            // The mode-change button shows the icon of the mode that the next press will select.
            tasbih_btn_mode_change.setImageResource(R.drawable.tasbih_vibrate_ic_off);
            if (mp != null)
            mp.start();
        }
        else
            if (mode_sound == MODE_VIBRATE) {
            thasbih_vibrate_ic.setImageResource(R.drawable.tasbih_vibrate_ic_on);
            tasbih_btn_mode_change.setImageResource(R.drawable.tasbih_silent_ic_off);
            vibrateCount(new long[]{300});
        }

        else{
            thasbih_silent_ic.setImageResource(R.drawable.tasbih_silent_ic_on);
            tasbih_btn_mode_change.setImageResource(R.drawable.tasbih_sount_ic_off);
        }
    }

    public void onModeChange(View v) {
        toggleSoundMode();
        activateSoundModeIcon();
    }

    public void onMinus(View v) {
        // The count never goes below zero, and a press at zero gives no sound or vibration.
        if (counter <= 0) {
            return;
        }
        if (mode_sound == MODE_SOUND) {
            if (mp != null && mp.isPlaying()) {
                mp.seekTo(0);
            }

            if (mp != null) mp.start();
        }
        counter--;
        tv_tasbih_counter.setText(String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "%d", counter));
        // Silent mode gives no feedback on a decrement, not even at multiples of 100.
        if (mode_sound == MODE_VIBRATE) {
            vibrateCount(new long[]{50});
        }
    }
}

/*
 * An activity screen that plays the dua recording on the music stream when onPlayDuaa is invoked
 * from the layout. It stops playback when the screen is paused.
 */
package azan.prayer.time.finland.ui.dialogs;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.ui.settings.activities.ActivityLocale;
import azan.prayer.time.finland.utils.AudioHelper;

@SuppressLint("Registered")
public class dialog_dua_after_adan extends ActivityLocale {

    private AudioHelper audio;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dua_after_adan);
    }

    /**
     * play duaa after adan
     * @param v view component in xml
     */
    public void onPlayDuaa(View v){
        // Any earlier player is cancelled first so that repeated taps do not play overlapping
        // copies.
        if(audio != null){
            audio.cancel();
        }
        audio = new AudioHelper(this, AudioManager.STREAM_MUSIC,"duaa_after_adan",10);
        audio.play();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback when the user leaves the screen, so the sound does not continue in the
        // background.
        if(audio != null){
            audio.cancel();
        }
    }
}

/*
 * Shows the alarm screen for a call to prayer, waking the display over the lock screen. It reads
 * the "prayer_code" extra, loads that prayer's volume, alert type, sound keys and background, then
 * may vibrate and play the sound through one AudioHelper. The seekbar, volume keys, mute button
 * and shake detector all change or silence that same AudioHelper, and they clear progress_volume
 * so the gradual volume ramp stops overriding the user. A Handler loop redraws the countdown or
 * elapsed-time label every second from nextprayer and lastprayer. Timers clear the screen flags
 * after five minutes and finish the activity after ten, and onDestroy releases the audio, the ad,
 * the ramp timer and the label loop.
 */
package azan.prayer.time.finland.ui.settings.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.alarm.Alarm;
import azan.prayer.time.finland.prayers.Heure;
import azan.prayer.time.finland.prayers.Prayers;
import azan.prayer.time.finland.shake.ShakeDetector;
import azan.prayer.time.finland.ui.dialogs.dialog_dua_after_adan;
import azan.prayer.time.finland.utils.AudioHelper;
import azan.prayer.time.finland.utils.MyLocation;
import azan.prayer.time.finland.utils.Prefs;
import azan.prayer.time.finland.utils.Utils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.Locale;

public class ShowAdanActivity extends ActivityLocale {
	/**
	 * Set true in onResume and false in onDestroy; onPause leaves it unchanged, so it stays true
	 * while the screen is merely hidden.
	 */
	static public boolean activity_running = false;
	LinearLayout wall_show_adan;
	AudioHelper audio = null;
	/**
	 * Stays 0 when the intent has no extras; then no per-prayer block in onCreate assigns sound
	 * settings, and the defaults below remain.
	 */
	private int prayer_code = 0;
	private boolean isVibrate = false;
	private boolean isAthanSound = false;
	/**
	 * Target volume from the prayer's preference; it is applied at once or reached step by step by
	 * the ramp timer.
	 */
	private int volume = 10;
	/**
	 * Alert type: containing "v" turns on vibration and containing "a" turns on sound, so "av"
	 * means both.
	 */
	private String type = "av";
	/**
	 * Stays true until the user touches the volume through the seekbar, keys, mute, shake or
	 * power; the ramp timer raises volume only while it is true.
	 */
	public boolean progress_volume = true;
	
	private AudioManager amanager;
	/**
	 * Starting volume for the player and the seekbar, before the target volume or the ramp takes
	 * over.
	 */
	int volume_init = 1;

	/**
	 * Static handle to the live screen, set in onCreate and set back to null in onDestroy.
	 */
	public static ShowAdanActivity instance = null;

	private CountDownTimer mCountDownTimer = null;
	private MyLocation location;
	private TextView tv_city;
	private TextView tv_country;
	private TextView rest_time;
	private Typeface face;
	private Typeface digitalFace;
	private Handler handler_resttime;
	private Runnable runnable_resttime;
	private int nextPrayerID;
	/**
	 * Both are read every second by updateRestTime and are recomputed there once the next prayer
	 * is a full day away.
	 */
	Heure nextprayer;
	Heure lastprayer;
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private ShakeDetector mShakeDetector;
	private SeekBar seekbar_adan;
	private AdView adView;
	String TestDevice = "2DC8CDB552174498170AC9368F212972";
	ImageButton imgeinfo;
	TextView name_adan_ar, name_adan_other;
	/**
	 * Preference key ids for the sound path and source; onCreate sets the generic keys first and
	 * each prayer block replaces them.
	 */
	int path_id;
	int source_id;
	Calendar calNow;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RootApplication.refreshLang();
		// The flags are added before the layout is set, so the window wakes the display and
		// appears above the lock screen.
		turnScreenOn();
		Utils.logd("=================");
		

		setContentView(R.layout.activity_show_adan_v2);
		imgeinfo = (ImageButton) findViewById(R.id.imageinfo);
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mShakeDetector = new ShakeDetector();
		// A shake mutes the same way the mute button does. audio is non-null only in the sound
		// branch, and that branch also creates seekbar_adan.
		mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {

			@Override
			public void onShake(int count) {
				if (!(audio == null)) {
					progress_volume = false;
					audio.setVolume(0);
					seekbar_adan.setProgress(0);

				}

			}
		});

		face = Typeface.createFromAsset(getAssets(), "font.ttf");
		digitalFace = Typeface.createFromAsset(getAssets(), "digital_7mi.ttf");
		name_adan_ar = (TextView) findViewById(R.id.name_adan_ar);
		name_adan_other = (TextView) findViewById(R.id.name_adan_other);

		name_adan_ar.setTypeface(face);
		name_adan_other.setTypeface(face);

		tv_city = (TextView) findViewById(R.id.city);
		tv_country = (TextView) findViewById(R.id.country);
		rest_time = (TextView) findViewById(R.id.rest_time);
		rest_time.setTypeface(digitalFace);
		setLocation();
		// post queues the runnable rather than running it, so its first run comes after onCreate
		// returns, when nextprayer and lastprayer are already set below.
		setRestTime();
		// get prayers
		Prayers prayers = new Prayers();
		path_id = R.string.athan_sound_path_key;
		source_id = R.string.athan_sound_source_key;

		nextPrayerID = prayers.getNextPrayer();
		nextprayer = getNextPrayer(prayers);
		lastprayer = getLastPrayer(prayers);

		instance = this;

		wall_show_adan = (LinearLayout) findViewById(R.id.wall_show_adan);

		// Must be set before setTextAdan, which reads it for the Friday check.
		calNow = Calendar.getInstance();
		if (this.getIntent().getExtras() != null) {
			prayer_code = this.getIntent().getExtras().getInt("prayer_code");
		}

		isVibrate = false;
		isAthanSound = false;

		setTextAdan(prayer_code);

		// For the matching prayer, load its volume and type preferences, its own sound path and
		// source keys, and its background image.
		if (prayer_code == Alarm.code_adhan_fajr) {
			volume = Prefs.getPrefIntId(R.string.activate_volume_adhan_fajr_key);
			type = Prefs.getPrefStringId(R.string.activate_type_adhan_fajr_key);
			path_id = R.string.athan_sound_path_key_fajr;
			source_id = R.string.athan_sound_source_key_fajr;

			if (type.contains("v"))
				isVibrate = true;

			if (type.contains("a"))
				isAthanSound = true;
			
			wall_show_adan.setBackgroundResource(R.drawable.wall_fajr);

		}

		if (prayer_code == Alarm.code_adhan_duhr) {
			// On Friday the noon alarm uses the jumoua volume, type and sound keys instead of the
			// dohr ones.
			if (calNow.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
				volume = Prefs.getPrefIntId(R.string.activate_volume_adhan_jumoua_key);
				type = Prefs
						.getPrefStringId(R.string.activate_type_adhan_jumoua_key);
				path_id = R.string.athan_sound_path_key_Jomooa;
				source_id = R.string.athan_sound_source_key_Jomooa;
			} else {
				volume = Prefs
						.getPrefIntId(R.string.activate_volume_adhan_dohr_key);
				type = Prefs
						.getPrefStringId(R.string.activate_type_adhan_dohr_key);

				path_id = R.string.athan_sound_path_key_dohr;
				source_id = R.string.athan_sound_source_key_dohr;
			}

				if (type.contains("v"))
					isVibrate = true;

				if (type.contains("a"))
					isAthanSound = true;

			wall_show_adan.setBackgroundResource(R.drawable.wall_duhr);
		}

		if (prayer_code == Alarm.code_adhan_asr) {
			volume = Prefs.getPrefIntId(R.string.activate_volume_adhan_asr_key);
			type = Prefs.getPrefStringId(R.string.activate_type_adhan_asr_key);
			path_id = R.string.athan_sound_path_key_Asr;
			source_id = R.string.athan_sound_source_key_Asr;
			if (type.contains("v"))
				isVibrate = true;

			if (type.contains("a"))
				isAthanSound = true;
			wall_show_adan.setBackgroundResource(R.drawable.wall_asr);

		}

		if (prayer_code == Alarm.code_adhan_maghrib) {
			volume = Prefs
					.getPrefIntId(R.string.activate_volume_adhan_maghrib_key);
			type = Prefs
					.getPrefStringId(R.string.activate_type_adhan_maghrib_key);
			path_id = R.string.athan_sound_path_key_Maghrib;
			source_id = R.string.athan_sound_source_key_Maghrib;
			if (type.contains("v"))
				isVibrate = true;

			if (type.contains("a"))
				isAthanSound = true;
			wall_show_adan.setBackgroundResource(R.drawable.wall_maghrib);
		}

		if (prayer_code == Alarm.code_adhan_ichaa) {
			volume = Prefs
					.getPrefIntId(R.string.activate_volume_adhan_ishaa_key);
			type = Prefs.getPrefStringId(R.string.activate_type_adhan_ishaa_key);
			path_id = R.string.athan_sound_path_key_Isha;
			source_id = R.string.athan_sound_source_key_Isha;
			if (type.contains("v"))
				isVibrate = true;

			if (type.contains("a"))
				isAthanSound = true;

			wall_show_adan.setBackgroundResource(R.drawable.wall_ishaa);
		}

		// vibrate?
		if (isVibrate)
			Utils.vibrate(
					ShowAdanActivity.this,
					Utils.vibateType(Prefs
							.getPrefIntId(R.string.vibration_athan_type_key)));

		// Its ringer mode decides below whether any sound is played.
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		Utils.logd("ShowAthanActivity: " + audioManager.getRingerMode());

		// The tick interval equals the duration, so only onFinish matters; after 300000 ms (5
		// minutes) the wake flags are cleared and the device may sleep as usual.
		CountDownTimer screenOffTimer = new CountDownTimer(300000, 300000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				turnScreenOff();
			}

		};
		screenOffTimer.start();

		new Handler().postDelayed(new Runnable() {
			public void run() {
				
			}
		}, 5 * 60 * 1000);

		// After 600000 ms (10 minutes) the activity finishes, and onDestroy then stops the audio.
		CountDownTimer closeTimer = new CountDownTimer(10 * 60 * 1000, 5 * 60 * 1000) {

			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				finish();
			}
		};
		closeTimer.start();

		// Sound plays only when the type contains "a" and the ringer is in normal mode; in silent
		// or vibrate mode audio stays null, so every volume control below does nothing.
		if (isAthanSound && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			String athan_path = Prefs.getPrefStringId(path_id);

			audio = new AudioHelper(ShowAdanActivity.this,
					AudioManager.STREAM_MUSIC, "azan1", volume_init);

			audio.setUriString(athan_path, Prefs.getPrefStringId(source_id));
			audio.play();

			// When playback ends, the player is released, showInterstitial runs after 5 s and the
			// wake flags are cleared after 10 s.
			audio.getMediaPlayer().setOnCompletionListener(
					new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							if (audio != null)
								audio.cancel();

							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									showInterstitial();

								}
							}, 5 * 1000);

							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									turnScreenOff();
								}
							}, 10 * 1000);
						}
					});
			// seekbar for the athan volume
			amanager = (AudioManager) this
					.getSystemService(Context.AUDIO_SERVICE);
			seekbar_adan = (SeekBar) findViewById(R.id.seekBar_volume_show_adan);
			// The seekbar range is 0 to the STREAM_MUSIC maximum, the same stream the AudioHelper
			// plays on, so progress maps directly to a volume.
			seekbar_adan.setMax(amanager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			seekbar_adan.setProgress(volume_init);

			seekbar_adan
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						public void onStopTrackingTouch(SeekBar bar) {
						}

						// Any touch on the seekbar ends the ramp, even before the value changes.
						public void onStartTrackingTouch(SeekBar bar) {
							progress_volume = false;
						}

						// setProgress calls from code also trigger this, so the ramp, the keys and
						// the mute paths all set the player volume through here.
						public void onProgressChanged(SeekBar bar, int progress,
								boolean fromUser) {

							Utils.logd("VolumeMAx:" + audio.getMaxVolume() + "volume:" + progress);
							if (audio != null)
								audio.setVolume(progress);
						}

					});

			// Without the increase option, moving the seekbar to the target jumps straight there
			// through the listener above.
			if (!Prefs.getPrefBooleanId(R.string.increase_volume_key)) {
				seekbar_adan.setProgress(volume);
			} else {

				// Ramp: about every 5 s for 120 s (about 24 ticks), it calls upVolume once while
				// the volume is below the target and untouched, then copies the result to the
				// seekbar. Targets not reached within that window stay lower.
				mCountDownTimer = new CountDownTimer(120000, 5000) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (audio != null)
							if (audio.getVolume() < volume && progress_volume) {
								audio.upVolume();
								seekbar_adan.setProgress(audio.getVolume());
							}

					}

					@Override
					public void onFinish() {

					}
				}.start();

			}
		}
		
		// Mute keeps the player alive at volume 0 and stops the ramp, so the volume keys can still
		// raise it later.
		ImageButton imgb_mute = (ImageButton) findViewById(R.id.imgb_mute);
		imgb_mute.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!(audio == null)) {
					progress_volume = false;
					audio.setVolume(0);
					seekbar_adan.setProgress(0);
					}
				
			}
		});
		
		
		// show ads once at least this many days have passed since the stored date
		if(isShowAds(3)){ 
		// isShowAds(3) is true once at least three whole days have passed since the stored date;
		// for example, four days ago passes.
		Utils.logd("creatAdView()");
		creatAdView();
		}
	}

	/**
	 * Writes the Arabic name and a name in another language. The second is hidden when the
	 * language preference contains "ar". It needs calNow set, for the Friday jumua name.
	 */
	public void setTextAdan(int prayer_cd) {
		String lang =  Prefs.getPrefString("perf_lang");
		
		name_adan_other.setVisibility(View.VISIBLE);
		if (lang.contains("ar")){
			name_adan_other.setVisibility(View.GONE);
		}
		
		
		if (prayer_cd == Alarm.code_adhan_fajr)
        {
			name_adan_ar.setText(R.string.fajr_ar);
			name_adan_other.setText(R.string.fajr);
            
        }

        if (prayer_cd == Alarm.code_adhan_duhr)
        {

            if (calNow.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY)
            {
            	name_adan_ar.setText(R.string.jumua_ar);
            	name_adan_other.setText(R.string.jumua);
              
            } else {
            	name_adan_ar.setText(R.string.dhuhr_ar);
            	name_adan_other.setText(R.string.dhuhr);
            }
           

        }

        if (prayer_cd == Alarm.code_adhan_asr)
        {
        	name_adan_ar.setText(R.string.asr_ar);
        	name_adan_other.setText(R.string.asr);
           
        }

        if (prayer_cd == Alarm.code_adhan_maghrib)
        {
        	name_adan_ar.setText(R.string.maghrib_ar);
        	name_adan_other.setText(R.string.maghrib);
           

        }
        if (prayer_cd == Alarm.code_adhan_ichaa)
        {
            name_adan_ar.setText(R.string.ichaa_ar);
            name_adan_other.setText(R.string.ichaa);
          
        }
	
	}

	public void showInterstitial() {
	}

	/**
	 * Counts whole days since the stored timestamp by integer division by 86400000 ms; for
	 * example, 2.9 days gives 2, which is below 3, so it returns false.
	 */
	public boolean isShowAds(int period){
		
		
		Calendar cal = Calendar.getInstance();
		long val_date = Prefs.getPrefLongId(R.string.adview_date_show);
		long longdiff = (cal.getTimeInMillis() - val_date) / (60 * 60 * 24 * 1000);
		
		Utils.logd("" + longdiff);
		return (longdiff >= period);
		
		
		
	}
	
	/**
	 * Without a stored location it returns early and leaves the labels as the layout defines them;
	 * in Arabic it applies the custom font to them.
	 */
	public void setLocation() {
		 String lang = Prefs.getPrefString("perf_lang");
		
		
		location = Prefs.getPrefLocation();
		if (location == null)
			return;

		if (lang.contains("ar")) {
			tv_city.setTypeface(face);
			tv_country.setTypeface(face);

		}
		tv_city.setText(location.getCityName());
		tv_country.setText(location.getCountryName());
	}
	
	/**
	 * The runnable reposts itself every 1000 ms and only stops when onDestroy removes it. It skips
	 * the update while nextprayer is null.
	 */
	public void setRestTime() {
		handler_resttime = new Handler();

		runnable_resttime = new Runnable() {
			public void run() {

				if (nextprayer != null)
					updateRestTime();

				handler_resttime.postDelayed(runnable_resttime, 1000);
			}
		};
		handler_resttime.post(runnable_resttime);
	}
	
	/**
	 * Maps next-prayer index 0 to 4 onto Fajr through Ichaa. Any other index gives null, which
	 * stops the label updates in setRestTime.
	 */
	public Heure getNextPrayer(Prayers prayers) {

		Heure nextPrayer;
		switch (prayers.getNextPrayer()) {
		case 0:
			nextPrayer = prayers.Fajr();
			break;
		case 1:
			nextPrayer = prayers.Duhr();
			break;
		case 2:
			nextPrayer = prayers.Asr();
			break;
		case 3:
			nextPrayer = prayers.Maghrib();
			break;
		case 4:
			nextPrayer = prayers.Ichaa();
			break;
		default:
			nextPrayer = null;
			break;
		}
		
		return nextPrayer;

	}

	/**
	 * Returns the prayer just before the next one; index 0 wraps round to the previous Ichaa.
	 */
	public Heure getLastPrayer(Prayers prayers) {

		Heure lastPrayer;
		switch (prayers.getNextPrayer()) {
		case 0:
			lastPrayer = prayers.Ichaa();
			break;
		case 1:
			lastPrayer = prayers.Fajr();
			break;
		case 2:
			lastPrayer = prayers.Duhr();
			break;
		case 3:
			lastPrayer = prayers.Asr();
			break;
		case 4:
			lastPrayer = prayers.Maghrib();
			break;
		default:
			lastPrayer = null;
			break;
		}

		return lastPrayer;

	}

	/**
	 * Builds today's calendars at the next and last prayer's hour and minute. Within 20 minutes
	 * after the last prayer it shows the elapsed time with "+", and otherwise the remaining time
	 * with "-". For example, with the last prayer at 13:00 and the next at 15:00, 13:10:30 shows
	 * "+0:10:30" and 13:30:30 shows "-1:29:30".
	 */
	public void updateRestTime() {
		long timeMilli = System.currentTimeMillis();
		Calendar next_calc = Calendar.getInstance();
		next_calc.setTimeInMillis(timeMilli);
		next_calc.set(Calendar.HOUR_OF_DAY, nextprayer.getHeure());
		next_calc.set(Calendar.MINUTE, nextprayer.getMinute());
		next_calc.set(Calendar.SECOND, 0);

		Calendar last_calc = Calendar.getInstance();
		last_calc.setTimeInMillis(timeMilli);
		last_calc.set(Calendar.HOUR_OF_DAY, lastprayer.getHeure());
		last_calc.set(Calendar.MINUTE, lastprayer.getMinute());
		last_calc.set(Calendar.SECOND, 0);

		Calendar today = Calendar.getInstance();
		int timeCompare = next_calc.compareTo(today);

		// A next-prayer time already passed today moves to tomorrow; for example, at 22:00 a 04:00
		// Fajr becomes 04:00 the next day.
		if (timeCompare == -1) {
			next_calc.add(Calendar.DAY_OF_YEAR, 1);
		}

		long nextPrayerTimeMillis = next_calc.getTimeInMillis();
		long diff_time = nextPrayerTimeMillis - timeMilli;
		long diff_last_time = timeMilli - last_calc.getTimeInMillis();

		int sec = (int) (diff_time / 1000) % 60;

		// a whole day ahead: recompute the next and last prayers
		if (diff_time >= (86400 - 1) * 1000) {

			// A gap of at least 86399 s means the next prayer just arrived and rolled a full day
			// ahead, so the next and last prayers are recomputed for the following cycle.
			Prayers prayers = new Prayers();
			nextPrayerID = prayers.getNextPrayer();
			nextprayer = getNextPrayer(prayers);
			lastprayer = getLastPrayer(prayers);

		}

		// within 20 minutes after the last prayer, show the elapsed time
		if (diff_time == 0 || (diff_last_time >= 0 && diff_last_time < 20 * 60 * 1000)) {
				// Splits the elapsed milliseconds into hours, minutes and seconds; for example,
				// 630000 ms gives 0, 10 and 30.
				int diffsec_last = (int) ((diff_last_time / (1000)) % 60);
				int diffmin_last = (int) ((diff_last_time / (60 * 1000)) % 60);
				int diffhr_last = (int) ((diff_last_time / (60 * 60 * 1000)) % 24);

				rest_time.setText(String
						.format(new Locale(Prefs
								.getPrefStringId(R.string.local_number_key)),
								"+%d:%02d:%02d", diffhr_last, diffmin_last,
								diffsec_last));

				rest_time
						.setTextColor(getResources()
								.getColor(R.color.color_rest_time_main_after));

			} else {
				int min = (int) ((diff_time / (60 * 1000)) % 60);
				int hr = (int) ((diff_time / (60 * 60 * 1000)) % 24);

				// The number locale comes from a preference, so the digits follow the user's
				// chosen numbering.
				rest_time.setText(String
						.format(new Locale(Prefs
								.getPrefStringId(R.string.local_number_key)),
								"-%d:%02d:%02d", hr, min, sec));
				// Under 300000 ms (5 minutes) before the next prayer, the label switches to the
				// "before" color.
				if (diff_time < 5 * 60 * 1000) {
					rest_time
							.setTextColor(getResources()
									.getColor(R.color.color_rest_time_main_before));
				} else {
					rest_time
							.setTextColor(getResources()
									.getColor(R.color.color_rest_time_main));
				}
			}

	}
	/**
	 * Loads a banner with test devices registered on the request. The listener shows the view on
	 * load and hides it on failure, so the space stays reserved but empty.
	 */
	public void creatAdView() {
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.addTestDevice(TestDevice).build();

		adView.loadAd(adRequest);

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Code to be executed when an ad finishes loading.

				Calendar cal = Calendar.getInstance();
				long val_date = Prefs.getPrefLongId(R.string.adview_date_show);

				long longdiff = (cal.getTimeInMillis() - val_date) / (60 * 60 * 24 * 1000);
				Utils.logd("" + longdiff);
				adView.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				adView.setVisibility(View.INVISIBLE);

			}
		});

	}

	public void turnScreenOn() {
		/* Show over the lock screen, turn the screen on and keep it on */
		int SCREEN_ON_FLAG = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		getWindow().addFlags(SCREEN_ON_FLAG);
	}

	/**
	 * It only removes the wake and lock-screen flags, so the system's normal screen timeout
	 * applies afterwards.
	 */
	public void turnScreenOff() {

		/* Clearing the flags set in turnScreenOn */
		int SCREEN_OFF_FLAG = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		getWindow().clearFlags(SCREEN_OFF_FLAG);

	}

	/**
	 * The shake listener is registered here and unregistered in onPause, so the accelerometer is
	 * only read while the screen is in front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		activity_running = true;
		if (adView != null)
			adView.resume();

		mSensorManager.registerListener(mShakeDetector, mAccelerometer,
				SensorManager.SENSOR_DELAY_UI);

	}

	@Override
	public void onPause() {
		// Pause the AdView.
		if (adView != null) {
			adView.pause();
		}

		mSensorManager.unregisterListener(mShakeDetector);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releasing the audio, the ramp timer and the label loop here keeps them from running or
		// touching views after the screen is gone.
		super.onDestroy();
		activity_running = false;
		isShowed = false;

		if (audio != null)
			audio.cancel();

		if (adView != null)
			adView.destroy();

		instance = null;

		// CountDownTimer
		if (mCountDownTimer != null)
			mCountDownTimer.cancel();
		if (handler_resttime != null) {
			if (runnable_resttime != null) {
				handler_resttime.removeCallbacks(runnable_resttime);
			}
		}

	}

	/**
	 * Takes a View, which is the signature used for click handlers bound from a layout.
	 */
	public void onClose(View view) {
		finish();

	}

	/**
	 * Opens the post-adhan dua screen on top, without stopping the sound.
	 */
	public void onDuaa(View view) {
		startActivity(new Intent(ShowAdanActivity.this, dialog_dua_after_adan.class));

	}

	/**
	 * Volume keys are consumed and tracked, so the system volume does not change and a long press
	 * reaches onKeyLongPress. If a power key event arrives here, it stops the sound.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Utils.logd("onKeyDown: " + event.getKeyCode());

		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			event.startTracking();

			return true;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			event.startTracking();

			return true;

		case KeyEvent.KEYCODE_POWER:

			if (audio != null) {
				audio.cancel();
				progress_volume = false;
				seekbar_adan.setEnabled(false);
			}
			return true;

		default:
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Stops playback for good and disables the seekbar, the same steps as the power key and a long
	 * press.
	 */
	public void stopAudio() {
		if (audio != null) {
			audio.cancel();
			progress_volume = false;
			seekbar_adan.setEnabled(false);

		}

	}

	/**
	 * Holding either volume key stops the sound entirely and locks the seekbar.
	 */
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {

		switch (event.getKeyCode()) {

		case KeyEvent.KEYCODE_VOLUME_UP:
			if (audio != null) {
				audio.cancel();
				progress_volume = false;
				seekbar_adan.setEnabled(false);

			}
			return true;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (audio != null) {
				audio.cancel();
				progress_volume = false;
				seekbar_adan.setEnabled(false);
			}
			return true;

		}
		return super.onKeyLongPress(keyCode, event);
	}

	/**
	 * A short press moves the player volume one step through upVolume or downVolume, ends the
	 * ramp, and syncs the seekbar to the new value.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Utils.logd("onKeyUp: " + event.getKeyCode());
		switch (event.getKeyCode()) {

		case KeyEvent.KEYCODE_VOLUME_UP:

			if (audio != null) {
				progress_volume = false;
				audio.upVolume();
				seekbar_adan.setProgress(audio.getVolume());
			}

			return true;

		case KeyEvent.KEYCODE_VOLUME_DOWN:

			if (audio != null) {
				progress_volume = false;
				audio.downVolume();

				seekbar_adan.setProgress(audio.getVolume());
			}

			return true;

		}
		return super.onKeyUp(keyCode, event);
	}
	boolean isShowed = true;
	Handler handler = null;
	
	/**
	 * Each call toggles the info button between visible and invisible.
	 */
	public void onShowInfo(View v) {
		if(imgeinfo.getVisibility() ==View.INVISIBLE)
			imgeinfo.setVisibility(View.VISIBLE);
		else
			imgeinfo.setVisibility(View.INVISIBLE);
	}
	
}

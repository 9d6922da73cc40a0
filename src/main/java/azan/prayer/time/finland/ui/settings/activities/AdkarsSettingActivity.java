/*
 * Shows the settings screen for adkar reminders. On create it loads saved values from Prefs into
 * two 24-hour time pickers, two 0–30 minute seekbars and a single-choice alert-type list. A
 * PrefCheckable toggle shows or hides every option section. Seekbar listeners only refresh their
 * labels, and nothing is persisted until onSave runs from onStop, which writes all values back to
 * Prefs and then calls Alarm.setAlarmAdkars. A reflection helper can also replace a picker's AM/PM
 * or month display strings.
 */
package azan.prayer.time.finland.ui.settings.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.alarm.Alarm;
import azan.prayer.time.finland.ui.adapters.SingleChoiceAdapter;
import azan.prayer.time.finland.ui.views.PrefCheckable;
import azan.prayer.time.finland.utils.Prefs;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

public class AdkarsSettingActivity extends ActivityLocale implements View.OnClickListener, AdapterView.OnItemClickListener {

	private SingleChoiceAdapter adapter;
	private PrefCheckable check;
	private SeekBar seekbar_time, seekbar_time_morning, seekBar_time_evening;
	private TextView mTitle;
	private TextView tv_time_morning, tv_time_evening;
	private TimePicker timePicker_wakeup, timePicker_sleeping;
	private LinearLayout layout_type_alert, layout_adkar_wakeup, layout_adkar_morning, layout_adkar_evening, layout_adkar_sleep;
	int update_time;
	private ListView lv;
	Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_adkars_settings);

        // Sets the process-wide default Locale from a stored preference string, after the layout
        // has already been inflated.
        Locale.setDefault(new Locale(Prefs.getPrefStringId(R.string.local_number_key)));

		ctx = this;
		layout_type_alert = (LinearLayout) findViewById(R.id.layout_type_alert);
		layout_adkar_wakeup = (LinearLayout) findViewById(R.id.layout_adkar_wakeup);
		layout_adkar_morning = (LinearLayout) findViewById(R.id.layout_adkar_morning);
		layout_adkar_evening = (LinearLayout) findViewById(R.id.layout_adkar_evening);
		layout_adkar_sleep = (LinearLayout) findViewById(R.id.layout_adkar_sleeping);

		timePicker_wakeup = (TimePicker) findViewById(R.id.timePicker_wake_up);
		timePicker_wakeup.setIs24HourView(true);
		// Restores the saved wake-up time. Because the picker is in 24-hour view, the stored hour
		// is read as 0–23.
		timePicker_wakeup.setCurrentHour(Prefs.getPrefIntId(R.string.adkars_key_wakeup_hour));
		timePicker_wakeup.setCurrentMinute(Prefs.getPrefIntId(R.string.adkars_key_wakeup_minute));

		timePicker_sleeping = (TimePicker) findViewById(R.id.timePicker_sleeping);
		timePicker_sleeping.setIs24HourView(true);
		timePicker_sleeping.setCurrentHour(Prefs.getPrefIntId(R.string.adkars_key_sleeping_hour));
		timePicker_sleeping.setCurrentMinute(Prefs.getPrefIntId(R.string.adkars_key_sleeping_minute));

		check = (PrefCheckable) findViewById(R.id.checkactivate);
		// Matches the section visibility to the toggle's current state before its listener is
		// attached, so the screen opens showing the saved on/off state.
		showLayouts(check.isChecked());

		check.setOnCheckedListen(new PrefCheckable.OnCheckedListen() {

			@Override
			public void onCheck(boolean isOn) {
				showLayouts(isOn);

			}
		});

		timePicker_sleeping.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

			}
		});

		setTitle(R.string.adkar_settings_title);
		update_time = Prefs.getPrefIntId(R.string.location_key_time_update);

		String[] array = ctx.getResources().getStringArray(R.array.alert_type);
		lv = (ListView) findViewById(R.id.list);
		adapter = new SingleChoiceAdapter(ctx, array);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);

		// check the saved alert type
		int pos = Prefs.getIndexArrayFromVal(R.array.alert_type_short, Prefs.getPrefStringId(R.string.activate_type_alert_adkar));
		lv.setItemChecked(pos, true);

		seekbar_time_morning = (SeekBar) findViewById(R.id.seekBar_time_morning);
		tv_time_morning = (TextView) findViewById(R.id.tv_time_morning);
		// Limits the range to 0–30 minutes. A stored value above 30 is clamped by setProgress, and
		// onSave would then write back the clamped value.
		seekbar_time_morning.setMax(30);
		int time_morning = Prefs.getPrefIntId(R.string.adkars_key_morning_minute);
		seekbar_time_morning.setProgress(time_morning);
		tv_time_morning.setText(Integer.toString(time_morning) + " min");
		seekbar_time_morning.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Updates only the label. The new progress is saved later by onSave.
				tv_time_morning.setText(Integer.toString(progress) + " min");
			}
		});

		seekBar_time_evening = (SeekBar) findViewById(R.id.seekBar_time_evening);
		tv_time_evening = (TextView) findViewById(R.id.tv_time_evening);
		seekBar_time_evening.setMax(30);
		int time_evening = Prefs.getPrefIntId(R.string.adkars_key_evening_minute);
		seekBar_time_evening.setProgress(time_evening);
		tv_time_evening.setText(Integer.toString(time_evening) + " min");
		seekBar_time_evening.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tv_time_evening.setText(Integer.toString(progress) + " min");
			}
		});
	}

	/**
	 * Uses GONE rather than INVISIBLE, so hidden sections also give up their space in the layout.
	 */
	public void showLayouts(boolean show) {
		if (show) {
			layout_type_alert.setVisibility(View.VISIBLE);
			layout_adkar_wakeup.setVisibility(View.VISIBLE);
			layout_adkar_morning.setVisibility(View.VISIBLE);
			layout_adkar_evening.setVisibility(View.VISIBLE);
			layout_adkar_sleep.setVisibility(View.VISIBLE);
		} else {
			layout_type_alert.setVisibility(View.GONE);
			layout_adkar_wakeup.setVisibility(View.GONE);
			layout_adkar_morning.setVisibility(View.GONE);
			layout_adkar_evening.setVisibility(View.GONE);
			layout_adkar_sleep.setVisibility(View.GONE);
		}

	}

	/**
	 * Writes every setting, then calls Alarm.setAlarmAdkars(this). If the alarm code reads Prefs,
	 * it therefore sees the values just saved. The alert type is stored as the short code at the
	 * checked row's index, which reverses the lookup done in onCreate.
	 */
	public void onSave() {
		Prefs.setPrefStringId(R.string.activate_type_alert_adkar, Prefs.getArrayItem(R.array.alert_type_short, lv.getCheckedItemPosition()));
		Prefs.setPrefIntId(R.string.adkars_key_morning_minute, seekbar_time_morning.getProgress());
		Prefs.setPrefIntId(R.string.adkars_key_evening_minute, seekBar_time_evening.getProgress());

		// getCurrentHour and getCurrentMinute return Integer values that are unboxed into the int
		// preference.
		Prefs.setPrefIntId(R.string.adkars_key_wakeup_hour, timePicker_wakeup.getCurrentHour());
		Prefs.setPrefIntId(R.string.adkars_key_wakeup_minute, timePicker_wakeup.getCurrentMinute());

		Prefs.setPrefIntId(R.string.adkars_key_sleeping_hour, timePicker_sleeping.getCurrentHour());
		Prefs.setPrefIntId(R.string.adkars_key_sleeping_minute, timePicker_sleeping.getCurrentMinute());

		Alarm.setAlarmAdkars(this);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves on every onStop, whether or not the toggle is on, so leaving the screen always
		// persists the current widget values and reschedules the alarms.
		onSave();
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Takes an Object so that any picker with the matching private field names can be passed.
     * mArray replaces its AM/PM strings or short month names.
     */
    private void initPicker(Object timePicker, String[] mArray) {
		// Any reflection failure, such as a missing field, method or spinner, is caught and
		// ignored, leaving the picker unchanged.
		try {
            // newer pickers keep their fields in a delegate object
            Field[] pickerFields = timePicker.getClass().getDeclaredFields();
            for (Field pf : pickerFields) {
                // When a delegate is found, the later field and method lookups act on the delegate
                // instead of the outer picker.
                if (pf.getName().equals("mDelegate")) {
                    pf.setAccessible(true);
                    timePicker = pf.get(timePicker);

                    pickerFields = timePicker.getClass().getDeclaredFields();
                    break;
                }
            }

            for (Field f : pickerFields) {
                // Overwrites the string array the picker uses for its labels.
                if (f.getName().equals("mAmPmStrings") || f.getName().equals("mShortMonths")) {
                    f.setAccessible(true);
                    f.set(timePicker, mArray);
                } else if (f.getName().equals("mAmPmSpinner") || f.getName().equals("mMonthSpinner")) {
                    f.setAccessible(true);
                    Object mSpinner = f.get(timePicker);
                    Method setDisplayedValues = mSpinner.getClass().getDeclaredMethod("setDisplayedValues", new Class[]{String[].class});
                    setDisplayedValues.setAccessible(true);
                    setDisplayedValues.invoke(mSpinner, new Object[]{mArray});
                }
            }

            // Calls the first refresh method found, either updateAmPmControl or updateSpinners,
            // and then stops. This redraws the controls using the replaced strings.
            Method[] pickerMethods = timePicker.getClass().getDeclaredMethods();
            for (Method m : pickerMethods) {
                if (m.getName().equals("updateAmPmControl") || m.getName().equals("updateSpinners")) {
                    m.setAccessible(true);
                    m.invoke(timePicker);
                    break;
                }
            }

		} catch (Exception e) {
		}
	}
}

/*
 * Shows the current alarm, if any, with its time, repeat days, time until it rings and an on/off
 * switch. A button opens EditAlarmFragment to create or edit the alarm. The alarm arrives through
 * onSetData, which falls back to the first alarm in AlarmManager when given null. setDataToUI
 * fills the views only after onCreateView has found them, so either call order ends with a filled
 * screen. Flipping the switch toggles the alarm, restyles the box and saves the alarm under
 * "alarm" in the data manager and in AlarmManager.
 */
package com.pelrivo.android.saw.library.alarm.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivityBase;
import com.pelrivo.android.saw.library.alarm.data.AlarmDataObject;
import com.pelrivo.android.saw.library.alarm.util.AlarmManager;
import com.pelrivo.android.saw.library.alarm.util.TimeHelper;

import lib.navigation.tabs.core.manager.TabManager;
import lib.navigation.tabs.core.manager.DataReceiver;

public class AlarmFragment extends Fragment implements DataReceiver {

	private final static String TAG = AlarmFragment.class.getSimpleName();
	private AlarmDataObject currentAlarm;
	private RelativeLayout currentBox;
	private TextView alarmTimeText;
	private TextView alarmRepeatLabel;
	private TextView alarmRepeat;
	private TextView alarmIn;
	private Switch alarmToggleSwitch;
	private TextView editButtonText;
	/**
	 * Lets setDataToUI skip its work when onSetData runs before the views exist; onCreateView sets
	 * this flag and then fills the views itself.
	 */
	private boolean isViewInitialized = false;

	View.OnClickListener editButtonOnClick = new View.OnClickListener() {
		@Override public void onClick(View v) {

			// With no alarm yet, a blank one is created, so the edit screen always receives an
			// object.
			if (currentAlarm == null) {
				currentAlarm = new AlarmDataObject();
			}

			// The alarm object travels with the transaction, so edits made there apply to this
			// same instance.
			TabManager.Transaction transaction = ((MainActivityBase) getActivity()).getTabManagerHelper().tabManager.openFragment(EditAlarmFragment.class);
			transaction.setData(currentAlarm);
			transaction.commit();
		}
	};

	private void setDataToUI() {
		// Without this check, an early onSetData would write to views that have not been looked up
		// yet.
		if (isViewInitialized == true) {
			if (this.currentAlarm != null) {
				editButtonText.setText(getString(R.string.alarm_edit));
				currentBox.setVisibility(View.VISIBLE);
				toggleAlarmView(currentAlarm.isActive()); // it will take care of other ui components
				alarmTimeText.setText(currentAlarm.getTime());
				alarmRepeat.setText(currentAlarm.getRepeats());
				alarmToggleSwitch.setChecked(currentAlarm.isActive());
			} else {
				// With no alarm, the button offers creation and the details box is hidden.
				editButtonText.setText(getString(R.string.alarm_create));
				currentBox.setVisibility(View.GONE);
			}
		}
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.onActivityCreated(savedInstanceState);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                                   Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_alarm, container, false);
		currentBox = (RelativeLayout) view.findViewById(R.id.alarm_current_box);
		editButtonText = (TextView) view.findViewById(R.id.alarm_edit_button_text);
		alarmTimeText = (TextView) view.findViewById(R.id.alarm_time);
		alarmRepeatLabel = (TextView) view.findViewById(R.id.alarm_repeat_label);
		alarmRepeat = (TextView) view.findViewById(R.id.alarm_repeat);
		alarmIn = (TextView) view.findViewById(R.id.alarm_in);
		alarmToggleSwitch = (Switch) view.findViewById(R.id.alarm_enable_switch);

		alarmToggleSwitch.setOnClickListener(onAlarmActiveChaneListener);
		view.findViewById(R.id.alarm_edit_button).setSelected(true);
		view.findViewById(R.id.alarm_edit_button).setOnClickListener(editButtonOnClick);

		isViewInitialized = true;
		setDataToUI();
		return view;
	}

	@Override public void onResume() {
		super.onResume();
	}

	@Override public void onSetData(Object... data) {

		// For a null argument when alarms are stored, index 0 is taken. With none stored,
		// currentAlarm stays null and the box is hidden.
		if (data[0] == null && AlarmManager.getInstance().getAlarms().size() > 0) {
			currentAlarm = AlarmManager.getInstance().getAlarms().get(0);
		} else {
			currentAlarm = (AlarmDataObject) data[0];
		}

		setDataToUI();
	}

	View.OnClickListener onAlarmActiveChaneListener = new View.OnClickListener() {
		@Override public void onClick(View v) {

			// Flips the stored flag first, so the restyle and both saves see the new state.
			currentAlarm.toggleActive();

			toggleAlarmView(currentAlarm.isActive());
			// The alarm is written both to the data manager and to AlarmManager's list, so both
			// hold the toggled value.
			Application.getDataManager().insertData("alarm", currentAlarm);
			AlarmManager.getInstance().putAlarm(currentAlarm);
		}
	};

	private void toggleAlarmView(boolean isActive) {


		// An active alarm gets the main color and a countdown text from TimeHelper. An inactive
		// one is greyed out and shows the disabled message instead.
		if (isActive) {
			alarmTimeText.setTextColor(getResources().getColor(R.color.main_color));
			alarmRepeatLabel.setTextColor(getResources().getColor(R.color.dark_grey));
			alarmRepeat.setTextColor(getResources().getColor(R.color.light_grey));
			alarmIn.setText(TimeHelper.getNextAlarmTimeSpanString(currentAlarm));
		} else {
			alarmTimeText.setTextColor(getResources().getColor(R.color.very_light_grey));
			alarmRepeatLabel.setTextColor(getResources().getColor(R.color.very_light_grey));
			alarmRepeat.setTextColor(getResources().getColor(R.color.very_light_grey));
			alarmIn.setText(getString(R.string.alarm_disabled));
		}
	}
}

/*
 * Lets the user pick the weekdays an alarm repeats on and stores them on the alarm as one text
 * value. Days are numbered 1 for Monday through 7 for Sunday, each mapped to a tick image. Ticks
 * only toggle their selected state on click. Pressing back first builds the "repeats" value from
 * the ticked days, then returns the alarm to the previous screen. getDayList and getDayStringShort
 * convert between that text and the day numbers using the short day-name string resources.
 */
package com.pelrivo.android.saw.library.alarm.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivityBase;
import com.pelrivo.android.saw.library.alarm.data.AlarmDataObject;

import lib.navigation.tabs.core.manager.TabManager;
import lib.navigation.tabs.core.manager.DataReceiver;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class AlarmRepeatSettingsFragment extends Fragment implements DataReceiver {

	private final static String TAG = AlarmRepeatSettingsFragment.class.getSimpleName();
	/**
	 * Keys are day numbers 1 to 7. onCreateView fills the map, and persistChanges and putDataToUI
	 * both rely on all seven entries being present.
	 */
	private Map<Integer, ImageView> dayTicks = new HashMap<>(7);
	private AlarmDataObject currentAlarm;

	View.OnClickListener onTickClickListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			// The selected state is the only record of a choice; nothing reaches the alarm until
			// back is pressed.
			v.setSelected(!v.isSelected());
		}
	};

	View.OnClickListener onBackClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Saving before building the transaction ensures the alarm handed back already carries
			// the new repeats.
			persistChanges();

			TabManager.Transaction transaction = ((MainActivityBase) getActivity()).getTabManagerHelper().tabManager.back();
			transaction.setData(currentAlarm);
			transaction.commit();
		}
	};

	private void persistChanges() {

		String repeatString = "";

		// Walking the days from 1 to 7 keeps Monday-first order whatever order they were ticked
		// in. For example, ticking Friday then Monday gives the Monday short name, ", ", then the
		// Friday short name.
		for (int i=1; i<=7; i++) {
			if (dayTicks.get(i).isSelected()) {
				if (repeatString != "") {
					repeatString += ", ";
				}
				repeatString += getDayStringShort(getActivity(), i);
			}
		}

		// With no day ticked, the key is removed instead of storing an empty value.
		if (repeatString.length() > 0) {
			currentAlarm.addValue("repeats", repeatString);
		} else {
			currentAlarm.removeValue("repeats");
		}
	}

	public static Set<Integer> getDayList(Context context, String daysListString) {

		// StringUtils.split treats each character of ", " as a separator and drops empty tokens.
		// Tokens matching no short day name are ignored, and the TreeSet sorts and removes
		// duplicates. For example, the Wednesday and Monday short names joined by ", " give {1,
		// 3}.
		String[] daysList = StringUtils.split(daysListString, ", ");
		Set<Integer> result = new TreeSet<>();

		for (String day : daysList) {

			if (day.equals(context.getString(R.string.monday_short))) {
				result.add(1);
			} else if(day.equals(context.getString(R.string.tuesday_short))) {
				result.add(2);
			} else if(day.equals(context.getString(R.string.wednsday_short))) {
				result.add(3);
			} else if(day.equals(context.getString(R.string.thursday_short))) {
				result.add(4);
			} else if(day.equals(context.getString(R.string.friday_short))) {
				result.add(5);
			} else if(day.equals(context.getString(R.string.saturday_short))) {
				result.add(6);
			} else if(day.equals(context.getString(R.string.sunday_short))) {
				result.add(7);
			}
		}
		return result;
	}

	public static String getDayStringShort(Context context, Integer day) {

		// Numbers outside 1 to 7 fall through to an empty string.
		if (day == 1) {
			return context.getString(R.string.monday_short);
		} else if(day == 2) {
			return context.getString(R.string.tuesday_short);
		} else if(day == 3) {
			return context.getString(R.string.wednsday_short);
		} else if(day == 4) {
			return context.getString(R.string.thursday_short);
		} else if(day == 5) {
			return context.getString(R.string.friday_short);
		} else if(day == 6) {
			return context.getString(R.string.saturday_short);
		} else if(day == 7) {
			return context.getString(R.string.sunday_short);
		}
		return "";
	}

	private void putDataToUI() {

		// Without a repeats value, every tick keeps the cleared state set in onCreateView.
		if (currentAlarm != null && currentAlarm.getRepeats() != null) {

			for(Map.Entry<Integer, ImageView> day : dayTicks.entrySet()) {
				day.getValue().setSelected(getDayList(getActivity(), currentAlarm.getRepeats()).contains(day.getKey()));
			}
		}
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                                   Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_alarm_repeat_settings, container, false);
		dayTicks.put(1, (ImageView) view.findViewById(R.id.alarm_repeat_settings_monday));
		dayTicks.put(2, (ImageView) view.findViewById(R.id.alarm_repeat_settings_tuesday));
		dayTicks.put(3, (ImageView) view.findViewById(R.id.alarm_repeat_settings_wednesday));
		dayTicks.put(4, (ImageView) view.findViewById(R.id.alarm_repeat_settings_thursday));
		dayTicks.put(5, (ImageView) view.findViewById(R.id.alarm_repeat_settings_friday));
		dayTicks.put(6, (ImageView) view.findViewById(R.id.alarm_repeat_settings_saturday));
		dayTicks.put(7, (ImageView) view.findViewById(R.id.alarm_repeat_settings_sunday));

		for (ImageView imageView : dayTicks.values()) {
			// Ticks start cleared. putDataToUI then selects the stored days in onResume, which
			// runs after onCreateView.
			imageView.setSelected(false);
			imageView.setOnClickListener(onTickClickListener);
		}

		view.findViewById(R.id.alarm_repeat_settings_header_back).setOnClickListener(onBackClickListener);

		return view;
	}

	@Override public void onResume() {
		super.onResume();
		putDataToUI();
	}

	@Override public void onSetData(Object... data) {
		// Receives the alarm before the screen resumes; only the first argument is read.
		currentAlarm = (AlarmDataObject) data[0];
	}
}

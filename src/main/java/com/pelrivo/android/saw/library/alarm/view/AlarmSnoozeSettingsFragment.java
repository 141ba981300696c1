/*
 * Lets the user pick an alarm's snooze time from a fixed list of labels and hands the alarm back
 * to the previous tab screen. The alarm arrives through onSetData, is shown in onResume, and is
 * written and returned when the back header is clicked. onSetData must therefore run before
 * onResume, or putDataToUI has no alarm to read.
 */
package com.pelrivo.android.saw.library.alarm.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivityBase;
import com.pelrivo.android.saw.library.alarm.data.AlarmDataObject;

import lib.navigation.tabs.core.manager.TabManager;
import lib.navigation.tabs.core.manager.DataReceiver;

public class AlarmSnoozeSettingsFragment extends Fragment implements DataReceiver {
    @SuppressWarnings("unused")
    private static final String TAG = AlarmSnoozeSettingsFragment.class.getSimpleName();
    /**
     * Assigned in onCreateView; the back listener and putDataToUI both expect it to exist by then.
     */
    private NumberPicker snoozeTimePicker;
    private AlarmDataObject currentAlarm;
    /**
     * saves all changes on alarm
     */
    private void persistChanges() {
        // Stores the picker value as text. The value is a 1-based position in the snooze_time
        // array, which EditAlarmFragment reduces by one to look up the label.
        currentAlarm.addValue("snooze", String.valueOf(snoozeTimePicker.getValue()));
    }
    /**
     * puts all data to ui
     */
    private void putDataToUI() {
        snoozeTimePicker.setValue(currentAlarm.getSnoozeTime());
    }
    /**
     * on back button click listener
     */
    View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            persistChanges();

            // create switch to another fragment
            TabManager.Transaction transaction =
                    ((MainActivityBase) getActivity()).getTabManagerHelper().tabManager.back();
            // Saving before the transaction means the returning fragment receives the alarm with
            // the new snooze value already set.
            transaction.setData(currentAlarm);
            transaction.commit();
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm_snooze_settings, container, false);

        snoozeTimePicker = (NumberPicker) view.findViewById(R.id.alarm_snooze_time);

        final String[] displayedValues = getResources().getStringArray(R.array.snooze_time);
        // With a five-label array the picker runs from 1 to 5, and choosing 3 shows
        // displayedValues[2].
        snoozeTimePicker.setMinValue(1);
        snoozeTimePicker.setMaxValue(displayedValues.length);
        snoozeTimePicker.setDisplayedValues(displayedValues);

        view.findViewById(R.id.alarm_snooze_settings_header_back).setOnClickListener(onBackClickListener);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        putDataToUI();
    }

    @Override
    public void onSetData(Object... args) {
        currentAlarm = (AlarmDataObject) args[0];
    }
}

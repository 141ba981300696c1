/*
 * Edits one alarm through hour and minute pickers, a volume seek bar, and rows for repeat, snooze
 * and audio. Each row opens its own settings screen through the tab manager and hands it the
 * current alarm. The alarm arrives via onSetData, possibly before the view exists, so filling the
 * UI is guarded by a flag and repeated in onResume. The finish button writes time, active state
 * and volume into the alarm, stores it under "alarm" in the data manager, registers it with
 * AlarmManager, and navigates back with it.
 */
package com.pelrivo.android.saw.library.alarm.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivityBase;
import com.pelrivo.android.saw.library.alarm.data.AlarmDataObject;
import com.pelrivo.android.saw.library.alarm.util.AlarmManager;

import lib.navigation.tabs.core.manager.TabManager;
import lib.navigation.tabs.core.manager.DataReceiver;

import java.util.Locale;

public class EditAlarmFragment extends Fragment implements View.OnClickListener, DataReceiver {
    @SuppressWarnings("unused")
    private static final String TAG = EditAlarmFragment.class.getSimpleName();

    private NumberPicker hourPicker, minutePicker;
    private TextView repeatTV = null, snoozeTV = null, audioTV = null;
    private SeekBar volumeSK = null;
    private AlarmDataObject currentAlarm;
    private LayoutInflater inflater;

    /**
     * Set at the end of onCreateView; until then the widget fields are null and setDataToUI does
     * nothing.
     */
    private boolean isViewInitialized = false;

    /**
     * puts all data to UI
     */
    private void setDataToUI() {
        if (isViewInitialized) {
            hourPicker.setValue(currentAlarm.getTimeOfAlarm().getHour());
            minutePicker.setValue(currentAlarm.getTimeOfAlarm().getMinute());

            repeatTV.setText(currentAlarm.getRepeats());
            // The snooze time is a 1-based picker position, so a value of 1 shows the first
            // snooze_time label.
            snoozeTV.setText(getResources().getStringArray(R.array.snooze_time)[currentAlarm.getSnoozeTime() - 1]);

            volumeSK.setProgress(currentAlarm.getVolume());

            audioTV.setText(currentAlarm.getAudio());
        }
    }

    @Override
    public void onClick(View view) {
        // check which element has been clicked
        if (view.getId() == R.id.edit_alarm_repeat_box) { // repeat time
            // create switch to another fragment
            TabManager.Transaction transaction = ((MainActivityBase) getActivity()).getTabManagerHelper().tabManager.openFragment(AlarmRepeatSettingsFragment.class);
            // The snooze screen, for one, saves its choice into the alarm it receives and returns
            // it through back, which arrives in onSetData here.
            transaction.setData(currentAlarm);
            transaction.commit();
        } else if (view.getId() == R.id.edit_alarm_snooze_box) { // snooze time
            // create switch to another fragment
            TabManager.Transaction transaction = ((MainActivityBase) getActivity()).getTabManagerHelper().tabManager.openFragment(AlarmSnoozeSettingsFragment.class);
            transaction.setData(currentAlarm);
            transaction.commit();
        } else if (view.getId() == R.id.edit_alarm_audio_box) { // change audio
            // create switch to another fragment
            TabManager.Transaction transaction = ((MainActivityBase) getActivity()).getTabManagerHelper().tabManager.openFragment(AlarmAudioSettingsFragment.class);
            transaction.setData(currentAlarm);
            transaction.commit();
        } else if (view.getId() == R.id.edit_alarm_finish_button) { // persist changes
            // Formats hour and minute through the alarm_time_format string resource, so the stored
            // time layout depends on that resource.
            final String time = getString(R.string.alarm_time_format, hourPicker.getValue(), minutePicker.getValue());
            final int volume = volumeSK.getProgress();

            currentAlarm.addValue("time", time);
            // Finishing always marks the alarm active, whatever its previous state.
            currentAlarm.addValue("active", "true");
            currentAlarm.addValue("volume", String.valueOf(volume));

            // The values are added first so the stored record and the scheduled alarm both carry
            // the new time and volume.
            Application.getDataManager().insertData("alarm", currentAlarm);

            AlarmManager.getInstance().putAlarm(currentAlarm);

            // create switch to another fragment
            TabManager.Transaction transaction = ((MainActivityBase) getActivity()).getTabManagerHelper().tabManager.back();
            transaction.setData(currentAlarm);
            transaction.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;

        View view = inflater.inflate(R.layout.fragment_edit_alarm, container, false);

        hourPicker = (NumberPicker) view.findViewById(R.id.edit_alarm_time_hour);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);

        minutePicker = (NumberPicker) view.findViewById(R.id.edit_alarm_time_minutes);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                // Zero-pads minutes to two digits, so 5 shows as 05; the hour picker has no
                // formatter.
                return String.format(Locale.GERMANY, "%02d", i);
            }
        });

        repeatTV = (TextView) view.findViewById(R.id.edit_alarm_repeat);
        view.findViewById(R.id.edit_alarm_repeat_box).setOnClickListener(this);

        snoozeTV = (TextView) view.findViewById(R.id.edit_alarm_snooze);
        view.findViewById(R.id.edit_alarm_snooze_box).setOnClickListener(this);

        volumeSK = (SeekBar) view.findViewById(R.id.edit_alarm_volume);

        audioTV = (TextView) view.findViewById(R.id.edit_alarm_audio);
        view.findViewById(R.id.edit_alarm_audio_box).setOnClickListener(this);
        view.findViewById(R.id.edit_alarm_audio_box).setOnClickListener(this);

        view.findViewById(R.id.edit_alarm_finish_button).setSelected(true);
        view.findViewById(R.id.edit_alarm_finish_button).setOnClickListener(this);

        // Only now are all widget fields assigned, so setDataToUI may touch them.
        isViewInitialized = true;

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setDataToUI();
    }

    @Override
    public void onSetData(Object... args) {
        currentAlarm = (AlarmDataObject) args[0];
        // Refreshes at once when the view already exists, for example when a settings screen
        // returns the alarm; otherwise onResume fills the UI later.
        setDataToUI();
    }
}

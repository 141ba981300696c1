package com.pelrivo.android.saw.library.alarm.data;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.alarm.view.AlarmRepeatSettingsFragment;

import java.time.LocalTime;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

/**
 * One alarm: "time" (HH:mm), "active", "repeats" (short day names, Monday first), "snooze" (the
 * 1-based snooze choice), "volume" (percent) and "audio" (the sound's name).
 */
public class AlarmDataObject extends BaseDataObject {

    /**
     * A new alarm at 07:00, active, once, with the first snooze time and sound at half volume.
     */
    public AlarmDataObject() {
        super(String.valueOf(System.currentTimeMillis()), null, null, new HashMap<String, String>());
        addValue("time", "07:00");
        addValue("active", "true");
        addValue("snooze", "1");
        addValue("volume", "50");
        addValue("audio", Application.getInstance().getResources().getStringArray(R.array.alarm_audio)[0]);
    }

    public AlarmDataObject(BaseDataObject base) {
        super(base.getId(), base.getParent(), base.getChildren(), base.getValues());
    }

    public String getTime() {
        return getValue("time");
    }

    public LocalTime getTimeOfAlarm() {
        return LocalTime.parse(getTime());
    }

    public boolean isActive() {
        return Boolean.parseBoolean(getValue("active"));
    }

    public void toggleActive() {
        addValue("active", String.valueOf(!isActive()));
    }

    public String getRepeats() {
        return getValue("repeats");
    }

    /**
     * The repeat days, 1 = Monday to 7 = Sunday.
     */
    public Set<Integer> getActiveDayList() {
        if (getRepeats() == null) {
            return Collections.emptySet();
        }
        return AlarmRepeatSettingsFragment.getDayList(Application.getInstance(), getRepeats());
    }

    public int getSnoozeTime() {
        return Integer.parseInt(getValue("snooze"));
    }

    public int getVolume() {
        return Integer.parseInt(getValue("volume"));
    }

    public String getAudio() {
        return getValue("audio");
    }

    public void setAudio(String audio) {
        addValue("audio", audio);
    }
}

/*
 * Looks up the fired alarm among the stored alarms by the id in the intent extra. For a match it
 * takes the wake lock under the alarm_lock tag and starts AlarmRingingActivity in a new task, with
 * the alarm serialized inside a Bundle under "ExtraAlarm". An id with no stored alarm, such as one
 * deleted after scheduling, does nothing.
 */
package com.pelrivo.android.saw.library.alarm.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.alarm.data.AlarmDataObject;
import com.pelrivo.android.saw.library.alarm.view.AlarmRingingActivity;

/**
 * Gets a scheduled alarm when it fires: takes the alarm wake lock and opens the ringing screen
 * with the stored alarm.
 */
public class AlarmReceiver extends BroadcastReceiver {
    static final String EXTRA_ALARM_ID = "alarmId";

    @Override
    public void onReceive(Context context, Intent intent) {
        String id = intent.getStringExtra(EXTRA_ALARM_ID);
        // The alarm is read back from storage rather than from the intent, so the ringing screen
        // gets its current values.
        for (AlarmDataObject alarm : AlarmManager.getInstance().getAlarms()) {
            if (alarm.getId().equals(id)) {
                Application.getInstance().acquireWakelock(context.getString(R.string.alarm_lock));
                Bundle extra = new Bundle();
                extra.putSerializable("ExtraAlarm", alarm);
                // A receiver's context is not an activity, so starting an activity from it
                // requires FLAG_ACTIVITY_NEW_TASK.
                context.startActivity(new Intent(context, AlarmRingingActivity.class)
                        .putExtra("ExtraAlarm", extra)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }
}

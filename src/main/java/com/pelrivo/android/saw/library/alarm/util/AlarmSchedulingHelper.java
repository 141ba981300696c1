package com.pelrivo.android.saw.library.alarm.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelrivo.android.saw.library.alarm.data.AlarmDataObject;

import java.util.Calendar;
import java.util.Set;

/**
 * Schedules alarms with android.app.AlarmManager; AlarmReceiver gets them when they fire.
 */
public final class AlarmSchedulingHelper {

    private AlarmSchedulingHelper() {
    }

    /**
     * The next time the alarm rings: its time today if still ahead, else tomorrow, moved on to the
     * next of its repeat days if it has any.
     */
    public static long getNextAlarmTime(AlarmDataObject alarm) {
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, alarm.getTimeOfAlarm().getHour());
        next.set(Calendar.MINUTE, alarm.getTimeOfAlarm().getMinute());
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        Set<Integer> days = alarm.getActiveDayList();
        // Calendar counts Sunday as 1; the alarm's days count Monday as 1.
        while (!days.isEmpty() && !days.contains((next.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1)) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        return next.getTimeInMillis();
    }

    /**
     * Schedules an active alarm at its next time and cancels an inactive one.
     */
    public static void scheduleAlarm(Context context, AlarmDataObject alarm) {
        android.app.AlarmManager alarmManager = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarm.isActive()) {
            alarmManager.setExactAndAllowWhileIdle(android.app.AlarmManager.RTC_WAKEUP, getNextAlarmTime(alarm), pendingIntent(context, alarm));
        } else {
            alarmManager.cancel(pendingIntent(context, alarm));
        }
    }

    /**
     * Rings the alarm again after its snooze time (5 minutes per step).
     */
    public static void scheduleAlarmSnooze(Context context, AlarmDataObject alarm) {
        android.app.AlarmManager alarmManager = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long at = System.currentTimeMillis() + alarm.getSnoozeTime() * 5 * 60_000L;
        alarmManager.setExactAndAllowWhileIdle(android.app.AlarmManager.RTC_WAKEUP, at, pendingIntent(context, alarm));
    }

    private static PendingIntent pendingIntent(Context context, AlarmDataObject alarm) {
        Intent intent = new Intent(context, AlarmReceiver.class).putExtra(AlarmReceiver.EXTRA_ALARM_ID, alarm.getId());
        return PendingIntent.getBroadcast(context, alarm.getId().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}

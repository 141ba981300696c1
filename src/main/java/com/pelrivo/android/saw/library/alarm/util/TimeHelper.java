/*
 * Formats the time left until an alarm's next ring as hours and minutes through the alarm_in
 * string.
 */
package com.pelrivo.android.saw.library.alarm.util;

import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.alarm.data.AlarmDataObject;

public final class TimeHelper {

    private TimeHelper() {
    }

    /**
     * How long until the alarm rings, such as "in 7 Std. 30 Min.".
     */
    public static String getNextAlarmTimeSpanString(AlarmDataObject alarm) {
        // Adding 59,999 ms rounds up to whole minutes: 90 s left gives 2 minutes, shown as 0 hours
        // and 2 minutes.
        long minutes = (AlarmSchedulingHelper.getNextAlarmTime(alarm) - System.currentTimeMillis() + 59_999) / 60_000;
        return Application.getInstance().getString(R.string.alarm_in, minutes / 60, minutes % 60);
    }
}

/*
 * Rings alarms end to end under Robolectric. An alarm is stored through the library's alarm
 * manager, which schedules it with the platform AlarmManager. The test then sends the scheduled
 * PendingIntent and opens the ringing activity from the intent it started. The media player shadow
 * gives every source a 1000 ms duration, so the alarm sound ends after about a second. Music
 * volume starts at 3, so both the alarm's volume and its restoration show. One test covers a
 * one-time alarm interrupting a live stream, the other the stop, snooze and open-app buttons of a
 * repeating alarm.
 */
package com.pelrivo.android.saw.library.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.alarm.data.AlarmDataObject;
import com.pelrivo.android.saw.library.alarm.view.AlarmRingingActivity;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.data.StreamDataObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AlarmRingingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written out in full because android.app.AlarmManager is imported under the same simple name.
     */
    private final com.pelrivo.android.saw.library.alarm.util.AlarmManager alarms =
            com.pelrivo.android.saw.library.alarm.util.AlarmManager.getInstance();
    private AudioManager audio;
    private ShadowAlarmManager systemAlarms;

    @Before
    public void setUp() {
        // Any data source reports 1000 ms duration and no preparation delay, so playback completes
        // on a predictable schedule.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // A volume of 3 differs from the alarm's level, so a change and the later restore are both
        // visible.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        systemAlarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Stores and schedules the alarm, fires what was scheduled, and opens the screen it starts.
     */
    private ActivityController<AlarmRingingActivity> ring(AlarmDataObject alarm) throws Exception {
        alarms.putAlarm(alarm);
        return fire();
    }

    private ActivityController<AlarmRingingActivity> fire() throws Exception {
        // Sends the pending intent as the system would when the alarm time arrives; idling lets
        // the resulting work run.
        systemAlarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmRingingActivity.class.getName(), started.getComponent().getClassName());
        // The wake lock must be held when the ringing screen is launched.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        ActivityController<AlarmRingingActivity> controller = Robolectric.buildActivity(AlarmRingingActivity.class, started).setup();
        // Idles again after setup so work posted by the new activity, such as starting the sound,
        // has run before assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void oneTimeAlarmRingsAtItsVolumeSwitchesOffAndResumesTheStreamWhenTheSoundEnds() throws Exception {
        Map<String, String> values = new HashMap<>();
        values.put("url", "http://stream.test/live");
        values.put("name", "Live");
        StreamDataObject stream = new StreamDataObject(new BaseDataObject("live", null, null, values));
        List<String> started = new ArrayList<>();
        // Start and stop listeners record the stream's name, so the lists show the stream being
        // stopped by the alarm and started again.
        Player.getInstance().registerForStreamStart(playable -> started.add(playable.getName()), stream);
        List<String> stopped = new ArrayList<>();
        Player.getInstance().registerForStreamStop((playable, byUser) -> stopped.add(playable.getName()), stream);
        // The stream is already playing before the alarm rings, which is what makes the stop and
        // restart observable.
        stream.play(app);
        shadowOf(Looper.getMainLooper()).idle();

        AlarmDataObject alarm = new AlarmDataObject();
        alarm.addValue("volume", "50");
        ActivityController<AlarmRingingActivity> controller = ring(alarm);

        // 50 % of the maximum (15), rounded up
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(alarms.isPlaying(alarm.getAudio()));
        // the stream stops while the alarm sounds
        assertEquals("[Live]", stopped.toString());
        // By the time the screen has opened and idled, the wake lock has been released.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // A one-time alarm switches itself off once it has rung.
        assertFalse(alarms.getAlarms().get(0).isActive());

        // 1100 ms is past the 1000 ms sound, so the sound ends and the stream is started a second
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(alarms.isPlaying(alarm.getAudio()));
        assertEquals("[Live, Live]", started.toString());

        controller.destroy();
        // Destroying the ringing screen puts the music volume back to the 3 set in setUp.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void stopSnoozeAndOpenApp() throws Exception {
        AlarmDataObject alarm = new AlarmDataObject();
        // Repeats on all seven days, so the alarm stays active after ringing.
        alarm.addValue("repeats", "Mo, Di, Mi, Do, Fr, Sa, So");
        alarm.addValue("snooze", "2");

        AlarmRingingActivity ringing = ring(alarm).get();
        assertTrue(alarms.getAlarms().get(0).isActive());
        // Stop ends the sound and finishes the ringing screen.
        ringing.findViewById(R.id.alarm_ringing_stop_button).performClick();
        assertFalse(alarms.isPlaying(alarm.getAudio()));
        assertTrue(ringing.isFinishing());

        // Stores the alarm again and fires it, giving a new ringing screen for the snooze case.
        ringing = ring(alarm).get();
        long before = System.currentTimeMillis();
        ringing.findViewById(R.id.alarm_ringing_snooze_button).performClick();
        long snoozeAt = systemAlarms.peekNextScheduledAlarm().getTriggerAtMs();
        // The trigger must lie 10 minutes after the click, bounded by the times read before and
        // after it to allow for elapsed time.
        assertTrue(snoozeAt >= before + 10 * 60_000L && snoozeAt <= System.currentTimeMillis() + 10 * 60_000L);
        assertFalse(alarms.isPlaying(alarm.getAudio()));
        // a repeating alarm stays on while snoozed
        assertTrue(alarms.getAlarms().get(0).isActive());

        // the snooze fires
        ringing = fire().get();
        ringing.findViewById(R.id.alarm_ringing_open_button).performClick();
        // The open button starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(ringing).getNextStartedActivity().getComponent().getClassName());
    }
}

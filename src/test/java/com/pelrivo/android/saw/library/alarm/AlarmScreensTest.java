/*
 * Robolectric tests that drive the alarm tab of a freshly built main activity through real clicks.
 * They open the tab from the menu, go into the edit screen and its repeat, snooze and sound
 * sub-screens, and return with each header's back button. Assertions read three things: the texts
 * on screen, the alarms held by the app's own alarm singleton, and the shadow of the platform
 * alarm service, which shows what was actually scheduled. The media player shadow is set up before
 * the activity exists so that sound previews can prepare.
 */
package com.pelrivo.android.saw.library.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.alarm.data.AlarmDataObject;
import com.pelrivo.android.saw.library.alarm.util.AlarmSchedulingHelper;
import com.pelrivo.android.saw.library.alarm.view.AlarmAudioSettingsFragment;
import com.pelrivo.android.saw.library.alarm.view.AlarmFragment;
import com.pelrivo.android.saw.library.alarm.view.AlarmRepeatSettingsFragment;
import com.pelrivo.android.saw.library.alarm.view.AlarmSnoozeSettingsFragment;
import com.pelrivo.android.saw.library.alarm.view.EditAlarmFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmScreensTest {

    /**
     * Built again by setUp before every test, so the helper methods always look up views in the
     * current test's activity.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        // Gives every data source a 1000 ms duration and no preparation delay, so previews and
        // stream playback can prepare under the shadow player. It runs before the activity is
        // built so it is already in place for anything the activity starts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // setup() takes the activity through create, start and resume, so its menu and first
        // fragment exist when a test begins.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Clicks the menu's child at index 1, which opens the alarm screen as the first test asserts,
     * and returns the fragment that is then in the content container.
     */
    private Fragment openAlarmTab() {
        ((android.widget.LinearLayout) activity.findViewById(R.id.menu_container)).getChildAt(1).performClick();
        return current();
    }

    /**
     * Reads the fragment that currently fills the content container; tests call it after a click
     * to see which screen the navigation reached.
     */
    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Fails with a ClassCastException if the id is not a TextView, and with a NullPointerException
     * if the view is not on the current screen.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * This is the app's alarm singleton, not the platform service; the fully qualified name is
     * needed because android.app.AlarmManager is imported.
     */
    private static List<AlarmDataObject> stored() {
        return com.pelrivo.android.saw.library.alarm.util.AlarmManager.getInstance().getAlarms();
    }

    /**
     * The shadow of the platform alarm service records pending alarms, so a test can read the next
     * trigger time or get null when nothing is pending.
     */
    private ShadowAlarmManager systemAlarms() {
        return shadowOf((AlarmManager) activity.getSystemService(android.content.Context.ALARM_SERVICE));
    }

    @Test
    public void alarmTabShowsCreateButtonThenTheStoredAlarmAndItsSwitch() {
        assertTrue(openAlarmTab() instanceof AlarmFragment);
        assertEquals("Wecker erstellen", text(R.id.alarm_edit_button_text));
        assertEquals(View.GONE, activity.findViewById(R.id.alarm_current_box).getVisibility());

        AlarmDataObject alarm = new AlarmDataObject();
        alarm.addValue("time", "06:30");
        alarm.addValue("repeats", "Mo, Fr");
        com.pelrivo.android.saw.library.alarm.util.AlarmManager.getInstance().putAlarm(alarm);
        // The tab is opened a second time after putAlarm so the alarm fragment is rebuilt and
        // shows the stored alarm instead of the create button.
        openAlarmTab();
        assertEquals("Wecker bearbeiten", text(R.id.alarm_edit_button_text));
        assertEquals("06:30", text(R.id.alarm_time));
        assertEquals("Mo, Fr", text(R.id.alarm_repeat));
        // Only the shape of the countdown is checked, because the hours and minutes left depend on
        // the clock when the test runs.
        assertTrue(text(R.id.alarm_in).matches("in \\d+ Std\\. \\d+ Min\\."));
        // The trigger time handed to the platform must equal the value the scheduling helper
        // computes for the same alarm.
        assertEquals(AlarmSchedulingHelper.getNextAlarmTime(alarm), systemAlarms().getNextScheduledAlarm().getTriggerAtMs());

        // One click turns the alarm off: the countdown text changes, the stored alarm becomes
        // inactive and the pending system alarm is gone.
        activity.findViewById(R.id.alarm_enable_switch).performClick();
        assertEquals("Wecker ausgeschaltet", text(R.id.alarm_in));
        assertFalse(stored().get(0).isActive());
        assertNull(systemAlarms().getNextScheduledAlarm());
    }

    @Test
    public void editScreensStoreTimeRepeatSnoozeSoundAndSchedule() {
        openAlarmTab();
        activity.findViewById(R.id.alarm_edit_button).performClick();
        assertTrue(current() instanceof EditAlarmFragment);

        // Ticked repeat days are stored Monday first and shown again
        activity.findViewById(R.id.edit_alarm_repeat_box).performClick();
        assertTrue(current() instanceof AlarmRepeatSettingsFragment);
        activity.findViewById(R.id.alarm_repeat_settings_sunday).performClick();
        // Sunday is clicked before Monday, yet the text reads "Mo, So", so the stored order does
        // not follow the click order.
        activity.findViewById(R.id.alarm_repeat_settings_monday).performClick();
        activity.findViewById(R.id.alarm_repeat_settings_header_back).performClick();
        assertEquals("Mo, So", text(R.id.edit_alarm_repeat));
        // Reopening the repeat screen checks that the ticks are rebuilt from the stored value:
        // Sunday is ticked and an unclicked day such as Tuesday is not.
        activity.findViewById(R.id.edit_alarm_repeat_box).performClick();
        assertTrue(activity.findViewById(R.id.alarm_repeat_settings_sunday).isSelected());
        assertFalse(activity.findViewById(R.id.alarm_repeat_settings_tuesday).isSelected());
        activity.findViewById(R.id.alarm_repeat_settings_header_back).performClick();

        // The snooze choice is stored and shown
        activity.findViewById(R.id.edit_alarm_snooze_box).performClick();
        assertTrue(current() instanceof AlarmSnoozeSettingsFragment);
        ((NumberPicker) activity.findViewById(R.id.alarm_snooze_time)).setValue(3);
        activity.findViewById(R.id.alarm_snooze_settings_header_back).performClick();
        assertEquals("15 Minuten", text(R.id.edit_alarm_snooze));

        // The alarm sounds are listed, the tick follows the choice, preview plays and stops
        activity.findViewById(R.id.edit_alarm_audio_box).performClick();
        assertTrue(current() instanceof AlarmAudioSettingsFragment);
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        // A Robolectric list view has no child rows until populateItems builds them from the
        // adapter. It is called again after the tick click so the rows show the new selection.
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        View second = list.getChildAt(1);
        assertEquals("Glocke", ((TextView) second.findViewById(R.id.alarm_audio_name)).getText().toString());
        // Before any choice the first sound is the ticked one.
        assertTrue(list.getChildAt(0).findViewById(R.id.alarm_audio_tick).isSelected());
        second.findViewById(R.id.alarm_audio_tick).performClick();
        shadowOf(list).populateItems();
        assertTrue(list.getChildAt(1).findViewById(R.id.alarm_audio_tick).isSelected());
        assertFalse(list.getChildAt(0).findViewById(R.id.alarm_audio_tick).isSelected());
        View play = list.getChildAt(1).findViewById(R.id.alarm_audio_play);
        play.performClick();
        // Idling the main looper runs the posted player callbacks, so the sound is really playing
        // before isPlaying is checked.
        shadowOf(Looper.getMainLooper()).idle();
        com.pelrivo.android.saw.library.alarm.util.AlarmManager sounds = com.pelrivo.android.saw.library.alarm.util.AlarmManager.getInstance();
        assertTrue(sounds.isPlaying("Glocke"));
        // The play button is not activated while its sound plays, and becomes activated again once
        // the preview is stopped.
        assertFalse(play.isActivated());
        play.performClick();
        assertFalse(sounds.isPlaying("Glocke"));
        assertTrue(play.isActivated());
        // another preview tells the first row that its sound has ended
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View other = list.getChildAt(0).findViewById(R.id.alarm_audio_play);
        other.performClick();
        // With "Glocke" restarted, starting "Morgenton" in row 0 leaves the second row's button
        // activated and the first row's button not activated.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sounds.isPlaying("Morgenton"));
        assertTrue(play.isActivated());
        assertFalse(other.isActivated());
        // Stops the "Morgenton" preview before going back, so the later checks start with no
        // preview running.
        other.performClick();
        activity.findViewById(R.id.alarm_audio_settings_header_back).performClick();
        assertEquals("Glocke", text(R.id.edit_alarm_audio));

        // Finish stores and schedules the alarm, and the alarm tab shows it
        ((NumberPicker) activity.findViewById(R.id.edit_alarm_time_hour)).setValue(6);
        ((NumberPicker) activity.findViewById(R.id.edit_alarm_time_minutes)).setValue(45);
        ((SeekBar) activity.findViewById(R.id.edit_alarm_volume)).setProgress(80);
        activity.findViewById(R.id.edit_alarm_finish_button).performClick();
        assertTrue(current() instanceof AlarmFragment);
        assertEquals("06:45", text(R.id.alarm_time));
        AlarmDataObject alarm = stored().get(0);
        assertEquals("06:45", alarm.getTime());
        assertEquals(80, alarm.getVolume());
        assertEquals(3, alarm.getSnoozeTime());
        assertEquals("Glocke", alarm.getAudio());
        assertEquals("Mo, So", alarm.getRepeats());
        assertEquals(AlarmSchedulingHelper.getNextAlarmTime(alarm), systemAlarms().getNextScheduledAlarm().getTriggerAtMs());

        // no ticked day removes "repeats"
        activity.findViewById(R.id.alarm_edit_button).performClick();
        activity.findViewById(R.id.edit_alarm_repeat_box).performClick();
        // Clicking the two ticked days again unticks both, so the alarm is saved with no day at
        // all.
        activity.findViewById(R.id.alarm_repeat_settings_sunday).performClick();
        activity.findViewById(R.id.alarm_repeat_settings_monday).performClick();
        activity.findViewById(R.id.alarm_repeat_settings_header_back).performClick();
        activity.findViewById(R.id.edit_alarm_finish_button).performClick();
        // With no day ticked the stored repeats value is null, not an empty string.
        assertNull(stored().get(0).getRepeats());
    }

    /**
     * The h150dp qualifier makes the screen so short that the list lays out only its first row by
     * itself, without populateItems.
     */
    @Test
    @Config(qualifiers = "h150dp")
    public void aSoundIsTickedWhenTheListShowsOnlyItsFirstRow() {
        openAlarmTab();
        activity.findViewById(R.id.alarm_edit_button).performClick();
        activity.findViewById(R.id.edit_alarm_audio_box).performClick();
        // Idling the main looper lets pending work on the sound screen run before the list's
        // children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        assertEquals(1, list.getChildCount());
        // The tick is clicked on a row the list built itself, to check that selection also works
        // there.
        list.getChildAt(0).findViewById(R.id.alarm_audio_tick).performClick();
        assertTrue(list.getChildAt(0).findViewById(R.id.alarm_audio_tick).isSelected());
    }
}

/*
 * Full-screen alarm screen started with an alarm in the intent extras. It turns the screen on and
 * shows over the lock screen, raises the music stream to the alarm's volume and plays the alarm's
 * local audio. When that audio ends, it plays the stream that was current at launch. On create it
 * also turns off an active alarm with no active days, releases the alarm wake lock and saves the
 * alarm in the data manager and AlarmManager. The buttons stop, snooze, or open the main activity
 * with the alarm, and onDestroy restores the saved music volume.
 */
package com.pelrivo.android.saw.library.alarm.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.pelrivo.android.library.util.Log;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.alarm.data.AlarmDataObject;
import com.pelrivo.android.saw.library.alarm.util.AlarmManager;
import com.pelrivo.android.saw.library.alarm.util.AlarmSchedulingHelper;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.data.StreamDataObject;

public class AlarmRingingActivity extends Activity implements View.OnClickListener {

	private final static String TAG = AlarmRingingActivity.class.getSimpleName();
	private RelativeLayout stopButton;
	private RelativeLayout snoozeButton;
	private RelativeLayout exitButton;
	/**
	 * Music volume read in onCreate and written back in onDestroy. It keeps its default of 0 when
	 * no alarm came in the extras.
	 */
	private int previousStreamVolume;
	/**
	 * Stream that was current when the alarm began; the completion listener replays it after the
	 * alarm sound.
	 */
	private StreamDataObject liveStreamDataObject;
	private AlarmDataObject currentAlarm;

	private void snoozeAlarm() {

		Log.d(TAG, "Snoozing alarm");
		// Stops both the local sound and any stream the completion listener may already have
		// started.
		AlarmManager.getInstance().stopLocalAudio(false);
		Player.getInstance().stop();
		// Marks the alarm active (ringing switched a one-time alarm off; a repeating one stays on),
		// stores it, then schedules the snooze with that updated object.
		currentAlarm.addValue("active", "true");
		AlarmManager.getInstance().putAlarm(currentAlarm);
		AlarmSchedulingHelper.scheduleAlarmSnooze(this, currentAlarm);
		finish();
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "Creating...");

		Window window = getWindow();
		// These flags turn the screen on and show the window over the keyguard, so the alarm can
		// be seen on a locked device.
		window .addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window .addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window .addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		setContentView(R.layout.activity_alarmringing);
		stopButton = (RelativeLayout) findViewById(R.id.alarm_ringing_stop_button);
		stopButton.setOnClickListener(this);
		snoozeButton = (RelativeLayout) findViewById(R.id.alarm_ringing_snooze_button);
		snoozeButton.setOnClickListener(this);
		exitButton = (RelativeLayout) findViewById(R.id.alarm_ringing_open_button);
		exitButton.setOnClickListener(this);

		// Requires extras whose "ExtraAlarm" entry is a Bundle that itself holds the serialized
		// alarm under "ExtraAlarm".
		currentAlarm = (AlarmDataObject) ((Bundle)getIntent().getExtras().get("ExtraAlarm")).getSerializable("ExtraAlarm");

		if (currentAlarm != null) {

			AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			previousStreamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Converts the percent into stream steps, rounding up. For example, volume 50 with a
			// maximum of 15 gives ceil(7.5) = 8, so any nonzero percent yields at least one step.
			int newValue = (int) Math.ceil(currentAlarm.getVolume() / 100f * mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newValue, AudioManager.FLAG_SHOW_UI);

			Log.v(TAG, "Alarm Volume updated alarm volume:" + currentAlarm.getVolume() + " previousValue:" + previousStreamVolume + " newValue:" + newValue);

			liveStreamDataObject = Application.getInstance().getCurrentStreamDataObject();
			// No prepared listener is needed here; completion starts the handoff to the saved
			// stream.
			AlarmManager.getInstance().playLocalAudio(currentAlarm.getAudio(), null, onCompletionListener);

			// An active alarm with no active days is switched off before saving, so it does not
			// ring again.
			if (currentAlarm.isActive() && currentAlarm.getActiveDayList().size() == 0) {
				currentAlarm.toggleActive();
			}
			Application.getInstance().releaseWakelock(getString(R.string.alarm_lock));
			Application.getDataManager().insertData("alarm", currentAlarm);
			AlarmManager.getInstance().putAlarm(currentAlarm);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Flag 0 restores the volume without showing the volume UI, unlike the raise in onCreate.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, previousStreamVolume, 0);
		Application.getInstance().releaseWakelock(getString(R.string.alarm_lock));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == stopButton.getId()) {

			AlarmManager.getInstance().stopLocalAudio(false);
			Player.getInstance().stop();
			finish();
		} else if (v.getId() == snoozeButton.getId()) {
			snoozeAlarm();

		} else if (v.getId() == exitButton.getId()) {
			// The open button stops only the local sound and leaves Player running.
			AlarmManager.getInstance().stopLocalAudio();
			startMainActivity(currentAlarm);
		}
	}

	protected void startMainActivity(AlarmDataObject alarmDataObject) {
		finish();
		Intent mainIntent = new Intent(this, MainActivity.class);
		// The alarm is attached under "alarm" only when it exists.
		if (alarmDataObject != null) {
			mainIntent.putExtra("alarm", alarmDataObject);
		}
		startActivity(mainIntent);
	}

	MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.d(TAG, "Local audio stopped");

			// Once the alarm sound ends on its own, the stream captured at launch is resumed, if
			// there was one.
			if (liveStreamDataObject != null) {
				liveStreamDataObject.play(AlarmRingingActivity.this);
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back also stops the local sound, passing false like the stop and snooze paths.
		AlarmManager.getInstance().stopLocalAudio(false);
	}
}

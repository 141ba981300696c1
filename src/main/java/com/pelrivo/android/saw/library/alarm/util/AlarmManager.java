package com.pelrivo.android.saw.library.alarm.util;

import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.alarm.data.AlarmDataObject;
import com.pelrivo.android.saw.library.mediaplayer.Player;

import java.util.Arrays;
import java.util.List;

/**
 * Keeps the alarms (the data manager's "alarm" table) and schedules them, and plays the alarm
 * sounds from res/raw.
 */
public class AlarmManager {
    private static final String TAG = AlarmManager.class.getSimpleName();
    private static AlarmManager instance;
    private MediaPlayer mediaPlayer;
    private String playingAudio;
    private MediaPlayer.OnCompletionListener onCompletion;

    public static synchronized AlarmManager getInstance() {
        if (instance == null) {
            instance = new AlarmManager();
        }
        return instance;
    }

    public List<AlarmDataObject> getAlarms() {
        return Application.getDataManager().getDataByRawQuery("db", "SELECT * FROM alarm ORDER BY id", AlarmDataObject.class);
    }

    /**
     * Stores the alarm and schedules it, or cancels it when it is inactive.
     */
    public void putAlarm(AlarmDataObject alarm) {
        Application.getDataManager().insertData("alarm", alarm);
        AlarmSchedulingHelper.scheduleAlarm(Application.getInstance(), alarm);
    }

    /**
     * Plays the sound of this name (the res/raw file that alarm_audio_filename pairs with it in
     * alarm_audio), stopping any other first (its completion listener runs) and the player's stream.
     */
    public void playLocalAudio(String audioName, final MediaPlayer.OnPreparedListener onPrepared,
                               final MediaPlayer.OnCompletionListener onCompletion) {
        stopLocalAudio();
        Player.getInstance().stop();
        Application app = Application.getInstance();
        int index = Arrays.asList(app.getResources().getStringArray(R.array.alarm_audio)).indexOf(audioName);
        if (index < 0) {
            Log.w(TAG, "no alarm sound named " + audioName);
            return;
        }
        String file = app.getResources().getStringArray(R.array.alarm_audio_filename)[index];
        int resource = app.getResources().getIdentifier(file, "raw", app.getPackageName());
        mediaPlayer = new MediaPlayer();
        playingAudio = audioName;
        this.onCompletion = onCompletion;
        mediaPlayer.setOnPreparedListener(mp -> {
            mp.start();
            if (onPrepared != null) {
                onPrepared.onPrepared(mp);
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> stopLocalAudio(true));
        try {
            mediaPlayer.setDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + resource));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + audioName, e);
            stopLocalAudio(false);
        }
    }

    /**
     * Stops the sound and lets its completion listener run.
     */
    public void stopLocalAudio() {
        stopLocalAudio(true);
    }

    /**
     * Stops the sound; the completion listener runs only when asked to.
     */
    public void stopLocalAudio(boolean notifyCompletion) {
        MediaPlayer player = mediaPlayer;
        MediaPlayer.OnCompletionListener listener = onCompletion;
        if (player == null) {
            return;
        }
        mediaPlayer = null;
        playingAudio = null;
        onCompletion = null;
        player.release();
        if (notifyCompletion && listener != null) {
            listener.onCompletion(player);
        }
    }

    public boolean isPlaying(String audioName) {
        return mediaPlayer != null && audioName.equals(playingAudio);
    }
}

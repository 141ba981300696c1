/*
 * play first stops any current playback, then prepares a new MediaPlayer asynchronously; start
 * listeners are told only once preparation finishes and playback begins. Every end of playback
 * goes through release, which frees the MediaPlayer, clears current and tells the stop listeners.
 * byUser is true for stop() and false after an error. The listener maps keep registration order,
 * and registering a listener again replaces the object it is filtered on.
 */
package com.pelrivo.android.saw.library.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.pelrivo.android.saw.library.mediaplayer.data.PlayableDataObject;
import com.pelrivo.android.saw.library.mediaplayer.listener.interfaces.OnStreamStart;
import com.pelrivo.android.saw.library.mediaplayer.listener.interfaces.OnStreamStop;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays one PlayableDataObject at a time through MediaPlayer and tells the listeners when a
 * stream starts and stops. A listener registered with an object hears only of that object; with
 * null, of every one.
 */
public class Player {
    private static final String TAG = Player.class.getSimpleName();
    private static Player instance;
    /**
     * The value is the filter: a playable to hear only of that one, or null to hear of all.
     */
    private final Map<OnStreamStart, PlayableDataObject> startListeners = new LinkedHashMap<>();
    private final Map<OnStreamStop, PlayableDataObject> stopListeners = new LinkedHashMap<>();
    private MediaPlayer mediaPlayer;
    private PlayableDataObject current;

    public static synchronized Player getInstance() {
        if (instance == null) {
            instance = new Player();
        }
        return instance;
    }

    public void play(Context context, final PlayableDataObject playable) {
        // Stopping first means the previous stream's stop listeners hear byUser true even when a
        // new stream replaces it.
        stop();
        current = playable;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            mp.start();
            // Uses the captured playable, not current, so listeners hear of the object this call
            // was made for.
            for (OnStreamStart listener : listenersFor(startListeners, playable)) {
                listener.onStreamStart(playable);
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Log.w(TAG, "cannot play " + playable.getUrl() + ": " + what);
            release(false);
            // Returning true tells MediaPlayer the error is handled, so it does not go on to call
            // a completion listener.
            return true;
        });
        try {
            mediaPlayer.setDataSource(context, android.net.Uri.parse(playable.getUrl()));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + playable.getUrl(), e);
            release(false);
        }
    }

    public void stop() {
        release(true);
    }

    private void release(boolean byUser) {
        // With no player nothing is told, so stop() while idle is silent and a second release does
        // nothing.
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.release();
        mediaPlayer = null;
        // The fields are cleared before notifying, so a listener that calls play or stop finds no
        // old player to release.
        PlayableDataObject stopped = current;
        current = null;
        for (OnStreamStop listener : listenersFor(stopListeners, stopped)) {
            listener.onStreamStopped(stopped, byUser);
        }
    }

    private static <L> List<L> listenersFor(Map<L, PlayableDataObject> listeners, PlayableDataObject playable) {
        // Matches are copied into a new list, so a listener can unregister itself while the others
        // are told without breaking the iteration.
        List<L> result = new ArrayList<>();
        for (Map.Entry<L, PlayableDataObject> entry : listeners.entrySet()) {
            // Matching is by id, not identity: a listener registered with one object also hears of
            // another object with the same id.
            if (entry.getValue() == null || entry.getValue().getId().equals(playable.getId())) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    public void registerForStreamStart(OnStreamStart listener, PlayableDataObject playable) {
        startListeners.put(listener, playable);
    }

    public void unregisterForStreamStart(OnStreamStart listener) {
        startListeners.remove(listener);
    }

    public void registerForStreamStop(OnStreamStop listener, PlayableDataObject playable) {
        stopListeners.put(listener, playable);
    }

    public void unregisterForStreamStop(OnStreamStop listener) {
        stopListeners.remove(listener);
    }
}

package com.pelrivo.android.saw.library.mediaplayer.listener.interfaces;

import com.pelrivo.android.saw.library.mediaplayer.data.PlayableDataObject;

public interface OnStreamStop {
    /**
     * byUser is true when the player was stopped, false when the stream ended or failed.
     */
    void onStreamStopped(PlayableDataObject playableDataObject, boolean byUser);
}

/*
 * Called by Player once a stream is prepared and playing, with that stream.
 */
package com.pelrivo.android.saw.library.mediaplayer.listener.interfaces;

import com.pelrivo.android.saw.library.mediaplayer.data.PlayableDataObject;

public interface OnStreamStart {
    void onStreamStart(PlayableDataObject playableDataObject);
}

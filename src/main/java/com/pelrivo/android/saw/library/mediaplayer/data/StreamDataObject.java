/*
 * Wraps a stored row as a live stream that starts itself on the shared Player, which stops
 * whatever was playing first; Application remembers only objects of this type as the current
 * stream.
 */
package com.pelrivo.android.saw.library.mediaplayer.data;

import android.content.Context;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.saw.library.mediaplayer.Player;

/**
 * A live radio stream.
 */
public class StreamDataObject extends PlayableDataObject {

    public StreamDataObject(BaseDataObject base) {
        super(base);
    }

    public void play(Context context) {
        Player.getInstance().play(context, this);
    }
}

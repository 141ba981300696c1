package com.pelrivo.android.saw.library.mediaplayer.data;

import com.pelrivo.android.library.data.BaseDataObject;

/**
 * Something the Player can play: its "name" and its "url".
 */
public class PlayableDataObject extends BaseDataObject {

    public PlayableDataObject(BaseDataObject base) {
        super(base.getId(), base.getParent(), base.getChildren(), base.getValues());
    }

    public String getName() {
        return getValue("name");
    }

    public String getUrl() {
        return getValue("url");
    }
}

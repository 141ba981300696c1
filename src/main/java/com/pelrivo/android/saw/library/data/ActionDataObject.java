package com.pelrivo.android.saw.library.data;

import android.util.Log;

import com.pelrivo.android.library.data.BaseDataObject;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Action entry. Its JSON "data" value is unpacked into the flat keys "extern", "url" and "pic".
 */
public class ActionDataObject extends BaseDataObject {
    @SuppressWarnings("unused")
    private static final String TAG = ActionDataObject.class.getSimpleName();

    public ActionDataObject(BaseDataObject base_data) {
        super(base_data.getId(), base_data.getParent(), base_data.getChildren(),
                base_data.getValues());

        String jsonString = getValue("data");
        if (StringUtils.isNotEmpty(jsonString)) {
            try {
                JSONObject data = new JSONObject(jsonString);
                if (data.has("extern"))
                    addValue("extern", data.getString("extern"));
                if (data.has("url"))
                    addValue("url", data.getString("url"));
                if (data.has("pic"))
                    addValue("pic", data.getString("pic"));
            } catch (JSONException e) {
                Log.w(TAG, "can't convert: " + jsonString);
            }
        }
    }

    /**
     * @return true, if the action is to open external web view.
     */
    public Boolean getExternal() {
        // Any value other than "0" counts as external, for example "1" or "yes"; a missing one
        // does not.
        String extern = getValue("extern");
        return extern == null || extern.equalsIgnoreCase("0") ? false : true;
    }

    /**
     * @return the url for an image to be shown on parent data object.
     */
    public String getImage() {
        return getValue("pic");
    }

    /**
     * @return the url which will be opened by this action
     */
    public String getURL() {
        return getValue("url");
    }

    @Override
    public String toString() {
        return getURL() + ": " + getImage();
    }
}

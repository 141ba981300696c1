/*
 * Wraps a generic data record as a text item, unpacking its JSON "data" value into a title and a
 * description.
 */
package com.pelrivo.android.saw.library.data;

import android.util.Log;

import com.pelrivo.android.library.data.BaseDataObject;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TextsDataObject extends BaseDataObject {
    @SuppressWarnings("unused")
    private static final String TAG = TextsDataObject.class.getSimpleName();

    public TextsDataObject(BaseDataObject base_data) {
        super(base_data.getId(), base_data.getParent(), base_data.getChildren(),
                base_data.getValues());
        String jsonString = getValue("data");
        if (StringUtils.isNotEmpty(jsonString)) {
            try {
                JSONObject data = new JSONObject(jsonString);
                // Short JSON keys map to readable value names: "t" becomes "name" and "s" becomes
                // "description"; either may be absent.
                if (data.has("t"))
                    addValue("name", data.getString("t"));
                if (data.has("s"))
                    addValue("description", data.getString("s"));
            } catch (JSONException e) {
                // Malformed JSON is only logged, leaving the record without a name or description.
                Log.w(TAG, "can't convert: " + jsonString);
            }
        }
    }

    /**
     * @return returns description of the text.
     */
    public String getDescription() {
        return getValue("description");
    }

    /**
     * @return returns text headline
     */
    public String getTitle() {
        return getValue("name");
    }

    public String toString() {
        // Yields, for example, "Hours: Open daily" when t is "Hours" and s is "Open daily".
        return getTitle() + ": " + getDescription();
    }
}

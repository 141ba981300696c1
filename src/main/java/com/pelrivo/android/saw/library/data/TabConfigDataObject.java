package com.pelrivo.android.saw.library.data;

import android.util.Log;

import com.pelrivo.android.library.data.BaseDataObject;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab bar entry. Fields of the JSON "data" value are copied into flat keys, some renamed, for
 * example "tabpic" to "tabicon_unselected" and "order" to "order_by".
 */
public class TabConfigDataObject extends BaseDataObject {
    @SuppressWarnings("unused")
    private static final String TAG = TabConfigDataObject.class.getSimpleName();

    public TabConfigDataObject(BaseDataObject base_data) {
        super(base_data.getId(), base_data.getParent(), base_data.getChildren(),
                base_data.getValues());

        String jsonString = getValue("data");
        if (StringUtils.isNotEmpty(jsonString)) {
            try {
                JSONObject data = new JSONObject(jsonString);
                if (data.has("title"))
                    addValue("title", data.getString("title"));
                if (data.has("tabpic"))
                    addValue("tabicon_unselected", data.getString("tabpic"));
                if (data.has("tabpica"))
                    addValue("tabicon_selected", data.getString("tabpica"));
                if (data.has("tabpictab2"))
                    addValue("tabicon_tab_unselected", data.getString("tabpictab2"));
                if (data.has("tabpictab2a"))
                    addValue("tabicon_tab_selected", data.getString("tabpictab2a"));
                if (data.has("order"))
                    addValue("order_by", data.getString("order"));
                if (data.has("openExtern"))
                    addValue("openExtern", data.getString("openExtern"));
            } catch (JSONException e) {
                Log.w(TAG, "can't convert: " + jsonString);
            }
        }
    }

    /**
     * @param tag the object to check against.
     * @return true, if the given object is a tab config with the same tag as this data object
     */
    public boolean equals(Object tag) {
        if (tag == null)
            return false;
        if (tag == this)
            return true;
        if (!(tag instanceof TabConfigDataObject))
            return false;

        // Only the "k1" tag counts, so two configs with the same tag are one entry in a set or
        // map, whatever their other values.
        return this.getTag().equals(((TabConfigDataObject) tag).getTag());
    }

    public String getDataType() {
        return getValue("k3");
    }

    /**
     * @return returns the order by instructions (only if not null).
     */
    public String getOrderBy() {
        return getValue("order_by");
    }

    /**
     * @return returns the position on tab bar.
     */
    public Integer getPosition() {
        // "sort" must hold a decimal integer. A missing or non-numeric value throws
        // NumberFormatException.
        return Integer.valueOf(getValue("sort"));
    }

    /*
    selected icon
    */

    public String getTabIconSelected() {
        return getValue("tabicon_selected");
    }

    /*
     * selected tab icon
     */

    public String getTabIconTabSelected() {
        return getValue("tabicon_tab_selected");
    }

    /**
     * @return returns icon URL image for the tab
     */
    public String getTabIconTabUnselected() {
        return getValue("tabicon_tab_unselected");
    }

    public String getTabIconUnselected() {
        return getValue("tabicon_unselected");
    }

    /**
     * @return returns tag for my view type.
     */
    public String getTag() {
        return getValue("k1");
    }

    /**
     * @return returns the title of this tab.
     */
    public String getTitle() {
        return getValue("title");
    }

    /**
     * @return returns the view type of this tab.
     */
    public String getViewType() {
        return getValue("k2");
    }

    /**
     * @return true if order by instructions are available
     */
    public boolean hasOrderBy() {
        // True whenever the key is present, whatever its value.
        return getValue("order_by") != null;
    }

    /**
     * @return true, if both images for this tab has been set
     */
    public boolean hasTabIcon() {
        // Both tab bar icons are required. The "tabicon_tab_" variants are not checked here.
        return StringUtils.isNotBlank(getValue("tabicon_unselected")) && StringUtils.isNotBlank(getValue("tabicon_selected"));
    }

    @Override
    public int hashCode() {
        // Must stay in line with equals, which also uses only the tag.
        return this.getTag().hashCode();
    }

    /**
     * @return true, if url has to be opened extern
     */
    public boolean openExtern() {
        String value = getValue("openExtern");
        // Only the exact string "1" opens externally, while ActionDataObject treats anything but
        // "0" as external.
        return StringUtils.isNotEmpty(value) && value.equals("1");
    }

    @Override
    public String toString() {
        return "[" + this.getTag() + "/" + this.getPosition() + "] "
                + this.getViewType() + "/"
                + this.getTitle() + "/"
                + this.getDataType();
    }
}

/*
 * Stores an object's id, parent, children and a string map of values. The constructor copies the
 * values into its own HashMap but keeps the children list as given. The getters return the live
 * list and map, so changes made through them alter the object.
 */
package com.pelrivo.android.library.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One row of the app's data: an id, the id of its parent, its children and its values by key.
 */
public class BaseDataObject implements Serializable {
    private final String id;
    private final String parent;
    private final List<BaseDataObject> children;
    private final HashMap<String, String> values;

    public BaseDataObject(String id, String parent, List<BaseDataObject> children, Map<String, String> values) {
        this.id = id;
        this.parent = parent;
        // A null list becomes a new empty list; otherwise the caller's list itself is kept, so
        // later changes to it show here.
        this.children = children == null ? new ArrayList<BaseDataObject>() : children;
        // The values are copied, so later changes to the caller's map do not reach this object;
        // null gives an empty map.
        this.values = values == null ? new HashMap<String, String>() : new HashMap<>(values);
    }

    public String getId() {
        return id;
    }

    public String getParent() {
        return parent;
    }

    public List<BaseDataObject> getChildren() {
        return children;
    }

    public Map<String, String> getValues() {
        // Returns the internal map rather than a copy; a put through it acts like addValue.
        return values;
    }

    public String getValue(String key) {
        return values.get(key);
    }

    public void addValue(String key, String value) {
        values.put(key, value);
    }

    public void removeValue(String key) {
        values.remove(key);
    }
}

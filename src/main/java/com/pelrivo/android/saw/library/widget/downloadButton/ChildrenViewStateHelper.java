package com.pelrivo.android.saw.library.widget.downloadButton;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Saves and restores the states of a view group's children by their position, so that children
 * without ids keep their state too, inside the group's own saved entry.
 */
public final class ChildrenViewStateHelper {
    public static final String DEFAULT_CHILDREN_STATE_KEY = "childrenState";
    private static final int CHILD_ID = 1;
    private final ViewGroup viewGroup;

    private ChildrenViewStateHelper(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    public static ChildrenViewStateHelper newInstance(ViewGroup viewGroup) {
        return new ChildrenViewStateHelper(viewGroup);
    }

    public SparseArray<Parcelable> saveChildrenState() {
        SparseArray<Parcelable> states = new SparseArray<>();
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            SparseArray<Parcelable> childState = new SparseArray<>();
            int id = child.getId();
            // each child's state has its own container, so one id serves them all
            child.setId(CHILD_ID);
            child.saveHierarchyState(childState);
            child.setId(id);
            Bundle bundle = new Bundle();
            bundle.putSparseParcelableArray(DEFAULT_CHILDREN_STATE_KEY, childState);
            states.put(i, bundle);
        }
        return states;
    }

    public void restoreChildrenState(SparseArray<Parcelable> states) {
        if (states == null) {
            return;
        }
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            Bundle bundle = (Bundle) states.get(i);
            if (bundle != null) {
                View child = viewGroup.getChildAt(i);
                int id = child.getId();
                child.setId(CHILD_ID);
                child.restoreHierarchyState(bundle.getSparseParcelableArray(DEFAULT_CHILDREN_STATE_KEY));
                child.setId(id);
            }
        }
    }
}

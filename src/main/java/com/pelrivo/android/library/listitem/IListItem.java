package com.pelrivo.android.library.listitem;

import android.view.View;

/**
 * One row of a ViewTypesListAdapter; it makes or rebinds its own view.
 */
public interface IListItem {
    int getViewType();

    View getView(View convertView, int position);

    boolean isEnabled();
}

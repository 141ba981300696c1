package com.pelrivo.android.saw.library.listitem;

/**
 * The view types of the app's lists.
 */
public enum ListItemType {
    SINGLE_ITEM_TYPE_LIST
}

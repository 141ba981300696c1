/*
 * Serves a ListView from a list of items that build their own rows. Every per-position call
 * delegates to the item at that position, and the item id is simply the position.
 */
package com.pelrivo.android.library.adpater;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelrivo.android.library.listitem.IListItem;

import java.util.List;

/**
 * A list adapter over items that draw themselves, with a fixed number of view types.
 */
public class ViewTypesListAdapter extends BaseAdapter {
    private final int viewTypeCount;
    private final List<IListItem> items;

    public ViewTypesListAdapter(int viewTypeCount, List<IListItem> items) {
        this.viewTypeCount = viewTypeCount;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public IListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Android requires each getItemViewType result to lie from 0 to this count minus 1, so the
        // items' view types must stay in that range.
        return viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public boolean isEnabled(int position) {
        return items.get(position).isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is handed to the item unchanged so it can rebind a recycled row; parent is
        // not passed on.
        return items.get(position).getView(convertView, position);
    }
}

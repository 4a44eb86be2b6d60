/*
 * Adapts the recent searches to list rows: the base ArrayAdapter inflates feedback_item, whose
 * root must be a TextView because its view is cast to one, and getView then replaces the default
 * toString text with the item's own fields.
 */
package com.galnofen.jakhartravels;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import model.RecentSearchItem;

import java.util.List;

/**
 * Shows each recent search as one row: "from - to" and the journey date.
 */
public class RecentSearchAdapter extends ArrayAdapter<RecentSearchItem> {

    public RecentSearchAdapter(List<RecentSearchItem> items, Context context) {
        super(context, R.layout.feedback_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base call reuses convertView when one is passed, so only the text has to be set
        // again for a recycled row.
        TextView row = (TextView) super.getView(position, convertView, parent);
        RecentSearchItem item = getItem(position);
        // Gives two lines per row, for example "A - B" and then the journey date under it.
        row.setText(item.fromCity + " - " + item.toCity + "\n" + item.journeyDate);
        return row;
    }
}

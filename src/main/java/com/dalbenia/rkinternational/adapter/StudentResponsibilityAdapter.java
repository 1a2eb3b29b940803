/*
 * Feeds a ListView from a list of ResponsibilityListModelClass, filling two text views per row
 * with the name and the description. Rows are recycled: a view is inflated only when the list
 * offers none to reuse. Both texts are set on every call, so a reused row never keeps the previous
 * item's text.
 */
package com.dalbenia.rkinternational.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalbenia.rkinternational.R;
import com.dalbenia.rkinternational.model.ResponsibilityListModelClass;

import java.util.ArrayList;

/**
 * One row per responsibility: its name and its description.
 */
public class StudentResponsibilityAdapter extends BaseAdapter {

    /**
     * The list is held by reference, not copied. Changes to the caller's list show once the
     * ListView is told the data changed.
     */
    private final ArrayList<ResponsibilityListModelClass> responsibilities;
    private final LayoutInflater inflater;

    public StudentResponsibilityAdapter(Context context, ArrayList<ResponsibilityListModelClass> responsibilities) {
        this.responsibilities = responsibilities;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return responsibilities.size();
    }

    @Override
    public Object getItem(int position) {
        return responsibilities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // without adding it; the ListView adds the row itself.
            view = inflater.inflate(R.layout.list_item_responsibility, parent, false);
        }
        ResponsibilityListModelClass responsibility = responsibilities.get(position);
        ((TextView) view.findViewById(R.id.txv_responsibility_name)).setText(responsibility.getResponsibilityName());
        ((TextView) view.findViewById(R.id.txv_responsibility_description)).setText(responsibility.getDescription());
        return view;
    }
}

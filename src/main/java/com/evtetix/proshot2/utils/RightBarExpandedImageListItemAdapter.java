/*
 * Supplies an image cell for each entry of a list of drawable resource ids. getView reuses the
 * recycled view or inflates the row layout, then marks the cell SET or UNSET through Utils
 * depending on whether its position equals mSelectedItem. bindData then puts the entry's drawable
 * into the cell's image view. setImageForItemAt replaces one id in the held list and calls
 * notifyDataSetChanged so that visible cells are rebound.
 */
package com.evtetix.proshot2.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evtetix.proshot2.R;

import java.util.ArrayList;

public class RightBarExpandedImageListItemAdapter extends BaseAdapter {

    private String longItemScalerSetTag = "longItemScalerSet";
    private float longItemStringScaler = 0.85f;

    private Context mContext;
    /**
     * Public so callers can move the selection; it starts at 0, so the first row shows as selected
     * until it is changed.
     */
    public int mSelectedItem;

    private LayoutInflater inflater;
    private int resource;
    private ArrayList<Integer> data;

    public RightBarExpandedImageListItemAdapter(Context context, int resource, ArrayList<Integer> data) {
        this.mContext = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resource = resource;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // A position past the end falls back to the first entry, e.g. position 5 on a 3-item list
        // returns item 0; an empty list still throws.
        if (position >= data.size())
        {
            position = 0;
        }
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View result;

        if (convertView == null) {
            result = inflater.inflate(resource, parent, false);
        } else {
            result = convertView;
        }

        if (position == this.mSelectedItem)
        {
            // Only the selected cell passes its real attached state; every other cell passes
            // false.
            Utils.onScreenButton_setState(result, this.mContext,Utils.BUTTON_STATE.SET, result.isAttachedToWindow());
        }
        else
        {
            Utils.onScreenButton_setState(result, this.mContext, Utils.BUTTON_STATE.UNSET,false);
        }

        return bindData(result, position);
    }

    public View bindData(View cell, int position) {
        // A null entry leaves the cell showing whatever image it already held, which may come from
        // a recycled row.
        if (data.get(position) == null) return cell;

        Integer newImage = data.get(position);

        ImageView text = cell.findViewById(R.id.rightBarExpandedListItemImage);
        text.setImageResource(newImage);

        return cell;
    }

    public void setImageForItemAt(int position, Integer newImage) {
        // A null slot is never replaced, and an index outside the list throws before any change.
        if (data.get(position) == null) return;

        data.set(position, newImage);
        notifyDataSetChanged();
    }


}

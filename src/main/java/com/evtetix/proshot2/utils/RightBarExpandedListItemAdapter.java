/*
 * Supplies one-line text cells for a list of strings, marking the cell at mSelectedItem as SET and
 * all others as UNSET through Utils. bindData sets the text and shrinks long labels to fit. The
 * baseline size is taken once, in sp, from the first TextView bound. Strings longer than 6
 * characters are drawn at 85% of that size, strings of exactly 6 at 92.5%, and shorter ones at the
 * baseline. setTextForItemAt swaps one string in the held list and triggers a rebind.
 */
package com.evtetix.proshot2.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtetix.proshot2.R;

import java.util.ArrayList;

public class RightBarExpandedListItemAdapter extends BaseAdapter {

    private String longItemScalerSetTag = "longItemScalerSet";
    private float longItemStringScaler = 0.925f;
    private float extraLongItemStringScaler = 0.85f;

    private Context mContext;
    public int mSelectedItem;

    private LayoutInflater inflater;
    private int resource;
    private ArrayList<String> data;
    /**
     * Guards defaultTextSize so the baseline is read only once; later cells may already be shrunk,
     * and re-reading their size would compound the scaling.
     */
    boolean hasSetDefaultTextSize = false;
    float defaultTextSize = 0.0f;

    public RightBarExpandedListItemAdapter(Context context, int resource, ArrayList<String> data) {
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
            Utils.onScreenButton_setState(result, this.mContext,Utils.BUTTON_STATE.SET, result.isAttachedToWindow());
        }
        else
        {
            Utils.onScreenButton_setState(result, this.mContext, Utils.BUTTON_STATE.UNSET,false);
        }

        // Cells make no click sound.
        result.setSoundEffectsEnabled(false);

        return bindData(result, position);
    }

    public View bindData(View cell, int position) {
        // A null entry leaves a recycled cell's old text and size in place.
        if (data.get(position) == null) return cell;

        String newText = data.get(position);

        TextView text = cell.findViewById(R.id.rightBarExpandedListItemText);
        text.setMaxLines(1);
        text.setText(newText);

        if (hasSetDefaultTextSize == false)
        {
            hasSetDefaultTextSize = true;
            defaultTextSize = Utils.convertPixelsToSp(text.getTextSize(), mContext);
        }

        // With a 20sp baseline, "Shutter" (7 chars) becomes 17sp, "ISO100" (6) becomes 18.5sp and
        // "Auto" stays 20sp.
        if (newText.length() > 6)
        {
            text.setTextSize(defaultTextSize * extraLongItemStringScaler);
            // The tag holds the Float scale here, the string tag for 6 characters, and an empty
            // string otherwise.
            text.setTag(extraLongItemStringScaler);
        }
        else if (newText.length() > 5)
        {
            text.setTextSize(defaultTextSize * longItemStringScaler);
            text.setTag(longItemScalerSetTag);
        }
        else if (newText.length() <= 6)
        {
            text.setTag("");
            text.setTextSize(defaultTextSize);
        }

        return cell;
    }

    public void setTextForItemAt(int position, String newText) {
        // A null slot is never replaced, and an index outside the list throws.
        if (data.get(position) == null) return;

        data.set(position, newText);
        notifyDataSetChanged();
    }


}

/*
 * Spinner adapter that inflates every row from the layout id passed as textViewResourceId. It
 * writes the string at that position into the row's text1 view.
 */
package cn.dradaria.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.dradaria.calendar.preset.R;

import java.util.List;

public final class SpinnerArrayAdapter extends ArrayAdapter<String> {
    private List<String> mObjects; 
    private LayoutInflater mInflater;
    private int mLayoutId; 
    
    public SpinnerArrayAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
        mLayoutId = textViewResourceId;
        mObjects = objects;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent, so the root's layout params are dropped; a recycled row
            // is reused unchecked.
            convertView = mInflater.inflate(mLayoutId, null);
        }
                
        TextView tv = (TextView) convertView.findViewById(R.id.text1);
        // A layout without text1 gives an unfilled row instead of an error. A null list entry
        // throws.
        if (tv != null) {
            tv.setText(mObjects.get(position).toString());
        }
        return convertView;
    }
}

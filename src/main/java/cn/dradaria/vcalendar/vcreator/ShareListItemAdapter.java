/*
 * List adapter for a share menu of four rows, each a TextView that shows a label from the
 * share_array string resource beside a matching icon. Row height, padding and icon gap are
 * converted from dp to pixels once, in the constructor, and reused for every row.
 */
package cn.dradaria.vcalendar.vcreator;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dradaria.calendarcommon.R;

public class ShareListItemAdapter extends BaseAdapter {
    /**
     * Order must match R.array.share_array: getView uses the same position for both, so that array
     * needs at least four entries.
     */
    private int[] mShareItemImgs = {R.drawable.share_beamplus,
            R.drawable.share_email, R.drawable.share_bluetooth,
            R.drawable.share_smsmms};
    private Context mContext;
    private int height = 0;
    private int left = 0;
    private int top = 0;
    private int dist = 0;

    public ShareListItemAdapter(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Converted with the screen density, e.g. 60dp gives 120px at density 2.0; the cast
        // truncates any fraction.
        height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                60f, dm);
        left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10f, dm);
        top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f,
                dm);
        dist = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10f, dm);
        mContext = context;
    }

    @Override
    public int getCount() {
        return mShareItemImgs.length;
    }

    @Override
    public Object getItem(int position) {
        // No data object backs a row; the position alone picks its label and icon.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new TextView is built on every call, and convertView is not used.
        TextView textView = new TextView(mContext);
        String text = mContext.getResources().getStringArray(
                R.array.share_array)[position];
        textView.setText(text);
        // The single-argument setTextSize takes sp units.
        textView.setTextSize(18f);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setMinHeight(height);
        textView.setCompoundDrawablesWithIntrinsicBounds(
                mShareItemImgs[position], 0, 0, 0);

        // Left and right share one inset and top and bottom another, set from the dp values
        // converted in the constructor.
        textView.setPadding(left, top, left, top);
        textView.setCompoundDrawablePadding(dist);
        return textView;
    }

}

/*
 * Uses the secondtabtest week page as it is, pointing its selected day and holiday label at Test's
 * static fields.
 */
package cn.dradaria.demo3;

import android.content.Context;
import android.text.format.Time;
import android.widget.TextView;

/** Test's week page: the secondtabtest week page on Test's selected day. */
public class MiniMonthViewFragment extends cn.dradaria.secondtabtest.MiniMonthViewFragment {

    public static MiniMonthViewFragment create(int position, Context context) {
        MiniMonthViewFragment fragment = new MiniMonthViewFragment();
        // init is defined by the parent class and receives the page position.
        fragment.init(position, context);
        return fragment;
    }

    @Override
    protected Time getSelectedDay() {
        // One shared field, so every page reads the same selected day.
        return Test.mSelectedDay;
    }

    @Override
    protected TextView getChineseHoliday() {
        return Test.mChineseHoliday;
    }
}

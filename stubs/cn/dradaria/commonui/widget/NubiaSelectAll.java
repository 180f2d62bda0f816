/*
 * Stand-in for the maker's UI library (not served anywhere): the select-all check box.
 */
package cn.dradaria.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A plain CheckBox subclass adding no behavior.
 */
public class NubiaSelectAll extends CheckBox {
    public NubiaSelectAll(Context context) {
        super(context);
    }

    public NubiaSelectAll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Stand-in for the resource class of the maker's UI library (not served anywhere). Its one
 * attribute is declared in src/main/res/values/picker.xml; this hands on the number aapt gave it,
 * so a theme that sets the attribute resolves it.
 */
package cn.dradaria.commonui;

public final class R {
    public static final class attr {
        public static final int alertDialogCenterButtons =
                cn.dradaria.calendar.preset.R.attr.alertDialogCenterButtons;
    }
}

/*
 * Calls platform methods that are looked up by name at run time through reflection, so nothing
 * here links to them at compile time. Each helper resolves the class and method, invokes it and
 * returns the result, or returns null when lookup or invocation throws.
 */
package cn.dradaria.calendar.util;

import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;

import java.lang.reflect.Method;

public class CalendarReflectUtils {
    public static Object listPopupWindow_UseOriginStyle(ListPopupWindow from, boolean useOrigin) {
        try {
            Object object = null;
            final Class<?> clazz = Class.forName("android.widget.ListPopupWindow");
            // getMethod throws NoSuchMethodException when the method is absent rather than
            // returning null. The catch handles that case by printing the trace and returning
            // null.
            final Method useOriginStyle = clazz.getMethod("useOriginStyle",
                    boolean.class);
            if (useOriginStyle != null) {
                object = useOriginStyle.invoke(from, useOrigin);
            }
            return object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public static Object autoCompleteTextView_UseDropDownOriginStyle(AutoCompleteTextView from, boolean useOrigin) {
        try {
            Object object = null;
            final Class<?> clazz = Class.forName("android.widget.AutoCompleteTextView");
            final Method useDropDownOriginStyle = clazz.getMethod("useDropDownOriginStyle", boolean.class);
            if (useDropDownOriginStyle != null) {
                object = useDropDownOriginStyle.invoke(from, useOrigin);
            }
            return object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public static Object parcelFileDescriptor_FromData(byte[] data, String name) {
        try {
            Object object = null;
            final Class<?> clazz = Class.forName("android.os.ParcelFileDescriptor");
            final Method fromData = clazz.getMethod("fromData", byte[].class, String.class);
            if (fromData != null) {
                // The class object is passed as the receiver, which Method.invoke ignores for a
                // static method. Failures here are swallowed without a trace and yield null.
                object = fromData.invoke(clazz, data, name);
            }
            return object;
        } catch (Exception e) {
        }
        return null;
    }
}

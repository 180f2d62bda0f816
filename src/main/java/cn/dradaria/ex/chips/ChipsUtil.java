package cn.dradaria.ex.chips;

import android.os.Build;

/**
 * A utility class for the Ex chips pacakge.
 */
public class ChipsUtil {

    /**
     * Returns whether chips are supported.  Pre-ICS devices do not support chips UI/
     */
    public static boolean supportsChipsUi() {
        // ICE_CREAM_SANDWICH is API level 14; older releases return false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

}

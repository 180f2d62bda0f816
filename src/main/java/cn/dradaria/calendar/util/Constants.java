/*
 * Holds shared calendar constants and two tables that map a date key to the string resource id of
 * a festival name. A key joins a two-letter sign, "zh" or "ws", with a two-digit month and day, so
 * "zh0815" means month 08, day 15 under the zh sign. Static blocks fill both maps when the class
 * loads. They are plain public HashMaps that any caller can change.
 */
package cn.dradaria.calendar.util;

import cn.dradaria.calendarcommon.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Constants {

    public final static String CALENDAR_EVENT_URI = "content://com.android.calendar/events";

    /**
     * 24 * 3600 * 1000 = 86,400,000 ms, one day. The product fits in int before it is widened to
     * long.
     */
    public static long ALL_DAY_TIME_MILLIS = 24 * 3600 * 1000;

    public static final String ZH_SIGN = "zh";
    public static final String ZH_LANGUAGE = "zh";

    public static final String WS_SIGN = "ws";

    /**
     * Looked up with keys built from ZH_SIGN or WS_SIGN plus MMDD. "ws0101" is also a key in
     * westernFestivalMap with a different resource, so the name shown for that day depends on
     * which map a caller consults.
     */
    public static final HashMap<String, Integer> chineseFestivalMap = new HashMap<String, Integer>();

    public static final HashMap<String, Integer> chineseHolidayMap = new HashMap<String, Integer>();

    static {
        // zh0101 正月初一
        chineseFestivalMap.put("zh0101", R.string.traditional_year);
        // zh0115 元宵节
        chineseFestivalMap.put("zh0115", R.string.lantern_festival);
        // zh0505 端午节
        chineseFestivalMap.put("zh0505", R.string.dragon_boat_festival);
        // zh0707 七夕
        chineseFestivalMap.put("zh0707", R.string.double_seventh_day);
        // zh0815 中秋节
        chineseFestivalMap.put("zh0815", R.string.mid_autumn_day);
        // zh0909 重阳节
        chineseFestivalMap.put("zh0909", R.string.double_nigth_day);
        // zh1208 腊八节
        chineseFestivalMap.put("zh1208", R.string.dec_eig_day);
        // zh1230 除夕
        chineseFestivalMap.put("zh1230", R.string.new_year_eve);
        // zh0715 中元节
        chineseFestivalMap.put("zh0715", R.string.zhongyuan_day);

        // ws0101 元旦
        chineseFestivalMap.put("ws0101", R.string.cn_newyear);
        // ws0308 三八
        chineseFestivalMap.put("ws0308", R.string.wemans_day);
        // ws0501 劳动节
        chineseFestivalMap.put("ws0501", R.string.labour_day);
        // ws0504 青年节
        chineseFestivalMap.put("ws0504", R.string.youngest_day);
        // ws0601 儿童节
        chineseFestivalMap.put("ws0601", R.string.children_day);
        // ws0801 建军节
        chineseFestivalMap.put("ws0801", R.string.jianjun_day);
        // ws0910 教师节
        chineseFestivalMap.put("ws0910", R.string.teacher_day);
        // ws1001 国庆节
        chineseFestivalMap.put("ws1001", R.string.national_day);
        // ws0312 植树节
        chineseFestivalMap.put("ws0312", R.string.plant_day);
        // ws0701 建党节
        chineseFestivalMap.put("ws0701", R.string.jiandang_day);
    }

    /**
     * Holds only ws-prefixed keys. It is independent of chineseFestivalMap, so a shared key here
     * neither overrides nor is overridden by the other map.
     */
    public static final HashMap<String, Integer> westernFestivalMap =
            new HashMap<String, Integer>();

    static {
        // ws0401 愚人节
        westernFestivalMap.put("ws0401", R.string.fool_day);
        // ws1031 万圣节
        westernFestivalMap.put("ws1031", R.string.halloween);
        // ws1225 圣诞节
        westernFestivalMap.put("ws1225", R.string.christmas);
        // ws0101 元旦
        westernFestivalMap.put("ws0101", R.string.newyearday);
        // ws0214 情人节
        westernFestivalMap.put("ws0214", R.string.valentineday);
        // ws0704 独立日
        westernFestivalMap.put("ws0704", R.string.independenceday);
    }

    public static final ArrayList<String> WeekendOnWorkList = new ArrayList<String>();

}

/*
 * Maps single Chinese surname characters to an upper-case pinyin reading, held in one static map.
 * getInstance builds the only instance under a class lock, and its private constructor calls init.
 * init feeds each pair through add, which keeps the first reading stored for a character.
 * getPinYinFromBaiJiaXing and hasPinYin read the same map and treat null or empty keys as absent.
 * Entries give the surname reading, e.g. 单 maps to SHAN and 解 to XIE.
 */
package cn.dradaria.calendar.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BaijiaxingToPinyin {

    private static final String TAG = "BaijiaxingToPinyin";
    private static final boolean DBG = false;
    /**
     * Keyed by a one-character string and valued with upper-case pinyin. It is static, so every
     * holder of the instance shares it, and it is filled only through add.
     */
    private static final Map<String, String> mBaiJiaXingToPinYin = new HashMap<String, String>();

    /**
     * Registers each pair in turn. Because add never overwrites, running this again leaves the map
     * unchanged, and a character listed twice would take the reading from its earlier line.
     */
    static void init() {
        add(Character.toString('沈'), "SHEN");
        add(Character.toString('仇'), "QIU");
        add(Character.toString('区'), "OU");
        add(Character.toString('曾'), "ZENG");
        add(Character.toString('召'), "SHAO");

        add(Character.toString('任'), "REN");
        add(Character.toString('华'), "HUA");
        add(Character.toString('朴'), "PIAO");
        add(Character.toString('折'), "SHE");
        add(Character.toString('善'), "SHAN");

        add(Character.toString('黑'), "HE");
        add(Character.toString('解'), "XIE");
        add(Character.toString('繁'), "PO");
        add(Character.toString('纪'), "JI");
        add(Character.toString('查'), "ZHA");
        add(Character.toString('乐'), "LE");

        add(Character.toString('覃'), "QIN");
        add(Character.toString('镡'), "CHAN");
        add(Character.toString('贲'), "BEN");
        add(Character.toString('盖'), "GE");
        add(Character.toString('郇'), "XUN");
        add(Character.toString('秘'), "BI");
        add(Character.toString('褚'), "CHU");
        add(Character.toString('弗'), "FEI");
        add(Character.toString('藉'), "JI");
        add(Character.toString('适'), "KUO");
        add(Character.toString('句'), "GOU");

        add(Character.toString('阚'), "KAN");
        add(Character.toString('乜'), "NIE");
        add(Character.toString('旋'), "XUAN");
        add(Character.toString('眭'), "SUI");
        add(Character.toString('洗'), "XIAN");
        add(Character.toString('燕'), "YAN");
        add(Character.toString('员'), "YUN");
        add(Character.toString('祭'), "ZHAI");
        add(Character.toString('\u5398'), "XI");
        add(Character.toString('宿'), "SU");
        add(Character.toString('缪'), "MIAO");
        add(Character.toString('单'), "SHAN");
        add(Character.toString('尉'), "YU");
        add(Character.toString('吾'), "WU");
        add(Character.toString('铅'), "YAN");
        add(Character.toString('可'), "KE");
        add(Character.toString('车'), "CHE");
        add(Character.toString('辟'), "PI");

        add(Character.toString('长'), "ZHANG");
        add(Character.toString('会'), "KUAI");
        add(Character.toString('茄'), "JIA");
        add(Character.toString('谷'), "GU");
        add(Character.toString('幺'), "YAO");
        add(Character.toString('薄'), "BO");
        add(Character.toString('晁'), "CHAO");
        add(Character.toString('浣'), "WAN");
        add(Character.toString('乾'), "QIAN");
        add(Character.toString('翟'), "ZHAI");
        add(Character.toString('冼'), "XIAN");
        add(Character.toString('重'), "CHONG");
        add(Character.toString('艾'), "AI");
        add(Character.toString('藏'), "ZANG");
        add(Character.toString('卒'), "ZU");
        add(Character.toString('乘'), "CHENG");
        add(Character.toString('传'), "CHUAN");
        add(Character.toString('俞'), "YU");
        add(Character.toString('臧'), "ZANG");
        add(Character.toString('盛'), "SHENG");
        add(Character.toString('隗'), "KUI");
        add(Character.toString('仰'), "YANG");
        add(Character.toString('莘'), "SHEN");
        add(Character.toString('郦'), "LI");
        add(Character.toString('瞿'), "QU");
        add(Character.toString('竺'), "ZHU");
        add(Character.toString('红'), "HONG");
        add(Character.toString('郄'), "QIE");
        add(Character.toString('吕'), "LV");
        add(Character.toString('呵'), "HE");
    }
    
    // Add only one combination,
    // The first value who meet the key's need will be added;
    private static void add(String xingshi, String pinyin) {
        // Checking before put drops a second add for the same character, e.g. add("单", "DAN")
        // after the SHAN entry would leave SHAN in place.
        if (!mBaiJiaXingToPinYin.containsKey(xingshi)) {
            mBaiJiaXingToPinYin.put(xingshi, pinyin);
        }
    }

    /**
     * Returns null for a null or empty key and for any string not stored. Keys match whole, so a
     * multi-character string such as a full name finds nothing unless stored exactly.
     */
    protected String getPinYinFromBaiJiaXing(String xingshi) {
        String pinyin = null;
        if (xingshi != null && !xingshi.isEmpty()) {
            pinyin = mBaiJiaXingToPinYin.get(xingshi);
        }
        
        return pinyin;
    }

    /**
     * Uses the same key rules as getPinYinFromBaiJiaXing. No stored value is null, so this is true
     * exactly when that method returns a reading.
     */
    protected boolean hasPinYin(String xingshi) {
        boolean hasPinYin = false;
        if (xingshi != null && !xingshi.isEmpty()) {
            hasPinYin = mBaiJiaXingToPinYin.containsKey(xingshi);
        }
        
        return hasPinYin;
    }

    private static BaijiaxingToPinyin sInstance;
    /**
     * Creates the instance under the class lock, so two threads calling at once cannot both run
     * the constructor; later calls return the cached one.
     */
    public static BaijiaxingToPinyin getInstance() {
        synchronized(BaijiaxingToPinyin.class) {
            if(sInstance != null) {
                return sInstance;
            }
            sInstance = new BaijiaxingToPinyin();
            return sInstance;
        }
    }

    /**
     * The table is filled here, so it is ready by the time getInstance returns.
     */
    private BaijiaxingToPinyin() {
        init();
    }

    public void printMap() {
        if (!mBaiJiaXingToPinYin.isEmpty()) {
            Iterator<Map.Entry<String, String>> iterator =
                    mBaiJiaXingToPinYin.entrySet().iterator();
        
            int index = 0;
            while (iterator.hasNext()) {
                Map.Entry<String, String> itor = iterator.next();
                String key = itor.getKey();
                String value = itor.getValue();
                index ++;
            }
        }
    }
}

/*
 * Holds one color choice that can be serialized: a position plus four color strings for the sign,
 * background, long-press background and long-press border. Each string getter turns a null field
 * into "". Because of that, equals and hashCode, which look only at the sign color, never see
 * null. Two items with the same sign color are equal even when their positions or other colors
 * differ.
 */
package cn.dradaria.calendar.event;

import java.io.Serializable;

public class ColorItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A no-argument instance keeps -1 and empty strings until the setters run.
     */
    private int mPosition = -1;
    private String mSignColor = "";
    private String mBackColor = "";
    private String mLongPressBackColor = "";
    private String mLongPressBorderColor = "";

    public ColorItem() {

    }

    /**
     * Stores the arguments as given, null included; the getters turn a null string into "".
     */
    public ColorItem(int position, String signColor, String backColor,
            String longPressBackColor, String longPressBorderColor) {

        this.mPosition = position;
        this.mSignColor = signColor;
        this.mBackColor = backColor;
        this.mLongPressBackColor = longPressBackColor;
        this.mLongPressBorderColor = longPressBorderColor;
    }

    public int getPosition() {
        return mPosition;
    }

    public String getSignColor() {
        return mSignColor == null ? "" : mSignColor;
    }

    public String getBackColor() {
        return mBackColor == null ? "" : mBackColor;
    }

    public String getLongPressBackColor() {
        return mLongPressBackColor == null ? "" : mLongPressBackColor;
    }

    public String getLongPressBorderColor() {
        return mLongPressBorderColor == null ? "" : mLongPressBorderColor;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    /**
     * Null is accepted here and is read back as "" by getSignColor, so a null and an empty sign
     * color make equal items.
     */
    public void setSignColor(String signColor) {
        mSignColor = signColor;
    }

    public void setBackColor(String backColor) {
        mBackColor = backColor;
    }

    public void setLongPressBackColor(String longPressBackColor) {
        mLongPressBackColor = longPressBackColor;
    }

    public void setLongPressBorderColor(String longPressBorderColor) {
        mLongPressBorderColor = longPressBorderColor;
    }

    /**
     * Items at different positions compare equal, and land in the same hash slot, whenever their
     * sign colors match; an item whose sign color is null equals one whose sign color is "".
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (obj instanceof ColorItem) {
            ColorItem other = (ColorItem) obj;
            result = this.getSignColor().equals(other.getSignColor());
        }

        return result;
    }

    @Override
    public int hashCode() {
        return getSignColor().hashCode();
    }
}

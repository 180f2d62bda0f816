/*
 * Holds a serializable record of an event id, a color item and a picture path, whose getters never
 * return null.
 */
package cn.dradaria.calendar.model;

import cn.dradaria.calendar.event.ColorItem;

import java.io.Serializable;

/*
 * 功能：事件颜色图标数据模型
 */
public class CalendarCustomEventModel implements Serializable {

    private static final long serialVersionUID = 1L;
    private ColorItem mColorItem;
    private String mPicturePath;
    private long mEventId;

    public ColorItem getColorItem() {
        // The default ColorItem is stored in the field, so later calls return the same object and
        // changes made through it stay on this model.
        if (mColorItem == null) {
            mColorItem = new ColorItem();
        }
        return mColorItem;
    }

    public void setColorItem(ColorItem colorItem) {
        mColorItem = colorItem;
    }

    public String getPicturePath() {
        // The field itself stays null and only the returned value becomes an empty string.
        return mPicturePath == null ? "" : mPicturePath;
    }

    public void setPicturePath(String picturePath) {
        mPicturePath = picturePath;
    }

    public long getEventId() {
        return mEventId;
    }

    public void setEventId(long eventId) {
        mEventId = eventId;
    }

}

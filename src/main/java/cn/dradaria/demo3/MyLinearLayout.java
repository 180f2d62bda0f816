/*
 * Tracks this layout's children so another view can resize all rows except one. initList must run
 * first: it creates both lists and snapshots the current children, so children added later are
 * ignored until it runs again. initLists then fills otherList with every child except the chosen
 * one. MyListView reads that list through getOtherList.
 */
package cn.dradaria.demo3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MyLinearLayout extends LinearLayout {

    private int childCount;
    public List<View> list;
    public List<View> otherList;

    public MyLinearLayout(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }

    public MyLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MyLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyLinearLayout(Context context) {
        this(context, null);
    }

    public void clearList() {
        list.clear();
        otherList.clear();
    }

    public void initList() {
        list = new ArrayList<View>();
        otherList = new ArrayList<View>();

        childCount = this.getChildCount();

        if (childCount != 0) {
            for (int i = 0; i < childCount; i++) {
                list.add(this.getChildAt(i));
            }
        }
    }

    /**
     * If v is not in the snapshot, indexOf gives -1, and initLists(-1) copies every view into
     * otherList.
     */
    public void initLists(View v) {
        int index = list.indexOf(v);
        initLists(index);
    }

    /**
     * Rebuilds otherList as list without the entry at index. For five views and index 2, it holds
     * views 0, 1, 3 and 4.
     */
    public void initLists(int index) {
        otherList.clear();
        if (index != 0) {
            for (int i = 0; i < index; i++) {
                otherList.add(list.get(i));
            }
        }
        if (index != list.size() - 1) {
            for (int i = index + 1; i < list.size(); i++) {
                otherList.add(list.get(i));
            }
        }
    }

    /**
     * Sums getHeight, the size from the last layout pass, so a row whose layout params were just
     * changed still counts its old height until it is laid out again.
     */
    public int getListHeigth(List<View> list) {
        int height = 0;
        for (View v : list) {
            height = height + v.getHeight();
        }
        return height;
    }

    public List<View> getOtherList() {
        return otherList;
    }

}

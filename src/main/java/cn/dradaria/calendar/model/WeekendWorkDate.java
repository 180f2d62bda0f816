/*
 * Holds one year's weekend dates that are working days as an ordered list of unique strings,
 * stored by Java serialization in an app-private file. The weekend prefix in the file name keeps
 * these files apart from the per-year holiday files, so both sets for one year can exist side by
 * side. write replaces the whole file each time, and read returns a new object or null on any
 * failure, so a caller edits the list and then calls write with the same year to keep it.
 */
package cn.dradaria.calendar.model;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class WeekendWorkDate implements Serializable {
    private static final String TAG = "WeekendWorkDate";
    /**
     * Prepended to the year, so year n is stored in a file named weekend, then n, then .dat.
     */
    private static final String PREFIX = "weekend";

    private ArrayList<String> mWeekendWorkList = new ArrayList<String>();
    private int year;

    public void add(String date) {
        // Repeats are skipped by exact string comparison, and the order of first insertion is
        // kept.
        if (!mWeekendWorkList.contains(date)) {
            mWeekendWorkList.add(date);
        }
    }

    public ArrayList<String> getWeekendWorkList() {
        return mWeekendWorkList;
    }

    public void setWeekendWorkList(ArrayList<String> weekendWorkList) {
        this.mWeekendWorkList = weekendWorkList;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getYear() {
        return year;
    }

    @Override
    public String toString() {
        StringBuffer sBuffer = new StringBuffer();
        Iterator<String> workDateIterator = mWeekendWorkList.iterator();
        while (workDateIterator.hasNext()) {
            sBuffer.append(workDateIterator.next()).append('\n');
        }
        return sBuffer.toString();
    }

    public static WeekendWorkDate read(Context c, int year) {
        WeekendWorkDate weekendWorkDate = null;
        FileInputStream in = null;
        ObjectInputStream ois = null;
        try {
            in = c.openFileInput(PREFIX + year + ".dat");
            ois = new ObjectInputStream(in);
            // A missing file, an unreadable stream or an object of another class all leave the
            // result null; only the missing-file case is logged.
            weekendWorkDate = (WeekendWorkDate) ois.readObject();
        } catch (FileNotFoundException e) {
            Log.i(TAG, "File not found. Synchronize data from network");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return weekendWorkDate;
    }

    public void write(Context c, int year) {
        FileOutputStream out = null;
        ObjectOutputStream os = null;
        try {
            out = c.openFileOutput(PREFIX + year + ".dat", Context.MODE_PRIVATE);
            os = new ObjectOutputStream(out);
            os.writeObject(this);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "file is not exists:" + year + ".dat");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "write file error");
            e.printStackTrace();
        } finally {
            try {
                // Closing the object stream first flushes its buffered bytes into the file;
                // closing the file stream first would lose them.
                if (os != null) {
                    os.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

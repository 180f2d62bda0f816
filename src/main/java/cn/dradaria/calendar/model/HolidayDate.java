/*
 * Keeps one year's holiday dates as an ordered list of strings with no repeats, and saves or loads
 * the whole object with Java serialization to an app-private file named after a year. read and
 * write build the file name from their year argument, not the year field, so the two match only
 * when callers pass the same value. read returns null when the file is missing or cannot be
 * deserialized.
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

public class HolidayDate implements Serializable{
	private static final String TAG = "HolidayDate";
	private ArrayList<String> holidayList = new ArrayList<String>();
	private int year;
	
	public void add(String date){
		// Exact string equality decides repeats, so one day written in two formats is stored
		// twice.
		if(!holidayList.contains(date)){
			holidayList.add(date);
		}
	}
	
	/**
	 * Returns the live list, so additions made through it skip the repeat check in add.
	 */
	public ArrayList<String> getHolidayList(){
		return holidayList;
	}
	
	public void setHolidayList(ArrayList<String> holidayList){
		this.holidayList = holidayList;
	}
	
	public void setYear(int year){
		this.year = year;
	}
	
	public int getYear(){
		return year;
	}

	@Override
	public String toString() {
		// Each entry is followed by a newline, e.g. entries a and b give "a\nb\n"; an empty list
		// gives an empty string.
		StringBuffer sBuffer = new StringBuffer();
		Iterator<String> holidayIterator = holidayList.iterator();
		while(holidayIterator.hasNext()){
			sBuffer.append(holidayIterator.next()).append('\n');
		}
		return sBuffer.toString();
	}
	
	public static HolidayDate read(Context context, int year){
		HolidayDate holidayDate = null;
		FileInputStream is = null;
		ObjectInputStream os = null;
		try{
			is = context.openFileInput(year+".dat");
			os = new ObjectInputStream(is);
			holidayDate = (HolidayDate)os.readObject();
		}catch(FileNotFoundException e){
			Log.i(TAG, "File not found. Synchronize data from network");
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(os!=null){
					os.close();
				}
				if(is!=null){
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return holidayDate;
	}
	
	public void write(Context context, int year){
		FileOutputStream out = null;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE replaces any earlier file for that year rather than appending.
			out = context.openFileOutput(year+".dat", Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(out);
			oos.writeObject(this);
		}catch (FileNotFoundException e) {
			Log.e(TAG, "file is not exists:" + year + ".dat");
			e.printStackTrace();
		}catch(IOException e){
			Log.e(TAG, "write file error");
			e.printStackTrace();
		}finally{
			try {
				if(oos!=null){
					oos.close();
				}
				if(out!=null){
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}

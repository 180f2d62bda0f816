/*
 * Splits an alarm value into up to four ';'-separated fields and hands each to a visitor. The
 * fields are read in order as run time, snooze time, repeat count, and audio content or display
 * text. parse stores the input and visitor in fields that the helpers read, and each helper
 * returns how many characters it consumed.
 */
package net.fortuna.vcal4j.data;

import android.util.Log;

import java.text.ParseException;

public class VCal10AlarmParser 
{
	private String mBuffer=null;
	private IAlarmPropertyValuesVisiter mVisiter=null;
	private final String LOG_TAG = "VCal10AlarmParser";

	/**
	 * Returns the characters consumed; for example, "R; S;3;Msg" gives 2+1+2+2+3 = 10. Fields
	 * missing at the end are simply not visited. If the visitor returns false, that field consumes
	 * 0, so the next field is read from the same offset.
	 */
	public int parse(String value,IAlarmPropertyValuesVisiter visiter) throws ParseException
	{
		mBuffer = value;
		mVisiter = visiter;
		
		int offset=0;
		int sum=0;
		int result;
		
		result=removeWs(offset);
		sum+=result;
		offset+=result;
		if(offset<mBuffer.length())
		{			
			result=parseRunTime(offset);
			offset+=result;
			sum+=result;
			if(offset<mBuffer.length())
			{
				result=removeWs(offset);
				sum+=result;
				offset+=result;
				if(offset<mBuffer.length())
				{	
					result=parseSnoozeTime(offset);
					offset+=result;
					sum+=result;
					if(offset<mBuffer.length())
					{
						result=removeWs(offset);
						sum+=result;
						offset+=result;
						if(offset<mBuffer.length())
						{	
							result=parseRepeatCount(offset);
							offset+=result;
							sum+=result;
							if(offset<mBuffer.length())
							{
								result=removeWs(offset);
								sum+=result;
								offset+=result;
								if(offset<mBuffer.length())
								{	
									result=parseAudioContentOrDisplayMessage(offset);
									offset+=result;
									sum+=result;
								}
							}
						}
					}
				}
			}
		}
		return sum;
	}
	/**
	 * The value runs up to the next ';' or to the end. An accepted value consumes its length plus
	 * the ';' when one is present, and an empty field still reaches the visitor as "".
	 */
	private int parseRunTime(int offset)
	{
		int consumed = 0;
		String strValue = null;
		int delimiterPos = mBuffer.indexOf(";",offset);
		if(delimiterPos != -1)
		{
			strValue = mBuffer.substring(offset,delimiterPos);
			if(this.mVisiter.visitRunTime(strValue)) {consumed = strValue.length() + 1;}
		}
		else
		{
			strValue = mBuffer.substring(offset);
			Log.i(LOG_TAG,"2the RunTime String is :" + strValue);
			if(this.mVisiter.visitRunTime(strValue)) {consumed = strValue.length() ;}
		}
		return consumed;
	}
	private int parseSnoozeTime(int offset)
	{
		int consumed = 0;
		String strValue = null;
		int delimiterPos = mBuffer.indexOf(";",offset);
		if(delimiterPos != -1)
		{
			strValue = mBuffer.substring(offset,delimiterPos);
			Log.i(LOG_TAG,"1the SnoozeTime String is :" + strValue);
			if(this.mVisiter.visitSnoozeTime(strValue)) {consumed = strValue.length() + 1;}
		}
		else
		{
			strValue = mBuffer.substring(offset);
			Log.i(LOG_TAG,"2the SnoozeTime String is :" + strValue);
			if(this.mVisiter.visitSnoozeTime(strValue)) {consumed = strValue.length() ;}
		}
		return consumed;
	}
	/**
	 * Same scheme as parseRunTime; blanks before a ';' stay in the value, so "3 ;" visits "3 ".
	 */
	private int parseRepeatCount(int offset)
	{
		int consumed = 0;
		String strValue = null;
		int delimiterPos = mBuffer.indexOf(";",offset);
		if(delimiterPos != -1)
		{
			strValue = mBuffer.substring(offset,delimiterPos);
			if(this.mVisiter.visitRepeatedCount(strValue)) {consumed = strValue.length() + 1;}
		}
		else
		{
			strValue = mBuffer.substring(offset);
			if(this.mVisiter.visitRepeatedCount(strValue)) {consumed = strValue.length() ;}
		}
		return consumed;
	}
	/**
	 * A ';' inside the message ends the field, so "Hi;there" visits only "Hi".
	 */
	private int parseAudioContentOrDisplayMessage(int offset)
	{
		int consumed = 0;
		String strValue = null;
		int delimiterPos = mBuffer.indexOf(";",offset);
		if(delimiterPos != -1)
		{
			strValue = mBuffer.substring(offset,delimiterPos);
			if(this.mVisiter.visitAudioContentOrDisplayString(strValue)) {consumed = strValue.length() + 1;}
		}
		else
		{
			strValue = mBuffer.substring(offset);
			if(this.mVisiter.visitAudioContentOrDisplayString(strValue)) {consumed = strValue.length() ;}
		}
		return consumed;
	}
	/**
	 * Counts only spaces and tabs, and returns 0 at or past the end rather than an error.
	 */
	private int removeWs(int offset)
	{
		int index=offset;
		int sum=0;
		for(;;)
		{
			if(index >= mBuffer.length()) break;
			char ch = mBuffer.charAt(index);
			if(ch==' ' || ch=='\t')
			{
				index++;
				sum++;
				continue;
			}
			else break;
		}
		return sum;
	}
	
	
	
}

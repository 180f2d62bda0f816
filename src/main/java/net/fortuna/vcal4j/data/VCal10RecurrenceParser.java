/*
 * Recognizes a recurrence rule made of a frequency code (D, W, MD, YM or YD), interval digits,
 * zero or more modifier words and a '#' duration, with blanks or tabs allowed between the parts.
 * parse trims the blanks around doParse, which matches the parts left to right over the shared
 * mBuffer and passes each matched substring to the visitor stored by accept. Each helper returns
 * the number of characters it consumed, or PARSE_RESULT_ERROR, and the caller adds that count to
 * its offset and total.
 */
package net.fortuna.vcal4j.data;

import android.util.Log;

public class VCal10RecurrenceParser
{
	static final String LOG_TAG="VCal10RecurrenceParser";
	static final boolean DEBUG = true;
	static final int PARSE_RESULT_ERROR = -1;
	String mBuffer;
	IFrequenceVisister mVisiter;
	
	/**
	 * Must be called before parse, because doParse calls the stored visitor without a null check.
	 */
	void accept(IFrequenceVisister visiter)
	{
		mVisiter=visiter;
	}
	/**
	 * Text after the rule is not consumed, so "W2 #4 X" returns 6; a caller that needs the whole
	 * string matched has to compare the result with str.length().
	 */
	public int parse(String str)
	{
		int ret=PARSE_RESULT_ERROR;
		int result;
		int offset=0;
		int sum =0;
		mBuffer = str;
		result = this.removeWs(0);
		if(result != PARSE_RESULT_ERROR)
		{
			offset+=result;
			sum +=result;
			result = doParse(offset);
			if(result != PARSE_RESULT_ERROR)
			{				
				offset+=result;
				sum +=result;
				result = this.removeWs(offset);
				if(result != PARSE_RESULT_ERROR)
				{				
					offset+=result;
					sum +=result;
					ret = sum;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Each part is visited as soon as it matches. For "W2 MO", which has no '#' duration, the
	 * visitor has already received W, 2 and MO when PARSE_RESULT_ERROR is returned.
	 */
	protected int doParse(int offset)
	{
		int ret=PARSE_RESULT_ERROR;
		int result;
		int sum =0;
	
		result=parseFrequencies(offset);
		if(result != PARSE_RESULT_ERROR)
		{			
			String strfreq = mBuffer.substring(offset, offset+result);
			mVisiter.visitFrequencies(strfreq);
			offset+=result;
			sum +=result;
			String subStringForDebug = mBuffer.substring(offset);
			if(DEBUG)
				Log.i(LOG_TAG,"sub string after frequencies is " + subStringForDebug);
			result=this.removeWs(offset);
			if(result != PARSE_RESULT_ERROR)
			{	
				offset+=result;
				sum +=result;
				if(DEBUG) Log.i(LOG_TAG,"sub string after white space is " + subStringForDebug);
				// parseNumbers reports zero digits as 0, not as an error, so "D #5" visits an
				// empty interval.
				result = this.parseInterval(offset);
				if(result != PARSE_RESULT_ERROR)
				{	
					String strInterval = mBuffer.substring(offset, offset+result);
					mVisiter.visitInterval(strInterval);
					offset+=result;
					sum +=result;
					if(DEBUG) Log.i(LOG_TAG,"sub string after interval is " + subStringForDebug);
					result=this.removeWs(offset);
					if(result != PARSE_RESULT_ERROR)
					{	
						offset+=result;
						sum +=result;
						if(DEBUG)  Log.i(LOG_TAG,"sub string after white space is " + subStringForDebug);
						// Modifier words may contain digits, so in "W2 MO 5" the 5 is taken as a
						// modifier, and the missing '#' then fails parseDuration.
						result = this.parseFrequenciesModifiers(offset);
						if(result != PARSE_RESULT_ERROR)
						{	
							offset+=result;
							sum +=result;
							if(DEBUG)  Log.i(LOG_TAG,"sub string after Frequencies Modifiers is " + subStringForDebug);
							result = this.removeWs(offset);
							if(result != PARSE_RESULT_ERROR)
							{	
								offset+=result;
								sum +=result;
								if(DEBUG)  Log.i(LOG_TAG,"sub string after white space is " + subStringForDebug);
								result = this.parseDuration(offset);
								if(result != PARSE_RESULT_ERROR)
								{	
									// The visited text includes the '#' and any blanks after it,
									// for example "# 4" for "W2 # 4".
									String strDuration = mBuffer.substring(offset, offset+result);
									mVisiter.visitDuration(strDuration);
									offset+=result;
									sum +=result;
									if(DEBUG)   Log.i(LOG_TAG,"sub string after duration is " + subStringForDebug);
									result = this.removeWs(offset);
									if(result != PARSE_RESULT_ERROR)
									{	
										offset+=result;
										sum +=result;
										if(DEBUG)  Log.i(LOG_TAG,"sub string after whitespace is " + subStringForDebug);
										ret = sum;
									}//end if
								}//end if	
							}//end if
						}//end if
					}//end if
				}//end if
			}//end if
		}//end if
		return ret;
	}
	
	protected int parseInterval(int offset)
	{
		return parseNumbers(offset);
	}
	/**
	 * Matches '#', optional blanks, then digits; for example, "#10" returns 3.
	 */
	protected int parseDuration(int offset)
	{
		int ret=PARSE_RESULT_ERROR;
		int result;
		int sum =0;
		result = parseString(offset,"#",false);
		if(result!=PARSE_RESULT_ERROR)
		{	
			offset+=result;
			sum+=result;
			result=this.removeWs(offset);
			if(result!=PARSE_RESULT_ERROR)
			{
				offset+=result;
				sum+=result;
				// A '#' with no digits still succeeds, so "#" alone returns 1.
				result=parseNumbers(offset);
				if(result!=PARSE_RESULT_ERROR)
				{
					offset+=result;
					sum+=result;
					ret = sum;
				}//end if
			}//end if
		}//end if
		return ret;
	}
	/**
	 * Collects modifiers until one matches nothing, which ends the list successfully. For example,
	 * "MO TU #4" visits MO and TU, stops at '#', and returns 6.
	 */
	protected int parseFrequenciesModifiers(int offset)
	{
		int ret = PARSE_RESULT_ERROR;
		int sum = 0;
		while(true)
		{
			int result = parseFrequenciesModifier(offset);
			if(result == PARSE_RESULT_ERROR) break;
			else if(result == 0) 
			{
				ret = sum;
				break;
			}
			String strModifier = mBuffer.substring(offset, offset+result);
			mVisiter.visitFrequencyModifier(strModifier);
			offset+=result;
			sum += result;
			result = removeWs(offset);
			if(result == PARSE_RESULT_ERROR) break;
			else
			{
				offset+=result;
				sum +=result;
				continue;
			}
		}
		return ret;
	}
	/**
	 * Turns a failed match into 0, which the caller reads as the end of the modifier list.
	 */
	protected int parseFrequenciesModifier(int offset)
	{
		int sum = 0;
		int result = parseCharSequence(offset);
		if(result == PARSE_RESULT_ERROR)
		{
			sum = 0;
		}
		else
		{
			offset+=result;
			sum+=result;
		}
		return sum;
	}
	/**
	 * Tries D, W, MD, YM and YD with case-sensitive matching, so "w" fails. Returns the matched
	 * length, 1 or 2; since no code is a prefix of another, the order does not change which one
	 * matches.
	 */
	protected int parseFrequencies(int offset)
	{
		int ret=PARSE_RESULT_ERROR;
		int result;
		int sum =0;
		result=parseString(offset,"D",false);
		if(result!=PARSE_RESULT_ERROR)
		{
			offset+=result;
			sum +=result;
		}
		else
		{
			result = parseString(offset,"W",false);
			if(result!=PARSE_RESULT_ERROR)
			{
				offset+=result;
				sum +=result;
			}
			else
			{
				result = parseString(offset,"MD",false);
				if(result!=PARSE_RESULT_ERROR)
				{
					offset+=result;
					sum +=result;
				}
				else
				{
					result = parseString(offset,"YM",false);
					if(result!=PARSE_RESULT_ERROR)
					{
						offset+=result;
						sum +=result;
					}
					else
					{
						result = parseString(offset,"YD",false);
						if(result!=PARSE_RESULT_ERROR)
						{
							offset+=result;
							sum +=result;
						}
						else
						{
							return ret;
						}
					}
				}
			}
		}
		ret = sum;
		return ret;
	}
	
	/**
	 * Returns PARSE_RESULT_ERROR when offset is past the end, and 0 at the end of input.
	 */
	protected int removeWs(int offset)
	{
		int ret=PARSE_RESULT_ERROR;
		if(offset<=mBuffer.length())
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
			ret = sum;
		}
		
		return ret;
	}
	
	/**
	 * Counts consecutive ASCII digits and returns 0, never an error, when there are none; "12a"
	 * gives 2.
	 */
	int  parseNumbers(int offset)
	{
		int sum=0;
		
		for(int index=offset;index<mBuffer.length();index++)
		{
			
			if(mBuffer.toCharArray()[index] <'0' ||mBuffer.toCharArray()[index] >'9') break;
			sum++;
		}
		return sum;
	}
	/**
	 * Counts letters, digits, '+' and '-', so a token stops at the first blank or '#'; returns 0
	 * at the end of input.
	 */
	int parseCharSequence(int offset)
	{
		int sum = 0;
		for(int index=offset;index<mBuffer.length();index++)
		{
			if( !((mBuffer.toCharArray()[index]>='A' && mBuffer.toCharArray()[index]<='Z')
					|| (mBuffer.toCharArray()[index]>='a' && mBuffer.toCharArray()[index]<='z')
					|| (mBuffer.toCharArray()[index]>='0' && mBuffer.toCharArray()[index]<='9')
					|| (mBuffer.toCharArray()[index]=='+')
					|| (mBuffer.toCharArray()[index]=='-'))
					) break;
			sum++;
		}
		return sum;
	}
	
	/**
	 * Returns the length of target on a match, and -1 otherwise or for a null target. In the
	 * case-insensitive path, a target that would run past the end throws
	 * IndexOutOfBoundsException, and the catch turns that into -1.
	 */
	int   parseString(int offset,String target,boolean ignoreCase)
    {
		if(DEBUG)  Log.i(LOG_TAG,"parseString:The passed String is " + target);
        int i=0, length;
        if(target==null)
			i = -1;
		else
		{
	        try{
				length = target.length();
		        if(!ignoreCase)
		        {   
		            if(mBuffer.startsWith(target,offset))
					{
						i = length;
						if(DEBUG)  Log.i(LOG_TAG,"parseString:out(1) = " + i);
						return i;
					}
		        }
		        else if(mBuffer.substring(offset,offset+length).equalsIgnoreCase(target))
				{        
					i = length;
					if(DEBUG)  Log.i(LOG_TAG,"parseString:out(2) = " + i);
					return i;
				}
				i = -1;
	        }catch(IndexOutOfBoundsException e)
			{
				e.printStackTrace();
				i = -1;
			}
		}
        return i;
    }  	
}

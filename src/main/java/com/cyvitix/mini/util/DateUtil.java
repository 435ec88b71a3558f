/*
 * Holds date helpers: an elapsed-time breakdown and an English date string built from a timestamp
 * in seconds.
 */
package com.cyvitix.mini.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DateUtil {


	public static ArrayList<String> getDifferenceTime(long end, long start){
		
		ArrayList<String> resultArrayList = new ArrayList<String>(3);
		
		// Each unit is the total elapsed time, not a remainder. A difference of 90,000,000 ms
		// gives day "1", hour "25" and min "1500".
		long diff = end - start;
		
		long day = diff / ( 24 * 60 * 60 * 1000);
		long hour = diff / (60 * 60 * 1000);
		long min = diff / (60 * 1000);
		
		resultArrayList.add(String.valueOf(day));
		resultArrayList.add(String.valueOf(hour));
		resultArrayList.add(String.valueOf(min));
		
		return resultArrayList;
	}
	
	public static String getFormatTime(long end){
		
		// The input is in seconds, so 1000 becomes 1000000 ms. Formatting uses the device's
		// default time zone.
		Date endDate = new Date(end * 1000);
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy HH:mm",Locale.ENGLISH);
		String formatEndDate = sdf.format(endDate);
		
		return formatEndDate;
		
		
	}
	


	private DateUtil(){
		
	}

}

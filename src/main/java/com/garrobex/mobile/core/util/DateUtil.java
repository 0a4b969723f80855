/*
 * Converts between Date values and three text forms: a full timestamp with a trailing Z, a
 * yyyy-MM-dd date, and a display form. The two shared formatters are pinned to the Zulu (UTC)
 * zone, so their output does not depend on the device zone. The parsers return null for empty or
 * unparseable input instead of throwing.
 */
package com.garrobex.mobile.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

	private static final SimpleDateFormat	formatter; 
	static {  
		formatter = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ"); 
		formatter.setTimeZone(TimeZone.getTimeZone("Zulu"));      
	}
	
	private static final SimpleDateFormat	shortDateFormatter;
	static {
		shortDateFormatter = new java.text.SimpleDateFormat("yyyy-MM-dd");
		shortDateFormatter.setTimeZone(TimeZone.getTimeZone("Zulu"));
	}
	
	private static final String Z = "Z";

	public static int compare(Date d1, Date d2) {
		int res = 0;
		// A null date counts as time 0, so compare(null, d) is -1 for any d after the epoch and 0
		// for the epoch itself.
		long d1l = (d1 == null ? 0 : d1.getTime());
		long d2l = (d2 == null ? 0 : d2.getTime());
		long diff = d1l - d2l;
		if (diff > 0) {
			res = 1;
		}
		else if (diff < 0) {
			res = -1;
		}
		
		return res;
	}
	
	
	public static Date max(Date d1, Date d2) {
		Date res = null;
		if (d1 != null && d2 != null) {
			// Equal dates return d2, and two nulls return null.
			res = (d1.compareTo(d2) > 0 ? d1 : d2);
		}
		else if (d1 != null) {
			res = d1;
		}
		else {
			res = d2;
		}

		return res;
	}
	
	public static Date parseXmlDateTime(String datetimeString)
	{
		Date res = null;
		String s = datetimeString;
		
		if (!StringUtil.isNullOrEmpty(s)) { 
			if (s.endsWith(Z)) {
				// The pattern letter Z reads a numeric offset, not the letter, so ...T10:20:30Z
				// becomes ...T10:20:30+0000 before parsing.
				s = s.replace(Z, "+0000");
			}
			
			try {
				res = formatter.parse(s);                 
			}
			catch(Exception e) {
			}
		}
		
		return res;

	}
	
	
	public static String formatXmlDateTime(Date datetimeDate) {
		String res = null;
		if (datetimeDate != null) {
			res = formatter.format(datetimeDate);
			if (res != null) {
				int index = res.indexOf('+');
				// In its UTC zone the formatter writes +0000, which is cut off and replaced by Z,
				// so ...T10:20:30+0000 becomes ...T10:20:30Z.
				if (index > 0) {
					res = res.substring(0,res.indexOf('+')) + Z;
				}
			}
		}
		return res;
	}	

	public static Date parseShortDate(String dateString)
	{
		Date res = null;
		
		if (!StringUtil.isNullOrEmpty(dateString)) { 
			try {
				res = shortDateFormatter.parse(dateString);                 
			}
			catch(Exception e) {
			}
		}
		
		return res;

	}	

	public static String formatShortDate(Date dateDate) {
		// Unlike formatXmlDateTime, a null date gives an empty string, not null.
		String res = "";
		if (dateDate != null) {
			res = shortDateFormatter.format(dateDate);
		}
		return res;
	}
	
	/**
	 * Converts date in string format to MMMMM dd, yyyy format.
	 */
	public static String formatStringToDate(String dateStr){
        // Both formats use the default zone, so the day does not shift between reading and
        // writing; MMMMM writes the full month name, so month 05 prints as May. If parsing fails,
        // the input comes back unchanged.
        SimpleDateFormat readFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US); 
        SimpleDateFormat writeFormat = new SimpleDateFormat("MMMMM dd, yyyy", Locale.US);
        try {
			dateStr = writeFormat.format(readFormat.parse(dateStr));
		} catch (ParseException e) {
		}
        return dateStr;
	}

}

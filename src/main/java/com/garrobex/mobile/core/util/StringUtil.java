package com.garrobex.mobile.core.util;

import android.text.Spannable;
import android.text.style.URLSpan;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class StringUtil
{

	public static final String utf8Encoding = "UTF-8";

    public static boolean isNullOrEmpty(CharSequence cs) {
        return (cs == null) || (cs.length() == 0);
    }

	/**
	 * Splits on every occurrence of ch and keeps empty pieces. Null input returns null. "a,,b"
	 * gives ["a","","b"], but a trailing separator leaves the last slot null: "a,b," gives
	 * ["a","b",null].
	 */
	public static String[] split(String s, char ch)
	{
		String[] res = null;

		if(s != null)
		{
			// Count the number of matches
			int count = 0;
			int pos = 0;
			// This first pass sizes the array: n separators give n+1 slots.
			while((pos = s.indexOf(ch, pos)) != -1)
			{
				count++;
				pos++;
			}

			// Fill the array with the actual splits
			res = new String[count+1];
			pos = 0;
			int idx = 0;
			int endPos = 0;
			while((endPos = s.indexOf(ch, pos)) != -1)
			{
				res[idx] = s.substring(pos, endPos);
				pos = endPos+1;
				idx++;
			}
			if(pos < s.length())
				res[idx] = s.substring(pos);
		}

		return res;
	}

	public static String nonNullString(String str)
	{
		// The literal text "null" is treated like null and also becomes "".
		return ((str == null || str.equals("null")) ? "" : str);
	}

	public static boolean equals(String str1, String str2)
	{
		// Two nulls compare as unequal. Only two non-null, equal strings give true.
		boolean res = false;
		if(str1 != null && str2 != null)
			res = str1.equals(str2);
		return res;
	}

	public static boolean equalsIgnoreCase(String str1, String str2)
	{
		boolean res = false;
		if(str1 != null && str2 != null)
			res = str1.equalsIgnoreCase(str2);
		return res;
	}

	public static String nonNullNumber(Integer num)
	{
		return (num == null ? "0" : num.toString());
	}

	// Given a BigDecimal, this method returns a String in the format
	// $###,###,##0.00
	public static String formatMoney(BigDecimal amount)
	{
		BigDecimal decimal = amount;

		if(amount == null)
			decimal = new BigDecimal(0);

		// DecimalFormat rounds half-even by default, so 2.345 becomes $2.34 and -1 becomes -$1.00.
		DecimalFormat decFormatter = new DecimalFormat("$###,###,##0.00");

		return decFormatter.format(decimal);
	}

	// Given a BigDecimal, this method returns a String in the format
	//  ###,###,##0.00
	public static String formatMoneyNumber(BigDecimal amount)
	{
		BigDecimal decimal = amount;

		if(amount == null)
			decimal = new BigDecimal(0);

		DecimalFormat decFormatter = new DecimalFormat("###,###,##0.00");

		return decFormatter.format(decimal);
	}

	public static int stringToInt(String str)
	{
		// Null, non-numeric or out-of-range text all give 0, which cannot be told apart from a
		// parsed "0".
		int res = 0;

		try
		{
			if(str != null)
				res = Integer.parseInt(str);
		}
		catch(NumberFormatException ex)
		{
			// Ignore error, just return 0
		}

		return res;
	}

	public static long stringToLong(String str)
	{
		long res = 0;

		try
		{
			if(str != null)
				res = Long.parseLong(str);
		}
		catch(NumberFormatException ex)
		{
			// Ignore error, just return 0
		}

		return res;
	}

	public static String formatShortDateTime(Date date)
	{
		String res = "";
		if(date != null)
		{
			DateFormat formatter = SimpleDateFormat.getDateTimeInstance(
				SimpleDateFormat.SHORT,	SimpleDateFormat.SHORT);
			res = formatter.format(date);
		}
		return res;
	}

	public static String formatShortDate(Date date)
	{
		String res = "";
		if(date != null)
		{
			DateFormat formatter = SimpleDateFormat.getDateInstance(
				SimpleDateFormat.SHORT);
			res = formatter.format(date);
		}
		return res;
	}

	public static String formatShortTime(Date date)
	{
		String res = "";
		if(date != null)
		{
			DateFormat formatter = SimpleDateFormat.getTimeInstance(
				SimpleDateFormat.SHORT);
			res = formatter.format(date);
		}
		return res;
	}

	public static String formatTimeRemaining(Date date)
	{
		String res = "";
		if(date != null)
		{
			Date currentDate = Calendar.getInstance().getTime();
			long currentTime = currentDate.getTime();
			// Integer division truncates. Days show only above 24 whole hours, and hours only
			// above 60 whole minutes. So 24h30m shows "24 hours left" and 25h shows "1 days left".
			// Past dates give "expired".
			long delta = date.getTime() - currentTime;
			int mins = (int)(delta / (1000 * 60));
			int hr =   (int)(delta / (1000 * 60 * 60));
			int day =  (int)(delta / (1000 * 60 * 60 * 24));

			if(delta < 0)
				res = "expired";
			else if(hr > 24)
				res = day + " days left";
			else if(mins > 60)
				res = hr + " hours left";
			else
				res = mins + " minutes left";
		}

		return res;
	}

	public static byte[] getUTF8Bytes(String str)
	{
		// A null str throws inside the try and also yields this empty array.
		byte[] res = new byte[0];

		try
		{
			res = str.getBytes(utf8Encoding);
		}
		catch(Exception ex)
		{
			// Do nothing, just return empty array
		}
		return res;
	}

    // Replaces every URLSpan in the text with a URLSpanNoUnderline for the same URL.
    public static void removeUnderlines(Spannable p_Text) {
        URLSpan[] spans = p_Text.getSpans(0, p_Text.length(), URLSpan.class);

        for(URLSpan span:spans)
        {
            int start = p_Text.getSpanStart(span);
            int end = p_Text.getSpanEnd(span);
            // Start and end are read before removal, since they are lost once the span is gone.
            p_Text.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            p_Text.setSpan(span, start, end, 0);
        }
    }

    // Wraps the display string in an HTML anchor pointing to the given URL.
    // Returns the display string alone if the URL is empty, or null if the display string is empty.
    public static String makeLink(String displayStr, String linkUrl)
    {
        String anchorString = null;

        if(!StringUtil.isNullOrEmpty(displayStr))
        {
            anchorString = displayStr;

            // Neither the URL nor the display text is escaped before being inserted into the
            // markup.
            if(!StringUtil.isNullOrEmpty(linkUrl))
                anchorString = "<a href=\"" + linkUrl + "\">" + displayStr + "</a>";
        }

        return anchorString;
    }

    // Legacy MD5 hex digest: bytes are not zero-padded, so the result can differ
    // from a standard MD5 hex string.
    public static String oldStringToMD5(String key)
    {
        String keyMd5 = key;
        // getBytes() uses the platform default charset, so non-ASCII keys can hash differently
        // between devices. A null key throws here.
        byte[] defaultBytes = key.getBytes();
        try{
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(defaultBytes);
            byte messageDigest[] = algorithm.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i=0;i<messageDigest.length;i++) {
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            }
            keyMd5=""+hexString;
        }catch(NoSuchAlgorithmException nsae){
            // Fall back to returning the input unchanged
        }
        return keyMd5;
    }

}

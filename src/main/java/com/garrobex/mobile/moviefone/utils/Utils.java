/*
 * Static helpers that turn server data into display text and launch other screens. They convert
 * date and time strings between the server's formats and readable ones, flatten a simple XML reply
 * into a tag-to-text map, attach links to text views, and fire intents for the dialer, maps,
 * trailers, posters and the menu screens. The class keeps no state of its own, and each date
 * method builds its own SimpleDateFormat on every call. Methods that read labels or colors go
 * through Globals.sContext, so that context must be set before they run.
 */
package com.garrobex.mobile.moviefone.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.data.Trailer;
import com.garrobex.mobile.moviefone.ui.About;
import com.garrobex.mobile.moviefone.ui.AppSettings;
import com.garrobex.mobile.moviefone.ui.EditLocation;
import com.garrobex.mobile.moviefone.ui.FullScreenPoster;
import com.garrobex.mobile.moviefone.ui.SearchMovie;
import com.garrobex.mobile.moviefone.ui.TrailerView;

import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Utils
{


	public static long getDateInMilliseconds()
	{
		Date theDate = new Date();
		return theDate.getTime();
	}

	/**
	 * Expiry is strict: exactly 3,600,000 ms after the last refresh still counts as fresh, and one
	 * millisecond more counts as expired.
	 */
	public static boolean isDataExpired(long lastRefreshTime)
	{
		final long expireTime = 3600000; // 1hr

		return (getDateInMilliseconds() - lastRefreshTime) > expireTime;
	}

	/**
	 * The result is flat, with each text event stored under the name of the most recent start tag.
	 * End tags do not clear that name, and a later text under the same name overwrites the earlier
	 * one. A null response gives an empty map.
	 */
	public static HashMap<String, String> createResponseMap(String response) throws XmlPullParserException, IOException
	{

		HashMap<String, String> responseMap = new HashMap<String, String>();

		if (response != null)
		{
			String documentstr = response;

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp;

			xpp = factory.newPullParser();
			xpp.setInput(new StringReader(documentstr));
			int eventType = xpp.getEventType();
			String key = null;

			// Parser errors are not caught here; they reach the caller through the declared
			// exceptions.
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				if (eventType == XmlPullParser.START_TAG)
				{
					key = xpp.getName();
				} else if (eventType == XmlPullParser.TEXT)
				{

					responseMap.put(key, xpp.getText());

				}
				eventType = xpp.next();

			}
		}

		return responseMap;
	}

	/**
	 * An empty string hides the view. With no listener, Linkify finds every link type. With a
	 * listener, web URLs come only from the HTML anchors, and the listener is set after the links.
	 */
	public static void setText(String s, TextView tv, View.OnClickListener l)
	{
		if (StringUtil.isNullOrEmpty(s))
		{
			tv.setVisibility(View.GONE);
		} else
		{
			Spanned ss = Html.fromHtml(s);
			tv.setText(ss);
			if (l == null)
			{
				Linkify.addLinks(tv, Linkify.ALL);
			} else
			{
				// Remember the HTML link spans, since Linkify drops them
				URLSpan[] urlSpans = ss.getSpans(0, ss.length(), URLSpan.class);
				// UrlHolder keeps each anchor's span together with its range and flags, so the
				// exact span can be set again after Linkify runs.
				UrlHolder[] aUrlHolder = null;
				int len = urlSpans.length;
				if (len > 0)
				{
					aUrlHolder = new UrlHolder[len];
					for (int i = 0; i < len; i++)
					{
						URLSpan span = urlSpans[i];
						UrlHolder h = new UrlHolder();
						h.mStart = ss.getSpanStart(span);
						h.mEnd = ss.getSpanEnd(span);
						h.mFlags = ss.getSpanFlags(span);
						h.mSpan = span;
						aUrlHolder[i] = h;
					}
				}

				// WEB_URLS is left out of this mask, so only the anchors saved above act as web
				// links in this branch.
				Linkify.addLinks(tv, Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
				if (len > 0)
				{
					// The cast works because Linkify has just stored the text in a spannable form.
					Spannable text = (Spannable) tv.getText();
					for (int i = 0; i < len; i++)
					{
						UrlHolder h = aUrlHolder[i];
						text.setSpan(h.mSpan, h.mStart, h.mEnd, h.mFlags);
					}
					MovementMethod m = tv.getMovementMethod();
					// Without LinkMovementMethod, the restored spans are drawn but taps on them do
					// nothing.
					if ((m == null || !(m instanceof LinkMovementMethod)))
					{
						tv.setMovementMethod(LinkMovementMethod.getInstance());
					}
				}
				tv.setOnClickListener(l);
			}
		}
	}

	/**
	 * Days, hours and minutes are taken from the seconds, with the minutes never shown below 1.
	 * For example, 3725 s gives days 0, hrs 1, min 62 % 60 = 2, so "1hr 2m", and 30 s gives "1m".
	 * Days and hours appear only when they are above zero.
	 */
	public static String convertTime(int timeInSeconds)
	{
		StringBuffer timestamp = new StringBuffer();
		int Totalseconds = timeInSeconds;
		int min = (Totalseconds / 60) % 60;
		if (min < 1)
		{
			min = 1;
		}
		int hrs = (Totalseconds / (60 * 60)) % 24;
		int days = Totalseconds / (60 * 60 * 24);

		if (days > 0)
		{
			timestamp = timestamp.append(days + "d ");
		}
		if (hrs > 0)
		{
			timestamp = timestamp.append(hrs + "hr ");
		}

		return timestamp.append(min + "m").toString();
	}

	/**
	 * Returns an empty string instead of throwing when the package info can't be found.
	 */
	public static String getClientVersion(Context context)
	{
		String version = "";

		try
		{
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			version = "";
		}
		return version;
	}

	/**
	 * Picks the drawable for star number idx from a rating. For idx 3: a rating of 3.2 gives full,
	 * 2.4 (offset 0.6) gives half, 1.9 (offset 1.1) gives empty, and 2.7 (offset 0.3) still gives
	 * full.
	 */
	public static int getStarDrawable(int idx, double rating)
	{
		int i = R.drawable.fullstar;

		if (rating >= idx)
			i = R.drawable.fullstar;
		else
		{
			double offset = idx - rating;
			if (offset >= 1.0)
				i = R.drawable.emptystar;
			else if (offset >= 0.5)
				i = R.drawable.halfstar;

		}

		return i;
	}

	/**
	 * Turns a month/day/year slash string into an abbreviated month name, day, comma and year. A
	 * null, empty or unparsable input gives "".
	 */
	public final static String formatOpeningDate(String date)
	{
		if (StringUtil.isNullOrEmpty(date))
			return "";

		DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
		String s = "";

		Date d;
		try
		{
			d = df.parse(date);
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
			s = sdf.format(d);
		} catch (ParseException e)
		{
		}
		return s;
	}

	/**
	 * Returns null for empty or unparsable input, so callers must check the result.
	 */
	public final static Date getDateFromyyyyMMdd(String yyyyMMdd)
	{
		Date result = null;
		if (!StringUtil.isNullOrEmpty(yyyyMMdd))
		{
			DateFormat df = new SimpleDateFormat("yyyyMMdd");
			try
			{
				result = df.parse(yyyyMMdd);
			} catch (ParseException e)
			{
			}

		}

		return result;

	}

	/**
	 * Same slash input as formatOpeningDate, but the output is a compact year-month-day string.
	 * Parse failure gives "".
	 */
	public final static String formatOpeningDateToYYYYMMdd(String date)
	{
		if (StringUtil.isNullOrEmpty(date))
			return "";

		DateFormat opDateFormat = new SimpleDateFormat("MM/dd/yyyy");
		DateFormat YYYYMMdd = new SimpleDateFormat("yyyyMMdd");

		Date d = new Date();
		try
		{
			d = opDateFormat.parse(date);
		} catch (ParseException e)
		{
			return "";
		}
		return YYYYMMdd.format(d);
	}

	public final static String formatTime(String minutes)
	{
		if (StringUtil.isNullOrEmpty(minutes))
			return "";

		return minutes + " min.";
	}

	/**
	 * Only the clock time is parsed, so the date part of the result is the formatter's default
	 * day. On parse failure the current moment is returned instead.
	 */
	public final static Date getTimeFromTimeString(String time)
	{
		DateFormat hhmma = new SimpleDateFormat("hh:mm a");
		Date d = new Date();

		try
		{
			d = hhmma.parse(time);
		} catch (ParseException e)
		{
			d = new Date();
		}

		return d;
	}

	/**
	 * Builds a year-month-day key from a weekday label. The localized "tomorrow" label is first
	 * replaced by the formatted next day. Only month and day are taken from the parse, and the
	 * current year is put in front. If parsing fails, today's month and day are used.
	 */
	public final static String formatMMDDYYYY(String date)
	{
		DateFormat EEEMMMDD = new SimpleDateFormat("EEEE, MMM dd");
		DateFormat MMDDYYYY = new SimpleDateFormat("MMdd");

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);

		Date d = new Date();

		try
		{
			if (date.equalsIgnoreCase(Globals.sContext.getString(R.string.tomorrow)))
			{
				calendar.setTime(new Date());
				DateFormat MMMDD = new SimpleDateFormat("EEEE, MMM dd");
				calendar.add(Calendar.DATE, 1);
				date = MMMDD.format(calendar.getTime());
			}

			d = EEEMMMDD.parse(date);

		} catch (ParseException e)
		{
			d = new Date();
		}

		return year + MMDDYYYY.format(d);
	}

	/**
	 * Empty or unparsable input falls back to today, so a dashed date is always returned.
	 */
	public final static String formatYYYY_MM_DD(String date)
	{
		DateFormat YYYYMMdd = new SimpleDateFormat("yyyyMMdd");
		DateFormat YYYY_MM_dd = new SimpleDateFormat("yyyy-MM-dd");

		Date d = new Date();

		if (!StringUtil.isNullOrEmpty(date))
		{
			try
			{
				d = YYYYMMdd.parse(date);
			} catch (ParseException e)
			{
				d = new Date();
			}
		}
		return YYYY_MM_dd.format(d);
	}

	/**
	 * The pattern has no year, so the parsed date gets the formatter's default year. The current
	 * year is then set on it. Parse failure gives the current date.
	 */
	public final static Date getDateFromEEEMMMdd(String date)
	{
		DateFormat EEEMMMDD = new SimpleDateFormat("EEEE, MMM dd");

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		Date d = new Date();

		try
		{
			d = EEEMMMDD.parse(date);
		} catch (ParseException e)
		{
			d = new Date();
		}

		// Date.setYear takes the year minus 1900
		d.setYear(year - 1900);

		return d;
	}

	/**
	 * Returns seven labels: the localized today and tomorrow labels, followed by formatted dates
	 * for two through six days ahead. The first add moves the calendar to tomorrow, and each loop
	 * pass adds one more day before formatting. The labels are joined with "|" and split again.
	 */
	public final static String[] getWeekDates()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());

		DateFormat MMMDD = new SimpleDateFormat("EEEE, MMM dd");

		String weeks = Globals.sContext.getString(R.string.today) + "|" + Globals.sContext.getString(R.string.tomorrow);

		calendar.add(Calendar.DATE, 1);

		for (int i = 0; i < 5; i++)
		{
			calendar.add(Calendar.DATE, 1);

			weeks += "|" + MMMDD.format(calendar.getTime());
		}

		return weeks.split("\\|");

	}

	/**
	 * The result is whole seconds as a decimal string. The absolute Pacific offset and the signed
	 * local offset are both added. For example, with both at -8 h they cancel (+28800 - 28800), so
	 * the epoch seconds come back unchanged.
	 */
	public static String getFacebookEventTimeStringFromDate(Date date)
	{
		if (date == null)
			return "";
		// Shift the timestamp by the Pacific and the local offsets from GMT
		TimeZone pacific = TimeZone.getTimeZone("US/Pacific");
		long secondsFromGMT = pacific.getOffset(date.getTime()) / 1000;
		long pacificSecondsOffsetFromGMT = Math.abs(secondsFromGMT);
		TimeZone local = TimeZone.getDefault();
		long localSecondsFromGMT = local.getOffset(date.getTime()) / 1000;
		long targetTimeSeconds = date.getTime() / 1000;
		long epochDate = targetTimeSeconds + pacificSecondsOffsetFromGMT + localSecondsFromGMT;
		return String.format("%.0f", (double) epochDate);
	}

	/**
	 * DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7.
	 */
	public final static String getWeekDateRange(String dateStr, boolean StartFromToday)
	{
		Calendar calendar = Calendar.getInstance();
		DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
		DateFormat df_1 = new SimpleDateFormat("MMM dd");

		if (StartFromToday)
		{
			dateStr = df.format(calendar.getTime());
		}

		if (dateStr == null || dateStr.length() == 0)
		{
			return "";
		}

		Date date;

		try
		{
			date = df.parse(dateStr);
		} catch (Exception e)
		{
			return "";
		}

		calendar.setTime(date);
		int day = calendar.get(Calendar.DAY_OF_WEEK);

		String beginningDate = df_1.format(calendar.getTime());
		String endDate;

		// Steps back by day - 2 to reach Monday, then forward 6 to Sunday. For a Sunday (day 1),
		// the step is +1, so the range starts on the next day.
		if (!StartFromToday)
		{
			calendar.add(Calendar.DATE, ((day - 2) * -1));

			beginningDate = df_1.format(calendar.getTime());

			calendar.add(Calendar.DATE, 6);

			endDate = df_1.format(calendar.getTime());
		} else
		{
			// Steps forward 8 - day from today. For a Monday (2) that is +6, reaching Sunday; for
			// a Sunday (1) it is +7.
			calendar.add(Calendar.DATE, (7 - (day - 1)));
			endDate = df_1.format(calendar.getTime());
		}

		return beginningDate + "-" + endDate;
	}

	/**
	 * Converts "|"-separated 24-hour tokens to lowercase 12-hour times joined by ", ". For
	 * example, "1330|0915" gives "1:30pm, 9:15am". Both formats use GMT, so the clock value never
	 * shifts. Tokens that fail to parse are skipped.
	 */
	public final static String formatShowTime(String showtime)
	{
		if (StringUtil.isNullOrEmpty(showtime))
			return "";

		StringBuffer newShowtimeStr = new StringBuffer();
		String tokens[] = showtime.split("\\|");

		DateFormat df = new SimpleDateFormat("kkmm");
		TimeZone tz = TimeZone.getTimeZone("GMT");
		df.setTimeZone(tz);
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mma");
		sdf.setTimeZone(tz);

		for (int i = 0; i < tokens.length; i++)
		{
			try
			{
				Date d = df.parse(tokens[i]);
				String temp = sdf.format(d);
				temp = temp.toLowerCase();

				// Drops the leading zero of the hour, so "09:15am" becomes "9:15am".
				if (temp.startsWith("0"))
				{
					if (temp.length() > 1)
					{
						temp = temp.substring(1);
					} else
					{
						temp = "";
					}
				}
				if (i == 0)
				{
					newShowtimeStr.append(temp);
				} else
				{
					newShowtimeStr.append(", " + temp);
				}
			} catch (Exception e)
			{
			}
		}

		return newShowtimeStr.toString();
	}

	/**
	 * Same token parsing as formatShowTime, but it keeps the "hh:mm a" form with its leading zero
	 * and returns the times as an array. Empty input gives null rather than an empty array.
	 */
	public final static String[] getShowtimes(String showtime)
	{
		if (StringUtil.isNullOrEmpty(showtime))
			return null;

		ArrayList<String> showtimes = new ArrayList<String>();

		String tokens[] = showtime.split("\\|");

		DateFormat df = new SimpleDateFormat("kkmm");
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");

		for (int i = 0; i < tokens.length; i++)
		{
			try
			{
				Date d = df.parse(tokens[i]);
				String temp = sdf.format(d);

				showtimes.add(temp);

			} catch (Exception e)
			{
			}
		}

		return showtimes.toArray(new String[showtimes.size()]);
	}

	public final static String getTimeStampInNewsDetail(String newsTimeFormat)
	{
		if (StringUtil.isNullOrEmpty(newsTimeFormat))
			return "";

		// The pattern expects the literal text " 00:00" after the seconds; any other suffix fails
		// and gives "".
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ss' 00:00'");
		DateFormat df2 = new SimpleDateFormat("MMM d, yyyy");
		String s = "";

		Date date = null;
		try
		{
			date = df.parse(newsTimeFormat);
		} catch (ParseException e)
		{
			return "";
		}
		s = df2.format(date);

		return s;
	}

	public final static String getTimeStampInNews(String newsTimeFormat)
	{
		if (StringUtil.isNullOrEmpty(newsTimeFormat))
			return "";

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		DateFormat df2 = new SimpleDateFormat("MMM d, yyyy hh:mm a");
		DateFormat df3 = new SimpleDateFormat("MMM d, yyyy h:mm a");

		Date date = null;
		int hrs = 0;
		try
		{
			date = df.parse(newsTimeFormat);
			hrs = date.getHours();
		} catch (ParseException e)
		{
			return "";
		}

		String s = "";
		// hh is chosen only for hours whose 12-hour value already has two digits (10, 11, 12, 22,
		// 23). All other hours use the single-digit h form, for example 14:05 gives "2:05 PM".
		if (hrs >= 22 || (hrs >= 10 && hrs <= 12))
		{
			s = df2.format(date);
		} else
		{
			s = df3.format(date);
		}

		return s;
	}

	/**
	 * Ratings 0, 1 and 2 set the label and its color. Any other value leaves the view as it was.
	 */
	public static void AddCriticsSay(TextView tv, int criticsRating)
	{
		if (tv != null)
		{
			switch (criticsRating)
			{
				case 0:
					tv.setText(Globals.sContext.getString(R.string.skip_it));
					tv.setTextColor(Globals.sContext.getResources().getColor(R.color.critic_skip_it_color));
					break;
				case 1:
					tv.setText(Globals.sContext.getString(R.string.may_be));
					tv.setTextColor(Globals.sContext.getResources().getColor(R.color.critic_may_be_color));
					break;
				case 2:
					tv.setText(Globals.sContext.getString(R.string.see_it));
					tv.setTextColor(Globals.sContext.getResources().getColor(R.color.critic_see_it_color));
					break;
			}
		}
	}

	/**
	 * Rebuilds the URL from scheme, host and path only. Any query, fragment, port and user info in
	 * the input are not carried over.
	 */
	public final static String getProperUrl(String improper)
	{
		Uri orig = Uri.parse(improper);

		String path = orig.getPath();
		String host = orig.getHost();
		String scheme = orig.getScheme();

		Uri.Builder builder = new Uri.Builder();

		Uri newUri = builder.scheme(scheme).authority(host).path(path).build();

		return newUri.toString();
	}

	/**
	 * The number is tappable only when some activity answers ACTION_DIAL. Otherwise it is shown in
	 * black with no click handler. An empty number leaves the view untouched.
	 */
	public final static void setupPhoneLink(final Context context, final String phoneNumber, TextView phoneTextView)
	{

		if (!StringUtil.isNullOrEmpty(phoneNumber))
		{
			phoneTextView.setVisibility(View.VISIBLE);
			phoneTextView.setText(phoneNumber);

			if (Utils.isDialAvailable(context))
			{
				phoneTextView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Utils.callTheater(phoneNumber, context);
					}

				});
			} else
			{
				phoneTextView.setTextColor(context.getResources().getColor(R.color.black));
			}
		}
	}

	/**
	 * Queries with a plain ACTION_DIAL intent that carries no number, matching only
	 * default-category activities.
	 */
	private static boolean isDialAvailable(Context context)
	{
		final PackageManager packageManager = context.getPackageManager();
		final Intent i = new Intent(Intent.ACTION_DIAL);
		List<ResolveInfo> list = packageManager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);

		return list.size() > 0;
	}

	public final static void callTheater(String phone, Context context)
	{
		try
		{
			String toDial = "tel:" + phone;
			Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(toDial));
			context.startActivity(i);
		} catch (ActivityNotFoundException e)
		{
			Toast.makeText(context, "No Dialer Available", Toast.LENGTH_LONG).show();
		}
	}

	public final static void showMap(String address, Context context)
	{
		try
		{
			// The 0,0 coordinates together with q ask the map app to search for the encoded
			// address.
			String mapIt = "geo:0,0?q=" + Uri.encode(address);
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mapIt));
			context.startActivity(i);
		} catch (ActivityNotFoundException e)
		{
			Toast.makeText(context, "No Viewer found for Map", Toast.LENGTH_LONG).show();
		}
	}

	public final static void playVideo(Context context, Trailer trailer)
	{
		// Needs at least one bitrate URL. The whole list is passed to TrailerView as a parcelable
		// extra.
		if (context != null && trailer != null && trailer.mBitrateUrls != null && trailer.mBitrateUrls.size() >= 1)
		{
			Intent intent = new Intent(context, TrailerView.class);
			intent.putParcelableArrayListExtra("com.garrobex.mobile.moviefone.ui.TrailerView.trailerBitrateUrlList", trailer.mBitrateUrls);
			context.startActivity(intent);
		}
	}

	public final static void showFullScreenPoster(Context context, String posterImageUrl)
	{
		if (context != null && !StringUtil.isNullOrEmpty(posterImageUrl))
		{
			Intent intent = new Intent(context, FullScreenPoster.class);
			intent.putExtra("poster_image_url", posterImageUrl);
			context.startActivity(intent);
		}
	}

	public static final boolean isLargeScreen(Activity activity)
	{
		return false;
	}

	/**
	 * The argument is cast to String, so any other CharSequence type throws ClassCastException.
	 */
	public static boolean notNullAndNotEmpty(CharSequence str)
	{
		return !StringUtil.isNullOrEmpty((String) str);
	}

	public static String convertEntities(String source)
	{
		String dest = source;

		if (!StringUtil.isNullOrEmpty(dest))
		{
			try
			{
				// The escaped <br> forms are matched before "&lt;" and "&gt;" are decoded, because
				// after that they would no longer match.
				dest = dest.replace("&lt;br&gt;", "\n");
				dest = dest.replace("&lt;br /&gt;", "\n");
				// Because &amp; is decoded before &lt; and &gt;, a double-escaped "&amp;lt;" ends
				// up as "<".
				dest = dest.replace("&amp;", "&");
				dest = dest.replace("&quot;", "\"");
				dest = dest.replace("&gt;", ">");
				dest = dest.replace("&lt;", "<");
			} catch (NullPointerException e)
			{
			}
		}

		return dest;
	}

	public static String replaceSubstrings(String source, String[] substrings, String replacement)
	{
		String dest = source;

		// A null entry in substrings, or a null replacement, throws inside replace; the exception
		// is caught, so that entry leaves dest unchanged.
		if (!StringUtil.isNullOrEmpty(source) && substrings != null)
		{
			for (int i = 0; i < substrings.length; i++)
			{
				try
				{
					dest = dest.replace(substrings[i], replacement);
				} catch (NullPointerException e)
				{
				}
			}
		}

		return dest;
	}

	public static String filterInvalidTokens(String source)
	{
		// Replaces form feeds and U+0097 characters with spaces. Null or empty input is returned
		// as is.
		return !StringUtil.isNullOrEmpty(source) ? source.replace('\f', ' ').replace('\u0097', ' ') : source;
	}

	/**
	 * Opens the screen matching a shared menu id. Unknown ids and a null context do nothing.
	 */
	public static void processCommonMenuActions(Context context, int menuItemId)
	{
		if (context != null)
		{
			switch (menuItemId)
			{
				case R.id.menu_search:
					context.startActivity(new Intent(context, SearchMovie.class));
					break;
				case R.id.menu_editlocation:
					context.startActivity(new Intent(context, EditLocation.class));
					break;
				case R.id.menu_settings:
					context.startActivity(new Intent(context, AppSettings.class));
					break;
				case R.id.menu_about:
					context.startActivity(new Intent(context, About.class));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * The product is truncated, not rounded. At density 1.5, 10 dip gives 15 px and 3 dip gives
	 * 4.5, which becomes 4.
	 */
	public static int dipsToPixels(Context context, int dipValue)
	{
		DisplayMetrics thisDisplay = context.getResources().getDisplayMetrics();
		Float dipSize = new Float(dipValue * thisDisplay.density);
		return dipSize.intValue();
	}

	/**
	 * Truncates as well. At density 1.5, 10 px gives 6.67, which becomes 6 dip.
	 */
	public static int pixelsToDips(Context context, int pixValue)
	{
		DisplayMetrics thisDisplay = context.getResources().getDisplayMetrics();
		Float dipSize = new Float(pixValue / thisDisplay.density);
		return dipSize.intValue();
	}

	/**
	 * Concatenates every digit in the string, so "a1b2" gives 12 and text without digits gives 0.
	 * Digits that join to a value beyond int range make parseInt throw.
	 */
	public static int extractNumber(String type)
	{
		int result = 0;

		if (!StringUtil.isNullOrEmpty(type))
		{
			StringBuffer strBuff = new StringBuffer();

			for (int i = 0; i < type.length(); i++)
			{
				char c = type.charAt(i);
				if (Character.isDigit(c))
				{
					strBuff.append(c);
				}
			}

			String valueStr = strBuff.toString();

			if (!StringUtil.isNullOrEmpty(valueStr))
			{
				result = Integer.parseInt(valueStr);
			}
		}

		return result;
	}

	/**
	 * Needs a query string right after the .m4v or .3gp extension. A null url throws.
	 */
	public static boolean isAcceptableTrailerUrl(String url)
	{
		return url.contains(".m4v?") || url.contains(".3gp?");
	}

	public static int getCurrentDayOfWeek()
	{
		// Returns Calendar values from Sunday = 1 to Saturday = 7.
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	}

	public static void showToast(Context context, String text)
	{
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Holds one HTML anchor span with its start, end and flags while setText lets Linkify rewrite
	 * the text's spans.
	 */
	private static class UrlHolder
	{
		URLSpan mSpan;
		int mStart;
		int mEnd;
		int mFlags;
	}

}

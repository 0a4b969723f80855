/*
 * Builds an HTTP user-agent string from a fixed prefix, the client name, the package version name,
 * and device build and locale details. The Application overload uses the app's label as the client
 * name and returns an empty string when the application is null.
 */
package com.garrobex.mobile.core.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

public class UserAgentUtil
{
    // Given the client name, this method constructs and returns a string user-agent
    // based on the given context
	public static String getUserAgent(Context context, String clientName)
	{
		StringBuilder userAgent = new StringBuilder();
		
		userAgent.append("AOL_");
		userAgent.append(clientName);		
		// The platform suffix is added only once: Movies becomes Movies_Android, while
		// Movies_Android is left as it is.
		if (!clientName.endsWith("_Android")){
			userAgent.append("_Android");
		}
		userAgent.append("/");
		String version = "";
        try
        {
    		PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    		version = pi.versionName;
        }
        catch (PackageManager.NameNotFoundException e) 
        {
        	// Leave the version empty
        }
        
        // The version stays empty when the package lookup fails, giving a string that ends in a
        // slash before the bracket.
        userAgent.append(version);
		userAgent.append(" (Android; ");
		userAgent.append(Build.VERSION.SDK);
		userAgent.append("; ");
		userAgent.append(Build.VERSION.RELEASE);
		userAgent.append("; ");
		userAgent.append(Build.VERSION.INCREMENTAL);
		userAgent.append("; ");
		// The bracket holds sdk; release; incremental; language-country, so language en and
		// country US give en-US.
		userAgent.append(Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
		userAgent.append(")");
				
		return userAgent.toString();

	}	

	public static String getUserAgent(Application application) {
	    String ua= "";
	    if(application != null) {
            PackageManager pm = application.getPackageManager();
            ApplicationInfo ai = application.getApplicationInfo();
            final String client_name = (String) ai.loadLabel(pm);

            ua = getUserAgent(application,client_name);
        }
	    return ua;
    }

}
